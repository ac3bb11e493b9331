/*
 * Gives an infected a flamethrower in place of a grab. chooseArmed counts down a cooldown and,
 * with the target visible at mid range, starts move 18. tickOwnMove then runs that move by tick
 * count: it turns slowly toward the target, sprays particles from a chest-height nozzle and, every
 * fourth tick, damages, ignites and infects whatever sweepCone returns.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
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
 * HAZMAT INFECTED: fire immune, slowed by the suit, and armed with a flamethrower instead of a grab.
 * When the target is in sight at mid range it stops and sweeps a cone of flame that burns,
 * ignites and spreads airborne infection.
 */
public class InfectedHazmat extends InfectedHuman {
    /**
     * Falls by one per chooseArmed call; each burst resets it.
     */
    private int flameCd = 40;

    public InfectedHazmat(EntityType<? extends InfectedHazmat> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 36.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override public boolean fireImmune() { return true; }

    /** Sealed suit: infection per hit. */
    @Override public int infectionPerHit() { return 20; }

    /** No grab; its weapon is the flamethrower. */
    @Override protected boolean doGrab() { return false; }

    /**
     * Needs the cooldown spent and a visible target strictly between 1.4 and 6.5 blocks away, then
     * resets to 90 to 129, as nextInt(40) yields 0 to 39. The counter keeps falling while the
     * target is out of range, so a burst starts as soon as range and sight line up.
     */
    @Override protected boolean chooseArmed(ServerLevel sl, LivingEntity t) {
        flameCd--;
        double d = distanceTo(t);
        if (flameCd <= 0 && d > 1.4 && d < 6.5 && hasLineOfSight(t)) {
            flameCd = 90 + random.nextInt(40);
            faceTarget(t);
            getNavigation().stop();
            startMove(18, 44);
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.HAZMAT_IGNITE.get(),
                    SoundSource.HOSTILE, 1.4f, 0.9f + random.nextFloat() * 0.2f);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel sl, int move) {
        getNavigation().stop();
        if (move != 18) return;
        int t = moveTicks();
        // Track the target with a slow, heavy turn.
        LivingEntity tgt = getTarget();
        if (tgt != null && tgt.isAlive()) {
            double dx = tgt.getX() - getX();
            double dz = tgt.getZ() - getZ();
            // atan2 gives radians from +X; times 57.295776 makes degrees, and minus 90 turns that
            // into yaw where 0 faces +Z. For a target along +Z, atan2(1, 0) is 90, and minus 90
            // gives yaw 0.
            float want = (float)(Mth.atan2(dz, dx) * 57.295776f) - 90.0f;
            // Turns at most 4 degrees per tick; body and head share the yaw because the cone below
            // reads yBodyRot.
            float yaw = Mth.approachDegrees(getYRot(), want, 4.0f);
            setYRot(yaw);
            yBodyRot = yaw;
            yHeadRot = yaw;
        }
        if (t < 10 || t > 38) return; // ignition lag

        // The cone: the nozzle sits at chest height, offset to one side.
        if (t == 10
                || (t - 10) % 18 == 0) {
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.HAZMAT_FLAME.get(),
                    SoundSource.HOSTILE, 1.6f, 0.9f + random.nextFloat() * 0.2f);
        }
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        Vec3 fwd = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        Vec3 side = new Vec3(Mth.cos(yaw), 0, Mth.sin(yaw));
        Vec3 nozzle = position().add(0, 1.25, 0).add(fwd.scale(0.80)).add(side.scale(-0.40));
        for (int i = 0; i < 4; i++) {
            double spread = (random.nextDouble() - 0.5) * 0.50;
            // Sideways spread stays within ±0.25 and the vertical term runs from -0.045 to 0.105,
            // so the jet tilts slightly upward; after normalizing, speed is 0.45 to 0.70.
            double up = (random.nextDouble() - 0.3) * 0.15;
            Vec3 v = fwd.add(side.scale(spread)).add(0, up, 0).normalize()
                    .scale(0.45 + random.nextDouble() * 0.25);
            // A count of 0 makes sendParticles use the offsets as this particle's velocity.
            sl.sendParticles(ParticleTypes.FLAME, nozzle.x, nozzle.y, nozzle.z, 0, v.x, v.y, v.z, 1.0);
            // Dust only for i of 0 and 2, placed three velocity lengths out.
            if (i % 2 == 0)
                sl.sendParticles(new DustParticleOptions(
                        random.nextBoolean() ? 0xD8E040 : 0xE05A1C, 1.1f),
                        nozzle.x + v.x * 3.0, nozzle.y + v.y * 3.0, nozzle.z + v.z * 3.0,
                        1, 0.3, 0.2, 0.3, 0.0);
        }
        // Hits land on ticks 12, 16, ... 36: seven pulses.
        if (t % 4 == 0) {
            for (LivingEntity e : sweepCone(sl, 6.0, 50.0)) {
                // Fire and airborne infection only follow when hurtServer reports the hit landed.
                if (e.hurtServer(sl, damageSources().mobAttack(this), 2.0f)) {
                    e.igniteForSeconds(3.0f);
                    FleshInfection.addAirborne(e, 3);
                }
            }
        }
    }

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.HAZMAT_AMBIENT.get(); }

    @Override protected SoundEvent toolActSound() { return ModRegistry.HAZMAT_AMBIENT.get(); }

    /**
     * At ticks 30 and 40, a quieter, higher ignite click and four small flames 0.9 ahead, 0.3 off
     * to the nozzle's side and 0.95 up.
     */
    @Override protected void tickToolAct(ServerLevel sl, int t) {
        // Valve clicks + pilot flame puff.
        if (t == 30 || t == 40) {
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.HAZMAT_IGNITE.get(),
                    SoundSource.HOSTILE, 0.6f, 1.2f);
            float yaw = yBodyRot * Mth.DEG_TO_RAD;
            sl.sendParticles(ParticleTypes.SMALL_FLAME,
                    getX() - Math.sin(yaw) * 0.9 - Math.cos(yaw) * 0.3, getY() + 0.95,
                    getZ() + Math.cos(yaw) * 0.9 - Math.sin(yaw) * 0.3,
                    4, 0.05, 0.05, 0.05, 0.01);
        }
    }
}
