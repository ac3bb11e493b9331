package net.zensalio.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.zensalio.platform.client.CameraAngles;
import net.zensalio.platform.client.ViewportEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Camera yaw, pitch and roll, read back from ViewportEvent listeners and applied when they changed. */
@Mixin(GameRenderer.class)
abstract class GameRendererMixin {
    @Shadow @Final
    private Camera mainCamera;

    /**
     * Runs at the head of extractCamera, so the new angles are set before the rest of that method
     * runs.
     */
    @Inject(method = "extractCamera", at = @At("HEAD"))
    private void zensalio$angles(DeltaTracker deltaTracker, float worldPartialTicks, CallbackInfo ci) {
        /* Nothing to do unless the event is active (cheap per-frame gate). */
        if (!ViewportEvent.ComputeCameraAngles.active()) return;
        // The result holds yaw, pitch and roll in that order; only yaw and pitch are passed in.
        float[] a = ViewportEvent.ComputeCameraAngles.fire(mainCamera, worldPartialTicks,
                mainCamera.yRot(), mainCamera.xRot());
        // Written back only when something changed; since roll isn't passed in, any nonzero roll
        // always counts as a change.
        if (a[0] != mainCamera.yRot() || a[1] != mainCamera.xRot() || a[2] != 0.0F) {
            ((CameraAngles) mainCamera).zensalio$setAngles(a[0], a[1], a[2]);
        }
    }
}
