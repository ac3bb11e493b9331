/*
 * Poses two creature models each frame from a CreepyRenderState. Each nested animator looks up its
 * named ModelParts once in setup and reuses them on every animate call. animate builds the pose in
 * a fixed order: walk cycle, idle motion, move-specific pose, attack overlay, look-at, then dying.
 * Values that several layers feed, such as petal opening, finger curl, jaw opening and ear
 * pull-back, are summed in locals and only applied to their parts at the end. plantWeight and
 * restsOnWhole override CreatureAnimator hooks with weights derived from the dying timer and the
 * current move.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/**
 * Animators for the Statics (Hollowed, Hound).
 */
public final class StaticAnimators {

    /**
     * Only holds the nested animators and is never instantiated.
     */
    private StaticAnimators() {}

    /**
     * Animates a two-legged body with a four-petal head, two four-finger hands and three spurs.
     */
    public static final class HollowedAnim extends CreatureAnimator {

        private ModelPart rig;
        private ModelPart body;
        private ModelPart skirt;
        private ModelPart chest;
        private ModelPart neck;
        private ModelPart head;

        private ModelPart petalF;
        private ModelPart petalB;
        private ModelPart petalR;
        private ModelPart petalL;

        private final ModelPart[] spur = new ModelPart[3];
        /**
         * Index 0 holds the "r" part and index 1 the "l" part, matching the sd order in setup;
         * fore, hand, leg and shin use the same indexing.
         */
        private final ModelPart[] arm = new ModelPart[2];
        private final ModelPart[] fore = new ModelPart[2];
        private final ModelPart[] hand = new ModelPart[2];
        // [hand][finger]
        private final ModelPart[][] finger = new ModelPart[2][4];
        private final ModelPart[] leg = new ModelPart[2];
        private final ModelPart[] shin = new ModelPart[2];

        @Override
        protected void setup() {
            rig = b("rig");
            body = b("body");
            skirt = b("skirt");
            chest = b("chest");
            neck = b("neck");
            head = b("head");
            petalF = b("petal_f");
            petalB = b("petal_b");
            petalR = b("petal_r");
            petalL = b("petal_l");
            // Spurs are named spur_0 to spur_2 with no side letter.
            for (int i = 0; i < 3; i++) spur[i] = b("spur_" + i);
            String[] sd = {"r", "l"};
            for (int s = 0; s < 2; s++) {
                arm[s] = b("arm_" + sd[s]);
                fore[s] = b("forearm_" + sd[s]);
                hand[s] = b("hand_" + sd[s]);
                // Finger names join side letter and index with no separator, from finger_r0 to
                // finger_l3.
                for (int i = 0; i < 4; i++) finger[s][i] = b("finger_" + sd[s] + i);
                leg[s] = b("leg_" + sd[s]);
                shin[s] = b("shin_" + sd[s]);
            }
        }

