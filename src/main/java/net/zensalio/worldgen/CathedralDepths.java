/*
 * Plans the lower cathedral and its upper additions as a map from world positions to block states,
 * then queues that map for building. after() guards against repeat runs, creates a Plan seeded
 * from the entrance position and calls the section builders in a fixed order. Every section writes
 * through Plan.put, which accepts a position only if the plan already holds it or ours() lets the
 * world block there be replaced, so later sections overwrite earlier ones. The completion callback
 * joins the blocks up, clears the in-progress mark, records the done key and furnishes the
 * cathedral. The public positions and cryptChest() locate fixtures placed here.
 */
package net.zensalio.worldgen;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.CathedralBlocks;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.event.CathedralEvents;
import net.zensalio.event.HauntState;

/**
 * The lower cathedral: the undercroft with its study, treasury, tomb gallery, ossuaries,
 * charnel chamber and saints' tomb, the stairs down to it, the crypt vaults, and above ground
 * the belfry, the organ loft and the confessionals.
 *
 * Everything is collected into a {@link Plan} and handed to {@link CathedralBuilder#enqueue};
 * once placed, the cathedral is marked done and furnished by {@link CathedralEvents}.
 */
public final class CathedralDepths {
    private CathedralDepths() {}

    /*--- Geometry, relative to the cathedral origin ---------------------------------------- */

    public static final int FLOOR = -9;      // undercroft floor
    public static final int VAULT_TOP = -3;  // top layer of the undercroft
    public static final int X_IN = 9;
    public static final int Z0 = 3;          // first row inside the undercroft
    public static final int Z1 = 44;         // last row inside the undercroft

    /*--- Positions other code looks up ---------------------------------------------------- */

    public static final int[] STUDY_LECTERN = {-6, -8, 6};
    public static final int[] STUDY_CHEST   = {-8, -8, 7};
    /**
     * Both treasury chests are at x = 9, one above the floor, on either side of the treasury
     * candles at z = 5.
     */
    public static final int[][] TREASURY_CHESTS = {{9, -8, 4}, {9, -8, 6}};
    /**
     * This chest lies below the undercroft floor, in the lower water layer of the charnel pool, so
     * bays() places it waterlogged.
     */
    public static final int[] CHARNEL_CHEST = {-8, -10, 24};
    /**
     * This is the foot of the saints' sarcophagus, on the raised tiles; it faces south, so its
     * head lies at z = 41.
     */
    public static final int[] SAINTS_TOMB   = {0, -7, 40};
    public static final int[] BELL          = {10, 20, -1};
    public static final int[] BELFRY_LECTERN = {11, 20, -2};
    /**
     * loft() places the organ just above the loft floor layer at y = 6, with its bench at z = 2
     * and pipes on row z = 1 either side.
     */
    public static final int[] ORGAN         = {0, 7, 1};
    /** {x, y, z} of the confessional screens. */
    public static final int[][] SCREENS = {{9, 1, 20}, {-9, 1, 20}};
    /** {x, z} centres of the crypt vaults. */
    public static final int[][] CRYPTS = {{-22, 14}, {22, 30}};
    /** Tile floor level of the crypt vaults. */
    public static final int VAULT_FLOOR = -7;

    /**
     * The entrance is packed into its long form, so each entrance position gets its own key;
     * after() checks this key before planning and records it once the build finishes.
     */
    public static String doneKey(BlockPos entrance) {
        return "cathedral.depths@" + entrance.asLong();
    }

    /** Is {@code p} inside this cathedral's bounds? */
    public static boolean inside(BlockPos o, Vec3 p) {
        // Bounds are relative to the origin and inclusive: x from -12 to 13, z from -3 to 47, y
        // from -12 to 25. For example, relative (0, -5, 20) is inside and x = 14 is not.
        double x = p.x - o.getX(), y = p.y - o.getY(), z = p.z - o.getZ();
        return x >= -12 && x <= 13 && z >= -3 && z <= 47 && y >= -12 && y <= 25;
    }

    /** Is {@code p} inside and below the church floor? */
    public static boolean below(BlockPos o, Vec3 p) {
        double y = p.y - o.getY();
        // Relative y must lie strictly between -12 and -1.5, which takes in the charnel pool
        // bottom at -11 and the ceiling layer at -2; y = -2 passes and y = -1 does not.
        return inside(o, p) && y < -1.5 && y > FLOOR - 3;
    }

    /**
     * Holds packed entrance positions whose plan is queued but whose build callback has not yet
     * run, so a second call cannot plan the same cathedral mid-build.
     */
    private static final Set<Long> RAISING = new HashSet<>();

