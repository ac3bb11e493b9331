/*
 * Drives a flesh block's client-side ambience and its spread. animateTick sometimes drips dust
 * from the underside and spawns a carrion fly above the block, each only into air, while
 * randomTick passes each random tick the block receives to FleshSpread.bloomFights.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshSpread;

/** Flesh of the Bloom: it drips, draws carrion flies and fights nearby flesh on random ticks. */
public class BloomFleshBlock extends Block {

    public BloomFleshBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A drip happens on about one call in 24, and only when the block below is air, so the
        // drop never starts inside a solid neighbour.
        if (random.nextInt(24) == 0 && level.getBlockState(pos.below()).isAir()) {
            // One drip in three uses the first colour and the rest use the second; each drop
            // starts just under the bottom face, within the middle 0.7 of the block, and moves
            // downward.
            level.addParticle(new DustParticleOptions(random.nextInt(3) == 0 ? 0x5A7A1A : 0x6A1010, 0.6f),
                    pos.getX() + 0.15 + random.nextDouble() * 0.7,
                    pos.getY() - 0.05,
                    pos.getZ() + 0.15 + random.nextDouble() * 0.7,
                    0, -0.10, 0);
        }
        // Now and then a carrion fly above it.
        if (random.nextInt(90) == 0 && level.getBlockState(pos.above()).isAir()) {
            // The odds are 1 in 90 per call; the fly appears 1.3 above the base, which is 0.3
            // above the top face.
            level.addParticle(ModRegistry.CARRION_FLY.get(),
                    pos.getX() + 0.5, pos.getY() + 1.3, pos.getZ() + 0.5, 0, 0, 0);
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        FleshSpread.bloomFights(level, pos, random);
    }
}
