/*
 * Runs a robed mob's two timed attacks on top of the shared move framework. On each server tick
 * both cooldowns count down; then the mob either advances the active move or, when idle with a
 * live target, decides whether to start one. The toll rings at three fixed ticks of its move and
 * hits whatever sweepRing returns within TOLL_RADIUS. The quake sends a strike front forward from
 * its slam tick, filtered by sweepHits, and the quaked id set stops it striking one entity twice;
 * the set is emptied whenever a new quake starts. Targeting goals steer the mob toward undead
 * monsters and whoever hurt it.
 */
package net.zensalio.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * The WEEPING SHEPHERD — a robed cleric hunting the undead.
 *
 * Two moves:
 *  - THE TOLL — three rolls of the bell. Each roll burns and damages the undead in
 *    range; the living take light damage, and the first roll also slows, weakens
 *    and darkens them.
 *  - THE QUAKE — a shockwave running along the ground ahead of it (see tickQuake).
 */
public class WeepingShepherd extends CreepypastaEntity {

    public static final int TOLL = 1, TOLL_TICKS = 50;
    /**
     * Move ticks at which the bell rolls. tickToll matches moveTicks against each entry, and the
     * entry's index sets the pitch drop; index 0 marks the only roll that adds effects.
     */
    public static final int[] TOLLS = {14, 24, 34};
    public static final float TOLL_RADIUS = 7.0F;

    /** slow shockwave — sweeps along the ground in the body's facing. */
    public static final int QUAKE = 2, QUAKE_TICKS = 42, QUAKE_SLAM = 15;
    /**
     * Strike distance in blocks. The front covers it in nine steps, so it advances exactly one
     * block per tick from QUAKE_SLAM.
     */
    public static final float QUAKE_LENGTH = 9.0F;

    /**
     * Both cooldowns count down every tick without clamping, and a move may start once its
     * cooldown is zero or below. These starting values hold off the first toll for 80 ticks and
     * the first quake for 60.
     */
    private int tollCooldown = 80;
    private int quakeCooldown = 60;

    public WeepingShepherd(EntityType<? extends WeepingShepherd> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;

        tollCooldown--;
        quakeCooldown--;
        LivingEntity target = getTarget();

        switch (currentMove()) {
            case TOLL -> tickToll(level);
            case QUAKE -> tickQuake(level, target);
            default -> {
                if (target == null || !target.isAlive()) return;
                double distance = distanceTo(target);
                boolean undead = target.is(EntityTypeTags.UNDEAD);
                // the toll: an undead target with others gathered near, or at random
                if (tollCooldown <= 0 && distance < 6.0D && (undead && undeadNear(level) >= 2
                        || random.nextInt(30) == 0)) {
                    // Reached when the toll cooldown has expired, the target is under 6 blocks
                    // away, and either a 1-in-30 roll passes or the target is undead with at least
                    // two live undead monsters nearby (the target counts itself if it is one). &&
                    // binds tighter than ||, and undeadNear runs only for undead targets.
                    startMove(TOLL, TOLL_TICKS);
                    // The next toll comes no sooner than 320 to 439 ticks later.
                    tollCooldown = 320 + random.nextInt(120);
                    getNavigation().stop();
                    // break skips the quake check, so the two moves can't both start on the same
                    // tick.
                    break;
                }
                if (quakeCooldown <= 0 && distance > 3.0D && distance < 9.0D
                        && onGround() && hasLineOfSight(target) && random.nextInt(20) == 0) {
                    // Beyond the 3 to 9 block range and line of sight, a 1-in-20 roll per tick
                    // delays the quake by a random number of ticks once it is eligible.
                    startMove(QUAKE, QUAKE_TICKS);
                    quakeCooldown = 220 + random.nextInt(100);
                    getNavigation().stop();
                    faceTarget(target);
                    // Empties the hit set so that entities struck by the previous quake can be
                    // struck again.
                    quaked.clear();
                }
            }
        }
    }

