// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;

/** Loads one data-driven registry's files (parsed JSON) and freezes it. */
public class RegistryLoadTask {
    private final ResourceKey<Registry<JsonElement>> registryKey;
    private final MappedRegistry<JsonElement> registry;

    public RegistryLoadTask(Identifier registryId) {
        this.registryKey = ResourceKey.createRegistryKey(registryId);
        this.registry = new MappedRegistry<>(registryKey);
    }

    public MappedRegistry<JsonElement> registry() {
        return registry;
    }

    /** Parses one file; a file that does not parse is put into the errors under its entry key. */
    public void loadFile(Identifier id, Path file, Map<ResourceKey<?>, Exception> loadingErrors) {
        ResourceKey<JsonElement> key = ResourceKey.create(registryKey, id);
        try {
            registry.register(key, JsonParser.parseString(Files.readString(file)));
        } catch (Exception e) {
            loadingErrors.put(key, e);
        }
    }

    /** Freezes the registry; true when no errors are left. */
    public boolean freezeRegistry(Map<ResourceKey<?>, Exception> loadingErrors) {
        registry.freeze();
        return loadingErrors.isEmpty();
    }
}
