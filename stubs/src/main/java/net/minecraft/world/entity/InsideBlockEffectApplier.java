// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

/** Handed to the blocks an entity stands in (entityInside). */
public interface InsideBlockEffectApplier {
}
