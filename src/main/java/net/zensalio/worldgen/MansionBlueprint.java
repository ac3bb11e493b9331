package net.zensalio.worldgen;

/**
 * Haunted mansion: a three-storey house with a front porch, a corner turret, a mansard roof
 * with a widow's walk, and a churchyard yard around it, all drawn onto a {@link Canvas}.
 *
 * Coordinates are offsets from the centre of the front wall at ground level; the house spans
 * x ∈ [-HX, HX] and z ∈ [0, DEPTH], with the porch, drive and fountain out front (-z).
 */
public final class MansionBlueprint {

    private MansionBlueprint() {}

    // === geometry =============================================================
    public static final int HX = 20;     //!< house spans x ∈ [-20, 20].
    public static final int DEPTH = 30;  //!< house spans z ∈ [0, 30].
    /**
     * Storeys are 7 apart. FLOOR[3] = 21 is both the attic floor and the base of the roof and eave
     * ledge.
     */
    public static final int[] FLOOR = {0, 7, 14, 21}; //!< floor-level y of each storey.

    /** Half-width of the yard. */
    public static final int YARD_X = 30;
    /**
     * The fence lines fall at z = -YARD_FRONT = -24 and z = DEPTH + YARD_BACK = 42.
     */
    public static final int YARD_FRONT = 24; //!< yard reaches this far in front of the house.
    public static final int YARD_BACK = 12;  //!< yard reaches this far behind the house.

    /** Footprint of the whole site. */
    public static final SurfaceSite.Footprint FOOTPRINT =
            new SurfaceSite.Footprint(YARD_X + 1, -YARD_FRONT - 1, DEPTH + YARD_BACK + 1);

    /** Visible building height above the ground line. */
    public static final int HEIGHT = 48;
    /** The mending altar at the centre of the trophy hall. */
    public static final int ALTAR_X = 0, ALTAR_Z = 22;
    /** Nine pedestals on a ring around the altar. */
    public static final int[][] PEDESTALS = pedestals();
    /** Where the watcher stands. */
    public static final int WATCHER_X = 0, WATCHER_Z = 18;
    /** Ceiling height of the trophy hall. */
    public static final int HALL_CEILING = 14;
    /** Corner turret: centre and radius. */
    static final int TX = -20, TZ = 0, TR = 4;
    /**
     * The turret walls rise to y = 33, and the cone starts at 34.
     */
    private static final int TURRET_TOP = 33;

    // === palette ===============================================================
    private static final String SIDING = "sh:mansion_siding";
    private static final String PAPER = "sh:mansion_wallpaper";      // interior walls
    private static final String BOARDS = "sh:mansion_floorboards";
    private static final String SHINGLES = "sh:mansion_shingles";
    private static final String SHINGLE_SLAB = "sh:mansion_shingle_slab";
    private static final String SHINGLE_STAIRS = "sh:mansion_shingle_stairs";
    private static final String WINDOW = "sh:mansion_window";
    private static final String BLOOD = "sh:blood_splatter";
    private static final String POOL = "sh:blood_pool";
    private static final String BLOOD_LIQUID = "sh:blood";
    private static final String TRIM = "dark_oak_planks";
    private static final String POST = "dark_oak_log[axis=y]";
    private static final String FOUNDATION = "deepslate_bricks";
    /**
     * Rows step in every two, so the flat top sits at inset MANSARD / 2 = 3 and y = FLOOR[3] +
     * MANSARD = 27.
     */
    private static final int MANSARD = 6; // roof rows, eaves to deck

    /** Ring of pedestal coords, five blocks out from the altar. */
    private static int[][] pedestals() {
        int[][] out = new int[9][];
        for (int i = 0; i < 9; i++) {
            double a = Math.toRadians(-30 + i * 30);
            // Angles run from -30° to 210° in 30° steps, which leaves a 120° gap on the -z side
            // facing the hall entrance. For example, i = 0 gives cos·5 = 4.33 → 4 and sin·5 = -2.5
            // → Math.round gives -2, so (4, 20); i = 4 gives (0, 27). The watcher at (0, 18)
            // stands in the gap.
            out[i] = new int[]{ALTAR_X + (int) Math.round(Math.cos(a) * 5),
                    ALTAR_Z + (int) Math.round(Math.sin(a) * 5)};
        }
        return out;
    }

    /** Draw the whole mansion. */
    public static void draw(Canvas b) {
        // Order matters because later steps overwrite earlier ones. The house covers the yard
        // ground, the chimneys cut through the roof, and the rooms furnish the shell. decay runs
        // last so its air tests see the finished rooms.
        yard(b);
        house(b);
        roof(b);
        turret(b);
        chimneys(b);
        porch(b);
        // Ground floor rooms.
        foyer(b);
        trophyHall(b);
        parlour(b);
        dining(b);
        kitchen(b);
        library(b);
        // Upper storeys.
        firstFloor(b);

        secondFloor(b);
        attic(b);
        decay(b);
    }

    // === the yard: ground, railing, trees, graves =============================
    private static boolean inHouse(int x, int z) {
        // z >= -8 takes in the porch (z -6..-1) and its steps at z = -7. The turret test uses
        // radius 5, one more than TR, so plants stay a block clear of its walls.
        return (Math.abs(x) <= HX + 1 && z >= -8 && z <= DEPTH + 1) || inTurret(x, z, 5.0);
    }

    /** The gravel drive: a stem to the porch and a ring around the fountain. */
    private static boolean onDrive(int x, int z) {
        // Nothing outside z -24..-7 is drive. The stem (|x| <= 2) covers z -10..-7 and z -24..-22;
        // between those it gives way to a ring of radius 4.5 to 6.6 around the fountain at (0,
        // -16).
        if (z < -24 || z > -7) return false;
        double ring = Math.hypot(x, z + 16);
        return (Math.abs(x) <= 2 && (z > -11 || z < -21))
                || (ring >= 4.5 && ring <= 6.6);
    }

    /** Ground, fence, fountain, plants, trees and graves over the whole yard. */
    private static void yard(Canvas b) {
        int zMax = DEPTH + YARD_BACK;

        // Ground: smooth sine noise picks podzol and coarse-dirt patches, broken up
        // per block with rooted dirt and moss; the drive gets gravel.
        for (int x = -YARD_X; x <= YARD_X; x++) {
            // The start is -(YARD_BACK + 12) = -24, which meets the front fence only while that
            // sum equals YARD_FRONT.
            for (int z = -(YARD_BACK + 12); z <= zMax; z++) {
                // n stays within [-1.8, 1.8]; only peaks above 1.2 and troughs below -1.3 become
                // patches.
                double n = Math.sin(x * 0.31 + z * 0.13) + 0.8 * Math.sin(z * 0.27 - x * 0.09);
                int r = b.random().nextInt(100);
                String top;
                if (onDrive(x, z)) {
                    top = r < 70 ? "gravel" : r < 85 ? "coarse_dirt" : "andesite";
                } else if (n > 1.2) {
                    top = "podzol";
                } else if (n < -1.3) {
                    top = "coarse_dirt";
                } else if (r < 6) {
                    top = "rooted_dirt";
                } else if (r < 10) {
                    top = "moss_block";
                } else {
                    top = "grass_block";
                }
                b.put(x, -1, z, top);
            }
        }

        // Fence round the yard, with posts every six blocks and a gate at the front.
        for (int x = -YARD_X; x <= YARD_X; x++) {
            // Front fence at z = -24, back fence at z = 42. floorMod puts posts on every x
            // divisible by 6, including negative x and both corners at x = ±30.
            for (int z : new int[]{-YARD_FRONT, zMax}) {
                boolean front = z == -YARD_FRONT;
                boolean gate = front && Math.abs(x) <= 2;
                boolean post = Math.floorMod(x, 6) == 0;
                railing(b, x, z, gate, post);
            }
        }
        // Side posts fall where z + 24 is a multiple of 6, so z = 42 (66 = 11·6) is a post too.
        // The four corner cells are drawn by both loops and keep the second draw's topper.
        for (int z = -YARD_FRONT; z <= zMax; z++) {
            for (int x : new int[]{-YARD_X, YARD_X}) {
                railing(b, x, z, false, Math.floorMod(z + YARD_FRONT, 6) == 0);
            }
        }
        // Gate flanks: post, skull, and the bars between.
        for (int x : new int[]{-3, 3}) {
            // The flank columns at x = ±3 overwrite the railing there. With the gap at |x| <= 2,
            // they frame a five-block gate under the bars at y = 4.
            b.fill(x, 0, -YARD_FRONT, x, 4, -YARD_FRONT, "deepslate_brick_wall");
            b.put(x, 5, -YARD_FRONT, "skeleton_skull[rotation=8]");
        }
        b.fill(-2, 4, -YARD_FRONT, 2, 4, -YARD_FRONT, "iron_bars");

        // Driveway lamps; some have lost their lantern.
        for (int[] pole : new int[][]{{-4, -9}, {4, -9}, {-4, -22}, {4, -22},
                {-8, -16}, {8, -16}}) {
            b.fill(pole[0], 0, pole[1], pole[0], 2, pole[1], "dark_oak_fence");
            b.put(pole[0], 3, pole[1],
                    b.chance(4) ? "air" : "lantern");
        }
        // Blood fountain at the centre of the drive ring.
        net.zensalio.worldgen.BloodFountain.draw(
                b, 0, -16, net.zensalio.worldgen.BloodFountain.MANSION, "north");

        // Groundcover and hedges, keeping clear of the house, drive, fountain and plot.
        for (int x = -(YARD_X - 2); x <= YARD_X - 2; x++) {
            // z starts at -22, inside the front fence at -24, and the hedge line sits at z = -21.
            for (int z = -22; z <= zMax - 2; z++) {
                // Radius 6.8 clears the fountain and the whole drive ring (outer edge 6.6). The
                // |x| <= 3 lane keeps the path from the gate to the porch open.
                if (inHouse(x, z) || onDrive(x, z)
                        || Math.hypot(x, z + 16) < 6.8
                        || plot(x, z) || (Math.abs(x) <= 3 && z < -8)) {
                    continue;
                }
                // Broken hedge lines along the front and the sides.
                boolean hedge = (z == -21 || Math.abs(x) == YARD_X - 3)
                        && !b.chance(5);
                if (hedge) {
                    b.put(x, 0, z, "spruce_leaves[persistent=true]");
                    if (!b.chance(3)) {
                        b.put(x, 1, z, b.chance(4) ? "mangrove_roots"
                                : "spruce_leaves[persistent=true]");
                    }
                    continue;
                }
                int r = b.random().nextInt(100);
                if (r < 6) {
                    b.put(x, 0, z, "dead_bush");
                } else if (r < 9) {
                    b.put(x, 0, z, "sweet_berry_bush[age=1]");
                } else if (r < 11) {
                    b.put(x, 0, z, "wither_rose");
                } else if (r < 17) {
                    b.put(x, 0, z, "short_grass");
                } else if (r < 19) {
                    b.put(x, 0, z, "tall_grass[half=lower]");
                    b.put(x, 1, z, "tall_grass[half=upper]");
                } else if (r < 20) {
                    b.put(x, 0, z, "pale_moss_carpet");
                }
            }
        }
        // Dead trees hung with chain and bone.
        int[][] trees = {{-22, -14}, {21, -18}, {-24, 8}, {25, 20}, {-18, 37}};
        for (int[] t : trees) {
            deadTree(b, t[0], t[1]);
        }
        familyPlot(b);

        // Blood trail from the gate to the porch: it hugs the west side of the fountain
        // ring and wanders by a block elsewhere.
        int bx = 0;
        // For z -21..-11, (z + 16)² < 36, so x is pinned to the west half of a radius-6 circle
        // around the fountain. For example, z = -16 gives x = -6 and z = -13 gives -round(√27) =
        // -5, both on the gravel ring (4.5 to 6.6). Outside that stretch the trail wanders on the
        // stem.
        for (int z = -23; z < -7; z++) {
            double ring = 36.0 - (z + 16) * (z + 16);
            int x;
            if (ring > 0) {
                x = -(int) Math.round(Math.sqrt(ring));
            } else {
                // bx moves by -1, 0 or +1 and is clamped to [-1, 1]. It keeps its last value
                // across the ring stretch.
                bx = Math.max(-1, Math.min(1, bx + b.random().nextInt(3) - 1));
                x = bx;
            }
            if (!b.chance(3)) {
                b.put(x, 0, z, BLOOD);
            }
        }
    }

