/*
 * Defines a boss mob that never moves and starts dormant. A nearby player, damage, or alarm()
 * wakes her, and from then on tick() picks one scripted move at a time. Each tick, tick()
 * re-applies a stored yaw and clears horizontal motion around the parent tick, counts down the
 * move cooldowns, and updates the boss bar and music. It then runs the current move's body, or
 * choose() when the current move is none of the listed ones; choose() tests its options in a fixed
 * priority order. Each move body acts on one tick of its move: it spawns crawlers or stalkers,
 * flesh flies, a frontal slam, bile globs, or bursts brood sacs. The dormant flag, root yaw,
 * called flag and nest id are saved and restored, and deathEffects() tears down the bar and music,
 * withers sacs and reports the nest cleared.
 */
package net.zensalio.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.block.BroodSacBlock;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.NestEvents;
import net.zensalio.event.ShelterEvents;

/**
 * THE BROODMOTHER — a rooted miniboss guarding a nest.
 *
 * She never moves. Once woken she cycles through scripted moves:
 *  1. BIRTH   — Crawlers (and, once called, sometimes Stalkers) come out of
 *               a slit in her front, capped by how much brood is nearby.
 *  2. SWARM   — she vents flesh flies from her back.
 *  3. SLAM    — a frontal floor slam that hits and infects what stands ahead.
 *  4. BILE    — she lobs three bile globs at where her target is heading.
 * Up close she also claws. At half health she makes the CALL once: brood sacs
 * within sixteen blocks burst and nearby players are shaken.
 */
public class Broodmother extends CreepypastaEntity implements Infected {
    // Scripted body moves: id, length in ticks, and the tick the move acts on.
    public static final int WAKE = 1, WAKE_TICKS = 70;
    /**
     * The second number is the move's length in ticks and the third is the moveTicks() value on
     * which its body acts. For example, a birth lasts 44 ticks and spawns its brood when
     * moveTicks() is 28; the move bodies check the same values as literals.
     */
    public static final int BIRTH = 2, BIRTH_TICKS = 44, BIRTH_AT = 28;
    public static final int SWARM = 3, SWARM_TICKS = 32, SWARM_AT = 16;
    public static final int SLAM = 4, SLAM_TICKS = 30, SLAM_HIT = 15;
    public static final int BILE = 5, BILE_TICKS = 26, BILE_AT = 14;
    public static final int CALL = 6, CALL_TICKS = 56, CALL_AT = 22;
    public static final int FLINCH = 7, FLINCH_TICKS = 20;
    /**
     * These equal the literal caps of 6 brood and 8 unbound flies used in choose, tickBirth and
     * tickSwarm.
     */
    public static final int BROOD_CAP = 6, FLY_CAP = 8;
    public static final double SLAM_REACH = 6.5;
    /**
     * Equals the 11-block radius that tick passes to getNearestPlayer while she is dormant.
     */
    public static final double WAKE_RANGE = 11.0;

    /**
     * A synced flag, so isDormant(), and with it animAction(), give the same answer on both sides.
     * defineSynchedData defaults it to true, and grow sets it explicitly before adding her.
     */
    private static final EntityDataAccessor<Boolean> DORMANT =
            SynchedEntityData.defineId(Broodmother.class, EntityDataSerializers.BOOLEAN);
    // She never turns: this yaw is re-applied to her body every tick.
    private static final EntityDataAccessor<Float> ROOT_YAW =
            SynchedEntityData.defineId(Broodmother.class, EntityDataSerializers.FLOAT);

    /**
     * Hidden by the constructor and shown by wake() or by loading an awake save. keepBossBar
     * manages who sees it, and remove and deathEffects empty it.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.zensalio.broodmother")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Tick counters that fall by one on every awake tick, even while a move or WAKE is running, so
     * they can sit below zero. A move can start only once its counter is at or below zero, which
     * means that after waking the slam is first possible after 30 ticks, bile after 50, birth
     * after 60 and swarm after 120. The claw cooldown starts at 0.
     */
    private int birthCd = 60, swarmCd = 120, slamCd = 30, bileCd = 50, clawCd;
    /**
     * Set when the CALL move starts at half health and saved, so the call happens only once per
     * boss. Once true, birth cooldowns are shorter and births can yield stalkers.
     */
    private boolean called;
    /**
     * Stays -1 unless grow or a saved "Nest" value sets it. It is passed unchanged to
     * NestEvents.cleared on death.
     */
    private int nest = -1;

