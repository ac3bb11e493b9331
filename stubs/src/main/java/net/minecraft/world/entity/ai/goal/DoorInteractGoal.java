// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A goal about a door the mob is standing in or walking into. */
public abstract class DoorInteractGoal extends Goal {
    protected final Mob mob;
    protected BlockPos doorPos = BlockPos.ZERO;
    protected boolean hasDoor;

    protected DoorInteractGoal(Mob mob) { this.mob = mob; }

    protected boolean isOpen() { BlockState s = mob.level().getBlockState(doorPos); return s.getBlock() instanceof DoorBlock && s.getValue(DoorBlock.OPEN); }
    protected void setOpen(boolean open) {
        BlockState s = mob.level().getBlockState(doorPos);
        if (s.getBlock() instanceof DoorBlock && s.getValue(DoorBlock.OPEN) != open) mob.level().setBlock(doorPos, s.setValue(DoorBlock.OPEN, open), 10);
    }

    @Override
    public boolean canUse() {
        if (!mob.horizontalCollision) return false;
        BlockPos at = mob.blockPosition();
        for (BlockPos p : new BlockPos[] {at, at.relative(mob.getDirection())}) {
            if (mob.level().getBlockState(p).getBlock() instanceof DoorBlock) { doorPos = p; hasDoor = true; return true; }
        }
        return false;
    }
}
