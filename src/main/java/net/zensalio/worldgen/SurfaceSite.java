/*
 * Finds a usable surface spot for a structure and clears natural clutter around it once it is
 * placed. Footprint is the shared shape: x runs from -halfX to halfX and z from front to back,
 * both relative to a centre point. ground() uses only the chunk generator's noise through height()
 * and surface() to choose a floor height and a penalty. clutter() reads a live ServerLevel and
 * uses treePart() and natural() to decide which blocks become air or dirt.
 */
package net.zensalio.worldgen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Small shared helpers for structures that are dropped onto the real terrain surface. */
public final class SurfaceSite {

    private SurfaceSite() {}

    /**
     * Offsets are relative to the centre, with front at or below back; grow widens every side by
     * the same amount, so (3,-2,5).grow(2) gives (5,-4,7).
     */
    public record Footprint(int halfX, int front, int back) {
        public Footprint grow(int by) {
            return new Footprint(halfX + by, front - by, back + by);
        }
    }

    /**
     * Checks the actual landform instead of only one corner.
     *
     * @return {floor, penalty}, or null if the site is unusable
     */
    public static int[] ground(Structure.GenerationContext ctx, int x, int z, Footprint fp,
                               int step, int flat, int flatMost, int margin, int cliff) {
        // lo and hi span every sample, the five quick points and the grid alike, so the spread
        // check covers both.
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        // The centre and four corners are probed first so that steep or wet sites are rejected
        // before the full grid is sampled.
        int[][] quick = {{0, 0}, {-fp.halfX(), fp.front()}, {fp.halfX(), fp.front()},
                {-fp.halfX(), fp.back()}, {fp.halfX(), fp.back()}};
        for (int[] q : quick) {
            int h = surface(ctx, x + q[0], z + q[1]);
            if (h < 0) return null;
            lo = Math.min(lo, h); hi = Math.max(hi, h);
            if (hi - lo > flatMost) return null;
        }
        java.util.List<Integer> heights = new java.util.ArrayList<>();
        // step must be positive or the loops never end; if it does not divide the width, the far
        // edge is skipped, e.g. halfX 5 with step 4 samples dx -5, -1 and 3.
        for (int dx = -fp.halfX(); dx <= fp.halfX(); dx += step)
            for (int dz = fp.front(); dz <= fp.back(); dz += step) {
                int h = surface(ctx, x + dx, z + dz);
                if (h < 0) return null;
                heights.add(h); lo = Math.min(lo, h); hi = Math.max(hi, h);
                if (hi - lo > flatMost) return null;
            }
        java.util.Collections.sort(heights);
        // The floor is the median grid height, taking the upper middle for an even count; the
        // quick samples only affect lo and hi.
        int floor = heights.get(heights.size() / 2);
        // Floors at or below sea level are rejected, and the biome is tested at the centre and
        // floor height through a stub whose piece builder does nothing.
        if (floor <= ctx.chunkGenerator().getSeaLevel() || !ctx.isValidBiome(new Structure.GenerationStub(
                new BlockPos(x, floor, z), b -> {})))
            return null;

        // Probe the ring around the footprint for terrain rising more than cliff above the floor;
        // such sites get a penalty.
        boolean underCliff = false;
        Footprint out = fp.grow(margin);
        // The ring is sampled at least every 6 blocks: step 2 gives 6 and step 4 gives 8.
        int ring = Math.max(step * 2, 6);
        // Both loops stop at the first ring sample that rises above floor + cliff.
        for (int dx = -out.halfX(); dx <= out.halfX() && !underCliff; dx += ring)
            underCliff = height(ctx, x + dx, z + out.front()) > floor + cliff
                    || height(ctx, x + dx, z + out.back()) > floor + cliff;
        for (int dz = out.front(); dz <= out.back() && !underCliff; dz += ring)
            underCliff = height(ctx, x - out.halfX(), z + dz) > floor + cliff
                    || height(ctx, x + out.halfX(), z + dz) > floor + cliff;
        // The penalty is the spread beyond flat plus 20 under a cliff, e.g. lo 64, hi 70, flat 3
        // gives 3, or 23 under a cliff.
        return new int[]{floor, Math.max(0, hi - lo - flat) + (underCliff ? 20 : 0)};
    }

