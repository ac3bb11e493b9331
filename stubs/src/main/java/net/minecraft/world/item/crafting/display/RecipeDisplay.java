// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.crafting.display;

import net.minecraft.world.item.ItemStack;

/** What the recipe book shows for a recipe. */
public interface RecipeDisplay {
    ItemStack result();
}
