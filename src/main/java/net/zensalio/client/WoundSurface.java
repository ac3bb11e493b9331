package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.zensalio.entity.Wounds;

/**
 * Wound placement on a model part and the quads that draw it.
 */
public final class WoundSurface {
    private WoundSurface() {}

    // Wound edge length in model units by severity; index 0 is unused.
    private static final float[] SIZE = {0f, 2.2f, 3.3f, 4.6f};

    /**
     * Keyed by instance identity, so each part object is measured once.
     */
    private static final Map<ModelPart, float[][]> BOXES = new IdentityHashMap<>();

    /**
     * Axis-aligned bounds of the part's own cubes in bone space, as
     * {@code minX,minY,minZ,maxX,maxY,maxZ}.
     *
     * <p>The part alone, never its children. Cached by identity; the cache is cleared once it
     * grows past 512 entries.
     */
    static float[][] boxes(ModelPart part) {
        float[][] b = BOXES.get(part);
        if (b == null) {
            List<float[]> out = new ArrayList<>();
            part.visit(new PoseStack(), (pose, path, index, cube) -> {
                // An empty path keeps only the part's own cubes. A cube without polygons would
                // leave its box at the sentinel extremes.
                if (!path.isEmpty() || cube.polygons.length == 0) return;
                // Starts inverted so the first vertex sets both min and max.
                float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                        -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                for (ModelPart.Polygon poly : cube.polygons)
                    for (ModelPart.Vertex v : poly.vertices()) {
                        box[0] = Math.min(box[0], v.x());
                        box[1] = Math.min(box[1], v.y());
                        box[2] = Math.min(box[2], v.z());
                        box[3] = Math.max(box[3], v.x());
                        box[4] = Math.max(box[4], v.y());
                        box[5] = Math.max(box[5], v.z());
                    }
                out.add(box);
            });
            // A part without cubes caches an empty array, so place() keeps returning false without
            // a rescan.
            b = out.toArray(new float[0][]);
            // Clearing before the put keeps the new entry.
            if (BOXES.size() > 512) BOXES.clear();
            BOXES.put(part, b);
        }
        return b;
    }

    /**
     * Places a wound on the part's first box: writes position, normal, tangent, size and the room
     * left below it for a drip into {@code out}. Returns false if the part has no cubes.
     */
    public static boolean place(ModelPart part, int w, float[] out) {
        float[][] bx = boxes(part);
        if (bx.length == 0) return false;
        // Only the first box sets the size and the clamped position; other boxes can only move the
        // surface outward.
        float[] m = bx[0];
        int face = Wounds.face(w);
        // Faces 0 and 1 face along z (0 toward -z); the others face along x (2 toward -x).
        boolean flat = face == 0 || face == 1;
        // On side faces the across axis is z.
        float a0 = flat ? m[0] : m[2], a1 = flat ? m[3] : m[5];
        // Capped at 92% of the smaller face extent: severity 3 asks 4.6, but a 4 × 4 face gives
        // 0.92 × 4 = 3.68.
        float size = Math.min(SIZE[Wounds.severity(w)], 0.92f * Math.min(a1 - a0, m[4] - m[1]));

        // Example: span 0..4, size 3.68 and u = 0 clamp to 1.84, keeping the whole wound on the
        // face.
        float across = fit(Mth.lerp(Wounds.u(w), a0, a1), a0, a1, size);
        float y = fit(Mth.lerp(Wounds.v(w), m[1], m[4]), m[1], m[4], size);
        float bottom = m[4];

        if (flat) {
            // Find the outermost box surface under the point.
            boolean front = face == 0;
            float z = front ? m[2] : m[5];
            // Picks the box whose surface lies farthest out along the normal at this point; its
            // bottom bounds the drip.
            for (float[] c : bx)
                if (across >= c[0] && across <= c[3] && y >= c[1] && y <= c[4]
                        && (front ? c[2] < z : c[5] > z)) {
                    z = front ? c[2] : c[5];
                    bottom = c[4];
                }
            set(out, across, y, z, 0f, 0f, front ? -1f : 1f, 1f, 0f, 0f);
        } else {
            boolean right = face == 2;
            float x = right ? m[0] : m[3];
            for (float[] c : bx)
                if (across >= c[2] && across <= c[5] && y >= c[1] && y <= c[4]
                        && (right ? c[0] < x : c[3] > x)) {
                    x = right ? c[0] : c[3];
                    bottom = c[4];
                }
            set(out, x, y, across, right ? -1f : 1f, 0f, 0f, 0f, 0f, 1f);
        }
        // Model y grows downward, so the drip runs toward larger y.
        out[9] = size;
        // Room for a drip to run before the bottom of the box.
        out[10] = Math.max(0f, bottom - y - 0.15f);
        return true;
    }

    /** Point near the end of the drip, clamped like the drawn drip. */
    public static void dripPoint(float[] at, float run, float[] out) {
        // Same clamp as emit(), so the point follows the drawn drip.
        float len = Math.min(run, at[10]);
        out[0] = at[0] + at[3] * 0.3f;
        out[1] = at[1] + len + at[9] * 0.2f;
        out[2] = at[2] + at[5] * 0.3f;
    }

