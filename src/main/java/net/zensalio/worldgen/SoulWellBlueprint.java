package net.zensalio.worldgen;

import java.util.Random;

/**
 * The Soul Well: a blackstone plaza over a shaft into a buried chamber, with
 * a spiral stair, a winch, obelisks and a grave field.
 * {@link #draw} builds around the shaft axis at (0,0).
 */
public final class SoulWellBlueprint {

    public static final int HALF_X = 17, FRONT = -17, BACK = 17, UP = 14, DOWN = 34;
    /** Position of the chest at the centre of the chamber. */
    public static final int[] SOUL = {0, -30, 0};
    public static final int FLOOR = -32, SHAFT_BOTTOM = -26;
    /** Radii of the shaft's opening, its stone lining and the chamber. */
    static final double SHAFT_R = 3.6, WALL_R = 5.2, ROOM_R = 8.5;

    private SoulWellBlueprint() {}

    public static void draw(Canvas c) {
        Random r = c.random();
        // Noise in plaza, shaft and chamber shares one seed. Call order matters: shaft and chamber
        // carve over the plaza, and stair reads the air they leave. winch overwrites the shaft
        // rim, and graves skips blocks that are no longer air. Reordering the calls that draw from
        // r also changes the layout.
        long seed = r.nextLong();
        plaza(c, r, seed);
        shaft(c, seed);
        chamber(c, r, seed);
        stair(c);
        winch(c);
        obelisks(c, r);
        graves(c, r);
    }

