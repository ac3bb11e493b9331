package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.GardenEvents;

/**
 * The garden gate: a door entity driven by a synced state int. The server advances the state
 * and plays its sounds; clients time the animation from when the state last changed, and
 * {@link #openAmount} turns state and time into how far the door is open.
 */
public class GardenGate extends Entity {

    /**
     * The values are synced and saved as ints, so they must keep their numbers.
     */
    public static final int LOCKED = 0;
    public static final int UNLOCKING = 1; // key goes in, lock drops off
    public static final int OPENING = 2;   // the door swings wide
    public static final int OPEN = 3;      // held wide
    public static final int SLAMMING = 4;
    public static final int SHUT = 5;
    public static final int REOPENING = 6; // swinging open again from SHUT

    /**
     * Ticks spent in UNLOCKING before the switch to OPENING.
     */
    public static final int UNLOCK_TICKS = 64;
    // Animation beats within UNLOCKING.
    public static final int KEY_IN = 14;
    public static final int KEY_TURNED = 28;
    public static final int LOCK_SPRUNG = 34;
    public static final int OPEN_TICKS = 56;
    public static final int SLAM_TICKS = 9;

    /** Peak swing, degrees about the hinge. */
    public static final float OPEN_ANGLE = 104f;

    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(GardenGate.class, EntityDataSerializers.INT);

    /**
     * The client tick at which the state last changed. The client keeps no counter of its own, so
     * this stands in for stateTicks.
     */
    private int clientStateStart;
    private int stateTicks; // server-side animation clock
    private boolean swungOpenPending; // loaded mid-unlock: the swung-open event is still to fire

