package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/**
 * Per-creature animators, each driving its model's named parts: the shared
 * biped rig plus the creature's own loose pieces (ears, whiskers, straps,
 * hooks, weapons, the crow).
 */
public final class KillerAnimators {
    private KillerAnimators() {
    }

    /** Kneel both legs toward the ground, {@code a} from 0 to 1. */
    static void kneel(Biped k, float a, float drop) {
        // A zero or negative amount leaves the pose untouched.
        if (a <= 0) return;
        // The hips drop with a², so the drop lags the leg bend. For example, a = 0.5 with drop 5.6
        // gives 1.4.
        CreatureAnimator.move(k.hips, 0, drop * a * a, 0);
        CreatureAnimator.rot(k.legR, -0.15f * a, 0, 0.05f * a);
        CreatureAnimator.rot(k.legL, -0.15f * a, 0, -0.05f * a);
        CreatureAnimator.rot(k.shinR, 1.72f * a, 0, 0);
        CreatureAnimator.rot(k.shinL, 1.72f * a, 0, 0);
        CreatureAnimator.rot(k.footR, -1.57f * a, 0, 0);
        CreatureAnimator.rot(k.footL, -1.57f * a, 0, 0);
    }

    /** Topple a part about the point (kx, ky, kz) instead of its own pivot. */
    static void fallAbout(ModelPart rig, float ax, float az, float kx, float ky, float kz) {
        if (rig == null) return;
        // The part turns about X by ax, then about Z by az. These lines find where the point (kx,
        // ky, kz) would land under that same turn.
        float y1 = ky * CreatureAnimator.cos(ax) - kz * CreatureAnimator.sin(ax);
        float z1 = ky * CreatureAnimator.sin(ax) + kz * CreatureAnimator.cos(ax);
        float x2 = kx * CreatureAnimator.cos(az) - y1 * CreatureAnimator.sin(az);
        float y2 = kx * CreatureAnimator.sin(az) + y1 * CreatureAnimator.cos(az);
        CreatureAnimator.rot(rig, ax, 0, az);
        // The part moves by the point minus its turned image, so that point stays in place and the
        // part swings around it. For example, kx = 4.8, ax = 0 and az = 1.42 give x2 ≈ 0.72 and y2
        // ≈ 4.75, so the part moves by about (4.08, -4.75, 0).
        CreatureAnimator.move(rig, kx - x2, ky - y2, kz - z1);
    }

    /** A chop through one arm, {@code f} from 0 to 1. Returns how far down the blow is. */
    static float chop(ModelPart arm, ModelPart fore, ModelPart chest, float f, float top) {
        float armX, down;
        // Three stages of the blow: a raise to top over 0–0.3, a drop to -0.35 over 0.3–0.5, then
        // an ease back to 0. Each stage starts at the value the last one ended on.
        if (f < 0.30f) {
            armX = top * CreatureAnimator.smooth(f / 0.30f);
            down = 0;
        } else if (f < 0.50f) {
            float s = CreatureAnimator.smooth((f - 0.30f) / 0.20f);
            armX = CreatureAnimator.lerp(s, top, -0.35f);
            down = s;
        } else {
            float s = CreatureAnimator.smooth((f - 0.50f) / 0.50f);
            armX = CreatureAnimator.lerp(s, -0.35f, 0);
            down = 1 - s;
        }
        CreatureAnimator.rot(arm, armX, 0, 0);
        CreatureAnimator.rot(fore, -0.5f * CreatureAnimator.bump(f, 0, 0.45f), 0, 0);
        CreatureAnimator.rot(chest, -0.18f * CreatureAnimator.bump(f, 0, 0.4f)
                + 0.38f * CreatureAnimator.bump(f, 0.3f, 0.85f), 0, 0);
        // Rises from 0 to 1 over f 0.3–0.5, then falls back to 0 by f = 1. Callers use it to dip
        // the body with the blow.
        return down;
    }

    /**
     * The axe killer: action 1 leaps, 2 waves, 3 throws a hatchet and 4 frenzies. Aggro crossfades
     * the calm axe hold into a raised carry.
     */
    public static final class Bunnyman extends CreatureAnimator {
        private Biped k;
        private ModelPart earR, earRTip, earL, earLTip, tail, axe;
        private final ModelPart[] whiskers = new ModelPart[4];

        @Override
        protected void setup() {
            k = new Biped(m);
            earR = o("ear_r");
            earRTip = o("ear_r_tip");
            earL = o("ear_l");
            earLTip = o("ear_l_tip");
            tail = o("tail");
            axe = o("axe");
            String[] w = {"whisker_r0", "whisker_r1", "whisker_l0", "whisker_l1"};
            for (int i = 0; i < 4; i++) whiskers[i] = o(w[i]);
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            float a = s.aggro;
            // The watch response shows only while calm. At full aggro, w is 0.
            float w = s.watched * (1 - a);
            float wa = walkAmount(s);
            // This multiplier matches the first argument given to walk. Every animator here keeps
            // the two equal, so change both together.
            float p = s.walkPos * (0.6f + a * 0.12f);
            int act = s.action;
            float at = s.special;

            // The leap owns the legs, so the walk is skipped. Zeroing wa also removes the hip bob
            // and the walk terms in the ears and arms.
            if (act != 1) k.walk(s, 0.6f + a * 0.12f, 0.7f + a * 0.15f, 0.45f, 0.9f, 0.7f + a * 0.6f);
            else wa = 0;
            move(k.hips, 0, -Math.abs(sin(p)) * a * wa * 0.8f, 0);
            rot(k.torso, 0.06f + 0.18f * a + 0.06f * wa, 0, 0);
            rot(k.chest, 0.10f * a, 0, sin(p) * 0.05f * wa);
            k.look(yaw, pitch, 0.85f);
            float tilt = (1 - a) * (1 - w) * sin(t * 0.025f) * 0.22f
                    + w * 0.5f + twitch(t, 3.1f, 0.18f, 0.25f) * (1 - w);
            rot(k.head, -0.05f * w, 0, tilt);
            rot(earR, twitch(t + 7, 2.6f, 0.35f, 0.35f), 0, sin(t * 0.06f) * 0.05f);
            rot(earRTip, sin(t * 0.09f) * 0.1f + wa * sin(p * 2) * 0.18f, 0, 0);
            rot(earL, sin(t * 0.05f) * 0.06f + wa * cos(p) * 0.12f, 0, 0);
            rot(earLTip, sin(t * 0.11f + 1) * 0.12f + wa * cos(p * 2) * 0.3f, 0, sin(t * 0.07f) * 0.08f);
            rot(tail, sin(t * 0.21f) * 0.06f, sin(t * 0.13f) * 0.1f, 0);
            for (int i = 0; i < 4; i++)
                rot(whiskers[i], 0, 0, twitch(t + i * 3.3f, 1.7f, 0.3f, 0.2f));
            k.breathe(t, 1.0f + a * 1.6f);
            // The jaw only opens past its rest and never closes beyond it.
            float breath = Math.max(0, sin(pace(s, 0, 0.12f + a * 0.1f)));
            rot(k.jaw, 0.06f + a * 0.22f + breath * (0.05f + a * 0.1f), 0, 0);

            // the axe carry fades out while chopping, leaping or in a frenzy
            float chopping = s.attack > 0 ? bump(s.attack, 0, 1) : 0;
            float leaping = act == 1 ? smooth(phase(at, 0, 4)) * (1 - smooth(phase(at, 30, 36))) : 0;
            float frenzying = act == 4 ? smooth(phase(at, 0, 4)) * (1 - smooth(phase(at, 36, 42))) : 0;
            // Carry and calm are crossfaded by aggro, and both drop to 0 while chopping, leaping
            // or frenzying. The forearm and axe get the sum of both poses.
            float carry = a * (1 - chopping) * (1 - leaping) * (1 - frenzying);
            rot(k.armR, -0.15f * wa * cos(p) * (1 - a) - 0.35f * carry, 0, 0.12f * a);
            rot(k.foreR, -1.85f * carry, 0, 0);
            rot(axe, -0.95f * carry, 0, 0);
            float calm = (1 - a) * (1 - chopping) * (1 - leaping) * (1 - frenzying);
            rot(k.foreR, -0.3f * calm, 0, 0);
            rot(axe, -0.55f * calm, 0, 0);
            move(axe, 0, -3.5f * calm, 0);
            rot(k.fingersL, twitch(t, 2.2f, 0.4f, 0.45f), 0, 0);

            if (act == 1) leap(s, at);
            else if (act == 4) frenzy(at, frenzying);
            else if (s.attack > 0) {
                // With aggro the wind-up is lower: top is -2.75 at a = 0 and -2.0 at a = 1.
                chop(k.armR, k.foreR, k.chest, s.attack, -2.75f + 0.75f * a);
                rot(k.armL, -0.4f * bump(s.attack, 0.2f, 0.8f), 0, -0.3f * bump(s.attack, 0.2f, 0.8f));
            }
            // This is a separate chain from the one above, so a wave or hatchet can layer on top
            // of an attack chop.
            if (act == 2) wave(at);
            else if (act == 3) hatchet(at);

            // Runs after every action pose so it adds onto the finished pose. Its last argument
            // fades to 0 as the leap blends in.
            Wounded.apply(k, s, p, 1 - leaping);
        }

