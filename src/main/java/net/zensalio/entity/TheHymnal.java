/*
 * Drives a hostile creature that alternates a periodic song with two timed moves, a close-range
 * page storm and a ranged rapture blast. On each server tick, tick() first lets tickMoves advance
 * the running move or roll to start one. It then counts down the synced SINGING value and, once
 * songCooldown has run out, sings if it has a target and no move is running. The song slows and
 * weakens nearby players and heals nearby CreepypastaEntity instances, and while SINGING is above
 * zero no new move is picked. On the client, SINGING only feeds the eased value that animSpecial
 * returns for the sing animation.
 */
package net.zensalio.entity;

import java.util.HashSet;
import java.util.Set;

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
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

/** The Hymnal — it sings to slow and weaken nearby players and heal
 *  nearby creepypastas. Up close it raises a page storm; at range it
 *  lets out a rapture blast. */
public class TheHymnal extends CreepypastaEntity {

    /**
     * Ticks left in the current song, where 0 means silent. sing sets it to SONG_TICKS and tick()
     * lowers it by one per server tick; it is synced so the client can animate.
     */
    private static final EntityDataAccessor<Integer> SINGING =
            SynchedEntityData.defineId(TheHymnal.class, EntityDataSerializers.INT);

    /** How long one song lasts, in ticks. */
    private static final int SONG_TICKS = 60;
    /**
     * The first song waits 100 ticks. After that the value is reset to 300 per song, and at zero
     * it retries every tick until there is a target and no move is running.
     */
    private int songCooldown = 100;

    // --- Moves: 1 = PAGE STORM, 2 = RAPTURE

    /** PAGE STORM — a ring of pages swirls around it, dragging those
     *  nearby around and cutting them on a beat; the first cut on each
     *  target makes it bleed. Fires the hollow rift on the burst tick
     *  ({@link #STORM_START}); the cloud fades after {@link #STORM_END}. */
    public static final int PAGE_STORM = 1;
    /**
     * Total storm length in ticks; the active part runs between STORM_START and STORM_END.
     */
    public static final int STORM_TICKS = 72;
    public static final int STORM_START = 10;
    /**
     * The cloud acts only while the tick is strictly between 10 and 60, so beats at (t - 10) % 8
     * == 0 fall on ticks 18, 26, 34, 42, 50 and 58, six cuts in all.
     */
    public static final int STORM_END = 60;
    /**
     * Also used as the trigger distance, so a storm only starts when the target already stands
     * inside the ring.
     */
    public static final float STORM_RADIUS = 4.2f;
    /** RAPTURE — the Hymnal braces and blasts a cone at the player that
     *  knocks those caught back and lifts them with levitation. */
    public static final int RAPTURE = 2;
    public static final int RAPTURE_TICKS = 46;
    /**
     * The blast tick. The rapture sound plays 6 ticks earlier, at tick 12, and the Hymnal stops
     * turning toward the target from this tick on.
     */
    public static final int RAPTURE_BLAST = 18;
    public static final float RAPTURE_RANGE = 9f;

    /**
     * Both move cooldowns fall every tick, even while a move is running, so time spent in one move
     * counts toward the next.
     */
    private int stormCooldown = 120;
    private int raptureCooldown = 80;

    /** Who has already been made to bleed by the current storm — the
     *  wound lands on the first hit only, later hits just cut. */
    private final Set<Integer> cut = new HashSet<>();

    public TheHymnal(EntityType<? extends TheHymnal> type, Level level) {
        super(type, level);
    }

    @Override
    public int swingTicks() { return 14; }

    /**
     * The storm is tested first. In the 3 to 4.2 block band where both moves qualify, rapture can
     * still roll on the same tick whenever the storm's 1-in-8 roll fails.
     */
    private void tickMoves(ServerLevel level) {
        stormCooldown--;
        raptureCooldown--;
        LivingEntity target = getTarget();

        switch (currentMove()) {
            case PAGE_STORM -> tickStorm(level);
            case RAPTURE -> tickRapture(level, target);
            default -> {
                // moves are only picked while it has a live target and isn't singing
                if (target == null || !target.isAlive() || entityData.get(SINGING) > 0) break;
                double dist = distanceTo(target);
                if (stormCooldown <= 0 && dist < STORM_RADIUS && random.nextInt(8) == 0) {
                    startMove(PAGE_STORM, STORM_TICKS);
                    // Storm cooldown becomes 300 to 419 ticks.
                    stormCooldown = 300 + random.nextInt(120);
                    getNavigation().stop();
                    // The wound set is emptied so each new storm can make every target bleed once
                    // again.
                    cut.clear();
                } else if (raptureCooldown <= 0 && dist > 3 && dist < 8
                        && hasLineOfSight(target) && random.nextInt(14) == 0) {
                    startMove(RAPTURE, RAPTURE_TICKS);
                    // Rapture cooldown becomes 240 to 339 ticks.
                    raptureCooldown = 240 + random.nextInt(100);
                    getNavigation().stop();
                    faceTarget(target);
                }
            }
        }
    }

