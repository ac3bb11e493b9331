/*
 * Drives the bone poses of two creature models every frame from a CreepyRenderState: Reborn, a
 * figure with shears, a tentacle, two chain whips, petals and a coat, and Pod, a small pulsing
 * bud. Both extend CreatureAnimator, look up named ModelParts in setup() and pose them in
 * animate(). Reborn.animate first resets a set of scalar pose fields (shear opening, lips, bloom,
 * jaw, chain extension, tentacle curl, wither). It then lays down a walk cycle and lets at most
 * one scripted move chosen by s.move change bones and fields, before the attack swing or death
 * pose. Finally the apply methods turn those fields into rotations, scales and visibility. Pod
 * takes one of three branches, dying, dormant or pulsing, based on s.dying and s.special.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.entity.GardenerReborn;

/** Animators for the Reborn gardener and its Pod. */
public final class RebornAnimators {

    /**
     * Only holds the two nested animators and the shared wrap helper; the private constructor
     * keeps it from being instantiated.
     */
    private RebornAnimators() {}

    /**
     * One full turn in radians; wrap() and the spin moves count whole rotations with it.
     */
    private static final float TAU = (float)Math.PI * 2f;
    private static final float PI = (float)Math.PI;

    /** wraps an angle onto [-PI,PI] */
    private static float wrap(float a) {
        // Java's % keeps the sign of the dividend, so the remainder lies strictly inside (-TAU,
        // TAU) and a single correction of one TAU is enough. Example: 4 stays 4, exceeds PI and
        // becomes about -2.283; -4 stays -4 and becomes about 2.283; 7 becomes about 0.717 and is
        // returned as is.
        a %= TAU;
        if (a > PI) a -= TAU;
        else if (a < -PI) a += TAU;
        return a;
    }

    /**
     * Reborn's per-frame pose. The float and boolean fields below carry values from the walk and
     * move code to the apply methods, which turn them into bone transforms at the end of animate.
     */
    public static final class Reborn extends CreatureAnimator {

        /**
         * Bones found by name with b(); they are null until setup() has run.
         */
        private ModelPart hips, torso, chest, neck, head, jaw, hat, legR, legL, shinR, shinL, footR, footL,
                armR, foreR, handR, shears, bladeA, bladeB, armL, hook, hook1, hook2, bladeB2, whipA, whipB;
        /**
         * Array lengths match the setup() loops: 11 tentacle joints and 8 links per chain, indexed
         * 0 to 7 by chain().
         */
        private final ModelPart[] tent = new ModelPart[11], chainA = new ModelPart[8], chainB = new ModelPart[8];
        private final ModelPart[] lip = new ModelPart[4], sp = new ModelPart[10], spTip = new ModelPart[10];
        private final ModelPart[] bp = new ModelPart[7], bpTip = new ModelPart[7], hp = new ModelPart[3];
        private final ModelPart[] moss = new ModelPart[4], chin = new ModelPart[3], finger = new ModelPart[4];
        /**
         * Coat tail, flaps, sides, ribs and frill leaves are posed last in applyFrame; index 0 of
         * each side array takes the names ending in r, index 1 those ending in l, following the
         * sides array in setup().
         */
        private ModelPart coatTail;
        private final ModelPart[] coatFlap = new ModelPart[2], coatSide = new ModelPart[2];
        private final ModelPart[][] rib = new ModelPart[2][4];
        private final ModelPart[] fpetal = new ModelPart[5];

        /**
         * Pose channels rebuilt at the start of every animate call; moves add to or overwrite
         * them, and the apply methods read them afterwards. spinA and spinB are not reset: only
         * whip() writes them, and chain() reads them only when a chain is extended, which also
         * happens only in whip().
         */
        private float open, lips, bloom, jawOpen, extA, extB, lagA, lagB, whirlA, whirlB, spinA, spinB;
        /**
         * curl drives the tentacle (positive coils, negative straightens the far half), backPetals
         * scales the back ring, and wither folds and shrinks the flower during death.
         */
        private float backPetals, curl, wither;
        /**
         * Blade visibility flags; the phase picks blade B or B2, and tear() overrides that by
         * tick.
         */
        private boolean showA, showB, showB2;
        /** scale of the shears while they grow back in (0 hidden → 1 full); 1 otherwise */
        private float shearsGrow;

        @Override protected void setup() {
            // Each lookup fills one field or array slot, and every loop bound equals the length of
            // the array it fills.
            hips = b("hips"); torso = b("torso"); chest = b("chest"); neck = b("neck");
            head = b("head"); jaw = b("jaw"); hat = b("hat");
            legR = b("leg_r"); legL = b("leg_l"); shinR = b("shin_r"); shinL = b("shin_l");
            footR = b("foot_r"); footL = b("foot_l"); armR = b("arm_r"); foreR = b("fore_r");
            handR = b("hand_r"); shears = b("shears"); bladeA = b("blade_a"); bladeB = b("blade_b");
            armL = b("arm_l");
            hook = b("tent_hook"); hook1 = b("tent_hook_1"); hook2 = b("tent_hook_2");
            bladeB2 = b("blade_b2"); whipA = b("whip_a"); whipB = b("whip_b");
            for (int i = 0; i < 11; i++) tent[i] = b("tent_" + i);
            for (int i = 0; i < 8; i++) { chainA[i] = b("chain_a_" + i); chainB[i] = b("chain_b_" + i); }
            // Lip slots follow this name order; applyLips gives slots 0 and 1 opposite pitch and
            // slots 2 and 3 opposite yaw.
            String[] lipNames = {"clip_t", "clip_b", "clip_r", "clip_l"};
            for (int i = 0; i < 4; i++) {
                lip[i] = b(lipNames[i]); moss[i] = b("hat_moss_" + i); finger[i] = b("finger_r" + i);
            }
            for (int i = 0; i < 10; i++) { sp[i] = b("spetal_" + i); spTip[i] = b("spetal_" + i + "_tip"); }
            for (int i = 0; i < 7; i++) { bp[i] = b("bpetal_" + i); bpTip[i] = b("bpetal_" + i + "_tip"); }
            for (int i = 0; i < 3; i++) { hp[i] = b("hpetal_" + i); chin[i] = b("chin_root_" + i); }
            // Coat, rib and frill parts come from o() instead of b(); applyFrame checks the coat
            // and frill entries for null before posing them.
            coatTail = o("coat_tail");
            String[] sides = {"r", "l"};
            for (int s = 0; s < 2; s++) {
                coatFlap[s] = o("coat_flap_" + sides[s]);
                coatSide[s] = o("coat_side_" + sides[s]);
                for (int i = 0; i < 4; i++) rib[s][i] = o("rib_" + sides[s] + i);
            }
            for (int i = 0; i < 5; i++) fpetal[i] = o("fpetal_" + i + "_leaf");
        }

        /** no ground lift while dying or during the storm (7) and leap (8), which place the hips themselves */
        @Override protected boolean liftsOutOfGround(CreepyRenderState s) {
            return s.dying <= 0f && s.vanillaDeath <= 0f
                    && s.move != 7 && s.move != 8;
        }

