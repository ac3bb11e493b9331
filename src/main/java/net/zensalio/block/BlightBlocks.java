/*
 * Four blight block types share the Blighted marker and two static helpers. dieBack is called from
 * each type's randomTick, and haze makes client-side dust. While EndingEvents.spent() is false the
 * blocks behave as normal; once it is true, each random tick reverts the block through revertTo
 * with a one in three chance. Blight turf becomes grass, blight soil becomes dirt, and any other
 * block becomes air. Pustules burst into area damage when disturbed, and teeth slow and prick
 * living things inside them. Creative and spectator players are spared by burst's damage and by
 * Tooth.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.event.EndingEvents;

/**
 * The blight blocks: ground, tissue, pustules and teeth. Once the ending is spent
 * they die back on random ticks, turf to grass, soil to dirt and the rest to air.
 */
public final class BlightBlocks {

    /**
     * A holder for the nested types and helpers; it has no instances.
     */
    private BlightBlocks() {}

    // --- Die-back --------------------------------------------------------------------------------

    // After the ending is spent, each random tick reverts a blight block with a one in DIEBACK_CHANCE chance.
    static final int DIEBACK_CHANCE = 3;

    /**
     * Compares the block itself with the two registry entries. Any other block, including tissue,
     * pustules and teeth, maps to air.
     */
    static BlockState revertTo(BlockState s) {
        var b = s.getBlock();
        if (b == ModRegistry.BLIGHT_TURF.get()) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (b == ModRegistry.BLIGHT_SOIL.get()) return Blocks.DIRT.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    static void dieBack(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
        // The short-circuit means the random roll happens only after the ending is spent.
        if (EndingEvents.spent() && rng.nextInt(DIEBACK_CHANCE) == 0) {
            // Flag 3 updates neighbours and clients; the puff of particles follows at the centre
            // of the top face.
            level.setBlock(pos, revertTo(state), 3);
            level.sendParticles(new DustParticleOptions(0x5A6070, 1.0f),
                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 4, 0.3, 0.1, 0.3, 0.0);
        }
    }

    // Faint dust rising off an open top face, on average once every {@code every} client ticks.
    static void haze(Level level, BlockPos pos, RandomSource rng, int every) {
        // A block with something on top makes no haze. every must be positive, because nextInt
        // rejects zero or less; Ground checks hazeEvery > 0 before calling.
        if (rng.nextInt(every) == 0 && level.getBlockState(pos.above()).isAir()) {
            level.addParticle(new DustParticleOptions(
                            rng.nextInt(3) == 0 ? 0xB24CFF : 0x4A6CFF, 0.7f),
                    pos.getX() + rng.nextDouble(), pos.getY() + 1.05, pos.getZ() + rng.nextDouble(),
                    0, 0.02, 0);
        }
    }

    /** Marker for the blight blocks. */
    public interface Blighted {}

    /** Blight ground with an optional haze and an occasional ambient sound from above. */
    public static class Ground extends Block implements Blighted {

        /**
         * Zero or less turns the haze off. Otherwise it is the average number of animate ticks
         * between puffs: 20 gives a one in 20 chance per tick.
         */
        private final int hazeEvery;

        public Ground(BlockBehaviour.Properties props, int hazeEvery) {
            super(props);
            this.hazeEvery = hazeEvery;
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            dieBack(state, level, pos, rng);
            // dieBack can only revert once spent() is true, and that also rules out the sound, so
            // a block that has just reverted never plays it. While the ending isn't spent, the
            // sound has a one in 40 chance and needs air above.
            if (!EndingEvents.spent() && rng.nextInt(40) == 0 && level.getBlockState(pos.above()).isAir()) {
                level.playSound(null, pos, ModRegistry.BLIGHT_AMBIENT.get(), SoundSource.BLOCKS,
                        0.5f, 0.8f + rng.nextFloat() * 0.4f);
            }
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            if (hazeEvery > 0) haze(level, pos, rng, hazeEvery);
        }
    }

    /** Blight tissue: drips from an open underside and lets skylight through. */
    public static class Tissue extends Block implements Blighted {

        public Tissue(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            dieBack(state, level, pos, rng);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            // A drip has a one in 14 chance per animate tick and needs air below. It starts in the
            // middle 0.6 of the underside and falls slowly.
            if (rng.nextInt(14) == 0 && level.getBlockState(pos.below()).isAir()) {
                level.addParticle(new DustParticleOptions(0x7A50FF, 0.6f),
                        pos.getX() + 0.2 + rng.nextDouble() * 0.6,
                        pos.getY() - 0.05, pos.getZ() + 0.2 + rng.nextDouble() * 0.6,
                        0, -0.05, 0);
            }
        }

        /**
         * A fixed 0.6 shade value, used for the ambient-occlusion shading of this block and its
         * neighbours.
         */
        @Override
        protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
            return 0.6f;
        }
        @Override
        protected boolean propagatesSkylightDown(BlockState state) {
            return true;
        }
    }

