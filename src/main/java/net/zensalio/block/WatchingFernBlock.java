package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import net.zensalio.ModRegistry;

/**
 * A garden fern with eyes. While the nearest player is not looking at it, its {@link #EYES} are
 * open; as soon as the player looks at it they close with a blink. With no player near, they stay
 * shut.
 */
public class WatchingFernBlock extends VegetationBlock {

    /** Whether the fern's eyes are open. */
    public static final BooleanProperty EYES = BooleanProperty.create("eyes");

    private static final VoxelShape SHAPE = Block.column(12, 0, 13);

    /** Players beyond this range don't wake it. */
    private static final double NEAR = 12.0;
    /** Ticks between checks. */
    private static final int EVERY = 6;
    /** View-direction dot product above which the player counts as looking at it. */
    private static final double LOOK_DOT = 0.985;

    public WatchingFernBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(EYES, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EYES);
    }

    @Override
    protected boolean mayPlaceOn(BlockState floor, BlockGetter level, BlockPos pos) {
        // Only garden soil can hold the fern, both when it is placed and later while it survives.
        return GardenPlantBlock.gardenSoil(floor);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return mayPlaceOn(level.getBlockState(below), level, below);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape follows the state's position offset, so the hitbox stays on the drawn plant.
        return SHAPE.move(state.getOffset(pos));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // Only a new fern starts the check loop. When EYES changes, the old state is this same
        // block, so no second loop is scheduled.
        if (!old.is(this)) level.scheduleTick(pos, this, EVERY);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Restarts the check loop if its scheduled tick was lost.
        if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            // This restarts the check loop after it stops, including the stop that happens when no
            // player is near.
            level.scheduleTick(pos, this, EVERY);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Vec3 eye = Vec3.atCenterOf(pos).add(0, 0.1, 0);
        // Spectators are ignored, and only players within 12 blocks of the eye point count.
        Player player = level.getNearestPlayer(eye.x, eye.y, eye.z, NEAR, EntitySelector.NO_SPECTATORS);

        // This path returns without scheduling another check. Only a random tick brings the loop
        // back, so eyes can stay shut for a while after a player arrives.
        if (player == null) {
            // Nobody near: close the eyes.
            if (state.getValue(EYES)) level.setBlock(pos, state.setValue(EYES, false), 2);
            return;
        }

        // The player looks at it when their view direction points almost straight at the fern.
        Vec3 toFern = eye.subtract(player.getEyePosition());
        double distance = toFern.length();
        // Within 0.5 blocks the player always counts as looking, which also avoids dividing by a
        // near-zero distance. A dot above 0.985 is a cone of about 10° around the view direction.
        boolean iLookAtIt = distance < 0.5
            || player.getViewVector(1.0f).dot(toFern.scale(1.0 / distance)) > LOOK_DOT;

        boolean open = !iLookAtIt;
        // The state is written only on a change, and only closing plays the blink.
        if (open != state.getValue(EYES)) {
            level.setBlock(pos, state.setValue(EYES, open), 2);
            if (!open) {
                // Eyes close with a blink.
                level.playSound(null, pos, ModRegistry.FERN_BLINK.get(), SoundSource.BLOCKS,
                    0.5f, 0.9f + random.nextFloat() * 0.25f);
            }
        }

        // The next check comes 6 to 8 ticks later, because nextInt(3) adds 0 to 2.
        level.scheduleTick(pos, this, EVERY + random.nextInt(3));
    }

    /** Entities inside the fern are passed on to the garden touch handling. */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean onContact) {
        // Every entity inside is passed on, with no filtering here.
        GardenTouch.touched(level, pos, entity, GardenTouch.Kind.FERN);
    }
}
