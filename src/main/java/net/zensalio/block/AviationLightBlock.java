/*
 * Makes a block that toggles its LIT property on a fixed server tick cycle, so it blinks. Placing
 * a new light schedules the first tick. Each tick then flips LIT and schedules the next one, so
 * the blinking is a chain kept alive only by these scheduled ticks.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The red obstruction light on a mast top: it blinks, a second on and a second off. */
public class AviationLightBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * A centred column 6 pixels wide and 7 pixels high, the same in both states.
     */
    private static final VoxelShape SHAPE = Block.column(6, 0, 7);
    /** Ticks between blinks. */
    private static final int BLINK = 20;

    public AviationLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new light starts lit, and the first tick, BLINK ticks later, turns it off.
        registerDefaultState(stateDefinition.any().setValue(LIT, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // Only a fresh light starts the blink; its own LIT changes keep the chain they have.
        if (!level.isClientSide() && !old.is(this)) level.scheduleTick(pos, this, BLINK);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // UPDATE_CLIENTS sends the new state to clients without neighbour updates. For example, a
        // lit state becomes unlit, and 20 ticks later it is lit again, so one full on-off cycle
        // takes 40 ticks.
        level.setBlock(pos, state.setValue(LIT, !state.getValue(LIT)), Block.UPDATE_CLIENTS);
        // Without this reschedule the light would freeze after one toggle. Because onPlace ignores
        // placements where the old block was already this one, the setBlock above adds no second
        // tick.
        level.scheduleTick(pos, this, BLINK);
    }
}
