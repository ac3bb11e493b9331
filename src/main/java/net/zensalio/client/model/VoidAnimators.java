package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/** Animators for the floating void creatures. */
public final class VoidAnimators {
    private VoidAnimators() {}

    /**
     * A floating hand on a jointed forearm. Each finger stirs on its own frequency and
     * phase, so the fingers never move in unison, and the forearm sways in a slow wave.
     */
    public static final class Hand extends CreatureAnimator {
        private ModelPart palm, wrist;
        private final ModelPart[] arm = new ModelPart[4];
        private final ModelPart[] strands = new ModelPart[3];
        private final ModelPart[][] finger = new ModelPart[4][3];
        private final ModelPart[] nails = new ModelPart[4];
        private final ModelPart[] thumb = new ModelPart[3];
        private final float[] splay = new float[4];

        @Override
        protected void setup() {
            palm = b("palm");
            wrist = b("wrist");
            for (int i = 0; i < 4; i++) {
                arm[i] = b("forearm_" + i);
                for (int j = 0; j < 3; j++) finger[i][j] = b("finger_" + i + "_" + j);
                nails[i] = o("nail_" + i);
                // The rest yaw of each base knuckle is kept so that spread can scale it back in
                // later.
                splay[i] = finger[i][0].yRot;
            }
            for (int i = 0; i < 3; i++) {
                strands[i] = o("strand_" + i);
                thumb[i] = b("thumb_" + i);
            }
        }

        @Override
        protected boolean grounded() {
            return false;
        }

        private void fingers(float t, float c, float spread) {
            for (int i = 0; i < 4; i++) {
                // Each finger has its own frequency, from 0.21 to 0.30, and its own phase, so they
                // never stir together. The stir grows from 0.05 to 0.12 with spread and shrinks to
                // 30% in a full fist.
                float stir = (0.05f + 0.07f * spread) * sin(t * (0.21f + 0.03f * i) + i * 1.7f)
                        * (1f - c * 0.7f);
                // Outer fingers close less. With c = 1, finger 0 reaches 1.1, clamped to 1.08,
                // while finger 3 reaches 0.70.
                float lag = 1f - 0.12f * i;
                // The 1.08 cap also bounds the overshoot and squeeze values, where c goes above 1.
                float ci = clamp(c * 1.1f * lag, 0f, 1.08f);
                rot(finger[i][0], -1.25f * ci + 0.08f * spread + stir, splay[i] * 0.9f * spread, 0f);
                rot(finger[i][1], -1.40f * ci - 0.12f * spread + stir * 0.8f, 0f, 0f);
                rot(finger[i][2], -1.15f * ci - 0.18f * spread + stir * 0.6f, 0f, 0f);
            }
            float tc = clamp(c * 1.05f, 0f, 1f);
            rot(thumb[0], 0.10f * spread, -0.95f * tc + 0.35f * spread, 0.45f * tc);
            rot(thumb[1], -0.60f * tc, 0f, 0f);
            rot(thumb[2], -0.70f * tc + 0.04f * sin(t * 0.3f), 0f, 0f);
        }

