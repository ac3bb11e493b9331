// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

/** What loading and saving pieces can read; the mod's pieces read nothing from it. */
public record StructurePieceSerializationContext() {
}
