/*
 * Implements four ground plants in one block class, where the species passed to the constructor
 * chooses the hitbox, the client-side particles and sounds, and the effect on entities inside the
 * block. Both placement and survival use gardenSoil, tested against the block underneath.
 * Bloodthorn slows living entities and, on the server, damages those moving sideways. Lily and
 * orchid pass the contact to GardenTouch, and corpse bloom gives non-creative players nausea and
 * hunger. The state's random model offset is applied to both the hitbox and the particle positions
 * so they stay aligned.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

/**
 * The garden flora.
 * Four species, one base: {@link #kind} selects shape, particles, and contact effect.
 *   • BLOODTHORN      slows you like vines and cuts you while you move through
 *                     it; sometimes the cut bleeds.
 *   • WHISPERING_LILY drifts wisps and whispers when a player is near; touching
 *                     it is reported to GardenTouch.
 *   • CORPSE_BLOOM    swarms with flies; players who touch it get nausea and
 *                     hunger.
 *   • GHOST_ORCHID    drifts wisps; touching it is reported to GardenTouch.
 */
public class GardenPlantBlock extends VegetationBlock {

    /**
     * The shape switch below is an exhaustive switch expression with no default, so adding a value
     * needs a new case there.
     */
    public enum Kind { BLOODTHORN, WHISPERING_LILY, CORPSE_BLOOM, GHOST_ORCHID }

    /**
     * Each hitbox is a column centred in the block, given as width and then bottom and top height
     * in sixteenths: bloodthorn is 14 wide and 13 tall, while corpse bloom is 15 wide but only 5
     * tall.
     */
    private static final VoxelShape THORN = Block.column(14, 0, 13);
    private static final VoxelShape LILY = Block.column(8, 0, 14);
    private static final VoxelShape BLOOM = Block.column(15, 0, 5);
    private static final VoxelShape ORCHID = Block.column(8, 0, 12);

    /**
     * Fixed at construction; behaviour branches on this field rather than on block state, so each
     * species needs its own block instance.
     */
    private final Kind kind;

