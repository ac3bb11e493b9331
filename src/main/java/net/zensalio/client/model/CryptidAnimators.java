/*
 * Four animators, one per creature, each extending CreatureAnimator. setup() looks up named model
 * parts once through o(...) into fields, and animate(...) reads those fields every frame, so setup
 * must run first. Each animate checks s.dying first and hands off to a private death routine that
 * returns early. Otherwise it layers idle motion, then a branch on s.action timed by s.special,
 * then an attack swing. Several branches write open, beat or fold into locals that one wing
 * routine applies at the end.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.zensalio.client.CreepyRenderState;

/**
 * Per-cryptid animators: {@link Mothman}, {@link JerseyDevil}, {@link Dogman} and
 * {@link FlatwoodsMonster}, each driving its creature's parts from the render state.
 */
public final class CryptidAnimators {

    /**
     * Private constructor, so the class is never instantiated and only groups the nested
     * animators.
     */
    private CryptidAnimators() {}

    /**
     * Hovers on slow wingbeats; one of three facets on each eye shows at a time, cycling
     * faster with {@code aggro}.
     */
    public static final class Mothman extends CreatureAnimator {

        private Biped biped;
        private ModelPart wingR, wingL, hindR, hindL, antR, antL, plumeR, plumeL;
        private ModelPart ankleR, ankleL, ruff, eyeR, eyeL;
        /**
         * Indices 0–2 hold the right eye's facets and 3–5 the left eye's, in the order setup()
         * fills them; eyes() depends on this split.
         */
        private final ModelPart[] facets = new ModelPart[6];

        @Override
        protected boolean grounded() {
            return false;
        }

        @Override
        protected void setup() {
            biped = new Biped(m);
            wingR = o("wing_r");
            wingL = o("wing_l");
            hindR = o("hindwing_r");
            hindL = o("hindwing_l");
            antR = o("antenna_r");
            antL = o("antenna_l");
            plumeR = o("antenna_plume_r");
            plumeL = o("antenna_plume_l");
            ankleR = o("ankle_r");
            ankleL = o("ankle_l");
            ruff = o("ruff");
            eyeR = o("eye_r");
            eyeL = o("eye_l");
            // The part name is built from the index: i = 4 gives "facets_l1", because 4 ≥ 3 picks
            // "l" and 4 % 3 is 1.
            for (int i = 0; i < 6; i++) facets[i] = o("facets_" + (i < 3 ? "r" : "l") + (i % 3));
        }

        /** Pulses the eyes and shows one facet of three per eye in turn. */
        private void eyes(float t, float a) {
            // The scale stays close to 1. With a = 0 only the slow term acts, moving it between
            // 1.0 and 1.035. Aggro adds up to 0.04·a more on a faster wave.
            float pulse = 1.0f + 0.035f * (0.5f + 0.5f * sin(t * 0.12f)) + 0.04f * a * (0.5f + 0.5f * sin(t * 0.5f));
            if (eyeR != null) scale(eyeR, pulse);
            // The left eye gets an extra ±1% on its own period, so the two eyes drift slightly out
            // of step.
            if (eyeL != null) scale(eyeL, pulse * (1.0f + 0.01f * sin(t * 0.21f)));
            // Each turn lasts 5 − 2a time units: the facet changes every 5 units at a = 0 and
            // every 3 at a = 1. Mth.floor keeps the count stepping the same way for negative t.
            int turn = Mth.floor(t / (5.0f - 2.0f * a));
            for (int i = 0; i < 6; i++) {
                // floorMod keeps the result in 0–2, so at most one facet per eye is visible: the
                // one whose i % 3 matches. The left eye runs one step ahead. Example: turn = 4
                // shows facets_r1 (4 mod 3 = 1) and facets_l2 (5 mod 3 = 2).
                if (facets[i] != null) facets[i].visible = Math.floorMod(turn + (i < 3 ? 0 : 1), 3) == i % 3;
            }
        }

