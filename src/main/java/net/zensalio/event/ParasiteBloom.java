package net.zensalio.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.BlightBlocks;
import net.zensalio.entity.Parasite;

/**
 * The parasites take the Great Bloom.
 *
 * While the bloom is converting, resin creeps across the ground around the
 * bloom's mouth, pods sprout on it and parasites hatch from it, as long as a
 * player is near. Once the strikes are spent, the growth dies back to soil.
 */
public final class ParasiteBloom {

    /**
     * Set once by begin() and cleared only by reset(); it marks that the bloom is converting.
     */
    static final String CONVERTING = "parasites.at_bloom";
    private static final String SINCE = "parasites.at_bloom.since";
    /**
     * Compared against every Parasite in grow()'s census box, not only those hatched here.
     */
    private static final int CROWD = 5; // parasites holding the bloom before we stop adding

    private ParasiteBloom() {
    }

    /** Whether the bloom is converting: from begin() until the strikes are spent. */
    public static boolean active() {
        return HauntState.hasMoment(CONVERTING) && !EndingEvents.spent();
    }

    /** Marks the bloom as converting, once, and stamps when it started. */
    static void begin(ServerLevel ow) {
        // Guarded so a repeat call keeps the first start time, and grow()'s age keeps counting
        // from the first begin.
        if (!HauntState.hasMoment(CONVERTING)) {
            HauntState.moment(CONVERTING);
            HauntState.setNumber(SINCE, ow.getGameTime());
            ZensaLio.LOGGER.info("Static Hollow: the parasites are converting the Great Bloom");
        }
    }

    /** Fresh server, fresh site. */
    static void serverStarted() {
        // RECENT is static, so without this a new server would hatch parasites at positions from
        // the last one's world.
        RECENT.clear();
    }

    /** @debug */
    static void reset() {
        RECENT.clear();
        HauntState.forget(CONVERTING);
        HauntState.forget(SINCE);
    }

    private static Vec3 center() {
        Vec3 c = EndingEvents.bloomAt();
        // Falls back to bloomCenter(); both can be null, so every caller checks.
        return c != null ? c : EndingEvents.bloomCenter();
    }

    /** Block radius of the bloom's mouth right now. Everyone reads it off here. */
    private static double mouthR() {
        // Scales linearly with growth; at 0.5 the mouth is 24.75 blocks.
        return 49.5F * BloomHunger.growth();
    }

    /** Whether a point lies in the grown ground around the bloom. */
    public static boolean near(Level level, Vec3 at) {
        if (!active() || level.dimension() != Level.OVERWORLD) {
            return false;
        }
        Vec3 c = center();
        if (c == null) {
            return false;
        }
        // The same bound grow() counts its parasites in.
        double r = mouthR() * 2.2 + 40;
        // Distance is horizontal only, with points more than 120 below the centre excluded. At
        // mouth 24.75 the bound is 24.75 * 2.2 + 40 = 94.45.
        return Math.hypot(at.x - c.x, at.z - c.z) <= r && at.y > c.y - 120;
    }

    /**
     * The ground resin may replace, including blocks the blight already turned.
     */
    private static boolean takes(BlockState s) {
        return s.getBlock() instanceof BlightBlocks.Blighted
                || s.is(BlockTags.SUBSTRATE_OVERWORLD) || s.is(BlockTags.DIRT) || s.is(BlockTags.SAND)
                || s.is(Blocks.GRAVEL) || s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(Blocks.SNOW_BLOCK)
                || s.is(Blocks.CLAY);
    }

    public static void tick(MinecraftServer server) {
        // Once the strikes are spent, the growth dies back while someone is near.
        if (server.getTickCount() % 10 == 3 && EndingEvents.spent()) {
            ServerLevel ow = server.overworld();
            Vec3 c = center();
            if (ow != null && c != null) {
                for (ServerPlayer p : ow.players()) {
                    // One pass per tick however many players are near, because each pass advances
                    // the shared sweep cursor.
                    if (Math.hypot(p.getX() - c.x, p.getZ() - c.z) < 260) {
                        dieBack(ow, c);
                        break;
                    }
                }
            }
        }
        if (server.getTickCount() % 40 != 17 || !active()) {
            return;
        }
        ServerLevel ow = server.overworld();
        Vec3 c = center();
        if (ow == null || c == null) {
            return;
        }
        boolean someone = false;
        for (ServerPlayer p : ow.players()) {
            // Growth needs a player within 220 blocks; die-back uses 260.
            if (Math.hypot(p.getX() - c.x, p.getZ() - c.z) < 220) {
                someone = true;
                break;
            }
        }
        if (someone) {
            grow(ow, c);
        }
    }