        /**
         * The order of steps matters. Fields are reset, the walk is laid down, at most one move
         * adjusts it, then the attack swing and death are added. Only then do the apply methods
         * read the fields, so a field changed after its apply call has no effect this frame.
         */
        @Override public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            float t = s.time;
            boolean dying = s.dying > 0f;
            // Dying forces move 0, so no scripted move runs under the death pose; the attack swing
            // checks dying separately.
            int move = dying ? 0 : s.move;
            float mt = s.moveTime;
            // special is rounded and clamped to phases 1 to 3; for example, 0.3 gives 1, 2.4 gives
            // 2 and 5 gives 3.
            int phase = Math.max(1, Math.min(3, Math.round(s.special)));
            float aggro = s.aggro;
            float run = walkAmount(s);
            // Stride phase scaled by 0.55; applyFrame recomputes the same product for the coat
            // sides.
            float wp = s.walkPos * 0.55f;
            // Breath wave on pace channel 0 at rate 0.07 + 0.03·aggro, which is 0.10 at aggro 1;
            // applyFrame calls pace with the same channel and rate for the rib heave.
            float breathe = sin(pace(s, 0, 0.07f + 0.03f * aggro));

            // base presentation
            open = 0.08f + 0.06f * noise(t * 0.05f) + 0.35f * aggro * (float)Math.pow(Math.max(0f, sin(pace(s, 1, 0.09f))), 6);
            // Below phase 3 the lips stay shut. In phase 3 they idle slightly open, the bloom and
            // jaw get fixed extras, and the back petal ring is fully shown.
            lips = phase >= 3 ? 0.2f + 0.08f * breathe : 0f;
            bloom = 0.55f + 0.22f * breathe + 0.15f * aggro + (s.action == 1 ? 0.45f : 0f)
                    + (phase >= 3 ? 0.2f : 0f);
            jawOpen = 0.04f + 0.06f * noise(t * 0.04f + 3f) + (phase >= 3 ? 0.08f : 0f);
            // Reset every frame so a finished move leaves nothing behind; the moves use +=, so
            // without this their additions would pile up from frame to frame.
            extA = extB = 0f; lagA = lagB = 0f; whirlA = whirlB = 0f;
            backPetals = phase >= 3 ? 1f : 0f; curl = 0f; wither = 0f;
            // Blade B belongs to phase 1 and blade B2 to phase 2 and up; a shearsGrow of 1 skips
            // the regrowth scaling in applyShears.
            showA = true; showB = phase == 1; showB2 = phase >= 2; shearsGrow = 1f;

            // ---- base locomotion ----
            float sw = sin(wp) * run;
            rot(legR, -0.5f * sw, 0, 0);
            rot(legL, 0.5f * sw, 0, 0);
            // Each shin bends only on its half of the cycle. For example, cos(wp) = -1 bends the
            // right shin by 0.65·run and leaves the left straight.
            rot(shinR, Math.max(0f, -cos(wp)) * 0.65f * run, 0, 0);
            rot(shinL, Math.max(0f, cos(wp)) * 0.65f * run, 0, 0);
            rot(footR, 0.25f * sw, 0, 0);
            rot(footL, -0.25f * sw, 0, 0);
            // abs(cos) gives two dips of up to 0.9·run per stride cycle, one per footfall.
            move(hips, 0, -Math.abs(cos(wp)) * 0.9f * run, 0);
            rot(hips, 0, -0.08f * sw, 0.05f * sin(wp) * run);
            rot(torso, 0.08f * aggro + 0.05f * run + 0.03f * breathe, 0.1f * sw, -0.04f * sin(wp) * run);
            rot(chest, 0.06f * aggro - 0.03f * breathe, 0.04f * sw, 0);
            // the chest swells with each breath
            chest.xScale = 1f + 0.025f * breathe;
            chest.zScale = 1f + 0.03f * breathe;
            rot(armR, 0.3f * sw - 0.15f * aggro + 0.04f * sin(t * 0.06f), 0,
                    0.08f + 0.04f * sin(t * 0.05f));
            rot(foreR, -0.25f * aggro - 0.12f - 0.05f * breathe, 0, 0);
            // the left arm keeps drifting slowly
            rot(armL, 0.22f * run + 0.05f * sin(t * 0.05f), 0, -0.06f - 0.04f * sin(t * 0.045f));
            rot(neck, 0.08f * aggro, headYaw * 0.25f, 0);
            // the head twitches on three clocks
            rot(head, headPitch * 0.6f + twitch(t, 1.4f, 0.35f, 0.28f) - 0.05f * breathe,
                    headYaw * 0.6f + twitch(t + 3f, 1.9f, 0.3f, 0.3f),
                    twitch(t + 7f, 2.3f, 0.35f, 0.25f) + 0.05f * sin(t * 0.04f));
            // hat moss sways (more while walking), fingers tremble
            for (int i = 0; i < 4; i++) {
                // Moss strands are offset by i·1.7 so they do not move together, and their walk
                // term runs at twice the stride rate.
                rot(moss[i], 0.14f * sin(t * 0.08f + i * 1.7f) + 0.2f * run * sin(wp * 2 + i), 0,
                        0.1f * sin(t * 0.07f + i));
                rot(finger[i], 0.12f * noise(t * 0.07f + i * 2f), 0, 0);
            }
            for (int i = 0; i < 3; i++) {
                rot(chin[i], 0.15f * sin(t * 0.09f + i * 2.1f), 0, 0.1f * sin(t * 0.07f + i));
            }
            rot(hat, 0.03f * sin(t * 0.05f) - 0.05f * run * sin(wp * 2), 0, 0.03f * sin(t * 0.04f));

            // idle action 1: chest and head tilt back
            if (s.action == 1 && move == 0) {
                rot(chest, -0.08f, 0, 0.02f * sin(t * 1.5f));
                rot(head, -0.2f, 0, 0);
            }

            // Each case reshapes the base pose and the fields. mt counts ticks into the current
            // move and times every envelope inside it.
            switch (move) {
                case 1 -> arrive(s, t, mt);
                case 2 -> snap(t, mt, phase);
                case 3 -> sweep(mt);
                case 4 -> lattice(mt);
                case 5 -> pollen(t, mt);
                case 6 -> twin(mt);
                case 7 -> storm(t, mt);
                case 8 -> leap(mt);
                case 9 -> feed(t, mt, phase);
                case 10 -> call(mt);
                case 11 -> whip(s, t, mt);
                case 12 -> choir(t, mt);
                case 13 -> eclipse(t, mt);
                case 14 -> embrace(t, mt, phase);
                case 15 -> tear(t, mt);
                case 16 -> pour(t, mt);
                case 17 -> stagger(t, mt);
                default -> { }
            }

            // plain attack swing, only outside scripted moves
            if (s.attack > 0 && !dying && move == 0) {
                float sw2 = swing(s);
                rot(armR, -1.6f * sw2, 0, 0.15f * sw2);
                rot(chest, 0.15f * sw2, 0, 0);
                open += 0.5f * sw2;
            }
            // death composes on top of everything else
            if (dying) death(t, s.dying);

            // The apply calls come after all moves and death, so they read the final field values.
            // applyShears runs before applyChains, which is why applyChains also sets blade
            // visibility directly.
            applyShears();
            applyLips();
            applyPetals(s, t);
            applyTentacle(t, run);
            applyChains(t);
            // The jaw pitch is jawOpen clamped to 0 to 1.3, times 0.85, so at most about 1.1
            // radians.
            rot(jaw, clamp(jawOpen, 0f, 1.3f) * 0.85f, 0, 0);
            // coat, ribs and frill petals follow the final pose
            applyFrame(s, t, run);
        }

