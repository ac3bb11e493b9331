// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server;

import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.CrashReport;
import net.minecraft.ReportedException;
import net.minecraft.commands.Commands;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryLoadTask;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.level.WorldDataConfiguration;

/** Loads a world's data: selects the packs, parses their data files into registries, and refuses the load if a file does not parse. */
public final class WorldLoader {
    private WorldLoader() {
    }

    public static <D, R> CompletableFuture<R> load(InitConfig config, WorldDataSupplier<D> worldDataSupplier, ResultFactory<D, R> resultFactory,
            Executor backgroundExecutor, Executor mainThreadExecutor) {
        return CompletableFuture.supplyAsync(() -> {
            PackRepository repository = config.packConfig().packRepository();
            repository.reload();
            repository.setSelected(repository.getAvailableIds());
            CloseableResourceManager resources = new CloseableResourceManager(repository.getSelectedPacks());
            LayeredRegistryAccess registries = loadRegistries(resources);
            @SuppressWarnings("unchecked")
            Registry<JsonElement> dimensions = (Registry<JsonElement>) registries.registries().getOrDefault(Identifier.withDefaultNamespace("dimension"),
                    new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"))));
            DataLoadOutput<D> output = worldDataSupplier.get(new DataLoadContext(resources, config.packConfig().initialDataConfig(), dimensions));
            ReloadableServerResources managers = new ReloadableServerResources(config.commandSelection(), config.functionCompilationPermissions());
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
            tasks.computeIfAbsent(Identifier.withDefaultNamespace(registry), RegistryLoadTask::new)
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
