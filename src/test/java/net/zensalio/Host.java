package net.zensalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The server start, run once for all tests as the start runs it; commands are typed by its operator. */
final class Host {
    /** Around the operator's home: where the tests clear and count what they summoned. */
    static final AABB AREA = new AABB(-80, 0, -80, 80, 200, 80);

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
    static ServerLevel floor(Block block, int x0, int z0, int x1, int z1) {
        for (BlockPos p : BlockPos.betweenClosed(x0, 63, z0, x1, 63, z1))
            overworld().setBlock(p, block.defaultBlockState(), Block.UPDATE_ALL);
        return overworld();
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

    /** Runs a line as the operator types it; gives back what he was sent meanwhile, one line each. */
    static String said(String line) {
        return String.join("\n", run(line));
    }

    /** Steps the server ten ticks at a time, at most 1000, until the case holds; whether it does. */
    static boolean soon(BooleanSupplier holds) {
        for (int i = 0; i < 100 && !holds.getAsBoolean(); i++) run("tick step 10");
        return holds.getAsBoolean();
    }

    /** The operator uses the block in the level he stands in with an empty hand; gives back what he was sent. */
    static List<String> use(BlockPos pos) {
        ServerPlayer op = operator();
        List<String> sent = new ArrayList<>();
        op.console = sent::add;
        ServerLevel l = op.level();
        InteractionResult r = l.getBlockState(pos).useWithoutItem(l, op, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        op.console = null;
        assertEquals(InteractionResult.SUCCESS, r);
        return sent;
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("zensalio", id));
    }

    /** How many sounds of that path the overworld has recorded. */
    static long sounds(String path) {
        return overworld().recordedSounds.stream().filter(s -> s instanceof Level.RecordedSound r
                && r.sound().location().getPath().equals(path)).count();
    }
}
