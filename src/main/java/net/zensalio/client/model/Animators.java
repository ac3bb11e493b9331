/*
 * Turns a per-frame CreepyRenderState into joint angles, offsets, scales and part visibility for a
 * set of creature models, with one nested CreatureAnimator subclass per creature. Each subclass
 * fills its part fields in setup, and animate then reads them every frame. Most animate methods
 * pick a single branch per frame: a dying timer first, then a scripted move chosen by s.move, and
 * otherwise an idle or walking pose blended by s.aggro and s.watched. Scripted moves shape their
 * poses from a move clock (s.moveTime, s.dying or s.special) through the inherited envelope
 * helpers, and several read tick tables from the entity classes so the poses land on the same
 * ticks the entities use. Per-entity state kept across frames is limited to Hymnal's page-turn
 * map; Saint keeps rest face yaws captured once in setup.
 */
package net.zensalio.client.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.entity.Antlerkin;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.LullabyMother;
import net.zensalio.entity.TheWatcher;
import net.zensalio.entity.WeepingShepherd;

/**
 * Per-creature animators. Each builds its poses from {@link CreatureAnimator}'s shared helpers.
 */
public final class Animators {
    /**
     * The private constructor means the class cannot be instantiated; it only groups the nested
     * animators.
     */
    private Animators() {
    }

    /** Hunched neighbour with a dangling tie. */
    public static final class Neighbor extends CreatureAnimator {
        /**
         * Created in setup and read by every pose method of this animator, so those methods depend
         * on setup having run first.
         */
        private Biped biped;
        private ModelPart tie;
        /**
         * Divisor that turns the target distance carried in moveParam into the neck's y scale. At
         * full extension the scale equals span / NECK_UNIT, so the smallest allowed span of 1.6
         * gives about 7.78 and a span of 3.29 gives exactly 16.
         */
        private static final float NECK_UNIT = 0.205625f;
        private static final float NECK_CLEAR = 3.0f;

        @Override
        protected void setup() {
            biped = new Biped(m);
            tie = o("tie");
            m.trackEyes(0.55f, 0.4f, "pupil_r", "pupil_l");
        }

        /**
         * Branch order sets priority: a positive dying timer wins over everything, a non-negative
         * peek clock wins over the scripted moves, and move 1 (neck) and move 2 (behind) win over
         * the idle walk. Each branch returns, so the idle and combat terms further down never run
         * together with a special pose.
         */
        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            if (s.dying > 0) {
                death(s);
                return;
            }
            if (s.peek >= 0) {
                peek(s);
                return;
            }
            if (s.move == 1) {
                neck(s);
                return;
            }
            if (s.move == 2) {
                behind(s);
                return;
            }
            float time = s.time;
            float watch = s.watched;
            float aggro = s.aggro;
            // The third walk argument is the only one tied to aggro: it grows from 0.12 at aggro 0
            // to 0.62 at aggro 1.
            biped.walk(s, 0.5f, 0.6f, 0.12f + aggro * 0.5f, 0.45f, 0.5f);
            float moving = walkAmount(s);
            // Tie sway scales with the walking amount and adds a wobble at twice the walk phase;
            // aggro adds a flat -0.5, so a creature standing still at aggro 1 gets -0.5 from this
            // term.
            float sway = -moving * (0.25f + 0.2f * sin(walkPhase(s, 0.6f) * 2f)) - aggro * 0.5f;
            // The tie's roll combines three sources: a walk-phase swing weighted by moving, a slow
            // idle drift, and a fast aggro shake at twice the time rate, which is zero at aggro 0.
            rot(tie, sway + sin(time * 0.07f) * 0.05f, 0, sin(walkPhase(s, 0.6f)) * 0.25f * moving + sin(time * 0.05f + 1f) * 0.06f + aggro * sin(time * 2f) * 0.2f);
            biped.breathe(time, 1f - aggro);
            // The look weight rises from 0.6 to 1.0 as watched goes 0 to 1, so the head tracks the
            // viewer more closely when it is watched.
            biped.look(headYaw, headPitch, 0.6f + watch * 0.4f);
            // gaze is a slow roll between 0.30 and 0.54 (0.42 plus or minus 0.12).
            float gaze = 0.42f + sin(time * 0.03f) * 0.12f;
            // Head roll: lerp by watched between the slow gaze tilt and a fast small shiver, then
            // a random twitch; both are scaled by (1 - aggro) and the twitch also by (1 -
            // watched), so at aggro 1 this call contributes no roll.
            rot(biped.head, 0, 0, lerp(watch, gaze, sin(time * 9f) * 0.03f) * (1f - aggro) + twitch(time, 9f, 0.75f, 0.8f) * (1f - aggro) * (1f - watch));
            // Worked values: at watched 0 and aggro 0 the jaw sits at 0.05; fully watched adds
            // 0.3; aggro 1 adds 0.55 with a swing of plus or minus 0.1.
            rot(biped.jaw, 0.05f + watch * 0.3f + aggro * (0.55f + sin(time * 0.9f) * 0.1f), 0, 0);
            rot(biped.rig, 0, 0, sin(time * 0.05f) * 0.02f * (1f - aggro));
            // Both finger sets use the same twitch shape; the right set runs with a time offset of
            // 3 so the two hands do not twitch in step.
            for (ModelPart finger : new ModelPart[]{biped.fingersR, biped.fingersL}) {
                rot(finger, twitch(time + (finger == biped.fingersR ? 3 : 0), 2.3f, 0.55f, 0.5f), 0, 0);
            }
            // Combat block: every angle here is multiplied by aggro, so it contributes nothing at
            // aggro 0. At aggro 1 the arms pitch near -1.5 with a plus or minus 0.3 oscillation,
            // sine on the right and cosine on the left, so the two arms stay out of phase.
            rot(biped.chest, aggro * 0.3f, 0, 0);
            rot(biped.armR, aggro * (-1.5f + sin(time * 1.1f) * 0.3f), 0, aggro * 0.15f);
            rot(biped.armL, aggro * (-1.5f + cos(time * 1.1f) * 0.3f), 0, -aggro * 0.15f);
            rot(biped.foreR, -aggro * 0.3f, 0, 0);
            rot(biped.foreL, -aggro * 0.3f, 0, 0);
            rot(biped.head, -aggro * 0.25f, aggro * sin(time * 2.1f) * 0.3f, aggro * sin(time * 2.9f) * 0.35f);
            biped.slash(s, 1f);
        }

        /** Peeking over a sill, then ducking away. */
        private void peek(CreepyRenderState s) {
            float time = s.time;
            float clock = s.peek;
            // the right fingers tap the sill twice
            float tapStart = 24f;
            float tap = 0f;
            // Two tap spikes at ticks 24 and 29 of the peek clock, each a half sine four ticks
            // wide centred on its tick. Clock 24 gives t = 2 and sin(pi/2) = 1, a full tap; clocks
            // 22 and 26 sit on the window edges and add nothing.
            for (float spike : new float[]{tapStart, tapStart + 5f}) {
                float t = clock - spike + 2f;
                if (t > 0 && t < 4f) tap += sin(t / 4f * 3.1415927f);
            }
            // lookUp builds slowly over peek ticks 38 to 120, raising the head roll from 0.15
            // toward 0.55 and opening the jaw by up to 0.32.
            float lookUp = smooth(phase(clock, 38f, 120f));
            // A negative peekDuck means no duck has started. Once it is set, lookDown rises over
            // three ticks and scales the head roll by (1 - lookDown), pulling the head back down
            // below the sill.
            float lookDown = s.peekDuck >= 0 ? smooth(phase(s.peekDuck, 0f, 3f)) : 0f;
            rot(biped.head, -0.05f * lookDown, 0,
                    (0.15f + 0.4f * lookUp) * (1f - lookDown) + sin(time * 0.04f) * 0.04f);
            rot(biped.jaw, 0.08f + 0.32f * lookUp + twitch(time, 4f, 0.6f, 0.1f), 0, 0);
            rot(biped.armR, -1.3f + tap * 0.25f, 0, 0);   // both arms rest on the sill
            rot(biped.armL, -1.3f, 0, 0);
            rot(biped.foreR, -2.3f + tap * 0.35f, 0, 0);
            rot(biped.foreL, -2.3f, 0, 0);
            // The right fingers lift by 0.4 per unit of tap, so they rise twice, once on each
            // spike computed above.
            rot(biped.fingersR, 0.2f + tap * 0.4f, 0, 0);
            rot(biped.fingersL, 0.15f + sin(time * 0.6f) * 0.08f, 0, 0);
            rot(tie, 0.1f, 0, 0);
        }

        /** Braces, shoots the neck out to the target and bites. */
        private void neck(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // Tick marks of the neck strike: the neck shoots at 9, bites at 14 and starts to
            // retract at 21. The envelopes below are placed relative to these three values.
            int shoot = 9;
            int bite = 14;
            int back = 21;
            // brace holds the crouched stance from about tick 6 until tick 29 and releases it by
            // tick 36. Chest, torso, arms, legs and the hip drop below are all scaled by it.
            float brace = env(clock, 0f, 6f, 29f, 36f);
            float tilt = env(clock, 2f, shoot, 28f, 34f);
            // out snaps to full between the shoot tick and half a tick before the bite. The second
            // factor then removes it between ticks 21 and 28, so the neck stays extended through
            // the bite and the chewing.
            float out = snap(clock, shoot, bite - 0.5f) * (1f - smooth(phase(clock, back, 28f)));
            float chew = bump(clock, bite, back + 2f);
            float span = Math.max(1.6f, s.moveParam);            // distance the neck has to cover
            // At out 0 the stretch is 1; at out 1 it equals span / NECK_UNIT. For example, a span
            // of 3.29 gives 16 at full extension and 8.5 halfway out.
            float stretch = 1f + (span / NECK_UNIT - 1f) * out;
            biped.breathe(time, 0.5f);
            rot(biped.chest, brace * 0.32f, 0, 0);
            rot(biped.torso, brace * 0.12f, 0, 0);
            rot(biped.armR, brace * 0.55f, 0, brace * 0.35f);
            rot(biped.armL, brace * 0.55f, 0, -brace * 0.35f);
            rot(biped.foreR, -brace * 0.4f, 0, 0);
            rot(biped.foreL, -brace * 0.4f, 0, 0);
            rot(biped.fingersR, -brace * 0.5f + sin(time * 2.1f) * 0.15f * brace, 0, 0);
            rot(biped.fingersL, -brace * 0.5f + cos(time * 2.3f) * 0.15f * brace, 0, 0);
            rot(biped.legR, -brace * 0.25f, 0, 0);
            rot(biped.shinR, brace * 0.45f, 0, 0);
            rot(biped.legL, brace * 0.2f, 0, 0);
            rot(biped.shinL, brace * 0.15f, 0, 0);
            move(biped.hips, 0, brace * 1.2f, 0);
            // rear is a short bump before the shoot tick that tips the head back and sideways as a
            // wind-up.
            float rear = bump(clock, 0, shoot);
            rot(biped.head, -rear * 0.5f, 0, rear * 0.2f);
            // the neck levels out against the body's lean, the head faces forward again
            float lean = brace * 0.32f + 0.12f * brace;
            // lean repeats the chest (0.32) and torso (0.12) pitch set above, so at full tilt and
            // full brace the neck pitch is 1.5708 - 0.44 = 1.1308, which together with those 0.44
            // sums to a quarter turn.
            rot(biped.neck, tilt * (1.5707964f - lean), sin(time * 1.7f) * 0.04f * out, 0);
            rot(biped.head, -tilt * 3.1415927f * 0.5f, sin(time * 3.1f) * 0.25f * chew, 0);
            // The scale fields are written directly here rather than through rot or move, so the
            // block is guarded against missing parts. The head's z scale is the inverse of the
            // neck stretch (0.0625 at stretch 16), and the head offset is divided by the stretch
            // as well.
            if (biped.neck != null && biped.head != null) {
                biped.neck.yScale = stretch;
                biped.head.zScale = 1f / stretch;
                move(biped.head, 0, -3f * tilt / stretch, -2.6f * tilt);
            }
            // jaw gapes while the neck shoots, snaps shut on the bite, then chews
            float gape = smooth(phase(clock, 3f, shoot))
                    * (1f - snap(clock, bite - 1f, bite))
                    + chew * (0.25f + 0.2f * sin(time * 2.6f));
            // gape opens from tick 3 to the shoot tick, is cut by the snap between ticks 13 and
            // 14, and chew then adds 0.05 to 0.45. The jaw angle is 0.08 plus 0.95 per unit of
            // gape, plus another 0.05 while not braced.
            rot(biped.jaw, 0.08f + gape * 0.95f + (1f - brace) * 0.05f, 0, 0);
            rot(tie, brace * 0.5f, 0, sin(time * 0.9f) * 0.1f * brace);
        }

        /** Rises up behind the target, holds it, then shoves it away. */
        private void behind(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // The behind move is timed from two ticks: the grab at 6 and the shove at 30.
            int grab = 6;
            int shove = 30;
            // rise starts at 1 and falls to 0 by the grab tick, so the crouch offsets are at full
            // strength at clock 0 and gone once the creature stands.
            float rise = 1f - smooth(phase(clock, 0f, grab));
            float idle = env(clock, 2f, grab + 1f, shove - 3f, shove);
            float chop = bump(clock, shove - 4f, shove + 0.5f);
            // snap ramps in from half a tick before the shove to 1.5 ticks after it, holds to
            // shove + 4, and is released by tick 40. chop is a bump over the last four ticks
            // before the shove, drawing the forearms back before the thrust.
            float snap = env(clock, shove - 0.5f, shove + 1.5f, shove + 4f, 40f);
            biped.breathe(time, 1.2f);
            // stands up out of a crouch
            move(biped.hips, 0, rise * 5f, 0);
            rot(biped.legR, -rise * 0.9f, 0, 0);
            rot(biped.legL, -rise * 0.8f, 0, 0);
            rot(biped.shinR, rise * 1.5f, 0, 0);
            rot(biped.shinL, rise * 1.4f, 0, 0);
            // arms hold out in front, draw back, then thrust
            float swing = Math.max(idle, snap);
            rot(biped.chest, rise * 0.5f + idle * 0.28f + snap * 0.35f - chop * 0.1f, 0, 0);
            // The two arms use the same pitch formula and mirror only their roll. For example,
            // holding alone (idle 1) gives -1.38 of pitch, and the shove (snap 1) gives -1.5.
            rot(biped.armR, idle * (-1.38f) + snap * (-1.5f) + chop * 0.35f + rise * -0.3f, 0, idle * 0.16f);
            rot(biped.armL, idle * (-1.38f) + snap * (-1.5f) + chop * 0.35f + rise * -0.3f, 0, -idle * 0.16f);
            rot(biped.foreR, -idle * 0.35f - chop * 0.6f, 0, 0);
            rot(biped.foreL, -idle * 0.35f - chop * 0.6f, 0, 0);
            rot(biped.fingersR, swing * (0.7f + sin(time * 1.3f) * 0.15f), 0, 0);
            rot(biped.fingersL, swing * (0.7f + cos(time * 1.1f) * 0.15f), 0, 0);
            // head leans in over the shoulder
            rot(biped.neck, idle * 0.45f, 0, 0);
            rot(biped.head, idle * 0.35f - rise * 0.3f, idle * 0.35f, idle * (0.45f + sin(time * 0.15f) * 0.08f));
            rot(biped.jaw, 0.08f + idle * (0.25f + sin(time * 0.4f) * 0.1f) + snap * 0.5f, 0, 0);
            rot(tie, idle * 0.4f + snap * 0.6f, 0, 0);
        }

