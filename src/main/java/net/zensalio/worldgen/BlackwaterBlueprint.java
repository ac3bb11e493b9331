package net.zensalio.worldgen;

import java.util.Random;

/**
 * BLACKWATER -- a research station on a small island: dock, lab, specimen tanks, freezer,
 * quarantine cells, comms mast, helipad, lighthouse and fuel tanks, overrun by resin.
 */
public final class BlackwaterBlueprint {

    // ------------------------------------------------------------------ station footprint
    public static final int HALF_X = 20;
    public static final int FRONT = -HALF_X;
    public static final int BACK = HALF_X;

    // ------------------------------------------------------------------ elevations (local y, sea level = -4)
    public static final int UP = 26;
    public static final int DOWN = 34;
    static final int SEA = -4;
    public static final int ISLE_R = 28;

    // ------------------------------------------------------------------ the station proper (sx/sz footprint)
    static final int SX0 = -16, SX1 = 10;
    static final int SZ0 = -14, SZ1 = 10;
    static final int SH = 6;            // interior floor y=0, ceiling y=6

    // ------------------------------------------------------------------ landmarks
    public static final int[] SAMPLE = {0, 0, 8};    // -> chest in the freezer
    public static final int[] LOG = {7, 0, -11};     // -> lectern in the comms room
    public static final int[] NOTES = {-12, 0, -11}; // -> lectern in the lab
    public static final int[] LAMP = {-12, 15, 18};  // -> the lighthouse lamp

    private BlackwaterBlueprint() {}

    /**
     * Order matters because later steps overwrite earlier ones. The station shell replaces island
     * terrain, and infestation reads the floor the freezer laid, so it must run after freezer().
     */
    public static void draw(Canvas c) {
        Random r = c.random();
        // One seed feeds every noise call, so dock() finds the same shoreline that island() drew.
        long seed = r.nextLong();
        island(c, seed);
        dock(c, seed);
        station(c, r, seed);
        lab(c, r);
        specimens(c, r, seed);
        freezer(c);
        quarantine(c, r);
        comms(c);
        helipad(c);
        lighthouse(c);
        tanks(c);
        infestation(c, r, seed);
    }

    /** Shoreline radius for angle a -- smooth 16-point noise around ISLE_R. */
    static double landR(long seed, double a) {
        // Splits the circle into 16 sectors: k is the sector and f the position inside it. For
        // example, a = 0 gives 8.0, so k = 8 and f = 0. a = pi gives k = 16, which the & 15 below
        // wraps back to sector 0.
        int k = (int) Math.floor((a + Math.PI) / (2 * Math.PI) * 16);
        double f = (a + Math.PI) / (2 * Math.PI) * 16 - k;
        // Masking with 15 makes sector 15 blend into sector 0, so the coastline closes without a
        // seam.
        float n0 = EndDraw.noise(seed, k & 15, 0, 7), n1 = EndDraw.noise(seed, (k + 1) & 15, 0, 7);
        // Smoothstep blend with zero slope at sector edges. f = 0.5 gives 0.5 and f = 0.25 gives
        // about 0.16.
        double n = n0 + (n1 - n0) * (f * f * (3 - 2 * f));
        // For example, n = 0.5 gives a radius of 29.
        return ISLE_R + n * 4 - 1;
    }