        /** Coat, ribcage and frill petals, composed after every move and the death pose. */
        private void applyFrame(CreepyRenderState s, float t, float run) {
            // The right leg's pitch drives flap 0 and the left leg's pitch drives flap 1; min(0,
            // ·) lets only negative leg pitch lift a flap.
            float fl = legR.xRot, fr = legL.xRot;
            // coat flaps trail behind each leg
            if (coatFlap[0] != null) {
                rot(coatFlap[0], Math.min(0f, fl) * 0.9f - 0.04f * run,
                        0, 0.04f * sin(t * 0.07f));
                rot(coatFlap[1], Math.min(0f, fr) * 0.9f - 0.04f * run,
                        0, -0.04f * sin(t * 0.07f + 1f));
            }
            if (coatTail != null) {
                // The tail lifts with run and with the larger positive leg pitch; legs at 0.3 and
                // -0.3 add 0.105.
                rot(coatTail, 0.06f + 0.1f * run + Math.max(0f, Math.max(fl, fr)) * 0.35f + 0.04f * sin(t * 0.06f),
                        0, 0.05f * sin(t * 0.05f) * (1f + run));
            }
            // coat sides lift outward while walking
            if (coatSide[0] != null) {
                rot(coatSide[0], 0.3f * Math.min(0f, fl), 0,
                        0.06f + 0.05f * run * Math.abs(sin(s.walkPos * 0.55f)));
                rot(coatSide[1], 0.3f * Math.min(0f, fr), 0,
                        -0.06f - 0.05f * run * Math.abs(sin(s.walkPos * 0.55f)));
            }
            // ribs part with the lips, the breath and the shears opening
            float l = clamp(lips, 0f, 1.3f);
            // Same pace channel and rate as the breath in animate, so the ribs heave with the
            // chest swell.
            float heave = sin(pace(s, 0, 0.07f + 0.03f * s.aggro));
            for (int i = 0; i < 2; i++) {
                float side = i == 0 ? -1f : 1f;
                for (int k = 0; k < 4; k++) {
                    // With side -1 for i = 0 and +1 for i = 1, the two rib rows yaw in mirror. The
                    // shear term counts only the part of open above 0.2, and rib k is scaled by 1
                    // + 0.1·k. Example: lips 1, heave 0 and open 0.2 give yaw 0.4 on rib 0 and
                    // 0.52 on rib 3.
                    rot(rib[i][k], 0, -side * (0.4f * l + 0.04f * heave
                            + 0.15f * clamp(open - 0.2f, 0f, 1f)) * (1f + 0.1f * k), 0);
                }
            }
            // frill petals fan with the bloom and fold as the jaw opens
            float b = clamp(bloom, 0f, 1.8f);
            for (int i = 0; i < 5; i++) {
                if (fpetal[i] != null) rot(fpetal[i],
                        -0.25f * (b - 0.6f) - 0.35f * clamp(jawOpen, 0f, 1f) + 0.05f * sin(t * 0.08f + i * 1.3f)
                            + 1.0f * wither, // withered petals fold in
                        0, 0);
            }
        }

        // ---- shared posing ----

        /** drop the hips {@code d}px and bend the legs so the feet stay on the ground */
        private void crouch(float d) {
            // Near-zero or negative depth returns before any bone is touched.
            if (d <= 0.001f) return;
            // Thigh -bend, shin +2·bend and foot -bend sum to zero, so the foot keeps its rest
            // angle while the hips drop d. For example, d = 5 gives cos 0.796 and bend ≈ 0.65, and
            // d = 2.5 gives bend ≈ 0.45. The clamp keeps acos defined once d passes 49, capping
            // bend at PI.
            float bend = (float)Math.acos(clamp(1f - d / 24.5f, -1f, 1f));
            move(hips, 0, d, 0);
            rot(legR, -bend, 0, 0);
            rot(legL, -bend, 0, 0);
            rot(shinR, 2f * bend, 0, 0);
            rot(shinL, 2f * bend, 0, 0);
            rot(footR, -bend, 0, 0);
            rot(footL, -bend, 0, 0);
        }

        /** kneel on the left knee with the right foot planted in front */
        private void kneel(float w) {
            if (w <= 0.001f) return;
            // The hips sink 9.8 per unit of weight; the left thigh and shin take equal and
            // opposite pitch, so they cancel along that leg.
            move(hips, 0, 9.8f * w, 0);
            rot(legL, -1.3f * w, 0, 0);   // left knee to the floor
            rot(shinL, 1.3f * w, 0, 0);
            rot(legR, 0.25f * w, 0, 0);
            rot(shinR, 1.45f * w, 0, 0);
            rot(footR, 0.4f * w, 0, 0);
        }

        /** counter-rotate the right hand by {@code k} of the arm pitch {@code armX} to keep the shears level */
        private void level(float armX, float k) { rot(handR, -armX * k, 0, 0); }

        private void applyShears() {
            // open is clamped to 1.2, and each blade yaws by 0.55·open in opposite directions;
            // open 1.1 spreads them to ±0.605. Wither adds a further splay and roll.
            float o = clamp(open, 0f, 1.2f);
            rot(bladeA, 0, o * 0.55f + 0.4f * wither, 0.3f * wither);
            rot(bladeB, 0, -o * 0.55f - 0.4f * wither, -0.3f * wither);
            // Visibility is rewritten from the flags every frame, so a blade hidden directly by
            // applyChains comes back once the flags reset and the chain retracts.
            bladeA.visible = showA;
            bladeB.visible = showB;
            bladeB2.visible = showB2;
            // growing shears: scale() is floored at 0.02, so near-zero means hidden
            if (shearsGrow < 0.999f) {
                shears.visible = shearsGrow > 0.02f;
                scale(shears, Math.max(0.02f, shearsGrow));
            }
        }

        /** the four mouth lips peel open */
        private void applyLips() {
            // Below an opening of 0.001 the method returns and leaves the lip bones as they are.
            float l = clamp(lips, 0f, 1.3f);
            if (l <= 0.001f) return;
            // Top and bottom lips pitch apart and side lips yaw apart, each also shifted; at l = 1
            // the top lip pitches -1.2 and moves by (0, -0.5, -0.3).
            rot(lip[0], -1.2f * l, 0, 0); move(lip[0], 0, -0.5f * l, -0.3f * l);
            rot(lip[1], 1.2f * l, 0, 0);  move(lip[1], 0, 0.5f * l, -0.3f * l);
            rot(lip[2], 0, 1.15f * l, 0); move(lip[2], -0.4f * l, 0, -0.2f * l);
            rot(lip[3], 0, -1.15f * l, 0); move(lip[3], 0.4f * l, 0, -0.2f * l);
        }

        /** side petals swell and flutter, the back ring shows only with {@code backPetals},
         *  the head petals follow the bloom */
        private void applyPetals(CreepyRenderState s, float t) {
            float b = clamp(bloom, 0f, 1.8f);
            // flutter is a paced phase, not a sine; each petal samples it with its own offset.
            float flutter = pace(s, 2, 0.05f + 0.05f * s.aggro);
            for (int i = 0; i < 10; i++) {
                float w = sin(flutter + i * 0.7f);
                // Example: bloom 0.55 and w = 0 give o = 0.55, a scale of 0.865 and a tip pitch of
                // -0.0225. The clamp keeps the scale within 0.4 to 1.25 before wither shrinks it.
                float o = b + 0.12f * w;
                scale(sp[i], clamp(0.7f + 0.3f * o, 0.4f, 1.25f) * (1f - wither)); // withering shrinks
                rot(spTip[i], -0.45f * (o - 0.5f) + 0.08f * w + 0.9f * wither, 0, 0); // ...and curls
                // Past wither 0.97 the side petals are also hidden, when their scale is already
                // under 4 percent.
                if (wither > 0.97f) sp[i].visible = false;
            }
            float bk = backPetals;
            for (int i = 0; i < 7; i++) {
                // With backPetals under 0.02 each back petal is hidden and its tip is skipped.
                // Otherwise the scale grows with both backPetals and the bloom; bk 1 and o 0.7
                // give 0.97.
                if (bk < 0.02f) { bp[i].visible = false; continue; }
                float w = sin(flutter * 0.8f + i * 0.9f);
                float o = b + 0.1f * w;
                scale(bp[i], bk * (0.9f + 0.1f * o));
                rot(bp[i], -0.22f * (o - 0.7f) + 0.04f * w, 0, 0);
                rot(bpTip[i], -0.3f * (o - 0.7f) + 0.07f * w, 0, 0);
            }
            for (int i = 0; i < 3; i++) rot(hp[i], -0.25f * (b - 0.5f) + 0.06f * sin(t * 0.07f + i * 2f)
                    + 0.8f * wither, 0, 0);
        }

