package net.zensalio.entity;

import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.event.EndingEvents;

/**
 * The brood: a parasite gestating in a living host until it bursts and
 * releases a {@link Parasite}. The growth stage is stored as a tiny
 * movement-speed modifier on the host.
 */
public final class Brood {

    private Brood() {}

    /** Id of the movement-speed modifier that carries the stage. */
    public static final Identifier STAGE = ZensaLio.id("brood_stage");
    /**
     * Each stage adds 1e-5 to movement speed, small enough not to change how the host moves. Stage
     * 20, for example, is stored as +0.0002.
     */
    private static final double PER_STAGE = 1.0e-5;

    /** Stages: 1–19 growth, 20 full, 21 heaving, 22 spent. */
    public static final int FULL = 20;
    public static final int BURSTING = 21;
    public static final int SPENT = 22;
    private static final int SPLIT_AT = 22;

    /** Vanilla kinds the brood will not gestate in. */
    private static final Set<String> NOT = Set.of(
            "skeleton", "stray", "bogged", "wither_skeleton", "skeleton_horse",
            "parched", "iron_golem", "copper_golem", "snow_golem", "slime",
            "magma_cube", "sulfur_cube", "shulker", "silverfish", "endermite",
            "creaking", "vex", "creeper", "strider", "allay", "blaze", "ghast",
            "happy_ghast", "bat", "phantom", "bee", "parrot", "breeze",
            "ender_dragon", "wither", "warden", "elder_guardian", "guardian",
            "squid", "glow_squid", "cod", "salmon", "pufferfish", "tropical_fish",
            "dolphin", "tadpole", "axolotl", "turtle", "nautilus", "zombie_nautilus",
            "giant", "armor_stand");

    /** Ticks each heaving host has spent heaving. */
    private static final WeakHashMap<LivingEntity, Integer> HEAVING = new WeakHashMap<>();

    /** A vanilla mob whose kind is not excluded by {@link #NOT}. */
    public static boolean vanillaKind(LivingEntity e) {
        // Only Mob subclasses can host, and CreepypastaEntity never does even though it is a Mob.
        if (!(e instanceof Mob) || e instanceof CreepypastaEntity) return false;
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        // Entities with no registry key, or from another namespace, are rejected.
        return id != null && id.getNamespace().equals("minecraft") && !NOT.contains(id.getPath());
    }

    /** Whether the brood can take this body right now; {@link InfectedHuman}
     *  hosts decide for themselves. */
    public static boolean canHost(LivingEntity e) {
        if (e instanceof InfectedHuman ih) return ih.canHostBrood();
        // A stage of 0 and no PARASITIZED effect mean nobody has claimed this body yet.
        return vanillaKind(e) && e.isAlive() && !e.isDeadOrDying() && !e.isBaby()
                && stage(e) == 0 && !e.isPassenger()
                && !e.hasEffect(ModRegistry.PARASITIZED.getHolder().orElseThrow());
    }

    /** Whether a host is not already claimed. */
    public static boolean free(LivingEntity e) {
        return e instanceof InfectedHuman ih ? ih.freeForBrood() : canHost(e);
    }

    /** Whether the host is quadruped-shaped (lower than it is wide). */
    public static boolean fours(LivingEntity e) {
        // A body counts as four-legged when its height is under 1.25 times its width. With width
        // 1.0, a height of 1.2 counts and a height of 1.3 does not.
        return e.getBbHeight() < e.getBbWidth() * 1.25f;
    }

    /** Where a jumper attaches: the nape (quadrupeds) or between the shoulders
     *  (bipeds and infected humans). */
    public static Vec3 neck(LivingEntity e) {
        // Horizontal facing of the body, ignoring pitch; scaling it by a negative value moves the
        // point behind the host.
        Vec3 behind = Vec3.directionFromRotation(0f, e.yBodyRot);
        return e instanceof InfectedHuman || !fours(e)
                ? e.position().add(behind.scale(-(e.getBbWidth() * 0.5 + 0.05)))
                        .add(0, e.getBbHeight() * 0.64, 0)
                : e.position().add(behind.scale(-0.1)).add(0, e.getBbHeight() * 0.92, 0);
    }

    /** Where the brood sits: along the back (quadrupeds) or between the
     *  shoulders (bipeds). */
    public static Vec3 back(LivingEntity e) {
        if (e instanceof InfectedHuman ih) return ih.broodBack();
        Vec3 behind = Vec3.directionFromRotation(0f, e.yBodyRot);
        return fours(e)
                ? e.position().add(behind.scale(-0.15)).add(0, e.getBbHeight() * 0.95, 0)
                : e.position().add(behind.scale(-(e.getBbWidth() * 0.5 + 0.08))).add(0, e.getBbHeight() * 0.66, 0);
    }