    private static void grow(ServerLevel ow, Vec3 c) {
        Long since = HauntState.getNumber(SINCE);
        // Age stays 0 if no start was ever stamped.
        long age = since == null ? 0 : ow.getGameTime() - since;
        RandomSource r = ow.getRandom();
        double r0 = mouthR() * 0.85; // grown outward from the mouth's edge
        // Reach starts 6 blocks past r0, gains one block per 1200 ticks, and stops at 40. For
        // example, age 24000 gives 26, and the cap is reached at 40800.
        double reach = r0 + Math.min(40, 6 + age / 1200.0);
        for (int i = 0; i < 10; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // The square root weights samples toward reach, offsetting the larger area of the
            // outer ring.
            double d = r0 + Math.sqrt(r.nextDouble()) * (reach - r0);
            int x = Mth.floor(c.x + Math.cos(a) * d);
            int z = Mth.floor(c.z + Math.sin(a) * d);
            // Only grow loaded ground — TRIED says in one command why a quiet region is quiet.
            if (!ow.isLoaded(new BlockPos(x, Mth.floor(c.y), z))) { TRIED[0]++; continue; }
            // The heightmap gives the first free y, so -1 is the top block. Leaves are skipped so
            // resin reaches the ground under trees.
            BlockPos top = new BlockPos(x, ow.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
            BlockState s = ow.getBlockState(top);
            if (!takes(s)) { TRIED[1]++; continue; }
            TRIED[2]++;
            BlockState over = ow.getBlockState(top.above());
            // Clears a replaceable cover such as plants, but never fluid, so the resin is exposed
            // and a pod has room.
            if (!over.isAir() && over.canBeReplaced() && over.getFluidState().isEmpty()) {
                ow.setBlock(top.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            ow.setBlock(top, ModRegistry.XENO_RESIN.get().defaultBlockState(), Block.UPDATE_ALL);
            // RECENT holds at most 64 positions, oldest dropped first.
            if (RECENT.size() >= 64) {
                RECENT.remove(0);
            }
            RECENT.add(top.immutable());
            ow.sendParticles(new DustParticleOptions(0x6A1A98, 1.0f), x + 0.5, top.getY() + 1.05, z + 0.5,
                    4, 0.3, 0.05, 0.3, 0);
            // A pod sprouts on one resin in 14, only where the block above is air after the clear.
            if (r.nextInt(14) == 0 && ow.getBlockState(top.above()).isAir()) {
                ow.setBlock(top.above(), ModRegistry.PARASITE_POD.get().defaultBlockState(), Block.UPDATE_ALL);
                TRIED[3]++;
            }
        }
        // Parasites hatch only on the resin, and only while the bloom holds fewer than CROWD of them.
        double far = mouthR() * 2.2 + 40;
        // A square box, wider than near()'s circle and 120 up and down.
        var mine = ow.getEntitiesOfClass(Parasite.class,
                new AABB(c, c).inflate(far, 120, far));
        int n = mine.size();
        // While under CROWD, one pass in three tries to hatch.
        if (n < CROWD && r.nextInt(3) == 0) {
            for (int tries = 0; tries < 8; tries++) {
                BlockPos at;
                // The first 6 tries draw from RECENT. The last 2, or all 8 when RECENT is empty,
                // sample the ring.
                if (!RECENT.isEmpty() && tries < 6) {
                    // Fresh resin first.
                    at = RECENT.get(r.nextInt(RECENT.size()));
                } else {
                    double a = r.nextDouble() * Math.PI * 2;
                    double d = r0 + r.nextDouble() * (reach - r0);
                    int x = Mth.floor(c.x + Math.cos(a) * d);
                    int z = Mth.floor(c.z + Math.sin(a) * d);
                    if (!ow.isLoaded(new BlockPos(x, Mth.floor(c.y), z))) {
                        continue;
                    }
                    at = new BlockPos(x, ow.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
                }
                // RECENT entries can be unloaded or no longer resin, so every pick is rechecked.
                if (!ow.isLoaded(at) || !ow.getBlockState(at).is(ModRegistry.XENO_RESIN.get())) {
                    continue;
                }
                // A parasite needs two collision-free blocks above the resin.
                if (!ow.getBlockState(at.above()).getCollisionShape(ow, at.above()).isEmpty()
                        || !ow.getBlockState(at.above(2)).getCollisionShape(ow, at.above(2)).isEmpty()) {
                    continue;
                }
                Parasite p = ModRegistry.PARASITE.get().create(ow, EntitySpawnReason.EVENT);
                if (p != null) {
                    double x = at.getX() + 0.5, y = at.getY() + 1.0, z = at.getZ() + 0.5;
                    p.snapTo(x, y, z, r.nextFloat() * 360, 0);
                    p.setPersistenceRequired(); // never despawn
                    ow.addFreshEntity(p);
                    ow.sendParticles(new DustParticleOptions(0x6A1A98, 1.3f), x, y + 0.3, z,
                            14, 0.25, 0.2, 0.25, 0);
                    ow.playSound(null, x, y, z, ModRegistry.POD_HATCH.get(),
                            SoundSource.HOSTILE, 0.9f, 1.1f);
                    TRIED[4]++;
                }
                // The pass ends after the first usable spot, even if create() gave null, so at
                // most one hatch per pass.
                return;
            }
        }
    }

    /**
     * The growth dies back: pods near the surface around the bloom are cleared
     * and the resin turns back to grass or dirt, outside the flesh sites.
     * Throttled per call; {@code sweep} carries the position across calls.
     */
    static int dieBack(ServerLevel ow, Vec3 c) {
        // For example, mouth 24.75 gives r = ceil(69.04) = 70, a 141 × 141 square of 19881
        // columns.
        int r = Mth.ceil(mouthR() * 0.85 + 48);
        int side = 2 * r + 1;
        int total = side * side;
        int changed = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Per call, at most 1500 columns, and no new column once 240 blocks have changed. A column
        // can still push the count a little past 240.
        for (int i = 0; i < 1500 && changed < 240; i++) {
            // Wraps the cursor, including when a smaller mouth shrinks the square under it.
            if (sweep >= total) {
                sweep = 0;
            }
            int k = sweep++;
            // k walks the square row by row, x fastest.
            int x = Mth.floor(c.x) - r + k % side;
            int z = Mth.floor(c.z) - r + k / side;
            // Unloaded chunks and anything within 8 of a flesh site are skipped. They are not
            // revisited until the sweep wraps.
            if (!ow.hasChunk(x >> 4, z >> 4) || FleshSites.inSite(x, z, 8)) {
                continue;
            }
            int top = ow.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            // Only the top four blocks, never the world's bottom layer.
            for (int y = top; y >= top - 3 && y > ow.getMinY(); y--) {
                p.set(x, y, z);
                BlockState s = ow.getBlockState(p);
                if (s.is(ModRegistry.PARASITE_POD.get())) {
                    ow.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    changed++;
                } else if (s.is(ModRegistry.XENO_RESIN.get())) {
                    // Grass only where open to air, dirt under cover.
                    boolean open = ow.getBlockState(p.above()).isAir();
                    ow.setBlock(p, open ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.DIRT.defaultBlockState(),
                            Block.UPDATE_ALL);
                    // Counts pods too, so particles show on resin reached at every sixth change.
                    if (changed++ % 6 == 0) {
                        ow.sendParticles(new DustParticleOptions(0x4A2A60, 0.9f), x + 0.5, y + 1.05, z + 0.5,
                                3, 0.3, 0.05, 0.3, 0);
                    }
                }
            }
        }
        return changed;
    }

    /** Where dieBack's sweep picks up next. */
    private static int sweep;

    private static final List<BlockPos> RECENT = new ArrayList<>();
    /** Diagnostics for grow: TRIED is [0 unloaded, 1 not substrate, 2 resin laid, 3 pod sprung, 4 parasite hatched]. */
    private static final int[] TRIED = new int[5];

    /** Force growth passes + census; the report is the answer to "what has the bloom done at its own mouth". */
    public static String testGrow(ServerLevel ow, int times) {
        // TRIED is zeroed only here, so the report covers just these passes. Normal ticks
        // otherwise keep adding to it.
        Arrays.fill(TRIED, 0);
        Vec3 c = center();
        if (!active() || c == null) {
            return "not active";
        }
        for (int i = 0; i < times; i++) {
            grow(ow, c);
        }
        double far = mouthR() * 2.2 + 40;
        int resin = 0, pods = 0, r = Mth.ceil(mouthR() * 0.85 + 46);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                int bx = Mth.floor(c.x) + x, bz = Mth.floor(c.z) + z;
                if (!ow.isLoaded(new BlockPos(bx, Mth.floor(c.y), bz))) {
                    continue;
                }
                // No -1 here, so the dy window spans the block below the heightmap level, that
                // level and the one under it.
                int y = ow.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
                for (int dy = -2; dy <= 0; dy++) {
                    var s = ow.getBlockState(new BlockPos(bx, y + dy, bz));
                    resin += s.is(ModRegistry.XENO_RESIN.get()) ? 1 : 0;
                    pods += s.is(ModRegistry.PARASITE_POD.get()) ? 1 : 0;
                }
            }
        }
        int n = ow.getEntitiesOfClass(Parasite.class,
                new AABB(c, c).inflate(far, 120, far)).size();
        return "tries " + Arrays.toString(TRIED) + ", resin " + resin + ", pods " + pods
                + ", parasites " + n + ", at " + String.format("%.0f %.0f %.0f", c.x, c.y, c.z);
    }

    public static String describe(ServerLevel ow) {
        Vec3 c = center();
        Long since = HauntState.getNumber(SINCE);
        return "Parasites at the Bloom: " + active()
                + (since != null ? " for " + (ow.getGameTime() - since) + " ticks" : "")
                + (c != null ? String.format(" (mouth %.0f)", mouthR()) : "");
    }
}