        /** The hatchet throw: reach, wind up, then fling. */
        private void hatchet(float at) {
            // The release tick. The reach, wind and fling windows are all set from it.
            int rel = 11;
            float reach = smooth(phase(at, 0, 7)) * (1 - smooth(phase(at, 7, rel - 1)));
            float wind = smooth(phase(at, 5, rel - 1)) * (1 - smooth(phase(at, rel - 1, rel + 1)));
            float fling = smooth(phase(at, rel - 1, rel + 1.5f)) * (1 - smooth(phase(at, rel + 6, 24)));
            // the left arm extends toward the prey, then whips out and back
            rot(k.armL, 0.9f * reach - 2.7f * wind - 1.05f * fling, 0, -0.3f * reach - 0.15f * wind + 0.15f * fling);
            rot(k.foreL, -0.6f * reach - 1.2f * wind - 0.1f * fling, 0, 0);
            rot(k.fingersL, -0.6f * (reach + wind) + 0.5f * fling, 0, 0);
            rot(k.chest, -0.12f * wind + 0.22f * fling, -0.45f * wind + 0.40f * fling, 0);
            rot(k.torso, 0.08f * fling, 0, 0);
            rot(k.head, 0.10f * fling, 0.25f * wind - 0.15f * fling, 0);
            rot(k.legL, -0.25f * fling, 0, 0);
            rot(k.legR, 0.2f * fling, 0, 0);
        }

        /** Frenzy: a chop around each of the entity's hit ticks, the second one a wide sweep. */
        private void frenzy(float at, float on) {
            final int[] hits = net.zensalio.entity.Bunnyman.FRENZY_HITS;
            rot(k.torso, 0.1f * on, 0, 0);
            rot(k.head, -0.2f * on, 0, 0);
            rot(k.armL, -0.5f * on, 0, -0.35f * on);
            rot(axe, 0.6f * on, 0, 0);
            for (int i = 0; i < hits.length; i++) {
                // Each hit's window runs from 6 ticks before it to 7 ticks after, 13 ticks in all.
                // Outside that window f is 0 or 1 and the hit adds nothing. With fewer than two
                // hit ticks, no wide sweep is played.
                float f = phase(at, hits[i] - 6, hits[i] + 7);
                if (f <= 0 || f >= 1) continue;
                if (i == 1) {
                    // the second hit: the axe swings wide and level, then comes back down
                    float back = smooth(phase(f, 0, 0.35f));   // a wide high wind
                    float sweep = smooth(phase(f, 0.35f, 0.55f));
                    float rest = smooth(phase(f, 0.6f, 1.0f));
                    float lift = smooth(phase(f, 0, 0.30f)) * (1 - rest);
                    // Yaw goes to +1.1 at the full wind and to -0.9 after the sweep. All of it
                    // eases back to 0 from f = 0.6.
                    rot(k.armR, -1.5f * lift, (1.1f * back - 2.0f * sweep) * (1 - rest), 0);
                    rot(k.foreR, -0.3f * lift, 0, 0);
                    rot(k.chest, 0, (0.5f * back - 0.85f * sweep) * (1 - rest), 0);
                } else {
                    chop(k.armR, k.foreR, k.chest, f, -2.8f);
                    // This holds the arm a further 1.05 down around the bottom of the chop, from f
                    // = 0.3 to 0.6.
                    float held = smooth(phase(f, 0.3f, 0.5f)) * (1 - smooth(phase(f, 0.6f, 1.0f)));
                    rot(k.armR, -1.05f * held, 0, 0);
                    rot(k.chest, -0.25f * held, 0, 0);
                }
                // stamp in with each hit
                float step = bump(f, 0.25f, 0.70f);
                rot(k.legR, -0.35f * step, 0, 0);
                rot(k.legL, 0.25f * step, 0, 0);
                move(k.hips, 0, 0.6f * step, 0);
            }
        }

        /** Crouch, leap into the air, then chop down. */
        private void leap(CreepyRenderState s, float at) {
            float crouch = smooth(phase(at, 0, 7)) * (1 - smooth(phase(at, 8, 11)));
            float air = smooth(phase(at, 9, 13)) * (1 - smooth(phase(at, 19, 23)));
            float land = bump(at, 20, 32);
            float overhead = smooth(phase(at, 2, 9)) * (1 - smooth(phase(at, 24, 34)));
            // The landing crouch reaches at most 60% of the take-off crouch. Take-off ends by tick
            // 11 and landing starts at 20, so max just picks whichever is active.
            float c = Math.max(crouch, land * 0.6f);
            move(k.hips, 0, 4.0f * c, 0);
            rot(k.legR, -0.95f * c, 0, 0);
            rot(k.legL, -0.95f * c, 0, 0);
            rot(k.shinR, 1.5f * c, 0, 0);
            rot(k.shinL, 1.5f * c, 0, 0);
            rot(k.footR, -0.55f * c, 0, 0);
            rot(k.footL, -0.55f * c, 0, 0);
            rot(k.torso, 0.55f * c, 0, 0);
            rot(k.head, -0.4f * c, 0, 0);
            rot(k.legR, -0.7f * air, 0, 0);
            rot(k.legL, -0.2f * air, 0, 0);
            rot(k.shinR, 1.1f * air, 0, 0);
            rot(k.shinL, 0.5f * air, 0, 0);
            rot(k.armL, -1.1f * air, 0, -0.6f * air);
            rot(k.chest, -0.25f * air, 0, 0);
            // The chop starts from -2.8, the full overhead angle, so it picks up the held raise
            // without a jump.
            if (s.attack > 0) {
                float f = s.attack;
                float down = smooth(phase(f, 0, 0.35f));
                float back = smooth(phase(f, 0.45f, 1));
                rot(k.armR, lerp(down, -2.8f, -0.3f) * (1 - back), 0, 0);
                rot(k.chest, 0.5f * bump(f, 0, 0.8f), 0, 0);
            } else {
                rot(k.armR, -2.8f * overhead, 0, 0.1f * overhead);
                rot(k.foreR, -0.5f * overhead, 0, 0);
            }
        }

        private void wave(float at) {
            float up = smooth(phase(at, 0, 8)) * (1 - smooth(phase(at, 38, 46)));
            // Linear on purpose: the shake ramps in over ticks 8–12 and out over 34–38. A rate of
            // 0.42 per tick makes one wave take about 15 ticks.
            float waving = phase(at, 8, 12) * (1 - phase(at, 34, 38));
            rot(k.armL, -2.3f * up, 0, -0.35f * up);
            rot(k.foreL, -0.4f * up, 0, sin((at - 8) * 0.42f) * 0.55f * waving);
            rot(k.fingersL, -0.3f * up + sin((at - 8) * 0.42f + 0.6f) * 0.35f * waving, 0, 0);
            rot(k.head, 0, 0, 0.25f * up);
            rot(k.chest, 0, 0, -0.05f * up);
        }

