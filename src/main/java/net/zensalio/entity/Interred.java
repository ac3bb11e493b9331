/*
 * Defines a slow melee undead that can play a rise-from-the-ground move, poisons and starves
 * whatever it hits, and collapses on a set tick after death. emerge() starts the EMERGE move;
 * tick() then holds the body in place, plays a groan and dust, and gives it a short upward push on
 * tick 48. hurtServer halves incoming damage for the first 20 ticks of that move. doHurtTarget
 * adds effects to each landed melee hit, and deathEffects fires the collapse sound and bone debris
 * when the death timer reaches DEATH_DOWN.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.zensalio.ModRegistry;

/**
 * The Interred – a melee undead that rises out of the earth.
 * <p>
 * Its hits inflict hunger and poison. It takes half damage early in its
 * emergence and never despawns.
 */
public class Interred extends CreepypastaEntity {
    /**
     * EMERGE is a move id, not a duration; EMERGE_TICKS is the value passed to startMove with it,
     * and DEATH_DOWN is the death tick on which the collapse effects fire.
     */
    public static final int EMERGE = 40;
    public static final int EMERGE_TICKS = 56;
    public static final int DEATH_DOWN = 21;

    public Interred(EntityType<? extends Interred> t, Level level) {
        super(t, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.FOLLOW_RANGE, 28.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeGoal(this, 1.2, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliating against an attacker outranks hunting players, and the true flag on the
        // player goal requires the player to be visible.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /* ---------------- emergence move ---------------- */

    /** Rising out of the earth; the move plays a groan and dust. */
    public void emerge() {
        // Stopping navigation right after starting the move drops any path already in progress;
        // tick() keeps stopping it for the rest of the move.
        this.startMove(EMERGE, EMERGE_TICKS);
        this.getNavigation().stop();
    }

    @Override
    public void tick() {
        super.tick();
        // The emergence logic runs only on the server, after the base tick, and not while dying.
        if (!(this.level() instanceof ServerLevel level) || this.isDeadOrDying()) return;
        if (currentMove() == EMERGE) {
            int t = moveTicks();
            this.getNavigation().stop();
            // Horizontal motion is zeroed and vertical motion clamped to zero or below, so the
            // body can fall but can't drift or rise while emerging.
            this.setDeltaMovement(0, Math.min(0, this.getDeltaMovement().y), 0);
            if (t == 4) level.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModRegistry.INTERRED_GROAN.get(), SoundSource.HOSTILE, 1.2f, 0.8f);
            // Dust comes on ticks divisible by 5 below 40, for example 0, 5 … 35 for eight puffs,
            // and stops before the lurch on tick 48.
            if (t % 5 == 0 && t < 40) {
                level.sendParticles(new DustParticleOptions(0x9A9080, 0.8f),
                    this.getX(), this.getY() + 0.4, this.getZ(), 3, 0.3, 0.2, 0.6, 0.0);
            }
            if (t == 48) {
                // breaks the surface: a little upward lurch
                double a = Math.toRadians(this.getYRot());
                // The push is 0.22 forward along (-sin yaw, cos yaw) and 0.25 up. The clamp above
                // runs again on the later emerge ticks, so the upward speed is cut on the move's
                // next tick; syncVelocity marks the changed motion for syncing.
                this.setDeltaMovement(-Math.sin(a) * 0.22, 0.25, Math.cos(a) * 0.22);
                this.syncVelocity = true;
            }
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Effects follow only a landed hit on a living target: Hunger at amplifier 1 for 120 ticks
        // and Poison at amplifier 0 for 40 ticks, both credited to this mob.
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity le) {
            le.addEffect(new MobEffectInstance(MobEffects.HUNGER, 120, 1, false, true, true), this);
            le.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0, false, true, true), this);
        }
        return hit;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // half damage during the first ticks of emerging
        if (currentMove() == EMERGE && moveTicks() < 20) amount *= 0.5f;
        // Halving happens before the base call, so later reductions apply to the halved value; a
        // 6-point hit during ticks 0 to 19 of emerging arrives as 3. The dust puff plays only when
        // the damage is accepted.
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt) level.sendParticles(new DustParticleOptions(0xC4B48C, 0.9f),
            this.getX(), this.getY() + 1.0, this.getZ(), 6, 0.2, 0.3, 0.2, 0.0);
        return hurt;
    }

    /* ---------------- swing / death ---------------- */

    @Override public int swingTicks() { return 12; }

    @Override protected int extraDeathDuration() { return 30; }

    @Override
    protected void deathEffects(ServerLevel level, int t) {
        // Every collapse effect fires on the single tick DEATH_DOWN; other ticks do nothing here.
        if (t == DEATH_DOWN) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModRegistry.INTERRED_COLLAPSE.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
            // The bone block state supplies the debris texture for 24 particles spread 0.5 blocks
            // horizontally.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                this.getX(), this.getY() + 0.3, this.getZ(), 24, 0.5, 0.1, 0.5, 0.12);
            level.sendParticles(new DustParticleOptions(0xC4B48C, 1.0f),
                this.getX(), this.getY() + 0.2, this.getZ(), 16, 0.6, 0.1, 0.6, 0.0);
        }
    }

    /* ---------------- sounds ---------------- */

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.INTERRED_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ModRegistry.INTERRED_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.INTERRED_DEATH.get(); }
    @Override protected SoundEvent getStepSound() { return ModRegistry.INTERRED_STEP.get(); }
    @Override protected float getStepEvery() { return 1.3f; }

    /**
     * 160 ticks is the base gap between ambient sounds.
     */
    @Override public int getAmbientSoundInterval() { return 160; }

    /** Never despawns. */
    @Override public boolean removeWhenFarAway(double distanceSqr) { return false; }
}
