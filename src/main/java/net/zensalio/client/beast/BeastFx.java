/*
 * Drives client-side visual and audio effects for the mobs that BeastRegistry.handles accepts. At
 * the end of each client tick it collects those mobs around the player and keeps a Track for each
 * entity id. From that Track it works out a smoothed stare amount, fires a burst when a fresh hit
 * lands, plays a staged death sequence as deathTime climbs, and rolls idle particles. Renderers
 * read the stare through stare(id, partial). Every particle helper routes through spawn, which
 * applies the particle setting and a camera distance limit, and every sound plays at the mob's
 * mid-height.
 */
package net.zensalio.client.beast;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.squid.GlowSquid;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;
import net.minecraft.world.entity.monster.cubemob.MagmaCube;
import net.minecraft.world.entity.monster.cubemob.SulfurCube;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.client.ArmorLights;
import net.zensalio.entity.CreepypastaEntity;

/** Hurt / death / in-exile-stare juice for the hollow beasts. */
public final class BeastFx {
    /**
     * Only static members; the class is never instantiated.
     */
    private BeastFx() {}

    /** 0..1 staring amount for a beast, lerped with {@code partial}. */
    public static float stare(int id, float partial) {
        // Returns 0 for an id with no Track, meaning it was never seen or was culled after 40
        // unseen ticks. Otherwise it interpolates between the previous tick's value and this
        // tick's value, e.g. starePrev 0.4, stare 0.5, partial 0.5 gives 0.45.
        Track tr = TRACKS.get(id);
        return tr == null ? 0f : Mth.lerp(partial, tr.starePrev, tr.stare);
    }

    /**
     * Added to every face of the player's bounding box to form the search box, so mobs farther out
     * get no Track updates and are eventually culled.
     */
    private static final double RANGE = 32.0;
    /** Beasts only stare back at a player within this distance. */
    private static final double STARE_RANGE = 24.0;

    /** Per-beast reactive state, keyed by entity id and culled once the beast leaves view. */
    private static final class Track {
        /**
         * stare is this tick's eased value; starePrev is copied from it at the start of each tick
         * so stare() can interpolate between frames.
         */
        float stare, starePrev;
        /**
         * Ticks the stare target stays at 1 after the player stops watching; it is reset to 30 on
         * each watched tick and then counts down.
         */
        int hold;
        /**
         * hurtTime as seen on the previous tick; only a rise above it counts as a new hit.
         */
        int lastHurt;
        /**
         * Death sequence progress from 0 to 4; each step fires once, when deathTime passes 1, 11,
         * 16 and 18 in turn.
         */
        int deathStage;
        /**
         * The -10_000 start makes now - stareSoundAt exceed the 600 cooldown from game time 0, so
         * a beast's first stare can sound at once.
         */
        long stareSoundAt = -10_000;
        /**
         * Game time of the last tick this beast was inside the search box; the cull at the end of
         * tick compares against it.
         */
        long seen;
    }

    /**
     * Shared by tick and stare(); entries are created on first sight and removed by the cull or
     * when the world is left.
     */
    private static final Map<Integer, Track> TRACKS = new HashMap<>();
    /**
     * Cooldown shared by all beasts, so several watchers crossing the threshold together produce
     * only one chatter per 120 ticks.
     */
    private static long lastStareSound = -10_000;