        private void death(CreepyRenderState s) {
            float d = s.dying;
            float t = s.time;
            // Death timeline in ticks: jolt 0–8, knees 5–15, sway 15–42, topple 40–52, bounce
            // 51–56 and foot twitch 56–68.
            float jolt = bump(d, 0, 8);
            float kn = smooth(phase(d, 5, 15));
            float sway = phase(d, 15, 22) * (1 - phase(d, 36, 42));
            float fall = smooth(phase(d, 40, 52));
            float bounce = bump(d, 51, 56);

            rot(k.torso, -0.35f * jolt, 0, 0);
            rot(k.head, -0.5f * jolt, 0, 0);
            rot(k.armR, -0.6f * jolt, 0, 0.3f * jolt);
            rot(k.armL, -0.8f * jolt, 0, -0.4f * jolt);
            kneel(k, kn, 5.6f);

            // wavering on his knees, then a topple to the side
            rot(k.chest, 0.25f * kn + sin(d * 0.25f) * 0.06f * sway, 0, sin(d * 0.18f) * 0.08f * sway);
            rot(k.head, 0.55f * kn, 0, 0.35f * kn + sin(d * 0.2f) * 0.08f * sway);
            rot(k.armL, -0.9f * kn * (1 - fall), 0, 0.25f * kn * (1 - fall));
            rot(k.foreL, -1.2f * kn * (1 - fall), 0, 0);
            rot(k.armR, -0.62f * kn, 0, 0.1f * kn);
            rot(k.foreR, -0.25f * kn, 0, 0);
            rot(axe, -0.75f * kn, 0, 0); // the haft eases over his shoulder

            // the jaw drops, one ear slumps and the other's tip flops until he falls
            rot(k.jaw, 0.35f * kn, 0, 0);
            rot(earR, 0.4f * kn, 0, -0.5f * kn);
            rot(earLTip, sin(d * 0.3f) * 0.2f * (1 - fall), 0, 0);

            // the topple itself, about a point beside the rig
            fallAbout(k.rig, 0, 1.42f * fall - 0.05f * bounce, 4.8f, 0, 0);

            // with him down: the left arm falls loose, and one foot twitches for a moment
            rot(k.armL, -0.8f * fall, 0, 0.4f * fall);
            rot(k.head, 0, 0, -0.4f * fall);
            rot(k.footR, twitch(t, 4f, 0.5f, 0.4f) * phase(d, 56, 60) * (1 - phase(d, 64, 68)), 0, 0);
        }
    }

    /**
     * The scythe killer: alt hangs him up. Action 1 dismounts, 2 sweeps, 3 calls crows and 4
     * lunges for roots. The crow on his shoulder is balanced last every frame.
     */
    public static final class Harvestman extends CreatureAnimator {
        private Biped k;
        private ModelPart scythe, hat, crow, crowHead, crowWingR, crowWingL, crowTail, crowJaw;

        private static final float CARRY_TILT = -0.15f;

        @Override
        protected void setup() {
            k = new Biped(m);
            scythe = o("scythe");
            hat = o("hat");
            crow = o("crow");
            crowHead = o("crow_head");
            crowWingR = o("crow_wing_r");
            crowWingL = o("crow_wing_l");
            crowTail = o("crow_tail");
            crowJaw = o("crow_jaw");
        }

        /** The hanging pose, blended in by {@code w}: arms up, head limp, slowly swaying. */
        private void hang(float t, float w) {
            // A zero or negative blend adds nothing, so dismount can fade this out without a
            // branch.
            if (w <= 0) return;
            move(k.hips, 0, -2.0f * w, 0);
            // a lazy sway the whole rig rides
            rot(k.hips, 0, 0, sin(t * 0.03f) * 0.02f * w);

            // both arms raised out to the sides, elbows and hands bent inward
            rot(k.armR, 0.25f * w, 0, 1.45f * w);
            rot(k.armL, 0.25f * w, 0, -1.45f * w);
            rot(k.foreR, 0, 0, -0.25f * w);
            rot(k.foreL, 0, 0, 0.25f * w);
            rot(k.handR, 0, 0, -0.6f * w + sin(t * 0.05f) * 0.05f * w);
            rot(k.handL, 0, 0, 0.6f * w + sin(t * 0.05f + 1) * 0.05f * w);

            // limp, head falling sideways and rocking with the swing
            rot(k.head, 0.45f * w, 0, 0.25f * w + sin(t * 0.025f) * 0.04f * w);

            // legs dangle and drift, feet pointed
            rot(k.legR, 0.08f * w + sin(t * 0.04f) * 0.03f * w, 0, 0.03f * w);
            rot(k.legL, 0.12f * w + sin(t * 0.04f + 2) * 0.03f * w, 0, -0.03f * w);
            rot(k.footR, 0.6f * w, 0, 0);
            rot(k.footL, 0.6f * w, 0, 0);
        }

        /** The crow's idle: head turns, pecks, wing flicks and caws when excited. */
        private void crowIdle(float t, float excited) {
            // every 22 ticks the head picks a new random yaw and tilt,
            // easing over to it within the first 2.5 ticks
            float beat = t / 22f;
            // k0 numbers the current 22-tick block. (beat - k0) * 22 is the tick within that
            // block, and into reaches 1 once 2.5 ticks have passed. For example, t = 45 gives
            // block 2, tick 1 and into = smooth(0.4).
            float k0 = (float) Math.floor(beat);
            float into = smooth(Math.min(1f, (beat - k0) * 22f / 2.5f));
            float yawNow = (crowHash(k0) - 0.5f) * 1.5f;
            // The previous block's seed, so each new yaw is eased in from the last one instead of
            // from zero. Yaw spans ±0.75 and tilt spans ±0.25.
            float yawWas = (crowHash(k0 - 1f) - 0.5f) * 1.5f;
            // Tilt seeds are shifted by 50 so yaw and tilt don't draw the same value. k0 + 49 is
            // the previous block's tilt seed.
            float tiltNow = (crowHash(k0 + 50f) - 0.5f) * 0.5f;
            float tiltWas = (crowHash(k0 + 49f) - 0.5f) * 0.5f;

            float peck = Math.max(0, twitch(t, 1.3f, 0.35f, 0.6f));
            // t % 70 restarts the caw every 70 ticks. An excited value of 0, as when hanging,
            // never caws.
            float caw = excited * bump(t % 70f, 0, 9);  // a periodic caw, as loud as it is excited
            rot(crowHead, peck * 0.8f - caw * 0.55f, lerp(into, yawWas, yawNow) * (1 - caw),
                    lerp(into, tiltWas, tiltNow) * (1 - caw));
            move(crowHead, 0, 0, -0.4f * caw);
            rot(crowJaw, 0.5f * caw + 0.08f * peck, 0, 0);

            // wings tucked close, with a restless flick now and then
            float flick = Math.max(0, twitch(t + 3, 2.2f, 0.2f, 1.0f)) * 0.5f + caw * 0.45f;
            rot(crowWingR, 0, 0, flick * 0.2f);
            rot(crowWingL, 0, 0, -flick * 0.5f);

            // it leans forward when excited, the tail bobbing as the head turns
            rot(crow, 0.22f * excited, 0, 0);
            rot(crowTail, sin(t * 0.11f) * 0.06f + (1 - into) * 0.12f - caw * 0.2f, 0, 0);
        }

        /** Pseudo-random value in [0,1) for {@code n}, the same every time for the same input. */
        private static float crowHash(float n) {
            double x = Math.sin(n * 12.9898 + 78.233) * 43758.5453;
            return (float) (x - Math.floor(x));
        }

        /** Counter-rotates the crow against the torso and chest lean so it stays
         *  roughly upright. Run after whatever posed the rig. */
        private void crowBalance() {
            if (crow == null || k.torso == null || k.chest == null) return;
            // Only the x offsets from the rest pose count, so the crow cancels 85% of the body's
            // current pitch. It must run after every pose that bends the torso or chest, or it
            // will lag a frame behind.
            float lean = (k.torso.xRot - k.torso.getInitialPose().xRot())
                    + (k.chest.xRot - k.chest.getInitialPose().xRot());
            rot(crow, -0.85f * lean, 0, 0);
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            boolean hanging = s.alt;
            int act = s.action;
            float at = s.special;
            float a = s.aggro;

            // While hanging, only the hang pose and an idle crow are shown. The walk and all
            // actions are skipped.
            if (hanging) {
                hang(t, 1.0f);
                k.look(yaw * 0.6f, pitch * 0.5f, 1.0f);
                crowIdle(t, 0);
                crowBalance();
                return;
            }

            float wa = walkAmount(s);
            float p = s.walkPos * 0.5f;
            k.walk(s, 0.5f, 0.75f, 0.9f, 1.0f, 0.9f);
            // a stooped body that sways with the stride and leans in with aggro
            rot(k.torso, 0.10f + 0.20f * a, 0, sin(p) * 0.12f * wa);
            rot(k.chest, 0.10f * a, -sin(p) * 0.10f * wa, 0);
            // the head lolls to one side and bobs with the stride
            rot(k.head, sin(p * 2) * 0.08f * wa, 0, 0.2f + sin(p) * 0.15f * wa + twitch(t, 2.3f, 0.2f, 0.3f));
            k.look(yaw, pitch, 0.8f);
            // forearms bend a little while walking
            rot(k.foreR, -0.2f * wa, 0, 0);
            rot(k.foreL, -0.2f * wa, 0, 0);
            rot(k.fingersL, twitch(t, 1.8f, 0.4f, 0.5f), 0, 0);

            // Damp most of the walk swing on the scythe arm and raise it with aggro.
            float armWalk = k.armR.xRot - k.armR.getInitialPose().xRot();
            float foreWalk = k.foreR.xRot - k.foreR.getInitialPose().xRot();
            // This cancels 70% of the walk swing. The arm keeps 0.3 * armWalk plus the aggro
            // raise, which is exactly carryArm.
            rot(k.armR, -0.7f * armWalk - 0.5f * a, 0, 0);
            rot(k.foreR, -0.7f * a, 0, 0);
            // The arm's resulting carry offsets, so the scythe can be aimed on its own.
            float carryArm = 0.3f * armWalk - 0.5f * a;
            float carryFore = foreWalk - 0.7f * a;
            // The scythe cancels the arm's rotation, so its absolute angle stays at -0.15 * aggro.
            float carryScythe = -0.15f * a - carryArm - carryFore;
            rot(scythe, carryScythe, 0, 0);
            rot(hat, sin(p * 2) * 0.05f * wa, 0, 0);

            crowIdle(t, a * 0.3f);

            if (act == 1) dismount(t, at);          // drop down from hanging
            else if (act == 2) { // a sweep with the scythe
                // fade out the carry angle for the duration of the sweep
                rot(scythe, -carryScythe * smooth(phase(at, 0, 4)) * (1 - smooth(phase(at, 18, 24))), 0, 0);
                sweep(at);
            } else if (act == 3) callCrows(t, at);  // point and caw
            else if (act == 4) roots(at);           // a low lunge with a thrust of the left hand
            else if (s.attack > 0) reap(s.attack, carryArm, carryFore, carryScythe);
            crowBalance();
        }

