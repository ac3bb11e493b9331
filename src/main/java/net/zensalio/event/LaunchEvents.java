/*
 * Runs the late story around the great bloom as a set of static, tick-driven timers. A wait near
 * the bloom with the device leads to a scripted watcher walk and the tearing of a forced rift.
 * That rift leads to a ledge in the bloom level, where the device is set down and armed. Arming
 * starts a countdown, and once nobody is left below, an ending takes over or a detonation kills,
 * pushes and burns, followed by a scripted aftermath. tick() advances each of forceT, launchT,
 * shockT and afterT while it is non-negative; lasting progress is kept as HauntState moments, the
 * counters only in memory.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BloomPresence;
import net.zensalio.entity.BloomShape;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.HollowBreach;
import net.zensalio.entity.Infected;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.RosemontMissile;
import net.zensalio.entity.TheWatcher;
import net.zensalio.worldgen.BloomDrift;
import net.zensalio.worldgen.PlanCanvas;

/**
 * The forced rift into the bloom, the ledge beyond it, the device launch, the
 * detonation and its aftermath.
 */
public final class LaunchEvents {
    // Moments stored in HauntState.
    public static final String FORCED = "portal.forced";
    public static final String LAUNCHED = "device.launched";
    public static final String NUKED = "bloom.nuked";
    public static final String UNCOLLECTED = "bloom.soul_uncollected";
    /**
     * Set by serverStarted() when a launch was left unfinished and by detonate(); riftsShut() also
     * treats NUKED alone as shut.
     */
    static final String SHUT = "portal.forced.shut";

    // Ledge-side structures and their keys in HauntState.
    private static final String LEDGE_BUILT = "bloom.ledge";
    /**
     * HauntState key for the overworld block where tear() opened the forced rift; through(),
     * exitUpHere(), upkeep() and detonate() read it back.
     */
    private static final String RIFT = "forced_rift";
    /**
     * HauntState key for the ledge's return rift, written once by ledge() and reopened as kind 5
     * by keepRift().
     */
    private static final String LEDGE_RIFT = "forced_rift_back";
    /**
     * HauntState key for the launch mark block; setDown() and markNow() only accept or place the
     * device there.
     */
    private static final String MARK = "launch_mark";

    /**
     * Only static members and state; nothing creates an instance.
     */
    private LaunchEvents() {
    }

