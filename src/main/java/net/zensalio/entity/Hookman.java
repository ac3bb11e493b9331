/*
 * A hostile mob that spends each server tick counting down three cooldowns and then either
 * advancing the act already running or picking a new act from the target's distance. Only one act
 * runs at a time: act() starts it, actTicks() gives the current tick within it, and the matching
 * tick method drives each step until the act ends. The throw stores its victim's entity id in the
 * synced CAUGHT value so caught() can resolve it on either side. The impale keeps its victim in
 * the server-only impaled field from the hit tick to the rip tick.
 */
package net.zensalio.entity;

import javax.annotation.Nullable;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

/**
 * The HOOKMAN. Hunts players and has three acts:
 * - THROW: winds up, hooks a target at range (knocking it off any mount),
 *   drags it in and strikes when it arrives close enough.
 * - SWEEP: close range, a wide horizontal slash that slows, wounds and
 *   pulls victims in.
 * - IMPALE: lunges, skewers a victim on its hook, holds it up in front,
 *   then rips free.
 */
public class Hookman extends Act2Creature {

    // ---- act ids ----
    public static final int THROW = 1;
    /**
     * The throw phases add up to 11 + 4 + 12 + 6 = 33 ticks: the hook lands at tick 15, drags on
     * ticks 16 to 27, releases at tick 27, and the last 6 ticks are recovery.
     */
    public static final int THROW_WINDUP = 11;
    public static final int THROW_FLY = 4;
    public static final int THROW_HOLD = 12;
    public static final int THROW_TICKS = THROW_WINDUP + THROW_FLY + THROW_HOLD + 6;
    public static final int SWEEP = 2;
    /**
     * The sweep sound plays at tick 8, the hookman stops turning after tick 8, and damage lands
     * only on tick 11 of the 24.
     */
    public static final int SWEEP_TICKS = 24;
    public static final int SWEEP_HIT = 11;
    public static final int IMPALE = 3;
    /**
     * The lunge is at tick 10, the hit at 13, the victim is held on ticks 14 to 21, and it is
     * ripped free at 22.
     */
    public static final int IMPALE_TICKS = 32;
    public static final int IMPALE_HIT = 13;
    public static final int IMPALE_RIP = 22;

    /**
     * Holds the entity id of the hooked victim, or -1 for none.
     */
    private static final EntityDataAccessor<Integer> CAUGHT =
            SynchedEntityData.defineId(Hookman.class, EntityDataSerializers.INT);

    /**
     * Cooldowns are in ticks and drop by one per server tick, so the starting values hold back the
     * first throw and impale for 4 seconds and the first sweep for 2.
     */
    private int throwCooldown = 80;
    private int sweepCooldown = 40;
    private int impaleCooldown = 80;
    /**
     * Set only when the impale strike lands, and cleared at the rip or when a new impale starts.
     */
    private LivingEntity impaled;

