package net.zensalio.worldgen;

import java.util.function.BiPredicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Terrain survey from the chunk generator's heightmaps: finds flat land or
 * open-sea sites on rings around a centre without loading chunks.
 */
public final class SiteSurvey {

    /** Farthest distance from the gates a footprint may reach; the search
     *  radius is clamped under it per footprint. */
    public static final int MAX_FROM_GARDENS = 1000;

    private SiteSurvey() {}

    /** Concentric candidate rings around (gx,gz), inner rings first:
     *  {x, z, ring radius, angle in degrees}. Odd rings are offset by half a step. */
    public static java.util.List<int[]> candidates(int gx, int gz, int minR, int maxR) {
        java.util.List<int[]> out = new java.util.ArrayList<>();
        int ring = 0;
        for (int r = minR; r <= maxR; r += 40) {
            // About one candidate per 56 blocks of circumference, never fewer than 12. For r =
            // 200, 2π·200/56 ≈ 22.4 gives 22 points. The list is empty when minR > maxR.
            int n = Math.max(12, (int) Math.round(2 * Math.PI * r / 56.0));
            for (int k = 0; k < n; k++) {
                // The half-step shift on odd rings keeps neighbouring rings off the same rays.
                // Angles run from 0 to just under 360 degrees.
                double a = (k + (ring & 1) * 0.5) * (2 * Math.PI / n);
                out.add(new int[]{gx + (int) Math.round(Math.cos(a) * r),
                        gz + (int) Math.round(Math.sin(a) * r), r,
                        (int) Math.round(Math.toDegrees(a))});
            }
            ring++;
        }
        return out;
    }

