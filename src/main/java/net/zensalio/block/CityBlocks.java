/*
 * Collects Rosemont's street blocks and the properties they share. Car bodies and the army cradle
 * hand their server-side reactions to RosemontEvents: the alarm on a hit or a projectile, blows on
 * the lock, and taking the part. Rotten floors and flesh pools act on their own, through a
 * scheduled tick and through entityInside. The cradle's LOCK value carries its progress from
 * locked, through open, to emptied.
 */
package net.zensalio.block;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.entity.Infected;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.RosemontEvents;

/** Rosemont's street blocks: wrecked cars, rotten boards, pools of flesh and the army's part cradle. */
public final class CityBlocks {
    /**
     * Only a holder for the nested classes and shared properties.
     */
    private CityBlocks() {}

    /**
     * Used here only by the military cradle.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The cradle: 0 to 2 locked (strikes so far), 3 open, 4 emptied. */
    public static final IntegerProperty LOCK = IntegerProperty.create("lock", 0, 4);

    /** A car's colour. */
    public enum Paint implements StringRepresentable {
        RED, BLUE, WHITE, BLACK, SILVER, GREEN, BURNT, POLICE;

        @Override
        public String getSerializedName() {
            // Names are stored in lower case, for example POLICE becomes "police". Locale.ROOT
            // keeps them the same whatever the machine's language settings.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Paint> PAINT = EnumProperty.create("paint", Paint.class);

    /** A block of an abandoned car. Hitting it, or shooting it, sets off its alarm. */
    public static class CarBody extends Block {
        public CarBody(BlockBehaviour.Properties properties) {
            super(properties);
            // A bare default car is red; other colours must be set on the state.
            registerDefaultState(stateDefinition.any().setValue(PAINT, Paint.RED));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(PAINT);
        }

        @Override
        protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
            // Creative players can hit a car without starting the alarm; anyone else on the server
            // starts it.
            if (level instanceof ServerLevel server && !player.isCreative()) RosemontEvents.carAlarm(server, pos);
        }

        @Override
        protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
            // Any projectile starts the alarm, whoever shot it, creative players included.
            if (level instanceof ServerLevel server) RosemontEvents.carAlarm(server, hit.getBlockPos());
        }
    }

    /** Rotten floorboards: they give way a moment after something steps on them. */
    public static class RottenFloor extends Block {
        public RottenFloor(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            // A careful, sneaking step keeps them whole.
            if (level instanceof ServerLevel server && entity instanceof LivingEntity && !entity.isSteppingCarefully()
                && !server.getBlockTicks().hasScheduledTick(pos, this)) {
                server.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 1.0f, 0.6f);
                // The board gives way 8 ticks after the first step.
                server.scheduleTick(pos, this, 8);
            }
            super.stepOn(level, pos, state, entity);
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // false means the board breaks with no drops.
            level.destroyBlock(pos, false);
        }
    }

    /** A shallow pool of flesh on the street: it drags at the feet and, now and then, gets in. */
    public static class FleshPool extends Block {
        /**
         * A full-width layer 1 pixel high.
         */
        private static final VoxelShape SHAPE = Block.column(16, 0, 1);

        public FleshPool(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
            InsideBlockEffectApplier effects, boolean precise) {
            // Spectators, creative players, infected entities and non-living entities pass through
            // the pool unaffected.
            if (!(entity instanceof LivingEntity living) || entity instanceof Infected || entity.isSpectator()
                || entity instanceof Player p && p.getAbilities().instabuild) return;
            // Motion is multiplied by 0.7 sideways and 1.0 vertically, so the flesh slows walking
            // but not falling. This runs on both sides, so client movement matches the server.
            entity.makeStuckInBlock(state, new Vec3(0.7, 1.0, 0.7));
            // Each call has a 1 in 40 chance on the server to add 1 to the entity's flesh
            // infection.
            if (level instanceof ServerLevel server && server.getRandom().nextInt(40) == 0) FleshInfection.add(living, 1);
        }
    }

    /** The army cradle that holds the rear assembly: struck open with blows, then emptied by hand. */
    public static class MilitaryCradle extends Block {
        /**
         * Full width and 10 pixels high.
         */
        private static final VoxelShape SHAPE = Block.column(16, 0, 10);

        public MilitaryCradle(BlockBehaviour.Properties properties) {
            super(properties);
            // A new cradle starts locked, with no strikes.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LOCK, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LOCK);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The cradle's front faces the player who placed it.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        /** A blow on the lock. */
        @Override
        protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
            // Blows count only while LOCK is 0, 1 or 2; once the cradle is open or emptied, hits
            // do nothing. RosemontEvents.lockHit decides how the lock changes.
            if (level instanceof ServerLevel server && state.getValue(LOCK) < 3) RosemontEvents.lockHit(server, pos, state, player);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
                // At LOCK 3, open, a use takes the part. At any other value, locked or emptied,
                // the player gets a hint instead. Both paths need a ServerPlayer.
                if (state.getValue(LOCK) == 3) RosemontEvents.takePart(server, pos, state, player);
                else RosemontEvents.cradleHint(server, pos, state, sp);
            }
            // Both sides return SUCCESS, so the click is used up even when the server did nothing.
            return InteractionResult.SUCCESS;
        }
    }
}
