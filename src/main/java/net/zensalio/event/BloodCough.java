package net.zensalio.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.entity.InfectedBreacher;
import net.zensalio.entity.InfectedHeavy;
import net.zensalio.entity.InfectedOperator;
import net.zensalio.entity.InfectedSniper;
import net.zensalio.entity.InfectedSoldier;
import net.zensalio.entity.InfectedSquadLeader;

/**
 * Wound state lives in a static map keyed by player UUID. It is held only in memory, so a server
 * restart forgets every count and every opened wound.
 */
public final class BloodCough {
	private BloodCough() {}

	/** the speed modifier that holds you while you cough */
	public static final Identifier STUN = ZensaLio.id("blood_cough");

	/** how long the cough holds you (two and a half seconds) */
	public static final int COUGH_TICKS = 50;

	/** the ticks at which you heave. the first one is the one that hurts */
	public static final int[] HEAVES = {8, 20, 32};

	/** how many ticks each heave keeps spitting */
	public static final int HEAVE_TICKS = 6;

	/** how many hits it takes to open the wound the first time */
	public static final int FIRST_NEED = 3;

	/** what the first heave costs you (two hearts) */
	public static final float DAMAGE = 4.0F;

	/** how long you have to go without a hit before the count forgets you */
	private static final int FORGET = 1200;

	/**
	 * One per player. Entries for opened wounds are kept for good so that need and opened survive
	 * the quiet spells.
	 */
	private static final class Wounds {
		int hits; // bites since the count last reset
		int need = FIRST_NEED; // how many would bring it up
		boolean opened; // whether it ever has. it has forgotten nothing
		int cough = -1; // -1 steady, else the tick of the current fit
		long lastHit; // the last game time a bite landed
		UUID by; // who
		ServerPlayer who; // used when the player list no longer finds them
	}

	private static final Map<UUID, Wounds> WOUNDS = new HashMap<>();

	/** what can give you the infection */
	public static boolean military(Entity e) {
		return e instanceof InfectedSoldier
				|| e instanceof InfectedHeavy
				|| e instanceof InfectedOperator
				|| e instanceof InfectedSniper
				|| e instanceof InfectedBreacher
				|| e instanceof InfectedSquadLeader;
	}

	// ---- getting bitten ----

	/**
	 * every bite. count it; enough of them deepen the bleeding, and once the
	 * bleeding is deep enough it brings on the cough
	 */
	public static void onHurt(LivingEntity hurt, DamageSource source, float amount) {
		if (!(hurt instanceof ServerPlayer player)) return;
		if (!(player.level() instanceof ServerLevel sl)) return;
		if (amount <= 0) return;
		if (player.isCreative() || player.isSpectator() || !player.isAlive()) return;
		if (!military(source.getEntity())) return;
		// immune players don't count bites at all
		if (BleedingEffect.immune(player)) return;

		// who is set even when a cough is running, so the tick can still reach this player if the
		// player list stops finding them.
		Wounds w = WOUNDS.computeIfAbsent(player.getUUID(), u -> new Wounds());
		w.who = player;
		// Bites during a cough are not counted and do not refresh lastHit.
		if (w.cough >= 0) return; // already held. one cough at a time

		w.lastHit = sl.getGameTime();
		w.by = source.getEntity().getUUID();
		// Pre-increment. With need 3, the third bite is the one that gets past this line.
		if (++w.hits < w.need) return;
		w.hits = 0;
		// it never closes again: then two or three bites are the next one, not three
		if (w.opened) w.need = 2 + player.getRandom().nextInt(2);

		Entity attacker = source.getEntity();
		// The amplifier is read after wound(), so it is the deepened level. It is -1 when no
		// bleeding is present.
		BleedingEffect.wound(player, attacker, 240);

		MobEffectInstance now = player.getEffect(bleeding());
		int amp = now == null ? -1 : now.getAmplifier();
		// Clamped so no bleeding plays as level 0. At amp 2 the volume is 1.2 and the pitch is
		// 0.84.
		sl.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
				ModRegistry.PLAYER_WOUND_DEEPENS.get(), SoundSource.PLAYERS,
				0.9F + 0.15F * Math.max(0, amp), 1.0F - 0.08F * Math.max(0, amp));
		// the third level of bleeding brings on the cough
		if (amp >= 2) start(sl, player, w);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Holder<MobEffect> bleeding() {
		// This throws if BLEEDING has no bound holder yet. The raw cast only widens the holder's
		// generic type.
		return (Holder) ModRegistry.BLEEDING.getHolder().orElseThrow();
	}

