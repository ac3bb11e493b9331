/*
 * Drives a hostile mob with two special attacks built on the startMove/currentMove/moveTicks calls
 * it inherits: a grabbing roll and a radial burst. Each server tick, tick() counts both cooldowns
 * down. While no move runs, it may start the burst, which it checks first, or the roll when a
 * living target is close. While a move runs, it hands off to tickRoll or tickBurst, which time
 * their steps by moveTicks(). The roll keeps its grabbed victim in held across ticks, pulls it
 * toward mouth(), bites twice and flings it sideways. Melee hits, roll grabs, bites and flings,
 * and burst hits all apply bleeding.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

public class Stitchjaw extends CreepypastaEntity {

    // ────────── moves ──────────
    public static final int ROLL = 1;
    /**
     * Length passed to startMove for the roll; the fling at tick 34 is its last action, and later
     * ticks only hold the mob still.
     */
    public static final int ROLL_TICKS = 46;
    /**
     * Tick at which the grab is tried; before it the mob only turns toward its target.
     */
    public static final int ROLL_CLAMP = 6;
    /**
     * Tick where the spin angle is zero; used only to offset the wobble phase.
     */
    public static final int ROLL_SPIN_START = 8;
    public static final int ROLL_FLING = 34;
    /**
     * Ticks during the hold at which an extra bite lands.
     */
    public static final int[] ROLL_BITES = {16, 26};
    public static final int BURST = 2;
    public static final int BURST_TICKS = 36;
    /**
     * Tick on which the burst strikes; earlier ticks are wind-up particles.
     */
    public static final int BURST_AT = 15;
    public static final float BURST_RADIUS = 3.5F;

    /**
     * Ticks until the roll may first be tried; counted down every server tick, including during
     * moves.
     */
    private int rollCooldown = 60;
    private int burstCooldown = 100;
    /**
     * Victim grabbed by the current roll; null when nothing is held. It is cleared at the fling,
     * when the victim is lost, and whenever no move runs.
     */
    private LivingEntity held;

    public Stitchjaw(EntityType<? extends Stitchjaw> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 30.0D).add(Attributes.MOVEMENT_SPEED, 0.36D).add(Attributes.ATTACK_DAMAGE, 5.0D).add(Attributes.FOLLOW_RANGE, 40.0D).add(Attributes.ARMOR, 2.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new MeleeGoal(this, 1.25D, false));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // The 10 is the random check interval, so this scan runs about once in ten ticks. It picks
        // only mobs that isFairGame accepts, must see them, and need not reach them.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (living, level) -> (living instanceof Mob) && isFairGame(living)));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Bleeding and blood particles are added only when the base hit lands on a victim still
        // alive.
        boolean hit = super.doHurtTarget(level, target);
        if (hit && (target instanceof LivingEntity victim) && victim.isAlive()) {
            BleedingEffect.wound(victim, this, 100);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), victim.getX(), victim.getY() + victim.getBbHeight() * 0.5D, victim.getZ(), 8, victim.getBbWidth() * 0.3D, victim.getBbHeight() * 0.2D, victim.getBbWidth() * 0.3D, 0.12D);
        }
        return hit;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        this.rollCooldown--;
        this.burstCooldown--;
        LivingEntity target = getTarget();

        // The default branch runs when no move is active, and only there can a new move start.
        switch (currentMove()) {
            case ROLL -> tickRoll(level, target);
            case BURST -> tickBurst(level);
            default -> {
                this.held = null;
                if (target == null || !target.isAlive()) {
                    return;
                }
                double d = this.distanceTo(target);
                // Burst is checked before roll, so when both are ready within 3 blocks the burst
                // wins. It needs full cooldown and ground contact, then either health under 70%
                // (below 21 of the 30 max) or a 1-in-3 roll.
                if (this.burstCooldown <= 0 && d < 3.0D && this.onGround() && (this.getHealth() < this.getMaxHealth() * 0.7F || this.random.nextInt(3) == 0)) {
                    startMove(BURST, BURST_TICKS);
                    this.burstCooldown = 280 + this.random.nextInt(100);
                    this.getNavigation().stop();
                    level.playSound(null, this.getX(), this.getY(), this.getZ(), ModRegistry.STITCHJAW_HURT.get(), SoundSource.HOSTILE, 1.2F, 0.6F);
                } else if (this.rollCooldown <= 0 && d < 2.6D && this.onGround() && this.random.nextInt(4) == 0) {
                    // The random sign becomes the move parameter that tickRoll later reads through
                    // moveParam().
                    startMove(ROLL, ROLL_TICKS, this.random.nextBoolean() ? 1F : -1F);
                    this.rollCooldown = 200 + this.random.nextInt(80);
                    this.getNavigation().stop();
                    faceTarget(target);
                    // Horizontal unit vector toward the target; the 0.35 lunge plus a 0.12 hop
                    // closes the gap before the clamp tick.
                    Vec3 to = target.position().subtract(this.position()).multiply(1, 0, 1).normalize();
                    setDeltaMovement(to.x * 0.35D, 0.12D, to.z * 0.35D);
                    this.needsSync = true;
                }
            }
        }
    }

    private Vec3 mouth() {
        // Unit vector along body yaw with zero pitch, so the mouth point sits 1.25 blocks ahead at
        // foot level plus 0.15.
        Vec3 fwd = Vec3.directionFromRotation(0.0F, this.yBodyRot);
        return this.position().add(fwd.scale(1.25D)).add(0.0D, 0.15D, 0.0D);
    }

    private void tickRoll(ServerLevel level, LivingEntity target) {
        int t = moveTicks();

        if (t < ROLL_CLAMP) {
            if (target != null) {
                faceTarget(target);
            }
            return;
        }
        getNavigation().stop();
        // From the clamp on, horizontal motion is zeroed and upward motion removed, so the mob
        // stays planted while holding.
        setDeltaMovement(0.0D, Math.min(0.0D, getDeltaMovement().y), 0.0D);

        if (t == ROLL_CLAMP) {
            // Grab range is 2.8, a little wider than the 2.6 needed to start the roll, which
            // leaves room for target drift during the lunge. A miss ends the move at once.
            if (target != null && target.isAlive() && this.distanceTo(target) < 2.8D && moveHit(level, target, 3.0F, 0.0D, 0.0D)) {
                this.held = target;
                BleedingEffect.wound(target, this, 100);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.STITCHJAW_ROLL.get(), SoundSource.HOSTILE, 1.6F, 1.0F);
                blood(level, target, 10);
            } else {
                endMove();
            }
            return;
        }

        LivingEntity v = this.held;
        // If the victim dies, changes level or was never grabbed, the hold is dropped. Before the
        // fling tick this also ends the move; after it, the remaining ticks simply pass.
        if (v == null || !v.isAlive() || v.level() != level()) {
            this.held = null;
            if (t < ROLL_FLING) {
                endMove();
            }
            return;
        }
        if (t < ROLL_FLING) {
            Vec3 fwd = Vec3.directionFromRotation(0.0F, this.yBodyRot);
            // fwd rotated 90 degrees in the horizontal plane, giving the mob's sideways axis.
            Vec3 side = new Vec3(-fwd.z, 0.0D, fwd.x);
            float spin = (t - ROLL_SPIN_START) * 0.45F;
            // Victim target point wobbles sideways by sin(spin)*0.25 and lifts by up to 0.2 when
            // cos(spin) is positive. At t=8, spin=0, giving no side offset and full 0.2 lift; at
            // t=16, spin=3.6, giving about -0.11 side and no lift.
            Vec3 want = mouth().add(side.scale(Math.sin(spin) * 0.25D)).add(0.0D, Math.max(0.0D, Math.cos(spin)) * 0.2D, 0.0D);
            Vec3 to = want.subtract(v.position());
            // Victim is pulled 60% of the gap per tick, with upward speed capped at 0.2. Both sync
            // flags are set so the velocity change reaches clients, and fall distance is reset so
            // the carry causes no fall damage.
            v.setDeltaMovement(to.x * 0.6D, Math.min(to.y * 0.6D, 0.2D), to.z * 0.6D);
            v.syncVelocity = true;
            v.needsSync = true;
            v.resetFallDistance();
            for (int bite : ROLL_BITES) {
                if (t == bite) {
                    // Invulnerability is cleared so each bite lands even though the victim was
                    // just hit.
                    v.setInvulnerableTime(0);
                    moveHit(level, v, 2.5F, 0.0D, 0.0D);
                    level.playSound(null, getX(), getY(), getZ(), ModRegistry.STITCHJAW_ATTACK.get(), SoundSource.HOSTILE, 1.2F, 1.15F);
                    blood(level, v, 8);
                }
            }
            if (t % 3 == 0) {
                level.sendParticles(ModRegistry.SLASH_THREAD.get(), v.getX(), v.getY() + v.getBbHeight() * 0.5D, v.getZ(), 1, 0.2D, 0.2D, 0.2D, 0.0D);
            }
        } else if (t == ROLL_FLING) {
            Vec3 fwd = Vec3.directionFromRotation(0.0F, this.yBodyRot);
            // moveParam() scales the side axis, so its sign picks which side the victim is thrown
            // to.
            Vec3 side = new Vec3(-fwd.z, 0.0D, fwd.x).scale(moveParam());
            v.setInvulnerableTime(0);
            v.hurtServer(level, damageSources().mobAttack(this), 3.0F);
            BleedingEffect.wound(v, this, 100);
            // Knockback resistance shrinks only the sideways part, with a floor of 0.2. At
            // resistance 0, k=1 and the side push is 1.1; at resistance 1, k=0.2 and the side push
            // is 0.22. The 0.3 forward and 0.45 upward parts are never scaled.
            double k = Math.max(0.2D, 1.0D - v.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            v.push(side.x * 1.1D * k + fwd.x * 0.3D, 0.45D, side.z * 1.1D * k + fwd.z * 0.3D);
            v.syncVelocity = true;
            blood(level, v, 16);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.STITCHJAW_ATTACK.get(), SoundSource.HOSTILE, 1.5F, 0.8F);
            this.held = null;
        }
    }

    private void tickBurst(ServerLevel level) {
        int t = moveTicks();
        getNavigation().stop();
        // Horizontal speed is cut to 40% each tick, so the mob brakes to a stop during the
        // wind-up.
        setDeltaMovement(getDeltaMovement().multiply(0.4D, 1.0D, 0.4D));
        double x = getX(), y = getY() + 0.6D, z = getZ();

        if (t < BURST_AT) {
            if (t % 3 == 0) {
                level.sendParticles(ModRegistry.SLASH_THREAD.get(), x, y, z, 1, 0.4D, 0.2D, 0.4D, 0.0D);
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), x, y, z, 2, 0.4D, 0.2D, 0.4D, 0.05D);
            }
        }
        if (t == BURST_AT) {
            level.playSound(null, x, y, z, ModRegistry.STITCHJAW_BURST.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
            HollowRift.effect(level, 3, 1, position().add(0.0D, 0.05D, 0.0D), 0.0F, BURST_RADIUS, this);
            // Sixteen particles evenly spaced 22.5 degrees apart on a ring of radius 1.2.
            for (int i = 0; i < 16; i++) {
                double a = i / 16.0D * 3.141592653589793D * 2.0D;
                level.sendParticles(ModRegistry.SLASH_THREAD.get(), x + Math.cos(a) * 1.2D, y, z + Math.sin(a) * 1.2D, 1, 0.1D, 0.1D, 0.1D, 0.0D);
            }
            level.sendParticles(ModRegistry.BONE_SHARD.get(), x, y, z, 18, 0.3D, 0.2D, 0.3D, 0.45D);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), x, y, z, 24, 0.6D, 0.3D, 0.6D, 0.08D);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), x, y, z, 30, 0.4D, 0.3D, 0.4D, 0.35D);
            // Each entity returned by sweepRing (called with BURST_RADIUS 3.5 and 2.5) has its
            // invulnerability cleared first, so the hit is not skipped after recent damage.
            // Bleeding is applied only when moveHit reports a hit.
            for (LivingEntity e : sweepRing(level, position(), BURST_RADIUS, 2.5D)) {
                e.setInvulnerableTime(0);
                if (moveHit(level, e, 5.0F, 0.9D, 0.35D)) {
                    BleedingEffect.wound(e, this, 100);
                }
            }
        }
        // Heal of 4 comes after the strike, still inside the 36-tick burst.
        if (t == 28) {
            heal(4.0F);
            level.playSound(null, x, y, z, ModRegistry.STITCHJAW_AMBIENT.get(), SoundSource.HOSTILE, 0.8F, 1.4F);
        }
    }

    @Override
    protected boolean sweepHits(LivingEntity e) {
        // Widens the base sweep to living mobs other than itself that pass isFairGame, matching
        // the mob targeting in registerGoals.
        return super.sweepHits(e) || (e instanceof Mob) && e != this && e.isAlive() && isFairGame(e);
    }

    /**
     * Spreads n blood particles around the victim's mid-height, scaled to its size.
     */
    private void blood(ServerLevel level, LivingEntity v, int n) {
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), v.getX(), v.getY() + v.getBbHeight() * 0.5D, v.getZ(), n, v.getBbWidth() * 0.3D, v.getBbHeight() * 0.2D, v.getBbWidth() * 0.3D, 0.15D);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean onClimbable() {
        // Reports climbable whenever it walks into a wall, letting it scale vertical faces.
        return this.horizontalCollision || super.onClimbable();
    }

    @Override
    protected int extraDeathDuration() {
        return 40;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Redstone-block particles fall every sixth tick from 0 to 42, and a larger redstone and
        // bone burst follows at 56.
        if (tick % 6 == 0 && tick < 45) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.REDSTONE_BLOCK.defaultBlockState()), getX(), getY() + 0.3D, getZ(), 8, 0.4D, 0.1D, 0.4D, 0.1D);
        }
        if (tick == 12 || tick == 28) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.STITCHJAW_HURT.get(), SoundSource.HOSTILE, 0.8F, 0.55F);
        }
        if (tick == 56) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.REDSTONE_BLOCK.defaultBlockState()), getX(), getY() + 0.3D, getZ(), 40, 0.5D, 0.3D, 0.5D, 0.25D);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()), getX(), getY() + 0.3D, getZ(), 20, 0.5D, 0.3D, 0.5D, 0.2D);
        }
    }

    // ────────── sounds ──────────

    @Override
    public int getAmbientSoundInterval() {
        // Gap between ambient sounds, in ticks.
        return 140;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.STITCHJAW_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.STITCHJAW_HURT.get();
    }


    @Override
    protected Item headItem() { return ModRegistry.STITCHJAW_HEAD.get(); }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.STITCHJAW_DEATH.get();
    }

    @Override
    protected SoundEvent getAttackSound() {
        return ModRegistry.STITCHJAW_ATTACK.get();
    }

    @Override
    protected int getAttackSoundGap() {
        return 40;
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.STITCHJAW_STEP.get();
    }

    @Override
    protected float getStepEvery() {
        return 0.9F;
    }
}
