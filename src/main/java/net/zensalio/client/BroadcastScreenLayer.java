/*
 * Draws a textured quad on the rig's head bone, showing one of eight stacked frames of a vertical
 * sheet picked from the render state's time, at full brightness. As the death timer nears its end,
 * the quad is tinted from white to black. submit works out the frame rows and the tint, moves the
 * pose to the head, and hands four corners to the collector. The vertex method writes each corner.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.RigModel;

/**
 * Draws the broadcast's animated screen on its head, stepping through the frames
 * of a vertical sheet at full brightness and fading it out during the death
 * animation.
 */
public class BroadcastScreenLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private static final Identifier SCREEN = ZensaLio.id("textures/entity/broadcast_screen.png");
    private static final int FRAMES = 8;
    private static final float X0 = -0.21875F;
    private static final float X1 = 0.21875F;
    private static final float Y0 = -0.4375F;
    private static final float Y1 = -0.0625F;
    private static final float Z = -0.3125F;

    private final RenderType type = RenderTypes.entityCutoutZOffset(SCREEN);

    public BroadcastScreenLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) {
        super(parent);
    }

    @Override
    public void submit(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int lightCoords,
        CreepyRenderState state,
        float yRot,
        float xRot
    ) {
        if (state.isInvisible) return;
        // floorMod keeps the frame in 0..7 even for negative time. For example, time 11.4 floors
        // to 11, which gives frame 3 and rows v 0.375 to 0.5.
        int frame = Math.floorMod(Mth.floor(state.time), FRAMES);
        float v0 = frame / (float) FRAMES;
        float v1 = (frame + 1) / (float) FRAMES;
        // The value on stays 1 until dying passes dyingTotal minus 18, then falls to 0 over 8
        // more. For example, with dyingTotal 40 and dying 26, on is 1 - (26 - 22) / 8 = 0.5.
        float on = state.dying > 0.0F
            ? Mth.clamp(1.0F - (state.dying - (state.dyingTotal - 18.0F)) / 8.0F, 0.0F, 1.0F)
            : 1.0F;
        int c = Mth.floor(255.0F * on);
        // All three channels are equal and alpha is full, so on 0.5 gives c 127, which is opaque
        // grey 0xFF7F7F7F.
        int color = 0xFF000000 | (c << 16) | (c << 8) | c;

        poseStack.pushPose();
        getParentModel().translateTo("head", poseStack);
        collector.submitCustomGeometry(poseStack, type, (pose, buffer) -> {
            // The corners run top-right, top-left, bottom-left, bottom-right. The higher x takes u
            // 1, so the sheet maps mirrored across x.
            vertex(pose, buffer, X1, Y0, 1.0F, v0, color);
            vertex(pose, buffer, X0, Y0, 0.0F, v0, color);
            vertex(pose, buffer, X0, Y1, 0.0F, v1, color);
            vertex(pose, buffer, X1, Y1, 1.0F, v1, color);
        });
        poseStack.popPose();
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float u, float v, int color) {
        // The fixed light value 0x00F000F0 replaces lightCoords, so the screen draws at full
        // brightness whatever the surrounding light.
        buffer.addVertex(pose, x, y, Z)
            .setColor(color)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(0x00F000F0)
            .setNormal(pose, 0.0F, 0.0F, -1.0F);
    }
}
