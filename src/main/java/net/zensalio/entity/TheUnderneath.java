package net.zensalio.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.event.UnderBed;

/**
 * A creature that rises out of the ground to hunt, and that can also lurk under a bed:
 * once its victim sleeps there, it drags them down into the bed and eats them. If the
 * victim gets out of bed first, or it is hit while lurking, it bursts out and gives chase.
 *
 * The bed-lurk and bed-peek are driven by its synced bed mode; outside of them its AI
 * ({@link #tick}, {@link #registerGoals}) is the burst-out predator.
 */
public class TheUnderneath extends CreepypastaEntity {

    // ---- synced state --------------------------------------------------------------

    /** {@code 0}=down. The burst-out predator: {@code 1}..{@value EMERGE_TICKS} = rising from the ground. */
    private static final EntityDataAccessor<Integer> EMERGE = SynchedEntityData.defineId(TheUnderneath.class, EntityDataSerializers.INT);
    /** Ticks to rise. */
    private static final int EMERGE_TICKS = 24;

    /** What it is doing under the bed (one of the {@code BED_*} constants), or {@code 0} when free. */
    private static final EntityDataAccessor<Integer> BED_MODE =
            SynchedEntityData.defineId(TheUnderneath.class, EntityDataSerializers.INT);
    /** The game tick it started the current mode at. */
    private static final EntityDataAccessor<Integer> BED_START =
            SynchedEntityData.defineId(TheUnderneath.class, EntityDataSerializers.INT);

    /** Under the bed: knocking, creaking and breathing while the victim sleeps. */
    public static final int BED_LURK = 1;
    /** Dragging the sleeper down through the bed. */
    public static final int BED_GRAB = 2;
    /** Eating the victim. */
    public static final int BED_EAT = 3;
    /** Peeking out from the foot of the bed at a player who is awake. */
    public static final int BED_PEEK = 4;
    /** Slipping back under the bed before it is removed. */
    public static final int BED_HIDE = 5;

    /** Longest a peek lasts before it hides. */
    private static final int PEEK_MAX_TICKS = 900;
    /** Ticks a hiding one stays before it is removed. */
    public static final int HIDE_TICKS = 14;

    // ---- cutscene durations --------------------------------------------------------

    /** Ticks of lurking before the grab. */
    public static final int BED_WARN_TICKS = 100;

    /** Ticks of the grab before the victim starts sinking. */
    public static final int BED_REACH_TICKS = 7;

    /** The drag down into the bed. */
    public static final int BED_DRAG_TICKS = 34;

    /** Length of the eating. */
    private static final int BED_EAT_TICKS = 70;

    /** Damage type of being dragged under the bed. */
    public static final ResourceKey<DamageType> DRAGGED_UNDER = ResourceKey.create(Registries.DAMAGE_TYPE,
            ZensaLio.id("dragged_under"));

    /**
     * Kept as a UUID and looked up each tick, so a victim who leaves the server reads as gone.
     */
    private UUID bedVictim;
    private BlockPos bedPos;
    /** The top of the bed's head block. */
    private net.minecraft.world.phys.Vec3 bedTop;
    private boolean bedBreathing;
    private int bedTicks;

    /**
     * Set from saved data; when true the next server tick discards it.
     */
    private boolean bedLoaded;
    private Direction bedFacing;

    /**
     * Ticks of being stared at during a peek; zeroed by startPeek.
     */
    private int staredAt;

    // ---- the chase after it climbs out -------------------------------------------

    private boolean wantUp;
    private int lurkTicks;
    private int idleTicks;

    /** Client-side interpolation across the emerge. */
    private float clientUp;
    private float clientUpPrev;

    // ---- committed moves -----------------------------------------------------------

    public static final int GRASP = 1;
    public static final int GRASP_TICKS = 64;
    /** The tick the grasp takes hold. */
    public static final int GRASP_AT = 10;
    /** The tick the grasp lets go. */
    public static final int GRASP_LET_GO = 54;
    public static final int BURROW = 2;
    public static final int BURROW_TICKS = 52;
    public static final int BURROW_UNDER = 10;
    public static final int BURROW_ERUPT = 34;

    private LivingEntity grasped;
    private HollowRift graspRift;
    private net.minecraft.world.phys.Vec3 graspAt;
    private net.minecraft.world.phys.Vec3 burrowFrom;
    private net.minecraft.world.phys.Vec3 burrowTo;

