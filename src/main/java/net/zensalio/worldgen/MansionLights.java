/*
 * Plans and places hanging lanterns so that cells a player could stand on inside the mansion
 * footprint reach a minimum light level. Grid wraps block queries and placement; the ServerLevel
 * overload adapts a live level offset by an origin, and the Grid overload does the planning. That
 * planner reads the box once into flat light and dampening arrays and floods existing light with
 * spread. It then repeats greedily: rank dark standing cells, find ceiling spots near the best of
 * them with spot, estimate each spot's benefit with gain, and hang the best lantern with its chain
 * before spreading the new light.
 */
package net.zensalio.worldgen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Hangs chained lanterns wherever the mansion's standing spots stay too dark. */
public final class MansionLights {
    private MansionLights() {}

    /**
     * Coordinates are relative to the box origin; passable means a body can occupy the cell, floor
     * means it can be stood on, holds means its underside can carry a lantern, and put receives
     * block strings such as LANTERN and CHAIN.
     */
    public interface Grid {
        int emission(int x, int y, int z);

        int dampening(int x, int y, int z);

        boolean empty(int x, int y, int z);

        boolean passable(int x, int y, int z);

        boolean floor(int x, int y, int z);

        boolean holds(int x, int y, int z);

        void put(int x, int y, int z, String block);
    }

    /**
     * ENOUGH and ENOUGH_ATTIC are the light levels a standing cell must reach; MOST caps the
     * lanterns hung by one call.
     */
    public static final int ENOUGH = 6, ENOUGH_ATTIC = 5, MOST = 110;
    public static final String LANTERN = "lantern[hanging=true]";
    public static final String CHAIN = "iron_chain[axis=y]";

    /**
     * Inclusive bounds of the planning box, 47 cells along x and 37 along z; the height follows
     * the top floor's level.
     */
    static final int X0 = -25, X1 = 21, Y0 = 0;
    static final int Y1 = MansionBlueprint.FLOOR[3] + 14, Z0 = -5, Z1 = 31;
    private static final int NX = X1 - X0 + 1, NY = Y1 - Y0 + 1, NZ = Z1 - Z0 + 1;

    /**
     * x varies fastest, then z, then y; for example idx(-24, 1, -4) = (1 * 37 + 1) * 47 + 1 =
     * 1787, and the decoding elsewhere (i % NX, i / NX % NZ, i / (NX * NZ)) reverses it.
     */
    private static int idx(int x, int y, int z) {
        return ((y - Y0) * NZ + (z - Z0)) * NX + (x - X0);
    }

    private static boolean inBox(int x, int y, int z) {
        return x >= X0 && x <= X1 && y >= Y0 && y <= Y1 && z >= Z0 && z <= Z1;
    }

    /** Where lamps belong: the footprint (turret included) back to front — not the grounds around the walls. */
    static boolean inside(int x, int z) {
        return (Math.abs(x) <= 18 && z >= 2 && z <= 28)
                || MansionBlueprint.inTurret(x, z, 2.5);
    }
    /**
     * Caps the distinct lantern spots whose gain is flooded in one round.
     */
    private static final int TRIES = 24;


    /** Lamps stay out of the 5x5 column around the watcher's spot at (0, 18) up to y 14. */
    private static boolean clearOfWatcher(int x, int y, int z) {
        // For example (1, 10, 20) is refused: y 10 is not above 14, and both |1| and |20 - 18| are
        // within 2.
        return y > 14 || Math.abs(x - 0)
                > 2 || Math.abs(z - 18) > 2;
    }

    /** Target brightness: the attic above the top floor settles for a lower level. */
    private static int enough(int y) {
        return y > MansionBlueprint.FLOOR[3] ? ENOUGH_ATTIC : ENOUGH;
    }


