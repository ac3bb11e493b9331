/*
 * Builds the Meridian site by writing block names into a Canvas at fixed offsets around the
 * origin, one method per area, called in sequence from draw. Each step overwrites whatever an
 * earlier step put in the same cell, so the order in draw matters. hall clears its volume after
 * block has built walls and roof, and the ring, cell, coils and gallery are then set into that
 * cleared space. damage runs last because it only drops clutter into cells still air. One long
 * seed from the canvas's Random feeds every noise lookup, and the same Random is also drawn from
 * directly, so adding or moving any random call shifts every later choice for a given seed.
 */
package net.zensalio.worldgen;

import java.util.Random;

/**
 * The Meridian site: a car park in front of a single-storey lab block,
 * with a tall hall in the middle holding the reactor ring, cell, coils
 * and gallery, plus a plant yard, a water tank and a radio mast.
 */
public final class MeridianBlueprint {
    private MeridianBlueprint() {
    }

    /**
     * HALF_X bounds the site square: the ground drawn in carPark spans -25 to 25 and the plant
     * units reach x 25, all inside ±26. FRONT and BACK are that bound on -z and +z, and UP 22 sits
     * just above the aviation light at y 21.
     */
    public static final int HALF_X = 26;
    public static final int FRONT = -HALF_X;
    public static final int BACK = HALF_X;
    public static final int UP = 22;
    public static final int DOWN = 0;

    /**
     * Inclusive box corners. BH is the block's wall height and equals HH - 7, the top that block()
     * uses for the shell and the ceiling lights.
     */
    static final int BX0 = -22, BX1 = +22, BZ0 = -10, BZ1 = +22, BH = 7;   // the building block
    /**
     * The hall sits one cell inside the wing partitions at x ±12 and the hall front wall at z -3.
     * Its back edge at z 21 is one in from the block's back wall, and HH is twice the block's
     * height.
     */
    static final int HX0 = -11, HX1 = +11, HZ0 = -2, HZ1 = +21, HH = 14;   // the hall

    // ring centre and radius
    public static final int RCX = 0, RCZ = 10, RING = 8;

    /**
     * Chest position at floor level in the middle of the cell; cell() also puts a liner one below
     * it and an end rod three above.
     */
    public static final int[] CORE = {RCX, 0, RCZ};               // reactor chest
    /**
     * Four coil columns at ±5 on both axes from the ring centre, about 7.07 away, so the ring's
     * band at radius 8 ± 0.6 misses them. The middle value 4 is the height of the lightning rod
     * that caps each column.
     */
    public static final int[][] COILS = {{RCX - 5, 4, RCZ - 5}, {RCX + 5, 4, RCZ - 5},
            {RCX - 5, 4, RCZ + 5}, {RCX + 5, 4, RCZ + 5}};
    /**
     * Sits in the east wing's reading room behind the partition at z 7; eastWing places its seat,
     * shelves and plant relative to it.
     */
    public static final int[] NOTES = {17, 0, 17};                 // notes lectern
    /**
     * Stands on the gallery grating at y 4, hence y 5.
     */
    public static final int[] TESTLOG = {0, 5, 20};                // test-log lectern

    public static void draw(Canvas c) {
        Random r = c.random();
        // Drawn once so all noise lookups share one field. The y arguments 7, 40, 50 and 51 and
        // the z + 50 shift make different features sample different points of it.
        long seed = r.nextLong();

        carPark(c, r, seed);
        block(c, r, seed);
        lobby(c, r);
        westWing(c, r);
        eastWing(c, r);
        hall(c, r, seed);
        ring(c);
        cell(c);
        coils(c);
        gallery(c);
        plant(c, r);
        mast(c);
        damage(c, r, seed);
    }

    // ── ground and car park ──────────────────────────────────────────

