package net.zensalio.worldgen;

import java.util.Random;

/** The Bloom Drift: a central altar island and three overgrown remnants
 * (city street, lab station, shelter), each joined to the altar by a
 * crossing.
 *
 * <p>Each remnant is carved from a shaped heightfield rather than boxes:
 * a smooth dome with ragged lobed edges, a noisy top, a ragged underside,
 * and weeping roots/vines hanging from the rim. The cores are hand-built
 * zones; the terrain details (rim, hills, hanging growth, rot) are
 * irregular.
 */
public final class BloomDrift {
    private BloomDrift() {}

    public static final int[] ALTAR_ISLE = {0, -1, 0};   // drawBinding's centre
    public static final int[] CITY = {57, 2, -4};        // drawStreet's centre
    public static final int[] LAB = {-57, -2, 8};        // drawStation's centre
    public static final int[] BUNKER = {-6, -7, -60};    // shelter's centre
    public static final int RIFT_Z = 11;
    public static final int ARRIVE_Z = 8;

    public static final int ALTAR_RADIUS = 15;

    /** Loot chests of the drift. [x, y, z, facing, loot_table_path] */
    public static final Object[][] CHESTS = {
            {68, 3, -11, "west", "bloom_city"},    // the city shop
            {-61, -1, 2, "east", "bloom_lab"},     // the lab wall
            {-11, -10, -63, "east", "bloom_bunker"}, // the shelter's cellar
    };

    /** The drift's lecterns: the city shop, the lab, the shelter, and the
     * altar lectern. [x, y, z, facing, text key] */
    public static final Object[][] LECTERNS = {
            {64, 3, -6, "west", "courier"},
            {-54, -1, 13, "north", "station"},
            {-2, -10, -64, "south", "shelter"},
            {0, 0, -6, "south", "binding"},
    };

    static final String FLESH = "sh:bloom_flesh";
    static final String PUSTULE = "sh:bloom_pustule";

    // ─────────────────────────────────────────────── value-noise terrain

    /** Deterministic 0..1 hash of integer lattice coordinates. */
    private static double hash(int x, int z, int seed) {
        long h = x * 374761393L + z * 668265263L + seed * 1442695040888963407L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        h ^= h >>> 16;
        // Keeps the low 24 bits and divides by their maximum, so the result spans 0 to 1
        // inclusive. Equal inputs always give equal output.
        return (h & 0xFFFFFFL) / (double) 0xFFFFFF;
    }

    /** Smooth bilinear value noise in [0,1] at a real-valued coordinate. */
    private static double noise(double x, double z, int seed) {
        // Math.floor rather than a cast, so negative coordinates fall into the cell below. For
        // -0.5 that is cell -1 with fraction 0.5, where a cast would give cell 0 and a negative
        // fraction.
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        // Smoothstep so cells blend instead of showing a lattice grid.
        fx = fx * fx * (3 - 2 * fx);
        // Smoothstep maps 0.25 to about 0.156 and 0.5 to 0.5, with zero slope at both cell edges.
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(x0, z0, seed), b = hash(x0 + 1, z0, seed);
        double c = hash(x0, z0 + 1, seed), d = hash(x0 + 1, z0 + 1, seed);
        // A convex blend of four hashes, so the result stays within [0,1].
        return (a * (1 - fx) + b * fx) * (1 - fz) + (c * (1 - fx) + d * fx) * fz;
    }

    /** Three-octave fractal noise in [0,1]. */
    private static double fbm(double x, double z, int seed) {
        // The octave weights sum to 1.0, keeping the result within [0,1]. The seed offsets stop
        // the octaves from repeating one another's pattern.
        return 0.60 * noise(x, z, seed)
                + 0.30 * noise(x * 2.1, z * 2.1, seed + 7)
                + 0.10 * noise(x * 4.3, z * 4.3, seed + 13);
    }

    /** A remnant's body: a noisy dome, ragged underneath, half-rotten above. */
    static final class Lump {
        final int cx;
        final int cy;
        final int cz;
        final int seed;
        final double radius;   // nominal horizontal radius
        final double depth;    // how far the underside sags below the top
        final double flat;     // radius of the flat plateau at the top

        Lump(int[] c, double radius, double depth, double flat, int seed) {
            this.cx = c[0];
            this.cy = c[1];
            this.cz = c[2];
            this.radius = radius;
            this.depth = depth;
            this.flat = flat;
            this.seed = seed;
        }

        /** The ragged outer edge at bearing (x,z). */
        double rim(int x, int z) {
            double a = Math.atan2(z - cz, x - cx);
            // The rim depends only on bearing. Noise is sampled around a circle of radius 2
            // centred on (5,5), so it closes without a seam at ±π. The result lies in radius - 1.5
            // .. radius + 2: for the altar's 16 that is 14.5 to 18, which body's reach of radius +
            // 3 always covers.
            return radius - 1.5 + 3.5 * fbm(Math.cos(a) * 2 + 5, Math.sin(a) * 2 + 5, seed);
        }

        /** {top, bottom} solid extents at column (x,z), or null outside. */
        int[] column(int x, int z) {
            int dx = x - cx, dz = z - cz;
            double r = Math.hypot(dx, dz);
            double e = rim(x, z);
            if (r > e) return null;
            double t = r / e; // 0 at the centre, 1 at the rim

            // Top: flat inboard plateau, noisy hills further out, dropping
            // off near the edge.
            int top = cy;
            // Inside the plateau the top is exactly cy, which the kerbs and the shelter roof rely
            // on. Outside it, noise adds -0.6..+0.6 and the outer 15% of the radius drops up to
            // 1.2 more, so the top ends between 2 below and 1 above cy.
            if (r > flat) {
                top += (int) Math.round(1.2 * (fbm(x * 0.13, z * 0.13, seed + 11) - 0.5)
                        - 1.2 * Math.max(0, t - 0.85) / 0.15);
            }

            // Bottom: deepest mid-lobe, smoothly curving down to the rim.
            double hang = depth * Math.pow(1 - t, 0.7) * (0.7 + 0.6 * fbm(x * 0.17, z * 0.17, seed + 21)) + 2;
            // A few deep ragged teeth where noise is high.
            hang += 7.0 * Math.max(0, fbm(x * 0.30, z * 0.30, seed + 31) - 0.66) / 0.34 * (1 - t);

            // hang is never below 2, so every column is at least three blocks thick, even at the
            // rim. At the altar's centre (depth 24, t = 0) the base sag alone is 16.8..31.2 plus
            // 2, and a tooth can add up to 7 more where the finer noise exceeds 0.66.
            return new int[]{top, top - (int) Math.round(hang)};
        }

