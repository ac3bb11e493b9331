/*
 * An infected human that, once close to a visible target, halts and runs a timed swell move, then
 * bursts and kills itself. The burst hurts, infects and knocks back every living non-infected
 * entity within BURST_R, scaled down with distance, and releases a flesh cloud. The burst also
 * runs from die, so it happens however the bloater dies. A synced flag makes it happen once and
 * tells clients to switch the animation action.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * Bloater — swells up next to its target and bursts, hurting, infecting and knocking back
 * everything nearby that isn't infected.
 */
public class Bloater extends InfectedHuman {
  /**
   * Move id passed to startMove and checked in tickOwnMove; the swell lasts SWELL_TICKS ticks.
   */
  public static final int SWELL = 53;
  public static final int SWELL_TICKS = 26;
  public static final double BURST_R = 4;

  /**
   * Set only by burst; checked there so that the self-kill and the die override cannot burst
   * twice.
   */
  private static final EntityDataAccessor<Boolean> BURST =
      SynchedEntityData.defineId(Bloater.class, EntityDataSerializers.BOOLEAN);

  public Bloater(EntityType<? extends Bloater> type, Level level) {
    super(type, level);
    this.xpReward = 10;
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 40)
        .add(Attributes.MOVEMENT_SPEED, 0.17).add(Attributes.ATTACK_DAMAGE, 2)
        .add(Attributes.KNOCKBACK_RESISTANCE, 0.5).add(Attributes.FOLLOW_RANGE, 32);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(BURST, false);
  }

  @Override
  public int animAction() {
    return entityData.get(BURST) ? 1 : 0;
  }

  public boolean hasBurst() {
    return entityData.get(BURST);
  }

  @Override
  public int infectionPerHit() {
    return 8;
  }

  @Override
  protected boolean doGrab() {
    return false;
  }

  // close to a visible target: stop and start the timed swell
  @Override
  protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
    // Both range and sight are needed, so the bloater does not swell behind a wall.
    if (distanceTo(target) < 2.3 && hasLineOfSight(target)) {
      getNavigation().stop();
      faceTarget(target);
      startMove(SWELL, SWELL_TICKS);
      level.playSound(null, getX(), getY(), getZ(), ModRegistry.BLOATER_SWELL.get(),
          SoundSource.HOSTILE, 2f, 1f);
      return true;
    }
    return false;
  }

  @Override
  protected void tickOwnMove(ServerLevel level, int move) {
    if (move != SWELL) {
      getNavigation().stop();
      return;
    }
    int t = moveTicks();
    getNavigation().stop();
    // Keeps only downward vertical speed, so it stays put while swelling but can still fall.
    setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
    if (t % 5 == 0)
      level.sendParticles(new DustParticleOptions(0xB8323A, 1.4f), getX(), getY() + 1, getZ(), 4,
          0.5, 0.4, 0.5, 0);
    // Fires on the last tick of the move (t = 25). The burst comes before kill, so any later call
    // to burst from die returns early on the flag.
    if (t >= SWELL_TICKS - 1) {
      burst(level);
      kill(level);
    }
  }

  private void burst(ServerLevel level) {
    if (hasBurst())
      return;
    entityData.set(BURST, true);
    Vec3 c = position().add(0, 1, 0);
    level.playSound(null, c.x, c.y, c.z, ModRegistry.BLOATER_BURST.get(), SoundSource.HOSTILE, 3f,
        0.9f + random.nextFloat() * 0.2f);
    level.sendParticles(ModRegistry.BLOOD_MIST.get(), c.x, c.y, c.z, 80, 1.2, 0.8, 1.2, 0.25);
    level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y, c.z, 60, 0.6, 0.6, 0.6, 0.45);
    level.sendParticles(ModRegistry.BONE_SHARD.get(), c.x, c.y, c.z, 14, 0.4, 0.4, 0.4, 0.3);
    level.sendParticles(new DustParticleOptions(0x8A1A22, 3.2f), c.x, c.y, c.z, 50, 1.6, 0.8, 1.6,
        0);
    // everything alive and not infected in range takes damage, infection and knockback,
    // scaled down with distance; creative and spectator players are spared
    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
        getBoundingBox().inflate(BURST_R),
        e -> e != this && e.isAlive() && !(e instanceof Infected))) {
      double d = e.distanceTo(this);
      // The inflated box reaches past BURST_R at its corners, so this trims the hit area to a
      // sphere.
      if (d > BURST_R)
        continue;
      if (e instanceof Player p && (p.isCreative() || p.isSpectator()))
        continue;
      // k falls from 1 at d = 0 to 0.2 at d = 4. At the centre this gives 7 damage and 35
      // infection; at the edge, 2.2 damage and 7 infection.
      float k = (float) (1 - d / (BURST_R + 1));
      e.hurtServer(level, damageSources().mobAttack(this), 6f * k + 1f);
      FleshInfection.add(e, (int) (35 * k));
      Vec3 away = e.position().subtract(position());
      // An entity standing exactly on the bloater still gets pushed, along +x.
      away = away.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : away.normalize();
      // Full knockback resistance cancels only the distance-scaled part, leaving the 0.4 base
      // push.
      double kb = 0.4 + 0.9 * k * Math.max(0, 1 - e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
      e.push(away.x * kb, 0.3 + 0.3 * k, away.z * kb);
      e.syncVelocity = true;
    }
    FleshCloud.release(level, position());
  }

  @Override
  public void die(DamageSource source) {
    // The burst spawns particles and hurts entities, so it runs only on the server level.
    if (level() instanceof ServerLevel level)
      burst(level); // a bloater bursts however it dies
    super.die(source);
  }

  @Override
  protected int extraDeathDuration() {
    return 20;
  }

  @Override
  protected void deathEffects(ServerLevel level, int tick) {
    // Drops blood at death ticks 0, 6, 12, 18 and 24.
    if (tick % 6 == 0 && tick < 30)
      level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 0.4, getZ(), 6, 0.5, 0.1,
          0.5, 0.05);
  }

  @Override
  protected SoundEvent getAmbientSound() {
    return ModRegistry.BLOATER_AMBIENT.get();
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return ModRegistry.BLOATER_HURT.get();
  }

  @Override
  protected SoundEvent getDeathSound() {
    // No death sound, so only the burst sound plays when it dies.
    return null;
  }

  @Override
  protected SoundEvent getStepSound() {
    return ModRegistry.BLOATER_STEP.get();
  }

  @Override
  protected float getStepEvery() {
    return 1f;
  }
}
