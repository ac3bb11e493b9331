// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** Where a generator's biomes come from: the one stand-in biome everywhere. */
public class BiomeSource {
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) { return Biome.EVERYWHERE; }
}
