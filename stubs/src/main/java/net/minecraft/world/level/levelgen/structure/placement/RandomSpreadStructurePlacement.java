// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/** One start per region of spacing x spacing chunks, at a spot drawn from the seed, region and salt. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing, separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        super(salt);
        this.spacing = spacing; this.separation = separation; this.spreadType = spreadType;
    }


    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int rx = Math.floorDiv(chunkX, spacing), rz = Math.floorDiv(chunkZ, spacing);
        RandomSource random = RandomSource.create(rx * 341873128712L + rz * 132897987541L + seed + salt);
        int bound = spacing - separation;
        return new ChunkPos(rx * spacing + spreadType.evaluate(random, bound), rz * spacing + spreadType.evaluate(random, bound));
    }
}
