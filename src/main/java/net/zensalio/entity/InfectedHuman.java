package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.BreakDoorGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.DeviceEvents;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.FleshSpread;
import net.zensalio.event.HordeEvents;

/**
 * Base of the infected humans.
 *
 * Moves: only ONE plays at a time and the current move plays out before the
 * next one starts. Movements that look alike are shared here.
 */
public abstract class InfectedHuman extends CreepypastaEntity implements Infected {

	public static final int RISE = 1, RISE_TICKS = 50;
	public static final int SCREAM = 2, SCREAM_TICKS = 26;
	public static final int GRAB = 3, GRAB_TICKS = 34, GRAB_LAND = 7, GRAB_BITE = 28;
	public static final int SHOOT = 4;
	public static final int CHARGE = 5, CHARGE_TICKS = 40;
	public static final int HACK = 6, HACK_TICKS = 26;
	public static final int THROW = 7, THROW_TICKS = 20, THROW_RELEASE = 11;
	public static final int NAIL = 8, NAIL_TICKS = 30;
	public static final int[] NAIL_SHOTS = {10, 14, 18, 22};
	public static final int SLAM = 9, SLAM_TICKS = 28, SLAM_HIT = 16;
	public static final int DEFIB = 10, DEFIB_TICKS = 22, DEFIB_HIT = 11;
	public static final int RADIO = 11, RADIO_TICKS = 40;
	public static final int CLEAVE = 12, CLEAVE_TICKS = 34, CLEAVE_HIT = 20;
	public static final int SWEEP = 13, SWEEP_TICKS = 30, SWEEP_HIT = 16;
	public static final int HISS = 14, HISS_TICKS = 44;
	public static final int AXE = 15, AXE_TICKS = 24, AXE_HIT = 12;
	public static final int STAB = 16, STAB_TICKS = 14, STAB_HIT = 7;
	public static final int SKITTER = 17, SKITTER_TICKS = 26;
	public static final int FLAME = 18, FLAME_TICKS = 44, FLAME_START = 10;
	public static final int SPIT = 19, SPIT_TICKS = 30, SPIT_RELEASE = 18;

	public static final int LIE = 20;

	public static final int BURST = 21, BURST_TICKS = 24;
	public static final int[] BURST_SHOTS = {6, 9, 12, 15, 18};

	public static final int FLASHBANG = 22, FLASHBANG_TICKS = 20, FLASHBANG_RELEASE = 11;

	public static final int SLIDE = 23, SLIDE_TICKS = 16;

	public static final int AIM = 24, AIM_TICKS = 44, AIM_FIRE = 30;

	public static final int BUCKSHOT = 25, BUCKSHOT_TICKS = 26, BUCKSHOT_FIRE = 8, BUCKSHOT_PUMP = 16;

	public static final int WHISTLE = 26, WHISTLE_TICKS = 32, WHISTLE_BLOW = 10;

	public static final int MUTATE = 27, MUTATE_TICKS = 64;

	public static final int AMBUSH = 28, AMBUSH_TICKS = 18;

	public static final int CLAW3 = 29, CLAW3_TICKS = 26;
	public static final int[] CLAW3_HITS = {6, 12, 20};

	public static final int SIGNAL = 30, SIGNAL_TICKS = 24;

	// Ambient acts: small idle performances, each with its own sound.
	public static final int ACT_CRAWL = 31, ACT_CRAWL_TICKS = 70;
	public static final int ACT_BEND = 32, ACT_BEND_TICKS = 62;
	public static final int ACT_SCRATCH = 33, ACT_SCRATCH_TICKS = 46;
	public static final int ACT_RETCH = 34, ACT_RETCH_TICKS = 50;
	public static final int[] ACT_RETCH_HEAVES = {12, 25, 34};
	public static final int ACT_SPASM = 35, ACT_SPASM_TICKS = 36;

	/** The tool act, only for kinds where {@link #hasToolAct} holds. */
	public static final int ACT_TOOL = 36, ACT_TOOL_TICKS = 54;

	// Stands still and looks toward a heard sound.
	public static final int LISTEN = 37, LISTEN_TICKS = 60;

	// Civilian variants first, then villager, police and soldier.
	public static final int CIVILIAN_VARIANTS = 4;
	/**
	 * Variants 0 to 3 are civilians, 4 is villager, 5 police and 6 soldier. VARIANTS is the count.
	 */
	public static final int VILLAGER = CIVILIAN_VARIANTS;
	public static final int POLICE = 5;
	public static final int SOLDIER = 6;
	public static final int VARIANTS = 7;
	private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(
			InfectedHuman.class, EntityDataSerializers.INT);

	public int variant() { return entityData.get(VARIANT); }

	/**
	 * Out-of-range values are clamped; for example, 9 stores 6 and -1 stores 0.
	 */
	public void setVariant(int v) { entityData.set(VARIANT, Mth.clamp(v, 0, VARIANTS - 1)); }

	protected InfectedHuman(EntityType<? extends InfectedHuman> type, Level level) {
		super(type, level);
		this.xpReward = 6;
		getNavigation().setCanOpenDoors(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// Every accessor this class reads must be defined here; BROOD is defined alongside
		// VARIANT.
		builder.define(VARIANT, 0);
		builder.define(BROOD, 0);
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		// The predicate lets it break doors on every difficulty.
		goalSelector.addGoal(1, new BreakDoorGoal(this, d -> true));
		// Kinds that don't close in get no melee goal at all.
		if (closesIn()) goalSelector.addGoal(2, new MeleeGoal(this, 1.25, true));
		goalSelector.addGoal(5, new HordeEvents.HordeGoal(this));
		goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
		goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12f));
		goalSelector.addGoal(8, new RandomLookAroundGoal(this));

