/*
 * Builds a ruined nuclear plant site on a Canvas by placing named block states at coordinates
 * around the site origin. draw takes one Random from the canvas and draws a long seed from it. It
 * then runs the section builders in a fixed order: yard, fence, two cooling towers, containment,
 * turbine hall, control room, stack, switchyard and litter. Seeded noise shapes wear patterns,
 * while the shared Random decides scatter, so adding or reordering Random draws shifts every later
 * random choice. Later steps overwrite earlier blocks, and litter reads the canvas to find free
 * air, so it has to run last.
 */
package net.zensalio.worldgen;

import java.util.Random;

/** A decayed nuclear plant site. */
public final class AshfordBlueprint {
    private AshfordBlueprint() {}

    /**
     * Site extents around the origin; the fence ring sits at ±29 and the gate barrier at z = -30,
     * inside these bounds.
     */
    public static final int HALF_X = 30, FRONT = -30, BACK = 30;
    public static final int UP = 40;

    /** Containment building: centre, radius and wall height. */
    public static final int RX = -14, RZ = 9, RR = 12, RH = 13;
    // cooling pool: x0 z0 x1 z1 floorY
    public static final int[] POOL = {-18, 12, -13, 16, -5};
    /**
     * x, y, z of the waterlogged chest: y = -5 matches the pool floor in POOL[4], and pool() skips
     * the floor tile at this x, z so the chest takes its place.
     */
    public static final int[] FUEL = {-16, -5, 14};

    /**
     * x, y, z of the decon chest; controlRoom places the lockers at z - 2 and z - 1 and the
     * cauldron at x - 1 relative to it.
     */
    public static final int[] DECON = {12, 0, -20};
    /**
     * z = -23 is the console row of the control room (z0 + 4 = -27 + 4), and the row is left as
     * air at x = LOG[0] for this lectern.
     */
    public static final int[] LOG   = {8, 0, -23}; // lectern

    /**
     * x, z of each tower centre; a tower with negative z (here the first one) is built breached.
     */
    public static final int[][] TOWERS = { {19, -9}, {19, 16} };
    /**
     * Highest shell layer; it is capped with smooth stone instead of banded concrete.
     */
    public static final int TOWER_H = 31;

    public static void draw(Canvas c) {
        Random r = c.random();
        long seed = r.nextLong();
        ground(c, seed);
        fence(c, r);
        // Each tower's noise seed is offset by its z, so the two shells wear differently.
        for (int[] t : TOWERS) tower(c, t[0], t[1], seed + t[1]);
        containment(c, r, seed);
        turbineHall(c, r, seed);
        controlRoom(c, r);
        stack(c, -26, 25);
        switchyard(c, r);
        litter(c, r, seed);
    }

    // ---- yard -------------------------------------------------------------

    static void ground(Canvas c, long seed) {
        // Noise is sampled at x >> 1, z >> 1, so each value covers a 2x2 patch; thresholds pick
        // the material, e.g. n = 0.6 gives andesite and n = 0.95 gives blight turf.
        for (int x = -29; x <= 29; x++) for (int z = -29; z <= 29; z++) {
            float n = EndDraw.noise(seed, x >> 1, 0, z >> 1);
            c.put(x, -1, z, n < 0.30f ? "gravel" : n < 0.55f ? "gray_concrete_powder" :
                            n < 0.78f ? "andesite" : n < 0.9f ? "coarse_dirt" : "sh:blight_turf");
        }
        // service roads
        for (int z = -29; z <= 22; z++) for (int x = -2; x <= 2; x++)
            c.put(x, -1, z, EndDraw.noise(seed, x, 3, z) < 0.12f ? "cracked_stone_bricks" :
                            (x == 0 && Math.floorMod(z, 4) < 2 ? "yellow_concrete" : "gray_concrete"));
        // East spur from the main road. The main road above paints a dashed centre line where
        // floorMod(z, 4) < 2: z = -3 gives 1, so yellow; z = -1 gives 3, so gray.
        for (int x = 3; x <= 26; x++) for (int z = 0; z <= 2; z++)
            c.put(x, -1, z, EndDraw.noise(seed, x, 4, z) < 0.15f ? "cracked_stone_bricks" : "gray_concrete");
    }