    public GardenGate(EntityType<? extends GardenGate> type, Level level) {
        super(type, level);
        // stays fixed where it was placed
        noPhysics = true;
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STATE, LOCKED);
    }

    public int state() {
        return entityData.get(STATE);
    }

    /** Animation time in the current state, client-interpolated via {@code partialTick}. */
    public float stateTime(float partialTick) {
        return level().isClientSide()
                ? tickCount - clientStateStart + partialTick
                : stateTicks + partialTick;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The state only changes through sync, so this marks the start of the new state's
        // animation.
        if (STATE.equals(key)) clientStateStart = tickCount;
    }

    private void set(int state) {
        entityData.set(STATE, state);
        // Every state change restarts the server clock, even when it sets the same state again.
        stateTicks = 0;
    }

    // --- queries ---------------------------------------------------------------------------------

    public boolean isShut() {
        int s = state();
        // UNLOCKING and SLAMMING count as shut; REOPENING already counts as open.
        return s == LOCKED || s == UNLOCKING || s == SLAMMING || s == SHUT;
    }

    // --- server mutations ------------------------------------------------------------------------

    /** Starts the unlock sequence; does nothing unless locked. */
    public void unlock() {
        if (state() == LOCKED) set(UNLOCKING);
    }

    /**
     * Opens the gate: reopens it when shut or slamming, starts unlocking when locked.
     *
     * @param instant jump straight to {@link #OPEN} without animation or sound
     */
    public void open(boolean instant) {
        int s = state();
        // Instant opening works from any state, including LOCKED, and skips the unlock events.
        // Non-instant opening does nothing while already open or opening.
        if (instant) set(OPEN);
        else if (s == SHUT || s == SLAMMING) set(REOPENING);
        else if (s == LOCKED) set(UNLOCKING);
    }

    /** Slams the door shut if it is open or opening. */
    public void slam() {
        int s = state();
        if (s == OPEN || s == OPENING || s == REOPENING) set(SLAMMING);
    }

    // --- server loop ---------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        // periodically discard a gate that is no longer at its home position
        if (tickCount % 100 == 13 && !GardenEvents.isGateHome(blockPosition())) {
            discard();
            return;
        }
        if (swungOpenPending) {
            swungOpenPending = false;
            GardenEvents.gateSwungOpen(level, this);
        }
        stateTicks++;
        int t = stateTicks;
        double x = getX(), y = getY() + 1.5, z = getZ();

        switch (state()) {
            case UNLOCKING -> {
                if (t == 2)
                    level.playSound(null, x, y, z, ModRegistry.GATE_KEY_IN.get(), SoundSource.BLOCKS, 1.6f, 1.0f);
                if (t == 16)
                    level.playSound(null, x, y, z, ModRegistry.GATE_UNLOCK.get(), SoundSource.BLOCKS, 2f, 1.0f);
                // the lock and chain fall away
                if (t == 34) {
                    level.playSound(null, x, y, z, ModRegistry.GATE_CHAIN_DROP.get(), SoundSource.BLOCKS, 2f, 1.0f);
                    level.sendParticles(ParticleTypes.CRIT, x - 1.0, y - 0.3, z, 10, 0.2, 0.2, 0.2, 0.1);
                }
                if (t >= UNLOCK_TICKS) {
                    set(OPENING);
                    GardenEvents.gateSwungOpen(level, this);
                }
            }
            case OPENING, REOPENING -> {
                if (t == 1)
                    level.playSound(null, x, y, z, ModRegistry.GATE_CREAK.get(), SoundSource.BLOCKS, 2.4f,
                            state() == REOPENING ? 1.05f : 0.9f);
                if (t >= OPEN_TICKS) {
                    set(OPEN);
                    level.playSound(null, x, y, z, ModRegistry.GATE_SLAM.get(), SoundSource.BLOCKS, 0.8f, 1.4f);
                }
            }
            case SLAMMING -> {
                if (t == 1)
                    level.playSound(null, x, y, z, ModRegistry.GATE_CREAK.get(), SoundSource.BLOCKS, 1.6f, 1.6f);
                if (t >= SLAM_TICKS) {
                    set(SHUT);
                    level.playSound(null, x, y, z, ModRegistry.GATE_SLAM.get(), SoundSource.BLOCKS, 3f, 1.0f);
                    level.sendParticles(ParticleTypes.CRIT, x - 1.5, y, z, 14, 1.2, 1.2, 0.1, 0.05);
                }
            }
            default -> {}
        }
    }

    /**
     * How far the door is open (0 shut … 1 swung wide) for a state and the time spent in it.
     * The shut state adds a small decaying rattle after a slam.
     */
    public static float openAmount(int state, float t) {
        float amount = switch (state) {
            case OPENING, REOPENING -> {
                float time = Mth.clamp(t / OPEN_TICKS, 0, 1);
                // a small initial lift, the eased swing, then a brief settle at the end
                float lift = time < 0.12f ? 0.03f * Mth.sin(time / 0.12f * Mth.PI) : 0f;
                float swing = time < 0.12f ? 0f : smooth((time - 0.12f) / 0.88f);
                float seat = time > 0.9f ? -0.03f * Mth.sin((time - 0.9f) / 0.1f * Mth.PI) : 0f;
                yield lift + swing * (1f - lift) + seat;
            }
            case OPEN -> 1f;
            case SLAMMING -> {
                float time = Mth.clamp(t / SLAM_TICKS, 0, 1);
                // At t = 4.5 of 9 ticks, 1 - 0.25 = 0.75 open.
                yield 1f - time * time; // quadratic: accelerates shut
            }
            case SHUT -> {
                // The rattle is gone once t reaches 12 ticks.
                float k = Math.max(0f, 1f - t / 12f); // rattle decaying to nothing
                yield Math.abs(0.025f * k * Mth.sin(t * 2.4f));
            }
            default -> 0f; // LOCKED / UNLOCKING: shut
        };
        return amount;
    }

    /** Smoothstep 0→1 — eases the swing in and out. */
    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    // --- world hooks ---------------------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean shouldBeSaved() { return true; }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        int s = input.getIntOr("State", LOCKED);
        // Saves taken mid-animation load as the state the animation would end in.
        if (s == UNLOCKING) {
            s = OPENING;
            swungOpenPending = true;
        }
        if (s == OPENING || s == REOPENING) s = OPEN;
        if (s == SLAMMING) s = SHUT;
        entityData.set(STATE, s);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("State", state());
    }

    /**
     * The hinge's world position for a gate structure at origin {@code o}.
     */
    public static Vec3 hingeFor(BlockPos o) {
        // For an origin of (0, 64, 0) this gives (2.0, 65.0, 12.5).
        return new Vec3(o.getX() + 2.0, o.getY() + 1.0, o.getZ() + 12 + 0.5);
    }
}
