// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.loader.impl;

import com.google.gson.JsonObject;
import java.nio.file.Path;

/** A mod found on the class path: its id, the root its fabric.mod.json lies in, and that file. */
public record ModRecord(String id, Path root, JsonObject metadata) {
}
