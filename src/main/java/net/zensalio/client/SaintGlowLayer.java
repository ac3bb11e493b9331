package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.Animators;
import net.zensalio.client.model.RigModel;

/**
 * The Hollow Saint's glow layer: full-bright emissive skin whose
 * brightness pulses with the heartbeat and surges during the special
 * action.
 *
 * On death it does NOT just switch off: the brightness drains out over
 * the last 40 ticks of the death hold while sputtering (dropping to ~1/3
 * here and there).
 */
public class SaintGlowLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private static final Identifier GLOW = ZensaLio.id("textures/entity/hollow_saint_glow.png");
    private static final Identifier DARK_GLOW = ZensaLio.id("textures/entity/hollow_saint_dark_glow.png");

    private final Glow type;
    private final Glow darkType;

    public SaintGlowLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) {
        super(parent);
        this.type = Glow.of(GLOW);
        this.darkType = Glow.of(DARK_GLOW);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, CreepyRenderState state, float yRot, float xRot) {
        if (state.isInvisible) return;
        boolean dying = state.dying > 0f;
        // The base brightness is 0.62 plus up to 0.38 scaled by the heartbeat.
        float b = 0.62f + 0.38f * Animators.Saint.beatAt(state.heartPhase);
        if (dying) {
            // drain over the last 40 ticks, with sputtering
            float out = 1f - Mth.clamp((state.dying - (state.dyingTotal - 40f)) / 40f, 0f, 1f);
            // Wherever the product of the two sines exceeds 0.2, brightness drops to 0.35×.
            float sputter = Mth.sin(state.dying * 2.3f) * Mth.sin(state.dying * 0.7f) > 0.2f ? 0.35f : 1f;
            b *= out * sputter;
        }
        // The surge is skipped while dying so it can't override the drain. It is capped at 1.6.
        if (state.action == 3 && !dying) {
            float p = state.special;
            b = Math.min(1.6f, b + p * 0.8f * (0.75f + 0.25f * Mth.sin(state.time * 1.7f)));
        }
        if (b <= 0.01f) return;
        // Anything above 1 only saturates at white, so the top of the surge adds no further
        // brightness.
        float c = Math.min(1f, b); // colour channels clamp at 1
        int color = ARGB.colorFromFloat(1f, c, c, c);
        submitNodeCollector.order(1).submitModel(getParentModel(), state, poseStack,
                state.alt ? darkType.get() : type.get(), 15728880, OverlayTexture.NO_OVERLAY, color, null, 0);
    }
}
