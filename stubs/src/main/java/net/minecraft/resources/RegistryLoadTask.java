// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;

/** Loads one data-driven registry's files (parsed JSON, then decoded into the registry's values) and freezes it. */
public class RegistryLoadTask {
    private final ResourceKey<Registry<Object>> registryKey;
    private final MappedRegistry<Object> registry;
    private final Function<JsonElement, ?> decoder;

    public RegistryLoadTask(Identifier registryId) {
        this(registryId, json -> json);
    }

    public RegistryLoadTask(Identifier registryId, Function<JsonElement, ?> decoder) {
        this.registryKey = ResourceKey.createRegistryKey(registryId);
        this.registry = new MappedRegistry<>(registryKey);
        this.decoder = decoder;
    }

    public MappedRegistry<?> registry() {
        return registry;
    }

    /** Parses and decodes one file; a file that does not parse or decode is put into the errors under its entry key. */
    public void loadFile(Identifier id, Path file, Map<ResourceKey<?>, Exception> loadingErrors) {
        ResourceKey<Object> key = ResourceKey.create(registryKey, id);
        try {
            registry.register(key, decoder.apply(JsonParser.parseString(Files.readString(file))));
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
