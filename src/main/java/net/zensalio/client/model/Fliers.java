/*
 * Poses the bones of eight flying or hovering creature models each frame from a BeastRenderState.
 * Each nested animator fills its part fields by name in setupBeast, and animateBeast later relies
 * on those fields. animateBeast reads time, death, flag bits, stare, camYaw and pose values from
 * the state and turns them into rotations and offsets through the BeastAnimator helpers. Every
 * animator checks death, and most of them zero out the yaw and pitch look input once it is above
 * zero.
 */
package net.zensalio.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.beast.BeastRenderState;

/** Flying and hovering beasts. */
public final class Fliers {

    private Fliers() {
    }

    // ---- the Bat -------------------------------------------------------

    /** The bat: wings wrapped around itself at rest, beating in flight. */
    public static class Bat extends BeastAnimator {
        /**
         * Bit tested through s.has. Resting also requires the bat to be alive, so a dead bat
         * always takes the flying branch.
         */
        public static final int FLAG_REST = 1;
        private ModelPart body;
        private ModelPart head;
        private ModelPart earR;
        private ModelPart earL;
        private ModelPart wingR;
        private ModelPart wingL;
        private ModelPart tipR;
        private ModelPart tipL;

        @Override
        protected void setupBeast() {
            body = b("body");
            head = b("head");
            earR = o("ear_r");
            earL = o("ear_l");
            wingR = b("wing_r");
            wingL = b("wing_l");
            tipR = o("wing_tip_r");
            tipL = o("wing_tip_l");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            // Any death value above zero counts as dead; zero or below means alive.
            boolean alive = s.death <= 0.0F;
            boolean rest = s.has(FLAG_REST) && alive;

            // Resting pose: wings and tips turn inward by fixed yaw angles mirrored left and
            // right, with the tips further than the wings. The body sways by at most 0.04 radians
            // on a slow sine.
            if (rest) {
                // wrapped around itself, body swaying slightly
                rot(wingR, 0.0F, 1.35F, 0.0F);
                rot(wingL, 0.0F, -1.35F, 0.0F);
                rot(tipR, 0.0F, 1.6F, 0.0F);
                rot(tipL, 0.0F, -1.6F, 0.0F);
                rot(body, 0.0F, 0.0F, sin(t * 0.04F) * 0.04F);
                rot(head, pitch * 0.5F, yaw * 0.6F, 0.0F);
            } else {
                // flying on the beat, damped when dead
                float beat = sin(t * 1.9F) * (alive ? 1.0F : 0.2F);
                // Flying: beat swings at full size while alive and at 0.2 of it when dead, so a
                // corpse still flutters faintly. The body bob lags the beat by 0.5 radians of
                // phase and the tips lag it by 0.7, so each wing bends through rather than moving
                // rigidly.
                rot(body, 1.2F + sin(t * 1.9F - 0.5F) * 0.05F, 0.0F, 0.0F);
                rot(head, -1.0F + pitch * 0.4F, yaw * 0.4F, 0.0F);
                rot(wingR, 0.0F, beat * 1.1F, 0.0F);
                rot(wingL, 0.0F, -beat * 1.1F, 0.0F);
                rot(tipR, 0.0F, sin(t * 1.9F - 0.7F) * 0.7F, 0.0F);
                rot(tipL, 0.0F, -sin(t * 1.9F - 0.7F) * 0.7F, 0.0F);
            }
            // Each ear takes its own time offset (seed times 30 or 47) and its own rate, so the
            // two ears twitch out of step with each other and differently for each creature.
            rot(earR, 0.0F, 0.0F, -twitch(t + s.seed * 30.0F, 1.1F, 0.35F, 0.4F));
            rot(earL, 0.0F, 0.0F, twitch(t + s.seed * 47.0F, 1.3F, 0.35F, 0.4F));

            // Stare turns the head toward the camera. camYaw is clamped to -1..1 and scaled by
            // half the stare, so camYaw 2.0 at stare 1 gives 0.5 radians of yaw plus a 0.3 roll.
            // Stares of 0.01 or less are ignored.
            if (s.stare > 0.01F && alive) {
                rot(head, 0.0F, clamp(s.camYaw, -1.0F, 1.0F) * 0.5F * s.stare, 0.3F * s.stare);
            }
            if (!alive) {
                // The death value passes through the 0 to 10 phase window and smooth, and the
                // result scales a one-radian wing yaw that closes the wings.
                float fold = smooth(phase(s.death, 0.0F, 10.0F));
                rot(wingR, 0.0F, 1.0F * fold, 0.0F);
                rot(wingL, 0.0F, -1.0F * fold, 0.0F);
            }
        }
    }

