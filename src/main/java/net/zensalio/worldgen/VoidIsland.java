package net.zensalio.worldgen;

/**
 * A natural island floating in the void: a flat, mossy top falling away into a ragged underhang,
 * with vanilla moss on top and drooping below, breach crystal jutting from the stone, a few dead
 * trees, a ring of lit candles, small floating rocks around it and the {@link BreachShrine} on top.
 *
 * <p>Coordinates are island-centred.
 */
public final class VoidIsland {

    private static final String CRYSTAL = "sh:breach_crystal";
    private static final String STONE   = "sh:breach_stone";

    /** Nominal island radius. */
    public static final int RADIUS = 19;
    /** Nominal underhang depth below the flat top at y=-1. */
    public static final int DEPTH = 24;

    private VoidIsland() {}

    // ---- terrain -------------------------------------------------------------------------

    private static double hash(int x, int z, int seed) {
        // Each coordinate and the seed get their own odd multiplier, so swapping x and z or
        // nudging the seed gives an unrelated value.
        long h = x * 374761393L + z * 668265263L + seed * 1442695040888963407L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        h ^= (h >>> 16);
        // Keeps the low 24 bits and divides by 0xFFFFFF, so the result lies in [0,1] with both
        // ends reachable.
        return ((h & 0xFFFFFFL) / 1.6777215E7);
    }

    /** Smooth value noise in [0,1]. */
    private static double noise(double x, double z, int seed) {
        // Flooring rather than casting keeps negative coordinates in the correct lattice cell.
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        // The smoothstep curve 3f²−2f³ has zero slope at the cell edges, so no creases show along
        // the lattice lines.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(x0, z0, seed), b = hash(x0 + 1, z0, seed);
        double c = hash(x0, z0 + 1, seed), d = hash(x0 + 1, z0 + 1, seed);
        return (a * (1 - fx) + b * fx) * (1 - fz) + (c * (1 - fx) + d * fx) * fz;
    }

    /** Fractional Brownian motion — several octaves of {@link #noise}. */
    private static double fbm(double x, double z, int seed) {
        // The weights add up to 1.0, so the sum stays in [0,1]. The shifted seeds keep the octaves
        // from lining up.
        return 0.60 * noise(x, z, seed)
             + 0.30 * noise(x * 2.1, z * 2.1, seed + 7)
             + 0.10 * noise(x * 4.3, z * 4.3, seed + 13);
    }

    /** The ragged rim radius in the direction of (x,z) from centre, between 17 and 21. */
    static double rim(int x, int z) {
        double a = Math.atan2(z, x);
        // Sampling noise on a circle makes the rim depend only on direction and join up at ±π
        // without a seam. Since fbm lies in [0,1], the rim lies in [17,21].
        return 17.0 + 4.0 * fbm(Math.cos(a) * 2.2 + 5.0, Math.sin(a) * 2.2 + 5.0, 3);
    }

    /** {topY, bottomY} for the column at island-relative (x,z), or {@code null} if it lies off the rim. */
    static int[] column(int x, int z) {
        double r = Math.hypot(x, z * 1.05);          // slightly squashed along z
        double e = rim(x, z);
        if (r > e) return null;                       // off the rim

        double t = r / e;                             // 0 at centre → 1 at the edge
        // Flat-ish top, gently rolling and dipping at the edge.
        int top = -1;
        if (r > 10.5) {                               // keep the centre flat
            // The roll is at most ±0.8. The edge dip reaches 1.4 at t=1, so top stays within
            // [-3,0]. With t=1 and fbm=0.5 this gives round(-1.4), so top is -2.
            top += (int) Math.round(1.6 * (fbm(x * 0.12, z * 0.12, 11) - 0.5)
                    - 1.4 * Math.max(0, t - 0.85) / 0.15);
        }

        // Underhang: hangs deep at the centre, tapering to a fringe at the rim, measured as the
        // depth below the top.
        double hang = DEPTH * Math.pow(1.0 - t, 0.75) * (0.7 + 0.6 * fbm(x * 0.16, z * 0.16, 21)) + 2;
        // Adds occasional deeper keels, only where the noise exceeds 0.68, and they fade out
        // towards the rim.
        hang += 9.0 * Math.max(0, fbm(x * 0.30, z * 0.30, 31) - 0.68) / 0.32 * (1.0 - t);
        int bottom = top - (int) Math.round(hang);
        return new int[] { top, bottom };
    }