        /** the tentacle: positive {@code curl} coils it, negative straightens the far half;
         *  the hooks grip with the curl */
        private void applyTentacle(float t, float run) {
            // Positive curl coils the tentacle: curl 6 gives in = 0.72, so joints 0 to 2 pitch
            // -0.216 and the rest -0.72. Negative curl straightens only joints 6 to 10, capped at
            // 0.35 from about curl -3.9.
            float in = Math.max(0f, curl) * 0.12f;
            float straight = Math.min(0.35f, Math.max(0f, -curl) * 0.09f);
            for (int i = 0; i < 11; i++) {
                float a = i / 10f;
                // base joints coil less; the far half straightens
                float c = -in * (i < 3 ? 0.3f : 1f) + (i >= 6 ? straight : 0f);
                // a runs from 0 to 1 along the tentacle, so the walk lean and side sway grow
                // toward the tip; the per-joint sine offsets make the idle wave travel along it.
                rot(tent[i], c + 0.05f * sin(t * 0.11f - i * 0.55f) + 0.06f * run * a, 0,
                        0.06f * sin(t * 0.08f - i * 0.6f) * (0.4f + a));
            }
            // Curl 0 gives a grip of 0.3, curl 4 reaches the 0.9 cap, and curl -2 or lower
            // releases it to 0.
            float grip = clamp(0.3f + 0.15f * curl, 0f, 0.9f);
            rot(hook, 0.1f * sin(t * 0.13f), 0, 0);
            rot(hook1, -0.2f * grip, 0, 0);
            rot(hook2, -0.25f * grip, 0, 0);
        }

        /** the chain whips: extension stretches the chain, whirl and spin turn its base, lag bends it */
        private void applyChains(float t) {
            // Chain B's idle sway is offset by 2 so the chains do not sway in step.
            chain(chainA, whipA, extA, lagA, whirlA, spinA, t, 0f);
            chain(chainB, whipB, extB, lagB, whirlB, spinB, t, 2f);
            // an extended chain replaces its blade
            if (extA > 0.3f) { showA = false; bladeA.visible = false; }
            if (extB > 0.3f) { showB2 = false; bladeB2.visible = false; }
        }

        private void chain(ModelPart[] c, ModelPart whip, float ext, float lag, float whirl, float spin,
                           float t, float off) {
            // Below an extension of 0.04 only the root link is hidden, and the rest of the chain
            // is left unposed.
            if (ext < 0.04f) { c[0].visible = false; return; }
            c[0].yScale = ext;
            rot(c[0], 1.45f * whirl, spin, 0);
            // Whirl adds to the bend, so a whirling chain leans even without swing lag.
            lag += 1.2f * whirl;
            // The whip tip is counter-scaled once the chain stretches past 1; whip() at full prep
            // and full swing gives ext 3.5 and a tip yScale of about 0.29.
            whip.yScale = ext < 1f ? 1f : 1f / ext;
            // lag bends the chain more toward the tip, plus idle sway
            for (int i = 1; i < 8; i++) {
                // Link i gets lag·0.06·i/7 of roll, so link 7 bends 0.06·lag and link 1 a seventh
                // of that. The idle sway is divided by the extension so a long chain sways less.
                rot(c[i], 0.04f * sin(t * 0.3f + i + off), 0,
                        lag * 0.06f * i / 7f + 0.05f * sin(t * 0.25f - i * 0.8f + off) / Math.max(1f, ext));
            }
            rot(whip, 0, 0, lag * 0.2f);
        }

        // ================= moves =================

        /** move 1 — arrival: curled spinning ball, twitching landing, kneel, shears grow back, roar.
         *  {@code moveParam} above 0.5 skips the first 60 ticks. */
        private void arrive(CreepyRenderState s, float t, float mt) {
            // k is the arrival's own clock; with moveParam above 0.5 mt 0 plays as tick 60, past
            // the airborne spins.
            float k = mt + (s.moveParam > 0.5f ? 60f : 0f);
            float fly = 20f;
            // ball fades over ticks 34 to 62, kn brings the kneel in over 44 to 64 and out over 72
            // to 94, hang keeps the head down until 86 to 104, and roar is shaped over ticks 106
            // to 125.
            float ball = 1f - smooth(phase(k, 34f, 62f));  // curled up
            float knit = env(k, fly, fly + 6f, 52f, 62f);
            float kn = smooth(phase(k, 44f, 64f)) * (1f - smooth(phase(k, 72f, 94f)));
            float hang = 1f - smooth(phase(k, 86f, 104f)); // the head lifts last
            float roar = env(k, 106f, 114f, 120f, 125f);

            // During the first 20 ticks the hips pitch through 2·TAU·k/20, wrapped into [-PI, PI];
            // k = 12 gives 2.4·PI, which wraps to about 1.257.
            if (k < fly) rot(hips, RebornAnimators.wrap(2f * TAU * k / fly), 0, 0); // two spins in the air
            move(hips, 0, 15.5f * ball, 0);
            rot(legR, -2.0f * ball, 0, 0.15f * ball);
            rot(legL, -2.0f * ball, 0, -0.15f * ball);
            rot(shinR, 2.4f * ball, 0, 0);
            rot(shinL, 2.4f * ball, 0, 0);
            rot(torso, 0.6f * ball, 0, 0);
            rot(chest, 0.5f * ball, 0, 0);
            rot(neck, 0.4f * ball, 0, 0);
            rot(head, 0.5f * ball + 0.55f * hang * (1f - ball), 0, 0);
            rot(armR, -0.9f * ball, 0, -0.8f * ball);
            rot(foreR, -1.2f * ball, 0, 0);
            rot(armL, -0.7f * ball, 0, 0.6f * ball);
            // Curl 6 at full ball coils the tentacle hard and puts the hook grip at its cap.
            curl += 6f * ball;
            // the body knits itself back together in twitches
            float j = knit * 1.3f;
            rot(armR, twitch(t, 1.2f, 0.6f, 0.3f) * j, 0, twitch(t + 1f, 1.5f, 0.6f, 0.25f) * j);
            rot(armL, twitch(t + 2f, 1.4f, 0.6f, 0.16f) * j, 0, twitch(t + 4f, 1.7f, 0.6f, 0.14f) * j);
            rot(head, twitch(t + 5f, 1.1f, 0.6f, 0.35f) * j, twitch(t + 6f, 1.4f, 0.6f, 0.35f) * j, 0);
            rot(legR, twitch(t + 8f, 1.6f, 0.5f, 0.22f) * j, 0, 0);
            rot(chest, twitch(t + 9f, 1.3f, 0.5f, 0.16f) * j, 0, twitch(t + 11f, 1.5f, 0.5f, 0.13f) * j);

            kneel(kn);
            rot(chest, 0.35f * kn * hang, 0, 0);
            rot(armR, 0.2f * kn, 0, 0.25f * kn);
            shearsGrow = smooth(phase(k, 86f, 102f));   // the shears grow back in
            // The shears flick open over ticks 96 to 108, as the regrowth finishes.
            open = lerp(env(k, 96f, 100f, 102f, 108f), open, 1f);

            // the roar: head thrown back
            rot(chest, -0.35f * roar, 0, 0);
            rot(head, -0.6f * roar, 0, 0);
            rot(armR, -0.2f * roar, 0, 0.6f * roar);
            rot(armL, 0, 0, -0.5f * roar);
            jawOpen = lerp(roar, jawOpen, 1.2f);
            // The flower stays nearly closed while curled or until it opens over ticks 60 to 100;
            // the roar then adds a full 1 of bloom.
            bloom = lerp(Math.max(ball, 1f - smooth(phase(k, 60f, 100f))), bloom, 0.1f) + 1f * roar;
        }

