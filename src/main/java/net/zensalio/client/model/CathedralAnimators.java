package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/**
 * Cathedral animators: the Mourner and the Interred.
 */
public final class CathedralAnimators {

    private CathedralAnimators() {}

    /** Mourner: a robed, hooded figure with reaching hands. */
    public static final class MournerAnim extends CreatureAnimator {
        private Biped biped;
        private ModelPart robeF, robeB, robeR, robeL, hood, tip, beads;

        @Override
        protected void setup() {
            biped = new Biped(m);
            robeF = b("robe_f");
            robeB = b("robe_b");
            robeR = b("robe_r");
            robeL = b("robe_l");
            hood = b("hood");
            tip = b("hood_tip");
            beads = b("beads");
        }

        /** Not lifted out of the ground while sinking during move 42. */
        @Override
        protected boolean liftsOutOfGround(CreepyRenderState s) {
            // The move number must match the sinking branch below; while it runs, the hips drop of
            // up to 26 must not be lifted back out of the ground.
            return s.move != 42 && super.liftsOutOfGround(s);
        }

        @Override
        protected float plantWeight(CreepyRenderState s) {
            // Any action drops the plant weight to zero.
            return s.action != 0 ? 0f : super.plantWeight(s);
        }

        @Override
        public void animate(CreepyRenderState s, float y, float p) {
            // The 0.5 on walkPos matches the 0.5 passed to biped.walk, so the torso and robe sway
            // stay in step with the stride; sw stays 0 unless the walking stance runs.
            float t = s.time, agro = s.aggro, walk = walkAmount(s), w = s.walkPos * 0.5f, sw = 0f;
            // Dying overrides everything: it shudders, then collapses with the robe spreading flat.
            boolean dying = s.dying > 0f;
            if (dying) {
                float collapse = smooth(phase(s.dying, 2f, 17f)); // 0 upright -> 1 on the floor
                // Brief shudder before it collapses.
                float thud = 0.06f * (1f - collapse) * phase(s.dying, 0f, 4f) * sin(t * 3.1f);
                // Hips drop, torso pitches and shrinks, legs fold and the robe panels fan out.
                move(biped.hips, 0f, 12.5f * collapse, 0f);
                scale(biped.torso, 1f - 0.62f * collapse);
                rot(biped.torso, 0.5f * collapse + thud, 0f, 0f);
                rot(biped.head, 0.6f * collapse, 0f, 0f);
                rot(biped.armR, 0.2f * collapse, 0f, 0.5f * collapse);
                rot(biped.armL, 0.2f * collapse, 0f, -0.5f * collapse);
                rot(biped.legR, -1.2f * collapse, 0f, 0.3f * collapse);
                rot(biped.legL, -1.2f * collapse, 0f, -0.3f * collapse);
                scale(biped.legR, 1f - 0.6f * collapse);
                scale(biped.legL, 1f - 0.6f * collapse);
                rot(robeF, -1.35f * collapse, 0f, 0f); rot(robeB, 1.35f * collapse, 0f, 0f);
                rot(robeR, 0f, 0f, 1.35f * collapse); rot(robeL, 0f, 0f, -1.35f * collapse);
                // Returning here skips the action poses, the robe swing and the hood and bead
                // sway, so nothing below overrides the collapse.
                return;
            }
            // Action 1: seated with hands in the lap; action 2: kneeling and rocking;
            // anything else: the walking stance.
            if (s.action == 1) {
                move(biped.hips, 0f, 13.4f, 0f);
                rot(biped.legR, -1.5f, 0f, 0.04f); rot(biped.legL, -1.5f, 0f, -0.04f);
                rot(biped.shinR, 1.5f, 0f, 0f); rot(biped.shinL, 1.5f, 0f, 0f);
                rot(robeF, -1.42f, 0f, 0f); rot(robeR, -0.9f, 0f, 0f); rot(robeL, -0.9f, 0f, 0f);
                rot(robeB, 0.25f, 0f, 0f); robeB.yScale = 0.54f; robeR.yScale = 0.82f; robeL.yScale = 0.82f;
                lapHands();
                bowed(t, y, p, 1.0f);
            } else if (s.action == 2) {
                // Kneels with the robe gathered, hands held up in front, head bowed.
                float by = 1.0f;
                KillerAnimators.kneel(biped, by, 6.8f);
                rot(robeF, -0.6f, 0f, 0f); rot(robeB, 1.2f, 0f, 0f);
                rot(robeR, -0.2f, 0f, 0.55f); rot(robeL, -0.2f, 0f, -0.55f);
                robeF.yScale = 0.62f; robeR.yScale = 0.64f; robeL.yScale = 0.64f;
                float sway = sin(t * 0.11f) * 0.05f;          // gentle rocking
                rot(biped.torso, 0.12f + sway, 0f, 0f);
                rot(biped.armR, -0.95f, 0f, 0.32f); rot(biped.armL, -0.95f, 0f, -0.32f);
                rot(biped.foreR, -1.25f, 0f, 0f); rot(biped.foreL, -1.25f, 0f, 0f);
                rot(biped.fingersR, -0.2f, 0f, 0f); rot(biped.fingersL, -0.2f, 0f, 0f);
                bowed(t, y, p, 0.8f);
            } else {
                // Slow gliding walk with a slight side sway.
                biped.walk(s, 0.5f, 0.22f, 0f, 0.2f, 0.18f);
                sw = sin(w) * 0.05f * walk;
                rot(biped.torso, 0.08f + 0.1f * agro, 0f, sw);
                rot(biped.chest, 0.06f * agro, 0f, -sw * 0.6f);

                // Arms reach further forward as aggro rises.
                float reach = 0.25f + 0.75f * agro;
                rot(biped.armR, -1.25f * reach + 0.06f * sin(t * 0.07f), 0f, 0.12f * reach);
                rot(biped.armL, -1.25f * reach + 0.06f * sin(t * 0.07f + 2f), 0f, -0.12f * reach);
                rot(biped.foreR, -0.2f * reach, 0f, 0f);
                rot(biped.foreL, -0.2f * reach, 0f, 0f);
                rot(biped.fingersR, -0.25f - 0.3f * noise(t * 0.08f), 0f, 0f);
                rot(biped.fingersL, -0.25f - 0.3f * noise(t * 0.08f + 5f), 0f, 0f);

                // Head cocked to one side with occasional twitches.
                biped.look(y, p, 0.8f);
                rot(biped.head, 0.05f, 0f, 0.22f + twitch(t, 3.1f, 0.3f, 0.15f));
                rot(biped.neck, 0.1f, 0f, 0f);

                // move 40: starts crouched with the head down, lifts the head, then stands up.
                if (s.move == 40) {
                    float lt = s.moveTime;
                    // down holds 1, a full kneel, until moveTime 6, then eases to 0 by 24. settle
                    // rises over moveTime 0 to 6, so while still kneeling the head goes from 0.45
                    // to 0.45*0 - 0.15*1 = -0.15, lifting before the body stands.
                    float down = 1f - smooth(phase(lt, 6f, 24f));
                    float settle = smooth(phase(lt, 0f, 6f));
                    // Uses the same 6.8 depth as the kneel in action 2.
                    KillerAnimators.kneel(biped, down, 6.8f);
                    robeF.yScale = 1f - 0.38f * down; robeR.yScale = 1f - 0.36f * down;
                    robeL.yScale = 1f - 0.36f * down; robeB.yScale = 1f - 0.30f * down;
                    rot(biped.chest, 0.35f * down, 0f, 0f);
                    rot(biped.head, 0.45f * (1f - settle) - 0.15f * settle * down, 0f, 0f);
                    rot(biped.armR, 0.9f * down, 0f, 0f); rot(biped.armL, 0.9f * down, 0f, 0f);
                }
                // move 42: arms and head lift, then it sinks into the ground.
                else if (s.move == 42) {
                    float lt = s.moveTime;
                    float lift = smooth(phase(lt, 0f, 10f));
                    // The sink starts at moveTime 12, two ticks after the lift has finished at 10;
                    // at full sink the hips are 26 down.
                    float gone = smooth(phase(lt, 12f, 36f));
                    rot(biped.armR, 1.2f * lift, 0f, 0.35f * lift); rot(biped.armL, 1.2f * lift, 0f, -0.35f * lift);
                    rot(biped.head, -0.45f * lift, 0f, -0.2f * lift);
                    move(biped.hips, 0f, 26.0f * gone, 0f); // sinks down into the floor
                }

                // Attack: arms swing out and in, fingers clench as they close.
                if (s.attack > 0f) {
                    // w0 rises over k 0 to 0.45, holds, then falls over 0.7 to 1. The slam bump
                    // spans 0.35 to 0.85, so the fingers clench while the arms are out.
                    float k = swingCurve(s.attack), w0 = smooth(phase(k, 0f, 0.45f)) * (1f - smooth(phase(k, 0.7f, 1f)));
                    float slam = bump(k, 0.35f, 0.85f);
                    rot(biped.armR, -0.35f * w0, -0.2f * w0, 0f); rot(biped.armL, -0.35f * w0, 0.2f * w0, 0f);
                    rot(biped.chest, 0.2f * w0, 0f, 0f);
                    rot(biped.fingersR, -0.9f * slam, 0f, 0f); rot(biped.fingersL, -0.9f * slam, 0f, 0f);
                    rot(biped.head, 0.2f * w0, 0f, 0f);
                }
            }

            // Without an action the robe panels swing with the walk and drift slowly.
            if (s.action == 0) {
                // Math.min keeps only the negative half of the front panel swing: swl = -0.22
                // gives -0.176, while swl = 0.22 gives 0.
                float swl = cos(w) * 0.22f * walk;
                rot(robeF, Math.min(0f, swl) * 0.8f - 0.08f * walk + 0.03f * sin(t * 0.09f), 0f, 0f);
                rot(robeB, 0.12f * walk + 0.03f * sin(t * 0.08f + 1f), 0f, 0f);
                rot(robeR, 0f, 0f, 0.04f * sin(t * 0.07f) + sw);
                rot(robeL, 0f, 0f, -0.04f * sin(t * 0.07f + 1.5f) + sw);
            }

            // Hood tip, beads and hood sway.
            rot(tip, 0.05f * sin(t * 0.06f) + 0.15f * walk, 0f, 0.04f * sin(t * 0.05f));
            rot(beads, 0.12f * sin(t * 0.09f), 0f, 0.08f * sin(t * 0.07f));
            rot(hood, 0f, 0f, 0.02f * sin(t * 0.05f));
        }

