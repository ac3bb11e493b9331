package net.zensalio.client.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.entity.TheMended;

/** The Mended's movement; see {@link CreatureAnimator}. */
public final class MendedAnimator extends CreatureAnimator {

    private Biped biped;
    private ModelPart ankleR, cannonL, skirt;
    private ModelPart hook, hookPoint, blade, blade1, blade2;
    private ModelPart lamp, mask, hood;
    private ModelPart crow, crowHead, crowWingR, crowWingL, crowJaw;
    private ModelPart earR, earRTip, earL, gauzeTail, chainDangle, needle, wingR, wingL;
    private final ModelPart[] tail = new ModelPart[4];
    private final ModelPart[] hookC = new ModelPart[4];
    private final ModelPart[] beltHooks = new ModelPart[2];
    private final ModelPart[] parm = new ModelPart[2], pfore = new ModelPart[2], phand = new ModelPart[2];
    private final ModelPart[] claws = new ModelPart[4];
    private ModelPart axe, lampDome, ribs, maskEye;
    private ModelPart tuskR, tuskL, forkR, forkL;
    private final ModelPart[] maskFacets = new ModelPart[3];
    private final ModelPart[] straw = new ModelPart[7]; // 4 collar tips, 3 R-cuff stalks
    private final ModelPart[] pfingers = new ModelPart[6];
    private final ModelPart[] ribBones = new ModelPart[8];

    /** {@code action} value of the forged statue. */
    public static final int STATUE = 900;
    /** Crossfade length in ticks. */
    private static final float FADE = 5.0f;

    @Override
    protected void setup() {
        biped = new Biped(m);
        ankleR = o("ankle_r");     cannonL = o("cannon_l");    skirt = o("apron_skirt");
        hook = o("hook");          hookPoint = o("hook_point");
        blade = o("blade");        blade1 = o("blade_1");      blade2 = o("blade_2");
        lamp = o("lamp");
        mask = o("mask");          hood = o("hood");
        crow = o("crow");          crowHead = o("crow_head");  crowWingR = o("crow_wing_r");
        crowWingL = o("crow_wing_l"); crowJaw = o("crow_jaw");
        earR = o("ear_r");         earRTip = o("ear_r_tip");   earL = o("ear_l");
        gauzeTail = o("gauze_tail"); chainDangle = o("chain_dangle"); needle = o("needle");
        wingR = o("wing_r");       wingL = o("wing_l");

        for (int i = 0; i < 4; i++) {
            tail[i] = o("tail_" + i);
            hookC[i] = o("hook_c" + i);
            claws[i] = o("claw_l" + i);
        }
        axe      = o("axe");          lampDome = o("lamp_dome");
        ribs     = o("ribs");        maskEye  = o("mask_eye");
        tuskR    = o("tusk_r");      tuskL    = o("tusk_l");
        forkR    = o("tail_fork_r"); forkL    = o("tail_fork_l");
        for (int i = 0; i < 3; i++) maskFacets[i] = o("mask_facets_" + i);
        // Indices 0..3 are the collar tips; 4..6 are the right-cuff stalks straw_cuff_r0..2.
        for (int i = 0; i < 7; i++)
            straw[i]    = i < 4 ? o("straw_collar" + i) : o("straw_cuff_r" + (i - 4));
        // Indices 0..2 are the right fingers and 3..5 the left.
        for (int i = 0; i < 6; i++) pfingers[i] = o("pfinger_" + (i < 3 ? "r" : "l") + (i % 3));
        // Even indices are the right ribs and odd indices the left; i / 2 is the pair number,
        // 0..3.
        for (int i = 0; i < 8; i++) ribBones[i] = o("rib_" + (i % 2 == 0 ? "r" : "l") + (i / 2));
        // paired bones: index 0 is the right side, 1 the left
        for (int i = 0; i < 2; i++) {
            beltHooks[i] = o("belt_hook_" + i);
            String side = i == 0 ? "r" : "l";
            parm[i]  = o("parm_" + side);
            pfore[i] = o("pfore_" + side);
            phand[i] = o("phand_" + side);
        }
    }

    // ---------------------------------------------------------------
    // keyframes
    // ---------------------------------------------------------------

    /**
     * Keyframed value track: blends smoothly from {@code vals[i]} to
     * {@code vals[i+1]} between {@code keys[i]} and {@code keys[i+1]}, holding
     * the first value before the first key and the last value after the last.
     */
    static float keyframe(float t, float[] keys, float[] vals) {
        // keys must be ascending, and vals must have the same length with at least one entry. A
        // repeated key is never interpolated across, because that would need t >= keys[i] and t <
        // keys[i+1] at once. The value steps there instead of dividing by zero.
        if (t <= keys[0]) return vals[0];
        for (int i = 0; i < keys.length - 1; i++) {
            // With CLEAVE_K at t = 8.25 the span is 7..9.5, so smooth receives (8.25 - 7) / 2.5 =
            // 0.5, and the arm blends between -2.7 and -2.8 by that amount.
            if (t < keys[i + 1])
                return vals[i] + (vals[i + 1] - vals[i])
                        * smooth((t - keys[i]) / (keys[i + 1] - keys[i]));
        }
        return vals[vals.length - 1];
    }

    /** Keyframe table literal. */
    private static float[] floats(float... v) {
        // Returns the varargs array itself, so each call builds a new array.
        return v;
    }

    // ---------------------------------------------------------------
    // tuning
    // ---------------------------------------------------------------

    @Override
    protected boolean crossfades() {
        return false;
    }

    @Override
    protected boolean grounded() {
        return false;
    }

    @Override
    public void animate(CreepyRenderState s, float headYaw, float headPitch) {
        // The statue path runs none of pose, crossfade or alive, and it leaves plantWeight as it
        // was.
        if (s.action == STATUE) {
            statue();
            return; // the statue has no crossfade and no idle life
        }
        // Reset every frame because pose lowers it only for the glide, and crossfade then blends
        // it and stores it per entity.
        plantWeight = 1f;
        pose(s, headYaw, headPitch);
        // Crossfade runs after the pose but before alive. The eye, facets, lamp dome, ribs and axe
        // tremor are therefore neither blended nor stored in the fade buffers.
        crossfade(s);
        alive(s);
    }

    /** The forged statue: a fixed pose. */
    private void statue() {
        float sp = 0.88f; // wings held part-open
        rot(wingR, -0.3f * sp, +0.45f * sp, +1.85f * sp);
        rot(wingL, -0.3f * sp, -0.45f * sp, -1.85f * sp);

        rot(biped.chest, -0.1f, 0, 0);
        rot(biped.neck, 0.12f, 0, 0);
        rot(biped.head, 0.02f, 0, 0);
        rot(biped.jaw, 0.8f, 0, 0);
        rot(biped.armR, 0.22f, 0, +0.72f);
        rot(biped.armL, 0.22f, 0, -0.72f);
        rot(biped.foreR, -0.4f, 0, 0);
        rot(biped.foreL, -0.4f, 0, 0);
        rot(hook, 0.25f, 0, 0);
        for (int i = 0; i < 4; i++) {
            rot(claws[i], -0.45f, 0, 0);
            rot(tail[i], i == 0 ? -0.15f : 0.12f, +0.28f, 0);
        }
        // the lamp is hidden and only the first mask facet shows
        if (lamp != null) lamp.visible = false;
        for (int i = 0; i < 3; i++)
            if (maskFacets[i] != null) maskFacets[i].visible = i == 0;

        plant(1f);
    }

    /**
     * Life layered over every pose: the eye pulse, the cycling mask facets,
     * the lamp dome, the breathing ribs and the axe tremor.
     */
    private void alive(CreepyRenderState s) {
        float t = s.time;
        // Agony is capped at 1 before the comparison; aggro is used as it comes.
        float hot = Math.max(s.aggro, Math.min(1f, s.agony));
        // the eye pulses, faster when hot
        float pulse = 1f + 0.05f * (0.5f + 0.5f * sin(t * 0.13f))
                + 0.05f * hot * (0.5f + 0.5f * sin(t * 0.47f));
        scale(maskEye, pulse);
        // one mask facet shows at a time, cycling faster when hot
        int turn = Mth.floor(t / (5f - 2f * hot));
        for (int i = 0; i < 3; i++)
            if (maskFacets[i] != null) maskFacets[i].visible = Math.floorMod(turn, 3) == i;
        // the lamp bone stays hidden; the dome flickers and swells when hot
        if (lamp != null) lamp.visible = false;
        if (lampDome != null) {
            // With every sine at its peak and hot = 1, burn reaches 1.12 on x and y and 1.24 on z.
            float burn = 1f + 0.04f * sin(t * 0.09f) + 0.03f * sin(t * 0.61f) * sin(t * 0.13f)
                    + 0.05f * hot;
            lampDome.xScale = burn;
            lampDome.yScale = burn;
            lampDome.zScale = 1f + (burn - 1f) * 2f; // swells deeper than it widens
        }
        // the ribs heave with a slow breath
        float heave = 0.5f + 0.5f * sin(t * 0.07f);
        for (int i = 0; i < 8; i++) {
            ModelPart r = ribBones[i];
            // Even ribs (the right side) swing one way and odd ribs the other. The swing grows by
            // pair, from 0.04 rad for pair 0 to 0.10 for pair 3, scaled by the breath and up to
            // doubled when hot.
            if (r != null)
                r.yRot += (i % 2 == 0 ? -1f : 1f) * -(0.04f + 0.02f * (i / 2))
                        * heave * (1f + hot);
        }
        // the axe shakes while hurt
        if (axe != null && s.hurt > 0f) {
            // Squaring makes the tremor fall off faster than the hurt value: half hurt gives a
            // quarter of the shake.
            float q = s.hurt * s.hurt;
            axe.xRot += q * 0.12f * sin(t * 3.3f);
            axe.zRot += q * 0.09f * sin(t * 2.7f + 1f);
        }
    }

