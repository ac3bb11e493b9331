/*
 * Altar that hands off to Act2Events once nine distinct heads are found around it. Nothing is
 * stored. On each server-side use, offeredHeads scans a 15×3×15 box for trophy pedestals with a
 * tagged head on top, and it counts each head block type once. If mending has already begun, the
 * player gets a fixed message. With fewer than nine heads, the player gets a message graded by the
 * count. animateTick adds client-side dust and an occasional hum.
 */
package net.zensalio.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.event.Act2Events;

/**
 * The altar that begins the mending once nine different heads have been offered.
 *
 * There is no BlockEntity. What has been offered is read from the trophy pedestals around the altar
 * each time it is used.
 */
public class MendingAltarBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Heads that count as offerings. */
    public static final TagKey<Block> HEADS = TagKey.create(Registries.BLOCK, ZensaLio.id("act2_heads"));

    /**
     * The top slab spans the full 16 pixels and overhangs the narrower pillar and base beneath it.
     */
    private static final VoxelShape SHAPE = Shapes.or(
        Block.box(1, 0, 1, 15, 3, 15),       // base
        Block.box(2, 3, 2, 14, 10, 14),      // pillar
        Block.box(0, 10, 0, 16, 14, 16));    // top

    public MendingAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The altar's front turns toward the placing player, because the player's facing is
        // reversed.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // One shape serves all four facings, because the box is symmetric about the centre.
        return SHAPE;
    }

    /** Positions of the tagged heads sitting on trophy pedestals near the altar, one per kind of head. */
    public static List<BlockPos> offeredHeads(Level level, BlockPos altar) {
        // Positions are stored in the order the scan finds them, not sorted by distance.
        List<BlockPos> heads = new ArrayList<>();
        // Duplicates are detected by block type. Two identical heads count once, and only the
        // first one the scan finds is kept.
        Set<Block> seen = new HashSet<>();
        // The box reaches 7 blocks out horizontally and 1 up or down, which is 675 positions per
        // call. A pedestal counts only if it sits within one level of the altar.
        for (BlockPos p : BlockPos.betweenClosed(altar.offset(-7, -1, -7), altar.offset(7, 1, 7))) {
            if (!level.getBlockState(p).is(ModRegistry.TROPHY_PEDESTAL.get())) continue;
            BlockState head = level.getBlockState(p.above());
            // The position stored is the head's, one above the pedestal. immutable() keeps it from
            // changing as the reused loop cursor moves on.
            if (head.is(HEADS) && seen.add(head.getBlock())) heads.add(p.above().immutable());
        }
        return heads;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client just reports success. All checks, sounds and messages happen on the server.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        // A mending already underway stops here, with no count and no hum.
        if (Act2Events.isMending(sl, pos)) {
            player.sendSystemMessage(Component.literal("It has already begun. It is standing up.")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            return InteractionResult.SUCCESS;
        }
        List<BlockPos> heads = offeredHeads(level, pos);
        // The hum's pitch rises by 0.03 for each head. Zero heads give 0.8, and five give 0.95.
        sl.playSound(null, pos, ModRegistry.MENDING_HUM.get(), SoundSource.BLOCKS, 1.4f, 0.8f + heads.size() * 0.03f);
        // Message tiers: zero heads gets the empty-pedestal line, 1–4 heads the "drinks" line, and
        // 5–8 heads the "so close" line. The count is shown in the last two.
        if (heads.size() < 9) {
            String t = heads.isEmpty() ? "The pedestals are empty. The spikes on them are waiting."
                : heads.size() < 5 ? "It drinks what you've brought. " + heads.size() + " of nine."
                : "It is so close to whole. " + heads.size() + " of nine.";
            player.sendSystemMessage(Component.literal(t).withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            return InteractionResult.SUCCESS;
        }
        // Only reached with nine or more distinct heads. Their positions and the player are passed
        // on.
        Act2Events.beginMending(sl, pos, heads, player);
        return InteractionResult.SUCCESS;
    }

    @Override public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // Dark red dust sinking from the top.
        if (rng.nextInt(4) == 0) {
            // In about one tick in four, a dust particle appears at a random point in the central
            // 0.7 of the top, at y+0.9. It drifts down at 0.02 per tick.
            level.addParticle(new DustParticleOptions(0x6E0A0E, 1.0f),
                pos.getX() + 0.15 + rng.nextDouble() * 0.7, pos.getY() + 0.9,
                pos.getZ() + 0.15 + rng.nextDouble() * 0.7, 0, -0.02, 0);
        }
        // An occasional quiet hum.
        if (rng.nextInt(200) == 0) {
            // In about one tick in 200, a quieter local hum plays at a pitch between 0.6 and 0.8.
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                ModRegistry.MENDING_HUM.get(), SoundSource.BLOCKS, 0.6f, 0.6f + rng.nextFloat() * 0.2f, false);
        }
    }
}
