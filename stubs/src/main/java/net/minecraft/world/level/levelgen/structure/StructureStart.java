// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieceContainer;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure; this.chunkPos = chunkPos; this.references = references; this.pieceContainer = pieces;
    }

    public List<StructurePiece> getPieces() { return pieceContainer.pieces(); }
    public boolean isValid() { return !pieceContainer.isEmpty(); }
    public BoundingBox getBoundingBox() { return pieceContainer.calculateBoundingBox(); }

    /** Runs every piece's postProcess that meets the chunk box. */
    public void placeInChunk(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos pos) {
        if (!isValid()) return;
        BlockPos reference = getPieces().get(0).getBoundingBox().getCenter();
        for (StructurePiece p : getPieces()) if (p.getBoundingBox().intersects(chunkBox)) p.postProcess(level, structures, generator, random, chunkBox, pos, reference);
    }
}
