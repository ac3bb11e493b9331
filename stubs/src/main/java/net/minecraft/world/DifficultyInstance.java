// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world;

import net.minecraft.util.Mth;

/** The local difficulty at a place, from the level's difficulty, its day time and the time spent in the chunk. */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculateDifficulty(base, dayTime, chunkInhabitedTime, moonBrightness);
    }

    private static float calculateDifficulty(Difficulty base, long dayTime, long inhabited, float moon) {
        if (base == Difficulty.PEACEFUL) return 0.0f;
        boolean hard = base == Difficulty.HARD;
        float f = 0.75f;
        float g = Mth.clamp((dayTime - 72000.0f) / 1440000.0f, 0.0f, 1.0f) * 0.25f;
        f += g;
        float h = Mth.clamp(inhabited / 3600000.0f, 0.0f, 1.0f) * (hard ? 1.0f : 0.75f);
        h += Mth.clamp(moon * 0.25f, 0.0f, g);
        if (base == Difficulty.EASY) h *= 0.5f;
        f += h;
        return base.getId() * f;
    }
}