    /** Hold the host still: stop its navigation and slow it heavily. */
    public static void seize(ServerLevel level, LivingEntity e) {
        if (e instanceof InfectedHuman ih) { ih.seize(level); return; }
        if (e instanceof Mob m) m.getNavigation().stop();
        // Slowness X with particles and icon hidden lasts only 36 ticks, so the hold ends unless
        // this is called again.
        e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 36, 9, false, false, false));
    }

    /** A jumper hit home: start the brood at stage 1. */
    public static void take(ServerLevel level, LivingEntity e) {
        if (e instanceof InfectedHuman ih) { ih.takeBrood(level); return; }
        // The canHost check also means a second jumper on a host that already has a stage does not
        // restart it at 1.
        if (!canHost(e)) return;
        start(e, 1);
        Vec3 b = back(e);
        level.playSound(null, b.x, b.y, b.z, ModRegistry.HOST_CONVULSE.get(), SoundSource.HOSTILE,
                1.1f, 1.1f + level.getRandom().nextFloat() * 0.15f);
        level.sendParticles(new DustParticleOptions(0x7A2AA8, 1f), b.x, b.y, b.z, 12, 0.15, 0.15, 0.15, 0d);
    }

    /** Mark the host as parasitized at the given stage. */
    public static void start(LivingEntity e, int stage) {
        // The effect never expires on its own and shows no particles; only clear() removes it.
        e.addEffect(new MobEffectInstance(ModRegistry.PARASITIZED.getHolder().orElseThrow(),
                MobEffectInstance.INFINITE_DURATION, 0, false, false, false));
        setStage(e, stage);
    }

    /** Remove the brood from the host. */
    public static void clear(LivingEntity e) {
        e.removeEffect(ModRegistry.PARASITIZED.getHolder().orElseThrow());
        setStage(e, 0);
        HEAVING.remove(e);
    }

    public static int stage(LivingEntity e) {
        if (e instanceof InfectedHuman ih) return ih.brood();
        var speed = e.getAttribute(Attributes.MOVEMENT_SPEED);
        var m = speed == null ? null : speed.getModifier(STAGE);
        // Rounding absorbs floating-point error in the stored amount. With no attribute or no
        // modifier the stage is 0.
        return m == null ? 0 : (int) Math.round(m.amount() / PER_STAGE);
    }

    /** Write the growth stage (0 clears) as a movement-speed modifier. */
    private static void setStage(LivingEntity e, int stage) {
        var speed = e.getAttribute(Attributes.MOVEMENT_SPEED);
        // A body without movement speed cannot carry a stage, so stage() keeps returning 0 for it.
        if (speed == null) return;
        // One id holds only one modifier, so the old one is removed before the new one is added.
        speed.removeModifier(STAGE);
        if (stage > 0) speed.addPermanentModifier(new AttributeModifier(
                STAGE, stage * PER_STAGE, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Per-parasitized-mob tick: growth, tells, heaving and the burst. */
    public static void tick(ServerLevel level, LivingEntity e) {
        int b = stage(e);

        // The decision is made once, at death-animation tick 12, and only for a brood of stage 10
        // or more. A fire death sets the stage to spent, so no parasite comes out.
        if (e.isDeadOrDying()) {
            // A grown brood in a dying host: fire kills it, anything else lets it burst.
            if (e.deathTime == 12 && b >= 10 && b < SPENT) {
                var last = e.getLastDamageSource();
                if ((last != null && last.is(DamageTypeTags.IS_FIRE)) || e.isOnFire()) {
                    setStage(e, SPENT);
                } else {
                    burst(level, e);
                }
            }
            return;
        }
        // A host ticked here with no stored stage is put back on stage 1 instead of being skipped.
        if (b <= 0) {
            setStage(e, 1);
            return;
        }

        // One stage every 10 ticks, so growing from stage 1 to FULL takes 190 ticks.
        if (b < FULL && e.tickCount % 10 == 0) setStage(e, b + 1);

        Vec3 back = back(e);

        // Occasional dust at the back.
        if (b < SPENT && e.tickCount % 9 == 0 && level.getRandom().nextInt(3) == 0) {
            level.sendParticles(new DustParticleOptions(0x8A3AD0, 0.7f), back.x, back.y, back.z,
                    1, 0.12, 0.12, 0.12, 0d);
        }

        // Occasional static crackle.
        if (b < SPENT && e.tickCount % 40 == 13 && level.getRandom().nextInt(4) == 0) {
            level.playSound(null, back.x, back.y, back.z, ModRegistry.HOST_STATIC.get(),
                    SoundSource.HOSTILE, 0.5f, 0.9f + level.getRandom().nextFloat() * 0.25f);
            level.sendParticles(ModRegistry.STATIC_SPARK.get(), back.x, back.y, back.z,
                    1, 0.12, 0.12, 0.12, 0d);
        }

        // The player must be within 3.2 blocks and not in creative or spectator, and even then it
        // starts only on a 1-in-30 roll per tick.
        if (b == FULL) {
            // Fully grown: starts heaving when the host is below half health,
            // or by chance when a player comes close.
            var near = level.getNearestPlayer(e, 3.2);
            boolean close = near != null && !near.isCreative() && !near.isSpectator()
                    && level.getRandom().nextInt(30) == 0;
            if (e.getHealth() < e.getMaxHealth() * 0.5f || close) {
                setStage(e, BURSTING);
                // The heaving counter starts at 0 and goes up by one each tick after this.
                HEAVING.put(e, 0);
                if (e instanceof Mob m) m.getNavigation().stop();
                level.playSound(null, e.getX(), e.getY(), e.getZ(), ModRegistry.HOST_CONVULSE.get(),
                        SoundSource.HOSTILE, 1.4f, 1.0f + level.getRandom().nextFloat() * 0.2f);
            }
            return;
        }
        // A spent host gets nothing past this point: no particles and no further stage changes.
        if (b != BURSTING) return;

        // Heaving: the host holds still until the burst kills it.
        int t = HEAVING.merge(e, 1, Integer::sum);
        // Horizontal motion and upward motion are cancelled, but the host can still fall.
        e.setDeltaMovement(0, Math.min(0, e.getDeltaMovement().y), 0);
        if (e instanceof Mob m) m.getNavigation().stop();
        if (t % 3 == 0) {
            level.sendParticles(new DustParticleOptions(0x7A2AA8, 0.9f), back.x, back.y, back.z,
                    3, 0.15, 0.2, 0.15, 0d);
        }
        // The burst comes after 22 heaving ticks. If the counter entry is missing, merge starts it
        // again at 1.
        if (t < 22) return;
        HEAVING.remove(e);
        burst(level, e);
        // burst() has already set SPENT, so when this death reaches tick 12 the dying branch does
        // not burst a second time.
        e.kill(level);
    }

    /** The burst: sound and particles at the back, and a parasite released
     *  toward the last attacker or the nearest player. */
    private static void burst(ServerLevel level, LivingEntity e) {
        // Set SPENT first so that later ticks and the death check treat this host as spent.
        setStage(e, SPENT);
        Vec3 back = back(e);
        level.playSound(null, back.x, back.y, back.z, ModRegistry.HOST_BURST.get(),
                SoundSource.HOSTILE, 1.5f, 1.05f + level.getRandom().nextFloat() * 0.2f);
        level.sendParticles(new DustParticleOptions(0x6A1A98, 1.4f), back.x, back.y, back.z,
                24, 0.3, 0.3, 0.3, 0d);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, back.x, back.y, back.z,
                14, 0.25, 0.25, 0.25, 0.12);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), back.x, back.y, back.z,
                10, 0.25, 0.25, 0.25, 0.12);
        // Target is the last attacker, otherwise the nearest player within 12 blocks; it may be
        // null.
        LivingEntity target = e.getLastHurtByMob() != null ? e.getLastHurtByMob()
                : level.getNearestPlayer(e, 12);
        Parasite.release(level, e, back, 1, e.yBodyRot, target);
    }

    /** Seeding: once the ending is spent, every 2400 ticks each player has a
     *  1 in 5 chance that a fully grown brood starts in a host more than 24
     *  blocks away, unless a parasite or brood is already nearby. */
    public static void tick(MinecraftServer server, int now) {
        // Runs at ticks 600, 3000, 5400 and so on, and only once EndingEvents reports the ending
        // as spent.
        if (now % 2400 != 600 || !EndingEvents.spent()) return;
        ServerLevel ow = server.overworld();
        if (ow == null) return;
        for (ServerPlayer p : ow.players()) {
            if (p.isSpectator() || ow.getRandom().nextInt(5) != 0) continue;
            var box = p.getBoundingBox().inflate(80, 32, 80);
            // The check area is wider than the seeding box. && binds tighter than ||, so it
            // matches any Parasite, or a vanilla host with a stage from 1 to 21.
            if (!ow.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(128, 64, 128),
                    e -> e instanceof Parasite || vanillaKind(e) && stage(e) > 0 && stage(e) < SPENT)
                    .isEmpty()) continue;   // a parasite or brood is already near
            // Infected humans are left out. The squared-distance test keeps hosts more than 24
            // blocks away (576 = 24²).
            List<LivingEntity> can = ow.getEntitiesOfClass(LivingEntity.class, box,
                    e -> canHost(e) && !(e instanceof InfectedHuman) && e.distanceToSqr(p) > 24 * 24.0);
            if (!can.isEmpty()) {
                // The host picked at random skips growth and starts already FULL.
                start(can.get(ow.getRandom().nextInt(can.size())), FULL);
            }
        }
    }

    /** Marker interface for brood kin. */
    public interface Kin {}
}
