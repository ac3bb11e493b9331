// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AbstractCubeMob extends Mob {
    public float squish, oSquish;
    private int size = 1;

    public AbstractCubeMob(EntityType<? extends AbstractCubeMob> type, Level level) { super(type, level); }
    public int getSize() { return size; }
}
