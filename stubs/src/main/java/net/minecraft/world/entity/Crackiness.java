// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

public final class Crackiness {
    public enum Level { NONE, LOW, MEDIUM, HIGH }

    private Crackiness() {
    }

    public static Level byFraction(float fraction) {
        return fraction < 0.25f ? Level.HIGH : fraction < 0.5f ? Level.MEDIUM : fraction < 0.75f ? Level.LOW : Level.NONE;
    }
}
