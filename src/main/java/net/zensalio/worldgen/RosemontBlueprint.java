package net.zensalio.worldgen;

import java.util.Random;

/**
 * RosemontBlueprint -- the district layout as data and drawing code: ground,
 * street grid and markings, the plaza at the crossing, the city blocks and
 * their buildings, the sinkhole, street furniture, cars and gore.
 *
 * The district is a 4x4 grid of blocks divided by three streets on each axis,
 * with a plaza at the central crossing.
 */
public final class RosemontBlueprint {

    private RosemontBlueprint() {}

    /** District half-width (blocks): the district spans [-HALF, +HALF] on X and Z. */
    public static final int HALF = 80;

    // ===== THE MAJOR GRID: one orientation everywhere =====
    /** Street centerlines on both axes. */
    public static final int[] STREETS = {-40, 0, 40};
    public static final int ROAD = 3;       // roadway half-width from centerline (7 blocks wide)
    /**
     * The street band is s-5..s+5 (roadway to 3, pavement at 4 and 5), and SPANS starts one block
     * past it, e.g. -34..-6 between streets -40 and 0. Changing ROAD, WALK or STREETS means
     * changing SPANS and the fixed coordinates of the special blocks with it.
     */
    public static final int WALK = 5;       // pavement reaches this far from the centerline
    public static final int PLAZA = 18;     // plaza half-size (centered on 0,0)
    /**
     * Three open rows plus one slab: building() puts the slab above storey f at y = f*4+3, so 3
     * storeys give a roof at y 11 and a parapet at 12.
     */
    public static final int FLOOR = 4;      // storey height of a building
    public static final int HEIGHT = 40;

    /** Sinkhole depth below street level, in blocks. */
    public static final int SINK_DEPTH = 40;
    /** Block ranges between streets (4 blocks per axis), shared by X and Z. */
    public static final int[][] SPANS = {{-80, -46}, {-34, -6}, {6, 34}, {46, 80}};

    /** === THE SINKHOLE: where the street drops out === */
    public static final int[] SINK = {-47, 12, -33, 32}; // surface footprint x0,z0,x1,z1
    /** sh:military_cradle for the tuner, in the truck bed. */
    public static final int[] CRADLE = {1, 2, -1};
    /** Bus bay anchor: x at index 0, z at index 2. */
    public static final int[] BUS = {0, 0, -17, 0};
    /** THE APARTMENTS: footprint x0,z0,x1,z1. */
    public static final int[] APARTMENTS = {48, -32, 78, -8};

    private static final String ASPHALT = "black_concrete";
    private static final String PAVEMENT = "smooth_stone";
    private static final String KERB = "polished_andesite";
    private static final String[] PAINTS = {"red", "blue", "white", "black", "silver", "green"};

    /** Draw everything the layout owns: ground, roads, plaza, buildings, life. */
    public static void draw(Canvas c) {
        // Every step below draws from this one generator in this order, so adding, removing or
        // reordering draws in any step reshuffles everything drawn after it. Later steps test
        // isAir before placing, so whatever an earlier step put down wins.
        Random r = c.random();
        ground(c, r);
        markings(c);
        // Runs after markings: it repaves y -1 over |x|, |z| <= 18, covering the central
        // crossing's dashes and stop lines.
        plaza(c, r);
        for (int bi = 0; bi < 4; bi++)
            for (int bj = 0; bj < 4; bj++) cityBlock(c, r, bi, bj);
        // The sinkhole pass reaches three blocks past its footprint (x -50..-30, z 9..35) and
        // overwrites what the city blocks drew there, including the bus canopy's east column at x
        // -48. Furniture, cars and gore run after it so their inSink and isAir checks see the pit.
        sinkhole(c, r);
        streetFurniture(c, r);
        cars(c, r);
        gore(c, r);
        busBay(c); // last: clears whatever was placed in the bay before
    }

    // ===== THE BUS BAY =====
    /** True when (x,z) lies in the bus bay. */
    public static boolean inBusBay(int x, int z) {
        // With BUS at x 0, z -17 the bay is x -2..2, z -23..-11, a strip of the x = 0 roadway
        // whose north part (z -18..-11) lies inside the plaza.
        return Math.abs(x - BUS[0]) <= 2 && z >= BUS[2] - 6 && z <= BUS[2] + 6;
    }

    /** Clears the bus bay above ground so nothing stands in it. */
    private static void busBay(Canvas c) {
        // The same box as inBusBay, y 0..5 only, so the ground at y -1 stays; keep the two in
        // step.
        for (int x = BUS[0] - 2; x <= BUS[0] + 2; x++)
            for (int z = BUS[2] - 6; z <= BUS[2] + 6; z++)
                for (int y = 0; y <= 5; y++) c.put(x, y, z, "air");
    }

    // ===== ZONING: parcel queries the other quarters read =====

    /** The plaza at the central crossing. */
    public static boolean inPlaza(int x, int z) {
        return Math.abs(x) <= PLAZA && Math.abs(z) <= PLAZA;
    }

    /**
     * Never negative and at most 40 within the district, e.g. v = 22 gives min(62, 22, 18) = 18.
     */
    private static int streetDist(int v) { // distance to the nearest street line
        int best = Integer.MAX_VALUE;
        for (int s : STREETS) best = Math.min(best, Math.abs(v - s));
        return best;
    }

    /** Roadway: within ROAD of any street line. */
    public static boolean onRoad(int x, int z) {
        return streetDist(x) <= ROAD || streetDist(z) <= ROAD;
    }

    /** Pavement: the sidewalk band between a roadway and the lots. */
    public static boolean onPavement(int x, int z) {
        // A 2-wide band at distance 4 and 5; a tile that is roadway for one axis is never pavement
        // for the other.
        return !onRoad(x, z) && (streetDist(x) <= WALK || streetDist(z) <= WALK);
    }

    /** The sinkhole footprint. */
    public static boolean inSink(int x, int z) {
        return x >= SINK[0] && x <= SINK[2] && z >= SINK[1] && z <= SINK[3];
    }

    /** Anywhere the street exists: plaza, road or pavement inside the district, outside the sinkhole. */
    public static boolean street(int x, int z) {
        return Math.abs(x) <= HALF && Math.abs(z) <= HALF && !inSink(x, z)
                && (inPlaza(x, z) || onRoad(x, z) || onPavement(x, z));
    }

