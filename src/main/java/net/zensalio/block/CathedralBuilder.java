package net.zensalio.block;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.zensalio.ModRegistry;
import net.zensalio.entity.TheWatcher;
import net.zensalio.worldgen.CathedralDepths;
import net.zensalio.worldgen.PlanCanvas;
import net.zensalio.worldgen.SurfaceSite;

/**
 * Hand-composes the cathedral: a walled graveyard with graves, dead trees and
 * two crypts, the nave with its gabled roof, two flanking towers with spires,
 * and the interior with pillars, pews, hanging lanterns and the reliquary altar.
 *
 * <p>Coordinates are {@code o + (x, y, z)}: x left-right, y up, z front to back.
 * The nave spans x = -HALF_W..HALF_W and z = 0..LENGTH, with side walls
 * {@code WALL_H} high; the floor is y = 0.</p>
 *
 * <p>Every block is collected into one plan, then applied at a bounded rate
 * from a server-tick queue so the build does not stall a tick. Once the queue
 * finishes, the watcher is spawned and the depths are added.</p>
 */
public final class CathedralBuilder {

    /** The nave spans x = -HALF_W..HALF_W. */
    public static final int HALF_W = 10;
    /** Nave runs z = 0..LENGTH. */
    public static final int LENGTH = 46;
    /** Side wall height (y = 0..WALL_H - 1; interior floor is y=0). */
    public static final int WALL_H = 13;
    /** Walled graveyard yard half-width (x) and extent (z, relative to the nave). */
    public static final int YARD_X = 28;
    public static final int YARD_FRONT = 26; // z = -26: front yard wall with the gate
    public static final int YARD_BACK = 14;  // rear yard wall sits this far behind the nave
    /** Clearing reaches up to y = CLEAR_UP. */
    public static final int CLEAR_UP = 44;
    /** Height of the tower shafts below the spires. */
    private static final int TOWER_H = 27;

    private CathedralBuilder() {}

    /** z of the reliquary altar inside the nave. */
    public static final int RELIQUARY_Z = 38;

    /** Vanilla block by id, or {@code fallback} if it is missing. */
    public static Block vanilla(String id, Block fallback) {
        Block b = BuiltInRegistries.BLOCK.getValue(
                Identifier.fromNamespaceAndPath("minecraft", id));
        // The defaulted block registry answers an unknown id with air rather than null. Air is
        // therefore treated as missing too, and asking for "air" yields the fallback.
        return b == null || b == Blocks.AIR ? fallback : b;
    }

    /** Head pedestal offsets (x, z) around the reliquary. */
    public static final int[][] PEDESTALS = {
            {-4, 3}, {-2, 3}, {0, 3}, {2, 3}, {4, 3},       // row behind the reliquary
            {-4, 0}, {-2, 0}, {2, 0}, {4, 0}                 // row beside the reliquary
    };

    /** UPDATE_CLIENTS (2) | UPDATE_KNOWN_SHAPE (16): no neighbour updates during the fill. */
    public static final int BUILD_FLAGS = 2 | 16;

    // --- deferred build queue (jobs are applied one after another) ---

    private static final class Job {
        final ServerLevel level;
        final List<BlockPos> pos = new ArrayList<>();
        final List<BlockState> state = new ArrayList<>();
        final Runnable done;
        int next;

        Job(ServerLevel level, Map<BlockPos, BlockState> plan, Runnable done) {
            this.level = level;
            // Copies the plan into two parallel lists in the map's iteration order, so later
            // changes to the map do not reach the job. For the LinkedHashMap plan, that order
            // follows each position's first insertion, while the state is the last one written.
            plan.forEach((p, s) -> { pos.add(p); state.add(s); });
            this.done = done;
        }
    }

    private static final Deque<Job> JOBS = new ArrayDeque<>();
    /** Blocks placed per tick. Bounded so a big church does not stall a tick. */
    private static final int PER_TICK = 6000;

    /** Register the per-tick applier once. */
    public static void register() {
        // Each call adds another listener, and each listener advances the queue once per tick, so
        // this must run only once.
        ServerTickEvents.END_SERVER_TICK.register(server -> tickJobs());
    }

    private static void tickJobs() {
        Job job = JOBS.peek();
        if (job == null) return;
        // Only the head job advances, by at most PER_TICK blocks per tick. For example, a
        // 15,000-block plan takes three ticks (6,000, 6,000, then 3,000). An empty plan finishes
        // on its first tick.
        int end = Math.min(job.pos.size(), job.next + PER_TICK);
        for (int i = job.next; i < end; i++) {
            job.level.setBlock(job.pos.get(i), job.state.get(i), BUILD_FLAGS);
        }
        job.next = end;
        if (end >= job.pos.size()) {
            // The job is removed before done runs. A job queued from inside done therefore goes
            // behind the others, and if done throws, this job is already gone.
            JOBS.poll();
            job.done.run();
        }
    }

    /** Drop any unfinished build (server stop / world change). */
    public static void clearJobs() {
        // Dropped jobs never run their done callback, so neither the watcher nor the depths are
        // added for them.
        JOBS.clear();
    }

