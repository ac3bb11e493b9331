package net.zensalio.client.model;

import static net.zensalio.client.model.CreatureAnimator.bump;
import static net.zensalio.client.model.CreatureAnimator.clamp;
import static net.zensalio.client.model.CreatureAnimator.rot;
import static net.zensalio.client.model.CreatureAnimator.sin;
import static net.zensalio.client.model.CreatureAnimator.smooth;
import static net.zensalio.client.model.CreatureAnimator.twitch;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/**
 * Shared reading of {@code hurt} for the bipedal rigs.
 *
 * <p>Layers a wounded pose on top of the normal one: a limp on one leg while walking,
 * favouring that leg while standing, a hunched upper body, and the left arm clutching
 * the body unless the creature is attacking or busy with an action.
 */
public final class Wounded {
    private Wounded() {}

    /** {@link #apply(Biped, CreepyRenderState, float, float, float)} with a span of 1. */
    static void apply(Biped k, CreepyRenderState s, float stride, float allow) {
        apply(k, s, stride, allow, 1f);
    }

    /** The same, with {@code span} as the relative length of the clutching arm. */
    static void apply(Biped k, CreepyRenderState s, float stride, float allow,
                      float span) {
        float h = s.hurt * allow;
        // Zero or negligible hurt leaves the pose untouched.
        if (h <= 0.002f) return;
        // walk reaches 1 at a walkSpeed of about 0.71.
        float t = s.time, walk = clamp(s.walkSpeed * 1.4f, 0f, 1f);
        boolean left = s.limpLeft;

        ModelPart leg = left ? k.legL : k.legR;
        ModelPart shin = left ? k.shinL : k.shinR;
        ModelPart foot = left ? k.footL : k.footR;
        ModelPart other = left ? k.legR : k.legL;
        float side = left ? 1f : -1f;
        float sn = sin(stride), stance = Math.max(0f, left ? sn : -sn);
        // Only the half-stride where the sine favours the hurt side counts. Stance 0.5 gives 0.5
        // and stance 0.25 gives about 0.16.
        float lurch = stance * stance * (3f - 2f * stance); // smoothed weight on the hurt leg

        // Damp the hurt leg's swing relative to the other one.
        if (leg != null && other != null && walk > 0f) {
            float d = (leg.xRot - other.xRot) * 0.5f;
            rot(leg, -0.45f * d * h, 0f, 0f);
        }
        // Limit how far the hurt knee bends.
        if (shin != null && walk > 0f && shin.xRot > 0.12f) shin.xRot += (0.12f - shin.xRot) * 0.65f * h * walk;

        // The hurt foot drags while it is off the ground.
        rot(foot, 0.30f * h * walk * (1f - stance), 0f, 0f);

        // The hurt leg buckles while it carries the weight.
        rot(shin, 0.32f * h * walk * lurch, 0f, 0f);
        rot(leg, -0.16f * h * walk * lurch, 0f, 0f);

        // The whole rig lurches toward the hurt side, the torso and head dipping with it.
        rot(k.rig, 0f, 0f, side * 0.09f * h * walk * lurch);
        rot(k.torso, 0.06f * h * walk * lurch, 0f, -side * 0.05f * h * walk * lurch);
        rot(k.head, 0.10f * h * walk * lurch, 0f, 0f);

        // Standing still: the hurt leg is held off a little and the body sways.
        float still = h * (1f - walk);
        // still and the walking weight always add up to h, so the standing pose fades in exactly
        // as the walking one fades out.
        rot(leg, -0.16f * still, 0f, side * -0.04f * still);
        rot(shin, 0.30f * still, 0f, 0f);
        rot(foot, 0.12f * still, 0f, 0f);
        rot(k.rig, 0f, 0f, -side * 0.035f * still + sin(t * 0.045f) * 0.025f * still);

        // Upper body hunches with laboured breathing; the left arm clutches the body
        // unless an attack is swinging or another action is running.
        float swing = s.attack > 0f ? bump(s.attack, 0f, 1f) : 0f;
        // free drops to 0 once swing reaches 0.4. Any running action removes the clutch outright.
        float free = (1f - smooth(Math.min(1f, swing * 2.5f))) * (s.action == 0 ? 1f : 0f);
        float c = h * free;
        float across = s.clutchAcross;
        float high = s.clutchHigh;
        float heave = sin(t * 0.32f);
        // The chest yaw is zero when across is 0.5 and turns either way from there.
        rot(k.chest, (0.14f + heave * 0.035f) * h, -0.12f * (across - 0.5f) * c, 0f);
        rot(k.torso, 0.07f * h, 0f, 0f);
        rot(k.neck, 0.08f * h, 0f, 0f);
        rot(k.head, (0.1f + twitch(t, 3.3f, 0.18f, 0.25f)) * h, 0f, 0f);
        // A null torso or chest counts as no tilt. The arm rises with the hunch, capped at 0.9
        // rad.
        float tilt = clamp((k.torso == null ? 0f : k.torso.xRot)
                + (k.chest == null ? 0f : k.chest.xRot), 0f, 0.9f);
        float own = 1f - across;
        // long_ is 0 at the default span. The yaw below is divided by span, so a longer arm swings
        // across less.
        float long_ = span - 1f;
        rot(k.armL, (0.75f * tilt - 0.12f - 0.3f * high + 0.2f * own + 0.25f * long_) * c,
                (0.45f + 0.45f * across) / span * c, (0.08f + 0.06f * across) * c);
        rot(k.foreL, (-1.4f + 0.3f * own - 0.15f * across - 0.15f * high - 0.45f * long_) * c, 0f, 0f);
        rot(k.handL, 0.25f * c, 0f, -0.2f * c);
        rot(k.fingersL, -0.35f * c, 0f, 0f);

        // The jaw sags, opening further on each breath.
        rot(k.jaw, (0.08f + Math.max(0f, heave) * 0.10f) * h, 0f, 0f);
    }
}
