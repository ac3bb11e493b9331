// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.validation.DirectoryValidator;

/**
 * The dedicated server's start: the loader's part (entrypoints), then a server with its levels and one operator
 * player whose commands are read from standard input, one a line; end of input stops the server.
 */
public final class Main {
    private Main() {
    }

    /**
     * Every standard-input line runs as a command of the joined operator player, while Minecraft's
     * dedicated server reads its settings from server.properties and runs console input as the
     * server itself.
     */
    public static void main(String[] args) throws Exception {
        ServerPlayer player = start();
        System.out.println("[server] Operator joined; type commands (with or without '/'), end of input stops the server");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            run(player, line);
        }
        System.out.println("[server] Stopping the server");
        player.getServer().stopServer();
    }

    /** Runs one line as a command typed by the player. */
    public static void run(ServerPlayer player, String line) {
        // The permission level is fixed at 4 whatever the player's operator status, where
        // Minecraft takes it from the server's operator list.
        CommandSourceStack source = new CommandSourceStack(player::sendSystemMessage, player.position(), player.level(), 4,
                player.getServer(), player);
        player.getServer().getCommands().performPrefixedCommand(source, line);
    }

    /** The start up to the operator's joining: the loader's part, the data, the server and its levels; gives the operator. */
    public static ServerPlayer start() throws Exception {
        StandInLauncher.launch(EnvType.SERVER);
        String folder = System.getProperty("zensalio.world");
        // The world folder is the zensalio.world system property or a new timestamped folder under
        // the game directory, not the level name from server settings.
        Path world = folder != null ? Path.of(folder)
                : FabricLoader.getInstance().getGameDir().resolve("world-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")));
        Files.createDirectories(world);
        Set<ResourceKey<Level>> levels = new LinkedHashSet<>(List.of(Level.OVERWORLD, Level.NETHER, Level.END));
        PackRepository packs = ServerPacksSource.createPackRepository(world.resolve("datapacks"), new DirectoryValidator(p -> true));
        Executor direct = Runnable::run;
        MinecraftServer server = WorldLoader.<Void, MinecraftServer>load(
                new WorldLoader.InitConfig(new WorldLoader.PackConfig(packs, WorldDataConfiguration.DEFAULT, false, false),
                        Commands.CommandSelection.DEDICATED, LevelBasedPermissionSet.GAMEMASTER),
                context -> new WorldLoader.DataLoadOutput<>(null, context.datapackDimensions()),
                (resources, managers, registries, cookie) -> {
                    resources.close();
                    Registry<?> defined = registries.registries().get(Identifier.withDefaultNamespace("dimension"));
                    if (defined != null) for (Identifier id : defined.keySet()) levels.add(ResourceKey.create(Registries.DIMENSION, id));
                    // The seed is the zensalio.seed system property, 0 when unset, not one from
                    // server settings or a random one.
                    return new MinecraftServer(world.toAbsolutePath(), Long.getLong("zensalio.seed", 0L), managers, registries);
                }, direct, direct).get();
        CloseableResourceManager data = new CloseableResourceManager(packs.getSelectedPacks());
        server.getAdvancements().load(data);
        TagLoader.loadAndBind(data);
        server.reloadableRegistries().load(data);
        loadRecipes(server, data);
        server.startServer(levels);
        System.out.println("[server] packs " + packs.getSelectedIds() + "; world folder " + world.toAbsolutePath() + "; levels "
                + server.levelKeys().stream().map(k -> k.identifier().toString()).toList());

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Operator".getBytes(StandardCharsets.UTF_8)), "Operator");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.console = line -> System.out.println("[to Operator] " + line);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The data packs' recipes; a file that does not parse is logged and left out, as the game does. */
    private static void loadRecipes(MinecraftServer server, CloseableResourceManager data) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        data.listJson("recipe").forEach((id, file) -> {
            try {
                recipes.add(RecipeManager.fromJson(ResourceKey.create(Registries.RECIPE, id), JsonParser.parseString(Files.readString(file)).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                System.out.println("[server] Parsing error loading recipe " + id + ": " + e.getMessage());
            }
        });
        server.getRecipeManager().replaceRecipes(recipes);
    }
}
