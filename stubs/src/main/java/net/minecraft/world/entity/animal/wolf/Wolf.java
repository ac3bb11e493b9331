// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }
    private DyeColor collarColor = DyeColor.RED;
    private boolean angry;
    public boolean isAngry() { return angry || getTarget() != null; }
    public float getShakeAnim(float partialTick) { return 0.0f; }
    public float getHeadRollAngle(float partialTick) { return 0.0f; }
    public float getTailAngle() { return isAngry() ? 1.5393804f : (float) Math.PI / 5.0f; }
    public float getWetShade(float partialTick) { return 1.0f; }
    public DyeColor getCollarColor() { return collarColor; }
}
