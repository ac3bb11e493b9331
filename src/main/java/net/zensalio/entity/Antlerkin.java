/*
 * Drives a hostile mob's two special attacks as a per-tick state machine on the server. When idle,
 * tickMoves may start a gore charge (target 5 to 15 blocks away, in sight, while standing on
 * ground) or a close toss (under 2.3 blocks). tickGore then runs a wind-up, fixes a horizontal
 * direction in chargeDir and charges until it hits the target (GORE_HIT), hits a wall (STUN) or
 * reaches GORE_STOP. tickToss hooks the target into tossed, lifts it and throws it backwards. Once
 * a second, tick also resets movement speed for night, darkness or day.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.zensalio.effect.BleedingEffect;

public class Antlerkin extends CreepypastaEntity {

	/**
	 * counts server ticks so the speed refresh in tick runs every 20 ticks; wasNight holds the
	 * previous check's result so the night cry plays only on the change into night.
	 */
	private int speedCheck;
	private boolean wasNight;

	/**
	 * tick picks one of these base speeds: night wins over darkness, and darkness wins over day.
	 */
	private static final double DAY_SPEED = 0.28;
	private static final double DARK_SPEED = 0.35;
	private static final double NIGHT_SPEED = 0.4;

	/**
	 * move ids and durations passed to startMove; the wind-up ends at GORE_RUN, the charge stops
	 * pushing at GORE_STOP, and SCRAPES lists the wind-up ticks that play scrape effects.
	 */
	public static final int GORE = 1;
	public static final int GORE_TICKS = 46;
	public static final int GORE_RUN = 14;
	public static final int GORE_STOP = 40;
	public static final int[] SCRAPES = {3, 9};

	public static final int GORE_HIT = 3;
	public static final int GORE_HIT_TICKS = 16;

	public static final int STUN = 4;
	public static final int STUN_TICKS = 40;

	public static final int TOSS = 2;
	public static final int TOSS_TICKS = 34;
	/**
	 * tick on which the target is grabbed, then the tick on which it is thrown.
	 */
	public static final int TOSS_HOOK = 7;
	public static final int TOSS_THROW = 15;

	/**
	 * cooldowns in ticks; every server tick lowers them, but only the idle branch reads them, so
	 * the first gore cannot start before about 100 ticks.
	 */
	private int goreCooldown = 100, tossCooldown = 60;
	/**
	 * chargeDir is fixed on the first charge tick and cleared when a gore starts; tossed holds the
	 * victim from hook to throw.
	 */
	private Vec3 chargeDir;
	private LivingEntity tossed;

	public Antlerkin(EntityType<? extends Antlerkin> type, Level level) {
		super(type, level);
	}

	// ---- moves ----

	private void tickMoves(ServerLevel level) {
		// cooldowns also fall during moves and may go below zero, and any value of zero or less
		// counts as ready.
		goreCooldown--;
		tossCooldown--;
		LivingEntity target = getTarget();
		switch (currentMove()) {
			case GORE -> tickGore(level, target);
			case TOSS -> tickToss(level, target);
			// both recovery states pin the mob by damping horizontal speed to 60% each tick;
			// during stun, crits appear at moveTicks() 5, 15, 25, 35.
			case GORE_HIT, STUN -> {
				getNavigation().stop();
				setDeltaMovement(getDeltaMovement().multiply(0.6, 1, 0.6));
				if (currentMove() == STUN && moveTicks() % 10 == 5) {
					level.sendParticles(ParticleTypes.CRIT, getX(), getEyeY() + 0.4, getZ(), 4, 0.3, 0.1, 0.3, 0.05);
				}
			}
			default -> {
				// drops any victim left over from a toss that ended early, so it is no longer
				// dragged.
				tossed = null;
				if (target == null || !target.isAlive()) {
					return;
				}
				double dist = distanceTo(target);
				// gore is tested first, though the two distance ranges never overlap; with every
				// other condition met, the 1-in-14 roll starts a charge after about 14 ticks on
				// average, and the new cooldown is 240 to 359.
				if (goreCooldown <= 0 && dist > 5 && dist < 15 && onGround()
						&& hasLineOfSight(target) && random.nextInt(14) == 0) {
					startMove(GORE, GORE_TICKS);
					goreCooldown = 240 + random.nextInt(120);
					getNavigation().stop();
					faceTarget(target);
					// cleared so tickGore works out a fresh direction when the wind-up ends.
					chargeDir = null;
					level.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.ANTLER_CHARGE.get(),
							SoundSource.HOSTILE, 2.4f, 1.0f);
				} else if (tossCooldown <= 0 && dist < 2.3 && random.nextInt(5) == 0) {
					// new toss cooldown is 180 to 259 ticks.
					startMove(TOSS, TOSS_TICKS);
					tossCooldown = 180 + random.nextInt(80);
					getNavigation().stop();
					faceTarget(target);
				}
			}
		}
	}

	private void tickGore(ServerLevel level, LivingEntity target) {
		int t = moveTicks();
		getNavigation().stop();
		// wind-up keeps 20% of horizontal speed each tick and keeps turning to the target; at
		// ticks 3 and 9 it kicks dust 0.6 blocks behind along body yaw.
		if (t < GORE_RUN) {
			setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2));
			if (target != null) {
				faceTarget(target);
			}
			for (int scrape : SCRAPES) {
				if (t == scrape) {
					BlockState ground = level.getBlockState(blockPosition().below());
					if (!ground.isAir()) {
						Vec3 back = Vec3.directionFromRotation(0, yBodyRot).scale(-0.6);
						level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
								getX() + back.x, getY() + 0.1, getZ() + back.z, 10, 0.15, 0.05, 0.15, 0.15);
					}
					level.playSound(null, getX(), getY(), getZ(), ModRegistry.ANTLER_STEP.get(),
							SoundSource.HOSTILE, 1.4f, 0.7f);
				}
			}
			return;
		}

		// set once, flattened to horizontal; if the flat vector is near zero (target straight
		// above or below), body yaw is used, and since it is never updated the target can
		// sidestep.
		if (chargeDir == null) {
			Vec3 to = target != null ? target.position().subtract(position()) : getLookAngle();
			to = new Vec3(to.x, 0, to.z);
			chargeDir = to.lengthSqr() < 0.0001 ? Vec3.directionFromRotation(0, yBodyRot) : to.normalize();
		}
		// past GORE_STOP the mob only slides to a halt, halving horizontal speed each tick.
		if (t >= GORE_STOP) {
			setDeltaMovement(getDeltaMovement().multiply(0.5, 1, 0.5));
			return;
		}

		// converts the direction to a yaw: direction (0,0,1) gives atan2 of 90 degrees minus 90,
		// so 0; body and head get it too, so the model faces the charge while moving 0.5 blocks a
		// tick and keeping vertical speed for gravity.
		float yaw = (float) (Math.atan2(chargeDir.z, chargeDir.x) * 180 / Math.PI) - 90;
		setYRot(yaw);
		yBodyRot = yaw;
		yHeadRot = yaw;
		setDeltaMovement(chargeDir.x * 0.5, getDeltaMovement().y, chargeDir.z * 0.5);
		needsSync = true;
		if (t % 3 == 0) {
			BlockState ground = level.getBlockState(blockPosition().below());
			if (!ground.isAir()) {
				level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
						getX(), getY() + 0.1, getZ(), 4, 0.2, 0.05, 0.2, 0.1);
			}
		}

		// contact uses a box grown by 0.45; invulnerable time is cleared so a recently hurt target
		// still takes the hit; bleeding and particles need moveHit to succeed, but the sound and
		// the switch to GORE_HIT happen either way.
		if (target != null && target.isAlive() && getBoundingBox().inflate(0.45).intersects(target.getBoundingBox())) {
			target.setInvulnerableTime(0);
			if (moveHit(level, target, 9.0f, 1.3, 0.6)) {
				BleedingEffect.wound(target, this, 100);
				level.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(),
						target.getY() + target.getBbHeight() * 0.5, target.getZ(), 16, 0.3, 0.3, 0.3, 0.25);
				level.sendParticles(ModRegistry.SLASH_BONE.get(), target.getX(),
						target.getY() + target.getBbHeight() * 0.6, target.getZ(), 1, 0, 0, 0, 0);
			}
			level.playSound(null, getX(), getY(), getZ(), ModRegistry.ANTLER_GORE.get(),
					SoundSource.HOSTILE, 2.0f, 1.0f);
			setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2));
			startMove(GORE_HIT, GORE_HIT_TICKS);
		} else if (horizontalCollision && t > GORE_HIT_TICKS) {
			level.playSound(null, getX(), getY(), getZ(), ModRegistry.ANTLER_GORE.get(),
					SoundSource.HOSTILE, 2.0f, 0.6f);
			HollowRift.effect(level, 3, 2, position().add(chargeDir.scale(0.6)).add(0, 0.05, 0), 0, 1.8f, this);
			// debris takes its texture from the block 0.9 ahead and one block up, the wall face
			// that was hit.
			BlockState ground = level.getBlockState(
					BlockPos.containing(position().add(chargeDir.scale(0.9)).add(0, 1, 0)));
			if (!ground.isAir()) {
				level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
						getX() + chargeDir.x * 0.6, getEyeY(), getZ() + chargeDir.z * 0.6,
						20, 0.3, 0.3, 0.3, 0.2);
			}
			setDeltaMovement(-chargeDir.x * 0.25, 0.15, -chargeDir.z * 0.25);
			startMove(STUN, STUN_TICKS);
		}
	}

	private void tickToss(ServerLevel level, LivingEntity target) {
		int t = moveTicks();
		getNavigation().stop();
		setDeltaMovement(getDeltaMovement().multiply(0.3, 1, 0.3));
		Vec3 fwd = Vec3.directionFromRotation(0, yBodyRot);

		// before the hook the mob only turns to face the target, with horizontal speed held at
		// 30%.
		if (t < TOSS_HOOK) {
			if (target != null) {
				faceTarget(target);
			}
			return;
		}
		if (t == TOSS_HOOK) {
			// the grab allows 2.6 blocks, a little more than the 2.3 that started the toss;
			// otherwise the move ends.
			if (target == null || !target.isAlive() || distanceTo(target) >= 2.6) {
				endMove();
				return;
			}
			tossed = target;
			target.setInvulnerableTime(0);
			moveHit(level, target, 3.0f, 0, 0);
			level.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.ANTLER_TOSS.get(),
					SoundSource.HOSTILE, 2.0f, 1.0f);
		}
		LivingEntity v = tossed;
		// checked every tick from the hook on, so a victim that dies or changes dimension is
		// dropped at once.
		if (v == null || !v.isAlive() || v.level() != level) {
			tossed = null;
			return;
		}
		if (t < TOSS_THROW) {
			// k runs from 0 at tick 7 to 0.875 at tick 14, moving the hold point from 0.95 ahead
			// and 0.9 up to about 0.69 ahead and 2.04 up; each tick the victim gets 55% of its gap
			// to that point as velocity, and fall distance is reset so the lift adds nothing to
			// its fall.
			double k = (t - TOSS_HOOK) / (double) (TOSS_THROW - TOSS_HOOK);
			Vec3 want = position().add(fwd.scale(0.95 - 0.3 * k)).add(0, 0.9 + 1.3 * k, 0);
			Vec3 to = want.subtract(v.position());
			v.setDeltaMovement(to.x * 0.55, to.y * 0.55, to.z * 0.55);
			v.syncVelocity = true;
			v.needsSync = true;
			v.resetFallDistance();
		} else if (t == TOSS_THROW) {
			v.setInvulnerableTime(0);
			v.hurtServer(level, damageSources().mobAttack(this), 6.0f);
			BleedingEffect.wound(v, this, 80);
			// knockback resistance 1 still leaves a factor of 0.3, giving 0.225 horizontal, and
			// resistance 0 gives 0.75; the throw goes opposite to fwd, back over the mob.
			double kb = Math.max(0.3, 1 - v.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
			v.setDeltaMovement(-fwd.x * 0.75 * kb, 0.95, -fwd.z * 0.75 * kb);
			v.syncVelocity = true;
			level.sendParticles(ModRegistry.BLOOD_DROP.get(), v.getX(),
					v.getY() + v.getBbHeight() * 0.5, v.getZ(), 14, 0.3, 0.3, 0.3, 0.2);
			level.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.ANTLER_ATTACK.get(),
					SoundSource.HOSTILE, 1.6f, 0.8f);
			tossed = null;
		}
	}

	@Override
	protected boolean sweepHits(LivingEntity e) {
		// also hits other living mobs that are fair game
		return super.sweepHits(e) || (e instanceof Mob && e != this && e.isAlive() && isFairGame(e));
	}

	// ---- boilerplate ----

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 45.0)
				.add(Attributes.MOVEMENT_SPEED, DAY_SPEED)
				.add(Attributes.ATTACK_DAMAGE, 8.0)
				.add(Attributes.FOLLOW_RANGE, 48.0)
				.add(Attributes.ARMOR, 4.0);
	}

	@Override
	protected void registerGoals() {
		// lower numbers take priority; targeting first answers whoever hurt the mob, then players,
		// then other mobs that pass isFairGame.
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(2, new MeleeGoal(this, 1.35, true));
		goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7));
		goalSelector.addGoal(8, new RandomLookAroundGoal(this));
		targetSelector.addGoal(1, new HurtByTargetGoal(this));
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
		targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
				(target, level) -> target instanceof Mob && isFairGame(target)));
	}

	@Override
	public void tick() {
		super.tick();
		// moves run only while alive, but the speed refresh also runs during death; the counter
		// only advances on the server because && short-circuits.
		if (level() instanceof ServerLevel level && isAlive()) {
			tickMoves(level);
		}
		if (level() instanceof ServerLevel server && ++speedCheck >= 20) {
			speedCheck = 0;
			boolean night = server.isDarkOutside();
			getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(night ? NIGHT_SPEED : (inDarkness() ? DARK_SPEED : DAY_SPEED));
			// wasNight starts false, so without the tickCount guard a mob spawned at night would
			// cry at its first check.
			if (night && !wasNight && tickCount > 60 && isAlive()) {
				server.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.ANTLER_AMBIENT.get(),
						SoundSource.HOSTILE, 2.2f, 0.8f);
			}
			wasNight = night;
		}
	}

	@Override
	protected int extraDeathDuration() {
		return 40;
	}

	@Override
	protected void deathEffects(ServerLevel level, int tick) {
		// smoke every 5 ticks after tick 10: at 15, 20, 25 and so on.
		if (tick > 10 && tick % 5 == 0) {
			level.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.5, getZ(), 3, 0.4, 0.2, 0.4, 0.01);
		}
	}

	@Override
	public int getAmbientSoundInterval() {
		return 160;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		// one ambient sound in three is ANTLER_AMBIENT, the rest ANTLER_MIMIC.
		return random.nextInt(3) == 0 ? ModRegistry.ANTLER_AMBIENT.get() : ModRegistry.ANTLER_MIMIC.get();
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return ModRegistry.ANTLER_HURT.get();
	}

	@Override
	protected Item headItem() {
		return ModRegistry.ANTLERKIN_HEAD.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return ModRegistry.ANTLER_DEATH.get();
	}

	@Override
	protected SoundEvent getAttackSound() {
		return ModRegistry.ANTLER_ATTACK.get();
	}

	@Override
	protected int getAttackSoundGap() {
		return 60;
	}

	@Override
	protected SoundEvent getStepSound() {
		return ModRegistry.ANTLER_STEP.get();
	}

	@Override
	protected float getStepEvery() {
		return 1.4f;
	}
}