    /**
     * Holds the UUIDs of players who were sent the miniboss track, so stopMusic can send each of
     * them a stop packet. The set is emptied after every stop.
     */
    private final Set<UUID> listening = new HashSet<>();

    /**
     * Equals 3600 ticks between replays of the track.
     */
    private static final int MUSIC_EVERY = 20 * 60 * 3;
    /**
     * Counts down in music(). wake sets it to 30 and loading an awake save sets it to 40, so the
     * first play comes that many awake ticks later, not a full interval later.
     */
    private int musicIn;

    public Broodmother(EntityType<? extends Broodmother> type, Level level) {
        super(type, level);
        this.xpReward = 250;
        // Keeps the bar hidden while she is dormant; wake() shows it.
        this.bossEvent.setVisible(false);
        this.setPersistenceRequired(); // never despawn out from under a boss bar
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A movement speed of zero, full knockback resistance and root() together keep her in
        // place.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 340.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)   // she never leaves her ring
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    // --- spawn ------------------------------------------------------------

    /** Spawns her at a fixed spot and yaw, dormant unless {@code awake}. */
    public static Broodmother grow(ServerLevel level, Vec3 at, float yaw, int nest, boolean awake) {
        // Returns null if the entity type cannot be created, so callers must check the result.
        // Position, root yaw, body and head yaw are all set before addFreshEntity, so the first
        // root() already holds the given yaw.
        Broodmother b = ModRegistry.BROODMOTHER.get().create(level, EntitySpawnReason.STRUCTURE);
        if (b == null) return null;
        b.snapTo(at.x, at.y, at.z, yaw, 0);
        b.entityData.set(ROOT_YAW, yaw);
        b.yBodyRot = yaw;
        b.yHeadRot = yaw;
        b.nest = nest;
        b.entityData.set(DORMANT, true);
        level.addFreshEntity(b);
        // wake runs only after she is in the level. The wake sound, boss bar and target therefore
        // apply to a spawned entity, and a null `by` leaves her awake with no target.
        if (awake) b.wake(null);
        return b;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DORMANT, true);
        builder.define(ROOT_YAW, 0f);
    }

