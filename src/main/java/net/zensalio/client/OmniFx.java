/*
 * Renders the client-side effects of an orbital strike sequence from a per-frame state. draw picks
 * the short ritual sequence when the state's kind is 6 and the long timed show otherwise. Both
 * read the state's tick count t and rebuild every ribbon, ring, billboard and mesh each frame,
 * handing each one to Ctx.draw with a layer number and a render type. When the context's solid
 * flag is set, most passes swap in opaque types and thinner shapes. Positions go through a Far
 * instance, which pulls anything beyond the render distance onto a sphere around the camera and
 * shrinks its size by the same factor. Sentinel builds the station model once as cached textured
 * quads, and station emits them inside a pushed pose that places, orients and scales the model.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.entity.EndingScript;
import net.zensalio.entity.OmniScript;

import org.joml.Vector3f;

final class OmniFx {

    private OmniFx() {}

    /**
     * Resolves a texture under the mod's omni entity folder; every render type below is built from
     * one of these when the class loads.
     */
    private static Identifier tex(String name) {
        return ZensaLio.id("textures/entity/omni/" + name + ".png");
    }

    /**
     * Render types are created once as static constants and shared by every frame, while Glow
     * entries are fetched with get() at draw time.
     */
    static final RenderType HULL = RenderTypes.entityCutout(tex("sentinel"));
    static final Glow HULL_GLOW = Glow.of(tex("sentinel_glow"));
    static final Glow GLYPHS = Glow.of(tex("glyphs"));
    static final Glow PLASMA = Glow.of(tex("plasma"));
    static final RenderType SMOKE = RenderTypes.entityTranslucent(tex("smoke"), false);
    static final RenderType CLOUD = RenderTypes.entityTranslucent(tex("cloud"), false);
    static final RenderType FIREBALL = RenderTypes.entityTranslucentEmissive(tex("fireball"));
    static final RenderType PLASMA_FLOW = RenderTypes.entityTranslucentEmissive(tex("plasma_flow"));

    /**
     * RGB triples in 0..1, shared and never written here; callers that blend them get fresh arrays
     * from mix.
     */
    private static final float[] WHITE = {1f, 1f, 1f};
    private static final float[] RED = {1f, 0.22f, 0.20f};
    private static final float[] GREEN = {0.61f, 1f, 0.35f};
    private static final float[] CYAN = {0.50f, 0.95f, 1f};
    private static final float[] FIRE = {1f, 0.62f, 0.25f};

    /**
     * Wraps the inputs in one Ctx so every helper reads the same state, pose stack, collector,
     * camera, solid flag and camera axes.
     */
    static void draw(OrbitalBeamRenderer.State s, PoseStack ps, SubmitNodeCollector col, CameraRenderState camera) {
        OrbitalBeamRenderer.Ctx c = new OrbitalBeamRenderer.Ctx(s, ps, col, camera);
        if (s.kind == 6) {
            ritual(c);
        } else {
            show(c);
        }
    }

    /**
     * Turns a hue into RGB at saturation 0.78 and full value. The double modulo wraps any float
     * into 0..1, negatives included: −0.25 % 1 is −0.25, plus 1 is 0.75, and 0.75 % 1 stays 0.75.
     * The packed int from Mth.hsvToRgb is split into its red, green and blue bytes and scaled to
     * 0..1. Callers pass growing multiples of t, so the colours cycle over time.
     */
    static float[] hue(float h) {
        int rgb = Mth.hsvToRgb(((h % 1f) + 1f) % 1f, 0.78f, 1f);
        return new float[]{((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f};
    }

    /**
     * Per-channel linear blend that returns a new array: k = 0 gives a, k = 1 gives b, and k = 0.5
     * gives the midpoint. Both inputs need at least three entries.
     */
    private static float[] mix(float[] a, float[] b, float k) {
        return new float[]{Mth.lerp(k, a[0], b[0]), Mth.lerp(k, a[1], b[1]), Mth.lerp(k, a[2], b[2])};
    }

    /** Pulls points beyond the render distance in toward the camera, shrinking sizes to match. */
    static final class Far {
        /**
         * Camera position. It is the centre of the pull-in sphere, and through f.cam it is also
         * the view point handed to ribbons and shells.
         */
        final net.minecraft.world.phys.Vec3 cam;
        /**
         * Radius in blocks of the sphere that distant points are pulled onto.
         */
        final double far;

        Far(net.minecraft.world.phys.Vec3 cam) {
            this.cam = cam;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Falls back to 12 chunks when no client or options exist. The radius is 78% of the
            // render distance in blocks, clamped to 90..560. At 12 chunks it is 12 × 16 × 0.78 =
            // 149.76. At 2 chunks the result, 24.96, is raised to 90. At 64 chunks the result,
            // 798.72, is cut to 560.
            int rd = mc != null && mc.options != null ? mc.options.getEffectiveRenderDistance() : 12;
            this.far = Mth.clamp(rd * 16.0 * 0.78, 90.0, 560.0);
        }

        /**
         * Points within far are returned unchanged. A farther point is moved along its own line of
         * sight to exactly far from the camera, so it is still seen in the same direction: with
         * far 150, a point 300 blocks away lands 150 blocks away.
         */
        net.minecraft.world.phys.Vec3 at(net.minecraft.world.phys.Vec3 p) {
            net.minecraft.world.phys.Vec3 v = p.subtract(cam);
            double d = v.length();
            return d <= far ? p : cam.add(v.scale(far / d));
        }

        /**
         * Size factor that pairs with at: 1 inside the radius and far / distance beyond it. A
         * point 300 blocks away with far 150 gets 0.5, so an object pulled to half its distance is
         * drawn half as big and keeps its apparent size.
         */
        float k(net.minecraft.world.phys.Vec3 p) {
            double d = p.distanceTo(cam);
            return d <= far ? 1f : (float) (far / d);
        }

        /**
         * Array form of at; it returns a new array and leaves the input as it was.
         */
        net.minecraft.world.phys.Vec3[] at(net.minecraft.world.phys.Vec3[] pts) {
            net.minecraft.world.phys.Vec3[] o = new net.minecraft.world.phys.Vec3[pts.length];
            for (int i = 0; i < pts.length; i++) o[i] = at(pts[i]);
            return o;
        }

        /**
         * Scales each width by the factor of its own point. It must be given the unpulled points:
         * a point already moved by at is never more than far away and would always get factor 1. w
         * needs at least as many entries as pts.
         */
        float[] widths(net.minecraft.world.phys.Vec3[] pts, float[] w) {
            float[] o = new float[pts.length];
            for (int i = 0; i < pts.length; i++) o[i] = w[i] * k(pts[i]);
            return o;
        }
    }

    /**
     * Returns n + 1 evenly spaced points from a to b, both ends included; n = 24 gives steps of
     * 1/24 of the span.
     */
    private static net.minecraft.world.phys.Vec3[] line(net.minecraft.world.phys.Vec3 a,
                                                        net.minecraft.world.phys.Vec3 b, int n) {
        net.minecraft.world.phys.Vec3[] o = new net.minecraft.world.phys.Vec3[n + 1];
        for (int i = 0; i <= n; i++) o[i] = a.lerp(b, i / (double) n);
        return o;
    }

    /**
     * New array holding n copies of v, used for ribbons of constant width.
     */
    private static float[] fill(int n, float v) {
        float[] o = new float[n];
        java.util.Arrays.fill(o, v);
        return o;
    }

    /**
     * Ribbon through the pulled points, with widths scaled from the unpulled points as Far.widths
     * requires. cols, col, vScale and vOff are passed on to FxDraw.ribbon unchanged, together with
     * the camera position.
     */
    private static void ribbon(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                               Far f, net.minecraft.world.phys.Vec3[] pts, float[] w, int[] cols, int col,
                               float vScale, float vOff) {
        net.minecraft.world.phys.Vec3[] p = f.at(pts);
        FxDraw.ribbon(pose, buf, p, f.widths(pts, w), cols, col, f.cam, vScale, vOff);
    }

    /**
     * Camera-facing square at a pulled position. Its size is cut by the same factor, so it keeps
     * its on-screen size; c.right and c.up orient it, and roll is passed through.
     */
    private static void board(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                              OrbitalBeamRenderer.Ctx c, Far f, net.minecraft.world.phys.Vec3 at, float size, float roll, int col) {
        FxDraw.billboard(pose, buf, f.at(at), c.right, c.up, size * f.k(at), roll, col);
    }

    /**
     * Flat annulus in the plane spanned by a and b around at, built from segs quads that run from
     * rIn to rOut. Each vertex is pulled in by Far on its own, so a ring that crosses the far
     * radius bends onto the sphere there. Texture u is 0 on the inner edge and 1 on the outer
     * edge. v climbs from 0 to vRep once around, so vRep 6 tiles the texture six times. spin
     * shifts every angle.
     */
    private static void ring(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                             Far f, net.minecraft.world.phys.Vec3 at, Vector3f a, Vector3f b,
                             float rIn, float rOut, int segs, float vRep, float spin, int[] cols, int col) {
        // A negative inner radius is clamped to 0, which gives a filled disc; an outer radius of 0
        // or less draws nothing.
        rIn = Math.max(0f, rIn);
        if (rOut <= 0f) return;
        for (int i = 0; i < segs; i++) {
            float t0 = spin + Mth.TWO_PI * i / segs;
            float t1 = spin + Mth.TWO_PI * (i + 1) / segs;
            float v0 = vRep * i / segs;
            float v1 = vRep * (i + 1) / segs;
            // a and b are expected to be unit vectors at right angles, as frame and the X/Z
            // constants supply. Each offset is a·cos + b·sin, a point on the unit circle of that
            // plane.
            net.minecraft.world.phys.Vec3 d0 = new net.minecraft.world.phys.Vec3(
                    a.x * Mth.cos(t0) + b.x * Mth.sin(t0), a.y * Mth.cos(t0) + b.y * Mth.sin(t0), a.z * Mth.cos(t0) + b.z * Mth.sin(t0));
            net.minecraft.world.phys.Vec3 d1 = new net.minecraft.world.phys.Vec3(
                    a.x * Mth.cos(t1) + b.x * Mth.sin(t1), a.y * Mth.cos(t1) + b.y * Mth.sin(t1), a.z * Mth.cos(t1) + b.z * Mth.sin(t1));
            // Each edge takes the colour of its segment index, wrapping around cols. With 64
            // segments over 64 colours, the last edge wraps to the first colour and the loop
            // closes.
            int k0 = cols == null ? col : cols[i % cols.length];
            int k1 = cols == null ? col : cols[(i + 1) % cols.length];
            net.minecraft.world.phys.Vec3 i0 = f.at(at.add(d0.scale(rIn)));
            net.minecraft.world.phys.Vec3 o0 = f.at(at.add(d0.scale(rOut)));
            net.minecraft.world.phys.Vec3 o1 = f.at(at.add(d1.scale(rOut)));
            net.minecraft.world.phys.Vec3 i1 = f.at(at.add(d1.scale(rIn)));
            FxDraw.vertex(pose, buf, i0.x, i0.y, i0.z, 0f, v0, k0);
            FxDraw.vertex(pose, buf, o0.x, o0.y, o0.z, 1f, v0, k0);
            FxDraw.vertex(pose, buf, o1.x, o1.y, o1.z, 1f, v1, k1);
            FxDraw.vertex(pose, buf, i1.x, i1.y, i1.z, 0f, v1, k1);
        }
    }

    /**
     * World up. It is also the fallback normal and the default reference axis when a perpendicular
     * basis is built.
     */
    private static final net.minecraft.world.phys.Vec3 UP = new net.minecraft.world.phys.Vec3(0, 1, 0);

    /**
     * In solid mode brightness is fixed at 1 so opaque passes do not vary; otherwise k sets the
     * strength handed to FxDraw.light.
     */
    private static int light(OrbitalBeamRenderer.Ctx c, float[] rgb, float k) {
        return c.solid ? FxDraw.light(rgb[0], rgb[1], rgb[2], 1f) : FxDraw.light(rgb[0], rgb[1], rgb[2], k);
    }

    /**
     * Short forms of FxDraw.smooth and FxDraw.phase, used by every time ramp below.
     */
    private static float sm(float x) { return FxDraw.smooth(x); }
    private static float ph(float t, float a, float b) { return FxDraw.phase(t, a, b); }

    /**
     * Fixed horizontal axes; passing X and Z to ring lays the ring flat in the world XZ plane.
     */
    private static final org.joml.Vector3f X = new org.joml.Vector3f(1, 0, 0);
    private static final org.joml.Vector3f Z = new org.joml.Vector3f(0, 0, 1);

    /**
     * Returns two perpendicular unit vectors spanning a ring plane. The X and Z axes are first
     * tilted about X by tilt, then turned about Y by yaw. With tilt 0 the plane stays horizontal
     * for any yaw.
     */
    private static org.joml.Vector3f[] frame(float yaw, float tilt) {
        org.joml.Quaternionf q = new org.joml.Quaternionf().rotateY(yaw).rotateX(tilt);
        return new org.joml.Vector3f[]{
                q.transform(new org.joml.Vector3f(1, 0, 0)),
                q.transform(new org.joml.Vector3f(0, 0, 1))};
    }

    /**
     * Closed tube along a polyline. For each pair of consecutive points it builds a ring of n
     * quads around that segment's axis, with radii[k] at the start and radii[k + 1] at the end, so
     * the tube can taper. The cross-section basis is rebuilt for each segment, so each segment
     * stands on its own. Texture u runs once around and v is the point index times vScale. Colours
     * are picked by index around the circumference, as in ring.
     */
    private static void tube(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                             Far f, net.minecraft.world.phys.Vec3[] pts, float[] radii, int n, float spin,
                             int[] cols, int col, float vScale) {
        for (int k = 0; k < pts.length - 1; k++) {
            net.minecraft.world.phys.Vec3 axis = pts[k + 1].subtract(pts[k]);
            double l = axis.length();
            // Skips segments too short to give a direction, such as repeated points, rather than
            // normalising a zero vector.
            if (l < 1e-5) continue;
            net.minecraft.world.phys.Vec3 ax = axis.scale(1 / l);
            // For a nearly vertical axis (|y| > 0.9) the cross product with UP would be tiny, so X
            // is used as the reference instead. p1 and p2 then form a unit basis at right angles
            // to the axis.
            net.minecraft.world.phys.Vec3 ref = Math.abs(ax.y) > 0.9 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : UP;
            net.minecraft.world.phys.Vec3 p1 = ax.cross(ref).normalize();
            net.minecraft.world.phys.Vec3 p2 = ax.cross(p1).normalize();
            for (int i = 0; i < n; i++) {
                float t0 = spin + Mth.TWO_PI * i / n;
                float t1 = spin + Mth.TWO_PI * (i + 1) / n;
                net.minecraft.world.phys.Vec3 d0 = p1.scale(Mth.cos(t0)).add(p2.scale(Mth.sin(t0)));
                net.minecraft.world.phys.Vec3 d1 = p1.scale(Mth.cos(t1)).add(p2.scale(Mth.sin(t1)));
                int c0 = cols == null ? col : cols[i % cols.length];
                int c1 = cols == null ? col : cols[(i + 1) % cols.length];
                net.minecraft.world.phys.Vec3 a0 = f.at(pts[k].add(d0.scale(radii[k])));
                net.minecraft.world.phys.Vec3 a1 = f.at(pts[k].add(d1.scale(radii[k])));
                net.minecraft.world.phys.Vec3 b1 = f.at(pts[k + 1].add(d1.scale(radii[k + 1])));
                net.minecraft.world.phys.Vec3 b0 = f.at(pts[k + 1].add(d0.scale(radii[k + 1])));
                float u0 = (float) i / n, u1 = (float) (i + 1) / n;
                FxDraw.vertex(pose, buf, a0.x, a0.y, a0.z, u0, k * vScale, c0);
                FxDraw.vertex(pose, buf, a1.x, a1.y, a1.z, u1, k * vScale, c1);
                FxDraw.vertex(pose, buf, b1.x, b1.y, b1.z, u1, (k + 1) * vScale, c1);
                FxDraw.vertex(pose, buf, b0.x, b0.y, b0.z, u0, (k + 1) * vScale, c0);
            }
        }
    }

    /**
     * Same surface as tube, but in one colour and with vOff added to every v. Callers pass an
     * offset that changes with t, so the texture scrolls along the beam: −t × 0.32 moves it 0.32
     * texture units per tick while spin turns it around the axis.
     */
    private static void tubeFlow(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                                 Far f, net.minecraft.world.phys.Vec3[] pts, float[] radii, int n, float spin,
                                 int col, float vScale, float vOff) {
        for (int k = 0; k < pts.length - 1; k++) {
            net.minecraft.world.phys.Vec3 axis = pts[k + 1].subtract(pts[k]);
            double l = axis.length();
            if (l < 1e-5) continue;
            net.minecraft.world.phys.Vec3 ax = axis.scale(1 / l);
            net.minecraft.world.phys.Vec3 ref = Math.abs(ax.y) > 0.9 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : UP;
            net.minecraft.world.phys.Vec3 p1 = ax.cross(ref).normalize();
            net.minecraft.world.phys.Vec3 p2 = ax.cross(p1).normalize();
            for (int i = 0; i < n; i++) {
                float t0 = spin + Mth.TWO_PI * i / n;
                float t1 = spin + Mth.TWO_PI * (i + 1) / n;
                net.minecraft.world.phys.Vec3 d0 = p1.scale(Mth.cos(t0)).add(p2.scale(Mth.sin(t0)));
                net.minecraft.world.phys.Vec3 d1 = p1.scale(Mth.cos(t1)).add(p2.scale(Mth.sin(t1)));
                net.minecraft.world.phys.Vec3 a0 = f.at(pts[k].add(d0.scale(radii[k])));
                net.minecraft.world.phys.Vec3 a1 = f.at(pts[k].add(d1.scale(radii[k])));
                net.minecraft.world.phys.Vec3 b1 = f.at(pts[k + 1].add(d1.scale(radii[k + 1])));
                net.minecraft.world.phys.Vec3 b0 = f.at(pts[k + 1].add(d0.scale(radii[k + 1])));
                float u0 = (float) i / n, u1 = (float) (i + 1) / n;
                FxDraw.vertex(pose, buf, a0.x, a0.y, a0.z, u0, k * vScale + vOff, col);
                FxDraw.vertex(pose, buf, a1.x, a1.y, a1.z, u1, k * vScale + vOff, col);
                FxDraw.vertex(pose, buf, b1.x, b1.y, b1.z, u1, (k + 1) * vScale + vOff, col);
                FxDraw.vertex(pose, buf, b0.x, b0.y, b0.z, u0, (k + 1) * vScale + vOff, col);
            }
        }
    }

    /**
     * Upper half of an ellipsoid around c, with its height scaled by squash. It has rings bands
     * from the top pole (theta 0) down to the equator (theta pi/2), each with segs quads around.
     * Brightness is k times an edge factor, (1 − |n · view|)^power, so the surface glows where it
     * is seen edge-on and fades where it faces the camera. With power 5, a facing of 0.5 gives
     * 0.5^5 ≈ 0.031, and a facing of 0 gives the full k. light chooses FxDraw.light over
     * FxDraw.shade.
     */
    private static void shell(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                              Far f, net.minecraft.world.phys.Vec3 c, double r, double squash, int rings, int segs,
                              float[] rgb, float k, float power, boolean light) {
        // Shells too small or too faint to matter are skipped outright.
        if (r < 0.5 || k <= 0.002f) return;
        for (int i = 0; i < rings; i++) {
            double th0 = Math.PI / 2 * i / rings, th1 = Math.PI / 2 * (i + 1) / rings;
            for (int j = 0; j < segs; j++) {
                double ph0 = Math.PI * 2 * j / segs, ph1 = Math.PI * 2 * (j + 1) / segs;
                net.minecraft.world.phys.Vec3[] q = {
                        new net.minecraft.world.phys.Vec3(Math.sin(th0) * Math.cos(ph0), Math.cos(th0) * squash, Math.sin(th0) * Math.sin(ph0)),
                        new net.minecraft.world.phys.Vec3(Math.sin(th0) * Math.cos(ph1), Math.cos(th0) * squash, Math.sin(th0) * Math.sin(ph1)),
                        new net.minecraft.world.phys.Vec3(Math.sin(th1) * Math.cos(ph1), Math.cos(th1) * squash, Math.sin(th1) * Math.sin(ph1)),
                        new net.minecraft.world.phys.Vec3(Math.sin(th1) * Math.cos(ph0), Math.cos(th1) * squash, Math.sin(th1) * Math.sin(ph0)),
                };
                // u wraps the texture four times around and v runs 0..1 from the pole to the
                // equator. The table lists u and v for the four corners in the same order as q.
                float[] uv = {(float) j / segs * 4f, (float) i / rings, (float) (j + 1) / segs * 4f, (float) i / rings,
                        (float) (j + 1) / segs * 4f, (float) (i + 1) / rings, (float) j / segs * 4f, (float) (i + 1) / rings};
                for (int v = 0; v < 4; v++) {
                    // n is the unit direction from the centre, and view is the unit vector from
                    // the vertex to the camera. A vertex that sits on the camera counts as fully
                    // facing it.
                    net.minecraft.world.phys.Vec3 n = q[v].normalize();
                    net.minecraft.world.phys.Vec3 p = c.add(q[v].scale(r));
                    net.minecraft.world.phys.Vec3 view = f.cam.subtract(p);
                    double vl = view.length();
                    double facing = vl < 1e-4 ? 1.0 : Math.abs(n.dot(view.scale(1.0 / vl)));
                    float edge = (float) Math.pow(1.0 - facing, power);
                    int col = light ? FxDraw.light(rgb[0], rgb[1], rgb[2], k * edge)
                                    : FxDraw.shade(rgb[0], rgb[1], rgb[2], k * edge);
                    // Only the emitted position is pulled in; the facing term above uses the real
                    // position.
                    net.minecraft.world.phys.Vec3 at = f.at(p);
                    FxDraw.vertex(pose, buf, at.x, at.y, at.z, uv[v * 2], uv[v * 2 + 1], col);
                }
            }
        }
    }

    /**
     * Sphere drawn at a pulled centre, with the radius shrunk by the same factor.
     */
    private static void ball(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                             Far f, net.minecraft.world.phys.Vec3 at, float r, float spin, float tilt, int col,
                             int rings, int segs) {
        FxDraw.sphere(pose, buf, f.at(at), r * f.k(at), spin, tilt, col, rings, segs);
    }

    /**
     * Ring-shaped tube around a vertical axis through at: n quads around the main circle of radius
     * R, times m quads around the tube of radius r. roll turns the cross-section, so a roll that
     * changes with time makes the ring appear to roll over. squash flattens the cross-section
     * vertically. u tiles four times around the main circle and v once around the tube, and every
     * vertex is pulled in separately.
     */
    private static void torus(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                              Far f, net.minecraft.world.phys.Vec3 at, float R, float r, float squash,
                              int n, int m, float roll, int col) {
        for (int i = 0; i < n; i++) {
            float a0 = Mth.TWO_PI * i / n, a1 = Mth.TWO_PI * (i + 1) / n;
            for (int j = 0; j < m; j++) {
                float b0 = Mth.TWO_PI * j / m + roll, b1 = Mth.TWO_PI * (j + 1) / m + roll;
                net.minecraft.world.phys.Vec3 p00 = torusPt(at, R, r, squash, a0, b0);
                net.minecraft.world.phys.Vec3 p10 = torusPt(at, R, r, squash, a1, b0);
                net.minecraft.world.phys.Vec3 p11 = torusPt(at, R, r, squash, a1, b1);
                net.minecraft.world.phys.Vec3 p01 = torusPt(at, R, r, squash, a0, b1);
                net.minecraft.world.phys.Vec3 q00 = f.at(p00), q10 = f.at(p10), q11 = f.at(p11), q01 = f.at(p01);
                float u0 = (float) i / n * 4, u1 = (float) (i + 1) / n * 4;
                float v0 = (float) j / m, v1 = (float) (j + 1) / m;
                FxDraw.vertex(pose, buf, q00.x, q00.y, q00.z, u0, v0, col);
                FxDraw.vertex(pose, buf, q10.x, q10.y, q10.z, u1, v0, col);
                FxDraw.vertex(pose, buf, q11.x, q11.y, q11.z, u1, v1, col);
                FxDraw.vertex(pose, buf, q01.x, q01.y, q01.z, u0, v1, col);
            }
        }
    }

    /**
     * Point on the torus for main angle a and tube angle b: horizontal distance R + r·cos b and
     * height r·squash·sin b. With R 10, r 2 and b 0 the point lies 12 from the axis at centre
     * height; with b = pi/2 it lies 10 out and 2·squash up.
     */
    private static net.minecraft.world.phys.Vec3 torusPt(net.minecraft.world.phys.Vec3 at, float R, float r,
                                                         float squash, float a, float b) {
        double rr = R + r * Mth.cos(b);
        return at.add(Math.cos(a) * rr, r * squash * Mth.sin(b), Math.sin(a) * rr);
    }

    /**
     * Returns n colours stepping evenly through one full hue cycle from h0. The last colour is one
     * step short of the first, so a ring that cycles them joins without a seam.
     */
    private static int[] rainbowCols(OrbitalBeamRenderer.Ctx c, int n, float h0, float k) {
        int[] o = new int[n];
        for (int i = 0; i < n; i++) o[i] = light(c, hue(h0 + i / (float) n), k);
        return o;
    }

    /**
     * Short forging sequence at the local origin, keyed to t, with forged = 210 as the climax.
     * Before the climax, three tilted coloured rings spin ever faster and tighten, nine streams
     * curve in from 7 blocks out, and a beating core grows. At forged a flash and two expanding
     * rainbow rings burst out, and then a small spinning rainbow ring fades over 50 ticks.
     */
    private static void ritual(OrbitalBeamRenderer.Ctx c) {
        float t = c.s.t;
        int forged = 210;
        Far f = new Far(c.cam);
        net.minecraft.world.phys.Vec3 o = net.minecraft.world.phys.Vec3.ZERO;
        // in fades the effect in over the first 20 ticks. close is 1 − 0.38 times the smoothed
        // ramp from 140 to forged, so the rings shrink by up to 38% as the climax nears. after is
        // the fade that follows forged.
        float in = sm(t / 20f);
        float close = 1f - 0.38f * sm((t - 140f) / (forged - 140f));
        float after = t > forged ? 1f - sm((t - forged) / 50f) : 1f;
        if (t < forged + 4) {
            // Spin speed grows with both t and t²: at t = 100 it is 0.020 + 0.09 + 0.04 = 0.15,
            // and at t = 200 it is 0.020 + 0.18 + 0.16 = 0.36. The rings keep drawing for 4 ticks
            // past forged so they overlap the flash.
            float speed = 0.020f + 0.0009f * t + 0.000004f * t * t;
            for (int i = 0; i < 3; i++) {
                float[] rgb = i == 0 ? new float[]{1f, 0.25f, 0.25f}
                                     : (i == 1 ? new float[]{0.3f, 1f, 0.4f} : new float[]{0.3f, 0.45f, 1f});
                // Ring i has radius 1.15 + 0.5i before in and close apply, so 1.15, 1.65 and 2.15.
                // Even rings spin one way and odd rings the other, and outer rings spin faster.
                // Each ring's yaw drifts with t and its tilt differs and wobbles, so the three
                // planes never line up.
                float r = (1.15f + 0.5f * i) * in * close;
                float spin = (i % 2 == 0 ? 1f : -1f) * t * speed * (1f + 0.3f * i);
                org.joml.Vector3f[] fr = frame(t * 0.013f * (i + 1) + i * 2.1f, 0.60f + 0.7f * i + 0.2f * Mth.sin(t * 0.03f + i));
                float k = 1.4f + 0.6f * Mth.sin(t * 0.3f + i * 2f);
                // Solid mode draws one thin band. Otherwise a glyph band tiled six times around is
                // drawn, plus a thin bright rim spinning the other way.
                if (c.solid) {
                    c.draw(3, FxDraw.SOLID, (pose, buf) ->
                            ring(pose, buf, f, o, fr[0], fr[1], r - 0.04f, r + 0.04f, 48, 1f, spin, null, light(c, rgb, 1f)));
                } else {
                    c.draw(1, GLYPHS.get(), (pose, buf) ->
                            ring(pose, buf, f, o, fr[0], fr[1], r * 0.82f, r, 48, 6f, spin, null, light(c, rgb, k)));
                    c.draw(3, FxDraw.RING.get(), (pose, buf) ->
                            ring(pose, buf, f, o, fr[0], fr[1], r - 0.05f, r + 0.07f, 48, 2f, -spin, null, light(c, rgb, 1.2f)));
                }
            }
        }
        // Nine streams run from points 7 blocks from the origin to the origin itself, with colours
        // cycling red, green and blue. Their horizontal angles are spread evenly and drift with t,
        // and each stream's elevation is fixed by sin(1.7i) × 0.9.
        if (t > 18 && t < forged) {
            float k = ph(t, 18, forged);
            int n = 9;
            for (int i = 0; i < n; i++) {
                float[] rgb = i % 3 == 0 ? new float[]{1f, 0.3f, 0.3f} : (i % 3 == 1 ? new float[]{0.35f, 1f, 0.45f} : new float[]{0.35f, 0.5f, 1f});
                double a = i * Math.PI * 2 / n + t * 0.02;
                double b = Math.sin(i * 1.7) * 0.9;
                net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(
                        Math.cos(a) * Math.cos(b), Math.sin(b), Math.sin(a) * Math.cos(b)).scale(7.0);
                // The middle control point sits halfway in and is pushed 2.2 blocks sideways along
                // the perpendicular (−z, 0.2y, x), so each stream curves instead of running
                // straight.
                net.minecraft.world.phys.Vec3 mid = from.scale(0.5).add(new net.minecraft.world.phys.Vec3(-from.z, from.y * 0.2, from.x).normalize().scale(2.2));
                net.minecraft.world.phys.Vec3[] pts = new net.minecraft.world.phys.Vec3[13];
                float[] w = new float[13];
                int[] cols = new int[13];
                // head is the position of a bright pulse running along the stream, in 0..1. It
                // moves faster as k rises and is offset per stream, so the pulses never line up.
                float head = (t * (0.04f + 0.05f * k) + i * 0.37f) % 1f;
                for (int j = 0; j <= 12; j++) {
                    double s = j / 12.0;
                    // The curve is sampled at 13 points with EndingScript.bezier, from the outer
                    // point (s = 0) to the origin (s = 1), and the width halves toward the origin.
                    pts[j] = EndingScript.bezier(from, from.lerp(mid, 0.6), mid, o, s);
                    w[j] = (c.solid ? 0.05f : 0.16f) * (1f - 0.5f * (float) s);
                    // Gaussian bump around head: 1/7 ≈ 0.143 away from head the exponent is −1, so
                    // the pulse there is about 0.37 of its peak.
                    float pulse = (float) Math.exp(-Math.pow((s - head) * 7.0, 2));
                    cols[j] = light(c, rgb, (0.3f + 1.6f * pulse) * k);
                }
                c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(),
                        (pose, buf) -> ribbon(pose, buf, f, pts, w, cols, 0, 1f, 0f));
            }
        }
        if (t < forged + 2) {
            // The core's beat frequency rises with t, so the heartbeat quickens toward forged. Its
            // size grows from 0.6 to 2 times the beat as ph goes from 20 to forged.
            float beat = 0.7f + 0.3f * Mth.sin(t * (0.2f + 0.012f * t));
            float size = (0.6f + 1.4f * ph(t, 20, forged)) * beat * in;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID, (pose, buf) ->
                        FxDraw.sphere(pose, buf, o, 0.12f * size, t * 0.1f, 0.3f, FxDraw.light(1f, 1f, 1f, 1f), 6, 8));
            } else {
                float[] h = hue(t * 0.02f);
                c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                    FxDraw.billboard(pose, buf, o, c.right, c.up, size * 1.6f, t * 0.05f, FxDraw.light(1f, 1f, 1f, 1.2f));
                    FxDraw.billboard(pose, buf, o, c.right, c.up, size * 3.2f, -t * 0.03f, FxDraw.light(h[0], h[1], h[2], 0.7f));
                });
            }
        }
        // Burst for 70 ticks after forged. u runs 0..1 over that span, fl = (1 − u)² fades fast,
        // and the ring radius r = 1 + 11√u races out early and then slows. At u = 0.25, r = 6.5
        // and fl = 0.5625.
        if (t >= forged && t < forged + 70) {
            float u = (t - forged) / 70f;
            float fl = (1f - u) * (1f - u);
            float r = 1f + 11f * (float) Math.sqrt(u);
            if (c.solid) {
                c.draw(3, FxDraw.SOLID, (pose, buf) ->
                        FxDraw.sphere(pose, buf, o, 0.9f * fl + 0.05f, t * 0.1f, 0.3f, FxDraw.light(1f, 1f, 1f, 1f), 8, 12));
                c.draw(3, FxDraw.SOLID, (pose, buf) ->
                        ring(pose, buf, f, o, X, Z, r - 0.06f, r + 0.06f, 64, 1f, 0f, rainbowCols(c, 64, t * 0.01f, 1f), 0));
            } else {
                c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                        FxDraw.billboard(pose, buf, o, c.right, c.up, 16f * fl + 1f, 0f, FxDraw.light(1f, 1f, 1f, 2f * fl)));
                c.draw(3, FxDraw.RING.get(), (pose, buf) -> {
                    // Draws two rainbow rings: one flat, one in a fixed tilted frame with its hues
                    // half a cycle apart. Both dim as 1 − u.
                    ring(pose, buf, f, o, X, Z, r * 0.8f, r, 64, 6f, 0f, rainbowCols(c, 64, t * 0.01f, 1.6f * (1f - u)), 0);
                    org.joml.Vector3f[] fr = frame(0.7f, 1.2f);
                    ring(pose, buf, f, o, fr[0], fr[1], r * 0.6f, r * 0.72f, 64, 4f, 0f, rainbowCols(c, 64, t * 0.01f + 0.5f, 1.2f * (1f - u)), 0);
                });
            }
        }
        // After the burst, a small flat rainbow ring keeps spinning until after drops to 0.01; it
        // has no solid-mode version.
        if (t > forged && after > 0.01f && !c.solid) {
            float spin = t * 0.08f;
            c.draw(3, FxDraw.RING.get(), (pose, buf) ->
                    ring(pose, buf, f, o, X, Z, 0.7f, 0.95f, 32, 2f, spin, rainbowCols(c, 32, t * 0.02f, 1.2f * after), 0));
        }
    }

    /**
     * Main timeline. The state's fields are packed into OmniScript.Anchors around the local
     * origin, and each phase is drawn while t is inside its window, so several phases overlap. The
     * windows are: beacon below 130, station from 50 on, entry 106–492, converge 330–1040 and
     * beams 548–1030. In 820–980 either watcher or overdrive runs, chosen by a.helped, and nova
     * runs from 960 on. The calls here set the order in which the phases submit geometry.
     */
    private static void show(OrbitalBeamRenderer.Ctx c) {
        OrbitalBeamRenderer.State s = c.s;
        float t = s.t;
        OmniScript.Anchors a = new OmniScript.Anchors(
                net.minecraft.world.phys.Vec3.ZERO,
                s.to, s.aux, (float) s.aux2.x, (float) s.aux2.y, (float) s.aux2.z, s.power);
        Far f = new Far(c.cam);
        if (t < 130) beacon(c, f, a, t);
        if (t >= 50) station(c, f, a, t);
        if (t >= 106f && t < 492f) entry(c, f, a, t);
        if (t >= 330f && t < 1040f) converge(c, f, a, t);
        if (t >= 548f && t < 1030f) beams(c, f, a, t);
        if (a.helped && t >= 820 && t < 980) watcher(c, f, a, t);
        if (!a.helped && t >= 820 && t < 980) overdrive(c, f, a, t);
        if (t >= 960f) nova(c, f, a, t);
    }

    /**
     * Rainbow beam from the muzzle toward the station's current position. It grows to 900 blocks
     * over the first 18 ticks and fades out between 110 and 130. If OmniScript.firstBlocked
     * reports a hit along the beam, a burning flare is drawn 0.6 blocks before that point; the
     * beam ribbon itself still spans its full length.
     */
    private static void beacon(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        net.minecraft.world.phys.Vec3 m = a.muzzle();
        net.minecraft.world.phys.Vec3 star = OmniScript.stationAt(a, t);
        net.minecraft.world.phys.Vec3 dir = star.subtract(m).normalize();
        float grow = sm(t / 18f);
        float fade = 1f - sm((t - 110f) / 20f);
        double len = 900.0 * grow;
        net.minecraft.world.phys.Vec3[] pts = line(m, m.add(dir.scale(len)), 24);
        // hit is used as a fraction of len: with len 900 and hit 0.25, the flare sits 224.4 blocks
        // out. Beams of 2 blocks or less skip the check and get −1, which means no flare.
        double hit = len > 2.0 ? OmniScript.firstBlocked(a, m, m.add(dir.scale(len))) : -1;
        if (hit > 0 && !c.solid) {
            net.minecraft.world.phys.Vec3 at = m.add(dir.scale(len * hit - 0.6));
            float burn = (0.85f + 0.15f * Mth.sin(t * 1.7f)) * fade;
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                board(pose, buf, c, f, at, 6f + 1.5f * Mth.sin(t * 0.9f), t * 0.13f, FxDraw.light(1f, 0.95f, 1f, 1.6f * burn));
                board(pose, buf, c, f, at, 16f, -t * 0.05f, FxDraw.light(0.85f, 0.55f, 1f, 0.7f * burn));
            });
        }
        int n = pts.length;
        int[] cols = new int[n];
        for (int i = 0; i < n; i++) {
            // A brightness wave travels along the 25 points while the hue shifts 0.04 per point,
            // so the beam shows a moving rainbow.
            float pulse = 0.6f + 0.4f * Mth.sin(i * 0.9f - t * 0.8f);
            cols[i] = light(c, hue(t * 0.02f + i * 0.04f), 1.6f * pulse * fade);
        }
        if (c.solid) {
            c.draw(3, FxDraw.SOLID, (pose, buf) -> ribbon(pose, buf, f, pts, fill(n, 0.12f), cols, 0, 1f, 0f));
        } else {
            int[] glow = new int[n];
            for (int i = 0; i < n; i++) glow[i] = light(c, hue(t * 0.02f + i * 0.04f), 0.5f * fade);
            // Non-solid mode layers a wide faint glow, 3.2 blocks wide, under a 0.7-wide streak,
            // and adds a flare at the muzzle.
            c.draw(1, FxDraw.GLOW.get(), (pose, buf) -> ribbon(pose, buf, f, pts, fill(n, 3.2f), glow, 0, 0.05f, 0f));
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> ribbon(pose, buf, f, pts, fill(n, 0.7f), cols, 0, 1f, 0f));
            c.draw(3, FxDraw.FLARE.get(), (pose, buf) -> FxDraw.billboard(pose, buf, m, c.right, c.up,
                    1.6f + 0.4f * Mth.sin(t * 0.7f), t * 0.1f, FxDraw.light(1f, 1f, 1f, 1.4f * fade)));
        }
    }

    /**
     * Draws the station model and its lights. The centre is pulled in by Far, and its factor k
     * becomes the model's scale. q turns model −Y onto the station's down direction. The model is
     * drawn inside a pushed pose (translate, rotate, then scale by k), so the lamp, tip and
     * thruster positions below are in model units.
     */
    private static void station(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        net.minecraft.world.phys.Vec3 sc = OmniScript.stationAt(a, t);
        net.minecraft.world.phys.Vec3 down = OmniScript.stationDown(a, t);
        net.minecraft.world.phys.Vec3 at = f.at(sc);
        float k = f.k(sc);
        org.joml.Quaternionf q = new org.joml.Quaternionf()
                .rotationTo(new org.joml.Vector3f(0, -1, 0), new org.joml.Vector3f((float) down.x, (float) down.y, (float) down.z));
        // The camera's offset from the pulled centre is divided by k and rotated back by the
        // inverse of q. That puts the camera in the model's own units and frame, which thrusters
        // needs to face its pillars.
        org.joml.Vector3f cl = new org.joml.Quaternionf(q).conjugate()
                .transform(new org.joml.Vector3f((float) ((c.cam.x - at.x) / k), (float) ((c.cam.y - at.y) / k), (float) ((c.cam.z - at.z) / k)));
        net.minecraft.world.phys.Vec3 camLocal = new net.minecraft.world.phys.Vec3(cl.x, cl.y, cl.z);
        float unfold = OmniScript.unfold(t);
        float spin = OmniScript.ringSpin(t);
        // Before 140 the distant station shows as a twinkling star: g fades in from 50 and out
        // from 120. Its size is tied to f.far rather than the real distance, so it looks the same
        // on screen wherever the station is. With far 150, sz is 150 × 0.022 = 3.3 times a factor
        // between 0.7 and 1.3. Non-solid mode draws two flares and a four-point cross of streaks
        // along the camera axes.
        if (t < 140) {
            float g = sm((t - 60f + 10f) / 30f) * (1f - sm((t - 110f - 10f) / 20f));
            float tw = 0.75f + 0.25f * Mth.sin(t * 1.3f) * Mth.sin(t * 0.57f);
            float sz = (float) (f.far * 0.022) * (0.7f + 0.6f * sm((t - 85f) / 25f));
            if (g > 0.01f) {
                if (c.solid) {
                    c.draw(3, FxDraw.SOLID, (pose, buf) ->
                            FxDraw.sphere(pose, buf, at, sz * 0.12f, 0, 0, FxDraw.light(1f, 1f, 1f, 1f), 6, 8));
                } else {
                    float[] h = hue(t * 0.03f);
                    c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                        FxDraw.billboard(pose, buf, at, c.right, c.up, sz, 0f, FxDraw.light(1f, 1f, 1f, 1.6f * g * tw));
                        FxDraw.billboard(pose, buf, at, c.right, c.up, sz * 2.4f, t * 0.01f, FxDraw.light(h[0], h[1], h[2], 0.5f * g));
                    });
                    c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                        for (int i = 0; i < 2; i++) {
                            org.joml.Vector3f dir = i == 0 ? c.right : c.up;
                            net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(dir.x, dir.y, dir.z).scale(sz * 2.2f);
                            FxDraw.ribbon(pose, buf, new net.minecraft.world.phys.Vec3[]{at.subtract(d), at, at.add(d)},
                                    new float[]{0f, sz * 0.08f, 0f}, null, FxDraw.light(1f, 1f, 1f, 1.3f * g * tw), c.cam, 1f, 0f);
                        }
                    });
                }
            }
        }
        // When 150 model units would shrink below 0.3 blocks, the model and its lights are
        // skipped. The pose stack has not been pushed yet, so returning here keeps push and pop
        // paired.
        if (k * 150.0 < 0.3) return;
        var ps = c.ps;
        ps.pushPose();
        ps.translate(at.x, at.y, at.z);
        ps.rotate(q);
        ps.scale(k, k, k);
        int lit = net.minecraft.util.LightCoordsUtil.pack(5, 15);
        // Arm geometry depends on unfold and is rebuilt every frame, while body and ring come from
        // Sentinel's cache. Only the ring pass gets spin, so the ring turns about the model's Y
        // axis while the rest stays still.
        List<float[]> arms = Sentinel.arms(unfold, t);
        c.draw(0, HULL, (pose, buf) -> {
            Sentinel.emit(pose, buf, Sentinel.body(), null, lit, -1);
            Sentinel.emit(pose, buf, Sentinel.ring(), spin, lit, -1);
            Sentinel.emit(pose, buf, arms, null, lit, -1);
        });
        // The hull is drawn twice: first a lit cutout pass with colour −1, then an emissive
        // overlay. The overlay's strength is wake times flick. wake is 0.35 until 300 and then
        // rises to 1 over 30 ticks. flick drops to 0.3 during 960–1020 on ticks whose hash is not
        // above 0.4.
        float wake = t < 300f ? 0.35f : 0.35f + 0.65f * sm((t - 300f) / 30f);
        float flick = t > 960f && t < 1020f ? (FxDraw.hash(Mth.floor(t)) > 0.4f ? 1f : 0.3f) : 1f;
        int glowCol = FxDraw.light(1f, 1f, 1f, wake * flick);
        c.draw(1, HULL_GLOW.get(), (pose, buf) -> {
            Sentinel.emit(pose, buf, Sentinel.body(), null, 15728880, glowCol);
            Sentinel.emit(pose, buf, Sentinel.ring(), spin, 15728880, glowCol);
            Sentinel.emit(pose, buf, arms, null, 15728880, glowCol);
        });
        // Lamp positions in model units and their colours, kept in two parallel lists that must
        // stay the same length.
        java.util.List<net.minecraft.world.phys.Vec3> lamps = new java.util.ArrayList<>();
        java.util.List<float[]> lampCols = new java.util.ArrayList<>();
        // The side lamps flash for 5 of every 30 ticks: red at −74 and green at +74, the centres
        // of the LAMP boxes at the wing ends.
        boolean blink = Mth.floor(t) % 30 < 5;
        if (blink) {
            lamps.add(new net.minecraft.world.phys.Vec3(-74, 22, 0)); lampCols.add(RED);
            lamps.add(new net.minecraft.world.phys.Vec3(74, 22, 0)); lampCols.add(new float[]{0.30f, 1f, 0.40f});
        }
        // The top lamp double-flashes every 40 ticks, on ticks 0–1 and 6–7 of the cycle, at the
        // LAMP box above the mast.
        int st = Mth.floor(t) % 40;
        if (st < 2 || (st > 5 && st < 8)) { lamps.add(new net.minecraft.world.phys.Vec3(0, 65, 0)); lampCols.add(WHITE); }
        // After 300, eight amber lamps sit on the ring at radius 43.2, just outside its 43-unit
        // outer face, and turn with the same spin.
        if (t > 300f) {
            for (int i = 0; i < 8; i++) {
                float aa = spin + i * Mth.TWO_PI / 8f;
                lamps.add(new net.minecraft.world.phys.Vec3(Mth.cos(aa) * 43.2, 4.0, Mth.sin(aa) * 43.2));
                lampCols.add(new float[]{1f, 0.7f, 0.3f});
            }
        }
        // Tip lamps appear once the arms are more than 5% unfolded. They move 50% of the way from
        // cyan to white while charged (460–960) and 25% otherwise.
        for (float[] tip : Sentinel.tips(unfold)) {
            if (unfold > 0.05f) {
                lamps.add(new net.minecraft.world.phys.Vec3(tip[0], tip[1], tip[2]));
                float charge = t > 460f && t < 960f ? 1f : 0.5f;
                lampCols.add(mix(CYAN, WHITE, charge * 0.5f));
            }
        }
        if (c.solid) {
            c.draw(3, FxDraw.SOLID, (pose, buf) -> {
                for (int i = 0; i < lamps.size(); i++) {
                    float[] col = lampCols.get(i);
                    FxDraw.sphere(pose, buf, lamps.get(i), 0.9f, 0f, 0f, FxDraw.light(col[0], col[1], col[2], 1f), 4, 6);
                }
            });
        } else {
            // Lamp flares are drawn in model units, so their world size is 7 × lk × k. lk grows as
            // k shrinks, which keeps the lamps visible far off: at k = 0.05, lk = 7 and the flare
            // is 7 × 7 × 0.05 = 2.45 blocks. For any k of 0.35 or more, lk stays at 1.
            float lk = Math.max(1f, 0.35f / Math.max(k, 0.01f));
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                for (int i = 0; i < lamps.size(); i++) {
                    float[] col = lampCols.get(i);
                    net.minecraft.world.phys.Vec3 lp = lamps.get(i);
                    // The camera axes are rotated back by the inverse of q so the billboards still
                    // face the camera inside the rotated pose.
                    org.joml.Vector3f r = new org.joml.Quaternionf(q).conjugate().transform(new org.joml.Vector3f(c.right));
                    org.joml.Vector3f u = new org.joml.Quaternionf(q).conjugate().transform(new org.joml.Vector3f(c.up));
                    FxDraw.billboard(pose, buf, lp, r, u, 7f * lk, 0f, FxDraw.light(col[0], col[1], col[2], 1.6f));
                }
            });
        }
        // Thruster burn is full during 232–300 and falls linearly to 0 by 320, so t = 310 gives
        // 0.5. It then idles at 0.18 until 1390, when it ramps toward 1.2 over 12 ticks. Before
        // 232 it is 0.
        float burn = (t >= 232f && t < 320f)
                ? (t < 300f ? 1f : 1f - (t - 300f) / 20f)
                : (t >= 1390f ? sm((t - 1390f) / 12f) * 1.2f
                : (t > 300f ? 0.18f : 0f));
        if (burn > 0.01f) thrusters(c, t, burn, camLocal);
        // This pop closes the push above; everything drawn since then used the station's model
        // transform.
        ps.popPose();
    }

    /**
     * Four exhaust pillars start at the nozzle boxes, at radius 8.5 and angles 45°, 135°, 225° and
     * 315°, from model y −22, and reach downward. len is 18 + 40 × burn, which is 58 at full burn
     * and 25.2 at the idle 0.18. Each nozzle trims it by a flicker factor from FxDraw.hash that
     * changes every half tick. camLocal is passed to FxDraw.pillar for every pillar.
     */
    private static void thrusters(OrbitalBeamRenderer.Ctx c, float t, float burn, net.minecraft.world.phys.Vec3 camLocal) {
        float len = 18f + 40f * burn;
        for (int i = 0; i < 4; i++) {
            double aa = Math.PI / 4 + i * Math.PI / 2;
            double nx = Math.cos(aa) * 8.5, nz = Math.sin(aa) * 8.5;
            float fl = 0.85f + 0.15f * FxDraw.hash(Mth.floor(t * 2f) + i * 7f);
            float l = len * fl;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID, (pose, buf) ->
                        FxDraw.pillar(pose, buf, nx, -22.0 - l, -22, nz, 1.4f * burn, camLocal,
                                FxDraw.light(0.6f, 0.8f, 1f, 1f), FxDraw.light(1f, 1f, 1f, 1f)));
            } else {
                // Non-solid mode draws a wide soft glow, 1.2 times as long, under a narrower
                // bright core.
                c.draw(1, FxDraw.GLOW.get(), (pose, buf) ->
                        FxDraw.pillar(pose, buf, nx, -22 - l * 1.2, -22, nz, 9f * burn, camLocal,
                                FxDraw.light(0.3f, 0.5f, 1f, 0f), FxDraw.light(0.5f, 0.75f, 1f, 0.9f * burn)));
                c.draw(3, FxDraw.STREAK.get(), (pose, buf) ->
                        FxDraw.pillar(pose, buf, nx, -22.0 - l, -22, nz, 3.4f * burn, camLocal,
                                FxDraw.light(0.4f, 0.6f, 1f, 0.2f), FxDraw.light(1f, 1f, 1f, 1.8f * burn)));
            }
        }
    }

    /**
     * Atmospheric entry of the station, which explodes at boom = 232. tt holds the time at boom,
     * so after the explosion the trail, smoke and shock ring stay anchored where the station was
     * then. fwd is the direction of travel, taken from a one-tick central difference of
     * OmniScript.stationAt, and falls back to straight down when the station is not moving.
     */
    private static void entry(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        int boom = 232;
        float tt = Math.min(t, boom);
        net.minecraft.world.phys.Vec3 now = OmniScript.stationAt(a, tt);
        net.minecraft.world.phys.Vec3 vel = OmniScript.stationAt(a, tt + 0.5f)
                .subtract(OmniScript.stationAt(a, tt - 0.5f));
        net.minecraft.world.phys.Vec3 fwd = vel.lengthSqr() < 1e-6 ? new net.minecraft.world.phys.Vec3(0, -1, 0) : vel.normalize();
        // heat ramps in from 106 over 30 ticks and drops out in the 10 ticks from 226. It gates
        // the plasma trail and the fireball.
        float heat = sm((t - 110f + 4f) / 30f) * (1f - sm((t - boom + 6f) / 10f));
        int n = 40;
        // span is how many ticks back the trail reaches, capped at 70. Each of the 41 trail points
        // is where the station was that many ticks earlier, so the trail follows the real path.
        float span = Math.min(tt - 110f + 4f, 70f);
        if (span > 1f) {
            net.minecraft.world.phys.Vec3[] pts = new net.minecraft.world.phys.Vec3[n + 1];
            float[] w = new float[n + 1];
            int[] fire = new int[n + 1];
            for (int i = 0; i <= n; i++) {
                float back = span * i / n;
                pts[i] = OmniScript.stationAt(a, tt - back);
                float u = i / (float) n;
                // Width tapers from 70 at the head to 25 at the tail, and falls to 60% of that
                // when heat is 0. Colour goes from white to pale gold over the first 15% of the
                // trail, then to deep red by 75%; at u = 0.5 the second blend is (0.5 − 0.15) /
                // 0.6 ≈ 0.58 of the way. Brightness falls as (1 − u)².
                w[i] = (70f - 45f * u) * (0.6f + 0.4f * heat);
                float[] col = u < 0.15f
                        ? mix(WHITE, new float[]{1f, 0.85f, 0.5f}, u / 0.15f)
                        : mix(new float[]{1f, 0.85f, 0.5f}, new float[]{0.9f, 0.25f, 0.08f}, Math.min(1f, (u - 0.15f) / 0.6f));
                fire[i] = light(c, col, 1.7f * heat * (1f - u) * (1f - u));
            }
            if (heat > 0.01f) {
                if (c.solid) {
                    // Solid mode keeps only the first 12 points, at a quarter of the width, giving
                    // a short stub at the head.
                    float[] ws = new float[n + 1];
                    for (int i = 0; i <= n; i++) ws[i] = w[i] * 0.25f;
                    c.draw(3, FxDraw.SOLID, (pose, buf) ->
                            ribbon(pose, buf, f, java.util.Arrays.copyOf(pts, 12), java.util.Arrays.copyOf(ws, 12),
                                    java.util.Arrays.copyOf(fire, 12), 0, 1f, 0f));
                } else {
                    // A vOff of −t × 0.05 scrolls the plasma texture along the trail.
                    c.draw(1, PLASMA.get(), (pose, buf) ->
                            ribbon(pose, buf, f, pts, w, fire, 0, 0.01f, -t * 0.05f));
                }
            }
        }
        // Smoke fades in from 130 and lingers, fading over about 200 ticks from boom + 60. It is
        // laid from tick 116 up to 8 ticks before tt. Each sample rises 0.08 blocks and widens 0.5
        // per tick since it was laid, so a sample from t = 150, seen at t = 200, is 4 blocks
        // higher and 65 wide.
        float smokeA = sm((t - 110f - 20f) / 30f) * (1f - sm((t - boom - 60f) / 200f));
        if (smokeA > 0.01f) {
            int m = 48;
            float from = 116f, to = Math.min(tt, boom) - 8f;
            if (to > from + 2f) {
                net.minecraft.world.phys.Vec3[] pts = new net.minecraft.world.phys.Vec3[m + 1];
                float[] w = new float[m + 1];
                for (int i = 0; i <= m; i++) {
                    float at = Mth.lerp(i / (float) m, to, from);
                    pts[i] = OmniScript.stationAt(a, at).add(0, (t - at) * 0.08, 0);
                    w[i] = 40f + (t - at) * 0.5f;
                }
                int col = FxDraw.shade(0.55f, 0.52f, 0.50f, 0.55f * smokeA);
                c.draw(2, SMOKE, (pose, buf) -> ribbon(pose, buf, f, pts, w, null, col, 0.004f, t * 0.002f));
            }
        }
        if (heat > 0.01f) {
            // The fireball sits 30 blocks ahead along fwd, and its hash flicker changes three
            // times a tick. Non-solid mode draws a hot core, a larger orange shroud 20 blocks
            // behind it, and a white flare.
            net.minecraft.world.phys.Vec3 front = now.add(fwd.scale(30));
            float fl = 0.85f + 0.15f * FxDraw.hash(Mth.floor(t * 3f) * 1.3f);
            if (c.solid) {
                c.draw(3, FxDraw.ORB, (pose, buf) ->
                        ball(pose, buf, f, front, 38f * heat * fl, t * 0.2f, 0.4f,
                                FxDraw.light(1f, 0.85f, 0.6f, 1f), 8, 12));
            } else {
                c.draw(5, PLASMA.get(), (pose, buf) -> {
                    board(pose, buf, c, f, front, 130f * heat * fl, t * 0.3f, FxDraw.light(1f, 0.9f, 0.75f, 1.5f * heat));
                    board(pose, buf, c, f, front.add(fwd.scale(-20)), 210f * heat, -t * 0.2f, FxDraw.light(1f, 0.5f, 0.20f, 1f * heat));
                });
                c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                        board(pose, buf, c, f, front, 90f * heat, 0f, FxDraw.light(1f, 1f, 1f, 1.2f * heat * fl)));
            }
        }
        // Shock cone from 216 until just past boom. It is made of 32 quads between two circles:
        // one of radius 40, set 30 blocks behind a point 10 ahead of the station, and one of
        // radius 62, set 70 blocks behind that point. The inner circle carries the colour and the
        // outer one gets alpha 0 from FxDraw.shade, so the cone fades outward.
        if (t > 216f && t < boom + 2) {
            float v = sm((t - 216f) / 10f) * (1f - sm((t - boom + 2f) / 4f));
            net.minecraft.world.phys.Vec3 back = fwd.scale(-1);
            net.minecraft.world.phys.Vec3 ref = Math.abs(back.y) > 0.9 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : UP;
            net.minecraft.world.phys.Vec3 p1 = back.cross(ref).normalize();
            net.minecraft.world.phys.Vec3 p2 = back.cross(p1).normalize();
            int segs = 32;
            net.minecraft.world.phys.Vec3 apex = now.add(fwd.scale(10));
            int col = FxDraw.shade(1f, 1f, 1f, 0.6f * v * (0.8f + 0.2f * Mth.sin(t * 2f)));
            c.draw(5, FxDraw.SOFT, (pose, buf) -> {
                for (int i = 0; i < segs; i++) {
                    float a0 = Mth.TWO_PI * i / segs, a1 = Mth.TWO_PI * (i + 1) / segs;
                    net.minecraft.world.phys.Vec3 r0 = p1.scale(Mth.cos(a0)).add(p2.scale(Mth.sin(a0)));
                    net.minecraft.world.phys.Vec3 r1 = p1.scale(Mth.cos(a1)).add(p2.scale(Mth.sin(a1)));
                    net.minecraft.world.phys.Vec3 b0 = f.at(apex.add(back.scale(70)).add(r0.scale(62)));
                    net.minecraft.world.phys.Vec3 b1 = f.at(apex.add(back.scale(70)).add(r1.scale(62)));
                    net.minecraft.world.phys.Vec3 m0 = f.at(apex.add(back.scale(30)).add(r0.scale(40)));
                    net.minecraft.world.phys.Vec3 m1 = f.at(apex.add(back.scale(30)).add(r1.scale(40)));
                    FxDraw.vertex(pose, buf, m0.x, m0.y, m0.z, 0.5f, 0.5f, col);
                    FxDraw.vertex(pose, buf, m1.x, m1.y, m1.z, 0.5f, 0.5f, col);
                    FxDraw.vertex(pose, buf, b1.x, b1.y, b1.z, 0.5f, 0f, FxDraw.shade(1f, 1f, 1f, 0f));
                    FxDraw.vertex(pose, buf, b0.x, b0.y, b0.z, 0.5f, 0f, FxDraw.shade(1f, 1f, 1f, 0f));
                }
            });
        }
        // Detonation ring for 50 ticks, in the plane at right angles to the direction of travel. r
        // = 20 + 260√u, so r is 150 at u = 0.25, and brightness falls as (1 − u)². A flash fades
        // out over the first 30% of that span.
        if (t >= boom && t < boom + 50) {
            float u = (t - boom) / 50f;
            float r = 20f + 260f * (float) Math.sqrt(u);
            net.minecraft.world.phys.Vec3 ref = Math.abs(fwd.y) > 0.9 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : UP;
            net.minecraft.world.phys.Vec3 p1 = fwd.cross(ref).normalize();
            net.minecraft.world.phys.Vec3 p2 = fwd.cross(p1).normalize();
            Vector3f va = new Vector3f((float) p1.x, (float) p1.y, (float) p1.z);
            Vector3f vb = new Vector3f((float) p2.x, (float) p2.y, (float) p2.z);
            float k = (1f - u) * (1f - u);
            if (c.solid) {
                c.draw(3, FxDraw.SOLID, (pose, buf) ->
                        ring(pose, buf, f, now, va, vb, r - 1.5f, r + 1.5f, 64, 1f, 0f, null, FxDraw.light(1f, 1f, 1f, 1f)));
            } else {
                c.draw(3, FxDraw.RING.get(), (pose, buf) ->
                        ring(pose, buf, f, now, va, vb, r * 0.8f, r, 72, 8f, 0f, null, FxDraw.light(1f, 1f, 1f, 1.4f * k)));
                if (u < 0.3f) {
                    c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                            board(pose, buf, c, f, now, 260f * (1f - u / 0.3f), 0f, FxDraw.light(1f, 1f, 1f, 2f * (1f - u / 0.3f))));
                }
            }
        }
    }

    /**
     * Lens streak through at along the camera's right axis, reaching len each way. It has five
     * points, with width 0 at the ends, 0.55w at the inner points and w at the centre.
     */
    private static void streak(OrbitalBeamRenderer.Ctx c, Far f, net.minecraft.world.phys.Vec3 at, float len, float w, int col) {
        net.minecraft.world.phys.Vec3 r = new net.minecraft.world.phys.Vec3(c.right.x, c.right.y, c.right.z).scale(len);
        net.minecraft.world.phys.Vec3[] pts = {
                at.subtract(r), at.subtract(r.scale(0.4)), at, at.add(r.scale(0.4)), at.add(r)};
        float[] ws = {0f, w * 0.55f, w, w * 0.55f, 0f};
        c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> ribbon(pose, buf, f, pts, ws, null, col, 1f, 0f));
    }

    /**
     * Beam radius grows with the mouth radius: mouthR 100 gives 4.5 + 8 = 12.5. Ring i sits 1.7
     * beam radii plus 6 blocks out, and each next ring adds 2.5 + 0.1 mouthR. With mouthR 100 the
     * rings are at 27.25, 39.75, 52.25, 64.75 and 77.25.
     */
    static float beamR(OmniScript.Anchors a) { return 4.5f + a.mouthR * 0.08f; }
    static float ringR(OmniScript.Anchors a, int i) {
        return beamR(a) * 1.7f + 6f + i * (2.5f + 0.10f * a.mouthR);
    }

    /**
     * Gathering phase above the mouth. Twelve tendrils draw in toward the emitter 56 blocks below
     * the station, and five glyph rings fly down and lock at set heights up the column. The
     * targeting sight draws until 600, and a charge ball with spiral arms and arm-tip bolts builds
     * at the emitter before it fires. clash is a fraction compared against each ring's height
     * fraction below. It comes from OmniScript.clash while the beams push, from bloomFront just
     * before that, and is 0 otherwise.
     */
    private static void converge(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        net.minecraft.world.phys.Vec3 st = OmniScript.stationAt(a, t);
        net.minecraft.world.phys.Vec3 em = st.add(0, -56, 0);
        double span = OmniScript.span(a);
        float clash = t >= 572f && t < 960f ? OmniScript.clash(a, t)
                : (t >= 548f && t < 572f ? OmniScript.bloomFront(a, t) : 0f);
        if (t < 584) {
            int n = 12;
            // Tendril i starts at 330 + 9i. suck retracts all of them between about 550 and 580,
            // and none are drawn from 584.
            float suck = sm((t - 560f + 10f) / 30f);
            for (int i = 0; i < n; i++) {
                float start = 330f + i * 9f;
                float reach = sm((t - start) / 40f) * (1f - suck);
                if (reach <= 0.01f) continue;
                double ang = i * Math.PI * 2 / n + 0.3;
                // Each tendril starts 760 blocks from the mouth at its own angle, raised by 30 +
                // 90 × a per-tendril hash. It arcs through a control point 320 above its start and
                // one 140 out and 110 above the emitter, and ends at the emitter.
                net.minecraft.world.phys.Vec3 from = a.mouth.add(Math.cos(ang) * 760.0, 30.0 + 90.0 * FxDraw.hash(i * 2.3f), Math.sin(ang) * 760.0);
                net.minecraft.world.phys.Vec3 c1 = from.add(0, 320, 0);
                net.minecraft.world.phys.Vec3 out = new net.minecraft.world.phys.Vec3(Math.cos(ang), 0, Math.sin(ang));
                net.minecraft.world.phys.Vec3 c2 = em.add(out.scale(140)).add(0, 110, 0);
                int m = 28;
                // Only the last reach fraction of the curve is shown: s runs up to shown/28 ≈
                // reach and sAlong = 1 − reach + s. With reach 0.5, the 15 points cover parameters
                // 0.5 to 1, ending at the emitter. As reach grows the tendril extends back toward
                // its start, and as it shrinks it retracts into the emitter. At least 2 segments
                // are always built.
                int shown = Math.max(2, (int) (m * reach));
                net.minecraft.world.phys.Vec3[] pts = new net.minecraft.world.phys.Vec3[shown + 1];
                float[] w = new float[shown + 1];
                int[] cols = new int[shown + 1];
                float[] h = hue(i / (float) n + t * 0.004f);
                for (int j = 0; j <= shown; j++) {
                    double s = j / (double) m;
                    double sAlong = 1.0 - reach + s;
                    pts[j] = EndingScript.bezier(from, c1, c2, em, Mth.clamp(sAlong, 0, 1));
                    // Travelling pulse bands: the sine's argument advances by 2 every third of the
                    // curve, so bands repeat every 1/3 and move with t. Negative halves are
                    // clamped to 0, and brightness uses pulse², which sharpens the peaks.
                    float pulse = (float) Math.max(0.0, Math.sin((sAlong * 6.0 - t * 0.12) * Math.PI * 2 * 0.5));
                    w[j] = (c.solid ? 1.0f : 5.0f) * (0.6f + 0.4f * (float) sAlong);
                    cols[j] = light(c, h, 0.5f + 1.3f * pulse * pulse);
                }
                c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> ribbon(pose, buf, f, pts, w, cols, 0, 1f, 0f));
                if (!c.solid) {
                    int[] ws = new int[cols.length];
                    for (int j = 0; j < ws.length; j++) ws[j] = FxDraw.light(h[0], h[1], h[2], 0.35f);
                    float[] wg = new float[w.length];
                    for (int j = 0; j < wg.length; j++) wg[j] = w[j] * 4f;
                    c.draw(1, FxDraw.GLOW.get(), (pose, buf) -> ribbon(pose, buf, f, pts, wg, ws, 0, 0.02f, 0f));
                }
            }
        }
        // locked is the 40-tick window before firing, when the rings turn red and beat. leave
        // fades the rings out over the 60 ticks from 980.
        boolean locked = t >= 520 && t < 560;
        float leave = 1f - sm((t - 960f - 20f) / 60f);
        for (int i = 0; i < 5; i++) {
            // Ring i starts at OmniScript.ringIn(i) and flies in over 30 ticks. During the flight
            // its radius falls from 6 to 1 times ringR, and its centre drops from 60 blocks above
            // its final height, span × ringAt(i). Its tilt goes from 1.3 to 0, and an extra six
            // radians of spin unwinds. easeOutBack rises slightly above 1 near the end, so the
            // radius briefly dips below its final size before settling.
            float in = (t - OmniScript.ringIn(i)) / 30f;
            if (in <= 0f) continue;
            float e = in >= 1f ? 1f : easeOutBack(in);
            float r = ringR(a, i) * Mth.lerp(e, 6f, 1f);
            float f0 = OmniScript.ringAt(i);
            net.minecraft.world.phys.Vec3 centre = a.mouth.add(0, span * f0 + 60.0 * (1f - Math.min(1f, e)), 0);
            float tilt = 1.3f * (1f - Math.min(1f, e));
            org.joml.Vector3f[] fr = frame(i * 1.3f + t * 0.01f, tilt);
            float spin = (i % 2 == 0 ? 1f : -1f) * (t * 0.012f + (1f - Math.min(1f, e)) * 6f);
            float alpha = sm(in * 2f) * leave;
            float[] col = hue(i * 0.2f + t * 0.002f);
            // After a ring locks in, a white flash decays as exp(−5 per 30 ticks). Six ticks after
            // arrival (in − 1 = 0.2) it is at e^−1 ≈ 0.37 of full.
            float lockFlash = in >= 1f ? (float) Math.exp(-(in - 1f) * 30f / 6f) : 0f;
            col = mix(col, WHITE, lockFlash);
            if (locked) {
                float beat = 0.5f + 0.5f * Mth.sin((t - 520f) * 0.5f);
                col = mix(mix(WHITE, RED, sm((t - 520f) / 6f)), RED, beat * 0.3f);
            }
            // A ring whose height fraction lies below clash has been passed by the clash front. It
            // flickers between near-black and a purple/rainbow blend, re-rolled every half tick.
            boolean bad = f0 < clash;
            if (bad) {
                boolean glitch = FxDraw.hash(Mth.floor(t * 2f) + i * 5f) > 0.55f;
                col = glitch ? new float[]{0.05f, 0f, 0.08f} : mix(new float[]{0.8f, 0.1f, 1f}, hue(t * 0.07f + i), 0.5f);
            }
            float[] fc = col;
            float k = (1.3f + 0.9f * lockFlash) * alpha;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID, (pose, buf) -> {
                    ring(pose, buf, f, centre, fr[0], fr[1], r - 0.45f, r + 0.45f, 96, 1f, spin, null, light(c, fc, 1f));
                    ring(pose, buf, f, centre, fr[0], fr[1], r * 0.80f - 0.25f, r * 0.80f + 0.25f, 96, 1f, -spin, null, light(c, fc, 1f));
                });
            } else {
                // Glyph repeats around the ring: 2πr / (0.16r) / 4 ≈ 9.82 for any positive r,
                // which rounds to 10, so the glyph shape is the same at every radius. max keeps
                // the count at 6 or more.
                int vr = Math.max(6, Math.round(Mth.TWO_PI * r / (r * 0.16f) / 4f));
                c.draw(1, GLYPHS.get(), (pose, buf) ->
                        ring(pose, buf, f, centre, fr[0], fr[1], r * 0.84f, r, 96, vr, spin, null, light(c, fc, k)));
                c.draw(3, FxDraw.RING.get(), (pose, buf) -> {
                    ring(pose, buf, f, centre, fr[0], fr[1], r * 0.78f, r * 0.80f, 96, 4f, -spin, null, light(c, fc, 1.4f * alpha));
                    ring(pose, buf, f, centre, fr[0], fr[1], r * 1.02f, r * 1.04f, 96, 4f, spin, null, light(c, fc, 1.1f * alpha));
                });
                // Twenty-four tick marks stand just outside the ring and turn at half its spin;
                // every sixth one is longer, 0.16r against 0.07r.
                c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                    for (int j = 0; j < 24; j++) {
                        float aa = spin * 0.5f + j * Mth.TWO_PI / 24f;
                        net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(
                                fr[0].x * Mth.cos(aa) + fr[1].x * Mth.sin(aa),
                                fr[0].y * Mth.cos(aa) + fr[1].y * Mth.sin(aa),
                                fr[0].z * Mth.cos(aa) + fr[1].z * Mth.sin(aa));
                        float len = j % 6 == 0 ? 0.16f : 0.07f;
                        ribbon(pose, buf, f, new net.minecraft.world.phys.Vec3[]{
                                centre.add(d.scale(r * 1.06f)), centre.add(d.scale(r * (1.06f + len)))},
                                new float[]{r * 0.012f, r * 0.012f}, null, light(c, fc, 1.2f * alpha), 1f, 0f);
                    }
                });
                // A white ring expands from r toward 1.8r as the lock flash dies away.
                if (lockFlash > 0.02f) {
                    float rr = r * (1f + 0.8f * (1f - lockFlash));
                    c.draw(3, FxDraw.RING.get(), (pose, buf) ->
                            ring(pose, buf, f, centre, fr[0], fr[1], rr * 0.9f, rr, 96, 6f, 0f, null,
                                    FxDraw.light(1f, 1f, 1f, 1.5f * lockFlash)));
                }
            }
        }
        if (t < 600) sight(c, f, a, t);
        // Emitter charge from 430 to 568. k ramps in over 100 ticks from 430 and cuts off over 8
        // ticks from 560. The beat frequency rises after 520, so the charge throbs faster just
        // before firing.
        if (t > 430f && t < 568) {
            float k = sm((t - 520f + 90f) / 100f) * (1f - sm((t - 560f) / 8f));
            float beat = 0.8f + 0.2f * Mth.sin(t * (0.3f + 0.02f * Math.max(0f, t - 520f)));
            float rb = beamR(a);
            if (c.solid) {
                c.draw(3, FxDraw.SOLID, (pose, buf) ->
                        ball(pose, buf, f, em, rb * 0.9f * k * beat + 0.3f, t * 0.2f, 0.3f,
                                FxDraw.light(1f, 1f, 1f, 1f), 8, 12));
            } else {
                float[] h = hue(t * 0.03f);
                c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                    board(pose, buf, c, f, em, rb * 7f * k * beat, t * 0.05f, FxDraw.light(1f, 1f, 1f, 1.6f * k));
                    board(pose, buf, c, f, em, rb * 14f * k, -t * 0.02f, FxDraw.light(h[0], h[1], h[2], 0.9f * k));
                });
                // Six spiral arms wind into the emitter. Each of their 17 points sits at radius
                // 6rb × (1 − s), turned 5s radians further around and bobbing vertically per arm.
                // Width and brightness grow toward the centre, where s = 1.
                c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                    for (int arm = 0; arm < 6; arm++) {
                        net.minecraft.world.phys.Vec3[] pts = new net.minecraft.world.phys.Vec3[17];
                        float[] w = new float[17];
                        int[] cols = new int[17];
                        for (int j = 0; j <= 16; j++) {
                            float s = j / 16f;
                            float rr = rb * 6f * (1f - s);
                            float aa = arm * Mth.TWO_PI / 6f + t * 0.2f + s * 5f;
                            pts[j] = em.add(Mth.cos(aa) * rr, (1f - s) * rb * 1.5f * Mth.sin(t * 0.1f + arm), Mth.sin(aa) * rr);
                            w[j] = rb * 0.25f * (0.3f + s);
                            cols[j] = FxDraw.light(hue(arm / 6f + t * 0.01f)[0], hue(arm / 6f + t * 0.01f)[1],
                                    hue(arm / 6f + t * 0.01f)[2], 1.4f * k * s);
                        }
                        ribbon(pose, buf, f, pts, w, cols, 0, 1f, 0f);
                    }
                });
            }
            // Once the arms are more than half unfolded, a jagged FxDraw.bolt runs from each arm
            // tip to the emitter, re-shaped every 2 ticks through the seed. The offsets from
            // Sentinel.tips are added to the station centre as they are.
            float unfold = OmniScript.unfold(t);
            if (unfold > 0.5f) {
                List<float[]> tips = Sentinel.tips(unfold);
                int seed = Mth.floor(t / 2f);
                c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
                    for (int i = 0; i < tips.size(); i++) {
                        float[] tp = tips.get(i);
                        net.minecraft.world.phys.Vec3 tip = st.add(tp[0], tp[1], tp[2]);
                        net.minecraft.world.phys.Vec3[] bolt = FxDraw.bolt(tip, em, 4, 0.18f, seed * 3.1f + i * 7.7f);
                        float[] h = hue(i / 3f + t * 0.02f);
                        ribbon(pose, buf, f, bolt, fill(bolt.length, c.solid ? 0.35f : 0.80f), null,
                                light(c, mix(h, WHITE, 0.4f), 1.8f * k), 1f, 0f);
                    }
                });
            }
        }
    }

    /**
     * Back-style ease-out: 0 at x = 0 and 1 at x = 1, rising above 1 shortly before the end. At x
     * = 0.8, u = −0.2 and the result is 1 − 0.0216 + 0.0681 ≈ 1.047. The caller only uses it for x
     * below 1.
     */
    private static float easeOutBack(float x) {
        float c1 = 1.70158f, c3 = c1 + 1f;
        float u = x - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    /**
     * Targeting reticle floating above the mouth at 1.5vs + 1.5, where vs grows with √growth. It
     * fades in from 330 and closes from 3.6 to 1 times its size over about 140 ticks from 350. At
     * 520 it turns from cyan to a beating red, and it fades out over 40 ticks from 560. Three
     * concentric rings sit at 0.6, 1.25 and 1.9 mouth radii, with four radial arms and four corner
     * brackets.
     */
    private static void sight(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        double vs = 5.5 * Math.sqrt(a.growth);
        net.minecraft.world.phys.Vec3 rim = a.mouth.add(0, 1.5 * vs + 1.5, 0);
        float close = sm((t - 330f - 20f) / 140f);
        float mul = Mth.lerp(close, 3.6f, 1f);
        float alpha = sm((t - 330f) / 20f) * (1f - sm((t - 560f) / 40f));
        boolean locked = t >= 520;
        float beat = locked ? 0.6f + 0.4f * Mth.sin((t - 520f) * 0.6f) : 1f;
        float[] col = locked ? RED : CYAN;
        float R = a.mouthR;
        // Once locked, the steady rotation stops; only the term tied to the closing ramp is left,
        // and it shrinks toward zero as close reaches 1.
        float spin = t * (locked ? 0f : 0.01f) + (1f - close) * 3f;
        float k = 1.3f * alpha * beat;
        if (alpha <= 0.01f) return;
        // Line width is 0.6 blocks, or 1.2% of the mouth radius if that is larger; mouthR 100
        // gives 1.2.
        float w = Math.max(0.6f, R * 0.012f);
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.RING.get(), (pose, buf) -> {
            ring(pose, buf, f, rim, X, Z, R * 1.25f * mul - w, R * 1.25f * mul + w, 128, 16f, spin, null, light(c, col, k));
            ring(pose, buf, f, rim, X, Z, R * 0.60f * mul - w * 0.7f, R * 0.60f * mul + w * 0.7f, 96, 12f, -spin, null, light(c, col, k));
            ring(pose, buf, f, rim, X, Z, R * 1.90f * mul - w * 0.5f, R * 1.90f * mul + w * 0.5f, 128, 16f, spin * 0.5f, null, light(c, col, 0.8f * k));
        });
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
            for (int i = 0; i < 4; i++) {
                float aa = spin * 1.5f + i * (float) (Math.PI / 2);
                net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(Mth.cos(aa), 0, Mth.sin(aa));
                net.minecraft.world.phys.Vec3 p0 = rim.add(d.scale(R * 0.25f * mul));
                net.minecraft.world.phys.Vec3 p1 = rim.add(d.scale(R * 2.10f * mul));
                ribbon(pose, buf, f, line(p0, p1, 8), fill(9, w * 1.6f), null, light(c, col, k), 1f, 0f);
                // Each bracket is an L of three points at 1.55R, halfway between two arms. One leg
                // runs sideways and the other back toward the centre, each 0.25R long.
                float ba = aa + (float) (Math.PI / 4);
                net.minecraft.world.phys.Vec3 bd = new net.minecraft.world.phys.Vec3(Mth.cos(ba), 0, Mth.sin(ba));
                net.minecraft.world.phys.Vec3 bs = new net.minecraft.world.phys.Vec3(-bd.z, 0, bd.x);
                net.minecraft.world.phys.Vec3 corner = rim.add(bd.scale(R * 1.55f * mul));
                ribbon(pose, buf, f, new net.minecraft.world.phys.Vec3[]{
                        corner.add(bs.scale(R * 0.25f * mul)), corner, corner.subtract(bd.scale(R * 0.25f * mul))},
                        fill(3, w * 2f), null, light(c, col, k), 1f, 0f);
            }
        });
    }

    /**
     * Firing phase. The station's beam runs from the emitter down toward the mouth, a bloom beam
     * rises from the mouth to meet it, and clash draws the collision where they meet. surged marks
     * the surge from 884, and over is the overdrive amount, used to thicken and brighten the
     * effects.
     */
    private static void beams(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        net.minecraft.world.phys.Vec3 st = OmniScript.stationAt(a, t);
        net.minecraft.world.phys.Vec3 em = st.add(0, -56, 0);
        float rb = beamR(a);
        boolean surged = t >= 884f;
        float over = OmniScript.overdrive(a, t);

        if (t >= 560f) {
            float fade = t < 980f ? 1f : 1f - sm((t - 960f - 20f) / 50f);
            float front = t < 960f ? OmniScript.omniFront(a, t) : 1f;
            // front is how far the beam has reached from the emitter toward the mouth; from 960 on
            // it is treated as fully arrived.
            net.minecraft.world.phys.Vec3 end = em.lerp(a.mouth, front);
            // kick is a recoil spike at firing that decays with a 6-tick time constant. Six ticks
            // after 560 it is e^−1 ≈ 0.37, which widens the beam by 18% and boosts the glare. The
            // surge adds up to 45% to the radius from 884 and overdrive up to 20%. fade shrinks
            // everything to nothing over the 50 ticks from 980.
            float kick = (float) Math.exp(-(t - 560f) / 6f);
            float r = rb * (1f + 0.5f * kick)
                    * (surged ? (1f + 0.45f * sm((t - 884f) / 10f)): 1f)
                    * (1f + 0.2f * over) * fade;
            // The beam gets its dark green variant only when surged and a.helped are both true.
            omniBeam(c, f, em, end, r, t, surged && a.helped, over, fade);
            if (!c.solid) {
                float glare = (1.3f + 1.6f * kick + 0.6f * over) * fade;
                // Flare and streak sizes are tied to the camera distance, at least 20, so they
                // keep a steady share of the screen as the camera moves away.
                float dist = (float) Math.max(20.0, em.distanceTo(c.cam));
                c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                    board(pose, buf, c, f, em, Math.max(rb * 3f, dist * (0.10f + 0.30f * kick + 0.04f * over)) * fade,
                            t * 0.05f, FxDraw.light(1f, 1f, 1f, glare));
                    board(pose, buf, c, f, em, dist * 0.32f * fade, -t * 0.03f,
                            FxDraw.light(0.55f, 0.62f, 1f, 0.35f * fade));
                });
                streak(c, f, em, dist * (0.4f + 0.5f * kick), dist * 0.012f,
                        FxDraw.light(0.65f, 0.75f, 1f, 0.60f * fade));
            }
        }
        // The bloom beam exists while OmniScript.bloomFront is above 0 and runs from the mouth up
        // that fraction of the way to the emitter. Its radius scales with a.strength, eases in
        // from 70% during 548–572, and narrows by up to half during 900–960.
        float bf = OmniScript.bloomFront(a, t);
        if (bf > 0f) {
            net.minecraft.world.phys.Vec3 top = a.mouth.lerp(em, bf);
            float r = rb * (0.8f + 0.6f * a.strength) * (t < 572f ? 0.7f + 0.3f * ph(t, 548f, 572f) : 1f);
            if (t > 900f) r *= 1f - 0.5f * ph(t, 900f, 960f);
            bloomBeam(c, f, a.mouth, top, r, t);
        }

        // The clash point comes from OmniScript.clashAt and is drawn only while both beams are up,
        // from 572 to 964.
        if (t >= 572f && t < 964f)
            clash(c, f, a, OmniScript.clashAt(a, t), rb, t, surged, over);
    }

    /**
     * Layered main beam from from to to along 33 evenly spaced points. Solid mode draws a
     * scrolling textured tube and a bright core. Otherwise it draws two wide faint glows, a red
     * and a blue glow, a scrolling streak tube and two core ribbons, the inner one pulsed. Helical
     * strands and branching arcs are then added in both modes.
     */
    private static void omniBeam(OrbitalBeamRenderer.Ctx c, Far f, net.minecraft.world.phys.Vec3 from,
                                 net.minecraft.world.phys.Vec3 to, float r, float t, boolean dark, float over, float fade) {
        int n = 32;
        net.minecraft.world.phys.Vec3[] pts = line(from, to, n);
        float len = (float) from.distanceTo(to);
        // A beam shorter than half a block or thinner than 0.05 draws nothing.
        if (len < 0.5f || r < 0.05f) return;
        // Slight flicker of 0.9 plus 0.1 times a hash, re-rolled three times a tick.
        float flick = 0.9f + 0.1f * FxDraw.hash(Mth.floor(t * 3) * 1.37f);
        if (c.solid) {
            c.draw(2, PLASMA_FLOW, (pose, buf) ->
                    tubeFlow(pose, buf, f, pts, fill(n + 1, r * (0.78f + 0.12f * over)), 16, t * 0.21f,
                            FxDraw.light(0.78f, 0.86f, 1f, 1f), 0.35f, -t * 0.32f));
            c.draw(3, FxDraw.SOLID, (pose, buf) ->
                    ribbon(pose, buf, f, FxDraw.nudge(pts, f.cam, r), fill(n + 1, r * 0.50f), null, FxDraw.light(1f, 1f, 1f, 1f), 1f, 0f));
        } else {
            c.draw(1, FxDraw.GLOW.get(), (pose, buf) -> {
                ribbon(pose, buf, f, pts, fill(n + 1, r * (6.0f + 2.0f * over)), null, FxDraw.light(0.40f, 0.5f, 1f, 0.11f * fade * flick), 0f, 0f);
                ribbon(pose, buf, f, pts, fill(n + 1, r * (3.4f + 1.0f * over)), null, FxDraw.light(0.6f, 0.72f, 1f, 0.34f * fade * flick), 0f, 0f);
            });
            c.draw(3, FxDraw.GLOW.get(), (pose, buf) -> {
                ribbon(pose, buf, f, pts, fill(n + 1, r * 2.3f), null, FxDraw.light(1.0f, 0.32f, 0.45f, 0.30f * fade), 0f, 0f);
                ribbon(pose, buf, f, pts, fill(n + 1, r * 2.0f), null, FxDraw.light(0.30f, 0.55f, 1f, 0.36f * fade), 0f, 0f);
            });
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) ->
                    tubeFlow(pose, buf, f, pts, fill(n + 1, r), 20, t * 0.21f, FxDraw.light(0.7f, 0.78f, 1f, (0.75f + 0.25f * over) * fade * flick), 0.35f, -t * 0.32f));
            int[] core = new int[n + 1];
            for (int i = 0; i <= n; i++) {
                float sAt = (float) i / n;
                // Bright pulses travel along the core. sin(0.045 × distance − 0.9t) repeats every
                // 2π/0.045 ≈ 140 blocks and moves 20 blocks per tick. Raising the clamped sine to
                // the 6th power keeps only narrow peaks.
                float pulse = (float) Math.pow(Math.max(0f, Mth.sin(sAt * len * 0.045f - t * 0.9f)), 6);
                core[i] = FxDraw.light(1f, 1f, 1f, (2.2f + 1.2f * pulse + 0.6f * over) * fade * flick);
            }
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                ribbon(pose, buf, f, FxDraw.nudge(pts, f.cam, r * 1.2), fill(n + 1, r * 0.85f), core, 0, 1f, 0f);
                ribbon(pose, buf, f, FxDraw.nudge(pts, f.cam, r * 1.3), fill(n + 1, r * 0.32f), null, FxDraw.light(1f, 1f, 1f, 3.0f * fade), 1f, 0f);
            });
        }
        // Two helical strands are drawn normally, and three when overdrive passes 0.5. When dark
        // there are also three, and the third is black: it is wider, sits at 1.25r, turns the
        // other way, and gets a green edge around a black smoke core. The helix offsets are added
        // in world X and Z only.
        int strands = dark ? 3 : 2 + (over > 0.5f ? 1 : 0);
        int m = 48;
        for (int k = 0; k < strands; k++) {
            boolean black = dark && k == 2;
            net.minecraft.world.phys.Vec3[] hp = new net.minecraft.world.phys.Vec3[m + 1];
            for (int j = 0; j <= m; j++) {
                float sAt = (float) j / m;
                // Each strand's angle winds 0.045 radians per block along the beam, one turn per
                // ≈140 blocks, drifts with t and wobbles. Strands are pi apart, or 0.66 pi for the
                // black one, and their radius breathes between 0.48r and 0.92r.
                float aa = k * Mth.PI * (black ? 0.66f : 1f) + sAt * len * 0.045f - t * (black ? -0.32f : 0.55f)
                        + 0.6f * Mth.sin(sAt * 17f + t * 0.3f + k);
                float rr = r * (black ? 1.25f : 0.7f + 0.22f * Mth.sin(sAt * 23f + t * 0.5f + k * 2f));
                hp[j] = from.lerp(to, sAt).add(Mth.cos(aa) * rr, 0.0, Mth.sin(aa) * rr);
            }
            float wid = r * (c.solid ? 0.12f : 0.14f) * (black ? 2.2f : 1f);
            if (black) {
                c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) ->
                        ribbon(pose, buf, f, hp, fill(m + 1, wid), null, FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1.4f * fade), 1f, 0f));
                if (!c.solid) {
                    c.draw(2, FxDraw.SMOKE, (pose, buf) ->
                            ribbon(pose, buf, f, hp, fill(m + 1, wid * 0.5f), null, FxDraw.shade(0f, 0f, 0f, 0.9f * fade), 0.05f, -t * 0.05f));
                }
            } else {
                c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) ->
                        ribbon(pose, buf, f, hp, fill(m + 1, wid), null, FxDraw.light(0.85f, 0.9f, 1f, 1.1f * fade), 1f, 0f));
            }
        }
        // Side arcs re-roll every 2 ticks. There are 2 + floor(3 × over) of them, plus one when
        // dark, and each is skipped when its first hash is under 0.35. Each is launched from a
        // hashed point along the beam, reaching outward and downward by r × (2.5 + 5 × hash),
        // scaled up by 1 + over.
        int seed = Mth.floor(t / 2f);
        int arcs = 2 + (int) (3f * over) + (dark ? 1 : 0);
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
            for (int i = 0; i < arcs; i++) {
                float h0 = FxDraw.hash(seed * 1.7f + i * 3.1f);
                if (h0 < 0.35f) continue;
                double along = FxDraw.hash(seed * 2.3f + i * 5.7f);
                double aa = FxDraw.hash(seed * 0.9f + i * 7.3f) * Math.PI * 2;
                double out = r * (2.5 + 5.0 * FxDraw.hash(seed * 3.1f + i)) * (1.0 + over);
                net.minecraft.world.phys.Vec3 p0 = from.lerp(to, along);
                net.minecraft.world.phys.Vec3 p1 = p0.add(Math.cos(aa) * out, -out * (0.2 + 0.6 * FxDraw.hash(seed + i * 9.1f)), Math.sin(aa) * out);
                net.minecraft.world.phys.Vec3[] bolt = FxDraw.bolt(p0, p1, 4, 0.30f, seed * 4.1f + i * 2.9f);
                ribbon(pose, buf, f, bolt, fill(bolt.length, c.solid ? r * 0.06f : r * 0.12f), null, FxDraw.light(0.8f, 0.82f, 1f, 1.8f * fade), 1f, 0f);
            }
        });
    }

    /**
     * Magenta beam rising from the mouth. Its texture flows the opposite way from the main beam
     * (negative spin, positive scroll), its points flicker dark at random, and four short bolts
     * crackle beside it.
     */
    private static void bloomBeam(OrbitalBeamRenderer.Ctx c, Far f, net.minecraft.world.phys.Vec3 from,
                                  net.minecraft.world.phys.Vec3 to, float r, float t) {
        int n = 28;
        net.minecraft.world.phys.Vec3[] pts = line(from, to, n);
        int[] cols = new int[n + 1];
        for (int i = 0; i <= n; i++) {
            // A point becomes a dark gap when its hash is above 0.86, re-rolled every 2/3 tick.
            // The other points get brightness 1.2 × (0.75 + 0.25 × hash), re-rolled four times a
            // tick.
            boolean gap = FxDraw.hash(Mth.floor(t * 1.5f) * 1.7f + i * 3.3f) > 0.86f;
            float k = 0.75f + 0.25f * FxDraw.hash(Mth.floor(t * 4f) + i * 1.9f);
            cols[i] = gap ? (c.solid ? FxDraw.light(0.08f, 0.0f, 0.12f, 1f) : FxDraw.light(0.10f, 0.0f, 0.10f, 0.30f))
                    : light(c, new float[]{0.85f, 0.20f, 0.70f}, 1.2f * k);
        }
        float len = (float) from.distanceTo(to);
        if (c.solid) {
            c.draw(2, PLASMA_FLOW, (pose, buf) ->
                    tubeFlow(pose, buf, f, pts, fill(n + 1, r * 0.75f), 12, -t * 0.20f,
                            FxDraw.light(0.62f, 0.12f, 0.55f, 1f), 0.30f, t * 0.28f));
            c.draw(3, FxDraw.SOLID, (pose, buf) ->
                    ribbon(pose, buf, f, FxDraw.nudge(pts, f.cam, r), fill(n + 1, r * 0.35f), cols, 0, 1f, 0f));
        } else {
            c.draw(1, FxDraw.GLOW.get(), (pose, buf) -> {
                ribbon(pose, buf, f, pts, fill(n + 1, r * 5.5f), null, FxDraw.light(0.6f, 0.1f, 0.45f, 0.10f), 0f, 0f);
                ribbon(pose, buf, f, pts, fill(n + 1, r * 3.0f), null, FxDraw.light(0.8f, 0.15f, 0.6f, 0.32f), 0f, 0f);
            });
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) ->
                    tubeFlow(pose, buf, f, pts, fill(n + 1, r), 16, -t * 0.20f, FxDraw.light(0.85f, 0.22f, 0.75f, 0.8f), 0.3f, t * 0.28f));
            c.draw(3, FxDraw.GLOW.get(), (pose, buf) -> ribbon(pose, buf, f, pts, fill(n + 1, r * 1.6f), cols, 0, 0f, 0f));
            c.draw(2, FxDraw.SMOKE, (pose, buf) ->
                    ribbon(pose, buf, f, FxDraw.nudge(pts, f.cam, r * 1.2), fill(n + 1, r * 0.8f), null,
                            FxDraw.shade(0.02f, 0f, 0.04f, 0.95f), 0.04f, t * 0.08f));
        }
        // Four bolts re-roll every 2 ticks. Each sits 1.4r off the axis at a hashed angle and
        // starts at a point up to 60% of the way along. It spans a further 0.15 + 0.25 × hash of
        // the length, capped at the end, and its far end is pulled 40% toward the axis.
        int seed = Mth.floor(t / 2f);
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
            for (int i = 0; i < 4; i++) {
                double aa = FxDraw.hash(seed * 1.1f + i) * Math.PI * 2;
                double d1 = FxDraw.hash(seed * 2.7f + i * 1.3f) * 0.6, d2 = d1 + 0.15 + 0.25 * FxDraw.hash(seed * 0.3f + i);
                net.minecraft.world.phys.Vec3 off = new net.minecraft.world.phys.Vec3(Math.cos(aa), 0, Math.sin(aa)).scale(r * 1.4);
                net.minecraft.world.phys.Vec3 p0 = from.lerp(to, d1).add(off);
                net.minecraft.world.phys.Vec3 p1 = from.lerp(to, Math.min(1.0, d2)).add(off.scale(0.6));
                net.minecraft.world.phys.Vec3[] bolt = FxDraw.bolt(p0, p1, 4, 0.08f, seed * 2.7f + i * 9.1f);
                float[] h = (i % 2 == 0) ? new float[]{0.85f, 0.25f, 1f} : new float[]{1f, 0.3f, 0.5f};
                ribbon(pose, buf, f, bolt, fill(bolt.length, c.solid ? r * 0.08f : r * 0.16f), null, light(c, h, 1.7f), 1f, 0f);
            }
        });
    }

    /**
     * Collision at x, where the beams meet: a pulsing ball, two shock rings expanding on an
     * 11-tick cycle, ballistic sparks, drifting smoke and bolts. rc is the ball radius, 2.2rb plus
     * strength and overdrive terms, times a pulse. During 572–580 it grows as ph rises, up to 1.4
     * times that size.
     */
    private static void clash(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a,
                              net.minecraft.world.phys.Vec3 x, float rb, float t, boolean surged, float over) {
        float pulse = 0.85f + 0.15f * Mth.sin(t * 0.9f) + 0.10f * FxDraw.hash(Mth.floor(t) * 1.3f);
        float rc = rb * (2.2f + 0.6f * a.strength + 0.5f * over) * pulse * (t < 580f ? ph(t, 572f, 580f) * 1.4f : 1f);
        if (c.solid) {
            c.draw(3, PLASMA_FLOW, (pose, buf) ->
                    ball(pose, buf, f, x, rc, t * 0.15f, 0.4f, FxDraw.light(1f, 0.94f, 0.84f, 1f), 10, 16));
            c.draw(3, FxDraw.SOLID, (pose, buf) -> {
                for (int i = 0; i < 2; i++) {
                    // Two rings run half a cycle apart. u goes 0..1 every 11 ticks and the radius
                    // grows from 1.4rc to 9.4rc; solid mode hides each ring for the last 20% of
                    // its cycle.
                    float u = (t - 572f) / 11f + i * 0.5f;
                    u %= 1f;
                    float rr = rc * (1.4f + 8f * u);
                    if (u < 0.8f)
                        ring(pose, buf, f, x, X, Z, rr - rc * 0.08f, rr, 64, 1f, 0f, null,
                                FxDraw.light(0.85f, 0.9f, 1f, 1f));
                }
                for (int i = 0; i < 28; i++) {
                    // The sparks share one clock: life advances 0.07 per tick, a cycle of about
                    // 14.3 ticks, with a fixed offset per spark. The floor term counts completed
                    // cycles, so a spark gets a new direction each time its life wraps. Its head
                    // moves at launch speed times life and drops by rc × 3 × life², and its tail
                    // is taken 0.06 of a cycle earlier. Solid mode drops sparks past 75% of their
                    // life.
                    float life = (t * 0.07f + FxDraw.hash(i * 1.37f)) % 1f;
                    if (life > 0.75f) continue;
                    double aa = FxDraw.hash(i * 3.71f + Mth.floor(t * 0.07f + FxDraw.hash(i * 1.37f)) * 0.37f) * Math.PI * 2;
                    double up = (FxDraw.hash(i * 5.13f) - 0.5) * 0.7;
                    double sp = rc * (8.0 + 10.0 * FxDraw.hash(i * 2.9f));
                    net.minecraft.world.phys.Vec3 v = new net.minecraft.world.phys.Vec3(Math.cos(aa), up, Math.sin(aa));
                    net.minecraft.world.phys.Vec3 head = x.add(v.scale(rc * 0.8 + sp * life)).add(0, -rc * 3.0 * life * life, 0);
                    net.minecraft.world.phys.Vec3 tail = x.add(v.scale(rc * 0.8 + sp * Math.max(0.0, life - 0.06))).add(0, -rc * 3.0 * Math.pow(Math.max(0.0, life - 0.06), 2), 0);
                    // Sparks are white for the first 30% of their life, then shift from gold to
                    // orange.
                    float[] col = life < 0.3f ? WHITE : mix(new float[]{1f, 0.85f, 0.6f}, new float[]{1f, 0.45f, 0.15f}, (life - 0.3f) / 0.45f);
                    ribbon(pose, buf, f, new net.minecraft.world.phys.Vec3[]{tail, head},
                            new float[]{rc * 0.04f, rc * 0.08f}, null, FxDraw.light(col[0], col[1], col[2], 1f), 1f, 0f);
                }
            });
        } else {
            // Non-solid mode draws a ball at 0.7rc and three distance-scaled flares plus a streak
            // that keep their screen share at range. It also draws 44 tapering sparks whose
            // brightness falls as (1 − life)², and the same ring cycle with radii from rc to 10rc.
            c.draw(2, FxDraw.ORB, (pose, buf) ->
                    ball(pose, buf, f, x, rc * 0.7f, t * 0.15f, 0.4f, FxDraw.shade(1f, 0.97f, 0.92f, 1f), 10, 16));
            float dist = (float) Math.max(20.0, x.distanceTo(c.cam));
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                board(pose, buf, c, f, x, Math.max(rc * 2.6f, dist * 0.16f), t * 0.07f, FxDraw.light(1f, 1f, 1f, 1.6f));
                board(pose, buf, c, f, x, dist * 0.34f, -t * 0.04f, FxDraw.light(1f, 0.82f, 0.68f, 0.42f));
                board(pose, buf, c, f, x, dist * 0.70f, t * 0.02f, FxDraw.light(0.55f, 0.50f, 1f, 0.12f));
            });
            streak(c, f, x, dist * 0.75f, dist * 0.016f, FxDraw.light(0.75f, 0.82f, 1f, 0.7f));
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                for (int i = 0; i < 44; i++) {
                    float life = (t * 0.07f + FxDraw.hash(i * 1.37f)) % 1f;
                    double aa = FxDraw.hash(i * 3.71f + Mth.floor(t * 0.07f + FxDraw.hash(i * 1.37f)) * 0.37f) * Math.PI * 2;
                    double up = (FxDraw.hash(i * 5.13f) - 0.5) * 0.7;
                    double sp = rc * (8.0 + 10.0 * FxDraw.hash(i * 2.9f));
                    net.minecraft.world.phys.Vec3 v = new net.minecraft.world.phys.Vec3(Math.cos(aa), up, Math.sin(aa));
                    net.minecraft.world.phys.Vec3 head = x.add(v.scale(rc * 0.8 + sp * life)).add(0, -rc * 3.0 * life * life, 0);
                    net.minecraft.world.phys.Vec3 tail = x.add(v.scale(rc * 0.8 + sp * Math.max(0.0, life - 0.08))).add(0, -rc * 3.0 * Math.pow(Math.max(0.0, life - 0.08), 2), 0);
                    float k = (1f - life) * (1f - life);
                    float[] col = life < 0.3f ? WHITE : mix(new float[]{1f, 0.85f, 0.6f}, new float[]{1f, 0.40f, 0.15f}, (life - 0.3f) / 0.7f);
                    ribbon(pose, buf, f, new net.minecraft.world.phys.Vec3[]{tail, head},
                            new float[]{rc * 0.03f, rc * 0.12f * (1f - life)}, null,
                            FxDraw.light(col[0], col[1], col[2], 2.2f * k), 1f, 0f);
                }
            });
            c.draw(3, FxDraw.RING.get(), (pose, buf) -> {
                for (int i = 0; i < 2; i++) {
                    float u = ((t - 572f) / 11f + i * 0.5f) % 1f;
                    float rr = rc * (1f + 9f * u);
                    ring(pose, buf, f, x, X, Z, rr * 0.9f, rr, 72, 6f, 0f, null,
                            FxDraw.light(0.8f, 0.85f, 1f, 0.9f * (1f - u) * (1f - u)));
                }
            });
            // Eight smoke puffs run on a 50-tick cycle, staggered by 1/8, each drifting out and up
            // from the centre and growing. Opacity rises over the first sixth of a puff's life and
            // then falls linearly. Each puff gets a new angle every cycle, and that angle also
            // decides its roll direction.
            c.draw(2, FxDraw.SOFT, (pose, buf) -> {
                for (int i = 0; i < 8; i++) {
                    float life = (t * 0.02f + i / 8f) % 1f;
                    double aa = FxDraw.hash(i * 4.1f + Mth.floor(t * 0.02f + i / 8f)) * Math.PI * 2;
                    net.minecraft.world.phys.Vec3 at = x.add(Math.cos(aa) * rc * (1.5 + 7.0 * life),
                            rc * 1.5 * life, Math.sin(aa) * rc * (1.5 + 7.0 * life));
                    board(pose, buf, c, f, at, rc * (2f + 6f * life), aa > Math.PI ? t * 0.01f : -t * 0.01f,
                            FxDraw.shade(0.30f, 0.27f, 0.30f, 0.32f * (1f - life) * Math.min(1f, life * 6f)));
                }
            });
        }
        // Seven bolts re-roll every 3 ticks in hashed directions with elevation (hash − 0.5) ×
        // 1.6, each reaching rc × (3 + 5 × hash). Every third bolt is purple. Once surged with
        // a.helped set, the bolts with i % 3 == 1 turn green.
        int seed = Mth.floor(t / 3f);
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
            for (int i = 0; i < 7; i++) {
                double aa = FxDraw.hash(seed * 1.3f + i * 2.1f) * Math.PI * 2;
                double bb = (FxDraw.hash(seed * 0.7f + i * 5.3f) - 0.5) * 1.6;
                double reach = rc * (3.0 + 5.0 * FxDraw.hash(seed * 2.1f + i)) * (1.0 + 0.5 * over);
                net.minecraft.world.phys.Vec3 end = x.add(new net.minecraft.world.phys.Vec3(Math.cos(aa) * Math.cos(bb), Math.sin(bb), Math.sin(aa) * Math.cos(bb)).scale(reach));
                net.minecraft.world.phys.Vec3[] bolt = FxDraw.bolt(x, end, 4, 0.22f, seed * 4.3f + i * 1.7f);
                float[] col = (i % 3 == 0) ? new float[]{0.85f, 0.3f, 1f} : (surged && a.helped && (i % 3 == 1) ? GREEN : new float[]{0.8f, 0.85f, 1f});
                ribbon(pose, buf, f, bolt, fill(bolt.length, c.solid ? rb * 0.10f : rb * 0.20f), null, light(c, mix(col, WHITE, 0.3f), 1.7f), 1f, 0f);
            }
        });
    }

    /**
     * Runs only when a.helped is false, as show decides. k comes from OmniScript.overdrive, scales
     * everything, and nothing is drawn below 0.01. Until 888, three rings per cycle shrink from
     * 15.5rb to 1.5rb while sinking from 6 blocks above the emitter down to it. Bolts fan out from
     * just above the emitter to points around the station.
     */
    private static void overdrive(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        float k = OmniScript.overdrive(a, t);
        if (k <= 0.01f) return;
        net.minecraft.world.phys.Vec3 st = OmniScript.stationAt(a, t);
        net.minecraft.world.phys.Vec3 em = st.add(0, -56, 0);
        float rb = beamR(a);
        if (!c.solid) {
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) -> {
                float dist = (float) Math.max(20.0, em.distanceTo(c.cam));
                board(pose, buf, c, f, em, Math.max(rb * 2f, dist * (0.06f + 0.10f * k)), t * 0.11f, FxDraw.light(1f, 0.96f, 0.90f, 1.3f * k));
                board(pose, buf, c, f, st, 50f + 25f * k, -t * 0.02f, FxDraw.light(0.5f, 0.6f, 1f, 0.18f * k));
            });
            if (t < 888f)
                c.draw(3, FxDraw.RING.get(), (pose, buf) -> {
                    for (int i = 0; i < 3; i++) {
                        // u is 1 minus a wrapping phase, so it counts down and each ring starts
                        // wide and high before closing in. The cycle rate is 0.02 + 0.04k per
                        // tick: 50 ticks per cycle at k = 0 and about 16.7 at k = 1.
                        float u = 1f - ((t - 820f) * (0.02f + 0.04f * k) + i / 3f) % 1f;
                        float rr = rb * (1.5f + 14f * u);
                        ring(pose, buf, f, em.add(0, 6.0 * u, 0), X, Z, rr * 0.88f, rr, 64, 6f, 0f, null,
                                FxDraw.light(0.8f, 0.85f, 1f, 1.2f * k * (1f - u)));
                    }
                });
        }
        if (c.solid && t < 888f)
            c.draw(3, FxDraw.SOLID, (pose, buf) -> {
                for (int i = 0; i < 3; i++) {
                    float u = 1f - ((t - 820f) * (0.02f + 0.04f * k) + i / 3f) % 1f;
                    float rr = rb * (1.5f + 14f * u);
                    ring(pose, buf, f, em.add(0, 6.0 * u, 0), X, Z, rr - 0.6f, rr, 64, 1f, 0f, null,
                            FxDraw.light(0.85f, 0.9f, 1f, 1f));
                }
            });
        int seed = Mth.floor(t / 2f);
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
            // There are 2 + floor(4k) bolts, re-rolled every 2 ticks. Each runs from 8 blocks
            // above the emitter to a point 26 + 18 × hash blocks out from the station centre and
            // 10 + 30 × hash blocks below it.
            for (int i = 0; i < 2 + (int) (4f * k); i++) {
                double aa = FxDraw.hash(seed * 1.9f + i * 2.3f) * Math.PI * 2;
                net.minecraft.world.phys.Vec3 tip = st.add(Math.cos(aa) * (26.0 + 18.0 * FxDraw.hash(seed + i * 3.3f)),
                        -10.0 - 30.0 * FxDraw.hash(seed * 0.7f + i), Math.sin(aa) * (26.0 + 18.0 * FxDraw.hash(seed * 1.1f + i)));
                net.minecraft.world.phys.Vec3[] bolt = FxDraw.bolt(em.add(0, 8, 0), tip, 4, 0.20f, seed * 3.7f + i * 1.9f);
                ribbon(pose, buf, f, bolt, fill(bolt.length, c.solid ? 0.5f : 0.9f), null,
                        light(c, new float[]{0.85f, 0.88f, 1f}, 1.8f * k), 1f, 0f);
            }
        });
    }

    /**
     * Runs on the helped path instead of overdrive. A dark orb with a green halo grows at
     * OmniScript.handsAt from 820 and fades out around 950–975. From fire = 878, a green beam
     * reaches from the orb to the emitter over 6 ticks, wrapped around a black smoke core and two
     * green helix strands. A green flare appears at the emitter once the beam nearly arrives.
     */
    private static void watcher(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        net.minecraft.world.phys.Vec3 hands = OmniScript.handsAt(a, t);
        int fire = 878;
        float grow = sm((t - 820f) / 50f);
        float end = 1f - sm((t - 960f + 10f) / 25f);
        // The orb's size grows from 0.3 to 1.3 over 50 ticks and breathes by ±10%.
        float sr = (0.30f + 1.0f * grow) * end * (0.9f + 0.1f * Mth.sin(t * 0.8f));
        if (c.solid) {
            c.draw(3, FxDraw.SOLID, (pose, buf) ->
                    FxDraw.sphere(pose, buf, hands, sr * 0.6f, t * 0.1f, 0, FxDraw.light(0.1f, 0.3f, 0.05f, 1f), 6, 8));
        } else {
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                    FxDraw.billboard(pose, buf, hands, c.right, c.up, sr * 4f, t * 0.05f, FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1.3f)));
            c.draw(4, FxDraw.DARK, (pose, buf) ->
                    FxDraw.sphere(pose, buf, hands, sr * 0.55f, t * 0.1f, 0, FxDraw.shade(0f, 0f, 0f, 1f), 6, 10));
        }
        if (t < fire) return;
        net.minecraft.world.phys.Vec3 em = OmniScript.stationAt(a, t).add(0, -56, 0);
        float reach = sm((t - fire) / 6f);
        net.minecraft.world.phys.Vec3 to = hands.lerp(em, reach);
        net.minecraft.world.phys.Vec3[] pts = line(hands, to, 40);
        float w = (1f + 0.15f * Mth.sin(t * 1.3f)) * end;
        if (c.solid) {
            c.draw(3, FxDraw.SOLID, (pose, buf) ->
                    ribbon(pose, buf, f, pts, fill(41, 0.50f * w), null, FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1f), 1f, 0f));
        } else {
            c.draw(1, FxDraw.GLOW.get(), (pose, buf) ->
                    ribbon(pose, buf, f, pts, fill(41, 6.0f * w), null, FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 0.80f), 0f, 0f));
            c.draw(2, FxDraw.SMOKE, (pose, buf) ->
                    ribbon(pose, buf, f, FxDraw.nudge(pts, f.cam, 0.6), fill(41, 1.4f * w), null, FxDraw.shade(0f, 0f, 0f, 0.95f), 0.10f, -t * 0.10f));
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) ->
                    ribbon(pose, buf, f, FxDraw.nudge(pts, f.cam, 1.0), fill(41, 0.25f * w), null, FxDraw.light(1f, 1f, 1f, 1.6f), 1f, 0f));
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                net.minecraft.world.phys.Vec3 axis = to.subtract(hands);
                double len = axis.length();
                // The helix needs a beam at least one block long to build its basis.
                if (len < 1) return;
                net.minecraft.world.phys.Vec3 ax = axis.scale(1 / len);
                net.minecraft.world.phys.Vec3 p1 = ax.cross(UP).normalize();
                net.minecraft.world.phys.Vec3 p2 = ax.cross(p1).normalize();
                for (int k = 0; k < 2; k++) {
                    net.minecraft.world.phys.Vec3[] hp = new net.minecraft.world.phys.Vec3[49];
                    for (int j = 0; j <= 48; j++) {
                        double sAt = j / 48.0;
                        // The two strands are pi apart and wind 0.3 radians per block at radius
                        // 1.6 around the beam, moving with t.
                        double aa = k * Math.PI + sAt * len * 0.3 - t * 0.5;
                        hp[j] = hands.lerp(to, sAt).add(p1.scale(Math.cos(aa) * 1.6)).add(p2.scale(Math.sin(aa) * 1.6));
                    }
                    ribbon(pose, buf, f, hp, fill(49, 0.35f * w), null, FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1.5f), 1f, 0f);
                }
            });
            if (reach > 0.95f)
                c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                        board(pose, buf, c, f, em, 30f * w, t * 0.08f, FxDraw.light(GREEN[0], GREEN[1], GREEN[2], 1.2f)));
        }
    }

    /**
     * Final explosion at the mouth, with u counted from 960. It has a fireball that rises into a
     * mushroom cloud, an opening flash, a ground shockwave, a rolling dust ring, condensation
     * effects, and burning and smoking debris. R is 0.9 mouthR + 20, clamped to 50..150, so mouthR
     * 100 gives 110. life ends everything over the 180 ticks from u = 380.
     */
    private static void nova(OrbitalBeamRenderer.Ctx c, Far f, OmniScript.Anchors a, float t) {
        float u = t - 960f;
        net.minecraft.world.phys.Vec3 m = a.mouth;
        double ground = a.rimY;
        float R = Mth.clamp(a.mouthR * 0.9f + 20f, 50f, 150f);
        float life = 1f - sm((u - 380f) / 180f);
        if (life <= 0f) return;

        // The fireball radius approaches R with a 5-tick time constant, about 63% at u = 5, then
        // settles 22% smaller as it cools from u = 60.
        float fr = R * (1f - (float) Math.exp(-u / 5f)) * (1f - 0.22f * sm((u - 60f) / 120f));
        // The fireball starts 0.55 fr above the ground and begins rising after u = 14, at 0.75
        // blocks per tick.
        float rise = Math.max(0f, u - 14f) * 0.75f;
        float headY = (float) (ground + fr * 0.55f + rise);
        float capTop = (float) (OmniScript.stationAt(a, t).y - 56.0 - R * 0.7f);
        // The head stops at the lowest of three heights: its rising height, a ceiling 2.6R + 90
        // above the ground, and capTop, 0.7R below the emitter. capTop never pulls the head below
        // ground + R. With ground 64 and R 110, the ceiling is 440 and the lowest capTop can reach
        // is 174.
        float capH = Math.min(headY, Math.min((float) ground + R * 2.6f + 90f, Math.max((float) ground + R, capTop)));
        net.minecraft.world.phys.Vec3 head = new net.minecraft.world.phys.Vec3(m.x, capH, m.z);

        // Heat colour is white for 10 ticks, goes from pale yellow to orange by u = 36, then to
        // dark red by u = 166. hot dims the fireball to nothing by u = 170.
        float hot = 1f - sm(u / 170f);
        float[] heat = u < 10f ? WHITE
                : (u < 36f ? mix(new float[]{1f, 0.96f, 0.75f}, new float[]{1f, 0.62f, 0.22f}, (u - 10f) / 26f)
                : mix(new float[]{1f, 0.62f, 0.22f}, new float[]{0.55f, 0.10f, 0.04f}, Math.min(1f, (u - 36f) / 130f)));
        if (hot > 0.01f) {
            int col = c.solid ? FxDraw.light(heat[0], heat[1], heat[2], 1f)
                              : FxDraw.shade(heat[0], heat[1], heat[2], Math.min(1f, 1.6f * hot));
            c.draw(2, FIREBALL, (pose, buf) -> ball(pose, buf, f, head, fr, u * 0.012f, 0.3f, col, 14, 24));
            if (!c.solid) {
                c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                        board(pose, buf, c, f, head, fr * 3.4f, 0f, FxDraw.light(heat[0], heat[1], heat[2], 1.5f * hot)));
                // From u = 24, a smoke shell just larger than the fireball wraps it, rolling the
                // opposite way.
                float wrap = sm((u - 24f) / 70f) * life;
                if (wrap > 0.01f)
                    c.draw(2, CLOUD, (pose, buf) ->
                            ball(pose, buf, f, head, fr * 1.05f, -u * 0.006f, 0.5f, FxDraw.shade(0.3f, 0.25f, 0.22f, 0.72f * wrap), 12, 22));
            }
        }
        // An opening flash and streak last 30 ticks, half R above the mouth, and both shrink
        // linearly.
        if (u < 30f && !c.solid) {
            float fl = 1f - u / 30f;
            c.draw(5, FxDraw.FLARE.get(), (pose, buf) ->
                    board(pose, buf, c, f, m.add(0, R * 0.5, 0), R * 14f * fl, 0f, FxDraw.light(1f, 1f, 1f, 2.4f * fl)));
            streak(c, f, m.add(0, R * 0.5, 0), R * 10f * fl, R * 0.4f * fl, FxDraw.light(0.85f, 0.9f, 1f, 1.6f * fl));
        }

        // The ground shockwave radius grows 17.15 blocks per tick and reaches about 1098 blocks at
        // u = 64, when it ends; its brightness falls linearly. Non-solid mode draws it as a
        // rim-lit dome, a brief white dome just inside it during about the first 34 ticks, and a
        // textured band on the ground.
        double rs = 17.15 * u;
        net.minecraft.world.phys.Vec3 gz = new net.minecraft.world.phys.Vec3(m.x, ground, m.z);
        if (u < 64f) {
            float k = 1f - u / 64f;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID, (pose, buf) ->
                        ring(pose, buf, f, gz.add(0, 1, 0), X, Z, (float) rs - 2f, (float) rs + 2f, 128, 1f, 0f, null, FxDraw.light(1f, 0.9f, 0.75f, 1f)));
            } else {
                c.draw(3, FxDraw.GLOW.get(), (pose, buf) ->
                        shell(pose, buf, f, gz, rs, 0.92, 12, 40, new float[]{0.75f, 0.82f, 1f}, 0.55f * k, 5.0f, true));
                float wil = sm(u / 3f) * (1f - sm((u - 8f) / 26f));
                if (wil > 0.01f)
                    c.draw(5, FxDraw.SOFT, (pose, buf) ->
                            shell(pose, buf, f, gz, rs * 0.94, 0.86, 12, 40, new float[]{0.95f, 0.93f, 0.90f}, 0.7f * wil, 1.6f, false));
                c.draw(3, FxDraw.RING.get(), (pose, buf) ->
                        ring(pose, buf, f, gz.add(0, 1.5, 0), X, Z, (float) rs - 7f, (float) rs, 128, 16f, 0f, null, FxDraw.light(1f, 0.85f, 0.65f, 1.1f * k)));
            }
        }
        // Dust ring at ground level. It fades in over 6 ticks and out over 160 from u = 220. Its
        // radius moves from 0.6R toward 0.6R + 320 with a 50-tick time constant. Its tube swells
        // from 6 to 32, then thins by up to 40% after u = 120. Two tori are layered, the lower one
        // flatter and rolling the other way.
        float dust = (1f - sm((u - 220f) / 160f)) * life * sm(u / 6f);
        if (dust > 0.01f) {
            float rd = (float) (R * 0.6 + 320.0 * (1.0 - Math.exp(-u / 50.0)));
            float tubeR = (6f + 26f * sm(u / 40f)) * (1f - 0.4f * sm((u - 120f) / 200f));
            c.draw(2, CLOUD, (pose, buf) -> {
                torus(pose, buf, f, gz.add(0, tubeR * 0.55, 0), rd, tubeR, 0.85f, 64, 10, u * 0.03f,
                        FxDraw.shade(0.44f, 0.38f, 0.32f, 0.85f * dust));
                torus(pose, buf, f, gz.add(0, tubeR * 0.30, 0), rd * 0.94f, tubeR * 0.7f, 0.6f, 64, 8, -u * 0.02f,
                        FxDraw.shade(0.36f, 0.31f, 0.27f, 0.70f * dust));
            });
        }
        // Mushroom cloud from u = 20, with capR growing from 0.6R to 1.1R. The cap is a rolling
        // torus around the head, with a dome above and a smaller torus rolling the other way
        // below. A stem tube runs from just below the ground to under the cap, and a skirt torus
        // spreads at the base.
        float cloud = sm((u - 20f) / 40f) * life;
        if (cloud > 0.01f) {
            float capR = R * (0.6f + 0.5f * sm((u - 20f) / 220f));
            float roll = u * 0.025f;
            float lit = 1f - sm((u - 30f) / 200f);
            int smoke = FxDraw.shade(0.36f + 0.2f * lit, 0.30f + 0.08f * lit, 0.27f, 0.9f * cloud);
            float stemTop = capH - capR * 0.3f;
            net.minecraft.world.phys.Vec3[] stem = line(new net.minecraft.world.phys.Vec3(m.x, ground - 2, m.z),
                    new net.minecraft.world.phys.Vec3(m.x, stemTop, m.z), 10);
            float[] stemR = new float[11];
            for (int i = 0; i <= 10; i++) {
                float sAt = i / 10f;
                // Stem profile in units of capR: 0.38 at the ground and 0.32 under the cap. It is
                // narrowest, 0.3125, three quarters of the way up, and carries a 6% wobble that
                // moves with u.
                stemR[i] = capR * (0.38f - 0.18f * sAt + 0.12f * sAt * sAt) * (1f + 0.06f * Mth.sin(sAt * 9f + u * 0.05f));
            }
            c.draw(2, CLOUD, (pose, buf) -> {
                torus(pose, buf, f, head, capR * 0.85f, capR * 0.5f, 0.75f, 40, 16, roll, smoke);
                ball(pose, buf, f, head.add(0, capR * 0.25, 0), capR * 0.78f, roll * 0.3f, 0f, smoke, 10, 20);
                torus(pose, buf, f, head.add(0, -capR * 0.3, 0), capR * 0.62f, capR * 0.3f, 0.7f, 32, 12, -roll * 1.3f, smoke);
                tube(pose, buf, f, stem, stemR, 24, u * 0.004f, null, smoke, 0.15f);
                torus(pose, buf, f, new net.minecraft.world.phys.Vec3(m.x, ground + capR * 0.12f, m.z),
                        capR * (1f + 1.4f * sm((u - 20f) / 300f)), capR * 0.28f, 0.45f, 40, 10, -roll * 0.6f,
                        FxDraw.shade(0.45f, 0.40f, 0.35f, 0.75f * cloud));
            });
            // An orange inner glow in the cap and stem fades over 300 ticks from u = 40.
            float glow = (1f - sm((u - 40f) / 300f)) * life;
            if (glow > 0.01f) {
                if (c.solid) {
                    c.draw(3, FxDraw.ORB, (pose, buf) ->
                            torus(pose, buf, f, head, capR * 0.85f, capR * 0.22f * glow, 0.75f, 32, 8, roll, FxDraw.light(1f, 0.45f, 0.12f, 1f)));
                } else {
                    c.draw(5, FxDraw.GLOW.get(), (pose, buf) -> {
                        torus(pose, buf, f, head.add(0, -capR * 0.2, 0), capR * 0.8f, capR * 0.3f, 0.6f, 32, 8, roll, FxDraw.light(1f, 0.42f, 0.10f, 0.9f * glow));
                        tube(pose, buf, f, stem, stemR, 16, 0f, null, FxDraw.light(1f, 0.35f, 0.08f, 0.5f * glow), 0.15f);
                    });
                }
            }
            // Condensation cap: a flattened dome over the cloud, visible from about u = 34 to 140,
            // drawn only outside solid mode.
            float ice = sm((u - 34f) / 20f) * (1f - sm((u - 90f) / 50f)) * life;
            if (ice > 0.01f && !c.solid)
                c.draw(5, FxDraw.SOFT, (pose, buf) ->
                        shell(pose, buf, f, head.add(0, capR * 0.55, 0), capR * 1.35, 0.32, 8, 32,
                                new float[]{0.97f, 0.97f, 1f}, 0.55f * ice, 0.9f, false));
            // Condensation ring: a soft white band at 55% of the cap height. It widens from 0.9 to
            // 2.5 capR, appears from u = 26 and is gone by about 130.
            float wil = sm((u - 26f) / 20f) * (1f - sm((u - 70f) / 60f));
            if (wil > 0.01f) {
                float wr = capR * (0.9f + 1.6f * sm((u - 26f) / 100f));
                net.minecraft.world.phys.Vec3 wc = new net.minecraft.world.phys.Vec3(m.x, ground + (capH - ground) * 0.55, m.z);
                c.draw(5, FxDraw.SOFT, (pose, buf) ->
                        ring(pose, buf, f, wc, X, Z, wr * 0.75f, wr, 72, 1f, 0f, null, FxDraw.shade(1f, 1f, 1f, 0.55f * wil)));
            }
        }

        // Debris for 160 ticks: 30 fire streaks and 16 smoke trails fly from 4 blocks above the
        // ground in fixed hashed directions, at speeds scaled by R/100, and fall with gravity.
        // Each trail is the same path sampled 2.5 ticks (fire) or 5 ticks (smoke) apart in the
        // past, which forms a tail; max(0, …) keeps the earliest samples at the launch point.
        if (u < 160f) {
            c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
                for (int i = 0; i < 30; i++) {
                    double aa = FxDraw.hash(i * 3.1f) * Math.PI * 2;
                    double up = 0.25 + 0.9 * FxDraw.hash(i * 7.7f);
                    double sp = (2.2 + 2.8 * FxDraw.hash(i * 1.9f)) * (R / 100.0);
                    net.minecraft.world.phys.Vec3 v = new net.minecraft.world.phys.Vec3(Math.cos(aa) * sp, up * sp * 1.4, Math.sin(aa) * sp);
                    net.minecraft.world.phys.Vec3[] trail = new net.minecraft.world.phys.Vec3[6];
                    for (int j = 0; j < 6; j++) {
                        double tt = Math.max(0.0, u - j * 2.5);
                        trail[j] = new net.minecraft.world.phys.Vec3(m.x, ground + 4, m.z).add(v.scale(tt)).add(0, -0.012 * tt * tt, 0);
                    }
                    float k1 = Math.max(0f, 1f - u / 140f);
                    ribbon(pose, buf, f, trail, new float[]{2.6f * k1, 2.0f * k1, 1.5f * k1, 1.0f * k1, 0.6f * k1, 0.2f * k1},
                            null, light(c, FIRE, 1.8f * k1), 1f, 0f);
                }
            });
            c.draw(2, FxDraw.SMOKE, (pose, buf) -> {
                for (int i = 0; i < 16; i++) {
                    double aa = FxDraw.hash(i * 5.3f + 1) * Math.PI * 2;
                    double up = 0.35 + 0.8 * FxDraw.hash(i * 2.2f + 3);
                    double sp = (1.6 + 2.0 * FxDraw.hash(i * 4.4f)) * (R / 100.0);
                    net.minecraft.world.phys.Vec3 v = new net.minecraft.world.phys.Vec3(Math.cos(aa) * sp, up * sp * 1.5, Math.sin(aa) * sp);
                    net.minecraft.world.phys.Vec3[] trail = new net.minecraft.world.phys.Vec3[10];
                    float[] ws = new float[10];
                    for (int j = 0; j < 10; j++) {
                        double tt = Math.max(0.0, u - j * 5.0);
                        trail[j] = new net.minecraft.world.phys.Vec3(m.x, ground + 4, m.z).add(v.scale(tt)).add(0, -0.010 * tt * tt, 0);
                        ws[j] = (1.2f + 0.9f * j) * (1f - u / 160f);
                    }
                    ribbon(pose, buf, f, trail, ws, null, FxDraw.shade(0.12f, 0.11f, 0.10f, 0.6f * (1f - u / 160f)), 0.04f, -u * 0.02f);
                }
            });
        }
    }

    /**
     * Station model in model units with y up, 150 units across between the wing-tip lamps. Shapes
     * are built from prisms, boxes and square struts into quads of 32 floats each, holding
     * position, uv and normal for four vertices, textured from regions of one atlas. The body and
     * ring lists are built once and reused, while arms and tips are rebuilt for each unfold value.
     */
    static final class Sentinel {

        private Sentinel() {}

        /**
         * Atlas regions given as u0, v0, u1, v1 fractions of the texture; quad maps each face's
         * 0..1 coordinates into these.
         */
        static final float[] HULL = {0.00f, 0.00f, 0.50f, 0.50f};
        static final float[] SOLAR = {0.50f, 0.00f, 1.00f, 0.25f};
        static final float[] GOLD = {0.50f, 0.25f, 1.00f, 0.375f};
        static final float[] DARK = {0.50f, 0.375f, 1.00f, 0.50f};
        static final float[] RING_OUT = {0.00f, 0.50f, 0.50f, 0.75f};
        static final float[] RING_SIDE = {0.00f, 0.75f, 0.50f, 1.00f};
        static final float[] LENS = {0.50f, 0.50f, 0.75f, 0.75f};
        static final float[] WHITE_P = {0.75f, 0.50f, 1.00f, 0.75f};
        static final float[] LAMP = {0.50f, 0.75f, 0.625f, 0.875f};
        static final float[] RIBS = {0.625f, 0.75f, 0.75f, 1.00f};
        static final float[] TRUSS = {0.75f, 0.75f, 1.00f, 1.00f};

        /**
         * Built on first use by body() and ring(), then shared by every frame; callers must not
         * change these lists.
         */
        private static List<float[]> body, ring;

        static List<float[]> body() { if (body == null) body = buildBody(); return body; }
        static List<float[]> ring() { if (ring == null) ring = buildRing(); return ring; }

        /** Each quad holds four vertices of x, y, z, u, v, nx, ny, nz; spin turns them about the Y axis. */
        static void emit(com.mojang.blaze3d.vertex.PoseStack.Pose pose,
                         com.mojang.blaze3d.vertex.VertexConsumer buf, List<float[]> quads,
                         Float spin, int light, int color) {
            // A null spin skips the rotation. Otherwise position and normal are turned by the same
            // angle about Y, so lighting stays right on the spinning ring.
            float cs = spin == null ? 1f : Mth.cos(spin);
            float sn = spin == null ? 0f : Mth.sin(spin);
            for (float[] q : quads) {
                for (int v = 0; v < 4; v++) {
                    int o = v * 8;
                    float x = q[o], y = q[o + 1], z = q[o + 2];
                    float nx = q[o + 5], ny = q[o + 6], nz = q[o + 7];
                    if (spin != null) {
                        float rx = x * cs - z * sn, rz = x * sn + z * cs; x = rx; z = rz;
                        float rnx = nx * cs - nz * sn, rnz = nx * sn + nz * cs; nx = rnx; nz = rnz;
                    }
                    // light and color apply to every vertex. The lit pass supplies a packed light
                    // and −1; the glow pass supplies a fixed light value and a computed colour.
                    buf.addVertex(pose, x, y, z).setColor(color).setUv(q[o + 3], q[o + 4])
                            .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                            .setLight(light).setNormal(pose, nx, ny, nz);
                }
            }
        }

        private static void quad(List<float[]> out, net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b,
                                 net.minecraft.world.phys.Vec3 c, net.minecraft.world.phys.Vec3 d,
                                 float[] reg, float s0, float t0, float s1, float t1) {
            // The normal is (b − a) × (d − a). If that is degenerate, the code falls back to (c −
            // b) × (a − b), then to (d − c) × (b − c), and then to UP.
            net.minecraft.world.phys.Vec3 n = b.subtract(a).cross(d.subtract(a));
            if (n.lengthSqr() < 1e-12) n = c.subtract(b).cross(a.subtract(b));
            if (n.lengthSqr() < 1e-12) n = d.subtract(c).cross(b.subtract(c));
            n = n.lengthSqr() < 1e-12 ? UP : n.normalize();
            // The region is sub-sampled by s0..s1 and t0..t1, and corners a, b, c and d get (u0,
            // v0), (u1, v0), (u1, v1) and (u0, v1).
            float u0 = Mth.lerp(s0, reg[0], reg[2]), u1 = Mth.lerp(s1, reg[0], reg[2]);
            float v0 = Mth.lerp(t0, reg[1], reg[3]), v1 = Mth.lerp(t1, reg[1], reg[3]);
            net.minecraft.world.phys.Vec3[] p = {a, b, c, d};
            float[] us = {u0, u1, u1, u0}, vs = {v0, v0, v1, v1};
            float[] q = new float[32];
            for (int i = 0; i < 4; i++) {
                q[i * 8] = (float) p[i].x; q[i * 8 + 1] = (float) p[i].y; q[i * 8 + 2] = (float) p[i].z;
                q[i * 8 + 3] = us[i]; q[i * 8 + 4] = vs[i];
                q[i * 8 + 5] = (float) n.x; q[i * 8 + 6] = (float) n.y; q[i * 8 + 7] = (float) n.z;
            }
            out.add(q);
        }

        static void prism(List<float[]> out, int n, float r0, float r1, float y0, float y1,
                          float[] reg, boolean caps, float turn) {
            // Builds an n-sided frustum around Y, from radius r0 at y0 to r1 at y1, rotated by
            // turn; r1 = 0 makes a cone. Each side maps the whole region. With caps, each side
            // also adds a top and a bottom triangle, written as a quad whose first corner is
            // repeated.
            for (int i = 0; i < n; i++) {
                float a0 = turn + Mth.TWO_PI * i / n, a1 = turn + Mth.TWO_PI * (i + 1) / n;
                net.minecraft.world.phys.Vec3 b0 = new net.minecraft.world.phys.Vec3(Mth.cos(a0) * r0, y0, Mth.sin(a0) * r0);
                net.minecraft.world.phys.Vec3 b1 = new net.minecraft.world.phys.Vec3(Mth.cos(a1) * r0, y0, Mth.sin(a1) * r0);
                net.minecraft.world.phys.Vec3 t0 = new net.minecraft.world.phys.Vec3(Mth.cos(a0) * r1, y1, Mth.sin(a0) * r1);
                net.minecraft.world.phys.Vec3 t1 = new net.minecraft.world.phys.Vec3(Mth.cos(a1) * r1, y1, Mth.sin(a1) * r1);
                quad(out, t1, t0, b0, b1, reg, 0, 0, 1, 1);
                if (caps) {
                    net.minecraft.world.phys.Vec3 ct = new net.minecraft.world.phys.Vec3(0, y1, 0), cb = new net.minecraft.world.phys.Vec3(0, y0, 0);
                    // With ct repeated, b − a is zero and so is (c − b) × (a − b), so quad falls
                    // through to (d − c) × (b − c). These caps sample only the middle 10% of the
                    // region.
                    quad(out, ct, ct, t0, t1, reg, 0.45f, 0.45f, 0.55f, 0.55f);
                    quad(out, cb, cb, b1, b0, reg, 0.45f, 0.45f, 0.55f, 0.55f);
                }
            }
        }

        /**
         * Axis-aligned box from (x0, y0, z0) to (x1, y1, z1). Callers pass the lower corner first,
         * and the solar panels use min and max so this holds on both sides. It has six faces, each
         * mapping the whole region.
         */
        static void box(List<float[]> out, float x0, float y0, float z0, float x1, float y1, float z1, float[] reg) {
            net.minecraft.world.phys.Vec3 a = new net.minecraft.world.phys.Vec3(x0, y0, z0), b = new net.minecraft.world.phys.Vec3(x1, y0, z0);
            net.minecraft.world.phys.Vec3 c = new net.minecraft.world.phys.Vec3(x1, y0, z1), d = new net.minecraft.world.phys.Vec3(x0, y0, z1);
            net.minecraft.world.phys.Vec3 e = new net.minecraft.world.phys.Vec3(x0, y1, z0), f = new net.minecraft.world.phys.Vec3(x1, y1, z0);
            net.minecraft.world.phys.Vec3 g = new net.minecraft.world.phys.Vec3(x1, y1, z1), h = new net.minecraft.world.phys.Vec3(x0, y1, z1);
            quad(out, e, f, g, h, reg, 0, 0, 1, 1);
            quad(out, d, c, b, a, reg, 0, 0, 1, 1);
            quad(out, f, e, a, b, reg, 0, 0, 1, 1);
            quad(out, h, g, c, d, reg, 0, 0, 1, 1);
            quad(out, e, h, d, a, reg, 0, 0, 1, 1);
            quad(out, g, f, b, c, reg, 0, 0, 1, 1);
        }

        /**
         * Square beam w wide from a to b, with four sides and two end caps. Its cross-section
         * basis is chosen as in tube, and a strut shorter than 1e-4 draws nothing.
         */
        static void strut(List<float[]> out, net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b,
                          float w, float[] reg) {
            net.minecraft.world.phys.Vec3 ax = b.subtract(a);
            double l = ax.length();
            if (l < 1e-4) return;
            net.minecraft.world.phys.Vec3 d = ax.scale(1 / l);
            net.minecraft.world.phys.Vec3 ref = Math.abs(d.y) > 0.9 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : UP;
            net.minecraft.world.phys.Vec3 p = d.cross(ref).normalize().scale(w * 0.5);
            net.minecraft.world.phys.Vec3 q = d.cross(p).normalize().scale(w * 0.5);
            net.minecraft.world.phys.Vec3[] ca = {a.add(p).add(q), a.subtract(p).add(q), a.subtract(p).subtract(q), a.add(p).subtract(q)};
            net.minecraft.world.phys.Vec3[] cb = {b.add(p).add(q), b.subtract(p).add(q), b.subtract(p).subtract(q), b.add(p).subtract(q)};
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                quad(out, cb[i], cb[j], ca[j], ca[i], reg, 0, 0, 1, 1);
            }
            quad(out, cb[0], cb[1], cb[2], cb[3], reg, 0.4f, 0.4f, 0.6f, 0.6f);
            quad(out, ca[3], ca[2], ca[1], ca[0], reg, 0.4f, 0.4f, 0.6f, 0.6f);
        }

        /**
         * Body layout from top to bottom: a mast and crossbar up to y 65.2, and a tapered nose.
         * Then the main eight-sided column from −26 to 30 with two dark bands and four blocks near
         * its top. Solar wings run along ±X at y 22 out to 75 with end lamps, and booms run along
         * ±Z at y −8. Below are a ribbed skirt, a collar, and a six-sided lens cone whose tip is
         * at y −56, the same offset the emitter uses. The four dark boxes at radius 8.5 from y −22
         * to −18 are where the thruster pillars start.
         */
        private static List<float[]> buildBody() {
            List<float[]> o = new java.util.ArrayList<>();
            prism(o, 8, 6f, 6f, -26f, 30f, HULL, false, Mth.PI / 8);
            prism(o, 8, 7.6f, 7.6f, 10f, 13.5f, DARK, true, Mth.PI / 8);
            prism(o, 8, 7.6f, 7.6f, -12f, -9f, DARK, true, Mth.PI / 8);
            prism(o, 8, 6f, 4.5f, 30f, 33f, GOLD, false, Mth.PI / 8);
            prism(o, 8, 4.5f, 4.5f, 33f, 42f, HULL, false, Mth.PI / 8);
            prism(o, 8, 4.5f, 1.4f, 42f, 50f, WHITE_P, true, Mth.PI / 8);
            box(o, -0.25f, 50, -0.25f, 0.25f, 64, 0.25f, TRUSS);
            box(o, -3f, 56, -0.1f, 3f, 56.5f, 0.1f, TRUSS);
            prism(o, 12, 0.6f, 6f, 36f, 38.5f, WHITE_P, false, 0f);

            // s = −1 and +1 mirror each pair of wings and booms. The panel bounds are sorted so
            // box gets its lower corner first on the negative side too.
            for (int s = -1; s <= 1; s += 2) {
                strut(o, new net.minecraft.world.phys.Vec3(s * 5.5, 22, 0), new net.minecraft.world.phys.Vec3(s * 76.0, 22, 0), 1.6f, TRUSS);
                for (int p = 0; p < 4; p++) {
                    float x0 = s * (18f + p * 14.5f), x1 = s * (18f + p * 14.5f + 13.5f);
                    box(o, Math.min(x0, x1), 21.6f, -9.5f, Math.max(x0, x1), 22.4f, 9.5f, SOLAR);
                }
                box(o, -4.5f, -8f, s > 0 ? 7f : -30f, 4.5f, -7.4f, s > 0 ? 30f : -7f, WHITE_P);
                strut(o, new net.minecraft.world.phys.Vec3(0, -7.7, s * 6.0), new net.minecraft.world.phys.Vec3(0, -7.7, s * 30.0), 0.8f, TRUSS);
            }
            for (int i = 0; i < 4; i++) {
                float a = i * Mth.HALF_PI + Mth.PI / 4, cx = Mth.cos(a) * 9f, cz = Mth.sin(a) * 9f;
                box(o, cx - 2.5f, 15, cz - 2.5f, cx + 2.5f, 26, cz + 2.5f, HULL);
                box(o, cx - 1.5f, 26, cz - 1.5f, cx + 1.5f, 27.5f, cz + 1.5f, GOLD);
            }
            prism(o, 12, 9f, 7.5f, -40f, -26f, RIBS, true, 0f);
            prism(o, 12, 11f, 11f, -43f, -40f, DARK, true, 0f);
            prism(o, 12, 8f, 6.5f, -46f, -43f, DARK, false, 0f);
            prism(o, 6, 6.5f, 0f, -46f, -56f, LENS, false, 0f);
            for (int i = 0; i < 4; i++) {
                float a = Mth.PI / 4 + i * Mth.HALF_PI, cx = Mth.cos(a) * 8.5f, cz = Mth.sin(a) * 8.5f;
                box(o, cx - 1.6f, -22, cz - 1.6f, cx + 1.6f, -18, cz + 1.6f, DARK);
            }
            box(o, -75, 21, -1, -73, 23, 1, LAMP);
            box(o, 73, 21, -1, 75, 23, 1, LAMP);
            box(o, -0.6f, 64, -0.6f, 0.6f, 65.2f, 0.6f, LAMP);
            return o;
        }

        /**
         * Rotating ring of 28 segments with a rectangular cross-section: radius 40, 6 wide (37 to
         * 43) and 5 tall (1.5 to 6.5), centred at y 4. Four spokes run from 6.5 out to just inside
         * the inner face, around a 16-sided hub of radius 7.
         */
        private static List<float[]> buildRing() {
            List<float[]> o = new java.util.ArrayList<>();
            int n = 28;
            float R = 40f, w = 6f, h = 5f, y = 4f;
            float ri = R - w / 2, ro = R + w / 2, y0 = y - h / 2, y1 = y + h / 2;
            for (int i = 0; i < n; i++) {
                float a0 = Mth.TWO_PI * i / n, a1 = Mth.TWO_PI * (i + 1) / n;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                net.minecraft.world.phys.Vec3 o0b = new net.minecraft.world.phys.Vec3(c0 * ro, y0, s0 * ro);
                net.minecraft.world.phys.Vec3 o1b = new net.minecraft.world.phys.Vec3(c1 * ro, y0, s1 * ro);
                net.minecraft.world.phys.Vec3 o0t = new net.minecraft.world.phys.Vec3(c0 * ro, y1, s0 * ro);
                net.minecraft.world.phys.Vec3 o1t = new net.minecraft.world.phys.Vec3(c1 * ro, y1, s1 * ro);
                net.minecraft.world.phys.Vec3 i0b = new net.minecraft.world.phys.Vec3(c0 * ri, y0, s0 * ri);
                net.minecraft.world.phys.Vec3 i1b = new net.minecraft.world.phys.Vec3(c1 * ri, y0, s1 * ri);
                net.minecraft.world.phys.Vec3 i0t = new net.minecraft.world.phys.Vec3(c0 * ri, y1, s0 * ri);
                net.minecraft.world.phys.Vec3 i1t = new net.minecraft.world.phys.Vec3(c1 * ri, y1, s1 * ri);
                quad(o, o1t, o0t, o0b, o1b, RING_OUT, 0, 0, 1, 1);
                quad(o, i0t, i1t, i1b, i0b, RING_OUT, 0, 0, 1, 1);
                quad(o, i0t, o0t, o1t, i1t, RING_SIDE, 0, 0, 1, 1);
                quad(o, i1b, o1b, o0b, i0b, RING_SIDE, 0, 0, 1, 1);
            }
            for (int i = 0; i < 4; i++) {
                float a = i * Mth.HALF_PI;
                strut(o, new net.minecraft.world.phys.Vec3(Mth.cos(a) * 6.5, y, Mth.sin(a) * 6.5),
                        new net.minecraft.world.phys.Vec3(Mth.cos(a) * (ri + 0.2), y, Mth.sin(a) * (ri + 0.2)), 2.2f, TRUSS);
            }
            prism(o, 16, 7f, 7f, y - 1.6f, y + 1.6f, DARK, true, 0f);
            return o;
        }

        /**
         * Three folding arms for the given unfold. Each has an upper arm from hinge to elbow, a
         * forearm to the tip, a box at the elbow, and a 2.2-unit lens piece continuing past the
         * tip.
         */
        static List<float[]> arms(float unfold, float t) {
            List<float[]> o = new java.util.ArrayList<>();
            for (int k = 0; k < 3; k++) {
                net.minecraft.world.phys.Vec3[] p = arm(k, unfold);
                strut(o, p[0], p[1], 2.4f, HULL);
                strut(o, p[1], p[2], 1.7f, RIBS);
                box(o, (float) p[1].x - 1.6f, (float) p[1].y - 1.6f, (float) p[1].z - 1.6f,
                        (float) p[1].x + 1.6f, (float) p[1].y + 1.6f, (float) p[1].z + 1.6f, DARK);
                strut(o, p[2], p[2].add(p[2].subtract(p[1]).normalize().scale(2.2)), 1.2f, LENS);
            }
            return o;
        }

        /**
         * Arm k points outward at 30° + 120°k, with its hinge 9.5 units out and 30 down. The upper
         * arm, 17 long, turns from straight up when stowed to the deployed direction, 55° out from
         * straight down, blended by the cosine and sine of unfold × 90°. The forearm, 13 long,
         * blends from straight up toward aiming at (0, −80, 0). For k = 0 fully unfolded: out =
         * (0.866, 0, 0.5), hinge = (8.23, −30, 4.75), deploy = (0.709, −0.574, 0.410) and elbow ≈
         * (20.29, −39.75, 11.71).
         */
        static net.minecraft.world.phys.Vec3[] arm(int k, float unfold) {
            double phi = Math.PI / 6 + k * Math.PI * 2 / 3;
            net.minecraft.world.phys.Vec3 out = new net.minecraft.world.phys.Vec3(Math.cos(phi), 0, Math.sin(phi));
            net.minecraft.world.phys.Vec3 hinge = out.scale(9.5).add(0, -30, 0);
            net.minecraft.world.phys.Vec3 stow = new net.minecraft.world.phys.Vec3(0, 1, 0);
            double th = Math.toRadians(55);
            net.minecraft.world.phys.Vec3 deploy = out.scale(Math.sin(th)).add(0, -Math.cos(th), 0);
            double u = unfold;
            net.minecraft.world.phys.Vec3 d1 = stow.scale(Math.cos(u * Math.PI / 2)).add(deploy.scale(Math.sin(u * Math.PI / 2))).normalize();
            net.minecraft.world.phys.Vec3 elbow = hinge.add(d1.scale(17.0));
            net.minecraft.world.phys.Vec3 aimAt = new net.minecraft.world.phys.Vec3(0, -80, 0);
            net.minecraft.world.phys.Vec3 d2 = stow.lerp(aimAt.subtract(elbow).normalize(), u).normalize();
            // Below 2% unfold, the forearm is set to point up with a slight lean in toward the
            // axis.
            if (u < 0.02) d2 = new net.minecraft.world.phys.Vec3(-out.x * 0.1, 1, -out.z * 0.1).normalize();
            net.minecraft.world.phys.Vec3 tip = elbow.add(d2.scale(13.0));
            return new net.minecraft.world.phys.Vec3[]{hinge, elbow, tip};
        }

        /**
         * Points used for lamps and bolts: the far end of each arm's lens piece, found with the
         * same 2.2 extension past the tip as in arms.
         */
        static List<float[]> tips(float unfold) {
            List<float[]> o = new java.util.ArrayList<>();
            for (int k = 0; k < 3; k++) {
                net.minecraft.world.phys.Vec3[] p = arm(k, unfold);
                net.minecraft.world.phys.Vec3 tip = p[2].add(p[2].subtract(p[1]).normalize().scale(2.2));
                o.add(new float[]{(float) tip.x, (float) tip.y, (float) tip.z});
            }
            return o;
        }
    }
}