    private int undeadNear(ServerLevel level) {
        // The axis-aligned box grows 7 blocks each way, so along a diagonal it reaches farther
        // than 7 blocks; only Monster subclasses are counted.
        return level.getEntitiesOfClass(Monster.class,
                getBoundingBox().inflate(TOLL_RADIUS),
                m -> m.isAlive() && m.is(EntityTypeTags.UNDEAD)).size();
    }

    @Override
    protected boolean sweepHits(LivingEntity e) {
        // Past these exclusions, only the current target, any undead, or the last attacker passes,
        // so other living bystanders in the quake strip are spared.
        if (e == this || !e.isAlive() || !isFairGame(e) || e.isSpectator()
                || (e instanceof Player p && p.isCreative())) return false;
        // strikes only its target, the undead, or whoever last hurt it
        return e == getTarget() || e.is(EntityTypeTags.UNDEAD) || e == getLastHurtByMob();
    }

    private void tickToll(ServerLevel level) {
        int t = moveTicks();
        getNavigation().stop();
        // Keeps 20% of horizontal speed each tick and leaves vertical motion alone, so the mob
        // settles in place but can still fall.
        setDeltaMovement(getDeltaMovement().multiply(0.2D, 1.0D, 0.2D));

        for (int i = 0; i < TOLLS.length; i++) {
            // Only ticks 14, 24 and 34 do anything; on every other tick the move just holds the
            // mob still.
            if (t != TOLLS[i]) continue;
            // Pitch drops 0.06 per roll: 0.92, then 0.86, then 0.80.
            level.playSound(null, getX(), getY() + 2.0D, getZ(),
                    ModRegistry.SHEPHERD_TOLL.get(), SoundSource.HOSTILE, 3.0F, 0.92F - i * 0.06F);
            HollowRift.effect(level, 3, 0, position().add(0, 0.05D, 0), 0.0F, TOLL_RADIUS, this);
            for (LivingEntity e : sweepRing(level, position(), TOLL_RADIUS, 4.0D)) {
                if (e.is(EntityTypeTags.UNDEAD)) {
                    // Clearing the invulnerable time lets this roll's damage apply even if the
                    // entity was hurt just before, such as by the previous roll.
                    e.setInvulnerableTime(0);
                    e.hurtServer(level, damageSources().indirectMagic(this, this), 7.0F);
                    e.igniteForSeconds(3.0F);
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, e.getX(), e.getY() + e.getBbHeight() * 0.5D,
                            e.getZ(), 10, 0.3D, 0.4D, 0.3D, 0.03D);
                } else {
                    e.setInvulnerableTime(0);
                    e.hurtServer(level, damageSources().indirectMagic(this, this), 2.0F);
                    if (i == 0) {
                        e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 70, 1), this);
                        e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 90, 0), this);
                        e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0), this);
                    }
                }
            }
            level.sendParticles(ParticleTypes.SOUL, getX(), getY() + 2.6D, getZ(), 6, 0.2D, 0.2D, 0.2D, 0.04D);
        }
    }

    private void tickQuake(ServerLevel level, LivingEntity target) {
        int t = moveTicks();
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0.2D, 1.0D, 0.2D));
        // Tracks the target only up to tick 12, so the heading is fixed for the last ticks before
        // the slam and the wave's direction is set before it runs.
        if (t < QUAKE_SLAM - 3 && target != null) faceTarget(target);

        // The direction comes from body yaw with zero pitch, so the wave stays level.
        Vec3 fwd = Vec3.directionFromRotation(0.0F, yBodyRot);
        Vec3 start = position().add(fwd.scale(1.1D));
        if (t == QUAKE_SLAM) {
            level.playSound(null, start.x, start.y, start.z, ModRegistry.SHEPHERD_QUAKE.get(),
                    SoundSource.HOSTILE, 2.4F, 1.0F);
            HollowRift.effect(level, 5, 0, start.add(0, 0.02D, 0), yBodyRot, QUAKE_LENGTH, this);
            HollowRift.effect(level, 3, 2, start.add(0, 0.05D, 0), 0.0F, 2.2F, this);
        }
        // The front is active for run 0 to 9, that is, move ticks 15 to 24.
        int run = t - QUAKE_SLAM;
        if (run < 0 || run > 9) return;
        // Each tick covers the stretch from run-1 to run blocks ahead of start, padded by 0.6 at
        // both ends. At run 5 that is 3.4 to 5.6 blocks; at run 0 both ends are 0, giving -0.6 to
        // 0.6.
        double from = Math.max(0, run - 1) / 9.0D * QUAKE_LENGTH;
        double to = run / 9.0D * QUAKE_LENGTH;
        Vec3 segStart = start.add(fwd.scale(from - 0.6D));
        Vec3 segEnd = start.add(fwd.scale(to + 0.6D));
        // The box is axis-aligned, so on diagonal headings it spans more than the strip; the along
        // and across test below trims it back.
        AABB box = new AABB(segStart, segEnd).inflate(1.4D, 1.5D, 1.4D);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, this::sweepHits)) {
            // add returns false for an id already struck this quake, so each entity is hit at most
            // once per quake.
            if (!quaked.add(e.getId())) continue;
            Vec3 rel = e.position().subtract(start);
            double along = rel.dot(fwd);
            double across = rel.subtract(fwd.scale(along)).horizontalDistance();
            // An entity inside the box but outside the full strip is removed from the set again,
            // so a later tick of the same quake can still strike it.
            if (along < -0.8D || along > QUAKE_LENGTH + 0.8D || across > 1.4D || Math.abs(rel.y) > 1.5D) {
                quaked.remove(e.getId());
                continue;
            }
            e.setInvulnerableTime(0);
            // Undead take 9 damage and others 6; the particles show only when moveHit reports a
            // hit.
            if (moveHit(level, e, e.is(EntityTypeTags.UNDEAD) ? 9.0F : 6.0F, 0.15D, 0.8D)) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, e.getX(), e.getY() + 0.2D, e.getZ(),
                        8, 0.3D, 0.1D, 0.3D, 0.05D);
            }
        }
    }

    /**
     * Ids of entities already struck by the running quake. tick clears it at each quake start, and
     * tickQuake adds to it.
     */
    private final Set<Integer> quaked = new HashSet<>();

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.ARMOR, 6.0D);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeGoal(this, 1.2D, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation has target priority 1. The undead hunt at priority 2 uses
        // NearestAttackableTargetGoal with a random scan interval of 10, requires sight and does
        // not require a reachable path.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // hunts the dead
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                (target, level) -> target.is(EntityTypeTags.UNDEAD) && isFairGame(target)));
    }

    @Override
    protected int extraDeathDuration() { return 60; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Souls drift on every third tick after tick 20, the ambient sound plays at ticks 30 and
        // 55, and tick 76 releases a final burst of sculk souls.
        if (tick > 20 && tick % 3 == 0) {
            level.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.2D, getZ(), 2, 0.3D, 0.4D, 0.3D, 0.02D);
        }
        if (tick == 30 || tick == 55) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHEPHERD_AMBIENT.get(),
                    SoundSource.HOSTILE, 0.9F, 0.6F);
        }
        if (tick == 76) {
            level.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 1.0D, getZ(),
                    25, 0.3D, 0.6D, 0.3D, 0.04D);
        }
    }

    @Override public int getAmbientSoundInterval() { return 200; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.SHEPHERD_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.SHEPHERD_HURT.get(); }
    @Override protected Item headItem() { return ModRegistry.WEEPING_SHEPHERD_HEAD.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.SHEPHERD_DEATH.get(); }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.SHEPHERD_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 65; }
    @Override protected SoundEvent getStepSound() { return ModRegistry.SHEPHERD_BELL.get(); }
    @Override protected float getStepEvery() { return 6.0F; }                         // bell footfalls
}
