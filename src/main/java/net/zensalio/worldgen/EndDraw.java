package net.zensalio.worldgen;

import java.util.Random;

/** Drawing helpers shared by the End blueprints. */
public final class EndDraw {
    private EndDraw() {}

    /**
     * The four walls of a room over the inclusive box, with its inside cleared to air. Floor and
     * roof are left to the caller.
     */
    public static void room(Canvas c, int x0, int y0, int z0, int x1, int y1, int z1, String wall) {
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    c.put(x, y, z, edge ? wall : "air");
                }
    }

    /**
     * A flat ring on row {@code y}: every block whose centre lies between {@code r0} and
     * {@code r1} of (cx, cz). An inner radius of 0 gives a disc.
     */
    public static void ring(Canvas c, double cx, double cz, double r0, double r1, int y, String block) {
        int x0 = (int) Math.floor(cx - r1), x1 = (int) Math.ceil(cx + r1);
        int z0 = (int) Math.floor(cz - r1), z1 = (int) Math.ceil(cz + r1);
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                double d = Math.hypot(x + 0.5 - cx, z + 0.5 - cz);
                if (d >= r0 && d <= r1) c.put(x, y, z, block);
            }
    }

    /** A straight line of blocks between two points, each point rounded to its block. */
    public static void line(Canvas c, double x0, double y0, double z0, double x1, double y1, double z1, String block) {
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        // One step per block along the longest axis, so the line has no gaps.
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))));
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            c.put((int) Math.round(x0 + dx * t), (int) Math.round(y0 + dy * t), (int) Math.round(z0 + dz * t), block);
        }
    }

    /** A hash of the seed and the position, in [0, 1): the same inputs give the same value. */
    public static float noise(long seed, int x, int y, int z) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        // The top 24 bits over 2^24 give a float strictly below 1.
        return (h >>> 40) / 16777216f;
    }

    /** One of the given blocks, drawn by weight: pairs of a block name and its int weight. */
    public static String pick(Random r, Object... weighted) {
        int total = 0;
        for (int i = 1; i < weighted.length; i += 2) total += (Integer) weighted[i];
        int roll = r.nextInt(total);
        for (int i = 0; i < weighted.length; i += 2) {
            roll -= (Integer) weighted[i + 1];
            if (roll < 0) return (String) weighted[i];
        }
        return (String) weighted[weighted.length - 2];
    }
}
