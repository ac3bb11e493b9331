/*
 * Poses every infected-human model from one animator class, Infected, which is keyed on an integer
 * kind; thin subclasses only fix the kind, and Host adds its own sac and growth parts. Each frame,
 * animate first dresses the model by toggling part visibility, then takes one exclusive branch for
 * corpses, the dying and the rise move. Otherwise it layers the walk, idle twitches, the per-kind
 * hold, the attack swing, the numbered move, an ambient act, wounds and secondary sway, in that
 * order. Mouth opening and tongue reach are summed into fields by those layers and applied once at
 * the end by mouth. animate reads the parts that setup looks up, so setup has to have run first.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.InfectedPolice;
import net.zensalio.entity.InfectedSoldier;

/** Animators for the infected humans, one kind id per profile. */
public final class FleshAnimators {
    /**
     * Kind ids passed to the Infected constructor; setup, dress, animate, holding, tool and the
     * armed and specops tests all compare against them, so each value must stay distinct. Host has
     * no id of its own and reuses RESEARCHER.
     */
    public static final int
        CIVILIAN = 0, POLICE = 1, SOLDIER = 2, FIREFIGHTER = 3,
        PARAMEDIC = 4, PHARMACIST = 5, WORKER = 6, OFFICER = 7,
        HEAVY = 8, RESEARCHER = 9, HAZMAT = 10, SPITTER = 11, CORPSE = 12,
        OPERATOR = 13, SNIPER = 14, BREACHER = 15, SQUAD_LEADER = 16,
        RESIDENT = 17, CD_WARDEN = 18;

    /**
     * Only a holder for the kind constants and the nested animators, so it is never instantiated.
     */
    private FleshAnimators() {}

    /** One animator for every infected kind. The shared walk, idle life and
     *  common moves apply to all; weapon holds and signature moves key on the kind. */
    public static class Infected extends CreatureAnimator {
        /**
         * Fixed once per instance by the subclass constructor; every per-kind switch, the armed
         * and specops tests and dress read it, so one instance always animates a single kind.
         */
        private final int kind;

        // ----- rig parts, looked up once in setup -----
        private Biped biped;
        /**
         * Mouth parts: the single jaw pitches while the split leaves jawR and jawL yaw apart, and
         * the tongue slides out; mouth poses all four. growth is scaled by the pulse in secondary.
         */
        private ModelPart jaw, jawR, jawL, tongue, growth;
        /**
         * Kit that dress shows or hides for civilians and residents by variant; hairLong, tie and
         * bag also get their sway in secondary.
         */
        private ModelPart hair, hairLong, tie, bag, hardhat;
        /**
         * gun and offhand are chosen per kind in setup and stay null for kinds left out of those
         * switches, yet crawl and other shared moves still rotate gun for every kind. drillBit
         * spins only in the worker's tool act, and tank sways for firefighter and hazmat.
         */
        private ModelPart gun, offhand, tank, drillBit;
        /**
         * The coat tails and mask are swapped by variant for researchers and corpses; handR is the
         * specops right hand that dress shows only when a real gun is held; sac belongs to the
         * spitter's hold, tool act and spit move.
         */
        private ModelPart coatTailR, coatTailL, mask, handR, sac;
        /**
         * Three tendrils of three segments each: [i][0] is the root, looked up as tendril_i, then
         * [i][1] and [i][2]; secondary gives the root the larger run lift and the outer segments
         * wider sway.
         */
        private final ModelPart[][] tendril = new ModelPart[3][3];
        /**
         * Fleshy pump and gun overlay for the specops rifles; buckshot slides pump back and aim
         * recoils and scales gunFlesh on its shot.
         */
        private ModelPart pump, gunFlesh;
        /**
         * Squad leader whip segments sway in gunReady, with whip2 swinging 1.4 times as far as
         * whip; broken twitches in gunReady and signal.
         */
        private ModelPart whip, whip2, broken;
        /** The Resident's blanket (variant 0). */
        private ModelPart blanket;
        /** Night-vision goggles on the operator. */
        private ModelPart nvg;
        /** Spurs that grow out during the mutation. */
        private final ModelPart[] spur = new ModelPart[3];

        /**
         * Copied from the pitch argument in animate before holding runs, because gunReady has no
         * pitch parameter and reads this field to aim the rifle.
         */
        private float pitchNow;              // last head pitch, for the rifle ready pose
        // mouth state, gathered across layers then applied once
        private float open, tongueOut, flatBack;

        /** Heavy cleaver hold: calm values (0-5), ready values (6-11), then off arm and ready roll. */
        static final float[] HV = {0.22F, 0.0F, 0.2F, -0.1F, 0.7F, 0.0F, -0.75F, -0.6F, 0.1F, -1.0F, -2.0F, 0.45F,
                -1.1F, 0.55F, -0.1F, -0.8F, 0.35F};

        /**
         * The kind is final, so one instance animates exactly one kind for its whole life.
         */
        public Infected(int kind) { this.kind = kind; }

        /**
         * Each of these subclasses only supplies its kind constant to the Infected constructor and
         * adds no behaviour of its own.
         */
        public static final class Civilian extends Infected { public Civilian() { super(CIVILIAN); } }
        public static final class Police extends Infected { public Police() { super(POLICE); } }
        public static final class Soldier extends Infected { public Soldier() { super(SOLDIER); } }
        public static final class Firefighter extends Infected { public Firefighter() { super(FIREFIGHTER); } }
        public static final class Paramedic extends Infected { public Paramedic() { super(PARAMEDIC); } }
        public static final class Pharmacist extends Infected { public Pharmacist() { super(PHARMACIST); } }
        public static final class Worker extends Infected { public Worker() { super(WORKER); } }
        public static final class Officer extends Infected { public Officer() { super(OFFICER); } }
        public static final class Heavy extends Infected { public Heavy() { super(HEAVY); } }
        public static final class Researcher extends Infected { public Researcher() { super(RESEARCHER); } }
        public static final class Hazmat extends Infected { public Hazmat() { super(HAZMAT); } }
        public static final class Spitter extends Infected { public Spitter() { super(SPITTER); } }
        public static final class Operator extends Infected { public Operator() { super(OPERATOR); } }
        public static final class Sniper extends Infected { public Sniper() { super(SNIPER); } }
        public static final class Breacher extends Infected { public Breacher() { super(BREACHER); } }
        public static final class SquadLeader extends Infected { public SquadLeader() { super(SQUAD_LEADER); } }
        public static final class Resident extends Infected { public Resident() { super(RESIDENT); } }
        public static final class CdWarden extends Infected { public CdWarden() { super(CD_WARDEN); } }
        public static final class Corpse extends Infected { public Corpse() { super(CORPSE); } }

        /** The host: a researcher body with a pulsing sac, neck growth and
         *  three growths. During move 61 the torso fits, the sac swells and
         *  finally bursts. */
        public static final class Host extends Infected {
            /**
             * These fields hide the same-named sac and growth of Infected, so Host's setup and
             * animate pose the host_ parts, while the inherited code keeps posing the parent's own
             * lookups of sac and growth.
             */
            private ModelPart sac, chest, torso, head, neckGrowth;
            private final ModelPart[] growth = new ModelPart[3];

            /**
             * Built with the researcher kind, so it inherits the researcher dressing, syringe,
             * idle hold, tool act and attack choice.
             */
            public Host() { super(RESEARCHER); }

            @Override
            protected void setup() {
                // super.setup runs first so the shared Biped and the parent parts exist before the
                // host parts are looked up on top.
                super.setup();
                sac = o("host_sac");
                chest = o("chest");
                torso = o("torso");
                head = o("head");
                neckGrowth = o("host_neck_growth");
                for (int i = 0; i < 3; i++) growth[i] = o("host_growth_" + i);
            }

            @Override
            public void animate(CreepyRenderState s, float yaw, float pitch) {
                // The whole inherited pose is applied first; the fit, sac and growth work below
                // comes after it within the same frame.
                super.animate(s, yaw, pitch);
                float t = s.time;

                // Variant 1 shows the sac already burst from the start, and death no longer drives
                // the swell for it.
                final boolean beseech = s.variant == 1;
                // how far into the growth move (61) we are, -1 outside it
                final float dur = 30.0F;
                // Move 61 has no case in the parent's move switch and no entry in moveLength, so
                // only this class animates it. gt equals growT, and -1 marks frames outside the
                // move.
                final float growT = s.move == 61 ? s.moveTime : -1.0F;
                final float gt = growT >= 0 ? growT : -1.0F;
                // fit ramps in over ticks 2 to 8 of the growth move and swell over ticks 4 to 30;
                // outside the move both stay 0.
                final float fit = gt >= 0 ? smooth(phase(gt, 2.0F, 8.0F)) : 0.0F;
                float swell = gt >= 0 ? smooth(phase(gt, 4.0F, dur)) : 0.0F;
                // While dying, unless beseeching, swell is recomputed from the death time over
                // ticks 2 to 14, replacing whatever the growth move gave.
                if (s.dying > 0.0F && !beseech) swell = smooth(phase(s.dying, 2.0F, 14.0F));
                // the sac has burst: variant 1, a finished growth, or far enough into death
                final boolean splat = beseech || gt >= dur || s.dying >= 14.0F;

                if (fit > 0) {
                    // shake is a jerk pulse scaled by fit, so it vanishes outside move 61; torso,
                    // chest and head apply it with opposite signs, which makes the body judder
                    // against itself.
                    float shake = jerk(t * 0.9F, 3.0F, 0.3F) * 0.25F * fit;
                    rot(torso, 0.45F * fit + shake, shake * 0.6F, shake);
                    rot(chest, 0.3F * fit - shake, 0.0F, -shake * 0.8F);
                    rot(head, -0.6F * fit + jerk(t * 1.3F, 7.0F, 0.3F) * 0.4F * fit,
                            jerk(t * 1.1F, 11.0F, 0.3F) * 0.5F * fit, 0.0F);
                }
                if (sac != null) {
                    if (splat) {
                        // the burst sac lies flat
                        sac.xScale = 0.75F; sac.yScale = 0.45F; sac.zScale = 0.30F;
                    } else {
                        // The beat from pace quickens as swell grows, from rate 0.08 to 0.38, and
                        // its amplitude rises from 0.05 to 0.13.
                        float pulse = sin(pace(s, 7, 0.08F + 0.30F * swell)) * (0.05F + 0.08F * swell);
                        // Worked example at full swell with pulse and jitter at zero: s2 is 1.55,
                        // and z is stretched a further 20 percent to about 1.86, so the sac bulges
                        // outward more than it widens.
                        float s2 = 1.0F + pulse + 0.55F * swell + jerk(t * 2.0F, 5.0F, 0.2F) * 0.05F * swell;
                        sac.xScale = s2; sac.yScale = s2; sac.zScale = s2 * (1.0F + 0.20F * swell);
                    }
                }
                for (int i = 0; i < 3; i++) {
                    // Each growth offsets the twitch clock by 4 ticks and its slow sway by 2
                    // radians per index, so the three growths never move in step.
                    float p = twitch(t + i * 4.0F, 1.1F, 0.3F, 0.35F)
                        + sin(t * 0.07F + i * 2.0F) * 0.08F;
                    rot(growth[i], p + 0.4F * fit * jerk(t * 1.5F, i * 3.0F, 0.3F), 0.0F, p * 0.5F);
                }
                rot(neckGrowth, sin(t * 0.09F) * 0.12F + twitch(t, 1.3F, 0.3F, 0.3F), 0.0F, 0.0F);
            }
        }

        /** Kinds that strike with a melee weapon in the right hand. */
        private boolean armed() {
            // These kinds take slash on attack (heavy takes cleaveBlow) and keep their right-arm
            // pose while sprinting instead of flailing.
            return kind == SOLDIER || kind == OFFICER
                || kind == FIREFIGHTER || kind == WORKER || kind == HEAVY;
        }

        /** The rifle-carrying special forces kinds. */
        private boolean specops() {
            // Specops kinds carry a rifle: their right arm skips the sprint flail, their attacks
            // use the left hand or, for the breacher, the shield, and holding hands them to
            // gunReady.
            return kind == OPERATOR || kind == SNIPER || kind == BREACHER || kind == SQUAD_LEADER;
        }

        @Override
        protected void setup() {
            // The Biped wrapper is built around the model m on each setup call; every biped part
            // access in the animation code depends on it.
            biped = new Biped(m);
            jaw = o("jaw");
            jawR = o("jaw_r");
            jawL = o("jaw_l");
            tongue = o("tongue");
            growth = o("growth");
            hair = o("hair");
            hairLong = o("hair_long");
            tie = o("tie");
            bag = o("bag");
            hardhat = o("hardhat");
            // gun is the right-hand item per kind; civilian, spitter, corpse, resident and CD
            // warden are not listed and get null.
            gun = switch (kind) {
                case POLICE -> o("pistol");
                case SOLDIER, OFFICER -> o("machete");
                case FIREFIGHTER -> o("axe");
                case PARAMEDIC -> o("paddle_r");
                case PHARMACIST, RESEARCHER -> o("syringe");
                case WORKER -> o("sledge");
                case HEAVY -> o("cleaver");
                case HAZMAT -> o("flamer");
                case OPERATOR, SNIPER, BREACHER, SQUAD_LEADER -> o("gun");
                default -> null;
            };
            // offhand is the left-hand item; only the seven listed kinds get one, and all others
            // hold null.
            offhand = switch (kind) {
                case PARAMEDIC -> o("paddle_l");
                case PHARMACIST -> o("pills");
                case WORKER -> o("nailgun");
                case OFFICER -> o("handset");
                case BREACHER -> o("shield");
                case SQUAD_LEADER -> o("whistle");
                case CD_WARDEN -> o("cd_whistle");
                default -> null;
            };
            // The remaining parts are looked up for every kind, whichever model is in use.
            drillBit = o("drill_bit");
            pump = o("pump");
            gunFlesh = o("gun_flesh");
            whip = o("sl_whip");
            whip2 = o("sl_whip_2");
            broken = o("broken");
            blanket = o("blanket");
            nvg = o("sf_nvg");
            for (int i = 0; i < 3; i++) spur[i] = o("spur_" + i);
            tank = o("tank");
            coatTailR = o("coat_tail_r");
            coatTailL = o("coat_tail_l");
            mask = o("mask");
            handR = o("hand_r");
            sac = o("sac");
            for (int i = 0; i < 3; i++) {
                tendril[i][0] = o("tendril_" + i);
                tendril[i][1] = o("tendril_" + i + "_1");
                tendril[i][2] = o("tendril_" + i + "_2");
            }
        }

        /** Shows and hides the kit parts for the kind and variant. */
        private void dress(CreepyRenderState s) {
            // Researchers and corpses: variant 0 wears the coat tails, other variants the mask;
            // only the researcher shows its syringe. The early return keeps later branches from
            // touching them.
            if (kind == RESEARCHER || kind == CORPSE) {
                show(coatTailR, s.variant == 0);
                show(coatTailL, s.variant == 0);
                show(mask, s.variant != 0);
                show(gun, kind == RESEARCHER);
                return;
            }
            // Specops holding a real gun: the hand shows and all three flesh gun parts hide; the
            // squad leader also hides its left fingers.
            if (specops() && s.realGun) {
                // a real held gun replaces the fleshy model gun
                show(handR, true);
                show(gun, false);
                show(gunFlesh, false);
                show(pump, false);
                if (kind == SQUAD_LEADER) show(biped.fingersL, false);
                return;
            }
            // Specops without a real gun show the flesh rifle here, then reach the hazmat branch
            // below, which hides handR again; the net result is gun, gunFlesh and pump visible
            // with handR hidden.
            if (specops()) {
                show(handR, true);
                show(gun, true);
                show(gunFlesh, true);
                show(pump, true);
            }
            if (kind == POLICE) {
                // The police pistol hides when a real gun is held, using the same realGun flag as
                // the specops.
                show(gun, !s.realGun);
                return;
            }
            if (kind == HAZMAT || specops()) {
                show(handR, false);
                if (kind == SQUAD_LEADER) show(biped.fingersL, false);
                return;
            }
            // Resident variant 0 wears the blanket and variant 1 the long hair; other variants
            // show neither.
            if (kind == RESIDENT) {
                show(blanket, s.variant == 0);
                show(hairLong, s.variant == 1);
                return;
            }
            if (kind != CIVILIAN) return;   // the rest wear their own kit baked-in
            // Civilian variants: 0 has long hair and bag, 1 the tie, 3 the hardhat, and plain hair
            // shows except on 3 and 4. Example: variant 2, the old walker, shows only plain hair.
            int v = s.variant;
            show(hairLong, v == 0);
            show(bag, v == 0);
            show(tie, v == 1);
            show(hardhat, v == 3);
            show(hair, v != 3 && v != 4);
        }

        /**
         * A null part is skipped, which covers the null gun and offhand of kinds that have none.
         */
        private static void show(ModelPart part, boolean on) { if (part != null) part.visible = on; }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            // dress runs first each frame, so visibility follows the current variant and realGun
            // before any pose is set.
            dress(s);
            // The mouth accumulators are reset every frame; every layer below adds to them and
            // mouth reads the totals at the end, so nothing carries over between frames.
            open = 0.0F;
            tongueOut = 0.0F;
            flatBack = 0.0F;
            float t = s.time;

            // Corpses lie still and return early; secondary and mouth still run so the tendrils
            // and jaw keep moving at low life.
            if (kind == CORPSE) {
                lie(s);
                secondary(s, 0.0F, 0.0F, 0.2F);
                mouth(t, 0.0F);
                return;
            }

