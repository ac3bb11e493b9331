/*
 * Drives the screen and camera effects for a nearby GreatBloom in phase 13 and a TheWatcher in
 * actions 8 to 10, using static fields as a cache shared by every method. extract calls look,
 * which rescans the level's render list at most every 5 player ticks, or sooner if a tracked
 * entity was removed. The other methods (shake, fogTint, active) only read whatever the last scan
 * found, so they depend on extract running each frame. ashAround and watcherEyes take their inputs
 * as arguments and do not use the cache.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.TheWatcher;

public final class LaunchFx {
    private LaunchFx() {
    }

    private static final Identifier STATIC = ZensaLio.id("textures/misc/launch_static.png");

    /**
     * Tick of the last scan; -1 means no scan yet, which forces the first call to look to scan.
     */
    private static int seenTick = -1;
    private static GreatBloom burnt;
    /**
     * 1e9 acts as "none found": any real distance replaces it, and near() turns it into 0.
     */
    private static double burntDist = 1e9;
    private static TheWatcher watcher;
    private static double watcherDist = 1e9;
    /**
     * Time left in the current static flicker, counted down by dt in extract.
     */
    private static float flicker;
    /**
     * Countdown to the next flicker, in dt*20 units; it is reset to a value from 12 to 42.
     */
    private static float nextFlicker = 20;

    private static void look(LocalPlayer player) {
        // Keeps the cached result if the last scan was fewer than 5 ticks ago and no tracked
        // entity has been removed; Math.abs also catches a tick counter that went backwards.
        if (seenTick >= 0 && Math.abs(player.tickCount - seenTick) < 5
                && (burnt == null || !burnt.isRemoved())
                && (watcher == null || !watcher.isRemoved())) return;
        seenTick = player.tickCount;
        // Clears both the entities and their distances before rescanning, so an entity that has
        // left the list stops being tracked.
        burnt = null;
        burntDist = 1e9;
        watcher = null;
        watcherDist = 1e9;
        if (Minecraft.getInstance().level == null) return;
        for (Entity e : Minecraft.getInstance().level.entitiesForRendering()) {
            // Keeps the closest bloom, measured from its mouth rather than its position.
            if (e instanceof GreatBloom b && b.phase() == 13) {
                double d = b.mouth().distanceTo(player.position());
                if (d < burntDist) {
                    burntDist = d;
                    burnt = b;
                }
            } else if (e instanceof TheWatcher w && w.getAction() >= 8 && w.getAction() <= 10) {
                double d = w.distanceTo(player);
                // Only watchers closer than 140 are tracked, and of those the nearest wins.
                if (d < watcherDist && d < 140) {
                    watcherDist = d;
                    watcher = w;
                }
            }
        }
    }

    private static float near() {
        // Linear falloff: 1 at 200 or closer, 0 at 700 or farther; e.g. 450 gives 1 - 250/500 =
        // 0.5.
        return Mth.clamp(1f - (float) (burntDist - 200) / 500f, 0f, 1f);
    }

    /** Screen-space presentation: whiteout, rupture tint, discharge static, false-dawn tint. */
    public static void extract(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player,
            float dt, float partial) {
        look(player);
        int w = g.guiWidth(), h = g.guiHeight();

        // The Watcher's discharge static — flicker the layer in for a few ticks.
        float stat = 0f;
        TheWatcher wt = watcher;
        if (wt != null && !wt.isRemoved()) {
            int a = wt.getAction();
            float u = wt.actionTime(partial);
            if (a == 8 || a == 9) {
                nextFlicker -= dt * 20f;
                if (nextFlicker <= 0) {
                    // Each flicker starts at 0.12 to 0.22. Below, it stays at the full 0.35
                    // strength while it is above 0.12, then fades to zero.
                    nextFlicker = 12 + player.getRandom().nextFloat() * 30;
                    flicker = 0.12f + player.getRandom().nextFloat() * 0.1f;
                }
            } else if (a == 10 && u >= 40 && u < 44) {
                // Strong static for the 4 ticks from 40 to just under 44 of action 10.
                stat = 0.92f;
            }
        }
        if (flicker > 0f) {
            flicker -= dt;
            stat = Math.max(stat, Mth.clamp(flicker / 0.12f, 0f, 1f) * 0.35f);
        }
        if (stat > 0.01f) {
            // Live static needs time-varying UVs.
            float u0 = player.getRandom().nextInt(128), v0 = player.getRandom().nextInt(128);
            // Samples a 128x72 region at a random offset within the 256x256 texture and stretches
            // it over the whole screen, with alpha 255*stat.
            g.blit(RenderPipelines.GUI_TEXTURED, STATIC, 0, 0, u0, v0, w, h, 128, 72, 256, 256,
                    ARGB.color((int) (255 * stat), 255, 255, 255));
        }

        GreatBloom b = burnt;
        if (b == null || b.isRemoved()) return;
        float t = b.phaseTime(partial);
        float near = near();
        // Mode 0: full strength for anyone in the same level.
        if (b.mode() == 0) near = player.level() == b.level() ? 1f : 0f;

        // Whiteout: hold, then fade out over a time scaled by distance.
        float hold = 10 + 30 * near;
        // Fully white for the first 20 ticks, then the smooth fade takes an argument of
        // (t-20)/hold, which reaches 1 at t = 20 + hold, e.g. t = 60 when near is 1.
        float white = t < 20
                ? 1f
                : 1f - FxDraw.smooth((t - 20) / hold);
        white *= near;
        if (white > 0.004f) {
            g.fill(0, 0, w, h, ARGB.color((int) (255 * Math.min(1f, white)), 255, 255, 248));
        }
        if (b.mode() == 1) {
            // burn rises on (t-10)/20 and falls on (t-380)/220, and is scaled by distance, so the
            // orange wash peaks at an alpha of 70.
            float burn = FxDraw.smooth((t - 10) / 20f)
                    * (1f - FxDraw.smooth((t - 380) / 220f))
                    * near;
            if (burn > 0.004f) {
                g.fill(0, 0, w, h, ARGB.color((int) (70 * burn), 255, 120, 30));
                // The false dawn: a gradient across the lower half.
                g.fillGradient(0, h / 2, w, h,
                        ARGB.color(0, 120, 255, 60),
                        ARGB.color((int) (60 * burn), 120, 255, 60));
            }
        }
    }

    /** Whether a launch effect source is currently tracked. */
    public static boolean active() {
        // Checks only whether a reference is cached, not whether that entity has been removed.
        return burnt != null || watcher != null;
    }

    /** Camera shake amplitude for this frame. */
    public static float shake(Vec3 cam, float partial) {
        float a = 0f;
        GreatBloom b = burnt;
        if (b != null && !b.isRemoved() && b.mode() == 1) {
            float t = b.phaseTime(partial);
            // The bloom's kick lasts 80 ticks: up to 3.6, decaying, at full strength within 40 of
            // the mouth and zero beyond 440.
            if (t < 80) {
                a += 3.6f * (1f - FxDraw.smooth(t / 80f))
                        * Mth.clamp(1f - (float) (b.mouth().distanceTo(cam) - 40) / 400f, 0f, 1f);
            }
        }
        TheWatcher wt = watcher;
        if (wt != null && !wt.isRemoved() && wt.getAction() == 9) {
            float u = wt.actionTime(partial);
            // The watcher's rumble grows over 60 ticks of action 9 to at most 0.25 and falls to
            // zero at 60 blocks from the camera. Both sources add together.
            a += 0.25f * FxDraw.smooth(u / 60f)
                    * Mth.clamp(1f - (float) wt.position().distanceTo(cam) / 60f, 0f, 1f);
        }
        return a;
    }

    /** Fog colour and strength override, or null for the default. */
    public static float[] fogTint() {
        GreatBloom b = burnt;
        if (b == null || b.isRemoved() || b.mode() != 1) return null;
        // Uses a partial tick of 1, since this method is not given one.
        float t = b.phaseTime(1f);
        float k = FxDraw.smooth((t - 10) / 20f)
                * (1f - FxDraw.smooth((t - 380) / 220f)) * near();
        // Returns {r, g, b, strength}. For the first 25 ticks it gives a near-white flash that
        // fades out; after that it gives the orange tint scaled by k, or null once k is at most
        // 0.005.
        if (t < 25) return new float[]{1f, 1f, 0.95f, near() * (1f - FxDraw.smooth(t / 25f))};
        return k <= 0.005f ? null : new float[]{0.82f, 0.46f, 0.14f, 0.75f * k};
    }

    /** Ash falling around the local player when near the given point. */
    public static void ashAround(Level level, Vec3 c, RandomSource r) {
        LocalPlayer me = Minecraft.getInstance().player;
        // 65536 is 256 squared, so ash only falls within 256 blocks of c.
        if (me == null || me.level() != level || me.distanceToSqr(c) > 65536) return;
        for (int i = 0; i < 3; i++) {
            // Three particles per call, about one in three white ash. They spawn in a 24x24 area 4
            // to 14 blocks above the player and drift down slowly.
            level.addParticle(r.nextInt(3) == 0 ? ParticleTypes.WHITE_ASH : ParticleTypes.ASH,
                    me.getX() + (r.nextDouble() - 0.5) * 24, me.getY() + 4 + r.nextDouble() * 10,
                    me.getZ() + (r.nextDouble() - 0.5) * 24, 0, -0.02, 0);
        }
    }

    /** The Watcher's eyes: opening slowly, then one burst. */
    public static void watcherEyes(PoseStack ps, SubmitNodeCollector nodes,
            CameraRenderState cam, Vec3 er, Vec3 el, float u) {
        // Same as the full overload with fade fixed at 1.
        watcherEyes(ps, nodes, cam, er, el, u, 1f);
    }

    public static void watcherEyes(PoseStack ps, SubmitNodeCollector nodes,
            CameraRenderState cam, Vec3 er, Vec3 el, float u, float fade) {
        float on = FxDraw.smooth(u / 18f);
        // A triangle peaking at 1 when u is 42 and 0 at 38 and 46; e.g. u=40 gives 1 - 2/4 = 0.5.
        float burst0 = u >= 38 && u < 46 ? 1f - Math.abs(u - 42) / 4f : 0f;
        // The steady glow ramps in over 18 ticks and pulses between 0.5 and 1. The burst adds up
        // to 1.5 on top, and fade scales the total.
        float k = (on * (0.75f + 0.25f * Mth.sin(u * 0.9f)) + burst0 * 1.5f) * fade;
        float burst = burst0 * fade;
        if (k <= 0.01f) return;
        var R = FxDraw.right(cam.orientation);
        var U = FxDraw.up(cam.orientation);
        // In solid mode the eyes become two small balls that swell with the burst, and no
        // billboards are drawn.
        if (FxDraw.solidFx()) {
            FxDraw.solidBall(nodes, ps, er, 0.05f + 0.04f * burst, 0,
                    FxDraw.light(0.92f, 0.96f, 1f, 1f));
            FxDraw.solidBall(nodes, ps, el, 0.05f + 0.04f * burst, 0,
                    FxDraw.light(0.92f, 0.96f, 1f, 1f));
            return;
        }
        float size = 0.16f + 0.5f * burst;
        nodes.order(3).submitCustomGeometry(ps, FxDraw.FLARE.get(), (pose, buf) -> {
            FxDraw.billboard(pose, buf, er, R, U, size, 0.3f,
                    FxDraw.light(0.9f, 0.95f, 1f, k));
            FxDraw.billboard(pose, buf, el, R, U, size, -0.3f,
                    FxDraw.light(0.9f, 0.95f, 1f, k));
        });
        // A wide, faint glow centred between the two eyes, drawn at order 1 while the flares use
        // order 3.
        nodes.order(1).submitCustomGeometry(ps, FxDraw.GLOW.get(), (pose, buf) ->
                FxDraw.billboard(pose, buf, er.add(el).scale(0.5), R, U,
                        0.5f + 1.6f * burst, 0, FxDraw.light(0.6f, 0.7f, 1f, 0.35f * k)));
    }
}