        private void wings(float open, float beat, float t) {
            // The hind wings take the fore beat at 0.8 strength plus a small wobble of their own.
            // Below they are scaled by a further 0.7 and spread slightly wider than the fore
            // wings.
            float hind = beat * 0.8f + sin(t * 0.3f) * 0.03f;
            // The left wing mirrors the right by negating the y and z angles, so open spreads both
            // wings outward and beat flaps them as a pair.
            rot(wingR, -0.2f * open, -0.8f * open, beat);
            rot(wingL, -0.2f * open, 0.8f * open, -beat);
            rot(hindR, -0.15f * open, -0.85f * open, hind * 0.7f);
            rot(hindL, -0.15f * open, 0.85f * open, -hind * 0.7f);
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            // Runs before the dying check, so the facets keep cycling through the death pose.
            // While dying, aggro is passed as 0, which keeps the slowest five-unit cycle.
            eyes(t, s.dying > 0 ? 0 : s.aggro);
            if (s.dying > 0) {
                death(s);
                return;
            }
            float a = s.aggro;
            // The watched influence fades as aggro rises. Example: watched = 1 with a = 0.5 gives
            // w = 0.5, and at a = 1 it is 0.
            float w = s.watched * (1 - a);
            int act = s.action;
            float at = s.special;

            // hovering on slow wingbeats
            float rate = 0.32f - 0.1f * w + 0.08f * a;
            // The rate is 0.32 at rest, falls to 0.22 when fully watched, and rises to 0.40 at
            // full aggro, where w is already 0. The resulting phase wph drives the beat, the body
            // bob and the leg swing, so all three stay in time.
            float wph = pace(s, 0, rate);
            // The beat amplitude grows from 0.45 to 0.6 and open from 0.75 to 1.0 as w rises. The
            // action branches below may replace both before wings() applies them.
            float beat = sin(wph) * (0.45f + 0.15f * w);
            float open = 0.75f + 0.25f * w;
            move(biped.rig, 0, -cos(wph) * 0.6f, 0); // bobs with the wingbeat
            // The legs use wph shifted back by 0.6 and 0.4, so they swing behind the wingbeat
            // instead of with it.
            rot(biped.legR, 0.25f + sin(wph - 0.6f) * 0.08f, 0, 0.05f);
            rot(biped.legL, 0.20f + sin(wph - 0.4f) * 0.08f, 0, -0.05f);
            rot(ankleR, 0.5f, 0, 0);
            rot(ankleL, 0.5f, 0, 0);
            rot(biped.armR, -0.25f - 0.3f * a, 0, 0.12f);
            rot(biped.armL, -0.25f - 0.3f * a, 0, -0.12f);
            rot(biped.foreR, -0.5f - 0.3f * a, 0, 0);
            rot(biped.foreL, -0.5f - 0.3f * a, 0, 0);
            rot(biped.fingersR, twitch(t, 1.6f, 0.4f, 0.4f) - 0.3f * a, 0, 0);
            // The left hand's twitch is offset by 0.8 in time, so the two hands do not twitch
            // together.
            rot(biped.fingersL, twitch(t + 0.8f, 1.6f, 0.4f, 0.4f) - 0.3f * a, 0, 0);
            rot(biped.torso, 0.1f + 0.15f * a, 0, 0);
            biped.look(yaw, pitch, 0.9f);
            // Tilts the head sideways by up to 0.2 while watched; the tilt vanishes as aggro
            // removes w.
            rot(biped.head, 0, 0, 0.2f * w);
            rot(antR, -0.4f * a + sin(t * 0.07f) * 0.1f, 0, twitch(t, 2.0f, 0.3f, 0.2f));
            // The phase offset of 1.3 on the left antenna keeps the two antennae from swaying in
            // unison.
            rot(antL, -0.4f * a + sin(t * 0.07f + 1.3f) * 0.1f, 0, twitch(t + 1f, 2.0f, 0.3f, 0.2f));
            rot(plumeR, sin(t * 0.11f) * 0.08f, 0, 0);
            rot(plumeL, sin(t * 0.11f + 0.7f) * 0.08f, 0, 0);

            if (act == 1) {
                // up is shaped by phase windows 0–8 and 32–40 of s.special. The shake is
                // sin(t·3.1)·0.06, gated by bump over 8–34.
                float up = smooth(phase(at, 0, 8)) * (1 - smooth(phase(at, 32, 40)));
                float shake = sin(t * 3.1f) * 0.06f * bump(at, 8, 34);
                open = lerp(up, open, 1.15f);
                // The raised beat target is 0.55 plus four times the shake. Since the shake peaks
                // at ±0.06, the target swings between 0.31 and 0.79 and the wings quiver.
                beat = lerp(up, beat, 0.55f + shake * 4f);
                rot(biped.chest, -0.35f * up, 0, shake);
                rot(biped.head, -0.3f * up, 0, 0);
                rot(biped.armR, -0.6f * up, 0, 1.0f * up);
                rot(biped.armL, -0.6f * up, 0, -1.0f * up);
                rot(biped.fingersR, -0.6f * up, 0, 0);
                rot(biped.fingersL, -0.6f * up, 0, 0);
            } else if (act == 2) { // wind back, then dive
                int wind = 7;
                float back = smooth(phase(at, 0, wind));
                // The dive window (wind − 2 to wind + 3, that is 5–10) opens before the wind-back
                // window (0–7) closes, so the two blend for ticks 5–7.
                float dive = smooth(phase(at, wind - 2, wind + 3));
                open = lerp(back, open, 0.15f);
                beat = lerp(back, beat, 0.35f);
                rot(biped.torso, 0.9f * dive, 0, 0);
                rot(biped.head, -0.7f * dive, 0, 0);
                rot(biped.armR, -1.6f * dive, 0, 0.15f);
                rot(biped.armL, -1.6f * dive, 0, -0.15f);
                rot(biped.legR, 0.5f * dive, 0, 0);
                rot(biped.legL, 0.5f * dive, 0, 0);
            } else if (act == 4) {
                float on = smooth(phase(at, 0, 8)) * (1 - smooth(phase(at, 42, 50)));
                open = lerp(on, open, 1.2f);
                beat = lerp(on, beat, sin(at * 0.2f) * 0.9f + sin(t * 2.7f) * 0.04f);
                rot(biped.armR, -0.2f * on, 0, 0.9f * on);
                rot(biped.armL, -0.2f * on, 0, -0.9f * on);
                rot(biped.torso, -0.1f * on, 0, 0);
                rot(biped.head, 0.45f * on, 0, 0);
                rot(antR, 0.5f * on, 0, 0);
                rot(antL, 0.5f * on, 0, 0);
            } else if (act == 5) {
                int hit = 10;
                // back is shaped by windows 0–8 and 8–10. thrust is shaped by 8–11 and 14–22, so
                // the handover falls at tick 8.
                float back = smooth(phase(at, 0, hit - 2)) * (1 - smooth(phase(at, hit - 2, hit)));
                float thrust = smooth(phase(at, hit - 2, hit + 1)) * (1 - smooth(phase(at, hit + 4, 22)));
                // Math.max keeps the wings at the full 1.25 spread through the handover from back
                // to thrust.
                open = lerp(Math.max(back, thrust), open, 1.25f);
                beat = lerp(back, beat, 1.0f);
                // This second lerp is applied to the result of the first, so where thrust is
                // nonzero the −1.05 downstroke is blended over the raised 1.0.
                beat = lerp(thrust, beat, -1.05f);
                rot(biped.chest, -0.25f * back + 0.35f * thrust, 0, 0);
                rot(biped.head, 0.2f * back - 0.2f * thrust, 0, 0);
                rot(biped.armR, -0.5f * thrust, 0, 0.7f * back);
                rot(biped.armL, -0.5f * thrust, 0, -0.7f * back);
                rot(antR, -0.6f * thrust, 0, 0);
                rot(antL, -0.6f * thrust, 0, 0);
            } else if (act == 3) {
                // hold has only a ramp-in window (0–4) and no ramp-out term in this branch.
                float hold = smooth(phase(at, 0, 4));
                beat = lerp(hold, beat, sin(t * 0.7f) * 0.7f);
                open = lerp(hold, open, 1.0f);
                rot(biped.legR, -0.6f * hold, 0, 0);
                rot(biped.legL, -0.6f * hold, 0, 0);
                rot(biped.armR, -0.3f * hold, 0, 0);
                rot(biped.armL, -0.3f * hold, 0, 0);
                rot(biped.fingersR, -0.9f * hold, 0, 0);
                rot(biped.fingersL, -0.9f * hold, 0, 0);
            }
            // Applied once, after every branch, so the open and beat set by any action reach the
            // wings.
            wings(open, beat, t);

            // Not chained to the action branches, so an attack swing can layer on top of any
            // action. firstSide(s, 12) chooses the arm.
            if (s.attack > 0) {
                float f = swing(s);
                boolean right = firstSide(s, 12);
                rot(right ? biped.armR : biped.armL, -1.6f * f, 0, (right ? 1 : -1) * 0.4f * f);
            }
        }

