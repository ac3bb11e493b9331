// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override protected boolean isEmpty() { return true; }
        @Override public boolean isSource(FluidState state) { return false; }
        @Override public int getAmount(FluidState state) { return 0; }
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
        @Override protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) { return true; }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Vanilla(true, false)), WATER = register("water", new Vanilla(true, true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Vanilla(false, false)), LAVA = register("lava", new Vanilla(false, true));

    private Fluids() {}

    private static <T extends Fluid> T register(String id, T fluid) { return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid); }

    private static final class Vanilla extends FlowingFluid {
        private final boolean water, source;

        Vanilla(boolean water, boolean source) { this.water = water; this.source = source; }

        @Override protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }
        @Override public Fluid getFlowing() { return water ? FLOWING_WATER : FLOWING_LAVA; }
        @Override public Fluid getSource() { return water ? WATER : LAVA; }
        @Override public boolean isSource(FluidState state) { return source; }
        @Override public int getAmount(FluidState state) { return source ? 8 : state.getValue(LEVEL); }
        /**
         * Lava keeps 30, 2 and 2 in every dimension here, while the real lava uses 10, 4 and 1 in
         * ultrawarm ones.
         */
        @Override public int getTickDelay(LevelReader level) { return water ? 5 : 30; }
        @Override protected boolean canConvertToSource(ServerLevel level) { return water; }
        /**
         * Empty here, while the real water drops the items of the block it replaces.
         */
        @Override protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {}
        @Override protected int getSlopeFindDistance(LevelReader level) { return water ? 4 : 2; }
        @Override protected int getDropOff(LevelReader level) { return water ? 1 : 2; }
        /**
         * Always false, so these fluids never give way, unlike the real water (replaced by other
         * fluids flowing down into it) and lava (replaced by water when high enough).
         */
        @Override protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) { return false; }
        @Override protected BlockState createLegacyBlock(FluidState state) {
            return (water ? Blocks.WATER : Blocks.LAVA).defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
        }
    }
}