    /** Draws the island, its decorations and the shrine onto the canvas. */
    public static void draw(Canvas c) {
        // Covers the largest possible rim of 21.
        int reach = RADIUS + 3;
        for (int x = -reach; x <= reach; x++) for (int z = -reach; z <= reach; z++) {
            int[] col = column(x, z);
            if (col == null) continue;
            int top = col[0], bottom = col[1];
            double r = Math.hypot(x, z);

            for (int y = top; y >= bottom; y--) {
                int d = top - y;
                String b;
                if (d == 0) {
                    // The exposed skin: vanilla moss, with breach stone pushing through.
                    double n = fbm(x * 0.25, z * 0.25, 41);
                    b = n > 0.72 ? "coarse_dirt" : n < 0.22 ? STONE : (c.chance(9) ? "rooted_dirt" : "pale_moss_block");
                } else if (d <= 2 + (int) (2 * noise(x * 0.3, z * 0.3, 5))) {
                    b = c.chance(5) ? "rooted_dirt" : "dirt";
                } else {
                    // The body: stone with patches of breach stone, deepslate and tuff, and the odd crystal.
                    double v = fbm(x * 0.20 + y * 0.13, z * 0.20 - y * 0.11, 51);
                    // (y & 3) also picks every fourth layer for negative y.
                    b = v > 0.78 ? STONE : v < 0.18 ? "deepslate" : (y & 3) == 0 && c.chance(3) ? "tuff" : "stone";
                    // Overrides the choice above, so a crystal can replace any body block.
                    if (c.chance(70)) b = CRYSTAL;
                }
                c.put(x, y, z, b);
            }

            // Underside: vanilla hanging moss and roots nearer the rim, spirelets of breach crystal deeper in.
            int under = bottom - 1;
            double t = r / rim(x, z);
            // The checks run in order, so the later kinds are tried only where the earlier ones
            // were not placed.
            if (t > 0.55 && c.chance(4)) {
                // A drooping curtain.
                int len = 1 + c.random().nextInt(4);
                for (int i = 0; i < len; i++)
                    c.put(x, under - i, z, i == len - 1 ? "pale_hanging_moss[tip=true]" : "pale_hanging_moss[tip=false]");
            } else if (t > 0.30 && c.chance(6)) {
                c.put(x, under, z, "hanging_roots");
            } else if (t < 0.45 && c.chance(9)) {
                // A crystal dagger pointing down.
                int len = 1 + c.random().nextInt(3);
                for (int i = 0; i < len; i++) c.put(x, under - i, z, CRYSTAL);
            }

            // Surface litter: vanilla moss carpet first, then the odd weed and shard.
            if (r > 9.5 && c.isAir(x, top + 1, z)) {
                if (c.chance(5)) c.put(x, top + 1, z, "pale_moss_carpet");
                else if (c.chance(14)) c.put(x, top + 1, z, "dead_bush");
                else if (c.chance(40)) c.put(x, top + 1, z, "sh:breach_shard");
            }
        }

        // A few dead trees standing on the island.
        int[][] trees = { { 12, 9 }, { -13, 6 }, { 9, -13 }, { -11, -12 }, { 15, -3 } };
        for (int[] tpos : trees) {
            int[] col = column(tpos[0], tpos[1]);
            if (col != null) deadTree(c, tpos[0], col[0] + 1, tpos[1]);
        }

        // A ring of candles on walls around the centre.
        for (int i = 0; i < 9; i++) {
            double a = Math.toRadians(20 + i * 40);
            int x = (int) Math.round(Math.cos(a) * (RADIUS - 7.5));
            int z = (int) Math.round(Math.sin(a) * (RADIUS - 7.5));
            int[] col = column(x, z);
            // Of the nine 40° spots at radius 11.5, only the one at about (-2,-11) matches this
            // test.
            if (col == null || (z < -6 && Math.abs(x) <= 3)) continue; // leave a gap near (0,-11)
            c.put(x, col[0] + 1, z, "cobbled_deepslate_wall");
            c.put(x, col[0] + 2, z, "pink_candle[candles=" + (1 + c.random().nextInt(3)) + ",lit=true]");
        }

        // Small rocks floating around the island.
        int[][] rocks = { { 27, 4, -6, 3 }, { -25, -2, 9, 4 }, { 6, 7, 30, 2 }, { -8, -9, -28, 3 },
                          { 21, 12, 21, 2 }, { -22, 9, -18, 2 }, { 31, -6, 14, 2 } };
        for (int[] rk : rocks) rock(c, rk[0], rk[1], rk[2], rk[3]);

        BreachShrine.draw(c);

        // Within the shrine's footprint, replace grass with pale moss and thin out short grass.
        for (int x = -BreachShrine.FOOTPRINT.halfX(); x <= BreachShrine.FOOTPRINT.halfX(); x++)
            for (int z = BreachShrine.FOOTPRINT.front(); z <= BreachShrine.FOOTPRINT.back(); z++) {
                // This runs after the shrine is drawn because this file never places grass_block
                // or short_grass itself.
                if ("grass_block".equals(c.at(x, -1, z)))
                    c.put(x, -1, z, c.chance(6) ? "rooted_dirt" : "pale_moss_block");
                if ("short_grass".equals(c.at(x, 0, z)))
                    c.put(x, 0, z, c.chance(2) ? "pale_moss_carpet" : "air");
            }
    }

