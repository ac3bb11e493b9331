package net.zensalio.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.zensalio.platform.client.RenderLivingHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** RenderLivingHooks around every living-entity render: pre before anything is drawn, post after. */
@Mixin(LivingEntityRenderer.class)
abstract class LivingEntityRendererMixin {
    /**
     * The full descriptor picks the submit that takes the living render state, not the bridge the
     * compiler adds for the base renderer's submit.
     */
    private static final String SUBMIT = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V";

    @Inject(method = SUBMIT, at = @At("HEAD"))
    private void zensalio$pre(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo ci) {
        RenderLivingHooks.firePre(state, poseStack);
    }

    /** Runs at every return, so each pre gets its post. */
    @Inject(method = SUBMIT, at = @At("RETURN"))
    private void zensalio$post(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo ci) {
        RenderLivingHooks.firePost(state, poseStack);
    }
}
