// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.fish;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class TropicalFish extends PathfinderMob {
    public TropicalFish(EntityType<? extends TropicalFish> type, Level level) { super(type, level); }
    /**
     * The pattern and both colours are fixed at KOB and white in this stub, while Minecraft reads
     * them from the fish's synced variant data.
     */
    private Pattern pattern = Pattern.KOB;
    private DyeColor baseColor = DyeColor.WHITE, patternColor = DyeColor.WHITE;
    public Pattern getPattern() { return pattern; }
    public DyeColor getBaseColor() { return baseColor; }
    public DyeColor getPatternColor() { return patternColor; }
    public enum Base { SMALL, LARGE }
    public enum Pattern {
        KOB(Base.SMALL), SUNSTREAK(Base.SMALL), SNOOPER(Base.SMALL), DASHER(Base.SMALL), BRINELY(Base.SMALL), SPOTTY(Base.SMALL),
        FLOPPER(Base.LARGE), STRIPEY(Base.LARGE), GLITTER(Base.LARGE), BLOCKFISH(Base.LARGE), BETTY(Base.LARGE), CLAYFISH(Base.LARGE);
        private final Base base;
        Pattern(Base base) { this.base = base; }
        public Base base() { return base; }
        public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
}
