// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(70, false), CREATURE(10, true), AMBIENT(15, true), AXOLOTLS(5, true), UNDERGROUND_WATER_CREATURE(5, true),
    WATER_CREATURE(5, true), WATER_AMBIENT(20, true), MISC(-1, true);

    private final int max;
    private final boolean friendly;

    MobCategory(int max, boolean friendly) { this.max = max; this.friendly = friendly; }
}
