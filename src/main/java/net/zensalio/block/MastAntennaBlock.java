/*
 * Antenna segment that tracks, in its TIP property, whether the block directly above is another
 * segment of this same block. Placement sets TIP from the block above, and every update coming
 * from above recomputes it. Adding or removing a segment therefore reshapes the one below it,
 * between the narrow spike and the taller rod. The shape is chosen from TIP alone, and skylight
 * always passes through.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Antenna segment for the radio mast. Segments stack; the {@link #TIP} is set on the topmost one
 *  only, which then gets the thinner spike shape. */
public class MastAntennaBlock extends Block {
    public static final BooleanProperty TIP = BooleanProperty.create("tip");

    /** A segment with another antenna segment above it. */
    private static final VoxelShape ROD = Block.column(3, 0, 16);
    /** The topmost segment. */
    private static final VoxelShape SPIKE = Block.column(2, 0, 14);

    public MastAntennaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A lone segment counts as the top. Placement overwrites this value right away.
        registerDefaultState(stateDefinition.any().setValue(TIP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIP);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only the position directly above the placement spot is read. Blocks below play no part
        // in TIP.
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        // Placing a segment under an existing one gives TIP false, which is a rod. Placing it on
        // top gives TIP true, and the segment below then gets an UP update and drops its own TIP.
        return defaultBlockState().setValue(TIP, !above.is(this));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Breaking the segment above makes neighbourState air, so TIP goes back to true and this
        // segment becomes the spike.
        if (direction == Direction.UP) {
            return state.setValue(TIP, !neighbourState.is(this));
        }
        // Updates from the other five directions keep the default handling and never touch TIP.
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The spike is 2 pixels wide and 14 tall. The rod is 3 wide and fills the full 16 pixels
        // of height.
        return state.getValue(TIP) ? SPIKE : ROD;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // The thin shapes let skylight reach the blocks below the whole column.
        return true;
    }
}
