/*
 * Server-side behaviour for a hound mob that hunts in packs. On each tick the hound either counts
 * down a fleeing timer or advances its current lunge or howl, and it picks a new move only when
 * none is running. A leader also hands its target to its pack every 10 ticks. A pack is never
 * stored as a list: followers keep only the leader's UUID in leaderId, and pack() and leader()
 * find members by scanning nearby entities, so the link survives unloading but works only while
 * both hounds are loaded and in range. When a leader dies its pack is scattered, and unless it
 * burned, a Parasite is released during its death effects.
 */
package net.zensalio.entity;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.StaticEvents;

/**
 * A pack-hunting hound. A leader howls to buff and direct its pack; followers flank the target,
 * and when the leader dies the rest of the pack scatters.
 */
public class StaticHound extends CreepypastaEntity implements Brood.Kin {
    /**
     * HOWL and LUNGE are move ids passed to startMove together with their lengths in ticks.
     * HOWL_CALL is the howl tick at which the sound, the buffs and the player debuff land.
     * LUNGE_LAUNCH holds the same value 7 that tickLunge uses as a literal for its launch tick.
     */
    public static final int HOWL = 1, HOWL_TICKS = 46, HOWL_CALL = 8;
    public static final int LUNGE = 2, LUNGE_TICKS = 22, LUNGE_LAUNCH = 7;
    /**
     * Returned by animAction while the fleeing flag is set; otherwise animAction returns 0.
     */
    public static final int SCATTERING = 1;

