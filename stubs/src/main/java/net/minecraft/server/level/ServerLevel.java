// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

/** A server level: the plain level plus its server, seed, chunk source and the server's tick. */
public class ServerLevel extends Level implements WorldGenLevel {
    private static final int RANDOM_TICKS_PER_TICK = 64;
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final LevelData.RespawnData respawnData;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this);
        this.structureManager = new StructureManager(this);
        this.respawnData = new LevelData.RespawnData(dimension, new BlockPos(0, getSeaLevel() + 1, 0), 0f, 0f);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    @Override public long getSeed() { return seed; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) { return chunkSource.getChunk(x, z); }
    public StructureManager structureManager() { return structureManager; }
    public GameRules getGameRules() { return server.getGameRules(); }
    /**
     * Fixed at normal here; Minecraft reads the difficulty from the world's data.
     */
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }
    @Override public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }
    public void setDayTime(long time) { dayTime = time; }
    public LevelData.RespawnData getRespawnData() { return respawnData; }
    /**
     * Always true here; Minecraft checks that the chunk's entities are loaded and ticking.
     */
    public boolean areEntitiesActuallyLoadedAndTicking(ChunkPos pos) { return true; }
    public void onStructureStartsAvailable(ChunkAccess chunk) {}
    public void updateSleepingPlayerList() {}

    /** Ticks the level: time, due block and fluid ticks, random ticks near players, then every entity. */
    public void tick(BooleanSupplier hasTimeLeft) {
        wakeSleepers();
        gameTime++;
        if (!dimensionType.hasFixedTime()) dayTime++;
        getBlockTicks().tick(gameTime, (pos, block) -> {
            BlockState s = getBlockState(pos);
            if (s.is(block)) s.tick(this, pos, random);
        });
        getFluidTicks().tick(gameTime, (pos, fluid) -> {
            FluidState f = getFluidState(pos);
            if (f.is(fluid)) f.tick(this, pos, getBlockState(pos));
        });
        tickRandomBlocks();
        tickBlockEntities();
        for (Entity e : List.copyOf(entities)) {
            if (!present(e)) continue;
            e.tickCount++;
            e.tick();
        }
        trackEntities();
        dropRemovedEntities();
    }

    /** The entity tracker: players within an entity's tracking range start seeing it; out of range, gone or removed, they stop. */
    private void trackEntities() {
        List<ServerPlayer> players = players();
        for (Entity e : entities) {
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new HashSet<>());
            double range = e.getType().clientTrackingRange() * 16.0;
            for (ServerPlayer p : players) {
                // The range is a square here, the larger of the x and z distances; Minecraft
                // compares the horizontal straight-line distance, also capped by the player's view
                // distance.
                boolean near = p != e && present(e) && Math.max(Math.abs(p.getX() - e.getX()), Math.abs(p.getZ() - e.getZ())) <= range;
                if (near && seen.add(p)) e.startSeenByPlayer(p);
                else if (!near && seen.remove(p)) e.stopSeenByPlayer(p);
            }
            for (ServerPlayer p : List.copyOf(seen)) if (!players.contains(p) && seen.remove(p)) e.stopSeenByPlayer(p);
        }
        seenBy.keySet().removeIf(e -> !present(e));
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean fresh = !entities.contains(entity);
        super.addFreshEntity(entity);
        if (fresh) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        // Success is reported even for an entity already present; Minecraft returns false when one
        // with the same UUID is already loaded.
        return true;
    }

    /**
     * Once enough of the level's players (the sleeping-percentage rule's share, at least one) have slept long enough, the night
     * is skipped to the next morning and every sleeper wakes.
     */
    private void wakeSleepers() {
        List<ServerPlayer> players = getPlayers(p -> !p.isSpectator());
        int needed = Math.max(1, (int) Math.ceil(players.size() * getGameRules().get(GameRules.PLAYERS_SLEEPING_PERCENTAGE) / 100.0));
        if (players.stream().filter(p -> p.isSleeping() && p.getSleepTimer() >= 100).count() < needed) return;
        long morning = dayTime + 24000L;
        setDayTime(morning - morning % 24000L);
        for (ServerPlayer p : players) if (p.isSleeping()) p.stopSleepInBed(false, false);
    }

    /** Forgets entities removed or moved away since the last tick, telling Fabric's unload listeners. */
    @Override
    protected void dropRemovedEntities() {
        for (Entity e : List.copyOf(entities)) {
            if (present(e)) continue;
            entities.remove(e);
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, this);
        }
    }

    /** Random ticks go to randomly picked spots in the 3x3 chunks around each player, as in a loaded area. */
    private void tickRandomBlocks() {
        for (ServerPlayer p : players()) {
            ChunkPos c = ChunkPos.containing(p.blockPosition());
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                for (int i = 0; i < RANDOM_TICKS_PER_TICK / 9 + 1; i++) {
                    BlockPos pos = new BlockPos(((c.x() + dx) << 4) + random.nextInt(16), p.blockPosition().getY() - 16 + random.nextInt(33),
                            ((c.z() + dz) << 4) + random.nextInt(16));
                    BlockState s = getBlockState(pos);
                    if (s.isRandomlyTicking()) s.randomTick(this, pos, random);
                }
        }
    }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && present(p)) out.add(p);
        return out;
    }
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }
    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid) && present(e)) return e;
        return null;
    }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            T t = test.tryCast(e);
            if (t != null && present(e) && filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return sendParticles(particle, false, false, x, y, z, count, dx, dy, dz, speed);
    }
    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Particles are only recorded, and the count is every player; Minecraft sends them to
        // nearby players and returns how many got them.
        record(recordedParticles, new RecordedParticle(particle, overrideLimiter || alwaysShow, x, y, z, dx, dy, dz, speed, count));
        return players().size();
    }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        record(recordedParticles, new RecordedParticle(particle, overrideLimiter || alwaysShow, x, y, z, dx, dy, dz, speed, count));
        return true;
    }
    /**
     * Does nothing here; Minecraft sends the damage event to players tracking the entity.
     */
    public void broadcastDamageEvent(Entity entity, DamageSource source) {}

    @Override
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        new ServerExplosion(this, source, new Vec3(x, y, z), radius, fire, interaction).explode();
    }
}
