// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor COLOR_BLACK = new MapColor(1);
    public static final MapColor COLOR_BLUE = new MapColor(2);
    public static final MapColor COLOR_BROWN = new MapColor(3);
    public static final MapColor COLOR_GRAY = new MapColor(4);
    public static final MapColor COLOR_GREEN = new MapColor(5);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(6);
    public static final MapColor COLOR_LIGHT_GREEN = new MapColor(7);
    public static final MapColor COLOR_ORANGE = new MapColor(8);
    public static final MapColor COLOR_PINK = new MapColor(9);
    public static final MapColor COLOR_PURPLE = new MapColor(10);
    public static final MapColor COLOR_RED = new MapColor(11);
    public static final MapColor CRIMSON_HYPHAE = new MapColor(12);
    public static final MapColor CRIMSON_NYLIUM = new MapColor(13);
    public static final MapColor CRIMSON_STEM = new MapColor(14);
    public static final MapColor DEEPSLATE = new MapColor(15);
    public static final MapColor DIRT = new MapColor(16);
    public static final MapColor METAL = new MapColor(17);
    public static final MapColor PLANT = new MapColor(18);
    public static final MapColor QUARTZ = new MapColor(19);
    public static final MapColor SAND = new MapColor(20);
    public static final MapColor SNOW = new MapColor(21);
    public static final MapColor STONE = new MapColor(22);
    public static final MapColor TERRACOTTA_BLUE = new MapColor(23);
    public static final MapColor TERRACOTTA_BROWN = new MapColor(24);
    public static final MapColor TERRACOTTA_GRAY = new MapColor(25);
    public static final MapColor TERRACOTTA_LIGHT_GRAY = new MapColor(26);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(27);
    public static final MapColor TERRACOTTA_PINK = new MapColor(28);
    public static final MapColor TERRACOTTA_RED = new MapColor(29);
    public static final MapColor TERRACOTTA_WHITE = new MapColor(30);
    public static final MapColor WOOD = new MapColor(31);

    public final int id;

    private MapColor(int id) { this.id = id; }
}
