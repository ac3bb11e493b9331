/*
 * Poses a many-legged creature model each frame from a render state. setup looks up each named
 * part once and stores it in fields and arrays indexed by side ("r" = 0, "l" = 1) and position;
 * those fields stay null until setup has run, so animate relies on it being called first. animate
 * reads time, action, move and dying, turns the active move into timers and envelopes, then poses
 * the body, legs, arms, heads, sacs, tendrils, headlights and driver in that order. When dying is
 * positive, death poses the same parts last. plantWeight and restsOnWhole derive the base class's
 * two weights from those same state fields.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/**
 * <b>The Congregation</b> — a bus body carried on legs, with arms, heads,
 * sacs and tail tendrils hung around it.
 */
public final class CongregationAnimator extends CreatureAnimator {

    /**
     * Loop bounds for the part arrays below; each must match its array's second dimension (7 legs,
     * 4 arms, 4 heads, 5 sacs), or setup and animate index past the end.
     */
    private static final int LEGS = 7, ARMS = 4, HEADS = 4, SACS = 5;

    /**
     * Vertical offset given to the bus per unit of lie; asleep, with lie 1, the bus moves by 7.6
     * before breathing, and in death the same offset is reached as draw rises to 1.
     */
    private static final float LIE = 7.6F;

    private ModelPart bus, roofR, roofL, windscreen, driver, driverHead, driverArmR, driverArmL,
            flareR, flareL, grille, engine;
    /**
     * Indexed [side][i], with side 0 holding the "r" parts and side 1 the "l" parts.
     */
    private final ModelPart[][] thigh = new ModelPart[2][7], shin = new ModelPart[2][7],
            foot = new ModelPart[2][7], arm = new ModelPart[2][4], fore = new ModelPart[2][4],
            hand = new ModelPart[2][4], fingers = new ModelPart[2][4];
    private final ModelPart[] head = new ModelPart[4], jaw = new ModelPart[4];
    /**
     * The side each head answers to, compared with handSide, so heads 0 and 2 join a grab toward
     * side +1 and heads 1 and 3 a grab toward side -1.
     */
    private static final float[] HEAD_SIDE = {1, -1, 1, -1};
    private final ModelPart[] sac = new ModelPart[5];
    /**
     * Three tendrils of four segments; column 0 is the root part and columns 1 to 3 the segments
     * after it.
     */
    private final ModelPart[][] tendril = new ModelPart[3][4];

