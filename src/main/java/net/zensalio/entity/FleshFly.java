/*
 * A small flying hostile that circles a home point or a target and now and then darts in to bite.
 * Flies spawned by loose() are bound: they follow an owning player and hunt nearby Enemy mobs
 * instead of players. tick() runs on the server. It ends the fly at its age limit, picks or drops
 * a target, and steers a drag-damped velocity toward a goal point. travel() then applies that
 * velocity directly. DARTING and BOUND are synced so clients can choose the animation and draw the
 * bound trail. owner and home are set only server-side, and nothing is saved.
 */
package net.zensalio.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.DeviceEvents;
import net.zensalio.event.FleshInfection;

public class FleshFly extends CreepypastaEntity implements Infected {
    /**
     * At this age tick() kills an unbound fly with 100 starve damage, far above its 2 max health.
     */
    public static final int LIFE = 600;

    /**
     * True for the length of a dart; animAction maps it to 1 so clients can play the dart pose.
     */
    private static final EntityDataAccessor<Boolean> DARTING =
            SynchedEntityData.defineId(FleshFly.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set only by loose(); switches targeting rules, lifetime, bite damage and the client dust
     * trail.
     */
    private static final EntityDataAccessor<Boolean> BOUND =
            SynchedEntityData.defineId(FleshFly.class, EntityDataSerializers.BOOLEAN);

    /**
     * Lifetime in ticks of a bound fly; unbound flies last {@link #LIFE}.
     */
    public static final int BOUND_LIFE = 400;
    /**
     * Horizontal half-width of the box enemyNear searches around the owner; the box reaches 8
     * blocks up and down.
     */
    public static final double BOUND_RANGE = 16;

    /**
     * Countdown to the next allowed dart; it only ticks while orbiting a target and resets to
     * 30–59 after each dart starts.
     */
    private int dartCd = 30;
    /**
     * Ticks left in the current dart; while positive the fly aims straight at the target and its
     * speed cap rises from 0.32 to 0.55.
     */
    private int dartTicks;
    /**
     * Orbit angle in radians, randomised in the constructor so flies start spread around their
     * centre.
     */
    private float orbit;
    /**
     * +1 or -1; flips with a 1-in-60 chance on each orbiting tick.
     */
    private float orbitDir = 1;
    /**
     * Centre for idle circling; null until loose() or the first server tick sets it. For bound
     * flies it tracks the owner every tick.
     */
    private Vec3 home;
    /**
     * The player a bound fly follows and protects; may be null.
     */
    private Player owner;

    public FleshFly(EntityType<? extends FleshFly> type, Level level) {
        super(type, level);
        // All motion comes from tick(), so gravity stays off until die() restores it.
        setNoGravity(true);
        xpReward = 0;
        orbit = random.nextFloat() * Mth.TWO_PI;
        orbitDir = random.nextBoolean() ? 1 : -1;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 1.5)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(DARTING, false);
        b.define(BOUND, false);
    }

    /**
     * Spawns a bound fly at the given point, flung outward, that stays near {@code owner} and
     * hunts hostiles around them.
     *
     * @param at spawn point, also the fly's home when there is no owner
     */
    public static FleshFly loose(ServerLevel level, Vec3 at, Player owner) {
        // When create returns null, nothing spawns and the caller gets null.
        var f = ModRegistry.FLESH_FLY.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (f == null) return null;
        // Angle a places the fly 0.2 blocks out from the point and flings it outward at 0.25 and
        // upward at 0.3–0.45. For example, a = 0 gives an offset of (+0.2, 0, 0).
        double a = level.getRandom().nextDouble() * Math.PI * 2;
        f.snapTo(at.x + Math.cos(a) * 0.2, at.y, at.z + Math.sin(a) * 0.2,
                (float) Math.toDegrees(a), 0);
        f.setDeltaMovement(Math.cos(a) * 0.25, 0.3 + level.getRandom().nextDouble() * 0.15,
                Math.sin(a) * 0.25);
        f.entityData.set(BOUND, true);
        f.owner = owner;
        // Set before addFreshEntity so the first tick does not overwrite home with the spawn
        // position.
        f.home = owner != null ? owner.position() : at;
        level.addFreshEntity(f);
        return f;
    }

    public boolean isBound() { return entityData.get(BOUND); }

    @Override public int animAction() { return entityData.get(DARTING) ? 1 : 0; }

    @Override public int infectionPerHit() { return 5; }

