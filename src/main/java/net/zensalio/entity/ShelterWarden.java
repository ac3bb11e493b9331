/*
 * Runs a boss mob on the server that waits dormant, invisible and immobile until wake clears the
 * synced DORMANT flag, starts the EMERGE move and shows its boss bar. Each awake tick counts down
 * three attack cooldowns, refreshes the boss bar and music, then dispatches on the current move.
 * When the current move matches none of the listed moves, choose picks, in order: a one-time flood
 * at half health, a close bite, a charging slam, wall arms, or else walking toward the target. A
 * slam that ends on a wall leads to DAZED, and overload forces SHOCKED once. The dormant, flooded
 * and overloaded flags survive saving, and both removal and death clear the boss bar and stop the
 * music for every player recorded in listening.
 */
package net.zensalio.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.ShelterEvents;

/**
 * The Shelter Warden boss. Dormant and invisible until something wakes it; then it
 * charges, bites, bursts arms out of the walls around players and floods the shelter
 * once at half health.
 */
public class ShelterWarden extends CreepypastaEntity implements Infected {

    // moves
    public static final int EMERGE = 1, EMERGE_TICKS = 80;
    /**
     * SLAM_WIND is the wind-up length in move ticks: before it the warden stands and re-aims; from
     * it on it charges until SLAM_TICKS or a wall stops it.
     */
    public static final int SLAM = 2, SLAM_WIND = 18, SLAM_TICKS = 60;
    /**
     * BITES holds the move tick at which each of the four bites lands; each bite's sound plays
     * four ticks earlier, and BITE_ANGLE supplies the matching direction by index.
     */
    public static final int MOUTHS = 3, MOUTHS_TICKS = 38, BITES[] = {10, 16, 22, 28};
    /**
     * Degrees subtracted from the body yaw to get each bite's centre direction; entry i pairs with
     * BITES[i].
     */
    public static final float[] BITE_ANGLE = {-100f, -34f, 34f, 100f};
    /**
     * GRABS_HIT is the one move tick on which the wall arms are sprouted.
     */
    public static final int GRABS = 4, GRABS_TICKS = 34, GRABS_HIT = 13;
    public static final int FLOOD = 5, FLOOD_TICKS = 70;
    public static final int DAZED = 6, DAZED_TICKS = 40;
    public static final int SHOCKED = 7, SHOCKED_TICKS = 60;

    /**
     * Synced, so clients also see dormancy; it drives animAction, the player-targeting filter,
     * damage refusal and the ambient sound.
     */
    private static final EntityDataAccessor<Boolean> DORMANT = SynchedEntityData.defineId(ShelterWarden.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * Ticks between music restarts; at 20 ticks per second 3600 is three minutes.
     */
    private static final int MUSIC_EVERY = 3600;

    /**
     * Created hidden by the constructor; made visible by wake or by loading an awake warden, and
     * hidden again in deathEffects.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.zensalio.shelter_warden")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Tick countdowns, decremented every awake tick; choose allows a move only once its value is
     * zero or below and resets it when the move starts, so these first values stagger the opening
     * attacks.
     */
    private int slamCd = 120, mouthsCd = 40, grabsCd = 80;
    /**
     * flooded limits the half-health flood to once and overloaded limits overload to once; both
     * are saved.
     */
    private boolean flooded, overloaded;
    /**
     * Unit horizontal direction of the current slam; null until the first slam, in which case
     * tickSlam falls back to the facing yaw.
     */
    private Vec3 charge;
    /**
     * UUIDs already hit by the current charge, so each entity is trampled at most once; cleared
     * when choose starts a slam.
     */
    private final Set<UUID> trampled = new HashSet<>();
    /**
     * Players who were sent the music, kept so stopMusic can reach them even after they walk out
     * of range.
     */
    private final Set<UUID> listening = new HashSet<>();
    /**
     * Countdown to the next music start; music() decrements before testing, so a value of 30 fires
     * on the 30th awake tick.
     */
    private int musicIn;

    public ShelterWarden(EntityType<? extends ShelterWarden> type, Level level) {
        super(type, level);
        this.xpReward = 300;
        this.bossEvent.setVisible(false);
        // Together with removeWhenFarAway returning false, keeps the boss from despawning.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 400f)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 8f)
                .add(Attributes.ARMOR, 8f)
                .add(Attributes.FOLLOW_RANGE, 48f)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0f)
                .add(Attributes.STEP_HEIGHT, 1.0f);
    }

