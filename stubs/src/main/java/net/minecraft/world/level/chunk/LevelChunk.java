// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos) { super(level, pos); }

    public LevelChunkSection[] getSections() {
        LevelChunkSection[] out = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < out.length; i++) out[i] = new LevelChunkSection(level, chunkPos, level.getSectionYFromSectionIndex(i));
        return out;
    }
}
