// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
    protected final int salt;

    protected StructurePlacement(int salt) { this.salt = salt; }

}
