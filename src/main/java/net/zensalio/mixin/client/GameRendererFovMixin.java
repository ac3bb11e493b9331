package net.zensalio.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.zensalio.platform.client.ViewportEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The field of view, handed to ViewportEvent.ComputeFov listeners once the game has worked it out. */
@Mixin(GameRenderer.class)
abstract class GameRendererFovMixin {
    /**
     * At RETURN the vanilla FOV is already computed; listeners start from it and their result is
     * returned instead. useFovSetting tells them whether the configured FOV was used.
     */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void zensalio$fov(Camera camera, float partialTick, boolean useFovSetting,
            CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(ViewportEvent.ComputeFov.fire(camera, partialTick, cir.getReturnValueF(), useFovSetting));
    }
}
