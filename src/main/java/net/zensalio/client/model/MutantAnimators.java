/*
 * Poses the named model parts of several mutant creatures each frame from a CreepyRenderState.
 * Each nested animator looks its parts up once in setup(); animate() then layers a base gait and
 * idle motion, a branch for the current move number, an attack swing and a dying timeline, and
 * ends by turning a summed jaw or petal amount into a pose. The static helpers are shared: turn()
 * composes rotations for the Stalker's limbs, and emerge, scream, claw, fallForward, unrest and
 * act give the humanoid kinds common moods, with most returning a jaw amount that callers add. The
 * plantWeight and restsOnWhole overrides hand the base animator per-kind weights keyed to the
 * move, action and dying tick.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.entity.InfectedHuman;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/** Animators for the mutant kin (see {@link CreatureAnimator}).
 *  Each carries its own named {@link ModelPart} map so the layouts can diverge. */
public final class MutantAnimators {
    /**
     * Holds only static helpers and nested animators, so it is never instantiated.
     */
    private MutantAnimators() {
    }

    // Reused scratch so turn() allocates nothing per call.
    private static final Matrix3f TURN_M = new Matrix3f();
    /**
     * Shared scratch for turn(): each call overwrites all three before reading them, so nothing
     * carries over from one call to the next.
     */
    private static final Matrix3f TURN_R = new Matrix3f();
    private static final Vector3f TURN_V = new Vector3f();

    /** Composes an extra rotation (x, y, z) in front of the part's current ZYX rotation and
     *  writes the result back as Euler angles; a non-finite result leaves the part unchanged. */
    static void turn(ModelPart p, float x, float y, float z) {
        // A null part is skipped, and an all-zero extra turn returns early, because composing with
        // the identity would only round-trip the angles through a matrix.
        if (p == null || (x == 0 && y == 0 && z == 0)) return;
        // The part's current angles are rebuilt in the same ZYX order the result is read back in,
        // so they round-trip into the same convention.
        TURN_R.rotationZYX(p.zRot, p.yRot, p.xRot);
        // rotationZYX takes the Z angle first; mul(TURN_R) right-multiplies, giving extra ×
        // current, so the extra turn acts about the parent's fixed axes, outside the part's
        // existing rotation, rather than about its already-rotated axes.
        TURN_M.rotationZYX(z, y, x).mul(TURN_R);
        // Only a fully finite triple is written back, so a degenerate extraction leaves the part
        // exactly as it was.
        TURN_M.getEulerAnglesZYX(TURN_V);
        if (Float.isFinite(TURN_V.x) && Float.isFinite(TURN_V.y) && Float.isFinite(TURN_V.z)) {
            p.xRot = TURN_V.x;
            p.yRot = TURN_V.y;
            p.zRot = TURN_V.z;
        }
    }

    /** Opens the split jaw: {@code aggOpen} 0 = shut, 1 = full open, past 1 (up to 1.25) the
     *  halves splay extra wide. */
    static void jaws(ModelPart jaw, ModelPart jawR, ModelPart jawL, float aggOpen) {
        // Clamps to 0..1.25. For example aggOpen 0.5 gives jawR a yaw of 0.475 and a roll of 0.12,
        // jawL the mirror, and the hinge a pitch of 0.11; aggOpen 3 is held to 1.25, giving jawR a
        // yaw of 1.1875. A negative sum, such as a claw in its follow-through, shuts the jaw
        // instead of inverting it.
        final float o = Math.max(0f, Math.min(1.25f, aggOpen));
        // The two halves get equal and opposite yaw and roll, so they open symmetrically about the
        // middle.
        rot(jawR, 0f, 0.95f * o, 0.24f * o);
        rot(jawL, 0f, -0.95f * o, -0.24f * o);
        rot(jaw, 0.22f * o, 0f, 0f);           // hinge drops a touch on open
    }

    /**
     * A null part is ignored, so callers can pass parts without checking them first.
     */
    static void show(ModelPart p, boolean on) {
        if (p != null) p.visible = on;
    }

    /**
     * These private wrappers forward to CreatureAnimator's statics, so the static helpers here
     * share the same short call form the nested animators inherit.
     */
    private static void rot(ModelPart p, float x, float y, float z) {
        CreatureAnimator.rot(p, x, y, z);
    }

    private static void move(ModelPart p, float x, float y, float z) {
        CreatureAnimator.move(p, x, y, z);
    }

    private static float sin(float x) {
        return CreatureAnimator.sin(x);
    }

    private static float smooth(float x) {
        return CreatureAnimator.smooth(x);
    }

    private static float phase(float v, float a, float b) {
        return CreatureAnimator.phase(v, a, b);
    }

    private static float bump(float v, float a, float b) {
        return CreatureAnimator.bump(v, a, b);
    }

    // ---- shared move moods for the humanoid family ----
    // Each returns an extra jaw-open amount (unbounded; jaws() clamps it) so callers just add
    // the result.

    /** [CREEPY EMERGE] crouched low and shaking, then rising and snapping the head up. */
    static float emerge(Biped k, float t, float mt, float len) {
        // With the len of 50 that every caller shown passes, the rise runs over ticks 4–40 and the
        // snap window over 36–48, so the head snaps up as the body finishes standing.
        final float u = smooth(phase(mt, 4, len - 10));
        final float d = 1f - u;             // 1 crouched low → 0 standing
        // The shake amplitude falls from 0.2 while fully crouched to 0.04 once standing, so a
        // faint tremor stays after the rise.
        final float shake = d * 0.16f + 0.04f;
        final float snap = bump(mt, len - 14, len - 2); // the head snapping up near the end
        KillerAnimators.kneel(k, d, 6f);
        rot(k.torso, 0.45f * d, 0, 0);
        // Chest pitch, yaw and roll shake at different rates (3.1, 2.3, 2.7) and do not move in
        // step, which reads as trembling rather than one rocking motion.
        rot(k.chest, 0.55f * d + sin(t * 3.1f) * shake, sin(t * 2.3f) * shake, sin(t * 2.7f) * shake);
        rot(k.head, 0.55f * d - 0.5f * snap + sin(t * 3.7f) * shake, sin(t * 2.9f) * shake * 1.4f, 0);
        rot(k.armR, 0.25f * d + sin(t * 2.6f) * shake, 0, 0.15f * d);
        rot(k.armL, 0.25f * d + sin(t * 3.0f + 1f) * shake, 0, -0.15f * d);
        rot(k.foreR, -0.5f * d, 0, 0);
        rot(k.foreL, -0.5f * d, 0, 0);
        // Returns 0.3 when there is no snap and 1.1 at a full snap, so the mouth stays ajar
        // through the whole rise and gapes as the head snaps.
        return 0.3f + 0.8f * snap;
    }

    /** [CREEPY SCREAM] rears back, then leans in and howls; ramps off once the shriek is spent. */
    static float scream(Biped k, float t, float mt) {
        final int END = 26;
        // rear eases in over ticks 0–5 and out over 5–8; yell eases in over 4–8 and out over END-6
        // to END (20–26). The lean back hands over to the howl with a one-tick overlap.
        final float rear = smooth(phase(mt, 0, 5)) * (1f - smooth(phase(mt, 5, 8)));
        final float yell = smooth(phase(mt, 4, 8)) * (1f - smooth(phase(mt, END - 6, END)));
        rot(k.chest, -0.45f * rear + 0.25f * yell, 0, 0); rot(k.torso, -0.15f * rear + 0.12f * yell, 0, 0);
        // The head's wobble is scaled by yell, so it only shakes while howling.
        rot(k.head, -0.5f * rear + 0.2f * yell + sin(t * 4f) * 0.08f * yell, sin(t * 3.3f) * 0.12f * yell, 0);
        rot(k.armR, 0.4f * yell, 0, 0.5f * yell);
        rot(k.armL, 0.4f * yell, 0, -0.5f * yell);
        rot(k.foreR, -0.5f * yell, 0, 0); rot(k.foreL, -0.5f * yell, 0, 0);
        // At full yell this returns 1.25, exactly the ceiling jaws() clamps to, so any base
        // opening the caller adds on top only saturates.
        return 0.6f * rear + 1.25f * yell;
    }

    /** [CREEPY CLAW] one arm chops down; returns the jaw added by the swing. */
    static float claw(Biped k, CreepyRenderState s) {
        final float atk = s.attack;
        // firstSide picks the swinging arm; true selects the right-hand parts and side +1, and
        // side -1 mirrors every yaw and roll term for the left arm.
        final boolean r = CreatureAnimator.firstSide(s, 18f);
        final ModelPart arm = r ? k.armR : k.armL;
        final ModelPart fore = r ? k.foreR : k.foreL;
        final ModelPart fingers = r ? k.fingersR : k.fingersL;
        final float side = r ? 1f : -1f;
        // The attack value is split into a chop (in over 0–0.35, out over 0.35–0.6) and a
        // follow-through fall (in over 0.35–0.6, out over 0.7–1), so the arm swings up and then
        // drops past the body.
        final float chop1 = smooth(phase(atk, 0f, 0.35f)) * (1f - smooth(phase(atk, 0.35f, 0.6f)));
        final float fall = smooth(phase(atk, 0.35f, 0.6f)) * (1f - smooth(phase(atk, 0.7f, 1f)));
        rot(arm, -2.4f * chop1 - 0.9f * fall, -0.35f * side * fall, 0.3f * side * chop1);
        rot(fore, -0.6f * chop1, 0, 0);
        rot(fingers, -0.7f * chop1 + 0.4f * fall, 0, 0);
        rot(k.chest, 0.3f * fall - 0.15f * chop1, 0.35f * side * (fall - chop1), 0);
        rot(k.head, 0.25f * fall, 0, 0);
        // The jaw opens on the chop, and the -0.3·fall term pulls the caller's total down during
        // the follow-through; jaws() turns any negative total into a shut jaw.
        return 0.7f * chop1 - 0.3f * fall;
    }

    /** [CREEPY DYING] jolt, buckle to the knees, topple forward and convulse; returns extra
     *  jaw-open. {@code lean} is how far the whole rig pitches over. */
    static float fallForward(Biped k, float t, float d, float kneel, float lean) {
        // The dying tick d drives five overlapping phases: a jolt inside 0–8, buckling to the
        // knees over 5–14, toppling over 13–23, a ground bounce inside 23–27, and convulsions that
        // ramp in linearly over 24–30 and fade over 44–54.
        final float jolt = bump(d, 0f, 8f);                 // the hit that buckles it
        final float kn = smooth(phase(d, 5f, 14f));         // buckling to its knees
        final float x = phase(d, 13f, 23f);
        // Squaring the linear phase makes the topple start slowly and speed up like a fall;
        // halfway through (x 0.5) the rig is only a quarter of the way over.
        final float fall = x * x;                           // toppling forward (eased)
        final float bounce = bump(d, 23f, 27f) * 0.06f;     // small thud on the ground
        final float conv = phase(d, 24f, 30f) * (1f - smooth(phase(d, 44f, 54f))); // convulsions, dying away
        rot(k.head, -0.7f * jolt + 0.5f * kn, 0, 0.3f * kn);
        rot(k.chest, -0.35f * jolt + 0.25f * kn, 0, 0);
        rot(k.armR, -1.1f * jolt - 0.25f * kn, 0, 0.6f * jolt + 0.1f * kn);
        rot(k.armL, -0.9f * jolt - 0.25f * kn, 0, -0.7f * jolt - 0.1f * kn);
        KillerAnimators.kneel(k, kn, kneel);
        // The rig pitch is lean·fall minus the bounce, so the thud briefly eases the body back
        // from the full lean before it settles.
        KillerAnimators.fallAbout(k.rig, lean * fall - bounce, 0, 0, 0, -1.5f);
        // Three twitch streams, offset in time by 3 and 6 and at different rates, drive chest,
        // arms, shins and head; each is scaled by conv, so they start and stop with the convulsion
        // window. These rot calls come after the kneel and fall pose for the same parts.
        final float c1 = CreatureAnimator.twitch(t, 1.1f, 0.55f, 1.0f) * conv;
        final float c2 = CreatureAnimator.twitch(t + 3f, 0.9f, 0.55f, 1.0f) * conv;
        final float c3 = CreatureAnimator.twitch(t + 6f, 1.3f, 0.5f, 1.0f) * conv;
        rot(k.chest, -0.25f * Math.abs(c1), 0, 0);
        rot(k.armR, 0.35f * c2, 0, 0.25f * c3);
        rot(k.armL, 0.3f * c3, 0, -0.25f * c2);
        rot(k.shinR, 0.5f * Math.abs(c2), 0, 0);
        rot(k.shinL, 0.5f * Math.abs(c3), 0, 0);
        rot(k.head, 0, 0.4f * c1, 0);
        // The jaw gapes with the jolt and the kneel and flickers with c3, while the -0.3·conv term
        // can take the total below zero once the convulsions are spent; callers add this to their
        // own opening.
        return 0.9f * jolt + 0.5f * kn + 0.35f * Math.abs(c3) - 0.3f * conv;
    }

