// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Fences, panes and bars: a post that joins its horizontal neighbours. */
public abstract class CrossCollisionBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH, EAST = BlockStateProperties.EAST, SOUTH = BlockStateProperties.SOUTH,
            WEST = BlockStateProperties.WEST, WATERLOGGED = BlockStateProperties.WATERLOGGED;

    protected CrossCollisionBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    public static BooleanProperty side(Direction d) {
        return switch (d) { case NORTH -> NORTH; case EAST -> EAST; case SOUTH -> SOUTH; case WEST -> WEST; default -> null; };
    }

    /**
     * Unlike Minecraft, where fences and iron bars each apply their own joining rules, any
     * CrossCollisionBlock neighbour or sturdy face connects here, so a fence also joins to iron
     * bars.
     */
    protected boolean connectsTo(BlockState neighbour, boolean sturdy) { return neighbour.getBlock() instanceof CrossCollisionBlock || sturdy; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(NORTH, EAST, SOUTH, WEST, WATERLOGGED); }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        BooleanProperty side = side(direction);
        if (side == null) return state;
        // Unlike Minecraft, this stub doesn't schedule a water tick when the block is WATERLOGGED.
        return state.setValue(side, connectsTo(neighbourState, neighbourState.isFaceSturdy(level, neighbourPos, direction.getOpposite())));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every subclass gets this same post, 4 wide and 16 high; Minecraft's iron bars have a
        // thinner post than fences.
        VoxelShape s = Block.column(4, 0, 16);
        if (state.getValue(NORTH)) s = Shapes.or(s, Block.box(7, 0, 0, 9, 16, 8));
        if (state.getValue(SOUTH)) s = Shapes.or(s, Block.box(7, 0, 8, 9, 16, 16));
        if (state.getValue(WEST)) s = Shapes.or(s, Block.box(0, 0, 7, 8, 16, 9));
        if (state.getValue(EAST)) s = Shapes.or(s, Block.box(8, 0, 7, 16, 16, 9));
        return s;
    }
}
