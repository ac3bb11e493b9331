/*
 * Draws a block entity as the rigged Mended mesh in stone, 0.8 times its size. The mesh is turned
 * by the block's FACING and always posed from one CreepyRenderState built in the constructor.
 * extractRenderState fills the blood-spout fields of State (mouth, column, land, time, seed) from
 * the block entity. submit then draws the statue and hands the same State to
 * BloodSpoutRenderer.stream.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.block.MendedStatueBlock;
import net.zensalio.block.MendedStatueBlockEntity;
import net.zensalio.client.model.KillerMeshes;
import net.zensalio.client.model.MendedAnimator;
import net.zensalio.client.model.RigModel;

import org.jspecify.annotations.Nullable;

/**
 * The Mended as a stone statue: the rigged mesh in a fixed pose, plus
 * the blood spout stream from its mouth.
 */
public class MendedStatueRenderer implements BlockEntityRenderer<MendedStatueBlockEntity,
        MendedStatueRenderer.State> {
    private static final RenderType STONE = RenderTypes.entityCutout(
            ZensaLio.id("textures/entity/the_mended_statue.png"));

    private final RigModel model;

    /** Spout state plus the statue's facing. */
    public static class State extends BloodSpoutRenderer.State {
        /**
         * Facing in degrees, taken from the block state.
         */
        float yRot;
    }

    // Fixed pose shared by every statue.
    private final CreepyRenderState pose = new CreepyRenderState();

    public MendedStatueRenderer(BlockEntityRendererProvider.Context context) {
        model = new RigModel(context.bakeLayer(Act2Renderers.THE_MENDED),
                KillerMeshes.THE_MENDED_BONES, new MendedAnimator());
        // The values are set once here and never changed, so every statue shows the same animation
        // frame.
        pose.action = 900;
        pose.time = 120f;
        pose.entityId = 1;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MendedStatueBlockEntity statue, State state, float partialTicks,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(statue, state, partialTicks, cameraPosition,
                breakProgress);
        // Falls back to NORTH when the block state has no FACING property.
        Direction d = statue.getBlockState().hasProperty(MendedStatueBlock.FACING)
                ? statue.getBlockState().getValue(MendedStatueBlock.FACING) : Direction.NORTH;
        state.yRot = d.toYRot();
        state.mouth = statue.mouth();
        state.column = statue.fallColumn();
        state.land = statue.landY();
        // Uses time 0 when the block entity has no level.
        state.time = statue.getLevel() == null
                ? 0f
                : statue.getLevel().getGameTime() + partialTicks;
        // Per-statue phase offset.
        state.seed = (statue.getBlockPos().hashCode() & 255) * 0.13f;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 96;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cam) {
        float s = 0.8f;
        poseStack.pushPose();
        // Center on the block, turn with its facing, then flip into model space.
        poseStack.translate(0.5f, 0f, 0.5f);
        poseStack.rotateDegrees(Axis.YP, 180f - state.yRot);
        // A negative scale on X and Y flips into model space while shrinking it uniformly to 0.8.
        poseStack.scale(-s, -s, s);
        poseStack.translate(0f, -1.501f, 0f);
        // The model is animated from the shared fixed pose, not from state; state supplies only
        // the light.
        collector.submitModel(model, pose, poseStack, STONE,
                state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, 0);
        poseStack.popPose();
        // Called after popPose, so the stream is drawn in plain block space, unaffected by the
        // statue's rotation and scale.
        BloodSpoutRenderer.stream(state, poseStack, collector, cam);
    }
}
