/*
 * Runs a flying hostile mob whose server-side tick either advances the one timed action in
 * progress or, when none runs, chooses the next one from per-action cooldowns and the distance to
 * its target. Each act(id, ticks) call hands an action to the inherited timer, and the matching
 * tick helper reads actTicks() to fire sounds, particles and effects on set ticks. A swoop that
 * connects may start a carry, which stores the victim's entity id in a synced field; drop() and
 * death reset it to -1, and drop() also runs when the mob is hurt mid-carry. While not hunting,
 * the mob slows to a halt under a player's gaze and otherwise circles above the target.
 */
package net.zensalio.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * A flying creature that circles its target and attacks from the air.
 *
 *   action 1 SCREECH — hovers and screeches: Darkness + Slowness to nearby players.
 *   action 2 SWOOP   — a fast straight dive at the target.
 *   action 3 CARRY   — after a swoop hit it may grab the target, carry it upward and drop it.
 *   action 4 DUST    — hovers above the target and showers dust: Nausea, Weakness and Poison
 *                      to everything below it.
 *   action 5 GUST    — winds up facing the target, then blows a forward cone of wind that
 *                      pushes hard and deals little damage.
 *   (default: while not hunting it circles the target, and goes still while a player looks at it.)
 */
public class Mothman extends Act2Creature {
    /**
     * Action ids passed to act() and matched against currentAct(); 0 means no action, which the
     * default branch of tick() and busy() both treat as idle.
     */
    public static final int SCREECH = 1;
    public static final int SWOOP   = 2;
    public static final int CARRY   = 3;
    public static final int DUST    = 4;
    public static final int GUST    = 5;
    /**
     * Action lengths in ticks, passed as the second argument of act(); SWOOP_WINDUP and GUST_HIT
     * are offsets inside the swoop and gust timelines.
     */
    public static final int SCREECH_TICKS = 40;
    public static final int SWOOP_TICKS   = 34;
    public static final int SWOOP_WINDUP  = 7;
    public static final int CARRY_TICKS   = 44;
    public static final int DUST_TICKS    = 50;
    public static final int GUST_TICKS    = 22;
    public static final int GUST_HIT      = 10;   // tick on which the gust hits

    /**
     * Entity id of the creature being carried, or -1 for none; it is synced data, so carried() can
     * resolve it on either side.
     */
    private static final EntityDataAccessor<Integer> CARRIED =
            SynchedEntityData.defineId(Mothman.class, EntityDataSerializers.INT);

    /**
     * Cooldowns fall by one every server tick and an action may start only once its counter is at
     * or below zero, so these starting values delay each attack after spawn, e.g. no screech for
     * the first 60 ticks; clawCooldown starts at 0, so the first claw can land at once.
     */
    private int screechCooldown = 60;
    private int swoopCooldown = 100;
    private int clawCooldown;
    private int dustCooldown = 160;
    private int gustCooldown = 100;
    /**
     * Orbit angle in radians with a random start; it grows 0.018 per circling tick, so one lap
     * takes about 6.28 / 0.018 ≈ 349 ticks.
     */
    private float orbit;

    public Mothman(EntityType<? extends Mothman> type, Level level) {
        super(type, level);
        // Flight comes entirely from velocity set in tick(); die() turns gravity back on.
        this.setNoGravity(true);
        this.xpReward = 50;
        this.orbit = this.random.nextFloat() * 6.28f;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 9)
                .add(Attributes.FOLLOW_RANGE, 64)
                .add(Attributes.ARMOR, 4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 is the "nothing carried" value that carried() maps to null.
        builder.define(CARRIED, -1);
    }

