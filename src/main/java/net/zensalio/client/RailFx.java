/*
 * Renders terrain-hugging marker effects for orbital beams. Kind 5 gets a scope: a reticle box,
 * rings and rotating arms on the block the player aims at. Other kinds play a tick-driven sequence
 * of lock, open and blast phases centred on the state's stored offset. aim writes s.aim, which
 * draw reads for kind 5, and a null offset makes draw skip everything. draw moves the pose to the
 * offset and builds a Ground sampler at the matching world point, so primitives are placed by
 * offset from the impact. Most primitives branch on c.solid, drawing one opaque version or
 * translucent glow and core versions through c.draw.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.OrbitalBeam;

import org.joml.Vector3f;

/**
 * Ground-effect choreography for the rail kinds (4 and 5): rings, lines, orbs and pillars laid on the
 * terrain around the impact point.
 */
final class RailFx {
    private RailFx() {}

    private static final Vector3f X = new Vector3f(1, 0, 0);
    private static final Vector3f Z = new Vector3f(0, 0, 1);
    /** default field colour */
    private static final float[] BLUE = {0.62F, 0.93F, 0.93F};
    /**
     * Colour of the kind-5 reticle box edges, pulsed in scope.
     */
    private static final float[] RED = {1.0F, 0.35F, 0.32F};
    /** view point far overhead, so ground ribbons are faced upwards */
    private static final Vec3 SKY = new Vec3(0, 100000, 0);

    /**
     * True if a non-proxy beam of the same kind is within 3 blocks of this proxy's target.
     */
    static boolean inSight(OrbitalBeam proxy) {
        // The search area is an axis-aligned box inflated by 3 on every axis, not a sphere, so a
        // beam near a corner can be up to about 5.2 blocks away (3 times the square root of 3) and
        // still count.
        Vec3 at = proxy.target();
        for (OrbitalBeam b : proxy.level().getEntitiesOfClass(OrbitalBeam.class,
                new AABB(at, at).inflate(3.0))) {
            // Skips the proxy itself, any other proxy, and beams of a different kind; the first
            // match ends the scan.
            if (b != proxy && !b.proxy() && b.kind() == proxy.kind()) {
                return true;
            }
        }
        return false;
    }

