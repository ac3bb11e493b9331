/*
 * Picks a site for Shelter No. 4 and builds it in the server level, driven by repeated calls to
 * tick on the server thread. A first background thread surveys the land and publishes an origin
 * through the volatile field surveyed; tick stores it in HauntState. A second thread draws the
 * blueprint and hands the result back through drawn. Build then lays the shelter one 25-block tile
 * at a time, waiting for CathedralBuilder's callback before it moves to the next tile. The epoch
 * counter lets results from a previous server run be dropped.
 */
package net.zensalio.worldgen;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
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
import net.zensalio.event.ShelterEvents;

/**
 * Shelter No. 4: picks a site clear of spawn and the other structures, then
 * draws the shelter on a canvas and builds it tile by tile.
 */
public final class ShelterSite {
	private ShelterSite() {}

	/**
	 * HauntState key under which the chosen origin is stored and read back by origin().
	 */
	public static final String ID       = "shelter";
	/**
	 * HauntState moment key; once it is set, built() turns true and tick does no more work.
	 */
	public static final String BUILT    = "shelter.built";

	/**
	 * Width of the sloped apron round the pad, and the inset used by inside() and by flesh
	 * seeding.
	 */
	public static final int MARGIN = 6;
	/**
	 * Footprint bounds relative to the origin; X0 = -X1, which lets inside() test x with a single
	 * Math.abs.
	 */
	public static final int X0 = -46, X1 = 46;
	public static final int Z0 = -138, Z1 = 32;
	/**
	 * Clearance radius used in the site checks: max(max(46, 46), (32 + 138) / 2) = 85.
	 */
	public static final int EXTENT = Math.max(Math.max(-X0, X1), (Z1 - Z0) / 2);

	private static final int TILE = 25;
	/**
	 * Tile grid size: TX = 92 / 25 + 1 = 4 and TZ = 170 / 25 + 1 = 7, so 28 tiles.
	 */
	private static final int TX = (X1 - X0) / TILE + 1, TZ = (Z1 - Z0) / TILE + 1;
	/**
	 * Pad earthworks clear up to UP blocks above the origin and fill as far as DOWN blocks below
	 * it.
	 */
	private static final int UP = 21, DOWN = 30;

	/**
	 * Radii of the two fallback search rings, measured from the survey centre.
	 */
	private static final int[] RINGS = {260, 320};
	private static final int RING_PENALTY = 3;
	private static final int TURN_PENALTY = 2;

	/**
	 * The volatile fields are written by the worker threads and read by tick on the server thread.
	 */
	private static volatile int[] surveyed;
	private static volatile boolean surveying;
	private static volatile Build drawn;
	private static volatile boolean drawing;
	private static volatile int epoch;
	/**
	 * The running Build; it is read and cleared by tick, building(), finish() and
	 * serverStopping().
	 */
	private static Build job;

	/**
	 * Bumping epoch makes any worker still running from the last session drop its result, because
	 * each worker compares epoch to its own copy before publishing.
	 */
	public static void serverStarted() { epoch++; surveyed = null; surveying = false; drawn = null; drawing = false; job = null; }
	public static void serverStopping() {
		epoch++;
		// release only empties the held chunk list; it does not remove tickets already added.
		if (job != null) job.release();
		job = null; drawn = null; drawing = false; surveyed = null; surveying = false;
	}

	public static BlockPos origin() { return HauntState.getBuilt(ID); }
	public static boolean built() { return HauntState.hasMoment(BUILT); }
	/**
	 * Also true while a plan is being drawn, so rebuild cannot start a second draw.
	 */
	public static boolean building() { return job != null || drawing; }

	/**
	 * Tests whether (x, z) lies in the footprint shrunk by MARGIN and grown by pad, measured from
	 * the centre of the origin block; with pad 0, |dx| must be at most 40 and dz must lie in
	 * [-132, 26].
	 */
	public static boolean inside(BlockPos o, double x, double z, double pad) {
		if (o == null) return false;
		double dx = x - (o.getX() + 0.5), dz = z - (o.getZ() + 0.5);
		return Math.abs(dx) <= X1 - MARGIN + pad
				&& dz >= Z0 + MARGIN - pad && dz <= Z1 - MARGIN + pad;
	}

