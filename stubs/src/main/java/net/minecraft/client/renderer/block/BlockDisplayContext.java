// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.block;

public enum BlockDisplayContext { CARRIED, WORLD }
