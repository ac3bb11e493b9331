// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Axolotl extends Animal {
    public Axolotl(EntityType<? extends Axolotl> type, Level level) { super(type, level); }
    public final BinaryAnimator playingDeadAnimator = new BinaryAnimator(), inWaterAnimator = new BinaryAnimator(), onGroundAnimator = new BinaryAnimator();
    private Variant variant = Variant.LUCY;
    public Variant getVariant() { return variant; }
    public enum Variant {
        LUCY, WILD, GOLD, CYAN, BLUE;
        public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
    /** A factor that eases between 0 and 1 as a state turns on or off. */
    public static final class BinaryAnimator {
        private float factor, factorO;
        public float getFactor(float partialTick) { return factorO + (factor - factorO) * partialTick; }
    }
}
