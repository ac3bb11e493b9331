// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A level: block states in a map (air where none was set), block entities, scheduled ticks,
 * entities in a list, game and day time; sounds, particles and level events sent to it are recorded.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    private static final int RECORD_LIMIT = 8192;

    public record RecordedSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record RecordedParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz, double speed, int count) {}
    public record RecordedEvent(int type, BlockPos pos, int data) {}
    public record RecordedBlockEvent(BlockPos pos, Block block, int type, int data) {}

    public final List<Object> recordedSounds = new ArrayList<>(), recordedParticles = new ArrayList<>(), recordedEvents = new ArrayList<>();
    protected final ResourceKey<Level> dimension;
    protected final boolean isClientSide;
    protected final RandomSource random;
    protected final DimensionType dimensionType;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, Integer> lightSources = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final ScheduledTicks<Block> blockTicks = new ScheduledTicks<>();
    private final ScheduledTicks<Fluid> fluidTicks = new ScheduledTicks<>();
    private final RegistryAccess builtIns = new RegistryAccess.ImmutableRegistryAccess(List.of());
    protected long gameTime, dayTime;
    protected float rainLevel, thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
        this.dimensionType = dimension == NETHER ? new DimensionType(true, false, true, 0, 256)
                : dimension == END ? new DimensionType(true, false, false, 0, 256) : new DimensionType(false, true, false, -64, 384);
    }

    private static ResourceKey<Level> key(String id) { return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(id)); }

    /**
     * Always null at this level of the stub, while a Minecraft server level returns its server.
     */
    @Override public net.minecraft.server.MinecraftServer getServer() { return null; }
    /** The built-in registries; a server level answers with its server's. */
    public RegistryAccess registryAccess() { return builtIns; }
    public DamageSources damageSources() { return DamageSources.of(this); }
    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public long getDefaultClockTime() { return dayTime; }
    public long getOverworldClockTime() { return dayTime; }
    @Override public int getMinY() { return dimensionType.minY(); }
    @Override public int getHeight() { return dimensionType.height(); }
    /**
     * Fixed at 63 for every dimension, while Minecraft takes sea level from the dimension's
     * generator, so the Nether differs.
     */
    @Override public int getSeaLevel() { return 63; }
    /**
     * The horizontal test is symmetric, so an x or z of exactly -30,000,000 is out of bounds here,
     * while Minecraft accepts it.
     */
    public boolean isInWorldBounds(BlockPos pos) { return !isOutsideBuildHeight(pos.getY()) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000; }
    @Override public ScheduledTicks<Block> getBlockTicks() { return blockTicks; }
    @Override public ScheduledTicks<Fluid> getFluidTicks() { return fluidTicks; }

    // --- sky and weather (from the day time; no light engine) ---
    public float getTimeOfDay(float partialTick) {
        double f = Mth.frac(dayTime / 24000.0 - 0.25);
        double g = 0.5 - Math.cos(f * Math.PI) / 2.0;
        return (float) (f * 2.0 + g) / 3.0f;
    }
    public int getSkyDarken() {
        if (dimensionType.hasFixedTime()) return 0;
        double d = 1.0 - (Math.cos(getTimeOfDay(1.0f) * (Math.PI * 2)) * 2.0 + 0.5);
        d = Mth.clamp(d, 0.0, 1.0);
        d = 1.0 - d;
        d *= 1.0 - rainLevel * 5.0f / 16.0;
        d *= 1.0 - thunderLevel * 5.0f / 16.0;
        return (int) ((1.0 - d) * 11.0);
    }
    public boolean isDarkOutside() { return !dimensionType.hasFixedTime() && getSkyDarken() >= 4; }
    public float getRainLevel(float partialTick) { return rainLevel; }
    public float getThunderLevel(float partialTick) { return thunderLevel; }
    /**
     * There is no light engine. Sky light is 15 at or above the MOTION_BLOCKING height and 0 below
     * it. Block light is the strongest source minus its Manhattan distance, with walls ignored.
     * Minecraft spreads light block by block and stops it at opaque blocks.
     */
    @Override public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return dimensionType.hasSkyLight() && canSeeSky(pos) ? 15 : 0;
        int best = 0;
        for (Map.Entry<Long, Integer> e : lightSources.entrySet()) {
            long p = e.getKey();
            int d = Math.abs(BlockPos.getX(p) - pos.getX()) + Math.abs(BlockPos.getY(p) - pos.getY()) + Math.abs(BlockPos.getZ(p) - pos.getZ());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }
    @Override public int getMaxLocalRawBrightness(BlockPos pos) { return Math.max(getBrightness(LightLayer.SKY, pos) - getSkyDarken(), getBrightness(LightLayer.BLOCK, pos)); }
    /**
     * Every position gives the same biome, while Minecraft reads the biome from the chunk.
     */
    @Override public Holder<Biome> getBiome(BlockPos pos) { return Biome.EVERYWHERE; }

    // --- blocks ---
    @Override public BlockState getBlockState(BlockPos pos) { BlockState s = blocks.get(pos.asLong()); return s == null ? Blocks.AIR.defaultBlockState() : s; }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) old.setRemoved();
    }
    public void removeBlockEntity(BlockPos pos) { BlockEntity old = blockEntities.remove(pos.asLong()); if (old != null) old.setRemoved(); }
    public java.util.Collection<BlockEntity> blockEntities() { return blockEntities.values(); }

    /** Runs each block entity's ticker for this side, as its block gives it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities())) {
            BlockState s = be.getBlockState();
            if (be.isRemoved() || !(s.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, s, (BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), s, be);
        }
    }

    /** Heights come from the highest block in the column that the heightmap type counts. */
    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        TreeSet<Integer> ys = columns.get(ChunkPos.pack(x, z));
        if (ys != null) for (int y : ys.descendingSet()) if (type.isOpaque().test(blocks.get(BlockPos.asLong(x, y, z)))) return y + 1;
        return getMinY();
    }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        long key = at.asLong(), col = ChunkPos.pack(at.getX(), at.getZ());
        if (state.isAir()) {
            blocks.remove(key);
            TreeSet<Integer> ys = columns.get(col);
            if (ys != null) { ys.remove(at.getY()); if (ys.isEmpty()) columns.remove(col); }
        } else {
            blocks.put(key, state);
            columns.computeIfAbsent(col, k -> new TreeSet<>()).add(at.getY());
        }
        if (state.getLightEmission() > 0) lightSources.put(key, state.getLightEmission());
        else lightSources.remove(key);
        if (old.getBlock() != state.getBlock() && old.hasBlockEntity()) removeBlockEntity(at);
        if (state.getBlock() instanceof EntityBlock eb && (getBlockEntity(at) == null || old.getBlock() != state.getBlock())) {
            BlockEntity be = eb.newBlockEntity(at, state);
            if (be != null) setBlockEntity(be);
        } else if (getBlockEntity(at) != null) {
            getBlockEntity(at).setBlockState(state);
        }
        if (!isClientSide) {
            if (old.getBlock() != state.getBlock() && this instanceof net.minecraft.server.level.ServerLevel sl) old.affectNeighborsAfterRemoval(sl, at, false);
            // Neighbour shapes update only when UPDATE_NEIGHBORS is set, with no depth limit, and
            // no neighborChanged is sent. Minecraft runs shape updates whenever UPDATE_KNOWN_SHAPE
            // is clear and recursionLeft is positive, and sends neighbour notifications for
            // UPDATE_NEIGHBORS.
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && (flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighbourShapes(at, state, flags);
            // A piston move skips onPlace entirely here, while Minecraft still calls it, with
            // movedByPiston true.
            if ((flags & Block.UPDATE_MOVE_BY_PISTON) == 0) state.onPlace(this, at, old, false);
        }
        return true;
    }

    /** Tells each neighbour that this block changed through its own updateShape hook. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState ns = getBlockState(n);
            if (ns.isAir()) continue;
            BlockState updated = ns.updateShape(this, this, n, d.getOpposite(), pos, state, random);
            if (updated != ns) setBlock(n, updated, flags & ~Block.UPDATE_NEIGHBORS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    @Override public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    @Override public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Fire blocks raise event 2001 here too, which Minecraft skips; breaker and recursionLeft
        // have no effect.
        levelEvent(2001, pos, Block.getId(state));
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos));
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }
    public void blockEvent(BlockPos pos, Block block, int type, int data) { record(recordedEvents, new RecordedBlockEvent(pos.immutable(), block, type, data)); }
    /**
     * Every chunk counts as loaded, and getChunk builds a new chunk view on each call.
     */
    @Override public boolean hasChunk(int x, int z) { return true; }
    @Override public ChunkAccess getChunk(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    /**
     * Only block collision shapes are checked, without the entity's collision context; Minecraft
     * also counts colliding entities and the world border.
     */
    @Override public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState s = getBlockState(p);
            if (s.isAir()) continue;
            for (AABB b : s.getCollisionShape(this, p).toAabbs()) if (b.move(p).intersects(box)) return false;
        }
        return true;
    }

    // --- entities ---
    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && present(e)) return e;
        return null;
    }
    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }
    public abstract List<? extends Player> players();

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities))
            if (clazz.isInstance(e) && present(e) && e.getBoundingBox().intersects(box) && filter.test(clazz.cast(e))) out.add(clazz.cast(e));
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) if (e != except && present(e) && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        return getNearestPlayer(x, y, z, distance, p -> !p.isSpectator() && (creativePlayers || !((Player) p).isCreative()));
    }
    public Player getNearestPlayer(Entity entity, double distance) { return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false); }

    /** An entity counts as in this level until it is removed or has moved to another level. */
    protected boolean present(Entity e) { return !e.isRemoved() && e.level() == this; }
    /** Forgets entities that were removed or moved away since the last tick. */
    protected void dropRemovedEntities() { entities.removeIf(e -> !present(e)); }

    // --- sounds, particles and events: recorded, not played ---
    @Override public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record(recordedSounds, new RecordedSound(except, x, y, z, sound, source, volume, pitch));
    }
    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }
    /**
     * Recorded like any other sound, ignoring distanceDelay, while Minecraft plays it only on the
     * client.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playSound(null, x, y, z, sound, source, volume, pitch);
    }
    @Override public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, false, false, x, y, z, dx, dy, dz);
    }
    public void addParticle(ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) {
        record(recordedParticles, new RecordedParticle(particle, overrideLimiter || alwaysShow, x, y, z, dx, dy, dz, 0, 0));
    }
    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean overrideLimiter, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, overrideLimiter, true, x, y, z, dx, dy, dz);
    }
    @Override public void levelEvent(Entity except, int type, BlockPos pos, int data) { record(recordedEvents, new RecordedEvent(type, pos.immutable(), data)); }

    /** Keeps the latest records: the older half is dropped when a list reaches its limit. */
    protected static void record(List<Object> list, Object entry) {
        if (list.size() >= RECORD_LIMIT) list.subList(0, RECORD_LIMIT / 2).clear();
        list.add(entry);
    }

    /**
     * Does nothing: no damage, knockback, block breaking, sound or record, unlike Minecraft, which
     * runs the explosion.
     */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