    /**
     * Reads the worldgen surface heightmap from generator noise, so it needs no loaded chunks.
     */
    public static int height(Structure.GenerationContext ctx, int x, int z) {
        return ctx.chunkGenerator().getFirstOccupiedHeight(
                x, z, Heightmap.Types.WORLD_SURFACE_WG,
                ctx.heightAccessor(), ctx.randomState());
    }

    /** @return surface y, or -1 if the top block is a fluid */
    public static int surface(Structure.GenerationContext ctx, int x, int z) {
        int y = height(ctx, x, z);
        NoiseColumn column = ctx.chunkGenerator()
                .getBaseColumn(x, z, ctx.heightAccessor(), ctx.randomState());
        BlockState top = column.getBlock(y);
        // A fluid on top of the column returns -1, which every caller in ground() treats as an
        // unusable site.
        return top.getFluidState().isEmpty() ? y : -1;
    }

    /** Normal trees, their branches, foliage and small organic props. */
    public static boolean treePart(BlockState s) {
        // Leaves count only when they have PERSISTENT set to false, so leaves with PERSISTENT true
        // are never treated as tree parts.
        return s.is(BlockTags.OVERWORLD_NATURAL_LOGS)
                || (s.getBlock() instanceof LeavesBlock && s.hasProperty(LeavesBlock.PERSISTENT)
                && !s.getValue(LeavesBlock.PERSISTENT))
                || s.is(Blocks.VINE) || s.is(Blocks.COCOA) || s.is(Blocks.BEE_NEST)
                || s.is(Blocks.MANGROVE_ROOTS) || s.is(Blocks.MUSHROOM_STEM)
                || s.is(Blocks.BROWN_MUSHROOM_BLOCK) || s.is(Blocks.RED_MUSHROOM_BLOCK);
    }

