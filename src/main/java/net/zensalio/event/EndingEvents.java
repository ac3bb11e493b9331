/*
 * Runs the server side of the Great Bloom's ending. tick() fans out to the ending's other systems
 * each tick, then either advances the timed cutscene or, every 20 ticks, checks whether it should
 * begin. The cutscene is a static tick counter tied to anchors fixed at its start; exact tick
 * values fire sounds, the Watcher, the detonation, player teleports and the mutation, and tick 790
 * ends it by releasing the held players, showing titles and scheduling the Watcher's lines.
 * Lasting flags live in HauntState as moments, numbers and stored positions, while cutscene and
 * presence state is static and reset in serverStarted(). Once the bloom has changed, one
 * BloomPresence entity per overworld player is kept in step every 10 ticks. command() exposes test
 * steps by name.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BloomPresence;
import net.zensalio.entity.Brood;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.EndingScript;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.HollowBreach;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.RosemontMissile;
import net.zensalio.entity.TheWatcher;
import net.zensalio.platform.RegistryObject;
import net.zensalio.worldgen.EndSite;

/**
 * The end of the story. The Great Bloom changes.
 *
 * <p>A cutscene plays: the Device goes off, and the Great Bloom mutates.
 * While it plays, the players watching are held still and kept safe.
 *
 * <p>The late version plays for someone who got there after the bomb had
 * already gone off; it starts partway through. The two share the same ending
 * state.
 *
 * <p>Then the {@link EndSite}s open, and the mutated bloom keeps a small
 * presence near each player.
 */
public final class EndingEvents {
    /**
     * Only static members; never instantiated.
     */
    private EndingEvents() {}

    /**
     * HauntState moment key that mutated() reads; mutate(), end() and the "mutate" test set it.
     */
    public static final String MUTATED = "bloom.mutated";
    /**
     * Moment key read by dead(); in this class it is only forgotten, by reset().
     */
    public static final String DEAD = "bloom.mutant_dead";
    /**
     * HauntState number key holding the game time when the mutation was recorded.
     */
    public static final String MUTATED_AT = "bloom.mutated_at";
    /** Prefix; the UUID of anyone held for the cutscene stands after it. */
    static final String INVULNERABLE = "ending.held.";
    /** Where the bloom was when it changed - its presence waits there. */
    private static final String BLOOM_AT = "bloom.mutant_at";

    /** Cutscene ticks since it began, or -1 when it isn't running. */
    private static int cutT = -1;
    /** Which version: 1 = the full one, 2 = the late one. */
    private static int script;
    /** Id of the Cutscene entity. */
    private static int cutsceneId = -1;
    /** Id of the TheWatcher for this run. */
    private static int watcherId = -1;
    /** Fixed anchors for this run. */
    private static EndingScript.Anchors anchors;
    /**
     * UUIDs gathered by hold() for the current run; held() counts them only while the cutscene
     * runs, and end() empties the set.
     */
    private static final Set<UUID> HELD = new HashSet<>();

    /** The mutated bloom's little presence near each player. */
    private static final Map<UUID, Integer> PRESENCE = new HashMap<>();
    /**
     * Countdown in ticks to the next ambient call from the changed bloom; after each call it is
     * rerolled to 900 + nextInt(1500), so between 900 and 2399.
     */
    private static int nextEcho = 400;
    /** Checks a player has been near the bloom while the cutscene waits to start. */
    private static int lateWait;

    /** How far out from the bloom the watching players are put. */
    public static final double SAFE_R = 130.0;

    /**
     * Static fields outlive one server in the same process, so each is put back to its idle value
     * here before the other systems reset theirs; Blight also loads its saved state.
     */
    public static void serverStarted(MinecraftServer server) {
        cutT = -1;
        cutsceneId = -1;
        watcherId = -1;
        anchors = null;
        HELD.clear();
        PRESENCE.clear();
        nextEcho = 400;
        lateWait = 0;
        Blight.load(server);
        BloomHunger.serverStarted();
        EndingSites.serverStarted();
        EndingFinale.serverStarted();
        RailStrike.clear();
        RayGunRitual.serverStarted();
        OmniFinale.serverStarted();
        OmniReclaim.serverStarted();
        WatcherReturn.serverStarted();
        WatcherBuild.serverStarted();
        ParasiteBloom.serverStarted();
        HeightFix.serverStarted();
        Maw.serverStarted();
    }

    public static boolean mutated() {
        return HauntState.hasMoment(MUTATED);
    }
    public static boolean dead() {
        return HauntState.hasMoment(DEAD);
    }
    /** It's over - dead, or the Omni's finale is over. Nothing fights. */
    public static boolean spent() {
        return dead() || OmniFinale.over();
    }
    /** The cutscene is in progress. */
    public static boolean running() {
        return cutT >= 0;
    }

    /** Whether a player is holding still for the cutscene. */
    public static boolean held(Entity e) {
        // HELD counts only while cutT >= 0, so entries left over outside a run do not hold anyone;
        // the Omni finale, reclaim and build systems decide for themselves.
        return (cutT >= 0 && HELD.contains(e.getUUID())) || OmniFinale.holds(e) || OmniReclaim.holds(e)
                || WatcherBuild.holds(e);
    }

    /** The bloom that matters now: the Device's, or a live one at the garden. */
    public static GreatBloom bloom(ServerLevel ow) {
        // The Device's bloom wins; otherwise, once the bloom has risen, search 40 blocks around
        // the point 40 blocks along +z from the garden origin.
        GreatBloom b = DeviceEvents.bloom(ow);
        if (b != null) return b;
        BlockPos o = GardenEvents.origin();
        if (o == null || !BloomEvents.risen()) return null;
        BlockPos c = o.offset(0, 0, 40);
        // If the chunk at that point isn't loaded, no search is made and null is returned.
        if (!ow.isLoaded(c)) return null;
        for (GreatBloom g : ow.getEntitiesOfClass(GreatBloom.class, new AABB(c).inflate(40))) {
            // Returns the first live bloom with a non-zero mode; a bloom with mode 0 is passed
            // over.
            if (g.mode() != 0 && g.isAlive()) return g;
        }
        return null;
    }