    static void carPark(Canvas c, Random r, long seed) {
        for (int x = -25; x <= 25; x++) {
            for (int z = -25; z <= 25; z++) {
                // Halving x and z with >> makes each 2 by 2 patch share one noise value, and >>
                // rounds down, so x -1 and -2 both map to -1. The value then picks grass below
                // 0.55, coarse dirt to 0.75, gravel to 0.9 and blight turf above.
                float n = EndDraw.noise(seed, x >> 1, 0, z >> 1);
                c.put(x, -1, z, n < 0.55f ? "grass_block"
                        : n < 0.75f ? "coarse_dirt"
                        : n < 0.9f ? "gravel" : "sh:blight_turf");
            }
        }
        for (int x = -24; x <= 24; x++) {          // bay striping
            for (int z = -25; z <= -12; z++) {
                // floorMod keeps the five-block spacing regular across negative x, so lines fall
                // on x -20, -15 … 20. Leaving z -20 to -17 unmarked gives a driving aisle between
                // the two rows of bays.
                boolean line = Math.floorMod(x, 5) == 0 && (z <= -21 || z >= -16);
                c.put(x, -1, z, line ? "white_concrete"
                        : EndDraw.noise(seed, x, 7, z) < 0.1f ? "cracked_stone_bricks" : "gray_concrete");
            }
        }
        for (int z = -11; z <= -11; z++) {
            c.fill(-3, -1, z, 3, -1, z, "smooth_stone");   // path to the front door
        }
        for (int x = -20; x <= 20; x += 10) {      // lamp posts, some fallen over
            int z = -18;
            // Each of the five posts at x -20 to 20 takes one draw. A roll of 0 out of four lays
            // it flat along +x for five cells at ground level; otherwise it stands five high with
            // a light on top at y 5.
            if (r.nextInt(4) == 0) {
                c.fill(x, 0, z, x + 4, 0, z, "andesite_wall");
            } else {
                c.fill(x, 0, z, x, 4, z, "andesite_wall");
                c.put(x, 5, z, "sh:lab_light[lit=true]");
            }
        }
        for (int[] p : new int[][]{{-17, -23}, {-7, -23}, {12, -23}, {17, -14}, {-12, -14}}) {
            // Each of the five spots takes one draw and keeps its car on a roll of 1 or 2.
            if (r.nextInt(3) > 0) c.put(p[0], 0, p[1], "sh:car_body");
        }
        c.fill(-5, 0, -24, 5, 2, -24, "smooth_quartz");    // entrance sign
        c.fill(-5, 1, -25, 5, 1, -25, "purple_concrete");
        c.fill(-5, 3, -24, 5, 3, -24, "smooth_quartz_slab[type=bottom]");
        c.put(-6, 0, -24, "sea_lantern");
        c.put(6, 0, -24, "sea_lantern");
    }

    // ── the building block (x ±22, z -10..22, y 0..7) ────────────────

