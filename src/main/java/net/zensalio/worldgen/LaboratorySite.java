/*
 * Builds one facility per world in three stages driven from the server tick. A background survey
 * thread publishes a chosen site as {x, y, z, cost}; a second background thread draws the
 * blueprint onto a NameCanvas and publishes a Build; tick then adopts that Build as job and places
 * it one tile at a time through CathedralBuilder. The volatile fields carry results from the
 * worker threads to the tick. epoch is bumped on each server start and stop, so a thread left over
 * from an earlier server drops its result. HauntState keeps the chosen origin and the finished
 * moment, so a site that was never finished is redrawn in place.
 */
package net.zensalio.worldgen;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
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
import net.zensalio.event.LabEvents;

/**
 * The Laboratory: once Rosemont stands, picks a site clear of spawn, the city and the other
 * structures, then draws the facility on a canvas and builds it tile by tile.
 */
public final class LaboratorySite {
	private LaboratorySite() {}

	public static final String ID       = "laboratory";
	public static final String BUILT    = "laboratory.built";

	/**
	 * Width of the sloped apron around the pad; inside and tileDown subtract it again to get back
	 * to the pad itself.
	 */
	public static final int MARGIN = 6;
	/** The levelled pad: the blueprint's footprint and the entrance pad south of it (z 23..25). */
	private static final int PAD_X = LaboratoryBlueprint.HALF_X, PAD_Z = LaboratoryBlueprint.HALF_Z + 3;
	public static final int X0 = -PAD_X - MARGIN, X1 = PAD_X + MARGIN;
	public static final int Z0 = -PAD_Z - MARGIN, Z1 = PAD_Z + MARGIN;
	/** 36: the X half-width beats the Z one (31). */
	public static final int EXTENT = Math.max(Math.max(-X0, X1), Math.max(-Z0, Z1));

	/**
	 * Tiles are 25 blocks square, so the last one in each row is narrower: along X the tiles run
	 * -36..-12, -11..13 and 14..36.
	 */
	private static final int TILE = 25;
	/** TX = 72 / 25 + 1 = 3 and TZ = 62 / 25 + 1 = 3, so 9 tiles. */
	private static final int TX = (X1 - X0) / TILE + 1, TZ = (Z1 - Z0) / TILE + 1;
	/**
	 * Blocks above the origin are cleared up to UP, eight above the blueprint's height.
	 */
	private static final int UP = LaboratoryBlueprint.HEIGHT + 8, DOWN = -LaboratoryBlueprint.DEPTH;

	/**
	 * Radii of the two sampling rings around the centre. The first radius is also the one handed
	 * to SiteSurvey.find.
	 */
	private static final int[] RINGS = {240, 300};
	/**
	 * Added once per ring index, so an outer-ring site must cost 3 less than an inner one to win.
	 */
	private static final int RING_PENALTY = 3;

	/**
	 * surveyed, surveying, drawn, drawing and epoch are written by worker threads or the tick and
	 * read by the other. job is only touched by the tick and by the server start and stop hooks.
	 */
	private static volatile int[] surveyed;
	private static volatile boolean surveying;
	private static volatile Build drawn;
	private static volatile boolean drawing;
	private static volatile int epoch;
	private static Build job;

	/**
	 * Bumping epoch makes any survey or draw thread still running from before discard its result.
	 */
	public static void serverStarted() { epoch++; surveyed = null; surveying = false; drawn = null; drawing = false; job = null; }
	/**
	 * release only empties the held chunk list; nothing else is undone here.
	 */
	public static void serverStopping() {
		epoch++;
		if (job != null) job.release();
		job = null; drawn = null; drawing = false; surveyed = null; surveying = false;
	}

	public static BlockPos origin() { return HauntState.getBuilt(ID); }
	public static boolean built() { return HauntState.hasMoment(BUILT); }
	public static boolean building() { return job != null || drawing; }

	/** Within the facility's footprint (less its margin) plus {@code pad}, from the block centre. */
	public static boolean inside(BlockPos o, double x, double z, double pad) {
		// With no origin yet, nothing is inside.
		if (o == null) return false;
		double dx = x - (o.getX() + 0.5), dz = z - (o.getZ() + 0.5);
		// X1 - MARGIN is PAD_X, so with pad 0 a point 30 blocks east of the origin's centre is
		// inside and one at 30.5 is not.
		return Math.abs(dx) <= X1 - MARGIN + pad && Math.abs(dz) <= Z1 - MARGIN + pad;
	}

