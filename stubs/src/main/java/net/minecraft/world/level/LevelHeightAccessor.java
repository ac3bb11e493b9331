// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int getMinY() { return -64; }
    default int getHeight() { return 384; }
    default int getMaxY() { return getMinY() + getHeight() - 1; }
    default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }
    default int getSectionsCount() { return getHeight() >> 4; }
    default int getMinSectionY() { return getMinY() >> 4; }
    default int getSectionYFromSectionIndex(int index) { return index + getMinSectionY(); }
}