    /** [CREEPY] restless idle: head snaps, shoulder tics and spine shivers scaled by
     *  {@code still}, plus look, breathing and finger curl. */
    static void unrest(Biped k, float t, float a, float yaw, float pitch, float still) {
        // still scales all three tic streams, and callers pass less of it while walking or
        // charging (for example 1 - 0.5w); with still 0 only the look, breathing, base tilts and
        // finger motion remain.
        final float jerkH = CreatureAnimator.twitch(t, 1.6f, 0.35f, 0.7f) * still; // a head snap
        final float jerkS = CreatureAnimator.twitch(t + 7f, 2.3f, 0.30f, 0.45f) * still; // a shoulder tic
        final float shudder = CreatureAnimator.twitch(t + 11f, 4.3f, 0.18f, 1f) * still; // a spine shiver
        // A calm creature (a near 0) holds a neck roll of 0.1 and a head roll of 0.18 that both
        // vanish at full aggro, while the neck pitch rises from 0.08 to 0.18.
        rot(k.neck, 0.08f + 0.1f * a, 0f, 0.1f * (1f - a) + jerkH * 0.3f);
        rot(k.head, CreatureAnimator.twitch(t + 3f, 2.1f, 0.25f, 0.3f) * still, jerkH * 0.4f,
                0.18f * (1f - a) + jerkH * 0.8f);
        rot(k.chest, 0f, jerkS * 0.25f + shudder * 0.1f, jerkS * 0.15f);    // shoulder tic
        rot(k.torso, shudder * 0.06f, 0f, 0f);
        rot(k.armL, 0f, 0f, -0.05f - jerkS * 0.35f);
        rot(k.armR, 0f, 0f, 0.05f + shudder * 0.1f);
        // Look is weighted 0.7, and the second argument to breathe rises from 1 when calm to 2.5
        // at full aggro.
        k.look(yaw, pitch, 0.7f);
        k.breathe(t, 1f + 1.5f * a);
        // Fingers curl and flex.
        rot(k.fingersR, -0.3f + 0.3f * CreatureAnimator.noise(t * 0.07f) + CreatureAnimator.twitch(t, 1.3f, 0.4f, 0.4f), 0, 0);
        // Each hand combines slow noise, at slightly different rates and offsets per hand, with
        // its own twitch, so the two hands do not curl in unison.
        rot(k.fingersL, -0.25f + 0.3f * CreatureAnimator.noise(t * 0.06f + 9f) + CreatureAnimator.twitch(t + 1f, 1.5f, 0.4f, 0.4f), 0, 0);
    }

