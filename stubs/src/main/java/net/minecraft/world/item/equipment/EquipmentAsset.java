// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.equipment;

/** The look (textures by layer) of a piece of equipment; only its key is used. */
public interface EquipmentAsset {}
