/*
 * Chooses places for a fixed set of end-game surface sites and builds them in two waves. Each call
 * to tick does one of four things: it advances the single build in progress, records the origins
 * from a finished background survey, starts a build for the first woken and unbuilt site that has
 * an origin, or starts a survey thread for woken sites that still have none. The survey hands its
 * result back through a volatile map and an epoch counter, so a result from a stopped server is
 * dropped. A Build holds its chunks, reseats the origin on the sampled ground, assembles a block
 * plan and passes it to CathedralBuilder, whose callback marks the site built in HauntState.
 */
package net.zensalio.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.zensalio.ZensaLio;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.event.EndingSites;
import net.zensalio.event.HauntState;

public final class EndSite {
    public enum Kind {
        /**
         * The constructor arguments are id, footprint, up, down, draw, salt, wave and sea. For
         * UPLINK the footprint is halfX 21, front -21 and back 21, so the structure box is 43 by
         * 43 around the origin.
         */
        UPLINK("uplink", new SurfaceSite.Footprint(21, -21, 21), 34, 0, UplinkBlueprint::draw, 659952L, 1, false),
        CAPACITOR("capacitor_works", new SurfaceSite.Footprint(22, -21, 21), 30, 0, CapacitorBlueprint::draw, 13277889L, 1, false),
        SOUL_WELL("soul_well", new SurfaceSite.Footprint(17, -17, 17), 14, 34, SoulWellBlueprint::draw, 83918353L, 1, false),
        // the first wave above; the second wave below
        ASHFORD("ashford_plant", new SurfaceSite.Footprint(30, -30, 30), 40, 0, AshfordBlueprint::draw, 10875089L, 2, false),
        MERIDIAN("meridian_lab", new SurfaceSite.Footprint(26, -26, 26), 22, 0, MeridianBlueprint::draw, 65085860L, 2, false),
        BLACKWATER("blackwater_station", new SurfaceSite.Footprint(20, -20, 20), 26, 34, BlackwaterBlueprint::draw, 47693735909L, 2, true);

        public final String id;
        public final SurfaceSite.Footprint fp;
        /**
         * The height above the floor that the build scans and clears. The interior carving runs y
         * from 0 to up.
         */
        public final int up;
        public final int down;      // how far the structure reaches below its floor
        /**
         * Fills a canvas with the site's blocks. It is called by plan() on a canvas seeded for
         * this kind.
         */
        final Consumer<Canvas> draw;
        final long salt;                    // each site has its own hash, off the one world seed
        public final int wave;              // 1, then 2
        public final boolean sea;           // wants open water

        Kind(String id, SurfaceSite.Footprint fp, int up, int down, Consumer<Canvas> draw,
                long salt, int wave, boolean sea) {
            this.id = id;
            this.fp = fp;
            this.up = up;
            this.down = down;
            this.draw = draw;
            this.salt = salt;
            this.wave = wave;
            this.sea = sea;
        }

        /** the first wave is always open; a later one only once end.wave2 is marked */
        public boolean woken() {
            return wave == 1 || HauntState.hasMoment("end.wave2");
        }

        /**
         * Returns the kinds whose wave equals w, in declaration order. Any other number gives an
         * empty list.
         */
        public static List<Kind> wave(int w) {
            List<Kind> out = new ArrayList<>();
            for (Kind k : values()) if (k.wave == w) out.add(k);
            return out;
        }

        /**
         * Null until a survey result or a reseat has stored one under "end.<id>". Every build,
         * mark and inside check depends on this value.
         */
        public BlockPos origin() {
            return HauntState.getBuilt("end." + id);
        }

        public boolean built() {
            return HauntState.hasMoment("end." + id + ".built");
        }

        /** margin: plant or carve a little more than the footprint asks, so the slope isn't a wall */
        public int x0() {
            // For UPLINK this gives -21 - 6 = -27, so x1 is 27 and z0 and z1 are also -27 and 27.
            return -fp.halfX() - MARGIN;
        }

        public int x1() {
            return fp.halfX() + MARGIN;
        }

        public int z0() {
            return fp.front() - MARGIN;
        }

        public int z1() {
            return fp.back() + MARGIN;
        }