            // dead wins over everything, even a mid-swing twitch
            if (s.dying > 0.0F) {
                // Death direction is fixed by entity id parity: even ids fall forward, odd ones
                // backward. restsOnWhole and plantWeight use the same dying state, so their timing
                // tracks whichever fall plays.
                if ((s.entityId & 1) == 0) deathForward(s);
                else deathBack(s);
                // Secondary life drops to 0.35 while dying and to 0.2 for corpses, damping the
                // growth pulse and tendril sway compared with 1.0 for the living.
                secondary(s, 0.0F, 0.0F, 0.35F);
                mouth(t, 0.0F);
                return;
            }
            if (kind == CORPSE) {
                lie(s);
                return;
            }

            // Move 1, the rise, also replaces the whole pose; it is checked after death, so a
            // dying entity never plays the rise.
            if (s.move == 1) {
                rise(s, s.moveTime);
                secondary(s, 0.0F, 0.0F, 0.6F);
                mouth(t, 0.0F);
                return;
            }

            float aggro = s.aggro;
            float walkAmt = walkAmount(s);
            // the crawl fades out the upright walk
            float crawl = s.move == 31 ? actEnv(s.moveTime, 70.0F, 7.0F, 7.0F) : 0.0F;
            // up is 1 while standing and falls toward 0 as the crawl envelope rises; the walk
            // amplitudes and run all scale by it so the upright gait fades during a crawl.
            float up = 1.0F - crawl;
            // Example: aggro 1 and walkAmt 0.8 with no crawl give run 0.8; aggro 0 always gives
            // run 0, so a calm walker never gets the sprint lean or flail.
            float run = aggro * walkAmt * up;     // sprint lean, upright posture only

            // old civilians (variant 2) take shorter steps with a rounded back
            boolean old = kind == CIVILIAN && s.variant == 2;
            // Example: aggro 1 gives stride 0.62, and an old civilian 0.62 times 0.85, about 0.53;
            // walkP, the stride-scaled walk phase, drives every gait-synced sway below.
            float stride = (0.42F + 0.20F * aggro) * (old ? 0.85F : 1.0F);
            float walkP = s.walkPos * stride;
            // The four walk amplitudes each grow with aggro and shrink with up; for example the
            // third goes from 0.70 when calm to 1.45 at full aggro.
            biped.walk(s, stride,
                (0.50F + 0.45F * aggro) * up, (0.12F + 0.60F * aggro) * up,
                (0.70F + 0.75F * aggro) * up, (0.50F + 0.90F * aggro) * up);

            // calm shuffle: a dragging left leg and a one-sided wobble
            float rec = walkAmt * (1.0F - aggro);
            // rec is largest for a calm walker (walkAmt 1, aggro 0) and 0 at aggro 1, so the
            // dragging limp and the one-sided wobble fade as the creature gets angry.
            rot(biped.legL, -cos(walkP) * 0.12F * rec, 0.0F, 0.0F);
            // The left foot only flexes on the positive half of the walk sine, giving one drag per
            // stride.
            rot(biped.footL, 0.25F * rec * Math.max(0.0F, sin(walkP)), 0.0F, 0.0F);
            rot(biped.torso, 0.08F + 0.34F * run + 0.08F * aggro,
                sin(walkP) * 0.06F * rec, sin(walkP) * 0.10F * rec + 0.05F);
            rot(biped.chest, 0.06F + 0.16F * run, 0.0F, -0.04F);
            // Old civilians get an extra stooped layer after the walk and lean: bent knees, a
            // pitched chest and a hung head.
            if (old) {             // the back rounds — chest pitched, head hung
                rot(biped.chest, 0.34F, 0.0F, 0.0F);
                rot(biped.torso, 0.10F, 0.0F, 0.0F);
                rot(biped.neck, 0.12F, 0.0F, 0.0F);
                rot(biped.head, -0.42F, 0.0F, 0.0F);
                rot(biped.legR, -0.12F, 0.0F, 0.0F);
                rot(biped.legL, -0.12F, 0.0F, 0.0F);
                rot(biped.shinR, 0.22F, 0.0F, 0.0F);
                rot(biped.shinL, 0.22F, 0.0F, 0.0F);
                rot(biped.footR, -0.1F, 0.0F, 0.0F);
                rot(biped.footL, -0.1F, 0.0F, 0.0F);
            }

            // The sprint flail only runs when run is positive, which needs aggro, walking and an
            // upright body at once.
            if (run > 0.0F) {
                // sprint: arms thrown forward, flailing
                float writhe = sin(walkP * 2.0F);
                // weapon hands keep their own pose
                if (!armed() && kind != PARAMEDIC && !specops()) {
                    rot(biped.armR, -0.55F * run, -0.1F * run, (0.28F + 0.18F * writhe) * run);
                    rot(biped.foreR, -0.35F * run, 0.0F, 0.0F);
                }
                // Left arms that hold something (heavy off hand, paddle, shield, squad leader's
                // left hand) are left out of the flail.
                if (kind != HEAVY && kind != PARAMEDIC && kind != BREACHER && kind != SQUAD_LEADER) {
                    rot(biped.armL, -0.65F * run, 0.1F * run, (-0.28F + 0.18F * writhe) * run);
                    rot(biped.foreL, -0.35F * run, 0.0F, 0.0F);
                }
            }

            // idle twitching of head and body, damped while running
            float spasm = 1.0F - 0.6F * run;
            // Each twitch has its own time offset and parameters, so head, body and shudder fire
            // independently; spasm cuts all three by up to 60 percent at full run.
            float hv = twitch(t, 1.6F, 0.35F, 0.7F) * spasm;          // head
            float bv = twitch(t + 7.0F, 2.3F, 0.3F, 0.45F) * spasm;   // body
            float jv = twitch(t + 11.0F, 4.3F, 0.18F, 1.0F) * spasm;  // shudder
            rot(biped.neck, 0.10F + 0.12F * aggro, 0.0F, 0.12F * (1.0F - aggro) + hv * 0.35F);
            rot(biped.head, -0.32F * run + twitch(t + 3.0F, 2.1F, 0.25F, 0.35F) * spasm,
                hv * 0.45F, 0.24F * (1.0F - aggro) + hv);
            rot(biped.chest, 0.0F, bv * 0.3F + jv * 0.1F, bv * 0.18F);
            rot(biped.torso, jv * 0.07F, 0.0F, 0.0F);
            rot(biped.armL, 0.0F, 0.0F, -0.06F - bv * 0.45F);
            rot(biped.armR, 0.0F, 0.0F, 0.05F + jv * 0.12F);
            // The head look is blended in at 0.70 after the twitch layers on neck and head are
            // set.
            biped.look(yaw, pitch, 0.70F);
            // Breathing rate rises with aggro, from 1.0 calm to 2.6 at full aggro.
            biped.breathe(t, 1.0F + 1.6F * aggro);

            // restless fingers
            rot(biped.fingersR, -0.30F + 0.30F * noise(t * 0.07F) + twitch(t, 1.3F, 0.4F, 0.45F), 0.0F, 0.0F);
            // Fingers rest curled at -0.30 and -0.25 and drift with slow noise plus twitches; left
            // and right use different rates and offsets so they never match.
            rot(biped.fingersL, -0.25F + 0.30F * noise(t * 0.06F + 9.0F) + twitch(t + 1.0F, 1.5F, 0.4F, 0.45F),
                0.0F, 0.0F);
            // slack jaw, opening wider with aggro and the running gasp
            open += 0.05F + 0.06F * noise(t * 0.1F) + 0.30F * aggro
                + 0.28F * run * (0.5F + 0.5F * sin(walkP * 2.0F));

            pitchNow = pitch;
            // Per-kind idle arm: police hold the pistol forward, soldier and officer raise the
            // machete, and every other kind goes through holding.
            if (kind == POLICE) {
                rot(biped.armR, -0.35F * aggro, 0.0F, 0.0F);
                rot(biped.foreR, -0.25F - 0.20F * aggro, 0.0F, 0.0F);
            } else if (kind == SOLDIER || kind == OFFICER) {
                // machete raised with aggro; a running move takes over the arm
                float mw = aggro * (1.0F - busy(s));
                // mw is aggro times 1 minus busy, so at aggro 1 with nothing else playing the
                // machete reaches its full raise, and an attack or move takes that raise away
                // while it runs.
                rot(biped.armR, -0.12F - 0.62F * mw, -0.12F * mw, 0.06F + 0.42F * mw);
                rot(biped.foreR, -0.25F - 1.05F * mw, 0.0F, 0.0F);
                rot(gun, -0.30F + 0.20F * mw + twitch(t + 4.0F, 1.4F, 0.4F, 0.25F), 0.0F, 0.25F * mw);
            } else {
                holding(s, t, aggro, walkAmt, walkP);
            }

            // Attack choice: heavy cleaves, other armed kinds slash, the breacher shield-bashes,
            // other specops claw left-handed, and the rest claw with whichever arm firstSide
            // picks.
            if (s.attack > 0.0F) {
                if (kind == HEAVY) cleaveBlow(s.attack);
                else if (armed()) slash(s.attack);
                else if (kind == BREACHER) shieldBash(s.attack);
                else if (specops()) clawLeft(s.attack);
                else claw(s);
            }

            float mt = s.moveTime;
            // Moves are numbered states from the entity; 4 only animates for police, 20 and the
            // act numbers 31 to 36 have no case here, and unknown numbers do nothing.
            switch (s.move) {
                case 2 -> scream(t, mt);
                case 3 -> grab(t, mt);
                case 4 -> {
                    if (kind == POLICE) firePistol(mt, pitch);
                }
                case 5 -> charge(mt);
                case 6 -> hack(mt);
                case 7 -> underarm(t, mt);
                case 8 -> nailgun(mt, pitch);
                case 9 -> sledge(mt);
                case 10 -> defib(t, mt);
                case 11 -> radio(t, mt);
                case 12 -> cleave(mt);
                case 13 -> sweep(mt);
                case 14 -> hiss(t, mt);
                case 15 -> axe(mt);
                case 16 -> stab(mt);
                case 17 -> skitter(t, mt);
                case 18 -> flame(t, mt, pitch);
                case 19 -> spit(t, mt);
                // The squad leader fires the whole burst list, the other rifles only its first
                // four ticks.
                case 21 -> burst(mt, pitch, kind == SQUAD_LEADER ? InfectedHuman.BURST_SHOTS : OPERATOR_SHOTS);
                case 22 -> flashbang(mt);
                case 23 -> slide(t, mt);
                case 24 -> aim(t, mt, pitch);
                case 25 -> buckshot(mt, pitch);
                case 26 -> whistle(t, mt);
                case 27 -> mutate(t, mt);
                case 28 -> ambush(t, mt);
                case 29 -> claw3(mt);
                case 30 -> signal(t, mt);
                case 37 -> listen(t, mt);
                default -> {}
            }
            // Acts are applied after the move switch, so an act pose comes on top of the
            // locomotion, hold and attack layers.
            if (InfectedHuman.isAct(s.move)) act(s, t, mt, walkAmt, pitch);   // an ambient act on top
            // Wounds come after all body poses; the last argument falls from 1 to 0.5 at full run.
            Wounded.apply(biped, s, walkP, 1.0F - run * 0.5F);
            secondary(s, run, walkP, 1.0F);
            // mouth runs last so it sees every contribution to open and tongueOut made this frame.
            mouth(t, aggro);
        }

        /** Freeze and listen: head tilted, one brief swivel toward the sound. */
        private void listen(float t, float mt) {
            // Listen lasts 60 ticks, easing in over 4 and out over the last 10; swivel bumps
            // between ticks 26 and 33 and swings the neck and head roll back against the tilt.
            float env = actEnv(mt, 60.0F, 4.0F, 10.0F);
            float swivel = bump(mt, 26.0F, 33.0F);
            rot(biped.neck, -0.12F * env, 0.0F, 0.18F * env - 0.30F * swivel * env);
            rot(biped.head, -0.18F * env, 0.0F, 0.42F * env - 0.75F * swivel * env);
            rot(biped.chest, -0.05F * env, 0.0F, 0.04F * env);
            rot(biped.armR, 0.08F * env, 0.0F, -0.06F * env);
            rot(biped.armL, 0.08F * env, 0.0F, 0.06F * env);
            open += 0.35F * env;
        }

        /** Envelope for a move of length {@code len}: eases in over {@code in}
         *  ticks and out over the last {@code out} ticks. */
        static float actEnv(float mt, float len, float in, float out) {
            // Example: actEnv(mt, 70, 7, 7) rises over ticks 0 to 7, holds at 1 until tick 63, and
            // falls to 0 at 70; the product of both ramps makes the in and out halves independent.
            return smooth(phase(mt, 0.0F, in)) * (1.0F - smooth(phase(mt, len - out, len)));
        }

        private void act(CreepyRenderState s, float t, float mt, float walkAmt, float pitch) {
            // Handles acts 31 to 36; act 37, listen, is played by the main move switch instead.
            switch (s.move) {
                case 31 -> crawl(s, t, mt, walkAmt);
                case 32 -> bendBack(t, mt);
                case 33 -> scratch(t, mt);
                case 34 -> retch(t, mt);
                case 35 -> spasm(t, mt);
                case 36 -> tool(s, t, mt);
                default -> {}
            }
        }

        /** Crawling on all fours: hips dropped low, arms and legs working in
         *  alternation, head craned up with the jaw open. */
        private void crawl(CreepyRenderState s, float t, float mt, float walkAmt) {
            float env = actEnv(mt, 70.0F, 7.0F, 7.0F);
            // Once the envelope is near zero the crawl is skipped, so its start and end frames
            // leave the upright pose untouched.
            if (env <= 0.001F) return;
            // When standing still walkAmt is 0 and the phase advances at 0.08 per tick of time, so
            // the limbs keep shuffling in place; while walking only walkPos drives it.
            float walk = s.walkPos * 1.15F + t * 0.08F * (1.0F - walkAmt);   // idles still shuffle
            float shuffle = sin(walk) * (0.20F + 0.40F * walkAmt);
            // lift and lift2 are the positive halves of cos and minus cos, so opposite sides lift
            // on alternate half-cycles of the crawl.
            float lift = Math.max(0.0F, cos(walk)) * (0.25F + 0.35F * walkAmt);
            float lift2 = Math.max(0.0F, -cos(walk)) * (0.25F + 0.35F * walkAmt);
            float jit = twitch(t, 0.9F, 0.45F, 0.12F) + 0.04F * sin(t * 2.7F);

            // Hips drop 6.6 units at full envelope, bob up to 0.4 more with walking, and shift
            // back by 1.
            move(biped.hips, 0.0F, 6.6F * env + Math.abs(sin(walk)) * 0.4F * walkAmt * env, -1.0F * env);
            rot(biped.torso, 1.25F * env, 0.08F * shuffle * env, 0.06F * sin(walk) * env);
            rot(biped.chest, (0.32F + 0.06F * sin(walk * 2.0F)) * env, 0.12F * shuffle * env, jit * env);
            rot(biped.neck, -0.85F * env, 0.0F, 0.0F);
            rot(biped.head, (-0.85F + jit) * env, 0.2F * sin(t * 0.21F) * env, (0.35F + 0.15F * sin(t * 0.13F)) * env);
            rot(biped.armR, (-2.25F + 0.3F * shuffle - 0.25F * lift) * env, 0.2F * env, (0.55F + 0.1F * lift) * env);
            rot(biped.armL, (-2.25F - 0.3F * shuffle - 0.25F * lift2) * env, -0.2F * env, (-0.55F - 0.1F * lift2) * env);
            rot(biped.foreR, (-0.35F - 0.45F * lift) * env, 0.0F, 0.0F);
            rot(biped.foreL, (-0.35F - 0.45F * lift2) * env, 0.0F, 0.0F);
            // held items swing clear of the ground
            rot(gun, -1.3F * env, 0.0F, 0.0F);
            rot(offhand, 0.8F * env, 0.0F, 0.0F);
            rot(biped.fingersR, 0.6F * env, 0.0F, 0.0F);
            rot(biped.fingersL, 0.6F * env, 0.0F, 0.0F);
            rot(biped.legR, (-1.55F - 0.3F * shuffle + 0.25F * lift2) * env, -0.25F * env, 0.32F * env);
            rot(biped.legL, (-1.55F + 0.3F * shuffle + 0.25F * lift) * env, 0.25F * env, -0.32F * env);
            rot(biped.shinR, (2.25F - 0.4F * lift2) * env, 0.0F, 0.0F);
            rot(biped.shinL, (2.25F - 0.4F * lift) * env, 0.0F, 0.0F);
            rot(biped.footR, -0.7F * env, 0.0F, 0.0F);
            rot(biped.footL, -0.7F * env, 0.0F, 0.0F);
            open += 0.45F * env + 0.2F * Math.abs(sin(t * 0.9F)) * env;
            tongueOut += 0.3F * env;
        }

