/*
 * Defines a horizontally facing grave marker whose outline depends on a constructor flag: either a
 * cross made of a plinth, a post and an arm, or a stone slab on a plinth. Placement sets the
 * facing, and getShape reads it to decide which horizontal axis the wide parts run along.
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A grave marker: either a carved stone or a simple cross, turned to face
 * whoever placed it.
 */
public class GraveMarkerBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Fixed at construction. When true, getShape builds the cross; when false, the slab.
     */
    private final boolean cross;

    public GraveMarkerBlock(BlockBehaviour.Properties props, boolean cross) {
        super(props);
        this.cross = cross;
        // NORTH is the facing for any state made without a placement context.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Takes the opposite of the placer's horizontal direction, so the front turns toward them:
        // a player looking north places a marker facing south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // Box units are sixteenths of a block. NORTH or SOUTH lies on the Z axis, so the wide
        // parts span X: the slab runs 3 to 13 across and 6.5 to 9.5 deep. EAST or WEST swaps
        // these.
        boolean wide = s.getValue(FACING).getAxis() == Direction.Axis.Z;
        if (cross) {
            // Base plinth and a vertical bar capped by an arm.
            VoxelShape base = Block.box(4.5, 0, 4.5, 11.5, 2, 11.5);
            VoxelShape bar = Block.box(6.5, 0, 6.5, 9.5, 16, 9.5);
            // The arm sits 9 to 12 up the 16-high bar and spans 10 along the same axis the slab
            // would.
            VoxelShape arm = wide ? Block.box(3.0, 9, 6.5, 13.0, 12, 9.5)
                    : Block.box(6.5, 9, 3.0, 9.5, 12, 13.0);
            return Shapes.or(base, bar, arm);
        } else {
            // Base plinth and a stone slab.
            VoxelShape base = wide ? Block.box(2, 0, 5, 14, 2, 11) : Block.box(5, 0, 2, 11, 2, 14);
            VoxelShape stone = wide ? Block.box(3.0, 0, 6.5, 13.0, 14, 9.5)
                    : Block.box(6.5, 0, 3.0, 9.5, 14, 13.0);
            return Shapes.or(base, stone);
        }
    }
}