    /**
     * Both flags are synched because the animation, name, ambient sound and pitch hooks read them
     * and may run on the client.
     */
    private static final EntityDataAccessor<Boolean> LEADER = SynchedEntityData.defineId(StaticHound.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> FLEEING = SynchedEntityData.defineId(StaticHound.class, EntityDataSerializers.BOOLEAN);

    /**
     * The leader's UUID. It is null for leaders, for scattered hounds and for unattached hounds.
     * Pack membership is derived from this field alone.
     */
    private UUID leaderId;
    /**
     * Starts at 40, so a freshly spawned hound cannot lunge during its first 40 ticks.
     */
    private int lungeCd = 40;
    /**
     * Starts at 0, so a leader may open with a howl as soon as choose finds a visible player
     * target.
     */
    private int howlCd;
    /**
     * Makes the low-health howl fire once per hound; it is saved so a reload cannot grant a second
     * one.
     */
    private boolean rallied;
    /**
     * Remaining fleeing ticks. While it is above 0 it enables ScatterGoal and cuts tick short.
     */
    private int scatter;

    public StaticHound(EntityType<? extends StaticHound> type, Level level) {
        super(type, level);
        this.xpReward = 7;
    }

    /**
     * Follower stats. makeLeader raises health, damage and armor above these.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.FOLLOW_RANGE, 36.0)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 6.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LEADER, false);
        builder.define(FLEEING, false);
    }

    /**
     * Lower numbers win. ScatterGoal outranks flanking and melee, so a fleeing hound stops
     * fighting. FlankGoal outranks MeleeGoal, so followers circle while 4.5 to 26 blocks away and
     * only close in when nearer or when their leader cannot be found.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new ScatterGoal());
        goalSelector.addGoal(2, new FlankGoal());
        goalSelector.addGoal(3, new MeleeGoal(this, 1.3, true));
        goalSelector.addGoal(5, new FollowLeaderGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliates against whatever hurt it, except other hounds and Parasite.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, StaticHound.class, Parasite.class)
                .setAlertOthers(StaticHound.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Livestock hunting covers only sheep, pigs and cows, and ranks below players. The 20 is
        // the goal's random check interval, so it searches only occasionally, and it requires
        // sight but not reachability.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Animal.class, 20, true, false,
                (e, level) -> e instanceof Sheep || e instanceof Pig || e instanceof Cow));
    }

    public boolean isLeader() {
        return entityData.get(LEADER);
    }

    /** Spawn-time promotion to the pack leader. */
    public void makeLeader() {
        // The base values are overwritten rather than added to, so a second call changes nothing.
        // Raising max health leaves current health at its old value, so setHealth fills the leader
        // to 36.
        entityData.set(LEADER, true);
        AttributeInstance hp = getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(36.0);
        AttributeInstance dmg = getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(6.0);
        AttributeInstance armor = getAttribute(Attributes.ARMOR);
        if (armor != null) armor.setBaseValue(5.0);
        setHealth(getMaxHealth());
    }

    public void follow(StaticHound leader) {
        // Only the UUID is stored, and follow(null) detaches the hound. leader() resolves the UUID
        // again on every call.
        leaderId = leader == null ? null : leader.getUUID();
    }

    /** The leader this hound follows, if it is alive and nearby. */
    public StaticHound leader() {
        // Entities are looked up by UUID only on the server, so on the client this always returns
        // null. Beyond 64 blocks the result is null but leaderId is kept, so the link returns once
        // the two are close again.
        if (leaderId == null || !(level() instanceof ServerLevel level)) return null;
        Entity e = level.getEntity(leaderId);
        return e instanceof StaticHound h && h.isAlive() && !h.isDeadOrDying()
                && h.distanceToSqr(this) < 64.0 * 64.0 ? h : null;
    }

    public boolean isScattering() {
        return entityData.get(FLEEING);
    }

    public void scatter() {
        // Leaders and dead hounds ignore this. Fleeing lasts 180 to 279 ticks, since nextInt(100)
        // yields 0 to 99.
        if (!isAlive() || isLeader()) return;
        scatter = 180 + random.nextInt(100);
        entityData.set(FLEEING, true);
        // Clearing leaderId removes the hound from the pack for good, so once fleeing ends it is
        // unattached and no longer appears in pack() or resolves a leader().
        leaderId = null;
        setTarget(null);
        getNavigation().stop();
        // An unfinished lunge or howl is ended here.
        if (inMove()) endMove();
        level().playSound(null, getX(), getY(), getZ(), ModRegistry.HOUND_WHIMPER.get(),
                SoundSource.HOSTILE, 1.1F, 0.9F + random.nextFloat() * 0.3F);
    }

    /* ------------------------------------------------------------------ animation hooks */

    @Override
    public int animAction() {
        return isScattering() ? SCATTERING : 0;
    }

    @Override
    public boolean animAlt() {
        return isLeader();
    }

    @Override
    protected Component getTypeName() {
        return isLeader() ? Component.translatable("entity.zensalio.static_hound.leader") : super.getTypeName();
    }

    /* ------------------------------------------------------------------ brain */

    @Override
    public int swingTicks() {
        return 9;
    }

    @Override
    public void tick() {
        super.tick();
        // All brain logic runs on the server and stops once the hound is dying.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;

        // Both cooldowns keep falling on every tick, even while fleeing, and may go well below 0;
        // every check only compares them with 0 or 400.
        lungeCd--;
        howlCd--;

        if (scatter > 0) {
            scatter--;
            // FLEEING clears on the tick the counter reaches 0, which also lets ScatterGoal's
            // canUse fail.
            if (scatter == 0) entityData.set(FLEEING, false);
            // A whimper has a 50% chance whenever the counter mod 30 is 7, for example at 187, 157
            // and 127.
            if (scatter % 30 == 7 && random.nextInt(2) == 0) {
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.HOUND_WHIMPER.get(),
                        SoundSource.HOSTILE, 0.9F, 1.0F + random.nextFloat() * 0.3F);
            }
            // The target selectors still run while fleeing, so the target is cleared on every
            // tick. The return skips sparks, moves and rally.
            setTarget(null);
            return;
        }

        // Idle sparks are tried every 6 ticks for a leader and every 14 for a follower, each with
        // a 50% chance. A leader's spark appears just above its height, a follower's at 80% of it.
        if (tickCount % (isLeader() ? 6 : 14) == 0 && random.nextInt(2) == 0) {
            Vec3 at = position().add(0, getBbHeight() * (isLeader() ? 1.05 : 0.8), 0);
            level.sendParticles(ModRegistry.STATIC_SPARK.get(), at.x, at.y, at.z,
                    1, 0.2, 0.15, 0.2, 0.0);
        }

        // A running move is advanced; choose is called only when none is active, so a howl and a
        // lunge never overlap.
        switch (currentMove()) {
            case LUNGE -> tickLunge(level);
            case HOWL -> tickHowl(level);
            default -> {
                choose(level);
            }
        }

        // A leader rallies even in the middle of a move.
        if (isLeader() && tickCount % 10 == 0) rally(level);
    }

