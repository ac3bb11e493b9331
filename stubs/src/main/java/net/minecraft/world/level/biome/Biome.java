// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.biome;

/** A biome; there is no world generation, so it carries nothing. */
public class Biome {
}