    /**
     * Vertical sink progress of a {@link #BURROW}: sinks, holds, then rises again at the
     * eruption. Smoothstep at both ends.
     */
    public static float burrowSink(float t) {
        // t is in move ticks. Sinking, t=5 gives x=0.5 and a result of 0.5. From BURROW_ERUPT it
        // rises over 7 ticks, so t=41 and later give 0.
        if (t < BURROW_UNDER) {
            float x = t / BURROW_UNDER;
            return x * x * (3.0F - 2.0F * x);
        }
        if (t < BURROW_ERUPT) return 1.0F;
        float x = Math.min(1.0F, (t - BURROW_ERUPT) / 7.0F);
        return 1.0F - x * x * (3.0F - 2.0F * x);
    }

    /** Whether a burrow currently has it under the ground. */
    private boolean underground() {
        if (currentMove() != BURROW) return false;

        float t = moveTime(0.0F);
        // The window opens two ticks before it is fully sunk and closes on the eruption tick, so
        // it cannot be hit or picked from tick 8 through 33.
        return t >= BURROW_UNDER - 2 && t < BURROW_ERUPT;
    }

    /**
     * Initial values apply whenever the object is created, so no grasp for 100 ticks and no burrow
     * for 140.
     */
    private int graspCooldown = 100;
    private int burrowCooldown = 140;

    private void tickMoves(ServerLevel level) {
        // Cooldowns also count down during moves and may go below zero; only <= 0 is tested.
        graspCooldown--;
        burrowCooldown--;

        LivingEntity target = getTarget();

        switch (currentMove()) {
            case GRASP -> tickGrasp(level, target);

            case BURROW -> tickBurrow(level, target);

            default -> {
                // Runs on every tick without a move, so a grasp that ended any way has its rift
                // finished; repeated calls do nothing more.
                releaseGrasp();

                if (!isUp() || target == null || !target.isAlive()) return;

                double d = distanceTo(target);

                // Mid range, target on the ground: hold it in place.
                if (graspCooldown <= 0 && d > 3.0 && d < 12.0
                    && target.onGround() && random.nextInt(14) == 0) {
                    startMove(GRASP, GRASP_TICKS);
                    graspCooldown = 260 + random.nextInt(120);
                    getNavigation().stop();
                    faceTarget(target);
                    // Returning keeps a grasp and a burrow from starting on the same tick.
                    return;
                }

                // Further off: go under and erupt beneath the target.
                if (burrowCooldown <= 0 && d > 5.0 && d < 14.0
                    && onGround() && random.nextInt(18) == 0) {
                    startMove(BURROW, BURROW_TICKS);
                    burrowCooldown = 320 + random.nextInt(140);
                    getNavigation().stop();
                    burrowFrom = position();
                    // Cleared so a spot left over from the previous burrow is not reused.
                    burrowTo = null;
                    playAt(level, ModRegistry.UNDER_BURROW.get(), 1.6F, 0.9F);
                }
            }
        }
    }