        @Override
        public void animate(CreepyRenderState st, float yaw, float pitch) {
            final float t = st.time;
            final boolean dying = st.dying > 0;
            // While dying, move, aggro and gait are forced to zero so the death pose is not mixed
            // with a move or the walk cycle.
            final int action = dying ? 0 : st.move;
            final float at = st.moveTime;
            final float aggro = dying ? 0 : st.aggro;
            final float gait = dying ? 0 : walkAmount(st);
            // calm weights idle motion and fades as walking takes over; at gait 1 it is 0.
            final float calm = 1f - gait;

            // g is the walk-cycle angle; the 0.62 factor sets how many stride cycles one unit of
            // walkPos produces.
            final float g = st.walkPos * 0.62f;

            // Stump legs
            for (int s = 0; s < 2; s++) {
                // The second leg is offset by pi so the legs step in alternation.
                final float phase = g + s * 3.1415927f;
                // The stride amplitude is uneven: the "r" leg gets 1.25 and the "l" leg 0.75,
                // which gives a lopsided step.
                final float order = 1f + 0.25f * (s == 0 ? 1f : -1f);
                final float ph = sin(phase) * 0.62f * gait * order;
                // The shin bends only while cos(phase) is negative, up to 0.70 times gait, and
                // stays straight for the rest of the cycle.
                final float kl = Math.max(0, -cos(phase)) * 0.70f * gait;
                rot(leg[s], -ph, 0, 0);
                rot(shin[s], kl, 0, 0);
            }
            float rise = 0.4f * gait;
            // At gait 1 the body sits 0.4 up when sin(g) is 0 and drops to 0.4 - 0.9 = -0.5 when
            // sin(g) is plus or minus 1, so it dips twice per cycle.
            rise += -Math.abs(sin(g)) * 0.9f * gait;
            move(body, 0, rise, 0);
            rot(body, 0.03f * gait, sin(g) * 0.08f * gait, sin(g) * 0.07f * gait);
            rot(chest, 0.06f * gait + sin(g * 2) * 0.04f * gait, -sin(g) * 0.12f * gait, -sin(g) * 0.06f * gait);
            rot(skirt, 0.12f * Math.abs(sin(g)) * gait, 0, -sin(g) * 0.05f * gait);
            for (int s = 0; s < 2; s++) {
                // Arm 0 is shifted by pi relative to leg 0 and both arms lag by 0.6, so each arm
                // swings against its own leg slightly behind it.
                float swing = sin(g + (s == 0 ? 3.1415927f : 0) - 0.6f) * 0.42f * gait;
                rot(arm[s], swing + 0.04f * sin(t * 0.05f + s * 2f) * calm, 0,
                    (s == 0 ? -1f : 1f) * 0.03f * sin(t * 0.07f + s));
                // The forearm bends further only while the swing is positive; a negative swing
                // adds nothing.
                rot(fore[s], -0.1f * Math.max(0, swing) - 0.05f * sin(t * 0.06f + s * 1.3f), 0, 0);
            }
            rot(body, 0, 0, 0.03f * sin(t * 0.031f) * calm);
            rot(chest, 0.02f * sin(t * 0.09f), 0, 0);

            // Head: mostly still, the occasional wrench around
            float headtw = 0;
            headtw += twitch(t, 1.9f, 0.35f, 0.32f);
            // The second, larger head twitch is scaled by 1 - aggro, so at full aggro only the
            // first twitch remains.
            headtw += 0.6f * twitch(t + 7f, 3.1f, 0.3f, 0.5f) * (1f - aggro);
            rot(head, twitch(t + 3f, 2.3f, 0.3f, 0.2f), 0, headtw);
            rot(neck, 0.12f * aggro, 0, 0);

            // Flower state
            float tight = 0.25f;
            // tight collects finger curl and open collects petal opening; both are changed by the
            // move, attack and dying layers before the petals and fingers read them.
            tight += 0.15f * sin(t * 0.13f) + twitch(t + 11f, 1.3f, 0.4f, 0.3f);
            float spread = 0.10f + 0.20f * aggro;
            // headOpen gives the move's opening curve; while dying it starts at 0, and the dying
            // block later replaces it.
            float open = dying ? 0 : headOpen(action, at, aggro);
            open += (0.06f + 0.04f * aggro) * sin(pace(st, 0, 0.08f + 0.12f * aggro));
            // Move 1 lowers lookWeight so head tracking stays off until that move winds down.
            float lookWeight = 1f;

            switch (action) {
                case 1 -> {
                    // k is the full hunched pose at the start of the move and is released across
                    // ticks 18 to 34.
                    float k = 1f - smooth(phase(at, 18, 34));
                    // The shiver ramps in over ticks 2 to 22 and fades out over 44 to 56; jit
                    // scales both the noise and sine terms by it.
                    float shiver = smooth(phase(at, 2, 22)) * (1 - smooth(phase(at, 44, 56)));
                    float lift = bump(at, 20, 44);
                    float pulse = env(at, 32, 38, 44, 54);
                    float jit = shiver * (0.06f * (noise(t * 1.3f) * 2 - 1) + 0.035f * sin(t * 2.9f));
                    rot(chest, -0.26f * k + jit, jit * 0.8f, jit * 0.6f);
                    rot(neck, 0.18f * k - 0.45f * pulse, 0, 0);
                    rot(head, -0.20f * pulse + jit * 1.6f, jit, jit * 1.4f);
                    move(body, 0, -1.4f * lift, 0);
                    for (int s = 0; s < 2; s++) {
                        float d = s == 0 ? -1 : 1;
                        // d mirrors the y and z terms so both arms fold toward the body with k and
                        // then fling outward on z as pulse peaks around ticks 38 to 44.
                        rot(arm[s], -0.55f * k - 0.4f * pulse, d * 0.25f * k, d * 0.15f * k - d * 1.05f * pulse);
                        rot(fore[s], -1.30f * k, d * 1.05f * k, 0);
                        float shake = 0;
                        shake += jit * (s == 0 ? 1.4f : -1.2f);
                        rot(arm[s], shake, 0, 0);
                        // The forearm is squashed to 0.55 of its height at k = 1 and returns to 1
                        // as k falls to 0.
                        fore[s].yScale = 1f - 0.45f * k;
                    }
                    tight += 0.6f * k - 0.4f * pulse;
                    spread += 0.7f * pulse;
                    // Head tracking is held off until tick 44 and comes back fully by tick 58.
                    lookWeight = smooth(phase(at, 44, 58));
                }
                case 2 -> {
                    // k rises over ticks 0 to 5, holds to 23 and falls by 30; the arms spread
                    // outward on z by 1.15 times k.
                    float k = env(at, 0, 5, 23, 30);
                    float jit = k * (0.03f * sin(t * 3.1f) + 0.035f * (noise(t * 1.5f + 7) * 2 - 1));
                    rot(chest, -0.10f * k + jit, 0, jit);
                    rot(neck, 0.35f * k, 0, 0);
                    rot(head, 0.25f * k + jit * 1.5f, 0, jit);
                    for (int s = 0; s < 2; s++) {
                        float d = s == 0 ? -1 : 1;
                        rot(arm[s], -0.70f * k, 0, -d * 1.15f * k);
                        rot(fore[s], -0.30f * k, 0, 0);
                    }
                    spread += 0.8f * k;
                    tight -= 0.3f * k;
                }
                case 3 -> {
                    // hit is the tick the grab lands; every window below is placed relative to it.
                    int hit = 12;
                    // up rises over ticks 0 to 10 and grab over 9 to 12; both fade over 18 to 26,
                    // so the reach hands over to the grab just before the hit.
                    float up = smooth(phase(at, 0, hit - 2)) * (1 - smooth(phase(at, hit + 6, 26)));
                    float grab = smooth(phase(at, hit - 3, hit)) * (1 - smooth(phase(at, hit + 6, 26)));
                    float lean = env(at, hit - 3, hit, hit + 4, 26);
                    rot(chest, -0.12f * up * (1 - grab) + 0.38f * lean, 0, 0);
                    rot(neck, 0.5f * lean, 0, 0);
                    rot(head, 0.35f * lean, 0, 0);
                    for (int s = 0; s < 2; s++) {
                        float d = s == 0 ? -1 : 1;
                        // As grab rises, the outward z spread is multiplied by 1 - grab and fades
                        // out, while the y term turns the arms inward.
                        rot(arm[s], -1.55f * up, d * 0.55f * grab, -d * 0.55f * up * (1 - grab));
                        rot(fore[s], -0.35f * up + 0.25f * grab, 0, 0);
                    }
                    spread += 0.6f * up * (1 - grab);
                    tight += 0.7f * grab;
                }
            }

            // The attack overlay runs on top of whichever move is active, but not while dying.
            if (st.attack > 0 && !dying) {
                float p = swingCurve(st.attack);
                // firstSide picks which arm strikes; k = 0 uses the "r" arm, and d mirrors the
                // chest twist and arm roll to match.
                final boolean first = firstSide(st, 20f);
                final int k = first ? 0 : 1;
                final float d = first ? -1 : 1;
                // raise covers the first 35% of the swing curve and rake the span from 35% to 60%,
                // with rake fading out over 70% to 100%.
                float raise = smooth(phase(p, 0, 0.35f)) * (1 - smooth(phase(p, 0.35f, 0.6f)));
                float rake = smooth(phase(p, 0.35f, 0.6f)) * (1 - smooth(phase(p, 0.7f, 1)));
                rot(arm[k], -2.10f * raise - 0.30f * rake, 0, -d * 0.30f * raise);
                rot(fore[k], -0.40f * raise + 0.2f * rake, 0, 0);
                rot(chest, -0.08f * raise + 0.22f * rake, d * 0.18f * rake, 0);
                spread += 0.6f * raise;
                tight += 0.5f * rake;
                open += 0.3f * raise;
            }

            float look = dying ? 0 : lookWeight;
            // Look-at is applied after the poses, so pitch and yaw are split between the neck (0.3
            // and 0.35) and the head (0.5 and 0.55), scaled by look.
            rot(neck, pitch * 0.3f * look, yaw * 0.35f * look, 0);
            rot(head, pitch * 0.5f * look, yaw * 0.55f * look, 0);

            if (dying) {
                final float d = st.dying;
                // drop runs over ticks 0 to 10 of dying, fold over 8 to 20 and bloom over 10 to
                // 34, so the creature buckles, folds, then its petals flutter.
                final float drop = smooth(phase(d, 0, 10));
                final float fold = smooth(phase(d, 8, 20));
                final float bloom = bump(d, 10, 34);

                KillerAnimators.fallAbout(rig, fold * 1.45f, 0, 0, 0, -1f);
                // Each term scaled by 1 - fold is gone once the fold completes.
                move(body, 0, drop * 5f * (1f - fold), 0);
                for (int s = 0; s < 2; s++) {
                    rot(leg[s], drop * -1.2f * (1f - fold), 0, 0);
                    rot(shin[s], drop * 1.6f * (1f - fold), 0, 0);
                    rot(arm[s], drop * -0.4f - fold * 2.4f, 0, (s == 0 ? -1 : 1) * fold * 0.4f);
                    rot(fore[s], bloom * 0.2f * sin(t * 1.4f + s), 0, 0);
                }
                rot(chest, drop * 0.3f * (1f - fold), 0, 0);
                rot(head, -0.3f * fold, 0, bloom * 0.2f * sin(t * 1.1f));
                // open and tight are reassigned here, not added to, so all earlier contributions
                // are discarded while dying.
                open = 0.4f * drop + 0.75f * fold + 0.15f * bloom * sin(t * 1.9f);
                tight = 0.2f + 0.6f * bloom * (0.5f + 0.5f * sin(t * 2.3f));
            }

            float op = clamp(open, 0, 1.1f);
            // The quiver is multiplied by min(1, op * 4), so it is off when the petals are closed
            // and reaches full strength from op = 0.25.
            float quiver = twitch(t + 1.3f, 0.9f, 0.4f, 0.05f) * Math.min(1f, op * 4f);
            // The front and "r" petals take positive angles and the back and "l" ones negative, on
            // x and z respectively, so the four open outward in opposite directions; unequal
            // quiver weights keep them out of step.
            rot(petalF, 1.75f * op + quiver, 0, 0);
            rot(petalB, -1.75f * op - quiver * 0.7f, 0, 0);
            rot(petalR, 0, 0, -1.75f * op - quiver);
            rot(petalL, 0, 0, 1.75f * op + quiver * 0.8f);

            // curl is limited to -0.3 to 1.2 before it drives the fingers.
            float curl = clamp(tight, -0.3f, 1.2f);
            for (int s = 0; s < 2; s++) {
                float d = s == 0 ? -1 : 1;
                for (int i = 0; i < 4; i++) {
                    float fl = twitch(t + s * 4f + i * 1.7f, 1.1f, 0.3f, 0.25f);
                    // Fingers 0 to 2 fan by (i - 1), so at spread 0.5 finger 0 gets -0.11·d,
                    // finger 1 gets none and finger 2 gets +0.11·d; finger 3 curls with the
                    // opposite sign.
                    if (i < 3) rot(finger[s][i], -0.9f * curl + fl, 0, d * (i - 1) * 0.22f * spread);
                    else rot(finger[s][i], 0.8f * curl + fl, 0, 0);
                }
            }
            // Each spur uses its own phase offset i in the sine and the twitch, so the three move
            // out of step, and aggro tilts all three by 0.25 times aggro.
            for (int i = 0; i < 3; i++)
                rot(spur[i], 0.05f * sin(t * 0.17f + i) + 0.25f * aggro
                    + twitch(t + i * 2f, 1.4f, 0.3f, 0.15f), 0, 0);
        }

