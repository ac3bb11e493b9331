package net.zensalio.client.beast;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.Glow;
import net.zensalio.client.model.RigModel;

/**
 * The glowing eye pass, drawn fullbright in submit order 1 after the body.
 */
public class EyeshineLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private final Glow type;

    public EyeshineLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, String texture) {
        super(parent);
        this.type = Glow.of(net.zensalio.ZensaLio.id("textures/entity/beast/" + texture + ".png"));
    }

    @Override
    public void submit(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.SubmitNodeCollector collector, int packedLight,
                       CreepyRenderState state, float yRot, float xRot) {
        if (!(state instanceof BeastRenderState s)) {
            return;
        }
        if (s.isInvisible || s.noGlow || s.far) {
            return;
        }
        // Nothing to show by day unless the eyes are boosted
        if (s.night < 0.05f && s.glowBoost < 0.05f) {
            return;
        }
        if (net.zensalio.client.ShaderCompat.shadowPass()) {
            return;
        }
        // Grows with the square of the night, stronger while staring
        float glow = Math.max(s.night * s.night * (0.3f + 0.7f * s.stare), s.glowBoost);
        // A slight flicker
        float f1 = s.time * 0.41f, f2 = s.time * 0.13f + 1f;
        // Since the sine product lies in -1..1, the factor stays between 0.8 and 1.0.
        glow *= 0.9f + 0.1f * net.minecraft.util.Mth.sin(f1) * net.minecraft.util.Mth.sin(f2);
        // A short blink every 140 ticks, offset per mob, unless staring
        float blink = (s.time + s.seed * 300f) % 140f;
        // The glow dips to 0 at 1.5 ticks into the blink and comes back by 3.
        if (blink < 3f && s.stare < 0.5f) glow *= Math.abs(blink - 1.5f) / 1.5f;
        if (s.death > 0) {
            // The eyes go dark over the first 12 death ticks.
            float left = 1f - net.minecraft.util.Mth.clamp(s.death / 12f, 0f, 1f);
            glow *= left;
        }
        if (glow <= 0.01f) {
            return;
        }
        int color = net.minecraft.util.ARGB.colorFromFloat(1f, glow, glow, glow);
        // -1 means no tint; any other value is multiplied in.
        if (s.eyeTint != -1) {
            color = net.minecraft.util.ARGB.multiply(color, s.eyeTint);
        }
        collector.order(1).submitModel(this.getParentModel(), s, poseStack, type.get(),
                15728880, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, color, null, 0);
    }
}