        /** Points with the left arm, head turned to the target, while the crow
         *  spreads its wings and caws in bursts. */
        private void callCrows(float t, float at) {
            float point = smooth(phase(at, 0, 8)) * (1 - smooth(phase(at, 40, 50)));
            // the left arm up and out
            rot(k.armL, -1.75f * point, 0, -0.15f * point);
            rot(k.foreL, -0.15f * point, 0, 0);
            rot(k.fingersL, -0.4f * point, 0, 0);
            // his head turns toward where he points
            rot(k.head, 0.10f * point, 0, -0.35f * point + twitch(t, 1.1f, 0.5f, 0.2f) * point);
            rot(k.chest, 0, -0.25f * point, 0);

            // a few sharp caws through the call, the wings spread wide
            float caw = bump(at, 3, 9) + bump(at, 15, 21) + bump(at, 29, 35);
            rot(crowWingR, 0, 0, 0.5f * (0.75f + 0.2f * sin(at * 1.6f)) * point);
            rot(crowWingL, 0, 0, -(0.75f + 0.2f * sin(at * 1.6f)) * point);
            rot(crowHead, -0.6f * caw, 0, 0);
            move(crowHead, 0, 0, -0.5f * caw);
            rot(crowJaw, 0.7f * caw, 0, 0);
        }

        /** Sinks into a low lunge and thrusts the left hand toward the ground. */
        private void roots(float at) {
            int hit = 12;
            // take the stance: body down low
            float down = smooth(phase(at, 0, hit - 2)) * (1 - smooth(phase(at, 24, 34)));
            float thrust = bump(at, hit - 3, hit + 4); // the thrust toward the earth
            move(k.hips, 0, 3.6f * down, 0);
            rot(k.legL, -1.2f * down, 0, 0);
            rot(k.shinL, 1.25f * down, 0, 0);
            rot(k.footL, -0.05f * down, 0, 0);
            rot(k.legR, 0.15f * down, 0, 0);
            rot(k.shinR, 1.4f * down, 0, 0);
            rot(k.footR, -0.9f * down, 0, 0);
            rot(k.torso, 0.35f * down, 0, 0);
            rot(k.armL, -0.55f * down, 0, -0.2f * down);
            rot(k.foreL, -0.1f * down + 0.2f * thrust, 0, 0);
            // the head lifts with the thrust
            rot(k.head, 0.35f * down - 0.3f * thrust, 0, 0);
        }

        private void reap(float f, float carryArm, float carryFore, float carryScythe) {
            // [0, .35) raise the scythe high, [.35, .68) strike down through the
            // air, [.68, 1] return to the carry. The arm values are offsets from
            // the walk carry, and the blade is re-aimed from the total pole angle
            // so haft and blade don't turn as one.
            float raise = smooth(phase(f, 0, 0.35f));
            float strike = smooth(phase(f, 0.35f, 0.55f));
            float back = smooth(phase(f, 0.68f, 1f));
            float armX, foreX, total;
            if (f < 0.35f) {                 // raise: blade lifted over the straight arm
                armX = lerp(raise, carryArm, -2.4f);
                foreX = lerp(raise, carryFore, -0.15f);
                // Each phase starts where the one before ends: -2.4 at f = 0.35 and -0.75 at f =
                // 0.68. Strike is done by 0.55, so the pose holds at full strike until 0.68. At f
                // = 0 and f = 1 every added value is zero, which returns the exact carry.
                total = lerp(raise, carryArm + carryFore + carryScythe, -0.15f);
            } else if (f < 0.68f) {          // strike: the blade comes down
                armX = lerp(strike, -2.4f, -0.75f);
                foreX = lerp(strike, -0.15f, -0.1f);
                total = lerp(strike, -0.15f, 0.85f);
            } else {                         // return to the carry
                armX = lerp(back, -0.75f, carryArm);
                foreX = lerp(back, -0.1f, carryFore);
                total = lerp(back, 0.85f, carryArm + carryFore + carryScythe);
            }
            // The arm, forearm and scythe already hold their carry offsets, so each gets only the
            // difference to its target. The scythe gets the remaining pole angle after arm and
            // forearm.
            rot(k.armR, armX - carryArm, 0, 0.15f * raise * (1 - strike));
            rot(k.foreR, foreX - carryFore, 0, 0);
            rot(scythe, total - armX - foreX - carryScythe, 0, -0.25f * strike * (1 - back));
            // the reaping lean: drawn up high, then bent into the blow
            float up = raise * (1 - strike), down = strike * (1 - back);
            rot(k.chest, -0.15f * up + 0.35f * down, 0.35f * up - 0.3f * down, 0);
            rot(k.torso, 0.15f * down, 0, 0);
            rot(k.armL, -0.35f * up - 0.7f * down, 0, -0.25f * up);
            rot(k.head, -0.15f * up + 0.1f * down, 0, 0);
        }

        /** Let go of the hanging pose, drop, and land in a crouch. */
        private void dismount(float t, float at) {
            float hold = 1 - smooth(phase(at, 4, 13));
            float snap = smooth(phase(at, 0, 3));
            float land = bump(at, 11, 28);
            // The hanging pose fades out over ticks 4–13 while the landing crouch peaks between
            // ticks 11 and 28.
            hang(t, hold);
            // the head snaps up as he lets go
            rot(k.head, -0.45f * snap * hold - 0.3f * snap * (1 - phase(at, 10, 20)), 0, 0);
            // reaching forward with both hands
            float reach = bump(at, 6, 22);
            rot(k.armR, -1.1f * reach, 0, 0);
            rot(k.armL, -1.1f * reach, 0, 0);
            // the landing crouch
            move(k.hips, 0, 3.5f * land, 0);
            rot(k.legR, -0.7f * land, 0, 0);
            rot(k.legL, -0.7f * land, 0, 0);
            rot(k.shinR, 1.2f * land, 0, 0);
            rot(k.shinL, 1.2f * land, 0, 0);
            rot(k.footR, -0.5f * land, 0, 0);
            rot(k.footL, -0.5f * land, 0, 0);
            rot(k.torso, 0.45f * land, 0, 0);
        }

        private void sweep(float at) {
            // Set the stance, wind the chest back, then twist through the swing
            // at the hit tick, the scythe turned flat across the body.
            float hit = 11;
            // The stance sets in over ticks 0–9 and eases back over 17–24. The twist runs from
            // +0.9 at the wind-up to -1.0 at tick 13.
            float set = smooth(phase(at, 0, hit - 2)) * (1 - smooth(phase(at, hit + 6, 24)));
            float wind = smooth(phase(at, 0, hit - 2));
            float swing = smooth(phase(at, hit - 2, hit + 2));
            float twist = (0.9f * wind - 1.9f * swing) * (1 - smooth(phase(at, hit + 6, 24)));

            rot(k.chest, 0.25f * set, twist, 0);
            rot(k.torso, 0.20f * set, twist * 0.4f, 0);
            rot(k.armR, -0.75f * set, 0, 0.1f * set);
            rot(k.armL, -0.85f * set, 0, -0.35f * set);
            rot(k.foreL, -0.5f * set, 0, 0);
            // Blade turned nearly parallel to the ground across his body.
            rot(scythe, 0, 0, -1.9f * set);
        }

