package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * It will not crowd you. It wants a long sight line and holds it: it backs off
 * when you close, steps in when you get too far, and only plants its feet once
 * it has the angle. A red laser marks the target while it aims.
 *
 * When it shoots, it uses a real gun if it holds one.
 */
public class InfectedSniper extends InfectedHuman {

	/**
	 * Entity id of the lasered target, with -1 meaning no beam. Synced so clients can draw it.
	 */
	private final static EntityDataAccessor<Integer> LASER =
			SynchedEntityData.defineId(InfectedSniper.class, EntityDataSerializers.INT);

	/**
	 * Counted down on every chooseArmed call, including calls spent relocating.
	 */
	private int aimCd = 50;
	private int relocate; // ticks spent repositioning after a shot before it picks a new attack

	public InfectedSniper(EntityType<? extends InfectedSniper> type, Level level) {
		super(type, level);
		this.xpReward = 12;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 28.0)
				.add(Attributes.MOVEMENT_SPEED, 0.28)
				.add(Attributes.ATTACK_DAMAGE, 3.0)
				.add(Attributes.ARMOR, 3.0)
				.add(Attributes.FOLLOW_RANGE, 48.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(LASER, -1);
	}

	/** The entity the laser is on, or null when no beam is drawn. */
	public Entity laserTarget() {
		int id = entityData.get(LASER);
		// level().getEntity returns null for an id with no entity in this level, so a set id can
		// still give null.
		return id < 0 ? null : level().getEntity(id);
	}

	@Override
	public int infectionPerHit() {
		return 20;
	}

	@Override
	protected boolean doGrab() {
		return false; // it keeps its distance instead of grabbing
	}

	@Override
	protected boolean closesIn() {
		return false;
	}

	@Override
	protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
		aimCd--;
		double d = distanceTo(target);

		// keep between 7 and 26 blocks from the target
		if (relocate > 0) { relocate--; return false; }
		// Retreat and approach are reissued only every 20 ticks, so the path is not replanned
		// every tick.
		if (d < 7.0 && tickCount % 20 == 0) {
			moveAway(target, 10);
		} else if (d > 26.0 && tickCount % 20 == 0) {
			getNavigation().moveTo(target, 1.0);
		} else if (d <= 26.0 && d >= 7.0 && getNavigation().isDone()) {
			faceTarget(target); // in the band: nothing to do but keep the angle
		}

