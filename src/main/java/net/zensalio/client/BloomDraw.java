/*
 * Texture render types and geometry builders shared by the Great Bloom renderers, writing vertices
 * straight into a VertexConsumer. The curve helpers spline and bezier turn control points into
 * Vec3 polylines, which tube sweeps into rings of textured quads using a twist-free frame; tooth
 * emits pyramids through vertex. Every builder writes four vertices per face, so the consumer is
 * fed quads throughout. The two palettes bundle matching solids, glows and colours, and P is a
 * plain mutable static, so whichever palette was last assigned applies to every later draw that
 * reads it.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;

/**
 * Shared geometry + texture handles for the Great Bloom and all of its weapons.
 */
public final class BloomDraw {
    private BloomDraw() {}

    /**
     * Resolves a bare name to textures/entity/great_bloom/<name>.png under the mod namespace.
     */
    private static Identifier tex(String name) {
        return ZensaLio.id("textures/entity/great_bloom/" + name + ".png");
    }

    public static final RenderType TENTACLE = RenderTypes.entityCutout(tex("tentacle"));
    public static final RenderType PETAL = RenderTypes.entityCutout(tex("petal"));
    public static final RenderType MAW = RenderTypes.entityCutout(tex("maw"));
    public static final RenderType TOOTH = RenderTypes.entityCutout(tex("tooth"));
    /** Emissive counterparts of the solid parts. */
    public static final Glow TENTACLE_GLOW = Glow.of(tex("tentacle_glow"));
    public static final Glow PETAL_GLOW = Glow.of(tex("petal_glow"));
    public static final Glow MAW_GLOW = Glow.of(tex("maw_glow"));
    public static final RenderType ACID = RenderTypes.entityCutout(tex("acid"));
    public static final Glow ACID_GLOW = Glow.of(tex("acid_glow"));

    /**
     * A complete texture palette for the Great Bloom or a Mutant Predator: its solids, glow
     * overlays, throat colour and floor colour.
     */
    public static final class Palette {
        public final RenderType tentacle, petal, maw, tooth, acid;
        public final Glow tentacleGlow, petalGlow, mawGlow, acidGlow;
        /**
         * Three colour components for the throat; the constructor keeps the caller's array
         * reference, so both palettes expose their arrays directly.
         */
        public final float[] throat;
        /**
         * Packed colour int with alpha in the top byte; both palettes use a fully opaque 0xFF
         * alpha.
         */
        public final int floor;

        Palette(RenderType tentacle, RenderType petal, RenderType maw, RenderType tooth,
                RenderType acid, Glow tentacleGlow, Glow petalGlow, Glow mawGlow, Glow acidGlow,
                float[] throat, int floor) {
            this.tentacle = tentacle;
            this.petal = petal;
            this.maw = maw;
            this.tooth = tooth;
            this.acid = acid;
            this.tentacleGlow = tentacleGlow;
            this.petalGlow = petalGlow;
            this.mawGlow = mawGlow;
            this.acidGlow = acidGlow;
            this.throat = throat;
            this.floor = floor;
        }
    }

    /**
     * Reuses the shared constants above, so code drawing with TENTACLE, PETAL and the rest
     * directly matches NORMAL.
     */
    public static final Palette NORMAL = new Palette(TENTACLE, PETAL, MAW, TOOTH, ACID,
        TENTACLE_GLOW, PETAL_GLOW, MAW_GLOW, ACID_GLOW, new float[] {0.45f, 0.85f, 0.12f},
        0xFF301010);
    public static final Palette MUTANT = new Palette(
        RenderTypes.entityCutout(tex("mutant_tentacle")),
        RenderTypes.entityCutout(tex("mutant_petal")),
        RenderTypes.entityCutout(tex("mutant_maw")),
        RenderTypes.entityCutout(tex("mutant_tooth")),
        RenderTypes.entityCutout(tex("mutant_acid")),
        Glow.of(tex("mutant_tentacle_glow")), Glow.of(tex("mutant_petal_glow")),
        Glow.of(tex("mutant_maw_glow")), Glow.of(tex("mutant_acid_glow")),
        new float[] {0.62f, 0.22f, 1.0f}, 0xFF100A30);

    /** The palette the bloom's part layers draw with. */
    public static Palette P = NORMAL;

    /** Husk grows through 16 discrete petal textures (husk_petal_1..16) rather than a continuous UV crop. */
    public static final int HUSK_STEPS = 16;
    private static final RenderType[] HUSK = new RenderType[HUSK_STEPS];
    static {
        // Slot i holds husk_petal_(i+1), giving the names 1 to 16.
        for (int i = 0; i < HUSK_STEPS; i++) HUSK[i] = RenderTypes.entityCutout(tex("husk_petal_" + (i + 1)));
    }

