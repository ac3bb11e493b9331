package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BuildScript;

import org.joml.Vector3f;

/** watcher_build effects: a bubble around the builder, three parts flying to their home point,
 * then either wiring bolts (mode 0) or the forge glow and railgun (mode 1). */
final class BuildFx {
    private BuildFx() {}

    /** texture for the bubble spheres */
    static final Glow BUBBLE = Glow.of(ZensaLio.id("textures/entity/watcher_build/bubble.png"));

    private static final float[] CYAN = {0.55f, 0.92f, 1f}, VIOLET = {0.62f, 0.38f, 1f}, WHITE = {0.9f, 0.97f, 1f};

    /** fx color → light word; intensity is capped at 1 in solid mode. */
    private static int light(OrbitalBeamRenderer.Ctx c, float[] rgb, float k) {
        // Solid mode clamps intensity to 1, while other modes let it exceed 1 for brighter
        // additive glows.
        return FxDraw.light(rgb[0], rgb[1], rgb[2], c.solid ? Math.min(1f, k) : k);
    }

    /** beam state → timeline anchors: aux2.x is the mode, aux2.y the part mask */
    static BuildScript.Anchors anchors(OrbitalBeamRenderer.State s) {
        // Mode and mask arrive as doubles in aux2 and are rounded, so 0.9999 still reads as mode
        // 1.
        return new BuildScript.Anchors((int) Math.round(s.aux2.x), net.minecraft.world.phys.Vec3.ZERO, s.aux, s.to,
                (int) Math.round(s.aux2.y));
    }

    static void draw(OrbitalBeamRenderer.State s, PoseStack ps, SubmitNodeCollector c, CameraRenderState cam) {
        OrbitalBeamRenderer.Ctx x = new OrbitalBeamRenderer.Ctx(s, ps, c, cam);
        BuildScript.Anchors a = anchors(s);
        // s.t counts from the start of the shown effect; adding showStart turns it into script
        // time, the clock every BuildScript lookup below expects.
        float t = s.t + BuildScript.showStart(a.mode);
        bubble(x, a, t);
        parts(x, a, t);
        if (a.mode == 0) wiring(x, a, t);
        else forge(x, a, t);
    }

    /** glass bubble: two counter-spinning spheres, a light band sweeping upward, a rune ring
     * around the outside and a flare when the bubble appears and when it goes down. */
    private static void bubble(OrbitalBeamRenderer.Ctx x, BuildScript.Anchors a, float t) {
        float b = BuildScript.bubble(a.mode, t);
        // Below 1% inflation nothing is drawn at all.
        if (b <= 0.01f) return;
        // The extra factor is 1 at both ends and peaks at 1.12 halfway (b = 0.5), giving the
        // overshoot; a fully inflated bubble uses exactly 1.
        float e = b < 1f ? FxDraw.smooth(b) * (1f + 0.12f * Mth.sin(b * Mth.PI)) : 1f;
        float r = 1.7f * e; // radius overshoots slightly while inflating
        Vec3 mid = a.you.add(0, 0.95, 0);
        float breathe = 1f + 0.012f * Mth.sin(t * 0.21f);
        float rr = r * breathe;
        float spin = t * 0.004f;
        // outer shell + slightly smaller inner sphere spinning the other way
        x.draw(1, BUBBLE.get(), (pose, buf) -> {
            FxDraw.sphere(pose, buf, mid, rr, spin, 0, light(x, CYAN, 0.55f * b), 16, 24);
            FxDraw.sphere(pose, buf, mid, rr * 0.985f, -spin * 1.6f, 0.35f, light(x, VIOLET, 0.30f * b), 16, 24);
        });
        // light sweep: one band climbing the shell, faded near the poles
        float sweep = (t * 0.018f) % 1f;
        // The band climbs from -0.95 to +0.95 of the radius once every 1 / 0.018 ≈ 56 ticks, then
        // jumps back to the bottom.
        float y = (sweep * 2f - 1f) * rr * 0.95f;
        // This is the slice radius of the sphere at height y; the max keeps sqrt off negative
        // values.
        float br = (float) Math.sqrt(Math.max(0, rr * rr - y * y));
        if (br > 0.05f) {
            Vec3 at = mid.add(0, y, 0);
            // This is zero at sweep 0 and 1, so the band fades out at the poles and hides the jump
            // back.
            float k = Mth.sin(sweep * Mth.PI);
            x.draw(3, FxDraw.RING.get(), (pose, buf)
                    -> FxDraw.annulus(pose, buf, at, new Vector3f(1, 0, 0), new Vector3f(0, 0, 1),
                    br * 0.97f, br * 1.01f, 48, 2.0f, 0, light(x, CYAN, 0.8f * k * b)));
        }
        // rune ring just outside the shell
        x.draw(3, OmniFx.GLYPHS.get(), (pose, buf)
                -> FxDraw.annulus(pose, buf, mid, new Vector3f(1, 0, 0), new Vector3f(0, 0, 1),
                rr * 1.02f, rr * 1.10f, 48, 6.0f, t * 0.010f, light(x, VIOLET, 0.55f * b)));
        // appearance + dismissal flare
        float flash = Math.max(1f - Math.abs(t - BuildScript.showStart(a.mode) - 9f) / 9f,
                1f - Math.abs(t - BuildScript.bubbleDown(a.mode) - 8f) / 8f);
        // The flash is the larger of two tent curves: one peaks 9 ticks after showStart and lasts
        // 9 ticks either side, the other peaks 8 ticks after bubbleDown and lasts 8 ticks either
        // side.
        if (flash > 0f) {
            x.draw(5, FxDraw.FLARE.get(), (pose, buf)
                    -> FxDraw.billboard(pose, buf, mid, x.right, x.up, rr * 1.6f, t * 0.02f,
                    light(x, CYAN, 0.5f * flash)));
        }
    }