    /** Bursts when stepped on (unless sneaking), struck by a non-creative player or hit by a
     *  projectile, hurting and poisoning the living things close by. */
    public static class Pustule extends Block implements Blighted {

        public Pustule(BlockBehaviour.Properties props) {
            super(props);
        }

        /**
         * Removes the block first, then plays the pop sound and sends three particle bursts, then
         * hurts whatever is near. stepOn, attack and onProjectileHit all call this, and each
         * passes the pustule's own position.
         */
        public static void burst(ServerLevel level, BlockPos pos) {
            Vec3 c = Vec3.atCenterOf(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            level.playSound(null, pos, ModRegistry.BLIGHT_PUSTULE_POP.get(), SoundSource.BLOCKS,
                    1.4f, 0.8f + level.getRandom().nextFloat() * 0.3f);
            level.sendParticles(new DustParticleOptions(0xB24CFF, 1.8f),
                    c.x, c.y + 0.3, c.z, 40, 0.8, 0.5, 0.8, 0.0);
            level.sendParticles(ParticleTypes.BUBBLE_POP, c.x, c.y + 0.4, c.z, 20, 0.5, 0.3, 0.5, 0.05);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            ModRegistry.BLIGHT_PUSTULE.get().defaultBlockState()),
                    c.x, c.y + 0.3, c.z, 20, 0.3, 0.3, 0.3, 0.15);
            // new AABB(pos) is the block's unit cube; growing it by 2.5 on every side gives a box
            // 6 blocks across around the pustule.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(2.5))) {
                // Dead entities are skipped, and so are creative or spectator players, so they
                // take neither the damage nor the poison.
                if (!e.isAlive()) continue;
                if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
                // Deals 3 magic damage, then adds 80 ticks (four seconds) of Poison at level I.
                e.hurtServer(level, level.damageSources().magic(), 3.0f);
                e.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
            }
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            // Needs a living entity that isn't sneaking (isSteppingCarefully) and a one in three
            // roll. When any of these fails, and always on the client, the default stepOn runs
            // instead; a burst skips it.
            if (level instanceof ServerLevel sl && entity instanceof LivingEntity
                    && !entity.isSteppingCarefully() && sl.getRandom().nextInt(3) == 0) burst(sl, pos);
            else super.stepOn(level, pos, state, entity);
        }

        @Override
        protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
            // Only a player who isn't in creative mode bursts the pustule by hitting it.
            if (level instanceof ServerLevel sl && !player.isCreative()) burst(sl, pos);
        }

        @Override
        protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile proj) {
            if (level instanceof ServerLevel sl) burst(sl, hit.getBlockPos());
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            dieBack(state, level, pos, rng);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            // A one in four chance per animate tick of a mote rising off the top face.
            if (rng.nextInt(4) == 0) {
                level.addParticle(new DustParticleOptions(0xC060FF, 0.9f),
                        pos.getX() + rng.nextDouble(), pos.getY() + 1.05, pos.getZ() + rng.nextDouble(),
                        0, 0.02, 0);
            }
        }
    }

    /** A spiky growth on sturdy ground that slows living things passing through it and
     *  pricks those that keep moving. */
    public static class Tooth extends VegetationBlock implements Blighted {

        /**
         * Block.column takes width, bottom and top in pixels: an 8-pixel-wide column, centred in
         * the block, running from the floor to 14 of 16 pixels high.
         */
        private static final VoxelShape SHAPE = column(8.0, 0.0, 14.0);

        public Tooth(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            // Only a block whose top face is sturdy can hold a tooth.
            return state.isFaceSturdy(level, pos, Direction.UP);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return SHAPE;
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                    InsideBlockEffectApplier effects, boolean movesInside) {
            // Non-living entities pass through untouched, and creative or spectator players are
            // neither slowed nor hurt.
            if (!(entity instanceof LivingEntity living)) return;
            if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) return;
            // While inside, the entity's movement is scaled to 0.8 horizontally and 0.75
            // vertically; this runs on both client and server.
            entity.makeStuckInBlock(state, new Vec3(0.8, 0.75, 0.8));
            // A squared horizontal speed above 0.0004 means more than 0.02 blocks per tick, so an
            // entity standing still is never pricked. A mover has a one in four chance per check
            // of taking 2 damage from the sweet berry bush damage source.
            if (level instanceof ServerLevel sl && entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004
                    && sl.getRandom().nextInt(4) == 0) {
                living.hurtServer(sl, sl.damageSources().sweetBerryBush(), 2.0f);
            }
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
            dieBack(state, level, pos, rng);
        }
    }
}
