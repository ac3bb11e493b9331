// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.ModRecord;
import net.minecraft.world.level.validation.DirectoryValidator;

/** The available packs: vanilla, each mod with a data folder (by mod id), and each folder in the datapack folder. */
public class PackRepository {
    private final Path datapackFolder;
    private final DirectoryValidator validator;
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<Pack> selected = new ArrayList<>();

    public PackRepository(Path datapackFolder, DirectoryValidator validator) {
        this.datapackFolder = datapackFolder;
        this.validator = validator;
    }

    public void reload() {
        available.clear();
        available.put("vanilla", new Pack("vanilla", null));
        for (ModRecord mod : FabricLoaderImpl.INSTANCE.getMods()) {
            if (Files.isDirectory(mod.root().resolve("data"))) available.put(mod.id(), new Pack(mod.id(), mod.root()));
        }
        if (Files.isDirectory(datapackFolder)) {
            try (Stream<Path> folders = Files.list(datapackFolder)) {
                for (Path p : folders.sorted().toList()) {
                    // Only folders are taken as packs here, while the game's folder source also
                    // takes zip files.
                    if (Files.isDirectory(p) && validator.isAllowed(p)) available.put("file/" + p.getFileName(), new Pack("file/" + p.getFileName(), p));
                }
            } catch (IOException e) {
                System.out.println("[server] Couldn't list data packs in " + datapackFolder + ": " + e);
            }
        }
        selected.removeIf(p -> !available.containsKey(p.id()));
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        // Unknown ids are dropped, and unlike the game this stub does not add required packs such
        // as vanilla when the caller leaves them out.
        for (String id : ids) if (available.containsKey(id)) selected.add(available.get(id));
    }

    public Collection<String> getSelectedIds() {
        return selected.stream().map(Pack::id).toList();
    }

    public List<Pack> getSelectedPacks() {
        return List.copyOf(selected);
    }
}
