/*
 * Small infected whose only attack of its own is a short lunge. Each Crawler gets one of three
 * variants at random, and the legs-only variant never leaps. The leap is shared between two
 * methods: chooseArmed gates it with a cooldown, a distance window and line of sight, then starts
 * the LEAP move. tickOwnMove then drives that move by move tick, aiming, launching on tick 4, and
 * biting on the first bounding-box contact. leapCd and leapHit carry the state between the two
 * calls.
 */
package net.zensalio.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * THE CRAWLER
 *
 * A small, fast infected that comes in three variants. It does not grab or scream
 * on sight; instead, close in, it leaps at its target and the bite infects.
 */
public class Crawler extends InfectedHuman {
    // ---- Variants ---------------------------------------------------------------------
    public static final int UPPER = 0;
    /**
     * Only LEGS is tested in this file: chooseArmed refuses to leap for it.
     */
    public static final int LEGS  = 1;
    public static final int HALF  = 2;

    // The leap move and its timing.
    public static final int LEAP  = 59;
    /**
     * Ticks 0 to 3 aim, tick 4 launches, and the remaining ticks are airtime in which contact can
     * bite.
     */
    public static final int LEAP_TICKS = 16;
    public static final int LEAP_LAUNCH = 4;

    // ---- State ------------------------------------------------------------------------
    private int leapCd = 30;
    /**
     * Cleared when a leap starts and set on first contact, so each leap bites at most once.
     */
    private boolean leapHit;

    public Crawler(EntityType<? extends Crawler> type, Level level) {
        super(type, level);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.42)
                .add(Attributes.ATTACK_DAMAGE, 2.5)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                // Climbs over rubble and stairs.
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 8.0);
    }

    /**
     * nextInt(3) yields 0, 1 or 2, so each of UPPER, LEGS and HALF is equally likely.
     */
    @Override protected int defaultVariant() { return random.nextInt(3); }

    @Override
    public void startRise() {
        startMove(1, 14);
        getNavigation().stop();
        if (level() instanceof ServerLevel sl) {
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.CRAWLER_AMBIENT.get(),
                    SoundSource.HOSTILE, 1.2f, 0.9f + random.nextFloat() * 0.3f);
        }
    }

    @Override public int infectionPerHit() { return 8; }
    @Override protected boolean doGrab() { return false; }
    @Override protected boolean screamsOnSight() { return false; }

    // ---- Leap -------------------------------------------------------------------------

    /**
     * Leaps at a target 1.8 to 5 blocks away, in sight, when grounded and off
     * cooldown. The legs-only variant never leaps.
     */
    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        // Decremented before every other check, so the cooldown runs down only on calls to this
        // method, including calls from the LEGS variant and calls while airborne.
        leapCd--;
        if (variant() == LEGS || leapCd > 0 || !onGround()) return false;
        double d = distanceTo(target);
        // For example, a target 4 blocks away in sight qualifies, and the next leap then waits 50
        // to 89 further calls; at 1.5 blocks the method returns false.
        if (d > 1.8 && d < 5.0 && hasLineOfSight(target)) {
            leapCd = 50 + random.nextInt(40);
            leapHit = false;
            getNavigation().stop();
            faceTarget(target);
            startMove(LEAP, LEAP_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CRAWLER_AMBIENT.get(),
                    SoundSource.HOSTILE, 1.4f, 1.3f);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int mv) {
        // Navigation halts on every tick of any own move; moves other than LEAP get nothing more
        // here.
        getNavigation().stop();
        if (mv != LEAP) return;
        int t = moveTicks();
        LivingEntity target = getTarget();
        if (t < LEAP_LAUNCH) {
            if (target != null) faceTarget(target);
            return;
        }
        if (t == LEAP_LAUNCH && target != null) {
            // Launch toward the target, with an upward arc.
            Vec3 d = target.position().subtract(position());
            Vec3 h = new Vec3(d.x, 0, d.z);
            // A target almost straight above or below gives a horizontal length under 0.01, so the
            // lunge falls back to the body's facing.
            h = h.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0, yBodyRot) : h.normalize();
            // At 3 blocks the speed is 0.35 + 0.33 = 0.68; from about 4.55 blocks onward it caps
            // at 0.85.
            double sp = Math.min(0.85, 0.35 + Math.sqrt(d.horizontalDistanceSqr()) * 0.11);
            setDeltaMovement(h.x * sp, 0.36, h.z * sp);
            // Marks the velocity change so clients see the launch.
            needsSync = true;
        }
        if (t > LEAP_LAUNCH && !leapHit && target != null && target.isAlive()
                && getBoundingBox().inflate(0.35).intersects(target.getBoundingBox())) {
            // Set before moveHit, so a contact that moveHit rejects still uses up this leap's
            // bite.
            leapHit = true;
            if (moveHit(level, target, 4f, 0.2, 0.1)) {
                // Adds the same 8 that infectionPerHit reports, and only when moveHit reports a
                // landed hit.
                FleshInfection.add(target, 8);
                level.playSound(null, target.getX(), target.getY(), target.getZ(),
                        ModRegistry.INFECTED_BITE.get(), SoundSource.HOSTILE, 1f, 1.3f);
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), target.getX(),
                        target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                        8, 0.2, 0.2, 0.2, 0.04);
            }
        }
    }

    // ---- Lifecycle --------------------------------------------------------------------
    @Override
    protected int extraDeathDuration() { return 24; }

    @Override
    protected void deathEffects(ServerLevel level, int t) {
        if (t == 2) level.sendParticles(ModRegistry.BLOOD_MIST.get(),
                getX(), getY() + 0.4, getZ(), 10, 0.3, 0.2, 0.3, 0.04);
        // With these bounds, drops fall on death ticks 12, 18, 24 and 30.
        if (t > 8 && t < 34 && t % 6 == 0)
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    getX(), getY() + 0.2, getZ(), 3, 0.3, 0.05, 0.3, 0.02);
    }

    // ---- Sound identity ---------------------------------------------------------------
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.CRAWLER_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource src) { return ModRegistry.CRAWLER_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.CRAWLER_DEATH.get(); }
    @Override protected SoundEvent getStepSound() { return ModRegistry.CRAWLER_SKITTER.get(); }
    @Override protected float getStepEvery() { return 0.8f; }
    @Override public int getAmbientSoundInterval() { return 100; }
}