    /**
     * Holds the target where it stood at {@link #GRASP_AT}, pulling it back and hurting it
     * every ten ticks until {@link #GRASP_LET_GO} or until it gets away.
     */
    private void tickGrasp(ServerLevel level, LivingEntity target) {
        final int t = moveTicks();

        // It stays put for the whole move.
        getNavigation().stop();
        // Keeps only downward speed, so it can still fall but neither drifts nor jumps.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);

        if (t < GRASP_AT) {
            // Wind-up.
            if (target != null) faceTarget(target);
            if (t == 6) dirtBurst(level, 12);
            return;
        }

        if (t == GRASP_AT) {
            // The target is checked only on the tick the grasp takes hold; after that the grasped
            // entity is followed, not the current target.
            if (target == null || !target.isAlive() || distanceTo(target) > 14.0) {
                endMove();
                return;
            }

            grasped = target;
            graspAt = target.position();

            // The hands coming up out of the ground around the target.
            graspRift = HollowRift.effect(level, 6, 2,
                    graspAt, random.nextFloat() * 360.0F, 1.0F, this);

            level.playSound(null, graspAt.x, graspAt.y, graspAt.z,
                    ModRegistry.UNDER_GRASP.get(), SoundSource.HOSTILE, 1.8F, 1.0F);
        }

        final LivingEntity v = grasped;

        if (t >= GRASP_LET_GO || v == null) {
            releaseGrasp();
            return;
        }

        // Held means same level, within 1.8 blocks horizontally and 1.5 vertically of the grasp
        // point; leaving that box frees the victim for the rest of the move.
        final boolean held = v.isAlive() && v.level() == level()
            && v.position().subtract(graspAt).horizontalDistanceSqr() < 1.8 * 1.8
            && Math.abs(v.getY() - graspAt.y) < 1.5;

        if (!held) {
            releaseGrasp();
            return;
        }

        // This return also skips the ten-tick hit check below until the pull begins, so the first
        // hit lands at tick 20 and the rest at 30, 40 and 50: four hits before the let-go at 54.
        if (t < GRASP_AT + 6) return;

        // Pull back towards the grasp point by velocity rather than teleporting.
        var pull = graspAt.subtract(v.position());
        // Speed is 0.3 of the offset per tick, so 1 block off gives 0.3 blocks per tick back;
        // upward speed is dropped so jumping does not break free.
        v.setDeltaMovement(pull.x * 0.30, Math.min(0.0, v.getDeltaMovement().y), pull.z * 0.30);
        v.syncVelocity = true;
        v.needsSync = true;

        // Reapplied every held tick for 12 ticks at amplifier 5, so it lasts while held and wears
        // off within 12 ticks of release.
        v.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.SLOWNESS, 12, 5, false, false, true), this);

        // Reset invulnerability so each hit lands.
        if ((t - GRASP_AT) % 10 == 0) {
            v.setInvulnerableTime(0);
            if (moveHit(level, v, 2.0F, 0.0, 0.0)) {
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), v.getX(), v.getY() + 0.4, v.getZ(),
                    6, 0.25, 0.2, 0.25, 0.1);
            }
        }
    }

    private void releaseGrasp() {
        if (graspRift != null) {
            graspRift.finish();
            graspRift = null;
        }
        grasped = null;
    }

    /**
     * Sinks into the ground, travels towards the target while under it and erupts where
     * the target was last tracked, hitting everything around.
     */
    private void tickBurrow(ServerLevel level, LivingEntity target) {
        final int t = moveTicks();

        getNavigation().stop();
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);

        // Fallback for a burrow begun without burrowFrom set.
        if (burrowFrom == null) burrowFrom = position();

        if (t < BURROW_UNDER) {
            // Sinking.
            dirtBurst(level, 5);
            return;
        }

        // Keep following the target until just before the eruption.
        if (target != null && target.isAlive() && t < BURROW_ERUPT - 2) {
            burrowTo = target.position();
        }

        // With no live target seen since the sink, it erupts where it went down.
        if (burrowTo == null) burrowTo = burrowFrom;

        if (t < BURROW_ERUPT) {
            double k = (t - BURROW_UNDER) / (double) (BURROW_ERUPT - BURROW_UNDER);

            // Only the dust trail follows this path; the creature itself stays at burrowFrom until
            // the teleport on BURROW_ERUPT. k runs from 0 at tick 10 to 23/24 at tick 33, e.g. 0.5
            // at tick 22.
            net.minecraft.world.phys.Vec3 p = burrowFrom.lerp(burrowTo, k);

            // A trail of block dust along the ground above it.
            BlockState ground = level.getBlockState(BlockPos.containing(p.x, p.y - 0.5, p.z));
            if (!ground.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    p.x, p.y + 0.1, p.z, 8, 0.35, 0.05, 0.35, 0.12);
            }

            // Rumbles at tick 10 and tick 22.
            if (t == BURROW_UNDER || t == BURROW_ERUPT - 12) {
                level.playSound(null, p.x, p.y, p.z, ModRegistry.UNDER_RUMBLE.get(),
                    SoundSource.HOSTILE, 1.6F, 1.0F);
            }
            return;
        }

        if (t == BURROW_ERUPT) {
            net.minecraft.world.phys.Vec3 at = burrowTo;

            // The tracked spot is used only if its bounding box fits there without collision;
            // otherwise it erupts where it sank.
            if (level.noCollision(this, getBoundingBox().move(at.subtract(position())))) {
                teleportTo(at.x, at.y, at.z);
            }

            playAt(level, ModRegistry.UNDER_ERUPT.get(), 2.2F, 1.0F);
            HollowRift.effect(level, 3, 2, position().add(0, 0.05, 0), 0.0F, 2.6F, this);
            dirtBurst(level, 40);

            sweepRing(level, position(), 1.8, 2.0)
                .forEach(e -> {
                    // Cleared so everything in the ring takes the hit even if struck moments
                    // before.
                    e.setInvulnerableTime(0);
                    moveHit(level, e, 6.0F, 0.3, 1.0);
                });

            if (target != null) faceTarget(target);
        }
    }

    public TheUnderneath(EntityType<? extends TheUnderneath> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 40.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.ATTACK_DAMAGE, 8.0)
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);

        builder.define(EMERGE, 0);
        builder.define(BED_MODE, 0);
        builder.define(BED_START, 0);
    }

    /** What it is doing under the bed, or {@code 0}. */
    public int bedMode() {
        return entityData.get(BED_MODE);
    }

    /** Ticks since the current under-bed mode began. */
    public float bedTime(float partialTick) {
        // Both terms are cast to int, so the elapsed time stays right on the client, which reads
        // BED_START from synced data, even once the game time no longer fits an int.
        return (int) level().getGameTime() - entityData.get(BED_START) + partialTick;
    }

    private boolean isUp() {
        return entityData.get(EMERGE) >= EMERGE_TICKS;
    }

    @Override
    public float animSpecial(float partialTick) {
        if (!level().isClientSide()) {
            // The server returns the raw step fraction; only the client interpolates between
            // ticks.
            return entityData.get(EMERGE) / (float) EMERGE_TICKS;
        }

        return clientUpPrev + (clientUp - clientUpPrev) * partialTick;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new CreepypastaEntity.MeleeGoal(this, 1.3, true));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are chosen only once it is fully up; being hit still gives it a target through
        // HurtByTargetGoal.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, (target, level) -> isUp()));
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide()) {
            // Runs before the server-only guard below, so the client updates this every tick.
            clientUpPrev = clientUp;
            clientUp = entityData.get(EMERGE) / (float) EMERGE_TICKS;
        }

        if (!(level() instanceof ServerLevel server) || isDeadOrDying()) {
            // Dying on the server frees any grasped victim and its rift.
            if (!level().isClientSide()) releaseGrasp();
            return;
        }

        // One that was bound to a bed when saved has lost its scene; drop it.
        if (bedLoaded) {
            discard();
            return;
        }

        // While bound to a bed, moves, emerging and the chase are all skipped.
        if (bedMode() != 0) {
            tickBed(server);
            return;
        }

        tickMoves(server);
        // A move freezes the emerge counter and the lurk and idle counts.
        if (inMove()) return;

        int emerge = entityData.get(EMERGE);

        if (wantUp && emerge < EMERGE_TICKS) {
            // One step per tick: 24 ticks from down to fully up.
            entityData.set(EMERGE, emerge + 1);
            dirtBurst(server, 4);
        } else if (!wantUp && emerge > 0) {
            entityData.set(EMERGE, emerge - 1);
            dirtBurst(server, 3);
        }

        if (!isUp()) {
            // Repeated every tick while not fully up, including while sinking back; a target is
            // kept while rising.
            getNavigation().stop();
            if (!wantUp) setTarget(null);
        }

        if (!wantUp) {
            Player near = server.getNearestPlayer(this, 6.0);

            if (near != null && !near.isSpectator()) {
                // Rises after a while with a player near, or at once if one comes very close.
                if (++lurkTicks > 40 || near.distanceTo(this) < 2.5f) emerge(server);
            } else {
                // With nobody near the count drains one per tick instead of resetting, so a brief
                // absence does not start it over.
                lurkTicks = Math.max(0, lurkTicks - 1);
            }

            return;
        }

        if (getTarget() == null && isUp()) {
            // After 600 untargeted ticks fully up, 30 seconds, it sinks again; the lurk count
            // restarts, so a player must then be near for 41 ticks or within 2.5 blocks to raise
            // it.
            if (++idleTicks > 600) {
                wantUp = false;
                idleTicks = 0;
                lurkTicks = 0;

                server.playSound(null, getX(), getY(), getZ(), ModRegistry.UNDER_BURROW.get(), SoundSource.HOSTILE, 1.2F, 1.0F);
            }
        } else {
            idleTicks = 0;
        }
    }

    /**
     * Places it at the foot of the bed, facing the head, and starts the lurk.
     * {@code facing} is that of the bed's head.
     */
    public void startBed(ServerLevel level, ServerPlayer victim, BlockPos head, Direction facing, boolean breathing) {
        bedVictim = victim.getUUID();
        bedPos = head;
        // The point the victim is held at and sunk from during the grab.
        bedTop = new net.minecraft.world.phys.Vec3(head.getX() + 0.5, head.getY() + 0.6875, head.getZ() + 0.5);
        bedBreathing = breathing;
        bedFacing = facing;

        Direction toFoot = facing.getOpposite();
        net.minecraft.world.phys.Vec3 headCentre = net.minecraft.world.phys.Vec3.atBottomCenterOf(head);

        // The first free spot past the foot of the bed or beside it.
        net.minecraft.world.phys.Vec3 at = null;
        Direction across = facing.getClockWise();
        // In order: 2 blocks from the head centre towards the foot, one block past the two-block
        // bed; then 1.1 towards the foot and 1.05 to either side, beside the foot block.
        for (net.minecraft.world.phys.Vec3 spot : new net.minecraft.world.phys.Vec3[]{
            headCentre.add(toFoot.getStepX() * 2.0, 0, toFoot.getStepZ() * 2.0),
            headCentre.add(toFoot.getStepX() * 1.1 + across.getStepX() * 1.05, 0, toFoot.getStepZ() * 1.1 + across.getStepZ() * 1.05),
            headCentre.add(toFoot.getStepX() * 1.1 - across.getStepX() * 1.05, 0, toFoot.getStepZ() * 1.1 - across.getStepZ() * 1.05)
        }) {
            // The 0.1 lift tests the block the spot stands in, not the one below; it and the block
            // above must both have no collision.
            BlockPos p = BlockPos.containing(spot.x, spot.y + 0.1, spot.z);
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) {
                at = spot;
                break;
            }
        }

        // No free spot: stand at the foot anyway.
        if (at == null) {
            // 1.5 blocks from the head centre is the far edge of the foot block; with noPhysics
            // set below it may stand there even if blocked.
            at = headCentre.add(toFoot.getStepX() * 1.5, 0, toFoot.getStepZ() * 1.5);
        }

        // atan2 in degrees less 90 gives the game's yaw, where 0 faces +Z: a head straight to +Z
        // gives 90 degrees and so yaw 0.
        float yaw = (float) (Math.atan2(headCentre.z - at.z, headCentre.x - at.x) * 57.29577951308232) - 90.0F;

        snapTo(at.x, at.y, at.z, yaw, 0.0F);
        setYHeadRot(yaw);
        setYBodyRot(yaw);

        // Pinned in place while under the bed.
        setNoAi(true);
        setNoGravity(true);
        noPhysics = true;
        // Kept from despawning mid-scene; removeWhenFarAway also refuses while a bed mode is set.
        setPersistenceRequired();

        setBedMode(level, BED_LURK);
    }

    /**
     * Half under the foot of the bed, facing the way the bed does, peeking at a player
     * who is awake.
     */
    public void startPeek(ServerLevel level, ServerPlayer watcher, BlockPos head, Direction facing) {
        bedVictim = watcher.getUUID();
        bedPos = head;
        bedFacing = facing;
        bedTop = new net.minecraft.world.phys.Vec3(head.getX() + 0.5, head.getY() + 0.6875, head.getZ() + 0.5);

        Direction toFoot = facing.getOpposite();
        net.minecraft.world.phys.Vec3 c = net.minecraft.world.phys.Vec3.atBottomCenterOf(head)
            .add(toFoot.getStepX() * 0.5, 0, toFoot.getStepZ() * 0.5);

        // Half a block from the head centre towards the foot is the seam between head and foot
        // blocks; it stands at floor height there, facing as the bed does.
        snapTo(c.x, head.getY(), c.z, facing.toYRot(), 0.0F);
        setYHeadRot(facing.toYRot());
        setYBodyRot(facing.toYRot());

        setNoAi(true);
        setNoGravity(true);
        noPhysics = true;
        setPersistenceRequired();

        staredAt = 0;
        setBedMode(level, BED_PEEK);
    }

    /**
     * Slips back under the bed. With {@code promise}, the watcher is handed to
     * {@link UnderBed#promise}.
     */
    private void hide(ServerLevel level, ServerPlayer watcher, boolean promise) {
        setBedMode(level, BED_HIDE);
        playAt(level, SoundEvents.WOOL_HIT, 0.7F, 0.6F);
        playAt(level, SoundEvents.WOOD_HIT, 0.5F, 0.5F);
        playAt(level, ModRegistry.UNDER_BURROW.get(), 0.5F, 1.4F);

        // Only the too-close, too-long and stared-at exits pass a watcher; the others pass null,
        // so no promise follows.
        if (promise && watcher != null) {
            UnderBed.promise(watcher);
        }
    }

    private void setBedMode(ServerLevel level, int mode) {
        entityData.set(BED_MODE, mode);
        // BED_START feeds bedTime on the client; bedTicks is the server's own count of the same
        // span.
        entityData.set(BED_START, (int) level.getGameTime());
        bedTicks = 0;
    }

    private ServerPlayer bedVictim(ServerLevel level) {
        return bedVictim == null ? null : level.getServer().getPlayerList().getPlayer(bedVictim);
    }

    private void tickBed(ServerLevel level) {
        bedTicks++;
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);

        ServerPlayer victim = bedVictim(level);
        // Online, alive and in this level.
        boolean here = victim != null && victim.isAlive() && victim.level() == level;

        switch (bedMode()) {
            case BED_LURK -> {
                // The victim is gone: nothing to wait for.
                if (!here) {
                    discard();
                    return;
                }

                // Out of this bed: it bursts out after them.
                boolean inBed = victim.isSleeping()
                    && victim.getSleepingPos().map(bedPos::equals).orElse(false);

                if (!inBed) {
                    burstOut(level, victim);
                    return;
                }

                UnderBed.holdSleep(victim);

                lurk(level);

                // The grab starts 100 ticks in, so the lurk's 140-tick breathing sounds only once,
                // at tick 14.
                if (bedTicks >= BED_WARN_TICKS) {
                    setBedMode(level, BED_GRAB);
                    playAt(level, ModRegistry.UNDER_EMERGE.get(), 2.0F, 0.8F);
                    playAt(level, ModRegistry.UNDER_ATTACK.get(), 2.0F, 0.9F);
                    playAt(level, SoundEvents.WOOD_BREAK, 1.2F, 0.5F);
                    victim.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0, false, false));
                    crumble(level, 30);
                }
            }

            case BED_GRAB -> {
                if (!here) {
                    // A victim who left skips the drag; the eating plays out anyway.
                    setBedMode(level, BED_EAT);
                    return;
                }

                // Keep the victim asleep through the drag.
                UnderBed.holdSleep(victim);

                int t = bedTicks;

                // After the reach, sink the victim into the bed.
                if (t > BED_REACH_TICKS) {
                    // d runs 0 to 1 from tick 7 to tick 41; smoothstep times 1.75 gives the sink,
                    // e.g. tick 24 is d=0.5 and 0.875 blocks down.
                    float d = Math.min(1.0F, ((float) (t - BED_REACH_TICKS)) / BED_DRAG_TICKS);
                    float depth = d * d * (3.0F - 2.0F * d) * 1.75F;

                    // A small jerk every few ticks.
                    double jerk = (t % 6 < 2) ? 0.04 : 0.0;

                    // The jerk drops a further 0.04 on ticks where t % 6 is 0 or 1.
                    victim.teleportTo(bedTop.x, bedTop.y - depth - jerk, bedTop.z);

                    if (t % 3 == 0) crumble(level, 6);

                    if (t % 8 == 0) {
                        playAt(level, SoundEvents.ROOTED_DIRT_BREAK, 1.0F, 0.6F);

                        level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                            bedTop.x, bedTop.y - depth + 0.3, bedTop.z,
                            10, 0.3, 0.1, 0.3, 0.15);
                    }

                    // Tick 24, halfway through the drag.
                    if (t == BED_REACH_TICKS + 17) {
                        victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0, false, false));
                        playAt(level, ModRegistry.UNDER_ATTACK.get(), 1.6F, 0.7F);
                    }
                }

                // Tick 41, when the drag completes.
                if (t >= BED_REACH_TICKS + BED_DRAG_TICKS) {
                    // Fully under: free the bed and kill the victim.
                    Holder<DamageType> type = level.registryAccess()
                        .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DRAGGED_UNDER);

                    BlockState bed = level.getBlockState(bedPos);
                    if (bed.getBlock() instanceof BedBlock) {
                        // Flag 3 both updates neighbours and sends the change to clients.
                        level.setBlock(bedPos, bed.setValue(BedBlock.OCCUPIED, false), 3);
                    }

                    // The bed and the sleeping list are freed before the hit, so sleep counting is
                    // right whether or not the victim dies.
                    victim.clearSleepingPos();
                    level.updateSleepingPlayerList();

                    victim.setInvulnerableTime(0);
                    // At least 1000, or ten times max health if that is more; a 20-health player
                    // takes 1000.
                    victim.hurtServer(level, new net.minecraft.world.damagesource.DamageSource(type, this),
                        Math.max(1000.0F, victim.getMaxHealth() * 10.0F));

                    // Survived the hit: out of bed, and it bursts out after them.
                    if (victim.isAlive()) {
                        victim.stopSleepInBed(true, true);
                        // Back on top of the bed.
                        victim.teleportTo(bedTop.x, bedTop.y + 0.2, bedTop.z);
                        burstOut(level, victim);
                    } else {
                        setBedMode(level, BED_EAT);
                    }
                }
            }

            case BED_EAT -> {
                int t = bedTicks;

                // Eating, in bursts: crunch, slurp, pause, again.
                if (t % 7 == 1 && t < BED_EAT_TICKS - 14) {
                    playAt(level, SoundEvents.BONE_BLOCK_BREAK, 1.3F, 0.45F + random.nextFloat() * 0.15F);
                    playAt(level, net.minecraft.sounds.SoundEvents.GENERIC_EAT.value(), 1.1F, 0.4F + random.nextFloat() * 0.15F);
                    if (random.nextBoolean()) playAt(level, SoundEvents.SLIME_SQUISH, 0.9F, 0.5F);
                }

                // Blood on ticks 2, 11, ... 56.
                if (t % 9 == 2 && t < BED_EAT_TICKS - 10) {
                    for (int i = 0; i < 2; i++) {
                        double a = random.nextDouble() * Math.PI * 2;
                        double r = 0.6 + random.nextDouble() * 0.5;
                        // With a count of 0 one particle is sent and the offset values act as its
                        // motion rather than a spread.
                        level.sendParticles(ModRegistry.BLOOD_POOL.get(),
                            getX() + Math.cos(a) * r, getY() + 0.02, getZ() + Math.sin(a) * r,
                            0, 1.3 + random.nextDouble(), 0, 0, 1.0);
                    }
                    level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 0.3, getZ(), 6, 0.5, 0.1, 0.5, 0.12);
                }

                // Tick 60, ten ticks before removal at 70.
                if (t == BED_EAT_TICKS - 10) {
                    playAt(level, ModRegistry.UNDER_BURROW.get(), 1.4F, 0.8F);
                }

                if (t >= BED_EAT_TICKS) discard();
            }

            case BED_HIDE -> {
                if (bedTicks >= HIDE_TICKS) discard();
            }

            case BED_PEEK -> {
                // 28 blocks, compared squared.
                if (!here || victim.distanceToSqr(getX(), getY(), getZ()) > 28.0 * 28.0) {
                    hide(level, null, false);
                    return;
                }

                boolean inThisBed = victim.isSleeping()
                    && victim.getSleepingPos().map(bedPos::equals).orElse(false);

                // The watcher lay down in this bed: start the lurk, unless they cannot be hurt.
                if (inThisBed) {
                    // A watcher who cannot be hurt gets a hide with no promise.
                    if (victim.isCreative() || victim.isSpectator() || level.getDifficulty() == Difficulty.PEACEFUL) {
                        hide(level, null, false);
                        return;
                    }
                    // Reuses the peek's victim, bed and facing; startBed moves it from the peek
                    // spot to a lurk spot and restarts the mode timer.
                    startBed(level, victim, bedPos, bedFacing, true);
                    return;
                }

                // Too close, or peeking too long: it hides.
                double dx = victim.getX() - getX(), dz = victim.getZ() - getZ();
                // Horizontal distance only; 900 ticks is 45 seconds.
                if (dx * dx + dz * dz < 2.3 * 2.3 || bedTicks > PEEK_MAX_TICKS) {
                    hide(level, victim, true);
                    return;
                }

                // Aimed just above its base.
                net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(getX(), getY() + 0.1, getZ())
                    .subtract(victim.getEyePosition()).normalize();

                // Stared at for long enough, it hides.
                if (victim.getViewVector(1.0F).dot(to) > 0.975 && bedTicks > 60) {
                    // A look within about 12.8 degrees, dot above 0.975, counts after a 60-tick
                    // grace; 81 counted ticks make it hide, and each tick looking away takes one
                    // off.
                    if (++staredAt > 80) {
                        hide(level, victim, true);
                        return;
                    }
                } else {
                    staredAt = Math.max(0, staredAt - 1);
                }

                // Breaths at ticks 24, 114, 204 and so on.
                if (bedTicks >= 24 && (bedTicks - 24) % 90 == 0) {
                    playAt(level, ModRegistry.UNDER_BED_BREATH.get(), 0.7F, 0.9F + random.nextFloat() * 0.1F);
                }

                if (bedTicks == 64) playAt(level, SoundEvents.WOOD_HIT, 0.35F, 0.45F);
            }

            default -> {
            }
        }
    }

    private void lurk(ServerLevel level) {
        int t = bedTicks;

        // The lurk by tick: knocks at 2, 13 and 24; dust from 24 to 44; a thump at 30; random
        // creaks from 31 to 59; ambient at 62; a groan at 88, before the grab at 100.
        if (t == 2 || t == 13 || t == 24) playAt(level, ModRegistry.KNOCK.get(), 1.4F, 0.55F);

        if (t >= 24 && t <= 44 && t % 3 == 0) crumble(level, 3);

        if (t == 30) playAt(level, SoundEvents.WOOD_HIT, 1.0F, 0.5F);

        if (t > 30 && t < 60 && random.nextInt(6) == 0) {
            playAt(level, random.nextBoolean() ? SoundEvents.WOOL_HIT : SoundEvents.WOOD_HIT,
                0.6F, 0.5F + random.nextFloat() * 0.2F);
        }

        if (bedBreathing && t >= 14 && (t - 14) % 140 == 0) {
            playAt(level, ModRegistry.UNDER_BED_BREATH.get(), 1.6F, 0.95F + random.nextFloat() * 0.1F);
        }

        if (t == 62) playAt(level, ModRegistry.UNDER_AMBIENT.get(), 1.3F, 0.75F);
        if (t == 88) playAt(level, ModRegistry.UNDER_HURT.get(), 0.9F, 0.55F);
    }

    /** Leaves the bed and becomes the free-roaming hunter, going after {@code victim}. */
    private void burstOut(ServerLevel level, ServerPlayer victim) {
        // Set directly; bedTicks and BED_START stay as they were, since nothing reads them once
        // the mode is 0.
        entityData.set(BED_MODE, 0);
        setNoAi(false);
        setNoGravity(false);
        noPhysics = false;

        // Step out to one side, the other, or backwards — whichever is free first.
        Direction side = Direction.fromYRot(getYRot()).getClockWise();
        // Tiles relative to its yaw: right, left, then behind. Feet and head block must be free;
        // with none free it stays where it is.
        for (Direction d : new Direction[]{side, side.getOpposite(), Direction.fromYRot(getYRot()).getOpposite()}) {
            BlockPos p = BlockPos.containing(getX(), getY(), getZ()).relative(d);
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) {
                snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, getYRot(), 0.0F);
                break;
            }
        }

        // Already half risen.
        entityData.set(EMERGE, EMERGE_TICKS / 2);
        wantUp = true;
        idleTicks = 0;

        // Only a victim who can be hurt is targeted; otherwise it rises with no target and sinks
        // after 600 idle ticks.
        if (victim != null && victim.isAlive() && !victim.isCreative() && !victim.isSpectator()) {
            setTarget(victim);
        }

        playAt(level, ModRegistry.UNDER_EMERGE.get(), 2.0F, 1.0F);
        crumble(level, 30);
    }

    private void playAt(ServerLevel level, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY() + 0.3, getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /** Block dust to either side of it. */
    private void crumble(ServerLevel level, int count) {
        BlockPos below = BlockPos.containing(getX(), getY() - 0.5, getZ());

        BlockState ground = level.getBlockState(below);

        if (ground.isAir()) return;

        Direction across = Direction.fromYRot(getYRot()).getClockWise();

        // One puff at 0.75 blocks to each side, count/2+1 particles each: 30 gives 16 per side,
        // and 0 still gives 1.
        for (int side = -1; side <= 1; side += 2) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                getX() + across.getStepX() * 0.75 * side, getY() + 0.05, getZ() + across.getStepZ() * 0.75 * side,
                count / 2 + 1, 0.15, 0.05, 0.15, 0.10);
        }
    }

    // Pushes nothing while bound to a bed.
    @Override
    protected void pushEntities() {
        if (bedMode() == 0) super.pushEntities();
    }

    // Cannot be picked while bound to a bed or burrowed.
    @Override
    public boolean isPickable() {
        return bedMode() == 0 && !underground() && super.isPickable();
    }

    @Override
    public boolean isPushable() {
        return bedMode() == 0 && super.isPushable();
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return bedMode() == 0 && super.removeWhenFarAway(distSqr);
    }

    // Flagged only while bound to a bed; such a one is discarded when loaded.
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);

        // None of the bed fields are written, so the scene cannot resume; the flag makes the
        // reloaded one discard itself in tick.
        if (bedMode() != 0) output.putBoolean("UnderBed", true);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        bedLoaded = input.getBooleanOr("UnderBed", false);
    }

    private void emerge(ServerLevel level) {
        wantUp = true;
        idleTicks = 0;

        level.playSound(null, getX(), getY(), getZ(), ModRegistry.UNDER_EMERGE.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
    }

    private void dirtBurst(ServerLevel level, int count) {
        BlockState ground = level.getBlockState(blockPosition().below());

        if (!ground.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                getX(), getY() + 0.1, getZ(), count, 0.4, 0.1, 0.4, 0.1);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Burrowed, only damage that bypasses invulnerability reaches it.
        if (underground()
            && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
        ) {
            return false;
        }

        // Hit while lurking, it bursts out; in any other bed mode it takes nothing.
        if (bedMode() == BED_LURK) {
            // Bursting out clears the bed mode, so this hit goes on to deal damage below.
            burstOut(level, bedVictim(level));
        } else if (bedMode() != 0) {
            return false;
        }

        // Any hit that gets this far raises a sunk one.
        if (!wantUp) emerge(level);

        return super.hurtServer(level, source, amount);
    }

    @Override
    protected int extraDeathDuration() {
        return 40;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Dirt every other tick from tick 16 of the death.
        if (tick > 15 && tick % 2 == 0) dirtBurst(level, 5);
    }

    @Override
    public int getAmbientSoundInterval() {
        // 200 ticks, 10 seconds.
        return 200;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.UNDER_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.UNDER_HURT.get();
    }

    @Override
    protected Item headItem() {
        return ModRegistry.THE_UNDERNEATH_HEAD.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.UNDER_DEATH.get();
    }

    @Override
    protected SoundEvent getAttackSound() {
        return ModRegistry.UNDER_ATTACK.get();
    }
}
