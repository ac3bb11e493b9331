package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.entity.Infected;
import net.zensalio.event.FleshEvents;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.FleshSpread;

/**
 * The flesh that takes the land: ground, tissue, sinew, pustules, breathing vents and nerve
 * stalks. The living ones creep onto their neighbours on random ticks ({@link FleshSpread#creep}).
 */
public final class FleshBlocks {
    private FleshBlocks() {}

    /** Marker for the living flesh blocks: what the spread counts as flesh. */
    public interface Living {}

    /** Blood-red dust rising off an open top face, on average once every {@code every} client ticks. */
    static void haze(Level level, BlockPos pos, RandomSource rng, int every) {
        if (rng.nextInt(every) == 0 && level.getBlockState(pos.above()).isAir()) {
            level.addParticle(new DustParticleOptions(rng.nextInt(3) == 0 ? 0x5A0A12 : 0x9A1420, 0.7f),
                pos.getX() + rng.nextDouble(), pos.getY() + 1.05, pos.getZ() + rng.nextDouble(), 0, 0.02, 0);
        }
    }

    /** Flesh ground, with an optional haze. */
    public static class Flesh extends Block implements Living {
        /** A value of zero or less turns the haze off. */
        private final int hazeEvery;

        public Flesh(BlockBehaviour.Properties props, int hazeEvery) {
            super(props);
            this.hazeEvery = hazeEvery;
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            FleshSpread.creep(level, pos, rng);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            if (hazeEvery > 0) haze(level, pos, rng, hazeEvery);
        }
    }

    /** Flesh tissue (taken leaves, stretched membrane): it drips and lets skylight through. */
    public static class Tissue extends Block implements Living {
        public Tissue(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            FleshSpread.creep(level, pos, rng);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            if (rng.nextInt(14) == 0 && level.getBlockState(pos.below()).isAir()) {
                level.addParticle(ModRegistry.BLOOD_DROP.get(), pos.getX() + 0.2 + rng.nextDouble() * 0.6,
                    pos.getY() - 0.05, pos.getZ() + 0.2 + rng.nextDouble() * 0.6, 0, -0.05, 0);
            }
        }

        @Override
        protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
            return 0.6f;
        }

        @Override
        protected boolean propagatesSkylightDown(BlockState state) {
            return true;
        }
    }

    /** A taken trunk: sinew along its axis. */
    public static class Log extends RotatedPillarBlock implements Living {
        public Log(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            FleshSpread.creep(level, pos, rng);
        }
    }

    /**
     * A swollen pustule. It bursts when stepped on (unless sneaking), struck by a non-creative
     * player or hit by a projectile, spraying the living close by with infection.
     */
    public static class Pustule extends Block implements Living {
        public Pustule(BlockBehaviour.Properties props) {
            super(props);
        }

        /** The pustule is gone first, so a second burst at the same spot finds air. */
        public static void burst(ServerLevel level, BlockPos pos) {
            Vec3 c = Vec3.atCenterOf(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.playSound(null, pos, ModRegistry.BROOD_SAC_BURST.get(), SoundSource.BLOCKS,
                1.0f, 1.1f + level.getRandom().nextFloat() * 0.3f);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), c.x, c.y + 0.3, c.z, 16, 0.5, 0.4, 0.5, 0.04);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y + 0.4, c.z, 20, 0.4, 0.3, 0.4, 0.15);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(2.0),
                e -> e.isAlive() && !(e instanceof Infected))) {
                if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
                FleshInfection.add(e, 5);
            }
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            if (level instanceof ServerLevel sl && entity instanceof LivingEntity && !(entity instanceof Infected)
                && !entity.isSteppingCarefully()) burst(sl, pos);
            else super.stepOn(level, pos, state, entity);
        }

        @Override
        protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
            if (level instanceof ServerLevel sl && !player.isCreative()) burst(sl, pos);
        }

        @Override
        protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile proj) {
            if (level instanceof ServerLevel sl) burst(sl, hit.getBlockPos());
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            FleshSpread.creep(level, pos, rng);
        }
    }

    /** A mouth in the ground that breathes blood mist and, now and then, gives up an infected. */
    public static class Vent extends Block implements Living {
        public Vent(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            FleshEvents.vent(level, pos, rng);
            FleshSpread.creep(level, pos, rng);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            haze(level, pos, rng, 6);
        }
    }

    /** A nerve stalk standing up out of the flesh. */
    public static class Stalk extends VegetationBlock implements Living {
        private static final VoxelShape SHAPE = Block.column(6, 0, 14);

        public Stalk(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            return state.isFaceSturdy(level, pos, Direction.UP);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /** A plant the flesh has killed: a dry, dead stub. */
    public static class Stub extends VegetationBlock {
        private static final VoxelShape SHAPE = Block.column(8, 0, 8);

        public Stub(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            return state.isFaceSturdy(level, pos, Direction.UP);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }
}
