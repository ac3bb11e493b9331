/*
 * Runs a scripted, invulnerable entity through five timed moves: it starts twelve blocks under a
 * target, rises to it, seats the target as its passenger, carries it along an eased cubic bezier
 * to a stored spot, releases it there, then sinks away and removes itself. sendFor must be called
 * first, because it stores the victim, set-down point and outward direction that every tick reads.
 * tick checks whether the victim is still present, then dispatches on currentMove() to one
 * per-move method, and each of these calls startMove for the next move once its tick threshold is
 * reached. The HELD synced value carries the held entity's id, or -1 when nothing is held.
 */
package net.zensalio.entity;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * Rises under the target's feet, seizes them via a passenger bond, lifts them
 * over a bezier arc and sets them back down at the stored spot.
 */
public class VoidHand extends CreepypastaEntity implements VoidKin {

    /**
     * Move ids passed to startMove and compared with currentMove() in tick; the normal order is
     * RISE, GRIP, CARRY, OPEN, SINK.
     */
    public static final int RISE = 1;
    public static final int GRIP = 2;
    public static final int CARRY = 3;
    public static final int OPEN = 4;
    public static final int SINK = 5;

    /**
     * Thresholds compared with moveTicks(), and each startMove call passes its threshold plus 2.
     * OPEN_LET_GO is the tick inside OPEN at which the victim is released, before OPEN ends at 18.
     */
    public static final int RISE_TICKS = 26;
    public static final int GRIP_TICKS = 12;
    public static final int OPEN_TICKS = 18;
    public static final int OPEN_LET_GO = 7;
    public static final int SINK_TICKS = 50;

    /**
     * Id of the held entity, or -1 when empty; set in grab, cleared in letGo, read through held().
     */
    private static final EntityDataAccessor<Integer> HELD = SynchedEntityData
            .defineId(VoidHand.class, EntityDataSerializers.INT);

    /**
     * Null until sendFor runs; tick discards a hand still lacking victim or set-down spot after
     * tick 5.
     */
    private Entity victim;
    private Vec3 setDown;
    /** Outward direction; the hand faces against it and sinks along it. */
    private Vec3 outward = new Vec3(0, 0, 1);
    /**
     * carryFrom is fixed when GRIP ends; carryTicks keeps its default of 40 until tickGrip
     * replaces it with a distance-based length.
     */
    private Vec3 carryFrom;
    private int carryTicks = 40;

    public VoidHand(EntityType<? extends VoidHand> type, Level level) {
        super(type, level);
        // No physics and no gravity because every position comes from setPos in the moves,
        // including passing through the ground.
        noPhysics = true;
        setNoGravity(true);
        xpReward = 0;
        // Together with removeWhenFarAway returning false, this keeps the hand from despawning
        // mid-carry.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HELD, -1);
    }

    @Override
    protected void registerGoals() {
        // Purely scripted via the move timeline.
    }

    public void sendFor(Entity who, Vec3 at, Vec3 outward) {
        this.victim = who;
        this.setDown = at;
        this.outward = outward;
        // Start well below the feet so the rise reads as coming out of the ground.
        Vec3 start = who.position().add(0, -12.0, 0);
        setPos(start.x, start.y, start.z);
        // faceInward turns with a 360-degree step, so the hand snaps straight to the new yaw.
        faceInward();
        startMove(RISE, RISE_TICKS + 2);
    }

    public int held() {
        return entityData.get(HELD);
    }

    /** Turn to face against the outward direction. */
    private void faceInward() {
        // Example: outward (0, 0, 1) gives atan2(-1, -0) = -90 degrees, minus 90 is -180, so the
        // hand faces negative z, against the outward direction.
        float yaw = (float) (Mth.atan2(-outward.z, -outward.x) * (180.0 / Math.PI)) - 90f;
        turnTo(yaw, 360f);
    }

    /**
     * approachDegrees moves at most step degrees toward want; copying the result into yRotO and
     * the body and head rotations keeps every rotation field equal, so none lags behind.
     */
    private void turnTo(float want, float step) {
        float yaw = Mth.approachDegrees(getYRot(), want, step);
        setYRot(yaw);
        yRotO = yaw;
        setYBodyRot(yaw);
        setYHeadRot(yaw);
    }

