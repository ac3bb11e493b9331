package net.zensalio.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.InfectedSelf;

/**
 * THE BLOOM'S SICKNESS, AND THE BODY IT TAKES.
 *
 * <p>The sporebloom effect worsens one step at a time, at most once per {@link #RAISE_GAP}, with a
 * sound and a flash of carrion flies each time. Once a player reaches the top tier the turn begins:
 * a short clock of slowness, weakness and flies, and when it runs out the Bloom takes the body.</p>
 *
 * <p>Being warded against the flies spares the player at any point before the clock runs out.</p>
 */
public final class BloomTurning {

    /** The turn: from the top tier to the body being taken. */
    public static final int TURN_TICKS = 20 * 10;            // ten seconds

    /** The sickness doesn't escalate every tick - one step a window, or a bad minute is instant. */
    public static final int RAISE_GAP = 20 * 10;

    private BloomTurning() {}

    /** Being taken by the Bloom - its own damage type. */
    public static final ResourceKey<DamageType> TAKEN_DAMAGE =
        ResourceKey.create(Registries.DAMAGE_TYPE, ZensaLio.id("bloom_taken"));

    /** player -> gametime your body is gone. */
    private static final Map<UUID, Long> TURNING = new HashMap<>();
    /** player -> last time the sickness rose. */
    private static final Map<UUID, Long> RAISED = new HashMap<>();

    /** Players to put (back) on the turn clock on the next tick. */
    private static final Set<UUID> RESUME = new HashSet<>();

    /**
     * These maps are static and keyed by player id, so they are emptied on server start to keep
     * clocks from a previous world out.
     */
    static void serverStarted() {
        TURNING.clear();
        RAISED.clear();
        RESUME.clear();
    }

    /** Queues the player to begin turning on the next tick, unless already turning. */
    public static void ensure(ServerPlayer p) {
        // Turning is queued rather than begun here. The set keeps a player from being queued
        // twice.
        if (!turning(p)) RESUME.add(p.getUUID());
    }

    @SuppressWarnings("unchecked")
    private static Holder<MobEffect> effect() {
        // orElseThrow fails if the effect is not registered.
        return (Holder<MobEffect>) (Holder<?>) ModRegistry.SAPROMYIOPHILOUS.getHolder().orElseThrow();
    }

    /** Whether the player's turn clock is running. */
    public static boolean turning(Player p) {
        return TURNING.containsKey(p.getUUID());
    }

    /**
     * Doses the sporebloom. {@code amp} is the least tier the dose gives, {@code ticks} its length;
     * with {@code worsens} an existing sickness may also climb one step, at most once per
     * {@link #RAISE_GAP}. A player reaching the top tier begins turning.
     */
    public static void infect(LivingEntity e, int amp, int ticks, boolean worsens) {
        // A ward stops the dose before anything is recorded.
        if (ArmorPowers.wardsFlies(e)) return;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return;
        if (e.level().isClientSide()) return;
        if (e instanceof Player p && turning(p)) return;                            // already far enough gone
        Holder<MobEffect> holder = effect();
        MobEffectInstance current = e.getEffect(holder);
        // The tier never drops below the existing one or the dose's own tier.
        int level = Math.max(amp, current == null ? 0 : current.getAmplifier());
        long t = e.level().getGameTime();
        if (current == null) {
            // A fresh dose starts the clock but can't raise on the same call.
            RAISED.values().removeIf(v -> t - v >= RAISE_GAP);             // a stamp this old counts the same as none
            RAISED.put(e.getUUID(), t);                                    // a fresh dose starts the raise clock
        } else if (worsens) {
            Long last = RAISED.get(e.getUUID());
            int top = e instanceof Player ? 2 : 1;                         // mobs cap one tier lower
            int up = Math.min(top, current.getAmplifier() + 1);
            // A raise needs RAISE_GAP ticks since the last one and must beat the current level.
            // For example, a player at tier 1 worsened after ten quiet seconds goes to 2 and
            // turns.
            if ((last == null || t - last >= RAISE_GAP) && up > level) {
                level = up;
                RAISED.put(e.getUUID(), t);
                worse(e, level);
            }
        }
        // A direct dose of amp 2 also starts the turn, without worsens. Only players can turn;
        // mobs stop at 1.
        if (level >= 2 && e instanceof ServerPlayer sp) {                  // top tier -> the turn begins
            begin(sp);
            return;
        }
        level = Math.min(level, 1);                                        // the effect itself stays at tier 1 or below outside the turn
        // Refresh rather than stack.
        if (current == null || current.getAmplifier() < level || current.getDuration() < ticks / 2) {
            int keep = current == null ? 0 : current.getDuration();
            // Never shortens a longer running dose.
            e.addEffect(new MobEffectInstance(holder, Math.max(ticks, keep), level, false, false, true));
        }
    }

