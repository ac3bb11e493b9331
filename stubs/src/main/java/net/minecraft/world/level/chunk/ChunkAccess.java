// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A chunk: a 16-wide column of its level's blocks, with the structure starts recorded in it. */
public abstract class ChunkAccess {
    protected final Level level;
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(Level level, ChunkPos chunkPos) { this.level = level; this.chunkPos = chunkPos; }

    public ChunkPos getPos() { return chunkPos; }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    /** The y of the top block the heightmap counts, at chunk-local x and z. */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        return level.getHeight(type, chunkPos.getMinBlockX() + (x & 15), chunkPos.getMinBlockZ() + (z & 15)) - 1;
    }
    public void markUnsaved() { unsaved = true; }
    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }
    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); markUnsaved(); }
}