        private void death(CreepyRenderState s) {
            float d = s.dying;
            float jolt = bump(d, 0, 8);
            float kn = smooth(phase(d, 6, 18));
            float slump = smooth(phase(d, 14, 30));
            float drop = phase(d, 22, 32);
            float roll = smooth(phase(d, 30, 38));
            float hatOff = phase(d, 16, 26);

            // The hit jolts him back, then his knees give.
            rot(k.chest, -0.3f * jolt, 0, 0);
            rot(k.head, -0.4f * jolt, 0, 0);
            kneel(k, kn, 6.6f);

            // Spine buckles forward, torso shortening, arms hang like limp sleeves.
            rot(k.torso, 0.5f * slump, 0, 0);
            rot(k.chest, 0.45f * slump, 0, 0.1f * slump);
            rot(k.armR, -0.3f * slump, 0, 0.9f * slump);
            rot(k.armL, -0.3f * slump, 0, -0.9f * slump);
            rot(k.foreR, -0.3f * slump, 0, 0);
            rot(k.foreL, -0.3f * slump, 0, 0);
            rot(scythe, -0.6f * kn, 0, 0.6f * kn);
            // Assigned outright rather than added: the torso shortens by up to 12% at the full
            // slump.
            if (k.torso != null) k.torso.yScale = 1 - 0.12f * slump;

            // The head drops free and rolls; the hat slides off.
            move(k.head, 0, 5 * drop * drop, -6 * drop);
            rot(k.head, 0.9f * drop, 0, 1.2f * roll);
            move(hat, 0, 2 * hatOff, -2 * hatOff);
            rot(hat, -0.6f * hatOff, 0, 0.5f * hatOff);

            // The crow flaps away and shrinks out of sight.
            float fly = phase(d, 4, 30);
            // The squared term makes the crow's path curve more steeply the longer it flies.
            move(crow, 6 * fly, -26 * fly * fly - 4 * fly, -10 * fly);
            rot(crow, -0.3f * fly, 0.8f * fly, 0);
            float flap = fly > 0 ? sin(d * 1.7f) * 0.9f : 0;
            // The absolute value keeps the wings opening only, never folding past rest. They are
            // still while fly is 0.
            rot(crowWingR, 0, 0, Math.abs(flap));
            rot(crowWingL, 0, 0, -Math.abs(flap));
            // Shrinks to nothing over ticks 24–32.
            scale(crow, 1 - smooth(phase(d, 24, 32)));
        }
    }

    /**
     * The cleaver killer: action 0 walks, 1 charges, 2 grabs, 3 is stunned, 4 slows a run, 5 slams
     * and 6 gores. Skirt, hooks and ears follow his legs even in death.
     */
    public static final class Hogshead extends CreatureAnimator {
        private Biped k;
        private ModelPart mask, pigJaw, earR, earL, earTipR, earTipL, skirt, cleaver;
        private final ModelPart[] hooks = new ModelPart[3];

        @Override
        protected void setup() {
            k = new Biped(m);
            mask = o("mask");
            pigJaw = o("pig_jaw");
            earR = o("ear_r");
            earL = o("ear_l");
            earTipR = o("ear_tip_r");
            earTipL = o("ear_tip_l");
            skirt = o("apron_skirt");
            cleaver = o("cleaver");
            for (int i = 0; i < 3; i++) {
                hooks[i] = o("belt_hook_" + i);
            }
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            float wa = walkAmount(s);
            float p = s.walkPos * 0.48f;
            if (s.dying > 0) {
                death(s);
                // loose runs after death so the skirt follows the kneeling legs. With wa = 0, only
                // the idle sway and ear drift are left.
                loose(t, 0, p, s.dying);
                return;
            }
            float a = s.aggro;
            float w = s.watched * (1 - a); // aggro tramples the watch response
            int act = s.action;
            float at = s.special;
            // Only the plain state walks. The other actions pose or blend the legs themselves.
            if (act == 0) k.walk(s, 0.48f, 0.55f, 0.40f, 0.7f, 1.3f);
            rot(k.hips, 0, 0, sin(p) * 0.06f * wa);          // mass rolling over the legs
            rot(k.torso, 0.10f * a, 0, -sin(p) * 0.08f * wa);
            rot(k.chest, 0.06f * a, 0, 0);
            k.look(yaw, pitch, 0.7f);                       // slow to turn such a head

            // slow deep breathing: the body swells and settles
            float heave = sin(t * 0.07f);
            if (k.torso != null) {
                // Assigned each frame, not added. At a = 1 the swell reaches 3% in x and 6% in z.
                k.torso.xScale = 1 + heave * 0.015f * (1 + a);
                k.torso.zScale = 1 + heave * 0.03f * (1 + a);
            }
            k.breathe(t, 1.3f + a);

            // A slow idle sway of the head; while watched it tilts aside and
            // gives a wet snort every 90 ticks.
            float snort = bump((t + 37) % 90f, 0, 6) * w;
            rot(k.head, sin(t * 0.03f) * 0.08f * (1 - w) - 0.25f * snort, 0,
                    sin(t * 0.021f) * 0.12f * (1 - w) + 0.4f * w);
            rot(pigJaw, Math.max(0, sin(t * 0.07f)) * 0.10f + 0.20f * snort + 0.12f * a, 0, 0);

            // Cleaver arm: a slight sway while calm and standing, raised and
            // bent with aggro.
            rot(k.armR, sin(t * 0.25f) * 0.04f * (1 - a) * (1 - wa) - 0.85f * a, 0, 0.12f * a);
            rot(k.foreR, -0.95f * a, 0, 0);
            rot(cleaver, -0.20f * a, 0, 0);
            rot(k.armL, 0, 0, -0.06f - 0.10f * a); // the other arm hangs near still

            if (act == 1) charge(s, at);
            else if (act == 2) grab(s, at);
            else if (act == 3) {        // stunned: the run fades out, legs buckle
                stunned(at);
                // The run keeps pumping under the stun and fades over the first 6 ticks.
                run(s, 1 - smooth(phase(at, 0, 6)));
            } else if (act == 5) slam(at);
            else if (act == 6) gore(at);
            else if (act == 4) {
                // the run winds down
                run(s, 1 - smooth(phase(at, 0, 12)));
                rot(k.armR, -0.4f * bump(at, 0, 10), 0, 0);
            } else if (s.attack > 0) {
                // a cleaver chop, the torso dipping with the blow
                float down = chop(k.armR, k.foreR, k.chest, s.attack, -2.8f + 0.85f * a);
                rot(k.torso, 0.15f * down, 0, 0);
                rot(k.armL, -0.3f * bump(s.attack, 0, 0.6f), 0, -0.4f * bump(s.attack, 0, 0.6f));
            }
            // The wound pose is damped to 30% during the charge run.
            Wounded.apply(k, s, p, act == 1 ? 0.3f : 1);
            loose(t, wa, p, 0);
        }

        /** His loose parts react to the walk whether he lives or dies: skirt swings
         *  with the forward leg, belt hooks sway out of step with each other, the
         *  ears flop. */
        private void loose(float t, float wa, float p, float dying) {
            // Only a leg swung forward (negative xRot) drags the skirt. A backward leg or a null
            // leg counts as 0. This reads the legs after they are posed, so loose must run last.
            float legFwd = Math.min(0, Math.min(k.legR == null ? 0 : k.legR.xRot,
                    k.legL == null ? 0 : k.legL.xRot));
            rot(skirt, legFwd * 0.9f + sin(t * 0.06f) * 0.03f, 0, 0);
            for (int i = 0; i < 3; i++) {
                rot(hooks[i], sin(t * 0.13f + i * 2) * 0.08f + wa * sin(p * 2 + i) * 0.35f, 0,
                        cos(t * 0.11f + i) * 0.07f + wa * cos(p + i) * 0.2f);
            }
            float flop = wa * sin(p * 2) * 0.18f;
            rot(earTipR, flop + sin(t * 0.05f) * 0.05f, 0, 0);
            rot(earTipL, -flop + sin(t * 0.05f + 1) * 0.05f, 0, 0);
            rot(earR, 0, 0, -wa * sin(p) * 0.08f);
            rot(earL, 0, 0, wa * sin(p) * 0.08f);
        }

