package net.zensalio.worldgen;

import java.util.Random;

/**
 * The Uplink Array: a fenced outpost with a guyed radio mast, a parabolic dish,
 * a concrete bunker with firing slits, a copper workshop shed, a watchtower and
 * a sandbagged gate with a checkpoint hut. Drawn onto a {@link Canvas} with the
 * helpers in {@link EndDraw}.
 */
public final class UplinkBlueprint {

    // Footprint bounds around the origin (the gate faces -Z).
    public static final int HALF_X = 21;
    /**
     * FRONT = -21 and BACK = 21; the fence runs one block inside, at ±20.
     */
    public static final int FRONT = -HALF_X;
    public static final int BACK = HALF_X;
    public static final int UP = 34;

    static final int BX0 = -18, BX1 = -5, BZ0 = -15, BZ1 = -4; // bunker footprint

    private UplinkBlueprint() {}

    public static final int[] LOCKER = {-11, 0, -6};   // locker corner inside the bunker
    public static final int[] DESK = {-7, 0, -8};      // desk inside the bunker
    /**
     * Index order is x, y, z: mast at x 2, z 8, hub height 13.
     */
    public static final double[] HUB = {2.0, 13.0, 8.0}; // mast base (x, z) and dish hub height (y)
    static final double DISH_R = 9.5;                  // dish radius
    static final double FOCAL = 6.0;                   // paraboloid focal length
    static final double ELEV = Math.toRadians(52.0);   // dish elevation angle

    public static void draw(Canvas c) {
        Random r = c.random();
        // One seed for all noise fields, drawn before anything else uses r. Every helper draws
        // from the same r, so reordering or adding draws changes all later random choices.
        long seed = r.nextLong();

        // Order matters: later puts replace earlier ones, so the yard goes first and floors and
        // fence footings overwrite it, and litter runs last because it tests what is already
        // there.
        yard(c, r, seed);
        fence(c, r);
        tower(c);
        dish(c, r, seed);
        bunker(c, r);
        shed(c, r);
        watchtower(c);
        gate(c, r);
        litter(c, r, seed);
    }

    // ── muddy yard around a concrete apron ──────────────────────────────────
    static void yard(Canvas c, Random r, long seed) {
        for (int x = -BACK + 1; x <= BACK - 1; x++)
            for (int z = FRONT + 1; z <= BACK - 1; z++) {
                // x >> 1 floors for negatives too, so each 2×2 patch shares one noise value.
                float n = EndDraw.noise(seed, x >> 1, 0, z >> 1);
                // concrete-dirt mix
                String g = n < 0.35f ? "gravel" : n < 0.60f ? "coarse_dirt"
                        : n < 0.80f ? "andesite" : n < 0.90f ? "light_gray_concrete"
                        : "sh:blight_turf";
                c.put(x, -1, z, g);
            }
        // approach road from the gate, cracked and patched
        for (int z = FRONT; z <= 4; z++)
            for (int x = -2; x <= 2; x++)
                c.put(x, -1, z, EndDraw.noise(seed, x, 1, z) < 0.15f
                        ? "cracked_stone_bricks"
                        : EndDraw.noise(seed, x, 2, z) < 0.5f
                        ? "gray_concrete" : "light_gray_concrete");
        // gray concrete pad
        for (int x = -6; x <= -3; x++)
            for (int z = BZ0 + 3; z <= BZ0 + 7; z++)
                c.put(x, -1, z, "gray_concrete");
    }

    // ── perimeter fence: posts every fifth block, bars between, an open gate in the front run
    static void fence(Canvas c, Random r) {
        // i runs -20..20. Java's % also gives 0 for negative multiples of five, so posts fall at
        // 0, ±5 … ±20, all four corners included.
        for (int i = FRONT + 1; i <= BACK - 1; i++) {
            fencePost(c, r, i, FRONT + 1, i % 5 == 0);
            fencePost(c, r, i, BACK - 1, i % 5 == 0);
            fencePost(c, r, FRONT + 1, i, i % 5 == 0);
            fencePost(c, r, BACK - 1, i, i % 5 == 0);
        }
    }

