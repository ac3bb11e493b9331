package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.entity.GardenKin;

/**
 * A seed pod of the Living Gardens. Brushing past it makes it swell, stage by stage, until it
 * bursts in a cloud of spores that sicken whatever stands close. A burst pod lies open. The
 * Gardener bursts every pod around him at once.
 */
public class BurstpodBlock extends Block {
    public static final IntegerProperty SWELL = IntegerProperty.create("swell", 0, 3);
    public static final BooleanProperty BURST = BooleanProperty.create("burst");

    /** One shape per SWELL value, a pixel wider and taller each stage. */
    private static final VoxelShape[] SHAPES = {
        Block.column(8, 0, 8), Block.column(9, 0, 9), Block.column(10, 0, 10), Block.column(11, 0, 11)
    };
    private static final VoxelShape OPEN = Block.column(9, 0, 4);
    /** Ticks per swell stage once touched. */
    private static final int STAGE = 10;

    public BurstpodBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SWELL, 0).setValue(BURST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SWELL, BURST);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(BURST) ? OPEN : SHAPES[state.getValue(SWELL)];
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
        InsideBlockEffectApplier effects, boolean precise) {
        // A resting pod starts to swell when a living outsider brushes it; the garden's own kin
        // and creative players or spectators pass unnoticed.
        if (!(level instanceof ServerLevel server) || state.getValue(BURST) || state.getValue(SWELL) > 0) return;
        if (!(entity instanceof LivingEntity) || GardenKin.is(entity) || entity.isSpectator()
            || entity instanceof Player p && p.getAbilities().instabuild) return;
        server.setBlock(pos, state.setValue(SWELL, 1), Block.UPDATE_CLIENTS);
        server.playSound(null, pos, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.BLOCKS, 0.8f, 1.2f);
        server.scheduleTick(pos, this, STAGE);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(BURST)) return;
        int swell = state.getValue(SWELL);
        if (swell < 3) {
            level.setBlock(pos, state.setValue(SWELL, swell + 1), Block.UPDATE_CLIENTS);
            level.playSound(null, pos, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.BLOCKS, 0.8f + 0.2f * swell, 1.1f - 0.1f * swell);
            level.scheduleTick(pos, this, STAGE);
        } else {
            burst(level, pos, state);
        }
    }

    @Override
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        if (level instanceof ServerLevel server && !state.getValue(BURST)) burst(server, hit.getBlockPos(), state);
    }

    /** The pod bursts open: spores, a wet pop, and poison and nausea for the living close by. */
    public static void burst(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(BURST, true).setValue(SWELL, 0), Block.UPDATE_ALL);
        Vec3 c = Vec3.atCenterOf(pos);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.SLIME_BLOCK_BREAK, SoundSource.BLOCKS, 1.2f,
            0.8f + level.getRandom().nextFloat() * 0.3f);
        level.sendParticles(ModRegistry.SPORE.get(), c.x, c.y + 0.3, c.z, 30, 0.8, 0.6, 0.8, 0.04);
        level.sendParticles(new DustParticleOptions(0x9CD84A, 1.4f), c.x, c.y + 0.3, c.z, 20, 0.6, 0.4, 0.6, 0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(2.5),
            e -> e.isAlive() && !GardenKin.is(e))) {
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            e.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
            e.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 140, 0));
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.getValue(BURST)) return;
        int swell = state.getValue(SWELL);
        // A resting pod sheds a spore now and then; a swelling one pours them.
        if (random.nextInt(swell > 0 ? 2 : 20) == 0) {
            level.addParticle(ModRegistry.SPORE.get(), pos.getX() + 0.3 + random.nextDouble() * 0.4,
                pos.getY() + 0.5 + 0.05 * swell, pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0.02, 0);
        }
    }
}