        /** Crumples, then falls forward; the wings twitch once more after landing. */
        private void death(CreepyRenderState s) {
            float d = s.dying;
            float crumple = smooth(phase(d, 0, 14));
            // Crumple uses window 0–14 and the forward fall 20–32. The gap between them holds the
            // crumpled pose before the fall.
            float over = smooth(phase(d, 20, 32));
            // a last wing twitch after it lands
            float twitchW = d > 34 ? twitch(s.time, 2.5f, 0.4f, 0.25f) * (1 - phase(d, 50, 60)) : 0f;
            rot(wingR, -0.3f * crumple, 0.35f * crumple, 0.5f * crumple + twitchW);
            rot(wingL, -0.3f * crumple, -0.35f * crumple, -0.5f * crumple - twitchW);
            rot(hindR, -0.2f * crumple, 0.3f * crumple, 0.4f * crumple);
            rot(hindL, -0.2f * crumple, -0.3f * crumple, -0.4f * crumple);
            rot(biped.armR, -0.9f * crumple, 0, 0.3f * crumple);
            rot(biped.armL, -0.9f * crumple, 0, -0.3f * crumple);
            rot(biped.foreR, -1.0f * crumple, 0, 0);
            rot(biped.foreL, -1.0f * crumple, 0, 0);
            // Tips the whole rig forward by −1.5·over, after the crumple pose above has been set.
            KillerAnimators.fallAbout(biped.rig, -1.5f * over, 0, 0, 0, 3.0f);
            rot(wingR, -0.3f * over, -1.4f * over, 0);
            rot(wingL, -0.3f * over, 1.4f * over, 0);
            rot(hindR, -0.3f * over, -1.4f * over, 0);
            rot(hindL, -0.3f * over, 1.4f * over, 0);
            rot(biped.legR, -0.6f * over, 0, 0);
            rot(biped.legL, -0.4f * over, 0, 0);
            rot(biped.head, 0.3f * over, 0, 0);
        }
    }

    /**
     * Walks on its legs with the wings folded; the wings open for its specials, and the jaw
     * clacks in occasional bursts.
     */
    public static final class JerseyDevil extends CreatureAnimator {

        private Biped biped;
        private ModelPart wingR, wingL, tipR, tipL, cannonR, cannonL;
        private final ModelPart[] tail = new ModelPart[4];

        @Override
        protected void setup() {
            biped = new Biped(m);
            wingR = o("wing_r");
            wingL = o("wing_l");
            tipR = o("wing_tip_r");
            tipL = o("wing_tip_l");
            cannonR = o("cannon_r");
            cannonL = o("cannon_l");
            for (int i = 0; i < 4; i++) tail[i] = o("tail_" + i);
        }

