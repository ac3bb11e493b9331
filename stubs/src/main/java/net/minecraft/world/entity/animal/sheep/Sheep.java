// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }
    private boolean sheared;
    private DyeColor color = DyeColor.WHITE;
    public float getHeadEatPositionScale(float partialTick) { return 0.0f; }
    public float getHeadEatAngleScale(float partialTick) { return getXRot() * (float) (Math.PI / 180); }
    public boolean isSheared() { return sheared; }
    public DyeColor getColor() { return color; }
}
