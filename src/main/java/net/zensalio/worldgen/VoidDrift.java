package net.zensalio.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The Void Drift: four floating islands off the void island (a torn room,
 *  a graveyard, a radio mast and a breach nest), each reached by its own
 *  crossing of bridges or stepping stones. */
public final class VoidDrift {

    private VoidDrift() {}

    public static final int[] ROOM   = { 48, 2, -12 };  // torn room island
    public static final int[] GRAVES = { -56, -5, 26 }; // graveyard island
    public static final int[] MAST   = { 10, 3, 60 };   // mast island
    public static final int[] NEST   = { -26, -12, -60 };  // breach nest island
    public static final int MAST_HEIGHT = 28;
    /**
     * The light sits at MAST[1] + MAST_HEIGHT + 2 = 3 + 28 + 2 = 33, just above the mast top, in
     * the mast's column.
     */
    public static final int[] MAST_LAMP = { 10, 33, 60 };   // aviation light position
    /**
     * This is the same point as NEST, so the pool is centred on the nest island.
     */
    public static final int[] POOL      = { -26, -12, -60 };
    // {x, y, z, facing, lootTable}
    public static final Object[][] CHESTS = {
            { 44,  3, -17, "south", "void_room"  },
            { -65, -4,  22, "east",  "void_graves" },
            {  5,  4,  60, "east",  "void_mast"   },
            { -26, -11, -67, "south", "void_nest" },
    };
    /**
     * Each row here and in CHESTS repeats the position and facing of a chest or lectern placed
     * below. For example, the room chest at y 3 is y + 1 on an island at y 2. Change both
     * together.
     */
    public static final Object[][] LECTERNS = {
            { 44, 3, -9, "south", "room" },
            {  5, 4, 58, "east",  "mast" },
    };
    /**
     * This must equal the number of parts drawPart handles, since draw loops over 0 to PARTS - 1.
     */
    public static final int PARTS = 4;

    // ---- terrain ----

    /** Integer hash in [0,1]. */
    private static double hash(int x, int z, int seed) {
        // The products are taken in long and wrap on overflow; the mixing relies on that wrap.
        long h = x * 374761393L + z * 668265263L + seed * 1442695040888963407L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        h ^= h >>> 16;
        // This keeps the low 24 bits and divides by their maximum, so both 0 and 1 can occur.
        return (h & 0xFFFFFFL) / (double) 0xFFFFFF;
    }

    private static double noise(double x, double z, int seed) {
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        // Smoothstep 3f² - 2f³ flattens the slope at cell corners: 0.25 maps to 0.15625, and 0.5
        // stays 0.5.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(x0, z0, seed),     b = hash(x0 + 1, z0, seed);
        double c = hash(x0, z0 + 1, seed), d = hash(x0 + 1, z0 + 1, seed);
        // This is a bilinear blend of four corner hashes, so the result stays in [0,1].
        return (a * (1 - fx) + b * fx) * (1 - fz) + (c * (1 - fx) + d * fx) * fz;
    }

    /**
     * The weights sum to 1, keeping fbm in [0,1]. Each octave shifts the seed so the octaves don't
     * line up.
     */
    private static double fbm(double x, double z, int seed) {
        return 0.6 * noise(x, z, seed)
             + 0.3 * noise(x * 2.1, z * 2.1, seed + 7)
             + 0.1 * noise(x * 4.3, z * 4.3, seed + 13);
    }

    /** An island that hangs in the void: a noisy plate with an underside
     *  that thins out toward the rim. */
    private static final class Lump {
        final int cx, cy, cz, seed;
        final double radius, depth, flat;

        Lump(int[] c, double radius, double depth, double flat, int seed) {
            this.cx = c[0]; this.cy = c[1]; this.cz = c[2];
            this.radius = radius; this.depth = depth; this.flat = flat;
            this.seed = seed;
        }

        double rim(int x, int z) {
            double a = Math.atan2(z - cz, x - cx);
            // The rim is sampled on a radius-2 circle in noise space, so it depends only on the
            // angle and joins without a seam at ±π. It ranges from radius - 1.5 to radius + 2; for
            // the room island's 10.5 that is 9 to 12.5.
            return radius - 1.5 + 3.5 * fbm(Math.cos(a) * 2 + 5, Math.sin(a) * 2 + 5, seed);
        }

        /** [topY, bottomY], or null when outside the rim. */
        int[] column(int x, int z) {
            int dx = x - cx, dz = z - cz;
            double r = Math.hypot(dx, dz);
            double e = rim(x, z);
            if (r > e) return null;
            // Since r ≤ e past the check above, t never exceeds 1.
            double t = r / e; // 0 core .. 1 rim
            int top = cy;
            // Columns inside the flat core keep exactly cy, giving the buildings level ground.
            // Outside it, noise moves the top by up to 0.6, and the top drops by up to 1.2 more
            // over the last 15% toward the rim.
            if (r > flat) {
                // a little unevenness past the flat core, dropping off near the rim
                top += (int) Math.round(1.2 * (fbm(x * 0.13, z * 0.13, seed + 11) - 0.5)
                        - 1.2 * Math.max(0, t - 0.85) / 0.15);
            }
            // Thickness falls from about depth at the centre to exactly 2 at the rim, scaled by
            // 0.7 to 1.3. Every column therefore spans at least three blocks.
            double hang = depth * Math.pow(1 - t, 0.75)
                    * (0.7 + 0.6 * fbm(x * 0.17, z * 0.17, seed + 21)) + 2;
            // occasional extra depth hanging from the underside
            hang += 6 * Math.max(0, fbm(x * 0.3, z * 0.3, seed + 31) - 0.68) / 0.32 * (1 - t);
            return new int[] { top, top - (int) Math.round(hang) };
        }

        /**
         * This is the same ratio as in column, recomputed. A value above 1 means the point is off
         * the island.
         */
        double t(int x, int z) {
            return Math.hypot(x - cx, z - cz) / rim(x, z);
        }
    }

