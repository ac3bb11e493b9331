package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.GreatBloom;

/**
 * The pit dug around the changed Bloom.
 *
 * Columns inside the rim are cleared down to a depth curve that grows with
 * the Bloom's growth, a bounded amount of work per tick. Columns in unloaded
 * chunks are put off and retried later. When the Bloom grows further, the pit
 * is widened and deepened from the recorded growth to the new one.
 */
final class Maw {

	private Maw() {
	}

	/**
	 * Set when the first pit is finished. Widening only starts once it is set.
	 */
	private static final String DUG = "bloom.maw_dug";

	/** The growth the pit was last dug for, in thousandths, so a world that
	 *  grew again digs again. */
	private static final String DUG_G = "bloom.maw_g";

	/** Most blocks removed per tick. */
	private static final int BLOCKS_PER_TICK = 3_000;

	/** Most columns looked at per tick, whether or not anything is removed. */
	private static final int COLUMNS_PER_TICK = 400;

	/** The columns still to dig, as (dx, dz, distance*100). */
	private static List<int[]> columns;

	private static final List<int[]> LATER = new ArrayList<>();
	private static int next;
	private static Vec3 centre;
	private static float digG = 1f;
	private static float fromG;
	/** The tick before which postponed columns are not retried. */
	private static int waitUntil;

	/** The queue is static, so each server start drops a dig another world left unfinished. */
	static void serverStarted() {
		columns = null;
		LATER.clear();
		next = 0;
		centre = null;
		waitUntil = 0;
	}

	/** The radius of the rim, with a 4% margin and one block more. */
	static double topR() {
		return topR(BloomHunger.growth());
	}

	static double topR(float g) {
		// At g = 1: 49.5 * 1.04 + 1 = 52.48. At g = 2: 103.96.
		return 49.5f * g * 1.04 + 1.0;
	}

	/** The depth of the pit at distance r from the centre for growth g. */
	static double depthAt(double r, float g) {
		if (g <= 0f) {
			return 0;
		}
		// R is the rim without the extra block. Between R and topR the depth is 0.
		double R = 49.5f * g * 1.04;
		if (r >= R) {
			return 0;
		}
		// Full depth holds out to 22% of R. At g = 1 that is 88 + 2 = 90 at the centre, about 52.5
		// at r = R / 2, and 2 just inside R, which gives a 2-block step at the rim.
		double x = Mth.clamp((1 - r / R) / 0.78, 0, 1);
		return Math.min(1, Math.pow(x, 1.25)) * 16.0 * 5.5 * Math.sqrt(g) + 2.0;
	}

	/** What growth the pit was dug for: the recorded number where there
	 *  is one, otherwise 1 if the pit was dug at all. */
	private static float dugFor() {
		Long v = HauntState.getNumber(DUG_G);
		if (v != null) {
			return v / 1000f;
		}
		// A world that dug the pit before growth was recorded is treated as dug for growth 1.
		return HauntState.hasMoment(DUG) ? 1f : 0f;
	}

	/** Digs the first pit, for the current growth, unless it was dug before. */
	static void start(ServerLevel ow, Vec3 at) {
		if (HauntState.hasMoment(DUG)) {
			return;
		}
		// From 0 every column inside the new rim is queued, because inside is -1.
		begin(at, 0f, BloomHunger.growth());
	}