    /** Idle acts shared by the humanoid mutants: move 37 a head flip, 35 a jerking fit,
     *  34 retching. Skipped while dying. */
    static void act(Biped k, CreepyRenderState s) {
        // Idle acts are skipped for the whole dying timeline, and a null Biped is tolerated.
        // Callers run act() at the top of animate, before their own walk and move poses.
        if (s.dying > 0 || k == null) return;
        final float t = s.time;
        final float mt = s.moveTime;
        if (s.move == 34) {
            final int len = 50;
            // The retch envelope eases in over ticks 0–6 and out over 42–50 of the 50-tick act.
            final float w = smooth(phase(mt, 0, 6)) * (1f - smooth(phase(mt, len - 8, len)));
            float ch = 0f;
            // ch is the strongest of the bumps around each heave tick h in
            // InfectedHuman.ACT_RETCH_HEAVES, each spanning h-3 to h+5; taking the max means
            // overlapping heaves never stack beyond a single heave.
            for (int h : InfectedHuman.ACT_RETCH_HEAVES) ch = Math.max(ch, bump(mt, h - 3, h + 5));
            // The hips drop 1 and shift 0.4 on z while the knees bend and the thighs pitch back,
            // giving a hunched stance.
            move(k.hips, 0, 1f * w, 0.4f * w);
            rot(k.shinR, 0.45f * w, 0, 0); rot(k.shinL, 0.45f * w, 0, 0);
            rot(k.legR, -0.25f * w, 0, 0); rot(k.legL, -0.25f * w, 0, 0);
            rot(k.torso, (0.40f + 0.12f * ch) * w, 0, 0);
            rot(k.chest, (0.45f + 0.25f * ch) * w, 0, 0.04f * Mth.sin(t * 3.1f) * ch);
            rot(k.head, (-0.4f + 0.4f * ch) * w, 0, 0);
            rot(k.armR, -0.6f * w, 0, 0.12f * w);
            rot(k.armL, -0.6f * w, 0, -0.12f * w);
            rot(k.jaw, (0.15f + 0.8f * ch) * w, 0, 0);
            // Retching returns here; the other two acts sit in exclusive branches below, so they
            // need no return.
            return;
        }
        if (s.move == 35) {
            final int len = 36;
            final float w = smooth(phase(mt, 0, 3)) * (1f - smooth(phase(mt, len - 8, len)));
            // Three jerk streams share the move clock but use offsets 0, 31 and 57 and slightly
            // different rates; each body axis below takes a different stream, so chest and head
            // jerk on mixed axes at once.
            final float k1 = CreatureAnimator.jerk(mt * 0.45f, 0, 0.75f);
            final float k2 = CreatureAnimator.jerk(mt * 0.45f, 31, 0.75f);
            final float k3 = CreatureAnimator.jerk(mt * 0.4f, 57, 0.75f);
            final float bz = Mth.sin(t * 4.3f);
            // the knees give a little mid-fit
            final float buckle = bump(mt, 10, 26);
            // buckle peaks inside ticks 10–26 of the 36-tick fit, dropping the hips by up to 1.6
            // and bending both knees, the right slightly more.
            move(k.hips, 0, 1.6f * buckle * w, 0);
            rot(k.shinR, 0.7f * buckle * w, 0, 0); rot(k.shinL, 0.6f * buckle * w, 0, 0);
            rot(k.chest, (0.18f * k1 + 0.05f * bz) * w, 0.3f * k2 * w, 0.22f * k3 * w);
            rot(k.head, (0.4f * k3 + 0.08f * bz) * w, 0.45f * k1 * w, 0.5f * k2 * w);
            // Math.abs makes arm pitch follow the size of a jerk regardless of its sign.
            rot(k.armR, -0.65f * Math.abs(k1) * w, 0, (0.3f + 0.5f * Math.abs(k2)) * w);
            rot(k.armL, -0.65f * Math.abs(k3) * w, 0, (-0.3f - 0.5f * Math.abs(k1)) * w);
            rot(k.jaw, (0.30f + 0.30f * Math.abs(bz)) * w, 0, 0);
        }
        else if (s.move == 37) {
            final int len = 60;
            final float w = smooth(phase(mt, 0, 4)) * (1f - smooth(phase(mt, len - 10, len)));
            // flip peaks inside ticks 26–33; the head roll is 0.38·w minus 0.7·flip·w, so at a
            // full flip it swings from +0.38 to -0.32, tipping the head over to the other side.
            final float flip = bump(mt, 26, 33);     // the head tips over to the other side
            rot(k.neck, -0.1f * w, 0, 0.16f * w - 0.28f * flip * w);
            rot(k.head, -0.16f * w, 0, 0.38f * w - 0.7f * flip * w);
            rot(k.jaw, 0.3f * w, 0, 0);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Stalker — four-limbed crawler: clawed fingers, spurs, long hair, split jaw
    // ---------------------------------------------------------------------------------------

    public static final class Stalker extends CreatureAnimator {
        /**
         * Stalker parts; rig is the root that climbing pitches onto a wall and that the death
         * tumble rotates.
         */
        private ModelPart rig, body, chest, belly, pelvis, neck, head, jaw, jawR, jawL;
        private ModelPart hairLong, hairR, hairL;
        // four limbs: 0/1 = arms right/left, 2/3 = legs right/left
        private final ModelPart[] limb = new ModelPart[4], mid = new ModelPart[4], end = new ModelPart[4],
                spur = new ModelPart[4];
        /**
         * finger[0] holds the four right-hand fingers and finger[1] the left, named
         * finger_r0..finger_r3 and finger_l0..finger_l3.
         */
        private final ModelPart[][] finger = new ModelPart[2][4]; // [right/left][0..3]

        /**
         * SIDE mirrors yaw and roll: the right limbs (0 and 2) get -1 and the left limbs (1 and 3)
         * get +1, so one set of arguments to limb() poses both sides symmetrically.
         */
        private static final float[] SIDE = {-1, 1, -1, 1};
        /**
         * The offsets put the right arm (0) in phase with the left leg (3) and the left arm (1)
         * with the right leg (2), the two pairs half a cycle apart: a diagonal trot.
         */
        private static final float[] OFF = {0, (float) Math.PI, (float) Math.PI, 0};

        @Override
        protected void setup() {
            rig = b("rig");
            body = b("body"); chest = b("chest"); belly = b("belly"); pelvis = b("pelvis");
            neck = b("neck"); head = b("head");
            jaw = o("jaw"); jawR = o("jaw_r"); jawL = o("jaw_l");
            hairLong = o("hair_long"); hairR = o("hair_r"); hairL = o("hair_l");
            // Index 0 is the right side because sides[0] is "r"; the legs take indexes 2 and 3 in
            // the same order.
            final String[] sides = {"r", "l"};
            for (int s = 0; s < 2; s++) {
                limb[s] = b("arm_" + sides[s]); mid[s] = b("forearm_" + sides[s]); end[s] = b("hand_" + sides[s]);
                limb[2 + s] = b("leg_" + sides[s]); mid[2 + s] = b("shin_" + sides[s]); end[2 + s] = b("foot_" + sides[s]);
                for (int k = 0; k < 4; k++) finger[s][k] = o("finger_" + sides[s] + k);
            }
            for (int i = 0; i < 4; i++) spur[i] = o("spur_" + i);
        }

        /** Poses limb {@code i}: {@code fwd} swings it forward/back, {@code lift} raises it,
         *  {@code fold} bends the joint. Mirrored left/right by {@link #SIDE}; the upper limb
         *  goes through {@link MutantAnimators#turn}. */
        private void limb(int i, float fwd, float lift, float fold) {
            final float sx = SIDE[i];
            // The upper limb goes through turn(), so its forward swing (yaw) and lift (roll)
            // compose with whatever rotation it already carries this frame; a second limb() call
            // in the same frame therefore composes onto the first for this part.
            MutantAnimators.turn(limb[i], 0, sx * fwd, -sx * lift);
            rot(mid[i], 0, 0, sx * fold);
            // The end segment folds back at 0.6 of the middle joint's bend in the opposite
            // direction, keeping the hand or foot roughly level.
            rot(end[i], 0, 0, -sx * fold * 0.6f);
        }

        @Override
        public void animate(CreepyRenderState s, float bodyYaw, float headPitch) {
            final float t = s.time;
            final boolean dying = s.dying > 0;
            // While dying, the move is treated as 0, so no move override runs over the death pose.
            final int move = dying ? 0 : s.move;
            final float mt = s.moveTime;
            final float a = s.aggro;
            // Climbing runs the gait at full strength on the clock.
            final boolean climb = s.action == 1 && !dying;
            float w = walkAmount(s);
            // The stride phase speeds up with aggro: walkPos is scaled by 0.55 when calm and by
            // 0.75 at full aggro.
            float p = s.walkPos * (0.55f + 0.2f * a);
            // When climbing, the gait runs at full weight and takes its phase from time (0.22 per
            // tick) instead of walkPos.
            if (climb) { w = 1f; p = t * 0.22f; }
            // Any active move zeroes the gait weight, so the move's own limb poses are not mixed
            // with a stride.
            if (move != 0) w *= 0f;
            // Base jaw opening: 0.08 plus slow noise, plus up to 0.3 more at full aggro.
            float open = 0.08f + 0.06f * CreatureAnimator.noise(t * 0.1f) + 0.3f * a;

            // Four-limb gait.
            for (int i = 0; i < 4; i++) {
                float ph = p * 2f + OFF[i];
                float fwd = sin(ph) * (0.32f + 0.14f * a) * w;
                // Only the positive half of the cosine lifts a limb, so each limb rises while
                // swinging through and lies flat for the other half of its cycle. For example a 0,
                // w 1, ph 0 gives fwd 0, lift 0.28 and fold 0.224.
                float lift = Math.max(0f, cos(ph)) * (0.28f + 0.1f * a) * w;
                limb(i, fwd, lift, lift * 0.8f);
            }
            // Low body bob and a sinuous undulation.
            float rock = Math.abs(sin(p * 2f));
            // Besides the stride bob, an aggressive Stalker standing still sits 1.2 lower (a 1, w
            // 0), easing back out as it starts to walk.
            move(body, 0, -rock * 0.5f * w - 1.2f * a * (1f - w), 0);
            rot(body, sin(p * 4f) * 0.03f * w, sin(p * 2f) * 0.05f * w, sin(p * 2f) * 0.06f * w);
            rot(chest, 0, -sin(p * 2f) * 0.06f * w, 0);
            rot(pelvis, 0, sin(p * 2f) * 0.06f * w, 0);
            // Idle life: weight shifting, breathing and per-limb picks, fading out with the walk.
            final float stil = 1f - w;
            // The weight shift and every idle term below are scaled by stil, so they fade out as
            // the walk takes over.
            float wsh = sin(t * 0.06f) * stil;
            float breathe = sin(t * 0.14f);
            rot(body, breathe * 0.025f, 0, wsh * 0.05f);
            // Each limb gets its own twitch stream, offset by 4.3 ticks per index; lift and fold
            // reuse the same value, the fold at 0.6 of it. This second limb() call composes onto
            // the gait pose from the first loop.
            for (int i = 0; i < 4; i++)
                limb(i, wsh * 0.04f * SIDE[i], Math.abs(CreatureAnimator.twitch(t + i * 4.3f, 2.6f, 0.22f, 0.25f) * stil),
                        Math.abs(CreatureAnimator.twitch(t + i * 4.3f, 2.6f, 0.22f, 0.25f) * stil) * 0.6f);
            // fingers flex and spurs sway independent of the cycle
            for (int s2 = 0; s2 < 2; s2++)
                for (int k = 0; k < 4; k++)
                    rot(finger[s2][k], 0.15f * sin(t * 0.5f + k * 0.9f + s2 * 2f) * stil
                            + CreatureAnimator.twitch(t + k * 2f + s2 * 5f, 1.2f, 0.3f, 0.3f), 0, 0);
            // Each spur sways on the same slow sine, offset by 0.8 per index, so the sway ripples
            // across them.
            for (int i = 0; i < 4; i++) rot(spur[i], sin(t * 0.12f + i * 0.8f) * 0.06f, 0, 0);
            // Head follows the look with twitches; lowers when aggressive.
            rot(neck, CreatureAnimator.twitch(t, 1.5f, 0.35f, 0.35f) + headPitch * 0.3f, bodyYaw * 0.35f, 0);
            rot(head, -0.15f * a + CreatureAnimator.twitch(t + 3f, 1.2f, 0.4f, 0.4f), bodyYaw * 0.5f + CreatureAnimator.twitch(t + 5f, 1.9f, 0.35f, 0.35f),
                    CreatureAnimator.twitch(t + 8f, 2.2f, 0.4f, 0.5f) + 0.15f * wsh);

            if (climb) {
                // pitch the rig onto the wall
                rot(rig, -1.40f, 0, 0);
                // Climbing pitches the whole rig by -1.40 and shifts it by (0, -7, -2) so the
                // crawler lies against the wall.
                move(rig, 0, -7f, -2f);
            }

            // ---- MOVE OVERRIDES ----
            if (move == 1) {
                // emerging: the body rises with a shake while the limbs unfold one after another
                final float u = smooth(phase(mt, 2, 28)), d = 1f - u;
                // Rising runs over ticks 2–28: d goes from 1 to 0, the body starts displaced 6 on
                // y and the shake falls from 0.14 to nothing.
                final float shake = d * 0.14f;
                move(body, 0, 6f * d, 0);
                rot(body, sin(t * 3.1f) * shake, 0, sin(t * 2.7f) * shake);
                for (int i = 0; i < 4; i++) {
                    // Limb i unfolds over ticks 4+3i to 20+3i, so the right arm starts at tick 4
                    // and the left leg at 13; until then the limb is held at lift -0.7 and fold
                    // 1.1.
                    final float le = smooth(phase(mt, 4 + i * 3, 20 + i * 3));
                    limb(i, 0, -0.7f * (1f - le), 1.1f * (1f - le));
                }
                rot(neck, 0.6f * d, 0, 0);
                // The jaw gapes inside ticks 18–34 as the last limbs unfold.
                open += 0.9f * bump(mt, 18, 34);
            } else if (move == 50) {
                // pounce: bunch up, launch forward, land
                final int launch = 8;
                // With launch at 8: bunching eases in over 0–8 and out over 8–10, flight eases in
                // over 8–11 and out over 18–26, and the landing dip peaks inside 17–28.
                final float bunch = smooth(phase(mt, 0, launch)) * (1f - smooth(phase(mt, launch, launch + 2f)));
                final float fly = smooth(phase(mt, launch, launch + 3f)) * (1f - smooth(phase(mt, launch + 10f, launch + 18f)));
                final float land = bump(mt, launch + 9f, launch + 20f);
                move(body, 0, 3f * bunch + 2f * land, 0);
                rot(body, 0.12f * bunch - 0.2f * fly, 0, 0);
                // Forelimbs 0 and 1 get identical arguments and SIDE mirrors them; the hind limbs
                // 2 and 3 swing the opposite way, back in flight, so the body stretches out.
                limb(0, -0.35f * bunch + 0.7f * fly, -0.4f * bunch + 0.35f * fly, 0.6f * bunch - 0.4f * fly);
                limb(1, -0.35f * bunch + 0.7f * fly, -0.4f * bunch + 0.35f * fly, 0.6f * bunch - 0.4f * fly);
                limb(2, 0.3f * bunch - 0.7f * fly, -0.3f * bunch + 0.1f * fly, 0.7f * bunch - 0.5f * fly);
                limb(3, 0.3f * bunch - 0.7f * fly, -0.3f * bunch + 0.1f * fly, 0.7f * bunch - 0.5f * fly);
                rot(neck, -0.35f * fly, 0, 0);
                rot(head, -0.3f * fly, 0, 0);
                open += 0.4f * bunch + 1.1f * fly;
            } else if (move == 51) {
                // pinning: pressed down over the target, biting on each of PIN_BITES
                float on = smooth(phase(mt, 0, 4)) * (1f - smooth(phase(mt, 27, 32)));
                // on eases in over ticks 0–4 and out over 27–32; the body presses 2 down while the
                // forelimbs reach forward 0.25 and the hind limbs back 0.2.
                move(body, 0, -2f * on, 0);
                for (int i = 0; i < 4; i++) limb(i, (i < 2 ? 0.25f : -0.2f) * on, 0.2f * on, -0.3f * on);
                float bite = 0f, wide = 0f;
                // Fully qualified because this nested class is also named Stalker. For each bite
                // tick b, wide covers b-7..b (the gape before) and bite b-2..b+4 (the snap); the
                // values are summed, so bite ticks closer together than these windows overlap and
                // add.
                for (int b : net.zensalio.entity.Stalker.PIN_BITES) {
                    wide += bump(mt, b - 7, b);
                    bite += bump(mt, b - 2, b + 4);
                }
                rot(neck, (0.5f + 0.6f * bite - 0.25f * wide) * on, 0, sin(t * 2f) * 0.08f * on);
                rot(head, (0.5f * bite - 0.3f * wide) * on, 0, CreatureAnimator.twitch(t, 0.7f, 0.5f, 0.3f) * on);
                rot(body, sin(t * 1.3f) * 0.04f * on, 0, sin(t * 1.7f) * 0.05f * on);
                // The jaw gapes on wide, closes on bite and keeps a 0.3 floor, all scaled by on.
                open += (1.2f * wide - 0.4f * bite) * on + 0.3f * on;
            } else if (move == 52) {
                // falling: limbs splayed as it drops, then a landing dip
                float fall = smooth(phase(mt, 0, 4)) * (1f - smooth(phase(mt, 14, 24)));
                // fall eases in over ticks 0–4 and out over 14–24, and the landing dip peaks
                // inside 10–22, overlapping the end of the drop.
                float land = bump(mt, 10, 22);
                for (int i = 0; i < 4; i++) limb(i, (i < 2 ? 0.3f : -0.3f) * fall, 0.5f * fall, -0.5f * fall);
                rot(body, -0.25f * fall, 0, 0); move(body, 0, 2.5f * land, 0);
                open += 1.1f * fall;
            }
            // Attack: one foreleg raises and strikes.
            if (s.attack > 0 && !dying) {
                final float atk = s.attack;
                // firstSide with 14 picks the right foreleg (index 0) or the left (1); only
                // forelimbs strike.
                final int i = CreatureAnimator.firstSide(s, 14f) ? 0 : 1;
                // The raise eases in over 0–0.4 of the attack and out over 0.4–0.6, and the strike
                // eases in over 0.4–0.6 and out over 0.75–1.
                final float up = smooth(phase(atk, 0, 0.4f)) * (1f - smooth(phase(atk, 0.4f, 0.6f)));
                final float dn = smooth(phase(atk, 0.4f, 0.6f)) * (1f - smooth(phase(atk, 0.75f, 1f)));
                limb(i, 0.5f * up + 0.6f * dn, 0.9f * up - 0.2f * dn, -0.5f * up + 0.3f * dn);
                rot(body, -0.12f * up + 0.1f * dn, 0, 0);
                open += 0.8f * up;
            }
            // [CREEPY DYING] rolls over, twitches, and curls its limbs in.
            if (dying) {
                final float d = s.dying;
                // The rollover window 3–15 is the same one restsOnWhole returns, so the base
                // animator's resting weight tracks the roll.
                final float over = smooth(phase(d, 3f, 15f));     // tips over
                final float curl = smooth(phase(d, 10f, 34f));    // limbs draw in
                // throes ramps in linearly over ticks 12–20 and fades over 34–46; each limb's
                // twitch is offset by 3 ticks per index, so the limbs do not jerk together.
                final float throes = phase(d, 12f, 20f) * (1f - smooth(phase(d, 34f, 46f)));
                KillerAnimators.fallAbout(rig, 0, 2.75f * over, 0, -8f, 0);
                for (int i = 0; i < 4; i++) {
                    final float tw = CreatureAnimator.twitch(t + i * 3f, 0.9f, 0.55f, 0.6f) * throes;
                    limb(i, 0.15f * tw, -0.9f * curl + tw * 0.4f, 1.2f * curl);
                }
                rot(neck, 1.1f * over, 0, 0);
                rot(head, 0.5f * over, 0, 0.3f * curl);
                // The jaw gapes as the body rolls over, then closes to 30% of that as the limbs
                // curl in.
                open += 1.0f * over * (1f - 0.7f * curl);
            }
            // Hair sways, each strand on its own timing, and swings with the gait.
            rot(hairLong, sin(t * 0.07f) * 0.05f + 0.15f * w * a, 0, sin(t * 0.05f) * 0.04f);
            rot(hairR, sin(t * 0.09f) * 0.06f + 0.10f * rock * w, 0, sin(t * 0.06f + 1f) * 0.05f);
            rot(hairL, sin(t * 0.08f + 2f) * 0.06f + 0.10f * rock * w, 0, sin(t * 0.07f + 3f) * 0.05f);
            // Final jaw: the summed opening plus a slow chatter of 0 to 0.05 that fades out at
            // full aggro.
            MutantAnimators.jaws(jaw, jawR, jawL, open + (sin(t * 1.9f) * 0.5f + 0.5f) * 0.05f * (1f - a));
        }

        // Feet are planted only while alive, not in a move and not climbing.
        @Override
        protected float plantWeight(CreepyRenderState s) {
            return (s.dying > 0 || s.move != 0 || s.action == 1) ? 0f : 1f;
        }

        @Override
        protected float restsOnWhole(CreepyRenderState s) {
            // Uses the same 3–15 window as the rollover in animate().
            return s.dying > 0 ? smooth(phase(s.dying, 3f, 15f)) : 0f;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Bloater — swollen belly that bursts, heavy waddle
    // ---------------------------------------------------------------------------------------

    public static final class Bloater extends CreatureAnimator {
        /**
         * k wraps this model's humanoid parts; the belly and the split jaw halves are looked up
         * separately.
         */
        private Biped k;
        private ModelPart belly;
        private ModelPart jawR, jawL;

        @Override
        protected void setup() {
            k = new Biped(m);
            belly = b("belly");
            jawR = o("jaw_r"); jawL = o("jaw_l");
        }

        @Override
        public void animate(CreepyRenderState s, float bodyYaw, float headPitch) {
            // Idle acts run first; the rest of animate poses many of the same parts again
            // afterwards.
            MutantAnimators.act(k, s);
            final float t = s.time;
            final boolean dying = s.dying > 0;
            // The belly counts as burst once action is 1 or the creature is dying, and it is
            // hidden from then on.
            final boolean burst = s.action == 1 || dying;
            final int move = dying ? 0 : s.move;
            final float mt = s.moveTime;
            final float a = s.aggro;
            final float w = walkAmount(s);
            // The same cycle value scales walkPos into p here and is passed to k.walk, so the
            // waddle terms in sin(p) share the stride's clock.
            final float cycle = 0.5f, p = s.walkPos * cycle;
            float open = 0.05f + 0.05f * CreatureAnimator.noise(t * 0.1f) + 0.25f * a;

            MutantAnimators.show(belly, !burst); // the belly is gone once burst

            // Dying returns early after its own jaws() call, because the shared jaws() call at the
            // end of animate is skipped on this path.
            if (dying) {
                // sags, sits down, then flops backwards
                final float d = s.dying;
                // sag eases in over ticks 0–6 and sitting over 4–14; the backwards fall runs over
                // 12–22, squared so it starts slowly and speeds up.
                final float sag = smooth(phase(d, 0, 6));
                final float sit = smooth(phase(d, 4, 14));
                final float xx = phase(d, 12, 22);
                final float back = xx * xx;                            // falling backwards (eased)
                rot(k.chest, 0.4f * sag - 0.2f * back, 0, 0.1f * sag);
                rot(k.head, 0.6f * sag - 0.5f * back, 0, 0.3f * sag);
                rot(k.armR, 0.3f * sag, 0, 0.6f * sag + 0.5f * back);
                rot(k.armL, 0.3f * sag, 0, -0.6f * sag - 0.5f * back);
                rot(k.legR, -1.3f * sit, 0, 0.3f * sit); rot(k.legL, -1.3f * sit, 0, -0.3f * sit);
                rot(k.shinR, 1.2f * sit, 0, 0); rot(k.shinL, 1.2f * sit, 0, 0);
                // Sitting drops the hips 7, pitches the thighs -1.3 and bends the shins 1.2, a
                // seated pose before the flop.
                move(k.hips, 0, 7f * sit, 0);
                // The rig pitches back by up to 1.2 as back reaches 1.
                KillerAnimators.fallAbout(k.rig, -1.2f * back, 0, 0, -3f, 2f);
                open += 1.1f * sag;
                MutantAnimators.jaws(k.jaw, jawR, jawL, open);
                return;
            }

            // A slow, heavy stride: cycle 0.5 with a stride amount that grows slightly with aggro.
            k.walk(s, cycle, 0.38f + 0.10f * a, 0.12f, 0.45f, 0.7f);
            // A side-to-side waddle.
            rot(k.hips, 0, 0, sin(p) * 0.14f * w);
            rot(k.torso, 0.05f * a, 0, -sin(p) * 0.10f * w);
            rot(k.legR, 0, 0, -0.06f * w); rot(k.legL, 0, 0, 0.06f * w);
            // The arms are held 0.25 out from the body on each side and swing together with the
            // waddle.
            rot(k.armR, 0, 0, 0.25f + sin(p) * 0.10f * w);   // arms held out from the body
            rot(k.armL, 0, 0, -0.25f + sin(p) * 0.10f * w);
            // The belly jiggles with every step and swells with breathing.
            final float breathe = sin(t * 0.1f);
            final float jiggle = sin(p * 2f + 0.6f) * w;
            // Belly scale centres on 1: breathing adds 0.03 and the step jiggle 0.02 per unit of
            // their sines, so it stays within about 0.95–1.05.
            final float sw = 1f + 0.03f * breathe + 0.02f * jiggle;
            scale(belly, sw);
            move(belly, 0, Math.abs(sin(p)) * 0.6f * w, 0);
            rot(belly, 0.03f * jiggle, 0, sin(p) * 0.05f * w);
            // The tics are halved at full walk (still is 1 - 0.5w).
            MutantAnimators.unrest(k, t, a, bodyYaw, headPitch, 1f - 0.5f * w);
            rot(k.head, 0, 0, sin(t * 0.04f) * 0.08f);        // slow lolling head

            // ---- MOVE OVERRIDES ----
            if (move == 1) {
                // The emerge amount replaces half of the base opening: a base open of 0.3 becomes
                // 0.15 plus emerge's 0.3 to 1.1.
                open += MutantAnimators.emerge(k, t, mt, 50f) - open * 0.5f;
            } else if (move == 2) {
                open += MutantAnimators.scream(k, t, mt);
            } else if (move == 53) {
                // pre-burst: the belly swells huge while the body shakes harder and harder
                final int len = 26; final float on = smooth(phase(mt, 0, 6));
                // grow rises linearly over ticks 2–26; squaring it makes the belly swell slowly
                // and then fast, up to 1.45 at grow 1, while the shake grows from 0.02 to 0.12.
                final float grow = phase(mt, 2, len);                  // 0 → 1 over the inflation
                final float shake = (0.02f + 0.10f * grow * grow) * on;
                scale(belly, 1f + 0.45f * (grow * grow) + sin(t * 4.3f) * 0.03f * grow);
                rot(k.chest, -0.3f * on + sin(t * 3.7f) * shake, sin(t * 2.9f) * shake, sin(t * 3.3f) * shake);
                rot(k.head, -0.5f * on + sin(t * 4.1f) * shake * 1.5f, 0, 0);
                rot(k.armR, -0.3f * on, 0, 0.9f * on + sin(t * 3.9f) * shake);
                rot(k.armL, -0.3f * on, 0, -0.9f * on - sin(t * 3.5f) * shake);
                rot(k.foreR, -0.4f * on, 0, 0); rot(k.foreL, -0.4f * on, 0, 0);
                rot(k.fingersR, -0.8f * on, 0, 0); rot(k.fingersL, -0.8f * on, 0, 0);
                open += 1.1f * on;
            }
            // Slam — two-armed clubbing.
            if (s.attack > 0) {
                // swing(s) supplies the slam amount; both arms chop down together and mirror in
                // roll.
                final float atk = swing(s);
                rot(k.armR, -1.4f * atk, 0, -0.4f * atk);
                rot(k.armL, -1.4f * atk, 0, 0.4f * atk);
                rot(k.torso, 0.15f * atk, 0, 0);
                open += 0.5f * atk;
            }
            MutantAnimators.jaws(k.jaw, jawR, jawL, open);
        }

        /**
         * Resting weight follows dying ticks 6–20, spanning the sit (4–14) and the backwards flop
         * (12–22).
         */
        @Override
        protected float restsOnWhole(CreepyRenderState s) { return s.dying > 0 ? smooth(phase(s.dying, 6f, 20f)) : 0f; }
    }

    // ---------------------------------------------------------------------------------------
    // Screamer — petal mouth that flares open, a throat sac that inflates
    // ---------------------------------------------------------------------------------------

    public static final class Screamer extends CreatureAnimator {
        /**
         * The head's scale is set every frame from headMul, which is 1 outside the dying timeline,
         * so the burst head reappears at normal size whenever it is not dying.
         */
        private Biped k;
        private ModelPart sac, cap, mouth;
        private final ModelPart[] petal = new ModelPart[4];

        @Override
        protected void setup() {
            k = new Biped(m);
            sac = b("sac"); cap = o("cap"); mouth = b("mouth");
            // Petal parts are named petal_0_h to petal_3_h.
            for (int i = 0; i < 4; i++) petal[i] = b("petal_" + i + "_h");
        }

        @Override
        public void animate(CreepyRenderState s, float bodyYaw, float headPitch) {
            MutantAnimators.act(k, s);
            final float t = s.time;
            final boolean dying = s.dying > 0;
            final int move = dying ? 0 : s.move;
            final float mt = s.moveTime;
            final float a = s.aggro;
            final float w = walkAmount(s);
            // The stride cycle speeds up from 0.4 when calm to 0.55 at full aggro.
            final float cycle = 0.4f + 0.15f * a, p = s.walkPos * cycle;
            // The petals breathe almost constantly and flare with aggression.
            float bk = 0.04f + 0.06f * CreatureAnimator.noise(t * 0.15f) + 0.25f * a
                    + CreatureAnimator.twitch(t, 1.7f, 0.25f, 0.25f);
            // bk accumulates the petal opening, sacFill the throat sac's fill, and shiver a
            // vibration weight; the block after the branches applies all three to the petals,
            // mouth, sac and cap.
            float sacFill = 0.5f + 0.5f * sin(t * 0.09f), shiver = 0f;
            float headMul = 1f;

            if (dying) {
                // clutches its head while it swells, the head bursts, then the body falls forward
                final float d = s.dying;
                // Dying timeline: the grip eases in over ticks 0–4 and out over 10–13, the swell
                // fc rises linearly over 1–10, the head bursts at tick 10, and the fallForward
                // timeline starts 6 ticks after that.
                final int at = 10; // tick the head bursts
                final float grip = smooth(phase(d, 0, 4)) * (1f - smooth(phase(d, at, at + 3)));
                final float fc = phase(d, 1, at);
                final float shake = sin(t * 9f) * 0.08f * grip * (0.4f + fc);
                rot(k.armR, -2.3f * grip, 0, -0.55f * grip); rot(k.armL, -2.3f * grip, 0, 0.55f * grip);
                rot(k.foreR, -1.1f * grip, 0, 0); rot(k.foreL, -1.1f * grip, 0, 0);
                rot(k.fingersR, -0.8f * grip, 0, 0); rot(k.fingersL, -0.8f * grip, 0, 0);
                rot(k.head, -0.3f * grip + shake, shake * 1.4f, shake);
                rot(k.chest, -0.15f * grip, 0, sin(t * 7f) * 0.03f * grip);
                // At full swell sacFill reaches 1.8, the same ceiling the sac scale clamps to.
                bk += 1.3f * grip * (0.5f + fc); sacFill = 1f + 0.8f * fc; shiver = grip;
                // the head swells until it bursts, then it is hidden
                headMul = d < at ? 1f + 0.5f * fc * fc + Math.abs(shake) : 0f;
                final float after = Math.max(0f, d - at);
                if (after > 0) {
                    final float jolt = bump(after, 0f, 5f);
                    rot(k.chest, -0.45f * jolt, 0, 0);
                    rot(k.armR, -0.6f * jolt, 0, 0.8f * jolt); rot(k.armL, -0.6f * jolt, 0, -0.8f * jolt);
                    // fallForward's clock is after-6, so its forward topple (its ticks 13–23)
                    // lands on dying ticks 29–39; its jaw amount feeds the petals at 0.4 weight.
                    bk += 0.4f * MutantAnimators.fallForward(k, t, Math.max(0f, after - 6f), 7f, 1.45f);
                }
            } else {
                // Stride length, lift and the other walk terms all grow with aggro, so a charging
                // Screamer runs with big strides.
                k.walk(s, cycle, 0.55f + 0.2f * a, 0.18f + 0.3f * a, 0.55f + 0.4f * a, 0.4f + 0.5f * a);
                rot(k.torso, 0.06f + 0.2f * a * w, 0, 0); // hunching into a charge
                // Tics fade as it charges: still falls to 0.4 at full aggro and full walk.
                MutantAnimators.unrest(k, t, a, bodyYaw, headPitch, 1f - 0.6f * a * w);

                // ---- MOVE OVERRIDES ----
                if (move == 1) {
                    bk += MutantAnimators.emerge(k, t, mt, 50f);
                } else if (move == 2) {
                    bk += MutantAnimators.scream(k, t, mt);
                    // The petals, sac and cap shiver inside ticks 6–26 while screaming.
                    shiver = bump(mt, 6, 26);
                } else if (move == 54) {
                    // leans back and inhales, then leans in and wails
                    final int rear = 16, end = 36, len = 44;
                    // The lean back (w2) eases in over ticks 0–14 and hands over within 14–17 to
                    // the wail (li), which fades over 36–44.
                    final float w2 = smooth(phase(mt, 0, rear - 2)) * (1f - smooth(phase(mt, rear - 2, rear + 1)));
                    final float li = smooth(phase(mt, rear - 2, rear + 1)) * (1f - smooth(phase(mt, end, len)));
                    rot(k.chest, -0.5f * w2 + 0.2f * li, 0, 0); rot(k.torso, -0.2f * w2 + 0.1f * li, 0, 0);
                    rot(k.neck, -0.3f * w2 + 0.3f * li, 0, 0);
                    rot(k.head, -0.5f * w2 - 0.35f * li + sin(t * 4.6f) * 0.05f * li, sin(t * 3.7f) * 0.06f * li, 0);
                    rot(k.armR, 0.6f * li - 0.2f * w2, 0, 0.6f * li + 0.2f * w2);
                    rot(k.armL, 0.6f * li - 0.2f * w2, 0, -0.6f * li - 0.2f * w2);
                    rot(k.foreR, -0.4f * li, 0, 0); rot(k.foreL, -0.4f * li, 0, 0);
                    rot(k.fingersR, -0.9f * li, 0, 0); rot(k.fingersL, -0.9f * li, 0, 0);
                    rot(k.legR, -0.15f * li, 0, 0); rot(k.legL, 0.2f * li, 0, 0);
                    bk += 0.5f * w2 + 1.3f * li;
                    // While inhaling, sacFill blends from its breathing value toward 1.6; during
                    // the wail it adds 0.4 on top.
                    sacFill = sacFill * (1f - w2) + 1.6f * w2 + 0.4f * li; // sac swells as it inhales...
                    shiver = li;                                // ...and quivers while it wails
                }
                // Claw slash.
                if (s.attack > 0) bk += MutantAnimators.claw(k, s);
            }

            // Petals clamp to 0..1.35, a wider ceiling than jaws() uses; at 1.35 each petal
            // pitches to -1.6875.
            final float o = Math.max(0f, Math.min(1.35f, bk));
            for (int i = 0; i < 4; i++) {
                float vib = sin(t * 5.3f + i * 1.7f) * 0.12f * shiver;
                rot(petal[i], -1.25f * o + vib, 0, 0); // petals flare open
            }
            rot(mouth, 0, 0, sin(t * 0.05f) * 0.1f + sin(t * 4f) * 0.05f * shiver);
            // Sac scale runs from 0.9 to 1.116 with sacFill, clamped at 1.8, plus a shiver wobble.
            scale(sac, 0.9f + 0.12f * Math.min(1.8f, sacFill) + sin(t * 3f) * 0.03f * shiver);
            rot(cap, sin(t * 4.2f) * 0.04f * shiver, 0, 0);
            // Applied last, so the swelling or hidden head follows all the other posing this
            // frame.
            scale(k.head, headMul);
        }

        @Override protected float restsOnWhole(CreepyRenderState s) {
            // at is the dying tick at which fallForward's clock starts (the burst at 10 plus the
            // 6-tick delay), so the window 29–40 matches the forward topple.
            final float at = 16f;
            return s.dying > 0 ? smooth(phase(s.dying, at + 13f, at + 24f)) : 0f;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Brute — heavy armoured mutant: tank, helmet, spikes, stomps and throws
    // ---------------------------------------------------------------------------------------

    public static final class Brute extends CreatureAnimator {
        /**
         * k wraps the humanoid parts; tank, helmet, the jaw halves and the four spikes are extra
         * parts looked up by name.
         */
        private Biped k;
        private ModelPart tank, helmet, jawR, jawL;
        private final ModelPart[] spike = new ModelPart[4];
        @Override
        protected void setup() {
            k = new Biped(m);
            tank = o("tank"); helmet = o("helmet"); jawR = o("jaw_r"); jawL = o("jaw_l");
            for (int i = 0; i < 4; i++) spike[i] = o("spike_" + i);
        }

        /** Rears back with arms flung wide by {@code r}; returns the jaw-open it adds. */
        private float roar(float t, float r) {
            // The whole roar pose scales linearly with r; returning 1.25·r means a full roar alone
            // reaches the jaws() ceiling.
            rot(k.chest, -0.45f * r, 0, 0);
            rot(k.torso, -0.15f * r, 0, 0);
            rot(k.neck, 0.2f * r, 0, 0);
            rot(k.head, -0.45f * r + sin(t * 4f) * 0.06f * r, sin(t * 3f) * 0.08f * r, 0);
            rot(k.armR, -0.3f * r, 0, 1.0f * r);
            rot(k.armL, -0.3f * r, 0, -1.0f * r);
            rot(k.foreR, -0.9f * r, 0, 0);
            rot(k.foreL, -0.9f * r, 0, 0);
            return 1.25f * r;
        }

        @Override
        public void animate(CreepyRenderState s, float bodyYaw, float headPitch) {
            MutantAnimators.act(k, s);
            final float t = s.time;
            final boolean dying = s.dying > 0;
            final int move = dying ? 0 : s.move;
            final float mt = s.moveTime;
            final float a = s.aggro;
            final float w = walkAmount(s);
            final float cycle = 0.34f + 0.08f * a, p = s.walkPos * cycle;
            float open = 0.06f + 0.05f * CreatureAnimator.noise(t * 0.1f) + 0.25f * a;
            // Slow breathing.
            float pulse = sin(t * 0.07f);

            if (dying) {
                // jolt, sag to the knees, sway, then topple forward
                final float d = s.dying;
                // The jolt peaks inside ticks 0–10 and sagging to the knees runs over 6–18.
                final float jolt = bump(d, 0f, 10f);                  // the hit that drops it
                final float kn = smooth(phase(d, 6f, 18f));           // sagging to its knees
                // sway is a woozy lean that ramps in linearly over ticks 16–24 and out over 26–30,
                // oscillating at 0.35 radians per dying tick.
                final float sway = sin(d * 0.35f) * phase(d, 16f, 24f) * (1f - phase(d, 26f, 30f)); // a woozy lean
                final float xx = phase(d, 26f, 38f);
                // The topple runs over ticks 26–38, squared so it starts slowly; the thud follows
                // inside 38–43.
                final float fall = xx * xx;                          // toppling forward (eased)
                final float bounce = bump(d, 38f, 43f) * 0.05f;      // thud on the ground
                rot(k.chest, -0.4f * jolt + 0.3f * kn - 0.55f * fall, 0, 0.1f * sway);
                rot(k.neck, -0.3f * fall, 0, 0);
                rot(k.head, -0.5f * jolt + 0.5f * kn - 0.6f * fall, 0, 0.2f * kn);
                rot(k.armR, -0.6f * jolt + 0.2f * kn, 0, 0.5f * jolt + 0.15f * kn);
                rot(k.armL, -0.5f * jolt + 0.2f * kn, 0, -0.5f * jolt - 0.15f * kn);
                KillerAnimators.kneel(k, kn, 10f);
                // fallAbout gets 1.4·fall less the bounce as its first angle and 0.08·sway as its
                // second, so the rig rocks slightly before the forward pitch.
                KillerAnimators.fallAbout(k.rig, 1.4f * fall - bounce, 0.08f * sway, 0, 0, -2f);
                open += 1.0f * jolt + 0.4f * kn - 0.4f * fall;
                // Dying returns here with its own jaws() call, because the final jaws() call is
                // skipped on this path.
                MutantAnimators.jaws(k.jaw, jawR, jawL, open);
                return;
            }

            // A slow, heavy stride (cycle 0.34 to 0.42) whose length and lift grow with aggro.
            k.walk(s, cycle, 0.42f + 0.08f * a, 0.30f + 0.15f * a, 0.5f, 1.4f);
            rot(k.torso, 0.08f * a + 0.10f * a * w, sin(p) * 0.10f * w, 0);
            rot(k.chest, 0, sin(p) * 0.12f * w, sin(p) * 0.07f * w);
            rot(k.hips, 0, 0, -sin(p) * 0.05f * w);
            // Breathing pitches the chest slightly and, on the next line, scales it directly by up
            // to 2% on x and 3% on z; the fields are set directly, hence the null check there.
            rot(k.chest, -0.03f * pulse, 0, 0);
            // The chest widens and deepens with each breath.
            if (k.chest != null) { k.chest.xScale = 1f + 0.02f * pulse; k.chest.zScale = 1f + 0.03f * pulse; }
            rot(k.armR, 0.04f * pulse, 0, 0.06f + 0.03f * pulse);
            rot(k.armL, 0.04f * pulse, 0, -0.06f - 0.03f * pulse);
            // Head twitches, less while walking.
            final float creak = CreatureAnimator.twitch(t, 1.8f, 0.3f, 0.4f) * (1f - 0.5f * w);
            rot(k.head, CreatureAnimator.twitch(t + 4f, 2.4f, 0.3f, 0.25f), creak * 0.5f, creak * 0.6f);
            k.look(bodyYaw, headPitch, 0.6f);
            // Each spike sways on the same slow sine with a one-radian offset per index.
            for (int i = 0; i < 4; i++) rot(spike[i], sin(t * 0.10f + i) * 0.03f, 0, 0);

            rot(tank, 0.02f * pulse, 0, 0);
            // Hands flex in place.
            rot(k.handR, CreatureAnimator.twitch(t + 2f, 1.6f, 0.3f, 0.2f), 0, 0);
            rot(k.handL, CreatureAnimator.twitch(t + 9f, 1.7f, 0.3f, 0.2f), 0, 0);

            // ---- MOVE OVERRIDES ----
            if (move == 1) {
                // Emerge: the rise runs over ticks 2–24, and the roar peaks inside 20–40, starting
                // as the body finishes standing.
                final float len = 40f, u = smooth(phase(mt, 2, 24)), d = 1f - u;
                final float shake = d * 0.12f + 0.02f;
                KillerAnimators.kneel(k, d, 10f);
                rot(k.chest, 0.6f * d + sin(t * 2.8f) * shake, sin(t * 2.2f) * shake, 0);
                rot(k.head, 0.5f * d, 0, 0);
                rot(k.armR, 0.2f * d, 0, 0.1f * d); rot(k.armL, 0.2f * d, 0, -0.1f * d);
                open += roar(t, bump(mt, 20, len));
            } else if (move == 2) {
                // A plain roar eases in over ticks 0–6 and out over 19–26.
                open += roar(t, smooth(phase(mt, 0, 6)) * (1f - smooth(phase(mt, 19, 26))));
            } else if (move == 55) {
                // stomp: both arms raise overhead, then slam down with a crouch
                final int hit = 16, end = 32;
                // Stomp with hit at 16: the raise eases in over 0–13 and out over 13–16; the slam
                // eases in over 13–16 and out over 23–32.
                final float up = smooth(phase(mt, 0, hit - 3)) * (1f - smooth(phase(mt, hit - 3, hit)));
                final float down = smooth(phase(mt, hit - 3, hit)) * (1f - smooth(phase(mt, hit + 7, end)));
                // thud peaks inside ticks 15–20, shaking the head and opening the jaw as the arms
                // land.
                final float thud = bump(mt, hit - 1, hit + 4);
                rot(k.armR, -2.9f * up - 0.9f * down, 0, -0.25f * up + 0.25f * down);
                rot(k.armL, -2.9f * up - 0.9f * down, 0, 0.25f * up - 0.25f * down);
                rot(k.foreR, -0.7f * up + 0.25f * down, 0, 0); rot(k.foreL, -0.7f * up + 0.25f * down, 0, 0);
                rot(k.chest, -0.4f * up + 0.55f * down, 0, 0);
                rot(k.torso, -0.15f * up + 0.30f * down, 0, 0);
                rot(k.head, -0.3f * up + 0.2f * down + sin(t * 6f) * 0.05f * thud, 0, 0);
                rot(k.legR, -0.45f * down, 0, 0.1f * down); rot(k.legL, -0.45f * down, 0, -0.1f * down);
                rot(k.shinR, 0.7f * down, 0, 0); rot(k.shinL, 0.7f * down, 0, 0);
                rot(k.footR, -0.25f * down, 0, 0); rot(k.footL, -0.25f * down, 0, 0);
                // The hips drop 3 with the crouch plus up to 0.8 more at the thud.
                move(k.hips, 0, 3f * down + 0.8f * thud, 0);
                open += 0.8f * up + 1.0f * thud;
            } else if (move == 56) {
                // throw: reach and grab, hold overhead, wind up, then throw
                final int grab = 9, thr = 22, end = 36;
                // Throw with grab at 9 and thr at 22: reach 0–9 in, 9–13 out; hold 9–14 in, 18–22
                // out; wind-up 16–21 in, 21–23 out; the throw 21–24 in, 27–36 out.
                final float reach = smooth(phase(mt, 0, grab)) * (1f - smooth(phase(mt, grab, grab + 4)));
                final float hold = smooth(phase(mt, grab, grab + 5)) * (1f - smooth(phase(mt, thr - 4, thr)));
                final float wind = smooth(phase(mt, thr - 6, thr - 1)) * (1f - smooth(phase(mt, thr - 1, thr + 1)));
                final float throwIt = smooth(phase(mt, thr - 1, thr + 2)) * (1f - smooth(phase(mt, thr + 5, end)));
                // the right arm does the grab and the throw
                rot(k.armR, -1.5f * reach - 2.4f * hold - 1.2f * wind - 1.3f * throwIt, 0.2f * reach, 0.2f * hold + 0.5f * wind);
                rot(k.foreR, -0.2f * reach - 1.0f * hold - 0.8f * wind, 0, 0);
                rot(k.handR, -0.5f * hold, 0, 0);
                rot(k.chest, 0.25f * reach - 0.2f * hold - 0.15f * wind + 0.35f * throwIt, 0.5f * wind - 0.55f * throwIt, 0);
                rot(k.torso, 0.1f * reach, 0.25f * wind - 0.25f * throwIt, 0);
                rot(k.armL, -0.6f * reach + 0.3f * wind, 0, -0.3f * hold - 0.4f * wind); // free arm counterbalances
                rot(k.legR, 0.3f * throwIt - 0.2f * wind, 0, 0);
                rot(k.legL, -0.4f * throwIt + 0.15f * wind, 0, 0);
                open += 0.4f * reach + 0.6f * hold + 1.2f * throwIt;
            }
            if (s.attack > 0) {
                final float atk = s.attack;
                // firstSide with 18 picks the hooking arm; sd mirrors the yaw and roll for the
                // left arm, and the chest twists against the wind-up and then into the hook.
                final boolean r = CreatureAnimator.firstSide(s, 18f);
                final float sd = r ? 1f : -1f;
                final float back = smooth(phase(atk, 0, 0.35f)) * (1f - smooth(phase(atk, 0.35f, 0.55f)));
                final float hook = smooth(phase(atk, 0.35f, 0.55f)) * (1f - smooth(phase(atk, 0.75f, 1f)));
                final ModelPart arm = r ? k.armR : k.armL;
                final ModelPart fore = r ? k.foreR : k.foreL;
                rot(arm, -0.9f * back - 1.5f * hook, 0.6f * sd * hook, 0.5f * sd * back);
                rot(fore, -0.9f * back - 0.4f * hook, 0, 0);
                rot(k.chest, 0.15f * hook, 0.45f * sd * back - 0.5f * sd * hook, 0);
                open += 0.6f * hook;
            }
            rot(helmet, 0, 0, 0);
            MutantAnimators.jaws(k.jaw, jawR, jawL, open);
        }

        // Feet stay planted while idle or stomping.
        @Override protected float plantWeight(CreepyRenderState s) {
            // Stomp (55) is the only move that keeps the feet planted; every other move and dying
            // release them.
            return (s.dying > 0 || !(s.move == 0 || s.move == 55)) ? 0f : 1f;
        }
        /**
         * Resting weight follows dying ticks 26–40, starting with the forward topple window 26–38.
         */
        @Override protected float restsOnWhole(CreepyRenderState s) { return s.dying > 0 ? smooth(phase(s.dying, 26f, 40f)) : 0f; }
    }

    // ---------------------------------------------------------------------------------------
    // Splitter — a body split down the middle that parts open to bite, and tears in two on death
    // ---------------------------------------------------------------------------------------

    public static final class Splitter extends CreatureAnimator {
        private Biped k;
        /**
         * halfR/halfL and torsoR/torsoL are the two sides of the split body that part() swings and
         * slides apart.
         */
        private ModelPart halfR, halfL, torsoR, torsoL, helmet, jawR, jawL;
        /** Dying tick at which the body has torn apart and is hidden. */
        static final float SPLIT_AT_TICK = 19.0F;

        @Override
        protected void setup() {
            k = new Biped(m);
            halfR = b("half_r"); halfL = b("half_l");
            torsoR = b("torso_r"); torsoL = b("torso_l");
            helmet = o("helmet"); jawR = o("jaw_r"); jawL = o("jaw_l");
        }

        /** Swings the two halves apart by {@code o} (0 closed → 1 fully parted) and pushes them
         *  sideways by an extra {@code gap}. */
        private void part(float o, float gap) {
            // For example part(1, 1.2) turns the halves by ±0.85 in yaw, slides halfR to x -2.1
            // and halfL to +2.1, pushes both 0.4 on z, and slides the torso sides ±0.48.
            final float out = 0.85f * o; // outward yaw
            rot(halfR, 0, out, -0.06f * o);
            rot(halfL, 0, -out, 0.06f * o);
            move(halfR, -(0.9f * o + gap), 0, 0.4f * o);
            move(halfL, 0.9f * o + gap, 0, 0.4f * o);
            rot(torsoR, 0, 0.25f * o, 0); rot(torsoL, 0, -0.25f * o, 0);
            move(torsoR, -0.4f * gap, 0, 0); move(torsoL, 0.4f * gap, 0, 0);
        }

        @Override
        public void animate(CreepyRenderState s, float bodyYaw, float headPitch) {
            MutantAnimators.act(k, s);
            final float t = s.time;
            final boolean dying = s.dying > 0;
            final int move = dying ? 0 : s.move;
            final float mt = s.moveTime;
            final float a = s.aggro;
            final float w = walkAmount(s);
            final float hover = a * w;       // aggressive running
            final float cycle = 0.42f + 0.20f * a, p = s.walkPos * cycle;
            float open = 0.05f + 0.06f * CreatureAnimator.noise(t * 0.1f) + 0.30f * a;

            if (dying) {
                final float d = s.dying;
                // From SPLIT_AT_TICK on, the hips are hidden and nothing else is posed, not even
                // the jaw.
                if (d >= SPLIT_AT_TICK) { // torn apart: hide the body
                    MutantAnimators.show(k.hips, false);
                    return;
                }
                // shudders, drops to one knee, then tears open
                final float shudder = smooth(phase(d, 0f, 4f));
                // tear reaches 1 at SPLIT_AT_TICK, so the halves are fully torn open exactly when
                // the body is hidden.
                final float tear = smooth(phase(d, 6f, SPLIT_AT_TICK));
                final float kn = smooth(phase(d, 3f, 12f));
                KillerAnimators.kneel(k, kn, 6f);
                rot(k.chest, sin(t * 3.4f) * 0.12f * shudder, sin(t * 2.6f) * 0.08f * shudder, 0);
                rot(k.head, -0.5f * shudder + 0.4f * tear, 0, sin(t * 3f) * 0.10f);
                // At tear 0.5 this is part(0.35, 0.625); at tear 1, part(0.7, 2.5), the squared
                // gap widening fastest at the end.
                part(0.7f * tear, 2.5f * tear * tear);      // the split opens, the gap widening eased
                rot(halfR, 0, 0, -0.5f * tear);
                rot(halfL, 0, 0, 0.5f * tear);
                rot(k.armR, -0.4f * shudder, 0, 0.8f * tear);
                rot(k.armL, -0.4f * shudder, 0, -0.8f * tear);
                open += 1.2f * shudder;
                MutantAnimators.jaws(k.jaw, jawR, jawL, open);
                return;
            }

            // Stride length, lift and swing all grow steeply with aggro, turning the walk into a
            // run.
            k.walk(s, cycle, 0.5f + 0.4f * a, 0.15f + 0.5f * a, 0.7f + 0.7f * a, 0.5f + 0.8f * a);
            // At calm the left leg gets an extra swing, a limp that fades out as aggro rises.
            rot(k.legL, -cos(p) * 0.1f * w * (1f - a), 0, 0);
            rot(k.torso, 0.08f + 0.3f * hover, 0, sin(p) * 0.08f * w * (1f - a));
            // hover is aggro times walk, so the arms go out for balance only when it is both
            // aggressive and moving.
            if (hover > 0f) {
                final float sl = sin(p * 2f);
                rot(k.armR, -0.55f * hover, -0.1f * hover, (0.28f + 0.18f * sl) * hover);
                rot(k.armL, -0.65f * hover, 0.1f * hover, (-0.28f + 0.18f * sl) * hover);
            }

            // The tics fade while running, with still down to 0.4 at full hover.
            MutantAnimators.unrest(k, t, a, bodyYaw, headPitch, 1f - 0.6f * hover);

            // The split never quite closes: a faint drifting gap that jerks open now and then.
            final float drift = 0.06f * sin(t * 0.11f) + 0.05f * sin(p * 2f) * w;
            // jerk is the size of a twitch regardless of sign, so it only ever jerks the split
            // wider.
            final float jerk = Math.abs(CreatureAnimator.twitch(t + 2f, 2.2f, 0.3f, 1.0f));
            // The idle gap is 0.25 plus 0.6·jerk plus drift; drift stays within ±0.11 with unit
            // sines, so the split keeps at least about 0.14 open at rest.
            part(0.05f * jerk + 0.03f * Math.abs(drift), 0.25f + 0.6f * jerk + drift);
            rot(halfR, 0, 0, -0.02f * jerk); rot(halfL, 0, 0, 0.02f * jerk);
            open += 0.3f * jerk;

            // ---- MOVE OVERRIDES ----
            if (move == 1) {
                open += MutantAnimators.emerge(k, t, mt, 50f);
            } else if (move == 2) {
                open += MutantAnimators.scream(k, t, mt);
            } else if (move == 58) { // parts wide, lunges, snaps shut
                // With hit at 13: wide eases in over ticks 0–9 and out over 11–13, the lunge eases
                // in over 8–13 and out over 17–26, and the snap shut peaks inside 12–16.
                final int hit = 13, end = 26;
                final float wide = smooth(phase(mt, 0, hit - 4)) * (1f - smooth(phase(mt, hit - 2, hit)));   // opening to full gape
                final float lunge = smooth(phase(mt, hit - 5, hit)) * (1f - smooth(phase(mt, hit + 4, end)));   // the forward strike and recoil
                final float shut = bump(mt, hit - 1, hit + 3);
                // At full gape this is part(1, 1.2); the shut term narrows the swing by 0.1 as the
                // jaws snap.
                part(1f * wide - 0.1f * shut, 1.2f * wide);
                rot(k.armR, -1.1f * wide - 0.4f * lunge, 0, 0.5f * wide - 0.4f * shut); // arms out wide, then pulled in
                rot(k.armL, -1.1f * wide - 0.4f * lunge, 0, -0.5f * wide + 0.4f * shut);
                rot(k.foreR, -0.5f * wide, 0, 0); rot(k.foreL, -0.5f * wide, 0, 0);
                rot(k.fingersR, -0.8f * wide, 0, 0); rot(k.fingersL, -0.8f * wide, 0, 0);
                rot(k.chest, -0.25f * wide + 0.35f * lunge, 0, 0); // torso pitches into the strike
                rot(k.torso, 0.25f * lunge, 0, 0);
                rot(k.head, -0.4f * wide + 0.3f * lunge, 0, 0);    // head back, then thrust forward
                rot(k.legR, 0.35f * lunge, 0, 0); rot(k.legL, -0.4f * lunge, 0, 0);
                rot(k.shinL, 0.4f * lunge, 0, 0);
                // The jaw gapes with the split, up to 1.25, and eases by 0.3 at the snap.
                open += 1.25f * wide - 0.3f * shut;
            }
            if (s.attack > 0) {
                open += MutantAnimators.claw(k, s);
            }
            // The helmet gets only a small twitch of its own.
            rot(helmet, CreatureAnimator.twitch(t + 6f, 2.5f, 0.2f, 0.06f), 0, 0);
            MutantAnimators.jaws(k.jaw, jawR, jawL, open);
        }

        // A dying Splitter is hidden once torn apart, so it never lies down.
        @Override protected float restsOnWhole(CreepyRenderState s) { return 0f; }
        @Override protected float plantWeight(CreepyRenderState s) {
            // Dying and the lunge release the feet; otherwise the base class decides.
            return (s.dying > 0 || s.move == 58) ? 0f : super.plantWeight(s);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Crawler — one model, three variants picked by {@code variant}:
    // 0 = upper body dragging itself on its arms, 1 = legs with a spine tail, 2 = a half chest
    // walking on its ribs.
    // ---------------------------------------------------------------------------------------

    public static final class Crawler extends CreatureAnimator {
        // variant 0 — upper body
        private ModelPart upper, lower, half,
                uChest, uNeck, uHead, uJaw, uJawR, uJawL;
        /**
         * Index 0 holds the right-hand parts and index 1 the left, matching the "r", "l" order
         * used in setup().
         */
        private final ModelPart[] uArm = new ModelPart[2], uFore = new ModelPart[2], uHand = new ModelPart[2];
        private final ModelPart[] uGut = new ModelPart[3];
        // variant 1 — legs + spine tail
        private ModelPart lSpine, lTip;
        private final ModelPart[] lLeg = new ModelPart[2], lShin = new ModelPart[2], lFoot = new ModelPart[2];
        // variant 2 — half chest on four ribs
        private final ModelPart[] rib = new ModelPart[4], ribTip = new ModelPart[4];
        private ModelPart hArm, hFore, hHand, hHead;

        /**
         * Variant values as carried in s.variant: 0 the upper body, 1 the legs with a spine tail,
         * 2 the half chest.
         */
        private static final int UPPER = 0, LEGS = 1, HALF = 2;

        @Override
        protected void setup() {
            upper = b("upper"); lower = b("lower"); half = b("half");
            uChest = b("u_chest"); uNeck = b("u_neck"); uHead = b("u_head");
            uJaw = o("u_jaw"); uJawR = o("u_jaw_r"); uJawL = o("u_jaw_l");
            final String[] s = {"r", "l"};
            for (int i = 0; i < 2; i++) {
                uArm[i] = b("u_arm_" + s[i]); uFore[i] = b("u_fore_" + s[i]); uHand[i] = b("u_hand_" + s[i]);
                lLeg[i] = b("l_leg_" + s[i]); lShin[i] = b("l_shin_" + s[i]); lFoot[i] = b("l_foot_" + s[i]);
            }
            for (int i = 0; i < 3; i++) uGut[i] = o("u_gut_" + i);
            lSpine = b("l_spine"); lTip = b("l_spine_tip");
            for (int i = 0; i < 4; i++) { rib[i] = b("h_rib_" + i); ribTip[i] = b("h_rib_tip_" + i); }
            hArm = b("h_arm"); hFore = b("h_fore"); hHand = b("h_hand"); hHead = b("h_head");
        }

        @Override
        public void animate(CreepyRenderState s, float bodyYaw, float headPitch) {
            // The variant is clamped to 0..2, so an out-of-range value shows the nearest variant
            // rather than none.
            final int v = Math.max(UPPER, Math.min(HALF, s.variant));
            // Exactly one of the three sub-rigs is visible; the other two are not posed this
            // frame.
            MutantAnimators.show(upper, v == UPPER); MutantAnimators.show(lower, v == LEGS); MutantAnimators.show(half, v == HALF);
            final float t = s.time;
            final boolean dying = s.dying > 0;
            final int move = dying ? 0 : s.move;
            final float mt = s.moveTime;
            final float a = s.aggro;
            // The walk weight is forced to 0 while dying, so the death pose is not mixed with a
            // stride.
            final float w = dying ? 0f : walkAmount(s);
            final float cycle = 0.7f + 0.25f * a, p = s.walkPos * cycle;
            // [CREEPY EMERGE] shaking as it comes out.
            final float hatch = move == 1 ? (1f - smooth(phase(mt, 0, 14))) * 0.25f : 0f;
            // [CREEPY DYING] death throes, then going still.
            final float d = s.dying;
            // Convulsions ramp in linearly over dying ticks 0–4 and fade over 22–38, and flat
            // eases in over 4–30; both stay 0 while alive.
            final float conv = dying ? phase(d, 0, 4) * (1f - smooth(phase(d, 22, 38))) : 0f;
            final float flat = dying ? smooth(phase(d, 4, 30)) : 0f;
            // Leap (move 59): bunch up, then spring.
            float bunch = 0f, leap = 0f;
            // Leap with A at 4: bunching eases in over 0–4 and out over 4–6, and the spring eases
            // in over 4–6 and out over 11–16.
            if (move == 59) {
                final int A = 4;
                bunch = smooth(phase(mt, 0, A)) * (1f - smooth(phase(mt, A, A + 2)));
                leap = smooth(phase(mt, A, A + 2)) * (1f - smooth(phase(mt, A + 7, 16)));
            }

            if (v == UPPER) {
                // Only the upper-body and half-chest variants take bunch and leap; the legs
                // variant ignores move 59.
                upperHalf(s, t, p, w, a, bodyYaw, headPitch, hatch, conv, flat, bunch, leap);
            } else if (v == LEGS) {
                legs(s, t, p, w, a, hatch, conv, flat);
            } else {
                halfChest(s, t, p, w, a, bodyYaw, hatch, conv, flat, bunch, leap);
            }
        }

        /** The upper body: arms reach and pull it along, guts trail, the head tracks. */
        private void upperHalf(CreepyRenderState s, float t, float p, float w, float a, float bodyYaw,
                               float headPitch, float hatch, float conv, float flat, float bunch, float leap) {
            // st weights the idle hand twitches, fading them as it crawls.
            final float st = 1f - w;
            // Arms alternate: reach forward, then pull.
            for (int i = 0; i < 2; i++) {
                final float sd = i == 0 ? -1f : 1f;
                // The two arms run half a cycle apart, so one reaches while the other pulls.
                final float ph = p * 2f + i * (float) Math.PI;
                // reach follows the full sine, while pull uses only the positive half of the
                // cosine; only the forward part of reach (up) raises the arm.
                final float reach = sin(ph) * w, pull = Math.max(0f, cos(ph)) * w;
                final float up = Math.max(0f, reach);
                rot(uArm[i], -0.42f * up - 0.5f * leap + 0.2f * bunch, 0, sd * 0.10f * pull);
                rot(uFore[i], -0.15f * up, 0, 0);
                rot(uHand[i], 0.4f * up + CreatureAnimator.twitch(t + i * 3f, 1.3f, 0.35f, 0.3f) * st, 0, 0);
                final float tw = CreatureAnimator.twitch(t + i * 2f, 0.8f, 0.6f, 0.6f) * conv; // death throes
                // A second rot on each arm applies the death-throe twitch and a sideways splay of
                // 0.35·flat; both terms are 0 while alive because conv and flat are.
                rot(uArm[i], -Math.abs(tw) * 0.6f, 0, sd * 0.35f * flat);
            }
            // The chest heaves with each pull.
            final float heave = sin(p * 2f) * w;
            rot(uChest, 0.05f * Math.abs(heave) - 0.15f * leap + 0.1f * bunch + sin(t * 3.3f) * hatch, 0, 0.08f * heave + sin(t * 2.9f) * hatch);
            // The body dips with each heave, lifts 2 on y during the leap and sinks 1 while
            // bunching.
            move(upper, 0, -0.5f * Math.abs(heave) - 2.0f * leap + 1.0f * bunch, 0);
            for (int i = 0; i < 3; i++) // trailing guts
                rot(uGut[i], sin(t * 0.12f + i * 1.3f) * 0.15f + 0.3f * w + 0.4f * leap, 0, sin(p * 2f + i) * 0.2f * w);
            // The head twitch fades out as the body goes flat.
            final float jt = CreatureAnimator.twitch(t, 1.4f, 0.4f, 0.4f) * (1f - flat);
            rot(uNeck, -0.2f * a + headPitch * 0.3f - 0.2f * leap + 0.2f * flat, bodyYaw * 0.3f, 0);
            rot(uHead, -0.15f * a + jt * 0.5f + headPitch * 0.4f, bodyYaw * 0.5f + jt, jt * 0.6f + 0.45f * flat);
            // Jaw sum: base and aggro, noise, a wide gape of 1.1 on the leap, 0.4 while bunching
            // and 0.8 during convulsions, clamped by jaws().
            MutantAnimators.jaws(uJaw, uJawR, uJawL, 0.1f + 0.3f * a + 0.06f * CreatureAnimator.noise(t * 0.12f) + 1.1f * leap + 0.4f * bunch + 0.8f * conv);
        }

        /** The legs: alternating stride with the spine tail swaying behind. */
        private void legs(CreepyRenderState s, float t, float p, float w, float a,
                          float hatch, float conv, float flat) {
            // Both legs use the same cosine for their swing with opposite signs, so they stride
            // alternately.
            final float c = cos(p), sn = sin(p);
            for (int i = 0; i < 2; i++) {
                final float sd = (i == 0 ? 1f : -1f); // left leg opposite the right
                rot(lLeg[i], sd * c * (0.55f + 0.2f * a) * w, 0, 0);             // swing fwd/back
                // The knee bends only when sd·sin(p) is positive, so each leg bends on its own
                // half of the cycle and stays straight on the other.
                rot(lShin[i], Math.max(0f, sd * sn) * 0.8f * w, 0, 0);           // knee bends on the swing
                rot(lFoot[i], -Math.max(0f, sd * sn) * 0.3f * w, 0, 0);
            }
            // Standing still it staggers slowly from side to side; the term fades out as it walks.
            final float stagger = sin(t * 0.13f) * 0.08f * (1f - w);
            rot(lower, 0, sn * 0.12f * w, stagger + sin(t * 3.1f) * hatch);
            move(lower, 0, -Math.abs(sn) * 0.7f * w, 0);
            // a knee twitch while standing
            rot(lShin[0], Math.abs(CreatureAnimator.twitch(t, 2.1f, 0.3f, 0.4f)) * (1f - w), 0, 0);
            // Spine tail sways; the tip lags behind.
            rot(lSpine, sin(t * 0.3f) * 0.15f + sin(p * 2f) * 0.25f * w + sin(t * 2.5f) * 0.3f * conv,
                    0, sin(t * 0.23f) * 0.15f);
            // The tail tip runs the same sines as the spine, 0.8 radians behind, so it lags the
            // base.
            rot(lTip, sin(t * 0.3f - 0.8f) * 0.25f + sin(p * 2f - 0.8f) * 0.35f * w, 0, sin(t * 0.25f - 0.8f) * 0.2f);
            // Death: falls over, legs kick then fold.
            if (flat > 0f || conv > 0f) {
                // While dying the legs variant tips over through fallAbout, taking 1.4·flat as its
                // second angle with an offset of 10, and the shins fold as it goes flat.
                KillerAnimators.fallAbout(lower, 0, 1.4f * flat, 0, 10f, 0);
                for (int i = 0; i < 2; i++) {
                    rot(lLeg[i], CreatureAnimator.twitch(t + i * 2f, 0.7f, 0.6f, 0.7f) * conv, 0, 0); // death kick
                    rot(lShin[i], 0.6f * flat, 0, 0);
                }
            }
        }

        /** The half chest: four ribs step in sequence, one arm gropes, the head twitches. */
        private void halfChest(CreepyRenderState s, float t, float p, float w, float a, float bodyYaw,
                               float hatch, float conv, float flat, float bunch, float leap) {
            for (int j = 0; j < 4; j++) {
                // Each rib is a quarter cycle behind the previous one, so the four ribs step in
                // sequence.
                final float ph = p * 2.4f + j * (float) Math.PI * 0.5f; // ribs a quarter cycle apart
                final float sside = Math.max(0f, sin(ph)) * w;  // lift
                final float sswim = cos(ph) * w;                // swing
                rot(rib[j], 0.35f * sswim, 0, (0.45f * sside) - 0.4f * bunch + 0.3f * leap + 0.6f * flat);
                rot(ribTip[j], 0f, 0f, (-0.4f * sside) + 0.5f * bunch - 0.3f * leap
                        + CreatureAnimator.twitch(t + j * 2f, 1.1f, 0.4f, 0.3f) * (1f - w)
                        + CreatureAnimator.twitch(t + j, 0.6f, 0.6f, 0.6f) * conv + 0.7f * flat);
            }
            // The half rocks with each step.
            final float rock = sin(p * 4.8f) * w;
            // rock runs at 4.8·p, twice the rib rate of 2.4, so the half rocks twice per rib
            // cycle.
            rot(half, 0.04f * rock + sin(t * 3.3f) * hatch, 0, 0.08f * rock + sin(t * 2.7f) * hatch);
            // The half rises 2 on the leap and sinks with bunching and as it goes flat.
            move(half, 0, -0.4f * Math.abs(rock) + 1.5f * bunch - 2.0f * leap + 1.2f * flat, 0);
            final float claw = sin(p * 2.4f) * w;
            rot(hArm, -0.4f * claw - 0.7f * leap + 0.3f * bunch, 0.2f * claw, 0);
            rot(hFore, 0.4f * Math.max(0f, claw) - 0.3f * leap, 0, 0);
            rot(hHand, CreatureAnimator.twitch(t, 1.0f, 0.4f, 0.4f), 0, 0);
            final float jt = CreatureAnimator.twitch(t + 4f, 0.9f, 0.45f, 0.5f) * (1f - flat);
            rot(hHead, jt * 0.5f - 0.2f * leap, bodyYaw * 0.3f + jt, jt * 0.4f + 0.4f * flat);
        }

        /**
         * All three variants report grounded.
         */
        @Override protected boolean grounded() { return true; }
        // Only the legs variant plants its feet.
        @Override protected float plantWeight(CreepyRenderState s) {
            // The raw variant is compared here, which agrees with the clamped value in animate()
            // because clamping maps values below 0 to 0 and above 2 to 2, never onto 1.
            return (s.variant == LEGS && s.dying <= 0 && s.move == 0) ? 1f : 0f;
        }
        @Override protected float restsOnWhole(CreepyRenderState s) {
            // Only the legs variant rests on the ground, following the same 4–30 window as flat.
            return (s.variant == LEGS && s.dying > 0) ? smooth(phase(s.dying, 4f, 30f)) : 0f;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Hive — a hump of lidded cells on the back that open to release; bursts on death
    // ---------------------------------------------------------------------------------------

    public static final class Hive extends CreatureAnimator {
        /**
         * Number of lidded cells, looked up as lid_0 to lid_6.
         */
        private static final int CELLS = 7;

        private Biped k;
        private ModelPart hump, bag, jawR, jawL;

        private final ModelPart[] lid = new ModelPart[CELLS];

        @Override
        protected void setup() {
            k = new Biped(m);
            hump = b("hump"); bag = o("bag"); jawR = o("jaw_r"); jawL = o("jaw_l");
            for (int i = 0; i < CELLS; i++) {
                lid[i] = b("lid_" + i);
            }
        }

        @Override
        public void animate(CreepyRenderState s, float bodyYaw, float headPitch) {
            MutantAnimators.act(k, s);
            final float t = s.time;
            final boolean dying = s.dying > 0;
            final int move = dying ? 0 : s.move;
            final float mt = s.moveTime;
            final float a = s.aggro;
            float w = walkAmount(s);
            final float cycle = 0.4f + 0.12f * a, p = s.walkPos * cycle;
            float open = 0.05f + 0.06f * CreatureAnimator.noise(t * 0.1f) + 0.25f * a;
            float lids = 0f, pour = 0f;
            // The hump throbs with a slow beat.
            final float beat = pace(s, 0, 0.25f + 0.2f * a);
            // The positive half of the sine raised to the fourth power gives a short, sharp throb
            // and leaves the hump still for the negative half; sin 0.5 gives 0.0625.
            final float pulse = (float) Math.pow(Math.max(0f, sin(beat)), 4);
            float burstHump = 0f, swellHump = 0f;
            if (dying) {
                // convulses on its knees while the hump swells, then it bursts and the body falls forward
                final float d = s.dying;
                // The hump bursts at tick 22; before that the body convulses on its knees while
                // the hump swells with build, which rises linearly from 0 at tick 0 to 1 at tick
                // 22.
                final int burst = 22; // tick the hump bursts
                // Convulsions ease in over ticks 0–4 and drop out sharply over 21.5–23, around the
                // burst.
                final float conv = smooth(phase(d, 0f, 4)) * (1f - smooth(phase(d, burst - 0.5f, burst + 1f)));
                final float build = phase(d, 0f, burst);
                // All three jerk streams run on time sped up 2.2 times, with offsets of 3.1 and
                // 5.7, for fast, uneven convulsions.
                final float j1 = CreatureAnimator.twitch(t * 2.2f, 0.7f, 0.6f, 1f) * conv,
                        j2 = CreatureAnimator.twitch(t * 2.2f + 3.1f, 0.6f, 0.6f, 1f) * conv,
                        j3 = CreatureAnimator.twitch(t * 2.2f + 5.7f, 0.8f, 0.55f, 1f) * conv;
                final float knees = smooth(phase(d, 6f, 14f));
                // The kneel eases in over ticks 6–14 and is released over 24–28, just after the
                // burst.
                KillerAnimators.kneel(k, knees * (1f - smooth(phase(d, burst + 2, burst + 6))), 6f);
                rot(k.torso, -0.25f * conv + 0.2f * j1, 0.25f * j2, 0.2f * j3);
                rot(k.chest, -0.3f * conv * build + 0.25f * j2, 0.2f * j3, 0.15f * j1);
                rot(k.head, -0.7f * conv + 0.3f * j3, 0.4f * j1, 0.3f * j2);
                rot(k.armR, -0.6f * conv + 0.5f * j1, 0, 0.9f * conv + 0.4f * j3);
                rot(k.armL, -0.6f * conv + 0.5f * j2, 0, -0.9f * conv - 0.4f * j1);
                rot(k.fingersR, -1.0f * conv, 0, 0); rot(k.fingersL, -1.0f * conv, 0, 0);
                open += 0.9f * conv + 0.3f * Math.abs(j1);

                final float after = Math.max(0f, d - burst);
                if (after > 0) {
                    final float jolt = bump(after, 0f, 4f);
                    rot(k.chest, 0.5f * jolt, 0, 0);
                    rot(k.armR, 0.8f * jolt, 0, 1.0f * jolt); rot(k.armL, 0.8f * jolt, 0, -1.0f * jolt);
                    // fallForward's clock starts at 8, past its jolt and partway into its kneel,
                    // and is capped at 40, where its pose stops advancing; its jaw amount counts
                    // half.
                    open += MutantAnimators.fallForward(k, t, Math.min(40f, after + 8f), 6f, 1.35f) * 0.5f;
                }
                // swellHump grows as build^1.6 until the burst and drops to 0 after it; at tick 11
                // build is 0.5 and 0.5^1.6 ≈ 0.33, adding about 0.18 to the hump scale.
                swellHump = (float) Math.pow(build, 1.6) * (1f - (after > 0 ? 1f : 0f));
                burstHump = after > 0 ? 1f : 0f;
                // While dying, the lids and the pouring both follow the convulsions.
                lids = conv;
                pour = conv;
            } else {
                k.walk(s, cycle, 0.38f + 0.15f * a, 0.12f + 0.25f * a, 0.5f + 0.4f * a, 0.4f + 0.4f * a);
                rot(k.torso, 0, 0, sin(p) * 0.08f * w);
                rot(k.chest, 0.05f * w, 0, -sin(p) * 0.06f * w);
                MutantAnimators.unrest(k, t, a, bodyYaw, headPitch, 1f - 0.5f * w);
                // The head is held pitched by -0.3 on top of the unrest pose.
                rot(k.head, -0.3f, 0, 0);
                rot(bag, sin(p) * 0.25f * w + sin(t * 0.06f) * 0.04f, 0, 0.10f * w);

                // ---- MOVE OVERRIDES ----
                if (move == 1) {
                    open += MutantAnimators.emerge(k, t, mt, 50f);
                } else if (move == 2) {
                    open += MutantAnimators.scream(k, t, mt);
                } else if (move == 57) {
                    // rears back, the lids open and the cells pour out
                    final int rear = 12, end = 24;
                    // With rear at 12 and end at 24: the rearing pose eases in over ticks 0–8 and
                    // out over 18–24, and the lids open over 4–12 and close over 19–24.
                    final float w2 = smooth(phase(mt, 0, rear - 4)) * (1f - smooth(phase(mt, end - 6, end)));
                    lids = smooth(phase(mt, 4, rear)) * (1f - smooth(phase(mt, end - 5, end)));
                    // The pour peaks inside ticks 10–20, after the lids are open.
                    pour = bump(mt, rear - 2, rear + 8);
                    rot(k.torso, -0.30f * w2, 0, 0); rot(k.chest, -0.35f * w2 + sin(t * 3.0f) * 0.04f * pour, 0, 0);
                    rot(k.head, -0.4f * w2, 0, 0);
                    rot(k.armR, -0.30f * w2, 0, 0.9f * w2); rot(k.armL, -0.30f * w2, 0, -0.9f * w2);
                    rot(k.foreR, -0.5f * w2, 0, 0); rot(k.foreL, -0.5f * w2, 0, 0);
                    rot(k.fingersR, -0.7f * w2, 0, 0); rot(k.fingersL, -0.7f * w2, 0, 0);
                    open += 1.0f * w2;
                }
                if (s.attack > 0) open += MutantAnimators.claw(k, s);
            }

            if (burstHump > 0f) {
                // After the burst the hump is held collapsed at 0.32 scale.
                scale(hump, 0.32f); // collapsed after bursting
            } else {
                // The extra heave is only applied while dying, scaled by pour.
                final float heave = dying
                        ? Math.abs(sin(t * 2.6f)) * 0.08f * pour + CreatureAnimator.twitch(t * 3f, 0.5f, 0.5f, 0.06f) * pour : 0f;
                scale(hump, 1f + 0.035f * pulse + 0.06f * pour + 0.55f * swellHump + heave);
            }
            // Lids open one after another; closed lids bulge with twitches, and rattle while dying.
            for (int i = 0; i < CELLS; i++) {
                // Each lid's input is lids·1.6 minus 0.09 per index, so higher lids open later: at
                // lids 1 even lid 6 gets 1.06 and is fully open, while at lids 0.5 lid 0 gets 0.8
                // and lid 6 only 0.26.
                final float stagger = smooth(phase(lids * 1.6f - i * 0.09f, 0f, 1f));
                final float push = Math.abs(CreatureAnimator.twitch(t + i * 3.7f, 1.9f, 0.25f, 0.35f)) + 0.08f * pulse;
                final float flutter = sin(t * 3.5f + i * 1.3f) * 0.12f * pour;
                final float rattle = dying && burstHump == 0f ? Math.abs(sin(t * 7f + i * 2.3f)) * 0.9f * pour : 0f;
                // While dying the open term 1.25·stagger is zeroed, so the lids only bulge,
                // flutter and rattle; the rattle also stops once the hump has burst.
                rot(lid[i], 1.25f * stagger * (dying ? 0f : 1f) + push * (1f - stagger) + flutter + rattle, 0, 0);
            }
            MutantAnimators.jaws(k.jaw, jawR, jawL, open);
        }

        /**
         * Resting weight follows dying ticks 34–46, after the burst at 22.
         */
        @Override protected float restsOnWhole(CreepyRenderState s) { return s.dying > 0 ? smooth(phase(s.dying, 34f, 46f)) : 0f; }
    }

    // ---------------------------------------------------------------------------------------
    // Fly — hovering winged mutant: beating wings, bobbing body, darting lean, falls on death
    // ---------------------------------------------------------------------------------------

    public static final class Fly extends CreatureAnimator {
        private ModelPart rig, body, abdomen, head, wingR, wingL;
        /**
         * leg[0..2] are the right legs and leg[3..5] the left, each side ordered front to back by
         * index.
         */
        private final ModelPart[] leg = new ModelPart[6];

        @Override
        protected void setup() {
            rig = b("rig"); body = b("body"); abdomen = b("abdomen"); head = b("head");
            wingR = b("wing_r"); wingL = b("wing_l");
            final String[] s = {"r", "l"};
            for (int sd = 0; sd < 2; sd++)
                for (int i = 0; i < 3; i++) leg[sd * 3 + i] = b("leg_" + s[sd] + i);
        }

        @Override
        public void animate(CreepyRenderState s, float bodyYaw, float headPitch) {
            final float t = s.time;
            final boolean dying = s.dying > 0;
            // A dart is action 1 while alive; dt turns it into a 0/1 weight for the terms below.
            final boolean dart = s.action == 1 && !dying;
            final float dt = dart ? 1f : 0f;

            if (dying) {
                // flips over, wings fold, legs twitch then still
                final float d = s.dying;
                // The flip eases in over dying ticks 0–8 while the wings fold in.
                final float over = smooth(phase(d, 0, 8));
                // fallAbout takes 2.984513·over as its second angle with an offset of -4.2,
                // turning the rig over as over reaches 1.
                KillerAnimators.fallAbout(rig, 0, 2.984513f * over, 0, -4.2f, 0);
                rot(wingR, 0, 0.9f * over, 0.3f * over); rot(wingL, 0, -0.9f * over, -0.3f * over);
                for (int i = 0; i < 6; i++) {
                    final float sd = i < 3 ? -1f : 1f;
                    // The legs fold by 0.9 toward their own side, and their twitches fade linearly
                    // over ticks 8–24.
                    rot(leg[i], 0, 0, sd * 0.9f * over + CreatureAnimator.twitch(t + i, 0.5f, 0.6f, 0.4f) * (1f - CreatureAnimator.phase(d, 8, 24)));
                }
                // Dying returns here, so none of the flight poses below run.
                return;
            }

            // Wings beat all the time; faster and with less sweep on a dart.
            final float wb = pace(s, 0, 4.6f + 1.5f * dt);
            // Flap amplitude drops from 0.85 to 0.5 on a dart: faster, shallower beats.
            final float flap = sin(wb) * (0.85f - 0.35f * dt);
            // The wings mirror each other in yaw and roll and keep a 0.1 roll offset; on a dart
            // they sweep back by 0.15.
            rot(wingR, 0, -0.15f * dt + sin(wb + 0.6f) * 0.12f, flap + 0.1f);
            rot(wingL, 0, 0.15f * dt - sin(wb + 0.6f) * 0.12f, -flap - 0.1f);

            // Hover bob and sway; pitches forward on a dart.
            final float hv = pace(s, 1, 0.45f);
            move(body, 0, sin(hv) * 0.6f + sin(t * 1.7f) * 0.15f, 0);
            // The body pitches forward 0.55 on a dart and follows 0.3 of the head pitch on top of
            // the hover sway.
            rot(body, 0.55f * dt + sin(hv + 1f) * 0.06f + headPitch * 0.3f, 0, sin(hv * 0.7f) * 0.08f);

            // Abdomen pulsing and a twitching head.
            final float bl = pace(s, 2, 0.3f);
            // Cubing the positive half of a slow sine makes the abdomen swell by up to 6% in short
            // pulses and stay at rest for the other half.
            scale(abdomen, 1f + 0.06f * (float) Math.pow(Math.max(0f, sin(bl)), 3));
            rot(abdomen, sin(t * 0.4f) * 0.08f - 0.2f * dt, 0, 0);
            rot(head, CreatureAnimator.twitch(t, 0.8f, 0.4f, 0.25f), bodyYaw * 0.4f + CreatureAnimator.twitch(t + 2f, 0.9f, 0.4f, 0.3f), 0);

            // Six legs tuck on a dart, the front pair most.
            for (int i = 0; i < 6; i++) {
                final float sd = i < 3 ? -1f : 1f;
                // k is the leg's position front to back on its side; the front pair (k 0) tucks
                // 1.6 times as far on a dart.
                final int k = i % 3;
                rot(leg[i], -0.5f * dt * (k == 0 ? 1.6f : 1f) + sin(t * 0.3f + i) * 0.1f, 0,
                        -sd * 0.15f * dt + CreatureAnimator.twitch(t + i * 1.7f, 0.9f, 0.3f, 0.3f));
            }
        }

        // Airborne: no ground snap, no planted feet.
        @Override protected boolean grounded() { return false; }
        /**
         * No planted feet while airborne.
         */
        @Override protected float plantWeight(CreepyRenderState s) { return 0f; }
        @Override protected boolean liftsOutOfGround(CreepyRenderState s) { return false; }
    }
}
