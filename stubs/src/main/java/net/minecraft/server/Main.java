// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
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
import java.util.stream.Stream;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.ModRecord;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.Level;

/**
 * The dedicated server's start: the loader's part (entrypoints), then a server with its levels and one operator
 * player whose commands are read from standard input, one a line; end of input stops the server.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        StandInLauncher.launch(EnvType.SERVER);
        String folder = System.getProperty("zensalio.world");
        Path world = folder != null ? Path.of(folder)
                : FabricLoader.getInstance().getGameDir().resolve("world-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")));
        Files.createDirectories(world);
        MinecraftServer server = new MinecraftServer(world.toAbsolutePath(), Long.getLong("zensalio.seed", 0L));
        List<Path> packs = new ArrayList<>();
        for (ModRecord mod : FabricLoaderImpl.INSTANCE.getMods()) packs.add(mod.root());
        server.getAdvancements().load(packs);
        TagLoader.loadAndBind(packs);
        server.reloadableRegistries().load(packs);
        server.loadCommands(new CommandBuildContext() {
        });
        Set<ResourceKey<Level>> levels = new LinkedHashSet<>(List.of(Level.OVERWORLD, Level.NETHER, Level.END));
        for (Path pack : packs) levels.addAll(datapackDimensions(pack));
        server.startServer(levels);
        System.out.println("[server] world folder " + world.toAbsolutePath() + "; levels " + server.levelKeys().stream().map(k -> k.identifier().toString()).toList());

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Operator".getBytes(StandardCharsets.UTF_8)), "Operator");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.console = line -> System.out.println("[to Operator] " + line);
        server.getPlayerList().placeNewPlayer(player);
        System.out.println("[server] Operator joined; type commands (with or without '/'), end of input stops the server");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            CommandSourceStack source = new CommandSourceStack(player::sendSystemMessage, player.position(), (ServerLevel) player.level(), 4,
                    profile.name(), server, player);
            server.getCommands().performPrefixedCommand(source, line);
        }
        System.out.println("[server] Stopping the server");
        server.stopServer();
    }

    /** The dimensions a pack defines in data/<namespace>/dimension/<path>.json. */
    private static List<ResourceKey<Level>> datapackDimensions(Path pack) throws IOException {
        List<ResourceKey<Level>> keys = new ArrayList<>();
        Path data = pack.resolve("data");
        if (!Files.isDirectory(data)) return keys;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.toList()) {
                Path folder = ns.resolve("dimension");
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                        String path = folder.relativize(f).toString().replace('\\', '/');
                        keys.add(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                path.substring(0, path.length() - 5))));
                    }
                }
            }
        }
        return keys;
    }
}
