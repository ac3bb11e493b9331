package net.zensalio.client;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.sound.EchoPaths;

/**
 * Echoes for gunshots and blasts.
 *
 * Qualifying sounds are traced to the player through the surrounding
 * blocks (EchoPaths runs that off the game thread) and re-played as
 * delayed, quieter taps, plus a rolling tail in the open.
 */
public final class Echoes {
    private Echoes() {}

    /** Sound classes: loudness, pitch, hearing range, roll strength and
     *  whether the sound is a blast. */
    private enum Kind {
        /**
         * range is in blocks and is compared to the distance from the sound to the camera.
         */
        LIGHT(1.0F, 1.08F, 128, 0.55F, false),   // pistol / SMG
        RIFLE(1.15F, 0.96F, 176, 0.75F, false),
        SHOTGUN(1.15F, 0.84F, 160, 0.7F, false),
        BLAST(1.3F, 0.82F, 208, 1.0F, true),     // explosions
        HUSHED(0.25F, 1.1F, 40, 0.0F, false);    // suppressed

        final float loud, pitch, roll;
        final double range;
        final boolean blast;

        Kind(float loud, float pitch, double range, float roll, boolean blast) {
            this.loud = loud;
            this.pitch = pitch;
            this.range = range;
            this.roll = roll;
            this.blast = blast;
        }
    }

    /** A re-fired echo: positioned with linear attenuation, or, when
     *  relative, played at the listener without attenuation. */
    private static final class Echo extends SimpleSoundInstance {
        Echo(net.minecraft.sounds.SoundEvent e, SoundSource src, float vol,
             float pitch, Vec3 at, boolean relative) {
            // Relative echoes are placed at the origin with no attenuation, so they sound at the
            // listener at their given volume.
            super(e.location(), src, vol, pitch, RandomSource.create(), false, 0,
                    relative ? SoundInstance.Attenuation.NONE : SoundInstance.Attenuation.LINEAR,
                    relative ? 0 : at.x, relative ? 0 : at.y, relative ? 0 : at.z, relative);
        }
    }

    /** Sound ids that echo, by kind. */
    private static final Map<String, Kind> BY_ID = new HashMap<>();

    static {
        for (String s : new String[]{"entity.infected_police.shot",
                "entity.infected_operator.shot", "entity.infected_squad_leader.shot"}) {
            BY_ID.put("zensalio:" + s, Kind.LIGHT);
        }
        BY_ID.put("zensalio:entity.infected_sniper.shot", Kind.RIFLE);
        BY_ID.put("zensalio:entity.infected_breacher.shotgun", Kind.SHOTGUN);
        for (String s : new String[]{"entity.flashbang.bang", "entity.rosemont_missile.boom",
                "entity.infected_firefighter.tank_blast"}) {
            BY_ID.put("zensalio:" + s, Kind.BLAST);
        }
        // vanilla explosions and booms
        for (String s : new String[]{"entity.generic.explode",
                "entity.dragon_fireball.explode", "entity.firework_rocket.large_blast",
                "entity.firework_rocket.large_blast_far", "entity.warden.sonic_boom"}) {
            BY_ID.put("minecraft:" + s, Kind.BLAST);
        }
    }

    /**
     * The sound listener is added once, on the first tick that has a sound manager.
     */
    private static boolean listening;
    /** Echoes played in the current 40-tick window. */
    private static int budget;
    private static long budgetAt;
    private static long lastRoll = -100;
    /** The last traced geometry, reused for nearby repeats. */
    private static net.minecraft.world.phys.Vec3 lastFrom;
    private static net.minecraft.world.phys.Vec3 lastTo;
    private static long lastAt = -100;
    private static EchoPaths.Result lastResult;
    /** Qualifying sounds heard, traced on the next tick. */
    private static final java.util.ArrayDeque<Heard> HEARD = new java.util.ArrayDeque<>();

    private record Heard(Kind kind, net.minecraft.world.phys.Vec3 at, float volume,
                         SoundSource source, boolean held) {}

    private record Traced(Heard heard, net.minecraft.world.phys.Vec3 from,
                          net.minecraft.world.phys.Vec3 ear, double dist, long askedAt,
                          EchoPaths.Result result) {}