        /** move 2 — overhead shears snap; from phase 2 the left arm joins the strike. */
        private void snap(float t, float mt, int phase) {
            // at is the hit tick: wind covers ticks 0 to 15 and strike 13 to 28, overlapping so
            // the arm flows from the raise into the blow.
            int at = 14;
            float wind = env(mt, 0f, at - 2f, at - 1f, at + 1f);
            float strike = env(mt, at - 1f, at + 1f, at + 5f, 28f);
            // level() gets the arm pitch plus an extra wind term and cancels 90 percent of it,
            // keeping the shears close to level through the raise.
            float ax = -1.3f * wind - 1.5f * strike;
            rot(armR, ax, 0.4f * wind - (phase >= 2 ? 0.3f : 0f) * strike, 0.15f * wind);
            rot(foreR, -0.4f * wind + 0.1f * strike, 0, 0);
            level(ax - 0.4f * wind, 0.9f);
            rot(chest, -0.1f * wind + 0.2f * strike, 0.2f * wind - 0.15f * strike, 0);
            crouch(2.5f * strike);
            open = 1.1f * wind + 0.02f * sin(t * 2f) * wind; // shears open wide and chatter
            if (phase >= 2) {
                rot(armL, -1.2f * wind - 1.4f * strike, -0.3f * wind + 0.5f * strike, 0);
                // From phase 2 on, the left arm joins and negative curl straightens the tentacle
                // for the strike.
                curl -= 3f * (wind + strike);
            }
            bloom += 0.3f * strike;
            jawOpen += 0.35f * strike;
        }

        /** move 3 — wide crouching sweep, wound up to one side and swung through to the other. */
        private void sweep(float mt) {
            int at = 18;
            float wind = env(mt, 0f, at - 4f, at - 2f, at + 1f);
            float spin = env(mt, at - 2f, at + 2f, at + 6f, 38f);
            // yawc is +1.1 at full wind and -1.5 at full spin, so torso, chest and head swing from
            // one side through to the other; the head turns against the body.
            float yawc = 1.1f * wind - 1.5f * spin; // wind up one way, sweep through the other
            // Taking the larger envelope keeps the crouch and the arm spread steady during the
            // hand-off between wind and spin.
            float k = Math.max(wind, spin);
            crouch(5f * k);
            rot(torso, 0.15f * k, 0.4f * yawc, 0);
            rot(chest, 0.1f * k, 0.6f * yawc, 0);
            rot(armR, -0.5f * k, 0, 1.3f * k);
            rot(foreR, -0.2f * k, 0, 0);
            rot(armL, -0.3f * k, 0, -1.15f * k);
            curl += 2f * k;
            rot(head, 0.1f * k, -0.5f * yawc, 0);
            // open is overwritten rather than added to, so the idle and aggro opening do not show
            // during the sweep.
            open = 0.15f;
            bloom += 0.4f * spin;
        }

        /** move 4 — the shears raised overhead, then driven down into the ground. */
        private void lattice(float mt) {
            int at = 10;
            // lift covers ticks 0 to 11 and stab 8 to 54; the long stab tail keeps the shears
            // planted.
            float lift = env(mt, 0f, at - 3f, at - 2f, at + 1f);
            float stab = env(mt, at - 2f, at + 1f, 40f, 54f);
            rot(armR, -2.9f * lift - 1.35f * stab, 0, 0.2f * lift);
            rot(foreR, -0.3f * lift - 0.1f * stab, 0, 0);
            rot(handR, 1.4f * stab - 0.2f * lift, 0, 0);  // the hand points the shears down
            crouch(5f * stab);
            rot(torso, 0.3f * stab, 0, 0);
            rot(chest, 0.5f * stab - 0.15f * lift, 0, 0);
            rot(head, -0.55f * stab, 0, 0);
            rot(armL, -0.4f * stab, 0, -0.2f * stab);
            curl += 2f * stab;
            open = 0.05f;
            bloom += 0.5f * stab;
        }

        /** move 5 — a deep inhale, then a long exhale with the jaw wide. */
        private void pollen(float t, float mt) {
            // inhale covers ticks 0 to 21 and out 18 to 48. At full inhale the chest scale gains
            // 0.08 on top of the breath swell from animate.
            float inhale = env(mt, 0f, 16f, 18f, 21f);
            float out = env(mt, 18f, 21f, 42f, 48f);
            rot(chest, -0.3f * inhale + 0.2f * out, 0, 0);
            rot(neck, -0.3f * inhale + 0.15f * out, 0, 0);
            rot(head, -0.35f * inhale + 0.15f * out + 0.04f * sin(t * 2.1f) * out, 0.05f * sin(t * 1.3f) * out, 0);
            chest.xScale += 0.08f * inhale; chest.zScale += 0.08f * inhale; // the chest fills
            rot(armR, 0, 0, 0.25f * inhale);
            rot(armL, 0, 0, -0.25f * inhale);
            jawOpen = lerp(out, jawOpen, 1.1f + 0.06f * sin(t * 1.7f));
            bloom += 0.6f * inhale + 0.3f * out;
        }

        /**
         * Envelope for one cut around its hit tick, from 3 ticks before to 5 after; a hit at 20
         * spans ticks 17 to 25.
         */
        private float cut(float mt, int at) { return env(mt, at - 3f, at, at + 1f, at + 5f); }

        /** move 6 — both arms raised, three cuts at {@link GardenerReborn#TWIN_HITS}, then a two-armed slam. */
        private void twin(float mt) {
            // Only the first three entries of TWIN_HITS are read. sl is the slam tick: up covers 0
            // to 31, raise 29 to 37 and slam 35 to 52.
            int[] h = GardenerReborn.TWIN_HITS;
            final int sl = 36;
            float up = env(mt, 0f, 10f, sl - 8f, sl - 5f);
            float c1 = cut(mt, h[0]), c2 = cut(mt, h[1]), c3 = cut(mt, h[2]);
            float raise = env(mt, sl - 7f, sl - 3f, sl - 1f, sl + 1f), slam = env(mt, sl - 1f, sl + 1f, sl + 5f, 52f);
            float r = c1 + c3; // first and third cuts are right-handed
            // The right arm pitch rises with up, drops with each right-handed cut, rises again for
            // the raise and comes down in the slam; level() cancels half of it.
            float ax = -2.7f * up + 2.2f * r - 2.8f * raise - 0.9f * slam;
            rot(armR, ax, -0.5f * r, -0.3f * up);
            rot(foreR, -0.3f * up, 0, 0);
            level(ax, 0.5f);
            rot(armL, -2.5f * up + 1.5f * c2 - 2.7f * raise - 0.9f * slam, 0.5f * c2, 0.3f * up);
            // The tentacle uncoils to lift with the arms and coils on the left-handed cut and on
            // the slam.
            curl += -3f * (up + raise) + 2f * c2 + 3f * slam;
            // The chest yaw uses +c1, -c2 and +c3, so it twists toward the arm making each cut.
            rot(chest, 0.25f * (c1 + c2 + c3) - 0.2f * raise + 0.45f * slam, 0.3f * (c1 - c2 + c3), 0);
            rot(head, -0.2f * up + 0.2f * slam, 0, 0);
            crouch(6f * slam + 1.5f * (c1 + c2 + c3));
            open = 0f;
            bloom += 0.3f * up + 0.6f * slam;
            jawOpen += 0.5f * slam;
        }

