package net.zensalio.client.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.RandomSource;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.ShaderCompat;
import net.zensalio.client.beast.BeastRenderState;

import org.joml.Vector3f;

/**
 * Animates the eyes of a rig: a darting gaze, blinks, drooping lids, tracking
 * the camera when staring or aggressive, and rolling shut on death.
 */
public final class EyeRig {

    /** One eye's parts, its iris travel and its lid range. */
    private static final class Eye {
        int index;
        String frameName;
        ModelPart frame;
        ModelPart ball;
        ModelPart iris;
        ModelPart lid;
        /**
         * Iris travel in frame units for a gaze value of 1.
         */
        float range;
        float lidRest;
        /**
         * How far the lid moves down at full close, never negative.
         */
        float lidDrop;
        int group;
    }

    private final Eye[] eyes;
    /** For each parent group, the frame bone used to read the camera direction. */
    private final String[] groupBones;
    private final boolean nolid;
    /** Faster darts, blinks and more tremor. */
    private final boolean wild;
    /** Slow darts and blinks. */
    private final boolean lazy;
    /** Eyes more often look their own way. */
    private final boolean wander;
    private final boolean blind;

    /**
     * One reusable direction per group, filled in place each frame it tracks.
     */
    private final Vector3f[] groupDir;

    private EyeRig(Eye[] eyes, String[] groupBones, boolean nolid, boolean wild, boolean lazy, boolean wander, boolean blind) {
        this.eyes = eyes;
        this.groupBones = groupBones;
        this.nolid = nolid;
        this.wild = wild;
        this.lazy = lazy;
        this.wander = wander;
        this.blind = blind;
        this.groupDir = new org.joml.Vector3f[groupBones.length];
        for (int i = 0; i < groupBones.length; i++) groupDir[i] = new org.joml.Vector3f();
    }

    /**
     * Bind every eye that has a ball bone; iris and lid are optional.
     * Returns null if there are none.
     */
    static EyeRig bind(RigModel m, Map<String, ModelPart> bones, Map<String, String> parents) {
        List<Eye> list = new ArrayList<>();
        Map<String, Integer> groups = new HashMap<>();
        List<String> groupBones = new ArrayList<>();
        // Eye indices 0..31 are scanned and gaps are allowed.
        for (int i = 0; i < 32; i++) {
            ModelPart ball = bones.get("oc_ball_" + i);
            if (ball == null) continue;
            Eye e = new Eye();
            e.index = i;
            e.frameName = "oc_" + i;
            e.frame = bones.get(e.frameName);
            e.ball = ball;
            e.iris = bones.get("oc_iris_" + i);
            e.lid = bones.get("oc_lid_" + i);

            float[] bb = extent(ball);
            float[] ib = e.iris == null ? null : extent(e.iris);
            // Ball height against iris width. For example, a ball 2 tall with an iris 1 wide gives
            // (2-1)·0.5·0.85 = 0.425.
            float d = bb == null ? 1f : bb[4] - bb[1];
            // With no iris, the iris is taken as half the ball, so range is about 0.21 of the ball
            // height.
            float di = ib == null ? d * 0.5f : (ib[3] - ib[0]);
            // Frame-space half travel: the gap between iris and ball edge, eased.
            e.range = Math.max(0, (d - di) * 0.5f * 0.85f);

            if (e.lid != null) {
                float[] lb = extent(e.lid);
                float h0 = lb == null ? 0.2f : (lb[4] - lb[1]);
                e.lidRest = e.lid.y;
                // For example, a lid 0.4 tall resting at y=-1 drops by -0.2+1 = 0.8.
                e.lidDrop = Math.max(0, -h0 * 0.5f - e.lidRest);
            }
            // Eyes under the same parent bone share one camera direction.
            String parent = parents.get(e.frameName);
            e.group = groups.computeIfAbsent(parent == null ? "rig" : parent, k -> {
                // Runs only for a new group, so the first eye under each parent supplies that
                // group's frame bone.
                groupBones.add(e.frameName);
                return groupBones.size() - 1;
            });
            list.add(e);
        }
        if (list.isEmpty()) return null;
        return new EyeRig(list.toArray(new Eye[0]), groupBones.toArray(new String[0]),
                bones.containsKey("oc_cfg_nolid"), bones.containsKey("oc_cfg_wild"),
                bones.containsKey("oc_cfg_lazy"), bones.containsKey("oc_cfg_wander"),
                bones.containsKey("oc_cfg_blind"));
    }