    private static void worse(LivingEntity e, int level) {
        if (!(e.level() instanceof ServerLevel server)) return;
        server.playSound(null, e.getX(), e.getY() + 1, e.getZ(), ModRegistry.SAPRO_WORSE.get(),
            SoundSource.PLAYERS, 1.0F, 1.0F);
        server.sendParticles(ModRegistry.CARRION_FLY.get(), e.getX(), e.getY() + e.getBbHeight() * 0.6,
            e.getZ(), 20, 0.4, 0.5, 0.4, 0.0);
        // Tier 2 gets begin()'s message instead.
        if (e instanceof ServerPlayer player && level == 1) {
            player.sendOverlayMessage(Component.translatable("message.zensalio.sapro_worse")
                .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        }
    }

    /** Starts the turn clock for a living, non-creative, non-spectator player not already turning. */
    public static void begin(ServerPlayer p) {
        if (turning(p) || p.isCreative() || p.isSpectator() || !p.isAlive()) return;
        ServerLevel level = p.level();
        TURNING.put(p.getUUID(), level.getGameTime() + TURN_TICKS);
        Holder<MobEffect> holder = effect();
        p.removeEffect(holder);                                            // clear the lower tier before putting on the top one
        // Lasts 10 ticks past the clock, so the effect is still on when take() runs.
        p.addEffect(new MobEffectInstance(holder, TURN_TICKS + 10, 2, false, false, true));
        level.playSound(null, p.getX(), p.getY() + 1, p.getZ(), ModRegistry.SAPRO_TAKING.get(),
            SoundSource.PLAYERS, 1.2F, 1.0F);
        p.sendSystemMessage(Component.translatable("message.zensalio.sapro_taking")
            .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD), true);
    }

    /** Begins the queued players, then runs each turning player's clock. */
    static void tick(MinecraftServer server) {
        if (!RESUME.isEmpty()) {                  // resumed before the early-out below: once the clock empties, nothing else would ever look again
            for (UUID id : List.copyOf(RESUME)) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p != null) begin(p);
            }
            RESUME.clear();
        }
        if (TURNING.isEmpty()) return;         // the common case
        // Copied because entries are removed inside the loop.
        for (Map.Entry<UUID, Long> entry : Map.copyOf(TURNING).entrySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
            // Leaving, dying or switching mode drops the clock without clearing the sickness.
            if (p == null || !p.isAlive() || p.isCreative() || p.isSpectator()) {
                TURNING.remove(entry.getKey());
                continue;
            }
            ServerLevel level = p.level();
            Holder<MobEffect> holder = effect();
            // Warded mid-turn: scatter the flies and spare the player outright.
            if (ArmorPowers.wardsFlies(p)) {
                TURNING.remove(entry.getKey());
                p.removeEffect(holder);
                ArmorPowers.scatter(level, p);
                p.sendSystemMessage(Component.translatable("message.zensalio.sapro_spared")
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.ITALIC), true);
                continue;
            }
            long left = entry.getValue() - level.getGameTime();
            MobEffectInstance current = p.getEffect(holder);
            // Puts the top tier back if it was removed or lowered mid-turn, for the remaining time
            // plus 10 ticks (at least 11).
            if (current == null || current.getAmplifier() < 2) {
                p.addEffect(new MobEffectInstance(holder, (int) Math.max(1, left) + 10, 2, false, false, true));
            }
            // Goes from 0 at the start to 1 at the deadline; 50 ticks left gives 0.75.
            float fraction = 1F - Math.max(0F, left) / (float) TURN_TICKS;
            // Every 10 ticks, with 25-tick effects, so they overlap and never lapse.
            if (level.getGameTime() % 10 == 0) {
                // The body going away: slow and heavy, and the flies thicken.
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 25, fraction > 0.5F ? 2 : 1, false, false, false));
                p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 25, 1, false, false, false));
                // Flies rise from 4 to 16 per burst; the dust grows from 0.8 to 1.8 in size and
                // from 2 to 8 in count.
                level.sendParticles(ModRegistry.CARRION_FLY.get(), p.getX(), p.getY() + 1, p.getZ(),
                    4 + (int) (12 * fraction), 0.4, 0.6, 0.4, 0.0);
                level.sendParticles(new DustParticleOptions(0x5B6A24, 0.8F + fraction),
                    p.getX(), p.getY() + 1, p.getZ(), 2 + (int) (6 * fraction), 0.3, 0.5, 0.3, 0.0);
            }
            if (left <= 0) {
                TURNING.remove(entry.getKey());
                take(level, p);
            }
        }
    }

    /**
     * The clock ran out: the Bloom's damage kills the player. If they died, their infected self
     * lies down where they fell; if they somehow lived, it is handed back.
     */
    private static void take(ServerLevel level, ServerPlayer p) {
        // Prepared and position captured before the damage, while the player is still alive and in
        // place.
        InfectedSelf self = InfectedSelf.prepare(level, p);
        Vec3 at = p.position();
        float yaw = p.getYRot();
        p.removeEffect(effect());
        RAISED.remove(p.getUUID());
        Holder<DamageType> type = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(TAKEN_DAMAGE);
        level.sendParticles(ModRegistry.CARRION_FLY.get(), p.getX(), p.getY() + 1, p.getZ(), 40, 0.4, 0.7, 0.4, 0.0);
        // Instant drop, through the normal damage path.
        p.hurtServer(level, new DamageSource(type), Float.MAX_VALUE);
        if (self == null) return;
        if (p.isDeadOrDying()) {
            self.lieDown(level, at, yaw);
        } else {
            self.giveBack(p);
        }
    }

    /**
     * Forces a tier: 3 or more starts the turn, 1 and 2 give that tier of the sickness, 0 clears it.
     */
    public static void set(ServerPlayer p, int tier) {
        Holder<MobEffect> holder = effect();
        TURNING.remove(p.getUUID());
        p.removeEffect(holder);
        RAISED.remove(p.getUUID());
        if (tier >= 3) {
            // If begin() refuses (creative, spectator or dead), the player is left with this
            // tier-1 dose instead.
            p.addEffect(new MobEffectInstance(holder, 600, 1, false, false, true));
            begin(p);                                                         // full force down
        } else if (tier > 0) {
            // Tier is one above the amplifier: tier 1 is amplifier 0.
            p.addEffect(new MobEffectInstance(holder, 1200, tier - 1, false, false, true));
            RAISED.put(p.getUUID(), p.level().getGameTime());                 // starts the raise clock
        }
    }

}
