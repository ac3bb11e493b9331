package net.zensalio.client.model;

import static net.zensalio.client.model.CreatureAnimator.move;
import static net.zensalio.client.model.CreatureAnimator.rot;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.zensalio.client.CreepyRenderState;

/**
 * The named bones of an upright creature, and the calls that move them.
 *
 * <p>Any bone may be absent ({@code null}) if a given model doesn't define it.</p>
 */
public final class Biped {

    public final ModelPart rig, hips, torso, chest, neck, head, jaw;
    public final ModelPart armR, foreR, handR, fingersR;
    public final ModelPart armL, foreL, handL, fingersL;
    public final ModelPart legR, shinR, footR;
    public final ModelPart legL, shinL, footL;

    public Biped(RigModel m) {
        rig     = m.opt("rig");
        hips    = m.opt("hips");
        torso   = m.opt("torso");
        chest   = m.opt("chest");
        neck    = m.opt("neck");
        head    = m.opt("head");
        jaw     = m.opt("jaw");
        armR = m.opt("arm_r"); foreR = m.opt("forearm_r"); handR = m.opt("hand_r");
        // Falls back to the claws bone when there are no fingers.
        fingersR = m.opt("fingers_r") != null ? m.opt("fingers_r") : m.opt("claws_r");
        armL   = m.opt("arm_l"); foreL = m.opt("forearm_l"); handL = m.opt("hand_l");
        fingersL = m.opt("fingers_l") != null ? m.opt("fingers_l") : m.opt("claws_l");
        legR  = m.opt("leg_r");  shinR  = m.opt("shin_r"); footR  = m.opt("foot_r");
        legL  = m.opt("leg_l");  shinL  = m.opt("shin_l"); footL  = m.opt("foot_l");
    }

    /** A counter-swinging walk: arms against legs, spine counter-rotated, the body bobbing. */
    public void walk(CreepyRenderState s, float stride, float legAmp, float armAmp, float kneeAmp, float bob) {
        float p = s.walkPos * stride;
        // Full amplitude from a walkSpeed of about 0.71; near standstill the pose is left alone.
        float a = Mth.clamp(s.walkSpeed * 1.4f, 0f, 1f);
        if (a <= 0.001f) return;
        float c = Mth.cos(p), sn = Mth.sin(p);

        rot(legR, c * legAmp * a, 0, 0);  rot(legL, -c * legAmp * a, 0, 0);
        // Each knee bends only in its own half of the cycle and never backwards; the foot counters
        // at 40%.
        rot(shinR, Math.max(0f, sn) * kneeAmp * a, 0, 0);
        rot(shinL, Math.max(0f, -sn) * kneeAmp * a, 0, 0);
        rot(footR, -Math.max(0f, sn) * kneeAmp * 0.4f * a, 0, 0);
        rot(footL, -Math.max(0f, -sn) * kneeAmp * 0.4f * a, 0, 0);

        rot(armR, -c * armAmp * a, 0, 0);  rot(armL, c * armAmp * a, 0, 0);
        // Forearms keep a bend of at least 0.10 of armAmp and bend more on the backswing.
        rot(foreR, -(0.10f + Math.max(0, -c) * 0.35f) * armAmp * a, 0, 0);
        rot(foreL, -(0.10f + Math.max(0, c) * 0.35f) * armAmp * a, 0, 0);

        // The absolute sine dips the hips twice per stride cycle.
        move(hips, 0, -Math.abs(sn) * bob * a, 0);
        rot(torso, 0, c * 0.07f * a, 0);
        rot(chest, 0, -c * 0.05f * a, 0);
    }

    /** Turns the head (and neck, if present) toward the look direction. */
    public void look(float yaw, float pitch, float weight) {
        if (neck != null && head != null) {
            rot(neck, pitch * 0.35f * weight, yaw * 0.35f * weight, 0);
            rot(head, pitch * 0.65f * weight, yaw * 0.65f * weight, 0);
        } else if (head != null) rot(head, pitch * weight, yaw * weight, 0);
    }

    /** Slow breathing: the chest rises and widens, the arms sway out a little. */
    public void breathe(float t, float amount) {
        // One breath every 2π / 0.08, about 78.5 time units.
        float b = Mth.sin(t * 0.08f) * amount;
        rot(chest, -b * 0.025f, 0, 0);
        rot(armR, 0, 0, b * 0.02f);
        rot(armL, 0, 0, -b * 0.02f);
        // Scales are set, not multiplied, so they replace any earlier chest scaling.
        if (chest != null) { chest.xScale = 1f + b * 0.012f; chest.zScale = 1f + b * 0.02f; }
    }

    /** A two-armed slash cresting mid-swing; {@code amount} scales the whole motion. */
    public void slash(CreepyRenderState s, float amount) {
        if (s.attack <= 0f) return;
        float f = CreatureAnimator.swingCurve(s.attack);
        // sw is 0 at both ends and 1 at f = 0.5; the chest yaw uses a full sine, twisting one way
        // then back.
        float sw = Mth.sin(f * (float) Math.PI);
        rot(armR, -sw * 1.6f * amount, 0, 0);
        rot(armL, -sw * 1.3f * amount, 0, 0);
        rot(foreR, -sw * 0.5f * amount, 0, 0);
        rot(foreL, -sw * 0.4f * amount, 0, 0);
        rot(chest, sw * 0.25f * amount, Mth.sin(f * (float) Math.PI * 2f) * 0.25f * amount, 0);
    }
}