    /** Scores the footprint [x0..x1] x [z0..z1] around (cx,cz), sampled every
     *  {@code step} blocks: returns {floor Y, score} (lower is better) or null
     *  when the ground is too wet, too low or too uneven. */
    public static int[] score(ServerLevel level, ChunkGenerator gen, RandomState rs, int sea,
                              int cx, int cz, int x0, int x1, int z0, int z1, int step) {
        java.util.List<Integer> ys = new java.util.ArrayList<>();
        int water = 0, samples = 0;
        for (int dx = x0; dx <= x1; dx += step)
            for (int dz = z0; dz <= z1; dz += step) {
                samples++;
                int top = gen.getBaseHeight(cx + dx, cz + dz, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
                int floor = gen.getBaseHeight(cx + dx, cz + dz, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
                // A sample is dry land only when the surface is within one block of the ocean
                // floor and above sea level. Anything else counts as water.
                if (top <= floor + 1 && top > sea) ys.add(top); else water++;
            }
        // Every sample lands in either ys or water, so the water limit is the tighter test. With
        // 25 samples, more than 2 wet ones reject, and under 10 samples any water rejects. Passing
        // this test also leaves ys non-empty.
        if (ys.size() < samples / 2 || water > samples / 10) return null;
        ys.sort(Integer::compare);
        // The median height becomes the floor. It is above sea level because every kept sample is.
        int floor = ys.get(ys.size() / 2);
        if (floor <= sea) return null;
        int[] off = new int[ys.size()];
        long sum = 0;
        for (int i = 0; i < off.length; i++) { off[i] = Math.abs(ys.get(i) - floor); sum += off[i]; }
        java.util.Arrays.sort(off);
        // Spread is the 90th-percentile deviation from the floor, so a few spikes are ignored.
        // With 25 samples it is off[22].
        int spread = off[(int) (off.length * 0.9)];
        int mean = (int) (sum / off.length);
        int lo = ys.get((int) (ys.size() * 0.05));
        int hi = ys.get(Math.min(ys.size() - 1, (int) (ys.size() * 0.95)));
        // Reject footprints too uneven to build on.
        if (spread > 18 || hi - lo > 30) return null;
        // Probe a ring 24 blocks beyond the footprint: walls rising above the
        // floor and drops below it add cost.
        int cliff = 0, ring = 24;
        int ex0 = x0 - ring, ex1 = x1 + ring, ez0 = z0 - ring, ez1 = z1 + ring;
        int rstep = Math.max(16, step * 2);
        for (int dx = ex0; dx <= ex1; dx += rstep) {
            cliff += edge(gen, level, rs, floor, cx + dx, cz + ez0) + edge(gen, level, rs, floor, cx + dx, cz + ez1);
        }
        for (int dz = ez0; dz <= ez1; dz += rstep) {
            cliff += edge(gen, level, rs, floor, cx + ex0, cz + dz) + edge(gen, level, rs, floor, cx + ex1, cz + dz);
        }
        // Floors more than 48 above sea level cost extra.
        int high = Math.max(0, floor - (sea + 48)) * 2;
        // Worked example: mean 2, spread 6, hi-lo 10, one wet sample, cliff 30 and high 0 give 8 +
        // 12 + 20 + 20 + 30 = 90.
        return new int[]{floor, mean * 4 + Math.max(0, spread - 4) * 6
                + (hi - lo) * 2 + water * 20 + cliff + high};
    }

    /** Cost of one ring sample: 30 plus 3 per block of rise beyond 10 above
     *  the floor, 12 for a drop more than 14 below it. */
    private static int edge(ChunkGenerator gen, ServerLevel level, RandomState rs, int floor, int x, int z) {
        int top = gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
        if (top > floor + 10) return 30 + (top - floor - 10) * 3;
        if (top < floor - 14) return 12;
        return 0;
    }

    /** Coarse-to-fine search: scores every candidate at a 24-block step, then
     *  rescores the best 30 at an 8-block step. Returns {x, floor Y, z, score}
     *  or null when nothing fits or {@code stop} fires. {@code clash} rules out
     *  positions that are already taken. */
    public static int[] find(ServerLevel level, int gx, int gz, int minR,
                             int x0, int x1, int z0, int z1, int mz,
                             BiPredicate<Integer, Integer> clash, double prefer,
                             java.util.function.BooleanSupplier stop) {
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        RandomState rs = level.getChunkSource().randomState();
        int sea = gen.getSeaLevel();
        // reach is the footprint's farthest extent from the candidate point. z is measured from mz
        // because the candidate sits at z offset mz inside the footprint.
        int reach = Math.max(Math.max(-x0, x1), Math.max(Math.abs(z0 - mz), Math.abs(z1 - mz)));
        // This keeps the footprint within MAX_FROM_GARDENS, so reach 30 allows rings out to 970.
        // It is never below minR, so the first ring is always searched.
        int maxR = Math.max(minR, MAX_FROM_GARDENS - reach);
        java.util.List<int[]> rough = new java.util.ArrayList<>(); // x, floor Y, z, penalized score
        for (int[] c : candidates(gx, gz, minR, maxR)) {
            if (stop.getAsBoolean()) return null;
            if (clash.test(c[0], c[1])) continue;
            // The footprint centre is shifted by -mz; clash is tested on the ring point itself.
            int[] s = score(level, gen, rs, sea, c[0], c[1] - mz, x0, x1, z0, z1, 24);
            if (s == null) continue;
            rough.add(new int[]{c[0], s[0], c[1] - mz, s[1] + penalty(c, minR, prefer)});
        }
        rough.sort((a, b) -> Integer.compare(a[3], b[3]));
        int[] best = null;
        for (int i = 0; i < Math.min(30, rough.size()); i++) {
            if (stop.getAsBoolean()) return null;
            int[] r = rough.get(i);
            // Rough scores only pick which 30 get this pass; the result is ranked on fine totals
            // alone.
            int[] s = score(level, gen, rs, sea, r[0], r[2], x0, x1, z0, z1, 8);
            if (s == null) continue;
            // This rebuilds the {x, z, radius, degrees} shape that penalty expects. atan2 gives
            // -180..180 degrees, which penalty's sine and cosine treat like 0..360.
            int[] c = new int[]{r[0], r[2] + mz, (int) Math.round(Math.hypot(r[0] - gx, r[2] + mz - gz)),
                    (int) Math.round(Math.toDegrees(Math.atan2(r[2] + mz - gz, r[0] - gx)))};
            int total = s[1] + penalty(c, minR, prefer);
            if (best == null || total < best[3]) best = new int[]{r[0], s[0], r[2], total};
        }
        return best;
    }

    /** Searches rings outward from (gx,gz) for open water over a flat,
     *  moderately deep bed. Each ring is finished before stopping, and the
     *  search ends once rings pass 128 blocks beyond the best site. Returns
     *  {x, sea level, z, score} or null when none within {@code maxR}. */
    public static int[] findSea(ServerLevel level, int gx, int gz, int minR, int maxR, int radius,
                                BiPredicate<Integer, Integer> clash, double prefer,
                                java.util.function.BooleanSupplier stop) {
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        RandomState rs = level.getChunkSource().randomState();
        int sea = gen.getSeaLevel();
        int[] best = null;
        int ring = 0;
        for (int r = minR; r <= maxR; r += 64, ring++) {
            int n = Math.max(16, (int) Math.round(2 * Math.PI * r / 72.0));
            for (int k = 0; k < n; k++) {
                if (stop.getAsBoolean()) return null;
                double a = (k + (ring & 1) * 0.5) * (2 * Math.PI / n);
                int x = gx + (int) Math.round(Math.cos(a) * r);
                int z = gz + (int) Math.round(Math.sin(a) * r);
                if (clash.test(x, z)) continue;
                int bad = seaScore(level, gen, rs, sea, x, z, radius);
                if (bad < 0) continue;
                // prefer is in radians. atan2 of sine and cosine wraps the difference into
                // -180..180 degrees.
                double off = Double.isNaN(prefer) ? 0
                        : Math.abs(Math.toDegrees(Math.atan2(Math.sin(a - prefer), Math.cos(a - prefer))));
                // The cost is one point per 40 blocks beyond minR plus one per 45 degrees off the
                // preferred direction.
                int total = bad + (r - minR) / 40 + (int) (off / 45.0);
                if (best == null || total < best[3]) best = new int[]{x, sea, z, total};
            }
            if (best != null && r > Math.hypot(best[0] - gx, best[2] - gz) + 128) break;
        }
        return best;
    }

    /** Scores a disc of the given radius around (x,z) as a sea site: every
     *  sample must be open water with its bed 6 to 40 blocks below sea level.
     *  Lower is flatter and shallower; -1 when unfit. */
    private static int seaScore(ServerLevel level, ChunkGenerator gen, RandomState rs, int sea,
                                int x, int z, int radius) {
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (int i = -4; i <= 4; i++)
            for (int j = -4; j <= 4; j++) {
                // i² + j² ≤ 20 keeps 69 of the 81 grid points, reaching about 1.12 × radius.
                if (i * i + j * j > 20) continue; // samples on a disc
                // Integer division sets the spacing: radius 10 samples at 0, 2, 5, 7 and 10 blocks
                // out.
                int px = x + i * radius / 4, pz = z + j * radius / 4;
                int top = gen.getBaseHeight(px, pz, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
                int floor = gen.getBaseHeight(px, pz, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
                if (top > sea + 1 || floor > sea - 6 || floor < sea - 40) return -1;
                lo = Math.min(lo, floor); hi = Math.max(hi, floor);
            }
        // Example: a bed from sea-30 to sea-20 gives 10/2 + (30-24)/2 = 8.
        return (hi - lo) / 2 + Math.max(0, sea - lo - 24) / 2;
    }

    /** Cost of a candidate's distance beyond minR and, when a direction is
     *  preferred, of its angle away from it. */
    private static int penalty(int[] c, int minR, double prefer) {
        // The cost is one point per 60 blocks beyond minR plus one per 30 degrees off the
        // preferred direction, so 95 degrees off adds 3.
        int p = (c[2] - minR) / 60;
        if (!Double.isNaN(prefer)) {
            double off = Math.abs(Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(c[3]) - prefer),
                    Math.cos(Math.toRadians(c[3]) - prefer))));
            p += (int) (off / 30.0);
        }
        return p;
    }
}