    @Override
    protected void registerGoals() {
        // Only target goals are registered; all movement is set by hand in tick().
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Player.class, false));
    }

    @Override protected net.minecraft.world.item.Item headItem() { return ModRegistry.MOTHMAN_HEAD.get(); }
    @Override protected String firstKillLine() {
        return "the one that watched from the bridge. it always came before something terrible. "
                + "you'll want to ask what it came before.";
    }
    @Override protected int patience() { return 400; }
    @Override protected boolean busy() { return currentAct() != 0; }

    public Entity carried() {
        int id = this.entityData.get(CARRIED);
        // Returns null both for a negative id and when the level has no entity with that id.
        return id < 0 ? null : this.level().getEntity(id);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs on the server only.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;

        // Cooldowns keep falling during actions, but an expired one is acted on only after the
        // running action ends, because each action branch returns early.
        screechCooldown--; swoopCooldown--; clawCooldown--; dustCooldown--; gustCooldown--;
        // The flap plays every 12 ticks, but only while speed exceeds √0.02 ≈ 0.14 blocks per
        // tick.
        if (this.tickCount % 12 == 0 && this.getDeltaMovement().lengthSqr() > 0.02)
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MOTHMAN_FLAP.get(),
                    SoundSource.HOSTILE, 0.7f, 0.9f + this.random.nextFloat() * 0.2f);

        LivingEntity target = this.getTarget();

        // A running action owns the whole tick and returns, so action selection below never
        // overlaps an action.
        switch (currentAct()) {
            case SCREECH -> {
                // Hovers in place and screeches.
                this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
                if (target != null) faceTarget(target);
                // The effects land on tick 10 of 40; the screech sound itself is played when the
                // action starts.
                if (actTicks() == 10) screech(level);
                return;
            }
            case SWOOP -> { tickSwoop(level, target); return; }
            case CARRY -> { tickCarry(level); return; }
            case DUST  -> { tickDust(level, target); return; }
            case GUST  -> { tickGust(level, target); return; }
            default -> {}
        }

        // Reaching this point means no action is running, so any leftover carried id is cleared.
        if (this.entityData.get(CARRIED) >= 0) this.entityData.set(CARRIED, -1);

        if (target != null && target.isAlive()) {
            double d = this.distanceTo(target);

            if (!isHunting()) {
                // ── PEACEFUL WATCHING ─────────────────────────────────────────────
                if (target instanceof Player p && inViewOf(p, this)) {
                    // Being looked at: goes still.
                    this.setDeltaMovement(this.getDeltaMovement().scale(0.7));
                    faceTarget(target);
                    return;
                }
                // Not looked at: circles high above the target.
                this.orbit += 0.018f;
                // Aim point is 14 blocks out on the circle and about 9 blocks up, bobbing ±1 with
                // a period of 2π / 0.05 ≈ 126 ticks.
                Vec3 point = target.position().add(
                        Math.cos(this.orbit) * 14, 9 + Math.sin(this.tickCount * 0.05), Math.sin(this.orbit) * 14);
                steerTo(point, 0.32, 0.12, null);
                return;
            }

            // ── HUNTING ───────────────────────────────────────────────────────────
            if (this.screechCooldown <= 0 && d < 24) {
                // The branches run in priority order, so at distance 6 with screech and gust both
                // ready, screech wins and gust can follow only after it ends; each reset is
                // randomised, here 440 to 639 ticks.
                act(SCREECH, SCREECH_TICKS); this.screechCooldown = 440 + this.random.nextInt(200);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.MOTHMAN_SCREECH.get(),
                        SoundSource.HOSTILE, 3.0f, 1.0f);
            } else if (this.gustCooldown <= 0 && d > 2.5 && d < 8.0 && this.hasLineOfSight(target)) {
                // Gust needs the target between 2.5 and 8 blocks away and in sight.
                act(GUST, GUST_TICKS); this.gustCooldown = 140 + this.random.nextInt(80);
            } else if (this.dustCooldown <= 0 && d < 14) {
                act(DUST, DUST_TICKS); this.dustCooldown = 360 + this.random.nextInt(200);
            } else if (this.swoopCooldown <= 0 && d > 4 && d < 22 && this.hasLineOfSight(target)) {
                // Swoop needs 4 to 22 blocks of range, leaving room for the windup and dive.
                act(SWOOP, SWOOP_TICKS); this.swoopCooldown = 90 + this.random.nextInt(60);
            } else if (d < 2.6) {
                // Close range: stays on the target and claws.
                steerTo(target.position().add(0, 1.2, 0), 0.15, 0.2, target);
                // At most one claw every 22 ticks while hugging the target.
                if (this.clawCooldown <= 0) { this.clawCooldown = 22; this.doHurtTarget(level, target); }
            } else {
                // Holds 5 blocks above a target farther than 8 blocks, and 2.4 blocks above a
                // nearer one.
                Vec3 point = target.position().add(0, d > 8 ? 5 : 2.4, 0);
                steerTo(point, 0.42, 0.15, target);
            }
        } else {
            // With no live target it damps its velocity and rises 0.05 per tick while low,
            // otherwise sinking slowly at 0.01.
            double up = heightAboveGround(12) < 8 ? 0.05 : -0.01;
            this.setDeltaMovement(this.getDeltaMovement().scale(0.9).add(0, up, 0));
        }
    }

    // ── DUST: hovers above the target and pours dust down ───────────────────
    private void tickDust(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        // Hover above the target.
        if (target != null && target.isAlive()) {
            steerTo(target.position().add(0, 4.2, 0), 0.30, 0.12, target);
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8));
        }
        if (t == 8) level.playSound(null, getX(), getY(), getZ(), ModRegistry.MOTHMAN_DUST.get(),
                SoundSource.HOSTILE, 1.6f, 1.0f);
        // Particles fall on even ticks from 8 through 42 (DUST_TICKS - 6 = 44 is excluded), 18
        // bursts in all.
        if (t >= 8 && t < DUST_TICKS - 6 && t % 2 == 0) {
            double y = getY() + 1.0;
            level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(0xB8A890, 1.3f),
                    getX(), y, getZ(), 6, 1.4, 0.4, 1.4, 0.0);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.WHITE_ASH, getX(), y - 1, getZ(), 10, 1.8, 1.2, 1.8, 0.0);
        }
        // The effects land in two pulses, on everything below it.
        if (t == 16 || t == 32)
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(4.5, 7, 4.5),
                    e -> e != this && e.isAlive() && !(e instanceof Act2Creature)
                            && e.getY() < this.getY() + 1))
            {
                // Both pulses reapply the same three effects at amplifier 0, with Nausea for 140
                // ticks, Weakness for 100 and Poison for 40; the filter takes only entities whose
                // feet are lower than one block above the mob's, and leaves out every
                // Act2Creature.
                e.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 140, 0), this);
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), this);
                e.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0), this);
            }
    }

    // ── GUST: winds up facing the target, then blows a forward cone of wind ─
    private void tickGust(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        // Holds its ground and turns toward the target until the hit.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
        // Facing stops updating at GUST_HIT, so the cone uses the direction held at the hit tick.
        if (target != null && t < GUST_HIT) faceTarget(target);
        if (t == GUST_HIT - 2) level.playSound(null, getX(), getY(), getZ(), ModRegistry.MOTHMAN_FLAP.get(),
                SoundSource.HOSTILE, 2.2f, 0.6f);
        // Of the 22 gust ticks only this one pushes and damages; the rest just hold position.
        if (t != GUST_HIT) return;

        level.playSound(null, getX(), getY(), getZ(), ModRegistry.WEAPON_GLAIVE_LEAP.get(),
                SoundSource.HOSTILE, 1.6f, 0.7f);

        // Only the horizontal facing matters, so pitch does not tilt the cone.
        Vec3 look = this.getLookAngle().multiply(1, 0, 1).normalize();
        Vec3 origin = this.position().add(0, 1.4, 0);

        // A widening fan of cloud along the gust, so it can be seen.
        for (int i = 1; i < 8; i++) {
            Vec3 p = origin.add(look.scale(i * 1.1));
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                    p.x, p.y - i * 0.12, p.z, 3, 0.3 + i * 0.12, 0.3, 0.3 + i * 0.12, 0.06);
        }

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(9, 5, 9),
                e -> e != this && e.isAlive() && !(e instanceof Act2Creature)))
        {
            Vec3 to = e.position().subtract(this.position()).multiply(1, 0, 1);
            double d = to.length();
            // The box query is square, so this trims it to a 9-block horizontal circle; the lower
            // bound keeps the division by d below from using zero.
            if (d > 9 || d < 0.001) continue;
            // Only entities inside the forward cone.
            if (to.scale(1 / d).dot(look) < 0.5) continue;

            // The push weakens with distance and with the target's knockback resistance.
            double k = (1.0 - d / 9.0)
                    * Math.max(0.0, 1.0 - e.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE));
            // Example: at d = 4.5 with no knockback resistance, k = 0.5, giving 0.8 horizontal and
            // 0.475 upward; with full resistance k = 0, so only the 0.35 lift and the damage
            // remain.
            e.push(to.x / d * 1.6 * k, 0.35 + 0.25 * k, to.z / d * 1.6 * k);
            // Marks the new velocity to be sent to clients, so a pushed player actually moves.
            e.syncVelocity = true;
            // Small damage alongside the push.
            e.hurtServer(level, this.damageSources().mobAttack(this), 2f);
        }
    }

    // ── SCREECH: Darkness and Slowness on nearby players ────────────────────
    private void screech(ServerLevel level) {
        for (net.minecraft.world.entity.player.Player p : level.getEntitiesOfClass(
                net.minecraft.world.entity.player.Player.class, this.getBoundingBox().inflate(22),
                p -> p.isAlive() && !p.isSpectator()))
        {
            // Hits every living non-spectator player within 22 blocks: Darkness for 160 ticks and
            // Slowness II (amplifier 1) for 80, with particles off and the icon shown.
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 160, 0, false, false, true), this);
            p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1, false, false, true), this);
        }
        level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(0x8C1010, 2.0f),
                getX(), getY() + 2, getZ(), 30, 1.2, 0.6, 1.2, 0.0);
    }

    // ── SWOOP AND CARRY ─────────────────────────────────────────────────────
    private void tickSwoop(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        // A lost target ends the swoop at once.
        if (target == null || !target.isAlive()) { act(0, 0); return; }

        // During the 7-tick windup it slows, rises 0.06 per tick and turns toward the target.
        if (t < SWOOP_WINDUP) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.5).add(0, 0.06, 0));
            faceTarget(target);
            return;
        }
        // Aims from one block above its feet to the target's eyes, capping speed at 1.05 blocks
        // per tick: at l = 10 the scale is 0.105, giving 1.05, and at l = 0.5 it is 1, so it moves
        // exactly the remaining 0.5.
        Vec3 to = target.getEyePosition().subtract(this.position().add(0, 1, 0));
        double l = to.length();
        this.setDeltaMovement(to.scale(Math.min(1.05, l) / Math.max(0.0001, l)));
        this.needsSync = true;
        faceTarget(target);

        // A hit deals 1.2 × attack damage, 10.8 from the base 9.
        if (this.distanceTo(target) < 1.9) {
            strike(level, target, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.2f, 0.3);
            // 55% chance to grab, never on a creative-mode player.
            if (this.random.nextFloat() < 0.55f && !(target instanceof Player pc && pc.isCreative())) {
                this.entityData.set(CARRIED, target.getId());
                act(CARRY, CARRY_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.MOTHMAN_SCREECH.get(),
                        SoundSource.HOSTILE, 1.4f, 1.4f);
            } else {
                act(0, 0);
                // Without a grab it rebounds by reversing its velocity at 0.4 times, plus 0.6
                // upward.
                this.setDeltaMovement(this.getDeltaMovement().scale(-0.4).add(0, 0.6, 0));
            }
        } else if (t >= SWOOP_TICKS - 1 || (this.horizontalCollision && t > SWOOP_WINDUP + 4)) {
            act(0, 0);
            this.setDeltaMovement(0, 0.4, 0);
        }
    }

    private void tickCarry(ServerLevel level) {
        int t = actTicks();
        Entity e = carried();
        // The carry ends when the victim is gone, dead or not living, or when 44 ticks pass;
        // drop() lets the victim go.
        if (!(e instanceof LivingEntity victim) || !victim.isAlive() || t >= CARRY_TICKS) {
            drop(); return;
        }
        // It climbs fast until it is 14 blocks up, then almost hovers, drifting 0.06 forward.
        double up = heightAboveGround(20) < 14 ? 0.28 : 0.02;
        Vec3 drift = this.getLookAngle().multiply(1, 0, 1).scale(0.06);
        this.setDeltaMovement(drift.x, up, drift.z);
        this.needsSync = true;
        // The victim is dismounted so the velocity set below can act on it.
        if (victim.isPassenger()) victim.stopRiding();
        // The hold point puts the victim's top 0.1 below the mob's feet, and each tick closes 60%
        // of the gap plus 0.1 of lift.
        Vec3 hold = this.position().add(0, -victim.getBbHeight() - 0.1, 0);
        Vec3 pull = hold.subtract(victim.position());
        victim.setDeltaMovement(pull.x * 0.6, pull.y * 0.6 + 0.1, pull.z * 0.6);
        victim.syncVelocity = true;
        if (t % 10 == 5) level.sendParticles(
                new net.minecraft.core.particles.DustParticleOptions(0x5A4636, 1.0f),
                getX(), getY() + 1.6, getZ(), 6, 0.8, 0.3, 0.8, 0.0);
    }

    private void drop() {
        this.entityData.set(CARRIED, -1);
        act(0, 0);
        // A new swoop is blocked for 100 to 159 ticks.
        this.swoopCooldown = 100 + this.random.nextInt(60);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Any damage that lands during a carry releases the victim.
        if (hurt && currentAct() == CARRY) drop();
        return hurt;
    }

    @Override public void die(DamageSource source) {
        // Gravity returns and any hold is released, so the body and victim fall.
        this.setNoGravity(false);
        this.entityData.set(CARRIED, -1);
        super.die(source);
    }

    @Override protected int extraDeathDuration() { return 44; }
    @Override protected void deathEffects(ServerLevel level, int tick) {
        // Bursts on every tick value divisible by 4 below 40, ten values from 0 to 36.
        if (tick % 4 == 0 && tick < 40)
            level.sendParticles(
                    new net.minecraft.core.particles.DustParticleOptions(0x6A5444, 1.2f),
                    getX(), getY() + 1.2, getZ(), 4, 0.8, 0.5, 0.8, 0.0);
    }

    public int getAmbientSoundInterval() { return 160; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.MOTHMAN_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ModRegistry.MOTHMAN_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.MOTHMAN_DEATH.get(); }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.MOTHMAN_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 16; }
}