    /** One block of the yard fence: a post, a gap for the gate, or a barred span. */
    private static void railing(Canvas b, int x, int z, boolean gate, boolean post) {
        if (gate) {
            return;
        }
        if (post) {
            b.fill(x, 0, z, x, 2, z, "deepslate_bricks");
            b.put(x, 3, z, b.chance(3) ? "skeleton_skull" : "soul_lantern");
            return;
        }
        b.put(x, 0, z, b.chance(5) ? "mossy_stone_bricks" : "stone_bricks");
        if (b.chance(9)) {
            return; // a wrecked span
        }
        b.put(x, 1, z, "iron_bars");
        if (!b.chance(4)) {
            b.put(x, 2, z, "iron_bars");
        }
        if (b.chance(7)) {
            b.put(x, 2, z, "cobweb");
        }
    }

    /** Family plot bounds, behind the house. */
    private static boolean plot(int x, int z) {
        // The plot covers x 6..24 and z 33..40. All graves, soil and the statue fall inside it, so
        // groundcover skips them.
        return x >= 6 && x <= HX + 4 && z >= DEPTH + 3 && z <= DEPTH + 10;
    }

    /** Family plot: two rows of headstones and crosses, and a headless statue. */
    private static void familyPlot(Canvas b) {
        // Graves go at x 7, 10, ..., 22 and z 34 and 38. Each grave's soil runs two blocks behind
        // it, reaching z 40 at most.
        for (int x = HX - 13; x <= HX + 3; x += 3) {
            for (int z = DEPTH + 4; z <= DEPTH + 8; z += 4) {
                if (b.chance(6)) {
                    continue;
                }
                boolean epitaph = b.chance(3);
                b.put(x, 0, z, (epitaph ? "sh:grave_cross" : "sh:gravestone") + "[facing=north]");
                b.put(x, -1, z + 1, "sh:grave_soil");
                b.put(x, -1, z + 2, "sh:grave_soil");
                if (b.chance(4)) {
                    b.put(x, 0, z + 1, b.chance(2) ? "wither_rose"
                            : "candle[candles=2,lit=true]");
                }
            }
        }
        // A statue without a head, watching the family grave.
        b.put(HX - 5, 0, DEPTH + 10, "chiseled_stone_bricks");
        b.put(HX - 5, 1, DEPTH + 10, "stone_brick_wall");
        b.put(HX - 5, 2, DEPTH + 10, "chiseled_stone_bricks");
        b.put(HX - 6, 2, DEPTH + 10, "stone_brick_wall");
        b.put(HX - 4, 2, DEPTH + 10, "stone_brick_wall");
        b.put(HX - 5, 3, DEPTH + 10, "chiseled_stone_bricks"); // the stump of his neck
    }

    private static void deadTree(Canvas b, int x, int z) {
        // The trunk height h is 6 to 9 blocks (y 0..h-1). Branches start at y h-3..h-1 and rise
        // one block after their first step.
        int h = 6 + b.random().nextInt(4);
        b.fill(x, 0, z, x, h - 1, z, POST);
        b.put(x, -1, z, "coarse_dirt");
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        // Directions are drawn independently, so branches may overlap.
        int branches = 2 + b.random().nextInt(3);
        for (int i = 0; i < branches; i++) {
            int[] d = dirs[b.random().nextInt(4)];
            int y = h - 3 + b.random().nextInt(3);
            int len = 2 + b.random().nextInt(2);
            int bx = x, bz = z;
            for (int s = 1; s <= len; s++) {
                bx += d[0];
                bz += d[1];
                int by = y + (s > 1 ? 1 : 0);
                b.put(bx, by, bz, Canvas.axis("dark_oak_log", d[0] != 0 ? 'x' : 'z'));
                if (s == len) {
                    // Charm at the tip, hanging by chain.
                    int roll = b.random().nextInt(3);
                    String charm = roll == 0 ? "skeleton_skull"
                            : roll == 1 ? "soul_lantern[hanging=true]" : "iron_bars";
                    // The tip is at y ≥ h - 2 ≥ 4, so the charm three blocks below it is never
                    // lower than y = 1.
                    b.put(bx, by - 1, bz, "iron_chain");
                    b.put(bx, by - 2, bz, "iron_chain");
                    b.put(bx, by - 3, bz, charm);
                }
            }
        }
    }

    // === the house ============================================================
    static boolean inTurret(int x, int z, double r) {
        // For TR = 4 the clip is dx + dz <= 5.8, so offset (4, 1) is inside and (4, 2) is outside.
        int dx = Math.abs(x - TX), dz = Math.abs(z - TZ);
        // Octagon: a square with its corners clipped at |dx|+|dz| <= r*1.45.
        return Math.max(dx, dz) <= r && dx + dz <= r * 1.45;
    }

