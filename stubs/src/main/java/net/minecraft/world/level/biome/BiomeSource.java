// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.biome;

/** Where a generator's biomes come from; there is no world generation, so it carries nothing. */
public class BiomeSource {
}