    /** the three parts in flight, each with a trail, plus a flare at home when one arrives. */
    private static void parts(OrbitalBeamRenderer.Ctx x, BuildScript.Anchors a, float t) {
        OrbitalBeamRenderer.State s = x.s;
        // the railgun itself, only in mode 1
        if (a.mode == 1) {
            Vec3 g = BuildScript.railgunAt(a, t);
            // From tick 224 forge draws the railgun at the target instead, using props[4].
            if (g != null && t < 224f) item(x, s.props[3], g, t, 0.95f, false);
        }
        for (int k = 0; k < 3; k++) {
            Vec3 p = BuildScript.partAt(a, k, t);
            if (p != null) {
                // This is 0..1 over the 26 ticks after the part's offset; the trail brightness
                // below peaks at 13 ticks.
                float f = (t - BuildScript.partOff(a.mode, k)) / 26f;
                item(x, s.props[k], p, t, 0.85f, true);
                // trail: sample the script at earlier times so the streak follows the real path
                Vec3[] trail = new Vec3[6];
                for (int i = 0; i < trail.length; i++) {
                    Vec3 q = BuildScript.partAt(a, k, t - i * 1.6f);
                    // Samples from before launch return null and fall back to the current point,
                    // so the trail shrinks rather than pointing somewhere stale.
                    trail[i] = q != null ? q : p;
                }
                // Widths taper to 0 so the tail ends in a point.
                float[] w = {0.22f, 0.20f, 0.16f, 0.12f, 0.07f, 0f};
                int col = light(x, a.mode == 1 ? WHITE : CYAN,
                        1.2f * Mth.sin(Mth.clamp(f, 0f, 1f) * Mth.PI));
                x.draw(3, x.solid ? FxDraw.SOLID : FxDraw.STREAK.get(),
                        (pose, buf) -> FxDraw.ribbon(pose, buf, trail, w, null, col, x.cam, 1f, 0));
            }
            // flare at home for 12 ticks after a masked part arrives
            float since = t - BuildScript.partHome(a.mode, k);
            // Bit k of the mask selects part k; the home flare depends only on timing and can fire
            // even when partAt returns null.
            if ((a.mask & (1 << k)) == 0 || since < 0 || since >= 12f) continue;
            float fl = 1f - since / 12f;
            Vec3 h = a.home();
            x.draw(5, FxDraw.FLARE.get(), (pose, buf)
                    -> FxDraw.billboard(pose, buf, h, x.right, x.up, 0.4f + 1.4f * fl, t * 0.1f,
                    light(x, a.mode == 1 ? WHITE : CYAN, 1.6f * fl)));
        }
    }

    /** one prop item, spinning and optionally tumbling; a small solid sphere stands in when
     * there is no item. */
    private static void item(OrbitalBeamRenderer.Ctx x, ItemStackRenderState prop, Vec3 at,
            float t, float scale, boolean tumble) {
        if (prop == null || prop.isEmpty()) {
            x.draw(3, FxDraw.SOLID, (pose, buf) -> FxDraw.sphere(pose, buf, at, 0.2f, 0, 0, 0xFFD0E8F0, 6, 8));
            return;
        }
        x.ps.pushPose();
        x.ps.translate((float) at.x, (float) at.y, (float) at.z);
        x.ps.rotate(Axis.YP.rotation(t * 0.09f));
        if (tumble) x.ps.rotate(Axis.XP.rotation(0.35f * Mth.sin(t * 0.13f)));
        x.ps.scale(scale, scale, scale);
        // 15728880 is the packed full-bright light value, so props ignore world lighting.
        prop.submit(x.ps, x.col, 15728880, OverlayTexture.NO_OVERLAY, 0);
        x.ps.popPose();
    }

