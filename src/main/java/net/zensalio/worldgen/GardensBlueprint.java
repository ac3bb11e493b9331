/*
 * Builds a walled, overgrown garden around a glass conservatory by writing block names into a
 * Canvas at site-relative coordinates. x is symmetric about 0, z runs from the front rail at 0
 * back to BACK, y = -1 is the ground layer and y = 0 the first level above it. draw runs a fixed
 * list of passes, each overwriting what earlier ones wrote, so later rooms, the heart, the lights
 * and the watch spots carve into the growth laid down before them. The predicates inside
 * (footprint) and shell (glass skin) are pure functions of position that almost every pass
 * consults. Public constants and arrays expose where chests, lecterns, jars, sprinklers and floor
 * spots end up.
 */
package net.zensalio.worldgen;

/** The Gardens of Sorrow: a wonky overgrown glasshouse and its grounds. */
public final class GardensBlueprint {

    /**
     * Half-width of the grounds: ground, rail and side posts all span x from -HX to HX, 81
     * columns.
     */
    public static final int HX = 40;
    /**
     * Depth of the grounds: z runs from 0 at the front rail to BACK at the back rail, inclusive.
     */
    public static final int BACK = 74;

    private GardensBlueprint() {}

    /**
     * Built from HX and BACK as (41, -2, 75), each extent one past the outermost grounds column;
     * what Footprint does with the values is left to SurfaceSite.
     */
    public static final SurfaceSite.Footprint FOOTPRINT =
            new SurfaceSite.Footprint(HX + 1, -2, BACK + 1);

    public static final int HEIGHT = 38;
    /**
     * z of the rotunda centre; the wings' centreline, the heart and the dome lantern all sit on
     * this line.
     */
    public static final int RZ = 40;
    /**
     * Plan radius of the rotunda footprint; the dome uses RR + 0.5 as its horizontal semi-axis, so
     * it reaches half a block past the last floor cell.
     */
    public static final double RR = 17.0;
    /**
     * Dome height above the eaves; with a vertical semi-axis of RH + 0.5 the shell test puts the
     * last glass at x = 0, z = RZ at y = 31.
     */
    private static final double RH = 22.0;
    /**
     * Eave height: below it shell returns only the footprint's edge cells, from it upward the dome
     * and vaults take over, and rib marks y = 0 and y = WALL as sills and eaves.
     */
    private static final int WALL = 9;
    /**
     * Radius of the heart mound; heart rounds it up to 8 for its scan box and drops cells farther
     * than this from the centre.
     */
    public static final double MOUND = 8.0;
    /**
     * Half-width of the hall in x; the hall's barrel vault has radius HALL + 0.5 about the line x
     * = 0, y = WALL.
     */
    private static final int HALL = 8;
    /**
     * z of the hall's front gable, where the gates sit; the walk to the entrance covers every z
     * below it.
     */
    public static final int HALL_FRONT = 12;
    /**
     * z of the hall's back gable; the hall runs from HALL_FRONT to here inclusive.
     */
    public static final int APSE_BACK = 66;
    /**
     * Half-length of the cross wings in x; |x| == WING is each wing's end wall.
     */
    public static final int WING = 33;
    /**
     * Half-width of the wings about RZ, so each wing covers z from 35 to 45; it is also reused to
     * place the front cross walk at z 6 and 7.
     */
    public static final int WING_HALF = 5;

    private static final String GLASS = "sh:conservatory_glass";
    private static final String IRON = "sh:overgrown_iron";
    private static final String GATE = "sh:garden_gate";
    private static final String MARBLE = "sh:marble";
    private static final String FLAG = "sh:garden_flagstone";

    /**
     * Order matters: grounds first, then the conservatory clears its interior and lays glass, the
     * jungle fills that interior, the rooms clear boxes inside it, sprinkler pipes strip hanging
     * growth beneath them, and the heart and watch spots clear space last so nothing refills it.
     */
    public static void draw(Canvas canvas) {
        grounds(canvas);
        conservatory(canvas);
        jungle(canvas);
        orchidHouse(canvas);
        office(canvas);
        propagationHouse(canvas);
        seedVault(canvas);
        sprinklers(canvas);
        curtains(canvas);
        stranglers(canvas);
        heart(canvas);
        lights(canvas);
        watchSpots(canvas);
    }

    /** Clear headroom at each watch spot. */
    private static void watchSpots(Canvas canvas) {
        // Clears four blocks, y to y + 3, above each spot; shell cells are skipped so a spot near
        // the glass never punches a hole in it.
        for (int[] w : WATCH_SPOTS) {
            for (int y = w[1]; y <= w[1] + 3; y++) {
                if (!shell(w[0], y, w[2])) canvas.put(w[0], y, w[2], "air");
            }
        }
    }

    // ---------------------------------------------------------------- office

    public static final int[] OFFICE_CHEST = {31, 0, 43};
    /**
     * Lectern position; office writes it at y = 0 with these x and z, beside the slab at (31, 0,
     * 40).
     */
    public static final int[] OFFICE_LECTERN = {30, 0, 40};

