package net.zensalio.worldgen;

import java.util.Random;

/**
 * The Capacitor Works: a fenced yard of copper capacitor towers crowned with lightning rods,
 * a transformer, and the works hall, whose caged store holds the cell.
 * {@link #draw} builds around the yard's centre at (0,0); the gate faces -Z.
 */
public final class CapacitorBlueprint {

    private CapacitorBlueprint() {}

    /** The chest in the cage that holds the cell; the works notice stands one west and one south. */
    public static final int[] CELL = {5, 0, 13};
    /** The works hall, inclusive walls. */
    static final int HX0 = -8, HX1 = 8, HZ0 = 2, HZ1 = 16, HH = 6;
    /** The yard's fence line. */
    static final int YX = 22, YZ0 = -21, YZ1 = 21;
    /** The capacitor towers: x, z, height of the shaft. Rods 8 apart, close enough for arcs. */
    static final int[][] TOWERS = {
        {-14, -14, 7}, {-14, -6, 8}, {-14, 2, 7}, {-14, 10, 9},
        {14, -14, 8}, {14, -6, 7}, {14, 2, 9}, {14, 10, 7}};

    public static void draw(Canvas c) {
        Random r = c.random();
        long seed = r.nextLong();
        yard(c, seed);
        fence(c);
        for (int[] t : TOWERS) tower(c, r, t[0], t[1], t[2]);
        transformer(c);
        hall(c, r, seed);
        cage(c);
        decay(c, r, seed);
    }

    static void yard(Canvas c, long seed) {
        for (int x = -YX; x <= YX; x++)
            for (int z = YZ0; z <= YZ1; z++) {
                float n = EndDraw.noise(seed, x >> 1, 0, z >> 1);
                c.put(x, -1, z, n < 0.5f ? "gravel" : n < 0.8f ? "gray_concrete" : "andesite");
                c.fill(x, 0, z, x, 3, z, "air");
            }
        // The road in from the gate to the hall door.
        c.fill(-2, -1, YZ0, 2, -1, HZ0 - 1, "smooth_stone");
    }

    static void fence(Canvas c) {
        for (int x = -YX; x <= YX; x++) {
            if (Math.abs(x) > 2) bars(c, x, YZ0);
            bars(c, x, YZ1);
        }
        for (int z = YZ0; z <= YZ1; z++) { bars(c, -YX, z); bars(c, YX, z); }
        // Gate posts either side of the opening.
        for (int x : new int[]{-3, 3}) c.fill(x, 0, YZ0, x, 2, YZ0, "andesite_wall");
    }

    private static void bars(Canvas c, int x, int z) {
        c.put(x, 0, z, "iron_bars");
        c.put(x, 1, z, "iron_bars");
        c.put(x, 2, z, "chain[axis=y]");
    }

    /** A copper capacitor: a 3x3 plinth, a banded shaft, insulator rings and the rod on top. */
    static void tower(Canvas c, Random r, int cx, int cz, int h) {
        c.fill(cx - 1, 0, cz - 1, cx + 1, 0, cz + 1, "polished_andesite");
        for (int y = 1; y <= h; y++)
            c.put(cx, y, cz, y % 3 == 0 ? "white_concrete" : r.nextInt(5) == 0 ? "oxidized_cut_copper" : "waxed_cut_copper");
        EndDraw.ring(c, cx + 0.5, cz + 0.5, 0.9, 1.5, h - 1, "waxed_cut_copper_slab[type=bottom]");
        c.put(cx, h + 1, cz, "lightning_rod");
        // A cable runs from the plinth to the hall.
        EndDraw.line(c, cx, 0, cz, cx < 0 ? HX0 - 1 : HX1 + 1, 0, HZ0 + 3, "black_carpet");
    }

    static void transformer(Canvas c) {
        c.fill(-7, 0, -17, -3, 0, -14, "smooth_stone");
        c.fill(-6, 1, -16, -4, 3, -15, "iron_block");
        c.fill(-6, 4, -16, -4, 4, -15, "waxed_cut_copper_slab[type=bottom]");
        c.put(-6, 5, -16, "lightning_rod");
        c.put(-4, 5, -15, "lightning_rod");
        c.put(-5, 1, -14, "sh:lab_panel");
    }

