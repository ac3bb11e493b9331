// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** The stacks inside a bundle. */
public record BundleContents(List<ItemStackTemplate> items) {
    public Stream<ItemStack> itemCopies() { return items.stream().map(ItemStackTemplate::create); }
}
