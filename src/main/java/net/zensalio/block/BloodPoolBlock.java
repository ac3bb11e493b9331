/*
 * A pool block whose DEEP flag chooses between a one-pixel puddle and a 14-pixel basin. Only deep
 * pools tick at random. A tick flood-fills from that pool through face-adjacent deep pools and
 * turns them all into the blood block. A basin of 30 or more over a certain deepslate layout also
 * gets one more blood block above its centre. Neighbouring pools of the same depth hide the sides
 * they share, and deep pools slow living things and drip particles on the client.
 */
package net.zensalio.block;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;

/** A shallow blood puddle, or a deep basin that turns to blood. */
public class BloodPoolBlock extends Block {

    /**
     * The default state is false, the shallow puddle.
     */
    public static final BooleanProperty DEEP = BooleanProperty.create("deep");
    /**
     * Block.column arguments are width, bottom and top in pixels: full width and 1 pixel high
     * here, full width and 14 pixels high for BASIN.
     */
    private static final VoxelShape PUDDLE = column(16, 0, 1);
    private static final VoxelShape BASIN = column(16, 0, 14);

    public BloodPoolBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(DEEP, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(DEEP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter l, BlockPos p, CollisionContext c) {
        return state.getValue(DEEP) ? BASIN : PUDDLE;
    }

    // Living things wade slowly through a deep basin; the shallow puddle doesn't slow them.
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean stepInside) {
        // Scales movement to 0.75 horizontally and 0.85 vertically while the entity is inside a
        // deep pool.
        if (state.getValue(DEEP) && entity instanceof LivingEntity) {
            entity.makeStuckInBlock(state, new Vec3(0.75, 0.85, 0.75));
        }
    }

    /**
     * The top and bottom faces, and sides next to a pool of the other depth or any other block,
     * fall back to the default check.
     */
    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction face) {
        // Hide the side faces between neighbouring pools of the same depth.
        return face.getAxis().isHorizontal() && neighbor.is(this)
                && neighbor.getValue(DEEP) == state.getValue(DEEP)
                ? true : super.skipRendering(state, neighbor, face);
    }

    // Only deep pools tick; a tick turns the whole basin to blood.
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return state.getValue(DEEP);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
        if (state.getValue(DEEP)) liquefy(level, pos);
    }

    /** Turn the connected deep basin (up to 400 pools) to blood. A basin of 30 or more whose
     *  centre sits on chiseled deepslate under polished deepslate also gets a blood block
     *  four above its centre. */
    public static void liquefy(ServerLevel level, BlockPos start) {
        BlockState blood = ModRegistry.BLOOD_BLOCK.get().defaultBlockState();
            List<BlockPos> basin = new ArrayList<>();
            Set<BlockPos> seen = new HashSet<>();
            // A breadth-first search over all six face neighbours. seen queues each position at
            // most once. A position that isn't a deep pool is dropped without spreading from it,
            // so the fill stays inside one connected group of deep pools.
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start.immutable());
            seen.add(start.immutable());
            // Stops once 400 pools have been collected; any pools beyond that stay deep pools.
            while (!queue.isEmpty() && basin.size() < 400) {
                BlockPos p = queue.poll();
                BlockState s = level.getBlockState(p);
                if (!(s.getBlock() instanceof BloodPoolBlock) || !s.getValue(DEEP)) continue;
                basin.add(p);
                for (Direction d : Direction.values()) {
                    BlockPos n = p.relative(d);
                    if (seen.add(n)) queue.add(n);
                }
            }
            // If start itself isn't a deep pool, nothing spreads from it, the basin is empty and
            // nothing changes.
            if (basin.isEmpty()) return;
            // The coordinates are summed as long so the totals can't overflow while the loop turns
            // each pool into blood.
            long sx = 0, sz = 0;
            // basin.get(0) is always start, because a deep start is the first thing added. Its y
            // is used as the centre's height even if the basin also spans other levels.
            int y = basin.get(0).getY();
            for (BlockPos p : basin) {
                level.setBlock(p, blood, 3);
                sx += p.getX();
                sz += p.getZ();
            }
            if (basin.size() >= 30) {
                // The centre is the rounded mean of x and z. For 30 pools with x values 0 to 5,
                // five of each, the x sum is 75, 75/30 gives 2.5, and Math.round gives 3.
                BlockPos middle = new BlockPos(Math.round((float) sx / basin.size()), y,
                        Math.round((float) sz / basin.size()));
                // The centre position itself, at start's level, must be chiseled deepslate. A pool
                // there can't pass, since every pool was just turned to blood. Three above must be
                // polished deepslate and four above must be air, and that air block becomes blood.
                if (level.getBlockState(middle).is(Blocks.CHISELED_DEEPSLATE)
                        && level.getBlockState(middle.above(3)).is(Blocks.POLISHED_DEEPSLATE)
                        && level.getBlockState(middle.above(4)).isAir()) {
                    level.setBlock(middle.above(4), blood, 3);
                }
            }
    }

    // An occasional drip rising off a deep pool.
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        // A one in 18 chance per animate tick, from the middle 0.6 of the block near the basin's
        // top.
        if (state.getValue(DEEP) && rng.nextInt(18) == 0) {
            level.addParticle(ParticleTypes.DRIPPING_DRIPSTONE_LAVA,
                    pos.getX() + 0.2 + rng.nextDouble() * 0.6, pos.getY() + 0.9,
                    pos.getZ() + 0.2 + rng.nextDouble() * 0.6, 0, 0, 0);
        }
    }
}
