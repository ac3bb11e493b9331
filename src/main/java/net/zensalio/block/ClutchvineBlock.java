/*
 * A hanging vine column. Each segment survives only under another vine, leaves, or a sturdy or
 * centre-supporting face. Each also carries a TIP flag that is true when the block below is not
 * vine. Only tips random-tick, and a tip grows one segment downward when two blocks of air lie
 * beneath it and the column is below the length limit. updateShape keeps TIP in sync and turns
 * unsupported segments into air, and that repeats down the column. Living entities other than
 * GardenKin, spectators and flying players are slowed while inside it.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One hanging vine segment — anchors beneath leaves or sturdy faces (like a cave vine), grows
 *  downward from its tip up to a length limit, and slows living things that move into it. */
public class ClutchvineBlock extends Block {
    public static final BooleanProperty TIP = BooleanProperty.create("tip");
    /**
     * A centred column 10 pixels wide, spanning the full block height.
     */
    private static final VoxelShape SHAPE = Block.column(10, 0, 16);
    /**
     * Growth never makes a column longer than this many segments.
     */
    private static final int LONGEST = 6;

    public ClutchvineBlock(Properties props) {
        super(props);
        // A lone block has no vine below it, so it starts as a tip.
        registerDefaultState(stateDefinition.any().setValue(TIP, true));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(TIP);
    }

    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        BlockState up = level.getBlockState(above);
        // Any one of the four supports is enough.
        return up.is(this) || up.is(BlockTags.LEAVES)
                || up.isFaceSturdy(level, above, Direction.DOWN)
                || net.minecraft.world.level.block.Block.canSupportCenter(level, above, Direction.DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState below = ctx.getLevel().getBlockState(ctx.getClickedPos().below());
        // Placing a segment above existing vine makes it a non-tip straight away.
        return defaultBlockState().setValue(TIP, !below.is(this));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction dir, BlockPos other, BlockState otherState,
                                     RandomSource random) {
        // When the block above changes and support is lost, this segment becomes air. The segment
        // below then fails the same check.
        if (dir == Direction.UP && !canSurvive(state, level, pos)) return Blocks.AIR.defaultBlockState();
        // When the block below changes, TIP is recomputed; if the segment below disappears, this
        // one becomes a ticking tip again.
        if (dir == Direction.DOWN) return state.setValue(TIP, !otherState.is(this));
        return super.updateShape(state, level, ticks, pos, dir, other, otherState, random);
    }

    @Override protected boolean isRandomlyTicking(BlockState state) { return state.getValue(TIP); }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only about one tick in 14 tries to grow.
        if (random.nextInt(14) != 0) return;
        // Needing two air blocks means the new tip still has air beneath it.
        if (level.getBlockState(pos.below()).isAir() && level.getBlockState(pos.below(2)).isAir()) {
            // len counts this tip plus the vine segments directly above. Example: with four
            // segments above, len ends at 5, which is under 6, so the column grows from 5 to 6
            // segments. With five segments above, len ends at 6 and growth stops.
            int len = 1;
            while (len <= LONGEST && level.getBlockState(pos.above(len)).is(this)) len++;
            if (len < LONGEST) {
                // The old tip loses TIP before the new segment goes below it. The UPDATE_ALL
                // placement then triggers a DOWN update on this block as well.
                level.setBlock(pos, state.setValue(TIP, false), Block.UPDATE_CLIENTS);
                level.setBlock(pos.below(), defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier applier, boolean first) {
        // Spectators, players in flight and GardenKin pass through without being slowed.
        if (entity instanceof LivingEntity && !net.zensalio.entity.GardenKin.is(entity)
                && !entity.isSpectator()
                && !(entity instanceof Player p && p.getAbilities().flying)) {
            // grab — slow the entity while it is inside the vine
            entity.makeStuckInBlock(state, new Vec3(0.45D, 0.6D, 0.45D));
            // The grab sound plays on roughly one call in 24, at a pitch between 0.85 and 1.15.
            if (level instanceof ServerLevel s && s.getRandom().nextInt(24) == 0) {
                s.playSound(null, pos, net.zensalio.ModRegistry.CLUTCHVINE_GRAB.get(), SoundSource.BLOCKS, 0.7F,
                        0.85F + s.getRandom().nextFloat() * 0.3F);
            }
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only tips drip honey, about one frame in 30, from the middle 0.4 of the block near its
        // bottom.
        if (!state.getValue(TIP)) return;
        if (random.nextInt(30) == 0) {
            level.addParticle(ParticleTypes.DRIPPING_HONEY,
                    pos.getX() + 0.3D + random.nextDouble() * 0.4D, pos.getY() + 0.05D,
                    pos.getZ() + 0.3D + random.nextDouble() * 0.4D, 0, 0, 0);
        }
    }
}
