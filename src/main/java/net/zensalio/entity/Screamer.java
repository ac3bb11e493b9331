/*
 * An infected human that calls others rather than grabbing. When its cooldown allows, chooseArmed
 * starts a single CALL move. tickOwnMove then keeps it rooted and facing the target. At CALL_AT it
 * screams, points nearby infected mobs at its target and slows nearby players, and it draws a
 * widening ring of particles until CALL_END. deathEffects adds a swelling head over the extended
 * death time, a gore burst at HEAD_BURST_AT that infects anything close, and bleeding from the
 * neck afterwards.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * Screams to alert infected within 64 blocks to its target. Weak, but
 * expect company.
 *
 * On death the head swells and then bursts — a mist of blood, bone shards
 * and bits of flesh.
 */
public class Screamer extends InfectedHuman {

    /**
     * CALL is the move id passed to startMove and checked in tickOwnMove, and CALL_TICKS is how
     * long that move lasts.
     */
    public static final int CALL          = 54;
    public static final int CALL_TICKS    = 44;
    /**
     * Move tick at which the scream sounds and the alert fires; the particle ring also starts
     * here.
     */
    public static final int CALL_AT       = 16;
    /** Last tick of the scream's visible wave. */
    public static final int CALL_END      = 36;
    /**
     * Death tick of the burst; blood drips before it and the neck bleeds after it.
     */
    public static final int HEAD_BURST_AT = 10;

    /**
     * Counts down once per chooseArmed call and is reset to 240 after each scream.
     */
    private int callCd = 60;

    public Screamer(EntityType<? extends Screamer> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override public int infectionPerHit() { return 15; }

    @Override protected boolean screamsOnSight() { return false; } // it IS the scream
    @Override protected boolean doGrab() { return false; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity t) {
        // The pre-decrement runs first on every call, so the cooldown keeps falling while the
        // target is far or hidden. From 60, the 60th call can start a scream if the target is
        // under 28 blocks away and visible.
        if (--callCd > 0 || distanceTo(t) >= 28.0D || !hasLineOfSight(t)) return false;
        callCd = 240;
        // Stopping navigation and facing the target makes the screamer stand still while the move
        // plays out.
        getNavigation().stop();
        faceTarget(t);
        startMove(CALL, CALL_TICKS);
        return true;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        // Navigation is stopped on every tick of any own move; moves other than CALL do nothing
        // further.
        getNavigation().stop();
        if (move != CALL) return;
        int t = moveTicks();
        LivingEntity target = getTarget();
        if (target != null) faceTarget(target);

        if (t == CALL_AT) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SCREAMER_SCREAM.get(),
                    SoundSource.HOSTILE, 6.0F, 0.95F + random.nextFloat() * 0.1F);
            // Alert infected within 64 blocks to the target.
            if (target != null) {
                for (Mob m : level.getEntitiesOfClass(Mob.class,
                        getBoundingBox().inflate(64.0D, 24.0D, 64.0D),
                        e -> e instanceof Infected && e != this && e.isAlive())) {
                    // A mob with no target always takes this one, while a mob already hunting
                    // something switches on one roll in three.
                    if (m.getTarget() == null || random.nextInt(3) == 0) m.setTarget(target);
                }
            }
            // And the scream slows nearby players briefly.
            for (Player p : level.getEntitiesOfClass(Player.class,
                    getBoundingBox().inflate(12.0D), p -> !p.isCreative() && !p.isSpectator())) {
                // Slowness lasts 20 ticks, and amplifier 0 means level I.
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 0, false, true, true));
            }
        }

        // Visible sound-wave of blood-mist while the jaw is open.
        if (t >= CALL_AT && t <= CALL_END && t % 4 == 0) {
            // The radius grows by 0.45 per tick: 1.5 at t=16 and 1.5 + 20 × 0.45 = 10.5 at t=36.
            // Because of the t % 4 check, six rings are drawn, at ticks 16, 20, 24, 28, 32 and 36.
            double r = 1.5D + (t - CALL_AT) * 0.45D;
            for (int i = 0; i < 24; i++) {
                // 24 points spread evenly around the circle, 15 degrees apart.
                double a = i * Math.PI * 2 / 24.0D;
                level.sendParticles(new DustParticleOptions(0xFF5A4A, 1.2F),
                        getX() + Math.cos(a) * r, getEyeY() - 0.2D,
                        getZ() + Math.sin(a) * r, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getEyeY(), getZ(),
                    4, 0.2D, 0.1D, 0.2D, 0.08D);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.SCREAMER_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.SCREAMER_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.SCREAMER_DEATH.get(); }

    // --- Death: the head burst ---------------------------------------------

    @Override protected int extraDeathDuration() { return 46; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Calling super first keeps the base death effects running under the head burst.
        super.deathEffects(level, tick);

        // The head point sits at 90% of the bounding box height above the feet.
        Vec3 head = position().add(0.0D, getBbHeight() * 0.90D, 0.0D);
        if (tick == 1) {
            // The head inflates.
            level.playSound(null, head.x, head.y, head.z,
                    ModRegistry.SCREAMER_HEAD_SWELL.get(), SoundSource.HOSTILE, 1.6F, 1.0F);
        }
        // Drips fall on even ticks below HEAD_BURST_AT, which means ticks 2, 4, 6 and 8 after tick
        // 1.
        if (tick < HEAD_BURST_AT && tick % 2 == 0) {
            // Blood drips off the swollen head.
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), head.x, head.y, head.z,
                    2, 0.15D, 0.1D, 0.15D, 0.02D);
        }
        if (tick == HEAD_BURST_AT) {
            // Pop!
            level.playSound(null, head.x, head.y, head.z,
                    ModRegistry.SCREAMER_HEAD_BURST.get(), SoundSource.HOSTILE, 2.6F,
                    0.9F + random.nextFloat() * 0.15F);
            // Blood explosion above the body.
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), head.x, head.y, head.z,
                    36, 0.35D, 0.30D, 0.35D, 0.12D);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), head.x, head.y, head.z,
                    45, 0.20D, 0.20D, 0.20D, 0.35D);
            // Torn flesh and head-bits.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            ModRegistry.FLESH_MASS.get().defaultBlockState()),
                    head.x, head.y, head.z, 28, 0.25D, 0.25D, 0.25D, 0.25D);
            level.sendParticles(ModRegistry.BONE_SHARD.get(), head.x, head.y, head.z,
                    12, 0.20D, 0.20D, 0.20D, 0.30D);
            // Anyone close takes gore in the face.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(2.5D),
                    e -> e != this && e.isAlive() && !(e instanceof Infected))) {
                // Every living non-infected entity within 2.5 blocks of the box gets 6 infection,
                // once, on the burst tick only.
                FleshInfection.add(e, 6);
            }
        }
        // The neck bleeds on even ticks from 12 to 34. It bleeds from 80% of the height before
        // tick 22 and from 35% after, so the source drops down the body.
        if (tick > HEAD_BURST_AT && tick < 36 && tick % 2 == 0) {
            // The neck weeps.
            Vec3 neck = position().add(0.0D, getBbHeight() * (tick < 22 ? 0.80D : 0.35D), 0.0D);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), neck.x, neck.y, neck.z,
                    3, 0.05D, 0.05D, 0.05D, 0.18D);
        }
    }
}