    static void fencePost(Canvas c, Random r, int x, int z, boolean post) {
        // Leaves a seven-block opening at x -3..3 in the front run only; the side runs, at x =
        // FRONT + 1, never meet |x| <= 3.
        if (z == FRONT + 1 && Math.abs(x) <= 3) return;           // the gate gap
        c.put(x, -1, z, "andesite");                               // cement footing
        if (post) {
            // post: wall up to the cap
            c.fill(x, 0, z, x, 2, z, "stone_brick_wall");
            c.put(x, 3, z, r.nextInt(3) == 0 ? "cobweb" : "lightning_rod"); // insulator cap; sometimes a web over it
            return;
        }
        // bar lattice, sometimes low or missing
        int h = r.nextInt(9) == 0 ? 0 : r.nextInt(6) == 0 ? 1 : 2;
        for (int y = 0; y < h; y++) c.put(x, y, z, "iron_bars");
        if (h == 2 && r.nextInt(4) == 0) c.put(x, 2, z, "cobweb");
    }

    // ── the mast: guy anchors, shaft, ladder, aviation light
    static void tower(Canvas c) {
        int hx = (int) HUB[0], hz = (int) HUB[2];
        // concrete pad, ring of four guy anchors
        c.fill(hx - 3, -1, hz - 3, hx + 3, -1, hz + 3, "polished_andesite");
        c.fill(hx - 2, 0, hz - 2, hx + 2, 0, hz + 2, "smooth_stone");

        for (int[] k : new int[][]{{-2, -2}, {2, -2}, {-2, 2}, {2, 2}})
            c.put(hx + k[0], 1, hz + k[1], "sh:guy_anchor");

        // the mast shaft
        for (int y = 1; y <= 9; y++) c.put(hx, y, hz, "sh:radio_mast");
        c.put(hx, 10, hz, "sh:radio_mast_top");      // masthead
        // platform and cap at the top
        c.fill(hx - 1, 11, hz - 1, hx + 1, 11, hz + 1, "polished_andesite");
        c.put(hx, 12, hz, "iron_block");
        // antenna ladder up the face
        for (int y = 1; y <= 10; y++) c.put(hx, y, hz + 1, "ladder[facing=south]");
        // iron ring + aviation light
        EndDraw.ring(c, hx + 0.5, hz + 0.5, 1.2, 2.2, 11, "iron_block");
        c.put(hx + 1, 12, hz, "sh:aviation_light");
    }

