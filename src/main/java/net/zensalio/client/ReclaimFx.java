/*
 * Draws the client visuals for one effect state, choosing by `s.kind`: kind 9 draws the
 * recipe-page sequence, and any other kind draws the rift and then the gun. Both are driven by the
 * time `t`, with anchors rebuilt each frame from the state's origin and its two offsets. Hand
 * positions pushed in through `hands` are cached in static fields and used for 250 ms when their
 * action matches the current phase; otherwise the anchors' fallback points are used. The gun also
 * keeps its last held point and throw start in static fields between frames, so each phase begins
 * where the previous one ended. All drawing goes through `Ctx.draw` with a layer number, and a
 * `solid` mode swaps glows for plain geometry.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.EndingScript;
import net.zensalio.entity.ReclaimScript;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client effects for the reclamation sequence: a recipe page lifted from a
 * table, held and burnt away, and a gun pulled into the hands, carried, and
 * thrown into a green-rimmed rift that opens and then seals.
 */
final class ReclaimFx {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private ReclaimFx() {
    }

    /**
     * Builds a mod identifier under the omni texture folder. For example, "recipe_page" becomes
     * textures/entity/omni/recipe_page.png.
     */
    private static Identifier tex(String name) {
        return ZensaLio.id("textures/entity/omni/" + name + ".png");
    }

    /**
     * A cutout entity render type. It is filled by `pageQuad`, which writes the extra per-vertex
     * attributes such a type carries.
     */
    static final RenderType PAGE = RenderTypes.entityCutout(tex("recipe_page"));
    /**
     * Glow textures whose render types are fetched with `.get()` at each draw call.
     */
    static final Glow PAGE_GLOW = Glow.of(ZensaLio.id("textures/entity/omni/recipe_page_glow.png"));
    static final Glow REALM = Glow.of(ZensaLio.id("textures/entity/omni/realm.png"));
    static final Glow FLAME = Glow.of(ZensaLio.id("textures/entity/omni/flame.png"));

    /**
     * World up, used as the vertical axis when building frames and tilting the page.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);

    /** The spell's working colour. */
    private static final float[] GREEN = {0.42f, 1.0f, 0.38f};
    /** The pale tint of the crack and the sealing flash. */
    private static final float[] PALE = {0.82f, 1.0f, 0.86f};

    /** The rift's full height and width. */
    static final float RIFT_H = 4.6f;
    static final float RIFT_W = 2.1f;
    /** The held page's width and height. */
    static final float PAGE_W = 0.60f;
    static final float PAGE_H = 0.78f;

    // -- reported hand positions -------------------------------------------

    private static net.minecraft.world.phys.Vec3 handR, handL;
    /**
     * Starts at -1 so that no real action id matches until `hands` has been called. `handR` stays
     * null until then, and the null checks run before any age test.
     */
    private static int handAction = -1;
    private static long handAt = Long.MIN_VALUE;

    /** Receives the right and left hand positions for an action. */
    static void hands(double rxX, double rxY, double rxZ, double lxX, double lxY, double lxZ, int action) {
        handR = new net.minecraft.world.phys.Vec3(rxX, rxY, rxZ);
        handL = new net.minecraft.world.phys.Vec3(lxX, lxY, lxZ);
        handAction = action;
        handAt = System.nanoTime();
    }

    /** The live hand for a phase action, if the rig currently holds one. */
    private static net.minecraft.world.phys.Vec3 hand(int action, boolean both) {
        if (handR == null || handAction != action || System.nanoTime() - handAt > 250_000_000L) {
            return null;
        }
        return both ? handR.lerp(handL, 0.5) : handR;
    }

    /** The right hand, if it was reported recently, whatever the action. */
    private static net.minecraft.world.phys.Vec3 anyHand() {
        return handR != null && System.nanoTime() - handAt <= 250_000_000L ? handR : null;
    }

    // -- helpers ----------------------------------------------------------

    private static float sm(float v) {
        return FxDraw.smooth(v);
    }

    private static float ph(float t, float a, float b) {
        return FxDraw.phase(t, a, b);
    }

    /**
     * In solid mode the intensity is forced to 1, so the brightness factor `k` only affects the
     * glowing pass.
     */
    private static int light(OrbitalBeamRenderer.Ctx c, float[] rgb, float k) {
        return FxDraw.light(rgb[0], rgb[1], rgb[2], c.solid ? 1f : k);
    }

    /** A rotation built from three axis vectors used as the matrix columns. */
    private static Quaternionf frame(net.minecraft.world.phys.Vec3 x, net.minecraft.world.phys.Vec3 y, net.minecraft.world.phys.Vec3 z) {
        Matrix3f m = new Matrix3f(
                (float) x.x, (float) x.y, (float) x.z,
                (float) y.x, (float) y.y, (float) y.z,
                (float) z.x, (float) z.y, (float) z.z);
        return m.getNormalizedRotation(new Quaternionf());
    }

    /** A horizontal unit vector perpendicular to the given direction. */
    private static net.minecraft.world.phys.Vec3 across(net.minecraft.world.phys.Vec3 toward) {
        net.minecraft.world.phys.Vec3 hz = new net.minecraft.world.phys.Vec3(toward.x, 0, toward.z);
        double d = hz.length();
        if (d < 1.0e-5) {
            return new net.minecraft.world.phys.Vec3(1, 0, 0);
        }
        return new net.minecraft.world.phys.Vec3(-hz.z / d, 0, hz.x / d);
    }

    /** A textured quad between four corners over the V range v0..v1. */
    private static void quad(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                             net.minecraft.world.phys.Vec3 tl, net.minecraft.world.phys.Vec3 tr,
                             net.minecraft.world.phys.Vec3 br, net.minecraft.world.phys.Vec3 bl,
                             float v0, float v1, int col) {
        FxDraw.vertex(pose, buf, tl.x, tl.y, tl.z, 0f, v0, col);
        FxDraw.vertex(pose, buf, tr.x, tr.y, tr.z, 1f, v0, col);
        FxDraw.vertex(pose, buf, br.x, br.y, br.z, 1f, v1, col);
        FxDraw.vertex(pose, buf, bl.x, bl.y, bl.z, 0f, v1, col);
    }