    // -------------------------------------------------------------- island
    // Heightmap island: flat top with surface dressing (grass/gravel/clay + rare moss), a sloping
    // beach, a submerged shelf; water and air are carved inside the square around the station.
    static void island(Canvas c, long seed) {
        // Scans 42 blocks each way. Columns past R + 9 get no terrain.
        final int span = ISLE_R + 14;
        // Edge is 26. Water and air are only carved inside this square.
        final int edge = SZ1 + 16;
        for (int x = -span; x <= span; x++) {
            for (int z = -span; z <= span; z++) {
                double d = Math.hypot(x, z);
                double R = landR(seed, Math.atan2(z, x));
                int top;
                // Flat top at y = -1 out to R - 5. The beach then drops 0.6 per block to -4 (SEA)
                // at R. The shelf drops 3.2 per block to about -33 at R + 9.
                if (d <= R - 5) top = -1;
                else if (d <= R) top = -1 - (int) Math.round((d - (R - 5)) * 0.6);
                else if (d <= R + 9) top = SEA - (int) Math.round((d - R) * 3.2);
                else top = Integer.MIN_VALUE;
                boolean square = Math.abs(x) <= edge && Math.abs(z) <= edge;
                if (top == Integer.MIN_VALUE) {
                    // Past the shelf, only y = -1..-3 is cleared, and no water is placed.
                    if (square) for (int y = -1; y > SEA; y--) c.put(x, y, z, "air");
                    continue;
                }
                float n = EndDraw.noise(seed, x, 1, z);
                // Every column is filled down to y = -34, whatever its top.
                for (int y = top; y >= -34; y--) {
                    String b;
                    // Near R - 5, the rounding can leave top = -1 on the beach slope. The distance
                    // test sends those columns to the sand branch instead.
                    if (top == -1 && d <= R - 5) {
                        b = y == -1 ? (n < 0.55f ? "grass_block" : n < 0.75f ? "coarse_dirt" : n < 0.88f ? "gravel" : "stone")
                                : y >= -3 ? "dirt" : (n < 0.3f ? "andesite" : "stone");
                    } else if (top > SEA - 3) {
                        b = y >= top - 1 ? "sand" : y >= top - 3 ? "sandstone" : "stone";
                    } else {
                        b = y == top ? (n < 0.5f ? "gravel" : n < 0.8f ? "sand" : "clay") : "stone";
                    }
                    c.put(x, y, z, b);
                }
                // Clears anything above the surface: water at or below SEA, air above it.
                if (square) for (int y = top + 1; y <= -1; y++) c.put(x, y, z, y <= SEA ? "water" : "air");
                // Seagrass grows only on shelf floor between y = -15 and SEA - 2.
                if (top < SEA - 1 && top > -16 && EndDraw.noise(seed, x, 2, z) < 0.25f) c.put(x, top + 1, z, "seagrass");
                // Rare boulders on the ring just inside the shoreline.
                if (d > R - 4 && d < R && EndDraw.noise(seed, x, 3, z) < 0.05f)
                    c.put(x, top + 1, z, EndDraw.noise(seed, x, 4, z) < 0.5f ? "mossy_cobblestone" : "andesite");
            }
        }
    }

    // -------------------------------------------------------------- dock
    static void dock(Canvas c, long seed) {
        // shoreline at angle -pi/2 (negative z)
        double shore = landR(seed, -Math.PI / 2);
        // Starts one block inland of the shore and runs 14 out to sea. For example, shore 29.3
        // gives z0 = -28 and z1 = -42.
        int z0 = -(int) Math.floor(shore) + 1;
        int z1 = z0 - 14;
        for (int z = z0; z >= z1; z--) {
            for (int x = -1; x <= 1; x++) {
                // Deck at y = -3 with two blocks of headroom.
                c.put(x, SEA + 1, z, "spruce_planks");
                c.put(x, SEA + 2, z, "air");
                c.put(x, SEA + 3, z, "air");
            }
            // Counted from the far end, so z1 always gets a post and its fence carries a lantern.
            int t = Math.floorMod(z - z1, 4);
            if (t == 0) {
                // Pilings run 13 blocks down into the seabed.
                for (int y = SEA; y >= SEA - 12; y--) {
                    c.put(-2, y, z, "stripped_spruce_log");
                    c.put(2, y, z, "stripped_spruce_log");
                }
                c.put(-2, SEA + 1, z, "stripped_spruce_log");
                c.put(2, SEA + 1, z, "stripped_spruce_log");
                c.put(-2, SEA + 2, z, "spruce_fence");
                c.put(2, SEA + 2, z, "spruce_fence");
            }
        }
        // bollard lanterns at the far end
        c.put(-2, SEA + 3, z1, "lantern");
        c.put(2, SEA + 3, z1, "lantern");
        // gravel path from the dock onto the island
        for (int z = -(int) Math.floor(shore - 5); z <= SEA - 15; z++)
            for (int x = -1; x <= 1; x++) c.put(x, SEA + 3, z, "gravel");
    }

