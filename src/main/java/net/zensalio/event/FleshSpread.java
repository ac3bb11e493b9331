package net.zensalio.event;

import it.unimi.dsi.fastutil.longs.Long2FloatMap;
import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.BlightBlocks;
import net.zensalio.block.BloomFleshBlock;
import net.zensalio.block.BloomPustuleBlock;
import net.zensalio.block.BroodSacBlock;
import net.zensalio.block.BurstpodBlock;
import net.zensalio.block.ClutchvineBlock;
import net.zensalio.block.FleshBlocks;
import net.zensalio.block.FlytrapBlock;
import net.zensalio.block.GardenPlantBlock;
import net.zensalio.block.LanternPodBlock;

/**
 * The woken mound spreads along the ground.
 *
 * <p>What gets persisted is a <b>scalar per chunk</b>: the front radius the
 * chunk was last converted (or reverted) to. Chunks near players are queued
 * when the front has moved past that value, and converted or reverted by
 * substitution of vanilla blocks.
 *
 * <p>The radius is a power curve of the days since waking, capped by
 * MAX_RADIUS and by the current ring (see cap).
 */
public final class FleshSpread {
	public static final String WOKEN = "flesh.woken";
	static final String WOKEN_CLOCK = "flesh.woken_clock";
	static final String HEART = "flesh_heart";

	public static final double MAX_RADIUS = 1000000.0;
	// The two finite rings, in blocks from the heart.
	public static final double PHASE1_R   = 1000.0;
	public static final double PHASE2_R   = 2000.0;
	// Days the cap takes to ease from the first ring to the second once mutated.
	private static final double PHASE2_DAYS = 3.0;

	static final String PULLED_BACK = "flesh.pulled_back";
	static final String DYING = "flesh.dying";
	/** Radius of the disc near the garden where the flesh does not spread. */
	public static final double BLOOM_GUARD = 40.0;

	private static final String FILE_NAME = "zensalio_flesh.dat";
	private static Path file;

	// chunk key -> radius it has been converted to so far
	private static final Long2FloatOpenHashMap DONE = new Long2FloatOpenHashMap();
	private static final LongArrayFIFOQueue QUEUE = new LongArrayFIFOQueue();
	private static final LongOpenHashSet QUEUED = new LongOpenHashSet();
	// Chunks the front has left behind, waiting to be un-done.
	private static final LongArrayFIFOQueue BACK = new LongArrayFIFOQueue();
	private static final LongOpenHashSet BACKING = new LongOpenHashSet();
	private static boolean dirty;

	private FleshSpread() {
	}

