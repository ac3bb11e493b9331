/*
 * Groups the drowned cathedral's block classes with the state properties they share. Sarcophagus
 * is a two-block tomb kept as a FOOT and HEAD pair: placement makes the foot, setPlacedBy writes
 * the head, updateShape removes a half whose partner is gone, and setOpen changes both halves.
 * Using the tomb, the organ console or the confessional screen hands the server-side work to
 * CathedralEvents. OrganPipe only tracks whether it is the top of a stack, and PilgrimStone only
 * carries its MARK.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.event.CathedralEvents;

/** The furniture of the drowned cathedral: tombs, the organ and its pipes, the confessional, the pilgrim stones. */
public final class CathedralBlocks {
    /**
     * Only a holder for the nested classes and shared properties, so it cannot be instantiated.
     */
    private CathedralBlocks() {}

    /**
     * Shared by every class here except PilgrimStone.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Which half of a two-block tomb; the head lies one step towards FACING from the foot. */
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    /**
     * On a tomb, setOpen writes this on both halves together.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /** A sealed tomb always holds someone. */
    public static final BooleanProperty SEALED = BooleanProperty.create("sealed");
    /** The topmost block of an organ pipe, with its flared mouth. */
    public static final BooleanProperty TOP = BooleanProperty.create("top");
    /** Which of the nine pilgrim stones round an altar, and so which glyph it bears. */
    public static final IntegerProperty MARK = IntegerProperty.create("mark", 0, 8);

    /** Faces the placer: the front of the block turns to them. */
    private static BlockState facingPlacer(Block b, BlockPlaceContext ctx) {
        // getHorizontalDirection is where the placer is looking. For example, a player facing
        // north gets a block facing south, towards them.
        return b.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    /** A two-block stone tomb. Opening it (from either half) slides the lid and wakes what lies in it. */
    public static class Sarcophagus extends Block {
        /**
         * Full width and 12 pixels high, the same for both halves.
         */
        private static final VoxelShape SHAPE = Block.column(16, 0, 12);

        public Sarcophagus(BlockBehaviour.Properties properties) {
            super(properties);
            // A bare default is a closed, unsealed north-facing foot; placement changes only
            // FACING.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(PART, BedPart.FOOT).setValue(OPEN, false).setValue(SEALED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, PART, OPEN, SEALED);
        }

        /** The direction from this half to the other one. */
        public static Direction toOther(BlockState state) {
            // For example, with FACING north, a FOOT returns north to reach its head, and a HEAD
            // returns south to reach its foot.
            Direction f = state.getValue(FACING);
            return state.getValue(PART) == BedPart.FOOT ? f : f.getOpposite();
        }

        /** Sets both halves open or shut, from the foot's position and state. */
        public static void setOpen(Level level, BlockPos foot, BlockState footState, boolean open) {
            level.setBlock(foot, footState.setValue(OPEN, open), Block.UPDATE_ALL);
            // toOther reads PART, so this position is the opposite half of whichever half was
            // passed in.
            BlockPos head = foot.relative(toOther(footState));
            BlockState hs = level.getBlockState(head);
            // The instanceof check skips a partner that is no longer a tomb; setting OPEN on a
            // state without that property would throw.
            if (hs.getBlock() instanceof Sarcophagus) level.setBlock(head, hs.setValue(OPEN, open), Block.UPDATE_ALL);
            // One grinding sound, played at the first position given, stands for the whole lid.
            level.playSound(null, foot, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 1.0f, 0.5f);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // Placed like a bed: the foot where clicked, the head one step ahead, if there is room.
            Direction f = ctx.getHorizontalDirection();
            // Returning null below cancels the placement when the square ahead cannot be replaced,
            // so no half-tomb is left behind.
            BlockPos head = ctx.getClickedPos().relative(f);
            return ctx.getLevel().getBlockState(head).canBeReplaced(ctx)
                ? defaultBlockState().setValue(FACING, f) : null;
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity by, ItemStack stack) {
            super.setPlacedBy(level, pos, state, by, stack);
            // Only the server writes the head; clients receive it as a block update.
            if (!level.isClientSide()) {
                // The head copies the placed state, with its FACING, OPEN and SEALED, and changes
                // only PART. It goes one step towards FACING, matching toOther for a foot.
                level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), Block.UPDATE_ALL);
            }
        }

