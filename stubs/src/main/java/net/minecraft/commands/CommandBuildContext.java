// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.commands;

/** What argument types look registries up in; the stand-in's arguments read the built-in registries directly. */
public interface CommandBuildContext {
}
