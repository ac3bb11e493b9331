/*
 * Poses the Specimen model each frame from a CreepyRenderState. setup caches every named part
 * once, so it must run before animate, because the fields stay null until then. animate turns the
 * state's action, move id, move time and dying time into rotations and offsets. While bound
 * (action below 2) it layers sleep, idle and the wake, lash, surge, absorb and tear moves onto the
 * torso and two arms. Once free it crawls on six limbs through limbPose, rolls the whole rig for
 * ceiling hanging and fades the trunk out. Chest-flap and jaw openings are summed from every
 * active effect and applied once at the end.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/** The Specimen: bound in its trunk, tearing free, then crawling on six limbs. */
public final class SpecimenAnimator extends CreatureAnimator {

    private static final int LIMBS = 6;
    private static final float HANG = 24f;
    private static final float LOWER = 15.5f;

    private ModelPart rig, trunk, waist, torso, chest, flapR, flapL, neck, head, jaw, jawR, jawL;
    private final ModelPart[] trunkCable = new ModelPart[4];
    private final ModelPart[] backCable = new ModelPart[3];
    private final ModelPart[] collarCable = new ModelPart[3];
    private final ModelPart[] limb = new ModelPart[LIMBS];
    private final ModelPart[] shin = new ModelPart[LIMBS];
    private final ModelPart[] tip = new ModelPart[LIMBS];
    /**
     * The first index is the side (0 right, 1 left, matching sides in setup). The arm's second
     * index runs shoulder, fore, low and hand. Each side has four fingers, and finger2 holds each
     * finger's second joint.
     */
    private final ModelPart[][] arm = new ModelPart[2][4];
    private final ModelPart[][] finger = new ModelPart[2][4];
    private final ModelPart[][] finger2 = new ModelPart[2][4];

    @Override
    protected void setup() {
        rig = part("rig"); trunk = part("trunk"); waist = part("waist");
        torso = part("torso"); chest = part("chest");
        flapR = part("chest_r"); flapL = part("chest_l");
        neck = part("neck"); head = part("head");
        jaw = part("jaw"); jawR = part("jaw_r"); jawL = part("jaw_l");
        for (int i = 0; i < 4; i++) trunkCable[i] = part("trunk_cable_" + i);
        for (int i = 0; i < 3; i++) {
            backCable[i] = part("back_cable_" + i);
            collarCable[i] = part("collar_cable_" + i);
        }
        for (int i = 0; i < LIMBS; i++) {
            limb[i] = part("limb_" + i);
            shin[i] = part("limb_" + i + "_shin");
            tip[i] = part("limb_" + i + "_tip");
        }
        String[] sides = {"r", "l"};
        for (int s = 0; s < 2; s++) {
            arm[s][0] = part("arm_" + sides[s]);
            arm[s][1] = part("fore_" + sides[s]);
            arm[s][2] = part("low_" + sides[s]);
            arm[s][3] = part("hand_" + sides[s]);
            for (int k = 0; k < 4; k++) {
                finger[s][k] = part("finger_" + sides[s] + k);
                finger2[s][k] = part("finger_" + sides[s] + k + "_2");
            }
        }
    }

    /**
     * Mirror factor for side-dependent angles: -1 for side 0 and +1 for side 1, so one formula
     * poses both arms as mirror images.
     */
    private static float sign(int s) {
        return s == 0 ? -1 : 1;
    }

