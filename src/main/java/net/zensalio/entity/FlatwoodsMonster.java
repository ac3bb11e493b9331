/*
 * Runs a hovering hostile mob on the server. Each tick it holds a height band over the ground and
 * drops poison clouds. It then either advances one timed act (mist, beam or lift) or closes on its
 * target to claw. Acts begin with act() and a length, and their progress is read back through
 * currentAct() and actTicks(). While an act runs, tick() hands control to its handler and returns
 * early. The beam victim is kept as a synced entity id so clients can draw it through the
 * LampBeamer methods. The lift keeps its victim in the lifted field across ticks.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * THE FLATWOODS MONSTER — a hovering Act II creature. It drains anyone who
 * holds its stare, and between claw attacks it runs timed acts: a poison mist
 * breath, a lamp beam that damages its target over time, and a lift that
 * levitates the target and then slams it down. It trails poison clouds as it
 * floats.
 */
public class FlatwoodsMonster extends Act2Creature implements LampBeamer {

    // ============== ACTS ==============
    public static final int MIST = 1, MIST_TICKS = 40, MIST_BREATH = 14;
    /**
     * The beam locks on at act tick 12 and hits on every fourth tick while t < 36, so at 12, 16,
     * 20, 24, 28 and 32. That is six hits of 2 damage each, 12 in all, if line of sight holds.
     */
    public static final int BEAM = 2, BEAM_TICKS = 46, BEAM_START = 12, BEAM_END = 36;
    /**
     * The target is caught at tick 10 and given levitation for LIFT_DROP - LIFT_UP = 22 ticks, so
     * the effect runs out on the same tick (32) that it is thrown down.
     */
    public static final int LIFT = 3, LIFT_TICKS = 40, LIFT_UP = 10, LIFT_DROP = 32;

    /**
     * Holds the entity id of the current beam victim, with -1 meaning no beam. It is synced so
     * beamTarget() can resolve the victim on clients as well.
     */
    private static final EntityDataAccessor<Integer> BEAM_TARGET =
            SynchedEntityData.defineId(FlatwoodsMonster.class, EntityDataSerializers.INT);
    /**
     * Client-side beam value, only stored through setClientBeam and returned by clientBeam.
     */
    private float clientBeam;

    /**
     * Starting waits in ticks, so the first mist is possible after 60 ticks, the beam after 120
     * and the lift after 160. The counters keep dropping below zero and are only tested for <= 0.
     */
    private int mistCooldown = 60, beamCooldown = 120, liftCooldown = 160;
    /**
     * The entity caught at LIFT_UP. It is cleared on the drop, and also when a new lift starts, so
     * a victim that died mid-lift is never slammed later.
     */
    private LivingEntity lifted;
    /**
     * stared counts ticks of being watched. After it fires it is set to -60 and only climbs while
     * watched, so the next trigger needs 100 more watched ticks.
     */
    private int clawCooldown, stared;

    /** the hover height the creature holds above the ground. */
    public static final double HOVER = 0.60;

    public FlatwoodsMonster(EntityType<? extends FlatwoodsMonster> type, Level level) {
        super(type, level);
        // With gravity off, vertical motion comes only from the hover speed set in tick(); die()
        // turns gravity back on.
        this.setNoGravity(true); // it hovers
        this.xpReward = 50;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 65.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Starts at -1, so no beam is drawn until tickBeam stores a real id.
        b.define(BEAM_TARGET, -1);
    }

