package net.zensalio.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The whole shelter as data and generation code: a park and a blockhouse on the surface, a stair
 * down to the shallow shelter rooms (floor y -12), and the deep bunker with its pit (floor y -20).
 * Everything is drawn through a {@link Canvas}. "South" is toward positive z.
 */
public final class ShelterBlueprint {

    // ---------------------------------------------------------------- tunables

    public static final int HALF_X = 40;                   // -40..+40
    public static final int MIN_Z = -132;                  // north end of the site
    public static final int MAX_Z = 26;                    // south end of the site
    public static final int HEIGHT = 9;

    public static final int DEPTH = -23;                   // lowest block the shelter touches
    public static final int PARK = 24;                     // |x|, |z| <= PARK on the surface
    /**
     * A stand y is the air block above the floor; the floor block is one lower.
     */
    public static final int L1 = -12;                      // stand y on the shallow floor
    public static final int PIT = -20;                     // stand y on the deep floor
    /**
     * bunkerB uses this as the top interior row, so the ceiling block is at -5.
     */
    public static final int CEIL = -6;                     // top interior y of the bunker
    public static final int GALLERY_X = 9;                 // x of the gallery's railed edge

    public static final int[] BUNKER = {4, -82, 38, -25};  // x0,z0,x1,z1
    /**
     * This is BUNKER without the gallery columns x 4..9.
     */
    public static final int[] PIT_AREA = {10, -82, 38, -25};
    /**
     * The bands sit against the bunker's north and south walls. The steps run from x 10 to x 17.
     */
    public static final int[][] STAIRS = {{-82, -79}, {-28, -25}};  // z0,z1 at x in 10..17 (descending east)

    public static final int[] VAULT_DOOR = {3, -12, -52, -8, -48};  // x, y0, z0, y1, z1 (full shallow height)
    public static final int[] CHANNEL = {-67, -63};        // water channel z0..z1, across PIT_AREA
    public static final int[] DAIS = {29, -56, 38, -44};   // dais x0,z0,x1,z1
    public static final int[] MOUNT = {34, -19, -50};      // assembly mount
    public static final int[] PLATES = {11, -56, 20, -44}; // plate floor x0,z0,x1,z1

    public static final int[] OVERLOAD = {8, -11, -50};    // overload switch on the gallery

    public static final int[] ALCOVE = {19, 29, -88};      // warden alcove x0, x1, z0; runs up to the bunker's north wall
    public static final int[] WARDEN = {24, -20, -85};     // warden feet
    public static final float WARDEN_YAW = 0f;             // facing +z

    public static final int[] BUNKS = {6, -12, -40};       // (x, y, z)
    public static final int[] LEADER = {32, -19, -47};
    public static final int[][] OPERATORS = {{16, -20, -74}, {26, -20, -36}, {27, -20, -60}};
    public static final int[][] BREACHERS = {{14, -20, -38}, {23, -20, -52}};
    public static final int[] SNIPER = {6, -12, -77};      // on the gallery
    public static final int[] COMPASS_LOCKER = {36, -19, -54};

    public static final int[] RADIO_ROOM = {-24, -74, -4, -62};    // x0,z0,x1,z1
    public static final int[] RADIO = {-19, -11, -73};             // the radio set
    public static final int[][] GENERATORS = {{-22, -12, -66}, {-22, -12, -71}}; // generator blocks
    /**
     * LEVERS[i] belongs to GENERATORS[i], so both arrays need the same length.
     */
    public static final int[][] LEVERS = {{-24, -11, -66}, {-24, -11, -71}};     // their levers
    public static final int[][] VENTS = {                          // {x,y,z,dz}: dz > 0 faces south
            {-14, -9, -74, +1}, {-8, -9, -74, +1}, {-14, -9, -62, -1}, {-8, -9, -62, -1}};

    public static final int[] ENTRY = {0, -12, -18};       // entry point in the decon room

    // ---------------------------------------------------------------- palette

    private static final String WALL = "sh:shelter_concrete";
    private static final String STRIPE = "sh:shelter_concrete_stripe";
    private static final String FLOOR = "sh:shelter_floor";
    private static final String CEIL_B = "sh:shelter_concrete";
    private static final String LAMP = "sh:cage_light[lit=false]";   // lamps start unlit
    private static final String FLESH = "sh:flesh_mass";
    private static final String FUSED = "sh:fused_resident[torn=false]";

    private ShelterBlueprint() {
    }

    // ---------------------------------------------------------------- queries

    public static boolean inside(int x, int z, int pad) {
        // pad widens every side; a negative pad shrinks it.
        return Math.abs(x) <= HALF_X + pad && z >= MIN_Z - pad && z <= MAX_Z + pad;
    }

    public static boolean park(int x, int z) {
        return Math.abs(x) <= PARK && Math.abs(z) <= PARK;
    }

    public static boolean below(int x, int y, int z) {
        return y < -2 && Math.abs(x) <= HALF_X && z >= MIN_Z && z <= 3;
    }

    public static boolean inBunker(double x, double y, double z) {
        // The upper bounds get +1 because a block at integer x covers positions up to x + 1. y
        // runs from the floor layer's depth (-22) to the ceiling block (-5).
        boolean hall = x >= BUNKER[0] && x <= BUNKER[2] + 1 && z >= BUNKER[1] && z <= BUNKER[3] + 1;
        // The alcove part stops before z -82, which the hall covers.
        boolean alcove = x >= ALCOVE[0] && x <= ALCOVE[1] + 1 && z >= ALCOVE[2] && z < BUNKER[1];
        return (hall || alcove) && y >= PIT - 2 && y <= CEIL + 1;
    }

    public static boolean inPit(double x, double y, double z) {
        // y runs from -22 up to, but not including, -17.
        return x >= PIT_AREA[0] && x <= PIT_AREA[2] + 1 && z >= PIT_AREA[1] && z <= PIT_AREA[3] + 1
                && y >= PIT - 2 && y < PIT + 3;
    }

    /** The stand floor for a column: the pit floor inside the pit area, the shallow floor elsewhere. */
    public static int standY(int x, int z) {
        // These are integer, inclusive bounds. Gallery columns x 4..9 lie outside PIT_AREA and
        // fall to L1, which is their stand height.
        if (x >= PIT_AREA[0] && x <= PIT_AREA[2] && z >= PIT_AREA[1] && z <= PIT_AREA[3]) return PIT;
        return L1;
    }

    // ---------------- lamp sections -----------------------

