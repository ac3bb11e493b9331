// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.impl.launch.StandInClassLoader;
import net.minecraft.core.registries.BuiltInRegistries;

/** Does the loader's part of a start: finds the mods on the class path and calls their entrypoints in Fabric's order. */
public final class StandInLauncher {
    private StandInLauncher() {
    }

    /**
     * Finds the mods on the class path and calls their entrypoints in Fabric's order: preLaunch, then (after the
     * registries' bootstrap) main, then server or client. Mixins are applied by the StandInClassLoader when the JVM
     * runs with it as its system class loader.
     */
    public static void launch(EnvType env) {
        List<ModRecord> mods = findMods();
        FabricLoaderImpl.INSTANCE.setup(env, mods);
        try {
            Files.createDirectories(FabricLoaderImpl.INSTANCE.getGameDir());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the game folder", e);
        }
        if (!(ClassLoader.getSystemClassLoader() instanceof StandInClassLoader)) {
            System.out.println("[loader] not started with -Djava.system.class.loader=" + StandInClassLoader.class.getName() + ": no mixins applied");
        }
        System.out.println("[loader] " + mods.size() + " mod(s) on the class path: " + mods.stream().map(ModRecord::id).toList());
        invoke(mods, "preLaunch", PreLaunchEntrypoint.class, PreLaunchEntrypoint::onPreLaunch);
        BuiltInRegistries.bootStrap();
        invoke(mods, "main", ModInitializer.class, ModInitializer::onInitialize);
        if (env == EnvType.SERVER) {
            invoke(mods, "server", DedicatedServerModInitializer.class, DedicatedServerModInitializer::onInitializeServer);
        } else {
            invoke(mods, "client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        }
    }

    private static List<ModRecord> findMods() {
        List<ModRecord> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(StandInLauncher.class.getClassLoader().getResources("fabric.mod.json"))) {
                JsonObject json;
                try (InputStream in = url.openStream()) {
                    json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                mods.add(new ModRecord(json.get("id").getAsString(), rootOf(url), json));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json from the class path", e);
        }
        return mods;
    }

    /** The folder or jar root that holds the given fabric.mod.json. */
    private static Path rootOf(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
                } catch (FileSystemAlreadyExistsException e) {
                    return FileSystems.getFileSystem(uri).getPath("/");
                }
            }
            return Path.of(uri).getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static <T> void invoke(List<ModRecord> mods, String key, Class<T> type, Consumer<T> call) {
        for (ModRecord mod : mods) {
            JsonObject entrypoints = mod.metadata().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                // Only the class name is read from the object form and its adapter field is
                // ignored, whereas Fabric builds the entrypoint through the named language
                // adapter.
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                T instance;
                try {
                    instance = type.cast(Class.forName(name, true, StandInLauncher.class.getClassLoader()).getDeclaredConstructor().newInstance());
                } catch (ClassNotFoundException | NoClassDefFoundError ex) {
                    System.out.println("[loader] " + key + " entrypoint " + name + " of " + mod.id() + " is not in the build (" + ex.getMessage() + ")");
                    continue;
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Cannot create the " + key + " entrypoint " + name, ex);
                }
                System.out.println("[loader] calling " + key + " entrypoint " + name);
                call.accept(instance);
            }
        }
    }
}
