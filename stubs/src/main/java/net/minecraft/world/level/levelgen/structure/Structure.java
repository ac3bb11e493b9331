// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    /** A codec for a structure that has nothing but its settings; the biomes it names are the one stand-in biome. */
    protected static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        // The data is never read on decode. Minecraft's codec reads and writes the real settings,
        // but this one always decodes to settings holding Biome.EVERYWHERE.
        return MapCodec.of(s -> Map.of("biomes", "#minecraft:is_overworld"), fields -> factory.apply(new StructureSettings(Set.of(Biome.EVERYWHERE))));
    }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);
    public abstract StructureType<?> type();

    public Set<Holder<Biome>> biomes() { return settings.biomes(); }

    /**
     * Minecraft's settings also carry spawn overrides, the generation step and terrain adaptation;
     * this record keeps only the biome set.
     */
    public record StructureSettings(Set<Holder<Biome>> biomes) {}

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource, Climate.Sampler sampler,
            RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public boolean isValidBiome(GenerationStub stub) {
            BlockPos p = stub.position();
            return validBiome.test(biomeSource.getNoiseBiome(p.getX() >> 2, p.getY() >> 2, p.getZ() >> 2, sampler));
        }
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
