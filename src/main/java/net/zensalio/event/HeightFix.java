package net.zensalio.event;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.zensalio.ZensaLio;

/**
 * Heightmap repair: checks loaded chunks around players once each and re-primes
 * the motion-blocking and ocean-floor heightmaps where they sit below a block
 * they should stop at.
 *
 * <p>The maps are primed only where they are wrong, so an honest surface is
 * never rewritten.
 */
public final class HeightFix {
    private HeightFix() {
    }

    private static final EnumSet<Heightmap.Types> TYPES = EnumSet.of(
        Heightmap.Types.MOTION_BLOCKING,
        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
        Heightmap.Types.OCEAN_FLOOR);
    /**
     * A radius of 6 spans 13 by 13 chunks, 169 per player.
     */
    private static final int R = 6;              // chunks around a player
    /**
     * One budget is shared by all levels and players in a pass, so whoever is walked first may use
     * it all.
     */
    private static final int BUDGET = 24;        // chunks examined per pass
    private static final Map<ResourceKey<Level>, LongOpenHashSet> SEEN =
        new HashMap<>();
    private static int fixed;

    public static void serverStarted() {
        SEEN.clear();
        fixed = 0;
    }

    public static void tick(final MinecraftServer server, final int now) {
        // This runs on ticks 3, 13, 23 and so on. At 20 ticks a second, that is at most 48 chunks
        // a second.
        if (now % 10 != 3) {
            return;
        }
        int budget = BUDGET;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.players().isEmpty()) {
                continue;
            }
            // Chunks are remembered by packed position per dimension until the next server start.
            // A chunk is checked once per run, even if it reloads.
            final LongOpenHashSet seen = SEEN.computeIfAbsent(level.dimension(), k -> new LongOpenHashSet());
            for (ServerPlayer p : level.players()) {
                final ChunkPos c = p.chunkPosition();
                for (int r = 0; r <= R && budget > 0; r++) {        // nearest rings first
                    for (int dx = -r; dx <= r && budget > 0; dx++) {
                        for (int dz = -r; dz <= r && budget > 0; dz++) {
                            // Only the edge of ring r is taken: ring 0 is 1 chunk, ring 1 is 8,
                            // ring 2 is 16.
                            if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                                continue;                            // ring interior done already
                            }
                            final int x = c.x() + dx;
                            final int z = c.z() + dz;
                            final long key = ChunkPos.pack(x, z);
                            if (seen.contains(key)) {
                                continue;
                            }
                            // getChunkNow neither loads nor generates, so a missing chunk costs
                            // nothing.
                            final LevelChunk ch = level.getChunkSource().getChunkNow(x, z);
                            if (ch == null) {
                                continue;                            // not loaded yet; tried again on a later pass
                            }
                            // A chunk is marked and charged to the budget whether or not it turns
                            // out stale.
                            seen.add(key);
                            budget--;
                            if (stale(ch)) {
                                Heightmap.primeHeightmaps(ch, TYPES);
                                // Marking the chunk unsaved gets the repaired maps written to
                                // disk.
                                ch.markUnsaved();
                                // The post-increment logs on the first repair of a run only.
                                if (fixed++ == 0) {
                                    ZensaLio.LOGGER.info(
                                        "Static Hollow: putting the ground's height right where the Flesh and the blight took it");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A chunk is stale when, in some column, one of the checked heightmaps lies
     * below a block between it and the world surface that it should stop at.
     */
    static boolean stale(final LevelChunk ch) {
        final BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        final int x0 = ch.getPos().getMinBlockX();
        final int z0 = ch.getPos().getMinBlockZ();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                final int top = ch.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
                for (Heightmap.Types t : TYPES) {
                    final int h = ch.getHeight(t, lx, lz);
                    // A map at or above the surface has nothing above it to miss.
                    if (h >= top) {
                        continue;
                    }
                    // Each map uses its own rule: leaves stop MOTION_BLOCKING but not
                    // MOTION_BLOCKING_NO_LEAVES.
                    final Predicate<BlockState> stops = t.isOpaque();
                    for (int y = top; y > h; y--) {
                        if (stops.test(ch.getBlockState(m.set(x0 + lx, y, z0 + lz)))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Checks and, if stale, repairs the chunk at the given block coordinates; returns a report. */
    public static String test(final ServerLevel level, final int bx, final int bz) {
        // The shift floors, so block x -17 lies in chunk -2.
        final LevelChunk ch = level.getChunkSource().getChunkNow(bx >> 4, bz >> 4);
        if (ch == null) {
            return "not loaded";
        }
        // The check runs again after the repair to report whether it held.
        final boolean was = stale(ch);
        if (was) {
            Heightmap.primeHeightmaps(ch, TYPES);
            ch.markUnsaved();
        }
        // "fixed" counts only repairs made by the tick pass, not the ones made here.
        return "stale " + was + ", now " + stale(ch) + ", fixed so far " + fixed;
    }
}
