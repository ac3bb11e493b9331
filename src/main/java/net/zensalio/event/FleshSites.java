package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.zensalio.ZensaLio;
import net.zensalio.worldgen.EndSite;
import net.zensalio.worldgen.HollowStructures;
import net.zensalio.worldgen.LaboratorySite;
import net.zensalio.worldgen.RosemontSite;
import net.zensalio.worldgen.ShelterSite;

/**
 * One list of the sealed sites and their footprints, and the one place that
 * registers each site's structure start so {@code /locate} and maps can find it.
 */
public final class FleshSites {

    private FleshSites() {
    }

    /**
     * A site's footprint around its origin: x/z offsets of its corners, and how
     * far the box reaches down and up from the origin.
     */
    private record Site(String id, Supplier<BlockPos> origin,
                        int x0, int z0, int x1, int z1, int down, int up) {
    }

    /**
     * Origin suppliers may return null; such sites are skipped everywhere.
     */
    private static final List<Site> SITES = List.of(
            new Site("rosemont", RosemontSite::origin, -88, -88, 88, 88, 24, 72),
            // The laboratory spreads evenly around its origin.
            new Site("laboratory", LaboratorySite::origin,
                    -LaboratorySite.EXTENT, -LaboratorySite.EXTENT,
                    LaboratorySite.EXTENT, LaboratorySite.EXTENT, 36, 48),
            new Site("shelter", ShelterSite::origin, -46, -138, 46, 32, 30, 40),
            // The End sites.
            endSite(EndSite.Kind.UPLINK), endSite(EndSite.Kind.CAPACITOR),
            endSite(EndSite.Kind.SOUL_WELL), endSite(EndSite.Kind.ASHFORD),
            endSite(EndSite.Kind.MERIDIAN), endSite(EndSite.Kind.BLACKWATER));

    // Footprint from the kind's own bounds, with the box reaching a little past
    // its depth (at least 8 down) and height.
    private static Site endSite(EndSite.Kind kind) {
        // Example: down 3 and up 10 give a box 8 down and 14 up; down 10 gives 12 down.
        return new Site(kind.id, kind::origin, kind.x0(), kind.z0(), kind.x1(), kind.z1(),
                Math.max(8, kind.down + 2), kind.up + 4);
    }

    /** Inside a sealed site — or within {@code pad} blocks of its walls. */
    public static boolean inSite(int x, int z, int pad) {
        for (Site s : SITES) {
            BlockPos at = s.origin().get();
            if (at == null) continue;
            // Bounds are inclusive. Rosemont at x=0 with pad 16 covers x -104..104.
            if (x >= at.getX() + s.x0() - pad && x <= at.getX() + s.x1() + pad
                    && z >= at.getZ() + s.z0() - pad && z <= at.getZ() + s.z1() + pad) return true;
        }
        return false;
    }

    /** A chunk whose structure starts are announced again at tick {@code at}. */
    private record Refresh(int x, int z, int at) {}

    private static final List<Refresh> REFRESH = new ArrayList<>();

    public static void serverStarted() {
        REFRESH.clear();
    }

    /** Server-tick work: run due refreshes; every 100 ticks, mark the sites not yet on the map. */
    public static void tick(MinecraftServer server, int tick) {
        if (!REFRESH.isEmpty()) refresh(server, tick);
        // Marking runs once every 100 ticks, at 37 past each hundred.
        if (tick % 100 != 37) return;
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;
        for (Site s : SITES) {
            BlockPos at = s.origin().get();
            if (at == null) continue;
            // The key holds the packed origin, so a site whose origin changes is marked again.
            String done = "located." + s.id() + "@" + at.asLong();
            if (HauntState.hasMoment(done)) continue;
            if (mark(overworld, s, at, tick)) HauntState.moment(done);
        }
    }

    /** Announces again the structure starts of every chunk whose refresh is due. */
    private static void refresh(MinecraftServer server, int tick) {
        ServerLevel overworld = server.overworld();
        List<Refresh> due = new ArrayList<>();
        // Due entries are taken off even when there is no overworld, so those refreshes are lost.
        REFRESH.removeIf(r -> { if (r.at() > tick) return false; due.add(r); return true; });
        if (overworld == null) return;
        // getChunk loads the chunk if needed.
        for (Refresh r : due) overworld.onStructureStartsAvailable(overworld.getChunk(r.x(), r.z()));
    }

    /**
     * Puts a site's structure start into its start chunk if it has none yet.
     * True once done, or when the structure is missing from the registry.
     */
    private static boolean mark(ServerLevel level, Site site, BlockPos at, int tick) {
        var structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        var holder = structures.get(ZensaLio.id(site.id())).orElse(null);
        if (holder == null) {
            ZensaLio.LOGGER.warn("Static Hollow: no structure zensalio:{} to put on the map", site.id());
            // True here so the moment is recorded and the warning is not repeated every 100 ticks.
            return true;
        }
        var state = level.getChunkSource().getGeneratorState();
        ChunkPos siteChunk = ChunkPos.containing(at);
        // Falls back to the site's own chunk when the structure has no random-spread placement.
        ChunkPos start = siteChunk;
        // Use the chunk the random-spread placement would start the structure in.
        for (var placement : state.getPlacementsForStructure(holder)) {
            if (placement instanceof RandomSpreadStructurePlacement rand) {
                // Locating looks in the chunk this placement predicts, which can differ from the
                // chunk holding the origin.
                start = rand.getPotentialStructureChunk(state.getLevelSeed(), siteChunk.x(), siteChunk.z());
                break;
            }
        }
        ChunkAccess chunk = level.getChunk(start.x(), start.z());
        // An existing start is never overwritten.
        if (chunk.getStartForStructure(holder.value()) == null) {
            // Example: Rosemont with origin y=64 spans y 40..136 and 88 blocks each way in x and
            // z.
            BoundingBox box = new BoundingBox(at.getX() + site.x0(), at.getY() - site.down(), at.getZ() + site.z0(),
                    at.getX() + site.x1(), at.getY() + site.up(), at.getZ() + site.z1());
            chunk.setStartForStructure(holder.value(),
                    new StructureStart(holder.value(), start, 0,
                            new PiecesContainer(List.of(new HollowStructures.FleshSitePiece(box)))));
            // Marked unsaved so the new start is written out with the chunk.
            chunk.markUnsaved();
            level.onStructureStartsAvailable(chunk);
            // Announce the start again one second and ten seconds later.
            REFRESH.add(new Refresh(start.x(), start.z(), tick + 20));
            REFRESH.add(new Refresh(start.x(), start.z(), tick + 200));
            ZensaLio.LOGGER.info("Static Hollow: {} is on the map at {} (/locate structure zensalio:{})",
                    site.id(), at.toShortString(), site.id());
        }
        // Also true when the start was already there, so the site counts as marked.
        return true;
    }

}
