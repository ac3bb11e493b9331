// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Parrot extends TamableAnimal {
    public Parrot(EntityType<? extends Parrot> type, Level level) { super(type, level); }
    public float flap, flapSpeed, oFlapSpeed, oFlap;
    private Variant variant = Variant.RED_BLUE;
    public Variant getVariant() { return variant; }
    public boolean isFlying() { return !onGround(); }
    public boolean isPartyParrot() { return false; }
    public enum Variant {
        RED_BLUE, BLUE, GREEN, YELLOW_BLUE, GRAY;
        public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
}
