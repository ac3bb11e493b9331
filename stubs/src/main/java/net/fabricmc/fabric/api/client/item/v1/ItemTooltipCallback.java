// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemTooltipCallback {
    Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class, ls -> (stack, ctx, flag, lines) -> {
        for (ItemTooltipCallback l : ls) l.getTooltip(stack, ctx, flag, lines);
    });

    /** The tooltip context and flag are passed through untyped: the host types are not in the stand-in. */
    void getTooltip(ItemStack stack, Object tooltipContext, Object tooltipFlag, List<Component> lines);
}
