package net.zensalio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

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

    /** Lays the block at y 63, under the operator's feet, from (x0, z0) to (x1, z1): the level holds only blocks that were set. */
    static void floor(Block block, int x0, int z0, int x1, int z1) {
        for (BlockPos p : BlockPos.betweenClosed(x0, 63, z0, x1, 63, z1))
            overworld().setBlock(p, block.defaultBlockState(), Block.UPDATE_ALL);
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