        /** Petal opening for a move; settles to a resting opening that widens with aggro. */
        static float headOpen(int move, float t, float aggro) {
            // The resting opening is 0.35 at aggro 0 and 0.60 at aggro 1.
            float rest = 0.35f + 0.25f * aggro;
            if (move == 1) {
                // Inline smoothstep: for move 1 the petals open fully over ticks 26 to 38, and at
                // t = 32 x = 0.5 gives 0.5; they then ease back to rest over 48 to 58.
                float x = Math.max(0, Math.min(1, (t - 26) / 12f));
                float open = x * x * (3 - 2 * x);
                float y = Math.max(0, Math.min(1, (t - 48) / 10f));
                float settle = y * y * (3 - 2 * y);
                return open + (rest - open) * settle;
            }
            if (move == 2) {
                float in = Math.max(0, Math.min(1, t / 5f));
                // (t - 30 + 6) / 6 closes over ticks 24 to 30; at aggro 0 and t = 10, in = 1 and
                // out = 0, giving 0.35 + 0.65 = 1.
                float out = Math.max(0, Math.min(1, (t - 30 + 6) / 6f));
                return rest + (1 - rest) * in * (1 - out);
            }
            if (move == 3) {
                float in = Math.max(0, Math.min(1, (t - 4) / 6f));
                // For move 3 the petals open over ticks 4 to 10 and return to rest over 14 to 22.
                float out = Math.max(0, Math.min(1, (t - 12 - 2) / 8f));
                return rest + (1 - rest) * in * (1 - out);
            }
            return rest;
        }

