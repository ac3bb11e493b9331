/*
 * Poses three creature rigs each frame: a four-legged runner, a warden with four heads and four
 * mouths, and a detachable extra arm. Each nested animator extends CreatureAnimator, looks up its
 * named model parts in setup, then in animate reads one CreepyRenderState (time, walk position,
 * aggro, current move and its frame count, attack progress, dying progress). From that state it
 * layers idle motion, gait, move poses, an attack swing and a death pose onto the parts. Each
 * layer is weighted by envelopes built from smooth, phase and bump. The runner and warden sum jaw
 * openings through the frame and clamp them only at the end. While dying, every animator treats
 * the move as 0, so the move poses give way to the death pose.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.entity.ShelterWarden;

/**
 * Only a holder for the nested animators; the private constructor keeps it from being
 * instantiated.
 */
public final class ShelterAnimators {
    private ShelterAnimators() {
    }

    /**
     * Gait, idle and move poses for a four-legged runner with three-segment legs, a nine-segment
     * tail, split jaws, spine spurs and claws.
     */
    public static final class Runner extends CreatureAnimator {
        /**
         * Setup reads tail_0 through tail_8 with this count, and the tail loops in animate use it
         * too, so the model's tail segments and this value must agree.
         */
        private static final int TAIL = 9;
        private ModelPart rig, body, chest, pelvis, ridge, neck, head, jawR, jawL, blade;
        private final ModelPart[] tail = new ModelPart[TAIL];
        /**
         * Side 0 is right and 1 is left, so leg[0] is the right foreleg and leg[3] the left hind
         * leg.
         */
        private final ModelPart[][] leg = new ModelPart[4][3];   // 0..1 front, 2..3 hind; upper, middle, lower segment
        private final ModelPart[] spur = new ModelPart[7];
        /**
         * First index is the side (0 right, 1 left), second the claw 0 to 3 on that side.
         */
        private final ModelPart[][] claw = new ModelPart[2][4];

        @Override
        protected void setup() {
            rig = b("rig"); body = b("body"); chest = b("chest"); pelvis = b("pelvis");
            ridge = b("ridge"); neck = b("neck"); head = b("head");
            jawR = b("jaw_r"); jawL = b("jaw_l"); blade = b("tail_blade");
            for (int i = 0; i < TAIL; i++) tail[i] = b("tail_" + i);
            // For side s the front segments go into leg[s] and the hind segments into leg[2 + s],
            // which keeps front-before-hind indexing for the gait loop.
            String[] side = {"r", "l"};
            for (int s = 0; s < 2; s++) {
                leg[s][0] = b("arm_" + side[s]);
                leg[s][1] = b("fore_" + side[s]);
                leg[s][2] = b("hand_" + side[s]);
                leg[2 + s][0] = b("leg_" + side[s]);
                leg[2 + s][1] = b("shin_" + side[s]);
                leg[2 + s][2] = b("foot_" + side[s]);
                for (int k = 0; k < 4; k++) claw[s][k] = b("claw_" + side[s] + k);
            }
            for (int i = 0; i < 7; i++) spur[i] = b("sr_spur_" + i);
        }

        @Override
        protected boolean grounded() {
            return true;
        }

        /** Runner stays planted unless dying, stalking, or in move 1, 40 or 41. */
        @Override
        protected float plantWeight(CreepyRenderState s) {
            // Returns only 0 or 1. The action 1 case is the same state that rears the whole rig in
            // animate.
            return (s.dying > 0.0F || s.move == 40 || s.move == 41
                    || s.move == 1 || s.action == 1) ? 0.0F : 1.0F;
        }

