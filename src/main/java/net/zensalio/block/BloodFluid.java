/*
 * Defines blood as a flowing fluid, with an abstract base and nested source and flowing variants.
 * The base links both variants to their registered counterparts and bucket and sets the flow
 * tuning. Each variant only says whether it is a source and how much fluid it holds.
 * createLegacyBlock turns any fluid state into the registered blood block with a matching LEVEL.
 */
package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.zensalio.ModRegistry;

/** Blood as a fluid: thick, slow and short-running like lava, and it never makes new sources. */
public abstract class BloodFluid extends FlowingFluid {

    @Override
    public Fluid getFlowing() {
        return ModRegistry.FLOWING_BLOOD.get();
    }

    @Override
    public Fluid getSource() {
        return ModRegistry.BLOOD.get();
    }

    @Override
    public Item getBucket() {
        return ModRegistry.BLOOD_BUCKET.get();
    }

    @Override
    protected boolean canConvertToSource(ServerLevel level) {
        // Two sources beside each other never fill the gap between them with a new source.
        return false;
    }

    @Override
    protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {
        // When blood flows into a block, that block's drops are spilled, including its block
        // entity's when it has one.
        Block.dropResources(state, level, pos, state.hasBlockEntity() ? level.getBlockEntity(pos) : null);
    }

    @Override
    protected int getSlopeFindDistance(LevelReader level) {
        // Flowing blood looks at most 2 blocks sideways for a drop to flow towards.
        return 2;
    }

    @Override
    protected int getDropOff(LevelReader level) {
        // Each sideways step loses 2 levels: a source's neighbour gets 8 - 2 = 6, then 4, then 2,
        // then nothing, so blood runs three blocks out on flat ground.
        return 2;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        // Blood updates its flow every 20 ticks.
        return 20;
    }

    @Override
    protected float getExplosionResistance() {
        return 100.0f;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // getLegacyLevel turns the fluid's amount and falling flag into the LiquidBlock LEVEL
        // value the placed blood block stores.
        return ModRegistry.BLOOD_BLOCK.get().defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    @Override
    public boolean isSame(Fluid fluid) {
        // Matching both variants makes source and flowing blood treat each other as one fluid when
        // merging and spreading.
        return fluid == getSource() || fluid == getFlowing();
    }

    @Override
    protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction dir) {
        // Another fluid can displace blood only when it flows down into it, and never when that
        // fluid is blood itself.
        return dir == Direction.DOWN && !isSame(fluid);
    }

    /** A full block of blood. */
    public static class Source extends BloodFluid {
        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            // A source reports the full amount of 8.
            return 8;
        }
    }

    /** Blood running off a source, thinning by LEVEL. */
    public static class Flowing extends BloodFluid {
        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // LEVEL exists only on flowing states; the base builder supplies the rest, such as the
            // falling flag.
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            // The amount is read straight from LEVEL, so it is whatever the spread set, here 6, 4
            // or 2.
            return state.getValue(LEVEL);
        }
    }
}