        /** Radial position 0 (core) .. 1 (rim) at column (x,z). */
        double t(int x, int z) {
            // The same ratio column uses internally. It exceeds 1 for columns outside the rim,
            // which body never asks about since it skips them.
            return Math.hypot(x - cx, z - cz) / rim(x, z);
        }
    }

    /** Top-surface block picker for column (x,z) at radial position t. */
    private interface Ground {
        String top(Canvas c, int x, int z, double t);
    }

    // ─────────────────────────────────────────────── parts

    /** Number of parts drawn by {@link #drawPart}. */
    public static final int PARTS = 3;

    /** Seeded top-surface picker for a remnant's rotten ground. */
    private static String rotTop(Canvas c, int x, int z, double t, int seed) {
        double n = fbm(x * 0.21, z * 0.21, seed);
        if (n > 0.66) return FLESH;
        if (n < 0.26) return "mud";
        // Otherwise rooted dirt, mangrove roots or moss.
        return c.chance(7) ? "rooted_dirt"
                : c.chance(5) ? "muddy_mangrove_roots" : "moss_block";
    }

    /** Shape a remnant from its column function: top surface from the ground
     * picker, ragged tuff/flesh underbellies, and growth hung from the rim. */
    private static void body(Canvas c, Lump L, Ground ground) {
        int reach = (int) Math.ceil(L.radius + 3);
        for (int x = L.cx - reach; x <= L.cx + reach; x++) {
            for (int z = L.cz - reach; z <= L.cz + reach; z++) {
                int[] col = L.column(x, z);
                if (col == null) continue;
                double t = L.t(x, z);
                // Walks down from the top, so d counts blocks below the surface. d = 0 is the
                // ground picker's block, then two or three rows of subsoil (four only when the
                // noise is exactly 1), then the underside.
                for (int y = col[0]; y >= col[1]; y--) {
                    int d = col[0] - y;
                    String b;
                    if (d == 0) {
                        b = ground.top(c, x, z, t);
                    } else if (d <= 2 + (int) (2 * noise(x * 0.3, z * 0.3, L.seed + 5))) {
                        b = c.chance(4) ? "rooted_dirt" : c.chance(3) ? "mud" : "dirt";
                    } else {
                        // Underside: tuff and packed mud with root runs,
                        // flesh veins and the odd froglight.
                        double v = fbm(x * 0.2 + y * 0.13, z * 0.2 - y * 0.11, L.seed + 51);
                        b = v > 0.74 ? FLESH : v < 0.20 ? "muddy_mangrove_roots"
                                : (y & 3) == 0 && c.chance(3) ? "packed_mud" : "tuff";
                        // Overrides the underside pick, whichever block it was.
                        if (c.chance(60)) b = "verdant_froglight";
                    }
                    c.put(x, y, z, b);
                }
                // Hanging growth under the belly: vines toward the rim,
                // roots further in, pustules near the core.
                int under = col[1] - 1;
                if (t > 0.45 && c.chance(4)) {
                    int len = 1 + c.random().nextInt(5);
                    boolean red = c.chance(5);
                    for (int i = 0; i < len; i++) {
                        // The lowest block is the tip and those above it are stems. The berries
                        // flag is drawn separately for each block.
                        boolean tip = i == len - 1;
                        c.put(x, under - i, z, red
                                ? (tip ? "weeping_vines" : "weeping_vines_plant")
                                : (tip ? "cave_vines[berries=" + c.chance(3) + "]"
                                : "cave_vines_plant[berries=" + c.chance(5) + "]"));
                    }
                } else if (t > 0.25 && c.chance(5)) {
                    c.put(x, under, z, "hanging_roots");
                } else if (t < 0.5 && c.chance(30)) {
                    c.put(x, under, z, PUSTULE);
                }
            }
        }
    }

    /** Grow rot on a remnant's exposed top: pustules, moss, roots and blooms. */
    private static void overgrow(Canvas c, Lump L, int every) {
        int reach = (int) Math.ceil(L.radius + 1);
        for (int x = L.cx - reach; x <= L.cx + reach; x++) {
            for (int z = L.cz - reach; z <= L.cz + reach; z++) {
                int[] col = L.column(x, z);
                // Growth only goes on open rot ground. Hand-laid floors (concrete, tiles,
                // deepslate) and anything already standing on the surface are skipped, so
                // furniture placed before this call is never covered.
                if (col == null || !c.isAir(x, col[0] + 1, z)) continue;
                String top = c.at(x, col[0], z);
                if (!(top.equals(FLESH) || top.equals("moss_block")
                        || top.equals("mud") || top.equals("rooted_dirt")
                        || top.equals("muddy_mangrove_roots"))) continue;
                // every is tried first, so it sets the pustule rate directly. The other growths
                // are tried only on columns that missed it.
                if (c.chance(every)) {
                    c.put(x, col[0] + 1, z, PUSTULE);
                } else if (c.chance(6)) {
                    c.put(x, col[0] + 1, z, "moss_carpet");
                } else if (c.chance(22)) {
                    c.put(x, col[0] + 1, z, c.chance(2) ? "warped_roots" : "crimson_roots");
                } else if (c.chance(40)) {
                    c.put(x, col[0] + 1, z, "sh:corpse_bloom");
                }
            }
        }
    }

    /** Draw the whole drift in one pass: the altar, then every part. */
    public static void draw(Canvas c) {
        drawBinding(c);
        // Only the altar is drawn outside the part loop. Each part builds its island, then its
        // crossing from the altar rim, and that rim comes from the lump shape alone, not from
        // blocks already on the canvas.
        for (int i = 0; i < PARTS; i++) drawPart(c, i);
    }

    /** One part of the drift (see {@link #PARTS}). */
    public static void drawPart(Canvas c, int part) {
        // PARTS must match these cases: any index other than 0 or 1 falls to default and draws the
        // shelter.
        switch (part) {
            case 0 -> {
                // The road from the altar rim out to the city.
                drawStreet(c);
                // Both ends lie on z = -2. The first is the last altar column heading east, the
                // second the first city column found marching on east from there. The road runs
                // from one column past each rim along its centre line.
                double[] a = edgeOf(ALTAR_L, 0, -2, 1, 0, false);   // → east
                double[] d = edgeOf(CITY_L, a[0], -2, 1, 0, true);  // → west
                drawRoad(c, (int) a[0] + 1, (int) a[1], -2, (int) d[0] - 1, (int) d[1]);
            }
            case 1 -> {
                drawStation(c);
                // The west duct from the altar rim out to the lab.
                double[] a = edgeOf(ALTAR_L, 0, 3, -1, 0, false);
                // The same search as part 0, heading west along z = 3, with the duct starting and
                // ending one column outside each rim.
                double[] d = edgeOf(LAB_L, a[0], 3, -1, 0, true);
                drawDuct(c, (int) a[0] - 1, (int) a[1], 3, (int) d[0] + 1, (int) d[1]);
            }
            default -> {
                shelter(c);
                // The root-knot stepping span across to the bunker.
                double[] a = edgeOf(ALTAR_L, -2, 0, -0.15, -1, false);
                double[] d = edgeOf(BUNKER_L, a[0], a[2], -0.15, -1, true);
                drawKnots(c, new double[][]{a, d}, 3.2, 909);
            }
        }
    }