    private static float[] extent(ModelPart part) {
        if (part.isEmpty()) return null;
        // A fixed seed makes the chosen cube the same on every call; only that one cube is
        // measured.
        ModelPart.Cube cube = part.getRandomCube(RandomSource.create(0L));
        // The layout is minX, minY, minZ, maxX, maxY, maxZ.
        float[] r = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ModelPart.Polygon poly : cube.polygons) {
            for (ModelPart.Vertex v : poly.vertices()) {
                r[0] = Math.min(r[0], v.x());
                r[1] = Math.min(r[1], v.y());
                r[2] = Math.min(r[2], v.z());
                r[3] = Math.max(r[3], v.x());
                r[4] = Math.max(r[4], v.y());
                r[5] = Math.max(r[5], v.z());
            }
        }
        return r;
    }

    void animate(RigModel m, CreepyRenderState state) {
        // Hide the eyes in the shadow pass.
        if (ShaderCompat.shadowPass()) {
            for (Eye e : eyes) { e.frame.visible = false; if (e.lid != null) e.lid.visible = false; }
            return;
        }

        // Beasts rendered far away hide their eyes.
        BeastRenderState beast = state instanceof BeastRenderState b ? b : null;
        if (beast != null && beast.far) {
            for (Eye e : eyes) { e.frame.visible = false; if (e.lid != null) e.lid.visible = false; }
            return;
        }

        int id = state.entityId;
        // Ticks converted to seconds at 20 per second.
        float t = state.time / 20f;

        float stare = beast == null ? state.watched : beast.stare;
        float hurt = beast == null ? 0 : beast.hurt;
        float death = beast == null ? state.dying : beast.death;
        float shut = beast == null ? 0 : beast.eyesShut;

        float aggro = state.aggro;

        // The gaze darts between hash-derived targets, so no state carries
        // between frames.
        float period = (lazy ? 1.5f : wild ? 0.32f : 0.7f) * (0.75f + 0.5f * hash(id, 1));
        float tt = t + hash(id, 2) * period;
        int n = (int) Math.floor(tt / period);
        float local = tt - n * period;
        // The dart eases over its first 0.06 s (0.035 s when wild), then holds on the target.
        float dart = smooth(local / (wild ? 0.035f : 0.06f));
        float gx = lerp(dart, targetX(id, n - 1, 0), targetX(id, n, 0));
        float gy = lerp(dart, targetY(id, n - 1, 0), targetY(id, n, 0));
        // Staring or aggression locks the gaze onto the camera.
        float lock = blind ? 0 : Math.max(stare, aggro * 0.7f);
        // Now and then a dart briefly locks on anyway.
        if (!blind && lock < 0.5f && hash(id, n * 7 + 3) < 0.22f) lock = Math.max(lock, dart * 0.85f);

        // Direction to the camera for each eye group.
        boolean track = lock > 0.01f && state.hasCamera && death <= 0;
        if (track) {
            // Read only while tracking, so groupDir can be stale on frames where track is false.
            for (int g = 0; g < groupBones.length; g++) m.cameraIn(state, groupBones[g], groupDir[g]);
        }

        // Periodic blinks, sometimes a double blink, sometimes a flutter.
        float blink = 0;
        if (!nolid) {
            float bp = (lazy ? 5.5f : wild ? 2.2f : 3.6f) * (0.75f + 0.5f * hash(id, 11));
            float bt = t + hash(id, 12) * bp;
            int bn = (int) Math.floor(bt / bp);
            // The blink falls somewhere between 15% and 85% into its period.
            float d = bt - bn * bp - bp * (0.15f + 0.7f * hash(id, bn * 5 + 13));
            blink = blinkCurve(d);
            // In 25% of periods a second blink follows 0.3 s later.
            if (hash(id, bn * 5 + 14) < 0.25f) blink = Math.max(blink, blinkCurve(d - 0.3f));
            if (hash(id, bn * 5 + 15) < (wild ? 0.3f : 0.1f) && d > 0 && d < 0.7f) {
                // A flutter of |sin| pulses across the first 0.7 s.
                blink = Math.max(blink, 0.65f * Math.abs((float) Math.sin(d * 38)));
            }
            // Staring holds the eyes open; hurt and shut eyes close them.
            blink *= (1 - stare);
            // Applied after the stare factor, so hurt and shut eyes close even while staring.
            blink = Math.max(blink, hurt * 0.9f);
            blink = Math.max(blink, shut);
        }

        for (Eye e : eyes) {
            int i = e.index;
            float ex = gx, ey = gy;

            // Some eyes pick their own targets.
            float own = wander ? 0.55f : wild ? 0.25f : 0.12f;
            // Uses eye index + 1 so an eye's own targets never match the shared gaze.
            if (hash(id * 31 + i, n) < own) {
                ex = lerp(dart, targetX(id, n - 1, i + 1), targetX(id, n, i + 1));
                ey = lerp(dart, targetY(id, n - 1, i + 1), targetY(id, n, i + 1));
            }

            // A tracking eye turns toward the camera, as far as the lock goes.
            if (track) {
                org.joml.Vector3f c = groupDir[e.group];
                float len = c.length();
                // Skips a zero or non-finite direction, which would otherwise produce NaN offsets.
                if (len > 0.001f && Float.isFinite(len)) {
                    // Scaled by 1.9, then clamped to the unit disc, so any lateral component
                    // beyond about 0.53 pins the gaze to the rim.
                    float sx = (c.x / len) * 1.9f;
                    float sy = (c.y / len) * 1.9f;
                    float mag = (float) Math.sqrt(sx * sx + sy * sy);
                    if (mag > 1) { sx /= mag; sy /= mag; }
                    ex = lerp(lock, ex, sx);
                    ey = lerp(lock, ey, sy);
                }
            }

            // Fast micro-motion.
            float tremor = (wild ? 0.09f : 0.04f) + 0.05f * stare;
            ex += tremor * (float) Math.sin(t * 53f + i * 1.7f) * (float) Math.sin(t * 7.3f + i);
            ey += tremor * (float) Math.sin(t * 47f + i * 2.3f) * (float) Math.sin(t * 5.1f + i * 0.6f);

            // Lids: the odd half-lidded eye; staring and aggression open it.
            float lidDroop = hash(id * 7 + i, 99) < 0.35f ? (0.12f + 0.22f * hash(id * 3 + i, 98)) : 0.04f;
            lidDroop *= (1 - Math.max(stare, aggro * 0.6f));

            // A staring eye bulges and its iris contracts; the pupil pulses.
            float bulge = 1f + 0.13f * stare + 0.06f * aggro;
            float pupil = 1f - 0.14f * stare + 0.05f * (float) Math.sin(t * 0.9f + i);
            float close = Math.max(blink, lidDroop);

            if (death > 0) {
                // Death: the eyes roll aside and down, flick up briefly, and half close.
                float roll = smooth(death / 6f);
                // Even eyes roll left and odd eyes roll right over the first 6 units of death.
                ex = lerp(roll, ex, (i % 2 == 0 ? -0.5f : 0.55f));
                ey = lerp(roll, ey, -1.0f);
                ey += 0.25f * bump(death, 9f, 11f);
                // The lids ease from death 4 to 14 toward 0.55, or 0.65 for odd eyes.
                close = lerp(smooth((death - 4f) / 10f), close, 0.55f + 0.1f * (i % 2));
                pupil = lerp(roll, pupil, 1.15f);
                bulge = 1f;
            }

            if (e.iris != null) {
                // Added to the iris position, so it relies on the pose being reset before each
                // frame.
                e.iris.x += ex * e.range;
                e.iris.y += ey * e.range;
                e.iris.xScale = pupil;
                e.iris.yScale = pupil;
            }
            // The ball bulges with the stare and flattens as the eye closes.
            e.ball.xScale = bulge;
            e.ball.zScale = bulge;
            // At full close the ball keeps 8% of its height.
            e.ball.yScale = bulge * (1f - 0.92f * close);
            if (e.lid != null) {
                e.lid.y = e.lidRest + e.lidDrop * close;
                e.lid.yScale = 1f + 1.4f * close;
            }
        }
    }

    // A quick close, a short hold, a slower open.
    private static float blinkCurve(float d) {
        // Closes over 0.05 s, stays shut until 0.09 s, and is open again by 0.22 s.
        if (d < 0 || d > 0.22f) return 0;
        if (d < 0.05f) return smooth(d / 0.05f);
        if (d < 0.09f) return 1;
        return 1 - smooth((d - 0.09f) / 0.13f);
    }

    // Hash-derived gaze target in the unit disc for dart n; eye 0 is the
    // shared gaze, the others an eye's own.
    private float targetX(int id, int n, int eye) {
        float a = hash(id * 13 + eye * 101, n * 2) * 6.2831853f;
        // The square root spreads targets evenly over the disc's area rather than crowding the
        // centre.
        float r = (float) Math.sqrt(hash(id * 17 + eye * 103, n * 2 + 1)) * (blind ? 1f : 0.85f);
        return (float) Math.cos(a) * r;
    }

    private float targetY(int id, int n, int eye) {
        float a = hash(id * 13 + eye * 101, n * 2) * 6.2831853f;
        float r = (float) Math.sqrt(hash(id * 17 + eye * 103, n * 2 + 1)) * (blind ? 1f : 0.85f);
        // The Y target is squashed to 0.8 and raised by 0.1, so it stays within -0.58..0.78, or
        // -0.7..0.9 when blind.
        return (float) Math.sin(a) * r * 0.8f + 0.1f;
    }

    private static float hash(int a, int b) {
        // Integer overflow wraps and is part of the mixing.
        int h = (a * 668265261) ^ (b + 374761393) * -1640531535;
        h ^= h >>> 15; h *= -2048144777; h ^= h >>> 13;
        // Keeps 24 bits, so the result is in [0, 1).
        return (h & 0xFFFFFF) / 16777216f;
    }

    private static float smooth(float x) {
        x = Math.max(0, Math.min(1, x));
        return x * x * (3 - 2 * x);
    }

    private static float lerp(float k, float a, float b) { return a + (b - a) * k; }

    private static float bump(float v, float a, float b) {
        if (v <= a || v >= b) return 0;
        return (float) Math.sin((v - a) / (b - a) * Math.PI);
    }
}
