/*
 * Runs a server-side tentacle entity of four kinds, each made by a static factory that fills the
 * synced data and picks a starting stage; tick then advances a stage machine, with stageT counting
 * ticks within the current stage. Grab and wrap kinds depend on a GreatBloom and are discarded
 * once it is gone. A grab glides to its victim, mounts it as a passenger, drags it along a Bezier
 * curve to the mouth, then swallows it, bites it, or spits it out. A wrap rises to an edge point,
 * holds there until pull(), then sinks. Burst and spike kinds work from a ground point through a
 * warning, an eruption with strikes, a lash and a sink, and none of these tendrils is written to
 * saves.
 */
package net.zensalio.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.event.BloomEvents;
import net.zensalio.event.BloomStomach;
import net.zensalio.event.EndingEvents;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A tentacle of the Great Bloom. It can <b>grab</b> prey and drag it to the mouth to be
 * eaten, <b>wrap</b> around an edge and hold there, or come out of the ground as a
 * <b>burst</b> or a <b>spike</b> after a warning.
 */
public class BloomTendril extends Entity {

	/**
	 * Kind codes stored in KIND; tick sends BURST and SPIKE to tickGround and the other two kinds
	 * to the bloom-bound stages.
	 */
	public static final int GRAB = 0;
	public static final int WRAP = 1;
	public static final int BURST = 2;
	public static final int SPIKE = 3;

	/**
	 * Stage codes: REACH to EAT serve grab, RISE, HOLD and PULL serve wrap, and CRACK to SINK
	 * serve the ground kinds; GONE and any unmatched value fall to a default branch that discards
	 * the tendril.
	 */
	private static final int REACH = 0, DRAG = 1, EAT = 2, RISE = 3, HOLD = 4, PULL = 5, GONE = 6, CRACK = 7, ERUPT = 8, LASH = 9, SINK = 10;

	/**
	 * Looked up with getOrThrow when a bite lands in tickEat, so the lookup throws if the registry
	 * lacks this key.
	 */
	public static final ResourceKey<DamageType> DEVOURED =
			ResourceKey.create(Registries.DAMAGE_TYPE, ZensaLio.id("devoured"));