    /** @return how many lamps were hung */
    public static int light(Grid g) {
        int n = NX * NY * NZ;
        int[] damp = new int[n], light = new int[n];
        boolean[] stand = new boolean[n];
        ArrayDeque<Integer> queue = new ArrayDeque<>();

        // Read the grid once, seeding the blockers and the lamps that are already burning.
        for (int y = Y0; y <= Y1; y++)
            for (int z = Z0; z <= Z1; z++)
                for (int x = X0; x <= X1; x++) {
                    int i = idx(x, y, z);
                    damp[i] = g.dampening(x, y, z);
                    int e = g.emission(x, y, z);
                    if (e > 0) { light[i] = e; queue.add(i); }
                }
        // Starting one above Y0 and stopping one below Y1 keeps the floor check at y - 1 and the
        // headroom check at y + 1 inside the box.
        for (int y = Y0 + 1; y < Y1; y++)
            for (int z = Z0; z <= Z1; z++)
                for (int x = X0; x <= X1; x++) // headroom + feet
                    stand[idx(x, y, z)] = inside(x, z) && g.passable(x, y, z) && g.passable(x, y + 1, z)
                            && g.floor(x, y - 1, z);
        spread(light, damp, queue);

        boolean[] given = new boolean[n], dark = new boolean[n];
        int[] trial = new int[n], touched = new int[n];
        int hung = 0;
        // Each round either hangs a lantern or marks at least one dark cell as given, so the loop
        // ends even when MOST is never reached.
        while (hung < MOST) {
            // Score each dark standing cell by the darkness of its neighbours on the same level,
            // then try the best candidates and hang the lamp that lights the most.
            int count = 0;
            for (int i = 0; i < n; i++) {
                int y = i / (NX * NZ) + Y0;
                // given cells have no usable spot or led only to useless spots, so they never
                // compete again.
                dark[i] = stand[i] && !given[i] && light[i] < enough(y);
                if (dark[i]) count++;
            }
            if (count == 0) break;
            List<int[]> scored = new ArrayList<>(); // {weight, index}
            for (int i = 0; i < n; i++)
                if (dark[i]) {
                    int x = i % NX + X0, z = (i / NX) % NZ + Z0, y = i / (NX * NZ) + Y0;
                    // Sums over a diamond of Manhattan radius 4 on the same level, the cell itself
                    // included; a dark neighbour at light 2 under threshold 6 adds 1 + 6 - 2 = 5,
                    // so clusters of deep darkness rank first.
                    int w = 0;
                    for (int dx = -4; dx <= 4; dx++)
                        for (int dz = -4 + Math.abs(dx); dz <= 4 - Math.abs(dx); dz++)
                            if (inBox(x + dx, y, z + dz) && dark[idx(x + dx, y, z + dz)])
                                w += 1 + enough(y) - light[idx(x + dx, y, z + dz)];
                    scored.add(new int[] { w, i });
                }
            // Heaviest first, with lower indices winning ties so the order is repeatable.
            scored.sort((a, b) -> a[0] != b[0] ? Integer.compare(b[0], a[0]) : Integer.compare(a[1], b[1]));
            int[] spot = null;
            // Starting at 0 means a spot is only chosen if it raises some standing cell.
            int bestGain = 0, tried = 0;
            List<Integer> triedCells = new ArrayList<>();
            Set<Integer> columns = new HashSet<>();
            for (int[] c : scored) {
                if (tried >= TRIES) break;
                int i = c[1];
                int[] at = spot(g, i % NX + X0, i / (NX * NZ) + Y0, (i / NX) % NZ + Z0);
                if (at == null) { given[i] = true; continue; }
                // several dark cells can lead to the same spot: evaluate each spot once
                if (!columns.add(idx(at[0], at[1], at[2]))) continue;
                tried++; triedCells.add(i);
                int gain = gain(at, light, damp, stand, trial, touched);
                if (gain > bestGain) { bestGain = gain; spot = at; }
            }
            // If every scored cell lacked a spot, tried is 0 and all of them were already marked
            // given above.
            if (spot == null) {
                // None of the tried spots helps: drop their cells from further rounds.
                for (int i : triedCells) given[i] = true;
                if (tried == 0 && scored.isEmpty()) break;
                continue;
            }
            int lx = spot[0], ly = spot[1], lz = spot[2], top = spot[3];
            // Chains fill the gap from just above the lantern up to the ceiling block; their
            // dampening is zeroed so later spreads and gains treat them as clear.
            for (int y = ly + 1; y < top; y++) { g.put(lx, y, lz, CHAIN); damp[idx(lx, y, lz)] = 0; }
            g.put(lx, ly, lz, LANTERN);
            int li = idx(lx, ly, lz);
            damp[li] = 0;
            // Light only rises when a lantern is added, so seeding its cell at 15 and spreading
            // from there updates the field without recomputing it.
            if (light[li] < 15) { light[li] = 15; queue.add(li); spread(light, damp, queue); }
            hung++;
        }
        return hung;
    }

    /** Finds a ceiling within two blocks of the cell to hang a lantern from;
        returns {x, lantern y, z, ceiling y} or null. */
    private static int[] spot(Grid g, int x, int y, int z) {
        // Nearest ring first.
        for (int r = 0; r <= 2; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only cells on the ring at Chebyshev distance r, so distance 1 is tried
                    // before distance 2.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int cx = x + dx, cz = z + dz;
                    if (!inside(cx, cz)) continue;
                    int mx = x + Integer.signum(dx), mz = z + Integer.signum(dz); // the step toward the candidate
                    // Besides body room in the candidate column, the block one step from the cell
                    // toward it must be open at head height.
                    if (!g.passable(cx, y, cz) || !g.passable(cx, y + 1, cz) || !g.passable(mx, y + 1, mz)) continue;
                    int top = -1;
                    // top is the first non-air block above the cell within 16 blocks and the box;
                    // none leaves it at -1.
                    for (int yy = y + 1; yy <= Math.min(Y1, y + 16); yy++)
                        if (!g.empty(cx, yy, cz)) { top = yy; break; }
                    if (top < 0 || top < y + 3 || !g.holds(cx, top, cz)) continue;
                    // Lantern height follows the gap: a ceiling 10 above puts it at y + 4 with
                    // chains at y + 5 to y + 9, a gap of 6 gives y + 3, and a gap of 3 or 4 hangs
                    // it directly under the ceiling.
                    int ly = top - y >= 8 ? y + 4 : top - y >= 5 ? y + 3 : top - 1;
                    if (ly < y + 2 || !clearOfWatcher(cx, ly, cz)) continue;
                    boolean free = true;
                    for (int yy = ly; yy < top; yy++) free &= g.empty(cx, yy, cz);
                    if (free) return new int[] { cx, ly, cz, top };
                }
        return null;
    }

