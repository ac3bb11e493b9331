/*
 * Places a small set of one-off structures, each at a single spot worked out from the world seed
 * and spawn point rather than wherever the placement grid allows. Each Structure subclass asks
 * site(), which runs findSite once per key and caches the chosen chunk and block position in
 * SITES. Only the matching chunk gets a generation stub, and each piece saves its anchor in NBT
 * and places blocks in postProcess. serverStarted must run before generation for any site to
 * appear, and siteOf, siteIfKnown and warm read or fill the same cache outside chunk generation.
 */
package net.zensalio.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;

public final class HollowStructures {

    /**
     * Cathedral box around the cornerstone: x runs 29 either side (59 blocks), z runs from 27 in
     * front to 61 behind (89 blocks), and it reaches HEIGHT blocks up; CATHEDRAL_GROUND and siteZ
     * use the same figures, so the ground that is scored matches the ground the box covers.
     */
    private static final int YARD_X = 29;
    private static final int Z_FRONT = -27;
    private static final int Z_BACK = 61;
    private static final int HEIGHT = 40;
    private static final int FLAT = 6;

    /**
     * Spawn distance limits in blocks for the cathedral and altar searches; the act 2 kinds
     * replace them with their own limits in findSite.
     */
    public static final int MIN_DIST = 500;
    public static final int MAX_DIST = 1000;
    private static final int FLAT_FALLBACK = 12;
    /**
     * Placement spacing in chunks for every SiteKind, and also the size of one search cell in
     * findSite: 4 × 16 = 64 blocks.
     */
    private static final int SPACING = 4;

    private HollowStructures() {
    }

    public static class Cathedral extends Structure {

        public static final MapCodec<Cathedral> CODEC = simpleCodec(Cathedral::new);

        public Cathedral(StructureSettings settings) {
            super(settings);
        }

        /**
         * Returns a stub only when the context's chunk is the one cached for this seed and spawn,
         * so the cathedral is built once even though the placement offers many chunks.
         */
        @Override
        public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            BlockPos stone = site(context, SiteKind.CATHEDRAL);
            if (stone == null) {
                return Optional.empty();
            }
            return Optional.of(new GenerationStub(stone, builder -> builder.addPiece(new CathedralPiece(stone))));
        }