	/**
	 * Synced to clients; HELD carries the rider's entity id, with -1 meaning nothing is held.
	 */
	private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(BloomTendril.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Vector3fc> ROOT = SynchedEntityData.defineId(BloomTendril.class, EntityDataSerializers.VECTOR3);
	private static final EntityDataAccessor<Integer> HELD = SynchedEntityData.defineId(BloomTendril.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<BlockPos> CENTER = SynchedEntityData.defineId(BloomTendril.class, EntityDataSerializers.BLOCK_POS);
	private static final EntityDataAccessor<Float> THICK = SynchedEntityData.defineId(BloomTendril.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Boolean> MUTANT = SynchedEntityData.defineId(BloomTendril.class, EntityDataSerializers.BOOLEAN);

	/**
	 * Grab target, or the first body a burst catches; it is cleared only when BloomStomach takes
	 * the victim.
	 */
	private LivingEntity victim;
	private GreatBloom bloom;
	/**
	 * stageT resets to 0 at every transition and tick increments it before dispatch, so the first
	 * tick of a stage sees 1.
	 */
	private int stage = REACH;
	private int stageT;
	private Vec3 dragFrom;
	/**
	 * Placeholder until tickReach computes a clamped length from the distance to the mouth.
	 */
	private int dragTicks = 50;
	private Vec3 holdAt;

	private Vec3 ground;          // CRACK/ERUPT: floor contact point
	/**
	 * Ticks spent in CRACK before ERUPT; the factories keep it at least 1.
	 */
	private int warn;
	private LivingEntity owner;   // who grew this — the strikes are theirs
	/**
	 * Per-strike damage; burst keeps 6 and spike takes its argument.
	 */
	private float damage = 6f;
	/**
	 * Entities already hit; it is never cleared, so a body is struck at most once by this tendril,
	 * across ERUPT and LASH alike.
	 */
	private final Set<UUID> struck = new HashSet<>();

	public BloomTendril(EntityType<? extends BloomTendril> type, Level level) {
		super(type, level);
		// Motion comes only from setPos in the stage handlers, so physics and gravity are turned
		// off.
		this.noPhysics = true;
		this.setNoGravity(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder b) {
		// Defaults until a factory overwrites them; HELD -1 means no rider.
		b.define(KIND, GRAB);
		b.define(ROOT, new Vector3f());
		b.define(HELD, -1);
		b.define(CENTER, BlockPos.ZERO);
		b.define(THICK, 1f);
		b.define(MUTANT, false);
	}

	/**
	 * Returns null without spawning if creation fails; stage stays at its REACH default, so the
	 * first tick glides toward the victim.
	 */
	public static BloomTendril grab(ServerLevel level, GreatBloom bloom, LivingEntity victim) {
		var t = ModRegistry.BLOOM_TENDRIL.get().create(level, EntitySpawnReason.EVENT);
		if (t == null) return null;
		Vec3 root = bloom.rootToward(victim.position());
		t.bloom = bloom;
		t.victim = victim;
		t.entityData.set(KIND, GRAB);
		t.entityData.set(ROOT, new Vector3f((float) root.x, (float) root.y, (float) root.z));
		// Thickness follows bloom size up to a cap of 5, so size 3 gives 3 and size 8 gives 5.
		t.entityData.set(THICK, Math.min(5.0f, bloom.size()));
		t.entityData.set(MUTANT, bloom.mode() == 2);
		// Starts 35% of the way from root to victim: root (0,0,0) and victim (20,0,0) give
		// (7,0,0).
		Vec3 start = root.lerp(victim.position(), 0.35);
		t.snapTo(start.x, start.y, start.z, 0, 0);
		level.addFreshEntity(t);
		return t;
	}

	/**
	 * The i-th of n wrapping tentacles: rises from below and outside {@code center} toward
	 * {@code edge}, then holds there until pulled.
	 */
	public static BloomTendril wrap(ServerLevel level, GreatBloom bloom, int i, int n,
			BlockPos center, Vec3 edge) {
		// Returns null without spawning if creation fails.
		var t = ModRegistry.BLOOM_TENDRIL.get().create(level, EntitySpawnReason.EVENT);
		if (t == null) return null;
		// Mode 0 roots the wrap at the throat facing the edge; other modes spread roots by index i
		// of n.
		Vec3 root = bloom.mode() == 0
				? bloom.throatToward(edge)
				: bloom.root(i, n);
		t.bloom = bloom;
		t.entityData.set(KIND, WRAP);
		t.entityData.set(ROOT, new Vector3f((float) root.x, (float) root.y, (float) root.z));
		t.entityData.set(CENTER, center);
		// Size 4 gives 5; size 6 would give 7.5, which is capped at 6.
		t.entityData.set(THICK, Math.min(6.0f, bloom.size() * 1.25f));
		t.holdAt = edge;
		t.stage = RISE;
		// Horizontal unit vector from the block centre of center out to the edge.
		Vec3 out = new Vec3(edge.x - center.getX() - 0.5, 0, edge.z - center.getZ() - 0.5).normalize();
		// Starts 10 blocks farther out and 36 below: center (0,64,0) and edge (10.5,70,0.5) give
		// out (1,0,0) and start (20.5,34,0.5).
		Vec3 start = edge.add(out.scale(10)).add(0, -36, 0);
		t.snapTo(start.x, start.y, start.z, 0, 0);
		level.addFreshEntity(t);
		return t;
	}

	/** A thick tendril bursting from a ground point after a warning; it may haul the first one it catches. */
	public static BloomTendril burst(ServerLevel level, Vec3 ground, int warn, LivingEntity owner) {
		var t = ModRegistry.BLOOM_TENDRIL.get().create(level, EntitySpawnReason.EVENT);
		if (t == null) return null;
		t.entityData.set(KIND, BURST);
		// Root sits 2.2 below the ground point and the body 1.4 below it, so the tendril starts
		// buried.
		t.entityData.set(ROOT, new Vector3f((float) ground.x, (float) ground.y - 2.2f, (float) ground.z));
		t.entityData.set(THICK, 0.36f);
		t.ground = ground;
		// A warning of at least one tick keeps CRACK non-empty and the radius ratio in tickGround
		// finite.
		t.warn = Math.max(1, warn);
		t.owner = owner;
		t.damage = 6f;
		t.stage = CRACK;
		t.snapTo(ground.x, ground.y - 1.4, ground.z, 0, 0);
		// No bloom is attached to a burst, so the mutant look comes from EndingEvents instead.
		t.entityData.set(MUTANT, EndingEvents.mutated());
		level.addFreshEntity(t);
		return t;
	}

	/** A thin spike popping up at a ground point after {@code delay} ticks and striking once. */
	public static BloomTendril spike(ServerLevel level, Vec3 ground, int delay, float damage,
			LivingEntity owner) {
		var t = ModRegistry.BLOOM_TENDRIL.get().create(level, EntitySpawnReason.EVENT);
		if (t == null) return null;
		t.entityData.set(KIND, SPIKE);
		t.entityData.set(ROOT, new Vector3f((float) ground.x, (float) ground.y - 1.4f, (float) ground.z));
		// Unlike burst, no MUTANT flag is set, and the damage comes from the caller.
		t.entityData.set(THICK, 0.17f); // a needle
		t.ground = ground;
		t.warn = Math.max(1, delay);
		t.owner = owner;
		t.damage = damage;
		t.stage = CRACK;
		t.snapTo(ground.x, ground.y - 1.0, ground.z, 0, 0);
		level.addFreshEntity(t);
		return t;
	}

	public int kind() { return entityData.get(KIND); }
	/**
	 * Converts the synced float vector back to a double-precision Vec3.
	 */
	public Vec3 rootPos() {
		Vector3fc r = entityData.get(ROOT);
		return new Vec3(r.x(), r.y(), r.z());
	}
	public BlockPos center() { return entityData.get(CENTER); }
	public float thickness() { return entityData.get(THICK); }
	public boolean mutant() { return entityData.get(MUTANT); }

	public int held() { return entityData.get(HELD); }
	/**
	 * True while e is this tendril's victim and the stage is not GONE; the ground kinds never
	 * enter GONE.
	 */
	public boolean isAfter(Entity e) { return victim == e && stage != GONE; }

	/** Sink a rising or holding wrap back down. */
	public void pull() {
		// Only a rising or holding wrap reacts; calls in any other stage do nothing.
		if (stage == RISE || stage == HOLD) {
			stage = PULL;
			stageT = 0;
		}
	}

	/** Keeps the rider just below the tendril with a slight shake. */
	@Override
	protected void positionRider(Entity passenger, MoveFunction moveFunction) {
		// Sideways shake of up to 0.08 blocks; the rider hangs 45% of its height below the
		// tendril's position.
		float shake = Mth.sin(tickCount * 1.3f) * 0.08f;
		moveFunction.accept(passenger, getX() + shake, getY() - passenger.getBbHeight() * 0.45,
				getZ() - shake);
	}

	@Override
	protected boolean canAddPassenger(Entity passenger) {
		// Allows one rider at a time.
		return getPassengers().isEmpty();
	}

	@Override
	public void tick() {
		super.tick();
		// All stage logic runs on the server; clients only follow the position and synced data.
		if (!(level() instanceof ServerLevel level)) return;

		// Ground-anchored kinds: their own animation, no bloom lifecycle.
		int kind = kind();
		if (kind == BURST || kind == SPIKE) {
			// ground is set only by burst and spike, so a tendril of these kinds made any other
			// way is dropped.
			if (ground == null) { discard(); return; }
			stageT++;
			tickGround(level, kind == SPIKE);
			return;
		}

		// bloom is neither synced nor saved; without a live bloom the rider is released before
		// discarding.
		if (bloom == null || bloom.isRemoved()) {
			letGo();
			discard();
			return;
		}
		stageT++;
		switch (stage) {
			case REACH -> tickReach(level);
			case DRAG -> tickDrag(level);
			case EAT -> tickEat(level);
			case RISE -> tickRise(level);
			case HOLD -> tickHold(level);
			case PULL -> tickPull(level);
			default -> discard();
		}
	}

	/** Rise toward the hold point, then switch to holding. */
	private void tickRise(ServerLevel level) {
		// Goo particles on every other tick.
		if (stageT % 2 == 0) {
			level.sendParticles(ModRegistry.BEAST_GOO.get(), getX(), getY(), getZ(), 3, 0.8, 0.8, 0.8, 0.02);
		}
		Vec3 to = holdAt.subtract(position());
		double d = to.length();
		// Speed starts at 1.2 and grows by 0.08 per tick, reaching 2.0 at stageT 10; min with d
		// keeps the step from overshooting.
		double step = Math.min(d, 1.2 + stageT * 0.08);
		// Skips the division when the tendril is already on its target.
		Vec3 next = d > 1e-4 ? position().add(to.scale(step / d)) : position();
		setPos(next.x, next.y, next.z);
		// d is measured before the move, so a tick that lands on holdAt from farther than 0.5
		// switches to HOLD on the next tick, when d is 0.
		if (d < 0.5) {
			stage = HOLD;
			stageT = 0;
			level.playSound(null, next.x, next.y, next.z, ModRegistry.TENTACLE_GRAB.get(),
					SoundSource.HOSTILE, 4f, 0.6f);
			level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.MUD.defaultBlockState()),
					next.x, next.y, next.z, 30, 1.0, 0.5, 1.0, 0.2);
			level.sendParticles(ModRegistry.BLOOD_MIST.get(), next.x, next.y, next.z, 14, 0.8, 0.4, 0.8, 0.03);
		}
	}

	/** Sway in place at the hold point. */
	private void tickHold(ServerLevel level) {
		// Sways up to 0.12 sideways and rises up to 0.06.
		double w = Mth.sin(tickCount * 0.5f) * 0.12;
		setPos(holdAt.x + w, holdAt.y + Math.abs(w) * 0.5, holdAt.z - w);
		if (stageT % 10 == 0) {
			level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ROOTED_DIRT.defaultBlockState()),
					getX(), getY(), getZ(), 8, 0.8, 0.3, 0.8, 0.1);
		}
	}

