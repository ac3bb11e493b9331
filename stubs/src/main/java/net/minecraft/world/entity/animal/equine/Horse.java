// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) { super(type, level); }
    private Variant variant = Variant.WHITE;
    private Markings markings = Markings.NONE;
    public Variant getVariant() { return variant; }
    public Markings getMarkings() { return markings; }
    public enum Variant { WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN }
    public enum Markings { NONE, WHITE, WHITE_FIELD, WHITE_DOTS, BLACK_DOTS }
}
