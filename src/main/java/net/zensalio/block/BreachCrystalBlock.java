/*
 * A crystal that takes one of two forms, set at construction: a full cube or a smaller shard. It
 * shares its AWAKE property object with BreachAltarBlock. Rendering overrides give it full shade
 * brightness and let skylight pass through. Full cubes hide the faces they share with one another,
 * and animateTick sends out dust whose colour follows AWAKE and whose height follows the form.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The crystal of the Breach frame, either a full block or a small shard. It gives
 * off pink dust while asleep and violet dust once awake, is fully lit and lets
 * skylight through.
 */
public class BreachCrystalBlock extends Block {

    /**
     * Because this reuses the altar's property object, the same AWAKE key sets the state on both
     * altar and crystal states.
     */
    public static final BooleanProperty AWAKE = BreachAltarBlock.AWAKE;

    /**
     * Block.box works in sixteenths: 3 to 13 on x and z and 0 to 11 high, which makes a shard
     * 10/16 wide and 11/16 tall, centred and resting on the floor.
     */
    private static final VoxelShape SHARD = Block.box(3, 0, 3, 13, 11, 13);
    /**
     * The form is fixed for each Block instance, so shard and full crystal are separate blocks and
     * not states of one block.
     */
    private final boolean shard;

    public BreachCrystalBlock(BlockBehaviour.Properties properties, boolean shard) {
        super(properties);
        this.shard = shard;
        registerDefaultState(this.stateDefinition.any().setValue(AWAKE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AWAKE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shard flag alone picks the shape; AWAKE has no effect on it.
        return shard ? SHARD : Shapes.block();
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbour, Direction direction) {
        // Full crystals hide faces next to the same block, so joined crystals draw as one mass.
        // Shards keep the default, because their faces don't reach the block boundary.
        return shard ? super.skipRendering(state, neighbour, direction)
                : neighbour.is(this) || super.skipRendering(state, neighbour, direction);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // A value of 1.0 means neighbouring geometry adds no ambient-occlusion darkening.
        return 1.0f;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Returning true lets skylight pass down through either form.
        return true;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Shards emit on one call in 14 and full blocks on one call in 9.
        if (random.nextInt(shard ? 14 : 9) != 0) return;
        int colour = state.getValue(AWAKE) ? 0xB45CFF : 0xFF8AD2;
        // Shard dust stays in the lower 0.7 of the block, close to its 11/16 height; full blocks
        // use the whole height.
        level.addParticle(new DustParticleOptions(colour, 0.6f),
                pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble() * (shard ? 0.7 : 1.0),
                pos.getZ() + random.nextDouble(), 0, 0.01, 0);
    }
}
