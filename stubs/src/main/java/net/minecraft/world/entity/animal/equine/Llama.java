// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Llama extends AbstractChestedHorse {
    public Llama(EntityType<? extends Llama> type, Level level) { super(type, level); }
    private Variant variant = Variant.CREAMY;
    public Variant getVariant() { return variant; }
    public boolean isTraderLlama() { return false; }
    public enum Variant { CREAMY, WHITE, BROWN, GRAY }
}
