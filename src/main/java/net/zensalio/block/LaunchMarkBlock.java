package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The painted launch mark on the ledge. The device is set down on it (RosemontDeviceItem and
 * LaunchEvents.setDown read the mark); the block itself only shows where.
 */
public class LaunchMarkBlock extends Block {
    /** A plate one pixel thick. */
    private static final VoxelShape SHAPE = Block.column(16, 0, 1);

    public LaunchMarkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Pale green motes rise off the mark, about one frame in four.
        if (random.nextInt(4) == 0) {
            level.addParticle(new DustParticleOptions(0x9CFF7A, 0.8f),
                pos.getX() + random.nextDouble(), pos.getY() + 0.1, pos.getZ() + random.nextDouble(),
                0, 0.03, 0);
        }
    }
}
