// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.block;

/** The sounds a block makes; each named type is one shared instance (compared by identity). */
public class SoundType {
    public static final SoundType AMETHYST = new SoundType(1.0F);
    public static final SoundType AMETHYST_CLUSTER = new SoundType(1.0F);
    public static final SoundType ANVIL = new SoundType(1.0F);
    public static final SoundType BAMBOO_WOOD = new SoundType(1.0F);
    public static final SoundType BASALT = new SoundType(1.0F);
    public static final SoundType BIG_DRIPLEAF = new SoundType(1.0F);
    public static final SoundType BONE_BLOCK = new SoundType(1.0F);
    public static final SoundType CALCITE = new SoundType(1.0F);
    public static final SoundType CHAIN = new SoundType(1.0F);
    public static final SoundType CHERRY_WOOD = new SoundType(1.0F);
    public static final SoundType COPPER = new SoundType(1.0F);
    public static final SoundType DECORATED_POT = new SoundType(1.0F);
    public static final SoundType DEEPSLATE = new SoundType(1.0F);
    public static final SoundType DEEPSLATE_BRICKS = new SoundType(1.0F);
    public static final SoundType DEEPSLATE_TILES = new SoundType(1.0F);
    public static final SoundType DRIPSTONE_BLOCK = new SoundType(1.0F);
    public static final SoundType EMPTY = new SoundType(1.0F);
    public static final SoundType GLASS = new SoundType(1.0F);
    public static final SoundType GRASS = new SoundType(1.0F);
    public static final SoundType GRAVEL = new SoundType(1.0F);
    public static final SoundType HANGING_ROOTS = new SoundType(1.0F);
    public static final SoundType HONEY_BLOCK = new SoundType(1.0F);
    public static final SoundType IRON = new SoundType(1.0F);
    public static final SoundType LANTERN = new SoundType(1.0F);
    public static final SoundType LODESTONE = new SoundType(1.0F);
    public static final SoundType METAL = new SoundType(1.0F);
    public static final SoundType MOSS = new SoundType(1.0F);
    public static final SoundType MOSS_CARPET = new SoundType(1.0F);
    public static final SoundType MUD = new SoundType(1.0F);
    public static final SoundType MUD_BRICKS = new SoundType(1.0F);
    public static final SoundType NETHERITE_BLOCK = new SoundType(1.0F);
    public static final SoundType NETHER_BRICKS = new SoundType(1.0F);
    public static final SoundType NETHER_WOOD = new SoundType(1.0F);
    public static final SoundType NYLIUM = new SoundType(1.0F);
    public static final SoundType PACKED_MUD = new SoundType(1.0F);
    public static final SoundType POLISHED_DEEPSLATE = new SoundType(1.0F);
    public static final SoundType POWDER_SNOW = new SoundType(1.0F);
    public static final SoundType ROOTED_DIRT = new SoundType(1.0F);
    public static final SoundType ROOTS = new SoundType(1.0F);
    public static final SoundType SAND = new SoundType(1.0F);
    public static final SoundType SCAFFOLDING = new SoundType(1.0F);
    public static final SoundType SLIME_BLOCK = new SoundType(1.0F);
    public static final SoundType SNOW = new SoundType(1.0F);
    public static final SoundType SOUL_SAND = new SoundType(1.0F);
    public static final SoundType SOUL_SOIL = new SoundType(1.0F);
    public static final SoundType SPORE_BLOSSOM = new SoundType(1.0F);
    public static final SoundType STEM = new SoundType(1.0F);
    public static final SoundType STONE = new SoundType(1.0F);
    public static final SoundType SWEET_BERRY_BUSH = new SoundType(1.0F);
    public static final SoundType TUFF = new SoundType(1.0F);
    public static final SoundType VINE = new SoundType(1.0F);
    public static final SoundType WEEPING_VINES = new SoundType(1.0F);
    public static final SoundType WET_GRASS = new SoundType(1.0F);
    public static final SoundType WOOD = new SoundType(1.0F);
    public static final SoundType WOOL = new SoundType(1.0F);

    private final float volume;

    public SoundType(float volume) { this.volume = volume; }
}