    // ── the dish: a true paraboloid opening upward and toward -Z
    static void dish(Canvas c, Random r, long seed) {
        // Hub at block centres, (2.5, 13.5, 8.5); the line calls below subtract the 0.5 again.
        double hx = HUB[0] + 0.5, hy = HUB[1] + 0.5, hz = HUB[2] + 0.5;
        // Unit axis tilted 52 degrees up from horizontal toward -Z, the gate side: about (0,
        // 0.788, -0.616). ax stays 0, and the spoke basis below depends on that.
        double ax = 0, ay = Math.sin(ELEV), az = -Math.cos(ELEV);   // dish axis
        double R = DISH_R;
        // ceil(9.5) + 4 = 14, so the scan covers a 29-block cube around the hub.
        int reach = (int) Math.ceil(R) + 4;
        for (int x = (int) hx - reach; x <= (int) hx + reach; x++)
            for (int y = (int) hy - reach; y <= (int) hy + reach; y++)
                for (int z = (int) hz - reach; z <= (int) hz + reach; z++) {
                    double vx = x + 0.5 - hx, vy = y + 0.5 - hy, vz = z + 0.5 - hz;
                    // Signed distance of the block centre along the axis from the hub; the next
                    // two lines give its distance from the axis.
                    double h = vx * ax + vy * ay + vz * az;          // height along axis
                    double rx = vx - ax * h, ry = vy - ay * h, rz = vz - az * h;
                    double rr = Math.sqrt(rx * rx + ry * ry + rz * rz);
                    if (rr > 9.8) continue;
                    // Depth is r²/(4f) = r²/24; at the 9.8 cutoff the rim sits 4.0 blocks up the
                    // axis, well inside the reach of 14.
                    double surf = rr * rr / (4.0 * FOCAL);           // paraboloid depth at this radius
                    // Keeps blocks within 0.62 of the surface along the axis, about one block
                    // thick, and none below y 1.
                    if (Math.abs(h - surf) > 0.62 || y < 1) continue;
                    // Azimuth around the axis, measured from +X; the tear spans about 23 to 72
                    // degrees of it, and only beyond radius 4.5.
                    double ang = Math.atan2(rz * ay - ry * az, rx);  // azimuth around axis
                    // a torn wedge
                    boolean torn = rr > 4.5 && ang > 0.4 && ang < 1.25 && EndDraw.noise(seed, x, y, z) < 0.75f;
                    // The y + 7 offset samples a separate noise field, so the holes don't line up
                    // with the tear.
                    if (torn || EndDraw.noise(seed, x, y + 7, z) < 0.04f) continue;  // plus scattered holes
                    String b;
                    // Order sets priority: the rim beyond 8.8 wins over the ribs at 3.2 and 6.4
                    // (each ±0.45), then the hub under 1.3.
                    if (rr > 8.8) b = "iron_block";                                  // rolled rim hoop
                    else if (Math.abs(rr - 3.2) < 0.45 || Math.abs(rr - 6.4) < 0.45)
                        b = "light_gray_concrete";                                    // the ribs
                    else if (rr < 1.3) b = "iron_block";                             // hub
                    else {
                        // surface mottling: white base, the odd blight patch
                        float n = EndDraw.noise(seed, x, y, z + 3);
                        b = n < 0.10f ? "sh:blight_turf"
                                : n < 0.16f ? "light_gray_concrete" : "white_concrete";
                    }
                    c.put(x, y, z, b);
                }

        // blight growing on the dish
        for (int i = 0; i < 26; i++) {
            // Samples x -4..8, z 6..13, y 11..16 and only reskins dish concrete; misses still
            // consume draws from r.
            int x = (int) hx - 6 + r.nextInt(13), z = (int) hz - 2 + r.nextInt(8), y = (int) hy - 2 + r.nextInt(6);
            if ("white_concrete".equals(c.at(x, y, z)) || "light_gray_concrete".equals(c.at(x, y, z)))
                c.put(x, y, z, r.nextInt(3) == 0 ? "sh:blight_pustule" : "sh:blight_turf");
        }
        // Focus six blocks up the axis, about (2.5, 18.23, 4.81), floored to (2, 18, 4) for the
        // receiver.
        double fx = hx + ax * FOCAL, fy = hy + ay * FOCAL, fz = hz + az * FOCAL;
        // feedhorn strut from the hub out to the focus
        EndDraw.line(c, hx - 0.5 + ax, hy - 0.5 + ay, hz - 0.5 + az, fx - 0.5, fy - 0.5, fz - 0.5, "light_gray_concrete");
        // four support spokes from behind the hub to the dish surface;
        // u, w span the plane perpendicular to the axis
        double ux = 1, uy = 0, uz = 0;
        // w is the axis crossed with u, here (0, az, -ay). u = +X is perpendicular to the axis
        // only because ax is 0.
        double wx = ay * uz - az * uy, wy = az * ux - ax * uz, wz = ax * uy - ay * ux;
        for (int k = 0; k < 4; k++) {
            double a = Math.toRadians(45 + k * 90);
            double rr = 8.0;
            // Surface depth at radius 8 is 64/24 = 2.67; one block less ends each spoke just under
            // the shell.
            double lift = rr * rr / (4.0 * FOCAL) - 1;
            double ex = hx + (ux * Math.cos(a) + wx * Math.sin(a)) * rr + ax * lift;
            double ey = hy + (uy * Math.cos(a) + wy * Math.sin(a)) * rr + ay * lift;
            double ez = hz + (uz * Math.cos(a) + wz * Math.sin(a)) * rr + az * lift;
            // Spokes that would end below y 1.5 are skipped; each starts one axis step behind the
            // hub.
            if (ey > 1.5) EndDraw.line(c, hx - 0.5 - ax, hy - 0.5 - ay, hz - 0.5 - az, ex - 0.5, ey - 0.5, ez - 0.5, "iron_block");
        }
        // the receiver at the focus
        int ix = (int) Math.floor(fx), iy = (int) Math.floor(fy), iz = (int) Math.floor(fz);
        c.put(ix, iy, iz, "sh:lab_panel");
        c.put(ix, iy + 1, iz, "lightning_rod");
        c.put(ix, iy, iz - 1, "lightning_rod[facing=north]");
        // iron-bar braces from the dish down to the mast platform
        EndDraw.line(c, hx - 0.5, hy - 0.5, hz - 0.5, hx - 0.5, 11, hz + 1.5, "iron_bars");
        EndDraw.line(c, hx - 3.5, hy - 1.5, hz + 2.5, hx - 1.5, 11, hz - 0.5, "iron_bars");
        EndDraw.line(c, hx + 2.5, hy - 1.5, hz + 2.5, hx + 0.5, 11, hz - 0.5, "iron_bars");
        // a black carpet trail across the yard
        EndDraw.line(c, -1, 0, 6, -4, 0, -6, "black_carpet");
    }