    /**
     * March from (x,z) along direction (dx,dz) to a remnant's edge and
     * report it as {x, topY, z}: {@code into=false} returns the last solid
     * column before a ray leaving the lump runs off it;
     * {@code into=true} returns the first solid column (where you land).
     * Raymarching the heightfield keeps crossings on the ragged rim
     * instead of stopping at a guessed radius.
     */
    private static double[] edgeOf(Lump lump, double x, double z, double dx, double dz,
                                   boolean into) {
        double l = Math.hypot(dx, dz);
        dx /= l;
        dz /= l;
        int[] last = null;
        int lx = (int) Math.floor(x), lz = (int) Math.floor(z);
        // Half-block steps out to 110 blocks. When leaving a lump, columns met before the ray
        // first touches it are ignored because last is still null. If the ray never leaves, the
        // last solid column is returned. If it never finds the lump at all, the start column comes
        // back with topY -1.
        for (double r = 0; r < 110; r += 0.5) {
            int px = (int) Math.floor(x + dx * r), pz = (int) Math.floor(z + dz * r);
            int[] col = lump.column(px, pz);
            if (into) {
                if (col != null) return new double[]{px, col[0], pz};
            } else if (col == null) {
                if (last != null) return new double[]{lx, last[0], lz};
            } else {
                last = col;
                lx = px;
                lz = pz;
            }
        }
        return new double[]{lx, last == null ? -1 : last[0], lz};
    }

    // Each remnant is carved from its own radial heightfield (lumps):
    // overhanging ragged underbellies, noise terrain on top, weeping
    // roots from the rim, and a hand-built core per zone.

    public static final Lump ALTAR_L =
            new Lump(ALTAR_ISLE, 16, 24, 10, 701);
    /**
     * Lump copies the centre's values when built, so each lump must be declared below the array it
     * reads, since static fields initialise in text order. Later edits to CITY, LAB or BUNKER
     * would not move the carved island.
     */
    private static final Lump CITY_L = new Lump(CITY, 17.5, 18, 14, 702);
    private static final Lump LAB_L =
            new Lump(LAB, 16, 17, 12.5, 703);
    private static final Lump BUNKER_L =
            new Lump(BUNKER, 14.5, 21, 11, 704);

