// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class ItemInHandLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> parent) { super(parent); }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot) {
        hand(poseStack, collector, lightCoords, state, getParentModel().rightArm, state.rightHandItemState);
        hand(poseStack, collector, lightCoords, state, getParentModel().leftArm, state.leftHandItemState);
    }

    private void hand(PoseStack poseStack, SubmitNodeCollector collector, int light, S state,
                      net.minecraft.client.model.geom.ModelPart arm, net.minecraft.client.renderer.item.ItemStackRenderState item) {
        if (item.isEmpty()) return;
        poseStack.pushPose();
        arm.translateAndRotate(poseStack);
        // Minecraft rotates the hand's pose by -90° about X and 180° about Y before offsetting;
        // this stub only translates, identically for both hands.
        poseStack.translate(0.0F, 0.625F, -0.125F);
        item.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
