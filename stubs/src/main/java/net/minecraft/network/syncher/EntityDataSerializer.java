// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.network.syncher;

/** The kind of a synched value; copy() makes the value that is stored. */
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
