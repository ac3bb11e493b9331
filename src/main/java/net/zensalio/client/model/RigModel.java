/*
 * A humanoid model whose drawn shape comes from a tree of named bones under the root's "rig"
 * child. The constructor maps each bone to its part and its parent name and records every part's
 * rest pose. It then binds the animator and eye rig and finds the leg chains that carry the
 * figure. Each setupAnim resets all parts to rest and lets the animator pose them. It may then
 * blend from the previous move's pose and shift the rig so its supports meet the ground line at 24
 * pixels. Finally it slides pupils toward the camera, copies chosen bones onto the vanilla head,
 * body, arms and legs, and replaces non-finite values. Scratch matrices and vectors are fields
 * reused on every call.
 */
package net.zensalio.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.zensalio.client.CreepyRenderState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class RigModel extends HumanoidModel<CreepyRenderState> {

    public enum Style {
        NEIGHBOR, CRAWLER, SHEPHERD, WATCHER, MOTHER, BROADCAST, CHILD, HYMNAL,
        UNDER, ANTLER, SAINT, ENDER, BEAST, ACT2, MENDED, GARDEN
    }

    /**
     * Name to part, holding "rig" and every tree entry; bone() and opt() read it.
     */
    private final Map<String, ModelPart> bones = new HashMap<>();
    /**
     * Child to parent name. "rig" has no entry, so every upward walk stops after reaching it.
     */
    private final java.util.Map<String, String> parents = new java.util.HashMap<>();
    /**
     * Rig first, then tree order; an index here also indexes rest and the nine-float blocks of the
     * fade buffers.
     */
    private final List<ModelPart> parts = new ArrayList<>();
    /**
     * Six floats per part (x, y, z, xRot, yRot, zRot), taken before any animation; scale is not
     * stored because setupAnim always resets it to 1.
     */
    private final float[][] rest;
    private final CreatureAnimator animator;
    private ModelPart[] pupils;
    private String[] pupilParents;
    private float pupilRangeX, pupilRangeY;
    private final net.zensalio.client.model.EyeRig eyeRig;

    // Faces of flat cubes that lie on an axis plane are pushed out along their
    // normal by this much, so coincident planes do not z-fight.
    private static final float PLANE_GAP = 0.06f;

    /**
     * Indexes into follow and followOff. setupAnim uses the plain arm and leg slots, copyHumanoid
     * the sleeve and boot slots.
     */
    public static final int H_HEAD = 0, H_BODY = 1, H_ARM_R = 2, H_ARM_L = 3,
            H_LEG_R = 4, H_LEG_L = 5, H_SLEEVE_R = 6, H_SLEEVE_L = 7,
            H_BOOT_R = 8, H_BOOT_L = 9;

    // Rig bone each vanilla humanoid part follows, indexed by the H_ constants.
    // Null when the model is not humanoid.
    private String[] follow;
    // Optional [dx,dy,dz] pixel offset per followed bone. Null: no offset.
    private float[][] followOff;

    /**
     * Each tree entry is {child, parent}, and the parent must be "rig" or an earlier entry, or the
     * lookup returns null. A repeated child name overwrites the map entry but adds a second entry
     * to parts.
     */
    public RigModel(ModelPart root, String[][] tree, CreatureAnimator animator) {
        super(root);
        // This only moves polygon vertices. The cube min/max bounds that the ground measures read
        // stay as built.
        separatePlanes(root);
        ModelPart rig = root.getChild("rig");
        bones.put("rig", rig);
        parts.add(rig);
        for (String[] e : tree) {
            ModelPart p = bones.get(e[1]).getChild(e[0]);
            bones.put(e[0], p);
            parents.put(e[0], e[1]);
            parts.add(p);
        }
        rest = new float[parts.size()][];
        for (int i = 0; i < parts.size(); i++) {
            ModelPart p = parts.get(i);
            rest[i] = new float[]{p.x, p.y, p.z, p.xRot, p.yRot, p.zRot};
        }
        this.animator = animator;
        // Binding comes after the bone maps and rest poses exist.
        animator.bind(this);
        this.eyeRig = net.zensalio.client.model.EyeRig.bind(this, bones, parents);
        // Runs last because it needs the complete parents map.
        findSupports();
    }

    /**
     * For every cube in the tree, this takes the bounding box of its vertices. An axis with no
     * extent marks the cube as flat there, and each face whose normal lies along that axis is
     * pushed out. For example, a sheet at z=0 has its +z face moved to 0.06 and its -z face to
     * -0.06, leaving 0.12 between them.
     */
    private static void separatePlanes(ModelPart root) {
        root.visit(new PoseStack(), (pose, path, i, cube) -> {
            float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, z0 = Float.MAX_VALUE;
            float x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE, z1 = -Float.MAX_VALUE;
            for (ModelPart.Polygon poly : cube.polygons)
                for (ModelPart.Vertex v : poly.vertices()) {
                    x0 = Math.min(x0, v.x()); x1 = Math.max(x1, v.x());
                    y0 = Math.min(y0, v.y()); y1 = Math.max(y1, v.y());
                    z0 = Math.min(z0, v.z()); z1 = Math.max(z1, v.z());
                }
            boolean[] flat = {x1 - x0 < 0.0001f, y1 - y0 < 0.0001f, z1 - z0 < 0.0001f};
            if (!(flat[0] | flat[1] | flat[2])) return;
            for (ModelPart.Polygon poly : cube.polygons) {
                Vector3fc n = poly.normal();
                float[] c = {n.x(), n.y(), n.z()};
                // A component above 0.5 in magnitude picks the axis; a face not near any axis
                // gives -1 and is left alone.
                int axis = Math.abs(c[0]) > 0.5f ? 0 : Math.abs(c[1]) > 0.5f ? 1 : Math.abs(c[2]) > 0.5f ? 2 : -1;
                if (axis < 0 || !flat[axis]) continue;
                ModelPart.Vertex[] vs = poly.vertices();
                for (int k = 0; k < vs.length; k++) {
                    ModelPart.Vertex v = vs[k];
                    // The vertex entry is replaced in the polygon's array, keeping its texture
                    // coordinates.
                    vs[k] = new ModelPart.Vertex(v.x() + c[0] * PLANE_GAP, v.y() + c[1] * PLANE_GAP,
                            v.z() + c[2] * PLANE_GAP, v.u(), v.v());
                }
            }
        });
    }

    /**
     * Every name must be a bone, or bone() throws. rx and ry are the largest pixel offsets a pupil
     * moves from its animated position.
     */
    public void trackEyes(float rx, float ry, String... names) {
        pupils = new ModelPart[names.length];
        pupilParents = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            pupils[i] = bone(names[i]);
            pupilParents[i] = parents.get(names[i]);
        }
        pupilRangeX = rx;
        pupilRangeY = ry;
    }

    // The live camera position in the given bone's local space, in pixels.
    public Vector3f cameraIn(CreepyRenderState state, String bone, Vector3f out) {
        // This builds the stack from the render state's scale, body yaw, flip, model scale and
        // drop, then the root and bone chain. The camera position is read in the frame this stack
        // starts from.
        PoseStack ps = new PoseStack();
        ps.scale(state.scale, state.scale, state.scale);
        ps.rotateDegrees(Axis.YP, 180.0f - state.bodyRot);
        ps.scale(-1.0f, -1.0f, 1.0f);
        ps.scale(state.modelScale, state.modelScale, state.modelScale);
        ps.translate(0.0f, -1.501f, 0.0f);
        translateTo(bone, ps);
        // Inverting maps the camera into the bone's frame; multiplying by 16 turns blocks into
        // pixels.
        Matrix4f inv = new Matrix4f(ps.last().pose()).invert();
        inv.transformPosition(state.camX, state.camY, state.camZ, out);
        return out.mul(16.0f);
    }

    // The pupils slide toward the camera, within the tracked range.
    private void lookAtCamera(CreepyRenderState state) {
        // This adds to p.x and p.y, so it depends on setupAnim having reset the pupils to rest
        // first.
        if (pupils == null || !state.hasCamera) return;
        for (int i = 0; i < pupils.length; i++) {
            PoseStack ps = new PoseStack();
            ps.scale(state.scale, state.scale, state.scale);
            ps.rotateDegrees(Axis.YP, 180.0f - state.bodyRot);
            ps.scale(-1.0f, -1.0f, 1.0f);
            ps.scale(state.modelScale, state.modelScale, state.modelScale);
            ps.translate(0.0f, -1.501f, 0.0f);
            // The pupil moves within its parent, so the camera is taken in the parent's frame.
            translateTo(pupilParents[i], ps);
            Matrix4f inv = new Matrix4f(ps.last().pose()).invert();
            Vector3f cam = inv.transformPosition(state.camX, state.camY, state.camZ, new Vector3f())
                    .mul(16.0f);
            ModelPart p = pupils[i];
            float dx = cam.x - p.x, dy = cam.y - p.y, dz = cam.z - p.z;
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.001f) continue;
            // The unit direction is amplified by 1.8 and then clamped to length 1 in x/y. For a
            // camera at dx=3, dz=4, the length is 5, sx=0.6*1.8=1.08, which clamps to 1, so the
            // pupil moves the full pupilRangeX. A camera straight along z leaves the pupil
            // centred.
            float sx = dx / len * 1.8f, sy = dy / len * 1.8f;
            float m = (float) Math.sqrt(sx * sx + sy * sy);
            if (m > 1.0f) { sx /= m; sy /= m; }
            p.x += sx * pupilRangeX;
            p.y += sy * pupilRangeY;
        }
    }

    /**
     * Root-to-bone part arrays per bone name, built once and kept.
     */
    private final Map<String, ModelPart[]> chains = new HashMap<>();
    private final Matrix4f work = new Matrix4f();
    private final Matrix3f work3 = new Matrix3f();
    private final Vector3f workV = new Vector3f(), workS = new Vector3f();
    private static final float FADE = 5.0f;

    /**
     * offsets may be null, as may any single entry. bones has one name per H_ slot, and a null
     * name leaves that vanilla part untouched.
     */
    public RigModel followHumanoid(String[] bones, float[][] offsets) {
        follow = bones;
        followOff = offsets;
        return this;
    }

    public boolean isHumanoid() {
        return follow != null;
    }

    private ModelPart[] chain(String bone) {
        return chains.computeIfAbsent(bone, b -> {
            java.util.Deque<ModelPart> c = new java.util.ArrayDeque<>();
            // Each push puts an ancestor in front, so the array runs from rig down to the bone.
            // root() itself is not included.
            for (String n = b; n != null; n = parents.get(n)) c.push(bone(n));
            return c.toArray(new ModelPart[0]);
        });
    }

    // ox,oy,oz are a pixel offset in the bone's own frame, applied after its
    // whole chain.
    public void poseFrom(ModelPart target, String bone, float ox, float oy, float oz) {
        // The matrix is built like translateAndRotate, one part at a time: translate in blocks,
        // rotate ZYX, then scale. The result is in the frame rig hangs from, so target lands where
        // the bone draws only if target has that same parent frame.
        Matrix4f m = work.identity();
        for (ModelPart p : chain(bone)) {
            m.translate(p.x / 16f, p.y / 16f, p.z / 16f);
            if (p.xRot != 0f || p.yRot != 0f || p.zRot != 0f)
                m.rotateZYX(p.zRot, p.yRot, p.xRot);
            if (p.xScale != 1f || p.yScale != 1f || p.zScale != 1f)
                m.scale(p.xScale, p.yScale, p.zScale);
        }
        m.translate(ox / 16f, oy / 16f, oz / 16f);
        // Translation is turned back into pixels. For example, rig at y=24 with a child at
        // (5,-2,0) and no rotation gives target (5, 22, 0).
        target.x = m.m30() * 16f;
        target.y = m.m31() * 16f;
        target.z = m.m32() * 16f;
        // Scale is the length of each column. Dividing it out leaves a pure rotation to read as
        // ZYX Euler angles.
        Vector3f sc = m.getScale(workS);
        Matrix3f r = m.get3x3(work3).scale(1f / sc.x, 1f / sc.y, 1f / sc.z);
        Vector3f e = r.getEulerAnglesZYX(workV);
        target.xRot = e.x;
        target.yRot = e.y;
        target.zRot = e.z;
        target.xScale = sc.x;
        target.yScale = sc.y;
        target.zScale = sc.z;
        // The target is shown even if the animator hid the bone.
        target.visible = true;
    }

    private void follow(ModelPart target, int which) {
        float[] o = followOff == null ? null : followOff[which];
        String bone = follow[which];
        if (bone == null) return;
        if (o == null) {
            poseFrom(target, bone, 0, 0, 0);
        } else {
            poseFrom(target, bone, o[0], o[1], o[2]);
        }
    }

    /**
     * The feet flag picks the boot bones for the legs. Nothing happens on a model that is not
     * humanoid.
     */
    public void copyHumanoid(HumanoidModel<?> target, boolean feet) {
        if (follow == null) return;
        follow(target.head, H_HEAD);
        follow(target.body, H_BODY);
        follow(target.rightArm, H_SLEEVE_R);
        follow(target.leftArm, H_SLEEVE_L);
        follow(target.rightLeg, feet ? H_BOOT_R : H_LEG_R);
        follow(target.leftLeg, feet ? H_BOOT_L : H_LEG_L);
    }

    public ModelPart bone(String name) {
        ModelPart part = bones.get(name);
        if (part == null) throw new IllegalArgumentException("Static Hollow rig has no bone '" + name + "'");
        return part;
    }

    /**
     * The list follows HashMap order, which has no set order.
     */
    public List<ModelPart> bonesStartingWith(String prefix) {
        List<ModelPart> out = new ArrayList<>();
        for (Map.Entry<String, ModelPart> e : bones.entrySet()) {
            if (e.getKey().startsWith(prefix)) out.add(e.getValue());
        }
        return out;
    }

    /**
     * Unlike bone(), this returns null for a missing name.
     */
    public ModelPart opt(String name) {
        return bones.get(name);
    }

    // Held items sit at the rig's own hand_r/hand_l bones when the model has
    // them; otherwise the vanilla translateToHand is used.
    @Override
    public void translateToHand(CreepyRenderState state, HumanoidArm side, PoseStack ps) {
        String hand = side == HumanoidArm.RIGHT ? "hand_r" : "hand_l";
        // The parents check leaves out "rig", which could never be a hand bone with a chain.
        if (opt(hand) == null || !parents.containsKey(hand)) {
            super.translateToHand(state, side, ps);
            return;
        }
        translateTo(hand, ps);
        // Offset from the hand pivot.
        ps.translate(0.0f, -0.5f, 0.0f);
    }

    /**
     * The chain is rebuilt on every call rather than cached, then applied after the root. A
     * missing name throws from bone().
     */
    public void translateTo(String name, PoseStack ps) {
        java.util.Deque<ModelPart> chain = new java.util.ArrayDeque<>();
        for (String n = name; n != null; n = parents.get(n)) chain.push(bone(n));
        root().translateAndRotate(ps);
        for (ModelPart part : chain) part.translateAndRotate(ps);
    }

    @Override
    public void setupAnim(CreepyRenderState state) {
        // The vanilla setup runs first so head yaw and pitch can be read here, before follow()
        // overwrites the head.
        super.setupAnim(state);
        float yaw = this.head.yRot, pitch = this.head.xRot;
        for (int i = 0; i < parts.size(); i++) {
            ModelPart p = parts.get(i);
            float[] r = rest[i];
            p.x = r[0]; p.y = r[1]; p.z = r[2];
            p.xRot = r[3]; p.yRot = r[4]; p.zRot = r[5];
            p.xScale = p.yScale = p.zScale = 1f;
            p.visible = true;
        }
        // Ground height of the supports in the rest pose, measured once.
        if (Float.isNaN(restSupportLow) && !supports.isEmpty()) restSupportLow = supportLow();
        animator.animate(state, yaw, pitch);
        // Blend between moves, then settle the figure on the ground.
        if (animator.crossfades()) {
            // The blend must come before grounding so that the blended pose is the one set on the
            // ground.
            crossfade(state);
            animator.afterFade(state, fadeNow);
        }
        if (animator.grounded()) ground(state);
        lookAtCamera(state);
        // Pupils and the eye rig run after grounding, so they work on the final body pose.
        if (eyeRig != null) eyeRig.animate(this, state);
        if (follow != null) {
            follow(head, H_HEAD);
            follow(body, H_BODY);
            follow(rightArm, H_ARM_R);
            follow(leftArm, H_ARM_L);
            follow(rightLeg, H_LEG_R);
            follow(leftLeg, H_LEG_L);
        }
        // Sanitising runs last, so nothing later can bring back a non-finite value.
        sanitize();
    }

    // Each creature fades its own parts: state.entityId keeps the creatures
    // apart, animator.moveKey the moves, state.time the renders.
    private final Map<Integer, Fade> fades = new HashMap<>();
    /**
     * The blend weight of the current frame, passed to afterFade; it is 1 when no blend is
     * running.
     */
    private float fadeNow = 1f;

    /**
     * key is the move being played, t0 is when the blend began and lastT is the previous call's
     * time. last holds the previous call's final pose and from holds the pose being blended from,
     * each nine floats per part.
     */
    private static final class Fade {
        int key = Integer.MIN_VALUE;
        float t0, lastT = Float.NaN;
        boolean fading;
        float[] last, from;
    }

    /**
     * Each call records the finished pose into last. When the move key changes, the buffers swap
     * so that from holds the previous frame's pose, and the new move is blended in from it.
     */
    private void crossfade(CreepyRenderState s) {
        fadeNow = 1f;
        int n = parts.size() * 9;
        int key = animator.moveKey(s);
        float t = s.time;
        Fade f = fades.get(s.entityId);
        if (f == null) {
            // Past 64 creatures, every record is dropped. Each creature then starts fresh with NaN
            // lastT, which counts as a jump, so it does not blend.
            if (fades.size() > 64) fades.clear();
            f = new Fade();
            f.last = new float[n];
            f.from = new float[n];
            fades.put(s.entityId, f);
        }
        // Restart when time steps back a real tick, never for ~interpolation jitter.
        boolean jumped = Float.isNaN(f.lastT) || t < f.lastT - 0.01f || t - f.lastT > 20f;
        if (jumped) {
            f.fading = false;
            f.key = key;
        } else if (key != f.key) {
            float[] swap = f.from;
            f.from = f.last;
            f.last = swap;
            f.t0 = t;
            f.fading = true;
            f.key = key;
        }
        if (f.fading) {
            float x = Math.min(1f, Math.max(0f, (t - f.t0) / FADE));
            // This is a smoothstep over FADE time units. At t-t0=2.5, x=0.5 and w=0.5; at 1.25,
            // x=0.25 and w=0.15625.
            float w = x * x * (3f - 2f * x);
            if (w >= 1f) {
                f.fading = false;
            } else {
                fadeNow = w;
                float[] a = f.from;
                for (int i = 0; i < parts.size(); i++) {
                    ModelPart p = parts.get(i);
                    int o = i * 9;
                    // Each value moves from the old pose toward the newly animated one, reaching
                    // the new one when w is 1.
                    p.x = a[o] + (p.x - a[o]) * w;
                    p.y = a[o + 1] + (p.y - a[o + 1]) * w;
                    p.z = a[o + 2] + (p.z - a[o + 2]) * w;
                    turn(p, w, a[o + 3], a[o + 4], a[o + 5]);
                    p.xScale = a[o + 6] + (p.xScale - a[o + 6]) * w;
                    p.yScale = a[o + 7] + (p.yScale - a[o + 7]) * w;
                    p.zScale = a[o + 8] + (p.zScale - a[o + 8]) * w;
                }
            }
        }
        // This is recorded after blending but before grounding. A move change during a blend
        // starts from the blended, ungrounded pose.
        float[] l = f.last;
        for (int i = 0; i < parts.size(); i++) {
            ModelPart p = parts.get(i);
            int o = i * 9;
            l[o] = p.x;
            l[o + 1] = p.y;
            l[o + 2] = p.z;
            l[o + 3] = p.xRot;
            l[o + 4] = p.yRot;
            l[o + 5] = p.zRot;
            l[o + 6] = p.xScale;
            l[o + 7] = p.yScale;
            l[o + 8] = p.zScale;
        }
        f.lastT = t;
    }

    // Rotations fade by slerp, not by a per-axis lerp.
    private final Quaternionf fadeFrom = new Quaternionf(), fadeTo = new Quaternionf();
    private final Vector3f fadeAngles = new Vector3f();
    private static final float GROUND = 24.0f;

    /**
     * Both poses become ZYX quaternions, matching the rotation order used when drawing. The angles
     * read back may differ in form but give the same rotation.
     */
    private void turn(ModelPart p, float w, float fx, float fy, float fz) {
        if (fx == p.xRot && fy == p.yRot && fz == p.zRot) return;
        fadeFrom.rotationZYX(fz, fy, fx);
        fadeTo.rotationZYX(p.zRot, p.yRot, p.xRot);
        fadeFrom.slerp(fadeTo, w).getEulerAnglesZYX(fadeAngles);
        p.xRot = fadeAngles.x;
        p.yRot = fadeAngles.y;
        p.zRot = fadeAngles.z;
    }

    // Name segments only.
    private static final java.util.regex.Pattern SUPPORT = java.util.regex.Pattern.compile(
            "(^|_)(leg|legs|foot|feet|shin|thigh|hoof|paw|toe|ankle|calf|cannon|knee|heel|shank)(_|$|[0-9])");
    private final List<ModelPart[]> supports = new ArrayList<>();
    private float restSupportLow = Float.NaN;
    private final PoseStack groundStack = new PoseStack();
    private final Vector3f groundTmp = new Vector3f();
    private float groundLow;

    /**
     * Parts containing "arm" never count. "leg_r", "front_leg" and "foot2" match; "legacy" does
     * not.
     */
    private static boolean supportName(String name) {
        return name != null && !name.contains("arm") && SUPPORT.matcher(name).find();
    }

    private final java.util.List<ModelPart[]> cubeChains = new java.util.ArrayList<>();
    private int visitIndex;

    // Every cube's part chain from the root, found once instead of splitting
    // paths each frame. The visit order is the same on every pass.
    private void findCubes() {
        root().visit(new PoseStack(), (pose, path, i, cube) -> {
            java.util.List<ModelPart> chain = new java.util.ArrayList<>();
            ModelPart p = root();
            chain.add(p);
            for (String step : path.split("/"))
                if (!step.isEmpty() && p.hasChild(step)) chain.add(p = p.getChild(step));
            cubeChains.add(chain.toArray(new ModelPart[0]));
        });
    }

    private final java.util.Map<Integer, Object[]> groundCache = new java.util.HashMap<>();

    // The lowest point (largest y, in pixels) of every shown cube of the figure.
    private float allLow() {
        groundLow = -1e9f;
        visitIndex = 0;
        root().visit(new PoseStack(), (pose, path, i, cube) -> {
            // Cubes are paired with chains by visit order. Any cube past the list gets no
            // visibility check.
            int idx = visitIndex++;
            if (idx < cubeChains.size())
                for (ModelPart p : cubeChains.get(idx))
                    if (!p.visible || p.xScale == 0f || p.yScale == 0f || p.zScale == 0f) return;
            // The three bits of c choose min or max on x, y and z, covering all eight corners.
            for (int c = 0; c < 8; c++) {
                pose.pose().transformPosition(((c & 1) == 0 ? cube.minX : cube.maxX) / 16f,
                        ((c & 2) == 0 ? cube.minY : cube.maxY) / 16f,
                        ((c & 4) == 0 ? cube.minZ : cube.maxZ) / 16f, groundTmp);
                groundLow = Math.max(groundLow, groundTmp.y * 16f);
            }
        });
        // With no shown cube this stays at -1e9, which later gives a room so large it limits
        // nothing.
        return groundLow;
    }

    // A support bone whose parent is not also one is the top of its leg; its
    // chain runs from the root down to it.
    private void findSupports() {
        findCubes();
        for (Map.Entry<String, String> e : parents.entrySet()) {
            String name = e.getKey();
            // Only the top bone of each leg starts a chain. Its lower bones are reached through
            // visit in supportLow.
            if (!supportName(name) || supportName(e.getValue())) continue;
            java.util.Deque<ModelPart> chain = new java.util.ArrayDeque<>();
            chain.push(bones.get(name));
            for (String a = e.getValue(); a != null; a = parents.get(a)) {
                ModelPart part = bones.get(a);
                if (part != null) chain.push(part);
            }
            supports.add(chain.toArray(new ModelPart[0]));
        }
    }

    private float supportLow() {
        if (supports.isEmpty()) return Float.NaN;
        groundLow = -1e9f;
        var ps = groundStack;
        for (ModelPart[] chain : supports) {
            boolean shown = true;
            // Only the chain down to the leg's top is checked; a hidden leg is left out of the
            // measure.
            for (ModelPart p : chain) shown &= p.visible;
            if (!shown) continue;
            ps.pushPose();
            root().translateAndRotate(ps);
            // Ancestors are applied by hand; visit applies the last bone's own transform and then
            // its children.
            for (int i = 0; i < chain.length - 1; i++) chain[i].translateAndRotate(ps);
            chain[chain.length - 1].visit(ps, (pose, path, i, cube) -> {
                for (int c = 0; c < 8; c++) {
                    pose.pose().transformPosition(((c & 1) == 0 ? cube.minX : cube.maxX) / 16f,
                            ((c & 2) == 0 ? cube.minY : cube.maxY) / 16f,
                            ((c & 4) == 0 ? cube.minZ : cube.maxZ) / 16f, groundTmp);
                    groundLow = Math.max(groundLow, groundTmp.y * 16f);
                }
            });
            ps.popPose();
        }
        // This is NaN when no support was shown.
        return groundLow > -1e8f ? groundLow : Float.NaN;
    }

    // How far the supports reach below the ground, when the animator lets the
    // figure lift out of it; 0 otherwise.
    public float liftNow(CreepyRenderState s) {
        if (!animator.grounded() || supports.isEmpty() || !animator.liftsOutOfGround(s)) return 0f;
        float low = supportLow();
        // A small overshoot up to 24.05 counts as standing. For example, low=27 gives 3.
        return Float.isNaN(low) || low <= 24.05f ? 0f : low - 24f;
    }

    // Shifts the rig so its supports meet the ground, cached per creature and
    // render time.
    private void ground(CreepyRenderState s) {
        ModelPart rig = bones.get("rig");
        if (rig == null || supports.isEmpty()) return;
        // The same state object at the same time reuses the stored shift, so a second pass in one
        // render adds it again without measuring.
        Object[] cached = groundCache.get(s.entityId);
        if (cached != null && cached[0] == s && (float) cached[1] == s.time) {
            rig.y += (float) cached[2];
            return;
        }
        float low = supportLow();
        if (Float.isNaN(low)) return;
        float shift = 0f;
        // The supports reach below the ground. For example, low=27 gives shift -3, which lifts the
        // rig, since negative y is up.
        if (low > 24.05f) {
            if (animator.liftsOutOfGround(s)) shift = 24f - low;
        } else {
            // Plant only when the rest pose stands near the ground, and never
            // further than the whole figure has room for.
            if (Math.abs(restSupportLow - 24f) < 2.5f) {
                // This pulls down by the gap times the animator's weight, at most 3. For example,
                // low=22 with weight 1 gives 2; if the figure's lowest point is at 23, room is 1
                // and the shift becomes 1.
                shift = Math.min(3f, (24f - low) * animator.plantWeight(s));
                if (shift > 0.05f) {
                    float room = 24f - allLow();
                    shift = Math.max(0f, Math.min(shift, room));
                }
            }
        }
        float whole = animator.restsOnWhole(s);
        if (whole > 0f) {
            // At a weight of 1 or more, this makes the shift 24 minus allLow, so the figure's
            // lowest cube rests on the ground line.
            shift += (24f - allLow() - shift) * Math.min(1f, whole);
        }
        // Never shift more than ten pixels either way.
        shift = Math.max(-10f, Math.min(10f, shift));
        rig.y += shift;
        if (groundCache.size() > 64) groundCache.clear();
        groundCache.put(s.entityId, new Object[]{s, s.time, shift});
    }

    /**
     * Hidden parts are skipped. Any shown part with a non-finite value returns wholly to rest.
     */
    private void sanitize() {
        for (int i = 0; i < parts.size(); i++) {
            ModelPart p = parts.get(i);
            if (!p.visible) continue;
            if (!finite(p.x, p.y, p.z) || !finite(p.xRot, p.yRot, p.zRot) || !finite(p.xScale, p.yScale, p.zScale)) {
                float[] r = rest[i];
                p.x = r[0]; p.y = r[1]; p.z = r[2];
                p.xRot = r[3]; p.yRot = r[4]; p.zRot = r[5];
                p.xScale = p.yScale = p.zScale = 1f;
            }
            // A near-zero scale on one axis folds the part's top onto its
            // bottom and turns its faces inside out.
            guardScale(p);
        }
        // The vanilla parts go back to their initial pose and are hidden, since they have no entry
        // in rest. hat is checked although nothing here follows it.
        if (follow != null) for (ModelPart p : new ModelPart[]{head, hat, body, rightArm, leftArm, rightLeg, leftLeg}) {
            if (!finite(p.x, p.y, p.z) || !finite(p.xRot, p.yRot, p.zRot) || !finite(p.xScale, p.yScale, p.zScale)) {
                p.resetPose();
                p.visible = false;
            }
            guardScale(p);
        }
    }

    private static boolean finite(float a, float b, float c) {
        return Float.isFinite(a) && Float.isFinite(b) && Float.isFinite(c);
    }

    // Hides a part whose scale is uneven and nearly zero on some axis.
    private static void guardScale(ModelPart p) {
        float ax = Math.abs(p.xScale), ay = Math.abs(p.yScale), az = Math.abs(p.zScale);
        // Only uneven scales are hidden. (1, 0.0005, 1) is hidden, while an even (0, 0, 0) stays
        // shown at zero size.
        if (!((ax != ay || ay != az) && Math.min(ax, Math.min(ay, az)) < 1e-3f)) return;
        p.visible = false;
        p.xScale = p.yScale = p.zScale = 1f;
    }
}