    /** Where the changed bloom is, if it was recorded. */
    static Vec3 bloomAt() {
        // Converts the stored block to its x/z centre, keeping y, so a record at (10,64,20) gives
        // (10.5,64,20.5).
        BlockPos was = HauntState.getBuilt(BLOOM_AT);
        return was == null ? null : new Vec3(was.getX() + 0.5, was.getY(), was.getZ() + 0.5);
    }

    /** The bloom's centre, from the garden's origin. */
    public static Vec3 bloomCenter() {
        BlockPos o = GardenEvents.origin();
        // Example: origin (100,64,200) gives the bottom centre of (100,65,240), that is
        // (100.5,65,240.5).
        return o == null ? null : Vec3.atBottomCenterOf(o.offset(0, 1, 40));
    }

    /**
     * The sub-systems tick first and in this fixed order; the cutscene step or the pending check
     * comes after them.
     */
    public static void tick(MinecraftServer server, int now) {
        ServerLevel ow = server.overworld();
        if (ow == null) return;
        Maw.tick(ow);
        Blight.tick(server, ow, now);
        EndingSites.tick(server, now);
        EndingFinale.tick(server, now);
        RailStrike.tick(server);
        RayGunRitual.tick(server);
        OmniFinale.tick(server);
        OmniReclaim.tick(server);
        WatcherReturn.tick(server);
        WatcherBuild.tick(server);
        ParasiteBloom.tick(server);
        if (cutT >= 0) {
            cutTick(server, ow);
        } else if (now % 20 == 11) {
            pending(server, ow);
            // Let go of the watching players once nothing holds them.
            if (!OmniFinale.running() && !OmniReclaim.running() && !WatcherBuild.running()) release(server);
        }

        // The changed bloom is present - and feeds, and calls - only while it lives.
        if (mutated() && !dead()) {
            // Presences are refreshed every 10 ticks, at offset 3.
            if (now % 10 == 3) presences(ow);
            // Every 200 ticks, outside the cutscene and before the end, the Maw is resumed on the
            // current bloom.
            if (now % 200 == 77 && cutT < 0 && !spent()) {
                GreatBloom b = bloom(ow);
                if (b != null) Maw.resume(ow, b);
            }
            if (cutT < 0 && !spent() && !OmniFinale.running()) BloomHunger.tick(server, ow, bloom(ow));
            // Because && stops early, the countdown only drops on ticks when the cutscene is off,
            // the ending isn't spent and the Omni finale isn't running; it pauses otherwise.
            if (cutT < 0 && !spent() && !OmniFinale.running() && --nextEcho <= 0) {
                nextEcho = 900 + ow.getRandom().nextInt(1500);
                // One chance in three of a roar, else the echo sound; echo() picks the sound each
                // player actually hears.
                echo(server, ow, ow.getRandom().nextInt(3) == 0
                        ? ModRegistry.MUTANT_ROAR.get() : ModRegistry.MUTANT_ECHO.get());
            }
        } else if (!PRESENCE.isEmpty() && now % 20 == 3) {
            // Once the bloom is no longer a living mutant, the leftover presence entities go on a
            // 20-tick check.
            clearPresences(ow);
        }
    }

    /**
     * After the launch, once a player has been near the bloom for a few checks,
     * the cutscene starts - the late one if the bomb already went off.
     */
    private static void pending(MinecraftServer server, ServerLevel ow) {
        // Nothing to start if the bloom already changed, the launch hasn't happened, or an escape
        // is under way.
        if (mutated() || !LaunchEvents.launched() || LaunchEvents.escaping()) return;
        GreatBloom b = bloom(ow);
        if (b == null) return;
        boolean near = false;
        for (ServerPlayer p : ow.players()) {
            // Any living, non-spectator overworld player within 160 blocks counts; squared
            // distances avoid a square root.
            if (p.isAlive() && !p.isSpectator() && p.distanceToSqr(b) < 160.0 * 160.0) near = true;
        }
        // lateWait is not reset when nobody is near, so the three near checks need not be in a
        // row; with checks 20 ticks apart the earliest start is 40 ticks after the first.
        if (near && ++lateWait >= 3) {
            lateWait = 0;
            // If the Device has already gone off, the late version (2) plays, otherwise the full
            // one (1).
            start(server, ow, LaunchEvents.nuked() ? 2 : 1);
        }
    }

    /** Lift the invulnerability given to held players, once nothing holds them. */
    private static void release(MinecraftServer server) {
        // The Omni finale lifts its own holds first; then each online player whose per-player key
        // is recorded has invulnerability removed and the key forgotten.
        OmniFinale.releaseLifted(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String k = INVULNERABLE + p.getUUID();
            if (!HauntState.hasMoment(k)) continue;
            p.setPermanentlyInvulnerable(false);
            HauntState.forget(k);
        }
    }