        private void wings(float fold, float beat) {
            // fold: positive folds the wings in, negative spreads them
            float f = Math.max(0, fold), spread = Math.max(0, -fold);
            // For fold = −1, f is 0 and spread is 1, so the right wing gets y −0.4 and z −0.6 +
            // beat. For fold = 1 the spread terms vanish and only the folding terms act.
            rot(wingR, 0.3f * f, 0.5f * f - 0.4f * spread, -0.5f * f - 0.6f * spread + beat);
            rot(wingL, 0.3f * f, -0.5f * f + 0.4f * spread, 0.5f * f + 0.6f * spread - beat);
            // The tips fold in with f and flare with spread, mirrored between the two sides.
            rot(tipR, 0, -0.6f * f, 0.3f * spread);
            rot(tipL, 0, 0.6f * f, -0.3f * spread);
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            float a = s.aggro;
            float w = s.watched * (1 - a);
            int act = s.action;
            float at = s.special;
            float wa = walkAmount(s);
            float p = s.walkPos * 0.6f;

            // Action 1, the leap, skips the walk so that its crouch and tuck alone drive the legs;
            // the cannons stay still then too.
            if (act != 1) {
                biped.walk(s, 0.6f, 0.55f, 0.3f, 0.8f, 0.6f);
                // max(0, sin p) is zero on half of each stride and max(0, −sin p) on the other
                // half, so the two cannons swing in alternation.
                rot(cannonR, -Math.max(0, sin(p)) * 0.5f * wa, 0, 0); // cannons swing with the stride
                rot(cannonL, -Math.max(0, -sin(p)) * 0.5f * wa, 0, 0);
            }
            // neck and head bob with the gait
            rot(biped.neck, -cos(p * 2) * 0.12f * wa - 0.25f * w, 0, 0);
            // The cos(2p) terms give two bobs per stride, with the head opposite in sign to the
            // neck. The (1 − wa) factor limits the sway to standing.
            rot(biped.head, cos(p * 2) * 0.12f * wa + 0.2f * w,
                    0,
                    sin(t * 0.03f) * 0.15f * (1 - wa) + 0.3f * w); // sways while standing
            biped.look(yaw, pitch, 0.8f);
            // the jaw clacks in occasional bursts and hangs open with aggro
            float spell = (t / 7f) - (float) Math.floor(t / 7f); // position within the current 7-tick window
            // The window index seeds hash, so each seven-tick window either clacks throughout or
            // stays quiet. sin(spell·π) is 0 at both ends of a window and 1 in its middle, so a
            // burst opens and closes without a jump. Example: t = 10.5 falls in window 1 with
            // spell 0.5, so the envelope is 1.
            float clack = hash((float) Math.floor(t / 7f)) > 0.65f
                    ? Math.abs(sin(t * 2.2f)) * 0.3f * sin(spell * (float) Math.PI) : 0f;
            // On top of any clack, aggro holds the jaw open by 0.15·a.
            rot(biped.jaw, clack + 0.15f * a, 0, 0);
            // tail sway
            for (int i = 0; i < 4; i++) {
                // Each segment lags the previous one by 0.7 in pitch phase and 0.6 in yaw phase,
                // so the sway travels down the tail. The yaw amplitude grows from 0.22 to 0.32 at
                // full aggro.
                rot(tail[i], sin(t * 0.12f - i * 0.7f) * 0.08f, sin(t * 0.09f - i * 0.6f) * (0.22f + 0.1f * a), 0);
            }
            // Adds a fixed 0.3 pitch on the first segment after the sway.
            rot(tail[0], 0.3f, 0, 0);
            rot(biped.armR, -0.3f * a + sin(t * 0.05f) * 0.05f, 0, 0);
            rot(biped.armL, -0.3f * a + sin(t * 0.05f + 1f) * 0.05f, 0, 0);

            // The defaults keep the wings folded and still. Each action branch may replace them
            // before wings() runs at the end.
            float fold = 1f, beat = 0f;
            if (act == 2) {
                float up = smooth(phase(at, 0, 7)) * (1 - smooth(phase(at, 32, 40)));
                float shake = sin(t * 2.9f) * 0.05f * bump(at, 7, 34);
                rot(biped.neck, -0.6f * up, 0, shake);
                rot(biped.head, -0.5f * up, 0, 0);
                rot(biped.jaw, 0.8f * up, 0, 0);
                rot(biped.chest, -0.2f * up, 0, 0);
                // Blends fold from 1 toward 0, the neutral pose, not toward the spread of negative
                // values.
                fold = lerp(up, 1f, 0f);
                beat = shake * 3f;
                rot(biped.armR, -0.8f * up, 0, 0.5f * up);
                rot(biped.armL, -0.8f * up, 0, -0.5f * up);
            } else if (act == 1) { // coil, then airborne
                int crouchT = 8;
                float crouch = smooth(phase(at, 0, crouchT - 2)) * (1 - smooth(phase(at, crouchT - 1, crouchT + 2)));
                // crouch uses windows 0–6 and 7–10, and air uses 8–13 and 54–60, so the two
                // overlap around ticks 8–10 as the crouch releases into the jump.
                float air = smooth(phase(at, crouchT, crouchT + 5)) * (1 - smooth(phase(at, 54, 60)));
                move(biped.hips, 0, 3.0f * crouch, 0);                 // drops into the crouch
                rot(biped.legR, -0.6f * crouch - 0.7f * air, 0, 0);    // legs cocked, then drawn up
                rot(biped.legL, -0.6f * crouch - 0.7f * air, 0, 0);
                rot(biped.shinR, 0.6f * crouch + 0.5f * air, 0, 0);
                rot(biped.shinL, 0.6f * crouch + 0.5f * air, 0, 0);
                rot(biped.torso, 0.3f * crouch + 0.4f * air, 0, 0);
                rot(biped.neck, 0.3f * air, 0, 0);
                rot(biped.head, -0.4f * air, 0, 0);
                // The crouch alone is weighted at half, so a full crouch blends fold halfway
                // toward −1; once air reaches 1 the wings are fully spread.
                fold = lerp(Math.max(crouch * 0.5f, air), 1f, -1f); // wings spread for the leap
                beat = sin(t * 0.45f) * 0.25f * air;
                for (int i = 0; i < 4; i++) rot(tail[i], -0.25f * air, 0, 0); // tail lifts
            } else if (act == 4) { // rear up, then hold the roar
                int st = 10, en = 30;
                float rear = smooth(phase(at, 0, st - 1)) * (1 - smooth(phase(at, st - 1, st + 2)));
                // rear closes in window 9–12, the same window in which breath opens, so the pose
                // passes straight from rearing to the held roar. breath closes over 30–37.
                float breath = smooth(phase(at, st - 1, st + 2)) * (1 - smooth(phase(at, en, en + 7)));
                float shake = sin(t * 2.4f) * 0.04f * breath;
                rot(biped.neck, -0.55f * rear + 0.35f * breath, 0, shake);
                rot(biped.head, -0.35f * rear + 0.1f * breath, 0, 0);
                rot(biped.jaw, 0.25f * rear + 0.85f * breath, 0, 0); // jaw wide through the hold
                rot(biped.chest, -0.25f * rear + 0.12f * breath, 0, 0);
                rot(biped.torso, -0.15f * rear, 0, 0);
                rot(biped.armR, -0.4f * rear, 0, 0.35f * rear);
                rot(biped.armL, -0.4f * rear, 0, -0.35f * rear);
                // While rearing or roaring, the wings are blended from folded toward a loose 0.2
                // fold.
                fold = lerp(Math.max(rear, breath), 1f, 0.2f);
                beat = shake * 2f;
            } else if (act == 5) { // the spin
                float spin = smooth(phase(at, 3, 13));
                // The bump window for out (1–18) encloses the spin window (3–13), so the tail and
                // arms are already thrown out when the turn begins.
                float out = bump(at, 1, 18);
                rot(biped.rig, 0, spin * (float) Math.PI * 2, 0); // one full turn on the spot
                for (int i = 0; i < 4; i++) { // tail swings out with the turn
                    // The first segment swings its full −0.35 of yaw and the rest only 40% of it.
                    rot(tail[i], -0.12f * out, -0.35f * out * (i == 0 ? 1f : 0.4f), 0);
                }
                rot(tail[0], -0.25f * out, 0, 0);
                rot(biped.torso, 0.15f * out, 0, 0);
                rot(biped.armR, -0.5f * out, 0, 0.6f * out);
                rot(biped.armL, -0.5f * out, 0, -0.6f * out);
                move(biped.hips, 0, 1.0f * out, 0);
                fold = lerp(out, 1f, 0.4f);                            // wings partly open
            } else if (act == 3) { // rear back and kick with both legs
                float rear = bump(at, 0, 16);
                float kick = bump(at, 4, 11);
                rot(biped.torso, -0.55f * rear, 0, 0);
                rot(biped.legR, -1.3f * kick, 0, 0);
                rot(biped.legL, -1.1f * kick, 0, 0);
                rot(biped.shinR, -0.6f * kick, 0, 0);
                rot(biped.shinL, -0.6f * kick, 0, 0);
                // During the kick the hips rise: the offset is −2.0 at the kick's peak.
                move(biped.hips, 0, -2.0f * kick, 0);
                fold = lerp(rear, 1f, 0f);
                beat = sin(t * 0.8f) * 0.3f * rear;
            } else if (s.attack > 0) { // strike with both arms, jaw open
                float f = swing(s);
                rot(biped.armR, -1.4f * f, 0, 0.3f * f);
                rot(biped.armL, -1.2f * f, 0, -0.3f * f);
                rot(biped.neck, 0.4f * f, 0, 0);
                rot(biped.jaw, 0.6f * f, 0, 0);
            }
            wings(fold, beat);
        }