    @Override
    public void animate(CreepyRenderState s, float yaw, float pitch) {
        float t = s.time;
        boolean dying = s.dying > 0f;
        // Dying cancels any move, so none of the move curves below can start, and it drops asleep.
        // free (action 2 or more) and ceiling (action exactly 2) are kept.
        int move = dying ? 0 : s.move;
        float mt = s.moveTime;
        boolean asleep = s.action == 1 && !dying;
        boolean free = s.action >= 2;
        boolean ceiling = s.action == 2;

        // Time-driven moves hold their move time, or -1 when inactive, so their blocks test >= 0.
        // lash and absorb instead hold an envelope weight that is 0 when inactive, so their blocks
        // test > 0.
        float wake = move == 1 ? mt : -1;
        float lash = move == 2 ? env(mt, 0, 6, 36, 44) : 0;
        float surge = move == 3 ? mt : -1;
        float absorb = move == 4 ? env(mt, 0, 10, 58, 70) : 0;
        float swipe = move == 5 ? mt : -1;
        float tear = move == 6 ? mt : -1;
        float drop = move == 7 ? mt : -1;
        float climb = move == 8 ? mt : -1;

        // Base breathing of the chest flaps and jaw; every effect below adds to these two values
        // before the final clamp.
        float open = 0.12f + 0.10f * sin(t * 0.11f);
        float jawOpen = 0.10f + 0.05f * sin(t * 0.17f);

        // Limbs appear at tear time 20, the same moment the bound branch starts unfolding them
        // through limbPose.
        boolean showLimbs = free || tear >= 20;
        for (ModelPart l : limb) l.visible = showLimbs;
        // A free body hides the trunk and its cables; the free branch turns them back on while the
        // tear has not fully lifted the body out.
        trunk.skipDraw = free;
        for (ModelPart c : trunkCable) c.visible = !free;
        float sway = sin(t * 0.045f);

        if (!free) {
            float sleep = asleep ? 1f : 0f;
            if (wake >= 0) {
                // Sleep drops in three jerks, over move times 6-12, 18-24 and 30-38. The weights
                // add to 1, so after the third stage sleep is zero, and the roar envelope (40-76)
                // then opens the mouth and raises the arms.
                float up = 0.34f * snap(wake, 6, 12) + 0.33f * snap(wake, 18, 24) + 0.33f * snap(wake, 30, 38);
                sleep = 1f - up;
                float roar = env(wake, 40, 46, 62, 76);
                open += 1.0f * roar; jawOpen += 1.0f * roar;
                for (int sd = 0; sd < 2; sd++) {
                    float sg = sign(sd);
                    rot(arm[sd][0], -0.4f * roar, 0, -sg * 1.0f * roar);
                    rot(arm[sd][1], -0.5f * roar, 0, 0);
                }
                rot(head, -0.55f * roar + sin(t * 2.3f) * 0.08f * roar, 0, 0);
                rot(chest, -0.25f * roar, 0, sin(t * 1.9f) * 0.04f * roar);
            }
            // The slump is weighted by sleep: at sleep 1 the multiply below cuts the chest opening
            // to a fifth, and at sleep 0 every term vanishes.
            move(waist, 0, 3.5f * sleep, 0);
            rot(torso, 0.32f * sleep, 0, 0.06f * sleep);
            rot(chest, 0.22f * sleep, 0, 0);
            rot(neck, 0.30f * sleep, 0, 0);
            rot(head, 0.40f * sleep, 0, 0.15f * sleep);
            open *= 1f - 0.8f * sleep;

            // Neck and head tracking of yaw and pitch is scaled by awake, so a sleeping body
            // ignores where it is looking.
            float awake = 1f - sleep;
            rot(waist, 0, 0.06f * sway * awake, 0.04f * sway);
            rot(torso, 0.08f * awake, 0, 0);
            rot(neck, 0.15f * awake, yaw * 0.25f * awake, 0);
            rot(head, pitch * 0.6f * awake - 0.1f * awake, yaw * 0.45f * awake,
                    0.1f * sin(t * 0.07f) + twitch(t, 2.8f, 0.3f, 0.35f) * awake);
            for (int sd = 0; sd < 2; sd++) {
                float sg = sign(sd);
                // Side 1 runs 1.7 radians ahead of side 0, so the two arms drift out of step.
                float ph = t * 0.05f + sd * 1.7f;
                rot(arm[sd][0], 0.08f * sin(ph) + 0.25f * sleep, 0, -sg * 0.05f * sin(ph * 0.7f));
                rot(arm[sd][1], -0.12f + 0.08f * sin(ph + 0.6f), 0, 0);
                rot(arm[sd][2], -0.10f + 0.10f * sin(ph + 1.2f), 0, 0);
                for (int k = 0; k < 4; k++) {
                    // Each finger gets its own phase and a twitch time shift of k*5 + sd*11, so
                    // the eight fingers flex independently; the second joint bends four times as
                    // far.
                    float c = 0.25f + 0.25f * sin(t * 0.13f + k * 0.8f + sd * 2f)
                            + twitch(t + k * 5 + sd * 11, 1.7f, 0.3f, 0.5f);
                    rot(finger[sd][k], 0.15f * c, 0, 0);
                    rot(finger2[sd][k], 0.6f * c, 0, 0);
                }
            }

            if (lash > 0) {
                for (int sd = 0; sd < 2; sd++) {
                    float sg = sign(sd);
                    // Jolt timing: the side 0 arm kicks over move times 1-7 and the side 1 arm
                    // over 13-19, and side 1 gets an extra kick over 25-31.
                    float jolt = bump(mt, 1 + sd * 12, 7 + sd * 12)
                            + bump(mt, 25, 31) * (sd == 1 ? 1f : 0f);
                    rot(arm[sd][0], -0.35f * lash - 0.15f * jolt, 0, -sg * (2.2f * lash + 0.25f * jolt));
                    rot(arm[sd][1], -0.6f * lash + 0.4f * jolt, 0, 0);
                    rot(arm[sd][2], -0.3f * lash, 0, 0);
                    for (int k = 0; k < 4; k++) {
                        rot(finger[sd][k], -0.5f * lash, 0, -sg * (k - 1.5f) * 0.15f * lash);
                        rot(finger2[sd][k], -0.3f * lash + 0.6f * jolt, 0, 0);
                    }
                }
                rot(chest, -0.2f * lash, 0, 0);
                rot(head, -0.3f * lash, 0, 0);
                open += 0.4f * lash;
                jawOpen += 0.5f * lash;
            }
            if (surge >= 0) {
                int burst = 16;
                // With burst 16, raise builds over move times 0-12 and hands off to slam over
                // 12-16; slam then releases over 26-40.
                float raise = smooth(phase(surge, 0, burst - 4f)) * (1f - smooth(phase(surge, burst - 4f, burst)));
                float slam = smooth(phase(surge, burst - 4f, burst)) * (1f - smooth(phase(surge, burst + 10f, 40f)));
                for (int sd = 0; sd < 2; sd++) {
                    float sg = sign(sd);
                    rot(arm[sd][0], -2.9f * raise - 0.9f * slam, 0, sg * 0.3f * raise);
                    rot(arm[sd][1], -0.2f * raise - 0.5f * slam, 0, 0);
                }
                rot(torso, -0.15f * raise + 0.4f * slam, 0, 0);
                rot(chest, -0.2f * raise + 0.25f * slam, 0, 0);
                rot(head, -0.4f * raise + 0.3f * slam, 0, 0);
                jawOpen += 0.6f * raise + 0.8f * slam;
                open += 0.5f * slam;
            }
            if (absorb > 0) {
                // The arms reach forward at absorb onset and draw back as pull eases from 0 at
                // move time 18 to 1 at 58, closing the fingers. The torso's forward bend fades
                // with the same pull.
                float pull = smooth(phase(mt, 18, 58));
                for (int sd = 0; sd < 2; sd++) {
                    rot(arm[sd][0], (-1.35f + 0.70f * pull) * absorb, 0, 0);
                    rot(arm[sd][1], (0.15f - 0.60f * pull) * absorb, 0, 0);
                    rot(arm[sd][2], -0.3f * pull * absorb, 0, 0);
                    for (int k = 0; k < 4; k++) {
                        rot(finger[sd][k], (-0.3f + 0.9f * pull) * absorb, 0, 0);
                        rot(finger2[sd][k], (0.2f + 1.0f * pull) * absorb, 0, 0);
                    }
                }
                rot(torso, 0.25f * absorb * (1f - pull), 0, 0);
                open += 0.95f * absorb;
                jawOpen += 0.4f * absorb;
            }
            if (tear >= 0) {
                // The legs unfold between tear times 20 and 44: the fold still remaining is passed
                // to limbPose as a pose without walking.
                float unfold = smooth(phase(tear, 20, 44));
                limbPose(t, 1f - unfold, false, 0, 0);
            }
        } else {
            // out eases the body from the trunk over tear times 46-56 and is 1 at all other times
            // in this branch. It scales most of the free pose below, so at out 0 those rotations
            // are zero.
            float out = tear >= 0 ? smooth(phase(tear, 46, 56)) : 1f;
            move(waist, 0, LOWER * out, 0);
            if (out < 1f) {
                // While emerging, the trunk is drawn again and moved by 64*out, and the waist is
                // moved by the opposite amount; at out 0.5 that is 32 each way.
                float trunkLift = 64f * out;
                trunk.skipDraw = false;
                for (ModelPart c : trunkCable) c.visible = true;
                move(trunk, 0, trunkLift, 0);
                move(waist, 0, -trunkLift, 0);
            }
            float wk = walkAmount(s);
            float gait = pace(s, 0, 0.25f + 0.45f * wk);
            float crouch = 0;
            float flip = ceiling ? 1f : 0f;
            // Dying on the ceiling rolls back upright over dying times 2-12.
            if (dying && ceiling) flip = 1f - smooth(phase(s.dying, 2, 12));

            // move is a single id, so at most one of drop, climb or tear is active, and each sets
            // crouch and flip outright. A drop crouches during 0-24, rolls upright over 24-30,
            // then a landing bump at 29-38 deepens the crouch and opens the chest.
            if (drop >= 0) {
                int fall = 24;
                crouch = env(drop, 0, 8, fall - 2f, fall);
                flip = 1f - smooth(phase(drop, fall, fall + 6));
                float land = bump(drop, fall + 5, fall + 14);
                crouch += 1.4f * land;
                open += 0.9f * land;
                jawOpen += 0.9f * env(drop, fall - 6, fall, fall + 10, fall + 18);
            }
            // A climb crouches briefly, then rolls onto the ceiling over climb times 7-22; a tear
            // rolls over during 50-68 with a crouch at 46-60.
            if (climb >= 0) {
                crouch = env(climb, 0, 5, 7, 9);
                flip = smooth(phase(climb, 7, 22));
            }
            if (tear >= 0) {
                flip = smooth(phase(tear, 50, 68));
                crouch = 0.6f * env(tear, 46, 50, 54, 60);
            }
            // Always walking here, with flip and crouch already settled; gait drives the leg
            // cycle.
            limbPose(gait, 0, true, wk, crouch);
            // Forward lean, eased back while upside down.
            float lean = lerp(flip, 0.85f, 0.45f);
            rot(torso, (lean + 0.2f * crouch) * out, 0, 0.05f * sin(t * 0.07f) * out);
            rot(chest, (0.15f + 0.10f * sin(t * 0.09f)) * out, 0, 0);
            rot(neck, -0.45f * out, yaw * 0.3f * out, 0);
            // The pitch response changes sign as flip passes 0.5, because the head is upside down
            // once rolled; at flip 1 the factor is -1.
            rot(head, (-0.55f + pitch * 0.5f * (1f - 2f * flip)) * out, yaw * 0.4f * out,
                    twitch(t, 1.9f, 0.35f, 0.4f) * out);

            float swiping = swipe >= 0 ? env(swipe, 0, 3, 16, 22) : 0;
            for (int sd = 0; sd < 2; sd++) {
                float sg = sign(sd);
                // The arms swing half a cycle apart. Side 0's weight is faded by the swipe
                // envelope, so during the strike the swipe block alone poses that arm.
                float ph = gait + sd * (float) Math.PI;
                float own = out * (sd == 0 ? (1f - swiping) : 1f);
                float grope = sin(t * 0.06f + sd * 2.1f);
                // Each angle blends a flip-0 pose with a flip-1 pose. grope only sways the flip-1
                // pose, while walking and crouch add on top of both.
                float a0 = lerp(flip, -2.48f, -3.3f + 0.15f * grope) + 0.3f * sin(ph) * wk - 0.3f * crouch;
                float a1 = lerp(flip, 0.87f, -0.3f + 0.2f * grope) + 0.25f * sin(ph + 0.8f) * wk + 0.3f * crouch;
                float a2 = lerp(flip, 1.27f, -0.2f) - 0.2f * Math.max(0, sin(ph)) * wk;
                rot(arm[sd][0], a0 * own, 0, -sg * lerp(flip, 0.3f, 0.45f) * own);
                rot(arm[sd][1], a1 * own, 0, 0);
                rot(arm[sd][2], a2 * own, 0, 0);
                for (int k = 0; k < 4; k++) {
                    float c = 0.3f + 0.3f * sin(t * 0.2f + k + sd * 2f);
                    rot(finger[sd][k], lerp(flip, -0.5f, 0.2f * c) * own, 0, 0);
                    rot(finger2[sd][k], lerp(flip, 0.3f, 0.7f * c) * own, 0, 0);
                }
            }
            jawOpen += (0.2f + 0.1f * sin(t * 0.3f)) * out;
            if (flip > 0f) {
                // Roll the whole rig over and shift it by the hang height as it turns.
                float angle = (float) Math.PI * flip;
                // The angle is π*flip. The offset -HANG*(0.5-0.5cos) is 0 at flip 0, -12 at flip
                // 0.5 and -24 at flip 1.
                rot(rig, 0, 0, angle);
                move(rig, 0, -HANG * (0.5f - 0.5f * cos(angle)), 0);
            }
        }

        if (tear >= 0) {
            // Writhe applies in both the bound and free states, rising over tear times 0-6 and
            // fading over 40-52.
            float writhe = env(tear, 0, 6, 40, 52);
            rot(waist, 0, 0.35f * sin(tear * 0.55f) * writhe, 0.12f * sin(tear * 0.8f) * writhe);
            rot(chest, -0.3f * writhe, 0.15f * sin(tear * 0.9f) * writhe, 0);
            rot(head, -0.6f * writhe, 0, 0.2f * sin(tear * 1.3f) * writhe);
            open += 1.0f * writhe;
            jawOpen += 1.1f * writhe;
            for (int sd = 0; sd < 2; sd++) {
                float sg = sign(sd);
                rot(arm[sd][0], -1.0f * writhe, 0, -sg * 0.9f * writhe);
            }
        }
        if (swipe >= 0) {
            // Only the side 0 arm strikes. With hit 11 it draws back over 0-8, sweeps across over
            // 8-12 and recovers over 15-22, its yaw going from -0.9 at full back to +1.2 at full
            // across.
            int hit = 11;
            float back = smooth(phase(swipe, 0, hit - 3f)) * (1f - smooth(phase(swipe, hit - 3f, hit)));
            float across = smooth(phase(swipe, hit - 3f, hit + 1f))
                    * (1f - smooth(phase(swipe, hit + 4f, 22f)));
            rot(arm[0][0], -1.3f * (back + across), -0.9f * back + 1.2f * across, 0.9f * back - 0.3f * across);
            rot(arm[0][1], -0.3f * back, 0, 0);
            for (int k = 0; k < 4; k++) {
                rot(finger[0][k], -0.5f * across, 0, 0);
                rot(finger2[0][k], -0.4f * across, 0, 0);
            }
            rot(chest, 0, 0.35f * back - 0.5f * across, 0);
            jawOpen += 0.6f * across;
        }

        if (dying) {
            // Death poses are applied after every move, with one pose for the bound state and
            // another for the free state.
            float deathTime = s.dying;
            if (!free) {
                // Still in the trunk: sags, gapes and twitches.
                float sag = smooth(phase(deathTime, 0, 40));
                move(waist, 0, 6 * sag, 0);
                rot(torso, -0.35f * sag, 0, 0.1f * sag);
                rot(head, -0.8f * sag, 0, 0.3f * sag);
                open += 1.2f * sag;
                jawOpen += 1.0f * sag;
                for (int sd = 0; sd < 2; sd++) rot(arm[sd][0], 0.4f * sag, 0, -sign(sd) * 0.4f * sag);
                // The chest twitches fade out between dying times 40 and 80.
                float jerk = twitch(t, 1.3f, 0.5f, 0.4f) * (1f - smooth(phase(deathTime, 40, 80)));
                rot(chest, jerk * 0.3f, 0, 0);
            } else {
                // Folds its limbs in, shins jerking.
                float curl = smooth(phase(deathTime, 0, 30));
                for (int i = 0; i < LIMBS; i++) {
                    rot(limb[i], 0.6f * curl, 0, 0);
                    // Shin jerks keep 30% of their strength when fully curled, through 1 -
                    // 0.7*curl; each leg's twitch is offset by 9 time units.
                    rot(shin[i], -1.2f * curl + twitch(t + i * 9, 1.1f, 0.4f, 0.6f) * (1f - curl * 0.7f), 0, 0);
                }
                rot(torso, 0.6f * curl, 0, 0);
                rot(head, 0.5f * curl, 0, 0);
                open += 0.8f * curl;
            }
        }

        // Both openings are clamped to 0-1.3, so summed effects cannot spread the flaps or jaw
        // further. The right and left halves turn by opposite yaw.
        float o = clamp(open, 0, 1.3f);
        rot(flapR, 0, 1.0f * o, 0);
        rot(flapL, 0, -1.0f * o, 0);
        float j = clamp(jawOpen, 0, 1.3f);
        rot(jawR, 0, 0.9f * j, 0.25f * j);
        rot(jawL, 0, -0.9f * j, -0.25f * j);
        rot(jaw, 0.2f * j, 0, 0);

        // The back and collar cables sway in every state, each with its own phase.
        for (int i = 0; i < 3; i++) {
            rot(backCable[i], 0.1f * sin(t * 0.06f + i), 0, 0.08f * sin(t * 0.05f + i * 2f));
            rot(collarCable[i], 0.12f * sin(t * 0.08f + i * 1.3f), 0, 0.1f * sin(t * 0.07f + i));
        }
    }