    static void hall(Canvas c, Random r, long seed) {
        c.fill(HX0, -1, HZ0, HX1, -1, HZ1, "sh:lab_tile");
        EndDraw.room(c, HX0, 0, HZ0, HX1, HH, HZ1, "light_gray_concrete");
        c.fill(HX0, HH + 1, HZ0, HX1, HH + 1, HZ1, "gray_concrete");
        // A band of windows, some of them gone.
        for (int x = HX0 + 2; x <= HX1 - 2; x += 2)
            for (int z : new int[]{HZ0, HZ1})
                c.put(x, 3, z, EndDraw.noise(seed, x, 3, z) < 0.3f ? "air" : "glass_pane");
        for (int z = HZ0 + 2; z <= HZ1 - 2; z += 2)
            for (int x : new int[]{HX0, HX1})
                c.put(x, 3, z, EndDraw.noise(seed, x, 3, z) < 0.3f ? "air" : "glass_pane");
        // The door.
        c.fill(-1, 0, HZ0, 1, 2, HZ0, "air");
        // Switchgear along the west wall, lamps under the roof.
        for (int z = HZ0 + 2; z <= HZ0 + 7; z++) {
            c.put(HX0 + 1, 0, z, z % 2 == 0 ? "sh:lab_panel" : "iron_block");
            c.put(HX0 + 1, 1, z, z % 3 == 0 ? "redstone_lamp" : "sh:lab_panel");
        }
        for (int x = HX0 + 3; x <= HX1 - 3; x += 5)
            for (int z = HZ0 + 3; z <= HZ1 - 3; z += 5) c.put(x, HH, z, "sh:lab_light[lit=false]");
        // Workbenches down the middle.
        for (int z = HZ0 + 5; z <= HZ0 + 8; z++) c.put(-3, 0, z, r.nextInt(3) == 0 ? "smithing_table" : "crafting_table");
    }

    /** The iron cage in the hall's back corner: the cell's chest and the notice on a lectern. */
    static void cage(Canvas c) {
        int x0 = CELL[0] - 2, x1 = CELL[0] + 2, z0 = CELL[2] - 2, z1 = CELL[2] + 2;
        for (int y = 0; y <= 2; y++) {
            for (int x = x0; x <= x1; x++) { c.put(x, y, z0, "iron_bars"); c.put(x, y, z1, "iron_bars"); }
            for (int z = z0; z <= z1; z++) { c.put(x0, y, z, "iron_bars"); c.put(x1, y, z, "iron_bars"); }
        }
        c.fill(x0, 3, z0, x1, 3, z1, "iron_block");
        // The cage stands open: its bars were cut on the front.
        c.fill(CELL[0], 0, z0, CELL[0], 1, z0, "air");
        c.put(CELL[0], CELL[1], CELL[2], "chest[facing=north]");
        c.put(CELL[0] - 1, CELL[1], CELL[2] + 1, "lectern[facing=north]");
    }

    /** The blight has reached the yard: turf, pustules and the odd toppled rod. */
    static void decay(Canvas c, Random r, long seed) {
        for (int x = -YX + 1; x < YX; x++)
            for (int z = YZ0 + 1; z < YZ1; z++)
                if (EndDraw.noise(seed, x, 9, z) < 0.06f && "gravel".equals(c.at(x, -1, z)))
                    c.put(x, -1, z, "sh:blight_turf");
        for (int i = 0; i < 14; i++) {
            int x = -YX + 1 + r.nextInt(2 * YX - 1), z = YZ0 + 1 + r.nextInt(YZ1 - YZ0 - 1);
            if (c.isAir(x, 0, z) && !"black_carpet".equals(c.at(x, 0, z)))
                c.put(x, 0, z, EndDraw.pick(r, "sh:blight_pustule", 3, "cobweb", 2, "barrel[facing=up]", 2, "sh:blood_splatter", 2));
        }
    }
}
