package net.zensalio.entity;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.CathedralEvents;

/**
 * THE MOURNER — and, as a variant of the same entity, THE PILGRIM.
 *
 * <p>The Cathedral's congregation. Both forms share one body; a synced
 * entity data flag decides which one this is.
 *
 * <h2>The congregation</h2>
 * <p>Mourners can be settled into a pose (seated or kneeling) and are then
 * held in place until woken. Hurting one wakes the congregation through
 * {@link CathedralEvents}.
 *
 * <h2>The Pilgrim</h2>
 * <p>Pilgrims never fight. While praying, a player close by is reported to
 * {@link CathedralEvents}; hurt one and it fades away.
 *
 * <h2>Fight</h2>
 * <p>A woken Mourner fights in melee; its hits Weaken and Slow
 * (see {@link CreepypastaEntity}).
 */
public class Mourner extends CreepypastaEntity {
	/** True for the Pilgrim variant. */
	private static final EntityDataAccessor<Boolean> PILGRIM = SynchedEntityData.defineId(Mourner.class, EntityDataSerializers.BOOLEAN);
	/** 0 = standing, 1 = seated, 2 = kneeling. */
	private static final EntityDataAccessor<Integer> POSE = SynchedEntityData.defineId(Mourner.class, EntityDataSerializers.INT);

	/**
	 * These are the synced POSE values, which animAction() hands to the animation directly.
	 */
	public static final int STANDING = 0;
	public static final int SEATED = 1;
	public static final int KNEELING = 2;

	/** Move action ids and their lengths in ticks. */
	public static final int RISE_UP = 40;
	public static final int RISE_UP_TICKS = 30;
	public static final int FADE = 42;
	public static final int FADE_TICKS = 36;

	/**
	 * It starts shorter than any later cooldown, so the first whisper comes after 60 ticks.
	 */
	private int whisperCd = 60;
	/** The seat — a kneeling/seated Mourner must not drift out of it. */
	private Vec3 seat;

	public Mourner(EntityType<? extends Mourner> type, Level level) {
		super(type, level);
		this.xpReward = 6;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 22.0)
				.add(Attributes.MOVEMENT_SPEED, 0.24)
				.add(Attributes.ATTACK_DAMAGE, 4.0)
				.add(Attributes.FOLLOW_RANGE, 32.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(PILGRIM, false);
		builder.define(POSE, STANDING);
	}

	public boolean isPilgrim() {
		return this.entityData.get(PILGRIM);
	}

	public void setPilgrim(boolean pilgrim) {
		this.entityData.set(PILGRIM, pilgrim);
	}

	public int pose() {
		return this.entityData.get(POSE);
	}

	/** Kneel / seat the figure where it stands and hold it there. */
	public void settle(int pose, float yaw) {
		this.entityData.set(POSE, pose);
		// The seat is the current position, so the caller must place the figure before settling
		// it.
		this.seat = this.position();
		this.setYRot(yaw);
		this.yBodyRot = yaw;
		this.yHeadRot = yaw;
		// This keeps a settled figure from despawning.
		this.setPersistenceRequired();
		this.getNavigation().stop();
	}

	/** True while it kneels or sits in the congregation — not yet provoked. */
	public boolean praying() {
		// Any non-zero pose counts as praying, including values other than 1 or 2 read from a
		// save.
		return pose() != STANDING;
	}

	/** Animation selector — the current pose. */
	@Override
	public int animAction() {
		return pose();
	}

	/** The Pilgrim is the alternate form of the shared body. */
	@Override
	public boolean animAlt() {
		return isPilgrim();
	}

	/** Provoked: the pose breaks and the statue kneels no longer. */
	public void wake(LivingEntity by) {
		if (!this.isAlive()) return;
		if (!isPilgrim()) {
			// Rising plays out as a timed move, never a snap.
			if (praying()) {
				// Clearing the seat stops tick() from snapping the figure back once it stands.
				this.entityData.set(POSE, STANDING);
				this.seat = null;
				startMove(RISE_UP, RISE_UP_TICKS);
				if (level() instanceof ServerLevel sl) {
					sl.playSound(null, this.getX(), this.getY(), this.getZ(),
						ModRegistry.MOURNER_RISE.get(), SoundSource.HOSTILE, 1.2f, 0.85f + this.random.nextFloat() * 0.3f);
				}
			}
			// Any living attacker is targeted except creative or spectator players. A null
			// attacker still breaks the pose but sets no target.
			if (by != null && (!(by instanceof Player p) || (!p.isCreative() && !p.isSpectator()))) {
				setTarget(by);
			}
		}
		// A Pilgrim is never roused to fight; it fades away instead (see hurt).
	}

