// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Finds the structure starts recorded in the level's chunks. */
public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) { this.level = level; }

    /** The start of the structure whose pieces hold the position, searched in chunks within 8 of it. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) {
            StructureStart start = level.getChunk(cx + dx, cz + dz).getStartForStructure(structure);
            if (start == null || !start.isValid()) continue;
            for (StructurePiece p : start.getPieces()) if (p.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }
}