    // ---- the Bee -------------------------------------------------------

    /** The bee: one bone, legs tucked in flight, a stinger that can be hidden. */
    public static class Bee extends BeastAnimator {
        /**
         * Distinct bits, so they combine: a value of 6 means stinger shown and angry, with the
         * ground bit clear, so the bee flies.
         */
        public static final int FLAG_GROUND = 1;
        public static final int FLAG_STINGER = 2;
        public static final int FLAG_ANGRY = 4;
        private ModelPart bone;
        private ModelPart stinger;
        private ModelPart antR;
        private ModelPart antL;
        private ModelPart wingR;
        private ModelPart wingL;
        private java.util.List<ModelPart> legs;

        @Override
        protected void setupBeast() {
            bone = b("bone");
            stinger = o("stinger");
            antR = o("antenna_r");
            antL = o("antenna_l");
            wingR = b("wing_r");
            wingL = b("wing_l");
            // The index of each leg in this list later offsets that leg's phase.
            this.legs = m.bonesStartingWith("leg_");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            // Dead bees count as grounded, so they skip the wing buzz, the hover bob and the
            // tucked legs.
            boolean ground = s.has(FLAG_GROUND) || !alive;
            boolean angry = s.has(FLAG_ANGRY);

            // Null-checked before use, and the flag alone decides visibility every frame.
            if (stinger != null) {
                stinger.visible = s.has(FLAG_STINGER);
            }

            if (!ground) {
                // a buzz too fast to read: the wings blur between two angles
                float buzz = cos(t * 2.1F) * (float) Math.PI * 0.15F;
                rot(wingR, 0.0F, 0.0F, buzz);
                rot(wingL, 0.0F, 0.0F, -buzz);
                // The bob and the body pitch share cos(0.18 t), so rise and tilt move in step.
                move(bone, 0.0F, cos(t * 0.18F) * 0.9F, 0.0F);
                rot(bone, -0.1F + cos(t * 0.18F) * 0.08F, 0.0F, 0.0F);
                // Legs tuck to 0.35 radians, or 0.9 when angry. Each leg is offset in phase by its
                // index, so they wiggle in sequence.
                for (int i = 0; i < legs.size(); i++) {
                    rot(legs.get(i), (angry ? 0.9F : 0.35F) + sin(t * 0.18F + i) * 0.1F, 0.0F, 0.0F);
                }
            }
            // Antennae lift by 0.6 when angry, and the left one runs one radian ahead. Next, bone
            // pitch follows the look at 0.3 while alive, and its roll is pose times π, so pose 1
            // turns the bee upside down.
            rot(antR, (angry ? 0.6F : 0.0F) + sin(t * 0.30F) * 0.12F, 0.0F, 0.0F);
            rot(antL, (angry ? 0.6F : 0.0F) + sin(t * 0.30F + 1.0F) * 0.12F, 0.0F, 0.0F);

            // pitch follows the look; the pose rolls it over
            rot(bone, pitch * 0.3F * (alive ? 1.0F : 0.0F), 0.0F, s.pose * (float) Math.PI);

            if (s.stare > 0.01F && alive) {
                rot(bone, 0.0F, clamp(s.camYaw, -1.0F, 1.0F) * 0.5F * s.stare, 0.0F);
            }
            if (!alive) {
                // Dead legs kick on sin(3 death) at 0.4 radians, and the 8 to 18 phase window of
                // death fades the kick away.
                for (ModelPart l : legs) {
                    rot(l, sin(s.death * 3.0F) * 0.4F * (1.0F - phase(s.death, 8.0F, 18.0F)), 0.0F, 0.0F);
                }
            }
        }
    }

    // ---- the Parrot ----------------------------------------------------

