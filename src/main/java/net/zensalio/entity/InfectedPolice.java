/*
 * Runs a ranged infected that fires three-shot pistol volleys. chooseArmed counts shootCd down on
 * each call. Once it is spent, chooseArmed starts move 4 with SHOOT_TICKS if the target is 5 to 20
 * blocks away and in sight. tickShoot then keeps the officer planted and facing the target, firing
 * on the ticks listed in SHOTS. tick separately plays a radio sound at random intervals.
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
import net.zensalio.ModRegistry;

/**
 * The Police Officer: fires quick three-shot pistol volleys at mid range, each
 * shot light on damage.
 */
public class InfectedPolice extends InfectedHuman {

    public static final int SHOOT_TICKS = 34;
    /**
     * The move ticks on which tickShoot fires: eight ticks apart and all below SHOOT_TICKS.
     */
    public static final int[] SHOTS = {10, 18, 26};

    private int shootCd = 40;

    public InfectedPolice(EntityType<? extends InfectedPolice> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    public int infectionPerHit() { return 15; }

    @Override
    protected int defaultVariant() { return 5; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        // Because of the pre-decrement, shootCd keeps falling below zero on each failed range
        // check, so the volley starts on the first call that finds the target in range.
        if (--shootCd > 0) return false;
        double d = distanceTo(target);
        if (d > 5.0 && d < 20.0 && hasLineOfSight(target)) {
            // The next volley can start after 70 to 119 calls.
            shootCd = 70 + this.random.nextInt(50);
            this.faceTarget(target);
            this.getNavigation().stop();
            this.startMove(4, SHOOT_TICKS);
            return true;
        }
        return false;
    }

    @Override
    protected void tickShoot(ServerLevel level) {
        LivingEntity target = this.getTarget();
        // A lost or dead target ends the volley early and skips any remaining shots.
        if (target == null || !target.isAlive()) { this.endMove(); return; }
        this.getNavigation().stop();
        this.faceTarget(target);
        // Each listed tick fires one shot of 3 damage, so a full volley deals at most 9.
        int t = moveTicks();
        // pistol: quick, but light (3 dmg each)
        for (int at : SHOTS) if (t == at) shoot(level, target, 3.0f, 0.40f, ModRegistry.PISTOL_SHOT.get());
    }

    // Radio chatter as ambient sound.
    @Override protected SoundEvent getAmbientSound() {
        return this.random.nextInt(3) == 0 ? ModRegistry.POLICE_RADIO.get()
                : super.getAmbientSound();
    }
    @Override
    public void tick() {
        super.tick();
        // tickCount % 200 == 37 gives one chance every 200 ticks, and only half of those chances
        // succeed, so the radio plays about once per 400 ticks, at head height.
        if (this.level() instanceof ServerLevel level && isAlive()
                && this.tickCount % 200 == 37 && this.random.nextInt(2) == 0)
            level.playSound(null, this.getX(), this.getY() + 1.5, this.getZ(),
                    ModRegistry.POLICE_RADIO.get(), SoundSource.HOSTILE,
                    0.8F, 0.9F + this.random.nextFloat() * 0.2F);
    }

    // The Police's kill mutation is the SCREAMER.
    @Override protected EntityType<? extends InfectedHuman> mutatesInto() {
        return ModRegistry.SCREAMER.get();
    }
    @Override protected String gunKind() { return "smg"; }
    @Override protected SoundEvent toolActSound() {
        return ModRegistry.POLICE_RADIO.get();         // radio sound while he keys his radio
    }

}