        @Override
        protected float restsOnWhole(CreepyRenderState s) {
            // Follows the same 2-to-14 dying window as the buckle in the death pose, so resting on
            // the whole body grows in step with the tip-over.
            return s.dying > 0.0F ? smooth(phase(s.dying, 2f, 14f)) : 0.0F;
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time; boolean dying = s.dying > 0.0F;
            // Forcing move to 0 while dying routes the switch to its empty default, so no move
            // pose fights the death pose.
            int move = dying ? 0 : s.move;
            float mt = s.moveTime, a = s.aggro, wa = walkAmount(s);
            float run = a * wa;                         // 0 walking -> 1 at a charging gallop
            // With no aggro the stride factor is 0.55, and at full aggro it is 0.80, so a walkPos
            // of 10 gives p = 5.5 or 8 and the legs cycle faster when aggressive.
            float stride = 0.55f + 0.25f * a;
            float p = s.walkPos * stride;

            // baseline: a slightly open, drifting jaw
            float open = 0.12f + 0.08f * noise(t * 0.12f);
            // The move, attack and death branches only adjust tailSet and tw. The tail loop near
            // the end applies them, so those branches must run before it.
            float tailSet = 0f, tw = 1f;                        // tail base lift, wave strength
            float legAmp = wa * (dying ? 0f : 1f);              // no gait while dying

            // legs: a walk moves opposite diagonals together; a gallop puts the hind pair nearly half a
            // cycle behind the front pair, with a small offset between left and right
            float gallop = run;
            for (int i = 0; i < 4; i++) {
                boolean f = i < 2;                              // front pair
                float lag;
                // At a gallop the lags are 0, 0.35, 2.8274333 and 2.8274333 + 0.35 for legs 0 to
                // 3. In a walk, legs 0 and 3 share lag 0 and legs 1 and 2 share π.
                if (gallop > 0.5f) lag = (f ? 0f : 2.8274333f) + ((i % 2) == 0 ? 0f : 0.35f);
                else lag = (i == 0 || i == 3) ? 0f : (float) Math.PI;       // walk: opposite diagonals
                float ph = p * 2f + lag;
                // Swing and lift both scale by legAmp, so zero walk amount or dying leaves the
                // legs unmoved. The max(0, cos) keeps the fold to the half cycle where the cosine
                // is positive.
                float swing = sin(ph) * (0.45f + 0.25f * gallop) * legAmp;
                float lift = Math.max(0f, cos(ph)) * (0.5f + 0.3f * gallop) * legAmp;
                if (f) {
                    rot(leg[i][0], swing, 0f, 0f);
                    rot(leg[i][1], -lift * 0.9f, 0f, 0f);           // forearm folds on the lift
                    rot(leg[i][2], lift * 0.6f, 0f, 0f);            // the hand curls down
                } else {
                    rot(leg[i][0], swing, 0f, 0f);
                    rot(leg[i][1], lift * 0.8f, 0f, 0f);            // the shin brings the foot up
                    rot(leg[i][2], -lift * 0.5f, 0f, 0f);           // the foot tucks under the shin
                }
            }
            // body: bobs and rolls with the gait, pitching and bouncing harder at a gallop
            rot(body, sin(p * 4f) * 0.040f * legAmp + 0.060f * gallop * sin(p * 2f),
                    sin(p * 2f) * 0.050f * legAmp * (1f - gallop), 0f);
            // Drops the body by up to 0.8 on y, twice per leg cycle, only in proportion to gallop.
            move(body, 0f, -Math.abs(sin(p * 2f)) * 0.8f * gallop, 0f);
            // chest and pelvis counter-rotate with the gallop
            rot(chest, -sin(p * 2f) * 0.08f * gallop, 0f, 0f);
            rot(pelvis, sin(p * 2f) * 0.08f * gallop, 0f, 0f);
            // breath + a slow weight shift, fading out while it walks
            float breathe = sin(t * 0.13f), slant = sin(t * 0.05f) * (1f - legAmp);
            rot(body, 0.020f * breathe, 0f, 0.040f * slant);
            // The two forelegs take opposite shares of the slant, so one reaches while the other
            // draws back.
            rot(leg[0][0], 0.060f * slant, 0f, 0f); rot(leg[1][0], -0.060f * slant, 0f, 0f);

            // idle twitches on neck and head; the head follows the look direction
            rot(neck, twitch(t, 1.4f, 0.40f, 0.30f), 0f, 0f);
            rot(head, -0.25f * a + twitch(t + 3f, 1.1f, 0.45f, 0.35f),
                    yaw * 0.6f + twitch(t + 5f, 1.7f, 0.40f, 0.30f),
                    twitch(t + 7f, 2.1f, 0.40f, 0.40f));
            // A second neck turn adds the look direction. The neck takes 0.3 of the yaw and the
            // head 0.6.
            rot(neck, pitch * 0.5f, yaw * 0.3f, 0f);
            // claws twitch idly
            for (int sd = 0; sd < 2; sd++) for (int k = 0; k < 4; k++)
                rot(claw[sd][k], twitch(t + k * 3f + sd * 7f, 1.3f, 0.35f, 0.30f), 0f, 0f);
            // spine spurs: a slow ripple, swinging more the harder it runs
            for (int i = 0; i < 7; i++)
                rot(spur[i], sin(t * 0.2f + i * 0.6f) * 0.05f + sin(p * 2f + i * 0.5f) * 0.12f * gallop, 0f, 0f);

            // Example: at full aggro and full gallop, with sin(p * 2) = 1, the jaw gains 0.3 + 0.4
            // = 0.7 over its baseline before the clamp.
            open += 0.30f * a + 0.40f * gallop * (0.5f + 0.5f * sin(p * 2f));   // snaps in time with the stride
            // Action 1 rears the whole rig back and lifts it, and lowers the tail base through
            // tailSet. It is skipped while dying.
            if (s.action == 1 && !dying) {
                rot(rig, -1.35f, 0f, 0f);
                move(rig, 0f, -6f, 0f); tailSet -= 0.3f;
            }
            switch (move) {
                case 1 -> {      // rises from low down, shaking, tail held high
                    // Stagger ramps over move frames 0 to 28. Every effect here is scaled by 1 -
                    // stagger, so the shake, lift, raised tail and wide jaw all fade as it stands.
                    float stagger = smooth(phase(mt, 0f, 28f));
                    float flail = (1f - stagger) * 0.15f;
                    move(body, 0f, 4f * (1f - stagger), 0f);
                    rot(body, sin(t * 3f) * flail, 0f, sin(t * 2.6f) * flail);
                    tailSet += 1.6f * (1f - stagger);
                    for (int i = 1; i < TAIL; i++) rot(tail[i],
                            0.70f * (1f - stagger), 0f, 0f);   // tail arcs high behind
                    open += 0.8f * (1f - stagger);
                }
                case 2 -> {       // tall and screaming
                    // Rear is the product of a rise over frames 0 to 5 and a fall over 20 to 26,
                    // so the scream pose holds between them.
                    float rear = smooth(phase(mt, 0f, 5f)) * (1f - smooth(phase(mt, 20f, 26f)));
                    rot(body, -0.35f * rear, 0f, 0f);
                    rot(leg[0][0], 0.30f * rear, 0f, 0f); rot(leg[1][0], 0.30f * rear, 0f, 0f);
                    rot(neck, -0.30f * rear, 0f, 0f);
                    rot(head, -0.40f * rear + sin(t * 3f) * 0.08f * rear, 0f, 0f);
                    open += 1.2f * rear; tailSet += 1.1f * rear;
                }
                case 40 -> {       // a leap: crouch, fly forward, land
                    // With jig 8, the crouch ramps over frames 0 to 8 and releases over 8 to 10.
                    // The flight ramps in over 8 to 11 and out over 17 to 23. The landing bump
                    // spans 17 to 26.
                    int jig = 8;
                    float crouch = smooth(phase(mt, 0f, jig)) * (1f - smooth(phase(mt, jig, jig + 2f)));
                    float fly = smooth(phase(mt, jig, jig + 3f))
                            * (1f - smooth(phase(mt, jig + 9f, jig + 15f)));     // mid-air dwell
                    float squash = bump(mt, jig + 9f, jig + 18f);                // landing absorbs the fall
                    move(body, 0f, 2.5f * crouch + 1.5f * squash, 0f);
                    rot(body, 0.15f * crouch - 0.15f * fly, 0f, 0f);    // folds under, nose down at apex
                    // hind legs coil up under, then push out in the air
                    rot(leg[2][0], -0.7f * crouch + 0.9f * fly, 0f, 0f);
                    rot(leg[3][0], -0.7f * crouch + 0.9f * fly, 0f, 0f);
                    rot(leg[2][1], 0.6f * crouch - 0.5f * fly, 0f, 0f);
                    rot(leg[3][1], 0.6f * crouch - 0.5f * fly, 0f, 0f);
                    rot(leg[0][0], 0.3f * crouch - 1.2f * fly, 0f, 0.1f * fly);  // front legs spread in the air
                    rot(leg[1][0], 0.3f * crouch - 1.2f * fly, 0f, -0.1f * fly);
                    rot(leg[0][1], -0.4f * crouch + 0.4f * fly, 0f, 0f);
                    rot(leg[1][1], -0.4f * crouch + 0.4f * fly, 0f, 0f);
                    rot(head, -0.3f * fly, 0f, 0f);
                    open += 0.4f * crouch + 1.1f * fly;
                    tailSet += -0.4f * crouch - 0.2f * fly;
                    // Lowering tw damps the idle tail wave in flight, down to 0.2 of normal at
                    // full flight.
                    tw = 1f - 0.8f * fly;
                }
                case 41 -> {       // winds up, spins the whole body once around, then settles
                    // With sweep 11, the wind-up runs over frames 0 to 7 and releases over 7 to 9.
                    // The turn ramps over 7 to 15 and the settle over 15 to 22.
                    int sweep = 11;
                    float wind = smooth(phase(mt, 0f, sweep - 4f))
                            * (1f - smooth(phase(mt, sweep - 4f, sweep - 2f)));
                    float swing = smooth(phase(mt, sweep - 4f, sweep + 4f));
                    float settle = smooth(phase(mt, sweep + 4f, 22f));
                    float q = Math.max(wind, bump(mt, sweep - 4f, sweep + 6f));      // 0 idle .. 1 spinning
                    // The yaw reaches 2π as the swing completes and stays at 2π as settle takes
                    // over (2π·1·0 + 2π·1). The spin therefore ends a full turn round instead of
                    // unwinding back to zero.
                    rot(rig, 0f, -0.6f * wind + (float) Math.PI * 2f * swing * (1f - settle)
                            + (float) Math.PI * 2f * settle, 0f);
                    move(body, 0f, 1.5f * q, 0f);          // crouches low through the spin
                    tailSet += -0.55f * q; tw = 1f - 0.9f * q;
                    open += 0.6f * q;
                }
                default -> {
                }
            }
            if (s.attack > 0f && !dying) {
                // firstSide picks which forelimb strikes, and armP and foreP are that side's upper
                // and middle segments.
                float amt = s.attack; boolean right = firstSide(s, 14f);
                ModelPart armP = right ? leg[0][0] : leg[1][0];
                ModelPart foreP = right ? leg[0][1] : leg[1][1];
                // The windup envelope falls over 0.35 to 0.6 while the strike rises over the same
                // span, so the arm hands over from cocking to striking. The strike then fades over
                // 0.7 to 1.
                float windup = smooth(phase(amt, 0f, 0.35f)) * (1f - smooth(phase(amt, 0.35f, 0.6f)));
                float strike = smooth(phase(amt, 0.35f, 0.6f)) * (1f - smooth(phase(amt, 0.7f, 1f)));
                rot(armP, -1.4f * windup + 0.2f * strike, 0f, (right ? 0.3f : -0.3f) * windup);
                rot(foreP, -0.8f * windup, 0f, 0f);
                rot(body, -0.15f * windup + 0.1f * strike, 0f, 0f); open += 0.8f * windup;
            }
            if (dying) {
                float d = s.dying;
                // Buckle ramps over dying 2 to 14, and the legs crumple over 10 to 30. The writhe
                // ramps over 6 to 20 and fades out over 30 to 42.
                float buckle = smooth(phase(d, 2f, 14f));
                float crumple = smooth(phase(d, 10f, 30f));
                float writhe = phase(d, 6f, 20f) * (1f - smooth(phase(d, 30f, 42f)));
                // tip it over; the legs fold in and the tail lashes
                KillerAnimators.fallAbout(rig, 0f, 1.45f * buckle, 0f, 0f, 0f);
                for (int i = 0; i < 4; i++) {
                    // Front legs (i < 2) fold with the opposite sign to hind legs, for both the
                    // upper and middle segments.
                    rot(leg[i][0], (i < 2 ? -0.9f : 0.9f) * crumple, 0f, 0f);
                    rot(leg[i][1], (i < 2 ? 1.2f : -1f) * crumple, 0f, 0f);
                }
                // tw is replaced rather than scaled, so the tail wave follows the writhe: three
                // times normal strength at its peak, and still once it fades.
                tailSet += 0.30f * crumple; tw = writhe * 3f; open += 0.9f * buckle * (1f - crumple * 0.6f);
            }
            // tail: an idle wave that grows toward the tip, plus a travelling wave with the gallop
            float sway = 0.08f + 0.10f * gallop;                                     // lazy idle; brisk when running
            for (int i = 0; i < TAIL; i++) {
                float shape = 0.06f + 0.02f * i;                                  // whip bigger toward the tip
                // While dying, t * 0.8 is added to the phase, which speeds the tail wave up.
                float idle = sin(t * sway * 6f - i * 0.6f + (dying ? t * 0.8f : 0f)) * shape * tw;
                float drag = sin(p * 2f - i * 0.5f) * 0.060f * gallop;                // it trails the stride
                // The base segment takes 0.35 of tailSet plus a gallop tuck. The other segments
                // take 0.10 each, so the tail arcs along its length.
                rot(tail[i], (i == 0 ? -0.35f * tailSet - 0.20f * gallop : -0.10f * tailSet) + drag, idle, 0f);
            }
            rot(blade, sin(t * 0.3f) * 0.1f * tw, 0f, 0f);
            // Clamps the summed jaw opening to 0 to 1.25. For example, 1.6 becomes 1.25, which
            // turns each jaw half by 0.9 × 1.25 = 1.125 in yaw.
            float o = Math.max(0f, Math.min(1.25f, open));
            rot(jawR, 0f, 0.90f * o, 0.22f * o); rot(jawL, 0f, -0.90f * o, -0.22f * o);
            // The ridge is set to zero rotation every frame.
            rot(ridge, 0f, 0f, 0f);
        }
    }

