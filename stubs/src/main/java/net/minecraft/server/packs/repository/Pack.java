// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

/** A data pack: its id and the root holding its data folder (null for the built-in vanilla pack, which has no files here). */
public record Pack(String id, Path root) {
}