        /** Bending over backwards in five jerky steps, holding, then snapping upright. */
        private void bendBack(float t, float mt) {
            // Five 0.2 steps sum to the full bend: step i snaps between 3 + 4.2i and 6 + 4.2i, so
            // the last lands by tick 22.8.
            float dip = 0.0F;
            for (int i = 0; i < 5; i++) {
                dip += 0.2F * snap(mt, 3.0F + i * 4.2F, 6.0F + i * 4.2F);
            }
            // climb releases the whole bend between ticks 46 and 52; gag, rising over 22 to 26,
            // drives the choking breath and curled fingers while the bend is held.
            float climb = smooth(phase(mt, 46.0F, 52.0F));
            float bend = dip * (1.0F - climb);
            float gag = smooth(phase(mt, 22.0F, 26.0F)) * (1.0F - climb);
            float breathe = twitch(t, 0.8F, 0.5F, 0.25F) * gag;

            move(biped.hips, 0.0F, 2.5F * bend, -2.6F * bend);
            rot(biped.legR, -0.35F * bend, 0.0F, 0.12F * bend);
            rot(biped.legL, -0.35F * bend, 0.0F, -0.12F * bend);
            rot(biped.shinR, 1.15F * bend, 0.0F, 0.0F);
            rot(biped.shinL, 1.15F * bend, 0.0F, 0.0F);
            rot(biped.footR, -0.75F * bend, 0.0F, 0.0F);
            rot(biped.footL, -0.75F * bend, 0.0F, 0.0F);
            rot(biped.torso, -0.95F * bend, 0.0F, 0.05F * breathe);
            rot(biped.chest, -1.05F * bend, 0.1F * breathe, 0.0F);
            rot(biped.neck, -0.55F * bend, 0.0F, 0.0F);
            rot(biped.head, (-0.95F + breathe) * bend, 0.3F * breathe, 0.6F * breathe);
            rot(biped.armR, -2.75F * bend, 0.0F, 0.35F * bend);
            rot(biped.armL, -2.75F * bend, 0.0F, -0.35F * bend);
            rot(biped.foreR, -0.2F * bend, 0.0F, 0.0F);
            rot(biped.foreL, -0.2F * bend, 0.0F, 0.0F);
            rot(biped.fingersR, 0.5F * gag, 0.0F, 0.0F);
            rot(biped.fingersL, 0.5F * gag, 0.0F, 0.0F);

            // the jolt on straightening up
            float snapPop = bump(mt, 50.0F, 56.0F);
            // snapPop peaks between ticks 50 and 56, inside the climb, pitching chest and head
            // forward as the body straightens.
            rot(biped.chest, 0.25F * snapPop, 0.0F, 0.0F);
            rot(biped.head, 0.35F * snapPop, 0.0F, 0.0F);
            open += 0.8F * bend + 0.4F * snapPop;
            tongueOut += 0.5F * gag;
        }

        /** Scratching at one arm, then both hands dragging down the face. */
        private void scratch(float t, float mt) {
            int end = 46;
            // Two phases: loop, the arm scratch, fades out by tick 28 while eyes, the face drag,
            // rises from 24, so the two cross-fade over ticks 24 to 28.
            float loop = smooth(phase(mt, 0.0F, 5.0F)) * (1.0F - smooth(phase(mt, 22.0F, 28.0F)));
            float eyes = smooth(phase(mt, 24.0F, 30.0F)) * (1.0F - smooth(phase(mt, end - 6.0F, end)));
            // wild is keyed on move time rather than world time, so the scratching rhythm restarts
            // with each act.
            float wild = sin(mt * 1.9F);
            rot(biped.armL, -1.05F * loop, 0.35F * loop, -0.15F * loop);
            rot(biped.foreL, -0.75F * loop, 0.0F, 0.0F);
            rot(biped.armR, (-1.05F + 0.12F * wild) * loop, -0.55F * loop, 0.25F * loop);
            rot(biped.foreR, (-0.95F + 0.3F * wild) * loop, 0.0F, 0.0F);
            rot(biped.fingersR, (0.4F + 0.5F * Math.max(0.0F, wild)) * loop, 0.0F, 0.0F);
            rot(biped.head, 0.5F * loop, -0.25F * loop, 0.2F * loop);   // looking down at the arm
            rot(biped.chest, 0.15F * loop, -0.15F * loop, 0.0F);
            // swap runs linearly from tick 30 to 40 and lowers the raised arms by up to 0.55 as
            // the hands drag down; it stays at 1 after 40 while eyes fades out.
            float swap = phase(mt, 30.0F, end - 6.0F);                 // how far the hands have dragged down
            rot(biped.armR, (-2.25F + 0.55F * swap + 0.08F * wild) * eyes, -0.25F * eyes, 0.5F * eyes);
            rot(biped.armL, (-2.25F + 0.55F * swap - 0.08F * wild) * eyes, 0.25F * eyes, -0.5F * eyes);
            rot(biped.foreR, -1.55F * eyes, 0.0F, 0.0F);
            rot(biped.foreL, -1.55F * eyes, 0.0F, 0.0F);
            rot(biped.fingersR, 0.9F * eyes, 0.0F, 0.0F);
            rot(biped.fingersL, 0.9F * eyes, 0.0F, 0.0F);
            rot(biped.head, (-0.35F - 0.2F * swap) * eyes, 0.0F, 0.1F * wild * eyes);
            open += (0.3F + 0.6F * swap) * eyes;
        }

        /** Retching — doubled over, hands on the knees, heaving on the entity's beats. */
        private void retch(float t, float mt) {
            // Retch lasts 50 ticks, easing in over 6 and out over the last 8.
            float env = actEnv(mt, 50.0F, 6.0F, 8.0F);
            float heave = 0.0F;
            // Each beat in ACT_RETCH_HEAVES opens a bump from 3 ticks before it to 5 after; taking
            // the max means overlapping beats never exceed one full heave.
            for (int r0 : InfectedHuman.ACT_RETCH_HEAVES) heave = Math.max(heave, bump(mt, r0 - 3.0F, r0 + 5.0F));

            move(biped.hips, 0.0F, 1.3F * env, 0.6F * env);
            rot(biped.legR, -0.35F * env, 0.0F, 0.06F * env);
            rot(biped.legL, -0.35F * env, 0.0F, -0.06F * env);
            rot(biped.shinR, 0.6F * env, 0.0F, 0.0F);
            rot(biped.shinL, 0.6F * env, 0.0F, 0.0F);
            rot(biped.footR, -0.25F * env, 0.0F, 0.0F);
            rot(biped.footL, -0.25F * env, 0.0F, 0.0F);
            rot(biped.torso, (0.55F + 0.15F * heave) * env, 0.0F, 0.0F);
            rot(biped.chest, (0.55F + 0.3F * heave) * env, 0.0F, 0.04F * sin(t * 3.1F) * heave);
            rot(biped.neck, 0.2F * heave * env, 0.0F, 0.0F);
            rot(biped.head, (-0.55F + 0.45F * heave) * env, 0.0F, 0.0F);
            rot(biped.armR, -0.75F * env, -0.1F * env, 0.12F * env);
            rot(biped.armL, -0.75F * env, 0.1F * env, -0.12F * env);
            rot(biped.foreR, -0.15F * env, 0.0F, 0.0F);
            rot(biped.foreL, -0.15F * env, 0.0F, 0.0F);
            open += (0.25F + 1.0F * heave) * env;
            tongueOut += heave * env;
        }

        /** A full-body spasm: jerk pulses on every joint and a buckle at the knees. */
        private void spasm(float t, float mt) {
            float env = actEnv(mt, 36.0F, 3.0F, 8.0F);
            // Three jerk pulses with different offsets and rates drive different axes, so the
            // joints spike at separate moments.
            float p1 = jerk(mt * 0.45F, 0.0F, 0.75F);
            float p2 = jerk(mt * 0.45F, 31.0F, 0.75F);
            float p3 = jerk(mt * 0.4F, 57.0F, 0.75F);
            float hum = sin(t * 4.3F);
            // dent buckles the knees between ticks 10 and 26, dropping the hips by 2.2 at its
            // peak.
            float dent = bump(mt, 10.0F, 26.0F);   // the knees buckle

            move(biped.hips, 0.0F, 2.2F * dent * env, 0.0F);
            rot(biped.shinR, 0.9F * dent * env, 0.0F, 0.0F);
            rot(biped.shinL, 0.7F * dent * env, 0.0F, 0.0F);
            rot(biped.legR, -0.45F * dent * env, 0.0F, 0.1F * p3 * env);
            rot(biped.legL, -0.35F * dent * env, 0.0F, -0.1F * p2 * env);
            rot(biped.chest, (0.2F * p1 + 0.05F * hum) * env, 0.35F * p2 * env, 0.25F * p3 * env);
            rot(biped.torso, 0.15F * p2 * env, 0.0F, 0.12F * p1 * env);
            rot(biped.head, (0.5F * p3 + 0.08F * hum) * env, 0.5F * p1 * env, 0.6F * p2 * env);
            rot(biped.armR, (-0.75F * Math.abs(p1) + 0.06F * hum) * env, 0.0F, (0.4F + 0.6F * Math.abs(p2)) * env);
            rot(biped.armL, (-0.75F * Math.abs(p3) - 0.06F * hum) * env, 0.0F, (-0.4F - 0.6F * Math.abs(p1)) * env);
            rot(biped.foreR, -0.7F * Math.abs(p2) * env, 0.0F, 0.0F);
            rot(biped.foreL, -0.7F * Math.abs(p1) * env, 0.0F, 0.0F);
            open += (0.4F + 0.4F * Math.abs(hum)) * env;
        }

        /** The per-kind tool act (move 36): each kind fiddles with its own kit. */
        private void tool(CreepyRenderState s, float t, float mt) {
            int end = 54;
            // One 54-tick envelope is shared by most kinds; several also build their own timing
            // windows inside it.
            float env = actEnv(mt, end, 6.0F, 8.0F);
            switch (kind) {
            case POLICE -> {
                rot(biped.armR, -1.45F * env, 0.6F * env, 0.55F * env);
                rot(biped.foreR, -1.35F * env, 0.0F, 0.0F);
                rot(biped.head, 0.2F * env, -0.35F * env, -0.45F * env);
                open += (0.2F + 0.4F * Math.abs(sin(t * 1.5F))) * env;
            }
            case SOLDIER -> {   // sharpening strokes every 12 ticks
                // The double modulo keeps k in 0 to 12 even before tick 6. Example: mt 3 gives k
                // 9, the start of a return stroke; mt 10 gives k 4 and swing smooth(4/9).
                float k = ((mt - 6.0F) % 12.0F + 12.0F) % 12.0F;
                // Each stroke takes 9 ticks forward and 3 back.
                float swing = k < 9.0F ? smooth(k / 9.0F) : 1.0F - smooth((k - 9.0F) / 3.0F);
                rot(biped.armL, -1.15F * env, 0.45F * env, -0.2F * env);
                rot(biped.foreL, -0.5F * env, 0.0F, 0.0F);
                rot(biped.armR, (-1.05F + 0.15F * swing) * env, (-0.55F + 0.5F * swing) * env, 0.2F * env);
                rot(biped.foreR, -0.85F * env, 0.0F, 0.0F);
                rot(gun, 0.6F * env, 0.0F, 0.3F * env);
                rot(biped.head, 0.45F * env, -0.15F * env, 0.15F * env);
            }
            case FIREFIGHTER -> {   // two knocks with the axe
                // Two separate bumps, ticks 6 to 14 and 18 to 26, add without overlapping into two
                // knocks.
                float knock = bump(mt, 6.0F, 14.0F) + bump(mt, 18.0F, 26.0F);
                rot(biped.armR, (-0.55F * knock + 0.15F) * env, 0.0F, 0.15F * env);
                rot(biped.foreR, -0.35F * knock * env, 0.0F, 0.0F);
                rot(gun, (0.9F - 0.5F * knock) * env, 0.0F, 0.0F);
                rot(biped.head, 0.35F * env, 0.2F * env, 0.0F);
                rot(biped.chest, 0.15F * env, 0.15F * env, 0.0F);
            }
            case PARAMEDIC -> {   // paddles to its own chest, then the shock
                // The paddles reach the chest over ticks 2 to 10 and leave over 27 to 29 just as
                // the zap starts.
                float on = smooth(phase(mt, 2.0F, 10.0F)) * (1.0F - smooth(phase(mt, 27.0F, 29.0F)));
                float zap = bump(mt, 27.0F, 40.0F);
                float jolt = sin(t * 9.0F) * zap;
                rot(biped.armR, -1.0F * on + 0.5F * zap, 0.55F * on, -0.35F * on + 0.9F * zap);
                rot(biped.armL, -1.0F * on + 0.5F * zap, -0.55F * on, 0.35F * on - 0.9F * zap);
                rot(biped.foreR, -1.55F * on, 0.0F, 0.0F);
                rot(biped.foreL, -1.55F * on, 0.0F, 0.0F);
                rot(biped.chest, -0.45F * zap + 0.08F * jolt, 0.1F * jolt, 0.0F);
                rot(biped.head, -0.6F * zap + 0.25F * on + 0.1F * jolt, 0.0F, 0.15F * jolt);
                rot(biped.torso, -0.15F * zap, 0.0F, 0.0F);
                open += 1.1F * zap + 0.15F * on;
            }
            case PHARMACIST -> {   // shake the pill bottle, tip it into the mouth, chew
                // Three phases: grip shakes the bottle over ticks 2 to 22, drop tips it in over 20
                // to 40, and pull chews from 34 until the envelope ends.
                float grip = smooth(phase(mt, 2.0F, 6.0F)) * (1.0F - smooth(phase(mt, 18.0F, 22.0F)));
                float drop = smooth(phase(mt, 20.0F, 26.0F)) * (1.0F - smooth(phase(mt, 34.0F, 40.0F)));
                float pull = smooth(phase(mt, 34.0F, 38.0F)) * env;
                rot(biped.armL, -1.75F * grip - 2.4F * drop, 0.35F * grip + 0.1F * drop, -0.45F * grip);
                rot(biped.foreL, (-1.3F + 0.2F * sin(t * 2.6F)) * grip - 0.6F * drop, 0.0F, 0.0F);
                rot(offhand, 0.3F * sin(t * 2.9F) * grip + 1.6F * drop, 0.0F, 0.0F);
                rot(biped.head, -0.7F * drop + 0.1F * pull * sin(t * 1.3F), -0.2F * grip, 0.25F * grip);
                open += 1.0F * drop + 0.35F * pull * Math.abs(sin(t * 1.1F));
            }
            case WORKER -> {   // two revs of the drill, the bit spinning while it runs
                float rev1 = smooth(phase(mt, 1.0F, 3.0F)) * (1.0F - smooth(phase(mt, 16.0F, 19.0F)));
                float rev2 = smooth(phase(mt, 21.0F, 23.0F)) * (1.0F - smooth(phase(mt, 42.0F, 46.0F)));
                // Two revs, over ticks 1 to 19 and 21 to 46; the max picks whichever is running.
                float rev = Math.max(rev1, rev2);
                float rattle = sin(t * 7.3F) * 0.025F * rev;
                rot(biped.armL, (-1.35F + rattle) * env, 0.3F * env, -0.1F * env + rattle);
                rot(biped.foreL, -0.35F * env, 0.0F, 0.0F);
                rot(offhand, 1.3F * env, 0.0F, 0.0F);
                rot(biped.fingersL, 0.35F * rev, 0.0F, 0.0F);   // trigger finger
                rot(biped.head, (0.15F + 0.05F * rev) * env, 0.35F * env, -0.3F * env);
                rot(biped.chest, 0.0F, 0.25F * env, 0.0F);
                // The bit angle only advances while a rev runs: 1.9 radians per tick from 1 to
                // 17.5 and 1.6 from 21 to 44. Example: mt 30 gives 31.35 + 14.4 = 45.75; after
                // tick 44 it stays at 68.15.
                float bitA = 1.9F * (Mth.clamp(mt, 1.0F, 17.5F) - 1.0F)
                    + 1.6F * (Mth.clamp(mt, 21.0F, 44.0F) - 21.0F);
                rot(drillBit, 0.0F, 0.0F, bitA);
                open += 0.6F * rev * env;
            }
            // The officer reuses the radio move pose as its act.
            case OFFICER -> radio(t, mt);
            case HEAVY -> {   // cleaver up over the shoulder, then worked in front
                // up lifts the cleaver over ticks 4 to 16 and drops out over 17 to 20 as held
                // takes over; steady sways only between ticks 26 and 42.
                float up = smooth(phase(mt, 4.0F, 16.0F)) * (1.0F - smooth(phase(mt, 17.0F, 20.0F)));
                float held = smooth(phase(mt, 17.0F, 20.0F)) * (1.0F - smooth(phase(mt, 40.0F, 48.0F)));
                float steady = sin(mt * 0.9F) * smooth(phase(mt, 26.0F, 30.0F))
                    * (1.0F - smooth(phase(mt, 38.0F, 42.0F)));
                rot(biped.armR, -2.3F * up + 0.15F * held, 0.15F * steady * held, 0.25F * up);
                rot(biped.foreR, -0.5F * up, 0.0F, 0.0F);
                rot(gun, 0.3F * up + 0.75F * held, 0.0F, 0.2F * steady);
                rot(biped.chest, -0.25F * up + 0.4F * held, 0.15F * steady, 0.0F);
                rot(biped.torso, 0.15F * held, 0.0F, 0.0F);
                rot(biped.head, -0.2F * up + 0.3F * held, 0.0F, 0.0F);
                open += 0.5F * up + 0.4F * held;
            }
            case RESEARCHER -> {   // syringe into its own neck, then a shudder
                // ready and fixed overlap, so the needle is held at the neck from about tick 14 to
                // 28, and the flinch shudder runs over ticks 26 to 46.
                float ready = smooth(phase(mt, 3.0F, 14.0F)) * (1.0F - smooth(phase(mt, 28.0F, 36.0F)));
                float fixed = smooth(phase(mt, 14.0F, 18.0F)) * (1.0F - smooth(phase(mt, 28.0F, 32.0F)));
                float flinch = bump(mt, 26.0F, 46.0F) * sin(t * 5.1F);
                rot(biped.armR, -2.2F * ready, 0.55F * ready, 0.75F * ready);
                rot(biped.foreR, -1.4F * ready, 0.0F, 0.0F);
                rot(gun, 0.9F * ready, 0.0F, 0.0F);
                rot(biped.head, 0.1F * ready, 0.0F, -0.5F * ready - 0.15F * fixed);
                rot(biped.chest, 0.08F * flinch, 0.1F * flinch, 0.06F * flinch);
                rot(biped.head, 0.12F * flinch, 0.15F * flinch, 0.0F);
                open += 0.7F * fixed + 0.3F * Math.abs(flinch);
            }
            case HAZMAT -> {   // knocks on the mask, then lowers the flamer
                float fist = smooth(phase(mt, 2.0F, 7.0F)) * (1.0F - smooth(phase(mt, 22.0F, 27.0F)));
                // Three knocks, at ticks 7 to 10, 12 to 15 and 17 to 20, while the fist is up.
                float knock = bump(mt, 7.0F, 10.0F) + bump(mt, 12.0F, 15.0F) + bump(mt, 17.0F, 20.0F);
                float flamer = smooth(phase(mt, 26.0F, 30.0F)) * (1.0F - smooth(phase(mt, end - 8.0F, end)));
                rot(biped.armL, (-2.05F + 0.2F * knock) * fist, 0.25F * fist, -0.4F * fist);
                rot(biped.foreL, (-1.6F + 0.35F * knock) * fist, 0.0F, 0.0F);
                rot(biped.head, -0.1F * knock, 0.0F, 0.0F);
                rot(biped.armR, -0.75F * flamer, 0.0F, 0.0F);
                rot(biped.head, 0.25F * flamer, 0.0F, 0.0F);
            }
            case SPITTER -> {   // the sac swells with the head thrown back, then drools
                float swell = smooth(phase(mt, 2.0F, 24.0F)) * (1.0F - smooth(phase(mt, 30.0F, 44.0F)));
                float back = smooth(phase(mt, 4.0F, 12.0F)) * (1.0F - smooth(phase(mt, 22.0F, 28.0F)));
                float drool = smooth(phase(mt, 24.0F, 30.0F)) * (1.0F - smooth(phase(mt, end - 8.0F, end)));
                // The sac swells up to 35 percent over ticks 2 to 24 and shrinks back over 30 to
                // 44.
                scale(sac, 1.0F + 0.35F * swell + 0.06F * sin(t * 0.21F));
                rot(biped.neck, -0.6F * back + 0.35F * drool, 0.0F, 0.0F);
                rot(biped.head, -0.55F * back + 0.4F * drool + 0.06F * sin(t * 2.3F) * back, 0.0F, 0.0F);
                open += 0.4F * back * Math.abs(sin(t * 1.7F)) + 0.7F * drool;
                tongueOut += 0.6F * drool;
            }
            case OPERATOR, SNIPER, BREACHER, SQUAD_LEADER -> {   // hand to the ear, turning
                // turn keys on move time, so the look around starts the same way in each act.
                float turn = sin(mt * 0.22F);
                rot(biped.armR, -1.55F * env, (-0.45F + 0.2F * turn) * env, 0.35F * env);
                rot(biped.foreR, -0.65F * env, 0.0F, 0.0F);
                rot(biped.head, 0.15F * env, -0.35F * env, (0.45F + 0.15F * turn) * env);
            }
            case RESIDENT -> {   // face buried in the hands, sobbing
                // Taking the absolute value gives a sob beat at twice the sine's rate.
                float sob = Math.abs(sin(t * 0.55F));
                rot(biped.armR, -2.0F * env, -0.3F * env, 0.45F * env);
                rot(biped.armL, -2.0F * env, 0.3F * env, -0.45F * env);
                rot(biped.foreR, -1.85F * env, 0.0F, 0.0F);
                rot(biped.foreL, -1.85F * env, 0.0F, 0.0F);
                rot(biped.chest, (0.35F + 0.06F * sob) * env, 0.0F, 0.04F * sin(t * 0.2F) * env);
                rot(biped.head, 0.5F * env, 0.0F, 0.0F);
            }
            case CD_WARDEN -> {   // a breath in, then a blow on the whistle
                // The breath in over ticks 4 to 15 and the blow over 14 to 30 barely overlap, so
                // the chest rises and then pitches forward.
                float in = bump(mt, 4.0F, 15.0F);
                float blow = bump(mt, 14.0F, 30.0F);
                rot(biped.chest, -0.18F * in + 0.2F * blow, 0.0F, 0.0F);
                rot(biped.head, -0.25F * in + 0.15F * blow, 0.0F, 0.0F);
                rot(offhand, 0.3F * blow * sin(t * 2.2F), 0.0F, 0.0F);
                rot(biped.armR, 0.1F * blow, 0.0F, 0.2F * blow);
                rot(biped.armL, 0.1F * blow, 0.0F, -0.2F * blow);
            }
            // Civilians (and any other unlisted kind) play the face-drag half of scratch, slowed:
            // tick 0 maps to scratch tick 24 and reaches 46 at about tick 52.4, where it holds.
            default -> scratch(t, Math.min(46.0F, 24.0F + mt * 0.42F));
            }
        }

