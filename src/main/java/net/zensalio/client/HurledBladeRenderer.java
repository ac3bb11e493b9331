/*
 * Draws a thrown HurledBlade as its display item. extractRenderState copies the interpolated
 * heading, pitch and age from the entity into a State, and resolves the item model into that
 * State. submit then reads only the State: it turns the pose to the flight direction, spins it by
 * age and submits the item. The poseStack is pushed and popped around these steps, so the
 * transforms do not leak into later renders.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.zensalio.entity.HurledBlade;

/** Renders the thrown {@link HurledBlade}: its display item, turned along its flight and
 *  tumbling end over end as it goes. */
public class HurledBladeRenderer extends EntityRenderer<HurledBlade, HurledBladeRenderer.State> {

    /** Degrees the blade tumbles per tick. */
    private static final float TUMBLE = 40f;

    /**
     * Taken from the renderer context once and reused on every frame to resolve the blade's item
     * model.
     */
    private final ItemModelResolver itemModelResolver;

    public HurledBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    public static class State extends EntityRenderState {
        /**
         * Filled in again by each extractRenderState call; one instance per State, never replaced.
         */
        public final ItemStackRenderState item = new ItemStackRenderState();
        /** Flight heading, degrees. */
        public float yaw;
        /**
         * Pitch in degrees, blended between the previous and current tick.
         */
        public float pitch;
        /** Age in ticks, including the render partial. */
        public float time;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HurledBlade entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // rotLerp takes the short way round the wrap at ±180°. Going from 170° to -170°, it passes
        // through 180° rather than sweeping back through 0°.
        state.yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        state.pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // tickCount plus the partial keeps the tumble smooth between ticks. At 9.0 ticks the angle
        // reaches 360°, one full turn every nine ticks.
        state.time = entity.tickCount + partialTick;
        // The model is resolved every frame from displayStack(), so a change of display item shows
        // at once.
        this.itemModelResolver.updateForNonLiving(state.item, entity.displayStack(), ItemDisplayContext.NONE, entity);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Runs before pushPose, so whatever the base renderer submits gets none of the blade's
        // rotations or scale.
        super.submit(state, poseStack, collector, camera);
        poseStack.pushPose();
        // Face along the flight, then tumble about the sideways axis, head first.
        poseStack.rotateDegrees(Axis.YP, state.yaw - 90f);
        poseStack.rotateDegrees(Axis.ZP, state.pitch);
        // The sign makes the spin run head first as the blade flies forward.
        poseStack.rotateDegrees(Axis.ZP, -state.time * TUMBLE);
        poseStack.scale(0.9f, 0.9f, 0.9f);
        // Uses the light and outline colour the base class extracted, and no hurt overlay.
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // Restores the pose pushed above. Without it the rotations would carry into whatever is
        // rendered next.
        poseStack.popPose();
    }
}
