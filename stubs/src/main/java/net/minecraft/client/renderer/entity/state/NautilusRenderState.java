// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class NautilusRenderState extends LivingEntityRenderState {
    public ItemStack saddle = ItemStack.EMPTY;
}
