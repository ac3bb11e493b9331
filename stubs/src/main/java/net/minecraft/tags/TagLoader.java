// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Reads the data packs' tag files (data/<namespace>/tags/<registry>/...) and adds their entries to the built-in registries' tags. */
public final class TagLoader {
    private TagLoader() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void loadAndBind(List<Path> packRoots) {
        Map<TagKey<?>, List<String>> files = new HashMap<>();
        for (Path root : packRoots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> all = Files.walk(data)) {
                for (Path file : all.filter(f -> f.toString().endsWith(".json")).toList()) {
                    String[] rel = data.relativize(file).toString().replace('\\', '/').split("/", 4);
                    if (rel.length < 4 || !rel[1].equals("tags")) continue;
                    Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(Identifier.withDefaultNamespace(rel[2]));
                    if (registry == null) continue;
                    TagKey<?> tag = TagKey.create((ResourceKey) registry.key(), Identifier.fromNamespaceAndPath(rel[0], rel[3].substring(0, rel[3].length() - 5)));
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    List<String> values = files.computeIfAbsent(tag, t -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    for (JsonElement v : json.getAsJsonArray("values")) values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("[server] Couldn't load tags of " + root + ": " + e);
            }
        }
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
                Object value = registry.getValue(Identifier.parse(entry));
                if (value != null) values.add(value);
            }
        }
        return values;
    }
}