	public static void tick(ServerLevel level) {
		// While a build runs, the tick only advances it.
		if (job != null) { job.tick(); return; }
		Build b = drawn;
		if (b != null) {
			// drawn is cleared before the level check, so a Build made for another level is
			// dropped. The next tick then redraws it for this level, because the origin is already
			// recorded.
			drawn = null; drawing = false;
			if (b.level == level) { job = b; LabEvents.building(level, b.o); }
			return;
		}
		// Nothing to do while a draw is under way or once the facility is finished.
		if (drawing || built()) return;

		BlockPos at = origin();
		// Sited but never finished: redrawn and rebuilt in place.
		if (at != null) { start(level, at); return; }

		int[] found = surveyed;
		if (found != null) {
			BlockPos chosen = new BlockPos(found[0], found[1], found[2]);
			// The origin is recorded before drawing starts, so a restart mid-build finds it and
			// rebuilds there.
			HauntState.setBuilt(ID, chosen);
			ZensaLio.LOGGER.info("Static Hollow: the Laboratory goes down at {}", chosen.toShortString());
			start(level, chosen);
			return;
		}
		// Only one survey runs at a time.
		if (surveying) return;
		BlockPos g = GardenEvents.origin();
		// The centre lies 37 blocks toward +Z of the garden origin, or at the flesh heart when
		// there is no garden. With neither, no survey starts.
		BlockPos centre = g != null ? g.offset(0, 0, 37) : FleshSpread.heart();
		if (centre != null) survey(level, centre);
	}

	/**
	 * Restarts the draw at the recorded origin even if the facility was already finished. It
	 * returns false only when a build is under way or no origin exists.
	 */
	public static boolean rebuild(ServerLevel level) {
		if (building()) return false;
		BlockPos at = origin();
		if (at == null) return false;
		start(level, at);
		return true;
	}

	private static void survey(ServerLevel level, BlockPos centre) {
		// Set before the thread starts, so the next tick doesn't launch a second survey.
		surveying = true;
		final int mine = epoch;
		final net.minecraft.server.MinecraftServer server = level.getServer();
		// Spawn, the sites to avoid and the city are read here on the server thread; the worker
		// only reads these copies.
		final BlockPos spawn = level.getRespawnData().pos();
		final List<BlockPos> avoid = new ArrayList<>();
		for (HollowStructures.SiteKind kind : HollowStructures.SiteKind.values()) {
			BlockPos b = HauntState.getBuilt(kind.id);
			if (b == null) b = HollowStructures.siteIfKnown(level, kind);
			// The gardens are not avoided, since the search centre is taken from them.
			if (b != null && kind != HollowStructures.SiteKind.GARDENS) avoid.add(b);
		}
		if (FleshSpread.heart() != null) avoid.add(FleshSpread.heart());
		final BlockPos city = RosemontSite.origin();
		final int gx = centre.getX(), gz = centre.getZ();
		Thread t = new Thread(() -> {
			int[] best = null, fallback = null, smart = null;
			// A site clashes within 156 blocks of spawn (EXTENT + 120), within 126 of another
			// structure or the flesh heart, or within both extents plus 40 of the city's origin.
			java.util.function.BiPredicate<Integer, Integer> clash = (x, z) -> {
				boolean c = Math.hypot(x - spawn.getX(), z - spawn.getZ()) < EXTENT + 120;
				for (BlockPos b : avoid) c |= Math.hypot(x - b.getX(), z - b.getZ()) < EXTENT + 90;
				if (city != null) c |= Math.hypot(x - city.getX(), z - city.getZ()) < RosemontSite.EXTENT + EXTENT + 40;
				return c;
			};

			try {
				smart = SiteSurvey.find(level, gx, gz, RINGS[0], X0, X1, Z0, Z1, 0, clash,
					Math.toRadians(180.0), server::isStopped);
			} catch (RuntimeException e) {
				ZensaLio.LOGGER.warn("Static Hollow: couldn't look over the land round the glasshouse", e);
			}

			try {
				ChunkGenerator gen = level.getChunkSource().getGenerator();
				RandomState rs = level.getChunkSource().randomState();
				int sea = gen.getSeaLevel();
				// The ring samples run only when SiteSurvey.find returned nothing.
				for (int ring = 0; smart == null && ring < RINGS.length; ring++)
				for (int k = 0; k < 12; k++) {
					// The second ring is turned 15 degrees, so its twelve samples fall between
					// those of the first.
					double a = Math.toRadians(k * 30.0 + 15.0 * ring);
					int x = gx + (int) Math.round(Math.cos(a) * RINGS[ring]);
					int z = gz + (int) Math.round(Math.sin(a) * RINGS[ring]);
					int[] s = score(level, gen, rs, sea, x, z);
					// The fallback keeps the lowest raw score even when it clashes, so a site is
					// always found once any sample is scored.
					if (fallback == null || s[1] < fallback[3]) fallback = new int[]{x, s[0], z, s[1]};
					// Clashing sites and those whose floor is at or below sea level can still
					// become the fallback, but never best.
					if (clash.test(x, z) || s[0] <= sea) continue;
					// For example, cost 40 on ring 0 totals 40 and cost 38 on ring 1 totals 41, so
					// the inner site wins.
					int total = s[1] + ring * RING_PENALTY;
					if (best == null || total < best[3]) best = new int[]{x, s[0], z, total};
					// When the server stops, the thread returns without publishing anything.
					if (server.isStopped()) return;
				}
			} catch (RuntimeException e) {
				ZensaLio.LOGGER.warn("Static Hollow: couldn't look over the Laboratory's ground", e);
			}

			// Preference runs: the survey's answer, then the cheapest non-clashing sample, then
			// the cheapest sample of all.
			int[] pick = smart != null ? smart : (best != null ? best : fallback);
			// Reached only when no sample was scored: a point RINGS[0] west of the centre, one
			// above sea level.
			if (pick == null) pick = new int[]{gx - RINGS[0], level.getSeaLevel() + 1, gz, 0};
			pick[1] = Math.max(pick[1], level.getSeaLevel() + 1);
			// The sublevels reach DOWN below the origin; keep them above the world's bottom.
			pick[1] = Math.max(pick[1], level.getMinY() + DOWN + 4);
			// A thread from an earlier epoch leaves both fields alone, since the reset already
			// cleared them.
			if (epoch == mine) { surveyed = pick; surveying = false; }
		}, "Static Hollow Laboratory");
		t.setDaemon(true);
		t.start();
	}