        /** move 7 — rises into the air and spins while the flower blooms fully. */
        private void storm(float t, float mt) {
            // rise covers ticks 4 to 112, and at full rise the hips are offset by -10 in y; this
            // is why liftsOutOfGround excludes this move.
            float rise = env(mt, 4f, 22f, 104f, 112f);
            // six full turns of the hips over the move
            if (mt < 108f) rot(hips, 0, RebornAnimators.wrap(TAU * 6f * smooth(phase(mt, 18f, 108f))), 0);
            move(hips, 0, -10f * rise, 0);
            rot(legR, 0.3f * rise * sin(t * 0.3f), 0, 0.3f * rise);
            rot(legL, -0.3f * rise * sin(t * 0.3f), 0, -0.3f * rise);
            rot(shinR, 0.5f * rise, 0, 0);
            rot(shinL, 0.5f * rise, 0, 0);
            rot(armR, -0.2f * rise, 0, 1.25f * rise);
            rot(armL, 0.05f * rise, 0, -0.35f * rise);
            rot(chest, -0.15f * rise, 0, 0);
            rot(head, -0.3f * rise, 0, 0);
            jawOpen += 0.4f * rise;
            bloom = lerp(rise, bloom, 1.75f);
            open = 0.5f * rise;
        }

        /** move 8 — crouch, leap with arms thrown up, crouched landing. */
        private void leap(float mt) {
            // off is the takeoff tick and land the landing tick: coil covers 0 to 17, air 15 to 30
            // and down 29 to 44.
            int off = 16, land = 30;
            float coil = env(mt, 0f, off - 2f, off - 1f, off + 1f);
            float air = env(mt, off - 1f, off + 2f, land - 3f, land);
            float down = env(mt, land - 1f, land + 1f, land + 4f, 44f);
            // The crouch is deepest at the coil (8) and at the landing (7); in the air the legs
            // tuck through their own rotations.
            crouch(8f * coil + 7f * down);
            rot(chest, 0.5f * coil - 0.2f * air + 0.45f * down, 0, 0);
            rot(head, -0.4f * coil + 0.2f * air - 0.3f * down, 0, 0);
            float ax = 0.8f * coil - 2.8f * air - 1.2f * down;
            rot(armR, ax, 0, 0.1f * air);
            rot(handR, 1.0f * down, 0, 0);
            rot(armL, 0.6f * coil - 2.4f * air - 0.4f * down, 0, -0.3f * coil);
            rot(legR, -1.0f * air, 0, 0);
            rot(shinR, 1.4f * air, 0, 0);
            rot(legL, -0.6f * air, 0, 0);
            rot(shinL, 1.0f * air, 0, 0);
            curl += 3f * coil - 3f * air + 2f * down;
            bloom += 0.9f * air + 0.4f * down;
            jawOpen += 0.6f * air;
            open = 0.6f * air;
        }

        /** move 9 — the left arm and tentacle reach and haul in, then a bite and chewing;
         *  phase 3 also opens the lips. */
        private void feed(float t, float mt, int phase) {
            // grab is when the reach closes and eat is the bite. reach covers 0 to 18, haul 13 to
            // 30, gape 20 to 31, bite 24 to 36 and chew 30 to 48.
            int grab = 14, eat = 30;
            float reach = env(mt, 0f, grab - 2f, grab, grab + 4f);
            float haul = env(mt, grab - 1f, grab + 2f, eat - 4f, eat);
            float gape = env(mt, eat - 10f, eat - 2f, eat - 1f, eat + 1f);
            float bite = env(mt, eat - 6f, eat - 1f, eat + 1f, eat + 6f);
            float chew = env(mt, eat, eat + 3f, 42f, 48f);
            rot(armL, -1.5f * reach - 0.9f * haul, -0.2f * reach, 0);
            // Negative curl during the reach straightens the tentacle toward the target, and the
            // haul's positive term coils it back in.
            curl += -4f * reach + 4f * haul;
            rot(chest, 0.2f * reach + 0.35f * bite + 0.1f * chew, 0, 0);
            rot(head, -0.2f * reach + 0.3f * bite + 0.1f * chew * sin(t * 1.4f), 0.1f * chew * sin(t * 0.9f), 0);
            rot(armR, 0, 0, 0.3f * (reach + haul));
            // The jaw target combines the gape and a chewing term that swings between 0 and 0.5
            // times chew.
            jawOpen = lerp(Math.max(gape, chew), jawOpen, gape * 1.2f + chew * (0.25f + 0.25f * sin(t * 1.4f)));
            if (phase >= 3) lips += 0.7f * env(mt, eat - 10f, eat - 2f, eat + 1f, eat + 4f);
            bloom += 0.7f * chew;
        }

        /** move 10 — the left arm raised and slammed down, then a roar. */
        private void call(float mt) {
            // raise covers ticks 0 to 13, slam 10 to 36 and roar 12 to 36.
            float raise = env(mt, 0f, 9f, 10f, 13f), slam = env(mt, 10f, 13f, 26f, 36f);
            float roar = env(mt, 12f, 16f, 28f, 36f);
            rot(armL, -2.8f * raise - 0.6f * slam, 0, -0.2f * raise);
            curl += -3.5f * raise + 1.5f * slam;
            crouch(4f * slam);
            rot(chest, 0.35f * slam - 0.25f * roar, 0, 0);
            rot(head, -0.55f * roar, 0, 0);
            rot(armR, 0, 0, 0.5f * roar);
            jawOpen = lerp(roar, jawOpen, 1.15f);
            bloom += 0.9f * roar;
        }

        /** move 11 — both chains whirl overhead; chain A swings on the first and third beat of
         *  {@link GardenerReborn#WHIP_SWINGS}, chain B on the second. */
        private void whip(CreepyRenderState s, float t, float mt) {
            // Only three entries of WHIP_SWINGS are read, one per beat. Each swing envelope spans
            // 6 ticks before its beat to 7 after, and its progress ramps from 2 before to 4 after.
            int[] at = GardenerReborn.WHIP_SWINGS;
            float prep = env(mt, 2f, 14f, 54f, 62f);
            float[] sw = new float[3];
            float[] pr = new float[3]; // progress through each swing, 0 → 1
            for (int i = 0; i < 3; i++) {
                sw[i] = env(mt, at[i] - 6f, at[i] - 1f, at[i] + 3f, at[i] + 7f);
                pr[i] = smooth(phase(mt, at[i] - 2f, at[i] + 4f));
            }
            // Chain A takes the stronger of swings 0 and 2 together with that swing's progress, so
            // its arm follows whichever of its two beats is active.
            float sa = Math.max(sw[0], sw[2]), prA = sw[0] >= sw[2] ? pr[0] : pr[2];
            float sb = sw[1], prB = pr[1];
            // chains whirl while not swinging
            whirlA = prep * (1f - sa); whirlB = prep * (1f - sb);
            // The spin rate falls to zero at full swing, freezing the whirl while a chain strikes.
            // Chain B spins the other way, offset by 1.5.
            spinA = RebornAnimators.wrap(pace(s, 3, 0.75f * (1f - sa))); spinB = RebornAnimators.wrap(-pace(s, 4, 0.7f * (1f - sb)) + 1.5f);
            // a swinging chain stretches out
            extA = prep * (1f + 2.5f * sa); extB = prep * (1f + 2.5f * sb);
            rot(armR, -2.6f * whirlA - 1.45f * sa, sa * (1.3f - 2.6f * prA), 0.2f * whirlA);
            rot(foreR, -0.2f * prep, 0, 0);
            rot(armL, -2.4f * whirlB - 1.45f * sb, sb * (-1.3f + 2.6f * prB), -0.2f * whirlB);
            curl -= 3.5f * (sb + whirlB);
            // the chain trails behind mid-swing
            lagA = 3f * sa * sin(prA * (float)Math.PI);
            lagB = -3f * sb * sin(prB * (float)Math.PI);
            // the upper body twists with each swing
            float twist = 0.4f * sa * (1f - 2f * prA) - 0.4f * sb * (1f - 2f * prB);
            // twist changes sign halfway through each swing, going from +0.4 to -0.4 for chain A
            // and the reverse for chain B.
            rot(chest, 0.1f * (sa + sb) - 0.1f * prep, twist, 0);
            rot(torso, 0, 0.5f * twist, 0);
            rot(head, -0.2f * prep, 0, 0);
            crouch(3f * prep);
            bloom += 0.6f * prep;
            jawOpen += 0.3f * (sa + sb);
        }