    private interface Ground { String top(Canvas c, int x, int z, double t); }

    /**
     * Fills each column top-down: the ground block, then dirt, then rock to the bottom, then
     * something hung beneath. ground is asked once per column.
     */
    private static void body(Canvas c, Lump L, Ground ground, String rock, boolean roots) {
        // The rim reaches at most radius + 2, so a margin of 3 covers every column. A radius of
        // 10.5 gives a reach of 14.
        int reach = (int) Math.ceil(L.radius + 3);
        for (int x = L.cx - reach; x <= L.cx + reach; x++)
            for (int z = L.cz - reach; z <= L.cz + reach; z++) {
                int[] col = L.column(x, z);
                if (col == null) continue;
                double t = L.t(x, z);
                for (int y = col[0]; y >= col[1]; y--) {
                    int d = col[0] - y;
                    String b;
                    if (d == 0) {
                        b = ground.top(c, x, z, t);
                    } else if (d <= 2 + (int) (2 * noise(x * 0.3, z * 0.3, L.seed + 5))) {
                        b = c.chance(5) ? "rooted_dirt" : "dirt";
                    } else {
                        double v = fbm(x * 0.2 + y * 0.13, z * 0.2 - y * 0.11, L.seed + 51);
                        // The noise is sheared by y, so bands of the island's rock (high) and
                        // deepslate (low) slant through the body. The y & 3 test picks every
                        // fourth layer, negative y included.
                        b = v > 0.78 ? rock : v < 0.2 ? "deepslate"
                            : (y & 3) == 0 && c.chance(3) ? "tuff" : "stone";
                    }
                    c.put(x, y, z, b);
                }
                // Hangings start one block under the column's last block. Rooted islands get moss
                // and roots toward the rim; the others get crystal runs near the centre.
                int under = col[1] - 1;
                if (roots && t > 0.5 && c.chance(4)) {
                    // Strands are 1 to 4 long, and only the lowest block is a tip.
                    int len = 1 + c.random().nextInt(4);
                    for (int i = 0; i < len; i++)
                        c.put(x, under - i, z, i == len - 1
                                ? "pale_hanging_moss[tip=true]" : "pale_hanging_moss[tip=false]");
                } else if (roots && t > 0.3 && c.chance(6)) {
                    c.put(x, under, z, "hanging_roots");
                } else if (!roots && t < 0.6 && c.chance(6)) {
                    int len = 1 + c.random().nextInt(3);
                    for (int i = 0; i < len; i++) c.put(x, under - i, z, "sh:breach_crystal");
                }
            }
    }

    public static void draw(Canvas c) { for (int i = 0; i < PARTS; i++) drawPart(c, i); }

    private static final Lump ROOM_L   = new Lump(ROOM,   10.5, 13, 9, 401);
    private static final Lump GRAVES_L = new Lump(GRAVES, 11.5, 15, 9, 402);
    private static final Lump MAST_L   = new Lump(MAST,    8.5, 12, 7, 403);
    private static final Lump NEST_L   = new Lump(NEST,   13.5, 18, 11, 404);

    /**
     * Each island is drawn before its crossing, so crossing blocks win where they overlap. Any
     * part number other than 0 to 2 draws the nest.
     */
    public static void drawPart(Canvas c, int part) {
        switch (part) {
            case 0 -> { // the torn room and its bridge
                tornRoom(c);
                // bridge from the continent's edge east to the room island's rim
                double[] from = edgeOf(null, 0, -11, 1, 0, false);
                // This search starts where the continent ends, so it finds the near rim of the
                // room island on the same row.
                double[] to = edgeOf(ROOM_L, from[0], -11, 1, 0, true);
                // Both ends are pulled one block into the void, so the end slabs hang just past
                // each rim. The returned tops set the end heights.
                bridge(c, (int) from[0] + 1, (int) from[1], -11,
                       (int) to[0] - 1, (int) to[1], -11, true, 1.8, new int[0]);
            }
            case 1 -> { // the graveyard and its stepping stones
                graves(c);
                double[] to = edgeOf(GRAVES_L, -29, 10, -27, 16, true);
                stones(c, new double[][] { { -29, -2, 10 }, to }, 3.4, 101);
            }
            case 2 -> { // the mast: stepping stones, then a bridge
                mast(c);
                double[] from = edgeOf(null, 6, 0, 4, 35, false);
                stones(c, new double[][] { from, { 10, 0, 35 } }, 3.4, 202);
                // This is the landing rock. At size 2 it spans z 35 to 39, covering the stones'
                // unlaid end at z 35 and meeting the bridge that starts at z 40.
                rock(c, 10, 0, 37, 2);
                double[] to = edgeOf(MAST_L, 10, 40, 0, 1, true);
                // The bridge stops one block short of the first mast-island column.
                bridge(c, 10, 0, 40, 10, (int) to[1], (int) to[2] - 1, false, 1.0,
                       new int[] { 4, 8 }); // two slabs missing
            }
            default -> { // the breach nest: two runs of stepping stones
                nest(c);
                double[] from = edgeOf(null, -6, 0, -2, -28, false);
                stones(c, new double[][] { from, { -8, -9, -25 } }, 3.2, 303);
                double[] to = edgeOf(NEST_L, -9, -31, -17, -29, true);
                // The second run starts near the first run's end, at the same height.
                stones(c, new double[][] { { -9, -9, -29.5 }, to }, 2.9, 304);
            }
        }
    }

