// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.network.protocol;

/** A packet the server sends; the stand-in's connections record them instead of sending. */
public interface Packet<T> {
}
