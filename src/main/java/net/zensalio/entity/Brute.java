/*
 * Brute is an infected human with two moves of its own that are picked and then played out frame
 * by frame. chooseArmed counts down two cooldowns on each call and starts HURL before SMASH when
 * both are ready. tickOwnMove then runs the active move by its moveTicks(): SMASH lands one slam
 * at SMASH_HIT, while HURL grabs at HURL_GRAB, carries the target and throws it at HURL_THROW. The
 * held field links tickOwnMove and hurtServer, because a heavy hit during the hurl clears it and
 * that stops both the carry and the throw.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * A heavily armored infected human with 140 HP and 90% knockback resistance.
 *
 * <ul>
 *   <li><b>SMASH</b>: a ground slam at tick 16 that hits everything in a
 *       ring in front of it, damage falling off with distance.</li>
 *   <li><b>HURL</b>: grabs a close target at tick 9, carries it in front of
 *       itself and throws it at tick 22. A hit over 8 damage makes it let go.</li>
 * </ul>
 */
public class Brute extends InfectedHuman {
    // === SMASH ===
    public static final int SMASH = 55, SMASH_TICKS = 32, SMASH_HIT = 16;
    // === HURL ===
    public static final int HURL = 56, HURL_TICKS = 36, HURL_GRAB = 9, HURL_THROW = 22;
    /**
     * Both cooldowns drop by one on each chooseArmed call, so the starting values delay the first
     * smash and the first hurl; held stays set from the grab until the throw or a heavy hit.
     */
    private int smashCd = 40, hurlCd = 80;
    private LivingEntity held;