    /** Four-headed warden; each head has its own jaw. */
    public static final class Warden extends CreatureAnimator {
        /**
         * Pose logic for the warden: a four-legged mass under an upper body with a main trunk head
         * and three side heads, plus side arms and frozen parts.
         */
        private ModelPart rig, mass, warden, wChest, armR, armL, foreR, foreL;
        private final ModelPart[] leg = new ModelPart[4];
        private final ModelPart[] shin = new ModelPart[4];
        private final ModelPart[] neck = new ModelPart[4];        // neck[0] = main trunk
        /**
         * Only entries 1 to 3 are assigned and read. Entry 0 stays null because the trunk has no
         * second neck segment.
         */
        private final ModelPart[] neckB = new ModelPart[4];
        private final ModelPart[] head = new ModelPart[4];        // head[0] pairs neck[0]
        private final ModelPart[] jaw = new ModelPart[4], jawR = new ModelPart[4], jawL = new ModelPart[4];
        private final ModelPart[] sarm = new ModelPart[4], sfore = new ModelPart[4];
        private final ModelPart[] frozen = new ModelPart[5];
        private final ModelPart[][] finger = new ModelPart[2][4];
        /**
         * Per-head jaw opening shared between animate and the move helpers. Animate resets it at
         * the start of each frame, the helpers and the attack and death branches add to it, and
         * the final loop clamps it.
         */
        private final float[] open = new float[4];