    /**
     * Runs every tick of the storm, keeping navigation stopped and horizontal speed cut to 30% so
     * the Hymnal stays rooted; vertical speed is left alone for gravity.
     */
    private void tickStorm(ServerLevel level) {
        int t = moveTicks();
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0.3, 1, 0.3));

        if (t == STORM_START - 2) {
            level.playSound(null, getX(), getY() + 1.5, getZ(),
                    ModRegistry.HYMNAL_PAGES.get(), SoundSource.HOSTILE, 2.2f, 1f);
        }
        if (t == STORM_START) {
            // the burst of the storm
            HollowRift.effect(level, 7, 4, position(), 0, 3.6f, this);
        }
        // The cloud: swirl everyone inside and cut them on a beat.
        if (t > STORM_START && t < STORM_END) {
            for (LivingEntity e : sweepRing(level, position(), STORM_RADIUS, 3.2)) {
                Vec3 rel = e.position().subtract(position());
                // sideways swirl plus a slight pull toward the centre
                Vec3 swirl = new Vec3(-rel.z, 0, rel.x).normalize().scale(0.06)
                        .add(rel.normalize().scale(-0.02));
                e.push(swirl.x, 0, swirl.z);
                // Flags the changed velocity so it is sent to the client, which is needed for a
                // pushed player to actually move.
                e.syncVelocity = true;
                if ((t - STORM_START) % 8 == 0) {
                    // clear invulnerability frames so every beat lands
                    e.setInvulnerableTime(0);
                    // Only a hit that lands wounds the target and spawns particles. cut.add
                    // returns false for an id already in the set, so later beats cut without
                    // wounding again.
                    if (e.hurtServer(level, damageSources().mobAttack(this), 1.5f)) {
                        // the first hit on each target makes it bleed
                        if (cut.add(e.getId())) {
                            BleedingEffect.wound(e, this, 80);
                        }
                        level.sendParticles(ModRegistry.SLASH_THREAD.get(), e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                                1, 0.2, 0.3, 0.2, 0.0);
                        level.sendParticles(ModRegistry.BLOOD_DROP.get(), e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                                4, 0.2, 0.3, 0.2, 0.1);
                    }
                }
            }
        }
    }

    /**
     * Roots the Hymnal harder than the storm does, keeping 20% of horizontal speed.
     */
    private void tickRapture(ServerLevel level, LivingEntity target) {
        int t = moveTicks();
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2));
        // Turning stops at the blast, so the cone fires along whatever heading the head has at
        // tick 18.
        if (t < RAPTURE_BLAST && target != null) faceTarget(target);

        if (t == RAPTURE_BLAST - 6) {
            level.playSound(null, getX(), getY() + 2, getZ(),
                    ModRegistry.HYMNAL_RAPTURE.get(), SoundSource.HOSTILE, 3f, 1f);
        }
        // embers gather while the blast builds up
        if (t < RAPTURE_BLAST && t % 3 == 0) {
            level.sendParticles(ModRegistry.HOLY_EMBER.get(), getX(), getY() + 1.8, getZ(),
                    3, 0.6, 0.5, 0.6, 0.02);
        }
        if (t == RAPTURE_BLAST) {
            // the blast: a cone out of the mouth
            Vec3 mouth = getEyePosition().add(0, 0.4, 0);
            // The rift follows the head yaw, the same heading that faceTarget last set.
            HollowRift.effect(level, 4, 4, mouth, yHeadRot, RAPTURE_RANGE, this);
            for (LivingEntity e : sweepCone(level, RAPTURE_RANGE, 75)) {
                // Invulnerability frames are cleared so the blast lands even just after another
                // hit.
                e.setInvulnerableTime(0);
                // Levitation (26 ticks, level I) and particles only follow a hit that moveHit
                // reports as landed.
                if (moveHit(level, e, 6f, 1.5, 0.35)) {
                    e.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 26, 0), this);
                    level.sendParticles(ParticleTypes.END_ROD, e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                            8, 0.3, 0.4, 0.3, 0.05);
                }
            }
        }
    }

    @Override
    public float animSpecial(float partialTick) {
        // Blends the previous and current client values by partial tick so the pose moves smoothly
        // between game ticks.
        return clientSingPrev + (clientSing - clientSingPrev) * partialTick;
    }
    private float clientSing, clientSingPrev;

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 45)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 5)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.ARMOR, 2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SINGING, 0);
    }

    /**
     * Lower numbers win. For targets it retaliates first, then picks players, then iron golems.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeGoal(this, 1.1, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            int s = entityData.get(SINGING);
            // The goal is full while 12 or more song ticks remain and fades over the last 12. For
            // example, s = 6 gives 0.5.
            float want = (s > 0 && isAlive()) ? Math.min(1f, s / 12f) : 0f;
            clientSingPrev = clientSing;
            // Eases toward the goal by 30% of the gap when rising and 20% when falling. From 0
            // toward 1 it reads 0.3, then 0.51.
            clientSing += (want - clientSing) * (want > clientSing ? 0.3f : 0.2f);
        }
        // Everything below runs on the server only and stops once the Hymnal is dying, so no move
        // or song runs during the death sequence.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;

        tickMoves(level);

        // while singing it stands still and gives off notes
        int s = entityData.get(SINGING);
        if (s > 0) {
            entityData.set(SINGING, s - 1);
            getNavigation().stop();
            // With a 60-tick song, notes appear at 60, 54 and so on down to 6, ten bursts in all.
            if (s % 6 == 0) {
                level.sendParticles(ParticleTypes.NOTE, getX(), getY() + 2.4, getZ(),
                        2, 0.6, 0.3, 0.6, 0);
            }
        }

        // While the cooldown counts down, the song check is skipped entirely.
        if (songCooldown > 0) { songCooldown--; return; }
        if (getTarget() != null && !inMove()) {
            sing(level);
            // The song lasts 60 ticks, so about 240 silent ticks pass before the next one can
            // start.
            songCooldown = 300;
        }
    }

    /** Players within 10 blocks are slowed and weakened; creepypastas
     *  within 12 blocks are healed. */
    private void sing(ServerLevel level) {
        // Setting this blocks new moves in tickMoves and keeps navigation stopped for the next 60
        // ticks.
        entityData.set(SINGING, SONG_TICKS);
        level.playSound(null, getX(), getY(), getZ(),
                ModRegistry.HYMNAL_SING.get(), SoundSource.HOSTILE, 2.5f, 1f);

        // inflate grows the bounding box by 10 on every axis, so the area is a box and its corners
        // reach further than 10 blocks.
        for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(10))) {
            if (p.isCreative() || p.isSpectator()) continue;
            // Amplifier 1 is Slowness II, for 120 ticks; Weakness is level I.
            p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 120, 1));
            p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0));
        }
        for (CreepypastaEntity other : level.getEntitiesOfClass(CreepypastaEntity.class,
                getBoundingBox().inflate(12))) {
            other.heal(6f);
            level.sendParticles(ParticleTypes.SOUL, other.getX(), other.getY() + 1.5, other.getZ(),
                    5, 0.3, 0.5, 0.3, 0.02);
        }
    }

    @Override protected int extraDeathDuration() { return 50; }

    /**
     * The sound plays on tick 1. From tick 18, every third tick sends particles that rise 0.04
     * blocks per tick, so tick 30 puts them 2.7 blocks above the feet.
     */
    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // death sound, then light drifting upward
        if (tick == 1) {
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.HYMNAL_DEATH.get(), SoundSource.HOSTILE, 2f, 1f);
        }
        if (tick > 15 && tick % 3 == 0) {
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.5 + tick * 0.04, getZ(),
                    2, 0.3, 0.3, 0.3, 0.01);
        }
    }

    // ---- Sound

    @Override public int getAmbientSoundInterval() { return 200; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.HYMNAL_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.HYMNAL_HURT.get(); }
    /**
     * Returns no stock death sound, because deathEffects plays HYMNAL_DEATH on its first tick.
     */
    @Override protected SoundEvent getDeathSound() { return null; }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.HYMNAL_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 85; }

    @Override protected Item headItem() { return ModRegistry.THE_HYMNAL_HEAD.get(); }
}
