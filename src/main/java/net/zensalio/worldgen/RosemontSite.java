package net.zensalio.worldgen;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.zensalio.ZensaLio;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.event.FleshSpread;
import net.zensalio.event.GardenEvents;
import net.zensalio.event.HauntState;
import net.zensalio.event.RosemontEvents;

/**
 * Rosemont on the land.
 *
 * <p><b>Where it goes.</b> The ground round the glasshouse (or the heart,
 * if there is no glasshouse) is surveyed, first with {@link SiteSurvey} and
 * failing that on rings of candidates, nearest ring preferred
 * (see {@link RosemontSite#RINGS}). The spawn and the other known sites are
 * kept clear of.</p>
 *
 * <p>What stands here is {@link RosemontBlueprint}, drawn off the main
 * thread. The ground is cleared and levelled under the footprint, sloped
 * down in grass outside the rim, and laid a tile at a time.</p>
 */
public final class RosemontSite {
    public static final String ID = "rosemont";
    public static final String BUILT = "rosemont.built";

    /** Width of the sloped border outside the levelled ground. */
    public static final int MARGIN = 8;

    /** Half-extent of the ground worked, border included. */
    public static final int EXTENT = 88;

    /*
     * Laid a tile of the grid at a time.
     */
    private static final int TILE = 32;
    /**
     * Six tiles of 32 reach from -88 to 103, which covers the whole -88..88 extent; the last tile
     * is cut short at EXTENT.
     */
    private static final int TILES = 6;

    /** How far above and below the origin the ground is levelled. */
    private static final int UP = 56;
    private static final int DOWN = 24;

    private RosemontSite() {
    }

    /**
     * How far out from the survey centre the hamlet may stand, nearest
     * ring first.
     */
    private static final int[] RINGS = {240, 290};

    /**
     * Score added for each ring further out.
     */
    private static final int RING_PENALTY = 3;

    /*
     * The survey and drawing threads write these; the server thread reads
     * them. The epoch is bumped when the server starts or stops, so a thread
     * still at work from a finished run cannot hand its result to the next.
     */
    private static volatile int[] surveyed;
    private static volatile boolean surveying;
    private static volatile Build drawn;
    private static volatile boolean drawing;
    private static volatile int epoch;
    private static Build job;

    /** Server starting. Only the statics go; the saved moment is HauntState's. */
    public static void serverStarted() {
        epoch++;
        surveyed = null;
        surveying = false;
        drawn = null;
        drawing = false;
        job = null;
    }

    /**
     * Server stopping: the running job lets go of its chunks and the
     * statics are cleared.
     */
    public static void serverStopping() {
        epoch++;

        if (job != null) {
            job.release();
        }

        job = null;
        drawn = null;
        drawing = false;
        surveyed = null;
        surveying = false;
    }

    // Where the hamlet stands, if this save has it sited.
    public static BlockPos origin() {
        return HauntState.getBuilt(ID);
    }

    public static boolean built() {
        return HauntState.hasMoment(BUILT);
    }

    public static boolean building() {
        return job != null || drawing;
    }

    /**
     * Whether (x, z) lies within the levelled ground round {@code o},
     * allowing {@code pad}.
     */
    public static boolean inside(BlockPos o, double x, double z, double pad) {
        // The test is measured from the block centre, with a half-width of 80 + pad. For example,
        // with o.x = 100 and pad 0, x = 180.5 is just inside.
        return o != null
                && Math.abs(x - (o.getX() + 0.5)) <= EXTENT - MARGIN + pad
                && Math.abs(z - (o.getZ() + 0.5)) <= EXTENT - MARGIN + pad;
    }

