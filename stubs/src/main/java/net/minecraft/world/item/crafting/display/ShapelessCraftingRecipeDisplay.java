// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record ShapelessCraftingRecipeDisplay(List<Ingredient> ingredients, ItemStack result) implements RecipeDisplay {}
