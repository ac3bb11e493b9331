// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.packs.repository;

import java.nio.file.Path;
import net.minecraft.world.level.validation.DirectoryValidator;

public final class ServerPacksSource {
    private ServerPacksSource() {
    }

    public static PackRepository createPackRepository(Path datapackFolder, DirectoryValidator validator) {
        return new PackRepository(datapackFolder, validator);
    }
}