    /**
     * Queue a pre-built {@code pos -> state} plan for deferred {@code
     * setBlock(BUILD_FLAGS)} application; {@code done} runs once every block
     * has been placed.
     */
    public static void enqueue(ServerLevel level, Map<BlockPos, BlockState> plan, Runnable done) {
        JOBS.add(new Job(level, plan, done));
    }

    // --- plan: every block is emitted into one map, applied in insertion order ---

    /** Build handle: relative coordinates translated to world positions and collected into the plan. */
    private static final class Plan {
        final ServerLevel level;
        final BlockPos o;
        final RandomSource random;
        /**
         * A repeated put replaces the state but keeps the position's original slot. A cell cleared
         * to air in clearAndGround is therefore placed in that early slot, carrying whatever the
         * last pass wrote there.
         */
        final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

        Plan(ServerLevel level, BlockPos o, RandomSource random) {
            this.level = level;
            this.o = o;
            this.random = random;
        }

        void put(int x, int y, int z, BlockState s) {
            blocks.put(o.offset(x, y, z), s);
        }

        void put(int x, int y, int z, Block b) {
            put(x, y, z, b.defaultBlockState());
        }

        /** What will be at this relative cell once fill has run: the plan first, else world state. */
        BlockState at(int x, int y, int z) {
            BlockPos p = o.offset(x, y, z);
            BlockState planned = blocks.get(p);
            // Cells cleared in clearAndGround are planned as air, so this reports them as air even
            // while the world still holds the old block.
            return planned != null ? planned : level.getBlockState(p);
        }

        boolean chance(int in) {
            // True with probability 1/in; in must be positive.
            return random.nextInt(in) == 0;
        }
    }