        @Override
        protected void setup() {
            rig = b("rig"); mass = b("mass"); warden = b("warden"); wChest = b("w_chest");
            armR = b("w_arm_r"); armL = b("w_arm_l"); foreR = b("w_fore_r"); foreL = b("w_fore_l");
            // Leg order is front-right, front-left, back-right, back-left. The gait pairs indices
            // 0 and 3, so front-right moves with back-left.
            String[] l = {"fr", "fl", "br", "bl"};
            for (int i = 0; i < 4; i++) {
                leg[i] = b("leg_" + l[i]); shin[i] = b("shin_" + l[i]);
                sarm[i] = b("sarm_" + i); sfore[i] = b("sarm_" + i + "_fore");
            }
            // neck[0]/head[0] are the main trunk; side heads 1..3 each have two neck segments
            head[0] = b("head_0"); neck[0] = b("w_neck");
            for (int i = 0; i < 4; i++) {
                if (i > 0) {
                    neck[i] = b("neck_" + i); neckB[i] = b("neck_" + i + "b"); head[i] = b("head_" + i);
                }
                // The jaw loop runs over index 0 as well, so the trunk head also gets a jaw and
                // two jaw halves.
                jaw[i] = b("h" + i + "_jaw"); jawR[i] = b("h" + i + "_jaw_r"); jawL[i] = b("h" + i + "_jaw_l");
            }
            for (int i = 0; i < 5; i++) frozen[i] = b("sw_frozen_" + i);
            String[] sd = {"r", "l"};
            for (int s = 0; s < 2; s++) for (int k = 0; k < 4; k++) finger[s][k] = b("w_finger_" + sd[s] + k);
        }