        /**
         * The largest distance from the origin to any edge of the carved box. UPLINK gives 27,
         * ASHFORD gives 36 and SOUL_WELL gives 23. The survey uses it as the site's radius.
         */
        public int extent() {
            return Math.max(Math.max(-x0(), x1()), Math.max(-z0(), z1()));
        }

        /**
         * Measures from the centre of the origin block and widens the footprint by pad on every
         * side. With origin x 100, pad 0 and x 121.4, dx is 20.9, which is within halfX 21, so the
         * x test passes. It returns false while no origin is set.
         */
        public boolean inside(double x, double z, double pad) {
            BlockPos o = origin();
            if (o == null) return false;
            double dx = x - (o.getX() + 0.5);
            double dz = z - (o.getZ() + 0.5);
            return Math.abs(dx) <= fp.halfX() + pad && dz >= fp.front() - pad && dz <= fp.back() + pad;
        }

        /** each site's plan, off the world seed — deterministic */
        public NameCanvas plan(long seed) {
            // XOR-ing with the kind's salt gives each kind its own canvas seed from the one world
            // seed. The plan is drawn afresh on each call.
            NameCanvas c = new NameCanvas(seed ^ salt);
            draw.accept(c);
            return c;
        }
    }

    /** how far the grounds are carved and levelled past the structure */
    public static final int MARGIN = 6;
    /**
     * The search radius passed to SiteSurvey.find. The fallback spot also uses it, at MIN_R + 160
     * = 460 blocks from the centre.
     */
    private static final int MIN_R = 300;
    public static final String WAVE2 = "end.wave2";

    private EndSite() {}

    // survey: off the world thread, once a site is called for
    private static volatile Map<Kind, int[]> surveyed;
    private static volatile boolean surveying;
    /**
     * Raised on every start and stop. A survey thread publishes only if the value still matches
     * the one it captured.
     */
    private static volatile int epoch;

    /** the job in progress, if any — one worksite at a time */
    private static Build job;

    /**
     * Clears the marks cache as well, because the origins of one world do not apply to the next.
     */
    public static void serverStarted() {
        epoch++;
        surveyed = null;
        surveying = false;
        job = null;
        MARKS.clear();
    }

    public static void serverStopping() {
        epoch++;
        job = null;
        surveyed = null;
        surveying = false;
    }

    /** true while a site is being surveyed or built */
    public static boolean building() {
        return job != null || surveying;
    }

    /** off the server tick: place a freshly-surveyed site, or build one that is called for */
    public static void tick(ServerLevel level, BlockPos centre) {
        // While a build runs, nothing else happens. Even a finished survey waits in surveyed until
        // the job clears.
        if (job != null) {
            job.tick();
            return;
        }

        // a finished survey: record the origins of sites that don't have one yet
        Map<Kind, int[]> found = surveyed;
        if (found != null) {
            surveyed = null;
            for (Map.Entry<Kind, int[]> e : found.entrySet()) {
                // Keeps an origin that already exists rather than overwriting it with the new
                // survey result.
                if (e.getKey().origin() != null) continue;
                int[] p = e.getValue();
                BlockPos at = new BlockPos(p[0], p[1], p[2]);
                HauntState.setBuilt("end." + e.getKey().id, at);
                ZensaLio.LOGGER.info("Static Hollow: the {} goes down at {}", e.getKey().id, at.toShortString());
            }
        }

        // Set when some woken, unbuilt kind still has no origin.
        boolean unchosen = false;
        for (Kind k : Kind.values()) {
            if (k.built() || !k.woken()) continue;
            BlockPos at = k.origin();
            if (at == null) {
                unchosen = true;
                continue;
            }
            // The first eligible kind in declaration order wins, so wave 1 sites are built before
            // wave 2 sites.
            job = new Build(level, k, at);
            return;                          // one at a time; the next tick picks up the next
        }

        // sites called for but without an origin: surveyed off the world thread in one pass
        if (unchosen && !surveying && centre != null) survey(level, centre);
    }

    /** build a site again; keeps the origin, returns true if it began */
    public static boolean rebuild(ServerLevel level, Kind k) {
        // Refuses while another job is active or before an origin exists. Clearing the built flag
        // lets down() set it again. The levelled flag stays, so the site is rebuilt at its stored
        // height.
        if (job != null || k.origin() == null) return false;
        HauntState.forget("end." + k.id + ".built");
        job = new Build(level, k, k.origin());
        return true;
    }