        // Hands resting in the lap.
        private void lapHands() { rot(biped.armR, -0.55f, 0f, 0.18f); rot(biped.armL, -0.55f, 0f, -0.18f);
            rot(biped.foreR, -0.8f, 0.3f, 0f); rot(biped.foreL, -0.8f, -0.3f, 0f);
            rot(biped.fingersR, -0.5f, 0f, 0f); rot(biped.fingersL, -0.5f, 0f, 0f); }
        // Bowed head: neck and head pitch forward by depth, with damped looking and breathing.
        private void bowed(float t, float y, float p, float depth) {
            rot(biped.neck, 0.32f * depth, 0f, 0f);
            rot(biped.head, 0.30f * depth + 0.03f * sin(t * 0.05f), 0f, 0f);
            biped.look(y, p * 0.35f, 0.85f);
            biped.breathe(t, 0.6f);
        }

        /**
         * Always 0, even while dying; the collapse lowers the body only through the hips move.
         */
        @Override protected float restsOnWhole(CreepyRenderState s) { return 0f; }
    }

    /** Interred: a shambling corpse with a hanging jaw. */
    public static final class InterredAnim extends CreatureAnimator {
        private Biped biped;
        private ModelPart trail, hair;

        @Override
        protected void setup() {
            biped = new Biped(m);
            trail = b("trail");
            hair = b("hair");
        }

