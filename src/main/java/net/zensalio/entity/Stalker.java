/*
 * An infected wall-climbing monster that attacks by pouncing or by dropping from a wall, then pins
 * and bites whatever it lands on. chooseArmed starts either a DROP or a POUNCE move, based on
 * cooldowns, distance and height. tickOwnMove then advances the active move each tick, and both
 * aerial moves share landing(), which switches to PIN on contact. The landed flag and pinned field
 * carry state between these calls. The synced CLIMBING flag, updated in tick() while the stalker
 * is pressed to a wall in midair, feeds animAction, the drop check and the falling-dust effect.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

public class Stalker extends InfectedHuman {

    /**
     * Move ids and their durations in ticks. POUNCE_LAUNCH is the pounce tick on which it leaps,
     * and PIN_BITES are the pin ticks on which it bites.
     */
    public static final int POUNCE = 50;
    public static final int POUNCE_TICKS = 30;
    public static final int POUNCE_LAUNCH = 8;
    public static final int PIN = 51;
    public static final int PIN_TICKS = 32;
    public static final int[] PIN_BITES = {10, 24};
    public static final int DROP = 52;
    public static final int DROP_TICKS = 30;

    /**
     * Synced to clients so they can show the climbing pose through animAction.
     */
    private static final EntityDataAccessor<Boolean> CLIMBING =
            SynchedEntityData.defineId(Stalker.class, EntityDataSerializers.BOOLEAN);

    /**
     * Pounce cooldown; it starts at 40, so a new stalker cannot pounce at once. Both cooldowns
     * count down only when chooseArmed runs.
     */
    private int pounceCd = 40;
    private int dropCd = 0;
    /**
     * False from the start of a leap until it first touches the target or the ground; this keeps a
     * move from pinning twice or puffing a second dust cloud.
     */
    private boolean landed = true;
    /**
     * The target held down during PIN; cleared when the pin ends or the target is lost.
     */
    private LivingEntity pinned;

    public Stalker(EntityType<? extends Stalker> type, Level level) {
        super(type, level);
        this.xpReward = 14;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 32.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D)
                .add(Attributes.SAFE_FALL_DISTANCE, 20.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLIMBING, false);
    }

    @Override
    public int animAction() {
        return entityData.get(CLIMBING) ? 1 : 0;
    }

    /** Rises in place with a low call. */
    @Override
    public void startRise() {
        // Starts a 34-tick move with id 1 and halts pathing so it rises in place.
        startMove(1, 34);
        getNavigation().stop();
        if (level() instanceof ServerLevel server) {
            server.playSound(null, getX(), getY(), getZ(), ModRegistry.STALKER_AMBIENT.get(),
                    SoundSource.HOSTILE, 2.0f, 0.7f);
        }
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Wall-climber navigation lets its paths run up vertical surfaces.
        return new WallClimberNavigation(this, level);
    }

    /** Climbs any wall it walks into, not only ones the navigator sees as climbable. */
    @Override
    public boolean onClimbable() {
        // Wall contact does not count as climbable during a move, so a pounce that hits a wall is
        // not turned into climbing.
        return (horizontalCollision && !inMove()) || super.onClimbable();
    }

    @Override
    public int infectionPerHit() {
        return 20;
    }

    @Override
    protected boolean doGrab() {
        return false; // it pounces, it never clamps
    }

    @Override
    protected boolean screamsOnSight() {
        return false;
    }

    // ---------- the pouncer brain ----------

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        // The cooldowns keep falling below zero between attacks, so they stay ready until reset.
        pounceCd--;
        dropCd--;
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);

        // target below, stalker on a wall — peel off and drop onto them
        boolean up = entityData.get(CLIMBING) || (!onGround() && horizontalCollision);
        // For example, clinging at y 70 with the target at y 66 and 3 blocks away horizontally
        // starts a drop, which cannot repeat for 60 calls.
        if (up && dropCd <= 0 && flat < 4.0 && target.getY() < getY() - 2.0) {
            dropCd = 60;
            startMove(DROP, DROP_TICKS);
            landed = false;
            getNavigation().stop();
            faceTarget(target);
            // A target straight below gives a zero direction instead of dividing by a near-zero
            // distance. At 3 blocks out, the sideways push is 3 × 0.12 = 0.36.
            Vec3 dir = flat < 0.001 ? Vec3.ZERO : new Vec3(dx / flat, 0, dz / flat);
            setDeltaMovement(dir.x * Math.min(0.5, flat * 0.12), 0.05, dir.z * Math.min(0.5, flat * 0.12));
            // Sends the new motion to clients at once so the leap does not lag.
            syncVelocity = true;
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.STALKER_POUNCE.get(),
                    SoundSource.HOSTILE, 1.8f, 1.1f);
            return true;
        }

        // pounce from the ground at mid range
        double d = distanceTo(target);
        // Pounces need 3 to 9.5 blocks of distance, solid footing and line of sight; the next
        // pounce then waits 70 to 109 calls.
        if (pounceCd <= 0 && d > 3.0 && d < 9.5 && onGround() && hasLineOfSight(target)) {
            pounceCd = 70 + random.nextInt(40);
            getNavigation().stop();
            faceTarget(target);
            startMove(POUNCE, POUNCE_TICKS);
            landed = false;
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        LivingEntity target = getTarget();
        int t = moveTicks();
        switch (move) {
            case POUNCE -> {
                // Wind-up on pounce ticks 0 to 7: it stands still and keeps turning toward the
                // target.
                if (t < POUNCE_LAUNCH) {
                    getNavigation().stop();
                    if (target != null) faceTarget(target);
                    return;
                }
                if (t == POUNCE_LAUNCH) {
                    // Without a target, it leaps 6 blocks in the direction it faces.
                    Vec3 to = target != null ? target.position().subtract(position())
                            : Vec3.directionFromRotation(0, getYRot()).scale(6);
                    double flat = Math.min(9.5, Math.sqrt(to.x * to.x + to.z * to.z));
                    Vec3 dir = new Vec3(to.x, 0, to.z).normalize();
                    // For a level target 8 blocks away, the horizontal speed is 0.96 and the
                    // vertical speed is 0.38. A target 2 blocks higher adds 0.16 of lift, and
                    // distance is capped at 9.5, giving at most 1.14.
                    setDeltaMovement(dir.x * flat * 0.12, 0.38 + Math.max(0, to.y) * 0.08, dir.z * flat * 0.12);
                    syncVelocity = true;
                    level.playSound(null, getX(), getY(), getZ(), ModRegistry.STALKER_POUNCE.get(),
                            SoundSource.HOSTILE, 1.8f, 0.9f + random.nextFloat() * 0.2f);
                } else {
                    landing(level, target, t, POUNCE_LAUNCH);
                }
            }
            case DROP -> landing(level, target, t, 0);
            case PIN -> tickPin(level, t);
            default -> getNavigation().stop();
        }
    }

    /** Shared landing check for pounce and drop: landing on the target pins it. */
    private void landing(ServerLevel level, LivingEntity target, int t, int from) {
        // Contact counts when its box, grown by half a block, touches the target's box, and only
        // while landed is still false.
        if (!landed && target != null && target.isAlive()
                && getBoundingBox().inflate(0.5).intersects(target.getBoundingBox())) {
            landed = true;
            pinned = target;
            // Landing on the target deals 5 damage and 10 infection, then replaces the current
            // move with PIN.
            moveHit(level, target, 5.0f, 0, 0);
            FleshInfection.add(target, 10);
            level.playSound(null, target.getX(), target.getY(), target.getZ(), ModRegistry.INFECTED_BITE.get(),
                    SoundSource.HOSTILE, 1.4f, 0.8f);
            startMove(PIN, PIN_TICKS);
            return;
        }
        // A miss needs more than 3 ticks past the leap and solid ground. A pounce (from 8) puffs
        // its cloud from tick 12 and ends after tick 16; a drop (from 0) does so after ticks 3 and
        // 8.
        if (t > from + 3 && onGround()) { // missed — touch down, then end the move
            if (!landed) {
                landed = true;
                level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.1, getZ(), 6, 0.5, 0.05, 0.5, 0.02);
            }
            if (t > from + 8) {
                endMove();
            }
        }
    }

    private void tickPin(ServerLevel level, int t) {
        LivingEntity p = pinned;
        // The pin ends early if the target dies or drifts more than 3 blocks away.
        if (p == null || !p.isAlive() || p.distanceTo(this) > 3.0f) {
            pinned = null; // target lost or out of reach
            endMove();
            return;
        }
        getNavigation().stop();
        faceTarget(p);
        Vec3 over = p.position().subtract(position());
        // Closes 30% of the gap to the target each tick and never moves upward while pinning.
        setDeltaMovement(over.x * 0.3, Math.min(0, getDeltaMovement().y), over.z * 0.3);
        p.setDeltaMovement(0, Math.min(0, p.getDeltaMovement().y), 0); // hold the target down
        p.syncVelocity = true;
        // A 6-tick Slowness at amplifier 6, with its particles and icon hidden, renewed every pin
        // tick so it lasts exactly as long as the hold.
        p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 6, 6, false, false, false));
        // Bites on pin ticks 10 and 24, each dealing 4 damage and 10 infection.
        for (int b : PIN_BITES) {
            if (t == b) {
                moveHit(level, p, 4.0f, 0, 0);
                FleshInfection.add(p, 10);
                level.playSound(null, p.getX(), p.getY(), p.getZ(), ModRegistry.INFECTED_BITE.get(),
                        SoundSource.HOSTILE, 1.2f, 0.75f + random.nextFloat() * 0.2f);
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), p.getX(), p.getY() + p.getBbHeight() * 0.6,
                        p.getZ(), 10, 0.25, 0.25, 0.25, 0.04);
            }
        }
        // On the last pin tick it lets go and springs back 0.6 horizontally and 0.3 up. If both
        // are at the same spot, it springs toward +x.
        if (t >= PIN_TICKS - 1) {
            pinned = null;
            Vec3 back = position().subtract(p.position());
            back = back.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : back.normalize();
            setDeltaMovement(back.x * 0.6, 0.3, back.z * 0.6);
            syncVelocity = true;
        }
    }

    // ---------- per-tick ----------

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) {
            return;
        }
        // climbing: pressed against a wall while airborne and not in a move
        boolean climbing = horizontalCollision && !onGround() && !inMove();
        if (climbing != entityData.get(CLIMBING)) {
            entityData.set(CLIMBING, climbing);
        }
        LivingEntity target = getTarget();
        // Applies while clinging above a target that is more than 1.5 blocks lower and within 7
        // blocks horizontally: dust every 3 ticks and a click every 20 ticks.
        if (climbing && target != null && target.getY() < getY() - 1.5 && Math.hypot(target.getX() - getX(),
                target.getZ() - getZ()) < 7.0) {
            if (tickCount % 3 == 0) { // dust falls from the wall it clings to
                BlockPos at = BlockPos.containing(getX(), getY() + 0.5, getZ());
                // The block in its facing direction is taken as the wall; if that is air, the
                // block above supplies the dust.
                BlockState wall = level.getBlockState(at.relative(getDirection()));
                BlockState dust = wall.isAir() ? level.getBlockState(at.above()) : wall;
                if (!dust.isAir()) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, dust),
                            getX(), getY() - 0.1, getZ(), 3, 0.4, 0.1, 0.4, 0.0);
                }
            }
            if (tickCount % 20 == 0) {
                level.playSound(null, getX(), getY() + 0.5, getZ(), ModRegistry.STALKER_CLICK.get(),
                        SoundSource.HOSTILE, 1.4f, 0.9f + random.nextFloat() * 0.2f);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Together with a safe fall distance of 20, this lets drops and wall releases cost it no
        // health.
        if (source.is(DamageTypes.FALL)) {
            return false; // immune to fall damage
        }
        return super.hurtServer(level, source, amount);
    }

    // ---------- audio ----------

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.STALKER_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.STALKER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.STALKER_DEATH.get();
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.STALKER_SKITTER.get();
    }

    @Override
    protected float getStepEvery() {
        return 0.9f;
    }
}
