package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.RigModel;
import net.zensalio.entity.Wounds;

/**
 * Cuts-and-slashes wounds as small flat quads drawn directly over the rigged model.
 */
public class WoundLayer extends RenderLayer<CreepyRenderState, RigModel> {
    /** Wounds only within this range of the camera. */
    private static final double FAR = 48;

    /** Bone name per wound region; index 0 is unused. */
    private final String[] bones;

    public WoundLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, String[] bones) {
        super(parent);
        this.bones = bones;
    }

    /** Conventional biped bone names with the given head bone. */
    public static String[] biped(String head) {
        // Array position is the region number; slot 0 stays null so region 0 maps to no bone.
        return new String[] {null, head, "chest", "torso", "arm_r", "arm_l", "forearm_r", "forearm_l",
                "leg_r", "leg_l", "shin_r", "shin_l"};
    }

    /**
     * Region 0, negative regions and regions past the table give null, so such a wound is not
     * drawn.
     */
    public String bone(int region) {
        return region > 0 && region < bones.length ? bones[region] : null;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, CreepyRenderState state,
            float yRot, float xRot) {
        // Squared distance against FAR squared (48 × 48 = 2304) avoids a square root each frame.
        if (!state.hasWounds || state.isInvisible || state.distanceToCameraSq > FAR * FAR) return;

        RigModel model = getParentModel();
        // Zero white-flash progress.
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0);
        // Only the first six wound slots are read; a zero slot is empty.
        for (int i = 0; i < 6; i++) {
            int w = state.wounds[i];
            String name = w == 0 ? null : bone(Wounds.region(w));
            ModelPart part = name == null ? null : model.opt(name);
            // Each wound gets its own array: the geometry is emitted after this loop has moved on.
            float[] at = new float[11];
            if (part == null) continue;
            // Placement reads the part's own boxes, so it lands in bone space; a hidden part gets no wound.
            if (!part.visible || !WoundSurface.place(part, w, at)) continue;
            float run = state.woundRun[i];
            poseStack.pushPose();
            // Moves the pose into the bone's space, where place() measured the boxes, so the decal
            // lands on the limb.
            model.translateTo(name, poseStack);
            // Order 1 submits the decals after the body's default-order geometry.
            collector.order(1).submitCustomGeometry(poseStack, WOUND,
                    (mat, buf) -> WoundSurface.emit(mat, buf, at, w, run, lightCoords, overlay));
            poseStack.popPose();
        }
    }

    /** Translucent wound decal texture. */
    private static final RenderType WOUND = RenderTypes.entityTranslucent(
            ZensaLio.id("textures/entity/fx/wound.png"), false);
}
