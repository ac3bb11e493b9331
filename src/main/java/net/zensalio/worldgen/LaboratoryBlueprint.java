package net.zensalio.worldgen;

import java.util.Random;

/**
 * A hand-authored laboratory structure drawn onto a {@link Canvas}: a ground floor
 * with lobby, labs, offices, a secure vestibule and a greenhouse, two sublevels
 * below it, the stairs that connect them, and scattered gore.
 *
 * <p>All co-ordinates are block offsets relative to the canvas origin; grade is
 * y {@link #G}.
 */
public final class LaboratoryBlueprint {

    private LaboratoryBlueprint() {}

    // ---- plan co-ordinates (block offsets from the origin) ----------------

    /** Footprint half-extents and nominal height above grade. */
    public static final int HALF_X = 30, HALF_Z = 22, HEIGHT = 10;
    /** Lowest y the structure reaches. */
    public static final int DEPTH = -30;

    /** Grade: floor level of the ground storey. */
    public static final int G = 0;
    /** Floor y of sublevel 1. */
    public static final int S1 = -9;
    /** Floor y of sublevel 2. */
    public static final int S2 = -23;

    // ---- anchors ----------

    public static final int[] RACK = {0, S2, -8};                 // reactor core rack
    /**
     * y = S2 - 3 = -26 sits directly on the plinth that sublevel2 builds, whose top is y -27. It
     * is below the water surface at -24.
     */
    public static final int[] SPECIMEN = {0, S2 - 3, -12};
    /**
     * The deck top S2 - 1 = -24 is the hall's grating floor, so the water surface is flush with
     * the floor. The basin holds water from y -28 to -24, with liner at -29 and DARK at -30, which
     * equals DEPTH.
     */
    public static final int[] POOL = {-6, -14, 6, -2, S2 - 1};    // x0,z0,x1,z1,deck top
    /**
     * These are inclusive interior bounds. The DARK shell adds one block on every side, so the
     * hall spans y -24 to -10.
     */
    public static final int[] HALL = {-13, S2, -19, 13, S2 + 12, 3}; // x0,y0,z0,x1,y1,z1
    /**
     * The door plane z 4 is the hall's south shell (HALL z1 + 1) and also the blast lock's wall
     * toward the hall.
     */
    public static final int[] BLAST = {-2, S2, 4, 2, S2 + 4};     // x0,y0,z,x1,y1
    /**
     * y = S1 + 10 = 1. It sits beside the door pair at x 3..4, z -2, one block out from that wall.
     */
    public static final int[] READER = {5, S1 + 10, -1};
    public static final int[] SECURE_DOOR = {3, S1 + 13, -2};
    /**
     * Each lever sits on the control room's back row (z -13) at y -8, above the desk row at z -12.
     */
    public static final int[] LEVER_X = {-10, -7, -4};
    public static final int LEVER_Z = -13, LEVER_Y = S1 + 1;
    public static final int[] DIRECTOR_DESK = {5, G, -19};
    /**
     * The recorder is at y -8, on a bench placed directly under it at y -9.
     */
    public static final int[] CONTROL_TAPE = {-7, S1 + 1, -11};
    /** Corpse positions on the sublevel-2 hall floor. */
    public static final int[][] CORPSES = {
            {-9, S2, -16}, {9, S2, -15}, {-10, S2, -4},
            {10, S2, 0}, {-3, S2, 1}, {8, S2, -18}};

    // ---- palette -------------------------------------------------------

    private static final String WALL = "white_concrete", TRIM = "light_gray_concrete";
    private static final String DARK = "gray_concrete", PANEL = "sh:lab_panel";
    private static final String STRIPE = "sh:lab_panel_stripe";
    private static final String TILE = "sh:lab_tile";
    private static final String GRATE = "sh:lab_grating";
    private static final String LINER = "sh:reactor_liner[lit=true]";
    private static final String CEIL = "smooth_stone";
    private static final String DEAD_LIGHT = "sh:lab_light[lit=false]";
    private static final String FLESH = "sh:flesh_mass";
    private static final String PUSTULE = "sh:flesh_pustule";
    private static final String STALK = "sh:nerve_stalk";

    // =======================================================================

    /** Draws the whole facility. */
    public static void draw(Canvas c) {
        var r = c.random();
        ground(c, r);
        sublevel2(c, r);
        sublevel1(c, r);
        stairs(c);
        gore(c, r);
    }

    // ---- generic construction -----------------------------------------