    /**
     * Every vertex samples the texture's centre, so the quad takes only its colours. These give a
     * vertical gradient from `top` on the upper edge to `bot` on the lower one.
     */
    private static void flat(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                             net.minecraft.world.phys.Vec3 tl, net.minecraft.world.phys.Vec3 tr,
                             net.minecraft.world.phys.Vec3 br, net.minecraft.world.phys.Vec3 bl,
                             int top, int bot) {
        FxDraw.vertex(pose, buf, tl.x, tl.y, tl.z, 0.5f, 0.5f, top);
        FxDraw.vertex(pose, buf, tr.x, tr.y, tr.z, 0.5f, 0.5f, top);
        FxDraw.vertex(pose, buf, br.x, br.y, br.z, 0.5f, 0.5f, bot);
        FxDraw.vertex(pose, buf, bl.x, bl.y, bl.z, 0.5f, 0.5f, bot);
    }

    /** A flame tongue rising from its base, its tip leaning sideways by {@code curl}. */
    private static void tongue(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                               net.minecraft.world.phys.Vec3 base, net.minecraft.world.phys.Vec3 right,
                               float w, float h, float curl, int col) {
        net.minecraft.world.phys.Vec3 r = right.scale(w * 0.5f);
        net.minecraft.world.phys.Vec3 tip = base.add(0, h, 0).add(right.scale(curl));
        quad(pose, buf, tip.subtract(r), tip.add(r), base.add(r), base.subtract(r), 0f, 1f, col);
    }

    // -- dispatch ---------------------------------------------------------

    static void draw(OrbitalBeamRenderer.State s, PoseStack ps, SubmitNodeCollector col, CameraRenderState camera) {
        OrbitalBeamRenderer.Ctx c = new OrbitalBeamRenderer.Ctx(s, ps, col, camera);
        var o = new net.minecraft.world.phys.Vec3(s.x, s.y, s.z);
        if (s.kind == 9) {
            ReclaimScript.Anchors a = new ReclaimScript.Anchors(5, o, o.add(s.aux), o.add(s.aux2));
            page(c, a, s.t, o);
        } else {
            ReclaimScript.Anchors a = new ReclaimScript.Anchors(4, o, o.add(s.aux), o.add(s.aux2));
            // The rift is drawn before the gun in each frame.
            rift(c, a, s.t, o);
            gun(c, a, s.t, o);
        }
    }

    // -- the gun -----------------------------------------------------------

    /** The last held position, and where the throw started for the effect {@code thrownFor}. */
    private static net.minecraft.world.phys.Vec3 lastHeld, thrownFrom;
    /**
     * The effect id whose throw start is stored in `thrownFrom`. It starts at MIN_VALUE so the
     * first effect seen always resets it.
     */
    private static int thrownFor = Integer.MIN_VALUE;