	private static void start(ServerLevel level, ServerPlayer player, Wounds w) {
		// 0 starts the fit. tick() advances it by one each tick until COUGH_TICKS.
		w.cough = 0;
		w.hits = 0;
		w.opened = true;
		// from now on it doesn't take three bites. it takes two or three
		w.need = 2 + player.getRandom().nextInt(2);
		// the bleeding is spent on the cough
		player.removeEffect(bleeding());
		hold(player, true);
		player.setSprinting(false);
		// Only a downward y is kept, so a player caught mid-jump falls but cannot keep rising.
		player.setDeltaMovement(0, Math.min(0, player.getDeltaMovement().y), 0); // stops here
		// needsSync sends the changed motion to the client.
		player.needsSync = true;
		player.sendOverlayMessage(Component.translatable("message.zensalio.blood_cough")
				.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
	}

	// ---- the fit ----

	/** every tick. carry on running coughs and forget quiet wounds */
	public static void tick(MinecraftServer server, int now) {
		if (WOUNDS.isEmpty()) return;
		Iterator<Map.Entry<UUID, Wounds>> it = WOUNDS.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, Wounds> e = it.next();
			Wounds w = e.getValue();
			// fall back on the remembered player while that one isn't removed;
			// with neither, the entry goes
			ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
			if (player == null && w.who != null && !w.who.isRemoved()) player = w.who;
			if (player == null) { it.remove(); continue; }
			if (!(player.level() instanceof ServerLevel level)) continue;

			if (w.cough < 0) {
				// quieted down: the count resets
				if (level.getGameTime() - w.lastHit > FORGET && !player.hasEffect(bleeding())) {
					w.hits = 0;
					if (!w.opened) it.remove(); // a wound that never opened needs no memory
				}
				continue;
			}

			// dead, spectating or creative: the cough ends here
			if (!player.isAlive() || player.isSpectator() || player.isCreative()) {
				hold(player, false);
				w.cough = -1;
				continue;
			}

			// Runs with the count before the increment, so t goes 0..49. The heaves spit on ticks
			// 8–13, 20–25 and 32–37.
			tickCough(level, player, w);

			// After 50 ticks the hold is released.
			if (++w.cough >= COUGH_TICKS) {
				hold(player, false);
				w.cough = -1;
			}
		}
	}