    /** Carry the player with a faint wobble so the suspension feels alive, not locked. */
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // The sine wobble is at most 0.03 blocks on x and only during CARRY; the rider sits 0.05
        // above the hand's origin.
        float shake = currentMove() == CARRY ? Mth.sin(tickCount * 0.9f) * 0.03f : 0f;
        moveFunction.accept(passenger, getX() + shake, getY() + 0.05, getZ());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Allows at most one passenger, which is the victim.
        return getPassengers().isEmpty();
    }

    @Override
    public void tick() {
        super.tick();
        // All move logic runs on the server only.
        if (!(level() instanceof ServerLevel level)) return;
        if ((victim == null || setDown == null) && tickCount > 5 && currentMove() != SINK) {
            discard();
        }

        int move = currentMove();
        int t = moveTicks();

        // If the grip slips (anything but the hand letting go itself), sink and leave.
        boolean gone = victim == null || !victim.isAlive() || victim.isRemoved()
                || victim.level() != level;
        // OPEN and SINK are excluded because the hand has already released or is releasing the
        // victim on purpose there.
        if (gone && move != OPEN && move != SINK) {
            letGo();
            startMove(SINK, SINK_TICKS + 2);
            return;
        }

        switch (move) {
            case RISE -> tickRise(level, t);
            case GRIP -> tickGrip(level, t);
            case CARRY -> tickCarry(level, t);
            case OPEN -> tickOpen(level, t);
            case SINK -> {
                // Each sinking tick drifts 0.12 blocks along outward and drops 0.32 + 0.01t, so at
                // t = 20 it falls 0.52 blocks that tick.
                setPos(getX() + outward.x * 0.12, getY() - 0.32 - t * 0.01, getZ() + outward.z * 0.12);
                if (t >= SINK_TICKS) discard();
            }
            default -> {
                // No active move: a stray arm. Go away.
                if (tickCount > 4) discard();
            }
        }
    }

    private void tickRise(ServerLevel level, int t) {
        Entity v = victim;
        if (t == 0) {
            level.playSound(null, v.getX(), v.getY(), v.getZ(),
                    ModRegistry.VOID_HAND_RISE.get(), SoundSource.HOSTILE, 3.0F, 0.9f + random.nextFloat() * 0.15f);
        }
        // Slow the target and pull it down while the hand closes in on them.
        v.setDeltaMovement(v.getDeltaMovement().multiply(0.6, 0.0, 0.6).add(0, -0.06, 0));
        // Marks the changed velocity to be sent to the client, so the slowdown also applies to
        // players.
        v.syncVelocity = true;
        v.resetFallDistance();

        Vec3 aim = v.position().add(0, -0.25, 0);
        Vec3 to = aim.subtract(position());
        double d = to.length();
        // The step grows by 0.04 each tick, so 0.35 at t = 0 and 0.75 at t = 10, and it is capped
        // at the remaining distance so the hand never overshoots the aim point.
        double step = Math.min(d, 0.35 + t * 0.04);
        Vec3 next = d > 0.0001 ? position().add(to.scale(step / d)) : position();
        setPos(next.x, next.y, next.z);

        // Grabs on reaching within 0.7 blocks or when RISE times out; the isPassenger check keeps
        // a victim already riding something from being seized.
        if (d < 0.7 || t >= RISE_TICKS) {
            if (!v.isPassenger()) grab(level, v);
        }
    }

    private void grab(ServerLevel level, Entity v) {
        v.startRiding(this, true, true);
        // HELD is synced so clients learn which entity is held.
        entityData.set(HELD, v.getId());
        startMove(GRIP, GRIP_TICKS + 2);
        level.playSound(null, v.getX(), v.getY(), v.getZ(),
                ModRegistry.VOID_HAND_GRIP.get(), SoundSource.HOSTILE, 2.2F, 0.85f + random.nextFloat() * 0.2f);
        level.playSound(null, v.getX(), v.getY(), v.getZ(),
                ModRegistry.VOID_CATCH.get(), SoundSource.PLAYERS, 1.2F, 1.0f);
        if (v instanceof LivingEntity living) {
            // Living victims take 4 damage from the fell-out-of-world source and get 70 ticks of
            // Darkness with hidden particles.
            living.hurtServer(level, level.damageSources().fellOutOfWorld(), 4.0f);
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0, false, false));
        }
        if (v instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.translatable("message.zensalio.void_caught")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
        }
    }

    /** Short settle into a hold, then the travel curve is laid out. */
    private void tickGrip(ServerLevel level, int t) {
        keepHold();
        // A little lift as it shoulders its load.
        setPos(getX(), getY() + 0.04, getZ());
        if (t >= GRIP_TICKS) {
            carryFrom = position();
            double dist = carryFrom.distanceTo(setDown);
            // Carry length is one tick per 1.15 blocks, clamped to 34..90: 23 blocks gives 20,
            // raised to 34; 57.5 blocks gives 50; 200 blocks is capped at 90.
            carryTicks = Mth.clamp((int) (dist / 1.15), 34, 90);
            startMove(CARRY, carryTicks + 2);
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.VOID_HAND_LIFT.get(), SoundSource.HOSTILE, 2.6F, 0.9f);
        }
    }

    private void tickCarry(ServerLevel level, int t) {
        keepHold();
        // Using t + 1 reaches k = 1 on the final tick; with carryTicks 50, t = 24 gives k = 0.5
        // and smoothstep s = 0.5, while ends move slower than the middle.
        float k = Math.min(1f, (t + 1) / (float) carryTicks);
        float s = k * k * (3f - 2f * k); // smoothstep ease

        // Cubic bezier from the pickup point, up and over, down to the set-down spot.
        Vec3 p0 = carryFrom;
        // p3 is just above the set-down spot, and p2 lies 6 blocks out along outward and 3.5 up,
        // so the descent comes in from outside.
        Vec3 p3 = setDown.add(0, 0.1, 0);
        Vec3 p2 = p3.add(outward.scale(6.0)).add(0, 3.5, 0);
        // p1 sits directly above the pickup, at least 6 blocks up and never more than 8 below p2,
        // so the curve first leaves straight upward.
        Vec3 p1 = new Vec3(p0.x, Math.max(p0.y + 6.0, p2.y - 8.0), p0.z);

        double u = 1 - s;
        Vec3 at = p0.scale(u * u * u)
                .add(p1.scale(3 * u * u * s))
                .add(p2.scale(3 * u * s * s))
                .add(p3.scale(s * s * s));
        setPos(at.x, at.y, at.z);
        faceInward();
        // Integer halving plays the second lift sound exactly once, near mid-carry.
        if (t == carryTicks / 2) {
            level.playSound(null, at.x, at.y, at.z,
                    ModRegistry.VOID_HAND_LIFT.get(), SoundSource.HOSTILE, 1.4F, 1.15f);
        }
        if (t >= carryTicks) {
            // Snaps to p3 so the carry ends on the set-down point.
            setPos(p3.x, p3.y, p3.z);
            startMove(OPEN, OPEN_TICKS + 2);
            level.playSound(null, p3.x, p3.y, p3.z,
                    ModRegistry.VOID_HAND_OPEN.get(), SoundSource.HOSTILE, 2.0F, 1.0f);
        }
    }

    private void tickOpen(ServerLevel level, int t) {
        // The victim stays seated for ticks 0 to 6 of OPEN and is released on tick 7.
        if (t < OPEN_LET_GO) keepHold();
        if (t == OPEN_LET_GO) {
            letGo();
            Entity v = victim;
            if (v != null && v.isAlive()) {
                Vec3 to = setDown;
                if (v instanceof ServerPlayer sp) {
                    // An empty relative-flag set makes the player teleport absolute while keeping
                    // their current rotation.
                    sp.teleportTo(level, to.x, to.y, to.z, Set.of(), sp.getYRot(), sp.getXRot(), true);
                } else {
                    v.teleportTo(to.x, to.y, to.z);
                }
                // Zeroed velocity and fall distance mean the carry causes no fall damage on
                // landing.
                v.setDeltaMovement(Vec3.ZERO);
                v.resetFallDistance();
                // A brief stagger after being set down.
                if (v instanceof LivingEntity living) {
                    living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 1, false, false));
                }
            }
        }
        if (t >= OPEN_TICKS) {
            startMove(SINK, SINK_TICKS + 2);
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.VOID_HAND_SINK.get(), SoundSource.HOSTILE, 1.8F, 0.9f);
        }
    }

    /** Re-seat the victim if the rider link broke and kill the fall clock. */
    private void keepHold() {
        Entity v = victim;
        // Re-seats only a living victim that is riding nothing, so a victim moved onto another
        // vehicle is left there.
        if (v != null && v.isAlive() && v.getVehicle() != this && !v.isPassenger()) {
            v.startRiding(this, true, true);
        }
        // Reset every hold tick so fall distance never builds up while carried.
        if (v != null) v.resetFallDistance();
    }

    private void letGo() {
        ejectPassengers();
        entityData.set(HELD, -1);
    }

    // The hand cannot be damaged, pushed or collided with.

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false makes every damage attempt fail.
        return false;
    }

    @Override
    public boolean isInvulnerable() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not written to disk, so an unloaded hand is gone instead of resuming mid-move.
        return false;
    }

    // Silent: its sounds are played explicitly by the moves.
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    protected SoundEvent getStepSound() {
        return null;
    }
}
