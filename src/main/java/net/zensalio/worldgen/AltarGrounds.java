package net.zensalio.worldgen;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootTable;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.CathedralBlocks;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.block.ForsakenAltarBlock;
import net.zensalio.block.GraveMarkerBlock;
import net.zensalio.event.CathedralEvents;
import net.zensalio.event.HauntState;

/**
 * The grounds around a built Forsaken Altar, planned once and handed to the CathedralBuilder.
 * Nothing is placed over a built block or a block entity.
 *
 * Three pieces: a ring of pilgrim stones around the altar; a pilgrim camp at the end of a worn
 * path, with a barrel holding camp loot and one of CathedralEvents' diaries; and a catacomb
 * below the altar, reached by a stair behind an ossuary-brick seal that opens once the altar
 * is awake.
 */
public final class AltarGrounds {
    private AltarGrounds() {}

    public static final int RING = 12;          // pilgrim stones
    public static final int CAMP = 30;          // camp offset from the altar

    /** The sealed wall, in altar-local space. */
    public static final int[] SEAL = {0, -1, -5};   // x, y, z-start; the wall runs 3 blocks north
    public static final int SEAL_LONG = 3;
    /** The catacomb room origin, below the altar. */
    public static final int[] CATACOMB = {0, -10, -16};

    private static final ResourceKey<LootTable> CAMP_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZensaLio.id("chests/pilgrim_camp"));

    /** Gate per altar, keyed by the altar block's position. */
    public static String doneKey(BlockPos altar) {
        // asLong packs the whole position, so each altar position gets its own key.
        return "altar.grounds@" + altar.asLong();
    }

    public static void ensure(ServerLevel level, BlockPos altar) {
        // The gate is checked first and set only after every check passes, so an unbuilt altar or
        // an unloaded area leaves the call free to run again later.
        if (HauntState.hasMoment(doneKey(altar))) return;
        BlockState s = level.getBlockState(altar);
        if (!(s.getBlock() instanceof ForsakenAltarBlock) || !s.getValue(ForsakenAltarBlock.BUILT)) return;
        // Samples fall at -38, -22, -6, 10, 26 and 38 on each axis, at most 16 apart, so each lands
        // at most one chunk column on from the last. One unloaded sample aborts the whole call.
        for (int dx = -38; dx < 38 + 16; dx += 16) {
            for (int dz = -38; dz < 38 + 16; dz += 16) {
                if (!level.isLoaded(altar.offset(Math.min(dx, 38), 0, Math.min(dz, 38)))) return;
            }
        }

        // Set before the build is queued, so a repeat call while the build is still pending plans
        // nothing a second time.
        HauntState.moment(doneKey(altar));
        CathedralEvents.registerAltar(altar);

        // Seeded from the altar's position, so an altar gets the same layout from the same world.
        // The draws come in a fixed order: campWay, path, camp, then the two loot seeds in the
        // callback. Adding or moving a draw changes every later result.
        RandomSource r = RandomSource.create(altar.asLong() ^ 0xA17A26);
        Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
        stones(level, altar, plan);
        double way = campWay(level, altar, r);
        path(level, altar, way, r, plan);
        camp(level, altar, way, r, plan);
        catacomb(level, altar, plan);
        // an awake altar gets its seal opened once the build lands
        boolean awake = s.getValue(ForsakenAltarBlock.AWAKE);

        CathedralBuilder.enqueue(level, plan, () -> {
            // joints first, then the containers are filled
            PlanCanvas.joinUp(level, plan);
            // the diary is placed after the build, once the barrel stands
            BlockPos barrel = barrelAt(level, altar, way);
            if (barrel != null && level.getBlockEntity(barrel) instanceof RandomizableContainerBlockEntity b) {
                // Filled only while empty, so a barrel that already holds items keeps them. Slot
                // 13 is the middle of a barrel's 27 slots.
                if (b.isEmpty()) {
                    b.setLootTable(CAMP_LOOT, r.nextLong());
                    b.setItem(13, CathedralEvents.diary());
                    b.setChanged();
                }
            }
            // the crypt chest likewise
            BlockPos chest = altar.offset(CATACOMB[0] + 3, CATACOMB[1] + 1, CATACOMB[2] + 3);
            if (level.getBlockEntity(chest) instanceof RandomizableContainerBlockEntity c) {
                if (c.isEmpty()) c.setLootTable(
                        ResourceKey.create(Registries.LOOT_TABLE, ZensaLio.id("chests/cathedral_crypt")), r.nextLong());
            }
            if (awake) open(level, altar);
            ZensaLio.LOGGER.info(
                    "Static Hollow: the Forsaken Altar at {} has its pilgrim stones, camp and catacomb",
                    altar.toShortString());
        });
    }

    // --- planning helpers ---

    /** A cell free to claim: empty, natural ground, or liquid — never a built block. */
    private static boolean bare(BlockState s) {
        // Liquid counts as free only when the block itself is a LiquidBlock, so a block that
        // merely holds a fluid is not claimed for that reason.
        return s.isAir() || SurfaceSite.natural(s)
                || (!s.getFluidState().isEmpty() && s.getBlock() instanceof LiquidBlock);
    }

    /** Claim a cell, but never over a built block or another grounds feature (first plan wins). */
    private static void put(ServerLevel level, Map<BlockPos, BlockState> plan, BlockPos p, BlockState s) {
        // A cell already in the plan is claimed again without looking at the world, so a later put
        // replaces an earlier one. Only cells not yet planned must be bare and free of block
        // entities.
        if (plan.containsKey(p) || (bare(level.getBlockState(p))
                && level.getBlockEntity(p) == null)) plan.put(p.immutable(), s);
    }

    /** The top block of the column at an offset from the altar, if it lies within 6 blocks of
     *  the altar's floor and is neither liquid nor leaves. null means: nothing goes here. */
    private static BlockPos ground(ServerLevel level, BlockPos altar, int x, int z) {
        // Minus one turns the heightmap's first free Y into the column's top block.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                altar.getX() + x, altar.getZ() + z) - 1;
        // Measured against the block under the altar. For example, an altar at y 70 accepts tops
        // from 63 to 75.
        if (Math.abs(top - (altar.getY() - 1)) > 6) return null;    // too far above or below the altar
        BlockPos p = new BlockPos(altar.getX() + x, top, altar.getZ() + z);
        BlockState s = level.getBlockState(p);
        return s.getFluidState().isEmpty() && !s.is(BlockTags.LEAVES) ? p : null;
    }

    private static BlockState candles(int n, boolean lit) {
        return Blocks.CANDLE.defaultBlockState()
                .setValue(CandleBlock.CANDLES, n).setValue(CandleBlock.LIT, lit);
    }

    // --- the pilgrim stones ---

    private static void stones(ServerLevel level, BlockPos altar, Map<BlockPos, BlockState> plan) {
        for (int i = 0; i < 9; i++) {
            // Nine stones 40 degrees apart, turned by 0.17 rad. Stone 0 lands at (12, 2): 12 × cos
            // 0.17 = 11.83 and 12 × sin 0.17 = 2.03, rounded.
            double angle = Math.PI * 2 * i / 9 + 0.17;
            int x = (int) Math.round(Math.cos(angle) * RING);
            int z = (int) Math.round(Math.sin(angle) * RING);
            BlockPos g = ground(level, altar, x, z);
            if (g == null) continue;
            put(level, plan, g, ModRegistry.HOLLOW_STONE.get().defaultBlockState());
            put(level, plan, g.above(), ModRegistry.PILGRIM_STONE.get().defaultBlockState()
                    .setValue(CathedralBlocks.MARK, i));
            put(level, plan, g.above(2), Blocks.AIR.defaultBlockState());
            // a wither rose or an unlit candle at the stone's foot, on the altar side
            BlockPos foot = g.above().relative(Direction.getApproximateNearest(-x, 0, -z));
            if (level.getBlockState(foot.below()).isFaceSturdy(level, foot.below(), Direction.UP)) {
                // Stones 0, 3 and 6 get a rose; the rest get one or two candles by parity.
                put(level, plan, foot, i % 3 == 0
                        ? Blocks.WITHER_ROSE.defaultBlockState() : candles(1 + i % 2, false));
            }
        }
    }

    // --- the camp ---

    /** The camp's direction: starting from a random octant, the one not facing north whose
     *  ground out to the camp lies closest to the altar's height. */
    private static double campWay(ServerLevel level, BlockPos altar, RandomSource r) {
        double best = 0.0;
        int bestScore = Integer.MAX_VALUE;
        int start = r.nextInt(8);
        for (int k = 0; k < 8; k++) {
            double angle = Math.PI * 2 * ((start + k) % 8) / 8 + 0.30;  // +0.30 keeps off the axes
            // z grows southward, so a negative sine points north, the way the stair and catacomb
            // run. Of the eight octants this drops 5 and 6, whose sines are about -0.88 and -0.96.
            if (Math.sin(angle) < -0.6) continue;   // never roughly north
            int score = 0;
            // 24 samples: d = 14, 17 … 35, each at three side offsets. Each sample scores its
            // height difference from the altar's floor, or 40 where ground() gives null. The
            // strict less-than below means a tie keeps the first octant in the random scan order.
            for (int d = 14; d <= CAMP + 6; d += 3) {
                for (int s = -4; s <= 4; s += 4) {
                    int x = (int) Math.round(Math.cos(angle) * d - Math.sin(angle) * s);
                    int z = (int) Math.round(Math.sin(angle) * d + Math.cos(angle) * s);
                    BlockPos g = ground(level, altar, x, z);
                    score += g == null ? 40 : Math.abs(g.getY() - (altar.getY() - 1));
                }
            }
            if (score < bestScore) { bestScore = score; best = angle; }
        }
        return best;
    }

    /** A worn track toward the camp: gravel, coarse dirt, tiles and dirt path, with gaps. */
    private static void path(ServerLevel level, BlockPos altar, double way, RandomSource r,
                             Map<BlockPos, BlockState> plan) {
        for (int d = RING - 8; d <= CAMP - 4; d++) {
            for (int s = -1; s <= 1; s++) {
                if (r.nextInt(4) == 0) continue;        // a path, not a highway
                int x = (int) Math.round(Math.cos(way) * d - Math.sin(way) * s);
                int z = (int) Math.round(Math.sin(way) * d + Math.cos(way) * s);
                if (Math.abs(x) <= 3 && Math.abs(z) <= 3) continue; // keep clear of the altar's courtyard
                BlockPos g = ground(level, altar, x, z);
                if (g == null || !SurfaceSite.natural(level.getBlockState(g))) continue;
                // Thirty percent gravel, thirty percent coarse dirt, twenty percent tiles, twenty
                // percent dirt path.
                int k = r.nextInt(10);
                put(level, plan, g, (k < 3 ? Blocks.GRAVEL : k < 6 ? Blocks.COARSE_DIRT
                        : k < 8 ? ModRegistry.HOLLOW_TILES.get() : Blocks.DIRT_PATH).defaultBlockState());
                BlockState above = level.getBlockState(g.above());
                // Replaceable cover such as grass is cleared so it does not hide the track; plain
                // air needs no claim.
                if (above.canBeReplaced() && !above.isAir()) put(level, plan, g.above(), Blocks.AIR.defaultBlockState());
            }
        }
    }

    /** A camp-frame (f forward, s side) point as {x, z} offsets from the altar. */
    private static int[] campXZ(double way, double f, double s) {
        // Rotates the (forward, side) frame by way around the camp centre. With way = 0, campXZ(0,
        // 3, -4) gives (33, -4).
        double cx = Math.cos(way) * CAMP;
        double cz = Math.sin(way) * CAMP;
        return new int[]{(int) Math.round(cx + Math.cos(way) * f - Math.sin(way) * s),
                (int) Math.round(cz + Math.sin(way) * f + Math.cos(way) * s)};
    }

    /** The camp barrel's position, found by scanning its column from 6 above to 6 below the
     *  altar; null if there is none. */
    private static BlockPos barrelAt(ServerLevel level, BlockPos altar, double way) {
        // Must match the barrel's offset in camp (forward 3, side -4).
        int[] b = campXZ(way, 3, -4);
        for (int y = 6; y >= -6; y--) {
            BlockPos p = altar.offset(b[0], y, b[1]);
            if (level.getBlockState(p).is(Blocks.BARREL)) return p;
        }
        return null;
    }

    private static void camp(ServerLevel level, BlockPos altar, double way, RandomSource r,
                             Map<BlockPos, BlockState> plan) {
        int[] c = campXZ(way, 0, 0);
        BlockPos g = ground(level, altar, c[0], c[1]);
        if (g == null) return;              // no ground at the camp's centre: no camp
        int gy = g.getY();
        // the fire, unlit; a ring of stones
        put(level, plan, g.above(), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
        // The ring stones sit at the centre's ground height, not at each cell's own ground. Each
        // of the eight is kept with chance 2/3.
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}}) {
            BlockPos p = new BlockPos(g.getX() + d[0], gy, g.getZ() + d[1]);
            if (r.nextInt(3) != 0) put(level, plan, p, (r.nextBoolean() ? Blocks.COBBLESTONE
                    : ModRegistry.HOLLOW_STONE.get()).defaultBlockState());
        }
        // two bedrolls, mirrored: brown carpet on one side, grey on the other
        for (int t = -1; t <= 1; t += 2) {
            for (double f = -1; f <= 1; f++) {
                for (double s = 3; s <= 5; s++) {
                    // t = -1 puts the brown roll at forward -5 to -3 and side -3 to -5; t = 1
                    // mirrors it to forward 3 to 5 and side 3 to 5. Each carpet is kept with
                    // chance 4/5.
                    int[] p = campXZ(way, f + t * 4, s * t);
                    BlockPos q = ground(level, altar, p[0], p[1]);
                    if (q != null && r.nextInt(5) != 0) put(level, plan, q.above(),
                            (t < 0 ? Blocks.CARPET.brown() : Blocks.CARPET.gray()).defaultBlockState());
                }
            }
            // a fence post topped with wool at each bedroll
            int[] pole = campXZ(way, t * 4 - 1, 3 * t);
            BlockPos q = ground(level, altar, pole[0], pole[1]);
            if (q != null) {
                put(level, plan, q.above(), Blocks.SPRUCE_FENCE.defaultBlockState());
                put(level, plan, q.above(2), (t < 0 ? Blocks.WOOL.brown() : Blocks.WOOL.gray()).defaultBlockState());
            }
        }
        // two red carpets on either side of the fire
        for (int[] b : new int[][]{{-2, 1}, {2, -1}}) {
            int[] p = campXZ(way, b[0], b[1]);
            BlockPos q = ground(level, altar, p[0], p[1]);
            if (q != null) put(level, plan, q.above(), Blocks.CARPET.red().defaultBlockState());
        }
        // the handcart: two top slabs side by side
        for (int[] p : new int[][]{campXZ(way, 4, -4), campXZ(way, 2, -4)}) {
            BlockPos q = ground(level, altar, p[0], p[1]);
            if (q != null) put(level, plan, q.above(), Blocks.DARK_OAK_SLAB.defaultBlockState()
                    .setValue(SlabBlock.TYPE, SlabType.TOP));
        }
        // the barrel (the diary is placed once the build lands — see ensure)
        int[] bar = campXZ(way, 3, -4);
        BlockPos bq = ground(level, altar, bar[0], bar[1]);
        if (bq != null) put(level, plan, bq.above(), Blocks.BARREL.defaultBlockState());
        // a trapdoor beside the cart for its wheel
        int[] wheel = campXZ(way, 3, -6);
        BlockPos wq = ground(level, altar, wheel[0], wheel[1]);
        if (wq != null) put(level, plan, wq.above(), Blocks.DARK_OAK_TRAPDOOR.defaultBlockState());
        // a lantern on a two-high post
        int[] lp = campXZ(way, -3, -2);
        BlockPos lq = ground(level, altar, lp[0], lp[1]);
        if (lq != null) {
            put(level, plan, lq.above(), Blocks.SPRUCE_FENCE.defaultBlockState());
            put(level, plan, lq.above(2), Blocks.SPRUCE_FENCE.defaultBlockState());
            put(level, plan, lq.above(3), Blocks.LANTERN.defaultBlockState());
        }
        // a small grave beyond the fire, its cross facing the altar
        int[] gr = campXZ(way, 6, 2);
        BlockPos grq = ground(level, altar, gr[0], gr[1]);
        if (grq != null) {
            put(level, plan, grq, ModRegistry.GRAVE_SOIL.get().defaultBlockState());
            // Faces (-cos way, -sin way), back along the camp direction toward the altar.
            put(level, plan, grq.above(), ModRegistry.GRAVE_CROSS.get().defaultBlockState()
                    .setValue(GraveMarkerBlock.FACING, Direction.getApproximateNearest(
                            -Math.cos(way), 0, -Math.sin(way))));
        }
    }

    // --- the catacomb ---

    private static void catacomb(ServerLevel level, BlockPos altar, Map<BlockPos, BlockState> plan) {
        BlockState bricks = ModRegistry.OSSUARY_BRICKS.get().defaultBlockState();
        // the seal: a 3-long wall at the stair's head
        for (int k = 0; k < SEAL_LONG; k++) {
            // The seal covers z -5 to -7 at y -1, right over the head of the stair (first step at
            // (0, -2, -5)), so the way down stays shut until open() clears these bricks.
            put(level, plan, altar.offset(SEAL[0], SEAL[1], SEAL[2] - k), bricks);
        }
        // the descent: a stair running north and down from the seal
        for (int k = 0; k <= 7; k++) {
            // Each step is one block further north and one lower: k = 0 sits at (0, -2, -5) and k
            // = 7 at (0, -9, -12).
            int z = -5 - k;
            int y = -2 - k;
            BlockPos step = altar.offset(0, y, z);
            put(level, plan, step, ModRegistry.HOLLOW_BRICK_STAIRS.get().defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.SOUTH).setValue(StairBlock.HALF, Half.BOTTOM));
            put(level, plan, step.below(), bricks);             // a brick under each step
            // Carving stops below the seal's row (local y -1), since an air claim there would
            // replace the seal bricks already in the plan. This leaves one block of air at k = 1,
            // two at k = 2 and three from k = 3 on.
            if (k > 0) for (int h = 1; h <= 3 && y + h < SEAL[1]; h++)
                put(level, plan, step.above(h), Blocks.AIR.defaultBlockState());
            // This only holds from k = 3 on, where y + 4 reaches -1.
            if (y + 4 <= -1) put(level, plan, step.above(4), bricks);    // a brick ceiling while below the altar's level
            // cheek walls on both sides, up to the altar's level
            for (int h = 0; y + h <= 0 && h <= 3; h++) {
                put(level, plan, step.offset(-1, h, 0), bricks);
                put(level, plan, step.offset(1, h, 0), bricks);
            }
        }
        // two skulls and two unlit candles flank the way down
        for (int[] d : new int[][]{{-1, -5}, {1, -5}}) put(level, plan, altar.offset(d[0], 1, d[1]),
                Blocks.SKELETON_SKULL.defaultBlockState());
        put(level, plan, altar.offset(-1, 1, -6), candles(3, false));
        put(level, plan, altar.offset(1, 1, -6), candles(2, false));

        // the crypt room: 9 by 9, walls four high under a brick ceiling
        BlockPos c = altar.offset(CATACOMB[0], CATACOMB[1], CATACOMB[2]);
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean edge = Math.abs(x) == 4 || Math.abs(z) == 4;
                put(level, plan, c.offset(x, 0, z), edge ? bricks : ModRegistry.HOLLOW_TILES.get().defaultBlockState());
                put(level, plan, c.offset(x, 5, z), bricks);    // the ceiling
                for (int y = 1; y <= 4; y++) {
                    // the stair's last step lands here
                    if (z == 4 && x == 0 && y == 1) continue;
                    // the doorway where the stair comes in, in the middle of the south wall
                    boolean door = z == 4 && x == 0 && y <= 4;
                    if (edge && !door) {
                        // Skulls go where x + z is even, at height 2; the rest of the wall is
                        // brick.
                        put(level, plan, c.offset(x, y, z), y == 2 && (x + z) % 2 == 0
                                ? Blocks.SKELETON_SKULL.defaultBlockState() : bricks);
                    } else {
                        put(level, plan, c.offset(x, y, z), Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        // the sealed sarcophagus at the room's centre: foot here, head to the north
        BlockState tomb = ModRegistry.SARCOPHAGUS.get().defaultBlockState()
                .setValue(CathedralBlocks.FACING, Direction.NORTH)
                .setValue(CathedralBlocks.PART, BedPart.FOOT)
                .setValue(CathedralBlocks.SEALED, true);
        put(level, plan, c.offset(0, 1, 0), tomb);
        put(level, plan, c.offset(0, 1, -1), tomb.setValue(CathedralBlocks.PART, BedPart.HEAD));
        // four pillars, each topped with lit candles
        for (int[] d : new int[][]{{-2, -2}, {2, -2}, {-2, 2}, {2, 2}}) {
            put(level, plan, c.offset(d[0], 1, d[1]), ModRegistry.HOLLOW_PILLAR.get().defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y));
            put(level, plan, c.offset(d[0], 2, d[1]), candles(3, true));
        }
        put(level, plan, c.offset(3, 1, 3), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.WEST));
        // a bone block with a skull, a hanging soul lantern and cobwebs
        put(level, plan, c.offset(-3, 1, 3), Blocks.BONE_BLOCK.defaultBlockState());
        put(level, plan, c.offset(-3, 2, 3), Blocks.SKELETON_SKULL.defaultBlockState());
        put(level, plan, c.offset(0, 4, -2), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        put(level, plan, c.offset(-3, 1, -3), Blocks.COBWEB.defaultBlockState());
        put(level, plan, c.offset(3, 4, -3), Blocks.COBWEB.defaultBlockState());
    }

    // --- the opening ---

    /** Breaks the seal with particles and a sound, and lights the candles by the way down.
     *  Does nothing if the seal is already gone. */
    public static void open(ServerLevel level, BlockPos altar) {
        BlockPos seal = altar.offset(SEAL[0], SEAL[1], SEAL[2]);
        // Only the first seal brick is checked; once it is gone, the candles are not lit here
        // either.
        if (!level.getBlockState(seal).is(ModRegistry.OSSUARY_BRICKS.get())) return;    // already open
        for (int k = 0; k < SEAL_LONG; k++) {
            BlockPos p = seal.north(k);
            if (level.getBlockState(p).is(ModRegistry.OSSUARY_BRICKS.get())) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                ModRegistry.OSSUARY_BRICKS.get().defaultBlockState()),
                        p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, 30, 0.5, 0.3, 0.5, 0.1);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, p.getX() + 0.5, p.getY() + 1.0,
                        p.getZ() + 0.5, 6, 0.3, 0.2, 0.3, 0.02);
            }
        }
        // With a null player the sound goes to everyone in range.
        level.playSound(null, seal.north(), ModRegistry.ALTAR_STAIR.get(), SoundSource.BLOCKS, 3f, 0.9f);
        // light the candles beside the way down
        for (int x = -1; x <= 1; x += 2) {
            // These are the candles planned at (±1, 1, -6) in catacomb.
            BlockPos c = altar.offset(x, 1, -6);
            BlockState s = level.getBlockState(c);
            if (s.getBlock() instanceof CandleBlock) level.setBlock(c, s.setValue(CandleBlock.LIT, true), 3);
        }
    }
}
