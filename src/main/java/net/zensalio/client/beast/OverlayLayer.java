package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.model.RigModel;

/**
 * A second-texture layer over the beast skin, tinted with the state's overlay colour.
 *
 * <p>By default the layer is rendered as a cutout copy of the body model. A {@linkplain #seeThrough see-through} layer
 * is rendered translucent instead (the hollow jelly).
 *
 * <p>Invisible bearers get only the black outline mask, and only while glowing.
 */
public class OverlayLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private final int index;
    private final boolean seeThrough;

    public OverlayLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, int index) {
        this(parent, index, false);
    }

    public OverlayLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, int index, boolean seeThrough) {
        super(parent);
        this.index = index;
        this.seeThrough = seeThrough;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, CreepyRenderState state, float yRot, float xRot) {
        if (!(state instanceof BeastRenderState s)) return;
        Identifier texture = s.overlay[index];
        // An unset slot draws nothing, so beasts without this overlay skip the layer.
        if (texture == null) return;
        if (s.isInvisible) {
            if (s.appearsGlowing()) {
                // The colour is opaque black (0xFF000000), so only the outline pass sees the
                // overlay.
                collector.submitModel(getParentModel(), s, poseStack, RenderTypes.outline(texture),
                        lightCoords, LivingEntityRenderer.getOverlayCoords(s, 0.0F), -16777216, null, s.outlineColor);
            }
            return;
        }
        if (seeThrough) {
            // This is submitted in order bucket 1 rather than with the body, with the overlay
            // colour as tint.
            collector.order(1).submitModel(getParentModel(), s, poseStack, RenderTypes.entityTranslucent(texture),
                    lightCoords, LivingEntityRenderer.getOverlayCoords(s, 0.0F), s.overlayColor[index], null, s.outlineColor);
            return;
        }
        // Each overlay index gets its own order bucket, 1 + index, so slot 0 goes in bucket 1 and
        // slot 1 in bucket 2.
        coloredCutoutModelCopyLayerRender(getParentModel(), texture, poseStack, collector, lightCoords, s, s.overlayColor[index], 1 + index);
    }
}
