/*
 * Lays the parasite's growth into the world as two block types held in a class that is never
 * instantiated. Resin only adds ambient dust on the client. A pod keeps itself awake with
 * scheduled server ticks: placing an unhatched pod starts a poll every POLL ticks, and each poll
 * either reschedules itself or, once a player is within REACH, flips the pod to HATCHED, plays the
 * hatch effects and spawns a parasite aimed at that player. HATCHED links the poll, the shape and
 * the placement hook, so a hatched pod is never polled again.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.entity.Parasite;

/** The parasite's growth: the resin it lays down and the pods that hatch out of it. */
public final class ParasiteBlocks {
    private ParasiteBlocks() {}

    /** The pod has hatched and lies empty. */
    public static final BooleanProperty HATCHED = BooleanProperty.create("hatched");

    /** Sticky resin: it slows whatever walks on it. */
    public static class Resin extends Block {
        public Resin(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // About one call in twenty, and only with air directly above, so the dust never
            // appears inside a covering block.
            if (random.nextInt(20) == 0 && level.getBlockState(pos.above()).isAir()) {
                level.addParticle(new DustParticleOptions(0x6A1A98, 0.6f), pos.getX() + random.nextDouble(),
                    pos.getY() + 1.05, pos.getZ() + random.nextDouble(), 0, 0.01, 0);
            }
        }
    }

    /** An egg pod. A player who comes within reach makes it hatch a parasite at them. */
    public static class Pod extends Block {
        /**
         * A whole pod is 12 pixels high; HUSK halves that once it has hatched.
         */
        private static final VoxelShape SHAPE = Block.column(10, 0, 12);
        private static final VoxelShape HUSK = Block.column(10, 0, 6);
        /** How close a player must come, and how often a pod looks. */
        private static final double REACH = 3.0;
        private static final int POLL = 20;

        public Pod(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(HATCHED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(HATCHED);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return state.getValue(HATCHED) ? HUSK : SHAPE;
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
            super.onPlace(state, level, pos, old, moved);
            // Only the server schedules, and only for an unhatched pod replacing a different
            // block; the HATCHED change in tick is a pod-to-pod replacement, so it does not
            // restart the poll.
            if (!level.isClientSide() && !state.getValue(HATCHED) && !old.is(this)) level.scheduleTick(pos, this, POLL);
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (state.getValue(HATCHED)) return;
            // Distance is measured from the block centre with a 3-block radius; passing true
            // leaves out creative and spectator players.
            Player near = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, REACH, true);
            if (near == null) {
                // No player yet, so look again in 20 ticks. This reschedule is the only thing
                // keeping the pod polling; returning without it would leave the pod dormant for
                // good.
                level.scheduleTick(pos, this, POLL);
                return;
            }
            // The state is switched before anything spawns, so the HATCHED check at the top ends
            // any tick still queued for this pod.
            level.setBlock(pos, state.setValue(HATCHED, true), Block.UPDATE_ALL);
            double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
            level.playSound(null, x, y, z, ModRegistry.POD_HATCH.get(), SoundSource.HOSTILE, 0.9f, 1.1f);
            level.sendParticles(new DustParticleOptions(0x6A1A98, 1.3f), x, y, z, 14, 0.25, 0.2, 0.25, 0);
            Parasite p = ModRegistry.PARASITE.get().create(level, EntitySpawnReason.TRIGGERED);
            if (p != null) {
                // Stands the parasite on the pod's floor at the block's horizontal centre, with a
                // random yaw from 0 to 360 degrees and level pitch; if create returns null the pod
                // still ends up a husk with nothing hatched.
                p.snapTo(x, pos.getY(), z, random.nextFloat() * 360, 0);
                level.addFreshEntity(p);
                p.setTarget(near);
            }
        }
    }
}