    static void block(Canvas c, Random r, long seed) {
        // The shell spans y 0 to HH - 7, which is 7. The next line retiles y -1 under the
        // footprint, replacing the car-park ground there, and the slab roof goes at y 8.
        EndDraw.room(c, BX0, 0, BZ0, BX1, HH - 7, BZ1, "white_concrete");
        c.fill(BX0, -1, BZ0, BX1, -1, BZ1, "sh:lab_tile");
        c.fill(BX0, HH - 6, BZ0, BX1, HH - 6, BZ1, "smooth_quartz_slab[type=bottom]");

        for (int x = BX0 + 1; x < BX1; x++) {      // purple frieze + glass bays, long walls
            for (int z : new int[]{BZ0, BZ1}) {
                c.put(x, 1, z, "purple_terracotta");
                // Positions that are multiples of 4 keep solid wall as mullions. The rest get
                // panes at y 2 to 4, with noise under 0.3 knocking a pane out to air; e.g. x 8
                // stays wall and x 9 gets glass unless its noise is low.
                if (Math.floorMod(x, 4) != 0) {
                    for (int y = 2; y <= 4; y++) {
                        c.put(x, y, z, EndDraw.noise(seed, x, y, z) < 0.3f
                                ? "air" : "light_blue_stained_glass_pane");
                    }
                }
            }
        }
        for (int z = BZ0 + 1; z < BZ1; z++) {      // the same on the short walls
            for (int x : new int[]{BX0, BX1}) {
                c.put(x, 1, z, "purple_terracotta");
                if (Math.floorMod(z, 4) != 0) {
                    for (int y = 2; y <= 4; y++) {
                        c.put(x, y, z, EndDraw.noise(seed, x, y, z + 50) < 0.3f
                                ? "air" : "light_blue_stained_glass_pane");
                    }
                }
            }
        }

        // Cut after the windows so the five-wide, four-high opening at x -2..2 replaces any glass
        // there.
        c.fill(-2, 0, BZ0, 2, 3, BZ0, "air");        // front door

        // porch: a slab roof on quartz pillars
        c.fill(-4, 4, BZ0 - 3, 4, 4, BZ0 - 1, "smooth_quartz_slab[type=bottom]");
        c.put(-4, 0, BZ0 - 3, "quartz_pillar");
        c.fill(-4, 0, BZ0 - 3, -4, 3, BZ0 - 3, "quartz_pillar");
        c.fill(4, 0, BZ0 - 3, 4, 3, BZ0 - 3, "quartz_pillar");

        for (int z = BZ0 + 1; z < BZ1; z++) {      // wing partitions, open in front of the hall
            for (int y = 0; y < HH - 7; y++) {
                // Partitions at x -12 and 12 are wall from z -2 back. The front cells z -9 to -3
                // are set to air, leaving the lobby open across its width.
                c.put(BX0 + 10, y, z, z >= HZ0 ? "white_concrete" : "air");
                c.put(BX1 - 10, y, z, z >= HZ0 ? "white_concrete" : "air");
            }
        }
        // Closes the hall's front at z -3 between the partitions, so the lobby stops there.
        for (int x = HX0; x <= HX1; x++) {         // hall front wall
            for (int y = 0; y < HH - 7; y++) {
                c.put(x, y, BZ0 + 7, "white_concrete");
            }
        }
        // Two-wide, three-high doorways at z 4..5 and 16..17 through each partition link the wings
        // to the hall.
        for (int[] d : new int[][]{{BX0 + 10, 4}, {BX0 + 10, 16}, {BX1 - 10, 4}, {BX1 - 10, 16}}) {
            c.fill(d[0], 0, d[1], d[0], 2, d[1] + 1, "air");
        }
        // Three-wide doorway from the lobby into the hall at x -1..1.
        c.fill(-1, 0, BZ0 + 7, 1, 2, BZ0 + 7, "air");

        for (int x = BX0 + 3; x < BX1; x += 6) {   // ceiling lights outside the hall
            for (int z = BZ0 + 3; z < BZ1; z += 6) {
                // Lights sit on a 6-block grid from x -19 and z -7. A point is skipped when it
                // falls inside the hall's footprint widened by one, unless it lies in front of the
                // hall wall at z < -3; e.g. (-1, 5) is skipped and (-1, -7) kept.
                if (x < HX0 - 1 || x > HX1 + 1 || z < BZ0 + 7) {
                    c.put(x, BH, z, "sh:lab_light[lit=true]");
                }
            }
        }
    }

    // ── the lobby ────────────────────────────────────────────────────

    static void lobby(Canvas c, Random r) {
        for (int x = -4; x <= 4; x++) {
            // The seat at x 0 is left empty, leaving a gap in the middle of the row.
            c.put(x, 0, HZ0 - 4, x == 0 ? "air" : "sh:lab_bench[facing=north]");
        }
        c.put(-5, 0, HZ0 - 6, "potted_dead_bush");
        c.put(5, 0, HZ0 - 6, "potted_dead_bush");
        c.put(-8, 0, HZ0 - 2, "potted_dead_bush");
        c.fill(-3, 3, HZ0 - 2, 3, 3, HZ0 - 2, "purple_concrete");
        c.put(-1, 0, HZ0 - 2, "oak_stairs[facing=east]");
        c.put(-2, 0, HZ0 - 7, "sh:emergency_light[facing=up]");
    }

    // ── west wing: lab bays, benches facing in ───────────────────────