	private static void tickCough(ServerLevel level, ServerPlayer player, Wounds w) {
		int t = w.cough;
		player.setSprinting(false);
		// no full-strength attacks while it holds you
		player.resetAttackStrengthTicker();

		Vec3 v = player.getDeltaMovement();
		if (v.horizontalDistanceSqr() > 0.0001) {
			// Horizontal motion is cut to 40% each tick. The threshold is a speed of 0.01 blocks a
			// tick.
			player.setDeltaMovement(v.x * 0.4, v.y, v.z * 0.4);
			player.needsSync = true;
		}

		for (int h : HEAVES) {
			int into = t - h;
			if (into == 0) {
				// the sound comes first, then what it is the sound of
				level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
						ModRegistry.PLAYER_BLOOD_COUGH.get(), SoundSource.PLAYERS,
						1.0F, 0.92F + player.getRandom().nextFloat() * 0.16F);
				// the first one is the one that hurts, and the only one that does
				if (h == HEAVES[0]) {
					hurt(level, player, w);
					// A killing heave stops here. The next tick sees the player dead and releases
					// the hold.
					if (!player.isAlive()) return;
				}
			}
			// each heave spits for a few ticks; the last one leaves the bigger pool
			if (into >= 0 && into < HEAVE_TICKS)
				spit(level, player, into, h == HEAVES[HEAVES.length - 1]);
		}
	}

	/** the one hit of the cough, as bleed damage credited to whoever bit last */
	private static void hurt(ServerLevel level, ServerPlayer player, Wounds w) {
		Holder<DamageType> type = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
				.getOrThrow(BleedingEffect.BLEED);
		// This is null after forceCough or once the biter is gone. The damage then has no causing
		// entity.
		Entity by = w.by == null ? null : level.getEntity(w.by);
		DamageSource source = new DamageSource(type, null, by);
		// clear the hurt cooldown so the damage always lands
		player.setInvulnerableTime(0);
		player.hurtServer(level, source, DAMAGE);
	}

	// ---- coughing it up ----

	/**
	 * blood, not vapor: drops thrown forward from the mouth and falling, a puff of
	 * mist on the second tick, and a pool on the ground on the third
	 */
	private static void spit(ServerLevel level, Player player, int into, boolean last) {
		float yaw = player.yBodyRot * Mth.DEG_TO_RAD;
		Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
		// about mouth height, a little ahead of the body
		Vec3 mouth = player.position().add(fwd.scale(0.42)).add(0, player.getEyeHeight() * 0.8, 0);
		RandomSource rng = player.getRandom();
		// the force runs out over the heave; so does what's left to spit
		int drops = 7 - into;
		for (int i = 0; i < drops; i++) {
			// Forward speed ranges from 0.10 to 0.22.
			double sp = 0.10 + rng.nextDouble() * 0.12;
			// it leaves forward with the blast, then falls
			double vx = fwd.x * sp + (rng.nextDouble() - 0.5) * 0.06;
			double vz = fwd.z * sp + (rng.nextDouble() - 0.5) * 0.06;
			double vy = -0.03 - rng.nextDouble() * 0.06;
			// With a count of 0, the three offsets are sent as one particle's motion, scaled by
			// the last argument.
			level.sendParticles(ModRegistry.BLOOD_DROP.get(), mouth.x, mouth.y, mouth.z,
					0, vx, vy, vz, 1.0);
		}
		// a smear gone vapour hangs in the air where the body choked on itself
		if (into == 1)
			level.sendParticles(ModRegistry.BLOOD_MIST.get(), mouth.x, mouth.y, mouth.z,
					4, 0.08, 0.05, 0.08, 0.02);
		// and the wet spot where it landed, a step ahead of you; bigger on the last heave
		if (into == 2 && player.onGround()) {
			Vec3 at = player.position().add(fwd.scale(0.7));
			// Count 0 again. The first offset slot carries the pool's size.
			level.sendParticles(ModRegistry.BLOOD_POOL.get(), at.x, player.getY() + 0.02, at.z,
					0, last ? 1.6 : 1.0, 0, 0, 1.0);
		}
	}

	/**
	 * The old modifier is removed first so that adding it cannot clash with itself. A -1 total
	 * multiplier leaves speed and jump at zero.
	 */
	private static void hold(Player player, boolean on) {
		for (Holder<Attribute> a : List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH)) {
			AttributeInstance inst = player.getAttribute(a);
			if (inst == null) continue;
			inst.removeModifier(STUN);
			if (on) inst.addTransientModifier(new AttributeModifier(
					STUN, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}

	/** whether a player is held by a cough. the speed modifier is the whole state; read it */
	public static boolean isCoughing(LivingEntity e) {
		// This reads the attribute rather than WOUNDS, so it needs no map entry.
		if (!(e instanceof Player)) return false;
		AttributeInstance speed = e.getAttribute(Attributes.MOVEMENT_SPEED);
		return speed != null && speed.hasModifier(STUN);
	}

	/** how many hits, how many would take it, how far into a cough, -1 if none */
	public static int[] state(Player player) {
		Wounds w = WOUNDS.get(player.getUUID());
		// A player with no entry reports the untouched defaults.
		return w == null ? new int[]{0, FIRST_NEED, -1} : new int[]{w.hits, w.need, w.cough};
	}

	// ---- forcing it ----

	/** start a cough right away, without any bites */
	public static void forceCough(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) return;
		// If a cough is already running, it starts over from tick 0. The wound counts as opened
		// afterwards, so later bites need two or three.
		Wounds w = WOUNDS.computeIfAbsent(player.getUUID(), u -> new Wounds());
		w.who = player;
		start(level, player, w);
	}
}
