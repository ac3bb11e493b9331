package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.entity.Parasite;

/** Animators for the Blackwater mobs. */
public final class BlackwaterAnimators {
    private BlackwaterAnimators() {}

    /** The parasite: six legs scuttling, a petal mouth, feelers, and its special moves layered on the walk. */
    public static final class ParasiteAnim extends CreatureAnimator {
        private ModelPart body, abdomen, tail, head;
        private final ModelPart[] petal = new ModelPart[5];
        private final ModelPart[] feeler = new ModelPart[2];
        /**
         * Indexed [side][segment]: side 0 is right, 1 is left; segment 0 is the front, 2 the back.
         */
        private final ModelPart[][] leg = new ModelPart[2][3], shin = new ModelPart[2][3];

        @Override protected void setup() {
            body = b("body"); abdomen = b("abdomen"); tail = b("tail"); head = b("head");
            for (int k = 0; k < 5; k++) petal[k] = b("petal_blade_" + k);
            String[] sides = {"r", "l"};
            for (int s = 0; s < 2; s++) {
                feeler[s] = b("feeler_" + sides[s]);
                // Names like leg_r0 and shin_l2.
                for (int i = 0; i < 3; i++) { leg[s][i] = b("leg_" + sides[s] + i); shin[s][i] = b("shin_" + sides[s] + i); }
            }
        }

