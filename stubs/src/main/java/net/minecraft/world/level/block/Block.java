// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_KNOWN_SHAPE = 16, UPDATE_MOVE_BY_PISTON = 64,
            UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        synchronized (STATE_IDS) { for (BlockState s : stateDefinition.getPossibleStates()) STATE_IDS.put(s, STATE_IDS.size()); }
        registerDefaultState(stateDefinition.any());
    }

    /** A box in sixteenths of a block. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }
    /** A box centred on the block's vertical axis, in sixteenths. */
    public static VoxelShape column(double size, double minY, double maxY) { return column(size, size, minY, maxY); }
    public static VoxelShape column(double sizeX, double sizeZ, double minY, double maxY) {
        return box(8 - sizeX / 2, minY, 8 - sizeZ / 2, 8 + sizeX / 2, maxY, 8 + sizeZ / 2);
    }
    public static int getId(BlockState state) {
        synchronized (STATE_IDS) { return state == null ? 0 : STATE_IDS.getOrDefault(state, 0); }
    }
    public static Block byItem(Item item) { return item instanceof BlockItem b ? b.getBlock() : Blocks.AIR; }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState s = state;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            s = s.updateShape(level, level, pos, d, n, level.getBlockState(n), level.getRandom());
        }
        return s;
    }
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction face) {
        BlockState s = level.getBlockState(pos);
        // This tests only whether the collision shape's bounding box reaches the face's centre
        // point. Vanilla instead asks whether the face is sturdy at its centre, so a shape with a
        // gap at the centre but a covering box passes here.
        return face == Direction.DOWN && s.is(Blocks.AIR) ? false : !s.getCollisionShape(level, pos).isEmpty()
                && s.getCollisionShape(level, pos).bounds().inflate(1.0E-7).contains(0.5, face == Direction.UP ? 1 : face == Direction.DOWN ? 0 : 0.5, 0.5);
    }
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // No block-drops game rule is checked and no pickup delay is set. Vanilla skips the drop
        // when that rule is off and gives the item its default delay.
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + level.getRandom().nextDouble() * 0.5 - 0.25, y = pos.getY() + 0.5 + level.getRandom().nextDouble() * 0.5 - 0.25;
        double z = pos.getZ() + 0.5 + level.getRandom().nextDouble() * 0.5 - 0.25;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }
    public static void popResourceFromFace(Level level, BlockPos pos, Direction face, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5, stack));
    }
    /** Drops are the block's item when it has one (loot tables are not read). */
    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity) {
        // The block entity argument is not used, and nothing drops unless the level is a Level.
        if (level instanceof Level l && !state.getBlock().noLootTable) {
            Item item = state.getBlock().asItem();
            if (item != Items.AIR) popResource(l, pos, new ItemStack(item));
        }
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity by, ItemStack stack) {}
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}
    public float getExplosionResistance() { return explosionResistance; }

    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }
    public Holder<Block> builtInRegistryHolder() { return BuiltInRegistries.BLOCK.wrapAsHolder(this); }
    public String getDescriptionId() {
        return properties.id() == null ? "block.unregistered" : "block." + properties.id().identifier().getNamespace() + "." + properties.id().identifier().getPath();
    }
    @Override public String toString() { return "Block{" + (properties.id() == null ? "?" : properties.id().identifier()) + "}"; }
}