    /** The parrot: walks, flies, perches and dances. */
    public static class Parrot extends BeastAnimator {
        /**
         * Distinct bits; flying, sitting and party can be set together, and each adds its own
         * block below.
         */
        public static final int FLAG_FLYING = 1;
        public static final int FLAG_SITTING = 2;
        public static final int FLAG_PARTY = 4;
        private ModelPart body;
        private ModelPart tail;
        private ModelPart head;
        private ModelPart wingR;
        private ModelPart wingL;
        private ModelPart legR;
        private ModelPart legL;
        private ModelPart crest;

        @Override
        protected void setupBeast() {
            body = b("body");
            tail = b("tail");
            head = b("head");
            wingR = b("wing_r");
            wingL = b("wing_l");
            legR = b("leg_r");
            legL = b("leg_l");
            crest = o("crest");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            boolean fly = s.has(FLAG_FLYING);
            boolean sit = s.has(FLAG_SITTING);
            // pose is used as extra wing spread while flying.
            float flap = s.pose;

            // Look is multiplied by zero when dead, so the call still runs but the head stops
            // following.
            rot(head, pitch * (alive ? 1.0F : 0.0F), yaw * (alive ? 1.0F : 0.0F), 0.0F);

            if (fly) {
                // wings out, legs tucked, tail down
                rot(wingR, 0.0F, 0.0F, 0.0873F + flap);
                // Wings spread by a small base angle plus flap, mirrored in sign; legs tuck at 0.7
                // and the tail drops at 0.3.
                rot(wingL, 0.0F, 0.0F, -0.0873F - flap);
                rot(legR, 0.7F, 0.0F, 0.0F);
                rot(legL, 0.7F, 0.0F, 0.0F);
                rot(tail, 0.3F, 0.0F, 0.0F);
            } else {
                // Walking: the legs are π apart in phase, so one swings forward while the other
                // swings back, at 1.4 times walkAmount. Seed-offset twitches on both head axes
                // follow, using rates 1.2 and 1.6.
                float a = walkAmount(s);
                float p = walkPhase(s, 0.6662F);
                rot(legR, cos(p) * 1.4F * a, 0.0F, 0.0F);
                rot(legL, cos(p + (float) Math.PI) * 1.4F * a, 0.0F, 0.0F);
                // a parrot is always looking somewhere
                rot(head, twitch(t + s.seed * 20.0F, 1.2F, 0.40F, 0.3F), twitch(t + s.seed * 33.0F,
                        1.6F, 0.35F, 0.5F), 0.0F);
            }

            // Sitting raises head, body, tail and wings by d = 1.9, leaves the legs in place, then
            // folds the legs back and shifts them by their own small offset.
            if (sit) {
                // perched: everything but the legs lifted
                float d = 1.9F;
                move(head, 0.0F, d, 0.0F);
                move(body, 0.0F, d, 0.0F);
                move(tail, 0.0F, d, 0.0F);
                move(wingR, 0.0F, d, 0.0F);
                move(wingL, 0.0F, d, 0.0F);

                // legs folded back, tail hanging
                rot(tail, 0.4F, 0.0F, 0.0F);
                rot(legR, -0.6F, 0.0F, 0.0F);
                rot(legL, -0.6F, 0.0F, 0.0F);
                move(legR, 0.0F, 0.5F, 0.6F);
                move(legL, 0.0F, 0.5F, 0.6F);
            }
            // Party: head, body, wings and tail all move around a circle of radius 1, one lap per
            // 2π of time, while the head rocks in roll. The legs are not moved.
            if (s.has(FLAG_PARTY)) {
                // dancing: bobbing around in a circle
                float x = cos(t);
                float y = sin(t);
                move(head, x, y, 0.0F);
                rot(head, 0.0F, 0.0F, sin(t) * 0.4F);
                move(body, x, y, 0.0F);
                move(wingR, x, y, 0.0F);
                move(wingL, x, y, 0.0F);
                move(tail, x, y, 0.0F);
            }

            // Crest rises by 0.4 per unit of stare plus aggro on top of a small idle sway; stare
            // 0.5 with aggro 0.5 adds 0.4 radians.
            rot(crest, sin(t * 0.2F) * 0.08F + (s.stare + s.aggro) * 0.4F, 0.0F, 0.0F);
            if (s.stare > 0.01F && alive) {
                // The parrot allows a wider camera turn, with camYaw clamped to -2.6..2.6 at 0.8
                // stare. The head tilts one way or the other depending on whether seed is above
                // 0.5.
                rot(head, 0.0F, clamp(s.camYaw, -2.6F, 2.6F) * s.stare * 0.8F, (s.seed > 0.5F ? 0.5F : -0.5F) * s.stare);
            }
            if (!alive) {
                // Over the first 10 death units, the eased limp value drops the wings by up to 0.6
                // and bows the head by 0.5.
                float limp = smooth(phase(s.death, 0.0F, 10.0F));
                rot(wingR, 0.0F, 0.0F, 0.6F * limp);
                rot(wingL, 0.0F, 0.0F, -0.6F * limp);
                rot(head, 0.5F * limp, 0.0F, 0.0F);
            }
        }
    }