    // ── the bunker: concrete shell, firing slits, comms suite inside
    static void bunker(Canvas c, Random r) {
        final int x0 = BX0, x1 = BX1, z0 = BZ0, z1 = BZ1, ceil = 5;
        EndDraw.room(c, x0, 0, z0, x1, ceil, z1, "sh:shelter_concrete");
        c.fill(x0, -1, z0, x1, -1, z1, "sh:shelter_floor");
        // gray concrete strip along the front wall
        c.fill(x0 - 1, -1, z0 - 1, x1 + 1, -1, z0 - 1, "gray_concrete");
        // stripe course along the base of the walls
        for (int x = x0; x <= x1; x++) { c.put(x, 0, z0, "sh:shelter_concrete_stripe"); c.put(x, 0, z1, "sh:shelter_concrete_stripe"); }
        for (int z = z0; z <= z1; z++) { c.put(x0, 0, z, "sh:shelter_concrete_stripe"); c.put(x1, 0, z, "sh:shelter_concrete_stripe"); }
        // roof slab with a low andesite parapet
        c.fill(x0, 6, z0, x1, 6, z1, "gray_concrete");
        for (int x = x0; x <= x1; x++) { c.put(x, 7, z0, "andesite_wall"); c.put(x, 7, z1, "andesite_wall"); }
        for (int z = z0; z <= z1; z++) { c.put(x0, 7, z, "andesite_wall"); c.put(x1, 7, z, "andesite_wall"); }
        // door gap in the front wall, sandbags and a trapdoor beside it
        int dx = BX0 + 7;
        c.fill(dx - 1, 0, z0, dx + 1, 2, z0, "air");
        c.put(dx - 1, 0, z0 - 1, "sh:sandbags");
        c.put(dx + 1, 0, z0 - 1, "sh:sandbags");
        c.put(dx - 2, 0, z0 + 1, "iron_trapdoor[facing=north,half=bottom,open=false]");
        // firing slits: iron bars in the walls, clear of the door
        for (int x = BX0 + 2; x <= BX1 - 2; x += 3) {
            if (Math.abs(x - dx) > 2) { c.put(x, 2, z0, "iron_bars"); c.put(x, 3, z0, "iron_bars"); }
            c.put(x, 3, z1, "iron_bars");
        }
        for (int z = z0 + 2; z <= z1 - 2; z += 3) { c.put(x0, 3, z, "iron_bars"); c.put(x1, 3, z, "iron_bars"); }
        // console row along the back wall, leaving room for the locker corner
        for (int x = x0 + 1; x <= x1 - 1; x++) if (x != LOCKER[0] && x != LOCKER[0] + 1) {
            c.put(x, 0, z1 - 1, "sh:lab_panel");
            // floorMod keeps the pattern for negative x; with % the remainders here would be 0 or
            // negative and cases 1 and 2 would never match. x = -17 gives 3, a pressure plate.
            String top = switch (Math.floorMod(x, 4)) {
                case 0 -> "daylight_detector";
                case 1 -> "lever[face=floor,facing=north]";
                case 2 -> "stone_button[face=floor,facing=north]";
                default -> "heavy_weighted_pressure_plate";
            };
            c.put(x, 1, z1 - 1, top);
            c.put(x, 2, z1 - 1, Math.floorMod(x, 3) == 0 ? "redstone_lamp" : "black_stained_glass");
            c.put(x, 3, z1 - 1, "sh:lab_panel_stripe");
        }

        // ── locker corner: chest, lectern, emergency light
        c.put(LOCKER[0], 0, LOCKER[2], "chest[facing=north]");
        c.put(LOCKER[0] + 1, 0, LOCKER[2], "sh:lab_panel");
        c.put(LOCKER[0] + 1, 1, LOCKER[2], "lectern[facing=north]");
        c.put(LOCKER[0], 1, LOCKER[2], "sh:emergency_light[facing=up]");

        // ── equipment racks along the west wall
        for (int z = z0 + 2; z <= z1 - 3; z++) {
            for (int y = 0; y <= 3; y++) {
                c.put(x0 + 1, y, z, y == 3 ? "sh:lab_panel" : (((y + z) % 3 == 0) ? "redstone_lamp" : "polished_blackstone"));
                if (z % 2 == 0) c.put(x0 + 3, y, z, y == 3 ? "sh:lab_panel" : ((Math.floorMod(y + z, 3) == 1) ? "observer[facing=west]" : "polished_deepslate"));
            }
        }
        // desk with a chair and a barrel
        c.put(DESK[0], 0, DESK[2], "sh:director_desk[facing=south]");
        c.put(DESK[0], 0, DESK[2] - 1, "spruce_stairs[facing=north,half=bottom]");
        c.put(DESK[0] + 1, 0, DESK[2], "barrel[facing=up]");
        // map table
        c.fill(-14, 0, -11, -12, 0, -10, "spruce_planks");
        c.put(-13, 1, -11, "cartography_table");
        // ceiling lights
        c.put(-14, ceil, -9, "sh:cage_light");
        c.put(-8, ceil, -9, "sh:cage_light");
        c.put(-11, ceil, -12, "sh:emergency_light[facing=down]");
        c.put(-16, ceil, -6, "soul_lantern[hanging=true]");

        // ── rooftop rig: antenna, lightning rods, a white pad with an end rod
        c.put(x0 + 2, ceil + 2, z1 - 2, "sh:mast_antenna");
        c.put(x0 + 2, ceil + 3, z1 - 2, "sh:mast_antenna");
        c.put(x0 + 2, ceil + 4, z1 - 2, "lightning_rod");
        c.put(x1 - 2, ceil + 2, z1 - 2, "lightning_rod");
        c.fill(x1 - 4, ceil + 2, z0 + 2, x1 - 3, ceil + 2, z0 + 3, "white_concrete");
        c.put(x1 - 3, ceil + 3, z0 + 2, "end_rod");

        // blight by the door
        c.put(dx, 0, z0 + 2, "sh:blight_pustule");
        c.put(dx + 2, -1, z0 + 1, "sh:blight_soil");
    }