        @Override public void animate(CreepyRenderState na, float yaw, float pitch) {
            float t = na.time;
            boolean dying = na.dying > 0;
            int move = dying ? 0 : na.move;        // no moves while dying
            float mt = na.moveTime, a = na.aggro;
            float wa = dying ? 0f : walkAmount(na);
            // The stride factor is 1.6 when calm and 2.0 at aggro 1.
            float p = na.walkPos * (1.6f + 0.4f * a);   // the gait quickens with aggro
            // moves layered on the walk:
            float rear = move == 1 ? env(mt, 0, 5, 18, 24) : 0f;             // move 1: rear up
            float crouch = 0f, fling = 0f;
            // The crouch fades over 6 to 8 while the fling rises over the same span, so one hands
            // off to the other; the fling holds until 13 and is gone by 18.
            if (move == 2) { crouch = smooth(phase(mt, 0, 6)) * (1 - smooth(phase(mt, 6, 8))); fling = smooth(phase(mt, 6, 8)) * (1 - smooth(phase(mt, 13, 18))); } // move 2: crouch, then fling
            float clamp = move == 3 ? smooth(phase(mt, 0, 4)) : 0f;          // move 3: legs clamp
            // move 3 with param 2: she sinks away, shrinking to nothing.
            float sink = (move == 3 && na.moveParam == 2f) ? smooth(phase(mt, 13.5f, 30f)) : 0f;
            // dying: flip onto her back, curl the legs, and seize before going still.
            float d = na.dying;
            float flip = dying ? smooth(phase(d, 0, 8)) : 0f;
            float curl = dying ? smooth(phase(d, 4, 24)) : 0f;
            float throes = dying ? bump(d, 2, 26) : 0f;
            float bob = Math.abs(sin(p * 2)) * 0.4f * wa;
            rot(body, -0.75f * rear + 0.12f * crouch - 0.08f * fling + 0.05f * sin(t * 0.09f) * (1 - wa), 0, sin(p) * 0.05f * wa); // rear back, plant low, fling; tremble at rest
            move(body, 0, -bob - 1.6f * rear + 1.2f * crouch - 0.5f * fling, 0);
            if (flip > 0) KillerAnimators.fallAbout(body, 0, (float) Math.PI * flip, 0.f, -1, 0.f);  // roll onto her back
            { float shrink = 1f - 0.8f * sink; body.xScale = shrink; body.yScale = shrink; body.zScale = shrink; }  // she shrinks to nothing as she sinks
            // The scale set above returns to 1 whenever sink is 0; at full sink it is 0.2.
            if (sink > 0) { rot(body, 0.35f * sink + 0.12f * sin(t*2.3f) * sink, 0.1f * sin(t*1.7f) * sink, 0); move(body, 0, 0.6f * sink, -5f * sink); } // noses down, twists, slides away
            // six legs in alternating groups
            for (int sd = 0; sd < 2; sd++) {
                float sx = sd == 0 ? -1f : 1f;
                for (int i = 0; i < 3; i++) {
                    // Right legs 0 and 2 with left leg 1 form one tripod; the other three step
                    // half a cycle later.
                    boolean groupA = ((sd + i) % 2) == 0;
                    float ph = p * 2f + (groupA ? 0f : (float) Math.PI);
                    float swingAmt = cos(ph) * 0.5f * wa;
                    float lift = Math.max(0f, sin(ph)) * 0.55f * wa;
                    // The idle twitch fades as she walks and as she curls.
                    float idle = twitch(t + sd * 5f + i * 2.3f, 1.7f, 0.25f, 0.22f) * (1 - wa) * (1 - curl);
                    float front = i == 0 ? 1f : 0f, back = i == 2 ? 1f : 0f;
                    float y = sx * swingAmt + idle;                                // swing yaw + idle twitch
                    float z = sx * (-lift - 0.9f * front * rear - 0.35f * crouch + 0.25f * fling - 0.5f * clamp); // lift and pose
                    float yFling = sx * (front - back) * 0.6f * fling;            // front and back legs sweep sideways on the fling
                    rot(leg[sd][i], 0, y + yFling, z);
                    // shins bend with the step, the crouch, the clamp and the death curl
                    float shinZ = sx * (0.5f * lift + 0.6f * crouch - 0.5f * fling + 0.9f * clamp + 1.6f * curl + 0.3f * rear * front);
                    rot(shin[sd][i], 0, 0, shinZ);
                    if (throes > 0) rot(leg[sd][i], 0, twitch(t + sd * 3f + i, 0.5f, 0.6f, 0.5f) * throes, -sx * 0.9f * curl); // death throes seize the curled legs
                }
            }
            // Each pace channel is used once: 0 for the abdomen, 1 for the petals, 2 and 3 for the
            // feelers.
            float pulse = sin(pace(na, 0, 0.12f + 0.25f * a + 0.4f * clamp)); // pulses faster when roused or clamping
            rot(abdomen, 0.25f * rear - 0.1f * fling + 0.06f * pulse, sin(p) * 0.12f * wa, 0);
            // At full curl the abdomen's base scale drops to 0.75.
            float sc = 1f + 0.05f * pulse + 0.08f * clamp * Math.max(0f, pulse) - 0.25f * curl; // the abdomen shrinks as she curls in death
            abdomen.xScale = sc; abdomen.yScale = sc; abdomen.zScale = 1f + 0.03f * pulse;
            rot(tail, 0.3f * sin(t * 0.21f) * (1 - curl) + 0.5f * rear + 0.4f * throes * sin(t * 1.3f), sin(t * 0.17f) * 0.3f, 0); // tail sways; the throes shake it
            rot(head, pitch * 0.5f - 0.35f * rear + 0.2f * clamp * sin(t * 0.7f), yaw * 0.6f, 0); // the head follows the look
            float open = Parasite.mouthOpen(move, mt);
            float breathe = (0.06f + 0.1f * a) * (0.5f + 0.5f * sin(pace(na, 1, 0.09f + 0.1f * a))); // petals breathe, faster when roused
            // The wider of the move's mouth opening and the breathing wins.
            float openAll = Math.max(open, breathe + 0.6f * throes * (0.5f + 0.5f * sin(t * 1.7f)));  // death throes snap the petals open
            for (int k = 0; k < 5; k++) rot(petal[k], -1.25f * openAll + twitch(t + k * 1.9f, 0.9f, 0.4f, 0.12f) * (rear + clamp), 0, 0);
            for (int s = 0; s < 2; s++) { float w = sin(pace(na, 2 + s, 0.25f + 0.4f * a) + s * 1.7f); rot(feeler[s], 0.25f * w + 0.6f * rear - 0.4f * fling + 0.8f * curl, (s == 0 ? -1f : 1f) * (0.2f * w + 0.3f * rear), 0); }
        }

        /**
         * Ignores walk amount; any move or dying releases the feet.
         */
        @Override protected float plantWeight(CreepyRenderState state) { return state.move == 0 && state.dying <= 0 ? 1f : 0f; } // the legs plant only while walking without a move
        /**
         * Ramps from 2 to 10 of dying, overlapping the flip.
         */
        @Override protected float restsOnWhole(CreepyRenderState state) { return state.dying > 0 ? smooth(phase(state.dying, 2, 10)) : 0f; } // dying, she rests on the ground as a whole
    }
}
