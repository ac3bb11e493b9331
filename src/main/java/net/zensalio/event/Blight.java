package net.zensalio.event;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.BlightBlocks;
import net.zensalio.block.FleshBlocks;

/**
 * The blight that spreads after the bloom has mutated. A ring grows out of the bloom centre over
 * three in-game days and converts the surface behind its front: ground, plants and leaves, more
 * densely the deeper a block lies behind the front.
 *
 * Incremental and done-tracked: each tick processes a bounded number of blocks and records per chunk
 * the radius it was finished at, so a chunk is walked again only once the front has moved on.
 */
public final class Blight {
	private Blight() {
	}

	/** Largest radius the front reaches. */
	public static final double MAX_R = 2000.0;

	/** In-game days for the front to reach MAX_R. */
	private static final double DAYS = 3.0;

	private static final String FILE = "zensalio_blight.dat";

	/**
	 * Null until load and after unload, and save does nothing then.
	 */
	private static Path file;

	// chunk key -> the radius it was finished at. Walked again once the front has advanced
	// 8 blocks or more since.
	private static final Long2FloatOpenHashMap DONE = new Long2FloatOpenHashMap();

	private static final LongArrayFIFOQueue QUEUE = new LongArrayFIFOQueue();
	/**
	 * Mirrors QUEUE, so a chunk sits in the queue at most once.
	 */
	private static final LongOpenHashSet QUEUED = new LongOpenHashSet();
	private static boolean dirty;