    // ── the shed: copper workshop with a forge
    static void shed(Canvas c, Random r) {
        final int x0 = 8, x1 = 15, z0 = BZ0 - 1, z1 = BZ0 + 5, ceil = 3;
        EndDraw.room(c, x0, 0, z0, x1, ceil, z1, "waxed_weathered_cut_copper");
        c.fill(x0, -1, z0, x1, -1, z1, "sh:shelter_floor");
        c.fill(x0, ceil + 1, z0, x1, ceil + 1, z1, "waxed_weathered_cut_copper_slab[type=bottom]");
        c.fill(x0 + 1, 0, z0, x0 + 3, 2, z0, "air");  // open front
        // the forge line
        c.put(x1 - 2, 0, z1 - 2, "blast_furnace[facing=north]");
        c.put(x1 - 3, 0, z1 - 2, "smoker[facing=north]");
        // vent and chimney stack
        c.put(x1 - 1, 0, z1 - 2, "sh:shelter_vent");
        // The stack is placed after the roof, so its wall at y 4 replaces the roof slab there.
        c.put(x1 - 2, 1, z1 - 2, "iron_block");
        c.put(x1 - 2, 2, z1 - 2, "iron_chain[axis=y]");
        c.put(x1 - 2, 3, z1 - 2, "lightning_rod");
        c.put(x1 - 2, 4, z1 - 2, "andesite_wall");
        c.put(x1 - 2, 5, z1 - 2, "andesite_wall");
        // fuel canisters and a barrel by the back wall
        c.put(x0 + 1, 0, z1 - 1, "sh:fuel_canister");
        c.put(x0 + 2, 0, z1 - 1, "sh:fuel_canister");
        c.put(x0 + 1, 0, z1 - 2, "barrel[facing=up]");
        c.put(x1 - 1, 2, z0 + 1, "sh:cage_light");
        // carpet trail toward the bunker
        EndDraw.line(c, x0, 0, -12, -4, 0, -10, "black_carpet");
    }