		// The 4 to 40 block window is wider than the 7 to 26 band, so it can shoot while still
		// moving back into the band. The next cooldown is 70 to 99 ticks.
		if (aimCd <= 0 && d > 4.0 && d < 40.0 && hasLineOfSight(target)) {
			aimCd = 70 + random.nextInt(30);
			faceTarget(target);
			getNavigation().stop();
			// Move 24 is the aim-and-fire sequence that tickOwnMove steps through.
			startMove(24, 44);
			entityData.set(LASER, target.getId());
			level.playSound(null, getX(), getY() + 1.4, getZ(),
					ModRegistry.SNIPER_LOCK.get(), SoundSource.HOSTILE, 1.6f, 1f);
			return true;
		}
		return false;
	}

	private void moveAway(LivingEntity from, int dist) {
		Vec3 away = DefaultRandomPos.getPosAway(this, dist, 4, from.position());
		if (away != null) getNavigation().moveTo(away.x, away.y, away.z, 1.25);
	}

	@Override
	protected void tickOwnMove(ServerLevel level, int move) {
		// Navigation stops on every tick of any own move, except after move 24 backs off at tick 36,
		// but only move 24 has steps here.
		if (move != 24 || moveTicks() <= 36) getNavigation().stop();
		if (move != 24) return;
		LivingEntity target = getTarget();
		int t = moveTicks();
		if (target == null || !target.isAlive()) {
			entityData.set(LASER, -1);
			endMove();
			return;
		}
		// Timeline: ticks 0 to 29 aim, tick 30 fires, and tick 36 sets 40 ticks of relocating and
		// backs off 12 blocks.
		if (t < 30) {
			// aiming: keep facing the target and mark it with a red dot
			faceTarget(target);
			// One dot every third tick gives ten dots over the 30 aiming ticks.
			if (t % 3 == 0) {
				Vec3 dot = target.getEyePosition().subtract(0, 0.25, 0);
				level.sendParticles(new DustParticleOptions(0xFF1E1E, 0.5f),
						dot.x, dot.y, dot.z, 1, 0.05, 0.05, 0.05, 0);
			}
		} else if (t == 30) {
			entityData.set(LASER, -1); // the beam is gone the instant it fires
			fire(level, target);
		} else if (t == 36) {
			relocate = 40; // after the shot it backs off again
			moveAway(target, 12);
		}
	}

	private void fire(ServerLevel level, LivingEntity target) {
		if (hasRealGun()) {
			realShot(target, 0.4f);
			return;
		}
		Vec3 eye = getEyePosition();
		Vec3 aim = target.getEyePosition().subtract(0, 0.3, 0).subtract(eye).normalize();
		// Horizontal perpendicular of the aim. The muzzle sits 1.3 forward, 0.38 to the opposite
		// side and 0.32 down from the eyes.
		Vec3 side = new Vec3(-aim.z, 0, aim.x).normalize();
		Vec3 muzzle = eye.add(aim.scale(1.3)).add(side.scale(-0.38)).add(0, -0.32, 0);

		// Hit or miss is decided by line of sight, not by the muzzle ray. A miss traces up to 48
		// blocks from the muzzle and strikes the block it meets.
		boolean hit = hasLineOfSight(target);
		Vec3 end;
		if (hit) {
			end = target.getEyePosition().subtract(0, 0.35, 0);
		} else {
			BlockHitResult r = level.clip(new ClipContext(muzzle, muzzle.add(aim.scale(48)),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			end = r.getLocation();
			if (r.getType() == HitResult.Type.BLOCK) roundStrikes(level, r);
		}

		level.playSound(null, muzzle.x, muzzle.y, muzzle.z,
				ModRegistry.SF_RIFLE_SHOT.get(), SoundSource.HOSTILE, 4.0f,
				0.95f + random.nextFloat() * 0.1f);
		level.sendParticles(ModRegistry.BLOOD_MIST.get(), muzzle.x, muzzle.y, muzzle.z, 6, 0.08, 0.08, 0.08, 0.02);
		level.sendParticles(new DustParticleOptions(0xFF6A40, 1.6f), muzzle.x, muzzle.y, muzzle.z, 4, 0.05, 0.05, 0.05, 0);

		// the tracer: red dust along the path, spores every third step
		Vec3 d = end.subtract(muzzle);
		// Two steps per block, never fewer than four. A 20-block path gives n = 40, with dust at i
		// = 1..39 and spores at 13 of those points. Both ends are skipped.
		int n = Math.max(4, (int) (d.length() * 2.0));
		for (int i = 1; i < n; i++) {
			Vec3 p = muzzle.add(d.scale((double) i / n));
			level.sendParticles(new DustParticleOptions(0xD0161E, 0.6f), p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
			if (i % 3 == 0) level.sendParticles(ModRegistry.SPORE.get(), p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
		}
		if (hit) {
			// Infection and knockback apply only if the damage actually landed.
			if (target.hurtServer(level, damageSources().mobAttack(this), 12f)) {
				FleshInfection.add(target, 25);
				Vec3 push = new Vec3(aim.x, 0, aim.z).normalize().scale(0.5);
				target.push(push.x, 0.15, push.z);
				// Marks the new velocity to be sent, so a pushed player sees the knockback.
				target.syncVelocity = true;
			}
			level.sendParticles(ModRegistry.BLOOD_MIST.get(), end.x, end.y, end.z, 12, 0.15, 0.15, 0.15, 0.05);
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		boolean hurt = super.hurtServer(level, source, amount);
		// taking a clean blow while it is still aiming spoils the shot
		if (hurt && currentMove() == 24 && moveTicks() < 30 && amount >= 4.0f) {
			entityData.set(LASER, -1);
			endMove();
		}
		return hurt;
	}

	@Override
	public void tick() {
		super.tick();
		// Clears the beam on the server whenever move 24 is no longer running, whatever ended it.
		if (!level().isClientSide() && entityData.get(LASER) >= 0 && currentMove() != 24) {
			entityData.set(LASER, -1);
		}
	}

	/** 0..1 across the aiming part of the move, for the beam to charge in on. */
	public float lockProgress(float partialTick) {
		if (currentMove() != 24) return 0f;
		// Same 30 as the firing tick, so the beam is full when the shot goes. At 15 ticks it reads
		// 0.5.
		return Mth.clamp(moveTime(partialTick) / 30f, 0f, 1f);
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
		super.dropCustomDeathLoot(level, source, killedByPlayer);
		GunDrops.drop(level, this, "marksman", killedByPlayer);
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return random.nextInt(3) == 0 ? ModRegistry.SNIPER_AMBIENT.get() : super.getAmbientSound();
	}

	@Override
	protected String gunKind() {
		return "marksman";
	}

	// no tool sound; tickToolAct plays a slide sound instead
	@Override
	protected net.minecraft.sounds.SoundEvent toolActSound() {
		return null;
	}

	@Override
	protected void tickToolAct(ServerLevel level, int t) {
		if (t == 20) level.playSound(null, getX(), getY(), getZ(),
				ModRegistry.OPERATOR_SLIDE.get(), net.minecraft.sounds.SoundSource.HOSTILE, 0.7f, 1.15f);
	}
}