    // ---------------------------------------------------------------
    // the pose router
    // ---------------------------------------------------------------

    private void pose(CreepyRenderState s, float yaw, float pitch) {
        float t = s.time;
        // The phase is at least 1, so the (phase - 1) terms below never go negative.
        int phase = Math.max(1, s.bossPhase);

        // death outranks everything
        if (s.dying > 0f) {
            death(s, phase);
            return;
        }
        // while rising, the forging drives the pose
        if (s.rise > 0f) {
            forging(s, s.rise);
            loose(s, t, 0, 0);
            plant(1f);
            return;
        }

        int act = s.action;
        float at = s.special;
        float wa = walkAmount(s);
        float a = s.aggro;
        float p = s.walkPos * 0.4f;
        // actions that pose their own legs skip the walk
        boolean ownLegs = act == 3 || act == 8 || act == 11 || act == 12 || act == 13
                || act == 6 || act == 5 || act == 4 || act == 14 || act == 15;
        // outside idle only a quarter of the aggro reaches the stance
        float free = act == 0 ? 1f : 0.25f;

        if (!ownLegs) walk(s, wa);
        stance(s, t, a * free, phase);
        // head follows the gaze; less during actions
        biped.look(yaw, pitch, act == 0 ? 0.55f : 0.25f);
        // The breathing rate rises with aggro and phase: phase 3 at aggro 1 gives 1.3 + 1 + 0.8 =
        // 3.1.
        biped.breathe(t, 1.3f + a + (phase - 1) * 0.4f);
        // slow torso heave
        if (biped.torso != null) {
            float heave = sin(t * 0.07f);
            // Depth swells about twice as much as width: up to 2.5% against 1.2% at aggro 0, and
            // double that at aggro 1.
            biped.torso.xScale = 1f + heave * 0.012f * (1f + a);
            biped.torso.zScale = 1f + heave * 0.025f * (1f + a);
        }
        wings(s, t, phase, act, at);

        switch (act) {
            case 1 -> cleave(at);
            case 2 -> hookThrow(at);
            case 3 -> charge(s, at);
            case 4 -> stunned(at, 60f, false);
            case 5 -> sweep(at);
            case 6 -> tear(at);
            case 7 -> screech(at);
            case 8 -> glide(s, at);
            case 9 -> mist(at);
            case 10 -> maul(at);
            case 11 -> iron(at);
            case 12 -> mend(at, t);
            case 13 -> slam(at);
            case 14 -> stunned(at, 50f, true);
            case 15 -> land(at);
            case 16 -> needles(at);
            case 17 -> lampBeam(at, t);
            case 18 -> crows(at, t);
            default -> { // no action: only the attack swing
                if (s.attack > 0f) {
                    float sw = swing(s);
                    rot(biped.armL, -1.2f * sw, 0, 0.3f * sw);
                    rot(biped.foreL, -0.5f * sw, 0, 0);
                    rot(biped.chest, 0.12f * sw, -0.2f * sw, 0);
                }
            }
        }

        // Secondary motion comes after the action so it sits on the finished pose.
        loose(s, t, wa, p);
        // the glide leaves the ground: plant less as it lifts
        float air = act == 8 ? smooth(phase(at, 10, 14)) : 0f;
        plantWeight = 1f - air;
        plant(plantWeight);
    }

    // ---------------------------------------------------------------
    // crossfade between actions
    // ---------------------------------------------------------------

    private float plantWeight = 1f;
    private ModelPart[] all;
    private final Map<Integer, Fade> fades = new HashMap<>();

    /** Per-entity crossfade state: the last pose and the pose faded from. */
    private static final class Fade {
        /**
         * With key at MIN_VALUE and lastT NaN, the first frame for an entity is always treated as
         * a jump.
         */
        int key = Integer.MIN_VALUE;
        float t0;
        float lastT = Float.NaN;
        float lastPlant = 1f;
        float fromPlant = 1f;
        boolean fading;
        float[] last;
        float[] from;
    }

