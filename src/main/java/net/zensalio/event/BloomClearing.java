package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.GreatBloom;

/**
 * Clearing the Great Bloom's ground.
 *
 * Once the Bloom has risen and a player is near, the ground round him is taken
 * away a column at a time, working outward from the middle. Inside the mouth a
 * pit is dug down and floored with flesh, the ring just outside it is walled
 * with flesh, and the ground further out is covered in flesh, mud and rooted
 * dirt. Nothing is moved: blocks are only removed.
 */
public final class BloomClearing {
	/**
	 * Progress is held only in static fields. If those are lost before CLEARED is recorded, the
	 * next check starts again from the middle.
	 */
	private BloomClearing() {}

	private static final String CLEARED = "bloom.cleared";

	/** the farthest the ground is taken */
	public static final int REACH = 50;

	/** the height above the middle it is taken from */
	private static final int HIGH = 48;

	/** the radius of the pit dug under him */
	private static final double MOUTH = 6.2;
	/** how deep the pit goes */
	private static final int THROAT = 11;

	/** every column in reach, nearest the middle first */
	private static List<int[]> columns;
	/**
	 * The index of the next column to take.
	 */
	private static int at;
	private static BlockPos rot;

	public static boolean running() {
		return columns != null;
	}

	/** progress is static, so each server start drops a clearing another world left unfinished */
	static void serverStarted() {
		columns = null;
	}

	/**
	 * A radius of 50 gives about 7,850 columns. At 40 a tick, that is about 200 ticks, or ten
	 * seconds.
	 */
	static void start(BlockPos middle) {
		rot = middle.immutable();
		columns = new ArrayList<>();
		at = 0;
		for (int x = -REACH; x <= REACH; x++)
			for (int z = -REACH; z <= REACH; z++)
				if (x * x + z * z <= REACH * REACH) columns.add(new int[]{x, z});
		// List.sort is stable, so columns at equal distance keep their x-then-z order.
		columns.sort((a, b) -> Integer.compare(
				a[0] * a[0] + a[1] * a[1], b[0] * b[0] + b[1] * b[1]));
	}

	/** every tick: every 40 ticks look for a reason to start; once started, work and finish */
	static void tick(ServerLevel ow, int now) {
		if (columns == null) {
			if (now % 40 != 0 || !HauntState.hasMoment("bloom.risen")
					|| HauntState.hasMoment(CLEARED)) return;
			BlockPos o = GardenEvents.origin();
			if (o == null) return;
			// The same offset is used by risen(). The two must match.
			BlockPos middle = o.offset(0, 0, 40);
			// only while the spot is loaded and a player is within 96 blocks
			if (!ow.isLoaded(middle) || !ow.areEntitiesActuallyLoadedAndTicking(
					ChunkPos.containing(middle))) return;
			if (ow.getNearestPlayer(middle.getX() + 0.5, middle.getY(),
					middle.getZ() + 0.5, 96, false) == null) return;
			start(middle);
			return;
		}

		RandomSource r = ow.getRandom();
		// a steady number of columns a tick
		int per = 40;
		for (int i = 0; i < per && at < columns.size(); i++) {
			int[] c = columns.get(at++);
			column(ow, c[0], c[1], r);
		}
		if (now % 30 == 0)
			ow.playSound(null, rot.getX() + 0.5, rot.getY() + 4, rot.getZ() + 0.5,
					ModRegistry.BLOOM_QUAKE.get(), SoundSource.BLOCKS, 6.0F,
					0.6F + r.nextFloat() * 0.2F);
		// The moment is recorded here, so the clearing never starts twice.
		if (at >= columns.size()) {
			columns = null;
			HauntState.moment(CLEARED);
			ZensaLio.LOGGER.info("Static Hollow: the Great Bloom's ground is cleared round {}", rot.toShortString());
		}
	}

	/** blocks that are never taken */
	private static boolean keeps(BlockState s) {
		Block b = s.getBlock();
		return b == ModRegistry.THORN_ROOT.get()
				|| b == ModRegistry.ROSEMONT_DEVICE.get()
				|| b == ModRegistry.BLOOM_GRAFT.get()
				|| b == ModRegistry.LAUNCH_MARK.get()
				|| s.is(Blocks.BEDROCK);
	}

