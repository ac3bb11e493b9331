/*
 * Draws a glowing eye texture over the parent model, fading it in with the night factor. The
 * colour cycles through a warm four-stop ramp, with the cycle speed and brightness raised by
 * aggression. Occasional brightening surges push the colour toward white. The glow fades out while
 * the mob dies. Nothing is drawn when the mob is invisible, when night is near zero, or during a
 * shader shadow pass.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.RigModel;

/** Eye glow, gated by the night factor. */
public class AntlerkinEyesLayer extends RenderLayer<CreepyRenderState, RigModel> {

    private static final Glow EYES =
            Glow.of(ZensaLio.id("textures/entity/antlerkin_glow.png"));

    /**
     * Four RGB stops that the phase walks through in order; the last stop blends back into the
     * first through the modulo on the next index.
     */
    private static final float[][] RAMP = {
        {1.00f, 0.56f, 0.12f},
        {1.00f, 0.74f, 0.26f},
        {1.00f, 0.90f, 0.58f},
        {1.00f, 0.74f, 0.26f},
    };

    public AntlerkinEyesLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                       CreepyRenderState state, float yRot, float xRot) {
        float night = state.night;
        if (state.isInvisible || night <= 0.01f || ShaderCompat.shadowPass()) return;

        float t = state.time;
        float aggro = state.aggro;
        float race = 0.012f + 0.030f * aggro;
        // The phase in [0,1) is offset per entity by (id % 13) * 0.29 so nearby mobs don't pulse
        // in step; e.g. t=100, aggro 0, id 26 gives 1.2 % 1 = 0.2, so s=0.8, segment 0,
        // f=smooth(0.8)=0.896.
        float phase = (t * race + (state.entityId % 13) * 0.29f) % 1f;
        float s = phase * RAMP.length;
        int seg = Mth.floor(s) % RAMP.length;
        float f = smooth(s - Mth.floor(s));
        float[] a = RAMP[seg];
        float[] b = RAMP[(seg + 1) % RAMP.length];
        float r = Mth.lerp(f, a[0], b[0]);
        float g = Mth.lerp(f, a[1], b[1]);
        float bl = Mth.lerp(f, a[2], b[2]);

        // Positive only while both sines share a sign, giving irregular bursts; squaring sharpens
        // them, and aggro scales the peak from 0.6 up to 1.
        float surge = Math.max(0f, Mth.sin(t * 0.05f + state.entityId) * Mth.sin(t * 0.13f));
        surge = surge * surge * (0.6f + 0.4f * aggro);
        r = Math.min(1f, r + surge * 0.20f);
        g = Math.min(1f, g + surge * 0.35f);
        bl = Math.min(1f, bl + surge * 0.25f);

        // Smoothstep of night, so the glow eases in at dusk rather than ramping linearly.
        float dark = night * night * (3f - 2f * night);
        float level = dark * (0.82f
                + 0.12f * Mth.sin(t * 0.21f) * Mth.sin(t * 0.07f + 1.3f)
                + 0.25f * aggro
                + 0.20f * surge);
        // The glow fades linearly over 25 dying ticks; at dying=10 the level is scaled by 0.6, and
        // from 25 on it is zero, so the next check returns.
        if (state.dying > 0) level *= 1f - Mth.clamp(state.dying / 25f, 0f, 1f);
        if (level <= 0.01f) return;
        int color = ARGB.colorFromFloat(1f,
                Math.min(1f, r * level), Math.min(1f, g * level), Math.min(1f, bl * level));

        collector.order(1).submitModel(getParentModel(), state, poseStack, EYES.get(),
                15728880, OverlayTexture.NO_OVERLAY, color, null, 0);
    }

    /**
     * Clamped smoothstep: 0 maps to 0, 0.5 to 0.5, 1 to 1, and inputs outside [0,1] are pinned to
     * the ends.
     */
    private static float smooth(float x) {
        x = Math.max(0f, Math.min(1f, x));
        return x * x * (3f - 2f * x);
    }
}
