/*
 * Gives a slow, armored infected two cleaver attacks, chosen in chooseArmed and played out tick by
 * tick in tickOwnMove. One cooldown gates both. At short range, the count of entities around it
 * decides between a frontal cleave, which lands at tick 20 two blocks ahead, and a sweep, which
 * lands at tick 16 on everything in a ring except a wedge behind it. tickToolAct adds a ground
 * slam effect.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * HEAVY INFECTED: big, slow, heavily armored and hard hitting. Two cleaver attacks: a frontal
 * cleave and a wide sweep that leaves only the area behind it safe. Mutates into a brute.
 */
public class InfectedHeavy extends InfectedHuman {
    /**
     * Move ids and their second startMove argument; tickOwnMove tells the two moves apart by these
     * ids.
     */
    private static final int M_CLEAVE = 12, M_CLEAVE_T = 34;   // frontal cleave
    private static final int M_SWEEP = 13, M_SWEEP_T = 30;     // wide horizontal sweep

    /**
     * Falls once per chooseArmed call and is reset after each attack.
     */
    private int cleaveCd = 30;

    public InfectedHeavy(EntityType<? extends InfectedHeavy> type, Level level) {
        super(type, level);
        this.xpReward = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int infectionPerHit() { return 25; }

    @Override protected boolean chooseArmed(ServerLevel sl, LivingEntity t) {
        cleaveCd--;
        double d = distanceTo(t);
        // Attacks only with the cooldown spent and a visible target under 3.3 blocks away; the new
        // cooldown is 50 to 74.
        if (cleaveCd <= 0 && d < 3.3 && hasLineOfSight(t)) {
            cleaveCd = 50 + random.nextInt(25);
            faceTarget(t);
            getNavigation().stop();
            // Two or more targets around it favour the sweep.
            int vset = sweepRing(sl, position(), 3.6, 2.5).size();
            // Two or more entities in the ring always pick the sweep; with fewer, nextInt(3) == 0
            // still picks it one time in three, otherwise the cleave runs.
            boolean clap = vset >= 2 || random.nextInt(3) == 0;
            startMove(clap ? M_SWEEP : M_CLEAVE, clap ? M_SWEEP_T : M_CLEAVE_T);
            return true;
        }
        return false;
    }

    /** No grab attack. */
    @Override protected boolean doGrab() { return false; }

    @Override
    protected void tickOwnMove(ServerLevel sl, int move) {
        getNavigation().stop();
        int t = moveTicks();
        LivingEntity tgt = getTarget();
        if (move == M_CLEAVE) {
            // Tracks the target through tick 14, then holds its facing, so the impact at tick 20
            // lands where it locked.
            if (tgt != null && t < 15) faceTarget(tgt);
            if (t == 14)
                sl.playSound(null, getX(), getY(), getZ(), ModRegistry.HEAVY_CLEAVER_SWING.get(),
                        SoundSource.HOSTILE, 1.4f, 0.8f);
            if (t == 20) {
                // Pitch 0 gives a horizontal unit vector along the body yaw, so at lies two blocks
                // straight ahead at foot height.
                Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
                Vec3 at = position().add(f.scale(2.0));
                sl.playSound(null, at.x, at.y, at.z, ModRegistry.HEAVY_CLEAVER_SLAM.get(),
                        SoundSource.HOSTILE, 2.0f, 0.85f + random.nextFloat() * 0.15f);
                // Samples the block half a block under the impact point; air yields no debris, but
                // the crit burst and the hits still happen.
                BlockState ground = sl.getBlockState(BlockPos.containing(at.x, getY() - 0.5, at.z));
                if (!ground.isAir())
                    sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                            at.x, getY() + 0.1, at.z, 30, 0.5, 0.1, 0.5, 0.2);
                sl.sendParticles(ParticleTypes.CRIT, at.x, getY() + 0.3, at.z, 10, 0.4, 0.1, 0.4, 0.2);
                for (LivingEntity e : sweepCone(sl, 3.6, 50)) {
                    // Only targets that moveHit reports as struck get the full infectionPerHit, 25
                    // here, and a blood mist.
                    if (moveHit(sl, e, 10.0f, 0.8, 0.3)) {
                        FleshInfection.add(e, infectionPerHit());
                        sl.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 1.0, e.getZ(),
                                12, 0.25, 0.3, 0.25, 0.05);
                    }
                }
            }
        } else if (move == M_SWEEP) {
            // Stops tracking after tick 9, sounds at tick 11 and lands at tick 16.
            if (tgt != null && t < 10) faceTarget(tgt);
            if (t == 11)
                sl.playSound(null, getX(), getY(), getZ(), ModRegistry.HEAVY_CLEAVER_SWEEP.get(),
                        SoundSource.HOSTILE, 1.6f, 0.9f);
            if (t == 16) {
                Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
                // Eleven puffs from -120 to +120 degrees in 24 degree steps, 2.6 blocks out.
                for (int i = -5; i <= 5; i++) { // particles along the sweep arc
                    Vec3 d = f.yRot((float) Math.toRadians(i * 24)).scale(2.6);
                    sl.sendParticles(ParticleTypes.SWEEP_ATTACK, getX() + d.x, getY() + 1.1, getZ() + d.z, 1, 0, 0, 0, 0);
                }
                // Wide sweep around it: only the area behind it is safe.
                for (LivingEntity e : sweepRing(sl, position(), 3.8, 2.5)) {
                    // Flattens the offset so height differences do not affect the angle test.
                    Vec3 to = e.position().subtract(position()).multiply(1, 0, 1);
                    // Skips anyone more than 135 degrees off the facing, a 90 degree wedge behind
                    // it; cos 135 is about -0.707. A target directly behind gives a dot of -1 and
                    // is skipped, while one straight to the side gives 0 and is hit. An entity
                    // within 0.01 blocks of the centre bypasses the test, so no near-zero vector
                    // is normalized, and it is hit.
                    if (to.lengthSqr() > 1.0e-4 && to.normalize().dot(f) < Math.cos(Math.toRadians(135))) continue;
                    if (moveHit(sl, e, 6.0f, 1.0, 0.25)) {
                        // Sweep infection is a fixed 12, under the cleave's 25.
                        FleshInfection.add(e, 12);
                    }
                }
            }
        }
    }

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.HEAVY_AMBIENT.get(); }

    @Override protected SoundEvent getStepSound() { return ModRegistry.HEAVY_STEP.get(); }

    @Override protected float getStepEvery() { return 1.8f; }

    @Override protected EntityType<? extends InfectedHuman> mutatesInto() { return ModRegistry.BRUTE.get(); }

    @Override protected SoundEvent toolActSound() { return null; }

    /**
     * Only tick 20 does anything: a quiet, higher slam sound and ten block particles on top of the
     * ground block 1.1 ahead and 0.5 to the side, skipped over air.
     */
    @Override protected void tickToolAct(ServerLevel sl, int t) {
        // The cleaver slams into the ground beside it.
        if (t == 20) {
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.HEAVY_CLEAVER_SLAM.get(),
                    SoundSource.HOSTILE, 0.8f, 1.1f);
            float yaw = yBodyRot * Mth.DEG_TO_RAD;
            BlockPos g = BlockPos.containing(getX() - Math.sin(yaw) * 1.1 + Math.cos(yaw) * 0.5, getY() - 0.5,
                    getZ() + Math.cos(yaw) * 1.1 + Math.sin(yaw) * 0.5);
            BlockState gs = sl.getBlockState(g);
            if (!gs.isAir())
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, gs),
                        g.getX() + 0.5, g.getY() + 1.05, g.getZ() + 0.5, 10, 0.2, 0.05, 0.2, 0.1);
        }
    }
}