        /** A full running cycle over the biped pose, blended in by {@code w}:
         *  legs and arms pumping, torso and head tipped forward. */
        private void run(CreepyRenderState s, float w) {
            if (w <= 0) return;
            float rp = s.walkPos * 0.55f;
            rot(k.legR, cos(rp) * 0.9f * w, 0, 0);
            rot(k.legL, -cos(rp) * 0.9f * w, 0, 0);
            // Each shin bends only during its own half of the cycle, and always forward.
            rot(k.shinR, Math.max(0, sin(rp)) * 1.1f * w, 0, 0);
            rot(k.shinL, Math.max(0, -sin(rp)) * 1.1f * w, 0, 0);
            rot(k.armR, -cos(rp) * 0.8f * w, 0, 0);
            rot(k.armL, cos(rp) * 0.8f * w, 0, 0);
            rot(k.foreR, -0.6f * w, 0, 0);
            rot(k.foreL, -0.6f * w, 0, 0);
            rot(k.torso, 0.3f * w, 0, 0);
            rot(k.head, 0.45f * w, 0, 0);
            rot(k.neck, 0.2f * w, 0, 0);
            move(k.hips, 0, -Math.abs(sin(rp)) * 1.6f * w, 0);
        }

        /** The overhead slam: raise high, slam down, the whole body sinking
         *  to the impact, then recovery. */
        private void slam(float at) {
            int hit = 15;
            // Raise over ticks 0–11, then hand over to the slam over 11–15. The body sinks at the
            // hit and recovers over 21–30.
            float up = smooth(phase(at, 0, hit - 4)) * (1 - smooth(phase(at, hit - 4, hit)));
            float down = smooth(phase(at, hit - 4, hit)) * (1 - smooth(phase(at, hit + 6, 30)));
            // both arms over the head, then down
            float ride = 0.1f * down;
            rot(k.armR, -2.1f * up - ride, 0, -0.25f * up);
            rot(k.foreR, 0.9f * up + 0.6f * down, 0, 0);
            rot(k.armL, -2.95f * up - 1.0f * down, 0, 0.3f * up - 0.1f * down);
            rot(k.foreL, -0.3f * up, 0, 0);
            rot(k.chest, -0.3f * up + 0.35f * down, 0, 0);
            rot(k.torso, -0.1f * up + 0.45f * down, 0, 0);
            rot(k.head, 0.2f * up + 0.25f * down, 0, 0);
            move(k.hips, 0, -0.6f * up + 3.0f * down, 0);
            rot(k.legR, -0.6f * down, 0, 0.1f * down);
            rot(k.legL, -0.6f * down, 0, -0.1f * down);
            rot(k.shinR, 0.95f * down, 0, 0);
            rot(k.shinL, 0.95f * down, 0, 0);
            rot(k.footR, -0.35f * down, 0, 0);
            rot(k.footL, -0.35f * down, 0, 0);
            rot(pigJaw, 0.35f * down, 0, 0); // a bellow with it
        }

        /** The gore: lower the head, then toss it up, then recover. */
        private void gore(float at) {
            int hit = 9;
            float lower = smooth(phase(at, 0, hit - 3)) * (1 - smooth(phase(at, hit - 3, hit)));
            float toss = smooth(phase(at, hit - 3, hit)) * (1 - smooth(phase(at, hit + 3, 20)));
            rot(k.head, 0.65f * lower - 0.6f * toss, 0, 0);
            rot(k.neck, 0.3f * lower - 0.25f * toss, 0, 0);
            rot(k.torso, 0.3f * lower - 0.12f * toss, 0, 0);
            rot(k.chest, 0.1f * lower - 0.2f * toss, 0, 0);
            move(k.hips, 0, 1.2f * lower, 0);
            rot(k.legR, -0.3f * lower + 0.2f * toss, 0, 0);
            rot(k.shinR, 0.4f * lower, 0, 0);
            rot(k.legL, -0.2f * lower - 0.3f * toss, 0, 0);
            rot(k.armL, 0.35f * lower - 0.4f * toss, 0, -0.3f * lower);
            rot(pigJaw, 0.3f * toss, 0, 0); // the jaw opens on the toss
        }

        /** The charge: lower the head and paw the ground, then a full run. */
        private void charge(CreepyRenderState s, float at) {
            // The wind-up lasts 16 ticks and the whole charge 50. The run fades in over ticks
            // 14–19 and out over 44–50.
            float wind = 16;                    // the wind-up; the run lasts to total
            float total = wind + 34;
            // lowered stance through the wind-up
            float lower = smooth(phase(at, 0, 6)) * (1 - smooth(phase(at, wind - 2, wind + 3)));
            // A linear ramp over the wind-up, cut off over its last 2 ticks.
            float paw = phase(at, 2, wind) * (1 - phase(at, wind - 2, wind));
            float running = smooth(phase(at, wind - 2, wind + 3)) * (1 - smooth(phase(at, total - 6, total)));
            // the right foot paws the ground during the wind-up
            float stomp = sin(at * 0.75f) * paw;
            rot(k.legR, Math.max(0, stomp) * 0.55f, 0, 0);
            rot(k.shinR, Math.max(0, stomp) * 0.4f, 0, 0);
            rot(k.head, 0.45f * lower, 0, 0);
            rot(k.neck, 0.2f * lower, 0, 0);
            rot(k.torso, 0.25f * lower, 0, 0);
            rot(k.chest, 0.1f * lower, 0, 0);
            move(k.hips, 0, 1.5f * lower, 0);
            rot(k.armR, 0.5f * lower, 0, 0.3f * lower);
            rot(k.armL, 0.5f * lower, 0, -0.3f * lower);
            run(s, running);
        }

        /** The grab: reach out with the left hand, raise the cleaver, bring it
         *  down, recover. */
        private void grab(CreepyRenderState s, float at) {
            float reach = smooth(phase(at, 0, 5)) * (1 - smooth(phase(at, 25, 31)));
            float lift = smooth(phase(at, 6, 12)) * (1 - smooth(phase(at, 22, 28)));
            float raise = smooth(phase(at, 8, 18));
            float down = smooth(phase(at, 20, 23));
            float back = smooth(phase(at, 25, 32));

            rot(k.armL, -1.45f * reach - 0.35f * lift, 0, 0.1f * reach);
            rot(k.foreL, -0.15f * reach, 0, 0);
            rot(k.fingersL, -0.9f * reach, 0, 0);
            rot(k.chest, -0.12f * lift + 0.4f * down * (1 - back), -0.2f * raise * (1 - down), 0);
            // cock the cleaver high, slam it down, then ease back
            rot(k.armR, lerp(down, -2.9f * raise, -0.4f) * (1 - back), 0, 0.15f * raise * (1 - down));
            rot(k.foreR, -0.5f * raise * (1 - down), 0, 0);
            rot(k.head, 0.15f * lift, 0, 0.2f * lift);
        }

        /** Stunned: he rocks woozily, arms droop and a leg buckles, all eased
         *  back out by the end of the clip. */
        private void stunned(float at) {
            // The clip length. Everything eases out over its last 8 ticks.
            float total = 44;
            float on = smooth(phase(at, 0, 3)) * (1 - smooth(phase(at, total - 8, total)));
            // Rocks the whole rig, not just the body parts.
            rot(k.rig, -0.12f * bump(at, 0, 8), 0, sin(at * 0.22f) * 0.1f * on);
            rot(k.head, 0.2f * on, sin(at * 0.9f) * 0.35f * on * phase(at, 10, 18), sin(at * 0.3f) * 0.2f * on);
            rot(k.armR, 0.3f * on, 0, 0.35f * on);
            rot(k.armL, 0.3f * on, 0, -0.35f * on);
            float buckle = bump(at, 6, 26);
            move(k.hips, 0, 1.5f * buckle, 0);
            rot(k.legL, -0.4f * buckle, 0, 0);
            rot(k.shinL, 0.8f * buckle, 0, 0);
        }

        private void death(CreepyRenderState s) {
            float d = s.dying;
            float jolt = bump(d, 0, 10);
            float kn = smooth(phase(d, 8, 20));
            float back = smooth(phase(d, 22, 30));
            float slide = smooth(phase(d, 28, 34));
            float drop = phase(d, 33, 41);
            float land = smooth(phase(d, 39, 46));
            float limp = smooth(phase(d, 46, 56));
            float breath = bump(d, 60, 68);

            // A jolt, then he sinks to his knees and tips his head back.
            rot(k.torso, -0.3f * jolt, 0, 0);
            rot(k.armR, -0.5f * jolt, 0, 0.4f * jolt);
            rot(k.armL, -0.5f * jolt, 0, -0.4f * jolt);
            kneel(k, kn, 4.1f);

            rot(k.chest, 0.15f * kn - 0.12f * back, 0, 0);
            // Both arms come forward as he kneels, then drop limp out to the sides.
            rot(k.armR, -0.55f * kn + 0.4f * limp, 0, 0.2f * kn + 0.15f * limp);
            rot(k.foreR, -0.5f * kn * (1 - limp), 0, 0);
            rot(k.armL, -0.55f * kn + 0.4f * limp, 0, -0.2f * kn - 0.15f * limp);
            rot(k.foreL, -0.5f * kn * (1 - limp), 0, 0);
            rot(cleaver, -0.4f * kn, 0, 0); // the haft eases down his shoulder
            rot(k.fingersL, -0.4f * limp, 0, 0);
            rot(k.head, -0.75f * back, 0, 0.1f * breath);

            // With his head back, the mask slides off, falls and lands on the ground.
            if (mask != null) {
                // The mask slides off after ticks 28–34, then falls along a parabola (16 * drop²)
                // while flying 28 forward.
                move(mask, 0, -2.5f * slide + 16f * drop * drop, 4.5f * slide + 28f * drop);
                rot(mask, -0.9f * slide + 1.2f * land, 0, 0);
            }
        }
    }