    static void westWing(Canvas c, Random r) {
        for (int k = 0; k < 3; k++) {
            // Bays start at z -2, 6 and 14. Each has its glazed front one cell before z0 and its
            // far end at z1 = z0 + 6.
            int z0 = HZ0 + k * 8;                   // three bays, 6 deep each
            int z1 = z0 + 6;
            for (int x = -21; x <= -13; x++) {      // glazed corridor front
                c.put(x, 0, z0 - 1, "white_concrete");
                c.put(x, 1, z0 - 1, "white_concrete");
                c.put(x, 2, z0 - 1, "glass_pane");
                c.put(x, 3, z0 - 1, "white_concrete");
            }
            c.fill(-18, 0, z0 - 1, -17, 2, z0 - 1, "air"); // door

            for (int x = -19; x <= -15; x++) {      // the benches
                c.put(x, 0, z0 + 2, "sh:lab_bench[facing=north]");
                c.put(x, 0, z0 + 3, "sh:lab_bench[facing=south]");
                // Only x -18 and -15 in the bench run have floorMod(x, 3) == 0, so each bay takes
                // two random draws for its instruments.
                if (Math.floorMod(x, 3) == 0) {
                    c.put(x, 1, z0 + 2, r.nextBoolean()
                            ? "sh:microscope[facing=north]" : "sh:centrifuge[facing=north]");
                }
            }
            c.put(-21, 0, z0 + 1, "sh:fume_hood[facing=east]");   // back wall, facing in
            c.put(-21, 0, z0 + 4, "sh:fume_hood[facing=east]");
            c.put(-21, 2, z0 + 2, "sh:whiteboard[facing=east]");
            // Only the middle bay gets a hazmat locker, at z 11.
            if (k == 1) {
                c.put(-20, 0, z1 - 1, "sh:hazmat_locker[facing=east,open=false]");
            }
        }
        c.put(-15, 0, HZ0 - 4, "lectern[facing=east]");
    }

    // ── east wing: panel aisle and reading room ──────────────────────

    static void eastWing(Canvas c, Random r) {
        for (int x = 14; x <= 20; x += 2) {         // panel walls
            for (int z = HZ0; z <= 5; z++) {
                c.put(x, 0, z, "sh:lab_panel");
                // Panel walls stand at x 14, 16, 18 and 20 from z -2 to 5. Each middle-row cell
                // takes one draw and becomes a lit lamp on a roll of 0 out of five.
                c.put(x, 1, z, r.nextInt(5) == 0
                        ? "redstone_lamp[lit=true]" : "sh:lab_panel_stripe");  // some panels lit
                c.put(x, 2, z, "sh:lab_panel");
            }
        }
        for (int x = 13; x <= 21; x++) {            // reading room partition
            c.put(x, 0, 7, "white_concrete");
            c.put(x, 1, 7, "white_concrete");
            c.put(x, 2, 7, "white_concrete");
        }
        // Opens a two-wide, two-high doorway at x 14..15 in the partition.
        c.fill(14, 0, 7, 15, 1, 7, "air");
        c.put(NOTES[0], NOTES[1], NOTES[2], "lectern[facing=west]");
        c.put(NOTES[0] + 2, 0, NOTES[2] + 1, "oak_stairs[facing=west]");
        c.put(NOTES[0] + 2, 0, NOTES[2] - 1, "bookshelf");
        c.put(NOTES[0] + 3, 0, NOTES[2] - 1, "bookshelf");
        c.put(21, 2, NOTES[2], "sh:whiteboard[facing=west]");
        c.put(NOTES[0] - 2, 0, NOTES[2] + 3, "potted_dead_bush");
        c.put(21, 0, -6, "sh:hazmat_locker[facing=west,open=false]");
        c.put(21, 0, -5, "sh:hazmat_locker[facing=west,open=false]");
        c.put(21, 0, -8, "water_cauldron[level=3]");
    }

    // ── the hall (x ±11, z -2..21, y 0..14) ──────────────────────────

