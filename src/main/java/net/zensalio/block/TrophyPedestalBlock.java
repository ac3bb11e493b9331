package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A spiked wooden pedestal round the mending altar. A head set on top counts as offered;
 * {@link MendingAltarBlock#offeredHeads} reads them.
 */
public class TrophyPedestalBlock extends Block {
    /** Base, post and cap; the cap is a full top face so a head can stand on it. */
    private static final VoxelShape SHAPE = Shapes.or(
        Block.column(14, 0, 3), Block.column(8, 3, 13), Block.column(12, 13, 16));

    public TrophyPedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
