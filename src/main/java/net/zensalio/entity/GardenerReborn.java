/*
 * Runs a three-phase boss mob on the server. Each tick advances cooldowns, the boss bar, music and
 * phase checks, then dispatches on the current move id to one tickX method, or to choose when no
 * listed move is running. choose builds a list of ready moves from cooldowns, distance and line of
 * sight and hands the pick to begin, which sets that move's cooldown and starts it. The tick
 * method then fires its effects at fixed tick offsets taken from the timing constants. Health
 * fractions drive the synced phase, the one-shot eclipse and embrace, and the grab id in HOLDING,
 * which mirrors the server-side held field. The struck set keeps multi-tick attacks to one hit per
 * entity, and hurtServer feeds a 60-tick damage window that can interrupt ordinary moves with a
 * stagger.
 */
package net.zensalio.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.BloomEvents;
import net.zensalio.event.RosemontEvents;
import net.zensalio.event.ShelterEvents;

/**
 * The Gardener Reborn boss. Three phases, switched by health: phase 2 at 65%, phase 3
 * (grown) at 30%. In phase 3 he can eclipse the arena and carry a player in his arms.
 */
public class GardenerReborn extends CreepypastaEntity implements GardenKin {

    // move ids
    public static final int ARRIVE = 1, SNAP = 2, SWEEP = 3, LATTICE = 4, POLLEN = 5;
    /**
     * TWIN_CUT and later ids are offered by choose only from phase 2, and WHIP and CHOIR only from
     * phase 3. ECLIPSE, EMBRACE, TEAR, POUR and STAGGER are started by health rules, hurtServer or
     * forceMove, never picked from the ready list.
     */
    public static final int TWIN_CUT = 6, PETAL_STORM = 7, LEAP = 8, FEED = 9;
    public static final int CALL = 10, WHIP = 11, CHOIR = 12;
    public static final int ECLIPSE = 13, EMBRACE = 14, TEAR = 15, POUR = 16, STAGGER = 17;

    /**
     * Each *_TICKS is a move's full length; the other numbers are moveTicks offsets inside it. On
     * tickArrive's timeline k, the arrival flies until 20, knits roots until 60, opens the shears
     * at 100 and roars at 117.
     */
    public static final int ARRIVE_TICKS = 125, ARRIVE_FLY = 20, ARRIVE_KNIT = 60, ARRIVE_GROW = 100;
    public static final int SNAP_TICKS = 30, SNAP_AT = 14;
    public static final int SWEEP_TICKS = 40, SWEEP_AT = 18;
    public static final int LATTICE_TICKS = 58, LATTICE_STAB = 10;
    public static final int POLLEN_TICKS = 50, POLLEN_FROM = 20, POLLEN_TO = 44;
    public static final int TWIN_TICKS = 56, TWIN_SLAM = 36;
    /**
     * The three cut ticks of TWIN_CUT, all before the slam at tick 36.
     */
    public static final int[] TWIN_HITS = {14, 20, 26};
    public static final int STORM_TICKS = 112, STORM_FROM = 24, STORM_TO = 104;
    public static final int LEAP_TICKS = 46, LEAP_OFF = 16, LEAP_LAND = 30;
    public static final int FEED_TICKS = 48, FEED_GRAB = 14, FEED_EAT = 30;
    public static final int CALL_TICKS = 40;
    public static final int WHIP_TICKS = 64;
    /**
     * Start ticks of the three WHIP swings; each swing hits for three ticks, and its sound plays
     * three ticks before it starts.
     */
    public static final int[] WHIP_SWINGS = {24, 36, 48};
    public static final int CHOIR_TICKS = 50, CHOIR_AT = 30;
    public static final int ECLIPSE_TICKS = 60;
    /**
     * EMBRACE grabs at tick 20 and flings 60 ticks later, at tick 80, unless the hold is broken
     * first; the whole move is 84 ticks.
     */
    public static final int EMBRACE_TICKS = 84, EMBRACE_GRAB = 20, EMBRACE_HOLD = 60;
    /**
     * STAGGER_TICKS is the length of the damage stagger; a broken embrace starts a 40-tick stagger
     * instead.
     */
    public static final int TEAR_TICKS = 50, POUR_TICKS = 70, STAGGER_TICKS = 30;

    // Ticks between restarts of the boss music.
    private static final int MUSIC_EVERY = 4100;

    /**
     * Current phase from 1 to 3, defined as 1; phase() reads it and animSpecial returns it.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(GardenerReborn.class, EntityDataSerializers.INT);
    /** The entity id he is carrying for EMBRACE (or the one being fed), -1 for none. */
    private static final EntityDataAccessor<Integer> HOLDING =
            SynchedEntityData.defineId(GardenerReborn.class, EntityDataSerializers.INT);

    /**
     * Grown scale, 4/3. POUR lerps SCALE from 1.0 up to this, and loading a phase-3 boss sets it
     * directly.
     */
    private static final float GROWN = 1.0f + 1.0f / 3.0f;

    /**
     * One bar per boss instance. keepBossBar sets its progress every tick and its players every 20
     * ticks; makeAgain renames and recolors it.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            UUID.randomUUID(), Component.translatable("entity.zensalio.gardener_reborn")
            .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Ticks until each move may be offered again. cooldowns lowers every one each tick, and begin
     * resets the chosen one to a random value. The starting values delay first use: the storm
     * cannot start before tick 200 of his life, or tick 160 in the second fight.
     */
    private int snapCd = 20, sweepCd = 40, latticeCd = 80, pollenCd = 120;
    private int twinCd = 60, stormCd = 200, leapCd = 120, feedCd = 160;
    /**
     * staggerCd gates only the damage stagger, and it alone gets no extra step in the second
     * fight.
     */
    private int callCd = 140, whipCd = 80, choirCd = 160, staggerCd = 0;
    /**
     * One-shot flags: once set, choose never starts ECLIPSE or EMBRACE again. Both are saved, so a
     * reload does not repeat them.
     */
    private boolean eclipsed, embraced;
    /**
     * Ticks since the eclipse pods dropped, or -1 while no eclipse is counting.
     */
    private int eclipseT = -1;
    /**
     * Ticks spent without a valid target; choose resets it to 0 as soon as it has one.
     */
    private int idle;

    /**
     * Set only by spit. tickArrive flies him from arcFrom to arcTo; a boss made by stand leaves
     * both null.
     */
    private Vec3 arcFrom, arcTo;
    private Vec3 leapFrom, leapTo;
    /**
     * Server-side reference to the entity being fed or embraced. HOLDING carries its id to
     * clients, and releaseHeld clears both.
     */
    private LivingEntity held;
    /**
     * Hits the held entity has dealt during the current EMBRACE; six break the hold.
     */
    private int embraceHits;
    private Vec3 feedFrom;
    /**
     * Pairs of {tickCount, damage rounded up}, oldest first. cooldowns drops entries older than 60
     * ticks, so the sum in hurtServer covers about the last three seconds.
     */
    private final ArrayDeque<int[]> recentHurt = new ArrayDeque<>();
    /**
     * UUIDs already hit by the current move. begin clears it, so multi-tick attacks that check it
     * land once per entity per move.
     */
    private final java.util.Set<UUID> struck = new java.util.HashSet<>();
    /**
     * Players who were sent a music track, so stopMusic can stop it for them even after they walk
     * away.
     */
    private final java.util.Set<UUID> listening = new java.util.HashSet<>();
    /**
     * Ticks until the next music start. Setting it to 1 makes the very next music call play.
     */
    private int musicIn = 30;
    /**
     * When set, music picks the choir track whatever the phase.
     */
    private boolean choirMusic;
    /** The second, harder fight. */
    private boolean again;

    /**
     * Persistence is required so natural despawning never removes the boss mid-fight; xpReward is
     * the experience he drops.
     */
    public GardenerReborn(EntityType<? extends GardenerReborn> type, Level level) {
        super(type, level);
        this.xpReward = 500;
        this.setPersistenceRequired();
    }

    /**
     * Base attributes for the first fight; makeAgain raises health, damage and speed on the
     * instance afterwards. Knockback resistance 1.0 cancels knockback completely.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.25);
    }

    /** Spits him out in an arc from {@code from} to {@code to}, facing the target. */
    public static GardenerReborn spit(ServerLevel level, Vec3 from, Vec3 to, LivingEntity target) {
        return spit(level, from, to, target, false);
    }

