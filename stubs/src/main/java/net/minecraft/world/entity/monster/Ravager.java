// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Ravager extends Monster {
    public Ravager(EntityType<? extends Ravager> type, Level level) { super(type, level); }
    private int attackTick, stunnedTick, roarTick;
    public int getAttackTick() { return attackTick; }
    public int getStunnedTick() { return stunnedTick; }
    public int getRoarTick() { return roarTick; }
}
