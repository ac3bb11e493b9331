// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** The placements of each structure: those of the loaded structure sets that name it. */
public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final Registry<StructureSet> structureSets;

    public ChunkGeneratorStructureState(long levelSeed, Registry<StructureSet> structureSets) {
        this.levelSeed = levelSeed;
        this.structureSets = structureSets;
    }

    public long getLevelSeed() { return levelSeed; }

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        return structure.unwrapKey().map(key -> structureSets.stream().filter(set -> set.structures().contains(key.identifier()))
                .map(StructureSet::placement).toList()).orElse(List.of());
    }
}
