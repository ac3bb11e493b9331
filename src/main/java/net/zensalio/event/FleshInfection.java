package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.GardenKin;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.Infected;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.InfectedSelf;
import net.zensalio.entity.TheGardener;
import net.zensalio.entity.TheMended;
import net.zensalio.entity.TheWatcher;

/**
 * Flesh Infection — a build-up, not a hit.
 *
 * <p>A hidden score (0..100) is kept as the amplifier of the flesh infection
 * effect and climbs with exposure:
 * <ul>
 *   <li>50–99  stage 2 (Turning): hunger and a -10% movement slow</li>
 *   <li>100    stage 3: players get the Last Breath, a 30-second timer, then
 *       turn; other hosts turn at once</li>
 * </ul>
 */
public final class FleshInfection {

    private FleshInfection() {
    }

    /** Score at which the slow lands. */
    public static final int TURNING = 50;
    /** Length of the last breath in ticks (30 seconds). */
    public static final int LAST_BREATH_TICKS = 30 * 20;
    /** Score at which a host turns for good. */
    public static final int TURNED = 100;

    public static final ResourceKey<DamageType> TURNED_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ZensaLio.id("flesh_turned"));

    /** Transient slow-down modifier id (stage 2 movement crippling). */
    private static final Identifier SLOW = ZensaLio.id("flesh_turning");

    /** Pending loads, written onto the effect in {@link #flush()}. */
    private static final Map<LivingEntity, Integer> PENDING = new IdentityHashMap<>();
    /**
     * Work queued during ticks and cures, run in queue order by flush() after the pending loads
     * are written.
     */
    private static final List<Runnable> LATER = new ArrayList<>();
    /** The last-breath timer: host → the tick it expires. Player-only. */
    private static final Map<UUID, Long> LAST_BREATH_END = new HashMap<>();
    /** Grace after a serum cure: the host takes no new build-up until this tick. */
    private static final Map<UUID, Long> SERUM_UNTIL = new HashMap<>();
    /**
     * Serum grace in ticks: 400 = 20 seconds.
     */
    private static final int SERUM_GRACE = 400;

    /**
     * Static state outlives a server run in the same JVM, so every map is emptied on start.
     */
    static void serverStarted() {
        PENDING.clear();
        LATER.clear();
        LAST_BREATH_END.clear();
        SERUM_UNTIL.clear();
    }

    private static Holder<MobEffect> effect() {
        return ModRegistry.FLESH_INFECTION.getHolder().orElseThrow();
    }

    /** Hosts the infection never takes hold of. */
    public static boolean immune(LivingEntity host) {
        // Creative and spectator players count as immune only while in that mode.
        return host instanceof Infected
                // The people who live here, and the bosses.
                || host instanceof TheGardener || host instanceof TheMended
                || host instanceof HollowSaint || host instanceof TheWatcher
                || host instanceof EnderDragon || host instanceof WitherBoss
                || host instanceof ArmorStand
                // Not made of flesh — nothing for it to turn.
                || host instanceof AbstractGolem || host instanceof AbstractSkeleton
                || host instanceof Blaze || host instanceof Breeze || host instanceof Vex
                || host instanceof Allay || host instanceof AbstractCubeMob
                || host instanceof Shulker || host instanceof Creaking
                || (host instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    public static boolean isInfected(Entity entity) {
        return entity instanceof Infected;
    }

    /**
     * Reads only the applied effect: a pending write not yet flushed is not seen here.
     */
    public static int load(LivingEntity host) {
        MobEffectInstance e = host.getEffect(effect());
        return e == null ? 0 : e.getAmplifier();
    }

    /** Airborne exposure: a hazmat set halves it, floored at 1. */
    public static void addAirborne(LivingEntity host, int add) {
        // Halving floors at 1: 5 becomes 2, and 1 stays 1 rather than dropping to 0.
        if (ArmorPowers.hazmat(host)) add = Math.max(1, add / 2);
        add(host, add);
    }

    /**
     * Climb the hidden score, written back in {@link #flush()}. Dead, immune and
     * client-side hosts are ignored; garden kin take magic damage instead.
     */
    public static void add(LivingEntity host, int amount) {
        // Non-positive amounts do nothing, so this never lowers a load; use setLoad or cure for
        // that.
        if (amount <= 0 || host.level().isClientSide() || !host.isAlive() || immune(host)) return;

        if (host instanceof GardenKin) {
            if (host.level() instanceof ServerLevel level) {
                // A quarter of the amount as damage: an exposure of 15 deals 3.75.
                host.hurtServer(level, level.damageSources().magic(), amount * 0.25f);
                level.sendParticles(new DustParticleOptions(0x3A3836, 1.0f),
                        host.getX(), host.getY() + host.getBbHeight() * 0.5, host.getZ(), 8, 0.3, 0.4, 0.3, 0.0);
            }
            return;
        }

        // No new build-up during the serum grace.
        Long graceUntil = SERUM_UNTIL.get(host.getUUID());
        // Strictly before the stored tick; build-up resumes on that tick itself.
        if (graceUntil != null && graceUntil > host.level().getGameTime()) return;

        // The full ward also slows the climb.
        if (ArmorPowers.wardsFlies(host)) amount = Math.max(1, amount / 2);
        // Builds on the pending value so several exposures in one tick stack: load 40 with adds of
        // 5 and 10 gives 55, not 50.
        int was = pendingOrLoad(host);
        int now = Math.min(TURNED, was + amount);
        PENDING.put(host, now);
        // Tells: a message on first exposure and when the turn starts.
        if (was == 0 && host instanceof ServerPlayer sp) {
            // When a first exposure jumps straight past TURNING, only this first-exposure message
            // is sent.
            sp.sendOverlayMessage(Component.translatable("message.zensalio.flesh_exposed")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        } else if (was < TURNING && now >= TURNING && host instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable("message.zensalio.flesh_turning")
                    .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        }
    }

    /** The score a write should build on: the pending one if there is one, else the real load. */
    private static int pendingOrLoad(LivingEntity host) {
        Integer p = PENDING.get(host);
        return p != null ? p : load(host);
    }

    /**
     * Clamped to 0..100 and only queued; the effect changes at the next flush.
     */
    public static void setLoad(LivingEntity host, int value) {
        PENDING.put(host, Math.max(0, Math.min(TURNED, value)));
    }

    /**
     * A serum: pulls the build-up well back, buys a grace window against new
     * build-up, and ends a running last breath.
     */
    public static void cure(LivingEntity host) {
        int was = pendingOrLoad(host);
        // A full load drops to 40; anything less loses 60.
        setLoad(host, was >= TURNED ? 40 : was - 60);
        // The grace starts even for a host with no load.
        SERUM_UNTIL.put(host.getUUID(), host.level().getGameTime() + SERUM_GRACE);
        if (LAST_BREATH_END.remove(host.getUUID()) != null) {
            // The effect removal is deferred like the other effect changes.
            LATER.add(() -> host.removeEffect(ModRegistry.LAST_BREATH.getHolder().orElseThrow()));
        }
    }

    /**
     * Per-second stage effects while infected. Returns false when the host is
     * immune, true otherwise.
     */
    public static boolean tick(ServerLevel level, LivingEntity host, int load) {
        if (immune(host)) return false;

        // Gated on the host's own tick count, so hosts run their stage work in different ticks.
        if (host.tickCount % 20 != 0) return true;
        if (host instanceof ServerPlayer p) {
            playerTick(level, p, load);
        } else {
            // Non-players turn once the score is full.
            if (load >= TURNED) {
                // Queued every second while the load stays full; turn() returns early once the
                // host is removed.
                LATER.add(() -> turn(level, host));
                // Skips the decay below, which applies only under TURNING anyway.
                return true;
            }
            // A blood drip from stage 2 on, one second in four on average.
            if (load >= TURNING && host instanceof Mob
                    && level.getRandom().nextInt(4) == 0) {
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), host.getX(),
                        host.getY() + host.getBbHeight() * 0.7, host.getZ(), 3, 0.2, 0.2, 0.2, 0.05);
            }
        }

        // Below the turning stage and outside active spread, an untouched
        // build-up slowly bleeds back to zero.
        if (load < TURNING && FleshSpread.stageAt(level, host.blockPosition()) < 2
                && !PENDING.containsKey(host)) {
            // Players decay here too. Skipped when a write is already pending this tick, so decay
            // never undoes fresh exposure. Reaching 0 makes flush remove the effect.
            PENDING.put(host, load - 1); // -1 per second
        }
        return true;
    }

    private static void playerTick(ServerLevel level, ServerPlayer player, int load) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (load >= TURNING) {
            // Stage 2: hunger and -10% walk speed.
            LATER.add(() -> player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 60, 0, true, false, false)));
            // One modifier per id; the check keeps it from being added a second time each second.
            if (speed != null && speed.getModifier(SLOW) == null) {
                // ADD_MULTIPLIED_TOTAL at -0.10 multiplies final speed by 0.9.
                speed.addTransientModifier(new AttributeModifier(SLOW, -0.10,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else if (speed != null && speed.getModifier(SLOW) != null) {
            // Lifted as soon as the load falls under TURNING, for instance after a serum.
            speed.removeModifier(SLOW);
        }

        if (load < TURNED) {
            // Dropping the timer below a full load means a later return to 100 starts a fresh 30
            // seconds.
            LAST_BREATH_END.remove(player.getUUID());
            return;
        }

        long now = level.getGameTime();
        Long end = LAST_BREATH_END.get(player.getUUID());
        if (end == null) {
            // First second at full load: the turn is due 600 ticks from now.
            LAST_BREATH_END.put(player.getUUID(), now + LAST_BREATH_TICKS);
            LATER.add(() -> player.addEffect(new MobEffectInstance(
                    ModRegistry.LAST_BREATH.getHolder().orElseThrow(), LAST_BREATH_TICKS, 0, false, false, true)));
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModRegistry.FLESH_LAST_BREATH.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            player.sendSystemMessage(Component.translatable("message.zensalio.flesh_last_breath")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        } else if (now >= end) {
            // Cleared before the turn, so a survivor starts a new timer if the load ever fills
            // again.
            LAST_BREATH_END.remove(player.getUUID());
            // The turn: an Infected Self is prepared, then the player takes
            // lethal turned damage. If they die it lies down where they stood;
            // if they survive it is given back and the load resets to 60.
            Holder<DamageType> type = level.registryAccess()
                    .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(TURNED_DAMAGE);
            // Position and facing are taken now, before the damage, so the body lies where the
            // player stood.
            Vec3 at = player.position();
            float yaw = player.getYRot();
            LATER.add(() -> {
                // Prepared before the lethal hit; prepare may return null, which both branches
                // allow for.
                InfectedSelf self = InfectedSelf.prepare(level, player);
                player.hurtServer(level, new DamageSource(type), Float.MAX_VALUE);
                if (player.isDeadOrDying()) {
                    if (self != null) self.lieDown(level, at, yaw);
                } else {
                    if (self != null) self.giveBack(player);
                    // Runs inside flush after PENDING was cleared, so the reset to 60 lands at the
                    // next flush.
                    setLoad(player, 60);
                }
            });
        }
    }

    /**
     * What a host rises as: villagers, zombies and witches as civilians,
     * illagers as soldiers, anything else as nothing.
     */
    static EntityType<? extends InfectedHuman> turnsInto(LivingEntity host) {
        // Any Zombie subclass counts, not only the plain zombie.
        if (host instanceof AbstractVillager || host instanceof Zombie || host instanceof Witch) {
            return ModRegistry.INFECTED_CIVILIAN.get();
        }
        if (host instanceof AbstractIllager) {
            return ModRegistry.INFECTED_SOLDIER.get();
        }
        // Null means the host raises nothing: turn() kills it and diedInfected does nothing.
        return null;
    }

    /** Civilians read by what they were: villagers look alike, passers-by do not. */
    private static int variantFor(LivingEntity host, ServerLevel level) {
        // Villagers always get variant 4; everyone else rolls 0..3, never 4.
        return host instanceof AbstractVillager ? 4 : level.getRandom().nextInt(4);
    }

    static void turn(ServerLevel level, LivingEntity host) {
        // The host may have died or gone between being queued and this run.
        if (host.isRemoved() || !host.isAlive()) return;
        gore(level, host);
        EntityType<? extends InfectedHuman> into = turnsInto(host);
        if (into == null) {
            // Nothing to raise: the host dies and infects whatever stands close.
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                    host.getBoundingBox().inflate(2.5), x -> x != host)) {
                add(near, 15);
            }
            Holder<DamageType> type = level.registryAccess()
                    .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(TURNED_DAMAGE);
            // Removed first so the host dies carrying no load.
            host.removeEffect(effect());
            host.hurtServer(level, new DamageSource(type), Float.MAX_VALUE);
            return;
        }
        Component name = host.hasCustomName() ? host.getCustomName() : null;
        InfectedHuman.rise(level, into, host.position(), host.getYRot(),
                variantFor(host, level), name);
        // Discarded rather than killed, so no death follows for the old host.
        host.discard(); // they are not yet dead; this is a transformation
    }

    /** A gout of blood and flesh, with the turning sound, marks a host turning. */
    static void gore(ServerLevel level, LivingEntity host) {
        double y = host.getY() + host.getBbHeight() * 0.5;
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), host.getX(), y, host.getZ(), 30, 0.4, 0.5, 0.4, 0.08);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), host.getX(), y, host.getZ(), 30, 0.3, 0.3, 0.3, 0.3);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        ModRegistry.FLESH_MASS.get().defaultBlockState()),
                host.getX(), y, host.getZ(), 30, 0.3, 0.4, 0.3, 0.15);
        level.playSound(null, host.getX(), y, host.getZ(), ModRegistry.FLESH_TURN.get(),
                SoundSource.HOSTILE, 1.4f, 0.85f + level.getRandom().nextFloat() * 0.3f);
    }

    /** A non-player host that dies with a load of 30 or more rises three seconds later. */
    public static void diedInfected(ServerLevel level, LivingEntity host, int load) {
        // Under 30, players (who have the last breath) and immune hosts never rise.
        if (load < 30 || host instanceof Player || immune(host)) return;
        EntityType<? extends InfectedHuman> into = turnsInto(host);
        if (into == null) return;
        // Everything about the body is captured now, since it is gone when the rise runs.
        Vec3 at = host.position();
        float yaw = host.getYRot();
        int variant = variantFor(host, level);
        Component name = host.hasCustomName() ? host.getCustomName() : null;
        // 60 ticks = three seconds.
        HauntingEvents.later(level.getServer(), 60, () -> {
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), at.x, at.y + 0.5, at.z,
                    16, 0.4, 0.2, 0.4, 0.03);
            InfectedHuman.rise(level, into, at, yaw, variant, name);
        });
    }

    /**
     * Batch write-back: applies the pending loads as effect amplifiers, then
     * runs the deferred work.
     */
    static void flush() {
        if (!PENDING.isEmpty()) {
            Holder<MobEffect> eff = effect();
            // Snapshot and clear first, so writes made during this loop or by LATER go to the next
            // flush.
            Map<LivingEntity, Integer> now = new IdentityHashMap<>(PENDING);
            PENDING.clear();
            for (Map.Entry<LivingEntity, Integer> e : now.entrySet()) {
                LivingEntity host = e.getKey();
                int v = e.getValue();
                // Pending values for removed or dead hosts are dropped.
                if (host.isRemoved() || !host.isAlive()) continue;
                MobEffectInstance cur = host.getEffect(eff);
                // Zero or below means uninfected.
                if (v <= 0) {
                    if (cur != null) host.removeEffect(eff);
                    continue;
                }
                if (cur != null && cur.getAmplifier() == v) continue;
                // Added over an existing instance, a lower amplifier would not replace a higher
                // one, so the old instance is removed first.
                if (cur != null) host.removeEffect(eff); // replace cleanly
                // Infinite, ambient, with no particles or icon: the score stays hidden.
                host.addEffect(new MobEffectInstance(eff, MobEffectInstance.INFINITE_DURATION, v, true, false, false));
            }
        }
        if (!LATER.isEmpty()) {
            // Copied and cleared so work queued by a running task waits for the next flush.
            List<Runnable> run = new ArrayList<>(LATER);
            LATER.clear();
            for (Runnable r : run) r.run();
        }
    }

    /** Cloud sweep: everything alive in the box gets the given build-up. */
    public static void cloud(ServerLevel level, Vec3 at, double radius, int amount) {
        // The box is a cube reaching radius in each direction from the point, not a sphere.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius))) {
            add(e, amount);
        }
    }
}
