package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;

/**
 * A stone likeness of the Mended, blood pouring from its mouth along its facing: a blood spout
 * with a taller shape. The statue model and the pour are drawn on the client;
 * {@link MendedStatueBlockEntity} finds the mouth.
 */
public class MendedStatueBlock extends BloodSpoutBlock {
    /** The plinth and the figure standing on it, two and a half blocks high. */
    private static final VoxelShape SHAPE = Block.column(12, 0, 16);

    public MendedStatueBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MendedStatueBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() && type == ModRegistry.MENDED_STATUE_BE.get()
            ? (BlockEntityTicker<T>) (BlockEntityTicker<BloodSpoutBlockEntity>) BloodSpoutBlockEntity::clientTick : null;
    }
}