    /** Centre of the span if it is too narrow for the wound, otherwise clamped so the wound stays inside. */
    private static float fit(float c, float lo, float hi, float size) {
        // Example: a span of 3 with size 3.3 puts the wound at the centre.
        if (hi - lo <= size) return (lo + hi) * 0.5f;
        return Mth.clamp(c, lo + size * 0.5f, hi - size * 0.5f);
    }

    private static void set(float[] o, float x, float y, float z, float nx, float ny, float nz,
            float tx, float ty, float tz) {
        o[0] = x; o[1] = y; o[2] = z; o[3] = nx; o[4] = ny; o[5] = nz; o[6] = tx; o[7] = ty; o[8] = tz;
    }

    /** How far the drip stands off the limb surface, in model units. */
    private static final float STAND_OFF = 0.12f;

    /**
     * Emits the drip, once it has run far enough, and the wound quad.
     *
     * @param run painted length below the placed position; clamped to the room ({@code at[10]})
     */
    public static void emit(PoseStack.Pose pose, VertexConsumer buf, float[] at, int w, float run,
            int light, int overlay) {
        float s = at[9];
        float nx = at[3], ny = at[4], nz = at[5];
        float tx = at[6], tz = at[8];
        int sev = Wounds.severity(w);
        // Bits 20 to 27 of the wound value.
        int seed = (w >> 20) & 0xFF;

        float len = Math.min(run, at[10]);
        // No drip until it has run past 0.25 units.
        if (len > 0.25f) {
            // Drip running down from the wound.
            float half = s * (0.13f + 0.035f * sev);
            // The drip stands off 0.12 while the wound sits at 0.2, so the wound quad lies over
            // the drip's top. It also starts slightly above the wound centre.
            float cx = at[0] + nx * STAND_OFF, cy = at[1] - s * 0.05f, cz = at[2] + nz * STAND_OFF;
            // Width grows with severity: s = 3 at severity 2 gives a half-width of 3 × 0.2 = 0.6.
            float y1 = at[1] + len + s * 0.15f;
            // Drip frame picked by the wound's seed.
            float u0 = (seed & 3) * 0.25f, v0 = 0.5f;
            // One of four columns in the lower half of the texture.
            quad(pose, buf, light, overlay, nx, ny, nz,
                    cx - tx * half, cy, cz - tz * half,                       u0,        v0,
                    cx + tx * half, cy, cz + tz * half,                       u0 + 0.25f, v0,
                    cx + tx * half, y1, cz + tz * half,                       u0 + 0.25f, v0 + 0.5f,
                    cx - tx * half, y1, cz - tz * half,                       u0,        v0 + 0.5f);
        }

        // Wound quad rotated by its roll within the face plane.
        float r = Wounds.roll(w), c = Mth.cos(r), sn = Mth.sin(r);
        float h = s * 0.5f;
        // Rotates within the plane of the tangent and model y. The normal is always horizontal, so
        // this stays on the face for all four faces.
        float ax = tx * c * h, ay = sn * h, az = tz * c * h;   // right *  h
        float bx = -tx * sn * h, by = c * h, bz = -tz * sn * h; // up    *  h
        // The wound column is severity minus one; its row is bit 2 of the seed, in the top half.
        float cx = at[0] + nx * 0.2f, cy = at[1], cz = at[2] + nz * 0.2f;
        // Frame column by severity, row by seed.
        float u0 = (sev - 1) * 0.25f, v0 = ((seed >> 2) & 1) * 0.25f;
        quad(pose, buf, light, overlay, nx, ny, nz,
                cx - ax - bx, cy - ay - by, cz - az - bz, u0,        v0,
                cx + ax - bx, cy + ay - by, cz + az - bz, u0 + 0.25f, v0,
                cx + ax + bx, cy + ay + by, cz + az + bz, u0 + 0.25f, v0 + 0.25f,
                cx - ax + bx, cy - ay + by, cz - az + bz, u0,        v0 + 0.25f);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buf, int light, int overlay,
            float nx, float ny, float nz,
            float x0, float y0, float z0, float u0, float v0,
            float x1, float y1, float z1, float u1, float v1,
            float x2, float y2, float z2, float u2, float v2,
            float x3, float y3, float z3, float u3, float v3) {
        vertex(pose, buf, x0, y0, z0, u0, v0, light, overlay, nx, ny, nz);
        vertex(pose, buf, x1, y1, z1, u1, v1, light, overlay, nx, ny, nz);
        vertex(pose, buf, x2, y2, z2, u2, v2, light, overlay, nx, ny, nz);
        vertex(pose, buf, x3, y3, z3, u3, v3, light, overlay, nx, ny, nz);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buf, float x, float y, float z,
            float u, float v, int light, int overlay, float nx, float ny, float nz) {
        // Model units are sixteenths of a block.
        buf.addVertex(pose, x / 16f, y / 16f, z / 16f).setColor(0xFFFFFFFF).setUv(u, v)
                .setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
