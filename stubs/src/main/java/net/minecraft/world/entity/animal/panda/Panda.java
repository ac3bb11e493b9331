// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.panda;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Panda extends Animal {
    public Panda(EntityType<? extends Panda> type, Level level) { super(type, level); }
    public int rollCounter;
    private Gene gene = Gene.NORMAL;
    private int unhappyCounter, sneezeCounter;
    private boolean eating, sneezing, sitting;
    public Gene getVariant() { return gene; }
    public boolean isEating() { return eating; }
    public boolean isSneezing() { return sneezing; }
    public int getUnhappyCounter() { return unhappyCounter; }
    public int getSneezeCounter() { return sneezeCounter; }
    public boolean isScared() { return false; }
    public boolean isSitting() { return sitting; }
    /**
     * These amount getters ignore partialTick and return fixed 0 or 1 values, while Minecraft's
     * Panda interpolates them between ticks.
     */
    public float getSitAmount(float partialTick) { return sitting ? 1.0f : 0.0f; }
    public float getLieOnBackAmount(float partialTick) { return 0.0f; }
    public float getRollAmount(float partialTick) { return 0.0f; }
    public enum Gene { NORMAL, LAZY, WORRIED, PLAYFUL, BROWN, WEAK, AGGRESSIVE }
}