    /** A dead pale oak: a leaning trunk, a few bare branches with moss hanging from their ends. */
    private static void deadTree(Canvas c, int x, int y, int z) {
        int h = 5 + c.random().nextInt(3);
        // A tree at x=0 or z=0 leans towards negative.
        int lx = x > 0 ? 1 : -1, lz = z > 0 ? 1 : -1; // lean away from the island centre
        for (int i = 0; i < h; i++) {
            int ox = i >= 3 ? lx * ((i - 2) / 2) : 0;
            int oz = i >= 4 ? lz * ((i - 3) / 2) : 0;
            c.put(x + ox, y + i, z + oz, "pale_oak_log");
        }
        // This matches the offsets of the last trunk block. For h=5 that is (lx·1, 0).
        int tx = x + lx * ((h - 3) / 2), tz = z + lz * ((h - 4) / 2), ty = y + h - 1;
        for (int[] br : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
            if (c.chance(2)) continue;
            int len = 1 + c.random().nextInt(2);
            // Each branch rises by one at its tip, to ty+1.
            for (int i = 1; i <= len; i++) c.put(tx + br[0] * i, ty - (i == len ? 0 : 1) + 1, tz + br[1] * i,
                    "pale_oak_log[axis=" + (br[0] != 0 ? "x" : "z") + "]");
            // A swag of moss at the branch end.
            int mx = tx + br[0] * len, mz = tz + br[1] * len, my = ty + 1;
            int ml = 2 + c.random().nextInt(3);
            for (int i = 1; i <= ml && c.isAir(mx, my - i, mz); i++)
                c.put(mx, my - i, mz, "pale_hanging_moss[tip=false]");
        }
        // Caps the trunk above the top log where the branches meet.
        c.put(tx, ty + 1, tz, "pale_oak_log");
    }

    /** A small floating rock — mossy top, stone with breach stone below, tapering to a point. */
    private static void rock(Canvas c, int cx, int cy, int cz, int size) {
        for (int x = -size; x <= size; x++) for (int z = -size; z <= size; z++) {
            double r = Math.hypot(x, z);
            if (r > size + 0.3) continue;
            // Never below 1. For size 3 the centre reaches depth 5, and the outer ring at r=3.3
            // rounds 0.58 up to 1.
            int depth = (int) Math.round((size - r) * 1.4 + 1);
            for (int y = 0; y >= -depth; y--)
                c.put(cx + x, cy + y, cz + z, y == 0 ? (c.chance(3) ? "coarse_dirt" : "pale_moss_block")
                        : (c.chance(4) ? STONE : "stone"));
            if (r < size - 0.5 && c.chance(4)) c.put(cx + x, cy + 1, cz + z, c.chance(3) ? "sh:breach_shard" : "pale_moss_carpet");
            // Hangs directly below the lowest block of the column.
            if (c.chance(5)) c.put(cx + x, cy - depth - 1, cz + z, "pale_hanging_moss[tip=true]");
        }
    }
}
