// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.Crackiness;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }
    private int attackAnimationTick, offerFlowerTick;
    public int getAttackAnimationTick() { return attackAnimationTick; }
    public int getOfferFlowerTick() { return offerFlowerTick; }
    public Crackiness.Level getCrackiness() { return Crackiness.byFraction(getHealth() / getMaxHealth()); }
}