    /** Poses the six crawling legs, either folded by the given amount or walking. */
    private void limbPose(float gait, float folded, boolean walking, float wk, float crouch) {
        // When walking, even and odd legs run half a cycle apart with 0.3 rad of stagger per leg,
        // and only the positive half of step lifts. Without walking, folded 1 (up 0) gives limb
        // -1.2, shin 0.9, tip 0.3, and folded 0 (up 1) gives 0.55, -0.3, -0.15, before lift and
        // crouch are added.
        for (int i = 0; i < LIMBS; i++) {
            float step = walking
                    ? sin(gait + (i % 2 == 0 ? 0f : (float) Math.PI) + i * 0.3f) * wk : 0;
            float lift = Math.max(0, step);
            float up = walking ? 1f : 1f - folded;
            rot(limb[i], -1.2f * folded + 0.55f * up + 0.3f * lift - 0.35f * crouch, 0.35f * step, 0);
            rot(shin[i], 0.9f * folded - 0.3f * up - 0.25f * lift + 0.6f * crouch, 0, 0);
            rot(tip[i], 0.3f * folded - 0.15f * up + 0.2f * crouch, 0, 0);
        }
    }

    /**
     * These three overrides return constants that ignore the render state.
     */
    @Override
    protected boolean grounded() {
        return false;
    }

    @Override
    protected float plantWeight(CreepyRenderState s) {
        return 0f;
    }

    @Override
    protected boolean liftsOutOfGround(CreepyRenderState s) {
        return false;
    }
}
