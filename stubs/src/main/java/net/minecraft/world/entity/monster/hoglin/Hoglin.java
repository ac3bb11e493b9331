// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements HoglinBase {
    public Hoglin(EntityType<? extends Hoglin> type, Level level) { super(type, level); }
    private int attackAnimationRemainingTicks;
    public boolean isConverting() { return false; }
    @Override public int getAttackAnimationRemainingTicks() { return attackAnimationRemainingTicks; }
}
