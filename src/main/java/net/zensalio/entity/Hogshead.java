/*
 * Runs a heavy melee mob whose server-side tick runs one timed move at a time (charge, grab, slam
 * or gore) and drives it tick by tick until it ends. The idle branch of tick starts each move with
 * act(...) and its length in ticks, and resets that move's cooldown. A per-move method reads
 * actTicks() to time the phases. The id of a grabbed creature sits in a synced data slot, so
 * clients can read it through held(); the server clears it on death, when the chop lands and in
 * the idle branch. A charge ends in RECOVER after its hit or in STUNNED after a wall, and
 * hurtServer raises damage taken while stunned.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * THE BUTCHER — Act II's heavy brute. He charges from range, grabs and chops
 * up close, slams the ground when crowded and gores at point-blank range.
 * A charge that runs into a wall leaves him stunned and taking extra damage.
 */
public class Hogshead extends Act2Creature {

    // acts
    public static final int CHARGE = 1;
    public static final int GRAB   = 2;
    public static final int STUNNED = 3;
    public static final int RECOVER = 4;    // brief slowdown after a charge connects
    public static final int RECOVER_TICKS = 12;
    /**
     * Tick counts within an act: a charge spends ticks 0 to 15 winding up and the next 34 running,
     * so it is started with length 50.
     */
    public static final int CHARGE_WINDUP = 16;
    public static final int CHARGE_RUN    = 34;
    /**
     * The grab latches on at tick 6 and drags the victim through tick 22, where the chop lands;
     * the whole act lasts 32 ticks.
     */
    public static final int GRAB_REACH = 6;
    public static final int GRAB_CHOP  = 22;
    public static final int GRAB_TICKS = 32;
    /**
     * Stun length in ticks; hurtServer raises incoming damage for all of it.
     */
    public static final int STUN_TICKS = 44;
    public static final int SLAM       = 5;     // Act II tenderizer slam
    public static final int SLAM_TICKS = 30;
    /**
     * Slam and gore each land on a single tick, 15 and 9, inside acts of 30 and 20 ticks.
     */
    public static final int SLAM_HIT   = 15;
    public static final int GORE       = 6;     // Act II dirty tricks
    public static final int GORE_TICKS = 20;
    public static final int GORE_HIT   = 9;

    /** runtime id of the creature currently held — -1 for none */
    private static final EntityDataAccessor<Integer> HELD =
            SynchedEntityData.defineId(Hogshead.class, EntityDataSerializers.INT);

    /**
     * Cooldowns drop by one per server tick in tick() and are re-rolled when the move fires; these
     * starting values delay each move after spawning, e.g. no charge for the first 60 ticks.
     */
    private int chargeCooldown = 60;
    private int grabCooldown   = 40;
    private int slamCooldown   = 80;
    private int goreCooldown   = 30;
    /**
     * Flat unit vector fixed during the windup and reused for the run, the wall debris and the
     * stun bounce.
     */
    private Vec3 chargeDir = Vec3.ZERO;
    /**
     * Set once the charge has struck something, so one charge deals at most one hit.
     */
    private boolean chargeHit;

