package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBedBlock;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.TheWatcher;
import net.zensalio.entity.VoidKin;
import net.zensalio.worldgen.HollowStructures;

/** Drives the haunting: altar awakening, haunting spawns, death taunts. */
public final class HauntingEvents {

    // How often (ticks) the world rolls for a haunting once the altar is awake — every 10 s.
    private static final int SPAWN_INTERVAL = 200;

    // Spawn odds, rolled per player per interval.
    private static final float DARK_SPAWN_CHANCE = 0.20f;
    private static final float DAY_SPAWN_CHANCE = 0.05f;
    private static final int MAX_NEARBY = 2;               // never pile on

    // Impersonation and sighting cooldowns, in ticks: a minimum plus a random extra.
    private static final int IMPERSONATE_MIN = 4800;
    private static final int IMPERSONATE_RANDOM = 4800;
    private static final int SIGHTING_MIN = 3600;
    private static final int SIGHTING_RANDOM = 3600;

    /** Delayed actions — the Watcher's lines land a beat after the thing that prompted them. */
    private record Scheduled(int dueTick, Runnable action) {}
    /**
     * This is a plain ArrayList, so later() must only be called on the server thread.
     */
    private static final List<Scheduled> SCHEDULED = new ArrayList<>();

    /** Tick each player is next eligible to be impersonated (cooldown, in ticks). */
    private static final Map<UUID, Integer> NEXT_IMPERSONATION = new HashMap<>();

    /** Tick each player is next eligible for a random Watcher sighting (cooldown, in ticks). */
    private static final Map<UUID, Integer> NEXT_SIGHTING = new HashMap<>();

    // Structure/landmark discovery (see scanForStructures).
    private static final int SCAN_RADIUS_CHUNKS = 6;   // Chebyshev radius around each player, per pass
    private static final int SCAN_CHUNKS_PER_PASS = 6; // eligible-chunk budget per pass (spiral order)
    /**
     * Only overworld chunks are ever scanned, so the key carries no dimension. The set only grows
     * until the server stops.
     */
    private static final Set<Long> SCANNED_CHUNKS = new HashSet<>();

    // Under the bed.
    private static final int BED_MIN = 2400;     // 2 min cooldown between bed whispers
    private static final int BED_RANDOM = 2400;  // +0..2 more minutes
    private static final Map<UUID, Integer> NEXT_BED_BREATH = new HashMap<>();
    private static final Set<UUID> ASLEEP = new HashSet<>();

    private static final Map<UUID, BlockPos> WAITING_UNDER_BED = new HashMap<>();