    /**
     * Each part is found by its string name once; renaming a part in the model means changing the
     * matching string here.
     */
    @Override
    protected void setup() {
        bus = b("bus");
        roofR = b("roof_r");
        roofL = b("roof_l");
        windscreen = b("windscreen");
        driver = b("driver");
        driverHead = b("driver_head");
        driverArmR = b("driver_arm_r");
        driverArmL = b("driver_arm_l");
        flareR = b("flare_r");
        flareL = b("flare_l");
        grille = b("grille");
        engine = b("engine");
        // Side letters line up with the first array index, so side 0 reads names such as
        // "leg_r3_shin" and side 1 "leg_l3_shin".
        String[] sd = {"r", "l"};
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < LEGS; i++) {
                thigh[s][i] = b("leg_" + sd[s] + i);
                shin[s][i] = b("leg_" + sd[s] + i + "_shin");
                foot[s][i] = b("leg_" + sd[s] + i + "_foot");
            }
            for (int i = 0; i < ARMS; i++) {
                arm[s][i] = b("arm_" + sd[s] + i);
                fore[s][i] = b("arm_" + sd[s] + i + "_fore");
                hand[s][i] = b("arm_" + sd[s] + i + "_hand");
                fingers[s][i] = b("arm_" + sd[s] + i + "_fingers");
            }
        }
        for (int i = 0; i < HEADS; i++) {
            head[i] = b("head_" + i);
            jaw[i] = b("head_" + i + "_jaw");
        }
        for (int i = 0; i < SACS; i++) {
            sac[i] = b("sac_" + i);
        }
        for (int i = 0; i < 3; i++) {
            // The root segment has no suffix, while later segments append "_j", e.g.
            // "tail_tendril_2_3".
            tendril[i][0] = b("tail_tendril_" + i);
            for (int j = 1; j < 4; j++) {
                tendril[i][j] = b("tail_tendril_" + i + "_" + j);
            }
        }
    }

    /** -1 for side 0 ("r"), +1 for side 1 ("l"). */
    private static float sign(int s) {
        return s == 0 ? -1 : 1;
    }

    /**
     * Values computed at the top (lie, stride, scream, sleepBr, handSide) are read by every later
     * section, so they must stay ahead of the part loops.
     */
    @Override
    public void animate(CreepyRenderState s, float yaw, float pitch) {
        final float t = s.time;
        final float dying = s.dying;
        final boolean asleep = s.action == 1 && dying <= 0;
        // A positive dying value forces move to 0, so every move timer below stays off and only
        // death shapes the dying pose.
        final int move = dying > 0 ? 0 : s.move;
        final float mt = s.moveTime;
        final float wk = walkAmount(s);

        // Per-move timers and envelopes; -1 / 0 when the move is not playing.
        final float wake = (move == 1) ? mt : -1;
        // Timers (wake, stun, hands, maul) carry the raw move time for their own windows; wind,
        // ram and choir collapse to one weight. Only the active move's values leave -1 or 0.
        final float wind = (move == 2) ? env(mt, 0, 8, 26, 30) : 0;
        final float ram = (move == 3) ? smooth(phase(mt, 0, 4)) : 0;
        final float stun = (move == 4) ? mt : -1;
        final float hands = (move == 5) ? mt : -1;
        final float choir = (move == 6) ? env(mt, 0, 10, 42, 56) : 0;
        final float maul = (move == 7) ? mt : -1;
        // Shared intensity for the mouths and grille.
        final float scream = Math.max(choir, Math.max(ram * 0.8F, wind * 0.7F));
        // Stirring only plays while asleep.
        final float stirT = (asleep && s.move == 8) ? mt : -1;
        // stirT reads s.move directly, but asleep already excludes dying, so it cannot run during
        // death.
        final float stir = stirT >= 0 ? env(stirT, 0, 6, 26, 44) : 0;

        float sleepBr = 0;
        if (asleep) {
            float bp = pace(s, 2, 0.045F);
            // The inner sine warps the phase so inhale and exhale differ in length; the result is
            // shifted into 0.5 ± 0.5.
            sleepBr = 0.5F + 0.5F * sin(bp + 0.35F * sin(bp));
        }

        // Gait.
        float rate = 0.32F + 0.5F * wk + 0.55F * ram + 0.2F * wind;
        // Example: walking fully (wk 1) with no ram or wind gives a rate of 0.32 + 0.5 = 0.82.
        // Stride is zero while asleep and is cut to 20% at full wind.
        float ph = pace(s, 0, rate);
        float stride = asleep ? 0 : (0.42F * wk + 0.5F * ram) * (1 - 0.8F * wind);
        // Using twice the gait phase makes the body dip twice per leg cycle.
        float bob = asleep ? 0 : (0.35F * wk + 0.6F * ram) * sin(ph * 2);

        // Lying down while asleep; the wake move rises in three steps.
        float lie = 0, liePitch = 0, lieRoll = 0;
        if (asleep) {
            lie = 1;
        } else if (wake >= 0) {
            float up = 0;
            // The three step weights sum to 1, so once all three complete, lie is back to 0; pitch
            // and roll add a short heave while rising.
            up += 0.35F * snap(wake, 12, 18);
            up += 0.3F * snap(wake, 22, 28);
            up += 0.35F * snap(wake, 32, 40);
            lie = 1 - up;
            liePitch = 0.06F * bump(wake, 12, 30);
            lieRoll = 0.05F * sin(wake * 0.9F) * env(wake, 40, 44, 54, 62);
        }
        float breathe = sin(pace(s, 1, asleep ? 0.03F : 0.07F));

        // ---- body ------------------------------------------------------------
        move(bus, 0, lie * LIE + bob - 0.15F * breathe * (1 - lie) + 1.2F * wind - 0.55F * sleepBr * lie, 0);
        rot(bus, -0.05F * wind + 0.03F * ram + liePitch - 0.008F * sleepBr * lie, 0,
                0.025F * sin(ph) * (wk + ram) + lieRoll);
        if (stir > 0) {
            // Two sines at unrelated rates make an irregular side-to-side shake, weighted by the
            // stir envelope.
            float sh = stir * (0.3F * sin(stirT * 2.3F) + 0.15F * sin(stirT * 5.1F));
            move(bus, sh, -0.6F * bump(stirT, 2, 14), 0);
            rot(bus, 0, 0, 0.012F * sin(stirT * 1.7F) * stir);
        }
        if (stun >= 0) {
            // jolt is multiplied by one minus the 3–14 ramp, and out is one minus the 52–60 ramp,
            // which returns every stun offset to rest at the end.
            float jolt = snap(stun, 0, 3) * (1 - smooth(phase(stun, 3, 14)));
            float rock = sin(stun * 0.8F) * 0.04F * (1 - smooth(phase(stun, 4, 40)));
            float out = 1 - smooth(phase(stun, 52, 60));
            move(bus, 0, 0, 2.5F * jolt * out);
            rot(bus, -0.1F * jolt + rock * out, 0, 0.6F * rock * out);
        }
        if (maul >= 0) {
            float back = env(maul, 0, 7, 8, 10);
            float lunge = snap(maul, 8, 11) * (1 - smooth(phase(maul, 13, 22)));
            // back pushes the bus +2 on z before lunge pulls it −4, so the strike travels twice as
            // far as the wind-up.
            move(bus, 0, 0, 2.0F * back - 4.0F * lunge);
            rot(bus, -0.05F * back + 0.05F * lunge, 0, 0);
            // The grille is posed here or in the scream branch below, never both, because that
            // branch runs only when maul is −1.
            rot(grille, 0.75F * env(maul, 2, 7, 9, 11) + 0.15F * bump(maul, 11, 15), 0, 0);
        }
        if (choir > 0) {
            rot(bus, -0.06F * choir, 0, 0.012F * sin(t * 4.1F) * choir);
            move(bus, 0.25F * sin(t * 3.3F) * choir, 0, 0);
        }
        if (maul < 0) {
            rot(grille, (0.04F + 0.05F * scream) * Math.max(0, sin(t * 0.9F)) + 0.4F * scream, 0, 0);
        }
        float lean = 0;
        // A non-negative moveParam gives +1, the value sign returns for side 1 ("l"), so moveParam
        // picks which arm bank and which heads (via HEAD_SIDE) join the grab.
        float handSide = s.moveParam >= 0 ? 1 : -1;
        if (hands >= 0) {
            lean = env(hands, 0, 7, 18, 26);
            rot(bus, 0, 0, 0.05F * lean * handSide);
        }

        // ---- legs ------------------------------------------------------------
        for (int side = 0; side < 2; side++) {
            float sg = sign(side);
            for (int i = 0; i < LEGS; i++) {
                ModelPart th = thigh[side][i];
                ModelPart sh = shin[side][i];
                ModelPart ft = foot[side][i];
                if (lie > 0) {
                    // Lying splays each thigh outward by 1.3 × lie and fans the legs: (i − 3)/3
                    // runs from −1 for leg 0 to +1 for leg 6, so leg 3 gets no yaw.
                    rot(th, 0, 0.12F * sg * (i - 3) / 3.0F * lie, -sg * 1.3F * lie);
                    rot(sh, 0, 0, -sg * 0.38F * lie);
                    rot(ft, 0, 0, -sg * 0.1F * lie);
                    if (wake >= 0) {
                        float scrab = env(wake, 2, 8, 30, 42) * sin(wake * 0.7F + i * 1.3F + side * 2.0F);
                        rot(th, 0.35F * scrab, 0, 0);
                        rot(sh, 0.3F * scrab, 0, 0);
                    } else if (asleep) {
                        // Per-leg and per-side time offsets keep the sleep twitches from firing
                        // together.
                        float tw = twitch(t + i * 37.0F + side * 91.0F, 47, 0.18F, 0.25F);
                        rot(th, 0, 0, sg * 0.05F * sleepBr);
                        rot(sh, tw, 0, 0);
                        if (stir > 0) {
                            float kick = stir * sin(stirT * 0.9F + i * 1.1F + side * 2.4F);
                            rot(th, 0.3F * kick, 0, sg * 0.12F * stir);
                            rot(sh, 0.35F * kick, 0, 0);
                            rot(ft, -0.2F * kick, 0, 0);
                        }
                    }
                }
                // Neighbouring legs lag by 0.85 radians and the sides are π apart, so leg i on the
                // right and leg i on the left move in opposite phase.
                float p = ph + i * 0.85F + side * 3.1415927F;
                float swingLeg = -stride * sin(p);
                // Feet lift only on the positive half of cos(p), and not at all below a stride of
                // 0.02, so a standing creature keeps its feet down; stride/0.45 scales the lift,
                // e.g. stride 0.42 gives about 0.93.
                float lift = Math.max(0, cos(p)) * (stride > 0.02F ? 1 : 0);
                rot(th, swingLeg - 0.35F * lift * stride / 0.45F, 0, 0);
                rot(sh, 0.6F * lift * stride / 0.45F + 0.25F * wind, 0, 0);
                rot(ft, -0.2F * lift * stride / 0.45F, 0, 0);
                if (wind > 0) {
                    // rear runs from 0 at leg 0 to 1 at leg 6, so the wind-up crouch loads the
                    // rear legs most.
                    float rear = i / 6.0F;
                    rot(th, -0.35F * wind * rear, 0, -sg * 0.15F * wind);
                    rot(sh, 0.5F * wind * rear, 0, 0);
                }
                if (stun >= 0) {
                    float sp = env(stun, 0, 3, 46, 60);
                    rot(th, 0.15F * sin(stun * 0.6F + i) * sp, 0, -sg * 0.25F * sp);
                    rot(sh, 0.1F * sp, 0, 0);
                }
                if (choir > 0) {
                    rot(th, 0.08F * sin(t * 2.7F + i * 1.7F + side) * choir, 0, -sg * 0.1F * choir);
                }
            }
        }

        // ---- arms ------------------------------------------------------------
        for (int side = 0; side < 2; side++) {
            float sg = sign(side);
            for (int i = 0; i < ARMS; i++) {
                ModelPart a = arm[side][i];
                ModelPart f = fore[side][i];
                ModelPart h = hand[side][i];
                ModelPart fg = fingers[side][i];
                // k gives each arm its own phase; for example, arm 2 on side 1 gets 3.8 + 3.1 =
                // 6.9.
                float k = i * 1.9F + side * 3.1F;
                float sway = 0.08F * sin(t * 0.05F + k) + 0.12F * (wk + ram) * sin(ph - 0.7F + k);
                rot(a, sway + 0.75F * ram, 0, -sg * 0.05F * sin(t * 0.037F + k));
                rot(f, 0.1F + 0.08F * sin(t * 0.06F + k + 1.0F) + 0.3F * ram, 0, 0);
                rot(fg, 0.25F + 0.2F * sin(t * 0.09F + k), 0, 0);
                if (lie > 0) {
                    rot(a, 0, 0, -sg * 1.0F * lie);
                    rot(f, 0, 0, -sg * 0.55F * lie);
                    rot(h, 0, 0, -sg * 0.2F * lie);
                    if (asleep) {
                        rot(fg, 0.3F * sleepBr + twitch(t + k * 29.0F, 37, 0.25F, 0.5F)
                                + 0.9F * stir * Math.max(0, sin(stirT * 1.3F + k)), 0, 0);
                        rot(a, 0, 0, sg * 0.25F * stir * Math.max(0, sin(stirT * 0.8F + k)));
                    }
                }
                if (choir > 0) {
                    float sh = sin(t * 3.7F + k) * 0.2F;
                    rot(a, -0.4F * choir, 0, -sg * (1.6F + sh) * choir);
                    rot(f, -0.5F * choir, 0, -sg * 0.4F * choir);
                    rot(fg, -0.5F * choir, 0, 0);
                }
                if (stun >= 0) {
                    float flail = env(stun, 0, 3, 40, 60);
                    rot(a, 0.4F * sin(stun * 0.9F + k) * flail, 0,
                            -sg * (0.5F + 0.3F * sin(stun * 0.7F + k)) * flail);
                }
                // Only the arms on the grabbing side reach.
                if (hands >= 0 && sg == handSide) {
                    float windUp = env(hands, 0, 7, 8, 10);
                    float reach = snap(hands, 8, 11) * (1 - smooth(phase(hands, 15, 24)));
                    float grab = smooth(phase(hands, 10, 13)) * (1 - smooth(phase(hands, 20, 26)));
                    float pull = env(hands, 12, 15, 18, 24);
                    // Fans the four reaching arms apart: i 0 to 3 gives −0.375, −0.125, 0.125 and
                    // 0.375.
                    float spread = 0.25F * (i - 1.5F);
                    rot(a, -0.3F * windUp - 0.15F * reach, spread * reach,
                            -sg * (0.6F * windUp + 1.55F * reach - 0.5F * pull));
                    rot(f, -0.6F * windUp + 0.6F * pull, 0, -sg * (-0.4F * windUp + 0.05F * reach));
                    // Fingers spread while reaching and switch to a curl as grab rises.
                    rot(fg, -0.6F * reach * (1 - grab) + 1.3F * grab, 0, 0);
                    rot(h, 0, 0, -sg * 0.3F * reach);
                }
            }
        }

        // ---- heads -----------------------------------------------------------
        for (int i = 0; i < HEADS; i++) {
            float k = i * 2.3F;
            float roll = 0.12F * sin(t * 0.045F + k) + twitch(t + i * 50.0F, 31, 0.2F, 0.3F);
            // Idle gape plus scream; on the grabbing side a hands envelope can raise it further
            // through the max below.
            float open = 0.15F + 0.1F * Math.max(0, sin(t * 0.07F + k)) + 0.9F * scream;
            if (hands >= 0 && HEAD_SIDE[i] == handSide) {
                open = Math.max(open, 0.8F * env(hands, 4, 8, 16, 24));
            }
            if (lie > 0) {
                rot(head[i], 0.5F * lie - 0.12F * sleepBr * lie, 0, 0);
                // Lying cuts the mouth to 20% of its waking opening, then adds a slack gape that
                // shrinks as sleepBr rises and grows with stir.
                open *= 1 - 0.8F * lie;
                open += lie * (0.22F * (1 - sleepBr) + 0.6F * stir);
                rot(head[i], -0.25F * stir, 0, 0.15F * stir * sin(stirT * 1.9F + k));
            }
            if (wake >= 0) {
                open = Math.max(open, env(wake, 38, 42, 52, 60));
            }
            float shake = scream * 0.06F * sin(t * 5.3F + k);
            rot(head[i], -0.3F * scream + shake, 0, roll + shake);
            rot(jaw[i], 0.95F * open + 0.08F * scream * sin(t * 6.1F + k), 0, 0);
        }

        // ---- sacs ------------------------------------------------------------
        for (int i = 0; i < SACS; i++) {
            // Awake, each sac breathes with its own i × 1.3 offset; asleep, all share sleepBr and
            // swell more, 0.11 against 0.05 per unit of breath.
            float br = asleep ? sleepBr : 0.5F + 0.5F * sin(pace(s, 1, 0.07F) + i * 1.3F);
            float swell = 1 + (asleep ? 0.11F : 0.05F) * br + 0.22F * choir * (0.7F + 0.3F * sin(t * 1.9F + i))
                    + 0.08F * ram + 0.08F * stir;
            scale(sac[i], swell);
        }

        // ---- tendrils --------------------------------------------------------
        for (int i = 0; i < 3; i++) {
            float k = i * 2.1F;
            for (int j = 0; j < 4; j++) {
                float w = (0.06F + 0.03F * j) * sin(t * 0.06F + k - j * 0.6F)
                        + 0.1F * (wk + ram) * sin(ph * 0.5F + k - j * 0.8F);
                // Only the root segment pitches under ram; every segment sways by w with a lag
                // that grows with j, so the motion runs down the tendril.
                rot(tendril[i][j], -0.12F * ram * (j == 0 ? 1 : 0) + 0.1F * w, 0, w);
            }
        }

        // ---- headlights ------------------------------------------------------
        float flash = 0;
        // Branches are tried in order: the wind-up's two flashes, then ram's steady glow, then
        // waking, then stirring; otherwise flash stays 0 and both lights hide.
        if (move == 2) {
            flash = Math.max(bump(mt, 1, 8), bump(mt, 14, 21));
        } else if (ram > 0) {
            flash = 0.35F + 0.1F * sin(t * 2.3F);
        } else if (wake >= 0) {
            flash = 0.6F * bump(wake, 8, 11) + 0.4F * bump(wake, 13, 15) + 0.5F * bump(wake, 44, 50);
        } else if (stir > 0) {
            flash = 0.25F * bump(stirT, 6, 9) + 0.15F * bump(stirT, 16, 18);
        }
        flare(flareR, flash);
        // The left light is the right one times a factor between 0.8 and 1.0, so it flickers
        // slightly.
        flare(flareL, flash * (0.9F + 0.1F * sin(t * 3.1F)));

        // ---- driver ----------------------------------------------------------
        float slump = asleep ? 1 : 0;
        rot(driver, 0.08F * slump, 0, 0);
        rot(driverHead, 0.3F * slump + 0.15F * sin(t * 0.04F) * (1 - slump) - 0.08F * sleepBr * slump - 0.25F * stir,
                0.15F * sin(t * 0.03F), 0.1F * sin(t * 0.05F + 1.0F));
        if (stun >= 0) {
            // The windscreen bursts open and the driver rises out of the seat.
            float burst = snap(stun, 0, 4);
            float shut = smooth(phase(stun, 52, 58));
            // The windscreen swings −1.65 with burst, comes back 1.15 over 4–14 (net −0.5),
            // wobbles over 14–50, and (1 − shut) returns it to rest between 52 and 58.
            float hang = -1.65F * burst + 1.15F * smooth(phase(stun, 4, 14)) * (1 - shut)
                    + 0.18F * sin((stun - 14) * 0.5F) * env(stun, 14, 18, 40, 50);
            rot(windscreen, hang * (1 - shut), 0, 0);
            float up = env(stun, 2, 6, 50, 58);
            rot(driver, -0.35F * up, 0, 0.08F * sin(stun * 0.9F) * up);
            move(driver, 0, -1.2F * up, -1.6F * up);
            rot(driverHead, -0.7F * up + 0.15F * sin(stun * 1.7F) * up, 0.3F * sin(stun * 0.6F) * up, 0);
            rot(driverArmR, -0.9F * up + 0.5F * sin(stun * 1.1F) * up, 0, -0.4F * up);
            rot(driverArmL, -0.9F * up + 0.5F * sin(stun * 1.3F + 1.0F) * up, 0, 0.4F * up);
        }
        if (wake >= 0) {
            float sh = bump(wake, 0, 12) * 0.4F * sin(wake * 2.9F);
            move(bus, sh, 0, 0);
        }
        if (dying > 0) {
            // Death runs last, so its poses land on top of everything posed above.
            death(dying, t);
        }
    }

    @Override
    protected float plantWeight(CreepyRenderState s) {
        // Feet count as planted only when awake, not dying, and in move 0 or 3; every other case
        // gives 0.
        return (s.dying > 0 || s.action == 1) ? 0 : (s.move == 0 || s.move == 3) ? 1 : 0;
    }

    @Override
    protected float restsOnWhole(CreepyRenderState s) {
        // While dying, the weight follows the 34–40 ramp, just after death's drop (32–38) has
        // brought the bus down; sleep gives 1 and everything else 0.
        return s.dying > 0 ? smooth(phase(s.dying, 34, 40)) : (s.action == 1 ? 1 : 0);
    }

    // =========================================================================
    //  DEATH
    // =========================================================================

    private void death(float d, float t) {
        // thrash builds over 0–3 and fades over 28–40, overlapping the 32–38 drop, so flailing and
        // collapse blend briefly.
        final float thrash = smooth(phase(d, 0, 3)) * (1 - smooth(phase(d, 28, 40)));
        final float drop = smooth(phase(d, 32, 38));
        // Squaring drop makes the descent start slowly: at drop 0.5, draw is 0.25.
        final float draw = drop * drop;
        final float settle = bump(d, 38, 44);
        final float hang = env(d, 40, 44, 70, 80);
        final float split = snap(d, 66, 74);
        final float flop = bump(d, 74, 82);

        // At full draw the bus sits at LIE, and the leg and arm roll terms below reach the same
        // −1.3, −0.38 and −1.0 used when lying asleep, so the body ends in the sleeping posture.
        move(bus, 0.3F * sin(d * 2.3F) * thrash, LIE * draw - 0.6F * settle, 0);
        rot(bus, 0.02F * sin(d * 1.7F) * thrash + 0.03F * draw, 0,
                0.03F * sin(d * 1.3F) * thrash + 0.09F * draw);

        for (int side = 0; side < 2; side++) {
            float sg = sign(side);
            for (int i = 0; i < LEGS; i++) {
                float kick = sin(d * (0.9F + 0.13F * i) + i * 1.7F + side * 2.4F);
                // Multiplying by hang keeps leg twitches to the 40–80 stretch after the collapse.
                float tw = twitch(d + i * 13 + side * 29, 9, 0.35F, 0.4F) * hang;
                rot(thigh[side][i], 0.5F * kick * thrash + tw, 0, -sg * 1.3F * draw);
                rot(shin[side][i], 0.6F * Math.max(0, kick) * thrash, 0, -sg * 0.38F * draw);
            }
            for (int i = 0; i < ARMS; i++) {
                float k = i * 1.9F + side * 3.1F;
                rot(arm[side][i], 0.5F * sin(d * 1.1F + k) * thrash, 0,
                        -sg * (0.8F * thrash * Math.max(0, sin(d * 0.8F + k)) + 1.0F * draw));
                rot(fore[side][i], 0, 0, -sg * 0.5F * draw);
                rot(fingers[side][i], 0.8F * thrash * Math.max(0, sin(d * 1.9F + k)), 0, 0);
            }
        }
        for (int i = 0; i < HEADS; i++) {
            float sc = thrash * (0.7F + 0.3F * sin(d * 1.3F + i));
            rot(head[i], -0.3F * sc + 0.6F * draw, 0, 0.1F * sin(d * 2.1F + i) * thrash);
            rot(jaw[i], 1.0F * sc + 0.35F * draw, 0, 0);
        }
        // The roofs part like a side door blown off.
        rot(roofR, 0, 0, -1.75F * split + 0.2F * flop);
        rot(roofL, 0, 0, 1.6F * split - 0.2F * flop);
        for (int i = 0; i < SACS; i++) {
            // Sacs pulse while thrashing, then shrink by up to 0.35 over 70–100.
            scale(sac[i], 1.0F + 0.25F * thrash * (0.5F + 0.5F * sin(d * 1.7F + i)) - 0.35F * smooth(phase(d, 70, 100)));
        }
        // The windscreen caves in.
        rot(windscreen, -0.5F * smooth(phase(d, 36, 42)) + 0.12F * bump(d, 42, 50), 0, 0);
        rot(driverHead, 0.6F * draw, 0, 0);
        rot(grille, 0.5F * thrash * Math.max(0, sin(d * 1.2F)) + 0.55F * draw, 0, 0);
        // A light of 0 falls under flare's threshold, so both flares are hidden.
        flare(flareR, 0);
        flare(flareL, 0);
    }

    /** Hides the part when the light is off, otherwise scales it by the light level. */
    private static void flare(ModelPart p, float v) {
        // Values at or below 0.02 hide the part; the scale is clamped at 0.02 so a hidden part is
        // never scaled to zero or below.
        p.visible = v > 0.02F;
        scale(p, Math.max(0.02F, v));
    }
}