    // ---- the Spirit -----------------------------------------------------

    /** The spirit: a small winged hoverer with two arms. */
    public static class Spirit extends BeastAnimator {
        /**
         * Distinct bits; dance and charge can both be set, and charge runs after dance.
         */
        public static final int FLAG_DANCE = 1;
        public static final int FLAG_CHARGE = 2;
        private ModelPart root;
        private ModelPart head;
        private ModelPart body;
        private ModelPart armR;
        private ModelPart armL;
        private ModelPart wingR;
        private ModelPart wingL;
        private ModelPart wisp;

        @Override
        protected void setupBeast() {
            root = b("root");
            head = b("head");
            body = b("body");
            armR = b("arm_r");
            armL = b("arm_l");
            wingR = b("wing_r");
            wingL = b("wing_l");
            wisp = o("x_wisp");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            // a is reused for body lean, wisp tilt and arm lift.
            float a = walkAmount(s);

            // fast shallow flutter, damped when dead
            float flutter = cos(t * 1.4F) * (float) Math.PI * 0.15F * (alive ? 1.0F : 0.2F);
            // Wings rest at a base yaw of 0.44. The flutter adds up to 0.15π and is cut to a fifth
            // when dead.
            rot(wingR, 0.0F, 0.44F + flutter, 0.0F);
            rot(wingL, 0.0F, -0.44F - flutter, 0.0F);
            // The root bob on sin(0.12 t) shifts the whole figure by up to 0.6.
            move(root, 0.0F, sin(t * 0.12F) * 0.6F, 0.0F);
            rot(body, 0.2F * a, 0.0F, 0.0F);
            rot(wisp, 0.3F * a + sin(t * 0.20F) * 0.1F, 0.0F, sin(t * 0.17F) * 0.1F);
            rot(head, pitch * (alive ? 1.0F : 0.0F), yaw * (alive ? 1.0F : 0.0F), 0.0F);

            // arms sway, and lift as it moves
            float sway = sin(t * 0.10F) * 0.1F;
            rot(armR, sway - 0.2F * a, 0.0F, 0.1F);
            rot(armL, -sway - 0.2F * a, 0.0F, -0.1F);
            // holding something out
            float hold = clamp(s.pose, 0.0F, 1.0F);
            // hold is pose clamped to 0..1; at 1 both arms pitch by -1 radian and yaw 0.3 in
            // opposite directions.
            rot(armR, -1.0F * hold, 0.3F * hold, 0.0F);
            rot(armL, -1.0F * hold, -0.3F * hold, 0.0F);

            // Dance turns the root by pose2 full turns: pose2 0.25 gives a quarter turn, π/2
            // radians.
            if (s.has(FLAG_DANCE)) {
                // spinning and bobbing
                rot(head, 0.0F, 0.0F, sin(t * 0.5F) * 0.3F);
                rot(root, 0.0F, s.pose2 * 2.0F * (float) Math.PI, 0.0F);
                rot(armR, -0.8F + sin(t * 0.5F) * 0.4F, 0.0F, 0.6F);
                rot(armL, -0.8F - sin(t * 0.5F) * 0.4F, 0.0F, -0.6F);
            }
            // Charge raises the right arm to -2.4 and leans the body forward by 0.3.
            if (s.has(FLAG_CHARGE)) {
                // right arm raised, leaning in
                rot(armR, -2.4F, 0.0F, 0.0F);
                rot(body, 0.3F, 0.0F, 0.0F);
            }
            if (s.stare > 0.01F && alive) {
                rot(head, 0.0F, clamp(s.camYaw, -1.2F, 1.2F) * 0.6F * s.stare, (s.seed > 0.5F ? 0.35F : -0.35F) * s.stare);
            }
            // The death window is 15 units here, longer than the bat's and parrot's 10, so the
            // slump is slower.
            if (!alive) {
                float fade = smooth(phase(s.death, 0.0F, 15.0F));
                rot(root, 0.4F * fade, 0.0F, 0.0F);
                rot(head, 0.5F * fade, 0.0F, 0.0F);
            }
        }
    }

