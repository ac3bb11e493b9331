/*
 * An altar block acts on bare-hand use on the server. For each entry in CathedralBuilder.PEDESTALS
 * it checks the cell one above the reliquary's level for a HeadBlock. Short of a full set, it hums
 * at a pitch that rises with the count and tells the player how many are in place. With every cell
 * filled, it clears all the heads with soul particles and calls HauntingEvents.summonSaint with
 * the using player. On the client it only shows soul flames.
 */
package net.zensalio.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.event.HauntingEvents;

/**
 * The Hollow Reliquary in the cathedral's apse. Used with a head on each of the nine pedestals
 * round it ({@link CathedralBuilder#PEDESTALS}), it takes the heads and the Hollow Saint comes.
 */
public class HollowReliquaryBlock extends Block {
    /**
     * 14 pixels wide and 14 high, centred.
     */
    private static final VoxelShape SHAPE = Block.column(14, 0, 14);

    public HollowReliquaryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client claims success without counting; the check and everything after it are
        // server-only.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        int heads = 0;
        for (int[] q : CathedralBuilder.PEDESTALS) {
            // Any block that is a HeadBlock counts, whatever its facing.
            if (level.getBlockState(head(pos, q)).getBlock() instanceof HeadBlock) heads++;
        }
        if (heads < CathedralBuilder.PEDESTALS.length) {
            // Pitch is 0.6 plus 0.05 per head: with four heads in place it plays at 0.8.
            server.playSound(null, pos, ModRegistry.RELIQUARY_HUM.get(), SoundSource.BLOCKS, 1.0f, 0.6f + heads * 0.05f);
            player.sendSystemMessage(Component.literal(heads == 0
                    ? "Nine empty pedestals face it. It is hungry for faces."
                    : heads + " of nine faces. It waits for the rest.")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            // A partial set changes nothing; the heads stay where they are.
            return InteractionResult.SUCCESS;
        }
        // The offering: every head is taken from its pedestal.
        for (int[] q : CathedralBuilder.PEDESTALS) {
            BlockPos h = head(pos, q);
            // All heads are removed before the summon, so an immediate second use counts zero.
            server.setBlock(h, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            server.sendParticles(ParticleTypes.SOUL, h.getX() + 0.5, h.getY() + 0.3, h.getZ() + 0.5, 8, 0.2, 0.2, 0.2, 0.02);
        }
        // The using player is passed on to the summon.
        HauntingEvents.summonSaint(server, pos, player);
        return InteractionResult.SUCCESS;
    }

    /** Where the head sits on the pedestal at offset {@code q}: on top of it, level with the reliquary. */
    private static BlockPos head(BlockPos reliquary, int[] q) {
        // q[0] is the x offset and q[1] the z offset, with y fixed one above the reliquary: q =
        // {3, -2} gives reliquary.offset(3, 1, -2).
        return reliquary.offset(q[0], 1, q[1]);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // On about one display tick in three, a flame rises from the middle 0.4 of the top face.
        if (random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, pos.getX() + 0.3 + random.nextDouble() * 0.4,
                pos.getY() + 0.95, pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0.02, 0);
        }
    }
}
