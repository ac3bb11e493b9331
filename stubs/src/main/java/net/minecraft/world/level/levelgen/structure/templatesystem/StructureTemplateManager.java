// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Where structure templates would be read from; the mod's structures use none. */
public class StructureTemplateManager {
}
