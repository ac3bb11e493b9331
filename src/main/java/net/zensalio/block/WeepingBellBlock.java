/*
 * A single flower block that drips blood particles on the client and reports every entity inside
 * its shape to GardenTouch as a BELL touch.
 */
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

/** A drooping bell flower that weeps blood; touching it is reported to {@link GardenTouch}. */
public class WeepingBellBlock extends Block {
    /**
     * 8 pixels wide, from 2 to 14 pixels high, centred, so an entity only counts as inside within
     * this slender column.
     */
    private static final VoxelShape SHAPE = Block.column(8, 2, 14);

    public WeepingBellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
        InsideBlockEffectApplier effects, boolean precise) {
        // Runs on the client and the server alike, for every entity type, on each tick the entity
        // overlaps the shape; GardenTouch.touched receives the level and must sort those cases out
        // itself.
        GardenTouch.touched(level, pos, entity, GardenTouch.Kind.BELL);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A drop falls from the bell's lip, about one frame in twelve.
        if (random.nextInt(12) == 0) {
            // x and z fall between 0.4 and 0.6, the middle fifth of the block, at y 0.1 near the
            // bottom of the shape.
            level.addParticle(ModRegistry.BLOOD_DROP.get(), pos.getX() + 0.4 + random.nextDouble() * 0.2,
                pos.getY() + 0.1, pos.getZ() + 0.4 + random.nextDouble() * 0.2, 0, -0.02, 0);
        }
    }
}
