package net.zensalio.event;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.LittleLamb;
import net.zensalio.entity.WeepingShepherd;

/**
 * Bleeding at amplifier 2 or more stuns the affected mobs: they stop in place, their AI is held off,
 * and they vomit blood at set heaves during the stun. Once a stun ends, the same mob can't be stunned
 * again until a cooldown has passed.
 *
 * The Hollow Saint groans and leaves pools instead of vomiting, and isn't stunned while transforming
 * or dying.
 */
public final class BleedStun {
	private BleedStun() {
	}

	public static final Identifier STUN = ZensaLio.id("bleed_stun");

	/** Length of a stun in ticks (2.8s). */
	public static final int STUN_TICKS = 56;

	/** Ticks into the stun at which the mob heaves. */
	public static final int[] HEAVES = {12, 26, 40};

	/** Ticks after a stun ends before the same mob can be stunned again. */
	private static final int COOLDOWN = 7 * 20;

	private static final class Stun {
		int age;
	}

	/**
	 * Weak keys, so a mob that is unloaded or discarded before its stun ends doesn't stay held
	 * here.
	 */
	private static final Map<LivingEntity, Stun> STUNNED = new WeakHashMap<>();

	// Game time at which each mob can be stunned again.
	private static final Map<LivingEntity, Long> RECOVERED = new WeakHashMap<>();

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(BleedStun::onServerTick);
	}

	/** True for the mobs the stun applies to. */
	public static boolean affected(LivingEntity e) {
		return e instanceof Zombie
				|| e instanceof AbstractVillager
				|| e instanceof AbstractPiglin
				|| e instanceof AbstractIllager
				|| e instanceof WeepingShepherd
				|| e instanceof LittleLamb
				|| e instanceof HollowSaint;
	}

	/**
	 * Called while a mob bleeds. At amplifier 2 or more an affected mob that isn't already stunned or
	 * still recovering gets stunned.
	 */
	public static void bleedingAt(ServerLevel level, LivingEntity mob, int amplifier) {
		// An already stunned mob is skipped, so repeated bleeding ticks don't reset its age and
		// stretch the stun.
		if (amplifier < 2 || !affected(mob) || STUNNED.containsKey(mob)) {
			return;
		}
		if (mob instanceof HollowSaint s && (s.isTransforming() || s.isDeadOrDying())) {
			return;
		}
		Long until = RECOVERED.get(mob);
		// until is a game time. The cooldown is 7 * 20 = 140 ticks after the stun ends.
		if (until != null && level.getGameTime() < until) {
			return;
		}
		AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
		// A mob without a movement speed attribute is never stunned, since this modifier is also
		// what isStunned reads.
		if (speed == null) {
			return;
		}
		// Drops any leftover modifier with this id first, so the add never meets a duplicate.
		speed.removeModifier(STUN);
		// ADD_MULTIPLIED_TOTAL with -1.0 scales the final speed by (1 - 1) = 0, so 0.23 becomes 0.
		speed.addTransientModifier(new AttributeModifier(STUN, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		STUNNED.put(mob, new Stun());
		if (mob instanceof Mob m) {
			freeze(m);
		}
		level.playSound(null, mob.getX(), mob.getEyeY(), mob.getZ(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 0.7f, 0.6f);
	}

	private static void onServerTick(MinecraftServer server) {
		for (Iterator<Map.Entry<LivingEntity, Stun>> it = STUNNED.entrySet().iterator(); it.hasNext();) {
			Map.Entry<LivingEntity, Stun> entry = it.next();
			LivingEntity mob = entry.getKey();
			Stun stun = entry.getValue();
			stun.age++;
			// A saint that starts to transform mid-stun is released.
			boolean over = stun.age >= STUN_TICKS || !mob.isAlive() || mob.isRemoved()
					|| (mob instanceof HollowSaint s && s.isTransforming());
			// Dead or removed mobs also end here, so they still lose the modifier and get a
			// cooldown entry.
			if (over) {
				AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
				if (speed != null) {
					speed.removeModifier(STUN);
				}
				if (mob instanceof Mob m) {
					// Must restore exactly the flags freeze disables.
					m.goalSelector.enableControlFlag(Goal.Flag.MOVE);
					m.goalSelector.enableControlFlag(Goal.Flag.LOOK);
					m.goalSelector.enableControlFlag(Goal.Flag.JUMP);
					m.targetSelector.enableControlFlag(Goal.Flag.TARGET);
				}
				if (mob.level() instanceof ServerLevel level) {
					RECOVERED.put(mob, level.getGameTime() + COOLDOWN);
				}
				it.remove();
				continue;
			}
			if (!(mob.level() instanceof ServerLevel level)) {
				continue;
			}
			// Re-applied every tick so the AI can't pick its goals and targets back up.
			if (mob instanceof Mob m) {
				freeze(m);
			}
			// Momentum is a second path around the freeze.
			mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.6, 1.0, 0.6));
			// Each heave lasts six ticks. With heaves at 12, 26 and 40, vomiting runs at ages
			// 12-17, 26-31 and 40-45, all inside the 56-tick stun.
			for (int h : HEAVES) {
				int into = stun.age - h;
				if (into == 0 && mob instanceof HollowSaint) {
					level.playSound(null, mob.getX(), mob.getEyeY(), mob.getZ(), ModRegistry.SAINT_HURT.get(), SoundSource.HOSTILE, 3.0f, 0.6f);
					level.playSound(null, mob.getX(), mob.getY() + 2.0, mob.getZ(), SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE, 2.0f, 0.4f);
				}
				if (mob instanceof HollowSaint) {
					// The saint leaves a pool behind it instead of vomiting.
					if (into == 3 && mob.onGround()) {
						// The offset is 1.2 blocks along (-sin, cos) of body yaw, the vector vomit
						// treats as forward.
						float yaw = mob.yBodyRot * Mth.DEG_TO_RAD;
						Vec3 at = mob.position().add(-Math.sin(yaw) * 1.2, 0.0, Math.cos(yaw) * 1.2);
						// With a count of 0, one particle is sent and the three offsets go through
						// as its motion, times the last argument.
						level.sendParticles(ModRegistry.BLOOD_POOL.get(), at.x, mob.getY() + 0.02, at.z, 0, 2.6, 0.0, 0.0, 1.0);
					}
					// Skips the vomit path, so the saint never throws drops.
					continue;
				}
				if (into == 0) {
					level.playSound(null, mob.getX(), mob.getEyeY(), mob.getZ(), SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 0.9f, 0.55f);
					// A second, lower sound under the first.
					level.playSound(null, mob.getX(), mob.getEyeY(), mob.getZ(), SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE, 1.0f, 0.5f);
				}
				// into runs 0-5 over the six ticks of each heave. Outside that range this heave
				// does nothing this tick.
				if (into >= 0 && into < 6) {
					vomit(level, mob, into);
				}
			}
		}
	}

	/**
	 * Holds off the mob's own AI for the stun: navigation, goals, targeting and the brain's walk,
	 * attack and look memories.
	 */
	private static void freeze(Mob m) {
		m.getNavigation().stop();
		m.setTarget(null);
		m.setJumping(false);
		m.goalSelector.disableControlFlag(Goal.Flag.MOVE);
		m.goalSelector.disableControlFlag(Goal.Flag.LOOK);
		m.goalSelector.disableControlFlag(Goal.Flag.JUMP);
		m.targetSelector.disableControlFlag(Goal.Flag.TARGET);
		Brain<?> brain = m.getBrain();
		brain.eraseMemory(MemoryModuleType.WALK_TARGET);
		brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
		brain.eraseMemory(MemoryModuleType.LOOK_TARGET);
		// Keep the attack cooldown set so brain-driven mobs don't swing while stunned.
		if (brain.checkMemory(MemoryModuleType.ATTACK_COOLING_DOWN, MemoryStatus.REGISTERED)) {
			// The 5-tick expiry is refreshed on every stunned tick, so it lapses at most 5 ticks
			// after release. Only brains that register this memory get it.
			brain.setMemoryWithExpiry(MemoryModuleType.ATTACK_COOLING_DOWN, true, 5L);
		}
	}

	/** Drops from the mouth, thrown forward and falling toward the floor. */
	private static void vomit(ServerLevel level, LivingEntity mob, int into) {
		float yaw = mob.yBodyRot * Mth.DEG_TO_RAD;
		// Mojang: forward is (-sin, 0, cos) for body yaw.
		Vec3 fwd = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
		// The mouth sits half the box width plus 0.15 in front, at 78% of eye height. A width of
		// 0.6 and an eye height of 1.74 give 0.45 out and about 1.36 up.
		Vec3 mouth = mob.position().add(fwd.scale(mob.getBbWidth() * 0.5 + 0.15)).add(0.0, mob.getEyeHeight() * 0.78, 0.0);
		RandomSource rng = mob.getRandom();
		// Integer division: into 0-1 gives 6 drops, 2-3 gives 5 and 4-5 gives 4, so 30 drops per
		// heave.
		int drops = 6 - into / 2;
		for (int i = 0; i < drops; i++) {
			// Forward speed runs from 0.12 to 0.24 with ±0.03 sideways jitter, and the fall is
			// 0.02 to 0.08.
			double sp = 0.12 + rng.nextDouble() * 0.12;
			double vx = fwd.x * sp + (rng.nextDouble() - 0.5) * 0.06;
			double vz = fwd.z * sp + (rng.nextDouble() - 0.5) * 0.06;
			double vy = -0.02 - rng.nextDouble() * 0.06;
			level.sendParticles(ModRegistry.BLOOD_DROP.get(), mouth.x, mouth.y, mouth.z, 0, vx, vy, vz, 1.0);
		}
		// One pool out front on the third tick of each heave
		if (into == 2 && mob.onGround()) {
			// This pool lands 0.45 past the box edge, 0.3 further out than the mouth.
			Vec3 at = mob.position().add(fwd.scale(mob.getBbWidth() * 0.5 + 0.45));
			level.sendParticles(ModRegistry.BLOOD_POOL.get(), at.x, mob.getY() + 0.02, at.z, 0, 1.3, 0.0, 0.0, 1.0);
		}
	}

	public static boolean isStunned(LivingEntity e) {
		// Reads the modifier rather than STUNNED. The modifier is transient, so it isn't saved
		// with the mob.
		AttributeInstance speed = e.getAttribute(Attributes.MOVEMENT_SPEED);
		return speed != null && speed.hasModifier(STUN);
	}
}