    // ---- the Phantom ---------------------------------------------------

    /** The phantom, flapping with its pose value. */
    public static class Phantom extends BeastAnimator {
        private ModelPart wingR;
        private ModelPart wingL;
        private ModelPart tipR;
        private ModelPart tipL;
        private ModelPart tailBase;
        private ModelPart tailTip;
        private ModelPart head;

        @Override
        protected void setupBeast() {
            wingR = b("wing_r");
            wingL = b("wing_l");
            tipR = o("wing_tip_r");
            tipL = o("wing_tip_l");
            tailBase = o("tail_base");
            tailTip = o("tail_tip");
            head = b("head");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            // pose times 7.448451 is taken as degrees and converted to radians by 0.017453292
            // (π/180); pose 10 gives about 74.5 degrees, or 1.30 radians.
            float f = s.pose * 7.448451F * 0.017453292F;
            boolean alive = s.death <= 0.0F;
            // Amplitude is 16 degrees (about 0.279 radians), cut to 30% (about 0.084) when dead.
            float amp = 16.0F * 0.017453292F * (alive ? 1.0F : 0.3F);
            rot(wingR, 0.0F, 0.0F, -cos(f) * amp);
            rot(wingL, 0.0F, 0.0F, cos(f) * amp);
            // Tips lag the wings by 0.6 radians of phase and swing 1.3 times as wide.
            rot(tipR, 0.0F, 0.0F, -cos(f - 0.6F) * amp * 1.3F);
            rot(tipL, 0.0F, 0.0F, cos(f - 0.6F) * amp * 1.3F);

            // Tail pitch runs from 0 to -10 degrees at twice the wing frequency, and both segments
            // take the same angle.
            rot(tailBase, -(5.0F + cos(f * 2.0F) * 5.0F) * 0.017453292F, 0.0F, 0.0F);
            rot(tailTip, -(5.0F + cos(f * 2.0F) * 5.0F) * 0.017453292F, 0.0F, 0.0F);
            rot(head, sin(s.time * 0.1F) * 0.05F, 0.0F, 0.0F);

            if (s.stare > 0.01F && alive) {
                rot(head, -0.2F * s.stare, clamp(s.camYaw, -0.8F, 0.8F) * 0.5F * s.stare, 0.0F);
            }
        }
    }

    // ---- the Ghast ------------------------------------------------------

    /** The ghast: drifting tentacles under a bobbing body. */
    public static class Ghast extends BeastAnimator {
        private ModelPart body;
        private java.util.List<ModelPart> tentacles;
        private java.util.List<ModelPart> tips;

        @Override
        protected void setupBeast() {
            body = b("body");
            // Every name starting with tentacle_tip_ also starts with tentacle_, so removeAll
            // strips the tips out of tentacles and the two loops never pose the same part.
            this.tentacles = m.bonesStartingWith("tentacle_");
            this.tips = m.bonesStartingWith("tentacle_tip_");
            this.tentacles.removeAll(tips);
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            // tentacles calm down while it stares
            float still = 1.0F - s.stare * 0.7F;

            // still is 1 minus 0.7 times stare, so a full stare leaves 30% of the drift. Each
            // tentacle is offset in phase by its index, and dead ones drift at half size.
            for (int i = 0; i < tentacles.size(); i++) {
                ModelPart tentacle = tentacles.get(i);
                float drift = (0.4F + sin(t * 0.3F + i) * 0.2F) * still;
                rot(tentacle, drift * (alive ? 1.0F : 0.5F), 0.0F, 0.0F);
            }
            for (int i = 0; i < tips.size(); i++) {
                // Tips lag their tentacles by 0.8 radians and scale by still only.
                rot(tips.get(i), (0.2F + sin(t * 0.3F + i - 0.8F) * 0.3F) * still, 0.0F, 0.0F);
            }

            // Slow body bob of up to 0.4 on sin(0.05 t).
            move(body, 0.0F, sin(t * 0.05F) * 0.4F, 0.0F);
            rot(body, pitch * 0.3F * (alive ? 1.0F : 0.0F), yaw * 0.3F * (alive ? 1.0F : 0.0F), 0.0F);

            if (s.stare > 0.01F && alive) {
                rot(body, 0.0F, clamp(s.camYaw, -1.0F, 1.0F) * 0.4F * s.stare, sin(t * 2.3F) * 0.01F * s.stare);
            }
            // A hurt value above zero bows the body back by up to 0.15, eased through smooth.
            if (s.hurt > 0.0F && alive) {
                rot(body, -0.15F * smooth(s.hurt), 0.0F, 0.0F);
            }
        }
    }

