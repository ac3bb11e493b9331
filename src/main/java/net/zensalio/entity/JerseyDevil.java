/*
 * Runs a server-side melee monster that picks one timed "act" at a time (scream, glide, kick, fire
 * breath, tail sweep) and drives each act tick by tick from tick(). The default branch chooses a
 * new act by distance to the target and per-act cooldowns, and the glide can chain straight into a
 * kick. All cooldown counters and the launched flag are shared between tick() and the per-act
 * helpers. An act runs until another call to act replaces it. While an act is running, busy()
 * reports true and no new act is chosen.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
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

/**
 * Jersey Devil — screams, glides at its target and kicks, breathes fire at
 * mid range and sweeps with its tail up close.
 */
public class JerseyDevil extends Act2Creature {
    /**
     * Act ids compared against currentAct(), where 0 means idle; the *_TICKS values are the
     * lengths passed to act alongside them.
     */
    public static final int GLIDE          = 1;
    public static final int SCREAM         = 2;
    public static final int KICK           = 3;
    public static final int GLIDE_CROUCH   = 8;  // wind-up ticks before the launch
    public static final int GLIDE_TICKS    = 60;
    public static final int SCREAM_TICKS   = 40;
    public static final int KICK_TICKS     = 16;
    /**
     * Fire breath lasts 38 ticks; the flame deals damage only on act ticks 10 through 30
     * inclusive.
     */
    public static final int FIRE          = 4;
    public static final int FIRE_TICKS    = 38;
    public static final int FIRE_START    = 10;   // flame projects between these ticks
    public static final int FIRE_END      = 30;
    public static final int TAIL           = 5;
    public static final int TAIL_TICKS     = 20;
    /**
     * Act tick on which the tail sweep deals its single hit.
     */
    public static final int TAIL_HIT       = 8;

    /**
     * Countdowns in ticks, decremented once per server tick and allowed to go negative; an attack
     * is available once its counter is <= 0. Starting values delay the first glide, fire and tail
     * by 80, 100 and 60 ticks, while scream starts at 0 so the first hunt can scream at once.
     */
    private int glideCooldown = 80;
    private int screamCooldown;
    private int fireCooldown = 100;
    private int tailCooldown = 60;
    /**
     * Set once the glide's crouch is over and the upward impulse has been applied; reset each time
     * a glide starts.
     */
    private boolean launched;