    // -------------------------------------------------------------- the station -- greybox shell + circulation
    static void station(Canvas c, Random r, long seed) {
        // shell: concrete box, cyan band at floor level, dark trim under the roof
        EndDraw.room(c, SX0, 0, SZ0, SX1, SH, SZ1, "gray_concrete");
        // The floor replaces the island top under the shell. The roof sits one above the ceiling
        // band.
        c.fill(SX0, -1, SZ0, SX1, -1, SZ1, "sh:lab_tile"); // floor
        c.fill(SX0, SH + 1, SZ0, SX1, SH + 1, SZ1, "polished_deepslate"); // roof
        for (int x = SX0; x <= SX1; x++)
            for (int z : new int[]{SZ0, SZ1}) {
                c.put(x, 1, z, "cyan_terracotta");
                c.put(x, SH, z, "black_concrete");
            }
        for (int z = SZ0; z <= SZ1; z++)
            for (int x : new int[]{SX0, SX1}) {
                c.put(x, 1, z, "cyan_terracotta");
                c.put(x, SH, z, "black_concrete");
            }
        // row of windows at eye height
        for (int x = SX0 + 2; x < SX1; x += 3) {
            c.put(x, 3, SZ0, "glass_pane");
            c.put(x, 3, SZ1, "glass_pane");
        }
        for (int z = SZ0 + 2; z < SZ1; z += 3) {
            c.put(SX0, 3, z, "glass_pane");
            c.put(SX1, 3, z, "glass_pane");
        }
        // entry vestibule on the north side
        EndDraw.room(c, -5, 0, SZ0 - 4, -1, 4, SZ0, "gray_concrete");
        // The vestibule shares the station's north wall. Both doorways are on x = -3, three blocks
        // tall.
        c.fill(-3, 0, SZ0 - 4, -3, SH - 4, SZ0 - 4, "air"); // outer doorway
        c.fill(-3, 0, SZ0, -3, SH - 4, SZ0, "air"); // doorway into the station
        c.fill(-5, -1, SZ0 - 4, -1, -1, SZ0, "sh:lab_grating");
        // washdown cauldron + suit lockers + emergency light
        c.put(-4, 0, -16, "water_cauldron[level=3]");
        c.put(-4, 3, -16, "iron_trapdoor[facing=east,half=top,open=false]");
        c.put(-2, 0, -17, "sh:hazmat_locker[facing=west,open=false]");
        c.put(-2, 0, -15, "sh:hazmat_locker[facing=west,open=false]");
        // Hangs on the outside of the vestibule's outer wall, above the doorway.
        c.put(-3, SH - 3, SZ0 - 5, "sh:emergency_light[facing=north]");
        // corridor walls at z=-10 and z=-8, with doorways
        for (int x = SX0 + 1; x < SX1; x++)
            for (int y = 0; y < SH; y++) {
                // The corridor is z = -9, between these walls. Openings on z = -8 lead to the
                // wings south of it.
                c.put(x, y, -10, x >= -5 && x <= -1 ? "air" : "light_gray_concrete");
                c.put(x, y, -8, (x >= 5 && x <= 6) || (x >= -10 && x <= -9) || (x >= -1 && x <= 0) ? "air" : "light_gray_concrete");
            }
        // walls between the wings south of the corridor
        for (int z = -7; z < SZ1; z++)
            for (int y = 0; y < SH; y++) {
                // Splits the south side into the tank wing (x < -5), the freezer (x -4..3) and the
                // quarantine wing (x > 4).
                c.put(-5, y, z, "light_gray_concrete");
                c.put(4, y, z, "light_gray_concrete");
            }
        // ceiling lights strung down the corridor
        for (int x = SX0 + 2; x < SX1; x += 5) c.put(x, SH, -9, "sh:lab_light[lit=true]");
    }

    // -------------------------------------------------------------- lab
    static void lab(Canvas c, Random r) {
        for (int x = SX0 + 2; x <= SX0 + 9; x++) {
            c.put(x, 0, -12, "sh:lab_bench[facing=north]");
            // floorMod keeps the test right for negative x. Instruments land at x = -12 and -9.
            if (Math.floorMod(x, 3) == 0)
                c.put(x, 1, -12, r.nextBoolean() ? "sh:microscope[facing=south]" : "sh:centrifuge[facing=south]");
        }
        c.put(SX0 + 1, 0, -13, "sh:fume_hood[facing=east]");
        c.put(SX0 + 1, 2, -11, "sh:whiteboard[facing=east]");
        c.put(NOTES[0], NOTES[1], NOTES[2], "lectern[facing=north]");
    }

    // -------------------------------------------------------------- specimen tanks -- most of them burst
    static void specimens(Canvas c, Random r, long seed) {
        // Grid of x -14, -11, -8 and z -5, -1, 3, 7: twelve tanks.
        int x0 = SX0 + 2, x1 = -7, z0 = -5, z1 = 8;
        for (int x = x0; x <= x1; x += 3)
            for (int z = z0; z <= z1; z += 4) {
                // Seeded noise, so the same tanks burst for the same seed.
                boolean burst = EndDraw.noise(seed, x, 5, z) < 0.7f;
                c.put(x, -1, z, "sh:reactor_liner[lit=true]"); // light-emitting
                c.put(x, 0, z, "sh:containment_tank[burst=" + burst + "]");
                c.put(x, 1, z, "sh:containment_tank[burst=" + burst + "]");
                c.put(x, 2, z, "iron_block"); // lid
                // The splatter lands just east of a burst tank.
                if (burst) c.put(x + 1, 0, z, "sh:blood_splatter");
            }
        c.put(SX0 + 1, SH - 3, 6, "sh:emergency_light[facing=east]");
    }

