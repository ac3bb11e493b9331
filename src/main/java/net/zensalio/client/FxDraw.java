package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared vector-FX primitives: render types, colour helpers and quad/mesh builders.
 */
public final class FxDraw {

    private FxDraw() {}

    // ------------------------------------------------------------------ textures

    private static Identifier fx(final String name) {
        return ZensaLio.id("textures/entity/fx/" + name + ".png");
    }

    public static final Glow RUNE   = Glow.of(fx("rune"));
    public static final Glow FLARE  = Glow.of(fx("flare"));
    public static final Glow GLOW   = Glow.of(fx("glow"));
    public static final Glow RING   = Glow.of(fx("ring"));
    public static final Glow STREAK = Glow.of(fx("streak"));

    public static final Glow SMOKE_GLOW = Glow.of(fx("beam_glow"));

    public static final RenderType SMOKE = RenderTypes.entityTranslucent(fx("beam_core"), false);

    public static final RenderType DARK = RenderTypes.entityTranslucent(fx("dark"), false);

    public static final RenderType SOFT = RenderTypes.entityTranslucentEmissive(fx("glow_soft"));

    public static final RenderType FLASH = RenderTypes.entityTranslucentEmissive(fx("flash"));

    public static final RenderType SOLID = RenderTypes.entityTranslucentEmissive(fx("solid"));

    public static final RenderType ORB = RenderTypes.entityTranslucentEmissive(fx("orb_surface"));

    /** Forces the solid surface look regardless of the active shader pack. */
    public static boolean forceSolid = false;

    /**
     * True when FX should be drawn with the solid look: either forced, or a shader pack is
     * active that does not blend FX.
     */
    public static boolean solidFx() {
        return forceSolid || (ShaderCompat.active() && !ShaderCompat.blendsFx());
    }

    // ------------------------------------------------------ submit order

    public static final int GLOW_ORDER = 1;
    public static final int CORE_ORDER = 2;
    public static final int LIGHT_ORDER = 3;
    /** Drawn after the other FX layers. */
    public static final int TOP_ORDER = 4;
    public static final int SOFT_ORDER = 5;

    /** Submits a textured orb sphere at {@code at}. */
    public static void solidBall(final SubmitNodeCollector collector, final PoseStack poseStack,
            final Vec3 at, final float r, final float spin, final int color) {
        // Order 3 is the same value as LIGHT_ORDER. The sphere uses a 0.45 rad tilt, 8 rings and
        // 12 segments, which makes 96 quads, or 384 vertices, per ball.
        collector.order(3)
            .submitCustomGeometry(poseStack, ORB,
                (pose, buf) -> sphere(pose, buf, at, r, spin, 0.45f, color, 8, 12));
    }

    /**
     * Opaque colour whose rgb channels are scaled by {@code intensity} (negative treated as 0)
     * and clamped to 1.
     */
    public static int light(final float r, final float g, final float b, final float intensity) {
        final float k = Math.max(0f, intensity);
        // Each channel is multiplied and then capped, so the hue shifts once a channel saturates:
        // (1, 0.5, 0.2) at intensity 1.5 gives (1, 0.75, 0.3). An intensity of 0 or below gives
        // opaque black.
        return ARGB.colorFromFloat(1f, Math.min(1f, r * k),
                Math.min(1f, g * k), Math.min(1f, b * k));
    }

    /**
     * Colour for a light contribution: rgb scaled by intensity^0.2 and an alpha that rises
     * with the square root of the clamped intensity from a base of 0.115.
     */
    public static int photonLight(final float r, final float g, final float b, final float intensity) {
        final float i = Mth.clamp(intensity, 0f, 1f);
        // The 0.2 power lifts low intensities hard: intensity 0.25 keeps about 76% of the rgb,
        // while intensity 0 gives black.
        final float f = (float) Math.pow(i, 0.2);
        // Alpha keeps a fixed floor so the tint stays visible at low intensity.
        final float a = 0.115f + 0.200f * (float) Math.sqrt(i);
        // Alpha is 0.115 at intensity 0, 0.215 at 0.25 and 0.315 at 1. Only the intensity is
        // clamped; r, g and b pass through as given.
        return ARGB.colorFromFloat(a, r * f, g * f, b * f);
    }

    /** 0-1 floats into a packed ARGB colour, alpha clamped to 0-1. */
    public static int shade(final float r, final float g, final float b, final float alpha) {
        // Only alpha is clamped; r, g and b go through as given.
        return ARGB.colorFromFloat(Mth.clamp(alpha, 0f, 1f), r, g, b);
    }

