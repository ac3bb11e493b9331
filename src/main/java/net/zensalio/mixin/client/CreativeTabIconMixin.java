package net.zensalio.mixin.client;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.zensalio.compat.TaczTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The header's icons for TACZ's creative tabs: any tab TaczTabs knows gets its icon from there. */
@Mixin(CreativeModeTab.class)
public abstract class CreativeTabIconMixin {
    /**
     * Injected at HEAD and cancellable, so setting a return value skips the vanilla icon lookup
     * entirely.
     */
    @Inject(method = "getIconItem", at = @At("HEAD"), cancellable = true)
    private void zensalio$taczIcon(CallbackInfoReturnable<ItemStack> cir) {
        ItemStack s = TaczTabs.icon((CreativeModeTab) (Object) this);
        // A null icon means TaczTabs doesn't know this tab, and the vanilla getIconItem runs as
        // usual.
        if (s != null) {
            cir.setReturnValue(s);
        }
    }
}