    /**
     * The hook killer: action 1 throws the hook, 2 sweeps and 3 impales. Otherwise an attack is a
     * hook swipe.
     */
    public static final class Hookman extends CreatureAnimator {
        private Biped k;
        private ModelPart hook, gauzeTail;
        private final ModelPart[] straps = new ModelPart[4];

        @Override
        protected void setup() {
            k = new Biped(m);
            hook = o("hook");
            gauzeTail = o("gauze_tail");
            for (int i = 0; i < 4; i++)
                straps[i] = o("strap_" + i);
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
            float wa = walkAmount(s);
            float stride = 0.5f + a * 0.12f;
            float p = s.walkPos * stride;
            int act = s.action;
            float at = s.special;

            k.walk(s, stride, 0.65f, 0.35f, 1.0f, 0.6f + a * 0.4f);
            // Adds extra swing to the right leg only, on top of the walk.
            rot(k.legR, -cos(p) * 0.18f * wa, 0, 0);
            rot(k.torso, 0.12f + 0.30f * a, 0, sin(p) * 0.09f * wa);
            rot(k.chest, 0.08f * a, sin(p) * 0.08f * wa, 0);
            k.look(yaw, pitch, 0.75f);

            float jerk = twitch(t, 1.9f, 0.22f, 0.55f) * (1 - w);
            // the head jerks at random, and while watched tilts hard to one side
            rot(k.head, twitch(t + 3, 2.7f, 0.15f, 0.3f) * (1 - w), jerk * 0.6f,
                    jerk + 0.75f * w + sin(t * 0.04f) * 0.06f);
            rot(k.neck, 0.15f * a, 0, 0.15f * w);

            k.breathe(t, 1.2f + a);
            rot(k.jaw, 0.12f * a + Math.max(0, sin(t * 0.17f)) * 0.08f + 0.20f * w, 0, 0); // a slow breathing gape

            // The left hand twitches constantly; aggro curls it further.
            rot(k.fingersL, twitch(t, 1.5f, 0.45f, 0.6f) - 0.2f * a, 0, 0);

            // The hook arm: swaying slowly at rest, lowered back with aggro and
            // raised toward the viewer while watched.
            rot(k.armR, sin(t * 0.05f) * 0.06f * (1 - wa) + 0.35f * a - 1.45f * w, 0, 0.10f * a - 0.25f * w);
            rot(k.foreR, -0.25f * a - 1.15f * w, 0, 0);
            rot(hook, twitch(t + 5f, 2.3f, 0.35f, 0.4f) * w + sin(t * 0.1f) * 0.05f, 0, 0);
            rot(k.armL, 0.25f * a, 0, -0.08f);

            rot(gauzeTail, sin(t * 0.09f) * 0.12f + wa * sin(p) * 0.25f, 0, sin(t * 0.06f) * 0.08f);
            for (int i = 0; i < 4; i++)
                rot(straps[i], sin(t * 0.1f + i) * 0.06f + wa * sin(p + i) * 0.22f, 0, cos(t * 0.08f + i) * 0.05f);

            if (act == 1) toss(at);         // wind up, fling, reel back in
            else if (act == 2) sweep(at);   // a low sweep across the body
            else if (act == 3) impale(at);  // the thrust, then the tear out
            else if (s.attack > 0) {
                // The hook swipe: draw the arm back, rip it up and across,
                // then ease back to rest.
                float f = s.attack;
                float back = smooth(phase(f, 0, 0.30f));
                float rip = smooth(phase(f, 0.30f, 0.55f));
                float rest = smooth(phase(f, 0.60f, 1f));
                float armX = lerp(rip, 0.7f * back, -2.1f) * (1 - rest);
                rot(k.armR, armX, 0, 0.25f * bump(f, 0.2f, 0.7f));
                rot(k.foreR, -0.6f * bump(f, 0.3f, 0.9f), 0, 0);
                rot(k.chest, 0.15f * bump(f, 0.25f, 0.8f), -0.4f * bump(f, 0, 0.4f) + 0.4f * bump(f, 0.3f, 0.85f), 0);
            }
            // The hook arm is passed with a 1.6 weight, unlike the other creatures.
            Wounded.apply(k, s, p, 1, 1.6f);
        }

        /** The sweep: crouch low and draw the hook from the right side across
         *  to the left in one broad swing, the chest turning with it. */
        private void sweep(float at) {
            int hit = 11;
            float low = smooth(phase(at, 0, 7)) * (1 - smooth(phase(at, 16, 24)));
            float draw = smooth(phase(at, 1, hit - 3));
            float across = smooth(phase(at, hit - 3, hit + 2));
            float back = smooth(phase(at, hit + 5, 23));
            // knees bend, hips sink, trunk leans forward
            move(k.hips, 0, 2.6f * low, 0);
            rot(k.legR, -0.55f * low, 0, 0.08f * low);
            rot(k.legL, -0.35f * low, 0, -0.08f * low);
            rot(k.shinR, 0.85f * low, 0, 0);
            rot(k.shinL, 0.6f * low, 0, 0);
            rot(k.footR, -0.3f * low, 0, 0);
            rot(k.footL, -0.25f * low, 0, 0);
            rot(k.torso, 0.20f * low, 0, 0);
            rot(k.head, -0.35f * low, 0, 0);
            // the arm held out front and swung across
            float out = (1 - back) * draw;
            rot(k.armR, -1.90f * out, (1.25f - 2.6f * across) * out, 0);
            rot(k.foreR, -0.25f * out, 0, 0);
            rot(hook, 0.5f * out, 0, 0);
            rot(k.chest, 0, (0.5f - 1.0f * across) * out, 0);
            rot(k.armL, -0.30f * low, 0, -0.5f * low);
        }

        /** Impale: coil the arm back, drive the hook forward with the whole body
         *  behind it, lift, then tear it out. */
        private void impale(float at) {
            int hit = 13;
            int rip = 22;
            float coil = smooth(phase(at, 0, hit - 4)) * (1 - smooth(phase(at, hit - 4, hit)));
            float drive = smooth(phase(at, hit - 4, hit)) * (1 - smooth(phase(at, rip, rip + 3)));
            float lift = smooth(phase(at, hit + 1, rip - 2)) * (1 - smooth(phase(at, rip, rip + 3)));
            float tear = bump(at, rip - 1, rip + 6); // the tear out
            // Almost every term below is scaled by rest, so the pose eases out over ticks 26–32.
            float rest = 1 - smooth(phase(at, rip + 4, 32)); // eases everything back to rest
            rot(k.armR, (0.6f * coil - 2.3f * drive - 0.4f * lift - 0.6f * tear) * rest, 0, 0.15f * coil);
            rot(k.foreR, (-1.2f * coil + 0.1f * drive) * rest, 0, 0);
            rot(hook, (0.3f * coil - 0.4f * lift) * rest, 0, 0);
            rot(k.chest, (0.25f * drive - 0.35f * tear) * rest, (0.45f * coil - 0.15f * drive) * rest, 0);
            rot(k.torso, (0.20f * drive - 0.15f * lift) * rest, 0, 0);
            rot(k.armL, (-0.6f * coil - 0.9f * drive) * rest, 0, -0.25f * coil + 0.2f * drive * rest);
            rot(k.legL, -0.55f * drive * rest, 0, 0);
            rot(k.legR, 0.4f * drive * rest, 0, 0);
            rot(k.shinL, 0.3f * drive * rest, 0, 0);
            move(k.hips, 0, 1.0f * drive * rest, 0);
            rot(k.head, (0.2f * drive - 0.25f * lift) * rest, 0, 0);
            rot(k.jaw, 0.35f * (lift + tear) * rest, 0, 0);
        }