    /** mode 0: three bolts from the hands to the home point, then a flare and ring when done. */
    private static void wiring(OrbitalBeamRenderer.Ctx x, BuildScript.Anchors a, float t) {
        float w = BuildScript.wiring(t);
        Vec3 home = a.home();
        if (w > 0f) {
            Vec3 from = a.hands();
            // The seed only changes every 2 ticks, so bolts hold their shape between re-rolls.
            int step = (int) (t / 2f);
            for (int i = 0; i < 3; i++) { // each bolt gets its own seed, re-rolled every 2 ticks
                // The three bolts are spread sideways (i - 1 gives -1, 0, 1) so they don't
                // overlap.
                Vec3 f = from.add((i - 1) * 0.18, 0, 0), to = home.add((i - 1) * 0.20, 0.1 * i, 0);
                Vec3[] bolt = FxDraw.bolt(f, to, 4, 0.18f, step * 7.3f + i * 31f);
                float[] ww = new float[bolt.length];
                for (int j = 0; j < ww.length; j++)
                    ww[j] = (0.05f + 0.03f * w) * (1f - 0.5f * j / ww.length);
                int col = light(x, i == 1 ? WHITE : CYAN, 1.8f * w);
                x.draw(3, x.solid ? FxDraw.SOLID : FxDraw.STREAK.get(),
                        (pose, buf) -> FxDraw.ribbon(pose, buf, bolt, ww, null, col, x.cam, 1f, 0));
            }
            x.draw(5, FxDraw.FLARE.get(), (pose, buf) -> { // glow at the hands and at home
                FxDraw.billboard(pose, buf, from, x.right, x.up, 0.35f + 0.15f * w, t * 0.2f,
                        light(x, CYAN, 1f * w));
                FxDraw.billboard(pose, buf, home, x.right, x.up, 0.6f + 0.4f * w, -t * 0.15f,
                        light(x, CYAN, 1.2f * w));
            });
        }
        // The burst time is a fixed tick and does not depend on the mode.
        float since = t - 290f; // burst once the wiring is finished
        if (since >= 0f && since < 24f) {
            float fl = 1f - since / 24f;
            x.draw(5, FxDraw.FLARE.get(), (pose, buf)
                    -> FxDraw.billboard(pose, buf, home, x.right, x.up, 0.8f + 3.6f * fl, 0f,
                    light(x, WHITE, 2.2f * fl)));
            // The ring grows from about 0.1 to 4.1 as fl falls to 0; its inner edge trails at 0.9
            // of the growth.
            x.draw(3, FxDraw.RING.get(), (pose, buf)
                    -> FxDraw.annulus(pose, buf, home, new Vector3f(1, 0, 0), new Vector3f(0, 0, 1),
                    4f * (1f - fl) * 0.9f, 4f * (1f - fl) + 0.1f, 48, 2.0f, 0, light(x, CYAN, 1.2f * fl)));
        }
    }

    /** mode 1: a glow at the target that brightens with each seated part, a flare when the
     * railgun arrives, and the railgun hovering there for a while. */
    private static void forge(OrbitalBeamRenderer.Ctx x, BuildScript.Anchors a, float t) {
        Vec3 at = a.target;
        int in = 0; // number of parts already home
        // Each seated part adds 0.25 to the glow strength: 0.3, 0.55, 0.8, then 1.05 with all
        // three home.
        for (int k = 0; k < 3; k++) in += t >= BuildScript.partHome(a.mode, k) ? 1 : 0;
        if (t >= 90f && t < 244f) {
            float k = 0.3f + 0.25f * in;
            x.draw(5, FxDraw.FLARE.get(), (pose, buf)
                    -> FxDraw.billboard(pose, buf, at, x.right, x.up, 0.6f + 0.3f * k, t * 0.05f,
                    light(x, VIOLET, 0.6f * k)));
        }
        // flare as the railgun arrives
        float since = t - 224f;
        if (since >= 0f && since < 20f) {
            float fl = 1f - since / 20f;
            x.draw(5, FxDraw.FLARE.get(), (pose, buf)
                    -> FxDraw.billboard(pose, buf, at, x.right, x.up, 1f + 4f * fl, t * 0.05f,
                    light(x, WHITE, 2.4f * fl)));
        }
        // This window starts at the same tick as the arrival flare, and the glow also ends at 244.
        if (t >= 224f && t < 244f) // the railgun bobs at the target
            item(x, x.s.props[4], at.add(0, 0.1 * Math.sin(t * 0.09), 0), t, 1f, false);
    }
}