    static void plaza(Canvas c, Random r, long seed) {
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++) {
                double d = Math.hypot(x, z);
                float n = EndDraw.noise(seed, x, 0, z);
                if (d <= 13.5) {
                    c.put(x, -1, z, n < 0.45f ? "polished_blackstone_bricks"
                            : n < 0.7f ? "cracked_polished_blackstone_bricks"
                            : n < 0.85f ? "blackstone" : n < 0.95f ? "soul_soil" : "sh:grave_soil");
                    // Chiseled ring near the plaza edge.
                    if (Math.abs(d - 13.0) < 0.5) c.put(x, -1, z, "chiseled_polished_blackstone");
                } else {
                    c.put(x, -1, z, n < 0.3f ? "sh:grave_soil" : n < 0.45f ? "coarse_dirt"
                            : n < 0.55f ? "soul_soil" : "podzol");
                }
            }
        // Path leading in from the north edge.
        for (int z = -16; z <= -6; z++)
            for (int x = -1; x <= 1; x++)
                c.put(x, -1, z, EndDraw.noise(seed, x, 3, z) < 0.3f
                        ? "cracked_polished_blackstone_bricks" : "polished_blackstone_bricks");
    }

    /** Hollow shaft from SHAFT_BOTTOM up to the surface, lined with deepslate,
     *  with a low wall around the opening. */
    static void shaft(Canvas c, long seed) {
        // R = ceil(5.2) + 1 = 7 covers the whole wall band.
        int R = (int) Math.ceil(WALL_R) + 1;
        for (int y = SHAFT_BOTTOM; y <= 0; y++)
            for (int x = -R; x <= R; x++)
                for (int z = -R; z <= R; z++) {
                    double d = Math.hypot(x, z);
                    if (d < SHAFT_R) {
                        // Only y -1 and below is cleared; y 0 inside the opening is left
                        // untouched.
                        if (y <= -1) c.put(x, y, z, "air");
                    } else if (d < WALL_R) {
                        // Low wall around the opening at ground level.
                        if (y == 0) {
                            double a = Math.toDegrees(Math.atan2(z, x));
                            // atan2 gives -90 degrees toward negative z, so the gap spans 26
                            // degrees either side of north, in line with the path.
                            boolean gap = Math.abs(a + 90) < 26; // opening toward the path on the north side
                            // Only the inner band from 3.6 to 4.6 gets wall; the band from 4.6 to
                            // 5.2 stays open at y 0.
                            if (d < 4.6 && !gap)
                                c.put(x, y, z, "polished_blackstone_brick_wall");
                        } else {
                            float n = EndDraw.noise(seed, x, y, z);
                            c.put(x, y, z, y == -1 ? "chiseled_polished_blackstone"
                                    : n < 0.4f ? "deepslate_bricks" : n < 0.65f ? "cracked_deepslate_bricks"
                                    : n < 0.88f ? "deepslate_tiles" : n < 0.95f ? "sculk" : "soul_soil");
                        }
                    }
                }
    }

    /** Spiral stair down the shaft at radius 2.9, one block lower every 0.4
     *  radians, from y -2 until it would pass below -31. Each step gets a
     *  slab rail on its outer side, with a lantern on some of them. */
    static void stair(Canvas c) {
        // The stair drops about 15.7 blocks per turn, so the 29 levels from -2 to -31 take under
        // two turns.
        final double descend = 0.4, startAngle = -Math.PI / 2, landing = -31;
        java.util.List<int[]> path = new java.util.ArrayList<>(); // x, y, z of each step
        int px = Integer.MIN_VALUE, pz = 0;
        // A 0.004-radian step reaches every cell along the circle. The loop ends only at the
        // break.
        for (double t = 0; ; t += 0.004) {
            int y = -2 - (int) Math.floor(t / descend);
            double a = startAngle + t;
            int x = (int) Math.floor(Math.cos(a) * 2.9 + 0.5);
            int z = (int) Math.floor(Math.sin(a) * 2.9 + 0.5);
            // Each cell keeps the height of its first sample. The MIN_VALUE start means the first
            // sample is never skipped or treated as diagonal.
            if (x == px && z == pz) continue;
            // Never drop more than one block between steps.
            if (!path.isEmpty()) y = Math.max(y, path.get(path.size() - 1)[1] - 1);
            if (y < landing) break;
            // A diagonal move gets a corner step so the path stays walkable.
            if (px != Integer.MIN_VALUE && x != px && z != pz) {
                double d1 = Math.hypot(x, pz), d2 = Math.hypot(px, z);
                boolean first = d1 < 3.5 && (d1 > d2 || d2 >= 3.5);
                path.add(new int[]{first ? x : px, y, first ? pz : z});
            }
            path.add(new int[]{x, y, z});
            px = x;
            pz = z;
        }
        for (int[] p : path)
            c.put(p[0], p[1], p[2], ((p[1] & 3) == 0) ? "polished_blackstone_bricks" : "polished_blackstone");
        // Rail slabs beside each step, a lantern on every seventh one.
        int n = 0;
        for (int[] p : path) {
            // Pick the free neighbour farthest out from the axis, still inside the shaft.
            int bx = 0, bz = 0; double best = 0;
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int x = p[0] + d[0], z = p[2] + d[1];
                double dd = Math.hypot(x, z);
                // A rail must stay inside the shaft, sit more than 0.3 farther out than its step
                // and have two air blocks. That keeps it off other steps and leaves room for a
                // lantern.
                if (dd < 3.5 && dd > Math.hypot(p[0], p[2]) + 0.3 && dd > best
                        && c.isAir(x, p[1], z) && c.isAir(x, p[1] + 1, z)) {
                    best = dd;
                    bx = x; bz = z;
                }
            }
            if (best > 0) {
                c.put(bx, p[1], bz, "polished_blackstone_slab[type=top]");
                // n counts only railed steps, so lanterns go on the 3rd, 10th, 17th and later
                // rails.
                if (++n % 7 == 3) c.put(bx, p[1] + 1, bz, "soul_lantern[hanging=false]");
            }
        }
    }

    /** Chamber at the bottom of the shaft: a room of radius ROOM_R on a soul
     *  soil floor, a dais with the chest, a ring of campfires, a lectern and
     *  scattered remains. */
    static void chamber(Canvas c, Random r, long seed) {
        // R = ceil(8.5) + 2 = 11. The check below trims to d ≤ 10, leaving a wall shell from 8.5
        // to 10.
        int R = (int) Math.ceil(ROOM_R) + 2;
        for (int x = -R; x <= R; x++)
            for (int z = -R; z <= R; z++) {
                double d = Math.hypot(x, z);
                if (d > 10) continue;
                // The ceiling is at -26 under the shaft, -25 for 3.6 ≤ d ≤ 5, -26 up to 6 and -27
                // beyond. The raised band cuts into the bottom of the shaft lining.
                int ceil = d < SHAFT_R ? -26 : d < 6.0 ? -25 - (d > 5.0 ? 1 : 0) : -27;
                for (int y = FLOOR; y <= ceil + 1; y++) {
                    float n = EndDraw.noise(seed, x, y + 50, z);
                    boolean wall = d > ROOM_R || y == FLOOR || (y == ceil + 1 && d >= SHAFT_R);
                    if (y == FLOOR && d <= ROOM_R)
                        c.put(x, y, z, n < 0.55f ? "soul_soil" : n < 0.8f ? "soul_sand"
                                : n < 0.92f ? "sculk" : "bone_block");
                    else if (wall) {
                        if (d >= SHAFT_R || y <= ceil) {
                            c.put(x, y, z, n < 0.45f ? "deepslate_bricks"
                                    : n < 0.7f ? "cracked_deepslate_bricks" : n < 0.9f ? "sculk" : "polished_blackstone");
                        }
                    } else if (y <= ceil) {
                        c.put(x, y, z, "air");
                    }
                }
            }
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                if (Math.hypot(x, z) <= 2.3)
                    c.put(x, -31, z, Math.hypot(x, z) < 1 ? "chiseled_polished_blackstone" : "polished_blackstone_bricks");
        c.put(SOUL[0], SOUL[1], SOUL[2], "chest[facing=north]");
        for (int k = 0; k < 6; k++) { // six campfires in a ring around the dais
            double a = k * Math.PI / 3 + Math.PI / 6;
            // Math.round rounds halves up, so 30 degrees gives (4.33, 2.5) → (4, 3).
            int x = (int) Math.round(Math.cos(a) * 5.0), z = (int) Math.round(Math.sin(a) * 5.0);
            c.put(x, -31, z, "soul_campfire[lit=true]");
        }
        c.put(0, -31, -4, "lectern[facing=south]");
        // Scatter remains on free floor between radius 3 and 7.5.
        for (int i = 0; i < 18; i++) {
            int x = -7 + r.nextInt(15), z = -7 + r.nextInt(15);
            // Only free floor is used, so remains never replace campfires, lectern or dais. Failed
            // tries are not repeated.
            if (Math.hypot(x, z) > 7.5 || Math.hypot(x, z) < 3 || !c.isAir(x, -31, z)) continue;
            c.put(x, -31, z, EndDraw.pick(r, "skeleton_skull", 3, "bone_block", 2,
                    "candle[candles=3,lit=true]", 3, "cobweb", 2, "sh:blood_splatter", 2));
        }
    }

    /** Wooden winch over the shaft: two posts and a beam, a chain down to a
     *  hanging lantern in the chamber, and a barrel and lever beside it. */
    static void winch(Canvas c) {
        for (int x : new int[]{-5, 5}) {
            // The post bases replace shaft rim blocks, since radius 5 lies in the wall band.
            c.fill(x, -1, 0, x, -1, 0, "polished_blackstone_bricks");
            c.fill(x, 0, 0, x, 6, 0, "dark_oak_log[axis=y]");
        }
        c.fill(-5, 7, 0, 5, 7, 0, "dark_oak_log[axis=x]");
        c.put(0, 6, 0, "dark_oak_fence");
        for (int y = -27; y <= 5; y++) c.put(0, y, 0, "iron_chain[axis=y]");
        c.put(0, -28, 0, "soul_lantern[hanging=true]");
        // The barrel takes the place of a low-wall block. The lever hangs on the post at x = -5.
        c.put(-4, 0, 0, "barrel[facing=east]");
        c.put(-4, 1, 0, "lever[face=wall,facing=east]");
    }

    /** Six obelisks on a ring of radius 10.5; the third is broken, the others
     *  are topped with soul fire and carry buttons and a candle. */
    static void obelisks(Canvas c, Random r) {
        for (int k = 0; k < 6; k++) {
            double a = Math.toRadians(k * 60.0);
            int x = (int) Math.round(Math.cos(a) * 10.5), z = (int) Math.round(Math.sin(a) * 10.5);
            c.fill(x - 1, 0, z - 1, x + 1, 0, z + 1, "polished_blackstone_bricks");
            boolean broken = k == 2;
            // Heights by k are 6, 9, broken 3, 7, 6 and 9.
            int h = broken ? 3 : 6 + (k * 7) % 4; // 6..9, the broken one 3
            for (int y = 1; y <= h; y++)
                c.put(x, y, z, y % 3 == 0 ? "chiseled_polished_blackstone" : "polished_blackstone");
            if (broken) {
                // Fallen pieces beside the stump.
                c.put(x + 1, 1, z, "polished_blackstone_slab[type=bottom]");
                c.put(x - 1, 1, z + 1, "polished_blackstone");
                c.put(x + 2, 0, z + 1, "polished_blackstone");
            } else {
                // Soul fire only stays on soul soil or soul sand.
                c.put(x, h + 1, z, "soul_soil");
                c.put(x, h + 2, z, "soul_fire");
                for (int[] d : new int[][]{{1,0,0},{-1,0,0},{0,1,0},{0,-1,0}}) {
                    String f = d[0] > 0 ? "east" : d[0] < 0 ? "west" : d[1] > 0 ? "south" : "north";
                    c.put(x + d[0], h, z + d[1], "polished_blackstone_button[face=wall,facing=" + f + "]");
                }
                c.put(x + 1, 1, z, "candle[candles=2,lit=true]");
            }
        }
    }

    /** Graves outside the plaza, pilgrim stones on a ring of radius 12, and
     *  candles and remains between the shaft and the plaza edge. */
    static void graves(Canvas c, Random r) {
        for (int i = 0; i < 26; i++) {
            int x = -16 + r.nextInt(33), z = -16 + r.nextInt(33);
            double d = Math.hypot(x, z);
            // The path's end at z -14 to -16 lies beyond radius 14, so it needs its own exclusion.
            if (d < 14 || (Math.abs(x) <= 1 && z < -6) || !c.isAir(x, 0, z)) continue; // keeps the path clear
            // Each grave faces back toward the axis along the larger of x or z.
            String f = Math.abs(x) > Math.abs(z) ? (x > 0 ? "west" : "east") : (z > 0 ? "north" : "south");
            c.put(x, -1, z, "sh:grave_soil");
            c.put(x, 0, z, r.nextInt(3) == 0 ? "sh:grave_cross[facing=" + f + "]" : "sh:gravestone[facing=" + f + "]");
        }
        for (int i = 0; i < 8; i++) { // pilgrim stones on a ring around the shaft
            double a = r.nextDouble() * Math.PI * 2;
            int x = (int) Math.round(Math.cos(a) * 12), z = (int) Math.round(Math.sin(a) * 12);
            // Repeated angles and obelisk spots are skipped, so at most eight stones are placed.
            if (c.isAir(x, 0, z)) c.put(x, 0, z, "sh:pilgrim_stone[mark=" + r.nextInt(6) + "]");
        }
        for (int i = 0; i < 14; i++) {
            int x = -12 + r.nextInt(25), z = -12 + r.nextInt(25);
            double d = Math.hypot(x, z);
            if (d > 6 && d < 12.5 && c.isAir(x, 0, z))
                c.put(x, 0, z, EndDraw.pick(r, "candle[candles=1,lit=true]", 3, "skeleton_skull", 1,
                        "sh:blood_splatter", 2, "soul_campfire[lit=true]", 1));
        }
    }
}