        /** Warden stays planted unless dying or in move 1. */
        @Override
        protected float plantWeight(CreepyRenderState s) {
            return (s.dying > 0.0F || s.move == 1) ? 0.0F : 1.0F;
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time; boolean dying = s.dying > 0.0F;
            int move = dying ? 0 : s.move;
            float mt = s.moveTime, a = s.aggro, wa = walkAmount(s);
            // Half the walk position drives the gait, slower than the runner's 0.55 to 0.8 stride
            // factor.
            float p = s.walkPos * 0.5f;

            // Assigns rather than adds, which clears whatever the previous frame left in open.
            // Each head is offset by i × 3 in the noise so the mouths drift apart.
            for (int i = 0; i < 4; i++) open[i] = 0.10f + 0.08f * noise(t * 0.1f + i * 3f) + 0.2f * a;   // resting mouth-gap
            // legs: a walk moving opposite diagonals together
            for (int i = 0; i < 4; i++) {
                float lag = (i == 0 || i == 3) ? 0f : (float) Math.PI;
                float ph = p * 2f + lag;
                rot(leg[i], sin(ph) * 0.35f * wa, 0f, 0f);
                // The shin folds where -cos is positive, the opposite half of the cycle from the
                // runner's lift.
                rot(shin[i], Math.max(0f, -cos(ph)) * 0.5f * wa, 0f, 0f);
            }
            rot(mass, 0.03f * sin(p * 4f) * wa, 0f, sin(p * 2f) * 0.06f * wa);
            move(mass, 0f, -Math.abs(sin(p * 2f)) * 0.6f * wa, 0f);
            // it breathes: the body slowly swells and sinks, faster with aggro
            float chestHeave = sin(pace(s, 0, 0.09f + 0.05f * a));
            // At the top of a breath (chestHeave = 1), x and z scale to 1.025 while y drops to
            // 0.988, so the mass swells sideways as it sinks.
            mass.xScale = 1f + 0.025f * chestHeave; mass.zScale = 1f + 0.025f * chestHeave;
            mass.yScale = 1f - 0.012f * chestHeave;
            // the upper body sways slowly
            rot(warden, 0.05f * sin(t * 0.06f), 0.10f * sin(t * 0.04f), 0.06f * sin(t * 0.05f));
            rot(head[0], -0.15f * a + twitch(t, 1.5f, 0.35f, 0.30f),
                    yaw * 0.6f, twitch(t + 2f, 2.2f, 0.30f, 0.30f));
            rot(armR, -0.2f * a + 0.06f * sin(t * 0.07f), 0f, 0.1f * sin(t * 0.05f));
            rot(armL, -0.2f * a + 0.06f * sin(t * 0.07f + 1f), 0f, -0.1f * sin(t * 0.05f + 1f));
            // side heads each take their own life: turns, nods, twitches
            for (int i = 1; i < 4; i++) {
                rot(neck[i], 0.15f * sin(t * 0.05f + i * 2f), 0.25f * sin(t * 0.04f + i * 1.3f), 0f);
                rot(neckB[i], 0.15f * sin(t * 0.07f + i), 0.15f * sin(t * 0.06f + i * 2f), 0f);
                rot(head[i], twitch(t + i * 4f, 1.6f, 0.40f, 0.40f),
                        twitch(t + i * 5f, 1.9f, 0.40f, 0.30f), 0.1f * sin(t * 0.09f + i));
            }
            // side arms float at their own pace; the frozen parts only twitch
            for (int i = 0; i < 4; i++) {
                rot(sarm[i], 0.2f * sin(t * 0.08f + i * 1.7f), 0f, 0.12f * sin(t * 0.06f + i));
                rot(sfore[i], -0.3f - 0.25f * sin(t * 0.1f + i * 2.3f), 0f, 0f);
            }
            for (int i = 0; i < 5; i++)
                rot(frozen[i], twitch(t + i * 6f, 1.2f, 0.30f, 0.25f), 0f,
                        twitch(t + i * 2f, 1.7f, 0.30f, 0.20f));
            // fingers flex
            for (int sd = 0; sd < 2; sd++) for (int k = 0; k < 4; k++)
                rot(finger[sd][k], 0.3f * noise(t * 0.08f + k + sd * 5f) + twitch(t + k * 2f, 1.4f, 0.40f, 0.30f),
                        0f, 0f);

            // ---- attack beats ----
            switch (move) {
                // The helpers add to the same parts and open array after the baseline pose, and
                // before the attack, death and jaw clamp steps that follow.
                case 1 -> emerge(t, mt);
                case 2 -> slam(t, mt, wa, p);
                case 3 -> mouths(t, mt);
                case 4 -> grabs(t, mt);
                case 5 -> flood(t, mt);
                case 6 -> dazed(t, mt);
                case 7 -> shocked(t, mt);
                default -> {
                }
            }
            if (s.attack > 0f && !dying) {
                float amt = s.attack;          // the right arm rears up and swings down
                // Rear falls over 0.4 to 0.6 while the slam rises over the same span. The slam
                // then fades over 0.7 to 1.
                float rear = smooth(phase(amt, 0f, 0.4f)) * (1f - smooth(phase(amt, 0.4f, 0.6f)));
                float slam = smooth(phase(amt, 0.4f, 0.6f)) * (1f - smooth(phase(amt, 0.7f, 1f)));
                rot(armR, -2.6f * rear - 1.0f * slam, 0f, 0.3f * rear);
                rot(foreR, -0.5f * rear, 0f, 0f);
                rot(wChest, -0.2f * rear + 0.25f * slam, 0f, 0f);
                open[0] += 0.8f * rear;
            }
            if (dying) {
                // it comes down with a shudder, sinks, and the side heads sag one after another
                float d = s.dying;
                float sink = smooth(phase(d, 4f, 24f));
                float lie = smooth(phase(d, 16f, 40f));
                // Shudder uses unsmoothed ramps: in over dying 0 to 8 and out over 40 to 60.
                float shudder = phase(d, 0f, 8f) * (1f - phase(d, 40f, 60f));
                move(mass, 0f, 8f * sink, 0f);
                for (int i = 0; i < 4; i++) {            // legs fold and slide under
                    rot(leg[i], (i < 2 ? -0.9f : 0.9f) * sink, 0f, (i % 2 == 0 ? 0.5f : -0.5f) * sink);
                    rot(shin[i], 1.2f * sink, 0f, 0f);
                }
                rot(mass, 0.12f * lie + sin(t * 2.5f) * 0.03f * shudder, 0f,
                        sin(t * 2.1f) * 0.04f * shudder);
                rot(warden, 0.7f * lie, 0f, 0.2f * lie);
                rot(head[0], 0.5f * lie, 0f, 0.3f * lie);
                rot(armR, 0.4f * lie, 0f, 0.3f * lie);            // arms hang
                rot(armL, 0.4f * lie, 0f, -0.3f * lie);
                // each side neck sags in turn, its mouth hanging open
                for (int i = 1; i < 4; i++) {
                    // Each side head sags eight frames after the one before: head 1 over dying 26
                    // to 38, head 2 over 34 to 46, head 3 over 42 to 54.
                    float sag = smooth(phase(d, 18f + i * 8f, 30f + i * 8f));
                    rot(neck[i], 0.9f * sag, 0f, 0f);
                    rot(neckB[i], 0.5f * sag, 0f, 0f);
                    // Blends the live opening toward 0.7 by sag, so a fully sagged head hangs at
                    // 0.7 whatever its idle opening was.
                    open[i] = open[i] * (1f - sag) + 0.7f * sag;
                }
                for (int i = 0; i < 4; i++) rot(sarm[i], 0.6f * lie, 0f, 0f);
            }
            for (int i = 0; i < 4; i++) {
                // Clamps each head separately to 0 to 1.25 before posing its jaw and the two jaw
                // halves.
                float o = Math.max(0f, Math.min(1.25f, open[i]));
                rot(jawR[i], 0f, 0.95f * o, 0.24f * o);
                rot(jawL[i], 0f, -0.95f * o, -0.24f * o);
                rot(jaw[i], 0.22f * o, 0f, 0f);
            }
        }

