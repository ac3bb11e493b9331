// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.hoglin.HoglinBase;
import net.minecraft.world.level.Level;

public class Zoglin extends Monster implements HoglinBase {
    private int attackAnimationRemainingTicks;

    public Zoglin(EntityType<? extends Zoglin> type, Level level) { super(type, level); }
    @Override public int getAttackAnimationRemainingTicks() { return attackAnimationRemainingTicks; }
}
