/*
 * A trap block switches between open and shut through one boolean state property. Any living
 * entity that overlaps it is slowed every tick, whether the trap is open or shut. The exceptions
 * are GardenKin, spectators and players with instabuild. When the trap is open, the server shuts
 * it, plays a bite, deals 3 damage and schedules a tick REOPEN ticks ahead, which opens it again.
 * An entity that stays inside is therefore bitten again on its first tick after each reopening.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.entity.GardenKin;

/**
 * A gnashing flytrap. Open, it waits; whatever living outsider steps into it is snapped at,
 * bitten and held, and the jaws stay shut for a while before they open again.
 */
public class FlytrapBlock extends Block {
    /**
     * Defaults to true, so a freshly placed trap is armed.
     */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    /**
     * 12 pixels wide, centred, from the floor to 10 pixels up.
     */
    private static final VoxelShape SHAPE = Block.column(12, 0, 10);
    /** Ticks the jaws stay shut after a snap. */
    private static final int REOPEN = 60;

    public FlytrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Open by default, matching the property's meaning of "armed".
        registerDefaultState(stateDefinition.any().setValue(OPEN, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
        InsideBlockEffectApplier effects, boolean precise) {
        // Skips non-living entities, anything GardenKin.is accepts, spectators and players with
        // instabuild (creative building); for those not even the slowdown below applies.
        if (!(entity instanceof LivingEntity living) || GardenKin.is(entity) || entity.isSpectator()
            || entity instanceof Player p && p.getAbilities().instabuild) return;
        // Shut jaws still hold what they caught.
        entity.makeStuckInBlock(state, new Vec3(0.3, 0.5, 0.3));
        // The slowdown above runs on client and server alike, so movement agrees on both; only the
        // snap is server-side, and only from the open state.
        if (!state.getValue(OPEN) || !(level instanceof ServerLevel server)) return;
        // Shutting first means later calls in the same or following ticks fall through the check
        // above, so one opening gives one bite.
        server.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
        server.playSound(null, pos, SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.BLOCKS, 1.0f, 1.3f);
        // Three points of damage through the cactus damage source.
        living.hurtServer(server, server.damageSources().cactus(), 3.0f);
        // The scheduled tick is the only thing here that reopens the jaws; at 20 ticks per second,
        // 60 ticks is three seconds.
        server.scheduleTick(pos, this, REOPEN);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick that finds the trap already open does nothing, so no reopening sound plays for
        // it.
        if (state.getValue(OPEN)) return;
        level.setBlock(pos, state.setValue(OPEN, true), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.BIG_DRIPLEAF_TILT_UP, SoundSource.BLOCKS, 0.8f, 0.8f);
    }
}
