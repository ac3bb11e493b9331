// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockDisplayContext;

public final class EndermanRenderer {
    public static final BlockDisplayContext BLOCK_DISPLAY_CONTEXT = BlockDisplayContext.CARRIED;

    private EndermanRenderer() {
    }
}
