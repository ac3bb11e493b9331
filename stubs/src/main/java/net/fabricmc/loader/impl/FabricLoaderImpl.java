// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    /** The loader, the game and Java count as loaded mods, as with Fabric. */
    private static final Set<String> BUILTIN = Set.of("fabricloader", "minecraft", "java", "fabric-api");
    private final List<ModRecord> mods = new ArrayList<>();
    private EnvType environment = EnvType.SERVER;

    private FabricLoaderImpl() {
    }

    void setup(EnvType environment, List<ModRecord> found) {
        this.environment = environment;
        mods.clear();
        mods.addAll(found);
    }

    public List<ModRecord> getMods() {
        return Collections.unmodifiableList(mods);
    }

    @Override
    public boolean isModLoaded(String id) {
        return BUILTIN.contains(id) || mods.stream().anyMatch(m -> m.id().equals(id));
    }

    @Override
    public EnvType getEnvironmentType() {
        return environment;
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("zensalio.gameDir", "run")).toAbsolutePath().normalize();
    }
}
