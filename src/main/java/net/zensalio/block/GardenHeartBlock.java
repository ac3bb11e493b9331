/*
 * Defines a block with a single WITHERED flag that changes only its client-side ambience:
 * animateTick draws sinking ash when withered, and otherwise rising motes, drifting petals and an
 * occasional heartbeat.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.zensalio.ModRegistry;

/**
 * The Heart of the Garden. Alive, it sheds lantern motes and petals and beats
 * when a player is near; withered, it only drops ash.
 */
public class GardenHeartBlock extends Block {

    /**
     * Defaults to false, so a freshly placed heart is alive; nothing in this class changes the
     * flag.
     */
    public static final BooleanProperty WITHERED = BooleanProperty.create("withered");

    public GardenHeartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(WITHERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(WITHERED);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double cx = pos.getX() + 0.5, cy = pos.getY() + 0.5, cz = pos.getZ() + 0.5;
        if (state.getValue(WITHERED)) {
            // About one display tick in ten drops ash from the block's bottom face, spread up to
            // half a block on X and Z and sinking slowly.
            if (random.nextInt(10) == 0)
                level.addParticle(ModRegistry.BONE_ASH.get(),
                        cx + (random.nextDouble() - 0.5), pos.getY(), cz + (random.nextDouble() - 0.5), 0, -0.02, 0);
            return;
        }
        // Half the ticks spawn a mote up to 0.7 blocks from centre, 0.4 above it, drifting upward.
        if (random.nextInt(2) == 0)
            level.addParticle(ModRegistry.LANTERN_MOTE.get(),
                    cx + (random.nextDouble() - 0.5) * 1.4, cy + 0.4,
                    cz + (random.nextDouble() - 0.5) * 1.4, 0, 0.02, 0);
        // Petals are rarer at one tick in fourteen and scatter up to 1.5 blocks from a point 1.6
        // above centre; the heartbeat below needs both a one-in-thirty roll and a player within 14
        // blocks.
        if (random.nextInt(14) == 0)
            level.addParticle(ModRegistry.PETAL.get(),
                    cx + (random.nextDouble() - 0.5) * 3, cy + 1.6,
                    cz + (random.nextDouble() - 0.5) * 3, 0, -0.02, 0);
        // a heartbeat - but only where someone can hear it, and rarely
        if (random.nextInt(30) == 0 && level.getNearestPlayer(cx, cy, cz, 14, false) != null)
            level.playLocalSound(cx, cy, cz, ModRegistry.GARDEN_HEART_BEAT.get(),
                    SoundSource.BLOCKS, 0.9f, 0.9f + random.nextFloat() * 0.1f, false);
    }
}