	/** {floor, cost}: the median dry height and how rough and wet the ground round it is. */
	private static int[] score(ServerLevel level, ChunkGenerator gen, RandomState rs, int sea, int cx, int cz) {
		List<Integer> heights = new ArrayList<>();
		int water = 0;
		// Samples on an 8-block grid over the pad and its margin: 10 columns along X by 8 along Z,
		// 80 in all.
		for (int dx = X0; dx <= X1; dx += 8)
		for (int dz = Z0; dz <= Z1; dz += 8) {
			int top   = gen.getBaseHeight(cx + dx, cz + dz, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
			int floor = gen.getBaseHeight(cx + dx, cz + dz, Heightmap.Types.OCEAN_FLOOR_WG,   level, rs);
			// A column counts as dry when its surface sits at most one block above the ocean floor
			// and above sea level; any other column counts as water.
			if (top <= floor + 1 && top > sea) heights.add(top);
			else water++;
		}
		// An all-wet site costs 100000, so any site with dry ground beats it.
		if (heights.isEmpty()) return new int[]{sea + 1, 100000};
		heights.sort(Integer::compare);
		// With an even count this takes the upper of the two middle heights.
		int floor = heights.get(heights.size() / 2);
		long sum = 0;
		for (int h : heights) sum += Math.abs(h - floor);
		// Mean deviation, integer-divided, times 4 plus 12 per wet sample. With 60 dry samples
		// deviating 60 in total and 20 wet ones, the cost is 1 * 4 + 240 = 244.
		return new int[]{floor, (int) (sum / heights.size()) * 4 + water * 12};
	}

	private static void start(ServerLevel level, BlockPos at) {
		// Set before the thread starts, so tick waits rather than starting another draw.
		drawing = true;
		final int mine = epoch;
		// The seed depends only on the world seed, so every redraw of a world gives the same
		// laboratory.
		final long seed = level.getSeed() ^ 0x1ab0a7L;
		Thread t = new Thread(() -> {
			try {
				NameCanvas canvas = new NameCanvas(seed);
				LaboratoryBlueprint.draw(canvas);
				Build b = new Build(level, at, canvas);
				if (epoch == mine) drawn = b;
			} catch (RuntimeException e) {
				ZensaLio.LOGGER.error("Static Hollow: couldn't draw the Laboratory", e);
				// Clearing drawing on failure lets the next tick try the draw again, since the
				// origin is already recorded.
				if (epoch == mine) drawing = false;
			}
		}, "Static Hollow Laboratory plan");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * floorDiv handles negative offsets and the clamp folds the narrow last strip into the last
	 * tile: v = -36 gives 0, 0 gives 1 and 36 gives 2.
	 */
	private static int tileX(int v) { return Math.min(TX - 1, Math.max(0, Math.floorDiv(v - X0, TILE))); }
	private static int tileZ(int v) { return Math.min(TZ - 1, Math.max(0, Math.floorDiv(v - Z0, TILE))); }

	/** Places the facility tile by tile, nearest the origin tile first. */
	private static final class Build {
		final ServerLevel level;
		final BlockPos o;
		final NameCanvas canvas;
		/**
		 * Canvas positions grouped by tile, keyed tileX * TZ + tileZ.
		 */
		final Int2ObjectOpenHashMap<LongArrayList> byTile = new Int2ObjectOpenHashMap<>();
		final List<int[]> order = new ArrayList<>();
		final List<BlockPos> seams = new ArrayList<>();
		/**
		 * next indexes order. placing is true from the enqueue until tileDown. waited counts ticks
		 * spent waiting for chunks, and rest counts pause ticks between tiles.
		 */
		int next;
		boolean placing;
		int waited, rest;
		List<ChunkPos> held = List.of();

		Build(ServerLevel level, BlockPos o, NameCanvas canvas) {
			this.level = level; this.o = o; this.canvas = canvas;
			for (long key : canvas.all().keySet()) {
				int x = BlockPos.getX(key), z = BlockPos.getZ(key);
				byTile.computeIfAbsent(tileX(x) * TZ + tileZ(z), tile -> new LongArrayList()).add(key);
			}
			for (int i = 0; i < TX; i++) for (int j = 0; j < TZ; j++) order.add(new int[]{i, j});
			int oi = tileX(0), oj = tileZ(0);
			// The origin's tile (1,1) comes first, then its four side neighbours, then the
			// corners. List.sort is stable, so equal distances keep row order.
			order.sort(Comparator.comparingDouble(t -> Math.hypot(t[0] - oi, t[1] - oj)));
		}

		int x0(int[] t) { return X0 + t[0] * TILE; }
		int z0(int[] t) { return Z0 + t[1] * TILE; }
		int x1(int[] t) { return Math.min(X1, x0(t) + TILE - 1); }
		int z1(int[] t) { return Math.min(Z1, z0(t) + TILE - 1); }

		void hold(int[] t) {
			// One extra block on each side takes in the chunks the seam blocks touch. The shift by
			// 4 floors to chunk coordinates for negative positions too.
			int cx0 = (o.getX() + x0(t) - 1) >> 4, cx1 = (o.getX() + x1(t) + 1) >> 4;
			int cz0 = (o.getZ() + z0(t) - 1) >> 4, cz1 = (o.getZ() + z1(t) + 1) >> 4;
			List<ChunkPos> chunks = new ArrayList<>();
			for (int cx = cx0; cx <= cx1; cx++) for (int cz = cz0; cz <= cz1; cz++)
				chunks.add(new ChunkPos(cx, cz));
			held = chunks;
		}

		void keep() {
			// Tickets are renewed on every tick while a tile is held, including while it is being
			// placed.
			for (ChunkPos c : held)
				level.getChunkSource().addTicketWithRadius(TicketType.PLAYER_SPAWN, c, 0);
		}

		void release() { held = List.of(); }

		boolean loaded() {
			for (ChunkPos c : held) if (!level.getChunkSource().hasChunk(c.x(), c.z())) return false;
			return true;
		}

		void tick() {
			if (next >= order.size()) return;
			if (rest > 0) { rest--; return; }

			int[] t = order.get(next);
			// The chunks are chosen once per tile, and the wait counter starts over with them.
			if (!placing && held.isEmpty()) { hold(t); waited = 0; }
			keep();
			if (placing) return;
			// After 600 ticks the tile is placed even if some chunks never loaded.
			if (!loaded() && ++waited < 600) return;

			// Set before the enqueue, so later ticks only renew tickets until tileDown runs.
			placing = true;
			Map<BlockPos, BlockState> plan = plan(t);
			CathedralBuilder.enqueue(level, plan, () -> tileDown(t, plan));
		}

		/** Earthworks for one tile: levels the pad and slopes its apron, then lays the tile's canvas blocks. */
		Map<BlockPos, BlockState> plan(int[] t) {
			// A later put for the same position replaces the earlier state, so canvas blocks win
			// over the earthworks planned before them.
			Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
			BlockState air = Blocks.AIR.defaultBlockState();
			BlockState dirt = Blocks.DIRT.defaultBlockState();
			BlockState stone = Blocks.STONE.defaultBlockState();
			BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
			BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

			for (int x = x0(t); x <= x1(t); x++)
			for (int z = z0(t); z <= z1(t); z++) {
				// Chebyshev distance beyond the pad: 0 or less is on the pad, 1 to MARGIN the apron.
				int d = Math.max(Math.abs(x) - PAD_X, Math.abs(z) - PAD_Z);
				if (d > MARGIN) continue;
				// The pad's surface is one below the origin, and the apron steps down one block
				// per block out: d = 3 gives a top of -3.
				int top = d <= 0 ? -1 : -d;
				for (int y = top + 1; y <= UP; y++) {
					BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));
					// On the pad every solid block the canvas doesn't fill is cleared; on the
					// apron only natural blocks are.
					if (!s.isAir() && !s.is(Blocks.BEDROCK) && canvas.full(x, y, z) == null
							&& (d <= 0 || SurfaceSite.natural(s)))
						plan.put(m.immutable(), air);
				}
				// Grass on top, dirt under it, stone below, down to the first solid ground.
				for (int y = top; y >= -DOWN; y--) {
					if (canvas.full(x, y, z) != null) continue;
					BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));
					if (ground(s) && y < top) break;
					plan.put(m.immutable(), y == top ? grass : y >= top - 2 ? dirt : stone);
				}
			}

