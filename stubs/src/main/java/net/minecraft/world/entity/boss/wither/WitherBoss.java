// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) { super(type, level); }
    private final float[] xRotHeads = new float[2], yRotHeads = new float[2];
    private int invulnerableTicks;
    public int getInvulnerableTicks() { return invulnerableTicks; }
    public float[] getHeadYRots() { return yRotHeads; }
    public float[] getHeadXRots() { return xRotHeads; }
    public boolean isPowered() { return getHealth() <= getMaxHealth() / 2.0f; }
}