        /**
         * Returns 0 while dying and 1 otherwise.
         */
        @Override protected float plantWeight(CreepyRenderState st) {
            if (st.dying > 0) return 0f;
            return 1f;
        }
        @Override protected float restsOnWhole(CreepyRenderState st) {
            if (!(st.dying > 0)) return 0f;
            // Uses the same 8 to 20 window as the fold in animate, so this weight follows the
            // body's collapse.
            return smooth(phase(st.dying, 8, 20));
        }
    }

    /**
     * Animates a four-legged body with jaw, snout, tail, ears, spurs, flank petals and a sac shown
     * only when st.alt is set.
     */
    public static final class HoundAnim extends CreatureAnimator {

        private ModelPart rig;
        private ModelPart body;
        private ModelPart waist;
        private ModelPart neck;
        private ModelPart head;
        private ModelPart snout;
        private ModelPart jaw;
        private ModelPart tail;
        private ModelPart tailTip;
        private ModelPart sac;

        private final ModelPart[] spur = new ModelPart[4];
        private final ModelPart[] growth = new ModelPart[2];
        private final ModelPart[] ear = new ModelPart[2];
        private final ModelPart[] petal = new ModelPart[2];
        // [f0 b2][leg, shin, paw]
        private final ModelPart[][] leg = new ModelPart[4][3];

