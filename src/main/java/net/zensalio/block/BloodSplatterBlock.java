/*
 * Makes a thin floor decal that exists only while the block below has a sturdy top face.
 * canSurvive checks that support, and updateShape removes the splatter when a change below leaves
 * it unsupported. On the client, animateTick now and then spawns a drip particle over the middle
 * of the block.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;

/** A smear of blood on the floor. It needs a sturdy top face under it and now and then drips. */
public class BloodSplatterBlock extends Block {
    /** Flat on the floor, a quarter pixel thick. */
    private static final VoxelShape SHAPE = Block.column(16, 0, 0.25);

    public BloodSplatterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Only the upward face of the block below counts; whether its other faces are sturdy does
        // not matter.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
        BlockPos pos, Direction dir, BlockPos npos, BlockState nstate, RandomSource random) {
        // Only changes from below are checked; changes beside or above never remove the splatter.
        // Turning it into air here removes it silently, with no drops from this method.
        return dir == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A wet glint, about one frame in 40.
        if (random.nextInt(40) == 0) {
            // X and Z fall between 0.2 and 0.8, keeping the drop off the edges. Y is 0.05 blocks
            // up, just above the smear, and the drop starts with no velocity.
            level.addParticle(ModRegistry.BLOOD_DROP.get(), pos.getX() + 0.2 + random.nextDouble() * 0.6,
                pos.getY() + 0.05, pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0, 0, 0);
        }
    }
}
