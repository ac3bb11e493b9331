/*
 * Defines the four blocks of the Great Bloom's stomach and the block-state properties they share.
 * Breaking a Wall, standing in Acid and using Remains are each passed to a BloomStomach method,
 * and only on the server. The client-side animateTick overrides only spawn particles. WOUNDED
 * exists only in Wall's states, and FACING and PICKED only in Remains' states, because each
 * class's createBlockStateDefinition adds them; setting a property on a block that never
 * registered it throws.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.event.BloomStomach;

/** The Great Bloom's stomach: its walls, its throat, the acid on its floor and what it left undigested. */
public final class StomachBlocks {
    private StomachBlocks() {}

    /**
     * Reuses the vanilla horizontal facing, so its values are the four compass directions only;
     * Remains is the only block here that registers it.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** A wall cut open and grown shut, still raw. */
    public static final BooleanProperty WOUNDED = BooleanProperty.create("wounded");
    /** Remains already searched. */
    public static final BooleanProperty PICKED = BooleanProperty.create("picked");

    /** The stomach wall. Cutting it wounds the stomach; enough wounds and it retches. */
    public static class Wall extends Block {
        public Wall(BlockBehaviour.Properties properties) {
            super(properties);
            // The default is unwounded. Nothing in this class sets WOUNDED to true; it is only
            // read, in animateTick.
            registerDefaultState(stateDefinition.any().setValue(WOUNDED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(WOUNDED);
        }

        @Override
        public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
            // playerWillDestroy runs before the block is removed and on both sides. The
            // ServerLevel check makes hacked run only on the server, which has the server level it
            // needs. super still runs on both sides either way.
            if (level instanceof ServerLevel server) BloomStomach.hacked(server, pos, player);
            return super.playerWillDestroy(level, pos, state, player);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // A raw wall bleeds from its underside.
            if (state.getValue(WOUNDED) && random.nextInt(6) == 0 && level.getBlockState(pos.below()).isAir()) {
                // Only one animate tick in six, and only under a wall with air beneath it, so no
                // drop spawns inside a solid block. x and z are random across the 1×1 footprint, y
                // is 0.05 below the bottom face, and the drop starts falling at 0.02 per tick.
                level.addParticle(ModRegistry.BLOOD_DROP.get(), pos.getX() + random.nextDouble(), pos.getY() - 0.05,
                    pos.getZ() + random.nextDouble(), 0, -0.02, 0);
            }
        }
    }

    /** The throat the swallowed come down through. */
    public static class Throat extends Block {
        public Throat(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    /** A pool of stomach acid on the floor: it burns whatever stands in it. */
    public static class Acid extends Block {
        /**
         * Full 16-pixel width, from the floor up to 12 pixels, so the surface sits at y 0.75 of
         * the block.
         */
        private static final VoxelShape SHAPE = Block.column(16, 0, 12);

        public Acid(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
            InsideBlockEffectApplier effects, boolean precise) {
            // Items, projectiles and other non-living entities are skipped, and so is the client,
            // so inAcid only ever receives a living entity on the server.
            if (level instanceof ServerLevel server && entity instanceof LivingEntity living) BloomStomach.inAcid(server, living, pos);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
            if (random.nextInt(5) == 0) {
                // Spawned at y 0.8, just above the 0.75 surface of SHAPE, rising at 0.02 with a
                // scale of 0.7, on about one animate tick in five.
                level.addParticle(new DustParticleOptions(0xA8F04C, 0.7f), pos.getX() + random.nextDouble(),
                    pos.getY() + 0.8, pos.getZ() + random.nextDouble(), 0, 0.02, 0);
            }
        }
    }

    /** What the stomach could not digest: search it for what the dead carried. */
    public static class Remains extends Block {
        /**
         * 14 pixels wide and 6 pixels high, centred in the block.
         */
        private static final VoxelShape SHAPE = Block.column(14, 0, 6);

        public Remains(BlockBehaviour.Properties properties) {
            super(properties);
            // FACING and PICKED must both be added in createBlockStateDefinition below, or these
            // setValue calls throw.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PICKED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, PICKED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // Faces the placer. For example, a player looking south gets FACING north, so the
            // front of the remains points back at them.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // PICKED is not read here. The state is handed to search with everything else, and
            // search is called only on the server.
            if (level instanceof ServerLevel server) BloomStomach.search(server, pos, state, player);
            // Returns SUCCESS on both sides, even when the client does nothing, so the interaction
            // counts as handled and the use goes no further.
            return InteractionResult.SUCCESS;
        }
    }
}