        private void arm(float t, float k) {
            for (int i = 0; i < 4; i++) {
                // The phase falls by 0.7 per segment, so the wave travels along the forearm. Later
                // segments swing wider.
                float ph = t * 0.045f - i * 0.7f;            // the slow wave climbing the forearm
                rot(arm[i], k * (0.05f + 0.02f * i) * sin(ph),
                        k * (0.06f + 0.03f * i) * sin(ph * 0.8f + 1.3f),
                        k * (0.04f + 0.02f * i) * cos(ph * 0.9f));
            }
            // Strands may be absent, so each is skipped when null.
            for (int i = 0; i < 3; i++) if (strands[i] != null)
                rot(strands[i], 0.25f * sin(t * 0.09f + i * 2f), 0.20f * sin(t * 0.07f + i), 0f);
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time, mt = s.moveTime;
            float c, spread = 0f, sway = 1f;
            switch (s.move) {
                case 1: // open hand, fingers spreading
                    spread = smooth(phase(mt, 0f, 8f)); c = 0f; sway = 1.8f;
                    rot(wrist, -0.25f * spread, 0f, 0f);
                    break;
                case 2: // snapping shut, with a small overshoot
                    float close = snap(mt, 0f, 8f);
                    // The bump term pushes c past 1 for the overshoot. fingers() caps the curl at
                    // 1.08.
                    c = close + 0.08f * bump(mt, 6f, 12f);
                    spread = 1f - close;
                    rot(wrist, 0.08f * close, 0f, 0f);
                    break;
                case 3: // holding the fist closed, squeezing now and then
                    // The sixth power of the positive half of the sine gives short, sharp squeezes
                    // between long still spells. c peaks at 1.05.
                    c = 1f + 0.05f * (float) Math.pow(Math.max(0f, sin(t * 0.13f)), 6);
                    sway = 2.2f;
                    rot(wrist, 0.12f + 0.05f * sin(t * 0.07f), 0f, 0.04f * sin(t * 0.05f));
                    break;
                case 4: // letting go
                    float open = smooth(phase(mt, 2f, 12f));
                    c = 1f - open; spread = 0.5f * open;
                    break;
                case 5: // half-curled, palm tipping forward
                    c = 0.35f * smooth(phase(mt, 0f, 20f)); sway = 1.4f;
                    rot(palm, 0.25f * smooth(phase(mt, 0f, 30f)), 0f, 0f);
                    break;
                default: // at rest, loosely curled
                    c = 0.20f;
            }
            fingers(t, c, spread);
            arm(t, sway);
        }
    }

    /**
     * A jellyfish-like drifter: the bell pulses, its flaps and trailing tentacles
     * follow the pulse, the arms sway on their own, and a core sits inside.
     */
    public static final class Drift extends CreatureAnimator {
        private ModelPart bell;
        private final ModelPart[] flaps = new ModelPart[8];
        private final ModelPart[][] arms = new ModelPart[4][3], tents = new ModelPart[8][4];
        private GardenAnimators.Core core;

        @Override
        protected void setup() {
            bell = b("bell");
            for (int k = 0; k < 8; k++) {
                flaps[k] = b("flap_" + k + "_hinge");
                for (int j = 0; j < 4; j++) tents[k][j] = b("tent_" + k + "_" + j);
            }
            for (int k = 0; k < 4; k++) for (int j = 0; j < 3; j++) arms[k][j] = b("arm_" + k + "_" + j);
            core = new GardenAnimators.Core(this, "core", 0.7f);
        }

        @Override
        protected boolean grounded() {
            return false;
        }

