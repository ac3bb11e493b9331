/*
 * Runs at the start of RegistryLoadTask.freezeRegistry and passes its map of loading errors, keyed
 * by resource key, to DataSafety.leaveOutBrokenFiles before freezing goes ahead.
 */
package net.zensalio.mixin;

import java.util.Map;

import net.minecraft.resources.RegistryLoadTask;
import net.minecraft.resources.ResourceKey;
import net.zensalio.platform.DataSafety;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the registry loading errors to {@link DataSafety} before the registry
 * is frozen.
 */
@Mixin(RegistryLoadTask.class)
abstract class RegistryLoadTaskMixin {
    /**
     * require = 0 makes the injection optional, so the game still loads if no matching
     * freezeRegistry is found, and the hook then never runs.
     */
    @Inject(method = "freezeRegistry", at = @At("HEAD"), require = 0)
    private void zensalio$leaveOutBrokenFiles(Map<ResourceKey<?>, Exception> loadingErrors,
                                                  CallbackInfoReturnable<Boolean> cir) {
        DataSafety.leaveOutBrokenFiles(loadingErrors);
    }
}