    // ── the watchtower: log stilts, a railed nest, slab roof
    static void watchtower(Canvas c) {
        int x0 = 15, z0 = 13;
        // four log legs
        for (int[] l : new int[][]{{0, 0}, {3, 0}, {0, 3}, {3, 3}})
            c.fill(x0 + l[0], 0, z0 + l[1], x0 + l[0], 7, z0 + l[1], "stripped_spruce_log[axis=y]");
        EndDraw.line(c, x0, 1, z0 + 1, x0, 4, z0 + 2, "spruce_fence");         // fence bracing
        EndDraw.line(c, x0 + 3, 1, z0 + 1, x0 + 3, 4, z0 + 2, "spruce_fence");
        // This post gives the ladder at x0 - 1 a block to hang on; facing=west attaches it to the
        // block on its east.
        c.fill(x0, 0, z0 + 2, x0, 7, z0 + 2, "stripped_spruce_log[axis=y]");   // extra post by the ladder
        // the nest: platform, sandbag and fence railing with a gap at the ladder, slab roof
        c.fill(x0, 8, z0, x0 + 3, 8, z0 + 3, "spruce_planks");
        for (int i = 0; i <= 3; i++) {
            c.put(x0 + i, 9, z0, "sh:sandbags");
            c.put(x0 + i, 9, z0 + 3, "spruce_fence");
            // The gap at z0 + 2 matches the ladder. These fences overwrite the corner sandbags
            // from the rail above, so sandbags remain only at x0 + 1 and x0 + 2.
            c.put(x0, 9, z0 + i, i == 2 ? "air" : "spruce_fence");            // gap at the ladder
            c.put(x0 + 3, 9, z0 + i, "spruce_fence");
        }
        c.put(x0, 10, z0, "spruce_fence"); c.put(x0 + 3, 10, z0, "spruce_fence");
        c.put(x0, 10, z0 + 3, "spruce_fence"); c.put(x0 + 3, 10, z0 + 3, "spruce_fence");
        c.fill(x0, 11, z0, x0 + 3, 11, z0 + 3, "spruce_slab[type=bottom]");
        c.put(x0 + 1, 9, z0 + 1, "redstone_lamp");
        c.put(x0 + 1, 10, z0 + 1, "lightning_rod");
        // ladder up the west side, cleared at the top
        for (int y = 0; y <= 8; y++) c.put(x0 - 1, y, z0 + 2, "ladder[facing=west]");
        c.put(x0 - 1, 9, z0 + 2, "air");
    }

