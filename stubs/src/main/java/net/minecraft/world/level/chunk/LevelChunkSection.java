// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of a chunk, read from the level. */
public class LevelChunkSection {
    private final Level level;
    private final int x0, y0, z0;

    LevelChunkSection(Level level, ChunkPos pos, int sectionY) { this.level = level; x0 = pos.getMinBlockX(); y0 = sectionY << 4; z0 = pos.getMinBlockZ(); }

    public BlockState getBlockState(int x, int y, int z) { return level.getBlockState(new BlockPos(x0 + x, y0 + y, z0 + z)); }
    public boolean hasOnlyAir() { return !maybeHas(s -> !s.isAir()); }
    public boolean maybeHas(Predicate<BlockState> test) {
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) if (test.test(getBlockState(x, y, z))) return true;
        return false;
    }
}