	/**
	 * Each call does one step, in this order: advance a running build, adopt a drawn plan, redraw
	 * at a stored origin, store a finished survey, or start a survey.
	 */
	public static void tick(ServerLevel level) {
		if (job != null) { job.tick(); return; }
		Build b = drawn;
		if (b != null) {
			drawn = null; drawing = false;
			// A plan drawn for another level is thrown away; drawing is already cleared, so the
			// stored origin is redrawn on a later tick.
			if (b.level == level) { job = b; ShelterEvents.building(level, b.o); }
			return;
		}
		if (drawing || built()) return;

		BlockPos at = origin();
		if (at != null) { start(level, at); return; }

		// A finished survey is saved as the origin before drawing starts, so later calls reuse it
		// instead of surveying again.
		int[] found = surveyed;
		if (found != null) {
			BlockPos chosen = new BlockPos(found[0], found[1], found[2]);
			HauntState.setBuilt(ID, chosen);
			ZensaLio.LOGGER.info("Static Hollow: Shelter No. 4 goes down at {}", chosen.toShortString());
			start(level, chosen);
			return;
		}
		if (surveying) return;
		BlockPos g = GardenEvents.origin();
		// The survey centre is 37 blocks along +z from the garden origin, or the flesh heart if
		// there is no garden; with neither, nothing happens this tick.
		BlockPos centre = g != null ? g.offset(0, 0, 37) : FleshSpread.heart();
		if (centre != null) survey(level, centre);
	}

	/**
	 * Returns false when a build or draw is under way or no origin has been chosen yet; otherwise
	 * it redraws and rebuilds at the stored origin.
	 */
	public static boolean rebuild(ServerLevel level) {
		if (building()) return false;
		BlockPos at = origin();
		if (at == null) return false;
		start(level, at);
		return true;
	}