    @Override
    protected void registerGoals() {
        // Retaliation comes first. Both nearest-target goals are gated on !isDormant, and tick
        // also clears her target on every dormant tick.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are only targeted once she is awake.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10,
                false, false, (t, l) -> !isDormant()));
        // Awake, she also hunts garden kin.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this,
                LivingEntity.class, 10, true, false,
                (e, l) -> !isDormant() && e instanceof GardenKin && e.isAlive()));
    }

    public boolean isDormant() {
        return this.entityData.get(DORMANT);
    }

    @Override
    public int animAction() {
        // Returns WAKE while she is dormant and 0 once awake.
        return isDormant() ? WAKE : 0;
    }

    @Override
    public int infectionPerHit() {
        return 18;
    }

    /** Id of the nest she guards. */
    public int nest() {
        return nest;
    }

    // --- she never moves --------------------------------------------------

    /** Re-root her while it can matter to this tick; called before and after super.tick. */
    private void root() {
        // Copies the stored yaw into both the current and previous body rotation, so nothing
        // interpolates a turn between frames. It also zeroes horizontal motion and keeps only
        // downward vertical motion: (0.3, 0.4, -0.2) becomes (0, 0, 0), while (0, -0.08, 0) is
        // left unchanged. The call before super.tick undoes anything set since the last tick, and
        // the call after undoes anything the tick itself applied.
        float yaw = this.entityData.get(ROOT_YAW);
        this.setYRot(yaw);
        this.yRotO = yaw;
        this.yBodyRot = yaw;
        this.yBodyRotO = yaw;
        Vec3 v = this.getDeltaMovement();
        this.setDeltaMovement(0, Math.min(0, v.y), 0); // gravity only, never travel
    }

    // The head never drags the body around; only root() sets her body yaw.
    @Override
    protected void tickHeadTurn(float yBodyRotT) {}

    @Override
    public boolean isPushable() {
        // Together with the empty push override, this means entity collisions and push calls never
        // shift her.
        return false;
    }

    @Override
    public void push(double x, double y, double z) {
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false; // a boss that can despawn is not a boss
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Slowness and levitation have no hold on her.
        return effect.getEffect() != MobEffects.SLOWNESS
                && effect.getEffect() != MobEffects.LEVITATION
                && super.canBeAffected(effect);
    }

    // --- waking -----------------------------------------------------------

    /** Wakes her from dormancy, or just gives her a target if she is already awake. */
    public void wake(LivingEntity by) {
        // Covers two cases: she is already awake, or the call ran client-side. She then only takes
        // `by` as a target, and only if it is alive, she has no target and she is awake. A dormant
        // client-side call therefore does nothing.
        if (!isDormant() || !(level() instanceof ServerLevel level)) {
            if (by != null && by.isAlive() && getTarget() == null && !isDormant()) setTarget(by);
            return;
        }
        // Clearing the flag first makes the targeting predicates and animAction switch over at
        // once. For the first 30 of WAKE's 70 ticks, hurtServer halves incoming damage.
        entityData.set(DORMANT, false);
        startMove(WAKE, WAKE_TICKS);
        level.playSound(null, getX(), getY() + 1.0, getZ(), ModRegistry.BROODMOTHER_WAKE.get(),
                SoundSource.HOSTILE, 5.0f, 1.0f);
        bossEvent.setVisible(true);
        musicIn = 30;
        if (by != null && by.isAlive()) setTarget(by);
    }

    /** Wakes every living Broodmother near the given point. */
    public static void alarm(ServerLevel level, Vec3 at, LivingEntity by) {
        // Inflating a zero-size box at `at` gives a region 36 blocks wide and 16 tall centred on
        // the point. Awake Broodmothers in it only pick up `by` as a target if they have none.
        for (Broodmother b : level.getEntitiesOfClass(Broodmother.class,
                new AABB(at, at).inflate(18, 8, 18), Entity::isAlive)) b.wake(by);
    }

    // --- AI ---------------------------------------------------------------

    @Override
    public void tick() {
        root();
        super.tick();
        root();
        // On the client, and while she is dying, only rooting happens; all AI and effects below
        // are server-side and stop at death.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;

        if (isDormant()) {
            // Cleared on every dormant tick, so no target goal leaves her locked on before she
            // wakes.
            setTarget(null);
            yHeadRot = entityData.get(ROOT_YAW);
            // Checks every 10 ticks, measuring from a point one block above her feet. Creative and
            // spectator players are skipped explicitly.
            if (tickCount % 10 == 0) { // any player in range wakes her
                Player p = level.getNearestPlayer(getX(), getY() + 1, getZ(), 11, true);
                if (p != null && !p.isCreative() && !p.isSpectator()) wake(p);
            }
            if (tickCount % 40 == 0) // the nest bleeds its tell while it waits
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 1.6, getZ(),
                        2, 0.6, 0.4, 0.6, 0);
            return;
        }
        // The countdowns happen before the move dispatch, so a cooldown set by choose this tick
        // starts falling on the next one.
        birthCd--;
        swarmCd--;
        slamCd--;
        bileCd--;
        clawCd--;
        keepBossBar(level);
        music(level);

        LivingEntity target = getTarget();
        // She tracks with her head, never her body.
        if (target != null && target.isAlive()) getLookControl().setLookAt(target, 3.5f, 40f);

        // A running move's body is called on every tick of the move and decides for itself which
        // tick to act on. Any move value not listed here falls through to choose.
        switch (currentMove()) {
            case WAKE -> {
                // Partway through the 70-tick wake, the call sound is played once.
                if (moveTicks() == 48)
                    level.playSound(null, getX(), getY() + 3, getZ(),
                            ModRegistry.BROODMOTHER_CALL.get(), SoundSource.HOSTILE, 4f, 1.2f);
            }
            case BIRTH -> tickBirth(level);
            case SWARM -> tickSwarm(level);
            case SLAM -> tickSlam(level);
            case BILE -> tickBile(level);
            case CALL -> tickCall(level);
            // FLINCH does nothing but wait out its ticks.
            case FLINCH -> {}
            default -> choose(level);
        }
        if (tickCount % 13 == 0) // the hull never stops weeping
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 1.8, getZ(),
                    2, 0.9, 0.6, 0.9, 0);
    }

    private Vec3 facing() {
        // Returns a unit vector along her head yaw at zero pitch. Since her body never turns and
        // her head tracks the target, every move aims wherever she is looking.
        return Vec3.directionFromRotation(0, yHeadRot);
    }

    private double flatDistance(Entity e) {
        // Ignores height. A target 3 blocks off on x and 4 on z is 5 away, however far above or
        // below it stands.
        double dx = e.getX() - getX(), dz = e.getZ() - getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private boolean ahead(Entity e, double degrees) {
        Vec3 to = new Vec3(e.getX() - getX(), 0, e.getZ() - getZ());
        // An entity on her own vertical axis has no direction, so it counts as ahead.
        if (to.lengthSqr() < 1e-4) return true;
        // Compares the cosine of the angle to her facing against the cosine of the limit. With 40
        // degrees the limit is about 0.766, so a target 45 degrees off axis (dot about 0.707) is
        // rejected.
        return to.normalize().dot(facing()) >= Math.cos(Math.toRadians(degrees));
    }

    /**
     * Runs only while no move occupies her and she has a live target. The first option whose
     * conditions hold starts and returns; if none hold, nothing happens and the check repeats on
     * the next tick.
     */
    private void choose(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;

        // The call comes before anything else, once, at half.
        if (!called && getHealth() <= getMaxHealth() * 0.5f) {
            called = true;
            startMove(CALL, CALL_TICKS);
            level.playSound(null, getX(), getY() + 3, getZ(),
                    ModRegistry.BROODMOTHER_CALL.get(), SoundSource.HOSTILE, 6f, 0.85f);
            return;
        }

        double d = flatDistance(target);
        double dy = Math.abs(target.getY() - getY());
        boolean sees = hasLineOfSight(target);

        // Point-blank claw.
        if (clawCd <= 0 && d < 3.2 && dy < 3.5) {
            clawCd = 22;
            doHurtTarget(level, target);
            return;
        }
        // Close and frontal: slam the floor.
        if (slamCd <= 0 && d < SLAM_REACH && dy < 3.0 && ahead(target, 40)) {
            // Sets a slam cooldown of 70 to 99 ticks.
            slamCd = 70 + random.nextInt(30);
            startMove(SLAM, SLAM_TICKS);
            level.playSound(null, getX(), getY() + 2, getZ(),
                    ModRegistry.BROODMOTHER_AMBIENT.get(), SoundSource.HOSTILE, 3f, 0.7f);
            return;
        }
        // Birth more brood while under the cap.
        if (birthCd <= 0 && brood(level) < 6) {
            birthCd = (called ? 90 : 170) + random.nextInt(60);
            startMove(BIRTH, BIRTH_TICKS);
            level.playSound(null, getX(), getY() + 1.5, getZ(),
                    ModRegistry.BROODMOTHER_BIRTH.get(), SoundSource.HOSTILE, 3f, 1.0f);
            return;
        }
        // Sets a swarm cooldown of 220 to 299 ticks. Only unbound flies count toward the cap of 8.
        if (swarmCd <= 0 && d < 26 && flies(level) < 8) {
            swarmCd = 220 + random.nextInt(80);
            startMove(SWARM, SWARM_TICKS);
            level.playSound(null, getX(), getY() + 2, getZ(),
                    ModRegistry.BROODMOTHER_SWARM.get(), SoundSource.HOSTILE, 3f, 1.0f);
            return;
        }
        // Bile at range, only when she can see the target ahead of her.
        if (bileCd <= 0 && d >= 4.5 && d < 24 && sees && ahead(target, 50)) {
            bileCd = 55 + random.nextInt(35);
            startMove(BILE, BILE_TICKS);
        }
    }

    private int brood(ServerLevel level) {
        // Searches her bounding box grown by 20 blocks sideways and 8 vertically.
        return level.getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(20, 8, 20),
                        e -> e.isAlive() && (e instanceof Crawler || e instanceof Stalker))
                .size();
    }

    private int flies(ServerLevel level) {
        // Searches her bounding box grown by 24 blocks in every direction.
        return level.getEntitiesOfClass(FleshFly.class, getBoundingBox().inflate(24),
                f -> f.isAlive() && !f.isBound()).size();
    }

    // --- move bodies ------------------------------------------------------

    private void tickBirth(ServerLevel level) {
        int t = moveTicks();
        // The slit point sits 1.2 blocks ahead along her head facing and one block up.
        Vec3 slit = position().add(facing().scale(1.2)).add(0, 1.0, 0);
        // Drips fall on ticks 15, 18, 21, 24 and 27, leading up to the spawn on tick 28.
        if (t > 14 && t < 28 && t % 3 == 0) // the slit weeps as it opens
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), slit.x, slit.y, slit.z,
                    4, 0.2, 0.3, 0.2, 0.05);
        if (t != 28) return;

        level.sendParticles(ModRegistry.BLOOD_MIST.get(), slit.x, slit.y, slit.z,
                24, 0.4, 0.4, 0.4, 0.05);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), slit.x, slit.y, slit.z,
                20, 0.3, 0.2, 0.3, 0.15);
        level.playSound(null, slit.x, slit.y, slit.z,
                ModRegistry.BROOD_SAC_BURST.get(), SoundSource.HOSTILE, 1.6f, 0.8f);

        LivingEntity target = getTarget();
        // The brood are recounted here because the count may have changed since choose. With 5
        // nearby, n is 1; with 6 or more, n is zero or negative and the loop spawns nothing.
        int n = Math.min(2, 6 - brood(level));
        for (int i = 0; i < n; i++) {
            // After the call, each spawn has a one in four chance of being a stalker.
            boolean stalker = called && random.nextInt(4) == 0;
            InfectedHuman e = (InfectedHuman) (stalker ? ModRegistry.STALKER.get() : ModRegistry.CRAWLER.get())
                    .create(level, EntitySpawnReason.MOB_SUMMONED);
            if (e == null) continue;
            // Place them in front of her, offset sideways; if that spot is
            // blocked, fall back to the slit itself.
            Vec3 side = Vec3.directionFromRotation(0, yHeadRot + 90).scale((i - 0.5) * 0.9);
            Vec3 at = position().add(facing().scale(2.0)).add(side);
            float yaw = yHeadRot + (i - 0.5f) * 30f;
            e.snapTo(at.x, getY(), at.z, yaw, 0);
            // Only the first spot is tested for collision; the fallback at the slit is used as is,
            // at her feet height.
            if (!level.noCollision(e, e.getBoundingBox())) e.snapTo(slit.x, getY(), slit.z, yaw, 0);
            e.yBodyRot = yaw;
            e.yHeadRot = yaw;
            // Picks one of three crawler variants at random (0 to 2).
            if (e instanceof Crawler c) c.setVariant(random.nextInt(3));
            // Thrown out of the sac: arcs outward instead of standing there.
            e.setDeltaMovement(facing().scale(0.2).add(0, 0.15, 0));
            level.addFreshEntity(e);
            // emerge is called only after the entity is in the level.
            e.emerge();
            if (target != null && target.isAlive()) e.setTarget(target);
        }
    }

    private void tickSwarm(ServerLevel level) {
        // Acts once, on tick 16. The vent point is 0.9 blocks behind her facing and 2 blocks up.
        if (moveTicks() != 16) return;
        Vec3 back = position().add(facing().scale(-0.9)).add(0, 2.0, 0);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), back.x, back.y, back.z,
                12, 0.4, 0.3, 0.4, 0.04);
        level.sendParticles(ModRegistry.CARRION_FLY.get(), back.x, back.y, back.z,
                20, 0.6, 0.4, 0.6, 0);
        LivingEntity target = getTarget();
        // Three or four flies are spawned, limited by the free room under the cap. With 6 unbound
        // flies nearby only 2 spawn, and with 8 or more none do.
        int n = Math.min(3 + random.nextInt(2), 8 - flies(level));
        for (int i = 0; i < n; i++) {
            FleshFly f = ModRegistry.FLESH_FLY.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            // A failed create ends the spawning for the whole swarm rather than skipping one fly.
            if (f == null) return;
            // Each fly starts on a 0.4-block circle at a random angle. It faces along that angle
            // and is launched outward along it at 0.25, with an upward speed of 0.35 to 0.5.
            double a = random.nextDouble() * Math.PI * 2;
            f.snapTo(back.x + Math.cos(a) * 0.4, back.y + 0.1, back.z + Math.sin(a) * 0.4,
                    (float) Math.toDegrees(a), 0);
            f.setDeltaMovement(Math.cos(a) * 0.25, 0.35 + random.nextDouble() * 0.15, Math.sin(a) * 0.25);
            level.addFreshEntity(f);
            if (target != null && target.isAlive()) f.setTarget(target);
        }
    }

    private void tickSlam(ServerLevel level) {
        int t = moveTicks();
        // Acts once, on tick 15; the sound comes from 3 blocks ahead at floor level.
        if (t != 15) return;
        Vec3 dir = facing();
        level.playSound(null, getX() + dir.x * 3.0, getY(), getZ() + dir.z * 3.0,
                ModRegistry.BROODMOTHER_SLAM.get(), SoundSource.HOSTILE, 4f, 0.9f);
        // Debris and blood along her facing, one block apart.
        for (int i = 1; i <= 6; i++) {
            Vec3 p = position().add(dir.scale(i * 1.0));
            // Each of the six points, one to six blocks ahead, sends block particles from the
            // block beneath it unless that block is air.
            BlockState s = level.getBlockState(BlockPos.containing(p).below());
            if (!s.isAir())
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, s),
                        p.x, p.y + 0.1, p.z, 10, 0.5, 0.1, 0.5, 0.15);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), p.x, p.y + 0.2, p.z,
                    3, 0.4, 0.1, 0.4, 0.05);
        }
        level.sendParticles(ParticleTypes.CLOUD, getX() + dir.x * 3.5, getY() + 0.1, getZ() + dir.z * 3.5,
                12, 1.4, 0.05, 1.4, 0.03);
        // Everything in reach within her frontal arc is hit.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(SLAM_REACH, 2, SLAM_REACH), this::sweepHits)) {
            if (flatDistance(e) > SLAM_REACH || !ahead(e, 42)) continue;
            if (moveHit(level, e, 11f, 1.30, 0.45))
                FleshInfection.add(e, 10);
        }
        // Every living player within the box grown by 9 is shaken, whether or not they were hit
        // and even if they stand behind her.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(9), LivingEntity::isAlive))
            ShelterEvents.shake(p, 10);
    }

    private void tickBile(ServerLevel level) {
        // Acts on tick 14. If the target died or left, the move runs out its ticks without
        // throwing.
        if (moveTicks() != 14) return;
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        // The mouth point is 0.6 blocks ahead of her and 3.1 blocks up.
        Vec3 mouth = position().add(facing().scale(0.6)).add(0, 3.1, 0);
        level.playSound(null, mouth.x, mouth.y, mouth.z,
                ModRegistry.BROODMOTHER_BILE.get(), SoundSource.HOSTILE, 2.5f, 1.0f);
        // Aims at where they're going, not where they are.
        Vec3 aim = target.position().add(target.getDeltaMovement().scale(6));
        Vec3 side = Vec3.directionFromRotation(0, yHeadRot + 90);
        // The globs are offset by -1.6, 0 and +1.6 blocks sideways, each with up to 0.4 blocks of
        // random jitter on x and z.
        for (int i = -1; i <= 1; i++) // three lobs, spread sideways
            BileGlob.lob(level, this, mouth,
                    aim.add(side.scale(i * 1.6))
                            .add((random.nextDouble() - 0.5) * 0.8, 0, (random.nextDouble() - 0.5) * 0.8));
        level.sendParticles(new DustParticleOptions(0xB8CC34, 1.2f), mouth.x, mouth.y, mouth.z,
                12, 0.2, 0.2, 0.2, 0);
    }

    private void tickCall(ServerLevel level) {
        int t = moveTicks();
        // Mist appears every 6 ticks of the 56-tick call, starting at tick 0.
        if (t % 6 == 0) // the howl
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 2.4, getZ(),
                    10, 1.4, 0.8, 1.4, 0.06);
        if (t == 22) {
            // Bursts sacs within 16 blocks of her block position and passes her current target,
            // which may be null.
            int burst = BroodSacBlock.burstNear(level, blockPosition(), 16, getTarget());
            for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                    getBoundingBox().inflate(16), LivingEntity::isAlive))
                ShelterEvents.shake(p, 14);
            // The cap only lowers the birth cooldown and never raises it, so one that is already
            // below 40 is kept.
            if (burst > 0) birthCd = Math.min(birthCd, 40); // burst sacs bring the next birth sooner
        }
    }

    // --- wounds -----------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false before the parent is called means these four damage types cause no hurt
        // at all, not even a flinch of the hurt sound.
        if (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.FALL) || source.is(DamageTypes.DROWN))
            return false; // environmental damage never touches her
        if (isDormant()) {
            amount *= 0.5f; // a dormant hide takes half
            // A dormant hit of 20 lands as 10 and wakes her. The source entity becomes her target
            // only when it is living; otherwise she wakes with no target.
            wake(source.getEntity() instanceof LivingEntity l ? l : null);
        } else if (currentMove() == WAKE && moveTicks() < 30) {
            amount *= 0.5f; // the hull's still opening
        }
        return super.hurtServer(level, source, amount);
    }

    /** Jolted hard enough that the body jerks into the FLINCH move. */
    public void flinch(ServerLevel level) {
        // Ignored while she is dormant, dead, or calling, so a jolt cannot cut the call off before
        // its burst on tick 22.
        if (isDormant() || !isAlive() || currentMove() == CALL) return;
        startMove(FLINCH, FLINCH_TICKS);
        level.playSound(null, getX(), getY() + 2, getZ(),
                ModRegistry.BROODMOTHER_HURT.get(), SoundSource.HOSTILE, 4f, 1.4f);
        level.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.6, getZ(),
                20, 1.0, 0.8, 1.0, 0.02);
    }

    // --- boss bar ---------------------------------------------------------

    private void keepBossBar(ServerLevel level) {
        // Progress is updated every tick, but the viewer list is refreshed only every 20 ticks.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (tickCount % 20 != 0) return;
        // Iterates over a copy, because removePlayer changes the set being looped over; this drops
        // viewers who changed dimension.
        for (ServerPlayer p : List.copyOf(bossEvent.getPlayers()))
            if (p.level() != level) bossEvent.removePlayer(p);
        // Everyone within 48 blocks sees her bar.
        for (ServerPlayer p : level.players())
            if (p.distanceToSqr(this) < 48 * 48 && !p.isSpectator()) bossEvent.addPlayer(p);
            else bossEvent.removePlayer(p);
    }

    // --- her music --------------------------------------------------------

    private void music(ServerLevel level) {
        // Only players within 48 blocks at the moment of a replay hear the track. Anyone who walks
        // away keeps hearing it until stopMusic runs.
        if (--musicIn > 0) return;
        musicIn = MUSIC_EVERY;
        for (ServerPlayer p : level.players())
            if (p.distanceToSqr(this) < 48 * 48) {
                // The record slot: silence the other music first, so the
                // miniboss track is heard over it rather than under it.
                ShelterEvents.stopMusic(p);
                // Recorded before sending, so a later stopMusic reaches every player who was sent
                // the sound.
                listening.add(p.getUUID());
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.MUSIC_MINIBOSS.getHolder().orElseThrow(),
                        SoundSource.RECORDS, p.getX(), p.getY(), p.getZ(), 1.0f, 1.0f,
                        level.getRandom().nextLong()));
            }
    }

    private void stopMusic() {
        if (!(level() instanceof ServerLevel level)) return;
        for (UUID id : listening) {
            // Looks each player up on the whole server rather than in this level, so players who
            // changed dimension still get the stop; offline players are skipped.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) p.connection.send(new ClientboundStopSoundPacket(
                    ModRegistry.MUSIC_MINIBOSS.get().location(), SoundSource.RECORDS));
        }
        listening.clear();
    }

    @Override
    public void remove(RemovalReason reason) {
        // Clears the bar and music on every kind of removal, whether she was killed, discarded or
        // unloaded.
        super.remove(reason);
        bossEvent.removeAllPlayers();
        stopMusic(); // If she is the reason it's playing, she is the reason it stops.
    }

    // --- death ------------------------------------------------------------

    @Override
    protected int extraDeathDuration() {
        // deathEffects schedules its steps within this window: mist until tick 80, sacs at 30 and
        // the final burst at 40.
        return 90;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Tick 0 plays her death sound here, since getDeathSound returns null.
        if (tick == 0) {
            bossEvent.removeAllPlayers();
            bossEvent.setVisible(false);
            stopMusic();
            level.playSound(null, getX(), getY() + 1, getZ(),
                    ModRegistry.BROODMOTHER_DEATH.get(), SoundSource.HOSTILE, 5f, 1.0f);
        }
        if (tick < 80 && tick % 4 == 0)
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(),
                    getY() + random.nextDouble() * 2.5, getZ(),
                    5, 1.2, 0.5, 1.2, 0.04);
        if (tick == 30) {
            // The sacs around her die with her.
            BroodSacBlock.witherNear(level, blockPosition(), 18);
            // Passes the nest id as stored, which is -1 if it was never set.
            NestEvents.cleared(level, nest, position());
        }
        if (tick == 40) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 0.6, getZ(),
                    60, 2.0, 0.4, 2.0, 0.15);
            level.sendParticles(ModRegistry.CARRION_FLY.get(), getX(), getY() + 1.0, getZ(),
                    40, 1.6, 0.8, 1.6, 0);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // Drops one brood heart, 3 to 5 tainted meat, 2 to 3 splitter sinew, 1 to 2 hive comb and
        // one bloater gland, on top of the parent's loot.
        spawnAtLocation(level, new ItemStack(ModRegistry.BROOD_HEART.get()));
        spawnAtLocation(level, new ItemStack(ModRegistry.TAINTED_MEAT.get(), 3 + random.nextInt(3)));
        spawnAtLocation(level, new ItemStack(ModRegistry.SPLITTER_SINEW.get(), 2 + random.nextInt(2)));
        spawnAtLocation(level, new ItemStack(ModRegistry.HIVE_COMB.get(), 1 + random.nextInt(2)));
        spawnAtLocation(level, new ItemStack(ModRegistry.BLOATER_GLAND.get(), 1));
    }

    @Override
    protected Item headItem() {
        // Returns null, so no head item is dropped or worn.
        return null; // she is not a person
    }

    // --- sound ------------------------------------------------------------

    @Override
    public int getAmbientSoundInterval() {
        // Sets the interval used for ambient sounds; while she is dormant getAmbientSound returns
        // null, so none are heard.
        return 140;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // A dormant body makes no sound at all.
        return isDormant() ? null : ModRegistry.BROODMOTHER_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.BROODMOTHER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        // Her death sound is played from deathEffects instead.
        return null;
    }

    @Override
    protected float getSoundVolume() {
        return 3.0f;
    }

    // --- nbt --------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Cooldowns, musicIn and the listening set are not saved, so after loading they restart
        // from their initial values.
        output.putBoolean("Dormant", isDormant());
        output.putFloat("RootYaw", this.entityData.get(ROOT_YAW));
        output.putBoolean("Called", called);
        output.putInt("Nest", nest);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key loads her as dormant. A missing yaw falls back to the yaw the parent has
        // already read.
        boolean dormant = input.getBooleanOr("Dormant", true);
        this.entityData.set(DORMANT, dormant);
        this.entityData.set(ROOT_YAW, input.getFloatOr("RootYaw", getYRot()));
        called = input.getBooleanOr("Called", false);
        nest = input.getIntOr("Nest", -1);
        // An awake load shows the bar again and starts the music 40 awake ticks later.
        if (!dormant) {
            bossEvent.setVisible(true);
            musicIn = 40;
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData data) {
        // Pin the root to whatever rotation she spawned with.
        this.entityData.set(ROOT_YAW, getYRot());
        return super.finalizeSpawn(level, difficulty, reason, data);
    }
}
