/*
 * Drives one missile entity through its stages. Stage, stage start tick, arm meter and escaped-cut
 * data all live in synched entity data. The server advances stages in tick(), takes arming uses in
 * interact() and plays stage sounds, while clients read the same synched values to draw particles.
 * The flight position comes from pathAt(), a cubic Hermite spline over fixed keys, with
 * headingAt() differencing it. The escaped cut takes its timeline from EndingScript, anchored at
 * the entity position plus the synched Bloom offset.
 */
package net.zensalio.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.LaunchEvents;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The Rosemont missile: set down on a pad, it unfolds, is armed by repeated
 * use and then flies a fixed spline path. The ESCAPED stage plays the
 * escaped-missile cut from synched data alone.
 *
 * The missile has no gravity and no collision; it is placed along its path
 * each tick and discarded once the flight is over.
 */
public class RosemontMissile extends Entity {
    /**
     * Stage ids are compared by numeric order in shouldRenderAtSqrDistance, shouldBeSaved and
     * readAdditionalSaveData, so renumbering them changes those rules.
     */
    public static final int FOLDED = 0;
    public static final int UNFOLD = 1;
    public static final int READY = 2;
    public static final int ARMING = 3;
    public static final int FLIGHT = 4;
    public static final int ESCAPED = 5;
    public static final int ARMED = 6;

    /**
     * Durations in ticks; MOUTH_AT is also the time of the mouth key in KEYS and the tick after
     * which the flight plume stops.
     */
    public static final int UNFOLD_TICKS = 30;
    public static final int ARM_TICKS = 60;
    public static final int FLIGHT_TICKS = 200;
    public static final int MOUTH_AT = 190;

    /**
     * Current stage id; set through setStage so that STAGE_AT moves with it, except in escaped()
     * and readAdditionalSaveData.
     */
    private static final EntityDataAccessor<Integer> STAGE =
            SynchedEntityData.defineId(RosemontMissile.class, EntityDataSerializers.INT);
    /**
     * Game time, truncated to int, at which the current stage began; stageTime counts from here.
     */
    private static final EntityDataAccessor<Integer> STAGE_AT =
            SynchedEntityData.defineId(RosemontMissile.class, EntityDataSerializers.INT);
    /**
     * Arm meter shown to clients, 0 to ARM_TICKS; only interact() raises it gradually, while
     * escaped() and launchNow() fill it at once.
     */
    private static final EntityDataAccessor<Integer> ARM =
            SynchedEntityData.defineId(RosemontMissile.class, EntityDataSerializers.INT);
    // Escaped cuts keep the Bloom offset and start tick here; ESCAPED
    // visualizes from synched data alone on both sides.
    private static final EntityDataAccessor<Vector3fc> CUT_BLOOM =
            SynchedEntityData.defineId(RosemontMissile.class, EntityDataSerializers.VECTOR3);
    /**
     * Game time at which the escaped cut starts; cutTime counts from here without clamping, so it
     * is negative before the start.
     */
    private static final EntityDataAccessor<Integer> CUT_START =
            SynchedEntityData.defineId(RosemontMissile.class, EntityDataSerializers.INT);

    /** Server tick of the last arming use. */
    private int lastUse = -100;