    /** As above; {@code again} starts the second fight. */
    public static GardenerReborn spit(ServerLevel level, Vec3 from, Vec3 to,
                                      LivingEntity target, boolean again) {
        // Returns null when the entity type cannot create an instance.
        GardenerReborn g = ModRegistry.GARDENER_REBORN.get().create(level, EntitySpawnReason.EVENT);
        if (g == null) return null;
        // makeAgain runs before the entity is added, so he enters the world already at
        // second-fight health.
        if (again) g.makeAgain();
        // Yaw faces the target from the landing point, not the spit point. atan2 gives the math
        // angle from +X, and subtracting 90 turns it into yaw, where 0 faces +Z. A target straight
        // along +Z from the landing point gives atan2(1, 0) = 90 degrees, so yaw 0.
        float yaw = target != null
                ? (float) (Mth.atan2(target.getZ() - to.z, target.getX() - to.x) * (180.0 / Math.PI)) - 90f
                : 0f;
        // He starts at the spit point; tickArrive carries him along the arc over the first 20
        // ticks.
        g.snapTo(from.x, from.y, from.z, yaw, 0f);
        g.yBodyRot = yaw;
        g.yHeadRot = yaw;
        g.arcFrom = from;
        g.arcTo = to;
        level.addFreshEntity(g);
        // A parameter of 0.0 keeps the flight part in tickArrive.
        g.startMove(ARRIVE, ARRIVE_TICKS, 0.0f);
        if (target != null) g.setTarget(target);
        return g;
    }

    /** Spawns him standing in place, skipping the flight part of the arrival. */
    public static GardenerReborn stand(ServerLevel level, Vec3 at) {
        GardenerReborn g = ModRegistry.GARDENER_REBORN.get().create(level, EntitySpawnReason.EVENT);
        if (g == null) return null;
        // Yaw 180 faces -Z.
        g.snapTo(at.x, at.y, at.z, 180f, 0f);
        if (net.zensalio.event.DeviceEvents.secondFight()) g.makeAgain();
        level.addFreshEntity(g);
        // The move is shortened by the 60 knit ticks, and parameter 1.0 makes tickArrive add 60 to
        // each tick. The 65-tick move thus covers k = 60..125, and the roar at k = 117 falls on
        // tick 57.
        g.startMove(ARRIVE, ARRIVE_TICKS - ARRIVE_KNIT, 1.0f);
        return g;
    }

    /** The second fight: more health, damage and speed, and a red boss bar. */
    public void makeAgain() {
        this.again = true;
        AttributeInstance hp = this.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(900.0);
        AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(13.0);
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(0.31);
        // Health is refilled to the new maximum; readAdditionalSaveData puts the saved health back
        // after calling this.
        this.setHealth(this.getMaxHealth());
        this.bossEvent.setName(Component.translatable("entity.zensalio.gardener_reborn.again")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        this.bossEvent.setColor(BossEvent.BossBarColor.RED);
    }

    public boolean isAgain() {
        return again;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, 1);
        // HOLDING starts at -1, meaning nothing is held.
        builder.define(HOLDING, -1);
    }