    // -------------------------------------------------------------- freezer wing
    static void freezer(Canvas c) {
        // packed-ice room, bounds x[x0..x1] z[z0..z1], floor y=-1, ceiling y=5
        int x0 = -4, x1 = 3, z0 = -7, z1 = 9;
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                c.put(x, -1, z, (x + z) % 3 == 0 ? "blue_ice" : "packed_ice");
                c.put(x, 5, z, "packed_ice");
                // The north side (z0) has no ice wall. The corridor wall at z = -8 closes it.
                if (x == x0 || x == x1 || z == z1) {
                    for (int y = 0; y < 5; y++) c.put(x, y, z, "packed_ice");
                } else if ((x * 7 + z * 3) % 4 == 0) c.put(x, 0, z, "snow[layers=1]");
            }
        // barred doorway into the corridor
        c.fill(-1, 0, z0 - 1, 0, 2, z0 - 1, "iron_bars");
        c.fill(-1, 0, z0 - 1, 0, 1, z0 - 1, "air");
        // panel rows along both sides
        for (int z = z0 + 1; z < z1; z++) {
            c.put(x0 + 1, 0, z, "sh:lab_panel");
            c.put(x0 + 1, 1, z, "sh:lab_panel_stripe");
            c.put(x1 - 1, 0, z, "sh:lab_panel");
            c.put(x1 - 1, 1, z, "sh:lab_panel_stripe");
        }
        // sample chest with a light above
        c.put(SAMPLE[0], SAMPLE[1], SAMPLE[2], "chest[facing=north]");
        c.put(SAMPLE[0], SAMPLE[1] + 3, SAMPLE[2] - 1, "sh:lab_light[lit=true]");
    }

    // -------------------------------------------------------------- quarantine cells
    static void quarantine(Canvas c, Random r) {
        // three cells along the east wall; the middle one has its door open
        for (int k = 0; k < 3; k++) {
            // Cells start at z = -7, -4, -1. Each is closed by a dividing wall at z0 + 2.
            int z0 = -7 + k * 3;
            for (int x = SX1 - 3; x <= SX1 - 1; x++) {
                c.put(x, 0, z0 + 2, "light_gray_concrete"); // dividing wall
                c.put(x, 1, z0 + 2, "light_gray_concrete");
                c.put(x, 2, z0 + 2, "light_gray_concrete");
            }
            // Only the middle cell (k = 1) gets an open two-high gap in its bar front.
            c.put(SX1 - 3, 0, z0, k == 1 ? "air" : "iron_bars");
            c.put(SX1 - 3, 1, z0, k == 1 ? "air" : "iron_bars");
            c.put(SX1 - 3, 0, z0 + 1, "iron_bars");
            c.put(SX1 - 3, 1, z0 + 1, "iron_bars");
            c.put(SX1 - 1, 0, z0 + 1, "sh:bunk[facing=west]");
            c.put(SX1 - 2, 0, z0, "sh:blood_splatter");
        }
    }

    // -------------------------------------------------------------- comms room + radio mast
    static void comms(Canvas c) {
        // console row with lamps, log lectern, mast rising from the roof
        for (int x = SX1 - 5; x <= SX1 - 1; x++) {
            c.put(x, 0, -13, "sh:lab_panel");
            // Lamps at x = 6 and 8.
            c.put(x, 1, -13, x % 2 == 0 ? "redstone_lamp[lit=true]" : "sh:lab_panel_stripe");
        }
        c.put(LOG[0], LOG[1], LOG[2], "lectern[facing=north]");
        // The mast stands at x = 7 from y = 8, above the roof, to 18. The top is at 19 and the
        // light at 20.
        for (int y = SH + 2; y <= SH + 12; y++) c.put(SX1 - 3, y, -12, "sh:radio_mast");
        c.put(SX1 - 3, SH + 13, -12, "sh:radio_mast_top");
        c.put(SX1 - 3, SH + 14, -12, "sh:aviation_light");
    }

    // -------------------------------------------------------------- helipad
    static void helipad(Canvas c) {
        // Centre (14, 14), off the station's southeast corner. The +0.5 centres the rings on a
        // block.
        int cx = SX1 + 4, cz = SZ1 + 4;
        EndDraw.ring(c, cx + 0.5, cz + 0.5, 0, 4.0, -1, "gray_concrete"); // the pad
        // Drawn after the pad, so it overwrites the pad's outer band.
        EndDraw.ring(c, cx + 0.5, cz + 0.5, 3.1, 4.0, -1, "yellow_concrete"); // marking ring
        for (int z = -2; z <= 2; z++) { // H
            c.put(cx - 1, -1, cz + z, "white_concrete");
            c.put(cx + 1, -1, cz + z, "white_concrete");
        }
        c.put(cx, -1, cz, "white_concrete");
        // Five blocks out, just beyond the pad's radius of 4.
        c.put(cx + 5, 0, cz, "sh:aviation_light");
        c.put(cx - 5, 0, cz, "sh:aviation_light");
    }

    // -------------------------------------------------------------- lighthouse -- striped tower
    static void lighthouse(Canvas c) {
        int cx = LAMP[0], cz = LAMP[2];
        // The tower rises from y = -1 to 13, wider for y < 2. Stripes change every 3 layers.
        // Integer division makes y = -1 give 0 (white), so -1..2 are white and 3..5 red.
        for (int y = -1; y < LAMP[1] - 1; y++) {
            double R = y < 2 ? 2.7 : 2.2;
            EndDraw.ring(c, cx + 0.5, cz + 0.5, 0, R, y, (y / 3) % 2 == 0 ? "white_concrete" : "red_concrete");
        }
        // gallery deck + lantern room
        EndDraw.ring(c, cx + 0.5, cz + 0.5, 0, 2.9, LAMP[1] - 1, "smooth_stone");
        c.put(cx, LAMP[1], cz, "sea_lantern");
        for (int[] k : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, 1}, {-1, 1}, {1, -1}})
            c.put(cx + k[0], LAMP[1], cz + k[1], "glass");
        // roof + beacon
        EndDraw.ring(c, cx + 0.5, cz + 0.5, 0, 1.6, LAMP[1] + 1, "dark_prismarine_slab[type=bottom]");
        c.put(cx, LAMP[1] + 2, cz, "sh:aviation_light");
    }

    // -------------------------------------------------------------- tank cluster
    static void tanks(Canvas c) {
        // Each pair is {x, z}: tank centres at (15, -6) and (15, 0).
        for (int[] t : new int[][]{{SZ1 + 5, -6}, {SZ1 + 5, 0}}) {
            for (int y = 0; y <= 3; y++) {
                double R = 2.2;
                EndDraw.ring(c, t[0] + 0.5, t[1] + 0.5, 0, R, y, y == 3 ? "smooth_stone" : "iron_block");
            }
            // Three blocks west of each centre, just outside the 2.2 radius.
            c.put(t[0] - 3, 0, t[1], "black_concrete");
        }
        // concrete pad under the tanks
        c.fill(SZ1 + 2, -1, -9, SZ1 + 8, -1, 3, "gray_concrete");
    }

    // -------------------------------------------------------------- the infestation -- resin spreading out
    static void infestation(Canvas c, Random r, long seed) {
        int[] heart = {-10, 6}; // centre of the growth, among the specimen tanks
        for (int x = SX0 + 1; x < SX1; x++)
            for (int z = -13; z < SZ1; z++) {
                // The growth radius 9 + 5n varies per column with noise.
                double d = Math.hypot(x - heart[0], z - heart[1]);
                float n = EndDraw.noise(seed, x, 9, z);
                // Ice is skipped so the freezer floor stays intact. Pods go only on empty floor.
                if (d < 9 + n * 5 && !c.at(x, -1, z).equals("packed_ice") && !c.at(x, -1, z).equals("blue_ice")) {
                    c.put(x, -1, z, "sh:xeno_resin");
                    if (c.isAir(x, 0, z) && n < 0.12f) c.put(x, 0, z, "sh:parasite_pod");
                }
            }
        // resin over the west wall, with a breach through it
        for (int z = -7; z < SZ1; z++)
            for (int y = 0; y < SH; y++)
                if (EndDraw.noise(seed, 0, y, z) < 0.6f) c.put(SX0, y, z, "sh:xeno_resin");
        // Carved after the wall resin so the breach stays open.
        c.fill(SX0, 0, 3, SX0, 2, 5, "air");
        // resin trail outside the breach
        for (int x = SX0 - 6; x < SX0; x++)
            for (int z = 1; z <= 7; z++)
                if (EndDraw.noise(seed, x, 10, z) < 0.55f) c.put(x, -1, z, "sh:xeno_resin");
        // loose parasite pods
        for (int[] p : new int[][]{{-19, 4}, {-21, 2}, {-14, 9}, {-8, 9}, {-12, 3}, {6, -3}, {8, 2}})
            c.put(p[0], 0, p[1], "sh:parasite_pod");
    }

}