    static void hall(Canvas c, Random r, long seed) {
        for (int x = HX0; x <= HX1; x++) {
            for (int z = HZ0; z <= HZ1; z++) {
                // Parity of x + z gives a checkerboard floor. The inner loop clears y 0 to 14,
                // removing everything block() left inside the footprint, including its roof slab
                // at y 8.
                c.put(x, -1, z, Math.floorMod(x + z, 2) == 0 ? "sh:lab_tile" : "polished_andesite");
                for (int y = 0; y <= HH; y++) {     // clear the hall
                    c.put(x, y, z, "air");
                }
            }
        }
        // Rebuilds walls from y 8 up to 14, one cell outside the hall on all four sides, above
        // where the block's walls stop. The side walls get a purple band at y 10.
        for (int y = 8; y <= HH; y++) {            // walls above the block's roof
            for (int x = HX0 - 1; x <= HX1 + 1; x++) {
                c.put(x, y, HZ0 - 1, "white_concrete");
                c.put(x, y, HZ1 + 1, "white_concrete");
            }
            for (int z = HZ0 - 1; z <= HZ1 + 1; z++) {
                c.put(HX0 - 1, y, z, y == 10 ? "purple_terracotta" : "white_concrete");
                c.put(HX1 + 1, y, z, y == 10 ? "purple_terracotta" : "white_concrete");
            }
        }
        // ceiling with a ragged hole over the ring
        for (int x = HX0 - 1; x <= HX1 + 1; x++) {
            for (int z = HZ0 - 1; z <= HZ1 + 1; z++) {
                // The +1 moves the hole's centre to x -1, and scaling dz by 0.9 stretches it along
                // z: a cell 7 away along z measures 6.3, while one 7 away along x measures 7. A
                // cell opens when this measure is under 7 plus three times its noise; the rest are
                // iron on every third x and quartz elsewhere.
                double hole = Math.hypot(x - RCX + 1, (z - RCZ) * 0.9);
                c.put(x, HH + 1, z, hole < 7.0 + EndDraw.noise(seed, x, 40, z) * 3.0
                        ? "air" : Math.floorMod(x, 3) == 0 ? "iron_block" : "smooth_quartz");
            }
        }
        for (int z = HZ0 + 1; z < HZ1; z++) {      // glass bands in the side walls
            // Panes at y 11 and 12 for every z except multiples of 3, which stay solid.
            if (Math.floorMod(z, 3) != 0) {
                for (int y = HH - 3; y <= HH - 2; y++) {
                    c.put(HX0 - 1, y, z, "light_blue_stained_glass_pane");
                    c.put(HX1 + 1, y, z, "light_blue_stained_glass_pane");
                }
            }
        }
        // Lights at x -9, -4, 1 and 6 on both end rows.
        for (int x = HX0 + 2; x < HX1; x += 5) {   // lights along both end walls
            c.put(x, HH, HZ0, "sh:lab_light[lit=true]");
            c.put(x, HH, HZ1, "sh:lab_light[lit=true]");
        }
        for (int z = HZ0 + 2; z < HZ1; z += 4) {   // emergency lights on the side walls
            // HH / 2 - 1 is 6. The lights at z 0, 4 … 20 face into the hall from each side.
            c.put(HX0, HH / 2 - 1, z, "sh:emergency_light[facing=east]");
            c.put(HX1, HH / 2 - 1, z, "sh:emergency_light[facing=west]");
        }
    }

    // ── the ring ─────────────────────────────────────────────────────

    static void ring(Canvas c) {
        for (int x = RCX - RING - 2; x <= RCX + RING + 2; x++) {
            for (int z = RCZ - 10; z <= RCZ + 10; z++) {
                double d = Math.hypot(x - RCX, z - RCZ);
                // Keeps only cells whose distance from the centre is within 0.6 of RING. E.g. an
                // offset of (8, 0) measures 8 and is kept, while (5, 5) measures 7.07 and is
                // skipped; the loop bounds cover the band's full reach of 8.6.
                if (Math.abs(d - RING) > 0.6) {      // thin annular band
                    continue;
                }
                // Divides the angle from the centre into 15-degree steps, taken mod 4 with
                // floorMod so negative angles wrap the same way; every fourth step, 60 degrees
                // apart, gets a striped panel under a sea lantern. E.g. due +x is step 0, so k is
                // 0; +z at 90 degrees is step 6, so k is 2; -90 gives step -6, so k is also 2.
                int k = Math.floorMod((int) Math.round(
                        Math.toDegrees(Math.atan2(z - RCZ, x - RCX)) / 15.0), 4);
                c.put(x, 0, z, k == 0 ? "sh:lab_panel_stripe" : "waxed_cut_copper");
                c.put(x, 1, z, k == 0 ? "sea_lantern" : "light_blue_stained_glass");
            }
        }
        for (int x = RCX + 9; x <= RCX + 11; x++) { // dark strip across the ring's east edge
            c.put(x, -1, RCZ, "black_concrete");
        }
    }