        /** Rears with a last flap of the wings, then falls over. */
        private void death(CreepyRenderState s) {
            float d = s.dying;
            float rear = bump(d, 0, 24);
            // The fall window (22–36) begins before the rear bump (0–24) ends, so the body starts
            // tipping while still reared.
            float over = smooth(phase(d, 22, 36));
            float bounce = bump(d, 35, 40);
            // The flap is driven by d and not s.time, and it is scaled by rear, so the wing flap
            // dies out as the rear ends.
            float flap = sin(d * 1.3f) * 0.35f * rear;
            rot(biped.torso, -0.6f * rear, 0, 0);
            rot(biped.neck, -0.5f * rear, 0, 0);
            rot(biped.jaw, 0.7f * rear, 0, 0);
            rot(wingR, 0, -0.6f * rear, 0.4f * rear + flap);
            rot(wingL, 0, 0.6f * rear, -0.4f * rear - flap);
            // The small bounce term is subtracted from the fall angle in window 35–40, just after
            // the fall window ends.
            KillerAnimators.fallAbout(biped.rig, 0, 1.4f * over - 0.05f * bounce, 4.6f, 0, 0);
            rot(biped.neck, 0.2f * over, 0, -0.4f * over);
            rot(biped.head, 0, 0, -0.3f * over);
            rot(wingL, 0, 1.0f * over, 1.2f * over);
            rot(wingR, 0, -0.3f * over, 0.4f * over);
            rot(tail[0], 0.6f * over, 0, 0);
        }
    }

    /**
     * Walks upright or on all fours, as {@code blend} sets; the action strikes are timed on
     * the entity's hit frames.
     */
    public static final class Dogman extends CreatureAnimator {

        private Biped biped;
        private ModelPart ankleR, ankleL, tail;

        @Override
        protected void setup() {
            biped = new Biped(m);
            ankleR = o("ankle_r");
            ankleL = o("ankle_l");
            tail = o("tail");
        }