        /** Not lifted out of the ground while lying down during move 40. */
        @Override
        protected boolean liftsOutOfGround(CreepyRenderState s) {
            // The move number must match the lying branch below, so the quarter-turn pitch lies
            // flat on the ground.
            return s.move != 40 && super.liftsOutOfGround(s);
        }

        @Override
        public void animate(CreepyRenderState s, float y, float p) {
            float t = s.time, agro = s.aggro, walk = walkAmount(s), sc = 0.5f, w = s.walkPos * sc;
            // The jaw opens 0.2 further per unit of aggro, on top of the 0.25 base and the noise
            // term.
            float jaw = 0.25f + 0.15f * noise(t * 0.07f) + 0.2f * agro; // hangs open, wider with aggro

            // Dying: falls forward, jaw hanging.
            if (s.dying > 0f) {
                // The fall's return value adds to the jaw, and it is scaled by 0.6 without the
                // clamp used further down.
                jaw += MutantAnimators.fallForward(biped, t, s.dying, 6.5f, 1.45f);
                rot(biped.jaw, jaw * 0.6f, 0f, 0f);
                return;
            }

            biped.walk(s, sc, 0.42f, 0f, 0.3f, 0.35f);
            // sc is shared with biped.walk, so the list stays in step with the gait; change both
            // together.
            float list = sin(w) * 0.12f * walk;
            // Left foot drags while walking.
            rot(biped.legL, 0.12f * walk, 0f, -0.04f);
            rot(biped.footL, 0.35f * walk, 0f, 0f);

            // Lurching slouch; each step jerks it.
            rot(biped.torso, 0.12f + 0.08f * agro, 0f, list);
            rot(biped.chest, 0.08f, 0.06f * sin(w) * walk, -list * 0.5f);

            // Arms reach further forward as aggro rises.
            float reach = 0.35f + 0.55f * agro;
            rot(biped.armR, -1.1f * reach + 0.08f * sin(w + 1f) * walk, 0f, 0.1f);
            rot(biped.armL, -1f * reach + 0.08f * sin(w) * walk, 0f, -0.1f);
            rot(biped.foreR, -0.25f * reach, 0f, 0f);
            rot(biped.foreL, -0.35f * reach, 0f, 0f);
            rot(biped.fingersR, -0.30f + 0.25f * noise(t * 0.1f), 0f, 0f);
            rot(biped.fingersL, -0.35f + 0.25f * noise(t * 0.1f + 3f), 0f, 0f);

            // Head tilted off-axis, twitching and countering the lurch.
            biped.look(y, p, 0.6f);
            rot(biped.head, 0.1f, 0f, 0.32f + twitch(t, 2.7f, 0.3f, 0.2f) - list * 0.6f);
            rot(biped.neck, 0.12f, 0f, 0.08f);

            // move 40: lies flat with twitching fingers, rises, sways briefly, jaw opening wider.
            if (s.move == 40) {
                float lt = s.moveTime;
                // slump is 1 until moveTime 14 and 0 by 36. gasp ramps over the first 4 ticks and
                // fades with slump, so the fingers twitch only while lying. -1.57 radians is about
                // a quarter turn.
                float slump = 1f - smooth(phase(lt, 14f, 36f));
                float gasp = phase(lt, 0f, 4f) * slump;
                KillerAnimators.fallAbout(biped.rig, -1.57f * slump, 0f, 0f, 0f, 1.2f);
                rot(biped.armR, 0f, 0f, 0.05f * slump); rot(biped.armL, 0f, 0f, -0.05f * slump);
                rot(biped.fingersR, -0.6f * gasp * Math.abs(sin(t * 0.9f)), 0f, 0f);
                rot(biped.fingersL, -0.6f * gasp * Math.abs(sin(t * 1.1f + 1f)), 0f, 0f);
                // Once upright it sways for a short while.
                float stand = smooth(phase(lt, 34f, 42f)) * (1f - smooth(phase(lt, 48f, 56f)));
                rot(biped.torso, 0.15f * sin(t * 0.3f) * stand, 0f, 0.1f * sin(t * 0.21f) * stand);
                rot(biped.head, 0.3f * stand, 0f, 0.3f * stand);
                // The extra 0.4 of jaw opening comes in over moveTime 30 to 40 and stays for the
                // rest of the move.
                jaw += 0.4f * smooth(phase(lt, 30f, 40f));
            }

            // Attack: arms lunge forward, the jaw opens wide then snaps shut.
            if (s.attack > 0f) {
                float k = swingCurve(s.attack), lung = smooth(phase(k, 0f, 0.4f)) * (1f - smooth(phase(k, 0.6f, 1f)));
                float snap = bump(k, 0.4f, 0.9f);
                rot(biped.armR, -0.5f * lung, -0.25f * lung, 0f); rot(biped.armL, -0.5f * lung, 0.25f * lung, 0f);
                rot(biped.fingersR, -0.7f * snap, 0f, 0f); rot(biped.fingersL, -0.7f * snap, 0f, 0f);
                rot(biped.chest, 0.25f * snap, 0f, 0f); rot(biped.head, 0.3f * snap - 0.2f * lung, 0f, 0f);
                jaw += 0.8f * lung - 0.5f * snap;
            }

            // The clamp to 0..0.9 bounds the sum: for example 0.45 plus a full lunge of 0.8 gives
            // 1.25, which is held to 0.9. A large snap cannot push the jaw below closed.
            rot(biped.jaw, Math.max(0f, Math.min(0.9f, jaw)), 0f, 0f);

            rot(trail, 0.1f * sin(t * 0.08f) + 0.2f * walk * sin(w), 0f, 0.05f * sin(t * 0.06f));
            rot(hair, 0.06f * sin(t * 0.07f) + 0.1f * walk, 0f, 0f);
        }
        // Comes to rest on the ground late in the death animation.
        @Override protected float restsOnWhole(CreepyRenderState s) { return s.dying > 0f ? smooth(phase(s.dying, 14f, 24f)) : 0f; }
    }
}
