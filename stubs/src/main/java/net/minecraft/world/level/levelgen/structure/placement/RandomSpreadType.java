// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;

public enum RandomSpreadType {
    LINEAR, TRIANGULAR;

    public int evaluate(RandomSource random, int bound) {
        return this == LINEAR ? random.nextInt(bound) : (random.nextInt(bound) + random.nextInt(bound)) / 2;
    }
}
