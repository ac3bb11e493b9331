package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;

/**
 * A swarm of small flies drawn as custom geometry: each fly is a body box, a head box and two beating wing quads,
 * moving along a deterministic path derived from its seed and the time.
 */
public final class FlySwarm {

    private FlySwarm() {}

    private static final Identifier TEXTURE = ZensaLio.id("textures/entity/fx/swarm_fly.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucent(TEXTURE);

    /**
     * Measured in blocks. count compares squared distances against RANGE squared.
     */
    public static final float RANGE = 26f;

    // body and head half-extents in blocks
    private static final float BODY_L = 0.034f, BODY_W = 0.019f, BODY_H = 0.017f;
    private static final float HEAD_L = 0.011f, HEAD_W = 0.017f, HEAD_H = 0.015f;
    private static final float WING_L = 0.050f, WING_W = 0.020f;

    /** how many flies to draw: 0 beyond {@link #RANGE}, fewer with distance, at least 2 within range. */
    public static int count(float width, float height, double distSq, int base) {
        // Comparing squared distances skips the square root for swarms out of range.
        if (distSq > RANGE * RANGE) return 0;
        float k = (float) Math.sqrt(distSq) / RANGE;
        int n = Math.round(base * (0.8f + 0.25f * (width + height)));
        // With base 4, width 0.6 and height 1.8, n = round(5.6) = 6. At 13 blocks k = 0.5, giving
        // round(4.5) = 5. At the range edge the count is halved, and never below 2.
        return Math.max(2, Math.round(n * (1f - 0.5f * k)));
    }

    /**
     * Submits {@code count} flies orbiting the pose's origin.
     * @param seed distinguishes swarms from each other
     * @param time position along the flight paths
     */
    public static void submit(SubmitNodeCollector collector, PoseStack poseStack, int light, float time, int seed,
                              int count, float radius, float low, float high) {
        if (count <= 0 || ShaderCompat.shadowPass()) return; // nothing to draw, or a shadow pass
        collector.submitCustomGeometry(poseStack, TYPE, (pose, buf) -> {
            for (int i = 0; i < count; i++) {
                // Each fly gets its own hash seed, and different swarm seeds give different
                // flights, all without storing per-fly state.
                fly(pose, buf, light, time, seed * 131 + i * 17 + 7, i, radius, low, high);
            }
        });
    }

    // ---- flight path ----

    /** sine-based hash → [0,1), deterministic per (seed, k). */
    private static float hash(int s, int k) {
        // This takes the fractional part of a scaled sine. The same (s, k) always yields the same
        // value, so a fly's path depends only on its seed and the time.
        double x = Math.sin(s * 12.9898 + k * 78.233) * 43758.5453;
        return (float) (x - Math.floor(x));
    }

    /** writes the fly's position into {@code out} for time {@code t}: a wobbling orbit with a vertical sweep inside the band
     *  and a fast jitter, all rates and phases hashed off the seed. */
    private static void at(int s, float t, float radius, float low, float high, float[] out) {
        float h1 = hash(s, 1), h2 = hash(s, 2), h3 = hash(s, 3), h4 = hash(s, 4);
        float h5 = hash(s, 5), h6 = hash(s, 6), h7 = hash(s, 7), h8 = hash(s, 8);
        // The home radius lies between 0.5 and 1.15 times the radius.
        float r0  = radius * (0.5f + 0.65f * h1);                       // home orbit radius
        // Angular speed is 0.06 to 0.18 rad per time unit, and h3 picks the direction.
        float w   = (0.06f + 0.12f * h2) * (h3 < 0.5f ? 1f : -1f);      // angular speed, either direction
        float a   = h4 * Mth.TWO_PI + w * t + 0.7f * Mth.sin(t * (0.031f + 0.02f * h5) + h6 * 6f);
        float rr  = r0 * (1f + 0.25f * Mth.sin(t * (0.043f + 0.03f * h7) + h8 * 6f));
        // height as a fraction of the band; the span has a small minimum
        float span = Math.max(0.05f, high - low);
        // The sweep stays within 10% to 90% of the span, plus a flutter of up to 0.05. With high −
        // low under 0.05, the minimum span can lift flies above high.
        float y   = low + span * (0.10f + 0.80f * (0.5f + 0.5f * Mth.sin(t * (0.019f + 0.017f * h5) + h1 * 6f))) + 0.05f * Mth.sin(t * 0.71f + h2 * 6f);
        // fast small jitter
        float jx  = 0.045f * Mth.sin(t * (0.9f + 0.4f * h3) + h4 * 6f) + 0.025f * Mth.sin(t * 2.3f + h6 * 6f);
        float jz  = 0.045f * Mth.cos(t * (0.85f + 0.4f * h7) + h8 * 6f) + 0.025f * Mth.cos(t * 2.1f + h2 * 6f);
        out[0] = Mth.cos(a) * rr + jx;
        out[1] = y;
        out[2] = Mth.sin(a) * rr + jz;
    }

    // ---- one fly: body and head boxes in the flight frame, plus two wings ----

    // reused per thread to avoid allocating position buffers per fly
    private static final ThreadLocal<float[][]> SCRATCH = ThreadLocal.withInitial(() -> new float[2][3]);

    private static void fly(PoseStack.Pose pose, VertexConsumer buf, int light, float t, int s, int i,
                            float radius, float low, float high) {
        // position + a small lookahead → the flight direction
        float[][] p = SCRATCH.get();
        at(s, t, radius, low, high, p[0]);
        // Sampling 0.3 time units ahead gives the heading. Both scratch rows are overwritten here
        // before they are read.
        at(s, t + 0.3f, radius, low, high, p[1]);
        float cx = p[0][0], cy = p[0][1], cz = p[0][2];
        float fx = p[1][0] - cx, fy = p[1][1] - cy, fz = p[1][2] - cz;
        float fl = Mth.sqrt(fx * fx + fy * fy + fz * fz);
        // If the two samples coincide, the fly falls back to facing +x.
        if (fl < 1e-5f) { fx = 1; fy = 0; fz = 0; fl = 1; }
        fx /= fl; fy /= fl; fz /= fl;
        // limit the pitch of the flight direction
        fy = Mth.clamp(fy, -0.6f, 0.6f);
        // horizontal right vector perpendicular to the flight direction, then up from forward and right
        float sx = -fz, sz = fx;
        float sl = Mth.sqrt(sx * sx + sz * sz);
        // Right is only zero for purely vertical flight, and then it falls back to +x.
        if (sl < 1e-5f) { sx = 1; sz = 0; sl = 1; }
        sx /= sl; sz /= sl;                      // horizontal (sx, 0, sz), unit
        // This is fwd × right. With right built as (-fz, 0, fx), uy comes out ≤ 0, so the flip
        // below applies whenever the flight has a horizontal part.
        float ux = fy * sz;
        float uy = fz * sx - fx * sz;
        float uz = -fy * sx;
        float ul = Mth.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= ul; uy /= ul; uz /= ul;
        if (uy < 0f) { // keep the frame's up pointing toward world up
            ux = -ux; uy = -uy; uz = -uz;
            // Right is flipped together with up so that up = fwd × right still holds.
            sx = -sx; sz = -sz;
        }

        float[] fwd = {fx, fy, fz}, right = {sx, 0, sz}, up = {ux, uy, uz};
        float[] center = {cx, cy, cz};

        // body behind the center, head in front; last four args are the texture rect in pixels
        box(pose, buf, light, center, fwd, right, up, -0.0306f, BODY_L, BODY_W, BODY_H,  0f,  0f,  8f, 8f); // body
        box(pose, buf, light, center, fwd, right, up,  0.0439f, HEAD_L, HEAD_W, HEAD_H,  8f,  0f, 12f, 4f); // head

        // wings: the beat angle oscillates between 0.25 and 0.80 radians
        float beat = 0.25f + 0.55f * Math.abs(Mth.sin(t * 7.3f + i * 1.7f));
        for (int side = -1; side <= 1; side += 2) {
            wing(pose, buf, light, center, fwd, right, up, side, beat);
        }
    }

    /**
     * A box oriented in the flight frame, every face mapped to the same texture rect.
     *
     * @param along offset of the box center along the flight axis
     * @param lx/ly/lz half-extents along forward/right/up
     * @param u0px/v0px/u1px/v1px texture rect corners in pixels of a 16-pixel sheet
     */
    private static void box(PoseStack.Pose pose, VertexConsumer buf, int light, float[] center,
                            float[] fwd, float[] right, float[] up,
                            float along, float lx, float ly, float lz,
                            float u0px, float v0px, float u1px, float v1px) {
        float ox = center[0] + fwd[0] * along, oy = center[1] + fwd[1] * along, oz = center[2] + fwd[2] * along;
        float[][] s = new float[8][3];       // 8 corners: positive forward/right/up = bit 0/1/2 set
        for (int k = 0; k < 8; k++) {
            // Bit 0 picks the forward sign, bit 1 the right sign and bit 2 the up sign.
            float a = (k & 1) == 0 ? -lx : lx, b = (k & 2) == 0 ? -ly : ly, c = (k & 4) == 0 ? -lz : lz;
            s[k][0] = ox + fwd[0] * a + right[0] * b + up[0] * c;
            s[k][1] = oy + fwd[1] * a + right[1] * b + up[1] * c;
            s[k][2] = oz + fwd[2] * a + right[2] * b + up[2] * c;
        }
        // Pixel corners are divided by 16 for UVs. For example, the head rect 8..12 × 0..4 becomes
        // 0.5..0.75 × 0..0.25.
        float u0 = u0px / 16f, v0 = v0px / 16f, u1 = u1px / 16f, v1 = v1px / 16f;
        // faces: ±up, ±fwd, ±right, with matching flat normals
        int[][] quad = {{4, 5, 7, 6}, {0, 2, 3, 1}, {1, 3, 7, 5}, {0, 4, 6, 2}, {2, 6, 7, 3}, {0, 1, 5, 4}};
        float[][] nrm = {up, neg(up), fwd, neg(fwd), right, neg(right)};
        for (int f = 0; f < 6; f++) {
            int[] q = quad[f]; float[] nm = nrm[f];
            vertex(pose, buf, s[q[0]], u0, v0, light, nm, 0xFFFFFFFF);
            vertex(pose, buf, s[q[1]], u0, v1, light, nm, 0xFFFFFFFF);
            vertex(pose, buf, s[q[2]], u1, v1, light, nm, 0xFFFFFFFF);
            vertex(pose, buf, s[q[3]], u1, v0, light, nm, 0xFFFFFFFF);
        }
    }

    private static float[] neg(float[] v) { return new float[]{-v[0], -v[1], -v[2]}; }

    /**
     * One wing: a single quad hinged above the body, swept backward and raised by the beat angle on the given side.
     */
    private static void wing(PoseStack.Pose pose, VertexConsumer buf, int light, float[] center,
                             float[] fwd, float[] right, float[] up, int side, float beat) {
        // hinge point: slightly forward of the center, on top of the body
        float rootF = 0.0085f;
        float rx = center[0] + fwd[0] * rootF + up[0] * 0.017f;
        float ry = center[1] + fwd[1] * rootF + up[1] * 0.017f;
        float rz = center[2] + fwd[2] * rootF + up[2] * 0.017f;

        // wing direction in the flight frame: swept back, out to the side and raised by the beat
        float out = Mth.cos(beat), upA = Mth.sin(beat);
        // (−0.5, 0.866) is a unit vector swept 30° back from the side. Because cos² + sin² = 1,
        // the side and up split keeps its length at 1 for any beat.
        float spanF = -0.5f,           spanS = 0.866f * out * side, spanU = 0.866f * upA;
        float dx = fwd[0] * spanF + right[0] * spanS + up[0] * spanU;
        float dy = fwd[1] * spanF + right[1] * spanS + up[1] * spanU;
        float dz = fwd[2] * spanF + right[2] * spanS + up[2] * spanU;
        // root edge width along the flight axis
        float wx = fwd[0] * 0.020f, wy = fwd[1] * 0.020f, wz = fwd[2] * 0.020f;
        float[] a = {rx + wx * 0.5f, ry + wy * 0.5f, rz + wz * 0.5f};   // root, front and back ends
        float[] b = {rx - wx * 0.5f, ry - wy * 0.5f, rz - wz * 0.5f};
        float sh = 0.05f;                       // wing length
        float[] tb = {b[0] + dx * sh, b[1] + dy * sh, b[2] + dz * sh};
        // The back edge reaches 0.05 blocks out and the front edge 0.0425.
        float[] ta = {a[0] + dx * sh * 0.85f, a[1] + dy * sh * 0.85f, a[2] + dz * sh * 0.85f}; // front tip slightly shorter

        int col = 0xC8FFFFFF;                   // white, partly translucent
        // v runs from 0.5 to 1, the lower half of the texture. The body and head use the upper
        // half.
        float v0 = 8f/16f, v1 = 16f/16f;        // lower half of the texture
        vertex(pose, buf, a,  0f, v0, light, up, col);
        vertex(pose, buf, b,  0f, v1, light, up, col);
        vertex(pose, buf, tb, 1f, v1, light, up, col);
        vertex(pose, buf, ta, 1f, v0, light, up, col);
    }

    /** emits one colored, textured, lit vertex with no overlay. */
    private static void vertex(PoseStack.Pose pose, VertexConsumer buf, float[] p, float u, float v, int light, float[] n, int color) {
        buf.addVertex(pose, p[0], p[1], p[2])
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, n[0], n[1], n[2]);
    }

}
