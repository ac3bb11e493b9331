/*
 * Draws a second, full-bright pass of the parent rig with the hollowed eye texture for states
 * flagged hollowed. It skips invisible mobs, shader shadow passes and states that are not
 * BeastRenderState. Brightness flickers from a per-entity hash, rises with night and fades out as
 * death advances.
 */
package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.Glow;
import net.zensalio.client.ShaderCompat;
import net.zensalio.client.model.RigModel;

/** Hollowed beasts: erratic flickering glowing eyes. */
public class HollowedEyesLayer extends RenderLayer<CreepyRenderState, RigModel> {

    private static final Glow EYES = Glow.of(
            ZensaLio.id("textures/entity/beast/hollow_villager_hollowed.png"));

    public HollowedEyesLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector queue, int light, CreepyRenderState state,
            float yRot, float xRot) {
        if (!state.hollowed || state.isInvisible || ShaderCompat.shadowPass()
                || !(state instanceof BeastRenderState s)) {
            return;
        }
        // flicker: hashed per-frame noise with occasional dropouts, brighter at night
        float f = (float) Math.floor(s.time * 0.5F);
        // The fractional part of the scaled sine gives a pseudo-random n in [0,1) that changes
        // once per two units of time and differs by seed; e.g. time 4.0 and 5.9 both give f = 2
        // and so the same n.
        double h = Math.sin(f * 12.9898 + s.seed * 77.0) * 43758.5453;
        float n = (float) (h - Math.floor(h));
        // With night 1 and n 0.5, b = 1.0 * 0.9 = 0.9; any n below 0.06 cuts b to 15%, which makes
        // the brief dropouts.
        float b = (0.45F + 0.55F * s.night) * (0.8F + 0.2F * n) * (n < 0.06F ? 0.15F : 1.0F);
        if (s.death > 0) {
            // Linear fade over 12 units of death: death 6 halves b, and from 12 on b is zero, so
            // the next check returns without drawing.
            b *= 1.0F - Mth.clamp(s.death / 12.0F, 0.0F, 1.0F);
        }
        if (b <= 0.01F) {
            return;
        }
        // Alpha stays 1 while red, green and blue all scale with b, with red and green held below
        // blue, so the whole tint dims together.
        int color = ARGB.colorFromFloat(1.0F, 0.78F * b, 0.42F * b, b);
        // 15728880: full-bright light
        queue.order(1).submitModel(getParentModel(), s, pose, EYES.get(), 15728880,
                OverlayTexture.NO_OVERLAY, color, null, 0);
    }
}
