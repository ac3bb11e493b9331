/*
 * A spore sac whose burst method is the one shared path for three triggers: a non-sneaking living
 * entity stepping on it (one time in three), an attack by a non-creative player, and a projectile
 * hit. burst replaces the block with bloom flesh, sends sounds and particles from the server, and
 * infects living entities nearby. Every trigger acts only on a ServerLevel; on the client, stepOn
 * falls through to the default and the other two do nothing. animateTick adds client-only
 * ambience, and randomTick hands off to FleshSpread.bloomFights.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.BloomEvents;
import net.zensalio.event.FleshSpread;

/**
 * A spore sac of the Bloom. It puffs spores and fights nearby flesh on random ticks.
 * A living thing stepping on it without sneaking (one time in three), a hit from a
 * non-creative player or a projectile makes it BURST: it turns into bloom flesh,
 * throws spores and infects everything living close by.
 */
public class BloomPustuleBlock extends Block {

    public BloomPustuleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Pop it. Leaves bloom flesh, coughs up a cloud and infects living things within 2.5 blocks. */
    public static void burst(ServerLevel level, BlockPos pos) {
        // The centre is taken before the block changes, and all particle bursts are offset from
        // it.
        Vec3 c = Vec3.atCenterOf(pos);
        // UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(pos, ModRegistry.BLOOM_FLESH.get().defaultBlockState(), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.SLIME_SQUISH, SoundSource.BLOCKS, 1.4f, 0.5f);
        level.playSound(null, pos, SoundEvents.HONEY_BLOCK_BREAK, SoundSource.BLOCKS, 1.2f, 0.6f);
        // A positive count scatters that many particles within the given x, y and z spreads; the
        // last argument is their speed.
        level.sendParticles(ModRegistry.SPORE.get(), c.x, c.y + 0.6, c.z, 40, 0.6, 0.6, 0.6, 0.06);
        // With a speed of 0 this dust stays in place around the burst instead of flying outward.
        level.sendParticles(new DustParticleOptions(0xC8E84A, 1.6f), c.x, c.y + 0.5, c.z, 30, 0.5, 0.5, 0.5, 0f);
        // The fragments use the pustule's default state explicitly, because by now the block at
        // pos is already flesh.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        ModRegistry.BLOOM_PUSTULE.get().defaultBlockState()),
                c.x, c.y + 0.5, c.z, 24, 0.4, 0.4, 0.4, 0.15);
        // The box is the unit cube grown by 2.5 on every side, so it spans 6 blocks per axis and
        // also takes entities whose boxes only touch it. It is a box, not a sphere of radius 2.5.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(2.5))) {
            // Every living entity in the box is infected, and that includes an entity standing on
            // the pustule when it bursts.
            BloomEvents.infect(e, 0, 160);
        }
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Sneaking entities never burst it; any other living entity bursts it on a server-side
        // 1-in-3 roll per stepOn call.
        if (level instanceof ServerLevel server
                && entity instanceof LivingEntity
                && !entity.isSteppingCarefully()
                && server.getRandom().nextInt(3) == 0) {
            burst(server, pos);
            // The return skips super.stepOn, because the block is now flesh and not the pustule.
            return;
        }
        super.stepOn(level, pos, state, entity);
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // A creative player's hit leaves the block whole.
        if (level instanceof ServerLevel server && !player.isCreative()) burst(server, pos);
    }

    @Override
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        // This callback has no position parameter, so the position comes from the hit result.
        if (level instanceof ServerLevel server) burst(server, hit.getBlockPos());
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Spores rise on one call in six, from a random spot just above the top face.
        if (random.nextInt(6) == 0) {
            level.addParticle(ModRegistry.SPORE.get(),
                    pos.getX() + random.nextDouble(), pos.getY() + 1.05, pos.getZ() + random.nextDouble(),
                    0, 0.01, 0);
        }
        // A slow bead forming under the tip — it is going to drop.
        BlockPos below = pos.below();
        // A bead forms on one call in twelve, and only when air is below.
        if (random.nextInt(12) == 0 && level.getBlockState(below).isAir()) {
            level.addParticle(new DustParticleOptions(0x9CC63A, 0.7f),
                    pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() - 0.05,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6,
                    0, -0.08, 0);
        }
        // Flies come on one call in 30, three times as often as on plain bloom flesh.
        if (random.nextInt(30) == 0 && level.getBlockState(pos.relative(Direction.UP)).isAir()) {
            level.addParticle(ModRegistry.CARRION_FLY.get(),
                    pos.getX() + 0.5, pos.getY() + 1.4, pos.getZ() + 0.5, 0, 0, 0);
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // It spreads the same way plain bloom flesh does.
        FleshSpread.bloomFights(level, pos, random);
    }
}
