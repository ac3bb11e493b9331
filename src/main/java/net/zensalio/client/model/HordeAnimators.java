package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/** Animators for the Horde creatures. */
public final class HordeAnimators {

    private HordeAnimators() {}

    /* ============== BELLWETHER (tolling bell) ============== */
    // Wading walk sways the coat, the hanging bells and the hose; the Toll
    // raises the right arm and strikes on each stroke, the Rattle lifts the
    // left arm and spins the rattle frame, the Call hoists the arm overhead
    // and pounds it down, the attack swings the arm like a club. Death
    // collapses him forward with a last convulsion.
    public static final class Bellwether extends CreatureAnimator {
        private Biped c;
        private ModelPart coatFR, coatFL, coatBR, coatBL;
        private ModelPart yoke, yokeR, yokeL, yokeRE, yokeLE;
        private final ModelPart[] bells = new ModelPart[4];
        private ModelPart hose, hose1, hose2, hose3, helmet, bell, handbell, clapper;
        private ModelPart rattle, frame, jawR, jawL;
        @Override protected void setup() {
            c = new Biped(m);
            coatFR = b("coat_fr"); coatFL = b("coat_fl");
            coatBR = b("coat_br"); coatBL = b("coat_bl");
            yoke = b("yoke"); yokeR = b("yoke_r"); yokeL = b("yoke_l");
            yokeRE = b("yoke_r_end"); yokeLE = b("yoke_l_end");
            bells[0] = b("ybell_r0"); bells[1] = b("ybell_r1");
            bells[2] = b("ybell_l0"); bells[3] = b("ybell_l1");
            hose = b("hose"); hose1 = b("hose_1"); hose2 = b("hose_2"); hose3 = b("hose_3");
            helmet = b("helmet"); bell = b("bell");
            handbell = b("handbell"); clapper = b("handbell_clapper");
            rattle = b("rattle"); frame = b("rattle_frame");
            jawR = b("jaw_r"); jawL = b("jaw_l");
        }
        @Override protected int moveKey(CreepyRenderState s) {
            // During the Toll, unless dying, vanilla death or rise is active, the move key is
            // s.action rather than the base key.
            return (s.dying <= 0 && s.vanillaDeath <= 0 && s.rise <= 0 && s.move == 70) ? s.action : super.moveKey(s);
        }
        @Override protected float plantWeight(CreepyRenderState s) {
            // Under those same conditions the Toll plants the feet with full weight.
            return (s.move == 70 && s.dying <= 0 && s.vanillaDeath <= 0 && s.rise <= 0) ? 1f : super.plantWeight(s);
        }
        @Override public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float t = s.time;
            boolean dying = s.dying > 0;
            int mv = dying ? 0 : s.move;
            float mt = s.moveTime;
            float ag = s.aggro;
            float w = walkAmount(s);
            float cyc = 0.42f;
            // Gait phase is walkPos scaled by cyc. Bells, hose, coat and yoke ends all take their
            // offsets from this p.
            float p = s.walkPos * cyc;
            float g = cos(p);

            // Collected effects across all branches.
            float frameJaw = 0.05f + 0.06f * noise(t * 0.1f) + 0.2f * ag; // jaw opening
            float jigger = 0f;     // shaking from strikes and blows
            float bellSwing = 0f;  // bell pitch
            float clap = 0f;       // clapper whip
            float spin = 0f;       // frame spin angle (rattle)
            // Leg swing grows with aggro.
            float legAmp = 0.48f + 0.12f * ag;