    // the lightning rods in each site's plan, in world coordinates, cached per kind
    private static final Map<Kind, List<BlockPos>> MARKS = new EnumMap<>(Kind.class);

    /**
     * Returns the world positions of every canvas entry whose name starts with "lightning_rod".
     * The canvas keys are packed BlockPos longs, unpacked as offsets from the origin. Without an
     * origin it returns an empty list, and nothing is cached.
     */
    public static List<BlockPos> marks(ServerLevel level, Kind k) {
        BlockPos o = k.origin();
        if (o == null) return List.of();
        // The cached list is tied to the origin at the time it was computed. Both level() and
        // down() remove it, so it is recomputed after the origin moves.
        return MARKS.computeIfAbsent(k, kind -> {
            NameCanvas c = kind.plan(level.getSeed());
            List<BlockPos> out = new ArrayList<>();
            for (var e : c.all().long2ObjectEntrySet()) {
                if (!e.getValue().startsWith("lightning_rod")) continue;
                long key = e.getLongKey();
                out.add(o.offset(BlockPos.getX(key), BlockPos.getY(key), BlockPos.getZ(key)));
            }
            return out;
        });
    }

    // survey thread: pick a spot for each woken site that has no origin yet, clear of spawn and other sites
    private static void survey(ServerLevel level, BlockPos centre) {
        // Set before the thread starts, so the next tick cannot launch a second survey.
        surveying = true;
        // Captures the current epoch so the worker can tell whether the server restarted or
        // stopped while it ran.
        int mine = epoch;
        MinecraftServer server = level.getServer();
        BlockPos spawn = level.getRespawnData().pos();
        // placed sites to keep clear of, each with its own radius
        List<BlockPos> avoid = new ArrayList<>();
        List<Integer> avoidR = new ArrayList<>();
        // Clearance radii for sites already placed: 200 for GARDENS, 110 for the other hollow
        // sites, 148 for Rosemont, and EXTENT + 50 for the laboratory and the shelter.
        for (HollowStructures.SiteKind kind : HollowStructures.SiteKind.values()) {
            BlockPos b = HauntState.getBuilt(kind.id);
            if (b == null) b = HollowStructures.siteIfKnown(level, kind);
            if (b != null) {
                avoid.add(b);
                avoidR.add(kind == HollowStructures.SiteKind.GARDENS ? 200 : 110);
            }
        }
        if (RosemontSite.origin() != null) { avoid.add(RosemontSite.origin()); avoidR.add(148); }
        if (LaboratorySite.origin() != null) { avoid.add(LaboratorySite.origin()); avoidR.add(LaboratorySite.EXTENT + 50); }
        if (ShelterSite.origin() != null) { avoid.add(ShelterSite.origin()); avoidR.add(ShelterSite.EXTENT + 50); }
        Map<Kind, BlockPos> known = new EnumMap<>(Kind.class);
        List<Kind> todo = new ArrayList<>();
        for (Kind k : Kind.values()) {
            if (k.origin() != null) known.put(k, k.origin());
            else if (k.woken()) todo.add(k);
        }
        int gx = centre.getX(), gz = centre.getZ();
        // Maps the low 16 bits of the seed onto an angle from 0 to 2π. For example, 16384 maps to
        // 0.25 of a turn, which is π/2.
        double turn = ((level.getSeed() & 0xFFFFL) / 65536.0) * Math.PI * 2;

        Thread worker = new Thread(() -> {
            Map<Kind, int[]> out = new EnumMap<>(Kind.class);
            try {
                ChunkGenerator gen = level.getChunkSource().getGenerator();
                RandomState randomState = level.getChunkSource().randomState();
                int sea = gen.getSeaLevel();

                for (Kind site : todo) {
                    int ext = site.extent();
                    // each kind its own direction: thirds by ordinal, the second wave turned by a sixth
                    double prefer = turn
                            + (site.wave == 2 ? Math.PI / 3 : 0)
                            + (site.ordinal() % 3) * Math.PI * 2 / 3;
                    int[] pick = null;

                    // Sea kinds try an open-water search first, sized by extent + 14. The
                    // predicate returns true for a spot to reject.
                    if (site.sea) {
                        try {
                            pick = SiteSurvey.findSea(level, gx, gz, 400, 3000, site.extent() + 14,
                                    (x0, z0) -> {
                                        // For UPLINK, with ext 27, the spot must be at least 127
                                        // blocks from spawn and at least 174 blocks from any other
                                        // end site.
                                        boolean c = Math.hypot(x0 - spawn.getX(), z0 - spawn.getZ()) < ext + 100;
                                        for (int i = 0; i < avoid.size(); i++)
                                            c |= Math.hypot(x0 - avoid.get(i).getX(), z0 - avoid.get(i).getZ()) < ext + avoidR.get(i);
                                        for (BlockPos pos : known.values())
                                            c |= Math.hypot(x0 - pos.getX(), z0 - pos.getZ()) < ext * 2 + 120;
                                        return c;
                                    }, prefer, server::isStopped);
                        } catch (RuntimeException ex) {
                            ZensaLio.LOGGER.warn("Static Hollow: couldn't look over the sea for the {}", site.id, ex);
                        }
                        if (pick != null) {
                            // level() later enforces the same sea + 3 floor for sea kinds.
                            pick[1] = sea + 3;                        // on the water, a little above sea level
                            out.put(site, pick);
                            known.put(site, new BlockPos(pick[0], pick[1], pick[2]));
                            continue;
                        }
                        // Falls through to the land search below.
                        ZensaLio.LOGGER.warn("Static Hollow: no open sea near enough for the {}: on the land, then", site.id);
                    }

                    try {
                        // The land search gets the carved box and its centre z. The rejection
                        // rules are the same as for the sea search.
                        pick = SiteSurvey.find(level, gx, gz, MIN_R,
                                site.x0(), site.x1(), site.z0(), site.z1(),
                                (site.z0() + site.z1()) / 2, (x0, z0) -> {
                                    boolean c = Math.hypot(x0 - spawn.getX(), z0 - spawn.getZ()) < ext + 100;
                                    for (int i = 0; i < avoid.size(); i++)
                                        c |= Math.hypot(x0 - avoid.get(i).getX(), z0 - avoid.get(i).getZ()) < ext + avoidR.get(i);
                                    for (BlockPos pos : known.values())
                                        c |= Math.hypot(x0 - pos.getX(), z0 - pos.getZ()) < ext * 2 + 120;
                                    return c;
                                }, prefer, server::isStopped);
                    } catch (RuntimeException ex) {
                        ZensaLio.LOGGER.warn("Static Hollow: couldn't look over the land for the {}", site.id, ex);
                    }
                    // If nothing is found, the spot is 460 blocks out along the preferred
                    // direction. Its height comes from the worldgen surface heightmap and is at
                    // least sea + 1.
                    if (pick == null) {
                        // nothing found: a fixed distance out along the preferred direction
                        int x = gx + (int) Math.round(Math.cos(prefer) * (MIN_R + 160.0));
                        int z = gz + (int) Math.round(Math.sin(prefer) * (MIN_R + 160.0));
                        pick = new int[] {x,
                                Math.max(sea + 1, gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                                        level, randomState)), z, 0};
                    }
                    pick[1] = Math.max(pick[1], sea + 1);
                    // Keeps the part below the floor inside the world. For SOUL_WELL, with down 34
                    // and a minimum Y of -64, the floor is at least -27.
                    pick[1] = Math.max(pick[1], level.getMinY() + (site.down > 0 ? site.down + 3 : 1));
                    out.put(site, pick);
                    known.put(site, new BlockPos(pick[0], pick[1], pick[2]));
                    // Returning here skips publishing the result. The start and stop hooks reset
                    // surveying afterwards.
                    if (server.isStopped()) return;
                }
            } catch (RuntimeException e) {
                ZensaLio.LOGGER.warn("Static Hollow: couldn't choose the ending's places", e);
            }
            // A stale thread publishes nothing and leaves the flags to the newer epoch.
            if (epoch == mine) {
                surveyed = out;
                surveying = false;
            }
        }, "Static Hollow End Sites");
        // A daemon thread does not keep the JVM alive at shutdown.
        worker.setDaemon(true);
        worker.start();
    }

    /** one site going down: the chunks it needs held, the carving and the plan placed, over many ticks via CathedralBuilder */
    private static final class Build {
        final ServerLevel level;
        final Kind kind;
        /**
         * Not final because level() can reseat it on the sampled ground.
         */
        BlockPos origin;
        final List<ChunkPos> held = new ArrayList<>();
        /**
         * Counts ticks spent waiting for the held chunks to load.
         */
        int waited;
        boolean placing;

        Build(ServerLevel level, Kind kind, BlockPos origin) {
            this.level = level;
            this.kind = kind;
            this.origin = origin;
            // For UPLINK at x 0, the range runs from -41 >> 4 = -3 to 41 >> 4 = 2. That is six
            // chunk columns, and six rows the same way, so 36 chunks are held.
            int reach = 14; // chunks held a little past the worked box
            for (int cx = (origin.getX() + kind.x0() - reach) >> 4; cx <= (origin.getX() + kind.x1() + reach) >> 4; cx++)
                for (int cz = (origin.getZ() + kind.z0() - reach) >> 4; cz <= (origin.getZ() + kind.z1() + reach) >> 4; cz++)
                    held.add(new ChunkPos(cx, cz));
        }

        /**
         * Tickets are renewed on every tick, including after placing has begun. The build waits
         * for all chunks for at most 900 ticks and then proceeds anyway. The placing flag keeps
         * the plan from being enqueued twice.
         */
        void tick() {
            if (placing) {
                keep();
                return;
            }
            keep();
            if (!loaded()) {
                if (++waited < 900) return;
            }
            placing = true;
            level();                               // sample the ground once the chunks are in
            Map<BlockPos, BlockState> plan = plan();
            // CathedralBuilder places the plan over many ticks and then calls down().
            CathedralBuilder.enqueue(level, plan, () -> down(plan));
        }

        /** sample the ground over the footprint and reseat the site on the median height */
        void level() {
            // Samples every third column over the footprint. For UPLINK that is 15 by 15, or 225
            // heights, and after sorting, index 112 is the median. The result is clamped by the
            // same floors the survey used. The persisted flag means a later build keeps the height
            // chosen here.
            String key = "end." + kind.id + ".levelled";
            if (HauntState.hasMoment(key)) return;    // one sampling per site
            List<Integer> heights = new ArrayList<>();
            SurfaceSite.Footprint fp = kind.fp;
            for (int x = -fp.halfX(); x <= fp.halfX(); x += 3)
                for (int z = fp.front(); z <= fp.back(); z += 3) {
                    BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            new BlockPos(origin.getX() + x, 0, origin.getZ() + z));
                    heights.add(top.getY());
                }
            Collections.sort(heights);
            int floor = heights.get(heights.size() / 2);
            if (kind.sea) floor = Math.max(floor, level.getSeaLevel() + 3);
            floor = Math.max(floor, level.getSeaLevel() + 1);
            floor = Math.max(floor, level.getMinY() + (kind.down > 0 ? kind.down + 3 : 1));
            if (floor != origin.getY()) {
                ZensaLio.LOGGER.info("Static Hollow: the {}'s ground is at {} (planned {})",
                        kind.id, floor, origin.getY());
                origin = new BlockPos(origin.getX(), floor, origin.getZ());
                HauntState.setBuilt("end." + kind.id, origin);
                // The marks were computed from the old origin.
                MARKS.remove(kind);             // the cached marks moved with the origin
            }
            HauntState.moment(key);
        }

        /**
         * Adds a radius-0 ticket to each held chunk. This runs on every tick while the build
         * lives.
         */
        void keep() {
            for (ChunkPos c : held)
                level.getChunkSource().addTicketWithRadius(TicketType.PLAYER_SPAWN, c, 0);
        }

        boolean loaded() {
            for (ChunkPos c : held)
                if (!level.getChunkSource().hasChunk(c.x(), c.z())) return false;
            return true;
        }

        /**
         * Later puts override earlier ones, and the map keeps its insertion order. Carving and
         * fill come first, clutter fills only the gaps, and the site's own blocks go in last so
         * they always win.
         */
        Map<BlockPos, BlockState> plan() {
            NameCanvas canvas = kind.plan(level.getSeed());
            Map<BlockPos, BlockState> plan = new LinkedHashMap<>();
            BlockState air = Blocks.AIR.defaultBlockState();
            BlockState dirt = Blocks.DIRT.defaultBlockState();
            BlockState stone = Blocks.STONE.defaultBlockState();
            BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
            BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
            SurfaceSite.Footprint fp = kind.fp;

            for (int x = kind.x0(); x <= kind.x1(); x++)
                for (int z = kind.z0(); z <= kind.z1(); z++) {
                    // The distance outside the footprint, taken on whichever axis is furthest. It
                    // is 0 or less inside and 1 to 6 in the margin. For UPLINK at x 24, z 0, it is
                    // 24 - 21 = 3.
                    int dist = Math.max(Math.abs(x) - fp.halfX(), Math.max(fp.front() - z, z - fp.back()));
                    if (dist <= 0) {
                        // inside: canopy and fill go, the grounds land; the structure's own floor is left to the structure
                        for (int y = 0; y <= kind.up; y++) {
                            BlockState s = level.getBlockState(mp.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
                            if (!s.isAir() && SurfaceSite.natural(s) && canvas.full(x, y, z) == null)
                                plan.put(mp.immutable(), air);
                        }
                        if (canvas.full(x, -1, z) == null) plan.put(origin.offset(x, -1, z), grass);
                        // Fills downward until it reaches solid ground, 96 blocks below the floor,
                        // or the world bottom. Dirt goes at -2 to -4 and stone below that.
                        for (int y = -2; y >= -96 && origin.getY() + y > level.getMinY(); y--) {
                            if (canvas.full(x, y, z) != null) continue;
                            BlockState s = level.getBlockState(mp.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
                            if (ground(s)) break;
                            plan.put(mp.immutable(), y >= -4 ? dirt : stone);
                        }
                    } else {
                        // the margin: canopy stripped, ground tapered to the rim grade
                        for (int y = dist - 1; y <= kind.up; y++) {
                            BlockState s = level.getBlockState(mp.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
                            if (!s.isAir() && SurfaceSite.natural(s) && canvas.full(x, y, z) == null)
                                plan.put(mp.immutable(), air);
                        }
                        // At dist 3 the rim is at y -3: grass there, dirt at -4 and -5, then
                        // stone.
                        int top = -dist;             // the rim grade, falling away with distance
                        for (int y = top; y >= -96 && origin.getY() + y > level.getMinY(); y--) {
                            if (canvas.full(x, y, z) != null) continue;
                            BlockState s = level.getBlockState(mp.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z));
                            // Unlike the interior fill, the margin fill also stops at any fluid,
                            // so water and lava in the margin are left alone.
                            if (ground(s) || !s.getFluidState().isEmpty()) break;
                            plan.put(mp.immutable(), y == top ? grass : y >= top - 2 ? dirt : stone);
                        }
                    }
                }

            // surface clutter, only where nothing is planned yet
            for (Map.Entry<BlockPos, BlockState> e : SurfaceSite.clutter(level, origin, fp, kind.up, 6).entrySet())
                plan.putIfAbsent(e.getKey(), e.getValue());

            for (var e : canvas.all().long2ObjectEntrySet()) {
                long key = e.getLongKey();
                // Canvas names are parsed into block states and placed at the origin plus the
                // unpacked offset.
                plan.put(origin.offset(BlockPos.getX(key), BlockPos.getY(key), BlockPos.getZ(key)),
                        PlanCanvas.parse(e.getValue()));
            }
            return plan;
        }

        /**
         * Runs when CathedralBuilder finishes. It clears the job only if the job is still this
         * build, marks the site built, drops the marks cache and notifies EndingSites.
         */
        void down(Map<BlockPos, BlockState> plan) {
            PlanCanvas.joinUp(level, plan);
            if (job == this) job = null;
            HauntState.moment("end." + kind.id + ".built");
            MARKS.remove(kind);
            ZensaLio.LOGGER.info("Static Hollow: the {} is down at {}", kind.id, origin.toShortString());
            EndingSites.built(level, kind, origin);
        }
    }

    /** solid ground; leaves and logs don't count */
    private static boolean ground(BlockState s) {
        return s.isSolid() && !s.is(BlockTags.LEAVES) && !s.is(BlockTags.LOGS);
    }
}