    // ── the gate: sandbag walls, checkpoint hut, gate posts and the wrecked car
    static void gate(Canvas c, Random r) {
        // Walls at z -19, one row inside the fence at -20; the upper course leaves the inner end
        // at x ±4 open.
        for (int x = -7; x <= -4; x++) {       // west sandbag wall
            c.put(x, 0, -19, "sh:sandbags");
            if (x != -4) c.put(x, 1, -19, "sh:sandbags");
        }
        for (int x = 4; x <= 7; x++) {         // east sandbag wall
            c.put(x, 0, -19, "sh:sandbags");
            c.put(x, 1, -19, x == 4 ? "air" : "sh:sandbags");
        }

        // ── checkpoint hut ──
        EndDraw.room(c, 4, 0, -17, 6, 2, -15, "sh:shelter_concrete");
        c.fill(4, 3, -17, 6, 3, -15, "smooth_stone_slab[type=bottom]");
        c.put(5, 0, -17, "air"); c.put(5, 1, -17, "air");
        c.put(4, 1, -16, "glass_pane"); c.put(6, 1, -16, "glass_pane");

        // gate posts with lights
        c.fill(-3, 0, FRONT, -3, 2, FRONT, "stone_brick_wall");
        c.fill(3, 0, FRONT, 3, 2, FRONT, "stone_brick_wall");
        c.put(-3, 3, FRONT, "sh:emergency_light[facing=up]");
        c.put(3, 3, FRONT, "sh:emergency_light[facing=up]");
        // loose bars by the gate
        c.put(2, 0, FRONT, "iron_bars");
        c.put(-2, 0, FRONT - 1, "iron_bars");
        // the car
        c.put(-1, 0, -9, "sh:car_body");
        c.put(0, 0, -9, "sh:car_body");
        c.put(1, 0, -9, "sh:car_body");
        c.put(0, 1, -9, "sh:car_body");
    }

    // ── yard litter
    static void litter(Canvas c, Random r, long seed) {
        for (int i = 0; i < 40; i++) {
            // BACK - FRONT - 3 = 39, so x and z fall in -19..19, just inside the fence at ±20.
            int x = FRONT + 2 + r.nextInt(BACK - FRONT - 3), z = FRONT + 2 + r.nextInt(BACK - FRONT - 3);
            // Skips occupied cells and bunker or shed floors. The yard has set every y = -1 cell
            // in this range, so at() always reads a block there.
            if (!c.isAir(x, 0, z) || c.at(x, -1, z).startsWith("sh:shelter")) continue;
            String b = EndDraw.pick(r, "sh:blood_splatter", 4, "sh:blight_pustule", 3, "sh:blight_tooth", 5, "bone_block", 1,
                    "barrel[facing=up]", 2, "cobweb", 1, "sh:fuel_canister", 1);
            if (b.equals("sh:blight_tooth") || b.equals("dead_bush")) {
                // Teeth never land on road or pad concrete; the whole item is dropped rather than
                // redrawn.
                if (c.at(x, -1, z).equals("light_gray_concrete") || c.at(x, -1, z).equals("gray_concrete")) continue;
                c.put(x, -1, z, "sh:blight_soil");
            }
            c.put(x, 0, z, b);
        }
    }
}