    @Override
    protected void registerGoals() {
        // retaliate against attackers, otherwise hunt players; setTarget() filters both
        targetSelector.addGoal(1, new HurtByTargetGoal(this, InfectedHuman.class, FleshFly.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Bound flies refuse any player, their owner and other bound flies. A null target always
        // passes, so targets can still be cleared.
        if (target != null && isBound() && (target instanceof Player
                || target == owner || (target instanceof FleshFly f && f.isBound()))) return;
        // Returning early keeps the previous target rather than clearing it.
        if (target != null && !isBound() && DeviceEvents.spares(this, target)) return;
        super.setTarget(target);
    }

    /**
     * The closest living hostile around the owner (or the fly itself when the owner is gone),
     * skipping other bound flies.
     */
    private LivingEntity enemyNear(ServerLevel level) {
        // A dead or absent owner falls back to the fly's own position as the search centre.
        var c = owner != null && owner.isAlive() ? owner.position() : position();
        LivingEntity best = null;
        // Distance is measured from the fly, not from the centre. An enemy inside the owner's box
        // but more than 16 blocks from the fly is therefore skipped.
        double bestD = 16.0 * 16;
        for (var e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(BOUND_RANGE, 8, BOUND_RANGE),
                e -> e.isAlive() && e instanceof Enemy
                        && !(e instanceof FleshFly f && f.isBound()))) {
            double d = e.distanceToSqr(this);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    /**
     * Flies are short-lived and never persisted.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public void tick() {
        super.tick();
        // Client-only: every third tick a bound, living fly leaves a dust particle.
        if (level().isClientSide() && isBound() && isAlive() && tickCount % 3 == 0) {
            level().addParticle(new DustParticleOptions(0xE8D27A, 0.5f),
                    getX(), getY() + 0.2, getZ(), 0, 0, 0);
        }
        // Everything below runs only on the server for a fly that is not dying.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        if (home == null) home = position();

        boolean bound = isBound();
        if (tickCount >= (bound ? BOUND_LIFE : LIFE)) {
            hurtServer(level, damageSources().starve(), 100);
            return;
        }

        if (bound) {
            // Home follows the owner only while the owner is alive and in the same level;
            // otherwise home stays at the last position.
            if (owner != null && owner.isAlive() && owner.level() == level) home = owner.position();
            // bound flies look for hostiles near their owner
            if (tickCount % 10 == 0 && (getTarget() == null || !getTarget().isAlive())) {
                // enemyNear may return null, which clears the target. The search only reruns every
                // 10 ticks and only while the target is missing or dead.
                setTarget(enemyNear(level));
            }
        }

        LivingEntity target = getTarget();
        // Drops dead targets, any player for bound flies, creative or spectator players, and
        // anything beyond 32 blocks.
        if (target != null && (!target.isAlive()
                || target instanceof Player p && (bound || p.isCreative() || p.isSpectator())
                || target.distanceToSqr(this) > 32 * 32)) {
            setTarget(null);
            target = null;
        }

        // Per-tick drag of 0.86, so speed decays whenever steering stops.
        Vec3 v = getDeltaMovement().scale(0.86);
        Vec3 goal;
        double pull;
        if (target != null) {
            Vec3 aim = target.position().add(0, target.getBbHeight() * 0.6, 0);
            if (dartTicks > 0) {
                // a committed dart: straight at the target until it bites or runs out
                dartTicks--;
                goal = aim;
                pull = 0.16;
                // Contact uses a 0.25 padding. bite() zeroes dartTicks, so the dart ends early on
                // a hit.
                if (getBoundingBox().inflate(0.25).intersects(target.getBoundingBox())) {
                    bite(level, target);
                }
                // Ends the dart pose when the dart times out without contact.
                if (dartTicks == 0) entityData.set(DARTING, false);
            } else {
                // orbit the target with a wobbling radius and height
                orbit += 0.09f * orbitDir;
                // The radius wobbles between 1.3 and 3.1. Adding getId() gives each fly its own
                // phase.
                double r = 2.2 + Math.sin(tickCount * 0.07 + getId()) * 0.9;
                goal = aim.add(Math.cos(orbit) * r,
                        Math.sin(tickCount * 0.11 + getId()) * 0.8 + 0.4,
                        Math.sin(orbit) * r);
                pull = 0.06;
                // The countdown runs even without line of sight, so a dart fires as soon as sight
                // returns.
                if (--dartCd <= 0 && hasLineOfSight(target)) {
                    dartCd = 30 + random.nextInt(30);
                    dartTicks = 12;
                    entityData.set(DARTING, true);
                    level.playSound(null, getX(), getY(), getZ(),
                            ModRegistry.FLESH_FLY_BUZZ.get(), SoundSource.HOSTILE, 0.8f, 1.4f);
                }
                if (random.nextInt(60) == 0) orbitDir = -orbitDir;
            }
        } else {
            // no target: circle home
            orbit += 0.05f * orbitDir;
            goal = home.add(Math.cos(orbit) * 2.5, 1.5 + Math.sin(tickCount * 0.05) * 0.7,
                    Math.sin(orbit) * 2.5);
            pull = 0.035;
        }

        // Steering force is pull times the distance, capped at 1 block. A goal 4 blocks away with
        // pull 0.06 adds 0.06; a goal 0.5 away adds 0.03. The 0.001 guard avoids dividing by zero.
        Vec3 to = goal.subtract(position());
        double l = to.length();
        if (l > 0.001) v = v.add(to.scale(Math.min(1, l) * pull / l));
        v = v.add((random.nextDouble() - 0.5) * 0.04,
                (random.nextDouble() - 0.5) * 0.03,
                (random.nextDouble() - 0.5) * 0.04);
        // The cap keeps drag, steering and jitter from stacking into runaway speed.
        double max = dartTicks > 0 ? 0.55 : 0.32;
        if (v.lengthSqr() > max * max) v = v.normalize().scale(max);
        // An upward nudge when blocked sideways helps it climb over obstacles.
        if (horizontalCollision) v = v.add(0, 0.08, 0);
        setDeltaMovement(v);

        // Faces the target if there is one, else the direction of travel, else keeps its yaw. The
        // constant converts radians to degrees, and -90 shifts atan2's angle to the entity yaw.
        float yaw = target != null
                ? (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * 57.29577951308232) - 90
                : v.horizontalDistanceSqr() > 1e-5
                ? (float) (Mth.atan2(v.z, v.x) * 57.29577951308232) - 90 : getYRot();
        // Turns at most 20 degrees per tick; body and head follow the same yaw.
        float turned = Mth.approachDegrees(getYRot(), yaw, 20);
        setYRot(turned);
        setYBodyRot(turned);
        setYHeadRot(turned);
    }

    /**
     * Ends the dart immediately. Infection, sound and blood happen only if the hit lands, but the
     * bounce-back below always happens.
     */
    private void bite(ServerLevel level, LivingEntity target) {
        dartTicks = 0;
        entityData.set(DARTING, false);
        // bound flies deal fixed damage and don't infect
        boolean bound = isBound();
        var src = damageSources().mobAttack(this);
        if (target.hurtServer(level, src,
                bound ? 3 : (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
            if (!bound) FleshInfection.add(target, infectionPerHit());
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    ModRegistry.FLESH_FLY_BITE.get(), SoundSource.HOSTILE,
                    1, 0.9f + random.nextFloat() * 0.3f);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    3, 0.15, 0.15, 0.15, 0.02);
        }
        Vec3 away = position().subtract(target.position());
        // When both positions coincide, the fly bounces straight up instead of normalising a zero
        // vector.
        away = away.lengthSqr() < 1e-4 ? new Vec3(0, 1, 0) : away.normalize();
        // Springs off at 0.45 plus 0.15 upward, and the next orbit pulls it back in.
        setDeltaMovement(away.scale(0.45).add(0, 0.15, 0));
    }

    @Override
    public void travel(Vec3 input) {
        // While dying, default travel runs so the restored gravity drops the body. Otherwise the
        // tick-computed velocity is applied as is and input is ignored.
        if (isDeadOrDying()) { super.travel(input); return; }
        move(MoverType.SELF, getDeltaMovement());
    }

    @Override
    public void die(DamageSource source) {
        // Lets the corpse fall during its death ticks.
        setNoGravity(false);
        super.die(source);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // A flyer takes no fall damage, including after gravity is restored on death.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {}

    /**
     * Extra ticks the corpse lingers after death.
     */
    @Override
    protected int extraDeathDuration() { return 6; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // A single blood burst on the first death tick.
        if (tick == 1) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 0.2, getZ(),
                    4, 0.1, 0.1, 0.1, 0.02);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.FLESH_FLY_BUZZ.get(); }

    @Override
    public int getAmbientSoundInterval() { return 30; }

    /**
     * Returning null keeps hits silent.
     */
    @Override protected SoundEvent getHurtSound(DamageSource source) { return null; }

    @Override protected SoundEvent getDeathSound() { return ModRegistry.FLESH_FLY_DEATH.get(); }

    @Override protected float getSoundVolume() { return 0.6f; }
}
