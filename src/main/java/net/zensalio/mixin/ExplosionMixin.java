/*
 * Filters the block positions a server explosion would destroy by letting GardenEvents.shelter
 * remove entries from a copy of the computed list.
 */
package net.zensalio.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerExplosion;
import net.zensalio.event.GardenEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerExplosion.class)
abstract class ExplosionMixin {
    @Inject(method = "calculateExplodedPositions", at = @At("RETURN"), cancellable = true)
    private void zensalio$shelter(CallbackInfoReturnable<List<BlockPos>> cir) {
        List<BlockPos> blown = cir.getReturnValue();
        // A null or empty result has nothing to shelter, so it is left as is.
        if (blown == null || blown.isEmpty()) return;
        List<BlockPos> kept = new ArrayList<>(blown);
        GardenEvents.shelter(((ServerExplosion) (Object) this).level(), kept);
        // The result is replaced only when shelter changed the copy's size.
        if (kept.size() != blown.size()) cir.setReturnValue(kept);
    }
}
