// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** A data file of worldgen/structure_set: the structures (by id) that share one placement. */
public record StructureSet(List<Identifier> structures, StructurePlacement placement) {
}