    /**
     * Each call adds another END_CLIENT_TICK listener, so a second call would advance every Track
     * twice per tick.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(mc -> tick());
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Player player = mc.player;
        if (level == null || player == null) {
            // Entity ids only mean something within one level, so all state is dropped while there
            // is no world or player rather than carried over.
            TRACKS.clear();
            return;
        }
        // Held effects (the stare, tracked mobs) freeze with the world when the game is paused.
        if (mc.isPaused()) return;

        // Game time counts world ticks, so cooldowns and culling stop while time is frozen.
        long now = level.getGameTime();
        // Only compared against 0.35 below to gate the stare.
        float night = ArmorLights.night(1f);
        RandomSource rng = level.getRandom();

        // The box grows by 32 on every side, so the reach is measured per axis rather than as a
        // radius.
        AABB box = player.getBoundingBox().inflate(RANGE);
        for (Mob e : level.getEntitiesOfClass(Mob.class, box, BeastRegistry::handles)) {
            BeastRegistry.Kind kind = BeastRegistry.kind(e.getType());
            // The first sighting creates a fresh Track with stare 0 and deathStage 0.
            Track tr = TRACKS.computeIfAbsent(e.getId(), id -> new Track());
            tr.seen = now;
            // Must run before the easing below so starePrev holds last tick's value.
            tr.starePrev = tr.stare;
            // A mob playing its death animation counts as not alive even if isAlive still holds,
            // which stops both the stare and the idle effects.
            boolean alive = e.isAlive() && e.deathTime <= 0;

            // The watchers burn in exile — these hollow beasts only ever lift their gaze
            // when the night is black, they're right there, and YOU watch one of them.
            double dist2 = e.distanceToSqr(player);
            // All five conditions must hold on the same tick; a spectator never triggers a stare.
            boolean looked = alive && night > 0.35f && dist2 < STARE_RANGE * STARE_RANGE
                    && !player.isSpectator() && CreepypastaEntity.isBeingWatchedBy(player, e);
            // While watched, hold stays pinned at 30; once the player looks away the gaze lingers
            // for up to 30 more ticks.
            if (looked) tr.hold = 30;
            else if (tr.hold > 0) tr.hold--;
            // The target drops to 0 the moment the beast dies, even if hold is still counting.
            float target = (alive && tr.hold > 0) ? 1f : 0f;
            // Each tick moves a fixed fraction of the remaining gap: 7% rising, 4.5% falling. From
            // 0 toward 1 it reads 0.07, then 0.1351, and first reaches 0.75 on tick 20 (1 -
            // 0.93^20 ≈ 0.766).
            tr.stare += (target - tr.stare) * (target > tr.stare ? 0.07f : 0.045f);
            // Exponential easing never reaches zero on its own, so tiny values snap to exactly 0.
            if (tr.stare < 0.002f) tr.stare = 0f;
            // A faint, slow kin-chatter as a watcher's gaze first burns onto you.
            if (tr.starePrev < 0.75f && tr.stare >= 0.75f && now - tr.stareSoundAt > 600
                    && now - lastStareSound > 120) {
                // Fires only on the tick the stare crosses 0.75 upward. It needs 600 ticks since
                // this beast last chattered and 120 since any beast did, and the pitch lands
                // between 0.94 and 1.06 times kind.voice().
                tr.stareSoundAt = now;
                lastStareSound = now;
                sound(level, e, ModRegistry.BEAST_STARE.get(), 0.55f,
                        kind.voice() * (0.94f + rng.nextFloat() * 0.12f));
            }

            // ── hurt (vanilla flashes hurtTime whenever it takes damage) ──
            if (e.hurtTime > tr.lastHurt && e.deathTime <= 0) {
                // hurtTime counts down after a hit, so comparing with last tick's value fires only
                // on an increase, not on each tick of the countdown. Dying mobs are excluded
                // because the death burst covers them.
                hurt(level, e, kind, rng);
            }
            // Stored on every tick, hit or not, so the falling countdown is never mistaken for a
            // rise.
            tr.lastHurt = e.hurtTime;

            // ── death: burst → collapse → a soul rising from the chest → static ──
            if (e.deathTime > 0) {
                // Called on every dying tick; the deathStage checks inside make each phase run
                // only once.
                deathFx(level, e, kind, tr, rng);
            }

            // 400 is 20 squared, so idle effects only play within 20 blocks, a tighter limit than
            // the search box.
            if (!alive || dist2 >= 400.0) continue;

            // ── idle life ──
            if (e instanceof MushroomCow mc2 && rng.nextInt(9) == 0) {
                // Roughly 1 tick in 9 a spore appears near the top of the body, offset up to 0.4
                // sideways and 0.5 front to back.
                Vec3 at = e.position().add((rng.nextDouble() - 0.5) * 0.8,
                        e.getBbHeight() * (0.85 + rng.nextDouble() * 0.25), (rng.nextDouble() - 0.5));
                spore(level, at, mc2.getVariant() == MushroomCow.Variant.BROWN, rng, 0.004);
            } else if (e instanceof Chicken && e.walkAnimation.speed() > 0.30f && rng.nextInt(260) == 0) {
                // Feathers shed only while the chicken is walking faster than 0.30, and even then
                // only 1 tick in 260.
                feather(level, e, e.position().add(0, e.getBbHeight() * 0.6, 0), rng, 0.02);
            } else {
                // Any mob that fails the branches above, including a mooshroom or chicken whose
                // roll failed, falls through to ambient.
                ambient(level, e, rng);
            }
        }

        // Tracks unseen for more than 40 ticks are dropped, so a beast that leaves range keeps its
        // last stare value for 2 seconds before stare() returns 0.
        TRACKS.entrySet().removeIf(en -> now - en.getValue().seen > 40);
    }

    private static Vec3 middle(Mob e) {
        // Burst origin used by hurt and death effects, at 55% of the bounding box height.
        return e.position().add(0, e.getBbHeight() * 0.55, 0);
    }

    // ── hurt ──

    private static void hurt(ClientLevel level, Mob e, BeastRegistry.Kind kind, RandomSource rng) {
        // Each body kind gets its own mix of particles and sounds; the count of many bursts scales
        // with kind.size().
        Vec3 at = middle(e);
        // Horizontal unit vector from the player to the mob, so debris sprays away from the
        // viewer.
        Vec3 away = awayFromPlayer(e);
        switch (kind.body()) {
            case FEATHERED -> {
                for (int i = 0; i < 9; i++) feather(level, e, at, rng, 0.14);
                blood(level, at, away, rng, 2, 0.6f);
                sound(level, e, ModRegistry.BEAST_FEATHERS.get(), 0.7f, 0.95f + rng.nextFloat() * 0.15f);
                mist(level, at.add(away.scale(0.3)), away, rng, 1);
            }
            case FUNGAL -> {
                // bleeding a lesser fungal — blood, plus colour-matched spores exploding out
                blood(level, at, away, rng, 4, 0.9f);
                boolean brown = e instanceof MushroomCow m && m.getVariant() == MushroomCow.Variant.BROWN;
                for (int i = 0; i < 10; i++) spore(level, at.add(0, 0.4, 0), brown, rng, 0.08);
                sound(level, e, ModRegistry.BEAST_SPORES.get(), 0.6f, 0.9f + rng.nextFloat() * 0.2f);
                sound(level, e, ModRegistry.BEAST_FLESH_HIT.get(), 0.5f, 0.9f + rng.nextFloat() * 0.2f);
                mist(level, at.add(away.scale(0.3)), away, rng, 2);
            }
            case BONE -> {
                bones(level, at, away, rng, 3, 0.8f);
                sound(level, e, ModRegistry.BEAST_BONE_CRACK.get(), 0.7f, 0.9f + rng.nextFloat() * 0.2f);
            }
            case SHELL -> {
                // a thud — no flesh cry
                bones(level, at, away, rng, 2, 0.5f);
                sound(level, e, ModRegistry.BEAST_BONE_CRACK.get(), 0.5f, 1.4f + rng.nextFloat() * 0.2f);
            }
            case METAL -> {
                // Larger beasts throw more sparks and clang lower, e.g. size 0.5 gives 9 sparks
                // and a base pitch of 1.075 to 1.175.
                sparks(level, at, away, rng, 7 + (int) (kind.size() * 4), 0xFFFFD27A);
                sound(level, e, ModRegistry.BEAST_METAL_CLANG.get(), 0.7f, 1.2f - kind.size() * 0.25f + rng.nextFloat() * 0.1f);
            }
            case SNOW -> {
                for (int i = 0; i < 12; i++) {
                    // Each flake drifts a little away from the player, with a random sideways
                    // spread and upward speed up to 0.12.
                    spawn(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z,
                            away.x * 0.1 + (rng.nextDouble() - 0.5) * 0.12, rng.nextDouble() * 0.12,
                            away.z * 0.1 + (rng.nextDouble() - 0.5) * 0.12, false);
                }
                sound(level, e, ModRegistry.BEAST_SNOW_CRUNCH.get(), 0.7f, 0.9f + rng.nextFloat() * 0.2f);
            }
            case SLIME -> {
                goo(level, at, away, rng, 8, gooColour(e));
                sound(level, e, ModRegistry.BEAST_SQUELCH.get(), 0.6f, 1.1f + rng.nextFloat() * 0.3f);
            }
            case PLANT -> {
                goo(level, at, away, rng, 7, 0xFF8AD86A); // sap
                // Spores tinted a pale green, each shaded slightly by tinted.
                for (int i = 0; i < 5; i++) tinted(level, ModRegistry.BEAST_SPORE.get(), at, rng, 0.08, 0.55f, 1f, 0.45f);
                sound(level, e, ModRegistry.BEAST_SQUELCH.get(), 0.55f, 0.95f + rng.nextFloat() * 0.2f);
            }
            case CHITIN -> {
                bones(level, at, away, rng, 2, 0.5f);
                // Ichor colour comes from the species, and the amount grows from 4 with size.
                goo(level, at, away, rng, 4 + (int) (kind.size() * 4), ichor(e));
                sound(level, e, ModRegistry.BEAST_BONE_CRACK.get(), 0.45f, 1.5f + rng.nextFloat() * 0.3f);
                sound(level, e, ModRegistry.BEAST_SQUELCH.get(), 0.4f, 1.3f + rng.nextFloat() * 0.3f);
            }
            case ENDER -> {
                for (int i = 0; i < 8; i++) tinted(level, ModRegistry.BEAST_SPORE.get(), at, rng, 0.12, 0.8f, 0.45f, 1f);
                // Portal particles are spread up to 0.3 each way horizontally and rise at up to
                // 0.3.
                for (int i = 0; i < 6; i++) spawn(ParticleTypes.PORTAL, at.x, at.y, at.z,
                        (rng.nextDouble() - 0.5) * 0.6, rng.nextDouble() * 0.3, (rng.nextDouble() - 0.5) * 0.6, false);
                sound(level, e, ModRegistry.BEAST_SQUELCH.get(), 0.4f, 1.6f + rng.nextFloat() * 0.2f);
            }
            case WOOD -> {
                bones(level, at, away, rng, 3, 0.7f);
                sparks(level, at, away, rng, 4, 0xFFFF9A30);
                goo(level, at, away, rng, 3, 0xFFE08A2A);    // sap
                sound(level, e, ModRegistry.BEAST_BONE_CRACK.get(), 0.7f, 0.55f + rng.nextFloat() * 0.1f);
            }
            case INK -> {
                boolean glow = e instanceof GlowSquid;
                // Glow squids use the glowing ink particle and a teal goo; other ink bodies get
                // dark ink.
                for (int i = 0; i < 6; i++) spawn(glow ? ParticleTypes.GLOW_SQUID_INK : ParticleTypes.SQUID_INK, at.x, at.y, at.z,
                        (rng.nextDouble() - 0.5) * 0.12, (rng.nextDouble() - 0.5) * 0.12, (rng.nextDouble() - 0.5) * 0.12, false);
                goo(level, at, away, rng, 5, glow ? 0xFF50E0D0 : 0xFF202430);
                sound(level, e, ModRegistry.BEAST_SQUELCH.get(), 0.5f, 0.8f + rng.nextFloat() * 0.2f);
            }
            case SPIRIT -> {
                // wisps of the spirit you're tearing at
                float[] c = spiritColour(e);
                // The number of wisps grows with size, e.g. size 1 gives 9, each coloured by
                // spiritColour.
                for (int i = 0; i < 6 + (int) (kind.size() * 3); i++) {
                    tinted(level, ModRegistry.BEAST_SPORE.get(), at, rng, 0.12, c[0], c[1], c[2]);
                }
                // Ghasts and happy ghasts also shed pale goo on top of the wisps.
                if (e instanceof Ghast || e instanceof HappyGhast) goo(level, at, away, rng, 6, 0xFFEDE8E8);
                // A quiet breath pitched 1.4 times the beast's voice.
                sound(level, e, ModRegistry.BEAST_LAST_BREATH.get(), 0.35f, kind.voice() * 1.4f);
            }
            case SCULK -> {
                goo(level, at, away, rng, 6, 0xFF2E8A94);
                // Three sculk souls scattered within half a block sideways, rising slowly.
                for (int i = 0; i < 3; i++) spawn(ParticleTypes.SCULK_SOUL, at.x + (rng.nextDouble() - 0.5),
                        at.y + rng.nextDouble() * 0.5, at.z + (rng.nextDouble() - 0.5), 0, 0.05, 0, false);
                sound(level, e, ModRegistry.BEAST_FLESH_HIT.get(), 0.8f, 0.5f + rng.nextFloat() * 0.1f);
            }
            case MAGMA -> {
                sparks(level, at, away, rng, 8, 0xFFFF8A30);
                blood(level, at, away, rng, 2, 0.7f);
                sound(level, e, ModRegistry.BEAST_SIZZLE.get(), 0.6f, 0.9f + rng.nextFloat() * 0.2f);
            }
            case ROTTEN -> {
                blood(level, at, away, rng, 3 + (int) (kind.size() * 2), 0.8f);
                mist(level, at.add(away.scale(0.3)), away, rng, 2);
                sound(level, e, ModRegistry.BEAST_SQUELCH.get(), 0.5f, 0.7f + rng.nextFloat() * 0.15f);
            }
            default -> {
                // Covers FLESH and any body kind not listed above, e.g. size 1 gives 6 drops and a
                // hit pitched 0.95 to 1.10.
                blood(level, at, away, rng, 3 + (int) (kind.size() * 3), 1.0f);
                sound(level, e, ModRegistry.BEAST_FLESH_HIT.get(), 0.55f,
                        1.15f - kind.size() * 0.2f + rng.nextFloat() * 0.15f);
                mist(level, at.add(away.scale(0.3)), away, rng, 2);
            }
        }
    }

    private static boolean bleeds(BeastRegistry.Body body) {
        // Only these five bodies get blood drops and mist in the death burst and a blood pool at
        // the collapse.
        return body == BeastRegistry.Body.FLESH || body == BeastRegistry.Body.FEATHERED
                || body == BeastRegistry.Body.FUNGAL || body == BeastRegistry.Body.ROTTEN
                || body == BeastRegistry.Body.MAGMA;
    }

    // ── death ──

    private static void deathFx(ClientLevel level, Mob e, BeastRegistry.Kind kind, Track tr, RandomSource rng) {
        // The stage checks below cascade within one call, so a beast first tracked late in its
        // death can run phases 0 through 2 on a single tick. The static stage is checked first so
        // it always waits at least until the next call.
        Vec3 at = middle(e);
        BeastRegistry.Body body = kind.body();
        boolean bird = body == BeastRegistry.Body.FEATHERED;
        // Last stage — a crackle of static sparks and a hiss as the body fades.
        if (tr.deathStage == 3 && e.deathTime >= 18) {
            // Spark count grows with size, e.g. size 0.5 gives 8, spread across 1.4 times the body
            // width and up to 60% of its height (at least 0.4).
            tr.deathStage = 4;
            int n = 4 + (int) (kind.size() * 8);
            for (int i = 0; i < n; i++) {
                spawn(ModRegistry.STATIC_SPARK.get(), e.getX() + (rng.nextDouble() - 0.5) * e.getBbWidth() * 1.4,
                        e.getY() + rng.nextDouble() * Math.max(0.4, e.getBbHeight() * 0.6),
                        e.getZ() + (rng.nextDouble() - 0.5) * e.getBbWidth() * 1.4,
                        (rng.nextDouble() - 0.5) * 0.06, rng.nextDouble() * 0.05, (rng.nextDouble() - 0.5) * 0.06, false);
            }
            // Volume grows with size, from 0.18 at size 0; the pitch stays high at 1.7 to 2.0.
            sound(level, e, ModRegistry.WATCHER_STATIC.get(), 0.18f + kind.size() * 0.12f, 1.7f + rng.nextFloat() * 0.3f);
        }
        // Phase 0 — the burst as it goes down.
        if (tr.deathStage == 0 && e.deathTime >= 1) {
            // Fires on the first dying tick, combining the shared blood for bleeding bodies with a
            // body-specific burst.
            tr.deathStage = 1;
            Vec3 away = awayFromPlayer(e);
            if (bleeds(body)) {
                blood(level, at, away, rng, 3 + (int) (kind.size() * 4), 1.0f);
                mist(level, at, away, rng, 2);
            }
            switch (body) {
                case BONE, SHELL -> bones(level, at, away, rng, 6, 1.0f);
                case METAL -> sparks(level, at, away, rng, 16, 0xFFFFD27A);
                case SLIME -> goo(level, at, away, rng, 14, gooColour(e));
                case PLANT -> goo(level, at, away, rng, 12, 0xFF8AD86A);
                case CHITIN -> { goo(level, at, away, rng, 6 + (int) (kind.size() * 6), ichor(e)); bones(level, at, away, rng, 3, 0.6f); }
                case ENDER -> { for (int i = 0; i < 16; i++) spawn(ParticleTypes.PORTAL, at.x, at.y, at.z,
                        rng.nextDouble() - 0.5, rng.nextDouble() * 0.5, rng.nextDouble() - 0.5, false); }
                case WOOD -> { bones(level, at, away, rng, 8, 0.9f); sparks(level, at, away, rng, 10, 0xFFFF9A30); }
                case SCULK -> goo(level, at, away, rng, 12, 0xFF2E8A94);
                case MAGMA -> sparks(level, at, away, rng, 14, 0xFFFF8A30);
                default -> { }
            }
            // Birds also throw a heavier flurry of feathers than they do when hurt.
            if (bird) for (int i = 0; i < 12; i++) feather(level, e, at, rng, 0.16);
        }
        // Phase 1 — the collapse.
        if (tr.deathStage == 1 && e.deathTime >= 11) {
            // Volume and pitch both follow size, e.g. size 1 gives volume 1.0 and pitch 0.90 to
            // 1.00. Body kinds not listed get the generic collapse sound.
            tr.deathStage = 2;
            float vol = 0.5f + kind.size() * 0.5f;
            float pitch = 1.25f - kind.size() * 0.35f + rng.nextFloat() * 0.1f;
            switch (body) {
                case BONE -> sound(level, e, ModRegistry.BEAST_BONE_CRACK.get(), vol, 0.7f + rng.nextFloat() * 0.1f);
                case METAL -> sound(level, e, ModRegistry.BEAST_METAL_CLANG.get(), vol, 0.55f + rng.nextFloat() * 0.1f);
                case SNOW -> sound(level, e, ModRegistry.BEAST_SNOW_CRUNCH.get(), vol, 0.7f);
                case SLIME -> sound(level, e, ModRegistry.BEAST_SQUELCH.get(), vol, 0.6f + rng.nextFloat() * 0.1f);
                case CHITIN -> {
                    sound(level, e, ModRegistry.BEAST_COLLAPSE.get(), vol * 0.7f, pitch * 1.3f);
                    sound(level, e, ModRegistry.BEAST_BONE_CRACK.get(), vol * 0.5f, 1.6f);
                }
                case WOOD -> sound(level, e, ModRegistry.BEAST_BONE_CRACK.get(), vol, 0.45f + rng.nextFloat() * 0.1f);
                case MAGMA -> sound(level, e, ModRegistry.BEAST_SIZZLE.get(), vol, 0.6f + rng.nextFloat() * 0.1f);
                default -> sound(level, e, ModRegistry.BEAST_COLLAPSE.get(), vol, pitch);
            }
            // a pool of blood seeping from the body (beasts that bleed)
            if (bleeds(body)) {
                // Goes straight through addParticle rather than spawn, so neither the particle
                // setting nor the camera distance limit applies. The first speed slot carries 0.6
                // + size, with zeros elsewhere.
                level.addParticle(ModRegistry.BLOOD_POOL.get(), e.getX(), e.getY() + 0.02, e.getZ(),
                        0.6 + kind.size() * 1.0, 0, 0);
            }
            // the frames tumble to the floor — bone shards strewn around the body
            if (body == BeastRegistry.Body.BONE) bones(level, e.position().add(0, 0.3, 0), awayFromPlayer(e), rng, 6, 0.6f);
            // a flurry of snow as it breaks apart
            if (body == BeastRegistry.Body.SNOW) {
                // 24 flakes fill roughly a one-block cube above the feet.
                for (int i = 0; i < 24; i++) spawn(ParticleTypes.SNOWFLAKE, e.getX() + (rng.nextDouble() - 0.5),
                        e.getY() + rng.nextDouble(), e.getZ() + (rng.nextDouble() - 0.5),
                        (rng.nextDouble() - 0.5) * 0.1, rng.nextDouble() * 0.1, (rng.nextDouble() - 0.5) * 0.1, false);
            }
            // A few more feathers settle low by the body.
            if (bird) for (int i = 0; i < 6; i++) feather(level, e, e.position().add(0, 0.2, 0), rng, 0.08);
        }
        // Phase 2 — the soul rising from the chest; bones and rot fade into wisps instead,
        // made things (metal, snow, slime, magma, wood, shell, ender, spirit) have no soul.
        if (tr.deathStage == 2 && e.deathTime >= 16) {
            // Everything is spawned at 45% of the body height, a little below the burst origin.
            tr.deathStage = 3;
            Vec3 soul = e.position().add(0, e.getBbHeight() * 0.45, 0);
            // undead and made never overlap; bodies in neither group, such as FLESH, FEATHERED,
            // PLANT or SCULK, get the full soul.
            boolean undead = body == BeastRegistry.Body.BONE || body == BeastRegistry.Body.ROTTEN;
            boolean made = body == BeastRegistry.Body.METAL || body == BeastRegistry.Body.SNOW
                    || body == BeastRegistry.Body.SLIME || body == BeastRegistry.Body.MAGMA
                    || body == BeastRegistry.Body.WOOD || body == BeastRegistry.Body.SHELL
                    || body == BeastRegistry.Body.ENDER || body == BeastRegistry.Body.SPIRIT;
            // Marked essential, so these show even on Minimal, though still only within 32 blocks
            // of the camera.
            if (body == BeastRegistry.Body.SCULK) {
                // sculk souls drifting up off the body
                for (int i = 0; i < 10; i++) spawn(ParticleTypes.SCULK_SOUL, soul.x + (rng.nextDouble() - 0.5) * 1.2,
                        soul.y + rng.nextDouble() * 1.4, soul.z + (rng.nextDouble() - 0.5) * 1.2,
                        0, 0.04 + rng.nextDouble() * 0.03, 0, true);
            }
            // Louder for larger beasts; undead breaths are pitched down to 0.75 of the usual.
            if (!made) {
                // a last breath for anything that lived
                sound(level, e, ModRegistry.BEAST_LAST_BREATH.get(), 0.45f + kind.size() * 0.35f,
                        kind.voice() * (0.92f + rng.nextFloat() * 0.1f) * (undead ? 0.75f : 1.0f));
            }
            // Undead get shadow wisps instead of a soul particle.
            if (undead) {
                for (int i = 0; i < 4; i++) spawn(ModRegistry.SHADOW_WISP.get(),
                        soul.x + (rng.nextDouble() - 0.5) * 0.5, soul.y + rng.nextDouble() * 0.4,
                        soul.z + (rng.nextDouble() - 0.5) * 0.5, 0, 0.04, 0, true);
            } else if (!made) {
                // spawn returns null beyond camera range, hence the null check; beasts below size
                // 0.5 get a smaller soul.
                Particle p = spawn(ModRegistry.BEAST_SOUL.get(), soul.x, soul.y, soul.z, 0, 0.03, 0, true);
                if (p != null && kind.size() < 0.5f) p.scale(0.55f);
            }
            // motes drifting up with it, tinted by what it was
            for (int i = 0; i < 6; i++) {
                // Six motes rise whatever the body is; only their tint depends on undead, made or
                // living.
                Particle m = spawn(ModRegistry.BEAST_SPORE.get(), soul.x + (rng.nextDouble() - 0.5) * 0.6,
                        soul.y + rng.nextDouble() * 0.3, soul.z + (rng.nextDouble() - 0.5) * 0.6,
                        (rng.nextDouble() - 0.5) * 0.02, 0.02 + rng.nextDouble() * 0.03, (rng.nextDouble() - 0.5) * 0.02, false);
                if (m instanceof SingleQuadParticle q) {
                    if (undead) q.setColor(0.5f, 0.85f, 0.55f);
                    else if (made) q.setColor(1f, 0.8f, 0.45f);
                    else q.setColor(0.82f, 0.96f, 0.9f);
                }
            }
        }
    }

    // ── ambient ──

    private static void ambient(ClientLevel level, Mob e, RandomSource rng) {
        // At most one idle effect per tick: the first matching branch wins, and a failed random
        // roll moves on to test the later branches.
        if (e instanceof Creeper c) {
            // charging hiss — sparks flickering wherever the charge is building
            float swell = c.getSwelling(1.0f);
            // && binds tighter than ||, so this reads as (swelling past 0.05 and a roll under
            // swell × 0.9) or (powered and 1 in 7). At swell 0.5 that is a 45% chance of 2 sparks.
            if (swell > 0.05f && rng.nextFloat() < swell * 0.9f || (c.isPowered() && rng.nextInt(7) == 0)) {
                Vec3 at = e.position().add((rng.nextDouble() - 0.5) * 0.9, rng.nextDouble() * e.getBbHeight(),
                        (rng.nextDouble() - 0.5) * 0.9);
                // The spray direction is a random horizontal vector, not normalised, so spark
                // speeds vary with it.
                sparks(level, at, new Vec3(rng.nextDouble() - 0.5, 0, rng.nextDouble() - 0.5), rng,
                        1 + (int) (swell * 3), 0xFFC8FF9A);
            }
        } else if (e instanceof MagmaCube && rng.nextInt(18) == 0) {
            // embers drifting off its smouldering body
            Vec3 at = e.position().add((rng.nextDouble() - 0.5) * e.getBbWidth(),
                    e.getBbHeight() * (0.3 + rng.nextDouble() * 0.7), (rng.nextDouble() - 0.5) * e.getBbWidth());
            // Roughly 1 tick in 18 an ember drifts slowly upward from the upper 70% of the body.
            Particle p = spawn(ModRegistry.BEAST_SPARK.get(), at.x, at.y, at.z,
                    (rng.nextDouble() - 0.5) * 0.01, 0.03 + rng.nextDouble() * 0.03, (rng.nextDouble() - 0.5) * 0.01, false);
            if (p instanceof SingleQuadParticle q) q.setColor(1f, 0.55f, 0.18f);
        } else if (e instanceof Endermite && rng.nextInt(10) == 0) {
            // a faint void-purple smear as it crosses
            tinted(level, ModRegistry.BEAST_SPORE.get(), e.position().add(0, 0.15, 0), rng, 0.02, 0.8f, 0.45f, 1f);
        } else if (e instanceof Creaking cr && cr.isActive() && rng.nextInt(26) == 0) {
            // the amber seeping from its eyes as it watches
            Vec3 at = e.position().add((rng.nextDouble() - 0.5) * 0.4,
                    e.getBbHeight() * (0.55 + rng.nextDouble() * 0.4), (rng.nextDouble() - 0.5) * 0.4);
            // A single drop with a small downward speed, near the head, about 1 tick in 26 while
            // the creaking is active.
            Particle p = spawn(ModRegistry.BEAST_GOO.get(), at.x, at.y, at.z, 0, -0.02, 0, false);
            if (p instanceof SingleQuadParticle q) q.setColor(0.95f, 0.55f, 0.16f);
        } else if (e instanceof Warden w && w.getHeartAnimation(1f) > 0.8f && rng.nextInt(4) == 0) {
            // a pale pulse at the breast when the heart thuds
            Vec3 at = e.position().add(0, e.getBbHeight() * 0.62, 0)
                    .add(e.getLookAngle().multiply(0.45, 0, 0.45));
            // Placed at 62% of the height, pushed 0.45 along the horizontal part of the look
            // direction so it sits at the chest, on 1 in 4 ticks while the heart animation is
            // above 0.8.
            Particle p = spawn(ModRegistry.BEAST_SPORE.get(), at.x, at.y, at.z,
                    (rng.nextDouble() - 0.5) * 0.02, 0.02 + rng.nextDouble() * 0.02, (rng.nextDouble() - 0.5) * 0.02, false);
            if (p instanceof SingleQuadParticle q) q.setColor(0.45f, 1f, 0.95f);
        } else if (e instanceof AbstractCubeMob cube && cube.squish > 0.4f && rng.nextInt(2) == 0) {
            // squelched wet as it lands after a jump
            Vec3 at = e.position().add((rng.nextDouble() - 0.5) * e.getBbWidth(), 0.1,
                    (rng.nextDouble() - 0.5) * e.getBbWidth());
            // One goo drop at foot level on half the ticks while squish is above 0.4.
            goo(level, at, new Vec3(rng.nextDouble() - 0.5, 0, rng.nextDouble() - 0.5), rng, 1, gooColour(e));
        }
    }

    // ── palettes ──

    private static float[] spiritColour(Mob e) {
        // RGB channels from 0 to 1 passed to tinted; any spirit not named here gets a near-white
        // tint.
        if (e instanceof Allay) return new float[]{0.55f, 0.85f, 1f};
        if (e instanceof Vex) return new float[]{0.75f, 0.78f, 0.85f};
        if (e instanceof Breeze) return new float[]{0.75f, 1f, 0.98f};
        return new float[]{0.95f, 0.93f, 0.93f};
    }

    private static int gooColour(Mob e) {
        // Packed ARGB, later split into channels by goo.
        return e instanceof SulfurCube ? 0xFFE8D45A : 0xFF8FCB6A; // sulfuric yellow / slime green
    }

    private static int ichor(Mob e) {
        // The cave spider check comes first, then silverfish, then a shared fallback colour.
        if (e instanceof CaveSpider) return 0xFF9CE05A;
        return e instanceof Silverfish ? 0xFFB8BCC8 : 0xFFC8C27A;
    }

    /** A burst of a single-quad particle, shaded a touch per-particle so they aren't flat. */
    private static void tinted(ClientLevel level, net.minecraft.core.particles.ParticleOptions type, Vec3 at,
                               RandomSource rng, double burst, float r, float g, float b) {
        // Spawn position jitters up to 0.15 on each axis; upward speed is always at least 0.005,
        // so the particle never starts out sinking.
        Particle p = spawn(type, at.x + (rng.nextDouble() - 0.5) * 0.3, at.y + (rng.nextDouble() - 0.5) * 0.3,
                at.z + (rng.nextDouble() - 0.5) * 0.3,
                (rng.nextDouble() - 0.5) * burst, rng.nextDouble() * burst * 0.6 + 0.005, (rng.nextDouble() - 0.5) * burst, false);
        if (p instanceof SingleQuadParticle q) {
            // One factor between 0.9 and 1.0 scales all three channels, darkening the shade while
            // keeping the hue.
            float j = 0.9f + rng.nextFloat() * 0.1f;
            q.setColor(r * j, g * j, b * j);
        }
    }

