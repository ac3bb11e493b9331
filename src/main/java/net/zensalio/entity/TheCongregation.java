/*
 * Runs a large crawling boss mob whose awake behaviour is driven from its own tick rather than
 * from movement goals. While dormant, tick pins it in place and only plays twitches and blood;
 * damage from a living, non-infected source calls wake, which starts the fight. Once awake, each
 * tick counts the cooldowns down, updates the boss bar and music, and then either advances the
 * current timed move or, when no move is running, lets choose pick the next one. The two collision
 * parts are re-placed along the hull every server tick. Hits routed through the front part deal
 * triple damage while the stun move runs.
 */
package net.zensalio.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.HauntState;
import net.zensalio.event.HauntingEvents;
import net.zensalio.event.RosemontEvents;

/**
 * Rosemont miniboss: a long crawling body with a front and a rear collision
 * part riding along the hull. It lies dormant until something hurts it, then
 * rams, sweeps with its hands, mauls with its nose and sings choirs that raise
 * infected. Crashing a ram into a wall stuns it and exposes the driver, where
 * hits on the front part deal triple damage.
 */
public class TheCongregation extends CreepypastaEntity implements Infected {

    // ── move ids and their durations ────────────────────────────────────
    public static final int    WAKE          = 1, WAKE_TICKS      = 70;
    /**
     * Move ids run from 1 to 8, and id 0 means no move, which is what sends tick into choose. Each
     * *_TICKS value is the tick count at which that move's tick method ends it. HANDS_GRAB,
     * CHOIR_PEAK and MAUL_HIT are the single ticks inside a move where its effect lands.
     */
    public static final int    RAM_WIND      = 2, RAM_WIND_TICKS  = 30;
    public static final int    RAM           = 3, RAM_TICKS       = 60;
    public static final int    STUN          = 4, STUN_TICKS      = 60;
    public static final int    HANDS         = 5, HANDS_TICKS     = 26, HANDS_GRAB = 9;
    public static final int    CHOIR         = 6, CHOIR_TICKS     = 56, CHOIR_PEAK = 14;
    public static final int    MAUL          = 7, MAUL_TICKS      = 22, MAUL_HIT   = 10;
    public static final int    STIR          = 8, STIR_TICKS      = 44;

    /** where the collision parts sit along the hull (blocks ahead/behind). */
    public static final double PART_OFFSET = 3.6;
    // distance from the centre to the nose or tail of the hull
    public static final double HALF_LENGTH = 5.3;

    /**
     * Horizontal velocity in blocks per tick, set again on every ram tick. Over the 60 ticks
     * checked by tickRam this covers up to about 47 blocks on open ground.
     */
    private static final double RAM_SPEED = 0.78;

    /**
     * Synced to clients so that isDormant, and through it animAction and getAmbientSound, return
     * the same answer on both sides.
     */
    private static final EntityDataAccessor<Boolean> DORMANT =
            SynchedEntityData.defineId(TheCongregation.class, EntityDataSerializers.BOOLEAN);

    /**
     * Created hidden. wake and readAdditionalSaveData make it visible, and deathEffects hides it
     * again. Its NOTCHED_10 overlay divides the 400 health into ten segments.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.zensalio.the_congregation")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    // collision parts are created the first server tick after spawn:
    private CongregationPart front, rear;

    /**
     * Each counter drops by one on every awake tick, including ticks spent inside a move. They are
     * only tested with <= 0, so going negative while a move runs is harmless. The starting values
     * delay the first maul, hands, ram and choir by 20, 30, 60 and 300 ticks after waking.
     */
    private int ramCd = 60, handsCd = 30, choirCd = 300, maulCd = 20;
    /**
     * Saved with the entity and capped at 3, so a reload does not repeat a health-threshold choir
     * that has already been sung.
     */
    private int choirs;                       // choir gates passed (3 total)
    /**
     * Recomputed every 10 ticks in choose. When it is true, the move control is given the target's
     * position directly on each choose tick, bypassing the path.
     */
    private boolean steerStraight;
    /**
     * Counted down only on awake ticks inside music. wake sets it to 30 and loading an awake boss
     * sets it to 40, so the theme starts a moment after the fight begins rather than on the same
     * tick.
     */
    private int musicIn;                      // ticks until the theme plays again
    /** per-ram first-hit memory; reset on wind-up end. */
    private final Set<UUID> rammed = new HashSet<>();
    /**
     * At 20 ticks per second, 3600 ticks is the three minutes between replays of the theme.
     */
    private static final int MUSIC_EVERY = 3600;

    /** who was listening to the boss theme, so we can stop it for them. */
    private final Set<UUID> listening = new HashSet<>();

    /**
     * The Crawl move control replaces the default mover, so walking turns the hull gradually and
     * slows it in turns. Persistence keeps it from despawning while the fight is unfinished.
     */
    public TheCongregation(EntityType<? extends TheCongregation> type, Level level) {
        super(type, level);
        this.xpReward = 250;
        this.moveControl = new Crawl(this);
        this.bossEvent.setVisible(false);
        this.setPersistenceRequired();
    }

    /**
     * Knockback resistance 1.0 cancels knockback entirely. A step height of 1.1 lets the hull
     * climb one full block without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 400.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    /** Spawn it asleep at the given spot, facing the given yaw. */
    public static TheCongregation spawn(ServerLevel level, Vec3 at, float yaw) {
        // create can return null, and so can spawn; callers must check. Body and head yaw are set
        // together with the position so the hull does not visibly swing on its first tick.
        TheCongregation c = ModRegistry.THE_CONGREGATION.get().create(level, EntitySpawnReason.STRUCTURE);
        if (c == null) return null;
        c.snapTo(at.x, at.y, at.z, yaw, 0);
        c.yBodyRot = yaw;
        c.yHeadRot = yaw;
        c.entityData.set(DORMANT, true);             // starts asleep
        level.addFreshEntity(c);
        return c;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The default is true, so a freshly constructed instance counts as asleep until wake or a
        // load with Dormant false changes it.
        builder.define(DORMANT, true);
    }