        /**
         * The mass rises from 9 units down over move frames 4 to 44. The side arms tear free one
         * by one, then the side necks lift. A roar that opens every mouth spans frames 44 to 76.
         */
        private void emerge(float t, float mt) {
            int hold = 80;
            float surface = smooth(phase(mt, 4f, 44f));
            float strain = (1f - phase(mt, 0f, 46f)) * 0.08f;
            float roar = bump(mt, 44f, hold - 4f);
            move(mass, 0f, 9f * (1f - surface), 0f);
            rot(mass, 0.25f * (1f - surface) + sin(t * 3.1f) * strain, 0f, sin(t * 2.7f) * strain);
            rot(warden, 0.9f * (1f - smooth(phase(mt, 20f, 44f))) - 0.3f * roar, 0f, 0f);
            for (int i = 0; i < 4; i++) {
                // Side arm i frees over frames 8 + 6i to 18 + 6i, so arm 0 finishes at 18 and arm
                // 3 at 36.
                float tear = smooth(phase(mt, 8f + i * 6f, 18f + i * 6f));
                rot(sarm[i], -1.2f * (1f - tear) + 0.6f * tear * sin(t * 1.3f + i), 0f, 0f);
            }
            for (int i = 1; i < 4; i++) {
                // Side neck i lifts over 20 + 6i to 30 + 6i: head 1 over 26 to 36, head 3 over 38
                // to 48.
                float up = smooth(phase(mt, 20f + i * 6f, 30f + i * 6f));
                rot(neck[i], 1.0f * (1f - up) - 0.4f * roar, 0f, 0f);
            }
            rot(armR, -2.2f * roar, 0f, 0.6f * roar);
            rot(armL, -2.2f * roar, 0f, -0.6f * roar);
            for (int i = 0; i < 4; i++) open[i] += 1.2f * roar;
        }

        private void slam(float t, float mt, float wa, float p) {
            int ts = 18;
            // Two bumps, over frames 2 to 8 and 8 to 14, match the raise of leg 0 and then leg 1.
            float stamp = bump(mt, 2f, 8f) + bump(mt, 8f, 14f);          // the two-stamp wind-up
            float windup = smooth(phase(mt, 12f, ts));
            float charge = smooth(phase(mt, ts, ts + 3f));
            rot(leg[0], -0.6f * bump(mt, 2f, 8f), 0f, 0f);      // raise one forefoot, plant it
            rot(leg[1], -0.6f * bump(mt, 8f, 14f), 0f, 0f);
            rot(mass, -0.15f * stamp + 0.3f * windup, 0f, 0f);
            move(mass, 0f, 1.5f * windup, 0f);
            // The charge ramps in over frames 18 to 21. The legs then cycle on time (t * 0.9)
            // rather than on walk position, so they gallop whether or not the entity covers
            // ground.
            float gallop = charge;                         // sprint, do not walk
            for (int i = 0; i < 4; i++) {
                float lag = (i == 0 || i == 3) ? 0f : (float) Math.PI;
                float ph = t * 0.9f + lag;
                rot(leg[i], sin(ph) * 0.6f * gallop, 0f, 0f);
                rot(shin[i], Math.max(0f, -cos(ph)) * 0.7f * gallop, 0f, 0f);
            }
            rot(warden, 0.5f * windup, 0f, 0f);
            rot(armR, -1.5f * gallop, 0f, 0.2f * gallop);
            rot(armL, -1.5f * gallop, 0f, -0.2f * gallop);
            for (int i = 1; i < 4; i++) rot(neck[i], -0.3f * gallop, 0f, 0f);
            for (int i = 0; i < 4; i++) open[i] += 0.9f * gallop + 0.4f * windup;
        }