        private void mouth(float t, float aggro) {
            // open is clamped to 0 to 1.25 before use; for example a scream peak plus aggro can
            // sum past 1.25 and is capped there.
            float humanOpen = Math.max(0.0F, Math.min(1.25F, open));
            // a faint teeth chatter, gone once the mouth is really open
            float chatter = (sin(t * 1.7F) * 0.5F + 0.5F) * 0.04F * (1.0F - aggro)
                * (1.0F - smooth(phase(humanOpen, 0.2F, 0.5F)));
            // Chatter adds at most 0.04 with aggro 0, and fades out as the clamped opening goes
            // from 0.2 to 0.5.
            humanOpen = humanOpen + chatter;
            // the split jaw leaves swing outward
            rot(jawR, 0.0F, 0.95F * humanOpen, 0.24F * humanOpen);
            // Example: an opening of 1.0 yaws the leaves by plus and minus 0.95 and rolls them by
            // 0.24, while the single jaw pitches 0.22.
            rot(jawL, 0.0F, -0.95F * humanOpen, -0.24F * humanOpen);
            rot(jaw, 0.22F * humanOpen, 0.0F, 0.0F);

            // tongueOut is clamped to 0 to 1; at 1 the tongue moves 2 units along minus z and 0.3
            // along y.
            float tOut = Math.max(0.0F, Math.min(1.0F, tongueOut));
            move(tongue, 0.0F, 0.3F * tOut, -2.0F * tOut);
            rot(tongue, 0.25F * tOut + sin(t * 0.9F) * 0.12F * tOut, sin(t * 0.7F) * 0.2F * tOut, 0.0F);
        }