    // Works on the running build, picks up a drawn plan, or sites the
    // hamlet and starts drawing it.
    public static void tick(ServerLevel level) {
        if (job != null) {
            job.tick();
            return;
        }

        // A plan drawn for another level is dropped here. Drawing is cleared either way.
        Build b = drawn;

        if (b != null) {
            drawn = null;
            drawing = false;

            if (b.level == level) {
                // Only a plan drawn for this level is worked.
                job = b;
                RosemontEvents.building(level, b.o);
            }

            return;
        }

        if (!drawing && !built()) {
            BlockPos at = origin();

            if (at != null) {
                // Already sited but not finished: rebuilt where it was recorded.
                start(level, at);
                return;
            }

            int[] found = surveyed;

            if (found != null) {
                BlockPos chosen = new BlockPos(found[0], found[1], found[2]);
                HauntState.setBuilt(ID, chosen);

                ZensaLio.LOGGER.info(
                        "Static Hollow: Rosemont goes down at {}", chosen.toShortString());

                start(level, chosen);
                return;
            }

            if (!surveying) {
                /*
                 * Survey round the glasshouse when it stands, else round the
                 * heart. The rings turn on their bearing per ring.
                 */
                BlockPos g = GardenEvents.origin();
                // The survey centre is set 37 blocks south (+z) of the glasshouse origin.
                BlockPos centre = g != null ? g.offset(0, 0, 37)
                        : FleshSpread.heart();

                if (centre != null) {
                    survey(level, centre);
                }
            }

            return;
        }
    }

    /** Draw the plan afresh where the hamlet stands; false if busy or not yet sited. */
    public static boolean rebuild(ServerLevel level) {
        if (building()) {
            return false;
        }

        BlockPos at = origin();

        if (at == null) {
            return false;
        }

        start(level, at);
        return true;
    }

    private static void survey(ServerLevel level, BlockPos centre) {
        surveying = true;
        // The epoch is taken now so the thread can tell whether the server has restarted or
        // stopped since.
        int mine = epoch;

        MinecraftServer server = level.getServer();
        BlockPos spawn = level.getRespawnData().pos();
        List<BlockPos> avoid = new ArrayList<>();

        for (HollowStructures.SiteKind kind : HollowStructures.SiteKind.values()) {
            BlockPos b = HauntState.getBuilt(kind.id);
            if (b == null) {
                b = HollowStructures.siteIfKnown(level, kind);
            }

            // The glasshouse is not avoided; every other known site is.
            if (b != null && kind != HollowStructures.SiteKind.GARDENS) {
                avoid.add(b);
            }
        }

        // Keep clear of the heart too.
        if (FleshSpread.heart() != null) {
            avoid.add(FleshSpread.heart());
        }

        int gx = centre.getX();
        int gz = centre.getZ();

        Thread t = new Thread(() -> {
            int[] best = null;
            int[] fallback = null;

            // First ask SiteSurvey for level ground; the ring search below
            // is used only when it finds nothing.
            int[] smart = null;
            try {
                smart = SiteSurvey.find(level, gx, gz, 220, -EXTENT, EXTENT, -EXTENT, EXTENT, 0, (mx, mz) -> {
                    // The predicate returns true for a spot that is too close: within 208 of
                    // spawn, or within 178 of any avoided site.
                    boolean c = Math.hypot(mx - spawn.getX(), mz - spawn.getZ()) < 208.0;
                    for (BlockPos b : avoid) {
                        c |= Math.hypot(mx - b.getX(), mz - b.getZ()) < 178.0;
                    }
                    return c;
                }, Double.NaN, server::isStopped);
            } catch (RuntimeException e) {
                ZensaLio.LOGGER.warn(
                        "Static Hollow: couldn't look over the land round the glasshouse", e);
            }

            try {
                ChunkGenerator gen = level.getChunkSource().getGenerator();
                RandomState rs = level.getChunkSource().randomState();
                int sea = gen.getSeaLevel();

                for (int ring = 0; smart == null && ring < RINGS.length; ring++) {
                    for (int k = 0; k < 12; k++) {
                        // Each ring has twelve bearings 30° apart, and each later ring is turned
                        // by 15°. For example, ring 1 with k = 0 lands at (gx + 280, gz + 75).
                        double a = Math.toRadians(k * 30.0 + 15.0 * ring);
                        int x = gx + (int) Math.round(Math.cos(a) * RINGS[ring]);
                        int z = gz + (int) Math.round(Math.sin(a) * RINGS[ring]);

                        boolean clash = Math.hypot(x - spawn.getX(), z - spawn.getZ()) < 208.0;
                        for (BlockPos b : avoid) {
                            clash |= Math.hypot(x - b.getX(), z - b.getZ()) < 178.0;
                        }

                        int[] s = score(level, gen, rs, sea, x, z);

                        // The fallback takes every candidate, clashing or below sea level, and
                        // compares raw scores without the ring penalty.
                        if (fallback == null || s[1] < fallback[3]) {
                            fallback = new int[]{x, s[0], z, s[1]};
                        }

                        if (clash) {
                            continue;
                        }

                        // Ground at or below sea level is no place to build.
                        if (s[0] <= sea) {
                            continue;
                        }

                        // Each ring further out costs 3 more. Both rings are scored, so an outer
                        // candidate wins only if its score is lower by more than the penalty.
                        int total = s[1] + ring * RING_PENALTY;

                        if (best == null || total < best[3]) {
                            best = new int[]{x, s[0], z, total};
                        }

                        if (server.isStopped()) {
                            return;
                        }
                    }
                }
            } catch (RuntimeException e) {
                ZensaLio.LOGGER.warn(
                        "Static Hollow: couldn't look over Rosemont's ground", e);
            }

            // The SiteSurvey result wins over everything. Next comes the best clear, dry ring
            // candidate. Last comes the lowest raw score among all candidates, clashing ones
            // included.
            int[] pick = smart != null ? smart : best != null ? best : fallback;

            if (pick == null) {
                // Nothing scored: put it on the first ring anyway, just above sea level.
                int h = level.getSeaLevel() + 1;
                pick = new int[]{gx + RINGS[0], h, gz, 0};
            }

            // Whatever the source of the pick, its height is at least one block above sea level.
            pick[1] = Math.max(pick[1], level.getSeaLevel() + 1);

            // Handed back to the server thread rather than acted on here.
            if (epoch == mine) {
                surveyed = pick;
                surveying = false;
            }
        }, "Static Hollow Rosemont");

        t.setDaemon(true);
        t.start();
    }