    /** Terrain, plants and tree parts that may be cleared around a structure. */
    public static boolean natural(BlockState s) {
        // Air is never natural, and fluid-bearing blocks only are if they are seagrass;
        // canBeReplaced() then admits any other replaceable block.
        return !s.isAir() && (s.getFluidState().isEmpty()
                || s.is(Blocks.SEAGRASS) || s.is(Blocks.TALL_SEAGRASS))
                && (treePart(s)
                || s.is(BlockTags.SUBSTRATE_OVERWORLD)
                || s.is(BlockTags.DIRT) || s.is(BlockTags.BASE_STONE_OVERWORLD)
                || s.is(BlockTags.SAND) || s.is(BlockTags.SNOW)
                || s.is(BlockTags.TERRACOTTA) || s.is(BlockTags.REPLACEABLE_BY_TREES)
                || s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS)
                || s.is(Blocks.GRAVEL) || s.is(Blocks.CLAY)
                || s.is(Blocks.SANDSTONE) || s.is(Blocks.RED_SANDSTONE)
                || s.is(Blocks.CALCITE) || s.is(Blocks.MOSS_CARPET)
                || s.is(Blocks.SUGAR_CANE) || s.is(Blocks.CACTUS)
                || s.is(Blocks.PUMPKIN) || s.is(Blocks.MELON)
                || s.is(Blocks.SWEET_BERRY_BUSH) || s.is(Blocks.ICE)
                || s.is(Blocks.PACKED_ICE) || s.is(Blocks.COBWEB)
                || s.canBeReplaced());
    }

    /**
     * Collects natural trees and terrain around the footprint to clear. Blocks outside the footprint
     * map to air, except logs below the origin, which map to dirt.
     */
    public static java.util.Map<BlockPos, BlockState> clutter(ServerLevel level, BlockPos origin,
                                                              Footprint fp, int up, int margin) {
        // out keeps scan order for the result map, and holes marks logs below the origin that are
        // refilled with dirt instead of air.
        Set<BlockPos> out = new LinkedHashSet<>(), holes = new HashSet<>();
        Deque<BlockPos> logs = new ArrayDeque<>();
        Footprint wide = fp.grow(margin);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -wide.halfX(); dx <= wide.halfX(); dx++)
            for (int dz = wide.front(); dz <= wide.back(); dz++) {
                // d is how far the column lies outside the footprint, taking the larger overshoot:
                // with halfX 4, front -3 and back 6, dx 6 and dz -5 give d = max(2, 2) = 2;
                // inside, d is 0.
                int d = Math.max(Math.max(0, Math.abs(dx) - fp.halfX()),
                        dz < fp.front() ? fp.front() - dz : Math.max(0, dz - fp.back()));
                for (int y = -2; y <= up; y++) {
                    m.set(origin.getX() + dx, origin.getY() + y, origin.getZ() + dz);
                    BlockState s = level.getBlockState(m);
                    if (s.isAir()) continue;
                    if (treePart(s)) {
                        boolean log = s.is(BlockTags.OVERWORLD_NATURAL_LOGS)
                                || s.is(Blocks.MUSHROOM_STEM);
                        // Logs inside the footprint are queued as flood seeds but never cleared
                        // here.
                        if (log) logs.add(m.immutable());
                        if (d > 0) { out.add(m.immutable()); if (log && y < 0) holes.add(m.immutable()); }
                    } else if (d > 0 && y >= d && natural(s)) {
                        out.add(m.immutable());
                    }
                }
            }
        // Follow branches that start inside the structure but stretch through the whole natural tree.
        Set<BlockPos> seen = new HashSet<>(logs);
        // The flood stays within 12 blocks beyond the scanned area and stops after 6000 visited
        // positions.
        Footprint reach = wide.grow(12);
        while (!logs.isEmpty() && seen.size() < 6000) {
            BlockPos p = logs.poll();
            // All 26 neighbours are checked, so diagonal branches are followed too.
            for (int ax = -1; ax <= 1; ax++) for (int ay = -1; ay <= 1; ay++)
                    for (int az = -1; az <= 1; az++) {
                BlockPos n = p.offset(ax, ay, az);
                int dx = n.getX() - origin.getX(), dz = n.getZ() - origin.getZ();
                if (seen.contains(n) || Math.abs(dx) > reach.halfX() || dz < reach.front()
                        || dz > reach.back() || n.getY() < origin.getY() - 2) continue;
                BlockState s = level.getBlockState(n);
                // Leaves do not spread the flood; only logs, mushroom stems and mushroom blocks
                // do.
                if (!(s.is(BlockTags.OVERWORLD_NATURAL_LOGS) || s.is(Blocks.MUSHROOM_STEM)
                        || s.is(Blocks.BROWN_MUSHROOM_BLOCK) || s.is(Blocks.RED_MUSHROOM_BLOCK)))
                    continue;
                seen.add(n); logs.add(n);
                boolean inside = Math.abs(dx) <= fp.halfX() && dz >= fp.front() && dz <= fp.back();
                // Blocks inside the footprint keep the flood going but are left standing.
                if (!inside) { out.add(n); if (n.getY() < origin.getY()) holes.add(n); }
            }
        }
        java.util.Map<BlockPos, BlockState> result = new java.util.LinkedHashMap<>();
        // Marked logs below the origin become dirt so no hole opens in the ground; everything else
        // becomes air.
        for (BlockPos p : out) result.put(p, holes.contains(p)
                ? Blocks.DIRT.defaultBlockState() : Blocks.AIR.defaultBlockState());
        return result;
    }
}
