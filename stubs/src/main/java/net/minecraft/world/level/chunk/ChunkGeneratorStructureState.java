// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** The placements known for each structure: none, as no structure sets are loaded. */
public class ChunkGeneratorStructureState {
    private final long levelSeed;

    public ChunkGeneratorStructureState(long levelSeed) { this.levelSeed = levelSeed; }

    public long getLevelSeed() { return levelSeed; }
    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) { return List.of(); }
}