    private void choose(ServerLevel level) {
        // The order of checks sets priority: opening howl, then the one-time low-health howl, then
        // lunge. Each howl returns, so a lunge cannot start on the same tick.
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        boolean sees = hasLineOfSight(target);

        if (isLeader() && howlCd <= 0 && sees && target instanceof Player
                && distanceTo(target) < 28.0) {
            // Resets the opening-howl cooldown to 500 to 799 ticks.
            howlCd = 500 + random.nextInt(300);
            startMove(HOWL, HOWL_TICKS);
            getNavigation().stop();
            faceTarget(target);
            return;
        }
        // Once, on dropping below 45% health, the leader howls again without turning to the target.
        if (isLeader() && !rallied && getHealth() < getMaxHealth() * 0.45F && howlCd < 400) {
            // Requiring howlCd below 400 means that after a normal howl set it to, say, 600, the
            // rally howl waits at least 201 ticks. Setting it to 400 then delays the next normal
            // howl by 400 ticks.
            rallied = true;
            howlCd = 400;
            startMove(HOWL, HOWL_TICKS);
            getNavigation().stop();
            return;
        }

        double d = distanceTo(target);
        // A lunge needs an expired cooldown, a target between 2.6 and 7.5 blocks away, ground
        // contact and line of sight. It sets a new cooldown of 50 to 99 ticks.
        if (lungeCd <= 0 && d > 2.6 && d < 7.5 && onGround() && sees) {
            startMove(LUNGE, LUNGE_TICKS);
            lungeCd = 50 + random.nextInt(50);
            getNavigation().stop();
            faceTarget(target);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.HOUND_LUNGE.get(),
                    SoundSource.HOSTILE, 1.2F, 0.9F + random.nextFloat() * 0.2F);
        }
    }

    private void tickHowl(ServerLevel level) {
        int t = moveTicks();
        // Pins the hound for the whole howl. Horizontal speed is cut to 30% each tick while
        // vertical speed is kept, so it still falls.
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0.3, 1.0, 0.3));
        // Negative pitch points upward, so the mouth point lies 0.9 blocks out along an upward
        // slant of body yaw, raised 1.3 blocks.
        Vec3 mouth = position().add(Vec3.directionFromRotation(-40.0F, yBodyRot).scale(0.9))
                .add(0, 1.3, 0);

        if (t == HOWL_CALL) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.HOUND_HOWL.get(),
                    SoundSource.HOSTILE, 3.0F, 0.92F + random.nextFloat() * 0.12F);
            for (StaticHound h : pack(level, 32.0)) {
                h.addEffect(new MobEffectInstance(MobEffects.SPEED, 220, 0, false, true, false));
                h.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 220, 0, false, true, false));
                if (getTarget() != null && h.getTarget() == null && !h.isScattering()) {
                    h.setTarget(getTarget());
                }
            }
            for (ServerPlayer p : level.getPlayers(p -> p.isAlive() && !p.isSpectator()
                    && !p.isCreative() && p.distanceToSqr(this) < 20.0 * 20.0)) {
                p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, true, true));
                p.sendOverlayMessage(Component.translatable("message.zensalio.hound_howl")
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            }
        }
        // Particles appear on even ticks from HOWL_CALL up to 8 ticks before the end. With these
        // values that is ticks 8 to 36, or 15 bursts.
        if (t >= HOWL_CALL && t < HOWL_TICKS - 8 && t % 2 == 0) {
            level.sendParticles(ModRegistry.STATIC_SPARK.get(), mouth.x, mouth.y, mouth.z,
                    2, 0.15, 0.15, 0.15, 0.02);
            level.sendParticles(new DustParticleOptions(0x9A48E0, 0.9F), mouth.x, mouth.y + 0.2,
                    mouth.z, 1, 0.2, 0.3, 0.2, 0.0);
        }
    }

    private void tickLunge(ServerLevel level) {
        int t = moveTicks();
        LivingEntity target = getTarget();

        // Wind-up before the launch tick: the hound turns to its target while horizontal speed is
        // damped to 20% per tick.
        if (t < 7) {
            if (target != null) faceTarget(target);
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
            return;
        }
        // If the target is gone at tick 7 there is no leap, and the hit check below also needs a
        // target.
        if (t == 7 && target != null) {
            Vec3 to = target.position().subtract(position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            double len = flat.length();
            // When the target is almost straight above or below, the body's facing is used
            // instead, which avoids dividing by a near-zero length.
            Vec3 dir = len < 1.0e-4 ? Vec3.directionFromRotation(0.0F, yBodyRot) : flat.scale(1.0 / len);
            // distance-aware leap: a close target gets a short hop, a farther one a longer bound.
            double reach = Math.min(1.15, 0.17 * len + 0.3);
            // For example, a target 4 blocks away gives reach 0.17*4+0.3 = 0.98, and one 6 blocks
            // away gives 1.32, capped to 1.15. Lift is 0.36 plus 0.08 per block the target stands
            // higher; a lower target adds nothing.
            setDeltaMovement(dir.x * reach, 0.36 + Math.max(0.0, to.y) * 0.08, dir.z * reach);
            needsSync = true;
        }
        // Within this method moveParam works as a hit latch: contact counts only while it is 0 and
        // sets it to 1. The contact box is widened by 0.45.
        if (t > 7 && target != null && target.isAlive() && moveParam() == 0.0F
                && getBoundingBox().inflate(0.45).intersects(target.getBoundingBox())) {
            setMoveParam(1.0F);
            // Attack damage plus 1, so 5 for a follower and 7 for a leader before effects such as
            // Strength.
            float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + 1.0F;
            if (moveHit(level, target, dmg, 0.35, 0.1)) bite(level, target, 100);
        }
    }

    /** Bite sound, blood particles and a bleeding effect on the target. */
    private void bite(ServerLevel level, LivingEntity target, int bleedTicks) {
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                ModRegistry.HOUND_BITE.get(), SoundSource.HOSTILE, 1.1F,
                0.85F + random.nextFloat() * 0.3F);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(), 6, 0.2, 0.2, 0.2, 0.1);
        // Bleeding is applied only when its holder is present; the sound and blood particles play
        // regardless.
        ModRegistry.BLEEDING.getHolder().ifPresent(h ->
                target.addEffect(new MobEffectInstance(h, bleedTicks, 0, false, true, true)));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // A normal melee hit bites one time in three with a 60-tick bleed, shorter than the
        // lunge's 100.
        if (hit && target instanceof LivingEntity l && random.nextInt(3) == 0) bite(level, l, 60);
        return hit;
    }

    private void rally(ServerLevel level) {
        LivingEntity target = getTarget();
        for (StaticHound h : pack(level, 40.0)) {
            // Only followers that are not fleeing and have no living target take the leader's
            // target, so existing fights are kept. Nothing changes when the leader has no live
            // target.
            if (!h.isScattering() && target != null && target.isAlive()
                    && (h.getTarget() == null || !h.getTarget().isAlive())) {
                h.setTarget(target);
            }
        }
    }

    public List<StaticHound> pack(ServerLevel level, double r) {
        // A leader uses its own UUID as the key and a follower uses its leaderId, so a follower's
        // pack is its siblings, without itself or the leader. An unattached hound gets an empty
        // list.
        final UUID id = isLeader() ? getUUID() : leaderId;
        if (id == null) return List.of();
        // The search area is the hitbox grown by r on every axis, a box rather than a sphere, so
        // hounds near the corners count even beyond r.
        return level.getEntitiesOfClass(StaticHound.class, getBoundingBox().inflate(r),
                h -> h != this && h.isAlive() && !h.isLeader() && id.equals(h.leaderId));
    }

    /* ------------------------------------------------------------------ death */

    @Override
    public void die(DamageSource source) {
        // Leader status is captured before super.die so the check reflects the hound at the moment
        // of death.
        boolean wasLeader = isLeader() && level() instanceof ServerLevel;
        super.die(source);
        if (wasLeader && level() instanceof ServerLevel level) {
            // Followers within 64 blocks flee. The killer is passed on only if it is a living
            // entity, otherwise null.
            for (StaticHound h : pack(level, 64.0)) h.scatter();
            StaticEvents.leaderKilled(source.getEntity() instanceof LivingEntity l ? l : null);
        }
    }

    @Override
    protected int extraDeathDuration() {
        // extra ticks for the death effects
        return 20;
    }

    @Override
    protected void deathEffects(ServerLevel level, int t) {
        // Effects run at death ticks 2, 14 (leaders only) and 18.
        Vec3 back = position().add(0, getBbHeight() * 0.9, 0);
        if (t == 2) {
            level.sendParticles(new DustParticleOptions(0x7A2AA8, 1.1F), back.x, back.y, back.z,
                    14, 0.4, 0.2, 0.4, 0.0);
            level.sendParticles(ModRegistry.STATIC_SPARK.get(), back.x, back.y, back.z,
                    10, 0.4, 0.3, 0.4, 0.05);
        }
        // a dying leader bursts; unless it died by fire, a parasite is released
        if (isLeader() && t == 14) {
            DamageSource last = getLastDamageSource();
            // Counts as burnt when the last damage was fire-tagged or the hound is still on fire;
            // only then is the Parasite withheld.
            boolean burnt = (last != null && last.is(DamageTypeTags.IS_FIRE)) || isOnFire();
            level.playSound(null, back.x, back.y, back.z,
                    ModRegistry.HOST_BURST.get(), SoundSource.HOSTILE, 1.3F,
                    1.1F + random.nextFloat() * 0.2F);
            level.sendParticles(new DustParticleOptions(0x6A1A98, 1.4F), back.x, back.y, back.z,
                    20, 0.3, 0.3, 0.3, 0.0);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, back.x, back.y, back.z,
                    12, 0.25, 0.25, 0.25, 0.1);
            if (!burnt) {
                // The Parasite is aimed at the last mob that hurt the hound, else the nearest
                // player within 12 blocks, which may be null.
                LivingEntity after = getLastHurtByMob() != null ? getLastHurtByMob()
                        : level.getNearestPlayer(this, 12.0);
                Parasite.release(level, this, back, 1, yBodyRot, after);
            }
        }
        if (t == 18) {
            level.sendParticles(ParticleTypes.END_ROD, back.x, back.y - 0.3, back.z,
                    4, 0.2, 0.1, 0.2, 0.02);
        }
    }

    /* ------------------------------------------------------------------ persistence / sound */

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Leader", isLeader());
        // PackLeader is written only when set, and reading a missing key yields null. The scatter
        // timer and cooldowns are not saved, so after loading they start from the field defaults.
        if (leaderId != null) output.store("PackLeader", UUIDUtil.CODEC, leaderId);
        output.putBoolean("Rallied", rallied);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(LEADER, input.getBooleanOr("Leader", false));
        leaderId = input.read("PackLeader", UUIDUtil.CODEC).orElse(null);
        rallied = input.getBooleanOr("Rallied", false);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSqr) {
        // Despawns only beyond 96 blocks, unless persistence is required.
        return !isPersistenceRequired() && distanceSqr > 96.0 * 96.0;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 140;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return isScattering() ? ModRegistry.HOUND_WHIMPER.get() : ModRegistry.HOUND_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.HOUND_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.HOUND_DEATH.get();
    }

    @Override
    protected SoundEvent getAttackSound() {
        return ModRegistry.HOUND_BITE.get();
    }

    @Override
    protected int getAttackSoundGap() {
        return 12;
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.HOUND_STEP.get();
    }

    @Override
    protected float getStepEvery() {
        return 0.9F;
    }

    @Override
    public float getVoicePitch() {
        // Leaders sound deeper. The random spread is ±0.075 around 0.82 for a leader or 1.0 for a
        // follower.
        return (isLeader() ? 0.82F : 1.0F) + (random.nextFloat() - 0.5F) * 0.15F;
    }

    /* ------------------------------------------------------------------ spawning */

    /** Spawn a hunting pack: one leader with the rest trailing behind it. */
    public static StaticHound spawnPack(ServerLevel level, Vec3 at, int members,
                                        float yaw, LivingEntity after) {
        // Returns null only when the leader cannot be created. A follower that fails to create is
        // skipped, so fewer members may spawn.
        StaticHound lead = ModRegistry.STATIC_HOUND.get().create(level, EntitySpawnReason.EVENT);
        if (lead == null) return null;
        lead.snapTo(at.x, at.y, at.z, yaw, 0);
        lead.makeLeader();
        level.addFreshEntity(lead);
        for (int i = 0; i < members; i++) {
            StaticHound h = ModRegistry.STATIC_HOUND.get().create(level, EntitySpawnReason.EVENT);
            if (h == null) continue;
            // Followers fan out behind the leader, centred on yaw plus 180 degrees and 0.8 radians
            // apart. With 3 members the offsets are -0.8, 0 and 0.8. (-sin a, 0, cos a) is
            // Minecraft's facing for yaw a, and each spot lies 1.8 to 2.8 blocks out.
            double a = Math.toRadians(yaw) + Math.PI + (i - (members - 1) / 2.0) * 0.8;
            Vec3 spot = findSpotNear(level, at, new Vec3(-Math.sin(a), 0, Math.cos(a)),
                    1.8 + level.getRandom().nextDouble());
            if (spot == null) spot = at;
            // Each follower faces the leader's yaw with up to 20 degrees of jitter either way.
            h.snapTo(spot.x, spot.y, spot.z, yaw + (level.getRandom().nextFloat() - 0.5F) * 40.0F, 0);
            h.follow(lead);
            level.addFreshEntity(h);
            // Targets are set after the entity is added, and the leader's after all followers.
            if (after != null) h.setTarget(after);
        }
        if (after != null) lead.setTarget(after);
        return lead;
    }

    /** The panicked run after the leader drops: take off, anywhere, away from the player. */
    private final class ScatterGoal extends Goal {
        /**
         * Ticks until the next repath. start() zeroes it so the first tick paths at once, and
         * Goal's default canContinueToUse repeats canUse, so the goal ends with the scatter timer.
         */
        private int repath;

        ScatterGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return scatter > 0;
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void tick() {
            // Keeps the current path for 20 ticks unless it finishes earlier.
            if (--repath > 0 && !getNavigation().isDone()) return;
            repath = 20;
            Player near = level().getNearestPlayer(StaticHound.this, 40.0);
            // With no player within 40 blocks, the hound flees from a point one block ahead of its
            // gaze, so it turns and runs the other way.
            Vec3 from = near != null ? near.position() : position().add(getLookAngle());
            Vec3 to = DefaultRandomPos.getPosAway(StaticHound.this, 16, 6, from);
            if (to != null) getNavigation().moveTo(to.x, to.y, to.z, 1.55);
        }
    }

    /** Angle in toward the target from the side instead of a head-on charge. */
    private final class FlankGoal extends Goal {
        private int repath;

        FlankGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean fits() {
            LivingEntity t = getTarget();
            // Only followers with a resolvable leader qualify, and only when their target is
            // alive, they are not mid-move or fleeing, and the target is 4.5 to 26 blocks away.
            // The same test is used for continuing, so inside 4.5 blocks the goal drops and
            // MeleeGoal can take over.
            if (isLeader() || t == null || !t.isAlive() || inMove() || scatter > 0) return false;
            double d = distanceToSqr(t);
            return d > 4.5 * 4.5 && d < 26.0 * 26.0 && leader() != null;
        }

        @Override
        public boolean canUse() {
            return fits();
        }

        @Override
        public boolean canContinueToUse() {
            return fits();
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void stop() {
            // Stops the flank path so it does not keep running after the goal ends.
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            StaticHound lead = leader();
            if (t == null || lead == null) return;
            getLookControl().setLookAt(t, 30.0F, 30.0F);
            // Looking is updated every tick, but the destination only every 10 ticks.
            if (--repath > 0) return;
            repath = 10;
            // A flat vector from the target toward the leader, with the x axis as fallback when
            // the two coincide. It is then turned in the XZ plane by ang.
            Vec3 face = lead.position().subtract(t.position());
            face = new Vec3(face.x, 0, face.z);
            if (face.lengthSqr() < 1.0e-3) face = new Vec3(1, 0, 0);
            face = face.normalize();
            // orbit angle differs per hound so the pack fans around the player, not one arc
            int k = (int) (getUUID().getLeastSignificantBits() & 3);
            // The UUID's low two bits give k: 0 gives 1.75, 1 gives -1.75, 2 gives 2.6 and 3 gives
            // -2.6 radians. The destination is 3.5 blocks from the target on a side or on the side
            // far from the leader.
            double ang = (k % 2 == 0 ? 1.0 : -1.0) * (k < 2 ? 1.75 : 2.6);
            double c = Math.cos(ang);
            double s = Math.sin(ang);
            Vec3 side = new Vec3(face.x * c - face.z * s, 0, face.x * s + face.z * c);
            Vec3 to = t.position().add(side.scale(3.5));
            getNavigation().moveTo(to.x, t.getY(), to.z, 1.4);
        }
    }

    /** Trail the leader while there is no target. */
    private final class FollowLeaderGoal extends Goal {
        /**
         * Repath countdown: the path to the leader is refreshed every 15 ticks. Only MOVE is
         * claimed, so the look goals can still run.
         */
        private int repath;

        FollowLeaderGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            StaticHound lead = leader();
            // Hysteresis: the goal starts beyond 7 blocks and continues until within 3, so it does
            // not toggle at a single distance.
            return getTarget() == null && lead != null && distanceToSqr(lead) > 7.0 * 7.0;
        }

        @Override
        public boolean canContinueToUse() {
            StaticHound lead = leader();
            return getTarget() == null && lead != null && distanceToSqr(lead) > 3.0 * 3.0;
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void tick() {
            StaticHound lead = leader();
            if (lead == null || --repath > 0) return;
            repath = 15;
            getNavigation().moveTo(lead, 1.1);
        }
    }
}
