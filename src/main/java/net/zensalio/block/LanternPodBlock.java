package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;

/** A glowing seed lantern hung in the glasshouse; touching it is reported to {@link GardenTouch}. */
public class LanternPodBlock extends Block {
    /** The pod hangs in the upper part of its block. */
    private static final VoxelShape SHAPE = Block.column(8, 4, 16);

    public LanternPodBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
        InsideBlockEffectApplier effects, boolean precise) {
        GardenTouch.touched(level, pos, entity, GardenTouch.Kind.POD);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Motes drift down from the pod, about one frame in six.
        if (random.nextInt(6) == 0) {
            level.addParticle(ModRegistry.LANTERN_MOTE.get(), pos.getX() + 0.3 + random.nextDouble() * 0.4,
                pos.getY() + 0.3, pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, -0.01, 0);
        }
    }
}
