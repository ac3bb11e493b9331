/*
 * Defines a hostile mob with two special moves. On the server, each tick lowers its move
 * cooldowns, then either runs the active move or, when a live target is close, may start one: a
 * cradle that grabs, holds and drains the victim, or a five-stab knife flurry. The field cradled
 * is shared by the cradle tick, the release routine and the damage override, which releases the
 * victim early after a hit of at least CRADLE_BREAK. A separate pullCooldown limits the chance, on
 * a landed melee hit against a non-creative player, to call HollowRealm.pull. Death plays a timed
 * run of sounds and particles keyed to the death tick.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.event.HollowRealm;

/**
 * Lullaby Mother. Melee attacker that targets villagers, hunts players while in darkness, and on hitting a player has a chance to pull them into the Hollow Realm.
 */
public class LullabyMother extends CreepypastaEntity {
    /**
     * Ticks until a melee hit may pull a player again. It starts at 200, which is ten seconds at
     * 20 ticks per second, counts down in tick() and is set to 1200 after each pull.
     */
    private int pullCooldown = 200;

    // Moves: Cradle=1, Knife Flurry=2.
    public static final int CRADLE = 1, CRADLE_TICKS = 84, CRADLE_GRAB = 9, CRADLE_DROP = 72;
    /** Taking this much from a single hit breaks the lullaby. */
    private static final float CRADLE_BREAK = 3.0F;
    /**
     * tickFlurry treats the last entry of FLURRY_STABS as the finishing stab.
     */
    public static final int FLURRY = 2, FLURRY_TICKS = 40;
    /**
     * Move-relative ticks at which a stab is attempted, four ticks apart. A stab's index i raises
     * its sound pitch by 0.05 and its blood count by 2.
     */
    public static final int[] FLURRY_STABS = { 11, 15, 19, 23, 27 };
    /**
     * The flurry becomes available sooner after spawn than the cradle. Both cooldowns drop every
     * server tick, even during a move and below zero, and are reset only when a move starts.
     */
    private int cradleCooldown = 160, flurryCooldown = 60;
    /**
     * The entity held by the cradle, or null. It is set on the grab tick and cleared on release,
     * on losing the victim and whenever no move runs.
     */
    private LivingEntity cradled;

    /** Where the cradled entity floats: just in front of her, swaying lullaby-gently. */
    private Vec3 cradlePoint(int t) {
        // f is her horizontal facing from body yaw at zero pitch. side is f turned a right angle
        // in the horizontal plane, so the sway moves the victim left and right.
        Vec3 f = Vec3.directionFromRotation(0.0F, this.yBodyRot);
        Vec3 side = new Vec3(-f.z, 0.0, f.x);
        // Sway is zero on the grab tick and peaks at 0.28 blocks. At t = 19 it is sin(1.6) × 0.28,
        // about 0.28.
        double sway = Math.sin((t - CRADLE_GRAB) * 0.16) * 0.28;
        // The point is 0.85 blocks ahead of her position and 0.75 blocks up.
        return this.position().add(f.scale(0.85)).add(side.scale(sway)).add(0.0, 0.75, 0.0);
    }

    /** Server-side move AI: start cradle/flurry on opportunity and run the active move. */
    private void tickMoves(ServerLevel level) {
        // Cooldowns fall on every call, so time spent inside a move also counts toward the next
        // one.
        this.cradleCooldown--;
        this.flurryCooldown--;
        LivingEntity target = this.getTarget();
        switch (this.currentMove()) {
            case CRADLE -> tickCradle(level, target);
            case FLURRY -> tickFlurry(level, target);
            default -> {
                // With no move running, no victim may stay cradled.
                this.cradled = null;
                if (target == null || !target.isAlive())
                    return;
                double d = this.distanceTo(target);
                // Cradle is tried first, within 2.4 blocks and at a 1 in 5 chance per tick once
                // its cooldown is spent. Otherwise the flurry may start within 2.8 blocks at 1 in
                // 4.
                if (this.cradleCooldown <= 0 && d < 2.4 && this.random.nextInt(5) == 0) {
                    this.startMove(CRADLE, CRADLE_TICKS);
                    // The next cradle waits 360 to 519 ticks. The flurry below waits 180 to 259.
                    this.cradleCooldown = 360 + this.random.nextInt(160);
                    // Pathing is stopped as the move starts. Both move ticks stop it again every
                    // tick, so it cannot resume mid-move.
                    this.getNavigation().stop();
                    faceTarget(target);
                } else if (this.flurryCooldown <= 0 && d < 2.8 && this.random.nextInt(4) == 0) {
                    this.startMove(FLURRY, FLURRY_TICKS);
                    this.flurryCooldown = 180 + this.random.nextInt(80);
                    this.getNavigation().stop();
                    faceTarget(target);
                    level.playSound(null, this.getX(), this.getEyeY(), this.getZ(),
                            ModRegistry.KNIFE_DRAW.get(), SoundSource.HOSTILE, 1.0F, 1.1F);
                }
            }
        }
    }