    /**
     * The binding altar island: a deepslate stage with the altar at its
     * centre, four chained pillars, rim glyphs, mangrove stalks and the
     * altar lectern.
     */
    public static void drawBinding(Canvas c) {
        Lump L = ALTAR_L;
        // The lambda measures x and z from the origin directly, which holds because the altar
        // island is centred at x = 0, z = 0.
        body(c, L, (cc, x, z, t) -> {
            double r = Math.hypot(x, z);
            if (r <= 5.6) return "polished_deepslate";          // the stage plinth
            // The south path, x -1..1 and z 6..13, lies inside the walking lane that is cleared at
            // the end.
            if (Math.abs(x) <= 1 && z > 5 && z <= 13)           // stone-laid path
                return c.chance(3) ? "cracked_deepslate_tiles" : "deepslate_tiles";
            return rotTop(cc, x, z, t, 31);
        });
        // The flagstone disc of the stage, one block above the island's
        // plinth level.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
            double r = Math.hypot(x, z);
            if (r > 6.4) continue;
            if (r > 5.0) c.put(x, -1, z, c.chance(3) ? "cracked_deepslate_tiles" : "deepslate_tiles");
            else if (r > 3.6 && r < 4.6) c.put(x, -1, z, "chiseled_deepslate");
            else if (x == 0 || z == 0 || Math.abs(x) == Math.abs(z))
                c.put(x, -1, z, r < 1.5 ? "polished_deepslate" : "chiseled_deepslate");
            if (r > 5.0 && r <= 6.4 && c.chance(4)) c.put(x, 0, z, "deepslate_tile_slab[type=bottom]");
        }
        // Replaces the disc's centre block under the altar.
        c.put(0, -1, 0, "reinforced_deepslate");
        c.put(0, 0, 0, "sh:binding_altar");
        // Four blackstone pillars at the corners of the stage.
        int[][] pillars = {{4, 4}, {-4, 4}, {4, -4}, {-4, -4}};
        for (int[] p : pillars) {
            for (int y = 0; y <= 4; y++) {
                c.put(p[0], y, p[1], y == 4 ? "chiseled_polished_blackstone"
                        : y == 0 ? "polished_blackstone_bricks" : "deepslate_brick_wall");
            }
            // Chains slanting inward from each capital, roots at the base,
            // a pustule on top.
            int sx = -Integer.signum(p[0]), sz = -Integer.signum(p[1]);
            for (int k = 1; k <= 3; k++) {
                c.put(p[0] + sx * k, 4 - k, p[1] + sz * k,
                        "iron_chain[axis=" + (k % 2 == 0 ? "x" : "z") + "]");
            }
            c.put(p[0] + (p[0] > 0 ? 1 : -1), 0, p[1], "mangrove_roots");
            c.put(p[0] + (p[0] > 0 ? 1 : -1), 1, p[1], "mangrove_roots");
            c.put(p[0], 0, p[1] + (p[1] > 0 ? 1 : -1), "mangrove_roots");
            c.put(p[0], 5, p[1], PUSTULE);
        }
        // Ward glyphs around the rim — decoration, not mechanics.
        for (int i = 0; i < 18; i++) {
            // Eighteen points on a 6.8-block circle, offset by 0.2 rad. Every third point is
            // skipped, and the air check keeps glyphs off the slabs and pillars already placed.
            double a = i * Math.PI * 2 / 18 + 0.2;
            int x = (int) Math.round(Math.cos(a) * 6.8);
            int z = (int) Math.round(Math.sin(a) * 6.8);
            // Keep the south walking lane (|x| <= 2 beyond the stage edge) clear.
            if (z > 4 && Math.abs(x) <= 2) continue;
            if (c.isAir(x, 0, z) && i % 3 != 0) c.put(x, 0, z, i % 2 == 0 ? PUSTULE : FLESH);
        }
        // Froglight posts behind the altar, each topped with a pustule.
        c.put(7, 0, -7, "verdant_froglight");
        c.put(-7, 0, -7, "verdant_froglight");
        c.put(7, 1, -7, PUSTULE);
        c.put(-7, 1, -7, PUSTULE);
        // Mangrove stalks rising from the rim, capped with flesh and moss.
        int[][] stalks = {{11, -8}, {-12, -6}, {-9, 10}, {10, 9}, {2, -13}};
        for (int[] s : stalks) {
            int[] col = L.column(s[0], s[1]);
            // The rim is ragged, so a listed stalk point can fall outside it. It is skipped rather
            // than left floating.
            if (col == null) continue;
            stalk(c, s[0], col[0] + 1, s[1], 6 + c.random().nextInt(4));
        }
        // This runs before the lane clearing, so that clearing also removes any growth or stalk
        // block in x -2..2, z 5..13. The clearing has to stay last.
        overgrow(c, L, 40);
        // The altar lectern, north of the altar.
        c.put(0, 0, -6, "lectern[facing=south]");
        // Clear the walking lane south of the stage.
        for (int x = -2; x <= 2; x++) for (int z = 5; z <= 13; z++) for (int y = 0; y <= 4; y++) c.put(x, y, z, "air");
    }

    /** Launch mark position on the ledge, {x, z}. */
    public static final int[] MARK = {4, 0};

    /**
     * The ledge: a small ragged deepslate platform with rot on its lip and
     * growth hanging below, a broken pillar with a chain, the launch mark,
     * and a cleared rift spot.
     */
    public static void drawLedge(Canvas c) {
        // The ledge uses only hash and noise with fixed seeds, never the canvas's chance draws, so
        // its shape is the same on every call.
        for (int x = -7; x <= 6; x++) for (int z = -5; z <= 4; z++) {
            double dx = (x + 0.5) / 6.3, dz = (z + 0.5) / 4.3;
            double jag = 0.22 * (hash(x, z, 811) - 0.5) + 0.18 * (noise(x * 0.6, z * 0.6, 812) - 0.5);
            // A superellipse of power 4, which gives a rounded rectangle with half-widths 6.3 and
            // 4.3 about (-0.5,-0.5). jag shifts the edge test by at most ±0.2.
            double e = Math.pow(Math.abs(dx), 4) + Math.pow(Math.abs(dz), 4);
            if (e > 1.0 + jag) continue;
            // e can exceed 1 by up to the jag, so t is clamped before the depth and lip tests use
            // it.
            double t = Math.min(1.0, e);
            String top;
            // The lip rots: more flesh/mud near the edge, sound deepslate inboard.
            if (t > 0.72 && hash(x, z, 813) < 0.5) top = hash(x, z, 814) < 0.4 ? FLESH : "mud";
            else if ((x + z) % 3 == 0 && Math.abs(z) <= 1 && x > -3 && x < 3) top = "chiseled_deepslate";
            else top = hash(x, z, 815) < 0.35 ? "cracked_deepslate_tiles"
                    : hash(x, z, 816) < 0.2 ? "polished_deepslate" : "deepslate_tiles";
            c.put(x, -1, z, top);
            // Rock hanging under each column, deeper toward the middle.
            int hang = 1 + (int) Math.round((1 - t) * (5 + 4 * noise(x * 0.4, z * 0.4, 817)));
            // hang runs from 1 at the lip to at most 10 mid-ledge, where t = 0 and the noise term
            // reaches 9. The first block below the floor is always deepslate or cobbled deepslate.
            for (int k = 1; k <= hang; k++) {
                double h = hash(x * 7 + k, z * 5 - k, 818);
                c.put(x, -1 - k, z, k == 1
                        ? (h < 0.5 ? "deepslate" : "cobbled_deepslate")
                        : (h < 0.3 ? FLESH : h < 0.55 ? "packed_mud" : h < 0.8 ? "rooted_dirt" : "mud"));
            }
            double rh = hash(x, z, 819);
            if (rh < 0.22) {
                // Roots go one below the lowest hanging block. Vines start there too and run 2 to
                // 6 long, 7 only when the hash is exactly 1.
                c.put(x, -2 - hang, z, "hanging_roots");
            } else if (rh < 0.34) {
                int len = 2 + (int) (hash(z, x, 820) * 5);
                for (int k = 1; k <= len; k++) {
                    c.put(x, -1 - hang - k, z, k == len ? "weeping_vines" : "weeping_vines_plant");
                }
            }
            // Sparse pustules on the rotten lip, clear of the mark and the rift.
            if (t > 0.6 && hash(x, z, 821) < 0.10 && Math.abs(x - MARK[0]) > 2 && Math.abs(x - LEDGE_RIFT[0]) > 1) {
                c.put(x, 0, z, PUSTULE);
            }
        }

        c.put(-5, 0, -3, "polished_blackstone_bricks");
        c.put(-5, 1, -3, "deepslate_brick_wall");
        c.put(-4, 0, -3, "cracked_polished_blackstone_bricks");
        // Loose slabs on the lip.
        c.put(0, 0, -4, "deepslate_tile_slab[type=bottom]");
        c.put(1, 0, 3, "deepslate_tile_slab[type=bottom]");
        // A chain hanging under the pillar corner.
        for (int k = 0; k <= 5; k++) c.put(-5, -2 - k, -4, "iron_chain[axis=y]");
        // Overwrites the floor at the pillar corner, directly above the chain that hangs from y -2
        // down to -7.
        c.put(-5, -1, -4, "polished_blackstone_bricks");

        // Launch mark: a flagstone pad with the air above it cleared.
        for (int x = MARK[0] - 1; x <= MARK[0] + 1; x++) {
            for (int z = MARK[1] - 1; z <= MARK[1] + 1; z++) {
                c.put(x, -1, z, x == MARK[0] && z == MARK[1]
                        ? "polished_deepslate" : "deepslate_tiles");
                for (int y = 0; y <= 6; y++) c.put(x, y, z, "air");
            }
        }
        // Rift spot: retile only where the floor is solid, clear the air above.
        for (int x = LEDGE_RIFT[0] - 1; x <= LEDGE_RIFT[0] + 1; x++) {
            for (int z = LEDGE_RIFT[1] - 1; z <= LEDGE_RIFT[1] + 1; z++) {
                // Only existing floor is retiled, so the rift spot never extends the ledge past
                // its ragged lip.
                if (!c.isAir(x, -1, z)) c.put(x, -1, z, "deepslate_tiles");
                for (int y = 0; y <= 6; y++) c.put(x, y, z, "air");
            }
        }
        // Placed last, because the pad loop above sets y 0..6 over the mark to air.
        c.put(MARK[0], 0, MARK[1], "sh:launch_mark");
    }

    /** Rift spot on the ledge, {x, z}, kept clear. */
    public static final int[] LEDGE_RIFT = {-4, 0};

    private static void stalk(Canvas c, int x, int y, int z, int h) {
        // Stems rise h blocks from y, with flesh every third block (i = 2, 5, ...). For h = 6 the
        // cap layer sits at y + 6.
        for (int i = 0; i < h; i++) c.put(x, y + i, z, i % 3 == 2 ? FLESH : "muddy_mangrove_roots");
        int top = y + h;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            // The cap is a diamond of Manhattan radius 3 inside the 5×5 square, with some cells
            // randomly left out. Cells within distance 1 of the centre are flesh, and only cells
            // at distance 2 or more can trail vines.
            if (Math.abs(dx) + Math.abs(dz) > 3 || c.chance(4)) continue;
            c.put(x + dx, top, z + dz, Math.abs(dx) + Math.abs(dz) <= 1 ? FLESH : "moss_block");
            if (Math.abs(dx) + Math.abs(dz) >= 2 && c.chance(2)) {
                int len = 1 + c.random().nextInt(4);
                for (int k = 1; k <= len; k++) {
                    c.put(x + dx, top - k, z + dz, k == len ? "weeping_vines" : "weeping_vines_plant");
                }
            }
        }
        c.put(x, top + 1, z, PUSTULE);
    }

    /**
     * The ruined city street: a concrete lane with kerbs, a torn-open shop
     * block with the city chest and lectern, wrecked cars, a barricade and
     * street furniture.
     */
    private static void drawStreet(Canvas c) {
        Lump L = CITY_L;
        int cy = CITY[1];
        body(c, L, (cc, x, z, t) -> {
            // The lane: cracked asphalt with a centre line and a crossing.
            if (x >= 51 && x <= 57) {
                double n = fbm(x * 0.4, z * 0.4, 77);
                if (n > 0.72) return FLESH;
                // floorMod keeps the dashes two on, two off across negative z, where % would give
                // negative remainders.
                if (x == 54 && Math.floorMod(z, 4) < 2) return "yellow_concrete";
                if (z >= -12 && z <= -10 && Math.floorMod(x, 2) == 0) return "white_concrete";
                return n < 0.25 ? "gray_concrete_powder"
                        : c.chance(9) ? "cracked_polished_blackstone_bricks"
                        : "black_concrete";
            }
            if (x >= 47 && x <= 50 || x >= 58 && x <= 60) return c.chance(6)
                    ? "cracked_stone_bricks" : "smooth_stone";
            return rotTop(cc, x, z, t, 41);
        });
        // Kerbs along the lane where the ground sits at street level.
        for (int z = -22; z <= 14; z++) for (int x : new int[]{50, 58}) {
            int[] col = L.column(x, z);
            // Kerbs go only where the top sits exactly at street level. Off the plateau the noisy
            // top can sit a block or two away, and a kerb there would float or sink.
            if (col != null && col[0] == cy) c.put(x, cy, z, "smooth_stone");
        }
        // The shop block: brick walls up to three storeys, torn away
        // toward the back.
        int x0 = 61, x1 = 70, z0 = -14, z1 = 2;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            int[] col = L.column(x, z);
            if (col == null) continue;
            boolean wall = x == x0 || z == z0 || z == z1;
            c.put(x, cy, z, (x + z) % 2 == 0 ? "white_terracotta" : "light_gray_terracotta");
            for (int y = cy + 1; y <= cy + 14; y++) {
                // Each storey is five rows: rows 0..3 are the room and row 4 is the floor band.
                // Going up to cy + 14 reaches rows 0..3 of storey 2.
                int storey = (y - cy - 1) / 5, inStorey = (y - cy - 1) % 5;
                // Ragged torn profile, lower toward the back.
                double tear = 14 - (x - x0) * 1.3 - Math.max(0, z - z0 - 8) * 1.1
                        + 3 * (noise(x * 0.5, z * 0.5, 91) - 0.5);
                // tear is about 14 at the shopfront. It loses 1.3 per block eastward and 1.1 per
                // block past z0 + 8. At x = 70, z ≤ -6 it is 14 - 11.7 = 2.3 ± 1.5, so the back
                // stands at most three blocks high.
                if (y - cy > tear) continue;
                if (wall) {
                    boolean window = inStorey >= 1 && inStorey <= 3
                            && (x == x0 ? Math.floorMod(z, 4) != 0 : Math.floorMod(x, 3) != 0);
                    // Ground-floor shopfront: broken grey panes, a doorway
                    // at z = -6.
                    boolean shopFront = storey == 0 && x == x0 && z > z0 + 1 && z < z1 - 1;
                    // Row 0 of the shopfront is never filled, and at z = -6 row 1 stays open too,
                    // leaving a two-high doorway. Elsewhere panes go in on some draws only, and
                    // the rest of the front stays broken open.
                    if (shopFront && inStorey <= 3) {
                        if (!(z == -6 && inStorey <= 1) && inStorey >= 1 && c.chance(3))
                            c.put(x, y, z, "gray_stained_glass_pane");
                    } else if (window && storey > 0) {
                        if (c.chance(4)) c.put(x, y, z, "glass_pane");
                    } else {
                        c.put(x, y, z, inStorey == 4 ? "stone_bricks"
                                : c.chance(7) ? "mossy_stone_bricks" : "bricks");
                    }
                } else if (inStorey == 4 && noise(x * 0.6, z * 0.6, 92 + storey) > 0.35) {
                    c.put(x, y, z, "dark_oak_planks"); // patched floors show through
                }
            }
        }
        // A shop counter with a specimen jar on it.
        for (int z = -12; z <= -9; z++) {
            c.put(66, cy + 1, z, "stripped_dark_oak_wood");
            c.put(66, cy + 2, z, z == -10 ? "sh:specimen_jar_seed" : "air");
        }
        // Shelving and barrels along the back wall, with a gap at z -6..-5.
        for (int z = -13; z <= 1; z++) {
            if (z == -6 || z == -5) continue; c.put(70, cy + 1, z, z % 3 == 0 ? "chiseled_bookshelf" : "barrel[facing=west]"); c.put(70, cy + 2, z, z % 2 == 0 ? "decorated_pot" : "air");
        }
        // Placed after the counter loop, which sets cy + 2 along the counter to air.
        c.put(66, cy + 2, -11, "lantern[hanging=false]");
        // These must match CHESTS and LECTERNS: with cy = 2 the chest lands at (68, 3, -11) and
        // the lectern at (64, 3, -6).
        c.put(68, cy + 1, -11, "chest[facing=west]"); // the city chest
        c.put(64, cy + 1, -6, "lectern[facing=west]");
        c.put(65, cy + 4, -4, "lantern[hanging=true]");
        c.put(65, cy + 5, -4, "iron_chain");

        // Pustules and moss scattered over the shop floor.
        for (int i = 0; i < 26; i++) {
            int x = 62 + c.random().nextInt(9);
            int z = -13 + c.random().nextInt(15);
            // Only on air, so the scatter never replaces the counter, shelves or chest.
            if (c.isAir(x, cy + 1, z)) c.put(x, cy + 1,
                    z, c.chance(3) ? PUSTULE : "moss_carpet");
        }
        car(c, 53, cy + 1, -1, false); // shoved aside in the lane
        car(c, 54, cy + 1, -16, true);
        // A bent lamp post over the lane.
        for (int y = 1; y <= 5; y++) c.put(48, cy + y, -9, "iron_bars");
        c.put(49, cy + 5, -9, "iron_bars");
        c.put(50, cy + 5, -9, "iron_bars");
        c.put(51, cy + 4, -9, "lantern[hanging=true]");
        // A glazed shelter with a bench, and a traffic light.
        for (int z = 2; z <= 5; z++) { c.put(47, cy + 3, z, "smooth_stone_slab[type=bottom]"); c.put(46, cy + 1, z, "glass_pane"); c.put(46, cy + 2, z, z == 4 ? "air" : "glass_pane"); c.put(47, cy + 1, z, "dark_oak_stairs[facing=west]"); }
        c.put(47, cy + 1, 1, "iron_bars"); c.put(47, cy + 2, 1, "iron_bars"); c.put(47, cy + 1, 6, "iron_bars"); c.put(47, cy + 2, 6, "iron_bars"); c.put(49, cy + 1, -2, "red_nether_brick_wall");
        for (int y = 1; y <= 4; y++) c.put(59, cy + y, -15, "iron_bars"); c.put(59, cy + 5, -15, "black_concrete");
        c.put(59, cy + 6, -15, "black_concrete"); c.put(58, cy + 5, -15, "red_stained_glass"); c.put(58, cy + 6, -15, "lime_stained_glass");
        int[][] stalks = {{56, 7}, {52, -21}, {45, -14}};
        for (int[] s : stalks) {
            int[] col = L.column(s[0], s[1]);
            if (col != null) stalk(c, s[0], col[0] + 1, s[1], 5 + c.random().nextInt(3));
        }
        overgrow(c, L, 50);
    }

    /** A wrecked car, five blocks long along z; {@code roof} draws it
     * upside down. */
    private static void car(Canvas c, int x, int y, int z, boolean roof) {
        // x is the middle of the three-wide body, which runs from z to z + 4. Upright: chassis at
        // y, cabin glass at y + 1, roof at y + 2, and wheels replacing the chassis corners. Upside
        // down: chassis at y + 1 with the wheels above at y + 2, cabin at y, and roof at y - 1
        // without its middle block.
        String body = roof ? "red_concrete" : "light_gray_concrete";
        for (int dz = 0; dz < 5; dz++) for (int dx = -1; dx <= 1; dx++) {
            int by = roof ? y + 1 : y;
            c.put(x + dx, by, z + dz, body);
            boolean cabin = dz >= 1 && dz <= 3;
            // Cabin walls and shattered glass.
            if (cabin) {
                int wy = roof ? y : y + 1;
                boolean edge = dx != 0 || dz == 1 || dz == 3;
                c.put(x + dx, wy, z + dz, edge ? (c.chance(3) ? "air"
                        : "black_stained_glass") : "air");
                int ry = roof ? y - 1 : y + 2;
                if (!roof || dz != 2) c.put(x + dx, ry, z + dz, body);
            }
        }
        // Wheels.
        int wy = roof ? y + 2 : y - 1;
        for (int dz : new int[]{0, 4}) {
            c.put(x - 1, roof ? wy : y, z + dz, "coal_block");
            c.put(x + 1, roof ? wy : y, z + dz, "coal_block");
        }
        c.put(x, roof ? y + 2 : y + 3, z + 2, PUSTULE);
        c.put(x - 1, roof ? y + 3 : y + 1, z + 4, "moss_carpet");
    }

    /**
     * The lab station: a tiled pad with broken white walls, lab benches,
     * a burst containment tank with flesh spilling out, the lab chest and
     * lectern.
     */
    private static void drawStation(Canvas c) {
        Lump L = LAB_L;
        int cy = LAB[1];
        int x0 = -66, x1 = -48, z0 = -1, z1 = 17;
        body(c, L, (cc, x, z, t) -> {
            // The lab floor: checked tiles with a hazard stripe at z 4-5.
            if (x >= x0 && x <= x1 && z >= z0 && z <= z1) {
                if (fbm(x * 0.35, z * 0.35, 55) > 0.74) return FLESH;
                if (z != 4 && z != 5) {
                    // The checkerboard uses the parity of floorMod(x) + floorMod(z), which stays
                    // regular across negative coordinates.
                    return (Math.floorMod(x, 2) + Math.floorMod(z, 2)) % 2 == 0 ? "white_concrete"
                            : "light_gray_concrete";
                }
                return Math.floorMod(x, 2) == 0 ? "yellow_concrete" : "black_concrete";
            }
            return rotTop(cc, x, z, t, 51);
        });
        // Broken perimeter walls, low on the west, with a gap in the east wall.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
            // Wall columns off the rim are skipped, and so are z 2..4 on the east side, which
            // leaves the gap.
            if (!wall || L.column(x, z) == null || (x == x1 && z >= 2 && z <= 4)) continue;
            // h is 1 to 5, and the west wall's 0.4 factor caps it at 1 + round(1.6) = 3. The
            // window row at cy + 2 appears only where h is at least 2.
            int h = 1 + (int) Math.round(4 * noise(x * 0.4, z * 0.4, 61) * (x == x0 ? 0.4 : 1.0));
            for (int y = cy + 1; y <= cy + h; y++) {
                boolean window = y == cy + 2 && (z == z1 || z == z0) && Math.floorMod(x, 3) == 0;
                c.put(x, y, z, window ? (c.chance(2) ? "white_stained_glass_pane" : "air")
                        : y == cy + h ? "light_gray_concrete" : "white_concrete");
            }
        }
        // Lab benches with brewing stands and specimen jars.
        for (int[] b : new int[][]{{-62, 9}, {-62, 13}, {-52, 13}}) {
            for (int dx = 0; dx < 5; dx++) {
                c.put(b[0] + dx, cy + 1, b[1], dx % 4 == 0 ? "iron_bars" : "air");
                c.put(b[0] + dx, cy + 2, b[1], "polished_andesite_slab[type=bottom]");
            }
            // The stand and jars replace the middle three slabs, between the iron-bar legs at dx 0
            // and 4.
            c.put(b[0] + 1, cy + 2, b[1], "brewing_stand");
            c.put(b[0] + 2, cy + 2, b[1], "sh:specimen_jar_eye");
            c.put(b[0] + 3, cy + 2, b[1], "sh:specimen_jar_hand");
        }
        // Barrels and seed jars along the north wall.
        for (int x = -64; x <= -50; x += 2) {
            c.put(x, cy + 1, 0, "barrel[facing=south]");
            c.put(x + 1, cy + 1, 0, "sh:specimen_jar_seed");
        }
        c.put(-65, cy + 1, 15, "crafter[orientation=east_up]");
        c.put(-65, cy + 2, 15, "observer[facing=east]");
        c.put(-65, cy + 1, 12, "observer[facing=east]");
        c.put(-65, cy + 2, 12, "black_stained_glass");
        c.put(-49, cy + 1, 16, "blast_furnace[facing=west]");
        // The burst containment tank: a flesh core in a broken glass ring,
        // intact only on its west side.
        int tx = -57, tz = 5;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            double r = Math.hypot(dx, dz);
            // r < 1.6 picks the 3×3 core. The band 1.6..2.5 is the ring around it minus its four
            // corners, which lie 2.83 out.
            if (r < 1.6) {
                c.put(tx + dx, cy + 1, tz + dz, FLESH);
                c.put(tx + dx, cy + 2, tz + dz, r < 0.5 ? FLESH : "air");
            } else if (r < 2.5) {
                c.put(tx + dx, cy + 1, tz + dz, "iron_block");
                for (int y = 2; y <= 5; y++) {
                    // West of centre the glass stays up to cy + 4. East of it some blocks are
                    // cleared and the rest left as they were. cy + 5 is always air.
                    if (dx < 0 || c.chance(2) || y > 4) {
                        c.put(tx + dx, cy + y, tz + dz, dx < 0 && y <= 4 ? "light_blue_stained_glass_pane" : "air");
                    }
                }
                c.put(tx + dx, cy + 6, tz + dz, dx < 0 ? "iron_block" : "air");
            }
        }
        // The stalk rises from the core's top flesh at cy + 2, with stems up to cy + 6 and its cap
        // at cy + 7.
        stalk(c, tx, cy + 3, tz, 4);

        // Flesh spilling east out of the tank.
        for (int i = 0; i < 40; i++) {
            int x = tx + 1 + c.random().nextInt(9), z = tz - 2 + c.random().nextInt(5);
            // Only where the row above the floor is empty, so the tank's iron base and the bench
            // legs keep their floor.
            if (c.isAir(x, cy + 1, z)) {
                c.put(x, cy, z, FLESH);
                if (c.chance(3)) c.put(x, cy + 1, z, PUSTULE);
            }
        }
        // These must match CHESTS and LECTERNS: with cy = -2 they are (-61, -1, 2) and (-54, -1,
        // 13).
        c.put(-61, cy + 1, 2, "chest[facing=east]");
        c.put(-54, cy + 1, 13, "lectern[facing=north]");

        c.put(-60, cy + 5, 6, "sea_lantern");
        c.put(-52, cy + 4, 11, "sea_lantern");
        overgrow(c, L, 45);
    }

    /** The shelter: a buried concrete room under the bunker island, reached
     * by a stair passage from the north, with bunks, a barrel larder, a
     * table, a note block and jukebox, the shelter chest and lectern. */
    private static void shelter(Canvas c) {
        Lump L = BUNKER_L;
        int cy = BUNKER[1];
        body(c, L, (cc, x, z, t) -> rotTop(cc, x, z, t, 61));

        // The concrete room, three blocks below the surface, with two
        // light wells through its roof.
        int x0 = -14, x1 = 2, z0 = -66, z1 = -55, fy = cy - 3;
        // With cy = -7 the floor is at fy - 1 = -11, the air runs from -10 to -8, and the roof is
        // at cy. Every room column lies within 10 blocks of the bunker centre, inside its 11-block
        // plateau, so the roof replaces the surface exactly. The roof holes must stay centred on
        // the root columns at (-9, -58) and (-2, -63).
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
            c.put(x, fy - 1, z, "polished_andesite");
            for (int y = fy; y <= cy; y++) {
                if (wall) c.put(x, y, z, c.chance(6) ? "cracked_stone_bricks" : "gray_concrete");
                else if (y == cy) {
                    boolean hole = Math.hypot(x + 9, z + 58) < 2.2
                            || Math.hypot(x + 2, z + 63) < 1.5;
                    c.put(x, y, z, hole ? "air" : "gray_concrete");
                }
                else c.put(x, y, z, "air");
            }
        }
        // North passage: stair treads climbing out of the room, walled on
        // both sides.
        for (int k = 1; k <= 4; k++) {
            // Treads climb one block per step northward. With fy = -10 they sit at y -11, -10, -9
            // and -8 for z -67..-70, the first level with the room floor. The air above each tread
            // runs to cy + 2, cutting through the surface.
            int z = z0 - k, step = fy - 2 + k;
            for (int x = -6; x <= -4; x++) {
                for (int y = step + 1; y <= cy + 2; y++) c.put(x, y, z, "air");
                c.put(x, step, z, "polished_andesite_stairs[facing=north]");
                for (int y = step - 1; y >= fy - 1; y--) c.put(x, y, z, "polished_andesite");
            }
            for (int y = step; y <= cy; y++) { c.put(-7, y, z, "gray_concrete"); c.put(-3, y, z, "gray_concrete"); }
        }
        // The open iron door into the passage.
        c.put(-5, fy, z0, "air"); c.put(-5, fy + 1, z0, "air");
        c.put(-4, fy, z0, "iron_door[facing=north,half=lower,hinge=left,open=true]");
        c.put(-4, fy + 1, z0, "iron_door[facing=north,half=upper,hinge=left,open=true]");
        c.put(-6, fy, z0, "air"); c.put(-6, fy + 1, z0, "air");
        // Three bunk beds along the west wall.
        for (int[] b : new int[][]{{-13, -64}, {-13, -61}, {-13, -58}}) {
            c.put(b[0], fy, b[1], "white_wool");
            c.put(b[0] + 1, fy, b[1], "white_wool");
            c.put(b[0], fy + 1, b[1], "spruce_slab[type=bottom]");
            c.put(b[0], fy + 2, b[1], "white_wool");  // upper bunk over the lower
            c.put(b[0] + 1, fy + 2, b[1], "white_wool");
            c.put(b[0] + 1, fy + 1, b[1], "spruce_slab[type=bottom]");
        }
        // Larder: barrels along the east wall.
        for (int z = -65; z <= -56; z += 2) {
            c.put(1, fy, z, "barrel[facing=west]");
            c.put(1, fy + 1, z, z % 4 == 0 ? "barrel[facing=up]" : "air");
        }
        // A table with a lantern.
        c.put(-7, fy, -58, "spruce_fence"); c.put(-7, fy + 1, -58, "spruce_pressure_plate");
        c.put(-6, fy, -58, "spruce_fence"); c.put(-6, fy + 1, -58, "lantern[hanging=false]");
        // Note block and jukebox, with a lightning rod column up through the roof.
        c.put(-1, fy, -64, "smooth_stone"); c.put(-1, fy + 1, -64, "note_block"); c.put(0, fy + 1, -64, "jukebox");
        c.put(-1, fy + 2, -64, "lightning_rod");
        c.put(-1, cy, -64, "lightning_rod"); c.put(-1, cy + 1, -64, "lightning_rod");
        // Roots growing down through the two light wells.
        for (int[] h : new int[][]{{-9, -58}, {-2, -63}}) {
            for (int y = fy; y < cy; y++) c.put(h[0], y, h[1], y == fy ? FLESH
                    : c.chance(3) ? "muddy_mangrove_roots" : "mangrove_roots");
            c.put(h[0] + 1, fy, h[1], PUSTULE);
        }
        c.put(-8, fy + 2, -60, "lantern[hanging=true]");
        // These must match CHESTS and LECTERNS: fy = -10 gives (-11, -10, -63) and (-2, -10, -64).
        c.put(-11, fy, -63, "chest[facing=east]");
        c.put(-2, fy, -64, "lectern[facing=south]");
        overgrow(c, L, 42);
    }

    /** The road to the city: a sagging three-wide strip of asphalt along
     * fixed z, with roots below, and a gap a third of the way along on
     * longer spans. */
    private static void drawRoad(Canvas c, int x0, int y0, int z, int x1, int y1) {
        int n = Math.abs(x1 - x0);
        int step = Integer.signum(x1 - x0);
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            // The sag peaks at mid-span, 5.6 × 0.25 = 1.4 blocks below the straight line between
            // the rims.
            int y = (int) Math.round(y0 + (y1 - y0) * t - 5.6 * t * (1 - t));
            int x = x0 + i * step;
            // Spans longer than 12 lose two columns at n/3. For n = 21 those are i = 7 and 8.
            boolean gap = (i == n / 3 || i == n / 3 + 1) && n > 12;
            if (gap) continue;
            for (int dz = -1; dz <= 1; dz++) {
                String top = dz == 0 && Math.floorMod(i, 4) < 2 ? "yellow_concrete"
                        : c.chance(5) ? "cracked_polished_blackstone_bricks" : "black_concrete";
                c.put(x, y, z + dz, top);
                c.put(x, y - 1, z + dz, c.chance(3) ? "muddy_mangrove_roots" : "packed_mud");
            }
            if (c.chance(2)) {
                int len = 2 + c.random().nextInt(4);
                for (int k = 2; k < 2 + len; k++) {
                    c.put(x, y - k, z + (c.chance(2) ? -1 : 1), "mangrove_roots");
                }
            }
            if (c.chance(6)) {
                c.put(x, y + 1, z + (c.chance(2) ? -1 : 1), PUSTULE);
            }
        }
    }

    /** The duct to the lab: a sagging two-wide copper grate walkway along
     * fixed z, railed with iron bars. */
    private static void drawDuct(Canvas c, int x0, int y0, int z, int x1, int y1) {
        int n = Math.abs(x1 - x0);
        int step = Integer.signum(x1 - x0);
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            // The sag is at most 1 block, at mid-span (4.0 × 0.25).
            int y = (int) Math.round(y0 + (y1 - y0) * t - 4.0 * t * (1 - t));
            int x = x0 + i * step;
            c.put(x, y, z, "waxed_oxidized_copper_grate");
            c.put(x, y, z + 1, "waxed_oxidized_copper_grate");
            c.put(x, y - 1, z, "waxed_weathered_cut_copper");
            c.put(x, y - 1, z + 1, "waxed_weathered_cut_copper");
            c.put(x, y + 1, z - 1, "iron_bars");
            c.put(x, y + 1, z + 2, "iron_bars");
            if (c.chance(5)) {
                c.put(x, y - 2, z + (c.chance(2) ? 0 : 1), "weeping_vines");
            }
            if (c.chance(9)) {
                c.put(x, y + 1, z + (c.chance(2) ? 0 : 1), PUSTULE);
            }
        }
    }

    /** Root-knot stepping stones between two {x, y, z} ends, roughly
     * {@code every} blocks apart and jittered sideways, with enough steps
     * to climb the height difference. */
    private static void drawKnots(Canvas c, double[][] line, double every, int seed) {
        double[] a = line[0];
        double[] b = line[1];
        double len = Math.hypot(b[0] - a[0], b[2] - a[2]);
        // Enough stones that each rises at most one block above the last. With a 12-block span and
        // a 6-block climb this is max(round(12 / 3.2) = 4, 6 + 1 = 7) = 7 intervals, so stones go
        // at i = 1..6. The two ends are the island rims themselves and get no knot.
        int n = Math.max(Math.max(1, (int) Math.round(len / every)), (int) Math.ceil(Math.abs(b[1] - a[1])) + 1);
        // A fixed seed rather than the canvas draws, so the span lays out the same however much
        // randomness the islands used. Jitter, size and each knot's blocks are drawn from it in
        // that order, so reordering them moves every later stone.
        Random r = new Random(seed);
        // Unit vector perpendicular to the span, for the sideways jitter.
        double sx = -(b[2] - a[2]) / len;
        double sz = (b[0] - a[0]) / len;
        for (int i = 1; i < n; i++) {
            double t = (double) i / n;
            double side = (r.nextDouble() - 0.5) * 1.4;
            int x = (int) Math.round(a[0] + (b[0] - a[0]) * t + sx * side);
            int z = (int) Math.round(a[2] + (b[2] - a[2]) * t + sz * side);
            int y = (int) Math.round(a[1] + (b[1] - a[1]) * t);
            knot(c, x, y, z, r.nextInt(3) == 0 ? 2 : 1, r);
        }
    }

    /** One root knot: a small disc topped with roots or flesh, deepest at
     * the middle, sometimes trailing a vine. */
    private static void knot(Canvas c, int cx, int cy, int cz, int size, Random r) {
        for (int x = -size; x <= size; x++) for (int z = -size; z <= size; z++) {
            double d = Math.hypot(x, z);
            if (d > size + 0.45) continue;
            // Depth falls off from the centre. A size-1 knot reaches 2 below its top at the
            // middle, 1 at the edges, and at the corners keeps only the top block, since
            // round(0.42) = 0. A size-2 knot reaches 4 below its top.
            int depth = (int) Math.round((size - d) * 1.4 + 1);
            for (int y = 0; y >= -depth; y--) {
                c.put(cx + x, cy + y, cz + z,
                        y == 0 ? (r.nextInt(3) == 0 ? FLESH : "muddy_mangrove_roots")
                                : "mangrove_roots");
            }
            if (r.nextInt(4) == 0) {
                c.put(cx + x, cy - depth - 1, cz + z, "weeping_vines");
            }
        }
    }
}