    /**
     * Score one candidate: the median dry ground height under the footprint,
     * and how rough and wet that ground is (lower is better).
     */
    private static int[] score(ServerLevel level, ChunkGenerator gen, RandomState rs,
                               int sea, int cx, int cz) {
        List<Integer> heights = new ArrayList<>();
        int water = 0;

        // The ground is sampled every 11 blocks from -88 to 88, which gives 17 × 17 = 289 points.
        for (int dx = -EXTENT; dx <= EXTENT; dx += 11) {
            for (int dz = -EXTENT; dz <= EXTENT; dz += 11) {
                int top = gen.getBaseHeight(cx + dx, cz + dz,
                        Heightmap.Types.WORLD_SURFACE_WG, level, rs);
                int floor = gen.getBaseHeight(cx + dx, cz + dz,
                        Heightmap.Types.OCEAN_FLOOR_WG, level, rs);

                // Dry ground above sea level counts; anything else is water.
                if (top <= floor + 1 && top > sea) {
                    heights.add(top);
                } else {
                    water++;
                }
            }
        }

        if (heights.isEmpty()) {
            // With no dry sample at all, the candidate sits just above sea level with a score no
            // real ground should reach.
            return new int[]{sea + 1, 100000};
        }

        heights.sort(Integer::compare);
        // With an even count, this is the upper of the two middle heights.
        int floor = heights.get(heights.size() / 2);

        // Offsets from the median; the 90th percentile is the spread.
        int[] off = new int[heights.size()];
        for (int i = 0; i < off.length; i++) {
            off[i] = Math.abs(heights.get(i) - floor);
        }
        Arrays.sort(off);

        // There is at least one offset, so the index stays in range. For example, 289 × 0.9 gives
        // index 260.
        int spread = off[(int) (off.length * 0.9)];
        long sum = 0;
        for (int o : off) {
            sum += o;
        }
        int mean = (int) (sum / off.length);

        // For example, a mean offset of 2, a spread of 9 and 5 wet samples give 2×4 + (9−6)×3 +
        // 5×12 = 77.
        return new int[]{floor, mean * 4 + Math.max(0, spread - 6) * 3 + water * 12};
    }

