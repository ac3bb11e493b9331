// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world;

/** The local difficulty at a place: the mod only passes it on. */
public class DifficultyInstance {
}