    /** A box room; section groups its lamps (-1 for rooms without lamps of their own). */
    private record Room(int x0, int y0, int z0, int x1, int y1, int z1, int section) {
    }

    /** Every built shallow room. */
    private static final List<Room> BUILT = List.of(
            new Room(-2, L1, -76, 2, -8, -24, -1),      // corridor
            new Room(-4, L1, -22, 4, -8, -15, -1),      // decon room
            new Room(-24, L1, -40, -4, -8, -26, -1),    // bunk hall
            new Room(-24, L1, -58, -4, -8, -44, -1),    // mess hall
            new Room(-24, L1, -74, -4, -8, -62, -1)     // radio room
    );

    /** Lit rooms by section: 0 radio room, 1-3 corridor, 4 decon room, 5 bunk hall, 6 mess hall. */
    private static final List<Room> LIT = List.of(
            new Room(-24, L1, -74, -4, -8, -62, 0),
            new Room(-2, L1, -76, 2, -8, -61, 1),
            new Room(-2, L1, -60, 2, -8, -42, 2),
            new Room(-2, L1, -41, 2, -8, -24, 3),
            new Room(-4, L1, -22, 4, -8, -15, 4),
            new Room(-24, L1, -40, -4, -8, -26, 5),
            new Room(-24, L1, -58, -4, -8, -44, 6)
    );

    /** Lamp positions per section (index = section), deterministic from the geometry. */
    public static List<List<int[]>> lightSections() {
        List<List<int[]>> out = new ArrayList<>();
        for (Room rm : LIT) {
            while (out.size() <= rm.section) out.add(new ArrayList<>());
            out.get(rm.section).addAll(lamps(rm));
        }
        // section 4 (decon room) also takes the stair lamps
        out.get(4).add(new int[] {0, 4, 0});
        out.get(4).add(new int[] {0, -5, -9});
        out.get(4).add(new int[] {0, -7, -12});
        // the bunker gallery and the pit follow as the last two sections
        List<int[]> always = new ArrayList<>();
        // This gives eight lamps at x 6 over the gallery, at z -79 to -30 every 7 blocks.
        for (int z = BUNKER[1] + 3; z <= BUNKER[3] - 2; z += 7) always.add(new int[] {GALLERY_X - 3, CEIL, z});
        List<int[]> pit = new ArrayList<>();
        // Four columns (x 14, 21, 28, 35) by eight rows (z -78 to -29) give 32 pit lamps.
        for (int x = PIT_AREA[0] + 4; x <= PIT_AREA[2] - 2; x += 7)
            for (int z = PIT_AREA[1] + 4; z <= PIT_AREA[3] - 2; z += 7) pit.add(new int[] {x, CEIL, z});
        // LIT fills sections 0..6, so the gallery becomes section 7 and the pit section 8. A new
        // LIT section shifts both.
        out.add(always);
        out.add(pit);
        return out;
    }

    /** Lamps under a room's ceiling; narrow rooms (x span <= 4) get one row down the middle. */
    private static List<int[]> lamps(Room rm) {
        List<int[]> out = new ArrayList<>();
        // A narrow room gets one centred row. Corridor section 1 gets lamps at x 0, z -74, -68 and
        // -62. Wider rooms get a 6-block grid: the radio room gets x -21, -15, -9 by z -71, -65,
        // and the decon room a single lamp at (-1, -19). Lamps sit in the top air layer y1, not in
        // the ceiling.
        if (rm.x1 - rm.x0 <= 4) {
            for (int z = rm.z0 + 2; z <= rm.z1 - 1; z += 6) out.add(new int[] {(rm.x0 + rm.x1) / 2, rm.y1, z});
        } else {
            for (int x = rm.x0 + 3; x <= rm.x1 - 2; x += 6)
                for (int z = rm.z0 + 3; z <= rm.z1 - 2; z += 6) out.add(new int[] {x, rm.y1, z});
        }
        return out;
    }

    // ---------------- hides ------------------------

    /** {standX, standY, standZ, coverX, coverY, coverZ}: a spot next to a bunk or locker. */
    public static List<int[]> hides() {
        List<int[]> out = new ArrayList<>();
        for (int[] b : bunks(new int[] {-24, -40, -4, -26})) {   // bunk hall
            // floorMod keeps the result in 0..3 even for negative coordinates, so about one bunk
            // in four becomes a hide. The stand spot is on the bunk's free side.
            if (Math.floorMod(b[0] * 7 + b[2] * 3, 4) == 0) out.add(new int[] {b[0], L1, b[2] + b[3], b[0], L1, b[2]});
        }
        for (int[] l : lockers()) {
            // About one locker in three becomes a hide. The stand spot is one block into the room.
            if (Math.floorMod(l[0] * 5 + l[2], 3) == 0) out.add(new int[] {l[0] + l[3], L1, l[2] + l[4], l[0], L1, l[2]});
        }
        return out;
    }

    /** Bunk positions {x, y, z, dz}, dz pointing to the free side. */
    private static List<int[]> bunks(int[] hall) {
        List<int[]> out = new ArrayList<>();
        // For the hall -24..-4 by -40..-26, this gives seven columns (x -23 to -5) and rows at z
        // -39, -27, -34 and -32, for 28 bunks. Integer division truncates toward zero, so an odd z
        // sum rounds mid up: (-40 + -25) / 2 = -32.
        for (int x = hall[0] + 1; x <= hall[2] - 1; x += 3) {
            out.add(new int[] {x, L1, hall[1] + 1, +1});     // along the north wall
            out.add(new int[] {x, L1, hall[3] - 1, -1});     // along the south wall
            int mid = (hall[1] + hall[3]) / 2;
            out.add(new int[] {x, L1, mid - 1, -1});         // two rows back to back in the middle
            out.add(new int[] {x, L1, mid + 1, +1});
        }
        return out;
    }

    /** Locker positions {x, y, z, dx, dz}, (dx, dz) pointing into the room. */
    public static List<int[]> lockers() {
        List<int[]> out = new ArrayList<>();
        // Lockers stand on interior cells against the walls: 12 in decon, 6 in mess, 7 in radio.
        // The room methods pick their own lockers by z, so each room's z values must stay distinct
        // from the others.
        for (int z = -21; z <= -16; z++) {               // decon room, both side walls
            out.add(new int[] {-4, L1, z, +1, 0});
            out.add(new int[] {4, L1, z, -1, 0});
        }
        for (int x = -10; x <= -5; x++) out.add(new int[] {x, L1, -58, 0, +1});   // mess hall, north end
        for (int x = -13; x <= -7; x++) out.add(new int[] {x, L1, -62, 0, -1});   // radio room, south end
        return out;
    }