    /**
     * Movement is zeroed again every tick, so the entity stays where it was snapped.
     */
    public RosemontMissile(EntityType<? extends RosemontMissile> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Server factory: places a folded missile on the pad. */
    public static RosemontMissile setDown(ServerLevel level, Vec3 at, float yaw) {
        // Returns null, spawning nothing, when the entity type cannot create an instance. The
        // missile starts FOLDED and unfolds on its own a few ticks later.
        RosemontMissile e = ModRegistry.ROSEMONT_MISSILE.get().create(level, EntitySpawnReason.TRIGGERED);
        if (e == null) {
            return null;
        }
        e.snapTo(at.x, at.y, at.z, yaw, 0.0F);
        level.addFreshEntity(e);
        level.playSound(null, at.x, at.y, at.z, ModRegistry.DEVICE_SET.get(), SoundSource.BLOCKS, 1.4F, 0.9F);
        return e;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // A fresh missile is FOLDED with an empty meter and a zero Bloom offset.
        builder.define(STAGE, FOLDED);
        builder.define(STAGE_AT, 0);
        builder.define(ARM, 0);
        builder.define(CUT_BLOOM, new Vector3f());
        builder.define(CUT_START, 0);
    }

    /** Server factory for the escaped cut, placed at the pad. Bloom offset and
     * cut start ride in synched data so every client plays the same cut. */
    public static RosemontMissile escaped(ServerLevel level, Vec3 pad, Vec3 bloom, int startTick) {
        RosemontMissile e = ModRegistry.ROSEMONT_MISSILE.get().create(level, EntitySpawnReason.TRIGGERED);
        if (e == null) return null;
        e.snapTo(pad.x, pad.y, pad.z, 0.0F, 0.0F);
        // The Bloom is stored relative to the pad as floats so cutAnchors can rebuild it from the
        // entity position.
        Vec3 offset = bloom.subtract(pad);
        e.entityData.set(CUT_BLOOM, new Vector3f((float) offset.x, (float) offset.y, (float) offset.z));
        e.entityData.set(CUT_START, startTick);
        // STAGE is set directly, not through setStage, so STAGE_AT takes startTick and not the
        // current game time.
        e.entityData.set(ARM, ARM_TICKS);
        e.entityData.set(STAGE, ESCAPED);
        e.entityData.set(STAGE_AT, startTick);
        level.addFreshEntity(e);
        return e;
    }

    /** The cut, from synched state alone (client and server land identical). */
    public EndingScript.Anchors cutAnchors() {
        // The Bloom point is passed twice, along with a point 1.2 blocks below the entity
        // position.
        Vector3fc b = this.entityData.get(CUT_BLOOM);
        Vec3 pad = this.position();
        Vec3 bloom = pad.add(b.x(), b.y(), b.z());
        return new EndingScript.Anchors(bloom, pad.add(0, -1.2, 0), bloom);
    }

    public double cutTime(float partial) {
        // Example: with CUT_START 1000, game time 1030 and partial 0.25, this gives 30.25.
        return (int) this.level().getGameTime() - this.entityData.get(CUT_START) + partial;
    }

    public int stage() {
        return this.entityData.get(STAGE);
    }

    public float stageTime(float partial) {
        // Clamped at zero, so a STAGE_AT later than the current game time reads as the stage's
        // first tick.
        return (float) Math.max(0.0, (int) this.level().getGameTime() - this.entityData.get(STAGE_AT) + partial);
    }

    /** The arm meter, 0..ARM_TICKS. */
    public int arm() {
        return this.entityData.get(ARM);
    }

    /** Unfold progress 0..1. */
    public float unfolded(float partial) {
        // Example: in UNFOLD at stage time 15 the result is 15/30 = 0.5; every stage other than
        // FOLDED and UNFOLD counts as fully unfolded.
        int stage = stage();
        if (stage == FOLDED) {
            return 0.0F;
        }
        if (stage == UNFOLD) {
            return Mth.clamp(stageTime(partial) / UNFOLD_TICKS, 0.0F, 1.0F);
        }
        return 1.0F;
    }

    /**
     * The Great Bloom's mouth, the path key reached at MOUTH_AT.
     */
    public static Vec3 mouth() {
        // Absolute world coordinates, the same point as the MOUTH_AT entry in KEYS, not an offset
        // from the pad.
        return new Vec3(0.5, 11.0, 0.5);
    }

    /**
     * Flight path keys. The path starts at the pad at tick 0 and passes
     * 80 blocks above it at tick 40 before these keys.
     */
    private static final double[][] KEYS = {
            //  t    x     y     z
            {70,  110, 172,  70 },
            {100, 215, 158,  15 },
            {125, 195, 150, -115},
            {150, 85,  138, -160},
            {170, 30,   85,  -62},
            {185, 4.5,  34,  -8 },
            {MOUTH_AT, 0.5, 11, 0.5},
            {FLIGHT_TICKS, 0.5, 3, 0.5}
    };

    /**
     * The first two knots depend on the pad; the KEYS knots are absolute world coordinates. The
     * knot arrays are rebuilt on every call.
     */
    public static Vec3 pathAt(Vec3 pad, double t) {
        int n = KEYS.length + 2;
        double[] tt = new double[n];
        Vec3[] pp = new Vec3[n];
        tt[0] = 0;
        pp[0] = pad;
        tt[1] = 40;
        pp[1] = pad.add(0, 80, 0);
        for (int i = 0; i < KEYS.length; i++) {
            tt[i + 2] = KEYS[i][0];
            pp[i + 2] = new Vec3(KEYS[i][1], KEYS[i][2], KEYS[i][3]);
        }
        // Before lift-off the missile sits on the pad; from FLIGHT_TICKS on it holds the last key.
        if (t <= 0) {
            return pad;
        }
        if (t >= tt[n - 1]) {
            return pp[n - 1];
        }
        int i = 0;
        // Finds the segment with tt[i] < t <= tt[i+1]. Example: t = 55 passes knot 1 (40) but not
        // knot 2 (70), giving segment 1 with h = 30 and u = 0.5.
        while (i < n - 2 && t > tt[i + 1]) {
            i++;
        }
        // h is never zero, because the knot times strictly increase.
        double h = tt[i + 1] - tt[i];
        double u = (t - tt[i]) / h;
        // Cubic Hermite segment; tangents from the neighbouring keys, zero
        // at the pad.
        Vec3 m0 = tangent(tt, pp, i).scale(h);
        // Tangents are per-tick velocities; scaling by h turns them into derivatives over the unit
        // parameter u.
        Vec3 m1 = tangent(tt, pp, i + 1).scale(h);
        double u2 = u * u;
        double u3 = u2 * u;
        // Hermite basis weights; at u = 0.5 they are 0.5, 0.125, 0.5 and -0.125, so the midpoint
        // is the average of the two ends shifted by an eighth of the tangent difference.
        double h00 = 2 * u3 - 3 * u2 + 1;
        double h10 = u3 - 2 * u2 + u;
        double h01 = -2 * u3 + 3 * u2;
        double h11 = u3 - u2;
        return pp[i].scale(h00).add(m0.scale(h10)).add(pp[i + 1].scale(h01)).add(m1.scale(h11));
    }

    /**
     * The pad knot has zero velocity, so lift-off starts at rest.
     */
    private static Vec3 tangent(double[] tt, Vec3[] pp, int i) {
        if (i == 0) {
            return Vec3.ZERO;
        }
        // At the 80-block knot the missile climbs at 2 blocks per tick, straight up.
        if (i == 1) {
            return new Vec3(0, 2, 0);
        }
        // The last knot takes a one-sided difference; inner knots use the slope between their two
        // neighbours.
        if (i == pp.length - 1) {
            return pp[i].subtract(pp[i - 1]).scale(1.0 / (tt[i] - tt[i - 1]));
        }
        return pp[i + 1].subtract(pp[i - 1]).scale(1.0 / (tt[i + 1] - tt[i - 1]));
    }

    /** The visual heading, a central difference over the same spline;
     * straight up before lift-off. */
    public static Vec3 headingAt(Vec3 pad, double t) {
        // t is in ticks like pathAt; up to half a tick after lift-off the heading is fixed
        // straight up.
        if (t <= 0.5) {
            return new Vec3(0, 1, 0);
        }
        // Both sample times are clamped to 0..FLIGHT_TICKS so they stay on the path.
        Vec3 d = pathAt(pad, Math.min(FLIGHT_TICKS, t + 0.5)).subtract(pathAt(pad, Math.max(0, t - 0.5)));
        // Example: at t = 201 both samples clamp to 200 and give the same point, so the difference
        // is zero and the heading falls back to straight down.
        return d.lengthSqr() < 1.0E-6 ? new Vec3(0, -1, 0) : d.normalize();
    }

    /** Flight clock for the renderer: ticks into the journey, or -1 off it. */
    public float flightTime(float partial) {
        // Only FLIGHT has a clock here; ESCAPED uses cutTime instead.
        return stage() == FLIGHT ? stageTime(partial) : -1.0F;
    }

    @Override
    public void tick() {
        super.tick();
        // Cleared every tick because the entity has no physics; its position is only set by
        // snapTo.
        this.setDeltaMovement(Vec3.ZERO);
        // Clients only spawn effects; every stage change happens on the server.
        if (!(this.level() instanceof ServerLevel level)) {
            clientFx();
            return;
        }
        int stage = stage();
        // Truncated to whole ticks, so the per-tick checks below fire once each.
        int st = (int) stageTime(0);
        switch (stage) {
            case ESCAPED -> escapedTick(level);
            case FOLDED -> {
                // tickCount is ticks lived since this load, so a missile unfolds on its 7th tick.
                if (this.tickCount > 6) {
                    setStage(UNFOLD);
                    level.playSound(null, this.getX(), this.getY(), this.getZ(),
                            ModRegistry.MISSILE_UNFOLD.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
                }
            }
            case UNFOLD -> {
                // UNFOLD lasts UNFOLD_TICKS game ticks, matching the 0..1 ramp in unfolded().
                if (st >= UNFOLD_TICKS) {
                    setStage(READY);
                }
            }
            case ARMING -> {
                // The meter resets once it has not been used for more than 10 ticks.
                int now = level.getServer().getTickCount();
                // Uses the server tick counter, the same clock interact() stores in lastUse; a
                // missile reloaded in ARMING becomes READY anyway.
                if (now - lastUse > 10) {
                    this.entityData.set(ARM, 0);
                    setStage(READY);
                }
            }
            case FLIGHT -> {
                // The pad is the entity position, so sounds are placed along a path anchored
                // there.
                Vec3 pad = this.position();
                Vec3 pos = pathAt(pad, st);
                // Engine sound every 15 ticks with rising pitch; at st = 180 the pitch is 0.9 +
                // 0.36 = 1.26.
                if (st % 15 == 0 && st < MOUTH_AT) {
                    level.playSound(null, pos.x, pos.y, pos.z, ModRegistry.MISSILE_ENGINE.get(),
                            SoundSource.HOSTILE, 8.0F, 0.9F + st * 0.002F);
                }
                // The roar is played 20 blocks below the missile's current path point.
                if (st == 66) {
                    level.playSound(null, pos.x, pos.y, pos.z, ModRegistry.MISSILE_FLYBY.get(),
                            SoundSource.HOSTILE, 12.0F, 1.0F);
                    level.playSound(null, pos.x, pos.y - 20, pos.z, ModRegistry.GREAT_BLOOM_ROAR.get(),
                            SoundSource.HOSTILE, 16.0F, 0.6F);
                }
                // The boom fires at tick 170, twenty ticks before the mouth.
                if (st == MOUTH_AT - 20) {
                    level.playSound(null, pos.x, pos.y, pos.z, ModRegistry.MISSILE_BOOM.get(),
                            SoundSource.HOSTILE, 16.0F, 1.0F);
                    level.sendParticles(ParticleTypes.SONIC_BOOM, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
                }
                // The entity lives 4 ticks past the end of the path.
                if (st >= FLIGHT_TICKS + 4) {
                    this.discard();
                }
            }
            case ARMED -> {
                // The arm chime repeats every 20 ticks with a pitch that keeps rising by 0.04 per
                // chime.
                if (st % 20 == 0) {
                    level.playSound(null, this.getX(), this.getY() + 1.5, this.getZ(),
                            ModRegistry.MISSILE_ARM.get(), SoundSource.BLOCKS, 1.4F, 1.3F + st * 0.002F);
                }
                if (st % 3 == 0) {
                    level.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.3,
                            this.getZ(), 2, 0.3, 0.05, 0.3, 0.02);
                }
            }
            default -> {
            }
        }
    }

    /** Server side of the escaped cut: sounds and particles on a fixed timeline. */
    private void escapedTick(ServerLevel level) {
        // Whole-tick cut time, so each event below fires on one tick only.
        int st = (int) cutTime(0);
        EndingScript.Anchors a = cutAnchors();
        Vec3 pos = EndingScript.missileAt(a, st);
        // Ignition at tick 30, at the pad anchor rather than at the missile point.
        if (st == 30) {
            Vec3 p = a.pad();
            level.playSound(null, p.x, p.y, p.z, ModRegistry.MISSILE_IGNITE.get(), SoundSource.HOSTILE, 16.0F, 1.0F);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, p.x, p.y + 1, p.z, 1, 0, 0, 0, 0);
        }
        // Engine pitch rises by 0.002 per tick but is capped at 0.3 above 0.9.
        if (st > 30 && st < 196 && st % 14 == 0) {
            level.playSound(null, pos.x, pos.y, pos.z, ModRegistry.MISSILE_ENGINE.get(),
                    SoundSource.HOSTILE, 10.0F, 0.9F + Math.min(0.3F, st * 0.002F));
        }
        if (st == 70) {
            level.playSound(null, pos.x, pos.y, pos.z, ModRegistry.MISSILE_FLYBY.get(),
                    SoundSource.HOSTILE, 14.0F, 1.0F);
        }
        // Played at the anchors' mouth point, not at the missile.
        if (st == 111) {
            level.playSound(null, a.mouth.x, a.mouth.y, a.mouth.z, ModRegistry.TENTACLE_LASH.get(),
                    SoundSource.HOSTILE, 10.0F, 0.6F);
        }
        if (st == 120) {
            level.playSound(null, pos.x, pos.y, pos.z, ModRegistry.BLOOM_GRAB.get(), SoundSource.HOSTILE, 16.0F, 1.0F);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), pos.x, pos.y, pos.z, 40, 1.5, 1.5, 1.5, 0.1);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 30, 1.0, 1.0, 1.0, 0.4);
        }
        // Nectar drips every 6 ticks after the grab at tick 120, up to tick 195.
        if (st > 120 && st < 196 && st % 6 == 0) {
            level.sendParticles(ModRegistry.NECTAR_DRIP.get(), pos.x, pos.y, pos.z, 4, 0.6, 0.6, 0.6, 0.0);
        }
        // The cut entity is removed at cut tick 207.
        if (st > 206) {
            this.discard();
        }
    }

    /**
     * Client-only effects, run every tick from tick() with stage time read at partial 0.
     */
    private void clientFx() {
        Level level = this.level();
        RandomSource r = this.random;
        int stage = stage();
        // Idle haze while arming or armed.
        if ((stage == ARMING || stage == ARMED) && r.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.CLOUD,
                    this.getX() + (r.nextDouble() - 0.5) * 0.8, this.getY() + 0.3,
                    this.getZ() + (r.nextDouble() - 0.5) * 0.8,
                    (r.nextDouble() - 0.5) * 0.05, 0.01, (r.nextDouble() - 0.5) * 0.05);
        }
        // The escaped cut has its own effects and skips the flight effects below.
        if (stage == ESCAPED) {
            escapedFx();
            return;
        }
        if (stage != FLIGHT) {
            return;
        }
        float st = stageTime(0);
        Vec3 pad = this.position();
        // Launch smoke for the first 30 flight ticks, six puffs per tick.
        if (st < 30) {
            // Launch smoke at the pad.
            for (int i = 0; i < 6; i++) {
                level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
                        pad.x + (r.nextDouble() - 0.5) * 2.5, pad.y + 0.2 + r.nextDouble(),
                        pad.z + (r.nextDouble() - 0.5) * 2.5,
                        (r.nextDouble() - 0.5) * 0.1, 0.12 + r.nextDouble() * 0.1, (r.nextDouble() - 0.5) * 0.1);
            }
            // A white flash for the first three ticks at the pad.
            if (st < 3) {
                level.addAlwaysVisibleParticle(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
                        true, pad.x, pad.y + 1, pad.z, 0, 0, 0);
            }
        }
        // No plume once the missile has reached the mouth.
        if (st > MOUTH_AT) {
            return;
        }
        // The plume, three sub-tick samples behind the nozzle.
        for (int i = 0; i < 3; i++) {
            // Samples at st, st - 1/3 and st - 2/3 fill the gap between whole-tick positions.
            float t2 = st - i / 3.0F;
            Vec3 p = pathAt(pad, t2);
            // The plume point sits 1.6 blocks behind the nozzle, opposite the heading.
            Vec3 back = headingAt(pad, t2).scale(-1.6);
            Vec3 c = p.add(back);
            level.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true, c.x, c.y, c.z,
                    (r.nextDouble() - 0.5) * 0.04, 0.01, (r.nextDouble() - 0.5) * 0.04);
            // Green dust on about half of the samples.
            if (r.nextInt(2) == 0) {
                level.addAlwaysVisibleParticle(
                        new DustParticleOptions(0x9CE86A, 2.4f),
                        true, c.x + (r.nextDouble() - 0.5), c.y + (r.nextDouble() - 0.5),
                        c.z + (r.nextDouble() - 0.5), 0, 0, 0);
            }
            // Flames drift backwards at a tenth of the offset, 0.16 blocks per tick.
            level.addAlwaysVisibleParticle(ParticleTypes.FLAME, true, c.x, c.y, c.z,
                    back.x * 0.1, back.y * 0.1, back.z * 0.1);
        }
    }

    /** Client side of the escaped cut: pad smoke and the plume. */
    private void escapedFx() {
        Level level = this.level();
        RandomSource r = this.random;
        double st = cutTime(0);
        // Nothing is drawn while EndingScript hides the missile or after cut tick 192.
        if (!EndingScript.missileShown(st) || st > 192) {
            return;
        }
        EndingScript.Anchors a = cutAnchors();
        // Pad smoke for the first 50 cut ticks, five puffs per tick.
        if (st < 50) {
            Vec3 pad = a.pad();
            for (int i = 0; i < 5; i++) {
                level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
                        pad.x + (r.nextDouble() - 0.5) * 3.0, pad.y + r.nextDouble(),
                        pad.z + (r.nextDouble() - 0.5) * 3.0,
                        (r.nextDouble() - 0.5) * 0.1, 0.15 + r.nextDouble() * 0.1, (r.nextDouble() - 0.5) * 0.1);
            }
        }
        // The same three-sample plume as in flight, taken from the EndingScript path and heading.
        for (int i = 0; i < 3; i++) {
            double t2 = st - i / 3.0;
            Vec3 p = EndingScript.missileAt(a, t2);
            Vec3 back = EndingScript.missileHeading(a, t2).scale(-1.6);
            Vec3 c = p.add(back);
            level.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true, c.x, c.y, c.z,
                    (r.nextDouble() - 0.5) * 0.04, 0.01, (r.nextDouble() - 0.5) * 0.04);
            level.addAlwaysVisibleParticle(ParticleTypes.FLAME, true, c.x, c.y, c.z,
                    back.x * 0.1, back.y * 0.1, back.z * 0.1);
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hit) {
        int stage = stage();
        // Only READY and ARMING missiles react to use.
        if (stage != READY && stage != ARMING) {
            return InteractionResult.PASS;
        }
        // On the client, and for a player that is not a ServerPlayer, the use is reported as a
        // success with no state change; the server does the arming.
        if (!(this.level() instanceof ServerLevel level) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // Server tick counter; lastUse is kept on this clock and is neither synched nor saved.
        int now = level.getServer().getTickCount();
        int arm = arm();
        // Example: if the last use was at tick 100, a use at tick 111 is more than 10 ticks later,
        // so the meter restarts at 0.
        if (stage == READY || now - lastUse > 10) {
            // A first use, or one after more than 10 idle ticks, starts the meter over.
            arm = 0;
            setStage(ARMING);
            level.playSound(null, this.getX(), this.getY() + 1.5, this.getZ(),
                    ModRegistry.MISSILE_ARM.get(), SoundSource.BLOCKS, 1.6F, 1.0F);
        } else {
            // Each use adds the ticks since the last one, 1 to 5.
            int was = arm;
            // Two uses in the same tick still add 1, and gaps longer than 5 ticks add only 5; with
            // a use every 4 ticks the meter fills after 15 further uses.
            arm = Math.min(ARM_TICKS, arm + Mth.clamp(now - lastUse, 1, 5));
            // Ring once when the meter crosses 20 and 40.
            if ((was < 20 && arm >= 20) || (was < 40 && arm >= 40)) {
                level.playSound(null, this.getX(), this.getY() + 1.5, this.getZ(),
                        ModRegistry.MISSILE_ARM.get(), SoundSource.BLOCKS, 1.6F, arm >= 40 ? 1.2F : 1.1F);
            }
        }
        // Recorded after every accepted use, including the one that restarts the meter.
        lastUse = now;
        this.entityData.set(ARM, arm);
        // Integer bars out of 10; example: arm 35 gives 350 / 60 = 5 filled and 5 empty.
        int bars = arm * 10 / ARM_TICKS;
        sp.sendOverlayMessage(Component.translatable("message.zensalio.device_arming",
                        "\u25AE".repeat(bars) + "\u25AF".repeat(10 - bars))
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        // At a full meter the missile turns ARMED, which ends interaction because ARMED is neither
        // READY nor ARMING.
        if (arm >= ARM_TICKS) {
            level.playSound(null, this.getX(), this.getY() + 1.5, this.getZ(),
                    ModRegistry.MISSILE_ARMED.get(), SoundSource.BLOCKS, 2.5F, 1.0F);
            setStage(ARMED);
            // Passes the arming player to LaunchEvents.launched.
            LaunchEvents.launched(level, this, sp);
        }
        return InteractionResult.SUCCESS;
    }

    public void launchNow(ServerLevel level) {
        // A missile already ARMED or in FLIGHT is left alone.
        if (stage() == FLIGHT || stage() == ARMED) {
            return;
        }
        // Fills the meter and passes no player to LaunchEvents.launched.
        this.entityData.set(ARM, ARM_TICKS);
        setStage(ARMED);
        LaunchEvents.launched(level, this, null);
    }

    public void setStage(int stage) {
        this.entityData.set(STAGE, stage);
        // Restarts stageTime at 0 for the new stage.
        this.entityData.set(STAGE_AT, (int) this.level().getGameTime());
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage is ignored.
        return false;
    }

    @Override
    public boolean isPickable() {
        // Cannot be targeted during flight or the escaped cut.
        return stage() != FLIGHT && stage() != ESCAPED;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * ARMED is numbered above FLIGHT, so armed missiles also render at any distance.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        // Always rendered from flight on; otherwise within 128 blocks.
        return stage() >= FLIGHT || d < 128 * 128;
    }

    /**
     * The numeric test keeps FOLDED through ARMING; ARMED is added separately.
     */
    @Override
    public boolean shouldBeSaved() {
        // Flights and escaped cuts are not saved; armed missiles are.
        return stage() < FLIGHT || stage() == ARMED;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Only the stage is stored, so the meter, stage start and cut data come back at their
        // defined defaults. A missing tag reads as READY. FOLDED and UNFOLD also reload as READY.
        int s = input.getIntOr("Stage", READY);
        // An interrupted flight or arming reloads as ready; armed stays armed.
        this.entityData.set(STAGE, s == ARMED ? ARMED : (s >= FLIGHT ? READY : Math.max(READY, s == ARMING ? READY : s)));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Written as the raw stage id; readAdditionalSaveData maps it back.
        output.putInt("Stage", stage());
    }
}
