// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A menu with a crafting grid (the player's 2x2, a crafting table's 3x3). */
public abstract class AbstractCraftingMenu extends AbstractContainerMenu {
    private final int width, height;
    protected final Container craftSlots;

    protected AbstractCraftingMenu(int containerId, int width, int height) {
        super(containerId);
        this.width = width;
        this.height = height;
        NonNullList<ItemStack> grid = NonNullList.withSize(width * height, ItemStack.EMPTY);
        this.craftSlots = new Container() {
            @Override public int getContainerSize() { return grid.size(); }
            @Override public ItemStack getItem(int slot) { return grid.get(slot); }
            @Override public void setItem(int slot, ItemStack stack) { grid.set(slot, stack); }
        };
        for (int i = 0; i < width * height; i++) addSlot(new Slot(craftSlots, i, i % width, i / width));
    }

    public List<Slot> getInputGridSlots() { return slots.subList(0, width * height); }
}