        /** Secondary motion: the pulsing growth, swaying tendrils, hair, tie and bag. */
        private void secondary(CreepyRenderState s, float run, float p, float life) {
            float t = s.time;
            // The growth beat quickens with aggro, from 0.32 to 0.62.
            float beat = pace(s, 0, 0.32F + 0.3F * s.aggro);
            // Raising the positive half-sine to the sixth power leaves short, sharp throbs: at sin
            // 1 the scale grows 7 percent, at sin 0.5 only about 0.1 percent, both times life.
            float pulse = (float) Math.pow(Math.max(0.0F, sin(beat)), 6.0) * 0.07F * life;
            scale(growth, 1.0F + pulse);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    ModelPart seg = tendril[i][j];
                    // Each segment's phase is offset by its tendril and depth, and deeper segments
                    // sway more: 0.10, 0.16 and 0.22 times life.
                    float idle = sin(t * 0.09F + i * 1.7F + j * 0.75F) * (0.1F + 0.06F * j) * life;
                    float swing = sin(p * 2.0F + i * 1.1F + j * 0.9F) * (0.22F + 0.12F * j) * run;
                    float jolt = twitch(t + i * 5.0F, 1.9F, 0.3F, 0.3F) * life * (j == 0 ? 1.0F : 0.5F);
                    // lying on the back presses the tendrils flat
                    float flat = j == 0 ? -1.15F * flatBack : 0.26F * flatBack;
                    // Running lifts the root by 0.35 times run and tips the outer segments back by
                    // 0.1 times run; flatBack presses the root down and the outer segments
                    // slightly up.
                    rot(seg, idle + swing + (j == 0 ? 0.35F * run : -0.1F * run) + jolt + flat, 0.0F,
                            sin(t * 0.07F + i) * 0.08F * life);
                }
            }
            rot(hairLong, 0.18F * run + sin(t * 0.07F) * 0.03F, 0.0F, sin(t * 0.05F) * 0.03F);
            rot(tie, 0.3F * run + sin(p * 2.0F) * 0.12F * run + sin(t * 0.05F) * 0.04F, 0.0F, sin(t * 0.06F) * 0.05F);
            // The bag swings with walk speed even when calm, while the tie keys on run and so only
            // flaps when aggroed.
            rot(bag, sin(p) * 0.3F * walkSpeedOf(s) + sin(t * 0.06F) * 0.05F, 0.0F, 0.12F * run);
        }

        private static float walkSpeedOf(CreepyRenderState s) {
            return walkAmount(s);
        }

        private void claw(CreepyRenderState s) {
            float swing = s.attack;
            // firstSide picks the striking arm; side mirrors the yaw and roll terms for the left
            // arm.
            boolean used = firstSide(s, 18.0F);
            ModelPart arm = used ? biped.armR : biped.armL;
            ModelPart fore = used ? biped.foreR : biped.foreL;
            ModelPart fingers = used ? biped.fingersR : biped.fingersL;
            float side = used ? 1.0F : -1.0F;
            // raise fills 0 to 0.35 of the swing, strike 0.35 to 0.6 and decays over 0.7 to 1.0;
            // the mouth opens on the raise and closes a little on the strike.
            float raise = smooth(phase(swing, 0.0F, 0.35F)) * (1.0F - smooth(phase(swing, 0.35F, 0.6F)));
            float strike = smooth(phase(swing, 0.35F, 0.6F)) * (1.0F - smooth(phase(swing, 0.7F, 1.0F)));
            rot(arm, -2.4F * raise - 0.9F * strike, -0.35F * side * strike, 0.3F * side * raise);
            rot(fore, -0.6F * raise, 0.0F, 0.0F);
            rot(fingers, -0.7F * raise + 0.4F * strike, 0.0F, 0.0F);
            rot(biped.chest, 0.3F * strike - 0.15F * raise, 0.35F * side * (strike - raise), 0.0F);
            rot(biped.head, 0.25F * strike, 0.0F, 0.0F);
            open += 0.7F * raise - 0.3F * strike;
        }

        /** How much of the body an attack or a move (other than scream and
         *  grab) is using right now; the idle weapon holds yield to it. */
        private float busy(CreepyRenderState s) {
            // Attacks ramp in over the first 0.14 of the swing and fade over 0.78 to 1; for
            // example attack 0.07 gives smooth(0.5) of the in ramp.
            float b = 0.0F;
            if (s.attack > 0.0F) {
                b = smooth(phase(s.attack, 0.0F, 0.14F)) * (1.0F - smooth(phase(s.attack, 0.78F, 1.0F)));
            }
            // Move 0 means no move, and scream and grab are left out so weapon holds stay up
            // during them.
            if (s.move != 0 && s.move != 2 && s.move != 3) {
                float d = moveLength(s.move);
                // Example: move 6, 26 ticks long, is busy from tick 3 until 21 and releases by 26.
                // The max means an attack and a move never sum past 1.
                b = Math.max(b, smooth(phase(s.moveTime, 0.0F, 3.0F)) * (1.0F - smooth(phase(s.moveTime, d - 5.0F, d))));
            }
            return b;
        }

        private static float moveLength(int move) {
            // Tick lengths per move, used only for busy's fade-out; unlisted moves get 1000, so
            // their fade-out never starts within a normal move.
            return switch (move) {
                case 1 -> 50.0F;
                case 4 -> 34.0F;
                case 5 -> 40.0F;
                case 6 -> 26.0F;
                case 7 -> 20.0F;
                case 8 -> 30.0F;
                case 9 -> 28.0F;
                case 10 -> 22.0F;
                case 11 -> 40.0F;
                case 12 -> 34.0F;
                case 13 -> 30.0F;
                case 14 -> 44.0F;
                case 15 -> 24.0F;
                case 16 -> 14.0F;
                case 17 -> 26.0F;
                case 18 -> 44.0F;
                case 19 -> 30.0F;
                case 21 -> 24.0F;
                case 22 -> 20.0F;
                case 23 -> 16.0F;
                case 24 -> 44.0F;
                case 25 -> 26.0F;
                case 26 -> 32.0F;
                case 27 -> 64.0F;
                case 28 -> 18.0F;
                case 29 -> 26.0F;
                case 30 -> 24.0F;
                case 31 -> 70.0F;
                case 32 -> 62.0F;
                case 33 -> 46.0F;
                case 34 -> 50.0F;
                case 35 -> 36.0F;
                case 36 -> 54.0F;
                case 37 -> 60.0F;
                default -> 1000.0F;
            };
        }

        private void slash(float swing) {
            // KillerAnimators.chop poses the arm, forearm and chest with a -2.6 reach and returns
            // the drop amount that the blade, head and mouth follow.
            float drop = KillerAnimators.chop(biped.armR, biped.foreR, biped.chest, swing, -2.6F);
            rot(gun, 0.4F * drop, 0.0F, 0.0F);
            rot(biped.head, 0.2F * drop, 0.0F, 0.0F);
            open += 0.3F + 0.5F * drop;
        }

        /** Rear back, then a full scream with arms thrown wide. */
        private void scream(float t, float mt) {
            int end = 26;
            // back rears over ticks 0 to 5 and hands off to peak by 8; peak holds until tick 20
            // and ends at 26.
            float back = smooth(phase(mt, 0.0F, 5.0F)) * (1.0F - smooth(phase(mt, 5.0F, 8.0F)));
            float peak = smooth(phase(mt, 4.0F, 8.0F)) * (1.0F - smooth(phase(mt, end - 6.0F, end)));
            rot(biped.chest, -0.45F * back + 0.25F * peak, 0.0F, 0.0F);
            rot(biped.torso, -0.15F * back + 0.12F * peak, 0.0F, 0.0F);
            rot(biped.neck, -0.1F * peak, 0.0F, 0.0F);
            rot(biped.head, -0.6F * back - 0.45F * peak, sin(t * 2.6F) * 0.12F * peak, sin(t * 2.1F) * 0.08F * peak);
            rot(biped.armR, 0.4F * back + 0.3F * peak, 0.0F, 0.9F * back + 0.55F * peak);
            rot(biped.armL, 0.4F * back + 0.3F * peak, 0.0F, -0.9F * back - 0.55F * peak);
            rot(biped.foreR, -0.5F * peak, 0.0F, 0.0F);
            rot(biped.foreL, -0.5F * peak, 0.0F, 0.0F);
            rot(biped.fingersR, -0.8F * peak, 0.0F, 0.0F);
            rot(biped.fingersL, -0.8F * peak, 0.0F, 0.0F);
            rot(biped.legR, 0.0F, 0.0F, 0.1F * peak);
            rot(biped.legL, 0.0F, 0.0F, -0.1F * peak);
            open += 0.4F * back + 1.15F * peak;
            tongueOut += 0.9F * peak;
        }

        /** Lunge, land on the victim and hold it, rear back, then bite. */
        private void grab(float t, float mt) {
            int land = 7;
            int bite = 28;
            int end = 34;
            // lunge ends just as hold starts around the land tick 7; rear pulls the head back over
            // ticks 23 to 27 and bight snaps it in at the bite tick 28.
            float lunge = smooth(phase(mt, 0.0F, 3.0F)) * (1.0F - smooth(phase(mt, land, land + 3.0F)));
            float hold = smooth(phase(mt, land - 1.0F, land + 2.0F)) * (1.0F - smooth(phase(mt, bite + 2.0F, end)));
            float rear = smooth(phase(mt, bite - 5.0F, bite - 1.0F)) * (1.0F - smooth(phase(mt, bite - 1.0F, bite)));
            float bight = smooth(phase(mt, bite - 1.0F, bite + 0.5F)) * (1.0F - smooth(phase(mt, bite + 2.0F, end)));
            // chew only runs while holding and stops once the bite lands.
            float chew = sin(t * 1.3F) * hold * (1.0F - bight);

            rot(biped.torso, 0.55F * lunge + 0.25F * hold, 0.0F, 0.0F);
            rot(biped.chest, 0.2F * lunge, chew * 0.09F, 0.0F);
            rot(biped.armR, -1.9F * lunge - 1.35F * hold, -0.25F * lunge - 0.4F * hold, 0.15F * lunge);
            rot(biped.armL, -1.9F * lunge - 1.35F * hold, 0.25F * lunge + 0.4F * hold, -0.15F * lunge);
            rot(biped.foreR, -0.15F * lunge - 0.6F * hold, 0.0F, 0.0F);
            rot(biped.foreL, -0.15F * lunge - 0.6F * hold, 0.0F, 0.0F);
            rot(biped.fingersR, -0.7F * lunge + 0.5F * hold, 0.0F, 0.0F);
            rot(biped.fingersL, -0.7F * lunge + 0.5F * hold, 0.0F, 0.0F);
            rot(biped.legR, 0.7F * lunge, 0.0F, 0.0F);
            rot(biped.legL, -0.5F * lunge, 0.0F, 0.0F);
            rot(biped.shinR, 0.6F * lunge, 0.0F, 0.0F);
            rot(biped.shinL, 0.3F * lunge, 0.0F, 0.0F);
            rot(biped.head, -0.35F * lunge - 0.2F * hold - 0.45F * rear + 0.6F * bight,
                sin(t * 1.9F) * 0.06F * hold, 0.0F);
            // While holding, the opening widens from 0.55 to 0.90 between landing and the rear,
            // then the bite subtracts up to 0.6 to snap the jaw shut.
            open += 0.8F * lunge + (0.55F + 0.35F * phase(mt, land, bite - 5.0F)) * hold * (1.0F - bight)
                + 0.5F * rear - 0.6F * bight;
            tongueOut += 0.5F * hold * (1.0F - bight) * (1.0F - rear);
        }

        /** Pistol raised at the target, kicking on each of the entity's shots. */
        private void firePistol(float mt, float pitch) {
            int end = 34;
            // snap raises the aim by tick 6, and it drops over the last 5 of 34 ticks.
            float aim = snap(mt, 0.0F, 6.0F) * (1.0F - smooth(phase(mt, end - 5.0F, end)));
            // Kicks come from InfectedPolice.SHOTS, so the recoil lines up with the entity's shot
            // ticks.
            float kick = hitKick(mt, InfectedPolice.SHOTS, 0.8F);
            rot(biped.armR, (-1.3F + pitch * 0.8F) * aim - 0.4F * kick, -0.15F * aim, 0.0F);
            rot(biped.foreR, 0.25F * aim - 0.25F * kick, 0.0F, 0.0F);
            rot(gun, -0.2F * kick, 0.0F, 0.0F);
            rot(biped.armL, -1.05F * aim, 0.5F * aim, 0.0F);   // support hand under the grip
            rot(biped.foreL, -0.5F * aim, 0.0F, 0.0F);
            rot(biped.head, 0.1F * kick, 0.0F, 0.45F * aim + 0.1F * kick);
            rot(biped.chest, -0.06F * kick, -0.15F * aim, 0.0F);
            open += 0.15F * aim + 0.4F * kick;
        }

        /** Three machete chops timed on the soldier's chop ticks: overhead,
         *  a sideways cut, then a two-handed overhead with a planted step. */
        private void hack(float mt) {
            // The three chop ticks come from InfectedSoldier.CHOPS so the blows land on the
            // entity's hit ticks; each windup ends 2 ticks before its chop and each follow-through
            // clears 3 ticks after.
            int[] chops = InfectedSoldier.CHOPS;
            int end = 26;
            float up1 = smooth(phase(mt, 1.0F, chops[0] - 2.0F)) * (1.0F - smooth(phase(mt, chops[0] - 2.0F, chops[0])));
            float dn1 = smooth(phase(mt, chops[0] - 2.0F, chops[0]))
                * (1.0F - smooth(phase(mt, chops[0] + 1.0F, chops[0] + 3.0F)));
            float up2 = smooth(phase(mt, chops[0] + 1.0F, chops[1] - 2.0F))
                * (1.0F - smooth(phase(mt, chops[1] - 2.0F, chops[1])));
            float dn2 = smooth(phase(mt, chops[1] - 2.0F, chops[1]))
                * (1.0F - smooth(phase(mt, chops[1] + 1.0F, chops[1] + 3.0F)));
            float up3 = smooth(phase(mt, chops[1] + 1.0F, chops[2] - 2.0F))
                * (1.0F - smooth(phase(mt, chops[2] - 2.0F, chops[2])));
            float dn3 = smooth(phase(mt, chops[2] - 2.0F, chops[2])) * (1.0F - smooth(phase(mt, chops[2] + 1.0F, end)));
            // Chop two is the sideways cut: its up and down terms drive the yaw of arm, chest,
            // torso and head in opposite directions.
            rot(biped.armR, -2.6F * up1 - 0.4F * dn1 - 1.35F * up2 - 1.35F * dn2 - 2.8F * up3 - 0.6F * dn3,
                -0.9F * up2 + 0.9F * dn2, -0.5F * up1 - 0.4F * up3);
            rot(biped.foreR, -1.0F * up1 - 0.4F * up2 - 0.1F * dn2 - 0.85F * up3, 0.0F, 0.0F);
            rot(gun, 0.35F * dn1 + 0.25F * dn2 + 0.4F * dn3, 0.0F, 0.0F);
            rot(biped.armL, -0.3F * up1 - 2.6F * up3 - 0.7F * dn3, 0.35F * up3 + 0.3F * dn3, -0.4F * up1);
            rot(biped.foreL, -0.5F * up3, 0.0F, 0.0F);
            rot(biped.chest, -0.15F * up1 + 0.22F * dn1 - 0.2F * up3 + 0.3F * dn3, 0.45F * up2 - 0.5F * dn2, 0.0F);
            rot(biped.torso, 0.08F * dn1 + 0.14F * dn3, 0.2F * up2 - 0.25F * dn2, 0.0F);
            rot(biped.head, 0.2F * dn1 + 0.3F * dn3, -0.3F * up2 + 0.3F * dn2, 0.0F);
            rot(biped.legL, -0.3F * dn1 - 0.35F * dn3, 0.0F, 0.0F);
            rot(biped.legR, 0.2F * dn1 + 0.25F * dn3, 0.0F, 0.0F);
            rot(biped.shinL, 0.25F * dn3, 0.0F, 0.0F);
            rot(biped.shinR, 0.35F * dn3, 0.0F, 0.0F);
            move(biped.hips, 0.0F, 0.8F * dn3, 0.0F);   // drop into the last chop
            open += 0.5F * (dn1 + dn2) + 0.9F * dn3 + 0.3F * (up1 + up2 + up3);
        }

        /** Per-kind idle hold of the carried items, yielding to moves via {@link #busy}. */
        private void holding(CreepyRenderState s, float t, float aggro, float walkAmt, float walkP) {
            // free falls toward 0 while busy, so every hold below fades under an attack or move;
            // ready adds aggro on top of it.
            float free = 1.0F - busy(s);
            float ready = aggro * free;
            switch (kind) {
            case FIREFIGHTER -> {   // axe dragged low while calm, raised when angry
                // Example: calm walking (ready 0, walkAmt 1, free 1) gives drag 1 and tips the axe
                // 0.75 down; at aggro 1 drag is 0 and the arm raises instead.
                float drag = (1.0F - ready) * walkAmt * free;
                rot(biped.armR, 0.28F * drag - 0.75F * ready, 0.0F, (0.08F + 0.12F * ready) * free);
                rot(biped.foreR, (-0.1F - 1.1F * ready) * free, 0.0F, 0.0F);
                rot(gun, (0.75F * drag - 0.15F + 0.35F * ready + sin(walkP * 2.0F) * 0.05F * drag) * free,
                    0.0F, 0.0F);
                rot(tank, 0.0F, 0.0F, sin(walkP) * 0.03F * walkAmt);
            }
            case PARAMEDIC -> {
                float hold = (0.5F + 0.5F * aggro) * free;
                rot(biped.armR, -0.95F * hold, -0.25F * free, 0.15F * free);
                rot(biped.armL, -0.95F * hold, 0.25F * free, -0.15F * free);
                rot(biped.foreR, -0.7F * hold, 0.0F, 0.0F);
                rot(biped.foreL, -0.7F * hold, 0.0F, 0.0F);
                rot(gun, -0.4F * free, 0.0F, 0.0F);
                rot(offhand, -0.4F * free, 0.0F, 0.0F);
                // a self-inflicted jolt every 60 ticks, offset per entity
                float spark = s.time - s.entityId % 97 * 13.0F + s.entityId * 13.0F;
                float s0 = (spark % 60.0F + 60.0F) % 60.0F;
                float shock = bump(s0, 0.0F, 5.0F) * free;
                float j2 = sin(t * 9.0F) * shock;
                rot(biped.chest, -0.35F * shock, 0.1F * j2, 0.08F * j2);
                rot(biped.head, -0.5F * shock + 0.1F * j2, 0.0F, 0.15F * j2);
                rot(biped.armR, 0.4F * shock, 0.0F, 0.6F * shock);
                rot(biped.armL, 0.4F * shock, 0.0F, -0.6F * shock);
                rot(biped.torso, -0.1F * shock, 0.0F, 0.0F);
                open += 0.9F * shock;
            }
            case PHARMACIST -> {   // syringe in hand, pill bottle rattling, giggling fits
                // gig is the positive half of a slow sine, modulated between 0.2 and 1.0 by a fast
                // one, so giggling fits come and go.
                float gig = Math.max(0.0F, sin(t * 0.13F + 1.0F)) * (0.6F + 0.4F * sin(t * 2.4F));
                rot(biped.armR, (-0.7F - 0.4F * ready) * free, 0.2F * free, 0.2F * free);
                rot(biped.foreR, -1.2F * free, 0.0F, 0.0F);
                rot(gun, -0.9F * free, 0.0F, 0.0F);
                rot(biped.armL, -0.35F, 0.0F, -0.1F);
                rot(biped.foreL, -0.6F + 0.15F * sin(t * 1.9F), 0.0F, 0.0F);
                rot(offhand, 0.2F * sin(t * 2.3F), 0.0F, 0.2F * sin(t * 1.7F));
                rot(biped.chest, 0.06F * gig, 0.0F, 0.05F * gig);
                rot(biped.head, 0.1F * gig, 0.0F, (0.35F + 0.1F * gig) * free);
                open += 0.35F * gig;
            }
            case WORKER -> {   // sledge low in one hand, nailgun in the other
                rot(biped.armR, (-0.08F - 0.45F * ready) * free, 0.0F, 0.1F * free);
                rot(biped.foreR, (-0.1F - 0.5F * ready) * free, 0.0F, 0.0F);
                rot(gun, (-0.15F - 0.4F * ready + sin(walkP * 2.0F) * 0.06F * walkAmt) * free, 0.0F, 0.0F);
                rot(biped.armL, (-0.25F - 0.35F * ready) * free, 0.0F, -0.05F * free);
                rot(biped.foreL, -0.35F * free, 0.0F, 0.0F);
                rot(offhand, -0.3F * free, 0.0F, 0.0F);
            }
            case HEAVY -> {   // blend between the calm and ready cleaver holds in HV
                // calm and ready sum to free, so the hold blends linearly between HV's two poses.
                // Example at ready 1: arm (-0.75, -0.6, 0.1), forearm -1.0, cleaver (-2.0, 0.45,
                // 0.35), off arm (-1.1, 0.55, -0.1), off forearm -0.8.
                float calm = (1.0F - ready) * free;
                float con = sin(walkP * 2.0F) * 0.04F * walkAmt;
                rot(biped.armR, (HV[0] + con) * calm + HV[6] * ready, HV[1] * calm + HV[7] * ready,
                    HV[2] * calm + HV[8] * ready);
                rot(biped.foreR, HV[3] * calm + HV[9] * ready, 0.0F, 0.0F);
                rot(gun, HV[4] * calm + HV[10] * ready, HV[5] * calm + HV[11] * ready, HV[16] * ready);
                rot(biped.armL, HV[12] * ready, HV[13] * ready, HV[14] * ready);
                rot(biped.foreL, HV[15] * ready, 0.0F, 0.0F);
                rot(biped.chest, 0.08F * free, 0.0F, 0.0F);
            }
            case RESEARCHER -> {
                rot(biped.armR, (-0.45F - 0.35F * ready) * free, 0.15F * free, 0.1F * free);
                rot(biped.foreR, (-0.7F - 0.3F * ready) * free, 0.0F, 0.0F);
                rot(gun, -0.6F * free, 0.0F, 0.0F);
                open += 0.12F * Math.max(0.0F, sin(t * 0.6F));
            }
            case HAZMAT -> {   // flamer held in both hands, wheezing in the suit
                float wheeze = sin(t * 0.18F);
                rot(biped.armR, (-0.55F - 0.55F * ready) * free, -0.1F * free, 0.05F * free);
                rot(biped.foreR, (-0.35F - 0.3F * ready) * free, 0.0F, 0.0F);
                rot(biped.armL, (-0.45F - 0.4F * ready) * free, 0.35F * free, -0.05F * free);
                rot(biped.foreL, -0.6F * free, 0.0F, 0.0F);
                rot(biped.chest, -0.04F * wheeze, 0.0F, 0.0F);
                rot(tank, 0.0F, 0.0F, sin(walkP) * 0.03F * walkAmt);
            }
            case SPITTER -> {   // neck craned forward, the sac breathing
                float gurgle = sin(t * 0.07F);
                rot(biped.neck, 0.35F + 0.1F * gurgle, 0.15F * sin(t * 0.05F), 0.12F * gurgle);
                rot(biped.head, -0.45F, 0.0F, -0.1F * gurgle);
                rot(biped.chest, 0.12F, 0.0F, 0.0F);
                scale(sac, 1.0F + 0.06F * sin(t * 0.21F));
            }
            // The rifle holds go to gunReady, which is passed free so the rifle also yields to
            // moves.
            case OPERATOR, SNIPER, BREACHER, SQUAD_LEADER -> gunReady(s, t, aggro, walkAmt, walkP, free);
            case RESIDENT -> {   // arms hugged around itself, rocking
                float calm = (1.0F - aggro) * free;
                float rock = sin(t * 0.11F);
                rot(biped.armR, -0.75F * calm, -0.35F * calm, 0.45F * calm);
                rot(biped.armL, -0.75F * calm, 0.35F * calm, -0.45F * calm);
                rot(biped.foreR, -1.25F * calm, 0.0F, 0.0F);
                rot(biped.foreL, -1.25F * calm, 0.0F, 0.0F);
                rot(biped.chest, (0.22F + 0.05F * rock) * calm, 0.0F, 0.04F * rock * calm);
                rot(biped.head, 0.25F * calm, 0.0F, 0.1F * rock * calm);
                // run(s) is aggro times walk amount, so the blanket only lifts when an angry
                // resident walks.
                rot(blanket, 0.05F * run(s) + 0.03F * rock, 0.0F, 0.0F);
            }
            case CD_WARDEN -> {
                float idle = (1.0F - aggro) * free;
                rot(biped.chest, -0.06F * idle, 0.0F, 0.0F);
                rot(biped.head, -0.1F * idle, 0.0F, 0.0F);
                rot(offhand, 0.1F * sin(t * 0.3F), 0.0F, 0.0F);
                open += 0.08F * Math.max(0.0F, sin(t * 0.4F));
            }
            default -> {}
            }
        }

        private void stab(float mt) {
            // Hit at tick 7 of 14: charge draws back over 0 to 4, thrust drives from 4 to 7 and
            // clears by 14.
            int hit = 7;
            int end = 14;
            float charge = smooth(phase(mt, 0.0F, hit - 3.0F)) * (1.0F - smooth(phase(mt, hit - 3.0F, hit)));
            float thrust = smooth(phase(mt, hit - 3.0F, hit)) * (1.0F - smooth(phase(mt, hit + 2.0F, end)));
            rot(biped.armR, 0.6F * charge - 1.55F * thrust, 0.2F * charge, 0.15F * charge);
            rot(biped.foreR, -0.9F * charge + 0.2F * thrust, 0.0F, 0.0F);
            rot(gun, -0.5F * charge - 0.9F * thrust, 0.0F, 0.0F);
            rot(biped.torso, 0.15F * charge + 0.35F * thrust, 0.0F, 0.0F);
            rot(biped.chest, 0.1F * thrust, -0.3F * charge + 0.25F * thrust, 0.0F);
            // step into the thrust
            rot(biped.legL, -0.45F * thrust, 0.0F, 0.0F);
            rot(biped.legR, 0.3F * thrust, 0.0F, 0.0F);
            rot(biped.shinR, 0.4F * thrust, 0.0F, 0.0F);
            open += 0.3F * charge + 0.9F * thrust;
        }

        private void skitter(float t, float mt) {
            // down on all fours, arms and legs working in opposition
            int end = 26;
            float prone = smooth(phase(mt, 0.0F, 4.0F)) * (1.0F - smooth(phase(mt, end - 5.0F, end)));
            float gait = sin(t * 1.5F) * prone;
            // gaitB is gait shifted by pi, so each arm moves against the leg on its own side.
            float gaitB = sin(t * 1.5F + 3.1415927F) * prone;
            rot(biped.torso, 1.05F * prone, 0.0F, 0.0F);
            rot(biped.chest, 0.35F * prone, 0.0F, 0.0F);
            rot(biped.neck, -0.5F * prone, 0.0F, 0.0F);
            rot(biped.head, -0.75F * prone, 0.0F, 0.1F * gait);
            rot(biped.armR, -1.25F * prone + 0.35F * gait, 0.0F, 0.1F * prone);
            rot(biped.armL, -1.25F * prone + 0.35F * gaitB, 0.0F, -0.1F * prone);
            rot(biped.foreR, -0.15F * prone, 0.0F, 0.0F);
            rot(biped.foreL, -0.15F * prone, 0.0F, 0.0F);
            rot(biped.fingersR, 0.6F * prone, 0.0F, 0.0F);
            rot(biped.fingersL, 0.6F * prone, 0.0F, 0.0F);
            rot(biped.legR, -1.1F * prone + 0.35F * gaitB, 0.0F, 0.0F);
            rot(biped.legL, -1.1F * prone + 0.35F * gait, 0.0F, 0.0F);
            rot(biped.shinR, 1.4F * prone, 0.0F, 0.0F);
            rot(biped.shinL, 1.4F * prone, 0.0F, 0.0F);
            rot(gun, 0.6F * prone, 0.0F, 0.0F);
            open += 0.5F * prone;
        }

        private void flame(float t, float mt, float pitch) {
            // raise the flamer, then spray until the end of the move
            int end = 44;
            // raise snaps in over ticks 0 to 8, aimed ramps linearly over 10 to 12, and both fade
            // over 38 to 44.
            float raise = snap(mt, 0.0F, 8.0F) * (1.0F - smooth(phase(mt, end - 6.0F, end)));
            float aimed = phase(mt, 10.0F, 12.0F) * (1.0F - smooth(phase(mt, end - 6.0F, end)));
            float jolt = sin(t * 3.7F) * 0.06F * aimed;            // nozzle kick while spraying
            rot(biped.armR, (-1.5F + pitch * 0.8F) * raise + jolt, 0.1F * raise, 0.0F);
            rot(biped.foreR, 0.05F * raise, 0.0F, 0.0F);
            rot(biped.armL, -1.2F * raise, 0.5F * raise, 0.0F);    // off hand braces
            rot(biped.foreL, -0.5F * raise, 0.0F, 0.0F);
            rot(biped.chest, -0.06F * aimed, -0.2F * raise, 0.0F);
            rot(biped.legR, 0.3F * raise, 0.0F, 0.0F);
            rot(biped.legL, -0.3F * raise, 0.0F, 0.0F);
            rot(biped.head, 0.1F * raise + jolt, 0.0F, 0.0F);
            open += 0.4F * aimed;
        }

        private void spit(float t, float mt) {
            // the sac swells with the head drawn back, then the neck snaps forward on release
            int rel = 18;
            int end = 30;
            // Release at tick 18: swell builds until 16, rear pulls back over 10 to 16, and loose
            // snaps forward over 16 to 18.
            float swell = smooth(phase(mt, 0.0F, rel - 2.0F)) * (1.0F - smooth(phase(mt, rel, rel + 4.0F)));
            float rear = smooth(phase(mt, rel - 8.0F, rel - 2.0F)) * (1.0F - smooth(phase(mt, rel - 2.0F, rel)));
            float loose = smooth(phase(mt, rel - 2.0F, rel)) * (1.0F - smooth(phase(mt, rel + 3.0F, end)));
            scale(sac, 1.0F + 0.55F * swell + 0.04F * sin(t * 3.0F) * swell);
            rot(biped.neck, -0.55F * rear + 0.65F * loose, 0.0F, 0.0F);
            rot(biped.head, -0.4F * rear + 0.3F * loose, 0.0F, 0.0F);
            rot(biped.chest, -0.25F * rear + 0.3F * loose, 0.0F, 0.0F);
            rot(biped.armR, 0.3F * rear, 0.0F, 0.5F * swell);
            rot(biped.armL, 0.3F * rear, 0.0F, -0.5F * swell);
            open += 0.2F * swell + 1.2F * loose;
            tongueOut += 0.6F * loose;
        }

        private void lie(CreepyRenderState s) {
            float t = s.time;
            // fallAbout lays the rig flat at -1.5; flatBack 1 then presses the tendrils down in
            // secondary.
            KillerAnimators.fallAbout(biped.rig, -1.5F, 0.0F, 0.0F, 0.0F, 1.0F);  // flat on the back
            flatBack = 1.0F;
            // Entity id parity mirrors the arm rolls and head turn, so neighbouring corpses
            // differ.
            float side = (s.entityId & 1) == 0 ? 1.0F : -1.0F;
            rot(biped.armR, -0.2F, 0.0F, 0.9F + 0.2F * side);
            rot(biped.armL, -0.3F, 0.0F, -0.8F + 0.2F * side);
            rot(biped.foreR, -0.4F, 0.0F, 0.0F);
            rot(biped.legR, -0.1F, 0.0F, 0.18F);
            rot(biped.legL, 0.05F, 0.0F, -0.12F);
            rot(biped.shinL, 0.3F, 0.0F, 0.0F);
            // head turned to one side
            rot(biped.head, -0.2F, 0.7F * side, 0.0F);
            // twitching fingers and leg
            float tw = twitch(t + s.entityId * 7.0F, 2.6F, 0.35F, 1.0F);
            rot(biped.fingersR, 0.8F * tw, 0.0F, 0.0F);
            rot(biped.shinR, Math.max(0.0F, twitch(t + s.entityId * 3.0F, 3.4F, 0.25F, 0.6F)), 0.0F, 0.0F);
            // a faint breath left in the ribs
            rot(biped.chest, -0.12F * Math.max(0.0F, sin(t * 0.21F)), 0.0F, 0.0F);
            // The mouth keeps a resting 0.35 open plus the twitch magnitude.
            open += 0.35F + 0.2F * Math.abs(tw);
        }

        private void cleaveBlow(float swing) {
            // chop with a -2.4 reach drives the blow; the off arm joins on the windup and the
            // cleaver follows through on back.
            float down = KillerAnimators.chop(biped.armR, biped.foreR, biped.chest, swing, -2.4F);
            float up = smooth(phase(swing, 0.0F, 0.45F)) * (1.0F - smooth(phase(swing, 0.45F, 0.65F)));
            rot(biped.armL, -2.2F * up - 0.6F * down, 0.4F * Math.max(up, down), 0.0F);
            float back = bump(swing, 0.55F, 1.0F);
            rot(biped.armR, -0.45F * down - 0.55F * back, 0.0F, 0.0F);
            rot(gun, -1.05F * down - 0.35F * back, 0.0F, 0.0F);
            open += 0.3F + 0.5F * down;
        }

        private void axe(float mt) {
            int hit = 12;
            int end = 24;
            // Hit at tick 12: up over 1 to 10, down over 10 to 12, clear by 24; both arms lift for
            // a two-handed swing.
            float up = smooth(phase(mt, 1.0F, hit - 2.0F)) * (1.0F - smooth(phase(mt, hit - 2.0F, hit)));
            float dn = smooth(phase(mt, hit - 2.0F, hit)) * (1.0F - smooth(phase(mt, hit + 3.0F, end)));
            rot(biped.armR, -2.85F * up - 0.55F * dn, 0.0F, 0.2F * up);
            rot(biped.armL, -2.65F * up - 0.65F * dn, 0.35F * (up + dn), -0.25F * up);
            rot(biped.foreR, -0.55F * up, 0.0F, 0.0F);
            rot(biped.foreL, -0.55F * up, 0.0F, 0.0F);
            rot(gun, 0.15F * up + 0.55F * dn, 0.0F, 0.0F);
            rot(biped.chest, -0.3F * up + 0.3F * dn, 0.0F, 0.0F);
            rot(biped.torso, -0.1F * up + 0.12F * dn, 0.0F, 0.0F);
            rot(biped.head, -0.2F * up + 0.05F * dn, 0.0F, 0.0F);
            rot(biped.legL, -0.3F * dn, 0.0F, 0.0F);
            rot(biped.legR, 0.2F * dn, 0.0F, 0.0F);
            move(biped.hips, 0.0F, 0.6F * dn, 0.0F);
            open += 0.4F * up + 0.9F * dn;
        }

        /** Arms up clawing at the mask, shaking harder as it goes on. */
        private void hiss(float t, float mt) {
            float on = smooth(phase(mt, 0.0F, 4.0F));
            // worse grows linearly across the 44-tick hiss, so shake rises from 0.08 to 0.28 times
            // on.
            float worse = phase(mt, 0.0F, 44.0F);
            float shake = (0.08F + 0.2F * worse) * on;
            rot(biped.armR, -2.7F * on, 0.0F, -0.5F * on + sin(t * 3.1F) * shake);
            rot(biped.armL, -2.7F * on, 0.0F, 0.5F * on + sin(t * 2.7F + 1.0F) * shake);
            rot(biped.foreR, -1.3F * on, 0.0F, 0.0F);
            rot(biped.foreL, -1.3F * on, 0.0F, 0.0F);
            rot(gun, 0.9F * on, 0.0F, 0.0F);
            rot(biped.chest, -0.3F * on + sin(t * 2.3F) * shake, sin(t * 1.7F) * shake, sin(t * 2.9F) * shake);
            rot(biped.head, -0.45F * on, sin(t * 3.3F) * shake, 0.0F);
            rot(biped.legR, sin(t * 0.8F) * 0.25F * on, 0.0F, 0.1F * on);
            rot(biped.legL, -sin(t * 0.8F) * 0.25F * on, 0.0F, -0.1F * on);
            rot(tank, sin(t * 5.0F) * 0.06F * on, 0.0F, sin(t * 4.3F) * 0.06F * on);
            open += 1.1F * on;
            tongueOut += 0.6F * on;
        }

        /** Paddles spread wide, then slammed forward together with a buzz. */
        private void defib(float t, float mt) {
            int hit = 11;
            int end = 22;
            // Hit at 11: the paddles spread over ticks 0 to 8, slam over 8 to 11, and buzz for 5
            // ticks from the hit.
            float wide = smooth(phase(mt, 0.0F, hit - 3.0F)) * (1.0F - smooth(phase(mt, hit - 3.0F, hit)));
            float slam = smooth(phase(mt, hit - 3.0F, hit)) * (1.0F - smooth(phase(mt, hit + 4.0F, end)));
            float hold = bump(mt, hit, hit + 5.0F);
            float buzz = sin(t * 11.0F) * hold;
            rot(biped.armR, -1.25F * wide - 1.45F * slam, 0.0F * wide - 0.35F * slam, 0.75F * wide);
            rot(biped.armL, -1.25F * wide - 1.45F * slam, 0.35F * slam, -0.75F * wide);
            rot(biped.foreR, -0.9F * wide - 0.1F * slam + 0.1F * buzz, 0.0F, 0.0F);
            rot(biped.foreL, -0.9F * wide - 0.1F * slam - 0.1F * buzz, 0.0F, 0.0F);
            rot(gun, -0.6F * slam, 0.0F, 0.0F);
            rot(offhand, -0.6F * slam, 0.0F, 0.0F);
            rot(biped.chest, -0.2F * wide + 0.3F * slam + 0.05F * buzz, 0.0F, 0.04F * buzz);
            rot(biped.torso, 0.15F * slam, 0.0F, 0.0F);
            rot(biped.head, -0.3F * wide + 0.2F * slam, 0.0F, 0.1F * buzz);
            rot(biped.legL, -0.3F * slam, 0.0F, 0.0F);
            open += 0.6F * wide + 1.0F * hold;
        }

        private void underarm(float t, float mt) {
            int release = 11;
            int end = 20;
            // Release at 11: cock over ticks 1 to 8, throw over 8 to 11, clear by 20.
            float cock = smooth(phase(mt, 1.0F, release - 3.0F)) * (1.0F - smooth(phase(mt, release - 3.0F, release)));
            float throwp = smooth(phase(mt, release - 3.0F, release)) * (1.0F - smooth(phase(mt, release + 2.0F, end)));
            rot(biped.armR, 1.15F * cock - 1.7F * throwp, 0.15F * cock, 0.2F * cock);
            rot(biped.foreR, 0.55F * cock + 0.9F * throwp, 0.0F, 0.0F);
            rot(gun, 0.4F * cock, 0.0F, 0.0F);
            rot(biped.chest, 0.2F * cock - 0.1F * throwp, -0.35F * cock + 0.4F * throwp, 0.0F);
            rot(biped.torso, 0.0F, -0.15F * cock + 0.15F * throwp, 0.0F);
            rot(biped.head, 0.1F * sin(t * 2.0F), 0.0F, 0.4F + 0.12F * sin(t * 2.6F));
            rot(biped.legL, -0.25F * throwp, 0.0F, 0.0F);
            open += 0.4F + 0.3F * throwp;
        }

        /** Nailgun raised in the left hand, kicking on each nail shot. */
        private void nailgun(float mt, float pitch) {
            int end = 30;
            // Kicks come from InfectedHuman.NAIL_SHOTS, each decaying at rate 0.9.
            float held = snap(mt, 0.0F, 7.0F) * (1.0F - smooth(phase(mt, end - 5.0F, end)));
            float kick = hitKick(mt, InfectedHuman.NAIL_SHOTS, 0.9F);
            rot(biped.armL, (-1.45F + pitch * 0.8F) * held - 0.25F * kick, 0.15F * held, 0.0F);
            rot(biped.foreL, 0.2F * held - 0.2F * kick, 0.0F, 0.0F);
            rot(offhand, 1.5F * held - 0.2F * kick, 0.0F, 0.0F);
            rot(biped.head, 0.05F * kick, 0.0F, -0.3F * held);
            rot(biped.chest, -0.05F * kick, 0.25F * held, 0.0F);
            open += 0.2F * held + 0.3F * kick;
        }

        private void sledge(float mt) {
            int hit = 16;
            int end = 28;
            // Hit at 16: up over ticks 1 to 13, down over 13 to 16, clear by 28, dropping the hips
            // 0.7.
            float up = smooth(phase(mt, 1.0F, hit - 3.0F)) * (1.0F - smooth(phase(mt, hit - 3.0F, hit)));
            float dn = smooth(phase(mt, hit - 3.0F, hit)) * (1.0F - smooth(phase(mt, hit + 3.0F, end)));
            rot(biped.armR, -3.0F * up - 0.55F * dn, 0.0F, 0.15F * up);
            rot(biped.armL, -2.9F * up - 0.65F * dn, 0.4F * (up + dn), -0.2F * up);
            rot(biped.foreR, -0.4F * up, 0.0F, 0.0F);
            rot(biped.foreL, -0.4F * up, 0.0F, 0.0F);
            rot(gun, 0.2F * up + 0.5F * dn, 0.0F, 0.0F);
            rot(biped.chest, -0.55F * up + 0.38F * dn, 0.0F, 0.0F);
            rot(biped.torso, -0.25F * up + 0.16F * dn, 0.0F, 0.0F);
            rot(biped.head, -0.35F * up + 0.05F * dn, 0.0F, 0.0F);
            rot(biped.legL, -0.35F * dn, 0.0F, 0.0F);
            rot(biped.legR, 0.25F * dn, 0.0F, 0.0F);
            rot(biped.shinL, 0.3F * dn, 0.0F, 0.0F);
            rot(biped.shinR, 0.35F * dn, 0.0F, 0.0F);
            move(biped.hips, 0.0F, 0.7F * dn, 0.0F);
            open += 0.4F * up + 1.0F * dn;
        }

        /** Handset held to the head, mouthing into it. */
        private void radio(float t, float mt) {
            // r rises over ticks 0 to 5 and falls over 34 to 40, matching the 40 that moveLength
            // gives move 11.
            float r = smooth(phase(mt, 0.0F, 5.0F)) * (1.0F - smooth(phase(mt, 34.0F, 40.0F)));
            rot(biped.armL, -1.9F * r, 0.25F * r, -0.55F * r);
            rot(biped.foreL, -1.95F * r, 0.0F, 0.0F);
            rot(offhand, 0.3F * r, 0.0F, 0.0F);
            rot(biped.head, 0.1F * r, 0.0F, -0.4F * r);
            rot(biped.armR, 0.1F * r, 0.0F, 0.1F * r);
            open += (0.25F + 0.45F * Math.abs(sin(t * 1.4F))) * r;
        }

        /** A two-handed overhead cleave driven into the ground. */
        private void cleave(float mt) {
            int hit = 20;
            int end = 34;
            // Hit at 20: windup over ticks 2 to 17, drop over 17 to 20, clear by 34.
            float windup = smooth(phase(mt, 2.0F, hit - 3.0F)) * (1.0F - smooth(phase(mt, hit - 3.0F, hit)));
            float drop = smooth(phase(mt, hit - 3.0F, hit)) * (1.0F - smooth(phase(mt, hit + 4.0F, end)));
            rot(biped.armR, -2.85F * windup - 0.45F * drop, 0.2F * windup, 0.1F * windup);
            rot(biped.armL, -2.8F * windup - 0.55F * drop, 0.3F * windup + 0.45F * drop, -0.1F * windup);
            rot(biped.foreR, -0.3F * windup, 0.0F, 0.0F);
            rot(biped.foreL, -0.3F * windup, 0.0F, 0.0F);
            rot(gun, 0.1F * windup - 1.35F * drop, 0.0F, 0.0F);
            rot(biped.chest, -0.35F * windup + 0.38F * drop, 0.0F, 0.0F);
            rot(biped.torso, -0.15F * windup + 0.18F * drop, 0.0F, 0.0F);
            rot(biped.head, -0.25F * windup + 0.05F * drop, 0.0F, 0.0F);
            rot(biped.legL, -0.35F * drop, 0.0F, 0.0F);
            rot(biped.legR, 0.25F * drop, 0.0F, 0.0F);
            rot(biped.shinL, 0.35F * drop, 0.0F, 0.0F);
            rot(biped.shinR, 0.45F * drop, 0.0F, 0.0F);
            move(biped.hips, 0.0F, 1.0F * drop, 0.0F);
            open += 0.4F * windup + 1.0F * drop;
        }

        private void sweep(float mt) {
            int hit = 16;
            int end = 30;
            // coil to one side, then sweep across
            float coil = smooth(phase(mt, 0.0F, 6.0F)) * (1.0F - smooth(phase(mt, hit - 4.0F, hit + 1.0F)));
            // coil and sweep overlap over ticks 12 to 17; held takes the larger, so the arms stay
            // up through the hand-off.
            float sweep = smooth(phase(mt, hit - 4.0F, hit + 2.0F)) * (1.0F - smooth(phase(mt, hit + 5.0F, end)));
            float held = Math.max(coil, sweep);
            rot(biped.chest, 0.0F, 0.9F * coil - 1.1F * sweep, 0.0F);
            rot(biped.torso, 0.0F, 0.35F * coil - 0.45F * sweep, 0.0F);
            rot(biped.armR, -1.35F * held, 0.5F * coil - 0.3F * sweep, 0.0F);
            rot(biped.armL, -1.3F * held, 0.7F * held, 0.0F);
            rot(biped.foreR, -0.2F * held, 0.0F, 0.0F);
            rot(biped.foreL, -0.4F * held, 0.0F, 0.0F);
            rot(gun, 0.6F * sweep - 1.1F * coil, 0.0F, -1.2F * held);
            rot(biped.head, 0.0F, -0.3F * coil + 0.3F * sweep, 0.0F);
            rot(biped.legR, -0.2F * sweep, 0.0F, 0.1F * held);
            rot(biped.legL, 0.2F * sweep, 0.0F, -0.1F * held);
            open += 0.3F * coil + 0.9F * sweep;
        }

        /** Summed recoil kick from the given shot ticks, each decaying at {@code rate}, capped at 1.2. */
        private static float hitKick(float mt, int[] hits, float rate) {
            float k = 0.0F;
            for (int h0 : hits) {
                // Example: rate 0.9, one shot at tick 10, mt 11: exp(-0.9) is about 0.41 once the
                // 0.6-tick onset has passed. Close shots add together, hence the 1.2 cap.
                if (mt >= h0) k += (float) Math.exp(-(mt - h0) * rate)
                    * smooth(phase(mt, h0, h0 + 0.6F));
            }
            return Math.min(1.2F, k);
        }

        private void charge(float mt) {
            int end = 40;
            // wind holds the charge pose from tick 7 until 35 of 40.
            float wind = smooth(phase(mt, 0.0F, 7.0F)) * (1.0F - smooth(phase(mt, end - 5.0F, end)));
            rot(biped.torso, 0.3F * wind, 0.0F, 0.0F);
            rot(biped.chest, -0.1F * wind, 0.0F, 0.0F);
            rot(biped.head, -0.3F * wind, 0.0F, 0.0F);
            rot(biped.armR, -2.45F * wind, 0.0F, -0.5F * wind);
            rot(biped.foreR, -0.9F * wind, 0.0F, 0.0F);
            rot(gun, 0.5F * wind + twitch(mt, 1.1F, 0.5F, 0.2F) * wind, 0.0F, 0.2F * wind);
            rot(biped.armL, -1.3F * wind, 0.2F * wind, 0.0F);
            rot(biped.fingersL, -0.6F * wind, 0.0F, 0.0F);
            open += 1.0F * wind;
            tongueOut += 0.3F * wind;
        }

        /** Rising from lying on the back: twitching fingers, an arched chest,
         *  the body tipping upright with the head hanging, then a snap of the
         *  head and a settling wobble. */
        private void rise(CreepyRenderState s, float mt) {
            float t = s.time;
            // lie goes from 1 to 0 over ticks 16 to 34 and is fed to fallAbout, so the body tips
            // upright from flat.
            float lie = 1.0F - smooth(phase(mt, 16.0F, 34.0F));
            float twitching = phase(mt, 2.0F, 6.0F) * (1.0F - phase(mt, 14.0F, 18.0F));
            float struggle = smooth(phase(mt, 9.0F, 14.0F)) * (1.0F - smooth(phase(mt, 20.0F, 30.0F)));
            float neckSnap = 1.0F - smooth(phase(mt, 37.0F, 40.0F));       // head hanging ...
            float chin = smooth(phase(mt, 37.0F, 40.0F))
                * (1.0F - smooth(phase(mt, 44.0F, 50.0F)));                // ... then snapping up
            float planted = smooth(phase(mt, 40.0F, 50.0F));
            KillerAnimators.fallAbout(biped.rig, -1.5F * lie, 0.0F, 0.0F, 0.0F, 1.0F);
            // flatBack follows lie between 0.3 and 0.8, so the tendrils unflatten as the body
            // leaves the ground.
            flatBack = smooth(phase(lie, 0.3F, 0.8F));
            rot(biped.fingersR, twitch(t, 0.9F, 0.55F, 0.9F) * twitching, 0.0F, 0.0F);
            rot(biped.fingersL, twitch(t + 2.0F, 1.1F, 0.55F, 0.9F) * twitching, 0.0F, 0.0F);
            rot(biped.shinL, Math.max(0.0F, twitch(t + 4.0F, 1.7F, 0.45F, 0.9F)) * twitching, 0.0F, 0.0F);
            rot(biped.head, 0.0F, twitch(t + 6.0F, 1.3F, 0.5F, 0.6F) * twitching, 0.0F);
            rot(biped.chest, -0.15F * twitching * (0.5F + 0.5F * sin(t * 0.9F)) - 0.6F * struggle, 0.0F, 0.0F);
            // arms dangle while the body is half up
            float dangle = 1.5F * lie * Math.min(1.0F, 2.0F * (1.0F - lie));
            // dangle = 1.5 * lie * min(1, 2(1 - lie)) is 0 at both ends and largest mid-rise.
            // Example: lie 0.5 gives 0.75 and lie 0.9 gives 0.27.
            rot(biped.armR, dangle, 0.0F, 0.12F * lie);
            rot(biped.armL, dangle, 0.0F, -0.12F * lie);
            // headHang is min(1, 2(1 - lie)) while lie is positive and 1 once it reaches 0, then
            // neckSnap removes it over ticks 37 to 40.
            float headHang = Math.max(Math.min(1.0F, 2.0F * (1.0F - lie)) * (lie > 0.0F ? 1.0F : 0.0F),
                lie <= 0.0F ? 1.0F : 0.0F) * neckSnap;
            rot(biped.neck, -0.3F * headHang, 0.0F, 0.0F);
            rot(biped.head, -0.75F * headHang + 0.35F * chin, 0.0F, 0.1F * planted * sin(t * 0.2F));
            open += 0.3F * struggle + 1.1F * chin + 0.15F;
            tongueOut += 0.4F * chin;
            // a wobble as the feet take the ground
            float settle = sin(phase(mt, 40.0F, 50.0F) * 3.1415927F * 2.0F) * bump(mt, 40.0F, 50.0F);
            // settle is one full sine wave across ticks 40 to 50 under a bump, a single sway once
            // the feet land.
            rot(biped.armR, 0.0F, 0.0F, 0.25F * settle);
            rot(biped.armL, 0.0F, 0.0F, 0.25F * settle);
            rot(biped.chest, 0.0F, 0.2F * settle, twitch(t, 0.7F, 0.6F, 0.12F) * bump(mt, 38.0F, 48.0F));
        }

        /** Death onto the face: a jolt, a drop to the knees, a fall forward, then convulsions. */
        private void deathForward(CreepyRenderState s) {
            float f = s.dying;
            float t = s.time;
            // Timeline in death ticks: jolt over 0 to 8, knees over 5 to 14, fall over 13 to 23,
            // impact over 23 to 27, convulsions from 24 fading by 54.
            float jerk = bump(f, 0.0F, 8.0F);
            float drop = smooth(phase(f, 5.0F, 14.0F));
            float u = phase(f, 13.0F, 23.0F);
            // Squaring u makes the fall accelerate: at u 0.5 the body is only a quarter of the way
            // over.
            float sink = u * u;
            float impact = bump(f, 23.0F, 27.0F) * 0.06F;
            float conv = phase(f, 24.0F, 30.0F) * (1.0F - smooth(phase(f, 44.0F, 54.0F)));

            rot(biped.head, -0.7F * jerk + 0.5F * drop, 0.0F, 0.3F * drop);
            rot(biped.chest, -0.35F * jerk + 0.25F * drop, 0.0F, 0.0F);
            rot(biped.armR, -1.1F * jerk - 0.25F * drop, 0.0F, 0.6F * jerk + 0.1F * drop);
            rot(biped.armL, -0.9F * jerk - 0.25F * drop, 0.0F, -0.7F * jerk - 0.1F * drop);
            open += 0.9F * jerk + 0.5F * drop;
            tongueOut += 0.3F * drop;

            // kneel is applied before fallAbout, so the kneeling pose is in place when the fall
            // tips the rig.
            KillerAnimators.kneel(biped, drop, 6.2F);
            // The forward fall passes a positive angle, where lie and deathBack pass negative
            // ones; the impact term takes back up to 0.06 for a small bounce.
            KillerAnimators.fallAbout(biped.rig, 1.45F * sink - impact, 0.0F, 0.0F, 0.0F, -1.5F);

            float c1 = twitch(t, 1.1F, 0.55F, 1.0F) * conv;
            float c2 = twitch(t + 3.0F, 0.9F, 0.55F, 1.0F) * conv;
            float c3 = twitch(t + 6.0F, 1.3F, 0.5F, 1.0F) * conv;
            rot(biped.chest, -0.25F * Math.abs(c1), 0.0F, 0.0F);
            rot(biped.armR, 0.35F * c2, 0.0F, 0.25F * c3);
            rot(biped.armL, 0.3F * c3, 0.0F, -0.25F * c2);
            rot(biped.shinR, 0.5F * Math.abs(c2), 0.0F, 0.0F);
            rot(biped.shinL, 0.5F * Math.abs(c3), 0.0F, 0.0F);
            rot(biped.head, 0.0F, 0.4F * c1, 0.0F);
            rot(biped.fingersR, 0.6F * c1, 0.0F, 0.0F);
            rot(biped.fingersL, 0.6F * c2, 0.0F, 0.0F);
            open += 0.35F * Math.abs(c3) - 0.3F * conv;
        }

        /** Death onto the back: an arched recoil, staggering steps, a fall
         *  backward, one reaching arm and a few convulsions. */
        private void deathBack(CreepyRenderState s) {
            float f = s.dying;
            float t = s.time;
            // Timeline in death ticks: recoil over 0 to 18, knees over 6 to 20, fall over 18 to
            // 28, impact over 28 to 32, reach over 30 to 50, final twitches over 28 to 54.
            float stagger = smooth(phase(f, 0.0F, 4.0F)) * (1.0F - smooth(phase(f, 9.0F, 18.0F)));
            float knee = smooth(phase(f, 6.0F, 20.0F));
            float u = phase(f, 18.0F, 28.0F);
            float backfall = u * u;
            float impact = bump(f, 28.0F, 32.0F) * 0.05F;
            float reach = smooth(phase(f, 30.0F, 36.0F)) * (1.0F - smooth(phase(f, 44.0F, 50.0F)));
            float gone = phase(f, 28.0F, 32.0F) * (1.0F - smooth(phase(f, 46.0F, 54.0F)));

            // the recoil: chest and head thrown back, arms flung out
            rot(biped.chest, -0.5F * stagger, 0.0F, 0.0F);
            rot(biped.head, -0.7F * stagger, 0.0F, 0.0F);
            rot(biped.armR, 0.6F * stagger, 0.0F, 1.0F * stagger);
            rot(biped.armL, 0.6F * stagger, 0.0F, -1.0F * stagger);
            rot(biped.fingersR, -0.8F * stagger, 0.0F, 0.0F);
            rot(biped.fingersL, -0.8F * stagger, 0.0F, 0.0F);
            open += 1.1F * stagger + 0.6F * backfall;
            tongueOut += 0.8F * stagger;

            // staggering steps backward before the fall
            float paddle = sin(phase(f, 6.0F, 20.0F) * 3.1415927F * 2.0F) * (1.0F - backfall);
            // paddle is one sine cycle over ticks 6 to 20, shrinking as backfall grows; each shin
            // only bends on its own side's positive half.
            rot(biped.legR, -0.35F * paddle, 0.0F, 0.0F);
            rot(biped.legL, 0.35F * paddle, 0.0F, 0.0F);
            rot(biped.shinR, 0.3F * Math.max(0.0F, paddle), 0.0F, 0.0F);
            rot(biped.shinL, 0.3F * Math.max(0.0F, -paddle), 0.0F, 0.0F);

            // The knee term leans back only 0.12 before the fall adds 1.45; impact gives up to
            // 0.05 back for the landing.
            KillerAnimators.fallAbout(biped.rig, -0.12F * knee - 1.45F * backfall + impact, 0.0F, 0.0F, 0.0F, 1.2F);
            // The same flatBack rule as the rise, driven here by backfall.
            flatBack = smooth(phase(backfall, 0.3F, 0.8F));
            rot(biped.legR, -0.25F * backfall, 0.0F, 0.0F);
            rot(biped.legL, -0.35F * backfall, 0.0F, 0.0F);
            rot(biped.shinR, 0.45F * backfall, 0.0F, 0.0F);
            rot(biped.shinL, 0.55F * backfall, 0.0F, 0.0F);
            rot(biped.armR, -0.7F * bump(f, 18.0F, 30.0F), 0.0F, 0.0F);
            rot(biped.armL, -0.9F * bump(f, 18.0F, 30.0F), 0.0F, 0.0F);

            // a last reach upward with the right arm
            rot(biped.armR, -1.45F * reach, 0.2F * reach, 0.0F);
            rot(biped.foreR, -0.3F * reach + 0.15F * sin(t * 0.8F) * reach, 0.0F, 0.0F);
            rot(biped.fingersR, twitch(t, 0.6F, 0.6F, 0.9F) * reach - 0.4F * reach, 0.0F, 0.0F);
            float swipe = twitch(t + 2.0F, 1.0F, 0.5F, 1.0F) * gone;
            float kick = twitch(t + 5.0F, 1.2F, 0.5F, 1.0F) * gone;
            rot(biped.shinL, 0.5F * Math.abs(swipe), 0.0F, 0.0F);
            rot(biped.legR, -0.25F * Math.abs(kick), 0.0F, 0.0F);
            rot(biped.head, 0.0F, 0.35F * kick, 0.0F);
            rot(biped.chest, -0.2F * Math.abs(swipe), 0.0F, 0.0F);
        }

        /** The first four burst shot ticks, used by the non-leader rifles. */
        private static final int[] OPERATOR_SHOTS = {
            InfectedHuman.BURST_SHOTS[0], InfectedHuman.BURST_SHOTS[1],
            InfectedHuman.BURST_SHOTS[2], InfectedHuman.BURST_SHOTS[3]};

        /**
         * The same measure as the sprint amount in animate, but without the crawl factor.
         */
        private static float run(CreepyRenderState s) {
            return s.aggro * walkAmount(s);
        }

        /** Rifle hold shared by the specops kinds: low carry when calm, aimed
         *  along the head pitch when aggroed, plus a per-kind extra. */
        private void gunReady(CreepyRenderState s, float t, float aggro,
                               float walkAmt, float walkP, float free) {
            float ready = aggro * free;
            float low = (1.0F - aggro) * free;
            // Example: pitchNow 0 aims at -1.42; pitch 0.5 raises it to -1.02.
            float aimX = -1.42F + pitchNow * 0.8F;
            rot(biped.armR, -0.62F * low + aimX * ready, 0.3F * low - 0.06F * ready, 0.08F * low);
            rot(biped.foreR, -0.6F * low + 0.02F * ready, 0.0F, 0.0F);
            rot(gun, 0.15F * low + twitch(t + 9.0F, 1.7F, 0.3F, 0.08F) * ready, 0.0F, 0.0F);

            switch (kind) {
                case OPERATOR -> {
                    // tactical crouch, deeper with aggro
                    float crouch = 0.4F + 0.6F * aggro;
                    // crouch is 0.4 when calm and 1.0 at full aggro.
                    rot(biped.torso, 0.22F * crouch, 0.0F, 0.0F);
                    rot(biped.legR, -0.32F * crouch, 0.0F, 0.0F);
                    rot(biped.legL, -0.32F * crouch, 0.0F, 0.0F);
                    rot(biped.shinR, 0.55F * crouch, 0.0F, 0.0F);
                    rot(biped.shinL, 0.55F * crouch, 0.0F, 0.0F);
                    rot(biped.footR, -0.2F * crouch, 0.0F, 0.0F);
                    rot(biped.footL, -0.2F * crouch, 0.0F, 0.0F);
                    move(biped.hips, 0.0F, 1.1F * crouch, 0.0F);
                    rot(biped.armL, -0.5F * ready, 0.3F * ready, 0.0F);
                    rot(biped.foreL, -0.9F * ready, 0.0F, 0.0F);
                    // scanning the room while the AI reports action 2
                    if (s.action == 2) {
                        // Action 2 comes from the entity state; only then does the head sweep with
                        // a slow sine plus twitches.
                        rot(biped.head, 0.0F, 0.7F * sin(t * 0.45F) + twitch(t, 0.6F, 0.6F, 0.4F),
                            twitch(t + 2.0F, 0.8F, 0.5F, 0.3F));
                    }
                    rot(nvg, 0.08F * sin(walkP * 2.0F) * walkAmt, 0.0F, 0.0F);
                }
                case SNIPER -> {
                    // a small steady tremor while shouldered
                    float sway = 0.02F + 0.02F * aggro;
                    rot(biped.chest, sin(t * 2.9F) * sway, 0.0F, sin(t * 3.3F) * sway);
                    rot(biped.head, sin(t * 3.7F) * sway, sin(t * 2.3F) * sway, 0.0F);
                    rot(biped.armL, -0.35F * ready, 0.25F * ready, 0.0F);   // left hand up the forend
                    rot(biped.foreL, -0.6F * ready, 0.0F, 0.0F);
                }
                case BREACHER -> {
                    // shield up, unless the AI signals action 1
                    float up = s.action == 1 ? 0.0F : 1.0F;
                    // up is 0 only on action 1, which drops the shield, lowers the forearm and
                    // adds a twitch; otherwise guard runs from 0.55 to 1.0 with aggro.
                    float guard = (0.55F + 0.45F * aggro) * up;
                    rot(biped.armL, -0.62F * guard + 0.15F * (1.0F - up), 0.0F, -0.05F * guard);
                    rot(biped.foreL, 0.48F * guard - 0.25F * (1.0F - up) + twitch(t, 0.9F, 0.5F, 0.3F) * (1.0F - up),
                        0.0F, 0.0F);
                    rot(biped.chest, 0.06F * guard, 0.0F, 0.0F);
                    rot(biped.torso, 0.05F * guard, 0.0F, 0.0F);
                }
                case SQUAD_LEADER -> {
                    rot(biped.armL, -0.45F * free, 0.35F * free, 0.0F);
                    rot(biped.foreL, -1.05F * free, 0.0F, 0.0F);
                    rot(broken, twitch(t, 1.2F, 0.4F, 0.4F), 0.0F, 0.0F);
                    // The whip sways with the walk plus a slow idle term.
                    float sway = sin(walkP * 2.0F) * 0.12F * walkAmt + sin(t * 0.07F) * 0.04F;
                    rot(whip, sway, 0.0F, 0.5F * sway);
                    rot(whip2, 1.4F * sway, 0.0F, 0.7F * sway);   // the tip swings further
                }
                default -> {}
            }
        }

        /** Rifle burst: aimed along the pitch, kicking on each shot tick. */
        private void burst(float mt, float pitch, int[] shots) {
            int end = 24;
            // raise snaps in over 5 ticks and falls over the last 4 of 24.
            float raise = snap(mt, 0.0F, 5.0F) * (1.0F - smooth(phase(mt, end - 4.0F, end)));
            float kick = hitKick(mt, shots, 0.9F);
            rot(biped.armR, (-1.5F + pitch * 0.8F) * raise - 0.18F * kick, 0.05F * raise, 0.0F);
            rot(biped.foreR, 0.05F * raise - 0.12F * kick, 0.0F, 0.0F);
            rot(gun, -0.12F * kick, 0.0F, 0.0F);
            // the breacher's left hand stays on the shield
            if (kind != BREACHER) {
                rot(biped.armL, -1.15F * raise, 0.55F * raise, 0.0F);
                rot(biped.foreL, -0.7F * raise, 0.0F, 0.0F);
            }
            rot(biped.chest, -0.05F * kick, -0.1F * raise, 0.0F);
            rot(biped.head, 0.06F * kick, 0.0F, 0.12F * raise);
            open += 0.15F * raise + 0.35F * kick;
        }

        /** Overhand flashbang throw with the left arm. */
        private void flashbang(float mt) {
            int rel = 11;
            int end = 20;
            // Release at 11: draw over ticks 1 to 8, throw over 8 to 11, clear by 20.
            float draw = smooth(phase(mt, 1.0F, rel - 3.0F)) * (1.0F - smooth(phase(mt, rel - 3.0F, rel)));
            float throwp = smooth(phase(mt, rel - 3.0F, rel)) * (1.0F - smooth(phase(mt, rel + 3.0F, end)));
            rot(biped.armL, -2.75F * draw - 1.25F * throwp, -0.2F * draw, -0.35F * draw);
            rot(biped.foreL, -0.95F * draw - 0.1F * throwp, 0.0F, 0.0F);
            rot(biped.chest, -0.2F * draw + 0.28F * throwp, 0.45F * draw - 0.35F * throwp, 0.0F);
            rot(biped.torso, 0.0F, 0.15F * draw - 0.15F * throwp, 0.0F);
            rot(biped.legR, -0.25F * throwp, 0.0F, 0.0F);
            rot(biped.legL, 0.2F * throwp, 0.0F, 0.0F);
            rot(biped.armR, -0.4F * (draw + throwp), 0.0F, 0.0F);
            open += 0.3F * draw + 0.6F * throwp;
        }

        /** A low slide on one leg with the gun up. */
        private void slide(float t, float mt) {
            int end = 16;
            // low rises over ticks 0 to 3 and falls over 12 to 16; the hips drop 5.5 at full.
            float low = smooth(phase(mt, 0.0F, 3.0F)) * (1.0F - smooth(phase(mt, end - 4.0F, end)));
            rot(biped.torso, -0.55F * low, 0.0F, 0.1F * low);
            rot(biped.chest, 0.1F * low, 0.0F, 0.0F);
            rot(biped.legR, -1.35F * low, 0.0F, 0.1F * low);    // right leg forward
            rot(biped.legL, -0.55F * low, 0.0F, -0.15F * low);
            rot(biped.shinL, 1.25F * low, 0.0F, 0.0F);
            rot(biped.shinR, 0.15F * low, 0.0F, 0.0F);
            move(biped.hips, 0.0F, 5.5F * low, 0.0F);
            rot(biped.armR, -1.3F * low, 0.0F, 0.0F);
            rot(biped.armL, 0.6F * low, 0.0F, -0.6F * low);
            rot(biped.head, 0.35F * low, 0.0F, 0.0F);
            open += 0.4F * low;
        }

        /** Sniper aim: a long steadying hold, a single shot at tick 30. */
        private void aim(float t, float mt, float pitch) {
            int end = 44;
            int fire = 30;
            float raise = snap(mt, 0.0F, 8.0F) * (1.0F - smooth(phase(mt, end - 5.0F, end)));
            // The single shot at tick 30 decays at 0.32, slower than the bursts: one tick after,
            // exp(-0.32) is about 0.73.
            float squeeze = hitKick(mt, new int[] {fire}, 0.32F);
            // steady climbs linearly from tick 4 to 30 and drops to 0 within one tick after the
            // shot; the sway amplitude grows with it from 0.02 to 0.08 times raise.
            float steady = phase(mt, 4.0F, fire) * (1.0F - phase(mt, fire, fire + 1.0F));
            float breathe = (0.02F + 0.06F * steady) * raise;
            rot(biped.armR, (-1.52F + pitch * 0.85F) * raise - 0.5F * squeeze, 0.08F * raise, 0.0F);
            rot(biped.foreR, -0.15F * squeeze, 0.0F, 0.0F);
            rot(biped.armL, -1.25F * raise, 0.6F * raise, 0.0F);
            rot(biped.foreL, -0.8F * raise, 0.0F, 0.0F);
            rot(biped.chest, sin(t * 3.1F) * breathe - 0.08F * squeeze,
                sin(t * 2.6F) * breathe - 0.1F * raise, sin(t * 3.9F) * breathe);
            rot(biped.head, 0.12F * raise + sin(t * 4.1F) * breathe + 0.1F * squeeze, 0.0F, 0.3F * raise);
            rot(biped.legR, sin(t * 3.4F) * breathe, 0.0F, 0.0F);
            rot(biped.legL, -sin(t * 3.0F) * breathe, 0.0F, 0.0F);
            // the fleshy gun recoils and flickers on the shot
            move(gunFlesh, 0.0F, -1.8F * squeeze, 0.0F);
            scale(gunFlesh, 1.0F + 0.25F * squeeze * Math.abs(sin(mt * 2.2F)));
            open += 0.1F * raise + 0.5F * squeeze;
        }

        /** Shotgun: one shot, then the pump racks. */
        private void buckshot(float mt, float pitch) {
            int end = 26;
            int fire = 8;
            int pumpAt = 16;
            float raise = snap(mt, 0.0F, 5.0F) * (1.0F - smooth(phase(mt, end - 4.0F, end)));
            float kick = hitKick(mt, new int[] {fire}, 0.45F);
            // The pump racks in a bump over ticks 13 to 18, after the kick from the shot at 8 has
            // mostly decayed.
            float rack = bump(mt, pumpAt - 3.0F, pumpAt + 2.0F);
            rot(biped.armR, (-1.45F + pitch * 0.8F) * raise - 0.55F * kick + 0.12F * rack, 0.05F * raise, 0.0F);
            rot(biped.foreR, -0.25F * kick, 0.0F, 0.0F);
            move(pump, 0.0F, -1.8F * rack, 0.0F);
            rot(biped.chest, -0.15F * kick + 0.05F * rack, 0.0F, 0.0F);
            rot(biped.torso, -0.06F * kick, 0.0F, 0.0F);
            rot(biped.head, 0.1F * kick, 0.0F, 0.1F * rack);
            open += 0.2F * raise + 0.6F * kick;
        }

        /** Whistle blast: the squad leader raises it in the left hand, others
         *  blow it with the head thrown back and arms out. */
        private void whistle(float t, float mt) {
            int end = 32;
            int blow = 10;
            // Blow at 10: blowing rises over ticks 8 to 10 and falls over 22 to 28; raise spans
            // the whole 32.
            float raise = smooth(phase(mt, 0.0F, 6.0F)) * (1.0F - smooth(phase(mt, end - 6.0F, end)));
            float blowing = smooth(phase(mt, blow - 2.0F, blow))
                * (1.0F - smooth(phase(mt, blow + 12.0F, blow + 18.0F)));
            float tremor = sin(t * 5.0F) * 0.04F * blowing;
            if (kind == SQUAD_LEADER) {
                rot(biped.armL, -1.85F * raise, 0.55F * raise, 0.4F * raise);
                rot(biped.foreL, -1.55F * raise, 0.0F, 0.0F);
                rot(biped.head, -0.25F * blowing + tremor, 0.0F, 0.0F);
                rot(biped.chest, -0.15F * blowing, 0.0F, 0.0F);
                open += 0.25F * raise;
            } else {
                rot(biped.head, -0.5F * blowing + tremor, 0.0F, 0.0F);     // head tipped back for the blast
                rot(biped.neck, -0.2F * blowing, 0.0F, 0.0F);
                rot(biped.chest, -0.25F * blowing, 0.0F, 0.0F);
                rot(biped.armR, -0.3F * blowing, 0.0F, 0.8F * blowing);
                rot(biped.armL, -0.3F * blowing, 0.0F, -0.8F * blowing);
                rot(offhand, 0.2F * blowing, 0.0F, 0.0F);
                open += 0.3F * raise + 1.3F * blowing;
            }
        }

        /** Left arm raised and swept to point, the broken part twitching. */
        private void signal(float t, float mt) {
            int end = 24;
            float up = smooth(phase(mt, 0.0F, 5.0F)) * (1.0F - smooth(phase(mt, end - 5.0F, end)));
            float sweep = bump(mt, 6.0F, 14.0F);
            // point turns on over ticks 13 to 16 and brings the raised arm from -2.6 to -1.6.
            float point = smooth(phase(mt, 13.0F, 16.0F)) * up;
            rot(biped.armL, -2.6F * up + 1.0F * point, -0.6F * sweep, -0.2F * up + 0.5F * sweep);
            rot(biped.foreL, -0.3F * up, 0.0F, 0.0F);
            rot(broken, twitch(t, 0.5F, 0.7F, 0.7F) * up, 0.0F, 0.0F);
            rot(biped.head, 0.0F, -0.3F * sweep, 0.0F);
            open += 0.2F * up;
        }

        /** Mutation: worsening shakes, a forward bend, dropping to a crouch
         *  while the spurs grow out. */
        private void mutate(float t, float mt) {
            int end = 64;
            float on = smooth(phase(mt, 0.0F, 6.0F));
            // progress runs linearly across the 64 ticks, so agony rises from 0.05 to 0.30 times
            // on.
            float progress = phase(mt, 0.0F, end);
            float agony = (0.05F + 0.25F * progress) * on;
            float pierce = smooth(phase(mt, 18.0F, 34.0F));
            float erupt = smooth(phase(mt, 44.0F, 58.0F));
            rot(biped.chest, 0.45F * pierce + sin(t * 3.3F) * agony, sin(t * 2.1F) * agony, sin(t * 2.7F) * agony);
            rot(biped.torso, 0.55F * pierce + 0.3F * erupt, 0.0F, 0.0F);
            rot(biped.head, -0.5F * pierce + sin(t * 4.0F) * agony * 1.5F, sin(t * 3.1F) * agony, 0.0F);
            rot(biped.armR, -1.6F * erupt + sin(t * 2.9F) * 0.6F * agony * (1.0F - erupt), 0.0F,
                0.4F * (1.0F - erupt) * sin(t * 1.7F));
            rot(biped.armL, -1.6F * erupt + sin(t * 3.4F + 1.0F) * 0.6F * agony * (1.0F - erupt), 0.0F,
                -0.4F * (1.0F - erupt) * sin(t * 1.9F));
            rot(biped.legR, -0.6F * erupt, 0.0F, 0.1F * erupt);
            rot(biped.legL, -0.6F * erupt, 0.0F, -0.1F * erupt);
            rot(biped.shinR, 1.2F * erupt, 0.0F, 0.0F);
            rot(biped.shinL, 1.2F * erupt, 0.0F, 0.0F);
            move(biped.hips, 0.0F, 4.0F * erupt, 0.0F);
            for (int i = 0; i < 3; i++) {
                // Spur i grows to 3.2 times its size over 16 + 5i to 40 + 4i: spur 0 over ticks 16
                // to 40, spur 1 over 21 to 44, spur 2 over 26 to 48.
                scale(spur[i], 1.0F + 2.2F * smooth(phase(mt, 16.0F + i * 5.0F, 40.0F + i * 4.0F)));
            }
            open += 0.6F * on + 0.6F * pierce;
            tongueOut += 0.5F * pierce;
        }

        /** Leaping out with both arms reaching and the mouth wide. */
        private void ambush(float t, float mt) {
            int end = 18;
            float l = smooth(phase(mt, 0.0F, 4.0F)) * (1.0F - smooth(phase(mt, end - 6.0F, end)));
            rot(biped.armR, -1.7F * l, -0.2F * l, 0.25F * l);
            rot(biped.armL, -1.7F * l, 0.2F * l, -0.25F * l);
            rot(biped.fingersR, -0.7F * l, 0.0F, 0.0F);
            rot(biped.fingersL, -0.7F * l, 0.0F, 0.0F);
            rot(biped.chest, 0.3F * l, 0.0F, 0.0F);
            rot(biped.torso, 0.3F * l, 0.0F, 0.0F);
            rot(biped.head, -0.45F * l, 0.0F, sin(t * 3.0F) * 0.1F * l);
            rot(biped.legR, 0.35F * l, 0.0F, 0.0F);
            rot(biped.legL, -0.55F * l, 0.0F, 0.0F);
            open += 1.25F * l;
            tongueOut += 0.5F * l;
        }

        /** Three hits on the entity's ticks: left claw, right bash with the gun, left claw. */
        private void claw3(float mt) {
            // Hit ticks come from InfectedHuman.CLAW3_HITS; c1 and c3 are left claws, b2 the right
            // gun bash between them, and w1 and w3 the left windups.
            int[] at = InfectedHuman.CLAW3_HITS;
            float c1 = smooth(phase(mt, 1.0F, at[0])) * (1.0F - smooth(phase(mt, at[0], at[0] + 3.0F)));
            float b2 = smooth(phase(mt, at[0] + 1.0F, at[1])) * (1.0F - smooth(phase(mt, at[1], at[1] + 3.0F)));
            float c3 = smooth(phase(mt, at[1] + 1.0F, at[2])) * (1.0F - smooth(phase(mt, at[2], at[2] + 4.0F)));
            float w1 = bump(mt, 0.0F, at[0] - 1.0F);
            float w3 = bump(mt, at[1], at[2] - 1.0F);
            rot(biped.armL, -2.3F * (w1 + w3) - 0.9F * (c1 + c3), 0.4F * (c1 + c3), -0.3F * (w1 + w3));
            rot(biped.foreL, -0.6F * (w1 + w3), 0.0F, 0.0F);
            rot(biped.fingersL, -0.7F * (w1 + w3) + 0.4F * (c1 + c3), 0.0F, 0.0F);
            rot(biped.armR, -1.5F * b2, -0.5F * b2, 0.0F);
            rot(biped.chest, 0.25F * (c1 + c3) + 0.15F * b2, -0.35F * (c1 + c3) + 0.4F * b2, 0.0F);
            rot(biped.legL, -0.3F * (c1 + b2 + c3), 0.0F, 0.0F);
            open += 0.6F * (c1 + b2 + c3) + 0.3F * (w1 + w3);
        }

        /** A claw with the free left hand, for the rifle carriers. */
        private void clawLeft(float f) {
            // The same timing as claw, on the left arm only.
            float up = smooth(phase(f, 0.0F, 0.35F)) * (1.0F - smooth(phase(f, 0.35F, 0.6F)));
            float down = smooth(phase(f, 0.35F, 0.6F)) * (1.0F - smooth(phase(f, 0.7F, 1.0F)));
            rot(biped.armL, -2.4F * up - 0.9F * down, 0.35F * down, -0.3F * up);
            rot(biped.foreL, -0.6F * up, 0.0F, 0.0F);
            rot(biped.fingersL, -0.7F * up + 0.4F * down, 0.0F, 0.0F);
            rot(biped.chest, 0.3F * down - 0.15F * up, -0.35F * (down - up), 0.0F);
            open += 0.7F * up - 0.3F * down;
        }

        /** The breacher's shield shove. */
        private void shieldBash(float f) {
            // Draw back over 0 to 0.4 of the attack, shove over 0.4 to 0.55, release over 0.75 to
            // 1.
            float back = smooth(phase(f, 0.0F, 0.4F)) * (1.0F - smooth(phase(f, 0.4F, 0.55F)));
            float shove = smooth(phase(f, 0.4F, 0.55F)) * (1.0F - smooth(phase(f, 0.75F, 1.0F)));
            rot(biped.armL, 0.25F * back - 0.55F * shove, 0.0F, 0.0F);
            rot(biped.chest, -0.15F * back + 0.3F * shove, 0.3F * back - 0.2F * shove, 0.0F);
            rot(biped.torso, 0.15F * shove, 0.0F, 0.0F);
            rot(biped.legL, -0.35F * shove, 0.0F, 0.0F);
            open += 0.3F + 0.5F * shove;
        }

        /** How much the body lies on the ground: fully for corpses, growing
         *  through the fall of either death, and fading out during the rise. */
        @Override
        protected float restsOnWhole(CreepyRenderState s) {
            if (kind == CORPSE) return 1.0F;
            if (s.dying > 0.0F) {
                // Forward deaths, on even ids, come to rest between death ticks 14 and 24 and
                // backward ones between 20 and 30, tracking the falls in deathForward and
                // deathBack.
                return (s.entityId & 1) == 0 ? smooth(phase(s.dying, 14.0F, 24.0F))
                    : smooth(phase(s.dying, 20.0F, 30.0F));
            }
            if (s.move == 1) {
                // During the rise the ground rest fades over ticks 22 to 34.
                return 1.0F - smooth(phase(s.moveTime, 22.0F, 34.0F));
            }
            return 0.0F;
        }

        /** Feet are planted except for corpses, the dying, and the rise, grab,
         *  skitter, slide, ambush and mutate moves. */
        @Override
        protected float plantWeight(CreepyRenderState s) {
            // Any one of these releases the feet: a corpse, dying, a vanilla death, or moves 1, 3,
            // 17, 23, 27 or 28.
            if (kind != CORPSE && !(s.dying > 0.0F) && !(s.vanillaDeath > 0.0F) && s.move != 1 && s.move != 3
                    && s.move != 17 && s.move != 23 && s.move != 28 && s.move != 27) {
                return 1.0F;
            }
            return 0.0F;
        }

        @Override
        protected boolean liftsOutOfGround(CreepyRenderState s) {
            // During the rise this returns false whatever the base class result is.
            return super.liftsOutOfGround(s) && s.move != 1;
        }
    }
}
