// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

public interface HasCustomInventoryScreen {
    void openCustomInventoryScreen(net.minecraft.world.entity.player.Player player);
}
