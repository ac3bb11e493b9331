// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class HappyGhastRenderState extends LivingEntityRenderState {
    public ItemStack bodyItem = ItemStack.EMPTY;
    public boolean isRidden, isLeashHolder;
}
