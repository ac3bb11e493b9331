// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.inventory;

/** The player's own inventory menu with its 2x2 crafting grid: the menu a player has open when no other is. */
public class InventoryMenu extends AbstractCraftingMenu {
    public InventoryMenu() { super(0, 2, 2); }
}
