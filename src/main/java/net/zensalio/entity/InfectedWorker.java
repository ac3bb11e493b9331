/*
 * Drives an infected mob that chooses between a sledgehammer slam and a nailgun burst, then plays
 * the chosen move out tick by tick. chooseArmed does the choosing: on every call it counts down
 * two cooldowns, and when one is ready and the target is inside that attack's distance band with
 * line of sight, it starts the move and resets that cooldown. tickOwnMove then keys its effects
 * off moveTicks(). For the nailgun it fires a single shot through nail() on each tick listed in
 * NAIL_SHOTS, and for the slam it lands the shockwave on tick 16. tickToolAct adds drill sparks
 * during the separate tool action.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * Infected Worker – carries an auto-nailgun.
 * <p>
 * Fires the nailgun in bursts at mid range. When the target gets close it
 * switches to a sledgehammer (ground pound, AoE damage + AoE infection).
 */
public class InfectedWorker extends InfectedHuman {
    /**
     * Move ids passed to startMove and matched again in tickOwnMove to pick which attack's
     * timeline to play.
     */
    private static final int NAILGUN = 8;
    private static final int SLAM = 9;

    /**
     * Cooldowns are counted in chooseArmed calls, not in ticks; the starting values hold off the
     * first nailgun burst for 40 calls and the first slam for 20.
     */
    private int nailCd = 40;
    private int slamCd = 20;