    private HauntingEvents() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            HauntState.load(server);
            HollowStructures.serverStarted(server);
            Act2Events.serverStarted(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            HollowStructures.serverStopped();
            Act2Events.serverStopping();
            // Tick counts restart with each server. Cooldowns and scheduled actions left from a
            // previous world in the same process would otherwise fire at the wrong times.
            HollowRealm.releaseAll(server);
            HauntState.unload();
            SCHEDULED.clear();
            NEXT_IMPERSONATION.clear();
            NEXT_SIGHTING.clear();
            SCANNED_CHUNKS.clear();
            NEXT_BED_BREATH.clear();
            ASLEEP.clear();
            WAITING_UNDER_BED.clear();
        });
        ServerTickEvents.END_SERVER_TICK.register(HauntingEvents::onServerTick);
        ServerLivingEntityEvents.AFTER_DEATH.register(HauntingEvents::onLivingDeath);

        // The Garden's gate can't be broken while it is held.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !GardenEvents.gateHeld(level, pos, state, player));

        // HollowRealm handles players logging back in.
        ServerPlayerEvents.JOIN.register(HollowRealm::onLogin);
    }

    /** Schedule {@code action} to run {@code delayTicks} from now. */
    public static void later(MinecraftServer server, int delayTicks, Runnable action) {
        // The tick is stored as an absolute value. The action runs in the first end-of-tick pass
        // at or after it, so a delay of 0 or less runs at the next pass.
        SCHEDULED.add(new Scheduled(server.getTickCount() + delayTicks, action));
    }

    /** Rate limiter for impersonation: true when this player is due their impersonation. */
    public static boolean tryClaimImpersonation(ServerPlayer player) {
        int now = player.level().getServer().getTickCount();
        Integer next = NEXT_IMPERSONATION.get(player.getUUID());
        // A player with no entry is always eligible. The cooldown is 4800 + 0..4799 ticks, about 4
        // to 8 minutes. It is not persisted, so it resets when the server stops.
        if (next != null && now < next) {
            return false;
        }
        NEXT_IMPERSONATION.put(player.getUUID(), now + IMPERSONATE_MIN
                + player.getRandom().nextInt(IMPERSONATE_RANDOM));
        return true;
    }

    // ---- Forsaken Altar: awakening + The Reliquary -------------------------------------------

    /** Touching the altar. The first touch wakes the haunting. */
    public static void awakenAltar(ServerLevel level, BlockPos pos, Player activator) {
        MinecraftServer server = level.getServer();
        // Read before setAltarAwake, or every touch would look like a repeat.
        boolean first = !HauntState.isAltarAwake();
        HauntState.setAltarAwake(true);

        lightning(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                ModRegistry.ALTAR_AWAKEN.get(), SoundSource.AMBIENT, 4.0f, 0.8f);

        // Repeat touches still get lightning and sound, but only the toucher hears a line.
        if (!first) {
            activator.sendSystemMessage(Component.literal("Another eye opens.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            return;
        }

        // The name is captured now so the line still works if the activator leaves before tick 50.
        String name = activator.getName().getString();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.playNotifySound(ModRegistry.ALTAR_AWAKEN.get(), SoundSource.AMBIENT, 1.0f, 0.6f); // every player
        }
        broadcast(server, Component.literal("The ground goes quiet.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        later(server, 50, () -> broadcast(server, Component.literal("Something heard " + name + ".")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC)));
        later(server, 110, () -> broadcast(server, Component.literal("They know where you all live now.")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
        later(server, 220, () -> {
            // Looked up by UUID because the activator object may be stale after a respawn or
            // relog. Offline players are skipped.
            ServerPlayer p = server.getPlayerList().getPlayer(activator.getUUID());
            if (p != null) spawnWatcherSighting(p, 0);
        });
    }

    private static void broadcast(MinecraftServer server, Component message) {
        server.getPlayerList().broadcastSystemMessage(message, false);
    }

    private static void lightning(ServerLevel level, double x, double y, double z) {
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.setPos(x, y, z);
            bolt.setVisualOnly(true); // the thunder and light are the point; no fires
            level.addFreshEntity(bolt);
        }
    }

    /** The Reliquary was fed: The Hollow Saint descends, and The Watcher speaks to those nearby. */
    public static void summonSaint(ServerLevel level, BlockPos reliquary, Player summoner) {
        MinecraftServer server = level.getServer();
        double cx = reliquary.getX() + 0.5;
        double y = reliquary.getY();
        double cz = reliquary.getZ() + 0.5;

        level.playSound(null, cx, y, cz, ModRegistry.RELIQUARY_OFFER.get(),
                SoundSource.HOSTILE, 4.0f, 1.0f);
        // Witnesses are fixed at offering time. Both later lines go to this list even if those
        // players walk away.
        List<ServerPlayer> witnesses = level.getEntitiesOfClass(ServerPlayer.class,
                summoner.getBoundingBox().inflate(64));
        for (ServerPlayer p : witnesses) {
            p.sendSystemMessage(Component.literal("The nine faces open their eyes.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }

        // Find clear space to descend into: up out of the altar, then down to ground.
        BlockPos spot = reliquary.offset(0, 0, -4);
        int guard = 0;
        // An empty collision shape means passable. Climb at most 4 blocks out of solid blocks,
        // then drop at most 6 to the ground.
        while (guard < 4 && !level.getBlockState(spot).getCollisionShape(level, spot).isEmpty()) {
            spot = spot.above();
            guard++;
        }
        int fall = 0;
        while (fall < 6 && level.getBlockState(spot.below()).getCollisionShape(level, spot.below()).isEmpty()) {
            spot = spot.below();
            fall++;
        }

        HollowSaint saint = ModRegistry.HOLLOW_SAINT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (saint != null) {
            // X and Z come from the reliquary centre, 4 blocks toward -Z; only Y comes from the
            // search.
            saint.snapTo(cx, spot.getY(), cz - 4, 180, 0);
            saint.startSummon(level);
            level.addFreshEntity(saint);
        }

        later(server, 40, () -> {
            for (ServerPlayer p : witnesses) p.sendSystemMessage(watcherSays("look up. i told you i'd be here."));
        });
        later(server, 95, () -> {
            for (ServerPlayer p : witnesses) p.sendSystemMessage(watcherSays("this is what they were all pieces of."));
        });
    }

    // ---- Tick: scheduled lines + haunting spawns ----------------------------------------------

    private static void onServerTick(MinecraftServer server) {
        int now = server.getTickCount();

        // Run due scheduled actions.
        if (!SCHEDULED.isEmpty()) {
            List<Scheduled> due = new ArrayList<>();
            // Due actions are collected first and run only after the iteration ends. An action may
            // call later(), which adds to SCHEDULED, and doing that mid-iteration would throw
            // ConcurrentModificationException.
            for (var it = SCHEDULED.iterator(); it.hasNext();) {
                Scheduled s = it.next();
                if (s.dueTick <= now) {
                    due.add(s);
                    it.remove();
                }
            }
            for (Scheduled s : due) s.action.run();
        }

        // Act 2 ticks regardless of the altar.
        Act2Events.tick(server, now);

        // Structure discovery: every second, scan chunks near overworld players for structure blocks.
        if (now % 20 == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.level() instanceof ServerLevel playerLevel
                        && playerLevel.dimension() == Level.OVERWORLD
                        && !HollowRealm.isInside(player)) {
                    scanForStructures(playerLevel, player);
                }
            }
        }

        // Under the bed: once the altar is awake, and only before Act 2.
        if (HauntState.isAltarAwake() && !HauntState.isAct2() && now % 40 == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.level() instanceof ServerLevel playerLevel
                        && playerLevel.dimension() == Level.OVERWORLD
                        && player.isAlive() && !player.isSpectator()
                        && !HollowRealm.isInside(player)) {
                    underTheBed(playerLevel, player, now);
                }
            }
        }

        // Do nothing until the Forsaken Altar has been touched.
        if (!HauntState.isAltarAwake() || now % SPAWN_INTERVAL != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isSpectator() && player.isAlive()
                    && !HollowRealm.isInside(player)
                    && player.level() instanceof ServerLevel level
                    && level.dimension() == Level.OVERWORLD) {
                tryHaunt(level, player, now);
            }
        }
    }

    private static void tryHaunt(ServerLevel level, ServerPlayer player, int now) {
        RandomSource random = level.getRandom();

        // When the sighting cooldown is up, one roll in four is a Watcher sighting; otherwise a
        // regular haunt.
        Integer nextSighting = NEXT_SIGHTING.get(player.getUUID());
        boolean sightingDue = nextSighting == null || now >= nextSighting;
        // The sighting cooldown is only set when a sighting happens. A failed 1-in-4 roll leaves
        // the next interval eligible again.
        if (!sightingDue || random.nextInt(4) != 0) {
            if (HauntState.isAct2()) {
                Act2Events.tryHaunt(level, player, now);
                return;
            }

            // Before Act 2, a creepypasta may spawn near the player.
            int nearby = level.getEntitiesOfClass(CreepypastaEntity.class,
                    player.getBoundingBox().inflate(64)).size();
            // Counts every CreepypastaEntity within 64 blocks of the player.
            if (nearby >= MAX_NEARBY) {
                return;
            }
            int light = level.getMaxLocalRawBrightness(player.blockPosition());
            // Raw brightness runs 0 to 15; 7 or less counts as dark.
            boolean dark = light <= 7;

            EntityType<? extends net.zensalio.entity.CreepypastaEntity> type;
            if (dark) {
                if (random.nextFloat() > DARK_SPAWN_CHANCE) {
                    return;
                }
                // In the dark, any summonable creepypasta.
                java.util.List<EntityType<? extends CreepypastaEntity>> all = net.zensalio.ModRegistry.summonableCreepypastas();
                // nextInt throws if the summonable list is empty.
                type = all.get(random.nextInt(all.size()));
            } else {
                if (random.nextFloat() > DAY_SPAWN_CHANCE) {
                    return;
                }
                // The three daytime types are equally likely.
                int daytime = random.nextInt(3);
                type = daytime == 0 ? net.zensalio.ModRegistry.WEEPING_SHEPHERD.get()
                        : daytime == 1 ? net.zensalio.ModRegistry.LITTLE_LAMB.get()
                        : net.zensalio.ModRegistry.LULLABY_MOTHER.get();
            }

            // A random direction, at a distance.
            double angle = random.nextDouble() * Math.PI * 2.0;
            Vec3 look = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            // The Underneath appears 10 to 15 blocks out; everything else appears 24 to 39 blocks
            // out.
            double distance = type == net.zensalio.ModRegistry.THE_UNDERNEATH.get()
                    ? 10.0 + random.nextInt(6) // closer range for The Underneath
                    : 24.0 + random.nextInt(16);
            Vec3 spot = net.zensalio.entity.CreepypastaEntity.findSpotNear(level, player, look, distance);
            if (spot == null) {
                return;
            }
            CreepypastaEntity entity = type.create(level, EntitySpawnReason.EVENT);
            if (entity == null) return;
            entity.snapTo(spot.x, spot.y, spot.z, random.nextFloat() * 360f, 0);
            level.addFreshEntity(entity);
            return;
        }

        // A Watcher sighting with a weighted random action.
        NEXT_SIGHTING.put(player.getUUID(),
                now + SIGHTING_MIN + random.nextInt(SIGHTING_RANDOM));
        // The roll out of 10 maps to actions: 0-2 gives 0 (30%), 3-4 gives 3 (20%), 5 gives 1
        // (10%), 6 gives 2 (10%), 7-8 gives 4 (20%), 9 gives 5 (10%).
        int roll = random.nextInt(10);
        int action = roll < 3 ? 0
                : roll < 5 ? 3
                : roll < 6 ? 1
                : roll < 7 ? 2
                : roll < 9 ? 4
                : 5;
        spawnWatcherSighting(player, action);
    }

    // ---- Structure/landmark discovery: protocol structures wake as you find them ----

    private static long chunkKey(int cx, int cz) {
        // Packs the chunk X into the low 32 bits and Z into the high 32. The masks stop a negative
        // X from sign-extending over the Z half: cx = -1, cz = 2 gives 0x00000002FFFFFFFF.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    /** Spiral around the player over loaded, not yet settled chunks, scanning a limited number per pass. */
    private static void scanForStructures(ServerLevel level, ServerPlayer player) {
        // An arithmetic shift floors, so block -1 maps to chunk -1, not 0.
        int pcx = player.getBlockX() >> 4;
        int pcz = player.getBlockZ() >> 4;
        int started = 0;
        scan:
        for (int r = 0; r <= SCAN_RADIUS_CHUNKS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue; // ring r exactly
                    }
                    int cx = pcx + dx;
                    int cz = pcz + dz;
                    long key = chunkKey(cx, cz);
                    if (SCANNED_CHUNKS.contains(key) || !level.hasChunk(cx, cz)) {
                        continue;
                    }
                    // The budget counts only eligible chunks: loaded and not yet settled. Skipped
                    // chunks cost nothing. The seventh eligible chunk ends the pass, so at most
                    // six are scanned per player per second.
                    if (started++ >= SCAN_CHUNKS_PER_PASS) {
                        break scan; // budget spent; remaining chunks wait for the next pass
                    }
                    // A chunk whose cornerstone is still waiting stays out of SCANNED_CHUNKS and
                    // is rescanned on later passes. Any altar in that chunk gets ensureBuilt again
                    // on each of those passes.
                    if (scanChunk(level, cx, cz)) { // only settled (done) chunks leave the queue
                        SCANNED_CHUNKS.add(key);
                    }
                }
            }
        }
    }

    /**
     * Scans each column near the surface for altar and cornerstone blocks. Returns false if a
     * cathedral still has to wait for its area to load.
     */
    private static boolean scanChunk(ServerLevel level, int cx, int cz) {
        net.minecraft.world.level.block.Block altar = ModRegistry.FORSAKEN_ALTAR.get();
        net.minecraft.world.level.block.Block stone = ModRegistry.CATHEDRAL_CORNERSTONE.get();
        boolean done = true;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = (cx << 4) + lx;
                int z = (cz << 4) + lz;
                // Scan from the higher of the two heightmaps down to five below the lower.
                int surface = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z);
                int solid = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                int top = Math.max(surface, solid);
                // WORLD_SURFACE counts leaves and MOTION_BLOCKING_NO_LEAVES does not. Under a
                // canopy, the range therefore runs from the treetop to five blocks below the
                // ground.
                int bottom = Math.min(surface, solid) - 5;
                for (int y = top; y >= bottom; y--) {
                    pos.set(x, y, z);
                    net.minecraft.world.level.block.Block block = level.getBlockState(pos).getBlock();
                    if (block == altar) {
                        net.zensalio.block.ForsakenAltarBlock.ensureBuilt(level, pos.immutable());
                    } else if (block == stone) {
                        // Only raise when the whole build area is loaded — the cathedral spans chunks.
                        if (cathedralAreaLoaded(level, x, z)) {
                            net.zensalio.block.CathedralCornerstoneBlock.raiseAt(level, pos.immutable());
                        } else {
                            done = false; // settle it on a later pass
                        }
                    }
                }
            }
        }
        return done;
    }

    /** True when the chunks of the cathedral's build area around the cornerstone are loaded. */
    private static boolean cathedralAreaLoaded(ServerLevel level, int x, int z) {
        final int pad = 30;
        // Sampled every 8 blocks.
        for (int ox = -pad; ox < pad + 8; ox += 8) {
            // Sampling every 8 blocks, less than a chunk's width, means every chunk column between
            // the first and last sample gets checked.
            for (int oz = -28; oz < 62 + 8; oz += 8) {
                if (!level.hasChunk((x + Math.min(ox, pad)) >> 4, (z + Math.min(oz, 62)) >> 4)) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- Under the bed ----------------------------------------------------------------------

    /** Called every 2 s: sleeping players and players near a bed in the dark may hear it. */
    private static void underTheBed(ServerLevel level, ServerPlayer player, int now) {
        RandomSource random = level.getRandom();
        java.util.UUID id = player.getUUID();
        MinecraftServer server = level.getServer();

        if (player.isSleeping()) {
            // Only once per sleep.
            if (!ASLEEP.add(id)) {
                return;
            }
            if (UnderBed.tryStart(level, player)) {
                return;
            }
            // Otherwise, sometimes, breaths from under the bed and maybe a promise.
            var bed = player.getSleepingPos();
            // Past this check, 60% of sleeps get breaths.
            if (bed.isEmpty() || random.nextFloat() > 0.6f) {
                return;
            }
            BlockPos b = bed.get();
            for (int i = 0; i < 3; i++) {
                // Three breaths at ticks 5, 39 and 73, slightly louder than the awake version.
                later(server, 5 + i * 34, () -> breatheUnder(level, b, 1.1f));
            }
            if (random.nextFloat() < 0.35f) {
                UnderBed.promise(player);
            }
            return;
        }
        if (ASLEEP.remove(id)) {
            // Waking starts the cooldown, so it never fires right after a sleep.
            NEXT_BED_BREATH.put(id, now + BED_MIN + random.nextInt(BED_RANDOM));
            return; // just woke up — wait before it tries again
        }

        Integer next = NEXT_BED_BREATH.get(id);
        if (next != null && now < next) {
            return;
        }
        // This threshold is stricter than the spawn roll's: light 8 still counts here.
        if (level.getMaxLocalRawBrightness(player.blockPosition()) > 8) {
            return; // too bright
        }
        BlockPos bed = findBedNear(level, player.blockPosition());
        if (bed == null) {
            return;
        }
        // The cooldown is spent before the 50% roll, so a miss still waits the full 2 to 4
        // minutes.
        NEXT_BED_BREATH.put(id, now + BED_MIN + random.nextInt(BED_RANDOM));
        if (random.nextFloat() > 0.5f) {
            return; // only about half the time
        }
        // Sometimes it peeks out instead.
        if (random.nextFloat() < 0.6f && UnderBed.peek(level, player, bed)) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // Four breaths at ticks 0, 32, 64 and 96, in the captured level at the captured bed.
            later(server, i * 32, () -> breatheUnder(level, bed, 1.0f));
        }
        if (random.nextFloat() < 0.35f) {
            UnderBed.promise(player);
        }
    }

    private static void breatheUnder(ServerLevel level, BlockPos bed, float volume) {
        level.playSound(null, bed.getX() + 0.5, bed.getY() + 0.05, bed.getZ() + 0.5,
                ModRegistry.UNDER_BREATH.get(), SoundSource.HOSTILE, volume,
                0.9f + level.getRandom().nextFloat() * 0.15f);
    }

    /** The first bed within 4 blocks horizontally and 2 vertically, or null. */
    private static BlockPos findBedNear(ServerLevel level, BlockPos center) {
        // Returns the first bed in dx, dy, dz loop order, which is not necessarily the nearest.
        // immutable() matters because the cursor is reused.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (level.getBlockState(cursor).getBlock() instanceof AbstractBedBlock) {
                        return cursor.immutable();
                    }
                }
            }
        }
        return null;
    }

    /** Manifest The Watcher near {@code player}, doing the given action. */
    public static void spawnWatcherSighting(ServerPlayer player, int action) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        RandomSource random = level.getRandom();
        Vec3 look = player.getViewVector(1.0F);

        Vec3 spot;
        // Action 5 appears 2.5 blocks behind the player.
        if (action == 5) {
            // Right behind the player.
            spot = CreepypastaEntity.findSpotNear(level, player, look.scale(-1.0), 2.5);
        } else {
            // Far off, roughly where the player is looking.
            double side = (random.nextDouble() - 0.5) * 1.2;
            Vec3 direction = new Vec3(look.x + look.z * side, 0.0, look.z - look.x * side);
            // 30 to 45 blocks away.
            spot = CreepypastaEntity.findSpotNear(level, player, direction, 30 + random.nextInt(16));
        }
        if (spot == null) {
            return;
        }
        TheWatcher watcher = ModRegistry.THE_WATCHER.get().create(level, EntitySpawnReason.EVENT);
        if (watcher == null) {
            return;
        }
        watcher.snapTo(spot.x, spot.y, spot.z, 0, 0);
        watcher.setAction(action);
        level.addFreshEntity(watcher);
    }

    // ---- Death taunts: kills are heard -------------------------------------------------------

    private static void onLivingDeath(LivingEntity dead, DamageSource source) {
        if (!(dead instanceof CreepypastaEntity) || !(dead.level() instanceof ServerLevel level)) {
            return;
        }
        // VoidKin deaths neither count as kills nor taunt.
        if (dead instanceof VoidKin) {
            return;
        }
        MinecraftServer server = level.getServer();

        // The Hollow Saint's death has its own ending.
        if (dead instanceof HollowSaint) {
            onSaintDefeated(level, dead);
            return;
        }

        // The Watcher taunts a player on their first, fifth and ninth kill.
        if (source.getEntity() instanceof ServerPlayer killer) {
            // Only kills credited to a player count. Taunts fire only when the count is exactly 1,
            // 5 or 9.
            int kills = HauntState.addKill(killer.getUUID());
            String name = killer.getName().getString();
            String[] lines = switch (kills) {
                case 1 -> new String[]{"you shouldn't have done that, " + name + ".",
                        "it was only watching you. like i do.", "i'll remember this."};
                case 5 -> new String[]{"five.", "you're counting too, aren't you " + name + "?",
                        "i know where you sleep. i've known for a while."};
                case 9 -> new String[]{"nine.", "do you know what nine heads are for?",
                        "there is a church that isn't on any map. find it. i'll be on the ceiling."};
                default -> null;
            };
            if (lines == null) {
                return;
            }

            // The UUID is kept rather than the player so each step reaches whoever is online then.
            // An offline player is skipped.
            UUID id = killer.getUUID();
            later(server, 60, () -> {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p != null) {
                    // The line always lands in a moment of static.
                    p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                            ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 0.8f, 0.5f);
                }
            });
            for (int i = 0; i < lines.length; i++) {
                final String line = lines[i];
                // Lines land at ticks 80, 140 and 200, after the static at 60. The sighting comes
                // at 80 + 3*60 + 40 = 300.
                later(server, 80 + i * 60, () -> {
                    ServerPlayer p = server.getPlayerList().getPlayer(id);
                    if (p != null) {
                        p.sendSystemMessage(watcherSays(line));
                    }
                });
            }

            // After the last line, The Watcher shows itself.
            int sightingKills = kills;
            later(server, 80 + lines.length * 60 + 40, () -> {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p != null) {
                    // Kill 9 gives action 2, kill 5 gives 1, and the first kill gives 0.
                    spawnWatcherSighting(p, sightingKills == 9 ? 2
                            : sightingKills == 5 ? 1
                            : 0);
                }
            });
        }
    }

    // ---- The climax: Act 2 begins when The Hollow Saint falls --------------------------------

    private static void onSaintDefeated(ServerLevel level, LivingEntity saint) {
        MinecraftServer server = level.getServer();
        // The boss is marked defeated before anything is scheduled.
        HauntState.setBossDefeated();

        // Witnesses are fixed at the moment of death, within 96 blocks of the saint.
        List<ServerPlayer> witnesses = level.getEntitiesOfClass(ServerPlayer.class, saint.getBoundingBox().inflate(96));
        broadcast(server, Component.literal("The Hollow Saint has fallen.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)); // everyone hears it

        String[] lines = {
                "you did it.", "do you understand what you've done? they were keeping it in.",
                "it was the only thing in this world bigger than me.", "thank you.",
                "i'll be seeing you. all of you. i always have."
        };
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            // Lines land at ticks 260, 330, 400, 470 and 540. isRemoved skips players who left or
            // respawned.
            later(server, 260 + i * 70, () -> {
                for (ServerPlayer p : witnesses) {
                    if (!p.isRemoved()) {
                        p.sendSystemMessage(watcherSays(line));
                    }
                }
            });
        }
        // Then static and a sighting for each witness still present.
        later(server, 260 + lines.length * 70, () -> {
            for (ServerPlayer p : witnesses) {
                if (!p.isRemoved()) {
                    p.playNotifySound(ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 1.0f, 0.4f);
                    spawnWatcherSighting(p, 1);
                }
            }
        });

        // Act 2 takes over after that.
        Act2Events.onSaintDefeated(level, saint.position(), witnesses,
                260 + lines.length * 70 + 90);
    }

    /** The Watcher's chat voice, so the whole mod shares one signature look. */
    public static Component watcherSays(String text) {
        MutableComponent line = Component.literal("<");
        line.append(Component.literal("xx").withStyle(ChatFormatting.DARK_RED, ChatFormatting.OBFUSCATED));
        line.append(Component.literal("watcher").withStyle(ChatFormatting.DARK_RED));
        line.append(Component.literal("xx").withStyle(ChatFormatting.DARK_RED, ChatFormatting.OBFUSCATED));
        line.append(Component.literal("> "));
        line.append(Component.literal(text).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        return line;
    }
}