    /** A closed box room: floor slab, ceiling slab, four walls, hollow interior. */
    private static void room(Canvas c, int x0, int y0, int z0, int x1, int y1, int z1,
                             String floor, String wall, String ceil) {
        // Coordinates are the inclusive interior. The floor and ceiling slabs reach one block past
        // it on every side so they cap the wall corners. Example: room(c, -23, y0, 8, 23, y1, 10)
        // fills x -24..24, y -10..-4, z 7..11 and leaves a 47 by 5 by 3 hollow.
        c.fill(x0 - 1, y0 - 1, z0 - 1, x1 + 1, y0 - 1, z1 + 1, floor);
        c.fill(x0 - 1, y1 + 1, z0 - 1, x1 + 1, y1 + 1, z1 + 1, ceil);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                c.put(x, y, z0 - 1, wall);
                c.put(x, y, z1 + 1, wall);
            }
            for (int z = z0; z <= z1; z++) {
                c.put(x0 - 1, y, z, wall);
                c.put(x1 + 1, y, z, wall);
            }
        }
        // Clearing the interior last hollows out whatever an earlier fill left there, such as
        // sublevel 1's solid DARK block.
        c.fill(x0, y0, z0, x1, y1, z1, "air");
    }

    /**
     * The gap is w wide and h tall from (x, y, z), running along x when alongX and along z
     * otherwise.
     */
    private static void doorway(Canvas c, int x, int y, int z, int w, int h, boolean alongX) {
        for (int i = 0; i < w; i++) for (int k = 0; k < h; k++)
            c.put(alongX ? x + i : x, y + k, alongX ? z : z + i, "air");
    }

    /**
     * This places a closed pair at x and x + 1, always laid along x and two blocks high. The
     * hinges are opposite so the leaves meet in the middle.
     */
    private static void ironDoors(Canvas c, int x, int y, int z, String facing) {
        c.put(x, y, z, "iron_door[facing=" + facing + ",half=lower,hinge=left,open=false]");
        c.put(x, y + 1, z, "iron_door[facing=" + facing + ",half=upper,hinge=left,open=false]");
        c.put(x + 1, y, z, "iron_door[facing=" + facing + ",half=lower,hinge=right,open=false]");
        c.put(x + 1, y + 1, z, "iron_door[facing=" + facing + ",half=upper,hinge=right,open=false]");
    }

    /** Unlit ceiling lights on a grid inside the given rectangle. */
    private static void lights(Canvas c, int x0, int z0, int x1, int z1, int y, int every) {
        // Lights stay one block inside the rectangle. Example: lights(c, -29, -1, 9, 1, 4, 4)
        // gives a single row at z 0, x -28, -24, ..., 8.
        for (int x = x0 + 1; x <= x1 - 1; x += every)
            for (int z = z0 + 1; z <= z1 - 1; z += every)
                c.put(x, y, z, DEAD_LIGHT);
    }

    /** Downward-facing emergency lights on a grid inside the given rectangle. */
    private static void emergency(Canvas c, int x0, int z0, int x1, int z1, int y, int every) {
        // The grid starts half a step in and can reach the far edge. Example: emergency(c, -13,
        // -13, -2, 5, y, 6) places x -10 and -4 by z -10, -4 and 2. A side shorter than half the
        // step gets no lights.
        for (int x = x0 + every / 2; x <= x1; x += every)
            for (int z = z0 + every / 2; z <= z1; z += every)
                c.put(x, y, z, "sh:emergency_light[facing=down]");
    }

    /**
     * This is for ids that take a single facing property only; states with more properties are
     * written out in full.
     */
    private static String facing(String id, String f) {
        return id + "[facing=" + f + "]";
    }

    // =======================================================================
    // GROUND FLOOR — the lobby, the labs, the greenhouse.
    // =======================================================================

    private static void ground(Canvas c, Random r) {
        // foundation slab and tiled floor
        c.fill(-HALF_X, -2, -HALF_Z, HALF_X, -1, HALF_Z, "smooth_stone");
        // The tiles stop at x 9 because x 10 is the shell wall. The greenhouse lays its own floor
        // at y -1.
        c.fill(-HALF_X + 1, -1, -HALF_Z + 1, 9, -1, HALF_Z - 1, TILE);

        // outer shell with window bands, some panes missing
        for (int x = -HALF_X; x <= 10; x++) {
            for (int z = -HALF_Z; z <= HALF_Z; z++) {
                boolean edge = x == -HALF_X || x == 10 || z == -HALF_Z || z == HALF_Z;
                for (int y = 0; y <= 4; y++) {
                    // Everything inside the shell on rows 0..4 is cleared, so the interior walls
                    // and rooms must be drawn after this loop.
                    if (!edge) { c.put(x, y, z, "air"); continue; }
                    // Windows go only on the faces at z ±22. Requiring x strictly between -30 and
                    // 10 leaves out both end walls, and excluding x -29 and 9 keeps a solid pier
                    // beside each corner.
                    boolean window = y >= 1 && y <= 3 && (Math.floorMod(x + z, 3) != 0)
                            && x != -HALF_X + 1 && x != 9 && Math.abs(z) != HALF_Z - 1 && x > -HALF_X && x < 10;
                    // The west face has its own bands, at every z not divisible by 4 and away from
                    // the corners.
                    boolean windowZ = y >= 1 && y <= 3 && x == -HALF_X && (Math.floorMod(z, 4) != 0)
                            && Math.abs(z) < HALF_Z - 1;
                    // Random numbers are drawn for every edge cell, window or not, so changing the
                    // shell's size shifts every later random choice. One pane in five is left
                    // open.
                    String glass = r.nextInt(5) == 0 ? "air"
                            : r.nextInt(3) == 0 ? "glass_pane" : "light_gray_stained_glass_pane";
                    c.put(x, y, z, (window || windowZ) ? glass : (y == 0 || y == 4 ? TRIM : WALL));
                }
                // ceiling with a trim rim
                c.put(x, 5, z, edge ? TRIM : CEIL);
                // The vents and front fascia drawn later overwrite parts of this parapet.
                if (edge) c.put(x, 6, z, WALL);   // parapet
            }
        }
        // three roof vents
        for (int[] u : new int[][]{{-22, -12}, {-16, 10}, {-4, -16}}) {
            c.fill(u[0], 6, u[1], u[0] + 2, 7, u[1] + 1, TRIM);
            c.put(u[0] + 1, 8, u[1], "iron_trapdoor[facing=north,half=bottom,open=false]");
        }
        c.fill(-6, 6, HALF_Z, 6, 7, HALF_Z, DARK);  // dark fascia over the front

        // interior walls and doorways
        wallZ(c, -2, -HALF_X + 1, 9);
        wallZ(c, 2, -HALF_X + 1, 9);
        wallX(c, -10, -HALF_Z + 1, -3); wallX(c, -10, 3, HALF_Z - 1);
        wallX(c, 0, -HALF_Z + 1, -3);
        wallZ(c, -11, 1, 9);
        wallX(c, 10, -HALF_Z + 1, HALF_Z - 1);
        doorway(c, -21, 0, -2, 2, 3, true);
        doorway(c, -21, 0, 2, 2, 3, true);
        doorway(c, -6, 0, -2, 2, 3, true);
        doorway(c, -1, 0, 2, 3, 3, true);
        // This opens the x 10 partition at z -1..1 into the greenhouse. greenhouse() leaves rows
        // 0..4 of that wall alone, so the gap survives.
        doorway(c, 10, 0, -1, 3, 3, false);
        doorway(c, 0, 0, -17, 2, 3, false);
        doorway(c, -10, 0, 8, 2, 3, false);
        doorway(c, -2, 0, HALF_Z, 5, 3, true);                        // front entrance
        // The outer leaves take x -2 (open) and x 2 (shut), leaving x -1..1 as a plain opening.
        c.put(-2, 0, HALF_Z, "iron_door[facing=south,half=lower,hinge=left,open=true]");
        c.put(-2, 1, HALF_Z, "iron_door[facing=south,half=upper,hinge=left,open=true]");
        c.put(2, 0, HALF_Z, "iron_door[facing=south,half=lower,hinge=right,open=false]");
        c.put(2, 1, HALF_Z, "iron_door[facing=south,half=upper,hinge=right,open=false]");

        // entrance pad outside the lobby, slab canopy on bar posts
        c.fill(-4, -1, HALF_Z + 1, 4, -1, HALF_Z + 3, "polished_andesite");
        c.fill(-4, 3, HALF_Z + 1, 4, 3, HALF_Z + 2, "smooth_stone_slab[type=top]");
        c.put(-4, 0, HALF_Z + 2, "iron_bars"); c.put(-4, 1, HALF_Z + 2, "iron_bars"); c.put(-4, 2, HALF_Z + 2, "iron_bars");
        c.put(4, 0, HALF_Z + 2, "iron_bars"); c.put(4, 1, HALF_Z + 2, "iron_bars"); c.put(4, 2, HALF_Z + 2, "iron_bars");

        lobby(c, r);
        labA(c, r);
        labB(c, r);
        offices(c, r);
        vestibule(c, r);
        greenhouse(c, r);

        lights(c, -HALF_X + 1, -1, 9, 1, G + 4, 4);
        c.put(-12, G + 1, -1, facing("sh:whiteboard", "south"));
        c.put(-HALF_X + 2, G, 1, "red_terracotta");
        c.put(-HALF_X + 2, G + 1, 1, "lightning_rod");
    }

    /**
     * This is a full-height interior wall at fixed x, rows 0..4, with a trim base row.
     */
    private static void wallX(Canvas c, int x, int z0, int z1) {
        for (int z = z0; z <= z1; z++) for (int y = 0; y <= 4; y++)
            c.put(x, y, z, y == 0 ? TRIM : PANEL);
    }

    /**
     * The same wall, laid along x at fixed z.
     */
    private static void wallZ(Canvas c, int z, int x0, int x1) {
        for (int x = x0; x <= x1; x++) for (int y = 0; y <= 4; y++)
            c.put(x, y, z, y == 0 ? TRIM : PANEL);
    }

    /** Lobby: reception desk facing the front doors, seating, dead plants. */
    private static void lobby(Canvas c, Random r) {
        // patterned floor with an andesite border
        for (int x = -9; x <= 9; x++) for (int z = 3; z <= HALF_Z - 1; z++) {
            boolean border = x == -9 || x == 9 || z == 3 || z == HALF_Z - 1;
            c.put(x, -1, z, border ? "polished_andesite"
                    : (x + z) % 2 == 0 ? "polished_diorite" : TILE);
        }
        // reception: bench row, screens and a tape recorder, facing the front doors
        for (int x = -4; x <= 4; x++) c.put(x, 0, 11, x == -4 || x == 4 ? facing("sh:lab_bench", "south")
                : facing("sh:lab_bench", "south"));
        c.put(-2, 1, 11, "black_stained_glass_pane");
        c.put(2, 1, 11, "black_stained_glass_pane");
        c.put(0, 1, 11, "sh:tape_recorder[facing=south,log=3,taken=false]");
        c.put(-1, 0, 10, "polished_andesite_stairs[facing=south,half=bottom]");
        c.put(1, 0, 10, "polished_andesite_stairs[facing=south,half=bottom]");
        // side desk with dark glass panels behind it
        for (int x = 5; x <= 8; x++) {
            c.put(x, 0, 5, facing("sh:lab_bench", "south"));
            c.put(x, 1, 3, "black_stained_glass"); c.put(x, 2, 3, "black_stained_glass");
        }
        c.put(6, 0, 6, "polished_andesite_stairs[facing=north,half=bottom]");
        // waiting seats along both walls
        for (int z = 14; z <= 18; z += 2) {
            c.put(-8, 0, z, "quartz_stairs[facing=west,half=bottom]");
            c.put(8, 0, z, "quartz_stairs[facing=east,half=bottom]");
        }
        // dead plants
        c.put(-8, 0, HALF_Z - 2, "potted_dead_bush");
        c.put(8, 0, HALF_Z - 2, "potted_dead_bush");
        c.put(-8, 0, 4, "potted_wither_rose");
        // specimen jar on a plinth
        c.put(0, 0, 16, "polished_andesite");
        c.put(0, 1, 16, "sh:specimen_jar_seed");
        lights(c, -9, 3, 9, HALF_Z - 1, G + 4, 4);
    }

    /** Lab A: fume hoods, benches with instruments. */
    private static void labA(Canvas c, Random r) {
        lab(c, r, -HALF_X + 1, 3, -11, HALF_Z - 1, "west"); // x0,z0,x1,z1, hood wall west
    }

    /** Lab B: a second lab with scattered papers on the floor. */
    private static void labB(Canvas c, Random r) {
        lab(c, r, -HALF_X + 1, -HALF_Z + 1, -11, -3, "west");
        c.put(-14, 0, -6, facing("sh:lab_bench", "east"));
        // loose sheets on the floor
        for (int i = 0; i < 12; i++) {
            // Sheets fall in x -27..-13, z -20..-5, and only on empty cells.
            int x = -HALF_X + 3 + r.nextInt(15), z = -HALF_Z + 2 + r.nextInt(16);
            if (c.isAir(x, 0, z)) c.put(x, 0, z, "white_carpet");
        }
    }

    private static void lab(Canvas c, Random r, int x0, int z0, int x1, int z1, String hoodWall) {
        // Bench rows come in facing pairs at bz and bz + 1, every 5 blocks, kept 3 clear of each
        // end. Lab A (z 3..21) gets rows at 6, 11 and 16.
        for (int bz = z0 + 3; bz <= z1 - 3; bz += 5) {
            for (int x = x0 + 3; x <= x1 - 4; x++) {
                c.put(x, 0, bz, facing("sh:lab_bench", "south"));
                c.put(x, 0, bz + 1, facing("sh:lab_bench", "north"));
                // floorMod keeps k in 0..5 for negative x. An even k puts the item on the bz row
                // and an odd k on the bz + 1 row, while 5 leaves the top empty.
                int k = Math.floorMod(x * 7 + bz, 6);
                String top = switch (k) {
                    case 0 -> facing("sh:microscope", "south");
                    case 1 -> facing("sh:centrifuge", "north");
                    case 2 -> r.nextBoolean() ? "sh:specimen_jar_eye" : "sh:specimen_jar_hand";
                    case 3 -> "brewing_stand";
                    case 4 -> facing("sh:microscope", "north");
                    default -> "air";
                };
                c.put(x, 1, bz + (k % 2), top);
            }
        }
        // fume hoods along the hood wall; whiteboards on the opposite wall
        for (int z = z0 + 1; z <= z1 - 1; z += 2)
            c.put("west".equals(hoodWall) ? x0 : x1, 0, z,
                    facing("sh:fume_hood", "west".equals(hoodWall) ? "east" : "west"));
        for (int z = z0 + 2; z <= z1 - 2; z += 4)
            c.put("west".equals(hoodWall) ? x1 : x0, 1, z,
                    facing("sh:whiteboard", "west".equals(hoodWall) ? "west" : "east"));
        // cauldron and a hanging chain
        c.put(x0 + 1, 0, z1, "cauldron");
        c.put(x1 - 1, 3, z0 + 1, "chain");
        lights(c, x0, z0, x1, z1, G + 4, 4);
    }

    /** Offices: desks and filing, plus the director's room with its desk. */
    private static void offices(Canvas c, Random r) {
        // desks with chairs
        for (int x = -8; x <= -2; x += 3) for (int z = -19; z <= -6; z += 4) {
            c.put(x, 0, z, facing("sh:lab_bench", "south"));
            c.put(x, 1, z, x % 2 == 0 ? "black_stained_glass_pane" : "air");
            c.put(x, 0, z + 1, "dark_oak_stairs[facing=north,half=bottom]");
        }
        c.fill(-9, 0, -21, -9, 1, -16, "barrel[facing=east]");
        c.put(-1, 0, -21, "light_blue_stained_glass");
        for (int x = -9; x <= -1; x++) for (int z = -21; z <= -3; z++)
            c.put(x, -1, z, (x + z) % 3 == 0 ? "light_gray_carpet" : "gray_carpet");
        c.fill(-9, -1, -21, -1, -1, -3, TILE);
        // This runs after the desks, so carpet only fills empty cells, two in three of them.
        for (int x = -9; x <= -1; x++) for (int z = -21; z <= -3; z++)
            if (c.isAir(x, 0, z) && (x + z) % 3 != 0) c.put(x, 0, z, "gray_carpet");
        lights(c, -9, -21, -1, -3, G + 4, 4);

        // director's room: plank floor, bookshelves, the desk
        c.fill(1, -1, -21, 9, -1, -12, "dark_oak_planks");
        for (int x = 1; x <= 9; x++) {
            c.put(x, 0, -21, "bookshelf");
            c.put(x, 1, -21, x % 3 == 0 ? "chiseled_bookshelf[facing=south]" : "bookshelf");
        }
        c.put(DIRECTOR_DESK[0] - 1, 0, DIRECTOR_DESK[2], facing("sh:lab_bench", "south"));
        c.put(DIRECTOR_DESK[0], 0, DIRECTOR_DESK[2], "sh:director_desk[facing=south,hits=0]");
        c.put(DIRECTOR_DESK[0] + 1, 0, DIRECTOR_DESK[2], facing("sh:lab_bench", "south"));
        c.put(DIRECTOR_DESK[0], 0, DIRECTOR_DESK[2] - 1, "dark_oak_stairs[facing=south,half=bottom]");
        c.put(DIRECTOR_DESK[0] + 1, 1, DIRECTOR_DESK[2], "sh:specimen_jar_heart");
        c.put(8, 0, -13, "potted_dead_bush");
        c.put(2, 1, -12, facing("sh:whiteboard", "north"));
        c.put(2, 0, -14, "red_carpet"); c.put(3, 0, -14, "red_carpet");
        lights(c, 1, -21, 9, -12, G + 4, 4);
    }

    /** Secure vestibule: keycard door, checkered floor, a barred cage. */
    private static void vestibule(Canvas c, Random r) {
        // the secure door with its keycard reader
        ironDoors(c, SECURE_DOOR[0], 0, SECURE_DOOR[2], "south");
        c.put(SECURE_DOOR[0], 2, SECURE_DOOR[2], STRIPE);
        c.put(SECURE_DOOR[0] + 1, 2, SECURE_DOOR[2], STRIPE);
        c.put(READER[0], READER[1], READER[2],
                "sh:keycard_reader[facing=south,granted=false]");
        c.put(SECURE_DOOR[0] - 1, 1, SECURE_DOOR[2] + 1,
                "sh:emergency_light[facing=south]");

        for (int x = 1; x <= 9; x++) for (int z = -10; z <= -3; z++)
            c.put(x, -1, z, (x + z) % 2 == 0 ? TILE : TRIM);
        // side iron door with a button
        c.put(1, 0, -9, "iron_block"); c.put(1, 1, -9, "iron_block");
        c.put(1, 0, -8, "iron_door[facing=east,half=lower,hinge=left,open=false]");
        c.put(1, 1, -8, "iron_door[facing=east,half=upper,hinge=left,open=false]");
        c.put(1, 1, -7, "stone_button[face=wall,facing=east]");
        // barred cage
        for (int z = -10; z <= -6; z++) { c.put(4, 0, z, "iron_bars"); c.put(8, 0, z, "iron_bars"); }
        c.put(5, 0, -10, "iron_bars"); c.put(6, 0, -10, "iron_bars"); c.put(7, 0, -10, "iron_bars");
        c.put(9, 1, -5, STRIPE);
        lights(c, 1, -10, 9, -3, G + 4, 3);
    }

    /** Greenhouse east of the partition: beds that turn from flowers to flesh. */
    private static void greenhouse(Canvas c, Random r) {
        // shell: soil floor, glass walls with andesite frame, glass roof on iron ribs
        for (int x = 10; x <= HALF_X; x++) for (int z = -HALF_Z; z <= HALF_Z; z++) {
            boolean edge = x == HALF_X || z == -HALF_Z || z == HALF_Z;
            c.put(x, -1, z, x == 10 ? TRIM : "sh:potting_soil");
            for (int y = 0; y <= 7; y++) {
                // At x 10 only rows 5..7 are rewritten, turning the ground floor's ceiling and
                // parapet there into glass and iron. Rows 0..4 keep the partition wall and its
                // doorway.
                if (x == 10) { if (y >= 5) c.put(x, y, z, (Math.floorMod(z, 4) == 0) ? "iron_block" : "glass"); continue; }
                if (edge) {
                    boolean frame = (Math.floorMod(x + z, 4) == 0) || y == 0 || y == 7;
                    // some panes missing
                    String pane = frame ? "polished_andesite" : (r.nextInt(7) == 0 ? "air" : "glass");
                    c.put(x, y, z, pane);
                } else c.put(x, y, z, "air");
            }
            // roof
            c.put(x, 8, z, (Math.floorMod(z, 4) == 0 || Math.floorMod(x, 5) == 0)
                    ? "iron_block" : (r.nextInt(9) == 0 ? "air" : "glass"));
        }
        // raised beds with an aisle at x = 20: flowers west of it, flesh east of it
        for (int z = -HALF_Z + 3; z <= HALF_Z - 3; z += 4) for (int x = 12; x <= HALF_X - 2; x++) {
            // The aisle at x 20 splits the beds into flowers at x 12..19 and flesh at x 21..28.
            // Rows run every 4 from z -19 to 17, each with a slab lip at z + 1.
            if (x == 20) continue; // the aisle
            boolean bloom = x < 20;
            c.put(x, -1, z, bloom ? "sh:potting_soil" : "sh:flesh_soil");
            c.put(x, 0, z + 1, "polished_andesite_slab[type=bottom]");
            if (bloom) {
                String[] p = {"sh:ghost_orchid", "sh:whispering_lily", "sh:weeping_bell", "sh:watching_fern", "sh:corpse_bloom", "sh:bloodthorn"};
                c.put(x, 0, z, x == 19 && r.nextBoolean() ? "sh:withered_stub" : p[Math.floorMod(x * 3 + z, p.length)]);
            } else {
                c.put(x, 0, z, x == 21 ? "sh:withered_stub"
                        : (r.nextInt(3) == 0 ? "sh:flesh_pustule" : (r.nextInt(2) == 0 ? "sh:nerve_stalk" : "air")));
                c.put(x, -1, z + 2, "sh:flesh_turf");
            }
        }
        // the aisle and the strip beside it
        for (int z = -21; z <= 21; z++) {
            c.put(20, -1, z, r.nextBoolean() ? "sh:burnt_petal" : "sh:withered_flesh");
            c.put(21, -1, z, r.nextInt(3) == 0 ? "sh:withered_flesh" : "sh:flesh_soil");
        }
        // hanging tissue + membrane over the flesh end
        for (int i = 0; i < 40; i++) {
            // x falls in 22..30 and z in -21..21. Tissue only hangs at y 7 where that cell is
            // empty.
            int x = 22 + r.nextInt(9), z = -21 + r.nextInt(43), y = 1 + r.nextInt(6);
            if (x == HALF_X) c.put(x, y, z, "sh:membrane_glass");
            else if (c.isAir(x, 7, z)) c.put(x, 7, z, "sh:hanging_tissue");
        }
        // lantern pods and potting benches
        c.put(14, 7, -8, "sh:lantern_pod"); c.put(14, 7, 8, "sh:lantern_pod");
        c.put(11, 0, -20, "sh:potting_bench"); c.put(11, 0, 20, "sh:potting_bench");
    }

    // =======================================================================
    // LEVEL 1 — the research wing and the coolant controls.
    // =======================================================================

    private static void sublevel1(Canvas c, Random r) {
        int y0 = S1, y1 = S1 + 4;
        // Sublevel 1 is carved from a solid block x -24..24, y -10..-4, z -20..20, and every room
        // below hollows itself out of it. below() uses the same x and z limits.
        c.fill(-HALF_X + 6, y0 - 1, -HALF_Z + 2, HALF_X - 6, y1 + 1, HALF_Z - 2, DARK);

        // ---- the central corridor with striped walls ---
        room(c, -23, y0, 8, 23, y1, 10, TILE, PANEL, CEIL);
        for (int x = -23; x <= 23; x++) {
            c.put(x, y0 + 1, 7, STRIPE); c.put(x, y0 + 1, 11, STRIPE);
        }
        emergency(c, -23, 8, 23, 10, y1, 6);

        // ---- staff lobby with hazmat lockers ----
        room(c, 3, y0, 4, 9, y1, 6, TILE, PANEL, CEIL);
        ironDoors(c, 5, y0, 3, "north");
        ironDoors(c, 5, y0, 7, "south");
        for (int z = 4; z <= 6; z++) { c.put(3, y0, z, "sh:hazmat_locker[facing=east,open=false]"); c.put(9, y0, z, "sh:hazmat_locker[facing=west,open=false]"); }
        c.put(6, y1, 5, facing("sh:emergency_light", "down"));
        c.put(5, y1, 4, "chain"); c.put(7, y1, 6, "chain");

        // ---- small room north of the staff lobby ----
        room(c, 5, y0, 0, 7, y1, 2, TILE, PANEL, CEIL);
        // control room
        room(c, -13, y0, -13, -2, y1, 5, TILE, PANEL, CEIL);
        ironDoors(c, -8, y0, 7, "south");
        doorway(c, -8, y0, 6, 2, 2, true);

        // ---- control desks and observation windows ----
        for (int x = -12; x <= -3; x++) {
            c.put(x, y0, -12, facing("sh:lab_bench", "south"));
            if (x % 2 == 0) c.put(x, y0 + 1, -12, "black_stained_glass_pane");
            c.put(x, y0 + 2, -13, "black_stained_glass"); c.put(x, y0 + 3, -13, x % 3 == 0 ? "redstone_lamp" : "black_stained_glass");
        }
        // the three coolant levers
        for (int i = 0; i < 3; i++) {
            c.put(LEVER_X[i], LEVER_Y, LEVER_Z, "sh:coolant_lever[facing=south,number=" + (i + 1) + ",pulled=false]");
            // This removes the desk at z -12 in front of each lever. It has to follow the desk
            // loop, which would otherwise put the desk back.
            c.put(LEVER_X[i], LEVER_Y - 1, LEVER_Z + 1, "air");
            // The stripe replaces the dark glass above each lever.
            c.put(LEVER_X[i], LEVER_Y + 1, LEVER_Z, STRIPE);
        }
        // tape recorder on a bench
        c.put(CONTROL_TAPE[0], CONTROL_TAPE[1], CONTROL_TAPE[2], "sh:tape_recorder[facing=south,log=0,taken=false]");
        c.put(CONTROL_TAPE[0], CONTROL_TAPE[1] - 1, CONTROL_TAPE[2], facing("sh:lab_bench", "south"));
        // glass floor panel framed in iron
        for (int x = -11; x <= -4; x++) for (int z = -9; z <= -3; z++)
            c.put(x, y0 - 1, z, (x == -11 || x == -4 || z == -9 || z == -3) ? "iron_block" : "glass");
        c.put(-12, y0, 4, "dark_oak_stairs[facing=east,half=bottom]");
        c.put(-3, y0, 4, "dark_oak_stairs[facing=west,half=bottom]");
        emergency(c, -13, -13, -2, 5, y1, 6);

        // ---- west lab: fume hoods and instrument benches ----
        room(c, -23, y0, -19, -16, y1, 5, TILE, PANEL, CEIL);
        doorway(c, -20, y0, 6, 2, 2, true); doorway(c, -20, y0, 7, 2, 2, true);
        for (int z = -17; z <= 3; z += 4) {
            c.put(-23, y0, z, facing("sh:fume_hood", "east"));
            c.put(-19, y0, z, facing("sh:lab_bench", "east"));
            c.put(-19, y0 + 1, z, Math.floorMod(z, 8) == 3 ? facing("sh:centrifuge", "east") : facing("sh:microscope", "east"));
        }
        emergency(c, -23, -19, -16, 5, y1, 7);

        // ---- east lab: the burst tank and rows of containment tanks ----
        room(c, 11, y0, -19, 23, y1, 5, TILE, PANEL, CEIL);
        doorway(c, 16, y0, 6, 2, 2, true); doorway(c, 16, y0, 7, 2, 2, true);
        burstTank(c, r, 17, y0, -9);
        for (int z = -18; z <= 4; z += 3) {
            // the west row may be burst, the east row is intact
            boolean burst = r.nextInt(3) == 0;
            c.put(12, y0, z, "sh:containment_tank[burst=" + burst + ",cap_top=false,cap_bottom=true]");
            c.put(12, y0 + 1, z, "sh:containment_tank[burst=" + burst + ",cap_top=true,cap_bottom=false]");
            c.put(22, y0, z, "sh:containment_tank[burst=false,cap_top=false,cap_bottom=true]");
            c.put(22, y0 + 1, z, "sh:containment_tank[burst=false,cap_top=true,cap_bottom=false]");
        }
        emergency(c, 11, -19, 23, 5, y1, 6);

        // ---- cold specimen room ----
        room(c, -23, y0, 12, -3, y1, 19, TILE, TRIM, CEIL);
        doorway(c, -14, y0, 11, 2, 2, true);
        // jar shelves behind bars on both long walls
        for (int x = -22; x <= -4; x += 2) for (int y = y0; y <= y0 + 2; y++) {
            c.put(x, y, 19, y == y0+1 ? "sh:specimen_jar_seed" : "iron_bars");
            c.put(x, y, 13, y == y0+1 ? (x % 4 == 0 ? "sh:specimen_jar_eye" : "sh:specimen_jar_hand") : "iron_bars");
        }
        // frost patches on the floor
        for (int i = 0; i < 14; i++) {
            int x = -22 + r.nextInt(19), z = 14 + r.nextInt(5);
            if (c.isAir(x, y0, z)) { c.put(x, y0 - 1, z, "packed_ice"); c.put(x, y0, z, "snow[layers=1]"); }
        }
        emergency(c, -23, 12, -3, 19, y1, 6);

        // ---- observation room with dark glass partitions ----
        room(c, 7, y0, 12, 23, y1, 19, TILE, PANEL, CEIL);
        doorway(c, 14, y0, 11, 2, 2, true);
        for (int x = 8; x <= 22; x += 3) for (int y = y0; y <= y0 + 3; y++) {
            c.put(x, y, 15, y == y0+3 ? "iron_block" : "black_stained_glass");
            c.put(x, y, 17, y == y0+3 ? "iron_block" : "black_stained_glass");
        }
        emergency(c, 7, 12, 23, 19, y1, 6);
    }

    /** A ruptured specimen tank with flesh spilling out across the floor. */
    private static void burstTank(Canvas c, Random r, int tx, int y0, int tz) {
        // flesh core inside a ring of glass on an iron base
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            // Cells with d < 1.6 form the 3 by 3 core. Cells with 1.6 <= d < 2.6 are the twelve
            // ring cells at distance 2 or about 2.24. The corners of the 5 by 5 square (about
            // 2.83) keep their floor.
            double d = Math.hypot(dx, dz);
            if (d < 1.6) { c.put(tx + dx, y0 - 1, tz + dz, FLESH); c.put(tx + dx, y0, tz + dz, d < 0.5 ? FLESH : "air"); }
            else if (d < 2.6) { c.put(tx + dx, y0 - 1, tz + dz, "iron_block");
                // glass wall blown out on the east side, patchy elsewhere
                for (int y = 0; y <= 3; y++) {
                    // Every cell with dx > 0 is open. Elsewhere each block breaks on its own roll,
                    // one time in three.
                    boolean broken = dx > 0 || r.nextInt(3) == 0;
                    c.put(tx + dx, y0 + y, tz + dz, y == 3 ? (broken ? "air" : "iron_block") : (broken ? "air" : "light_blue_stained_glass"));
                }
            }
        }
        c.put(tx, y0 + 1, tz, STALK);
        c.put(tx, y0 + 4, tz, "sh:hanging_tissue");
        // spilled flesh trailing away from the tank
        for (int i = 0; i < 46; i++) {
            // x runs tx .. tx + 6 and z runs tz .. tz + 15. Any z above 5 lies past the east lab's
            // interior and is skipped.
            int x = tx + 2 + r.nextInt(5) - r.nextInt(3), z = tz + r.nextInt(16);
            if (z > 5) continue;
            c.put(x, y0 - 1, z, FLESH);
            if (r.nextInt(4) == 0 && c.isAir(x, y0, z)) c.put(x, y0, z, PUSTULE);
        }
        for (int i = 0; i < 10; i++) { // broken glass fragments
            int x = tx + 2 + r.nextInt(4), z = tz - 3 + r.nextInt(7);
            if (c.isAir(x, y0, z)) c.put(x, y0, z, "glass_pane");
        }
    }

    // =======================================================================
    // LEVEL 2 — the hall, the reactor pool and the blast lock.
    // =======================================================================

    private static void sublevel2(Canvas c, Random r) {
        int[] h = HALL;
        c.fill(h[0] - 1, h[1] - 1, h[2] - 1, h[3] + 1, h[4] + 1, h[5] + 1, DARK);
        c.fill(h[0], h[1], h[2], h[3], h[4], h[5], "air");
        c.fill(h[0], h[1] - 1, h[2], h[3], h[1] - 1, h[5], GRATE);
        for (int x = h[0] - 1; x <= h[3] + 1; x++) { c.put(x, h[1] + 1, h[2] - 1, STRIPE); c.put(x, h[1] + 1, h[5] + 1, STRIPE); }
        for (int z = h[2] - 1; z <= h[5] + 1; z++) { c.put(h[0] - 1, h[1] + 1, z, STRIPE); c.put(h[3] + 1, h[1] + 1, z, STRIPE); }

        // ---- iron ceiling edges with hanging chains ----
        for (int z = h[2]; z <= h[5]; z++) {
            c.put(h[0], h[4], z, "iron_block"); c.put(h[3], h[4], z, "iron_block");
            if (z % 4 == 0) { c.put(h[0], h[4] - 1, z, "chain"); c.put(h[3], h[4] - 1, z, "chain"); }
        }
        for (int x = h[0]; x <= h[3]; x += 3) c.put(x, h[4], h[2], "iron_block");
        // benches with dark screens along both side walls
        for (int z = h[2] + 2; z <= h[5] - 2; z += 4) {
            c.put(h[0], h[1], z, facing("sh:lab_bench", "east"));
            c.put(h[0], h[1] + 1, z, "black_stained_glass");
            c.put(h[3], h[1], z, facing("sh:lab_bench", "west"));
            c.put(h[3], h[1] + 1, z, "black_stained_glass");
        }
        emergency(c, h[0], h[2], h[3], h[5], h[4], 7);

        // ---- the reactor pool: lit liner walls around water ----
        int[] p = POOL; int sy = p[4];
        // This is drawn after the grating, so the pool replaces the hall floor across x -7..7, z
        // -15..-1. The liner ring's top row forms the rim at floor level.
        for (int x = p[0] - 1; x <= p[2] + 1; x++) for (int z = p[1] - 1; z <= p[3] + 1; z++) {
            for (int y = sy - 4; y <= sy; y++) c.put(x, y, z,
                    (x == p[0]-1 || x == p[2]+1 || z == p[1]-1 || z == p[3]+1) ? LINER : "water");
            c.put(x, sy - 5, z, LINER); c.put(x, sy - 6, z, DARK);
        }
        // plinth under the specimen
        for (int x = SPECIMEN[0]-1; x <= SPECIMEN[0]+1; x++) for (int z = SPECIMEN[2]-1; z <= SPECIMEN[2]+1; z++) {
            c.put(x, sy - 4, z, LINER); c.put(x, sy - 3, z, LINER);
        }
        // the reactor rack: liner column topped with grating, the core on it
        int[] k = RACK;
        // Rack column x -1..1, z -9..-7: liner at y -28..-25, grating at -24, and the core block
        // at y -23 standing on it.
        for (int x = k[0]-1; x <= k[0]+1; x++) for (int z = k[2]-1; z <= k[2]+1; z++) {
            for (int y = sy - 4; y < sy; y++) c.put(x, y, z, LINER);
            c.put(x, sy, z, GRATE);
        }
        c.put(k[0], k[1], k[2], "sh:reactor_rack[core=true]");
        // The catwalk starts at z -6, next to the rack's grating, and runs to the pool edge at z
        // -2.
        for (int z = k[2] + 2; z <= p[3]; z++) c.put(k[0], sy, z, GRATE); // catwalk to the rack
        // railing posts round the pool, with a gap at the catwalk
        for (int x = p[0]-1; x <= p[2]+1; x += 4) { c.put(x, sy + 1, p[1]-1, "iron_bars"); c.put(x, sy + 1, p[3]+1, "iron_bars"); }
        for (int z = p[1]-1; z <= p[3]+1; z += 4) { c.put(p[0]-1, sy + 1, z, "iron_bars"); c.put(p[2]+1, sy + 1, z, "iron_bars"); }
        c.put(k[0], sy + 1, p[3]+1, "air");

        // ---- the blast lock: a room south of the hall closed by the blast door ----
        int[] b = BLAST;
        // Interior x -5..7, y -23..-19, z 5..12. Its wall at z 4 is the same plane as the hall's
        // south shell. The blast door must be placed after this call, which writes DARK over that
        // plane.
        room(c, -5, -23, 5, 7, -19, 12, GRATE, DARK, CEIL);
        for (int x = b[0]; x <= b[3]; x++) for (int y = b[1]; y <= b[4]; y++)
            c.put(x, y, b[2], "sh:blast_door[open=false]");
        // The stripe goes on the row above the door (y -18). The cells one block further in are
        // the lock's ceiling row, and those are cleared.
        for (int x = b[0]-1; x <= b[3]+1; x++) { c.put(x, b[4]+1, b[2], STRIPE); c.put(x, b[4]+1, b[2]+1, "air"); }
        c.put(b[0]-2, b[1]+2, b[2]+1, facing("sh:emergency_light", "south"));
        c.put(b[3]+2, b[1]+2, b[2]+1, facing("sh:emergency_light", "south"));
        c.put(-5, S2, 12, "sh:hazmat_locker[facing=east,open=false]");
        emergency(c, -5, 5, 7, 12, -19, 5);
    }

    // =======================================================================
    // STAIRS — ground floor to sublevel 1, sublevel 1 to sublevel 2.
    // =======================================================================

    private static void stairs(Canvas c) {
        // first flight: from the vestibule down to sublevel 1
        c.fill(4, -10, -10, 8, -2, -1, DARK);
        for (int k = 1; k <= 9; k++) {
            int z = -10 + k, stand = -k;
            for (int x = 5; x <= 7; x++) {
                c.put(x, stand - 1, z, "polished_andesite_stairs[facing=north,half=bottom]");
                // Headroom is four blocks but stops at y -1, so the flight never clears
                // ground-floor rows. Only the opening loop below clears y 0, and only over z
                // -9..-7.
                for (int y = stand; y <= stand + 3 && y <= -1; y++) c.put(x, y, z, "air");
            }
        }
        // opening at the top, passage at the bottom
        for (int z = -9; z <= -7; z++) for (int x = 5; x <= 7; x++) {
            c.put(x, -1, z, "air");
            c.put(x, 0, z, "air");
        }
        // z 0 is the first interior row of the small room at x 5..7, z 0..2. The flight's last
        // step, at z -1, replaces that room's wall.
        for (int x = 5; x <= 7; x++) for (int y = -9; y <= -7; y++) c.put(x, y, 0, "air");

        // second stair: out of the corridor, down to a landing, then back to sublevel 2
        c.fill(-1, -17, 11, 5, -4, 20, DARK);
        c.fill(-1, -24, 13, 5, -18, 20, DARK);
        for (int x = 0; x <= 1; x++) for (int y = -9; y <= -8; y++) c.put(x, y, 11, "air");
        // The flight drops one block per step: step k at z 11 + k stands at y -9 - k, reaching -16
        // at z 18.
        for (int k = 1; k <= 7; k++) {
            int z = 11 + k, stand = -9 - k;
            for (int x = 0; x <= 1; x++) {
                c.put(x, stand - 1, z, "polished_andesite_stairs[facing=north,half=bottom]");
                for (int y = stand; y <= stand + 3; y++) c.put(x, y, z, "air");
            }
        }
        // The landing at z 19 (floor -17) is five wide so it joins the x 0..1 flight to the x 3..4
        // flight that turns back.
        int land = -16;
        for (int x = 0; x <= 4; x++) {
            c.put(x, land - 1, 19, "polished_andesite");
            for (int y = land; y <= land + 3; y++) c.put(x, y, 19, "air");
        }
        // Step k stands at -16 - k, so at z 12 it reaches -23, the blast lock floor level.
        for (int k = 1; k <= 7; k++) {
            int z = 19 - k, stand = land - k;
            for (int x = 3; x <= 4; x++) {
                c.put(x, stand - 1, z, "polished_andesite_stairs[facing=south,half=bottom]");
                for (int y = stand; y <= stand + 3; y++) c.put(x, y, z, "air");
            }
        }
        // exit into the blast lock
        for (int x = 3; x <= 4; x++) for (int y = -23; y <= -21; y++) {
            c.put(x, y, 12, "air");
            c.put(x, y, 11, "air");
        }
        // Both lights sit in the solid strip at x 2, between the two flights.
        c.put(2, -20, 13, "sh:emergency_light[facing=west]");
        c.put(2, -12, 17, "sh:emergency_light[facing=west]");
    }

    // ---- gore: flesh and blood scattered through the facility ----

    private static void gore(Canvas c, Random r) {
        // patches: x, y, z, radius
        int[][] patches = {{-20, 0, 12, 3}, {-18, 0, -12, 3}, {4, 0, 8, 2},
                {-5, S1, 9, 3}, {12, S1, 9, 2}, {-18, S1, -6, 3},
                {0, S2, 8, 3}, {-9, S2, -16, 3}, {9, S2, 0, 3},
                {-10, S2, 2, 2}};
        // Each patch gets radius × 6 tries at offsets -radius..radius. A radius-3 patch makes 18
        // tries over a 7 by 7 square.
        for (var q : patches) for (int i = 0; i < q[3] * 6; i++) {
            int x = q[0] + r.nextInt(q[3] * 2 + 1) - q[3], z = q[2] + r.nextInt(q[3] * 2 + 1) - q[3];
            // Only empty cells over solid ground are used, which skips holes, water and stair
            // treads.
            if (!c.isAir(x, q[1], z)) continue;
            String below = c.at(x, q[1] - 1, z);
            if ("air".equals(below) || below.contains("water") || below.contains("stairs")) continue;
            // k 0 sinks flesh into the floor, 1 lays blood, and 2 places a pustule, but only below
            // grade. Values 3 and 4 place nothing.
            int k = r.nextInt(5);
            if (k == 0) c.put(x, q[1] - 1, z, FLESH);
            else if (k == 1) c.put(x, q[1], z, "sh:blood_splatter");
            else if (k == 2 && q[1] < 0) c.put(x, q[1], z, PUSTULE);
        }
        // flesh growing into the hall's outer walls
        for (int i = 0; i < 70; i++) {
            // Sides 0 and 1 are the shell walls at x -14 and 14, and sides 2 and 3 are the walls
            // at z -20 and 4. y covers rows -23..-12.
            int side = r.nextInt(4), y = S2 + r.nextInt(12);
            int x = side < 2 ? (side == 0 ? HALL[0] - 1 : HALL[3] + 1) : HALL[0] + r.nextInt(HALL[3]-HALL[0]+1);
            int z = side < 2 ? HALL[2] + r.nextInt(HALL[5]-HALL[2]+1) : (side == 2 ? HALL[2]-1 : HALL[5]+1);
            if (DARK.equals(c.at(x, y, z)) || STRIPE.startsWith(c.at(x, y, z))) {
                c.put(x, y, z, r.nextInt(3) == 0 ? "sh:veined_stone" : FLESH);
            }
        }
    }

    // ---- queries --------------

    /** True within the laboratory footprint plus a padding of {@code pad} blocks. */
    public static boolean inside(int x, int z, int pad) {
        // This is a square test on both axes. pad widens it and may be negative. The greenhouse
        // reaches x 30 and is inside at pad 0, but the entrance pad at z 23..25 needs pad 3.
        return Math.abs(x) <= HALF_X + pad && Math.abs(z) <= HALF_Z + pad;
    }

    /** True in the underground block below the ground floor. */
    public static boolean below(int x, int y, int z) {
        // y <= -2 starts at the foundation's lower row, with no lower bound. The x and z limits
        // (±24, ±20) contain the hall, the blast lock, the pool and both stairs.
        return y < G - 1 && Math.abs(x) <= HALF_X - 6 && Math.abs(z) <= HALF_Z - 2;
    }
}
