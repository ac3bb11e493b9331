/*
 * Defines the shelter's block types as nested classes under one holder, with the state properties
 * they share declared once at the top. Blocks that need only a fixed shape and a front toward the
 * placer extend the private Facing base. Interactive ones turn a player's use on the server into a
 * call to ShelterEvents or, for the cradle's empty-hand use, DeviceEvents, passing the position,
 * the state at the moment of use and the player; on the client they just report success. Apart
 * from the locker, which flips its own OPEN value, none of these blocks changes its own state
 * here.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.event.DeviceEvents;
import net.zensalio.event.ReactorParts;
import net.zensalio.event.ShelterEvents;

/**
 * Shelter No. 4's blocks: lights, bunks, lockers, the generators and their levers, the overload
 * switch, vents, the radio, fuel, roots, the fused residents and the front assembly's mount and
 * cradle. Their uses are handed to {@link ShelterEvents}.
 */
public final class ShelterBlocks {
    private ShelterBlocks() {}

    /**
     * Shared horizontal facing; every Facing subclass must add it to its state definition, because
     * placement sets it.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** The same property as {@link LabBlocks#OPEN}: the vault door is a lab blast door. */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * ON marks a generator lever or the radio as switched on; both start off.
     */
    public static final BooleanProperty ON = BooleanProperty.create("on");
    /** A generator: 0 still, 1 spinning up, 2 running. */
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 2);
    /**
     * Whether a generator already holds a can; a second can is refused while this is true.
     */
    public static final BooleanProperty FUEL = BooleanProperty.create("fuel");
    /**
     * The overload switch's position, false by default.
     */
    public static final BooleanProperty THROWN = BooleanProperty.create("thrown");
    /** Parts clamped in the cradle: rear, core, front. */
    public static final IntegerProperty PARTS = IntegerProperty.create("parts", 0, 3);
    /** The mount still holds the front assembly. */
    public static final BooleanProperty ASSEMBLY = BooleanProperty.create("assembly");
    /**
     * Marks a fused resident as pulled from the wall; residents start untorn.
     */
    public static final BooleanProperty TORN = BooleanProperty.create("torn");

    /** A block with a front toward its placer, and one more state. */
    private abstract static class Facing extends Block {
        /**
         * The single shape returned for every state of the block, fixed at construction.
         */
        private final VoxelShape shape;

        Facing(BlockBehaviour.Properties properties, VoxelShape shape) {
            super(properties);
            this.shape = shape;
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The placer's looking direction reversed, so the front faces them: looking south
            // gives FACING north. A subclass without FACING in its state definition would make
            // this setValue throw.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return shape;
        }
    }

    /** A caged bulb; the generators power them. */
    public static class CageLight extends Block {
        /**
         * A 6 by 6 pixel cage hanging from the top of the block, 6 pixels deep.
         */
        private static final VoxelShape SHAPE = Block.box(5, 10, 5, 11, 16, 11);

        public CageLight(BlockBehaviour.Properties properties) {
            super(properties);
            // Lights start dark; nothing in this class turns them on.
            registerDefaultState(stateDefinition.any().setValue(LIT, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(LIT);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /** A steel bunk frame. */
    public static class Bunk extends Facing {
        public Bunk(BlockBehaviour.Properties properties) {
            // A frame 12 pixels high spanning the full block width.
            super(properties, Block.column(16, 0, 12));
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }
    }

    /** A steel locker: opening it rouses whoever hid inside, and the fuel locker hands out cans. */
    public static class Locker extends Facing {
        public Locker(BlockBehaviour.Properties properties) {
            super(properties, Block.column(14, 0, 16));
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, OPEN);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (level instanceof ServerLevel server) {
                // Flips OPEN whatever it was, but the event fires only when the old state was
                // closed, so only the change from closed to open reaches lockerOpened.
                server.setBlock(pos, state.setValue(OPEN, !state.getValue(OPEN)), Block.UPDATE_ALL);
                if (!state.getValue(OPEN)) ShelterEvents.lockerOpened(server, pos, player);
            }
            // Success on both sides, so a client use shows as handled even though the toggle
            // happens only on the server.
            return InteractionResult.SUCCESS;
        }
    }

    /** A diesel generator: a fuel can goes in here, the lever beside it starts it. */
    public static class Generator extends Facing {
        public Generator(BlockBehaviour.Properties properties) {
            super(properties, Block.column(16, 0, 14));
            // A generator starts empty and still.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(FUEL, false).setValue(POWER, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, FUEL, POWER);
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
            // Any other item, or a generator already fuelled, declines the item use so the game
            // falls back to the empty-hand use instead.
            if (!stack.is(ModRegistry.FUEL_CANISTER_ITEM.get()) || state.getValue(FUEL)) return InteractionResult.TRY_WITH_EMPTY_HAND;
            if (level instanceof ServerLevel server) {
                // Creative players keep their can; everyone else loses one from the stack before
                // the handler runs, and the handler receives the state from before the can went
                // in.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                ShelterEvents.fuel(server, pos, state, player);
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** The start lever of a generator. */
    public static class GeneratorLever extends Facing {
        public GeneratorLever(BlockBehaviour.Properties properties) {
            // A thin plate against one side of the block, 6 pixels wide, 12 tall and 4 deep.
            super(properties, Block.box(5, 2, 12, 11, 14, 16));
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ON, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, ON);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // The lever's state is not changed here; it goes unchanged to ShelterEvents.lever
            // along with the player.
            if (level instanceof ServerLevel server) ShelterEvents.lever(server, pos, state, player);
            return InteractionResult.SUCCESS;
        }
    }

    /** The overload switch over the plates: thrown with all generators running, it fries what stands there. */
    public static class OverloadSwitch extends Facing {
        public OverloadSwitch(BlockBehaviour.Properties properties) {
            super(properties, Block.box(4, 2, 12, 12, 14, 16));
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(THROWN, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, THROWN);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Same pattern as the lever: the handler gets the switch's current state and decides
            // what throwing it does.
            if (level instanceof ServerLevel server) ShelterEvents.overloadSwitch(server, pos, state, player);
            return InteractionResult.SUCCESS;
        }
    }

    /** A ventilation grille; things come out of it once it is open. */
    public static class Vent extends Facing {
        public Vent(BlockBehaviour.Properties properties) {
            // A grille 3 pixels thick against one face of the block.
            super(properties, Block.box(0, 0, 13, 16, 16, 16));
            // Vents start shut; nothing in this class opens them.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, OPEN);
        }
    }

    /** The shelter's radio: use it to hear what the outside is saying. */
    public static class RadioSet extends Facing {
        public RadioSet(BlockBehaviour.Properties properties) {
            // A 14 by 8 pixel base, 10 pixels tall.
            super(properties, Block.box(1, 0, 4, 15, 10, 12));
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ON, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, ON);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Only the position and the player go to the handler; the ON state is not read here.
            if (level instanceof ServerLevel server) ShelterEvents.radio(server, pos, player);
            return InteractionResult.SUCCESS;
        }
    }

    /** A red fuel can set down as a block. */
    public static class FuelCanister extends Block {
        /**
         * A can 8 pixels wide and 12 tall, standing on the floor.
         */
        private static final VoxelShape SHAPE = Block.column(8, 0, 12);

        public FuelCanister(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /** Pale roots that have broken through the ceiling. */
    public static class CeilingRoots extends Block {
        /**
         * Fills the block from 4 pixels up to the top, hanging from its ceiling.
         */
        private static final VoxelShape SHAPE = Block.column(14, 4, 16);

        public CeilingRoots(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /** A resident grown into the wall; the Warden tears them loose. */
    public static class FusedResident extends Block {
        public FusedResident(BlockBehaviour.Properties properties) {
            super(properties);
            // Starts fused; this class never changes the value.
            registerDefaultState(stateDefinition.any().setValue(TORN, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(TORN);
        }
    }

    /** The mount that holds the front assembly: hold use on it to lift the part free. */
    public static class AssemblyMount extends Block {
        public AssemblyMount(BlockBehaviour.Properties properties) {
            super(properties);
            // A new mount holds the assembly.
            registerDefaultState(stateDefinition.any().setValue(ASSEMBLY, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ASSEMBLY);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Once the assembly is gone, PASS hands the use on to other handling and the lift
            // handler is not called.
            if (!state.getValue(ASSEMBLY)) return InteractionResult.PASS;
            if (level instanceof ServerLevel server) ShelterEvents.liftFront(server, pos, state, player);
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * The cradle the device is built in: the three reactor parts are clamped in with use, in
     * order, and then holding use with an empty hand wires it.
     */
    public static class AssemblyCradle extends Facing {
        public AssemblyCradle(BlockBehaviour.Properties properties) {
            super(properties, Block.column(16, 0, 8));
            // A new cradle holds no parts.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PARTS, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, PARTS);
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
            // Walks every part type in declaration order and stops at the first whose item matches
            // the held stack; the clamping order is left to ShelterEvents.cradle, which also
            // receives the stack.
            for (ReactorParts.Part part : ReactorParts.Part.values()) {
                if (!stack.is(ReactorParts.item(part))) continue;
                if (level instanceof ServerLevel server) ShelterEvents.cradle(server, pos, state, player, stack, part);
                return InteractionResult.SUCCESS;
            }
            // A stack that is no reactor part falls back to the empty-hand use below, which is how
            // the wiring step is reached.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
                // On the server the result follows cradleUsed: true reports success, false passes
                // the use on. A player that is not a ServerPlayer skips the call and gets success,
                // as does the client.
                return DeviceEvents.cradleUsed(server, pos, state, sp) ? InteractionResult.SUCCESS : InteractionResult.PASS;
            }
            return InteractionResult.SUCCESS;
        }
    }
}
