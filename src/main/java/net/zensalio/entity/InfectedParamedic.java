/*
 * Runs a support infected that heals other infected around it and shocks targets at close range
 * with a defibrillator. On the server, tick heals wounded infected within a six-block sphere once
 * a second and draws a particle ring whose radius steps outward. chooseArmed starts move 10 when
 * the target is within 2.6 blocks and in sight. tickOwnMove then holds the paramedic in place,
 * turns it toward the target until tick 11, and discharges on that tick if the target is still
 * close. defibCd is the only state linking these steps.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * The Paramedic: heals nearby infected with a pulsing aura and shocks close
 * targets with a defibrillator. Support unit—kill it first.
 */
public class InfectedParamedic extends InfectedHuman {

    /**
     * Heal radius in blocks. tick uses it both to inflate the search box and as the
     * squared-distance limit, which trims the box's corners.
     */
    public static final double AURA = 6.0;
    /**
     * Counts down once per chooseArmed call. The first charge can start after 30 calls, and later
     * ones after 50 to 79.
     */
    private int defibCd = 30;

    public InfectedParamedic(EntityType<? extends InfectedParamedic> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    public int infectionPerHit() { return 15; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        defibCd--;
        // When the target is almost in melee range, start charging the defibrillator.
        // It only discharges if the target is still close enough when it fires.
        if (defibCd <= 0 && distanceTo(target) < 2.6 && hasLineOfSight(target)) {
            defibCd = 50 + this.random.nextInt(30);
            this.faceTarget(target);
            this.getNavigation().stop();
            // Move id 10 is the only move tickOwnMove acts on. A charge starts below 2.6 blocks
            // but discharges below 2.9, so the target can step back up to 0.3 blocks during the
            // wind-up and still be hit.
            this.startMove(10, 22);
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.DEFIB_CHARGE.get(), SoundSource.HOSTILE, 1.2F, 1.0F);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        // Navigation is stopped on every tick of any move, so the paramedic stays planted through
        // the charge.
        this.getNavigation().stop();
        if (move != 10) return;
        int t = moveTicks();
        LivingEntity target = this.getTarget();
        // Turning stops at tick 11, so after the discharge it no longer tracks the target.
        if (target != null && t < 11) this.faceTarget(target);
        // discharge at tick 11, only when the target is close and in sight
        if (t == 11 && target != null && target.isAlive()
                && distanceTo(target) < 2.9 && hasLineOfSight(target)) {
            // Sound and particles sit at 60% of the target's height, for example 1.08 blocks up on
            // a 1.8-tall target.
            double y = target.getY() + target.getBbHeight() * 0.6;
            level.playSound(null, target.getX(), y, target.getZ(),
                    ModRegistry.DEFIB_THUMP.get(), SoundSource.HOSTILE, 1.6F, 1.0F);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), y, target.getZ(),
                    24, 0.3, 0.4, 0.3, 0.25);
            level.sendParticles(new DustParticleOptions(0xBFD8FF, 1.2f),
                    target.getX(), y, target.getZ(), 10, 0.25, 0.3, 0.25, 0.0);
            // Infection and both debuffs apply only when moveHit reports a hit. Each debuff lasts
            // 40 ticks at amplifier 1, which the game shows as level II.
            if (moveHit(level, target, 4.0f, 0.9, 0.3)) {
                FleshInfection.add(target, infectionPerHit());
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1, false, true, true));
                target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 40, 1, false, true, true));
            }
        }
    }

    @Override
    public void tick() {
        super.tick();

        if (this.level() instanceof ServerLevel level && isAlive()) {
            // heal wounded infected near him once a second
            if (this.tickCount % 20 == 0) {
                // Candidates come from the box inflated by AURA, and TheCongregation is filtered
                // out.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        this.getBoundingBox().inflate(AURA),
                        e -> e instanceof Infected
                                && !(e instanceof TheCongregation) && e.isAlive())) {
                    // The squared check trims the cube to a sphere. An infected offset by (4, 0,
                    // 4) gives 32 ≤ 36 and is healed, while one at (5, 0, 5) gives 50 and is
                    // skipped. Infected at full health get neither the heal nor the particles.
                    if (e.distanceToSqr(this) <= AURA * AURA && e.getHealth() < e.getMaxHealth()) {
                        e.heal(2.0f);
                        level.sendParticles(new DustParticleOptions(0xD0202C, 0.9f),
                                e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(), 3, 0.2, 0.3, 0.2, 0.0);
                    }
                }
                // pulse ring
                int n = 28;
                for (int i = 0; i < n; i++) {
                    double a = (double) i / n * Math.PI * 2.0;
                    // Integer division steps the radius once per pulse. At tickCount 20, 40 and 60
                    // it is 3.0, 4.5 and 1.5, then the cycle repeats.
                    double r = 1.5 + (this.tickCount / 20 % 3) * 1.5;
                    level.sendParticles(new DustParticleOptions(0xB01820, 1.1f),
                            this.getX() + Math.cos(a) * r, this.getY() + 0.1, this.getZ() + Math.sin(a) * r,
                            1, 0, 0, 0, 0.0);
                }
            }
            // idle discharge hum: a low thump + a spark now and then
            if ((this.tickCount + this.getId() * 13) % 60 == 0) {
                // Adding getId() * 13 shifts each paramedic's 60-tick phase, so nearby paramedics
                // do not all thump on the same tick.
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModRegistry.DEFIB_THUMP.get(), SoundSource.HOSTILE, 0.6F, 1.2F);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 1.2, this.getZ(),
                        6, 0.2, 0.25, 0.2, 0.15);
            }
        }
    }

    @Override protected SoundEvent getAmbientSound() {
        return this.random.nextInt(2) == 0 ? ModRegistry.PARAMEDIC_AMBIENT.get()
                : super.getAmbientSound();
    }

    // The Paramedic's kill mutation is the Hive.
    @Override protected EntityType<? extends InfectedHuman> mutatesInto() {
        return ModRegistry.HIVE.get();
    }
    @Override protected SoundEvent toolActSound() {
        return ModRegistry.DEFIB_CHARGE.get();          // charge-up sound for the tool act
    }
    // thump and sparks late in the tool act
    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        if (t == 28) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.DEFIB_THUMP.get(),
                    SoundSource.HOSTILE, 1.2F, 0.9F);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.2, getZ(), 14, 0.25, 0.2, 0.25, 0.2);
        }
    }

}