        @Override
        public StructureType<?> type() {
            return ModRegistry.CATHEDRAL_STRUCTURE.get();
        }
    }

    /**
     * A single piece covers the whole cathedral box and keeps only the cornerstone position, which
     * the constructors and addAdditionalSaveData must agree on.
     */
    public static class CathedralPiece extends StructurePiece {

        private final BlockPos stone;

        public CathedralPiece(BlockPos stone) {
            super(ModRegistry.CATHEDRAL_PIECE.get(), 0,
                    new BoundingBox(stone.getX() - YARD_X, stone.getY() - 1, stone.getZ() + Z_FRONT,
                            stone.getX() + YARD_X, stone.getY() + HEIGHT, stone.getZ() + Z_BACK));
            this.stone = stone;
        }

        public BlockPos stone() {
            return stone;
        }

        /**
         * Rebuilds the piece from saved data: missing SX/SY/SZ keys read as 0, and the base
         * constructor restores the bounding box.
         */
        public CathedralPiece(CompoundTag tag) {
            super(ModRegistry.CATHEDRAL_PIECE.get(), tag);
            this.stone = new BlockPos(tag.getIntOr("SX", 0), tag.getIntOr("SY", 0), tag.getIntOr("SZ", 0));
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("SX", stone.getX());
            tag.putInt("SY", stone.getY());
            tag.putInt("SZ", stone.getZ());
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos reference) {
            // postProcess runs once for each chunk the box overlaps, so this check places the
            // cornerstone only from the chunk that holds it; flag 2 sends the change to clients
            // without neighbour updates.
            if (chunkBox.isInside(stone)) {
                level.setBlock(stone, ModRegistry.CATHEDRAL_CORNERSTONE.get().defaultBlockState(), 2);
            }
        }
    }

    public static class Altar extends Structure {

        public static final MapCodec<Altar> CODEC = simpleCodec(Altar::new);

        public Altar(StructureSettings settings) {
            super(settings);
        }

        @Override
        public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            // Uses the ALTAR entry, whose search draws from the same seeded values as the
            // cathedral's, so the two sites land on roughly opposite sides of spawn.
            BlockPos altar = site(context, SiteKind.ALTAR);
            if (altar == null) {
                return Optional.empty();
            }
            return Optional.of(new GenerationStub(altar, builder -> builder.addPiece(new AltarPiece(altar))));
        }

        @Override
        public StructureType<?> type() {
            return ModRegistry.ALTAR_STRUCTURE.get();
        }
    }

    public static class AltarPiece extends StructurePiece {

        private final BlockPos altar;

        public AltarPiece(BlockPos altar) {
            // The box is 9 × 9 around the altar and runs from one block below to four above,
            // matching the height of 4 given to SiteKind.ALTAR.
            super(ModRegistry.ALTAR_PIECE.get(), 0,
                    new BoundingBox(altar.getX() - 4, altar.getY() - 1, altar.getZ() - 4,
                            altar.getX() + 4, altar.getY() + 4, altar.getZ() + 4));
            this.altar = altar;
        }

        public AltarPiece(CompoundTag tag) {
            super(ModRegistry.ALTAR_PIECE.get(), tag);
            this.altar = new BlockPos(tag.getIntOr("AX", 0), tag.getIntOr("AY", 0), tag.getIntOr("AZ", 0));
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("AX", altar.getX());
            tag.putInt("AY", altar.getY());
            tag.putInt("AZ", altar.getZ());
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos reference) {
            // setStone lifts the altar onto terrain that rises above the stored y and writes it
            // only in the chunk that contains it.
            setStone(level, chunkBox, altar, ModRegistry.FORSAKEN_ALTAR.get().defaultBlockState());
        }
    }

    /**
     * Shared search for the act 2 kinds: each subclass names its SiteKind, and one Act2Piece type
     * serves all of them, telling them apart by the saved kind.
     */
    public abstract static class Act2Site extends Structure {

        protected Act2Site(StructureSettings settings) {
            super(settings);
        }

        protected abstract SiteKind kind();

        @Override
        public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            BlockPos at = site(context, kind());
            if (at == null) {
                return Optional.empty();
            }
            // kind() is read into a local, so the lambda captures the enum value and not this
            // structure.
            SiteKind kind = kind();
            return Optional.of(new GenerationStub(at, builder -> builder.addPiece(new Act2Piece(kind, at))));
        }
    }

    public static class BreachAltar extends Act2Site {

        public static final MapCodec<BreachAltar> CODEC = simpleCodec(BreachAltar::new);

        public BreachAltar(StructureSettings settings) {
            super(settings);
        }

        @Override
        protected SiteKind kind() {
            return SiteKind.BREACH_ALTAR;
        }

        @Override
        public StructureType<?> type() {
            return ModRegistry.BREACH_ALTAR_STRUCTURE.get();
        }
    }

    public static class Mansion extends Act2Site {

        public static final MapCodec<Mansion> CODEC = simpleCodec(Mansion::new);

        public Mansion(StructureSettings settings) {
            super(settings);
        }

        @Override
        protected SiteKind kind() {
            return SiteKind.MANSION;
        }

        @Override
        public StructureType<?> type() {
            return ModRegistry.MANSION_STRUCTURE.get();
        }
    }

    public static class Gardens extends Act2Site {

        public static final MapCodec<Gardens> CODEC = simpleCodec(Gardens::new);

        public Gardens(StructureSettings settings) {
            super(settings);
        }

        @Override
        protected SiteKind kind() {
            return SiteKind.GARDENS;
        }

        @Override
        public StructureType<?> type() {
            return ModRegistry.GARDENS_STRUCTURE.get();
        }
    }

    /**
     * The box comes from the kind's footprint and height, so this piece is only built for kinds
     * that have a footprint; box reads kind.ground.
     */
    public static class Act2Piece extends StructurePiece {
        private final SiteKind kind;
        private final BlockPos at;

        public Act2Piece(SiteKind kind, BlockPos at) {
            super(ModRegistry.ACT2_PIECE.get(), 0, box(kind, at));
            this.kind = kind;
            this.at = at;
        }

        public Act2Piece(CompoundTag tag) {
            super(ModRegistry.ACT2_PIECE.get(), tag);
            // The kind is stored as its ordinal, so reordering SiteKind changes what saved pieces
            // load as. A missing key gives 2, which is BREACH_ALTAR, and floorMod keeps any stored
            // number within the five values.
            this.kind = SiteKind.values()[Math.floorMod(tag.getIntOr("Kind", 2), SiteKind.values().length)];
            this.at = new BlockPos(tag.getIntOr("X", 0), tag.getIntOr("Y", 0), tag.getIntOr("Z", 0));
        }

        /**
         * Example: a footprint with halfX 10, front -12 and back 20, an anchor at (100, 64, 200)
         * and height 12 give x 90..110, y 63..76 and z 188..220.
         */
        private static BoundingBox box(SiteKind kind, BlockPos at) {
            SurfaceSite.Footprint fp = kind.ground;
            return new BoundingBox(
                    at.getX() - fp.halfX(), at.getY() - 1, at.getZ() + fp.front(),
                    at.getX() + fp.halfX(), at.getY() + kind.height, at.getZ() + fp.back());
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.putInt("Kind", kind.ordinal());
            tag.putInt("X", at.getX());
            tag.putInt("Y", at.getY());
            tag.putInt("Z", at.getZ());
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos reference) {
        }
    }

    public static class FleshSite extends Structure {

        public static final MapCodec<FleshSite> CODEC = simpleCodec(FleshSite::new);

        public FleshSite(StructureSettings settings) {
            super(settings);
        }

        /**
         * Never offers a generation point, so this structure places nothing through the normal
         * structure search.
         */
        @Override
        public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            return Optional.empty();
        }

        @Override
        public StructureType<?> type() {
            return ModRegistry.FLESH_SITE_STRUCTURE.get();
        }
    }

    /**
     * Holds nothing beyond the bounding box that the base class saves and loads, so its extra save
     * data is empty.
     */
    public static class FleshSitePiece extends StructurePiece {

        public FleshSitePiece(BoundingBox box) {
            super(ModRegistry.FLESH_SITE_PIECE.get(), 0, box);
        }

        public FleshSitePiece(CompoundTag tag) {
            super(ModRegistry.FLESH_SITE_PIECE.get(), tag);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos reference) {
        }
    }

    /**
     * Each kind carries its own placement (spacing 4, separation 0, linear spread, its own salt),
     * the registry path that context() looks up, an optional footprint and the height of its box
     * above the anchor.
     */
    public enum SiteKind {
        CATHEDRAL(1666013217, "cathedral", null, HEIGHT),
        ALTAR(1717171713, "forsaken_altar", null, 4),
        BREACH_ALTAR(1913131913, "breach_altar", BreachShrine.FOOTPRINT, 12),
        MANSION(1666616661, "murder_mansion", MansionBlueprint.FOOTPRINT, 48),
        GARDENS(1808180818, "botanic_gardens", GardensBlueprint.FOOTPRINT, 38);

        /**
         * Used only by findSite to list candidate chunks; the salt makes each kind pick a
         * different chunk within the same cell.
         */
        final RandomSpreadStructurePlacement placement;
        public final String id;
        /**
         * Null for the cathedral and the altar, which use fixed footprints of their own; act2()
         * tests this field.
         */
        final SurfaceSite.Footprint ground;
        final int height;

        SiteKind(int salt, String id, SurfaceSite.Footprint ground, int height) {
            this.placement = new RandomSpreadStructurePlacement(SPACING, 0, RandomSpreadType.LINEAR, salt);
            this.id = id;
            this.ground = ground;
            this.height = height;
        }

        boolean act2() {
            return ground != null;
        }
    }

    /**
     * Keyed by kind, seed and spawn x/z. Each value is {chunkX, chunkZ, blockX, blockY, blockZ},
     * or an empty array when no site was found, which is cached as well so the search is not
     * repeated.
     */
    private static final Map<String, long[]> SITES = new ConcurrentHashMap<>();

    /**
     * Clears entries left from a previous world before publishing the server; until this runs,
     * site() returns null and nothing generates.
     */
    public static void serverStarted(MinecraftServer started) {
        SITES.clear();
        server = started;
    }

    public static void serverStopped() {
        server = null;
        SITES.clear();
    }

    /**
     * Volatile because it is written on server start and stop and read from worldgen threads and
     * the warm thread.
     */
    private static volatile MinecraftServer server;

    private static BlockPos site(Structure.GenerationContext context, SiteKind kind) {
        // Read once into a local, so the null check and the later use see the same server.
        MinecraftServer running = server;
        ServerLevel overworld = running == null ? null : running.overworld();
        if (overworld == null) {
            return null;
        }
        // The spawn is part of the key, so a moved world spawn starts a fresh search that can
        // choose a different site.
        BlockPos spawn = overworld.getRespawnData().pos();

        String key = kind + ":" + context.seed() + ":" + spawn.getX() + ":" + spawn.getZ();
        // ConcurrentHashMap applies the search at most once per key while the entry stays in the
        // map, even when several chunks ask at once; later calls only compare chunks.
        long[] found = SITES.computeIfAbsent(key,
                k -> findSite(context, spawn.getX(), spawn.getZ(), kind));
        if (found.length == 0) {
            return null;
        }
        ChunkPos chunk = context.chunkPos();
        // Only the cached chunk gets a position, and every other chunk the placement proposes gets
        // null.
        return chunk.x() == (int) found[0] && chunk.z() == (int) found[1]
                ? new BlockPos((int) found[2], (int) found[3], (int) found[4]) : null;
    }

    /**
     * Block x of the chunk's middle column; for example, chunk 10 gives 168.
     */
    private static int siteX(int cx) {
        return (cx << 4) + 8;
    }

    /**
     * Shifts the anchor so that the footprint's z range, not the anchor itself, is centred on the
     * chunk's middle. For the cathedral the middle is (-27 + 61) / 2 = 17, so chunk 10 gives 168 -
     * 17 = 151 and the box spans z 124..212 around 168; the altar's middle is 0.
     */
    private static int siteZ(SiteKind kind, int cz) {
        int middle = kind == SiteKind.CATHEDRAL
                ? (Z_FRONT + Z_BACK) / 2
                : kind.act2() ? (kind.ground.front() + kind.ground.back()) / 2 : 0;
        return (cz << 4) + 8 - middle;
    }

    /**
     * Aims at a seeded point away from spawn, then scans placement cells ring by ring for the
     * candidate whose ground scores lowest. It returns as soon as a candidate scores 0 or a pass
     * finds anything, in the same five-long layout that SITES stores.
     */
    private static long[] findSite(Structure.GenerationContext ctx, int spawnX, int spawnZ, SiteKind kind) {
        // A given seed yields the same four draws, taken in this order, for every kind, so the
        // cathedral and the altar share the base angle. The altar turns π ± π/4 from it, onto the
        // far side of spawn, and both aim 600 to 900 blocks out.
        RandomSource random = RandomSource.create(ctx.seed() ^ 0x5717c40110L);
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double cathedralDist = 600.0D + random.nextDouble() * 300.0D;
        double altarTurn = Math.PI + (random.nextDouble() - 0.5D) * (Math.PI / 2.0D);
        double altarDist = 600.0D + random.nextDouble() * 300.0D;
        double direction = kind == SiteKind.CATHEDRAL ? angle : angle + altarTurn;
        double distance = kind == SiteKind.CATHEDRAL ? cathedralDist : altarDist;
        int near = MIN_DIST;
        int far = MAX_DIST;

        if (kind.act2()) {
            // The act 2 kinds share a separate generator: the breach altar lies 1250 to 1500
            // blocks along a seeded heading, the mansion within 0.25 radians of that heading and
            // 300 to 450 beyond it, and the gardens a quarter turn (±0.3) away at 950 to 1250.
            RandomSource act2Random = RandomSource.create(ctx.seed() ^ 0x5717c4011a2L);
            double way = act2Random.nextDouble() * Math.PI * 2.0D;
            double breach = 1250.0D + act2Random.nextDouble() * 250.0D;
            double mansionTurn = (act2Random.nextDouble() - 0.5D) * 0.5D;
            double mansion = breach + 300.0D + act2Random.nextDouble() * 150.0D;
            double gardensTurn = Math.PI / 2.0D + (act2Random.nextDouble() - 0.5D) * 0.6D;
            double gardens = 950.0D + act2Random.nextDouble() * 300.0D;
            direction = kind == SiteKind.BREACH_ALTAR ? way
                    : kind == SiteKind.MANSION ? way + mansionTurn : way + gardensTurn;
            distance = kind == SiteKind.BREACH_ALTAR ? breach
                    : kind == SiteKind.MANSION ? mansion : gardens;
            // Each accepted band contains its kind's aimed range; for example, the mansion aims at
            // 1550 to 1950 and accepts 1400 to 2300.
            near = kind == SiteKind.BREACH_ALTAR ? 1100
                    : kind == SiteKind.MANSION ? 1400 : 800;
            far = kind == SiteKind.BREACH_ALTAR ? 1800
                    : kind == SiteKind.MANSION ? 2300 : 1500;
        }
        // One cell is 64 blocks, and a cell coordinate times SPACING gives a chunk coordinate
        // inside that cell.
        final int square = SPACING * 16;

        // Example: spawn (0, 0), heading 0 and distance 700 land at x 700, which is cell
        // floorDiv(700, 64) = 10, with z cell 0.
        int targetRx = Math.floorDiv((int) Math.floor(spawnX + Math.cos(direction) * distance), square);
        int targetRz = Math.floorDiv((int) Math.floor(spawnZ + Math.sin(direction) * distance), square);
        int spawnRx = Math.floorDiv(spawnX, square);
        int spawnRz = Math.floorDiv(spawnZ, square);

        // best starts empty, so a search that scores no ground returns an empty array; bestScore
        // keeps the lowest ground[1] seen so far.
        long[] best = new long[0];
        int bestScore = Integer.MAX_VALUE;

        // Each pass: centre region x/z, ring radius, ring step, min/max distance from spawn, try budget.
        int[][] passes = {
                {targetRx, targetRz, 10, 1, near, far, 500},
                {spawnRx, spawnRz, far / square + 1, kind.act2() ? 2 : 1, near, far, 700},
                {spawnRx, spawnRz, far * 3 / square + 1, 2, far, far * 3, 800}
        };
        // Passes run in order, and a later pass runs only if the earlier ones found nothing. For
        // the cathedral, pass 2 covers 1000 / 64 + 1 = 16 rings and pass 3 covers 3000 / 64 + 1 =
        // 47 rings.
        for (int[] pass : passes) {
            int tries = 0;
            // tries counts only candidates inside the distance band, so out-of-range cells are
            // skipped without using the budget, which caps how many ground checks a pass makes.
            for (int k = 0; k <= pass[2] && tries < pass[6]; k++) {
                for (int i = -k; i <= k && tries < pass[6]; i++) {
                    for (int j = -k; j <= k && tries < pass[6]; j++) {
                        // Visits only the cells on the border of ring k (Chebyshev distance k)
                        // whose offsets are multiples of the step; ring 0 is the centre alone, and
                        // ring k has 8k cells at step 1.
                        if (Math.max(Math.abs(i), Math.abs(j)) != k
                                || Math.floorMod(i, pass[3]) != 0
                                || Math.floorMod(j, pass[3]) != 0) {
                            continue;
                        }
                        // Asks the kind's own placement which chunk it would pick in this cell, so
                        // the chosen chunk is one the placement also proposes during generation,
                        // which site() relies on when it compares chunks.
                        ChunkPos chunk = kind.placement.getPotentialStructureChunk(
                                ctx.seed(), (pass[0] + i) * SPACING, (pass[1] + j) * SPACING);
                        int x = siteX(chunk.x());
                        int z = siteZ(kind, chunk.z());
                        double dist = Math.sqrt((double) (x - spawnX) * (x - spawnX)
                                + (double) (z - spawnZ) * (z - spawnZ));
                        if (dist < pass[4] || dist > pass[5]) {
                            continue;
                        }
                        tries++;
                        // ground[0] becomes the anchor's y and ground[1] is the score; null
                        // results are skipped.
                        int[] ground = kind == SiteKind.CATHEDRAL ? cathedralGround(ctx, x, z)
                                : kind == SiteKind.ALTAR ? altarGround(ctx, x, z)
                                : act2Ground(ctx, x, z, kind);
                        if (ground != null && ground[1] < bestScore) {
                            bestScore = ground[1];
                            best = new long[]{chunk.x(), chunk.z(), x, ground[0], z};
                            // A score of 0 cannot be beaten, so the search stops there.
                            if (bestScore == 0) {
                                return best;
                            }
                        }
                    }
                }
            }
            if (best.length > 0) {
                return best;
            }
        }
        return best;
    }

    private static final SurfaceSite.Footprint CATHEDRAL_GROUND =
            new SurfaceSite.Footprint(29, -27, 61);

    /**
     * The altar's ground is 11 × 11 around the anchor, one block wider on each side than the altar
     * piece's box.
     */
    private static final SurfaceSite.Footprint ALTAR_GROUND = new SurfaceSite.Footprint(5, -5, 5);

    private static int[] altarGround(Structure.GenerationContext ctx, int x, int z) {
        return SurfaceSite.ground(ctx, x, z, ALTAR_GROUND, 2, 2, 4, 8, 6);
    }

    private static int[] cathedralGround(Structure.GenerationContext ctx, int x, int z) {
        return SurfaceSite.ground(ctx, x, z, CATHEDRAL_GROUND, 8,
                6, 12, 12, 10);
    }

    private static int[] act2Ground(Structure.GenerationContext ctx, int x, int z, SiteKind kind) {
        // The breach altar is scored with altar-like settings, while the mansion and gardens share
        // the settings for larger sites.
        return kind == SiteKind.BREACH_ALTAR
                ? SurfaceSite.ground(ctx, x, z, kind.ground, 3, 2, 4, 8, 6)
                : SurfaceSite.ground(ctx, x, z, kind.ground, 8, 5, 10, 12, 10);
    }

    /**
     * Must build the same string as site(), which uses context.seed(), so lookups here hit the
     * entries that chunk generation made.
     */
    private static String siteKey(SiteKind kind, long seed, BlockPos spawn) {
        return kind + ":" + seed + ":" + spawn.getX() + ":" + spawn.getZ();
    }

    /**
     * Reads without searching, and returns null when no search has yet run for the current seed
     * and spawn or when the search found nothing.
     */
    public static BlockPos siteIfKnown(ServerLevel overworld, SiteKind kind) {
        long[] found = SITES.get(siteKey(kind, overworld.getSeed(), overworld.getRespawnData().pos()));
        return found == null || found.length == 0
                ? null : new BlockPos((int) found[2], (int) found[3], (int) found[4]);
    }

    /**
     * Searches on the calling thread if needed, using a context built from the live level; it
     * fills the same entry that site() reads, so whichever runs first decides the site for both.
     */
    public static BlockPos siteOf(ServerLevel overworld, SiteKind kind) {
        BlockPos spawn = overworld.getRespawnData().pos();
        long[] found = SITES.computeIfAbsent(siteKey(kind, overworld.getSeed(), spawn),
                k -> findSite(context(overworld, kind), spawn.getX(), spawn.getZ(), kind));
        return found.length == 0
                ? null : new BlockPos((int) found[2], (int) found[3], (int) found[4]);
    }

    /**
     * Precomputes the act 2 sites on a daemon thread so the first chunk that asks doesn't pay for
     * the search, and the thread does not keep the JVM alive.
     */
    public static void warm(MinecraftServer started) {
        ServerLevel overworld = started.overworld();
        if (overworld == null) {
            return;
        }
        Thread t = new Thread(() -> {
            for (SiteKind kind : new SiteKind[]{ SiteKind.BREACH_ALTAR, SiteKind.MANSION, SiteKind.GARDENS }) {
                try {
                    // Skips the remaining kinds once the server has stopped or another has
                    // started, because server then no longer equals started.
                    if (server == started) {
                        siteOf(overworld, kind);
                    }
                } catch (RuntimeException e) {
                    ZensaLio.LOGGER.warn("Static Hollow: couldn't work out where the {} "
                            + "stands yet", kind.id, e);
                }
            }
        }, "Static Hollow sites");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Builds a generation context outside chunk generation from the level's generator, random
     * state and seed. The biome filter is the registered structure's biome set, or accepts every
     * biome if no structure is registered under kind.id.
     */
    private static Structure.GenerationContext context(ServerLevel level, SiteKind kind) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState random = level.getChunkSource().randomState();
        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(ZensaLio.id(kind.id));
        Predicate<Holder<Biome>> biomes =
                structure == null ? b -> true : structure.biomes()::contains;
        return new Structure.GenerationContext(level.registryAccess(), generator,
                generator.getBiomeSource(),
                random.createClimateSampler(SamplerContext.builder().enableCaches().build()),
                random, level.getServer().getStructureTemplateManager(), level.getSeed(),
                new ChunkPos(0, 0), level, biomes);
    }

    private static void setStone(WorldGenLevel level, BoundingBox chunkBox, BlockPos at, BlockState state) {
        // Uses the worldgen surface heightmap and keeps the higher of it and the stored y, so the
        // block sits on terrain that rose above the stored height.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, at.getX(), at.getZ());
        BlockPos pos = new BlockPos(at.getX(), Math.max(y, at.getY()), at.getZ());
        if (chunkBox.isInside(pos)) {
            level.setBlock(pos, state, 2);
        }
    }

    /**
     * StructureType only supplies a codec, so a nested lambda is enough; the outer Supplier
     * creates the type each time it is called.
     */
    public static <S extends Structure> Supplier<StructureType<S>> type(final MapCodec<S> codec) {
        return () -> () -> codec;
    }

    /**
     * Wraps an existing piece loader in a Supplier.
     */
    public static Supplier<StructurePieceType> piece(final StructurePieceType.ContextlessType type) {
        return () -> type;
    }
}