    @Override
    protected void registerGoals() {
        // FloatGoal is the only movement goal. All walking and attacking is driven from tick,
        // through choose and the move methods.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Random interval 10, with mustSee and mustReach both false; the predicate accepts any
        // player.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, false, false, (t, l) -> true));
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    public int holding() {
        return entityData.get(HOLDING);
    }

    @Override
    public int animAction() {
        // 1 while his feet are in a bloom graft block, otherwise 0.
        return onGraft() ? 1 : 0;
    }

    @Override
    public float animSpecial(float partialTick) {
        return phase();
    }

    @Override
    protected boolean sweepHits(LivingEntity e) {
        // Never himself, his kin or armor stands; infected are always fair game.
        if (e == this || !e.isAlive() || e.isSpectator() || e instanceof GardenKin) return false;
        if (e instanceof ArmorStand) return false;
        // An Infected that was not excluded above is hit without consulting the base class rule.
        if (e instanceof Infected) return true;
        return super.sweepHits(e);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients run only the base tick. A dying boss skips cooldowns, music and moves.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        // Order matters. phaseChanges runs before the switch, so a health drop starts TEAR or POUR
        // on the same tick. eclipseTick also runs before the switch, so the tick that sets
        // eclipseT to 0 is not itself counted.
        cooldowns();
        keepBossBar(level);
        music(level);
        phaseChanges(level);
        if (eclipseT >= 0) eclipseTick(level);

        // Standing on his own graft heals 1 every 10 ticks, which is 2 health per second.
        if (onGraft() && tickCount % 10 == 0 && getHealth() < getMaxHealth()) {
            heal(1.0f);
            level.sendParticles(new DustParticleOptions(0x7EDC4A, 1.0f),
                    getX(), getY() + 0.5, getZ(), 4, 0.5, 0.3, 0.5, 0);
        }

        // Exactly one move method runs per tick; every id not listed falls to default and so to
        // choose.
        switch (currentMove()) {
            case ARRIVE -> tickArrive(level);
            case SNAP -> tickSnap(level);
            case SWEEP -> tickSweep(level);
            case LATTICE -> tickLattice(level);
            case POLLEN -> tickPollen(level);
            case TWIN_CUT -> tickTwin(level);
            case PETAL_STORM -> tickStorm(level);
            case LEAP -> tickLeap(level);
            case FEED -> tickFeed(level);
            case CALL -> tickCall(level);
            case WHIP -> tickWhip(level);
            case CHOIR -> tickChoir(level);
            case ECLIPSE -> tickEclipseMove(level);
            case EMBRACE -> tickEmbrace(level);
            case TEAR, POUR -> tickChange(level);
            // STAGGER only keeps him still until the move runs out.
            case STAGGER -> hold();
            default -> choose(level);
        }

        // Only EMBRACE and FEED may keep a held id, so any other move clears the synced id here;
        // the held field itself is not touched.
        if (currentMove() != EMBRACE && holding() >= 0 && currentMove() != FEED) {
            entityData.set(HOLDING, -1);
        }

        // Drifting spores around his head.
        if (tickCount % 9 == 0) {
            level.sendParticles(ModRegistry.SPORE.get(), getX(), getY() + 2.0 * getScale(), getZ(),
                    2, 0.5, 0.6, 0.5, 0.01);
        }
        // Second fight: extra colored dust around him.
        if (again && tickCount % 5 == 0) {
            // Second fight only; the height varies between one and two times his scale.
            level.sendParticles(new DustParticleOptions(
                    random.nextBoolean() ? 0xB8FF6A : 0xC0201A, 1.1f),
                    getX(), getY() + (1.0 + random.nextDouble()) * getScale(), getZ(),
                    2, 0.45, 0.5, 0.45, 0);
        }
    }

    private void cooldowns() {
        // Cooldowns go negative freely, since moves only check for <= 0.
        snapCd--; sweepCd--; latticeCd--; pollenCd--;
        twinCd--; stormCd--; leapCd--; feedCd--;
        callCd--; whipCd--; choirCd--; staggerCd--;
        // Second fight: the attack cooldowns run an extra step every fourth tick.
        if (again && tickCount % 4 == 0) {
            snapCd--; sweepCd--; latticeCd--; pollenCd--;
            twinCd--; stormCd--; leapCd--; feedCd--; callCd--; whipCd--; choirCd--;
        }
        while (!recentHurt.isEmpty() && tickCount - recentHurt.peekFirst()[0] > 60) recentHurt.pollFirst();
    }

    private boolean onGraft() {
        // Checks only the block at his feet position, not the block below it.
        BlockState at = level().getBlockState(blockPosition());
        return at.is(ModRegistry.BLOOM_GRAFT.get());
    }

    private void hold() {
        // Stops pathing and all horizontal motion. Vertical speed is kept only when it is
        // downward, so he can fall but not rise.
        this.getNavigation().stop();
        this.setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
    }

    /**
     * Turns at most rate degrees per call, using the same atan2-to-yaw conversion as spit. Body
     * and head are set with the yaw so all three stay aligned.
     */
    private void turnTo(Entity e, float rate) {
        double dx = e.getX() - getX();
        double dz = e.getZ() - getZ();
        float want = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;
        float yaw = Mth.approachDegrees(getYRot(), want, rate);
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /**
     * Unit vector along his yaw with zero pitch; every attack uses it as the flat ahead direction.
     */
    private Vec3 forward() {
        return Vec3.directionFromRotation(0f, getYRot());
    }

    /* ---------- phase changes ---------- */

    private void phaseChanges(ServerLevel level) {
        // Skipped during ARRIVE, TEAR and POUR; hurtServer also blocks most damage during these
        // moves.
        if (currentMove() == ARRIVE || currentMove() == TEAR || currentMove() == POUR) return;
        // With 600 maximum health, phase 2 starts at 390 or less and phase 3 at 180 or less (585
        // and 270 at 900). Only one step happens per change, so a big hit in phase 1 still plays
        // TEAR before POUR.
        float f = getHealth() / getMaxHealth();
        if (phase() == 1 && f <= 0.65f) {
            entityData.set(PHASE, 2);
            releaseHeld();
            startMove(TEAR, TEAR_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_TEAR.get(),
                    SoundSource.HOSTILE, 6.0f, 1.0f);
        } else if (phase() == 2 && f <= 0.30f) {
            entityData.set(PHASE, 3);
            releaseHeld();
            startMove(POUR, POUR_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_POUR.get(),
                    SoundSource.HOSTILE, 8.0f, 1.0f);
        }
    }

    /**
     * TEAR (into phase 2): a roar, roots torn from his hand and the ring cracked.
     * POUR (into phase 3): a stream from the Great Bloom's mouth while he grows.
     */
    private void tickChange(ServerLevel level) {
        int t = moveTicks();
        hold();
        // TEAR returns before the scale code below, so only POUR makes him grow.
        if (currentMove() == TEAR) {
            if (t == 10) {
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_ROAR.get(),
                        SoundSource.HOSTILE, 7.0f, 0.9f);
            }
            if (t == 30) {
                Vec3 hand = position().add(forward().scale(1.2)).add(0, 2.0, 0);
                level.sendParticles(ModRegistry.BEAST_GOO.get(), hand.x, hand.y, hand.z,
                        30, 0.4, 0.4, 0.4, 0.15);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.MANGROVE_ROOTS.defaultBlockState()), hand.x, hand.y, hand.z,
                        20, 0.4, 0.4, 0.4, 0.2);
            }
            if (t == 40) {
                net.zensalio.event.DeviceEvents.crackRing(level);
            }
            return;
        } else {
            // POUR: an arc of dust from the Great Bloom's mouth down to him.
            Vec3 from = bloomMouth(level);
            // Every second tick for the first 50, six dust points fall at random spots along the
            // line. They are lifted by sin(k*pi)*6, so the arc peaks 6 blocks up at its midpoint.
            if (from != null && t < 50 && t % 2 == 0) {
                Vec3 to = position().add(0, 2.0, 0);
                for (int i = 0; i < 6; i++) {
                    double k = random.nextDouble();
                    Vec3 p = from.lerp(to, k);
                    level.sendParticles(new DustParticleOptions(0x7EDC4A, 1.6f),
                            p.x, p.y + Math.sin(k * Math.PI) * 6.0, p.z, 1, 0.2, 0.2, 0.2, 0);
                }
            }
        }
        AttributeInstance scale = this.getAttribute(Attributes.SCALE);
        // Scale rises linearly over ticks 20..60. At t = 40 it is lerp(0.5, 1, 4/3) = 7/6.
        if (scale != null && t >= 20 && t <= 60) {
            scale.setBaseValue(Mth.lerp((t - 20) / 40.0f, 1.0f, GROWN));
        }
        if (t == 40) {
            level.sendParticles(ModRegistry.SPORE.get(), getX(), getY() + 3.0, getZ(),
                    80, 1.0, 1.0, 1.0, 0.2);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_ROAR.get(),
                    SoundSource.HOSTILE, 8.0f, 0.7f);
        }
        if (t == 60) {
            choirMusic = true; // switch to the choir track right away
            musicIn = 1;
        }
    }

    /** A point above the Great Bloom's mouth, or null when there is no bloom. */
    private Vec3 bloomMouth(ServerLevel level) {
        net.zensalio.entity.GreatBloom b = net.zensalio.event.DeviceEvents.bloom(level);
        return b == null ? null : b.mouth().add(0, 3.0, 0);
    }

    /* ---------- arrive ---------- */

    private void tickArrive(ServerLevel level) {
        int t = moveTicks();
        boolean skip = moveParam() > 0.5f;
        // The flight runs only when spit gave an arc; without one, the flight ticks fall through
        // to hold.
        if (!skip && t <= ARRIVE_FLY && arcFrom != null && arcTo != null) {
            // Flying along the arc from the spit point to the landing point.
            float k = (float) t / ARRIVE_FLY;
            // k runs from 0 to 1 over 20 ticks, and sin(k*pi)*9 lifts the path by up to 9 blocks.
            // At t = 10 he is halfway and at the top.
            Vec3 p = arcFrom.lerp(arcTo, k).add(0, Math.sin(k * Math.PI) * 9.0, 0);
            setPos(p.x, p.y, p.z);
            // Zeroing motion stops his own movement from adding to the scripted position.
            setDeltaMovement(Vec3.ZERO);
            level.sendParticles(ModRegistry.NECTAR_DRIP.get(), p.x, p.y + 1.0, p.z, 6, 0.5, 0.5, 0.5, 0);
            level.sendParticles(ModRegistry.BEAST_GOO.get(), p.x, p.y + 1.0, p.z, 3, 0.4, 0.4, 0.4, 0.05);
            if (t == ARRIVE_FLY) {
                level.playSound(null, p.x, p.y, p.z, ModRegistry.RELEASE_SPAT.get(),
                        SoundSource.HOSTILE, 5.0f, 0.8f);
                level.sendParticles(new DustParticleOptions(0xE8C23A, 2.0f), p.x, p.y + 0.3, p.z,
                        60, 2.0, 0.3, 2.0, 0);
                level.sendParticles(ModRegistry.NECTAR_DRIP.get(), p.x, p.y + 1.0, p.z, 40, 1.5, 0.6, 1.5, 0);
            }
            return;
        }
        hold();
        // k is the arrival timeline: the real tick when flying, or the tick plus 60 when skipped,
        // so both paths share the same sound cues.
        int k = skip ? t + ARRIVE_KNIT : t;
        if (k == ARRIVE_FLY + 4) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.RELEASE_KNIT.get(),
                    SoundSource.HOSTILE, 4.0f, 1.0f);
        }
        // Roots knit only while k < 60, which a skipped arrival never reaches.
        if (k < ARRIVE_KNIT && k % 4 == 0) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.MANGROVE_ROOTS.defaultBlockState()), getX(), getY() + 0.6, getZ(),
                    8, 0.6, 0.4, 0.6, 0.05);
        }
        if (k == ARRIVE_KNIT + 40) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_SHEAR_OPEN.get(),
                    SoundSource.HOSTILE, 4.0f, 0.8f);
        }
        if (k == ARRIVE_KNIT + 57) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_ROAR.get(),
                    SoundSource.HOSTILE, 8.0f, 1.0f);
            musicIn = 1; // start the boss music
        }
    }

    /* ---------- choosing a move ---------- */

    private void choose(ServerLevel level) {
        LivingEntity target = getTarget();
        // Creative and spectator players are dropped as targets.
        if (target == null || !target.isAlive() || (target instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            setTarget(null);
            // Regeneration starts after 100 idle ticks, at 2 health every 20 ticks.
            if (++idle > 100 && tickCount % 20 == 0 && getHealth() < getMaxHealth())
                heal(2.0f); // slow regeneration while idle
            // Walk back toward the arena when too far from it.
            BlockPos c = net.zensalio.event.DeviceEvents.arena();
            // Checked every 40 ticks. Too far means more than 18 blocks from the arena centre, and
            // the walk goal is 13.5 blocks toward -Z from the centre, not the centre itself.
            if (c != null && tickCount % 40 == 0 && distanceToSqr(Vec3.atCenterOf(c)) > 18.0 * 18.0)
                this.getNavigation().moveTo(c.getX() + 0.5, c.getY() + 1.0, c.getZ() - 13.5, 0.8);
            return;
        }
        idle = 0;
        double d = distanceTo(target);
        boolean sees = hasLineOfSight(target);
        int ph = phase();
        float f = getHealth() / getMaxHealth();

        // Health-gated specials come first, and each returns so nothing else starts that tick.
        // With 600 maximum health, ECLIPSE fires at 120 or less. EMBRACE fires at 60 or less, and
        // only within 7 blocks and in sight.
        if (ph == 3 && !eclipsed && f <= 0.20f) {
            eclipsed = true;
            startMove(ECLIPSE, ECLIPSE_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_ROAR.get(),
                    SoundSource.HOSTILE, 8.0f, 0.6f);
            return;
        }
        if (ph == 3 && !embraced && f <= 0.10f && d < 7 && sees) {
            embraced = true;
            faceTarget(target);
            embraceHits = 0;
            startMove(EMBRACE, EMBRACE_TICKS);
            // HOLDING points at the target from the start, before the grab at tick 20 decides who
            // is really held.
            entityData.set(HOLDING, target.getId());
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_CALL.get(),
                    SoundSource.HOSTILE, 4.0f, 0.8f);
            return;
        }

        // Moves whose cooldown is spent and whose range fits go into the list; FEED and WHIP are
        // added twice, doubling their odds. In phase 3 at 4 blocks, in sight, with no meal nearby
        // and all cooldowns spent, the list is SNAP, SWEEP, POLLEN, TWIN_CUT, PETAL_STORM, CALL,
        // WHIP twice and CHOIR, so WHIP has 2 chances in 9.
        List<Integer> ready = new ArrayList<>();
        if (snapCd <= 0 && d < 4.6) ready.add(SNAP);
        if (sweepCd <= 0 && d < 5.4) ready.add(SWEEP);
        if (latticeCd <= 0 && d > 4.0 && d < 20 && sees) ready.add(LATTICE);
        if (pollenCd <= 0 && d < 8.0 && sees) ready.add(POLLEN);
        if (ph >= 2) {
            if (twinCd <= 0 && d < 4.4) ready.add(TWIN_CUT);
            if (stormCd <= 0 && d < 11) ready.add(PETAL_STORM);
            if (leapCd <= 0 && d > 6 && d < 22 && sees) ready.add(LEAP);
            if (feedCd <= 0 && f < 0.95f && meal(level) != null) { ready.add(FEED); ready.add(FEED); }
            if (callCd <= 0 && d < 24 && sees) ready.add(CALL);
        }
        if (ph >= 3) {
            if (whipCd <= 0 && d > 3 && d < 12) { ready.add(WHIP); ready.add(WHIP); }
            if (choirCd <= 0 && d < 13 && sees) ready.add(CHOIR);
        }

        // He picks only on every third tick unless within snap range, so at range he keeps walking
        // between rolls.
        if (!ready.isEmpty() && (tickCount % 3 == 0 || d < 4.6)) {
            int pick = ready.get(random.nextInt(ready.size()));
            begin(level, pick, target);
            return;
        }

        // Stalking: close the distance, stop when the blade can reach.
        if (d > 3.2) {
            // He repaths every 10 ticks or when the path is done. Within 3.2 blocks he stops and
            // turns up to 20 degrees a tick instead.
            if (tickCount % 10 == 0 || getNavigation().isDone())
                getNavigation().moveTo(target, 1.0);
        } else {
            getNavigation().stop();
            turnTo(target, 20f);
        }
        // Ground particles kicked up behind and beside him while he moves.
        if (tickCount % 6 == 0 && getDeltaMovement().horizontalDistanceSqr() > 0.002) {
            // A point 0.4 blocks behind him and 1.1 to one side, sampled half a block below his
            // feet.
            Vec3 tip = position().add(forward().scale(-0.4)).add(Vec3.directionFromRotation(0f, getYRot() - 90f).scale(1.1));
            BlockState under = level.getBlockState(BlockPos.containing(tip.x, getY() - 0.5, tip.z));
            if (!under.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                        tip.x, getY() + 0.1, tip.z, 3, 0.2, 0.05, 0.2, 0.02);
            }
        }
    }

    /** Forces a move against the current target; returns whether it started. */
    public boolean forceMove(ServerLevel level, int move) {
        // Skips choose's health, range and cooldown checks, but ECLIPSE and EMBRACE still set
        // their one-shot flags. It returns false when no move starts, as with an id begin has no
        // case for, or FEED with no meal.
        LivingEntity target = getTarget();
        if (target == null || isDeadOrDying()) return false;
        if (move == ECLIPSE) {
            eclipsed = true;
            startMove(ECLIPSE, ECLIPSE_TICKS);
        } else if (move == EMBRACE) {
            embraced = true;
            faceTarget(target);
            embraceHits = 0;
            startMove(EMBRACE, EMBRACE_TICKS);
            entityData.set(HOLDING, target.getId());
        } else {
            begin(level, move, target);
        }
        return currentMove() == move;
    }

    private void begin(ServerLevel level, int move, LivingEntity target) {
        // struck is cleared before every move. Each case sets a fresh random cooldown; SNAP, for
        // example, gets 26..45 ticks.
        this.getNavigation().stop();
        faceTarget(target);
        struck.clear();
        switch (move) {
            case SNAP -> {
                snapCd = 26 + random.nextInt(20);
                startMove(SNAP, SNAP_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_SHEAR_OPEN.get(), SoundSource.HOSTILE, 2.5f, 1.0f);
            }
            case SWEEP -> {
                sweepCd = 70 + random.nextInt(30);
                startMove(SWEEP, SWEEP_TICKS);
            }
            case LATTICE -> {
                latticeCd = 150 + random.nextInt(60);
                startMove(LATTICE, LATTICE_TICKS);
            }
            case POLLEN -> {
                pollenCd = 220 + random.nextInt(60);
                startMove(POLLEN, POLLEN_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_POLLEN.get(), SoundSource.HOSTILE, 3.5f, 1.0f);
            }
            case TWIN_CUT -> {
                twinCd = 90 + random.nextInt(40);
                startMove(TWIN_CUT, TWIN_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_SHEAR_OPEN.get(), SoundSource.HOSTILE, 2.5f, 1.2f);
            }
            case PETAL_STORM -> {
                stormCd = 320 + random.nextInt(80);
                startMove(PETAL_STORM, STORM_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_PETAL_STORM.get(), SoundSource.HOSTILE, 5.0f, 1.0f);
            }
            case LEAP -> {
                leapCd = 200 + random.nextInt(60);
                leapFrom = position();
                // The landing point is the ground under the target when the leap starts, or the
                // target's own position if no ground is found.
                Vec3 g = net.zensalio.event.DeviceEvents.ground(level, target.getX(), target.getZ(), target.getY());
                leapTo = g != null ? g : target.position();
                startMove(LEAP, LEAP_TICKS);
            }
            case FEED -> {
                LivingEntity meal = meal(level);
                // If no meal is left since choose checked, it returns without starting a move or
                // setting the cooldown.
                if (meal == null) return;
                feedCd = 240 + random.nextInt(80);
                faceTarget(meal);
                held = meal;
                // The pull starts from where the meal stands at this moment.
                feedFrom = meal.position();
                entityData.set(HOLDING, meal.getId());
                startMove(FEED, FEED_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_CALL.get(), SoundSource.HOSTILE, 3.0f, 1.1f);
            }
            case CALL -> {
                callCd = 220 + random.nextInt(80);
                startMove(CALL, CALL_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_CALL.get(), SoundSource.HOSTILE, 4.0f, 0.9f);
                // Two tendril bursts: one under the target, one beside it.
                Vec3 g = net.zensalio.event.DeviceEvents.ground(level, target.getX(), target.getZ(), target.getY());
                if (g != null) BloomTendril.burst(level, g, 30, this);
                // The second burst lands 2.5 blocks from the target in a random direction.
                double a = random.nextDouble() * Math.PI * 2;
                Vec3 g2 = net.zensalio.event.DeviceEvents.ground(level,
                        target.getX() + Math.cos(a) * 2.5, target.getZ() + Math.sin(a) * 2.5, target.getY());
                if (g2 != null) BloomTendril.burst(level, g2, 34, this);
            }
            case WHIP -> {
                whipCd = 130 + random.nextInt(50);
                startMove(WHIP, WHIP_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_WHIP.get(), SoundSource.HOSTILE, 4.0f, 0.9f);
            }
            case CHOIR -> {
                choirCd = 260 + random.nextInt(60);
                startMove(CHOIR, CHOIR_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_CHOIR.get(), SoundSource.HOSTILE, 6.0f, 1.0f);
            }
        }
    }

    /* ---------- the moves ---------- */

    private void tickSnap(ServerLevel level) {
        int t = moveTicks();
        hold();
        LivingEntity target = getTarget();
        // Tracking stops three ticks before the cut at 14, so his facing is fixed from tick 11.
        if (target != null && t < SNAP_AT - 3) turnTo(target, 12f);
        if (t == SNAP_AT) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_SNAP.get(), SoundSource.HOSTILE, 3.0f, 1.0f);
            // Reach scales with size: 4.4 blocks at normal scale, about 5.9 when grown. Blood
            // shows only on entities that moveHit reports as hit.
            for (LivingEntity e : sweepCone(level, 4.4 * getScale(), 70.0)) {
                if (moveHit(level, e, 12.0f, 0.6, 0.2)) {
                    level.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 1.0, e.getZ(), 8, 0.2, 0.3, 0.2, 0.02);
                }
            }
        }
    }

    private void tickSweep(ServerLevel level) {
        int t = moveTicks();
        hold();
        if (t == SWEEP_AT - 2) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_SWEEP.get(), SoundSource.HOSTILE, 3.5f, 0.9f);
        }
        // Active on ticks 18..22; struck keeps the sweep to one hit per entity across those five
        // ticks.
        if (t >= SWEEP_AT && t <= SWEEP_AT + 4) {
            double r = 5.2 * getScale();
            Vec3 c = position();
            // Hits everything in the ring except a gap behind him.
            for (LivingEntity e : sweepRing(level, c, r, 3.0)) {
                Vec3 to = e.position().subtract(c);
                // The entity's bearing relative to his facing, in yaw degrees. Adding 180 and
                // wrapping measures it from straight behind, so the gap is 90 degrees wide.
                double ang = Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0 - getYRot();
                if (Math.abs(Mth.wrapDegrees(ang + 180.0)) < 45.0) continue; // the gap behind him
                if (struck.add(e.getUUID())) moveHit(level, e, 10.0f, 1.6, 0.35);
            }
            // The dust front turns 67.5 degrees per tick, from +135 to -135, so the five ticks
            // trace the same 270 degrees the hit covers.
            float a0 = getYRot() + 135f - (t - SWEEP_AT) * 67.5f;
            for (int i = 0; i < 4; i++) {
                Vec3 p = c.add(Vec3.directionFromRotation(0f, a0 - i * 12f).scale(r * 0.8));
                level.sendParticles(ModRegistry.SPORE.get(), p.x, p.y + 0.6, p.z, 3, 0.3, 0.2, 0.3, 0.05);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.SHORT_GRASS.defaultBlockState()), p.x, p.y + 0.3, p.z, 4, 0.3, 0.1, 0.3, 0.1);
            }
        }
    }

    private void tickLattice(ServerLevel level) {
        int t = moveTicks();
        hold();
        LivingEntity target = getTarget();
        // Every spike is placed on this single tick; the rest of the 58 ticks only hold him.
        if (t == LATTICE_STAB) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_ROOT_STAB.get(), SoundSource.HOSTILE, 3.5f, 1.0f);
            Vec3 c = position().add(forward().scale(1.4));
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.ROOTED_DIRT.defaultBlockState()), c.x, c.y + 0.2, c.z, 30, 0.6, 0.2, 0.6, 0.15);
            // Three lines of root spikes fanning out toward the target.
            Vec3 aim = target != null ? target.position() : position().add(forward().scale(10));
            double base = Math.atan2(aim.z - getZ(), aim.x - getX());
            // Three lines at -24, 0 and +24 degrees around the aim, each with 11 points from 2.0
            // to 17.0 blocks out in steps of 1.5. Points with no ground are skipped. The integer
            // argument grows by one per point and by six per line.
            for (int line = 0; line < 3; line++) {
                double a = base + (line - 1) * Math.toRadians(24);
                for (int k = 0; k < 11; k++) {
                    double dist = 2.0 + k * 1.5;
                    Vec3 g = net.zensalio.event.DeviceEvents.ground(level,
                            getX() + Math.cos(a) * dist, getZ() + Math.sin(a) * dist, getY());
                    if (g != null) BloomTendril.spike(level, g, 20 + line * 6 + k, 8f, this);
                }
            }
        }
    }

    private void tickPollen(ServerLevel level) {
        int t = moveTicks();
        hold();
        LivingEntity target = getTarget();
        if (target != null && t < POLLEN_FROM) turnTo(target, 8f);
        // Particles spawn every tick from 20 to 44, while effects apply only every fourth tick.
        // struck lets each entity be dosed once per move.
        if (t >= POLLEN_FROM && t <= POLLEN_TO) {
            Vec3 eye = getEyePosition();
            Vec3 look = forward();
            for (int i = 0; i < 6; i++) {
                // Spread grows by 0.38 per block of distance, so the cloud widens into a cone; the
                // -0.6 offset biases it downward.
                double d = 1.0 + random.nextDouble() * 8.0;
                double spread = d * 0.38;
                Vec3 p = eye.add(look.scale(d)).add(
                        (random.nextDouble() - 0.5) * spread,
                        (random.nextDouble() - 0.6) * spread,
                        (random.nextDouble() - 0.5) * spread);
                level.sendParticles(i % 2 == 0 ? ModRegistry.POLLEN.get()
                                : new DustParticleOptions(0xF0C83C, 1.8f),
                        p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0);
            }
            if (t % 4 == 0) {
                for (LivingEntity e : sweepCone(level, 8.0, 50.0)) {
                    if (struck.add(e.getUUID())) {
                        e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
                        e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 0));
                        BloomEvents.infect(e, 0, 200);
                    }
                }
            }
        }
    }

    private void tickTwin(ServerLevel level) {
        int t = moveTicks();
        LivingEntity target = getTarget();
        if (target != null && t < TWIN_SLAM) {
            turnTo(target, 14f);
            // He steps forward 0.18 per tick on ticks 11..29, and only while farther than 2.2
            // blocks from the target.
            if (t > 10 && t < TWIN_SLAM - 6 && distanceTo(target) > 2.2) {
                Vec3 f = forward().scale(0.18);
                setDeltaMovement(f.x, getDeltaMovement().y, f.z);
            }
        } else {
            hold();
        }
        // The cuts and the slam don't check struck, so an entity can be hit by all three cuts and
        // the slam.
        for (int at : TWIN_HITS) {
            if (t == at) {
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_CUT.get(),
                        SoundSource.HOSTILE, 2.5f, 0.9f + random.nextFloat() * 0.3f);
                for (LivingEntity e : sweepCone(level, 3.9 * getScale(), 110.0)) {
                    moveHit(level, e, 7.0f, 0.3, 0.1);
                }
            }
        }
        if (t == TWIN_SLAM) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_SLAM.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
            Vec3 c = position().add(forward().scale(2.0));
            // The slam ring is centred 2 blocks ahead of him with radius 2.8.
            for (LivingEntity e : sweepRing(level, c, 2.8, 2.5)) {
                moveHit(level, e, 7.0f, 1.0, 0.5);
            }
            // Falls back to rooted dirt particles when the block under the slam is air.
            BlockState under = level.getBlockState(BlockPos.containing(c.x, getY() - 0.5, c.z));
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            under.isAir() ? Blocks.ROOTED_DIRT.defaultBlockState() : under),
                    c.x, c.y + 0.2, c.z, 30, 1.0, 0.2, 1.0, 0.15);
            level.sendParticles(ParticleTypes.CLOUD, c.x, c.y + 0.1, c.z, 10, 1.0, 0.05, 1.0, 0.03);
        }
    }

    private void tickStorm(ServerLevel level) {
        int t = moveTicks();
        hold();
        if (t < STORM_FROM || t > STORM_TO) return;
        Vec3 c = position().add(0, 4, 0);
        // The arms rotate 0.16 radians per tick, and each curls by 0.22 radians per block of
        // radius; the hit test below uses the same formula.
        double base = t * 0.16;
        // Three rotating spiral arms of petals.
        for (int arm = 0; arm < 3; arm++) {
            for (int k = 0; k < 4; k++) {
                double r = 3.0 + (k + random.nextDouble()) * 2.4;
                double a = base + arm * Math.PI * 2 / 3 + r * 0.22;
                level.sendParticles(ModRegistry.PETAL.get(), c.x + Math.cos(a) * r,
                        getY() + 1.0 + random.nextDouble() * 2.0,
                        c.z + Math.sin(a) * r, 1, 0.1, 0.1, 0.1, 0.02);
            }
        }
        if (t % 4 != 0) return;
        // Damage is checked every 4 ticks within 12.5 blocks. An entity is hit when its bearing is
        // within 16 degrees of any arm at its own radius. At t = 40 and r = 5, arm 0 sits at 6.4 +
        // 1.1 = 7.5 radians.
        for (LivingEntity e : sweepRing(level, position(), 12.5, 4.0)) {
            double dx = e.getX() - getX();
            double dz = e.getZ() - getZ();
            double r = Math.sqrt(dx * dx + dz * dz);
            if (r < 2.8) continue; // the centre is safe
            double ang = Math.atan2(dz, dx);
            boolean onArm = false;
            for (int arm = 0; arm < 3; arm++) {
                double a = base + arm * Math.PI * 2 / 3 + r * 0.22;
                if (Math.abs(Mth.wrapDegrees(Math.toDegrees(ang - a))) < 16) onArm = true;
            }
            if (onArm && hasLineOfSight(e)) {
                // Direct damage that bypasses moveHit and struck, so the same entity can be hit
                // every 4 ticks.
                e.hurtServer(level, damageSources().mobAttack(this), 3.0f);
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 1.0, e.getZ(), 3, 0.2, 0.3, 0.2, 0.01);
            }
        }
    }

    private void tickLeap(ServerLevel level) {
        int t = moveTicks();
        // Without both points the move ends at once.
        if (leapTo == null || leapFrom == null) {
            endMove();
            return;
        }
        if (t < LEAP_OFF) {
            hold(); // crouch, marking the landing ring
            // Every 3 ticks, a ring of 12 dust points, 30 degrees apart and 2.5 blocks out, marks
            // the landing spot.
            if (t % 3 == 0) {
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6.0;
                    level.sendParticles(new DustParticleOptions(0x7EDC4A, 1.3f),
                            leapTo.x + Math.cos(a) * 2.5, leapTo.y + 0.1, leapTo.z + Math.sin(a) * 2.5,
                            1, 0, 0, 0, 0);
                }
            }
            if (t == LEAP_OFF - 1) {
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_LEAP.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
            }
            return;
        }
        if (t <= LEAP_LAND) {
            // The flight covers ticks 16..30: k goes from 0 to 1 over 14 ticks, with a 7-block
            // peak at k = 0.5, around t = 23.
            float k = (float) (t - LEAP_OFF) / (LEAP_LAND - LEAP_OFF);
            Vec3 p = leapFrom.lerp(leapTo, k).add(0, Math.sin(k * Math.PI) * 7.0, 0);
            setPos(p.x, p.y, p.z);
            setDeltaMovement(Vec3.ZERO);
            // Fall distance is reset on every flight tick, so the scripted drop never builds up as
            // a fall.
            resetFallDistance();
            if (t == LEAP_LAND) {
                level.playSound(null, p.x, p.y, p.z, ModRegistry.REBORN_LAND.get(), SoundSource.HOSTILE, 5.0f, 1.0f);
                level.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 0.2, p.z, 20, 2.0, 0.1, 2.0, 0.05);
                BlockState under = level.getBlockState(BlockPos.containing(p.x, p.y - 0.5, p.z));
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                under.isAir() ? Blocks.ROOTED_DIRT.defaultBlockState() : under),
                        p.x, p.y + 0.2, p.z, 40, 2.0, 0.3, 2.0, 0.2);
                for (LivingEntity e : sweepRing(level, p, 4.0, 3.0)) {
                    double d = Math.sqrt(e.position().subtract(p).horizontalDistanceSqr());
                    // 12 damage within 2 blocks horizontally of the landing point, and 7 out to
                    // the ring's edge.
                    moveHit(level, e, d < 2.0 ? 12.0f : 7.0f, 1.4, 0.5);
                }
                // Every player within 10 blocks of his box is shaken, whether hit or not.
                for (ServerPlayer sp : level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(10.0))) {
                    ShelterEvents.shake(sp, 14);
                }
                graft(level, BlockPos.containing(p));
            }
            return;
        }
        hold(); // rooted
    }

    /**
     * Covers the disc dx*dx + dz*dz <= 10: offset (3, 1) at 10 is in, (3, 2) at 13 is out. Each
     * column is scanned from one block above down to two below and gets at most one graft. It goes
     * at the first air or replaceable non-liquid spot that sits on a sturdy top face. Flag 3
     * updates neighbours and clients.
     */
    private void graft(ServerLevel level, BlockPos at) {
        BlockState graft = ModRegistry.BLOOM_GRAFT.get().defaultBlockState();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (dx * dx + dz * dz > 10) continue;
                for (int dy = 1; dy >= -2; dy--) {
                    BlockPos p = at.offset(dx, dy, dz);
                    BlockState s = level.getBlockState(p);
                    if ((s.isAir() || (s.canBeReplaced() && !s.liquid()))
                            && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
                        level.setBlock(p, graft, 3);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds the nearest living InfectedHuman that is also Infected and not riding anything, or
     * returns null when there is none. The box reaches 14 blocks sideways and 4 up or down, and
     * starting bd at 14 squared also drops box corners more than 14 blocks away.
     */
    private LivingEntity meal(ServerLevel level) {
        LivingEntity best = null;
        double bd = 14 * 14;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(14, 4, 14),
                l -> l instanceof Infected && l instanceof InfectedHuman && l.isAlive()
                        && !l.isPassenger())) {
            double d = distanceToSqr(e);
            if (d < bd) {
                bd = d;
                best = e;
            }
        }
        return best;
    }

    private void tickFeed(ServerLevel level) {
        int t = moveTicks();
        hold();
        LivingEntity m = held;
        // If the meal dies or is removed, the held state is cleared, and the move ends once past
        // tick 2.
        if (m == null || !m.isAlive()) {
            held = null;
            entityData.set(HOLDING, -1);
            if (t > 2) endMove();
            return;
        }
        turnTo(m, 20f);
        if (t >= FEED_GRAB && t < FEED_EAT) {
            if (t == FEED_GRAB) level.playSound(null, m.getX(), m.getY(), m.getZ(),
                    ModRegistry.TENTACLE_GRAB.get(), SoundSource.HOSTILE, 2.0f, 1.0f);
            // k goes from 0 to 1 over ticks 14..29. Squaring it makes the pull slow at first, and
            // the sine adds a 2-block hop. At t = 22, k = 0.5, so the meal is a quarter of the way
            // there and 2 blocks up.
            float k = (float) (t - FEED_GRAB) / (FEED_EAT - FEED_GRAB);
            Vec3 mouth = position().add(forward().scale(1.2)).add(0, 1.0 * getScale(), 0);
            Vec3 p = feedFrom.lerp(mouth, k * k).add(0, Math.sin(k * Math.PI) * 2.0, 0);
            m.setPos(p.x, p.y, p.z);
            m.setDeltaMovement(Vec3.ZERO);
            m.resetFallDistance();
            // Its own pathing is stopped each tick so it can't walk out of the pull.
            if (m instanceof Mob mob) mob.getNavigation().stop();
        }
        if (t == FEED_EAT) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_FEED.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), m.getX(), m.getY() + 1.0, m.getZ(), 30, 0.5, 0.5, 0.5, 0.2);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), m.getX(), m.getY() + 1.0, m.getZ(), 20, 0.5, 0.5, 0.5, 0.05);
            // The meal is discarded rather than killed, and he heals 30.
            m.discard();
            held = null;
            entityData.set(HOLDING, -1);
            heal(30.0f);
        }
    }

    private void tickCall(ServerLevel level) {
        // All CALL effects happen in begin; these 40 ticks only keep him still and facing the
        // target.
        hold();
        LivingEntity target = getTarget();
        if (target != null) turnTo(target, 10f);
    }

    private void tickWhip(ServerLevel level) {
        int t = moveTicks();
        hold();
        LivingEntity target = getTarget();
        if (target != null && t < WHIP_SWINGS[0]) turnTo(target, 10f);
        for (int i = 0; i < WHIP_SWINGS.length; i++) {
            int at = WHIP_SWINGS[i];
            if (t == at - 3) {
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_WHIP.get(),
                        SoundSource.HOSTILE, 3.5f, 1.0f + i * 0.1f);
            }
            if (t >= at && t < at + 3) {
                // On each swing's first tick the predicate is true for every entry, so struck is
                // emptied; on the two later ticks it removes nothing. Each entity can thus be hit
                // once per swing, up to three times per WHIP.
                struck.removeIf(u -> (t == at)); // reset per swing
                for (LivingEntity e : sweepRing(level, position(), 12.0, 3.0)) {
                    Vec3 to = e.position().subtract(position());
                    double d = Math.sqrt(to.horizontalDistanceSqr());
                    // The front arc spans 200 degrees, up to 100 on each side of his facing.
                    double ang = Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0 - getYRot();
                    if (d < 3.0 || Math.abs(Mth.wrapDegrees(ang)) > 100) continue; // only in front, beyond 3 blocks
                    if (struck.add(e.getUUID())) moveHit(level, e, 10.0f, 1.2, 0.3);
                }
                // Even swings run from +90 to -30 degrees, odd ones mirrored, at 60 degrees per
                // tick. Dust marks points 3, 6, 9 and 12 blocks out.
                float sweep = (i % 2 == 0 ? 1f : -1f) * (90f - (t - at) * 60f);
                for (int k = 3; k <= 12; k += 3) {
                    Vec3 p = position().add(Vec3.directionFromRotation(0f, getYRot() + sweep).scale(k));
                    level.sendParticles(new DustParticleOptions(0x9CE86A, 1.2f), p.x, p.y + 1.0, p.z, 2, 0.2, 0.2, 0.2, 0);
                }
            }
        }
    }

    private void tickChoir(ServerLevel level) {
        int t = moveTicks();
        hold();
        LivingEntity target = getTarget();
        // His facing locks at tick 24, six ticks before the blast.
        if (target != null && t < CHOIR_AT - 6) turnTo(target, 8f);
        Vec3 chest = position().add(forward().scale(0.6)).add(0, 1.9 * getScale(), 0);
        if (t < CHOIR_AT && t % 2 == 0) {
            // The charge dust grows by 0.03 in size per tick.
            level.sendParticles(new DustParticleOptions(0x9CF07A, 1.0f + t * 0.03f),
                    chest.x, chest.y, chest.z, 4, 0.2, 0.2, 0.2, 0);
        }
        if (t == CHOIR_AT) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.GREAT_BLOOM_CHOIR.get(),
                    SoundSource.HOSTILE, 6.0f, 1.3f);
            Vec3 look = forward();
            // The boom fan widens with distance: at i = 13 the outer particles sit 2 * 13 * 0.15 =
            // 3.9 blocks to each side.
            for (int i = 1; i <= 14; i += 2) {
                for (int s = -2; s <= 2; s++) {
                    Vec3 p = chest.add(look.scale(i)).add(Vec3.directionFromRotation(0f, getYRot() + 90f).scale(s * i * 0.15));
                    level.sendParticles(ParticleTypes.SONIC_BOOM, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                }
            }
            for (LivingEntity e : sweepCone(level, 14.0, 70.0)) {
                if (moveHit(level, e, 8.0f, 2.8, 0.6) && e instanceof ServerPlayer sp) {
                    ShelterEvents.shake(sp, 25);
                }
            }
            // Breaks up to 60 built blocks in the cone in front of him.
            int broke = 0;
            // A block counts if its centre is 1 to 14 blocks away horizontally and within 35
            // degrees of his facing, in the layers from one below to eight above his feet. Only
            // blocks that DeviceEvents.builtSince accepts are broken, and they drop as items.
            double cos = Math.cos(Math.toRadians(35));
            BlockPos c = blockPosition();
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-14, -1, -14), c.offset(14, 8, 14))) {
                if (broke >= 60) break;
                Vec3 to = Vec3.atCenterOf(p).subtract(position());
                Vec3 flat = new Vec3(to.x, 0, to.z);
                double d = flat.length();
                if (d < 1 || d > 14 || flat.normalize().dot(look) < cos) continue;
                if (!net.zensalio.event.DeviceEvents.builtSince(level, p)) continue;
                level.destroyBlock(p, true, this);
                broke++;
            }
        }
    }

    private void tickEclipseMove(ServerLevel level) {
        int t = moveTicks();
        hold();
        // Darkness lasts 320 ticks for players within 48 blocks of his box.
        if (t == 10) {
            // The bloom stays in phase 10 for the eclipse, see eclipseTick.
            net.zensalio.entity.GreatBloom b = net.zensalio.event.DeviceEvents.bloom(level);
            if (b != null) b.setPhase(10);
            for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(48))) {
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 320, 0, false, false));
            }
        }
        if (t == 30) {
            // Four spore pods drop around the arena, one per quarter.
            eclipseT = 0;
            net.minecraft.core.BlockPos c = net.zensalio.event.DeviceEvents.arena();
            // Without an arena, his own position is the centre.
            Vec3 mid = c != null ? Vec3.atBottomCenterOf(c.above()) : position();
            double base = random.nextDouble() * Math.PI * 2;
            for (int i = 0; i < 4; i++) {
                // Pods are 90 degrees apart from a random start, 14 to 23 blocks from the centre,
                // and dropped from 18 blocks above the ground.
                double a = base + i * Math.PI / 2;
                double r = 14 + random.nextDouble() * 9;
                Vec3 g = net.zensalio.event.DeviceEvents.ground(level,
                        mid.x + Math.cos(a) * r, mid.z + Math.sin(a) * r, mid.y);
                if (g != null) SporePod.drop(level, g.add(0, 18, 0), this);
            }
        }
    }

    /**
     * After 340 counted ticks the bloom goes back to phase 8, but only if it is still in phase 10.
     */
    private void eclipseTick(ServerLevel level) {
        if (++eclipseT >= 340) {
            eclipseT = -1;
            net.zensalio.entity.GreatBloom b = net.zensalio.event.DeviceEvents.bloom(level);
            if (b != null && b.phase() == 10)
                b.setPhase(8);
        }
    }

    private void tickEmbrace(ServerLevel level) {
        int t = moveTicks();
        LivingEntity target = getTarget();
        // Ticks 0..19 only hold him and turn him toward the target.
        if (t < EMBRACE_GRAB) {
            hold();
            if (target != null) turnTo(target, 15f);
            return;
        }
        if (t == EMBRACE_GRAB) {
            held = null;
            // The real grab takes the first player in a 90-degree cone reaching 7 blocks at normal
            // scale; non-players are never held.
            for (LivingEntity e : sweepCone(level, 7.0 * getScale(), 90.0)) {
                if (e instanceof Player) { held = e; break; }
            }
            if (held == null) { // missed
                entityData.set(HOLDING, -1);
                endMove();
                return;
            }
            entityData.set(HOLDING, held.getId());
            level.playSound(null, held.getX(), held.getY(), held.getZ(), ModRegistry.REBORN_EMBRACE.get(),
                    SoundSource.HOSTILE, 4.0f, 1.0f);
            if (held instanceof ServerPlayer sp) {
                // The true flag sends the message to the action bar.
                sp.sendSystemMessage(Component.translatable("message.zensalio.embrace_break")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD), true);
            }
        }
        LivingEntity v = held;
        // Runs every tick from the grab on; a dead or removed held entity ends the move.
        if (v == null || !v.isAlive()) {
            releaseHeld();
            endMove();
            return;
        }
        // walk toward the Great Bloom's mouth while holding
        Vec3 mouth = bloomMouth(level);
        if (mouth != null) {
            Vec3 to = new Vec3(mouth.x - getX(), 0, mouth.z - getZ());
            // He walks at 0.09 per tick toward the mouth, turning up to 6 degrees a tick, and
            // stops within 3 blocks of it.
            if (to.lengthSqr() > 3 * 3) {
                Vec3 step = to.normalize().scale(0.09);
                setDeltaMovement(step.x, getDeltaMovement().y, step.z);
                float yaw = (float) (Mth.atan2(to.z, to.x) * (180 / Math.PI)) - 90f;
                setYRot(Mth.approachDegrees(getYRot(), yaw, 6f));
                yBodyRot = getYRot();
                yHeadRot = getYRot();
            } else hold();
        } else hold();
        // The held one is kept in front of him; players are moved by teleport.
        Vec3 at = position().add(forward().scale(1.8 * getScale())).add(0, 1.4 * getScale(), 0);
        if (v instanceof ServerPlayer sp) {
            // The empty relative set makes the coordinates absolute.
            sp.teleportTo(level, at.x, at.y, at.z, java.util.Set.of(), sp.getYRot(), sp.getXRot(), false);
        } else {
            v.setPos(at.x, at.y, at.z);
        }
        v.setDeltaMovement(Vec3.ZERO);
        v.resetFallDistance();
        // Every 12 ticks the victim gets a squeeze sound and 40 ticks of darkness, so the darkness
        // lasts the whole hold.
        if (t % 12 == 0) {
            level.playSound(null, v.getX(), v.getY(), v.getZ(), ModRegistry.TENTACLE_SQUEEZE.get(),
                    SoundSource.HOSTILE, 1.5f, 0.8f);
            v.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, false, false));
        }
        if (embraceHits >= 6) { // six hits from the held one break the hold and stagger him
            releaseHeld();
            // The freed entity is pushed 0.8 forward and 0.4 up.
            v.push(forward().x * 0.8, 0.4, forward().z * 0.8);
            v.syncVelocity = true;
            startMove(STAGGER, 40);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_STAGGER.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
            return;
        }
        // The hold lasts until tick 80, then deals 20 damage and flings the victim 1.4 forward and
        // 0.7 up.
        if (t >= EMBRACE_HOLD + EMBRACE_GRAB) {
            releaseHeld();
            v.hurtServer(level, damageSources().mobAttack(this), 20.0f);
            Vec3 fling = forward().scale(1.4);
            v.push(fling.x, 0.7, fling.z);
            v.syncVelocity = true;
            level.playSound(null, v.getX(), v.getY(), v.getZ(), ModRegistry.REBORN_SLAM.get(), SoundSource.HOSTILE, 3.0f, 1.2f);
            endMove();
        }
    }

    private void releaseHeld() {
        held = null;
        entityData.set(HOLDING, -1);
    }

    /* ---------- damage ---------- */

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // These damage types never hurt him.
        if (source.is(net.minecraft.world.damagesource.DamageTypes.FALL)
                || source.is(net.minecraft.world.damagesource.DamageTypes.IN_WALL)
                || source.is(net.minecraft.world.damagesource.DamageTypes.DROWN)
                || source.is(net.minecraft.world.damagesource.DamageTypes.CACTUS)
                || source.is(net.minecraft.world.damagesource.DamageTypes.CRAMMING)) {
            return false;
        }
        int m = currentMove();
        // Only damage that bypasses invulnerability gets through during ARRIVE, TEAR and POUR.
        if ((m == ARRIVE || m == TEAR || m == POUR) && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false; // invulnerable while arriving or changing phase
        }
        Entity by = source.getEntity();
        // Counted before the base call, so a hit the base call rejects still counts.
        if (m == EMBRACE && by != null && by == held) {
            // Hits from the one he holds count toward breaking free.
            embraceHits++;
            level.sendParticles(ModRegistry.BEAST_GOO.get(), getX(), getY() + 2.0, getZ(), 6, 0.4, 0.4, 0.4, 0.05);
        }
        // Fire deals extra damage.
        if (source.is(DamageTypeTags.IS_FIRE)) {
            // 10 fire damage becomes 15, and the raised amount is also what the stagger window
            // records.
            amount *= 1.5f;
        }
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && isAlive()) {
            level.sendParticles(new DustParticleOptions(0xA8C84A, 1.2f),
                    getX(), getY() + 1.6 * getScale(), getZ(), 8, 0.4, 0.6, 0.4, 0);
            // The window stores the amount passed to the base call, rounded up, not the health
            // actually lost after armor.
            recentHurt.add(new int[]{tickCount, (int) Math.ceil(amount)});
            int sum = 0;
            for (int[] h : recentHurt) sum += h[1];
            // A stagger needs 60 or more in the 60-tick window and a spent staggerCd, and it
            // cannot interrupt ARRIVE, TEAR, POUR, EMBRACE or ECLIPSE. Six hits of 10 within three
            // seconds trigger one, and then none can follow for 200 ticks.
            if (sum >= 60 && staggerCd <= 0 && m != ARRIVE && m != TEAR && m != POUR
                    && m != EMBRACE && m != ECLIPSE) {
                staggerCd = 200;
                // Clearing the window stops the same hits from counting toward the next stagger.
                recentHurt.clear();
                releaseHeld();
                startMove(STAGGER, STAGGER_TICKS);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_STAGGER.get(),
                        SoundSource.HOSTILE, 4.0f, 1.0f);
            }
        }
        return hurt;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // He is immune to slowness, levitation and weakness; slowness and weakness are also what
        // his own pollen applies.
        return effect.getEffect() != MobEffects.SLOWNESS
                && effect.getEffect() != MobEffects.LEVITATION
                && effect.getEffect() != MobEffects.WEAKNESS
                && super.canBeAffected(effect);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    /* ---------- bossbar, music, death ---------- */

    private void keepBossBar(ServerLevel level) {
        bossEvent.setProgress(getHealth() / getMaxHealth());
        // Hidden during ARRIVE until its raw tick passes 100.
        bossEvent.setVisible(currentMove() != ARRIVE || moveTicks() > ARRIVE_KNIT + 40);
        if (tickCount % 20 != 0) return;
        // Copied first because removePlayer changes the collection being walked.
        for (ServerPlayer p : List.copyOf(bossEvent.getPlayers())) {
            if (p.level() != level) bossEvent.removePlayer(p);
        }
        for (ServerPlayer p : level.players()) {
            // Players within 64 blocks who are not spectating get the bar; everyone else in this
            // level is removed.
            if (p.distanceToSqr(this) < 64 * 64 && !p.isSpectator()) bossEvent.addPlayer(p);
            else bossEvent.removePlayer(p);
        }
    }

    private void music(ServerLevel level) {
        // Counts down each tick. Once it reaches zero during ARRIVE before tick 115 it waits, and
        // it plays on the first tick allowed.
        if (--musicIn > 0) return;
        if (currentMove() == ARRIVE && moveTicks() < 115) return;
        // Replays every 4100 ticks; stopMusic runs first, so listeners never hear two copies or
        // both tracks at once.
        musicIn = MUSIC_EVERY;
        stopMusic();
        // The choir track plays from phase 3, or once POUR has set choirMusic.
        var track = choirMusic || phase() >= 3 ? ModRegistry.MUSIC_REBORN_CHOIR : ModRegistry.MUSIC_REBORN;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(this) < 64 * 64) {
                RosemontEvents.stopCityMusic(p); // one track at a time
                listening.add(p.getUUID());
                // Sent to each player separately, at their own position, with volume 1 on the
                // records channel.
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                        track.getHolder().orElseThrow(), SoundSource.RECORDS,
                        p.getX(), p.getY(), p.getZ(), 1.0f, 1.0f, level.getRandom().nextLong()));
            }
        }
    }

    private void stopMusic() {
        // Stops both tracks for every recorded listener still online, wherever they are, then
        // forgets them.
        if (!(level() instanceof ServerLevel level)) return;
        for (java.util.UUID id : listening) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) {
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(
                        ModRegistry.MUSIC_REBORN.get().location(), SoundSource.RECORDS));
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(
                        ModRegistry.MUSIC_REBORN_CHOIR.get().location(), SoundSource.RECORDS));
            }
        }
        listening.clear();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Every removal reason hides the bar and stops the music.
        super.remove(reason);
        bossEvent.removeAllPlayers();
        stopMusic();
    }

    @Override
    protected int extraDeathDuration() {
        return 100;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Tick 0 of dying does the one-time cleanup and tells DeviceEvents where he died.
        if (tick == 0) {
            bossEvent.removeAllPlayers();
            bossEvent.setVisible(false);
            stopMusic();
            releaseHeld();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.REBORN_DEATH.get(), SoundSource.HOSTILE, 6.0f, 1.0f);
            net.zensalio.event.DeviceEvents.rebornDied(level, position());
        }
        // Petal bursts every 6 ticks until tick 90, growing from 8 to 16 particles per burst.
        if (tick % 6 == 0 && tick < 90) {
            level.sendParticles(ModRegistry.PETAL.get(), getX(), getY() + 1.0 + random.nextDouble() * 2.0, getZ(),
                    8 + tick / 10, 0.6, 0.6, 0.6, 0.02);
        }
        if (tick == 95) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.OAK_LEAVES.defaultBlockState()), getX(), getY() + 0.5, getZ(),
                    60, 0.8, 0.4, 0.8, 0.1);
            level.sendParticles(new DustParticleOptions(0x9CF07A, 1.6f), getX(), getY() + 0.3, getZ(),
                    20, 0.2, 0.2, 0.2, 0);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        spawnAtLocation(level, new ItemStack(ModRegistry.BLOOMSHEARS.get()));
        spawnAtLocation(level, new ItemStack(ModRegistry.BLOOM_HEARTWOOD.get(), 3));
        spawnAtLocation(level, new ItemStack(ModRegistry.GARDENERS_SEED.get()));
    }

    @Override
    protected Item headItem() {
        return null;
    }

    public int getAmbientSoundInterval() {
        return 140;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.REBORN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.REBORN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null; // the death plays its own sound at tick 0
    }

    @Override
    protected float getSoundVolume() {
        return 3.0f;
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.REBORN_STEP.get();
    }

    @Override
    protected float getStepEvery() {
        return 1.4f;
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the phase and the three flags are stored; cooldowns, the eclipse counter and move
        // state start fresh on load.
        output.putInt("RebornPhase", phase());
        output.putBoolean("Eclipsed", eclipsed);
        output.putBoolean("Embraced", embraced);
        output.putBoolean("Again", again);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys fall back to phase 1 and false flags.
        entityData.set(PHASE, input.getIntOr("RebornPhase", 1));
        eclipsed = input.getBooleanOr("Eclipsed", false);
        embraced = input.getBooleanOr("Embraced", false);
        // makeAgain refills health, so keep the saved health.
        if (input.getBooleanOr("Again", false)) {
            float hp = getHealth();
            makeAgain();
            setHealth(hp);
        }
        // Phase 3 is grown and uses the choir track.
        if (phase() >= 3) {
            AttributeInstance scale = this.getAttribute(Attributes.SCALE);
            // The grown scale is set directly, since POUR is not replayed on load.
            if (scale != null) scale.setBaseValue(GROWN);
            choirMusic = true;
        }
    }
}