    @Override
    protected void registerGoals() {
        // Target priority: whoever hurt it comes first, then the nearest player. Goals only pick
        // targets; all movement is done by hand in tick().
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ============== Act2Creature contract ==============

    @Override protected Item headItem() { return ModRegistry.FLATWOODS_MONSTER_HEAD.get(); }

    @Override protected String firstKillLine() {
        return "the light in the woods. they said it came down out of the sky. nothing came down. it came up.";
    }

    @Override protected int patience() { return 0; }
    /**
     * Any act other than 0 counts as busy, so 0 must stay the "no act" value and never be used for
     * MIST, BEAM or LIFT.
     */
    @Override protected boolean busy() { return this.currentAct() != 0; }

    // ============== FLIGHT ==============

    /** hover over the ground, run the current act or chase and claw the target. */
    @Override
    public void tick() {
        super.tick();
        // All behaviour below is server-only; clients run just super.tick().
        if (!(this.level() instanceof ServerLevel server)) return;
        // A beam locked when it dies is dropped, so none stays drawn to the dying body.
        if (!this.isAlive()) { this.entityData.set(BEAM_TARGET, -1); return; }
        // Cooldowns tick down even while an act runs, so time spent in one act also counts toward
        // the others.
        mistCooldown--; clawCooldown--; beamCooldown--; liftCooldown--;

        LivingEntity tgt = this.getTarget();

        // hover over whatever ground lies below, with a slight deadband (no jitter)
        double h = this.heightAboveGround(6);
        // Deadband example: below 0.60 blocks it rises 0.06 per tick, above 1.0 it sinks 0.05, and
        // at 0.8 it adds nothing, which keeps it from bobbing.
        double hoverVy = h < HOVER ? 0.06 : h > 1.0 ? -0.05 : 0.0;

        // A cloud lasts 60 ticks and a new one comes every 50, so consecutive trail clouds overlap
        // for 10 ticks.
        if (this.tickCount % 50 == 0) cloud(server, this.position(), 2.0f, 60, 50);
        if (this.tickCount % 70 == 0)
            server.playSound(null, this.getX(), this.getY(), this.getZ(), ModRegistry.FLATWOODS_HUM.get(),
                    SoundSource.HOSTILE, 1.0f, 1.0f);

        // The beam is checked before the clear below, and the return keeps that clear from wiping
        // the id mid-beam.
        if (this.currentAct() == BEAM) {
            // Halving the velocity each tick damps horizontal drift, so it nearly holds still
            // during an act.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5).add(0, hoverVy, 0));
            tickBeam(server, tgt);
            return;
        }
        // Clears an id left over once the beam act has ended, so clients stop drawing it.
        if (this.entityData.get(BEAM_TARGET) >= 0) this.entityData.set(BEAM_TARGET, -1);

        if (this.currentAct() == LIFT) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5).add(0, hoverVy, 0));
            tickLift(server, tgt);
            return;
        }
        if (this.currentAct() == MIST) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5).add(0, hoverVy, 0));
            // The breath fires on exactly one tick (14). If there is no target on that tick, that
            // mist act passes without a breath.
            if (tgt != null) { faceTarget(tgt); if (actTicks() == MIST_BREATH) breathe(server, tgt); }
            return;
        }

        if (tgt == null || !tgt.isAlive()) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8).add(0, hoverVy, 0));
            return;
        }
        double d = this.distanceTo(tgt);

        // a player who holds its stare long enough is struck dizzy and slowed
        if (tgt instanceof Player p && d < 16 && isBeingWatchedBy(p, this)) {
            // Fires at exactly 40 watched ticks, then resets to -60.
            if (++stared == 40) {
                p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 140, 0, false, false, true), this);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1, false, false, true), this);
                server.playSound(null, p.getX(), p.getY(), p.getZ(), ModRegistry.FLATWOODS_HUM.get(),
                        SoundSource.HOSTILE, 1.4f, 1.6f);
                stared = -60;
            }
        } else if (stared > 0) stared--;

        // The order of these checks sets priority: beam first (4 to 18 blocks), then lift (under
        // 10 and the target on the ground), then mist (under 10). Each one returns, so at most one
        // act starts per tick. The beam recharges in 280 to 439 ticks.
        if (beamCooldown <= 0 && d > 4 && d < 18 && this.hasLineOfSight(tgt)) { act(BEAM, BEAM_TICKS); beamCooldown = 280 + random.nextInt(160); return; }
        if (liftCooldown <= 0 && d < 10 && this.hasLineOfSight(tgt) && tgt.onGround()) {
            // The lift recharges in 360 to 559 ticks. Clearing lifted keeps tickLift from acting
            // on an old victim before LIFT_UP.
            act(LIFT, LIFT_TICKS); liftCooldown = 360 + random.nextInt(200); lifted = null; return;
        }
        if (mistCooldown <= 0 && d < 10 && this.hasLineOfSight(tgt)) { act(MIST, MIST_TICKS); mistCooldown = 140 + random.nextInt(80); return; }

        // glide toward the target at the hover, holding still when close
        double sp = this.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.75;
        // The aim point sits 8 times the hover speed above or below its own height; for example,
        // when too low it aims 0.48 blocks up.
        Vec3 hoverTgt = new Vec3(tgt.getX(), this.getY() + hoverVy * 8, tgt.getZ());
        if (d > 1.6) steerTo(hoverTgt, sp, 0.18, tgt);
        else { this.setDeltaMovement(this.getDeltaMovement().scale(0.5).add(0, hoverVy, 0)); faceTarget(tgt); }
        // Claws strike within 2.6 blocks at most once every 26 ticks, and they add poison only if
        // the hit landed.
        if (d < 2.6 && clawCooldown <= 0) { // poisoning claws
            clawCooldown = 26;
            if (this.doHurtTarget(server, tgt))
                tgt.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), this);
        }
    }

    // ============== LAMP BEAM ==============

    @Override public float clientBeam() { return clientBeam; }
    @Override public void setClientBeam(float on) { clientBeam = on; }
    @Override public String beamBone() { return "head"; }
    /**
     * beamOffset returns this same array each call, so any write into it by a caller changes it
     * for every later caller.
     */
    private static final float[] FACE = { 0.0f, -4.0f, -4.0f };
    @Override public float[] beamOffset() { return FACE; }
    @Override public Entity beamTarget() {
        int id = this.entityData.get(BEAM_TARGET);
        // Gives null both for no beam and for an id that matches no entity in this level.
        return id < 0 ? null : this.level().getEntity(id);
    }
    /**
     * A point 0.45 blocks ahead along the body's yaw, at 80% of its height.
     */
    public Vec3 face() {
        return this.position().add(Vec3.directionFromRotation(0, this.yBodyRot).scale(0.45))
                .add(0, this.getBbHeight() * 0.8, 0);
    }

    private void tickBeam(ServerLevel server, LivingEntity tgt) {
        int t = actTicks();
        if (tgt != null) faceTarget(tgt);
        // A warning hum at tick 6, six ticks before the beam locks on.
        if (t == 6)
            server.playSound(null, this.getX(), this.getY(), this.getZ(), ModRegistry.FLATWOODS_HUM.get(), SoundSource.HOSTILE, 1.6f, 0.7f);
        // Lock-on is tried only on tick 12; if there is no living target then, that beam act does
        // no damage.
        if (t == BEAM_START && tgt != null && tgt.isAlive()) {
            this.entityData.set(BEAM_TARGET, tgt.getId());
            server.playSound(null, this.getX(), this.getY(), this.getZ(), ModRegistry.FLATWOODS_BEAM.get(), SoundSource.HOSTILE, 2.0f, 1.0f);
        }
        LivingEntity on = this.beamTarget() instanceof LivingEntity le ? le : null;
        // Death, lost line of sight or reaching BEAM_END all drop through to the clear at the end,
        // which ends the beam for good in this act.
        if (t < BEAM_END && on != null && on.isAlive() && hasLineOfSight(on)) {
            if ((t - BEAM_START) % 4 == 0) {
                on.hurtServer(server, this.damageSources().indirectMagic(this, this), 2.0f);
                // Resetting the hurt cooldown lets other damage, such as the claws or a later beam
                // hit, land without being blocked.
                on.setInvulnerableTime(0);
                on.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0), this);
                on.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 1), this);
                server.sendParticles(new DustParticleOptions(0xFF3020, 1.2f), on.getX(), on.getY()
                        + on.getBbHeight() * 0.6, on.getZ(), 6, 0.25, 0.3, 0.25, 0);
            }
            return;
        }
        if (this.entityData.get(BEAM_TARGET) >= 0) this.entityData.set(BEAM_TARGET, -1);
    }

    // ============== MATTER-MISCHIEF ==============

    private void tickLift(ServerLevel server, LivingEntity tgt) {
        int t = actTicks();
        if (tgt != null) faceTarget(tgt);
        // Range is checked again at 11 blocks against the 10 needed to start, which leaves slack
        // for movement during the first 10 ticks.
        if (t == LIFT_UP && tgt != null && tgt.isAlive() && distanceTo(tgt) < 11 && hasLineOfSight(tgt)) {
            lifted = tgt;
            tgt.addEffect(new MobEffectInstance(MobEffects.LEVITATION, LIFT_DROP - LIFT_UP, 2), this);
            server.playSound(null, tgt.getX(), tgt.getY(), tgt.getZ(), ModRegistry.FLATWOODS_HUM.get(), SoundSource.HOSTILE, 1.6f, 0.55f);
        }
        LivingEntity v = lifted;
        if (v != null && v.isAlive()) {
            // A spiral on even ticks between catch and drop; at t = 20 the angle is 12 rad and the
            // height is v.getY() + 0.2 + 0.4.
            if (t > LIFT_UP && t < LIFT_DROP && t % 2 == 0) {
                double a = t * 0.6;
                server.sendParticles(new DustParticleOptions(0xB8F0C0, 1.1f), v.getX() + Math.cos(a) * 0.7,
                        v.getY() + 0.2 + (t - LIFT_UP) * 0.04, v.getZ() + Math.sin(a) * 0.7, 2, 0.05, 0.05, 0.05, 0);
            }
            if (t == LIFT_DROP) {
                v.removeEffect(MobEffects.LEVITATION);
                // Cuts horizontal speed to 20% and forces a downward speed of 1.3 blocks per tick
                // for the slam.
                v.setDeltaMovement(v.getDeltaMovement().x * 0.2, -1.3, v.getDeltaMovement().z * 0.2);
                v.syncVelocity = true; v.needsSync = true;
                server.playSound(null, v.getX(), v.getY(), v.getZ(), ModRegistry.FLATWOODS_MIST.get(), SoundSource.HOSTILE, 1.4f, 0.7f);
                lifted = null;
            }
            return;
        }
    }

    // ============== STUN MIST ==============

    private void breathe(ServerLevel server, LivingEntity tgt) {
        server.playSound(null, this.getX(), this.getY(), this.getZ(), ModRegistry.FLATWOODS_MIST.get(), SoundSource.HOSTILE, 1.8f, 1.0f);
        Vec3 from = this.position().add(0, 0.2, 0), to = tgt.position();
        // Clouds land a third and two thirds of the way along, and the last one lands at the
        // target's feet.
        for (int i = 1; i <= 3; i++) // three clouds along the line to the target
            cloud(server, from.add(to.subtract(from).scale(i / 3.0)), 2.6f, 140, 100);
        server.sendParticles(new DustParticleOptions(0x7A8A40, 2.0f), this.getX(), this.getY() + 2.4, this.getZ(),
                40, 0.6, 0.4, 0.6, 0);
    }

    private void cloud(ServerLevel server, Vec3 at, float radius, int duration, int effectTicks) {
        AreaEffectCloud c = new AreaEffectCloud(server, at.x, at.y, at.z);
        // The radius shrinks by radius / duration each tick and reaches zero as the cloud expires;
        // for a breath cloud that is 2.6 / 140, about 0.019 per tick.
        c.setOwner(this); c.setRadius(radius); c.setRadiusPerTick(-radius / duration);
        c.setDuration(duration); c.setWaitTime(4);
        c.setCustomParticle(new DustParticleOptions(0x6E7F3A, 1.4f));
        c.addEffect(new MobEffectInstance(MobEffects.POISON, effectTicks, 0));
        c.addEffect(new MobEffectInstance(MobEffects.NAUSEA, effectTicks, 0));
        server.addFreshEntity(c);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Immune to poison and nausea, so its own trail and breath clouds never harm it.
        return !effect.is(MobEffects.POISON) && !effect.is(MobEffects.NAUSEA) && super.canBeAffected(effect);
    }

    // ============== DEATH ==============

    @Override
    public void die(DamageSource source) {
        // Turns gravity back on so the body falls for its collapse.
        setNoGravity(false); // drops to the ground for its final collapse
        super.die(source);
    }

    @Override protected int extraDeathDuration() { return 46; }

    @Override
    protected void deathEffects(ServerLevel server, int t) {
        if (t == 10) server.playSound(null, this.getX(), this.getY(), this.getZ(), ModRegistry.FLATWOODS_MIST.get(), SoundSource.HOSTILE, 1.6f, 0.6f);
        // Smoke on ticks 9, 12 and so on up to 48: every third tick strictly between 8 and 50.
        if (t > 8 && t < 50 && t % 3 == 0)
            server.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 0.8, this.getZ(), 3, 0.5, 0.4, 0.5, 0.02);
    }

    // ============== sounds ==============

    @Override public int getAmbientSoundInterval() { return 180; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.FLATWOODS_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.FLATWOODS_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.FLATWOODS_DEATH.get(); }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.FLATWOODS_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 20; }
}