    public JerseyDevil(EntityType<? extends JerseyDevil> type, Level level) {
        super(type, level);
        this.xpReward = 45;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2)
                .add(Attributes.SAFE_FALL_DISTANCE, 24.0);
    }

    /**
     * Floating outranks hunting, which outranks stalking and idle wandering. Retaliation against
     * an attacker outranks picking the nearest player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new HuntGoal(this, 1.3));
        this.goalSelector.addGoal(3, new StalkGoal(this, 10, 18, 0.9));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected Item headItem() { return ModRegistry.JERSEY_DEVIL_HEAD.get(); }

    @Override protected String firstKillLine() {
        return "the thirteenth child. its mother cursed it before it was born. i wonder who she thought was listening.";
    }

    @Override protected int patience() { return 300; }
    /**
     * True whenever any act is in progress, including the glide and death-free idle checks below.
     */
    @Override protected boolean busy() { return currentAct() != 0; }

    @Override
    protected void onStartHunting(LivingEntity target) {
        // Screams only from idle and at most once per 600-tick cooldown, so a target lost and
        // re-found within 30 seconds gets no second scream.
        if (screamCooldown <= 0 && currentAct() == 0) scream();
    }

    private void scream() {
        act(SCREAM, SCREAM_TICKS);
        screamCooldown = 600;
        // Stopping navigation keeps the creature in place for the scream; the SCREAM branch in
        // tick() keeps stopping it every tick.
        getNavigation().stop();
        playSound(ModRegistry.JERSEY_DEVIL_SCREAM.get(), 3.0f, 0.95f + random.nextFloat() * 0.1f);
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies and dead creatures skip everything below, so cooldowns only count down on
        // the server.
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        glideCooldown--;
        screamCooldown--;
        fireCooldown--;
        tailCooldown--;
        LivingEntity target = getTarget();

        switch (currentAct()) {
            case GLIDE -> tickGlide(level, target);
            case SCREAM -> {
                getNavigation().stop();
                if (target != null) faceTarget(target);
                // The debuff lands once, on act tick 8. Every living non-spectator player within
                // 20 blocks of the bounding box gets 160 ticks of Weakness and 60 of Nausea.
                if (actTicks() == 8) {
                    for (Player p : level.getEntitiesOfClass(Player.class,
                            getBoundingBox().inflate(20), p -> p.isAlive() && !p.isSpectator())) {
                        p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0, false, false, true), this);
                        p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0, false, false, true), this);
                    }
                }
            }
            case KICK -> {
                getNavigation().stop();
                // Tracks the target only for the first 6 ticks, so the blow at tick 7 can be
                // sidestepped.
                if (target != null && actTicks() < 6) faceTarget(target);
                // The kick connects only if the target is still within 3 blocks at that tick. It
                // deals 1.1× attack damage, e.g. 8 × 1.1 = 8.8.
                if (actTicks() == 7 && target != null && distanceTo(target) < 3.0) {
                    strike(level, target, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.1f, 1.6);
                    level.playSound(null, target.getX(), target.getY(), target.getZ(),
                            ModRegistry.JERSEY_DEVIL_ATTACK.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1.3f, 0.7f);
                }
            }
            case FIRE -> tickFire(level, target);
            case TAIL -> tickTail(level, target);
            default -> {
                // pick an attack by range: tail sweep, fire breath, then glide
                if (target != null && target.isAlive() && isHunting()) {
                    double d = distanceTo(target);
                    // Checks run in priority order and the first that fires returns. Tail wins
                    // under 3 blocks, but only on a 1-in-4 roll each tick. Fire comes next between
                    // 3.5 and 8 blocks. Glide covers 6 to 22 blocks, so at 7 blocks fire is chosen
                    // whenever it is off cooldown.
                    if (tailCooldown <= 0 && d < 3.0 && onGround() && random.nextInt(4) == 0) {
                        act(TAIL, TAIL_TICKS);
                        tailCooldown = 100 + random.nextInt(60);
                        getNavigation().stop();
                        return;
                    }
                    if (fireCooldown <= 0 && d > 3.5 && d < 8 && onGround() && hasLineOfSight(target)) {
                        act(FIRE, FIRE_TICKS);
                        fireCooldown = 180 + random.nextInt(100);
                        getNavigation().stop();
                        return;
                    }
                    if (glideCooldown <= 0 && onGround() && d > 6 && d < 22 && hasLineOfSight(target)) {
                        act(GLIDE, GLIDE_TICKS);
                        glideCooldown = 110 + random.nextInt(80);
                        launched = false;
                        getNavigation().stop();
                    }
                }
            }
        }
    }

    /**
     * Roots the creature for the whole breath and aims until FIRE_END. It emits flame particles
     * along the stream only inside the damage window, and applies hits on a four-tick rhythm.
     */
    private void tickFire(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        // stay planted, only weak drift
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
        // keep aiming at the target until the flame ends
        if (target != null && t < FIRE_END) faceTarget(target);

        if (t == FIRE_START) {
            level.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.JERSEY_DEVIL_FIRE.get(),
                    net.minecraft.sounds.SoundSource.HOSTILE, 1.8f, 1.0f);
        }
        // Before tick 10 and after tick 30 only the aiming and damping above run.
        if (t < FIRE_START || t > FIRE_END) return;

        // the flame column from the mouth toward the target (or straight ahead
        // without one), spreading wider with distance
        Vec3 dir = (target != null
                ? target.getEyePosition().subtract(getEyePosition())
                : getLookAngle()).normalize();
        // The mouth sits 1.1 blocks out along the aim direction; both particles and the hit cone
        // are measured from it.
        Vec3 mouth = getEyePosition().add(dir.scale(1.1));
        for (int i = 0; i < 6; i++) {
            // Each particle sits between 0.6 and 7.0 blocks down the stream. Its spread is 0.16 of
            // that distance, so it grows from about 0.1 near the mouth to about 1.1 at the far
            // end.
            double f = 0.6 + random.nextDouble() * 6.4;   // along the stream
            double spread = f * 0.16;                     // wider farther out
            Vec3 p = mouth.add(dir.scale(f));
            level.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 2, spread, spread, spread, 0.01);
            if (i % 2 == 0) {
                level.sendParticles(ModRegistry.HELL_EMBER.get(), p.x, p.y, p.z, 1,
                        spread, spread, spread, 0.02);
            }
            if (i == 0) level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    p.x, p.y + 0.3, p.z, 1, spread, spread, spread, 0.01);
        }
        // hits land every fourth tick, inside a short, narrow cone
        if (t % 4 != 2) return;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(8), e -> e != this && e.isAlive() && !(e instanceof Act2Creature))) {
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(mouth);
            double dist = to.length();
            // Distance is measured from the mouth to the victim's mid-height. Victims farther than
            // 7.5 blocks are skipped, even though the search box reaches 8 blocks.
            if (dist > 7.5) continue;
            // A dot product of at least 0.9 with the unit aim keeps only victims within about 26°
            // of the stream. A near-zero distance is skipped to avoid dividing by zero.
            if (dist < 1e-3 || to.scale(1.0 / dist).dot(dir) < 0.9) continue;
            if (e.fireImmune()) continue;
            if (e.hurtServer(level, damageSources().mobAttack(this), 2.5f)) {
                // Clearing invulnerability after each landed hit keeps the equal 2.5 damage four
                // ticks later from being swallowed by the usual hurt cooldown.
                e.setInvulnerableTime(0);
                e.igniteForTicks(80);
            }
        }
    }

    /**
     * Roots the creature and plays a swing sound on tick 5. On TAIL_HIT it strikes every
     * non-Act2Creature within 3.6 blocks once, for 0.8× attack damage (6.4 at 8), and wounds each
     * one the strike reports as hit with 50 of bleeding.
     */
    private void tickTail(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
        if (t == 5) level.playSound(null, getX(), getY(), getZ(), ModRegistry.WEAPON_CLAWS_SWING.get(),
                net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 0.7f);
        if (t != TAIL_HIT) return;
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.JERSEY_DEVIL_ATTACK.get(),
                net.minecraft.sounds.SoundSource.HOSTILE, 1.3f, 1.1f);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(3.4, 1.0, 3.4),
                e -> e != this && e.isAlive() && !(e instanceof Act2Creature))) {
            if (e.distanceTo(this) > 3.6) continue;
            if (strike(level, e, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8f, 1.3)) {
                net.zensalio.effect.BleedingEffect.wound(e, this, 50);
            }
        }
        // the sweep arc
        for (int i = 0; i < 16; i++) {
            double a = i / 16.0 * Math.PI * 2;
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    getX() + Math.cos(a) * 2.2, getY() + 0.6, getZ() + Math.sin(a) * 2.2, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Runs the glide in three phases. Ticks 0–7 are a rooted crouch facing the target. The next
     * tick gives one launch impulse. After that comes steered flight that either hits the target
     * and turns into a kick, or ends on landing.
     */
    private void tickGlide(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        if (t < 8) {
            // wind-up — it has to actually stop its legs to get its wings going
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
            if (target != null) faceTarget(target);
            return;
        }
        if (!launched) {
            launched = true;
            // Without a target the creature's own look direction is used; only its x and z feed
            // the impulse.
            Vec3 dir = (target == null ? getLookAngle()
                    : target.position().subtract(position()).multiply(1, 0, 1).normalize());
            // an arc, not an arrow: light forward, heavy upward
            setDeltaMovement(dir.x * 0.45, 1.0, dir.z * 0.45);
            needsSync = true;
            playSound(ModRegistry.JERSEY_DEVIL_FLAP.get(), 1.6f, 0.9f);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    level.getBlockState(blockPosition().below())),
                    getX(), getY() + 0.1, getZ(), 16, 0.5, 0.1, 0.5, 0.15);
            return;
        }
        // glide: steer gently toward the target, fall speed capped
        Vec3 v = getDeltaMovement();
        if (target != null) {
            Vec3 to = target.position().subtract(position()).multiply(1, 0, 1);
            double l = to.length();
            Vec3 h = l < 1e-4 ? Vec3.ZERO : to.scale(1.0 / l);
            // Each tick keeps 90% of horizontal speed and adds 0.07 toward the target. Speed
            // toward a still target therefore settles near 0.07 / 0.1 = 0.7 blocks per tick.
            v = new Vec3(v.x * 0.9 + h.x * 0.07,
                         v.y,           // momentum owns the arc; no fighting the flip
                         v.z * 0.9 + h.z * 0.07);
            faceTarget(target);
            // Contact within 1.9 blocks deals full attack damage and switches to KICK. The kick
            // gets its own second chance to hit at its tick 7.
            if (distanceTo(target) < 1.9) {
                strike(level, target, (float) getAttributeValue(Attributes.ATTACK_DAMAGE), 0.9);
                act(KICK, KICK_TICKS);
                return;
            }
        }
        // Clamps descent to 0.08 blocks per tick once falling; upward speed is left alone.
        if (v.y < -0.08) v = new Vec3(v.x, -0.08, v.z);
        setDeltaMovement(v);
        needsSync = true;
        if (t % 10 == 0) playSound(ModRegistry.JERSEY_DEVIL_FLAP.get(), 1.0f, 1.0f);
        // The t > 16 guard keeps the glide from being cancelled on the first ticks after launch,
        // while the creature may still count as grounded. act(0, 0) returns to idle.
        if (onGround() && t > 16) act(0, 0);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // From idle, 30% of melee swings start a kick act instead. These return true without
        // dealing damage here, because damage comes later from the KICK branch if the target is
        // still in range.
        if (currentAct() == 0 && random.nextFloat() < 0.3f) {
            act(KICK, KICK_TICKS);   // drop-kick instead of plain bite sometimes
            return true;
        }
        return super.doHurtTarget(level, target);
    }

    @Override protected int extraDeathDuration() { return 42; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 30) playSound(ModRegistry.JERSEY_DEVIL_FLAP.get(), 1.2f, 0.6f);
        // Smoke puffs on death ticks 30, 35, 40 and every fifth tick after; the flap sound plays
        // once on tick 30.
        if (tick > 26 && tick % 5 == 0) {
            level.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.4, getZ(), 4, 0.5, 0.2, 0.5, 0.01);
        }
    }

    @Override public int getAmbientSoundInterval() { return 200; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.JERSEY_DEVIL_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ModRegistry.JERSEY_DEVIL_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.JERSEY_DEVIL_DEATH.get(); }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.JERSEY_DEVIL_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 16; }
    @Override protected SoundEvent getStepSound() { return ModRegistry.JERSEY_DEVIL_STEP.get(); }
    @Override protected float getStepEvery() { return 1.3f; }
}