    /** Walk from (x,z) along (dx,dz); return {x, topY, z} of the last column
     *  before the walk leaves {@code lump} ({@code into} false) or of the
     *  first column on it ({@code into} true). Null lump = the continent. */
    private static double[] edgeOf(Lump lump, double x, double z, double dx, double dz,
            boolean into) {
        // The direction is normalised so that r counts blocks. The walk takes half-block steps,
        // out to 89.5 blocks.
        double l = Math.hypot(dx, dz);
        dx /= l; dz /= l;
        int[] last = null;
        int lx = (int) Math.floor(x), lz = (int) Math.floor(z);
        for (double r = 0; r < 90; r += 0.5) {
            int px = (int) Math.floor(x + dx * r), pz = (int) Math.floor(z + dz * r);
            int[] col = lump == null ? VoidIsland.column(px, pz) : lump.column(px, pz);
            // When entering, the first column found wins, even at r = 0.
            if (into && col != null) return new double[] { px, col[0], pz };
            // When leaving, the latest land column is kept and returned at the first void after
            // land. A start over the void therefore walks on until it has crossed land.
            if (!into) {
                if (col == null) {
                    if (last != null) return new double[] { lx, last[0], lz };
                } else { last = col; lx = px; lz = pz; }
            }
        }
        // If the range runs out, this returns the last land column, or the start cell with topY -1
        // if no land was met.
        return new double[] { lx, last == null ? -1 : last[0], lz };
    }

    // =====================
    // 0. THE TORN ROOM — a room with only its north and east walls left,
    //    a broken loft, and beams jutting out over the void.
    // =====================
    private static void tornRoom(Canvas c) {
        Lump L = ROOM_L;
        // floor bounds; inFloor roughens the west and south edges
        int fx0 = 43, fx1 = 53, fz0 = -17, fz1 = -8;
        body(c, L, (cc, x, z, t) -> inFloor(x, z) ? "sh:mansion_floorboards"
                : (fbm(x * 0.25, z * 0.25, 41) > 0.7 ? "coarse_dirt"
                    : (cc.chance(8) ? "rooted_dirt" : "pale_moss_block")),
            "sh:mansion_siding", true);
        int y = ROOM[1];

        // floor, with joists under every other column
        for (int x = fx0 - 2; x <= fx1 + 1; x++)
            for (int z = fz0 - 1; z <= fz1 + 2; z++) {
                // The scan runs two blocks past the nominal bounds on the ragged sides to catch
                // those columns.
                if (inFloor(x, z)) {
                    c.put(x, y, z, "sh:mansion_floorboards");
                    c.put(x, y - 1, z, (x & 1) == 0 ? "dark_oak_log[axis=z]" : "dirt");
                }
            }
        for (int z = fz0 + 1; z <= fz1; z += 2) { // beams jutting out west into the void
            int len = 2 + c.random().nextInt(3);
            for (int i = 1; i <= len; i++) c.put(fx0 - 2 - i, y - 1, z, "dark_oak_log[axis=x]");
            if (c.chance(2)) c.put(fx0 - 2 - 1, y, z, "dark_oak_slab[type=bottom]");
        }
        for (int x = fx0; x <= fx1; x += 2) { // joists running out past the south edge
            int len = 1 + c.random().nextInt(3);
            for (int i = 1; i <= len; i++) c.put(x, y - 1, fz1 + 2 + i, "dark_oak_log[axis=z]");
        }

        // two walls, wallpaper inside and siding outside, broken down
        // toward their open ends
        int wallTop = y + 5;
        for (int x = fx0 - 1; x <= fx1 + 1; x++) { // north wall
            // Both walls rise toward the north-east corner. The north wall spans i -1 to 11 with n
            // 11 and is full from x 49. The east wall counts back from its open south end and is
            // full from z -14 northward.
            int h = wallHeight(c, x - fx0, fx1 - fx0 + 1, wallTop - y);
            for (int k = 1; k <= h; k++) {
                c.put(x, y + k, fz0 - 1, "sh:mansion_wallpaper");
                c.put(x, y + k, fz0 - 2, "sh:mansion_siding");
            }
            c.put(x, y, fz0 - 1, "sh:mansion_floorboards");
            c.put(x, y, fz0 - 2, "sh:mansion_siding");
        }
        for (int z = fz0 - 2; z <= fz1 + 1; z++) { // east wall
            int h = wallHeight(c, fz1 + 1 - z, fz1 - fz0 + 3, wallTop - y);
            for (int k = 1; k <= h; k++) {
                c.put(fx1 + 1, y + k, z, "sh:mansion_wallpaper");
                c.put(fx1 + 2, y + k, z, "sh:mansion_siding");
            }
            c.put(fx1 + 1, y, z, "sh:mansion_floorboards");
            c.put(fx1 + 2, y, z, "sh:mansion_siding");
        }
        for (int x = fx0; x <= fx1; x++)
            c.put(x, y + 1, fz0, "dark_oak_slab[type=bottom]"); // skirting along the north wall
        for (int z = fz0 + 1; z <= fz1; z++)
            c.put(fx1, y + 1, z, "dark_oak_slab[type=bottom]"); // skirting along the east wall

        // a window in the east wall, one pane gone, shutters outside
        for (int z = -14; z <= -12; z++) {
            // This runs after the walls so the panes and cleared siding replace wall blocks.
            // Placed earlier, it would be overwritten.
            for (int k = 2; k <= 3; k++) {
                c.put(fx1 + 1, y + k, z, z == -12 && k == 3 ? "air" : "glass_pane");
                c.put(fx1 + 2, y + k, z, "air");
            }
            c.put(fx1 + 1, y + 1, z, "dark_oak_slab[type=top]");
        }
        c.put(fx1 + 2, y + 2, -15, "dark_oak_trapdoor[facing=east,half=bottom,open=true]");
        c.put(fx1 + 2, y + 3, -11, "dark_oak_trapdoor[facing=east,half=bottom,open=true]");

        // loft: what is left of the floor above, in the north-east corner
        for (int x = fx1 - 5; x <= fx1; x++)
            for (int z = fz0; z <= fz0 + 5; z++)
                if ((fx1 - x) + (z - fz0) <= 6 - (c.chance(3) ? 1 : 0))
                    c.put(x, wallTop + 1, z, "sh:mansion_floorboards");
        // The loft above keeps cells at most 6 steps (sometimes 5) from corner (53, -17), so its
        // edge frays diagonally. These strips rest on the walls, which are full height at this
        // corner.
        for (int x = fx1 - 5; x <= fx1 + 2; x++) { // loft floor over the north wall
            c.put(x, wallTop + 1, fz0 - 1, "sh:mansion_floorboards");
            c.put(x, wallTop + 1, fz0 - 2, "sh:mansion_siding");
        }
        for (int z = fz0 - 2; z <= fz0 + 5; z++) { // loft floor over the east wall
            c.put(fx1 + 1, wallTop + 1, z, "sh:mansion_floorboards");
            c.put(fx1 + 2, wallTop + 1, z, "sh:mansion_siding");
        }
        // a lantern hanging from the loft
        c.put(fx1 - 2, wallTop, fz0 + 2, "iron_chain[axis=y]");
        // The point (51, -15) is 4 steps from the corner, so it lies inside even a trimmed loft.
        c.put(fx1 - 2, wallTop - 1, fz0 + 2, "lantern[hanging=true]");
        // a bed against the back wall, a nightstand and the chest beside it
        c.put(46, y + 1, fz0, "white_bed[part=head,facing=north]");
        c.put(46, y + 1, fz0 + 1, "white_bed[part=foot,facing=north]");
        c.put(47, y + 1, fz0, "dark_oak_planks");
        c.put(47, y + 2, fz0, "white_candle[candles=2,lit=true]");
        c.put(45, y + 1, fz0 + 2, "sh:blood_splatter");
        c.put(44, y + 1, fz0, "chest[facing=south]");

        // a wardrobe in the north-east corner, its doors hanging open
        for (int k = 1; k <= 3; k++) {
            c.put(fx1, y + k, fz0 + 1, k == 3 ? "dark_oak_slab[type=bottom]" : "dark_oak_planks");
            c.put(fx1, y + k, fz0 + 2, k == 3 ? "dark_oak_slab[type=bottom]" : "dark_oak_planks");
        }
        c.put(fx1 - 1, y + 1, fz0 + 1, "dark_oak_trapdoor[facing=west,half=bottom,open=true]");
        c.put(fx1 - 1, y + 2, fz0 + 2, "dark_oak_trapdoor[facing=west,half=bottom,open=true]");
        // shelves on the east wall, an unlit candle on top
        for (int k = 1; k <= 2; k++) {
            c.put(fx1, y + k, -10, "bookshelf");
            c.put(fx1, y + k, -9, k == 1 ? "chiseled_bookshelf[facing=west]" : "bookshelf");
        }
        c.put(fx1, y + 3, -10, "dark_oak_slab[type=bottom]");
        c.put(fx1, y + 3, -9, "white_candle[candles=1,lit=false]");

        // a worn rug, and a small table with two chairs
        for (int x = 47; x <= 50; x++)
            for (int z = -14; z <= -11; z++)
                if (!(x == 50 && z == -11) && !c.chance(9)) c.put(x, y + 1, z, "red_carpet");
        c.put(49, y + 1, -9, "dark_oak_fence");
        c.put(49, y + 2, -9, "dark_oak_pressure_plate"); // table top
        c.put(48, y + 1, -9, "dark_oak_stairs[facing=west]");
        c.put(50, y + 1, -9, "dark_oak_stairs[facing=north]");

        // a standing lamp by the north wall
        c.put(51, y + 1, -16, "dark_oak_fence");
        c.put(51, y + 2, -16, "dark_oak_fence");
        c.put(51, y + 3, -16, "lantern[hanging=false]");

        c.put(44, y + 1, -9, "lectern[facing=south]");
        c.put(47, y + 1, -10, "sh:blood_splatter");
        c.put(45, y + 1, -12, "sh:blood_splatter");
        c.put(44, y + 1, -14, "sh:blood_splatter");
        post(c, 41, y + 1, -12, "spruce_fence", true); // lamp post on the west side
    }