    /** The reactor cell: an iron frame with glass sides and grating top
     *  and bottom around the chest, with a doorway on its -z side. */
    static void cell(Canvas c) {
        final int x0 = RCX - 2, x1 = RCX + 2, z0 = RCZ - 2, z1 = RCZ + 2;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = 0; y <= 4; y++) {
                    boolean ex = x == x0 || x == x1, ez = z == z0 || z == z1,
                            ey = y == 0 || y == 4;
                    // Counts how many coordinates lie on the 5-cube's faces. Two or three mark an
                    // edge or corner and become iron frame; one marks a face cell, grating if top
                    // or bottom and glass otherwise; none marks the hollow inside. E.g. (-2, 2,
                    // 10) is on the x face only and becomes glass, while (-2, 0, 10) is an edge
                    // and becomes iron.
                    int edges = (ex ? 1 : 0) + (ez ? 1 : 0) + (ey ? 1 : 0);
                    if (edges >= 2) {
                        c.put(x, y, z, "iron_block");
                    } else if (edges == 1) {
                        c.put(x, y, z, ey ? "sh:lab_grating" : "glass");
                    } else {
                        c.put(x, y, z, "air");
                    }
                }
            }
        }
        // Cut after the box so the doorway at x 0, z 8 replaces the glass at y 1 and 2. The iron
        // frame at y 0 stays as a threshold.
        c.put(RCX, 1, z0, "air");                    // doorway
        c.put(RCX, 2, z0, "air");
        // The liner replaces the hall's floor tile under the chest, and the chest replaces the
        // cell's bottom grating at y 0.
        c.put(CORE[0], CORE[1] - 1, CORE[2], "sh:reactor_liner[lit=true]");
        c.put(CORE[0], CORE[1], CORE[2], "chest[facing=north]");
        c.put(CORE[0], 3, CORE[2], "end_rod[facing=down]");
    }

    static void coils(Canvas c) {
        for (int[] k : COILS) {
            c.put(k[0], 0, k[2], "copper_block");
            c.put(k[0], 1, k[2], "waxed_exposed_copper");
            c.put(k[0], 2, k[2], "waxed_exposed_cut_copper");
            c.put(k[0], 3, k[2], "waxed_copper_grate");
            // The rod goes at k[1], which is 4, directly above the grate at y 3.
            c.put(k[0], k[1], k[2], "lightning_rod");
        }
    }

    // ── the observation gallery (z 19..21) ───────────────────────────

    static void gallery(Canvas c) {
        c.fill(HX0, 4, HZ1 - 2, HX1, 4, HZ1, "sh:lab_grating");
        for (int x = HX0; x <= HX1; x++) {
            c.put(x, 5, HZ1 - 2, "iron_bars");
            // Java % keeps the sign, but multiples of 3 give 0 on either side, so stripes fall at
            // x -9, -6 … 9.
            c.put(x, 5, HZ1, x % 3 == 0 ? "sh:lab_panel_stripe" : "sh:lab_panel");
        }
        c.put(TESTLOG[0], TESTLOG[1], TESTLOG[2], "lectern[facing=north]");

        // Steps at x 10, 9, 8 and 7 rise from y 0 to 3 along z 18, just in front of the gallery
        // edge at z 19.
        for (int i = 0; i < 4; i++) {               // stairs up to the gallery
            c.put(HX1 - 1 - i, i, HZ1 - 3, "stone_stairs[facing=west]");
        }
        // Opens the railing above the top step at x 7 so it leads onto the grating at y 4.
        c.put(7, 5, HZ1 - 2, "air");                 // gap in the railing at the stairs
    }

    /** The plant yard behind the east wall and the water tank on legs
     *  in the west corner. */
    static void plant(Canvas c, Random r) {
        // Units start at z 0, 6, 12 and 18. Each is four deep and three wide at x 23..25, just
        // outside the block's east wall at x 22.
        for (int z = 0; z <= 18; z += 6) {          // plant units
            c.fill(23, 0, z, 25, 1, z + 3, "iron_block");
            c.fill(23, 2, z, 25, 2, z + 3,
                    "iron_trapdoor[facing=east,half=bottom,open=false]");
        }
        for (int[] k : new int[][]{{-20, 23}, {-17, 23}, {-20, 25}, {-17, 25}}) {
            c.fill(k[0], 0, k[1], k[0], 5, k[1], "iron_bars");   // tank legs
        }
        c.fill(-21, 6, 22, -16, 9, 26, "light_gray_concrete");  // tank
        // The water is one cell in from the shell on every side, leaving a concrete wall one block
        // thick around it.
        c.fill(-20, 7, 23, -17, 8, 25, "water");
    }

    // ── the radio mast ───────────────────────────────────────────────

    /** The mast stands on the roof and ends in an aviation light. */
    static void mast(Canvas c) {
        // Stands at x 18, z 18 over the east wing. Its first segment at y 8 takes the place of the
        // roof slab in that cell.
        final int x = RCX + 18, z = RCZ + 8;
        for (int y = BH + 1; y <= BH * 2 + 5; y++) {    // y 8..19
            c.put(x, y, z, "sh:radio_mast");
        }
        c.put(x, BH * 2 + 6, z, "sh:radio_mast_top");
        c.put(x, BH * 2 + 7, z, "sh:aviation_light"); // the obstruction light
        c.put(x + 1, BH + 1, z, "sh:guy_anchor");    // anchor stub
    }

    // ── damage and texture ───────────────────────────────────────────

    static void damage(Canvas c, Random r, long seed) {
        for (int x = -6; x <= 6; x++) {            // reactor apron scorch
            for (int z = RCZ - 6; z <= RCZ + 6; z++) {
                double d = Math.hypot(x - RCX, z - RCZ);
                // Scorches only floor between radius 2.6 and 6.5, between the cell and the ring
                // band. Two separate noise samples decide whether a cell is scorched and which of
                // the two blocks it gets.
                if (d > 2.6 && d < RING - 1.5 && EndDraw.noise(seed, x, 50, z) < 0.45f) {
                    c.put(x, -1, z, EndDraw.noise(seed, x, 51, z) < 0.5f
                            ? "black_concrete" : "coal_block");
                }
            }
        }
        // w is 43 and d is 31, so the offsets below cover x -21..21 and z -9..21, the block's
        // interior inside its walls.
        int w = BX1 - BX0 - 1, d = BZ1 - BZ0 - 1;
        for (int i = 0; i < 30; i++) {             // debris on the hall floor
            // The bounds 23 and 24 span exactly the hall's x -11..11 and z -2..21.
            int x = HX0 + r.nextInt(23), z = HZ0 + r.nextInt(24);
            // A draw that lands on a filled cell is skipped, not retried, so fewer than 30 pieces
            // may appear. Only y 0 cells left air by every earlier step receive clutter.
            if (c.isAir(x, 0, z)) {
                c.put(x, 0, z, EndDraw.pick(r, "light_blue_stained_glass_pane", 3,
                        "sh:blight_tissue", 2, "cobweb", 1, "iron_bars", 1));
            }
        }
        for (int i = 0; i < 14; i++) {             // clutter across the whole block
            int x = BX0 + 1 + r.nextInt(w), z = BZ0 + 1 + r.nextInt(d);
            if (c.isAir(x, 0, z)) {
                c.put(x, 0, z, EndDraw.pick(r, "cobweb", 2, "sh:blight_tissue", 1,
                        "barrel[facing=up]", 1));
            }
        }
    }

}
