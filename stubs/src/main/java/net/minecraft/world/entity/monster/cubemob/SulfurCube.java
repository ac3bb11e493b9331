// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SulfurCube extends AbstractCubeMob {
    public SulfurCube(EntityType<? extends SulfurCube> type, Level level) { super(type, level); }
    private int fuse = -1;
    public boolean isPrimed() { return fuse >= 0; }
    public int getFuse() { return fuse; }
}