    public InfectedWorker(EntityType<? extends InfectedWorker> t, Level level) {
        super(t, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int infectionPerHit() { return 20; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity t) {
        // Both counters drop on every call whether or not an attack fires, so they keep going
        // below zero while the target is out of range, and the attack fires as soon as the target
        // re-enters its band.
        nailCd--;
        slamCd--;
        double dist = this.distanceTo(t);
        // close range → ground pound shockwave
        if (slamCd <= 0 && dist < 3.0 && this.hasLineOfSight(t)) {
            // The next slam becomes available 60 to 89 calls later, since nextInt(30) yields 0 to
            // 29.
            slamCd = 60 + this.random.nextInt(30);
            faceTarget(t);
            // Halting navigation roots the mob for the attack; tickOwnMove repeats the stop on
            // every tick of the move.
            this.getNavigation().stop();
            this.startMove(SLAM, 28);
            return true;
        }
        // mid-range → auto-nailgun burst
        if (nailCd <= 0 && dist > 4.0 && dist < 12.0 && this.hasLineOfSight(t)) {
            // The distance bands don't overlap: below 3.0 only the slam qualifies, and between 4.0
            // and 12.0 only the nailgun does. From 3.0 to 4.0, or at 12.0 and beyond, neither
            // fires and false is returned. This reset gives a wait of 70 to 99 calls.
            nailCd = 70 + this.random.nextInt(30);
            faceTarget(t);
            this.getNavigation().stop();
            this.startMove(NAILGUN, 30);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        // Navigation is stopped on every tick so pathing can't move the mob mid-attack. The move
        // ends early if the target is gone or dead, so later steps can use tgt without a null
        // check.
        this.getNavigation().stop();
        int t = this.moveTicks();
        LivingEntity tgt = this.getTarget();
        if (tgt == null || !tgt.isAlive()) { this.endMove(); return; }

        if (move == NAILGUN) {
            faceTarget(tgt);
            // Each tick that matches an entry in NAIL_SHOTS yields exactly one shot.
            for (int shot : NAIL_SHOTS) {
                if (t == shot) nail(level, tgt);
            }
        } else if (move == SLAM) {
            // Facing tracks the target only through tick 11, the tick the swing sound plays, and
            // then stays fixed through the impact on tick 16.
            if (t < 12) faceTarget(tgt);
            if (t == 11) level.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModRegistry.SLEDGE_SWING.get(), SoundSource.HOSTILE, 1.1f, 0.85f + this.random.nextFloat() * 0.2f);
            if (t == 16) {
                // shockwave: cone hit in front + ring of block particles at the crack point
                var look = Vec3.directionFromRotation(0, this.yBodyRot);
                // The crack point is 1.6 blocks ahead along the body yaw with pitch 0, so it stays
                // level; the block sampled for particles sits half a block below the feet at that
                // spot.
                Vec3 crack = this.position().add(look.scale(1.6));
                BlockPos under = BlockPos.containing(crack.x, this.getY() - 0.5, crack.z);
                BlockState ground = level.getBlockState(under);
                level.playSound(null, crack.x, crack.y, crack.z,
                    ModRegistry.SLEDGE_SLAM.get(), SoundSource.HOSTILE, 1.6f, 0.9f + this.random.nextFloat() * 0.2f);
                // Air gives no block-break particles, so the ring is skipped over a drop or gap,
                // while the dust puff below plays either way.
                if (!ground.isAir()) {
                    for (int i = 0; i < 16; i++) {
                        // Sixteen particles spaced 22.5 degrees apart (i/16 of a full turn) form a
                        // ring of radius 1.2 around the crack point.
                        double a = i / 16.0 * Math.PI * 2;
                        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                            crack.x + Math.cos(a) * 1.2, this.getY() + 0.1, crack.z + Math.sin(a) * 1.2,
                            2, 0.1, 0.05, 0.1, 0.12);
                    }
                }
                level.sendParticles(new DustParticleOptions(0xB8B2A8, 1.6f), crack.x, this.getY() + 0.3, crack.z, 14, 0.6, 0.2, 0.6, 0.0);
                for (LivingEntity e : sweepCone(level, 3.2, 80.0)) {
                    // The infection of 20 from infectionPerHit is added only when moveHit reports
                    // a hit.
                    if (moveHit(level, e, 8.0f, 0.5, 0.55)) {
                        FleshInfection.add(e, infectionPerHit());
                    }
                }
            }
        }
    }

    /** One auto-nailgun shot: line-of-sight check, hitscan rayclip, fake nail tracer. */
    private void nail(ServerLevel level, LivingEntity tgt) {
        // The muzzle sits 1.25 up, 0.55 ahead along (-sin yaw, cos yaw) and 0.38 to the side along
        // (cos yaw, sin yaw).
        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
        Vec3 eye = this.position().add(Math.cos(yaw) * 0.38, 1.25, Math.sin(yaw) * 0.38)
            .add(-Math.sin(yaw) * 0.55, 0, Math.cos(yaw) * 0.55);
        // The aim point is 55% of the target's bounding-box height above its feet.
        Vec3 aim = tgt.position().add(0, tgt.getBbHeight() * 0.55, 0);
        // 60% hit chance within range; a miss scatters and clips against blocks
        boolean onTarget = this.random.nextFloat() < 0.6f && this.hasLineOfSight(tgt) && this.distanceTo(tgt) < 13.0;
        Vec3 tip;
        if (onTarget) {
            tip = aim;
            // A hit uses no raycast. Infection of 4 and the blood mist follow only when hurtServer
            // accepts the damage.
            if (tgt.hurtServer(level, this.damageSources().mobAttack(this), 2.0f)) {
                FleshInfection.add(tgt, 4);
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), tip.x, tip.y, tip.z, 4, 0.08, 0.08, 0.08, 0.02);
            }
        } else {
            // The miss direction jitters up to ±0.125 on x and z and from -0.06 to +0.09 on y
            // before renormalising, so misses lean slightly high.
            Vec3 dir = aim.subtract(eye).normalize().add(
                (this.random.nextDouble() - 0.5) * 0.25,
                (this.random.nextDouble() - 0.4) * 0.15,
                (this.random.nextDouble() - 0.5) * 0.25).normalize();
            // The ray runs 16 blocks, stops on collision shapes and ignores fluids. With no block
            // in the way, the clip's location is the ray's far end, so the tracer still draws at
            // full length.
            BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(dir.scale(16.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            tip = hit.getLocation();
            if (hit.getType() == HitResult.Type.BLOCK) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(hit.getBlockPos())),
                    tip.x, tip.y, tip.z, 6, 0.05, 0.05, 0.05, 0.08);
                level.sendParticles(new DustParticleOptions(0xC8C2B8, 0.9f), tip.x, tip.y, tip.z, 5, 0.1, 0.1, 0.1, 0.0);
            }
        }
        level.playSound(null, eye.x, eye.y, eye.z, ModRegistry.NAILGUN_SHOT.get(),
            SoundSource.HOSTILE, 1.3f, 0.9f + this.random.nextFloat() * 0.2f);
        // the nail itself – a small light line of dust from muzzle to impact
        Vec3 d = tip.subtract(eye);
        // The tracer gets about 1.6 points per block, with at least 3 segments, and the loop skips
        // both ends. A 10-block shot gives n = 16 and 15 dust points; a 1-block shot gives n = 3
        // and 2 points.
        int n = Math.max(3, (int) (d.length() * 1.6));
        for (int i = 1; i < n; i++) {
            Vec3 p = eye.add(d.scale(i / (double) n));
            level.sendParticles(new DustParticleOptions(0xD8DCE0, 0.3f), p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }

    /* ---------------- infection mutation ---------------- */

    @Override protected EntityType<? extends InfectedHuman> mutatesInto() { return ModRegistry.BLOATER.get(); }

    /* ---------------- flavour sounds ---------------- */

    @Override protected SoundEvent toolActSound() { return ModRegistry.WORKER_DRILL.get(); }
    @Override protected float toolActVolume() { return 1.8f; }

    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        // Sparks appear on even ticks from 4 to 16 and from 24 to 42, seventeen bursts in all,
        // with a gap over ticks 17 to 22.
        if (((t >= 4 && t <= 16) || (t >= 23 && t <= 42)) && t % 2 == 0) {
            // drill tip sparks
            float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
            // The drill tip is 0.95 ahead and 0.32 to the side at height 1.45, on the same forward
            // and side axes the nailgun muzzle uses.
            Vec3 tip = this.position().add(-Math.sin(yaw) * 0.95 + Math.cos(yaw) * 0.32, 1.45,
                Math.cos(yaw) * 0.95 + Math.sin(yaw) * 0.32);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, tip.x, tip.y, tip.z, 2, 0.05, 0.05, 0.05, 0.06);
            level.sendParticles(new DustParticleOptions(0x9A9AA0, 0.5f), tip.x, tip.y, tip.z, 1, 0.05, 0.05, 0.05, 0);
        }
    }
}