	/** one column: take it from the top down, then lay flesh or cover as its distance asks.
	 * nothing sags: whatever loses its support answers for itself by falling */
	private static void column(ServerLevel ow, int x, int z, RandomSource r) {
		double d = Math.sqrt(x * x + z * z);
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// inside the mouth the column is dug down to the throat; outside, only above ground
		int bottom = d <= MOUTH ? -THROAT : 1;
		for (int y = HIGH; y >= bottom; y--) {
			p.set(rot.getX() + x, rot.getY() + y, rot.getZ() + z);
			BlockState s = ow.getBlockState(p);
			if (s.isAir() || keeps(s)) continue;
			// flesh and pustules just above ground outside the mouth stay
			if (y > 0 && d > MOUTH && (s.is(ModRegistry.BLOOM_FLESH.get()) || s.is(ModRegistry.BLOOM_PUSTULE.get())) && y <= 2) continue;
			// About one block in 40 above y 3 shows dust.
			take(ow, p, s, r, y > 3 && r.nextInt(40) == 0);
		}
		// the ring just outside the mouth is walled with flesh down to the throat
		if (d > MOUTH && d <= MOUTH + 1.6)
			for (int y = -THROAT; y <= 0; y++) {
				p.set(rot.getX() + x, rot.getY() + y, rot.getZ() + z);
				BlockState s0 = ow.getBlockState(p);
				if (keeps(s0)) continue;
				// Air, fluid-holding and solid blocks become flesh. Other non-solid blocks are
				// left as they are.
				if (s0.isAir() || !s0.getFluidState().isEmpty() || s0.isSolid())
					ow.setBlock(p, ModRegistry.BLOOM_FLESH.get().defaultBlockState(), 2);
			}

		if (d <= MOUTH) {
			// the pit gets a floor of flesh
			p.set(rot.getX() + x, rot.getY() - THROAT - 1, rot.getZ() + z);
			if (!keeps(ow.getBlockState(p)))
				ow.setBlock(p, ModRegistry.BLOOM_FLESH.get().defaultBlockState(), 2);
			return;
		}
		// Cover is laid out to 23. Beyond that, columns are only emptied.
		if (d <= 23) {
			for (int y = 1; y >= -4; y--) {
				p.set(rot.getX() + x, rot.getY() + y, rot.getZ() + z);
				BlockState s = ow.getBlockState(p);
				if (s.isAir() || keeps(s) || !s.isSolid()) continue;
				// Only the topmost solid block with air above it is changed, then the column ends.
				if (!ow.getBlockState(p.above()).isAir()) continue;
				// the top solid block turns to flesh near him, and more often to mud
				// or rooted dirt the farther out it lies
				double k = (d - 9) / 14.0;
				BlockState g = (d < 9 || r.nextDouble() > k + 0.15)
						? ModRegistry.BLOOM_FLESH.get().defaultBlockState()
						: r.nextBoolean() ? Blocks.MUD.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState();
				// Flag 2 tells clients without updating neighbours.
				ow.setBlock(p, g, 2);
				return;
			}
		}
	}

	/** remove one block, spilling a container's contents first and sometimes showing dust */
	private static void take(ServerLevel ow, BlockPos p, BlockState s, RandomSource r, boolean show) {
		// Contents are spilled first, because flag 50 suppresses drops.
		BlockEntity be = ow.getBlockEntity(p);
		if (be instanceof Container c)
			Containers.dropContents(ow, p, c);
		if (show)
			ow.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, s),
					p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 6, 0.4, 0.4, 0.4, 0.1);
		if (be != null) ow.removeBlockEntity(p);
		// 50 is 2|16|32: tell clients, skip neighbour shape updates, drop nothing. p is copied
		// because the caller reuses it.
		ow.setBlock(p.immutable(), Blocks.AIR.defaultBlockState(), 50);
	}

	/** is this block within the taken radius and above the middle */
	public static boolean within(BlockPos middle, BlockPos p) {
		double dx = p.getX() - middle.getX();
		double dz = p.getZ() - middle.getZ();
		// The level of the middle itself is not within.
		return dx * dx + dz * dz <= (double) REACH * REACH
				&& p.getY() > middle.getY();
	}

	/** a box round the whole cleared ground */
	static AABB box(BlockPos middle) {
		// This spans 101 by 97 by 101 blocks and reaches 48 below the middle as well as above.
		return new AABB(middle).inflate(REACH, HIGH, REACH);
	}

	/** the risen Great Bloom near the middle, or null */
	static GreatBloom risen(ServerLevel ow) {
		BlockPos o = GardenEvents.origin();
		if (o == null) return null;
		BlockPos middle = o.offset(0, 0, 40);
		if (!ow.isLoaded(middle)) return null;
		// This picks the first match in an 81-block cube around the middle.
		List<GreatBloom> found = ow.getEntitiesOfClass(GreatBloom.class,
				new AABB(middle).inflate(40), b -> b.mode() != 0);
		return found.isEmpty() ? null : found.get(0);
	}
}