        @Override
        protected void setup() {
            rig = b("rig");
            body = b("body");
            waist = b("waist");
            neck = b("neck");
            head = b("head");
            snout = b("snout");
            jaw = b("jaw");
            tail = b("tail");
            tailTip = b("tail_tip");
            sac = b("sac");
            for (int i = 0; i < 4; i++) spur[i] = b("spur_" + i);
            String[] sd = {"r", "l"};
            for (int s = 0; s < 2; s++) {
                // The growths are named by index 0 and 1, not by side letter.
                growth[s] = b("sac_growth_" + s);
                ear[s] = b("ear_" + sd[s]);
                petal[s] = b("petal_" + sd[s]);
                leg[s][0] = b("leg_f" + sd[s]);
                leg[s][1] = b("shin_f" + sd[s]);
                leg[s][2] = b("paw_f" + sd[s]);
                leg[2 + s][0] = b("leg_b" + sd[s]);
                leg[2 + s][1] = b("shin_b" + sd[s]);
                leg[2 + s][2] = b("paw_b" + sd[s]);
            }
        }

        @Override
        public void animate(CreepyRenderState st, float yaw, float pitch) {
            final float t = st.time;
            final boolean dying = st.dying > 0;
            final int action = dying ? 0 : st.move;
            final float at = st.moveTime;
            // st.action equal to 1 counts as fleeing; while fleeing aggro is zeroed, so the threat
            // pose gives way to the fleeing pose.
            final boolean fleeing = st.action == 1 && !dying;

            final float aggro = dying ? 0 : (fleeing ? 0f : st.aggro);
            final float gait = dying ? 0 : walkAmount(st);
            final float calm = 1f - gait;
            // run is gait times aggro, or gait itself while fleeing, since max then sees 1.
            final float run = gait * Math.max(aggro, fleeing ? 1f : 0f);

            // Running slows the cycle rate from 0.66 to 0.56 at run 1, giving longer strides.
            final float g = st.walkPos * (0.66f - 0.10f * run);

            float jaws = 0;
            float jawsExtra = 0;
            float sacFill = 0.12f + 0.25f * aggro;

            for (int s = 0; s < 4; s++) {
                boolean front = s < 2;
                // Legs 1 and 2 get a pi offset, pairing the diagonals for a trot; the alternative
                // offsets put the back legs 2.83 behind the front and the "l" legs a further 0.35
                // behind.
                float pair = (s == 1 || s == 2) ? 3.1415927f : 0f;
                float phase = front ? 0f : 2.8274333f;
                phase += (s % 2) * 0.35f;
                // lerp with run picks between the trot offsets and the running offsets.
                float ph = g + lerp(run, pair, phase);
                float swing = sin(ph) * (0.5f + 0.22f * run) * gait;
                float lift = Math.max(0, -cos(ph)) * (0.55f + 0.3f * run) * gait;
                // Front knees bend 0.95 times lift and back knees 0.75.
                float knee = front ? (0.95f * lift) : (0.75f * lift);
                rot(leg[s][0], swing, 0, 0);
                rot(leg[s][1], knee, 0, 0);
                // The paw mostly cancels leg and shin rotation; with swing 0.3, knee 0 and lift 0
                // it gets -0.3 and stays level.
                rot(leg[s][2], -(swing + knee) * (1f - 0.6f * lift) + lift * (front ? 0.5f : 0.35f), 0, 0);
            }
            // The walking bob runs at twice the cycle rate and fades as run rises, while run adds
            // its own bounce from |sin(g + 0.4)|.
            float bob = (0.5f - 0.5f * cos(g * 2)) * 0.45f * gait * (1f - run);
            bob += Math.abs(sin(g + 0.4f)) * 0.9f * run;
            move(body, 0, -bob, 0);
            rot(body,
                sin(g + 0.6f) * 0.09f * run + sin(g * 2) * 0.02f * gait * (1f - run),
                sin(g) * 0.04f * gait * (1f - run),
                sin(g) * 0.035f * gait * (1f - run));
            rot(waist, -sin(g + 0.6f) * 0.12f * run, -sin(g) * 0.05f * gait * (1f - run), 0);

            rot(neck, -sin(g + 0.6f) * 0.07f * run - sin(g * 2) * 0.03f * gait, 0, 0);
            float breath = sin(pace(st, 1, 0.11f + 0.12f * aggro + 0.25f * run));
            rot(body, 0.015f * breath * calm, 0, 0.03f * sin(t * 0.037f) * calm);
            move(waist, 0, 0.12f * breath, 0);

            // Adding entityId to the noise input gives each hound its own pattern; the value is
            // nonzero only once noise passes 0.625 and reaches 1 at 0.9375.
            float wind = clamp(noise(t * 0.025f + st.entityId) * 3.2f - 2.0f, 0, 1);
            // The sniffing pose only shows at rest and without aggro, since calm and 1 - aggro
            // both scale it.
            wind = smooth(wind) * calm * (1f - aggro);
            float sop = wind * sin(t * 1.3f) * 0.04f;
            for (int s = 0; s < 2; s++) {
                float d = s == 0 ? -1 : 1;
                rot(ear[s],
                    twitch(t + s * 5.3f, 2.3f, 0.3f, 0.35f),
                    0,
                    d * twitch(t + s * 3.1f + 9f, 1.9f, 0.25f, 0.25f));
            }
            jaws += 0.04f * (0.5f + 0.5f * sin(t * 0.09f)) * calm;

            rot(neck, 0.28f * aggro + 0.55f * wind, 0, 0);
            rot(head, -0.18f * aggro + 0.25f * wind + sop, 0, 0);

            // These accumulators gather contributions from every layer below and are applied to
            // spurs, ears and tail after the dying block.
            float earsBack = 0, neckRuff = 0, tailRise = 0, tailSweep = 1f;
            earsBack += 0.7f * aggro;
            tailRise += 0.45f * aggro;
            tailSweep -= 0.6f * aggro;
            neckRuff += 0.4f * aggro;
            jaws += aggro * (0.1f + 0.06f * sin(t * 2.7f) * (0.5f + 0.5f * sin(t * 0.31f)));
            jaws += run * 0.25f * (0.5f + 0.5f * sin(g * 2));
            move(body, 0, 0.5f * aggro * calm, 0);
            // Fleeing sets tailSweep to 0.3 outright rather than adding to it, and pushes the ears
            // back and the tail down past their aggro values.
            if (fleeing) {
                rot(neck, 0.35f, 0, 0);
                move(body, 0, 0.6f, 0);
                earsBack += 1.0f;
                tailRise -= 1.1f;
                tailSweep = 0.3f;
            }

            switch (action) {
                case 1 -> {
                    // rear rises over ticks 0 to 7 and falls from 38 to 46; bay sits inside it,
                    // from 6 to 12 up to 37 to 43, so the howl starts after rearing begins and
                    // ends first.
                    float rear = env(at, 0, 7, 38, 46);
                    float bay = env(at, 6, 12, 37, 43);
                    float jit = bay * (0.03f * sin(t * 3.1f) + 0.04f * (noise(t * 1.4f + 3) * 2 - 1));
                    rot(body, -0.34f * rear, 0, 0);
                    move(body, 0, 1.4f * rear, 0);
                    for (int s = 0; s < 2; s++) {
                        rot(leg[s][0], 0.32f * rear, 0, 0);
                        rot(leg[s][2], -0.30f * rear, 0, 0);
                        rot(leg[2 + s][0], -0.55f * rear, 0, 0);
                        rot(leg[2 + s][1], 0.75f * rear, 0, 0);
                        rot(leg[2 + s][2], 0.10f * rear, 0, 0);
                    }
                    rot(neck, -0.95f * rear + jit, jit * 0.6f, 0);
                    rot(head, -0.45f * rear + jit, 0, jit * 0.8f);
                    jaws += 0.95f * bay;
                    // jawsExtra bypasses the jaw clamp, letting the bay open the jaw beyond 0.85
                    // times 1.2.
                    jawsExtra += 0.25f * bay;
                    earsBack += 0.6f * rear;
                    neckRuff += 0.55f * rear;
                    tailRise -= 0.35f * rear;
                    sacFill += 0.9f * bay;
                }
                case 2 -> {
                    // land marks the take-off tick: crouch builds over 0 to 7 and drops away by 9,
                    // leap runs from 7 to 10 in and 15 to 21 out, and impact peaks within 15 to
                    // 22.
                    int land = 7;
                    float crouch = smooth(phase(at, 0, land)) * (1 - smooth(phase(at, land, land + 2)));
                    float leap = smooth(phase(at, land, land + 3)) * (1 - smooth(phase(at, land + 8, land + 14)));
                    float impact = bump(at, land + 8, land + 15);
                    move(body, 0, crouch * 2.0f + impact * 1.2f, 0);
                    rot(body, crouch * 0.12f - leap * 0.14f + impact * 0.08f, 0, 0);
                    for (int s = 0; s < 2; s++) {
                        rot(leg[s][0], crouch * 0.35f - leap * 1.15f - impact * 0.2f, 0, 0);
                        rot(leg[s][1], crouch * 0.25f - leap * 0.20f + impact * 0.3f, 0, 0);
                        rot(leg[s][2], crouch * -0.4f - leap * 0.35f, 0, 0);
                        rot(leg[2 + s][0], crouch * -0.60f + leap * 1.05f, 0, 0);
                        rot(leg[2 + s][1], crouch * 0.70f - leap * 0.55f + impact * 0.3f, 0, 0);
                        rot(leg[2 + s][2], crouch * -0.1f + leap * 0.4f, 0, 0);
                    }
                    rot(neck, crouch * 0.3f - leap * 0.12f, 0, 0);
                    rot(head, crouch * -0.1f - leap * 0.18f, 0, 0);
                    jaws += crouch * 0.3f + leap * 1.0f;
                    earsBack += (crouch + leap) * 0.9f;
                    neckRuff += (crouch + leap) * 0.4f;
                    tailRise += crouch * -0.3f + leap * 0.7f;
                    // The tail sweep is multiplied down, to 0.1 of its value at full leap.
                    tailSweep *= 1f - leap * 0.9f;
                }
            }

            if (st.attack > 0 && !dying) {
                float p = swingCurve(st.attack);
                // bite spans the first 75% of the swing curve; snap peaks by 30% and is gone by
                // 45%, so the jaw snaps early while the lunge continues.
                float bite = bump(p, 0, 0.75f);
                float snap = smooth(phase(p, 0, 0.30f)) * (1 - smooth(phase(p, 0.30f, 0.45f)));
                rot(neck, 0.35f * bite, 0, 0);
                // The neck is pushed along z by up to 1.4 as the bite peaks.
                move(neck, 0, 0, -1.4f * bite);
                rot(head, -0.25f * snap + 0.0f, 0, 0);
                rot(body, 0.07f * bite, 0, 0);
                rot(leg[0][0], -0.20f * bite, 0, 0);
                rot(leg[1][0], -0.20f * bite, 0, 0);
                jaws += 1.0f * snap;
                earsBack += 0.6f * bite;
            }

            // During move 1 gaze drops to 0.3, so the howl mostly overrides head tracking.
            float gaze = dying ? 0 : (1f - 0.7f * (action == 1 ? 1 : 0));
            rot(neck, pitch * 0.35f * gaze, yaw * 0.35f * gaze, 0);
            rot(head, pitch * 0.55f * gaze, yaw * 0.60f * gaze, 0);

            // sacSwell scales the sac uniformly; only the dying block changes it from 1.
            float sacSwell = 1.0f;
            if (dying) {
                final float d = st.dying;
                float slump = smooth(phase(d, 2, 12));
                // The spasm's rise is linear while its fall over ticks 16 to 28 is smoothed, so
                // kicks start abruptly.
                float spasm = phase(d, 4, 10) * (1 - smooth(phase(d, 16, 28)));
                float lockup = smooth(phase(d, 14, 30));

                KillerAnimators.fallAbout(rig, 0, slump * 1.5f, 0, 0, 0);
                for (int s = 0; s < 4; s++) {
                    boolean front = s < 2;
                    float kick = sin(t * 1.25f + s * 1.7f) * 0.45f * spasm;
                    rot(leg[s][0], kick + lockup * (front ? -0.45f : 0.5f), 0, 0);
                    rot(leg[s][1], lockup * (front ? 0.3f : -0.4f) + spasm * 0.3f, 0, 0);
                    rot(leg[s][2], lockup * 0.3f, 0, 0);
                }
                rot(neck, -0.3f * slump, 0, 0.2f * slump);
                rot(head, -0.20f * slump + 0.15f * spasm * sin(t * 1.6f), 0, 0);
                jaws += 0.55f * slump + 0.3f * spasm * (0.5f + 0.5f * sin(t * 2.1f));
                earsBack += 0.6f * slump;
                tailRise += -0.4f * slump;
                // tailSweep is assigned here, so the fleeing and aggro values are discarded while
                // dying.
                tailSweep = spasm * 2.5f;
                neckRuff += spasm * 0.3f;
                float burst = bump(d, 5, 14);
                sacFill += 1.2f * burst;
                sacSwell += 0.22f * burst;
                // From tick 13 to 17 the swell is multiplied down to 0.35 of its value, collapsing
                // the sac after the burst.
                sacSwell *= 1f - 0.65f * smooth(phase(d, 13, 17));
            }
            // Each spur lifts more with neckRuff, from 0.45 for spur 0 to 0.69 for spur 3.
            for (int i = 0; i < 4; i++)
                rot(spur[i], neckRuff * (0.45f + 0.08f * i) + sin(t * 0.21f + i * 0.9f) * 0.04f
                    + twitch(t + i * 2.3f, 1.1f, 0.35f, 0.12f) * neckRuff, 0, 0);

            for (int s = 0; s < 2; s++) {
                float d = s == 0 ? -1 : 1;
                // The x pull-back is capped at earsBack 1.3, giving -0.975, and the z flare is
                // capped at earsBack 1.
                rot(ear[s], -0.75f * Math.min(1.3f, earsBack), 0, d * 0.25f * Math.min(1f, earsBack));
            }

            // The wag uses pace slot 2, separate from the breathing slot 1 and the sac slot 0, and
            // scales with tailSweep, so at full aggro it keeps 0.4 of its size.
            float wag = sin(pace(st, 2, 0.06f + 0.05f * aggro)) * 0.22f * tailSweep;
            rot(tail, 0.55f * tailRise - 0.1f * calm + sin(g * 2) * 0.08f * run, wag, 0);
            rot(tailTip, 0.2f * tailRise + sin(t * 0.08f + 1f) * 0.08f * tailSweep, wag * 0.6f, 0);

            // The jaw value is limited to 0 to 1.2 before driving the jaw, snout and petals;
            // jawsExtra is added after the clamp.
            float jo = clamp(jaws, 0, 1.2f);
            rot(jaw, 0.85f * jo + jawsExtra, 0, 0);
            rot(snout, -0.12f * jo, 0, 0);
            for (int s = 0; s < 2; s++) {
                float fd = s == 0 ? 1 : -1;
                // Petal flutter is multiplied by min(1, jo * 3), so it is full once the jaw is a
                // third open.
                float fl = twitch(t + s * 1.7f, 0.7f, 0.45f, 0.08f) * Math.min(1f, jo * 3f);
                rot(petal[s], 0f, fd * (0.95f * jo + fl), fd * 0.35f * jo);
            }

            // The sac's scale is only updated while it is visible.
            sac.visible = st.alt;
            if (st.alt) {
                // sacFill is passed as the pace rate, so the beat quickens with aggro, baying and
                // the death burst.
                float beat = sin(pace(st, 0, sacFill));
                float sc = sacSwell * (1f + 0.05f * beat);
                sac.xScale = sc;
                // The y axis pulses 0.07 against 0.05 on x and z, so each beat stretches the sac
                // vertically.
                sac.yScale = sacSwell * (1f + 0.07f * beat);
                sac.zScale = sc;
                for (int s = 0; s < 2; s++) {
                    float fd = s == 0 ? 1 : -1;
                    rot(growth[s],
                        0.12f * sin(t * 0.07f + s * 2f) + 0.2f * neckRuff,
                        0,
                        fd * (0.08f * sin(t * 0.05f + s) + 0.15f * neckRuff));
                }
            }
        }

        @Override
        protected float plantWeight(CreepyRenderState st) {
            // Returns 0 while dying or during move 2, 0.6 during move 1 and 1 otherwise.
            if (st.dying > 0 || st.move == 2) return 0f;
            if (st.move == 1) return 0.6f;
            return 1f;
        }
        @Override
        protected float restsOnWhole(CreepyRenderState st) {
            // Uses the same 2 to 12 window as the slump in animate.
            return st.dying > 0 ? smooth(phase(st.dying, 2, 12)) : 0f;
        }
    }

}