    /** Finished traces, waiting to be played on the game thread. */
    private static final ConcurrentLinkedQueue<Traced> TRACED = new ConcurrentLinkedQueue<>();
    /** Trace jobs in flight; excess work is dropped, not queued. */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /** Single daemon thread that runs the traces off the game thread. */
    private static final java.util.concurrent.ExecutorService TRACER =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "Static Hollow echoes");
                t.setDaemon(true);
                t.setPriority(Thread.NORM_PRIORITY - 1);
                return t;
            });

    public static void tick(Minecraft mc) {
        if (!listening && mc.getSoundManager() != null) {
            mc.getSoundManager().addListener(Echoes::onPlaySound);
            listening = true;
        }
        // trace up to six heard sounds, drop the rest
        int n = 0;
        // At most six sounds are traced per tick; the clear below drops the rest, so no backlog
        // carries into the next tick.
        while (!HEARD.isEmpty() && n++ < 6) {
            Heard h = HEARD.poll();
            // A failing sound is skipped so it cannot break the tick or the other sounds.
            try { ask(mc, h); } catch (RuntimeException ignored) {}
        }
        HEARD.clear();
        // the tracer hands finished geometries back; the game thread plays them
        for (Traced t; (t = TRACED.poll()) != null; ) {
            try { play(mc, t); } catch (RuntimeException ignored) {}
        }
    }

    /** Sound listener: queues positioned sounds that should echo. */
    private static void onPlaySound(SoundInstance sound, net.minecraft.client.sounds.WeighedSoundEvents event, float range) {
        // Skips our own Echo instances, which would otherwise echo their echoes. Skips relative
        // sounds. Stops queueing once more than 16 are waiting.
        if (sound instanceof Echo || sound.isRelative() || HEARD.size() > 16) return;
        var kind = kindOf(sound);
        if (kind == null) return;
        HEARD.add(new Heard(kind, new net.minecraft.world.phys.Vec3(
                sound.getX(), sound.getY(), sound.getZ()), sound.getVolume(),
                sound.getSource(), sound.getAttenuation() == SoundInstance.Attenuation.NONE));
    }

    /** Which kind the sound is, or null if it doesn't echo — TACZ gun
     *  sounds are recognised by their registry name, read reflectively. */
    private static Kind kindOf(SoundInstance sound) {
        var id = sound.getIdentifier();
        // An exact registry id wins; TACZ names are only checked when the id is not in the table.
        Kind k = BY_ID.get(id.toString());
        if (k != null) return k;
        String s = taczName(sound);
        if (s == null) return null;
        boolean shot = s.endsWith("/shoot") || s.endsWith("/shoot_3p")
                || s.endsWith("_shoot") || s.endsWith("_shoot_3p");
        boolean hushed = s.endsWith("/silence") || s.endsWith("/silence_3p")
                || s.endsWith("_silence") || s.endsWith("_silence_3p");
        // Suppressed wins over shot. A gun name that matches no class falls back to RIFLE.
        if (!shot && !hushed) return null;
        if (hushed) return Kind.HUSHED;
        if (s.contains("shotgun")) return Kind.SHOTGUN;
        if (s.contains("marksman") || s.contains("sniper") || s.contains("rifle")) return Kind.RIFLE;
        return s.contains("smg") || s.contains("pistol") ? Kind.LIGHT : Kind.RIFLE;
    }

    private static java.lang.reflect.Method taczName;
    private static Class<?> taczClass;
    /** Registry name of a TACZ gun sound, or null; the accessor is cached
     *  for the last class seen. */
    private static String taczName(SoundInstance sound) {
        Class<?> c = sound.getClass();
        while (c != null && !c.getName().equals("com.tacz.guns.client.sound.GunSoundInstance")) c = c.getSuperclass();
        if (c == null) return null;
        try {
            // The looked-up method is reused until a sound of a different class comes through.
            if (taczClass != c) {
                taczName = c.getMethod("getRegistryName");
                taczClass = c;
            }
            Object name = taczName.invoke(sound);
            return name == null ? null : name.toString();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static void ask(Minecraft mc, Heard heard) {
        Kind kind = heard.kind();
        if (mc.level == null || mc.player == null) return;
        // The ear is the camera position, not the player, so it follows a cutscene camera too.
        var ear = mc.gameRenderer.mainCamera().position();
        // no echoes under water
        if (mc.level.getFluidState(net.minecraft.core.BlockPos.containing(ear)).is(net.minecraft.tags.FluidTags.WATER)) return;
        var at = heard.at();
        double dist = at.distanceTo(ear);
        if (dist > kind.range) return;

        long now = mc.level.getGameTime();
        if (now - budgetAt > 40) { budget = 0; budgetAt = now; }
        // Once more than 36 echoes are scheduled in the current 40-tick window, new sounds are
        // ignored.
        if (budget > 36) return;

        // Blasts echo from their position; gunfire from above it.
        net.minecraft.world.phys.Vec3 from = kind.blast ? at : at.add(0, 1.25, 0);

        // reuse the last result while source and ear have barely moved
        if (lastResult != null && now - lastAt < 20
                && lastFrom.distanceToSqr(from) < 2.25 && lastTo.distanceToSqr(ear) < 2.25) {
            play(mc, new Traced(heard, from, ear, dist, now, lastResult));
            return;
        }
        // tracer busy: drop this one
        if (PENDING.get() > 3) return;
        PENDING.incrementAndGet();
        var level = mc.level;
        // Suppressed shots pass 1 to the trace, everything else 4.
        int max = kind == Kind.HUSHED ? 1 : 4;
        TRACER.execute(() -> {
            try {
                TRACED.add(new Traced(heard, from, ear, dist, now,
                        EchoPaths.trace(level, from, ear, max)));
            } catch (RuntimeException ignored) {
            } finally {
                // Decremented in finally so a failed trace still frees its slot.
                PENDING.decrementAndGet();
            }
        });
    }

    private static void play(Minecraft mc, Traced traced) {
        if (mc.level == null) return;
        Heard heard = traced.heard();
        Kind kind = heard.kind();
        EchoPaths.Result r = traced.result();
        long now = mc.level.getGameTime();
        // Ticks since the sound was heard. They are subtracted from the delays so echoes keep
        // their original timing.
        long late = Math.max(0, now - traced.askedAt());
        double dist = traced.dist();
        var at = heard.at();
        // remember the latest geometry for reuse
        if (r != lastResult) { lastResult = r; lastFrom = traced.from(); lastTo = traced.ear(); lastAt = traced.askedAt(); }

        // sounds without attenuation carry their own volume
        float heardVol = heard.held() ? heard.volume() * 1.25F : 1.0F;
        if (heardVol < 0.02F) return;
        float base = Mth.clamp(kind.loud * Math.min(1.0F, heardVol), 0.0F, 1.0F);

        RandomSource rand = mc.level.getRandom();
        var src = heard.source();

        // one delayed echo per traced tap, from the tap's position
        for (EchoPaths.Tap t : r.taps()) {
            // Taps farther than 56 blocks or delayed more than 0.35 seconds use the far sample at
            // 0.93 pitch.
            boolean far = t.distance() > 56 || t.delay() > 0.35;
            var ev = kind.blast ? ModRegistry.ECHO_BLAST_FAR.get()
                    : far ? ModRegistry.ECHO_GUN_FAR.get() : ModRegistry.ECHO_GUN_SLAP.get();
            float vol = Mth.clamp(base * t.gain() * 1.35f, 0f, 1f);
            if (vol < 0.05F) continue;
            float pitch = kind.pitch * (far ? 0.93f : 1.0f)
                    * (0.96f + rand.nextFloat() * 0.08f);
            double dly = t.delay();
            // Converts seconds to ticks, less one and less the lateness, with a minimum of 1. For
            // example, a 0.5 s delay heard 2 ticks late gives 10 - 1 - 2 = 7.
            int ticks = (int) Math.max(1, Math.round(dly * 20) - 1 - late);
            mc.getSoundManager().playDelayed(new Echo(ev, src, vol, pitch, t.from(), false), ticks);
            budget++;
        }

        // rolling tail, only outdoors in the open
        if (kind.roll > 0 && r.outdoors() && r.open() > 0.5f) {
            // Falls off with distance. For example, at half the kind's range, 0.5^1.3 gives about
            // 0.41.
            float near = (float) Math.pow(Mth.clamp(1.0 - dist / kind.range, 0, 1), 1.3);
            float vol = kind.roll * near
                    * (0.30f + 0.70f * r.far()) * base;
            // back-to-back rolls duck
            if (now - lastRoll < 10) vol *= 0.45f;
            if (vol > 0.04F) {
                var ev = kind.blast ? ModRegistry.ECHO_BLAST_ROLL.get() : ModRegistry.ECHO_GUN_ROLL.get();
                float pitch = kind.pitch * (0.94f + rand.nextFloat() * 0.12f);
                // delayed by the distance at the speed of sound, capped at 12 ticks
                int ticks = (int) Math.max(1L, 3 + rand.nextInt(3) + (int) Math.min(12.0, dist / 343.0 * 20.0) - late);
                mc.getSoundManager().playDelayed(new Echo(ev, src,
                        Mth.clamp(vol, 0.0F, 1.0F), pitch, at, true), ticks);
                lastRoll = now;
                budget++;
            }
        }
    }
}
