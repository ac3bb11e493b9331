// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class RenderLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    private final RenderLayerParent<S, M> renderer;

    public RenderLayer(RenderLayerParent<S, M> renderer) { this.renderer = renderer; }

    public M getParentModel() { return renderer.getModel(); }

    protected static <S extends net.minecraft.client.renderer.entity.state.LivingEntityRenderState> void coloredCutoutModelCopyLayerRender(
            net.minecraft.client.model.Model<? super S> model, net.minecraft.resources.Identifier texture, PoseStack poseStack,
            SubmitNodeCollector collector, int lightCoords, S state, int color, int order) {
        if (state.isInvisible) return;
        // Minecraft submits this with the no-cull cutout type; this stub uses the culling
        // entityCutout type instead.
        collector.order(order).submitModel(model, state, poseStack, net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(texture), lightCoords,
                net.minecraft.client.renderer.entity.LivingEntityRenderer.getOverlayCoords(state, 0.0F), color, null, state.outlineColor);
    }

    public abstract void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot);
}