        /** move 12 — gathers with arms spread and lips open, then a blast. */
        private void choir(float t, float mt) {
            // at is the blast tick: gather covers 0 to 32 and blast 29 to 46.
            int at = 30;
            float gather = env(mt, 0f, at - 4f, at - 1f, at + 2f);
            float blast = env(mt, at - 1f, at + 1f, at + 4f, 46f);
            // max keeps the phase 3 idle lips if they are already wider.
            lips = Math.max(lips, 1f * gather + 1.3f * blast);
            rot(chest, -0.35f * gather + 0.3f * blast, 0, 0.03f * sin(t * 3.1f) * gather);
            rot(torso, -0.15f * gather + 0.1f * blast, 0, 0);
            rot(head, -0.4f * gather + 0.25f * blast, 0, 0);
            rot(armR, 0.3f * gather, 0, 1.2f * gather + 0.4f * blast);
            rot(armL, 0.2f * gather, 0, -1.1f * gather - 0.4f * blast);
            curl -= 2f * gather;
            crouch(3f * blast);
            jawOpen = lerp(Math.max(gather, blast), jawOpen, 0.6f + 0.4f * blast);
            bloom += 0.8f * gather + 0.5f * blast;
        }

        /** move 13 — both arms lifted skyward, head back. */
        private void eclipse(float t, float mt) {
            // up covers ticks 0 to 60 and lifts both arms, with a slight tremble of the chest.
            float up = env(mt, 0f, 16f, 48f, 60f);
            rot(armR, -2.9f * up, 0, 0.45f * up);
            rot(armL, -2.7f * up, 0, -0.45f * up);
            curl -= 4f * up;
            rot(chest, -0.25f * up, 0, 0.04f * sin(t * 2.7f) * up);
            rot(neck, -0.2f * up, 0, 0);
            rot(head, -0.6f * up, 0, 0);
            jawOpen = lerp(up, jawOpen, 0.8f);
            lips += 0.5f * up;
            bloom = lerp(up, bloom, 1.7f);
            open = lerp(up, open, 0.9f);
        }

        /** move 14 — reach, then a long squeezing hold; the jaw opens wider the longer it holds. */
        private void embrace(float t, float mt, int phase) {
            int grab = 20;
            // end is 60 ticks after the grab, so hold covers 19 to 80 and want ramps over 20 to 80
            // without the smooth() used elsewhere.
            int end = grab + 60;
            float reach = env(mt, 0f, grab - 4f, grab - 1f, grab + 3f);
            float hold = env(mt, grab - 1f, grab + 3f, end - 6f, end);
            float want = phase(mt, grab, end); // grows over the hold
            // squeeze cycles between 0 and 1, pulsing the tentacle coil between 4.5 and 5.3 times
            // hold.
            float squeeze = 0.5f + 0.5f * sin(t * 0.5f);
            rot(armL, -1.4f * reach - 1.1f * hold, 0.4f * hold, 0);
            curl += -4f * reach + hold * (4.5f + 0.8f * squeeze);
            rot(armR, -1.2f * reach - 0.9f * hold, -0.3f * hold, 0);
            rot(chest, 0.2f * reach + 0.1f * hold, 0, 0);
            rot(head, 0.15f * hold, 0, 0.05f * sin(t * 0.3f) * hold);
            jawOpen = lerp(hold, jawOpen, 0.3f + 0.6f * want);
            // In phase 3 the lips open to hold·(0.4 + 0.6·want) and never close below their
            // current value.
            if (phase >= 3) lips = Math.max(lips, hold * (0.4f + 0.6f * want));
            bloom += 0.7f * hold;
            open = 0.5f * reach;
        }

        /** move 17 — reels back, then drops to one knee. */
        private void stagger(float t, float mt) {
            // reel covers ticks 0 to 9 and the kneel weight 3 to 34.
            float reel = env(mt, 0f, 3f, 5f, 9f);
            float k = env(mt, 3f, 9f, 24f, 34f);
            kneel(k);
            rot(chest, -0.4f * reel + 0.45f * k, 0, 0.05f * sin(t * 1.9f) * k);
            rot(head, -0.3f * reel + 0.5f * k, 0, 0);
            rot(armR, -0.35f * k, 0, 0.3f * k);
            rot(armL, -0.3f * k, 0, -0.15f * k);
            curl += 3f * k;
            open = lerp(k, open, 0.7f);
            bloom = lerp(k, bloom, 0.15f);
            jawOpen = lerp(k, jawOpen, 0.55f);
        }

        /** move 15 — grips and strains, then pulls the arms apart; blade B switches to blade B2 at tick 30. */
        private void tear(float t, float mt) {
            // grip covers ticks 0 to 32, strain 10 to 31, apart 29 to 50 and roar 8 to 30; shake
            // trembles the arms only while straining.
            float grip = env(mt, 0f, 8f, 28f, 32f);
            float strain = env(mt, 10f, 14f, 28f, 31f);
            float apart = env(mt, 29f, 32f, 42f, 50f);
            float roar = env(mt, 8f, 12f, 24f, 30f);
            float shake = 0.06f * sin(t * 2.3f) * strain;
            float ax = -1.1f * grip - 0.6f * apart;
            rot(armR, ax, -0.35f * grip, 1.0f * apart + shake);
            // level cancels 80 percent of the right arm pitch so the shears keep their angle.
            level(ax, 0.8f);
            rot(armL, -1.2f * grip - 0.5f * apart, 0.55f * grip, -1.0f * apart - shake);
            curl -= 2.5f * grip;
            rot(chest, 0.15f * grip - 0.35f * roar - 0.2f * apart, 0, 0);
            rot(head, -0.5f * roar, 0, 0);
            jawOpen = lerp(Math.max(roar, apart), jawOpen, 1.1f * roar + 0.5f * apart);
            open = 0.3f * strain;
            // The blade swap depends only on the tick, not the phase, and replaces the phase-based
            // flags for this move.
            showB = mt < 30f;
            showB2 = mt >= 30f;
            bloom += 0.8f * apart;
        }

