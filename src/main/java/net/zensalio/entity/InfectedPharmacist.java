/*
 * Runs a ranged infected that lobs medicine and manages its own spacing instead of charging.
 * chooseArmed starts move 7 when the target is 3.5 to 16 blocks away and visible, passing a random
 * 1 or 0 as the move parameter. tickOwnMove plays the throw sound on tick 8 and, on tick 11,
 * releases a ThrownMedicine from the right hand. Between throws, chooseArmed repaths every 10
 * ticks to back off, hold or approach, and swats when the target is within 1.9 blocks.
 */
package net.zensalio.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * The Pharmacist: doesn't fight head-on — tosses medicine at its target, keeps
 * its distance and backs AWAY from your melee, swatting only when cornered.
 */
public class InfectedPharmacist extends InfectedHuman {

    /**
     * Counts down once per chooseArmed call and resets to 35 to 59 after each throw.
     */
    private int throwCd = 30;

    public InfectedPharmacist(EntityType<? extends InfectedPharmacist> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    public int infectionPerHit() { return 10; }

    @Override
    protected boolean closesIn() { return false; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        throwCd--;
        clawCd--;
        double d = distanceTo(target);
        // throw a med when there's range
        if (throwCd <= 0 && d > 3.5 && d < 16.0 && hasLineOfSight(target)) {
            throwCd = 35 + this.random.nextInt(25);
            this.faceTarget(target);
            this.getNavigation().stop();
            this.startMove(7, 20,
                    this.random.nextBoolean() ? 1.0f : 0.0f);   // random pick of which medicine to toss
            return true;
        }
        // back off when you close in; otherwise hold position at throwing range
        if (this.tickCount % 10 == 0) {
            if (d < 6.0) {
                // Flattening Y before normalizing keeps the retreat horizontal. The flee point is
                // 8 blocks directly away from the target.
                Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1).normalize().scale(8);
                // If no path away is found and the target is within 2.2 blocks, it stops and holds
                // still, leaving the swat below to act.
                if (!this.getNavigation().moveTo(this.getX() + away.x, this.getY(), this.getZ() + away.z, 1.15)
                        && d < 2.2) {
                    this.getNavigation().stop();
                }
            } else if (d > 13.0 || !hasLineOfSight(target)) {
                // It closes in only when the target is more than 13 blocks away or out of sight.
                // Between 6 and 13 blocks with sight, it holds position.
                this.getNavigation().moveTo(target, 1.0);
            } else {
                this.getNavigation().stop();
            }
        }
        this.getLookControl().setLookAt(target, 30.0f, 30.0f);
        // cornered: a weak swat
        if (d < 1.9 && this.clawCd <= 0) {
            // clawCd starts at zero, so the first close swat is immediate. Later swats come at
            // least 20 calls apart.
            this.clawCd = 20;
            this.faceTarget(target);
            this.doHurtTarget(level, target);
        }
        // chooseArmed always returns true, even on calls where it only repositioned.
        return true;
    }

    /** Cooldown for the cornered swat. */
    private int clawCd;

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        this.getNavigation().stop();
        if (move != 7) return;
        int t = moveTicks();
        LivingEntity target = this.getTarget();
        if (target != null && t < 11) this.faceTarget(target);
        if (t == 8) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.MEDICINE_THROW.get(), SoundSource.HOSTILE, 1.0F,
                    0.9F + this.random.nextFloat() * 0.2F);
        }
        if (t == 11 && target != null && target.isAlive()) {
            // 0.017453292 is π/180, which converts the body yaw from degrees to radians.
            float yaw = this.yBodyRot * 0.017453292f;      // from the body's facing
            // The first offset is 0.38 to the side and 1.05 up, and the second is 0.4 forward. At
            // yaw 0 that puts the hand at (-0.38, 1.05, 0.4) from the feet.
            Vec3 hand = this.position().add(-Math.cos(yaw) * 0.38, 1.05, -Math.sin(yaw) * 0.38)
                    .add(-Math.sin(yaw) * 0.4, 0, Math.cos(yaw) * 0.4);   // right hand
            // The toss aims at the target's mid-height. moveParam() > 0.5 turns the 1.0 or 0.0
            // stored at startMove into true or false.
            ThrownMedicine.toss(level, this, hand,
                    target.position().add(0, target.getBbHeight() * 0.5, 0), moveParam() > 0.5f);
        }
    }

    @Override protected SoundEvent getAmbientSound() {
        return this.random.nextInt(2) == 0 ? ModRegistry.PHARMACIST_AMBIENT.get()
                : super.getAmbientSound();
    }

    @Override protected EntityType<? extends InfectedHuman> mutatesInto() {
        return ModRegistry.INFECTED_SPITTER.get();
    }
    @Override protected SoundEvent toolActSound() {
        return ModRegistry.PHARMACIST_AMBIENT.get();
    }
    // pill-eating sound late in the tool act
    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        if (t == 26)
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.PILLS_EAT.get(),
                    SoundSource.HOSTILE, 1.0F, 0.85F);
    }

}
