/*
 * Ranged infected that holds a standoff distance and lobs bile. chooseArmed returns true on every
 * call: it either starts the spit move (19) or, failing that, repositions, keeps looking and claws
 * at point-blank range. tickOwnMove then runs the spit, facing the target, puffing at the throat
 * and, at tick 18, calling BileGlob.lob from throat() toward a point led by the target's velocity.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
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

/**
 * Zombie Spitter: keeps its distance and lobs bile globs at its target.
 */
public class InfectedSpitter extends InfectedHuman {

    /**
     * First spit is possible after 30 calls. clawCd starts at 0, so the first claw is immediate.
     */
    private int spitCd = 30;
    private int clawCd;

    public InfectedSpitter(EntityType<? extends InfectedSpitter> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override public int infectionPerHit() { return 15; }

    @Override
    protected boolean closesIn() { return false; } // keeps its distance

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        spitCd--;
        clawCd--;
        double d = distanceTo(target);
        if (spitCd <= 0 && d > 3 && d < 18 && hasLineOfSight(target)) {
            // Re-arms to 60..89 calls.
            spitCd = 60 + random.nextInt(30);
            faceTarget(target);
            getNavigation().stop();
            startMove(19, 30);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPITTER_SWELL.get(),
                    SoundSource.HOSTILE, 1.2F, 0.9F + random.nextFloat() * 0.2F);
            return true;
        }
        // reposition: stay at standoff range rather than closing in
        if (tickCount % 10 == 0) {
            if (d < 7) {
                // multiply(1, 0, 1) drops the vertical part, so the retreat point stays at the
                // spitter's own height.
                var away = position().subtract(target.position()).multiply(1, 0, 1).normalize().scale(8);
                getNavigation().moveTo(getX() + away.x, getY(), getZ() + away.z, 1.1);
            } else if (d > 14 || !hasLineOfSight(target)) {
                getNavigation().moveTo(target, 1.0);
            } else {
                getNavigation().stop();
            }
        }
        getLookControl().setLookAt(target, 30, 30);
        // Melee works even while the spit cooldown runs, at most once per 20 calls.
        if (d < 1.9 && clawCd <= 0) { // last-ditch claw
            clawCd = 20;
            faceTarget(target);
            doHurtTarget(level, target);
        }
        // Returning true here as well means chooseArmed's caller never takes over this mob's armed
        // behaviour.
        return true;
    }

    @Override protected SoundEvent toolActSound() { return ModRegistry.SPITTER_SWELL.get(); }

    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        // Particles show on ticks 27, 30, ... 45, seven bursts in all.
        if (t > 26 && t < 46 && t % 3 == 0) { // the sac swelling at the throat
            float yaw = this.yBodyRot * (float) (Math.PI / 180);
            level.sendParticles(new DustParticleOptions(0x9CC23A, 0.8F),
                    getX() - Math.sin(yaw) * 0.55, getY() + 1.55, getZ() + Math.cos(yaw) * 0.55,
                    2, 0.04, 0.02, 0.04, 0);
        }
    }

    @Override protected SoundEvent getAmbientSound() {
        return ModRegistry.SPITTER_AMBIENT.get();
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        // Navigation is halted on every move tick, whichever move is running. Only move 19 does
        // anything further.
        getNavigation().stop();
        if (move != 19) return;
        int t = moveTicks();
        LivingEntity target = getTarget();
        if (target != null && t < 18) faceTarget(target);
        // Swelling puffs show on ticks 8, 12 and 16, just before the release at 18.
        if (t > 4 && t < 18 && t % 4 == 0) { // the sac swelling at the throat
            var throat = throat();
            level.sendParticles(new DustParticleOptions(0xB8D040, 0.6F),
                    throat.x, throat.y, throat.z, 2, 0.1, 0.1, 0.1, 0);
        }
        if (t == 18 && target != null && target.isAlive()) {
            var from = throat();
            // Aims six ticks ahead. For example, a target moving 0.2 blocks per tick along x is
            // aimed 1.2 blocks ahead of where it stands.
            var to = target.position().add(target.getDeltaMovement().scale(6)); // tries to lead
            BileGlob.lob(level, this, from, to);
            level.playSound(null, from.x, from.y, from.z, ModRegistry.SPITTER_SPIT.get(),
                    SoundSource.HOSTILE, 1.4F, 0.9F + random.nextFloat() * 0.2F);
        }
    }

    private Vec3 throat() {
        float yaw = this.yBodyRot * (float) (Math.PI / 180);
        // Returns a point 0.5 blocks ahead along the body yaw and 1.95 blocks up.
        return position().add(-Mth.sin(yaw) * 0.5, 1.95, Mth.cos(yaw) * 0.5);
    }
}