    /**
     * Draw the plan off the server thread; the tick picks it up from there.
     */
    private static void start(ServerLevel level, BlockPos at) {
        drawing = true;
        int mine = epoch;
        // The plan depends only on the world seed, so every redraw gives the same hamlet.
        long seed = level.getSeed() ^ 0x5ea51de5L;

        Thread t = new Thread(() -> {
            try {
                NameCanvas canvas = new NameCanvas(seed);
                RosemontBlueprint.draw(canvas);
                Build b = new Build(level, at, canvas);

                if (epoch == mine) {
                    drawn = b;
                }
            } catch (RuntimeException e) {
                ZensaLio.LOGGER.error("Static Hollow: couldn't draw Rosemont", e);

                // Clearing drawing lets a later tick, if the hamlet is still unbuilt, try the
                // drawing again.
                if (epoch == mine) {
                    drawing = false;
                }
            }
        }, "Static Hollow Rosemont plan");

        t.setDaemon(true);
        t.start();
    }

    private static int tileOf(int v) {
        // The result is clamped to 0..TILES-1, so any canvas key beyond the extent falls into an
        // edge tile. For example, x = 88 gives floorDiv(176, 32) = 5, and x = -88 gives 0.
        return Math.min(TILES - 1, Math.max(0, Math.floorDiv(v + EXTENT, TILE)));
    }

    private static final class Build {
        final ServerLevel level;
        final BlockPos o;
        final NameCanvas canvas;
        final Int2ObjectOpenHashMap<LongArrayList> byTile = new Int2ObjectOpenHashMap<>();
        final List<int[]> order = new ArrayList<>();

        /** Connecting blocks on a tile's edge, joined up again as neighbouring tiles land. */
        final List<BlockPos> seams = new ArrayList<>();

        int next;
        boolean placing;
        int waited;
        int rest;

        // Chunks kept loaded for the tile being laid.
        List<ChunkPos> held = List.of();

        Build(ServerLevel level, BlockPos o, NameCanvas canvas) {
            this.level = level;
            this.o = o;
            this.canvas = canvas;

            for (LongIterator it = canvas.all().keySet().iterator(); it.hasNext(); ) {
                long key = it.nextLong();
                int x = BlockPos.getX(key);
                int z = BlockPos.getZ(key);
                // The key is tileOf(x) * TILES + tileOf(z), the same index plan() looks up with
                // t[0] * TILES + t[1].
                byTile.computeIfAbsent(tileOf(x) * TILES + tileOf(z), k -> new LongArrayList()).add(key);
            }

            for (int i = 0; i < TILES; i++) {
                for (int j = 0; j < TILES; j++) {
                    order.add(new int[]{i, j});
                }
            }

            // Centre tiles first, working outward.
            double mid = (TILES - 1) / 2.0;
            // Tiles are ordered by their distance from 2.5, so the four middle tiles (2,2), (2,3),
            // (3,2) and (3,3) come first, at about 0.71 each. List.sort is stable, so tiles at
            // equal distance stay in row order.
            order.sort(Comparator.comparingDouble(t -> Math.hypot(t[0] - mid, t[1] - mid)));
        }

        int x0(int[] t) {
            return -EXTENT + t[0] * TILE;
        }

        int z0(int[] t) {
            return -EXTENT + t[1] * TILE;
        }

        int x1(int[] t) {
            // The last tile runs from 72 to min(88, 103) = 88.
            return Math.min(EXTENT, x0(t) + TILE - 1);
        }

        int z1(int[] t) {
            return Math.min(EXTENT, z0(t) + TILE - 1);
        }