    private static BlockState stairs(Block b, Direction facing, boolean top) {
        return b.defaultBlockState()
                .setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, top ? Half.TOP : Half.BOTTOM);
    }

    private static BlockState slab(Block b, boolean top) {
        return b.defaultBlockState().setValue(SlabBlock.TYPE, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    /** A hollow pillar oriented along {@code axis}. */
    private static BlockState pillar(Direction.Axis axis) {
        return ModRegistry.HOLLOW_PILLAR.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);
    }

    /** Weathered brick: mostly hollow brick, with some cracked and a few bloodied ones. */
    private static Block wallBrick(Plan p) {
        // 1 in 14 bricks is bloodied, 2 in 14 are cracked, and 11 in 14 are plain.
        int r = p.random.nextInt(14);
        return r == 0 ? ModRegistry.BLOODIED_HOLLOW_STONE_BRICKS.get()
                : r < 3 ? ModRegistry.CRACKED_HOLLOW_STONE_BRICKS.get()
                : ModRegistry.HOLLOW_STONE_BRICKS.get();
    }

    public static void build(ServerLevel level, BlockPos entrance, RandomSource random) {
        Plan p = new Plan(level, entrance, random);

        // Order matters. Clearing comes first so every later pass overwrites its air entries, and
        // decay comes last because it reads the finished plan through at() to find cells that are
        // still empty.
        clearAndGround(p);
        graveyard(p);
        cathedral(p);
        towers(p);
        interior(p);
        decay(p);

        // Once the fill is applied: join up the plan, spawn the watcher, then add the depths.
        // The origin is copied because the callback runs ticks later.
        BlockPos o = entrance.immutable();
        JOBS.add(new Job(level, p.blocks, () -> {
            PlanCanvas.joinUp(level, p.blocks);
            TheWatcher watcher = ModRegistry.THE_WATCHER.get()
                    .create(level, EntitySpawnReason.STRUCTURE);
            // If no entity is created, nothing is spawned, but the depths are still added.
            if (watcher != null) {
                // Hangs below the roof ridge, halfway down the nave, facing the door.
                double ceiling = o.getY() + WALL_H + HALF_W - 1;
                watcher.snapTo(o.getX() + 0.5, ceiling - 2.7,
                        o.getZ() + LENGTH / 2 + 0.5, 180f, 0f);
                watcher.setAction(6);
                level.addFreshEntity(watcher);
            }
            CathedralDepths.after(level, o);
        }));
    }

    private static void clearAndGround(Plan p) {
        Block soil = ModRegistry.GRAVE_SOIL.get();
        // Clear the whole yard (everything but bedrock) and lay new ground.
        for (int x = -(YARD_X + 1); x <= YARD_X + 1; x++) {
            for (int z = -(YARD_FRONT + 1); z <= LENGTH + YARD_BACK + 1; z++) {
                for (int y = 0; y <= CLEAR_UP; y++) {
                    BlockState s = p.level.getBlockState(p.o.offset(x, y, z));
                    // Only non-air cells are planned as air, which keeps already empty cells out
                    // of the plan; bedrock is left in place.
                    if (!s.isAir() && !s.is(Blocks.BEDROCK)) p.put(x, y, z, Blocks.AIR);
                }
                // grass top, with patches of podzol, coarse dirt, gravel and grave soil
                double n = Math.sin(x * 0.37 + z * 0.11) + Math.sin(z * 0.29 - x * 0.07) * 0.8;
                // Drawn for every column, even where the noise decides, so the random sequence
                // does not depend on n. Otherwise the split is 8% grave soil, 4% gravel, 8% coarse
                // dirt and 80% grass.
                int r = p.random.nextInt(100);
                Block top = n > 1.1 ? Blocks.PODZOL : n < -1.2 ? Blocks.COARSE_DIRT
                        : r < 8 ? soil : r < 12 ? Blocks.GRAVEL : r < 20 ? Blocks.COARSE_DIRT
                        : Blocks.GRASS_BLOCK;
                p.put(x, -1, z, top);
                for (int d = 2; d <= 12; d++) {
                    // Fill down until solid ground (leaves and logs don't count).
                    BlockState below = p.level.getBlockState(p.o.offset(x, -d, z));
                    if (below.isSolid() && !below.is(BlockTags.LEAVES) && !below.is(BlockTags.LOGS)) break;
                    // Fills at most 11 cells below the new top: dirt at depths 2 and 3, stone
                    // beneath. It stops at the first solid block that is neither leaves nor logs.
                    p.put(x, -d, z, d <= 3 ? Blocks.DIRT : Blocks.STONE);
                }
            }
        }
        // Surface clutter across the whole yard.
        SurfaceSite.Footprint yard = new SurfaceSite.Footprint(YARD_X + 1,
                -(YARD_FRONT + 1), LENGTH + YARD_BACK + 1);
        // Added after the ground, so clutter entries replace any planned state at the same cells.
        p.blocks.putAll(SurfaceSite.clutter(p.level, p.o, yard, CLEAR_UP, 8));
    }

    /** Area around the church kept free of graves and trees. */
    private static boolean nearCathedral(int x, int z) {
        // Covers x from -15 to 15 and z from -6 to LENGTH + 4.
        return Math.abs(x) <= HALF_W + 5 && z >= -6 && z <= LENGTH + 4;
    }

    private static boolean onPath(int x, int z) {
        return Math.abs(x) <= 3 && z < -2; // walkway from the front gate to the porch
    }

    /** Crypt centres (x, z). */
    private static int[][] crypts() {
        return new int[][]{{-22, 14}, {22, 30}};
    }

    private static boolean inCrypt(int x, int z) {
        for (int[] c : crypts()) if (Math.abs(x - c[0]) <= 5 && Math.abs(z - c[1]) <= 6) return true;
        return false;
    }

    /**
     * The walled yard: a hollow-brick perimeter with posts, a gate flanked by
     * pillar-and-skull gateposts, a tiled walkway to the church, graves, a
     * handful of dead trees and two crypts.
     */
    private static void graveyard(Plan p) {
        Block wall = ModRegistry.HOLLOW_BRICK_WALL.get();
        int zBack = LENGTH + YARD_BACK;

        // Perimeter: front and back walls (with the gate gap in the front), then the side walls;
        // every sixth cell is a post.
        for (int x = -YARD_X; x <= YARD_X; x++) {
            for (int z : new int[]{-YARD_FRONT, zBack}) {
                // The gap is five cells wide (|x| <= 2). x = 0 would be a post, but the gate test
                // returns first.
                yardWall(p, x, z, wall, z == -YARD_FRONT && Math.abs(x) <= 2, x % 6 == 0);
            }
        }
        // The side walls run after the front and back walls, so they decide the four corner cells.
        // Java's % keeps negative multiples of 6 at zero, so the front and back posts are
        // symmetric about x = 0.
        for (int z = -YARD_FRONT; z <= zBack; z++) {
            for (int x : new int[]{-YARD_X, YARD_X}) {
                yardWall(p, x, z, wall, false, (z + YARD_FRONT) % 6 == 0);
            }
        }
        // Gateposts: pillars topped with skulls.
        for (int x : new int[]{-3, 3}) {
            // Written after the front wall, so the pillars replace the wall cells at x = ±3.
            for (int y = 0; y <= 4; y++) p.put(x, y, -YARD_FRONT, pillar(Direction.Axis.Y));
            p.put(x, 5, -YARD_FRONT, Blocks.SKELETON_SKULL);
        }

        // Walkway from the gate to the porch: mostly hollow tiles, with cracks, gravel and dirt,
        // and some blood on top.
        for (int z = -YARD_FRONT; z < -2; z++) {
            for (int x = -2; x <= 2; x++) {
                int r = p.random.nextInt(10);
                p.put(x, -1, z, r < 5 ? ModRegistry.HOLLOW_TILES.get()
                        : r < 7 ? ModRegistry.CRACKED_HOLLOW_STONE_BRICKS.get()
                        : r < 9 ? Blocks.GRAVEL : Blocks.COARSE_DIRT);
                if (p.chance(9)) p.put(x, 0, z, ModRegistry.BLOOD_SPLATTER.get());
            }
        }

        // Graves on a 3 x 4 grid, with random gaps.
        for (int z = -23; z <= zBack - 4; z += 4) {
            for (int x = -25; x <= 25; x += 3) {
                if (nearCathedral(x, z) || nearCathedral(x, z + 2)) continue; // keep the church clear
                if (onPath(x, z) || onPath(x, z + 2)) continue;               // walkway stays open
                if (inCrypt(x, z) || inCrypt(x, z + 2)) continue;
                // Drawn only for cells that pass the filters above.
                if (p.chance(6)) continue;                                    // random gaps
                grave(p, x, z);
            }
        }

        // A few dead trees.
        for (int i = 0; i < 9; i++) {
            // Gives x in -25..24 and z in -23..56, inside the yard walls. Rejected picks are not
            // retried, so fewer than nine trees may stand.
            int x = p.random.nextInt(YARD_X * 2 - 6) - YARD_X + 3;
            int z = p.random.nextInt(YARD_FRONT + zBack - 6) - YARD_FRONT + 3;
            if (nearCathedral(x, z) || onPath(x, z) || inCrypt(x, z)) continue;
            deadTree(p, x, z);
        }

        // Crypts are written after graves and trees, so they overwrite anything those left in
        // their footprint.
        for (int[] c : crypts()) crypt(p, c[0], c[1]);
    }

    /** One graveyard wall cell; gate cells are left open. */
    private static void yardWall(Plan p, int x, int z, Block wall, boolean gate, boolean post) {
        if (gate) return;
        if (post) {
            // Post: pillar to y=2, topped with a skull or a soul lantern.
            for (int y = 0; y <= 2; y++) p.put(x, y, z, pillar(Direction.Axis.Y));
            // One post in three gets a skull; the rest get a soul lantern.
            p.put(x, 3, z, p.chance(3) ? Blocks.SKELETON_SKULL.defaultBlockState() : Blocks.SOUL_LANTERN.defaultBlockState());
            return;
        }
        // Now and then a single hollow stone block breaks the wall.
        if (p.chance(12)) { p.put(x, 0, z, ModRegistry.HOLLOW_STONE.get()); return; }
        p.put(x, 0, z, wall);
        if (!p.chance(5)) p.put(x, 1, z, wall); // dented crown
    }

    /** One grave: a marker over grave soil, or an open grave with bones in it. */
    private static void grave(Plan p, int x, int z) {
        boolean cross = p.chance(4); // a few crosses among the gravestones
        Block marker = cross ? ModRegistry.GRAVE_CROSS.get() : ModRegistry.GRAVESTONE.get();
        // 0 gives an open grave, 1..5 give one offering each, and 6..9 give a bare grave; each
        // value has one chance in ten.
        int roll = p.random.nextInt(10);

        // ~10% open grave: a pit with grave soil at the bottom and a bone block or skull
        if (roll == 0) {
            for (int dz = 1; dz <= 2; dz++) {
                p.put(x, -1, z + dz, Blocks.AIR);
                p.put(x, -2, z + dz, Blocks.AIR);
                p.put(x, -3, z + dz, ModRegistry.GRAVE_SOIL.get());
            }
            // Replaces the air just planned at y = -2 over the far cell, leaving the bone or skull
            // in the pit.
            p.put(x, -2, z + 2, p.chance(2) ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.SKELETON_SKULL.defaultBlockState());
            p.put(x + 1, 0, z + 1, ModRegistry.BLOOD_SPLATTER.get());
            p.put(x, 0, z, marker.defaultBlockState().setValue(GraveMarkerBlock.FACING, Direction.NORTH));
            return;
        }

        // Marker at the head, facing north, with two cells of grave soil behind it and
        // sometimes an offering.
        p.put(x, 0, z, marker.defaultBlockState().setValue(GraveMarkerBlock.FACING, Direction.NORTH));
        p.put(x, -1, z + 1, ModRegistry.GRAVE_SOIL.get());
        p.put(x, -1, z + 2, ModRegistry.GRAVE_SOIL.get());
        if (roll == 1) p.put(x, 0, z + 1, Blocks.CANDLE);
        else if (roll == 2) p.put(x, 0, z + 2, Blocks.WITHER_ROSE);
        else if (roll == 3) p.put(x, 0, z + 1, ModRegistry.BLOOD_SPLATTER.get());
        else if (roll == 4) p.put(x, 0, z + 2, Blocks.SKELETON_SKULL);
        else if (roll == 5) p.put(x, 0, z + 1, Blocks.COBWEB);
    }

    /** A dead tree: dark-oak trunk with bare branches, standing on coarse dirt. */
    private static void deadTree(Plan p, int x, int z) {
        Block log = Blocks.DARK_OAK_LOG;
        // The trunk is 5..8 high. There are two to four branches, each starting between h - 3 and
        // h - 1 and 2 or 3 cells long; for example, h = 5 gives branch heights 2..4.
        int h = 5 + p.random.nextInt(4);
        for (int y = 0; y < h; y++) p.put(x, y, z, log);
        p.put(x, -1, z, Blocks.COARSE_DIRT);

        Direction[] dirs = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        int branches = 2 + p.random.nextInt(3);
        for (int b = 0; b < branches; b++) {
            Direction d = dirs[p.random.nextInt(4)];
            int y = h - 3 + p.random.nextInt(3);
            int len = 2 + p.random.nextInt(2);
            int bx = x;
            int bz = z;
            for (int i = 1; i <= len; i++) {
                bx += d.getStepX();
                bz += d.getStepZ();
                // The first branch cell sits at y, and every later one at y + 1.
                int by = y + (i > 1 ? 1 : 0); // branches rise as they leave
                p.put(bx, by, bz, log.defaultBlockState().setValue(RotatedPillarBlock.AXIS, d.getAxis()));
                if (i == len && p.chance(2)) { // a lantern hanging on a chain from the branch end
                    p.put(bx, by - 1, bz, Blocks.IRON_CHAIN);
                    p.put(bx, by - 2, bz, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
                }
            }
        }
    }

    /**
     * One crypt: a 7 x 9 room with pillar corners, a barred door facing the
     * middle of the yard, a stepped roof, an ossuary wall at the back and a
     * stone plinth with candles in the middle.
     */
    private static void crypt(Plan p, int cx, int cz) {
        // dir is +1 for the crypt at negative x and -1 for the other. The door is on x = 3 * dir,
        // and the ossuary wall on x = -2 * dir, the interior column opposite it.
        int dir = cx < 0 ? 1 : -1; // the door faces the middle of the yard
        for (int x = -3; x <= 3; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean edgeX = Math.abs(x) == 3;
                boolean edgeZ = Math.abs(z) == 4;
                p.put(cx + x, -1, cz + z, ModRegistry.HOLLOW_TILES.get());
                for (int y = 0; y <= 4; y++) {
                    if (edgeX && edgeZ) p.put(cx + x, y, cz + z, pillar(Direction.Axis.Y));
                    else if (!edgeX && !edgeZ) p.put(cx + x, y, cz + z, Blocks.AIR);
                    else {
                        // A 3 by 3 opening (z -1..1, y 0..2) filled with iron bars, or with
                        // cobwebs if bars are missing.
                        boolean door = x == 3 * dir && Math.abs(z) <= 1 && y <= 2;
                        // walls: weathered brick, with some ossuary bricks in the middle course of the long walls
                        p.put(cx + x, y, cz + z, door ? vanilla("iron_bars", Blocks.COBWEB).defaultBlockState()
                                : (y == 2 && !edgeX && p.chance(3) ? ModRegistry.OSSUARY_BRICKS.get() : wallBrick(p)).defaultBlockState());
                    }
                }
                // stepped roof: bricks with a slab rim, and a ridge on top
                p.put(cx + x, 5, cz + z, Math.abs(x) <= 2 ? ModRegistry.HOLLOW_STONE_BRICKS.get().defaultBlockState() : slab(ModRegistry.HOLLOW_BRICK_SLAB.get(), false));
                // At y 5, bricks for |x| <= 2 with a slab rim at |x| = 3; at y 6, a brick ridge at
                // x = 0 flanked by slabs.
                if (Math.abs(x) <= 1) p.put(cx + x, 6, cz + z, x == 0 ? ModRegistry.HOLLOW_STONE_BRICKS.get().defaultBlockState() : slab(ModRegistry.HOLLOW_BRICK_SLAB.get(), false));
            }
        }
        // ossuary wall at the back; the plinth at the room's centre
        for (int z = -3; z <= 3; z++) for (int y = 0; y <= 3; y++) p.put(cx - 2 * dir, y, cz + z, ModRegistry.OSSUARY_BRICKS.get());
        for (int z = -1; z <= 1; z++) { p.put(cx, 0, cz + z, ModRegistry.HOLLOW_STONE.get()); p.put(cx, 1, cz + z, slab(ModRegistry.HOLLOW_BRICK_SLAB.get(), false)); }
        p.put(cx, 2, cz - 1, Blocks.CANDLE); p.put(cx, 2, cz + 1, Blocks.CANDLE);
        p.put(cx + dir, 0, cz + 2, ModRegistry.BLOOD_SPLATTER.get());
        p.put(cx + dir, 0, cz - 2, Blocks.SKELETON_SKULL);
    }

    // The nave: floor and foundation, side walls with pillar bays, lancet windows and
    // buttresses, a gabled roof, the front wall with door and rose window, the back wall
    // with its window, and a step up at the porch.
    private static void cathedral(Plan p) {
        // floor, slightly cracked, on a hollow-stone foundation
        for (int x = -HALF_W; x <= HALF_W; x++) {
            for (int z = 0; z <= LENGTH; z++) {
                p.put(x, -1, z, p.chance(6) ? ModRegistry.CRACKED_HOLLOW_STONE_BRICKS.get() : ModRegistry.HOLLOW_TILES.get());
                for (int d = 2; d <= 4; d++) p.put(x, -d, z, ModRegistry.HOLLOW_STONE.get());
            }
        }

        // side walls: 6-block bays between pillars, each with a lancet window
        for (int side = -1; side <= 1; side += 2) {
            int x = side * HALF_W;
            for (int z = 0; z <= LENGTH; z++) {
                // Pillars stand at z = 0, 6, .., 42. Windows fill m 2..4 at y 3..9, plus one
                // pointed cell at m = 3, y = 10.
                int m = z % 6;
                for (int y = 0; y < WALL_H; y++) {
                    BlockState s;
                    if (m == 0) s = pillar(Direction.Axis.Y); // bay pillar
                    else if (((m == 2 || m == 3 || m == 4) && y >= 3 && y <= 9) || (m == 3 && y == 10)) {
                        s = ModRegistry.CATHEDRAL_GLASS.get().defaultBlockState(); // lancet window with a pointed top
                    } else {
                        s = wallBrick(p).defaultBlockState();
                    }
                    p.put(x, y, z, s);
                }
                // Buttress outside each inner bay pillar: three steps (10/6/3 high) capped with stairs.
                if (m == 0 && z > 0 && z < LENGTH) {
                    // Each pair is {distance out from the wall, height}. For example, at x = -10
                    // the first step is bricks at x = -11, y 0..9, with a stair at y = 10 facing
                    // the wall.
                    int[][] steps = {{1, 10}, {2, 6}, {3, 3}};
                    for (int[] st : steps) {
                        for (int y = 0; y < st[1]; y++) p.put(x + side * st[0], y, z, ModRegistry.HOLLOW_STONE_BRICKS.get());
                        p.put(x + side * st[0], st[1], z, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), side < 0 ? Direction.EAST : Direction.WEST, false));
                    }
                }
            }
        }

        // Gabled roof: stair courses stepping in from the walls, backed by bricks, up to a
        // brick ridge with a wall on top. A few stair cells away from the gable ends are left out.
        for (int k = 0; k <= HALF_W; k++) {
            int y = WALL_H + k;
            for (int z = -1; z <= LENGTH + 1; z++) {
                if (k == HALF_W) {
                    p.put(0, y, z, ModRegistry.HOLLOW_STONE_BRICKS.get());
                    p.put(0, y + 1, z, ModRegistry.HOLLOW_BRICK_WALL.get());
                } else {
                    for (int side = -1; side <= 1; side += 2) {
                        // k = 0 puts the stair at |x| = 11, one outside the wall, backed by a
                        // brick at |x| = 10. Each course moves one in and one up, until k = HALF_W
                        // leaves only the ridge brick at y = 23 with a wall at y = 24.
                        int x = side * (HALF_W + 1 - k);
                        // The chance is drawn for every cell first, so the random sequence is the
                        // same near the gable ends. Elsewhere, one stair in 40 is skipped.
                        if (!p.chance(40) || z <= 3 || z >= LENGTH - 3) {
                            p.put(x, y, z, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), side < 0 ? Direction.EAST : Direction.WEST, false));
                            p.put(x + (side < 0 ? 1 : -1), y, z, ModRegistry.HOLLOW_STONE_BRICKS.get());
                        }
                    }
                }
            }
        }
        // Front and back walls up to the roof line. The front has the door and a rose window
        // (glass with brick spokes and centre, framed by a pillar ring); the back has a tall
        // window and ossuary bricks low down.
        for (int x = -HALF_W; x <= HALF_W; x++) {
            for (int y = 0; y < WALL_H + HALF_W; y++) {
                // Keeps the gable one block under the roof stair at the same x; for example, |x| =
                // 4 stops at y = 19, with the stair at y = 20.
                if (y < WALL_H + (HALF_W - Math.abs(x)) + 1) { // only below the local roof pitch
                    // door: 5 wide and 6 high, narrowing to a pointed top at y=7
                    boolean door = (Math.abs(x) <= 2 && y <= 5) || (Math.abs(x) <= 1 && y == 6) || (x == 0 && y == 7);
                    // The rose is centred at y = 14: glass and brick spokes within 4.6, and a
                    // pillar ring out to 5.6. Its lowest cell (y = 9) therefore stays above the
                    // door tip at y = 7.
                    double rose = Math.hypot(x, y - 14.0);
                    BlockState front;
                    if (door) front = Blocks.AIR.defaultBlockState();
                    else if (rose <= 4.6) {
                        // Spokes lie on x = 0, on y = 14 and on both diagonals, eight in all.
                        boolean spoke = Math.abs(x) <= 0 || Math.abs(y - 14) <= 0 || Math.abs(Math.abs(x) - Math.abs(y - 14)) == 0;
                        front = rose <= 1.2 || (spoke && rose > 1.2) ? ModRegistry.HOLLOW_STONE_BRICKS.get().defaultBlockState()
                                : ModRegistry.CATHEDRAL_GLASS.get().defaultBlockState();
                    }
                    else if (rose <= 5.6) front = pillar(Direction.Axis.Z); // rose window frame
                    else front = wallBrick(p).defaultBlockState();
                    p.put(x, y, 0, front);
                    // The back window is 5 wide for y 9..17, with a 3-wide cell at y 18. Below y
                    // 9, the middle thirteen columns are ossuary bricks.
                    boolean backWindow = (Math.abs(x) <= 2 && y >= 9 && y <= 17)
                            || (Math.abs(x) <= 1 && y == 18);
                    p.put(x, y, LENGTH, backWindow ? ModRegistry.CATHEDRAL_GLASS.get().defaultBlockState() :
                            (y < 9 && Math.abs(x) <= 6 ? ModRegistry.OSSUARY_BRICKS.get() : wallBrick(p)).defaultBlockState());
                }
            }
        }
        // porch: tiles and a stair step in front of the door
        for (int x = -3; x <= 3; x++) {
            p.put(x, -1, -1, ModRegistry.HOLLOW_TILES.get());
            // The step faces south, so it climbs toward the door; the walkway stops at z = -3.
            p.put(x, -1, -2, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, false));
        }
    }

    // --- facade towers, spires, belfry ---
    //
    // Two 5x5 towers centred on the front corners of the nave, each topped with a stepped
    // spire, a wall finial and a skull.

    private static void towers(Plan p) {
        for (int side = -1; side <= 1; side += 2) {
            // Towers run after cathedral(), so their walls, shaft air and foundation replace the
            // nave cells they overlap at |x| 8..10 and z 0..1.
            int cx = side * HALF_W; // tower centreline on the side wall
            int cz = -1;            // just in front of the front wall

            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    // 5x5 footprint: pillar corners, brick walls, a hollow shaft with a plank floor at y=19.
                    boolean corner = Math.abs(x) == 2 && Math.abs(z) == 2;
                    boolean edge = Math.abs(x) == 2 || Math.abs(z) == 2;
                    p.put(cx + x, -1, cz + z, ModRegistry.HOLLOW_STONE.get()); // foundation
                    for (int y = 0; y < TOWER_H; y++) {
                        BlockState s;
                        if (corner) s = pillar(Direction.Axis.Y);
                        else if (edge) {
                            // belfry openings with bars near the top; glass slits every 6 blocks below
                            boolean belfry = y >= 20 && y <= 23 && (x == 0 || z == 0);
                            // Slits fall at y 3, 9, 15 and 21; at 21 the belfry test wins.
                            boolean slit = y % 6 == 3 && (x == 0 || z == 0);
                            s = belfry ? vanilla("iron_bars", Blocks.COBWEB).defaultBlockState()
                                    : slit ? ModRegistry.CATHEDRAL_GLASS.get().defaultBlockState()
                                    : wallBrick(p).defaultBlockState();
                        }
                        else s = y == 19 ? ModRegistry.ROTTEN_PLANKS.get().defaultBlockState() : Blocks.AIR.defaultBlockState();
                        p.put(cx + x, y, cz + z, s);
                    }
                }
            }

            // spire: stepped tiers, capped with a wall finial and a skull.
            for (int k = 0; k <= 3; k++) {
                // Tiers start at y 27, 29, 31 and 33, each a brick rim with slabs one above; the
                // tier centres stay open.
                int r = 2 - k / 2; // 2,2,1,1
                int y = TOWER_H + k * 2;
                for (int x = -r; x <= r; x++) {
                    for (int z = -r; z <= r; z++) {
                        boolean rim = Math.abs(x) == r || Math.abs(z) == r;
                        if (rim || r == 0) {
                            p.put(cx + x, y, cz + z, ModRegistry.HOLLOW_STONE_BRICKS.get());
                            p.put(cx + x, y + 1, cz + z, r == 0 ? ModRegistry.HOLLOW_BRICK_WALL.get().defaultBlockState() : slab(ModRegistry.HOLLOW_BRICK_SLAB.get(), false));
                        }
                    }
                }
            }
            p.put(cx, 35, cz, ModRegistry.HOLLOW_BRICK_WALL.get());
            p.put(cx, 36, cz, Blocks.SKELETON_SKULL);

            // The right tower has a bell in the belfry at y=20.
            if (side > 0) p.put(cx, 20, cz, Blocks.BELL);
        }
    }

    // ============================================================
    //  INTERIOR: arcade, mezzanine, altar, reliquary
    // ============================================================

    /**
     * Pillar rows with a walkway on top, stair balustrades, red-carpet aisle,
     * rotten-plank pews, hanging soul lanterns, and the raised altar area with
     * the reliquary, head pedestals and candles.
     */
    private static void interior(Plan p) {
        // pillar rows at x=±5, every 6 blocks, stopping short of the altar
        for (int side = -1; side <= 1; side += 2) {
            int x = side * 5;
            // Pillars stand at z = 6, 12, .., 30; none at 36, which would be past the altar step
            // at z = 35.
            for (int z = 6; z <= 34; z += 6) {
                // pillar from the floor up to y=11
                for (int y = 0; y < 12; y++) p.put(x, y, z, pillar(Direction.Axis.Y));
                // walkway on top of the pillars
                for (int dz = 1; dz <= 5; dz++) {
                    // Walkway cells run from z + 1 to z + 5, clipped at z = 34, making one
                    // continuous run from z = 7 to 34.
                    if (z + dz <= 34) p.put(x, 11, z + dz, ModRegistry.HOLLOW_STONE_BRICKS.get());
                }
                // upside-down stairs under the walkway beside each pillar, forming arches
                if (z + 6 <= 34) {
                    p.put(x, 10, z + 1, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.NORTH, true));
                    p.put(x, 10, z + 5, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, true));
                }
            }
        }

        // carpet down the aisle, with gaps
        Block carpet = vanilla("red_carpet", Blocks.AIR);
        for (int z = 1; z <= 34; z++) {
            for (int x = -1; x <= 1; x++) {
                if (!p.chance(5)) p.put(x, 0, z, carpet);
            }
        }

        // pews flanking the aisle, some rotted
        for (int z = 8; z <= 32; z += 3) {
            for (int side = -1; side <= 1; side += 2) {
                for (int x = 2; x <= 4; x++) {
                    // Inner pews are 5 in 6 stairs; otherwise half of them become a slab.
                    if (!p.chance(6)) p.put(side * x, 0, z, stairs(ModRegistry.ROTTEN_PLANK_STAIRS.get(), Direction.NORTH, false));
                    else if (p.chance(2)) p.put(side * x, 0, z, slab(ModRegistry.ROTTEN_PLANK_SLAB.get(), false));
                }
                for (int x = 6; x <= 8; x++) {
                    if (p.chance(3)) p.put(side * x, 0, z, stairs(ModRegistry.ROTTEN_PLANK_STAIRS.get(), Direction.NORTH, false));
                }
            }
        }

        // hanging soul lanterns on iron chains over the aisle
        int top = 22;
        for (int z = 9; z <= 36; z += 9) {
            for (int y = top; y > top - 5; y--) p.put(0, y, z, Blocks.IRON_CHAIN);
            p.put(0, top - 5, z, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        // raised altar area at the end of the nave, with a stair step at its front
        int front = 35;
        for (int x = -HALF_W + 1; x <= HALF_W - 1; x++) {
            for (int z = front; z < LENGTH; z++) {
                p.put(x, 0, z, z == front
                        ? stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, false)
                        : ModRegistry.HOLLOW_TILES.get().defaultBlockState());
            }
        }
        // the reliquary with its head pedestals around it
        BlockPos reliquary = new BlockPos(0, 1, RELIQUARY_Z);
        p.put(0, 1, RELIQUARY_Z, ModRegistry.HOLLOW_RELIQUARY.get());
        for (int[] q : PEDESTALS) p.put(reliquary.getX() + q[0], 1, reliquary.getZ() + q[1], ModRegistry.HEAD_PEDESTAL.get());
        for (int x : new int[]{-7, -6, 6, 7}) {
            p.put(x, 1, front + 2, Blocks.CANDLE);
            p.put(x, 1, front + 7, Blocks.CANDLE);
        }
        // a row of ossuary bricks against the back wall
        for (int x = -6; x <= 6; x++) {
            p.put(x, 1, LENGTH - 1, ModRegistry.OSSUARY_BRICKS.get());
        }
    }

    /** Cobwebs, bones and blood laid into empty cells of the finished plan. */
    private static void decay(Plan p) {
        // cobwebs in the open space of the nave
        for (int i = 0; i < 70; i++) {
            // Gives x in -9..9 (inside the walls), y 3..18 and z 1..45. A pick on a non-air cell
            // is dropped, not retried.
            int x = p.random.nextInt(HALF_W * 2 - 1) - HALF_W + 1;
            int y = 3 + p.random.nextInt(16);
            int z = 1 + p.random.nextInt(LENGTH - 1);
            if (p.at(x, y, z).isAir()) p.put(x, y, z, Blocks.COBWEB);
        }
        // bone blocks, skulls and loose stone on the floor
        for (int i = 0; i < 18; i++) {
            int x = p.random.nextInt(HALF_W * 2 - 1) - HALF_W + 1;
            // z 1..33 keeps to the floor in front of the altar step.
            int z = 1 + p.random.nextInt(33);
            if (p.at(x, 0, z).isAir()) {
                int r = p.random.nextInt(3);
                p.put(x, 0, z, r == 0 ? Blocks.BONE_BLOCK : r == 1 ? Blocks.SKELETON_SKULL : ModRegistry.HOLLOW_STONE.get());
            }
        }
        // scattered blood on the floor
        for (int i = 0; i < 40; i++) {
            int x = p.random.nextInt(HALF_W * 2 - 1) - HALF_W + 1;
            int z = 1 + p.random.nextInt(LENGTH - 2);
            if (p.at(x, 0, z).isAir()) p.put(x, 0, z, ModRegistry.BLOOD_SPLATTER.get());
        }
        // a wandering trail of blood from the yard up the aisle to the altar step
        int x = 0;
        // The trail starts at z = -24 on the walkway and ends at 34, just before the altar step.
        for (int z = -HALF_W * 2 - 4; z < 35; z++) {
            // On one step in three, x drifts by -1, 0 or +1, clamped to -1..1.
            if (p.chance(3)) x = Math.max(-1, Math.min(1, x + p.random.nextInt(3) - 1));
            // Blood may replace carpet, but no other planned block.
            if (!p.chance(3) && (p.at(x, 0, z).isAir() || p.at(x, 0, z).is(vanilla("red_carpet", Blocks.AIR)))) {
                p.put(x, 0, z, ModRegistry.BLOOD_SPLATTER.get());
            }
        }
    }
}