	public static void load(MinecraftServer server) {
		file = server.getWorldPath(LevelResource.ROOT).resolve(FILE);
		// Cleared before reading, so state from a previously loaded world never carries over.
		DONE.clear();
		QUEUE.clear();
		QUEUED.clear();
		dirty = false;

		if (!Files.exists(file)) {
			return;
		}
		try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
			in.readInt(); // format version
			// Layout is an int version (read and ignored), an int count, then count pairs of long
			// chunk key and float radius. A read that fails partway keeps the entries read so far.
			for (int i = 0, n = in.readInt(); i < n; i++) {
				DONE.put(in.readLong(), in.readFloat());
			}
		} catch (IOException e) {
			ZensaLio.LOGGER.error("Could not read {}", file, e);
		}
	}

	public static void save() {
		if (file == null || !dirty) {
			return;
		}
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
			out.writeInt(1);
			out.writeInt(DONE.size());
			for (var e : DONE.long2FloatEntrySet()) {
				out.writeLong(e.getLongKey());
				out.writeFloat(e.getFloatValue());
			}
			// Cleared only after a full write, so a failed save is tried again the next time.
			dirty = false;
		} catch (IOException e) {
			ZensaLio.LOGGER.error("Could not write {}", file, e);
		}
	}

	public static void unload() {
		save();
		file = null;
		DONE.clear();
		QUEUE.clear();
		QUEUED.clear();
	}

	// -----------------------------------------------------------------------------------------
	// time - anchored to the bloom's own moment
	// -----------------------------------------------------------------------------------------

	/** Radius of the front in blocks. Zero unless the bloom has mutated and isn't spent. */
	public static double front(ServerLevel ow) {
		Long at = HauntState.getNumber("bloom.mutated_at");
		if (!EndingEvents.mutated() || EndingEvents.spent() || at == null) {
			return 0.0;
		}
		// A day is 24000 ticks. A clock behind the stored moment counts as day 0.
		double days = Math.max(0.0, (ow.getOverworldClockTime() - at) / 24000.0);
		return radius(days);
	}

	public static double radius(double days) {
		double k = Mth.clamp(days / DAYS, 0.0, 1.0);
		// smoothstep, so the front speeds up and then eases in to MAX_R
		double smooth = k * k * (3.0 - 2.0 * k);
		// Starts at 90 rather than 0. Day 0 gives 90, 1.5 days (k = 0.5, smooth = 0.5) gives 1045,
		// and day 3 or later gives 2000.
		return 90.0 + (MAX_R - 90.0) * smooth;
	}

	/** Keeper: set the front as if it had been growing {@code days} days. */
	public static void setDays(ServerLevel ow, double days) {
		// Negative days count as 0, so the front restarts at 90.
		HauntState.setNumber("bloom.mutated_at", ow.getOverworldClockTime() - (long) (Math.max(0.0, days) * 24000.0));
		DONE.clear(); // the front moved; every chunk must be walked again
		dirty = true;
	}

	// -----------------------------------------------------------------------------------------
	// the ring engine
	// -----------------------------------------------------------------------------------------

	/** 0 untouched, then 1 to 3 the deeper a block lies behind the front. */
	static int stage(double depth) {
		// depth is the front radius minus the distance. With r = 500, a block at distance 480 is
		// stage 1, at 400 stage 2, at 300 stage 3, and past 500 it is untouched.
		return depth < 0 ? 0 : depth < 40 ? 1 : depth < 160 ? 2 : 3;
	}

	static void tick(MinecraftServer server, ServerLevel ow, int worldTick) {
		Vec3 c = EndingEvents.bloomCenter();
		double r = front(ow);
		if (c == null || r <= 0) {
			return;
		}

		// Runs every 100 ticks. With view capped at 8, each player covers up to 17 x 17 = 289
		// chunks.
		if (worldTick % 100 == 0) {
			// Queue the chunks the front has newly reached, only within view of some player.
			int view = Math.min(8, server.getPlayerList().getViewDistance());
			for (ServerPlayer p : ow.players()) {
				ChunkPos cp = ChunkPos.containing(p.blockPosition());
				for (int dx = -view; dx <= view; dx++) {
					for (int dz = -view; dz <= view; dz++) {
						int cx = cp.x() + dx, cz = cp.z() + dz;
						long key = ChunkPos.pack(cx, cz);
						// A never-finished chunk reads -1, which is always below r - 8 because r
						// is at least 90 here.
						if (DONE.getOrDefault(key, -1f) >= r - 8.0) {
							continue;
						}
						if (QUEUED.contains(key) || !inReach(c, cx, cz, r)) {
							continue;
						}
						QUEUE.enqueue(key);
						QUEUED.add(key);
					}
				}
			}
		}

		// At most 400 conversions per tick, and with work < 1 at most one chunk.
		int budget = 400;
		for (int work = 0; work < 1 && !QUEUE.isEmpty() && budget > 0; work++) {
			long key = QUEUE.dequeueLong();
			QUEUED.remove(key);
			budget = process(ow, c, key, r, budget);
			// Budget only reaches exactly 0, so a chunk whose last conversion used the final unit
			// is also queued again and not marked done. The next walk restarts from its first
			// column.
			if (budget <= 0 && !QUEUED.contains(key)) {
				QUEUE.enqueue(key); // out of budget mid-chunk - walk it again later
				QUEUED.add(key);
			}
		}

		if (worldTick % 6000 == 0) {
			save();
		}
	}

	/** Whether the chunk may lie within the front. Cheap upper bound. */
	private static boolean inReach(Vec3 c, int cx, int cz, double r) {
		// Measures from the chunk centre. Half a chunk diagonal is 16 * sqrt(2) / 2, about 11.3.
		double dx = (cx << 4) + 8 - c.x, dz = (cz << 4) + 8 - c.z;
		// 12 = roughly half a chunk diagonal
		return Math.sqrt(dx * dx + dz * dz) - 12 < r;
	}

	private static int process(ServerLevel ow, Vec3 c, long key, double r, int budget) {
		int cx = ChunkPos.getX(key), cz = ChunkPos.getZ(key);
		if (!ow.hasChunk(cx, cz)) {
			return budget; // not loaded - left undone, will be queued again
		}
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// Columns within 2 blocks of the maw's top radius are never converted.
		double mawR = Maw.topR() + 2.0;

		for (int lx = 0; lx < 16 && budget > 0; lx++) {
			for (int lz = 0; lz < 16 && budget > 0; lz++) {
				int x = (cx << 4) + lx, z = (cz << 4) + lz;
				double dx = x - c.x, dz = z - c.z;
				double dist = Math.sqrt(dx * dx + dz * dz);
				int stage = stage(r - dist);
				if (stage == 0 || dist < mawR) {
					continue;
				}
				// Stage 1 converts 20% of blocks, stage 2 60% and stage 3 90%.
				float chance = stage == 1 ? 0.20f : stage == 2 ? 0.60f : 0.90f;

				// WORLD_SURFACE gives the first y above the top non-air block, so minus 1 is that
				// block. The loop checks it and up to 6 below, staying above the world floor.
				int top = ow.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
				for (int y = top; y >= top - 6 && y > ow.getMinY(); y--) {
					p.set(x, y, z);
					BlockState s = ow.getBlockState(p);
					if (s.isAir()) {
						continue;
					}
					// Salts 5 and 9 keep the "whether" and "what" rolls independent for the same
					// block.
					if (roll(x, y, z, 5) >= chance) {
						continue;
					}
					BlockState to = convert(ow, p, s, stage, roll(x, y, z, 9));
					if (to != null) {
						place(ow, p.immutable(), s, to);
						budget--;
					}
				}
			}
		}
		if (budget > 0) {
			DONE.put(key, (float) r); // finished at this radius: walked again once the front is 8 blocks further
			dirty = true;
		}
		return budget;
	}

	/** What this block becomes, or null to leave it. */
	static BlockState convert(ServerLevel ow, BlockPos pos, BlockState s, int stage, float roll) {
		// Already blighted blocks return null, so walking a chunk again never converts them twice.
		if (s.hasBlockEntity() || s.getBlock() instanceof BlightBlocks.Blighted) {
			return null;
		}
		// Nothing carrying a fluid, except leaves.
		if (!s.getFluidState().isEmpty() && !s.is(BlockTags.LEAVES)) {
			return null;
		}
		// Air above picks turf over soil.
		boolean open = ow.getBlockState(pos.above()).isAir();

		if (s.is(BlockTags.LEAVES) || s.getBlock() instanceof FleshBlocks.Tissue) {
			return stage >= 2 && roll < 0.6f ? ModRegistry.BLIGHT_TISSUE.get().defaultBlockState() : null;
		}
		if (s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS) || s.is(Blocks.SHORT_GRASS)
				|| s.is(Blocks.TALL_GRASS) || s.is(Blocks.FERN) || s.is(Blocks.LARGE_FERN)
				|| s.getBlock() instanceof FleshBlocks.Stub) {
			BlockState under = ow.getBlockState(pos.below());
			// A plant with no sturdy floor just goes to air.
			if (!under.isFaceSturdy(ow, pos.below(), Direction.UP)) {
				return Blocks.AIR.defaultBlockState();
			}
			// Of plant blocks, 8% become teeth and 5% become pustules from stage 2 on; the rest go
			// to air. At stage 1 that 5% also goes to air.
			return roll < 0.08f ? ModRegistry.BLIGHT_TOOTH.get().defaultBlockState()
					: roll < 0.13f && stage >= 2 ? ModRegistry.BLIGHT_PUSTULE.get().defaultBlockState()
					: Blocks.AIR.defaultBlockState();
		}
		if (s.is(BlockTags.GRASS_BLOCKS) || s.is(BlockTags.MOSS_BLOCKS) || s.is(Blocks.DIRT_PATH)
				|| s.is(ModRegistry.FLESH_TURF.get()) || s.is(ModRegistry.FLESH_MASS.get())) {
			return open ? ModRegistry.BLIGHT_TURF.get().defaultBlockState() : ModRegistry.BLIGHT_SOIL.get().defaultBlockState();
		}
		if (s.is(BlockTags.DIRT) || s.is(BlockTags.MUD) || s.is(Blocks.FARMLAND)
				|| s.is(ModRegistry.FLESH_SOIL.get()) || s.is(ModRegistry.ROT_SAND.get())) {
			return open && stage >= 2 ? ModRegistry.BLIGHT_TURF.get().defaultBlockState() : ModRegistry.BLIGHT_SOIL.get().defaultBlockState();
		}
		if ((s.is(BlockTags.SAND) || s.is(Blocks.GRAVEL)) && stage >= 2) {
			return open ? ModRegistry.BLIGHT_TURF.get().defaultBlockState() : ModRegistry.BLIGHT_SOIL.get().defaultBlockState();
		}
		// Anything else is left as it is.
		return null;
	}

	private static void place(ServerLevel level, BlockPos pos, BlockState was, BlockState to) {
		// Never leave half of a double plant behind.
		if (was.getBlock() instanceof DoublePlantBlock && was.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
			// These flags lack UPDATE_NEIGHBORS, so the other half wouldn't break on its own and
			// is cleared here. An upper half clears the whole plant and never takes to, while a
			// lower half is replaced by to.
			boolean upper = was.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
			BlockPos other = upper ? pos.below() : pos.above();
			if (level.getBlockState(other).is(was.getBlock())) {
				level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			}
			if (upper) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
				return;
			}
		}
		level.setBlock(pos, to, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
		if (to.is(ModRegistry.BLIGHT_TURF.get()) && level.getBlockState(pos.above()).isAir()) {
			// Fresh turf with air above grows a pustule 2.5% of the time and a tooth 2% of the
			// time.
			float r = roll(pos.getX(), pos.getY(), pos.getZ(), 13);
			if (r < 0.025f) {
				level.setBlock(pos.above(), ModRegistry.BLIGHT_PUSTULE.get().defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			} else if (r < 0.045f) {
				level.setBlock(pos.above(), ModRegistry.BLIGHT_TOOTH.get().defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			}
		}
	}

	/** Stateless per-block hash in [0,1): the same world grows the same way, and nothing needs saving. */
	private static float roll(int x, int y, int z, int salt) {
		// Each coordinate is widened to long before multiplying, so large coordinates don't
		// overflow int.
		long h = x * -7046029254386353131L ^ y * -4417276706812531889L
				^ z * 1609587929392839161L ^ salt * 2870177450012600261L;
		h ^= h >>> 31;
		h *= 9202493588570546565L;
		h ^= h >>> 27;
		// The top 24 bits over 2^24 stay exact in a float and below 1, so h >>> 40 = 2^23 gives
		// 0.5.
		return (h >>> 40) / (float) (1 << 24);
	}

	// -----------------------------------------------------------------------------------------
	// keeper surface
	// -----------------------------------------------------------------------------------------

	/** Keeper: make the chunks around a position be walked again. */
	public static void queueAround(BlockPos at, int chunks) {
		ChunkPos cp = ChunkPos.containing(at);
		for (int dx = -chunks; dx <= chunks; dx++) {
			for (int dz = -chunks; dz <= chunks; dz++) {
				long key = ChunkPos.pack(cp.x() + dx, cp.z() + dz);
				// A chunk already queued keeps its DONE entry. There is no inReach check here;
				// stage decides per column.
				if (!QUEUED.contains(key)) {
					DONE.remove(key);
					QUEUE.enqueue(key);
					QUEUED.add(key);
				}
			}
		}
	}

	public static String describe(ServerLevel ow) {
		return "Blight: front " + (int) front(ow) + " blocks, " + DONE.size() + " chunks done, " + QUEUE.size() + " queued.";
	}
}