    private static void house(Canvas b) {
        // --- foundation and floor slabs, with a trim ring at the outer edge ----
        for (int x = -HX; x <= HX; x++) {
            for (int z = 0; z <= DEPTH; z++) {
                boolean ring = Math.abs(x) == HX || z == 0 || z == DEPTH;
                b.put(x, -1, z, FOUNDATION);
                b.put(x, 0, z, ring ? FOUNDATION : BOARDS);
                for (int f = 1; f < FLOOR.length; f++) {
                    b.put(x, FLOOR[f], z, ring ? TRIM : BOARDS);
                }
            }
        }
        // Walls: siding with log posts outside, wallpaper lining inside; at the floor
        // levels a trim band outside and floorboards inside.
        for (int y = 1; y < FLOOR[3]; y++) {
            boolean band = y == FLOOR[1] || y == FLOOR[2];
            for (int x = -HX; x <= HX; x++) {
                for (int z : new int[]{0, DEPTH}) {
                    // Log posts stand at |x| = 20, 14 and 9 on the front and back walls.
                    boolean corner = Math.abs(x) == HX || Math.abs(x) == 9 || Math.abs(x) == 14;
                    b.put(x, y, z, band ? TRIM : (corner ? POST : SIDING));
                    // The lining sits one block in. |x| == HX is skipped so the lining never lands
                    // in the side walls, which the next loop lines.
                    if (Math.abs(x) < HX) {
                        b.put(x, y, z == 0 ? 1 : DEPTH - 1,
                                band ? BOARDS : PAPER);
                    }
                }
            }
            for (int z = 0; z <= DEPTH; z++) {
                for (int x : new int[]{-HX, HX}) {
                    boolean corner = z == 0 || z == DEPTH || z == 8 || z == 15 || z == 22;
                    b.put(x, y, z, band ? TRIM : (corner ? POST : SIDING));
                    if (z > 0 && z < DEPTH) {
                        b.put(x < 0 ? x + 1 : x - 1, y, z, band ? BOARDS : PAPER);
                    }
                }
            }
        }

        // Windows on every storey: front, back and both sides.
        int[][] frontCols = {{-17, -16}, {-12, -11}, {-6, -5}, {5, 6}, {11, 12}, {16, 17}};
        int[][] backCols = {{-17, -16}, {-12, -11}, {-6, -5}, {-1, 1}, {5, 6}, {11, 12}, {16, 17}};
        int[][] sideCols = {{3, 5}, {10, 12}, {18, 20}, {25, 27}}; // z ranges
        // Windows are three tall from floor + 2; on the top storey that is y 16..18, clear of the
        // trim at 21.
        for (int f = 0; f < 3; f++) {
            int y0 = FLOOR[f] + 2;
            for (int[] col : frontCols) {
                window(b, col[0], col[1], y0, 0, 0, -1);
            }
            for (int[] col : backCols) {
                // The ground floor gets no middle back window.
                if (f == 0 && col[0] == -1) {
                    continue;
                }
                // The middle back window on the second storey sits one block higher.
                window(b, col[0], col[1], f == 1 && col[0] == -1 ? y0 + 1 : y0, DEPTH, 0, 1);
            }
            for (int[] col : sideCols) {
                for (int side = -1; side <= 1; side += 2) {
                    window(b, col[0], col[1], y0, side * HX, side, 0);
                }
            }
        }

        // --- eave ledge: a ring of upper slabs one block outside the walls ------
        String slab = TRIM.replace("planks", "slab");
        // The ring spans x -21..21 and z -1..31 at y = 21, one block outside the walls. roof()
        // later draws its first row on these same cells.
        for (int x = -HX - 1; x <= HX + 1; x++) {
            b.put(x, FLOOR[3], -1, Canvas.slab(slab, true));
            b.put(x, FLOOR[3], DEPTH + 1, Canvas.slab(slab, true));
        }
        for (int z = -1; z <= DEPTH + 1; z++) {
            b.put(-HX - 1, FLOOR[3], z, Canvas.slab(slab, true));
            b.put(HX + 1, FLOOR[3], z, Canvas.slab(slab, true));
        }

        // --- interior partitions ---------------------------------------------
        // Ground floor.
        partition(b, -8, 2, -8, 14, 1, 6);
        partition(b, 8, 2, 8, 14, 1, 6);
        partition(b, -HX + 2, 15, HX - 2, 15, 1, 6);
        // Back-half walls through the ground and first floors.
        partition(b, -9, 16, -9, 28, 1, 13);
        partition(b, 9, 16, 9, 28, 1, 13);
        // First floor.
        partition(b, -HX + 2, 15, HX - 2, 15, 8, 13);
        partition(b, -8, 2, -8, 14, 8, 13);
        partition(b, 8, 2, 8, 14, 8, 13);
        // Second floor: a hallway between z=13 and z=17, rooms front and back.
        partition(b, -HX + 2, 13, HX - 2, 13, 15, 20);
        partition(b, -HX + 2, 17, HX - 2, 17, 15, 20);
        partition(b, -6, 2, -6, 12, 15, 20);
        partition(b, 6, 2, 6, 12, 15, 20);
        partition(b, 0, 18, 0, 28, 15, 20);

        // Doorways through those walls.
        door(b, -8, 6, 'z', 1);
        door(b, 8, 6, 'z', 1);
        door(b, -HX + 6, 15, 'x', 1);
        door(b, 13, 15, 'x', 1);
        door(b, -8, 12, 'z', 8);
        door(b, 8, 12, 'z', 8);
        door(b, -HX + 6, 15, 'x', 8);
        door(b, 13, 15, 'x', 8);
        door(b, -12, 13, 'x', 15);
        door(b, -1, 13, 'x', 15);
        door(b, 11, 13, 'x', 15);
        door(b, -9, 17, 'x', 15);
        door(b, 9, 17, 'x', 15);

        // Double-height foyer: no first-floor slab above it.
        for (int x = -7; x <= 7; x++) {
            // The void covers z 2..10 and leaves the slab at z 11..14, where foyer() lays the
            // landing.
            for (int z = 2; z <= 10; z++) {
                b.put(x, FLOOR[1], z, "air");
            }
        }
        // Double-height trophy hall.
        for (int x = -8; x <= 8; x++) {
            // The void matches the back-half walls at x = ±9, so the hall is open from y = 1 to
            // the second-floor slab at 14, which is HALL_CEILING.
            for (int z = 16; z <= 28; z++) {
                b.put(x, FLOOR[1], z, "air");
            }
        }

        // --- front door + transom --------------------------------------------
        b.fill(-1, 1, 0, 1, 3, 1, "air");
        // The cleared box runs through both the wall (z = 0) and its lining (z = 1). The leaves
        // stand at x = ±1 with the middle column open, and y = 3 stays open above them.
        b.put(-1, 1, 0, "dark_oak_door[facing=south,half=lower,hinge=right,open=true]");
        b.put(-1, 2, 0, "dark_oak_door[facing=south,half=upper,hinge=right,open=true]");
        b.put(1, 1, 0, "dark_oak_door[facing=south,half=lower,hinge=left,open=true]");
        b.put(1, 2, 0, "dark_oak_door[facing=south,half=upper,hinge=left,open=true]");
        b.fill(-1, 4, 0, 1, 4, 0, WINDOW); // transom
        b.fill(-1, 4, 1, 1, 4, 1, "air");
        // Door surround: flanking posts with a plank lintel.
        b.put(-2, 1, 0, POST);
        b.put(2, 1, 0, POST);
        b.fill(-2, 2, 0, -2, 4, 0, POST);
        b.fill(2, 2, 0, 2, 4, 0, POST);
        b.fill(-2, 5, 0, 2, 5, 0, TRIM);

    }

    /** One window bay in a wall, with a sill slab below and a drip stair above. */
    private static void window(Canvas b, int start, int end, int y0, int wall, int sx, int sz) {
        // One roll per bay: 1 in 14 is broken open with cobwebs, 1 in 14 boarded over,
        // the rest glazed.
        int roll = b.random().nextInt(14);
        for (int a = start; a <= end; a++) {
            for (int y = y0; y < y0 + 3; y++) {
                // (sx, sz) is the outward normal, one component ±1 and the other 0. a runs along
                // the wall, and wall is the fixed coordinate.
                int x = (sz != 0) ? a : wall;
                int z = (sz != 0) ? wall : a;
                // Clear the lining block just inside the pane.
                int ix = (sx == 0) ? x : x - sx;
                int iz = (sz == 0) ? z : z - sz;
                String pane = roll == 0 ? (y == y0 + 1 ? "air" : "cobweb")
                        : roll == 1 ? (y == y0 + 1 ? "sh:rotten_planks" : "dark_oak_planks")
                        : WINDOW;
                b.put(x, y, z, pane);
                b.put(ix, y, iz, "air");
            }
            // The sill and drip sit one block outside the pane, below y0 and above y0 + 2. The
            // drip stair faces inward.
            int x = (sz != 0) ? a : wall + sx;
            int z = (sz != 0) ? wall + sz : a;
            String out = (sz != 0) ? (sz < 0 ? "north" : "south") : (sx < 0 ? "west" : "east");
            b.put(x, y0 - 1, z, "dark_oak_slab[type=top]");
            b.put(x, y0 + 3, z, Canvas.stairs("dark_oak_stairs", Canvas.opposite(out), true));
        }
    }

