package net.zensalio.worldgen;

import java.util.Random;

/**
 * The shrine of the Breach Altar: a meadow with a round breach-stone dais, the altar at its
 * centre (the origin), a crystal arch behind it, crystal spires at the corners and a ring of
 * pink candles. Kept inside the area the altar's waking recolours (x ±10, z -12..10).
 */
public final class BreachShrine {

    private BreachShrine() {}

    public static final SurfaceSite.Footprint FOOTPRINT = new SurfaceSite.Footprint(9, -11, 9);

    private static final String STONE = "sh:breach_stone";
    private static final String BRICKS = "sh:breach_stone_bricks";
    private static final String CRYSTAL = "sh:breach_crystal";

    public static void draw(Canvas c) {
        Random r = c.random();
        meadow(c);
        dais(c);
        arch(c);
        spires(c, r);
        candles(c, r);
        // The altar stands raised: its shrine is this drawing.
        c.put(0, 0, 0, "sh:breach_altar[built=true]");
    }

    /** Grass over the whole footprint, with short grass left where the shrine stands clear. */
    static void meadow(Canvas c) {
        for (int x = -FOOTPRINT.halfX(); x <= FOOTPRINT.halfX(); x++)
            for (int z = FOOTPRINT.front(); z <= FOOTPRINT.back(); z++) {
                c.put(x, -1, z, "grass_block");
                if (Math.hypot(x, z) > 6.5 && c.chance(3)) c.put(x, 0, z, "short_grass");
            }
    }

    /** A round dais of bricks edged with rough stone, and a path of bricks to the south. */
    static void dais(Canvas c) {
        EndDraw.ring(c, 0.5, 0.5, 0, 4.6, -1, BRICKS);
        EndDraw.ring(c, 0.5, 0.5, 4.6, 5.6, -1, STONE);
        for (int z = 6; z <= FOOTPRINT.back(); z++) c.fill(-1, -1, z, 1, -1, z, BRICKS);
    }

    /** The arch behind the altar: crystal pillars under a brick lintel, crystal on top. */
    static void arch(Canvas c) {
        for (int x : new int[]{-3, 3}) {
            c.put(x, 0, -4, BRICKS);
            c.fill(x, 1, -4, x, 4, -4, CRYSTAL);
        }
        c.fill(-3, 5, -4, 3, 5, -4, BRICKS);
        c.fill(-1, 6, -4, 1, 6, -4, CRYSTAL);
    }

    /** Four crystal spires off the dais's corners, each on a stone foot. */
    static void spires(Canvas c, Random r) {
        for (int[] d : new int[][]{{-6, -7}, {6, -7}, {-6, 5}, {6, 5}}) {
            c.put(d[0], 0, d[1], STONE);
            int h = 1 + r.nextInt(3);
            c.fill(d[0], 1, d[1], d[0], h, d[1], CRYSTAL);
        }
    }

    /** Pink candles round the dais, on the grass; waking turns them purple. */
    static void candles(Canvas c, Random r) {
        for (int k = 0; k < 10; k++) {
            double a = Math.toRadians(k * 36 + 18);
            int x = (int) Math.round(Math.cos(a) * 6.0), z = (int) Math.round(Math.sin(a) * 6.0);
            // The south side stays clear for the path.
            if (z > 4 && Math.abs(x) <= 1) continue;
            c.put(x, 0, z, "pink_candle[candles=" + (1 + r.nextInt(4)) + ",lit=true]");
        }
    }
}