    // 1. GROUND: the district floor -- lawn in the lots, tarred corridors along
    //    the grid.
    private static void ground(Canvas c, Random r) {
        for (int x = -HALF; x <= HALF; x++) for (int z = -HALF; z <= HALF; z++) {
            String g;
            if (onRoad(x, z)) {
                // tarmac with scars so the road surface is not uniform;
                // deterministic via the canvas rng.
                double k = r.nextDouble();
                // Per tile: 3% coal, 7% gray concrete, 4% blackstone, 86% asphalt.
                g = k < 0.03 ? "coal_block" : k < 0.10 ? "gray_concrete"
                        : k < 0.14 ? "blackstone" : ASPHALT;
            } else if (onPavement(x, z)) {
                // Distance 4 is the pavement row touching the roadway, so the kerb lines every
                // road edge.
                boolean kerb = streetDist(x) == WALK - 1 || streetDist(z) == WALK - 1;
                // Drawn even on the kerb so every branch takes exactly one double per tile.
                double k = r.nextDouble();
                g = kerb ? KERB : k < 0.10 ? "stone" : k < 0.20 ? "cracked_stone_bricks" : PAVEMENT;
            } else {
                double k = r.nextDouble();
                // 55% grass, 30% coarse dirt, 15% path.
                g = k < 0.55 ? "grass_block" : k < 0.85 ? "coarse_dirt" : "dirt_path";
            }
            c.put(x, -1, z, g); // surface on a stone (street) or dirt (lot) sub-base
            c.put(x, -2, z, onRoad(x, z) || onPavement(x, z) ? "stone" : "dirt");
        }
    }

    // 2. MARKINGS: dashes on every street (crossings stay clear and marked).
    private static void markings(Canvas c) {
        for (int s : STREETS)
            for (int v = -HALF; v <= HALF; v++) {
                // Distance 6 covers the crossing roadway (3), its pavement (to 5) and one block
                // more.
                boolean junction = streetDist(v) <= 6; // crossings stay clear
                // floorMod keeps the 3-on, 3-off rhythm unbroken through negatives: v = -1 gives 5
                // (gap), v = -4 gives 2 (dash).
                if (!junction && Math.floorMod(v, 6) < 3) { // dashes along both axes
                    c.put(s, -1, v, "yellow_concrete");
                    c.put(v, -1, s, "yellow_concrete");
                }
                // stop-line ladders either side of every crossing street
                for (int t : STREETS) {
                    int d = Math.abs(v - t);
                    // 7 and 8 are the first two rows past that clear gap, giving a two-row ladder
                    // on each side of every crossing.
                    if (d == 7 || d == 8) {
                        // w = -3, -1, 1, 3: four bars across the 7-wide roadway.
                        for (int w = -WALK + 2; w <= WALK - 2; w += 2) {
                            c.put(s + w, -1, v, "white_concrete");
                            c.put(v, -1, s + w, "white_concrete");
                        }
                    }
                }
            }
    }

    // 3. THE PLAZA: paved square, sandbag ring, barrier posts, the truck with
    //    the military cradle, two tents, floodlights and scattered supplies.
    private static void plaza(Canvas c, Random r) {
        for (int x = -PLAZA; x <= PLAZA; x++) for (int z = -PLAZA; z <= PLAZA; z++) {
            String g = ((x + z) & 1) == 0 ? "stone_bricks" : KERB;
            if (r.nextInt(9) == 0) g = "cracked_stone_bricks";
            c.put(x, -1, z, g);
            for (int y = 0; y <= 6; y++) c.put(x, y, z, "air"); // clear the space above
        }
        // the SANDBAG PERIMETER: a ring around the compound, open at the four
        // approaches.
        for (int x = -(PLAZA - 5); x <= PLAZA - 5; x++)
            for (int z = -(PLAZA - 5); z <= PLAZA - 5; z++) {
                // Ring at |x| or |z| = 13; the gaps give each side a 5-wide opening.
                boolean ring = Math.abs(x) == PLAZA - 5 || Math.abs(z) == PLAZA - 5;
                boolean gap = Math.abs(x) <= 2 || Math.abs(z) <= 2; // the four doorways
                if (!ring || gap) continue;
                c.put(x, 0, z, "sh:sandbags");
                if (r.nextInt(5) != 0) c.put(x, 1, z, "sh:sandbags");
            }
        // red and white barrier posts at three of the approaches.
        for (int k = -3; k <= 3; k += 2)
            for (int[] at : new int[][]{{k, PLAZA - 2}, {-(PLAZA - 2), k}, {PLAZA - 2, k}}) {
                if (r.nextInt(4) == 0) continue;
                c.put(at[0], 0, at[1], "smooth_stone");
                c.put(at[0], 1, at[1], r.nextBoolean() ? "red_concrete" : "white_concrete");
            }
        // the TRUCK: an open-bed army truck carrying the cradle.
        truck(c);
        // the TENT field: two tents, each with a blood stain.
        tent(c, r, -11, 4, -6, 10);
        tent(c, r, 6, -11, 11, -5);
        // floodlights: corner masts.
        for (int[] at : new int[][]{{-11, -11}, {11, -11}, {-11, 11}, {11, 11}})
            floodlight(c, r, at[0], at[1]);
        // supplies: barrels and planks scattered around the compound, away from the truck.
        for (int i = 0; i < 18; i++) {
            int x = r.nextInt(23) - 11, z = r.nextInt(23) - 11;
            // Skips |x| <= 7 and |z| <= 3, a box just around the truck (x -6..5, z -2..1).
            if (Math.abs(x) > 7 || Math.abs(z) > 3) if (c.isAir(x, 0, z)) {
                c.put(x, 0, z, r.nextBoolean() ? "barrel[facing=up]" : "spruce_planks");
                if (r.nextInt(3) == 0 && c.isAir(x, 1, z)) c.put(x, 1, z, "barrel[facing=up]");
            }
        }
    }

