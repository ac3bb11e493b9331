package net.zensalio.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.zensalio.ZensaLio;

/**
 * Keeps a broken data file of ours from refusing every world in the game.
 *
 * Loading errors for this mod's own registry entries are taken out of the error map, so the rest
 * of the data still loads; each one that was left out is logged. During the world creation check
 * nothing is removed, so the check still sees the failures.
 */
public final class DataSafety {
    private DataSafety() {}

    /** Removes this mod's entries from the loader's error map and logs them. */
    public static void leaveOutBrokenFiles(Map<ResourceKey<?>, Exception> loadingErrors) {
        // An empty map has nothing to strip, and during the world creation check every error must
        // stay so the check still fails.
        if (loadingErrors.isEmpty() || WorldCreationCheck.running()) return;
        List<String> left = new ArrayList<>();
        try {
            loadingErrors.entrySet().removeIf(e -> {
                ResourceKey<?> key = e.getKey();
                // Null keys and other namespaces stay in the map, so their errors still refuse the
                // world.
                if (key == null || !"zensalio".equals(key.identifier().getNamespace())) return false;
                // Each line reads as the registry path, the full id, then the exception's message.
                left.add(key.registry().getPath() + " " + key.identifier() + ": " + e.getValue().getMessage());
                return true;
            });
        } catch (Throwable t) {
            return; // the map arrived as something we can't edit; leave it as it was
        }
        // Logging comes after the removal, so nothing is logged when the removal threw.
        for (String s : left) {
            ZensaLio.LOGGER.error("Static Hollow: a broken data file was left out so the world can"
                    + " still load - {}", s);
        }
    }
}