        /** The all-fours pose, blended in by {@code w}, with a gallop scaled by {@code g}. */
        private void fours(float w, float g, float p) {
            // Returning at w ≤ 0 leaves the upright pose untouched, with no all-fours offsets at
            // all.
            if (w <= 0) return;
            move(biped.hips, 0, 4f * w, 0);
            rot(biped.hips, 0.25f * w, 0, 0);
            rot(biped.legR, -0.5f * w, 0, 0); // hind legs tucked under the hips
            rot(biped.legL, -0.5f * w, 0, 0);
            rot(biped.shinR, 0.9f * w, 0, 0);
            rot(biped.shinL, 0.9f * w, 0, 0);
            rot(ankleR, -0.2f * w, 0, 0);
            rot(ankleL, -0.2f * w, 0, 0);
            rot(biped.torso, 1.0f * w, 0, 0);
            rot(biped.chest, 0.3f * w, 0, 0);
            rot(biped.neck, -0.7f * w, 0, 0);
            rot(biped.head, -0.5f * w, 0, 0);
            rot(biped.armR, -1.1f * w, 0, 0.1f * w);
            rot(biped.armL, -1.1f * w, 0, -0.1f * w);
            rot(biped.foreR, -0.2f * w, 0, 0);
            rot(biped.foreL, -0.2f * w, 0, 0);
            rot(biped.handR, 0.6f * w, 0, 0);
            rot(biped.handL, 0.6f * w, 0, 0);
            // g is the walk amount passed from animate, so the stride only plays while moving.
            if (g > 0) { // diagonal pawing stride
                float gw = g * w;
                // The hind legs are 0.4 apart in phase. The forelegs below use offsets of 2.6 and
                // 3.0, close to π, so each foreleg moves roughly opposite the hind legs.
                rot(biped.legR, cos(p) * 0.55f * gw, 0, 0);
                rot(biped.legL, cos(p + 0.4f) * 0.55f * gw, 0, 0);
                // max(0, sin) bends each shin only on one half of its cycle.
                rot(biped.shinR, Math.max(0, sin(p)) * 0.5f * gw, 0, 0);
                rot(biped.shinL, Math.max(0, sin(p + 0.4f)) * 0.5f * gw, 0, 0);
                rot(biped.armR, -cos(p + 2.6f) * 0.6f * gw, 0, 0); // forelegs swing on the off-beat
                rot(biped.armL, -cos(p + 3.0f) * 0.6f * gw, 0, 0);
                rot(biped.foreR, -Math.max(0, sin(p + 2.6f)) * 0.5f * gw, 0, 0);
                rot(biped.foreL, -Math.max(0, sin(p + 3.0f)) * 0.5f * gw, 0, 0);
                rot(biped.torso, sin(p) * 0.12f * gw, 0, 0); // the spine rolls through the gait
                rot(biped.chest, -sin(p) * 0.1f * gw, 0, 0);
                // The abs(sin) dips the hips twice per stride cycle.
                move(biped.hips, 0, -Math.abs(sin(p)) * 1.5f * gw, 0);
                rot(tail, -0.4f * gw, sin(p) * 0.2f * gw, 0);
            }
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            float a = s.aggro;
            // At down = 0 the creature is fully upright and at down = 1 fully on all fours; values
            // between mix both poses.
            float down = s.blend; // how far it is down on all fours
            float up = 1 - down;
            float wa = walkAmount(s);
            float p = s.walkPos * 0.5f;
            int act = s.action;
            float at = s.special;

            // With down = 1, up is 0 and the upright walk is skipped. At down = 0.5 it runs at
            // half its swing amplitudes.
            if (up > 0) biped.walk(s, 0.55f, 0.6f * up, 0.5f * up, 0.9f * up, 0.8f * up);
            rot(biped.torso, 0.15f * a * up, 0, 0); // hunch with aggro, upright only
            rot(biped.chest, 0.1f * a * up, 0, 0);
            rot(biped.armR, -0.25f * a * up, 0, 0.2f * a * up);
            rot(biped.armL, -0.25f * a * up, 0, -0.2f * a * up);
            // The finger twitch and curl are not scaled by up, so they also play on all fours.
            rot(biped.fingersR, twitch(t, 1.8f, 0.4f, 0.4f) - 0.4f * a, 0, 0);
            rot(biped.fingersL, twitch(t + 1f, 1.8f, 0.4f, 0.4f) - 0.4f * a, 0, 0);

            fours(down, wa, s.walkPos * 0.75f);
            biped.look(yaw, pitch, 0.8f);
            // abs(sin) keeps the pant one-signed. The pace rate rises from 0.3 to 0.55 at full
            // aggro.
            float pant = Math.abs(sin(pace(s, 1, 0.3f + 0.25f * a)));
            // The jaw rests 0.08 open and pants by up to 0.16 at a = 0, or 0.26 at a = 1.
            rot(biped.jaw, 0.08f + pant * (0.08f + 0.1f * a), 0, 0);
            rot(tail, sin(t * 0.06f) * 0.08f, sin(t * 0.08f) * 0.15f * (1 - wa), 0);
            // The breathing rate scales with 1 + a, doubling at full aggro.
            biped.breathe(t, 1.0f + a);

            if (act == 1) { // howl: head thrown back
                float howl = smooth(phase(at, 0, 10)) * (1 - smooth(phase(at, 42, 50)));
                rot(biped.neck, -0.5f * howl, 0, 0);
                rot(biped.head, -0.9f * howl, 0, 0);
                rot(biped.jaw, 0.55f * howl * (0.8f + 0.2f * sin(t * 0.9f)), 0, 0);
                rot(biped.chest, -0.25f * howl, 0, 0);
                rot(biped.armR, 0.25f * howl, 0, 0.35f * howl);
                rot(biped.armL, 0.25f * howl, 0, -0.35f * howl);
            } else if (act == 2) { // coil, then leap
                int crouchT = 6;
                // coil uses windows 0–6 and 6–8, and leap uses 6–9 and 16–22, so the release and
                // the leap start on the same tick.
                float coil = smooth(phase(at, 0, crouchT)) * (1 - smooth(phase(at, crouchT, crouchT + 2)));
                float leap = smooth(phase(at, crouchT, crouchT + 3)) * (1 - smooth(phase(at, 16, 22)));
                move(biped.hips, 0, 2.0f * coil, 0);
                rot(biped.legR, -0.4f * coil + 0.6f * leap, 0, 0);
                rot(biped.legL, -0.4f * coil + 0.6f * leap, 0, 0);
                rot(biped.armR, -0.9f * leap, 0, 0);
                rot(biped.armL, -0.9f * leap, 0, 0);
                rot(biped.foreR, 0.4f * leap, 0, 0);
                rot(biped.foreL, 0.4f * leap, 0, 0);
                rot(biped.jaw, 0.5f * leap, 0, 0);
            } else if (act == 4) { // bite, shake, then toss
                int bite = 6, fling = 34;
                float lunge = bump(at, 0, bite + 3);
                // hold opens in window 6–9, as the lunge bump (0–9) ends, and closes over 34–38.
                // The toss bump (32–39) overlaps that release.
                float hold = smooth(phase(at, bite, bite + 3)) * (1 - smooth(phase(at, fling, fling + 4)));
                float toss = bump(at, fling - 2, fling + 5);
                // The shake is driven by s.special, not s.time, so it restarts in step with each
                // bite.
                float jerk = sin(at * 1.4f) * hold; // side-to-side shake while holding
                rot(biped.neck, 0.35f * lunge + 0.25f * hold, 0.45f * jerk + 0.8f * toss, 0);
                rot(biped.head, 0.2f * lunge, 0.25f * jerk, 0.2f * jerk);
                rot(biped.jaw, 0.7f * bump(at, 0, bite) + 0.12f * hold, 0, 0); // nearly shut while holding
                rot(biped.chest, 0, 0.15f * jerk + 0.3f * toss, 0);
                rot(tail, -0.3f * hold, 0.3f * jerk, 0);
            } else if (act == 5) { // rear up and swipe with the right arm
                int hit = 6;
                // rear is a bump over 2–12 around the hit at tick 6, and the swipe window is 4–7.
                float rear = bump(at, hit - 4, hit + 6);
                float swipe = smooth(phase(at, hit - 2, hit + 1));
                // As swipe goes from 0 to 1, the arm's pitch moves from −2.2·rear to −1.0·rear and
                // its yaw from 0.6·rear to −0.8·rear, sweeping the raised arm across.
                rot(biped.armR, (-2.2f + 1.2f * swipe) * rear, (0.6f - 1.4f * swipe) * rear, 0.4f * rear);
                rot(biped.chest, -0.15f * rear, (0.35f - 0.6f * swipe) * rear, 0);
                rot(biped.jaw, 0.4f * rear, 0, 0);
                rot(biped.head, -0.2f * rear, 0, 0);
            } else if (act == 3) { // maul on the entity's hit frames: right, left, then a bite
                // The timing comes from the entity's MAUL_HITS array, so the poses follow whatever
                // ticks it holds; it needs at least three entries or the indexing below throws.
                // Example: hits[0] = 10 gives the right arm a bump over 5–13.
                int[] hits = net.zensalio.entity.Dogman.MAUL_HITS;
                float r1 = bump(at, hits[0] - 5, hits[0] + 3);
                float r2 = bump(at, hits[1] - 5, hits[1] + 3);
                float bite = bump(at, hits[2] - 4, hits[2] + 4);
                // The second bump, which starts on the hit tick, adds back 0.8, so the arm eases
                // down after striking.
                rot(biped.armR, -2.4f * r1 + 0.8f * bump(at, hits[0], hits[0] + 4), 0, 0.5f * r1);
                // The chest yaws −0.35 for the right strike and +0.35 for the left, twisting into
                // each blow.
                rot(biped.chest, 0.25f * (r1 + r2) + 0.35f * bite, -0.35f * r1 + 0.35f * r2, 0);
                rot(biped.armL, -2.4f * r2 + 0.8f * bump(at, hits[1], hits[1] + 4), 0, -0.5f * r2);
                rot(biped.neck, 0.5f * bite, 0, 0);
                rot(biped.head, 0.3f * bite, 0, 0);
                rot(biped.jaw, 0.8f * bump(at, hits[2] - 4, hits[2]), 0, 0);
            } else if (s.attack > 0) { // plain strike with one arm
                float f = swing(s);
                boolean right = firstSide(s, 10);
                rot(right ? biped.armR : biped.armL, -2.0f * f, 0, (right ? 1 : -1) * 0.4f * f);
                rot(biped.jaw, 0.5f * f, 0, 0);
            }
            // Called last, so its wounded pose layers over everything set above. It gets up so
            // that it can tell how upright the creature is.
            Wounded.apply(biped, s, s.walkPos * 0.55f, up);
        }