	/**
	 * Every world lookup the worker needs is gathered here on the calling thread; the worker
	 * itself only reads terrain and the captured values.
	 */
	private static void survey(ServerLevel level, BlockPos centre) {
		surveying = true;
		final int mine = epoch;
		final net.minecraft.server.MinecraftServer server = level.getServer();
		final BlockPos spawn = level.getRespawnData().pos();
		final java.util.List<BlockPos> avoid = new java.util.ArrayList<>();
		for (HollowStructures.SiteKind kind : HollowStructures.SiteKind.values()) {
			BlockPos b = HauntState.getBuilt(kind.id);
			if (b == null) b = HollowStructures.siteIfKnown(level, kind);
			// Built or known sites of every kind except GARDENS are avoided; the garden is the
			// survey centre itself.
			if (b != null && kind != HollowStructures.SiteKind.GARDENS) avoid.add(b);
		}
		if (FleshSpread.heart() != null) avoid.add(FleshSpread.heart());
		final BlockPos city = RosemontSite.origin();
		final BlockPos lab  = LaboratorySite.origin();
		final int gx = centre.getX(), gz = centre.getZ();
		Thread t = new Thread(() -> {
			int[] best = null, fallback = null, smart = null;

			try {
				// The lambda returns true when a site clashes. -53 equals (Z0 + Z1) / 2, the same
				// z shift the ring scan applies at mz, so distances are measured from the
				// footprint's centre.
				smart = SiteSurvey.find(level, gx, gz, 240,
					X0, X1, Z0, Z1, -53, (x, z) -> {
						// Spawn clearance is 85 + 120 = 205 blocks; other sites need 175, and the
						// city needs 88 + 85 + 40 = 213.
						boolean c = Math.hypot(x - spawn.getX(), z - spawn.getZ()) < EXTENT + 120;
						for (net.minecraft.core.BlockPos b : avoid)
							c |= Math.hypot(x - b.getX(), z - b.getZ()) < EXTENT + 90;
						if (city != null) c |= Math.hypot(x - city.getX(), z - city.getZ()) < 88 + EXTENT + 40;
						if (lab  != null) c |= Math.hypot(x - lab.getX(),  z - lab.getZ())  < LaboratorySite.EXTENT + EXTENT + 30;
						return c;
					}, Math.toRadians(90.0), server::isStopped);
			} catch (RuntimeException e) {
				ZensaLio.LOGGER.warn("Static Hollow: couldn't look over the land round the glasshouse", e);
			}

			try {
				ChunkGenerator gen = level.getChunkSource().getGenerator();
				RandomState rs = level.getChunkSource().randomState();
				int sea = gen.getSeaLevel();
				// The ring scan runs only when SiteSurvey found nothing. It tries 12 angles 30°
				// apart, and the second ring is turned by 15° so its points fall between the first
				// ring's.
				for (int ring = 0; smart == null && ring < RINGS.length; ring++)
				for (int k = 0; k < 12; k++) {
					double a = Math.toRadians(k * 30.0 + 15.0 * ring);
					int x = gx + (int) Math.round(Math.cos(a) * RINGS[ring]);
					int z = gz + (int) Math.round(Math.sin(a) * RINGS[ring]);
					int mx = x, mz = z - 53;
					boolean clash = Math.hypot(mx - spawn.getX(), mz - spawn.getZ()) < EXTENT + 120;
					for (net.minecraft.core.BlockPos b : avoid)
						clash |= Math.hypot(mx - b.getX(), mz - b.getZ()) < EXTENT + 90;
					if (city != null) clash |= Math.hypot(mx - city.getX(), mz - city.getZ()) < 88 + EXTENT + 40;
					if (lab  != null) clash |= Math.hypot(mx - lab.getX(),  mz - lab.getZ())  < LaboratorySite.EXTENT + EXTENT + 30;
					int[] s = score(level, gen, rs, sea, x, z);
					// fallback keeps the lowest raw score, even when that site clashes or sits at
					// sea level, so there is always some site to use.
					if (fallback == null || s[1] < fallback[3]) fallback = new int[]{x, s[0], z, s[1]};
					if (clash || s[0] <= sea) continue;
					// off is the angle between this point and +z (90°) from the centre, wrapped
					// into [0, 180]. For example, ring 1 with k = 3 gives 105°, so off = 15 and
					// the total is score + 3 + 1 * 2 = score + 5.
					double off = Math.abs(Math.toDegrees(Math.atan2(
						Math.sin(a - Math.toRadians(90.0)), Math.cos(a - Math.toRadians(90.0)))));
					int total = s[1] + ring * RING_PENALTY + (int) (off / 15.0) * TURN_PENALTY;
					if (best == null || total < best[3]) best = new int[]{x, s[0], z, total};
					// If the server stops, the worker returns without publishing anything.
					if (server.isStopped()) return;
				}
			} catch (RuntimeException e) {
				ZensaLio.LOGGER.warn("Static Hollow: couldn't look over Shelter No. 4's ground", e);
			}

			// Results are used in this order of preference: SiteSurvey's pick, the best ring site,
			// the fallback, then a fixed spot on the first ring due +z.
			int[] pick = smart != null ? smart : (best != null ? best : fallback);
			if (pick == null) pick = new int[]{gx, level.getSeaLevel() + 1, gz + RINGS[0], 0};
			pick[1] = Math.max(pick[1], level.getMinY() + 1);
			pick[1] = Math.max(pick[1], level.getSeaLevel() + 1);
			/* The deepest fill reaches 23 below the origin; keep it above the world's bottom. */
			pick[1] = Math.max(pick[1], level.getMinY() + 23 + 4);
			if (epoch == mine) { surveyed = pick; surveying = false; }
		}, "Static Hollow Shelter");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Returns {ground height, cost}, where a lower cost is better. It samples an 8 × 8 grid from
	 * -30 to 26 in steps of 8, using the generator's heightmaps rather than loaded chunks.
	 */
	private static int[] score(ServerLevel level, ChunkGenerator gen, RandomState rs, int sea, int cx, int cz) {
		java.util.List<Integer> heights = new java.util.ArrayList<>();
		int water = 0;
		for (int p = 30, dx = -p; dx <= p; dx += 8)
		for (int dz = -p; dz <= p; dz += 8) {
			int top   = gen.getBaseHeight(cx + dx, cz + dz, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
			int floor = gen.getBaseHeight(cx + dx, cz + dz, Heightmap.Types.OCEAN_FLOOR_WG,   level, rs);
			// A sample counts as dry land only if the surface is within one block of the ocean
			// floor and above sea level; every other sample adds to water.
			if (top <= floor + 1 && top > sea) heights.add(top);
			else water++;
		}
		// With no dry sample, it returns sea + 1 and a cost of 100000, so any site with land beats
		// this one.
		if (heights.isEmpty()) return new int[]{sea + 1, 100000};

		heights.sort(Integer::compare);
		// The median height becomes the proposed floor; with an even count, the upper of the two
		// middle values is taken.
		int floor = heights.get(heights.size() / 2);
		int[] off = new int[heights.size()];
		for (int i = 0; i < off.length; i++) off[i] = Math.abs(heights.get(i) - floor);
		java.util.Arrays.sort(off);
		// This is the 90th-percentile deviation from that floor; with 64 samples it is off[57].
		int spread = off[(int) (off.length * 0.9)];
		long sum = 0; for (int o : off) sum += o;
		int mean = (int) (sum / off.length);

		// Checks the buried rear part of the footprint (z from -132 to -36, at x = -16, 0 and 16;
		// 21 samples) for ground more than 4 below the floor.
		int dips = 0;
		for (int dz = Z0 + MARGIN; dz < -24; dz += 16)
		for (int dx = -16; dx <= 16; dx += 16) {
			int top = gen.getBaseHeight(cx + dx, cz + dz, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
			dips += Math.max(0, floor - 4 - top);
		}
		// For example, mean 2, spread 8, 3 wet samples and 5 blocks of dips give 8 + 6 + 36 + 10 =
		// 60.
		return new int[]{floor, mean * 4 + Math.max(0, spread - 6) * 3 + water * 12 + dips * 2};
	}

	private static void start(ServerLevel level, BlockPos at) {
		drawing = true;
		final int mine = epoch;
		// The seed comes from the world seed, so the same world gets the same seed for its canvas.
		final long seed = level.getSeed() ^ 0x5e1e7e4L;
		Thread t = new Thread(() -> {
			try {
				NameCanvas canvas = new NameCanvas(seed);
				ShelterBlueprint.draw(canvas);
				Build b = new Build(level, at, canvas);
				if (epoch == mine) drawn = b;
			} catch (RuntimeException e) {
				ZensaLio.LOGGER.error("Static Hollow: couldn't draw Shelter No. 4", e);
				// Clearing drawing lets tick call start again on a later tick.
				if (epoch == mine) drawing = false;
			}
		}, "Static Hollow Shelter plan");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Maps a footprint offset to a tile column, clamped into 0..TX-1; x = 46 gives 92 / 25 = 3,
	 * and canvas blocks outside the bounds fall into the edge tiles.
	 */
	private static int tileX(int v) { return Math.min(TX - 1, Math.max(0, Math.floorDiv(v - X0, TILE))); }
	private static int tileZ(int v) { return Math.min(TZ - 1, Math.max(0, Math.floorDiv(v - Z0, TILE))); }

	/** Places the shelter tile by tile, nearest the origin tile first. */
	private static final class Build {
		final ServerLevel level;
		final BlockPos o;
		final NameCanvas canvas;
		/**
		 * Canvas keys grouped by tile index tileX * TZ + tileZ, matching the lookup in plan().
		 */
		final Int2ObjectOpenHashMap<LongArrayList> byTile = new Int2ObjectOpenHashMap<>();
		/** Column (x, z) packed → highest canvas block below y = -1. */
		final Long2IntOpenHashMap roofs = new Long2IntOpenHashMap();
		final List<int[]> order = new ArrayList<>();
		final List<BlockPos> seams = new ArrayList<>();
		int next;
		boolean placing;
		/**
		 * waited counts ticks spent waiting for chunks to load; rest is the pause, in ticks,
		 * before the next tile starts.
		 */
		int waited, rest;
		List<ChunkPos> held = List.of();

		Build(ServerLevel level, BlockPos o, NameCanvas canvas) {
			this.level = level; this.o = o; this.canvas = canvas;
			// MIN_VALUE is the marker for a column with no buried roof.
			roofs.defaultReturnValue(Integer.MIN_VALUE);
			for (long key : canvas.all().keySet()) {
				int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);
				byTile.computeIfAbsent(tileX(x) * TZ + tileZ(z), tile -> new LongArrayList()).add(key);
				if (y < -1) {
					long col = BlockPos.asLong(x, 0, z);
					if (y > roofs.get(col)) roofs.put(col, y);
				}
			}
			for (int i = 0; i < TX; i++) for (int j = 0; j < TZ; j++) order.add(new int[]{i, j});
			// The origin lies in tile (1, 5): floorDiv(46, 25) = 1 and floorDiv(138, 25) = 5.
			// List.sort is stable, so tiles at equal distance keep row order.
			int oi = tileX(0), oj = tileZ(0);
			order.sort(Comparator.comparingDouble(t -> Math.hypot(t[0] - oi, t[1] - oj)));
		}

		int x0(int[] t) { return X0 + t[0] * TILE; }
		int z0(int[] t) { return Z0 + t[1] * TILE; }
		/**
		 * Edge tiles are clipped to the footprint; tile column 3 spans x from 29 to 46.
		 */
		int x1(int[] t) { return Math.min(X1, x0(t) + TILE - 1); }
		int z1(int[] t) { return Math.min(Z1, z0(t) + TILE - 1); }

		void hold(int[] t) {
			// Covers the tile plus a one-block border, so neighbours read while joining
			// connections are loaded too; >> 4 floors correctly for negative coordinates.
			int cx0 = (o.getX() + x0(t) - 1) >> 4, cx1 = (o.getX() + x1(t) + 1) >> 4;
			int cz0 = (o.getZ() + z0(t) - 1) >> 4, cz1 = (o.getZ() + z1(t) + 1) >> 4;
			List<ChunkPos> chunks = new ArrayList<>();
			for (int cx = cx0; cx <= cx1; cx++) for (int cz = cz0; cz <= cz1; cz++)
				chunks.add(new ChunkPos(cx, cz));
			held = chunks;
		}

		void keep() {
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
			// Chunks are chosen once per tile; tileDown releases them so the next tile picks its
			// own.
			if (!placing && held.isEmpty()) { hold(t); waited = 0; }
			keep();
			if (placing) return;

			// After 600 ticks of waiting, the tile is placed even if some chunks are not loaded.
			if (!loaded() && ++waited < 600) return;

			placing = true;
			Map<BlockPos, BlockState> plan = plan(t);
			// placing stays true until CathedralBuilder calls tileDown, so later ticks only
			// refresh tickets.
			CathedralBuilder.enqueue(level, plan, () -> tileDown(t, plan));
		}

		/** Earthworks for one tile: clears and fills the pad and its apron,
		 *  backfills over buried roofs, then lays the tile's canvas blocks. */
		Map<BlockPos, BlockState> plan(int[] t) {
			// Insertion order is kept; earthworks come first and the tile's canvas blocks are
			// added last.
			Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
			BlockState air = Blocks.AIR.defaultBlockState();
			BlockState dirt = Blocks.DIRT.defaultBlockState();
			BlockState stone = Blocks.STONE.defaultBlockState();
			BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
			BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
			/* Half-size of the levelled pad round the origin. */
			int park = 24;

			for (int x = x0(t); x <= x1(t); x++)
			for (int z = z0(t); z <= z1(t); z++) {
				// d is the Chebyshev distance past the pad edge at |x|, |z| = 24; pad columns have
				// d <= 0 and apron columns 1..MARGIN.
				int d = Math.max(Math.abs(x) - park, Math.abs(z) - park);
				if (d <= 0) {
					/* The pad: clear everything above but bedrock and the canvas,
					 * fill below down to solid ground. */
					for (int y = 0; y <= UP; y++) {
						BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));
						if (!s.isAir() && !s.is(Blocks.BEDROCK) && canvas.full(x, y, z) == null)
							plan.put(m.immutable(), air);
					}
					// The fill starts at y = -3 and stops at the first ground block; only y -3 and
					// -4 get dirt, everything deeper gets stone.
					for (int y = -3; y >= -DOWN; y--) {
						if (canvas.full(x, y, z) != null) continue;
						BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));
						if (ground(s)) break;
						plan.put(m.immutable(), y >= -4 ? dirt : stone);
					}
				} else if (d <= MARGIN) {
					/* The apron: clear natural blocks and slope the ground down. */
					for (int y = d - 1; y <= UP; y++) {
						BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));
						if (!s.isAir() && SurfaceSite.natural(s) && canvas.full(x, y, z) == null)
							plan.put(m.immutable(), air);
					}
					// The grass surface sits at y = -d, so it falls one block for each block
					// outward: -1 beside the pad and -6 at the apron's outer edge.
					int top = -d;
					for (int y = top; y >= -DOWN; y--) {
						if (canvas.full(x, y, z) != null) continue;
						BlockState s = level.getBlockState(m.set(o.getX() + x, o.getY() + y, o.getZ() + z));
						// Unlike the pad, the apron also stops at fluid, so water is not filled
						// here.
						if (ground(s) || !s.getFluidState().isEmpty()) break;
						plan.put(m.immutable(), y == top ? grass : y >= top - 2 ? dirt : stone);
					}
				}