        @Override
        protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos npos, BlockState nstate, RandomSource random) {
            // A half whose partner is gone goes too.
            if (dir == toOther(state) && !(nstate.getBlock() instanceof Sarcophagus && nstate.getValue(PART) != state.getValue(PART))) {
                // A partner counts only if it is a Sarcophagus with the other PART, so two feet or
                // two heads side by side both vanish. Breaking either half turns the other into
                // air through this check.
                return Blocks.AIR.defaultBlockState();
            }
            return super.updateShape(state, level, ticks, pos, dir, npos, nstate, random);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // All tomb logic runs on the server in CathedralEvents.openTomb. Both sides still
            // return SUCCESS, so the click is used up on the client as well.
            if (level instanceof ServerLevel server) CathedralEvents.openTomb(server, pos, player);
            return InteractionResult.SUCCESS;
        }
    }

    /** The organ's console: each use strikes a chord. */
    public static class Organ extends Block {
        public Organ(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The console's front faces the player who placed it.
            return facingPlacer(this, ctx);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Each use on the server hands the position and player to CathedralEvents.organPlayed.
            if (level instanceof ServerLevel server) CathedralEvents.organPlayed(server, pos, player);
            return InteractionResult.SUCCESS;
        }
    }

    /** One block of an organ pipe; the topmost carries the flared mouth. */
    public static class OrganPipe extends Block {
        /**
         * The pipe shaft is 8 pixels wide and the flared top 10 pixels; both are full height.
         */
        private static final VoxelShape PIPE = Block.column(8, 0, 16);
        private static final VoxelShape MOUTH = Block.column(10, 0, 16);

        public OrganPipe(BlockBehaviour.Properties properties) {
            super(properties);
            // A lone pipe is its own top, so TOP defaults to true.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TOP, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, TOP);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // If this exact block is already above, the new block goes beneath the top, so it gets
            // TOP false.
            BlockState above = ctx.getLevel().getBlockState(ctx.getClickedPos().above());
            return facingPlacer(this, ctx).setValue(TOP, !above.is(this));
        }

        @Override
        protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos npos, BlockState nstate, RandomSource random) {
            // Only the block above decides TOP: a pipe placed on this one clears it, and removing
            // that pipe sets it again. Only this same block counts, so any other block type above
            // leaves this one as the top.
            if (dir == Direction.UP) return state.setValue(TOP, !nstate.is(this));
            return super.updateShape(state, level, ticks, pos, dir, npos, nstate, random);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return state.getValue(TOP) ? MOUTH : PIPE;
        }
    }

    /** The confessional's lattice: speak through it and something answers. */
    public static class Screen extends Block {
        /**
         * Two 2-pixel panels through the middle. Index 0 runs along X, at Z from 7 to 9, for north
         * or south facing. Index 1 runs along Z, at X from 7 to 9, for east or west facing.
         */
        private static final VoxelShape[] SHAPES = {
            Block.box(0, 0, 7, 16, 16, 9), Block.box(7, 0, 0, 9, 16, 16)
        };

        public Screen(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            return facingPlacer(this, ctx);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // The Z axis covers north and south, so both pick the panel lying across that axis.
            return SHAPES[state.getValue(FACING).getAxis() == Direction.Axis.Z ? 0 : 1];
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // The answer comes from CathedralEvents.confess, on the server only.
            if (level instanceof ServerLevel server) CathedralEvents.confess(server, pos, player);
            return InteractionResult.SUCCESS;
        }
    }

    /** A standing stone round a forsaken altar, carved with one of nine marks. */
    public static class PilgrimStone extends Block {
        /**
         * A centred stone 10 pixels wide and full height.
         */
        private static final VoxelShape SHAPE = Block.column(10, 0, 16);

        public PilgrimStone(BlockBehaviour.Properties properties) {
            super(properties);
            // Nothing in this class changes MARK from 0; any other glyph comes from whatever sets
            // the state directly.
            registerDefaultState(stateDefinition.any().setValue(MARK, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(MARK);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }
}