        /** Rears once, then topples over; the fingers twitch afterwards. */
        private void death(CreepyRenderState s) {
            float d = s.dying;
            float rear = bump(d, 0, 20);                          // one last rear
            float over = smooth(phase(d, 18, 32));
            float bounce = bump(d, 31, 36);                       // the body bouncing once on the way down
            rot(biped.torso, -0.5f * rear, 0, 0);
            rot(biped.chest, -0.3f * rear, 0, 0);
            rot(biped.head, -0.9f * rear, 0, 0);
            rot(biped.jaw, 0.6f * rear, 0, 0);
            rot(biped.armR, -1.6f * rear, 0, 0.5f * rear);
            rot(biped.armL, -1.6f * rear, 0, -0.5f * rear);
            KillerAnimators.fallAbout(biped.rig, 0, 1.45f * over - 0.05f * bounce, 4.6f, 0, 0);
            rot(biped.armL, -1.0f * over, 0, 0.3f * over);
            rot(biped.armR, -0.4f * over, 0, -0.3f * over);
            rot(biped.head, 0, 0, -0.5f * over);
            rot(biped.legL, -0.3f * over, 0, 0);
            rot(biped.legR, 0.3f * over, 0, 0);
            rot(tail, 0, 0, -0.4f * over);
            // The finger twitch is gated by phase(d, 40, 44) and by 1 − phase(d, 52, 56), so it
            // only appears well after the body has come down.
            rot(biped.fingersR, twitch(s.time, 3.0f, 0.5f, 0.4f) * phase(d, 40, 44) * (1 - phase(d, 52, 56)), 0, 0);
        }
    }

    /**
     * Hovers with its arms held out and no walk cycle; the hood flares for its specials and
     * the eyes blink under lids.
     */
    public static final class FlatwoodsMonster extends CreatureAnimator {

        private Biped biped;
        private ModelPart hood, lobeR, lobeL, clawsR, clawsL, eyeR, eyeL, lidR, lidL;

        @Override
        protected boolean grounded() {
            return false;
        }

        @Override
        protected void setup() {
            biped = new Biped(m);
            hood = o("hood");
            lobeR = o("hood_lobe_r");
            lobeL = o("hood_lobe_l");
            clawsR = o("claws_r");
            clawsL = o("claws_l");
            eyeR = o("face_eye_r");
            eyeL = o("face_eye_l");
            lidR = o("face_lid_r");
            lidL = o("face_lid_l");
        }