    // ---- the Blaze ------------------------------------------------------

    /** The blaze: twelve rods in three rings orbiting the head. */
    public static class Blaze extends BeastAnimator {
        /**
         * Three rings of four: indices 0 to 3, 4 to 7 and 8 to 11.
         */
        private final ModelPart[] rod = new ModelPart[12];
        private ModelPart head;

        @Override
        protected void setupBeast() {
            // Parts are named rod_0 through rod_11.
            for (int i = 0; i < 12; i++) {
                rod[i] = b("rod_" + i);
            }
            head = b("head");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            // rods spin faster with aggro, slow down when dead
            float spin = alive ? 1.0F + s.aggro * 0.8F : 0.3F;

            // spin is 1 + 0.8 aggro while alive (aggro 1 gives 1.8) and a fixed 0.3 when dead; it
            // scales all three ring speeds. The first ring's start angle comes from pace, and the
            // other two rings use a fixed offset plus time.
            float angle = pace(s, 0, -0.31415927F * spin);
            for (int i = 0; i < 4; i++) {
                set(rod[i], cos(angle) * 9.0F, -2.0F + cos((i * 2 + t) * 0.25F), sin(angle) * 9.0F);
                // Adding π/2 after each rod spaces a ring's four rods 90 degrees apart, at radius
                // 9, 7 and 5 for the three rings.
                angle += (float) Math.PI / 2.0F;
            }
            // The second ring turns at 0.03π per time unit times spin; the third turns at 0.05π
            // the other way.
            angle = 0.7853982F + t * (float) Math.PI * 0.03F * spin;
            for (int i = 4; i < 8; i++) {
                set(rod[i], cos(angle) * 7.0F, 2.0F + cos((i * 2 + t) * 0.25F), sin(angle) * 7.0F);
                angle += (float) Math.PI / 2.0F;
            }
            angle = 0.47123894F + t * (float) Math.PI * -0.05F * spin;
            for (int i = 8; i < 12; i++) {
                // Dead rods in the third ring sink by up to 8 units over the 0 to 14 death window.
                float sag = alive ? 0.0F : smooth(phase(s.death, 0.0F, 14.0F)) * 8.0F;
                set(rod[i], cos(angle) * 5.0F, 11.0F + cos((i * 1.5F + t) * 0.5F) + sag, sin(angle) * 5.0F);
                angle += (float) Math.PI / 2.0F;
            }

            rot(head, pitch * (alive ? 1.0F : 0.0F), yaw * (alive ? 1.0F : 0.0F), 0.0F);
            if (s.stare > 0.01F && alive) {
                rot(head, 0.0F, clamp(s.camYaw, -1.2F, 1.2F) * 0.6F * s.stare, 0.0F);
            }
        }

        /**
         * Writes the position fields directly, replacing any earlier offset on the rod.
         */
        private static void set(ModelPart p, float x, float y, float z) {
            p.x = x;
            p.y = y;
            p.z = z;
        }
    }

    // ---- the Breeze -----------------------------------------------------

    /** The breeze: three wind bodies turning at their own speeds, rods spinning in its core. */
    public static class Breeze extends BeastAnimator {
        private ModelPart head;
        private ModelPart rods;
        private ModelPart windBottom;
        private ModelPart windMid;
        private ModelPart windTop;
        private ModelPart body;