        private void mouths(float t, float mt) {
            // each head OPENS a beat before it bites (the draw), then strikes, on its own bite frame
            int[] bites = ShelterWarden.BITES;
            for (int k = 0; k < 4; k++) {
                // Maps step k to a head index, so BITES[3] times the trunk (head 0).
                int i = new int[]{3, 1, 2, 0}[k];            // head order, trunk last
                int bite = bites[k];
                // Draw ramps over bite - 6 to bite - 2 and releases over the last two frames
                // before the bite, as the lunge rises over the same span.
                float draw = smooth(phase(mt, bite - 6f, bite - 2f))
                        * (1f - smooth(phase(mt, bite - 2f, bite)));
                float lunge = smooth(phase(mt, bite - 2f, bite))
                        * (1f - smooth(phase(mt, bite + 2f, bite + 7f)));
                if (i == 0) {
                    rot(wChest, -0.3f * draw + 0.5f * lunge, 0f, 0f);
                    rot(head[0], -0.3f * draw + 0.3f * lunge, 0f, 0f);
                } else {
                    rot(neck[i], 0.5f * draw - 0.8f * lunge, 0f, 0f);
                    rot(neckB[i], 0.4f * draw - 0.5f * lunge, 0f, 0f);
                    rot(head[i], -0.3f * draw + 0.3f * lunge, 0f, 0f);
                }
                // At full draw a mouth gains 1.2. At full lunge it gives back 0.2, closing
                // slightly as it strikes.
                open[i] += 1.2f * draw - 0.2f * lunge;       // well-open wind, slight close on the strike
            }
            rot(mass, 0f, 0.15f * sin(mt * 0.4f), 0f);
        }

        private void grabs(float t, float mt) {
            // CockBack ramps over frames 0 to 10 and hands over to windup during 10 to 13. Windup
            // holds until 19 and releases by frame 34.
            int swing = 13, recover = 34;                       // strike frame, end of recovery
            float cockBack = smooth(phase(mt, 0f, swing - 3f)) * (1f - smooth(phase(mt, swing - 3f, swing)));
            float windup = smooth(phase(mt, swing - 3f, swing))
                    * (1f - smooth(phase(mt, swing + 6f, recover)));
            rot(mass, -0.3f * cockBack + 0.2f * windup, 0f, 0f);    // reared, then pitches forward
            rot(leg[0], -0.5f * cockBack, 0f, 0f); rot(leg[1], -0.5f * cockBack, 0f, 0f);
            // the arms rear high, then drive forward through the strike
            rot(armR, -2.9f * cockBack - 0.6f * windup, 0f, 0.4f * cockBack);
            rot(armL, -2.9f * cockBack - 0.6f * windup, 0f, -0.4f * cockBack);
            rot(foreR, -0.5f * cockBack, 0f, 0f); rot(foreL, -0.5f * cockBack, 0f, 0f);
            for (int i = 0; i < 4; i++) {
                rot(sarm[i], -0.8f * cockBack + 0.9f * windup, 0f, 0f);   // side arms pull back, then swing in
                open[i] += 0.6f * cockBack + 0.9f * windup;
            }
        }

        private void flood(float t, float mt) {
            int swarm = 70;
            // Slam ramps in over frames 0 to 8 and fades over 60 to 70, so all mouths stay wide
            // and the body shudders in between.
            float slam = smooth(phase(mt, 0f, 8f)) * (1f - smooth(phase(mt, swarm - 10f, swarm)));
            float trauma = 0.06f * slam;                                  // the body shudders
            rot(mass, sin(t * 3f) * trauma, 0f, sin(t * 2.4f) * trauma);
            rot(warden, -0.35f * slam, 0f, 0f);
            rot(head[0], -0.5f * slam, 0f, 0f);
            rot(armR, -2.6f * slam, 0f, 0.8f * slam); rot(armL, -2.6f * slam, 0f, -0.8f * slam);
            for (int i = 1; i < 4; i++) {
                rot(neck[i], -0.6f * slam, 0f, 0f);
                rot(head[i], -0.5f * slam + sin(t * 4f + i) * 0.1f * slam, 0f, 0f);
            }
            for (int i = 0; i < 4; i++) open[i] += 1.3f * slam;          // all mouths wide
        }