    private static boolean inFloor(int x, int z) {
        if (z < -17 || x > 53) return false; // nothing past the north and east walls
        // Each edge samples noise along the other axis, so it wanders along the wall. The rounded
        // 2 * noise is 0, 1 or 2, which puts the west edge at x 41 to 43 and the south edge at z
        // -8 to -6.
        int west = 43 - (int) Math.round(2 * noise(z * 0.6, 3, 77));   // ragged west edge
        int south = -8 + (int) Math.round(2 * noise(x * 0.6, 7, 78));  // ragged south edge
        return x >= west && z <= south;
    }

    /** Wall height by the cell's position along the span: full past 55%,
     *  lower and uneven toward the start. */
    private static int wallHeight(Canvas c, int i, int n, int full) {
        // Position runs from 0 at the open end to 1 at the corner, and may dip below 0 at the
        // overhang. max(1, n-1) keeps a one-cell span from dividing by zero.
        double toCorner = (double) i / Math.max(1, n - 1);
        if (toCorner > 0.55) return full;
        int h = (int) Math.round(full * (0.35 + toCorner * 1.2))
                - (c.chance(3) ? 1 : 0);
        // For toCorner 0.3 and full 5, round(5 × 0.71) = 4, or 3 when one is taken off. The clamp
        // keeps at least one block.
        return Math.max(1, Math.min(full, h));
    }