    /** Plans the lower cathedral and queues it for building, once per entrance. */
    public static void after(ServerLevel level, BlockPos entrance) {
        // immutable() keeps the origin shared by the plan and the callback fixed even if the
        // caller passes a mutable position.
        BlockPos o = entrance.immutable();
        // add() returns false for an entrance already being raised, so this same call also marks
        // the entrance as in progress.
        if (HauntState.hasMoment(doneKey(o)) || !RAISING.add(o.asLong())) return;
        CathedralEvents.register(o);
        // Seeding from the entrance makes every random choice repeatable for that position only
        // while the sequence of draws stays the same; reordering the section calls or adding draws
        // shifts every later choice.
        Plan p = new Plan(level, o, RandomSource.create(o.asLong() ^ 0x5eedc0ffeeL));
        // Order matters: undercroft() lays the shell, floor and air first, and later sections
        // replace those entries, which Plan.put allows only because they are already in the map.
        undercroft(p);
        bays(p);
        saintsTomb(p);
        stairs(p);
        belfry(p);
        loft(p);
        confessionals(p);
        for (int[] c : CRYPTS) cryptVault(p, c[0], c[1]);
        // This callback runs when the builder finishes the queued blocks; only then is RAISING
        // cleared and the done key recorded, so a call during the build is stopped by RAISING and
        // a call afterwards by the key.
        CathedralBuilder.enqueue(level, p.blocks, () -> {
            PlanCanvas.joinUp(level, p.blocks);
            RAISING.remove(o.asLong());
            HauntState.moment(doneKey(o));
            CathedralEvents.furnish(level, o);
            ZensaLio.LOGGER.info("Static Hollow: the cathedral at {} has its undercroft, belfry and organ loft",
                o.toShortString());
        });
    }

    /** Adds the lower cathedral to a cathedral that was built without it. */
    public static void retrofit(ServerLevel level, BlockPos entrance) {
        // This goes through the same guards as after(), so an entrance that is already done or
        // still being raised is left alone.
        after(level, entrance);
    }

    /**
     * Shared state for every section builder: the level, the origin, the seeded random and the
     * planned blocks keyed by absolute position. The LinkedHashMap keeps each position in the
     * order it was first planned, and replacing its state later does not move it.
     */
    private static final class Plan {
        final ServerLevel level;
        final BlockPos o;
        final RandomSource random;
        final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

        Plan(ServerLevel level, BlockPos o, RandomSource random) {
            this.level = level;
            this.o = o;
            this.random = random;
        }

        void put(int x, int y, int z, BlockState s) {
            // Coordinates are relative to the origin, and y is also handed to ours() as the
            // relative height. A position the world refuses is dropped silently; with no entry in
            // the map, a later put there is checked against the world again.
            BlockPos p = o.offset(x, y, z);
            // Our own second pass may replace our own blocks; it may not touch the world
            if (blocks.containsKey(p) || ours(level, p, y)) blocks.put(p, s);
        }

        void put(int x, int y, int z, Block b) {
            put(x, y, z, b.defaultBlockState());
        }

        void air(int x, int y, int z) {
            put(x, y, z, Blocks.AIR.defaultBlockState());
        }

