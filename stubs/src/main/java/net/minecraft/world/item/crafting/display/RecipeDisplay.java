// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.crafting.display;


/** What the recipe book shows for a recipe. */
public interface RecipeDisplay {
}