    public Brute(EntityType<? extends Brute> type, Level level) {
        super(type, level);
        this.xpReward = 30;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 140.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    public void startRise() {
        // rise in place with a roar
        startMove(1, 40);
        getNavigation().stop();
        if (level() instanceof ServerLevel server) {
            server.playSound(null, getX(), getY(), getZ(), ModRegistry.BRUTE_ROAR.get(),
                    SoundSource.HOSTILE, 3.0f, 0.8f);
        }
    }

    @Override
    public int infectionPerHit() {
        return 30;
    }

    @Override
    protected boolean doGrab() {
        return false;   // grabbing is done by the hurl instead
    }

    @Override
    protected SoundEvent screamSound() {
        return ModRegistry.BRUTE_ROAR.get();
    }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        smashCd--;
        hurlCd--;
        double d = distanceTo(target);
        // The hurl is tested first, so a ready hurl wins at close range. At distance 2.5 with both
        // ready it hurls; at 3.0 only the smash test (under 3.6) passes. Targets 2.5 or more tall
        // are never hurled, and the cooldown resets to 140–199.
        if (hurlCd <= 0 && d < 2.8 && target.getBbHeight() < 2.5f) {
            hurlCd = 140 + random.nextInt(60);
            getNavigation().stop();
            faceTarget(target);
            startMove(HURL, HURL_TICKS);
            return true;
        }
        if (smashCd <= 0 && d < 3.6) {
            // The smash cooldown resets to 80–119.
            smashCd = 80 + random.nextInt(40);
            getNavigation().stop();
            faceTarget(target);
            startMove(SMASH, SMASH_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.BRUTE_ROAR.get(),
                    SoundSource.HOSTILE, 2.0f, 1.1f);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        // Navigation is stopped on every tick of either move so the brute stays planted while it
        // plays out.
        getNavigation().stop();
        int t = moveTicks();
        LivingEntity target = getTarget();
        if (move == SMASH) {
            // Turning toward the target stops at the hit tick, so the slam direction is fixed once
            // tick 16 arrives.
            if (t < SMASH_HIT && target != null) faceTarget(target);
            if (t == SMASH_HIT) smash(level);
            return;
        }
        if (move == HURL) {
            if (t < HURL_GRAB && target != null) faceTarget(target);
            if (t == HURL_GRAB) {
                // The grab needs the target within 3.0 at tick 9; the target may have moved since
                // the 2.8 check in chooseArmed, and if it is out of reach the hurl ends at once.
                if (target != null && target.isAlive() && distanceTo(target) < 3.0) {
                    held = target;
                    level.playSound(null, target.getX(), target.getY(), target.getZ(),
                            ModRegistry.BRUTE_GRAB.get(), SoundSource.HOSTILE, 1.6f, 1.0f);
                } else {
                    endMove();   // nothing in reach: the hurl ends
                    return;
                }
            }
            // Carry the held target toward a point in front of the chest until the throw.
            LivingEntity h = held;
            // On ticks 10 to 21 the velocity is set to 35% of the gap to a point 1.4 ahead and 1.4
            // up, so a 2-block gap gives 0.7 per tick and the pull eases as the target closes in.
            if (h != null && t > HURL_GRAB && t < HURL_THROW) {
                Vec3 front = position().add(Vec3.directionFromRotation(0, this.yBodyRot).scale(1.4))
                        .add(0, 1.4, 0);
                Vec3 pull = front.subtract(h.position());
                h.setDeltaMovement(pull.scale(0.35));
                h.syncVelocity = true;
                h.resetFallDistance();                       // no fall damage from the carry
            }
            if (h != null && t == HURL_THROW) {
                Vec3 dir = Vec3.directionFromRotation(0, this.yBodyRot);
                h.hurtServer(level, damageSources().mobAttack(this), 5.0f);
                FleshInfection.add(h, 10);
                // Knockback resistance scales only the horizontal part of the throw. Resistance
                // 0.9 gives k = 0.1 and a horizontal factor of 0.19, resistance 1 or more gives a
                // straight-up toss, and the 0.75 lift always applies.
                double k = Math.max(0.0, 1.0 - h.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
                h.setDeltaMovement(dir.x * 1.9 * k, 0.75, dir.z * 1.9 * k);
                h.syncVelocity = true;
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.BRUTE_THROW.get(),
                        SoundSource.HOSTILE, 2.0f, 1.0f);
                // Clearing held ends this hurl's effects. If hurtServer already cleared it, h is
                // null and neither the carry nor the throw runs.
                held = null;
            }
        }
    }

    /** The ground slam: block particles around a ring and damage that falls off with distance. */
    private void smash(ServerLevel level) {
        // The slam centre is 1.2 blocks ahead of the feet along the body's facing.
        Vec3 c = position().add(Vec3.directionFromRotation(0, this.yBodyRot).scale(1.2));
        level.playSound(null, c.x, c.y, c.z, ModRegistry.BRUTE_SLAM.get(),
                SoundSource.HOSTILE, 3.0f, 0.9f + random.nextFloat() * 0.15f);
        // Read the ground under the ring and throw particles of whatever block is
        // there; particles only, no block is changed.
        BlockState under = level.getBlockState(BlockPos.containing(c.x, c.y - 0.5, c.z));
        int ring = 28;
        for (int i = 0; i < ring; i++) {
            double a = i * Math.PI * 2 / ring;
            // The radius takes the values 1.0, 2.5 and 4.0, so 28 angles give 84 ground samples;
            // air samples add no particles.
            for (double r = 1.0; r <= 4.0; r += 1.5) {
                double x = c.x + Math.cos(a) * r, z = c.z + Math.sin(a) * r;
                BlockState s = level.getBlockState(BlockPos.containing(x, c.y - 0.5, z));
                if (!s.isAir()) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, s),
                            x, c.y + 0.1, z, 2, 0.1, 0.05, 0.1, 0.15);
                }
            }
        }
        if (!under.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    c.x, c.y + 0.3, c.z, 30, 0.6, 0.3, 0.6, 0.3);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y + 0.3, c.z, 1, 0, 0, 0, 0);
        // Damage is 8 × max(0.4, 1 − d/5). At d = 1 that gives 6.4, and from d = 3 outward it
        // holds at the 3.2 floor.
        for (LivingEntity e : sweepRing(level, c, 4.0, 2.5)) {
            double d = Math.sqrt(e.distanceToSqr(c));
            // damage falls off with distance, down to 40%
            moveHit(level, e, 8.0f * (float) Math.max(0.4, 1.0 - d / 5.0), 1.2, 0.55);
            FleshInfection.add(e, 10);
        }
    }

    @Override
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // a heavy hit during the hurl makes him let go
        if (hurt && held != null && currentMove() == HURL && amount > 8.0f) held = null;
        return hurt;
    }

    @Override
    protected int extraDeathDuration() {
        return 50;
    }

    // === sounds ===

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.BRUTE_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.BRUTE_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.BRUTE_DEATH.get();
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.BRUTE_STEP.get();
    }

    @Override
    protected float getStepEvery() {
        return 1.9f;
    }
}