	public static void load(MinecraftServer server) {
		file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
		DONE.clear();
		QUEUE.clear();
		QUEUED.clear();
		BACK.clear();
		BACKING.clear();
		dirty = false;
		// State is emptied even with no file, and loading never marks anything as changed.
		if (!Files.exists(file)) return;

		try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
			// Layout: int version, int count, then count pairs of a long chunk key and a float
			// radius. On a truncated or unreadable file the entries read before the error are
			// kept.
			int version = in.readInt();
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				long key = in.readLong();
				float r = in.readFloat();
				// Entries from version 0 files are read but discarded.
				if (version >= 1) DONE.put(key, r);
			}
		} catch (IOException e) {
			ZensaLio.LOGGER.error("Could not read {}", file, e);
		}
	}

	public static void save() {
		if (file == null || !dirty) return;
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
			// Always written as version 1, the only version load keeps.
			out.writeInt(1);
			out.writeInt(DONE.size());
			for (Long2FloatMap.Entry e : DONE.long2FloatEntrySet()) {
				out.writeLong(e.getLongKey());
				out.writeFloat(e.getFloatValue());
			}
			// Cleared only after a full write, so a failed save is tried again on the next call.
			dirty = false;
		} catch (IOException e) {
			ZensaLio.LOGGER.error("Could not write {}", file, e);
		}
	}

	/** Saves, then forgets the world's file and all spread state. */
	public static void unload() {
		// Saves first, while file is still set.
		save();
		file = null;
		DONE.clear();
		QUEUE.clear();
		QUEUED.clear();
		BACK.clear();
		BACKING.clear();
	}

	public static boolean awake() {
		return HauntState.hasMoment(WOKEN);
	}

	public static BlockPos heart() {
		return HauntState.getBuilt(HEART);
	}

	/**
	 * Where the front is, in blocks from the heart; 0 when not awake or once
	 * the ending is spent.
	 */
	public static double front(ServerLevel overworld) {
		Long at = HauntState.getNumber(WOKEN_CLOCK);
		if (!awake() || at == null) return 0;
		// A front of 0 sends every recorded chunk above 8 to the recede queue.
		if (EndingEvents.spent()) return 0.0;
		// 24000 ticks to a day. Clamped at 0 so a wake clock ahead of the current time gives the
		// starting radius rather than a NaN from a negative base in radius().
		double days = Math.max(0, (overworld.getOverworldClockTime() - at) / 24000.0);
		return Math.min(radius(days), cap(overworld));
	}

	/**
	 * The largest radius currently allowed: the first ring, easing out to the
	 * second over PHASE2_DAYS after the bloom mutated.
	 */
	public static double cap(ServerLevel overworld) {
		Long m = HauntState.getNumber("bloom.mutated_at");
		if (!EndingEvents.mutated() || m == null) return PHASE1_R;
		double days = Math.max(0, (overworld.getOverworldClockTime() - m) / 24000.0);
		// Smoothstep between the two rings.
		double k = Mth.clamp(days / PHASE2_DAYS, 0.0, 1.0);
		// Example: 1.5 days after mutation k is 0.5 and the cap is 1500; from 3 days on it stays
		// at 2000.
		return PHASE1_R + (PHASE2_R - PHASE1_R) * k * k * (3 - 2 * k);
	}

	/** Sets the wake clock as if it woke this many days ago and restarts the spread work. */
	public static void setDays(ServerLevel overworld, double days) {
		// Example: 2 days sets the clock 48000 ticks back. Negative days count as 0.
		HauntState.setNumber(WOKEN_CLOCK, overworld.getOverworldClockTime() - (long) (Math.max(0, days) * 24000));
		redo();
	}

	/** Days since it woke -> blocks. */
	public static double radius(double days) {
		// Example: day 0 gives 64, day 1 gives 464, day 2 about 1277, which the first ring's cap
		// of 1000 holds back until the bloom mutates.
		return Math.min(MAX_RADIUS, 64.0 + 400.0 * Math.pow(days, 1.6));
	}

	/**
	 * How far inside the front a column is; negative outside it, and -1 with
	 * no heart or outside the overworld.
	 */
	public static double depth(ServerLevel level, BlockPos pos) {
		BlockPos h = heart();
		// -1 makes stage() return 0 here.
		if (h == null || level != level.getServer().overworld()) return -1;
		double dx = pos.getX() - h.getX(), dz = pos.getZ() - h.getZ();
		return front(level) - Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * The surface in a column. Leaves and flesh tissue are not ground; the
	 * first fluid, or the first sturdy top face otherwise, is.
	 */
	public static BlockPos ground(LevelReader level, int x, int z) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
		int min = level.getMinY();
		while (p.getY() > min) {
			BlockState s = level.getBlockState(p);
			if (!s.getFluidState().isEmpty()
					|| (!s.isAir() && !s.is(BlockTags.LEAVES) && !(s.getBlock() instanceof FleshBlocks.Tissue)
					&& s.isFaceSturdy(level, p, Direction.UP))) return p.immutable();
			p.move(Direction.DOWN);
		}
		return p.immutable();
	}

	/** How far past this block the front has gone; 0 if it hasn't. */
	public static int stage(double depth) {
		// Example: 30 blocks inside gives 1, 100 gives 2, 200 gives 3.
		if (depth < 0) return 0;
		if (depth < 48.0) return 1;
		if (depth < 192.0) return 2;
		return 3;
	}

	public static int stageAt(ServerLevel level, BlockPos pos) {
		return stage(depth(level, pos));
	}

	/** Inside the disc near the garden that the flesh leaves alone while the bloom is risen. */
	public static boolean guarded(BlockPos pos) {
		if (!BloomEvents.risen()) return false;
		BlockPos o = GardenEvents.origin();
		if (o == null) return false;
		// The disc is centred 40 blocks south of the garden origin; squared distances are
		// compared, so no root is taken.
		double dx = pos.getX() - o.getX(), dz = pos.getZ() - (o.getZ() + 40);
		return dx * dx + dz * dz < BLOOM_GUARD * BLOOM_GUARD;
	}

	public static boolean isFlesh(BlockState s) {
		return s.getBlock() instanceof FleshBlocks.Living;
	}

	/** Bloom blocks are never candidates for the spread. */
	public static boolean isBloom(BlockState s) {
		Block b = s.getBlock();
		return b instanceof BloomFleshBlock || b instanceof BloomPustuleBlock
				|| b instanceof GardenPlantBlock || b instanceof BurstpodBlock
				|| b instanceof ClutchvineBlock || b instanceof LanternPodBlock
				|| b instanceof FlytrapBlock
				|| b instanceof BlightBlocks.Blighted;
	}

	private static boolean plant(BlockState s) {
		return s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS) || s.is(BlockTags.CROPS)
				|| s.is(BlockTags.REPLACEABLE_BY_TREES) && !s.liquid()
				&& !s.is(Blocks.VINE) && !s.is(Blocks.SNOW);
	}

	/**
	 * The flesh version of a vanilla block, by tag, or null if it does not
	 * convert.
	 */
	public static BlockState convert(BlockState s, int stage, float roll) {
		if (s.isAir() || s.hasBlockEntity() || s.is(Blocks.BEDROCK)
				|| isFlesh(s) || isBloom(s)) return null;
		// Fluids do not convert, except waterlogged leaves.
		if (!s.getFluidState().isEmpty() && !s.is(BlockTags.LEAVES)) return null;

		// Vanilla blocks only, and never ores or debris.
		Identifier id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
		if (id == null || !id.getNamespace().equals("minecraft")) return null;
		if (id.getPath().contains("ore") || id.getPath().contains("debris")) return null;
		// The axis is carried over so sideways trunks stay sideways.
		if (s.is(BlockTags.LOGS)) {
			BlockState log = ModRegistry.SINEW_LOG.get().defaultBlockState();
			return s.hasProperty(RotatedPillarBlock.AXIS) ? log.setValue(RotatedPillarBlock.AXIS, s.getValue(RotatedPillarBlock.AXIS)) : log;
		}
		// Leaves are checked before plants.
		if (s.is(BlockTags.LEAVES)) return ModRegistry.HANGING_TISSUE.get().defaultBlockState();
		// Plants become a stub, checked before the ground rules.
		if (plant(s)) return ModRegistry.WITHERED_STUB.get().defaultBlockState();

		// Grass, podzol, mycelium and moss are also in the dirt tag, so this check must come
		// before the dirt one or they would become flesh soil. At stage 3 about 35 in 100 become
		// flesh mass, fixed per position by the roll.
		if (s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.PODZOL)
				|| s.is(Blocks.MYCELIUM) || s.is(Blocks.DIRT_PATH))
			return stage >= 3 && roll < 0.35f ? ModRegistry.FLESH_MASS.get().defaultBlockState()
					: ModRegistry.FLESH_TURF.get().defaultBlockState();
		if (s.is(BlockTags.DIRT) || s.is(BlockTags.MUD) || s.is(Blocks.FARMLAND) || s.is(Blocks.CLAY))
			return ModRegistry.FLESH_SOIL.get().defaultBlockState();
		if (s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(Blocks.COBBLESTONE)
				|| s.is(Blocks.MOSSY_COBBLESTONE) || s.is(Blocks.COBBLED_DEEPSLATE)
				|| s.is(Blocks.CALCITE) || s.is(Blocks.SMOOTH_STONE) || s.is(Blocks.DRIPSTONE_BLOCK))
			return ModRegistry.VEINED_STONE.get().defaultBlockState();
		if (s.is(BlockTags.SAND) || s.is(Blocks.GRAVEL))
			return ModRegistry.ROT_SAND.get().defaultBlockState();
		if (s.is(BlockTags.IMPERMEABLE)) return ModRegistry.MEMBRANE_GLASS.get().defaultBlockState();
		if (s.is(BlockTags.PLANKS)) return ModRegistry.VEINED_PLANKS.get().defaultBlockState();
		// Built masonry takes veined masonry.
		if (s.is(BlockTags.STONE_BRICKS) || s.is(Blocks.BRICKS) || s.is(BlockTags.TERRACOTTA)
				|| s.is(BlockTags.CONCRETE) || s.is(Blocks.POLISHED_ANDESITE)
				|| s.is(Blocks.POLISHED_DIORITE) || s.is(Blocks.POLISHED_GRANITE)
				|| s.is(Blocks.SMOOTH_SANDSTONE) || s.is(Blocks.SANDSTONE) || s.is(Blocks.MUD_BRICKS)
				|| s.is(Blocks.DEEPSLATE_BRICKS) || s.is(Blocks.DEEPSLATE_TILES)
				|| s.is(Blocks.POLISHED_DEEPSLATE))
			return ModRegistry.VEINED_MASONRY.get().defaultBlockState();
		return null;
	}

	/**
	 * The inverse of convert: the vanilla block a flesh block goes back to,
	 * air for growths, or null for anything that is not flesh.
	 */
	public static BlockState revert(BlockState s) {
		// Not an exact inverse of convert: every stone comes back as stone, every plank as oak
		// planks, every log as oak log and all leaves as oak leaves.
		Block b = s.getBlock();
		if (b == ModRegistry.FLESH_TURF.get() || b == ModRegistry.FLESH_MASS.get())
			return Blocks.GRASS_BLOCK.defaultBlockState();
		if (b == ModRegistry.FLESH_SOIL.get() || b == ModRegistry.MOUTH_VENT.get()
				|| b == ModRegistry.WITHERED_FLESH.get())
			return Blocks.DIRT.defaultBlockState();
		if (b == ModRegistry.VEINED_STONE.get()) return Blocks.STONE.defaultBlockState();
		if (b == ModRegistry.VEINED_MASONRY.get()) return Blocks.STONE_BRICKS.defaultBlockState();
		if (b == ModRegistry.VEINED_PLANKS.get()) return Blocks.OAK_PLANKS.defaultBlockState();
		if (b == ModRegistry.ROT_SAND.get()) return Blocks.SAND.defaultBlockState();
		if (b == ModRegistry.MEMBRANE_GLASS.get()) return Blocks.GLASS.defaultBlockState();
		// Persistent, so the leaves do not decay with no log nearby.
		if (b == ModRegistry.HANGING_TISSUE.get())
			return Blocks.OAK_LEAVES.defaultBlockState()
					.setValue(LeavesBlock.PERSISTENT, true);
		if (b == ModRegistry.SINEW_LOG.get()) {
			BlockState log = Blocks.OAK_LOG.defaultBlockState();
			return s.hasProperty(RotatedPillarBlock.AXIS) ? log.setValue(RotatedPillarBlock.AXIS, s.getValue(RotatedPillarBlock.AXIS)) : log;
		}
		if (b == ModRegistry.FLESH_PUSTULE.get() || b == ModRegistry.NERVE_STALK.get()
				|| b == ModRegistry.WITHERED_STUB.get() || b == ModRegistry.FLESH_POOL.get()
				|| b == ModRegistry.BROOD_SAC.get())
			return Blocks.AIR.defaultBlockState();
		return null;
	}

	/**
	 * Set a block, respecting doubles: the other half of a two-tall plant is
	 * removed, and an upper half becomes air instead of the new block.
	 */
	static void place(ServerLevel level, BlockPos pos, BlockState was, BlockState to) {
		// Neighbours are not notified by these flags, so a half left alone would not break itself;
		// the other half is cleared here, but only if it is still the same plant. An upper half
		// always becomes air whatever to is.
		if (was.getBlock() instanceof DoublePlantBlock && was.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
			boolean upper = was.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
			BlockPos other = upper ? pos.below() : pos.above();
			if (level.getBlockState(other).is(was.getBlock()))
				level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			if (upper) {
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
				return;
			}
		}
		level.setBlock(pos, to, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
	}

	/** Deterministic hash of a position and salt, in [0, 1). */
	private static float roll(int x, int y, int z, int salt) {
		long h = x * -7046029254386353131L ^ y * -4417276706812531889L ^ z * 1609587929392839161L
				^ salt * 2870177450012600261L;
		h ^= h >>> 31;
		h *= 9202493588570546565L;
		h ^= h >>> 27;
		// The top 24 bits over 2^24, so the result is in [0, 1) and never reaches 1.
		return (h >>> 40) / (float) (1 << 24);
	}

	static void tick(MinecraftServer server, int now) {
		ServerLevel overworld = server.overworld();
		if (overworld == null || !awake() || heart() == null) return;

		double r = front(overworld);

		// Queue chunks around players that the front has moved past, outward or inward.
		if (now % 100 == 0) {
			// Capped at 10, so each player sweeps at most 21 by 21 chunks every 100 ticks.
			int view = Math.min(10, server.getPlayerList().getViewDistance());
			for (ServerPlayer p : overworld.players()) {
				ChunkPos c = ChunkPos.containing(p.blockPosition());
				for (int dx = -view; dx <= view; dx++) for (int dz = -view; dz <= view; dz++) {
					long key = ChunkPos.pack(c.x() + dx, c.z() + dz);
					float done = DONE.getOrDefault(key, -1f);
					// The 8-block margins on both sides keep a chunk from being requeued over
					// small moves of the front. A chunk never seen reads as -1, so it qualifies as
					// soon as it is in reach. When the front is 0, every chunk recorded above 8
					// goes to the recede queue instead.
					if (done < r - 8 && !QUEUED.contains(key) && inReach(c.x() + dx, c.z() + dz, r)) {
						QUEUE.enqueue(key);
						QUEUED.add(key);
					} else if (done > r + 8 && !BACKING.contains(key) && beyond(c.x() + dx, c.z() + dz, r)) {
						// It was flesh out here once and the front walked off it.
						BACK.enqueue(key);
						BACKING.add(key);
					}
				}
			}
		}

		// At most two chunks and 2048 conversions a tick.
		for (int i = 0, budget = 2048; i < 2 && !QUEUE.isEmpty() && budget > 0; i++) {
			long key = QUEUE.dequeueLong();
			// QUEUED must stay in step with QUEUE: removed as the key leaves so a later scan can
			// queue it again, never twice at once.
			QUEUED.remove(key);
			// The budget is shared; the second chunk gets only what the first left.
			budget = process(overworld, key, r, budget);
		}

		// One receding chunk a tick; a chunk that ran out of budget goes back
		// on the queue.
		if (!BACK.isEmpty()) {
			long key = BACK.dequeueLong();
			// A chunk cut short keeps its old DONE value, so the next pass scans it again from the
			// first column. Columns already reverted now hold vanilla blocks that revert() returns
			// null for, so finished work is not redone.
			if (!dieBack(overworld, key, r, 600)) {
				// Still flagged in BACKING.
				BACK.enqueue(key);
			} else BACKING.remove(key);
		}

		if (now % 6000 == 0) save();
	}

	private static boolean inReach(int cx, int cz, double r) {
		BlockPos h = heart();
		double dx = (cx << 4) + 8 - h.getX(), dz = (cz << 4) + 8 - h.getZ();
		// 12 is a little over half a chunk's diagonal (about 11.3), so a chunk counts when any
		// part of it may lie inside the front.
		return Math.sqrt(dx * dx + dz * dz) - 12 < r;
	}

	/** At least partly past the edge. */
	private static boolean beyond(int cx, int cz, double r) {
		BlockPos h = heart();
		double dx = (cx << 4) + 8 - h.getX(), dz = (cz << 4) + 8 - h.getZ();
		// Same margin as inReach. A chunk across the edge can pass both tests; its done value
		// decides which queue it joins.
		return Math.sqrt(dx * dx + dz * dz) + 12 > r;
	}

	/**
	 * Reverts the flesh in a chunk's columns outside the front, except where
	 * keeps() holds them. Returns false if the budget ran out before the chunk
	 * was finished; block entities are never touched.
	 */
	private static boolean dieBack(ServerLevel overworld, long key, double r, int budget) {
		int cx = ChunkPos.getX(key), cz = ChunkPos.getZ(key);
		// Counts as finished without lowering its DONE value, so a later scan near it sends it
		// back here.
		if (!overworld.hasChunk(cx, cz)) return true;
		BlockPos h = heart();
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		int changed = 0;
		for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
			int x = (cx << 4) + lx, z = (cz << 4) + lz;
			double dx = x - h.getX(), dz = z - h.getZ();
			if (Math.sqrt(dx * dx + dz * dz) <= r || keeps(x, z)) continue;
			int top = overworld.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
			// Scans 14 layers, against the 11 that process() converts.
			for (int y = top; y >= top - 13 && y > overworld.getMinY(); y--) {
				p.set(x, y, z);
				BlockState s = overworld.getBlockState(p);
				if (s.isAir() || s.hasBlockEntity()) continue;
				BlockState back = revert(s);
				if (back == null) continue;
				// A growth over grass sometimes comes back as short grass.
				BlockState under = overworld.getBlockState(p.below());
				BlockState underBack = revert(under);
				if (back.isAir() && (under.is(Blocks.GRASS_BLOCK)
						|| underBack != null && underBack.is(Blocks.GRASS_BLOCK))) {
					float g = roll(x, y, z, 31);
					back = g < 0.3f ? Blocks.SHORT_GRASS.defaultBlockState() : back;
				}
				overworld.setBlock(p, back, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
				changed++;
			}
			// The budget is checked only after a whole column, so one call can run past it by up
			// to one column of 14 blocks.
			if (changed >= budget) return false;
		}
		// r may be 0 while the ending is spent.
		DONE.put(key, (float) r);
		dirty = true;
		// Said once per world, to the players near the chunk.
		boolean dying = EndingEvents.spent();
		if (changed > 0 && HauntState.moment(dying ? DYING : PULLED_BACK)) {
			List<ServerPlayer> who = new ArrayList<>();
			for (ServerPlayer pl : overworld.players()) {
				// The player's own height is used, so only horizontal distance counts, out to 256
				// blocks.
				if (pl.distanceToSqr((cx << 4) + 8, pl.getY(), (cz << 4) + 8) < 256 * 256D)
					who.add(pl);
			}
			if (dying) {
				Act2Events.say(who, "it's dying. with the flower dead it's got nothing to grow from - the ground's coming back.");
				Act2Events.say(who, "not in the places it built itself into, though. those it keeps.");
			} else Act2Events.say(who,
					"it's pulling back. it can't hold this much ground - not yet.");
		}
		return true;
	}

	/** Columns that never revert: flesh sites, the heart and standing nests. */
	private static boolean keeps(int x, int z) {
		if (FleshSites.inSite(x, z, 12)) return true;
		BlockPos h = heart();
		if (h != null && Math.abs(x - h.getX()) <= 14 && Math.abs(z - h.getZ()) <= 14) return true;
		for (int i : NestEvents.standing()) {
			BlockPos n = NestEvents.at(i);
			if (n != null && Math.abs(x - n.getX()) <= 27 && Math.abs(z - n.getZ()) <= 27) return true;
		}
		return false;
	}

	/** Convert one chunk out to the radius. Returns the budget left. */
	private static int process(ServerLevel overworld, long key, double r, int budget) {
		int cx = ChunkPos.getX(key), cz = ChunkPos.getZ(key);
		// An unloaded chunk is not marked done, so a later scan queues it again.
		if (!overworld.hasChunk(cx, cz)) return budget;
		BlockPos h = heart();
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		BlockPos.MutableBlockPos n = new BlockPos.MutableBlockPos();
		int deepest = 0;
		boolean cut = false;

		for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
			if (budget <= 0) {
				cut = true;
				break;
			}
			int x = (cx << 4) + lx, z = (cz << 4) + lz;
			double dx = x - h.getX(), dz = z - h.getZ();
			double d = r - Math.sqrt(dx * dx + dz * dz);
			int stage = stage(d);
			if (stage == 0) continue;
			p.set(x, 0, z);
			if (guarded(p)) continue;
			deepest = Math.max(deepest, stage);

			// Deeper stages convert more of each column.
			float chance = stage == 1 ? 0.15f : stage == 2 ? 0.45f : 0.8f;
			int top = overworld.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
			for (int y = top; y >= top - 10 && y > overworld.getMinY(); y--) {
				p.set(x, y, z);
				BlockState s = overworld.getBlockState(p);
				if (s.isAir()) continue;
				// roll() is a fixed hash of the position, so a block rejected here is rejected
				// again each time the chunk is redone at the same stage. Only a higher stage's
				// larger chance reaches more blocks.
				float r1 = roll(x, y, z, 7);
				if (r1 >= chance) continue;
				// Only the top layers or blocks touching air.
				boolean exposed = y > top - 3;
				if (!exposed) for (Direction dir : Direction.values())
					if (overworld.getBlockState(n.setWithOffset(p, dir)).isAir()) {
						exposed = true;
						break;
					}
				if (!exposed) continue;
				BlockState to = convert(s, stage, roll(x, y, z, 11));
				if (to != null) {
					place(overworld, p.immutable(), s, to);
					budget--;
				}
			}
		}

		// Features from stage 2 up.
		if (deepest >= 2) features(overworld, cx, cz, deepest);

		// A chunk cut short keeps its old value, so a later scan queues it again.
		if (cut) return budget;
		DONE.put(key, (float) r);
		dirty = true;
		return budget;
	}

	/**
	 * Applies the same conversion rule as the spread to the exposed blocks of
	 * a box, each with the given chance. Returns the number of blocks changed.
	 */
	public static int infectBox(ServerLevel level, BlockPos min, BlockPos max, float chance, int stage) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		BlockPos.MutableBlockPos n = new BlockPos.MutableBlockPos();
		int changed = 0;
		for (int x = min.getX(); x <= max.getX(); x++) for (int z = min.getZ(); z <= max.getZ(); z++)
			for (int y = min.getY(); y <= max.getY(); y++) {
				// A different seed stream than the spread's own roll.
				if (roll(x, y, z, 23) >= chance) continue;
				p.set(x, y, z);
				BlockState s = level.getBlockState(p);
				if (s.isAir()) continue;
				boolean exposed = false;
				for (Direction dir : Direction.values())
					if (level.getBlockState(n.setWithOffset(p, dir)).isAir()) { exposed = true; break; }
				if (!exposed) continue;
				BlockState to = convert(s, stage, roll(x, y, z, 29));
				if (to != null) {
					place(level, p.immutable(), s, to);
					changed++;
				}
			}
		return changed;
	}

	private static void features(ServerLevel overworld, int cx, int cz, int stage) {
		// Stage 2 tries 2 pustules and 1 vent; stage 3 tries 4 pustules, 3 vents and 2 nerve
		// stalks. The index picks the kind in that order.
		int pustules = stage >= 3 ? 4 : 2;
		int vents = stage >= 3 ? 3 : 1;
		int stalks = stage >= 3 ? 2 : 0;
		int salt = 100;
		for (int i = 0; i < pustules + vents + stalks; i++) {
			// Positions depend only on the chunk and index, so every pass over a chunk picks the
			// same columns. The flesh check below keeps features from landing on one another.
			int x = (cx << 4) + (int) (roll(cx, i, cz, salt) * 16);
			int z = (cz << 4) + (int) (roll(cx, i, cz, salt + 1) * 16);
			BlockPos top = ground(overworld, x, z);
			if (guarded(top)) continue;
			// A feature only stands on flesh that is not already a feature.
			BlockState ground = overworld.getBlockState(top);
			if (!isFlesh(ground) || ground.is(ModRegistry.MOUTH_VENT.get())
					|| ground.is(ModRegistry.FLESH_PUSTULE.get())) continue;
			if (i < pustules) overworld.setBlock(top, ModRegistry.FLESH_PUSTULE.get().defaultBlockState(),
					Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			else if (i < pustules + vents) overworld.setBlock(top, ModRegistry.MOUTH_VENT.get().defaultBlockState(),
					Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			else if (overworld.getBlockState(top.above()).isAir() && overworld.getBlockState(top.above(2)).isAir())
				overworld.setBlock(top.above(), ModRegistry.NERVE_STALK.get().defaultBlockState(),
						Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
		}
	}

	/**
	 * Passive spread: one random face off a living block, sometimes converted,
	 * and a bloom block there sometimes burnt.
	 */
	public static void creep(ServerLevel level, BlockPos pos, RandomSource random) {
		// The flesh does not creep outside the overworld, before waking or once the ending is
		// spent.
		if (level != level.getServer().overworld() || !awake() || EndingEvents.spent()) return;
		Direction dir = Direction.getRandom(random);
		BlockPos to = pos.relative(dir);
		BlockState s = level.getBlockState(to);

		if (isBloom(s)) {
			// 1 in 8 per call; a bloom block is never converted.
			if (random.nextInt(8) == 0) burn(level, to, s);
			return;
		}

		// 1 in 40. This uses the live random, so unlike the spread it is not repeatable per
		// position.
		if (random.nextInt(40) != 0 || guarded(to)) return;
		double d = depth(level, to);
		if (d < 0) return;
		BlockState into = convert(s, stage(d), random.nextFloat());
		if (into == null) return;
		place(level, to, s, into);
		level.playSound(null, to, ModRegistry.FLESH_CREEP.get(), SoundSource.BLOCKS,
				0.5f, 0.8f + random.nextFloat() * 0.4f);
	}

	/**
	 * The flesh reached a bloom block: plants and partial blocks become air,
	 * full blocks become burnt petal.
	 */
	static void burn(ServerLevel level, BlockPos pos, BlockState s) {
		// Anything without a full collision box is cleared like a plant rather than turned into
		// burnt petal.
		boolean plant = s.getBlock() instanceof VegetationBlock
				|| !s.isCollisionShapeFullBlock(level, pos);
		level.setBlock(pos, plant ? Blocks.AIR.defaultBlockState() : ModRegistry.BURNT_PETAL.get().defaultBlockState(),
				Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
		DustParticleOptions dark =
				new DustParticleOptions(0x3A3836, 1.2f);
		level.sendParticles(dark, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 10, 0.35, 0.35, 0.35, 0.0);
		level.sendParticles(new DustParticleOptions(0x7AC83A, 0.8f),
				pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.0);
		level.playSound(null, pos, ModRegistry.FLESH_VS_BLOOM.get(), SoundSource.BLOCKS,
				0.7f, 0.8f + level.getRandom().nextFloat() * 0.4f);
	}

	/**
	 * The other direction: a bloom block withers a brood sac next to it, or
	 * now and then withers a flesh block.
	 */
	public static void bloomFights(ServerLevel level, BlockPos pos, RandomSource random) {
		if (!awake()) return;
		BlockPos to = pos.relative(Direction.getRandom(random));
		BlockState s = level.getBlockState(to);
		// A brood sac always withers; other flesh only 1 in 12.
		if (s.getBlock() instanceof BroodSacBlock) {
			BroodSacBlock.wither(level, to);
			return;
		}
		if (!isFlesh(s) || random.nextInt(12) != 0) return;
		level.setBlock(to, ModRegistry.WITHERED_FLESH.get().defaultBlockState(),
				Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
		level.sendParticles(new DustParticleOptions(0x8AD84A, 1.0f),
				to.getX() + 0.5, to.getY() + 0.6, to.getZ() + 0.5, 8, 0.3, 0.3, 0.3, 0.0);
		level.playSound(null, to, ModRegistry.FLESH_VS_BLOOM.get(), SoundSource.BLOCKS,
				0.6f, 1.2f);
	}

	/**
	 * Debug: marks the chunk at a position as converted far out and reverts it
	 * synchronously. Returns whether it finished.
	 */
	public static boolean testBack(ServerLevel overworld, BlockPos at) {
		long key = ChunkPos.pack(at.getX() >> 4, at.getZ() >> 4);
		// 20000 is above any front the cap allows (at most 2000), so if the passes do not finish,
		// the next scan still sends the chunk to the recede queue. At most 20 passes of 600, about
		// 12000 edits.
		DONE.put(key, (float) 20000);
		double r = front(overworld);
		// Up to 20 passes of 600 edits each.
		for (int i = 0; i < 20; i++) if (dieBack(overworld, key, r, 600)) return true;
		return false;
	}

	/** Wipes the work map so the spread is redone from scratch. */
	public static void redo() {
		DONE.clear();
		QUEUE.clear();
		QUEUED.clear();
		BACK.clear();
		BACKING.clear();
		// Marked dirty so the emptied map replaces the old file at the next save.
		dirty = true;
	}
}