    /** The STARFALL crosshair: the block the player looks at within 300 blocks, relative to the state. */
    static void aim(OrbitalBeamRenderer.State s, float partial) {
        // Does nothing without a player, leaving any earlier aim in place.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Picks along the player's view up to 300 blocks at the given partial tick; the false
        // argument leaves fluids out of the hit test.
        HitResult hit = mc.player.pick(300.0D, partial, false);
        // Only a block hit updates the state, so on a miss or entity hit s.aim and s.aimBlock keep
        // their previous values.
        if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult bh) {
            Vec3 c = Vec3.atCenterOf(bh.getBlockPos());
            // Stored relative to the state position; a state at (10, 64, 10) aiming at block (15,
            // 70, 12) gives centre (15.5, 70.5, 12.5) and aim (5.5, 6.5, 2.5).
            s.aim = c.subtract(s.x, s.y, s.z);
            s.aimBlock = bh.getBlockPos();
        }
    }

    static void draw(OrbitalBeamRenderer.State s, PoseStack ps, SubmitNodeCollector col, CameraRenderState camera) {
        // The early returns come before pushPose, so the pose stack stays balanced on every path.
        if (s.hidden) {
            return;
        }
        // Starfall centres on the aimed block, the other kind on the stored offset.
        Vec3 off = s.kind == 5 ? s.aim : s.off;
        if (off == null) {
            return; // nothing to mark yet
        }
        ps.pushPose();
        // From here on every primitive is placed relative to the impact point, which is why shapes
        // below use the origin as their centre.
        ps.translate(off.x, off.y, off.z);

        // Ctx carries the state, pose, collector and camera to the primitives; off is passed so it
        // matches the translation just applied.
        OrbitalBeamRenderer.Ctx c = new OrbitalBeamRenderer.Ctx(s, ps, col, camera, off);
        // Ground heights are sampled in world coordinates around the impact point.
        Ground g = new Ground(s.x + off.x, s.y + off.y, s.z + off.z);
        if (s.kind == 5) {
            scope(c, g);
        } else {
            rail(c, g);
        }
        // Must pair with pushPose above, or later renders inherit the impact translation.
        ps.popPose();
    }

    // ---- ground: relief by heightmap, unloaded columns at the impact plane ----

    static final class Ground {
        /**
         * level is null when no Minecraft instance or level exists, and each sampling method then
         * falls back to fixed heights; ox, oy, oz are the world-space impact point.
         */
        final ClientLevel level;
        final double ox, oy, oz;

        Ground(double ox, double oy, double oz) {
            Minecraft mc = Minecraft.getInstance();
            this.level = mc == null ? null : mc.level;
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
        }

        /** ground height (rel oy) at (dx,dz): the column surface, or the impact plane if unloaded/void. */
        float at(double dx, double dz) {
            if (level == null) {
                return -0.5f;
            }
            // MOTION_BLOCKING gives the y just above the top blocking block of the column at the
            // floored world x and z.
            int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(ox + dx), Mth.floor(oz + dz));
            // Columns reporting the world floor or one above are treated as empty and put at the
            // impact plane, half a block below oy.
            if (h <= level.getMinY() + 1) {
                return -0.5f; // unloaded column or bedrock bottom: the impact plane
            }
            // Relative to the impact height and clamped to plus or minus 96; with oy = 64.3 and h
            // = 70 the result is 5.7.
            return Mth.clamp((float) (h - oy), -96f, 96f);
        }

        /** one height per ring segment; reused for band and core so they stay in phase */
        float[] ring(float r, float spin, int n) {
            float[] hs = new float[n];
            for (int i = 0; i < n; i++) {
                // Uses the same angle formula as band, so hs[i] is the height at band's vertex i;
                // spin must match the spin later passed to band.
                float a = spin + Mth.TWO_PI * i / n;
                hs[i] = at(Mth.cos(a) * r, Mth.sin(a) * r);
            }
            return hs;
        }

        /** world floor (rel oy) — lower end of the pillars */
        float bottom() {
            // Falls back to 64 below the impact when no level is loaded.
            return level == null ? -64f : (float) (level.getMinY() - oy);
        }
    }

    // ---- colour ----

    private static float sq(float x) {
        return x * x;
    }

    private static float[] hue(float h) {
        // The double modulo wraps negative hues into 0..1, so -0.25 becomes 0.75; saturation is
        // fixed at 0.75 and value at 1, and the packed 0xRRGGBB result is split into 0..1
        // channels.
        int rgb = Mth.hsvToRgb(((h % 1f) + 1f) % 1f, 0.75f, 1f);
        return new float[]{((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f};
    }

    private static float[] mix(float[] a, float[] b, float k) {
        // k = 0 returns a, k = 1 returns b; used with black to darken colours.
        return new float[]{Mth.lerp(k, a[0], b[0]), Mth.lerp(k, a[1], b[1]), Mth.lerp(k, a[2], b[2])};
    }

    private static int light(OrbitalBeamRenderer.Ctx c, float[] rgb, float k) {
        // The solid pass ignores k and always uses full intensity, so fading only affects
        // translucent passes.
        return c.solid ? FxDraw.light(rgb[0], rgb[1], rgb[2], 1f) : FxDraw.light(rgb[0], rgb[1], rgb[2], k);
    }

    // ---- primitives ----

    /** flat ring strip between rIn and rOut, following the sampled ground heights */
    private static void band(PoseStack.Pose pose, VertexConsumer buf, float[] hs, float spin, float rIn, float rOut,
            float lift, int[] cols, int color) {
        // Draws n quads, segment i running from angle i to i+1 with j wrapping to 0 to close the
        // ring; cols, if given, needs at least n entries.
        int n = hs.length;
        // An inner radius below zero would mirror the inner edge through the centre; clamping
        // turns an over-wide band into a filled disc instead.
        rIn = Math.max(0f, rIn);
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float t0 = spin + Mth.TWO_PI * i / n;
            float t1 = spin + Mth.TWO_PI * (i + 1) / n;
            float c0 = Mth.cos(t0), s0 = Mth.sin(t0), c1 = Mth.cos(t1), s1 = Mth.sin(t1);
            float y0 = hs[i] + lift, y1 = hs[j] + lift;
            // Each quad takes the colours of both of its ends, so per-segment colours blend along
            // the ring.
            int k0 = cols == null ? color : cols[i], k1 = cols == null ? color : cols[j];
            // The v coordinate repeats the texture 8 times around the ring, while u runs 0 at the
            // inner edge to 1 at the outer.
            float v0 = (float) i / n * 8f, v1 = (float) (i + 1) / n * 8f;
            FxDraw.vertex(pose, buf, c0 * rIn, y0, s0 * rIn, 0, v0, k0);
            FxDraw.vertex(pose, buf, c0 * rOut, y0, s0 * rOut, 1, v0, k0);
            FxDraw.vertex(pose, buf, c1 * rOut, y1, s1 * rOut, 1, v1, k1);
            FxDraw.vertex(pose, buf, c1 * rIn, y1, s1 * rIn, 0, v1, k1);
        }
    }

    /** open vertical cylinder wall with outward normals */
    private static void tube(PoseStack.Pose pose, VertexConsumer buf, float r, float y0, float y1, int n, float spin,
            int[] cols, int color) {
        // Each of the n quads spans y0 to y1 at radius r; normals are the unit radial direction,
        // independent of r, and light 0xF000F0 is full block and sky light so the wall ignores
        // world lighting.
        for (int i = 0; i < n; i++) {
            float t0 = spin + Mth.TWO_PI * i / n;
            float t1 = spin + Mth.TWO_PI * (i + 1) / n;
            float c0 = Mth.cos(t0) * r, s0 = Mth.sin(t0) * r;
            float c1 = Mth.cos(t1) * r, s1 = Mth.sin(t1) * r;
            // Each segment is a single flat colour here, unlike band, which blends across segment
            // ends.
            int k = cols == null ? color : cols[i];
            float u0 = (float) i / n, u1 = (float) (i + 1) / n;
            buf.addVertex(pose, c0, y0, s0).setColor(k).setUv(u0, 1)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                    .setNormal(pose, Mth.cos(t0), 0, Mth.sin(t0));
            buf.addVertex(pose, c1, y0, s1).setColor(k).setUv(u1, 1)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                    .setNormal(pose, Mth.cos(t1), 0, Mth.sin(t1));
            buf.addVertex(pose, c1, y1, s1).setColor(k).setUv(u1, 0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                    .setNormal(pose, Mth.cos(t1), 0, Mth.sin(t1));
            buf.addVertex(pose, c0, y1, s0).setColor(k).setUv(u0, 0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                    .setNormal(pose, Mth.cos(t0), 0, Mth.sin(t0));
        }
    }

    /** one hue per segment, cycling once around the full ring */
    private static int[] rainbow(OrbitalBeamRenderer.Ctx c, int n, float h0, float k) {
        int[] cols = new int[n];
        for (int i = 0; i < n; i++) {
            // Hue steps by 1/n, so segment n-1 ends just short of h0 + 1 and the ring shows one
            // full colour cycle starting at h0.
            cols[i] = light(c, hue(h0 + (float) i / n), k);
        }
        return cols;
    }

    /**
     * One ring on the ground: a single thin band in the solid pass, otherwise a wide glow band plus a
     * narrow core.
     */
    private static void groundRing(OrbitalBeamRenderer.Ctx c, Ground g, float r, float spin, float k, boolean omni,
            float h0, float width) {
        // Rings that are nearly a point or nearly invisible are skipped before any heights are
        // sampled.
        if (r <= 0.05f || k <= 0.01f) {
            return;
        }
        // About five segments per block of radius, clamped to 32..256: r = 24 gives 120, r = 2.5
        // gives 32, r = 100 gives 256.
        int n = Mth.clamp((int) (r * 5f), 32, 256);
        // Sampled once and shared by both passes, so glow and core follow the same relief.
        float[] hs = g.ring(r, spin, n);
        if (c.solid) {
            int[] cols = omni ? rainbow(c, n, h0, 1f) : null;
            float w = 0.11f * width;
            c.draw(3, FxDraw.SOLID, (pose, buf) -> {
                band(pose, buf, hs, spin, r - w, r + w, 0.16f, cols, light(c, BLUE, 1f));
            });
        } else {
            int[] glow = omni ? rainbow(c, n, h0, 0.6f * k) : null;
            int[] core = omni ? rainbow(c, n, h0, 1.6f * k) : null;
            // Translucent half-widths are 1.1 and 0.24 times width against 0.11 in the solid pass;
            // the core sits at lift 0.16 over the glow's 0.14 so it draws on top.
            float wg = 1.1f * width, wc = 0.24f * width;
            c.draw(1, FxDraw.STREAK.get(), (pose, buf) -> {
                band(pose, buf, hs, spin, r - wg, r + wg, 0.14f, glow, light(c, BLUE, 0.6f * k));
            });
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                band(pose, buf, hs, spin, r - wc, r + wc, 0.16f, core, light(c, BLUE, 1.6f * k));
            });
        }
    }

    /** straight line of ground ribbons with glow + core passes */
    private static void groundLine(OrbitalBeamRenderer.Ctx c, Ground g, float x0, float z0, float x1, float z1, float k,
            float[] rgb, float width) {
        // Only the horizontal length counts; a line shorter than 0.05 blocks or with near-zero
        // intensity is skipped.
        float len = Mth.sqrt(sq(x1 - x0) + sq(z1 - z0));
        if (len < 0.05f || k <= 0.01f) {
            return;
        }
        // Roughly one sample per block, at least two: a 4-block line gets 5 points 1 block apart,
        // so the ribbon bends with the terrain.
        int m = Math.max(2, Mth.ceil(len) + 1);
        Vec3[] pts = new Vec3[m];
        for (int i = 0; i < m; i++) {
            float f = (float) i / (m - 1);
            float x = Mth.lerp(f, x0, x1), z = Mth.lerp(f, z0, z1);
            // Lifted 0.17 above the ground, just over the ring cores at 0.16.
            pts[i] = new Vec3(x, g.at(x, z) + 0.17f, z);
        }
        float[] wg = new float[m], wc = new float[m];
        Arrays.fill(wg, 2.2f * width);
        Arrays.fill(wc, (c.solid ? 0.2f : 0.45f) * width);
        if (c.solid) {
            // Facing the ribbon toward SKY keeps it lying flat on the ground instead of turning to
            // the camera.
            c.draw(3, FxDraw.SOLID, (pose, buf) -> FxDraw.ribbon(pose, buf, pts, wc, null, light(c, rgb, 1f), SKY, 1f, 0f));
        } else {
            c.draw(1, FxDraw.STREAK.get(), (pose, buf) -> FxDraw.ribbon(pose, buf, pts, wg, null, light(c, rgb, 0.6f * k), SKY, 1f, 0f));
            c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> FxDraw.ribbon(pose, buf, pts, wc, null, light(c, rgb, 1.6f * k), SKY, 1f, 0f));
        }
    }

    /**
     * Sphere of radius r, plus a rim ring drawn on its silhouette as seen from the camera.
     */
    private static void orb(OrbitalBeamRenderer.Ctx c, Vec3 at, float r, float[] body, float[] rim, float k,
            int rings, int segs) {
        if (r <= 0.05f) {
            return;
        }
        // Sphere rotation is driven by c.age, so all orbs turn together.
        float spin = c.age * 0.01f;
        if (c.solid) {
            int col = FxDraw.light(body[0], body[1], body[2], 1f);
            c.draw(2, FxDraw.SOLID, (pose, buf) -> FxDraw.sphere(pose, buf, at, r, spin, 0, col, rings, segs));
        } else {
            // The translucent pass uses shade with alpha 0.93 times k rather than light, which
            // keeps the body from glowing.
            int col = FxDraw.shade(body[0], body[1], body[2], 0.93f * k);
            c.draw(2, FxDraw.SOLID, (pose, buf) -> FxDraw.sphere(pose, buf, at, r, spin, 0, col, rings, segs));
        }

        Vec3 v = c.cam.subtract(at);
        double d = v.length();
        // With the camera on or inside the surface there is no silhouette to outline.
        if (d <= r * 1.02) {
            return; // camera inside the sphere
        }
        // silhouette circle: tangent-point radius and centre along the view direction
        Vec3 n = v.scale(1 / d);
        // The reference axis is swapped when looking almost straight up or down, so the cross
        // product never collapses to zero.
        Vec3 ref = Math.abs(n.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = n.cross(ref).normalize();
        Vec3 b = n.cross(a).normalize();
        Vector3f av = new Vector3f((float) a.x, (float) a.y, (float) a.z);
        Vector3f bv = new Vector3f((float) b.x, (float) b.y, (float) b.z);
        // Tangent circle of the view cone: radius r times the square root of 1 - r²/d², centre
        // r²/d toward the camera; for r = 3, d = 5 that is radius 2.4 at 1.8 from the centre.
        double sr = r * Math.sqrt(Math.max(0, 1 - r * r / (d * d)));
        Vec3 sc = at.add(n.scale(r * r / d));
        float rr = (float) sr;
        if (c.solid) {
            // The solid rim is at least 0.15 blocks thick, or 2% of its radius if larger.
            c.draw(3, FxDraw.SOLID, (pose, buf) -> FxDraw.annulus(pose, buf, sc, av, bv, rr, rr + Math.max(0.15f, rr * 0.02f), 64, 1f, 0, light(c, rim, 1f)));
        } else {
            c.draw(3, FxDraw.RING.get(), (pose, buf) -> FxDraw.annulus(pose, buf, sc, av, bv, rr * 0.93f, rr * 1.06f + 0.4f, 64, 6f, 0, light(c, rim, 1.5f * k)));
        }
    }

    // ---- STARFALL (kind 5) — the scope ----

    private static void scope(OrbitalBeamRenderer.Ctx c, Ground g) {
        OrbitalBeamRenderer.State s = c.s;
        // Power above 1 turns on rainbow colouring; the field radius is 24 blocks per unit of
        // power.
        boolean omni = s.power > 1.01f;
        float t = s.ageInTicks;
        float R = 24f * s.power;
        float h0 = t * 0.01f;
        float[] rgb = omni ? hue(h0) : BLUE;

        // reticle box: the 12 edges of a cube slightly larger than the block
        float e = 0.51f;
        Vec3[][] edges = new Vec3[12][];
        int i = 0;
        // Two signs for each of a and b, times three axes, fill exactly the 12 cube edges.
        for (int a = -1; a <= 1; a += 2) {
            for (int b = -1; b <= 1; b += 2) {
                edges[i++] = new Vec3[]{new Vec3(-e, a * e, b * e), new Vec3(e, a * e, b * e)};
                edges[i++] = new Vec3[]{new Vec3(a * e, -e, b * e), new Vec3(a * e, e, b * e)};
                edges[i++] = new Vec3[]{new Vec3(a * e, b * e, -e), new Vec3(a * e, b * e, e)};
            }
        }
        // Pulses between 0.6 and 1.0, scaling the red brightness.
        float pulse = 0.8f + 0.2f * Mth.sin(t * 0.4f);
        float ew = c.solid ? 0.05f : 0.09f;
        c.draw(3, c.solid ? FxDraw.SOLID : FxDraw.STREAK.get(), (pose, buf) -> {
            for (Vec3[] ed : edges) {
                FxDraw.ribbon(pose, buf, ed, new float[]{ew, ew}, null, light(c, RED, 1.8f * pulse), c.cam, 1f, 0f);
            }
        });

        // outer ring at the field radius
        groundRing(c, g, R, 0f, 1f, omni, h0, 1f);

        // four rotating crosshair arms
        float rot = t / 20.0f * 0.2f;
        for (int k = 0; k < 4; k++) {
            float a = rot + k * Mth.HALF_PI, ca = Mth.cos(a), sa = Mth.sin(a);
            // Arms run from 1.5 to 5.5 blocks out, 90 degrees apart; in omni mode each gets a hue
            // a quarter turn apart.
            groundLine(c, g, ca * 1.5f, sa * 1.5f, ca * 5.5f, sa * 5.5f, 1f,
                    omni ? hue(h0 + k * 0.25f) : rgb, 0.8f);
        }

        // inner ring
        groundRing(c, g, 2.5f, rot, 1f, omni, h0, 0.6f);
    }

    // ---- rail kinds ----

    private static void rail(OrbitalBeamRenderer.Ctx c, Ground g) {
        OrbitalBeamRenderer.State s = c.s;
        // Kind 4 is the rainbow variant here; power scales every radius.
        boolean omni = s.kind == 4;
        float p = s.power;
        float t = s.t;

        float R = 24f * p;
        // phases by tick: lock until 80, open until 720, then blast; each gets its time in seconds
        if (t < 80) {
            lock(c, g, t / 20.0f, R, p, omni);
        } else if (t < 720) {
            open(c, g, (t - 80) / 20.0f, R, p, omni);
        } else {
            blast(c, g, (t - 720) / 20.0f, R, p, omni);
        }
    }

    /** lock-on: accelerating cross-arms that reach the field radius, with an outer and an inner ring */
    private static void lock(OrbitalBeamRenderer.Ctx c, Ground g, float T, float R, float p, boolean omni) {
        // Rotation grows as the fourth power of time: 1 radian at T = 2, 16 radians at T = 4.
        float rot = (float) Math.pow(T / 2, 4);
        // Arms extend at 20 blocks per second per unit of power, so with R = 24p they reach the
        // field edge at T = 1.2, when the outer ring appears.
        float reach = T * 20f * p;
        float h0 = T * 0.25f;
        float k = 1f;
        if (reach >= R) {
            groundRing(c, g, R, rot, k, omni, h0, 1f);
        }
        // The inner ring starts growing at T = 1.7 at 12 blocks per second per unit of power, is
        // capped at R, and disappears once it would pass R + 2; for p = 1 that is after about T =
        // 3.87.
        float ri = 12f * (T - 1.7f) * p;
        if (ri > 0.2f && ri < R + 2f) {
            groundRing(c, g, Math.min(ri, R), rot, k, omni, h0 + 0.5f, 0.8f);
        }
        float arm = Math.min(reach, R);
        // Two full-diameter lines at right angles make a cross through the centre.
        for (int i = 0; i < 2; i++) {
            float a = rot + i * Mth.HALF_PI;
            float ca = Mth.cos(a) * arm, sa = Mth.sin(a) * arm;
            groundLine(c, g, -ca, -sa, ca, sa, k, omni ? hue(h0 + i * 0.5f) : BLUE, 1.0f);
        }
    }

    /**
     * Opening phase: a central orb with its ground ring, six satellite orbs with pillars, and a train of
     * expanding ground rings.
     */
    private static void open(OrbitalBeamRenderer.Ctx c, Ground g, float L, float R, float p, boolean omni) {
        // Orb size over the phase: at L = 0 scale is about 6.86, so rs is negative and nothing
        // draws; at L = 16 rs is about 34.2p; at L = 32 rs is about -3.3p again.
        float scale = 1.2f * (25f / (L + 0.7f) - 32f * (1f - sq(Mth.clamp(L / 16f - 1f, 0f, 10f)))) + 2.4f;
        float rs = -scale * p;
        // body alternates between blue and black over time
        float dark = Math.abs(Mth.sin(Mth.PI * L / 32f));
        float[] body = mix(BLUE, new float[]{0f, 0f, 0f}, dark);
        float h0 = c.age * 0.004f;
        float[] rim = omni ? hue(h0) : BLUE;
        if (rs > 0.1f) {
            orb(c, Vec3.ZERO, rs, body, rim, 1f, 20, 40);
            groundRing(c, g, rs, 0f, 1.2f, omni, h0, 1.6f);
        }

        // Zero until about L = 8.3, then increasingly negative as L nears 25 (-3.5 at L = 20), and
        // snapping back to 0 from L = 24.9.
        float spin = L < 24.9f ? Math.min(25f / (L - 25f) + 1.5f, 0f) : 0f;
        // Satellite distance: 60p at L = 13, near zero around L = 2.2 and L = 23.8, then growing
        // again.
        float d = Math.abs(60f - sq((L - 13f) / 1.4f)) * p;
        // Satellites are never larger than the central orb and are capped at 3p.
        float rb = Math.min(rs, 3f * p);
        // Pillar bottom stays at 0 until L = 16, then rises with the cube of time (400 at L = 18),
        // capped at 5000.
        float base = Mth.clamp((float) Math.pow(L - 16f, 3) * 50f, 0f, 5000f);
        // Pillar top goes positive after L = 11 (50 at L = 12, 1350 at L = 14); both ends are
        // later capped at the 320-block sky.
        float top = Math.min((float) Math.pow(L - 11f, 3) * 50f, 5000f);
        float sky = 320f;
        // ---- six satellites on a ring of radius d ----
        if (d < 600f) {
            for (int i = 0; i < 6; i++) {
                float a = spin + i * Mth.TWO_PI / 6f;
                float x = Mth.cos(a) * d, z = Mth.sin(a) * d;
                float[] col = omni ? hue(i / 3f) : BLUE;
                if (rb > 0.05f) {
                    orb(c, new Vec3(x, 0, z), rb, omni ? mix(col, body, 0.5f) : body, col, 1f, 8, 12);
                }
                float y0 = Math.min(base, sky), y1 = Math.min(top, sky);
                // Once the base reaches 320, about L = 17.86, the pillar has no height left and
                // stops drawing.
                if (y1 > y0 + 0.5f && top > 0f) {
                    float w = 0.4f * p;
                    if (c.solid) {
                        c.draw(3, FxDraw.SOLID, (pose, buf) -> FxDraw.pillar(pose, buf, x, y0, y1, z, w, c.cam, light(c, col, 1f), light(c, col, 1f)));
                    } else {
                        c.draw(1, FxDraw.GLOW.get(), (pose, buf) -> FxDraw.pillar(pose, buf, x, y0, y1, z, 4.0f * p, c.cam, light(c, col, 0.7f), light(c, col, 0.2f)));
                        c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> FxDraw.pillar(pose, buf, x, y0, y1, z, w * 2.0f, c.cam, light(c, col, 1.8f), light(c, col, 1.0f)));
                    }
                }
            }
        }

        // ---- shockfront: up to 8 rings trailing the leading edge, fading out after L = 26 ----
        if (rs > 0f) {
            // Leading edge: at L = 4, sf is about 0.984 and lead is 55, so rings sit 55, 39, 23
            // and 7 blocks (times p) beyond rs, and the fifth would be negative.
            float sf = 1f - sq(L / 32f);
            float lead = 16f * (L * sf - 0.5f);
            for (int j = 0; j < 8; j++) {
                float dist = (lead - 16f * j) * p;
                // Distances fall as j rises, so the first ring too close to the edge ends the
                // train.
                if (dist <= 0.5f) {
                    break;
                }
                // Each trailing ring is one eighth dimmer than the one ahead of it.
                float k = (1f - j / 8f) * (1f - FxDraw.smooth((L - 26f) / 6f));
                groundRing(c, g, rs + dist, 0f, 0.9f * k, omni, h0 + j * 0.13f, 1f);
            }
        }
    }

    /**
     * Blast phase: an initial flash column, a fading vertical tube around the impact, and two spreading
     * shock rings.
     */
    private static void blast(OrbitalBeamRenderer.Ctx c, Ground g, float L, float R, float p, boolean omni) {
        float sky = 320f;
        // Pillars and the tube run from the world floor up to 320 above the impact.
        float bottom = g.bottom();
        float h0 = c.age * 0.006f;

        // flash for the first 1.2 seconds
        if (L < 1.2f) {
            // f falls linearly from 1 to 0 over 1.2 seconds; at L = 0.6 the solid pillar is 1.5
            // wide.
            float f = 1f - L / 1.2f;
            if (c.solid) {
                c.draw(3, FxDraw.SOLID, (pose, buf) -> FxDraw.pillar(pose, buf, 0, bottom, sky, 0, 2f * f + 0.5f, c.cam, FxDraw.light(1, 1, 1, 1), FxDraw.light(1, 1, 1, 1)));
                c.draw(3, FxDraw.ORB, (pose, buf) -> FxDraw.sphere(pose, buf, new Vec3(0, 2, 0), 6f * f * p + 0.2f, c.age * 0.1f, 0.3f, FxDraw.light(1, 1, 1, 1), 8, 12));
            } else {
                c.draw(3, FxDraw.FLARE.get(), (pose, buf) -> FxDraw.billboard(pose, buf, new Vec3(0, 6, 0), c.right, c.up, 90f * p * f, 0f, FxDraw.light(1, 1, 1, 2f * f)));
                c.draw(5, FxDraw.SOFT, (pose, buf) -> FxDraw.billboard(pose, buf, new Vec3(0, 10, 0), c.right, c.up, 160f * p, 0f, FxDraw.shade(0.85f, 0.97f, 1f, 0.6f * f * f)));
                c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> FxDraw.pillar(pose, buf, 0, bottom, sky, 0, 9f * p * f, c.cam, FxDraw.light(1, 1, 1, 2.2f * f), FxDraw.light(0.8f, 0.95f, 1, 1.6f * f)));
            }
        }

        // Tube radius approaches R as L grows: for p = 1, 8 at L = 0.5, 16 at L = 1, 22 at L = 4;
        // the 0.01 floor avoids dividing by zero, leaving a negative radius that is skipped.
        float rc = R - 8f * p / Math.max(L, 0.01f);
        // 0.75 at L = 10 and 0 from L = 20, when the tube stops drawing.
        float fade = 1f - sq(Mth.clamp(L / 20f, 0f, 1f));

        if (rc > 0.1f && fade > 0.01f) {
            float dark = Math.abs(Mth.sin(Mth.PI * L / 32f));
            float[] col = mix(BLUE, new float[]{0f, 0f, 0f}, dark * 0.85f);
            int n = 64;
            float spin = c.age * 0.01f;

            if (c.solid) {
                // The solid tube has no alpha, so it shrinks with the square root of fade instead:
                // 0.866 of rc at L = 10.
                float r = rc * (float) Math.sqrt(fade);
                int[] cols = omni ? rainbow(c, n, h0, 1f) : null;
                int body = FxDraw.light(col[0], col[1], col[2], 1f);
                c.draw(2, FxDraw.SOLID, (pose, buf) -> tube(pose, buf, r, bottom, sky, n, spin, cols, body));
            } else {
                int[] cols = null;
                if (omni) {
                    cols = new int[n];
                    for (int i = 0; i < n; i++) {
                        // Omni hues are darkened up to 70% toward black in step with the body
                        // colour.
                        float[] h = mix(hue(h0 + (float) i / n), new float[]{0f, 0f, 0f}, dark * 0.7f);
                        cols[i] = FxDraw.shade(h[0], h[1], h[2], 0.9f * fade);
                    }
                }
                // cols is reassigned above, so the lambda needs this effectively final copy.
                final int[] fc = cols;
                int body = FxDraw.shade(col[0], col[1], col[2], 0.9f * fade);
                c.draw(2, FxDraw.SOLID, (pose, buf) -> tube(pose, buf, rc, bottom, sky, n, spin, fc, body));
                // from outside the tube, add bright edge pillars on its silhouette as seen from above
                Vec3 v = new Vec3(c.cam.x, 0, c.cam.z);
                double dl = v.length();
                if (dl > rc) {
                    // Perpendicular to the camera direction in the horizontal plane and pulled
                    // just inside the wall, so the two pillars stand at the tube's left and right
                    // edges as seen from the camera.
                    Vec3 side = new Vec3(-v.z / dl, 0, v.x / dl).scale(rc * 0.985);
                    float[] rim = omni ? hue(h0) : BLUE;
                    c.draw(3, FxDraw.STREAK.get(), (pose, buf) -> {
                        for (int s = -1; s <= 1; s += 2) {
                            FxDraw.pillar(pose, buf, side.x * s, bottom, sky, side.z * s, 2.2f, c.cam, light(c, rim, 1.6f * fade), light(c, rim, 1f * fade));
                        }
                    });
                }
            }
        }

        // two shock rings spreading out from the tube's edge
        float sw = Mth.clamp(3f / Math.max(L, 0.01f) - 0.375f, 0f, 1f);
        // Rings start half a second into the blast and grow at 50p and 25p blocks per second from
        // the tube edge; at L = 2, p = 1, rc = 20 they sit at 95 and 57.5.
        if (sw > 0.01f && L > 0.5f) {
            float edge = Math.max(rc, 0f);
            groundRing(c, g, edge + 50f * p * (L - 0.5f), 0f, 1.6f * sw, omni, h0, 2.2f);
            groundRing(c, g, edge + 25f * p * (L - 0.5f), 0f, 1.2f * sw, omni, h0 + 0.5f, 1.6f);
        }
    }
}