        @Override
        protected boolean crossfades() {
            return false;
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean dying = s.dying > 0f, flare = s.move == 1;
            float limp = dying ? smooth(phase(s.dying, 0f, 25f)) : 0f;
            // Math.sin of the entity id gives each drifter its own rate between 0.11 and 0.15, so
            // a group does not pulse in step. Limp then slows the pulse to a stop as dying goes
            // on.
            float rate = flare ? 0.34f : 0.13f + 0.02f * (float) Math.sin(s.entityId);
            float ph = pace(s, 0, rate * (1f - limp));
            // Position within the current pulse, 0..1.
            float u = (ph / ((float) Math.PI * 2f)) % 1f; if (u < 0f) u += 1f;
            // The bell contracts over the first 22% of each pulse and relaxes over the other 78%.
            // For example, u = 0.11 is halfway through the contraction.
            float contract = (u < 0.22f ? smooth(u / 0.22f) : 1f - smooth((u - 0.22f) / 0.78f)) * (1f - limp);
            // At full contraction the bell narrows to 0.87 and stretches to 1.09 tall. Fully limp,
            // it flattens to 1.03 wide and 0.88 tall.
            bell.xScale = 1f - 0.13f * contract + 0.03f * limp;
            bell.zScale = 1f - 0.13f * contract + 0.03f * limp;
            bell.yScale = 1f + 0.09f * contract - 0.12f * limp;
            // Lean tops out at 0.45 rad, reached at speed 0.09.
            float lean = clamp(s.speed * 5f, 0f, 0.45f);
            rot(bell, lean + 0.04f * sin(t * 0.03f) + 0.5f * limp,
                    0f, 0.05f * sin(t * 0.021f + 1f) + 0.3f * limp);
            move(bell, 0f, -0.8f * contract, 0f);

            float shiver = flare ? 0.03f * sin(t * 3.1f) : 0f;
            for (int k = 0; k < 8; k++) {
                rot(flaps[k], 0.75f * contract - 0.2f * (1f - contract) * (1f - limp)
                        + 0.6f * limp + shiver, 0f, 0f);
                for (int j = 0; j < 4; j++) {
                    float w = sin(t * 0.09f - j * 0.9f + k * 0.8f)
                            * (0.06f + 0.05f * j) * (1f - limp * 0.7f);
                    // Drag grows toward the tip. Under full contraction it is 0.024 on the first
                    // segment and 0.096 on the fourth.
                    float drag = 0.08f * contract * (j + 1) * 0.3f;
                    rot(tents[k][j], w + drag, 0f, 0.5f * w * cos(t * 0.05f + k));
                }
            }
            for (int k = 0; k < 4; k++) for (int j = 0; j < 3; j++) {
                float w = sin(t * 0.06f - j * 0.8f + k * 1.6f) * (0.08f + 0.05f * j);
                rot(arms[k][j], w * (1f - limp * 0.5f), 0.05f * sin(t * 0.04f + k), w * 0.6f);
            }
            // The core flares fully only during move 1 and sits at 0.2 otherwise. The last flag
            // turns on once s.dying passes 28.
            core.animate(t, contract, flare ? 1f : 0.2f, dying && s.dying > 28f);
        }
    }

    /**
     * A swimming lamprey with a lure trunk. The body runs a travelling wave that grows
     * toward the tail, the lips open and close around a spinning rasp, and the lure
     * sways slowly below.
     */
    public static final class Lamprey extends CreatureAnimator {
        private ModelPart body, head, rasp, lure0, lure1, lure2, bulb, tail;
        private final ModelPart[] segs = new ModelPart[10], lips = new ModelPart[6], hooks = new ModelPart[12];

        @Override
        protected void setup() {
            body = b("body");
            head = b("head");
            rasp = b("rasp");
            lure0 = b("lure_0");
            lure1 = b("lure_1");
            lure2 = b("lure_2");
            bulb = o("bulb");
            tail = b("tail");
            for (int i = 0; i < 10; i++) segs[i] = b("seg_" + i);
            for (int k = 0; k < 6; k++) lips[k] = b("lip_" + k + "_hinge");
            for (int k = 0; k < 12; k++) hooks[k] = o("hook_" + k + "_lean");
        }

