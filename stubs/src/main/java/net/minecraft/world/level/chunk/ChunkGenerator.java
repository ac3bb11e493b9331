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

/**
 * No terrain is generated in the level: heights and columns are read from its own blocks, over a
 * flat ground whose top is at {@code ground - 1} (the overworld's: grass just above sea level) where
 * the level holds nothing higher.
 */
public class ChunkGenerator {
    private final int seaLevel, ground;
    private final BiomeSource biomeSource = new BiomeSource();

    public ChunkGenerator(int seaLevel, int minY, int ground) { this.seaLevel = seaLevel; this.ground = ground; }

    public int getSeaLevel() { return seaLevel; }
    public BiomeSource getBiomeSource() { return biomeSource; }

    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return Math.max(ground, level instanceof LevelReader r ? r.getHeight(type, x, z) : level.getMinY());
    }
    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] states = new BlockState[level.getHeight()];
        for (int i = 0; i < states.length; i++) {
            int y = level.getMinY() + i;
            states[i] = level instanceof LevelReader r ? r.getBlockState(new BlockPos(x, y, z)) : Blocks.AIR.defaultBlockState();
            if (states[i].isAir() && y < ground) states[i] = (y == ground - 1 ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState();
        }
        return new NoiseColumn(level.getMinY(), states);
    }
}