        /** Death: convulses, turns the head around and raises the arms overhead. */
        private void death(CreepyRenderState s) {
            float drop = s.dying;
            // hiss fades from 1 to 0 over death ticks 10 to 24 and scales all the convulsion
            // terms. pounce (ticks 24 to 44) and lean (ticks 18 to 42) then bring in the final
            // pose.
            float hiss = 1f - smooth(phase(drop, 10f, 24f));
            float pounce = smooth(phase(drop, 24f, 44f));
            float lean = smooth(phase(drop, 18f, 42f));
            // The head yaw adds lean times pi, so the head ends turned half around once lean
            // reaches 1, while the hiss shaking fades out.
            rot(biped.head, -0.2f * pounce, sin(drop * 2.3f) * 0.8f * hiss + lean * 3.1415927f, sin(drop * 3.1f) * 0.5f * hiss);
            rot(biped.jaw, 0.9f * smooth(phase(drop, 6f, 20f)), 0, 0);
            // arms flail on noise, then settle straight up
            float ringsR = (noise(drop * 0.8f) - 0.5f) * 2.6f * hiss;
            float ringsL = (noise(drop * 0.8f + 41f) - 0.5f) * 2.6f * hiss;   // offset so the arms differ
            // Each arm lerps by pounce from its noise flail to about -3, with a small sine
            // shimmer, so the flailing hands over to arms raised straight up.
            rot(biped.armR, lerp(pounce, ringsR, -3f + sin(drop * 7f) * 0.06f), 0, 0.1f);
            rot(biped.armL, lerp(pounce, ringsL, -3f + cos(drop * 7f) * 0.06f), 0, -0.1f);
            rot(biped.chest, -0.25f * pounce + sin(drop * 1.7f) * 0.2f * hiss, 0, 0);
            rot(biped.legR, sin(drop * 12f) * 0.05f, 0, 0);
            rot(biped.legL, -sin(drop * 12f) * 0.05f, 0, 0);
            rot(biped.fingersR, sin(drop * 5f) * 0.5f, 0, 0);
            rot(biped.fingersL, cos(drop * 5f) * 0.5f, 0, 0);
        }
    }

    /** Floating watcher: a fixed pose per scripted action. */
    public static final class Watcher extends CreatureAnimator {
        private Biped biped;

        /**
         * Reports false here, as the Under and Saint animators also do.
         */
        @Override
        protected boolean grounded() {
            return false;
        }

        @Override
        protected void setup() {
            biped = new Biped(m);
        }

        /**
         * The look and finger twitch are applied first on every frame; the pose then depends only
         * on s.action. Values without a case, including 0, fall to the default, which only rolls
         * the head by up to 0.35 with watched.
         */
        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            biped.look(headYaw, headPitch, 1f);
            rot(biped.fingersR, twitch(time, 3f, 0.4f, 0.6f), 0, 0);
            rot(biped.fingersL, twitch(time + 1.3f, 3f, 0.4f, 0.6f), 0, 0);
            switch (s.action) {
                case 1:
                    // Case 1: a fixed right-arm pose with a slow forearm wave and a tilted head.
                    rot(biped.armR, -2.6f, 0, 0.2f);
                    rot(biped.foreR, -0.4f, 0, sin(time * 0.25f) * 0.5f);
                    rot(biped.head, 0, 0, 0.25f);
                    break;
                case 2:
                    rot(biped.armR, -1.55f + sin(time * 0.05f) * 0.02f, 0.15f, 0);
                    rot(biped.fingersR, -1.2f, 0, 0);
                    rot(biped.head, 0.1f, 0, -0.15f);
                    break;
                case 3:
                    rot(biped.head, 0, 0, 0.45f);
                    break;
                case 4:
                    // Case 4: a seated pose with thighs raised, shins folded and the torso leaning
                    // forward.
                    rot(biped.legR, -1.3f, 0, 0);
                    rot(biped.legL, -1.3f, 0, 0);
                    rot(biped.shinR, 2.3f, 0, 0);
                    rot(biped.shinL, 2.3f, 0, 0);
                    rot(biped.torso, 0.6f, 0, 0);
                    rot(biped.armR, -0.9f, -0.3f, 0);
                    rot(biped.armL, -0.9f, 0.3f, 0);
                    rot(biped.foreR, -1.1f, 0, 0);
                    rot(biped.foreL, -1.1f, 0, 0);
                    rot(biped.head, -0.4f, 0, 0);
                    break;
                case 5:
                    rot(biped.head, 0.35f, 0, 0.3f);
                    rot(biped.armR, -0.7f, 0, 0.1f);
                    rot(biped.armL, -0.7f, 0, -0.1f);
                    rot(biped.foreR, -0.5f, 0, 0);
                    rot(biped.foreL, -0.5f, 0, 0);
                    break;
                case 6:
                    // Case 6: arms and legs spread wide with a very slow head roll.
                    rot(biped.armR, -0.6f, 0, 1.2f);
                    rot(biped.armL, -0.6f, 0, -1.2f);
                    rot(biped.foreR, -0.8f, 0, 0);
                    rot(biped.foreL, -0.8f, 0, 0);
                    rot(biped.legR, 0.4f, 0, 0.7f);
                    rot(biped.legL, 0.4f, 0, -0.7f);
                    rot(biped.shinR, 0.9f, 0, 0);
                    rot(biped.shinL, 0.9f, 0, 0);
                    rot(biped.head, 0, 0, sin(time * 0.02f) * 0.2f);
                    break;
                case 7: {
                    float strain = sin(time * 2.7f) * 0.03f + sin(time * 7.1f) * 0.015f;
                    // Hanging variant: the arms go almost straight up, the legs splay, and the
                    // break inside this branch leaves the switch before the standing hold below.
                    if (s.hanging) {
                        rot(biped.armR, -2.75f + strain, 0.12f, 0);
                        rot(biped.armL, -2.75f - strain, -0.12f, 0);
                        rot(biped.fingersR, -1f, 0, 0);
                        rot(biped.fingersL, -1f, 0, 0);
                        rot(biped.legR, 0.4f, 0, 0.7f);
                        rot(biped.legL, 0.4f, 0, -0.7f);
                        rot(biped.shinR, 0.9f, 0, 0);
                        rot(biped.shinL, 0.9f, 0, 0);
                        rot(biped.head, -0.5f, 0, sin(time * 0.05f) * 0.1f);
                        break;
                    }
                    rot(biped.armR, -1.5f + strain, 0.18f, 0);
                    rot(biped.armL, -1.5f - strain, -0.18f, 0);
                    rot(biped.foreR, -0.1f, 0, 0);
                    rot(biped.foreL, -0.1f, 0, 0);
                    rot(biped.fingersR, -1f, 0, 0);
                    rot(biped.fingersL, -1f, 0, 0);
                    rot(biped.torso, -0.1f, 0, 0);
                    rot(biped.head, 0.2f, 0, sin(time * 0.05f) * 0.1f);
                    break;
                }
                case 8: {
                    // amount is held at 0.45 or more, so the legs keep stepping with visible size
                    // even when walkAmount reports little motion.
                    float phase = walkPhase(s, 0.5f);
                    float amount = Math.max(0.45f, walkAmount(s));
                    rot(biped.legR, sin(phase) * 0.5f * amount, 0, 0);
                    rot(biped.legL, -sin(phase) * 0.5f * amount, 0, 0);
                    // Only the knee of the leg on the back half of its cycle bends: the right shin
                    // uses -cos and the left uses +cos, each clamped at zero.
                    rot(biped.shinR, Math.max(0f, -cos(phase)) * 0.6f * amount, 0, 0);
                    rot(biped.shinL, Math.max(0f, cos(phase)) * 0.6f * amount, 0, 0);
                    rot(biped.armR, -sin(phase) * 0.1f * amount, 0, 0.05f);
                    rot(biped.armL, sin(phase) * 0.1f * amount, 0, -0.05f);
                    rot(biped.foreR, -0.08f, 0, 0);
                    rot(biped.foreL, -0.08f, 0, 0);
                    break;
                }
                case 9: {
                    // Case 9 runs on s.special: reach lifts the arms over 0 to 12, push overlaps
                    // from 10 to 28, and pull takes over from 28 to 78. The strain shake grows
                    // with pull, from 0.3 to 1.3 times its base.
                    float clock = s.special;
                    float reach = smooth(phase(clock, 0f, 12f));
                    float push = smooth(phase(clock, 10f, 28f));
                    float pull = smooth(phase(clock, 28f, 78f));
                    float strain = (sin(time * 2.7f) * 0.045f + sin(time * 7.3f) * 0.02f) * (0.3f + pull);
                    rot(biped.armR, -1.5f * reach - 0.12f * push + 0.32f * pull + strain,
                            -0.2f * reach + 0.75f * pull, 0);
                    rot(biped.armL, -1.5f * reach - 0.12f * push + 0.32f * pull - strain,
                            0.2f * reach - 0.75f * pull, 0);
                    rot(biped.foreR, -0.35f * reach + 0.3f * push - 0.1f * pull, 0.15f * pull, 0);
                    rot(biped.foreL, -0.35f * reach + 0.3f * push - 0.1f * pull, -0.15f * pull, 0);
                    rot(biped.fingersR, -0.7f * push, 0, 0);
                    rot(biped.fingersL, -0.7f * push, 0, 0);
                    rot(biped.torso, 0.22f * push - 0.32f * pull + strain * 0.4f, 0, 0);
                    rot(biped.legR, -0.3f * pull, 0, 0.06f * pull);
                    rot(biped.legL, 0.22f * pull, 0, -0.06f * pull);
                    rot(biped.shinR, 0.3f * pull, 0, 0);
                    rot(biped.shinL, 0.15f * pull, 0, 0);
                    rot(biped.head, 0.3f * push - 0.12f * pull, 0, strain * 0.6f);
                    break;
                }
                case 10: {
                    float clock = s.special;
                    // Case 10: the head tilts over special 4 to 40 while the fingers curl over 0
                    // to 30.
                    rot(biped.head, 0, 0, 0.3f * smooth(phase(clock, 4f, 40f)));
                    rot(biped.armR, 0, 0, 0.04f);
                    rot(biped.armL, 0, 0, -0.04f);
                    rot(biped.fingersR, -0.6f * smooth(phase(clock, 0f, 30f)), 0, 0);
                    rot(biped.fingersL, -0.6f * smooth(phase(clock, 0f, 30f)), 0, 0);
                    break;
                }
                case 11: {
                    float clock = s.special;
                    // Case 11 lifts the right arm over special 0 to 10 and closes the right
                    // fingers over 34 to 42. With up 1 and close 1 the right arm ends at -1.45
                    // plus sway, -0.1 and 0.05, the forearm at -0.15 and the fingers at -1.1.
                    float up = smooth(phase(clock, 0f, 10f));
                    float close = smooth(phase(clock, 34f, 42f));
                    float sway = sin(time * 0.06f) * 0.02f;
                    rot(biped.armR, -1.45f * up + sway, -0.1f * up, 0.05f);
                    rot(biped.foreR, -0.15f * up, 0, 0);
                    rot(biped.fingersR, 0.35f * up * (1f - close) - 1.1f * close, 0, 0);
                    rot(biped.armL, sway * 0.5f, 0, -0.05f);
                    rot(biped.foreL, -0.08f, 0, 0);
                    rot(biped.chest, -0.04f * up, 0.08f * up, 0);
                    break;
                }
                case 12: {
                    float clock = s.special;
                    float blend = smooth(phase(clock, 0f, 8f));
                    float sway = sin(time * 0.05f) * 0.025f;
                    // Case 12 blends over special 0 to 8, and its starting values are exactly the
                    // ending values of case 11 (right arm -1.45, -0.1, 0.05; forearm -0.15;
                    // fingers -1.1; left arm 0, 0, -0.05; left forearm -0.08). This lets case 12
                    // follow case 11 without a jump.
                    rot(biped.armR, lerp(blend, -1.45f, -0.78f) + sway, lerp(blend, -0.1f, -0.38f), 0.05f * (1f - blend));
                    rot(biped.foreR, lerp(blend, -0.15f, -0.82f), 0, 0);
                    rot(biped.fingersR, lerp(blend, -1.1f, -0.55f), 0, 0);
                    rot(biped.armL, lerp(blend, 0f, -0.78f) - sway, lerp(blend, 0f, 0.38f), lerp(blend, -0.05f, 0f));
                    rot(biped.foreL, lerp(blend, -0.08f, -0.82f), 0, 0);
                    rot(biped.fingersL, lerp(blend, 0f, -0.55f), 0, 0);
                    rot(biped.chest, 0.06f * blend + sin(time * 0.08f) * 0.01f, 0, 0);
                    break;
                }
                case 13: {
                    float clock = s.special;
                    // Case 13 winds up over 0 to 8, swings over 8 to 13.5 and settles over 16 to
                    // 34. At clock 0 the right arm pitch is -1.5; at full wind it is -2.9; after
                    // the swing it is -0.5; and settle lerps everything back toward 0.
                    float wind = smooth(phase(clock, 0f, 8f));
                    float swing = smooth(phase(clock, 8f, 13.5f));
                    float settle = smooth(phase(clock, 16f, 34f));
                    float armX = lerp(swing, lerp(wind, -1.5f, -2.9f), -0.5f);
                    armX = lerp(settle, armX, 0f);
                    rot(biped.armR, armX, lerp(settle, 0.3f * wind * (1f - swing), 0f), 0.05f);
                    rot(biped.foreR, lerp(settle, lerp(swing, -1.2f * wind, -0.1f), -0.06f), 0, 0);
                    // The right fingers switch from clenched to open once swing passes 0.75, then
                    // relax as settle rises.
                    rot(biped.fingersR, swing > 0.75f ? 0.3f * (1f - settle) : -0.9f * wind, 0, 0);
                    float armL = lerp(settle, lerp(wind, -1.5f, -1.15f) + 0.6f * swing, 0f);
                    rot(biped.armL, armL, 0, lerp(settle, -0.15f * wind, -0.04f));
                    rot(biped.foreL, lerp(settle, -0.2f, -0.08f), 0, 0);
                    float twist = lerp(swing, 0.35f * wind, -0.3f);
                    rot(biped.torso, lerp(settle, lerp(swing, -0.12f * wind, 0.2f), 0f),
                            lerp(settle, twist, 0f), 0);
                    rot(biped.legR, lerp(settle, 0.2f * wind - 0.3f * swing, 0f), 0, 0);
                    rot(biped.legL, lerp(settle, -0.15f * wind + 0.35f * swing, 0f), 0, 0);
                    break;
                }
                case 14: {
                    float clock = s.special;
                    // the right arm pulls back on every knock
                    float pull = 0;
                    // For each knock tick in TheWatcher.KNOCKS the pull is sin squared of pi *
                    // since / 5, which peaks at 2.5 and 7.5 ticks after the knock. In the three
                    // ticks before a knock it is faded in by smooth((since + 3) / 3), and only the
                    // largest value over all knocks is kept. For example, since 2.5 gives pull 1.
                    for (int knock : TheWatcher.KNOCKS) {
                        float since = clock - knock;
                        if (since > -3f && since <= 10f) {
                            float x = sin(3.1415927f * since / 5f);
                            pull = Math.max(pull, x * x * (since < 0 ? smooth((since + 3f) / 3f) : 1f));
                        }
                    }
                    // up lifts both arms over special 0 to 6. The knock pull only adds to the
                    // right arm, and it is also scaled by up.
                    float up = smooth(phase(clock, 0f, 6f));
                    rot(biped.armR, (-1.62f - 0.42f * pull) * up, -0.12f * up, 0);
                    rot(biped.foreR, -0.5f * pull * up, 0, 0);
                    rot(biped.fingersR, -1.3f * up, 0, 0);
                    rot(biped.armL, -1.42f * up, 0.18f * up, 0);
                    rot(biped.foreL, -0.1f * up, 0, 0);
                    rot(biped.fingersL, 0.3f * up, 0, 0);
                    rot(biped.torso, 0.14f * up + 0.04f * pull, 0, 0);
                    rot(biped.head, 0.12f * up, 0, 0.22f * up);
                    break;
                }
                case 15: {
                    float clock = s.special;
                    // Case 15 leans the whole figure sideways over special 0 to 30, with a small
                    // breathing wobble on the torso roll.
                    float out = smooth(phase(clock, 0f, 30f));
                    float breathe = sin(time * 0.07f) * 0.015f;
                    rot(biped.torso, 0.05f * out, 0, (0.42f + breathe) * out);
                    rot(biped.chest, 0, 0, 0.12f * out);
                    rot(biped.head, 0, 0, 0.32f * out);
                    rot(biped.armR, -1.1f * out, 0, -0.55f * out);
                    rot(biped.foreR, -0.6f * out, 0, 0);
                    rot(biped.fingersR, -1.2f * out, 0, 0);
                    rot(biped.armL, 0.1f * out, 0, 0.3f * out);
                    rot(biped.legL, 0, 0, -0.18f * out);
                    break;
                }
                case 16: {
                    float clock = s.special;
                    float in = smooth(phase(clock, 0f, 4f));
                    float off = smooth(phase(clock, 16f, 26f));
                    // hold rises over special 0 to 4 and falls over 16 to 26. The strain shake is
                    // multiplied by hold, so the shake stops when the grip releases.
                    float hold = in * (1f - off);
                    float strain = (sin(time * 2.9f) * 0.05f + sin(time * 6.7f) * 0.025f) * hold;
                    rot(biped.armR, -1.62f * hold + strain, -0.08f * hold, 0);
                    rot(biped.foreR, -0.05f * hold, 0, 0);
                    rot(biped.fingersR, -1.45f * hold, 0, 0);
                    rot(biped.armL, 0.12f * hold, 0, -0.1f * hold);
                    rot(biped.torso, 0.1f * hold, -0.15f * hold, 0);
                    rot(biped.head, 0.12f * hold, 0, strain * 0.6f);
                    break;
                }
                default:
                    // Default: only the head roll is set, by up to 0.35 when fully watched.
                    rot(biped.head, 0, 0, s.watched * 0.35f);
                    break;
            }
        }
    }

    /** Four-legged crawler with a mouth, a tongue and an arm growing from its back. */
    public static final class Stitchjaw extends CreatureAnimator {
        private ModelPart body;
        private ModelPart rear;
        private ModelPart neck;
        private ModelPart head;
        private ModelPart jaw;
        private ModelPart tongue;
        private ModelPart back;
        private ModelPart backFore;
        private ModelPart backHand;
        /**
         * Indexed in step with LEGS: slot i of legs, uppers and lowers is the same leg.
         */
        private final ModelPart[] legs = new ModelPart[4];
        private final ModelPart[] uppers = new ModelPart[4];
        private final ModelPart[] lowers = new ModelPart[4];
        /**
         * The order of these names sets the gait: indices 0 and 1 (fr, bl) share one phase and
         * indices 2 and 3 (fl, br) are offset by pi, giving diagonal pairs. Side and front are
         * read from the names, so a renamed entry changes the signs used below.
         */
        private static final String[] LEGS = {"leg_fr", "leg_bl", "leg_fl", "leg_br"};
        /**
         * Roll-move constants: how far the upper legs tuck, how far the knees bend, and the size
         * of the leg flail while the body spins.
         */
        private static final float ROLL_TUCK = 0.45f;
        private static final float ROLL_KNEE = 0.5f;
        private static final float ROLL_FLAIL = 0.2f;

        @Override
        protected void setup() {
            body = b("body");
            rear = b("rear");
            neck = b("neck");
            head = b("head");
            jaw = b("jaw");
            tongue = b("tongue");
            back = b("back_arm");
            backFore = b("back_forearm");
            backHand = b("back_hand");
            // Part names are built from LEGS, for example "leg_fr", "leg_fr_upper" and
            // "leg_fr_lower".
            for (int i = 0; i < 4; i++) {
                legs[i] = b(LEGS[i]);
                uppers[i] = b(LEGS[i] + "_upper");
                lowers[i] = b(LEGS[i] + "_lower");
            }
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            if (s.move == 1) {
                roll(s);
                return;
            }
            if (s.move == 2) {
                burst(s);
                return;
            }
            float aggro = s.aggro;
            float pos = s.walkPos * 0.9f;
            float moving = walkAmount(s);
            // diagonal leg pairs step together
            for (int i = 0; i < 4; i++) {
                // i below 2 gets phase 0 and the other two get pi, which is what makes the
                // diagonal legs step together.
                float legPhase = pos + (i < 2 ? 0 : 3.1415927f);
                // side is -1 for names ending in "r" and +1 otherwise; front is +1 for "leg_f..."
                // names and -1 for back legs. Their product sets the sign of each leg's swing.
                float side = LEGS[i].endsWith("r") ? -1f : 1f;
                float front = LEGS[i].startsWith("leg_f") ? 1f : -1f;
                rot(legs[i], 0, cos(legPhase) * 0.45f * moving * side * front, 0);
                // Only the positive half of each leg's sine lifts the leg, so each pair spends
                // half its cycle planted.
                float lift = Math.max(0f, sin(legPhase)) * 0.35f * moving;
                rot(uppers[i], 0, 0, -side * lift);
                rot(lowers[i], 0, 0, side * lift * 0.6f);
                // A second roll on the upper legs adds a small idle sway, offset by the leg index.
                rot(uppers[i], 0, 0, -side * sin(time * 0.07f + i) * 0.03f);
            }
            // The body bob uses the absolute value of sin, so it dips twice per gait cycle, once
            // per diagonal step.
            move(body, 0, -Math.abs(sin(pos)) * 0.8f * moving + sin(time * 0.09f) * 0.25f, 0);
            rot(rear, 0, sin(pos) * 0.18f * moving + sin(time * 0.05f) * 0.04f, 0);
            rot(body, 0, -sin(pos) * 0.06f * moving, 0);
            rot(neck, headPitch * 0.4f, headYaw * 0.4f, 0);
            rot(head, headPitch * 0.5f - aggro * 0.25f, headYaw * 0.5f, twitch(time, 4f, 0.6f, 0.4f));
            // The attack swing closes the jaw by 0.5 per unit and pushes the neck forward by 2.5.
            float bite = swing(s);
            rot(jaw, sin(time * 0.11f) * 0.1f + aggro * 0.45f - bite * 0.5f, 0, 0);
            move(neck, 0, 0, -bite * 2.5f);
            rot(tongue, sin(time * 0.2f) * 0.15f, sin(time * 0.13f) * 0.2f, 0);
            rot(back, -aggro * 0.9f + sin(time * 0.06f) * 0.15f, 0, sin(time * 0.04f) * 0.1f);
            rot(backFore, sin(time * 0.13f) * 0.25f - aggro * 0.6f, 0, 0);
            rot(backHand, Math.max(0f, sin(time * 0.3f)) * 0.6f, 0, 0);
        }

        /** Bites down, rolls over with the grip several times, then flings. */
        private void roll(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // A negative moveParam rolls one way; zero or positive rolls the other.
            float side = s.moveParam < 0 ? -1f : 1f;
            // Roll timing: the jaw clamps at 6, the spin starts at 8, and the fling comes at 34.
            int clamp = 6;
            int spin0 = 8;
            int fling = 34;
            float lunge = env(clock, 0f, clamp, fling + 2f, fling + 10f);
            float spin = smooth(phase(clock, spin0, fling));
            float tuck = env(clock, spin0 - 1f, spin0 + 4f, fling - 4f, fling + 2f);
            float whip = bump(clock, fling - 2f, fling + 8f);
            float settle = env(clock, 0f, 3f, fling + 4f, 46f);
            // The body roll is side * 4 * pi * spin, so it makes four full turns as spin goes 0 to
            // 1 over ticks 8 to 34.
            rot(body, lunge * 0.18f, 0, side * 3.1415927f * 4f * spin);
            move(neck, 0, 0, -lunge * 2.2f);
            float open = smooth(phase(clock, 0f, clamp - 1f)) * (1f - snap(clock, clamp - 0.5f, clamp + 1f));
            float bites = 0;
            // One jaw bump per tick in the entity's ROLL_BITES table, four ticks wide. Overlapping
            // bumps add, so close bites can push the jaw further.
            for (int bite : net.zensalio.entity.Stitchjaw.ROLL_BITES) {
                bites += bump(clock, bite - 2f, bite + 2f);
            }
            rot(jaw, open * 0.9f - 0.2f * settle * (1f - whip) + bites * 0.25f + whip * 0.5f, 0, 0);
            rot(neck, 0, side * whip * 0.38f, 0);
            rot(head, -open * 0.25f + lunge * 0.15f, side * (whip * 0.4f + bites * 0.2f * sin(time * 3f)),
                    bites * 0.15f);
            rot(tongue, sin(time * 0.6f) * 0.2f * settle, 0, 0);
            for (int i = 0; i < 4; i++) {
                float sd = LEGS[i].endsWith("r") ? -1f : 1f;
                float flail = sin(time * 1.6f + i * 1.7f) * ROLL_FLAIL * tuck;
                // While tucked, the upper legs fold in by ROLL_TUCK plus the flail. While lunging
                // but not yet tucked, they splay slightly the other way.
                rot(uppers[i], 0, 0, sd * (tuck * ROLL_TUCK + flail) - sd * lunge * 0.15f * (1f - tuck));
                rot(lowers[i], 0, 0, sd * tuck * ROLL_KNEE);
                rot(legs[i], 0, sin(time * 1.1f + i) * 0.2f * tuck, 0);
            }
            rot(rear, 0, sin(time * 0.8f) * 0.12f * tuck, 0);
            rot(back, -0.6f * settle + sin(time * 1.4f) * 0.5f * tuck, 0, sin(time * 0.9f) * 0.3f * tuck);
            rot(backFore, -0.5f * settle + cos(time * 1.7f) * 0.4f * tuck, 0, 0);
            rot(backHand, Math.max(0f, sin(time * 2f)) * 0.8f * settle, 0, 0);
        }

        /** Swells up, pops, and shudders back down. */
        private void burst(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // The burst is timed around tick 15: swell builds until then, pop is a bump from 14 to
            // 20, and everything releases by tick 32 to 34.
            int at = 15;
            float swell = env(clock, 0f, at, at + 1f, 32f);
            float pop = bump(clock, at - 1f, at + 5f);
            // shudder is a fast sine whose size grows up to 0.02 before the pop and then switches
            // to an envelope of up to 0.012 after it, so its magnitude never exceeds 0.032.
            float shudder = sin(time * 4.3f) * (0.02f * smooth(phase(clock, 0f, at)) * (1f - phase(clock, at, at + 1f))
                    + 0.012f * env(clock, at, at + 2f, at + 6f, 34f));
            // Worked values: full swell with no pop gives 1.15; full swell and full pop give 1.29
            // plus the shudder.
            float size = 1f + 0.15f * swell + 0.14f * pop + shudder;
            // All three axes get the same factor, so the body swells uniformly.
            body.xScale = size;
            body.yScale = size;
            body.zScale = size;
            move(body, 0, -pop * 2f, 0);
            rot(body, -swell * 0.12f - pop * 0.2f, 0, 0);
            for (int i = 0; i < 4; i++) {
                float sd = LEGS[i].endsWith("r") ? -1f : 1f;
                rot(uppers[i], 0, 0,
                        -sd * (swell * 0.35f + pop * 0.45f) + sd * sin(time * 2f + i) * 0.06f * swell);
                rot(lowers[i], 0, 0, sd * pop * 0.3f);
            }
            rot(neck, -swell * 0.2f, 0, 0);
            rot(head, -swell * 0.45f - pop * 0.3f, 0, sin(time * 2.7f) * 0.08f * swell);
            rot(jaw, swell * 0.55f + pop * 0.5f + sin(time * 3.1f) * 0.06f * swell, 0, 0);
            rot(tongue, swell * 0.3f, sin(time * 0.9f) * 0.3f * swell, 0);
            rot(back, -swell * 0.9f - pop * 0.6f, 0, sin(time * 1.9f) * 0.25f * swell);
            rot(backFore, -swell * 0.5f, 0, 0);
            rot(backHand, swell * 0.7f, 0, 0);
        }

        /** Death: legs thrash, then curl up under the body. */
        private void death(CreepyRenderState s) {
            float drop = s.dying;
            // curl folds the legs over death ticks 4 to 24. thrash falls linearly from 1 to 0 over
            // ticks 0 to 22, so the kicking stops just before the curl completes.
            float curl = smooth(phase(drop, 4f, 24f));
            float thrash = 1f - phase(drop, 0f, 22f);
            for (int i = 0; i < 4; i++) {
                float side = LEGS[i].endsWith("r") ? -1f : 1f;
                rot(uppers[i], 0, 0, side * (curl * 1.1f + sin(drop * 2.5f + i) * 0.5f * thrash));
                rot(lowers[i], 0, 0, side * curl * 1.4f);
            }
            // The body drops by 7 units as the legs curl.
            move(body, 0, curl * 7f, 0);
            rot(jaw, 0.6f * curl, 0, 0);
            rot(head, 0.3f * curl, sin(drop * 3f) * 0.4f * thrash, 0);
            rot(back, 0.8f * curl + sin(drop * 4f) * 0.6f * thrash, 0, 0);
            rot(backFore, 1f * curl, 0, 0);
        }
    }

    /** Weeping shepherd with a staff and a bell. */
    public static final class Shepherd extends CreatureAnimator {
        private Biped biped;
        private ModelPart staff, bell, skirt, hem;
        /**
         * Roll spread of the left and right arm in the combat pose. The spread is scaled by (1 -
         * swing), so the arms draw in during a swing.
         */
        private static final float FIGHT_OUT_L = 0.28f;
        private static final float FIGHT_OUT_R = 0.2f;

        @Override
        protected void setup() {
            biped = new Biped(m);
            staff = b("staff");
            bell = b("bell");
            skirt = b("skirt");
            hem = b("skirt_hem");
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            // Same priority as the other biped creatures: death, then move 1 (toll), then move 2
            // (quake), then the idle and combat layers.
            if (s.move == 1) {
                toll(s);
                return;
            }
            if (s.move == 2) {
                quake(s);
                return;
            }
            float aggro = s.aggro;
            float watch = s.watched;
            // weep is the product of two complements, so aggro or watched alone can stop the
            // weeping. For example, aggro 0.5 and watched 0.5 give 0.25.
            float weep = (1f - aggro) * (1f - watch);
            biped.walk(s, 0.45f, 0.4f, 0, 0.55f, 0.35f);
            float moving = walkAmount(s);
            biped.look(headYaw, headPitch, 0.4f + watch * 0.6f);
            // weeping: right hand raised to the face, head bowed, sobbing
            float sobs = Math.max(0, sin(time * 0.07f)) * (0.6f + 0.4f * sin(time * 0.9f));
            // The right-arm weeping angles are the same numbers as the right arm's kneeling pose
            // in death, so both poses raise the hand to the face the same way.
            rot(biped.armR, weep * -1.603f, weep * 0.442f, weep * 0.935f);
            rot(biped.foreR, weep * -1.339f, 0, weep * -0.529f);
            rot(biped.handR, weep * (-0.159f + sobs * 0.1f), 0, 0);
            rot(biped.chest, weep * (0.12f + sobs * 0.05f), 0, 0);
            rot(biped.head, weep * (0.25f + sobs * 0.06f), 0, 0);
            // left hand carries the staff, the bell swings with the walk
            rot(biped.armL, -0.35f - cos(s.walkPos * 0.45f) * 0.2f * moving, 0, -0.1f);
            rot(biped.foreL, -0.5f, 0, 0);
            rot(staff, 0.25f, 0, 0.05f);
            // The bell combines an idle swing with a walk swing at twice the rate of the arm's
            // walk term.
            rot(bell, sin(time * 0.3f) * 0.2f + sin(s.walkPos * 0.9f) * 0.4f * moving,
                    0, sin(time * 0.21f) * 0.15f);
            rot(skirt, sin(time * 0.05f) * 0.03f, 0, 0);
            rot(hem, -0.15f * moving + sin(time * 0.07f) * 0.04f, 0, 0);
            // combat: staff raised and swung
            float swing = swing(s);
            // Combat layer, weighted by aggro: both arms lift high and drop by up to 2 and 1.8 as
            // swing goes to 1.
            rot(biped.armL, aggro * (-2.2f + swing * 2f), aggro * 0.3f, aggro * (FIGHT_OUT_L * (1f - swing)));
            rot(biped.armR, aggro * (-2f + swing * 1.8f), aggro * -0.4f, aggro * (-FIGHT_OUT_R * (1f - swing)));
            rot(biped.foreR, aggro * -0.4f, 0, 0);
            rot(staff, aggro * 0.8f, 0, 0);
        }

        /** Held combat pose, staff raised. */
        private void fightPose(float a) {
            if (a <= 0) return;
            rot(biped.armL, -2.55f * a, 0.3f * a, 0.18f * a);
            rot(biped.foreL, -0.5f * a, 0, 0);
            rot(biped.armR, -2f * a, -0.4f * a, -0.2f * a);
            rot(biped.foreR, -0.4f * a, 0, 0);
            rot(staff, 1.05f * a, 0, 0.05f * a);
        }

        /** Holds the staff overhead and rings the bell on each toll, then bows. */
        private void toll(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // settle holds the overhead stance from tick 12 until tick 38 and releases it by tick
            // 50.
            float settle = env(clock, 0, 12f, 38f, 50f);
            float lip = 0;                                    // body jolt on each toll
            float toll = 0;                                   // decaying bell ring
            // For each toll tick, lip adds a jolt bump from 1.5 ticks before to 2.5 ticks after.
            // Once the clock passes the toll, the bell ring adds a sine at rate 1.1 that decays by
            // e^(-dt/5); for example, 5 ticks after a toll its amplitude is about 0.37.
            for (int tollAt : WeepingShepherd.TOLLS) {
                lip += bump(clock, tollAt - 1.5f, tollAt + 2.5f);
                if (clock > tollAt) {
                    toll += (float) Math.exp(-(clock - tollAt) / 5f) * sin((clock - tollAt) * 1.1f);
                }
            }
            float bow = bump(clock, 38f, 50f);
            // The held combat pose fades out as settle rises, so an angry shepherd starts from
            // fightPose and blends into the toll stance.
            fightPose(s.aggro * (1f - settle));
            float lean = bump(clock, 36f, 50f);
            rot(biped.armL, -2.75f * settle - lip * 0.12f + lean * 0.45f, 0, 0.2f * settle);
            rot(biped.foreL, -0.25f * settle, 0, 0);
            rot(staff, 0.25f + settle * 2.55f + lip * 0.1f, 0, 0.05f);
            rot(bell, toll * 0.9f + sin(time * 0.3f) * 0.1f, 0, toll * 0.25f);
            rot(biped.armR, -0.45f * settle, 0, 0.75f * settle);
            rot(biped.foreR, -0.35f * settle, 0, 0);
            rot(biped.handR, 0.3f * settle, 0, 0);
            rot(biped.chest, -0.14f * settle + lip * 0.03f + bow * 0.25f, 0, 0);
            rot(biped.neck, -0.3f * settle, 0, 0);
            rot(biped.head, bow * 0.5f, 0, sin(time * 0.05f) * 0.05f);
            move(biped.head, 0, -1.25f * settle, -0.3f * settle);
            rot(skirt, sin(time * 0.05f) * 0.03f, 0, 0);
            rot(hem, toll * 0.04f, 0, 0);
        }

        /** Lifts the staff overhead with both hands and slams it down. */
        private void quake(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            int slamAt = 15;
            // raise has its two hold points equal, so it peaks at tick 12 and falls to 0 by the
            // slam at 15, while slam rises over the same three ticks. The arms therefore hand over
            // from overhead to the strike without a pause.
            float raise = env(clock, 0, slamAt - 3f, slamAt - 3f, slamAt);
            float slam = env(clock, slamAt - 3f, slamAt, 24f, 40f);
            // hold is the larger of the two, keeping the staff lifted and the fight pose
            // suppressed through the handover.
            float hold = Math.max(raise, slam);
            float ring = bump(clock, slamAt - 0.5f, slamAt + 4f);
            fightPose(s.aggro * (1f - hold));
            // Worked values: at full raise both arms pitch -2.85 (overhead); at full slam they
            // pitch -0.95.
            float armX = -2.85f * raise - 0.95f * slam;
            float spread = -0.16f * raise + 0.12f * slam;
            rot(biped.armL, armX, 0, -spread);
            rot(biped.armR, armX, 0, spread);
            rot(biped.foreL, -0.2f * hold, 0, 0);
            rot(biped.foreR, -0.35f * hold, 0, 0);
            rot(staff, 0.25f + 2.35f * hold + 0.02f * slam, 0, 0.05f - 0.05f * hold);
            rot(bell, sin(time * 0.8f) * 0.3f * raise + ring * 0.8f, 0, 0);
            rot(biped.chest, -0.25f * raise + 0.5f * slam + ring * 0.08f, 0, 0);
            rot(biped.torso, -0.1f * raise + 0.15f * slam, 0, 0);
            rot(biped.head, -0.08f * raise + 0.15f * slam, 0, 0);
            // crouches into the slam
            move(biped.hips, 0, 2.2f * slam + ring * 0.6f, 0);
            rot(biped.legR, -0.55f * slam, 0, 0);
            rot(biped.legL, -0.2f * slam, 0, 0);
            rot(biped.shinR, 0.95f * slam, 0, 0);
            rot(biped.shinL, 0.45f * slam, 0, 0);
            rot(hem, -0.45f * slam, 0, 0);
            rot(skirt, -0.16f * slam, 0, 0);
        }

        /** Death: kneels with both hands to the face, the staff falls away. */
        private void death(CreepyRenderState s) {
            float clock = s.dying;
            // kneel runs over death ticks 0 to 15 and topple over 8 to 30, so the staff starts to
            // fall while the figure is still kneeling.
            float kneel = smooth(phase(clock, 0, 15f));
            float topple = smooth(phase(clock, 8f, 30f));
            move(biped.hips, 0, kneel * 6f, 0);
            rot(biped.legR, -1.4f * kneel, 0, 0);
            rot(biped.legL, -1.4f * kneel, 0, 0);
            rot(biped.shinR, 1.5f * kneel, 0, 0);
            rot(biped.shinL, 1.5f * kneel, 0, 0);
            rot(biped.chest, 0.45f * kneel + sin(clock * 1.3f) * 0.05f, 0, 0);
            rot(biped.armR, -1.603f * kneel, 0.442f * kneel, 0.935f * kneel);
            rot(biped.foreR, -1.339f * kneel, 0, -0.529f * kneel);
            // The left arm mirrors the right arm's face-covering angles, with the signs of yaw and
            // roll flipped.
            rot(biped.armL, -1.603f * kneel, -0.442f * kneel, -0.935f * kneel);
            rot(biped.foreL, -1.339f * kneel, 0, 0.529f * kneel);
            rot(biped.head, 0.4f * kneel, 0, 0);
            rot(staff, 1.4f * topple, 0, 0.8f * topple);
        }
    }

    /** Veiled mother with a hidden knife. */
    public static final class Mother extends CreatureAnimator {
        private Biped biped;
        private ModelPart veil, knife, skirt, hem;
        private final ModelPart[] fingR = new ModelPart[3];
        /**
         * Seven values per table in the order armPose reads them: arm x, y, z, forearm x and z,
         * hand x and z. RAISE is the knife held up; STAB is the knife driven in.
         */
        private static final float[] RAISE = {-1.761f, -0.072f, 0.184f, -0.673f, 0.054f, -2.26f, 0.03f};
        private static final float[] STAB = {-1.533f, -0.081f, 0.174f, -1.387f, 0.078f, -1.783f, 0.017f};
        /**
         * Timing of the five death stabs: the first starts at STAB_START and each later one
         * follows STAB_CYCLE later.
         */
        public static final float STAB_START = 34.25f;
        public static final float STAB_CYCLE = 2.45f;
        public static final int STABS = 5;

        @Override
        protected void setup() {
            biped = new Biped(m);
            veil = b("veil");
            knife = b("knife");
            skirt = b("skirt");
            hem = b("skirt_hem");
            // Right-hand fingers 0 to 2 are the only parts moved by grip; a missing finger is
            // skipped there.
            for (int i = 0; i < 3; i++) fingR[i] = o("finger_r" + i);
        }

        /** Curls the right fingers around the knife handle as {@code g} goes 0 to 1. */
        private void grip(float g) {
            if (g <= 0f) return;
            // The rotation blend completes by g = 0.8, while the position blend only starts at g =
            // 0.3. The fingers turn toward the handle before they close onto it.
            float rot = smooth(phase(g, 0f, 0.8f));
            float force = smooth(phase(g, 0.3f, 1f));
            for (int i = 0; i < 3; i++) {
                ModelPart f = fingR[i];
                if (f == null) continue;
                // Each field moves from its current value toward a fixed target by the blend
                // weight, so weight 1 lands exactly on the target. The y target steps by 0.65 per
                // finger, stacking them along the handle.
                f.x += (-1f - f.x) * force;
                f.y += (0.4f + 0.65f * i - f.y) * force;
                f.z += (-1.3f - f.z) * force;
                f.xRot += (-1.5707964f - f.xRot) * rot;
                f.yRot += (-1.5707964f - f.yRot) * rot;
                f.zRot += (0f - f.zRot) * rot;
                // The middle finger shrinks to 0.3 of its length and the outer two to 0.35; all
                // three shrink to 0.65 across.
                float len = (i == 1) ? 0.3f : 0.35f;
                f.xScale = 1f + (0.65f - 1f) * rot;
                f.zScale = 1f + (0.65f - 1f) * rot;
                f.yScale = 1f + (len - 1f) * rot;
            }
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            // The knife is hidden at the start of every frame. Only flurry and death make it
            // visible again, and only once their grip blend is above 0.85.
            knife.visible = false;
            if (s.dying > 0) {
                death(s);
                return;
            }
            if (s.move == 1) {
                cradle(s);
                return;
            }
            if (s.move == 2) {
                flurry(s);
                return;
            }
            float aggro = s.aggro;
            float watch = s.watched;
            float calm = 1f - aggro;
            // The walk arguments are constants here; the walk is the same at every aggro level.
            biped.walk(s, 0.5f, 0.35f, 0, 0.35f, 0.2f);
            float moving = walkAmount(s);
            biped.look(headYaw, headPitch, 0.35f + watch * 0.65f);
            // slow rocking, arms hanging loose
            float rock = sin(time * 0.06f);
            rot(biped.rig, 0, 0, rock * 0.035f * calm);
            rot(biped.armR, calm * (sin(time * 0.06f + 0.4f) * 0.1f), 0, calm * (0.06f - rock * 0.05f));
            rot(biped.armL, calm * (sin(time * 0.06f + 2f) * 0.1f), 0, calm * (-0.06f - rock * 0.05f));
            rot(biped.foreR, calm * -0.12f, 0, 0);
            rot(biped.foreL, calm * -0.12f, 0, 0);
            rot(biped.fingersR, calm * twitch(time, 2.7f, 0.45f, 0.5f), 0, 0);
            rot(biped.fingersL, calm * twitch(time + 1.1f, 2.9f, 0.45f, 0.5f), 0, 0);
            // now and then the left hand slowly reaches out
            float hand = calm * Math.max(0, sin(time * 0.012f)) * Math.max(0, sin(time * 0.012f));
            rot(biped.armL, hand * -1.05f, hand * 0.15f, 0);
            rot(biped.foreL, hand * -0.15f, 0, 0);
            rot(biped.fingersL, hand * -0.45f, 0, 0);
            // Watching lowers the head pitch by up to 0.5, and the occasional reach adds a little
            // roll.
            rot(biped.head, calm * (0.3f - watch * 0.5f), 0,
                    calm * (rock * 0.12f + 0.1f) + hand * 0.15f);
            rot(biped.jaw, 0.04f + sin(time * 0.25f) * 0.03f + watch * 0.35f, 0, 0);
            rot(veil, sin(time * 0.05f) * 0.05f + 0.1f * moving, 0, sin(time * 0.037f) * 0.04f);
            rot(hem, -0.12f * moving + sin(time * 0.06f) * 0.03f, 0, 0);
            rot(skirt, -0.05f * moving, 0, rock * 0.02f);
            // combat: both arms raised, head twitching
            rot(biped.armR, aggro * (-1.45f + sin(time * 0.7f) * 0.15f), aggro * -0.1f, aggro * 0.1f);
            rot(biped.armL, aggro * (-1.45f + cos(time * 0.7f) * 0.15f), aggro * 0.1f, aggro * -0.1f);
            rot(biped.fingersR, -aggro * 0.5f, 0, 0);
            rot(biped.fingersL, -aggro * 0.5f, 0, 0);
            rot(biped.jaw, aggro * (0.6f + sin(time * 1.3f) * 0.1f), 0, 0);
            rot(biped.head, aggro * twitch(time, 3f, 0.6f, 0.4f), 0, aggro * sin(time * 1.9f) * 0.2f);
            rot(veil, aggro * sin(time * 0.8f) * 0.25f, 0, 0);
            biped.slash(s, 0.8f);
        }

        /** Combat pose: both arms raised forward, fingers curled, jaw open. */
        private void huntPose(float a) {
            // Returns at a non-positive weight, like the shepherd's fightPose.
            if (a <= 0) return;
            rot(biped.armR, -1.45f * a, -0.1f * a, 0.1f * a);
            rot(biped.armL, -1.45f * a, 0.1f * a, -0.1f * a);
            rot(biped.fingersR, -0.5f * a, 0, 0);
            rot(biped.fingersL, -0.5f * a, 0, 0);
            rot(biped.jaw, 0.6f * a, 0, 0);
        }

        /** Reaches out, cradles and rocks the victim, then lets go. */
        private void cradle(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // The cradle is timed from tick 9 (take hold) to tick 72 (release).
            int in = 9;
            int out = 72;
            float enter = env(clock, 0f, in - 1f, in, in + 5f);
            float hold = env(clock, in - 1f, in + 5f, out - 1f, out + 4f);
            float fade = env(clock, out - 1f, out + 3f, out + 4f, 84f);
            // The rocking is measured from the take-hold tick, so it starts at phase 0 when
            // holding begins.
            float jig = sin((clock - in) * 0.16f) * hold;                // rocking while held
            // Before tick 9 the combat pose fades as the entry envelope rises. From tick 9 on, the
            // extra factor is 0 until tick 74 and reaches 1 by 84, so the combat pose returns only
            // after the victim is let go.
            huntPose(s.aggro * (1f - Math.max(Math.max(enter, hold), fade))
                    * (clock < in ? 1f : smooth(phase(clock, 74f, 84f))));
            rot(biped.rig, 0, 0, jig * 0.1f);
            rot(biped.chest, 0.15f * hold + 0.2f * enter, jig * 0.08f, 0);
            rot(biped.armR, -1.45f * enter - 0.5f * hold - 0.7f * fade, 0,
                    0.1f * enter + 0.12f * hold + 0.45f * fade);
            rot(biped.armL, -1.45f * enter - 0.5f * hold - 0.7f * fade, 0,
                    -0.1f * enter - 0.12f * hold - 0.45f * fade);
            // The two forearms bend by different amounts (1.62 and 1.2) while holding, with
            // opposite yaw.
            rot(biped.foreR, -1.62f * hold - 0.2f * fade, -0.75f * hold, 0);  // forearms curl inward to cradle
            rot(biped.foreL, -1.2f * hold - 0.2f * fade, 0.75f * hold, 0);
            rot(biped.handR, -0.5f * hold, 0, 0);
            rot(biped.handL, -0.5f * hold, 0, 0);
            rot(biped.fingersR, -0.6f * enter + 0.5f * hold + sin(time * 0.35f) * 0.15f * hold, 0, 0);
            rot(biped.fingersL, -0.6f * enter + 0.5f * hold + cos(time * 0.31f) * 0.15f * hold, 0, 0);
            rot(biped.head, 0.25f * enter + 0.4f * hold, 0, jig * 0.18f + 0.1f * hold);
            rot(biped.jaw, 0.04f + 0.06f * hold + Math.max(0f, sin(time * 0.25f)) * 0.05f * hold + 0.4f * fade, 0, 0);
            rot(veil, -0.1f * hold + jig * 0.06f, 0, jig * 0.08f);
            rot(skirt, 0, 0, -jig * 0.05f);
            rot(hem, sin(time * 0.06f) * 0.03f, 0, -jig * 0.08f);
        }

        /** Stab profile: snaps out just before each stab tick, eases back afterwards. */
        private static float thrust(float clock) {
            float value = 0f;
            // Each stab tick in LullabyMother.FLURRY_STABS opens a window starting 1.2 ticks
            // early. The value snaps up until the tick itself, then eases back over 2.8 ticks, and
            // overlapping windows keep the maximum. For example, a stab at tick 20 rises from 18.8
            // to 20 and returns to 0 at 22.8.
            for (int at : LullabyMother.FLURRY_STABS) {
                float t = clock - (at - 1.2f);
                if (t >= 0 && t < 1.2f) value = Math.max(value, snap(t, 0, 1.2f));
                else if (t >= 1.2f && t < 4f) value = Math.max(value, 1f - smooth((t - 1.2f) / 2.8f));
            }
            return value;
        }

        /** Draws the knife and stabs repeatedly. */
        private void flurry(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // active holds the knife stance from tick 8 until 29 and releases it by 38. warp ramps
            // in over ticks 2 to 4.5 and out over 35 to 37.5, and drives the finger grip and the
            // knife's visibility.
            float active = env(clock, 1f, 8f, 29f, 38f);
            float warp = env(clock, 2f, 4.5f, 35f, 37.5f);
            // Stabs are multiplied by active, so a stab tick outside the stance produces no
            // thrust.
            float jab = thrust(clock) * active;
            huntPose(s.aggro * (1f - active));
            knife.visible = warp > 0.85f;                       // only once the fingers have closed
            grip(warp);
            // right arm holds the knife ready and punches out on each stab
            rot(biped.armR, lerp(jab, -1.95f, -1.5f) * active, 0.1f * active, lerp(jab, -0.3f, 0.12f) * active);
            rot(biped.foreR, lerp(jab, -1.65f, -0.05f) * active, 0, 0);
            rot(biped.handR, lerp(jab, 0.35f, 0f) * active, 0, 0);
            // The chest twists against each jab (yaw -0.28 per unit), which puts body rotation
            // behind the stab.
            rot(biped.chest, 0.18f * active + jab * 0.1f, -jab * 0.28f, 0);
            rot(biped.torso, 0, -jab * 0.1f, 0);
            rot(biped.armL, -1.25f * active + jab * 0.15f, 0, -0.1f * active);
            rot(biped.foreL, -0.3f * active, 0, 0);
            rot(biped.fingersL, -0.5f * active + sin(time * 1.7f) * 0.2f * active, 0, 0);
            rot(biped.head, 0.15f * active + jab * 0.12f, jab * 0.15f, sin(time * 1.9f) * 0.08f * active);
            rot(biped.jaw, 0.04f + 0.45f * active + jab * 0.25f, 0, 0);
            rot(veil, jab * 0.15f + sin(time * 0.8f) * 0.1f * active, 0, 0);
            rot(biped.legR, -0.25f * active, 0, 0);
            rot(biped.shinR, 0.3f * active, 0, 0);
            rot(hem, -0.1f * active, 0, 0);
        }

        /** Right-arm pose from a 7-value table (arm xyz, forearm xz, hand xz), scaled by {@code g}. */
        private void armPose(float[] p, float g) {
            // The arm takes three values; the forearm and hand take only x and z, so their yaw is
            // left at 0.
            rot(biped.armR, p[0] * g, p[1] * g, p[2] * g);
            rot(biped.foreR, p[3] * g, 0, p[4] * g);
            rot(biped.handR, p[5] * g, 0, p[6] * g);
        }

        /** Knife depth during the death stabs: 0 = raised, 1 = in, -0.9 = pulled back. */
        static float stabDepth(float clock) {
            // Returns 0 before the first stab. After that, t is split into beats of STAB_CYCLE.
            // For example, clock 35.5 gives t = 1.25, beat 0, k ≈ 0.51, which lies on the
            // pull-back stretch.
            float t = clock - STAB_START;
            if (t < 0) return 0f;
            int beat = (int) (t / STAB_CYCLE);
            float k = (t - beat * STAB_CYCLE) / STAB_CYCLE;
            // The first beat starts from the raised pose (0); every later beat starts from the
            // pulled-back -0.9 where the previous beat ended.
            float at = beat == 0 ? 0f : -0.9f;
            // Beat 4 begins at t = 9.8, which is clock 44.05; from then on the knife only drives
            // in and is not pulled back.
            if (beat >= 4) return lerp(smooth(Math.min(1f, k / 0.32f)), at, 1f);  // the last stab stays in
            // The first 32% of each beat (0.784 ticks) drives the knife from its start to 1; the
            // remaining 68% pulls it back to -0.9.
            return k < 0.32f ? lerp(smooth(k / 0.32f), at, 1f)
                    : lerp(smooth((k - 0.32f) / 0.68f), 1f, -0.9f);
        }

        /** Decaying jolt after each death stab lands. */
        static float stabJolt(float clock) {
            // The 0.784 offset is 0.32 * STAB_CYCLE, the moment stabDepth reaches 1, so each jolt
            // starts as a stab lands. k is measured in ticks, and exp(-2.2k) halves about every
            // 0.315 ticks.
            float t = clock - STAB_START - 0.784f;
            if (t < 0) return 0f;
            // The beat is capped at 4, so after the last stab k keeps growing and the jolt simply
            // decays.
            int beat = Math.min(4, (int) (t / STAB_CYCLE));
            float k = t - beat * STAB_CYCLE;
            return (float) Math.exp(-k * 2.2f);
        }

        /** Death: draws the knife, stabs herself five times, spasms and sinks to her knees. */
        private void death(CreepyRenderState s) {
            float drop = s.dying;
            // The grip starts at death tick 12 and completes by 14.5, so the knife appears partway
            // through that span.
            float lift = drop >= 12f ? smooth(phase(drop, 12f, 14.5f)) : 0f;
            knife.visible = lift > 0.85f;
            grip(lift);
            float raise = smooth(phase(drop, 12f, 30f));
            float depth = stabDepth(drop);
            float jolt = stabJolt(drop);
            // 44.834 equals STAB_START + 4 * STAB_CYCLE + 0.784, the moment the fifth stab reaches
            // full depth.
            float cascade = 44.834f;                            // the last stab lands
            // strands rises linearly over two ticks after that last landing and fades linearly
            // until tick 66. It drives the left-arm flailing and the head shaking.
            float strands = phase(drop, cascade, cascade + 2f) * (1f - phase(drop, cascade + 2f, 66f));
            float sink = smooth(phase(drop, 54f, 66f));
            // nerve is a small tremor that builds linearly from tick 14 up to the first stab.
            float nerve = sin(drop * 6f) * 0.03f * phase(drop, 14f, STAB_START);
            // Before the first stab the arm rises into RAISE. From then on every channel is placed
            // by the stab depth.
            if (drop < STAB_START) {
                armPose(RAISE, raise);
            } else {
                // blend each channel between the raised and the stabbing pose
                for (int i = 0; i < 7; i++) {
                    // Linear blend per channel: depth 0 gives RAISE, depth 1 gives STAB, and depth
                    // -0.9 overshoots past RAISE. For channel 0 that is -1.761 - 0.9 * 0.228 ≈
                    // -1.966.
                    float a = RAISE[i] + depth * (STAB[i] - RAISE[i]);
                    if (i == 0) rot(biped.armR, a, 0, 0);
                    if (i == 1) rot(biped.armR, 0, a, 0);
                    if (i == 2) rot(biped.armR, 0, 0, a);
                    if (i == 3) rot(biped.foreR, a, 0, 0);
                    if (i == 4) rot(biped.foreR, 0, 0, a);
                    if (i == 5) rot(biped.handR, a, 0, 0);
                    if (i == 6) rot(biped.handR, 0, 0, a);
                }
            }
            rot(biped.foreR, nerve, 0, nerve);
            // shocks counts elapsed stab cycles, clamped to 0 to 5. For example, death tick 39.15
            // gives 2, and the jaw opens by 0.16 for each one.
            float shocks = Math.max(0f, Math.min(5f, (drop - STAB_START) / STAB_CYCLE));
            rot(biped.head, -0.28f * jolt * phase(drop, STAB_START, STAB_START + 1f)
                            - 0.12f * phase(drop, cascade, cascade + 3f) + sin(drop * 4.7f) * 0.12f * strands,
                    sin(drop * 3.3f) * 0.1f * strands + 0.06f * jolt * sin(drop * 7f), 0);
            rot(biped.jaw, 0.1f + 0.16f * shocks + 0.08f * jolt, 0, 0);
            rot(biped.armL, sin(drop * 2.9f) * 1.2f * strands - 0.3f * sink - 0.35f * jolt * phase(drop, STAB_START, cascade), 0, -0.3f * strands);
            rot(biped.foreL, cos(drop * 3.7f) * 0.8f * strands, 0, 0);
            rot(biped.fingersL, sin(drop * 9f) * 0.6f * strands - 0.5f * jolt, 0, 0);
            rot(biped.chest, -0.1f * jolt * phase(drop, STAB_START, STAB_START + 1f)
                    - 0.12f * bump(drop, cascade, cascade + 12f), 0, 0);
            // The hips drop by 11.5 and the legs fold over ticks 54 to 66, sinking her to her
            // knees after the stabs.
            move(biped.hips, 0, sink * 11.5f, 0);
            rot(biped.legR, -1.55f * sink, 0, 0);
            rot(biped.legL, -1.55f * sink, 0, 0);
            rot(biped.shinR, 1.55f * sink, 0, 0);
            rot(biped.shinL, 1.55f * sink, 0, 0);
            rot(hem, -0.6f * sink, 0, 0);
            rot(veil, 0.2f * strands, 0, 0);
        }
    }

    /** Antenna-headed figure with glitching frames. */
    public static final class Broadcast extends CreatureAnimator {
        private Biped biped;
        private ModelPart antR, antL, cable;

        @Override
        protected void setup() {
            biped = new Biped(m);
            antR = b("antenna_r");
            antL = b("antenna_l");
            cable = b("cable");
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            // Time is grouped into three-unit frames, and the glitch decision is the same for the
            // whole frame.
            float frame = (float) Math.floor(time / 3f);
            // A frame glitches when its hash is above 0.88. Dying passes the same frame value, so
            // its arm jerks change on the same three-unit frames.
            float skip = hash(frame) > 0.88f ? 1f : 0f;                 // occasional glitch frame
            if (s.dying > 0) {
                death(s, frame);
                return;
            }
            if (s.move == 1) {
                deadAir(s);
                return;
            }
            if (s.move == 2) {
                frameSkip(s);
                return;
            }
            float aggro = s.aggro;
            float watch = s.watched;
            biped.walk(s, 0.55f, 0.55f, 0.08f, 0.3f, 0.15f);
            biped.look(headYaw, headPitch, 1f);
            // glitch: random jolts on the bad frames
            rot(biped.head, skip * (hash(frame + 3) - 0.5f) * 0.5f - watch * 0.15f,
                    skip * (hash(frame + 7) - 0.5f) * 0.9f, watch * 0.25f);
            // On a glitch frame each arm gets its own random pitch jolt from a different hash
            // seed; on other frames skip is 0 and the jolt vanishes.
            rot(biped.armR, skip * (hash(frame + 11) - 0.5f) * 0.8f, 0, 0);
            rot(biped.armL, skip * (hash(frame + 13) - 0.5f) * 0.8f, 0, 0);
            // The antennae sway harder when watched, from 0.05 up to 0.17.
            rot(antR, sin(time * 0.9f) * (0.05f + watch * 0.12f), 0, sin(time * 0.37f) * 0.05f);
            rot(antL, cos(time * 0.8f) * (0.05f + watch * 0.12f), 0, cos(time * 0.41f) * 0.05f);
            rot(cable, sin(time * 0.08f) * 0.08f, 0, 0);
            // combat: arms thrust forward
            rot(biped.armR, aggro * -1.45f, 0, aggro * 0.05f);
            rot(biped.armL, aggro * -1.45f, 0, -aggro * 0.05f);
            rot(biped.chest, aggro * 0.12f, 0, 0);
            biped.slash(s, 1f);
        }

        /** Spreads the arms, arches back and blasts. */
        private void deadAir(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // Dead air is timed from three ticks: the aim at 18, the blast at 22, and the end at
            // 42.
            int aim = 18;
            int fire = 22;
            int end = 42;
            float wide = env(clock, 0f, 10f, end, 54f);
            float arch = env(clock, 2f, 10f, aim - 4f, aim);
            float blast = env(clock, fire - 1f, fire + 1.5f, end - 2f, end + 6f);
            // hum builds from 0 up to the fire tick and falls over 42 to 54. It scales the noise
            // jitter and the antenna buzz.
            float hum = smooth(phase(clock, 0f, fire)) * (1f - smooth(phase(clock, end, 54f)));
            float jitter = (noise(time * 3f) - 0.5f) * 0.12f * hum + sin(time * 7f) * 0.04f * blast;
            rot(biped.armR, -0.2f * wide + 0.35f * blast, 0, 1.25f * wide + 0.25f * blast);
            rot(biped.armL, -0.2f * wide + 0.35f * blast, 0, -1.25f * wide - 0.25f * blast);
            rot(biped.foreR, -0.3f * wide, 0, 0);
            rot(biped.foreL, -0.3f * wide, 0, 0);
            // chestX and headX are kept in variables because the cable below is rotated by their
            // negated sum.
            float chestX = -0.28f * arch - 0.16f * blast + jitter * 0.5f;
            float headX = -0.45f * arch + jitter;
            rot(biped.chest, chestX, 0, 0);
            rot(biped.head, headX, jitter * 0.6f, jitter * 0.4f);
            rot(antR, sin(time * 3.1f) * 0.25f * hum, 0, sin(time * 2.3f) * 0.12f * hum);
            rot(antL, cos(time * 2.9f) * 0.25f * hum, 0, cos(time * 2.1f) * 0.12f * hum);
            // the cable hangs against the chest and head tilt
            rot(cable, -(chestX + headX) + sin(time * 0.6f) * 0.12f * hum, 0, 0);
            // During the blast the legs brace apart and the hips drop by one unit.
            rot(biped.legR, -0.3f * blast, 0, 0);
            rot(biped.legL, 0.32f * blast, 0, 0);
            rot(biped.shinR, 0.25f * blast, 0, 0);
            move(biped.hips, 0, 1f * blast, 0);
        }

        /** Alternating overhead strikes, one per skip. */
        private void frameSkip(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            int[] skips = net.zensalio.entity.Broadcast.SKIPS;
            // Each strike lands four ticks after its skip tick in the entity's SKIPS table.
            int echo = 4;                                  // strike lands this long after each skip
            float stance = env(clock, 0, 3f, 28f, 36f);
            rot(biped.armR, -1.2f * stance, 0, 0.1f * stance);
            rot(biped.armL, -1.2f * stance, 0, -0.1f * stance);
            rot(biped.chest, 0.15f * stance, 0, 0);
            for (int i = 0; i < skips.length; i++) {
                // For a skip at tick 10, at = 14: the arm rises from 10.5 to a peak at 13.4, drops
                // by 14.8, and the recoil runs from 13.4 to 19.
                float at = skips[i] + echo;
                float raise = env(clock, at - 3.5f, at - 0.6f, at - 0.6f, at + 0.8f);
                float recoil = env(clock, at - 0.6f, at + 0.8f, at + 1.5f, at + 5f);
                boolean left = i % 2 == 1;                 // arms alternate
                ModelPart arm = left ? biped.armL : biped.armR;
                ModelPart forearm = left ? biped.foreL : biped.foreR;
                float side = left ? -1f : 1f;
                // The arm's yaw and roll are multiplied by side, so the left arm mirrors the
                // right.
                rot(arm, -1.25f * raise + 0.75f * recoil, side * 0.08f * recoil,
                        side * (-0.3f * raise - 0.1f * recoil));
                rot(forearm, -0.5f * raise, 0, 0);
                // The chest and head twist opposite to the striking arm on each recoil.
                rot(biped.chest, 0.12f * recoil, -side * 0.3f * recoil, 0);
                rot(biped.head, 0.1f * recoil, -side * 0.15f * recoil, 0);
            }
            rot(biped.head, (noise(time * 1.5f) - 0.5f) * 0.2f * stance, 0, 0);
            rot(antR, sin(time * 2f) * 0.15f * stance, 0, 0);
            rot(antL, cos(time * 2f) * 0.15f * stance, 0, 0);
            rot(cable, sin(time * 0.5f) * 0.15f * stance, 0, 0);
        }

        /** Death: the head spins ever faster, arms jerk on glitch frames. */
        private void death(CreepyRenderState s, float frame) {
            float drop = s.dying;
            // The yaw grows with the square of the death clock, for example 1.2 at tick 10 and 4.8
            // at tick 20, so the spin speeds up linearly over time.
            float drift = drop * drop * 0.012f;
            rot(biped.head, 0, drift, 0);
            rot(biped.armR, -0.4f + (hash(frame) - 0.5f) * 0.6f, 0, 0.3f);
            rot(biped.armL, -0.4f + (hash(frame + 2) - 0.5f) * 0.6f, 0, -0.3f);
            rot(antR, sin(drop * 3f) * 0.6f, 0, 0);
            rot(antL, cos(drop * 3f) * 0.6f, 0, 0);
        }
    }

    /** Small figure hugging a plush until it reveals its mouth. */
    public static final class Lamb extends CreatureAnimator {
        private Biped biped;
        private ModelPart plush, plushHead;

        /** Disguised and revealed forms key their moves separately. */
        @Override
        protected int moveKey(CreepyRenderState s) {
            // Negative keys pass through unchanged. Otherwise the key is doubled, with the
            // revealed form adding 1; for example, base 1 gives 2 disguised and 3 revealed.
            int base = super.moveKey(s);
            return base < 0 ? base : base * 2 + (s.alt ? 1 : 0);
        }

        @Override
        protected void setup() {
            biped = new Biped(m);
            plush = b("plush");
            plushHead = b("plush_head");
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            // s.alt selects between the disguised and revealed forms in every branch below,
            // including death.
            boolean mouthOpen = s.alt;
            if (s.dying > 0) {
                death(s, mouthOpen);
                return;
            }
            // The disguised form ignores s.move; scripted moves run only when revealed.
            if (!mouthOpen) {
                // disguised: hunched, sobbing, hugging the plush
                biped.walk(s, 0.9f, 0.55f, 0, 0.6f, 0.4f);
                biped.look(headYaw, headPitch, 0.5f);
                float sob = Math.max(0, sin(time * 0.09f)) * sin(time * 1.1f);
                rot(biped.chest, 0.1f + sob * 0.05f, 0, 0);
                rot(biped.head, 0.3f + sob * 0.06f, 0, sin(time * 0.04f) * 0.08f);
                rot(biped.armR, -0.85f, -0.35f, 0);
                rot(biped.armL, -0.85f, 0.35f, 0);
                rot(biped.foreR, -1f, -0.6f, 0);
                rot(biped.foreL, -1f, 0.6f, 0);
                rot(plushHead, sin(time * 0.07f) * 0.1f, 0, 0);
            } else if (s.move == 1) {
                // Each revealed branch hides the plush.
                plush.visible = false;
                shriek(s);
            } else if (s.move == 2) {
                plush.visible = false;
                gnaw(s);
            } else {
                plush.visible = false;
                // revealed: fast, twitchy, mouth gaping
                biped.walk(s, 1.1f, 0.95f, 1.1f, 0.9f, 0.9f);
                biped.look(headYaw, headPitch, 1f);
                rot(biped.jaw, 0.85f + sin(time * 1.7f) * 0.1f, 0, 0);
                rot(biped.head, twitch(time, 1.5f, 0.5f, 0.6f), twitch(time + 7f, 1.7f, 0.5f, 0.5f),
                        0.35f + sin(time * 2.3f) * 0.25f);
                rot(biped.armR, -0.6f, 0, 0.9f + sin(time * 1.3f) * 0.3f);
                rot(biped.armL, -0.6f, 0, -0.9f - cos(time * 1.3f) * 0.3f);
                rot(biped.foreR, -0.8f, 0, 0);
                rot(biped.foreL, -0.8f, 0, 0);
                rot(biped.chest, 0.3f, 0, 0);
                // The attack swing pitches the head down and closes the jaw by 0.6 per unit.
                float bite = swing(s);
                rot(biped.head, bite * 0.5f, 0, 0);
                rot(biped.jaw, -bite * 0.6f, 0, 0);
            }
        }

        /** The revealed form's stance with arms spread. */
        private void revealedPose(float a) {
            // Returns at a non-positive weight, so the moves can fade the stance to nothing.
            if (a <= 0) return;
            rot(biped.armR, -0.6f * a, 0, 0.9f * a);
            rot(biped.armL, -0.6f * a, 0, -0.9f * a);
            rot(biped.foreR, -0.8f * a, 0, 0);
            rot(biped.foreL, -0.8f * a, 0, 0);
            rot(biped.chest, 0.3f * a, 0, 0);
        }

        /** Crouches to draw breath, then screams with arms flung wide. */
        private void shriek(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            int rise = 10;
            int scream = 31;
            // lift peaks at tick 8 in a crouch and is gone by 11. yell rises from 9 to 11, holds
            // until 31 and ends at 39, so the scream takes over directly from the crouch.
            float lift = env(clock, 0, rise - 2f, rise - 1f, rise + 1f);
            float yell = env(clock, rise - 1f, rise + 1f, scream, scream + 8f);
            float shake = sin(time * 6.3f) * 0.05f * yell;
            // The revealed stance is scaled by what crouch and yell leave over, so it returns once
            // both have faded.
            revealedPose(1f - Math.max(lift, yell));
            move(biped.hips, 0, 1.5f * lift, 0);
            rot(biped.legR, -0.6f * lift + 0.2f * yell, 0, 0);
            rot(biped.legL, -0.6f * lift + -0.25f * yell, 0, 0);
            rot(biped.shinR, 1f * lift, 0, 0);
            rot(biped.shinL, 1f * lift + 0.2f * yell, 0, 0);
            rot(biped.chest, 0.45f * lift + -0.38f * yell + shake, 0, 0);
            rot(biped.armR, -0.35f * lift + 0.75f * yell, 0, 0.1f * lift + 0.95f * yell + shake);
            rot(biped.armL, -0.35f * lift + 0.75f * yell, 0, -0.1f * lift + -0.95f * yell + -shake);
            rot(biped.foreR, -0.55f * lift + -0.2f * yell, 0, 0);
            rot(biped.foreL, -0.55f * lift + -0.2f * yell, 0, 0);
            rot(biped.head, 0.3f * lift + -0.8f * yell + shake * 2f, shake, shake);
            rot(biped.jaw, 0.85f + 0.4f * yell + sin(time * 2.7f) * 0.06f * yell - 0.4f * lift, 0, 0);
        }

        /** Leaps, clings to the target and gnaws, then kicks off and lands. */
        private void gnaw(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            int crouch = 6;
            int cling = 22;
            int drop = 14;
            // A moveParam of 112 gives a latch at tick 12. Any moveParam of 0 or below gives -1
            // and selects the miss path below.
            float latch = s.moveParam > 0 ? s.moveParam - 100f : -1f;   // latch time, offset by 100; -1 when it missed
            float dip = env(clock, 0f, crouch - 1f, crouch - 1f, crouch + 1f);
            // On a hit, the flight lasts from the crouch until the latch tick. On a miss, it runs
            // a fixed course that ends by crouch + 16, and grip, hop and landing all stay at 0.
            float fly = latch >= 0 ? env(clock, crouch - 1f, crouch + 1.5f, latch - 1f, latch + 2f)
                    : env(clock, crouch - 1f, crouch + 1.5f, crouch + 8f, crouch + 16f);
            // On a hit, grip starts one tick before the latch and lets go cling ticks later. For
            // latch 12 it holds from 14 to 33 and ends at 36.
            float grip = latch >= 0
                    ? env(clock, latch - 1f, latch + 2f, latch + cling - 1f, latch + cling + 2f) : 0f;
            float hop = latch >= 0
                    ? env(clock, latch + cling - 1f, latch + cling + 1.5f, latch + cling + 3f, latch + cling + 7f) : 0f;
            // The landing crouch comes after the kick-off hop and is released `drop` ticks after
            // the cling ends.
            float landC = latch >= 0
                    ? env(clock, latch + cling + 4f, latch + cling + 8f, latch + cling + 9f, latch + cling + drop) : 0f;
            float chew = grip * sin(time * 1.25f);
            // The sum of the move envelopes is capped at 1, so the revealed stance is scaled down
            // whenever any part of the move is active.
            revealedPose(1f - Math.min(1f, dip + fly + grip + hop));
            // The initial dip and the landing both use the same crouch terms through their
            // maximum.
            float down = Math.max(dip, landC);
            move(biped.hips, 0, 2f * down, 0);
            rot(biped.legR, -0.9f * down + 0.55f * fly - 1.35f * grip - 1.2f * hop, 0.35f * grip - 0.2f * fly, 0);
            rot(biped.legL, -0.9f * down + 0.55f * fly - 1.35f * grip - 1.2f * hop, -0.35f * grip + 0.2f * fly, 0);
            rot(biped.shinR, 1.5f * down + 0.2f * fly + 1.45f * grip - 0.2f * hop, 0, 0);
            rot(biped.shinL, 1.5f * down + 0.2f * fly + 1.45f * grip - 0.2f * hop, 0, 0);
            rot(biped.chest, 0.5f * down + 0.35f * fly + 0.2f * grip - 0.2f * hop, 0, 0);
            rot(biped.armR, 0.5f * dip - 1.8f * fly - 1.2f * grip + 0.6f * hop, 0, -0.45f * fly - 0.45f * grip + 0.3f * hop);
            rot(biped.armL, 0.5f * dip - 1.8f * fly - 1.2f * grip + 0.6f * hop, 0, 0.45f * fly + 0.45f * grip - 0.3f * hop);
            rot(biped.foreR, -1.1f * grip - 0.2f * fly, 0.5f * grip, 0);
            rot(biped.foreL, -1.1f * grip - 0.2f * fly, -0.5f * grip, 0);
            rot(biped.head, -0.1f * dip - 0.1f * fly + grip * (0.25f + chew * 0.2f), twitch(time, 1.5f, 0.5f, 0.3f) * grip, 0.3f * (1f - grip));
            rot(biped.jaw, 0.85f - 0.25f * dip + 0.25f * fly + grip * (-0.25f + Math.max(0f, chew) * 0.45f), 0, 0);
        }

        /** Death: curls up into a heap. */
        private void death(CreepyRenderState s, boolean face) {
            float drop = s.dying;
            float flop = smooth(phase(drop, 0f, 18f));
            // face is the revealed flag passed from animate, so the plush is shown only when the
            // disguised form dies.
            plush.visible = !face;
            move(biped.hips, 0, flop * 4f, 0);
            rot(biped.legR, -1.5f * flop, 0, 0);
            rot(biped.legL, -1.5f * flop, 0, 0);
            rot(biped.shinR, 1.6f * flop, 0, 0);
            rot(biped.shinL, 1.6f * flop, 0, 0);
            rot(biped.chest, 0.5f * flop, 0, 0);
            rot(biped.head, 0.5f * flop, 0, sin(drop * 0.6f) * 0.05f);
            rot(biped.armR, -1f * flop, -0.4f * flop, 0);
            rot(biped.armL, -1f * flop, 0.4f * flop, 0);
            rot(biped.foreR, -1.2f * flop, -0.6f * flop, 0);
            rot(biped.foreL, -1.2f * flop, 0.6f * flop, 0);
            // Only the revealed form's jaw moves in death, closing from 0.4 as the body flops.
            rot(biped.jaw, face ? 0.4f * (1f - flop) : 0, 0, 0);
        }
    }

    /** Robed singer holding a book with turning pages. */
    public static final class Hymnal extends CreatureAnimator {
        private Biped biped;
        private ModelPart robe, robeLow, robeTail, book, flip;

        @Override
        protected void setup() {
            biped = new Biped(m);
            robe = b("robe");
            robeLow = b("robe_low");
            robeTail = b("robe_tail");
            book = b("book");
            flip = b("page_flip");
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            if (s.move == 1) {
                storm(s);
                return;
            }
            if (s.move == 2) {
                rapture(s);
                return;
            }
            // In the idle branch s.special is used as the singing amount.
            float sing = s.special;
            float aggro = s.aggro;
            // glide is speed scaled by 6 and clamped, so a speed of 0.1 gives 0.6 and any speed of
            // 1/6 or more gives 1.
            float glide = clamp(s.speed * 6f, 0f, 1f);
            biped.look(headYaw, headPitch, 0.6f * (1f - sing));
            // robe segments trail behind with increasing lag
            rot(robe, 0.25f * glide + sin(time * 0.06f) * 0.05f, 0, sin(time * 0.045f) * 0.04f);
            rot(robeLow, 0.2f * glide + sin(time * 0.06f - 0.8f) * 0.08f, 0, sin(time * 0.045f - 0.8f) * 0.06f);
            rot(robeTail, 0.2f * glide + sin(time * 0.06f - 1.6f) * 0.12f, 0, sin(time * 0.045f - 1.6f) * 0.09f);
            move(robeTail, 0, -2.2f, 0);
            rot(biped.rig, 0.12f * glide, 0, 0);
            // arms hold the book out; they open wider while singing
            float[] leaf = leaf(s, sing, 0.08f, -1f);
            // The arm yaw opens with the smoothed blend rather than raw sing. For example, a blend
            // of 1 gives -0.35 + 0.47 = 0.12.
            float leaf1 = -0.35f + SING_SPREAD * leaf[4];
            // While attacking, strike poses the arms and book and the resting arm pose below is
            // skipped.
            if (s.attack > 0) {
                strike(s.attack, leaf1);
            } else {
                rot(biped.armR, -1.05f - sing * 0.4f, leaf1, 0);
                rot(biped.armL, -1.05f - sing * 0.4f, -leaf1, 0);
                rot(biped.foreR, -0.55f, 0, 0);
                rot(biped.foreL, -0.55f, 0, 0);
                move(book, 0, BOOK_DY, BOOK_DZ);
                rot(book, -sing * 0.35f + sin(time * 0.05f) * 0.03f, 0, 0);
            }
            rot(biped.head, -0.35f * sing + 0.1f, 0, sin(time * 0.03f) * 0.05f);
            rot(biped.jaw, 0.12f + sing * (0.95f + sin(time * 0.5f) * 0.08f) + aggro * 0.2f, 0, 0);
            turnPage(leaf);
            rot(biped.chest, -0.1f * sing, 0, 0);
        }

        /** Attack: lifts the book overhead and slams it down; {@code at} runs 0 to 1. */
        private void strike(float at, float spread) {
            // The attack runs on at from 0 to 1: raise 0 to 0.42, throw down 0.42 to 0.6, recover
            // 0.62 to 1. up and down are each cancelled by the phase that follows, so at most one
            // of them is large at a time.
            float raise = smooth(phase(at, 0f, 0.42f));
            float throwDown = smooth(phase(at, 0.42f, 0.6f));
            float recover = smooth(phase(at, 0.62f, 1f));
            float up = raise * (1f - throwDown);
            float down = throwDown * (1f - recover);
            // Worked values: full up gives arm -2.35 and forearm -0.25; full down gives arm -0.65
            // and forearm -0.35.
            float armSweep = -1.05f - 1.3f * up + 0.4f * down;
            float foreSweep = -0.55f + 0.3f * up + 0.2f * down;
            float sprd = spread * (1f - 0.6f * up);
            rot(biped.armR, armSweep, sprd, 0);
            rot(biped.armL, armSweep, -sprd, 0);
            rot(biped.foreR, foreSweep, 0, 0);
            rot(biped.foreL, foreSweep, 0, 0);
            // the book follows the hands relative to its resting pose
            float[] hand = handsAt(armSweep, 0, foreSweep);
            float[] rest = handsAt(-1.05f, 0, -0.55f);
            move(book, 0, hand[0] - rest[0] + BOOK_DY, hand[1] - rest[1] + BOOK_DZ);
            // The book's pitch is the arm and forearm change from rest, which is 0 in the resting
            // pose.
            rot(book, armSweep + 1.05f + (foreSweep + 0.55f), 0, 0);
            rot(biped.chest, -0.18f * up + 0.4f * down, 0, 0);
            rot(biped.rig, 0.12f * down, 0, 0);
            rot(biped.head, -0.25f * up + 0.2f * down, 0, 0);
            rot(biped.jaw, 0.5f * up + 0.3f * down, 0, 0);
        }

        /** Page-turn state per entity id. */
        private final Map<Integer, float[]> leaves = new HashMap<>();
        private static final float PAGE_SLOPE = 0.1396f;
        private static final float SING_SPREAD = 0.47f;
        private static final float BOOK_DY = 1.1f;
        private static final float BOOK_DZ = -0.75f;
        private static final float BOOK_Y = -1f, BOOK_Z = -7f;
        private static final float BOOK_TILT = -0.6109f;

        /** Page state: {flip phase in cycles, last time, last cycle, turning flag, smoothed sing blend}. */
        private float[] leaf(CreepyRenderState s, float sing, float speed, float force) {
            // A new id gets a fresh entry. If more than 64 entries exist at that moment the whole
            // map is cleared first, and the other entities then start over through the reset path.
            float[] acct = leaves.get(s.entityId);
            if (acct == null) {
                if (leaves.size() > 64) leaves.clear();
                // The last time and last cycle start as NaN. That forces a reset on the first
                // call, and because NaN never equals a number the first call also decides the
                // turn.
                acct = new float[]{0, Float.NaN, Float.NaN, 0, smooth(sing)};
                leaves.put(s.entityId, acct);
            }
            float dt = s.time - acct[1];
            // A reset happens on a new entry, when time runs backward by more than 0.001, or when
            // it jumps forward by more than 20. Reset frames do not advance the page clock.
            boolean reset = Float.isNaN(acct[1]) || dt < -0.001f || dt > 20f;   // new or jumped in time
            // The page clock advances by dt times speed. At the idle speed of 0.08, one page cycle
            // takes 12.5 time units.
            if (!reset && dt > 0f) acct[0] += dt * speed;
            float blend = Math.max(smooth(sing), acct[3]);
            // On reset the smoothed blend jumps straight to its target. Otherwise it closes 1 -
            // exp(-0.35 * dt) of the gap per frame; for example, dt 2 closes about half.
            if (reset) acct[4] = blend;
            else if (dt > 0f) acct[4] += (blend - acct[4]) * (1f - (float) Math.exp(-dt * 0.35f));
            acct[1] = s.time;
            float cur = (float) Math.floor(acct[0]);
            // The turn decision is made once per cycle. With a negative force a page turns only if
            // sing is above 0.6 and the smoothed blend is above 0.95; otherwise it turns only when
            // force is above 0.5. Storm passes its gust and rapture its rise.
            if (acct[2] != cur) {                       // a new cycle decides whether this page turns
                acct[2] = cur;
                acct[3] = force < 0 ? sing > 0.6f && acct[4] > 0.95f ? 1f : 0f
                        : force > 0.5f ? 1f : 0f;
            }
            return acct;
        }

        /** Swings the flipping page from the right side to the left over one cycle. */
        private void turnPage(float[] leaf) {
            // turn is the fractional part of the page clock while a page is turning. For example,
            // a clock of 3.25 gives 0.25 and a roll of about -0.855.
            float turn = leaf[3] > 0 ? leaf[0] - (float) Math.floor(leaf[0]) : 0;
            rot(flip, 0, 0, -PAGE_SLOPE - turn * 2.8623927f);
            flip.yScale = 0.5f;
            // The flipping page is hidden at the very start and end of a cycle, so a page that is
            // not turning (turn 0) stays hidden.
            flip.visible = turn > 0.02f && turn < 0.98f;
        }

        /**
         * Shared robe motion for storm and rapture: gust scales a wave ten times faster than the
         * idle robe, and flare lifts each segment, more strongly toward the tail.
         */
        private void robeIn(float time, float gust, float flare) {
            rot(robe, -0.1f * flare + sin(time * 0.6f) * 0.08f * gust, 0, sin(time * 0.45f) * 0.06f * gust);
            rot(robeLow, -0.12f * flare + sin(time * 0.6f - 0.8f) * 0.14f * gust, 0,
                    sin(time * 0.45f - 0.8f) * 0.1f * gust);
            rot(robeTail, -0.15f * flare + sin(time * 0.6f - 1.6f) * 0.2f * gust, 0,
                    sin(time * 0.45f - 1.6f) * 0.14f * gust);
            move(robeTail, 0, -2.2f, 0);
        }

        /** Hand position {y, z} for the given arm pitch, arm yaw and forearm pitch. */
        private static float[] handsAt(float armPitch, float armYaw, float forePitch) {
            // Two-segment arm of length 5 and 6, with the forearm angle added to the arm's.
            // handsAt(0, 0, 0) gives y 5, z 0, and the resting pose (-1.05, 0, -0.55) gives about
            // y -3.69, z -10.33.
            float y = -6f + 5f * cos(armPitch) + 6f * cos(armPitch + forePitch);
            // Only z is scaled by the arm yaw's cosine, so spreading the arms pulls the hands back
            // toward the body.
            float z = (5f * sin(armPitch) + 6f * sin(armPitch + forePitch)) * cos(armYaw);
            return new float[]{y, z};
        }

        /** Raises the book overhead while its pages flip in a gale. */
        private void storm(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            int start = 10;
            int end = 60;
            float out = env(clock, 0f, 4f, 66f, 70f);
            // up lifts the book from tick 3 to the start at 10, holds it until the end at 60, and
            // lowers it by 66.
            float up = env(clock, 3f, start, end, 66f);
            float gust = env(clock, start - 2f, start + 6f, end - 4f, end + 6f);
            float armSweep = lerp(up, -1.05f, -2.45f);
            float foreSweep = lerp(up, -0.55f, -0.2f);
            float spread = 0.35f * (1f - out);
            // wide is 0 at both ends of the lift and peaks at 0.35 halfway up, swinging the arms
            // out around the body on the way up and down.
            float wide = 0.35f * (float) Math.pow(Math.max(0f, sin(up * 3.1415927f)), 0.6);
            rot(biped.armR, armSweep, -spread + wide, -0.13f * up);
            rot(biped.armL, armSweep, spread - wide, 0.13f * up);
            rot(biped.foreR, foreSweep, 0, 0);
            rot(biped.foreL, foreSweep, 0, 0);
            float[] hand = handsAt(armSweep, wide, foreSweep);
            float[] rest = handsAt(-1.05f, 0, -0.55f);
            // At up 0 the hands are at rest, so the book's y offset works out to exactly BOOK_DY,
            // matching the idle branch. At up 1 it sits 0.41 from the raised hands.
            float relY = lerp(up, BOOK_Y + BOOK_DY - rest[0], -0.41f);
            float relZ = lerp(up, BOOK_Z + BOOK_DZ - rest[1], -0.2f);
            move(book, 0, hand[0] + relY - BOOK_Y, hand[1] + relZ - BOOK_Z);
            rot(book, lerp(up, 0f, 1.0659f), 0, 0);
            // The page speed rises from 0.08 to 0.4 with the gust (a page every 2.5 units at full
            // gust), and the gust as force turns a page whenever it is above 0.5 at a cycle
            // boundary.
            turnPage(leaf(s, 0f, 0.08f + 0.32f * gust, gust));
            rot(biped.chest, -0.15f * up + sin(time * 0.35f) * 0.03f * gust, 0, 0);
            rot(biped.head, -0.32f * up + sin(time * 0.4f) * 0.04f * gust, 0, 0);
            rot(biped.jaw, 0.12f + 0.75f * up + sin(time * 0.5f) * 0.08f * gust, 0, 0);
            robeIn(time, 0.3f + 1.1f * gust, 0.3f * gust);
        }

        /** Rises into the air with arms spread and lets out a blast. */
        private void rapture(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            int blastAt = 18;
            // rise lifts the body from tick 3 to the blast at 18, holds until 26, and lands by 42.
            // draw is a short inhale before the blast.
            float rise = env(clock, 3f, blastAt, blastAt + 8f, 42f);
            float draw = env(clock, 2f, blastAt - 3f, blastAt - 2f, blastAt);
            float blast = env(clock, blastAt - 1f, blastAt + 1f, blastAt + 6f, blastAt + 16f);
            float kick = bump(clock, blastAt - 0.5f, blastAt + 5f);
            // The whole rig is raised by 10 units at full rise.
            move(biped.rig, 0, -10f * rise, 0);
            float out = env(clock, 0f, 4f, 42f, 46f);
            float spread = 0.35f * (1f - out);
            // slide is zero at the start and end of the move and 0.2 halfway through out, adding a
            // little arm pitch while the spread changes.
            float slide = 0.2f * sin(out * 3.1415927f);
            rot(biped.armR, lerp(rise, -1.05f, -0.25f) - slide + 0.45f * kick, -spread, 1.35f * rise + 0.2f * kick);
            rot(biped.armL, lerp(rise, -1.05f, -0.25f) - slide + 0.45f * kick, spread, -1.35f * rise - 0.2f * kick);
            rot(biped.foreR, lerp(rise, -0.55f, -0.2f), 0, 0);
            rot(biped.foreL, lerp(rise, -0.55f, -0.2f), 0, 0);
            move(book, 0, BOOK_DY, BOOK_DZ);
            rot(biped.chest, -0.25f * draw - 0.2f * kick + 0.05f * blast, 0, 0);
            rot(biped.head, -0.55f * draw + 0.1f * blast, 0, 0);
            rot(biped.jaw, 0.12f + 0.4f * draw + 1f * blast + sin(time * 2.1f) * 0.05f * blast, 0, 0);
            move(book, 0, -2f * rise, -1.5f * rise);
            rot(book, -0.4f * rise, 0, 0);
            // Pages speed up with rise and turn whenever rise is above 0.5 at a cycle boundary.
            turnPage(leaf(s, 0f, 0.08f + 0.12f * rise, rise));
            robeIn(time, 0.3f + 0.6f * rise + 1f * kick, 0.6f * rise + 0.6f * kick);
        }

        /** Death: arms fly open, the book drops. */
        private void death(CreepyRenderState s) {
            float drop = s.dying;
            // The arms open over death ticks 0 to 14; the book pitches and falls 10 units over
            // ticks 2 to 16.
            float open = smooth(phase(drop, 0f, 14f));
            rot(biped.armR, -0.2f * open, 0, 1.4f * open);
            rot(biped.armL, -0.2f * open, 0, -1.4f * open);
            rot(biped.jaw, 1.1f * open, 0, 0);
            rot(biped.head, -0.5f * open, 0, sin(drop * 0.9f) * 0.05f);
            rot(book, 1.6f * smooth(phase(drop, 2f, 16f)), 0, 0.4f);
            move(book, 0, smooth(phase(drop, 2f, 16f)) * 10f, 0);
            rot(robe, sin(drop * 0.3f) * 0.1f, 0, 0);
            rot(robeTail, sin(drop * 0.3f - 1.2f) * 0.2f, 0, 0);
        }
    }

    /** Buried figure that claws out of the ground and hides under beds. */
    public static final class Under extends CreatureAnimator {
        private Biped biped;
        private ModelPart hair;
        /**
         * Hair pitch applied first on every frame, before any branch, so the bed poses and moves
         * keep it.
         */
        private static final float HAIR_HANG = 0.4f;

        @Override
        protected boolean grounded() {
            return false;
        }

        @Override
        protected void setup() {
            biped = new Biped(m);
            hair = b("hair");
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            rot(hair, HAIR_HANG, 0, 0);
            // Bed poses take priority over everything except death; the two moves likewise give
            // way to death.
            if (s.bedMode != 0 && s.dying <= 0) {
                underBed(s);
                return;
            }
            if (s.move == 1 && s.dying <= 0) {
                grasp(s);
                return;
            }
            if (s.move == 2 && s.dying <= 0) {
                burrow(s);
                return;
            }
            float time = s.time;
            // While dying, buried rises linearly over ticks 10 to 30; otherwise it is 1 -
            // smooth(special), so special 1 means fully out of the ground.
            float buried = s.dying > 0 ? phase(s.dying, 10f, 30f) : 1f - smooth(s.special);
            float out = 1f - buried;
            float aggro = s.aggro;
            float claw = Math.max(0f, sin(time * 0.35f)) * 0.6f;
            // buried: arms reach up out of the ground, clawing
            rot(biped.armR, buried * (-2.9f + sin(time * 0.25f) * 0.2f), 0, buried * 0.25f);
            rot(biped.armL, buried * (-2.9f + cos(time * 0.22f) * 0.2f), 0, -buried * 0.25f);
            rot(biped.fingersR, buried * claw, 0, 0);
            rot(biped.fingersL, buried * claw, 0, 0);
            // A dying creature stops after the buried arms and a fixed jaw and head, skipping the
            // walking layer.
            if (s.dying > 0) {
                rot(biped.jaw, 0.6f, 0, 0);
                rot(biped.head, -0.5f, sin(s.dying) * 0.3f, 0);
                return;
            }
            // Two of the walk amounts are scaled by out, so a buried creature barely walks.
            biped.walk(s, 0.6f, 0.6f * out, 0.7f * out, 0.7f, 0.8f);
            biped.look(headYaw, headPitch, 0.8f);
            float pos = s.walkPos * 0.6f;
            rot(biped.torso, 0, 0, sin(pos) * 0.15f * walkAmount(s) * out);
            rot(biped.jaw, out * (sin(time * 0.13f) * 0.15f + aggro * 0.3f), 0, 0);
            rot(biped.head, 0, 0, out * twitch(time, 5f, 0.6f, 0.5f));
            rot(hair, sin(time * 0.07f) * 0.08f, 0, sin(time * 0.05f) * 0.06f);
            // Combat layer, weighted by aggro and out: the arms lift by up to 1.4 and the fingers
            // claw.
            rot(biped.armR, out * (0.2f - aggro * 1.4f), 0, out * 0.1f);
            rot(biped.armL, out * (0.2f - aggro * 1.4f), 0, -out * 0.1f);
            rot(biped.fingersR, out * (0.2f + aggro * claw), 0, 0);
            rot(biped.fingersL, out * (0.2f + aggro * claw), 0, 0);
            biped.slash(s, out);
        }

        /** Kneels and plunges both arms into the ground, straining to hold on. */
        private void grasp(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            // The grasp is timed from tick 10 (hands in the ground) to tick 54 (letting go).
            int at = 10;
            int let = 54;
            float down = env(clock, 0f, at, let, 64f);
            float plunge = env(clock, at - 4f, at, let, let + 4f);
            float strain = env(clock, at, at + 4f, let - 2f, let + 2f);
            float shake = sin(time * 5f) * 0.04f * strain;
            move(biped.hips, 0, 6.5f * down, 0);
            rot(biped.legR, -1.25f * down, 0, 0);
            rot(biped.shinR, 1.55f * down, 0, 0);
            rot(biped.legL, 0.25f * down, 0, 0);
            rot(biped.shinL, 1.35f * down, 0, 0);
            rot(biped.footL, -0.6f * down, 0, 0);
            rot(biped.torso, 0.4f * down, 0, 0);
            rot(biped.chest, 0.65f * down + shake, 0, 0);
            // The arms pitch toward -1.6 while kneeling down, then swap to -0.45 as the plunge
            // takes over.
            rot(biped.armR, -1.6f * down * (1f - plunge) - 0.45f * plunge + shake, 0, 0.12f * down);
            rot(biped.armL, -1.6f * down * (1f - plunge) - 0.45f * plunge - shake, 0, -0.12f * down);
            rot(biped.foreR, -0.2f * plunge, 0, 0);
            rot(biped.foreL, -0.2f * plunge, 0, 0);
            // The fingers curl while the arms go down and flatten once plunged, since plunge
            // cancels down.
            rot(biped.fingersR, 0.9f * (down - plunge), 0, 0);
            rot(biped.fingersL, 0.9f * (down - plunge), 0, 0);
            rot(biped.head, -1.05f * down + shake * 2f, 0, sin(time * 0.2f) * 0.08f * strain);
            rot(biped.jaw, 0.25f * down + strain * (0.3f + sin(time * 0.9f) * 0.1f), 0, 0);
            rot(hair, 0.7f * down + sin(time * 0.3f) * 0.06f, 0, sin(time * 0.21f) * 0.05f);
        }

        /** Sinks into the ground and erupts again with arms raised. */
        private void burrow(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            float aggro = s.aggro;
            // The burrow is timed from tick 10 (under) to tick 34 (erupt).
            int under = 10;
            int erupt = 34;
            float sink = env(clock, 0f, under - 2f, under + 4f, under + 8f);
            float hidden = env(clock, under - 2f, under + 2f, erupt - 3f, erupt);
            float burst = env(clock, erupt - 2f, erupt + 2f, erupt + 8f, 52f);
            float claw = Math.max(0f, sin(time * 0.7f)) * 0.7f;
            // reach covers the sinking and the hidden stretch, and up adds the eruption, so rest
            // is 1 only before and after the move.
            float reach = Math.max(sink, hidden);
            float up = Math.max(reach, burst);
            float rest = 1f - up;
            // The arm pitch lerps by up from the rest pose (0.2 minus the aggro lift) toward about
            // -2.8 overhead.
            float armX = lerp(up, 0.2f - 1.4f * aggro, -2.8f + 0.2f * burst);
            // The spread is multiplied by cos(armX), which changes sign past pi/2. At -2.8 it is
            // about -0.94, so the roll flips direction when the arms are overhead.
            float spread = cos(armX) * lerp(up, 0.28f, 0.32f + 0.5f * burst);
            rot(biped.armR, armX, 0, spread);
            rot(biped.armL, armX, 0, -spread);
            rot(biped.foreR, -0.3f * burst, 0, 0);
            rot(biped.foreL, -0.3f * burst, 0, 0);
            float clawRest = rest * (0.2f + aggro * Math.max(0f, sin(time * 0.35f)) * 0.6f);
            rot(biped.fingersR, claw * reach - 0.3f * burst + clawRest, 0, 0);
            rot(biped.fingersL, claw * reach - 0.3f * burst + clawRest, 0, 0);
            rot(biped.chest, -0.3f * burst + 0.2f * sink, 0, 0);
            rot(biped.head, -0.5f * sink - 0.6f * burst, 0, 0);
            rot(biped.jaw,
                    rest * (sin(time * 0.13f) * 0.15f + aggro * 0.3f) + 0.4f * sink + 0.9f * burst
                            + sin(time * 1.5f) * 0.08f * burst, 0, 0);
            rot(hair, 0.45f * sink + 0.8f * burst + rest * sin(time * 0.07f) * 0.08f + sin(time * 0.4f) * 0.1f * burst,
                    0, rest * sin(time * 0.05f) * 0.06f);
        }

        /** Poses while hiding under a bed: mode 1 peeks out, mode 3 laughs, otherwise it grabs. */
        private void underBed(CreepyRenderState s) {
            float time = s.time;
            float bedTime = s.bedTime;
            int mode = s.bedMode;
            // Mode 3 sets only the arms and a bobbing jaw, then returns.
            if (mode == 3) {
                rot(biped.armR, -0.4f, 0, 0.2f);
                rot(biped.armL, -0.4f, 0, -0.2f);
                rot(biped.jaw, 0.2f + Math.abs(sin(time * 0.9f)) * 0.6f, 0, 0);
                return;
            }
            float drum = Math.max(0f, sin(time * 0.9f)) * 0.35f;
            float drumL = Math.max(0f, sin(time * 0.9f + 1.7f)) * 0.35f;
            float armX;
            float armZ;
            float foreX;
            float fingers;
            float jaw;
            if (mode == 1) {
                // In mode 1 the arms come down from overhead to the peeking pose over bed ticks 60
                // to 90, and the jaw opens further over 86 to 96.
                float peek = smooth(phase(bedTime, 60f, 90f));
                armX = lerp(peek, -3.3f, -1.15f) + sin(time * 0.21f) * 0.04f * (1f - peek);
                armZ = lerp(peek, -0.15f, -0.4f);
                foreX = lerp(peek, 0.4f, -1.8f);
                fingers = 0.9f;
                jaw = 0.05f + peek * 0.12f + smooth(phase(bedTime, 86f, 96f)) * 0.3f;
                float headX = -0.25f * peek + sin(time * 0.05f) * 0.04f;
                rot(biped.head, headX, 0, sin(time * 0.031f) * 0.18f * peek);
            } else {
                // In the grab mode the reach completes over the first 7 bed ticks.
                float reach = smooth(Math.min(1f, bedTime / 7f));
                armX = lerp(reach, -1.15f, -2f);
                armZ = lerp(reach, -0.4f, -0.05f);
                foreX = lerp(reach, -1.8f, 0f);
                // The fingers open toward 0.1 during the first 5 ticks and then clench to 1.3;
                // drumming is switched off in this mode.
                fingers = bedTime < 5f ? lerp(reach, 0.9f, 0.1f) : 1.3f;
                drum = 0f;
                drumL = 0f;
                jaw = 0.9f + sin(time * 1.7f) * 0.08f;
                rot(biped.head, -0.35f, 0, 0);
                // After tick 7 the arms jerk by 0.08 during the first two ticks of every six, for
                // example bed ticks 12 to 13.99 and 18 to 19.99.
                if (bedTime > 7f && (int) bedTime % 6 < 2) {
                    armX += 0.08f;
                }
            }
            rot(biped.armR, armX, 0, armZ);
            // Only mode 1 adds a small sway to the left arm.
            rot(biped.armL, armX + (mode == 1 ? sin(time * 0.19f + 2f) * 0.03f : 0f), 0, -armZ);
            rot(biped.foreR, foreX, 0, 0);
            rot(biped.foreL, foreX, 0, 0);
            rot(biped.fingersR, fingers + drum, 0, 0);
            rot(biped.fingersL, fingers + drumL, 0, 0);
            rot(biped.jaw, jaw, 0, 0);
        }
    }

    /** Antlered figure on hooved legs. */
    public static final class Antler extends CreatureAnimator {
        private Biped biped;
        private ModelPart hockR;
        private ModelPart hockL;
        private ModelPart hoofR;
        private ModelPart hoofL;

        @Override
        protected void setup() {
            biped = new Biped(m);
            hockR = b("hock_r");
            hockL = b("hock_l");
            hoofR = b("hoof_r");
            hoofL = b("hoof_l");
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            // Any nonzero move is handed to moves, whose switch ignores unknown values.
            if (s.move != 0) {
                moves(s);
                return;
            }
            float aggro = s.aggro;
            // Aggro speeds up the gait: the step rate goes from 0.55 to 0.7.
            float pos = s.walkPos * (0.55f + aggro * 0.15f);
            float moving = walkAmount(s);
            biped.walk(s, 0.55f + aggro * 0.15f, 0.5f, 0, 0, 0.6f);
            // Each hock bends only on its half of the stride: the right on positive sin, the left
            // on negative.
            rot(hockR, -Math.max(0f, sin(pos)) * 0.6f * moving, 0, 0);
            rot(hockL, -Math.max(0f, -sin(pos)) * 0.6f * moving, 0, 0);
            rot(biped.armR, -cos(pos) * 0.4f * moving - aggro * 0.9f, 0, 0.1f);
            rot(biped.armL, cos(pos) * 0.4f * moving - aggro * 0.9f, 0, -0.1f);
            rot(biped.foreR, -0.3f - aggro * 0.4f, 0, 0);
            rot(biped.foreL, -0.3f - aggro * 0.4f, 0, 0);
            biped.look(headYaw, headPitch, 0.8f);
            float heave = sin(time * 0.12f);
            rot(biped.chest, heave * 0.04f + aggro * 0.25f, 0, 0);
            rot(biped.torso, aggro * 0.2f, 0, 0);
            rot(biped.head, aggro * 0.35f, 0, (1f - aggro) * sin(time * 0.02f) * 0.35f);
            // the jaw clacks during some six-tick spells
            float spell = time / 6f - (float) Math.floor(time / 6f);
            // Time is split into six-unit spells. A spell clacks when its hash is above 0.7, and
            // sin(spell * pi) fades the clacking in and out within the spell.
            float clack = hash((float) Math.floor(time / 6f)) > 0.7f
                    ? Math.abs(sin(time * 2.5f)) * 0.25f * sin(spell * 3.1415927f) : 0f;
            rot(biped.jaw, clack + aggro * 0.3f, 0, 0);
            rot(biped.fingersR, twitch(time, 2f, 0.5f, 0.4f), 0, 0);
            rot(biped.fingersL, twitch(time + 1f, 2f, 0.5f, 0.4f), 0, 0);
            if (s.attack > 0) {
                float swing = swing(s);
                boolean right = firstSide(s, 10f);
                // The attacking arm is chosen by firstSide, and the chest twists opposite to it.
                rot(right ? biped.armR : biped.armL, -swing * 1.8f, 0, (right ? 1 : -1) * swing * 0.4f);
                rot(biped.chest, 0, (right ? -1 : 1) * swing * 0.3f, 0);
            }
        }

        private void moves(CreepyRenderState s) {
            float clock = s.moveTime;
            float time = s.time;
            switch (s.move) {
                case 1: {
                    // lowers the head, scrapes the ground, then charges
                    int run = 14;
                    float low = env(clock, 0f, 6f, 40f, 46f);
                    float scrape = 0;
                    // One bump per tick in Antlerkin.SCRAPES, from 2 ticks before to 3 after; the
                    // right leg paws by 0.75 per unit while the charge has not yet started.
                    for (int at : Antlerkin.SCRAPES) {
                        scrape += bump(clock, at - 2f, at + 3f);
                    }
                    // charge ramps in over ticks 13 to 16 and out over 40 to 46. It scales the
                    // walk amounts and the hock bends, so the legs run only during the charge.
                    float charge = env(clock, run - 1f, run + 2f, 40f, 46f);
                    biped.walk(s, 0.75f, 0.85f * charge, 0, 0, 0.9f * charge);
                    float pos = s.walkPos * 0.75f;
                    float moving = walkAmount(s) * charge;
                    rot(hockR, -Math.max(0f, sin(pos)) * 0.8f * moving, 0, 0);
                    rot(hockL, -Math.max(0f, -sin(pos)) * 0.8f * moving, 0, 0);
                    rot(biped.legR, 0.75f * scrape * (1f - charge), 0, 0);
                    rot(hockR, -0.4f * scrape, 0, 0);
                    rot(biped.chest, 0.35f * low + 0.1f * charge, 0, 0);
                    rot(biped.torso, 0.22f * low, 0, 0);
                    rot(biped.neck, 0.45f * low, 0, 0);
                    rot(biped.head, 0.5f * low + sin(time * 0.9f) * 0.05f * (1f - charge), 0, 0);
                    rot(biped.jaw, 0.25f * low + 0.15f * charge, 0, 0);
                    rot(biped.armR, 0.45f * low - cos(pos) * 0.35f * moving, 0, 0.25f * low);
                    rot(biped.armL, 0.45f * low + cos(pos) * 0.35f * moving, 0, -0.25f * low);
                    rot(biped.foreR, -0.5f * low, 0, 0);
                    rot(biped.foreL, -0.5f * low, 0, 0);
                    rot(biped.fingersR, -0.4f * low, 0, 0);
                    rot(biped.fingersL, -0.4f * low, 0, 0);
                    break;
                }
                case 2: {
                    // dips to hook with the antlers, then tosses upward
                    int hook = 7;
                    int toss = 15;
                    // dip peaks at the hook tick 7 and releases by 11. lift rises from 7 to the
                    // toss at 15, and whip snaps around the toss tick.
                    float dip = env(clock, 0f, hook, hook, hook + 4f);
                    float lift = env(clock, hook, toss, toss + 2f, 34f);
                    float whip = env(clock, toss - 1f, toss + 1.5f, toss + 3f, 30f);
                    move(biped.hips, 0, 2f * dip, 0);
                    rot(biped.legR, -0.5f * dip, 0, 0);
                    rot(biped.legL, 0.3f * dip, 0, 0);
                    rot(biped.chest, 0.6f * dip - 0.3f * lift - 0.1f * whip, 0, 0);
                    rot(biped.torso, 0.25f * dip - 0.1f * lift, 0, 0);
                    rot(biped.neck, 0.4f * dip - 0.22f * lift - 0.15f * whip, 0, 0);
                    rot(biped.head, 0.75f * dip - 0.4f * lift - 0.3f * whip, 0, 0);
                    move(biped.head, 0, -0.8f * lift, -0.6f * lift);
                    rot(biped.jaw, 0.2f + 0.35f * whip, 0, 0);
                    rot(biped.armR, 0.3f * dip - 1.3f * lift, 0, 0.2f * dip + 0.4f * lift);
                    rot(biped.armL, 0.3f * dip - 1.3f * lift, 0, -0.2f * dip - 0.4f * lift);
                    rot(biped.foreR, -0.6f * lift, 0, 0);
                    rot(biped.foreL, -0.6f * lift, 0, 0);
                    break;
                }
                case 3: {
                    // Case 3: a short toss from a lowered head, with the lowering released over
                    // the first 3 ticks.
                    float toss = env(clock, 0f, 2.5f, 5f, 16f);
                    float low = 1f - smooth(phase(clock, 0f, 3f));
                    rot(biped.neck, 0.45f * low - 0.35f * toss, 0, 0);
                    rot(biped.head, 0.5f * low - 0.55f * toss, 0, 0);
                    rot(biped.chest, 0.4f * low - 0.2f * toss, 0, 0);
                    rot(biped.jaw, 0.3f + 0.3f * toss, 0, 0);
                    rot(biped.armR, -0.9f * toss, 0, 0.3f * toss);
                    rot(biped.armL, -0.9f * toss, 0, -0.3f * toss);
                    break;
                }
                case 4: {
                    // dazed: reels and sways
                    float daze = env(clock, 0f, 2f, 24f, 40f);
                    // jolt is the hit recoil at the start; daze holds from tick 2 to 24 and fades
                    // by 40.
                    float jolt = bump(clock, 0f, 6f);
                    rot(biped.rig, 0, 0, sin(clock * 0.45f) * 0.1f * daze);
                    rot(biped.chest, -0.35f * jolt + 0.25f * daze, 0, sin(clock * 0.45f + 1f) * 0.08f * daze);
                    rot(biped.neck, 0.2f * daze, 0, 0);
                    // The head's yaw shake is cut by up to 60% as the clock runs from 10 to 30.
                    rot(biped.head, -0.4f * jolt + 0.25f * daze,
                            sin(time * 1.4f) * 0.35f * daze * (1f - phase(clock, 10f, 30f) * 0.6f),
                            sin(clock * 0.6f) * 0.15f * daze);
                    rot(biped.jaw, 0.35f * daze, 0, 0);
                    rot(biped.armR, 0.2f * daze + sin(clock * 0.45f) * 0.15f * daze, 0, 0.35f * daze);
                    rot(biped.armL, 0.2f * daze - sin(clock * 0.45f) * 0.15f * daze, 0, -0.35f * daze);
                    rot(biped.legR, sin(clock * 0.45f) * 0.12f * daze, 0, 0);
                    rot(biped.legL, -sin(clock * 0.45f) * 0.12f * daze, 0, 0);
                    move(biped.hips, 0, 1f * daze, 0);
                    break;
                }
                default:
                    break;
            }
        }

        /** Death: rears up and falls over backwards. */
        private void death(CreepyRenderState s) {
            float drop = s.dying;
            // rear is a bump over the first 30 ticks; fall tips the whole rig back by 1.45 over
            // ticks 22 to 40.
            float rear = bump(drop, 0f, 30f);
            float fall = smooth(phase(drop, 22f, 40f));
            rot(biped.torso, -0.7f * rear, 0, 0);
            rot(biped.chest, -0.4f * rear, 0, 0);
            rot(biped.head, -0.6f * rear, 0, sin(drop * 2f) * 0.2f * rear);
            rot(biped.jaw, 0.6f * rear, 0, 0);
            rot(biped.armR, -2.2f * rear + sin(drop * 3f) * 0.3f, 0, 0.6f * rear);
            rot(biped.armL, -2.2f * rear + cos(drop * 3f) * 0.3f, 0, -0.6f * rear);
            rot(biped.rig, 1.45f * fall, 0, 0);
        }
    }

    /** Floating saint with a halo, a heart, extra arms and faces pressing out of the body. */
    public static final class Saint extends CreatureAnimator {
        private Biped biped;
        private ModelPart skirt;
        private ModelPart skirtMid;
        private ModelPart skirtHem;
        private ModelPart halo;
        private ModelPart heart;
        private ModelPart jaw;
        private ModelPart lowR;
        private ModelPart lowL;
        private ModelPart lowForeR;
        private ModelPart lowForeL;

        @Override
        protected boolean grounded() {
            return false;
        }

        /**
         * Nine face slots with matching jaw, rest-yaw and eye slots at the same index.
         */
        private final ModelPart[] faces = new ModelPart[9];
        private final ModelPart[] faceJaws = new ModelPart[9];
        private final float[] faceYaw = new float[9];
        private final ModelPart[] eyes = new ModelPart[9];
        private final ModelPart[] rags = new ModelPart[4];
        private final ModelPart[] ribsR = new ModelPart[4];
        private final ModelPart[] ribsL = new ModelPart[4];
        private final ModelPart[] vertebrae = new ModelPart[4];
        private ModelPart sternum;
        private ModelPart lungs;
        private ModelPart liver;
        private ModelPart guts0;
        private ModelPart guts1;
        private final ModelPart[] gutChain = new ModelPart[5];

        @Override
        protected void setup() {
            biped = new Biped(m);
            skirt = b("skirt");
            skirtMid = b("skirt_mid");
            skirtHem = b("skirt_hem");
            halo = b("halo");
            heart = b("heart");
            jaw = o("jaw");
            lowR = b("lower_arm_r");
            lowL = b("lower_arm_l");
            lowForeR = b("lower_forearm_r");
            lowForeL = b("lower_forearm_l");
            for (int i = 0; i < 9; i++) {
                faces[i] = o("face_" + i);
                faceJaws[i] = o("face_" + i + "_jaw");
                // The face's rest yaw is captured once here and later sets the direction each face
                // pushes out; a missing face gets 0.
                faceYaw[i] = faces[i] == null ? 0f : faces[i].yRot;
                eyes[i] = o("eye_" + i);
            }
            for (int i = 0; i < 4; i++) {
                rags[i] = o("rag_" + i);
                ribsR[i] = o("rib_r" + i);
                ribsL[i] = o("rib_l" + i);
                vertebrae[i] = o("spine_" + i);
            }
            sternum = o("sternum");
            lungs = o("lungs");
            liver = o("liver");
            guts0 = o("guts_0_0");
            guts1 = o("guts_1_0");
            // The first and fourth chain entries are the same parts as guts0 and guts1, so those
            // two are both shown or hidden and swayed.
            String[] chain = {"guts_0_0", "guts_0_1", "guts_0_2", "guts_1_0", "guts_1_1"};
            for (int i = 0; i < chain.length; i++) {
                gutChain[i] = o(chain[i]);
            }
        }

        /** Opens the ribcage by {@code open}; when broken the organs show and sway. */
        private void ribcage(float open, boolean broken, float time) {
            for (int rib = 0; rib < 4; rib++) {
                // Ribs 1 and 3 snap out on the right and rib 2 on the left; the others only swing
                // open.
                float snapR = rib != 1 && rib != 3 ? 0f : 1f;
                float snapL = rib == 2 ? 1f : 0f;
                float tremble = broken ? sin(time * 0.3f + rib) * 0.03f : 0f;
                // Each rib slides 1.7 units sideways and 0.15 units lower per rib index as the
                // cage opens.
                move(ribsR[rib], -1.7f * open, 0.15f * rib * open, -0.5f * open);
                rot(ribsR[rib], 0.2f * snapR * open, (-1.25f - 0.08f * rib) * open + tremble,
                        (-0.2f - 0.95f * snapR) * open);
                move(ribsL[rib], 1.7f * open, 0.15f * rib * open, -0.5f * open);
                rot(ribsL[rib], -0.2f * snapL * open, (1.25f + 0.08f * rib) * open - tremble, (0.2f + 0.8f * snapL) * open);
            }
            move(sternum, 1.8f * open, 1.2f * open, -0.5f * open);
            rot(sternum, -0.45f * open + (broken ? sin(time * 0.05f) * 0.05f : 0f), 0, 1.15f * open);
            // The organ parts are checked for null before their visibility is written; they are
            // shown only when the cage is broken.
            if (lungs != null) {
                lungs.visible = broken;
            }
            if (liver != null) {
                liver.visible = broken;
            }
            if (guts0 != null) {
                guts0.visible = broken;
            }
            if (guts1 != null) {
                guts1.visible = broken;
            }
            if (broken) {
                for (int i = 0; i < gutChain.length; i++) {
                    rot(gutChain[i], (sin(time * 0.07f + i * 0.9f) - 1f) * 0.06f, 0, cos(time * 0.06f + i * 1.3f) * 0.1f);
                }
                // The vertebrae are scaled by 1.5 only in the broken state.
                for (ModelPart v : vertebrae) {
                    scale(v, 1.5f);
                }
            }
        }

        /**
         * Dying speeds the heartbeat from rate 0.25 to 0.9, so one cycle of 2 pi takes about 25.1
         * time units alive and about 7.0 while dying.
         */
        public static float beat(float t, boolean dying) {
            float rate = dying ? 0.9f : 0.25f;
            return beatAt(t * rate);
        }

        /** Double-thump heartbeat shape, 0 to 1. */
        public static float beatAt(float phase) {
            // The product is nonzero only while phase modulo 2 pi lies between 0 and pi/2, so the
            // heart pulses once per cycle and rests for the other three quarters.
            return Math.max(0f, sin(phase)) * Math.max(0f, sin(phase * 2f));
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            boolean dying = s.dying > 0;
            boolean dark = s.alt;
            // Action 3 plays the transformation, using s.special as its progress, but only while
            // not dying.
            boolean changing = s.action == 3 && !dying;
            float progress = changing ? s.special : 0;
            float beat = beatAt(s.heartPhase);
            // The dark form has the ribcage fully open and broken. During the transformation it
            // opens to at most a quarter, over progress 0.55 to 0.78.
            ribcage(dark ? 1f : smooth(phase(progress, 0.55f, 0.78f)) * 0.25f, dark, time);
            if (dark) {
                // The dark heart sits forward at 0.84 to 1.0 scale. Otherwise it scales from 0.8,
                // and its beat grows stronger as the transformation progresses.
                move(heart, 0, 0.6f, -2.1f);
                scale(heart, 0.84f + beat * 0.16f);
            } else {
                scale(heart, 0.8f + beat * (0.12f + progress * 0.16f));
            }
            // The halo turns at rate 0.25 while screaming (action 1) or transforming; otherwise it
            // turns at 0.06 in the dark form and 0.02 in the light form.
            rot(halo, 0, 0, pace(s, 0, s.action != 1 && !changing ? (dark ? 0.06f : 0.02f) : 0.25f));
            float glide = clamp(s.speed * 6f, 0f, 1f);
            rot(skirt, 0.05f * glide + sin(time * 0.04f) * 0.03f, 0, sin(time * 0.03f) * 0.03f);
            rot(skirtMid, 0.08f * glide + sin(time * 0.04f - 0.7f) * 0.05f, 0, sin(time * 0.03f - 0.7f) * 0.04f);
            rot(skirtHem, 0.1f * glide + sin(time * 0.04f - 1.4f) * 0.07f, 0, 0);
            for (int i = 0; i < 4; i++) {
                float trail = glide * 0.35f * (i >= 2 ? -1f : 1f);
                rot(rags[i], sin(time * 0.06f + i * 1.7f) * 0.12f + trail, 0, sin(time * 0.05f + i * 1.3f) * 0.1f);
            }
            move(biped.hips, 0, sin(time * 0.05f) * 0.6f, 0);
            rot(lowR, -Math.abs(twitch(time, 1.7f, 0.5f, 0.5f)), 0, sin(time * 0.3f) * 0.1f);
            rot(lowL, -Math.abs(twitch(time + 0.8f, 1.7f, 0.5f, 0.5f)), 0, -sin(time * 0.27f) * 0.1f);
            rot(lowForeR, sin(time * 0.4f) * 0.3f, 0, 0);
            rot(lowForeL, cos(time * 0.37f) * 0.3f, 0, 0);
            float scream = s.action != 1 && !changing ? 0f : 1f;
            // Face agitation: base 1, plus 0.6 at full aggro, plus 2 while dying or transforming,
            // times 1.5 in the dark form. For example, aggro 1 while transforming in the dark form
            // gives 5.4.
            float agit = (1f + s.aggro * 0.6f + (!dying && !changing ? 0f : 2f)) * (dark ? 1.5f : 1f);
            // Faces and eyes run before the dying and transforming branches return, so they keep
            // moving in every state.
            faces(s, time, pace(s, 1, agit), dying ? 1f : scream, dying || changing);
            eyes(s, time, dying ? 1f : scream);
            if (dying) {
                death(s);
                return;
            }
            if (changing) {
                transform(s, progress, time);
                return;
            }
            // While rising, before tick 172, the creature holds a folded pose and returns, and the
            // head lifts over ticks 154 to 172.
            if (s.rise > 0 && s.rise < 172f) {
                // rising: bowed with all arms folded in, lifting the head at the end
                float lift = smooth(phase(s.rise, 154f, 172f));
                rot(biped.head, 0.6f * (1f - lift) - 0.3f * lift, 0, 0);
                rot(biped.chest, 0.25f * (1f - lift), 0, 0);
                rot(biped.armR, 0.15f, 0, -0.35f);
                rot(biped.armL, 0.15f, 0, 0.35f);
                rot(lowR, -1.3f, 0, -0.6f);
                rot(lowL, -1.3f, 0, 0.6f);
                rot(lowForeR, -1.2f, 0, 0);
                rot(lowForeL, -1.2f, 0, 0);
                rot(jaw, 0.1f + 0.3f * lift, 0, 0);
                return;
            }
            float swing = s.attack > 0 ? swing(s) : 0f;
            // The jaw adds an idle sway, a twitch, the scream opening, a fixed 0.5 for action 2,
            // and the attack swing.
            rot(jaw, 0.12f + 0.06f * sin(time * 0.07f) + twitch(time, 2.1f, 0.35f, 0.12f)
                    + scream * (0.75f + sin(time * 2.8f) * 0.06f) + (s.action == 2 ? 0.5f : 0f) + swing * 0.45f, 0, 0);
            biped.look(headYaw, headPitch, 0.8f);
            biped.breathe(time, 1.5f);
            rot(biped.armR, -0.2f + sin(time * 0.03f) * 0.1f, 0, 0.45f);
            rot(biped.armL, -0.2f + cos(time * 0.03f) * 0.1f, 0, -0.45f);
            if (s.action == 1) {
                rot(biped.head, -0.55f, 0, sin(time * 3f) * 0.08f);
                rot(biped.chest, -0.3f, 0, 0);
                rot(biped.armR, -0.3f, 0, 1f);
                rot(biped.armL, -0.3f, 0, -1f);
                rot(lowR, -0.6f, 0, 0.8f);
                rot(lowL, -0.6f, 0, -0.8f);
            } else if (s.action == 4) {
                // Action 4 shakes with two sines at different rates, applied with opposite signs
                // on the left and right.
                float shake = sin(time * 3.3f) * 0.08f + sin(time * 7.9f) * 0.04f;
                rot(biped.armR, -2.7f + shake, 0, 0.15f);
                rot(biped.armL, -2.7f - shake, 0, -0.15f);
                rot(biped.foreR, -0.6f, 0, 0);
                rot(biped.foreL, -0.6f, 0, 0);
                rot(lowR, -1.9f - shake, 0, 0.7f);
                rot(lowL, -1.9f + shake, 0, -0.7f);
                rot(biped.head, 0.35f, 0, shake);
                rot(biped.chest, 0.15f, 0, 0);
                rot(jaw, 0.55f, 0, 0);
            } else if (s.action == 2) {
                rot(biped.armR, -2.8f, 0, 0);
                rot(biped.armL, -2.8f, 0, 0);
                rot(lowR, -2f, 0, 1f);
                rot(lowL, -2f, 0, -1f);
                rot(biped.head, -0.45f, 0, 0);
            }
            // The attack layer swings the right upper arm and both lower arms.
            if (s.attack > 0) {
                rot(biped.armR, -swing * 2.2f, 0, -swing * 0.3f);
                rot(biped.foreR, -swing * 0.6f, 0, 0);
                rot(lowR, -swing * 1.2f, 0, 0);
                rot(lowL, -swing * 1.2f, 0, 0);
                rot(biped.chest, swing * 0.2f, -swing * 0.2f, 0);
            }
            if (s.reel > 0) {
                reel(s, time);
            }
        }

        /** Staggers after a hit, heaving. */
        private void reel(CreepyRenderState s, float time) {
            float amount = s.reel;
            float heave = s.reelHeave;
            // The shake is scaled by the reel amount, and heave shifts the chest and head from a
            // forward slump toward a backward heave.
            float shake = (sin(time * 3.1f) * 0.06f + sin(time * 7.3f) * 0.03f) * amount;
            rot(biped.chest, (0.28f - 0.4f * heave) * amount, 0, shake);
            rot(biped.head, (0.3f - 0.95f * heave) * amount, 0, shake * 1.5f);
            rot(jaw, (0.25f + 0.75f * heave) * amount, 0, 0);
            rot(lowR, (-1.1f - 0.2f * heave) * amount, 0, -0.55f * amount);
            rot(lowL, (-1.1f - 0.2f * heave) * amount, 0, 0.55f * amount);
            rot(lowForeR, -0.9f * amount, 0, 0);
            rot(lowForeL, -0.9f * amount, 0, 0);
            rot(biped.armR, (-0.6f - 0.5f * heave) * amount + shake, 0, 0.5f * amount);
            rot(biped.armL, (-0.6f - 0.5f * heave) * amount - shake, 0, -0.5f * amount);
            rot(biped.foreR, -0.5f * amount, 0, 0);
            rot(biped.foreL, -0.5f * amount, 0, 0);
            // Reel also tips guts0 and guts1, which are visible only in the dark form.
            for (ModelPart g : new ModelPart[]{guts0, guts1}) {
                rot(g, -0.25f * heave, 0, shake * 2f);
            }
        }

        /** Faces push outward along their facing now and then, twitch and open their mouths. */
        private void faces(CreepyRenderState s, float time, float clock, float scream, boolean dying) {
            for (int i = 0; i < 9; i++) {
                ModelPart f = faces[i];
                if (f != null) {
                    float seed = i * 7.31f;
                    // Each face runs its own offset clock, seed * 3.7 apart, so the faces do not
                    // strain together.
                    float local = clock + seed * 3.7f;
                    // Time is cut into slots of 46 units. A slot strains when its hash is above
                    // 0.55, as a bump over 8% to 50% of the slot.
                    float slot = (float) Math.floor(local / 46f);
                    float inSlot = local / 46f - slot;
                    float strain = hash(slot + seed) > 0.55f ? bump(inSlot, 0.08f, 0.5f) : 0f;
                    // The outward push combines strain (up to 1.9), scream (1.1), and a pulsing 0
                    // to 1.2 while dying.
                    float push = strain * 1.9f + scream * 1.1f + (dying ? 0.6f + 0.6f * sin(time * 1.7f + seed) : 0f);
                    float yaw = faceYaw[i];
                    // The face moves along its rest facing; a face with rest yaw 0 moves straight
                    // along -z by push.
                    move(f, -sin(yaw) * push, 0, -cos(yaw) * push);
                    float tremor = (strain + scream) * 0.07f;
                    rot(f, twitch(local, 0.9f + 0.4f * hash(seed), 0.45f, 0.35f) + sin(time * 9f + seed) * tremor
                                    + (dying ? sin(time * 1.9f + seed) * 0.5f : 0f),
                            twitch(local + 5.1f, 1.3f, 0.4f, 0.45f) + scream * sin(time * 2.3f + seed) * 0.2f,
                            twitch(local + 9.7f, 1.1f, 0.4f, 0.3f) + sin(time * 11f + seed * 2f) * tremor);
                    // The jaws use their own 30-unit slots, opening when the hash is above 0.5.
                    // They also open at least as far as the strain and the scream.
                    float jawSlot = (float) Math.floor(local / 30f);
                    float jawLocal = local / 30f - jawSlot;
                    float open = hash(jawSlot * 1.7f + seed) > 0.5f ? bump(jawLocal, 0.05f, 0.6f) : 0f;
                    open = Math.max(open, Math.max(strain * 0.85f, scream));
                    rot(faceJaws[i], open * 0.95f + sin(time * 6f + seed) * 0.08f * open, 0, 0);
                }
            }
        }

        /** Eyes dart around at random, locking still while the saint is watched or angry. */
        private void eyes(CreepyRenderState s, float time, float scream) {
            // lock is watched plus 0.4 per unit of aggro, clamped to 1; at 1 the random darts stop
            // and only the scream circling remains.
            float lock = clamp(s.watched + s.aggro * 0.4f, 0f, 1f);
            for (int n = 0; n < 9; n++) {
                ModelPart e = eyes[n];
                if (e != null) {
                    float local = time + n * 13.7f;
                    // Each eye holds a gaze for a slot of 14 units plus ten times its own hash,
                    // then jumps to new random offsets.
                    float every = 14f + 10f * hash(n * 3.3f);
                    float slot = (float) Math.floor(local / every);
                    float px = (hash(slot * 5.7f + n) - 0.5f) * 0.9f;
                    float py = (hash(slot * 3.1f + n) - 0.5f) * 1.1f;
                    rot(e, px * (1f - lock) + scream * sin(time * 3f + n) * 0.6f,
                            py * (1f - lock) + scream * cos(time * 2.7f + n) * 0.6f, 0);
                }
            }
        }

        /** Transformation: fits and jerks, the chest bursts open, then a roar. */
        private void transform(CreepyRenderState s, float progress, float time) {
            // The transformation phases by progress: the arms spread over 0 to 0.12, fits over
            // 0.15 to 0.78 that stop by 0.84, the chest burst over 0.78 to 0.86, and the roar over
            // 0.84 to 0.9, released by 1.
            float wide = smooth(phase(progress, 0f, 0.12f));
            float fit = phase(progress, 0.15f, 0.78f) * (1f - phase(progress, 0.79f, 0.84f));
            float burst = bump(progress, 0.78f, 0.86f);
            float roar = smooth(phase(progress, 0.84f, 0.9f)) * (1f - smooth(phase(progress, 0.95f, 1f)));
            float jerk = fit * 0.45f;
            // A new random jerk is picked every 2/3 time unit, with its size set by fit.
            float jerkFrame = (float) Math.floor(time * 1.5f);
            rot(biped.head, -0.7f * wide + (hash(jerkFrame) - 0.5f) * jerk - 0.3f * burst + 0.4f * roar, (hash(jerkFrame + 7f) - 0.5f) * jerk,
                    (hash(jerkFrame + 3f) - 0.5f) * jerk);
            rot(biped.chest, -0.35f * wide - 0.25f * burst + 0.2f * roar + sin(time * 2.2f) * 0.05f * fit, 0, 0);
            rot(biped.armR, -0.4f * wide - 2.2f * roar + (hash(jerkFrame + 11f) - 0.5f) * jerk, 0,
                    1.4f * wide * (1f - roar) + 0.3f * roar);
            rot(biped.armL, -0.4f * wide - 2.2f * roar + (hash(jerkFrame + 13f) - 0.5f) * jerk, 0,
                    -1.4f * wide * (1f - roar) - 0.3f * roar);
            rot(biped.foreR, -0.3f + sin(time * 1.9f) * 0.3f * fit, 0, 0);
            rot(biped.foreL, -0.3f + cos(time * 2.1f) * 0.3f * fit, 0, 0);
            rot(lowR, -1f * wide + sin(time * 3.1f) * 0.6f * fit, 0, 0.9f * wide);
            rot(lowL, -1f * wide + cos(time * 2.9f) * 0.6f * fit, 0, -0.9f * wide);
            rot(jaw, 0.85f + sin(time * 3f) * 0.08f, 0, 0);
            rot(biped.fingersR, -0.9f * wide, 0, 0);
            rot(biped.fingersL, -0.9f * wide, 0, 0);
        }

        /** Death: recoils, claws upward, is grabbed and fights to pry free before being dragged off. */
        private void death(CreepyRenderState s) {
            float drop = s.dying;
            float time = s.time;
            // The recoil rises over death ticks 0 to 10 and drops over 22 to 34, while the climb
            // takes over from 26 to 40.
            float recoil = smooth(phase(drop, 0f, 10f)) * (1f - smooth(phase(drop, 22f, 34f)));
            float climb = smooth(phase(drop, 26f, 40f));
            float grabbed = smooth(phase(drop, 100f, 106f));
            // Being grabbed (ticks 100 to 106) raises the climbing rate from 1 to 2.6 times.
            float frantic = 1f + grabbed * 1.6f;
            float jolt = bump(drop, 100f, 108f);
            float climbR = sin(drop * 0.45f * frantic);
            float climbL = sin(drop * 0.45f * frantic + 3.1415927f);
            rot(biped.armR, -0.6f * recoil + climb * (-2.75f + climbR * 0.45f), 0, 0.5f * recoil + climb * 0.15f);
            rot(biped.armL, -0.6f * recoil + climb * (-2.75f + climbL * 0.45f), 0, -0.5f * recoil - climb * 0.15f);
            rot(biped.foreR, climb * (-0.5f + Math.max(0f, climbR) * 0.7f), 0, 0);
            rot(biped.foreL, climb * (-0.5f + Math.max(0f, climbL) * 0.7f), 0, 0);
            rot(biped.fingersR, climb * (0.6f + climbR * 0.6f), 0, 0);
            rot(biped.fingersL, climb * (0.6f + climbL * 0.6f), 0, 0);
            rot(lowR, recoil * 0.8f + climb * (-2.2f + sin(drop * 0.6f * frantic + 1f) * 0.6f), 0, 0.6f);
            rot(lowL, recoil * 0.8f + climb * (-2.2f + sin(drop * 0.6f * frantic + 2.6f) * 0.6f), 0, -0.6f);
            rot(biped.head, -0.5f * recoil - 0.55f * climb + sin(drop * 1.7f) * 0.12f * frantic,
                    sin(drop * 1.1f) * 0.25f * frantic, 0);
            rot(biped.chest, -0.35f * recoil - 0.2f * climb - 0.5f * jolt + sin(drop * 2.3f) * 0.06f * frantic, 0,
                    sin(drop * 1.3f) * 0.08f * frantic);
            rot(jaw, 0.95f + sin(drop * 2.1f) * 0.12f, 0, 0);
            rot(biped.legR, sin(drop * 5f) * 0.12f * climb, 0, 0);
            rot(biped.legL, -sin(drop * 5f) * 0.12f * climb, 0, 0);
            float hold = 100f;
            // The fight ramps in over ticks 104 to 110 and out over 148 to 154, and the pry layer
            // is laid on top of the climbing pose.
            float fight = phase(drop, hold + 4f, hold + 10f) * (1f - phase(drop, 148f, 154f));
            float escape = HollowSaint.escape(drop);
            float yank = HollowSaint.yank(drop);
            // The pry weakens as the yank grows, and is gone once the yank reaches 2/3.
            float pry = fight * (1f - Math.min(1f, yank * 1.5f));
            float heave = sin(drop * 1.9f) * 0.18f;
            rot(biped.armR, pry * (1.9f + heave - escape * 1.4f), 0, pry * (0.55f + escape * 0.2f));
            rot(biped.armL, pry * (1.8f - heave), 0, -pry * 0.55f);
            rot(biped.foreR, pry * (-1f + escape * 0.8f), 0, 0);
            rot(biped.foreL, pry * -1.1f, 0, 0);
            rot(lowR, pry * (1.8f + sin(drop * 2.3f) * 0.3f), 0, pry * 0.9f);
            rot(lowL, pry * (1.8f + sin(drop * 2.1f + 1f) * 0.3f), 0, -pry * 0.9f);
            rot(biped.chest, pry * (-0.25f - escape * 0.2f) + yank * 0.45f, pry * sin(drop * 1.1f) * 0.2f, 0);
            rot(biped.head, -0.3f * escape + yank * 0.5f, 0, sin(drop * 2.7f) * 0.15f * fight);
            rot(biped.armR, -yank * 1.2f, 0, yank * 0.4f);
            rot(biped.armL, -yank * 1.2f, 0, -yank * 0.4f);
            // The skirt is dragged from death tick 150 to 196.
            float drag = phase(drop, 150f, 196f);
            rot(skirtMid, -0.25f * drag + sin(time * 0.9f) * 0.08f * drag, 0, 0);
            rot(skirtHem, -0.4f * drag + sin(time * 1.1f) * 0.12f * drag, 0, 0);
        }
    }

    /** A giant hand whose fingers close as {@code special} goes 0 to 1. */
    public static final class HellHand extends CreatureAnimator {
        private final ModelPart[] f1 = new ModelPart[5];
        private final ModelPart[] f2 = new ModelPart[5];
        private final ModelPart[] f3 = new ModelPart[5];

        @Override
        protected void setup() {
            for (int i = 0; i < 5; i++) {
                f1[i] = b("finger_" + i);
                f2[i] = b("finger_" + i + "_mid");
                f3[i] = b("finger_" + i + "_tip");
            }
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            // s.special is the grip amount and s.speed is the strain, which sets how hard the
            // fingers tremble.
            float grip = s.special;
            float time = s.time;
            float strain = s.speed;
            for (int i = 0; i < 5; i++) {
                // The idle flex fades as the grip nears 1. Each finger is offset by 1.3 so the
                // fingers flex in sequence.
                float flex = sin(time * 0.32f + i * 1.3f) * 0.14f * (1f - Math.min(1f, grip));
                float clench = sin(time * 1.7f + i) * 0.04f * grip + sin(time * 9f + i * 2f) * 0.06f * strain;
                // The three finger segments close by 0.8, 0.3 and 0.55 per unit of grip, from a
                // slightly splayed rest.
                rot(f1[i], -0.6f + 0.8f * grip + flex + clench, 0, 0);
                rot(f2[i], 0.2f + 0.3f * grip + flex * 0.8f, 0, 0);
                rot(f3[i], 0.15f + 0.55f * grip + flex * 0.6f, 0, 0);
            }
        }
    }

    /** Tall block-carrying stalker. */
    public static final class Ender extends CreatureAnimator {
        public static final float BLOCK_SIZE = 0.45f;
        public static final float BLOCK_DROP = 7.2f;
        public static final float BLOCK_BACK = 0.0f;
        /**
         * Phases of carryChange: bending down until DIP, holding at the ground until GRAB, and
         * standing back up until RISE.
         */
        private static final float DIP = 2.5f;
        private static final float GRAB = 5.5f;
        private static final float RISE = 17.0f;
        private Biped biped;
        private final ModelPart[] fingR = new ModelPart[4];
        private final ModelPart[] fingL = new ModelPart[4];
        /**
         * The joints that receive the random jitter while special is below 12.
         */
        private ModelPart[] joints;

        /**
         * True only while carrying and at least DIP into the change, so the block is treated as
         * held only once the hand has reached the ground.
         */
        public static boolean blockInHand(CreepyRenderState s) {
            return s.carrying && s.carryChange >= DIP;
        }

        /** How far it is bent down to pick up or set down a block: up to 1 at the ground. */
        static float reach(CreepyRenderState s) {
            // Ramps up over 0 to 2.5, holds at 1 until 5.5, then eases back to 0 by 17. For
            // example, 11.25 gives 1 - smooth(0.5). Values outside 0 to 17 give 0.
            float c = s.carryChange;
            if (c >= RISE || c < 0f) return 0f;
            if (c < DIP) return smooth(c / DIP);
            if (c < GRAB) return 1f;
            return 1f - smooth((c - GRAB) / (RISE - GRAB));
        }

        @Override
        protected void setup() {
            biped = new Biped(m);
            for (int i = 0; i < 4; i++) {
                fingR[i] = o("finger_r" + i);
                fingL[i] = o("finger_l" + i);
            }
            joints = new ModelPart[]{biped.head, biped.neck, biped.chest, biped.armR, biped.armL, biped.foreR, biped.foreL,
                    biped.legR, biped.legL, biped.shinR, biped.shinL, biped.jaw};
        }

        /** Blends a part's rotation toward the target by {@code w}. */
        private static void toward(ModelPart p, float w, float x, float y, float z) {
            // Moves each rotation from its current value toward the target by w, so w 0.5 goes
            // halfway and w 1 lands exactly. It does nothing for a missing part or a weight of 0
            // or less.
            if (p != null && w > 0f) {
                p.xRot += (x - p.xRot) * w;
                p.yRot += (y - p.yRot) * w;
                p.zRot += (z - p.zRot) * w;
            }
        }

        /** Right fingers closed around a block. */
        private void grip(float w, float tremble) {
            toward(fingR[0], w, -0.6f + tremble, 0, 0.32f);
            toward(fingR[1], w, -0.66f - tremble, 0, 0);
            toward(fingR[2], w, -0.6f + tremble, 0, -0.32f);
            // The fourth right finger bends the other way from the other three.
            toward(fingR[3], w, 0.95f, 0, 0);
        }

        @Override
        public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float time = s.time;
            float stare = s.watched;
            float rage = s.aggro;
            float carry = s.carrying ? 1f : 0f;
            float reach = reach(s);
            float upright = 1f - reach;
            // freeR is 0 while carrying or bending down, which removes the right arm's idle, stare
            // and rage terms below and leaves the hand to the carry and reach code.
            float handBusy = Math.max(carry, reach);
            float freeR = 1f - handBusy;
            float calm = (1f - stare) * (1f - rage);
            // Being stared at cuts the walk by up to 85%, and bending down stops it.
            float moving = walkAmount(s) * (1f - 0.85f * stare) * upright;
            float pos = walkPhase(s, 0.42f);
            rot(biped.chest, 0.14f + 0.12f * rage, 0, 0);
            rot(biped.neck, 0.3f * (1f - stare) - 0.15f * rage, 0, 0);
            rot(biped.head, -0.2f * (1f - stare), 0, 0);
            float legSwing = 0.62f * moving;
            rot(biped.legR, cos(pos) * legSwing, 0, 0);
            rot(biped.legL, -cos(pos) * legSwing, 0, 0);
            rot(biped.shinR, Math.max(0f, sin(pos)) * 0.85f * moving, 0, 0);
            rot(biped.shinL, Math.max(0f, -sin(pos)) * 0.85f * moving, 0, 0);
            rot(biped.footR, -Math.max(0f, sin(pos)) * 0.3f * moving, 0, 0);
            rot(biped.footL, -Math.max(0f, -sin(pos)) * 0.3f * moving, 0, 0);
            move(biped.hips, 0, Math.abs(sin(pos)) * 0.9f * moving, 0);
            rot(biped.torso, 0, sin(pos) * 0.09f * moving, 0);
            float armFree = 1f - rage;
            rot(biped.armR, (-cos(pos - 0.6f) * 0.38f * moving + sin(time * 0.021f) * 0.04f) * armFree * freeR, 0,
                    0.1f * armFree * freeR);
            rot(biped.armL, (cos(pos - 0.6f) * 0.38f * moving + cos(time * 0.019f) * 0.04f) * armFree, 0, -0.1f * armFree);
            rot(biped.foreR, (-0.12f - Math.max(0f, cos(pos - 1.2f)) * 0.3f * moving) * armFree * freeR, 0, 0);
            rot(biped.foreL, (-0.12f - Math.max(0f, -cos(pos - 1.2f)) * 0.3f * moving) * armFree, 0, 0);
            rot(biped.head, (sin(time * 0.031f) * 0.05f + twitch(time, 2.6f, 0.35f, 0.32f)) * calm,
                    (sin(time * 0.017f) * 0.12f + twitch(time + 7f, 3.3f, 0.3f, 0.45f)) * calm,
                    (sin(time * 0.023f) * 0.1f + twitch(time + 3f, 4.1f, 0.3f, 0.5f)) * calm);
            rot(biped.jaw, 0.06f + 0.04f * sin(time * 0.05f) + twitch(time + 11f, 3.7f, 0.25f, 0.2f) * calm, 0, 0);
            for (int i = 0; i < 4; i++) {
                float curl = -0.18f - 0.3f * (0.5f + 0.5f * sin(time * 0.06f + i * 0.9f));
                rot(fingR[i], curl * calm * freeR, 0, 0);
                rot(fingL[i], (-0.18f - 0.3f * (0.5f + 0.5f * sin(time * 0.055f + i * 1.1f + 2f))) * calm, 0, 0);
            }
            // The look is scaled by upright, so the head stops tracking while the creature bends
            // down.
            biped.look(headYaw * upright, headPitch * upright, 0.55f + 0.45f * stare);
            // The stare and rage layers run only above a 0.01 weight.
            if (stare > 0.01f) {
                // stared at: head tilts, jaw drops, fingers splay, trembling
                float tremble = (sin(time * 2.9f) * 0.018f + sin(time * 7.3f) * 0.01f) * stare;
                rot(biped.head, tremble * 2f, 0, stare * (0.5f + 0.06f * sin(time * 0.4f)) + tremble * 2f);
                rot(biped.jaw, stare * (0.32f + 0.05f * sin(time * 0.7f)), 0, 0);
                rot(biped.chest, tremble, 0, tremble);
                rot(biped.armR, -0.22f * stare * freeR, 0, 0.32f * stare * freeR);
                rot(biped.armL, -0.22f * stare, 0, -0.32f * stare);
                for (int i = 0; i < 4; i++) {
                    rot(fingR[i], -0.35f * stare * freeR, 0, (i - 1.5f) * 0.22f * stare * freeR);
                    rot(fingL[i], -0.35f * stare, 0, -(i - 1.5f) * 0.22f * stare);
                }
            }
            if (rage > 0.01f) {
                float shake = (sin(time * 3.7f) * 0.06f + sin(time * 9.1f) * 0.03f) * rage;
                rot(biped.jaw, (1f + 0.12f * sin(time * 1.9f)) * rage + shake, 0, 0);
                rot(biped.head, (-0.35f + 0.15f * sin(time * 0.9f)) * rage, shake, shake * 1.5f);
                rot(biped.chest, 0.06f * rage, 0, shake);
                rot(biped.armR, ((-1.15f + 0.28f * sin(time * 0.6f)) * rage + shake) * freeR, 0.15f * rage * freeR,
                        0.28f * rage * freeR);
                rot(biped.armL, (-1.15f + 0.28f * sin(time * 0.6f + 1.3f)) * rage - shake, -0.15f * rage, -0.28f * rage);
                rot(biped.foreR, -0.4f * rage * freeR, 0, 0);
                rot(biped.foreL, -0.4f * rage, 0, 0);
                for (int i = 0; i < 4; i++) {
                    rot(fingR[i], -0.85f * rage * freeR, 0, 0);
                    rot(fingL[i], -0.85f * rage, 0, 0);
                }
            }
            if (carry > 0f) {
                // carrying: the right hand holds the block level regardless of the lean
                float sway = sin(pos - 0.9f) * 0.09f * moving + sin(time * 0.045f) * 0.025f;
                // Rage adds a shake to the carrying arm, so an angry carrier wobbles the block.
                float shake = rage * (sin(time * 3.1f) * 0.05f + sin(time * 8.3f) * 0.025f);
                float armX = -0.34f + sway + shake - 0.12f * stare;
                float foreX = -1f - 0.5f * sway;
                // chestX repeats the chest pitch set at the start of animate.
                float chestX = 0.14f + 0.12f * rage;
                rot(biped.armR, armX, -0.06f, 0.26f + 0.06f * stare);
                rot(biped.foreR, foreX, 0, 0);
                // The hand pitch cancels the chest, arm and forearm pitch plus a fixed 0.12. With
                // no sway, stare or rage this gives 1.08.
                rot(biped.handR, -(chestX + armX + foreX) - 0.12f, 0, -0.26f);
                grip(1f, 0.04f * stare * sin(time * 6.1f));
            }
            if (reach > 0f) {
                // crouches down to the ground to take or set down a block
                float r = reach;
                // The hips drop by 6.6 units, and every joint blends toward its crouch angle by
                // reach.
                move(biped.hips, 0, 6.6f * r, 0);
                toward(biped.torso, r, 0.32f, 0, 0);
                toward(biped.chest, r, 0.62f, 0.12f, 0);
                toward(biped.neck, r, 0.25f, 0, 0);
                toward(biped.head, r, 0.5f, 0.15f, 0);
                toward(biped.jaw, r, 0.18f, 0, 0);
                toward(biped.legR, r, -0.78f, 0, 0.06f);
                toward(biped.legL, r, -0.6f, 0, -0.08f);
                toward(biped.shinR, r, 1.5f, 0, 0);
                toward(biped.shinL, r, 1.2f, 0, 0);
                toward(biped.footR, r, -0.72f, 0, 0);
                toward(biped.footL, r, -0.6f, 0, 0);
                toward(biped.armR, r, -1.62f, -0.1f, 0.16f);
                toward(biped.foreR, r, -0.22f, 0, 0);
                toward(biped.handR, r, 0.95f, 0, -0.16f);
                toward(biped.armL, r, 0.15f, 0, -0.42f);
                toward(biped.foreL, r, -0.35f, 0, 0);
                // When setting a block down, the grip opens between DIP and GRAB; when picking one
                // up, it closes between 1.5 and 3.5.
                float closed = s.carryPlaced ? 1f - phase(s.carryChange, DIP, GRAB)
                        : phase(s.carryChange, 1.5f, 3.5f);
                // The closed grip and the open-fingers pose share the reach weight, split by
                // closed.
                grip(r * closed, 0f);
                for (int i = 0; i < 3; i++) {
                    toward(fingR[i], r * (1f - closed), -1.1f, 0, (1 - i) * 0.5f);
                }
                toward(fingR[3], r * (1f - closed), 1.3f, 0, 0);
            }
            float swing = swing(s);
            // If either hand is more than half busy, the left hand attacks; otherwise the right
            // does.
            if (swing > 0f) {
                // attacks with whichever hand is free
                if (handBusy > 0.5f) {
                    rot(biped.armL, -2.3f * swing, 0, 0.25f * swing);
                    rot(biped.foreL, -0.5f * swing, 0, 0);
                    rot(biped.chest, 0.28f * swing, 0.3f * swing, 0);
                    rot(biped.jaw, 0.45f * swing, 0, 0);
                    for (ModelPart f : fingL) {
                        rot(f, -0.6f * swing, 0, 0);
                    }
                } else {
                    rot(biped.armR, -2.3f * swing, 0, -0.25f * swing);
                    rot(biped.foreR, -0.5f * swing, 0, 0);
                    rot(biped.chest, 0.28f * swing, -0.3f * swing, 0);
                    rot(biped.jaw, 0.45f * swing, 0, 0);
                    for (ModelPart f : fingR) {
                        rot(f, -0.6f * swing, 0, 0);
                    }
                }
            }
            // The jitter amplitude fades linearly as special approaches 12. For example, special 6
            // gives g 0.5, or up to plus or minus 0.325 per axis. New values are picked every half
            // time unit.
            if (s.special < 12f) {
                // random joint jitter that fades out as special reaches 12
                float g = 1f - s.special / 12f;
                float frame = (float) Math.floor(time * 2f);
                for (int i = 0; i < joints.length; i++) {
                    rot(joints[i], (hash(frame + i * 3.1f) - 0.5f) * 1.3f * g,
                            (hash(frame + i * 5.7f + 31f) - 0.5f) * 1.3f * g,
                            (hash(frame + i * 7.3f + 57f) - 0.5f) * 1.3f * g);
                }
            }
            // A positive vanillaDeath adds an open jaw and slow flailing.
            if (s.vanillaDeath > 0f) {
                float drop = s.vanillaDeath;
                rot(biped.jaw, 0.9f, 0, 0);
                rot(biped.armR, sin(drop * 2.3f) * 0.5f, 0, 0.4f);
                rot(biped.armL, cos(drop * 2.1f) * 0.5f, 0, -0.4f);
                rot(biped.legR, sin(drop * 1.7f) * 0.3f, 0, 0);
                rot(biped.head, sin(drop * 3.1f) * 0.3f, 0, 0);
            }
        }
    }
}