        /**
         * Corners may come in any order, because each axis runs from its min to its max inclusive;
         * the box (0,0,0) to (1,0,2) plans six positions.
         */
        void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState s) {
            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) put(x, y, z, s);
        }

        /**
         * This is true with probability 1 in in, so chance(3) holds about one time in three; each
         * call consumes a draw from the shared random.
         */
        boolean chance(int in) {
            return random.nextInt(in) == 0;
        }
    }

    /** May the world block at {@code p} (relative height {@code y}) be replaced by the plan? */
    static boolean ours(ServerLevel level, BlockPos p, int y) {
        // Bedrock, bells, the reliquary, the head pedestal and any block with a block entity other
        // than a skull are refused before the depth check, so chests and the like are never
        // overwritten at any depth.
        BlockState s = level.getBlockState(p);
        if (s.is(Blocks.BEDROCK) || s.is(Blocks.BELL)
                || s.is(ModRegistry.HOLLOW_RELIQUARY.get()) || s.is(ModRegistry.HEAD_PEDESTAL.get())) return false;
        if (level.getBlockEntity(p) != null && !(s.getBlock() instanceof AbstractSkullBlock)) return false;
        // Below the church floor everything may be dug out
        if (y < -1) return true;
        // At relative y of -1 or higher, only these may go: air, replaceable blocks, the listed
        // decorations, natural blocks as judged by SurfaceSite, and any block from the zensalio
        // namespace. Everything else stays.
        return s.isAir() || s.canBeReplaced() || s.is(Blocks.COBWEB) || s.is(BlockTags.WOOL_CARPETS)
            || s.is(BlockTags.CANDLES) || s.is(Blocks.BONE_BLOCK)
            || (s.getBlock() instanceof AbstractSkullBlock) || SurfaceSite.natural(s)
            || BuiltInRegistries.BLOCK.getKey(s.getBlock()).getNamespace().equals("zensalio");
    }

    /*--- States -------------------------------------------------------------------------- */

    private static BlockState stairs(Block b, Direction facing, boolean top) {
        // TOP gives an upside-down stair, which this file uses for cornices, arch heads and the
        // loft edge; BOTTOM gives the walkable steps and seats.
        return b.defaultBlockState()
            .setValue(StairBlock.FACING, facing).setValue(StairBlock.HALF, top ? Half.TOP : Half.BOTTOM);
    }

    private static BlockState slab(Block b, boolean top) {
        return b.defaultBlockState().setValue(SlabBlock.TYPE, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    private static BlockState pillar() {
        return ModRegistry.HOLLOW_PILLAR.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
    }

    /**
     * n is the number of candles in the block; every caller passes 1 to 3, and all candles are
     * lit.
     */
    private static BlockState candles(int n) {
        return Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.CANDLES, n).setValue(CandleBlock.LIT, true);
    }

    /**
     * Every caller places this at VAULT_TOP, hanging under the ceiling layer at y = -2.
     */
    private static BlockState lantern() {
        return Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
    }

    /** Mostly hollow stone bricks, now and then cracked or ossuary bricks. */
    private static BlockState wallBrick(Plan p) {
        // Draws one of twelve values: 0 gives cracked bricks, 1 gives ossuary bricks and the other
        // ten give plain bricks. Each call consumes a draw, which ties the brick pattern to the
        // call order.
        int r = p.random.nextInt(12);
        return (r == 0 ? ModRegistry.CRACKED_HOLLOW_STONE_BRICKS.get()
            : r == 1 ? ModRegistry.OSSUARY_BRICKS.get() : ModRegistry.HOLLOW_STONE_BRICKS.get()).defaultBlockState();
    }

    /** A two-block sarcophagus: foot at (x, y, z), head one step towards {@code facing}. */
    private static void tomb(Plan p, int x, int y, int z, Direction facing, boolean sealed, boolean open) {
        // Foot and head share facing, open and sealed. The head goes one block along facing: WEST
        // from x = -8 puts it at x = -9, and SOUTH from z = 40 puts it at z = 41. Every call here
        // uses a horizontal facing.
        BlockState foot = ModRegistry.SARCOPHAGUS.get().defaultBlockState()
            .setValue(CathedralBlocks.FACING, facing)
            .setValue(CathedralBlocks.PART, BedPart.FOOT)
            .setValue(CathedralBlocks.OPEN, open)
            .setValue(CathedralBlocks.SEALED, sealed);
        p.put(x, y, z, foot);
        p.put(x + facing.getStepX(), y, z + facing.getStepZ(),
            foot.setValue(CathedralBlocks.PART, BedPart.HEAD));
    }

    /*--- The undercroft ------------------------------------------------------------------- */

    private static void undercroft(Plan p) {
        BlockState stone = ModRegistry.HOLLOW_STONE.get().defaultBlockState();
        // Covers x -10 to 10 and z 2 to 45, with a foundation at y = -10 and a ceiling at y = -2.
        // Between them the outer ring becomes wall, the inner bottom layer becomes floor and
        // everything above it becomes air for later sections to carve.
        for (int x = -10; x <= 10; x++)
        for (int z = 2; z <= 45; z++) {
            boolean edge = Math.abs(x) == 10 || z == 2 || z == 45;
            p.put(x, -10, z, stone); // foundation
            p.put(x, -2, z, stone); // ceiling
            for (int y = FLOOR; y <= VAULT_TOP; y++) {
                if (edge) {
                    // Pillars go only where |x| = 10 and z - Z0 is a multiple of six, giving z =
                    // 3, 9, and so on up to 45; z = 2 gives -1 and stays brick.
                    p.put(x, y, z,
                        (z - Z0) % 6 == 0 && Math.abs(x) == 10 ? pillar() : wallBrick(p));
                } else if (y == FLOOR) {
                    // About one floor tile in seven is cracked brick instead.
                    p.put(x, y, z, (p.chance(7) ? ModRegistry.CRACKED_HOLLOW_STONE_BRICKS.get()
                        : ModRegistry.HOLLOW_TILES.get()).defaultBlockState());
                } else {
                    p.air(x, y, z);
                }
            }
        }
        // Ceiling cornice along the central aisle
        for (int z = Z0; z <= 33; z++) {
            // Upside-down stairs at x = ±2, facing away from the aisle, form the cornice from z =
            // 3 to 33, which ends before the tomb wall at z = 36.
            p.put(-2, VAULT_TOP, z, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.WEST, true));
            p.put(2, VAULT_TOP, z, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.EAST, true));
        }
        for (int z = 5; z <= 29; z += 6) p.put(0, VAULT_TOP, z, lantern());
        p.put(-6, VAULT_TOP, 35, lantern());
        p.put(6, VAULT_TOP, 35, lantern());

        // Arcade walls either side of the aisle, with arched openings into the bays
        int[][] arches = {{4, 6}, {10, 12}, {16, 18}, {22, 24}, {28, 30}};
        // Each arcade lies in the plane x = 3 * side. Inside an arch range, layers -8 to -6 are
        // skipped and stay the air planned above, and y = -5 gets an upside-down stair as the arch
        // head; rows outside the ranges are solid up to VAULT_TOP.
        for (int side = -1; side <= 1; side += 2) {
            int x = 3 * side; // the inner face
            for (int z = Z0; z <= 33; z++) {
                boolean arch = false;
                for (int[] a : arches) arch |= z >= a[0] && z <= a[1];
                for (int y = FLOOR + 1; y <= VAULT_TOP; y++) {
                    if (!arch || y > -6) {
                        // The post rows 3, 8, 14, 20, 26 and 33 fall outside every arch range, so
                        // each post is a full-height pillar.
                        boolean post = z == Z0 || z == 8 || z == 14 || z == 20 || z == 26 || z == 33;
                        p.put(x, y, z, post ? pillar()
                            : arch && y == -5 ? stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, true)
                            : wallBrick(p));
                    }
                }
            }
            // Walls between the bays
            for (int z : new int[] {8, 14, 20, 26, 33})
            for (int ax = 4; ax <= 9; ax++)
            for (int y = FLOOR + 1; y <= VAULT_TOP; y++) {
                // Bay walls run from x = ±4 to ±9 on rows 8, 14, 20, 26 and 33, stopping short of
                // the outer wall at ±10; rows 14 and 33 are solid ossuary bricks.
                p.put(ax * side, y, z, z == 14 || z == 33 ? ModRegistry.OSSUARY_BRICKS.get().defaultBlockState() : wallBrick(p));
            }
        }

        // Cobwebs and blood scattered through the empty space
        for (int i = 0; i < 26; i++) {
            // x spans -9 to 9 and z spans 3 to 43; half the tries land just above the floor and
            // the rest at VAULT_TOP.
            int x = p.random.nextInt(19) - 9;
            int z = Z0 + p.random.nextInt(41);
            int y = p.chance(2) ? FLOOR + 1 : VAULT_TOP;
            // Only positions already planned as air take a web or splatter. A missing entry
            // defaults to stone, so nothing goes there, and walls and cornice stairs are skipped.
            // Misses are not retried, so at most 26 are placed, and later sections may still
            // replace them.
            if (p.blocks.getOrDefault(p.o.offset(x, y, z), Blocks.STONE.defaultBlockState()).isAir()) {
                p.put(x, y, z, y == VAULT_TOP ? Blocks.COBWEB.defaultBlockState()
                    : p.chance(3) ? ModRegistry.BLOOD_SPLATTER.get().defaultBlockState() : Blocks.COBWEB.defaultBlockState());
            }
        }
    }

    /*--- The bays: study (west), treasury (east), tomb gallery, charnel chamber ------------ */

    private static void bays(Plan p) {
        Direction west = Direction.WEST, east = Direction.EAST;

        // Study
        p.fill(-9, FLOOR, Z0, -4, FLOOR, 7, ModRegistry.ROTTEN_PLANKS.get().defaultBlockState());
        // Bookshelves line the outer x = -9 face of the study, three high from -8 to -6, above the
        // plank floor that covers x -9 to -4, z 3 to 7.
        for (int z = Z0; z <= 7; z++)
        for (int y = FLOOR + 1; y <= -6; y++) p.put(-9, y, z, Blocks.BOOKSHELF.defaultBlockState());
        // Two top slabs at z = 3 form the desk, with candles on one of them and the stair seat at
        // z = 4.
        p.put(-7, FLOOR + 1, 3, slab(ModRegistry.ROTTEN_PLANK_SLAB.get(), true));
        p.put(-6, FLOOR + 1, 3, slab(ModRegistry.ROTTEN_PLANK_SLAB.get(), true));
        p.put(-7, FLOOR + 2, 3, candles(2));
        p.put(-6, FLOOR + 1, 4, stairs(ModRegistry.ROTTEN_PLANK_STAIRS.get(), Direction.SOUTH, false)); // the chair
        p.put(STUDY_LECTERN[0], STUDY_LECTERN[1], STUDY_LECTERN[2],
            Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, east));
        p.put(STUDY_CHEST[0], STUDY_CHEST[1], STUDY_CHEST[2],
            Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, east));
        p.put(-4, FLOOR + 1, 7, candles(3));
        p.put(-5, VAULT_TOP, 5, lantern());
        // These walls and the door close the arch of rows 4 to 6 in the x = -3 arcade: walls at z
        // = 4 and 6, the door at z = 5 and its lintel at y = -6.
        for (int y = FLOOR + 1; y <= -6; y++) { // study walls
            p.put(-3, y, 4, wallBrick(p));
            p.put(-3, y, 6, wallBrick(p));
        }
        p.put(-3, -6, 5, wallBrick(p)); // door lintel
        // Both halves share the facing; the lower half sits at -8 and the upper half directly
        // above at -7.
        BlockState door = Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, west);
        p.put(-3, FLOOR + 1, 5, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        p.put(-3, FLOOR + 2, 5, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));

        // Treasury behind iron bars
        for (int z = 4; z <= 6; z++)
        for (int y = FLOOR + 1; y <= -6; y++) p.put(3, y, z, Blocks.IRON_BARS.defaultBlockState());
        // The chests stand against the outer wall at x = 9, behind the bars that fill the x = 3
        // arch of rows 4 to 6, so the treasury has no door.
        for (int[] c : TREASURY_CHESTS)
            p.put(c[0], c[1], c[2], Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, west));
        p.put(9, FLOOR + 1, 5, candles(3));
        p.put(6, FLOOR + 1, 5, pillar());
        p.put(6, FLOOR + 2, 5, Blocks.SKELETON_SKULL.defaultBlockState());
        p.put(6, FLOOR + 1, 3, Blocks.GOLD_BLOCK.defaultBlockState());
        p.put(6, FLOOR + 2, 3, candles(1));
        p.put(5, VAULT_TOP, 5, lantern());

        // The tomb gallery: sarcophagi along both sides, some of them sealed
        int[][] west2 = {{10}, {12}, {16}, {18}};
        int[][] east2 = {{10}, {12}, {22}, {24}, {28}, {30}, {32}};
        // Each one-element entry holds a foot's z. West tombs face west from x = -8 and east tombs
        // face east from x = 8, so each head reaches x = ±9. Each tomb is sealed with one chance
        // in three, drawn in list order.
        for (int[] z : west2) tomb(p, -8, FLOOR + 1, z[0], west, p.chance(3), false);
        for (int[] z : east2) tomb(p, 8, FLOOR + 1, z[0], east, p.chance(3), false);
        // These candles stand at x = ±9 in the rows between paired tombs, with one to three
        // candles each.
        for (int[] c : new int[][] {{-9, 11}, {-9, 17}, {9, 11}, {9, 23}, {9, 29}, {9, 31}})
            p.put(c[0], FLOOR + 1, c[1], candles(1 + p.random.nextInt(3)));
        for (int z : new int[] {11, 17}) p.put(-6, VAULT_TOP, z, lantern());
        for (int z : new int[] {11, 23, 30}) p.put(6, VAULT_TOP, z, lantern());

        // Two ossuary walls: skulls looking out of their seams
        ossuary(p, -1, 27, 32);
        ossuary(p, 1, 15, 19);

        // A sealed sarcophagus
        tomb(p, -6, FLOOR + 1, 30, west, true, false);

        // The charnel chamber: bones in standing water
        BlockState stone = ModRegistry.HOLLOW_STONE.get().defaultBlockState();
        // The pool sinks under the undercroft floor: its bottom at y = -11 is stone, and layers
        // -10 and -9 are water inside a stone rim, replacing the foundation and floor tiles over x
        // -10 to -3, z 20 to 26.
        p.fill(-10, FLOOR - 2, 20, -3, FLOOR - 2, 26, stone);
        for (int x = -10; x <= -3; x++)
        for (int z = 20; z <= 26; z++) {
            boolean rim = x == -10 || x == -3 || z == 20 || z == 26;
            for (int y = FLOOR - 1; y <= FLOOR; y++) {
                p.put(x, y, z, rim ? stone : Blocks.WATER.defaultBlockState());
            }
        }
        // These bone blocks sit in the lower water layer at y = -10, with water above them.
        p.put(-8, FLOOR - 1, 22, Blocks.BONE_BLOCK.defaultBlockState()); // bone islands
        p.put(-5, FLOOR - 1, 25, Blocks.BONE_BLOCK.defaultBlockState());
        p.put(-6, FLOOR - 1, 21, Blocks.BONE_BLOCK.defaultBlockState());
        p.put(CHARNEL_CHEST[0], CHARNEL_CHEST[1], CHARNEL_CHEST[2],
            Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, east)
                .setValue(ChestBlock.WATERLOGGED, true));
        p.put(-6, VAULT_TOP, 23, lantern());
    }

    /**
     * Lines the outer wall x = 10 * side with ossuary bricks from -8 to VAULT_TOP over rows z0 to
     * z1, replacing the wall bricks and pillars undercroft() put there; every caller passes side
     * as -1 or 1.
     */
    private static void ossuary(Plan p, int side, int z0, int z1) {
        for (int z = z0; z <= z1; z++) {
            for (int y = FLOOR + 1; y <= VAULT_TOP; y++) {
                p.put(10 * side, y, z, ModRegistry.OSSUARY_BRICKS.get().defaultBlockState());
                // The inner face x = 9 * side is two layers high, with a bone block wherever z + y
                // is a multiple of three; for example z = 29 and y = -8 give 21. Every z + y is
                // positive here, so the remainder is never negative.
                if (y <= -7) p.put(9 * side, y, z,
                    (z + y) % 3 == 0 ? Blocks.BONE_BLOCK.defaultBlockState() : ModRegistry.OSSUARY_BRICKS.get().defaultBlockState());
            }
            // Above that layer, at y = -6, even rows get a skull and odd rows get 1 + floorMod(z,
            // 3) candles: z = 27 gives one candle and z = 29 gives three.
            p.put(9 * side, FLOOR + 3, z,
                z % 2 == 0 ? Blocks.SKELETON_SKULL.defaultBlockState() : candles(1 + Math.floorMod(z, 3)));
        }
        p.put(4 * side, FLOOR + 1, z0, Blocks.BONE_BLOCK.defaultBlockState()); // a small altar at each end
        p.put(4 * side, FLOOR + 2, z0, Blocks.SKELETON_SKULL.defaultBlockState());
        p.put(4 * side, FLOOR + 1, z1, Blocks.BONE_BLOCK.defaultBlockState());
        p.put(4 * side, FLOOR + 2, z1, candles(2));
        // Integer division picks the middle row: (27 + 32) / 2 = 29 and (15 + 19) / 2 = 17.
        p.put(6 * side, VAULT_TOP, (z0 + z1) / 2, lantern());
    }

    /*--- The saints' tomb ------------------------------------------------------------------ */

    private static void saintsTomb(Plan p) {
        // The wall closing off the tomb chamber, with a barred opening in the middle
        for (int y = FLOOR + 1; y <= VAULT_TOP; y++) {
            // The wall at z = 36 spans x -7 to 7, with pillars at |x| = 2 and 7. The window at x
            // -1 to 1, y -8 to -6 is skipped here and filled below. Side walls at x = ±7 run back
            // to z = 44.
            for (int x = -7; x <= 7; x++) {
                if (Math.abs(x) <= 1 && y <= -6) continue; // the grille's window
                p.put(x, y, 36, Math.abs(x) == 7 || Math.abs(x) == 2 ? pillar() : wallBrick(p));
            }
            for (int z = 37; z <= 44; z++) { p.put(-7, y, z, wallBrick(p)); p.put(7, y, z, wallBrick(p)); }
        }
        // Bars go at x = ±1 and the middle is air, leaving a one-wide gap through the grille.
        for (int y = FLOOR + 1; y <= -6; y++) {
            p.put(-1, y, 36, Blocks.IRON_BARS.defaultBlockState());
            p.put(1, y, 36, Blocks.IRON_BARS.defaultBlockState());
            p.air(0, y, 36);
        }
        // A step up onto the tiled tomb floor
        for (int x = -3; x <= 3; x++) {
            // The stair row at z = 38 leads up onto a tiled floor one block high over z 39 to 43,
            // x -3 to 3, on which the sarcophagus and candle pillars stand.
            p.put(x, FLOOR + 1, 38, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, false));
            for (int z = 39; z <= 43; z++) p.put(x, FLOOR + 1, z, ModRegistry.HOLLOW_TILES.get().defaultBlockState());
        }
        // It faces south from z = 40, so its head is at z = 41, and it is placed open and
        // unsealed.
        tomb(p, SAINTS_TOMB[0], SAINTS_TOMB[1], SAINTS_TOMB[2], Direction.SOUTH, false, true);
        for (int[] c : new int[][] {{-2, 39}, {2, 39}, {-2, 43}, {2, 43}}) // chains hanging from the ceiling
        for (int y = VAULT_TOP; y >= VAULT_TOP - 1 - Math.floorMod(c[0] + c[1], 2); y--) {
            p.put(c[0], y, c[1], Blocks.IRON_CHAIN.defaultBlockState());
        }
        // Nine candle pillars around the tomb
        int[][] nine = {{-5, 39}, {-5, 41}, {-5, 43}, {5, 39}, {5, 41}, {5, 43}, {-2, 44}, {0, 44}, {2, 44}};
        for (int[] c : nine) { p.put(c[0], FLOOR + 1, c[1], pillar()); p.put(c[0], FLOOR + 2, c[1], candles(3)); }
        // A wandering blood trail from the tomb out through the grille
        int x = 0;
        // Walks from z = 37 down to 20, skipping the step row at 38. With one chance in three, x
        // drifts by -1, 0 or 1, clamped to -1..1. At z = 36 x is forced to 0 to pass the grille's
        // gap, and about two rows in three get a splatter.
        for (int z = 37; z >= 20; z--) {
            if (z == 38) continue;
            if (p.chance(3)) x = Math.max(-1, Math.min(1, x + p.random.nextInt(3) - 1));
            if (z == 36) x = 0;
            if (!p.chance(3)) p.put(x, FLOOR + 1, z, ModRegistry.BLOOD_SPLATTER.get().defaultBlockState());
        }
        p.put(0, VAULT_TOP, 41, lantern());
    }

    /** Stairs from the church floor down into the undercroft, two wide on each side. */
    private static void stairs(Plan p) {
        // Builds four stair columns, at x = ±8 and ±9, between the tomb chamber's side walls at x
        // = ±7 and the outer walls.
        for (int side = -1; side <= 1; side += 2) {
        for (int ax = 8; ax <= 9; ax++) {
            int x = ax * side;
            // Step k sits at y = -k and z = 44 - k, so it runs from y = -1 at z = 43 down to -8 at
            // z = 36. Bricks fill beneath each step down to FLOOR, and air opens above it through
            // the church floor layer y = 0, where ours() still decides what may be replaced.
            for (int k = 1; k <= 8; k++) {
                int z = Z1 - k;
                p.put(x, -k, z, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, false));
                for (int y = FLOOR; y < -k; y++) p.put(x, y, z, ModRegistry.HOLLOW_STONE_BRICKS.get().defaultBlockState());
                for (int y = -k + 1; y <= 0; y++) p.air(x, y, z);
            }
            // The top landing at z = 44 is a floor tile at y = 0, with the undercroft row below it
            // filled solid; at z = 35 a tile and a low wall close the stairwell's north end.
            p.put(x, 0, Z1, ModRegistry.HOLLOW_TILES.get().defaultBlockState());
            p.fill(x, FLOOR + 1, Z1, x, VAULT_TOP, Z1, ModRegistry.HOLLOW_STONE_BRICKS.get().defaultBlockState());
            p.put(x, 0, 35, ModRegistry.HOLLOW_TILES.get().defaultBlockState());
            p.put(x, 1, 35, ModRegistry.HOLLOW_BRICK_WALL.get().defaultBlockState());
        }
        // Low wall along the stairwell
        for (int z = 35; z <= 43; z++)
            p.put(7 * side, 1, z, ModRegistry.HOLLOW_BRICK_WALL.get().defaultBlockState());
        p.put(7 * side, 2, 37, candles(2));
        p.put(7 * side, 2, 42, candles(2));
        p.put(8 * side, 2, 35, candles(1));
        }
    }

    /*--- The belfry and the organ loft ----------------------------------------------------- */

    private static void belfry(Plan p) {
        // Opening and ladder up to the belfry
        for (int y = 0; y <= 2; y++) p.air(9, y, 1);
        // An upside-down stair caps the three-high opening at x = 9. The ladder in the next column
        // climbs from 0 to 19, reaching the y = 20 level where the lectern, bone block, skull and
        // cobweb sit.
        p.put(9, 3, 1, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, true));
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        for (int y = 0; y <= 19; y++) p.put(10, y, -2, ladder);
        p.put(BELFRY_LECTERN[0], BELFRY_LECTERN[1], BELFRY_LECTERN[2],
            Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, Direction.WEST));
        // A dead bell-ringer
        p.put(9, 20, 0, Blocks.BONE_BLOCK.defaultBlockState());
        p.put(11, 20, 0, Blocks.SKELETON_SKULL.defaultBlockState());
        p.put(9, 20, -2, Blocks.COBWEB.defaultBlockState());
        p.put(9, 21, 0, candles(1));
    }

    private static void loft(Plan p) {
        // The loft floor is the y = 6 layer over x -9 to 9, z 1 to 5, with two clear layers above
        // it; the z = 5 row is brick under the rail.
        BlockState planks = ModRegistry.ROTTEN_PLANKS.get().defaultBlockState();
        // Loft floor with its rail; the corners at z = 1 stay open for the stairwells
        for (int x = -9; x <= 9; x++) {
            for (int z = 1; z <= 5; z++) {
                if (z == 1 && Math.abs(x) >= 8) continue; // stair wells
                p.put(x, 6, z, z == 5 ? ModRegistry.HOLLOW_STONE_BRICKS.get().defaultBlockState() : planks);
                for (int y = 7; y <= 8; y++) p.air(x, y, z);
            }
            // The rail at y = 7 uses brick wall posts at |x| = 4 and 8 and fences elsewhere; the
            // upside-down stair below each rail block forms the loft edge at y = 5.
            p.put(x, 7, 5, Math.abs(x) == 4 || Math.abs(x) == 8
                ? ModRegistry.HOLLOW_BRICK_WALL.get().defaultBlockState() : Blocks.DARK_OAK_FENCE.defaultBlockState());
            p.put(x, 5, 5, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, true));
        }
        // Candles on the wall posts of the rail
        for (int x : new int[] {-8, -4, 4, 8}) p.put(x, 8, 5, candles(2));
        // These pillars replace the edge stairs at y = 5 for x = ±3 and ±7, which is allowed
        // because those positions are already the plan's own.
        for (int x : new int[] {-7, -3, 3, 7}) // pillars under the loft edge
        for (int y = 0; y <= 5; y++) {
            p.put(x, y, 5, pillar());
        }
        // The organ and its bench
        p.put(ORGAN[0], ORGAN[1], ORGAN[2],
            ModRegistry.CATHEDRAL_ORGAN.get().defaultBlockState().setValue(CathedralBlocks.FACING, Direction.SOUTH));
        p.put(0, 7, 2, stairs(ModRegistry.ROTTEN_PLANK_STAIRS.get(), Direction.SOUTH, false));
        // Only indexes 3 to 7 are read. Entry ax is the pipe height at x = ±ax, so ax = 6 builds
        // pipes from y = 7 to 12 with TOP set on the one at 12.
        int[] heights = {0, 0, 0, 3, 4, 5, 6, 5}; // pipe height by distance from the centre
        for (int ax = 3; ax <= 7; ax++)
        for (int side = -1; side <= 1; side += 2) {
            int h = heights[ax];
            for (int k = 0; k < h; k++)
                p.put(ax * side, 7 + k, 1, ModRegistry.ORGAN_PIPE.get().defaultBlockState()
                    .setValue(CathedralBlocks.FACING, Direction.SOUTH).setValue(CathedralBlocks.TOP, k == h - 1));
        }
        // Second way up on the west side
        for (int y = 0; y <= 2; y++) p.air(-9, y, 1);
        p.put(-9, 3, 1, stairs(ModRegistry.HOLLOW_BRICK_STAIRS.get(), Direction.SOUTH, true));
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH);
        // This ladder stops at y = 6, the loft floor height.
        for (int y = 0; y <= 6; y++) p.put(-10, y, -2, ladder);
        // Landing at the top of the ladder
        for (int x = -11; x <= -9; x++)
        for (int z = -2; z <= 0; z++) if (x != -10 || z != -2) p.put(x, 6, z, planks);
        // The landing loop skips (-10, 6, -2) so the top ladder block is not replaced by planks.
        // These two air blocks clear headroom over the stairwell corner, which the floor loop
        // skipped rather than cleared.
        p.air(-9, 7, 1);
        p.air(-9, 8, 1);
    }

    /*--- The confessionals: one booth on each side ---------------------------------------- */

    private static void confessionals(Plan p) {
        BlockState planks = ModRegistry.ROTTEN_PLANKS.get().defaultBlockState();
        // For each side, the walls lie in the planes x = 9 * side and x = 8 * side from z = 18 to
        // 22, three high, with bottom slabs at y = 3.
        for (int side = -1; side <= 1; side += 2) {
        int in = 9 * side, front = 8 * side;
        // The door faces the centre line: WEST on the positive x side and EAST on the negative
        // one.
        Direction out = side > 0 ? Direction.WEST : Direction.EAST;
        for (int z = 18; z <= 22; z++) { // booth walls
            for (int y = 0; y <= 2; y++) {
                p.put(in, y, z, planks);
                p.put(front, y, z, planks);
            }
            p.put(in, 3, z, slab(ModRegistry.ROTTEN_PLANK_SLAB.get(), false));
            p.put(front, 3, z, slab(ModRegistry.ROTTEN_PLANK_SLAB.get(), false));
        }
        // The inner plane opens two high at z = 19 beside the door, and both planes open at z =
        // 21.
        p.air(in, 0, 19);
        p.air(in, 1, 19);
        BlockState door = Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, out);
        p.put(front, 0, 19, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        p.put(front, 1, 19, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        // Both sides read the z of SCREENS[0]; since both entries have z = 20, the screen lands at
        // z = 20, y = 1, on each side.
        p.put(in, 1, SCREENS[0][2],
            ModRegistry.CONFESSIONAL_SCREEN.get().defaultBlockState().setValue(CathedralBlocks.FACING, Direction.SOUTH));
        // Opening at z = 21
        p.air(in, 0, 21);
        p.air(in, 1, 21);
        p.air(front, 0, 21);
        p.air(front, 1, 21);
        }
    }

    /*--- A 7×7 crypt vault centred on (cx, cz) ---------------------------------------------- */

    private static void cryptVault(Plan p, int cx, int cz) {
        // dir points from the vault centre towards x = 0, putting the ladder on that side and the
        // chest and skull shrine on the far side; for (-22, 14), dir = 1 puts the ladder at x =
        // -20 and the chest at x = -24.
        int dir = cx < 0 ? 1 : -1; // 1 for vaults on the negative x side, -1 otherwise
        BlockState stone = ModRegistry.HOLLOW_STONE_BRICKS.get().defaultBlockState();
        for (int x = cx - 3; x <= cx + 3; x++)
        for (int z = cz - 3; z <= cz + 3; z++) {
            // The base stone is at y = -8 and the tile floor at -7 (VAULT_FLOOR) inside a brick
            // ring. Walls run from -6 to -2 with corner pillars, and about one in three y = -5
            // wall blocks is ossuary brick; the inside is air.
            boolean edge = Math.abs(x - cx) == 3 || Math.abs(z - cz) == 3;
            p.put(x, -8, z, ModRegistry.HOLLOW_STONE.get().defaultBlockState());
            p.put(x, -7, z, edge ? stone : ModRegistry.HOLLOW_TILES.get().defaultBlockState());
            for (int y = -6; y <= -2; y++) {
                if (edge) {
                    p.put(x, y, z, Math.abs(x - cx) == 3 && Math.abs(z - cz) == 3 ? pillar()
                        : y == -5 && p.chance(3) ? ModRegistry.OSSUARY_BRICKS.get().defaultBlockState() : stone);
                } else {
                    p.air(x, y, z);
                }
            }
        }
        // Trapdoor in the roof, ladder down to the floor
        p.put(cx + 2 * dir, -1, cz + 2,
            Blocks.DARK_OAK_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.FACING, Direction.NORTH)
                .setValue(TrapDoorBlock.HALF, Half.TOP).setValue(TrapDoorBlock.OPEN, false));
        // The trapdoor sits in the layer above the vault, y = -1, over the ladder's column.
        BlockState ladder = Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH);
        for (int y = -6; y <= -2; y++) p.put(cx + 2 * dir, y, cz + 2, ladder);
        // Two sarcophagi; in the vault on the negative x side the first one is sealed
        tomb(p, cx - dir, -6, cz - 1, Direction.NORTH, cx < 0, false);
        // Both sarcophagi have their foot at cz - 1 and head at cz - 2, one each side of the
        // centre column; only the first one in the vault with negative cx is sealed.
        tomb(p, cx + dir, -6, cz - 1, Direction.NORTH, false, false);
        // This must stay in step with cryptChest(), which recomputes the chest position with the
        // same dir rule.
        p.put(cx - 2 * dir, -6, cz + 2, Blocks.CHEST.defaultBlockState()
            .setValue(ChestBlock.FACING, dir > 0 ? Direction.EAST : Direction.WEST));
        p.put(cx, -6, cz + 2, candles(3));
        p.put(cx - 2 * dir, -6, cz, Blocks.BONE_BLOCK.defaultBlockState());
        p.put(cx - 2 * dir, -5, cz, Blocks.SKELETON_SKULL.defaultBlockState());
        p.put(cx, -2, cz, Blocks.COBWEB.defaultBlockState());
    }

    /** Position of the chest in the given crypt vault, as placed by {@link #cryptVault}. */
    public static int[] cryptChest(int[] crypt) {
        // Repeats cryptVault's dir rule: {-22, 14} gives dir = 1 and {-24, -6, 16}, while {22, 30}
        // gives dir = -1 and {24, -6, 32}. The result is relative to the origin, like the other
        // positions.
        int dir = crypt[0] < 0 ? 1 : -1;
        return new int[] {crypt[0] - 2 * dir, -6, crypt[1] + 2};
    }
}
