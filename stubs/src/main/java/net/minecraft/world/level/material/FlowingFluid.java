// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.material;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A fluid with a source and a flowing form that spreads on its fluid ticks. */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    public abstract Fluid getFlowing();
    public abstract Fluid getSource();
    protected abstract boolean canConvertToSource(ServerLevel level);
    protected abstract void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state);
    protected abstract int getSlopeFindDistance(LevelReader level);
    protected abstract int getDropOff(LevelReader level);

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) { builder.add(FALLING); }

    public FluidState getFlowing(int amount, boolean falling) { return getFlowing().defaultFluidState().setValue(LEVEL, amount).setValue(FALLING, falling); }
    public FluidState getSource(boolean falling) { return getSource().defaultFluidState().setValue(FALLING, falling); }

    protected static int getLegacyLevel(FluidState state) {
        return state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
    }

    /** A flow takes the state its neighbours give it (air if none feeds it); then the fluid runs down, or else to the sides. */
    @Override
    protected void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
        if (!fluidState.isSource()) {
            FluidState next = getNewLiquid(level, pos);
            if (next != fluidState) level.setBlock(pos, next.createLegacyBlock(), Block.UPDATE_ALL);
            if (next.isEmpty()) return;
            fluidState = next;
        }
        BlockPos below = pos.below();
        if (canSpreadTo(level, below, Direction.DOWN)) spreadTo(level, below, getFlowing(8, true));
        else if (fluidState.isSource() || !isOpen(level, below)) spreadToSides(level, pos, fluidState.getAmount() - getDropOff(level));
    }

    /** What a flow becomes: a source beside two sources over solid ground or a source, if the fluid converts; falling under its own fluid; else the highest side less the drop-off, or empty. */
    private FluidState getNewLiquid(ServerLevel level, BlockPos pos) {
        int best = 0, sources = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            FluidState n = level.getFluidState(pos.relative(d));
            if (!isSame(n.getType())) continue;
            if (n.isSource()) sources++;
            best = Math.max(best, n.getAmount());
        }
        FluidState under = level.getFluidState(pos.below());
        if (sources >= 2 && canConvertToSource(level) && (level.getBlockState(pos.below()).isSolid() || isSame(under.getType()) && under.isSource())) return getSource(false);
        if (isSame(level.getFluidState(pos.above()).getType())) return getFlowing(8, true);
        int amount = best - getDropOff(level);
        return amount > 0 ? getFlowing(amount, false) : Fluids.EMPTY.defaultFluidState();
    }

    /** Runs to the open sides with the amount, only toward the nearest way down when one lies within the slope-find distance. */
    private void spreadToSides(ServerLevel level, BlockPos pos, int amount) {
        if (amount <= 0) return;
        Map<Direction, Integer> costs = new EnumMap<>(Direction.class);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(d);
            if (isOpen(level, side)) costs.put(d, isOpen(level, side.below()) ? 0 : slopeDistance(level, side, 1, d.getOpposite()));
        }
        int least = costs.values().stream().min(Integer::compare).orElse(0);
        costs.forEach((d, cost) -> { if (cost == least && canSpreadTo(level, pos.relative(d), d)) spreadTo(level, pos.relative(d), getFlowing(amount, false)); });
    }

    /** Steps from pos to the nearest way down, not going back the way it came, up to the slope-find distance (1000 if none). */
    private int slopeDistance(LevelReader level, BlockPos pos, int depth, Direction from) {
        int least = 1000;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            if (d == from || !isOpen(level, n)) continue;
            if (isOpen(level, n.below())) return depth;
            if (depth < getSlopeFindDistance(level)) least = Math.min(least, slopeDistance(level, n, depth + 1, d.getOpposite()));
        }
        return least;
    }

    /** Whether a flow of this fluid could stand at pos: the block lets fluid in and holds no source of it. */
    private boolean isOpen(BlockGetter level, BlockPos pos) {
        FluidState f = level.getFluidState(pos);
        return !level.getBlockState(pos).blocksMotion() && !(isSame(f.getType()) && f.isSource());
    }

    /** Whether the fluid may run into pos from that side: the block lets fluid in and the fluid there gives way to it. */
    private boolean canSpreadTo(BlockGetter level, BlockPos pos, Direction direction) {
        BlockState s = level.getBlockState(pos);
        FluidState f = s.getFluidState();
        return !s.blocksMotion() && f.getType().canBeReplacedWith(f, level, pos, this, direction);
    }

    /** Sets the fluid's block at pos, after beforeDestroyingBlock for what stood there. */
    private void spreadTo(ServerLevel level, BlockPos pos, FluidState state) {
        BlockState old = level.getBlockState(pos);
        if (!old.isAir()) beforeDestroyingBlock(level, pos, old);
        level.setBlock(pos, state.createLegacyBlock(), Block.UPDATE_ALL);
    }
}