        @Override
        protected void setupBeast() {
            body = b("body");
            head = b("head");
            rods = b("rods");
            windBottom = b("wind_bottom");
            windMid = b("wind_mid");
            windTop = b("wind_top");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;

            // the wind bodies chase each other at different speeds
            rot(windBottom, 0.0F, t * 0.35F, 0.0F);
            // Bottom turns at 0.35 per time unit, middle at 0.15 the opposite way and top at 0.22,
            // so their relative angles never repeat in step.
            rot(windMid, 0.0F, -t * 0.15F, 0.0F);
            rot(windTop, 0.0F, t * 0.22F, 0.0F);

            // Middle and top wander in x and z on sines of unrelated rates, by up to 0.6 and 1.0
            // units.
            move(windMid, sin(t * 0.21F) * 0.6F, 0.0F, cos(t * 0.17F) * 0.6F);
            move(windTop, sin(t * 0.13F + 1.0F) * 1.0F, 0.0F, cos(t * 0.19F) * 1.0F);
            rot(rods, 0.0F, t * 0.12F, 0.0F);

            move(body, 0.0F, sin(t * 0.10F) * 0.7F, 0.0F);
            rot(head, pitch * (alive ? 1.0F : 0.0F), yaw * (alive ? 1.0F : 0.0F), 0.0F);

            // shooting: it winds back, then snaps forward
            float shoot = s.anim[1];
            // Each anim slot counts as running when zero or above; a negative value skips its
            // block.
            if (shoot >= 0.0F) {
                // back rises over the 0 to 0.6 window and falls over 0.6 to 0.75, while snap rises
                // over that same window and falls over 0.9 to 1.4, so the wind-back hands over to
                // the snap.
                float back = smooth(phase(shoot, 0.0F, 0.6F)) * (1.0F - smooth(phase(shoot, 0.6F, 0.75F)));
                float snap = smooth(phase(shoot, 0.6F, 0.75F)) * (1.0F - smooth(phase(shoot, 0.9F, 1.4F)));
                rot(head, -0.6F * back + 0.4F * snap, 0.0F, 0.0F);
                rot(body, -0.2F * back + 0.15F * snap, 0.0F, 0.0F);
            }
            // slides: lean, and the top wind body shears with it
            float slide = Math.max(s.anim[2], s.anim[3]);
            // The larger of slots 2 and 3 drives the slide, and slot 2 alone picks direction. With
            // anim[2] = -1 and anim[3] = 0.3, slide is 0.3 and the lean and shear are negative.
            if (slide >= 0.0F) {
                float k = smooth(phase(slide, 0.0F, 0.2F)) * (1.0F - smooth(phase(slide, 0.6F, 1.0F)));
                rot(body, (s.anim[2] >= 0.0F ? 0.35F : -0.35F) * k, 0.0F, 0.0F);
                move(windTop, 0.0F, 0.0F, (s.anim[2] >= 0.0F ? 2.0F : -2.0F) * k);
            }
            // At full k, the top wind body scales to 1.25 and the middle to 1.15, and the head
            // tips back 0.3.
            if (s.anim[4] >= 0.0F) { // swelling
                float k = smooth(phase(s.anim[4], 0.0F, 1.0F));
                scale(windTop, 1.0F + k * 0.25F);
                scale(windMid, 1.0F + k * 0.15F);
                rot(head, -0.3F * k, 0.0F, 0.0F);
            }
            if (s.anim[5] >= 0.0F) { // lift, with the top wind body shrinking
                // Lift raises the body by up to 3 and shrinks the top body to 0.8 at its peak.
                float k = smooth(phase(s.anim[5], 0.0F, 0.4F)) * (1.0F - smooth(phase(s.anim[5], 0.6F, 1.0F)));
                move(body, 0.0F, 3.0F * k, 0.0F);
                scale(windTop, 1.0F - 0.2F * k);
            }

            if (s.stare > 0.01F && alive) {
                rot(head, 0.0F, clamp(s.camYaw, -1.2F, 1.2F) * 0.6F * s.stare, 0.0F);
            }
            if (!alive) {
                // Over 16 death units, the upper wind bodies shrink to 30% and the body drops by
                // up to 8.
                float k = smooth(phase(s.death, 0.0F, 16.0F));
                scale(windTop, 1.0F - k * 0.7F);
                scale(windMid, 1.0F - k * 0.7F);
                move(body, 0.0F, 8.0F * k, 0.0F);
            }
        }
    }
}