    /**
     * Each i places one cell on all four sides. Corners are visited twice, so they are overwritten
     * and use extra Random draws. Java's % gives 0 for negative multiples of 4 (e.g. -28), so
     * posts fall every fourth cell on both sides of zero.
     */
    static void fence(Canvas c, Random r) {
        for (int i = -29; i <= 29; i++) {
            post(c, r, i, -29, i % 4 == 0); post(c, r, i, 29, i % 4 == 0);
            post(c, r, -29, i, i % 4 == 0); post(c, r, 29, i, i % 4 == 0);
        }
        // gatehouse
        EndDraw.room(c, -7, 0, -28, -5, 3, -26, "white_concrete");
        c.put(-6, 1, -28, "glass_pane"); c.put(-5, 1, -27, "glass_pane");
        c.put(-6, 0, -26, "air");
        c.fill(-7, 4, -28, -5, 4, -26, "smooth_stone_slab[type=bottom]");
        c.put(-6, 3, -27, "sh:lab_light[lit=true]");
        // barrier arm across the gate
        c.put(-3, 0, -30, "polished_andesite");
        // Barrier arm at z = -30, outside the fence line, striped by x parity: -2 is red and -1 is
        // white, since -1 % 2 is -1.
        for (int x = -2; x <= 3; x++) c.put(x, 1, -30, x % 2 == 0 ? "red_concrete" : "white_concrete");
        c.put(-3, 1, -30, "andesite_wall");
        c.put(-4, 0, -30, "sh:sandbags");
        c.put(-4, 1, -30, "sh:sandbags");
    }

    /**
     * The gate gap returns before any Random draw, so gap cells do not consume randomness. A post
     * is three walls high with a bars cap, or a cobweb cap one time in four. Other cells get three
     * bars, or nothing one time in ten.
     */
    static void post(Canvas c, Random r, int x, int z, boolean post) {
        if (z == -29 && Math.abs(x) <= 3) return; // gate gap
        c.put(x, -1, z, "andesite");
        if (post) { c.fill(x, 0, z, x, 2, z, "andesite_wall"); c.put(x, 3, z, r.nextInt(4) == 0 ? "cobweb" : "iron_bars"); }
        else for (int y = 0, h = r.nextInt(10) == 0 ? 0 : 3; y < h; y++) c.put(x, y, z, "iron_bars");
    }

    // ---- cooling towers ---------------------------------------------------

    /** Hyperboloid tower radius: waist of 5 at y = 21, widening above and below. */
    public static double towerR(double y) {
        // r = 5·sqrt(1 + ((y - 21)/15)²): y = 0 gives about 8.60, y = 21 gives 5, and y = 31 gives
        // about 6.01.
        double waist = 5.0, wy = 21.0, k = 15.0;
        return waist * Math.sqrt(1 + Math.pow((y - wy) / k, 2));
    }