    /**
     * Resolved against a level's registry in device(), so an unregistered type fails with
     * getOrThrow there rather than here.
     */
    public static final ResourceKey<DamageType> DEVICE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ZensaLio.id("rosemont_device"));

    // Waiting near the bloom with the device before the watcher comes.
    private static final int WAIT_TICKS = 400;
    /**
     * Horizontal reach around the arena used by waitCheck() to decide who is waiting;
     * DeviceEvents.nearPlayers does the filtering.
     */
    private static final double NEAR_R = 48.0;
    /**
     * Accumulated waiting ticks; held at 200 while the device is missing, reset when the bloom
     * leaves phase 8 or a force starts.
     */
    private static int nearT;
    /**
     * Makes the request for the device a one-time line; only serverStarted() clears it, reset()
     * does not.
     */
    private static boolean toldBring;

    // The force, the launch and the blast.
    private static final double TEAR_R = 7.4;
    /**
     * The rift sits 5.8 blocks from the bloom centre along the same gap direction as the watcher's
     * stop point at TEAR_R, so he ends 1.6 blocks outside it.
     */
    private static final double RIFT_R = 5.8;
    /**
     * Ticks between the watcher's arrival and the rip; forceTick() computes rip as walkTicks +
     * TEAR_TICKS.
     */
    private static final int TEAR_TICKS = 80;
    /**
     * 200 ticks is the ten-second countdown that launched() starts by showing "10".
     */
    public static final int ESCAPE_TICKS = 200;
    /**
     * Ticks after the rip at which the last line is spoken and the force sequence ends.
     */
    private static final int SNAP_AT = 180;
    /**
     * Inside KILL_R the blast deals 10000; between KILL_R and HURT_R the damage falls linearly
     * from 20 to 2.
     */
    private static final double KILL_R = 24.0;
    private static final double HURT_R = 48.0;
    /**
     * Full shockwave radius, reached at tick 30 of waveAt's curve.
     */
    private static final double WAVE_R = 64.0;
    /**
     * Fragile blocks break only while the ring's inner edge is inside this radius; the outer edge
     * is clipped to it.
     */
    private static final double BREAK_R = 48.0;
    /**
     * Total blocks one shockwave may break across all its ticks; broken counts toward it.
     */
    private static final int BREAK_CAP = 3000;
    /**
     * Infected within this distance of the blast are scheduled to burn; the entity search box is
     * this wide and 48 tall.
     */
    private static final double BURN_R = 128.0;

    /**
     * -1 while idle, otherwise the next tick number of the force sequence; startForce() sets it to
     * 0.
     */
    private static int forceT = -1;
    /**
     * Runtime entity id of the scripted watcher, -1 when there is none; watcher() resolves it each
     * tick.
     */
    private static int watcherId = -1;
    /**
     * Start and end of the watcher's walk, and the ground point where the rift opens; all set by
     * startForce() (riftAt also by openNow()).
     */
    private static Vec3 walkFrom, walkTo, riftAt;
    /**
     * Length of the walk in ticks, 60 to 260, from the walk distance.
     */
    private static int walkTicks;
    // The watcher's current height while walking, eased toward the ground.
    private static double walkY;
    /**
     * Players captured when the force starts; the glare, music and spoken lines go to them,
     * skipping any that are removed.
     */
    private static List<ServerPlayer> witnesses = new ArrayList<>();

    // The launch countdown.
    private static int launchT = -1;
    /**
     * launchT value at which the next geiger click sounds.
     */
    private static int nextGeiger;

    // The shockwave.
    private static int shockT = -1;
    /**
     * Blocks broken by the current shockwave, reset to 0 whenever a shockwave starts.
     */
    private static int broken;
    /**
     * Centre of the current shockwave; a null centre stops shockTick() on its next call.
     */
    private static Vec3 blastAt;
    // Infected entity id -> shockwave tick at which it burns.
    private static final Map<Integer, Integer> BURNING = new HashMap<>();
    /**
     * -1 while idle, otherwise the aftermath tick counter started by detonate().
     */
    private static int afterT = -1;
    // Recent crossings, so a rift doesn't pull you back the tick after you land.
    private static final Map<UUID, Integer> PASSED = new HashMap<>();

    // ----- queries -----

    public static void serverStarted(MinecraftServer server) {
        // None of these counters is saved, so each start begins idle; only the HauntState moments
        // checked below carry over.
        nearT = 0;
        toldBring = false;
        forceT = -1;
        watcherId = -1;
        witnesses = new ArrayList<>();
        launchT = -1;
        shockT = -1;
        afterT = -1;
        broken = 0;
        blastAt = null;
        BURNING.clear();
        PASSED.clear();
        if (HauntState.hasMoment(LAUNCHED) && !HauntState.hasMoment(NUKED)) {
            // A launch interrupted by a restart can't be resumed: close the rifts instead.
            HauntState.moment(SHUT);
            // Puts the device in state 5, the same state detonate() leaves it in.
            DeviceEvents.setState(5);
        }
        // The aftermath timer that would record UNCOLLECTED at tick 1200 doesn't survive a
        // restart; with NUKED and EndingEvents.mutated() both true it is recorded here at once.
        if (HauntState.hasMoment(NUKED) && EndingEvents.mutated()) {
            HauntState.moment(UNCOLLECTED);
        }
    }

    /**
     * True from the first successful tear() until reset() forgets the moment.
     */
    public static boolean forced() {
        return HauntState.hasMoment(FORCED);
    }

    /** The rift is forced and the bloom has not been detonated yet. */
    public static boolean holding() {
        return forced() && !HauntState.hasMoment(NUKED);
    }

    public static boolean launched() {
        return HauntState.hasMoment(LAUNCHED);
    }

    public static boolean nuked() {
        return HauntState.hasMoment(NUKED);
    }

    /** The forced rifts are closed for good. */
    public static boolean riftsShut() {
        return HauntState.hasMoment(SHUT) || HauntState.hasMoment(NUKED);
    }

    /** Ticks since the launch, or -1 while no countdown is running. */
    public static int escapeTime() {
        return launchT;
    }

    /** The launch countdown is running. */
    public static boolean escaping() {
        return launchT >= 0;
    }

    // ----- the watch -----

    public static void tick(MinecraftServer server, int now) {
        // Called with the server tick count; the wait check runs at now % 20 == 0 and upkeep at
        // now % 20 == 7, so they never share a tick.
        ServerLevel ow = server.overworld();
        if (ow == null)
            return;
        ServerLevel v = BloomEvents.level(server);
        // While a force runs, waitCheck() is skipped, which also keeps nearT from climbing.
        if (forceT >= 0) {
            forceTick(ow, v);
        } else if (now % 20 == 0) {
            waitCheck(ow);
        }
        if (now % 20 == 7)
            upkeep(ow, v);
        if (launchT >= 0)
            launchTick(server, ow, v);
        if (shockT >= 0)
            shockTick(ow);
        if (afterT >= 0)
            aftermathTick(server, ow);
        // award() skips advancements already done, so this five-second repeat only reaches players
        // who joined after the moment.
        if (now % 100 == 0 && HauntState.hasMoment(UNCOLLECTED))
            for (ServerPlayer p : server.getPlayerList().getPlayers())
                award(server, p);
        // Drops crossing cooldowns whose expiry tick is already behind the current tick.
        PASSED.values().removeIf(u -> u < now);
    }

    /**
     * True when a player within 64 blocks of the arena carries the device, or the device is in
     * state 1 with its home within 48 blocks horizontally; height is ignored in that test.
     */
    private static boolean deviceHere(ServerLevel ow, BlockPos arena) {
        for (ServerPlayer p : DeviceEvents.nearPlayers(ow, arena, 64.0))
            if (DeviceEvents.carrying(p))
                return true;
        // Or placed near the arena.
        BlockPos home = DeviceEvents.home();
        return DeviceEvents.state() == 1 && home != null
                && Math.hypot(home.getX() - arena.getX(), home.getZ() - arena.getZ()) < 48.0;
    }

    /**
     * Each call adds 20 to nearT because tick() only calls it every 20 ticks while forceT is -1.
     */
    private static void waitCheck(ServerLevel ow) {
        if (!HauntState.hasMoment("gardener.reborn.dead") || forced())
            return;
        BlockPos arena = DeviceEvents.arena();
        GreatBloom bloom = DeviceEvents.bloom(ow);
        // Losing the arena or bloom, or a phase other than 8, resets the count, whereas an empty
        // neighbourhood just pauses it.
        if (arena == null || bloom == null || bloom.phase() != 8) {
            nearT = 0;
            return;
        }
        List<ServerPlayer> near = new ArrayList<>();
        near.addAll(DeviceEvents.nearPlayers(ow, arena, NEAR_R));
        if (near.isEmpty())
            return;
        // Without the device the count stops short and the watcher asks for it.
        if (!deviceHere(ow, arena)) {
            // Example: without the device, ten passes bring nearT to 200, the eleventh speaks the
            // line, and nearT stays at 200; once the device arrives, ten more passes reach 400.
            if (!toldBring && nearT >= 200) {
                toldBring = true;
                Act2Events.say(near, "bring the device. i'm not opening it for nothing.");
            }
            nearT = Math.min(nearT + 20, 200);
            return;
        }
        nearT += 20;
        if (nearT >= WAIT_TICKS) {
            // The starter is the last nearby player carrying the device, otherwise the first
            // player listed; the rift opens in the gap facing them.
            ServerPlayer who = near.get(0);
            for (ServerPlayer p : near)
                if (DeviceEvents.carrying(p))
                    who = p;
            startForce(ow, bloom, who);
        }
    }

    /**
     * Top of the highest solid block under a free one, scanning down from five
     * blocks above y; the fallback if none is found within 26 blocks.
     */
    static double groundY(ServerLevel level, double x, double z, double y, double fallback) {
        // Example: y = 64.2 starts the scan at block 69 and checks down to 44; a full block at 63
        // with air above gives 63 + 1.0 = 64.0, a bottom slab gives 63.5.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(
                Mth.floor(x), Mth.floor(y) + 5, Mth.floor(z));
        for (int i = 0; i < 26; i++) {
            BlockState s = level.getBlockState(m);
            BlockState up = level.getBlockState(m.above());
            // The block above must also have no collision, so an overhang's underside is never
            // returned.
            if (!s.getCollisionShape(level, m).isEmpty()
                    && up.getCollisionShape(level, m.above()).isEmpty())
                return m.getY() + s.getCollisionShape(level, m).max(Direction.Axis.Y);
            m.move(0, -1, 0);
        }
        return fallback;
    }

    /** [groundY] as a position. */
    private static Vec3 onGround(ServerLevel level, double x, double z, double y, double fallback) {
        return new Vec3(x, groundY(level, x, z, y, fallback), z);
    }

    /**
     * Returns false without starting when a force is running or the rift is already forced, or
     * when the watcher entity can't be created.
     */
    static boolean startForce(ServerLevel ow, GreatBloom bloom, Entity who) {
        if (forceT >= 0 || forced())
            return false;
        Vec3 c = bloom.position();
        // The gap in the bloom facing the player.
        BlockPos toward = who.blockPosition();
        // gapAngle yields an angle used with cos for x and sin for z, so out is a unit horizontal
        // vector from the bloom centre toward that gap.
        int gap = BloomShape.gapToward(c, toward);
        double a = BloomShape.gapAngle(gap);
        Vec3 out = new Vec3(Math.cos(a), 0.0, Math.sin(a));
        // One block under the bloom centre is the height used when no ground is found near the
        // walk end or rift.
        double fall = c.y - 1.0;
        walkTo = onGround(ow, c.x + out.x * TEAR_R, c.z + out.z * TEAR_R, c.y, fall);
        riftAt = onGround(ow, c.x + out.x * RIFT_R, c.z + out.z * RIFT_R, c.y, fall);
        bloom.setTarget(BlockPos.containing(riftAt));

        // The watcher starts just behind the player.
        Vec3 look = who.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves almost no horizontal look, so +z is used instead of
        // normalizing a near-zero vector.
        flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
        // 1.8 blocks behind the starter, ground searched from their own height, which is also the
        // fallback.
        walkFrom = onGround(ow, who.getX() - flat.x * 1.8, who.getZ() - flat.z * 1.8,
                who.getY(), who.getY());

        TheWatcher w = ModRegistry.THE_WATCHER.get().create(ow, EntitySpawnReason.EVENT);
        if (w == null)
            return false;
        w.script();
        float yaw = yawToward(walkFrom, walkTo);
        w.snapTo(walkFrom.x, walkFrom.y, walkFrom.z, yaw, 0.0f);
        w.setYHeadRot(yaw);
        w.setYBodyRot(yaw);
        ow.addFreshEntity(w);
        w.setAction(8);
        // Stored so later ticks find the watcher again through ow.getEntity().
        watcherId = w.getId();

        walkY = walkFrom.y;
        double d = Math.hypot(walkTo.x - walkFrom.x, walkTo.z - walkFrom.z);
        // Example: a 13-block walk at 0.13 blocks per tick takes 100 ticks; anything shorter than
        // 7.8 blocks still takes 60, anything past 33.8 is capped at 260.
        walkTicks = Mth.clamp((int) (d / 0.13), 60, 260);

        forceT = 0;
        nearT = 0;
        BlockPos arena = DeviceEvents.arena();
        // Witnesses are everyone within 140 blocks of the arena, or of the bloom when there is no
        // arena; the starter is added if they fell outside.
        witnesses = DeviceEvents.nearPlayers(ow, arena != null ? arena : bloom.blockPosition(), 140.0);
        if (who instanceof ServerPlayer sp && !witnesses.contains(sp))
            witnesses.add(sp);
        // Silence everything for the witnesses.
        for (ServerPlayer p : witnesses)
            p.connection.send(new ClientboundStopSoundPacket(null, null));
        Act2Events.staticHiss(witnesses, 0.5f);
        return true;
    }

    /** Yaw facing from → to. */
    static float yawToward(Vec3 from, Vec3 to) {
        // Minecraft yaw 0 faces +z while atan2 measures from +x, hence the 90 subtracted. Example:
        // from the origin to (0, 0, 1), atan2 gives 90 degrees and the yaw is 0.
        return (float) (Math.toDegrees(Math.atan2(to.z - from.z, to.x - from.x)) - 90.0);
    }

    private static TheWatcher watcher(ServerLevel ow) {
        // Null when no id is stored, or when the entity is gone, dead, or not a watcher.
        Entity e = watcherId >= 0 ? ow.getEntity(watcherId) : null;
        return e instanceof TheWatcher w && w.isAlive() ? w : null;
    }

    /**
     * t is the value before the increment, so the first call sees 0. Timeline with rip = walkTicks
     * + 80: walk up to walkTicks, mist every 10 ticks, shriek at walkTicks + 30, tear at rip,
     * glare at rip + 50, vanish at rip + 54, music at rip + 70, lines at rip + 90 and rip + 180
     * where the sequence ends.
     */
    private static void forceTick(ServerLevel ow, ServerLevel v) {
        int t = forceT++;
        GreatBloom bloom = DeviceEvents.bloom(ow);
        TheWatcher w = watcher(ow);
        MinecraftServer server = ow.getServer();
        int rip = walkTicks + TEAR_TICKS;

        // Abort: the bloom is gone before the rip.
        if (bloom == null && t < rip) {
            if (w != null)
                w.vanishNow();
            forceT = -1;
            return;
        }

        // Walk to the rip point, following the ground.
        if (t <= walkTicks && w != null) {
            // k goes from 0 to 1 across the walk, so the watcher lands exactly on walkTo at t ==
            // walkTicks.
            float k = (float) t / walkTicks;
            double x = Mth.lerp(k, walkFrom.x, walkTo.x);
            double z = Mth.lerp(k, walkFrom.z, walkTo.z);
            // The ground is searched from the previous eased height, which is also the fallback
            // when nothing is found.
            double gy = groundY(ow, x, z, walkY, walkY);
            // Example: a one-block step up leaves 0.65 of the gap after one tick and about 0.27
            // after three, so the watcher rises over a few ticks instead of popping up.
            walkY += (gy - walkY) * 0.35; // eased: the floor steps are real blocks
            float yaw = yawToward(walkFrom, walkTo);
            w.place(new Vec3(x, walkY, z), yaw, yaw, 0.0f);
            // One footstep every 13 ticks, at t = 6, 19, 32 and so on.
            if (t % 13 == 6)
                ow.playSound(null, x, walkY, z, ModRegistry.WATCHER_STEP.get(), SoundSource.HOSTILE,
                        1.8f, 0.85f + ow.getRandom().nextFloat() * 0.1f);
        }
        // Arrived: face the bloom and start forcing it.
        if (t == walkTicks) {
            if (w != null) {
                w.setAction(9);
                float yaw = yawToward(walkTo, bloom.position());
                w.place(new Vec3(walkTo.x, walkY, walkTo.z), yaw, yaw, -12.0f);
            }
            // The bloom can't be null here: t == walkTicks is below rip, and a null bloom before
            // the rip has already returned.
            bloom.setPhase(11);
        }
        if (t > walkTicks && t < rip && w != null && t % 10 == 0) {
            ow.sendParticles(ModRegistry.BLOOD_MIST.get(),
                    riftAt.x, riftAt.y + 2.5, riftAt.z, 8, 0.8, 1.2, 0.8, 0.05);
            ow.sendParticles(ModRegistry.NECTAR_DRIP.get(),
                    riftAt.x, riftAt.y + 3.0, riftAt.z, 4, 1.0, 1.0, 1.0, 0.0);
        }
        // Played 30 blocks below the mouth at volume 10, which Minecraft hears up to 160 blocks
        // away.
        if (t == walkTicks + 30 && bloom != null) {
            Vec3 m = bloom.mouth();
            ow.playSound(null, m.x, m.y - 30.0, m.z, ModRegistry.FORCED_SHRIEK.get(),
                    SoundSource.HOSTILE, 10.0f, 1.0f);
        }
        // tear() runs at most once because it is gated on recording the FORCED moment.
        if (t == rip)
            tear(ow, v, bloom);
        // After the rip the watcher turns to look at the nearest witness.
        if (t == rip + 10 && w != null) {
            w.setAction(10);
            ServerPlayer at = nearestWitness(w);
            Vec3 eye = w.position().add(0.0, 2.3, 0.0);
            float yaw = at == null ? w.getYRot() : yawToward(w.position(), at.position());
            // Negative pitch looks up, so a witness above the watcher's 2.3-block eye point gets a
            // negative value.
            float pitch = at == null ? 0.0f
                    : (float) -Math.toDegrees(Math.atan2(at.getEyeY() - eye.y,
                            Math.hypot(at.getX() - eye.x, at.getZ() - eye.z)));
            w.place(w.position(), yaw, yaw, pitch);
        }
        // Keep the head turned toward the nearest witness every 5 ticks.
        if (t > rip + 10 && t < rip + 54 && w != null && t % 5 == 0) {
            ServerPlayer at = nearestWitness(w);
            if (at != null) {
                float yaw = yawToward(w.position(), at.position());
                // Only the head yaw tracks the witness; body yaw and pitch keep their current
                // values.
                w.place(w.position(), w.getYRot(), yaw, w.getXRot());
            }
        }
        if (t == rip + 50) {
            for (ServerPlayer p : witnesses)
                if (!p.isRemoved())
                    p.playNotifySound(ModRegistry.WATCHER_GLARE.get(), SoundSource.HOSTILE,
                            1.4f, 1.0f);
        }
        // The watcher vanishes on the tick the head-tracking window ends, and watcherId is cleared
        // so watcher() stops finding it.
        if (t == rip + 54 && w != null) {
            w.vanishNow();
            watcherId = -1;
        }
        // The music is sent as a packet to each witness at their own position in the records
        // category, after the city music is stopped for them.
        if (t == rip + 70) {
            for (ServerPlayer p : witnesses)
                if (!p.isRemoved()) {
                    RosemontEvents.stopCityMusic(p);
                    p.connection.send(new ClientboundSoundPacket(
                            ModRegistry.MUSIC_LAST_WALK.getHolder().orElseThrow(),
                            SoundSource.RECORDS, p.getX(), p.getY(), p.getZ(), 0.9f, 1.0f,
                            ow.getRandom().nextLong()));
                }
        }
        if (t == rip + 90)
            Act2Events.say(witnesses, "he's done. now it's open, and it stays open as long as i'm holding it.");
        // Ends the sequence normally; the later check only catches a counter that got past this
        // tick.
        if (t == rip + SNAP_AT) {
            Act2Events.say(witnesses, "take it through. put it down past the edge. then run.");
            forceT = -1;
        }
        if (t > rip + 200) // safety net
            forceT = -1;

        // The bloom faces the rift while it is being forced.
        if (bloom != null && t >= walkTicks && t < rip)
            bloom.setTarget(BlockPos.containing(riftAt));
    }

    /** The nearest witness in the same level, or null. */
    private static ServerPlayer nearestWitness(Entity from) {
        // Compares squared distances, so no square root is needed; witnesses that are removed or
        // in another level are skipped.
        ServerPlayer best = null;
        double bestD = Double.MAX_VALUE;
        for (ServerPlayer p : witnesses) {
            if (p.isRemoved() || p.level() != from.level())
                continue;
            double d = p.distanceToSqr(from);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** The rip: the forced rift at riftAt, plus the ledge and its return rift. Runs once, through the moment. */
    private static void tear(ServerLevel ow, ServerLevel v, GreatBloom bloom) {
        if (!HauntState.moment(FORCED))
            return;
        if (bloom != null)
            bloom.setPhase(12);
        ow.playSound(null, riftAt.x, riftAt.y + 2.0, riftAt.z, ModRegistry.FORCED_TEAR.get(),
                SoundSource.HOSTILE, 8.0f, 1.0f);
        ow.sendParticles(ModRegistry.BLOOD_MIST.get(),
                riftAt.x, riftAt.y + 3.0, riftAt.z, 60, 2.0, 2.0, 2.0, 0.15);
        ow.sendParticles(ModRegistry.BEAST_GOO.get(),
                riftAt.x, riftAt.y + 3.0, riftAt.z, 40, 1.5, 1.5, 1.5, 0.3);
        ow.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                ModRegistry.BLOOM_FLESH.get().defaultBlockState()),
                riftAt.x, riftAt.y + 3.0, riftAt.z, 50, 2.0, 2.0, 2.0, 0.3);

        // The rift position is recorded before opening so upkeep() can reopen it later; kind 4 is
        // the kind through() sends to the ledge.
        HauntState.setBuilt(RIFT, BlockPos.containing(riftAt));
        HollowBreach.open(ow, riftAt, 4, false);
        // Without the bloom level loaded, the ledge is built later by upkeep() or on the first
        // crossing in through().
        if (v != null)
            ledge(v);
    }

    // ---- the ledge ----

    /**
     * Builds the ledge around the altar if it isn't built yet; otherwise only
     * makes sure its return rift is open.
     */
    static BlockPos ledge(ServerLevel v) {
        BlockPos altar = BloomEvents.ALTAR;
        // The LEDGE_BUILT moment makes the build a one-time step; later calls only reopen the kind
        // 5 return rift unless the rifts are shut.
        if (HauntState.hasMoment(LEDGE_BUILT)) {
            BlockPos back = HauntState.getBuilt(LEDGE_RIFT);
            if (back != null && !riftsShut())
                keepRift(v, back, 5);
            return altar;
        }
        // Load the chunks and clear the space around the altar before drawing.
        for (int cx = -2; cx <= 1; cx++)
            for (int cz = -2; cz <= 1; cz++)
                v.getChunk(cx, cz);
        // Clears a 16 by 21 by 12 box (x -8 to 7, y -12 to 8, z -6 to 5 from the altar); flag 50
        // sends the change to clients without shape updates or drops.
        for (BlockPos p : BlockPos.betweenClosed(altar.offset(-8, -12, -6), altar.offset(7, 8, 5)))
            if (!v.getBlockState(p).isAir())
                v.setBlock(p, Blocks.AIR.defaultBlockState(), 50);
        // Seeded from the world seed, so the ledge layout is the same each time it is built in one
        // world.
        PlanCanvas canvas = new PlanCanvas(altar, v.getSeed() ^ 0x1ed6eL);
        BloomDrift.drawLedge(canvas);
        canvas.buildNow(v);
        // Both positions are altar offsets from BloomDrift tables at the altar's own height.
        BlockPos mark = altar.offset(BloomDrift.MARK[0], 0, BloomDrift.MARK[1]);
        BlockPos back = altar.offset(BloomDrift.LEDGE_RIFT[0], 0, BloomDrift.LEDGE_RIFT[1]);
        // Flag 3 updates neighbours and clients, unlike the silent clearing above.
        v.setBlock(mark, ModRegistry.LAUNCH_MARK.get().defaultBlockState(), 3);
        HauntState.setBuilt(MARK, mark);
        HauntState.setBuilt(LEDGE_RIFT, back);
        HollowBreach.open(v, Vec3.atBottomCenterOf(back), 5, false);
        // Recorded last, so if anything above fails the whole build is repeated on the next call.
        HauntState.moment(LEDGE_BUILT);
        return altar;
    }

    /** Where somebody lands on the ledge: a little off the return rift. */
    private static Vec3 ledgeArrival() {
        // The offset of 2.5 in x puts the arrival two blocks east of the return rift's block
        // centre, at altar height.
        BlockPos a = BloomEvents.ALTAR;
        return new Vec3(a.getX() + BloomDrift.LEDGE_RIFT[0] + 2.5, a.getY(),
                a.getZ() + BloomDrift.LEDGE_RIFT[1] + 0.5);
    }

    // ----- the crossing: walking in, and coming back up -----

    /** A player touching a forced rift: move them through to the other side. */
    public static void through(ServerPlayer player, HollowBreach breach) {
        // A crossing at tick 1000 stores 1060, so further touches are ignored until tick 1060; the
        // cooldown is stored even when the crossing below is then refused.
        MinecraftServer server = player.level().getServer();
        int now = server.getTickCount();
        Integer until = PASSED.get(player.getUUID());
        if (until != null && until > now)
            return;
        PASSED.put(player.getUUID(), now + 60);

        Vec3 from = player.position();
        ServerLevel was = player.level();
        // Kind 4 is the overworld rift; any other kind is treated as the ledge's return rift.
        if (breach.kind() == 4) {
            // Overworld -> ledge.
            ServerLevel v = BloomEvents.level(server);
            if (v == null || riftsShut())
                return;
            ledge(v); // make sure there is a floor to land on
            Vec3 to = ledgeArrival();
            // Yaw -90 faces +x, the side ledgeArrival() offsets toward, so the player lands facing
            // away from the return rift.
            Act2Events.pass(player, v, to, -90.0f, from);
            BloomEvents.riftPass(was, from, v, to);
            GreatBloom deep = BloomEvents.deep(v);
            // Once the device has launched, the deep bloom's phase is no longer forced to 15 by a
            // crossing.
            if (deep != null && deep.phase() != 15 && !launched())
                deep.setPhase(15);
            v.playSound(null, to.x, to.y - 30.0, to.z, ModRegistry.LEDGE_LOOM.get(),
                    SoundSource.HOSTILE, 10.0f, 0.9f);
            // moment() serves as a once-only gate here too, and keying it by UUID gives each
            // player these lines on their first crossing only, across restarts.
            if (HauntState.moment("ledge_crossing." + player.getUUID())) {
                // A fixed single-player list captured by the delayed callbacks.
                List<ServerPlayer> to1 = List.of(player);
                Act2Events.later(server, 50, () -> Act2Events.staticHiss(to1, 0.55f));
                Act2Events.later(server, 70, () -> Act2Events.say(to1,
                        "don't look at them. i've got them. i can't hold them long."));
                Act2Events.later(server, 150, () -> Act2Events.say(to1,
                        "the end of the ledge. the mark. put it down there."));
            }
        } else {
            // Ledge -> overworld. Land a few blocks out from the rift, facing away from the bloom.
            ServerLevel ow = server.overworld();
            BlockPos rift = HauntState.getBuilt(RIFT);
            GreatBloom bloom = DeviceEvents.bloom(ow);
            Vec3 to;
            float yaw = player.getYRot();
            if (rift != null) {
                Vec3 r = Vec3.atBottomCenterOf(rift);
                // Without the bloom the centre is taken as 6 blocks toward -z, which makes out
                // point +z.
                Vec3 c = bloom != null ? bloom.position() : r.add(0, 0, -6);
                Vec3 out = new Vec3(r.x - c.x, 0, r.z - c.z);
                out = out.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : out.normalize();
                // The landing is 3 blocks out from the rift, with ground searched from 2 blocks
                // above its base and the base height as fallback.
                Vec3 at = r.add(out.scale(3.0));
                to = onGround(ow, at.x, at.z, r.y + 2.0, r.y);
                yaw = yawToward(Vec3.ZERO, out);
            } else {
                // With no rift recorded, the player goes to a spot near the world spawn.
                to = Act2Events.safeNear(ow, Vec3.atBottomCenterOf(ow.getRespawnData().pos()));
            }
            Act2Events.pass(player, ow, to, yaw, from);
            BloomEvents.riftPass(was, from, ow, to);
        }
    }

    /** Using the device on the launch mark sets it down there. */
    public static boolean setDown(ServerLevel v, BlockPos clicked, ServerPlayer p, ItemStack stack) {
        // Accepts a click on the mark or the block just under it, but only while the mark block
        // itself is still in place.
        BlockPos mark = HauntState.getBuilt(MARK);
        boolean onMark = mark != null && (clicked.equals(mark) || clicked.equals(mark.below()))
                && v.getBlockState(mark).is(ModRegistry.LAUNCH_MARK.get());
        // One message covers all refusals: wrong block, rift not held open, or a launch already
        // done.
        if (!onMark || !holding() || launched()) {
            p.sendOverlayMessage(
                    Component.translatable("message.zensalio.device_edge").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return false;
        }
        // One missile per mark.
        if (!v.getEntitiesOfClass(RosemontMissile.class, new AABB(mark).inflate(3)).isEmpty())
            return false;
        // The missile stands centred on the mark, 1/16 block above its base, turned toward the
        // player.
        Vec3 at = new Vec3(mark.getX() + 0.5, mark.getY() + 0.0625, mark.getZ() + 0.5);
        float yaw = yawToward(at, p.position());
        RosemontMissile m = RosemontMissile.setDown(v, at, yaw);
        if (m == null)
            return false;
        // Creative players keep the item.
        if (!p.getAbilities().instabuild)
            stack.shrink(1);
        DeviceEvents.setState(3);
        List<ServerPlayer> to = List.of(p);
        MinecraftServer server = v.getServer();
        Act2Events.later(server, 50, () -> Act2Events.say(to, "that's it. now arm it. hold it down three seconds."));
        Act2Events.later(server, 120, () -> Act2Events.say(to, "and then you run. you don't stop, and you don't look back."));
        return true;
    }

    // ----- the launch -----

    /** The missile was armed: start the escape countdown. */
    public static void launched(ServerLevel level, RosemontMissile missile, ServerPlayer by) {
        // Starts the countdown once; ignored while one runs or after detonation.
        if (launchT >= 0 || nuked())
            return;
        // Recorded at once so a restart mid-countdown is seen by serverStarted(), which then shuts
        // the rifts.
        HauntState.moment(LAUNCHED);
        DeviceEvents.setState(4);
        launchT = 0;
        nextGeiger = 0;
        for (ServerPlayer p : escapees(level.getServer())) {
            // Fade-in 0, stay 30, fade-out 4 ticks; launchTick() continues from "09" at its tick
            // 20.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(0, 30, 4));
            p.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("title.zensalio.escape_run").withStyle(ChatFormatting.RED)));
            p.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal("10").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
        }
    }

    /** Everyone in the bloom level, or in the overworld within 200 blocks of the forced rift. */
    private static List<ServerPlayer> escapees(MinecraftServer server) {
        // The 200-block test compares squared distances, 40000.
        List<ServerPlayer> out = new ArrayList<>();
        BlockPos rift = HauntState.getBuilt(RIFT);
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            if (p.isAlive() && !p.isSpectator() && (BloomEvents.isIn(p)
                    || (rift != null && p.level() == server.overworld()
                            && p.distanceToSqr(Vec3.atCenterOf(rift)) < 200.0 * 200.0)))
                out.add(p);
        return out;
    }

    private static void launchTick(MinecraftServer server, ServerLevel ow, ServerLevel v) {
        // t counts from 0; with ESCAPE_TICKS at 200 the countdown lasts ten seconds.
        int t = launchT++;
        List<ServerPlayer> run = escapees(server);
        // Countdown title, once a second.
        if (t > 0 && t % 20 == 0 && t < ESCAPE_TICKS) {
            // Example: t = 20 gives (200 - 20) / 20 = 9, shown as "09"; from t = 140 the value is
            // 3 or less and turns red; t = 180 shows "01".
            int left = (ESCAPE_TICKS - t) / 20;
            for (ServerPlayer p : run) {
                p.connection.send(new ClientboundSetTitlesAnimationPacket(0, 30, 4));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.empty()));
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.literal(left < 10 ? "0" + left : Integer.toString(left))
                                .withStyle(left <= 3 ? ChatFormatting.RED : ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
            }
        }
        // The geiger ticks faster as time runs out.
        if (t >= nextGeiger && t < ESCAPE_TICKS) {
            // The gap between clicks drops by one tick per second: 11 at the start, 6 at t = 100,
            // floored at 2 from t = 180; the pitch climbs by nearly 0.5 by the end.
            nextGeiger = t + Math.max(2, 11 - t / 20);
            for (ServerPlayer p : run)
                p.playNotifySound(ModRegistry.ESCAPE_TICK.get(), SoundSource.PLAYERS,
                        0.9f, 0.9f + t * 0.0025f + p.getRandom().nextFloat() * 0.1f);
        }

        // Anyone still in the bloom level?
        boolean inside = false;
        if (v != null)
            for (ServerPlayer p : v.players())
                if (p.isAlive() && !p.isSpectator())
                    inside = true;

        // Time's up: pull everyone still below out through the rift, hurt.
        if (t >= ESCAPE_TICKS && inside && v != null) {
            // Iterates a copy because pass() moves each player out of this level's list.
            for (ServerPlayer p : new ArrayList<>(v.players())) {
                if (p.isAlive() && !p.isSpectator()) {
                    Vec3 from = p.position();
                    Vec3 to = exitUpHere(ow, p);
                    Act2Events.pass(p, ow, to, p.getYRot(), from);
                    p.hurtServer(ow, device(ow), 4.0f);
                    Act2Events.say(List.of(p), "i've got you. don't look.");
                }
            }
            // Everyone is out now, so the ending or detonation check below can run on this same
            // tick.
            inside = false;
        }
        // From t = 10 on, an empty bloom level lets EndingEvents.start() be tried every tick; if
        // it keeps refusing, this countdown detonates at t = 800, forty seconds in.
        if (!inside && t >= 10) {
            if (EndingEvents.start(server, ow, 1)) {
                launchT = -1;
                shutLedge(v);
                for (ServerPlayer p : run) {
                    p.connection.send(new ClientboundClearTitlesPacket(true));
                    p.connection.send(new ClientboundStopSoundPacket(
                            ModRegistry.MUSIC_LAST_WALK.get().location(), SoundSource.RECORDS));
                }
            } else if (t >= 800) {
                launchT = -1;
                detonate(server, ow, v);
            }
        }
    }

    /** Where a player pulled out of the bloom level lands: a few blocks out from the forced rift, else near spawn. */
    private static Vec3 exitUpHere(ServerLevel ow, ServerPlayer p) {
        BlockPos rift = HauntState.getBuilt(RIFT);
        GreatBloom bloom = DeviceEvents.bloom(ow);
        if (rift == null)
            return Act2Events.safeNear(ow, Vec3.atBottomCenterOf(ow.getRespawnData().pos()));
        Vec3 r = Vec3.atBottomCenterOf(rift);
        Vec3 c = bloom != null ? bloom.position() : r.add(0, 0, -6);
        Vec3 out = new Vec3(r.x - c.x, 0, r.z - c.z);
        out = out.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : out.normalize();
        // Same landing rule as the return branch of through(): 3 blocks out from the rift, away
        // from the bloom, on the ground.
        Vec3 at = r.add(out.scale(3.0));
        return onGround(ow, at.x, at.z, r.y + 2.0, r.y);
    }

    /** Removes the missile on the mark and starts closing the ledge's forced rift. */
    private static void shutLedge(ServerLevel v) {
        // Does nothing without the bloom level.
        if (v == null)
            return;
        BlockPos mark = HauntState.getBuilt(MARK);
        if (mark != null)
            for (RosemontMissile m : v.getEntitiesOfClass(RosemontMissile.class, new AABB(mark).inflate(4)))
                m.discard();
        BlockPos back = HauntState.getBuilt(LEDGE_RIFT);
        if (back != null)
            for (HollowBreach b : v.getEntitiesOfClass(HollowBreach.class, new AABB(back).inflate(4, 8, 4)))
                if (b.isForced())
                    b.startClosing();
    }

    // ----- the shockwave -----

    /** Starts a shockwave at the given point, marking nearby infected to burn as it passes. */
    static void shockwave(ServerLevel ow, Vec3 at) {
        blastAt = at;
        BURNING.clear();
        for (LivingEntity e : ow.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(BURN_R, 48.0, BURN_R), e -> e instanceof Infected && e.isAlive())) {
            // An infected d blocks away burns at shockwave tick floor(d / 3) + 2; at 30 blocks
            // that is tick 12.
            double d = Math.sqrt(e.distanceToSqr(at));
            if (d < BURN_R)
                BURNING.put(e.getId(), (int) (d / 3.0) + 2);
        }
        // shockTick() picks this up on the next server tick with the break count reset.
        shockT = 0;
        broken = 0;
    }

    /** Starts closing both forced rifts. */
    private static void shutRifts(ServerLevel ow, ServerLevel v) {
        BlockPos[] at = { HauntState.getBuilt(RIFT), HauntState.getBuilt(LEDGE_RIFT) };
        ServerLevel[] in = { ow, v };
        for (int i = 0; i < 2; i++) {
            if (at[i] != null && in[i] != null)
                for (HollowBreach b : in[i].getEntitiesOfClass(HollowBreach.class,
                        new AABB(at[i]).inflate(4, 8, 4)))
                    if (b.isForced())
                        b.startClosing();
        }
    }

    /**
     * A DamageSource of the DEVICE type with no attacker, looked up in the given level's registry.
     */
    private static net.minecraft.world.damagesource.DamageSource device(ServerLevel v) {
        Holder<DamageType> t = v.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DEVICE);
        return new net.minecraft.world.damagesource.DamageSource(t);
    }

    /**
     * Detonation: kills everyone left in the bloom level, then blasts the
     * overworld around the forced rift - lethal inside KILL_R, hurting out to
     * HURT_R, sounds by distance - and starts the shockwave and the aftermath.
     */
    static void detonate(MinecraftServer server, ServerLevel ow, ServerLevel v) {
        // NUKED doubles as the once-only gate; a second call returns here without effect.
        if (!HauntState.moment(NUKED))
            return;
        HauntState.moment(SHUT);
        DeviceEvents.setState(5);

        // Titles and last-walk music are cleared for every online player, in any level.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.connection.send(new ClientboundClearTitlesPacket(true));
            p.connection.send(new ClientboundStopSoundPacket(
                    ModRegistry.MUSIC_LAST_WALK.get().location(), SoundSource.RECORDS));
        }

        // Everyone still in the bloom level dies.
        if (v != null) {
            GreatBloom deep = BloomEvents.deep(v);
            Vec3 m = deep != null ? deep.mouth() : RosemontMissile.mouth();
            if (deep != null)
                deep.setPhase(13);
            DamageSource src = device(v);
            for (ServerPlayer p : new ArrayList<>(v.players())) {
                // Players with invulnerable abilities are skipped; anyone still alive after the
                // 10000 hit gets a generic kill as well.
                if (p.isAlive() && !p.isSpectator() && !p.getAbilities().invulnerable) {
                    p.playNotifySound(ModRegistry.DETONATION.get(), SoundSource.HOSTILE, 4.0f, 0.8f);
                    p.hurtServer(v, src, 10000.0f);
                    if (p.isAlive())
                        p.hurtServer(v, v.damageSources().genericKill(), Float.MAX_VALUE);
                }
            }
            v.playSound(null, m.x, m.y, m.z, ModRegistry.DETONATION.get(), SoundSource.HOSTILE, 40.0f, 0.7f);
            // Missiles within 32 blocks of the altar are removed with the level's players.
            for (RosemontMissile missile : v.getEntitiesOfClass(RosemontMissile.class,
                    new AABB(BloomEvents.ALTAR).inflate(32.0)))
                missile.discard();
        }

        // The overworld blast, centred on the forced rift (or the bloom).
        GreatBloom bloom = DeviceEvents.bloom(ow);
        BlockPos rift = HauntState.getBuilt(RIFT);
        // The centre is the rift, otherwise the bloom; with neither there is no overworld blast.
        Vec3 r = rift != null ? Vec3.atBottomCenterOf(rift) : (bloom != null ? bloom.position() : null);
        if (bloom != null)
            bloom.setPhase(13);
        // Set before the null return, so the aftermath runs even without a blast centre.
        afterT = 0;
        if (r == null)
            return;
        blastAt = r;
        Vec3 mouth = bloom != null ? bloom.mouth() : r;

        ow.playSound(null, r.x, r.y + 3.0, r.z, ModRegistry.DETONATION.get(), SoundSource.HOSTILE, 40.0f, 1.0f);
        ow.sendParticles(ParticleTypes.EXPLOSION_EMITTER, mouth.x, mouth.y + 2.0, mouth.z, 6, 3.0, 3.0, 3.0, 0.0);
        ow.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xffffffff),
                r.x, r.y + 3.0, r.z, 3, 0.5, 1.0, 0.5, 0.0);
        ow.sendParticles(new DustParticleOptions(0xd8ffb0, 4.0f), mouth.x, mouth.y + 10.0, mouth.z,
                300, 3.0, 30.0, 3.0, 0.0);

        DamageSource src = device(ow);
        for (ServerPlayer p : new ArrayList<>(ow.players())) {
            if (!p.isAlive() || p.isSpectator())
                continue;
            // Full 3D distance from the blast centre; each effect below picks its own range from
            // it.
            double d = Math.sqrt(p.distanceToSqr(r));
            // Far players hear the blast later, by distance.
            if (d > 64.0) {
                // Example: 340 blocks away the far blast plays after 20 ticks; the delay is capped
                // at 200 ticks from 3400 blocks on.
                int delay = (int) Math.min(200.0, d / 17.0);
                Act2Events.later(server, Math.max(1, delay), () -> {
                    if (!p.isRemoved())
                        p.playNotifySound(ModRegistry.DETONATION_FAR.get(), SoundSource.HOSTILE, 1.6f, 1.0f);
                });
            }
            // Tinnitus plays 8 ticks later for anyone within 192 blocks, at full volume within 48.
            if (d < 192.0) {
                Act2Events.later(server, 8, () -> {
                    if (!p.isRemoved())
                        p.connection.send(new ClientboundSoundPacket(
                                ModRegistry.TINNITUS.getHolder().orElseThrow(), SoundSource.PLAYERS,
                                p.getX(), p.getY(), p.getZ(), d < 48.0 ? 1.0f : 0.6f, 1.0f, p.getRandom().nextLong()));
                });
            }
            // The shockwave sound waits d / 2.1 ticks, so a player 42 blocks out hears it after 20
            // ticks.
            if (d < 96.0)
                Act2Events.later(server, Math.max(1, (int) (d / 2.1)), () -> {
                    if (!p.isRemoved())
                        p.playNotifySound(ModRegistry.SHOCKWAVE.get(), SoundSource.HOSTILE, 1.4f, 1.0f);
                });
            if (!p.getAbilities().invulnerable) {
                if (d < KILL_R) {
                    p.hurtServer(ow, src, 10000.0f);
                } else if (d < HURT_R) {
                    // Example: at 36 blocks k = (36 - 24) / 24 = 0.5, giving lerp(0.5, 20, 2) = 11
                    // damage plus two seconds of blindness.
                    float k = (float) ((d - KILL_R) / (HURT_R - KILL_R));
                    p.hurtServer(ow, src, Mth.lerp(k, 20.0f, 2.0f));
                    p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, true));
                }
            }
        }

        // Infected burn as the wave reaches them, nearest first.
        BURNING.clear();
        // Same scheduling as shockwave(): burn tick floor(d / 3) + 2, so an infected 60 blocks
        // away burns at tick 22.
        for (LivingEntity e : ow.getEntitiesOfClass(LivingEntity.class,
                new AABB(r, r).inflate(BURN_R, 48.0, BURN_R), e -> e instanceof Infected && e.isAlive())) {
            double d = Math.sqrt(e.distanceToSqr(r));
            if (d < BURN_R)
                BURNING.put(e.getId(), (int) (d / 3.0) + 2);
        }
        // Starts shockTick() on the next tick around blastAt with a fresh break count.
        shockT = 0;
        broken = 0;
        // The broadcast goes out two ticks after the blast.
        Act2Events.later(server, 2, () -> server.getPlayerList().broadcastSystemMessage(
                Component.translatable("message.zensalio.bloom_nuked").withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC), false));
    }

    private static void shockTick(ServerLevel ow) {
        // Calls with t = 0 to 80 do work; the 81st call stops the wave and drops pending burns,
        // which end by tick 44 because BURN_R is 128.
        int t = shockT++;
        if (blastAt == null || t > 80) {
            shockT = -1;
            BURNING.clear();
            return;
        }
        Vec3 r = blastAt;
        // The ring between this tick's and last tick's wave radius.
        double r0 = t == 0 ? 0.0 : WAVE_R * waveAt(t - 1);
        double r1 = WAVE_R * waveAt(t);
        // Pushing and breaking stop after tick 30, when the wave has reached its full radius and
        // later rings are empty.
        if (t <= 30) {
            // Push everything the ring passes over outward.
            for (Entity e : ow.getEntities((Entity) null,
                    new AABB(r, r).inflate(r1 + 1.0, 32.0, r1 + 1.0),
                    e -> !e.isSpectator() && !(e instanceof HollowBreach) && !(e instanceof GreatBloom)
                            && !(e instanceof TheWatcher) && !EndingEvents.held(e)
                            && !(e instanceof OrbitalBeam) && !(e instanceof Cutscene) && !(e instanceof BloomPresence))) {
                double d = Math.hypot(e.getX() - r.x, e.getZ() - r.z);
                // Uses horizontal distance only, and skips players who are flying.
                if (d >= r0 && d < r1 && !(e instanceof Player pl && pl.getAbilities().flying)) {
                    Vec3 away = new Vec3(e.getX() - r.x, 0, e.getZ() - r.z);
                    away = away.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : away.normalize();
                    // Example: at the centre the horizontal push is 2.4 and the lift 0.75; at 32
                    // blocks they are 1.5 and 0.55; near 64 blocks about 0.6 and 0.35.
                    double k = 0.6 + 1.8 * (1.0 - d / WAVE_R);
                    e.push(away.x * k, 0.35 + 0.4 * (1.0 - d / WAVE_R), away.z * k);
                    // Flags the entity so its new motion is sent to clients.
                    e.needsSync = true;
                }
            }
            // The outer edge is clipped to BREAK_R, and no blocks break once the cap is reached.
            if (r0 < BREAK_R && broken < BREAK_CAP)
                breakRing(ow, r, r0, Math.min(r1, BREAK_R));
        }
        // Burn the infected whose time has come.
        if (!BURNING.isEmpty()) {
            // An entry is removed once its tick arrives, whether or not its entity still exists.
            BURNING.entrySet().removeIf(en -> {
                if (en.getValue() > t)
                    return false;
                Entity e = ow.getEntity(en.getKey());
                if (e instanceof LivingEntity l && l.isAlive()) {
                    ow.sendParticles(ParticleTypes.FLAME, l.getX(), l.getY() + l.getBbHeight() * 0.5, l.getZ(),
                            20, 0.3, l.getBbHeight() * 0.4, 0.3, 0.05);
                    ow.sendParticles(ParticleTypes.ASH, l.getX(), l.getY() + l.getBbHeight() * 0.5, l.getZ(),
                            30, 0.4, l.getBbHeight() * 0.4, 0.4, 0.02);
                    ow.sendParticles(ParticleTypes.LARGE_SMOKE, l.getX(), l.getY() + l.getBbHeight() * 0.6, l.getZ(),
                            6, 0.3, 0.4, 0.3, 0.03);
                    l.igniteForSeconds(4.0f);
                    // The fire damage is followed by a kill for anything it left alive.
                    l.hurtServer(ow, ow.damageSources().inFire(), 10000.0f);
                    if (l.isAlive())
                        l.kill(ow);
                }
                return true;
            });
        }
    }

    /** Wave radius fraction at tick t: eases out over 30 ticks. */
    private static double waveAt(int t) {
        // Quadratic ease-out: waveAt(10) is about 0.56 and waveAt(20) about 0.89; ticks past 30
        // stay at 1.
        double k = Mth.clamp(t / 30.0, 0.0, 1.0);
        return 1.0 - (1.0 - k) * (1.0 - k);
    }

    /** Blocks the wave breaks: glass, leaves, flowers, grass and ferns without a block entity. */
    private static boolean fragile(BlockState s) {
        // Air and any block with a block entity are never fragile.
        if (s.isAir() || s.hasBlockEntity())
            return false;
        return s.getSoundType() == SoundType.GLASS || s.is(BlockTags.LEAVES) || s.is(BlockTags.FLOWERS)
                || s.is(BlockTags.SMALL_FLOWERS) || s.is(Blocks.SHORT_GRASS) || s.is(Blocks.TALL_GRASS)
                || s.is(Blocks.FERN) || s.is(Blocks.LARGE_FERN);
    }

    /** Breaks fragile blocks in the ring between r0 and r1, up to BREAK_CAP in total. */
    private static void breakRing(ServerLevel ow, Vec3 r, double r0, double r1) {
        int cx = Mth.floor(r.x);
        int cz = Mth.floor(r.z);
        int cy = Mth.floor(r.y);
        // Scans a square of 2 * ceil(r1) + 1 columns and keeps those whose offset centre distance
        // lies in [r0, r1).
        int rr = (int) Math.ceil(r1);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = -rr; x <= rr; x++) {
            for (int z = -rr; z <= rr; z++) {
                double d = Math.hypot(x + 0.5, z + 0.5);
                // Loading is checked once per column at blast height; each column then covers 10
                // blocks below to 30 above.
                if (d < r0 || d >= r1 || !ow.isLoaded(m.set(cx + x, cy, cz + z)))
                    continue;
                for (int y = -10; y <= 30; y++) {
                    m.set(cx + x, cy + y, cz + z);
                    BlockState s = ow.getBlockState(m);
                    if (!fragile(s))
                        continue;
                    // Level event 2001 plays block-break particles and sound for that block; only
                    // about one block in eight shows it.
                    if (ow.getRandom().nextInt(8) == 0)
                        ow.levelEvent(2001, m, Block.getId(s));
                    // Flag 50 as in ledge(): clients are updated, with no shape updates and no
                    // drops.
                    ow.setBlock(m, Blocks.AIR.defaultBlockState(), 50);
                    // The cap counts across all rings of this shockwave, so it can stop partway
                    // through a ring.
                    if (++broken >= BREAK_CAP)
                        return;
                }
            }
        }
    }

    // ----- the aftermath -----

    private static void aftermathTick(MinecraftServer server, ServerLevel ow) {
        // t runs to 1800, ninety seconds: beat at 400, bud at 600, hiss at 790, lines at 800, 900
        // and 1020, UNCOLLECTED and the advancements at 1200.
        int t = afterT++;
        GreatBloom bloom = DeviceEvents.bloom(ow);
        BlockPos at = bloom != null ? bloom.blockPosition() : HauntState.getBuilt(RIFT);
        // Listeners are players within 256 blocks of the bloom, or of the rift; with neither,
        // everyone in the overworld.
        List<ServerPlayer> near = at != null ? DeviceEvents.nearPlayers(ow, at, 256.0) : new ArrayList<>(ow.players());
        List<ServerPlayer> all = new ArrayList<>(server.getPlayerList().getPlayers());
        if (t == 400 && bloom != null) {
            Vec3 m = bloom.mouth();
            ow.playSound(null, m.x, m.y - 12.0, m.z, ModRegistry.STALK_BEAT.get(), SoundSource.HOSTILE, 12.0f, 0.7f);
            for (ServerPlayer p : near)
                p.connection.send(new ClientboundSoundPacket(ModRegistry.STALK_BEAT.getHolder().orElseThrow(),
                        SoundSource.HOSTILE, p.getX(), p.getY() - 3.0, p.getZ(), 0.8f, 0.7f, p.getRandom().nextLong()));
        }
        if (t == 600 && bloom != null) {
            Vec3 m = bloom.mouth();
            ow.playSound(null, m.x, m.y + 6.0, m.z, ModRegistry.BUD_PUSH.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
        }
        if (t == 790)
            Act2Events.staticHiss(all, 0.5f);
        if (t == 800)
            Act2Events.say(all, "it's still beating.");
        if (t == 900)
            Act2Events.say(all, "its soul wasn't collected. you can't kill a thing like that with fire.");
        if (t == 1020)
            Act2Events.say(all, "it'll grow back. and the other one is still spreading.");
        if (t == 1200) {
            HauntState.moment(UNCOLLECTED);
            for (ServerPlayer p : server.getPlayerList().getPlayers())
                award(server, p);
            for (ServerPlayer p : all) {
                RosemontEvents.stopCityMusic(p);
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.MUSIC_SOUL_REMAINS.getHolder().orElseThrow(),
                        SoundSource.RECORDS, p.getX(), p.getY(), p.getZ(), 0.9f, 1.0f,
                        ow.getRandom().nextLong()));
            }
        }
        if (t >= 1800)
            afterT = -1;
    }

    /**
     * Grants the criterion "requirement" of the root and not_collected advancements, skipping any
     * that are missing or done, so repeated calls change nothing.
     */
    static void award(MinecraftServer server, ServerPlayer p) {
        for (String id : new String[] { "root", "not_collected" }) {
            AdvancementHolder h = server.getAdvancements().get(ZensaLio.id(id));
            if (h != null && !p.getAdvancements().getOrStartProgress(h).isDone())
                p.getAdvancements().award(h, "requirement");
        }
    }

    /** Keeps the bloom's phase in line with the story state and the forced rifts open while held. */
    private static void upkeep(ServerLevel ow, ServerLevel v) {
        // Runs every 20 ticks and does nothing to the bloom while an ending runs or
        // EndingEvents.mutated() holds.
        GreatBloom bloom = DeviceEvents.bloom(ow);
        boolean forced = forced();
        if (bloom != null) {
            int p = bloom.phase();
            if (!EndingEvents.running() && !EndingEvents.mutated()) {
                // Phases 11 or 12 with no rift and no force running fall back to 8; while held,
                // the bloom is pinned to 12 facing the rift; after nuking, any phase other than 13
                // or 14 becomes 14.
                if (!forced && forceT < 0 && (p == 11 || p == 12)) {
                    bloom.setPhase(8);
                } else if (holding() && p != 12) {
                    BlockPos rift = HauntState.getBuilt(RIFT);
                    if (rift != null)
                        bloom.setTarget(rift);
                    bloom.setPhase(12);
                } else if (nuked() && p != 13 && p != 14) {
                    bloom.setPhase(14);
                }
            }
        }
        if (forced && !riftsShut()) {
            BlockPos rift = HauntState.getBuilt(RIFT);
            // The overworld rift is kept open only while its chunk ticks entities and a player is
            // within 64 blocks of it.
            if (rift != null && ow.isLoaded(rift) && ow.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(rift))
                    && !DeviceEvents.nearPlayers(ow, rift, 64.0).isEmpty())
                keepRift(ow, rift, 4);
            // The ledge and its return rift are kept only while someone is in the bloom level.
            if (v != null && !v.players().isEmpty()) {
                ledge(v);
                BlockPos back = HauntState.getBuilt(LEDGE_RIFT);
                if (back != null)
                    keepRift(v, back, 5);
                GreatBloom deep = BloomEvents.deep(v);
                if (deep != null && deep.phase() != 15 && deep.phase() != 13)
                    deep.setPhase(15);
            }
        }
    }

    /** Reopens the rift of the given kind at the position unless one is already there. */
    private static void keepRift(ServerLevel level, BlockPos at, int kind) {
        // Any breach of the same kind in a box 3 blocks wide and 6 tall around the spot counts,
        // forced or not.
        for (HollowBreach b : level.getEntitiesOfClass(HollowBreach.class, new AABB(at).inflate(3.0, 6.0, 3.0)))
            if (b.kind() == kind)
                return;
        HollowBreach.open(level, Vec3.atBottomCenterOf(at), kind, true);
    }

    // ----- debug -----

    public static String describe() {
        // A one-line status; the 400 in it is WAIT_TICKS written out.
        return "Forced: " + (forced() ? "yes" : forceT >= 0 ? "now (" + forceT + ")" : "no") + ", ledge: "
                + (HauntState.hasMoment(LEDGE_BUILT) ? "built" : "no") + ", launched: "
                + (launched() ? launchT >= 0 ? "now (" + launchT + ")" : "yes" : "no") + ", detonated: "
                + (nuked() ? "yes" : "no") + (afterT >= 0 ? " (aftermath " + afterT + ")" : "") + ", soul uncollected: "
                + (HauntState.hasMoment(UNCOLLECTED) ? "yes" : "no") + ", rifts shut: " + riftsShut()
                + ", waiting " + nearT + "/400.";
    }

    /**
     * Records the two gardener moments that waitCheck() requires, sets phase 8, and starts the
     * walk with who as starter, skipping the wait and the device check.
     */
    public static boolean forceNow(ServerLevel ow, Entity who) {
        GreatBloom bloom = DeviceEvents.bloom(ow);
        if (bloom == null || forced() || forceT >= 0)
            return false;
        HauntState.moment("gardener.reborn.once");
        HauntState.moment("gardener.reborn.dead");
        bloom.setPhase(8);
        return startForce(ow, bloom, who);
    }

    /**
     * Skips the walk: places the rift in the gap facing who and tears at once, with no watcher and
     * forceT left as it was.
     */
    public static boolean openNow(ServerLevel ow, ServerLevel v, Entity who) {
        GreatBloom bloom = DeviceEvents.bloom(ow);
        if (bloom == null || forced() || v == null)
            return false;
        Vec3 c = bloom.position();
        int gap = BloomShape.gapToward(c, who.blockPosition());
        double a = BloomShape.gapAngle(gap);
        riftAt = onGround(ow, c.x + Math.cos(a) * RIFT_R, c.z + Math.sin(a) * RIFT_R, c.y, c.y - 1.0);
        bloom.setTarget(BlockPos.containing(riftAt));
        tear(ow, v, bloom);
        return true;
    }

    /**
     * Returns a missile already within 3 blocks of the mark, otherwise sets a new one there facing
     * yaw 90; null when no mark was built.
     */
    public static RosemontMissile markNow(ServerLevel v) {
        BlockPos mark = HauntState.getBuilt(MARK);
        if (mark == null)
            return null;
        List<RosemontMissile> there = v.getEntitiesOfClass(RosemontMissile.class, new AABB(mark).inflate(3.0));
        if (!there.isEmpty())
            return there.get(0);
        DeviceEvents.setState(3);
        return RosemontMissile.setDown(v, new Vec3(mark.getX() + 0.5, mark.getY() + 0.0625, mark.getZ() + 0.5), 90.0f);
    }

    /**
     * Leaves the launch itself to the missile's launchNow(); refuses once LAUNCHED is recorded.
     */
    public static boolean fireNow(ServerLevel v) {
        RosemontMissile m = markNow(v);
        if (m == null || launched())
            return false;
        m.launchNow(v);
        return true;
    }

    /**
     * LAUNCHED is recorded first so the story moments stay in order, and any running countdown is
     * cancelled before detonating.
     */
    public static boolean detonateNow(MinecraftServer server) {
        if (nuked())
            return false;
        HauntState.moment(LAUNCHED);
        launchT = -1;
        detonate(server, server.overworld(), BloomEvents.level(server));
        return true;
    }

    /**
     * Forgets the five launch moments and stops the timers; LEDGE_BUILT and the stored positions
     * remain, so the ledge is not rebuilt.
     */
    public static void reset(ServerLevel ow) {
        for (String m : new String[] { FORCED, LAUNCHED, NUKED, UNCOLLECTED, SHUT })
            HauntState.forget(m);
        forceT = -1;
        launchT = -1;
        shockT = -1;
        afterT = -1;
        nearT = 0;
        GreatBloom bloom = DeviceEvents.bloom(ow);
        if (bloom != null) {
            bloom.setPhase(8);
        }
        DeviceEvents.setState(1);
    }
}