            if (dying) {
                float d = s.dying;
                // Arms cross and coat tails lift over dying 5–14. This is the same span
                // restsOnWhole waits for before it starts resting.
                float kn = smooth(phase(d, 5f, 14f));
                // Collapse: arms across, then fall forward.
                rot(c.armR, -0.9f * kn, 0, 0.12f * kn);
                rot(c.armL, -0.55f * kn, 0, -0.2f * kn);
                rot(c.foreR, -0.2f * kn, 0, 0);
                frameJaw += MutantAnimators.fallForward(c, t, d, 8.3f, 1.42f);
                // While slumped the arm still convulses and the bell gives a
                // feeble final toll.
                float conv = phase(d, 24f, 30f) * (1f - smooth(phase(d, 44f, 54f)));
                rot(c.armR, -0.25f * twitch(t + 3f, 0.9f, 0.55f, 1f) * conv, 0, -0.18f * twitch(t + 6f, 1.3f, 0.5f, 1f) * conv);
                bellSwing += 0.5f * bump(d, 12f, 16f);
                clap += 0.9f * bump(d, 12f, 15f) - 0.6f * bump(d, 22f, 26f);
                // Assigned, not added, because the dying branch is the only source of shaking
                // while dying.
                jigger = bump(d, 21f, 30f) * 1.2f + bump(d, 0f, 8f) * 0.6f;
                rot(coatBR, 0.7f * kn, 0, 0); rot(coatBL, 0.7f * kn, 0, 0);
            } else {
                // Base walk.
                c.walk(s, cyc, legAmp, 0.10f + 0.08f * ag, 0.55f + 0.20f * ag, 0.45f + 0.20f * ag);
                rot(c.torso, 0.05f + 0.1f * ag * w, 0, 0);
                rot(c.chest, 0.04f * w, 0, 0.025f * sin(p) * w);

                MutantAnimators.unrest(c, t, ag, headYaw, headPitch, 0.6f * (1f - 0.6f * ag * w));

                rot(c.armR, -0.06f * sin(p - 0.7f) * w, 0, 0.05f);
                rot(c.armL, 0.05f * sin(p - 0.5f) * w, 0, -0.06f);
                bellSwing += 0.22f * sin(p - 1.2f) * w + 0.05f * sin(t * 0.07f);
                clap += 0.45f * sin(p - 1.9f) * w + 0.08f * sin(t * 0.11f); // rings on each step
                spin += 0.35f * sin(p * 0.5f - 0.4f) * w + 0.12f * sin(t * 0.03f); // frame drifts while walking
                switch (mv) {
                    case 1: // emerge
                        frameJaw += MutantAnimators.emerge(c, t, mt, 50f);
                        break;
                    case 70: { // toll
                        float len = 30f;
                        // Right arm stays raised for the whole move.
                        float up = env(mt, 0f, 6f, len - 7f, len);
                        rot(c.armR, -0.95f * up, 0.10f * up, 0.38f * up);
                        rot(c.foreR, -0.45f * up, 0, 0);
                        rot(c.head, -0.08f * up, -0.15f * up, 0);
                        for (int st : net.zensalio.entity.Bellwether.TOLL_STROKES) {
                            // Wind-up back, whip through the strike, sway out after.
                            float wind = env(mt, st - 5f, st - 2.5f, st - 1.5f, st);
                            float strike = snap(mt, st - 1f, st + 1f) * (1f - smooth(phase(mt, st + 2f, st + 8f)));
                            rot(c.foreR, 0.35f * wind - 0.55f * strike, 0, 0);
                            bellSwing += 0.30f * wind - 0.7f * strike;
                            clap += 1.1f * bump(mt, st - 0.5f, st + 3.5f) - 0.3f * bump(mt, st + 3.0f, st + 8f);
                            jigger += 0.5f * bump(mt, st - 1f, st + 4f);
                        }
                        break;
                    }
                    case 71: { // rattle
                        float len = 56f;
                        // Left arm lifted overhead, circling while the frame spins.
                        float up = env(mt, 0f, 7f, len - 9f, len);
                        float sp = env(mt, 6f, 9f, 44f, 47f);
                        float circ = 1.6f * mt;
                        rot(c.armL, -2.8f * up + 0.10f * sin(circ) * sp, 0, -0.18f * up + 0.10f * cos(circ) * sp);
                        rot(c.foreL, -0.20f * up, 0, 0);
                        rot(c.armR, -0.25f * up, 0, 0.45f * up);
                        rot(c.chest, -0.18f * up + 0.03f * sin(t * 1.6f) * sp, 0, 0.04f * sin(t * 1.3f) * sp);
                        rot(c.neck, -0.20f * up, 0, 0);
                        rot(c.head, -0.35f * up + 0.05f * sin(t * 1.1f) * sp, 0, 0);
                        // Legs braced apart.
                        rot(c.legR, -0.18f * up, 0, 0.06f * up);
                        rot(c.legL, 0.22f * up, 0, -0.06f * up);
                        rot(c.shinR, 0.15f * up, 0, 0);
                        frameJaw += 0.9f * up + 0.2f * sp * Math.abs(sin(t * 0.9f));
                        jigger += 0.9f * sp;
                        spin += rattleAngle(mt);
                        break;
                    }
                    case 72: { // call
                        float len = 62f;
                        // Hoist the arm overhead and pound it down on each
                        // stroke.
                        float up = env(mt, 0f, 7f, len - 9f, len);
                        float bend = 0f, lift = 0f;
                        // lift and bend are summed over every stroke before the arm is posed, so
                        // one rot call covers all the strokes.
                        for (int st : net.zensalio.entity.Bellwether.CALL_STROKES) {
                            lift += env(mt, st - 6f, st - 2f, st - 1f, st);
                            float slam = snap(mt, st - 1f, st + 2.2f) * (1f - smooth(phase(mt, st + 2.5f, st + 9f)));
                            bend += slam;
                            clap += 1.2f * bump(mt, st, st + 4f);
                            jigger += 0.8f * bump(mt, st, st + 5f);
                        }
                        rot(c.armR, -2.55f * up - 0.35f * lift + 1.4f * bend, 0, 0.12f * up);
                        rot(c.foreR, -0.3f * up + 0.2f * lift, 0, 0);
                        bellSwing += 0.4f * lift - 0.6f * bend;
                        rot(c.chest, -0.1f * up - 0.1f * lift + 0.35f * bend, 0, 0);
                        rot(c.torso, 0.12f * bend, 0, 0);
                        rot(c.head, -0.2f * lift + 0.25f * bend, 0, 0);
                        rot(c.legR, -0.2f * up, 0, 0.1f * up); rot(c.legL, 0.15f * up, 0, -0.1f * up);
                        rot(c.shinR, 0.2f * up + 0.15f * bend, 0, 0); rot(c.shinL, 0.1f * up + 0.15f * bend, 0, 0);
                        rot(c.armL, -0.3f * up, 0, -0.35f * up);
                        frameJaw += 0.6f * up + 0.5f * bend;
                        // Chest heaves after the third stroke.
                        float heave = bump(mt, net.zensalio.entity.Bellwether.CALL_STROKES[2] + 2f,
                                net.zensalio.entity.Bellwether.CALL_STROKES[2] + 12f);
                        rot(c.chest, 0.15f * heave, 0, 0.06f * heave * sin(t * 2.3f));
                        break;
                    }
                    default:
                        break;
                }
                // Attack swing: arm whips over, the bell swings like a club.
                if (s.attack > 0f) {
                    float q = swingCurve(s.attack);
                    // The wind-up fades out over the same q 0.38–0.62 span in which the strike
                    // fades in, so the arm hands over from one to the other without a pause.
                    float wu = smooth(phase(q, 0f, 0.38f)) * (1f - smooth(phase(q, 0.38f, 0.62f)));
                    float fire = smooth(phase(q, 0.38f, 0.62f)) * (1f - smooth(phase(q, 0.75f, 1f)));
                    rot(c.armR, -2.5f * wu - 1.1f * fire, 0.3f * wu - 0.5f * fire, 0.35f * wu);
                    rot(c.foreR, -0.7f * wu - 0.2f * fire, 0, 0);
                    rot(c.chest, 0.28f * fire - 0.1f * wu, -0.35f * wu + 0.45f * fire, 0);
                    rot(c.head, 0.15f * fire, 0, 0);
                    bellSwing += 0.8f * wu - 0.6f * fire;
                    clap += 0.9f * fire; jigger += 0.6f * fire;
                    frameJaw += 0.5f * wu + 0.3f * fire;
                }
            }