	/** Starts the Pilgrim's fade-out; it is removed when the move runs out. */
	public void fade() {
		// This guard keeps repeated hits from restarting the fade, so its length stays fixed.
		if (!this.isAlive() || currentMove() == FADE) return;
		// The pose must drop to STANDING first, because tick() returns early while praying() and
		// would never reach tickFade().
		this.entityData.set(POSE, STANDING);
		startMove(FADE, FADE_TICKS);
	}

	/** A praying Mourner is furniture until woken — nothing budges it. */
	@Override
	public boolean isPushable() {
		return !praying() && super.isPushable();
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(2, new MeleeGoal(this, 1.15, true) {
			@Override
			public boolean canUse() {
				return !Mourner.this.praying() && !Mourner.this.isPilgrim() && super.canUse();
			}
		});
		// Watches you go by.
		this.goalSelector.addGoal(5, new WatchGoal(this));

		this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
			@Override
			public boolean canUse() {
				return !Mourner.this.isPilgrim() && super.canUse();
			}
		});
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
			@Override
			public boolean canUse() {
				// A praying figure does not begin the conflict.
				return !Mourner.this.praying() && !Mourner.this.isPilgrim() && super.canUse();
			}
		});
	}

	/** The stillness looks at you. */
	static final class WatchGoal extends Goal {
		private final Mourner mob;
		private Player who;

		WatchGoal(Mourner mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			if (mob.getTarget() != null) return false;
			// Praying figures notice players from 12 blocks away and standing ones from 16.
			// Spectators are excluded only when the goal starts.
			who = mob.level().getNearestPlayer(mob, mob.praying() ? 12.0 : 16.0);
			return who != null && !who.isSpectator();
		}

		@Override
		public boolean canContinueToUse() {
			// This is 16 squared (256) whatever the pose, so a watch begun at 12 blocks holds out
			// to 16.
			return who != null && who.isAlive() && mob.distanceToSqr(who) < 16.0 * 16.0 && mob.getTarget() == null;
		}

		@Override
		public void tick() {
			mob.getLookControl().setLookAt(who.getX(), who.getEyeY(), who.getZ(), 4.0F, 20.0F);
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (!(level() instanceof ServerLevel sl) || isDeadOrDying()) return;

		if (praying()) {
			getNavigation().stop();
			// The congregation does not wander off its own pew.
			if (seat != null && position().distanceToSqr(seat) > 0.04) {
				// 0.04 is a squared distance, so drifting more than 0.2 blocks from the seat snaps
				// it back and resets pitch to 0.
				this.snapTo(seat.x, seat.y, seat.z, getYRot(), 0.0f);
			}
			// Horizontal motion is zeroed and upward motion is clipped, while falling is kept. A y
			// of 0.3 becomes 0, and -0.08 stays -0.08, so the figure can still settle onto the
			// floor.
			setDeltaMovement(0, Math.min(0.0, getDeltaMovement().y), 0);
			this.yBodyRot = getYRot();

			if (--whisperCd <= 0) {
				// The cooldown resets whether or not the sound plays, so a whisper comes every
				// 120–319 ticks, and only with a player within 16 blocks.
				whisperCd = 120 + this.random.nextInt(200);
				if (sl.getNearestPlayer(this, 16) != null) {
					sl.playSound(null, this.getX(), this.getEyeY(), this.getZ(),
						isPilgrim() ? ModRegistry.PILGRIM_CHANT.get() : ModRegistry.MOURNER_PRAY.get(),
						SoundSource.HOSTILE, 0.5f, 0.9f + this.random.nextFloat() * 0.2f);
				}
			}
			// A Pilgrim with a player close by is reported to the cathedral events.
			if (isPilgrim()) {
				Player near = sl.getNearestPlayer(this, 6);
				if (near != null && !near.isSpectator()) {
					// This is reported on every tick a non-spectator is within 6 blocks; nothing
					// here limits how often it fires.
					net.zensalio.event.CathedralEvents.pilgrimsSeen(sl, this);
				}
			}
			return;
		}

		// ── A standing figure, awake: presence and, if cornered, clutching. ──
		switch (currentMove()) {
			// Navigation is stopped every tick during the rise, so it cannot walk until the move
			// ends.
			case RISE_UP -> getNavigation().stop();   // unfolding is not walking
			case FADE -> tickFade(sl);
			default -> { }
		}
		// While it has a target, ash puffs out every 7 ticks.
		if (this.tickCount % 7 == 0 && getTarget() != null) {
			sl.sendParticles(ParticleTypes.ASH, getX(), getY() + 0.3, getZ(), 2, 0.3, 0.1, 0.3, 0);
		}
	}

	/** The Pilgrim's going: smoke while it lasts, a sound near the start, then
	 *  it is removed a few ticks before the move ends. Always the same length. */
	private void tickFade(ServerLevel sl) {
		int t = moveTicks();
		getNavigation().stop();
		// Smoke is sent every third tick of the fade.
		if (t % 3 == 0) {
			sl.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.0, getZ(), 3, 0.25, 0.6, 0.25, 0.01);
		}
		if (t == 2) {
			sl.playSound(null, this.getX(), this.getY(), this.getZ(),
				ModRegistry.PILGRIM_FADE.get(), SoundSource.HOSTILE, 0.8f, 0.9f + this.random.nextFloat() * 0.2f);
		}
		// Gone.
		if (t >= FADE_TICKS - 3) {
			// With FADE_TICKS at 36, this fires once moveTicks reaches 33, so the Pilgrim is
			// discarded before the move would end.
			sl.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.0, getZ(), 8, 0.25, 0.5, 0.25, 0.03);
			discard();
		}
	}

	@Override
	public boolean hurtServer(ServerLevel sl, DamageSource source, float amount) {
		boolean hurt = super.hurtServer(sl, source, amount);
		// Strike one and the whole congregation wakes together.
		if (hurt && !isPilgrim() && source.getEntity() instanceof LivingEntity by) {
			net.zensalio.event.CathedralEvents.congregationWakes(sl, this, by);
		}
		// A Pilgrim cannot be fought. Any hurt and it begins to go.
		if (hurt && isPilgrim() && currentMove() != FADE) {
			fade();
		}
		return hurt;
	}

	@Override
	public boolean doHurtTarget(ServerLevel sl, Entity target) {
		boolean hit = super.doHurtTarget(sl, target);
		if (hit && target instanceof LivingEntity le) {
			le.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, true, true), this);
			le.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0, false, true, true), this);
			sl.playSound(null, le.getX(), le.getEyeY(), le.getZ(),
				ModRegistry.MOURNER_CLUTCH.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
			sl.sendParticles(ParticleTypes.SOUL, le.getX(), le.getY() + 1.0, le.getZ(), 6, 0.3, 0.3, 0.3, 0.02);
		}
		return hit;
	}

	@Override
	public int swingTicks() { return 14; }

	@Override
	protected int extraDeathDuration() {
		return 26;
	}

	@Override
	protected void deathEffects(ServerLevel sl, int t) {
		// The timeline runs souls on tick 1, then collapse sound and smoke on tick 16, then light
		// smoke on even ticks after 20 until the 26 extra ticks run out.
		if (t == 1) {
			sl.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.4, getZ(), 10, 0.2, 0.4, 0.2, 0.04);
		}
		if (t == 16) {
			sl.playSound(null, this.getX(), this.getY(), this.getZ(),
				ModRegistry.MOURNER_COLLAPSE.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
			sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.3, getZ(), 14, 0.4, 0.1, 0.4, 0.01);
		}
		if (t > 20 && t % 2 == 0) {
			sl.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.2, getZ(), 3, 0.4, 0.05, 0.4, 0.01);
		}
	}

	@Override
	protected SoundEvent getAmbientSound() { return praying() ? null : ModRegistry.MOURNER_AMBIENT.get(); }

	@Override
	protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.MOURNER_HURT.get(); }

	@Override
	protected SoundEvent getDeathSound() { return ModRegistry.MOURNER_DEATH.get(); }

	@Override
	protected SoundEvent getStepSound() { return null; }

	@Override
	public int getAmbientSoundInterval() { return 200; }

	/**
	 * Distance never despawns it, so a congregation persists even when no player is near.
	 */
	@Override
	public boolean removeWhenFarAway(double distSqr) { return false; }

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putBoolean("Pilgrim", isPilgrim());
		output.putInt("Pose", pose());
		if (seat != null) {
			output.putDouble("SeatX", seat.x);
			output.putDouble("SeatY", seat.y);
			output.putDouble("SeatZ", seat.z);
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		setPilgrim(input.getBooleanOr("Pilgrim", false));
		// The pose is set before the seat is read, so praying() reflects the saved pose. If seat
		// coordinates are missing, the current position is used.
		this.entityData.set(POSE, input.getIntOr("Pose", STANDING));
		if (praying()) {
			this.seat = new Vec3(
				input.getDoubleOr("SeatX", getX()),
				input.getDoubleOr("SeatY", getY()),
				input.getDoubleOr("SeatZ", getZ()));
		}
	}
}
