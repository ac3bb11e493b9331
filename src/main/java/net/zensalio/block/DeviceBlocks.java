/*
 * Three unrelated blocks are nested in a holder that is never instantiated. The device keeps a
 * horizontal facing turned toward its placer. On the server only, it hands placement and bare-hand
 * use to DeviceEvents, passing along the placing stack, the acting entity and the block state. The
 * thorn root hurts living things that overlap its inset collision box, sparing whatever
 * GardenKin.is accepts. The bloom graft is a one-pixel mat that turns to air once the block under
 * it no longer offers a sturdy top face.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.entity.GardenKin;
import net.zensalio.event.DeviceEvents;

/** The Rosemont device set down as a block, and the two growths of the Gardener Reborn's arena. */
public final class DeviceBlocks {
    /**
     * Private, so the holder itself is never created; only its nested classes are used.
     */
    private DeviceBlocks() {}

    /** The wired device. Setting it down makes it home; holding use on it lifts it again. */
    public static class RosemontDevice extends Block {
        /** The same property as the cradle's, so the device keeps the cradle's facing. */
        public static final EnumProperty<Direction> FACING = LabBlocks.FACING;
        /**
         * A 14-pixel-wide column centred in the cell, from the floor to 12 pixels up; it is both
         * the outline and, by default, the collision.
         */
        private static final VoxelShape SHAPE = Block.column(14, 0, 12);

        public RosemontDevice(BlockBehaviour.Properties properties) {
            super(properties);
            // North is only the default; getStateForPlacement replaces it whenever the block is
            // placed from an item.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // The facing must be registered here, because the constructor's default state sets it
            // and placement writes it.
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // getHorizontalDirection is where the placer looks, so its opposite turns the front
            // toward them: a player looking north sets down a device facing south.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity by, ItemStack stack) {
            super.setPlacedBy(level, pos, state, by, stack);
            // setPlacedBy runs on both sides, but DeviceEvents is only told on the server, with
            // the stack that placed the block and the placing entity.
            if (level instanceof ServerLevel server) DeviceEvents.placed(server, pos, stack, by);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Pickup needs both a server level and a server-side player; on the client nothing is
            // dispatched.
            if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) DeviceEvents.pickUp(server, pos, state, sp);
            // SUCCESS on both sides, even when nothing was dispatched, so the use is consumed and
            // goes no further.
            return InteractionResult.SUCCESS;
        }
    }

    /** A thorned root of the arena wall: like a cactus, it pricks whatever presses against it. */
    public static class ThornRoot extends Block {
        /** A pixel in from each side, so what leans on it is inside it. */
        private static final VoxelShape COLLISION = Block.box(1, 0, 1, 15, 16, 15);

        public ThornRoot(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * Only collision is narrowed to the inset box; the outline shape stays the default full
         * cube.
         */
        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return COLLISION;
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
            InsideBlockEffectApplier effects, boolean precise) {
            // Server side only, living entities only, and anything GardenKin.is accepts passes
            // through unhurt.
            if (level instanceof ServerLevel server && entity instanceof LivingEntity living
                && !GardenKin.is(entity)) {
                // One point of cactus damage on each call while touching; the usual
                // invulnerability a living entity gets after being hurt limits how often it
                // actually lands.
                living.hurtServer(server, server.damageSources().cactus(), 1.0f);
            }
        }
    }

    /** A graft of bloom moss laid on the ground; the Gardener Reborn is held while he stands on one. */
    public static class BloomGraft extends Block {
        /**
         * Full 16-pixel width and one pixel high: a flat mat on the cell's floor.
         */
        private static final VoxelShape SHAPE = Block.column(16, 0, 1);

        public BloomGraft(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            BlockPos below = pos.below();
            // The graft needs a sturdy upward face on the block directly below; air below fails,
            // so it cannot float.
            return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
        }

        @Override
        protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction dir, BlockPos npos, BlockState nstate, RandomSource random) {
            // Only a change reported from below triggers the check; returning air removes the
            // graft, so losing its support takes it away at once.
            return dir == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
        }
    }
}
