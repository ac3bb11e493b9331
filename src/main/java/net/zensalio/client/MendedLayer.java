/*
 * Adds the emissive overlays of The Mended to its parent RigModel. Nothing is drawn if the entity
 * is invisible, in a shader shadow pass, or while rise is between 0 and 404 exclusive. The core
 * brightness starts from a slow two-sine flicker. While dying it is reshaped by the death timer;
 * otherwise during action 9 it flares with the special timer. Seams follow agony times the flicker
 * and heat follows heat directly, and draw skips any layer whose brightness is at most 0.01.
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

/**
 * The emissives of The Mended: the flickering core glow, the seams and
 * the heat — fullbright submits of the shared model at different
 * textures and grays.
 */
public class MendedLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private static final Glow GLOW = Glow.of(ZensaLio.id("textures/entity/the_mended_glow.png"));
    private static final Glow SEAMS = Glow.of(ZensaLio.id("textures/entity/the_mended_seams.png"));
    private static final Glow HEAT = Glow.of(ZensaLio.id("textures/entity/the_mended_heat.png"));

    public MendedLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
            CreepyRenderState state, float yRot, float xRot) {
        if (state.isInvisible || ShaderCompat.shadowPass()) return;
        // No emissives while the rise is under way.
        if (state.rise > 0 && state.rise < 404) return;
        float t = state.time;
        // A product of sines keeps the flicker between 0.72 and 1.0.
        float flicker = 0.86f + 0.14f * Mth.sin(t * 0.37f) * Mth.sin(t * 0.11f + 1);
        float core = flicker;

        // Dying: the core flares, stutters, then goes out.
        if (state.dying > 0) {
            float d = state.dying;
            float rot = FxDraw.smooth(FxDraw.phase(d, 104f, 114f));
            // Before the core goes out the seams boost it to as much as 1.8, rising over d 98 to
            // 104.
            float seam = 1f + 0.8f * FxDraw.phase(d, 98f, 104f);
            float tumble = 1f;
            // From d 98 on, a step of floor(t*0.7) whose hash is not above 0.25 drops the core to
            // 40%, giving the stutter.
            if (!(FxDraw.hash((float) Math.floor(t * 0.7f)) > 0.25f) && !(d < 98f)) tumble = 0.4f;
            // rot ramps over d 104 to 114, and 1 - rot takes the core down to nothing.
            core *= (1f - rot) * seam * tumble;
        } else if (state.action == 9) {
            // Flare up during the special, then settle back.
            float in = FxDraw.smooth(FxDraw.phase(state.special, 8f, 16f));
            float out = 1f - FxDraw.smooth(FxDraw.phase(state.special, 30f, 42f));
            // With in and out both at 1 the core is 2.2 times its level, which is why the draw
            // below clamps it to 1.
            core *= 1f + 1.2f * in * out;
        }
        draw(collector, poseStack, state, GLOW, Math.min(1f, core), 1);
        if (state.agony > 0.01f) draw(collector, poseStack, state, SEAMS, state.agony * flicker, 2);
        if (state.heat > 0.01f) draw(collector, poseStack, state, HEAT, state.heat, 3);
    }

    private void draw(SubmitNodeCollector collector, PoseStack poseStack,
            CreepyRenderState state, Glow glow, float b, int order) {
        // Also catches the core after it reaches zero while dying.
        if (b <= 0.01f) return;
        // Brightness as a gray tint.
        int color = ARGB.colorFromFloat(1f, b, b, b);
        // Orders 1 to 3 stack glow, seams and heat in that sequence. The texture is multiplied by
        // the gray colour.
        collector.order(order).submitModel(getParentModel(), state, poseStack,
                glow.get(), 15728880, OverlayTexture.NO_OVERLAY,
                color, null, 0);
    }
}