    @Override
    protected void registerGoals() {
        // Only FloatGoal moves it. Everything else about movement comes from choose and the move
        // ticks, which call the navigation and move control themselves.
        goalSelector.addGoal(0, new FloatGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate refuses every player while dormant, so a sleeping boss never picks a
        // target on its own. HurtByTargetGoal can still fire, but tick clears the target on each
        // dormant tick.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (t, l) -> !isDormant()));
    }

    // ── state ───────────────────────────────────────────────────────────

    public boolean isDormant() { return entityData.get(DORMANT); }

    @Override public int animAction() { return isDormant() ? WAKE : 0; }
    @Override public int infectionPerHit() { return 10; }

    // ── stir: a twitch every so often in its sleep ──

    /** A restless twitch while asleep: a sound and some dust, never wakes it. */
    public void stir() {
        // Does nothing while awake, while a move is already running, or on the client. Starting
        // STIR also blocks another stir until that move is over.
        if (!isDormant() || inMove() || !(level() instanceof ServerLevel level)) return;
        startMove(STIR, STIR_TICKS);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_STIR.get(),
                SoundSource.HOSTILE, 2.5f, 0.9f + random.nextFloat() * 0.15f);
        // Six random probes along the hull, from 4.5 blocks ahead to 4.5 behind, each 1.6 to 2.6
        // blocks out on a random side. Dust uses the block just below the probe, and a probe over
        // air emits nothing.
        for (int i = 0; i < 6; i++) {
            Vec3 p = along(random.nextDouble() * 9 - 4.5, 0.1,
                    (random.nextBoolean() ? 1 : -1) * (1.6 + random.nextDouble()));
            BlockState under = level.getBlockState(BlockPos.containing(p.x, getY() - 0.2, p.z));
            if (!under.isAir()) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    p.x, getY() + 0.1, p.z, 4, 0.3, 0.05, 0.3, 0.0);
        }
    }

    /** Wake it up, start the boss fight and target whoever woke it. */
    public void wake(LivingEntity by) {
        // The dormant check makes waking happen once: a second call after DORMANT is cleared
        // returns at once. The client side is skipped because sound, the bar and targets are
        // server work.
        if (!isDormant() || !(level() instanceof ServerLevel level)) return;
        entityData.set(DORMANT, false);
        startMove(WAKE, WAKE_TICKS);
        HauntState.moment("rosemont.congregation");
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_WAKE.get(),
                SoundSource.HOSTILE, 4.0f, 1.0f);
        bossEvent.setVisible(true);
        // music decrements before testing, so the theme first plays on the 30th awake tick after
        // waking.
        musicIn = 30;
        if (by != null && by.isAlive()) setTarget(by);
    }

    // ── tick ────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // The server-only part below starts after the parent tick has run on both sides.
        super.tick();
        // Body and head are locked to the movement yaw on both sides, so the model only ever faces
        // where the hull is pointed.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        if (!(level() instanceof ServerLevel level)) return;

        // Runs before the death check so the parts keep following, and get recreated, during the
        // death animation.
        parts(level);
        if (isDeadOrDying()) return;                 // the death effects have their own clock
        if (isDormant()) {
            // A sleeping boss stays where it lies: the path is dropped, horizontal speed is zeroed
            // and only downward vertical speed is kept, so it can fall but never rise or slide.
            getNavigation().stop();
            setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
            setTarget(null);
            // now and then it stirs in its sleep, without ever going anywhere
            if (tickCount % 20 == 0 && random.nextInt(45) == 0) stir();
            // and it bleeds a little while it sleeps
            if (tickCount % 40 == 0 && random.nextInt(3) == 0) {
                // Rolled every 40 ticks at 1 in 3, so a drip appears on average every 120 ticks,
                // somewhere within 3 blocks of the centre and 1.7 blocks out on either side.
                Vec3 p = along(random.nextDouble() * 6 - 3, 1.2 + random.nextDouble(),
                        (random.nextBoolean() ? 1 : -1) * 1.7);
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0.0);
            }
            return;
        }

        // awake: the cooldowns tick down, music and bar keep up
        ramCd--;
        handsCd--;
        choirCd--;
        maulCd--;
        keepBossBar(level);
        music(level);

        // Only one branch runs per tick. A move that ends this tick leaves the next choice to the
        // following tick, because choose runs only in the default branch.
        int m = currentMove();
        switch (m) {
            case WAKE          -> tickWake(level);
            case RAM_WIND      -> tickWind(level);
            case RAM           -> tickRam(level);
            case STUN          -> tickStun(level);
            case HANDS         -> tickHands(level);
            case CHOIR         -> tickChoir(level);
            case MAUL          -> tickMaul(level);
            default -> choose(level);
        }

        // dust kicked up under the hull while it drives
        if (currentMove() == 0 && getDeltaMovement().horizontalDistanceSqr() > 2.0E-3 && tickCount % 3 == 0) {
            // currentMove is read again after the switch, so a tick on which choose started a move
            // raises no dust. The threshold 2.0E-3 on squared speed means roughly 0.045 blocks per
            // tick.
            Vec3 p = along(random.nextDouble() * 8 - 4, 0.1, random.nextDouble() * 2.6 - 1.3);
            BlockState under = level.getBlockState(BlockPos.containing(p.x, getY() - 0.2, p.z));
            if (!under.isAir()) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    p.x, getY() + 0.1, p.z, 2, 0.2, 0.0, 0.2, 0.0);
        }
    }

    // ── geometry: point along the hull (fwd = ahead, side = across the hull)

    public Vec3 along(double fwd, double up, double side) {
        // Maps hull coordinates to world space. Forward is (-sin yaw, cos yaw) and side is (cos
        // yaw, sin yaw). At yaw 0, along(3, 0, 2) lands 3 blocks toward +Z and 2 toward +X; at yaw
        // 90 forward becomes -X and side becomes +Z.
        float yaw = getYRot() * Mth.DEG_TO_RAD;           // MC: toward = (-sin, cos)
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
        double sx = Mth.cos(yaw),  sz = Mth.sin(yaw);
        return new Vec3(getX() + fx * fwd + sx * side,
                        getY() + up,
                        getZ() + fz * fwd + sz * side);
    }

    /**
     * The same forward unit vector as along, without the entity's position, for setting
     * velocities.
     */
    private Vec3 forward() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
    }

    /** (forward, side) coordinates of another entity in the hull's frame. */
    private double[] local(Entity e) {
        // Inverts along by projecting the offset onto the forward and side vectors. Ignores
        // height. At yaw 0, an entity 3 blocks toward +Z and 1 toward -X gives f = 3 and s = -1.
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        double dx = e.getX() - getX(), dz = e.getZ() - getZ();
        double f = -Mth.sin(yaw) * dx + Mth.cos(yaw) * dz;
        double s =  Mth.cos(yaw) * dx + Mth.sin(yaw) * dz;
        return new double[]{f, s};
    }

    /**
     * Called on every server tick. A part that was removed is rebuilt, and each part is then moved
     * 3.6 blocks ahead of or behind the centre along the current yaw.
     */
    private void parts(ServerLevel level) {
        // makePart may return null, so the null checks on the next lines guard the positioning;
        // creation is simply tried again on the next tick.
        if (front == null || front.isRemoved()) front = makePart(level, true);
        if (rear == null || rear.isRemoved()) rear = makePart(level, false);
        if (front != null) { Vec3 f = along(PART_OFFSET, 0, 0); front.setPos(f.x, f.y, f.z); }
        if (rear != null) { Vec3 r = along(-PART_OFFSET, 0, 0); rear.setPos(r.x, r.y, r.z); }
    }

    /**
     * Binds the part to this boss before adding it, so the part knows its owner and whether it is
     * the front from the moment it joins the level.
     */
    private CongregationPart makePart(ServerLevel level, boolean isFront) {
        CongregationPart p = ModRegistry.CONGREGATION_PART.get().create(level, EntitySpawnReason.TRIGGERED);
        if (p == null) return null;
        p.bind(this, isFront);
        Vec3 at = along(isFront ? PART_OFFSET : -PART_OFFSET, 0, 0);
        p.snapTo(at.x, at.y, at.z, getYRot(), 0);
        level.addFreshEntity(p);
        return p;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Runs for any removal reason, including unloading, so the parts, the boss bar viewers and
        // the theme for recorded listeners do not outlive the boss.
        super.remove(reason);
        if (front != null) front.discard();
        if (rear != null) rear.discard();
        bossEvent.removeAllPlayers();
        stopMusic();
    }

    // ── behaviour selector ──────────────────────────────────────────────

    private void choose(ServerLevel level) {
        // A missing or dead target halts the navigation, and no move starts.
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            getNavigation().stop();
            return;
        }
        // choirs at 75 / 50 / 25% health — it sings while it suffers
        if (choirs < 3 && getHealth() <= getMaxHealth() * (0.75f - 0.25f * choirs)) {
            // Thresholds for 400 max health are 300, then 200, then 100. If one hit takes health
            // from 310 to 150, this call raises choirs to 1 and sings. After that choir ends, 150
            // <= 200 still holds, so the next choose sings the second choir at once.
            choirs++;
            beginChoir(level);
            return;
        }
        // Hull-frame position of the target: [0] is distance ahead (negative is behind), [1] is
        // distance across. The tests below are checked in order, so maul wins over hands, hands
        // over ram, and ram over the timed choir.
        double[] l = local(target);
        double d = distanceTo(target);

        // maul the nose: only what is right in front of it
        if (maulCd <= 0 && l[0] > 2.0 && l[0] < 7.2 && Math.abs(l[1]) < 2.6) {
            // The maul window is a box 2 to 7.2 blocks ahead of the centre and under 2.6 blocks to
            // either side, roughly the area around the front part.
            maulCd = 45;
            getNavigation().stop();
            startMove(MAUL, MAUL_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_MAUL.get(),
                    SoundSource.HOSTILE, 2.5f, 0.9f + random.nextFloat() * 0.2f);
            return;
        }
        // hand-sweep: a shoulder, side-on and point-blank
        if (handsCd <= 0 && Math.abs(l[0]) < PART_OFFSET + 1.6 && Math.abs(l[1]) > 1.2 && Math.abs(l[1]) < 5.8) {
            // Fires when the target is within 5.2 blocks fore or aft of the centre and 1.2 to 5.8
            // blocks out to one side.
            handsCd = 50;
            getNavigation().stop();
            // The extra argument records which side was swept, +1 or -1 from the sign of the
            // across offset; tickHands reads it back through moveParam.
            startMove(HANDS, HANDS_TICKS, l[1] > 0 ? 1 : -1);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    ModRegistry.CONGREGATION_HANDS.get(), SoundSource.HOSTILE, 2.0f,
                    0.9f + random.nextFloat() * 0.2f);
            return;
        }
        // ram: open road to a sighted target
        if (ramCd <= 0 && d > 8 && d < 40 && hasLineOfSight(target)) {
            // Needs a target more than 8 and less than 40 blocks away and in line of sight. The
            // 150-tick cooldown starts with the wind-up, not when the ram ends.
            ramCd = 150;
            getNavigation().stop();
            startMove(RAM_WIND, 35);
            return;
        }
        // The timed choir needs the target within 24 blocks. Each choir, whether from this check
        // or from a health threshold, resets the cooldown to 520 ticks through beginChoir.
        if (choirCd <= 0 && d < 24) {
            beginChoir(level);
            return;
        }
        // otherwise: drive toward it; if pathing fails or is done, steer straight at it.
        if (tickCount % 10 == 0) {
            // Re-evaluated every 10 ticks. A failed moveTo or a finished path switches to straight
            // steering, which handles targets the pathfinder cannot reach with a hull this long.
            steerStraight = !getNavigation().moveTo(target, 1.0) || getNavigation().isDone();
        }
        // Crawl clears its operation after each tick it handles, so the wanted position has to be
        // set again on every choose tick to keep driving straight.
        if (steerStraight) getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.0);
    }

    /**
     * Shared by the health-gated and timed choirs, so either one delays the timed choir for
     * another 520 ticks.
     */
    private void beginChoir(ServerLevel level) {
        choirCd = 520;
        getNavigation().stop();
        startMove(CHOIR, CHOIR_TICKS);
    }

    // ── move ticks ──────────────────────────────────────────────────────

    private void tickWake(ServerLevel level) {
        // Holds still through the whole wake animation, with horns at ticks 12 and 30 and flesh
        // particles every third tick from 12 to 48.
        getNavigation().stop();
        int t = moveTicks();
        if (t == 12 || t == 30) {                    // two horn blasts
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_HORN.get(),
                    SoundSource.HOSTILE, 4.0f, t == 12 ? 0.8f : 0.7f);
        }
        if (t > 10 && t < 50 && t % 3 == 0) {        // flesh unrolling off the body
            Vec3 p = along(random.nextDouble() * 9 - 4.5, 0.2,
                    (random.nextBoolean() ? 1 : -1) * 1.6);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), p.x, p.y, p.z, 4, 0.3, 0.2, 0.3, 0.03);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y + 0.3, p.z, 1, 0.2, 0.1, 0.2, 0.01);
        }
        // moveTicks is compared with WAKE_TICKS, so waking lasts 70 ticks before choose runs
        // again.
        if (t >= WAKE_TICKS) endMove();
    }

    /**
     * A stationary wind-up. The hull only turns toward the target, and the turn is capped so it
     * can be seen coming.
     */
    private void tickWind(ServerLevel level) {
        getNavigation().stop();
        // Horizontal speed is zeroed every tick so any drift is cancelled, while gravity is kept.
        setDeltaMovement(0, getDeltaMovement().y, 0);
        LivingEntity target = getTarget();
        int t = moveTicks();
        // aim: slow, telegraphed turn
        if (target != null) {
            // atan2 gives the angle in radians from +X; multiplying by the degrees-per-radian
            // constant and subtracting 90 converts it to the game's yaw, where 0 faces +Z.
            float want = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * 57.2957763671875) - 90f;
            // At most 9 degrees per tick, so over the 30-tick wind-up the hull can swing as much
            // as 270 degrees. A target that keeps strafing fast enough can stay off the nose.
            float turn = Mth.clamp(Mth.wrapDegrees(want - getYRot()), -9f, 9f);
            setYRot(getYRot() + turn);
        }
        if (t == 2 || t == 15) {                     // horn and a headlight flash
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_HORN.get(),
                    SoundSource.HOSTILE, 4.0f, 1.0f);
            Vec3 lamp = along(HALF_LENGTH, 1.0, 0);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFF4C0), lamp.x, lamp.y, lamp.z,
                    1, 0, 0, 0, 0);
        }
        // The hit-memory set is cleared here, right before the ram starts, so each entity can be
        // hit once in every ram.
        if (t >= RAM_WIND_TICKS) {
            rammed.clear();
            startMove(RAM, 65);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_RAM.get(),
                    SoundSource.HOSTILE, 4.0f, 1.0f);
        }
    }

    /**
     * Each tick the ram drives straight along the yaw that was set at the end of the wind-up. It
     * clears soft blocks at the nose, hits entities at the front part once, and checks for a
     * crash.
     */
    private void tickRam(ServerLevel level) {
        int t = moveTicks();
        Vec3 f = forward();
        getNavigation().stop();
        // Only the horizontal velocity is overwritten, so the hull still falls and steps while
        // charging.
        setDeltaMovement(f.x * RAM_SPEED, getDeltaMovement().y, f.z * RAM_SPEED);

        // the grille takes what it takes: soft structures tear, hard ones answer back
        int hard = 0;
        // Nine probes 0.6 blocks beyond the nose: three lateral offsets, -1.3, 0 and 1.3, at each
        // of heights 0.5, 1.5 and 2.5. The 1.31 bound leaves room for rounding when 1.3 is added
        // twice.
        for (double side = -1.3; side <= 1.31; side += 1.3) for (int up = 0; up < 3; up++) {
            Vec3 p = along(HALF_LENGTH + 0.6, 0.5 + up, side);
            BlockPos bp = BlockPos.containing(p);
            BlockState s = level.getBlockState(bp);
            // Air and replaceable blocks, such as grass, neither slow the ram nor count as wall.
            if (s.isAir() || s.canBeReplaced()) continue;
            // Soft blocks are broken without drops. Solid blocks that are not soft count toward
            // the crash, and blocks that are neither solid nor soft are passed through.
            if (soft(s)) level.destroyBlock(bp, false, this);
            else if (s.isSolid()) hard++;
        }
        // the front part hits everything it touches, once per ram
        AABB box = front != null ? front.getBoundingBox().inflate(0.7, 0.2, 0.7) : getBoundingBox();
        // Uses the front part's box grown 0.7 blocks sideways and 0.2 up, or the whole hull box if
        // no front part exists. Entities already in rammed are filtered out before the loop.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && e.isAlive() && !rammed.contains(e.getUUID()))) {
            rammed.add(e.getUUID());
            // An entity is marked as rammed before its case is checked, so an infected that is
            // shoved is also not shoved again later in the same ram.
            if (e instanceof Infected) {
                e.push(f.x * 1.2, 0.4, f.z * 1.2);   // other infected are only shoved aside
            } else if (sweepHits(e) || e instanceof Mob) {
                // Full ram damage is 14 with the knockback values given. Infection is added and
                // the crash sound plays only when moveHit returns true.
                if (moveHit(level, e, 14f, 2.8, 0.7)) {
                    FleshInfection.add(e, 10);
                    level.playSound(null, e.getX(), e.getY(), e.getZ(),
                            ModRegistry.CONGREGATION_CRASH.get(), SoundSource.HOSTILE, 1.4f, 1.4f);
                }
            }
        }
        // smoke from the back, blood dripping from underneath
        if (t % 2 == 0) {
            Vec3 back = along(-HALF_LENGTH, 0.3, (random.nextDouble() - 0.5) * 2.4);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, back.x, back.y, back.z, 2, 0.3, 0.2, 0.3, 0.02);
            Vec3 under = along(random.nextDouble() * 8 - 4, 0.05,
                    (random.nextBoolean() ? 1 : -1) * 1.3);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), under.x, under.y, under.z, 2, 0.2, 0.05, 0.2, 0.05);
        }
        // Three or more solid, non-soft probes out of nine crash the boss. So does any horizontal
        // collision after tick 4; collisions during the first four ticks are ignored.
        if (hard >= 3 || (horizontalCollision && t > 4)) {
            crash(level);
            return;
        }
        if (t >= RAM_TICKS) {
            endMove();
            // Leaves 0.2 blocks per tick of forward speed after the ram instead of stopping dead.
            setDeltaMovement(f.x * 0.2, getDeltaMovement().y, f.z * 0.2);  // coast out of the ram
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_SKID.get(),
                    SoundSource.HOSTILE, 2.5f, 1.0f);
        }
    }

    /** breakable in a ram; everything else is a wall. */
    private static boolean soft(BlockState s) {
        // Blocks listed by name from the registry always break. The cradle is checked next and
        // never breaks. Anything whose destroy speed is negative never breaks either. The rest
        // break only when they fall in one of the listed tags or blocks, or are stairs with a
        // destroy speed of at most 2.
        if (s.is(ModRegistry.CAR_BODY.get()) || s.is(ModRegistry.SANDBAGS.get())
                || s.is(ModRegistry.FLESH_POOL.get()) || s.is(ModRegistry.HANGING_TISSUE.get())
                || s.is(ModRegistry.MEMBRANE_GLASS.get()) || s.is(ModRegistry.FLESH_PUSTULE.get())
                || s.is(ModRegistry.NERVE_STALK.get()) || s.is(ModRegistry.BLOOD_POOL_BLOCK.get())) return true;
        if (s.is(ModRegistry.MILITARY_CRADLE.get())) return false;
        // The destroy speed is read against an empty block getter at the origin, so only the block
        // state's own value matters, not where it sits.
        return !(s.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) < 0)
                && (s.is(BlockTags.IMPERMEABLE) || s.is(BlockTags.WOOL) || s.is(BlockTags.FENCES)
                || s.is(BlockTags.WALLS) || s.is(BlockTags.LEAVES) || s.is(BlockTags.WOOL_CARPETS)
                || s.is(BlockTags.BEDS) || s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS)
                || s.is(Blocks.LANTERN) || s.is(Blocks.BARREL) || s.is(Blocks.COMPOSTER)
                || s.is(Blocks.IRON_BARS) || s.is(Blocks.SCAFFOLDING) || s.is(Blocks.HAY_BLOCK)
                || s.getBlock() instanceof IronBarsBlock
                || (s.getBlock() instanceof StairBlock && !(
                        s.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) > 2f)));
    }

    /**
     * Starts the stun that driverExposed reports, stops horizontal motion, and plays the impact at
     * the nose. The block particles use the block just beyond the nose, the same spot that tickRam
     * probes.
     */
    private void crash(ServerLevel level) {
        startMove(STUN, 65);
        setDeltaMovement(0, getDeltaMovement().y, 0);
        Vec3 nose = along(HALF_LENGTH, 1.2, 0);
        level.playSound(null, nose.x, nose.y, nose.z, ModRegistry.CONGREGATION_CRASH.get(),
                SoundSource.HOSTILE, 4.0f, 0.8f);
        level.sendParticles(ParticleTypes.EXPLOSION, nose.x, nose.y, nose.z, 2, 0.6, 0.4, 0.6, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, nose.x, nose.y, nose.z, 14, 0.8, 0.6, 0.8, 0.04);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), nose.x, nose.y, nose.z, 20, 0.8, 0.6, 0.8, 0.06);
        BlockState in = level.getBlockState(BlockPos.containing(along(HALF_LENGTH + 0.6, 1.0, 0)));
        if (!in.isAir()) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, in),
                nose.x, nose.y, nose.z, 40, 1.0, 0.8, 1.0, 0.15);
        // Every non-spectator player within 10 blocks of the hull box is jolted upward by 0.25,
        // whether or not the ram hit them.
        for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(10),
                p -> !p.isSpectator())) {
            p.push(0, 0.25, 0);
            p.syncVelocity = true;
        }
    }

    /**
     * The boss is held in place for the whole stun, and that is the window in which hits on the
     * front part are tripled.
     */
    private void tickStun(ServerLevel level) {
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        int t = moveTicks();
        if (t % 4 == 0) {                            // the hiss
            Vec3 nose = along(HALF_LENGTH - 0.4, 1.6 + random.nextDouble(), (random.nextDouble() - 0.5) * 2);
            level.sendParticles(ParticleTypes.CLOUD, nose.x, nose.y, nose.z, 1, 0.1, 0.1, 0.1, 0.03);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, nose.x, nose.y, nose.z, 2, 0.3, 0.3, 0.3, 0.1);
        }
        if (t >= STUN_TICKS) {                       // shift into reverse and pull clear
            endMove();
            Vec3 f = forward();
            // Backs away at 0.35 blocks per tick, opposite to its facing, to pull clear of the
            // wall it hit.
            setDeltaMovement(-f.x * 0.35, getDeltaMovement().y, -f.z * 0.35);
        }
    }

    /** the driver is exposed while it is stunned. */
    public boolean driverExposed() { return currentMove() == STUN; }

    /**
     * Damage lands only on tick 9. The remaining ticks up to 26 are recovery, with the navigation
     * stopped.
     */
    private void tickHands(ServerLevel level) {
        getNavigation().stop();
        int t = moveTicks();
        if (t == HANDS_GRAB) {
            double side = moveParam();
            // The search box is the hull box grown 6.5 blocks horizontally and 2 vertically.
            // sweepHits filters it first, then the hull-frame tests below narrow it further.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(PART_OFFSET + 2.9, 2.0, PART_OFFSET + 2.9), this::sweepHits)) {
                double[] l = local(e);
                if (Math.abs(l[0]) > 5.6) continue;
                // Multiplying by the stored side sign makes this one test work for both sides.
                // With side = +1, an entity 3 blocks across on the negative side gives -3 < 1 and
                // is skipped. An entity 0.5 blocks across is also skipped, since it lies under the
                // hull.
                if (l[1] * side < 1.0) continue;                  // only on the swept side
                if (Math.abs(l[1]) > 6.2) continue;
                if (moveHit(level, e, 5f, 0, 0)) {
                    FleshInfection.add(e, 8);
                    // The push points from the victim to the boss centre, flattened to horizontal.
                    // If the two share an exact centre, normalize yields a zero vector and the
                    // push is only upward.
                    Vec3 in = position().subtract(e.position()).multiply(1, 0, 1).normalize();
                    e.push(in.x * 0.7, 0.15, in.z * 0.7);     // pulled in toward the body
                    e.syncVelocity = true;
                    // Amplifier 2 means Slowness III for 30 ticks, long enough to make leaving the
                    // hull's reach hard.
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 2, false, true, true));
                    level.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 1, e.getZ(), 10, 0.3, 0.4, 0.3, 0.04);
                }
            }
        }
        if (t >= HANDS_TICKS) endMove();
    }

    /**
     * A 56-tick song. The sound plays on tick 4, the effects peak on tick 14, and infected rise on
     * ticks 22, 30 and 38.
     */
    private void tickChoir(ServerLevel level) {
        getNavigation().stop();
        int t = moveTicks();
        if (t == 4) level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_CHOIR.get(),
                SoundSource.HOSTILE, 5.0f, 1.0f);
        if (t == CHOIR_PEAK) {
            for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(16), p -> !p.isSpectator() && !p.isCreative())) {
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0, false, true, true));
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0, false, false, true));
            }
            LivingEntity target = getTarget();
            // Nearby infected mobs, within 64 blocks horizontally and 20 vertically, take the
            // boss's target only if they have none, so their current fights are left alone.
            for (Mob m : level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(64, 20, 64),
                    m -> m instanceof Infected && m != this && m.isAlive())) {
                if (target != null && m.getTarget() == null) m.setTarget(target);
            }
            level.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY() + 2, getZ(), 1, 0, 0, 0, 0);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 2, getZ(), 40, 2.5, 1.0, 2.5, 0.08);
        }
        // up to three infected rise beside it, one every eight ticks
        if (t == CHOIR_PEAK + 8 || t == CHOIR_PEAK + 16 || t == CHOIR_PEAK + 24) {
            // Turns ticks 22, 30 and 38 into indices 0, 1 and 2.
            int i = (t - (CHOIR_PEAK + 8)) / 8;
            // Spawn points in hull space: index 0 at 2.6 ahead and 2.6 to the +side, index 1 at
            // 1.4 behind and 2.6 to the -side, index 2 at 0.6 ahead and 2.6 to the +side. Each
            // faces 90 degrees off the hull toward its side.
            Vec3 door = along(i == 0 ? PART_OFFSET - 1 : (i == 1 ? -1.4 : 0.6),
                    0, (i == 1 ? -1 : 1) * (PART_OFFSET - 1));
            BlockPos stand = BlockPos.containing(door);
            // A rise needs two blocks of air, at the spot and above it. A blocked spot is simply
            // skipped, which is why a choir raises up to three and not always three.
            if (level.getBlockState(stand).isAir() && level.getBlockState(stand.above()).isAir()) {
                InfectedHuman e = InfectedHuman.rise(level, ModRegistry.INFECTED_CIVILIAN.get(),
                        Vec3.atBottomCenterOf(stand), getYRot() + (i == 1 ? -90 : 90),
                        random.nextInt(4), null);
                if (e != null && getTarget() != null) e.setTarget(getTarget());
            }
        }
        if (t >= CHOIR_TICKS) endMove();
    }

    /**
     * The maul runs in three stages: the hull turns toward the target until tick 6, lunges on tick
     * 8, and hits on tick 10. It ends on tick 22.
     */
    private void tickMaul(ServerLevel level) {
        int t = moveTicks();
        LivingEntity target = getTarget();
        getNavigation().stop();
        // Turning is capped at 6 degrees per tick, tighter than the 9 used in the wind-up, and
        // stops three ticks before the hit so the lunge cannot be re-aimed at the last moment.
        if (t < MAUL_HIT - 3 && target != null) {
            float want = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * 57.2957763671875) - 90f;
            setYRot(getYRot() + Mth.clamp(Mth.wrapDegrees(want - getYRot()), -6f, 6f));
        }
        if (t == MAUL_HIT - 2) {                     // surge
            Vec3 f = forward();
            // A single impulse of 0.45 blocks per tick forward. It is not renewed, so normal
            // movement and friction take over afterwards.
            setDeltaMovement(f.x * 0.45, getDeltaMovement().y, f.z * 0.45);
        }
        if (t == MAUL_HIT) {
            // With a front part, the hit area is its box grown 1.4 blocks sideways and 0.4 up.
            // Without one, the hull box grown 2 blocks all round is used instead.
            AABB box = front != null ? front.getBoundingBox().inflate(1.4, 0.4, 1.4) : getBoundingBox().inflate(2);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, this::sweepHits)) {
                if (moveHit(level, e, 9f, 1.6, 0.45)) {
                    FleshInfection.add(e, infectionPerHit());
                    level.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 1, e.getZ(), 12, 0.3, 0.4, 0.3, 0.05);
                }
            }
        }
        if (t >= MAUL_TICKS) endMove();
    }

    // ── damage in, from its parts ────────────────────────────────────────

    /** A part took a hit. The exposed driver takes triple damage. */
    public boolean hurtFromPart(ServerLevel level, CongregationPart part, DamageSource source, float amount) {
        // Tripling needs both the front part and an active stun. Rear-part hits, and front hits
        // outside the stun, pass through unchanged. An 8-damage hit on the front during the stun
        // reaches hurtServer as 24.
        boolean weak = part.isFront() && driverExposed();
        if (weak) {
            Vec3 at = part.position().add(0, 1.6, 0);
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 16, 0.5, 0.5, 0.5, 0.2);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), at.x, at.y, at.z, 10, 0.4, 0.4, 0.4, 0.06);
            level.playSound(null, at.x, at.y, at.z, ModRegistry.CONGREGATION_DRIVER.get(),
                    SoundSource.HOSTILE, 2.0f, 0.9f + random.nextFloat() * 0.2f);
        }
        // Routed through this class's own hurtServer, so the immunities and the wake rule also
        // apply to hits on the parts.
        return hurtServer(level, source, weak ? amount * 3f : amount);
    }

    /**
     * Rejected damage types return false before anything else, so they neither hurt nor wake the
     * boss.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // immune to suffocation, cramming, falling and drowning
        if (source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.DROWN)) return false;
        // Only a living attacker that is not infected, using damage that does not bypass
        // invulnerability, wakes it. Environmental damage and hits from infected allies leave it
        // asleep while still doing damage through the parent call.
        if (isDormant() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && source.getEntity() instanceof LivingEntity by && !(by instanceof Infected)) {
            wake(by);
        }
        return super.hurtServer(level, source, amount);
    }

    @Override public boolean isPushable() { return false; }
    @Override public boolean removeWhenFarAway(double distanceSquared) { return false; }
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Slowness and levitation are refused outright. Every other effect goes through the
        // parent's own rules.
        return effect.getEffect() != MobEffects.SLOWNESS && effect.getEffect() != MobEffects.LEVITATION
                && super.canBeAffected(effect);
    }

    /**
     * Progress is updated on every tick. Membership is checked once a second: players on another
     * level are dropped, and players on this level are kept only if they are within 64 blocks and
     * not spectating.
     */
    private void keepBossBar(ServerLevel level) {
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (tickCount % 20 != 0) return;
        // Iterates over a copy because removePlayer changes the set being walked.
        for (ServerPlayer p : List.copyOf(bossEvent.getPlayers())) {
            if (p.level() != level) bossEvent.removePlayer(p);
        }
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(this) < 64 * 64 && !p.isSpectator()) bossEvent.addPlayer(p);
            else bossEvent.removePlayer(p);
        }
    }

    /** the boss theme, then again every three minutes while it's still awake. */
    private void music(ServerLevel level) {
        // When the countdown expires, every player within 64 blocks at that moment has the city
        // music stopped, is recorded as a listener, and gets the theme sent at their own position
        // with a random seed.
        if (--musicIn > 0) return;
        musicIn = MUSIC_EVERY;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(this) < 64 * 64) {
                RosemontEvents.stopCityMusic(p);
                // Listeners are added but never removed here, so someone who walked away still
                // gets the stop packet when the boss dies or is removed.
                listening.add(p.getUUID());
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.MUSIC_MINIBOSS.getHolder().orElseThrow(), SoundSource.RECORDS,
                        p.getX(), p.getY(), p.getZ(), 1.0f, 1.0f, level.getRandom().nextLong()));
            }
        }
    }

    /**
     * Listeners are looked up across the whole server, not just this level, so players who changed
     * dimension are still reached. The set is emptied after each call, so a second call sends
     * nothing.
     */
    private void stopMusic() {
        if (!(level() instanceof ServerLevel level)) return;
        for (UUID id : listening) {
            // Players who have since logged out return null and are skipped.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) p.connection.send(new ClientboundStopSoundPacket(
                    ModRegistry.MUSIC_MINIBOSS.get().location(), SoundSource.RECORDS));
        }
        listening.clear();
    }

    // ── death ────────────────────────────────────────────────────────────

    @Override protected int extraDeathDuration() { return 90; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // tick counts up from the start of dying. Tick 0 closes the bar and music, ticks 0 to 69
        // scatter debris every third tick, tick 36 is the collapse, and tick 72 is the final burst
        // and risers.
        if (tick == 0) {
            bossEvent.removeAllPlayers();
            bossEvent.setVisible(false);
            stopMusic();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_DEATH.get(),
                    SoundSource.HOSTILE, 5.0f, 1.0f);
            HauntState.moment("rosemont.congregation_dead");
        }
        if (tick < 70 && tick % 3 == 0) {            // it comes apart
            Vec3 p = along(random.nextDouble() * 9 - 4.5, 0.5 + random.nextDouble() * 2.5,
                    (random.nextDouble() - 0.5) * 3);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), p.x, p.y, p.z, 4, 0.3, 0.3, 0.3, 0.04);
            level.sendParticles(ParticleTypes.SMOKE, p.x, p.y, p.z, 2, 0.2, 0.2, 0.2, 0.02);
            if (random.nextInt(3) == 0) level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 4, 0.3, 0.3, 0.3, 0.1);
        }
        if (tick == 36) {                            // the collapse
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CONGREGATION_CRASH.get(),
                    SoundSource.HOSTILE, 4.0f, 0.6f);
            level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.5, getZ(), 3, 3, 0.3, 3, 0.0);
        }
        if (tick == 72) {                            // a mass, and a crowd
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 1.5, getZ(), 80, 3, 1, 3, 0.1);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            ModRegistry.FLESH_MASS.get().defaultBlockState()),
                    getX(), getY() + 1.5, getZ(), 90, 3, 1, 3, 0.25);
            level.sendParticles(new DustParticleOptions(0x7A0A1E, 2.0f), getX(), getY() + 1.5, getZ(), 40, 3, 1, 3, 0);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.FLESH_PUSTULE_BURST.get(),
                    SoundSource.HOSTILE, 4.0f, 0.5f);
            // up to four infected crawl out of the wreck, alternating sides
            for (int i = 0; i < 4; i++) {
                // Four spots at -3, -1, 1 and 3 blocks along the hull, alternating 2.8 blocks to
                // the +side and -side. Each spot needs two air blocks, like the choir rises, so
                // fewer than four may appear.
                Vec3 at = along(-3.0 + 2.0 * i, 0, (i % 2 == 0 ? 1 : -1) * 2.8);
                BlockPos stand = BlockPos.containing(at);
                if (!level.getBlockState(stand).isAir() || !level.getBlockState(stand.above()).isAir()) continue;
                InfectedHuman.rise(level, ModRegistry.INFECTED_CIVILIAN.get(),
                        Vec3.atBottomCenterOf(stand), random.nextFloat() * 360f,
                        random.nextInt(4), null);
            }
            // three seconds later the watcher speaks to everyone nearby
            List<ServerPlayer> near = level.getEntitiesOfClass(ServerPlayer.class,
                    getBoundingBox().inflate(48), p -> true);
            if (!near.isEmpty()) {
                // The player list is taken at tick 72 and the message is sent 60 ticks later.
                // Players removed in the meantime are skipped, and players who arrive later are
                // not added.
                HauntingEvents.later(level.getServer(), 60, () -> {
                    for (ServerPlayer p : near) if (!p.isRemoved())
                        p.sendSystemMessage(HauntingEvents.watcherSays(
                                "that was everyone who was on the 6:40."));
                });
            }
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean player) {
        // Fixed extras on top of the parent drops: 2 serum, 3 to 6 meat, 4 to 8 iron ingots and 2
        // to 4 car body items, because random.nextInt(n) yields 0 to n-1.
        super.dropCustomDeathLoot(level, source, player);
        spawnAtLocation(level, new ItemStack(ModRegistry.BLOOM_SERUM.get(), 2));
        spawnAtLocation(level, new ItemStack(ModRegistry.TAINTED_MEAT.get(), 3 + random.nextInt(4)));
        spawnAtLocation(level, new ItemStack(Items.IRON_INGOT, 4 + random.nextInt(5)));
        spawnAtLocation(level, new ItemStack(ModRegistry.CAR_BODY_ITEM.get(), 2 + random.nextInt(3)));
    }

    @Override protected Item headItem() { return null; }

    // ── volume & ambience ────────────────────────────────────────────────

    @Override public int getAmbientSoundInterval() { return 120; }
    @Override protected SoundEvent getAmbientSound() {
        return isDormant() ? ModRegistry.CONGREGATION_SLEEP.get() : ModRegistry.CONGREGATION_IDLE.get();
    }
    @Override protected SoundEvent getHurtSound(DamageSource damageSource) { return ModRegistry.CONGREGATION_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return null; }   // deathEffects owns the ending
    @Override protected float getSoundVolume() { return 3.0f; }
    @Override protected SoundEvent getStepSound() { return ModRegistry.CONGREGATION_STEP.get(); }

    // ── persistence ──────────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only dormancy and the choir count are saved. Cooldowns and any running move start fresh
        // on load.
        output.putBoolean("Dormant", isDormant());
        output.putInt("Choirs", choirs);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without the Dormant key loads the boss awake, unlike a fresh spawn, which starts
        // asleep.
        entityData.set(DORMANT, input.getBooleanOr("Dormant", false));
        this.choirs = input.getIntOr("Choirs", 0);
        // An awake boss loaded from disk shows its bar again and restarts the theme 40 awake ticks
        // later. The listener set is not saved, so players who heard the theme before the save are
        // not sent a stop packet for it.
        if (!isDormant()) {
            bossEvent.setVisible(true);
            musicIn = 40;
        }
    }

    // ── the mover: turns slowly toward its goal and slows down while turning

    static final class Crawl extends MoveControl {
        /**
         * Steers by yaw alone. Paths and setWantedPosition only set the goal; the hull then turns
         * toward it and sets a forward speed.
         */
        Crawl(Mob mob) { super(mob); }

        @Override
        public void tick() {
            // Any operation other than MOVE_TO, including the WAIT left by the previous tick,
            // stops forward drive.
            if (this.operation != Operation.MOVE_TO) { mob.setZza(0); return; }
            // Dropping back to WAIT means each call to setWantedPosition drives for exactly one
            // tick.
            this.operation = Operation.WAIT;
            double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
            // Within half a block of the goal (0.25 squared) it stops, so it does not circle
            // around the point.
            if (dx * dx + dz * dz < 0.25) { mob.setZza(0); return; }
            float want = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90f;
            // rotlerp turns at most 4 degrees per tick, so a full reversal takes 45 ticks.
            mob.setYRot(rotlerp(mob.getYRot(), want, 4f));
            float off = Math.abs(Mth.wrapDegrees(want - mob.getYRot()));
            float speed = (float) (this.speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
            // Speed is scaled by the angle still left after turning: full above nothing, 0.6 when
            // over 25 degrees off and 0.25 when over 60. A goal 90 degrees to the side leaves 86
            // degrees after one turn, so at the base speed of 0.2 it crawls at 0.05.
            mob.setSpeed(off > 60f ? speed * 0.25f : (off > 25f ? speed * 0.6f : speed));
        }
    }
}
