/*
 * Declares a horizontally facing spout that owns a block entity. Placement turns its facing
 * towards the placer. getTicker gives the level a ticker only on the client, and only for the
 * spout's own block entity type, so the pour runs in BloodSpoutBlockEntity.clientTick and the
 * server ticks nothing.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;

/**
 * A stone spout that pours blood from its mouth, out along its facing. The falling blood is
 * drawn and heard on the client by its {@link BloodSpoutBlockEntity}.
 */
public class BloodSpoutBlock extends Block implements EntityBlock {
    /**
     * Per the class doc, FACING is also the direction the blood pours out.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * A centred column 12 pixels wide and 12 pixels high.
     */
    private static final VoxelShape SHAPE = Block.column(12, 0, 12);

    public BloodSpoutBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is the fallback for states not created through getStateForPlacement.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The mouth turns to the placer.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each spout position gets its own block entity, built from its position and state.
        return new BloodSpoutBlockEntity(pos, state);
    }

    /**
     * On the server, or for any other type, this returns null, so no ticker runs there. The double
     * cast turns the method reference into BlockEntityTicker<T>; it holds only because the type
     * comparison just before it ties T to the spout's block entity type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The pour is client-side only: particles and sounds.
        return level.isClientSide() && type == ModRegistry.BLOOD_SPOUT_BE.get()
            ? (BlockEntityTicker<T>) (BlockEntityTicker<BloodSpoutBlockEntity>) BloodSpoutBlockEntity::clientTick : null;
    }
}
