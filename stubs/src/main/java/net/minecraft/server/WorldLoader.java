// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;
import net.minecraft.CrashReport;
import net.minecraft.ReportedException;
import net.minecraft.commands.Commands;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryLoadTask;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;

/** Loads a world's data: selects the packs, parses their data files into registries, and refuses the load if a file does not parse. */
public final class WorldLoader {
    private WorldLoader() {
    }

    public static <D, R> CompletableFuture<R> load(InitConfig config, WorldDataSupplier<D> worldDataSupplier, ResultFactory<D, R> resultFactory,
            Executor backgroundExecutor, Executor mainThreadExecutor) {
        return CompletableFuture.supplyAsync(() -> {
            PackRepository repository = config.packConfig().packRepository();
            repository.reload();
            // Every available pack is selected; Minecraft picks them from the initial data
            // configuration and safe mode, which this stub ignores.
            repository.setSelected(repository.getAvailableIds());
            CloseableResourceManager resources = new CloseableResourceManager(repository.getSelectedPacks());
            LayeredRegistryAccess registries = loadRegistries(resources);
            @SuppressWarnings("unchecked")
            Registry<JsonElement> dimensions = (Registry<JsonElement>) registries.registries().getOrDefault(Identifier.withDefaultNamespace("dimension"),
                    new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"))));
            DataLoadOutput<D> output = worldDataSupplier.get(new DataLoadContext(resources, config.packConfig().initialDataConfig(), dimensions));
            // Minecraft's reloadable resources also load recipes, functions, loot tables and
            // advancements; this stub's only register the commands.
            ReloadableServerResources managers = new ReloadableServerResources(config.commandSelection());
            return new Loaded<>(resources, managers, registries, output.cookie());
        }, backgroundExecutor).thenApplyAsync(l -> resultFactory.create(l.resources(), l.managers(), l.registries(), l.cookie()), mainThreadExecutor);
    }

    /** Each top folder of data/<namespace>/ is a registry (two levels for worldgen and tags); every JSON file in it is parsed. */
    private static LayeredRegistryAccess loadRegistries(CloseableResourceManager resources) {
        Map<Identifier, RegistryLoadTask> tasks = new LinkedHashMap<>();
        Map<ResourceKey<?>, Exception> errors = new HashMap<>();
        resources.listResources().forEach((id, file) -> {
            String[] parts = id.getPath().split("/");
            int depth = parts[0].equals("worldgen") || parts[0].equals("tags") ? 2 : 1;
            if (parts.length <= depth || !id.getPath().endsWith(".json")) return;
            String registry = String.join("/", java.util.Arrays.copyOf(parts, depth));
            String entry = id.getPath().substring(registry.length() + 1, id.getPath().length() - 5);
            tasks.computeIfAbsent(Identifier.withDefaultNamespace(registry), r -> new RegistryLoadTask(r, decoder(registry)))
                    .loadFile(Identifier.fromNamespaceAndPath(id.getNamespace(), entry), file, errors);
        });
        Map<Identifier, Registry<?>> loaded = new LinkedHashMap<>();
        for (Map.Entry<Identifier, RegistryLoadTask> task : tasks.entrySet()) {
            task.getValue().freezeRegistry(errors);
            loaded.put(task.getKey(), task.getValue().registry());
        }
        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder("Registry loading errors:");
            errors.forEach((key, e) -> sb.append("\n  > Errors in registry ").append(key.registry()).append(":\n    > ")
                    .append(key.identifier()).append(": ").append(e.getMessage()));
            System.out.println(sb);
            throw new ReportedException(new CrashReport("Error loading registry data", new IllegalStateException(
                    "Failed to load registries due to above errors (" + errors.size() + " file(s))")));
        }
        return new LayeredRegistryAccess(loaded);
    }

    /** Structures are decoded by their type's codec, structure sets into their placement; other files stay parsed JSON. */
    private static Function<JsonElement, ?> decoder(String registry) {
        return switch (registry) {
            case "worldgen/structure" -> WorldLoader::structure;
            case "worldgen/structure_set" -> WorldLoader::structureSet;
            // Entries of other folders stay raw JSON, neither decoded nor checked; Minecraft loads
            // only known registries, each entry through its registry's codec.
            default -> json -> json;
        };
    }

    @SuppressWarnings("unchecked")
    private static Structure structure(JsonElement json) {
        Map<String, Object> fields = (Map<String, Object>) plain(json);
        Identifier type = Identifier.parse(String.valueOf(fields.get("type")));
        StructureType<?> structureType = BuiltInRegistries.STRUCTURE_TYPE.getValue(type);
        if (structureType == null) throw new IllegalStateException("Unknown structure type: " + type);
        return structureType.codec().decode(fields);
    }

    private static StructureSet structureSet(JsonElement json) {
        JsonObject set = json.getAsJsonObject();
        JsonObject placement = set.getAsJsonObject("placement");
        String type = Identifier.parse(placement.get("type").getAsString()).toString();
        // Only random spread placement is read; Minecraft also accepts concentric rings, which
        // fails here as unknown.
        if (!type.equals("minecraft:random_spread")) throw new IllegalStateException("Unknown structure placement type: " + type);
        RandomSpreadType spread = placement.has("spread_type")
                ? RandomSpreadType.valueOf(placement.get("spread_type").getAsString().toUpperCase(Locale.ROOT)) : RandomSpreadType.LINEAR;
        List<Identifier> structures = set.getAsJsonArray("structures").asList().stream()
                .map(e -> Identifier.parse(e.getAsJsonObject().get("structure").getAsString())).toList();
        return new StructureSet(structures, new RandomSpreadStructurePlacement(placement.get("spacing").getAsInt(),
                placement.get("separation").getAsInt(), spread, placement.get("salt").getAsInt()));
    }

    /** JSON as the stand-in's codecs read it: strings, numbers, booleans, lists and maps. */
    private static Object plain(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), plain(e.getValue())));
            return map;
        }
        if (json.isJsonArray()) return json.getAsJsonArray().asList().stream().map(WorldLoader::plain).toList();
        if (json.isJsonNull()) return null;
        var value = json.getAsJsonPrimitive();
        return value.isBoolean() ? value.getAsBoolean() : value.isNumber() ? value.getAsNumber() : value.getAsString();
    }

    private record Loaded<D>(CloseableResourceManager resources, ReloadableServerResources managers, LayeredRegistryAccess registries, D cookie) {
    }

    public record PackConfig(PackRepository packRepository, WorldDataConfiguration initialDataConfig, boolean safeMode, boolean initMode) {
    }

    public record InitConfig(PackConfig packConfig, Commands.CommandSelection commandSelection, LevelBasedPermissionSet functionCompilationPermissions) {
    }

    public record DataLoadContext(CloseableResourceManager resources, WorldDataConfiguration dataConfiguration, Registry<JsonElement> datapackDimensions) {
    }

    public record DataLoadOutput<D>(D cookie, Registry<JsonElement> finalDimensions) {
    }

    @FunctionalInterface
    public interface WorldDataSupplier<D> {
        DataLoadOutput<D> get(DataLoadContext context);
    }

    @FunctionalInterface
    public interface ResultFactory<D, R> {
        R create(CloseableResourceManager resources, ReloadableServerResources managers, LayeredRegistryAccess registries, D cookie);
    }
}