        void hold(int[] t) {
            // The held area reaches one block past the tile so that neighbouring blocks can be
            // read for connections. The >> 4 floors negative coordinates too: -1 >> 4 is chunk -1.
            int cx0 = (o.getX() + x0(t) - 1) >> 4;
            int cx1 = (o.getX() + x1(t) + 1) >> 4;
            int cz0 = (o.getZ() + z0(t) - 1) >> 4;
            int cz1 = (o.getZ() + z1(t) + 1) >> 4;

            List<ChunkPos> chunks = new ArrayList<>();

            for (int cx = cx0; cx <= cx1; cx++) {
                for (int cz = cz0; cz <= cz1; cz++) {
                    chunks.add(new ChunkPos(cx, cz));
                }
            }

            held = chunks;
        }

        void keep() {
            for (ChunkPos c : held) {
                level.getChunkSource().addTicketWithRadius(TicketType.PLAYER_SPAWN, c, 0);
            }
        }

        void release() {
            held = List.of();
        }

        boolean loaded() {
            for (ChunkPos c : held) {
                if (!level.getChunkSource().hasChunk(c.x(), c.z())) {
                    return false;
                }
            }

            return true;
        }

        void tick() {
            if (next >= order.size()) return;

            if (rest > 0) {
                rest--;
                return;
            }

            int[] t = order.get(next);

            if (!placing && held.isEmpty()) {
                hold(t);
                waited = 0;
            }

            // Tickets are renewed every tick while the tile is read and laid.
            keep();

            if (placing) return;

            // After 600 ticks of waiting, the tile is laid even if some of its chunks are still
            // not loaded.
            if (!loaded() && ++waited < 600) return;

            // This stays true until tileDown runs from the builder's callback. Until then each
            // tick only renews the tickets.
            placing = true;

            Map<BlockPos, BlockState> plan = plan(t);
            CathedralBuilder.enqueue(level, plan, () -> tileDown(t, plan));
        }

        Map<BlockPos, BlockState> plan(int[] t) {
            Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
            BlockState air = Blocks.AIR.defaultBlockState();
            BlockState dirt = Blocks.DIRT.defaultBlockState();
            BlockState stone = Blocks.STONE.defaultBlockState();
            BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();

            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

            // Outside the rim, natural growth is cleared and the ground is
            // sloped down in grass; inside, everything not in the plan is
            // cleared and fill laid under it.
            int half = RosemontSite.EXTENT - RosemontSite.MARGIN;

            for (int x = x0(t); x <= x1(t); x++) {
                for (int z = z0(t); z <= z1(t); z++) {
                    // d is how far the column lies outside the levelled square of half-width 80,
                    // measured on whichever axis is further out. Columns with d <= 0 are levelled
                    // ground.
                    int d = Math.max(Math.abs(x), Math.abs(z)) - half;

                    if (d > 0) {
                        // Clearing starts at y = d - 1, so the start rises by one block for each
                        // block outward.
                        for (int y = d - 1; y <= UP; y++) {
                            BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));

                            if (!s.isAir() && SurfaceSite.natural(s)) {
                                plan.put(m.immutable(), air);
                            }
                        }

                        // The slope drops one block for each block outward and reaches -MARGIN
                        // (-8) at the outer edge, x = 88. Its top block is grass, the two below it
                        // are dirt, and the rest is stone down to solid ground or fluid.
                        int top = -d;

                        for (int y = top; y >= -DOWN; y--) {
                            BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));

                            if (ground(s) || !s.getFluidState().isEmpty()) break;

                            plan.put(m.immutable(), y == top ? grass : y >= top - 2 ? dirt : stone);
                        }

                        continue;
                    }