    /** How much a lantern at the spot would raise standing cells toward their brightness threshold. */
    private static int gain(int[] at, int[] light, int[] damp, boolean[] stand, int[] trial, int[] touched) {
        final int[][] dirs = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
        // trial and touched are scratch arrays of full box size shared across calls; touched
        // doubles as the flood queue and records every cell whose trial value was set.
        int start = idx(at[0], at[1], at[2]), count = 0;
        trial[start] = 15;
        touched[count++] = start;
        int head = 0, gain = 0;
        while (head < count) {
            int i = touched[head++], l = trial[i];
            int x = i % NX + X0, z = (i / NX) % NZ + Z0, y = i / (NX * NZ) + Y0;
            if (stand[i] && l > light[i]) {
                int e = enough(y);
                // Only the part of the rise below the threshold counts: with threshold 6, current
                // light 2 and trial light 10 the cell adds 6 - 2 = 4, and a cell already at 6 adds
                // nothing.
                gain += Math.max(0, Math.min(e, l) - Math.min(e, light[i]));
            }
            if (l <= 1) continue;
            for (int[] d : dirs) {
                int nx = x + d[0], ny = y + d[1], nz = z + d[2];
                if (!inBox(nx, ny, nz)) continue;
                int j = idx(nx, ny, nz);
                if (damp[j] >= 15) continue; // opaque
                // Each step costs at least 1, more through dampening blocks, matching spread so
                // the estimate agrees with what hanging the lantern produces.
                int v = l - Math.max(1, damp[j]);
                if (v > trial[j]) {
                    if (trial[j] == 0) touched[count++] = j;
                    trial[j] = v;
                }
            }
        }
        for (int k = 0; k < count; k++) trial[touched[k]] = 0; // leftovers must not see the next spot
        return gain;
    }

    private static void spread(int[] light, int[] damp, ArrayDeque<Integer> queue) {
        final int[][] dirs = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
        while (!queue.isEmpty()) {
            // A cell is queued again whenever it receives a higher value, so the final field holds
            // the brightest level reachable from any source.
            int i = queue.poll(), l = light[i];
            if (l <= 1) continue;
            int x = i % NX + X0, z = (i / NX) % NZ + Z0, y = i / (NX * NZ) + Y0;
            for (int[] d : dirs) {
                int nx = x + d[0], ny = y + d[1], nz = z + d[2];
                if (!inBox(nx, ny, nz)) continue;
                int j = idx(nx, ny, nz);
                if (damp[j] >= 15) continue;
                // From level 15, a clear neighbour gets 14 and one with dampening 3 gets 12.
                int v = l - Math.max(1, damp[j]);
                if (v > light[j]) { light[j] = v; queue.add(j); }
            }
        }
    }

    // Runs the planner against the live level, relative to origin.
    public static int light(ServerLevel level, BlockPos origin) {
        // One mutable position is shared by all callbacks; at() moves it, so every method calls
        // at() before passing m on to a shape or support query.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        return light(new Grid() {
            private BlockState at(int x, int y, int z) {
                return level.getBlockState(m.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
            }
            public int emission(int x, int y, int z) { return at(x, y, z).getLightEmission(); }
            public int dampening(int x, int y, int z) { return at(x, y, z).getLightDampening(); }
            public boolean empty(int x, int y, int z) { return at(x, y, z).isAir(); }

            public boolean passable(int x, int y, int z) {
                BlockState s = at(x, y, z);
                if (s.isAir()) return true;
                VoxelShape shape = s.getCollisionShape(level, m);
                // Blocks whose collision top is at most 0.2 of a block high still count as
                // passable.
                return shape.isEmpty() || shape.max(Direction.Axis.Y) <= 0.2; // rug, trim
            }

            public boolean floor(int x, int y, int z) {
                BlockState s = at(x, y, z);
                return !s.isAir() && !s.getCollisionShape(level, m).isEmpty();
            }

            public boolean holds(int x, int y, int z) {
                at(x, y, z); // moves m to the position checked below
                // Requires the block's underside to support something hung from its centre.
                return Block.canSupportCenter(level, m, Direction.DOWN);
            }

            public void put(int x, int y, int z, String b) {
                // Flag 3 makes the placement update neighbours and notify clients.
                level.setBlock(m.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z),
                        PlanCanvas.parse(b), 3);
            }
        });
    }

}