            // Coat flaps follow the legs.
            float lr = g * legAmp * w;
            // Front flaps only take the negative half of the leg swing and back flaps only the
            // positive half. Each tail therefore moves on one side of the stride.
            rot(coatFR, Math.min(0f, lr) * 0.95f + 0.03f * sin(t * 0.13f), 0, 0);
            rot(coatFL, Math.min(0f, -lr) * 0.95f + 0.03f * sin(t * 0.11f + 1f), 0, 0);
            rot(coatBR, Math.max(0f, lr) * 0.8f + 0.04f * w, 0, 0);
            rot(coatBL, Math.max(0f, -lr) * 0.8f + 0.04f * w, 0, 0);

            // Bells: each pendulum sways in its own phase; the outer bells
            // swing deeper.
            for (int i = 0; i < 4; i++) {
                // A 1.37 phase step keeps the four idle sways out of step with each other.
                float ph = i * 1.37f;
                // Odd indices (ybell_r1, ybell_l1) swing 25% deeper.
                float depth = (i % 2 == 1) ? 1.25f : 1f;
                float pr = (0.22f * sin(p - 0.9f - 0.3f * i) * w + 0.04f * sin(t * 0.09f + ph)
                        + 0.35f * jigger * sin(t * 1.7f + ph)) * depth;
                float yaw2 = (0.20f * sin(p * 0.5f - 0.6f - 0.25f * i) * w + 0.03f * sin(t * 0.07f + ph)
                        + 0.30f * jigger * cos(t * 1.9f + ph)) * depth;
                rot(bells[i], pr, 0, yaw2);
            }
            // The ends of the yoke rock with the walk and the shaking.
            rot(yokeRE, 0, 0, 0.03f * sin(p) * w + 0.04f * jigger * sin(t * 2.1f));
            rot(yokeLE, 0, 0, -0.03f * sin(p) * w - 0.04f * jigger * sin(t * 2.3f));
            // The hose sways and flails.
            float hs = 0.16f * sin(p - 1.0f) * w + 0.05f * sin(t * 0.08f) + 0.25f * jigger * sin(t * 1.5f);
            rot(hose, hs, 0, 0.06f * sin(p * 0.5f) * w);
            rot(hose1, 0.6f * hs, 0, 0); rot(hose2, 0.4f * hs, 0, 0);
            rot(hose3, 0.3f * hs, 0, 0.1f * jigger * sin(t * 2f));
            // Helmet jitters with the shaking.
            rot(helmet, 0.02f * jigger * sin(t * 2.4f), 0, 0.02f * jigger * cos(t * 2f));

