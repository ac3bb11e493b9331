package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.model.RigModel;

/**
 * Renders the beast's held item at a bone of the rig, offset, tilted and scaled. Nothing is rendered for an empty hand,
 * an invisible beast or a dying one.
 */
public class MouthItemLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private final String bone;
    private final float x, y, z, pitch, size;

    /**
     * x, y and z are in model pixels, pitch is in degrees and size is a uniform scale factor.
     */
    public MouthItemLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, String bone, float x, float y, float z, float pitch, float size) {
        super(parent);
        this.bone = bone;
        this.x = x;
        this.y = y;
        this.z = z;
        this.pitch = pitch;
        this.size = size;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, CreepyRenderState state, float yRot, float xRot) {
        // An empty hand, an invisible beast or any death progress hides the item.
        if (!(state instanceof BeastRenderState s) || s.rightHandItemState.isEmpty() || state.isInvisible || s.death > 0.0F) return;
        poseStack.pushPose();
        getParentModel().translateTo(bone, poseStack);
        // Converts the pixel offset into block units (16 pixels per block).
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        // Offset first, then tilt and scale about the item's own position.
        poseStack.rotateDegrees(Axis.XP, this.pitch);
        poseStack.scale(this.size, this.size, this.size);
        s.rightHandItemState.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // This pop balances the push above, so the parent pose stays intact.
        poseStack.popPose();
    }
}
