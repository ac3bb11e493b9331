// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;

/** The server: its levels by key, players, game rules, advancements, commands and world folder; ticks on request. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager = new RecipeManager();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final Path worldFolder;
    private final long seed;
    private final ReloadableServerResources resources;
    private int tickCount;
    private boolean stopped;

    /** The data-driven registries: the structures and structure sets loaded from the data packs, the others empty. */
    public MinecraftServer(Path worldFolder, long seed, ReloadableServerResources resources, LayeredRegistryAccess loaded) {
        Map<Identifier, Registry<?>> data = loaded.registries();
        // Any damage type key asked for yields a DamageType named by its path with exhaustion 0.1,
        // where Minecraft reads each type, with its own values, from data.
        this.registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(
                new MappedRegistry<>(Registries.DAMAGE_TYPE, key -> new DamageType(key.identifier().getPath(), 0.1f)),
                new MappedRegistry<>(Registries.ENCHANTMENT), new MappedRegistry<>(Registries.BIOME),
                data.getOrDefault(Registries.STRUCTURE.identifier(), new MappedRegistry<>(Registries.STRUCTURE)),
                data.getOrDefault(Registries.STRUCTURE_SET.identifier(), new MappedRegistry<>(Registries.STRUCTURE_SET))));
        this.worldFolder = worldFolder;
        this.seed = seed;
        this.resources = resources;
    }

    /** Creates a level for each key, in order (the overworld first). */
    private void createLevels(Collection<ResourceKey<Level>> keys) {
        for (ResourceKey<Level> key : keys) levels.computeIfAbsent(key, k -> new ServerLevel(this, k, seed));
    }

    /** Fires SERVER_STARTING, creates the levels (the overworld first), then fires SERVER_STARTED. */
    public void startServer(Collection<ResourceKey<Level>> levelKeys) {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        createLevels(levelKeys);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /**
     * Only the levels tick here, with the level events around each; Minecraft's own server tick
     * also saves on a timer and ticks the player list and connections.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : List.copyOf(levels.values())) {
            ServerTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            level.tick(hasTimeLeft);
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * Minecraft's stop also saves the levels and players; here nothing is written to the world
     * folder, only the players are removed and the stopped flag is set.
     */
    public void stopServer() {
        if (stopped) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        stopped = true;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public boolean isStopped() {
        return stopped;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return Collections.unmodifiableSet(levels.keySet());
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    /** The data-driven registries (no data here: damage types are made when first asked for), then the built-in ones. */
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return structureTemplateManager;
    }

    public Commands getCommands() {
        return resources.getCommands();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }
}
