package net.zensalio.worldgen;

/**
 * BLOOD FOUNTAIN -- a round basin filled with blood around a plinth with a statue.
 * Styles:
 *  - MANSION: deepslate basin with the mended statue.
 *  - GARDEN: marble basin in a flagstone plaza with a block-built figure and a blood spout.
 */
public final class BloodFountain {

    private BloodFountain() {}

    /**
     * figure picks the statue shape: "mended", "headless", or any other value for the standing
     * figure (GARDEN's "weeping").
     */
    public record Style(String floor, String rim, String rimStairs, String plinth,
                        String plinthTop, String body, String limb, String figure) {}

    public static final Style MANSION = new Style("deepslate_tiles", "polished_deepslate",
            "polished_deepslate_stairs", "chiseled_deepslate", "polished_deepslate",
            "polished_deepslate", "polished_deepslate_wall", "mended");
    public static final Style GARDEN = new Style("sh:garden_flagstone", "sh:marble",
            "diorite_stairs", "sh:overgrown_marble", "sh:marble", "sh:marble", "diorite_wall",
            "weeping");

    public static final String BLOOD = "sh:blood";

    /** Lay the basin around the plinth's base center; `face` = the direction the statue faces. */
    public static void draw(Canvas c, int cx, int cz, Style s, String face) {
        int fx = face.equals("east") ? 1 : face.equals("west") ? -1 : 0;
        int fz = face.equals("south") ? 1 : face.equals("north") ? -1 : 0;
        // round basin: floor, rim capped with outward-facing stairs
        for (int x = -5; x <= 5; x++)
            for (int z = -5; z <= 5; z++) {
                double d = Math.hypot(x, z);
                // Basin radius is about 4.45. The band beyond 3.45 is the rim and the rest is
                // interior.
                if (d > 4.45) continue;
                c.put(cx + x, -2, cz + z, s.floor());
                if (d > 3.45) {
                    c.put(cx + x, -1, cz + z, s.rim());
                    // Faces away from the centre along the dominant axis. Ties (|x| == |z|) go
                    // east or west.
                    String out = Math.abs(x) >= Math.abs(z) ? (x > 0 ? "east" : "west") : (z > 0 ? "south" : "north");
                    c.put(cx + x, 0, cz + z, Canvas.stairs(s.rimStairs(), out, false));
                    c.put(cx + x, 1, cz + z, "air");
                } else { // basin interior: blood to the brim, floor under the plinth
                    // Within 1.5 of the centre (the 3x3 block including corners) the floor holds
                    // the plinth. The plinth and its stairs then replace the blood at y = 0.
                    c.put(cx + x, -1, cz + z, d < 1.5 ? s.floor() : BLOOD);
                    c.put(cx + x, 0, cz + z, BLOOD);
                    c.put(cx + x, 1, cz + z, "air");
                }
            }
        // plinth with stairs on all four sides
        c.put(cx, -1, cz, s.plinth());
        c.put(cx, 0, cz, s.plinth());
        // Each entry is {dx, dz, direction}, facing outward.
        for (int[] d : new int[][]{{1, 0, 0}, {-1, 0, 1}, {0, 1, 2}, {0, -1, 3}})
            c.put(cx + d[0], 0, cz + d[1], Canvas.stairs(s.rimStairs(),
                    d[2] == 0 ? "east" : d[2] == 1 ? "west" : d[2] == 2 ? "south" : "north", false));
        c.put(cx, 1, cz, s.plinthTop());
        statue(c, cx, cz, s, face);
    }

    /** Statue on top of the plinth, turned toward `face`; the shape depends on the style's figure. */
    public static void statue(Canvas c, int cx, int cz, Style s, String face) {
        int fx = face.equals("east") ? 1 : face.equals("west") ? -1 : 0;
        int fz = face.equals("south") ? 1 : face.equals("north") ? -1 : 0;
        // Quarter turn of the facing: facing north (0, -1) gives (1, 0), east.
        int lx = -fz, lz = fx; // local +x = his right
        if (s.figure().equals("mended")) {
            for (int i = 0; i <= 2; i++) // three stacked statue parts
                c.put(cx, 2 + i, cz, "sh:mended_statue[facing=" + face + ",part=" + i + "]");
        } else if (s.figure().equals("headless")) {
            c.put(cx, 2, cz, s.limb()); // hips
            c.put(cx, 3, cz, s.body());
            c.put(cx - fx, 2, cz - fz, Canvas.stairs(s.rimStairs(), dirName(-fx, -fz), false));
            c.put(cx + lx, 3, cz + lz, Canvas.stairs(s.rimStairs(), dirName(-lx, -lz), true));
            c.put(cx + lx, 2, cz + lz, s.limb()); // leg
            c.put(cx - lx, 3, cz - lz, s.limb()); // shoulder
            // skull set beside the neck, turned toward `face`
            c.put(cx - lx + fx, 3, cz - lz + fz, "skeleton_skull[rotation=" + rotation(fx, fz) + "]");
            c.put(cx, 4, cz, "sh:blood_spout[facing=" + face + "]");
        } else {
            c.put(cx, 2, cz, s.body());
            c.put(cx, 3, cz, s.limb());
            c.put(cx + lx, 3, cz + lz, s.limb());
            c.put(cx - lx, 3, cz - lz, s.limb());
            c.put(cx, 4, cz, "sh:blood_spout[facing=" + face + "]");
            c.put(cx, 5, cz, s.body());
            c.put(cx + lx, 4, cz + lz, s.limb());
            c.put(cx - lx, 4, cz - lz, s.limb());
        }
    }

    private static String dirName(int dx, int dz) {
        return dx > 0 ? "east" : dx < 0 ? "west" : dz > 0 ? "south" : "north";
    }

    /** Skull rotation: 0=south,4=west,8=north,12=east. */
    private static int rotation(int fx, int fz) {
        return fz < 0 ? 8 : fz > 0 ? 0 : fx > 0 ? 12 : 4;
    }
}
