// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.validation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

public class DirectoryValidator {
    private final PathMatcher symlinkTargetAllowList;

    public DirectoryValidator(PathMatcher symlinkTargetAllowList) {
        this.symlinkTargetAllowList = symlinkTargetAllowList;
    }

    /** A pack folder is refused when it is a symbolic link to a target the allow list does not match. */
    public boolean isAllowed(Path path) {
        try {
            return !Files.isSymbolicLink(path) || symlinkTargetAllowList.matches(Files.readSymbolicLink(path));
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