    public Hookman(EntityType<? extends Hookman> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 44.0).add(Attributes.MOVEMENT_SPEED, 0.29)
            .add(Attributes.ATTACK_DAMAGE, 7.0).add(Attributes.FOLLOW_RANGE, 48.0)
            .add(Attributes.ARMOR, 2.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // -1 means nothing is hooked, matching the check in caught().
        b.define(CAUGHT, -1);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new HuntGoal(this, 1.35));
        goalSelector.addGoal(3, new StalkGoal(this, 10, 18, 0.8));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.55));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ---- hook wounds bleed ----
    @Override public boolean bleedsWounds() { return true; }
    @Override protected Item headItem() { return ModRegistry.HOOKMAN_HEAD.get(); }

    @Override
    protected String firstKillLine() {
        return "the one with the hook. they always said he'd be waiting "
            + "at the car. he waited a very long time.";
    }

    @Override protected int patience() { return 360; }

    @Override
    protected boolean busy() {
        // True while any of the three acts runs.
        int a = currentAct();
        return a == THROW || a == SWEEP || a == IMPALE;
    }

    @Nullable
    public Entity caught() {
        // Returns null both for -1 and for an id whose entity is no longer in the level.
        int id = entityData.get(CAUGHT);
        return id < 0 ? null : level().getEntity(id);
    }

    @Override
    public void tick() {
        super.tick();
        // All act logic is server-side; clients stop after the base tick.
        if (!(level() instanceof ServerLevel sl)) return;
        // A dead hookman lets go of anything still hooked.
        if (!isAlive()) { entityData.set(CAUGHT, -1); return; }
        if (throwCooldown > 0) throwCooldown--;
        if (sweepCooldown > 0) sweepCooldown--;
        if (impaleCooldown > 0) impaleCooldown--;

        LivingEntity target = getTarget();
        // While an act runs, its tick method owns the tick and no new act can start.
        if (currentAct() == THROW)   { tickThrow(sl, target); return; }
        if (currentAct() == SWEEP)   { tickSweep(sl, target); return; }
        if (currentAct() == IMPALE)  { tickImpale(sl, target); return; }

        // the hook scrapes along behind while hunting on foot
        if (isHunting() && onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.004
                && tickCount % 5 == 0) {
            float yaw = yBodyRot * Mth.DEG_TO_RAD;
            sl.sendParticles(ParticleTypes.CRIT,
                getX() + Math.sin(yaw) * 0.55, getY() + 0.05, getZ() - Math.cos(yaw) * 0.55,
                2, 0.05, 0.0, 0.05, 0.08);
        }

        // not throwing: drop any leftover catch
        if (entityData.get(CAUGHT) >= 0) entityData.set(CAUGHT, -1);

        // impale: close-range lunge to pin
        if (target != null && target.isAlive() && isHunting() && onGround()) {
            double dist = distanceTo(target);
            // Impale is tried before sweep, so at 2.5 blocks with both ready the hookman impales;
            // if impale is cooling down, the same distance falls through to the sweep's under-3.0
            // check.
            if (impaleCooldown <= 0 && dist > 2.2 && dist < 4.5 && hasLineOfSight(target)) {
                act(IMPALE, IMPALE_TICKS);
                // The next impale waits 120 to 199 ticks.
                impaleCooldown = 120 + random.nextInt(80);
                // Clears any victim from an earlier impale so the hold phase starts empty.
                impaled = null;
                getNavigation().stop();
                return;
            }
            // sweep when close
            if (sweepCooldown <= 0 && dist < 3.0) {
                act(SWEEP, SWEEP_TICKS);
                // The next sweep waits 90 to 149 ticks.
                sweepCooldown = 90 + random.nextInt(60);
                getNavigation().stop();
                return;
            }
        }
        // throw at range (or at a mounted target at any distance within reach)
        if (target != null && target.isAlive() && isHunting() && throwCooldown <= 0) {
            double dist = distanceTo(target);
            // On foot, a target must be more than 4.5 and under 15 blocks away; a mounted target
            // qualifies at any distance under 15, so a rider 3 blocks away is thrown at while a
            // walker at 3 is not.
            boolean smart = (dist > 4.5 && dist < 15) || (target.isPassenger() && dist < 15);
            if (smart && hasLineOfSight(target)) {
                act(THROW, THROW_TICKS);
                // The next throw waits 120 to 199 ticks.
                throwCooldown = 120 + random.nextInt(80);
                getNavigation().stop();
                sl.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.HOOKMAN_THROW.get(), SoundSource.HOSTILE, 1.3F, 1.0F);
            }
        }
    }

    private void tickThrow(ServerLevel sl, @Nullable LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        if (target != null) faceTarget(target);
        // The catch is tried once, at tick 15, with a reach of 17 that allows for a target that
        // backed off after the wind-up; if it fails, CAUGHT stays -1 and the drag phase does
        // nothing.
        if (t == THROW_WINDUP + THROW_FLY && target != null && target.isAlive()
                && distanceTo(target) < 17 && hasLineOfSight(target)) {
            entityData.set(CAUGHT, target.getId());
            // The rider is unseated before any pull, so the drag moves the victim rather than its
            // mount.
            if (target.isPassenger()) target.stopRiding(); // knocked off any mount
            target.hurtServer(sl, damageSources().mobAttack(this), 3.0F);
            BleedingEffect.wound(target, this, 120);
            sl.playSound(null, target.getX(), target.getY(), target.getZ(),
                ModRegistry.HOOKMAN_YANK.get(), SoundSource.HOSTILE, 1.4F, 1.0F);
            sl.sendParticles(new DustParticleOptions(0x8A0E12, 1.2F), target.getX(),
                target.getY() + target.getBbHeight() * 0.6, target.getZ(), 12, 0.2, 0.2, 0.2, 0.0);
        }
        Entity c = caught();
        // The drag runs on ticks 16 to 27, re-resolving the victim by id every tick.
        if (c instanceof LivingEntity living && t > THROW_WINDUP + THROW_FLY
                && t <= THROW_WINDUP + THROW_FLY + THROW_HOLD) {
            // being dragged in a straight line toward the hookman
            Vec3 toward = position().subtract(living.position());
            double d = toward.length();
            // Pulling stops within 1.8 blocks, and the speed is 0.12 + 0.05 × distance capped at
            // 0.62: at 5 blocks that is 0.37 per tick, and the cap is reached at 10 blocks.
            if (d > 1.8) {
                Vec3 pull = toward.scale(1.0 / d).scale(Math.min(0.62, 0.12 + d * 0.05));
                // Vertical speed is kept at 0.12 or more so the victim lifts over the ground while
                // dragged, and fall distance is reset so the drag does not end in fall damage.
                living.setDeltaMovement(pull.x, Math.max(living.getDeltaMovement().y, 0.12), pull.z);
                // Marks the changed velocity to be sent out, since it was set directly rather than
                // through a push.
                living.syncVelocity = true;
                living.needsSync = true;
                living.resetFallDistance();
            }
            // At tick 27 the hook lets go; d is the distance measured before this tick's pull, so
            // the victim must already be within 3.2 blocks to be struck for full attack damage.
            if (t == THROW_WINDUP + THROW_FLY + THROW_HOLD) { // released: strike if close
                entityData.set(CAUGHT, -1);
                if (d < 3.2) {
                    strike(sl, living, (float) getAttributeValue(Attributes.ATTACK_DAMAGE), 0.2);
                }
            }
        } else if (t > THROW_WINDUP + THROW_FLY + THROW_HOLD && entityData.get(CAUGHT) >= 0) {
            entityData.set(CAUGHT, -1);
        }
    }

    private void tickSweep(ServerLevel sl, @Nullable LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        // Cuts horizontal speed to 30% each tick so the slash is delivered nearly standing.
        setDeltaMovement(getDeltaMovement().multiply(0.3, 1.0, 0.3));
        // Facing stops after tick 8, locking in the direction of the arc before the hit.
        if (t < SWEEP_HIT - 2 && target != null) faceTarget(target);
        if (t == SWEEP_HIT - 3) {
            sl.playSound(null, getX(), getY(), getZ(),
                ModRegistry.WEAPON_HOOK_SWING.get(), SoundSource.HOSTILE, 1.3F, 0.8F);
        }
        if (t != SWEEP_HIT) return;
        // wide arc in front
        Vec3 look = getLookAngle().multiply(1, 0, 1).normalize();
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        for (int i = 0; i < 9; i++) { // the slash, as a line in the air
            // The nine sparks span 0.7π (126°) at radius 2.2, from −0.35π to +0.35π in steps of
            // 0.0875π around yaw + π/2, which is the forward direction in this yaw convention.
            double off = (i / 8.0 - 0.5) * Math.PI * 0.7;
            double a = yaw + Math.PI / 2 + off; // to each side, in front
            sl.sendParticles(ParticleTypes.CRIT,
                getX() + Math.cos(a) * 2.2, getY() + 0.1, getZ() + Math.sin(a) * 2.2,
                2, 0.05, 0.05, 0.05, 0.1);
        }
        // Other Act2Creature entities are never hit by the sweep.
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(3.2, 0.5, 3.2),
                o -> o != this && o.isAlive() && !(o instanceof Act2Creature))) {
            Vec3 to = e.position().subtract(position()).multiply(1, 0, 1);
            double d = to.length();
            // The inflated box is square, so this trims its corners to a 3.3-block radius.
            if (d > 3.3) continue;
            // A dot product below 0.1 means more than about 84° off the facing, giving a frontal
            // arc of roughly 168°; anything within 0.6 blocks is hit whatever its direction, which
            // also avoids dividing by a near-zero length.
            if (d > 0.6 && to.scale(1.0 / d).dot(look) < 0.1) continue; // not in the arc
            if (strike(sl, e, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8F, 0.0)) {
                e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 2), this);
                BleedingEffect.wound(e, this, 80);
                // Points toward the hookman with a length of 0.35 whenever d is at least 0.3; for
                // example, at d = 2 the vector is scaled by −0.175.
                Vec3 kb = to.scale(-0.35 / Math.max(0.3, d));
                e.push(kb.x, 0.05, kb.z);
                e.syncVelocity = true;
            }
        }
    }

    private void tickImpale(ServerLevel sl, @Nullable LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        if (t < IMPALE_HIT && target != null) faceTarget(target);
        // The lunge sets horizontal speed to 0.75 along the flattened look.
        if (t == 10) { // small lean into the strike
            Vec3 l = getLookAngle().multiply(1, 0, 1).normalize().scale(0.75);
            setDeltaMovement(l.x, getDeltaMovement().y + 0.05, l.z);
            needsSync = true;
            sl.playSound(null, getX(), getY(), getZ(),
                ModRegistry.HOOKMAN_ATTACK.get(), SoundSource.HOSTILE, 1.4F, 0.85F);
        }
        if (t == IMPALE_HIT) {
            // Brakes to 20% horizontal speed so the lunge stops at the hit.
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
            // The victim is pinned only within 3.0 blocks and only if strike reports a hit;
            // otherwise impaled stays null and the hold and rip phases skip.
            if (target != null && target.isAlive() && distanceTo(target) < 3.0
                    && strike(sl, target, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.3F, 0.0)) {
                impaled = target;
                BleedingEffect.wound(target, this, 140);
                BleedingEffect.wound(target, this, 140); // applied twice
                sl.playSound(null, target.getX(), target.getY(), target.getZ(),
                    ModRegistry.WEAPON_HOOK_LATCH.get(), SoundSource.HOSTILE, 1.3F, 0.8F);
                sl.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.55, target.getZ(), 18, 0.2, 0.2, 0.2, 0.25);
            }
        }
        // On ticks 14 to 21, each tick sets the victim's velocity to 40% of the gap to a point 1.4
        // blocks ahead and 0.35 up, so it homes in on that point.
        if (impaled != null && t > IMPALE_HIT && t < IMPALE_RIP) {
            // held up on the hook in front of the hookman
            LivingEntity v = impaled;
            Vec3 front = position().add(getLookAngle().multiply(1, 0, 1).normalize().scale(1.4))
                .add(0, 0.35, 0);
            Vec3 to = front.subtract(v.position());
            v.setDeltaMovement(to.scale(0.4));
            v.syncVelocity = true;
            v.needsSync = true;
            v.resetFallDistance();
        }
        // The reference is cleared before the damage and push, so a second rip cannot reach the
        // same victim.
        if (t == IMPALE_RIP && impaled != null) {
            LivingEntity v = impaled;
            impaled = null;
            v.hurtServer(sl, damageSources().mobAttack(this), 3.0F);
            // The push is 0.5 horizontally away from the hookman and 0.3 up.
            Vec3 away = v.position().subtract(position()).multiply(1, 0, 1).normalize().scale(0.5);
            v.push(away.x, 0.3, away.z);
            v.syncVelocity = true;
            sl.sendParticles(ModRegistry.BLOOD_DROP.get(), v.getX(),
                v.getY() + v.getBbHeight() * 0.55, v.getZ(), 24, 0.25, 0.25, 0.25, 0.3);
            sl.playSound(null, v.getX(), v.getY(), v.getZ(),
                ModRegistry.HOOKMAN_YANK.get(), SoundSource.HOSTILE, 1.3F, 1.2F);
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel sl, Entity target) {
        // Melee hits also wound and unseat, like the throw.
        boolean hit = super.doHurtTarget(sl, target);
        if (hit && target instanceof LivingEntity l) {
            BleedingEffect.wound(l, this, 140);
            if (l.isPassenger()) l.stopRiding();
        }
        return hit;
    }

    @Override protected int extraDeathDuration() { return 48; }

    @Override
    protected void deathEffects(ServerLevel sl, int t) {
        if (t == 30) {
            sl.playSound(null, getX(), getY(), getZ(),
                ModRegistry.HOOKMAN_YANK.get(), SoundSource.HOSTILE, 0.6F, 0.6F);
        }
        // Sparks fall on ticks 27, 30, 33, 36, 39 and 42, and the sound on tick 30 shares one of
        // those ticks.
        if (t > 24 && t < 44 && t % 3 == 0) {
            sl.sendParticles(ParticleTypes.CRIT, getX(), getY() + 0.05, getZ(), 2, 0.5, 0.0, 0.5, 0.05);
        }
    }

    /**
     * The interval is in ticks, so 140 is 7 seconds.
     */
    @Override public int getAmbientSoundInterval() { return 140; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.HOOKMAN_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ModRegistry.HOOKMAN_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.HOOKMAN_DEATH.get(); }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.HOOKMAN_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 16; }
    @Override protected SoundEvent getStepSound() { return ModRegistry.HOOKMAN_STEP.get(); }
    @Override protected float getStepEvery() { return 1.7F; }
}
