package net.zensalio.worldgen;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.zensalio.ZensaLio;
import net.zensalio.block.CathedralBuilder;

/**
 * A {@link Canvas} that writes a structure into an in-memory block map instead of straight
 * into the world. {@link #build} streams the plan into the level over ticks through the
 * cathedral builder, and {@link #buildNow} commits it all at once. Site preparation from
 * {@link #clearSite} is recorded in the same plan.
 *
 * <p>Block ids may carry state in brackets — {@code minecraft:oak_planks[axis=y]} — so pillars,
 * stairs, slabs and trapdoors come out oriented. Unknown ids fall back to {@code air}.
 */
public final class PlanCanvas implements Canvas {

    /** Parsed {@code id[props]} specs shared across every plan. */
    private static final Map<String, BlockState> PARSED = new ConcurrentHashMap<>();

    private final BlockPos origin;
    private final Random random;
    /**
     * Insertion order is kept so the plan is written in the order it was drawn. Putting a position
     * again replaces its state but keeps its first slot in that order.
     */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    /**
     * Keyed by plan-relative coordinates, unlike blocks, and filled only by put, so at() never
     * sees blocks recorded by clearSite.
     */
    private final Map<Long, String> names = new HashMap<>();

    public PlanCanvas(BlockPos origin, long seed) {
        this.origin = origin.immutable();
        this.random = new Random(seed);
    }

    public BlockPos origin() { return origin; }

    @Override
    public Random random() { return random; }

    private static long key(int x, int y, int z) { return BlockPos.asLong(x, y, z); }

    @Override
    public void put(int x, int y, int z, String block) {
        blocks.put(origin.offset(x, y, z), parse(block));
        int b = block.indexOf('[');
        String id = b < 0 ? block : block.substring(0, b);
        // The bare id without bracketed state is stored, so at() returns e.g.
        // "minecraft:oak_stairs" and never "minecraft:oak_stairs[facing=north]".
        names.put(key(x, y, z), id);
    }

    @Override
    public String at(int x, int y, int z) {
        return names.getOrDefault(key(x, y, z), "air");
    }

    /** The plan's blocks by world position. */
    public Map<BlockPos, BlockState> blocks() { return blocks; }

    /** Parse {@code minecraft:id} or {@code minecraft:id[axis=y,...]} into a state (cached). */
    public static BlockState parse(String spec) {
        // Cached per exact spec string, so unknown ids are cached as air too.
        return PARSED.computeIfAbsent(spec, s -> {
            String id = s;
            String props = null;
            int b = s.indexOf('[');
            if (b >= 0) {
                id = s.substring(0, b);
                // The final character is dropped as the closing bracket.
                props = s.substring(b + 1, s.length() - 1);
            }
            // "sh:" ids resolve through ZensaLio.id, ids without a colon get the default
            // namespace, and all others are parsed as given.
            Identifier key = id.startsWith("sh:")
                    ? ZensaLio.id(id.substring(3))
                    : id.indexOf(':') >= 0 ? Identifier.parse(id) : Identifier.withDefaultNamespace(id);
            Block block = BuiltInRegistries.BLOCK.getOptional(key).orElse(Blocks.AIR);
            BlockState state = block.defaultBlockState();
            if (props != null && !props.isEmpty()) {
                for (String kv : props.split(",")) {
                    int eq = kv.indexOf('=');
                    // Skips entries with no '=' or with an empty property name.
                    if (eq <= 0) continue;
                    Property<?> property = block.getStateDefinition().getProperty(kv.substring(0, eq).trim());
                    // Property names the block lacks are ignored.
                    if (property != null) state = with(state, property, kv.substring(eq + 1).trim());
                }
            }
            return state;
        });
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        // A value the property cannot parse leaves the state unchanged.
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    /**
     * Prepare the site in the plan: clear the space above the footprint, lay the top block
     * under it, fill any hollow beneath down to solid ground, and clear the surrounding clutter.
     */
    public void clearSite(ServerLevel level, SurfaceSite.Footprint fp, int up, int margin, String top) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState topState = parse(top);
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (int x = -fp.halfX(); x <= fp.halfX(); x++) {
            for (int z = fp.front(); z <= fp.back(); z++) {
                // clear everything but bedrock above the pad
                for (int y = 0; y <= up; y++) {
                    m.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    BlockState s = level.getBlockState(m);
                    // Positions already air get no entry, so the plan holds only real changes
                    // above the pad.
                    if (!s.isAir() && !s.is(Blocks.BEDROCK)) blocks.put(m.immutable(), air);
                }
                // top layer, then dirt over stone down to the first solid ground
                blocks.put(origin.offset(x, -1, z), topState);
                // At most 13 blocks are filled below the top layer: depths 2 and 3 get dirt and
                // depths 4 to 14 get stone. Leaves and logs do not count as ground, so hollows
                // under trees are filled.
                for (int d = 2; d <= 14; d++) {
                    m.set(origin.getX() + x, origin.getY() - d, origin.getZ() + z);
                    BlockState below = level.getBlockState(m);
                    if (below.isSolid() && !below.is(BlockTags.LEAVES) && !below.is(BlockTags.LOGS)) break;
                    blocks.put(m.immutable(), d <= 3 ? dirt : stone);
                }
            }
        }

        // a clearing in a ring around the pad
        blocks.putAll(SurfaceSite.clutter(level, origin, fp, up, margin));
    }

