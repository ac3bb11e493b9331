/*
 * Defines a locked gate block whose state tracks facing, hinge side and open and hidden flags, and
 * whose hitbox is built from those values. Right-clicking with the garden key hands off to
 * GardenEvents.unlock when the gate sits in the door-gate window around GardenEvents.origin(). At
 * any other gate the key only plays a refusal sound and a random line. Any other item falls
 * through to the empty-hand path, which plays the lock sound and a different line, and both paths
 * act only on the server.
 */
package net.zensalio.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.event.GardenEvents;

/**
 * The garden gates - locked barriers that won't open by hand. Only the garden
 * key unlocks them, and only at the door gate south of the garden origin; any
 * other gate just turns the key halfway and stops.
 */
public class GardenGateBlock extends Block {

    /**
     * Reuses the vanilla horizontal-facing, open and door-hinge properties, so FACING can only
     * hold the four horizontal directions.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    /**
     * A hidden gate that is open has no shape at all.
     */
    public static final BooleanProperty HIDDEN = BooleanProperty.create("hidden");

    // Closed gate: a thin panel through the middle of the block.
    private static final VoxelShape ALONG_X = Block.box(0, 0, 6.5, 16, 16, 9.5); // faces Z
    /**
     * Both closed panels are 3 pixels thick and centred in the block; ALONG_X spans the full X
     * width and ALONG_Z the full Z depth.
     */
    private static final VoxelShape ALONG_Z = Block.box(6.5, 0, 0, 9.5, 16, 16); // faces X

    public GardenGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every gate starts closed, not hidden and left-hinged; placement then overrides only
        // FACING.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(HINGE, DoorHingeSide.LEFT)
                .setValue(HIDDEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, OPEN, HINGE, HIDDEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The gate faces back toward the player placing it, so a player looking north gets FACING
        // south.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext c) {
        // Hidden and open: nothing left to collide with.
        if (state.getValue(HIDDEN) && state.getValue(OPEN)) return Shapes.empty();
        if (state.getValue(OPEN)) {
            Direction facing = state.getValue(FACING);
            // An open gate lies flat against one block edge, found by rotating FACING toward the
            // hinge: facing north with a left hinge gives west, a slab at x 0 to 1.5, and a right
            // hinge gives east, which lands in the default branch at x 14.5 to 16.
            Direction swung = state.getValue(HINGE) == DoorHingeSide.LEFT
                    ? facing.getCounterClockWise() : facing.getClockWise();
            return switch (swung) {
                case NORTH -> Block.box(0, 0, 0, 16, 16, 1.5);
                case SOUTH -> Block.box(0, 0, 14.5, 16, 16, 16);
                case WEST -> Block.box(0, 0, 0, 1.5, 16, 16);
                default -> Block.box(14.5, 0, 0, 16, 16, 16);
            };
        }
        // Closed gates facing north or south get the panel spanning X; gates facing east or west
        // get the one spanning Z.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? ALONG_X : ALONG_Z;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Any item other than the garden key returns TRY_WITH_EMPTY_HAND, so the click goes on as
        // an empty-hand use and reaches useWithoutItem.
        if (!stack.is(ModRegistry.GARDEN_KEY.get())) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // On the client neither branch runs, but the method still reports SUCCESS, so the hand
        // swings while the server decides the outcome.
        if (level instanceof ServerLevel sl && isDoorGate(sl, pos)) {
            GardenEvents.unlock(sl, pos, player, stack);
            return InteractionResult.SUCCESS;
        }
        if (level instanceof ServerLevel sl) {
            // The key fits any other gate, but it only turns halfway.
            sl.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.0f, 0.6f);
            // The iron-door creak plays at a low 0.6 pitch together with the lock sound, which is
            // slightly louder at 0.7.
            sl.playSound(null, pos, ModRegistry.GATE_LOCKED.get(), SoundSource.BLOCKS, 1.2f, 0.7f);
            String[] khit = {
                    "The key goes in. It turns halfway - and stops. Something on the other side is holding the lock.",
                    "It fits. Through the bars, every leaf in there turns toward you. The key won't turn. Not yet.",
                    "The key is warm. The lock is warmer. Something breathes on the other side of the gate, and lets go."
            };
            // One of the three lines is picked uniformly with the level's random source and is
            // sent only to the player holding the key.
            player.sendSystemMessage(Component.literal(khit[sl.getRandom().nextInt(khit.length)])
                    .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        }
        return InteractionResult.SUCCESS;
    }

    /** Is this the door gate? It sits twelve blocks south of the garden origin,
     *  at most one block to either side and one to three blocks up. */
    private static boolean isDoorGate(ServerLevel sl, BlockPos pos) {
        // Without a known origin no gate counts as the door gate, so the key unlocks nothing and
        // the after-unlock refusal never shows.
        BlockPos o = GardenEvents.origin();
        if (o == null) return false;
        int dx = pos.getX() - o.getX(), dy = pos.getY() - o.getY(), dz = pos.getZ() - o.getZ();
        // The window is three blocks wide on X, three tall and a single Z plane, nine positions in
        // all: with origin (100, 64, 200), a gate at (101, 66, 212) matches, while one at z 211 or
        // y 64 does not.
        return Math.abs(dx) <= 1 && dy >= 1 && dy <= 3 && dz == 12;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // An already open gate returns PASS and nothing happens, so closing a gate is not handled
        // here.
        if (state.getValue(OPEN)) return InteractionResult.PASS;
        if (level instanceof ServerLevel sl) {
            // Once the garden is unlocked, the door gate still won't open by hand.
            if (GardenEvents.isUnlocked() && isDoorGate(sl, pos)) {
                sl.playSound(null, pos, ModRegistry.GATE_LOCKED.get(), SoundSource.BLOCKS, 1.0f, 0.7f);
                player.sendSystemMessage(Component.literal(
                        "They won't move. Something on the other side is holding them shut.")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
                return InteractionResult.SUCCESS;
            }
            // Pitch varies between 0.9 and 1.1 on each try.
            sl.playSound(null, pos, ModRegistry.GATE_LOCKED.get(), SoundSource.BLOCKS, 1.0f,
                    0.9f + sl.getRandom().nextFloat() * 0.2f);
            String[] hit3 = {
                    "Chained and locked. The chain is warm.",
                    "It won't open. Something on the other side leans against it.",
                    "Locked. Through the bars, the leaves move. There is no wind in there.",
                    "The lock is rusted shut. It isn't time yet."
            };
            player.sendSystemMessage(Component.literal(hit3[sl.getRandom().nextInt(hit3.length)])
                    .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        }
        return InteractionResult.SUCCESS;
    }
}
