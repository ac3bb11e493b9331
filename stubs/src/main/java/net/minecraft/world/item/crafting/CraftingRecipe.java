// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();

    @Override default RecipeType<CraftingRecipe> getType() { return RecipeType.CRAFTING; }

    record CraftingBookInfo(CraftingBookCategory category, String group) {}
}
