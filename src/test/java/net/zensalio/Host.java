package net.zensalio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The server start, run once for all tests as the start runs it; commands are typed by its operator. */
final class Host {
    private static ServerPlayer operator;

    private Host() {
    }

    static synchronized ServerPlayer operator() {
        if (operator == null) {
            System.setProperty("zensalio.gameDir", "target/run");
            try {
                operator = Main.start();
            } catch (Exception e) {
                throw new IllegalStateException("the server did not start", e);
            }
        }
        return operator;
    }

    static MinecraftServer server() {
        return operator().getServer();
    }

    static ServerLevel overworld() {
        return server().overworld();
    }

    /** Runs a line as the operator types it; gives back what he was sent meanwhile. */
    static List<String> run(String line) {
        List<String> sent = new ArrayList<>();
        ServerPlayer p = operator();
        p.console = sent::add;
        Main.run(p, line);
        p.console = null;
        return sent;
    }
}
