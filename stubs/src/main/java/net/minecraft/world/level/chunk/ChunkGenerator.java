// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** No terrain is generated: heights and columns are read from the level's own blocks. */
public class ChunkGenerator {
    private final int seaLevel, minY;
    private final BiomeSource biomeSource = new BiomeSource();

    public ChunkGenerator(int seaLevel, int minY) { this.seaLevel = seaLevel; this.minY = minY; }

    public int getSeaLevel() { return seaLevel; }
    public int getMinY() { return minY; }
    public BiomeSource getBiomeSource() { return biomeSource; }

    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return level instanceof LevelReader r ? r.getHeight(type, x, z) : level.getMinY();
    }
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] states = new BlockState[level.getHeight()];
        for (int i = 0; i < states.length; i++)
            states[i] = level instanceof LevelReader r ? r.getBlockState(new BlockPos(x, level.getMinY() + i, z)) : Blocks.AIR.defaultBlockState();
        return new NoiseColumn(level.getMinY(), states);
    }
}