    // ------------------------------------------------------------ camera basis

    /** Camera-right unit vector. */
    public static Vector3f right(final Quaternionf camera) {
        return camera.transform(new Vector3f(1f, 0f, 0f));
    }

    public static Vector3f up(final Quaternionf camera) {
        return camera.transform(new Vector3f(0f, 1f, 0f));
    }

    // ---------------------------------------------------------- vertex helpers

    public static void vertex(final PoseStack.Pose pose, final VertexConsumer buf,
            final double x, final double y, final double z,
            final float u, final float v, final int color) {
        // 15728880 is the packed full-bright light (block and sky light both 15), so these quads
        // ignore world lighting. The normal is always straight up.
        buf.addVertex(pose, (float) x, (float) y, (float) z)
            .setColor(color).setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(15728880)
            .setNormal(pose, 0f, 1f, 0f);
    }

    /**
     * A UV sphere with per-vertex normals, rotated by {@code spin} around the vertical axis
     * and then tilted by {@code tilt}.
     */
    public static void sphere(final PoseStack.Pose pose, final VertexConsumer buf,
            final Vec3 c, final float r, final float spin, final float tilt,
            final int color, final int rings, final int segs) {
        // The vertex count is 4 × rings × segs, and zero or negative rings or segs draws nothing.
        // V runs from the top pole (V = 0, +y) to the bottom.
        final float cs = Mth.cos(spin), sn = Mth.sin(spin);
        final float ct = Mth.cos(tilt), st = Mth.sin(tilt);
        for (int j = 0; j < rings; j++) {
            final float v0 = (float) j / rings, v1 = (float) (j + 1) / rings;
            for (int i = 0; i < segs; i++) {
                final float u0 = (float) i / segs, u1 = (float) (i + 1) / segs;
                final float[][] q = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
                // Corners go (u0,v0), (u0,v1), (u1,v1), (u1,v0), so every quad winds the same way.
                // On the pole rings two corners coincide and the quad collapses to a triangle.
                for (final float[] uv : q) {
                    final float th = uv[1] * Mth.PI, ph = uv[0] * Mth.TWO_PI;
                    final float nx = Mth.sin(th) * Mth.cos(ph);
                    final float ny = Mth.cos(th);
                    // On a unit sphere the position is its own normal, so the same vector serves
                    // both before it is scaled by r.
                    final float nz = Mth.sin(th) * Mth.sin(ph);
                    // Spin around vertical, then tilt; normals rotate with the vertices.
                    final float x1 = nx * cs - nz * sn, z1 = nx * sn + nz * cs;
                    // Tilt turns in the y-z plane, about the x axis, and is applied after the
                    // spin.
                    final float y2 = ny * ct - z1 * st, z2 = ny * st + z1 * ct;
                    buf.addVertex(pose, (float) (c.x + x1 * r), (float) (c.y + y2 * r),
                        (float) (c.z + z2 * r)).setColor(color).setUv(uv[0], uv[1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(15728880).setNormal(pose, x1, y2, z2);
                }
            }
        }
    }

    /** Camera-facing quad around a point. */
    public static void billboard(final PoseStack.Pose pose, final VertexConsumer buf,
            final Vec3 c, final Vector3f right, final Vector3f up, final float size,
            final float roll, final int color) {
        // right and up are rotated by roll and scaled by size, so size is the half-width: size 0.5
        // gives a 1-block square. V is 0 along the +up edge.
        final float cs = Mth.cos(roll) * size, sn = Mth.sin(roll) * size;
        final double ax = right.x * cs + up.x * sn;
        final double ay = right.y * cs + up.y * sn;
        final double az = right.z * cs + up.z * sn;
        final double bx = -right.x * sn + up.x * cs;
        final double by = -right.y * sn + up.y * cs;
        final double bz = -right.z * sn + up.z * cs;
        vertex(pose, buf, c.x - ax - bx, c.y - ay - by, c.z - az - bz, 0f, 1f, color);
        vertex(pose, buf, c.x + ax - bx, c.y + ay - by, c.z + az - bz, 1f, 1f, color);
        vertex(pose, buf, c.x + ax + bx, c.y + ay + by, c.z + az + bz, 1f, 0f, color);
        vertex(pose, buf, c.x - ax + bx, c.y - ay + by, c.z - az + bz, 0f, 0f, color);
    }

    /** Horizontal quad rotated by {@code angle}. */
    public static void disc(final PoseStack.Pose pose, final VertexConsumer buf,
            final double cx, final double cy, final double cz, final float radius,
            final float angle, final int color) {
        final float cs = Mth.cos(angle) * radius, sn = Mth.sin(angle) * radius;
        // These are the corners (±1, ±1) rotated by angle and scaled by radius, so the quad is a
        // square of side 2 × radius, not a circle.
        final double[][] corner = {{-cs + sn, -sn - cs}, {cs + sn, sn - cs},
            {cs - sn, sn + cs}, {-cs - sn, -sn + cs}};
        final float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            vertex(pose, buf, cx + corner[i][0], cy, cz + corner[i][1],
                uv[i][0], uv[i][1], color);
        }
    }

    /**
     * Round horizontal disc at (cx,cy,cz), built as a fan of {@code segments} quads around
     * the centre. The texture is mapped so its middle sits at the disc centre.
     *
     * @param radius current radius - 0 or less draws nothing
     * @param spin   rotation of the fan in radians
     * @param color  ARGB colour of every vertex
     */
    public static void roundDisc(final PoseStack.Pose pose, final VertexConsumer buf,
            final double cx, final double cy, final double cz, final float radius,
            final float spin, final int segments, final int color) {
        if (radius <= 0f) return;
        // Each segment is a quad whose fourth vertex repeats the centre, which makes a triangle in
        // a quad buffer. Zero or fewer segments draws nothing.
        for (int i = 0; i < segments; i++) {
            final float a0 = spin + Mth.TWO_PI * i / segments;
            final float a1 = spin + Mth.TWO_PI * (i + 1) / segments;
            final float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            final float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            vertex(pose, buf, cx, cy, cz, 0.5f, 0.5f, color);                                  // centre
            // The UVs trace the circle inscribed in the texture, radius 0.5 around (0.5, 0.5), so
            // the texture corners are never sampled.
            vertex(pose, buf, cx + c0 * radius, cy, cz + s0 * radius,
                0.5f + 0.5f * c0, 0.5f + 0.5f * s0, color);
            vertex(pose, buf, cx + c1 * radius, cy, cz + s1 * radius,
                0.5f + 0.5f * c1, 0.5f + 0.5f * s1, color);
            vertex(pose, buf, cx, cy, cz, 0.5f, 0.5f, color);                                  // close the fan
        }
    }

    /** Opaque near-black with a faint violet tint. */
    public static int black() {
        return ARGB.colorFromFloat(1f, 0.012f, 0.0f, 0.008f);
    }

    /**
     * A flat ring centred at {@code c} in the plane spanned by the unit vectors
     * {@code a}/{@code b}, between radii {@code rIn} and {@code rOut}. U runs across the
     * ring, V runs {@code vRepeat} times around it.
     */
    public static void annulus(final PoseStack.Pose pose, final VertexConsumer buf,
            final Vec3 c, final Vector3f a, final Vector3f b, final float rIn,
            final float rOut, final int segments, final float vRepeat, final float spin,
            final int color) {
        if (rOut <= 0f) return;
        // A negative inner radius is treated as 0, giving a filled disc. If a and b are not
        // perpendicular unit vectors, the ring comes out skewed or scaled.
        final float ri = Math.max(0f, rIn);
        for (int i = 0; i < segments; i++) {
            final float t0 = spin + Mth.TWO_PI * i / segments;
            final float t1 = spin + Mth.TWO_PI * (i + 1) / segments;
            // V steps by vRepeat / segments and starts at 0 on the first segment whatever the
            // spin, so spin turns the texture with the ring. For example, 32 segments with vRepeat
            // 4 give 0.125 per segment.
            final float v0 = vRepeat * i / segments, v1 = vRepeat * (i + 1) / segments;
            final double c0 = Mth.cos(t0), s0 = Mth.sin(t0);
            final double c1 = Mth.cos(t1), s1 = Mth.sin(t1);
            final double ix0 = c.x + (a.x * c0 + b.x * s0) * ri, iy0 = c.y + (a.y * c0 + b.y * s0) * ri, iz0 = c.z + (a.z * c0 + b.z * s0) * ri;
            final double ox0 = c.x + (a.x * c0 + b.x * s0) * rOut, oy0 = c.y + (a.y * c0 + b.y * s0) * rOut, oz0 = c.z + (a.z * c0 + b.z * s0) * rOut;
            final double ix1 = c.x + (a.x * c1 + b.x * s1) * ri, iy1 = c.y + (a.y * c1 + b.y * s1) * ri, iz1 = c.z + (a.z * c1 + b.z * s1) * ri;
            final double ox1 = c.x + (a.x * c1 + b.x * s1) * rOut, oy1 = c.y + (a.y * c1 + b.y * s1) * rOut, oz1 = c.z + (a.z * c1 + b.z * s1) * rOut;
            // U spans the ring width (0 inner - 1 outer); V runs around the circle.
            vertex(pose, buf, ix0, iy0, iz0, 0f, v0, color);
            vertex(pose, buf, ox0, oy0, oz0, 1f, v0, color);
            vertex(pose, buf, ox1, oy1, oz1, 1f, v1, color);
            vertex(pose, buf, ix1, iy1, iz1, 0f, v1, color);
        }
    }

    /**
     * A camera-facing ribbon along {@code pts} (at least 2 points). Each point's side axis is
     * perpendicular to the path tangent and the direction to the camera; when that is
     * degenerate, the x axis is used. V grows with the travelled length times
     * {@code vScale}, shifted by {@code vOffset}. {@code colors} may be null to use
     * {@code color} everywhere.
     */
    public static void ribbon(final PoseStack.Pose pose, final VertexConsumer buf,
            final Vec3[] pts, final float[] widths, final int[] colors, final int color,
            final Vec3 camera, final float vScale, final float vOffset) {
        final int n = pts.length;
        // widths, and colors when given, are indexed by point, so each needs at least pts.length
        // entries.
        if (n < 2) return;
        Vec3 prevL = null, prevR = null;
        float prevV = 0f;
        int prevC = color;
        double dist = 0.0;
        for (int i = 0; i < n; i++) {
            final Vec3 p = pts[i];
            // The ends use a one-sided difference and interior points a central one, so the side
            // axis bends smoothly at corners.
            final Vec3 tangent = i == 0 ? pts[1].subtract(p)
                : i == n - 1 ? p.subtract(pts[n - 2])
                    : pts[i + 1].subtract(pts[i - 1]);
            if (i > 0) dist += p.distanceTo(pts[i - 1]);
            Vec3 side = tangent.cross(camera.subtract(p));
            final double sl = side.length();
            // The fallback applies when the path points straight at the camera or the camera sits
            // on the point. The fallback x axis is not turned toward the camera.
            side = sl < 1e-6 ? new Vec3(1, 0, 0) : side.scale(1 / sl);
            // Half the width goes to each side, so widths[i] is the full ribbon width at point i.
            side = side.scale(widths[i] * 0.5f);
            final Vec3 l = p.add(side), r = p.subtract(side);
            // V follows travelled length, not point index, so uneven spacing does not stretch the
            // texture. Points 1 block apart with vScale 0.5 get V values of 0, 0.5 and 1.0, plus
            // vOffset.
            final float v = (float) (dist * vScale) + vOffset;
            final int c = colors == null ? color : colors[i];
            // Each quad joins the previous point's edge to this one and shares its vertices, so n
            // points give n-1 quads without gaps. Colours blend along each quad.
            if (prevL != null) {
                vertex(pose, buf, prevL.x, prevL.y, prevL.z, 0f, prevV, prevC);
                vertex(pose, buf, l.x, l.y, l.z, 0f, v, c);
                vertex(pose, buf, r.x, r.y, r.z, 1f, v, c);
                vertex(pose, buf, prevR.x, prevR.y, prevR.z, 1f, prevV, prevC);
            }
            prevL = l; prevR = r;
            prevV = v; prevC = c;
        }
    }

    /**
     * A vertical quad from y0 to y1 at (x, z), turned around the vertical axis to face
     * {@code camera}, with separate bottom and top colours.
     */
    public static void pillar(final PoseStack.Pose pose, final VertexConsumer buf,
            final double x, final double y0, final double y1, final double z,
            final float width, final Vec3 camera, final int colorBottom, final int colorTop) {
        // Horizontal side axis perpendicular to the horizontal direction to the camera.
        final Vec3 toCam = new Vec3(camera.x - x, 0, camera.z - z);
        final double l = toCam.length();
        // (-z, x) turns the horizontal camera direction by 90°. The fallback covers a camera
        // straight above or below the pillar.
        Vec3 side = l < 1e-5 ? new Vec3(1, 0, 0) : new Vec3(-toCam.z / l, 0, toCam.x / l);
        side = side.scale(width * 0.5f);
        // V goes from 0 at y0 to 1 at y1 whatever the height, so the texture stretches with the
        // pillar.
        vertex(pose, buf, x + side.x, y0, z + side.z, 0f, 0f, colorBottom);
        vertex(pose, buf, x + side.x, y1, z + side.z, 0f, 1f, colorTop);
        vertex(pose, buf, x - side.x, y1, z - side.z, 1f, 1f, colorTop);
        vertex(pose, buf, x - side.x, y0, z - side.z, 1f, 0f, colorBottom);
    }

    /**
     * Returns the points moved {@code by} blocks toward {@code camera}, so overlapping flat
     * quads drawn along the same line get distinct depths. Points at the camera stay put.
     */
    public static Vec3[] nudge(final Vec3[] pts, final Vec3 camera, final double by) {
        // This returns a new array and leaves pts unchanged. A negative by moves points away, and
        // a by larger than the distance puts a point past the camera.
        final Vec3[] out = new Vec3[pts.length];
        for (int i = 0; i < pts.length; i++) {
            final Vec3 d = camera.subtract(pts[i]);
            final double l = d.length();
            // The 1e-5 guard avoids dividing by a near-zero distance.
            out[i] = l < 1e-5 ? pts[i] : pts[i].add(d.scale(by / l));
        }
        return out;
    }

    /** Deterministic 0-1 pseudo-random value from a float seed. */
    public static float hash(final float n) {
        final double x = Math.sin(n * 12.9898 + 4.1414) * 43758.5453;
        // This is the fractional part of a large sine. The same seed always gives the same value,
        // and rounding in the float cast can yield exactly 1.
        return (float) (x - Math.floor(x));
    }

    /**
     * Smoothstep 3t² − 2t³ on the clamped input, with zero slope at both ends: 0.25 gives 0.15625
     * and 0.5 gives 0.5.
     */
    public static float smooth(final float x) {
        final float t = Mth.clamp(x, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** Maps {@code value} to a clamped 0-1 phase across [start..end]. */
    public static float phase(final float value, final float start, final float end) {
        // start must differ from end. For example, value 15 over [10..20] gives 0.5. With end
        // below start, the phase still runs from 0 at start to 1 at end.
        return Mth.clamp((value - start) / (end - start), 0f, 1f);
    }

    /** A 2^levels+1-point jagged bolt between two points: recursive midpoint
     *  displacement perpendicular to the bolt line, with the offset scaled by the
     *  current segment length. {@code seed} shapes the bolt; {@code rough} sets the
     *  displacement strength. */
    public static Vec3[] bolt(final Vec3 a, final Vec3 b, final int levels, final float rough, final float seed) {
        // The point count doubles per level: levels 3 gives 9 points, and levels 0 returns just a
        // and b. The shift limits levels to below 31.
        final int n = 1 << levels;
        final Vec3[] pts = new Vec3[n + 1];
        pts[0] = a;
        pts[n] = b;
        final Vec3 dir = b.subtract(a);
        final double len = dir.length();
        // For coincident endpoints the axis falls back to +y, and amp scales with that tiny
        // length, so all points stay near a.
        final Vec3 axis = len < 1e-5 ? new Vec3(0, 1, 0) : dir.scale(1.0 / len);
        // This picks a reference away from the axis, so the cross product cannot collapse to zero
        // for a near-vertical bolt.
        final Vec3 ref = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        final Vec3 p1 = axis.cross(ref).normalize();
        final Vec3 p2 = axis.cross(p1).normalize();
        // This runs coarse to fine: each pass displaces midpoints between points set on earlier
        // passes, so the order matters. a and b never move.
        for (int step = n; step > 1; step /= 2) {
            // amp halves each level: length 10 with rough 0.3 gives 3, 1.5 and 0.75 over three
            // levels. The offset on each perpendicular axis stays within ±amp/2.
            final double amp = len * rough * (step / (double) n);
            for (int i = 0; i < n; i += step) {
                final int m = i + step / 2;
                // Both m and step feed the hash, so every midpoint gets its own offsets and a
                // fixed seed reproduces the same bolt every frame.
                final float h1 = hash(seed + m * 3.17f + step * 0.71f) - 0.5f;
                final float h2 = hash(seed * 1.37f + m * 5.11f + step * 1.93f) - 0.5f;
                pts[m] = pts[i].add(pts[i + step]).scale(0.5).add(p1.scale(h1 * amp)).add(p2.scale(h2 * amp));
            }
        }
        return pts;
    }
}
