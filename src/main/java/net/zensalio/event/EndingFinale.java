/*
 * Runs the finale of the changed Bloom: counts ray-gun strikes that heal it, runs the timed ritual
 * that turns an Orbital Core placed on a Forsaken Altar into an Infused Orbital Core, gates the
 * Omni shot on aim and stand-off distance, and plays out the Bloom's death and the souls that rise
 * after it. Lasting progress sits in HauntState under string keys, while the running ritual and
 * aftermath live in static fields. Those fields are reset by serverStarted and advanced once per
 * server tick by tick. The public entry points infuse, omniFired and strikeLanded are driven from
 * outside and only start or record things, leaving the timed work to tick.
 */
package net.zensalio.event;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.TheWatcher;
import net.zensalio.item.RayGunItem;

/**
 * The ending:
 * <ul>
 *   <li><b>Ray-gun strikes</b> on the changed Bloom - each one heals, and the Watcher says so.</li>
 *   <li><b>Infusing the Orbital Core</b>: place it on a Forsaken Altar and the Watcher puts itself
 *       into it, leaving an Infused Orbital Core.</li>
 *   <li><b>The Omni</b> - fired at the mutant from far enough off its mouth, it starts the finale.</li>
 *   <li><b>The death</b> of the changed Bloom, and the souls that rise afterwards.</li>
 * </ul>
 */
public final class EndingFinale {


    // ---- strikes ----
    public static final int HITS = 5;            // ray-gun hits shown in the status line
    /**
     * Compared against horizontal distance from the Bloom's centre times BloomHunger.growth(), so
     * at growth 1.0 a round must land within 120 blocks and at growth 0.5 within 60.
     */
    public static final double HIT_R = 120.0;    // horizontal reach of the mutant, scaled by its growth
    /**
     * HauntState number key holding the running hit count; hits() reads it and reset() zeroes it.
     */
    private static final String HIT_N = "bloom.mutant_hits";

    // ---- how it dies ----
    private static final String DYING = "bloom.dying";
    /**
     * Game time at which dying began; dyingTick measures the dying animation from it, so it keeps
     * its place across restarts as long as HauntState does.
     */
    private static final String DYING_AT = "bloom.dying_at";

    // ---- infusion ----
    private static final String INFUSING = "end.infusing";
    /**
     * Entity tag that lets restore find and remove the floating core of an interrupted ritual by
     * tag alone, since the entity id is not kept.
     */
    private static final String INFUSE_TAG = "zensalio_infusing";
    /**
     * Length of the ritual in ticks; infuseTick finishes it on the tick where its counter reaches
     * this value.
     */
    public static final int INFUSE_TICKS = 270;

    private EndingFinale() {}

    // ---- live state, cleared when the server starts ----
    private static int infuseT = -1;
    /**
     * Altar position of the running ritual; only meaningful while infuseT is 0 or more.
     */
    private static BlockPos infuseAt;
    private static UUID infuseBy;
    /**
     * Entity ids are only valid within one server run, which is why serverStarted sets them back
     * to -1; -1 means no such entity, and afterT of -1 means no soul aftermath is running.
     */
    private static int watcherId = -1, coreId = -1, afterT = -1;
    private static Vec3 afterAt;

    /**
     * Must run before any tick so that a ritual or aftermath from a previous run does not try to
     * resume through stale entity ids; a ritual left half-done is instead finished by restore
     * through its HauntState record.
     */
    public static void serverStarted() {
        infuseT = -1;
        infuseAt = null;
        infuseBy = null;
        watcherId = -1;
        coreId = -1;
        afterT = -1;
        afterAt = null;
    }

    // ---- read ----

    /** How many times the mutant has been hit with the ray gun. */
    public static int hits() {
        // A missing key counts as zero hits, so a fresh world reads 0.
        Long n = HauntState.getNumber(HIT_N);
        return n == null ? 0 : n.intValue();
    }

    /**
     * The DYING moment alone is not enough: once the Bloom is marked dead the dying animation
     * stops even if DYING is still set.
     */
    public static boolean dying() {
        return HauntState.hasMoment(DYING) && !EndingEvents.dead();
    }

    // ---- the slow work ----