	/** Sink down and vanish after a while. */
	private void tickPull(ServerLevel level) {
		// Drops 0.2 + 0.05 × stageT per tick; by the discard at stageT 91 it has sunk about 227
		// blocks in total.
		setPos(getX(), getY() - (0.2 + stageT * 0.05), getZ());
		if (stageT > 90) discard();
	}

	/** Glide toward the victim and latch on. */
	private void tickReach(ServerLevel level) {
		LivingEntity v = victim;
		// Abandons the grab for a missing, dead, other-level, spectator or invulnerable victim;
		// GONE leads to a discard on the next tick.
		if (v == null || !v.isAlive() || v.level() != level
				|| v instanceof ServerPlayer sp
						&& (sp.isSpectator() || sp.getAbilities().invulnerable)) {
			stage = GONE;
			return;
		}
		// Let the tendril pull, not gravity.
		v.setDeltaMovement(v.getDeltaMovement().multiply(0.5, 0, 0.5).add(0, -0.04, 0));
		v.needsSync = true;
		v.resetFallDistance();
		Vec3 aim = v.position().add(0, v.getBbHeight() * 0.5, 0);
		Vec3 to = aim.subtract(position());
		double d = to.length();
		// Step starts at 2.5 and grows by 0.6 per tick, so it reaches 5.5 at stageT 5.
		double step = Math.min(d, 2.5 + stageT * 0.6);
		Vec3 next = d > 1e-4 ? position().add(to.scale(step / d)) : position();
		setPos(next.x, next.y, next.z);
		if (stageT % 2 == 0) {
			level.sendParticles(ModRegistry.BEAST_GOO.get(), next.x, next.y, next.z, 2, 0.4, 0.4, 0.4, 0.02);
		}
		// Latches within 1.6 blocks, or after 30 ticks at any distance; positionRider then pulls
		// the victim under the tendril.
		if (d < 1.6 || stageT > 30) {
			// Any current mount is left before riding this tendril.
			if (v.isPassenger()) v.stopRiding();
			v.startRiding(this, true, true);
			entityData.set(HELD, v.getId());
			stage = DRAG;
			stageT = 0;
			// The Bezier curve in tickDrag starts from this fixed point.
			dragFrom = position();
			// Longer drag for farther spots.
			double dist = dragFrom.distanceTo(bloom.mouth());
			// 70 blocks give 50 ticks; 20 blocks give 14, raised to 30; 200 blocks give 142,
			// lowered to 90.
			dragTicks = Mth.clamp((int) (dist / 1.4), 30, 90);
			level.playSound(null, v.getX(), v.getY(), v.getZ(), ModRegistry.TENTACLE_GRAB.get(),
					SoundSource.HOSTILE, 3f, 0.85f + random.nextFloat() * 0.2f);
			if (bloom.mode() == 2) {
				level.playSound(null, v.getX(), v.getY(), v.getZ(), ModRegistry.MUTANT_SLURP.get(),
						SoundSource.HOSTILE, 4f, 0.85f + random.nextFloat() * 0.25f);
			}
			// Darkness for 120 ticks with particles and icon hidden.
			v.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0, false, false));
			level.sendParticles(ModRegistry.BLOOD_MIST.get(), v.getX(), v.getY() + v.getBbHeight() * 0.5,
					v.getZ(), 20, 0.4, 0.5, 0.4, 0.05);
			level.playSound(null, v.getX(), v.getY(), v.getZ(), ModRegistry.TENTACLE_SQUEEZE.get(),
					SoundSource.HOSTILE, 2f, 0.9f + random.nextFloat() * 0.2f);
			if (v instanceof ServerPlayer p) {
				p.sendSystemMessage(Component.translatable("message.zensalio.bloom_caught")
						.withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC), true);
			}
		}
	}

	/** Cubic Bezier from the grab point down to the mouth, carrying the held victim. */
	private void tickDrag(ServerLevel level) {
		keepHold();
		// k runs from 0 to 1 over dragTicks; smoothstep maps 0.25 to 0.156 and 0.5 to 0.5.
		float k = Math.min(1f, stageT / (float) dragTicks);
		float s = k * k * (3f - 2f * k); // smoothstep ease
		Vec3 mouth = bloom.mouth();
		Vec3 p0 = dragFrom;
		Vec3 p3 = mouth.add(0, -2.0 * bloom.vsize(), 0);                      // just inside the snout
		// The rise above the mouth is 70% of p0's height over it, at least 8 and then capped at 14
		// × vsize; p0 20 above with vsize 1 gives 14.
		Vec3 p2 = mouth.add(0, Math.min(14.0 * bloom.vsize(),
				Math.max(8.0, (p0.y - mouth.y) * 0.7)), 0);                   // rise before dropping
		Vec3 side = new Vec3(p0.x - mouth.x, 0, p0.z - mouth.z);
		// Falls back to +X when the start lies straight above the mouth, so a zero vector is never
		// normalised.
		side = side.lengthSqr() < 1e-3 ? new Vec3(1, 0, 0) : side.normalize();
		// p1 sits 8 blocks outward from p0, 1 block up in mode 0 and 4 blocks up otherwise.
		Vec3 p1 = p0.add(side.scale(8)).add(0, bloom.mode() == 0 ? 1 : 4, 0); // coil out and away

		double u = 1 - s;
		// Cubic Bernstein sum: s=0 gives p0 and s=1 gives p3.
		Vec3 at = p0.scale(u * u * u).add(p1.scale(3 * u * u * s)).add(p2.scale(3 * u * s * s)).add(p3.scale(s * s * s));
		setPos(at.x, at.y, at.z);
		if (stageT % 12 == 0) {
			level.playSound(null, at.x, at.y, at.z, ModRegistry.TENTACLE_SLITHER.get(),
					SoundSource.HOSTILE, 2.5f, 0.8f + random.nextFloat() * 0.3f);
		}
		// Periodic squeeze along the haul.
		if (stageT % 18 == 9) {
			level.playSound(null, at.x, at.y, at.z, ModRegistry.TENTACLE_SQUEEZE.get(),
					SoundSource.HOSTILE, 1.6f, 0.8f + random.nextFloat() * 0.3f);
		}
		if (stageT % 3 == 0) {
			level.sendParticles(ModRegistry.BLOOD_TRAIL.get(), at.x, at.y - 0.4, at.z, 1, 0.2, 0.2, 0.2, 0);
			level.sendParticles(ModRegistry.BEAST_GOO.get(), at.x, at.y, at.z, 1, 0.3, 0.3, 0.3, 0.02);
		}
		// The last DRAG tick has k=1, so the tendril sits at p3 when EAT begins.
		if (stageT >= dragTicks) {
			stage = EAT;
			stageT = 0;
		}
	}

	/** Jaws close: the victim is swallowed or devoured, and a survivor is spat out. */
	private void tickEat(ServerLevel level) {
		keepHold();
		LivingEntity v = victim;
		// EAT timeline: effects at tick 1, bloom.ate at 3, swallow or bite at 4, release and spit
		// at 8, then GONE.
		if (stageT == 1) {
			Vec3 m = bloom.mouth();
			level.playSound(null, m.x, m.y, m.z, ModRegistry.GREAT_BLOOM_SWALLOW.get(),
					SoundSource.HOSTILE, 8f, 0.9f + random.nextFloat() * 0.2f);
			level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY(), getZ(), 40, 1, 1, 1, 0.3);
			level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.NETHER_WART_BLOCK.defaultBlockState()),
					getX(), getY(), getZ(), 30, 1, 1, 1, 0.2);
		}
		// Players are reported as null here; a player is passed to ate only when the bite at tick
		// 4 kills them.
		if (stageT == 3) bloom.ate(level, v instanceof ServerPlayer ? null : v);
		// Swallowed victims take no hit; BloomStomach holds them.
		if (stageT == 4 && v != null && v.isAlive()) {
			letGo();
			// On a swallow victim is cleared, so keepHold stops remounting it; otherwise a
			// survivor is mounted again on ticks 5 to 7.
			if (BloomStomach.swallow(level, bloom, v)) {
				victim = null;
			} else {
				Holder<DamageType> devoured = level.registryAccess()
						.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BloomTendril.DEVOURED);
				v.hurtServer(level, new DamageSource(devoured, bloom),
						Math.max(1000.0f, v.getMaxHealth() * 10.0f));
				// A player killed by the bite counts as eaten.
				if (v instanceof ServerPlayer && !v.isAlive()) {
					bloom.ate(level, v);
				}
			}
		}
		if (stageT >= 8) {
			letGo();
			// v is read at the start of the tick, so a swallowed victim is already null here and
			// is not spat out.
			if (v != null && v.isAlive()) spitOut(level, v);
			stage = GONE;
		}
	}

	/** Move a surviving victim to the spit-out spot chosen by BloomEvents. */
	private void spitOut(ServerLevel level, LivingEntity v) {
		Vec3 to = BloomEvents.spitTo(level, bloom, v);
		if (v instanceof ServerPlayer p) {
			// Players teleport through the server-player overload with no relative flags and their
			// current rotation; other entities use the plain position teleport.
			p.teleportTo(level, to.x, to.y, to.z, Set.of(), p.getYRot(), p.getXRot(), true);
		} else {
			v.teleportTo(to.x, to.y, to.z);
		}
		// Clears velocity and fall distance so the landing starts from rest.
		v.setDeltaMovement(Vec3.ZERO);
		v.resetFallDistance();
		level.playSound(null, to.x, to.y, to.z, ModRegistry.GREAT_BLOOM_SWALLOW.get(), SoundSource.HOSTILE, 2f, 1.5f);
	}

	/**
	 * Remounts a living victim that has slipped off; called every tick of DRAG, EAT and a burst's
	 * held LASH.
	 */
	private void keepHold() {
		LivingEntity v = victim;
		if (v != null && v.isAlive() && v.getVehicle() != this) {
			if (v.isPassenger()) v.stopRiding();
			v.startRiding(this, true, true);
		}
		if (v != null) v.resetFallDistance();
	}

	private void letGo() {
		// Ejects every passenger and clears HELD so clients no longer see a held id.
		ejectPassengers();
		entityData.set(HELD, -1);
	}

	// ---- ground-anchored kinds: crack (telegraph) → erupt → strike -----------------

	private static final DustParticleOptions CRACK_GLOW =
			new DustParticleOptions(0x6CC63A, 1.1f);

	private void tickGround(ServerLevel level, boolean spike) {
		Vec3 g = ground;
		BlockPos under = BlockPos.containing(g.x, g.y - 0.5, g.z);
		BlockState gs = level.getBlockState(under);
		// Particles use the block under the ground point; air is replaced with rooted dirt so
		// particles still show.
		if (gs.isAir()) gs = Blocks.ROOTED_DIRT.defaultBlockState();
		// Column height above ground: 2.5 for a spike and 4.2 for a burst; it sets both the motion
		// and the strike box.
		float top = spike ? 2.5f : 4.2f;

		switch (stage) {
			case CRACK -> {
				// Glow specks over the crack during the warning; for a burst the patch widens.
				if (stageT % 2 == 0) {
					// A burst's patch widens from 0.6 to 1.4 across the warning: warn 20 at stageT
					// 10 gives 1.0.
					double r = spike ? 0.5 : 0.6 + 0.8 * stageT / warn;
					for (int k = 0; k < (spike ? 2 : 5); k++) {
						double a = random.nextDouble() * Math.PI * 2;
						// The square root spreads specks evenly over the disk's area rather than
						// bunching them at the centre.
						double rr = r * Math.sqrt(random.nextDouble());
						level.sendParticles(CRACK_GLOW, g.x + Math.cos(a) * rr, g.y + 0.05,
								g.z + Math.sin(a) * rr, 1, 0, 0.02, 0, 0);
					}
					if (!spike && stageT % 6 == 0) {
						level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, gs),
								g.x, g.y + 0.1, g.z, 6, r * 0.6, 0.05, r * 0.6, 0.05);
					}
				}
				if (stageT == 1 && !spike) {
					level.playSound(null, g.x, g.y, g.z, ModRegistry.BLOOM_GROUND_CRACK.get(),
							SoundSource.HOSTILE, 1.6f, 0.85f + random.nextFloat() * 0.3f);
				}
				// Once warn ticks have passed, it erupts with a sound and block debris.
				if (stageT >= warn) {
					stage = ERUPT;
					stageT = 0;
					level.playSound(null, g.x, g.y, g.z,
							spike ? ModRegistry.REBORN_ROOT_ERUPT.get()
									: ModRegistry.BLOOM_GROUND_BURST.get(),
							SoundSource.HOSTILE, spike ? 1.0f : 2.0f, 0.8f + random.nextFloat() * 0.4f);
					level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, gs),
							g.x, g.y + 0.3, g.z, spike ? 10 : 30, 0.4, 0.3, 0.4, 0.15);
					if (!spike) {
						level.sendParticles(ModRegistry.BEAST_GOO.get(), g.x, g.y + 0.5, g.z, 10, 0.4, 0.4, 0.4, 0.08);
					}
				}
			}
			case ERUPT -> {
				int n = spike ? 3 : 6;
				// k×(2−k) eases out: a burst with n=6 at stageT 3 has k=0.5 and sits 0.75 of 5.2
				// above g.y−1, at g.y+2.9.
				float k = Math.min(1f, stageT / (float) n);
				setPos(g.x, g.y - 1.0 + (top + 1.0) * k * (2f - k), g.z); // fast out, easing stop
				// Strikes on every ERUPT tick; a burst catch inside strike switches straight to
				// LASH with stageT 0, so the check below does not fire.
				strike(level, spike, top);
				if (stageT >= n) {
					stage = LASH;
					stageT = 0;
				}
			}
			case LASH -> {
				LivingEntity v = victim;
				if (spike) {
					// Spike: quiver at the top, then sink.
					double w = Mth.sin(tickCount * 1.7f) * 0.03;
					setPos(g.x + w, g.y + top, g.z - w);
					// A spike quivers 14 ticks before sinking.
					if (stageT >= 14) { stage = SINK; stageT = 0; }
				} else if (v != null && v.isAlive() && v.level() == level) {
					// Burst holding a victim: sway and squeeze, then fling them after 40 ticks.
					double w = Mth.sin(tickCount * 0.45f) * 0.35;
					setPos(g.x + w, g.y + top - 0.6 + Math.abs(w) * 0.4, g.z + w * 0.6);
					keepHold();
					if (stageT % 10 == 5) {
						level.playSound(null, v.getX(), v.getY(), v.getZ(), ModRegistry.TENTACLE_SQUEEZE.get(),
								SoundSource.HOSTILE, 1.2f, 0.9f + random.nextFloat() * 0.2f);
						level.sendParticles(ModRegistry.BLOOD_MIST.get(), v.getX(),
								v.getY() + v.getBbHeight() * 0.5, v.getZ(), 5, 0.3, 0.3, 0.3, 0.02);
					}
					// After 40 ticks the victim is released and flung.
					if (stageT >= 40) {
						letGo();
						// Thrown off with a small random push.
						v.setDeltaMovement((random.nextDouble() - 0.5), 0.3, (random.nextDouble() - 0.5));
						v.needsSync = true;
						stage = SINK;
						stageT = 0;
					}
				} else {
					// No living victim held: thrash, keep striking, then sink.
					double w = Mth.sin(tickCount * 0.6f) * 0.8;
					setPos(g.x + w, g.y + top + Mth.sin(tickCount * 0.3f) * 0.3, g.z - w * 0.5);
					// Strikes every 5 ticks; a fresh catch sets victim and resets stageT, which
					// moves it to the held branch.
					if (stageT % 5 == 0) strike(level, false, top); // strikes as it swings
					// Sinks after at least 16 ticks without a living, same-level victim.
					if (stageT >= 16 && (v == null || !v.isAlive() || v.level() != level)) { stage = SINK; stageT = 0; }
				}
			}
			case SINK -> {
				int n = spike ? 6 : 12;
				float k = Math.min(1f, stageT / (float) n);
				// Released on every SINK tick so nothing rides it into the ground.
				letGo();
				// k² eases in, falling from top to 1.6 below ground: a burst with n=12 at stageT 6
				// drops 0.25 × 5.8.
				setPos(g.x, g.y + top - (top + 1.6) * k * k, g.z); // accelerating retreat into the ground
				if (stageT == 1 && !spike) {
					level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, gs),
							g.x, g.y + 0.2, g.z, 12, 0.4, 0.2, 0.4, 0.1);
				}
				if (stageT >= n) discard();
			}
			default -> discard();
		}
	}

	/** Hits everything in the column once; a burst grabs the first one it catches. */
	private void strike(ServerLevel level, boolean spike, float top) {
		Vec3 g = ground;
		// Strike radius is 0.85 for a spike and 1.5 for a burst; the box runs from 0.2 below
		// ground up to top.
		double reach = spike ? 0.85 : 1.5;
		AABB box = new AABB(
				g.x - reach, g.y - 0.2, g.z - reach, g.x + reach, g.y + top, g.z + reach);
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
				e -> e.isAlive() && !e.isSpectator())) {
			if (e == owner) continue;
			// GardenKin are spared unless a player owns the tendril.
			if (e instanceof GardenKin && !(owner instanceof Player)) continue;
			if (owner instanceof Player && e instanceof Player) continue; // no PvP by proxy
			if (e.isInvulnerable() || e instanceof ArmorStand) continue;
			if (e instanceof ServerPlayer sp
					&& (sp.isCreative() || sp.getAbilities().invulnerable)) continue;
			// Cylinder test: horizontal distance from the centre must be within reach plus half
			// the body's width, so a burst with width 0.6 gives 1.8.
			if (Math.hypot(e.getX() - g.x, e.getZ() - g.z) > reach + e.getBbWidth() * 0.5) continue;
			if (!struck.add(e.getUUID())) continue; // one erupt = one strike per body

			// With an owner the damage counts as the owner's mob attack; without one, as thorns
			// from the tendril.
			var src = owner != null ? level.damageSources().mobAttack(owner)
					: level.damageSources().thorns(this);
			if (spike) {
				// Spike: hurt, slow, infect.
				e.hurtServer(level, src, damage);
				// Slowness amplifier 6 for 20 ticks.
				e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 6, false, false, true));
				BloomEvents.infect(e, 0, 160);
				level.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 0.5, e.getZ(), 6, 0.2, 0.3, 0.2, 0.02);
			} else if (victim == null && !e.isPassenger()) {
				// Burst: the first one caught becomes the held victim.
				victim = e;
				e.hurtServer(level, src, damage);
				BloomEvents.infect(e, 1, 240);
				// Mounts the body only if it survived the hit.
				if (e.isAlive()) {
					e.startRiding(this, true, true);
					entityData.set(HELD, e.getId());
				}
				level.playSound(null, e.getX(), e.getY(), e.getZ(), ModRegistry.TENTACLE_GRAB.get(),
						SoundSource.HOSTILE, 2f, 0.95f + random.nextFloat() * 0.2f);
				if (e instanceof ServerPlayer p) {
					p.sendOverlayMessage(Component.translatable("message.zensalio.tendril_caught")
							.withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
				}
				stage = LASH;
				stageT = 0;
				// Stops scanning further entities this tick.
				return; // one haul at a time
			}
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Only damage tagged as bypassing invulnerability removes the tendril; any other hit
		// returns false and leaves it alone.
		if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			letGo();
			discard();
			return true;
		}
		return false; // everything else is ignored
	}

	/**
	 * Never targetable or pushed, rendered at any distance, never saved, and ignores block
	 * triggers.
	 */
	@Override public boolean isPickable() { return false; }
	@Override public boolean isPushable() { return false; }
	@Override public boolean shouldRenderAtSqrDistance(double d) { return true; }
	@Override public boolean shouldBeSaved() { return false; }
	@Override public boolean isIgnoringBlockTriggers() { return true; }

	/**
	 * Save hooks stay empty because shouldBeSaved returns false.
	 */
	@Override
	protected void readAdditionalSaveData(ValueInput in) {}

	@Override
	protected void addAdditionalSaveData(ValueOutput out) {}
}
