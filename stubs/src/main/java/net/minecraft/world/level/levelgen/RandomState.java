// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public class RandomState {
    private final long seed;

    public RandomState(long seed) { this.seed = seed; }

    public Climate.Sampler createClimateSampler(SamplerContext context) { return new Climate.Sampler(seed); }
}