    // =====================
    // 1. CURSED GRAVEYARD — rows of graves, a broken fence, a dead tree,
    //    a mausoleum, and timber with bones hung under the island.
    // =====================
    private static void graves(Canvas c) {
        Lump L = GRAVES_L;
        body(c, L, (cc, x, z, t) -> {
            double n = fbm(x * 0.3, z * 0.3, 42);
            return n > 0.66 ? "coarse_dirt" : n < 0.3 ? "sh:grave_soil"
                    : cc.chance(4) ? "rooted_dirt" : "pale_moss_block";
        }, "deepslate", true);
        int y = GRAVES[1];

        // a jittered grid of headstones, each with a mound east of it
        int k = 0;
        for (int gz = 18; gz <= 34; gz += 4) for (int gx = -61; gx <= -49; gx += 3) {
            int x = gx + (c.chance(3) ? 1 : 0);
            int z = gz + (c.chance(4) ? 1 : 0);
            int[] col = L.column(x, z), mound = L.column(x + 1, z);
            if (col == null || mound == null || L.t(x, z) > 0.8) continue; // headstone and mound both on ground, away from the rim
            if (x <= -61 && z <= 24 && z >= 18) continue; // keep clear of the mausoleum
            if (c.chance(6)) continue;
            int top = col[0];
            // k counts only placed headstones, so every third one placed is a cross whatever was
            // skipped.
            c.put(x, top + 1, z, (k++ % 3 == 1 ? "sh:grave_cross" : "sh:gravestone") + "[facing=east]");
            c.put(x + 1, mound[0], z, c.chance(2) ? "coarse_dirt" : "rooted_dirt");
            // The far mound block takes its height from the column at x + 1.
            c.put(x + 2, mound[0], z, "sh:grave_soil");
            if (c.chance(3)) {
                c.put(x + 1, mound[0] + 1, z, "white_candle[candles=" + (1 + c.random().nextInt(3))
                        + ",lit=" + (c.chance(2) ? "true" : "false") + "]");
            } else if (c.chance(4)) {
                c.put(x + 1, mound[0] + 1, z, "skeleton_skull[rotation=" + c.random().nextInt(16) + "]");
            }
        }
        // a broken iron fence along the south rim
        for (int x = -64; x <= -48; x++) {
            int[] col = L.column(x, 36);
            if (col == null) continue;
            if (!c.chance(4)) {
                c.put(x, col[0] + 1, 36, "iron_bars");
                // Java's % keeps the sign, but negative multiples of 4 still give 0, so every
                // fourth bar is two high.
                if (x % 4 == 0) c.put(x, col[0] + 2, 36, "iron_bars");
            }
        }
        // a dead tree
        deadTree(c, -51, y + 1, 33, 1, 1);
        post(c, -47, y + 1, 18, "spruce_fence", true);
        post(c, -47, y + 1, 24, "spruce_fence", true);

        // the mausoleum: hollow brick walls, a stair-edged roof
        int x0 = -66, x1 = -62, z0 = 20, z1 = 24;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            c.put(x, y, z, "sh:hollow_tiles");
            c.put(x, y - 1, z, "stone");
            boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
            for (int h = 1; h <= 4; h++)
                c.put(x, y + h, z, !wall ? "air"
                        : (h != 1 && !c.chance(5) ? "sh:hollow_stone_bricks"
                                                   : "sh:cracked_hollow_stone_bricks")); // the bottom course is all cracked
            c.put(x, y + 5, z, "sh:hollow_brick_slab[type=bottom]");
        }
        // The stairs ring the roof one block outside the walls, facing inward.
        for (int z = z0 - 1; z <= z1 + 1; z++) {
            c.put(x0 - 1, y + 5, z, "sh:hollow_brick_stairs[facing=east,half=bottom]");
            c.put(x1 + 1, y + 5, z, "sh:hollow_brick_stairs[facing=west,half=bottom]");
        }
        for (int x = x0; x <= x1; x++) {
            c.put(x, y + 5, z0 - 1, "sh:hollow_brick_stairs[facing=south,half=bottom]");
            c.put(x, y + 5, z1 + 1, "sh:hollow_brick_stairs[facing=north,half=bottom]");
            c.put(x, y + 6, 22, "sh:hollow_brick_slab[type=bottom]"); // ridge along the roof
        }
        // doorway in the east wall, with a stair lintel
        for (int h = 1; h <= 3; h++)
            c.put(x1, y + h, 22, h == 3 ? "sh:hollow_brick_stairs[facing=west,half=top]" : "air");
        c.put(x1 + 1, y + 1, 23, "iron_bars"); // bars beside the doorway
        c.put(x1 + 1, y + 2, 23, "iron_bars");
        c.put(x1 + 1, y + 6, 22, "sh:grave_cross[facing=east]");
        c.put(-65, y + 1, 22, "chest[facing=east]");
        c.put(-64, y + 1, 21, "sh:hollow_brick_slab[type=bottom]"); // bier
        c.put(-64, y + 1, 23, "white_candle[candles=3,lit=true]");
        c.put(-65, y + 1, 21, "white_candle[candles=2,lit=true]");
        c.put(-64, y + 4, 22, "iron_chain[axis=y]");
        c.put(-64, y + 3, 22, "soul_lantern[hanging=true]");
        c.put(-65, y + 1, 23, "skeleton_skull[rotation=4]");