    private static void bones(ClientLevel level, Vec3 at, Vec3 away, RandomSource rng, int n, float force) {
        for (int i = 0; i < n; i++) {
            // Outward speed along away is 0.05 to 0.17 times force, and every shard is paired with
            // one slow ash puff.
            double sp = (0.05 + rng.nextDouble() * 0.12) * force;
            spawn(ModRegistry.BONE_SHARD.get(), at.x, at.y, at.z,
                    away.x * sp + (rng.nextDouble() - 0.5) * 0.1, 0.1 + rng.nextDouble() * 0.15, away.z * sp + (rng.nextDouble() - 0.5) * 0.1, false);
            spawn(ModRegistry.BONE_ASH.get(), at.x, at.y, at.z,
                    (rng.nextDouble() - 0.5) * 0.05, rng.nextDouble() * 0.04, (rng.nextDouble() - 0.5) * 0.05, false);
        }
    }

    private static void sparks(ClientLevel level, Vec3 at, Vec3 away, RandomSource rng, int n, int argb) {
        for (int i = 0; i < n; i++) {
            // The colour's alpha byte is ignored. 0xFFFFD27A, for example, becomes r 1.0, g
            // 210/255 ≈ 0.82, b 122/255 ≈ 0.48.
            double sp = 0.1 + rng.nextDouble() * 0.2;
            Particle p = spawn(ModRegistry.BEAST_SPARK.get(), at.x, at.y, at.z,
                    away.x * sp + (rng.nextDouble() - 0.5) * 0.25, 0.05 + rng.nextDouble() * 0.2, away.z * sp + (rng.nextDouble() - 0.5) * 0.25, false);
            if (p instanceof SingleQuadParticle q) q.setColor((argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f);
        }
    }

    private static void goo(ClientLevel level, Vec3 at, Vec3 away, RandomSource rng, int n, int argb) {
        for (int i = 0; i < n; i++) {
            // Slower than sparks (0.04 to 0.14 along away) with a steady upward kick of 0.06 to
            // 0.18.
            double sp = 0.04 + rng.nextDouble() * 0.1;
            Particle p = spawn(ModRegistry.BEAST_GOO.get(), at.x, at.y, at.z,
                    away.x * sp + (rng.nextDouble() - 0.5) * 0.1, 0.06 + rng.nextDouble() * 0.12, away.z * sp + (rng.nextDouble() - 0.5) * 0.1, false);
            if (p instanceof SingleQuadParticle q) q.setColor((argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f);
        }
    }

    // ── shared ──

    private static Vec3 awayFromPlayer(Mob e) {
        // Only the horizontal offset counts, so the result always has y 0. With no player, or
        // within 0.01 blocks horizontally, it falls back to +Z rather than normalising a near-zero
        // vector.
        Player p = Minecraft.getInstance().player;
        if (p == null) return new Vec3(0, 0, 1);
        Vec3 d = new Vec3(e.getX() - p.getX(), 0, e.getZ() - p.getZ());
        return d.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : d.normalize();
    }

    private static void blood(ClientLevel level, Vec3 at, Vec3 away, RandomSource rng, int n, float force) {
        for (int i = 0; i < n; i++) {
            // Drops start up to 0.15 from the origin and fly 0.06 to 0.18 times force away from
            // the player.
            double s = (0.06 + rng.nextDouble() * 0.12) * force;
            spawn(ModRegistry.BLOOD_DROP.get(), at.x + (rng.nextDouble() - 0.5) * 0.3, at.y + (rng.nextDouble() - 0.5) * 0.3,
                    at.z + (rng.nextDouble() - 0.5) * 0.3,
                    away.x * s + (rng.nextDouble() - 0.5) * 0.08, 0.05 + rng.nextDouble() * 0.12, away.z * s + (rng.nextDouble() - 0.5) * 0.08, false);
        }
    }

    private static void mist(ClientLevel level, Vec3 at, Vec3 away, RandomSource rng, int n) {
        for (int i = 0; i < n; i++) {
            // Mist barely moves: 0.04 along away plus a small drift, rising 0.01 to 0.03.
            spawn(ModRegistry.BLOOD_MIST.get(), at.x, at.y, at.z,
                    away.x * 0.04 + (rng.nextDouble() - 0.5) * 0.03, 0.01 + rng.nextDouble() * 0.02, away.z * 0.04 + (rng.nextDouble() - 0.5) * 0.03, false);
        }
    }

    private static void feather(ClientLevel level, Mob e, Vec3 at, RandomSource rng, double burst) {
        // The burst value sets both the horizontal spread and up to 80% of it as lift.
        Particle p = spawn(ModRegistry.BEAST_FEATHER.get(), at.x + (rng.nextDouble() - 0.5) * 0.3, at.y + (rng.nextDouble() - 0.5) * 0.2,
                at.z + (rng.nextDouble() - 0.5) * 0.3,
                (rng.nextDouble() - 0.5) * burst, rng.nextDouble() * burst * 0.8, (rng.nextDouble() - 0.5) * burst, false);
        if (p instanceof SingleQuadParticle q) {
            // parrots keep their own bright plumage, shaded per plume
            if (e instanceof Parrot parrot) {
                // Each RED_BLUE and YELLOW_BLUE channel flips its own coin, so a single plume can
                // mix both palettes; variants not listed fall back to grey.
                float j = 0.9f + rng.nextFloat() * 0.1f;
                switch (parrot.getVariant()) {
                    case RED_BLUE -> q.setColor((rng.nextBoolean() ? 0.75f : 0.2f) * j,
                            (rng.nextBoolean() ? 0.16f : 0.3f) * j, (rng.nextBoolean() ? 0.16f : 0.8f) * j);
                    case BLUE -> q.setColor(0.22f * j, 0.38f * j, 0.82f * j);
                    case GREEN -> q.setColor(0.3f * j, 0.68f * j, 0.25f * j);
                    case YELLOW_BLUE -> q.setColor((rng.nextBoolean() ? 0.94f : 0.24f) * j,
                            (rng.nextBoolean() ? 0.82f : 0.6f) * j, (rng.nextBoolean() ? 0.27f : 0.84f) * j);
                    default -> q.setColor(0.6f * j, 0.6f * j, 0.62f * j);
                }
                return;
            }
            // chickens are one colour per climate — hen plumage shaded a touch per feather
            if (e instanceof Chicken c) {
                // The climate string comes from the chicken variant's texture asset id; any value
                // other than "warm" or "cold" gives white. Mobs that are neither parrot nor
                // chicken keep the particle's own colour.
                String v = HollowBeastRenderer.climate(c.getVariant().value().modelAndTexture().asset().id());
                float j = 0.92f + rng.nextFloat() * 0.08f;
                switch (v) {
                    case "warm" -> q.setColor(0.66f * j, 0.4f * j, 0.24f * j);  // brown hen
                    case "cold" -> q.setColor(0.3f * j, 0.3f * j, 0.33f * j);    // dark feather
                    default -> q.setColor(0.88f * j, 0.85f * j, 0.79f * j);      // white hen
                }
            }
        }
    }

    private static void spore(ClientLevel level, Vec3 at, boolean brown, RandomSource rng, double burst) {
        // Upward speed is at least 0.004, so idle spores still drift up when burst is small.
        Particle p = spawn(ModRegistry.BEAST_SPORE.get(), at.x, at.y, at.z,
                (rng.nextDouble() - 0.5) * burst, 0.004 + rng.nextDouble() * burst * 0.5, (rng.nextDouble() - 0.5) * burst, false);
        if (p instanceof SingleQuadParticle q) {
            // tint to match the mushroom's colour
            if (brown) q.setColor(0.78f, 0.62f, 0.44f);
            else q.setColor(0.95f, 0.36f, 0.3f);
        }
    }

    /** Spawn a particle only if the player's particle setting asks for it, and only within
     *  32 blocks of the camera. {@code essential} effects still show on Minimal/Decreased. */
    private static net.minecraft.client.particle.Particle spawn(ParticleOptions type, double x, double y, double z,
                                                                double xd, double yd, double zd, boolean essential) {
        Minecraft mc = Minecraft.getInstance();
        // Non-essential particles are dropped entirely on Minimal and 1 time in 3 on Decreased;
        // essential ones skip both checks.
        ParticleStatus status = mc.options.particles().get();
        if (!essential) {
            if (status == ParticleStatus.MINIMAL) return null;
            if (status == ParticleStatus.DECREASED && mc.level.getRandom().nextInt(3) == 0) return null;
        }
        // 1024 is 32 squared. This limit applies even to essential particles, so callers must
        // accept null.
        if (mc.gameRenderer.mainCamera().position().distanceToSqr(x, y, z) > 1024.0) return null;
        // The returned particle lets callers tint or scale it after creation.
        return mc.particleEngine.createParticle(type, x, y, z, xd, yd, zd);
    }

    private static void sound(ClientLevel level, Mob e, SoundEvent sound, float volume, float pitch) {
        // Plays in the NEUTRAL category at half the mob's height, with the final false meaning no
        // distance delay.
        level.playLocalSound(e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(), sound, SoundSource.NEUTRAL, volume, pitch, false);
    }
}
