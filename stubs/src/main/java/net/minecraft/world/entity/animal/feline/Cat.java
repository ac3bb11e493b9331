// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.world.item.DyeColor;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) { super(type, level); }
    private Holder<CatVariant> variant;
    private DyeColor collarColor = DyeColor.RED;
    public Holder<CatVariant> getVariant() { return variant; }
    public float getLieDownAmount(float partialTick) { return 0.0f; }
    public float getLieDownAmountTail(float partialTick) { return 0.0f; }
    public DyeColor getCollarColor() { return collarColor; }
}