    /**
     * Stream the plan into the world over ticks. Once the last block lands, run the joining
     * pass so fences, panes, walls and stair shapes connect.
     */
    public void build(ServerLevel level, Runnable done) {
        Map<BlockPos, BlockState> plan = blocks;
        CathedralBuilder.enqueue(level, plan, () -> {
            joinUp(level, plan);
            if (done != null) done.run();
        });
    }

    /** Commit the whole plan to the world at once. */
    public void buildNow(ServerLevel level) {
        // Writing with UPDATE_KNOWN_SHAPE skips neighbour shape updates, which is why joinUp runs
        // afterwards.
        blocks.forEach((p, s) -> level.setBlock(p, s, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE));
        joinUp(level, blocks);
    }

    /**
     * Remove planned blocks that are in place but can no longer survive where they stand,
     * leaving only their fluid behind.
     */
    public static void settle(ServerLevel level, Map<BlockPos, BlockState> plan) {
        // Stops early after the first pass that removes nothing.
        for (int pass = 0; pass < 4; pass++) {  // a removal can undermine other blocks
            boolean removed = false;
            for (Map.Entry<BlockPos, BlockState> e : plan.entrySet()) {
                BlockPos p = e.getKey();
                BlockState planned = e.getValue();
                if (planned.isAir()) continue;
                BlockState now = level.getBlockState(p);
                // Skips positions where the world no longer holds the planned block.
                if (now.getBlock() != planned.getBlock()) continue;  // not ours to judge
                if (!now.canSurvive(level, p)) {
                    // A waterlogged block leaves its fluid behind, and any other block leaves air.
                    level.setBlock(p, now.getFluidState().createLegacyBlock(),
                            Block.UPDATE_CLIENTS);
                    removed = true;
                }
            }
            if (!removed) return;
        }
    }

    /** Recompute connection shapes for everything just written, settle, then wake planned fluids. */
    public static void joinUp(ServerLevel level, Map<BlockPos, BlockState> plan) {
        plan.forEach((p, s) -> {
            Block b = s.getBlock();
            if (!(b instanceof CrossCollisionBlock) && !(b instanceof WallBlock)
                    && !(b instanceof StairBlock)) return;
            BlockState now = level.getBlockState(p);
            if (now.getBlock() != b) return;
            BlockState joined = Block.updateFromNeighbourShapes(now, level, p);
            // Writes only when the shape actually changed and the block type stayed the same.
            if (joined != now && joined.getBlock() == b) {
                level.setBlock(p, joined, Block.UPDATE_CLIENTS);
            }
        });
        settle(level, plan);
        // schedule a tick for every planned fluid that is present, so it starts flowing
        plan.forEach((p, s) -> {
            FluidState fluid = level.getFluidState(p);
            // Only fluids the plan itself placed are ticked. They were written without updates, so
            // otherwise they would stay still.
            if (!fluid.isEmpty() && s.getFluidState().getType() == fluid.getType())
                level.scheduleTick(p, fluid.getType(), fluid.getType().getTickDelay(level));
        });
    }
}