    /** Facing is the body's Y yaw. Returns null when the entity can't be created. */
    public static ShelterWarden spawn(ServerLevel level, Vec3 at, float yaw, boolean awake) {
        // Returns null early without touching the level when the type cannot create the entity.
        ShelterWarden w = ModRegistry.SHELTER_WARDEN.get().create(level, EntitySpawnReason.STRUCTURE);
        if (w == null)
            return null;
        // Body and head yaw are set separately from the entity yaw so all three face the same way
        // from the first tick.
        w.snapTo(at.x, at.y, at.z, yaw, 0f);
        w.yBodyRot = yaw;
        w.yHeadRot = yaw;
        // Dormancy and invisibility are set before the entity is added to the level, so a dormant
        // warden never enters the level visible.
        w.entityData.set(DORMANT, !awake);
        w.setInvisible(!awake);
        level.addFreshEntity(w);
        // Woken only after being added; with a null waker no target is set and the target goals
        // pick one later.
        if (awake)
            w.wake(null);
        return w;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DORMANT, false);
    }

    @Override
    protected void registerGoals() {
        // Retaliation outranks the player search.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate rejects every player while dormant; tick also clears any target on each
        // dormant tick.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
                (target, lvl) -> !isDormant()));
    }

    public boolean isDormant() {
        return entityData.get(DORMANT);
    }

    @Override
    public int animAction() {
        // While dormant the animation action reports EMERGE; awake, it reports 0 and leaves the
        // animation to the current move.
        return isDormant() ? EMERGE : 0;
    }

    @Override
    public int infectionPerHit() {
        return 20;
    }

    /** Wake from the floor and go after whatever woke it. */
    public void wake(LivingEntity by) {
        // Returns when the warden is already awake and emerging, so repeated wakes do not restart
        // the emergence; an awake warden in any other move is sent back through EMERGE.
        if (!isDormant() && currentMove() == EMERGE)
            return;
        if (!(level() instanceof ServerLevel level))
            return;
        entityData.set(DORMANT, false);
        setInvisible(false);
        // hurtServer refuses all damage while the current move is EMERGE.
        startMove(EMERGE, EMERGE_TICKS + 5);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_EMERGE.get(),
                SoundSource.HOSTILE, 5f, 1f);
        bossEvent.setVisible(true);
        // The first music start comes 30 ticks after waking.
        musicIn = 30;
        // A null or dead waker leaves the current target unchanged.
        if (by != null && by.isAlive())
            setTarget(by);
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies and a dying warden skip all behaviour; death visuals come from
        // deathEffects instead.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying())
            return;
        // Cooldowns, boss bar and music do not advance while dormant; each tick the target, path
        // and velocity are cleared so it stays in place.
        if (isDormant()) {
            setTarget(null);
            getNavigation().stop();
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        slamCd--;
        mouthsCd--;
        grabsCd--;
        keepBossBar(level);
        music(level);

        switch (currentMove()) {
            case EMERGE -> tickEmerge(level);
            case SLAM -> tickSlam(level);
            case MOUTHS -> tickMouths(level);
            case GRABS -> tickGrabs(level);
            case FLOOD -> tickFlood(level);
            case DAZED, SHOCKED -> tickStunned(level);
            default -> choose(level);
        }
        // blood drips off it, always
        if (tickCount % 17 == 0) {
            // Runs once every 17 ticks, whatever move is active.
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 2.0, getZ(), 2,
                    0.8, 0.6, 0.8, 0.0);
        }
    }

    // Movement

    private void turnTo(Entity e, float perTick) {
        double dx = e.getX() - getX();
        double dz = e.getZ() - getZ();
        // Yaw from the horizontal offset: a target straight along +Z gives atan2(1, 0) = 90
        // degrees, minus 90 = 0, which is south-facing in Minecraft yaw.
        float want = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
        // Turns by at most perTick degrees toward the wanted yaw, taking the shorter way around.
        float yaw = Mth.approachDegrees(getYRot(), want, perTick);
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    private void tickEmerge(ServerLevel level) {
        int t = moveTicks();
        getNavigation().stop();
        // Cancels horizontal and upward motion but keeps any fall, so it still settles onto the
        // floor.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        // debris of the block behind it, plus blood, while it comes up
        if (t % 4 == 0 && t < EMERGE_TICKS - 20) {
            // Samples the block two behind it and one up; air falls back to shelter concrete so
            // the debris always has a texture. With t below 60 and a multiple of 4, this runs 15
            // times.
            BlockPos at = blockPosition().relative(getDirection().getOpposite(), 2).above();
            BlockState s = level.getBlockState(at);
            if (s.isAir())
                s = ModRegistry.SHELTER_CONCRETE.get().defaultBlockState();
            level.sendParticles(
                    new BlockParticleOption(net.minecraft.core.particles.ParticleTypes.BLOCK, s),
                    getX(), getY() + 1.5, getZ(), 14, 1.2, 1.0, 1.2, 0.2);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 2.0, getZ(), 6,
                    1.0, 0.8, 1.0, 0.05);
        }
        // The roar lands partway through the 80-tick emergence.
        if (t == 46)
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_ROAR.get(),
                    SoundSource.HOSTILE, 5f, 0.9f);
    }

    // at half health it floods the shelter, once.

    private void choose(ServerLevel level) {
        LivingEntity target = getTarget();
        // no living target: stand still
        if (target == null || !target.isAlive()) {
            getNavigation().stop();
            return;
        }
        // Checked before the attacks, so the flood takes priority the first time health is at or
        // below half (200 of the 400 base maximum) while a living target exists, at any distance.
        if (!flooded && getHealth() <= getMaxHealth() * 0.5f) {
            flooded = true;
            getNavigation().stop();
            startMove(FLOOD, FLOOD_TICKS + 5);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_ROAR.get(),
                    SoundSource.HOSTILE, 6f, 0.75f);
            return;
        }
        double d = distanceTo(target);
        boolean sees = hasLineOfSight(target);
        // Bite first when close; no line of sight is needed.
        if (mouthsCd <= 0 && d < 4.8) {
            mouthsCd = 50 + random.nextInt(30);
            getNavigation().stop();
            faceTarget(target);
            startMove(MOUTHS, MOUTHS_TICKS + 4);
            return;
        }
        // Slam needs a distance strictly between 5 and 22, line of sight, and a height gap under
        // 2.5 blocks.
        if (slamCd <= 0 && d > 5 && d < 22 && sees && Math.abs(target.getY() - getY()) < 2.5) {
            slamCd = 160 + random.nextInt(60);
            getNavigation().stop();
            faceTarget(target);
            trampled.clear();
            Vec3 to = target.position().subtract(position());
            // Flattened and normalised: an offset of (6, 3, 8) becomes (6, 0, 8) and then (0.6, 0,
            // 0.8).
            charge = new Vec3(to.x, 0, to.z).normalize();
            startMove(SLAM, SLAM_TICKS + 4);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_ROAR.get(),
                    SoundSource.HOSTILE, 3.5f, 1.15f);
            return;
        }
        // Arms reach up to 24 blocks and need no line of sight, so they act as the fallback at
        // range.
        if (grabsCd <= 0 && d < 24) {
            grabsCd = 180 + random.nextInt(80);
            getNavigation().stop();
            faceTarget(target);
            startMove(GRABS, GRABS_TICKS + 4);
            return;
        }
        // Re-paths only every 10 ticks, but turns up to 8 degrees every tick.
        if (tickCount % 10 == 0)
            getNavigation().moveTo(target, 1.0);
        turnTo(target, 8f);
    }

    private void tickSlam(ServerLevel level) {
        int t = moveTicks();
        getNavigation().stop();
        if (t < SLAM_WIND) {
            // Aim follows the target during the first 12 wind-up ticks; the last six keep the
            // direction fixed.
            if (getTarget() != null && t < SLAM_WIND - 6) {
                faceTarget(getTarget());
                Vec3 to = getTarget().position().subtract(position());
                charge = new Vec3(to.x, 0, to.z).normalize();
            }
            // wind-up tells
            if (t == 6 || t == 12) {
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_SLAM.get(),
                        SoundSource.HOSTILE, 1.6f, 1.3f);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, getX(),
                        getY() + 0.1, getZ(), 10, 1.2, 0.05, 1.2, 0.03);
            }
            // Stands still during the wind-up, allowing only a fall.
            setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
            return;
        }
        if (t == SLAM_WIND)
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_CHARGE.get(),
                    SoundSource.HOSTILE, 4f, 1f);
        Vec3 dir = charge != null ? charge : Vec3.directionFromRotation(0, getYRot());
        float yaw = (float) (Mth.atan2(dir.z, dir.x) * Mth.RAD_TO_DEG) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        // Charges at 0.62 blocks per tick horizontally, with vertical motion clamped to falling or
        // zero.
        setDeltaMovement(dir.x * 0.62, Math.min(0, getDeltaMovement().y), dir.z * 0.62);
        if (t % 3 == 0)
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, getX(), getY() + 0.1,
                    getZ(), 4, 1.0, 0.05, 1.0, 0.02);
        // trample anything in the way, once per charge
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(0.4),
                en -> sweepHits(en) && !trampled.contains(en.getUUID()))) {
            // Recorded before the hit is tried, so a target that the hit fails on is not retried
            // during the same charge.
            trampled.add(e.getUUID());
            if (moveHit(level, e, 12f, 1.8, 0.55)) {
                FleshInfection.add(e, 10);
                level.playSound(null, e.getX(), e.getY(), e.getZ(),
                        ModRegistry.SHELTER_WARDEN_SLAM.get(), SoundSource.HOSTILE, 2f, 1f);
            }
        }
        // the charge ends on a wall or when it runs out; a wall dazes it
        if ((t > SLAM_WIND + 3 && horizontalCollision) || t >= SLAM_TICKS) {
            // Read before the velocity is zeroed, to decide between DAZED and a plain end.
            boolean wall = horizontalCollision;
            setDeltaMovement(Vec3.ZERO);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_SLAM.get(),
                    SoundSource.HOSTILE, 4f, 0.7f);
            // Debris comes from the block 2.4 blocks along the charge and 1.5 up, drawn at a point
            // 1.6 ahead; air there gives no debris.
            Vec3 front = position().add(dir.scale(1.6)).add(0, 1.5, 0);
            BlockState s = level.getBlockState(BlockPos.containing(front.add(dir.scale(0.8))));
            if (!s.isAir())
                level.sendParticles(
                        new BlockParticleOption(net.minecraft.core.particles.ParticleTypes.BLOCK, s),
                        front.x, front.y, front.z, 40, 1.0, 1.0, 1.0, 0.25);
            // everyone nearby feels it
            for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                    getBoundingBox().inflate(10), LivingEntity::isAlive))
                ShelterEvents.shake(p, 18);
            if (wall)
                startMove(DAZED, DAZED_TICKS + 4);
            else
                endMove();
        }
    }

    private void tickMouths(ServerLevel level) {
        int t = moveTicks();
        getNavigation().stop();
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        for (int i = 0; i < BITES.length; i++) {
            // Warning sounds play on ticks 6, 12, 18 and 24 with pitches rising from 0.8 to 1.1,
            // one per bite.
            if (t == BITES[i] - 4)
                level.playSound(null, getX(), getY() + 2.0, getZ(),
                        ModRegistry.SHELTER_WARDEN_BITE.get(), SoundSource.HOSTILE, 1.4f,
                        0.8f + i * 0.1f);
            if (t != BITES[i])
                continue;
            // With body yaw 0, bite 0 centres on 0 - (-100) = 100 degrees; an entity at 120 is 20
            // degrees off, inside the 38-degree cone, and is bitten.
            float mid = yBodyRot - BITE_ANGLE[i]; // mouths resolve across the front
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(4.6, 1.5, 4.6), this::sweepHits)) {
                Vec3 to = e.position().subtract(position());
                // Horizontal distance only; the box already limits height to 1.5 blocks.
                double dist = Math.sqrt(to.x * to.x + to.z * to.z);
                if (dist > 5)
                    continue;
                float at = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90f;
                // Anything within 1.8 blocks is bitten at any angle; farther out it must lie
                // within 38 degrees of the bite's centre.
                if (Math.abs(Mth.wrapDegrees(at - mid)) > 38 && dist > 1.8)
                    continue; // between mouths
                // every bite lands, regardless of hurt cooldown
                e.setInvulnerableTime(0);
                if (moveHit(level, e, 6f, 0.5, 0.1)) {
                    FleshInfection.add(e, 6);
                    level.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 1.0,
                            e.getZ(), 8, 0.3, 0.3, 0.3, 0.04);
                }
            }
        }
    }

    private void tickGrabs(ServerLevel level) {
        int t = moveTicks();
        getNavigation().stop();
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        // All the work happens on a single move tick, GRABS_HIT.
        if (t != GRABS_HIT)
            return;
        // arms burst out of the walls around nearby players, at most 8 in total
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_SLAM.get(),
                SoundSource.HOSTILE, 3f, 0.85f);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, getX(), getY() + 0.1,
                getZ(), 16, 1.6, 0.05, 1.6, 0.04);
        // Each player asks for up to three arms; the running total is tested after each player,
        // and the loop stops once it reaches 8.
        int n = 0;
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(28, 8, 28),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
            n += armsAround(level, p, 3);
            if (n >= 8)
                break;
        }
    }

    /**
     * Burst up to {@code count} arms out of solid walls beside open floor around a
     * player, keeping them apart from each other. Returns how many sprouted.
     */
    public static int armsAround(ServerLevel level, LivingEntity p, int count) {
        // Each spot holds the wall block, the direction pointing out of the wall toward the open
        // cell, and the floor-level Y.
        java.util.List<Object[]> spots = new java.util.ArrayList<>(); // {wall, facing out of the wall, y}
        BlockPos feet = p.blockPosition();
        // Scans an 11 by 11 square at the player's feet level.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                BlockPos air = feet.offset(dx, 0, dz);
                // Both the feet cell and the cell above must be air, so the arm has room two
                // blocks tall.
                if (!level.getBlockState(air).isAir() || !level.getBlockState(air.above()).isAir())
                    continue;
                // A squared distance below 2 skips only the player's own cell and its four side
                // neighbours; diagonal cells (2) are allowed.
                if (dx * dx + dz * dz < 2)
                    continue; // never right next to them
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos wall = air.relative(d);
                    BlockState w = level.getBlockState(wall);
                    BlockState w2 = level.getBlockState(wall.above());
                    // The wall needs two solid-render blocks stacked and solid floor under the
                    // open cell; one open cell can yield up to four spots.
                    if (w.isSolidRender() && w2.isSolidRender()
                            && level.getBlockState(air.below()).isSolid()) {
                        spots.add(new Object[]{wall, d.getOpposite(), air.getY()});
                    }
                }
            }
        }
        if (spots.isEmpty())
            return 0;
        // Shuffled with a seed taken from the level's random source, so arm placement follows the
        // level's randomness.
        java.util.Collections.shuffle(spots, new java.util.Random(level.getRandom().nextLong()));
        int made = 0;
        java.util.Set<BlockPos> used = new java.util.HashSet<>();
        for (Object[] s : spots) {
            BlockPos wall = (BlockPos) s[0];
            boolean near = false;
            // Skips walls within squared distance 4 of an arm already placed: a wall one block
            // away (1) is skipped, one two blocks straight away (4) is kept.
            for (BlockPos u : used) near |= u.distSqr(wall) < 4;
            if (near)
                continue;
            // Only successful bursts are counted and reserve their wall.
            if (WallArm.burst(level, wall, (Direction) s[1], (Integer) s[2]) != null) {
                used.add(wall);
                made++;
                if (made >= count)
                    break;
            }
        }
        return made;
    }

    private void tickFlood(ServerLevel level) {
        int t = moveTicks();
        getNavigation().stop();
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        if (t % 5 == 0)
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 2.5, getZ(), 10,
                    1.2, 0.8, 1.2, 0.08);
        // The shelter flood is triggered once, on move tick 20.
        if (t == 20)
            ShelterEvents.flood(level, position());
        if (t >= FLOOD_TICKS) {
            endMove();
            // After the flood it heads for the bunks if ShelterEvents gives a position.
            BlockPos bunks = ShelterEvents.bunks();
            if (bunks != null)
                getNavigation().moveTo(bunks.getX() + 0.5, bunks.getY(), bunks.getZ() + 0.5, 1.2);
        }
    }

    private void tickStunned(ServerLevel level) {
        getNavigation().stop();
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        int t = moveTicks();
        // Sparks mark SHOCKED; both stun moves show the stars.
        if (currentMove() == SHOCKED && t % 3 == 0)
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK, getX(),
                    getY() + 1.8, getZ(), 12, 1.2, 1.2, 1.2, 0.3);
        // stars over its head while stunned
        if (t % 8 == 0)
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, getX(),
                    getY() + 3.4, getZ(), 4, 0.6, 0.2, 0.6, 0.05);
    }

    /**
     * One-time shock: stuns it and deals 100 damage, bypassing the usual damage filter.
     * Returns false if it was already overloaded, dormant or dead.
     */
    public boolean overload(ServerLevel level, LivingEntity by) {
        // Refused once already overloaded, while dormant or when dead, and reports this with
        // false.
        if (overloaded || isDormant() || !isAlive()) return false;
        overloaded = true;
        startMove(SHOCKED, SHOCKED_TICKS + 4);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_HURT.get(),
                SoundSource.HOSTILE, 5f, 0.7f);
        // With a known attacker the damage is credited to it; otherwise it counts as lightning.
        DamageSource src = by != null
                ? damageSources().indirectMagic(by, by) : damageSources().lightningBolt();
        // Clearing invulnerable time lets the shock land right after another hit; calling super
        // skips this class's immunities and the DAZED multiplier, and SHOCKED is already the
        // current move.
        setInvulnerableTime(0);
        super.hurtServer(level, src, 100);
        return true;
    }

    public boolean wasOverloaded() { return overloaded; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // immune to suffocation, cramming, falls and drowning
        if (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.FALL) || source.is(DamageTypes.DROWN))
            return false;
        if (isDormant() || currentMove() == EMERGE)
            return false; // can't hurt it while dormant or coming up
        // While dazed a 12-point hit deals 18.
        if (currentMove() == DAZED)
            amount *= 1.5f;
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Slowness and levitation are always rejected; other effects follow the parent's rule.
        return effect.getEffect() != MobEffects.SLOWNESS
                && effect.getEffect() != MobEffects.LEVITATION
                && super.canBeAffected(effect);
    }

    // boss bar and music

    private void keepBossBar(ServerLevel level) {
        // Progress updates every tick; player membership is refreshed every 20 ticks.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (tickCount % 20 != 0)
            return;
        // Copied because players are removed while iterating; players now in another level are
        // dropped here, since level.players() below only covers this level.
        for (ServerPlayer p : List.copyOf(bossEvent.getPlayers())) {
            if (p.level() != level) bossEvent.removePlayer(p);
        }
        for (ServerPlayer p : level.players()) {
            // 48-block radius, compared squared (2304); spectators are removed.
            if (p.distanceToSqr(this) < 48 * 48f && !p.isSpectator())
                bossEvent.addPlayer(p);
            else
                bossEvent.removePlayer(p);
        }
    }

    private void music(ServerLevel level) {
        if (--musicIn > 0)
            return;
        musicIn = MUSIC_EVERY;
        for (ServerPlayer p : level.players()) {
            // Out-of-range players are skipped and are not added to listening.
            if (p.distanceToSqr(this) >= 48 * 48f)
                continue;
            // one record at a time: it takes over whatever was playing
            ShelterEvents.stopMusic(p);
            // Recorded so the stop packet can reach them later.
            listening.add(p.getUUID());
            // Sent straight to each player at that player's own position in the records category,
            // seeded from the level's random source.
            p.connection.send(new ClientboundSoundPacket(
                    ModRegistry.MUSIC_MINIBOSS.getHolder().orElseThrow(), SoundSource.RECORDS,
                    p.getX(), p.getY(), p.getZ(), 1f, 1f, level.getRandom().nextLong()));
        }
    }

    private void stopMusic() {
        if (!(level() instanceof ServerLevel level))
            return;
        for (UUID id : listening) {
            // Looked up server-wide by UUID; players who are offline are skipped, and the set is
            // then emptied.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null)
                p.connection.send(new ClientboundStopSoundPacket(
                        ModRegistry.MUSIC_MINIBOSS.get().location(), SoundSource.RECORDS));
        }
        listening.clear();
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // Removal for any reason clears the boss bar and music, not only death.
        bossEvent.removeAllPlayers();
        stopMusic();
    }

    // death

    @Override
    protected int extraDeathDuration() {
        // Keeps the dying body around 80 extra ticks for deathEffects.
        return 80;
    }

    @Override
    protected void deathEffects(ServerLevel level, int deathTick) {
        // The first death tick clears the bar and music and tells ShelterEvents the warden died at
        // this position.
        if (deathTick == 0) {
            bossEvent.removeAllPlayers();
            bossEvent.setVisible(false);
            stopMusic();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_DEATH.get(),
                    SoundSource.HOSTILE, 5f, 1f);
            ShelterEvents.wardenDied(level, position());
        }
        // Mist every third tick until tick 70; one burst of blood and a slam sound on tick 50.
        if (deathTick < 70 && deathTick % 3 == 0)
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(),
                    getY() + random.nextDouble() * 3, getZ(), 6, 1.0, 0.5, 1.0, 0.05);
        if (deathTick == 50) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 1.0, getZ(), 50,
                    1.6, 0.6, 1.6, 0.15);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SHELTER_WARDEN_SLAM.get(),
                    SoundSource.HOSTILE, 3f, 0.6f);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        spawnAtLocation(level, new ItemStack(ModRegistry.BLOOM_SERUM.get(), 2));
        spawnAtLocation(level, new ItemStack(ModRegistry.FLOWER_ASH_BOMB.get(), 3));
        // Fixed counts, except tainted meat at 4 to 6.
        spawnAtLocation(level, new ItemStack(ModRegistry.TAINTED_MEAT.get(), 4 + random.nextInt(3)));
        spawnAtLocation(level, new ItemStack(ModRegistry.FLASHBANG.get(), 2));
    }

    @Override
    protected net.minecraft.world.item.Item headItem() {
        return null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 120;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while dormant.
        return isDormant() ? null : ModRegistry.SHELTER_WARDEN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.SHELTER_WARDEN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null; // its own sound is played in deathEffects
    }

    @Override
    protected float getSoundVolume() {
        return 3f;
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.SHELTER_WARDEN_STEP.get();
    }

    @Override
    protected float getStepEvery() {
        return 1.6f;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // DORMANT is saved from the synced value, since it lives in entity data rather than a
        // field.
        output.putBoolean("Dormant", isDormant());
        output.putBoolean("Flooded", flooded);
        output.putBoolean("Overloaded", overloaded);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys read as false, so an older save loads awake, not flooded and not
        // overloaded.
        boolean dormant = input.getBooleanOr("Dormant", false);
        entityData.set(DORMANT, dormant);
        setInvisible(dormant);
        flooded = input.getBooleanOr("Flooded", false);
        overloaded = input.getBooleanOr("Overloaded", false);
        // An awake warden shows its bar again and starts music 40 ticks after loading, because
        // wake is not called on load.
        if (!dormant) {
            bossEvent.setVisible(true);
            musicIn = 40;
        }
    }
}
