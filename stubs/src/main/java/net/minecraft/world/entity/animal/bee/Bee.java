// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Bee extends Animal {
    public Bee(EntityType<? extends Bee> type, Level level) { super(type, level); }
    private boolean nectar, stung;
    public boolean hasNectar() { return nectar; }
    public boolean hasStung() { return stung; }
    public boolean isAngry() { return getTarget() != null; }
    public float getRollAmount(float partialTick) { return 0.0f; }
}