    /** The discrete husk-petal texture for growth fraction k in [0,1]; 0 -> petal_1, full -> petal_16. */
    public static RenderType husk(float k) {
        // Examples: k = 0 gives ceil(0) - 1 = -1, clamped to slot 0 (petal_1); k = 0.01 gives
        // ceil(0.16) - 1 = 0; k = 0.5 gives ceil(8) - 1 = 7 (petal_8); k = 1 gives 15 (petal_16).
        // Negative or above-one k clamps to the end slots.
        return HUSK[Mth.clamp((int) Math.ceil(k * HUSK_STEPS) - 1, 0, HUSK_STEPS - 1)];
    }

    /** Tube of {@code sides} quads around a polyline, UV v growing with length (u wraps once around). */
    public static void tube(PoseStack.Pose pose, VertexConsumer buf, Vec3[] pts, float[] radii, int sides, float vPerBlock, float v0, int light, int color) {
        // Same tube with the texture wrapping once around the circumference.
        tube(pose, buf, pts, radii, sides, 1, vPerBlock, v0, light, color);
    }

    public static void tube(PoseStack.Pose pose, VertexConsumer buf, Vec3[] pts, float[] radii, int sides, int uRepeat, float vPerBlock, float v0, int light, int color) {
        int n = pts.length;
        // Fewer than two points cannot form a segment, so nothing is emitted; radii must have at
        // least as many entries as pts.
        if (n < 2) return;
        Vec3[] tan = new Vec3[n];
        for (int i = 0; i < n; i++) {
            // Centered tangent from the neighbouring samples; degenerate steps reuse the previous one.
            Vec3 d = pts[Math.min(n - 1, i + 1)].subtract(pts[Math.max(0, i - 1)]);
            // At the ends the difference is one-sided because the indices clamp. A zero-length
            // step reuses the previous tangent, or +Y when the very first step is degenerate.
            tan[i] = d.lengthSqr() < 1.0e-10 ? (i > 0 ? tan[i - 1] : new Vec3(0, 1, 0)) : d.normalize();
        }
        // Parallel transport for a TWIST-FREE frame. Seed N0 perpendicular to T0, then carry it along
        // the polyline by removing each tangent's component -> the rotation-minimising normal.
        Vec3[] nrm = new Vec3[n];
        {
            Vec3 t0 = tan[0];
            // Uses +Y unless the tangent is nearly vertical, so the seed is never close to
            // parallel with the tangent before projection.
            Vec3 seed = Math.abs(t0.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            nrm[0] = seed.subtract(t0.scale(seed.dot(t0))).normalize();
            for (int i = 1; i < n; i++) {
                Vec3 p = nrm[i - 1];
                Vec3 q = p.subtract(tan[i].scale(p.dot(tan[i])));
                // If the previous normal lies along the new tangent, the projection vanishes and
                // the previous normal is kept instead of normalising a zero vector.
                nrm[i] = (q.lengthSqr() < 1.0e-10) ? p : q.normalize();
            }
        }
        float[] vs = new float[n];
        vs[0] = v0;
        // v grows with arc length: points 0.5 apart with vPerBlock 2 advance v by 1 per step, so
        // the texture tiles at a fixed rate along the tube.
        for (int i = 1; i < n; i++) vs[i] = vs[i - 1] + (float) pts[i].distanceTo(pts[i - 1]) * vPerBlock;
        // sides + 1 entries let index sides land on angle 2π, which closes the ring at the seam
        // while u still reaches uRepeat instead of jumping back to 0.
        float[] cs = new float[sides + 1], sn = new float[sides + 1];
        for (int j = 0; j <= sides; j++) {
            float a = (float) j * (float) (Math.PI * 2.0) / sides;
            cs[j] = Mth.cos(a);
            sn[j] = Mth.sin(a);
        }
        for (int i = 0; i < n - 1; i++) {
            Vec3 na = nrm[i];
            // The normal is kept perpendicular to the unit tangent, so the cross product is
            // already a unit binormal.
            Vec3 ba = tan[i].cross(na);
            Vec3 nb = nrm[i + 1];
            Vec3 bb = tan[i + 1].cross(nb);
            float ra = radii[i], rb = radii[i + 1];
            for (int j = 0; j < sides; j++) {
                int k = j + 1;
                // Example: sides 8 with uRepeat 2 steps u by 0.25 from 0 to 2, wrapping the
                // texture twice around.
                float u0 = (float) (j * uRepeat) / sides, u1 = (float) (k * uRepeat) / sides;
                // Each quad runs down its near edge, along to the far ring and back, keeping a
                // consistent winding for every face of the tube.
                vert(pose, buf, pts[i], na, ba, cs[j], sn[j], ra, u0, vs[i], light, color);
                vert(pose, buf, pts[i + 1], nb, bb, cs[j], sn[j], rb, u0, vs[i + 1], light, color);
                vert(pose, buf, pts[i + 1], nb, bb, cs[k], sn[k], rb, u1, vs[i + 1], light, color);
                vert(pose, buf, pts[i], na, ba, cs[k], sn[k], ra, u1, vs[i], light, color);
            }
        }
    }

    private static void vert(PoseStack.Pose pose, VertexConsumer buf, Vec3 c, Vec3 n, Vec3 b, float cs, float sn, float r, float u, float v, int light, int color) {
        // The unit offset from the axis serves both as the vertex direction, scaled by r, and as
        // the lighting normal.
        double ox = n.x * cs + b.x * sn, oy = n.y * cs + b.y * sn, oz = n.z * cs + b.z * sn;
        buf.addVertex(pose, (float) (c.x + ox * r), (float) (c.y + oy * r), (float) (c.z + oz * r))
            .setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(pose, (float) ox, (float) oy, (float) oz);
    }

    /** Generic vertex at {@code p} with normal {@code n} (used by the tooth builder below). */
    public static void vertex(PoseStack.Pose pose, VertexConsumer buf, Vec3 p, Vec3 n, float u, float v, int light, int color) {
        buf.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
            .setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
    }

    /**
     * A tapered 4-sided pyramid "tooth" at {@code at}, pointing along {@code dir}, length {@code len},
     * half-width {@code w}, in full-white vertex colour.
     */
    public static void tooth(PoseStack.Pose pose, VertexConsumer buf, Vec3 at, Vec3 dir, float len, float w, int light) {
        // dir must be non-zero. e1 is chosen the same way as the tube seed, avoiding a cross
        // product with a near-parallel axis.
        Vec3 d = dir.normalize();
        Vec3 e1 = Math.abs(d.y) < 0.9 ? d.cross(new Vec3(0, 1, 0)).normalize() : d.cross(new Vec3(1, 0, 0)).normalize();
        Vec3 e2 = d.cross(e1).normalize();
        Vec3 tip = at.add(d.scale(len));
        Vec3[] base = {at.add(e1.scale(w)), at.add(e2.scale(w)), at.subtract(e1.scale(w)), at.subtract(e2.scale(w))};
        for (int k = 0; k < 4; k++) {
            Vec3 a = base[k], b = base[(k + 1) % 4];
            // The face normal comes from the edge and tip vectors, then is flipped if it points
            // toward the axis. This is checked against the offset of the base edge midpoint from
            // at, so faces always shade outward whatever the corner order.
            Vec3 n = b.subtract(a).cross(tip.subtract(a)).normalize();
            Vec3 out = a.add(b).scale(0.5).subtract(at);
            if (n.dot(out) < 0) n = n.scale(-1);
            // Each of the four faces takes a quarter of the texture width, with its tip at the
            // centre of that quarter.
            float u0 = k * 0.25f, u1 = (k + 1) * 0.25f;
            vertex(pose, buf, a, n, u0, 1, light, 0xFFFFFFFF);
            vertex(pose, buf, b, n, u1, 1, light, 0xFFFFFFFF);
            vertex(pose, buf, tip, n, (u0 + u1) * 0.5f, 0, light, 0xFFFFFFFF);
            // The tip is sent twice so each triangular face fits the quad stream as a degenerate
            // quad.
            vertex(pose, buf, tip, n, (u0 + u1) * 0.5f, 0, light, 0xFFFFFFFF);
        }
    }

    /** Smooth Catmull-Rom through control points: {@code per} segments per span. */
    public static Vec3[] spline(Vec3[] ctrl, int per) {
        // Needs at least two control points. Example: 3 points with per 4 yield 2 spans and 9
        // samples. t runs from 0 up to (per-1)/per, and the last control point is appended exactly
        // afterwards.
        int spans = ctrl.length - 1;
        Vec3[] out = new Vec3[spans * per + 1];
        int k = 0;
        for (int s = 0; s < spans; s++) {
            // Clamped neighbour indices repeat the end points for the first and last spans, so the
            // curve still passes through them.
            Vec3 p0 = ctrl[Math.max(0, s - 1)], p1 = ctrl[s], p2 = ctrl[s + 1], p3 = ctrl[Math.min(spans, s + 2)];
            for (int i = 0; i < per; i++) {
                double t = (double) i / per, t2 = t * t, t3 = t2 * t;
                // This is the uniform Catmull-Rom polynomial; at t = 0 it reduces to p1, so each
                // span starts exactly on its control point.
                out[k++] = p1.scale(2).add(p2.subtract(p0).scale(t))
                    .add(p0.scale(2).subtract(p1.scale(5)).add(p2.scale(4)).subtract(p3).scale(t2))
                    .add(p0.scale(-1).add(p1.scale(3)).subtract(p2.scale(3)).add(p3).scale(t3))
                    .scale(0.5);
            }
        }
        out[k] = ctrl[spans];
        return out;
    }

    /** Cubic Bezier sampled as a polyline through 4 control points (explicit tangents, no overshoot). */
    public static Vec3[] bezier(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, int n) {
        // Gives n+1 samples from p0 at s = 0 to p3 at s = 1; n must be positive.
        Vec3[] out = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            double s = (double) i / n, u = 1 - s;
            out[i] = p0.scale(u * u * u).add(p1.scale(3 * u * u * s)).add(p2.scale(3 * u * s * s)).add(p3.scale(s * s * s));
        }
        return out;
    }

    public static float hash(float n) { return FxDraw.hash(n); }
}