    /** The open-bed army truck: closed cabin, fenced plank bed, the cradle. */
    private static void truck(Canvas c) {
        String body = "green_terracotta";
        for (int x = -6; x <= 5; x++) for (int z = -2; z <= 1; z++) {
            boolean wheel = (x == -5 || x == -1 || x == 3 || x == 4) && (z == -2 || z == 1);
            c.put(x, 0, z, wheel ? "black_concrete" : "gray_concrete"); // chassis and wheels
            if (x <= -3) { // the cabin: body walls, windscreen and side windows
                c.put(x, 1, z, body); c.put(x, 2, z, x == -6 ? "tinted_glass"
                        : (z == -2 || z == 1) ? (x == -4 ? "tinted_glass" : body) : "air");
                c.put(x, 3, z, body);
            } else {        // the bed: a plank floor with a fence rail along its sides
                c.put(x, 1, z, "spruce_planks");
                if (x == -2) c.put(x, 2, z, body); else if (z == -2 || z == 1)
                    c.put(x, 2, z, "spruce_fence");
            }
        }
        c.put(CRADLE[0], CRADLE[1], CRADLE[2], "sh:military_cradle[facing=east]");
        c.put(CRADLE[0] + 1, CRADLE[1], CRADLE[2], "air"); // keep the block east of the cradle clear
    }

