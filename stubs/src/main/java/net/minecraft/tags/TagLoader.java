// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.CloseableResourceManager;

/** Reads the data packs' tag files (data/<namespace>/tags/<registry>/...) and adds their entries to the built-in registries' tags. */
public final class TagLoader {
    private TagLoader() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void loadAndBind(CloseableResourceManager resources) {
        Map<TagKey<?>, List<String>> files = new HashMap<>();
        resources.listJson("tags").forEach((id, file) -> {
            String[] path = id.getPath().split("/", 2);
            Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(Identifier.withDefaultNamespace(path[0]));
            if (registry == null || path.length < 2) return;
            TagKey<?> tag = TagKey.create((ResourceKey) registry.key(), Identifier.fromNamespaceAndPath(id.getNamespace(), path[1]));
            try {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                List<String> values = files.computeIfAbsent(tag, t -> new ArrayList<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                for (JsonElement v : json.getAsJsonArray("values")) values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
            } catch (IOException | RuntimeException e) {
                System.out.println("[server] Couldn't load tag " + tag + ": " + e.getMessage());
            }
        });
        for (TagKey<?> tag : files.keySet()) {
            MappedRegistry registry = (MappedRegistry) BuiltInRegistries.REGISTRY.getValue(tag.registry().identifier());
            registry.bindTag((TagKey) tag, new ArrayList<>(resolve(registry, tag, files, new LinkedHashSet<>())));
        }
    }

    /** The tag's values: those already bound, its files' ids, and the members of the tags they name with '#'. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Set<Object> resolve(MappedRegistry registry, TagKey<?> tag, Map<TagKey<?>, List<String>> files, Set<TagKey<?>> seen) {
        Set<Object> values = new LinkedHashSet<>();
        if (!seen.add(tag)) return values;
        for (Object h : registry.getTagOrEmpty((TagKey) tag)) values.add(((Holder<?>) h).value());
        for (String entry : files.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                values.addAll(resolve(registry, TagKey.create(tag.registry(), Identifier.parse(entry.substring(1))), files, seen));
            } else {
                // An entry whose id is missing from the registry is dropped without an error, and
                // an object entry's "required" flag is never read; in Minecraft, a missing
                // required entry makes the tag fail to load.
                Object value = registry.getValue(Identifier.parse(entry));
                if (value != null) values.add(value);
            }
        }
        return values;
    }
}
