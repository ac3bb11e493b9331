// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** One resource file, opened from where it lies. */
public record Resource(URL url) {
    public InputStream open() throws IOException {
        return url.openStream();
    }
}