                    for (int y = 0; y <= UP; y++) {
                        BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));

                        if (!s.isAir() && !s.is(Blocks.BEDROCK) && canvas.full(x, y, z) == null) {
                            plan.put(m.immutable(), air);
                        }
                    }

                    // Fill begins at y = -3 and stops at the first solid ground, or at -DOWN. Plan
                    // cells are skipped without stopping the fill.
                    for (int y = -3; y >= -DOWN; y--) {
                        if (canvas.full(x, y, z) != null) continue;

                        BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));

                        if (ground(s)) break;

                        // The fill is dirt at -3 and -4 and stone below that.
                        plan.put(m.immutable(), y >= -4 ? dirt : stone);
                    }
                }
            }

            // The buildings themselves.
            LongArrayList keys = byTile.get(t[0] * TILES + t[1]);

            if (keys != null) {
                for (int i = 0; i < keys.size(); i++) {
                    long key = keys.getLong(i);
                    int x = BlockPos.getX(key);
                    int y = BlockPos.getY(key);
                    int z = BlockPos.getZ(key);

                    BlockState s = PlanCanvas.parse(canvas.full(x, y, z));
                    BlockPos p = o.offset(x, y, z);
                    // A building block takes over any clearing or fill entry already made for the
                    // same spot. The LinkedHashMap keeps that spot's first place in the order.
                    plan.put(p, s);

                    // Connecting blocks on the tile's edge are joined again later.
                    boolean edge = x == x0(t) || x == x1(t) || z == z0(t) || z == z1(t);
                    if (edge && (s.getBlock() instanceof CrossCollisionBlock
                            || s.getBlock() instanceof WallBlock
                            || s.getBlock() instanceof StairBlock)) {
                        seams.add(p);
                    }
                }
            }

            return plan;
        }

        /** A tile is down: join its connecting blocks, seed it, and move on. */
        void tileDown(int[] t, Map<BlockPos, BlockState> plan) {
            // The tile's own blocks first.
            PlanCanvas.joinUp(level, plan);

            // Then the earlier seams bordering this tile.
            Map<BlockPos, BlockState> seam = new LinkedHashMap<>();

            for (BlockPos p : seams) {
                int x = p.getX() - o.getX();
                int z = p.getZ() - o.getZ();

                // Seams left by earlier tiles within one block of this tile are joined again using
                // their current state, so they pick up the neighbours just laid. Seams inside this
                // tile's plan were already joined above.
                if (x >= x0(t) - 1 && x <= x1(t) + 1 && z >= z0(t) - 1 && z <= z1(t) + 1
                        && !plan.containsKey(p)) {
                    seam.put(p, level.getBlockState(p));
                }
            }

            if (!seam.isEmpty()) {
                PlanCanvas.joinUp(level, seam);
            }

            /*
             * Flesh is sown over the tile's part of the levelled ground,
             * thinly up through the buildings and thicker near the ground.
             */
            int half = RosemontSite.EXTENT - RosemontSite.MARGIN;
            // Flesh is sown only on the levelled ground. For example, the edge tile 72..88 is
            // clipped to 72..80.
            int ax = Math.max(-half, x0(t));
            int bx = Math.min(half, x1(t));
            int az = Math.max(-half, z0(t));
            int bz = Math.min(half, z1(t));

            if (ax <= bx && az <= bz) {
                FleshSpread.infectBox(level, o.offset(ax, -2, az), o.offset(bx, 40, bz), 0.12f, 2);
                FleshSpread.infectBox(level, o.offset(ax, -1, az), o.offset(bx, 1, bz), 0.3f, 2);

                RosemontEvents.populate(level, o, ax, az, bx, bz);
            }

            next++;
            placing = false;
            release();

            if (next >= order.size()) {
                finish();
            } else {
                // Three idle ticks pass before the next tile is held.
                rest = 3;
            }
        }

        void finish() {
            // Clearing job makes building() false. The BUILT moment makes built() true, so tick
            // never sites the hamlet again.
            job = null;
            HauntState.moment(BUILT);
            RosemontEvents.built(level, o);
        }
    }

    private static boolean ground(BlockState s) {
        return s.isSolid() && !s.is(BlockTags.LEAVES) && !s.is(BlockTags.LOGS);
    }
}