    /**
     * Basin first: cells closer than about 8.0 to the centre get water over mud; the ±9 scan
     * covers that disc.
     */
    static void tower(Canvas c, int cx, int cz, long seed) {
        for (int x = cx - 9; x <= cx + 9; x++) for (int z = cz - 9; z <= cz + 9; z++) {
            double d = Math.hypot(x - cx, z - cz);
            if (d < towerR(0) - 0.6) { c.put(x, -2, z, "mud"); c.put(x, -1, z, "water"); }
        }
        boolean breached = (cz < 0);
        for (int y = 0; y <= TOWER_H; y++) {
            double R = towerR(y);
            // Half-width of the scan box, one block beyond the rounded-up radius at this height.
            int n = (int) Math.ceil(R) + 1;
            for (int x = cx - n; x <= cx + n; x++) for (int z = cz - n; z <= cz + n; z++) {
                double d = Math.hypot(x - cx, z - cz);
                // Keeps only a band about one block thick, from R - 0.62 to R + 0.45 around the
                // shell radius.
                if (d < R - 0.62 || d > R + 0.45) continue;
                double a = Math.atan2(z - cz, x - cx);
                // open arches around the base
                if (y <= 2 && Math.floorMod((int) Math.round(Math.toDegrees(a) / 15.0), 2) == 0) continue;
                // Breach facing -150°: its half-width is 0.45 rad at y = 17 and shrinks by 0.05
                // per block, so it is 0.25 at y = 13 and y = 21.
                if (breached && y > 12 && y < 22 && Math.abs(a - Math.toRadians(-150)) < 0.45 - Math.abs(y - 17) * 0.05) continue;

                float wear = EndDraw.noise(seed, x, y, z);
                // (y / 3) % 5 == 0 puts white bands at y 0–2, 15–17 and 30; low noise values
                // replace cells with andesite or blight tissue.
                String b = y == TOWER_H ? "smooth_stone" :
                           wear < 0.06f ? "andesite" : wear < 0.10f ? "sh:blight_tissue" :
                           (y / 3) % 5 == 0 ? "white_concrete" : "light_gray_concrete";
                c.put(x, y, z, b);
            }
        }
        EndDraw.ring(c, cx + 0.5, cz + 0.5, towerR(TOWER_H) - 0.2, towerR(TOWER_H) + 1.3, 32, "smooth_stone_slab[type=bottom]");
        // iron ladder following the outside of the shell
        int lx = cx - (int) Math.round(towerR(0)) - 1;
        // The ladder sits one block outside the rounded radius at each height, so it steps inward
        // as the shell narrows. Its foot block uses the base radius: round(8.60) = 9, so it is at
        // cx - 10.
        for (int y = 3; y <= TOWER_H; y++) c.put(cx - (int) Math.round(towerR(y)) - 1, y, cz, "iron_bars");
        c.put(lx, 0, cz, "polished_andesite");
    }

    // ---- containment: the reactor pit -------------------------------------

