/*
 * A block that a player inside the bloom breaks with two uses. The first use warns the player and
 * records the game time. A second use within CONFIRM_TICKS sets BROKEN to true and passes the
 * break on to BloomEvents.breakBinding. Warning times live in one static map keyed by player UUID,
 * shared by every altar. Use is refused with a message when this altar or the binding is already
 * broken, or when BloomEvents.isIn says the player is outside. On the client the block only draws
 * ambient particles and sounds, which differ between the intact and broken states.
 */
package net.zensalio.block;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.zensalio.ModRegistry;
import net.zensalio.event.BloomEvents;

/** Two uses to break (the second within {@link #CONFIRM_TICKS} of the warning); stays broken once broken. */
public class BindingAltarBlock extends Block {

    /**
     * The default state is false, and only a confirmed second use sets it to true; nothing in this
     * class sets it back.
     */
    public static final BooleanProperty BROKEN = BooleanProperty.create("broken");

    /**
     * Maps a player UUID to the game time of that player's last warning. A confirmed break removes
     * the entry and a new warning overwrites it. The key is only the player, so a warning from one
     * altar also counts at another.
     */
    private static final Map<UUID, Long> WARNED = new HashMap<>();
    /**
     * Compared with <=, so a warning at tick 1000 allows a break at tick 1100, while a use at tick
     * 1101 only warns again.
     */
    private static final long CONFIRM_TICKS = 100; // five seconds

    public BindingAltarBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(BROKEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(BROKEN);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client does nothing, so every state change, sound and message comes from the server.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        // Either this altar's own flag or BloomEvents.broken() stops any further use.
        if (state.getValue(BROKEN) || BloomEvents.broken()) {
            player.sendSystemMessage(Component.translatable("message.zensalio.binding_broken")
                    .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
            return InteractionResult.SUCCESS;
        }
        if (!BloomEvents.isIn(player)) {
            player.sendSystemMessage(Component.translatable("message.zensalio.binding_cold")
                    .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
            return InteractionResult.SUCCESS;
        }
        long now = sl.getGameTime();
        Long warned = WARNED.get(player.getUUID());
        // A null entry means the player was never warned, or the entry was already used up by an
        // earlier break.
        if (warned != null && now - warned <= CONFIRM_TICKS) {
            // The second use, caught in time: break it.
            WARNED.remove(player.getUUID());
            // Flag 3 notifies neighbours and sends the new state to clients; the state is set
            // before breakBinding runs.
            sl.setBlock(pos, state.setValue(BROKEN, true), 3);
            BloomEvents.breakBinding(sl, pos, player);
        } else {
            // A first use, or a second one that came too late, stores a fresh time and restarts
            // the five-second window.
            WARNED.put(player.getUUID(), now);
            sl.playSound(null, pos, SoundEvents.CHAIN_HIT, SoundSource.BLOCKS, 1.6f, 0.5f);
            sl.playSound(null, pos, ModRegistry.GREAT_BLOOM_GROAN.get(), SoundSource.HOSTILE, 1.2f, 1.3f);
            sl.sendParticles(new DustParticleOptions(0x8CFF4A, 1.2f),
                    pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 20, 0.5, 0.3, 0.5, 0.0);
            player.sendSystemMessage(Component.translatable("message.zensalio.binding_warn")
                    .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        }
        return InteractionResult.SUCCESS;
    }

    // Green motes drawn in toward the altar while it holds; smoke and falling dust once broken.
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // The centre of the block's top face; both branches place their particles around it.
        double x = pos.getX() + 0.5, y = pos.getY() + 1.05, z = pos.getZ() + 0.5;
        if (state.getValue(BROKEN)) {
            if (rng.nextInt(3) == 0) level.addParticle(ParticleTypes.SMOKE,
                    x + (rng.nextDouble() - 0.5) * 0.9, y, z + (rng.nextDouble() - 0.5) * 0.9,
                    0, 0.02, 0);
            if (rng.nextInt(6) == 0) level.addParticle(
                    new DustParticleOptions(0x3E7A12, 0.6f), x + (rng.nextDouble() - 0.5), y - 0.4,
                    z + (rng.nextDouble() - 0.5), 0, -0.03, 0);
            return;
        }
        // Picks a random angle and a horizontal distance of 0.8 to 2.2 blocks, at 0.4 to 1.6
        // blocks above the centre. The velocity is 8% of the offset back toward the centre, so a
        // mote 2 blocks east starts with x speed -0.16.
        if (rng.nextInt(2) == 0) {
            double a = rng.nextDouble() * Math.PI * 2;
            double d = 0.8 + rng.nextDouble() * 1.4;
            double px = x + Math.cos(a) * d, pz = z + Math.sin(a) * d, py = y + 0.4 + rng.nextDouble() * 1.2;
            level.addParticle(new DustParticleOptions(rng.nextInt(3) == 0 ? 0xC8FF7A : 0x6CC63A,
                            0.7f + rng.nextFloat() * 0.5f),
                    px, py, pz, (x - px) * 0.08, (y - py) * 0.08, (z - pz) * 0.08);
        }
        if (rng.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.ENCHANT, x, y + 0.2, z,
                    (rng.nextDouble() - 0.5) * 4, 0.5 + rng.nextDouble() * 1.5, (rng.nextDouble() - 0.5) * 4);
        }
        // A chain sound with a one in 60 chance per animate tick, played only for the local
        // client.
        if (rng.nextInt(60) == 0) {
            level.playLocalSound(x, y, z, SoundEvents.CHAIN_STEP, SoundSource.BLOCKS,
                    0.6f, 0.5f + rng.nextFloat() * 0.2f, false);
        }
    }
}
