// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface ScheduledTickAccess {
    ScheduledTicks<Block> getBlockTicks();
    ScheduledTicks<Fluid> getFluidTicks();

    default void scheduleTick(BlockPos pos, Block block, int delay) { getBlockTicks().schedule(pos, block, delay); }
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) { getFluidTicks().schedule(pos, fluid, delay); }
}
