/*
 * A decorative block is turned toward its placer on any of four horizontal facings, and it uses
 * one small cube outline whatever the facing; HollowReliquaryBlock counts instances of it on its
 * pedestals.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A creature's head set down as a block, turned to face whoever placed it. */
public class HeadBlock extends Block {
    /**
     * Horizontal only, so a head can never face up or down.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** A skull-sized cube, 8 pixels each way, on the floor. */
    private static final VoxelShape SHAPE = Block.column(8, 0, 8);

    public HeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; placement always replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers the facing so both the default state and placement can set it.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The face turns to the placer.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One centred square shape serves every facing, since a square column looks the same
        // turned any way.
        return SHAPE;
    }
}