    /** Empties a box of the interior up to y1, leaving the glass shell alone. */
    private static void clearRoom(Canvas canvas, int x0, int x1, int z0, int z1, int y1) {
        // All bounds inclusive and y always starts at 0, so the floor layer at y = -1 is left for
        // the caller to repave.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) for (int y = 0; y <= y1; y++) {
            if (!shell(x, y, z)) canvas.put(x, y, z, "air");
        }
    }

    /** A potting room at the end of the wing: an iron-lattice wall with a gap on its
     *  open side, rotten benches, a corner chest, specimen jars on barrels, a shelf,
     *  a lectern and a lantern pod. */
    private static void office(Canvas canvas) {
        // The box x 25..32, z 37..43 lies in the east wing (z 35..45); clearing up to VO = 14
        // removes jungle canopy and vines above it.
        clearRoom(canvas, 25, 32, 37, 43, VO);
        for (int x = 25; x <= 32; x++) for (int z = 37; z <= 43; z++) {
            // Repaves the whole room floor, replacing the moss and path blocks the conservatory
            // and jungle passes laid.
            canvas.put(x, -1, z, canvas.chance(6) ? "sh:potting_soil" : "sh:rotten_planks");
        }
        for (int z = 37; z <= 43; z++) {
            // Builds the lattice wall at x = 25 except where |z - 40| <= 1, leaving a three-wide
            // doorway at z 39..41 on the wing path.
            if (Math.abs(z - 40) > 1) {
                for (int y = 0; y <= 2; y++) canvas.put(25, y, z, "sh:iron_lattice");
            }
        }
        // Potting benches along the near wall
        for (int x = 27; x <= 30; x++) canvas.put(x, 0, 37, "sh:potting_bench[facing=south]");
        // Specimen jars on barrels along the far wall
        canvas.put(27, 0, 43, "barrel[facing=up]"); canvas.put(28, 0, 43, "barrel[facing=up]");
        canvas.put(27, 1, 43, "sh:specimen_jar_eye"); canvas.put(28, 1, 43, "sh:specimen_jar_heart");
        canvas.put(29, 0, 43, "sh:potting_bench[facing=north]");
        canvas.put(30, 0, 43, "sh:potting_bench[facing=north]");
        canvas.put(OFFICE_CHEST[0], 0, OFFICE_CHEST[2], "chest[facing=north]");
        // Shelf on the end wall, flanked by jarred barrels
        for (int z = 39; z <= 41; z++) {
            canvas.put(32, 0, z, "dark_oak_shelf[facing=west]");
            canvas.put(32, 1, z, "dark_oak_shelf[facing=west]");
        }
        canvas.put(32, 0, 38, "barrel[facing=up]"); canvas.put(32, 1, 38, "sh:specimen_jar_hand");
        canvas.put(32, 0, 42, "barrel[facing=up]"); canvas.put(32, 1, 42, "sh:specimen_jar_seed");
        canvas.put(OFFICE_LECTERN[0], 0, OFFICE_LECTERN[2], "lectern[facing=west]");
        canvas.put(31, 0, 40, "dark_oak_slab[type=bottom]");
        canvas.put(26, 0, 42, "decorated_pot");
        canvas.put(28, 0, 39, "moss_carpet");
        canvas.put(31, 0, 38, "sh:specimen_jar_eye");
        // Bottom is VO - 9 = 5, so the pod hangs at y 5 with chain up to whatever stops the scan.
        hangPod(canvas, 29, 40, VO - 9);
    }

    /** A lantern pod hung from the ceiling above a point. */
    private static void hangPod(Canvas canvas, int x, int z, int bottom) {
        // Scans upward from one above bottom until it meets glass, a solid block, or y = 33; on
        // glass or a block it chains from there down to bottom + 1 and puts the pod at bottom. If
        // the column stays open right up to y = 33 nothing is placed.
        int y = bottom + 1;
        while (y < 33 && !shell(x, y, z) && canvas.isAir(x, y, z)) y++;
        if (shell(x, y, z) || !canvas.isAir(x, y, z)) {
            for (int yy = y - 1; yy > bottom; yy--) canvas.put(x, yy, z, "iron_chain[axis=y]");
            canvas.put(x, bottom, z, "sh:lantern_pod");
        }
    }

    /** Seedlings in planters, jars on barrels and a potting bench. */
    private static void propagationHouse(Canvas canvas) {
        // The west wing's mirror of the office box, x -32..-25, cleared up to y 14.
        clearRoom(canvas, -32, -25, 37, 43, 14);
        for (int x = -32; x <= -25; x++) for (int z = 37; z <= 43; z++) {
            canvas.put(x, -1, z, canvas.chance(3) ? "mossy_cobblestone" : FLAG);
        }
        // burstpod fills three of the seven entries, weighting the planter picks toward it.
        String[] grow = {"sh:burstpod", "sh:burstpod", "sh:ghost_orchid",
                "sh:gnashing_flytrap", "sh:burstpod", "sh:bloodthorn", "sh:corpse_bloom"};
        // Two rows of planters at z 38 and 42, six each, with a random plant on top of each.
        for (int x = -31; x <= -26; x++) for (int z : new int[]{38, 42}) {
            canvas.put(x, 0, z, "sh:planter");
            canvas.put(x, 1, z, grow[canvas.random().nextInt(grow.length)]);
        }
        canvas.put(-32, 0, 39, "barrel[facing=up]"); canvas.put(-32, 1, 39, "sh:specimen_jar_seed");
        canvas.put(-32, 0, 41, "barrel[facing=up]"); canvas.put(-32, 1, 41, "sh:specimen_jar_eye");
        canvas.put(-32, 0, 40, "sh:potting_bench[facing=east]");
        // Unlike the office this pod's bottom is fixed at y 6.
        hangPod(canvas, -29, 40, 6);
        // weeping bells hung right under the roof
        for (int[] b : new int[][]{{-30, 38}, {-27, 42}, {-28, 38}}) {
            // Climbs from y 3 while the block above is not glass; the bell is only placed if the
            // climb ended right under glass, so a column that reaches y 15 without glass gets
            // none.
            int y = 3; while (y < 15 && !shell(b[0], y + 1, b[1])) y++;
            if (shell(b[0], y + 1, b[1]) && canvas.isAir(b[0], y, b[1])) {
                canvas.put(b[0], y, b[1], "sh:weeping_bell");
            }
        }
    }

    // ---------------------------------------------------------------- seed vault

    /** The trapdoor into the seed vault. */
    public static final int[] VAULT_HATCH = {0, -1, 59};
    /**
     * Against the back wall: the box's wall is z = 66, so z 65 is the last open row, and y -9 is
     * the first level above the vault floor.
     */
    public static final int[] VAULT_CHEST = {0, -9, 65};
    /**
     * Beside the barrel stacks at x -3, facing east into the room.
     */
    public static final int[] VAULT_LECTERN = {-2, -9, 63};
    /**
     * Upper bound for the office and its pod height; as a compile-time constant it can be used
     * above its declaration.
     */
    private static final int VO = 14;

    /** A buried seed library under the apse, reached by a ladder from the hatch. */
    private static void seedVault(Canvas canvas) {
        // The hatch column is x 0, z 59, the first row inside the box's z = 58 wall.
        int hx = VAULT_HATCH[0], hz = VAULT_HATCH[2];
        // the box: walls of mixed stone, earth and roots, hollow inside
        for (int x = -4; x <= 4; x++) for (int z = 58; z <= 66; z++) for (int y = -10; y <= -5; y++) {
            boolean wall = x == -4 || x == 4 || z == 58 || z == 66 || y == -10 || y == -5;
            if (wall) {
                int r = canvas.random().nextInt(10);
                canvas.put(x, y, z, y == -10
                        ? (r < 4 ? "mossy_cobblestone" : r < 7 ? "sh:garden_flagstone" : "coarse_dirt")
                        : y == -5
                        ? (r < 5 ? "rooted_dirt" : "mossy_stone_bricks")
                        : (r < 4 ? "mossy_stone_bricks" : r < 6 ? "cracked_stone_bricks"
                        : r < 8 ? "stone_bricks" : "rooted_dirt"));
            } else canvas.put(x, y, z, "air");
        }
        // the shaft from the hatch down into the vault
        for (int y = -4; y <= -2; y++) {
            // Rings the shaft with stone bricks on its four sides between the ground layer and the
            // vault ceiling, so the ladder column is enclosed through the earth.
            for (int[] d : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
                canvas.put(hx + d[0], y, hz + d[1], "stone_bricks");
            }
            canvas.put(hx, y, hz, "air");
        }
        // The trapdoor replaces the ground block at y = -1, with a carpet over it at y = 0.
        canvas.put(hx, -1, hz, "spruce_trapdoor[facing=north,half=top,open=false]");
        canvas.put(hx, 0, hz, "moss_carpet");
        // Opens the vault ceiling under the shaft; without it the shaft would end at a solid
        // block.
        canvas.put(hx, -5, hz, "air");
        // Ladder from the vault floor up to y -2, facing south so it rests on the z = 58 side; for
        // y -5..-2 bricks are added there since that run is above the box wall.
        for (int y = -9; y <= -2; y++) {
            if (y >= -5) canvas.put(hx, y, hz - 1, "stone_bricks");
            canvas.put(hx, y, hz, "ladder[facing=south]");
        }
        // back wall: the chest
        canvas.put(VAULT_CHEST[0], VAULT_CHEST[1], VAULT_CHEST[2], "chest[facing=north]");
        // Jarred relics in the back corners
        for (int x : new int[]{-3, 3}) {
            canvas.put(x, -9, 65, "barrel[facing=up]");
            canvas.put(x, -8, 65, x < 0 ? "sh:specimen_jar_heart" : "sh:specimen_jar_hand");
        }
        // the seed library: barrels along one side wall, stacked every other block
        for (int z = 60; z <= 64; z++) {
            canvas.put(-3, -9, z, "barrel[facing=east]");
            // Stacks a second barrel only on even z, so the library has double stacks at z 60, 62
            // and 64.
            if ((z - 14) % 2 == 0) canvas.put(-3, -8, z, "barrel[facing=east]");
        }
        canvas.put(VAULT_LECTERN[0], VAULT_LECTERN[1], VAULT_LECTERN[2], "lectern[facing=east]");
        // Bones against the east wall and webs in the corners
        canvas.put(2, -9, 60, "skeleton_skull[rotation=6]");
        canvas.put(3, -9, 60, "bone_block[axis=x]");
        canvas.put(3, -8, 59, "cobweb");
        canvas.put(-3, -6, 59, "cobweb");
        canvas.put(2, -9, 64, "potted_dead_bush");
        canvas.put(1, -9, 62, "sh:burstpod");
        canvas.put(1, -10, 62, "rooted_dirt");
        // roots hanging from the ceiling, clear of the shaft
        for (int x = -3; x <= 3; x++) for (int z = 59; z <= 65; z++) {
            // Roots go one below the ceiling (y = -6), only on cells still air after the
            // furniture, and the hatch column is excluded.
            if (canvas.isAir(x, -6, z) && canvas.chance(4)
                    && !(x == hx && z == hz)) {
                canvas.put(x, -6, z, "hanging_roots");
            }
        }
        canvas.put(-3, -9, 59, "mangrove_roots");
        canvas.put(3, -9, 64, "mangrove_roots");
        canvas.put(1, -6, 64, "air");
        canvas.put(1, -6, 64, "sh:lantern_pod");
    }

    // ---------------------------------------------------------------- sprinklers and curtains

    /** Places a pipe block and clears any hanging growth directly beneath it. */
    private static void pipe(Canvas canvas, int x, int y, int z, String block) {
        // Shell cells are skipped entirely so pipes never replace glass.
        if (shell(x, y, z)) return;
        canvas.put(x, y, z, block);
        // Walks down from just below the pipe, clearing vines, moss, blossoms, pods, bells and
        // clutchvines, and stops at the first block of any other kind or at y 1. Example: a pipe
        // at y 13 over vines at 12..9 and air at 8 clears 12..9 and stops at 8.
        for (int yy = y - 1; yy > 0; yy--) {
            String a = canvas.at(x, yy, z);
            if (!a.startsWith("cave_vines") && !a.equals("pale_hanging_moss") && !a.equals("spore_blossom")
                    && !a.equals("sh:lantern_pod") && !a.equals("sh:weeping_bell") && !a.equals("sh:clutchvine")) {
                break;
            }
            canvas.put(x, yy, z, "air");
        }
    }

    /** Pipes along both wings and the front of the hall, with sprinkler heads on them. */
    private static void sprinklers(Canvas canvas) {
        // Wing pipes run at y 13 along z = RZ, x 18..32 on each side; the hall pipe runs at y 15
        // along x = 0, z 13..20. The SPRINKLERS heads sit one below these, at y 12 and 14.
        int wy = 13;
        for (int sx : new int[]{-1, 1}) for (int x = 18; x <= 32; x++) {
            pipe(canvas, sx * x, wy, RZ, "iron_chain[axis=x]");
        }
        int hy = 15;
        for (int z = 13; z <= 20; z++) pipe(canvas, 0, hy, z, "iron_chain[axis=z]");
        for (int[] n : SPRINKLERS) pipe(canvas, n[0], n[1], n[2], "lightning_rod[facing=down]");
    }

    /** Clutchvine curtains across the wing mouths and the front of the hall. */
    private static void curtains(Canvas canvas) {
        // Curtains hang at x = ±19 across z 36..44; the west side gets one at every z, the east
        // side only where chance(2) holds, each with a bottom of 2 or 3.
        for (int sx : new int[]{-1, 1}) {
            int x = sx * 19;
            for (int z = 36; z <= 44; z++) {
                if (sx < 0 || canvas.chance(2)) curtain(canvas, x, z, 2 + canvas.random().nextInt(2));
            }
        }
        curtain(canvas, -20, RZ, 3);
        // Six curtains across the hall front at z 17, x -5..5 step 2, bottoms 3 to 5.
        for (int x = -5; x <= 5; x += 2) curtain(canvas, x, 17, 3 + canvas.random().nextInt(3));
    }

    /** A vine hanging from the first glass, leaves or log above a point down to bottom. */
    private static void curtain(Canvas canvas, int x, int z, int bottom) {
        // Climbs from bottom through air until something non-air, glass, or y 33; the vine only
        // hangs if it rose at least one block and what stopped it is glass, leaves or a log.
        int y = bottom;
        while (y < 33 && canvas.isAir(x, y, z) && !shell(x, y, z)) y++;
        String over = canvas.at(x, y, z);
        if (y > bottom && (shell(x, y, z) || over.endsWith("leaves") || over.endsWith("_log"))) {
            // Fills downward through air to bottom; tip is true on the bottom block or where the
            // block beneath is not air.
            for (int yy = y - 1; yy >= bottom && canvas.isAir(x, yy, z); yy--) {
                canvas.put(x, yy, z, "sh:clutchvine[tip=" + (yy == bottom || !canvas.isAir(x, yy - 1, z)) + "]");
            }
        }
    }

    /** True inside the conservatory's ground footprint, or in the gate arch. */
    public static boolean building(int x, int y, int z) {
        // The y range -12..34 covers the seed vault down at y -10 and the dome lantern and rod up
        // to y 35... 34; outside it nothing counts as building.
        if (y < -12 || y > 34) return false;
        return inside(x, z) || (z == HALL_FRONT && Math.abs(x) <= 2 && y >= 0 && y <= 4);
    }

    /** The glass skin: walls up to the eaves, then the rotunda dome and the vaults of hall and wings. */
    private static boolean shell(int x, int y, int z) {
        // Underground cells are never shell, so the vault and floor layer are left to other
        // passes.
        if (y < 0) return false;
        boolean in = inside(x, z);
        // Below the eaves a cell is glass when it is in the footprint and any of its four
        // neighbours is not.
        boolean edge = in && (!inside(x + 1, z) || !inside(x - 1, z)
                || !inside(x, z + 1) || !inside(x, z - 1));
        if (y < WALL) return edge;
        double t = 1.25;
        double rho = Math.hypot(x, z - RZ);
        // e is the normalised ellipsoid radius about (0, WALL, RZ): 1.0 on the dome surface, below
        // 1 inside.
        double e = Math.sqrt(rho * rho / ((RR + 0.5) * (RR + 0.5))
                + (y - WALL) * (y - WALL) / ((RH + 0.5) * (RH + 0.5)));
        // grad over e is the rate e changes per block, so thick is how much e changes across t =
        // 1.25 blocks; comparing e against 1 - thick gives a skin about 1.25 blocks deep at any
        // slope.
        double grad = Math.sqrt(rho * rho / Math.pow(RR + 0.5, 4)
                + (y - WALL) * (y - WALL) / Math.pow(RH + 0.5, 4));
        // The floor of 0.06 keeps the apex from thinning out. At x = 0, z = RZ, y = 31: e =
        // 22/22.5 = 0.978, thick = 1.25 × 0.0435 / 0.978 = 0.056, so the threshold is 0.94 and the
        // cell is glass; at y = 30, e = 0.933, hollow.
        double thick = grad <= 1e-6 ? 0 : t * grad / Math.max(e, 1e-6);
        boolean dome = rho <= RR + 0.5 && e <= 1.0 && e > 1.0 - Math.max(thick, 0.06);
        if (dome) return true;
        // keep the interior under the dome hollow
        if (inRotunda(x, z, RR - 0.5) && e <= 1.0) return false;
        // Hall barrel vault: radius 8.5 about x = 0, y = WALL, skin where the distance is in
        // (7.25, 8.5]; e.g. x = 0, y = 17 gives 8, glass. Both gables are solid glass within the
        // arch.
        if (Math.abs(x) <= HALL && z >= HALL_FRONT && z <= APSE_BACK && !inRotunda(x, z, 16.2)) {
            double dv = Math.hypot(x, y - WALL);
            if (dv <= (double) HALL + 0.5 && dv > HALL + 0.5 - t) return true;
            if ((z == HALL_FRONT || z == APSE_BACK) && dv <= HALL + 0.5) return true;
        }
        // Wing vaults: radius 5.5 about z = RZ, y = WALL along x, with solid end walls where |x|
        // == WING.
        if (Math.abs(z - RZ) <= WING_HALF && Math.abs(x) <= WING && !inRotunda(x, z, 16.2)) {
            double dv = Math.hypot(z - RZ, y - WALL);
            if (dv <= (double) WING_HALF + 0.5 && dv > WING_HALF + 0.5 - t) return true;
            if (Math.abs(x) == WING && dv <= WING_HALF + 0.5) return true;
        }
        return false;
    }

    public static boolean insideGlass(double x, double z) {
        // Floors rather than casts, so a fractional coordinate like -0.5 maps to block -1, not 0.
        return inside((int) Math.floor(x), (int) Math.floor(z));
    }

    private static boolean inside(int x, int z) {
        // The footprint is the union of the hall rectangle, the wing rectangle and a disc of
        // radius RR about (0, RZ).
        return inHall(x, z) || inWing(x, z) || inRotunda(x, z, RR);
    }

    private static boolean inHall(int x, int z) {
        return Math.abs(x) <= HALL && z >= HALL_FRONT && z <= APSE_BACK;
    }

    private static boolean inWing(int x, int z) {
        return Math.abs(x) <= WING && Math.abs(z - RZ) <= WING_HALF;
    }

    private static boolean inRotunda(int x, int z, double r) {
        // Checks plan distance only; callers pass RR for the footprint, RR ± 0.5 around the dome,
        // and 16.2 to keep the vaults clear of the rotunda.
        return Math.hypot(x, z - RZ) <= r;
    }

    private static void grounds(Canvas canvas) {
        // the ground under the whole site: walks, moss inside the glass, grass pockets outside
        for (int x = -HX; x <= HX; x++) {
            for (int z = 0; z <= BACK; z++) {
                int r = canvas.random().nextInt(100);
                String top = onWalk(x, z)
                        ? (r < 38 ? "sh:garden_flagstone" : r < 65 ? "gravel"
                            : r < 85 ? "mossy_cobblestone" : "coarse_dirt")
                        : inside(x, z)
                        ? "moss_block"
                        : (r < 8 ? "podzol" : r < 14 ? "coarse_dirt" : r < 18 ? "moss_block" : "grass_block");
                canvas.put(x, -1, z, top);
            }
        }
        // the boundary rail, with a gap at the entrance
        for (int x = -HX; x <= HX; x++) {
            for (int z : new int[]{0, BACK}) {
                // Leaves the rail out for |x| <= 2 on the front edge, matching the five-wide
                // entrance walk.
                if (z == 0 && Math.abs(x) <= 2) continue;
                // floorMod keeps the post spacing at every fifth block on the negative x side too;
                // x % 5 would also be 0 there, but floorMod is the form that stays right for any
                // spacing.
                rail(canvas, x, z, Math.floorMod(x, 5) == 0);
            }
        }
        // The side rails run after the front and back rails, so at the four corners their result
        // is the one that remains.
        for (int z = 0; z <= BACK; z++) {
            rail(canvas, -HX, z, z % 5 == 0);
            rail(canvas, HX, z, z % 5 == 0);
        }
        // Two iron pillars at x ±3 up to y 4 with lanterns at y 5, a lintel across x -2..2 at y 5
        // and a cap at (0, 6, 0) make the entrance arch over the rail gap.
        for (int x : new int[]{-3, 3}) {
            canvas.fill(x, 0, 0, x, 4, 0, IRON);
            canvas.put(x, 5, 0, "lantern");
        }
        canvas.fill(-2, 5, 0, 2, 5, 0, IRON);
        canvas.put(0, 6, 0, IRON);
        // a shut side gate
        canvas.put(-5, 0, 1, GATE + "[facing=south,open=false]");
        canvas.put(-5, 1, 1, GATE + "[facing=south,open=false]");
        // hedgerows along the walks, gapped, and wild flowers everywhere else
        for (int x = -HX + 2; x <= HX - 2; x++) {
            for (int z = 2; z <= BACK - 2; z++) {
                if (onWalk(x, z) || inside(x, z) || insideNear(x, z)) continue;
                boolean hedge = onWalk(x + 1, z) || onWalk(x - 1, z) || onWalk(x, z + 1) || onWalk(x, z - 1);
                if (hedge && !canvas.chance(6)) {
                    canvas.put(x, 0, z, canvas.chance(5) ? "dead_bush" : "dark_oak_leaves[persistent=true]");
                } else {
                    int r = canvas.random().nextInt(100);
                    // Rolls of 44 and above leave the cell bare.
                    if (r < 8) canvas.put(x, 0, z, "wither_rose");
                    else if (r < 14) canvas.put(x, 0, z, "dead_bush");
                    else if (r < 18) canvas.put(x, 0, z, "sweet_berry_bush[age=2]");
                    else if (r < 22) canvas.put(x, 0, z, "closed_eyeblossom");
                    else if (r < 25) canvas.put(x, 0, z, "red_tulip");
                    else if (r < 33) canvas.put(x, 0, z, "short_grass");
                    else if (r < 36) { canvas.put(x, 0, z, "rose_bush[half=lower]"); canvas.put(x, 1, z, "rose_bush[half=upper]"); }
                    else if (r < 41) canvas.put(x, 0, z, "sh:bloodthorn");
                    else if (r < 43) canvas.put(x, 0, z, "sh:watching_fern");
                    else if (r < 44) canvas.put(x, 0, z, "sh:corpse_bloom");
                }
            }
        }
        // statues round the forecourt and in two far corners
        for (int x : new int[]{-20, -12, 12, 20}) statue(canvas, x, 4);
        statue(canvas, -34, 56);
        statue(canvas, 34, 24);
        // two fountains: one of blood, one drained
        BloodFountain.draw(canvas, -20, 22, BloodFountain.GARDEN, "east");
        dryFountain(canvas, 20, 60);
        // paired stair benches beside the walks
        for (int[] b : new int[][]{{-9, 8}, {9, 8}, {-33, 30}, {33, 52}}) {
            canvas.put(b[0], 0, b[1], Canvas.stairs("dark_oak_stairs", b[1] < 10 ? "south" : (b[0] < 0 ? "west" : "east"), false));
            canvas.put(b[0] + (b[1] < 10 ? 1 : 0), 0, b[1] + (b[1] < 10 ? 0 : 1),
                    Canvas.stairs("dark_oak_stairs", b[1] < 10 ? "south" : (b[0] < 0 ? "west" : "east"), false));
        }
        // planters flanking the entrance path
        for (int z = 3; z <= 9; z += 3) for (int x : new int[]{-3, 3}) {
            canvas.put(x, -1, z, FLAG);
            canvas.put(x, 0, z, "sh:planter");
            canvas.put(x, 1, z, z % 2 == 0 ? "sh:whispering_lily" : "sh:bloodthorn");
        }
        // The groundskeeper's shed and a scarecrow beside it
        shed(canvas, SHED_X, SHED_Z);
        scarecrow(canvas, 15, 65);
        // a dead orchard: gnarled trees
        tree(canvas, -30, 10, "dark_oak_log", null);
        tree(canvas, 30, 28, "dark_oak_log", null);
        tree(canvas, -26, 60, "pale_oak_log", "pale_oak_leaves[persistent=true]");
        tree(canvas, 31, 4, "dark_oak_log", null);
        tree(canvas, -34, 40, "dark_oak_log", null);
        tree(canvas, 14, 68, "pale_oak_log", "pale_oak_leaves[persistent=true]");
    }

    private static void rail(Canvas canvas, int x, int z, boolean post) {
        // Posts are three mossy bricks with a wall cap at y 3 unless chance(3) leaves it open;
        // other cells get a base brick and, unless chance(8), bars one or two high.
        if (post) {
            canvas.fill(x, 0, z, x, 2, z, "mossy_stone_bricks");
            canvas.put(x, 3, z, canvas.chance(3) ? "air" : "mossy_stone_brick_wall");
            return;
        }
        canvas.put(x, 0, z, canvas.chance(4) ? "mossy_stone_bricks" : "stone_bricks");
        if (!canvas.chance(8)) {
            canvas.put(x, 1, z, "iron_bars");
            if (canvas.chance(3)) canvas.put(x, 2, z, "iron_bars");
        }
    }

    private static void statue(Canvas canvas, int x, int z) {
        canvas.put(x, 0, z, "sh:overgrown_marble");
        canvas.put(x, 1, z, canvas.chance(3) ? "sh:overgrown_marble" : MARBLE);
        canvas.put(x, 2, z, MARBLE);
        canvas.put(x, 3, z, "diorite_wall");
        canvas.put(x, 4, z, MARBLE);
        // Two diorite wall arms at y 3 with buttons on their outer faces at y 4.
        canvas.put(x - 1, 3, z, "diorite_wall");
        canvas.put(x + 1, 3, z, "diorite_wall");
        canvas.put(x - 1, 4, z, "stone_button[face=wall,facing=west]");
        canvas.put(x + 1, 4, z, "stone_button[face=wall,facing=east]");
        if (canvas.chance(2)) canvas.put(x, 5, z, "moss_carpet");
    }

    /** A drained fountain: a walled basin with a pot on a pedestal. */
    private static void dryFountain(Canvas canvas, int cx, int cz) {
        // Fills a disc of radius 3.4: cells past 2.4 become the marble rim with a wall on top, the
        // rest a flagstone basin. Example: (2, 2) at 2.83 is rim, (2, 1) at 2.24 is basin, (3, 2)
        // at 3.61 is skipped.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            double d = Math.hypot(x, z);
            if (d > 3.4) continue;
            canvas.put(cx + x, -1, cz + z, d > 2.4 ? (canvas.chance(2) ? "sh:overgrown_marble" : MARBLE)
                    : FLAG);
            canvas.put(cx + x, 0, cz + z, d > 2.4 ? "mossy_cobblestone_wall"
                    : (canvas.chance(3) ? "moss_carpet" : "air"));
            // Clears y 1 over the whole disc so no growth sits above the basin or rim wall.
            canvas.put(cx + x, 1, cz + z, "air");
        }
        canvas.put(cx, 0, cz, "sh:overgrown_marble");
        canvas.put(cx, 1, cz, "diorite_wall");
        canvas.put(cx, 2, cz, "decorated_pot");
    }

    /** The groundskeeper's shed: rotten plank walls with a doorway and a slab roof. */
    private static void shed(Canvas canvas, int x0, int z0) {
        // Walls on the rectangle's outer ring from y 0 to 2, with a doorway at x 2 on the z = 0
        // side two blocks high; the slab roof covers every cell at y 3.
        for (int x = 0; x <= 5; x++) for (int z = 0; z <= 4; z++) {
            boolean wall = x == 0 || x == 5 || z == 0 || z == 4;
            canvas.put(x0 + x, -1, z0 + z, "sh:rotten_planks");
            for (int y = 0; y <= 2; y++) {
                canvas.put(x0 + x, y, z0 + z, wall
                        ? ((x == 2 && z == 0 && y < 2) ? "air" : "sh:rotten_planks")
                        : "air");
            }
            canvas.put(x0 + x, 3, z0 + z, "sh:rotten_plank_slab[type=bottom]");
        }
        canvas.put(x0 + 4, 0, z0 + 3, "barrel[facing=up]");
        canvas.put(x0 + 3, 0, z0 + 3, "sh:potting_soil");
        canvas.put(x0 + 2, 0, z0 + 3, "sh:planter"); canvas.put(x0 + 2, 1, z0 + 3, "sh:gnashing_flytrap");
        canvas.put(x0 + 1, 0, z0 + 3, "composter");
        // At (x0 + 4, 0, z0 + 1), the cell SHED_CHEST publishes.
        canvas.put(x0 + 4, 0, z0 + 1, "chest[facing=west]");
        canvas.put(x0 + 1, 1, z0 + 1, "cobweb");
        // The window replaces a wall block on the front wall, one to the side of the doorway.
        canvas.put(x0 + 3, 1, z0 + 0, "sh:mansion_window");
    }

    /** A scarecrow: fence post, hay body and a pumpkin head. */
    private static void scarecrow(Canvas canvas, int x, int z) {
        canvas.put(x, 0, z, "dark_oak_fence");
        canvas.put(x, 1, z, "hay_block[axis=y]");
        canvas.put(x, 2, z, "carved_pumpkin[facing=north]");
        canvas.put(x - 1, 1, z, "dark_oak_fence");
        canvas.put(x + 1, 1, z, "dark_oak_fence");
        canvas.put(x, -1, z, "coarse_dirt");
    }

    private static void tree(Canvas canvas, int x, int z, String log, String leaves) {
        // Trunk height is 6 to 9; three branches each pick a random direction, so two may overlap.
        int h = 6 + canvas.random().nextInt(4);
        canvas.fill(x, 0, z, x, h - 1, z, log + "[axis=y]");
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        int[] mossAt = null;
        for (int b = 0; b < 3; b++) {
            int[] d = dirs[canvas.random().nextInt(4)];
            // A branch starts 1 to 3 below the trunk top; its second block steps up one and out
            // two.
            int y = h - 3 + canvas.random().nextInt(3);
            for (int i = 1; i <= 2; i++) {
                canvas.put(x + d[0] * i, y + (i > 1 ? 1 : 0), z + d[1] * i,
                        log + "[axis=" + (d[0] != 0 ? "x" : "z") + "]");
            }
            if (leaves != null) {
                for (int lx = -1; lx <= 1; lx++) for (int lz = -1; lz <= 1; lz++) {
                    // A 3 × 3 leaf pad two above the branch root, over its outer end; only trees
                    // given leaves get pads and moss.
                    canvas.soft(x + d[0] * 2 + lx, y + 2, z + d[1] * 2 + lz, leaves);
                }
                // Marks the cell one sideways from the branch tip at y + 1, directly under the
                // pad; each leafy branch overwrites it, so moss hangs only from the last one.
                mossAt = new int[]{x + d[0] * 2 + d[1], y + 1, z + d[1] * 2 + d[0]};
            }
        }
        // pale moss draped under one of the branches
        if (mossAt != null && canvas.at(mossAt[0], mossAt[1] + 1, mossAt[2]).endsWith("leaves")) {
            for (int k = 0; k < 3 && canvas.isAir(mossAt[0], mossAt[1] - k, mossAt[2]); k++) {
                boolean tip = k == 2 || !canvas.isAir(mossAt[0], mossAt[1] - k - 1, mossAt[2]);
                canvas.put(mossAt[0], mossAt[1] - k, mossAt[2], "pale_hanging_moss[tip=" + tip + "]");
                if (tip) break;
            }
        }
    }

    // ---------------------------------------------------------------- house construction

    private static void conservatory(Canvas canvas) {
        // The pass covers the bounding box of the footprint plus one block; below top it writes
        // glass or iron on shell cells and clears footprint cells that have glass somewhere above.
        int top = 33;
        for (int x = -WING - 1; x <= WING + 1; x++) {
            for (int z = HALL_FRONT - 1; z <= APSE_BACK + 1; z++) {
                boolean in = inside(x, z);
                // the floor inside
                if (in) canvas.put(x, -1, z, canvas.chance(5) ? "rooted_dirt"
                        : canvas.chance(4) ? "mossy_cobblestone" : "moss_block");
                for (int y = 0; y <= top; y++) {
                    if (shell(x, y, z)) {
                        // glass, with the ribs written in as ironwork
                        canvas.put(x, y, z, rib(x, y, z) ? IRON : GLASS);
                    } else if (in && y > 0 && y < top && underRoof(x, y, z)) {
                        canvas.put(x, y, z, "air");
                    }
                }
            }
        }
        // an iron lantern crowning the dome, topped by a lightning rod
        int dy = top - 2;
        for (int x = -2; x <= 2; x++) for (int z = RZ - 2; z <= RZ + 2; z++) {
            double d = Math.hypot(x, z - RZ);
            if (d > 2.3) continue;
            canvas.put(x, dy, z, IRON);
            // Within 1.3 of the axis the middle layer is open, leaving a hollow core; outside it
            // the ring alternates iron and glass by coordinate parity.
            if (d > 1.3) {
                canvas.put(x, dy + 1, z, (x + z) % 2 == 0 ? IRON : GLASS);
                canvas.put(x, dy + 2, z, IRON);
            } else {
                canvas.put(x, dy + 1, z, "air");
                canvas.put(x, dy + 2, z, IRON);
            }
        }
        canvas.put(0, dy + 3, RZ, IRON);
        canvas.put(0, dy + 4, RZ, "lightning_rod");
        // the hall's front gates
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                canvas.put(x, y, HALL_FRONT, GATE + "[facing=north,hinge="
                        + (x > 0 ? "right" : "left") + ",open=false,hidden=true]");
            }
        }
        canvas.fill(-2, 1, HALL_FRONT, -2, 4, HALL_FRONT, IRON);
        canvas.fill(2, 1, HALL_FRONT, 2, 4, HALL_FRONT, IRON);
        canvas.fill(-1, 4, HALL_FRONT, 1, 4, HALL_FRONT, IRON);
        // the threshold steps up into it
        canvas.put(0, 0, HALL_FRONT, IRON);
        for (int x = -2; x <= 2; x++) canvas.put(x, 0, HALL_FRONT - 1,
                Canvas.stairs("mossy_stone_brick_stairs", "south", false));
        // urns beside the steps and a skull hung over the entrance
        canvas.put(-3, 0, HALL_FRONT - 1, "decorated_pot");
        canvas.put(3, 0, HALL_FRONT - 1, "decorated_pot");
        canvas.put(0, 5, HALL_FRONT - 1, "iron_chain");
        canvas.put(0, 4, HALL_FRONT - 1, "skeleton_skull[rotation=8]");
    }

    /** The ribs: sills and eaves, the rotunda's radial braces and crown ring, and the bays of hall and wings. */
    private static boolean rib(int x, int y, int z) {
        // Sills and eaves form a continuous iron band all round at y 0 and y WALL.
        if (y == 0 || y == WALL) return true;                            // sills, eaves
        // Rotunda cells count only where they are outside the hall's width or within 10 of RZ, so
        // the hall's own bays take over where it meets the rotunda.
        boolean rot = inRotunda(x, z, RR + 0.5) && (Math.abs(x) > HALL || (z >= RZ - 10 && z <= RZ + 10));
        if (rot) {
            double angle = Math.toDegrees(Math.atan2(z - RZ, x));
            // Brings the angle into 0..30, since Java's % keeps the sign; ribs fall within 4
            // degrees of every 30-degree line. Example: x = 10, z = RZ gives angle 0, m = 0, a
            // brace.
            double m = ((angle % 30) + 30) % 30;
            double ring = Math.sqrt((double) x * x + (double) (z - RZ) * (z - RZ));
            // The crown is a ring of radius about 7 above the eaves, where the dome is highest.
            return m < 4 || m > 26 || (y >= WALL && Math.abs(ring - 7) < 0.7); // braces and the crown
        }
        if (Math.abs(x) <= HALL && !inWing(x, z)) {
            // Gable mullions every third x plus the corners at |x| == HALL.
            if (z == HALL_FRONT || z == APSE_BACK) return Math.floorMod(x, 3) == 0 || Math.abs(x) == HALL;
            // Bays on the hall sides every fourth z, plus a ridge rib along x = 0 in the vault.
            return Math.floorMod(z, 4) == 0 || (x == 0 && y > WALL);
        }
        // Wing end walls get a centre rib and ribs at both edges.
        if (Math.abs(x) == WING) return z == RZ || Math.abs(z - RZ) == WING_HALF;
        // Wing bays every fourth x, plus a ridge along z = RZ above the eaves.
        return Math.floorMod(x, 4) == 0 || (z == RZ && y > WALL);
    }

    /** The growth inside the glass: paths, a pond, trees, floor plants and hanging growth. */
    private static void jungle(Canvas canvas) {
        // worn paths down the hall and across the wings
        for (int z = HALL_FRONT + 1; z <= APSE_BACK - 1; z++) for (int x = -1; x <= 1; x++) {
            // The 4.5 radius stops both paths short of the heart mound.
            if (Math.hypot(x, z - RZ) > 4.5) {
                canvas.put(x, -1, z, canvas.chance(2) ? FLAG
                        : (canvas.chance(3) ? "mossy_cobblestone" : "mossy_stone_bricks"));
            }
        }
        for (int x = -WING + 1; x <= WING - 1; x++) for (int z = RZ - 1; z <= RZ + 1; z++) {
            if (Math.hypot(x, z - RZ) > 4.5) {
                canvas.put(x, -1, z, canvas.chance(2) ? FLAG
                        : (canvas.chance(3) ? "mossy_cobblestone" : "mossy_stone_bricks"));
            }
        }
        // one pool with real water in it, rimmed with mud
        for (int x = 5; x <= 15; x++) for (int z = 26; z <= 34; z++) {
            // An ellipse with half-axes 3.8 in x and 3 in z about (10, 30): e <= 1 is water over
            // mud, up to 1.35 a mud rim. Example: (13, 30) gives 0.79, water; (14, 30) gives 1.05,
            // rim.
            double e = Math.hypot((x - 10) / 3.8, (z - 30.0) / 3.0);
            if (e <= 1.0) {
                canvas.put(x, -1, z, "water");
                canvas.put(x, -2, z, "mud");
                if (canvas.chance(4)) canvas.put(x, 0, z, "lily_pad");
            } else if (e <= 1.35) canvas.put(x, -1, z, "mud");
        }
        // a chest sunk on the pond floor
        canvas.put(POND_CHEST[0], POND_CHEST[1], POND_CHEST[2], "chest[facing=north,waterlogged=true]");
        // POND_CHEST sits at y -2, replacing the centre's mud, so fresh mud goes under it at y -3.
        canvas.put(POND_CHEST[0], POND_CHEST[1] - 1, POND_CHEST[2], "mud");
        // sugar cane pushing up around the pond's lip
        for (int x = 4; x <= 16; x++) for (int z = 25; z <= 35; z++) {
            // Cane only grows on rim mud that touches water on one of its four sides and has air
            // above.
            if ("mud".equals(canvas.at(x, -1, z)) && canvas.isAir(x, 0, z)
                    && canvas.chance(3) && ("water".equals(canvas.at(x + 1, -1, z))
                    || "water".equals(canvas.at(x - 1, -1, z)) || "water".equals(canvas.at(x, -1, z + 1))
                    || "water".equals(canvas.at(x, -1, z - 1)))) {
                canvas.put(x, 0, z, "sugar_cane"); canvas.put(x, 1, z, "sugar_cane");
            }
        }
        // trees inside the glass
        int[][] trees = {{-12, 31}, {-10, 51}, {12, 49}, {-5, 16}, {5, 57}, {-6, 54},
                {-21, 42}, {21, 38}, {15, 39}, {-15, 42}, {4, 27}, {-14, 37}, {13, 43}};
        for (int i = 0; i < trees.length; i++) {
            // The index picks the log type and the leaf rotation, so the trees cycle through three
            // log kinds.
            jungleTree(canvas, trees[i][0], trees[i][1], i);
        }
        // the floor growth: mostly fern and moss, with the odd specimen among it
        for (int x = -WING; x <= WING; x++) for (int z = HALL_FRONT; z <= APSE_BACK; z++) {
            if (!inside(x, z) || !canvas.isAir(x, 0, z)) continue;
            // Only moss or rooted dirt qualifies, so paths, pond and mud stay bare.
            if (!"moss_block".equals(canvas.at(x, -1, z)) && !"rooted_dirt".equals(canvas.at(x, -1, z))) continue;
            // The same reach as the mound plus a little, so heart() finds its ground empty.
            if (Math.hypot(x, z - RZ) < 8.3) continue; // the heart's mound stays bare
            // Rolls of 55 and above leave the cell bare.
            int r = canvas.random().nextInt(100);
            if (r < 10) canvas.put(x, 0, z, "fern");
            else if (r < 14) canvas.put(x, 0, z, "sh:watching_fern");
            else if (r < 19) { canvas.put(x, 0, z, "large_fern[half=lower]"); canvas.put(x, 1, z, "large_fern[half=upper]"); }
            else if (r < 24) canvas.put(x, 0, z, "open_eyeblossom");
            else if (r < 27) canvas.put(x, 0, z, "sh:ghost_orchid");
            else if (r < 30) canvas.put(x, 0, z, "sh:gnashing_flytrap");
            else if (r < 33) canvas.put(x, 0, z, canvas.chance(2) ? "azalea" : "flowering_azalea");
            else if (r < 38) canvas.put(x, 0, z, "moss_carpet");
            else if (r < 40) {
                canvas.put(x, -1, z, "moss_block");
                canvas.put(x, 0, z, "small_dripleaf[half=lower,facing=north]");
                canvas.put(x, 1, z, "small_dripleaf[half=upper,facing=north]");
            } else if (r < 42) canvas.put(x, 0, z, "sh:whispering_lily");
            else if (r < 43) canvas.put(x, 0, z, "torchflower");
            else if (r < 45) { canvas.put(x, 0, z, "pitcher_plant[half=lower]"); canvas.put(x, 1, z, "pitcher_plant[half=upper]"); }
            else if (r < 46) canvas.put(x, 0, z, "bone_block");
            else if (r < 47) canvas.put(x, 0, z, "sh:corpse_bloom");
            else if (r < 49) canvas.put(x, 0, z, "sh:bloodthorn");
            else if (r < 53) canvas.put(x, 0, z, "short_grass");
            else if (r < 55) canvas.put(x, 0, z, "sh:burstpod");
        }
        // hanging growth under whatever is overhead
        for (int x = -WING; x <= WING; x++) for (int z = HALL_FRONT; z <= APSE_BACK; z++) {
            // chance(3) skips some columns outright before any scan.
            if (!inside(x, z) || canvas.chance(3)) continue;
            // Scans down from y 32 to the first non-air block, which is the highest roof or canopy
            // block in that column; under is the air cell beneath it.
            int y = 32;
            while (y > 2 && canvas.isAir(x, y, z)) y--;
            int under = y - 1;
            // Needs at least y 4 under the ceiling, so nothing hangs into the lowest three levels.
            if (under < 4 || !canvas.isAir(x, under, z) || canvas.isAir(x, y, z)) continue;
            int roll = canvas.random().nextInt(10);
            if (roll < 4) {
                int len = 1 + canvas.random().nextInt(5);
                // Vines run 1 to 5 blocks down through air and never below y 3; the last block is
                // the vine end, the others are stem.
                for (int k = 0; k < len && under - k > 2 && canvas.isAir(x, under - k, z); k++) {
                    boolean end = k == len - 1 || under - k == 3 || !canvas.isAir(x, under - k - 1, z);
                    canvas.put(x, under - k, z, (end ? "cave_vines" : "cave_vines_plant")
                            + "[berries=" + canvas.chance(2) + "]");
                }
            } else if (roll < 6) {
                canvas.put(x, under, z, "pale_hanging_moss[tip=true]");
            } else if (roll == 6) {
                canvas.put(x, under, z, "spore_blossom");
            } else if (roll == 7) {
                canvas.put(x, under, z, "sh:lantern_pod");
            } else if (roll == 8 && canvas.chance(2)) {
                canvas.put(x, under, z, "sh:weeping_bell");
            }
        }
    }

    /** The orchid house at the back of the hall. */
    private static void orchidHouse(Canvas canvas) {
        // The room covers x -3..3, z 61..64, inside the hall behind the rotunda.
        int z0 = RZ + 21, z1 = RZ + 24;
        for (int x = -3; x <= 3; x++) for (int z = z0; z <= z1; z++) {
            // Edges are the sides and the back, leaving the front row at z0 open.
            boolean edge = Math.abs(x) == 3 || z == z1;
            for (int y = 0; y <= 4; y++) canvas.put(x, y, z, "air");
            canvas.put(x, -1, z, FLAG);
            if (edge) {
                for (int y = 0; y <= 2; y++) canvas.put(x, y, z, "sh:iron_lattice");
            } else canvas.put(x, 0, z, "sh:planter");
            // (x + z) % 3 == 0 gives a lily; the rest get orchids.
            if (!edge) canvas.put(x, 1, z, (x + z) % 3 == 0 ? "sh:whispering_lily" : "sh:ghost_orchid");
        }
        // three hanging lanterns over the benches
        for (int[] p : new int[][]{{-1, z0 + 1}, {2, z0}, {0, z1 - 1}}) {
            // Each pod climbs from y 5 to the first glass and hangs at y 4; a column that reaches
            // y 33 with no glass gets none.
            int y = 5;
            while (y < 33 && !shell(p[0], y, p[1])) y++;
            if (shell(p[0], y, p[1])) {
                int bottom = 4;
                for (int yy = y - 1; yy > bottom; yy--) canvas.put(p[0], yy, p[1], "iron_chain[axis=y]");
                canvas.put(p[0], bottom, p[1], "sh:lantern_pod");
            }
        }
    }

    /** Strangler vines climbing the inside of the glass walls, clear of the front gate. */
    private static void stranglers(Canvas canvas) {
        // face the vine toward the glass
        int[][] dirs = {{1, 0, 0}, {-1, 0, 1}, {0, 1, 2}, {0, -1, 3}};
        String[] face = {"east", "west", "south", "north"};
        for (int x = -WING; x <= WING; x++) for (int z = HALL_FRONT; z <= APSE_BACK; z++) {
            // Only interior cells at y 2 that sit beside a glass wall at y 2 can grow vines; the
            // gate opening at z = HALL_FRONT, |x| <= 2 is left clear.
            if (!inside(x, z) || shell(x, 2, z)) continue;
            for (int[] d : dirs) {
                // The third value of each direction indexes face, so the vine's side property
                // names the side the glass is on, e.g. (1, 0) is east.
                int wx = x + d[0], wz = z + d[1];
                if (!shell(wx, 2, wz) || (wz == HALL_FRONT && Math.abs(wx) <= 2)) continue;
                if (canvas.random().nextInt(5) != 0) continue;
                // Each vine grows down from y 8 for 2 to 8 blocks, stopping at y 1, a non-air
                // cell, or where the wall beside it is no longer glass.
                int top = 2 + 6, len = 2 + canvas.random().nextInt(7);
                for (int y = top; y > top - len && y >= 1 && canvas.isAir(x, y, z) && shell(wx, y, wz); y--) {
                    canvas.put(x, y, z, "sh:strangler_vine[" + face[d[2]] + "=true]");
                }
            }
        }
    }

    /**
     * Checks up to two blocks along each axis only, so diagonal cells near a corner can still get
     * flowers.
     */
    private static boolean insideNear(int x, int z) { // grounds just outside the conservatory footprint
        return inside(x + 1, z) || inside(x - 1, z) || inside(x, z + 1) || inside(x, z - 1)
                || inside(x + 2, z) || inside(x - 2, z) || inside(x, z + 2) || inside(x, z - 2);
    }
    private static boolean underRoof(int x, int y, int z) {
        // True when any shell cell lies above y up to 33; conservatory and jungleTree use it to
        // keep work under glass.
        for (int yy = y + 1; yy <= 33; yy++) if (shell(x, yy, z)) return true;
        return false;
    }
    private static void jungleTree(Canvas canvas, int x, int z, int i) {
        // The index's remainder picks the log, so every third tree shares a kind.
        String log = i % 3 == 0 ? "jungle_log" : i % 3 == 1 ? "dark_oak_log" : "mangrove_log";
        String[] leaves = {"jungle_leaves[persistent=true]", "azalea_leaves[persistent=true]",
                "flowering_azalea_leaves[persistent=true]", "dark_oak_leaves[persistent=true]"};
        int h = 7 + canvas.random().nextInt(5);
        // Trunk height 7 to 11; shell cells are skipped so glass stays intact.
        for (int y = 0; y < h; y++) if (!shell(x, y, z)) canvas.put(x, y, z, log + "[axis=y]");
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            if (canvas.chance(2) && inside(x + d[0], z + d[1])) {
                canvas.put(x + d[0], 0, z + d[1], "mangrove_roots");
            }
        }
        int cy = h;
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) for (int dy = -3; dy <= 2; dy++) {
            // A squashed ellipsoid about the trunk top: dy counts 2.2 times over, and the cut-off
            // is 4.2 to 4.8, varying per cell for a ragged edge.
            double e = Math.sqrt(dx * dx + dz * dz + dy * dy * 2.2);
            if (e > 4.2 + canvas.random().nextDouble() * 0.6) continue;
            int px = x + dx, py = cy + dy, pz = z + dz;
            // Leaves only go into air inside the footprint above y 2 and never replace glass.
            if (!inside(px, pz) || shell(px, py, pz) || py <= 2 || !canvas.isAir(px, py, pz)) continue;
            if (!underRoof(px, py, pz)) continue; // no leaves outside the glass
            // thin the leaves where they press against the glass
            if ((shell(px, py + 1, pz) || shell(px + 1, py, pz) || shell(px - 1, py, pz)
                    || shell(px, py, pz + 1) || shell(px, py, pz - 1)) && canvas.chance(2)) continue;
            // dy & 1 alternates the leaf kind by layer; it is 0 or 1 for negative dy too.
            canvas.put(px, py, pz, leaves[(i + (dy & 1)) % leaves.length]);
        }
    }

    /** The heart: a mound of roots and bone around the garden heart block. */
    private static void heart(Canvas canvas) {
        // Rounds MOUND up to 8 for the scan box; the distance check then keeps the disc.
        int r = (int) Math.ceil(MOUND);
        for (int x = -r; x <= r; x++) for (int z = RZ - r; z <= RZ + r; z++) {
            double d = Math.hypot(x, z - RZ);
            if (d > MOUND) continue;
            // clear the space above the mound
            for (int y = 0; y <= 7; y++) if (!shell(x, y, z)) canvas.put(x, y, z, "air");
            // Two layers up to 2.6 from the centre, one up to 5.2, none beyond; the bare outer
            // ring past 5.6 gets scattered growth and skulls.
            int h = d < 2.6 ? 2 : d < 5.2 ? 1 : 0;
            canvas.put(x, -1, z, canvas.chance(3) ? "muddy_mangrove_roots"
                    : canvas.chance(4) ? "rooted_dirt" : "moss_block");
            for (int y = 0; y < h; y++) {
                canvas.put(x, y, z, canvas.chance(3) ? "muddy_mangrove_roots"
                        : canvas.chance(6) ? "bone_block" : canvas.chance(5) ? "rooted_dirt" : "moss_block");
            }
            if (h == 0 && d > 5.6) {
                String grow = canvas.chance(3) ? "mangrove_roots" : canvas.chance(4) ? "sh:corpse_bloom"
                        : canvas.chance(3) ? "moss_carpet" : canvas.chance(3) ? "sh:bloodthorn" : "air";
                // Growth from this mod gets moss underneath as its base.
                if (grow.startsWith("sh:")) canvas.put(x, -1, z, "moss_block");
                canvas.put(x, 0, z, grow);
                if (canvas.chance(9)) canvas.put(x, 0, z, "skeleton_skull[rotation=" + canvas.random().nextInt(16) + "]");
            }
        }
        // At (0, 2, RZ), on top of the two-layer core, matching HEART_X, HEART_Y and HEART_Z.
        canvas.put(0, 2, RZ, "sh:garden_heart");
        // clear the kneeling spot in front of the heart
        for (int x = -1; x <= 1; x++) for (int z = RZ - 7; z <= RZ - 5; z++) {
            for (int y = 0; y <= 4; y++) if (!shell(x, y, z)) canvas.put(x, y, z, "air");
            canvas.put(x, -1, z, "moss_block");
        }
    }

    private static boolean onWalk(int x, int z) {
        // The five-wide walk from the front rail to the hall gates.
        if (Math.abs(x) <= 2 && z < HALL_FRONT) return true;            // path to the gate
        // Cross walk at z 6 and 7; this check runs first, so those rows answer here for every x.
        if (z == WING_HALF + 1 || z == WING_HALF + 2) {
            return Math.abs(x) <= WING + 3;                   // cross walk near the front
        }
        // Side walks two wide at |x| 36 and 37, from z 6 to 70.
        if (Math.abs(x) == WING + 3 || Math.abs(x) == WING + 4) {
            return z >= WING_HALF + 1 && z <= BACK - 4;       // side walks
        }
        // Back walk at z 69 and 70, out to |x| 37.
        if (z == BACK - 4 || z == BACK - 5) return Math.abs(x) <= WING + 4; // back walk
        return false;
    }

    /** Dim light blocks on a grid inside the glass, nudged to the nearest open spot. */
    private static void lights(Canvas canvas) {
        // Grid points every 4 in x and every 5 in z; points outside the footprint only get a light
        // if an inside cell lies within reach.
        for (int x = -WING + 2; x <= WING - 2; x += 4) {
            for (int z = HALL_FRONT + 2; z <= APSE_BACK - 1; z += 5) {
                // Searches squares of radius 0, 1, 2 and takes the first inside, non-glass cell
                // with two air blocks; if none is found the point gets no light.
                for (int r = 0; r <= 2; r++) {
                    boolean placed = false;
                    for (int dx = -r; dx <= r && !placed; dx++) for (int dz = -r; dz <= r; dz++) {
                        int px = x + dx, pz = z + dz;
                        if (inside(px, pz) && !shell(px, 1, pz)
                                && canvas.isAir(px, 1, pz) && canvas.isAir(px, 2, pz)) {
                            canvas.put(px, 1, pz, "light[level=6]");
                            placed = true;
                            // Leaves the dz loop; the !placed test ends dx and the break below
                            // ends the radius loop.
                            break;
                        }
                    }
                    if (placed) break;
                }
            }
        }
    }

    // ---------------------------------------------------------------- spawn points

    public static final int HEART_X = 0, HEART_Y = 2, HEART_Z = RZ;
    public static final int FLOWER_Y = 2;
    /**
     * The z of the gate row drawn in conservatory.
     */
    public static final int GATE_Z = HALL_FRONT;          // the hall's front gate

    public static final int KNEEL_X = 0;                  // in front of the heart
    public static final int KNEEL_Y = 0;
    /**
     * The centre of the cleared kneeling patch, 6 blocks in front of the heart.
     */
    public static final int KNEEL_Z = RZ - 6;

    /**
     * Set in the static blocks below, which run in textual order when the class is initialised,
     * before draw can use them.
     */
    public static final int[][] WATCH_SPOTS;
    public static final int[][] FLYTRAPS;

    /** Sprinkler heads hung from the roof pipes. */
    public static final int[][] SPRINKLERS = {
            {-20, 12, 40}, {-26, 12, 40}, {-32, 12, 40},
            {20, 12, 40}, {26, 12, 40}, {32, 12, 40},
            {0, 14, 15}, {0, 14, 19},
    };

    /** Floor spots the Watcher uses, each cleared of growth above. */
    static {
        // All spots at y 0; watchSpots clears four blocks above each as the last step of draw.
        WATCH_SPOTS = new int[][]{
                {0, 0, 17}, {-14, 0, 40}, {14, 0, 41},
                {0, 0, 54}, {-6, 0, 25},
                {6, 0, 51}, {-23, 0, 41}, {23, 0, 39},
        };
    }

    /** Flytrap positions on the floor. */
    static {
        // z values are given as offsets from RZ, e.g. {-5, 0, RZ - 14} is (-5, 0, 26).
        FLYTRAPS = new int[][]{
                {-5, 0, RZ - 14}, {13, 0, RZ + 4}, {-5, 0, RZ - 19},
                {4, 0, RZ + 11}, {-19, 0, RZ - 3}, {24, 0, RZ + 2}, {-13, 0, RZ + 6},
        };
    }

    /** The chest sunk in the pond. */
    public static final int[] POND_CHEST = {10, -2, 30};

    /** The groundskeeper's shed and the chest inside it. */
    private static final int SHED_X = HALL + 16, SHED_Z = RZ + 22;
    /**
     * Resolves to (28, 0, 63), the cell where shed() puts its chest.
     */
    public static final int[] SHED_CHEST = {SHED_X + 4, 0, SHED_Z + 1};

    /** Specimen jars set on barrels above floor level. */
    public static final int[][] HIGH_JARS = {
            {27, 1, 43}, {28, 1, 43},
            {32, 1, 38}, {32, 1, 42},
            {-32, 1, 39}, {-32, 1, 41},
            {-3, -8, 65},
            {3, -8, 65},
    };
}