    /** A field tent: wool walls, a peaked roof, beds, a blood stain. */
    private static void tent(Canvas c, Random r, int x0, int z0, int x1, int z1) {
        int mx = (x0 + x1) / 2;
        // walls with a door in the north side; roof = carpet slopes and a ridge.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
            // Only x == mx: a 1-wide door in the north wall.
            boolean door = z == z0 && Math.abs(x - mx) <= 0; // 1-wide opening, two rows tall
            if (wall && !door) {
                c.put(x, 0, z, "green_wool");
                c.put(x, 1, z, "green_wool");
            }
            c.put(x, 2, z, Math.abs(x - mx) <= 1 ? "green_wool" : "green_carpet");
        }
        for (int z = z0; z <= z1; z++) c.put(mx, 3, z, "green_carpet"); // ridge
        // a row of beds along the west wall, some missing.
        for (int z = z0 + 2; z < z1; z += 2) {
            // Only tents at least 5 wide get beds, so the head at x0+2 stays inside; the rng is
            // drawn only then.
            if (x1 - x0 >= 4 && r.nextInt(3) != 0) {
                c.put(x0 + 1, 0, z, "white_bed[part=foot,facing=east]");
                c.put(x0 + 2, 0, z, "white_bed[part=head,facing=east]");
            }
        }
        c.put(x1 - 1, 0, z1 - 1, "sh:blood_pool");
    }

    /** Floodlight mast: an iron-bar pole with a lamp on top. */
    private static void floodlight(Canvas c, Random r, int x, int z) {
        for (int y = 0; y <= 4; y++) c.put(x, y, z, "iron_bars");
        c.put(x, 5, z, r.nextInt(3) == 0 ? "sea_lantern" : "redstone_lamp");
        c.put(x, 6, z, "smooth_stone_slab");
    }

    // ===== THE CITY BLOCKS: a 4x4 grid indexed by SPANS =====
    // Special blocks: the precinct (2,0), the pharmacy with two buildings (1,0),
    // the bus station (0,2) and the apartments (3,1). Every other block is split
    // into four lots.
    private static void cityBlock(Canvas c, Random r, int bi, int bj) {
        // bi picks the X span and bj the Z span; (0,0) is the north-west corner.
        int x0 = SPANS[bi][0], x1 = SPANS[bi][1];
        int z0 = SPANS[bj][0], z1 = SPANS[bj][1];
        // The PRECINCT: a white box with a blue stripe, cells and police cars.
        if (bi == 2 && bj == 0) {
            precinct(c, r, x0, z0, x1, z1); return;
        }
        // THE PHARMACY, plus two ordinary buildings on the rest of the block.
        if (bi == 1 && bj == 0) {
            // Fixed coordinates inside this block's span, x -34..-6, z -80..-46.
            pharmacy(c, r, -22, -62, -8, -48);
            building(c, r, -32, -78, -24, -50, 3, style(r), 1, false);
            building(c, r, -22, -78, -8, -66, 2, style(r), 2, false);
            return;
        }
        // The BUS STATION: a canopy, a bus and two buildings on the west side.
        if (bi == 0 && bj == 2) {
            busStation(c, r, x0, z0, x1, z1); return;
        }
        // THE APARTMENTS: one tall block of flats, nothing else on the block.
        if (bi == 3 && bj == 1) {
            apartments(c, r); return;
        }
        // Lots leave column mx and row mz empty as a 1-wide gap; for span -34..-6, mx = -20 and
        // the lots run -34..-21 and -19..-6.
        int mx = (x0 + x1) / 2, mz = (z0 + z1) / 2;
        int[][] lots = {
                {x0, z0, mx - 1, mz - 1}, {mx + 1, z0, x1, mz - 1},
                {x0, mz + 1, mx - 1, z1}, {mx + 1, mz + 1, x1, z1}};
        int k = 0;
        // k is counted before the plaza skip, so lot numbers 1..4 always follow array order even
        // when a lot is dropped; the fixed collapse choice below depends on that.
        for (int[] l : lots) { k++; // 4 parcels, one building each
            // Only the lot nearest the centre in each of the four inner blocks overlaps, e.g. x
            // -19..-6, z -19..-6.
            if (overlapsPlaza(l)) continue;
            int floors = 2 + r.nextInt(5);      // 2..6 storeys
            boolean shop = r.nextInt(3) == 0;
            int side = facing(l);               // the front faces the nearest street
            int lx0 = l[0] + 1, lz0 = l[1] + 1, lx1 = l[2] - 1, lz1 = l[3] - 1;
            // Needs at least 8 blocks between the inset walls on both axes; the current lots are
            // 12 or 15 wide.
            if (lx1 - lx0 < 7 || lz1 - lz0 < 7) continue;
            building(c, r, lx0, lz0, lx1, lz1, floors, style(r), side, shop);
            // Block (0,1) lot 2 is x -62..-46, z -34..-21; block (2,3) lot 3 is x 6..19, z 64..80.
            // Collapse runs after the building so it cuts the finished walls, and these lots never
            // get a yard.
            if ((bi == 0 && bj == 1 && k == 2) || (bi == 2 && bj == 3 && k == 3)) {
                collapse(c, r, lx0, lz0, lx1, lz1, floors); // two fixed collapsed buildings
            } else if (r.nextInt(3) == 0) {
                yard(c, r, l); // a dead tree on about a third of the lots
            }
        }
    }

    private static boolean overlapsPlaza(int[] l) {
        return l[0] <= PLAZA + 1 && l[2] >= -(PLAZA + 1) && l[1] <= PLAZA + 1 && l[3] >= -(PLAZA + 1);
    }

    private static int facing(int[] l) { // 0 north, 1 east, 2 south, 3 west: the side nearest a street
        // Each distance is taken from the row just outside that side of the lot. Ties go north,
        // east, south, west: lot x -34..-21, z -34..-21 gets n = w = 5 and s = e = 20, so it faces
        // north.
        int n = streetDist(l[1] - 1), s = streetDist(l[3] + 1);
        int w = streetDist(l[0] - 1), e = streetDist(l[2] + 1);
        int best = Math.min(Math.min(n, s), Math.min(w, e));
        return best == n ? 0 : best == e ? 1 : best == s ? 2 : 3;
    }

    /** One neglected lot yard: dirt pad, a dead tree stalk, a fence stub. */
    private static void yard(Canvas c, Random r, int[] l) {
        int x = l[0] + 1 + r.nextInt(Math.max(1, l[2] - l[0] - 1));
        int z = l[1] + 1 + r.nextInt(Math.max(1, l[3] - l[1] - 1));
        if (!c.isAir(x, 0, z) || !c.isAir(x, 1, z)) return;
        c.put(x, -1, z, "coarse_dirt");
        int h = 3 + r.nextInt(3);
        for (int y = 0; y < h; y++) c.put(x, y, z, "stripped_dark_oak_log");
        if (c.isAir(x + 1, h - 1, z)) c.put(x + 1, h - 1, z, "dark_oak_fence");
    }

    private record Style(String wall, String trim, String floor, String glass, String roof) {}

    private static final Style[] STYLES = {
            new Style("bricks", "stone_bricks", "oak_planks", "glass_pane", "smooth_stone"),
            new Style("light_gray_concrete", "gray_concrete", "smooth_stone", "gray_stained_glass_pane", "gray_concrete"),
            new Style("white_terracotta", "light_gray_terracotta", "spruce_planks", "glass_pane", "smooth_stone"),
            new Style("polished_andesite", "andesite", "oak_planks", "light_gray_stained_glass_pane", "stone"),
            new Style("mud_bricks", "packed_mud", "birch_planks", "glass_pane", "smooth_stone"),
            new Style("brown_terracotta", "terracotta", "dark_oak_planks", "glass_pane", "gray_concrete"),
            new Style("stone_bricks", "polished_andesite", "spruce_planks", "gray_stained_glass_pane", "smooth_stone"),
    };

    private static Style style(Random r) { return STYLES[r.nextInt(STYLES.length)]; }

    private static boolean edge(int x, int z, int x0, int z0, int x1, int z1) {
        return x == x0 || x == x1 || z == z0 || z == z1;
    }

    /**
     * The generic building: walls of its style, a two-wide door turned to its
     * street, windows, stairs, furnishings, junk on the roof and weathering.
     */
    private static void building(Canvas c, Random r, int x0, int z0, int x1, int z1,
                                 int floors, Style s, int side, boolean shop) {
        int top = floors * FLOOR - 1;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            boolean wall = edge(x, z, x0, z0, x1, z1);
            boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
            // The base replaces the ground at y -1: trim under walls, floor inside.
            c.put(x, -1, z, wall ? s.trim : s.floor);
            for (int f = 0; f < floors; f++) {
                int y0 = f * FLOOR;
                if (f > 0) c.put(x, y0 - 1, z, wall ? s.trim : s.floor);
                for (int y = y0; y <= y0 + 2; y++) {
                    if (!wall) {
                        c.put(x, y, z, "air");
                    } else if (corner) {
                        c.put(x, y, z, s.trim);
                    } else {
                        c.put(x, y, z, windowOr(r, s, x, y, z, x0, z0, x1, z1, y0,
                                f == 0 && shop, side));
                    }
                }
            }
            c.put(x, top, z, wall ? s.trim : s.roof);
            if (wall) c.put(x, top + 1, z, s.trim); // roof parapet
        }
        // the door: two blocks wide on the face toward its street
        int[] d = doorAt(x0, z0, x1, z1, side);
        for (int k = 0; k <= 1; k++) {
            // North and south faces widen the door along x, east and west along z; only y 0 and 1
            // open, over wall or window.
            int dx = (side == 0 || side == 2) ? k : 0, dz = (side == 1 || side == 3) ? k : 0;
            c.put(d[0] + dx, 0, d[1] + dz, "air");
            c.put(d[0] + dx, 1, d[1] + dz, "air");
        }
        // interior stairs in the south-west corner, alternating east and west
        // flights from floor to floor.
        boolean stairs = (x1 - x0 >= 8) && (z1 - z0 >= 6);
        for (int f = 0; f < floors - 1 && stairs; f++) {
            int y0 = f * FLOOR;
            boolean east = (f % 2 == 0);
            // Even storeys climb east in row z1-1, odd ones west in row z1-2, so consecutive
            // flights never share a row.
            int z = east ? z1 - 1 : z1 - 2;
            for (int k = 0; k <= 3; k++) {
                int x = east ? x0 + 1 + k : x0 + 4 - k;
                c.put(x, y0 + k, z, "oak_stairs[facing=" + (east ? "east" : "west") + "]");
                // Clears up to y0+3 above the lower three steps, cutting the stair hole through
                // the slab above; the fourth step itself sits in that slab row.
                for (int y = y0 + k + 1; y <= y0 + 3 && k < 3; y++) c.put(x, y, z, "air");
            }
        }
        for (int f = 0; f < floors; f++) furnish(c, r, x0, z0, x1, z1, f * FLOOR, stairs);
        // roof clutter: vent housing, a smoker, a barrel, a lightning rod
        int n = 1 + r.nextInt(3);
        for (int i = 0; i < n; i++) {
            int x = x0 + 2 + r.nextInt(Math.max(1, x1 - x0 - 3));
            int z = z0 + 2 + r.nextInt(Math.max(1, z1 - z0 - 3));
            String[] kit = {"iron_block", "smoker[facing=north]", "barrel[facing=up]", "lightning_rod"};
            c.put(x, top + 1, z, kit[r.nextInt(kit.length)]);
        }
        weather(c, r, x0, z0, x1, z1, top);
    }

    private static int[] doorAt(int x0, int z0, int x1, int z1, int side) {
        // Java's / truncates toward zero, so for negative sums the midpoint rounds east or south:
        // x -33..-22 gives (-55) / 2 = -27.
        int mx = (x0 + x1) / 2, mz = (z0 + z1) / 2;
        return switch (side) {
            case 0 -> new int[]{mx, z0};
            case 1 -> new int[]{x1, mz};
            case 2 -> new int[]{mx, z1};
            default -> new int[]{x0, mz};
        };
    }

    /** The wall block at a wall position: plain wall or a window, possibly smashed or boarded. */
    private static String windowOr(Random r, Style s, int x, int y, int z,
                                   int x0, int z0, int x1, int z1, int y0, boolean shopFloor, int side) {
        // Offset from the face's west or north end; corners never reach here, so it runs
        // 1..length-1.
        int along = (x == x0 || x == x1) ? z - z0 : x - x0;
        // SHOPFRONT: a shop's ground floor on its front face is glass except
        // every fifth column.
        boolean front = side == 0 && z == z0 || side == 2 && z == z1
                || side == 1 && x == x1 || side == 3 && x == x0;
        // Ordinary walls get windows only in the top two rows of a storey, at along mod 4 = 1 or
        // 2: pairs of windows split by two wall columns. Shopfronts are glass in all three rows
        // except along = 5, 10, ...
        boolean window = shopFloor && front ? Math.floorMod(along, 5) != 0
                : (y > y0 && Math.floorMod(along, 4) != 0 && Math.floorMod(along, 4) != 3);
        if (!window) return s.wall;
        // Drawn only for window positions: 30% open, 8% boarded, 62% glass.
        double k = r.nextDouble();
        if (k < 0.30) return "air";                  // smashed out
        if (k < 0.38) return "spruce_planks";        // boarded up
        return s.glass;
    }

    /**
     * Random furnishings per floor: tables, chairs, bookshelves against the
     * walls, barrels, rugs, cobwebs, blood, lanterns and beds.
     */
    private static void furnish(Canvas c, Random r, int x0, int z0, int x1, int z1, int y0, boolean stairs) {
        // A 12 by 12 building gives 10 * 10 = 100, so 7 items; never fewer than 2.
        int area = (x1 - x0 - 1) * (z1 - z0 - 1);
        int n = Math.max(2, area / 14);
        for (int i = 0; i < n; i++) {
            int x = x0 + 1 + r.nextInt(Math.max(1, x1 - x0 - 1));
            int z = z0 + 1 + r.nextInt(Math.max(1, z1 - z0 - 1));
            // This box covers both stair rows (z1-1, z1-2) over x0+1..x0+4.
            if (stairs && x <= x0 + 5 && z >= z1 - 3) continue; // keep the stairwell clear
            if (!c.isAir(x, y0, z)) continue;
            boolean byWall = x == x0 + 1 || x == x1 - 1 || z == z0 + 1 || z == z1 - 1;
            int k = r.nextInt(10);
            switch (k) {
                case 0, 1 -> { c.put(x, y0, z, "oak_fence"); c.put(x, y0 + 1, z, "oak_pressure_plate"); } // table
                case 2 -> c.put(x, y0, z, "oak_stairs[facing=" + new String[]{"north", "south", "east", "west"}[r.nextInt(4)] + "]");
                case 3 -> { if (byWall) { c.put(x, y0, z, "bookshelf"); c.put(x, y0 + 1, z, "bookshelf"); } }
                case 4 -> c.put(x, y0, z, "barrel[facing=up]");
                case 5 -> c.put(x, y0, z, "white_carpet");
                case 6 -> c.put(x, y0 + 2, z, "cobweb");
                case 7 -> c.put(x, y0, z, "sh:blood_pool");
                case 8 -> c.put(x, y0 + 2, z, "lantern[hanging=true]");
                // x + 1 < x1 keeps the head off the east wall.
                default -> { if (c.isAir(x + 1, y0, z) && x + 1 < x1) { // bed
                        c.put(x, y0, z, "red_bed[part=foot,facing=east]");
                        c.put(x + 1, y0, z, "red_bed[part=head,facing=east]"); } }
            }
        }
    }

    /** Weathering: a few holes and soot-blackened blocks in the outer walls. */
    private static void weather(Canvas c, Random r, int x0, int z0, int x1, int z1, int top) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            if (!edge(x, z, x0, z0, x1, z1)) continue;
            // Stops below the roof row, so roof and parapet are never weathered.
            for (int y = 0; y < top; y++) {
                if (c.isAir(x, y, z)) continue;
                int k = r.nextInt(100); // a ~5% nibble pattern up the face
                if (k < 2) c.put(x, y, z, "air");
                else if (k < 5) c.put(x, y, z, "coal_block"); // soot
            }
        }
    }

    /**
     * THE COLLAPSE: the top of a building cut away along a slope rising
     * eastward, with heaps of rubble piled around the low west end.
     */
    private static void collapse(Canvas c, Random r, int x0, int z0, int x1, int z1, int floors) {
        int top = floors * FLOOR + 1;
        int low = 2 + r.nextInt(3); // height of the cut at the low end
        // The 0.9 keeps the east end's cut below top. Example: 4 floors (top 17), low 3, x1 - x0 =
        // 12: slope = 14 / 12 * 0.9 = 1.05, so the cut rises from 3 or 4 at x0 to 15 or 16 at x1,
        // and even there the parapet at y 16 goes.
        double slope = (double) (top - low) / Math.max(1, x1 - x0) * 0.9;
        for (int x = x0 - 1; x <= x1 + 1; x++) { // carve everything above the sloped cut
            int cut = (int) Math.floor(low + slope * (x - x0) + r.nextInt(2));
            for (int z = z0 - 1; z <= z1 + 1; z++)
                for (int y = cut; y <= top + 1; y++) c.put(x, y, z, "air");
        }
        String[] rubble = {"cobblestone", "gravel", "andesite", "cracked_stone_bricks", "stone_bricks", "mossy_cobblestone"};
        int heaps = (x1 - x0) * (z1 - z0) / 3;
        for (int i = 0; i < heaps; i++) { // rubble, piled toward the collapsed end
            // x runs from x0-2 to the building's middle, z two past both ends: the rubble lies
            // around the low west half.
            int x = x0 - 2 + r.nextInt(Math.max(1, (x1 - x0) / 2 + 3));
            int z = z0 - 2 + r.nextInt(z1 - z0 + 5);
            int h = 1 + r.nextInt(3);
            for (int y = 0; y < h; y++)
                if (c.isAir(x, y, z)) c.put(x, y, z, rubble[r.nextInt(rubble.length)]);
        }
    }

    // ===== THE PRECINCT =====
    private static void precinct(Canvas c, Random r, int bx0, int bz0, int bx1, int bz1) {
        // one big box, white walls with a blue stripe on each floor.
        int x0 = 9, z0 = -74, x1 = 31, z1 = -51;
        Style s = new Style("white_concrete", "light_gray_concrete", "smooth_stone",
                "light_blue_stained_glass_pane", "gray_concrete");
        building(c, r, x0, z0, x1, z1, 2, s, 2, false); // door to the south
        // y 3 is the wall trim under the upper storey, y 8 the parapet.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
            if (edge(x, z, x0, z0, x1, z1)) { c.put(x, 3, z, "blue_concrete"); c.put(x, 8, z, "blue_concrete"); }
        // holding cells along the east side: a bar front with concrete posts.
        for (int z = z0 + 1; z <= z1 - 1; z++) for (int y = 0; y <= 2; y++)
            c.put(x1 - 6, y, z, (z - z0) % 5 == 0 ? "light_gray_concrete" : "iron_bars");
        // Dividers at z -69, -64, -59, -54, matching the bar-front posts; cells are 4 wide.
        for (int z = z0 + 5; z < z1; z += 5) for (int x = x1 - 5; x < x1; x++)
            for (int y = 0; y <= 2; y++) c.put(x, y, z, "light_gray_concrete"); // cell dividers
        // a front counter strip inside the south door, and a mast on the roof.
        for (int x = (x0 + x1) / 2 - 3; x <= (x0 + x1) / 2 + 3; x++) c.put(x, 0, z1 - 4, KERB);
        c.put(x1 - 2, 8, z1 - 2, "lightning_rod"); c.put(x1 - 2, 9, z1 - 2, "lightning_rod");
        // police cars at the curb.
        for (int i = 0; i < 3; i++) car(c, r, x0 + 3 + i * 7, z1 + WALK - 3, true, "police", false);
    }

    // ===== THE PHARMACY =====
    private static void pharmacy(Canvas c, Random r, int x0, int z0, int x1, int z1) {
        // white walls with a green cross over the shopfront.
        Style s = new Style("white_terracotta", "lime_terracotta", "smooth_quartz", "glass_pane", "smooth_stone");
        // The shop flag makes the south ground floor glass, which the loop below then empties.
        building(c, r, x0, z0, x1, z1, 2, s, 2, true); // façade to the south street
        int mx = (x0 + x1) / 2;
        // On the upper storey's south wall at x -15, replacing windows there.
        for (int y = 4; y <= 6; y++) c.put(mx, y, z1, "lime_concrete"); // the green cross sign
        c.put(mx - 1, 5, z1, "lime_concrete"); c.put(mx + 1, 5, z1, "lime_concrete");
        // the shopfront: every ground-floor pane on the south face is smashed out
        for (int x = x0 + 1; x < x1; x++) for (int y = 0; y <= 2; y++)
            if (c.at(x, y, z1).contains("glass")) c.put(x, y, z1, "air"); // smashed out
        // shelving rows: barrels below, chiseled bookshelves above, with gaps.
        for (int z = z0 + 3; z <= z1 - 4; z += 3) for (int x = x0 + 6; x <= x1 - 2; x++) {
            // Rows at z -59, -56, -53 over x -16..-10; starting at x0 + 6 keeps them east of the
            // stair flights at x -21..-18.
            c.put(x, 0, z, r.nextInt(4) == 0 ? "air" : "barrel[facing=up]");
            c.put(x, 1, z, r.nextInt(3) == 0 ? "air" : "chiseled_bookshelf");
        }
        for (int x = x0 + 6; x <= x1 - 2; x++) c.put(x, 0, z0 + 1, "smooth_quartz"); // long counter
        for (int i = 0; i < 10; i++) { // scattered papers on the floor
            int x = x0 + 1 + r.nextInt(x1 - x0 - 1), z = z0 + 1 + r.nextInt(z1 - z0 - 1);
            if (c.isAir(x, 0, z)) c.put(x, 0, z, "white_carpet");
        }
    }

    // ===== THE BUS STATION =====
    private static void busStation(Canvas c, Random r, int bx0, int bz0, int bx1, int bz1) {
        int cx0 = -62, cx1 = -48, cz0 = bz0 + 1, cz1 = bz1 - 1;
        // the open canopy: a slab roof on pillars along both long sides
        for (int x = cx0; x <= cx1; x++) for (int z = cz0; z <= cz1; z++) {
            c.put(x, -1, z, ((x + z) & 1) == 0 ? "smooth_stone" : KERB);
            c.put(x, 4, z, "smooth_stone_slab[type=top]");
            // Pillars at z 7, 13, 19, 25, 31 on both long sides.
            boolean pillar = (x == cx0 || x == cx1) && Math.floorMod(z - cz0, 6) == 0;
            for (int y = 0; y <= 3; y++) c.put(x, y, z, pillar ? "stone_brick_wall" : "air");
        }
        // benches along the east side, two seats each
        for (int z = cz0 + 2; z <= cz1 - 2; z += 4) {
            c.put(cx1 - 1, 0, z, "spruce_stairs[facing=west]");
            c.put(cx1 - 1, 0, z + 1, "spruce_stairs[facing=west]");
        }
        // the bus under the canopy: red body, tinted windows, an aisle down the middle
        for (int z = cz0 + 3; z <= cz0 + 18; z++) for (int x = -58; x <= -56; x++) {
            boolean end = z == cz0 + 3 || z == cz0 + 18;
            // Wheels are black at z 12 and 22 on the two outer columns.
            c.put(x, 0, z, (z != cz0 + 5 && z != cz0 + 15) || x == -57 ? "red_concrete" : "black_concrete");
            // The aisle x -57 is open at y 1 and 2; side windows break for a red post where z % 3
            // == 0.
            c.put(x, 1, z, x == -57 && !end ? "air" : end ? "tinted_glass" : (z % 3 == 0 ? "red_concrete" : "tinted_glass"));
            c.put(x, 2, z, x == -57 && !end ? "air" : "red_concrete");
            c.put(x, 3, z, "red_concrete");
        }
        // two buildings west of the canopy: a one-storey shop and a taller row
        building(c, r, -78, bz0 + 2, -66, bz0 + 12, 1,
                new Style("bricks", "stone_bricks", "spruce_planks", "glass_pane", "smooth_stone"), 1, true);
        building(c, r, -78, bz0 + 16, -66, bz1 - 2, 3, style(r), 1, false);
    }

    // ===== THE APARTMENTS =====
    // One tall block of flats: a central corridor on every floor with flats on
    // both sides, rotten floor patches in the upper corridors, and an outside
    // walkway along the west face with a door on each floor.
    private static void apartments(Canvas c, Random r) {
        int x0 = APARTMENTS[0], z0 = APARTMENTS[1], x1 = APARTMENTS[2], z1 = APARTMENTS[3];
        int floors = 8;
        Style s = new Style("light_gray_terracotta", "gray_terracotta", "oak_planks", "glass_pane", "gray_concrete");
        building(c, r, x0, z0, x1, z1, floors, s, 3, false); // façade to the west street
        // zc = -20: corridor walls at z -22 and -18 leave a 3-wide corridor, -21..-19, in line
        // with the west door at z -20, -19.
        int zc = (z0 + z1) / 2; // double-loaded corridor band down the middle
        for (int f = 0; f < floors; f++) {
            int y0 = f * FLOOR;
            // corridor: its two walls with a door every 6, and dividers between flats
            for (int x = x0 + 6; x < x1; x++) {
                for (int y = y0; y <= y0 + 2; y++) {
                    // Doors at x 57, 63, 69, 75, two rows high; dividers at x 54, 60, 66, 72.
                    boolean door = Math.floorMod(x - x0, 6) == 3 && y <= y0 + 1;
                    c.put(x, y, zc - 2, door ? "air" : "white_terracotta");
                    c.put(x, y, zc + 2, door ? "air" : "white_terracotta");
                    if (Math.floorMod(x - x0, 6) == 0)
                        for (int z = z0 + 1; z < z1; z++) if (Math.abs(z - zc) > 2)
                            c.put(x, y, z, "white_terracotta"); // flat divider to the outer wall
                }
                if (f >= 2 && r.nextInt(7) == 0) { // rotten boards in the corridor floor
                    for (int z = zc - 1; z <= zc + 1; z++) c.put(x, y0 - 1, z, "sh:rotten_floor");
                }
            }
            // flats either side: a bed per unit
            for (int x = x0 + 8; x < x1 - 2; x += 6)
                for (int z : new int[]{z0 + 2, z1 - 2}) {
                    // Beds at x 56, 62, 68, 74 with the head one east, each between two dividers,
                    // against the north and south walls (z -30, -10); two in three are placed.
                    if (r.nextInt(3) != 0) {
                        c.put(x, y0, z, "white_bed[part=foot,facing=east]");
                        c.put(x + 1, y0, z, "white_bed[part=head,facing=east]");
                    }
                }
            // the outside walkway on the west face, with a door cut into the wall
            if (f > 0) for (int z = z0 + 2; z < z1 - 1; z += 6) {
                for (int dz = 0; dz <= 2; dz++) {
                    // Each ledge is 3 long and 2 deep at x 47 and 46, starting at z -30, -24, -18
                    // and -12. x0 - 2 = 46 is the block's first column, so APARTMENTS[0] cannot
                    // move west without the ledge reaching the pavement at x 45.
                    c.put(x0 - 1, y0 - 1, z + dz, "smooth_stone_slab[type=top]");
                    c.put(x0 - 2, y0 - 1, z + dz, "smooth_stone_slab[type=top]");
                    c.put(x0 - 2, y0, z + dz, "iron_bars");
                }
                c.put(x0, y0, z + 1, "air"); c.put(x0, y0 + 1, z + 1, "air"); // the door
            }
        }
    }

    // ===== THE SINKHOLE: the street drops into a flesh-lined pit =====
    private static void sinkhole(Canvas c, Random r) {
        String[] lining = {"sh:flesh_mass", "sh:veined_stone", "sh:flesh_soil", "sh:flesh_mass", "sh:veined_stone"};
        for (int x = SINK[0] - 3; x <= SINK[2] + 3; x++) for (int z = SINK[1] - 3; z <= SINK[3] + 3; z++) {
            boolean hole = inSink(x, z);
            // The rng is drawn only for cells 1 or 2 outside; one in three is bitten 1 to 3 blocks
            // down.
            boolean bite = !hole && dist(x, z) <= 2 && r.nextInt(3) == 0; // ragged edge
            if (!hole && !bite) {
                if (dist(x, z) == 1) // flesh lining down the pit walls
                    for (int y = -2; y >= -(SINK_DEPTH + 1); y--) c.put(x, y, z, lining[r.nextInt(lining.length)]);
                continue;
            }
            int depth = hole ? SINK_DEPTH : 1 + r.nextInt(3);
            // Clears from y 6 down, so anything drawn above ground here goes too. The pit is air
            // to y -40 with its floor at -41.
            for (int y = 6; y >= -depth; y--) c.put(x, y, z, "air");
            c.put(x, -depth - 1, z, hole
                    ? (r.nextInt(12) == 0 ? "sh:flesh_pustule" : r.nextInt(30) == 0 ? "sh:mouth_vent" : "sh:flesh_mass")
                    : lining[r.nextInt(lining.length)]);
        }
        // hanging tissue down the pit walls
        for (int i = 0; i < 40; i++) {
            // About 40 picks over the 15 by 21 footprint; only its 68 edge cells take a strand,
            // about 9 strands in all.
            int x = SINK[0] + r.nextInt(SINK[2] - SINK[0] + 1), z = SINK[1] + r.nextInt(SINK[3] - SINK[1] + 1);
            if (dist(x, z) <= 0) {
                boolean nearWall = x == SINK[0] || x == SINK[2] || z == SINK[1] || z == SINK[3];
                if (nearWall) {
                    // Strands start at y -2..-35 and hang 2 to 5 down, so the lowest is -39, above
                    // the floor at -41.
                    int y = -2 - r.nextInt(34);
                    int len = 2 + r.nextInt(4);
                    for (int k = 0; k < len; k++) c.put(x, y - k, z, "sh:hanging_tissue");
                }
            }
        }
    }

    /**
     * Chebyshev distance, so the ring has square corners: (-50, 20) gives 3, (-49, 10) gives 2.
     */
    private static int dist(int x, int z) { // distance outside the footprint (0 = inside)
        int dx = Math.max(0, Math.max(SINK[0] - x, x - SINK[2]));
        int dz = Math.max(0, Math.max(SINK[1] - z, z - SINK[3]));
        return Math.max(dx, dz);
    }

    /**
     * Street lamps every 16 blocks on both sides of each street, and rare
     * kerbside clutter.
     */
    private static void streetFurniture(Canvas c, Random r) {
        for (int s : STREETS) {
            for (int v = -HALF + 4; v <= HALF - 4; v += 16) {
                // ±5 is the outer pavement row; lamp() drops any that fall on a road, the plaza,
                // the sink or an occupied tile.
                for (int side : new int[]{-(ROAD + 2), ROAD + 2}) {
                    lamp(c, r, s + side, v);
                    lamp(c, r, v, s + side);
                }
            }
            // kerbside clutter: a composter, a post or a bench stair.
            for (int v = -HALF + 2; v <= HALF - 2; v += 3)
                for (int side : new int[]{-(WALK - 1), WALK - 1}) {
                    int k = r.nextInt(40); // most of the kerb stays clean
                    // One k serves both positions, so a hit places the same piece on both streets
                    // through this v; 3 in 40 are hits.
                    int[][] at = {{s + side, v}, {v, s + side}};
                    for (int[] p : at)
                        if (onPavement(p[0], p[1]) && !inPlaza(p[0], p[1]) && c.isAir(p[0], 0, p[1])) {
                            if (k == 0) c.put(p[0], 0, p[1], "composter");
                            else if (k == 1) c.put(p[0], 0, p[1], "red_nether_brick_wall");
                            else if (k == 2) c.put(p[0], 0, p[1],
                                    "spruce_stairs[facing=" + (p == at[0] ? (side < 0 ? "east" : "west") : (side < 0 ? "south" : "north")) + "]");
                        }
                }
        }
    }

    private static void lamp(Canvas c, Random r, int x, int z) {
        // only on free pavement, outside the plaza and the sinkhole
        if (!onPavement(x, z) || inPlaza(x, z) || inSink(x, z) || !c.isAir(x, 0, z)) return;
        for (int y = 0; y <= 3; y++) c.put(x, y, z, "andesite_wall");
        // 40% get a lantern; of the rest one in three loses y 2 and 3, leaving a 2-high stub.
        if (r.nextInt(10) < 4) { c.put(x, 4, z, "lantern"); } // a lit lamp
        else if (r.nextInt(3) == 0) { c.put(x, 3, z, "air"); c.put(x, 2, z, "air"); } // broken-off post
    }

    // ===== CARS: parked and abandoned in the street =====
    private static void cars(Canvas c, Random r) {
        for (int s : STREETS)
            for (int v = -HALF + 6; v <= HALF - 10; v += 9) {
                if (r.nextInt(3) == 0) continue;
                boolean alongZ = r.nextBoolean(); // which of the two streets through s the car sits in
                // -2 or 1: a 2-wide car covers offsets -2..-1 or 1..2, inside the ±3 roadway and
                // off the centre dashes.
                int lane = r.nextBoolean() ? -(ROAD - 1) : ROAD - 2; // one of the two lanes
                String paint = r.nextInt(4) == 0 ? "burnt" : PAINTS[r.nextInt(PAINTS.length)];
                // A crosswise car spans s-1..s+2 across the 7-wide road.
                boolean across = r.nextInt(5) == 0; // sideways across the road
                if (alongZ) {
                    if (across) car(c, r, s - 1, v, true, paint, true);
                    else car(c, r, s + lane, v, false, paint, true);
                } else {
                    if (across) car(c, r, v, s - 1, false, paint, true);
                    else car(c, r, v, s + lane, true, paint, true);
                }
            }
    }

    /** One car: 4x2 body with glass (or burnt-out windows) on the middle two rows. */
    private static void car(Canvas c, Random r, int x, int z, boolean alongX, String paint, boolean inStreet) {
        // TWO passes: validate the whole footprint first so a car that does not
        // fit is dropped whole, never placed in part.
        for (int l = 0; l < 4; l++) for (int w = 0; w < 2; w++) {
            int px = alongX ? x + l : x + w, pz = alongX ? z + w : z + l;
            // Police cars pass inStreet false and skip this check, so they can stand on lot ground
            // in front of the precinct (z -49..-48).
            if (inStreet && !onRoad(px, pz) && !onPavement(px, pz)) return;
            if (inPlaza(px, pz) || inSink(px, pz) || !c.isAir(px, 0, pz)) return; // off the plaza/sink, on free ground
        }
        for (int l = 0; l < 4; l++) for (int w = 0; w < 2; w++) {
            int px = alongX ? x + l : x + w, pz = alongX ? z + w : z + l;
            c.put(px, 0, pz, "sh:car_body[paint=" + paint + "]");
            if (l == 1 || l == 2) c.put(px, 1, pz,
                    "burnt".equals(paint) ? (r.nextBoolean() ? "air" : "black_stained_glass") : "tinted_glass");
        }
    }

    /** Blood pools and flesh patches on the street. */
    private static void gore(Canvas c, Random r) {
        for (int i = 0; i < 70; i++) { // single blood pools on free street blocks
            int x = r.nextInt(2 * HALF + 1) - HALF, z = r.nextInt(2 * HALF + 1) - HALF;
            if (street(x, z) && c.isAir(x, 0, z)) c.put(x, 0, z, "sh:blood_pool");
        }
        for (int i = 0; i < 34; i++) {
            // Centres in -76..76, so a patch of half-axis up to 3 stays within ±79.
            int cx = r.nextInt(2 * HALF - 7) - HALF + 4, cz = r.nextInt(2 * HALF - 7) - HALF + 4;
            if (!street(cx, cz) || inPlaza(cx, cz)) continue;
            int rx = 1 + r.nextInt(3), rz = 1 + r.nextInt(3);
            for (int x = cx - rx; x <= cx + rx; x++)
                for (int z = cz - rz; z <= cz + rz; z++) {
                    double dx = (x - cx) / (rx + 0.5), dz = (z - cz) / (rz + 0.5);
                    // The solid-below test keeps flesh off the sinkhole's bitten rim, which lies
                    // outside inSink and so can still pass street().
                    if (dx * dx + dz * dz <= 1.0 + r.nextDouble() * 0.3
                            && street(x, z) && c.isAir(x, 0, z) && !"air".equals(c.at(x, -1, z)))
                        c.put(x, 0, z, "sh:flesh_pool");
                }
        }
    }
}