		// It won't retaliate against damage from other infected humans.
		targetSelector.addGoal(1, new HurtByTargetGoal(this, InfectedHuman.class));
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
		// Other living prey, see prey().
		targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
				this, LivingEntity.class, 10, true, false,
				(e, l) -> prey(e)));
	}

	/** Horde this unit belongs to. 0 = none. */
	private int hordeId;

	/** Living, non-infected creatures it hunts. */
	static boolean prey(LivingEntity e) {
		// The Infected check comes first, so infected animals or villagers are never prey.
		return !(e instanceof Infected) && e.isAlive() && !(e instanceof ArmorStand)
				&& (e instanceof GardenKin || e instanceof AbstractVillager
				|| e instanceof AbstractIllager
				|| e instanceof Animal
				|| e instanceof IronGolem);
	}

	public int hordeId() { return hordeId; }

	public void setHordeId(int id) { hordeId = id; }

	public boolean walksInMove() { return false; }

	/** Whether it answers a bell; brutes and bellwethers don't. */
	public boolean heedsBell() { return !(this instanceof Brute) && !(this instanceof Bellwether); }

	private Vec3 listenAt;

	/**
	 * Stops and looks toward {@code at} for a while. Returns false when another
	 * move owns the body.
	 */
	public boolean listen(Vec3 at) {
		int mv = currentMove();
		// The body can be taken from no move, an ambient act, a scream, or a listen at least 10
		// ticks old. A second bell inside the first 10 ticks of a listen is refused.
		boolean free = mv == 0 || isAct(mv) || mv == SCREAM
				|| (mv == LISTEN && moveTicks() >= 10);
		if (isAlive() && heedsBell() && free) {
			held = null;
			listenAt = at;
			getNavigation().stop();
			startMove(LISTEN, LISTEN_TICKS);
			return true;
		}
		return false;
	}

	private void tickListen() {
		getNavigation().stop();
		// Zeroes horizontal motion but keeps only downward vertical motion, so it still falls and
		// can't hop. The same pattern holds the body in other still moves.
		setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
		if (listenAt != null)
			getLookControl().setLookAt(listenAt.x, listenAt.y, listenAt.z, 20, 30);
	}

	/** Horde members never despawn. */
	@Override
	public boolean removeWhenFarAway(double distanceSqr) {
		// Outside a horde, the usual despawn rule applies.
		return hordeId == 0 && super.removeWhenFarAway(distanceSqr);
	}

	/** Spawns an infected at {@code at} and plays its rise. */
	public static <T extends InfectedHuman> T rise(ServerLevel level, EntityType<T> type,
			Vec3 at, float yaw, int variant, Component name) {
		// With CONVERSION, finalizeSpawn keeps the variant set below. Null means the entity
		// couldn't be made, and callers must handle it.
		T e = type.create(level, EntitySpawnReason.CONVERSION);
		if (e == null) return null;
		e.snapTo(at.x, at.y, at.z, yaw, 0);
		e.yBodyRot = yaw;
		e.yHeadRot = yaw;
		e.setVariant(variant);
		if (name != null) {
			e.setCustomName(name);
			// Named risers never despawn.
			e.setPersistenceRequired();
		}
		level.addFreshEntity(e);
		e.startRise();
		return e;
	}

	/** Plays the rising move and noise. */
	public void startRise() {
		startMove(RISE, RISE_TICKS);
		getNavigation().stop();
		if (level() instanceof ServerLevel server) {
			server.playSound(null, getX(), getY(), getZ(), ModRegistry.INFECTED_RISE.get(),
					SoundSource.HOSTILE, 1.2f, 0.85f + random.nextFloat() * 0.3f);
		}
	}

	@Override
	public void tick() {
		super.tick();
		// Brood easing feeds only the renderer, so it runs client-side.
		if (level().isClientSide()) easeBrood();
		// While dying, no AI runs. The brood check fires once, at deathTime 12.
		if (level() instanceof ServerLevel dead && isDeadOrDying()) {
			// Partway through dying, a grown enough brood bursts out.
			if (deathTime == 12) broodOnDeath(dead);
			return;
		}
		if (!(level() instanceof ServerLevel level)) return;

		// Cooldowns fall every server tick and may go below zero; the checks use <= 0 or > 0.
		screamCd--;
		grabCd--;
		arm();

		// The current move plays out; the next one starts only after it's done.
		switch (currentMove()) {
			case RISE -> {
				getNavigation().stop();
				setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
				if (moveTicks() % 6 == 0)
					level.sendParticles(ModRegistry.BLOOD_DROP.get(),
							getX(), getY() + 0.6, getZ(), 3, 0.3, 0.3, 0.3, 0.05);
			}
			case SCREAM -> getNavigation().stop();
			case LISTEN -> tickListen();
			case GRAB -> tickGrab(level);
			case SHOOT -> tickShoot(level);
			case CHARGE -> tickCharge(level);
			case HACK -> tickHack(level);
			default -> {
				if (currentMove() == MUTATE && mutatesInto() != null)
					tickMutate(level);
				else if (isAct(currentMove()))
					tickAct(level, currentMove());
				else if (currentMove() != 0) tickOwnMove(level, currentMove());
				else {
					choose(level);
					// Nothing started: maybe perform an idle act.
					if (!inMove()) idleAct(level);
				}
			}
		}

		// Standing in spread flesh rots it toward mutation.
		if (tickCount % 20 == 0 && !inMove()
				&& mutatesInto() != null && !hasCustomName()) rot(level);
		// Without a target it hears sprinting players nearby.
		if (tickCount % 10 == 0 && getTarget() == null) listen(level);
		// Brood gestation.
		if (brood() > 0) tickBrood(level);
		// An ambient drip on about one in three of every 23rd tick.
		if (tickCount % 23 == 0 && random.nextInt(3) == 0)
			level.sendParticles(ModRegistry.BLOOD_DROP.get(),
					getX(), getY() + getBbHeight() * 0.8, getZ(), 1, 0.15, 0.1, 0.15, 0.0);
	}

	/** The form this one will mutate into, if any. */
	protected EntityType<? extends InfectedHuman> mutatesInto() { return null; }

	// ---------------------------------------------------------------- body rot
	private int rotAge;

	/** Rot age at which mutation may begin. */
	public static final int MUTATE_AT = 12000;

	public int rotAge() { return rotAge; }

	private void rot(ServerLevel level) {
		int stage = FleshSpread.stageAt(level, blockPosition());
		if (stage <= 0) return;
		// Each 20-tick check adds 20, or 40 on stage 3 or higher. MUTATE_AT 12000 takes 600 checks
		// (12000 ticks) on low stages and 300 checks (6000 ticks) on high ones.
		rotAge += stage >= 3 ? 40 : 20;
		LivingEntity t = getTarget();
		// Once ripe, each check has a 1-in-4 chance, and only with no target or one farther than 5
		// blocks.
		if (rotAge >= MUTATE_AT && random.nextInt(4) == 0
				&& (t == null || distanceTo(t) > 5f))
			beginMutating(level);
	}

	/** Starts the mutation move; false if it can't mutate or already is. */
	public boolean beginMutating(ServerLevel level) {
		if (mutatesInto() == null || currentMove() == MUTATE || isDeadOrDying())
			return false;
		// A forced mutation lifts rotAge to at least MUTATE_AT. If the new form can't be made and
		// the move ends, rot() can then try again on its 1-in-4 roll.
		rotAge = Math.max(rotAge, MUTATE_AT);
		getNavigation().stop();
		startMove(MUTATE, MUTATE_TICKS);
		level.playSound(null, getX(), getY(), getZ(), ModRegistry.MUTANT_TURN.get(),
				SoundSource.HOSTILE, 2.5f, 0.9f + random.nextFloat() * 0.2f);
		return true;
	}

	private void tickMutate(ServerLevel level) {
		int t = moveTicks();
		getNavigation().stop();
		setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
		if (t % 4 == 0)
			level.sendParticles(ModRegistry.BLOOD_MIST.get(),
					getX(), getY() + 1.0, getZ(), 6, 0.3, 0.5, 0.3, 0.05);
		if (t == 30) {
			level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 1.4, getZ(),
					30, 0.3, 0.3, 0.3, 0.2);
			level.sendParticles(ModRegistry.BONE_SHARD.get(), getX(), getY() + 1.4, getZ(),
					10, 0.3, 0.3, 0.3, 0.15);
		}
		// Mutation fires two ticks before MUTATE_TICKS and repeats each tick until it works. On
		// failure the move is ended so the body isn't left frozen.
		if (t >= MUTATE_TICKS - 2) {
			InfectedHuman m = mutate(level);
			if (m == null) endMove();
		}
	}

	/** Spawns the mutated form in place and removes this one. */
	public InfectedHuman mutate(ServerLevel level) {
		EntityType<? extends InfectedHuman> into = mutatesInto();
		// With no form, or if creation fails, this one stays and null is returned.
		InfectedHuman m = into == null ? null : into.create(level, EntitySpawnReason.CONVERSION);
		if (m == null) return null;
		m.snapTo(getX(), getY(), getZ(), getYRot(), 0);
		m.yBodyRot = yBodyRot;
		m.yHeadRot = yHeadRot;
		if (isPersistenceRequired()) m.setPersistenceRequired();
		m.setTarget(getTarget());
		// A gestating brood carries over to the new form, capped at full.
		if (brood() > 0 && brood() < BROOD_SPLIT_AT && m.broodBody())
			m.entityData.set(BROOD, Math.min(brood(), BROOD_FULL));
		level.addFreshEntity(m);
		m.emerge();
		level.sendParticles(ModRegistry.BLOOD_MIST.get(),
				getX(), getY() + 0.8, getZ(), 40, 0.5, 0.6, 0.5, 0.08);
		level.sendParticles(ModRegistry.BONE_SHARD.get(),
				getX(), getY() + 1.0, getZ(), 16, 0.4, 0.4, 0.4, 0.2);
		level.sendParticles(ModRegistry.BLOOD_DROP.get(),
				getX(), getY() + 0.5, getZ(), 30, 0.6, 0.2, 0.6, 0.15);
		level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_TEAR.get(),
				SoundSource.HOSTILE, 1.8f, 1.2f);
		// discard removes this body with no death, so no death effects and no brood burst happen
		// here. A carried-over brood lives on in the new form.
		discard();
		return m;
	}

	/** Played by the new form after a mutation: rises by default. */
	public void emerge() { startRise(); }

	/** Targets a nearby sprinting player. */
	private void listen(ServerLevel level) {
		// Only a sprinting survival or adventure player within 32 blocks is heard. setTarget may
		// still refuse them.
		Player p = level.getNearestPlayer(this, 32.0);
		if (p != null && !p.isCreative() && !p.isSpectator() && p.isSprinting())
			setTarget(p);
	}

	// -------------------------------------------------------------- move choice
	private int screamCd = 0;
	/**
	 * Starts at 60, so a fresh infected can't grab for its first 60 ticks.
	 */
	private int grabCd = 60;
	/** Cooldown between idle acts. */
	private int actCd = 200;
	/** Cooldown between chase crawls. */
	private int crawlCd = 160;
	/** Last target seen, so each new target is screamed at once. */
	private LivingEntity lastTarget;
	private LivingEntity held;

	/** Decides and starts the next move; one of them plays at a time. */
	private void choose(ServerLevel level) {
		LivingEntity target = getTarget();
		// Clearing lastTarget here means a target that is lost and found again gets screamed at
		// again.
		if (target == null || !target.isAlive()) {
			lastTarget = null;
			return;
		}

		// First sight of a new player target: a scream, on a cooldown.
		if (target != lastTarget) {
			lastTarget = target;
			if (screamCd <= 0 && target instanceof Player && screamsOnSight()) {
				// 300 ticks, or 15 seconds, between sight screams.
				screamCd = 300;
				faceTarget(target);
				startMove(SCREAM, SCREAM_TICKS);
				level.playSound(null, getX(), getY(), getZ(), screamSound(),
						SoundSource.HOSTILE, 2.0f, 0.85f + random.nextFloat() * 0.3f);
				return;
			}
		}

		// Priority: a brood burst, then an armed attack, then a crawl, then a grab.
		if (chooseSplit(level, target)) return;
		if (chooseArmed(level, target)) return;

		// No gun: sometimes crawl toward a distant target.
		double d = distanceTo(target);
		// Short-circuit order matters: crawlCd counts down only for gunless kinds that perform
		// acts. The crawl then needs a distance of 6 to 26 and a 1-in-50 roll per tick.
		if (acts() && gunKind() == null && --crawlCd <= 0
				&& d > 6 && d < 26 && onGround() && !isInWater()
				&& random.nextInt(50) == 0) {
			crawlCd = 240 + random.nextInt(260);
			startAct(level, ACT_CRAWL);
			return;
		}

		if (!doGrab() || grabCd > 0) return;
		// Starts the grab: leaping range, on the ground, clear line of sight.
		if (d > 1.8 && d < 4.5 && onGround() && hasLineOfSight(target)) {
			// The next grab waits 80 to 139 ticks.
			grabCd = 80 + random.nextInt(60);
			faceTarget(target);
			startMove(GRAB, GRAB_TICKS);
			getNavigation().stop();
			// Leap toward the target.
			Vec3 to = target.position().subtract(position());
			// Horizontal direction only. The leap is 0.75 across and 0.32 up, applied once.
			Vec3 flat = new Vec3(to.x, 0, to.z).normalize();
			setDeltaMovement(flat.x * 0.75, 0.32, flat.z * 0.75);
			// Marks the new velocity for sending, so clients see the leap at once.
			syncVelocity = true;
			level.playSound(null, getX(), getY(), getZ(),
					ModRegistry.INFECTED_GRAB.get(), SoundSource.HOSTILE,
					1.3f, 0.9f + random.nextFloat() * 0.2f);
		}
	}

	// --------------------------------------------------------------- ambient acts
	public static boolean isAct(int move) {
		// Acts must stay contiguous from ACT_CRAWL to ACT_TOOL. LISTEN (37) sits just outside, so
		// it is not treated as an act.
		return move >= ACT_CRAWL && move <= ACT_TOOL;
	}

	/** Whether this kind performs the ordinary ambient acts. */
	protected boolean acts() {
		return !(this instanceof Stalker) && !(this instanceof Bloater) && !(this instanceof Screamer)
				&& !(this instanceof Brute) && !(this instanceof Splitter) && !(this instanceof Crawler)
				&& !(this instanceof Hive) && !(this instanceof SpineRunner) && !(this instanceof InfectedSelf)
				&& !(this instanceof LabCorpse) && !(this instanceof InfectedResident r && r.hidden());
	}

	/** Mutant kinds that only spasm or retch. */
	private boolean mutantActs() {
		return this instanceof Bloater || this instanceof Screamer || this instanceof Brute
				|| this instanceof Splitter || this instanceof Hive;
	}

	private static int actTicks(int act) {
		return switch (act) {
			case ACT_CRAWL -> ACT_CRAWL_TICKS;
			case ACT_BEND -> ACT_BEND_TICKS;
			case ACT_SCRATCH -> ACT_SCRATCH_TICKS;
			case ACT_RETCH -> ACT_RETCH_TICKS;
			case ACT_SPASM -> ACT_SPASM_TICKS;
			default -> ACT_TOOL_TICKS;
		};
	}

	/** Act names, in order from {@link #ACT_CRAWL}. */
	public static final String[] ACT_NAMES = {"crawl", "bend", "scratch", "retch", "spasm", "tool"};

	public static int actByName(String name) {
		for (int i = 0; i < ACT_NAMES.length; i++)
			if (ACT_NAMES[i].equalsIgnoreCase(name)) return ACT_CRAWL + i;
		// Returns the act id, -1 for "any" (which forceAct takes as random), or 0 when nothing
		// matches. Matching ignores case.
		return name.equalsIgnoreCase("any") ? -1 : 0;
	}

	/** Forces an act; a negative act picks one at random. */
	public boolean forceAct(ServerLevel level, int act) {
		boolean mutant = mutantActs();
		if (!isAlive() || inMove() || !(acts() || mutant)) return false;
		if (act < 0) {
			// Roll shares: crawl 18, bend 12, scratch 16, retch 14, spasm 12, and tool 28 (scratch
			// for kinds without a tool act). Mutants spasm 55 and retch 45.
			int roll = random.nextInt(100);
			act = mutant
					? (roll < 55 ? ACT_SPASM : ACT_RETCH)
					: roll < 18 ? ACT_CRAWL
					: roll < 30 ? ACT_BEND
					: roll < 46 ? ACT_SCRATCH
					: roll < 60 ? ACT_RETCH
					: roll < 72 ? ACT_SPASM : hasToolAct() ? ACT_TOOL : ACT_SCRATCH;
		} else if (mutant && act != ACT_SPASM && act != ACT_RETCH) {
			act = ACT_SPASM;
		} else if (act == ACT_TOOL && !hasToolAct()) {
			act = ACT_SCRATCH;
		}
		startAct(level, act);
		return true;
	}

	/** Occasional act while untargeted, outside a horde, with a player within 40 blocks. */
	private void idleAct(ServerLevel level) {
		boolean mutant = mutantActs();
		// actCd counts down only while the earlier checks pass. It is reset before the ground and
		// player checks, so a blocked attempt still waits a full 220 to 699 ticks.
		if ((!acts() && !mutant) || getTarget() != null || --actCd > 0 || hordeId != 0) return;
		actCd = 220 + random.nextInt(480);
		if (!onGround() || isInWater() || isPassenger()
				|| level.getNearestPlayer(this, 40) == null) return;
		int roll = random.nextInt(100);
		// Mutants only spasm or retch.
		if (mutant) {
			startAct(level, roll < 55 ? ACT_SPASM : ACT_RETCH);
			return;
		}
		int act = roll < 18 ? ACT_CRAWL
				: roll < 30 ? ACT_BEND
				: roll < 46 ? ACT_SCRATCH
				: roll < 60 ? ACT_RETCH
				: roll < 72 ? ACT_SPASM : hasToolAct() ? ACT_TOOL : ACT_SCRATCH;
		startAct(level, act);
	}

	private boolean gunReadied;

	private void startAct(ServerLevel level, int act) {
		startMove(act, actTicks(act));
		if (act == ACT_CRAWL) {
			LivingEntity t = getTarget();
			// A crawl heads for the target, or with none for a random spot within 8 blocks across
			// and 3 up. Every other act stops in place.
			if (t != null) getNavigation().moveTo(t, 1.5);
			else {
				Vec3 to = DefaultRandomPos.getPos(this, 8, 3);
				if (to != null) getNavigation().moveTo(to.x, to.y, to.z, 1.35);
			}
		} else getNavigation().stop();
		SoundEvent snd = switch (act) {
			case ACT_CRAWL -> ModRegistry.INFECTED_SPINE_CRACK.get();
			case ACT_BEND -> ModRegistry.INFECTED_SPINE_CRACK.get();
			case ACT_SCRATCH -> ModRegistry.INFECTED_SCRATCH.get();
			case ACT_RETCH -> ModRegistry.INFECTED_RETCH.get();
			case ACT_SPASM -> ModRegistry.INFECTED_SPASM.get();
			// The default branch covers ACT_TOOL; a null tool sound makes the act silent.
			default -> toolActSound();
		};
		if (snd != null)
			level.playSound(null, getX(), getY(), getZ(), snd, SoundSource.HOSTILE,
					act == ACT_TOOL ? toolActVolume() : 1.0f,
					0.9f + random.nextFloat() * 0.2f);
	}

	/** Whether this kind performs {@link #ACT_TOOL}. */
	protected boolean hasToolAct() { return true; }

	/** Sound of the tool act. */
	protected SoundEvent toolActSound() { return ModRegistry.INFECTED_SCRATCH.get(); }

	/** Volume of the tool act's sound. */
	protected float toolActVolume() { return 1.0f; }

	/** Per-tick effects of the tool act at tick t. */
	protected void tickToolAct(ServerLevel level, int t) {}

	private void tickAct(ServerLevel level, int act) {
		int t = moveTicks();
		if (act == ACT_CRAWL) {
			// Purposeful: all fours toward the quarry, until close or done.
			LivingEntity target = getTarget();
			if (target != null && target.isAlive()) {
				if (t % 8 == 0) getNavigation().moveTo(target, 1.55);
				// A crawl ends early once within 2.4 blocks, after its first 10 ticks.
				if (distanceTo(target) < 2.4 && t > 10) { endMove(); return; }
			}
			// The crawl sound plays at ticks 6 and 40 of the 70-tick crawl.
			if (t % 34 == 6)
				level.playSound(null, getX(), getY(), getZ(), ModRegistry.INFECTED_CRAWL.get(),
						SoundSource.HOSTILE, 1.0f, 0.9f + random.nextFloat() * 0.2f);
			return;
		}
		getNavigation().stop();
		setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
		Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
		switch (act) {
			case ACT_BEND -> {
				if (t == 20) level.sendParticles(ModRegistry.BLOOD_MIST.get(),
						getX(), getY() + 1.1, getZ(), 4, 0.15, 0.2, 0.15, 0.02);
			}
			case ACT_SCRATCH -> {
				if (t % 7 == 3) {
					Vec3 m = position().add(f.scale(0.3))
							.add(0, getBbHeight() * (t < 26 ? 0.55 : 0.85), 0);
					level.sendParticles(ModRegistry.BLOOD_DROP.get(),
							m.x, m.y, m.z, 2, 0.08, 0.08, 0.08, 0.02);
				}
			}
			case ACT_RETCH -> {
				for (int h : ACT_RETCH_HEAVES) {
					// Each heave's spew comes two ticks after it, at 14, 27 and 36, with flies
					// only on the last one.
					if (t != h + 2) continue;
					Vec3 m = position().add(f.scale(0.55)).add(0, getBbHeight() * 0.55, 0);
					level.sendParticles(ModRegistry.BLOOD_DROP.get(),
							m.x, m.y, m.z, 12, 0.12, 0.1, 0.12, 0.12);
					level.sendParticles(new DustParticleOptions(0x1A1410, 1.2f),
							m.x, m.y, m.z, 10, 0.12, 0.15, 0.12, 0);
					if (h == ACT_RETCH_HEAVES[ACT_RETCH_HEAVES.length - 1])
						level.sendParticles(ModRegistry.CARRION_FLY.get(),
								m.x, m.y, m.z, 5, 0.2, 0.2, 0.2, 0);
				}
			}
			case ACT_SPASM -> {
				if (t % 6 == 0)
					level.sendParticles(ModRegistry.BLOOD_DROP.get(),
							getX(), getY() + 1.2, getZ(), 2, 0.25, 0.3, 0.25, 0.05);
				// While the brood is bursting, the spasm act drives the split timeline.
				if (brood() == BROOD_BURSTING) tickSplit(level, t);
			}
			case ACT_TOOL -> tickToolAct(level, t);
			default -> {}
		}
	}

	// ------------------------------------------------------------- parasitic burst
	private static final EntityDataAccessor<Integer> BROOD = SynchedEntityData.defineId(
			InfectedHuman.class, EntityDataSerializers.INT);

	public static final int BROOD_FULL = 20, BROOD_BURSTING = 21, BROOD_SPENT = 22;

	/** Only a brood below this carries over on mutation. */
	public static final int BROOD_SPLIT_AT = 22;

	private int broodCd = 200;

	/** 0 — no parasite, 1..20 gestating, 21 bursting, 22 spent. */
	public int brood() { return entityData.get(BROOD); }

	/**
	 * True from 1 (gestating) through 21 (bursting).
	 */
	public boolean hasBrood() { int b = brood(); return b > 0 && b < BROOD_SPENT; }

	/** Whether this kind can carry a brood. */
	protected boolean broodBody() {
		return (acts() || mutantActs()) && !(this instanceof Splitter)
				&& !(this instanceof Hive) && !(this instanceof ParasiteHost)
				&& !(this instanceof LabCorpse) && !(this instanceof InfectedSelf);
	}

	/** Free of any brood, alive, and of a kind that can carry one. */
	public boolean canHostBrood() {
		return brood() == 0 && isAlive() && !isDeadOrDying() && broodBody();
	}

	public boolean freeForBrood() {
		int mv = currentMove();
		// A brood can only be taken while idle, in a non-crawl act, screaming or listening. Crawl
		// is excluded because it is a purposeful chase.
		return canHostBrood() && (mv == 0 || (isAct(mv) && mv != ACT_CRAWL) || mv == SCREAM
				|| mv == LISTEN);
	}

	/** Breaks off the current move into a spasm. */
	public void seize(ServerLevel level) {
		// Clears the listen point and ends the current move so the spasm starts fresh.
		listenAt = null;
		endMove();
		startAct(level, ACT_SPASM);
	}

	/** Starts a brood in this host. */
	public void takeBrood(ServerLevel level) {
		if (!canHostBrood()) return;
		// Gestation starts at 1 and grows one step per 10 ticks, reaching full (20) after about
		// 190 ticks. The 200 to 299 tick broodCd keeps it from bursting before then.
		entityData.set(BROOD, 1);
		broodCd = 200 + random.nextInt(100);
		Vec3 b = broodBack();
		level.playSound(null, b.x, b.y, b.z, ModRegistry.HOST_CONVULSE.get(),
				SoundSource.HOSTILE, 1.3f, 1.0f + random.nextFloat() * 0.15f);
		level.sendParticles(new DustParticleOptions(0x7A2AA8, 1.1f), b.x, b.y, b.z,
				14, 0.15, 0.2, 0.15, 0);
	}

	/** Where the brood sits: just behind the body, by its facing. */
	public Vec3 broodBack() {
		Vec3 behind = Vec3.directionFromRotation(0, yBodyRot).scale(-(getBbWidth() * 0.5 + 0.08));
		return position().add(behind.x, getBbHeight() * 0.66, behind.z);
	}

	private void tickBrood(ServerLevel level) {
		int b = brood();
		// Grows one step every 10 ticks until full.
		if (b < BROOD_FULL && tickCount % 10 == 0) entityData.set(BROOD, b + 1);
		// A burst cut short by another move falls back to full.
		if (b == BROOD_BURSTING && currentMove() != ACT_SPASM) {
			entityData.set(BROOD, BROOD_FULL);
			broodCd = 40;
		}
		// broodCd only counts down while a brood exists, since tickBrood runs only then.
		broodCd--;
		if (b < BROOD_SPENT && tickCount % 9 == 0 && random.nextInt(3) == 0) {
			Vec3 back = broodBack();
			level.sendParticles(new DustParticleOptions(0x8A3AD0, 0.7f), back.x, back.y, back.z,
					1, 0.15, 0.15, 0.15, 0);
		}
	}

	/** A full brood bursts when the host is badly hurt or, rarely, up close. */
	private boolean chooseSplit(ServerLevel level, LivingEntity target) {
		if (brood() != BROOD_FULL || broodCd > 0) return false;
		// Bursts below half health, or within 3.5 blocks on a 1-in-60 chance per tick.
		boolean hurt = getHealth() < getMaxHealth() * 0.5f;
		boolean close = distanceTo(target) < 3.5 && random.nextInt(60) == 0;
		if (!hurt && !close) return false;
		broodCd = 200;
		entityData.set(BROOD, BROOD_BURSTING);
		faceTarget(target);
		startAct(level, ACT_SPASM);
		level.playSound(null, getX(), getY(), getZ(), ModRegistry.HOST_CONVULSE.get(),
				SoundSource.HOSTILE, 1.6f, 0.9f + random.nextFloat() * 0.2f);
		return true;
	}

	private void tickSplit(ServerLevel level, int t) {
		Vec3 back = broodBack();
		// Build-up puffs on ticks 6, 9 and so on up to 21; the burst itself comes at tick 22 of
		// the 36-tick spasm.
		if (t > 4 && t < 22 && t % 3 == 0)
			level.sendParticles(new DustParticleOptions(0x7A2AA8, 1.0f), back.x, back.y, back.z,
					4, 0.2, 0.25, 0.2, 0);
		if (t == 22) {
			// The brood bursts out and the host dies.
			burstBrood(level, true);
			kill(level);
		}
	}

	/** A brood of 10 or more bursts from the dying body. */
	private void broodOnDeath(ServerLevel level) {
		int b = brood();
		// Only a brood of 10 or more bursts. Full or bursting (20 and up) releases two parasites,
		// and 10 to 19 releases one.
		if (b >= 10 && b < BROOD_SPENT) burstBrood(level, b >= BROOD_FULL);
	}

	@Override
	public void die(DamageSource source) {
		// Fire kills the brood along with the host.
		if (hasBrood() && source.is(DamageTypeTags.IS_FIRE))
			entityData.set(BROOD, BROOD_SPENT);
		super.die(source);
	}

	/** Releases parasites from the back: two if grown, else one. */
	private void burstBrood(ServerLevel level, boolean grown) {
		entityData.set(BROOD, BROOD_SPENT);
		Vec3 back = broodBack();
		level.playSound(null, back.x, back.y, back.z, ModRegistry.HOST_BURST.get(),
				SoundSource.HOSTILE, 1.8f, 1.0f + random.nextFloat() * 0.2f);
		level.sendParticles(new DustParticleOptions(0x6A1A98, 1.5f), back.x, back.y, back.z,
				30, 0.35, 0.35, 0.35, 0);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, back.x, back.y, back.z,
				20, 0.3, 0.3, 0.3, 0.15);
		level.sendParticles(ModRegistry.BLOOD_DROP.get(), back.x, back.y, back.z,
				14, 0.3, 0.3, 0.3, 0.15);
		// Falls back to the last attacker; the target handed on may still be null.
		LivingEntity target = getTarget() != null ? getTarget() : getLastHurtByMob();
		Parasite.release(level, this, back, grown ? 2 : 1, yBodyRot, target);
	}

	/** How the brood reads to a renderer: 0 none .. 1 full, eased. */
	public float broodGrowth(float partialTick) {
		return Mth.lerp(partialTick, broodShownO, broodShown);
	}

	private float broodShown, broodShownO;
	private boolean broodSeen;

	private void easeBrood() {
		int b = brood();
		float to = b <= 0 ? 0f
				: b >= BROOD_FULL ? 1f
				: 0.12f + 0.88f * (b - 1) / 19f;
		broodShownO = broodShown;
		// The first sample snaps to the value, so a host loaded with a grown brood doesn't appear
		// to grow from nothing. After that it closes 12% of the gap per tick.
		if (!broodSeen) { broodSeen = true; broodShownO = to; broodShown = to; }
		else broodShown += (to - broodShown) * 0.12f;
	}

	// -------------------------------------------------------------- scream
	protected boolean screamsOnSight() { return true; }

	protected SoundEvent screamSound() { return ModRegistry.INFECTED_SCREAM.get(); }

	/** Lets armed kinds start their own attack; true if one started. */
	protected boolean chooseArmed(ServerLevel level, LivingEntity target) { return false; }

	// ---------------------------------------------------------------- grab
	private void tickGrab(ServerLevel level) {
		int t = moveTicks();
		LivingEntity target = getTarget();
		if (target == null || !target.isAlive()) {
			held = null;
			endMove();
			return;
		}
		// The leap latches only if it closes within 1.7 blocks by tick 9; tick 10 with nothing
		// held counts as a miss.
		if (t <= 9 && held == null && distanceTo(target) < 1.7) {
			held = target;
			level.playSound(null, target.getX(), target.getY(), target.getZ(),
					ModRegistry.INFECTED_BITE.get(), SoundSource.HOSTILE, 1.0f, 0.7f);
		}
		// The leap missed.
		if (t == 10 && held == null) { endMove(); return; }
		if (held != null) {
			faceTarget(held);
			// Each tick the held target keeps 10% of its horizontal motion and all of its vertical
			// motion.
			held.setDeltaMovement(held.getDeltaMovement().multiply(0.1, 1.0, 0.1));
			held.syncVelocity = true;
			// Adds 3 infection every 10 ticks while held, then the bite at GRAB_BITE (28)
			// releases. The remaining ticks up to GRAB_TICKS are recovery.
			if (t % 10 == 0) FleshInfection.add(held, 3);
			if (t == GRAB_BITE) {
				doHurtTarget(level, held);
				level.sendParticles(ModRegistry.BLOOD_MIST.get(), held.getX(),
						held.getY() + held.getBbHeight() * 0.8, held.getZ(), 12, 0.25, 0.25, 0.25, 0.04);
				held = null;
			}
		}
	}

	protected void tickShoot(ServerLevel level) {}

	protected void tickCharge(ServerLevel level) {}

	protected void tickHack(ServerLevel level) {}

	protected void tickOwnMove(ServerLevel level, int move) {
		getNavigation().stop();
	}

	protected boolean doGrab() { return true; }

	protected boolean closesIn() { return true; }

	/** Kind of gun to hold; null for none. */
	protected String gunKind() { return null; }

	/** Equips and readies the gun once. */
	private void arm() {
		String kind = gunKind();
		if (kind == null || !GunHands.real()) return;
		if (!gunReadied) {
			if (!GunHands.holding(this)) {
				ItemStack gun = GunHands.guns.gun(kind);
				// An empty gun still marks the gun as readied, so arming isn't retried every tick.
				if (gun.isEmpty()) { gunReadied = true; return; }
				setItemSlot(EquipmentSlot.MAINHAND, gun);
			}
			// The gun is never dropped on death.
			setDropChance(EquipmentSlot.MAINHAND, 0f);
			GunHands.guns.ready(this);
			gunReadied = true;
		}
	}

	/** Fires the held gun with the given spread; true if it fired. */
	protected boolean realShot(LivingEntity target, float spreadDegrees) {
		return GunHands.holding(this)
				&& GunHands.guns.fire(this, target, spreadDegrees,
						gunKind() == null ? "smg" : gunKind());
	}

	/** Whether it holds a real gun. */
	protected boolean hasRealGun() {
		return GunHands.holding(this);
	}

	/**
	 * Fires a visible tracer at the target and decides the outcome by this
	 * variant's accuracy. Misses fly wild and strike blocks.
	 */
	protected void shoot(ServerLevel level, LivingEntity target, float damage, float accuracy,
			SoundEvent sound) {
		if (hasRealGun()) {
			// Lower accuracy widens the real spray.
			realShot(target, 9f * (1f - accuracy) + 1.5f);
			return;
		}
		Vec3 eye = getEyePosition();
		// Aims at a point 30% of the target's height below its eyes.
		Vec3 aim = target.getEyePosition().subtract(0, target.getBbHeight() * 0.3, 0)
				.subtract(eye).normalize();
		Vec3 side = new Vec3(-aim.z, 0, aim.x).normalize();
		// The muzzle sits 0.9 ahead, 0.35 to one side and 0.35 down from the eyes.
		Vec3 muzzle = eye.add(aim.scale(0.9)).add(side.scale(-0.35)).add(0, -0.35, 0);

		// Without line of sight every shot goes wild, whatever the accuracy.
		boolean hit = random.nextFloat() < accuracy && hasLineOfSight(target);
		Vec3 end;
		if (hit) {
			end = target.position().add(0, target.getBbHeight() * 0.55, 0); // chest
		} else {
			// Wild shot: a real tracer to a spot near — not on — the target.
			Vec3 wild = aim.add((random.nextDouble() - 0.5) * 0.3,
					(random.nextDouble() - 0.4) * 0.2, (random.nextDouble() - 0.5) * 0.3).normalize();
			BlockHitResult r = level.clip(new ClipContext(
					muzzle, muzzle.add(wild.scale(32)), ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, this));
			// When no block is struck, the tracer ends at the far end of the trace.
			end = r.getLocation();
			if (r.getType() == HitResult.Type.BLOCK) {
				level.sendParticles(ParticleTypes.SMOKE, end.x, end.y, end.z,
						4, 0.05, 0.05, 0.05, 0.02);
				level.sendParticles(new BlockParticleOption(
						ParticleTypes.BLOCK, level.getBlockState(r.getBlockPos())),
						end.x, end.y, end.z, 6, 0.05, 0.05, 0.05, 0.1);
				level.playSound(null, end.x, end.y, end.z, ModRegistry.BULLET_HIT.get(),
						SoundSource.HOSTILE, 0.8f, 0.9f + random.nextFloat() * 0.3f);
			}
		}

		// Shot sound, muzzle flash, smoke, a tracer, and (on a hit) blood mist.
		level.playSound(null, muzzle.x, muzzle.y, muzzle.z, sound,
				SoundSource.HOSTILE, 2.5f, 0.92f + random.nextFloat() * 0.16f);
		level.sendParticles(new DustParticleOptions(0xFFD27A, 1.6f),
				muzzle.x, muzzle.y, muzzle.z, 5, 0.04, 0.04, 0.04, 0);
		level.sendParticles(new DustParticleOptions(0xFF3A2A, 0.9f),
				muzzle.x, muzzle.y, muzzle.z, 4, 0.08, 0.08, 0.08, 0);
		level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z,
				2, 0.03, 0.03, 0.03, 0.01);
		Vec3 d = end.subtract(muzzle);
		// About 1.5 dots per block, never fewer than 3 segments. A 10-block shot gives 15 segments
		// and 14 dots.
		int n = Math.max(3, (int) (d.length() * 1.5));
		for (int i = 1; i < n; i++) {
			Vec3 p = muzzle.add(d.scale((double) i / n));
			// Tracer dots from the muzzle to the impact.
			level.sendParticles(new DustParticleOptions(0xFFE6B0, 0.35f), p.x, p.y, p.z,
					1, 0, 0, 0, 0);
		}
		if (hit) {
			target.hurtServer(level, damageSources().mobAttack(this), damage);
			level.sendParticles(ModRegistry.BLOOD_MIST.get(),
					end.x, end.y, end.z, 5, 0.1, 0.1, 0.1, 0.03);
		}
	}

	/**
	 * An infected round: a hit adds {@code load} flesh infection, a miss
	 * strikes the block it reaches (see {@link #roundStrikes}). Returns whether
	 * it hit.
	 */
	protected boolean infectedRound(ServerLevel level, LivingEntity target, float damage,
			int load, float accuracy, double spread, SoundEvent sound, float volume) {
		if (hasRealGun())
			return realShot(target, 7f * (1f - accuracy) + 1f);
		Vec3 eye = getEyePosition();
		Vec3 aim = target.getEyePosition().subtract(0, target.getBbHeight() * 0.3, 0)
				.subtract(eye).normalize();
		Vec3 side = new Vec3(-aim.z, 0, aim.x).normalize();
		Vec3 muzzle = eye.add(aim.scale(1.0)).add(side.scale(-0.38)).add(0, -0.32, 0);

		boolean hit = random.nextFloat() < accuracy && hasLineOfSight(target);
		Vec3 end;
		if (hit) {
			// Hits land somewhere between legs and chest.
			end = target.position().add(0, target.getBbHeight() * (0.35 + random.nextDouble() * 0.4), 0);
		} else {
			// The spread argument scales the jitter, with vertical jitter at 0.7 times it and
			// biased slightly upward.
			Vec3 wild = aim.add((random.nextDouble() - 0.5) * spread,
					(random.nextDouble() - 0.4) * spread * 0.7,
					(random.nextDouble() - 0.5) * spread).normalize();
			BlockHitResult r = level.clip(new ClipContext(
					muzzle, muzzle.add(wild.scale(40)), ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, this));
			end = r.getLocation();
			if (r.getType() == HitResult.Type.BLOCK) {
				// The struck block: dust, and sometimes it turns to flesh.
				roundStrikes(level, r);
			}
		}

		if (sound != null) level.playSound(null, muzzle.x, muzzle.y, muzzle.z, sound,
				SoundSource.HOSTILE, volume, 0.92f + random.nextFloat() * 0.16f);
		// Muzzle flash.
		level.sendParticles(new DustParticleOptions(0xFF5A3A, 1.3f),
				muzzle.x, muzzle.y, muzzle.z, 3, 0.03, 0.03, 0.03, 0);
		level.sendParticles(ModRegistry.BLOOD_MIST.get(),
				muzzle.x, muzzle.y, muzzle.z, 2, 0.05, 0.05, 0.05, 0.01);
		Vec3 d = end.subtract(muzzle);
		int n = Math.max(3, (int) (d.length() * 1.6));
		for (int i = 1; i < n; i++) {
			Vec3 p = muzzle.add(d.scale((double) i / n));
			// Tracer dots, every third one brighter.
			level.sendParticles(new DustParticleOptions(i % 3 == 0 ? 0xFF2A1A : 0xC0141C, 0.4f),
					p.x, p.y, p.z, 1, 0, 0, 0, 0);
		}
		if (hit) {
			// Infection is added only when the damage actually landed.
			if (target.hurtServer(level, damageSources().mobAttack(this), damage))
				FleshInfection.add(target, load);
			level.sendParticles(ModRegistry.BLOOD_MIST.get(), end.x, end.y, end.z,
					5, 0.1, 0.1, 0.1, 0.03);
			level.sendParticles(ModRegistry.SPORE.get(), end.x, end.y, end.z,
					3, 0.1, 0.1, 0.1, 0.02);
		}
		return hit;
	}

	/**
	 * The round reaches a block: flesh chips and spores at the struck point,
	 * and one time in four an unguarded block converts a stage toward flesh.
	 */
	protected void roundStrikes(ServerLevel level, BlockHitResult r) {
		Vec3 end = r.getLocation();
		BlockPos pos = r.getBlockPos();
		level.sendParticles(new BlockParticleOption(
				ParticleTypes.BLOCK, ModRegistry.FLESH_MASS.get().defaultBlockState()),
				end.x, end.y, end.z, 4, 0.05, 0.05, 0.05, 0.08);
		level.sendParticles(ModRegistry.SPORE.get(), end.x, end.y, end.z,
				2, 0.05, 0.05, 0.05, 0.02);
		level.playSound(null, end.x, end.y, end.z, ModRegistry.INFECTED_ROUND_HIT.get(),
				SoundSource.HOSTILE, 0.8f, 0.9f + random.nextFloat() * 0.3f);
		// One strike in four tries a conversion on blocks not guarded. A null result from convert
		// leaves the block as it is. Flag 3 updates neighbours and sends the change to clients.
		if (random.nextInt(4) == 0 && !FleshSpread.guarded(pos)) {
			BlockState s = level.getBlockState(pos);
			BlockState c = FleshSpread.convert(s, 1, random.nextFloat());
			if (c != null) level.setBlock(pos, c, 3);
		}
	}

	// ------------------------------------------------------------ melee attack
	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		boolean hit = super.doHurtTarget(level, target);
		// Infection is added only on melee hits that landed.
		if (hit && target instanceof LivingEntity living)
			FleshInfection.add(living, infectionPerHit());
		return hit;
	}

	// ------------------------------------------------------------------ pacing
	@Override
	public int swingTicks() { return 9; }

	// ------------------------------------------------------------- targeting
	@Override
	public void setTarget(LivingEntity target) {
		// DeviceEvents can veto a target; clearing the target (null) is always allowed.
		if (target != null && DeviceEvents.spares(this, target)) return;
		super.setTarget(target);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// A living attacker provokes it.
		if (source.getEntity() instanceof LivingEntity by) DeviceEvents.provoke(this, by);
		// Half damage early in the rise.
		if (currentMove() == RISE && moveTicks() < 10) amount *= 0.5f;
		// Mutating: a quarter damage.
		if (currentMove() == MUTATE && mutatesInto() != null) amount *= 0.25f;
		boolean hurt = super.hurtServer(level, source, amount);
		// Any landed hit ends a listen at once.
		if (hurt && currentMove() == LISTEN) endMove(); // knocked out of the stare
		if (hurt)
			level.sendParticles(ModRegistry.BLOOD_DROP.get(),
					getX(), getY() + getBbHeight() * 0.6, getZ(), 6, 0.2, 0.3, 0.2, 0.15);
		return hurt;
	}

	// -------------------------------------------------------------- death
	@Override
	protected int extraDeathDuration() { return 46; }

	@Override
	protected void deathEffects(ServerLevel level, int tick) {
		if (tick == 2)
			level.sendParticles(ModRegistry.BLOOD_MIST.get(),
					getX(), getY() + 1.0, getZ(), 18, 0.3, 0.4, 0.3, 0.05);
		// A wet burst partway through dying, its tick set by the entity id.
		if (tick == ((getId() & 1) == 0 ? 24 : 29)) {
			level.sendParticles(ModRegistry.BLOOD_DROP.get(),
					getX(), getY() + 0.3, getZ(), 20, 0.5, 0.1, 0.5, 0.12);
			level.playSound(null, getX(), getY(), getZ(),
					ModRegistry.FLESH_PUSTULE_BURST.get(), SoundSource.HOSTILE, 0.6f, 1.3f);
		}
		// Blood pools on death ticks 35, 40, 45 and 50.
		if (tick > 30 && tick < 52 && tick % 5 == 0)
			level.sendParticles(new DustParticleOptions(0x8A1A22, 1.0f),
					getX(), getY() + 0.25, getZ(), 3, 0.4, 0.1, 0.4, 0);
	}

	// -------------------------------------------------------------- sounds
	@Override
	protected SoundEvent getAmbientSound() { return ModRegistry.INFECTED_AMBIENT.get(); }

	@Override
	protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.INFECTED_HURT.get(); }

	@Override
	protected SoundEvent getDeathSound() { return ModRegistry.INFECTED_DEATH.get(); }

	@Override
	protected SoundEvent getAttackSound() { return ModRegistry.INFECTED_BITE.get(); }

	@Override
	protected SoundEvent getStepSound() { return ModRegistry.INFECTED_STEP.get(); }

	@Override
	protected int getAttackSoundGap() { return 6; }

	@Override
	public int getAmbientSoundInterval() { return 140; }

	@Override
	protected float getStepEvery() { return 1.2f; }

	// ------------------------------------------------------------------ save
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("Variant", variant());
		output.putInt("RotAge", rotAge);
		output.putInt("Brood", brood());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Without a saved variant the kind's default is used, still clamped by setVariant.
		setVariant(input.getIntOr("Variant", defaultVariant()));
		rotAge = input.getIntOr("RotAge", 0);
		// A saved brood is clamped to 0 through BROOD_SPENT.
		entityData.set(BROOD, Mth.clamp(input.getIntOr("Brood", 0), 0, BROOD_SPENT));
	}

	protected int defaultVariant() { return 0; }

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, SpawnGroupData data) {
		// Anything but a conversion starts with the default variant; a
		// conversion keeps the variant set by its caller.
		if (reason != EntitySpawnReason.CONVERSION) setVariant(defaultVariant());
		return super.finalizeSpawn(level, difficulty, reason, data);
	}
}
