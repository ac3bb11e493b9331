// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class OpenDoorGoal extends DoorInteractGoal {
    private final boolean closeDoor;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) { super(mob); this.closeDoor = closeDoor; }

    @Override public boolean canContinueToUse() { return closeDoor && forgetTime > 0; }
    @Override public void start() { forgetTime = 20; setOpen(true); }
    @Override public void stop() { setOpen(false); }
    @Override public void tick() { forgetTime--; }
}
