package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A lattice section of the radio mast. The {@link #top} section has shorter corner posts and a
 *  centre block on top; mobs never path through either. */
public class RadioMastBlock extends Block {
    /** Four corner posts at full height. */
    private static final VoxelShape LATTICE = Shapes.or(
        Block.box(1, 0, 1, 3, 16, 3),
        Block.box(13, 0, 1, 15, 16, 3),
        Block.box(1, 0, 13, 3, 16, 15),
        Block.box(13, 0, 13, 15, 16, 15));
    /** Four short corner posts with a centre block rising above them. */
    private static final VoxelShape TOP = Shapes.or(
        Block.box(2, 0, 2, 5, 9, 5),
        Block.box(11, 0, 2, 14, 9, 5),
        Block.box(2, 0, 11, 5, 9, 14),
        Block.box(11, 0, 11, 14, 9, 14),
        Block.box(4.5, 9, 4.5, 11.5, 16, 11.5));

    /**
     * Set per block instance, not in the block state, so the top section and the lattice section
     * are separate blocks.
     */
    private final boolean top;

    public RadioMastBlock(BlockBehaviour.Properties properties, boolean top) {
        super(properties);
        this.top = top;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return top ? TOP : LATTICE;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Refused for every path type, although the lattice leaves the middle of the block open.
        return false;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Skylight passes through the lattice and the top section, so the mast doesn't darken what
        // lies beneath it.
        return true;
    }
}