    /**
     * Time windows: pull 66–94, hold 94–392, hover 392–440, draw back 440–452, throw 452–468.
     * Outside 66–468 nothing is drawn.
     */
    private static void gun(OrbitalBeamRenderer.Ctx c, ReclaimScript.Anchors a, float t, net.minecraft.world.phys.Vec3 o) {
        if (t < 66.0f || t >= 468.0f) {
            return;
        }
        // Clears the throw start whenever another effect is drawn or the throw window has not yet
        // begun. A throw therefore only starts from a point captured during this effect's own
        // draw-back.
        if (thrownFor != c.s.id || t < 440.0f) {
            thrownFor = c.s.id;
            thrownFrom = null;
        }
        net.minecraft.world.phys.Vec3 face = a.dir.scale(-1);
        net.minecraft.world.phys.Vec3 at;
        Quaternionf q;
        float scale = 0.82f;
        float glow = 0.6f;
        net.minecraft.world.phys.Vec3 vel = null;
        if (t < 94.0f) {
            // Pulled from its grip to the reaching hand, spinning.
            net.minecraft.world.phys.Vec3 to = hand(11, false);
            if (to == null) {
                to = a.reachHand();
            }
            // `k` runs 0 to 1 over 28 ticks: t=80 gives k=0.5. Sampling the path 0.05 earlier,
            // clamped at 0, gives a step whose difference becomes `vel` for the streaks.
            double k = (t - 66.0f) / 28.0;
            net.minecraft.world.phys.Vec3 prev = ReclaimScript.pullPath(a.grip(), to, Math.max(0, k - 0.05));
            at = ReclaimScript.pullPath(a.grip(), to, k);
            vel = at.subtract(prev);
            // The spin rate falls as `k` grows, to 30% by the time the gun reaches the hand. This
            // spin is applied on top of the frame facing back along `dir`.
            q = new Quaternionf().rotationAxis(t * 0.22f * (1f - (float) k * 0.7f),
                    new Vector3f((float) a.side.x, 0.3f, (float) a.side.z).normalize())
                    .mul(frame(a.side, UP, a.dir.scale(-1)));
            glow = 1f + 0.8f * (float) k;
            trail(c, o, a, t, true);
        } else if (t < 392.0f) {
            // Held in both hands, gently swaying.
            net.minecraft.world.phys.Vec3 mid = hand(12, true);
            net.minecraft.world.phys.Vec3 r = anyHand();
            // `b` eases from 0 to 1 over 8 ticks. It blends from the right hand, where the pull
            // ended, to the two-handed hold, so the gun doesn't jump at t=94.
            float b = sm((t - 94.0f) / 8.0f);
            // The hands' midpoint is pushed 0.12 toward the facing side and raised 0.08. Without a
            // live report, the anchors' hold point is used.
            net.minecraft.world.phys.Vec3 held = mid != null ? mid.add(face.scale(0.12)).add(0, 0.08, 0) : a.holdAt();
            net.minecraft.world.phys.Vec3 from = r != null ? r : a.reachHand();
            at = from.lerp(held, b).add(0, 0.04 * Mth.sin(t * 0.09f), 0);
            // Stored every frame so the hover phase can start from the last held spot.
            lastHeld = at;
            q = frame(a.dir, UP, a.side).mul(new Quaternionf().rotationZ(0.08f * Mth.sin(t * 0.05f)));
            glow = 0.55f + 0.15f * Mth.sin(t * 0.13f);
        } else if (t < 440.0f) {
            // Moved from the hands to hover before the rift.
            float b = sm((t - 392.0f) / 14.0f);
            // The stored point is only trusted within 1.5 blocks of the hold anchor; a farther one
            // falls back to the anchor.
            net.minecraft.world.phys.Vec3 from = (lastHeld != null && lastHeld.distanceTo(a.holdAt()) < 1.5)
                    ? lastHeld : a.holdAt();
            // The bob is scaled by `b`, so at t=392 the gun sits exactly at its start point.
            at = from.lerp(a.hoverAt(), b).add(0, 0.07 * Mth.sin(t * 0.11f) * b, 0);
            // Facing the rift, bobbing and slowly turning.
            net.minecraft.world.phys.Vec3 f = a.toRift();
            // A turn about Y that grows with both time and the blend `b`, added to a frame facing
            // the rift.
            q = new Quaternionf().rotationY(t * 0.03f * b)
                    .mul(frame(f, UP, across(f)));
            glow = 0.7f + 0.3f * Mth.sin(t * 0.21f);
        } else if (t < 452.0f) {
            // Taken into the throwing hand and drawn back.
            net.minecraft.world.phys.Vec3 h = hand(13, false);
            // `k` spans the 12-tick draw-back. The fallback hand's argument stays 0 until k=0.6
            // and then rises to 1. For t=449: k=0.75, giving (0.75−0.6)/0.4 = 0.375.
            double k = (t - 440.0f) / 12.0;
            net.minecraft.world.phys.Vec3 hd = h != null ? h : a.throwHand(Math.max(0, (k - 0.6) / 0.4));
            // The gun moves from its hover point into the hand over the first 5 ticks.
            at = a.hoverAt().lerp(hd, sm((t - 440.0f) / 5.0f));
            // Overwritten each frame, so when the throw begins it holds the gun's final draw-back
            // position.
            thrownFrom = at;
            net.minecraft.world.phys.Vec3 f = a.toRift();
            // A tilt back about Z that reaches −1.2 radians at the end of the draw-back.
            q = frame(f, UP, across(f)).mul(new Quaternionf().rotationZ((float) (-1.2 * k)));
            glow = 0.9f;
        } else {
            // Thrown into the rift, tumbling and shrinking.
            net.minecraft.world.phys.Vec3 from = thrownFrom != null ? thrownFrom : a.throwHand(1);
            // `k` spans the 16 ticks up to t=468. As in the pull, the sample 0.06 earlier gives
            // the motion vector.
            double k = (t - 452.0f) / 16.0;
            net.minecraft.world.phys.Vec3 prev = ReclaimScript.throwPath(from, a.rift, Math.max(0, k - 0.06));
            at = ReclaimScript.throwPath(from, a.rift, k);
            vel = at.subtract(prev);
            net.minecraft.world.phys.Vec3 f = a.toRift();
            net.minecraft.world.phys.Vec3 ax = across(f);
            q = new Quaternionf().rotationAxis((t - 452.0f) * 0.62f, (float) ax.x, 0f, (float) ax.z)
                    .mul(frame(f, UP, ax));
            // The shrink only acts over the last fifth of the flight, mapping k from 0.8–1.0 onto
            // the easing input 0–1.
            scale *= 1f - sm((float) ((k - 0.8) / 0.2));
            glow = 1.4f;
            trail(c, o, a, t, false);
        }

        net.minecraft.world.phys.Vec3 l = at.subtract(o);
        float sc = scale;
        // Skips drawing once the gun has effectively shrunk away.
        if (sc <= 0.01f) {
            return;
        }
        // Without a prop model a plain sphere stands in. Dividing by the base scale 0.82 makes its
        // radius 0.25 at normal size.
        if (c.s.prop == null || c.s.prop.isEmpty()) {
            c.draw(3, FxDraw.SOLID,
                    (pose, buf) -> FxDraw.sphere(pose, buf, l, 0.25f * sc / 0.82f, 0, 0, 0xFFE0E0F0, 6, 8));
        } else {
            // The item's own model, placed and oriented with the gun.
            c.ps.pushPose();
            c.ps.translate((float) l.x, (float) l.y, (float) l.z);
            c.ps.rotate(q);
            c.ps.scale(scale, scale, scale);
            // A fixed offset and a tilt of about 20 degrees that seat the item model in the gun's
            // frame.
            c.ps.translate(0.0f, -0.4625f, 0.125f);
            c.ps.rotate(new Quaternionf().rotationX(-0.34906584f));
            // Submitted at full brightness (0xF000F0) with no overlay.
            c.s.prop.submit(c.ps, c.col, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
            c.ps.popPose();
        }
        // A shifting glow around the gun, and streaks while it is moving.
        float[] h = OmniFx.hue(t * 0.015f);
        float g = glow;
        if (!c.solid) {
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                FxDraw.billboard(pose, buf, l, c.right, c.up, 0.9f * sc, t * 0.03f,
                        FxDraw.light(h[0], h[1], h[2], 0.45f * g));
                FxDraw.billboard(pose, buf, l, c.right, c.up, 0.45f * sc, -t * 0.05f,
                        FxDraw.light(1f, 1f, 1f, 0.25f * g));
            });
            // Streaks are drawn only when the gun moved more than 0.01 between the two path
            // samples.
            if (vel != null && vel.lengthSqr() > 1.0e-4) {
                net.minecraft.world.phys.Vec3 v = vel;
                c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                    for (int i = 0; i < 3; i++) {
                        // The seed changes every half tick, and each of the three streaks has its
                        // own seed. Their starts are jittered up to ±0.25 on each axis, and their
                        // tails trail 1.5 steps behind the motion.
                        float seed = Mth.floor(t * 2f) * 3f + i;
                        float f = FxDraw.hash(seed);
                        net.minecraft.world.phys.Vec3 p0 = l.add(
                                (f - 0.5f) * 0.5, (FxDraw.hash(f * 7f) - 0.5f) * 0.5, (FxDraw.hash(f * 13f) - 0.5f) * 0.5);
                        net.minecraft.world.phys.Vec3[] c0 = {p0, p0.add(v.scale(-1.5)).add(0, 0.1 * (f - 0.5), 0)};
                        FxDraw.ribbon(pose, buf, c0, new float[]{0.05f, 0f}, null,
                                FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1.4f), c.cam, 1f, 0);
                    }
                });
            }
        }
    }

    /** A fading ribbon along the pull or throw path behind the gun. */
    private static void trail(OrbitalBeamRenderer.Ctx c, net.minecraft.world.phys.Vec3 o, ReclaimScript.Anchors a,
                              float t, boolean loop) {
        // Samples 14 points back along the path, 0.025 apart in path progress, so the tail lags up
        // to 0.325. With `loop`, it follows the pull from grip to hand; otherwise it follows the
        // throw from the stored start to the rift.
        int n = 14;
        net.minecraft.world.phys.Vec3[] pts = new net.minecraft.world.phys.Vec3[n];
        float[] w = new float[n];
        int[] cols = new int[n];
        net.minecraft.world.phys.Vec3 to = loop ? hand(11, false) : null;
        net.minecraft.world.phys.Vec3 dest = loop ? (to != null ? to : a.reachHand()) : a.rift;
        net.minecraft.world.phys.Vec3 from = loop ? a.grip() : (thrownFrom != null ? thrownFrom : a.throwHand(1));
        double now = loop ? (t - 66.0f) / 28.0 : (t - 452.0f) / 16.0;
        for (int i = 0; i < n; i++) {
            // Clamping at 0 makes the tail bunch up at the path start early in the motion.
            double k = Math.max(0, now - i * 0.025);
            net.minecraft.world.phys.Vec3 p = loop
                    ? ReclaimScript.pullPath(from, dest, k)
                    : ReclaimScript.throwPath(from, dest, k);
            pts[i] = p.subtract(o);
            // `f` is 1 at the head and 0 at the last point, so width and brightness fade linearly
            // down the tail.
            float f = 1f - (float) i / (n - 1);
            w[i] = (c.solid ? 0.08f : 0.42f) * f;
            cols[i] = light(c, OmniFx.hue(t * 0.02f + i * 0.06f), 1.3f * f);
        }
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(),
                (pose, buf) -> FxDraw.ribbon(pose, buf, pts, w, cols, 0, c.cam, 1f, 0));
    }

    // -- the realm rift ----------------------------------------------------

    private static void rift(OrbitalBeamRenderer.Ctx c, ReclaimScript.Anchors a, float t, net.minecraft.world.phys.Vec3 o) {
        if (t < 392.0f || t > 520.0f) {
            return;
        }
        net.minecraft.world.phys.Vec3 r = a.rift.subtract(o);
        // Both `r` and the camera point are used relative to the origin. `right` is horizontal and
        // square to the camera direction, and `n` is the horizontal direction toward the camera.
        net.minecraft.world.phys.Vec3 toCam = c.cam.subtract(r);
        net.minecraft.world.phys.Vec3 right = across(toCam).scale(-1);
        net.minecraft.world.phys.Vec3 n0 = new net.minecraft.world.phys.Vec3(toCam.x, 0, toCam.z);
        // When the camera is straight above or below the rift, it has no horizontal direction, so
        // the reverse of `dir` is used.
        net.minecraft.world.phys.Vec3 n = n0.lengthSqr() < 1.0e-6 ? a.dir.scale(-1) : n0.normalize();
        // These span the camera-facing vertical plane in which the rings are drawn.
        Vector3f rv = new Vector3f((float) right.x, 0f, (float) right.z);
        Vector3f uv = new Vector3f(0f, 1f, 0f);

        float open = (float) ReclaimScript.riftOpen(t);
        // The crack grows to full height over its first 7 ticks.
        float cut = sm((t - 392.0f) / 7.0f);
        float half = RIFT_H / 2f;
        boolean shut = t >= 484.0f;
        // A flicker between 0.70 and 1.0, from two sines at different rates.
        float flick = 0.85f + 0.15f * Mth.sin(t * 1.3f) * Mth.sin(t * 0.7f + 1f);

        // The crack: a bright line that fades as the rift opens, and again
        // after it shuts.
        float line = shut ? 1f - sm((t - 484.0f) / 22.0f) : 1f - 0.85f * sm(open * 1.6f);
        if (line > 0.01f) {
            // After shutting, the line also shortens to 70% of its height as it fades.
            float hh = half * cut * (shut ? 0.7f + 0.3f * line : 1f);
            net.minecraft.world.phys.Vec3[] pts = {r.add(0, hh, 0), r, r.add(0, -hh, 0)};
            net.minecraft.world.phys.Vec3[] near = FxDraw.nudge(pts, c.cam, 0.04);
            // The line is thicker while the rift is closed and thins as it opens.
            float lw = (shut ? 0.05f : 0.05f + 0.04f * (1f - open)) * line;
            c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(),
                    (pose, buf) -> FxDraw.ribbon(pose, buf, near,
                            new float[]{lw * 0.4f, lw * (c.solid ? 1f : 2.4f), lw * 0.4f}, null,
                            light(c, PALE, 2f * line), c.cam, 1f, 0));
        }
        // Nothing has opened yet, or the rift has shut, so only the flash and the expanding ring
        // can show. Returning skips the opening's body.
        if (shut || open <= 0.002f) {
            if (t >= 468.0f && t < 480.0f) {
                // `u` spans 468–480 and `k` falls off quadratically: u=0.5 gives k=0.25.
                float u = (t - 468.0f) / 12.0f;
                float k = (1f - u) * (1f - u);
                if (c.solid) {
                    c.draw(3, FxDraw.SOLID,
                            (pose, buf) -> FxDraw.sphere(pose, buf, r, 0.35f * k + 0.02f, 0, 0,
                                    light(c, PALE, 1f), 6, 8));
                } else {
                    c.draw(5, FxDraw.FLARE.get(),
                            (pose, buf) -> FxDraw.billboard(pose, buf, r, c.right, c.up, 2.6f * k + 0.2f, t * 0.1f,
                                    FxDraw.light(PALE[0], PALE[1], PALE[2], 1.6f * k)));
                }
            }
            if (shut && t < 520.0f) {
                // `u` spans the 36 ticks from 484. The radius grows with √u: u=0.25 gives 0.4+3.25
                // = 3.65, while k = 0.75² = 0.5625.
                float u = (t - 484.0f) / 36.0f;
                float k = (1f - u) * (1f - u);
                float rr = 0.4f + 6.5f * (float) Math.sqrt(u);
                if (c.solid) {
                    c.draw(3, FxDraw.SOLID,
                            (pose, buf) -> FxDraw.annulus(pose, buf, r, rv, uv,
                                    rr - 0.04f * k, rr + 0.04f * k, 64, 1f, 0, light(c, GREEN, 1f)));
                } else {
                    c.draw(3, FxDraw.RING.get(),
                            (pose, buf) -> FxDraw.annulus(pose, buf, r, rv, uv,
                                    rr * 0.82f, rr, 64, 3f, 0, FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1.5f * k)));
                    // The flare fades linearly over the first 12 ticks after shutting, and its
                    // brightness uses the square of that fade.
                    float fl = Math.max(0, 1f - (t - 484.0f) / 12.0f);
                    if (fl > 0) {
                        c.draw(5, FxDraw.FLARE.get(),
                                (pose, buf) -> FxDraw.billboard(pose, buf, r, c.right, c.up, 4.5f * fl + 0.3f, 0,
                                        FxDraw.light(PALE[0], PALE[1], PALE[2], 1.8f * fl * fl)));
                    }
                }
            }
            return;
        }

        // The half width at the widest row: at full open, 2.1 × 0.5 = 1.05.
        float w = RIFT_W * open * 0.5f;
        int rows = 18;
        net.minecraft.world.phys.Vec3[] left = new net.minecraft.world.phys.Vec3[rows + 1];
        net.minecraft.world.phys.Vec3[] rightPts = new net.minecraft.world.phys.Vec3[rows + 1];
        float[] hw = new float[rows + 1];
        for (int i = 0; i <= rows; i++) {
            // The 18 rows span −2.3 to 2.3, with `tt` running from −1 to 1. The profile 1−tt²
            // raised to 0.72 is 1 at the middle row (i=9) and 0 at both tips, giving a lens shape.
            // A 5% ripple moves along the rows.
            float y = -half + RIFT_H * i / rows;
            float tt = 2f * y / RIFT_H;
            float e = 1f - tt * tt;
            hw[i] = w * (float) Math.pow(Math.max(0f, e), 0.72) * (1f + 0.05f * Mth.sin(t * 0.4f + i));
            left[i] = r.add(right.scale(-hw[i])).add(0, y, 0);
            rightPts[i] = r.add(right.scale(hw[i])).add(0, y, 0);
        }

        // The dark opening, with the realm texture over it.
        c.draw(2, c.solid ? FxDraw.SOLID : FxDraw.DARK, (pose, buf) -> {
            int col = c.solid ? FxDraw.black() : FxDraw.shade(0.01f, 0f, 0.02f, 0.96f);
            for (int i = 0; i < rows; i++) {
                flat(pose, buf, left[i], rightPts[i], rightPts[i + 1], left[i + 1], col, col);
            }
        });
        if (!c.solid) {
            // Each vertex's UV comes from its position in the rift plane: the horizontal offset
            // over 2.4 and the height over the full height. These are rotated by `spin` and V
            // scrolls with time. The texture stays fixed in space, so a widening opening reveals
            // more of it instead of stretching it.
            float spin = t * 0.004f;
            c.draw(3, REALM.get(), (pose, buf) -> {
                int col = FxDraw.light(0.55f, 1f, 0.60f, 0.9f * Math.min(1f, open));
                for (int i = 0; i < rows; i++) {
                    net.minecraft.world.phys.Vec3[] q = {left[i], rightPts[i], rightPts[i + 1], left[i + 1]};
                    for (net.minecraft.world.phys.Vec3 p : q) {
                        net.minecraft.world.phys.Vec3 d = p.subtract(r);
                        float px = (float) (d.x * right.x + d.z * right.z) / 2.4f;
                        float py = (float) d.y / RIFT_H;
                        float cu = Mth.cos(spin), su = Mth.sin(spin);
                        float uu = 0.5f + px * cu - py * su;
                        float vv = 0.5f + px * su + py * cu + t * 0.0015f;
                        // Lifted 0.01 toward the camera so the realm layer sits in front of the
                        // dark panel.
                        net.minecraft.world.phys.Vec3 pp = p.add(n.scale(0.01));
                        FxDraw.vertex(pose, buf, pp.x, pp.y, pp.z, uu, vv, col);
                    }
                }
            });
        }

        // Glowing ribbons along both edges, with a pale inner core.
        net.minecraft.world.phys.Vec3[] l2 = FxDraw.nudge(left, c.cam, 0.05);
        net.minecraft.world.phys.Vec3[] r2 = FxDraw.nudge(rightPts, c.cam, 0.05);
        float[] ww = new float[rows + 1];
        float[] wc = new float[rows + 1];
        for (int i = 0; i <= rows; i++) {
            // `e` is 0 at the tips and 1 at the middle row, so the ribbons run from 35% width at
            // the tips to full width at the middle. The width reaches its cap once `open` is about
            // 0.714.
            float e = Mth.sin(Mth.PI * i / rows);
            ww[i] = (c.solid ? 0.07f : 0.34f) * (0.35f + 0.65f * e) * Math.min(1f, open * 1.4f) * flick;
            wc[i] = 0.06f * (0.4f + 0.6f * e);
        }
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
            FxDraw.ribbon(pose, buf, l2, ww, null, light(c, GREEN, 1.7f), c.cam, 0.6f, -t * 0.05f);
            FxDraw.ribbon(pose, buf, r2, ww, null, light(c, GREEN, 1.7f), c.cam, 0.6f, -t * 0.05f);
        });
        if (!c.solid) {
            c.draw(4, FxDraw.STREAK.get(), (pose, buf) -> {
                FxDraw.ribbon(pose, buf, l2, wc, null, FxDraw.light(PALE[0], PALE[1], PALE[2], 1.6f), c.cam, 1f, 0);
                FxDraw.ribbon(pose, buf, r2, wc, null, FxDraw.light(PALE[0], PALE[1], PALE[2], 1.6f), c.cam, 1f, 0);
            });
            // Green flames rising along both sides.
            c.draw(3, FLAME.get(), (pose, buf) -> {
                // Side −1 is the left edge and +1 the right. Rows 2, 4 … 16 give 8 flames per
                // side. Each one's `life` cycles every ~11.1 ticks from a hashed offset, and
                // `sin(π·life)` makes it grow from nothing and vanish.
                for (int side = -1; side <= 1; side += 2) {
                    for (int i = 2; i <= rows - 1; i += 2) {
                        float seed = i * 3.1f + side * 17f;
                        float life = (t * 0.09f + FxDraw.hash(seed)) % 1f;
                        float size = (0.28f + 0.30f * FxDraw.hash(seed + 5f)) * Mth.sin(Mth.PI * life) * Math.min(1f, open * 1.3f);
                        if (size < 0.02f) {
                            continue;
                        }
                        // Each base is pushed outward by 0.05 and toward the camera by 0.06, and
                        // it rises 0.25 over its life. Its curl leans the tip outward.
                        net.minecraft.world.phys.Vec3 base = (side < 0 ? left[i] : rightPts[i])
                                .add(right.scale(side * 0.05)).add(n.scale(0.06)).add(0, life * 0.25, 0);
                        float k1 = 1.4f * (1f - life * 0.6f);
                        tongue(pose, buf, base, right, size * 0.75f, size * 1.6f, side * 0.08f * size,
                                FxDraw.light(GREEN[0], GREEN[1], GREEN[2], k1));
                    }
                }
            });
        }
        // A turning glyph ring around the rift.
        float ringA = sm((t - 392.0f) / 20.0f) * (t > 472.0f ? 1f - sm((t - 472.0f) / 10.0f) : 1f);
        if (ringA > 0.01f) {
            float rr = 2.668f * (0.85f + 0.15f * open);
            float spin = t * 0.012f;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID,
                        (pose, buf) -> FxDraw.annulus(pose, buf, r, rv, uv, rr - 0.03f, rr + 0.03f, 64, 1f, spin, light(c, GREEN, 1f)));
            } else {
                c.draw(1, OmniFx.GLYPHS.get(),
                        (pose, buf) -> FxDraw.annulus(pose, buf, r, rv, uv, rr * 0.86f, rr, 64, 7f, spin,
                                FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 0.9f * ringA * flick)));
            }
        }
        // A fading flash as the gun reaches the rift.
        if (t >= 468.0f && t < 480.0f) {
            float u = (t - 468.0f) / 12.0f;
            float k = (1f - u) * (1f - u);
            if (c.solid) {
                c.draw(3, FxDraw.SOLID,
                        (pose, buf) -> FxDraw.sphere(pose, buf, r, 0.35f * k + 0.02f, 0, 0,
                                light(c, PALE, 1f), 6, 8));
            } else {
                c.draw(5, FxDraw.FLARE.get(),
                        (pose, buf) -> FxDraw.billboard(pose, buf, r, c.right, c.up, 2.6f * k + 0.2f, t * 0.1f,
                                FxDraw.light(PALE[0], PALE[1], PALE[2], 1.6f * k)));
            }
        }
        // An expanding ring and flash once the rift has shut.
        if (shut && t < 520.0f) {
            float u = (t - 484.0f) / 36.0f;
            float k = (1f - u) * (1f - u);
            float rr = 0.4f + 6.5f * (float) Math.sqrt(u);
            if (c.solid) {
                c.draw(3, FxDraw.SOLID,
                        (pose, buf) -> FxDraw.annulus(pose, buf, r, rv, uv, rr - 0.04f * k, rr + 0.04f * k, 64, 1f, 0, light(c, GREEN, 1f)));
            } else {
                c.draw(3, FxDraw.RING.get(),
                        (pose, buf) -> FxDraw.annulus(pose, buf, r, rv, uv, rr * 0.82f, rr, 64, 3f, 0, FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1.5f * k)));
                float fl = Math.max(0, 1f - (t - 484.0f) / 12.0f);
                if (fl > 0) {
                    c.draw(5, FxDraw.FLARE.get(),
                            (pose, buf) -> FxDraw.billboard(pose, buf, r, c.right, c.up, 4.5f * fl + 0.3f, 0, FxDraw.light(PALE[0], PALE[1], PALE[2], 1.8f * fl * fl)));
                }
            }
        }
    }

    // -- the held page ------------------------------------------------------

    private static void page(OrbitalBeamRenderer.Ctx c, ReclaimScript.Anchors a, float t, net.minecraft.world.phys.Vec3 o) {
        if (t < 66.0f || t >= 172.0f) {
            return;
        }
        // The reverse of `dir` tilted toward `side` by 0.8, then normalized: the direction the
        // page's face turns to.
        net.minecraft.world.phys.Vec3 face = a.dir.scale(-1).add(a.side.scale(0.8)).normalize();
        net.minecraft.world.phys.Vec3 at;
        float upright = 0f, size = 1f, roll = 0f;
        net.minecraft.world.phys.Vec3 table = a.rift;
        net.minecraft.world.phys.Vec3 lifted = table.add(0, 0.86, 0);
        if (t < 82.0f) {
            // Rises off the table, standing up and growing to full size.
            float k = (t - 66.0f) / 16.0f;
            double ease = 1.0 - (1.0 - k) * (1.0 - k);
            at = table.add(0, 0.06 + 0.80 * ease, 0);
            upright = sm(k * 1.2f);
            // The size grows from 30% and its easing input reaches 1 at k=0.625. `upright` gets
            // there at about k=0.83.
            size = 0.30f + 0.70f * sm(k * 1.6f);
        } else if (t < 98.0f) {
            // Carried along a curve to the reaching hand.
            net.minecraft.world.phys.Vec3 h = hand(11, false);
            net.minecraft.world.phys.Vec3 to = (h != null ? h : a.reachHand()).add(0, 0.18, 0);
            double k = (t - 82.0f) / 16.0;
            // A smoothstep of `k`. It moves along a cubic curve whose controls sit 0.35 and 0.30
            // above the ends, so the path arcs upward.
            double e = k * k * (3 - 2 * k);
            net.minecraft.world.phys.Vec3 c1 = lifted.add(0, 0.35, 0);
            net.minecraft.world.phys.Vec3 c2 = to.add(0, 0.30, 0);
            at = EndingScript.bezier(lifted, c1, c2, to, e);
            upright = 1f;
            // A wobble that settles as it arrives.
            roll = 0.25f * Mth.sin(t * 0.55f) * (1f - (float) k);
        } else {
            net.minecraft.world.phys.Vec3 mid = hand(12, true);
            net.minecraft.world.phys.Vec3 r = anyHand();
            // Blends over 8 ticks from the carry's end point (the right hand plus 0.18) to the
            // two-handed hold, which is pushed 0.10 toward the face and raised 0.2.
            float b = sm((t - 98.0f) / 8.0f);
            net.minecraft.world.phys.Vec3 held = (mid != null ? mid : a.holdAt()).add(face.scale(0.10)).add(0, 0.2, 0);
            net.minecraft.world.phys.Vec3 from = (r != null ? r : a.reachHand()).add(0, 0.18, 0);
            at = from.lerp(held, b).add(0, 0.02 * Mth.sin(t * 0.10f), 0);
            upright = 1f;
            roll = 0.04f * Mth.sin(t * 0.07f);
        }

        // The page's frame - lying flat on the table, standing face out in
        // the hands. `upright` blends between the two.
        double ang = upright * Math.PI * 0.5;
        net.minecraft.world.phys.Vec3 pu = face.scale(-Math.cos(ang)).add(UP.scale(Math.sin(ang)));
        net.minecraft.world.phys.Vec3 pr = new net.minecraft.world.phys.Vec3(face.z, 0, -face.x);
        // Rotates both axes by `roll` within the page's own plane, keeping them square to each
        // other.
        if (roll != 0) {
            net.minecraft.world.phys.Vec3 pr0 = pr;
            pr = pr0.scale(Mth.cos(roll)).add(pu.scale(Mth.sin(roll)));
            pu = pu.scale(Mth.cos(roll)).subtract(pr0.scale(Mth.sin(roll)));
        }
        net.minecraft.world.phys.Vec3 pn0 = pr.cross(pu).normalize();
        // The normal is flipped when needed so it always points toward `face`.
        net.minecraft.world.phys.Vec3 pn = pn0.dot(face) < 0 ? pn0.scale(-1) : pn0;
        float size0 = size;
        // 0 until t=128, then easing to 1 over 44 ticks, which ends exactly when the page window
        // closes at 172.
        float burn = t < 128.0f ? 0f : sm((t - 128.0f) / 44.0f);
        float hw = PAGE_W * 0.5f * size;
        float hh = PAGE_H * 0.5f * size;
        net.minecraft.world.phys.Vec3 l = at.subtract(o);
        net.minecraft.world.phys.Vec3 rx = pr.scale(hw);
        net.minecraft.world.phys.Vec3 uy = pu.scale(hh);
        // `cut` is the burn line, rising from the bottom edge; V runs
        // top-to-cut so the texture is cropped rather than squashed.
        net.minecraft.world.phys.Vec3 top = l.add(uy);
        // The lower edge rises from the bottom by the burnt share of the height, and V is cut to
        // match. At burn 0.5, the quad shows only the top half, with V 0 to 0.5.
        net.minecraft.world.phys.Vec3 cut = l.subtract(uy).add(pu.scale(2.0 * hh * burn));
        net.minecraft.world.phys.Vec3 tl = top.subtract(rx), tr = top.add(rx);
        net.minecraft.world.phys.Vec3 bl = cut.subtract(rx), br = cut.add(rx);
        float vc = 1f - burn;

        c.draw(2, PAGE, (pose, buf) -> {
            // Opaque white, so the page texture's own colours are kept.
            int col = 0xFFFFFFFF;
            pageQuad(pose, buf, tl, tr, br, bl, 0f, vc, col, pn);
        });

        // The page's pulsing glow and halo, dimming as it burns.
        float pulse = 0.75f + 0.25f * Mth.sin(t * 0.25f);
        // Fades in over the first 8 ticks, drops to 40% at full burn, and pulses between 0.5 and
        // 1.
        float gk = (t < 82.0f ? sm((t - 66.0f) / 8.0f) : 1f) * (1f - 0.6f * burn) * pulse;
        // The glow is drawn twice, 0.006 in front of and behind the page surface.
        net.minecraft.world.phys.Vec3 off = pn.scale(0.006);
        if (!c.solid && gk > 0.01f) {
            c.draw(3, PAGE_GLOW.get(), (pose, buf) -> {
                int col = FxDraw.light(1f, 1f, 1f, 1.3f * gk);
                quad(pose, buf, tl.add(off), tr.add(off), br.add(off), bl.add(off), 0f, vc, col);
                quad(pose, buf, tl.subtract(off), tr.subtract(off), br.subtract(off), bl.subtract(off), 0f, vc, col);
            });
            // Unlike the glow, the halo fades out completely as the page burns.
            float halo = 0.6f * gk * (1f - burn);
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                    FxDraw.billboard(pose, buf, l, c.right, c.up, 0.9f * size0, t * 0.02f,
                            FxDraw.light(0.55f, 0.9f, 1f, halo)));
        }

        // The burn: a ragged charred edge along the cut line.
        if (burn <= 0f && t < 126.0f) {
            return;
        }
        int segs = 10;
        net.minecraft.world.phys.Vec3[] edge = new net.minecraft.world.phys.Vec3[segs + 1];
        for (int i = 0; i <= segs; i++) {
            float ff = (float) i / segs;
            // Each point jitters ±0.02 along the page's up axis, re-rolled every 2 ticks, and sits
            // 0.01 in front of the page.
            float j = (FxDraw.hash(i * 1.7f + Mth.floor(t * 0.5f)) - 0.5f) * 0.04f;
            edge[i] = bl.lerp(br, ff).add(pu.scale(j)).add(pn.scale(0.01));
        }
        // The char band is capped at 0.12 or the remaining page height, whichever is smaller. At
        // full size near burn 0.9, the remaining height is 2×0.39×0.1 = 0.078.
        net.minecraft.world.phys.Vec3 charTop = pu.scale(Math.min(0.12, 2.0 * hh * (1f - burn)));
        c.draw(4, FxDraw.DARK, (pose, buf) -> {
            // The band fades from clear at its top to 85% opaque dark at the burn line.
            int clear = FxDraw.shade(0.05f, 0.03f, 0.02f, 0f);
            int burnt = FxDraw.shade(0.05f, 0.03f, 0.02f, 0.85f);
            for (int i = 0; i < segs; i++) {
                net.minecraft.world.phys.Vec3 a0 = edge[i], a1 = edge[i + 1];
                flat(pose, buf, a0.add(charTop), a1.add(charTop), a1, a0, clear, burnt);
            }
        });
        // A glowing line along the burning edge.
        float fk = burn < 0.98f ? 1f : 1f - (burn - 0.98f) / 0.02f;
        float[] ew = new float[segs + 1];
        for (int i = 0; i <= segs; i++) {
            // The width flickers between 70% and 100%, with a different phase at each point.
            ew[i] = (c.solid ? 0.03f : 0.09f) * fk * (0.7f + 0.3f * Mth.sin(t * 0.9f + i));
        }
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) ->
                FxDraw.ribbon(pose, buf, edge, ew, null, light(c, GREEN, 1.8f * fk), c.cam, 2f, -t * 0.08f));
        if (!c.solid) {
            // The tongues widen along the page's horizontal axis.
            net.minecraft.world.phys.Vec3 across = pr;
            c.draw(3, FLAME.get(), (pose, buf) -> {
                // One tongue per edge point, 11 in all, each cycling at 0.12 per tick from a
                // hashed offset.
                for (int i = 0; i <= segs; i++) {
                    float seed = i * 5.3f;
                    float life = (t * 0.12f + FxDraw.hash(seed)) % 1f;
                    float sz = (0.10f + 0.12f * FxDraw.hash(seed + 2f)) * Mth.sin(Mth.PI * life) * fk;
                    if (sz < 0.01f) {
                        continue;
                    }
                    net.minecraft.world.phys.Vec3 base = edge[i].add(pn.scale(0.02)).add(0, life * 0.12, 0);
                    tongue(pose, buf, base, across, sz * 0.8f, sz * 2f, 0,
                            FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1.5f * (1f - life * 0.5f)));
                }
            });
            // A green glow over the middle of the burn.
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                    FxDraw.billboard(pose, buf, bl.lerp(br, 0.5), c.right, c.up, 0.9f * fk, t * 0.04f,
                            FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 0.7f * fk)));
        }
    }

    /**
     * Writes the vertices directly, rather than through `FxDraw.vertex`. Each one gets full
     * brightness, no overlay and the given normal transformed by the pose: the attributes an
     * entity render type's vertex carries.
     */
    private static void pageQuad(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                                 net.minecraft.world.phys.Vec3 tl, net.minecraft.world.phys.Vec3 tr,
                                 net.minecraft.world.phys.Vec3 br, net.minecraft.world.phys.Vec3 bl,
                                 float v0, float v1, int col, net.minecraft.world.phys.Vec3 n) {
        net.minecraft.world.phys.Vec3[] pts = {tl, tr, br, bl};
        float[][] uv = {{0f, v0}, {1f, v0}, {1f, v1}, {0f, v1}};
        for (int i = 0; i < 4; i++) {
            buf.addVertex(pose, (float) pts[i].x, (float) pts[i].y, (float) pts[i].z)
                    .setColor(col).setUv(uv[i][0], uv[i][1]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0xF000F0).setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
        }
    }
}