        /** The toss: draw the hook back, fling it forward, then heave it back in. */
        private void toss(float at) {
            // Release at tick 11, the reel from tick 15, easing out over 27–33.
            int wind = 11;   // wind-up to the release
            int fly = 4;     // release until the reel begins
            int hold = 12;   // how long the reel lasts
            float draw = smooth(phase(at, 0, wind)) * (1 - smooth(phase(at, wind, wind + 2)));
            float fling = smooth(phase(at, wind, wind + 2.5f)) * (1 - smooth(phase(at, wind + fly, wind + fly + 3)));
            float reel = smooth(phase(at, wind + fly, wind + fly + 3)) * (1 - smooth(phase(at, wind + fly + hold, wind + fly + hold + 6)));
            // The heave sine starts at 0 as the reel begins, so there is no jerk at the handover.
            float heave = sin((at - wind - fly) * 0.9f) * reel;

            // the hook arm swings back, then forward and up, then pulls in with heaves
            rot(k.armR, 1.10f * draw - 1.65f * fling - 1.05f * reel + heave * 0.18f, 0, 0.35f * draw);
            rot(k.foreR, -0.9f * draw - 0.7f * reel, 0, 0);
            rot(k.chest, -0.10f * draw + 0.20f * fling, 0.55f * draw - 0.35f * fling, 0);
            rot(k.torso, -0.25f * reel, 0, 0);
            rot(k.armL, -0.9f * draw + 0.4f * fling, 0, -0.2f * draw);
            rot(k.head, 0.2f * fling, 0, -0.3f * draw);
            rot(k.legR, 0.35f * reel, 0, 0);
            rot(k.legL, -0.4f * reel, 0, 0);
            rot(k.shinL, 0.3f * reel, 0, 0);
        }

        private void death(CreepyRenderState s) {
            float d = s.dying;
            float t = s.time;
            float jolt = bump(d, 0, 9);
            float kn = smooth(phase(d, 6, 16));
            float over = smooth(phase(d, 22, 34));
            float scrape = phase(d, 30, 48);
            rot(k.head, -0.7f * jolt, 0, 0);
            rot(k.chest, -0.3f * jolt, 0, 0);
            rot(k.armR, -0.7f * jolt, 0, 0.5f * jolt);
            rot(k.armL, -0.4f * jolt, 0, -0.6f * jolt);
            kneel(k, kn, 7.1f);

            // Kneeling, head drooping, then tipping over sideways.
            rot(k.chest, 0.3f * kn, 0, 0);
            rot(k.head, 0.6f * kn, 0, 0.5f * kn);
            rot(k.jaw, 0.4f * kn, 0, 0);
            rot(k.armL, -0.3f * kn - 0.8f * over, 0, 0.1f * kn + 0.3f * over);
            // A pivot 3.6 along x, slightly nearer than the Bunnyman's 4.8.
            fallAbout(k.rig, 0, 1.38f * over, 3.6f, 0, 0);

            // Once down, the hook arm scrapes and the left hand twitches briefly.
            rot(k.head, 0, 0, -0.4f * over);
            // The scrape goes linearly through ticks 30–48 and is smoothed here.
            rot(k.armR, -0.5f * kn * (1 - over) - 0.6f * over + 0.9f * smooth(scrape), 0, 0);
            rot(k.foreR, -0.4f * over, 0, 0);
            rot(hook, -0.8f * kn + sin(d * 0.6f) * 0.12f * bump(d, 30, 48), 0, 0);
            rot(k.fingersL, twitch(t, 3f, 0.5f, 0.5f) * phase(d, 50, 55) * (1 - phase(d, 60, 64)), 0, 0);
        }
    }

    /**
     * Action codes 1–5 are still poses that the walk fades out. Death tips him over and splits off
     * his head and arms.
     */
    public static final class PorcelainMan extends CreatureAnimator {
        private Biped k;
        private ModelPart tails;

        @Override
        protected void setup() {
            k = new Biped(m);
            tails = o("coattail");
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            if (s.dying > 0) {
                death(s);
                return;
            }
            float wa = walkAmount(s);
            k.walk(s, 0.7f, 0.6f, 0.12f, 0.25f, 0.0f);
            rot(tails, Math.abs(sin(s.walkPos * 0.7f)) * 0.25f * wa, 0, 0);

            // Posed actions fade out while walking.
            float still = 1 - wa;
            switch (s.action) {
                case 1 -> { // Both arms straight out front, hands together.
                    rot(k.armR, -1.5f * still, 0, 0.12f * still);
                    rot(k.armL, -1.5f * still, 0, -0.12f * still);
                    rot(k.fingersR, -0.4f * still, 0, 0);
                    rot(k.fingersL, -0.4f * still, 0, 0);
                    rot(k.head, 0.1f * still, 0, 0.15f * still);
                }
                case 2 -> { // Point: one arm raised, the head turned far to the side.
                    rot(k.head, 0, 1.45f * still, 0.2f * still);
                    rot(k.armL, -2.2f * still, 0, -0.2f * still);
                    rot(k.foreL, -0.5f * still, 0, 0);
                }
                case 3 -> { // Crouch: sinks low, leaning forward with the arms out front.
                    move(k.hips, 0, 5.5f * still, 0);
                    rot(k.legR, -0.95f * still, 0, 0);
                    rot(k.legL, -0.95f * still, 0, 0);
                    rot(k.shinR, 1.7f * still, 0, 0);
                    rot(k.shinL, 1.7f * still, 0, 0);
                    rot(k.footR, -0.75f * still, 0, 0);
                    rot(k.footL, -0.75f * still, 0, 0);
                    rot(k.torso, 0.6f * still, 0, 0);
                    rot(k.head, -0.6f * still, 0, 0);
                    rot(k.armR, -0.75f * still, 0, 0.1f * still);
                    rot(k.armL, -0.75f * still, 0, -0.1f * still);
                }
                case 4 -> { // The head rolls all the way upside down, arms spread.
                    float turn = (float) Math.PI * still;
                    rot(k.head, 0, 0, turn);
                    // This offset equals (0, 4) turned by the same angle minus (0, 4). The head
                    // therefore spins about a point 4 along y from its pivot. At turn = π it moves
                    // by (0, -8, 0).
                    move(k.head, -4 * sin(turn), -4 + 4 * cos(turn), 0);
                    rot(k.armR, 0, 0, 1.2f * still);
                    rot(k.armL, 0, 0, -1.2f * still);
                }
                case 5 -> { // Both arms up and forward, elbows bent.
                    rot(k.armR, -2.0f * still, 0, -0.35f * still);
                    rot(k.armL, -2.0f * still, 0, 0.35f * still);
                    rot(k.foreR, -1.25f * still, 0, 0);
                    rot(k.foreL, -1.25f * still, 0, 0);
                    rot(k.head, 0.25f * still, 0, 0);
                }
                default -> rot(k.head, 0, 0, 0.32f * still); // Idle: the constant tilt of his head.
            }
            // The head only barely follows the look while pointing or upside down.
            k.look(yaw, pitch, (s.action == 2 || s.action == 4) ? 0.2f : 0.8f);
            // The head twitches while walking.
            rot(k.head, 0, 0, twitch(t, 1.7f, 0.25f, 0.3f) * wa);
            // The attack swings the right arm.
            if (s.attack > 0) {
                float f = swing(s);
                rot(k.armR, -2.0f * f, 0, 0.3f * f);
                rot(k.chest, 0, -0.35f * f, 0);
            }
        }

        private void death(CreepyRenderState s) {
            float d = s.dying;
            float stiff = smooth(phase(d, 0, 4));
            // Squared so the fall speeds up like a topple, over ticks 4–17.
            float f = phase(d, 4, 17);
            float fall = f * f;
            // The split starts as the fall ends, at tick 17.
            float sep = smooth(phase(d, 17, 23));
            float rock = bump(d, 17, 22);

            rot(k.head, -0.1f * stiff + 0.9f * f, 0, 0);
            rot(k.armR, 0, 0, 0.08f * stiff);
            rot(k.armL, 0, 0, -0.08f * stiff);
            // The part tips about X round a point 2.2 along z. With fall = 1 (ax ≈ -1.57), y1 ≈
            // 2.2 and z1 ≈ 0, so the rig moves by about (0, -2.2, 2.2). The 0.05 rock gives a
            // small bounce back on landing.
            fallAbout(k.rig, -1.57f * fall + 0.05f * rock, 0, 0, 0, 2.2f);
            rot(tails, -0.3f * fall, 0, 0);

            // Then the split: head and both arms come apart from the body.
            move(k.head, 0, -4 * sep, -1 * sep);
            rot(k.head, 0, 1.4f * sep, 0.2f * sep);
            move(k.armR, -1 * sep, 0, 0);
            rot(k.armR, 0, 0, 0.8f * sep);
            move(k.armL, 1 * sep, 0, 0);
            rot(k.armL, 0, 0, -0.8f * sep);
            rot(k.shinR, -0.3f * sep, 0, 0);
        }
    }
}