        @Override
        protected boolean grounded() {
            return false;
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time, mt = s.moveTime;
            float speed = clamp(s.speed * 2.5f, 0f, 1f);
            float amp = 1f, rate = 0.16f + 0.22f * speed, open = 0.15f + 0.08f * sin(t * 0.05f);
            float raspSpin = 0.05f, thrash = 0f;
            switch (s.move) {
                case 1: // coil up, then dash with the mouth opening
                    float coil = env(mt, 0f, 8f, 12f, 15f), dash = smooth(phase(mt, 13f, 16f));
                    // Full coil with no dash gives an amp of 2.8. Full dash with no coil gives
                    // 0.45.
                    amp = 1f + 1.8f * coil - 0.55f * dash;
                    rate = 0.12f + 0.5f * dash;
                    open = 0.15f + 0.95f * smooth(phase(mt, 3f, 14f));
                    raspSpin = 0.25f;
                    break;
                case 2: // latched: mouth clamped, rasp spinning fast, head thrashing
                    // open stays between -0.53 and -0.37 here and is always negative, so the lips
                    // fold shut and the hooks lean in.
                    amp = 1.5f; rate = 0.5f; open = -0.45f + 0.08f * sin(t * 1.7f); raspSpin = 0.7f; thrash = 1f;
                    break;
                case 3: // winding down after letting go
                    float k = 1f - smooth(phase(mt, 0f, 22f));
                    amp = 1f + 0.8f * k; rate = 0.3f + 0.3f * k; open = 0.15f + 0.5f * k;
                    break;
                default:
                    if (s.aggro > 0.5f) open += 0.15f * s.aggro; // agitated: gape wider
            }

            /* Dying: the writhing fades out while the body curls over onto its side. */
            float d = s.dying;
            // This runs after the switch, so dying overrides whatever move was playing.
            if (d > 0f) {
                float writhe = 1f - smooth(phase(d, 20f, 50f));
                amp = 1.6f * writhe; rate = 0.45f * writhe + 0.02f; open = 0.6f * writhe;
                raspSpin = 0.3f * writhe;
                float curl = smooth(phase(d, 5f, 40f));
                for (int i = 0; i < 10; i++) rot(segs[i], 0.05f * curl, 0.32f * curl, 0.04f * curl * i);
                rot(lure0, 0.9f * curl, 0f, 0f);
                rot(body, 0f, 0f, 0.8f * curl); // rolls onto its side
            }

            // rate already holds any dying override at this point, so the wave slows with the
            // writhe.
            float ph = pace(s, 0, rate);
            /* Body: a travelling eel wave, each segment lagging the one before and
             * swinging wider toward the tail. */
            for (int i = 0; i < 10; i++) {
                // The swing grows from 0.06 at the first segment to 0.348 at the tenth, times amp.
                float a = (0.06f + 0.032f * i) * amp;
                rot(segs[i], 0.035f * amp * sin(ph * 0.5f - i * 0.45f), a * sin(ph - i * 0.62f), 0f);
            }
            // Each segment lags 0.62 rad and 10 × 0.62 = 6.2, so the tail sits one step past the
            // last segment.
            rot(tail, 0f, 0.35f * amp * sin(ph - 6.2f), 0f);
            /* The head counter-sways against the body wave and thrashes while latched. */
            rot(head, 0f, -0.07f * amp * sin(ph + 0.6f), thrash * 0.22f * sin(t * 1.3f));
            rot(body, clamp(pitch, -1f, 1f), 0f, 0f); // pitch toward the look direction
            rot(segs[0], -clamp(pitch, -1f, 1f) * 0.18f, 0f, 0f); // the first segment bends back a little
            /* Jaws. One hinge per plate, each with its own small twitch. Negative
             * open folds the plates shut. */
            for (int k = 0; k < 6; k++) rot(lips[k], -0.95f * open + 0.05f * sin(t * 0.4f + k * 1.3f), 0f, 0f);
            /* The hooks lean out as the mouth opens and in as it clamps. */
            for (int k = 0; k < 12; k++) rot(hooks[k], 0.45f * Math.max(0f, open) - 0.25f * Math.max(0f, -open), 0f, 0f);
            /* Rasp spins on its own axis. */
            rasp.zRot += pace(s, 1, raspSpin);
            /* The lure trunk hangs below the mouth and sways slowly, each piece a little behind the last. */
            rot(lure0, 0.12f * sin(t * 0.07f), 0.08f * sin(t * 0.05f), 0f);
            rot(lure1, 0.18f * sin(t * 0.07f - 0.8f), 0f, 0.10f * sin(t * 0.06f));
            rot(lure2, 0.22f * sin(t * 0.07f - 1.6f), 0f, 0f);
            // bulb may be absent. During move 1 it swells by an extra 0.15.
            if (bulb != null) scale(bulb, 1f + 0.08f * sin(t * 0.11f) + (s.move == 1 ? 0.15f : 0f));
        }
    }
}