			LongArrayList keys = byTile.get(t[0] * TZ + t[1]);
			if (keys != null) for (int i = 0; i < keys.size(); i++) {
				long key = keys.getLong(i);
				int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);
				BlockState s = PlanCanvas.parse(canvas.full(x, y, z));
				BlockPos p = o.offset(x, y, z);
				plan.put(p, s);
				boolean edge = x == x0(t) || x == x1(t) || z == z0(t) || z == z1(t);
				// Connecting blocks on a tile edge are joined again once the neighbouring tile exists.
				if (edge && (s.getBlock() instanceof CrossCollisionBlock
						|| s.getBlock() instanceof WallBlock
						|| s.getBlock() instanceof StairBlock))
					seams.add(p);
			}
			return plan;
		}

		void tileDown(int[] t, Map<BlockPos, BlockState> plan) {
			PlanCanvas.joinUp(level, plan);
			Map<BlockPos, BlockState> seam = new LinkedHashMap<>();
			// Seam blocks from earlier tiles that lie within one block of this tile, and aren't
			// part of its plan, are joined again with their current state so they link to the new
			// neighbours.
			for (BlockPos p : seams) {
				int x = p.getX() - o.getX(), z = p.getZ() - o.getZ();
				if (x >= x0(t) - 1 && x <= x1(t) + 1 && z >= z0(t) - 1 && z <= z1(t) + 1
						&& !plan.containsKey(p))
					seam.put(p, level.getBlockState(p));
			}
			if (!seam.isEmpty()) PlanCanvas.joinUp(level, seam);
			/* Seed flesh through the facility inside the margin, then populate the tile. */
			int ax = Math.max(X0 + MARGIN, x0(t));
			int bx = Math.min(X1 - MARGIN, x1(t));
			int az = Math.max(Z0 + MARGIN, z0(t));
			int bz = Math.min(Z1 - MARGIN, z1(t));
			if (ax <= bx && az <= bz) {
				// One pass covers two below the origin up to the blueprint's height; the second
				// covers the levels below -3.
				FleshSpread.infectBox(level, o.offset(ax, -2, az), o.offset(bx, LaboratoryBlueprint.HEIGHT, bz), 0.10f, 2);
				FleshSpread.infectBox(level, o.offset(ax, -DOWN, az), o.offset(bx, -3, bz), 0.08f, 2);
				LabEvents.populate(level, o, ax, az, bx, bz);
			}

			next++;
			placing = false;
			release();
			// A three-tick pause before the next tile; after the last tile the build finishes.
			if (next >= order.size()) finish(); else rest = 3;
		}

		void finish() {
			job = null;
			// Recording the moment makes built() true, so tick stops starting new work.
			HauntState.moment(BUILT);
			LabEvents.built(level, o);
		}
	}

	/** Solid ground that isn't part of a tree. */
	private static boolean ground(BlockState s) {
		// Leaves and logs don't count as ground, so the fill below the pad goes on through trees
		// until it meets solid earth.
		return s.isSolid() && !s.is(BlockTags.LEAVES) && !s.is(BlockTags.LOGS);
	}
}