    /** Cradle: grab within reach, float the victim in front of her while draining them, then release. */
    private void tickCradle(ServerLevel level, LivingEntity target) {
        // t is the tick within the current move, compared against CRADLE_GRAB and CRADLE_DROP.
        int t = this.moveTicks();
        this.getNavigation().stop();
        // Horizontal motion is zeroed and only downward vertical speed is kept, so she can fall
        // but cannot slide or rise while cradling.
        this.setDeltaMovement(0.0, Math.min(0.0, this.getDeltaMovement().y), 0.0);
        // Wind-up: before the grab tick she only turns toward the target.
        if (t < CRADLE_GRAB) {
            if (target != null)
                faceTarget(target);
            return;
        }
        if (t == CRADLE_GRAB) {
            // The grab is checked once, on exactly CRADLE_GRAB. A missing or dead target, or one
            // 2.9 blocks or more away, cancels the whole move.
            if (target == null || !target.isAlive() || !(this.distanceTo(target) < 2.9)) {
                endMove();
                return;
            }
            this.cradled = target;
            level.playSound(null, this.getX(), this.getEyeY(), this.getZ(),
                    ModRegistry.MOTHER_CRADLE.get(), SoundSource.HOSTILE, 1.6F, 1.0F);
            target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0), this);
        }
        // From here on the held entity is used, not the current target, so a target change does
        // not free the victim.
        LivingEntity v = this.cradled;
        if (v == null)
            return;
        // Release early if the victim dies, is in another level, or is more than 6 blocks away (36
        // is 6 squared).
        if (!v.isAlive() || v.level() != this.level() || v.distanceToSqr(this) > 36.0) {
            this.cradled = null;
            endMove();
            return;
        }
        if (t < CRADLE_DROP) {
            // Float gently toward the cradle point and hold them there (fall damage avoided) - a lullaby.
            Vec3 to = cradlePoint(t).subtract(v.position());
            // Velocity is half the gap to the cradle point, so each tick the victim closes about
            // half the remaining distance.
            v.setDeltaMovement(to.x * 0.5, to.y * 0.5, to.z * 0.5);
            v.syncVelocity = true;
            v.needsSync = true;
            v.resetFallDistance();
            // Squeeze every 10 ticks.
            if ((t - CRADLE_GRAB) % 10 == 9) {
                // Squeezes fall where t - CRADLE_GRAB is 9, 19 and so on, that is t = 18, 28, …,
                // 68. That gives six squeezes, at most 9 damage, before the drop at 72.
                // Invulnerability time is cleared so recent-hit immunity does not block each
                // squeeze.
                v.setInvulnerableTime(0);
                // She heals only when hurtServer reports that the hit went through.
                if (v.hurtServer(level, this.damageSources().indirectMagic(this, this), 1.5F)) {
                    this.heal(1.5F); // She heals by what she drains
                    level.sendParticles(ParticleTypes.SCULK_SOUL, v.getX(), v.getY() + v.getBbHeight() * 0.6,
                            v.getZ(), 2, 0.2, 0.2, 0.2, 0.02);
                    level.sendParticles(ModRegistry.SHADOW_WISP.get(), v.getX(),
                            v.getY() + v.getBbHeight() * 0.6, v.getZ(), 3, 0.25, 0.25, 0.25, 0.01);
                }
            }
        } else if (t == CRADLE_DROP) {
            // Release happens exactly at CRADLE_DROP. Ticks 73 to 83 of the 84-tick move then only
            // hold her in place, since cradled is null.
            dropCradled(level);
        }
    }

    /** Break the lullaby / release: the victim is set down in front of her, slowed. */
    private void dropCradled(ServerLevel level) {
        // Cleared before the null check, so a second call, such as from hurtServer after the
        // victim was already dropped, does nothing.
        LivingEntity v = this.cradled;
        this.cradled = null;
        if (v == null)
            return;
        Vec3 f = Vec3.directionFromRotation(0.0F, this.yBodyRot);
        // A small push of 0.25 along her facing with no vertical speed, then Slowness II
        // (amplifier 1) for 60 ticks.
        v.setDeltaMovement(f.x * 0.25, 0.0, f.z * 0.25);
        v.syncVelocity = true;
        v.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1), this);
        level.playSound(null, this.getX(), this.getEyeY(), this.getZ(),
                ModRegistry.MOTHER_HURT.get(), SoundSource.HOSTILE, 0.8F, 1.3F);
    }

    /** Knife flurry: 5 frantic stabs; the last one hits harder and causes bleeding. */
    private void tickFlurry(ServerLevel level, LivingEntity target) {
        int t = this.moveTicks();
        this.getNavigation().stop();
        // She tracks the target only until the last stab tick, 27. After that her facing is left
        // as it is.
        if (target != null && t < FLURRY_STABS[FLURRY_STABS.length - 1]) {
            faceTarget(target);
            // After tick 8, if the target is more than 1.6 blocks away, she creeps forward at 0.08
            // per tick and keeps her vertical speed.
            if (t > 8 && this.distanceTo(target) > 1.6) {
                Vec3 f = Vec3.directionFromRotation(0.0F, this.yBodyRot);
                this.setDeltaMovement(f.x * 0.08, this.getDeltaMovement().y, f.z * 0.08);
            }
        }
        // A tick matches at most one entry, and the stab sound plays even when the stab cannot
        // land.
        for (int i = 0; i < FLURRY_STABS.length; i++) {
            if (t != FLURRY_STABS[i])
                continue;
            level.playSound(null, this.getX(), this.getEyeY(), this.getZ(),
                    ModRegistry.MOTHER_FLURRY.get(), SoundSource.HOSTILE, 1.2F, 0.9F + i * 0.05F);
            // A stab is skipped if the target is missing or dead, 3.3 or more blocks away, or out
            // of sight.
            if (target == null || !target.isAlive() || this.distanceTo(target) >= 3.3
                    || !this.hasLineOfSight(target))
                continue;
            // Cleared so stabs four ticks apart are not blocked by recent-hit immunity.
            target.setInvulnerableTime(0);
            boolean last = i == FLURRY_STABS.length - 1;
            // Regular stabs pass 2.5 and 0.05 to moveHit, the last one 4.0 and 0.5. Particles and
            // bleeding follow only when moveHit returns true.
            if (moveHit(level, target, last ? 4.0F : 2.5F, last ? 0.5 : 0.05, 0.0)) {
                double y = target.getY() + target.getBbHeight() * 0.65;
                level.sendParticles(ModRegistry.SLASH_FLESH.get(), target.getX(), y,
                        target.getZ(), 1, 0.1, 0.1, 0.1, 0.0);
                // The blood count grows from 6 to 14 across the five stabs.
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(), y,
                        target.getZ(), 6 + i * 2, 0.15, 0.15, 0.15, 0.18);
                // Only the finishing stab wounds, passing 120 to BleedingEffect.wound.
                if (last)
                    BleedingEffect.wound(target, this, 120);
            }
        }
    }

    public LullabyMother(EntityType<? extends LullabyMother> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Monster defaults raised to 50 health, 6 attack damage and 3 armour, with a 32-block
        // follow range.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 3.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: floating comes first, then the melee chase, then wandering and
        // looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new CreepypastaEntity.MeleeGoal(this, 1.15, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 14.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation outranks villagers, and villagers outrank players.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        // Players are only picked as targets while she is in darkness.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, level) -> this.inDarkness()));
    }

    @Override
    public void tick() {
        super.tick();
        // This counts down on both sides but is only read in doHurtTarget.
        if (this.pullCooldown > 0)
            this.pullCooldown--;
        // Moves run only on the server and only while she is alive.
        if (this.level() instanceof ServerLevel level && this.isAlive())
            tickMoves(level);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The break check uses the amount passed in and runs only when the hurt was accepted.
        boolean hurt = super.hurtServer(level, source, amount);
        // Take a big hit and the lullaby breaks: she drops the cradled victim.
        if (hurt && amount >= CRADLE_BREAK && this.currentMove() == CRADLE && this.cradled != null) {
            // The victim is released with its push and slowness first, then the move is ended.
            dropCradled(level);
            endMove();
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // A pull needs a landed hit on a non-creative server player, a spent pullCooldown and a
        // roll under 0.35. On success the next pull waits 1200 ticks, one minute.
        if (hit && target instanceof ServerPlayer player && !player.isCreative()
                && this.pullCooldown <= 0 && this.random.nextFloat() < 0.35F) {
            this.pullCooldown = 20 * 60;
            HollowRealm.pull(player);
        }
        return hit;
    }

    /**
     * Death ticks for the five stab sounds and red block bursts, each louder, higher and larger
     * than the last.
     */
    public static final int[] STAB_TICKS = { 35, 37, 40, 42, 45 };

    @Override protected int extraDeathDuration() { return 75; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Most death effects are centred just below eye height.
        double eyeY = this.getEyeY() - 0.15;
        if (tick == 1) level.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModRegistry.MOTHER_DEATH.get(), SoundSource.HOSTILE, 1.4F, 1.0F);
        if (tick == 14) level.playSound(null, this.getX(), eyeY, this.getZ(),
                ModRegistry.KNIFE_DRAW.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
        // For stab i, volume is 1.3 + 0.1i, pitch 0.9 + 0.06i and particles 14 + 8i, so the fifth
        // stab, at tick 45, sends 46 particles and also spills ink.
        for (int i = 0; i < STAB_TICKS.length; i++)
            if (tick == STAB_TICKS[i]) {
                level.playSound(null, this.getX(), eyeY, this.getZ(), ModRegistry.MOTHER_STAB.get(),
                        SoundSource.HOSTILE, 1.3F + 0.1F * i, 0.9F + 0.06F * i);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.REDSTONE_BLOCK.defaultBlockState()),
                        this.getX(), eyeY, this.getZ(), 14 + 8 * i, 0.12, 0.12, 0.12, 0.2 + 0.03 * i);
                if (i == STAB_TICKS.length - 1)
                    level.sendParticles(ParticleTypes.SQUID_INK, this.getX(), eyeY, this.getZ(),
                            10, 0.1, 0.1, 0.1, 0.05); // a little near-black spills
            }
        // Between the first stab and tick 66, a small red drip every third tick.
        if (tick > STAB_TICKS[0] && tick < 66 && tick % 3 == 0)
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.REDSTONE_BLOCK.defaultBlockState()),
                    this.getX(), eyeY - 0.3, this.getZ(), 3, 0.1, 0.2, 0.1, 0.02);
        // ink pools below
        if (tick > 66 && tick % 4 == 0)
            level.sendParticles(ParticleTypes.SQUID_INK, this.getX(), this.getY() + 0.8, this.getZ(),
                    3, 0.4, 0.3, 0.4, 0.01);
        if (tick == 90)
            level.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 0.6, this.getZ(),
                    20, 0.5, 0.5, 0.5, 0.03);
    }

    @Override public int getAmbientSoundInterval() { return 220; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.MOTHER_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.MOTHER_HURT.get(); }
    @Override protected Item headItem() { return ModRegistry.LULLABY_MOTHER_HEAD.get(); }
    /** Death sounds are played from deathEffects(); this stays silent. */
    @Override protected SoundEvent getDeathSound() { return null; }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.MOTHER_ATTACK.get(); }
}
