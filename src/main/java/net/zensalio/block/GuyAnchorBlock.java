package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The concrete mooring a mast's guy wires run down to; its block entity finds the mast. */
public class GuyAnchorBlock extends Block implements EntityBlock {
    /** A low footing with the eye bolt standing on it. */
    private static final VoxelShape SHAPE = Shapes.or(Block.column(12, 0, 4), Block.column(4, 4, 10));

    public GuyAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GuyAnchorBlockEntity(pos, state);
    }
}
