// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;

/** The data files of the selected packs; a later pack's file replaces an earlier one's of the same id. */
public class CloseableResourceManager implements AutoCloseable {
    private final List<Pack> packs;
    private boolean closed;

    public CloseableResourceManager(List<Pack> packs) {
        this.packs = packs;
    }

    /** Every data file, as namespace:path-under-data-namespace, with the file it lies in. */
    public Map<Identifier, Path> listResources() {
        if (closed) throw new IllegalStateException("Resource manager is closed");
        Map<Identifier, Path> found = new LinkedHashMap<>();
        for (Pack pack : packs) {
            if (pack.root() == null) continue;
            Path data = pack.root().resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                    try (Stream<Path> files = Files.walk(ns)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            found.put(Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                    ns.relativize(f).toString().replace('\\', '/')), f);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    /** The JSON files under data/<namespace>/<folder>/, by namespace:path-in-the-folder (without ".json"). */
    public Map<Identifier, Path> listJson(String folder) {
        Map<Identifier, Path> found = new LinkedHashMap<>();
        String prefix = folder + "/";
        listResources().forEach((id, file) -> {
            String path = id.getPath();
            if (path.startsWith(prefix) && path.endsWith(".json")) {
                found.put(Identifier.fromNamespaceAndPath(id.getNamespace(), path.substring(prefix.length(), path.length() - 5)), file);
            }
        });
        return found;
    }

    @Override
    public void close() {
        closed = true;
    }
}
