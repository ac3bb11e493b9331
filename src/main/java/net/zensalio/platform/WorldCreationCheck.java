/*
 * When the system property in PROPERTY is true, the dedicated server's initializer runs the world
 * loader over the server's pack repository and then stops. Success needs loading to finish within
 * five minutes with the pack id zensalio among the selected packs; a timeout or any exception is a
 * failure, reported with its cause chain. The report goes to the console and to a file, then the
 * process halts with 0 or 1. DataSafety reads running() so that broken files stay in the error map
 * while this check runs.
 */
package net.zensalio.platform;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.minecraft.ReportType;
import net.minecraft.ReportedException;
import net.minecraft.commands.Commands;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.WorldLoader;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.util.Util;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.validation.DirectoryValidator;

/**
 * With -Dstatichollow.worldcheck=true, the dedicated server loads a new world's data the way world
 * creation would and stops there, printing whether the data files loaded (also written to
 * worldcheck-result.txt) and halting with exit code 0 on success, 1 on failure.
 */
public final class WorldCreationCheck implements DedicatedServerModInitializer {
    public static final String PROPERTY = "zensalio.worldcheck";

    /**
     * Boolean.getBoolean is true only when the property exists and equals "true", ignoring case.
     */
    public static boolean running() {
        return Boolean.getBoolean(PROPERTY);
    }

    @Override
    public void onInitializeServer() {
        if (!running()) return;

        // Starts as failure; only the success branch sets it to 0.
        int code = 1;
        StringBuilder report = new StringBuilder();
        // A named thread that WorldLoader.load is given alongside the background executor.
        ExecutorService main = Executors.newSingleThreadExecutor(r -> new Thread(r, "Static Hollow world check"));
        try {
            BuiltInRegistries.bootStrap();

            // Created if absent, relative to the working directory, so the repository always has a
            // folder to scan.
            Path packs = Files.createDirectories(Path.of("worldcheck-datapacks"));
            PackRepository repo = ServerPacksSource.createPackRepository(packs, new DirectoryValidator(p -> true));

            WorldLoader.InitConfig config = new WorldLoader.InitConfig(
                    new WorldLoader.PackConfig(repo, WorldDataConfiguration.DEFAULT, false, true),
                    Commands.CommandSelection.INTEGRATED,
                    LevelBasedPermissionSet.GAMEMASTER);

            String packsLoaded = WorldLoader.<Boolean, String>load(
                            config,
                            context -> new WorldLoader.DataLoadOutput<>(Boolean.TRUE, context.datapackDimensions()),
                            (CloseableResourceManager resources, ReloadableServerResources managers,
                                    LayeredRegistryAccess registries, Boolean cookie) -> {
                                // The resource manager isn't needed past loading, so it is closed
                                // here; the result is only the selected pack ids as text, for the
                                // report.
                                resources.close();
                                return String.valueOf(repo.getSelectedIds());
                            },
                            Util.backgroundExecutor(),
                            main)
                    .get(5, TimeUnit.MINUTES);

            // Reaching here means loading didn't throw; the check also requires the mod's own pack
            // among the selected ones.
            if (!repo.getSelectedIds().contains("zensalio")) {
                report.append("WORLDCHECK FAILED: the mod's own data pack wasn't loaded (packs: ")
                        .append(packsLoaded).append(")");
            } else {
                report.append("WORLDCHECK OK - a new world's data loads (packs: ").append(packsLoaded).append(")");
                code = 0;
            }
        } catch (TimeoutException e) {
            report.append("WORLDCHECK FAILED: still loading after 5 minutes - world creation would hang");
        } catch (Throwable t) {
            report.append("WORLDCHECK FAILED - a new world would never start. The game's loader refused this:\n");
            // Walks the cause chain so the root error is listed, not only the wrapper.
            for (Throwable c = t; c != null; c = c.getCause()) {
                report.append("  ").append(c).append('\n');
                // A ReportedException also gets its full crash report text appended.
                if (c instanceof ReportedException re) {
                    report.append(re.getReport().getFriendlyReport(ReportType.CRASH)).append('\n');
                }
            }
            report.append("(The full list of the files it refused is just above, under \"Registry loading errors\".)");
        }

        System.out.println();
        System.out.println(report);
        System.out.println();
        try {
            // Also kept in the working directory; a failed write is ignored because the console
            // already has the report.
            Files.writeString(Path.of("worldcheck-result.txt"), report + "\n", StandardCharsets.UTF_8);
        } catch (Exception e) {
            // the report is already on the console
        }
        // Flushed by hand because halt below stops the VM without running shutdown hooks or
        // waiting for other threads.
        System.out.flush();

        /* Stop at once with the result code instead of waiting for the loader's threads. */
        Runtime.getRuntime().halt(code);
    }
}