	/**
	 * Queues the columns to dig when the pit goes from growth `from` to
	 * growth `to` around `at`.
	 */
	private static void begin(Vec3 at, float from, float to) {
		centre = at;
		fromG = from;
		digG = to;
		columns = new ArrayList<>();
		// Clears postponed columns from any earlier dig; they are covered by the new queue.
		LATER.clear();
		// Distances are taken at block centres, hence the +0.5. They are stored times 100 and
		// truncated, so to 0.01.
		int r = Mth.ceil(topR(to));
		// Columns within 2 blocks of the old rim are redug even if no deeper, to blend old and new
		// edges.
		double inside = from > 0f ? topR(from) - 2.0 : -1;
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				double rr = Math.hypot(dx + 0.5, dz + 0.5);
				// Columns that are now deeper than before, and columns near
				// or outside the old rim.
				if ((rr < topR(to) && depthAt(rr, to) > depthAt(rr, from) + 0.5)
						|| (rr < topR(to) && rr >= inside)) {
					columns.add(new int[]{dx, dz, (int) (rr * 100)});
				}
			}
		}
		// Nearest the centre first.
		columns.sort((a, b) -> Integer.compare(a[2], b[2]));
		next = 0;
	}

	static void resume(ServerLevel ow, GreatBloom b) {
		// The queue lives in static fields and starts null, so this restarts an unfinished first
		// pit.
		if (columns == null && !HauntState.hasMoment(DUG) && b.mode() == 2) {
			start(ow, b.position());
		}
	}

	static void tick(ServerLevel ow) {
		if (columns == null) {
			// Every 100 ticks: widen the pit if the Bloom has grown since it
			// was last dug.
			if (ow.getServer().getTickCount() % 100 == 37
					&& HauntState.hasMoment(DUG)
					&& EndingEvents.mutated() && !EndingEvents.spent()) {
				float g = BloomHunger.growth();
				float from = dugFor();
				Vec3 at = EndingEvents.bloomAt();
				// Growth must exceed the dug growth by more than 0.05, so small changes do not
				// trigger a redig.
				if (g > from + 0.05f && at != null) {
					begin(at, from, g);
				}
			}
			return;
		}
		if (centre == null || ow.getServer().getTickCount() < waitUntil) {
			return;
		}
		int cx = Mth.floor(centre.x);
		int cz = Mth.floor(centre.z);
		double gy = centre.y;
		// The lowest three layers of the world are never dug.
		int floor = ow.getMinY() + 3;

		// Inside the old rim only the part between the old and the new
		// depth is dug.
		double inside = fromG > 0f ? topR(fromG) - 2.0 : -1;

		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		int removed = 0;
		int looked = 0;
		// Limits are checked per column, so one deep column can push removed past 3000.
		while (next < columns.size() && removed < BLOCKS_PER_TICK && looked < COLUMNS_PER_TICK) {
			int[] c = columns.get(next++);
			looked++;
			int x = cx + c[0];
			int z = cz + c[1];

			// Only the column's cell at the centre's height is tested for being loaded.
			if (!ow.isLoaded(p.set(x, (int) gy, z))) {
				// Not loaded yet: retry on a later pass.
				LATER.add(c);
				continue;
			}
			double r = c[2] / 100.0;
			int bottom = Math.max(floor, Mth.floor(gy - depthAt(r, digG)));
			// Inside the old rim start at the old floor; outside it start
			// at the surface.
			int start = r < inside
					? Math.min((int) gy + 2, Mth.floor(gy - depthAt(r, fromG)) + 1)
					: Math.max((int) gy + 2, ow.getHeight(
					Heightmap.Types.MOTION_BLOCKING, x, z) + 1);
			for (int y = start; y >= bottom; y--) {
				p.set(x, y, z);
				BlockState s = ow.getBlockState(p);
				// A negative destroy speed marks an unbreakable block.
				if (s.isAir() || s.getDestroySpeed(ow, p) < 0) {
					// Air and unbreakable blocks are skipped.
					continue;
				}
				// Flag 50 sends the change to clients without neighbour or shape updates and drops
				// nothing.
				ow.setBlock(p, Blocks.AIR.defaultBlockState(), 50);
				removed++;
			}
		}

		if (next < columns.size()) {
			return;
		}
		if (!LATER.isEmpty()) {
			// Postponed columns were appended in queue order, so they stay sorted nearest first.
			// They are retried after 200 ticks.
			columns = new ArrayList<>(LATER);
			LATER.clear();
			next = 0;
			waitUntil = ow.getServer().getTickCount() + 200;
			return;
		}
		// The growth is only recorded once every column has been dug. An interrupted widening is
		// therefore queued again from the same old growth by the periodic check.
		columns = null;
		// Stored in thousandths: 1.234 becomes 1234.
		HauntState.setNumber(DUG_G, Math.round(digG * 1000));
		if (HauntState.moment(DUG)) {
			// The first pit is done.
			ZensaLio.LOGGER.info("Static Hollow: the changed Bloom's mouth is open in the ground");
		} else {
			// An existing pit was widened.
			ZensaLio.LOGGER.info("Static Hollow: the changed Bloom's pit opened out ({}x)",
					String.format("%.2f", digG));
		}
	}

	static String describe() {
		return String.format("Pit: dug for %.2fx%s", dugFor(), columns != null
				? String.format(" (opening to %.2fx: %d/%d columns, %d waiting)", digG, next, columns.size(), LATER.size()) : "");
	}
}
