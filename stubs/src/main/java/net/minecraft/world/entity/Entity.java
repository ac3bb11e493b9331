// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An entity: position, rotation, motion, level, tick count, removal, riding, tags and synched data. */
public abstract class Entity implements net.minecraft.network.syncher.SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final int FLAG_ONFIRE = 0, FLAG_SHIFT_KEY_DOWN = 1, FLAG_SPRINTING = 3, FLAG_INVISIBLE = 5, FLAG_GLOWING = 6, FLAG_FALL_FLYING = 7;
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.defineId(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public double xo, yo, zo, xOld, yOld, zOld;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision, noPhysics, needsSync, syncVelocity;
    public double fallDistance;
    private boolean invulnerable, permanentlyInvulnerable;
    private int remainingFireTicks, ticksFrozen;
    public int invulnerableTime;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater, wasInLava;
    private Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    private int portalCooldown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_SILENT, false);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(ValueInput input);
    protected abstract void addAdditionalSaveData(ValueOutput output);
    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    // --- identity ---
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public MinecraftServer getServer() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    public RandomSource getRandom() { return random; }
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}
    public boolean is(Entity other) { return this == other; }
    public boolean is(TagKey<EntityType<?>> tag) { return type.is(tag); }
    /** Entities here carry no data components: every component is absent. */
    public <T> T get(net.minecraft.core.component.DataComponentType<? extends T> type) { return null; }
    public DamageSources damageSources() { return DamageSources.of(level); }
    public void gameEvent(Holder<GameEvent> event) {}

    // --- names ---
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }

    // --- position and rotation ---
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public Vec3 position() { return position; }
    public Vec3 oldPosition() { return new Vec3(xOld, yOld, zOld); }
    public BlockPos blockPosition() { return blockPosition; }
    public ChunkPos chunkPosition() { return ChunkPos.containing(blockPosition); }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public Vec3 getPosition(float partialTick) { return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ())); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot(); }
    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { snapTo(x, y, z); }
    /**
     * Moving to another level only swaps the level field and adds this same entity there, without
     * taking it out of the old one. The game instead removes it with CHANGED_DIMENSION and places
     * a copy in the new level.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        if (level != this.level) { this.level = level; level.addFreshEntity(this); }
        snapTo(x, y, z, yRot, xRot);
        return true;
    }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0f, -90.0f, 90.0f); }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    /**
     * Yaw is blended with a plain lerp, unlike the game's rotLerp, which takes the short way
     * round. From 350 to 10 at half a tick, the game gives 0 and this gives 180.
     */
    public float getViewYRot(float partialTick) { return partialTick == 1.0f ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0f ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * (float) (Math.PI / 180), y = -yRot * (float) (Math.PI / 180);
        float cy = Mth.cos(y), sy = Mth.sin(y), cx = Mth.cos(x), sx = Mth.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    // --- size and box ---
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }
    public EntityDimensions getDefaultDimensions(Pose pose) { return type.getDimensions(); }
    public void refreshDimensions() { dimensions = getDimensions(getPose()); setPos(getX(), getY(), getZ()); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    /**
     * The pose is fixed at STANDING and setPose does nothing. The game keeps the pose in synched
     * data, so crouching, swimming or sleeping changes it and, through getDimensions, the box.
     */
    public Pose getPose() { return Pose.STANDING; }
    public void setPose(Pose pose) {}

    // --- distances ---
    public double distanceToSqr(double x, double y, double z) { double dx = getX() - x, dy = getY() - y, dz = getZ() - z; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // --- motion ---
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public Vec3 getKnownMovement() { return deltaMovement; }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); needsSync = true; }
    /**
     * The game does not shove an entity that is carrying passengers; this stub leaves that rule
     * out, so a vehicle is pushed whenever isPushable is true.
     */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ(), d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
        dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (isPushable()) push(-dx, 0, -dz);
        if (other.isPushable()) other.push(dx, 0, dz);
    }
    /** Moves by the given offset in a straight line; no collision with blocks beyond stopping at the ground. */
    public void move(MoverType type, Vec3 by) {
        if (noPhysics) { setPos(getX() + by.x, getY() + by.y, getZ() + by.z); return; }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) { by = by.multiply(stuckSpeedMultiplier); stuckSpeedMultiplier = Vec3.ZERO; setDeltaMovement(Vec3.ZERO); }
        horizontalCollision = false;
        double nx = getX() + by.x, nz = getZ() + by.z, step = 0.0;
        if (by.x != 0 && blocked(nx + Math.signum(by.x) * getBbWidth() / 2, getZ())) {
            // Any blocked move becomes a full one-block rise whenever maxUpStep is above zero. The
            // game lets an entity climb only up to maxUpStep and otherwise collides with the full
            // block shapes.
            if (onGround && canStepOnto(nx + Math.signum(by.x) * getBbWidth() / 2, getZ())) step = 1.0; else { nx = getX(); horizontalCollision = true; }
        }
        if (by.z != 0 && blocked(nx, nz + Math.signum(by.z) * getBbWidth() / 2)) {
            if (onGround && canStepOnto(nx, nz + Math.signum(by.z) * getBbWidth() / 2)) step = 1.0; else { nz = getZ(); horizontalCollision = true; }
        }
        by = new Vec3(nx - getX(), by.y + step, nz - getZ());
        double ny = getY() + by.y;
        boolean landed = false;
        if (by.y < 0) {
            BlockPos below = BlockPos.containing(getX() + by.x, ny - 1.0E-3, getZ() + by.z);
            if (!level.getBlockState(below).getCollisionShape(level, below).isEmpty() && ny < below.getY() + 1) { ny = below.getY() + 1; landed = true; }
        }
        verticalCollision = landed;
        onGround = landed;
        setPos(getX() + by.x, ny, getZ() + by.z);
        BlockPos on = getOnPos();
        BlockState below = level.getBlockState(on);
        checkFallDamage(by.y, landed, below, on);
        if (landed) {
            below.getBlock().stepOn(level, on, below, this);
            setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
        }
    }
    private boolean solid(BlockPos p) { return !level.getBlockState(p).getCollisionShape(level, p).isEmpty(); }
    /** Whether a solid block stands at the entity's feet or head in the column at x, z. */
    private boolean blocked(double x, double z) {
        return solid(BlockPos.containing(x, getY() + 0.01, z)) || solid(BlockPos.containing(x, getY() + Math.max(getBbHeight() - 0.01, 0.01), z));
    }
    /** A one-block rise with room above it, which a walking mob gets onto the way a jump would. */
    private boolean canStepOnto(double x, double z) {
        return maxUpStep() > 0.0f && !solid(BlockPos.containing(x, getY() + 1.01, z)) && !solid(BlockPos.containing(x, getY() + Math.max(getBbHeight(), 1.0) + 1.0, z));
    }
    /** Adds up the fall while airborne; on landing the fall is turned into damage and reset. */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            // Damage goes straight through causeFallDamage. The game goes through the landed
            // block's fallOn instead, so blocks that soften or cancel a fall, such as hay or
            // slime, make no difference here.
            if (fallDistance > 0 && level instanceof ServerLevel sl) causeFallDamage(fallDistance, 1.0f, damageSources().fall());
            resetFallDistance();
        } else if (y < 0) {
            fallDistance -= y;
        }
    }
    public void makeStuckInBlock(BlockState state, Vec3 speed) { resetFallDistance(); stuckSpeedMultiplier = speed; }
    public boolean onGround() { return onGround; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) { return false; }
    public boolean isNoGravity() { return entityData.get(DATA_NO_GRAVITY); }
    public void setNoGravity(boolean noGravity) { entityData.set(DATA_NO_GRAVITY, noGravity); }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() { double g = getGravity(); if (g != 0) setDeltaMovement(deltaMovement.add(0, -g, 0)); }
    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeCollidedWith(Entity other) { return false; }
    public boolean isIgnoringBlockTriggers() { return false; }
    public PushReaction getPistonPushReaction() { return PushReaction.NORMAL; }
    public boolean isSteppingCarefully() { return isShiftKeyDown(); }
    public float maxUpStep() { return 0.0f; }
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInLava() { return wasInLava; }
    public boolean isClientAuthoritative() { return false; }
    public void checkDespawn() {}
    public boolean canUsePortal(boolean allowVehicles) { return isAlive() && (allowVehicles || !isPassenger()); }

    // --- ticking ---
    /** The blocks the entity stands in act on it (entityInside), their effects applied at once. */
    protected void checkInsideBlocks() {
        if (isRemoved()) return;
        AABB box = getBoundingBox().inflate(-1.0E-5);
        InsideBlockEffectApplier effects = new InsideBlockEffectApplier() {};
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState state = level.getBlockState(p);
            if (!state.isAir()) state.entityInside(level, p.immutable(), this, effects, true);
        }
    }
    public void tick() { baseTick(); }
    public void baseTick() {
        setOldPosAndRot();
        if (portalCooldown > 0) portalCooldown--;
        if (vehicle != null) { if (vehicle.isRemoved()) stopRiding(); else vehicle.positionRider(this); }
        if (level instanceof ServerLevel && remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else { if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel sl) hurtServer(sl, damageSources().onFire(), 1.0f); remainingFireTicks--; }
        }
        // Water and lava are read only at the block of the entity's position. The game measures
        // fluid height over the whole bounding box, so a mob only partly in lava or water is not
        // counted here.
        net.minecraft.world.level.material.FluidState fluid = level.getFluidState(blockPosition);
        wasTouchingWater = fluid.is(net.minecraft.tags.FluidTags.WATER);
        wasInLava = fluid.is(net.minecraft.world.level.material.Fluids.LAVA) || fluid.is(net.minecraft.world.level.material.Fluids.FLOWING_LAVA);
        if (wasTouchingWater) { clearFire(); resetFallDistance(); }
        else if (wasInLava && !fireImmune()) { igniteForSeconds(15.0f); if (level instanceof ServerLevel sl) hurtServer(sl, damageSources().lava(), 4.0f); }
        setSharedFlag(FLAG_ONFIRE, remainingFireTicks > 0);
        checkInsideBlocks();
        if (getY() < level.getMinY() - 64) onBelowWorld();
        firstTick = false;
    }
    protected void onBelowWorld() { discard(); }

    // --- removal ---
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }
    public boolean isAttackable() { return true; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isPermanentlyInvulnerable() { return permanentlyInvulnerable; }
    public void setPermanentlyInvulnerable(boolean invulnerable) { permanentlyInvulnerable = invulnerable; }
    /**
     * Fire immunity here covers only the in_fire type, where the game checks the is_fire tag
     * (which also covers lava and on_fire). The game also spares fall-damage-immune types from
     * falls and lets damage that bypasses invulnerability through an invulnerable entity; neither
     * happens here.
     */
    public boolean isInvulnerableToBase(DamageSource source) {
        return isRemoved() || permanentlyInvulnerable || invulnerable && !source.isCreativePlayer() || source.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE) && fireImmune();
    }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean ignoreExplosion(Explosion explosion) { return false; }
    public boolean isInvisible() { return getSharedFlag(FLAG_INVISIBLE); }
    public void setInvisible(boolean invisible) { setSharedFlag(FLAG_INVISIBLE, invisible); }
    public boolean isCurrentlyGlowing() { return getSharedFlag(FLAG_GLOWING); }
    public boolean isSilent() { return entityData.get(DATA_SILENT); }
    public boolean isSpectator() { return false; }
    public boolean isShiftKeyDown() { return getSharedFlag(FLAG_SHIFT_KEY_DOWN); }
    public void setShiftKeyDown(boolean down) { setSharedFlag(FLAG_SHIFT_KEY_DOWN, down); }
    public boolean isCrouching() { return isShiftKeyDown(); }
    public boolean isSprinting() { return getSharedFlag(FLAG_SPRINTING); }
    public void setSprinting(boolean sprinting) { setSharedFlag(FLAG_SPRINTING, sprinting); }
    protected boolean getSharedFlag(int flag) { return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0; }
    protected void setSharedFlag(int flag, boolean set) {
        byte b = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? b | 1 << flag : b & ~(1 << flag)));
    }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean shouldRenderAtSqrDistance(double distance) { double d = bb.getSize() * 64.0; return distance < d * d; }
    public int getTeamColor() { return 0xFFFFFF; }
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}
    protected InterpolationHandler createInterpolationHandler() { return null; }

    // --- fire ---
    public boolean isFullyFrozen() { return ticksFrozen >= 140; }
    public boolean isOnFire() { return !fireImmune() && (remainingFireTicks > 0 || level.isClientSide() && getSharedFlag(FLAG_ONFIRE)); }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0f)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }

    // --- riding ---
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // Only riding oneself is refused. The game also refuses a vehicle that is already riding
        // this entity, directly or further up its chain, which would form a loop.
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void stopRiding() { removeVehicle(); }
    public void removeVehicle() { if (vehicle != null) { Entity v = vehicle; vehicle = null; v.passengers.remove(this); } }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean isPassengerOfSameVehicle(Entity e) { return getRootVehicle() == e.getRootVehicle(); }
    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }
    /**
     * The rider is set at the vehicle's position raised by its box height. The game instead uses
     * per-type passenger attachment points and the rider's own vehicle attachment offset.
     */
    protected void positionRider(Entity passenger, MoveFunction move) {
        Vec3 at = position.add(0, getBbHeight(), 0);
        move.accept(passenger, at.x, at.y, at.z);
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // --- tags ---
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    // --- interaction ---
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hit) { return interact(player, hand); }
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) { return spawnAtLocation(level, stack, 0.0f); }
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        e.setDefaultPickUpDelay();
        level.addFreshEntity(e);
        return e;
    }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    /** Whether a ray from these eyes to the other's eyes, at most 128 blocks long, passes no block's collision shape. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (from.distanceToSqr(to) > 128 * 128) return false;
        return level.clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(partialTick), to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }
    public void thunderHit(ServerLevel level, LightningBolt bolt) { igniteForSeconds(8.0f); hurtServer(level, damageSources().lightningBolt(), 5.0f); }

    public enum RemovalReason {
        KILLED(false), DISCARDED(false), UNLOADED_TO_CHUNK(true), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean save;

        RemovalReason(boolean save) { this.save = save; }
        public boolean shouldSave() { return save; }
    }
}