    public GardenPlantBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    /**
     * Where the garden's plants can live: vegetation-supporting and overworld
     * substrate, dirt, moss, mud, muddy mangrove roots, and the garden's own
     * potting soil, planters and overgrown marble.
     */
    public static boolean gardenSoil(net.minecraft.world.level.block.state.BlockState s) {
        // A single match is enough, so overlaps between these tags and blocks do no harm.
        return s.is(BlockTags.SUPPORTS_VEGETATION) || s.is(BlockTags.SUBSTRATE_OVERWORLD)
                || s.is(BlockTags.DIRT) || s.is(Blocks.MOSS_BLOCK)
                || s.is(Blocks.MUD) || s.is(Blocks.MUDDY_MANGROVE_ROOTS)
                || s.is(net.zensalio.ModRegistry.POTTING_SOIL.get())
                || s.is(net.zensalio.ModRegistry.PLANTER.get())
                || s.is(net.zensalio.ModRegistry.OVERGROWN_MARBLE.get());
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return gardenSoil(state);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Survival runs the placement soil test on the block directly underneath, so a plant whose
        // soil stops matching fails this check.
        return mayPlaceOn(level.getBlockState(below), level, below);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape column = switch (kind) {
            case BLOODTHORN -> THORN;
            case WHISPERING_LILY -> LILY;
            case CORPSE_BLOOM -> BLOOM;
            case GHOST_ORCHID -> ORCHID;
        };
        // Moving the column by the state's offset keeps the hitbox under the offset model; when no
        // offset applies the vector is zero and the column stays centred.
        return column.move(state.getOffset(pos));
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier apply, boolean isFirstTick) {
        if (!(entity instanceof LivingEntity living) || entity.isSpectator()) return;
        if (kind == Kind.BLOODTHORN) {
            // Motion inside is scaled to 0.8 horizontally and 0.75 vertically, which slows the
            // entity without stopping it.
            entity.makeStuckInBlock(state, new Vec3(0.8, 0.75, 0.8)); // vines, not walls
            if (level instanceof ServerLevel sl) {
                // Only entities actually moving sideways through the bush get cut.
                Vec3 d = entity.isClientAuthoritative()
                        ? entity.getKnownMovement() : entity.oldPosition().subtract(entity.position());
                // Client-controlled entities report their own motion and others use old minus new
                // position; only the sizes are compared, so the sign does not matter. At least
                // 0.003 blocks a tick on X or Z gets cut, but falling or rising straight does not.
                if (Math.abs(d.x) >= 0.003 || Math.abs(d.z) >= 0.003) {
                    // hurtServer returns false when the hit does not land, for example during
                    // post-hit invulnerability, so the bleed roll only follows damage actually
                    // taken.
                    if (entity.hurtServer(sl, level.damageSources().cactus(), 1.5f) && sl.getRandom().nextInt(3) == 0) {
                        BleedingEffect.wound(living, null, 60);  // one cut in three bleeds
                    }
                }
            }
        } else if (kind == Kind.WHISPERING_LILY) {
            // Lily and orchid contacts are forwarded on both client and server, since no side
            // check wraps these calls.
            GardenTouch.touched(level, pos, entity,
                    GardenTouch.Kind.LILY);
        } else if (kind == Kind.GHOST_ORCHID) {
            GardenTouch.touched(level, pos, entity,
                    GardenTouch.Kind.ORCHID);
        } else if (kind == Kind.CORPSE_BLOOM && level instanceof ServerLevel sl
                && living instanceof Player p && !p.getAbilities().instabuild
                && !p.hasEffect(MobEffects.NAUSEA)) {
            // The smell: a short bout of nausea and hunger, not reapplied while
            // the nausea lasts. Creative players are exempt.
            p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 160, 0));
            // Nausea lasts 160 ticks and hunger 200; because players who already have nausea are
            // skipped, both effects are applied again only after the nausea has ended.
            p.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 0));
            // Fourteen dust particles are sent from the server in a small cloud over the flower,
            // so nearby players see the smell too.
            sl.sendParticles(new DustParticleOptions(0x5e6b2c, 1.6f),
                    pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, 14, 0.4, 0.25, 0.4, 0.0);
            sl.playSound(null, pos, ModRegistry.CORPSE_BLOOM_FLIES.get(), SoundSource.BLOCKS,
                    0.9f, 0.8f + sl.getRandom().nextFloat() * 0.2f);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The same offset used for the hitbox is added here; cy stays at the block's base, and
        // each species adds its own height.
        Vec3 off = state.getOffset(pos);
        double cx = pos.getX() + 0.5 + off.x;
        double cy = pos.getY();
        double cz = pos.getZ() + 0.5 + off.z;
        switch (kind) {
            case BLOODTHORN -> {
                // rarely, a drop falls from the thorns
                if (random.nextInt(14) == 0)
                    level.addParticle(ModRegistry.BLOOD_DROP.get(),
                            cx + (random.nextDouble() - 0.5) * 0.6, cy + 0.3 + random.nextDouble() * 0.45,
                            cz + (random.nextDouble() - 0.5) * 0.6, 0, -0.01, 0);
            }
            case WHISPERING_LILY -> {
                // Wisps rise from about 0.78 above the base one tick in four; the whisper needs a
                // one-in-fifty roll and a player within 6 blocks.
                if (random.nextInt(4) == 0)
                    level.addParticle(ModRegistry.GARDEN_WISP.get(),
                            cx + (random.nextDouble() - 0.5) * 0.2, cy + 0.78,
                            cz + (random.nextDouble() - 0.5) * 0.2, 0, 0.01, 0);
                if (random.nextInt(50) == 0 && level.getNearestPlayer(cx, cy, cz, 6, false) != null) {
                    level.playLocalSound(cx, cy + 0.7, cz, ModRegistry.LILY_WHISPER.get(),
                            SoundSource.BLOCKS, 0.55f, 0.85f + random.nextFloat() * 0.3f, false);
                }
            }
            case CORPSE_BLOOM -> {
                // Flies appear one tick in three and dust one in four, but the buzz only one in
                // ninety.
                if (random.nextInt(3) == 0)
                    level.addParticle(ModRegistry.CARRION_FLY.get(),
                            cx, cy + 0.35 + random.nextDouble() * 0.3, cz, 0, 0, 0);
                if (random.nextInt(4) == 0)
                    level.addParticle(new DustParticleOptions(0x4f5a24, 0.9f),
                            cx + (random.nextDouble() - 0.5) * 0.5, cy + 0.3,
                            cz + (random.nextDouble() - 0.5) * 0.5, 0, 0.02, 0);
                // an occasional buzz of flies
                if (random.nextInt(90) == 0)
                    level.playLocalSound(cx, cy + 0.3, cz, ModRegistry.CORPSE_BLOOM_FLIES.get(),
                            SoundSource.BLOCKS, 0.45f, 0.9f + random.nextFloat() * 0.2f, false);
            }
            case GHOST_ORCHID -> {
                // Orchid wisps appear one tick in three, between 0.5 and 0.8 above the base, and
                // rise more slowly than lily wisps.
                if (random.nextInt(3) == 0)
                    level.addParticle(ModRegistry.GARDEN_WISP.get(),
                            cx + (random.nextDouble() - 0.5) * 0.35, cy + 0.5 + random.nextDouble() * 0.3,
                            cz + (random.nextDouble() - 0.5) * 0.35, 0, 0.006, 0);
            }
        }
    }
}
