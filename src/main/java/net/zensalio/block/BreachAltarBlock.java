package net.zensalio.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.zensalio.event.Act2Events;
import net.zensalio.event.HauntState;

/**
 * The Altar of the Breach. Until the boss is defeated it only answers that it is
 * not ready; after that, using it wakes it. Asleep it gives off pink dust and
 * cherry leaves, awake violet dust and portal particles.
 * <p>
 * While its shrine is not yet built, random ticks try to raise it.
 */
public class BreachAltarBlock extends Block {

    /** False: asleep. True: woken by a player. */
    public static final BooleanProperty AWAKE = BooleanProperty.create("awake");

    /* ---- Shrine raise ----
     * BUILT: whether the shrine has already been raised around the altar. */
    public static final BooleanProperty BUILT = BooleanProperty.create("built");

    public BreachAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both states start false: a freshly placed altar is asleep and has no shrine.
        registerDefaultState(this.stateDefinition.any()
                .setValue(AWAKE, false).setValue(BUILT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AWAKE, BUILT);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // This retries on every random tick while BUILT is false, so raiseShrine keeps being
        // called until the altar's state has BUILT true.
        if (!state.getValue(BUILT)) {
            net.zensalio.event.Act2Events.raiseShrine(level, pos);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Only the server decides. The client returns SUCCESS without acting, so the hand still
        // swings.
        if (level instanceof ServerLevel server) {
            // The awake check comes first, so an awake altar always gives the awake line, whether
            // or not the boss is defeated.
            if (state.getValue(AWAKE)) {
                player.sendSystemMessage(Component.literal("It is awake. Somewhere, something is waking with it.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
                return InteractionResult.SUCCESS;
            }
            if (!HauntState.isBossDefeated()) {
                player.sendSystemMessage(Component.literal("It is warm, like skin. It doesn't answer. Not yet.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
                return InteractionResult.SUCCESS;
            }
            // Waking is handed to Act2Events. This method never sets AWAKE itself.
            Act2Events.awakenBreachAltar(server, pos, player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.05;
        double z = pos.getZ() + 0.5;
        boolean awake = state.getValue(AWAKE);
        int colour = awake ? 0x9A3CFF : 0xFF6EC7;

        // nextInt(1) is always 0, so an awake altar puffs dust every animate tick, while a
        // sleeping one does so half the time.
        if (random.nextInt(awake ? 1 : 2) == 0) {
            level.addParticle(new DustParticleOptions(colour, 0.8f + random.nextFloat() * 0.5f),
                    x + (random.nextDouble() - 0.5) * 0.8,
                    y,
                    z + (random.nextDouble() - 0.5) * 0.8,
                    0, 0.02, 0);
        }
        if (awake) {
            // Awake: portal particles drawn in around it.
            if (random.nextInt(3) == 0) {
                level.addParticle(ParticleTypes.PORTAL,
                        x + (random.nextDouble() - 0.5) * 2.0, y + random.nextDouble(),
                        z + (random.nextDouble() - 0.5) * 2.0,
                        (random.nextDouble() - 0.5) * 0.5, -0.2, (random.nextDouble() - 0.5) * 0.5);
            }
            if (random.nextInt(5) == 0) {
                level.addParticle(ParticleTypes.REVERSE_PORTAL, x, y + 0.2, z, 0, 0.05, 0);
            }
        } else if (random.nextInt(8) == 0) {
            // Asleep: cherry leaves drift down around it.
            level.addParticle(ParticleTypes.CHERRY_LEAVES,
                    x + (random.nextDouble() - 0.5) * 3.0, y + 1.5 + random.nextDouble(),
                    z + (random.nextDouble() - 0.5) * 3.0, 0, 0, 0);
        }
    }
}
