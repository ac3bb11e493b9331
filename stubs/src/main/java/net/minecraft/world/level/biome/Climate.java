// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** Samples climate at a spot; flat everywhere, as there is no noise. */
    public record Sampler(long seed) {}
}