    public Hogshead(EntityType<? extends Hogshead> type, Level level) {
        super(type, level);
        // Lets his paths lead through doors.
        getNavigation().setCanOpenDoors(true);
        this.xpReward = 60;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Step height 1.0 lets him walk up full blocks; the 11 attack damage is the base that
        // every move scales.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.ATTACK_KNOCKBACK, 0.6)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // -1 is the empty value that held() treats as nothing carried.
        b.define(HELD, -1);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new ChopDoorGoal(this, 50));
        this.goalSelector.addGoal(2, new HuntGoal(this, 1.25));
        this.goalSelector.addGoal(3, new StalkGoal(this, 12, 20, 0.8));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.55));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // abilities own attacking — the stock melee goal stays out
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Retaliation outranks the nearest-player search, so whoever hurt him is taken as target
        // first.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public boolean bleedsWounds() { return true; }

    @Override protected Item headItem() { return ModRegistry.HOGSHEAD_HEAD.get(); }
    @Override protected String firstKillLine() {
        return "the butcher. take the pig off him and look. go on. that's what was under it the whole time.";
    }
    @Override protected int patience() { return 180; }
    /**
     * Any act other than 0 counts as busy, so every move, the stun and the recovery report busy
     * until they end.
     */
    @Override protected boolean busy() { return currentAct() != 0; }

    @Override public int swingTicks() { return 14; }

    /** The entity he's carrying, or null. Client-safe (reads synced data). */
    public Entity held() {
        int id = entityData.get(HELD);
        // getEntity returns null for an id it cannot find, so callers must handle null even while
        // the slot is set.
        return id < 0 ? null : level().getEntity(id);
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies stop here; all move logic and cooldowns run only on the server.
        if (!(level() instanceof ServerLevel level)) return;

        // A dead Hogshead drops whatever he carries and skips all move logic.
        if (!isAlive()) { entityData.set(HELD, -1); return; }
        if (chargeCooldown > 0) chargeCooldown--;
        if (grabCooldown > 0) grabCooldown--;
        if (slamCooldown > 0) slamCooldown--;
        if (goreCooldown > 0) goreCooldown--;

        LivingEntity target = getTarget();
        switch (currentAct()) {
            case CHARGE -> tickCharge(level, target);
            case GRAB -> tickGrab(level, target);
            case STUNNED -> {
                // Navigation is stopped every stun tick so he stands still for all 44 ticks;
                // sparks show every 8th tick.
                getNavigation().stop();
                if (actTicks() % 8 == 0)
                    level.sendParticles(ParticleTypes.CRIT, getX(), getEyeY() + 0.3, getZ(),
                            3, 0.3, 0.1, 0.3, 0.05);
            }
            // Each RECOVER tick keeps 60% of horizontal speed and all vertical speed, so 0.1
            // blocks per tick falls to about 0.008 in five ticks.
            case RECOVER -> setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            case SLAM -> tickSlam(level, target);
            case GORE -> tickGore(level, target);
            default -> {
                // nothing stays held outside a grab
                if (entityData.get(HELD) >= 0) entityData.set(HELD, -1);
                // Moves only start against a live target while isHunting() holds.
                if (target == null || !target.isAlive() || !isHunting()) return;
                double d = distanceTo(target);

                // SLAM: close in and on the ground, and either crowded by two or
                // more foes or on a one-in-three roll
                var slamNear = level.getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(4.0, 1.5, 4.0),
                        e -> e != this && e.isAlive() && !(e instanceof Act2Creature)
                                && (e instanceof Player || e == target));
                // The checks run in the order slam, gore, grab, charge, so only the first eligible
                // move starts in a tick; at 2 blocks with two players near, a ready slam wins over
                // a ready grab.
                if (slamCooldown <= 0 && d < 4.2 && onGround()
                        && (slamNear.size() >= 2 || random.nextInt(3) == 0)) {
                    act(SLAM, SLAM_TICKS);
                    // Slam cooldown rolls 160 to 239 ticks.
                    slamCooldown = 160 + random.nextInt(80);
                    getNavigation().stop();
                    level.playSound(null, getX(), getY(), getZ(),
                            ModRegistry.HOGSHEAD_SQUEAL.get(), SoundSource.HOSTILE, 1.6f, 0.75f);
                // GORE: point-blank while the grab is still cooling down
                } else if (goreCooldown <= 0 && grabCooldown > 0 && d < 2.3
                        && hasLineOfSight(target)) {
                    // Gore needs grabCooldown above zero, so it only fills the gap while the grab
                    // is unavailable; its cooldown rolls 60 to 109 ticks.
                    act(GORE, GORE_TICKS);
                    goreCooldown = 60 + random.nextInt(50);
                    getNavigation().stop();
                // GRAB: within arm's reach
                } else if (grabCooldown <= 0 && d < 2.6 && hasLineOfSight(target)) {
                    // Grab cooldown rolls 70 to 119 ticks.
                    act(GRAB, GRAB_TICKS);
                    grabCooldown = 70 + random.nextInt(50);
                    getNavigation().stop();
                } else if (chargeCooldown <= 0 && d > 6 && d < 18
                        && onGround() && hasLineOfSight(target)) {
                    // Charging needs the target between 6 and 18 blocks away and on line of sight;
                    // the act runs windup plus run, 50 ticks, and the cooldown rolls 150 to 229.
                    act(CHARGE, CHARGE_WINDUP + CHARGE_RUN);
                    chargeCooldown = 150 + random.nextInt(80);
                    // Cleared here so the new charge can land its one hit.
                    chargeHit = false;
                    getNavigation().stop();
                    level.playSound(null, getX(), getY(), getZ(),
                            ModRegistry.HOGSHEAD_SQUEAL.get(), SoundSource.HOSTILE, 2.2f, 0.95f);
                }
            }
        }
    }

    /**
     * The windup holds him in place facing the target while chargeDir tracks it. The run then
     * moves him straight along that locked direction. It ends early in RECOVER on a hit or in
     * STUNNED on a wall, otherwise when the act's 50 ticks run out.
     */
    private void tickCharge(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        if (t < CHARGE_WINDUP) {
            // Horizontal speed is zeroed but vertical speed is kept, so gravity still acts.
            setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
            if (target != null) {
                faceTarget(target);
                Vec3 to = target.position().subtract(position());
                Vec3 flat = new Vec3(to.x, 0, to.z);
                // A flat offset shorter than 0.01 blocks, with the target almost straight above or
                // below, gives no usable direction, so the look angle is taken instead.
                chargeDir = flat.lengthSqr() < 0.0001 ? getLookAngle() : flat.normalize();
            }
            if (t % 5 == 0)
                level.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, level.getBlockState(blockPosition().below())),
                        getX(), getY() + 0.1, getZ(), 6, 0.3, 0.05, 0.3, 0.1);
            // No movement or hits during the windup.
            return;
        }

        // RUN — locked direction
        float yaw = (float) (Math.atan2(chargeDir.z, chargeDir.x) * 57.29577951308232) - 90f;
        // atan2 is turned from radians into degrees and shifted by 90 to match the entity yaw,
        // e.g. chargeDir (0,0,1) gives 90 - 90 = 0 and (1,0,0) gives 0 - 90 = -90; body and head
        // are set too so all three face the run.
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        // Speed is set afresh on every run tick, so friction never slows the charge; vertical
        // speed is kept.
        setDeltaMovement(chargeDir.x * 0.46, getDeltaMovement().y, chargeDir.z * 0.46);
        needsSync = true;
        if (t % 3 == 0)
            level.sendParticles(new BlockParticleOption(
                    ParticleTypes.BLOCK, level.getBlockState(blockPosition().below())),
                    getX(), getY() + 0.1, getZ(), 4, 0.4, 0.05, 0.4, 0.1);

        // hit the first living thing he reaches, then recover
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(0.5),
                e -> e != this && e.isAlive() && !(e instanceof Act2Creature))) {
            // Guards the single hit per charge; the return below also ends the loop after the
            // first target.
            if (chargeHit) break;
            chargeHit = true;
            // The charge hit deals 1.45 times attack damage, 15.95 at the base 11.
            strike(level, e, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.45f, 1.8);
            e.push(0, 0.45, 0);
            e.syncVelocity = true;
            level.playSound(null, e.getX(), e.getY(), e.getZ(),
                    ModRegistry.HOGSHEAD_SLAM.get(), SoundSource.HOSTILE, 1.6f, 0.9f);
            // Switching act here ends the run, since the next tick dispatches to RECOVER instead
            // of tickCharge.
            act(RECOVER, RECOVER_TICKS);
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2));
            return;
        }
        // ran into a wall: stunned (a few ticks of grace after the windup)
        if (horizontalCollision && t > CHARGE_WINDUP + 3) {
            // A wall counts only from tick 20, four ticks into the run, so a collision left over
            // from the windup does not stun him at once.
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.HOGSHEAD_SLAM.get(), SoundSource.HOSTILE, 1.8f, 0.7f);
            // debris from the block he ran into
            Vec3 front = position().add(chargeDir.scale(0.9));
            // Debris takes its block from one block up, 0.9 blocks ahead along the charge, near
            // the block he hit.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            level.getBlockState(BlockPos.containing(front.add(0, 1, 0)))),
                    front.x, getY() + 1.2, front.z, 30, 0.3, 0.6, 0.3, 0.2);
            // He bounces back a quarter block per tick against the charge direction with a small
            // hop.
            setDeltaMovement(chargeDir.scale(-0.25).add(0, 0.2, 0));
            act(STUNNED, STUN_TICKS);
        }
    }

    private void tickSlam(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        // Each slam tick keeps only 20% of horizontal speed so he stays planted.
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2));
        // He stops turning three ticks before the blow, so the aim is fixed from tick 12 on.
        if (t < SLAM_HIT - 3 && target != null) faceTarget(target);

        if (t == SLAM_HIT) {
            // impact 1.2 blocks ahead: 4.5-block radius, damage and knockback
            // falling off with distance; airborne targets well above him are spared
            Vec3 front = position().add(getLookAngle().multiply(1, 0, 1).normalize().scale(1.2));
            // The impact point is 1.2 blocks along his flat facing; the ground just under it
            // supplies the particle block.
            BlockState ground = level.getBlockState(BlockPos.containing(front.x, getY() - 0.2, front.z));
            if (!ground.isAir())
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        front.x, getY() + 0.1, front.z, 50, 0.7, 0.1, 0.7, 0.3);
            level.sendParticles(ParticleTypes.EXPLOSION, front.x, getY() + 0.3, front.z, 1, 0, 0, 0, 0);
            level.playSound(null, front.x, getY(), front.z,
                    ModRegistry.HOGSHEAD_SLAM.get(), SoundSource.HOSTILE, 2.2f, 0.7f);
            level.playSound(null, front.x, getY(), front.z,
                    ModRegistry.WEAPON_TENDERIZER_SLAM.get(), SoundSource.HOSTILE, 1.4f, 0.85f);
            float base = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(4.5, 1.5, 4.5),
                    e -> e != this && e.isAlive() && !(e instanceof Act2Creature))) {
                Vec3 away = e.position().subtract(front).multiply(1, 0, 1);
                double d = away.length();
                // The search box is square, so this radius check from the impact point drops its
                // corners; targets off the ground and more than 1.5 blocks above him are skipped.
                if (d > 4.5 || (!e.onGround() && e.getY() > getY() + 1.5)) continue;
                // k falls linearly from 1 at the impact point to 0 at 4.5 blocks, and damage runs
                // from 100% of base down to 45%, e.g. at 2.25 blocks k is 0.5 and base 11 gives
                // 7.975.
                float k = (float) (1.0 - d / 4.5);
                if (e.hurtServer(level, damageSources().mobAttack(this),
                        base * (0.45f + 0.55f * k))) {
                    // Knockback is applied only when the hurt registers: 0.6 times k outward and
                    // 0.45 + 0.30 times k upward; a victim exactly on the impact point gets lift
                    // only.
                    Vec3 push = d > 0.001 ? away.scale(0.6 / d) : Vec3.ZERO;
                    e.push(push.x * k, 0.45 + 0.30 * k, push.z * k);
                    e.syncVelocity = true;
                }
            }
        }
        if (t > SLAM_HIT && t <= SLAM_HIT + 5) {
            // an expanding ring of debris for five ticks after the blow
            double r = (t - SLAM_HIT) * 0.85;
            Vec3 c = position().add(getLookAngle().multiply(1, 0, 1).normalize().scale(1.2));
            // The ring radius grows 0.85 per tick and its point count by 3, e.g. tick 16 places 17
            // points at 0.85 blocks and tick 20 places 29 points at 4.25 blocks.
            for (int i = 0; i < 14 + (t - SLAM_HIT) * 3; i++) {
                double a = i / (double) (14 + (t - SLAM_HIT) * 3) * Math.PI * 2;
                double x = c.x + Math.cos(a) * r, z = c.z + Math.sin(a) * r;
                BlockState g = level.getBlockState(BlockPos.containing(x, getY() - 0.2, z));
                if (!g.isAir())
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, g),
                            x, getY() + 0.05, z, 2, 0.08, 0.02, 0.08, 0.15);
            }
        }
    }

    /**
     * Gore turns toward the target until tick 9, plays a grunt at tick 7 and strikes at tick 9
     * only if the target is alive within 2.8 blocks.
     */
    private void tickGore(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        if (t < GORE_HIT && target != null) faceTarget(target);
        if (t == 7)
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.HOGSHEAD_AMBIENT.get(), SoundSource.HOSTILE, 1.5f, 1.4f);
        // Damage is 0.9 times attack, 9.9 at base 11; the toss and blood follow only when strike
        // returns true.
        if (t == GORE_HIT && target != null && target.isAlive()
                && distanceTo(target) < 2.8
                && strike(level, target, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.9f, 0.9)) {
            // the gore tosses the victim upward
            target.push(0, 0.65, 0);
            target.syncVelocity = true;
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.8, target.getZ(), 10, 0.2, 0.2, 0.2, 0.25);
        }
    }

    /**
     * He turns toward the target until something is held and latches at tick 6 if it is alive
     * within 3 blocks. He drags it on each tick from 7 through 22 and chops at 22. A miss at tick
     * 6 leaves the act running empty to its end.
     */
    private void tickGrab(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        Entity held = held();
        if (target != null && held == null) faceTarget(target);

        if (t == GRAB_REACH) {
            // On a miss HELD stays -1, so the hold block below never runs for this grab.
            if (target == null || !target.isAlive() || distanceTo(target) >= 3.0) return;
            entityData.set(HELD, target.getId());
            held = target;
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.HOGSHEAD_GRAB.get(), SoundSource.HOSTILE, 1.4f, 1.0f);
        }
        // hold them in front of him every tick until the chop
        if (held instanceof LivingEntity victim && t > GRAB_REACH && t <= GRAB_CHOP) {
            // The victim is dismounted so the velocity set below moves the victim itself.
            if (victim.isPassenger()) victim.stopRiding();
            Vec3 hold = position().add(getLookAngle().multiply(1, 0, 1).normalize().scale(1.3))
                    .add(0, 0.25, 0);
            Vec3 pull = hold.subtract(victim.position());
            // Velocity closes half the gap to a point 1.3 blocks ahead and 0.25 up on each tick,
            // with downward speed capped at 0.05, so the victim hangs instead of dropping.
            victim.setDeltaMovement(pull.x * 0.5, Math.max(-0.05, pull.y * 0.5), pull.z * 0.5);
            victim.syncVelocity = true;
            // Fall distance is reset so the carry adds no fall damage when the victim is released.
            victim.resetFallDistance();
            // Slowness amplifier 5 for 10 ticks, renewed on every hold tick, with ambient,
            // particles and icon all off.
            victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 5, false, false, false), this);
            faceTarget(victim);

            if (t == GRAB_CHOP) {
                // The chop deals 1.3 times attack, 14.3 at base 11, and the victim is released on
                // the same tick.
                strike(level, victim, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.3f, 0.9);
                level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        ModRegistry.HOGSHEAD_ATTACK.get(), SoundSource.HOSTILE, 1.5f, 0.85f);
                entityData.set(HELD, -1);
            }
        }
    }

    /**
     * While stunned, every incoming hit is raised by 35% before the normal damage handling, e.g.
     * 10 becomes 13.5.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // takes extra damage while stunned
        if (currentAct() == STUNNED) amount *= 1.35f;
        return super.hurtServer(level, source, amount);
    }

    // —————————————————————————————————————————————————— death

    @Override protected int extraDeathDuration() { return 60; }

    /**
     * Receives the death-animation tick: sounds fire at ticks 18, 41 and 62, and dust falls every
     * fifth tick after 20 (25, 30, and so on).
     */
    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 18) level.playSound(null, getX(), getY(), getZ(),
                ModRegistry.HOGSHEAD_STEP.get(), SoundSource.HOSTILE, 1.6f, 0.6f);
        if (tick == 41) {
            // something drops behind him
            Vec3 behind = position().add(Vec3.directionFromRotation(0, yBodyRot).scale(-1.6));
            // The drop point is 1.6 blocks behind his body's facing, taken from yBodyRot alone.
            level.playSound(null, behind.x, behind.y, behind.z,
                    ModRegistry.HOGSHEAD_SLAM.get(), SoundSource.HOSTILE, 0.8f, 1.5f);
            level.sendParticles(new DustParticleOptions(0x5A0A0C, 1.2f),
                    behind.x, behind.y + 0.2, behind.z, 10, 0.25, 0.10, 0.25, 0);
        }
        if (tick == 62)
            level.playSound(null, getX(), getEyeY(), getZ(),
                    ModRegistry.HOGSHEAD_HURT.get(), SoundSource.HOSTILE, 0.6f, 0.55f);
        // dark red dust while the body dissolves
        if (tick > 20 && tick % 5 == 0)
            level.sendParticles(new DustParticleOptions(0x5A0A0C, 1.3f),
                    getX(), getY() + 1.0, getZ(), 3, 0.4, 0.30, 0.4, 0);
    }

    // —————————————————————————————————————————————————————————————— sound

    @Override public int getAmbientSoundInterval() { return 120; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.HOGSHEAD_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.HOGSHEAD_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.HOGSHEAD_DEATH.get(); }

    @Override protected SoundEvent getAttackSound() { return ModRegistry.HOGSHEAD_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 20; }
    @Override protected SoundEvent getStepSound() { return ModRegistry.HOGSHEAD_STEP.get(); }
    @Override protected float getStepEvery() { return 1.9f; }
}
