package net.zensalio.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * An unsaved, invulnerable stand-in for a {@link GreatBloom}, kept near its owning player and
 * synced with the bloom's offset, phase and growth.
 */
public class BloomPresence extends Entity {
  /**
   * Entity id of the owning player, -1 until of() sets it.
   */
  private static final EntityDataAccessor<Integer> OWNER =
      SynchedEntityData.defineId(BloomPresence.class, EntityDataSerializers.INT);
  // offset from this entity to the bloom's world position
  private static final EntityDataAccessor<Vector3fc> BLOOM =
      SynchedEntityData.defineId(BloomPresence.class, EntityDataSerializers.VECTOR3);
  // the bloom's current phase and the game time it started
  private static final EntityDataAccessor<Integer> PHASE =
      SynchedEntityData.defineId(BloomPresence.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Integer> PHASE_AT =
      SynchedEntityData.defineId(BloomPresence.class, EntityDataSerializers.INT);

  private static final EntityDataAccessor<Float> GROWTH =
      SynchedEntityData.defineId(BloomPresence.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> GROW_TARGET =
      SynchedEntityData.defineId(BloomPresence.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Integer> HUNGER =
      SynchedEntityData.defineId(BloomPresence.class, EntityDataSerializers.INT);
  // farther than this from its owner, it teleports back to them
  public static final double LEASH = 24;

  public BloomPresence(EntityType<? extends BloomPresence> type, Level level) {
    super(type, level);
    // Moves only by snapTo and teleportTo, never by physics or gravity.
    this.noPhysics = true;
    this.setNoGravity(true);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    builder.define(OWNER, -1);
    builder.define(BLOOM, new Vector3f());
    builder.define(PHASE, 0);
    builder.define(PHASE_AT, 0);
    builder.define(GROWTH, 1f);
    builder.define(GROW_TARGET, 1f);
    builder.define(HUNGER, 0);
  }

  /** Synced read of the bloom's growth. */
  public float growth() {
    return entityData.get(GROWTH);
  }

  /** True while the synced growth is still noticeably below its target. */
  public boolean growing() {
    // Differences of 0.005 or less count as fully grown.
    return entityData.get(GROW_TARGET) - entityData.get(GROWTH) > 0.005f;
  }

  public int hunger() {
    return entityData.get(HUNGER);
  }

  public static BloomPresence of(ServerLevel level, ServerPlayer p) {
    BloomPresence b = ModRegistry.BLOOM_PRESENCE.get().create(level, EntitySpawnReason.EVENT);
    // Returns null when creation fails, so callers must check.
    if (b == null)
      return null;
    b.snapTo(p.getX(), p.getY(), p.getZ(), 0, 0);
    b.entityData.set(OWNER, p.getId());
    level.addFreshEntity(b);
    return b;
  }

  public int owner() {
    return entityData.get(OWNER);
  }

  /** World position of the bloom this presence stands in for. */
  public Vec3 bloom() {
    Vector3fc v = entityData.get(BLOOM);
    return position().add(v.x(), v.y(), v.z());
  }

  public int phase() {
    return entityData.get(PHASE);
  }

  public float phaseTime(float partial) {
    // The int cast matches PHASE_AT's type. The clamp keeps the result at 0 if PHASE_AT is ahead
    // of this level's clock. Example: time 1000, PHASE_AT 990, partial 0.5 gives 10.5.
    return Math.max(0, (int) level().getGameTime() - entityData.get(PHASE_AT) + partial);
  }

  /** Match the synced offset, phase and growth to the given bloom. */
  public void follow(ServerPlayer p, GreatBloom b) {
    follow(p, b.position(), b.phase(), b.phaseAt());
    grown(b.growth(), b.growTarget(), b.hungerLevel());
  }

  public void grown(float growth, float target, int hunger) {
    // Drifts of 1e-4 or less are not written, so the synced value is not rewritten each tick for
    // rounding noise.
    if (Math.abs(entityData.get(GROWTH) - growth) > 1e-4f) entityData.set(GROWTH, growth);
    if (Math.abs(entityData.get(GROW_TARGET) - target) > 1e-4f) entityData.set(GROW_TARGET, target);
    if (entityData.get(HUNGER) != hunger) entityData.set(HUNGER, hunger);
  }

  /**
   * @param at the bloom's world position
   */
  public void follow(ServerPlayer p, Vec3 at, int phase, int phaseAt) {
    // Compared squared (576 for 24 blocks). The teleport happens before the offset below is
    // computed, so the offset is taken from the new position.
    if (distanceToSqr(p) > LEASH * LEASH || level() != p.level()) teleportTo(p.getX(), p.getY(), p.getZ());
    Vec3 d = at.subtract(position());
    // only write the synced offset when it has changed noticeably
    Vector3fc was = entityData.get(BLOOM);
    if (Math.abs(was.x() - d.x) > 0.01 || Math.abs(was.y() - d.y) > 0.01
        || Math.abs(was.z() - d.z) > 0.01)
      entityData.set(BLOOM, new Vector3f((float) d.x, (float) d.y, (float) d.z));
    // Phase and its start time are written as a pair whenever either differs.
    if (entityData.get(PHASE) != phase || entityData.get(PHASE_AT) != phaseAt) {
      entityData.set(PHASE, phase);
      entityData.set(PHASE_AT, phaseAt);
    }
  }

  @Override
  public void tick() {
    super.tick();
  }

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
    return false;
  }

  @Override
  public boolean isPickable() {
    return false;
  }

  @Override
  public boolean isPushable() {
    return false;
  }

  @Override
  public boolean shouldRenderAtSqrDistance(double distance) {
    // Rendered at any distance, since the bloom it stands for may be far from this entity's own
    // position.
    return true;
  }

  @Override
  public boolean shouldBeSaved() {
    // Never written to the save, and the save hooks below store nothing.
    return false;
  }

  @Override
  public boolean isIgnoringBlockTriggers() {
    return true;
  }

  @Override
  protected void readAdditionalSaveData(ValueInput input) {}
  @Override
  protected void addAdditionalSaveData(ValueOutput output) {}
}