    /**
     * Start the cutscene: a Cutscene entity carries it, the players nearby are held.
     * {@code which} is 1 (full) or 2 (late).
     */
    public static boolean start(MinecraftServer server, ServerLevel ow, int which) {
        // Returns false if a run is already going, no bloom is found, or the Cutscene entity can't
        // be made; anchors and script are assigned before that last check.
        if (cutT >= 0) return false;
        GreatBloom b = bloom(ow);
        if (b == null) return false;
        Vec3 bc = b.position();
        BlockPos riftAt = HauntState.getBuilt("forced_rift");
        // The forced rift's recorded position, or 6 blocks along +z from the bloom if none was
        // recorded.
        Vec3 rift = riftAt != null ? Vec3.atBottomCenterOf(riftAt) : bc.add(0, 0, 6);
        Vec3 w = EndingScript.watcherSpot(bc, rift);
        BlockPos top = ow.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(w));
        // The Watcher stands on the ground unless that is more than 6 below the bloom: top 70 with
        // bloom y 80 gives y 74.
        w = new Vec3(w.x, Math.max(top.getY(), bc.y - 6), w.z);
        // Fixed anchors for the whole run.
        anchors = new EndingScript.Anchors(bc, rift, w);
        script = which;
        // The late one starts partway through.
        int t0 = which == 2 ? 380 : 0;
        Cutscene c = Cutscene.start(ow, which, bc, rift, w, t0);
        if (c == null) return false;
        cutsceneId = c.getId();
        // cutTick reads cutT before raising it, so its first call sees t0.
        cutT = t0;
        HELD.clear();
        // HELD is emptied first so only this run's viewers are gathered.
        hold(ow);
        // Stop any music and clear leftover titles.
        for (ServerPlayer p : viewers(ow)) {
            // Record-channel music is stopped and any titles cleared for each viewer.
            p.connection.send(new ClientboundStopSoundPacket(null, SoundSource.RECORDS));
            p.connection.send(new ClientboundClearTitlesPacket(true));
        }
        if (which == 2) {
            // Phase 12 and the nuked moment stand in for the detonation at tick 284, which the
            // late run never reaches.
            b.setPhase(12);
            HauntState.moment("bloom.nuked");
        }
        ZensaLio.LOGGER.info("Static Hollow: the ending's cutscene begins ({})", which == 2 ? "late" : "full");
        return true;
    }

    /** Living players within a wide radius of the bloom. */
    private static List<ServerPlayer> viewers(ServerLevel ow) {
        // Living players within 320 blocks of the anchored bloom, spectators included; empty when
        // no run has set anchors.
        List<ServerPlayer> out = new ArrayList<>();
        if (anchors == null) return out;
        for (ServerPlayer p : ow.players()) {
            if (p.isAlive() && p.distanceToSqr(anchors.bloom) < 320.0 * 320.0) out.add(p);
        }
        return out;
    }

    /** Hold the watching players still, and keep them safe. */
    private static void hold(ServerLevel ow) {
        for (ServerPlayer p : viewers(ow)) {
            // HashSet.add is true only for a new UUID, and invulnerability is granted and recorded
            // only for players who didn't already have it, so release() undoes only what was given
            // here.
            if (HELD.add(p.getUUID()) && !p.isPermanentlyInvulnerable()) {
                p.setPermanentlyInvulnerable(true);
                HauntState.moment(INVULNERABLE + p.getUUID());
            }
            p.removeEffect(MobEffects.NAUSEA);
            p.removeEffect(MobEffects.DARKNESS);
            p.removeEffect(MobEffects.BLINDNESS);
            // Feet stay put; the camera still turns.
            p.setDeltaMovement(Vec3.ZERO);
            p.resetFallDistance();
            p.clearFire();
        }
    }

    /** Advance the script on the server tick. */
    private static void cutTick(MinecraftServer server, ServerLevel ow) {
        // t is the value before the increment; skipTo() raises cutT, so events keyed to exact
        // ticks that were passed over never fire.
        int t = cutT++;
        EndingScript.Anchors a = anchors;
        GreatBloom b = bloom(ow);

        // Re-hold players who arrived late, and clear anything that sneaks in.
        if (t % 10 == 0) hold(ow);
        if (t % 2 == 0) for (ServerPlayer p : viewers(ow)) p.removeEffect(MobEffects.NAUSEA);

        // The bloom changes through the cutscene.
        if (b != null) phases(ow, b, t);

        // Ticks 2, 28, 192, 214 and 284 fire only in the full run; the late run starts after them.
        if (t == 2 && script == 1) {
            ow.playSound(null, a.rift.x, a.rift.y + 2.0, a.rift.z,
                    ModRegistry.RIFT_FORCED_HUM.get(), SoundSource.HOSTILE, 6.0F, 0.6F);
            ow.playSound(null, a.rift.x, a.rift.y + 2.0, a.rift.z,
                    ModRegistry.FORCED_STRAIN.get(), SoundSource.HOSTILE, 6.0F, 1.3F);
        }
        if (t == 28 && script == 1) {
            // At t 28 the game time minus 28 is the time of the cutscene's first tick.
            RosemontMissile.escaped(ow, a.pad(), a.bloom, (int) ow.getGameTime() - 28);
            ow.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFE8FFE0),
                    a.rift.x, a.rift.y + 2.0, a.rift.z, 2, 0.5, 1.0, 0.5, 0.0);
        }
        // The forced rift shuts.
        if (t == 42) {
            HauntState.moment("portal.forced.shut");
            for (HollowBreach br : ow.getEntitiesOfClass(HollowBreach.class,
                    new AABB(BlockPos.containing(a.rift)).inflate(4, 8, 4))) {
                if (br.isForced()) br.startClosing();
            }
        }
        if (t == 192 && script == 1) {
            // The Watcher appears at his spot, facing along his anchor direction.
            TheWatcher w = ModRegistry.THE_WATCHER.get().create(ow, EntitySpawnReason.EVENT);
            if (w != null) {
                w.script();
                // Converts the anchor direction to yaw: wdir (0,0,1) gives atan2(1,0) = 90
                // degrees, minus 90 is yaw 0, facing +z.
                float yaw = (float) (Math.toDegrees(Math.atan2(a.wdir.z, a.wdir.x)) - 90);
                w.snapTo(a.watcher.x, a.watcher.y, a.watcher.z, yaw, 6.0F);
                w.setYHeadRot(yaw);
                w.setYBodyRot(yaw);
                ow.addFreshEntity(w);
                w.setAction(7);
                watcherId = w.getId();
                ow.sendParticles(ParticleTypes.SQUID_INK,
                        a.watcher.x, a.watcher.y + 1.2, a.watcher.z, 30, 0.3, 0.9, 0.3, 0.02);
            }
        }
        // Keep him in place until he leaves.
        if (watcherId >= 0 && t > 192 && t < 308) {
            Entity e = ow.getEntity(watcherId);
            if (e instanceof TheWatcher w) {
                float yaw = (float) (Math.toDegrees(Math.atan2(a.wdir.z, a.wdir.x)) - 90);
                w.place(a.watcher, yaw, yaw, 6);
            }
        }
        if (t == 214 && script == 1) {
            OrbitalBeam.fire(ow, 0, a.hands, a.mouth.add(0, 1.5, 0), 1.0F, null);
        }
        // Tick 284 also sets phase 18 in phases(), so the bloom changes look as the Device goes
        // off.
        if (t == 284 && script == 1) boom(server, ow, a);
        // He vanishes at 308 and the id is cleared, which also ends the keep-in-place window.
        if (t == 308 && watcherId >= 0) {
            Entity e = ow.getEntity(watcherId);
            if (e instanceof TheWatcher w) w.vanishNow();
            watcherId = -1;
        }

        // Tick 386 follows the late run's start at 380, so the teleport happens in both versions.
        if (t == 386) place(ow);
        // Sent to each viewer at their own eye position, so everyone hears it at full volume
        // however far from the blast they are.
        if (t == 294) {
            // The whiteout sound, sent to each viewer at their own position.
            for (ServerPlayer p : viewers(ow)) {
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.WHITEOUT.getHolder().orElseThrow(), SoundSource.MASTER,
                        p.getX(), p.getEyeY(), p.getZ(), 1.0F, 1.0F, ow.getRandom().nextLong()));
            }
        }
        if (t == 404) OrbitalBeam.fire(ow, 1, a.bloom.add(0, -1, 0), null, 1.0F, null);
        // The mutation happens at tick 448 only if a bloom is found that tick; end() makes up for
        // a miss.
        if (t == 448 && b != null) mutate(ow, b);
        // One roar placed 40 blocks above the bloom for the world, plus each player's own copy
        // through echo().
        if (t == 700) {
            if (b != null) {
                ow.playSound(null, b.getX(), b.getY() + 40.0, b.getZ(),
                        ModRegistry.MUTANT_ROAR.get(), SoundSource.HOSTILE, 60.0F, 0.9F);
            }
            echo(server, ow, ModRegistry.MUTANT_ROAR.get());
        }
        // >= rather than == lets a skip past 790 still end the run; end() sets cutT to -1, so it
        // runs once.
        if (t >= 790) end(server, ow, b);
    }

    /** The bloom's part in the cutscene: its phases, and spores from its mouth. */
    private static void phases(ServerLevel ow, GreatBloom b, int t) {
        // Full run: phases at 107, 150 and 284. Late run: phase 18 at 404, unless it is already 18
        // or the bloom has mode 2.
        if (script == 1) {
            if (t == 107) b.setPhase(16);
            if (t == 150) b.setPhase(17);
            if (t == 284) b.setPhase(18);
        } else if (t == 404 && b.phase() != 18
                && b.mode() != 2) {
            b.setPhase(18);
        }
        // Spores on every fourth tick from 124 to 192, which only the full run reaches.
        if (t > 120 && t < 196 && t % 4 == 0) {
            Vec3 m = b.mouth();
            ow.sendParticles(ModRegistry.SPORE.get(), m.x, m.y + 1.0, m.z, 10, 3, 0.6, 3, 0.2);
        }
    }

    /** The Device going off. */
    private static void boom(MinecraftServer server, ServerLevel ow, EndingScript.Anchors a) {
        // Records the detonation and sets the Device to state 5 before the effects at the bloom's
        // mouth.
        HauntState.moment("bloom.nuked");
        DeviceEvents.setState(5);
        Vec3 m = a.mouth;
        ow.playSound(null, m.x, m.y + 3, m.z, ModRegistry.DETONATION.get(), SoundSource.HOSTILE, 60.0F, 0.9F);
        ow.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                m.x, m.y + 2, m.z, 8, 4, 4, 4, 0.0);
        ow.sendParticles(ColorParticleOption.create(
                ParticleTypes.FLASH, 0xFFFFFFFF), m.x, m.y + 3, m.z, 4, 1, 1, 1, 0.0);
        ow.sendParticles(new DustParticleOptions(0xD8FFB0, 4.0f),
                m.x, m.y + 10, m.z, 300, 3, 30, 3, 0.0);
        LaunchEvents.shockwave(ow, m);

        // Players far off hear a distant blast later, delayed by their distance.
        for (ServerPlayer p : new ArrayList<>(ow.players())) {
            double d = Math.sqrt(p.distanceToSqr(m));
            if (d <= 300.0) continue;
            // Delay is distance / 17 ticks, capped at 200 and at least 1: 850 blocks gives 50
            // ticks, 5000 gives 200. Players within 300 hear the world sound instead.
            int delay = (int) Math.min(200, d / 17.0);
            Act2Events.later(server, Math.max(1, delay), () -> {
                if (!p.isRemoved()) p.playNotifySound(ModRegistry.DETONATION_FAR.get(), SoundSource.HOSTILE, 1.6F, 1.0F);
            });
        }
        // Missiles near the blast are gone.
        for (RosemontMissile missile : ow.getEntitiesOfClass(RosemontMissile.class,
                new AABB(BlockPos.containing(m)).inflate(96))) missile.discard();
    }

    /** Put each nearby viewer out along one clear line from the bloom, facing it. */
    private static void place(ServerLevel ow) {
        EndingScript.Anchors a = anchors;
        if (a == null) return;
        Vec3 way = EndingScript.clearWay(a);
        // A horizontal vector at right angles to the clear way, used to line players up side by
        // side.
        Vec3 across = new Vec3(-way.z, 0, way.x);
        int i = 0;
        for (ServerPlayer p : viewers(ow)) {
            // Only those close enough to have been watching get moved; the rest stay.
            if (Math.sqrt(p.distanceToSqr(a.bloom)) > 150.0) continue;
            Vec3 at = a.bloom.add(way.scale(SAFE_R))
                    .add(across.scale((i % 2 == 0 ? 1 : -1) * 2.5 * ((i + 1) / 2)));
            i++;
            // Loading the target chunk first makes the heightmap read below reflect real terrain.
            ow.getChunk(Mth.floor(at.x) >> 4, Mth.floor(at.z) >> 4);
            BlockPos top = ow.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(at));
            // Yaw from the reversed way, so the player faces back toward the bloom; pitch -18
            // looks slightly up.
            float yaw = (float) (Math.toDegrees(Math.atan2(-way.z, -way.x)) - 90);
            p.teleportTo(ow, at.x, top.getY() + 0.1, at.z, Set.of(), yaw, -18.0F, true);
            p.setDeltaMovement(Vec3.ZERO);
            p.resetFallDistance();
        }
    }

    /** The bloom becomes the mutated thing. It stays put. */
    private static void mutate(ServerLevel ow, GreatBloom b) {
        // mutate() records MUTATED_AT only when moment() returns true, while end() decides by the
        // bloom's mode.
        b.setMode(2);
        b.setPhase(19);
        if (HauntState.moment(MUTATED)) HauntState.setNumber(MUTATED_AT, ow.getGameTime());
        Vec3 c = b.position();
        ow.sendParticles(ParticleTypes.END_ROD, c.x, c.y + 6, c.z, 200, 20, 10, 20, 0.6);
        ow.sendParticles(new DustParticleOptions(0x7A50FF, 4.0f),
                c.x, c.y + 10, c.z, 300, 30, 20, 30, 0.0);
        BloomHunger.changed(ow);
        presences(ow);
        Maw.start(ow, c);
    }

    /** The cutscene ends: the bloom has changed, and the players are let go. */
    private static void end(MinecraftServer server, ServerLevel ow, GreatBloom b) {
        // cutT goes to -1 first, so running() and held() are false for everything below.
        cutT = -1;
        // The cutscene entity is done.
        Entity cshell = cutsceneId >= 0 ? ow.getEntity(cutsceneId) : null;
        if (cshell != null) cshell.discard();
        cutsceneId = -1;
        if (b != null) {
            // If the mutation at 448 didn't happen, for instance when a skip passed it, it is done
            // here; either way the phase goes to 0.
            if (b.mode() != 2) {
                b.setMode(2);
                HauntState.moment(MUTATED);
                HauntState.setNumber(MUTATED_AT, ow.getGameTime());
            }
            b.setPhase(0);
        }
        HauntState.moment("bloom.nuked");
        HauntState.moment("bloom.soul_uncollected");

        // Let the held players go - anyone still close is put somewhere walkable.
        EndingScript.Anchors a = anchors;
        // Copied once and used for the release, the awards and the Watcher's audience.
        List<ServerPlayer> all = new ArrayList<>(server.getPlayerList().getPlayers());
        for (ServerPlayer p : all) {
            // Only held players still in the overworld are released; HELD is emptied after the
            // loop either way.
            if (HELD.contains(p.getUUID()) && p.level() == ow) {
                if (a != null) {
                    // Out along the clear line, facing the bloom.
                    Vec3 out = EndingScript.clearWay(a);
                    // Held players within 100 blocks are moved out to SAFE_R along the clear way
                    // facing the bloom; those further out stay where they are.
                    double d = Math.max(Math.sqrt(p.distanceToSqr(a.bloom)), 0.0);
                    if (d < 100) {
                        Vec3 at = out.scale(SAFE_R).add(a.bloom);
                        ow.getChunk(Mth.floor(at.x) >> 4, Mth.floor(at.z) >> 4);
                        BlockPos top = ow.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                BlockPos.containing(at));
                        float yaw = (float) (Math.toDegrees(Math.atan2(-out.z, -out.x)) - 90);
                        p.teleportTo(ow, at.x, top.getY() + 0.1, at.z, Set.of(), yaw, -12.0F, true);
                    }
                }
                p.setDeltaMovement(Vec3.ZERO);
                p.resetFallDistance();
                // Invulnerability is lifted the same way release() does it, only where the key
                // shows it was granted.
                String k = INVULNERABLE + p.getUUID();
                if (HauntState.hasMoment(k)) {
                    p.setPermanentlyInvulnerable(false);
                    HauntState.forget(k);
                }
                // Title timing in ticks: 20 to fade in, 80 to stay, 30 to fade out.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(20, 80, 30));
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.translatable("title.zensalio.mutated.sub")
                                .withStyle(ChatFormatting.DARK_PURPLE)));
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.translatable("title.zensalio.mutated")
                                .withStyle(ChatFormatting.BLUE, ChatFormatting.BOLD)));
            }
        }
        HELD.clear();

        // Every online player is awarded, held or not.
        for (ServerPlayer p : all) LaunchEvents.award(server, p);

        EndingSites.unlock(server);
        // The Watcher speaks, now that the bloom has changed.
        List<ServerPlayer> told = new ArrayList<>(all);
        // The lines fall at 50, 70, 170, 300, 430, 560 and 690 ticks after the end, and the
        // needles at 700.
        Act2Events.later(server, 50, () -> Act2Events.staticHiss(told, 0.5F));
        Act2Events.later(server, 70, () -> Act2Events.say(told, "i knew it would do that."));
        Act2Events.later(server, 170, () -> Act2Events.say(told,
                "the bomb was never going to kill it. i needed it to change. bigger. a soul that size is worth something."));
        Act2Events.later(server, 300, () -> Act2Events.say(told,
                "but my darkness isn't enough for it now. i need a stronger soul to pour it through."));
        Act2Events.later(server, 430, () -> Act2Events.say(told,
                "there's a gun up above the sky. they built it before the city fell. they never got to fire it."));
        Act2Events.later(server, 560, () -> Act2Events.say(told,
                "it needs a power source. three places woke up when the bloom changed. what you need is in them."));
        Act2Events.later(server, 690, () -> Act2Events.say(told,
                "build the core. bring it to the forsaken altar, and i'll put my magic into it. then we kill it."));
        // ...and hands out the needles for the sites.
        Act2Events.later(server, 700, () -> EndingSites.giveNeedles(server));
        ZensaLio.LOGGER.info("Static Hollow: the Great Bloom has changed");
    }

    // ---------------------------------------------------------------------
    // The mutated bloom's presence near each player
    // ---------------------------------------------------------------------

    /** Keep each player's small piece of the bloom near them. */
    private static void presences(ServerLevel ow) {
        // The values come from the live bloom when one is found, otherwise from what HauntState
        // and the other systems remember.
        GreatBloom b = bloom(ow);
        Vec3 at;
        int phase;
        int phaseAt;
        float growth;
        float growTo;
        int hunger;
        if (b != null) {
            // The bloom is loaded: present only once it has changed.
            if (b.mode() != 2) return;
            at = b.position();
            phase = b.phase();
            phaseAt = b.phaseAt();
            growth = b.growth();
            growTo = b.growTarget();
            hunger = b.hungerLevel();
            // Remember where the bloom is, so this works while it's absent too.
            BlockPos was = HauntState.getBuilt(BLOOM_AT);
            // The stored position is only rewritten when the bloom's block changes.
            if (was == null || !was.equals(BlockPos.containing(at))) {
                HauntState.setBuilt(BLOOM_AT, BlockPos.containing(at));
            }
        } else {
            // No bloom loaded: the presence goes on from where it was remembered,
            // while it lives and no cutscene runs.
            if (!mutated() || dead() || running()) return;
            BlockPos was = HauntState.getBuilt(BLOOM_AT);
            Vec3 c = bloomCenter();
            if (was == null && c == null) return;
            // The stored position wins over the garden centre.
            at = was != null ? Vec3.atBottomCenterOf(was) : c;
            Long dyingAt = HauntState.getNumber("bloom.dying_at");
            boolean dying = EndingFinale.dying() && dyingAt != null;
            // Phase 20 while the finale reports dying and a dying time is stored; the Omni finale
            // overrides with 22 once over or 21 while running.
            phase = dying ? 20 : 0;
            phaseAt = dying ? dyingAt.intValue() : 0;
            // The Omni's finale, running or over, takes precedence.
            if (OmniFinale.over()) {
                phase = 22;
                phaseAt = (int) OmniFinale.overAt();
            } else if (OmniFinale.running()) {
                phase = 21;
                phaseAt = (int) OmniFinale.startedAt();
            }
            // With no bloom, the current and target growth are the same value.
            growth = growTo = BloomHunger.growth();
            hunger = BloomHunger.hunger(ow);
        }

        Set<UUID> seen = new HashSet<>();
        for (ServerPlayer p : ow.players()) {
            seen.add(p.getUUID());
            Integer id = PRESENCE.get(p.getUUID());
            Entity e = id != null ? ow.getEntity(id) : null;
            // An entity is reused only if it is a living BloomPresence owned by this player's
            // current entity id; anything else found under the id is discarded and replaced.
            BloomPresence pr = e instanceof BloomPresence bp && bp.isAlive()
                    && bp.owner() == p.getId() ? bp : null;
            if (pr == null) {
                if (e != null) e.discard();
                pr = BloomPresence.of(ow, p);
                // If no presence could be made, the player is skipped and tried again on the next
                // refresh.
                if (pr == null) continue;
                PRESENCE.put(p.getUUID(), pr.getId());
            }
            pr.follow(p, at, phase, phaseAt);
            pr.grown(growth, growTo, hunger);
        }
        // Map entries for players no longer in the overworld are dropped and their entities
        // discarded if loaded.
        PRESENCE.entrySet().removeIf(en -> {
            if (seen.contains(en.getKey())) return false;
            Entity e = ow.getEntity(en.getValue());
            if (e != null) e.discard();
            return true;
        });
    }

    private static void clearPresences(ServerLevel ow) {
        // Only loaded entities can be discarded, but the map is emptied regardless.
        for (int id : PRESENCE.values()) {
            Entity e = ow.getEntity(id);
            if (e != null) e.discard();
        }
        PRESENCE.clear();
    }

    /**
     * The bloom calls. Each player gets their own copy, placed along the line to
     * the bloom and delayed by distance; a far one hears only an echo.
     */
    public static void echo(MinecraftServer server, ServerLevel ow, SoundEvent near) {
        // Nothing is sent without a garden origin. Each player's copy points from them toward the
        // bloom, with a fixed +z direction when they stand within 1 block of its centre.
        Vec3 c = bloomCenter();
        if (c == null) return;
        for (ServerPlayer p : ow.players()) {
            double d = Math.sqrt(p.distanceToSqr(c));
            Vec3 dir = d < 1.0 ? new Vec3(0, 0, 1) : c.subtract(p.position()).scale(1.0 / d);
            // Delay is distance / 34 ticks, capped at 200 and at least 1: 680 blocks gives 20
            // ticks.
            int delay = (int) Math.min(200, d / 34.0);
            boolean far = d > 300.0;
            Act2Events.later(server, Math.max(1, delay), () -> {
                // Checked again when it plays, since the player may have left or changed dimension
                // during the delay.
                if (p.isRemoved() || p.level() != ow) return;
                // Far players get it 24 blocks out at volume 2.5; nearer ones get it min(d, 48)
                // blocks out at volume 4.
                Vec3 at = p.getEyePosition().add(dir.scale(far ? 24 : Math.min(d, 48)));
                // near is only compared to the roar: the roar stays a roar, anything else plays as
                // the call, and far players always get the echo.
                RegistryObject<SoundEvent> sound = far ? ModRegistry.MUTANT_ECHO
                        : (near == ModRegistry.MUTANT_ROAR.get() ? ModRegistry.MUTANT_ROAR : ModRegistry.MUTANT_CALL);
                p.connection.send(new ClientboundSoundPacket(
                        sound.getHolder().orElseThrow(), SoundSource.HOSTILE, at.x, at.y, at.z,
                        far ? 2.5F : 4.0F, 0.9F + ow.getRandom().nextFloat() * 0.15F,
                        ow.getRandom().nextLong()));
            });
        }
    }

    /** A railgun strike landed; the finale takes it from here. */
    public static void strikeLanded(ServerLevel level, Vec3 at, Entity by) {
        // Passed straight to the finale.
        EndingFinale.strikeLanded(level, at, by);
    }

    // ---------------------------------------------------------------------
    // Test hooks
    // ---------------------------------------------------------------------

    /** The ending's test commands. */
    public static final List<String> TESTS = List.of("status", "start", "late", "skipboom", "skipsky",
            "skipend", "mutate", "reset", "echo", "blight", "sites", "parts", "gun", "strike",
            "kill", "skipdying", "feed", "starve", "hunger",
            "omni", "omniclash", "omnipower", "omninova", "omnibye", "omnireset", "omnistatus",
            "ritual", "reclaim", "reclaimrift", "reclaimbye", "recipe", "reclaimreset",
            "back", "backhouse", "backmine", "backwoods", "backfield", "backstatus", "backreset",
            "build", "buildray", "buildstatus", "brood", "hounds", "broodme", "brood50",
            "brood90", "brood99", "hollow", "hollowturn", "chapter5");

    /** Test one ending step; null if not ready. */
    public static String command(MinecraftServer server, ServerPlayer by, String what) {
        // Returns a message, or null when the step can't run yet.
        ServerLevel ow = server.overworld();
        return switch (what) {
            case "status" -> describe() + " " + Blight.describe(ow);
            case "start", "late" -> startNow(server, what.equals("late")) ? "The cutscene begins." : null;
            // The skip targets fall just before an event: 280 before the detonation at 284, 400
            // before the beam at 404 but after the teleport at 386, 788 two ticks before the end.
            case "skipboom" -> skipTo(280) ? "On to the Device going off." : null;
            case "skipsky" -> skipTo(400) ? "On to the sky beam." : null;
            case "skipend" -> skipTo(788) ? "On to the end of it." : null;
            // Does the ending's work directly, without a cutscene: mode 2, the moments, the sites,
            // hunger, presences and the Maw.
            case "mutate" -> {
                GreatBloom b = bloom(ow);
                if (b == null) yield null;
                b.setMode(2);
                b.setPhase(0);
                HauntState.moment(MUTATED);
                HauntState.setNumber(MUTATED_AT, ow.getGameTime());
                HauntState.moment("bloom.nuked");
                EndingSites.unlock(server);
                BloomHunger.changed(ow);
                presences(ow);
                Maw.start(ow, b.position());
                yield "It has changed.";
            }
            case "reset" -> {
                // Resets this class and then the launch.
                reset(ow);
                LaunchEvents.reset(ow);
                yield "As if it never changed.";
            }
            case "echo" -> {
                echo(server, ow, ModRegistry.MUTANT_ROAR.get());
                yield "It roars.";
            }
            case "sites" -> {
                StringBuilder sb = new StringBuilder("Sites (open: " + EndingSites.open() + ", parts " + EndingSites.parts() + "/3):");
                for (EndSite.Kind k : EndSite.Kind.values()) {
                    BlockPos o = k.origin();
                    sb.append(' ').append(k.id).append('=').append(o == null ? "unchosen" : o.toShortString())
                            .append(k.built() ? " (down)" : "");
                }
                yield sb.append(". ").append(EndingFinale.describe()).toString();
            }
            case "parts", "gun" -> {
                // Needs a player to hand items to; "parts" gives three items, "gun" the railgun.
                if (by == null) yield null;
                if (what.equals("parts")) {
                    for (RegistryObject<Item> it : List.of(
                            ModRegistry.TARGETING_ARRAY, ModRegistry.CAPACITOR_CELL, ModRegistry.BOUND_SOUL)) {
                        by.getInventory().add(new ItemStack(it.get()));
                    }
                    yield "The three parts.";
                }
                by.getInventory().add(new ItemStack(ModRegistry.ORBITAL_RAILGUN.get()));
                yield "The railgun.";
            }
            case "strike", "kill" -> {
                Vec3 c = bloomCenter();
                if (!mutated() || c == null) yield null;
                // "kill" lands 5 minus the hits so far, so with 2 hits it lands 3; each strike
                // lands 20 below the centre.
                int n = what.equals("kill") ? 5 - EndingFinale.hits() : 1;
                for (int i = 0; i < n; i++) {
                    EndingFinale.strikeLanded(ow, c.add(0, -20, 0), by);
                }
                yield EndingFinale.describe();
            }
            case "feed" -> {
                if (!mutated() || dead()) yield null;
                BloomHunger.feedTest(ow, bloom(ow));
                yield BloomHunger.describe(ow);
            }
            case "starve" -> {
                if (!mutated() || dead()) yield null;
                BloomHunger.starve(ow);
                yield BloomHunger.describe(ow);
            }
            case "hunger" -> BloomHunger.describe(ow) + " " + Maw.describe();
            case "skipdying" -> {
                if (!EndingFinale.dying()) yield null;
                // Back-dates the dying time by 560 ticks (600 minus 40).
                HauntState.setNumber("bloom.dying_at", ow.getGameTime()
                        - 600L + 40L);
                yield "On to its death.";
            }
            case "omni" -> by == null || !mutated() || spent()
                    || !OmniFinale.testStart(ow, by) ? null : "The Omni is fired. " + OmniFinale.describe();
            case "omniclash", "omnipower", "omninova", "omnibye" -> {
                // Each name maps to a fixed point in the Omni finale; default covers "omnibye".
                int to = switch (what) {
                    case "omniclash" -> 516;
                    case "omnipower" -> 816;
                    case "omninova" -> 930;
                    default -> 1306;
                };
                yield !OmniFinale.skipTo(to) ? null : "On to " + to + ". " + OmniFinale.describe();
            }
            case "omnireset" -> {
                OmniFinale.reset(ow);
                yield "As if the Omni was never fired. " + OmniFinale.describe();
            }
            case "omnistatus" -> OmniFinale.describe() + " " + RayGunRitual.describe()
                    + " " + OmniReclaim.describe();
            case "reclaim" -> by == null || !OmniReclaim.testReclaim(by)
                    ? null : "The Watcher comes for the Omni. " + OmniReclaim.describe();
            case "recipe" -> by == null || !OmniReclaim.testRecipe(by)
                    ? null : "The Watcher comes for the Ray Gun's recipe. " + OmniReclaim.describe();
            case "reclaimrift", "reclaimbye" -> !OmniReclaim.skipTo(what.equals("reclaimrift")
                    ? 386 : 488)
                    ? null : "On. " + OmniReclaim.describe();
            case "back", "backhouse", "backmine", "backwoods", "backfield" -> {
                // Strips the "back" prefix: "backhouse" gives "house", plain "back" gives null.
                String how = what.length() > 4 ? what.substring(4) : null;
                yield by == null || !WatcherReturn.testStart(by, how)
                        ? null : "The Watcher comes back. " + WatcherReturn.describe();
            }
            case "backstatus" -> WatcherReturn.describe() + " " + ParasiteBloom.describe(ow);
            case "brood" -> {
                if (by == null) yield null;
                // The nearest creature within 16 blocks that a brood can grow in.
                LivingEntity host = null;
                double best = Double.MAX_VALUE;
                for (LivingEntity e : by.level().getEntitiesOfClass(
                        LivingEntity.class, by.getBoundingBox().inflate(16),
                        e -> !(e instanceof InfectedHuman) && Brood.canHost(e))) {
                    double d = e.distanceToSqr(by);
                    if (d < best) { best = d; host = e; }
                }
                if (host == null) yield "Nothing within 16 blocks a brood could grow in (a cow, a pig, a villager, a zombie...).";
                Brood.start(host, 20);
                yield "There's one in the " + host.getName().getString()
                        + " now, grown. Hurt it or go close (not in creative) and it splits.";
            }
            case "backreset" -> {
                WatcherReturn.reset();
                yield "As if he'd never come back. " + WatcherReturn.describe();
            }
            case "build", "buildray" -> by == null || !WatcherBuild.testHere(by, what.equals("buildray"))
                    ? null : "The Watcher comes to build it. " + WatcherBuild.describe();
            case "buildstatus" -> WatcherBuild.describe() + " " + DeviceEvents.describe() + " "
                    + RayGunRitual.describe();
            case "reclaimreset" -> {
                OmniReclaim.reset();
                yield "As if the Watcher never took it back. " + OmniReclaim.describe();
            }
            case "ritual" -> {
                if (by == null) yield null;
                by.getInventory().add(new ItemStack(ModRegistry.RAY_GUN.get()));
                RayGunRitual.made(server, by);
                yield "The Watcher comes for the Ray Gun. " + RayGunRitual.describe();
            }
            case "blight" -> {
                Vec3 c = bloomCenter();
                if (!mutated() || c == null) yield null;
                // Sets the blight to 1.5 days and queues it around the player, or with no player
                // at Maw.topR() + 40 blocks along +x from the bloom centre.
                Blight.setDays(ow, 1.5);
                // Around the player if there is one, else out beside the bloom.
                Blight.queueAround(by != null ? by.blockPosition()
                        : BlockPos.containing(c.add(Maw.topR() + 40, 0, 0)), 4);
                yield Blight.describe(ow);
            }
            // Any other name goes to StaticEvents.command.
            default -> StaticEvents.command(server, by, what);
        };
    }

    public static String describe() {
        return "Ending: " + (running() ? "cutscene at " + cutT + " (" + (script == 2 ? "late" : "full") + ")"
                : "no cutscene") + ", mutated: " + mutated()
                + ", dead: " + dead() + ", presences: " + PRESENCE.size() + ", held: " + HELD.size();
    }

    /**
     * Starts the late version when asked, else the full one.
     */
    public static boolean startNow(MinecraftServer server, boolean late) {
        return start(server, server.overworld(), late ? 2 : 1);
    }

    /**
     * Only moves forward and only during a run; events keyed to exact ticks that were jumped over
     * don't fire.
     */
    public static boolean skipTo(int t) {
        if (cutT < 0) return false;
        cutT = Math.max(cutT, t);
        return true;
    }

    /** Forget the ending: the bloom goes back to before it changed. */
    public static void reset(ServerLevel ow) {
        HauntState.forget(MUTATED);
        HauntState.forget(DEAD);
        BloomHunger.reset();
        EndingFinale.reset();
        GreatBloom b = bloom(ow);
        if (b != null) {
            b.setMode(1);
            b.setPhase(12);
        }
        clearPresences(ow);
    }
}
