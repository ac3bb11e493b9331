/*
 * Hooks two fog steps in the renderer and hands each to ViewportEvent. After the fog color has
 * been computed, listeners get its red, green and blue, and their answer is written back. After
 * fog setup, listeners are shown the FogData that setup returned.
 */
package net.zensalio.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.zensalio.platform.client.ViewportEvent;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets ViewportEvent listeners change the fog color and see the fog that was set up. */
@Mixin(FogRenderer.class)
abstract class FogRendererMixin {
    @Inject(method = "computeFogColor", at = @At("TAIL"))
    private void zensalio$fogColor(Camera camera, float partialTicks, ClientLevel level,
            int renderDistance, float darkenWorldAmount, Vector4f dest, CallbackInfo ci) {
        // Runs at the tail, so listeners start from the color the game already computed into dest.
        float[] c = ViewportEvent.ComputeFogColor.fire(camera, partialTicks, dest.x, dest.y, dest.z);
        // Only the first three entries of the listeners' array are used; alpha keeps the computed
        // value.
        dest.set(c[0], c[1], c[2], dest.w);
    }

    @Inject(method = "setupFog", at = @At("RETURN"))
    private void zensalio$fog(Camera camera, int renderDistanceInChunks, DeltaTracker deltaTracker,
            float darkenWorldAmount, ClientLevel level, CallbackInfoReturnable<FogData> cir) {
        ViewportEvent.RenderFog.fire(camera, deltaTracker.getGameTimeDeltaPartialTick(false), cir.getReturnValue());
    }
}
