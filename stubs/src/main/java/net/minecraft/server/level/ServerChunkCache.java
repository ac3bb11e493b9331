// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/** The level's chunks: views over the level's blocks, made on demand (there is no world generation). */
public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, Integer> tickets = new HashMap<>();
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.generator = new ChunkGenerator(level.getSeaLevel(), level.getMinY(),
                level.dimension() == net.minecraft.world.level.Level.OVERWORLD ? level.getSeaLevel() + 2 : level.getMinY());
        this.randomState = new RandomState(level.getSeed());
        this.structureState = new ChunkGeneratorStructureState(level.getSeed(), level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET));
    }

    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }
    public ChunkGeneratorStructureState getGeneratorState() { return structureState; }
    /**
     * Every chunk counts as loaded here; Minecraft answers true only for chunks currently loaded.
     */
    public boolean hasChunk(int x, int z) { return true; }
    public LevelChunk getChunkNow(int x, int z) { return getChunk(x, z); }
    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(ChunkPos.pack(x, z), k -> new LevelChunk(level, new ChunkPos(x, z))); }
    /**
     * Tickets only record the largest radius per chunk; nothing is loaded or kept loaded by them,
     * unlike Minecraft.
     */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) { tickets.merge(pos.pack(), radius, Math::max); }
}