				/* Bury roofs outside the pad and fill air or fluid beneath them. */
				int roof = roofs.get(BlockPos.asLong(x, 0, z));
				// Pad columns are skipped because the pad fill above has already been planned for
				// them.
				if (roof != Integer.MIN_VALUE && d > 0) {
					// Covers the roof with dirt near the surface and stone deeper, leaving
					// existing ground and positions already planned untouched.
					for (int y = roof + 1; y <= -1; y++) {
						BlockPos q = new BlockPos(o.getX() + x, o.getY() + y, o.getZ() + z);
						if (canvas.full(x, y, z) != null || plan.containsKey(q)) continue;
						BlockState s = level.getBlockState(q);
						if (!ground(s))
							plan.put(q, y >= -3 ? dirt : stone);
					}
					// Voids beneath a roof are filled with stone down to 23 below the origin, the
					// depth the origin clamp in survey allows for.
					for (int y = roof; y >= -23; y--) {
						if (canvas.full(x, y, z) != null) continue;
						BlockPos q = new BlockPos(o.getX() + x, o.getY() + y, o.getZ() + z);
						BlockState s = level.getBlockState(q);
						if (s.isAir() || !s.getFluidState().isEmpty()) plan.put(q, stone);
					}
				}
			}

			LongArrayList keys = byTile.get(t[0] * TZ + t[1]);
			if (keys != null) for (int i = 0; i < keys.size(); i++) {
				long key = keys.getLong(i);
				int x = BlockPos.getX(key), y = BlockPos.getY(key), z = BlockPos.getZ(key);
				BlockState s = PlanCanvas.parse(canvas.full(x, y, z));
				BlockPos p = o.offset(x, y, z);
				plan.put(p, s);
				// Fences, panes, walls and stairs on a tile edge are remembered, since their
				// neighbours may only be placed with a later tile.
				boolean edge = x == x0(t) || x == x1(t) || z == z0(t) || z == z1(t);
				if (edge && (s.getBlock() instanceof CrossCollisionBlock
						|| s.getBlock() instanceof WallBlock
						|| s.getBlock() instanceof StairBlock))
					seams.add(p);
			}
			return plan;
		}

		void tileDown(int[] t, Map<BlockPos, BlockState> plan) {
			// Updates how the placed blocks connect to their neighbours now that the whole tile is
			// in the world.
			PlanCanvas.joinUp(level, plan);
			/* Re-join connecting blocks left on earlier tiles' edges next to
			 * this one. */
			Map<BlockPos, BlockState> seam = new LinkedHashMap<>();
			for (BlockPos p : seams) {
				int x = p.getX() - o.getX(), z = p.getZ() - o.getZ();
				// Only seams within one block of this tile are refreshed, and only when this tile
				// did not just place them.
				if (x >= x0(t) - 1 && x <= x1(t) + 1 && z >= z0(t) - 1 && z <= z1(t) + 1
						&& !plan.containsKey(p))
					seam.put(p, level.getBlockState(p));
			}
			if (!seam.isEmpty()) PlanCanvas.joinUp(level, seam);
			/* Seed flesh in the pad and the ground below, inside the margin,
			 * then populate the tile. */
			int ax = Math.max(X0 + MARGIN, x0(t));
			int bx = Math.min(X1 - MARGIN, x1(t));
			int az = Math.max(Z0 + MARGIN, z0(t));
			int bz = Math.min(Z1 - MARGIN, z1(t));
			if (ax <= bx && az <= bz) {
				int p = 24;
				int px0 = Math.max(ax, -p), px1 = Math.min(bx, p);
				int pz0 = Math.max(az, -p), pz1 = Math.min(bz, p);
				// The pad part gets a denser seeding (0.12) from 2 below up to 9 above the origin,
				// then the underground band from -23 to -3 gets 0.10.
				if (px0 <= px1 && pz0 <= pz1)
					FleshSpread.infectBox(level,
						o.offset(px0, -2, pz0),
						o.offset(px1, 9, pz1), 0.12f, 2);
				FleshSpread.infectBox(level,
					o.offset(ax, -23, az), o.offset(bx, -3, bz), 0.10f, 2);
				ShelterEvents.populate(level, o, ax, az, bx, bz);
			}

			next++;
			placing = false;
			release();
			// The three-tick rest spaces tiles apart.
			if (next >= order.size()) finish(); else rest = 3;
		}

		void finish() {
			// Clearing job lets tick go idle; the BUILT moment then keeps it from surveying or
			// drawing again.
			job = null;
			HauntState.moment(BUILT);
			ShelterEvents.built(level, o);
		}
	}

	/** Solid ground that isn't part of a tree. */
	private static boolean ground(BlockState s) {
		// Leaves and logs are left out, so the fill loops go through trees instead of stopping on
		// a canopy.
		return s.isSolid() && !s.is(BlockTags.LEAVES) && !s.is(BlockTags.LOGS);
	}
}