    /**
     * Blends every bone from the pose of the previous action into the new one
     * when the action changes; a time jump resets without fading.
     */
    private void crossfade(CreepyRenderState s) {
        // The bone list is built once and shared by every entity, and the per-entity buffers are
        // sized from it, so all states must pose the same bone layout.
        if (all == null) all = m.bonesStartingWith("").toArray(new ModelPart[0]);
        // Nine floats per bone, in the order x, y, z, xRot, yRot, zRot, xScale, yScale, zScale.
        // The offset o = i * 9 below relies on this order.
        int n = all.length * 9;
        // Dying and rising get their own keys, -2 and -1, so entering either one also fades. These
        // must stay distinct from every action value (0..18 here).
        int key = s.dying > 0f ? -2 : s.rise > 0f ? -1 : s.action;
        float t = s.time;
        Fade f = fades.get(s.entityId);
        if (f == null) {
            // The map is keyed by entity id and wiped entirely once it holds more than 32 entries.
            // Every entity then restarts with lastT NaN and takes one frame without a fade.
            if (fades.size() > 32) fades.clear();
            f = new Fade();
            f.last = new float[n];
            f.from = new float[n];
            fades.put(s.entityId, f);
        }
        // A frame counts as a jump on the first call for this entity (lastT is NaN), when time
        // runs back by more than 0.01 tick, or when it advances by more than 20 ticks. A jump
        // adopts the new key without fading, so the zero-filled buffers of a fresh Fade are never
        // blended from.
        boolean jumped = Float.isNaN(f.lastT) || t < f.lastT - 0.01f || t - f.lastT > 20f;
        if (jumped) {
            f.fading = false;
            f.key = key;
        } else if (key != f.key) {
            // Swapping instead of copying puts the pose written at the end of the previous frame
            // into from and reuses the old from array as the next last buffer, so an action change
            // allocates nothing.
            float[] swap = f.from;
            f.from = f.last;
            f.last = swap;
            f.fromPlant = f.lastPlant;
            f.t0 = t;
            f.fading = true;
            f.key = key;
        }
        if (f.fading) {
            // The blend runs over FADE = 5 ticks. For example, 2.5 ticks after the change the
            // phase is 0.5 before smoothing.
            float w = smooth(phase(t, f.t0, f.t0 + FADE));
            if (w >= 1f) {
                f.fading = false;
            } else {
                float[] a = f.from;
                for (int i = 0; i < all.length; i++) {
                    ModelPart p = all[i];
                    int o = i * 9;
                    p.x = lerp(w, a[o], p.x);
                    p.y = lerp(w, a[o + 1], p.y);
                    p.z = lerp(w, a[o + 2], p.z);
                    p.xRot = turn(w, a[o + 3], p.xRot);
                    p.yRot = turn(w, a[o + 4], p.yRot);
                    p.zRot = turn(w, a[o + 5], p.zRot);
                    p.xScale = lerp(w, a[o + 6], p.xScale);
                    p.yScale = lerp(w, a[o + 7], p.yScale);
                    p.zScale = lerp(w, a[o + 8], p.zScale);
                }
                // The planting weight is blended the same way and planting is applied again. This
                // keeps the hips from snapping when the glide, which plants less, starts or ends.
                plantWeight = lerp(w, f.fromPlant, plantWeight);
                plant(plantWeight);
            }
        }
        // The capture comes after any blending. If the action changes again mid-fade, the new fade
        // starts from the pose that was actually shown, not from the unblended one.
        float[] l = f.last;
        for (int i = 0; i < all.length; i++) {
            ModelPart p = all[i];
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
        f.lastPlant = plantWeight;
    }

    /** Angle blend that unwraps large differences to the nearest full turn. */
    private static float turn(float w, float from, float to) {
        float d = to - from;
        // 4.712389 is 3π/2 and 6.2831855 is 2π. From 0.1 to 6.2 gives d = 6.1, which unwraps to
        // 6.1 - 6.283 = -0.183, so the blend starts at 6.383 (0.1 plus a full turn) and moves only
        // 0.183. This keeps the sweep's closing -2π yaw from unwinding a whole turn when the next
        // action fades in. Differences between π and 3π/2 are not unwrapped and blend the long
        // way.
        if (Math.abs(d) > 4.712389f) d -= Math.round(d / 6.2831855f) * 3.1415927f * 2f;
        // At w = 0 this gives from (plus any whole turns removed above); at w = 1 it gives exactly
        // to.
        return to - d * (1f - w);
    }

    // ---------------------------------------------------------------
    // planting
    // ---------------------------------------------------------------

    /** Leg segment lengths and joint radii for the planting solve. */
    private static final float[] SEG = {8.6f, 7.6f, 6.8f};
    private static final float[] JOINT_R = {2.25f, 1.8f, 1.4f};
    private float restLow = Float.NaN, restHipsY;

    /** Lowest point of either leg below the hips; {@code rest} measures
     *  the rest pose instead of the current one. */
    private float legsLow(boolean rest) {
        // With rest set, the hips and every joint angle come from the initial pose. The result is
        // the reference height the hips are held to.
        float hipsPitch = rest ? 0f : biped.hips.xRot;
        float roll = rest ? 0f : biped.hips.zRot;
        // Larger y is lower in model space, so the running maximum is the lowest point found. If
        // any of a leg's four bones is missing, the whole result is NaN.
        float low = -1e9f;
        for (int side = 0; side < 2; side++) {
            ModelPart leg = side == 0 ? biped.legR : biped.legL;
            ModelPart mid = side == 0 ? biped.shinR : biped.shinL;
            ModelPart low3 = side == 0 ? ankleR : cannonL;
            ModelPart foot = side == 0 ? biped.footR : biped.footL;
            if (leg == null || mid == null || low3 == null || foot == null) return Float.NaN;
            // Only the hip socket's y and z turn with the hips' pitch. Its x offset is used as is
            // and only enters through the roll.
            float px = leg.getInitialPose().x(), y = leg.getInitialPose().y(), z = leg.getInitialPose().z();
            float a = hipsPitch + (rest ? leg.getInitialPose().xRot() : leg.xRot);
            float[] angles = {a, a + (rest ? mid.getInitialPose().xRot() : mid.xRot), 0};
            angles[2] = angles[1] + (rest ? low3.getInitialPose().xRot() : low3.xRot);
            float footA = angles[2] + (rest ? foot.getInitialPose().xRot() : foot.xRot);
            // the hip socket turns with the hips' pitch
            float py = y * cos(hipsPitch) - z * sin(hipsPitch);
            float pz = y * sin(hipsPitch) + z * cos(hipsPitch);
            y = py;
            z = pz;
            // Each segment hangs along its accumulated angle, and JOINT_R adds that joint's radius
            // below it. If every initial xRot were 0, the rest chain would end 8.6 + 7.6 + 6.8 =
            // 23 below the socket.
            for (int i = 0; i < 3; i++) {
                y += SEG[i] * cos(angles[i]);
                z += SEG[i] * sin(angles[i]);
                low = Math.max(low, rolled(px, y + JOINT_R[i], roll));
            }
            // The sole's depth and the sample points along it differ by side: three points for the
            // right foot, two for the left. Each point is turned by the foot's total angle.
            float soleY = side == 0 ? 1.6f : 2.2f;
            for (float sz : side == 0 ? new float[] {1f, -4.6f, -6f} : new float[] {1.4f, -2.4f}) {
                float fy = y + soleY * cos(footA) - sz * sin(footA);
                low = Math.max(low, rolled(px, fy, roll));
            }
        }
        return low;
    }

    private float rolled(float x, float y, float roll) {
        // Height of a point after the hips' zRot, found by projecting it onto the vertical.
        return x * sin(roll) + y * cos(roll);
    }

    /**
     * Moves the hips so the legs' lowest point stays at its rest height,
     * blended by {@code weight}.
     */
    private void plant(float weight) {
        // Zero weight skips the solve entirely, including the first rest measurement.
        if (biped.hips == null || weight <= 0f) return;
        // Rest values are measured on first use only. While a leg bone is missing, restLow stays
        // NaN and is measured again on each call.
        if (Float.isNaN(restLow)) {
            restLow = legsLow(true);
            restHipsY = biped.hips.getInitialPose().y();
        }
        float now = legsLow(false);
        if (Float.isNaN(now) || Float.isNaN(restLow)) return;
        // If the current pose lifts the lowest point 3 units above rest (now = restLow - 3), the
        // hips go 3 units lower than restHipsY (larger y) so the feet touch again.
        float planted = restHipsY + (restLow - now);
        biped.hips.y = lerp(weight, biped.hips.y, planted);
    }

    /** Walk cycle, scaled by the walk amount. */
    private void walk(CreepyRenderState s, float wa) {
        // Below 0.001 the walk adds nothing at all.
        if (wa <= 0.001f) return;
        // Same stride phase as pose's p, so loose() swings in step with it.
        float p = s.walkPos * 0.4f;
        float c = cos(p), sn = sin(p);

        rot(biped.legR, c * 0.5f * wa, 0, 0);
        rot(biped.legL, -c * 0.55f * wa, 0, 0);
        // Each leg lifts only on its half of the cycle: the right while sin is positive, the left
        // while it is negative.
        float liftR = Math.max(0f, sn) * wa, liftL = Math.max(0f, -sn) * wa;
        rot(biped.shinR, 0.5f * liftR, 0, 0);
        rot(ankleR, -0.42f * liftR, 0, 0);
        // The foot takes the negated thigh swing, keeping the sole roughly level through the
        // stride.
        rot(biped.footR, -(c * 0.5f * wa + 0.08f * liftR), 0, 0);
        rot(biped.shinL, 0.6f * liftL, 0, 0);
        rot(cannonL, -0.5f * liftL, 0, 0);
        rot(biped.footL, -(-c * 0.55f * wa + 0.1f * liftL), 0, 0);

        // the upper body sways with the stride
        rot(biped.hips, 0, 0, sn * 0.07f * wa);
        rot(biped.torso, 0, c * 0.1f * wa, -sn * 0.05f * wa);
        rot(biped.chest, 0.04f * wa, -c * 0.07f * wa, 0);
        rot(biped.armR, -c * 0.32f * wa, 0, 0.04f * wa);
        rot(biped.foreR, -(0.08f + Math.max(0f, c) * 0.25f) * wa, 0, 0);
        rot(biped.armL, c * 0.22f * wa, 0, -0.04f * wa);
        rot(biped.head, sn * 0.05f * wa, 0, -sn * 0.06f * wa);
    }

    /** Stance scaled by aggro, with small idle twitches. */
    private void stance(CreepyRenderState s, float t, float a, int phase) {
        // leans forward with aggro, a little more in phase 3
        rot(biped.chest, 0.08f * a + (phase == 3 ? 0.05f : 0f), 0, 0);
        // the head drifts in small twitches
        rot(biped.head, -0.08f * a + twitch(t + 3f, 3.1f, 0.3f, 0.18f),
                twitch(t + 9f, 4.7f, 0.25f, 0.3f), twitch(t, 3.7f, 0.3f, 0.25f));
        // arms raise toward a guard
        rot(biped.armR, -0.3f * a + sin(t * 0.05f) * 0.03f, 0, 0.1f * a);
        rot(biped.foreR, -0.25f * a, 0, 0);
        rot(hook, sin(t * 0.09f) * 0.06f + 0.2f * a, 0, 0);
        rot(biped.armL, -0.4f * a, 0, -0.12f * a);
        rot(biped.foreL, -0.55f * a, 0, 0);
        for (int i = 0; i < 4; i++)
            rot(claws[i], -0.3f * a + twitch(t + i * 5f, 1.9f, 0.2f, 0.2f), 0, 0);
        rot(biped.jaw, 0.04f + Math.max(0f, sin(t * 0.045f)) * 0.1f + 0.22f * a, 0, 0);
        // sinks a little with aggro
        move(biped.hips, 0, 0.8f * a, 0);
    }

    // ---------------------------------------------------------------
    // shared bodies of motion
    // ---------------------------------------------------------------

    /** Wing spread and beat by boss phase and action. */
    private void wings(CreepyRenderState s, float t, int phase, int act, float at) {
        // From phase 2 on, the wings rest part-spread at 0.45 even outside any action.
        float spread = phase >= 2 ? 0.45f : 0f, beat = 0f;
        if (act == 6) {
            spread = smooth(phase(at, 28, 50)) * (0.45f + 0.55f * env(at, 46, 54, 68, 80));
            beat = env(at, 50, 54, 66, 74);
        } else if (act == 7) {
            spread = 0.45f + 0.55f * env(at, 0, 8, 34, 44);
            beat = env(at, 6, 12, 30, 40);
        } else if (act == 8) {
            spread = 0.45f + 0.55f * smooth(phase(at, 4, 14));
            beat = smooth(phase(at, 10, 16)) * 0.6f;
        } else if (act == 9 || act == 13) {
            spread = Math.max(spread, phase >= 2 ? 0.6f : 0f);
        }
        // mirrored between the two wings
        float flap = sin(t * 0.55f) * 0.35f * beat, idle = sin(t * 0.08f) * 0.03f;
        rot(wingR, -0.25f * spread, +0.5f * spread, +1.85f * spread + flap - idle);
        rot(wingL, -0.25f * spread, -0.5f * spread, -1.85f * spread - flap + idle);
    }

    /**
     * Secondary motion: functions of time and the walk only, layered over
     * whatever the action posed.
     */
    private void loose(CreepyRenderState s, float t, float wa, float p) {
        for (int i = 0; i < 4; i++) { // tail segments sway and lash with the walk
            rot(tail[i], sin(t * 0.08f - i * 0.6f) * 0.07f + wa * sin(p * 2f - i * 0.8f) * 0.1f,
                    sin(t * 0.06f - i * 0.7f) * 0.12f * (i + 1) / 4f, 0);
        }
        // the apron skirt follows the leg swung furthest forward
        float legFwd = Math.min(0f, Math.min(biped.legR == null ? 0f : biped.legR.xRot + 0.49f,
                biped.legL == null ? 0f : biped.legL.xRot + 0.38f));
        rot(skirt, legFwd * 0.8f + sin(t * 0.06f) * 0.03f, 0, 0);
        // the belt hooks swing on their pins
        for (int i = 0; i < 2; i++) {
            rot(beltHooks[i], sin(t * 0.13f + i * 2f) * 0.08f + wa * sin(p * 2f + i) * 0.3f, 0,
                    cos(t * 0.11f + i) * 0.07f + wa * cos(p + i) * 0.2f);
        }
        // the ears
        rot(earR, 0, 0, sin(t * 0.07f) * 0.06f + wa * sin(p * 2f) * 0.12f);
        rot(earRTip, sin(t * 0.09f + 1f) * 0.12f + wa * sin(p * 2f + 1f) * 0.2f, 0, 0);
        rot(earL, twitch(t + 7f, 2.6f, 0.25f, 0.3f), 0, 0);
        // hanging gauze and chain
        rot(gauzeTail, sin(t * 0.07f) * 0.1f + wa * 0.15f, 0, sin(t * 0.05f) * 0.06f);
        rot(chainDangle, sin(t * 0.1f) * 0.1f + wa * sin(p * 2f) * 0.2f, 0, cos(t * 0.08f) * 0.08f);
        // the crow looks about and now and then flaps briefly
        float flapSlot = (float) Math.floor(t / 70f);
        float flap = hash(flapSlot + 3f) > 0.6f ? bump(t % 70f, 0, 14f) : 0f;
        rot(crowHead, twitch(t + 2f, 1.6f, 0.4f, 0.4f), sin(t * 0.05f) * 0.5f + twitch(t, 2.2f, 0.35f, 0.7f), 0);
        rot(crowWingR, 0, 0, 0.5f * flap * (0.6f + 0.4f * sin(t * 1.4f)));
        rot(crowWingL, 0, 0, -0.5f * flap * (0.6f + 0.4f * sin(t * 1.4f)));
        // the extra arms drift and twitch
        for (int i = 0; i < 2; i++) {
            float sg = i == 0 ? -1f : 1f;
            rot(parm[i], sin(t * 0.09f + i * 2f) * 0.06f, 0, sg * twitch(t + i * 13f, 2.8f, 0.25f, 0.15f));
            rot(phand[i], twitch(t + i * 7f, 1.7f, 0.3f, 0.35f), 0, 0);
        }
        rot(needle, sin(t * 0.21f) * 0.15f, 0, 0);

        // the straw tufts at collar and cuff
        for (int i = 0; i < 7; i++) {
            rot(straw[i], sin(t * 0.09f + i * 1.3f) * 0.07f + wa * sin(p * 2f + i) * 0.1f, 0,
                    cos(t * 0.07f + i * 0.9f) * 0.06f);
        }
        // the tusks grind and the fingers fidget
        float grind = twitch(t + 3f, 1.9f, 0.35f, 0.12f);
        rot(tuskR, grind, 0, sin(t * 0.33f) * 0.02f);
        rot(tuskL, -grind, 0, -sin(t * 0.33f) * 0.02f);
        for (int i = 0; i < 6; i++)
            rot(pfingers[i], twitch(t + i * 5f, 1.3f, 0.4f, 0.4f) + sin(t * 0.17f + i) * 0.06f, 0, 0);
        // the claws flex
        for (int i = 0; i < 4; i++) {
            rot(claws[i], -0.15f * (0.5f + 0.5f * sin(t * 0.05f + i * 0.4f))
                    + twitch(t + i * 2f, 2.2f, 0.3f, 0.3f) * 0.5f, 0, 0);
        }
        // the tail fork flicks
        float flick = twitch(t + 11f, 1.5f, 0.4f, 0.35f);
        rot(forkR, 0, 0, -flick);
        rot(forkL, 0, 0, +flick);
    }

    // ---------------------------------------------------------------
    // actions
    // ---------------------------------------------------------------

    /** The cleave: keyframed channels for the left arm, body and step. */
    private static final float[] CLEAVE_K = {0, 7, 9.5f, 11, 14, 18, 20, 21.5f, 25, 30};
    private static final float[] CLEAVE_ARM_X = {0, -2.7f, -2.8f, -0.25f, -0.3f, -1.35f, -1.4f, -1.25f, -0.6f, 0};
    private static final float[] CLEAVE_ARM_Z = {0, 0.1f, 0.15f, 0.25f, 0.3f, 1.05f, 1.1f, -0.95f, -0.5f, 0};
    private static final float[] CLEAVE_FORE = {0, -0.6f, -0.7f, -0.1f, -0.2f, -0.5f, -0.5f, -0.1f, -0.2f, 0};
    private static final float[] CLEAVE_CHEST_X = {0, -0.2f, -0.22f, 0.32f, 0.3f, 0.05f, 0.05f, 0.14f, 0.08f, 0};
    private static final float[] CLEAVE_CHEST_Y = {0, -0.3f, -0.32f, 0.18f, 0.16f, -0.5f, -0.55f, 0.45f, 0.2f, 0};
    private static final float[] CLEAVE_TORSO_Y = {0, -0.12f, -0.12f, 0.08f, 0.08f, -0.2f, -0.2f, 0.2f, 0.1f, 0};
    private static final float[] CLEAVE_LEG_L = {0, 0, 0, -0.38f, -0.38f, -0.25f, -0.25f, -0.12f, 0, 0};
    private static final float[] CLEAVE_HEAD = {0, -0.15f, -0.18f, 0.22f, 0.2f, 0, 0, 0.12f, 0.05f, 0};
    private static final float[] CLEAVE_JAW = {0, 0.1f, 0.15f, 0.55f, 0.4f, 0.2f, 0.2f, 0.5f, 0.2f, 0};

    private void cleave(float at) {
        rot(biped.armL, keyframe(at, CLEAVE_K, CLEAVE_ARM_X), 0, keyframe(at, CLEAVE_K, CLEAVE_ARM_Z));
        rot(biped.foreL, keyframe(at, CLEAVE_K, CLEAVE_FORE), 0, 0);
        rot(biped.chest, keyframe(at, CLEAVE_K, CLEAVE_CHEST_X), keyframe(at, CLEAVE_K, CLEAVE_CHEST_Y), 0);
        rot(biped.torso, 0, keyframe(at, CLEAVE_K, CLEAVE_TORSO_Y), 0); // the turn winds up and drives the cut
        // the left leg steps into it
        float step = keyframe(at, CLEAVE_K, CLEAVE_LEG_L);
        rot(biped.legL, step, 0, 0);
        rot(biped.shinL, -step * 0.6f, 0, 0);
        rot(biped.footL, step * 0.4f, 0, 0);
        rot(biped.head, keyframe(at, CLEAVE_K, CLEAVE_HEAD), 0, 0);
        rot(biped.jaw, keyframe(at, CLEAVE_K, CLEAVE_JAW), 0, 0);
        // the other arm counters for balance
        rot(biped.armR, -0.6f * keyframe(at, CLEAVE_K, CLEAVE_CHEST_X), 0,
                0.15f * env(at, 0, 7, 22, 30));
        rot(blade, 0.25f * env(at, 9, 11, 13, 16), 0, 0);
    }

    /** The hook throw and haul: keyframed channels. */
    private static final float[] HOOK_K = {0, 10, 12, 14, 17, 22, 26, 31, 37};
    private static final float[] HOOK_ARM_X = {0, 1.0f, 1.05f, -1.75f, -1.65f, -1.3f, -1.0f, -0.6f, 0};
    private static final float[] HOOK_ARM_Z = {0, 0.4f, 0.4f, 0.05f, 0.05f, 0.12f, 0.12f, 0.05f, 0};
    private static final float[] HOOK_FORE = {0, -1.1f, -1.15f, -0.05f, -0.05f, -0.5f, -0.95f, -0.4f, 0};
    private static final float[] HOOK_CHEST_Y = {0, 0.5f, 0.55f, -0.35f, -0.3f, -0.1f, 0.0f, 0, 0};
    private static final float[] HOOK_CHEST_X = {0, -0.12f, -0.12f, 0.22f, 0.2f, -0.05f, -0.1f, 0, 0};
    private static final float[] HOOK_TORSO_X = {0, 0, 0, 0, 0, -0.16f, -0.22f, -0.06f, 0};
    private static final float[] HOOK_LEG_L = {0, 0, 0, -0.32f, -0.32f, -0.3f, -0.25f, -0.1f, 0};
    private static final float[] HOOK_LEG_R = {0, 0.1f, 0.1f, 0.28f, 0.28f, 0.35f, 0.35f, 0.15f, 0};
    private static final float[] HOOK_HOOK = {0, 0.35f, 0.35f, -0.7f, -0.45f, 0, 0, 0, 0};

    private void hookThrow(float at) {
        // after the throw the arm keeps hauling in small heaves
        float haul = env(at, 17, 20, 28, 32);
        float heave = sin((at - 17) * 0.9f) * haul;
        rot(biped.armR, keyframe(at, HOOK_K, HOOK_ARM_X) + heave * 0.16f, 0,
                keyframe(at, HOOK_K, HOOK_ARM_Z));
        rot(biped.foreR, keyframe(at, HOOK_K, HOOK_FORE) - Math.max(0f, heave) * 0.2f, 0, 0);
        rot(hook, keyframe(at, HOOK_K, HOOK_HOOK), 0, 0);
        rot(biped.chest, keyframe(at, HOOK_K, HOOK_CHEST_X), keyframe(at, HOOK_K, HOOK_CHEST_Y), 0);
        rot(biped.torso, keyframe(at, HOOK_K, HOOK_TORSO_X), 0, 0);
        float l = keyframe(at, HOOK_K, HOOK_LEG_L);
        float r = keyframe(at, HOOK_K, HOOK_LEG_R);
        rot(biped.legL, l, 0, 0);
        rot(biped.shinL, -l * 0.5f, 0, 0);
        rot(biped.footL, l * 0.5f, 0, 0);
        rot(biped.legR, r, 0, 0);
        rot(biped.footR, -r, 0, 0);
        rot(biped.armL, -0.5f * env(at, 0, 10, 12, 15) + 0.3f * env(at, 12, 15, 28, 34),
                0, -0.25f * env(at, 0, 10, 12, 15));
        rot(biped.head, 0.18f * env(at, 12, 14, 17, 22), 0, 0);
        rot(biped.jaw, 0.4f * env(at, 12, 14, 26, 32), 0, 0);
    }

    /** The charge: a low crouch with pawing during the wind-up, then a run. */
    private void charge(CreepyRenderState s, float at) {
        // Wind-up length in ticks. The run fades in over 16..21, the crouch holds until 48, and
        // everything is out by 54.
        float wind = 18f;
        // the low crouch
        float low = env(at, 0, 6, wind + 30, wind + 36);
        // pawing the ground during the wind-up
        float paw = env(at, 3, 6, wind - 4, wind);
        float run = env(at, wind - 2, wind + 3, wind + 36 - 6, wind + 36);

        rot(biped.head, 0.45f * low, 0, 0);
        rot(biped.neck, 0.2f * low, 0, 0);
        rot(biped.chest, 0.18f * low, 0, 0);
        rot(biped.torso, 0.12f * low, 0, 0);
        move(biped.hips, 0, 1.6f * low, 0);
        // The crouched leg bend fades out as the run takes over.
        rot(biped.legR, -0.25f * low * (1f - run), 0, 0);
        rot(biped.shinR, 0.25f * low * (1f - run), 0, 0);
        rot(biped.legL, -0.15f * low * (1f - run), 0, 0);
        rot(biped.shinL, 0.2f * low * (1f - run), 0, 0);
        rot(biped.armR, 0.45f * low, 0, 0.25f * low);
        rot(biped.armL, 0.4f * low, 0, -0.25f * low);
        float scrape = sin(at * 0.75f) * paw;
        rot(biped.legR, Math.max(0f, scrape) * 0.5f, 0, 0);
        rot(biped.shinR, Math.max(0f, scrape) * 0.3f, 0, 0);
        rot(biped.jaw, 0.3f * low, 0, 0);
        if (run > 0f) {
            // the run cycle, with big leg swings
            float p = s.walkPos * 0.5f; // faster than the walk
            float c = cos(p), sn = sin(p);
            rot(biped.legR, c * 0.85f * run, 0, 0);
            rot(biped.legL, -c * 0.85f * run, 0, 0);
            rot(biped.shinR, Math.max(0f, sn) * 0.8f * run, 0, 0);
            rot(ankleR, -Math.max(0f, sn) * 0.5f * run, 0, 0);
            rot(biped.shinL, Math.max(0f, -sn) * 0.8f * run, 0, 0);
            rot(cannonL, -Math.max(0f, -sn) * 0.5f * run, 0, 0);
            rot(biped.footR, -c * 0.6f * run, 0, 0);
            rot(biped.footL, c * 0.6f * run, 0, 0);
            // the arms swing with the stride
            rot(biped.armR, -c * 0.5f * run, 0, 0);
            rot(biped.armL, c * 0.5f * run, 0, 0);
            rot(biped.armR, 0, 0, 0.25f * run);
            // hunched forward, bobbing
            rot(biped.torso, 0.15f * run, c * 0.08f * run, 0);
            move(biped.hips, 0, -Math.abs(sn) * 2f * run + 0.8f * run, 0);
        }
    }

    /**
     * Stunned: reeling, the legs buckling.
     *
     * @param wardDrop also flails the extra arms and throws up the left arm
     */
    private void stunned(float at, float total, boolean wardDrop) {
        // total is 60 ticks for action 4 and 50 for action 14. The reel fades out over its last 10
        // ticks, and the buckle ends 8 ticks before the end.
        float on = env(at, 0, 3, total - 10, total);
        rot(biped.hips, -0.1f * bump(at, 0, 8), 0, sin(at * 0.2f) * 0.06f * on);
        rot(biped.head, 0.25f * on, sin(at * 0.85f) * 0.35f * on * phase(at, 8, 16), sin(at * 0.3f) * 0.2f * on);
        rot(biped.chest, 0.12f * on, 0, sin(at * 0.25f) * 0.06f * on);
        rot(biped.armR, 0.35f * on, 0, 0.3f * on);
        rot(biped.armL, 0.3f * on, 0, -0.35f * on);
        rot(biped.jaw, 0.4f * on, 0, 0);
        // the legs buckle and recover before the end
        float buckle = bump(at, 6, total - 8);
        move(biped.hips, 0, 2.2f * buckle, 0);
        rot(biped.legL, -0.45f * buckle, 0, 0);
        rot(biped.shinL, 0.75f * buckle, 0, 0);
        rot(biped.footL, -0.3f * buckle, 0, 0);
        rot(biped.legR, -0.2f * buckle, 0, 0);
        rot(biped.shinR, 0.3f * buckle, 0, 0);

        if (wardDrop) {
            for (int i = 0; i < 2; i++) {
                rot(parm[i], -0.5f * on + sin(at * 1.3f + i) * 0.4f * on, 0, 0);
                rot(pfore[i], sin(at * 1.7f + i * 2) * 0.5f * on, 0, 0);
            }
            rot(biped.armL, -0.9f * on, 0, 0.6f * on);
            rot(biped.foreL, -0.9f * on, 0, 0);
        }
    }

    /** The sweep: a wind-up, then a full turn with the blade arm held out. */
    private void sweep(float at) {
        float out = env(at, 0, 10, 22, 30);
        // The yaw winds up to +0.6, then turns a full -2π between ticks 13 and 19 and holds there.
        // -2π faces the same way as 0.
        float turn = keyframe(at, floats(0, 11, 13, 19, 30),
                floats(0, 0.6f, 0.6f, -6.2831855f, -6.2831855f));
        rot(biped.rig, 0, turn, 0);
        // the blade arm held out wide
        rot(biped.armL, -0.35f * out, 0, -1.25f * out);
        rot(biped.foreL, -0.2f * out, 0, 0);
        rot(blade, -0.2f * out, 0, 0);
        rot(biped.armR, -0.2f * out, 0, 0.6f * out);
        rot(biped.chest, 0.1f * out, 0.25f * env(at, 0, 10, 12, 14)
                - 0.3f * env(at, 13, 16, 19, 24), 0);
        // crouched through the turn
        float crouch = env(at, 4, 11, 20, 28);
        move(biped.hips, 0, 1.8f * crouch, 0);
        rot(biped.legR, -0.2f * crouch, 0, 0.08f * crouch);
        rot(biped.legL, -0.2f * crouch, 0, -0.08f * crouch);
        rot(biped.shinR, 0.3f * crouch, 0, 0);
        rot(biped.shinL, 0.3f * crouch, 0, 0);
        rot(biped.jaw, 0.45f * env(at, 12, 15, 19, 24), 0, 0);
        rot(tail[0], 0, 0.5f * env(at, 12, 15, 19, 26), 0);
    }

    /** The tear: a jolt, a shaking clutch, then a scream with the arms flung out. */
    private void tear(float at) {
        float jolt = bump(at, 0, 10);
        float clutch = env(at, 6, 14, 44, 52);
        float shake = env(at, 10, 16, 46, 52);
        float scream = env(at, 48, 54, 66, 80);
        float jit = sin(at * 2.3f) * 0.07f + sin(at * 3.7f + 1f) * 0.05f;

        rot(biped.rig, -0.12f * jolt, 0, 0);
        rot(biped.chest, 0.3f * clutch + jit * shake - 0.3f * scream,
                jit * shake * 0.7f, jit * shake * 0.6f);
        rot(biped.head, 0.35f * clutch + jit * 2f * shake - 0.75f * scream, 0, jit * shake);
        rot(biped.jaw, 0.25f * clutch + 0.75f * scream, 0, 0);
        // arms clutch in, then fling out for the scream
        rot(biped.armR, -0.9f * clutch - 0.35f * scream, 0, -0.6f * clutch + 1.15f * scream);
        rot(biped.foreR, -1.0f * clutch, 0, 0);
        rot(biped.armL, -0.9f * clutch - 0.35f * scream, 0, 0.6f * clutch - 1.15f * scream);
        rot(biped.foreL, -1.0f * clutch, 0, 0);
        // the extra arms thrash
        for (int i = 0; i < 2; i++) {
            rot(parm[i], sin(at * 1.1f + i * 3f) * 0.5f * shake, 0, 0);
            rot(pfore[i], sin(at * 1.6f + i) * 0.6f * shake, 0, 0);
        }
        // crouched through the clutch
        float crouch = env(at, 6, 16, 44, 54);
        move(biped.hips, 0, 2.0f * crouch, 0);
        rot(biped.legR, -0.25f * crouch, 0, 0);
        rot(biped.shinR, 0.3f * crouch, 0, 0);
        rot(biped.legL, -0.2f * crouch, 0, 0);
        rot(biped.shinL, 0.3f * crouch, 0, 0);
    }

    /** The screech: jaw wide, arms spread, a shaking hold. */
    private void screech(float at) {
        float on = env(at, 0, 8, 32, 44);
        float hold = env(at, 10, 14, 28, 34);
        float shake = sin(at * 2.1f) * 0.08f * hold;
        rot(biped.chest, -0.15f * on, 0, shake);
        rot(biped.neck, 0.3f * hold, 0, 0);
        rot(biped.head, 0.2f * hold + shake * 2f, shake * 1.5f, 0);
        rot(biped.jaw, 0.85f * hold + 0.2f * on, 0, 0);
        rot(biped.armR, -0.4f * on, 0, 0.8f * on);
        rot(biped.armL, -0.4f * on, 0, -0.8f * on);
        rot(biped.foreR, -0.5f * on, 0, 0);
        rot(biped.foreL, -0.5f * on, 0, 0);
        for (int i = 0; i < 4; i++) rot(claws[i], -0.5f * on, 0, 0);
    }

    /** The glide: a crouch, then airborne with legs tucked and arms raised. */
    private void glide(CreepyRenderState s, float at) {
        float crouch = env(at, 0, 8, 9, 12);
        float air = smooth(phase(at, 10, 16));
        move(biped.hips, 0, 4.0f * crouch, 0);
        rot(biped.legR, -0.5f * crouch - 0.6f * air, 0, 0);
        rot(biped.shinR, 0.7f * crouch + 0.9f * air, 0, 0);
        rot(ankleR, -0.3f * crouch - 0.4f * air, 0, 0);
        rot(biped.legL, -0.4f * crouch - 0.7f * air, 0, 0);
        rot(biped.shinL, 0.7f * crouch + 0.9f * air, 0, 0);
        rot(cannonL, -0.3f * crouch - 0.4f * air, 0, 0);
        rot(biped.chest, 0.25f * crouch + 0.15f * air, 0, 0);
        rot(biped.rig, 0.35f * air, 0, sin(at * 0.2f) * 0.06f * air);
        rot(biped.head, -0.3f * air, 0, 0);
        rot(biped.jaw, 0.5f * air, 0, 0);
        // the arms held up for the strike
        rot(biped.armR, 0.4f * crouch - 1.3f * air, 0, 0.25f * air);
        rot(biped.armL, 0.4f * crouch - 1.4f * air, 0, -0.25f * air);
        rot(biped.foreL, -0.3f * air, 0, 0);
        for (int i = 0; i < 4; i++) rot(claws[i], -0.6f * air, 0, 0);
        rot(tail[0], 0.4f * air, 0, 0);
        rot(tail[1], 0.2f * air, 0, 0);
    }

    /** The mist: a deep breath in, then the lamp pushed forward as it breathes out. */
    private void mist(float at) {
        float in = env(at, 0, 10, 13, 16);
        float out = env(at, 13, 17, 32, 44);
        rot(biped.chest, -0.25f * in + 0.2f * out, 0, 0);
        rot(biped.head, -0.35f * in + 0.3f * out, 0, 0);
        rot(biped.jaw, 0.1f * in + 0.7f * out, 0, 0);
        // the chest swells on the breath in
        if (biped.chest != null) {
            biped.chest.xScale = 1f + 0.05f * in;
            biped.chest.zScale = 1f + 0.08f * in;
        }
        // the lamp pushed forward and grown
        move(lamp, 0, 0, -1.4f * out);
        if (lamp != null) {
            float sc = 1f + 0.25f * out;
            lamp.xScale = sc;
            lamp.yScale = sc;
        }
        // the extra arms open out
        for (int i = 0; i < 2; i++) {
            float sg = i == 0 ? -1f : 1f;
            rot(parm[i], -0.9f * out, 0, sg * 0.5f * out);
            rot(pfore[i], 0.6f * out, sg * 0.4f * out, 0);
        }
        rot(biped.armR, 0.2f * in - 0.3f * out, 0, 0.5f * out);
        rot(biped.armL, 0.2f * in - 0.3f * out, 0, -0.5f * out);
    }

    /** The maul: keyframed claw swipes and a lunge. */
    private static final float[] MAUL_K = {0, 5, 8, 10, 12, 14, 16, 19, 21, 24, 28};
    private static final float[] MAUL_L_X = {0, -2.2f, -0.3f, -0.4f, -0.6f, -0.5f, -0.5f, -0.5f, -0.4f, -0.2f, 0};
    private static final float[] MAUL_L_Z = {0, 0.2f, -0.3f, -0.3f, 0, 0, 0, 0, 0, 0, 0};
    private static final float[] MAUL_R_X = {0, 0, 0, -0.6f, -1.6f, -0.8f, -0.6f, -0.3f, -0.2f, -0.1f, 0};
    private static final float[] MAUL_R_Z = {0, 0, 0, -0.4f, -0.7f, 0.6f, 0.4f, 0.2f, 0.1f, 0, 0};
    private static final float[] MAUL_CHEST_Y = {0, -0.25f, 0.2f, 0.1f, 0.35f, -0.3f, -0.2f, 0, 0, 0, 0};
    private static final float[] MAUL_CHEST_X = {0, -0.1f, 0.25f, 0.15f, 0, 0.25f, 0.2f, 0.3f, 0.45f, 0.15f, 0};
    private static final float[] MAUL_HEAD_X = {0, 0, 0.1f, 0, -0.1f, 0.1f, 0, -0.25f, 0.55f, 0.15f, 0};
    private static final float[] MAUL_JAW = {0, 0.2f, 0.3f, 0.2f, 0.3f, 0.3f, 0.3f, 0.95f, 0, 0.2f, 0};

    private void maul(float at) {
        rot(biped.armL, keyframe(at, MAUL_K, MAUL_L_X), 0, keyframe(at, MAUL_K, MAUL_L_Z));
        rot(biped.foreL, -0.4f * env(at, 0, 5, 6, 9), 0, 0);
        rot(biped.armR, keyframe(at, MAUL_K, MAUL_R_X), 0, keyframe(at, MAUL_K, MAUL_R_Z));
        rot(biped.chest, keyframe(at, MAUL_K, MAUL_CHEST_X), keyframe(at, MAUL_K, MAUL_CHEST_Y), 0);
        rot(biped.head, keyframe(at, MAUL_K, MAUL_HEAD_X), 0, 0);
        rot(biped.neck, 0.25f * env(at, 18, 20, 22, 26), 0, 0);
        rot(biped.jaw, keyframe(at, MAUL_K, MAUL_JAW), 0, 0);
        // the claws curl during the first swipe
        for (int i = 0; i < 4; i++) rot(claws[i], -0.7f * env(at, 2, 5, 8, 11), 0, 0);
        // the closing lunge
        float lunge = env(at, 16, 20, 22, 27);
        rot(biped.legL, -0.35f * lunge, 0, 0);
        rot(biped.shinL, 0.2f * lunge, 0, 0);
        move(biped.hips, 0, 0.8f * lunge, -1.0f * lunge);
    }

    /** The iron chain: kneeling with repeated blows, then a roar. */
    private void iron(float at) {
        float down = env(at, 2, 14, 78, 90);
        float roar = env(at, 82, 88, 98, 110);
        float blow = 0f;
        // Blows land at 24, 33, 42 and so on up to 78. Each decays as exp(-since / 2), to 0.37 two
        // ticks after the blow and under 0.02 after eight, and is scaled by how far down it
        // kneels.
        if (at >= 24 && at <= 80) { // a blow every 9 ticks, decaying
            float since = (at - 24) % 9f;
            blow = (float) Math.exp(-since / 2f) * down;
        }
        kneel(down, true);
        rot(biped.chest, 0.45f * down + 0.12f * blow - 0.3f * roar, 0, 0);
        rot(biped.head, 0.45f * down + 0.2f * blow - 0.7f * roar, 0, 0);
        rot(biped.jaw, 0.3f * down + 0.25f * blow + 0.7f * roar, 0, 0);
        // arms down while kneeling, flung out for the roar
        rot(biped.armR, -0.45f * down - 0.3f * roar, 0, 0.12f * down + 1.1f * roar);
        rot(biped.foreR, -0.4f * down, 0, 0);
        rot(biped.armL, -0.6f * down - 0.3f * roar, 0, -0.1f * down - 1.1f * roar);
        rot(biped.foreL, -0.5f * down, 0, 0);
        rot(biped.rig, 0.03f * blow, 0, 0);
    }

    /** The mending: kneeling and sewing with the right extra arm. */
    private void mend(float at, float t) {
        float down = env(at, 0, 14, 102, 116);
        float sew = env(at, 14, 20, 96, 102);
        kneel(down, true);
        rot(biped.chest, 0.4f * down, 0, 0);
        rot(biped.head, 0.55f * down + sin(t * 0.13f) * 0.05f * sew, -0.25f * sew, 0);
        rot(biped.armL, -0.55f * down, 0, -0.05f * down);
        rot(biped.foreL, -0.4f * down, 0, 0);
        rot(biped.armR, -0.35f * down, 0, 0.18f * down);
        rot(biped.foreR, -0.45f * down, 0, 0);
        // the stitching cycle
        float stitch = (at - 14) * 0.32f;
        float pull = Math.max(0f, sin(stitch));
        rot(parm[0], -0.45f * sew - 0.4f * pull * sew, 0, 0.2f * sew);
        rot(pfore[0], (0.4f * sin(stitch) - 0.3f) * sew, 0, 0);
        rot(phand[0], 0.5f * cos(stitch) * sew, 0, 0);
        // the other extra arm holds steady
        rot(parm[1], -0.6f * sew, 0, -0.3f * sew);
        rot(pfore[1], -0.2f * sew, 0.3f * sew, 0);
        rot(needle, 0.6f * cos(stitch) * sew, 0, 0);
    }

    /** The needles: arms open, the extra arms stabbing at each needle hit. */
    private void needles(float at) {
        float out = env(at, 0, 7, 28, 34);
        rot(biped.chest, 0.25f * out, 0, 0);
        rot(biped.head, 0.2f * out, 0, 0);
        rot(biped.armR, 0.25f * out, 0, 0.35f * out);
        rot(biped.armL, 0.25f * out, 0, -0.35f * out);
        int[] hits = TheMended.NEEDLE_HITS;
        for (int i = 0; i < 2; i++) {
            float sg = i == 0 ? -1f : 1f;
            float stab = 0f; // the strongest of this arm's stabs (hits alternate between arms)
            // Hits alternate between arms: even indices of NEEDLE_HITS drive arm 0 and odd ones
            // drive arm 1. Each stab peaks within ±3 ticks of its hit.
            for (int h = i; h < hits.length; h += 2)
                stab = Math.max(stab, bump(at, hits[h] - 3, hits[h] + 3));
            rot(parm[i], -0.9f * out - 0.8f * stab, sg * 0.15f * out, sg * 0.35f * out);
            rot(pfore[i], 0.9f * out - 0.85f * stab, 0, 0);
            rot(phand[i], -0.3f * stab, 0, 0);
        }
        rot(needle, -0.6f * out, 0, 0);
    }

    /** The lamp beam: head back, arms spread, the lamp pushed out and grown. */
    private void lampBeam(float at, float t) {
        float open = env(at, 0, 14, 42, 56);
        float pour = env(at, 12, 16, 42, 48);
        float shudder = sin(t * 2.3f) * 0.03f * pour;
        rot(biped.chest, -0.3f * open + shudder, 0, 0);
        rot(biped.head, -0.45f * open, 0, 0);
        rot(biped.jaw, 0.6f * open, 0, 0);
        rot(biped.armR, -0.3f * open, 0, 0.95f * open);
        rot(biped.armL, -0.3f * open, 0, -0.95f * open);
        move(lamp, 0, 0, -1.6f * open);
        if (lamp != null) {
            float sc = 1f + 0.3f * open + 0.05f * sin(t * 1.7f) * pour;
            lamp.xScale = sc;
            lamp.yScale = sc;
        }
        // the extra arms spread
        for (int i = 0; i < 2; i++) {
            float sg = i == 0 ? -1f : 1f;
            rot(parm[i], -0.5f * open, 0, sg * 0.7f * open);
        }
    }

    /** The crows: the right arm points while the crow spreads its wings and caws. */
    private void crows(float at, float t) {
        float point = env(at, 0, 8, 40, 50);
        // Four caws, each a 6-tick bump, starting at ticks 3, 13, 25 and 35.
        float caw = bump(at, 3, 9) + bump(at, 13, 19) + bump(at, 25, 31)
                + bump(at, 35, 41);
        // the pointing arm
        rot(biped.armR, -1.6f * point, 0, 0.1f * point);
        rot(biped.foreR, -0.1f * point, 0, 0);
        rot(biped.head, -0.1f * point, 0, 0.25f * point);
        rot(biped.jaw, 0.3f * caw, 0, 0);
        // the crow's wings spread and flutter
        rot(crowWingR, 0, 0, (0.8f + 0.2f * sin(at * 1.6f)) * point);
        rot(crowWingL, 0, 0, -(0.8f + 0.2f * sin(at * 1.6f)) * point);
        rot(crowHead, -0.6f * caw, 0, 0);
        move(crowHead, 0, 0, -0.5f * caw); // the head thrusts forward on each caw
        rot(crowJaw, 0.7f * caw, 0, 0);
    }

    /** The slam: both arms raised overhead, then brought down with the body. */
    private void slam(float at) {
        // The raise holds from 14 to 16 and is gone by 18.5, just as the hit reaches full. The
        // arms therefore swing straight from overhead into the blow.
        float up = env(at, 0, 14, 16, 18.5f);
        float hit = env(at, 16, 18.5f, 30, 42);
        // both arms raised overhead
        rot(biped.armR, -2.75f * up + 0.25f * hit, 0, 0.15f * up);
        rot(biped.armL, -2.75f * up + 0.25f * hit, 0, -0.15f * up);
        rot(biped.foreR, -0.4f * up, 0, 0);
        rot(biped.foreL, -0.4f * up, 0, 0);
        // the body rises, then drives down into the hit
        rot(biped.chest, -0.3f * up + 0.6f * hit, 0, 0);
        rot(biped.head, -0.4f * up + 0.3f * hit, 0, 0);
        rot(biped.jaw, 0.3f * up + 0.6f * hit, 0, 0);
        move(biped.hips, 0, -0.8f * up + 3.0f * hit, 0);
        rot(biped.legR, -0.35f * hit, 0, 0.06f * hit);
        rot(biped.shinR, 0.55f * hit, 0, 0);
        rot(biped.footR, -0.2f * hit, 0, 0);
        rot(biped.legL, -0.3f * hit, 0, -0.06f * hit);
        rot(biped.shinL, 0.55f * hit, 0, 0);
        rot(biped.footL, -0.25f * hit, 0, 0);
    }

    /** The landing: a quick crouch that eases back out. */
    private void land(float at) {
        float c = env(at, 0, 2, 6, 16);
        rot(biped.legR, -0.6f * c, 0, 0.05f * c);
        rot(biped.shinR, 0.8f * c, 0, 0);
        rot(ankleR, -0.3f * c, 0, 0);
        rot(biped.legL, -0.55f * c, 0, -0.05f * c);
        rot(biped.shinL, 0.8f * c, 0, 0);
        rot(cannonL, -0.3f * c, 0, 0);
        rot(biped.chest, 0.3f * c, 0, 0);
        rot(biped.head, 0.2f * c, 0, 0);
        rot(biped.armR, -0.5f * c, 0, 0.2f * c);
        rot(biped.armL, -0.6f * c, 0, -0.2f * c);
        rot(biped.jaw, 0.3f * c, 0, 0);
    }

    // ---------------------------------------------------------------
    // kneeling
    // ---------------------------------------------------------------

    /** Kneels on the left knee with the right foot planted forward. */
    private void kneel(float a, boolean oneKnee) {
        // The left-leg values match kneelBoth's, so going between one and two knees moves only the
        // right leg.
        if (a <= 0) return;
        // left knee down
        rot(biped.legL, 0.21f * a, 0, -0.04f * a);
        rot(biped.shinL, 0.79f * a, 0, 0);
        rot(cannonL, 0.84f * a, 0, 0);
        rot(biped.footL, -1.83f * a, 0, 0);
        // right leg forward, foot planted
        rot(biped.legR, -1.0f * a, 0, 0.06f * a);
        rot(biped.shinR, 0.4f * a, 0, 0);
        rot(ankleR, 0.52f * a, 0, 0);
        rot(biped.footR, 0.07f * a, 0, 0);
    }

    // ---------------------------------------------------------------
    // the forging
    // ---------------------------------------------------------------

    /** The rise: parts assemble, it stands up from a fold and roars with wings open. */
    private void forging(CreepyRenderState s, float r) {
        float t = s.time;
        // assemble() receives the rise value minus this, so the fly-in plays over rise 404..434.
        float form = 404f; // the assembly starts here
        float fold = 1f - smooth(phase(r, 470, 530));
        float legsUp = smooth(phase(r, 470, 500));
        float bodyUp = smooth(phase(r, 485, 520));
        float headUp = smooth(phase(r, 510, 540));
        float roar = env(r, 552, 558, 572, 590);

        // the legs straighten first
        float knees = 1f - legsUp;
        move(biped.hips, 0, 12f * knees, 0);
        rot(biped.legR, -0.9f * knees, 0, 0.1f * knees);
        rot(biped.shinR, 1.2f * knees, 0, 0);
        rot(ankleR, -0.2f * knees, 0, 0);
        rot(biped.footR, -0.1f * knees, 0, 0);
        rot(biped.legL, -0.8f * knees, 0, -0.1f * knees);
        rot(biped.shinL, 1.2f * knees, 0, 0);
        rot(cannonL, -0.2f * knees, 0, 0);

        // then the body straightens
        float bent = 1f - bodyUp;
        rot(biped.torso, 0.35f * bent, 0, 0);
        rot(biped.chest, 0.55f * bent - 0.3f * roar, 0, 0);
        // then the head lifts, and rears back for the roar
        rot(biped.head, 0.6f * (1f - headUp) - 0.75f * roar, 0, 0);
        rot(biped.jaw, 0.15f * fold + 0.85f * roar, 0, 0);

        // the arms fold over the chest, then flare
        float wrap = 1f - smooth(phase(r, 495, 540));
        rot(biped.armR, -1.0f * wrap - 0.3f * roar, 0, -0.7f * wrap + 1.15f * roar);
        rot(biped.foreR, -1.2f * wrap, 0, 0);
        rot(biped.armL, -1.0f * wrap - 0.3f * roar, 0, 0.7f * wrap - 1.15f * roar);
        rot(biped.foreL, -1.2f * wrap, 0, 0);

        // folded wings, then a wide unfold
        float wingOut = env(r, 550, 558, 576, 596);
        rot(wingR, -0.2f * fold, 0.3f * fold + 0.5f * wingOut, -0.25f * fold + 1.85f * wingOut);
        rot(wingL, -0.2f * fold, -0.3f * fold - 0.5f * wingOut, 0.25f * fold - 1.85f * wingOut);

        // a blow every 12 ticks, decaying
        float blow = 0f;
        // Blows land at 410, 422 and so on up to 518, each decaying as exp(-since / 2). On the
        // chest they are scaled by fold, which is 1 until 470 and 0 from 530.
        if (r >= 410f && r <= 526f) {
            float since = (r - 410f) % 12f;
            blow = (float) Math.exp(-since / 2f);
        }
        rot(biped.chest, 0.1f * blow * fold, 0, 0);
        rot(biped.rig, 0.02f * blow, 0, 0);

        // a tremor while straining to stand
        float strain = env(r, 470, 480, 544, 550);
        float jit = (sin(t * 2.7f) * 0.04f + sin(t * 4.1f) * 0.03f) * strain;
        rot(biped.chest, jit, jit * 0.5f, jit);
        rot(biped.head, jit * 1.5f, 0, jit);

        assemble(r - form, t);

        for (int i = 0; i < 2; i++) rot(parm[i], 0.6f * fold, 0, 0);
    }

    /** Parts fly in one after another and settle with a small bounce. */
    private void assemble(float since, float t) {
        // The ninth part (the hood, i = 8) starts at 17.6, arrives at 22.6 and ends its bounce at
        // 26.6, all inside this 30-tick window.
        if (since > 30f) return;
        ModelPart[] parts = {biped.armR, biped.armL, biped.legR, biped.legL,
                biped.head, wingR, wingL, tail[0], hood};
        // One offset per entry of parts, in the same order.
        float[][] from = {{-14, -7, 0}, {14, -7, 0}, {-10, -2, -6}, {10, -2, -6},
                {0, -12, -6}, {-10, -6, 12}, {10, -6, 12}, {0, -4, 14}, {0, -14, 10}};
        for (int i = 0; i < parts.length; i++) {
            float start = i * 2.2f; // each part starts 2.2 ticks after the last
            float f = phase(since, start, start + 5f);
            if (f >= 1f) {
                float b = bump(since, start + 5f, start + 9f) * 0.12f;
                rot(parts[i], b, 0, -b);
            } else {
                // 1 - f² keeps a part near its start early on and closes the gap fastest as it
                // arrives. Halfway through, f = 0.5 still leaves three quarters of the offset.
                float away = 1f - f * f;
                move(parts[i], from[i][0] * away, from[i][1] * away, from[i][2] * away);
                // spinning in; the legs only turn about their own axis
                if (parts[i] == biped.legR || parts[i] == biped.legL)
                    rot(parts[i], 0, 0.8f * away * (i % 2 == 0 ? 1 : -1), 0);
                else rot(parts[i], (i < 2 ? -0.9f : 1.4f) * away,
                        0.8f * away * (i % 2 == 0 ? 1 : -1), 0.6f * away);
                if (since < start) scale(parts[i], 0); // parts not yet started stay hidden
            }
        }
    }

    // ---------------------------------------------------------------
    // death
    // ---------------------------------------------------------------

    private void death(CreepyRenderState s, int phase) {
        float d = s.dying;
        float t = s.time;

        // rears back, then convulses
        float rear = bump(d, 0, 10);
        // The spasm holds from 10 to 66. The noise offsets 0, 3 and 7 keep the three axes out of
        // step.
        float spasm = env(d, 6, 10, 66, 76);
        float jx = (noise(t * 0.7f) - 0.5f) * 0.22f * spasm;
        float jy = (noise(t * 0.7f + 3f) - 0.5f) * 0.22f * spasm;
        float jz = (noise(t * 0.7f + 7f) - 0.5f) * 0.18f * spasm;
        rot(biped.rig, -0.15f * rear, 0, 0);
        rot(biped.chest, -0.25f * rear + jx, jy, jz);
        rot(biped.head, -0.5f * rear + jx * 1.6f, jy * 2f, jz * 1.5f);
        rot(biped.jaw, 0.6f * rear + 0.5f * spasm + 0.3f * smooth(phase(d, 136, 146)), 0, 0);
        rot(biped.armL, -0.4f * rear + jy, 0, -0.5f * rear + jz);
        // wings held at the phase's spread
        float spread = phase >= 2 ? 0.45f : 0f;
        rot(wingR, -0.25f * spread, +0.5f * spread, +1.85f * spread);
        rot(wingL, -0.25f * spread, -0.5f * spread, -1.85f * spread);

        // the right arm falls off, then vanishes
        float off = smooth(phase(d, 38, 48));
        float hookGone = smooth(phase(d, 50, 58));
        if (off > 0) {
            move(biped.armR, -2.5f * off, 14f * off * off, -1f * off);
            rot(biped.armR, 0.5f * off, 0, 0.45f * off);
        } else rot(biped.armR, -0.3f * rear + jx, 0, 0.6f * rear + jz);
        if (biped.armR != null && hookGone > 0f) scale(biped.armR, Math.max(0, 1f - hookGone));

        // both wings fall off, then vanish
        float wf = smooth(phase(d, 58, 68)), wingGone = smooth(phase(d, 68, 76));
        if (wf > 0) {
            move(wingR, -2f * wf, 14f * wf * wf, 3f * wf);
            move(wingL, +2f * wf, 14f * wf * wf, 3f * wf);
            rot(wingR, 0.5f * wf, 0, -0.4f * wf);
            rot(wingL, 0.5f * wf, 0, 0.4f * wf);
            scale(wingR, Math.max(0, 1f - wingGone));
            scale(wingL, Math.max(0, 1f - wingGone));
        }

        // the crow flies off, flapping, and fades
        float fly = phase(d, 8, 30);
        if (fly > 0 && crow != null) {
            move(crow, 6f * fly, -22f * fly * fly, 4f * fly);
            rot(crowWingR, 0, 0, -0.9f - 0.6f * sin(t * 1.6f));
            rot(crowWingL, 0, 0, +0.9f + 0.6f * sin(t * 1.6f));
            scale(crow, 1f - smooth(phase(d, 22, 30)));
        }

        // the extra arms thrash, then shatter
        float shatter = phase(d, 90, 93);
        for (int i = 0; i < 2; i++) {
            rot(parm[i], sin(t * 1.2f + i * 2f) * 0.6f * spasm, 0, 0);
            if (shatter > 0) scale(parm[i], 1f - shatter);
        }
        // the lamp sinks back
        move(lamp, 0, 0, 0.6f * smooth(phase(d, 108, 116)));

        // both knees down, then the hands, then the face
        float kn = smooth(phase(d, 72, 82)), hands = smooth(phase(d, 124, 134));
        float face = smooth(phase(d, 146, 154));
        kneelBoth(kn);
        rot(biped.chest, 0.3f * kn - 0.2f * hands, 0, 0);
        rot(biped.head, 0.4f * kn - 0.3f * hands + 0.3f * face, 0, 0.25f * face);

        rot(biped.armL, -0.97f * hands - 0.15f * face, 0, 0.1f * hands);
        rot(biped.foreL, -0.22f * hands - 0.12f * face, 0, 0);
        rot(biped.chest, 0.05f * face, 0, 0.05f * face);
        rot(biped.neck, 0.3f * face, 0, 0);

        // Planting comes before the fall so the hips sit on the kneeling legs before the rig
        // pivots about the knee.
        plant(1f);
        // falls forward about the knees
        float fallT = 124f + 10f * hands + 20f * face;
        // The fall starts only once the hands begin to go down, at tick 124.
        if (hands > 0) {
            KillerAnimators.fallAbout(biped.rig, keyframe(fallT, FALL_K, FALL_X),
                    keyframe(fallT, FALL_K, FALL_Z), 0, 0, KNEE_Z);
        }

        // lying down: the tail and skirt settle
        float lie = smooth(phase(d, 154, 160));
        rot(tail[0], 0.5f * lie, 0, 0);
        rot(tail[1], 0.2f * lie, 0, 0);
        rot(skirt, 0.4f * kn, 0, 0);
    }

    /** The death fall's keyframes and the knee pivot it falls about. */
    static final float[] FALL_K = {124, 134, 154};
    static final float[] FALL_X = {0, 0.56f, 0.56f};
    static final float[] FALL_Z = {0, 0, 0.08f};
    static final float KNEE_Y = 0, KNEE_Z = -1.6f;

    /** Kneels on both knees. */
    private void kneelBoth(float a) {
        if (a <= 0) return;
        rot(biped.legR, 0.31f * a, 0, 0.04f * a);
        rot(biped.shinR, 0.66f * a, 0, 0);
        rot(ankleR, 0.87f * a, 0, 0);
        rot(biped.footR, -1.85f * a, 0, 0);
        rot(biped.legL, 0.21f * a, 0, -0.04f * a);
        rot(biped.shinL, 0.79f * a, 0, 0);
        rot(cannonL, 0.84f * a, 0, 0);
        rot(biped.footL, -1.83f * a, 0, 0);
    }
}