        // timbers hung under the island, each with a bone and a skull beside them
        for (int[] cf : new int[][] { { -58, 22, 0 }, { -53, 27, 1 }, { -60, 30, 0 }, { -55, 17, 1 }, { -49, 24, 0 } }) {
            int[] col = L.column(cf[0], cf[1]);
            if (col == null) continue;
            // The timber replaces the column's bottom block and goes two further down. The bone
            // and skull sit just beyond the timber's end.
            int by = col[1];
            boolean alongX = cf[2] == 0;
            for (int i = 0; i < 3; i++) {
                int x = cf[0] + (alongX ? i - 1 : 0);
                int z = cf[1] + (alongX ? 0 : i - 1);
                for (int d = 0; d <= 2; d++)
                    c.put(x, by - d, z, d == 2 ? "spruce_slab[type=top]" : "spruce_planks");
            }
            int bx = cf[0] + (alongX ? 2 : 0), bz = cf[1] + (alongX ? 0 : 2);
            c.put(bx, by - 1, bz, "bone_block[axis=" + (alongX ? "x" : "z") + "]");
            c.put(bx, by - 2, bz, "skeleton_skull[rotation=" + c.random().nextInt(16) + "]");
            c.put(bx + (alongX ? 0 : 1), by - 3, bz + (alongX ? 1 : 0), "hanging_roots");
        }
    }

    // =====================
    // 2. ABANDONED MAST — a radio mast with guy anchors, a rotten shed at
    //    its foot, chains hanging under the island.
    // =====================
    private static void mast(Canvas c) {
        Lump L = MAST_L;
        body(c, L, (cc, x, z, t) -> {
            double n = fbm(x * 0.3, z * 0.3, 43);
            return n > 0.65 ? "gravel" : n < 0.3 ? "coarse_dirt"
                    : cc.chance(3) ? "dirt" : "pale_moss_block";
        }, "andesite", true);
        int y = MAST[1];

        mastFrame(c);

        // chains hanging from the underside
        for (int[] e : new int[][] { { 4, 66 }, { 15, 66 }, { 17, 59 }, { 13, 53 } }) {
            int[] col = L.column(e[0], e[1]);
            // Off the island, the chain starts four blocks below the surface level instead.
            int bottom = col == null ? y - 4 : col[1];
            int len = 6 + c.random().nextInt(6);
            for (int i = 1; i <= len; i++) c.put(e[0], bottom - i, e[1], "iron_chain[axis=y]");
        }
        // the shed: rotten planks, log corners, door on the north side
        int x0 = 4, x1 = 8, z0 = 57, z1 = 61;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            c.put(x, y, z, "sh:rotten_planks");
            boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
            boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
            for (int h = 1; h <= 3; h++)
                c.put(x, y + h, z, corner ? "spruce_log"
                        : wall ? "sh:rotten_planks" : "air");
            if (!(x == 7 && z == 59)) c.put(x, y + 4, z, "sh:rotten_plank_slab[type=bottom]"); // hole in the roof
        }
        c.put(6, y + 1, z0, "air"); c.put(6, y + 2, z0, "air"); // door
        c.put(x1, y + 2, 59, "glass_pane"); // window
        c.put(7, y + 1, 60, "spruce_planks");
        c.put(7, y + 2, 60, "sh:broadcast_head[facing=west]");
        c.put(6, y + 1, 60, "spruce_stairs[facing=west]");
        c.put(5, y + 1, 60, "chest[facing=east]");
        c.put(5, y + 1, 58, "lectern[facing=east]");
        c.put(7, y + 1, 58, "barrel[facing=up]");
        c.put(7, y + 2, 58, "lantern[hanging=false]");
        // chain from the shed roof to the mast
        for (int x = x1 + 1; x <= MAST_LAMP[0] - 1; x++) c.put(x, y + 4, 60, "iron_chain[axis=x]");
    }

    /** The mast itself: base plate, column, top, light, antenna and guy anchors. */
    public static void mastFrame(Canvas c) {
        int y = MAST[1];
        int mx = MAST_LAMP[0], mz = MAST_LAMP[2];
        c.fill(mx - 1, y, mz - 1, mx + 1, y, mz + 1, "polished_andesite"); // base plate
        for (int h = 1; h <= MAST_HEIGHT; h++) c.put(mx, y + h, mz, "sh:radio_mast");
        c.put(mx, y + MAST_HEIGHT + 1, mz, "sh:radio_mast_top");
        c.put(mx, MAST_LAMP[1], mz, "sh:aviation_light");
        c.put(mx, MAST_LAMP[1] + 1, mz, "sh:mast_antenna[tip=false]");
        c.put(mx, MAST_LAMP[1] + 2, mz, "sh:mast_antenna[tip=true]");
        // four guy anchors, each at the farthest suitable spot along its direction
        for (double a : new double[] { 0.6, 2.2, 3.75, 5.3 }) {
            for (double r = 6.5; r >= 4; r -= 0.5) { // from outside in, skipping the rim
                int ax = (int) Math.round(mx + Math.cos(a) * r), az = (int) Math.round(mz + Math.sin(a) * r);
                int[] col = MAST_L.column(ax, az);
                boolean shed = ax >= 3 && ax <= 9 && az >= 56 && az <= 62; // never on the shed
                // The shed box is the shed (x 4 to 8, z 57 to 61) widened by one. If no radius
                // from 6.5 down to 4 fits, that direction gets no anchor.
                if (col == null || shed || MAST_L.t(ax, az) > 0.8) continue;
                c.put(ax, col[0] + 1, az, "sh:guy_anchor");
                break;
            }
        }
    }

    /** Every block position of the box around the mast (x 9..15, y 4..30, z 59..65). */
    public static List<int[]> oldMastBlocks() {
        // 7 × 27 × 7 gives 1323 positions, each in a new array.
        List<int[]> out = new ArrayList<>();
        for (int x = 9; x <= 15; x++)
            for (int z = 59; z <= 65; z++)
                for (int y = 4; y <= 30; y++) out.add(new int[] { x, y, z });
        return out;
    }

    // =====================
    // 3. BREACH NEST — a flooded pool ringed with pillars, a giant
    //    ribcage and skull of bone, sculk and skulls, an ossuary chest.
    // =====================
    private static void nest(Canvas c) {
        Lump L = NEST_L;
        body(c, L, (cc, x, z, t) -> {
            double n = fbm(x * 0.28, z * 0.28, 44);
            return n > 0.7 ? "sculk" : n > 0.55 ? "sh:breach_stone"
                    : n < 0.25 ? "blackstone" : cc.chance(5) ? "bone_block" : "deepslate";
        }, "sh:breach_stone", false);
        int y = NEST[1];
        int px = POOL[0], pz = POOL[2];
        // the pool: water over a deepslate floor, then a stone rim ring
        for (int x = px - 5; x <= px + 5; x++) for (int z = pz - 5; z <= pz + 5; z++) {
            // Noise adds up to 0.6 to the distance, making the edge ragged. The ring below uses
            // the same formula, so ring and pool meet exactly.
            double r = Math.hypot(x - px, z - pz) + 0.6 * noise(x * 0.5, z * 0.5, 9);
            if (r > 4.6) continue;
            int depth = r < 2.5 ? 3 : 2;
            for (int d = 0; d < depth; d++) c.put(x, y - d, z, "water");
            c.put(x, y - depth, z, "deepslate");
            // A squared distance of at most 4 means within two blocks of the centre. The pickle
            // replaces the lowest water block.
            if (d2(x, z, px, pz) <= 4 && c.chance(4))
                c.put(x, y - depth + 1, z, "sea_pickle[pickles=" + (2 + c.random().nextInt(3)) + ",waterlogged=true]");
        }
        for (int x = px - 6; x <= px + 6; x++) for (int z = pz - 6; z <= pz + 6; z++) {
            double r = Math.hypot(x - px, z - pz) + 0.6 * noise(x * 0.5, z * 0.5, 9);
            if (r <= 4.6 || r > 6.0) continue;
            c.put(x, y, z, c.chance(3) ? "sh:breach_stone" : "blackstone");
            c.put(x, y - 1, z, "deepslate"); c.put(x, y - 2, z, "deepslate"); c.put(x, y - 3, z, "deepslate");
        }
        // nine pillars around the pool; number 6 lies fallen along x
        for (int i = 0; i < 9; i++) {
            // The pillars stand 40 degrees apart, turned by 0.2 radians and 8.5 blocks out, beyond
            // the ring's 6-block limit.
            double a = i * Math.PI * 2 / 9 + 0.2;
            int x = px + (int) Math.round(Math.cos(a) * 8.5);
            int z = pz + (int) Math.round(Math.sin(a) * 8.5);
            int[] col = L.column(x, z);
            if (col == null) continue;
            if (i == 6) { // fallen pillar
                for (int k = 0; k < 4; k++) c.put(x + k, col[0] + 1, z, "sh:breach_stone_bricks");
            } else {
                int h = 3 + c.random().nextInt(4);
                for (int k = 1; k <= h; k++)
                    c.put(x, col[0] + k, z, k == h ? "sh:breach_stone"
                            : c.chance(4) ? "polished_blackstone" : "sh:breach_stone_bricks");
                if (c.chance(2)) c.put(x, col[0] + h + 1, z, "sh:breach_crystal");
            }
        }
        // a giant spine along x, with ribs arching over it
        for (int x = -41; x <= -31; x++) {
            int[] col = L.column(x, pz);
            if (col != null) c.put(x, col[0] + 1, pz, "bone_block[axis=x]");
        }
        for (int x = -40; x <= -32; x += 2) {
            // Ribs are largest mid-spine at x -36 (6.5) and shrink by 0.45 per block, to 4.7 at
            // -40 and -32.
            double size = 6.5 - Math.abs(x + 36) * 0.45;
            for (int side = -1; side <= 1; side += 2)
                for (int s = 0; s <= 22; s++) {
                    // th sweeps from 0 to 1.95 radians. Each rib starts on the ground size blocks
                    // to the side, climbs, and curls in over the spine.
                    double th = s / 22.0 * 1.95;
                    int z = pz + side * (int) Math.round(Math.cos(th * 0.85) * size);
                    int ry = y + 1 + (int) Math.round(Math.sin(th) * size * 1.15);
                    c.put(x, ry, z, "bone_block[axis=" + (th < 0.8 ? "y" : "z") + "]");
                }
        }
        // the skull at the west end of the spine, with two eye holes
        c.fill(-45, y + 1, pz - 1, -43, y + 3, pz + 1, "bone_block");
        c.put(-45, y + 2, pz - 1, "air"); c.put(-45, y + 2, pz + 1, "air");
        c.put(-46, y + 1, pz, "bone_block[axis=x]");
        // scatter sculk veins, shards and skulls over dry open ground
        for (int x = NEST[0] - 13; x <= NEST[0] + 13; x++) for (int z = NEST[2] - 13; z <= NEST[2] + 13; z++) {
            int[] col = L.column(x, z);
            // This reads the canvas, so it must run after the pool, pillars and bones are placed.
            if (col == null || !c.isAir(x, col[0] + 1, z)) continue;
            if ("water".equals(c.at(x, col[0], z))) continue;
            if (c.chance(9)) c.put(x, col[0] + 1, z, "sculk_vein[down=true]");
            else if (c.chance(30)) c.put(x, col[0] + 1, z, "sh:breach_shard");
            else if (c.chance(40)) c.put(x, col[0] + 1, z, "skeleton_skull[rotation=" + c.random().nextInt(16) + "]");
        }
        // ossuary threshold
        c.fill(-28, y, -68, -24, y, -66, "sh:breach_stone_bricks");
        c.put(-26, y + 1, -67, "chest[facing=south]");
        c.put(-28, y + 1, -67, "soul_lantern[hanging=false]");
        c.put(-24, y + 1, -67, "soul_lantern[hanging=false]");
        // lamp post
        post(c, -20, y + 1, -49, "spruce_fence", true);
    }

    private static int d2(int x, int z, int cx, int cz) {
        return (x - cx) * (x - cx) + (z - cz) * (z - cz);
    }

    // ---- shared sculpture ----

    /** Hanging bridge of spruce slabs sagging between two ends, with chain
     *  rails on both sides and fence posts at both ends (the start ones
     *  lit on one side); {@code gaps} lists slab indices left out. */
    private static void bridge(Canvas c, int x0, int y0, int z0, int x1, int y1, int z1,
            boolean alongX, double sag, int[] gaps) {
        int n = alongX ? Math.abs(x1 - x0) : Math.abs(z1 - z0);
        int step = alongX ? Integer.signum(x1 - x0) : Integer.signum(z1 - z0);
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            // The deck runs straight from end to end, one block above each end's top, minus a dip:
            // 4t(1-t) is 0 at the ends and 1 mid-span, so the middle sinks by exactly sag. With
            // both ends at top y 2 and sag 1.8, the mid surface is 3 - 1.8 = 1.2.
            double surface = y0 + 1.0 + (y1 - y0) * t - sag * 4 * t * (1 - t);
            // Heights snap to half blocks so that a slab can show each one. 1.2 becomes 1.0 and
            // 2.3 becomes 2.5.
            double q = Math.round(surface * 2) / 2.0;
            boolean top = Math.abs(q - Math.rint(q)) < 1e-6;  // whole-block height: top slab one below
            // A whole height q is a top slab in block q - 1, with its face at q. A half height
            // such as 2.5 is a bottom slab in block 2, which also reaches 2.5.
            int by = top ? (int) Math.rint(q) - 1 : (int) Math.floor(q);
            int x = alongX ? x0 + i * step : x0, z = alongX ? z0 : z0 + i * step;
            boolean gone = false;
            // Gap indices count from the start end, 0 to n. Rails are still placed over a gap.
            for (int g : gaps) gone |= g == i;
            if (!gone) c.put(x, by, z, "spruce_slab[type=" + (top ? "top" : "bottom") + "]");
            int ry = by + 1;
            String rail = "iron_chain[axis=" + (alongX ? "x" : "z") + "]";
            if (alongX) { c.put(x, ry, z - 1, rail); c.put(x, ry, z + 1, rail); }
            else        { c.put(x - 1, ry, z, rail); c.put(x + 1, ry, z, rail); }
            if (i == 0 || i == n) {
                int sx = alongX ? 0 : 1, sz = alongX ? 1 : 0;
                // Only the start post on the -x or -z side carries a lantern.
                post(c, x - sx, by + 1, z - sz, "spruce_fence", i == 0);
                post(c, x + sx, by + 1, z + sz, "spruce_fence", false);
            }
        }
    }

    /** A two-block fence post, optionally with a lantern on top. */
    private static void post(Canvas c, int x, int y, int z, String fence, boolean lit) {
        c.put(x, y, z, fence);
        c.put(x, y + 1, z, fence);
        if (lit) c.put(x, y + 2, z, "lantern[hanging=false]");
    }

    /** Stepping stones laid between two points, jittered sideways. */
    private static void stones(Canvas c, double[][] line, double every, int seed) {
        double[] a = line[0], b = line[1];
        double len = Math.hypot(b[0] - a[0], b[2] - a[2]);
        // There is at least one interval, and at least one stone more than the height change in
        // blocks, so neighbouring stones differ by about a block at most. A 17-block run at every
        // 3.4 gives 5 stones, but a drop of 11 raises that to 12.
        int n = Math.max(Math.max(1, (int) Math.round(len / every)),
                (int) Math.ceil(Math.abs(b[1] - a[1])) + 1);
        // This is its own seeded generator, so a run's layout depends only on its seed and not on
        // what the canvas drew before.
        Random r = new Random(seed);
        // This is the unit vector across the run in the xz plane. Sideways offsets of under 0.7
        // blocks either way are taken along it.
        double sx = -(b[2] - a[2]) / len, sz = (b[0] - a[0]) / len;
        // Only interior points are laid. The two ends are an island edge, a given point or a
        // separate rock.
        for (int i = 1; i < n; i++) {
            double t = (double) i / n;
            double side = (r.nextDouble() - 0.5) * 1.4;
            int x = (int) Math.round(a[0] + (b[0] - a[0]) * t + sx * side);
            int z = (int) Math.round(a[2] + (b[2] - a[2]) * t + sz * side);
            int y = (int) Math.round(a[1] + (b[1] - a[1]) * t);
            rock(c, x, y, z, r.nextInt(3) == 0 ? 2 : 1);
        }
    }

    /** Small floating stepping boulder, deepest at its centre. */
    private static void rock(Canvas c, int cx, int cy, int cz, int size) {
        for (int x = -size; x <= size; x++) for (int z = -size; z <= size; z++) {
            double r = Math.hypot(x, z);
            // A size-1 rock includes its diagonals (1.41 ≤ 1.45), making a full 3×3. Size 2 drops
            // its four corners.
            if (r > size + 0.45) continue;
            // At the centre of a size-2 rock, round(3.8) = 4 gives five blocks including the top.
            int depth = (int) Math.round((size - r) * 1.4 + 1);
            for (int y = 0; y >= -depth; y--)
                c.put(cx + x, cy + y, cz + z, y == 0
                        ? (c.chance(3) ? "coarse_dirt" : "pale_moss_block")
                        : c.chance(4) ? "sh:breach_stone" : "stone");
            if (c.chance(5)) c.put(cx + x, cy - depth - 1, cz + z, "pale_hanging_moss[tip=true]");
        }
    }

    /** Leaning dead tree: a trunk that drifts by lx/lz as it climbs, short
     *  branches at the crown with moss hanging from their ends, and a
     *  leader on top. */
    private static void deadTree(Canvas c, int x, int y, int z, int lx, int lz) {
        int h = 5 + c.random().nextInt(3);
        // For h 7 the trunk shifts by lx at i 4 and 6 and by lz at i 5.
        for (int i = 0; i < h; i++) {
            int ox = i >= 3 ? lx * ((i - 2) / 2) : 0; // lean steps out every second block
            int oz = i >= 4 ? lz * ((i - 3) / 2) : 0;
            c.put(x + ox, y + i, z + oz, "pale_oak_log");
        }
        int tx = x + lx * ((h - 3) / 2), tz = z + lz * ((h - 4) / 2); // top of the trunk
        // tx and tz repeat the offsets for i = h - 1, so they mark the trunk's last block.
        int ty = y + h - 1;
        // up to four branches, each with moss hanging from its end
        for (int[] br : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
            if (c.chance(2)) continue;
            int len = 1 + c.random().nextInt(2);
            // Branches are 1 or 2 long, and the last block rises one level.
            for (int i = 1; i <= len; i++)
                c.put(tx + br[0] * i, ty + (i == len ? 1 : 0), tz + br[1] * i,
                        "pale_oak_log[axis=" + (br[0] != 0 ? "x" : "z") + "]");
            int mx = tx + br[0] * len, mz = tz + br[1] * len;
            int ml = 2 + c.random().nextInt(3);
            for (int i = 1; i <= ml && c.isAir(mx, ty - i + 1, mz); i++)
                c.put(mx, ty - i + 1, mz, "pale_hanging_moss[tip="
                        + (i == ml || !c.isAir(mx, ty - i, mz) ? "true" : "false") + "]");
        }
        c.put(tx, ty + 1, tz, "pale_oak_log"); // the leader
    }
}
