// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.fox;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    public Fox(EntityType<? extends Fox> type, Level level) { super(type, level); }
    private Variant variant = Variant.RED;
    private boolean sitting, pouncing, faceplanted;
    public Variant getVariant() { return variant; }
    public boolean isSitting() { return sitting; }
    public boolean isPouncing() { return pouncing; }
    public boolean isFaceplanted() { return faceplanted; }
    public float getCrouchAmount(float partialTick) { return 0.0f; }
    public float getHeadRollAngle(float partialTick) { return 0.0f; }
    public enum Variant { RED, SNOW }
}