    public static void tick(MinecraftServer server, int now) {
        // Nothing runs when the overworld is unavailable, including the ritual, even if its altar
        // is in another level.
        ServerLevel ow = server.overworld();
        if (ow == null) return;
        // A ritual running in memory takes priority; otherwise every 40 ticks a leftover INFUSING
        // moment with no running ritual (after a restart, or after the altar's level was lost) is
        // finished off by restore.
        if (infuseT >= 0) infuseTick(server);
        else if (now % 40 == 13 && HauntState.hasMoment(INFUSING)) restore(server);
        // Dying and the soul aftermath run alongside the ritual rather than instead of it.
        if (dying()) dyingTick(server, ow);
        // afterT is set by die only when it had a position to centre the souls on.
        if (afterT >= 0) afterTick(ow);
        // Once the Bloom is dead, clear away any Bloom left in mode 2.
        if (now % 100 == 41 && EndingEvents.dead()) {
            // Checked every 100 ticks so that a Bloom still in mode 2 after death, for example one
            // loaded back in later, is removed.
            GreatBloom b = EndingEvents.bloom(ow);
            if (b != null && b.mode() == 2) b.discard();
        }
    }

    // =====================================================================
    // Infusion
    // =====================================================================

    /**
     * The Orbital Core, placed on the Forsaken Altar.
     * Returns whether the infusion started.
     */
    public static boolean infuse(ServerLevel level, BlockPos altar, Player p, ItemStack stack) {
        // The core can only be used while the Bloom is mutated and not yet spent; the item is left
        // in the hand on refusal because the method returns before shrinking it.
        if (!EndingEvents.mutated() || EndingEvents.spent()) {
            p.sendOverlayMessage(Component.translatable("message.zensalio.core_not_yet")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            return false;
        }
        // Only one ritual at a time: either one running in memory or an unfinished one recorded in
        // HauntState blocks a new one.
        if (infuseT >= 0 || HauntState.hasMoment(INFUSING)) {
            p.sendOverlayMessage(Component.translatable("message.zensalio.core_busy")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            return false;
        }
        // One core is consumed from the held stack; a replacement item entity stands in for it
        // during the ritual.
        stack.shrink(1);
        // infuseTick reads the counter before incrementing, so the first ritual tick sees t = 0.
        infuseT = 0;
        infuseAt = altar.immutable();
        infuseBy = p.getUUID();
        HauntState.moment(INFUSING);
        HauntState.setBuilt(INFUSING, altar);

        // The ritual centre is 1.9 blocks above the bottom centre of the altar block; the core,
        // the beam and the particles all aim here.
        Vec3 c = Vec3.atBottomCenterOf(altar).add(0, 1.9, 0);

        // A floating, untouchable Orbital Core item stands over the altar for the ritual.
        ItemEntity core = new ItemEntity(level, c.x, c.y, c.z, new ItemStack(ModRegistry.ORBITAL_CORE.get()));
        core.setNoGravity(true);
        core.setNeverPickUp();
        core.setUnlimitedLifetime();
        core.setDeltaMovement(Vec3.ZERO);
        core.setPermanentlyInvulnerable(true);
        core.addTag(INFUSE_TAG);
        level.addFreshEntity(core);
        // Kept so infuseTick can move the core each tick and finishInfusion can remove it.
        coreId = core.getId();
        level.playSound(null, c.x, c.y, c.z, ModRegistry.ORBITAL_CORE_HUM.get(), SoundSource.BLOCKS, 2f, 0.8f);

        // The Watcher appears on the far side of the altar from the player, facing them.
        Vec3 dir = new Vec3(p.getX() - c.x, 0, p.getZ() - c.z);
        // A player standing almost exactly over the centre gives a near-zero direction, so a fixed
        // +Z direction is used instead of normalising it.
        dir = dir.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : dir.normalize();
        // Subtracting the unit direction toward the player puts the Watcher 3.6 blocks beyond the
        // centre on the opposite side, e.g. player due east means the Watcher stands due west.
        Vec3 w = c.subtract(dir.scale(3.6));
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(w));
        // Raised to the surface at that column, but never below the altar's own Y.
        w = new Vec3(w.x, Math.max(top.getY(), altar.getY()), w.z);

        TheWatcher watcher = ModRegistry.THE_WATCHER.get().create(level, EntitySpawnReason.EVENT);
        if (watcher != null) {
            watcher.script();
            // Converts the direction to Minecraft yaw: a direction of (1, 0, 0) gives atan2 of 0
            // degrees and a yaw of -90, which faces +X toward the player.
            float yaw = (float) (Math.toDegrees(Math.atan2(dir.z, dir.x)) - 90.0);
            watcher.snapTo(w.x, w.y, w.z, yaw, 10f);
            watcher.setYHeadRot(yaw);
            watcher.setYBodyRot(yaw);
            level.addFreshEntity(watcher);
            watcher.setAction(0);
            watcherId = watcher.getId();
            level.sendParticles(ParticleTypes.SQUID_INK, w.x, w.y + 1.2, w.z, 30, 0.3, 0.9, 0.3, 0.02);
            level.playSound(null, w.x, w.y, w.z, ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 1.4f, 0.8f);
        }
        ZensaLio.LOGGER.info("Static Hollow: the Watcher is putting itself into the Orbital Core at {}",
                altar.toShortString());
        return true;
    }

    /**
     * Comparing squared distances avoids a square root; players exactly r away are excluded.
     */
    private static java.util.List<ServerPlayer> around(ServerLevel level, Vec3 at, double r) {
        java.util.List<ServerPlayer> out = new java.util.ArrayList<>();
        // Only players in the given level are considered, so the ritual's lines reach no one in
        // other dimensions.
        for (ServerPlayer p : level.players()) if (p.distanceToSqr(at) < r * r) out.add(p);
        return out;
    }

    /**
     * Plays one tick of the ritual timeline: a line at 10, the beam at BEAM_AT, lines at 70, 150
     * and 230, the Watcher set back to action 0 at 215, and the finish at INFUSE_TICKS.
     */
    private static void infuseTick(MinecraftServer server) {
        // Post-increment: the timeline below reads the tick being played, and the next call sees
        // one more.
        int t = infuseT++;

        // Find the level the altar is loaded in; without it the ritual ends.
        ServerLevel level = null;
        // The first level where the altar position is loaded and still holds a Forsaken Altar is
        // used; the altar being broken or unloaded both end the ritual.
        for (ServerLevel l : server.getAllLevels()) {
            if (l.isLoaded(infuseAt) && l.getBlockState(infuseAt).is(ModRegistry.FORSAKEN_ALTAR.get())) {
                level = l;
                break;
            }
        }
        // With no level, finishInfusion gives nothing and leaves the INFUSING moment set, so
        // tick's restore branch later hands out the infused core once the altar can be found.
        if (level == null) { finishInfusion(server, null); return; }

        // The centre bobs by 0.25 blocks on a sine with a period of about 78 ticks; the core is
        // then set 0.25 lower, so it floats between 1.4 and 1.9 blocks above the altar.
        Vec3 c = Vec3.atBottomCenterOf(infuseAt).add(0, 1.9 + 0.25 * Mth.sin(t * 0.08f), 0);
        Entity core = coreId >= 0 ? level.getEntity(coreId) : null;
        if (core != null) {
            // Position and motion are reset every tick so the gravity-free item cannot drift away
            // from the altar.
            core.setPos(c.x, c.y - 0.25, c.z);
            core.setDeltaMovement(Vec3.ZERO);
        }

        Entity we = watcherId >= 0 ? level.getEntity(watcherId) : null;
        TheWatcher watcher = we instanceof TheWatcher tw ? tw : null;
        // Players within 48 blocks of the centre at this tick hear the Watcher's lines.
        java.util.List<ServerPlayer> who = around(level, c, 48);
        RandomSource r = level.getRandom();


        if (watcher != null) {
            // Keep the Watcher turned toward the core.
            Vec3 d = c.subtract(watcher.position());
            float yaw = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0);
            // Re-placing the Watcher every tick with yaw from the current centre keeps it facing
            // the bobbing core.
            watcher.place(watcher.position(), yaw, yaw, 8.0f);
        }

        if (t == 10) Act2Events.say(who, "give it to me.");

        // The beam only fires if the Watcher entity was found; without it the strands and landing
        // effects still run on the same timing.
        if (t == BEAM_AT && watcher != null) {
            watcher.setAction(7);
            // The beam leaves from just in front of the Watcher, at hand height, toward the core.
            Vec3 face = c.subtract(watcher.position()).multiply(1, 0, 1).normalize();
            Vec3 hands = watcher.position().add(0, 1.8719999999999999, 0).add(face.scale(0.75));
            OrbitalBeam.fire(level, 0, hands, c, 0.35f, null);
        }
        if (t == 70) Act2Events.say(who, "this is going to hurt it.");

        // Tick on which the beam reaches the core, counted from BEAM_AT plus the delay
        // OrbitalBeam.fireAt gives for beam 0; the strands change particle and the landing effects
        // play relative to it.
        int hit = BEAM_AT + OrbitalBeam.fireAt(0);
        // Three strands spiral in toward the core; they turn to soul fire once the beam lands.
        if ((t % 2) == 0) {
            double a = t * 0.35;
            // The spiral tightens by 0.01 blocks per tick from 3.2, reaching its 0.6 floor at t =
            // 260 and staying there.
            double rr = Math.max(0.6, 3.2 - t * 0.01);
            for (int k = 0; k < 3; k++) {
                double ak = a + k * Math.PI * 2 / 3;
                double x = c.x + Math.cos(ak) * rr, z = c.z + Math.sin(ak) * rr;
                double y = c.y + Math.sin(a * 0.7 + k) * 0.8;
                // With a count of 0, sendParticles uses the offsets as one particle's velocity, so
                // each strand particle moves 12 percent of its distance toward the centre.
                level.sendParticles(t > hit ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.SQUID_INK,
                        x, y, z, 0, (c.x - x) * 0.12, (c.y - y) * 0.12, (c.z - z) * 0.12, 1);
            }
        }

        if (t == hit) {
            level.playSound(null, c.x, c.y, c.z, ModRegistry.CORE_INFUSE.get(), SoundSource.HOSTILE, 4f, 1.0f);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFF9CFF5A),
                    c.x, c.y, c.z, 1, 0, 0, 0, 0);
        }
        // Runs on every third tick of the 45 ticks after the beam lands.
        if (t > hit && t < hit + 46 && (t % 3) == 0) {
            // Dust and reverse-portal bursts around the core for a while after the beam lands.
            level.sendParticles(new DustParticleOptions(0x2A0838, 1.6f),
                    c.x, c.y, c.z, 6, 0.5, 0.5, 0.5, 0);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, c.x, c.y, c.z, 10, 0.3, 0.3, 0.3, 0.6);
        }

        if (t == 150) Act2Events.say(who, "there. feel that? that's me. all of me that's left.");

        if (t == 215 && watcher != null) watcher.setAction(0);
        if (t == 230) Act2Events.say(who, "it'll hold. build the gun round it.");

        // Checked after the effects, so tick 270 still plays this tick's particles before the
        // ritual ends.
        if (t >= INFUSE_TICKS) finishInfusion(server, level);
    }

    /**
     * Called with a null level when the altar could not be found; then only the in-memory state is
     * cleared and the reward is left to restore.
     */
    private static void finishInfusion(MinecraftServer server, ServerLevel level) {
        BlockPos at = infuseAt;
        // Cleared first so that tick stops calling infuseTick on the next tick whichever branch
        // follows.
        infuseT = -1;
        if (level != null) {
            Entity core = coreId >= 0 ? level.getEntity(coreId) : null;
            if (core != null) core.discard();
            Entity we = watcherId >= 0 ? level.getEntity(watcherId) : null;
            if (we instanceof TheWatcher w) w.vanishNow();

            Vec3 c = Vec3.atBottomCenterOf(at).add(0, 1.9, 0);
            level.playSound(null, c.x, c.y, c.z, ModRegistry.ORBITAL_CORE_HUM.get(), SoundSource.BLOCKS, 3f, 0.6f);
            level.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y, c.z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.SOUL, c.x, c.y, c.z, 20, 0.4, 0.4, 0.4, 0.05);

            // The infused core goes to the player who started the ritual, looked up by UUID in
            // this level.
            give(level, at, infuseBy);
        }
        // Both ids are cleared even when the entities were not found, so a later ritual cannot
        // pick up stale ones.
        coreId = -1;
        watcherId = -1;
    }

    /**
     * Into the player's inventory if they are within 32 blocks of the altar and have room,
     * otherwise dropped onto the altar.
     */
    private static void give(ServerLevel level, BlockPos altar, UUID to) {
        // Always creates a fresh infused core, so each call to give hands out one item.
        ItemStack infused = new ItemStack(ModRegistry.INFUSED_ORBITAL_CORE.get());
        Player p = to == null ? null : level.getPlayerByUUID(to);
        // The stack only reaches the inventory when the player is in this level, strictly within
        // 32 blocks of the altar centre, and inventory add succeeds; any failure falls through to
        // the drop.
        if (p != null && p.distanceToSqr(Vec3.atCenterOf(altar)) < 32 * 32 && p.getInventory().add(infused)) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(), ModRegistry.ORBITAL_CORE_HUM.get(),
                    SoundSource.PLAYERS, 1f, 1.2f);
        } else {
            // Dropped 1.2 blocks above the altar with a small upward push and no despawn timer, so
            // the reward is not lost if nobody is near.
            ItemEntity e = new ItemEntity(level, altar.getX() + 0.5, altar.getY() + 1.2, altar.getZ() + 0.5, infused);
            e.setDeltaMovement(0, 0.15, 0);
            e.setUnlimitedLifetime();
            level.addFreshEntity(e);
        }
        // Clearing INFUSING and setting end.infused here, on both branches, is what stops restore
        // from firing again and lets a new ritual be refused only by spent or mutated checks.
        HauntState.forget(INFUSING);
        HauntState.moment("end.infused");
    }

    /** The server stopped mid-ritual: finish it where it stands. */
    private static void restore(MinecraftServer server) {
        // The altar position saved by setBuilt in infuse is the only link back to the interrupted
        // ritual.
        BlockPos at = HauntState.getBuilt(INFUSING);
        // Without a saved position there is nothing to finish, so the moment is dropped and no
        // item is given.
        if (at == null) { HauntState.forget(INFUSING); return; }
        ServerLevel there = null;
        for (ServerLevel l : server.getAllLevels()) {
            if (l.isLoaded(at) && l.getBlockState(at).is(ModRegistry.FORSAKEN_ALTAR.get())) there = l;
        }
        // If no level still holds the altar block but the overworld has that position loaded, the
        // reward is given there anyway.
        if (there == null && server.overworld().isLoaded(at)) there = server.overworld();
        // Nothing loaded there yet: leave the moment set and try again on tick's next 40-tick
        // check.
        if (there == null) return;
        // Remove the floating core left over from the interrupted ritual.
        for (ItemEntity e : there.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(4),
                e -> e.entityTags().contains(INFUSE_TAG))) {
            e.discard();
        }
        // A null recipient sends the infused core to the drop branch of give.
        give(there, at, null);
    }

    // =====================================================================
    // The Omni
    // =====================================================================

    /** How far outside the mouth's edge the Omni has to be fired from. */
    public static final double OMNI_STANDOFF = 50.0;

    /**
     * Returns true when the shot was handled here - refused for standing too close, or the
     * finale started.
     */
    public static boolean omniFired(ServerLevel level, ServerPlayer sp, ItemStack stack) {
        // Returning false leaves the shot to other handling: only an overworld shot at a mutated,
        // living Bloom, with the Omni finale neither running nor over, is dealt with here.
        if (level != level.getServer().overworld()
                || !EndingEvents.mutated() || EndingEvents.dead() || OmniFinale.over()
                || OmniFinale.running()) return false;
        // A shot not aimed at the Bloom also returns false, so it is not refused for distance.
        Vec3 c = EndingEvents.bloomCenter();
        if (c == null || !omniOnIt(level, sp, c)) return false;
        // Aimed at it: refuse while the player stands within the stand-off of the mouth's edge.
        double mouth = 49.5F * BloomHunger.growth();
        // Horizontal distance from the player to the mouth's edge; it is negative when the player
        // stands over the mouth.
        double from = Math.hypot(sp.getX() - c.x, sp.getZ() - c.z) - mouth;
        // Example at growth 1.0: a player 80 blocks from the centre is 30.5 blocks from the edge,
        // under the 50 needed, so the shot is refused.
        if (from < OMNI_STANDOFF) {
            level.playSound(null, sp.getX(), sp.getEyeY(), sp.getZ(), ModRegistry.RAILGUN_EMPTY.get(),
                    SoundSource.PLAYERS, 0.8f, 0.6f);
            // The number shown is how many more blocks to back off, rounded up; in the example
            // above 19.5 becomes 20.
            sp.sendOverlayMessage(Component.translatable("message.zensalio.omni_too_close",
                            (int) Math.ceil(OMNI_STANDOFF - from))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            return true;
        }
        // The outcome of OmniFinale.start is returned as whether the shot was handled here.
        return OmniFinale.start(level, sp, stack);
    }

    /** Whether the player is aiming at the mutant: either the ray-gun aim lands within its reach,
     *  or the horizontal look line, up to 300 blocks out, passes over its mouth at a height
     *  inside a band around it. */
    static boolean omniOnIt(ServerLevel level, ServerPlayer sp, Vec3 c) {
        // Growth scales every reach and size test below.
        float g = BloomHunger.growth();
        BlockHitResult hit = RayGunItem.aim(level, sp);
        // First test: the ray-gun aim lands within HIT_R times growth of the centre horizontally.
        if (hit != null && Math.hypot(hit.getLocation().x - c.x, hit.getLocation().z - c.z) < HIT_R * g) return true;
        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle();
        double hx = look.x, hz = look.z;
        // Horizontal length of the unit look vector; it is 1 for a level look and shrinks toward 0
        // as the player looks up or down.
        double hl = Math.sqrt(hx * hx + hz * hz);
        // Below 0.05 the horizontal direction is too short to normalise reliably, so no line test
        // is made.
        if (hl < 0.05) return false; // looking almost straight up or down
        hx /= hl;
        hz /= hl;
        // Projects the Bloom's centre onto the horizontal look line, clamped to the forward side
        // and to 300 times hl, so a level look reaches 300 blocks and one with hl of 0.5 reaches
        // 150.
        double along = Mth.clamp((c.x - eye.x) * hx + (c.z - eye.z) * hz, 0, 300 * hl);
        double px = eye.x + hx * along, pz = eye.z + hz * along;
        double mouth = 49.5F * g;
        // Height of the look line at its closest point to the Bloom.
        double y = eye.y + (look.y / hl) * along;
        // The closest point must be within 110 percent of the mouth's radius, and the line's
        // height there must lie from 120 blocks below the centre up to 165 times the square root
        // of growth above it.
        return Math.hypot(px - c.x, pz - c.z) < mouth * 1.1
                && y < c.y + 165.0 * Math.sqrt(g) && y > c.y - 120.0;
    }

    // =====================================================================
    // The strikes
    // =====================================================================

    /**
     * A ray-gun round landed at {@code at}. It counts as a hit when it falls within the changed
     * Bloom's reach; every hit heals, and the Watcher says so.
     */
    public static void strikeLanded(ServerLevel level, Vec3 at, Entity by) {
        // Strikes do not count outside the overworld, before mutation, after the Bloom is spent,
        // once dying has begun, or during the Omni finale.
        if (level != level.getServer().overworld()
                || !EndingEvents.mutated() || EndingEvents.spent() || HauntState.hasMoment(DYING)
                || OmniFinale.running()) return;
        Vec3 c = EndingEvents.bloomCenter();
        // Rounds landing farther than HIT_R times growth from the centre horizontally are ignored.
        if (c == null || Math.hypot(at.x - c.x, at.z - c.z) > HIT_R * BloomHunger.growth()) return;
        GreatBloom b = EndingEvents.bloom(level);
        // Only a Bloom in mode 2, and not in phase 19, takes the hit.
        if (b != null && (b.mode() != 2 || b.phase() == 19)) return;

        // Each accepted strike adds one to the stored count; a strike while no Bloom entity is
        // loaded still counts.
        int n = hits() + 1;
        HauntState.setNumber(HIT_N, n);
        MinecraftServer server = level.getServer();
        // Without a loaded Bloom the effects centre on a point below the centre by 8.25 times the
        // square root of growth.
        Vec3 m = b != null ? b.mouth() : c.add(0, -8.25 * Math.sqrt(BloomHunger.growth()), 0);
        // Pitch rises by 0.05 per hit, so the first hit plays at 0.95 and the fourth at 1.1.
        level.playSound(null, c.x, c.y + 20, c.z, ModRegistry.MUTANT_HURT.get(), SoundSource.HOSTILE, 60f, 0.9f + 0.05f * n);
        EndingEvents.echo(server, level, ModRegistry.MUTANT_HURT.get());
        level.sendParticles(new DustParticleOptions(0xB24CFF, 4), m.x, m.y + 10, m.z, 260, 8, 24, 8, 0);
        level.sendParticles(ModRegistry.SOUL_FACE.get(), m.x, m.y + 6, m.z, 12, 6, 6, 6, 0.05);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 2, at.z, 2, 3, 2, 3, 0);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + 3, at.z, 120, 4, 4, 4, 0.6);

        // A copy of the players online now, so the delayed line goes to them even if the list
        // changes in the 40 ticks before it is spoken.
        java.util.List<ServerPlayer> all = new java.util.ArrayList<>(server.getPlayerList().getPlayers());
        boolean omni = HauntState.hasMoment("end.omni");

        // Once the Omni is known, the later lines point to it.

        String line = switch (n) {
            case 1 -> "again.";
            case 2 -> "it felt that. but look - it's closing up already.";
            case 3 -> "it heals as fast as you tear it.";
            case 4 -> omni
                    ? "not this. the omni - stand off its mouth and call it down."
                    : "it isn't enough. not this gun. we need all of what's up there.";
            default -> omni
                    ? "the omni. fifty blocks off its mouth. aim it, hold it, fire."
                    : n % 3 == 2 ? "you're wasting it. the ray gun - build it, and bring it to me." : "it's healing.";
        };
        // Example from the second strike on: n = 5 without the omni moment gives 5 % 3 = 2, the
        // line about building the ray gun; n = 6 gives "it's healing."; n = 8 gives the ray-gun
        // line again.
        final String l = line;
        Act2Events.later(server, 40, () -> Act2Events.say(all, l));

        ZensaLio.LOGGER.info("Static Hollow: the changed Bloom is struck ({}) - and heals", n);
    }

    // =====================================================================
    // The death
    // =====================================================================

    /** Tick of the infusion at which the Watcher fires its beam into the core. */
    private static final int BEAM_AT = 20;

    /** Marks the changed Bloom as dying and lets it cry out. */
    private static void startDying(MinecraftServer server, ServerLevel ow, GreatBloom b) {
        // The DYING moment and its start time are what dying() and dyingTick read from here on, so
        // dying resumes after a restart as long as HauntState keeps them.
        HauntState.moment(DYING);
        HauntState.setNumber(DYING_AT, ow.getGameTime());
        if (b != null) b.setPhase(20);
        // The death cry is sent with a 3.0 volume for distant players; dyingTick repeats it at
        // tick 300 with 2.0.
        voice(server, ow, ModRegistry.MUTANT_DEATH.get(), 3f);
        java.util.List<ServerPlayer> all = new java.util.ArrayList<>(server.getPlayerList().getPlayers());
        Act2Events.later(server, 160, () -> Act2Events.say(all, "it's dying."));
        ZensaLio.LOGGER.info("Static Hollow: the changed Bloom is dying");
    }

    /** Plays the sound to every overworld player from the Bloom's direction, delayed by distance. */
    private static void voice(MinecraftServer server, ServerLevel ow, SoundEvent s, float far) {
        // No Bloom centre means no direction to play from, so nobody hears the sound.
        Vec3 c = EndingEvents.bloomCenter();
        if (c == null) return;
        for (ServerPlayer p : ow.players()) {
            // Each player gets their own delay, direction and volume from their distance to the
            // centre at scheduling time.
            double d = Math.sqrt(p.distanceToSqr(c));
            Vec3 dir = d < 1 ? new Vec3(0, 0, 1) : c.subtract(p.position()).scale(1 / d);
            // Delay of one tick per 34 blocks, capped at 200 ticks: a player 3400 blocks away
            // waits 100 ticks, and one within 34 blocks gets 0, raised to 1 below.
            int delay = (int) Math.min(200, d / 34);
            Act2Events.later(server, Math.max(1, delay), () -> {
                // Checked when the delayed task runs, since the player may have left or changed
                // level in the meantime.
                if (p.isRemoved() || p.level() != ow) return;
                // The sound is placed at most 24 blocks from the player's eyes toward the Bloom,
                // so it stays audible while its direction is kept.
                Vec3 at = p.getEyePosition().add(dir.scale(Math.min(d, 24)));
                // Volume 5.0 applies within 300 blocks; beyond that the caller's volume is used.
                p.connection.send(new ClientboundSoundPacket(BuiltinHolder.of(s), SoundSource.HOSTILE,
                        at.x, at.y, at.z, d > 300 ? far : 5f, 0.9f, ow.getRandom().nextLong()));
            });
        }
    }

    /**
     * Runs every tick while dying() holds; the dying count t is game time since DYING_AT.
     */
    private static void dyingTick(MinecraftServer server, ServerLevel ow) {
        GreatBloom b = EndingEvents.bloom(ow);
        Long at = HauntState.getNumber(DYING_AT);
        // A missing start time is treated as 600, so the Bloom dies on this very tick.
        long t = at == null ? 600 : ow.getGameTime() - at;
        // Phase 20 is forced every tick in case the Bloom was reloaded or changed phase after
        // startDying set it.
        if (b != null && b.phase() != 20) b.setPhase(20);
        if (b != null) {
            RandomSource r = ow.getRandom();
            Vec3 m = b.mouth();
            double sz = b.size();
            if ((t % 6) == 0) {
                // Dust and smoke rising around the mouth.
                double a = r.nextDouble() * Math.PI * 2;
                double rr = 9 * sz * 0.8;
                ow.sendParticles(new DustParticleOptions(0xB24CFF, 4),
                        m.x + Math.cos(a) * rr, m.y + 4, m.z + Math.sin(a) * rr, 30, 3, 6, 3, 0);
                ow.sendParticles(ParticleTypes.LARGE_SMOKE, m.x, m.y + 8, m.z, 12, rr * 0.5, 4, rr * 0.5, 0.06);
            }
            // Groans on every 50th tick up to 500, eleven in all.
            if ((t % 50) == 0 && t < 520) {
                ow.playSound(null, b.getX(), b.getY(), b.getZ(), ModRegistry.MUTANT_GROAN.get(),
                        SoundSource.HOSTILE, 40f, 0.7f + r.nextFloat() * 0.2f);
            }
            // The second death cry halfway through.
            if (t == 300) voice(server, ow, ModRegistry.MUTANT_DEATH.get(), 2f);
        }
        // Death at 600 ticks happens even if no Bloom entity is loaded.
        if (t >= 600) die(server, ow, b);
    }

    /**
     * Marks the Bloom dead, so dying() turns false and tick stops calling dyingTick, then runs the
     * death effects, titles, music, rewards and the Watcher's closing lines.
     */
    private static void die(MinecraftServer server, ServerLevel ow, GreatBloom b) {
        HauntState.moment("bloom.mutant_dead");
        // DYING is dropped here so strikeLanded's dying check and dying() no longer see it.
        HauntState.forget(DYING);
        Vec3 c = b != null ? b.mouth() : EndingEvents.bloomCenter();
        if (b != null) b.discard();
        // The soul aftermath only starts when there is a position for it, either the mouth of the
        // loaded Bloom or the stored Bloom centre.
        if (c != null) {
            ow.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 4, c.z, 6, 10, 4, 10, 0);
            ow.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFE8D8FF), c.x, c.y + 6, c.z, 3, 2, 2, 2, 0);
            afterT = 0;
            afterAt = c;
        }

        java.util.List<ServerPlayer> all = new java.util.ArrayList<>(server.getPlayerList().getPlayers());
        for (ServerPlayer p : all) {
            // Timing of the title in ticks: fade in 30, hold 100, fade out 40; it is sent before
            // the text packets.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(30, 100, 40));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("title.zensalio.bloom_dead.sub")
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("title.zensalio.bloom_dead")
                            .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)));
            p.connection.send(new ClientboundSoundPacket(BuiltinHolder.of(ModRegistry.MUSIC_LAST_LIGHT.get()),
                    SoundSource.RECORDS, p.getX(), p.getY(), p.getZ(), 1f, 1f, ow.getRandom().nextLong()));
            // Every online player gets the advancements, in whichever level they are.
            award(server, p);
        }

        // Closing lines run from 120 to 650 ticks after death, then a static hiss at 760, all to
        // the players online at the moment of death.
        Act2Events.later(server, 120,  () -> Act2Events.say(all, "it's dead."));
        Act2Events.later(server, 230,  () -> Act2Events.say(all, "you did that. i only held the gun."));
        Act2Events.later(server, 360,  () -> Act2Events.say(all, "everything it ate is going up out of the pit. can you see them?"));
        Act2Events.later(server, 500,  () -> Act2Events.say(all, "the soul in the core... i needed one that strong. it's mine now. that was the price."));
        Act2Events.later(server, 650,  () -> Act2Events.say(all, "go home. the hollow will be quiet for a while."));
        Act2Events.later(server, 760,  () -> Act2Events.staticHiss(all, 0.5f));
        ZensaLio.LOGGER.info("Static Hollow: the changed Bloom is dead");
    }

    /**
     * Grants the root and the_last_light advancements from this mod's namespace through their
     * single criterion named requirement.
     */
    static void award(MinecraftServer server, ServerPlayer p) {
        for (String id : new String[]{"root", "the_last_light"}) {
            AdvancementHolder h = server.getAdvancements().get(ZensaLio.id(id));
            if (h == null) continue;
            // An advancement the server does not have is skipped, as is one the player has already
            // completed.
            if (p.getAdvancements().getOrStartProgress(h).isDone()) continue;
            p.getAdvancements().award(h, "requirement");
        }
    }

    /** Souls rising from the crater for a while after the death. */
    private static void afterTick(ServerLevel ow) {
        // Post-increment: the first aftermath tick sees t = 0.
        int t = afterT++;
        // The aftermath lasts 1401 ticks, t from 0 to 1400, and then switches itself off by
        // setting afterT back to -1.
        if (t > 1400 || afterAt == null) {
            afterT = -1;
            return;
        }
        // Souls are only spawned on every third tick, four at a time, at random points up to 24
        // blocks out and 20 blocks up, with a count of 0 so each drifts upward.
        if ((t % 3) != 0) return;
        RandomSource r = ow.getRandom();
        for (int i = 0; i < 4; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double d = r.nextDouble() * 24;
            ow.sendParticles(ParticleTypes.SOUL, afterAt.x + Math.cos(a) * d, afterAt.y + r.nextDouble() * 20,
                    afterAt.z + Math.sin(a) * d, 0, 0, 1, 0, 0.25 + r.nextDouble() * 0.3);
        }

        if ((t % 9) == 0) {
            ow.sendParticles(ParticleTypes.END_ROD, afterAt.x, afterAt.y + 10, afterAt.z, 6, 10, 10, 10, 0.05);
        }
    }

    /**
     * Status line such as "Finale: hits 2/5, infusing 40"; HITS is the denominator shown here and
     * does not cap the stored count.
     */
    public static String describe() {
        return "Finale: hits " + hits() + "/" + HITS
                + (dying() ? ", dying" : "")
                + (infuseT >= 0 ? ", infusing " + infuseT : "")
                + (HauntState.hasMoment("end.infused") ? ", infused" : "");
    }

    /**
     * Clears the hit count and the dying and dead records only; the infusion moments and the
     * static in-memory fields are left as they are.
     */
    public static void reset() {
        HauntState.setNumber(HIT_N, 0L);
        HauntState.forget(DYING);
        HauntState.forget(DYING_AT);
        HauntState.forget("bloom.mutant_dead");
    }

    /**
     * ClientboundSoundPacket takes a Holder, so a registered SoundEvent is wrapped through the
     * built-in sound registry before sending.
     */
    private static final class BuiltinHolder {
        static Holder<SoundEvent> of(SoundEvent s) {
            return BuiltInRegistries.SOUND_EVENT.wrapAsHolder(s);
        }
    }
}