        private void dazed(float t, float mt) {
            // reeling mass, slumped necks -- the whole stance goes dizzy and slow
            float reel = smooth(phase(mt, 0f, 5f)) * (1f - smooth(phase(mt, 32f, 40f)));
            rot(mass, 0.10f * reel, sin(t * 0.30f) * 0.10f * reel, sin(t * 0.25f) * 0.10f * reel);
            rot(warden, 0.5f * reel, 0f, 0.30f * reel * sin(t * 0.2f));
            for (int i = 1; i < 4; i++) rot(neck[i], 0.6f * reel, 0f, 0f);
            rot(armR, 0.2F * reel, 0f, 0.2F * reel);
            rot(armL, 0.2F * reel, 0f, -0.2F * reel);
            for (int i = 0; i < 4; i++) open[i] += 0.5F * reel;
        }

        private void shocked(float t, float mt) {
            // Jolt ramps over frames 0 to 3 and fades over 50 to 60. tn scales the fast sine
            // shakes, which reach up to 0.08 rad on the body and twice that on the arms and necks.
            float jolt = smooth(phase(mt, 0f, 3f)) * (1f - smooth(phase(mt, 50f, 60f)));
            float tn = jolt * 0.08f;
            rot(mass, sin(t * 9f) * tn, sin(t * 7f) * tn, sin(t * 8f) * tn);
            rot(warden, -0.4f * jolt + sin(t * 11f) * tn, 0f, 0f);
            rot(armR, -1.6f * jolt + sin(t * 10f) * tn * 2f, 0f, 1.2f * jolt);
            rot(armL, -1.6f * jolt + sin(t * 9.5f) * tn * 2f, 0f, -1.2f * jolt);
            for (int i = 0; i < 4; i++) {
                rot(sarm[i], -1.0f * jolt + sin(t * 8f + i) * tn * 2f, 0f, 0f);
                open[i] += 1.2f * jolt;
            }
            for (int i = 1; i < 4; i++) rot(neck[i], -0.5f * jolt + sin(t * 10f + i) * tn * 2f, 0f, 0f);
        }
    }

    /** An extra arm that slides out along its own axis, then reaches or grips. */
    public static final class Arm extends CreatureAnimator {
        private ModelPart upper, fore, hand, thumb;
        private final ModelPart[] finger = new ModelPart[4];
        private final ModelPart[] finger2 = new ModelPart[4];

        @Override
        protected void setup() {
            upper = b("upper"); fore = b("fore"); hand = b("hand"); thumb = b("thumb");
            for (int k = 0; k < 4; k++) { finger[k] = b("finger_" + k); finger2[k] = b("finger_" + k + "_2"); }
        }

        @Override
        protected boolean grounded() {
            return false;
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time, mt = s.moveTime;
            // Dying maps to move 0, which takes the default fold of 1, so the arm stays fully out
            // while it goes limp.
            int m = s.dying > 0.0F ? 0 : s.move;
            // Fold sets the slide offset 16.5 × (1 - fold): 16.5 when retracted, 0 when out. Move
            // 2 slides out over frames 0 to 6, and move 5 slides back in over frames 0 to 10.
            float fold = switch (m) {                       // 0 = retracted, 1 = fully out
                case 1 -> 0f;
                case 2 -> smooth(phase(mt, 0f, 6f));
                case 5 -> 1f - smooth(phase(mt, 0f, 10f));    // retracts
                default -> 1f;
            };
            move(upper, 0f, 0f, 16.5f * (1f - fold));        // slides out along its own axis
            // move 3 holds an active sway, move 4 closes the grip, move 2 spreads the fingers as it comes out
            float grip = m == 4 ? smooth(phase(mt, 0f, 3f)) : 0f;
            float reach = m == 3 ? 1f : 0f;
            float emerge = (m == 2) ? 1f - smooth(phase(mt, 2f, 6f)) : 0f;
            float quiver = sin(t * 0.35f) * 0.35f * reach;          // the carried part of the sway
            rot(upper, 0.10f * sin(t * 0.27f) * reach - 0.15f * grip, quiver, 0f);
            rot(fore, -0.25f * reach + 0.20f * sin(t * 0.31f) * reach + 0.45f * grip, -0.5f * quiver, 0f);
            rot(hand, 0.2f * sin(t * 0.4f) * reach, 0f, 0f);
            // Ranges from -0.05 to 0.65 over time, but only counts through reach, so outside move
            // 3 it has no effect.
            float pinch = 0.3f + 0.35f * sin(t * 0.5f);      // >0 curls inward, <0 spreads open
            for (int k = 0; k < 4; k++) {
                // Example: at full grip the curl is 1.25 and the twitch is cancelled by 1 - grip.
                // While emerging the curl is -0.4, spreading the fingers.
                float curl = pinch * reach + 1.25f * grip - 0.4f * emerge
                        + twitch(t + k * 2f, 1.1f, 0.40f, 0.25f) * (1f - grip);
                // While emerging the fingers fan out sideways by -0.15, -0.05, 0.05 and 0.15 for k
                // = 0 to 3. The second segment follows at 0.8 of the curl.
                rot(finger[k], curl, (k - 1.5f) * 0.1f * emerge, 0f); rot(finger2[k], 0.8f * curl, 0f, 0f);
            }
            rot(thumb, 0f, 0.6f * grip - 0.3f * emerge, 0f);
            if (s.dying > 0.0F) {                                 // just goes limp
                // The limp pose ramps in over the first six dying frames and is added after the
                // move pose.
                float w = smooth(phase(s.dying, 0f, 6f));
                rot(upper, 0.5f * w, 0f, 0f); rot(fore, 0.7f * w, 0f, 0f); rot(hand, 0.6f * w, 0f, 0f);
            }
        }
    }
}