        /**
         * Closes the lids by the blink or by {@code shut}, whichever is more; {@code wide}
         * suppresses the blink.
         */
        private void eyes(CreepyRenderState s, float shut, boolean wide) {
            // The seed (entityId & 63)·0.37 lies between 0 and 23.31, even for negative ids, so
            // different entities get different blink offsets. The boolean tells blink whether hurt
            // is above 0.6.
            float c = wide ? 0f : net.zensalio.client.model.AnimatedArmorModel.blink(
                    s.time, (s.entityId & 63) * 0.37f, s.hurt > 0.6f);
            // Taking the maximum lets a forced closing (shut) override an open blink, but never
            // reopen a blinking eye.
            c = Math.max(c, shut);
            for (ModelPart lid : new ModelPart[]{lidR, lidL}) {
                if (lid == null) continue;
                lid.yScale = Math.max(0.001f, c); // keep a nonzero scale
                // Below 0.03 the lid is hidden, so a nearly open lid does not show as a sliver.
                lid.visible = c > 0.03f;
            }
            for (ModelPart e : new ModelPart[]{eyeR, eyeL}) { // flatten the eyes as the lids close
                // At c = 1 the eyes keep 10% of their height behind the closed lids.
                if (e != null) e.yScale = 1f - 0.9f * c;
            }
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            if (s.dying > 0) {
                death(s);
                // Runs after death(), with shut following phase window 2–9 of the dying time and
                // the blink still allowed, so the lids end up closed.
                eyes(s, smooth(phase(s.dying, 2, 9)), false); // eyes close as it dies
                return;
            }
            float a = s.aggro;
            int act = s.action;
            float at = s.special;
            float wa = walkAmount(s);

            // With wide true and shut 0, c is 0: the lids are hidden and the eyes keep full height
            // through the action.
            eyes(s, 0, act == 2 || act == 1); // no blinking during actions 1 and 2
            move(biped.hips, 0, sin(t * 0.08f) * 0.5f, 0); // hover bob
            // Walking adds up to 0.06 of forward pitch to the hips on top of the slow wobble.
            rot(biped.hips, sin(t * 0.05f) * 0.02f + 0.06f * wa, 0, cos(t * 0.04f) * 0.02f);
            rot(biped.torso, 0.05f * a, 0, 0);
            biped.look(yaw, pitch, 0.9f);
            rot(hood, sin(t * 0.06f) * 0.03f, 0, 0); // hood sway
            // no walk cycle; the arms drift
            float drift = sin(t * 0.07f);
            // drift enters with opposite signs on the two arms, so they sway against each other.
            rot(biped.armR, 0.05f * wa + drift * 0.04f - 0.3f * a, 0, 0.12f);
            rot(biped.armL, 0.05f * wa - drift * 0.04f - 0.3f * a, 0, -0.12f);
            rot(biped.foreR, -0.15f - 0.3f * a, 0, 0);
            rot(biped.foreL, -0.15f - 0.3f * a, 0, 0);
            // max(0, sin) leaves the claws at rest for half of each cycle.
            float grasp = Math.max(0, sin(t * 0.09f)) * 0.4f; // idle claw flex
            rot(clawsR, -grasp, 0, 0);
            rot(clawsL, -grasp, 0, 0);

            if (act == 1) { // hood flares, chest swells
                float spread = smooth(phase(at, 0, 10)) * (1 - smooth(phase(at, 30, 40)));
                float breath = bump(at, 12, 28);
                if (hood != null) {
                    // At full spread the hood is scaled to 1.25 wide and 1.2 tall. The hood scale
                    // is written only in actions 1 and 2 of this class.
                    hood.xScale = 1 + 0.25f * spread;
                    hood.yScale = 1 + 0.2f * spread;
                }
                rot(lobeR, 0, 0, 0.4f * spread);
                rot(lobeL, 0, 0, -0.4f * spread);
                rot(hood, -0.2f * spread, 0, 0);
                rot(biped.head, 0.25f * breath, 0, 0);
                move(biped.head, 0, 0, -1.5f * breath);
                rot(biped.chest, 0.15f * breath - 0.1f * spread, 0, 0);
                rot(biped.armR, -0.5f * spread, 0, 0.9f * spread);
                rot(biped.armL, -0.5f * spread, 0, -0.9f * spread);
            } else if (act == 2) { // hood flares and holds, head trembling
                int st = 12, en = 36;
                float flare = smooth(phase(at, 0, st)) * (1 - smooth(phase(at, en, en + 8)));
                // pour opens in window 10–14, around the end of the flare ramp (0–12). It closes
                // over 36–42, inside the flare's fade (36–44), and it gates the head tremble.
                float pour = smooth(phase(at, st - 2, st + 2)) * (1 - smooth(phase(at, en, en + 6)));
                if (hood != null) {
                    hood.xScale = 1 + 0.15f * flare;
                    hood.yScale = 1 + 0.12f * flare;
                }
                rot(lobeR, 0, 0, 0.3f * flare);
                rot(lobeL, 0, 0, -0.3f * flare);
                rot(biped.head, -0.12f * flare + sin(t * 1.9f) * 0.015f * pour, 0, 0);
                rot(biped.chest, -0.08f * flare, 0, 0);
                rot(biped.armR, -0.25f * flare, 0, 0.55f * flare);
                rot(biped.armL, -0.25f * flare, 0, -0.55f * flare);
                rot(clawsR, -0.6f * flare, 0, 0);
                rot(clawsL, -0.6f * flare, 0, 0);
            } else if (act == 3) { // both arms raise, then slam down
                int up = 10, drop = 32;
                float raise = smooth(phase(at, 0, up)) * (1 - smooth(phase(at, drop - 1, drop + 1)));
                // raise closes in window 31–33, which falls inside the slam bump (31–40), so the
                // arms drop straight from raised into the slam.
                float slam = bump(at, drop - 1, drop + 8);
                rot(biped.armR, -1.8f * raise - 0.6f * slam, 0, 0.35f * raise);
                rot(biped.armL, -1.8f * raise - 0.6f * slam, 0, -0.35f * raise);
                rot(biped.foreR, -0.4f * raise, 0, 0);
                rot(biped.foreL, -0.4f * raise, 0, 0);
                rot(clawsR, 0.5f * raise - 0.9f * slam, 0, 0); // claws curl up, then drive down
                rot(clawsL, 0.5f * raise - 0.9f * slam, 0, 0);
                rot(biped.head, -0.25f * raise + 0.3f * slam, 0, 0);
                rot(biped.chest, -0.12f * raise + 0.25f * slam, 0, 0);
                rot(hood, -0.15f * raise, 0, 0);
            } else if (s.attack > 0) { // swipe with one arm
                float f = swing(s);
                boolean right = firstSide(s, 13);
                // firstSide(s, 13) picks the arm, and the claws on the same side curl with it.
                rot(right ? biped.armR : biped.armL, -1.9f * f, 0, (right ? 1 : -1) * 0.5f * f);
                rot(right ? clawsR : clawsL, -0.8f * f, 0, 0);
            }
        }

        /** Shudders, then sinks and slumps forward with the hood bowed. */
        private void death(CreepyRenderState s) {
            float d = s.dying;
            float sink = smooth(phase(d, 10, 40));
            // The shudder bump covers 0–12 and the sink window 10–40, so the trembling fades just
            // as the sinking begins.
            float shudder = sin(d * 2.3f) * 0.04f * bump(d, 0, 12);
            // Lowers the hips by up to 4.5 while the upper body and hood fold forward.
            move(biped.hips, 0, 4.5f * sink, 0);
            rot(biped.torso, 0.5f * sink, 0, shudder);
            rot(biped.chest, 0.35f * sink, 0, 0);
            rot(biped.head, 0.5f * sink, 0, 0.2f * sink);
            rot(hood, 0.9f * sink, 0, 0);
            rot(biped.armR, -0.5f * sink, 0, 0.8f * sink);
            rot(biped.armL, -0.5f * sink, 0, -0.8f * sink);
            rot(biped.foreR, -0.4f * sink, 0, 0);
            rot(biped.foreL, -0.4f * sink, 0, 0);
        }
    }

}