    // ---------------------------------------------------------------- draw

    public static void draw(Canvas c) {
        // Every random step draws from this one generator in the order below. Adding, removing or
        // reordering a draw anywhere changes every random choice after it.
        Random r = c.random();
        park(c, r);
        blockhouse(c, r);
        stair(c);
        // This runs before shelter and bunkerB, so their shells replace the stone where they
        // overlap, as at x 3, z -83..-77.
        filled(c);
        shelter(c, r);
        bunkerB(c, r);
        // This runs after all rooms, so its isAir and material checks see the finished geometry.
        gore(c, r);
        // lights last, overriding any structure that passed through them
        for (List<int[]> sec : lightSections()) for (int[] p : sec) c.put(p[0], p[1], p[2], LAMP);
    }

    /** A box shell: floor below, air inside, walls and ceiling around, a stripe one block above the floor. */
    private static void room(Canvas c, int x0, int y0, int z0, int x1, int y1, int z1, String floor, String wall, String ceil) {
        // The coordinates are the inclusive interior, and the shell sits one block outside it.
        // Neighbouring rooms can therefore share a wall: x 3 is both the corridor's east wall and
        // the bunker's west wall.
        c.fill(x0 - 1, y0 - 1, z0 - 1, x1 + 1, y0 - 1, z1 + 1, floor);
        c.fill(x0 - 1, y1 + 1, z0 - 1, x1 + 1, y1 + 1, z1 + 1, ceil);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                c.put(x, y, z0 - 1, y == y0 + 1 ? STRIPE : wall);
                c.put(x, y, z1 + 1, y == y0 + 1 ? STRIPE : wall);
            }
            for (int z = z0; z <= z1; z++) {
                c.put(x0 - 1, y, z, y == y0 + 1 ? STRIPE : wall);
                c.put(x1 + 1, y, z, y == y0 + 1 ? STRIPE : wall);
            }
        }
        // The interior is cleared last, so anything drawn inside the box earlier is removed.
        // Features must be placed after the shell.
        c.fill(x0, y0, z0, x1, y1, z1, "air");
    }

    private static void doorway(Canvas c, int x, int y, int z, int w, int h, boolean alongX) {
        for (int i = 0; i < w; i++) for (int k = 0; k < h; k++)
            c.put(alongX ? x + i : x, y + k, alongX ? z : z + i, "air");
    }

    // ---------------------------------------------------------------- surface

    /** The walled park over the shelter, |x| and |z| up to PARK. */
    private static void park(Canvas c, Random r) {
        for (int x = -PARK; x <= PARK; x++) for (int z = -PARK; z <= PARK; z++) {
            // && binds tighter than ||, so the diagonals count as path only where |x| > 6, while
            // the two three-wide axis paths run the full width.
            boolean path = Math.abs(x) <= 1 || Math.abs(z) <= 1 || Math.abs(Math.abs(x) - Math.abs(z)) <= 0 && Math.abs(x) > 6;
            boolean edge = Math.abs(x) == PARK || Math.abs(z) == PARK;
            c.put(x, -1, z, edge ? "stone_bricks" : (path ? (r.nextInt(5) == 0 ? "coarse_dirt" : "gravel") : "grass_block"));
            c.put(x, -2, z, "dirt");
            if (!path && !edge && r.nextInt(9) == 0) {
                c.put(x, 0, z, r.nextInt(3) == 0 ? "tall_grass[half=lower]" : (r.nextInt(2) == 0 ? "short_grass" : "dead_bush"));
                if (c.at(x, 0, z).equals("tall_grass")) c.put(x, 1, z, "tall_grass[half=upper]");
            }
        }
        // Skipping |i| <= 1 leaves the paths open where they meet the edge. floorMod spaces the
        // bars every fourth block on both sides of zero.
        for (int i = -PARK; i <= PARK; i++) for (int[] p : new int[][] {{i, -PARK}, {i, PARK}, {-PARK, i}, {PARK, i}}) {
            if (Math.abs(i) > 1) {
                c.put(p[0], 0, p[1], "stone_brick_wall");
                if (Math.floorMod(i, 4) == 0) c.put(p[0], 1, p[1], "iron_bars");
            }
        }
        // k takes 6, 13 and 20. With s = ±1 this furnishes both halves of each axis path.
        for (int k = 6; k <= 20; k += 7) for (int s : new int[] {-1, 1}) {     // benches and lamp posts along each path
            c.put(-3, 0, k * s, "spruce_stairs[facing=west,half=bottom]");
            c.put(3, 0, k * s, "spruce_stairs[facing=east,half=bottom]");
            c.put(k * s, 0, -3, "spruce_stairs[facing=north,half=bottom]");
            c.put(k * s, 0, 3, "spruce_stairs[facing=south,half=bottom]");
            for (int[] lp : new int[][] {{-2, k * s + 2}, {2, k * s - 2}}) {
                c.put(lp[0], 0, lp[1], "dark_oak_fence");
                c.put(lp[0], 1, lp[1], "dark_oak_fence");
                c.put(lp[0], 2, lp[1], "dark_oak_fence");
                c.put(lp[0], 3, lp[1], "redstone_lamp");
            }
        }
        int[][] trees = {{-15, -14}, {14, -16}, {-16, 13}, {17, 15}, {-9, 19}};
        for (int[] t : trees) tree(c, r, t[0], t[1]);
        for (int i = 0; i < 14; i++) {
            // x and z fall in -21..21. The |6| test keeps shrubs off the paths and the blockhouse,
            // and isAir keeps them off trees and furniture.
            int x = r.nextInt(PARK * 2 - 5) - PARK + 3, z = r.nextInt(PARK * 2 - 5) - PARK + 3;
            if (Math.abs(x) > 6 && Math.abs(z) > 6 && c.isAir(x, 0, z)) {
                c.put(x, 0, z, r.nextBoolean() ? "azalea_leaves[persistent=true]" : "oak_leaves[persistent=true]");
            }
        }
        // a barred pole capped with open trapdoors and a lightning rod
        for (int y = 0; y <= 6; y++) c.put(7, y, 7, "iron_bars");
        c.put(7, 7, 7, "gray_concrete");
        c.put(6, 7, 7, "iron_trapdoor[facing=west,half=bottom,open=true]");
        c.put(8, 7, 7, "iron_trapdoor[facing=east,half=bottom,open=true]");
        c.put(7, 7, 6, "iron_trapdoor[facing=north,half=bottom,open=true]");
        c.put(7, 7, 8, "iron_trapdoor[facing=south,half=bottom,open=true]");
        c.put(7, 8, 7, "lightning_rod");
    }

    private static void tree(Canvas c, Random r, int x, int z) {
        // Trees are 5 or 6 tall. Leaves fill a diamond from two below the top to one above it,
        // skip the trunk, and drop about one in six.
        int h = 5 + r.nextInt(2);
        String log = "oak_log[axis=y]";
        for (int y = 0; y < h; y++) c.put(x, y, z, log);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int dy = h - 2; dy <= h + 1; dy++) {
            int d = Math.abs(dx) + Math.abs(dz) + Math.max(0, dy - h);
            if (d <= 3 && !(dx == 0 && dz == 0 && dy < h) && r.nextInt(6) != 0)
                c.soft(x + dx, dy, z + dz, "oak_leaves[persistent=true]");
        }
    }

    /** The blockhouse over the stair. */
    private static void blockhouse(Canvas c, Random r) {
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
            boolean edge = Math.abs(x) == 4 || Math.abs(z) == 4;
            c.put(x, -1, z, FLOOR);
            for (int y = 0; y <= 4; y++) c.put(x, y, z, edge ? (y == 1 ? STRIPE : WALL) : "air");
            c.put(x, 5, z, WALL);
        }
        for (int i = -4; i <= 4; i++) {   // slab rim on the roof
            c.put(i, 6, -4, "smooth_stone_slab[type=bottom]");
            c.put(i, 6, 4, "smooth_stone_slab[type=bottom]");
            c.put(-4, 6, i, "smooth_stone_slab[type=bottom]");
            c.put(4, 6, i, "smooth_stone_slab[type=bottom]");
        }
        // a small vent stack on the roof
        c.put(-2, 6, -2, WALL);
        c.put(-2, 7, -2, "iron_bars");
        c.put(-2, 8, -2, "smooth_stone_slab[type=bottom]");
        // south door, its upper half closed by a blast door
        doorway(c, -1, 0, 4, 3, 4, true);
        // The blast door fills only y 2..3, leaving a two-high opening over y 0..1.
        for (int x = -1; x <= 1; x++) { c.put(x, 2, 4, "sh:blast_door[open=false]"); c.put(x, 3, 4, "sh:blast_door[open=false]"); }
        // posts either side of the door, one carrying a lamp
        c.put(-2, 0, 5, "sandstone_wall");
        c.put(2, 0, 5, "sandstone_wall");
        c.put(-2, 1, 5, LAMP);
        // slab steps in front of the door
        for (int x = -4; x <= -2; x++) c.put(x, 0, 6, "smooth_sandstone_slab[type=bottom]");
        c.put(3, 0, 6, "smooth_sandstone_slab[type=bottom]");
        c.put(4, 0, 6, "smooth_sandstone_slab[type=bottom]");
        c.put(1, 0, 8, "white_carpet");
        c.put(1, 0, 9, "white_carpet");
        c.put(0, 0, 5, "sh:blood_splatter");
        c.put(-1, 0, 3, "sh:blood_splatter");
    }

    // ---------------------------------------------------------------- stair

    private static final int[][] STEPS = {      // {z, y}: steps descending toward -z
            {2, -1}, {1, -2}, {0, -3}, {-1, -4},
            {-4, -5}, {-5, -6}, {-6, -7}, {-7, -8},
            {-10, -9}, {-11, -10}, {-12, -11}, {-13, -12}};
    private static final int[][] LANDINGS = {{-2, -4}, {-3, -4}, {-8, -8}, {-9, -8}};

    private static void stair(Canvas c) {
        // steps with air above them; inside the blockhouse open up to its roof, below ground under a ceiling
        for (int[] st : STEPS) {
            int z = st[0], y = st[1];
            // Cells with z >= -3 lie inside the blockhouse walls at ±4. They are opened up to y 4,
            // its interior top, cutting through its floor and the ground, and their walls stop at
            // y -1.
            boolean house = (z >= -3);
            for (int x = -1; x <= 1; x++) {
                c.put(x, y - 1, z, "sh:shelter_floor");
                c.put(x, y, z, "polished_andesite_stairs[facing=south,half=bottom]");
                int top = house ? 4 : y + 4;
                for (int h = y + 1; h <= top; h++) c.put(x, h, z, "air");
                if (!house) c.put(x, y + 5, z, CEIL_B);
            }
            stairWalls(c, z, y - 1, house ? -1 : y + 5, house);
        }
        for (int[] ld : LANDINGS) {
            // A landing has no step block, so its air starts at its own y and its ceiling sits one
            // block lower than a step's.
            int z = ld[0], y = ld[1];
            boolean house = (z >= -3);
            for (int x = -1; x <= 1; x++) {
                c.put(x, y - 1, z, FLOOR);
                int top = house ? 4 : y + 3;
                for (int h = y; h <= top; h++) c.put(x, h, z, "air");
                if (!house) c.put(x, y + 4, z, CEIL_B);
            }
            stairWalls(c, z, y - 1, house ? -1 : y + 4, house);
        }
        for (int z = -3; z <= 2; z++) {   // rails beside the stairwell inside the blockhouse
            c.put(-2, 0, z, "iron_bars");
            c.put(2, 0, z, "iron_bars");
        }
        // stair lamps
        c.put(0, 4, 0, LAMP);
        c.put(0, -5, -9, LAMP);
        c.put(0, -7, -12, LAMP);
    }

    private static void stairWalls(Canvas c, int z, int y0, int y1, boolean house) {
        for (int h = y0; h <= y1; h++) {
            // The stripe goes one block above the stand height, matching the rooms' stripe. Walls
            // inside the blockhouse get none.
            String w = (h == y0 + 2 && !house) ? STRIPE : WALL;
            c.put(-2, h, z, w);
            c.put(2, h, z, w);
        }
    }

    // ---------------------------------------------------------------- shelter rooms

    private static void shelter(Canvas c, Random r) {
        // rooms
        for (Room rm : BUILT) room(c, rm.x0, rm.y0, rm.z0, rm.x1, rm.y1, rm.z1, FLOOR, WALL, CEIL_B);

        // stair foot into the decon room
        doorway(c, -1, L1, -14, 3, 3, true);
        // decon room into the corridor, double iron doors standing open
        doorway(c, -1, L1, -23, 3, 3, true);
        c.put(-1, L1, -23, "iron_door[facing=south,half=lower,hinge=left,open=true]");
        c.put(-1, L1 + 1, -23, "iron_door[facing=south,half=upper,hinge=left,open=true]");
        c.put(1, L1, -23, "iron_door[facing=south,half=lower,hinge=right,open=true]");
        c.put(1, L1 + 1, -23, "iron_door[facing=south,half=upper,hinge=right,open=true]");
        // corridor into the bunk hall
        doorway(c, -3, L1, -35, 4, 4, false);
        // corridor into the mess hall
        doorway(c, -3, L1, -53, 3, 3, false);
        // corridor into the radio room
        doorway(c, -3, L1, -70, 3, 3, false);

        decon(c, r);
        bunkHall(c, r, -24, -40, -4, -26, false);
        mess(c, r);
        radioRoom(c, r);
        corridor(c, r);
    }

    // ---------------------------------------------------------------- section C: filled

    private static void filled(Canvas c) {
        // solid stone north of the corridor's end
        c.fill(-3, -22, -84, 3, -7, -77, "stone");
        c.fill(-7, -23, -116, 7, -15, -85, "stone");
        c.fill(-9, -23, -132, 9, -12, -117, "stone");
    }

    // ---------------------------------------------------------------- room features

    private static void decon(Canvas c, Random r) {
        for (int x = -2; x <= 2; x += 2) {   // drain trapdoors in the floor, bars and chains under the ceiling
            c.put(x, L1 - 1, -18, "iron_trapdoor[facing=north,half=top,open=false]");
            c.put(x, L1 + 4, -18, "iron_bars");
            c.put(x, L1 + 3, -18, "chain[axis=y]");
        }
        c.fill(-3, L1 + 4, -20, 3, L1 + 4, -20, "chain[axis=x]");
        for (int[] l : lockers()) {   // lockers along both side walls
            // Only the decon lockers lie in z -22..-15. The others are at z -58 and -62.
            if (l[2] >= -22 && l[2] <= -15) {
                c.put(l[0], l[1], l[2], "sh:shelter_locker[facing=" + (l[3] > 0 ? "east" : "west") + ",open=false]");
            }
        }
        c.put(-3, L1, -22, "cauldron");
        c.put(3, L1, -22, "cauldron");
        c.put(0, L1 + 2, -22, STRIPE);
    }

    private static void bunkHall(Canvas c, Random r, int x0, int z0, int x1, int z1, boolean fused) {
        for (int[] b : bunks(new int[] {x0, z0, x1, z1})) {
            String f = b[3] > 0 ? "south" : "north";   // faces its free side
            c.put(b[0], L1, b[2], "sh:bunk[facing=" + f + "]");
            c.put(b[0], L1 + 1, b[2], "sh:bunk[facing=" + f + "]");
            if (r.nextInt(3) == 0) c.put(b[0], L1, b[2] + b[3], r.nextBoolean() ? "gray_carpet" : "light_gray_carpet");
        }
        // clutter on free floor
        for (int i = 0; i < 6; i++) {
            // nextInt needs x1 - x0 >= 2 and z1 - z0 >= 4. For the hall this picks x -23..-5 and z
            // -38..-28. Requiring both cells to be air keeps clutter off the two-high bunks.
            int x = x0 + 1 + r.nextInt(x1 - x0 - 1), z = z0 + 2 + r.nextInt(z1 - z0 - 3);
            if (c.isAir(x, L1, z) && c.isAir(x, L1 + 1, z)) c.put(x, L1, z, r.nextInt(3) == 0 ? "barrel[facing=up]" : (r.nextBoolean() ? "brown_carpet" : "white_carpet"));
        }
        if (fused) fusedVeins(c, r, x0, z0, x1, z1);
    }

    /** Grows flesh over the hall's end walls and east wall, veins into the floor and tissue under the ceiling. */
    private static void fusedVeins(Canvas c, Random r, int x0, int z0, int x1, int z1) {
        for (int x = x0 - 1; x <= x1 + 1; x++) for (int y = L1; y <= L1 + 4; y++) for (int z : new int[] {z0 - 1, z1 + 1}) {
            if (r.nextInt(3) != 0 && !c.isAir(x, y, z)) c.put(x, y, z, r.nextInt(4) == 0 ? FLESH : FUSED);
        }
        for (int z = z0; z <= z1; z++) for (int y = L1; y <= L1 + 4; y++) {
            if (r.nextInt(3) != 0) c.put(x1 + 1, y, z, r.nextInt(4) == 0 ? FLESH : FUSED);
        }
        for (int i = 0; i < 40; i++) {
            int x = x0 + r.nextInt(x1 - x0 + 1), z = z0 + r.nextInt(z1 - z0 + 1);
            if (c.isAir(x, L1, z)) c.put(x, L1 - 1, z, r.nextInt(3) == 0 ? "sh:veined_stone" : FLESH);
            if (c.isAir(x, L1 + 4, z) && r.nextInt(2) == 0) c.put(x, L1 + 4, z, "sh:hanging_tissue");
        }
    }

    private static void mess(Canvas c, Random r) {
        // tables of fence and slab, some broken, with stair seats on both sides
        for (int z = -55; z <= -47; z += 4) {
            for (int x = -21; x <= -8; x++) {
                c.put(x, L1, z, "spruce_fence");
                c.put(x, L1 + 1, z, "spruce_slab[type=bottom]");
                if (r.nextInt(6) == 0) { c.put(x, L1 + 1, z, "air"); c.put(x, L1, z, r.nextBoolean() ? "spruce_fence" : "air"); }
                c.put(x, L1, z - 1, "spruce_stairs[facing=south,half=bottom]");
                c.put(x, L1, z + 1, "spruce_stairs[facing=north,half=bottom]");
            }
        }
        // lockers at the north end
        for (int[] l : lockers()) if (l[2] == -58) c.put(l[0], l[1], l[2], "sh:shelter_locker[facing=south,open=false]");
        for (int x = -23; x <= -18; x++) c.put(x, L1, -57, "smoker[facing=south,lit=false]");   // a row of cold smokers
        c.put(-17, L1, -57, "cauldron");
        c.put(-16, L1, -57, "barrel[facing=up]");
        for (int i = 0; i < 8; i++) {   // clutter
            int x = -22 + r.nextInt(14), z = -56 + r.nextInt(11);
            if (c.isAir(x, L1, z)) c.put(x, L1, z, r.nextBoolean() ? "flower_pot" : "white_carpet");
        }
    }

    private static void radioRoom(Canvas c, Random r) {
        int[] g = RADIO_ROOM;   // x -24..-4, z -74..-62
        // scattered floor tiles
        for (int x = g[0]; x <= g[2]; x++) for (int z = g[1]; z <= g[3]; z++) {
            if (r.nextInt(7) == 0) c.put(x, L1 - 1, z, FLOOR);
        }
        // the radio on a plank desk, facing south
        c.put(RADIO[0], RADIO[1] - 1, RADIO[2], "spruce_planks");
        c.put(RADIO[0] - 1, RADIO[1] - 1, RADIO[2], "spruce_planks");
        c.put(RADIO[0] + 1, RADIO[1] - 1, RADIO[2], "spruce_planks");
        c.put(RADIO[0], RADIO[1], RADIO[2], "sh:radio_set[facing=south,on=false]");
        c.put(RADIO[0], RADIO[1] - 1, RADIO[2] + 1, "spruce_stairs[facing=north,half=bottom]");  // the chair
        c.put(-15, L1 + 1, -73, "barrel[facing=west]");
        c.put(-15, L1, -73, "barrel[facing=west]");
        for (int y = L1 + 2; y <= L1 + 4; y++) c.put(RADIO[0] + 1, y, RADIO[2], "chain[axis=y]");   // chain from the desk to the ceiling
        // two generators near the west wall, each on a basalt base with an iron block, bars and its lever
        for (int i = 0; i < GENERATORS.length; i++) {
            int[] gen = GENERATORS[i];
            c.put(gen[0], gen[1] - 1, gen[2], "polished_basalt[axis=y]");
            c.put(gen[0], gen[1], gen[2], "sh:generator[facing=east,fuel=false,power=0]");
            c.put(gen[0] - 1, gen[1], gen[2], "iron_block");
            c.put(gen[0] - 1, gen[1] + 1, gen[2], "iron_bars");
            int[] lv = LEVERS[i];
            c.put(lv[0], lv[1], lv[2], "sh:generator_lever[facing=east,on=false]");
            for (int y = gen[1] + 1; y <= L1 + 4; y++) c.put(gen[0] - 1, y, gen[2] + 1, "iron_bars");
        }
        // vents in the end walls, lockers along the south end
        for (int[] v : VENTS) {
            c.put(v[0], v[1], v[2], "sh:shelter_vent[facing=" + (v[3] > 0 ? "south" : "north") + ",open=false]");
        }
        for (int[] l : lockers()) if (l[2] == g[3]) c.put(l[0], l[1], l[2], "sh:shelter_locker[facing=north,open=false]");
        for (int x = g[0] + 1; x <= g[2]; x++) {
            c.put(x, L1 + 4, -68, "chain[axis=x]");   // a chain across under the ceiling
        }
        c.put(-6, L1, -74, "smithing_table");
        c.put(-5, L1, -74, "anvil[facing=north]");
    }

    private static void corridor(Canvas c, Random r) {
        // a chain along the ceiling on the west side
        for (int z = -76; z <= -24; z++) c.put(-2, L1 + 4, z, "chain[axis=z]");
        for (int x = -2; x <= 2; x++) {          // rubble at the corridor's blocked north end
            c.put(x, L1, -76, r.nextInt(3) == 0 ? FLESH : "gravel");
            if (r.nextInt(2) == 0) c.put(x, L1 + 1, -76, r.nextBoolean() ? "cobblestone" : "gravel");
            if (r.nextInt(2) == 0) c.put(x, L1, -75, r.nextBoolean() ? "cobblestone_slab[type=bottom]" : "sh:blood_splatter");
        }
        // carpet and blood along the corridor
        for (int i = 0; i < 10; i++) {
            int z = -74 + r.nextInt(50), x = -2 + r.nextInt(5);
            if (c.isAir(x, L1, z)) c.put(x, L1, z, r.nextBoolean() ? "white_carpet" : "sh:blood_splatter");
        }
    }

    // ---------------------------------------------------------------- bunker

    private static void bunkerB(Canvas c, Random r) {
        int[] b = BUNKER;
        // shell
        room(c, b[0], PIT, b[1], b[2], CEIL, b[3], FLOOR, WALL, CEIL_B);

        // stripe band round the walls at gallery height
        for (int x = b[0] - 1; x <= b[2] + 1; x++) {
            // The band goes on the north, south and east walls only. The west wall is shared with
            // the corridor.
            c.put(x, L1 + 1, b[1] - 1, STRIPE);
            c.put(x, L1 + 1, b[3] + 1, STRIPE);
        }
        for (int z = b[1]; z <= b[3]; z++) c.put(b[2] + 1, L1 + 1, z, STRIPE);
        // the gallery along the west side: solid below, floor at L1, railed at its edge
        c.fill(b[0], PIT, b[1], GALLERY_X, L1 - 2, b[3], CEIL_B);
        c.fill(b[0], L1 - 1, b[1], GALLERY_X, L1 - 1, b[3], FLOOR);
        for (int z = b[1]; z <= b[3]; z++) {
            if (!onStair(z)) c.put(GALLERY_X, L1, z, "iron_bars");   // no rail where a stair leaves
        }
        // two stairs from the gallery down into the pit
        for (int[] st : STAIRS) {
            // Step k sits at x 9 + k, y -12 - k. So k 1 is (10, -13) and k 8 is (17, -20), which
            // is on the pit floor and gets no fill beneath it.
            for (int k = 1; k <= 8; k++) {     // step k at x GALLERY_X+k, rising west
                int x = GALLERY_X + k, y = L1 - k;
                for (int z = st[0]; z <= st[1]; z++) {
                    if (y > PIT) c.fill(x, PIT, z, x, y - 1, z, CEIL_B);
                    c.put(x, y, z, "polished_andesite_stairs[facing=west,half=bottom]");
                }
            }
            // a solid side wall on the pit side of the stair, topped with bars
            int side = st[0] == b[1] ? st[1] + 1 : st[0] - 1;
            for (int k = 1; k <= 8; k++) {
                c.fill(GALLERY_X + k, PIT, side, GALLERY_X + k, L1 - k, side, CEIL_B);
                // Bars top the side wall at the previous step's height. The last step gets none.
                if (k < 8) c.put(GALLERY_X + k, L1 - k + 1, side, "iron_bars");
            }
        }

        // vault door in the west wall at gallery level, framed by stripes
        int[] d = VAULT_DOOR;
        // x 3 is the shared corridor and bunker wall. The door spans y -12..-8, the corridor's
        // full height, and the stripe frame reaches y -7, the ceiling row.
        for (int z = d[2]; z <= d[4]; z++) {
            for (int y = d[1]; y <= d[3]; y++) c.put(d[0], y, z, "sh:vault_door[open=false]");
            c.put(d[0], d[3] + 1, z, STRIPE);
        }
        for (int y = d[1]; y <= d[3] + 1; y++) {
            c.put(d[0], y, d[2] - 1, STRIPE);
            c.put(d[0], y, d[4] + 1, STRIPE);
        }

        // a water channel sunk across the pit floor
        for (int z = CHANNEL[0]; z <= CHANNEL[1]; z++) for (int x = PIT_AREA[0]; x <= PIT_AREA[2]; x++) {
            c.put(x, PIT - 2, z, FLOOR);
            c.put(x, PIT - 1, z, "water");
            if (r.nextInt(5) == 0) c.put(x, PIT - 3, z, "sh:veined_stone");
        }
        // checkered plate floor set into the pit floor, with a stripe border
        int[] pl = PLATES;
        // With the border, the plates span x 10..21 and z -57..-43. The west border lies in the
        // pit's first column.
        for (int x = pl[0] - 1; x <= pl[2] + 1; x++) for (int z = pl[1] - 1; z <= pl[3] + 1; z++) {
            boolean edge = x < pl[0] || x > pl[2] || z < pl[1] || z > pl[3];
            // x + z is negative across the plates, so % gives 0 or -1. The == 0 test still splits
            // the cells by parity into a checker.
            c.put(x, PIT - 1, z, edge ? STRIPE : ((x + z) % 2 == 0 ? "iron_block" : "sh:lab_grating"));
        }
        // the overload switch on the gallery, a chain hanging below it into the pit
        for (int y = PIT; y <= L1 - 1; y++) c.put(GALLERY_X + 1, y, OVERLOAD[2], "chain[axis=y]");
        // The switch stands at y -11 on a stripe block at the gallery's stand level.
        c.put(OVERLOAD[0], OVERLOAD[1] - 1, OVERLOAD[2], STRIPE);
        c.put(OVERLOAD[0], OVERLOAD[1], OVERLOAD[2], "sh:overload_switch[facing=south,thrown=false]");
        // a short wall beside the switch
        for (int y = L1; y <= L1 + 2; y++) c.put(OVERLOAD[0], y, OVERLOAD[2] - 1, y == L1 + 1 ? STRIPE : WALL);
        c.put(GALLERY_X, L1, OVERLOAD[2], STRIPE);   // a stripe block in the rail
        // The grating is laid at the stand level PIT, which raises the dais one block. That is why
        // LEADER, MOUNT and COMPASS_LOCKER stand at y -19.
        c.fill(DAIS[0], PIT, DAIS[1], DAIS[2], PIT, DAIS[3], "sh:lab_grating");   // the dais

        // ---- on the dais: iron against the east wall with an unlit liner, the mount, benches
        c.fill(37, PIT + 1, -54, 38, PIT + 4, -46, "iron_block");
        c.fill(36, PIT + 2, -53, 36, PIT + 3, -47, "sh:reactor_liner[lit=false]");
        for (int z = -54; z <= -46; z += 2) {   // bars up the wall above it
            for (int y = PIT + 5; y <= CEIL; y++) c.put(38, y, z, "iron_bars");
        }
        c.put(MOUNT[0], MOUNT[1] - 1, MOUNT[2], "iron_block");
        c.put(MOUNT[0], MOUNT[1], MOUNT[2], "sh:assembly_mount[assembly=true]");
        for (int[] p : new int[][] {{30, -55}, {30, -45}, {35, -55}, {35, -45}}) {   // benches with glass panes
            c.put(p[0], PIT + 1, p[1], "sh:lab_bench[facing=" + (p[1] < -50 ? "south" : "north") + "]");
            c.put(p[0], PIT + 2, p[1], "black_stained_glass_pane");
        }

        // cover: rows of three bunks, barrels or slabs, kept off stairs, channel, plates, dais and alcove
        int i = 0;
        // The loop stops at 16 rows or 200 tries, so tight constraints leave fewer rows without
        // failing.
        for (int tries = 0; i < 16 && tries < 200; tries++) {
            // x falls in 12..27 and z in -79..-28, so a three-block row stays inside the pit. The
            // nextInt bounds (16 and 52) must stay positive if these areas shrink.
            int x = PIT_AREA[0] + 2 + r.nextInt((PIT_AREA[2] - PIT_AREA[0]) - 12),
                    z = PIT_AREA[1] + 3 + r.nextInt((PIT_AREA[3] - PIT_AREA[1]) - 5);
            boolean alongX = r.nextBoolean();
            if (clearForCover(x, z, alongX)) {
                for (int k = 0; k < 3; k++) {
                    int bx = alongX ? x + k : x, bz = alongX ? z : z + k;
                    int kind = r.nextInt(6);
                    if (kind < 3) {
                        c.put(bx, PIT, bz, "sh:bunk[facing=" + (alongX ? "north" : "east") + "]");
                        if (r.nextInt(2) == 0) c.put(bx, PIT + 1, bz, "sh:bunk[facing=" + (alongX ? "north" : "east") + "]");
                    } else if (kind < 5) c.put(bx, PIT, bz, "barrel[facing=up]");
                    else c.put(bx, PIT, bz, "smooth_sandstone_slab[type=bottom]");
                }
                i++;
            }
        }

        // the warden alcove north of the bunker: hollowed out, its shell made of flesh
        int[] al = ALCOVE;
        int top = L1;  // alcove head height
        // The interior test has no upper z bound, so the carve runs through z -83, the bunker's
        // north wall, and opens the alcove into the hall. The ring around the interior, including
        // that wall row at x 18 and x 30, becomes flesh.
        for (int x = al[0] - 1; x <= al[1] + 1; x++) for (int z = al[2] - 1; z <= b[1] - 1; z++)
            for (int y = PIT - 1; y <= top + 1; y++) {
            boolean inside = x >= al[0] && x <= al[1] && z >= al[2] && y >= PIT && y <= top;
            if (inside) c.put(x, y, z, "air");
            else if (y == PIT - 1) c.put(x, y, z, r.nextInt(3) == 0 ? "sh:veined_stone" : FLESH);     // floor
            else c.put(x, y, z, r.nextInt(4) == 0 ? FLESH : FUSED);
        }
        // flesh over the east wall, denser toward the north end
        for (int z = b[1] - 1; z <= b[3] + 1; z++) for (int y = PIT; y <= CEIL; y++) {
            // This keeps the stripe band at y -11 drawn earlier.
            if (y == L1 + 1) continue;                        // stripe band
            // near falls from about 1 at the north wall to 0 at 40 blocks south. The chance is
            // 0.75 at z -82, 0.5 at z -62, and 0.25 from z -42 on.
            double near = 1.0 - Math.min(1.0, Math.abs(z - b[1]) / 40.0);
            if (r.nextDouble() < 0.25 + 0.5 * near) c.put(b[2] + 1, y, z, r.nextInt(4) == 0 ? FLESH : FUSED);
        }
        // flesh over the north and south walls
        for (int x = b[0]; x <= b[2] + 1; x++) for (int y = PIT; y <= CEIL; y++) {
            if (y == L1 + 1) continue;                        // stripe band
            // Skipping x 18..30 stops this pass from refilling the alcove opening carved above.
            if (x >= al[0] - 1 && x <= al[1] + 1) continue;   // alcove opening
            if (r.nextInt(2) == 0) c.put(x, y, b[1] - 1, r.nextInt(4) == 0 ? FLESH : FUSED);
            if (r.nextInt(4) == 0) c.put(x, y, b[3] + 1, r.nextInt(4) == 0 ? FLESH : FUSED);
        }
        // blood and flesh on the pit floor, tissue under the ceiling
        for (int n = 0; n < 90; n++) {
            int x = PIT_AREA[0] + r.nextInt(PIT_AREA[2] - PIT_AREA[0] + 1), z = PIT_AREA[1] + r.nextInt(PIT_AREA[3] - PIT_AREA[1] + 1);
            // Only cells whose floor layer is still plain shelter floor are marked. This keeps
            // gore off the channel and the plates, and isAir rules out cover, the stair supports
            // and the dais. k == 3 leaves the cell as it is.
            if (c.isAir(x, PIT, z) && c.at(x, PIT - 1, z).contains("shelter_floor")) {
                int k = r.nextInt(4);
                if (k == 0) c.put(x, PIT - 1, z, FLESH);
                else if (k == 1) c.put(x, PIT, z, "sh:blood_splatter");
                else if (k == 2) c.put(x, PIT - 1, z, "sh:veined_stone");
            }
            if (c.isAir(x, CEIL, z) && r.nextInt(3) == 0) c.put(x, CEIL, z, "sh:hanging_tissue");
        }
    }

    private static boolean onStair(int z) {
        // Within one block of a stair band, that band alone decides the answer: z -83 and -78 give
        // false, z -82..-79 give true. Only the stair's own rows lose the rail.
        for (int[] st : STAIRS) if (z >= st[0] - 1 && z <= st[1] + 1) return z >= st[0] && z <= st[1];
        return false;
    }

    private static boolean clearForCover(int x, int z, boolean alongX) {
        int x1 = alongX ? x + 2 : x, z1 = alongX ? z : z + 2;
        // Stair steps and side walls end at x 17, so rows starting east of x 20 skip this test. z
        // is padded by two around each band.
        for (int[] st : STAIRS) if (x <= 20 && z1 >= st[0] - 2 && z <= st[1] + 2) return false;
        if (z1 >= CHANNEL[0] - 1 && z <= CHANNEL[1] + 1) return false;                       // channel walkway
        if (x <= PLATES[2] + 2 && x1 >= PLATES[0] - 2 && z1 >= PLATES[1] - 2 && z <= PLATES[3] + 2) return false;
        // The dais reaches the pit's east edge, so only its west side needs an x test.
        if (x1 >= DAIS[0] - 3 && z1 >= DAIS[1] - 3 && z <= DAIS[3] + 3) return false;
        // Rows overlapping x 17..31 are allowed only south of z -76, six blocks in from the north
        // wall.
        return x1 < ALCOVE[0] - 2 || x > ALCOVE[1] + 2 || z > BUNKER[1] + 6;      // keep the alcove mouth clear
    }

    // ---------------------------------------------------------------- gore

    private static void gore(Canvas c, Random r) {
        // roots under the ceilings, flesh in the concrete above them
        int[][] roots = {   // cluster centers {x, y, z}
                {-14, L1 + 4, -33}, {-9, L1 + 4, -37},
                {0, L1 + 4, -50}, {0, L1 + 4, -30},
                {-18, L1 + 4, -50},
                {-6, L1 + 4, -66},                                   // shelter rooms and corridor
                {18, CEIL, -40},
                {28, CEIL, -70}, {14, CEIL, -62},
                {33, CEIL, -32}};                                    // bunker
        for (int[] p : roots) {
            for (int k = 0; k < 6; k++) {
                int x = p[0] + r.nextInt(5) - 2, z = p[2] + r.nextInt(5) - 2;
                if (c.isAir(x, p[1], z)) {
                    c.put(x, p[1], z, "sh:ceiling_roots");
                    if (c.isAir(x, p[1] - 1, z) && r.nextInt(2) == 0)
                        c.put(x, p[1] - 1, z, "sh:ceiling_roots");       // hangs one lower
                }
                String above = c.at(x, p[1] + 1, z);
                // contains matches both the plain concrete and the stripe, so flesh can replace
                // ceiling blocks as well as stripe blocks.
                if (r.nextInt(3) == 0 && above.contains("shelter_concrete")) c.put(x, p[1] + 1, z, FLESH);
            }
        }
        // blood, flesh and pustules on the floors
        int[][] patches = {{0, L1, -20, 2}, {-14, L1, -34, 3}, {0, L1, -48, 2}, {-15, L1, -50, 3},
                {0, L1, -70, 2}, {-12, L1, -68, 3}, {24, PIT, -72, 3}, {30, PIT, -34, 2}};
        for (int[] q : patches) {
            for (int i = 0; i < q[3] * 6; i++) {
                int x = q[0] + r.nextInt(q[3] * 2 + 1) - q[3], z = q[2] + r.nextInt(q[3] * 2 + 1) - q[3];
                String below = c.at(x, q[1] - 1, z);
                // Cells over air, the channel's water or stair blocks are skipped, so gore lands
                // only on a floor.
                if (c.isAir(x, q[1], z) && !"air".equals(below) && !below.contains("water") && !below.contains("stairs")) {
                    int k = r.nextInt(5);
                    if (k == 0) c.put(x, q[1] - 1, z, FLESH);
                    else if (k == 1) c.put(x, q[1], z, "sh:blood_splatter");
                    else if (k == 2) c.put(x, q[1], z, "sh:flesh_pustule");
                }
            }
        }
    }
}