            // Bell swings as a whole; the clapper whips within limits.
            rot(bell, bellSwing, 0, 0.04f * sin(p * 0.5f) * w);
            // clap sums walk, strokes, attack and death, so the clamp keeps the clapper within
            // ±0.5 rad whatever those pile up to.
            rot(clapper, clamp(clap, -0.5f, 0.5f), 0, 0.15f * jigger * sin(t * 1.8f));

            // Rattle frame spins.
            rot(frame, 0, spin, 0);

            // Jaw opening collected from all branches above.
            MutantAnimators.jaws(c.jaw, jawR, jawL, frameJaw);
        }

        /** The rattle frame's spin angle at moveTime: accelerates from rest to a
         *  steady turn, held, then decelerates to a stop — never moving
         *  backward. */
        static float rattleAngle(float mt) {
            float w = 1.6f;
            float x = mt - 7f;
            if (x <= 0f) return 0f;
            // Ramp, with rate w*x/3 rising from 0 to w. At mt=8.5 (x=1.5) the angle is 1.6*2.25/6
            // = 0.6.
            if (x < 3f) return w * x * x / 6f;
            float run = 37f;
            // 3f + run - 3f is just run, so the steady turn lasts from mt 10 to 44, matching the
            // sp envelope in the Rattle.
            if (x < 3f + run - 3f) return w * 1.5f + w * (x - 3f);
            // The mirror-image 3-tick slowdown adds another 1.5*w, and y is capped at 3. From mt
            // 47 on, the frame rests at 37*w = 59.2 rad and never turns back.
            float base = w * 1.5f + w * (run - 3f), y = Math.min(3f, x - run);
            return base + w * (y - y * y / 6f);
        }
        @Override protected float restsOnWhole(CreepyRenderState s) {
            // Weight rests on the whole body once the collapse ends, ramping in from dying 14 to
            // full at 24.
            return s.dying > 0 ? smooth(phase(s.dying, 14f, 24f)) : 0f;
        }
    }

}