    static void containment(Canvas c, Random r, long seed) {
        // concrete cylinder
        for (int y = -1; y <= RH; y++) for (int x = RX - RR - 1; x <= RX + RR + 1; x++) for (int z = RZ - RR - 1; z <= RZ + RR + 1; z++) {
            // Cells within RR + 0.5 of the axis form the cylinder: y = -1 is a checkerboard floor,
            // the outer ring is wall, and the inside is cleared to air.
            double d = Math.hypot(x - RX, z - RZ);
            if (d > RR + 0.5) continue;
            if (y == -1) { c.put(x, y, z, Math.floorMod(x + z, 2) == 0 ? "sh:lab_tile" : "polished_andesite"); continue; }
            if (d > RR - 0.5) {
                float n = EndDraw.noise(seed, x, y, z);
                // y % 4 == 3 puts smooth stone courses at y = 3, 7 and 11.
                c.put(x, y, z, y % 4 == 3 ? "smooth_stone" : n < 0.08f ? "cracked_stone_bricks" : "light_gray_concrete");
            } else c.put(x, y, z, "air");
        }
        // dome shell
        for (int y = RH + 1; y <= RH + 13; y++) for (int x = RX - RR - 1; x <= RX + RR + 1; x++) for (int z = RZ - RR - 1; z <= RZ + RR + 1; z++) {
            // Hemisphere of radius RR centred on the wall top (y = RH), with a shell about one
            // block thick and hollow air inside.
            double d = Math.sqrt(Math.pow(x - RX, 2) + Math.pow(y - RH, 2) + Math.pow(z - RZ, 2));
            if (d > RR + 0.5) continue;
            if (d > RR - 0.55) c.put(x, y, z, EndDraw.noise(seed, x, y, z) < 0.07f ? "light_gray_concrete" : "white_concrete");
            else c.put(x, y, z, "air");
        }
        // blown-out breach through the wall and dome
        for (int y = RH - 8; y <= RH + 14; y++) for (int x = RX - 7; x <= RX + 7; x++) for (int z = RZ - 14; z <= RZ + 2; z++) {
            // Skewed distance centred at x = RX + 2, y = RH + 3. The last term is negative for z
            // below RZ - RR = -3, which enlarges the hole toward -z.
            double hole = Math.hypot((x - (RX + 2)) * .9, (y - (RH + 3)) * .7) + (z - (RZ - RR)) * .25;
            // Below the wall top, only cells at or beyond radius RR - 1 are carved, which limits
            // the cut to the wall itself.
            if (hole < 6 + EndDraw.noise(seed, x, y, z) * 2.5 && (y > RH || !(Math.hypot(x - RX, z - RZ) < RR - 1)))
                c.put(x, y, z, "air");
        }
        // rubble fan outside the break
        for (int i = 0; i < 60; i++) {
            // Rubble lands on x -20..-7 and z -12..-5, just outside the cylinder's -z side, which
            // reaches down to z = -3.
            int x = -20 + r.nextInt(14), z = -12 + r.nextInt(8);
            c.put(x, 0, z, EndDraw.pick(r, "light_gray_concrete", 3, "white_concrete", 2, "cobblestone", 2, "smooth_stone_slab[type=bottom]", 3, "iron_bars", 1));
            if (r.nextInt(4) == 0) c.put(x, 1, z, "light_gray_concrete");
        }
        // east entry with emergency lights
        c.fill(-3, 0, RZ - 1, -1, 3, RZ + 1, "air");
        c.fill(-1, 4, RZ - 2, -1, 4, RZ + 2, "polished_andesite");
        c.put(0, 3, RZ - 2, "sh:emergency_light[facing=east]");
        c.put(0, 3, RZ + 2, "sh:emergency_light[facing=east]");
        for (int x = 0; x >= -2; x--) for (int z = RZ - 1; z <= RZ + 1; z++) c.put(x, -1, z, "gray_concrete");

        // Built after the cylinder, because its interior air fill would otherwise erase these
        // fittings.
        reactor(c, r);
        pool(c, r);
        crane(c);
        // lighting ring, alternating emergency and lab lights
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4;
            // Eight lights at 45° steps on radius RR - 1 = 11, e.g. k = 0 gives (-3, 9); even k
            // are emergency lights.
            int x = RX + (int) Math.round(Math.cos(a) * (RR - 1)), z = RZ + (int) Math.round(Math.sin(a) * (RR - 1));
            c.put(x, 6, z, k % 2 == 0 ? "sh:emergency_light[facing=up]" : "sh:lab_light[lit=true]");
        }
    }

    /** The reactor vessel: a lined pit with a glowing core floor. */
    static void reactor(Canvas c, Random r) {
        // Pit interior is x -16..-12, z 4..8; the liner ring sits one block outside it.
        int x0 = RX - 2, x1 = RX + 2, z0 = RZ - 5, z1 = RZ - 1;
        // pressure vessel walls
        for (int x = x0 - 1; x <= x1 + 1; x++) for (int z = z0 - 1; z <= z1 + 1; z++) {
            boolean edge = x == x0 - 1 || x == x1 + 1 || z == z0 - 1 || z == z1 + 1;
            // Liner on the edge ring and the bottom layer y = -6; the interior is air from -5 to
            // -1.
            for (int y = -6; y <= -1; y++) c.put(x, y, z, edge ? "sh:reactor_liner[lit=true]" : y == -6 ? "sh:reactor_liner[lit=true]" : "air");
            if (edge) c.put(x, 0, z, "sh:lab_grating");
        }
        // Core checkerboard at y = -5; with negative sums, odd totals give -1, which still fails
        // == 0, so the pattern holds.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) c.put(x, -5, z, (x + z) % 2 == 0 ? "magma_block" : "shroomlight");
        // catwalk on top, with control rods hanging from it
        c.fill(x0 - 1, 7, z0 - 1, x1 + 1, 7, z1 + 1, "sh:lab_grating");
        // Rods on every other cell, at x -16, -14, -12 and z 4, 6, 8, giving nine rods under the
        // catwalk at y = 7.
        for (int x = x0; x <= x1; x += 2) for (int z = z0; z <= z1; z += 2) {
            for (int y = 1; y <= 6; y++) c.put(x, y, z, y == 1 ? "lightning_rod[facing=down]" : "iron_chain[axis=y]");
        }
        // control bank
        c.fill(-10, 0, 0, -7, 1, 3, "iron_block");
        c.fill(-9, 2, 1, -8, 2, 2, "heavy_core");
        // Bars climb diagonally: each step up moves one block along +z.
        for (int y = 1; y <= 6; y++) c.put(x1 + 2, y, z0 - 1 + y, "iron_bars");
        c.put(x0 - 2, 0, z0, "sh:lab_panel"); c.put(x0 - 2, 1, z0, "sh:lab_panel_stripe");
        c.put(x0 - 2, 0, z0 + 1, "sh:lab_panel"); c.put(x0 - 2, 1, z0 + 1, "redstone_lamp[lit=true]");
    }

    static void pool(Canvas c, Random r) {
        // Pool interior x -18..-13, z 12..16: liner on the edges and at floor - 1, with water from
        // the floor to y = -1. The lit floor then replaces the water at y = floor.
        int x0 = POOL[0], z0 = POOL[1], x1 = POOL[2], z1 = POOL[3], floor = POOL[4];
        for (int x = x0 - 1; x <= x1 + 1; x++) for (int z = z0 - 1; z <= z1 + 1; z++) {
            boolean edge = x == x0 - 1 || x == x1 + 1 || z == z0 - 1 || z == z1 + 1;
            for (int y = floor - 1; y <= -1; y++) {
                if (edge || y == floor - 1) c.put(x, y, z, "sh:reactor_liner[lit=false]");
                else c.put(x, y, z, "water");
            }
            if (edge) c.put(x, 0, z, "iron_bars");
        }
        // lit pool floor
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
            if (x != FUEL[0] || z != FUEL[2]) c.put(x, floor, z, (x + z) % 2 == 0 ? "sea_lantern" : "light_blue_stained_glass");
        c.put(FUEL[0], FUEL[1], FUEL[2], "chest[facing=east,waterlogged=true]");
        // ladder down into the pool at z0+2
        c.put(x1 + 1, 0, z0 + 2, "air");
        for (int y = floor; y <= -1; y++) c.put(x1, y, z0 + 2, "ladder[facing=west,waterlogged=true]");
        c.fill(x0, 6, z0 + 2, x1, 6, z0 + 2, "iron_block"); // beam across the pool
        for (int y = 2; y <= 5; y++) c.put(x0 + 2, y, z0 + 2, "iron_chain[axis=y]");
        // The anvil hangs at y = 1 under chains from the beam at y = 6.
        c.put(x0 + 2, 1, z0 + 2, "anvil[facing=north]");
        // hazard stripes along both ends
        for (int x = x0 - 2; x <= x1 + 2; x++) for (int z : new int[]{z0 - 2, z1 + 2})
            c.put(x, -1, z, Math.floorMod(x, 2) == 0 ? "yellow_concrete" : "black_concrete");
    }

    /** Polar crane: ring rail, gantry beam and hook over the reactor. */
    static void crane(Canvas c) {
        EndDraw.ring(c, RX + 0.5, RZ + 0.5, RR - 1.6, RR - 0.5, RH - 2, "iron_block");
        // The beam spans RX ± 11 along x at z = RZ, resting on the ring rail at height RH - 2 =
        // 11.
        c.fill(RX - 11, RH - 2, RZ, RX + 11, RH - 2, RZ, "iron_block"); // the gantry beam
        c.fill(RX - 1, RH - 3, RZ, RX + 1, RH - 3, RZ, "polished_andesite");
        for (int y = RH - 8; y <= RH - 4; y++) c.put(RX, y, RZ, "iron_chain[axis=y]");
        // The chain covers y 5..9, with the hook at y = 4 above the catwalk-free pit.
        c.put(RX, RH - 9, RZ, "iron_block"); // hook block
    }

    // ---- turbine hall -----------------------------------------------------

    static void turbineHall(Canvas c, Random r, long seed) {
        int x0 = -28, x1 = -6, z0 = -27, z1 = -12, h = 9;
        EndDraw.room(c, x0, 0, z0, x1, h, z1, "light_gray_concrete");
        c.fill(x0, -1, z0, x1, -1, z1, "polished_andesite");
        // roof with a collapsed hole in it
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // Ellipse centred at (-14, -18), with z stretched by 1.4 and radius 5 plus scaled
            // noise; (-14, -15) gives 4.2, so that cell is always open.
            boolean gone = Math.hypot(x + 14, (z + 18) * 1.4) < 5 + EndDraw.noise(seed, x, 31, z) * 2;
            c.put(x, h + 1, z, gone ? "air" : (x % 3 == 0 ? "iron_block" : "polished_andesite"));
        }
        // clerestory windows
        for (int x = x0 + 2; x <= x1 - 2; x++) if (Math.floorMod(x, 4) != 0) {
            for (int y = 5; y <= 7; y++) {
                c.put(x, y, z0, EndDraw.noise(seed, x, y, 1) < 0.35f ? "air" : "glass_pane");
                c.put(x, y, z1, EndDraw.noise(seed, x, y, 2) < 0.35f ? "air" : "glass_pane");
            }
        }
        // doorway in the east wall
        c.fill(x1, 0, -19, x1, 3, -17, "air");
        // two turbine pedestals
        for (int k = 0; k < 2; k++) {
            // ax0 is -25 and -14; ax1 is capped at x1 - 3 = -9, so the first set spans -25..-17
            // and the second only -14..-9.
            int ax0 = x0 + 3 + k * 11, ax1 = Math.min(ax0 + 8, x1 - 3);
            for (int x = ax0; x <= ax1; x++) {
                c.put(x, 0, -19, "iron_block"); c.put(x, 0, -17, "iron_block");
                c.put(x, 1, -18, x == ax1 ? "copper_block" : "iron_block");
                c.put(x, 0, -18, "polished_andesite");
                c.put(x, 1, -19, x % 2 == 0 ? "iron_trapdoor[facing=north,half=top,open=false]" : "smooth_stone_slab[type=bottom]");
                c.put(x, 1, -17, x % 2 == 0 ? "iron_trapdoor[facing=south,half=top,open=false]" : "smooth_stone_slab[type=bottom]");
                c.put(x, 2, -18, x % 3 == 0 ? "lightning_rod" : "heavy_weighted_pressure_plate");
            }
            // Generator block just past each set, at x -16 and -8.
            c.fill(ax1 + 1, 0, -19, ax1 + 1, 2, -17, "waxed_oxidized_copper");
        }
        // overhead rail, wall ledges and lights
        c.fill(x0 + 1, 7, -18, x1 - 1, 7, -18, "iron_block");
        for (int x = x0 + 1; x < x1; x++) { c.put(x, 3, z0 + 1, "andesite_wall"); c.put(x, 3, z1 - 1, "andesite_wall"); }
        for (int x = x0 + 2; x < x1; x += 5) { c.put(x, 6, z0 + 1, "sh:lab_light[lit=true]"); c.put(x, 6, z1 - 1, "sh:lab_light[lit=true]"); }
    }

    // ---- control room + decon ---------------------------------------------

    static void controlRoom(Canvas c, Random r) {
        // Room spans x 4..13, z -27..-19; the side door is cut in the west wall at z -23..-22.
        int x0 = 4, x1 = 13, z0 = -27, z1 = -19, h = 5;
        EndDraw.room(c, x0, 0, z0, x1, h, z1, "sh:shelter_concrete");
        c.fill(x0, -1, z0, x1, -1, z1, "sh:lab_tile");
        c.fill(x0, h + 1, z0, x1, h + 1, z1, "smooth_stone");
        for (int x = x0 + 1; x < x1; x++) c.put(x, 0, z0, "sh:shelter_concrete_stripe");
        c.fill(x0, 0, z0 + 4, x0, 2, z0 + 5, "air"); // side door
        for (int z = z0 + 2; z <= z1 - 2; z += 2) c.put(x1, 2, z, "glass_pane");
        // operator wall
        for (int x = x0 + 1; x < x1; x++) {
            c.put(x, 0, z0 + 1, "sh:lab_panel");
            c.put(x, 1, z0 + 1, Math.floorMod(x, 3) == 0 ? "redstone_lamp[lit=true]" : "sh:lab_panel_stripe");
            c.put(x, 2, z0 + 1, Math.floorMod(x, 2) == 0 ? "sh:lab_panel" : "redstone_lamp[lit=false]");
            c.put(x, 3, z0 + 1, "sh:lab_panel_stripe");
        }
        // console row with a gap for the lectern, and two chairs
        for (int x = x0 + 2; x <= x1 - 2; x++) {
            // Console row at z = -23, which is LOG's row, leaving air at x = LOG[0] for the
            // lectern.
            c.put(x, 0, z0 + 4, x == LOG[0] ? "air" : "sh:lab_bench[facing=north]");
        }
        c.put(LOG[0], LOG[1], LOG[2], "lectern[facing=north]");
        c.put(x0 + 3, 0, z0 + 5, "oak_stairs[facing=south]"); c.put(x0 + 6, 0, z0 + 5, "oak_stairs[facing=south]");
        c.put(x0 + 6, 1, z0 + 2, "stone_button[face=floor,facing=north]");
        c.put(x0 + 1, 3, z0 + 6, "sh:emergency_light[facing=east]");
        c.put(x0 + 5, h, z0 + 6, "sh:lab_light[lit=true]");

        // decontamination corner: chest, lockers and a wash cauldron
        c.put(DECON[0], DECON[1], DECON[2], "chest[facing=west]");
        c.put(DECON[0], 0, DECON[2] - 2, "sh:hazmat_locker[facing=west,open=false]");
        c.put(DECON[0], 0, DECON[2] - 1, "sh:hazmat_locker[facing=west,open=false]");
        c.put(DECON[0] - 1, 0, DECON[2], "water_cauldron[level=3]");
        c.put(DECON[0] - 1, 3, DECON[2], "iron_trapdoor[facing=west,half=top,open=false]");
    }

    // ---- stack, switchyard, litter ----------------------------------------

    static void stack(Canvas c, int cx, int cz) {
        // Thirty-seven ring layers centred on the column, in bands four high, with andesite for y
        // < 3; the core is hollowed from y = 1.
        for (int y = 0; y <= 36; y++) {
            String band = (y / 4) % 2 == 0 ? "white_concrete" : "red_concrete";
            EndDraw.ring(c, cx + 0.5, cz + 0.5, 1.0, 2.2, y, y < 3 ? "polished_andesite" : band);
            if (y >= 1) c.put(cx, y, cz, "air");
        }
        c.put(cx + 2, 37, cz, "sh:aviation_light"); c.put(cx - 2, 37, cz, "sh:aviation_light");
        // Ladder three blocks out, on the +x side, up the full banded height.
        for (int y = 2; y <= 36; y++) c.put(cx + 3, y, cz, "ladder[facing=east]");
    }

    static void switchyard(Canvas c, Random r) {
        // fenced transformer yard
        int x0 = 19, x1 = 27, z0 = -27, z1 = -21;
        // Gravel yard on x 19..27, z -27..-21, with two-high bars on the edge and a gate gap at
        // (23, -21).
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            c.put(x, -1, z, "gravel");
            boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
            if (edge && !(z == z1 && x == 23)) { c.put(x, 0, z, "iron_bars"); c.put(x, 1, z, "iron_bars"); }
        }
        for (int k = 0; k < 2; k++) {
            // Transformers at x 21 and 25.
            int x = x0 + 2 + k * 4;
            c.fill(x, 0, z0 + 2, x + 1, 1, z0 + 3, "iron_block");
            c.put(x, 2, z0 + 2, "lightning_rod"); c.put(x + 1, 2, z0 + 3, "lightning_rod");
            c.put(x, 2, z0 + 3, "end_rod");
            c.fill(x, 0, z0 + 4, x + 1, 0, z0 + 4, "waxed_weathered_copper");
        }
        // transmission pylon
        int px = 25, pz = 26;
        for (int y = 0; y <= 22; y++) {
            // Legs stand two blocks out below y = 8 and one above; y % 6 == 0 adds solid decks at
            // y 0, 6, 12 and 18.
            int w = y < 8 ? 2 : 1;
            for (int[] k : new int[][]{{-w, -w}, {w, -w}, {-w, w}, {w, w}}) c.put(px + k[0], y, pz + k[1], "iron_bars");
            if (y % 6 == 0) c.fill(px - w, y, pz - w, px + w, y, pz + w, "iron_bars");
        }
        // Crossarm at y = 18 spanning px ± 4, with insulators hung under its ends.
        c.fill(px - 4, 18, pz, px + 4, 18, pz, "iron_bars");
        c.put(px - 4, 17, pz, "lightning_rod[facing=down]"); c.put(px + 4, 17, pz, "lightning_rod[facing=down]");
        c.put(px, 23, pz, "sh:aviation_light");
    }

    static void litter(Canvas c, Random r, long seed) {
        for (int i = 0; i < 26; i++) {
            int x = -26 + r.nextInt(53), z = -26 + r.nextInt(53);
            // Each attempt is tried once, so fewer than 26 items may land. It skips occupied
            // cells, cells whose floor reads null and cells over water.
            if (!c.isAir(x, 0, z) || c.at(x, -1, z) == null || c.at(x, -1, z).contains("water")) continue;
            c.put(x, 0, z, EndDraw.pick(r, "barrel[facing=up]", 4, "sh:sandbags", 1, "yellow_shulker_box", 1, "cauldron", 1, "cobweb", 1));
        }
        for (int i = 0; i < 18; i++) {
            int x = -27 + r.nextInt(55), z = -27 + r.nextInt(55);
            // Growths appear only where the yard floor rolled blight turf.
            if (c.isAir(x, 0, z) && "sh:blight_turf".equals(c.at(x, -1, z)))
                c.put(x, 0, z, r.nextInt(2) == 0 ? "sh:blight_pustule" : "sh:blight_tooth");
        }
        // floor hazard markers on the road
        for (int[] p : new int[][]{{0, -6}, {0, 14}}) {
            // Road markers: yellow in the centre, with black on both sides and one block toward
            // +z.
            c.put(p[0], -1, p[1], "yellow_concrete");
            c.put(p[0] - 1, -1, p[1], "black_concrete"); c.put(p[0] + 1, -1, p[1], "black_concrete"); c.put(p[0], -1, p[1] + 1, "black_concrete");
        }
    }
}