        /** move 16 — hunches, then the back petals burst open with a roar. */
        private void pour(float t, float mt) {
            // hunch covers ticks 0 to 44, burst ramps over 36 to 46 and roar covers 38 to 68.
            float hunch = env(mt, 0f, 14f, 30f, 44f);
            float burst = smooth(phase(mt, 36f, 46f));
            float roar = env(mt, 38f, 44f, 58f, 68f);
            // The back petals stay hidden before tick 36 and then grow with burst, plus 0.18 times
            // a bump over ticks 42 to 56.
            backPetals = mt < 36f ? 0f : burst + 0.18f * bump(mt, 42f, 56f);
            rot(chest, 0.75f * hunch - 0.4f * roar, 0, 0.05f * sin(t * 2.9f) * hunch);
            rot(torso, 0.3f * hunch, 0, 0);
            rot(head, 0.5f * hunch - 0.6f * roar, 0, 0);
            rot(armR, -1.05f * hunch, 0, 0.9f * roar);
            rot(armL, -0.9f * hunch, 0, -0.8f * roar);
            crouch(4f * hunch);
            curl += 3f * hunch;
            jawOpen = lerp(roar, jawOpen, 1.2f);
            // The lips open over ticks 40 to 70, after the burst.
            lips += 0.8f * env(mt, 40f, 50f, 60f, 70f);
            bloom = lerp(hunch, bloom, 0.1f) + 1.2f * roar;
        }

        /** death — reels, sinks to the knees and slumps, the flower withers, then the body
         *  shrinks away and is hidden. */
        private void death(float t, float d) {
            // d is the dying counter. reel covers 0 to 20, knees 12 to 34, wilt 6 to 40, slump 30
            // to 70, fall 40 to 92 and gone 88 to 104.
            float reel = env(d, 0f, 4f, 10f, 20f);
            float knees = smooth(phase(d, 12f, 34f));
            float slump = smooth(phase(d, 30f, 70f));
            float wilt = smooth(phase(d, 6f, 40f));
            float fall = smooth(phase(d, 40f, 92f));
            float gone = smooth(phase(d, 88f, 104f));
            // The hips sink 11 for the knees and a further 14 while the body shrinks away.
            move(hips, 0, 11f * knees + 14f * gone, 0);
            rot(legR, 0.1f * knees, 0, 0.12f * knees);
            rot(legL, 0.1f * knees, 0, -0.12f * knees);
            rot(shinR, 1.5f * knees, 0, 0);
            rot(shinL, 1.5f * knees, 0, 0);
            rot(footR, 0.5f * knees, 0, 0);
            rot(footL, 0.5f * knees, 0, 0);
            rot(chest, -0.3f * reel + 0.8f * slump, 0, 0.04f * sin(t * 1.7f) * (1f - slump)); // quivering fades with the slump
            rot(torso, 0.3f * slump, 0, 0);
            rot(head, -0.4f * reel + 0.6f * slump, 0, 0.2f * slump);
            rot(armR, 0.25f * slump, 0, 0.1f * slump);
            rot(foreR, 0.2f * slump, 0, 0);
            rot(handR, 0.9f * wilt, 0, 0);
            rot(armL, 0.2f * slump, 0, -0.15f * slump);
            curl += 5f * slump;
            open = lerp(wilt, open, 0.9f);
            // wither follows the fall ramp, and the apply methods use it to shrink and curl the
            // petals, fold the frill and splay the blades. Back petals and lips shrink by the same
            // factor.
            wither = fall;
            backPetals *= 1f - fall;
            lips *= 1f - fall;
            bloom = lerp(fall, bloom, 0f);
            // The jaw gapes with the reel, then settles at half open as the body slumps.
            jawOpen = lerp(slump, 0.6f * reel + jawOpen, 0.5f);
            // shrink the whole body away, then hide it
            if (gone > 0.001f) {
                // Math.max matches the 0.02 floor of scale(), so the hips are hidden once gone
                // passes 0.97.
                scale(hips, Math.max(0.02f, 1f - gone));
                hips.visible = gone < 0.97f;
            }
        }
    }

    // ================= the Pod =================

    /** The Pod: spins slowly while {@code special} is 0; above that it pulses faster and
     *  opens its sepals as {@code special} rises to 1. On death it swells and collapses. */
    public static final class Pod extends CreatureAnimator {

        /**
         * pod is the body, with five sepal tips and four roots posed around it.
         */
        private ModelPart pod;
        private final ModelPart[] sepal = new ModelPart[5], root = new ModelPart[4];

        @Override protected void setup() {
            pod = b("pod");
            for (int i = 0; i < 5; i++) sepal[i] = b("sepal_" + i + "_tip");
            for (int i = 0; i < 4; i++) root[i] = b("pod_root_" + i);
        }

        @Override public void animate(CreepyRenderState s, float headYaw, float headPitch) {
            // r is special clamped to 0 to 1, so a negative special also takes the dormant branch.
            float t = s.time, r = clamp(s.special, 0f, 1f);
            // The dying branch returns early, so neither the dormant nor the pulsing pose applies
            // during death.
            if (s.dying > 0f) {
                float d = s.dying;
                float sw = smooth(phase(d, 0f, 3f));   // swells
                float go = smooth(phase(d, 3f, 9f));   // then collapses
                // At full collapse (sw and go both 1), x and z scale to 1.3·0.1 = 0.13 and y to
                // 1.2·0.05 = 0.06; the pod is hidden once go passes 0.97.
                pod.xScale = (1f + 0.3f * sw) * (1f - 0.9f * go);
                pod.zScale = pod.xScale;
                pod.yScale = (1f + 0.2f * sw) * (1f - 0.95f * go);
                pod.visible = go < 0.97f;
                for (int i = 0; i < 5; i++) rot(sepal[i], 1.6f * sw, 0, 0); // sepals blown open
                return;
            }
            // dormant: slow tumbling spin, roots swaying
            if (r <= 0f) {
                // The yaw is t·0.2 wrapped into [-PI, PI], so the slow spin stays bounded as time
                // grows.
                rot(pod, 0.25f * sin(t * 0.3f), RebornAnimators.wrap(t * 0.2f), 0.25f * cos(t * 0.3f));
                for (int i = 0; i < 5; i++) rot(sepal[i], 0.25f, 0, 0);
                for (int i = 0; i < 4; i++) rot(root[i], 0, 0, 0.3f * sin(t * 0.4f + i));
                return;
            }
            // the pulse quickens as special rises; close to 1 the pod trembles
            float every = Math.max(8f, 24f - 16f * r);
            // The sixth power of the positive sine lobe turns each pulse into a brief throb with a
            // pause after it.
            float beat = (float)Math.pow(Math.max(0f, sin(pace(s, 0, TAU / every))), 6);
            // near ramps over r 0.7 to 1 and adds a fast tremble to the pod's tilt.
            float near = smooth(phase(r, 0.7f, 1f));
            pod.xScale = 1f + 0.08f * beat + 0.05f * r;
            pod.zScale = pod.xScale;
            pod.yScale = 1f + 0.05f * beat + 0.03f * r;
            rot(pod, 0.04f * sin(t * 0.15f) * (0.3f + r) + 0.03f * sin(t * 2.5f) * near,
                    0f, 0.04f * cos(t * 0.13f) * (0.3f + r) + 0.03f * cos(t * 2.2f) * near);
            for (int i = 0; i < 5; i++) {
                // The sepals open from a pitch of 0.2 at low r to 1.5 at r = 1, plus up to 0.12
                // per throb.
                rot(sepal[i], 0.2f + 1.3f * r + 0.12f * beat + 0.05f * sin(t * 0.2f + i), 0, 0);
            }
            for (int i = 0; i < 4; i++) {
                // The roots sway slowly, each offset by its index, with a twitch on its own clock.
                rot(root[i], 0, 0, 0.08f * sin(t * 0.2f + i)
                        + twitch(t + i * 3f, 1.1f, 0.3f, 0.15f));
            }
        }
    }
}