    /** Fill an inclusive box with plain wallpaper (interior partitions). */
    private static void partition(Canvas b, int x0, int z0, int x1, int z1, int y0, int y1) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                for (int y = y0; y <= y1; y++) {
                    b.put(x, y, z, PAPER);
                }
            }
        }
    }

    /** A 2×3 walkthrough cut at (x,z); along='x' for a span running east-west. */
    private static void door(Canvas b, int x, int z, char along, int y0) {
        for (int i = 0; i < 2; i++) {
            int dx = along == 'x' ? i : 0;
            int dz = along == 'z' ? i : 0;
            for (int y = y0; y < y0 + 3; y++) {
                b.put(x + dx, y, z + dz, "air");
            }
            b.put(x + dx, y0 + 3, z + dz, TRIM); // plank lintel
        }
    }

    // === roof =================================================================
    private static void roof(Canvas b) {
        int x0 = -HX - 1, x1 = HX + 1;
        int z0 = -1, z1 = DEPTH + 1;
        int base = FLOOR[3];

        // Mansard: each pair of rows steps in by one; even rows are shingle stairs
        // backed by a second shingle ring, odd rows plain shingles.
        for (int row = 0; row < MANSARD; row++) {
            // Rows are y 21..26 with insets 0, 0, 1, 1, 2, 2, so each step inward is two blocks
            // high.
            int inset = row / 2;
            int y = base + row;
            for (int x = x0 + inset; x <= x1 - inset; x++) {
                for (int z = z0 + inset; z <= z1 - inset; z++) {
                    boolean rim = x == x0 + inset || x == x1 - inset
                            || z == z0 + inset || z == z1 - inset;
                    if (rim) {
                        boolean isCorner = (x == x0 + inset || x == x1 - inset)
                                && (z == z0 + inset || z == z1 - inset);
                        // Corners take full shingles because a straight stair cannot turn a
                        // corner.
                        if (row % 2 == 0 && !isCorner) {
                            // Facing points inward, so each stair climbs toward the middle of the
                            // roof.
                            String out = z == z0 + inset ? "south"
                                    : z == z1 - inset ? "north"
                                    : x == x0 + inset ? "east" : "west";
                            b.put(x, y, z, Canvas.stairs(SHINGLE_STAIRS, out, false));
                        } else {
                            b.put(x, y, z, SHINGLES);
                        }
                        // ix and iz step one cell inward from the rim; at a corner both shift. On
                        // even rows this is where the backing shingle goes.
                        int ix = x == x0 + inset ? x + 1 : x == x1 - inset ? x - 1 : x;
                        int iz = z == z0 + inset ? z + 1 : z == z1 - inset ? z - 1 : z;
                        if (row % 2 == 0 && (ix != x || iz != z)) {
                            b.put(ix, y, iz, SHINGLES);
                        }
                    }
                }
            }
        }

        // Flat top: shingle slabs inside a railing of iron bars and fence posts.
        int inset = MANSARD / 2;
        // The flat top is one inset inside the last row. Trim goes at y = 26, and slabs or railing
        // at y = 27.
        int top = base + MANSARD;
        for (int x = x0 + inset; x <= x1 - inset; x++) {
            for (int z = z0 + inset; z <= z1 - inset; z++) {
                boolean rim = x == x0 + inset || x == x1 - inset
                        || z == z0 + inset || z == z1 - inset;
                b.put(x, top - 1, z, rim ? TRIM : SHINGLES);
                b.put(x, top, z, rim ? "air"
                        : Canvas.slab(SHINGLE_SLAB, false));
                // A rim cell never stays air: it alternates iron bars and fence by the parity of x
                // + z.
                if (rim && (x + z & 1) == 0) {
                    b.put(x, top, z, "iron_bars");
                } else if (rim) {
                    b.put(x, top, z, "dark_oak_fence");
                }
            }
        }
        // Widow's walk deck in the middle of the roof.
        for (int x = -5; x <= 5; x++) {
            // The deck covers x -5..5, z 11..19 at y = 27, replacing the slabs there, with its own
            // railing at y = 28.
            for (int z = DEPTH - 19; z <= DEPTH - 11; z++) {
                boolean rim = Math.abs(x) == 5 || z == DEPTH - 19 || z == DEPTH - 11;
                b.put(x, top, z, TRIM);
                b.put(x, top + 1, z, rim ? "iron_bars" : "air");
            }
        }
        for (int[] corner : new int[][]{{-5, DEPTH - 19}, {5, DEPTH - 19},
                {-5, DEPTH - 11}, {5, DEPTH - 11}}) {
            b.put(corner[0], top + 1, corner[1], "dark_oak_fence");
            b.put(corner[0], top + 2, corner[1], b.chance(2) ? "lantern" : "skeleton_skull");
        }

        // Dormers: three on the front and back, two on each side.
        for (int dx : new int[]{-11, 0, 11}) {
            // Dormers sit on the roof's outer ring (z -1 and 31, x ±21) and reach three blocks
            // inward.
            dormer(b, dx, z0, 0, -1);
            dormer(b, dx, z1, 0, 1);
        }
        for (int dz : new int[]{8, 22}) {
            dormer(b, x0, dz, -1, 0);
            dormer(b, x1, dz, 1, 0);
        }

    }

    /** Dormer window: stair-stepped gable frame, glass face, centred on (x,z). */
    private static void dormer(Canvas b, int x, int z, int sx, int sz) {
        // y0 = 22 is one above the roof base, so the window face at y 23..24 clears row 0.
        int y0 = FLOOR[3] + 1;
        for (int a = -2; a <= 2; a++) {
            for (int depth = 0; depth <= 3; depth++) {
                // depth runs inward against the normal (sx, sz), and a runs across the face.
                int px = sz != 0 ? x + a : x - sx * depth;
                int pz = sz != 0 ? z - sz * depth : z + a;
                for (int y = y0; y <= y0 + 5; y++) {
                    boolean side = Math.abs(a) == 2;
                    boolean front = depth == 0 && Math.abs(a) < 2;
                    String b2;
                    if (y <= y0 + 2) {
                        b2 = side ? SIDING
                                : front ? (y == y0 ? SIDING : WINDOW) : "air";
                    } else {
                        // Gable stairs climb to a single ridge slab in the middle.
                        int h = 2 - Math.abs(a);
                        // Gable steps sit at y0 + 3 + (2 - |a|). The edge columns step at y0 + 3
                        // and the next ones in at y0 + 4; below a step the face is siding and the
                        // body is shingle.
                        String out = sz != 0 ? (a < 0 ? "east" : "west")
                                : (a < 0 ? "south" : "north");
                        b2 = y == y0 + 3 + h ? (a == 0
                                ? Canvas.slab(SHINGLE_SLAB, false)
                                : Canvas.stairs(SHINGLE_STAIRS, out, false))
                                : y < y0 + 3 + h ? (depth == 0 ? SIDING : SHINGLES) : "air";
                    }
                    // Air is written only behind the face (depth > 0), which hollows out the roof.
                    // Face cells that would be air keep whatever was drawn there before.
                    if (!b2.equals("air") || depth > 0) {
                        b.put(px, y, pz, b2);
                    }
                }
            }
        }
        // Sill: one ledge course under the window face.
        int sxp = sz != 0 ? x : x + sx;
        // The sill is three wide, one step outside the face, at y0.
        int szp = sz != 0 ? z + sz : z;
        for (int a = -1; a <= 1; a++) {
            b.put(sz != 0 ? sxp + a : sxp, y0,
                    sz != 0 ? szp : szp + a, "dark_oak_slab[type=top]");
        }
    }

    // === turret ===============================================================
    private static void turret(Canvas b) {
        for (int x = TX - TR; x <= TX + TR; x++) {
            for (int z = TZ - TR; z <= TZ + TR; z++) {
                if (!inTurret(x, z, TR)) {
                    continue;
                }
                // The shell is the cells inside radius TR but not inside TR - 1. The floors are at
                // y 0, 7, 14, 21, and the belfry floor is at 28.
                boolean wall = !inTurret(x, z, TR - 1);
                b.put(x, -1, z, FOUNDATION);
                for (int y = 0; y <= TURRET_TOP; y++) {
                    // Wall shell + interior floors at each storey and a belfry floor.
                    boolean floor = y == 0 || y == FLOOR[1] || y == FLOOR[2]
                            || y == FLOOR[3] || y == FLOOR[3] + 7;
                    if (wall) {
                        boolean band = y == FLOOR[1] || y == FLOOR[2]
                                || y == FLOOR[3] || y == FLOOR[3] + 7;
                        b.put(x, y, z, y == 0 ? FOUNDATION
                                : band ? TRIM : SIDING);
                    } else {
                        b.put(x, y, z, floor ? BOARDS : "air");
                    }
                }
            }
        }
        // Windows in the outer shell on each level, away from the house side.
        int[][] ways = {{-TR, 0}, {0, -TR}, {-TR + 1, -TR + 2}, {-TR + 2, -TR + 1},
                {TR - 2, -TR + 1}, {-TR + 1, TR - 2}};
        // There are five window levels: the three storeys, the attic (y 23) and the belfry (y 30).
        // The last two are only two blocks tall.
        for (int f = 0; f < 5; f++) {
            for (int[] w : ways) {
                int x = TX + w[0], z = TZ + w[1];
                // Offsets that miss the shell are skipped, as is any offset in the quadrant that
                // overlaps the house.
                if (!inTurret(x, z, TR) || inTurret(x, z, TR - 1)) {
                    continue;
                }
                if (x > TX + 1 && z > TZ + 1) {
                    continue;
                }
                int y0 = (f < 4 ? FLOOR[f] : FLOOR[3] + 7) + 2;
                b.put(x, y0, z, WINDOW);
                b.put(x, y0 + 1, z, WINDOW);
                if (f < 3) b.put(x, y0 + 2, z, WINDOW);
            }
        }
        // Openings where the turret meets the house, on every storey.
        for (int x = TX; x <= TX + TR; x++) {
            for (int z = TZ; z <= TZ + TR; z++) {
                // These are the cells with x ≥ -18 and z ≥ 2 where the turret, widened by half a
                // block, overlaps the house corner. They are cleared from floor + 1 to floor + 5,
                // or to floor + 3 at the attic level.
                if (x >= TX + 2 && z >= TZ + 2
                        && inTurret(x, z, TR + 0.5)) {
                    for (int f = 0; f < 4; f++) {
                        for (int y = FLOOR[f] + 1; y < FLOOR[f]
                                + (f == 3 ? 4 : 6); y++) {
                            b.put(x, y, z, "air");
                        }
                    }
                }
            }
        }
        // Passage from the turret core into the house on each storey.
        for (int f = 0; f < 4; f++) {
            // This uses the same heights as the openings and links the turret core at x -20..-18
            // to the house interior on each level.
            for (int y = FLOOR[f] + 1; y < FLOOR[f] + (f == 3 ? 4 : 6); y++) {
                for (int x = TX; x <= TX + 1; x++) {
                    for (int z = TZ + 1; z <= TZ + 2; z++) {
                        b.put(x, y, z, "air");
                    }
                }
                for (int x = TX + 1; x <= TX + 2; x++) {
                    b.put(x, y, TZ + 1, "air");
                    b.put(x, y, TZ, "air");
                }
            }
        }
        // Ladder up to the belfry.
        for (int y = 1; y <= FLOOR[3] + 8; y++) {
            // The ladder runs up the inside of the west shell (x = -23) to y = 29. It overwrites
            // the boards at y 7, 14, 21 and 28, so each turret floor gets a hatch.
            b.put(TX - TR + 1, y, TZ, "ladder[facing=east]");
        }

        // Conical roof.
        for (int y = TURRET_TOP + 1; y <= TURRET_TOP + 15; y++) {
            // The radius starts at 4.6 at y = 34 and shrinks 0.4 per layer. The shell is the band
            // from r - 1.6 to r; everything nearer the axis is cleared.
            double r = TR + .6 - (y - TURRET_TOP - 1) * .4;
            for (int x = TX - TR - 1; x <= TX + TR + 1; x++) {
                for (int z = TZ - TR - 1; z <= TZ + TR + 1; z++) {
                    double d = Math.hypot(x - TX, z - TZ);
                    if (d <= r && d > r - 1.6) {
                        b.put(x, y, z, SHINGLES);
                    } else if (d <= r - 1.6) {
                        b.put(x, y, z, "air");
                    }
                }
            }
            // The test runs after the layer is drawn, so the last layer is y = 44 with r ≈ 0.6, a
            // single shingle on the axis. The rod at TURRET_TOP + 12 = 45 sits just above it.
            if (r < 0.8) {
                break;
            }
        }
        // Lightning rod on the tip; a soul lantern hangs on a chain inside the cone.
        int tip = TURRET_TOP + 12;
        b.put(TX, tip - 1, TZ, SHINGLES);
        b.put(TX, tip, TZ, "lightning_rod");
        // The chain starts at tip - 5 = 40. The cone is hollow at the axis only while r - 1.6 >=
        // 0, which holds up to y = 41 (r ≈ 1.8). From y = 42 up (r ≈ 1.4) the axis is solid
        // shingle.
        for (int y = tip - 5; y >= TURRET_TOP - 1; y--) {
            b.put(TX, y, TZ, "iron_chain");
        }
        // The lantern hangs at y = 31, below the chain's lowest link at 32 and above the belfry
        // floor at 28.
        b.put(TX, TURRET_TOP - 2, TZ, "soul_lantern[hanging=true]");
    }

    // === chimneys =============================================================
    private static void chimneys(Canvas b) {
        // Two 2×2 brick stacks at the back of the house, one per side, hollow at the top.
        for (int side : new int[]{-1, 1}) {
            // Each stack fills x = ±13 and ±14 at z 27..28 from y = 1, through every floor and the
            // roof drawn earlier. Only y 33..34 is left hollow.
            int x0 = side * 13;
            for (int y = 1; y <= 34; y++) {
                for (int dx = 0; dx <= 1; dx++) {
                    for (int z = 27; z <= 28; z++) {
                        b.put(x0 + dx * side, y, z, y > 32 ? "air"
                                : "bricks");
                    }
                }
            }
            // the cowl
            b.put(x0, 33, 27, "deepslate_brick_wall");
            b.put(x0 + side, 33, 28, "deepslate_brick_wall");
            // Only the west stack still smokes.
            if (side < 0) {
                // The campfire replaces a brick at y = 32, directly under the open top.
                b.put(x0, 32, 28, "campfire[lit=true]");
            }
        }
    }

    // === porch ================================================================
    private static void porch(Canvas b) {
        // The porch covers x -12..12 and z -6..-1, with its roof at FLOOR[1] = 7.
        int d = 6; // porch depth: z [-d, -1]
        for (int x = -HX + 8; x <= HX - 8; x++) {
            for (int z = -d; z <= -1; z++) {
                b.put(x, -1, z, FOUNDATION);
                b.put(x, 0, z, TRIM);
                b.put(x, FLOOR[1], z,
                        z == -d || Math.abs(x) == HX - 8
                                ? Canvas.slab("dark_oak_slab", false) : TRIM);
            }
        }
        // Porch posts + railings; the front rail gaps at the steps.
        for (int x : new int[]{-HX + 8, -7, 7, HX - 8}) {
            b.fill(x, 1, -d, x, FLOOR[1] - 1, -d, "stripped_dark_oak_log[axis=y]");
            // Each post gets an upside-down stair bracket under the roof at z = -5. The stair id
            // comes from swapping "planks" in TRIM, so TRIM must end in "planks".
            b.put(x, FLOOR[1] - 1, -d + 1,
                    Canvas.stairs(TRIM.replace("planks", "stairs"), "south", true));
        }
        for (int x = -HX + 9; x <= HX - 9; x++) {
            // The front rail leaves |x| <= 2 open for the steps at z = -7 and skips the posts at
            // ±7.
            if (Math.abs(x) > 2 && Math.abs(x) != 7) {
                b.put(x, 1, -d, "dark_oak_fence");
            }
        }
        for (int z = -d + 1; z <= -1; z++) {
            b.put(-HX + 8, 1, z, "dark_oak_fence");
            b.put(HX - 8, 1, z, "dark_oak_fence");
        }
        // Steps down to the drive.
        for (int x = -2; x <= 2; x++) {
            b.put(x, 0, -d - 1,
                    Canvas.stairs(TRIM.replace("planks", "stairs"), "south", false));
        }
        // Hanging lanterns under the porch roof.
        b.put(-4, FLOOR[1] - 1, -d + 3, "lantern[hanging=true]");
        b.put(4, FLOOR[1] - 1, -d + 3, "lantern[hanging=true]");
        // Two stair chairs; a stain beside one.
        b.put(-9, 1, -d + 3, Canvas.stairs(TRIM.replace("planks", "stairs"), "north", false));
        b.put(9, 1, -d + 4, Canvas.stairs(TRIM.replace("planks", "stairs"), "west", false));
        b.put(-9, 1, -d + 4, BLOOD); // whoever sat here last
        // Fence railing around the porch roof.
        for (int x = -HX + 8; x <= HX - 8; x++) {
            // The fence at y = 8 rails the porch roof.
            b.put(x, FLOOR[1] + 1, -d, "dark_oak_fence");
        }
        for (int z = -d + 1; z <= -1; z++) {
            b.put(-HX + 8, FLOOR[1] + 1, z, "dark_oak_fence");
            b.put(HX - 8, FLOOR[1] + 1, z, "dark_oak_fence");
        }
    }

    // === entrance foyer =======================================================
    private static void foyer(Canvas b) {
        int z0 = 1;
        // Twin staircases up both flanks to the first-floor landing, each filled
        // underneath and with a banister on the inner side.
        for (int k = 0; k <= 6; k++) {
            // Each flight has seven steps, at z 4..10 and y 1..7. The top step is level with the
            // first floor and meets the landing at z = 11. Facing south means each step climbs
            // toward +z.
            int z = 4 + k;
            int y = 1 + k;
            for (int flank = -1; flank <= 1; flank += 2) {
                for (int x : new int[]{flank * 4, flank * 5}) {
                    b.put(x, y, z, Canvas.stairs("dark_oak_stairs",
                            "south", false));
                    // The fill under each step starts at y = 1, so the flight is solid.
                    for (int under = 1; under < y; under++) {
                        b.put(x, under, z, TRIM);
                    }
                }
                // The inner banister at x = ±3 is trim at step height with a fence above.
                b.put(flank * 3, y + 1, z, "dark_oak_fence");
                b.put(flank * 3, y, z, TRIM);
            }
        }
        // First-floor landing at the top of the stairs, railed toward the foyer.
        for (int x = -7; x <= 7; x++) {
            for (int z = 11; z <= 14; z++) {
                b.put(x, FLOOR[1], z, BOARDS);
            }
        }
        for (int x = -3; x <= 3; x++) {
            b.put(x, FLOOR[1] + 1, 11, "dark_oak_fence");
            // The landing's edge along z = 11 faces the open foyer void; the top slab replaces the
            // floorboard there.
            b.put(x, FLOOR[1], 11, "dark_oak_slab[type=top]");
        }

        // Red carpet down the middle.
        for (int z = 2; z <= 14; z++) {
            for (int x = -1; x <= 1; x++) {
                b.put(x, 1, z, "red_carpet");
            }
        }

        // Blood trail from the door up the carpet.
        {
            int bx = 0;
            for (int z = 2; z <= 14; z++) {
                // Clamping to [-1, 1] keeps the trail on the carpet.
                bx = Math.max(-1, Math.min(1, bx + b.random().nextInt(3) - 1));
                if (!b.chance(4)) b.put(bx, 1, z, BLOOD);
            }
        }
        // Hung from y = 13, the soul lantern ends at y = 9 and the four arm lanterns at y = 10.
        chandelier(b, 0, FLOOR[2] - 1, 6, 4);
        // Wall dressing: a framed window on the left, pots in the corners.
        b.fill(-7, 1, 2, -7, 3, 2, "dark_oak_log[axis=y]");
        b.put(-7, 2, 2, WINDOW);
        b.put(-7, 4, 2, "dark_oak_slab[type=bottom]");
        b.put(7, 1, 2, "decorated_pot");
        b.put(7, 1, 3, "potted_dead_bush");
        b.put(-7, 1, z0 + 13, "potted_wither_rose");
        b.put(7, 1, z0 + 13, "decorated_pot");
        // Arch into the trophy hall: twin columns with skull capitals.
        b.fill(-1, 1, z0 + 14, 1, 4, z0 + 14, "air");
        // The cut pierces the z = 15 partition at x -1..1, y 1..4. The upside-down stairs round
        // off its top corners.
        b.put(-1, 4, z0 + 14, Canvas.stairs("dark_oak_stairs", "east", true));
        b.put(1, 4, z0 + 14, Canvas.stairs("dark_oak_stairs", "west", true));
        b.fill(-2, 1, z0 + 13, -2, 5, z0 + 13,
                "stripped_dark_oak_log[axis=y]");
        b.fill(2, 1, z0 + 13, 2, 5, z0 + 13,
                "stripped_dark_oak_log[axis=y]");
        b.put(-2, 6, z0 + 13, "skeleton_skull[rotation=0]");
        b.put(2, 6, z0 + 13, "skeleton_skull[rotation=0]");
        b.put(0, 5, z0 + 13, "wither_skeleton_wall_skull[facing=north]");
        // Candles on posts beside the landing.
        b.put(-3, FLOOR[1] + 2, z0 + 9, "candle[candles=3,lit=true]");
        b.put(3, FLOOR[1] + 2, z0 + 9, "candle[candles=3,lit=true]");
        // The plank overwrites the banister's top fence at (±3, 8, 10), making a candle post.
        b.put(-3, FLOOR[1] + 1, z0 + 9, "dark_oak_planks");
        b.put(3, FLOOR[1] + 1, z0 + 9, "dark_oak_planks");
    }

    /** Chandelier hung from y=top: a soul lantern `drop` blocks down, four lanterns round it. */
    private static void chandelier(Canvas b, int x, int top, int z, int drop) {
        for (int y = top; y > top - drop; y--) {
            b.put(x, y, z, "iron_chain");
        }
        // The arms are two blocks out, and their chains stop at ring + 2. For example, top 6 and
        // drop 2 give a chain at 6, the soul lantern at 4, and arm lanterns at 5 under a single
        // link.
        int ring = top - drop;
        b.put(x, ring, z, "soul_lantern[hanging=true]");
        for (int[] arm : new int[][]{{2, 0}, {-2, 0}, {0, 2}, {0, -2}}) {
            for (int k = top; k > ring + 1; k--) {
                b.put(x + arm[0], k, z + arm[1], "iron_chain");
            }
            b.put(x + arm[0], ring + 1, z + arm[1], "lantern[hanging=true]");
        }
    }

    // === trophy hall ==========================================================
    private static void trophyHall(Canvas b) {
        int z0 = 16, z1 = 28;
        // Checkered floor, with a ring of blood around the altar.
        for (int x = -8; x <= 8; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean check = (x + z & 1) == 0;
                b.put(x, 0, z, check ? BOARDS : TRIM);
                double dist = Math.hypot(x - ALTAR_X, z - ALTAR_Z);
                // The ring of radius 7 ± 0.6 around the altar is clipped to the hall (x ±8, z
                // 16..28).
                if (Math.abs(dist - 7.0) < 0.6 && !b.chance(4)) {
                    b.put(x, 1, z, BLOOD);
                }
            }
        }
        b.put(ALTAR_X, 1, ALTAR_Z, "sh:mending_altar[facing=north]");
        // The nine pedestals, each with a broken blood trail toward the altar.
        for (int[] p : PEDESTALS) {
            b.put(p[0], 1, p[1], "sh:trophy_pedestal");
            // Points are taken every 0.2 of the way, starting a quarter of the way from the
            // pedestal, and each point is rounded to the grid.
            for (double t = 0.25; t < 0.85; t += 0.20) {
                int bx = (int) Math.round(p[0] + (ALTAR_X - p[0]) * t);
                int bz = (int) Math.round(p[1] + (ALTAR_Z - p[1]) * t);
                // The air test keeps the trail off the altar, the pedestals and blood already
                // placed.
                if (b.isAir(bx, 1, bz) && !b.chance(3)) {
                    b.put(bx, 1, bz, BLOOD);
                }
            }
        }
        // Candles on low posts behind the altar.
        for (int dx : new int[]{-2, 2}) {
            b.put(dx, 1, ALTAR_Z + 2, "deepslate_brick_wall");
            b.put(dx, 2, ALTAR_Z + 2, "candle[candles=4,lit=true]");
        }

        // Chains hanging from the ceiling, ending in a skull or lantern.
        for (int i = 0; i < 16; i++) {
            int x = b.random().nextInt(15) - 7;
            int z = z0 + b.random().nextInt(13);
            // Keep the altar ring and the entrance lane clear.
            if (Math.hypot(x - ALTAR_X, z - ALTAR_Z) < 6.0
                    || (Math.abs(x) <= 2 && z < 19)) continue;
            // len is 3 to 7. Links run from y = 13 down to 14 - len, with the end piece one lower;
            // len 7 ends at y = 6. Picks may repeat.
            int len = 3 + b.random().nextInt(5);
            for (int dy = FLOOR[2] - 1; dy >= FLOOR[2] - len; dy--) {
                b.put(x, dy, z, "iron_chain");
            }
            int roll = b.random().nextInt(4);
            b.put(x, FLOOR[2] - len - 1, z, roll == 0 ? "skeleton_skull"
                    : roll == 1 ? "soul_lantern[hanging=true]" : "iron_chain");
        }
        // Chandelier over the altar.
        chandelier(b, 0, FLOOR[2] - 1, ALTAR_Z, 6);

        // Mounted skulls along both side walls in two rows, and along the back wall.
        for (int z = z0 + 1; z <= z1 - 1; z += 2) {
            // The side walls are the partitions at x = ±9, and these skulls hang on them facing
            // inward. The upper row at y = 9 sits above the slab ledge at 8. z % 4 == 1 picks z
            // 17, 21 and 25 for wither skulls.
            b.put(-8, 4, z, "skeleton_wall_skull[facing=east]");
            b.put(8, 4, z, "skeleton_wall_skull[facing=west]");
            b.put(-8, 9, z, z % 4 == 1 ? "wither_skeleton_wall_skull[facing=east]"
                    : "skeleton_wall_skull[facing=east]");
            b.put(8, 9, z, z % 4 == 1 ? "wither_skeleton_wall_skull[facing=west]"
                    : "skeleton_wall_skull[facing=west]");
        }
        for (int x = -6; x <= 6; x += 2) {
            // The skulls at z = 28 hang on the back-wall lining at z = 29.
            b.put(x, 5, z1, "skeleton_wall_skull[facing=north]");
        }
        // Corner posts and a ledge of slabs along both side walls.
        for (int x : new int[]{-8, 8}) {
            for (int z : new int[]{z0, z1}) {
                b.fill(x, 1, z, x, 13, z,
                        "stripped_dark_oak_log[axis=y]");
            }
        }
        for (int z = z0; z <= z1; z++) {
            b.put(-8, 8, z, "dark_oak_slab[type=top]");
            b.put(8, 8, z, "dark_oak_slab[type=top]");
        }
    }

    // === ground-floor rooms ===================================================
    private static void parlour(Canvas b) {
        int zc = 7; // fireplace spans z=7..10
        // Fireplace in the west wall with a soul-fire hearth.
        int fx = -HX + 2;
        // fx = -18 is one block in from the side lining at -19. The bricks span z 7..10 and y
        // 1..4, and the opening is z 8..9, y 1..2.
        b.fill(fx, 1, zc, fx, 4, zc + 3, "bricks");
        b.fill(fx, 1, zc + 1, fx, 2, zc + 2, "air");
        b.put(fx, 1, zc + 1, "soul_campfire[lit=true,facing=east]");
        b.put(fx, 1, zc + 2, "soul_campfire[lit=true,facing=east]");
        // Mantel: a candle and a skull at either end.
        b.put(fx + 1, 3, zc, "candle[candles=2,lit=true]");
        b.put(fx + 1, 3, zc + 3, "skeleton_skull[rotation=4]");
        b.fill(fx + 1, 2, zc, fx + 1, 2, zc + 3, "dark_oak_slab[type=top]");
        // Clearing z 8..9 at y 2..3 keeps the fire opening clear. The candle and skull sit on the
        // end slabs.
        b.put(fx + 1, 2, zc + 1, "air");
        b.put(fx + 1, 2, zc + 2, "air");
        b.put(fx + 1, 3, zc + 1, "air");
        b.put(fx + 1, 3, zc + 2, "air");

        // Bloodstained rug.
        for (int x = -15; x <= -11; x++) {
            for (int z = zc - 1; z <= zc + 4; z++) {
                b.put(x, 1, z, b.chance(6) ? BLOOD : "red_carpet");
            }
        }
        // Coffee table, a settee facing the fire, and two chairs.
        b.put(-13, 1, zc + 1, "dark_oak_slab[type=bottom]");
        b.put(-13, 1, zc + 2, "dark_oak_slab[type=bottom]");
        for (int z = zc; z <= zc + 3; z++) {
            // The settee stairs face east, so the seat opens west toward the fire.
            b.put(-10, 1, z, Canvas.stairs("dark_oak_stairs", "east", false));
        }
        b.put(-13, 1, zc + 5, Canvas.stairs("dark_oak_stairs", "south", false));
        b.put(-13, 1, zc - 2, Canvas.stairs("dark_oak_stairs", "north", false));
        b.put(-12, 1, zc + 5, BLOOD);

        // Piano: black body, white keys, a stool in front.
        b.fill(-17, 1, 12, -15, 1, 13, "black_concrete");
        b.fill(-17, 2, 13, -15, 2, 13, "black_concrete");
        b.fill(-17, 2, 12, -15, 2, 12, "white_carpet");
        b.put(-16, 1, 11, "dark_oak_slab[type=bottom]");
        b.put(-9, 3, 4, "black_concrete");
        b.put(-9, 3, 13, "black_concrete");
    }

    private static void dining(Canvas b) {
        // Long table of top slabs.
        for (int x = 11; x <= 16; x++) {
            for (int z = 6; z <= 9; z++) {
                b.put(x, 1, z, "dark_oak_slab[type=top]");
            }
        }
        // Chairs along both long sides, one missing; a skull or a smear at each place.
        for (int x = 11; x <= 16; x++) {
            // Chairs on z = 5 and z = 10 have their backs away from the table. The missing chair
            // at x = 14 lies toppled at z = 11.
            b.put(x, 1, 5, Canvas.stairs("dark_oak_stairs", "north", false));
            if (x != 14) {
                b.put(x, 1, 10, Canvas.stairs("dark_oak_stairs", "south", false));
            }
            if (b.chance(2)) {
                // Even x puts the place setting at z = 6 and odd x at z = 9, alternating sides
                // along the table.
                b.put(x, 2, x % 2 == 0 ? 6 : 9, "skeleton_skull[rotation=" + (x % 2 == 0 ? 8 : 0) + "]");
            } else {
                b.put(x, 2, x % 2 == 0 ? 6 : 9, BLOOD);
            }
        }
        b.put(14, 1, 11, Canvas.stairs("dark_oak_stairs", "east", true)); // the missing chair, toppled
        b.put(10, 1, 7, Canvas.stairs("dark_oak_stairs", "west", false));
        b.put(17, 1, 8, Canvas.stairs("dark_oak_stairs", "east", false));
        // Table settings.
        b.put(12, 2, 7, "candle[candles=3,lit=true]");
        b.put(15, 2, 8, "candle[candles=2,lit=true]");
        b.put(13, 2, 8, "cake[bites=4]");
        b.put(14, 2, 7, POOL);
        b.put(16, 2, 7, "skeleton_skull[rotation=12]"); // the guest of honour

        chandelier(b, 13, 6, 8, 2);
        // Sideboard along the east wall: barrels between slab tops.
        for (int z = 3; z <= 12; z++) {
            // Barrels go at z 3, 6, 9 and 12.
            b.put(18, 1, z, z % 3 == 0 ? "barrel[facing=up]" : "dark_oak_slab[type=top]");
        }
        b.put(17, 1, 4, BLOOD);
        b.put(17, 1, 5, POOL);
    }

    private static void kitchen(Canvas b) {
        // Butcher's kitchen: block, range, hooks and blood.
        int z1 = DEPTH - 1, z0 = 17;
        // Central butcher block.
        b.fill(-15, 1, z0 + 3, -13, 1, z0 + 6, "stripped_dark_oak_log[axis=z]");
        b.put(-14, 2, z0 + 4, BLOOD);
        b.put(-13, 2, z0 + 5, "skeleton_skull[rotation=6]");
        b.put(-15, 2, z0 + 6, BLOOD);
        // West range: smokers, furnaces and barrels under a slab counter.
        for (int z = z0; z <= z1 - 2; z++) {
            // z % 4 gives 0 for smokers (z 20, 24), 2 for furnaces (18, 22, 26), and barrels
            // otherwise.
            int c = z % 4;
            b.put(-HX + 2, 1, z, c == 0 ? "smoker[facing=east]"
                    : c == 2 ? "furnace[facing=east]" : "barrel[facing=up]");
            b.put(-HX + 2, 2, z, "dark_oak_slab[type=bottom]");
        }
        b.put(-HX + 2, 2, z0 + 2, "lantern");
        b.put(-HX + 9, 1, z0, "cauldron");
        b.put(-HX + 9, 1, z0 + 1, "cauldron");
        // Hanging hooks over the butcher block.
        for (int x = -HX + 4; x <= -HX + 9; x += 2) {
            // Hooks go at x -16, -14, -12 and z 18, 22, 26. The chain runs from y 4..6 below the
            // ceiling at 7, with the end at y 3.
            for (int z = z0 + 1; z <= z1 - 3; z += 4) {
                for (int y = 6; y >= 4; y--) b.put(x, y, z, "iron_chain");
                b.put(x, 3, z,
                        b.chance(2) ? "skeleton_skull" : "iron_chain");
            }
        }
        // Smears and pools on the free floor.
        for (int i = 0; i < 22; i++) {
            int x = -HX + 3 + b.random().nextInt(8);
            int z = 16 + b.random().nextInt(13);
            // Occupied picks are dropped, not retried.
            if (b.isAir(x, 1, z)) {
                b.put(x, 1, z, b.chance(3) ? POOL : BLOOD);
            }
        }
        // Soul-fire hearth against the back wall.
        b.fill(-15, 1, z1 - 2, -15, 3, z1 - 2, "bricks");
        // These bricks flank the west chimney stack (x -14..-13, z 27..28). The air cut opens the
        // stack's base for the two campfires.
        b.fill(-12, 1, z1 - 2, -12, 3, z1 - 2, "bricks");
        b.fill(-14, 1, z1 - 2, -13, 2, z1 - 2, "air");
        b.put(-14, 1, z1 - 2, "soul_campfire[lit=true,facing=north]");
        b.put(-13, 1, z1 - 2, "soul_campfire[lit=true,facing=north]");
        b.put(-15, 4, z1 - 3, "dark_oak_slab[type=bottom]");
        b.put(-12, 4, z1 - 3, "skeleton_skull[rotation=8]");
    }

    private static void library(Canvas b) {
        // Bookshelves along the east wall and an inner row at x=10 with gaps.
        for (int z = 16; z <= 28; z++) {
            for (int y = 1; y <= 5; y++) {
                b.put(HX - 2, y, z, b.chance(9) ? "chiseled_bookshelf[facing=west]" : "bookshelf");
                // The inner row leaves gaps at z 18, 21, 24 and 27.
                if (z >= 17 && z <= 27 && z % 3 != 0) b.put(10, y, z, "bookshelf");
            }
        }
        // Back wall of shelves, open in the middle.
        for (int x = 11; x <= HX - 3; x++) {
            for (int y = 1; y <= 5; y++) {
                // x 13..14 at z = 28 is the east chimney stack, so skipping it leaves the bricks
                // in place.
                if (x < 13 || x > 14) b.put(x, y, DEPTH - 2, "bookshelf");
            }
        }
        // Reading table with candle, lectern and a chair.
        b.fill(13, 1, 22, 15, 1, 23, "dark_oak_slab[type=top]");
        b.put(14, 1, 24, Canvas.stairs("dark_oak_stairs", "north", false));
        b.put(13, 2, 22, "candle[candles=2,lit=true]");
        b.put(15, 2, 23, "lectern[facing=south]");
        b.put(14, 2, 22, BLOOD);
        // Ladder up the east shelves.
        for (int y = 1; y <= 5; y++) {
            // The ladder at x = 17 faces west against the shelves at x = 18.
            b.put(HX - 3, y, 24, "ladder[facing=west]");
        }
        b.put(14, 1, 26, "red_carpet");
        b.put(15, 1, 26, "red_carpet");
        b.put(12, 1, 18, "lantern");
    }

    /** First floor: bedroom, nursery, bathroom, storage and the stairs up. */
    private static void firstFloor(Canvas b) {
        int y = FLOOR[1] + 1;

        // --- bedroom (front left) ---
        bed(b, -15, y, 6, "south", "red_bed");
        // The bed's foot is at z = 6 and its head at 7; the pool lies just past the head.
        b.put(-15, y, 8, POOL);
        b.put(-14, y, 9, BLOOD);
        b.put(-13, y, 10, BLOOD);
        b.put(-17, y, 6, "barrel[facing=up]");
        b.put(-13, y, 6, "barrel[facing=up]");
        b.put(-17, y + 1, 6, "candle[candles=1,lit=true]");
        // Wardrobes.
        b.fill(-11, y, 3, -10, y + 2, 3, "spruce_planks");
        b.put(-11, y + 1, 4, "spruce_trapdoor[facing=south,half=bottom,open=true]");
        b.fill(-11, y, 12, -10, y + 2, 12, "spruce_planks");
        for (int x = -16; x <= -12; x++) {
            for (int z = 9; z <= 12; z++) b.soft(x, y, z, "black_carpet");
        }
        b.put(-18, y + 1, 10, "black_stained_glass");

        // --- nursery (front right) ---
        // Crib: wool mattress inside a birch-fence frame.
        for (int x = 15; x <= 16; x++) {
            b.put(x, y, 4, "white_wool");
            b.put(x, y + 1, 4, "white_carpet");
        }
        b.put(14, y, 4, "birch_fence");
        b.put(17, y, 4, "birch_fence");
        b.put(14, y + 1, 4, "birch_fence");
        b.put(17, y + 1, 4, "birch_fence");
        b.put(15, y, 3, "birch_fence");
        b.put(16, y, 3, "birch_fence");
        b.put(15, y, 5, "birch_fence");
        b.put(16, y, 5, "birch_fence");
        b.put(16, y + 1, 4, BLOOD);
        // Checkered white and pink rug.
        for (int x = 11; x <= 17; x++) {
            for (int z = 6; z <= 12; z++) {
                b.soft(x, y, z, (x + z) % 2 == 0 ? "white_carpet" : "pink_carpet");
            }
        }
        // Toy blocks.
        int[] toys = {11, 13, 16};
        String[] colours = {"red_wool", "light_blue_wool", "yellow_wool"};
        for (int i = 0; i < toys.length; i++) {
            b.put(toys[i], y, 11, colours[i]);
        }
        // Shelf of skulls along the front wall.
        for (int x = 11; x <= 17; x += 2) {
            b.put(x, y + 2, 2, "dark_oak_slab[type=top]");
            b.put(x, y + 3, 2, "skeleton_skull[rotation=8]");
        }
        // Little table with two chairs.
        b.put(12, y, 8, Canvas.stairs("birch_stairs", "east", false));
        b.put(14, y, 8, Canvas.stairs("birch_stairs", "west", false));
        b.put(13, y, 8, "birch_slab[type=top]");
        b.put(13, y + 1, 8, "candle[candles=1,lit=true]");
        b.put(10, y, 13, "note_block");

        // --- bathroom (back left): a tub filled with blood ---
        b.fill(-17, y, 19, -14, y, 21, "smooth_quartz");
        b.fill(-16, y, 20, -15, y, 20, BLOOD_LIQUID);
        b.put(-17, y, 22, BLOOD);
        b.put(-16, y, 23, BLOOD);
        b.put(-11, y, 26, "cauldron");
        b.put(-11, y + 2, 26, "black_stained_glass");
        b.put(-12, y, 25, BLOOD);

        // --- stairs up to the second floor (back right), with a railing at the top ---
        for (int k = 0; k <= 6; k++) {
            for (int x = 16; x <= 17; x++) {
                // Clearing the slab over z 18..23 gives headroom. The top step (z = 24, y = 14) is
                // level with the second floor and replaces its slab cell.
                if (k < 6) {
                    b.put(x, FLOOR[2], 18 + k, "air");
                }
                b.put(x, y + k, 18 + k, Canvas.stairs("dark_oak_stairs", "south", false));
                for (int under = y; under < y + k; under++) {
                    b.put(x, under, 18 + k, TRIM);
                }
            }
        }
        b.put(15, FLOOR[2] + 1, 18, "dark_oak_fence");
        // The fence and boards at x = 15 rail the stairwell from above.
        for (int z = 18; z <= 24; z++) {
            b.put(15, FLOOR[2] + 1, z, "dark_oak_fence");
            b.put(15, FLOOR[2], z, BOARDS);
        }

        // --- storage beside the stairs ---
        for (int i = 0; i < 9; i++) {
            int x = 11 + b.random().nextInt(4), z = 17 + b.random().nextInt(11);
            b.soft(x, y, z, b.chance(2) ? "barrel[facing=up]" : "chest[facing=east]");
        }

        // --- landing ---
        b.put(-6, y, 13, Canvas.stairs("dark_oak_stairs", "north", false));
        b.put(6, y, 13, "potted_dead_bush");
        b.put(1, y, 13, POOL);
        b.put(2, y, 12, BLOOD);
    }

    /** Bed with both halves placed, the head one step toward the facing. */
    private static void bed(Canvas b, int x, int y, int z, String facing, String colour) {
        // facing must be one of the four compass names. Any other string leaves s = t = 0, and the
        // head overwrites the foot.
        int s = facing.equals("south") ? 1 : facing.equals("north") ? -1 : 0;
        int t = facing.equals("east") ? 1 : facing.equals("west") ? -1 : 0;
        b.put(x, y, z, colour + "[facing=" + facing + ",part=foot]");
        b.put(x + t, y, z + s, colour + "[facing=" + facing + ",part=head]");
    }

    private static void secondFloor(Canvas b) {
        int y = FLOOR[2] + 1;

        // --- three front bedrooms ---
        for (int room : new int[]{-12, 0, 12}) {
            // The rooms centre on x -12, 0 and 12, split by the partitions at x = ±6.
            bed(b, room - 3, y, 3, "south", room == 0 ? "white_bed" : "gray_bed");
            b.put(room + 3, y, 3, "chest[facing=south]");
            // nightstand with a candle
            b.put(room - 3, y, 6, "barrel[facing=up]");
            b.put(room - 3, y + 1, 6, "candle[candles=1,lit=true]");
            if (b.chance(2)) b.put(room, y, 8, BLOOD);
        }

        // --- hallway runner along z=15 ---
        for (int x = -17; x <= 17; x++) {
            // The runner sits midway between the hallway partitions at z = 13 and z = 17.
            b.put(x, y, 15, b.chance(9) ? BLOOD : "red_carpet");
        }
        b.put(-17, y, 16, "lantern");
        b.put(17, y, 14, "lantern");
        // --- red room (back left): floor and walls of red concrete ---
        for (int x = -18; x <= -1; x++) {
            for (int z = 18; z <= DEPTH - 2; z++) {
                // This replaces the second-floor slab over x -18..-1, z 18..28, which also forms
                // part of the trophy hall's ceiling.
                b.put(x, FLOOR[2], z, "red_concrete");
            }
        }
        // The walls line x = -18, x = -1 (beside the partition at x = 0) and z = 28, from y 15 to
        // 20.
        for (int y2 = y; y2 < FLOOR[3]; y2++) {
            for (int z = 18; z <= DEPTH - 2; z++) {
                b.put(-18, y2, z, "red_concrete");
                b.put(-1, y2, z, "red_concrete");
            }
            for (int x = -18; x <= -1; x++) {
                b.put(x, y2, DEPTH - 2, "red_concrete");
            }
        }
        b.put(-9, y, 23, Canvas.stairs("dark_oak_stairs", "south", false));
        // Four chains from the ceiling around the chair, and blood beneath.
        for (int[] o : new int[][]{{-11, 21}, {-7, 21}, {-11, 25}, {-7, 25}}) {
            // The chains hang from y = 20 down to 16 at the corners of a square around the chair
            // at (-9, 23).
            for (int y3 = FLOOR[3] - 1; y3 >= y + 1; y3--) b.put(o[0], y3, o[1], "iron_chain");
        }
        b.put(-9, y, 24, POOL);
        b.put(-8, y, 25, BLOOD);
        b.put(-10, y, 22, BLOOD);

        // --- storeroom (back right) ---
        b.put(4, y, 20, "dark_oak_fence");
        b.put(4, y + 1, 20, "skeleton_skull[rotation=2]");
        for (int i = 0; i < 8; i++) {
            int x = 2 + b.random().nextInt(12), z = 19 + b.random().nextInt(9);
            b.soft(x, y, z, b.chance(2) ? "barrel[facing=up]" : "chest[facing=west]");
        }
    }

    // === attic ================================================================
    private static void attic(Canvas b) {
        int y = FLOOR[3] + 1;
        // Ladder up from the second-floor hallway.
        for (int y2 = FLOOR[2] + 1; y2 <= FLOOR[3]; y2++) {
            // The ladder stands in the hallway against the partition at z = 17. It reaches y = 21
            // and replaces the attic floorboard there.
            b.put(HX - 3, y2, DEPTH - 14, "ladder[facing=north]");
        }
        // Stored clutter: chests, barrels, wool and cobwebs.
        for (int i = 0; i < 30; i++) {
            // Picks cover x -16..16 and z 3..27. Occupied picks are dropped.
            int x = -(HX - 4) + b.random().nextInt(33);
            int z = 3 + b.random().nextInt(25);
            if (b.isAir(x, y, z)) {
                int k = b.random().nextInt(6);
                b.put(x, y, z, k == 0 ? "chest[facing=north]"
                        : k == 1 ? "barrel[facing=up]"
                        : k == 2 ? "white_wool" : "cobweb");
            }
        }
        b.put(0, y, 15, Canvas.stairs("dark_oak_stairs", "north", false));
        b.put(0, y, 14, "skeleton_skull[rotation=8]");
    }

    // === decay pass: cobwebs, blood, bones ====================================
    private static void decay(Canvas b) {
        // Cobwebs high up on each storey.
        for (int i = 0; i < 260; i++) {
            // Picks cover x -18..18 and z 2..28, just inside the lining.
            int x = -HX + 2 + b.random().nextInt(HX * 2 - 3);
            int z = 2 + b.random().nextInt(DEPTH - 3);
            int lvl = b.random().nextInt(4);
            // On the storeys, webs go 3 to 5 above the floor; in the attic (lvl 3) they go 1 to 4
            // above it, at y 22..25.
            int y = FLOOR[lvl] + (lvl == 3 ? 1 + b.random().nextInt(4) : 3 + b.random().nextInt(3));
            if (b.isAir(x, y, z) && !b.isAir(x, y + 1, z)) { // hangs from a ceiling
                b.put(x, y, z, "cobweb");
            }
        }
        // Spare blood splatters and bones on the floors.
        for (int i = 0; i < 70; i++) {
            int x = -HX + 2 + b.random().nextInt(HX * 2 - 3);
            int z = 2 + b.random().nextInt(DEPTH - 3);
            int lvl = b.random().nextInt(3);
            int y = FLOOR[lvl] + 1;
            // The solid-below test keeps blood and bones out of the double-height voids over the
            // foyer and the trophy hall.
            if (b.isAir(x, y, z) && !b.isAir(x, y - 1, z)) {
                b.put(x, y, z, b.chance(5) ? "bone_block" : BLOOD);
            }
        }
    }
}
