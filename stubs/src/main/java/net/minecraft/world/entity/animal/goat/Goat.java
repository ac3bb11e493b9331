// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.goat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Goat extends Animal {
    public Goat(EntityType<? extends Goat> type, Level level) { super(type, level); }
    private boolean leftHorn = true, rightHorn = true;
    public boolean hasLeftHorn() { return leftHorn; }
    public boolean hasRightHorn() { return rightHorn; }
    public float getRammingXHeadRot() { return 0.0f; }
}
