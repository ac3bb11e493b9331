package net.zensalio.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.CathedralBlocks;
import net.zensalio.block.ForsakenAltarBlock;
import net.zensalio.entity.Interred;
import net.zensalio.entity.Mourner;
import net.zensalio.entity.TheWatcher;
import net.zensalio.worldgen.AltarGrounds;
import net.zensalio.worldgen.CathedralDepths;
import net.zensalio.worldgen.HollowStructures;

/**
 * Cathedral events: organ, bell, confession, the Congregation waking and seating itself, and
 * the altar.
 *
 * <p>The register holds two lists, each as flat longs in HauntState: cathedral entrances and
 * altars.</p>
 *
 * <p>HauntState is a shared scratchpad, so every key here carries a name.</p>
 */
public final class CathedralEvents {
    /** How many of the Congregation the pews are filled up to. */
    public static final int CONGREGATION = 8;

    /**
     * Static state and methods only; never instantiated.
     */
    private CathedralEvents() {}

    // What an empty tomb gives up the first time it is opened.
    private static final ResourceKey<LootTable> GRAVE_GOODS =
            ResourceKey.create(Registries.LOOT_TABLE, ZensaLio.id("gameplay/grave_goods"));
    // What a night's pilgrims left on the paving, once they have faded.
    private static final ResourceKey<LootTable> OFFERING =
            ResourceKey.create(Registries.LOOT_TABLE, ZensaLio.id("gameplay/pilgrim_offering"));

    /**
     * Organ position → the server tick before which that organ ignores further keys.
     */
    private static final Map<Long, Integer> ORGAN_CD = new HashMap<>();
    /**
     * Player → the server tick before which confessionals stay silent for them, whichever
     * confessional is used.
     */
    private static final Map<UUID, Integer> CONFESS_CD = new HashMap<>();
    /** Cathedral anchor → the day its midnight was struck, so it tolls once. */
    private static final Map<Long, Long> TOLLED = new HashMap<>();
    /** Cathedral anchor → the day it was last seated. */
    private static final Map<Long, Long> SEATED = new HashMap<>();
    /** Cathedral anchor → the tick the hymn runs until. */
    private static final Map<Long, Integer> HYMN_UNTIL = new HashMap<>();
    /** Cathedral anchor → the tick the last hymn played, for spacing. */
    private static final Map<Long, Integer> HYMN_LAST = new HashMap<>();
    /** Altar → the night the pilgrims kneeled, so they kneel once a night. */
    private static final Map<Long, Long> PILGRIMS_NIGHT = new HashMap<>();
    /** Altars (or spots) whose pilgrims are fading right now, so one sighting fades them once. */
    private static final Set<Long> FADING = new HashSet<>();
    /** Altars whose approach has lit its candles — they stay burning until you go. */
    private static final Set<Long> CANDLES_LIT = new HashSet<>();
    /** Player → the tick until which no further tomb wakes for them. */
    private static final Map<UUID, Integer> NEXT_WAKE = new HashMap<>();

    /**
     * These maps are static and outlive a server, while getTickCount starts from zero with each
     * one. Clearing them stops an earlier run's cooldowns, days and gates from holding in a new
     * one.
     */
    public static void serverStarted() {
        ORGAN_CD.clear();
        CONFESS_CD.clear();
        TOLLED.clear();
        SEATED.clear();
        HYMN_UNTIL.clear();
        HYMN_LAST.clear();
        PILGRIMS_NIGHT.clear();
        FADING.clear();
        CANDLES_LIT.clear();
        NEXT_WAKE.clear();
    }

    /** Records a cathedral entrance, once. */
    public static void register(BlockPos entrance) {
        // add ignores a position already listed, so registering the same entrance again changes
        // nothing.
        add("cathedral", entrance);
    }

    /** Same idea, for an altar. */
    public static void registerAltar(BlockPos altar) {
        add("altar", altar);
    }

    public static List<BlockPos> cathedrals() {
        return all("cathedral");
    }

    public static List<BlockPos> altars() {
        return all("altar");
    }

    /**
     * Reads "<kind>.count", then "<kind>.0" up to count − 1. With no count stored the list is
     * empty. An index with no value is skipped, so the list can be shorter than the count.
     */
    private static List<BlockPos> all(String kind) {
        List<BlockPos> out = new ArrayList<>();
        Long n = HauntState.getNumber(kind + ".count");
        for (int i = 0; n != null && i < n; i++) {
            Long p = HauntState.getNumber(kind + "." + i);
            if (p != null) {
                out.add(BlockPos.of(p));
            }
        }
        return out;
    }

    /**
     * Each add reads the whole list first, so the cost grows with the number registered.
     */
    private static void add(String kind, BlockPos p) {
        List<BlockPos> have = all(kind);
        if (have.contains(p)) {
            return;
        }
        // The new entry goes at the index equal to the current list size, and the count is raised
        // only after it is written.
        HauntState.setNumber(kind + "." + have.size(), p.asLong());
        HauntState.setNumber(kind + ".count", have.size() + 1L);
    }

    /** Which cathedral a point is inside, if any. */
    public static BlockPos cathedralAt(Vec3 at) {
        // The first registered cathedral whose bounds hold the point wins; null when none does.
        for (BlockPos o : cathedrals()) {
            if (CathedralDepths.inside(o, at)) {
                return o;
            }
        }
        return null;
    }

    /**
     * tod is ticks into the day, 0..23999. Night runs 13000..22999 and never crosses a day
     * boundary, so the day number alone identifies a night.
     */
    private static boolean night(long tod) {
        return tod >= 13000 && tod < 23000;
    }

    private static boolean survival(Player p) {
        return !p.isCreative() && !p.isSpectator();
    }

    /** Open one tomb from either half. Only the first opening wakes its occupant or gives up
     *  its grave goods. */
    public static void openTomb(ServerLevel level, BlockPos pos, Player player) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CathedralBlocks.Sarcophagus)) {
            return;
        }
        // Work from the foot half, whichever half was clicked.
        BlockPos foot = state.getValue(CathedralBlocks.PART) == BedPart.FOOT
                ? pos : pos.relative(CathedralBlocks.Sarcophagus.toOther(state));
        BlockState fs = level.getBlockState(foot);
        // A head half whose foot is gone does nothing.
        if (!(fs.getBlock() instanceof CathedralBlocks.Sarcophagus)) {
            return;
        }
        Direction facing = fs.getValue(CathedralBlocks.FACING);
        boolean sealed = fs.getValue(CathedralBlocks.SEALED);
        String key = "tomb@" + foot.asLong();
        // The key is marked even when nothing below wakes or drops. furnish marks the same form of
        // key for the Saint's tomb in advance, so that tomb never counts as a first opening.
        boolean first = HauntState.moment(key);
        // Lid and dust happen on every opening; only what follows the check below is limited to
        // the first.
        CathedralBlocks.Sarcophagus.setOpen(level, foot, fs, true);
        Vec3 mid = Vec3.atBottomCenterOf(foot).add(facing.getStepX() * 0.5, 0, facing.getStepZ() * 0.5);
        level.sendParticles(new DustParticleOptions(0x8A8478, 1f),
                mid.x, mid.y + 0.8, mid.z, 18, 0.5, 0.15, 0.5, 0);
        if (!first) {
            return;
        }
        // Sealed tombs are always occupied; of the rest, about one in three, fixed by position.
        boolean occupied = sealed || Math.floorMod(Long.hashCode(foot.asLong() * -7046029254386353131L), 3) == 0;
        // Long.hashCode can be negative, and floorMod keeps the remainder in 0..2. The roll
        // depends only on the foot's position, so a given tomb always rolls the same.
        if (occupied) {
            Interred i = ModRegistry.INTERRED.get().create(level, EntitySpawnReason.EVENT);
            if (i != null) {
                // Placed in the middle of the tomb, turned away from the tomb's FACING.
                i.snapTo(mid.x, foot.getY() + 0.625, mid.z, facing.getOpposite().toYRot(), 0);
                i.setYHeadRot(i.getYRot());
                i.yBodyRot = i.getYRot();
                i.setPersistenceRequired();
                level.addFreshEntity(i);
                i.emerge();
                // Only a survival player is made its target.
                if (player != null && survival(player)) {
                    i.setTarget(player);
                }
            }
        } else {
            LootTable table = level.getServer().reloadableRegistries().getLootTable(GRAVE_GOODS);
            LootParams.Builder b = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, mid);
            // The command path opens tombs with no player. The loot then rolls with no looting
            // entity and no luck.
            if (player != null) {
                b.withOptionalParameter(LootContextParams.THIS_ENTITY, player).withLuck(player.getLuck());
            }
            for (ItemStack s : table.getRandomItems(b.create(LootContextParamSets.CHEST))) {
                Block.popResourceFromFace(level, foot, Direction.UP, s);
            }
        }
    }

    /** One struck key: a chord at a random pitch, with a short cooldown per organ. */
    public static void organPlayed(ServerLevel level, BlockPos pos, Player player) {
        int now = level.getServer().getTickCount();
        // The cooldown is per organ block, not per player, so two players at one organ share it.
        Integer cd = ORGAN_CD.get(pos.asLong());
        if (cd != null && now < cd) {
            return;
        }
        // 14 ticks, so an organ gives at most about one chord every 0.7 s.
        ORGAN_CD.put(pos.asLong(), now + 14);
        // Ten pitches to pick from.
        float[] keys = {0.5f, 0.56f, 0.60f, 0.67f, 0.75f, 0.84f, 0.89f, 1.0f, 1.12f, 1.19f};
        float pitch = keys[level.getRandom().nextInt(keys.length)];
        level.playSound(null, pos, ModRegistry.ORGAN_CHORD.get(), SoundSource.BLOCKS, 3f, pitch);
        level.sendParticles(ParticleTypes.NOTE, pos.getX() + 0.5, pos.getY() + 1.3,
                pos.getZ() + 0.5, 3, 0.4, 0.2, 0.4, pitch);
        // Played by a survival player inside a cathedral, it wakes the whole congregation.
        BlockPos o1 = cathedralAt(Vec3.atCenterOf(pos));
        // Creative and spectator players, and organs outside any cathedral, only play the chord.
        if (o1 != null && player != null && survival(player)) {
            wakeAll(level, o1, player);
        }
    }

    /**
     * The organ plays itself. The lit candles in the nave go out one by one from the door
     * inward, and come back the other way once the hymn is over.
     */
    private static void hymn(ServerLevel level, BlockPos o, int now) {
        BlockPos organ = o.offset(CathedralDepths.ORGAN[0], CathedralDepths.ORGAN[1], CathedralDepths.ORGAN[2]);
        // Without the organ block at its offset nothing is recorded, so the hymn roll in
        // cathedral() keeps being tried.
        if (!level.getBlockState(organ).is(ModRegistry.CATHEDRAL_ORGAN.get())) {
            return;
        }
        // The hymn runs 600 ticks (30 s). HYMN_LAST is what the 3000-tick spacing in cathedral()
        // measures from.
        HYMN_UNTIL.put(o.asLong(), now + 600);
        HYMN_LAST.put(o.asLong(), now);
        level.playSound(null, organ, ModRegistry.ORGAN_HYMN.get(), SoundSource.AMBIENT, 6f, 1f);
        // The lit candles inside the church's footprint.
        List<BlockPos> lit = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Scans 19 × 10 × 45 = 8550 blocks, from one block past the anchor to 45 deep.
        for (int x = -9; x <= 9; x++) {
            for (int y = 0; y <= 9; y++) {
                for (int z = 1; z <= 45; z++) {
                    m.set(o.getX() + x, o.getY() + y, o.getZ() + z);
                    BlockState s = level.getBlockState(m);
                    if (s.getBlock() instanceof CandleBlock && s.getValue(CandleBlock.LIT)) {
                        lit.add(m.immutable());
                    }
                }
            }
        }
        lit.sort(Comparator.comparingInt(p -> p.getZ() - o.getZ()));
        MinecraftServer server = level.getServer();
        for (int i = 0; i < lit.size(); i++) {
            BlockPos c = lit.get(i);
            // Out from the door inward, and back from the far end to the door once the
            // last note has gone.
            int dz = c.getZ() - o.getZ();
            // Timing comes from dz, not from list order. Going out, dz 1 fires at 45 and dz 45 at
            // 265. Coming back, dz 45 fires at 644 and dz 1 at 820, so relighting starts after the
            // 600-tick hymn plus 40.
            Act2Events.later(server, 40 + dz * 5, () -> snuff(level, c, false));
            Act2Events.later(server, 640 + (46 - dz) * 4, () -> snuff(level, c, true));
        }
    }

    /** Light or put out one candle; only putting it out is heard. */
    private static void snuff(ServerLevel level, BlockPos c, boolean light) {
        // The block may have been broken or changed by hand in the meantime. Only a candle still
        // in the other state is touched, so a candle a player already relit is left alone.
        BlockState s = level.getBlockState(c);
        if (s.getBlock() instanceof CandleBlock && s.getValue(CandleBlock.LIT) != light) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(c, s.setValue(CandleBlock.LIT, light), 3);
            if (!light) {
                level.playSound(null, c, ModRegistry.CANDLE_SNUFF.get(), SoundSource.BLOCKS,
                        0.5f + 0.2f, 0.9f + level.getRandom().nextFloat() * 0.2f);
                level.sendParticles(ParticleTypes.SMOKE, c.getX() + 0.5, c.getY() + 0.6,
                        c.getZ() + 0.5, 4, 0.08, 0.1, 0.08, 0.01);
            }
        }
    }

    /** The confessional whispers, with a cooldown per player. One time in seven the door slams
     *  a little later and a mourner stands behind the player. */
    public static void confess(ServerLevel level, BlockPos pos, Player player) {
        int now = level.getServer().getTickCount();
        // Keyed by player, so moving to another confessional does not reset the 80-tick wait.
        Integer cd = CONFESS_CD.get(player.getUUID());
        if (cd != null && now < cd) {
            return;
        }
        CONFESS_CD.put(player.getUUID(), now + 80);
        level.playSound(null, pos, ModRegistry.CONFESSION_WHISPER.get(), SoundSource.HOSTILE,
                1f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        if (player instanceof ServerPlayer sp) {
            // One of ten lines, message.zensalio.confession.1 to .10.
            int line = 1 + level.getRandom().nextInt(10);
            sp.sendOverlayMessage(Component.translatable("message.zensalio.confession." + line)
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        // One time in seven: the slam, and something standing directly behind you, if there
        // is room there and you are still close by.
        if (level.getRandom().nextInt(7) == 0) {
            // Runs 50 ticks later, against the player's state at that moment rather than at
            // confessing.
            Act2Events.later(level.getServer(), 50, () -> {
                level.playSound(null, pos, ModRegistry.CONFESSION_SLAM.get(), SoundSource.HOSTILE, 1.4f, 1f);
                level.sendParticles(ParticleTypes.CRIT, pos.getX() + 0.5, pos.getY() + 0.5,
                        pos.getZ() + 0.5, 10, 0.2, 0.3, 0.2, 0.1);
                // The slam is always heard. The mourner needs the player alive, in survival and
                // within 4 blocks (16 = 4²) of the confessional's centre.
                if (player.isAlive() && survival(player)
                        && player.distanceToSqr(Vec3.atCenterOf(pos)) < 16) {
                    // Steps 1.6 blocks back along the horizontal part of the look direction.
                    // Looking straight up or down, that part is near zero, so the spot falls
                    // almost at the player's feet.
                    Vec3 back = player.position().subtract(player.getLookAngle().multiply(1.6, 0, 1.6));
                    BlockPos bp = BlockPos.containing(back);
                    // Two stacked blocks with no collision shape, room for a standing mourner.
                    if (level.getBlockState(bp).getCollisionShape(level, bp).isEmpty()
                            && level.getBlockState(bp.above()).getCollisionShape(level, bp.above()).isEmpty()) {
                        Mourner mo = ModRegistry.MOURNER.get().create(level, EntitySpawnReason.EVENT);
                        if (mo != null) {
                            // Given the player's own yaw, so it faces the way the player faces,
                            // from behind them.
                            mo.snapTo(back.x, player.getY(), back.z, player.getYRot(), 0);
                            mo.setPersistenceRequired();
                            level.addFreshEntity(mo);
                            mo.wake(player);
                        }
                    }
                }
            });
        }
    }

    /**
     * One of the seated was hurt. Every praying mourner in the cathedral — or nearby, outside
     * one — wakes, one after another.
     */
    public static void congregationWakes(ServerLevel level, Mourner hurt, LivingEntity by) {
        BlockPos o = cathedralAt(hurt.position());
        // In a cathedral the box runs 11 blocks to −x and 12 to +x, 12 below and above the anchor,
        // and from 2 before it to 47 along z. Outside one, it reaches 24 blocks round the hurt
        // mourner.
        AABB box = o != null
                ? new AABB(o.getX() - 11, o.getY() - 12, o.getZ() - 2,
                           o.getX() + 12, o.getY() + 12, o.getZ() + 46 + 1)
                : hurt.getBoundingBox().inflate(24);
        wake(level, box, by);
    }

    /** The whole cathedral. */
    private static void wakeAll(ServerLevel level, BlockPos o, LivingEntity by) {
        wake(level, new AABB(o.getX() - 11, o.getY() - 12, o.getZ() - 2,
                             o.getX() + 12, o.getY() + 12, o.getZ() + 46 + 1), by);
    }

    private static void wake(ServerLevel level, AABB box, LivingEntity by) {
        // Only praying, non-pilgrim mourners are gathered, as they are at this moment.
        List<Mourner> them = level.getEntitiesOfClass(Mourner.class, box,
                m -> m.isAlive() && !m.isPilgrim() && m.praying());
        MinecraftServer server = level.getServer();
        for (int i = 0; i < them.size(); i++) {
            Mourner m = them.get(i);
            // Staggered: the first wakes 4..8 ticks later and the fourth 22..26.
            Act2Events.later(server, 4 + i * 6 + level.getRandom().nextInt(5),
                    () -> {
                        // Checked again when it fires, since the mourner may have died or been
                        // woken another way in between. An attacker who has since died is not
                        // passed on as the target.
                        if (m.isAlive() && m.praying()) {
                            m.wake(by.isAlive() ? by : null);
                        }
                    });
        }
    }

    /**
     * Seat the Congregation: mourners standing in the nave with no target are cleared away,
     * and the empty pews are filled back up to {@link #CONGREGATION}.
     */
    private static void seat(ServerLevel level, BlockPos o) {
        // x −10..+11, y −1..+14, z 0..+46 from the anchor.
        AABB nave = new AABB(o.getX() - 10, o.getY() - 1, o.getZ(),
                             o.getX() + 11, o.getY() + 14, o.getZ() + 46);
        // Only mourners that are up with no target go; those praying or chasing someone stay.
        List<Mourner> standing = level.getEntitiesOfClass(Mourner.class, nave,
                m -> m.isAlive() && !m.isPilgrim() && !m.praying() && m.getTarget() == null);
        for (Mourner m : standing) {
            m.discard();
        }
        // Everyone left, praying or chasing, takes a seat from the count. For example, 3 praying
        // and 2 chasing leave 8 − 5 = 3 to seat.
        int sitting = level.getEntitiesOfClass(Mourner.class, nave,
                m -> m.isAlive() && !m.isPilgrim()).size();
        seatNew(level, o, CONGREGATION - sitting);
    }

    /** Seat {@code n} of the congregation on pews that are empty right now. */
    static void seatNew(ServerLevel level, BlockPos o, int n) {
        // Also covers more than CONGREGATION already present, where n is negative.
        if (n <= 0) {
            return;
        }
        // Rows at z = 8, 11 … 32 give 9 rows of 17, so 153 spots, each with its own entity query.
        List<BlockPos> pews = new ArrayList<>();
        // Pew rows every three blocks along the nave.
        for (int z = 8; z <= 32; z += 3) {
            for (int x = -8; x <= 8; x++) {
                BlockPos p = o.offset(x, 0, z);
                BlockState s = level.getBlockState(p);
                // A north-facing rotten plank stair with headroom and nobody already on it.
                if (s.is(ModRegistry.ROTTEN_PLANK_STAIRS.get())
                        && s.getValue(StairBlock.FACING) == Direction.NORTH
                        && level.getBlockState(p.above()).isAir()
                        && level.getBlockState(p.above(2)).isAir()
                        && level.getEntitiesOfClass(Mourner.class, new AABB(p).inflate(0.2)).isEmpty()) {
                    pews.add(p);
                }
            }
        }
        // Shuffled so the seated land on different pews each time. With fewer free pews than n,
        // only that many are seated.
        Util.shuffle(pews, level.getRandom());
        for (int i = 0; i < n && i < pews.size(); i++) {
            BlockPos p = pews.get(i);
            Mourner m = ModRegistry.MOURNER.get().create(level, EntitySpawnReason.STRUCTURE);
            if (m != null) {
                // A little toward the back of the stair rather than its middle.
                m.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.65, 0, 0);
                level.addFreshEntity(m);
                m.settle(1, 0f);
            }
        }
    }

    /** A pilgrim was seen: the whole company fades one by one, and the altar may be left an
     *  offering. */
    public static void pilgrimsSeen(ServerLevel level, Mourner seen) {
        BlockPos altar = null;
        for (BlockPos a : altars()) {
            // The first registered altar within 14 blocks (196 = 14²), not the nearest.
            if (a.distToCenterSqr(seen.position()) < 196) {
                altar = a;
                break;
            }
        }
        // With no altar near, the sighting's own block is the key, so sightings from different
        // blocks are not merged.
        long key = altar != null ? altar.asLong() : seen.blockPosition().asLong();
        // A sighting while the company is already fading adds nothing.
        if (!FADING.add(key)) {
            return;
        }
        // The company as it is now.
        List<Mourner> all = level.getEntitiesOfClass(Mourner.class, seen.getBoundingBox().inflate(14),
                m -> m.isAlive() && m.isPilgrim());
        MinecraftServer server = level.getServer();
        BlockPos at = altar;
        for (int i = 0; i < all.size(); i++) {
            Mourner m = all.get(i);
            // Fades at 40, 58, 76 … ticks; with five pilgrims the last fades at 112.
            Act2Events.later(server, 40 + i * 18, m::fade);
        }
        // Once the last of them has gone.
        Act2Events.later(server, 40 + all.size() * 18 + 40, () -> {
            // With five pilgrims this runs at 40 + 90 + 40 = 170. Only then may a new sighting
            // start another fade.
            FADING.remove(key);
            // Half the time, something is left at the altar.
            if (at != null && level.getRandom().nextInt(2) == 0) {
                // Skipped when the company was not near an altar.
                offering(level, at);
            }
        });
    }

    /** What a night's pilgrims left on the paving. */
    private static void offering(ServerLevel level, BlockPos altar) {
        LootTable table = level.getServer().reloadableRegistries().getLootTable(OFFERING);
        Vec3 at = Vec3.atBottomCenterOf(altar.south());
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, at)
                .create(LootContextParamSets.CHEST);
        for (ItemStack s : table.getRandomItems(params)) {
            ItemEntity e = new ItemEntity(level, at.x, at.y + 0.1, at.z, s);
            // Zero motion, so the items rest on that spot instead of scattering.
            e.setDeltaMovement(Vec3.ZERO);
            e.setDefaultPickUpDelay();
            level.addFreshEntity(e);
        }
        level.sendParticles(ParticleTypes.SOUL, at.x, at.y + 0.4, at.z, 8, 0.2, 0.2, 0.2, 0.02);
        level.playSound(null, altar, ModRegistry.PILGRIM_FADE.get(), SoundSource.HOSTILE, 0.6f, 1.3f);
    }

    /**
     * Four to six pilgrims kneel in a ring round the altar, facing it.
     */
    private static void kneel(ServerLevel level, BlockPos altar) {
        int n = 4 + level.getRandom().nextInt(3);
        for (int i = 0; i < n; i++) {
            // A ring, and not a circle: each one on its own jittered angle and radius.
            double a = (i + level.getRandom().nextDouble() * 0.5) * Math.PI * 2 / n;
            double r = 4.0 + level.getRandom().nextDouble() * 0.8;
            double x = altar.getX() + 0.5 + Math.cos(a) * r;
            double z = altar.getZ() + 0.5 + Math.sin(a) * r;
            // Only on ground level with the altar, with headroom, and not over fluid.
            int gy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) Math.floor(x), (int) Math.floor(z));
            // The heightmap gives the first free block above the ground in that column.
            BlockPos p = BlockPos.containing(x, gy, z);
            if (Math.abs(gy - altar.getY()) > 1
                    || !level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    || !level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                    || !level.getFluidState(p.below()).isEmpty()) {
                // A spot that fails is dropped, not tried again, so fewer than four may kneel, or
                // none.
                continue;
            }
            Mourner m = ModRegistry.MOURNER.get().create(level, EntitySpawnReason.EVENT);
            if (m != null) {
                m.setPilgrim(true);
                // atan2 gives the angle to the altar from +x, and taking 90 off turns it into yaw,
                // which counts from +z. A pilgrim due west of the altar gets 0°, yaw −90, and
                // faces east.
                float yaw = (float) Math.toDegrees(Math.atan2(altar.getZ() + 0.5 - z, altar.getX() + 0.5 - x)) - 90;
                m.snapTo(x, gy, z, yaw, 0);
                level.addFreshEntity(m);
                m.settle(2, yaw);
                level.sendParticles(ParticleTypes.SOUL, x, gy + 0.6, z, 4, 0.2, 0.4, 0.2, 0.01);
            }
        }
    }

    /** Books on the lecterns, loot tables on the chests, the Saint's tomb marked as already
     *  opened, and the pews seated. */
    public static void furnish(ServerLevel level, BlockPos o) {
        lectern(level, at(o, CathedralDepths.STUDY_LECTERN), JOURNAL);
        lectern(level, at(o, CathedralDepths.BELFRY_LECTERN), TALLY);
        // Seeds depend only on world seed and anchor, so each chest rolls the same in a given
        // world.
        long seed = level.getSeed() ^ o.asLong();
        // A table is set only on an empty chest that has none, and a book only on an empty
        // lectern, so furnish can run again without redoing either.
        loot(level, at(o, CathedralDepths.STUDY_CHEST), "cathedral_crypt", seed + 1);
        for (int[] c : CathedralDepths.TREASURY_CHESTS) {
            loot(level, at(o, c), "cathedral_treasury", seed + c[2]);
        }
        loot(level, at(o, CathedralDepths.CHARNEL_CHEST), "cathedral_crypt", seed + 3);
        for (int[] c : CathedralDepths.CRYPTS) {
            loot(level, at(o, CathedralDepths.cryptChest(c)), "cathedral_crypt", seed + c[0]);
        }
        // Marked opened in advance, so the Saint's tomb neither wakes anything nor gives up grave
        // goods.
        HauntState.moment("tomb@" + at(o, CathedralDepths.SAINTS_TOMB).asLong());
        // Everyone already there except the pilgrims counts towards the seats.
        int sitting = level.getEntitiesOfClass(Mourner.class, new AABB(o).inflate(12, 14, 48),
                m -> !m.isPilgrim()).size();
        // Counts non-pilgrim mourners in any state within 12, 14 and 48 blocks of the anchor along
        // x, y and z.
        int left = CathedralEvents.CONGREGATION - sitting;
        seatNew(level, o, left);
    }

    static BlockPos at(BlockPos o, int[] p) {
        return o.offset(p[0], p[1], p[2]);
    }

    /**
     * Give an empty chest that has no loot table one, with a fixed seed.
     */
    static void loot(ServerLevel level, BlockPos p, String table, long seed) {
        if (level.getBlockEntity(p) instanceof RandomizableContainerBlockEntity chest
                && chest.getLootTable() == null && chest.isEmpty()) {
            chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ZensaLio.id("chests/" + table)), seed);
        }
    }

    static void lectern(ServerLevel level, BlockPos p, String[] text) {
        BlockState s = level.getBlockState(p);
        if (!s.is(Blocks.LECTERN) || s.getValue(LecternBlock.HAS_BOOK)) {
            return;
        }
        level.setBlock(p, s.setValue(LecternBlock.HAS_BOOK, true), 3);
        if (level.getBlockEntity(p) instanceof LecternBlockEntity lectern) {
            lectern.setBook(MansionEvents.book(text));
        }
    }

    public static void tick(MinecraftServer server, int now) {
        // Runs once every 20 ticks, at 7 past. The 100-tick check below also needs 7, so find runs
        // on every fifth pass.
        if (now % 20 != 7) {
            return;
        }
        ServerLevel ow = server.overworld();
        if (ow == null || ow.players().isEmpty()) {
            return;
        }
        long clock = ow.getOverworldClockTime();
        // For example, clock 42500 gives day 1 and tod 18500, inside the midnight window.
        long day = clock / 24000;
        long tod = clock % 24000;
        // Every 100 ticks, look for cathedrals the players are standing in.
        if (now % 100 == 7) {
            find(ow);
        }
        for (BlockPos o : cathedrals()) {
            // Measured from the middle of the nave, 23 blocks along z from the anchor. With nobody
            // within 96 a cathedral is not ticked at all.
            ServerPlayer near = nearest(ow, o.offset(0, 0, 23), 96);
            if (near == null || !ow.isLoaded(o)) {
                continue;
            }
            // The bell, the pews and the hymn belong to the finished cathedral.
            if (HauntState.hasMoment(CathedralDepths.doneKey(o))) {
                cathedral(ow, o, now, day, tod);
            }
        }
        for (BlockPos a : altars()) {
            // An altar ticks only with a living, non-spectator player within 48 blocks and the
            // altar loaded.
            if (nearest(ow, a, 48) == null || !ow.isLoaded(a)) {
                continue;
            }
            altar(ow, a, now, day, tod);
        }
        // Old wake gates are only gates until the tick has passed.
        NEXT_WAKE.values().removeIf(t -> t < now);
    }

    /** The nearest living, non-spectator player within {@code r}, or null. */
    private static ServerPlayer nearest(ServerLevel level, BlockPos p, double r) {
        ServerPlayer best = null;
        // Compares squared distances; starting at r² leaves out a player exactly r away.
        double bd = r * r;
        for (ServerPlayer pl : level.players()) {
            double d = pl.distanceToSqr(Vec3.atCenterOf(p));
            if (pl.isAlive() && !pl.isSpectator() && d < bd) {
                best = pl;
                bd = d;
            }
        }
        return best;
    }

    /** Retrofit every generated cathedral a player outside the Hollow is standing in that is
     *  not done yet. */
    private static void find(ServerLevel level) {
        Structure s = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(ZensaLio.id(HollowStructures.SiteKind.CATHEDRAL.id));
        if (s == null) {
            return;
        }
        for (ServerPlayer p : level.players()) {
            // Players inside the Hollow are skipped.
            if (HollowRealm.isInside(p)) {
                continue;
            }
            StructureStart start = level.structureManager().getStructureAt(p.blockPosition(), s);
            if (start == null || !start.isValid()) {
                continue;
            }
            for (StructurePiece piece : start.getPieces()) {
                if (!(piece instanceof HollowStructures.CathedralPiece c)) {
                    continue;
                }
                BlockPos o = c.stone();
                if (HauntState.hasMoment(CathedralDepths.doneKey(o))) {
                    continue;
                }
                // Only once the building stands and its far end is loaded.
                if (!level.getBlockState(o).is(ModRegistry.CATHEDRAL_CORNERSTONE.get())
                        && level.getBlockState(o.offset(0, -1, 10)).getBlock() != Blocks.AIR
                        && level.isLoaded(o.offset(0, 0, 46))) {
                    CathedralDepths.retrofit(level, o);
                }
            }
        }
    }

    private static void cathedral(ServerLevel level, BlockPos o, int now, long day, long tod) {
        long k = o.asLong();
        List<ServerPlayer> inside = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            // Creative players count as inside here, unlike for the tombs below.
            if (p.isAlive() && !p.isSpectator() && CathedralDepths.inside(o, p.position())) {
                inside.add(p);
            }
        }
        // Midnight tolls once a night.
        if (tod >= 18000 && tod < 18600 && !Long.valueOf(day).equals(TOLLED.get(k))) {
            // The window is tod 18000..18599, checked every 20 ticks, so 30 chances. TOLLED keeps
            // it to one toll per day. With nobody near through that window, the night passes
            // unrung.
            TOLLED.put(k, day);
            midnight(level, o);
        }
        // At dusk the pews are filled, once a day, while nobody is near.
        if (tod >= 12000 && tod < 13000 && !Long.valueOf(day).equals(SEATED.get(k))
                && nearest(level, o.offset(0, 0, 23), 30) == null) {
            // Needs nobody within 30 of the nave's middle, while this method runs only with
            // someone within 96. Seating therefore happens while a player is 30 to 96 blocks off.
            SEATED.put(k, day);
            seat(level, o);
        }
        // At night, with someone inside, the organ now and then plays itself.
        Integer until = HYMN_UNTIL.get(k);
        Integer last = HYMN_LAST.get(k);
        // Checked once a second at 1 in 60, so once allowed a hymn starts after about a minute on
        // average. Starts are at least 3000 ticks (2.5 min) apart.
        if (night(tod) && !inside.isEmpty() && (until == null || now > until)
                && (last == null || now - last > 3000) && level.getRandom().nextInt(60) == 0) {
            hymn(level, o, now);
        }
        // The sealed tombs in the crypt wake as you pass, at most one per player every
        // sixty ticks.
        l:
        for (ServerPlayer p : level.players()) {
            // Only survival players at or below one block under the anchor, within 30 along x, and
            // from 26 before to 60 past the anchor along z.
            if (!p.isAlive() || !survival(p) || p.getY() > o.getY() - 1 || NEXT_WAKE.containsKey(p.getUUID())
                    || Math.abs(p.getX() - o.getX()) > 30
                    || p.getZ() < o.getZ() - 26 || p.getZ() > o.getZ() + 46 + 14) {
                continue;
            }
            BlockPos c = p.blockPosition();
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            // 9 × 5 × 9 = 405 blocks round the player.
            for (int x = -4; x <= 4; x++) {
                for (int y = -2; y <= 2; y++) {
                    for (int z = -4; z <= 4; z++) {
                        m.set(c.getX() + x, c.getY() + y, c.getZ() + z);
                        BlockState s = level.getBlockState(m);
                        if (s.getBlock() instanceof CathedralBlocks.Sarcophagus
                                && s.getValue(CathedralBlocks.SEALED)
                                && s.getValue(CathedralBlocks.PART) == BedPart.FOOT
                                // One chance in three for each tomb found.
                                && level.getRandom().nextInt(3) == 0) {
                            // Each sealed foot found rolls on its own. With three in reach, the
                            // chance that one wakes is 1 − (2/3)³ = 19/27, about 70%.
                            NEXT_WAKE.put(p.getUUID(), now + 60);
                            openTomb(level, m.immutable(), p);
                            // At most one wake per player per pass, then the 60-tick gate.
                            continue l;
                        }
                    }
                }
            }
        }
    }

    /**
     * Thirteen strokes of the bell. After the last, everyone within 80 blocks is told, and
     * unless one of them stands near the door, the Watcher appears there.
     */
    private static void midnight(ServerLevel level, BlockPos o) {
        BlockPos bell = o.offset(CathedralDepths.BELL[0], CathedralDepths.BELL[1], CathedralDepths.BELL[2]);
        MinecraftServer server = level.getServer();
        // Strokes at 0, 50 … 600 ticks; the thirteenth is pitched lower.
        for (int i = 0; i < 13; i++) {
            int stroke = i;
            Act2Events.later(server, i * 50, () -> {
                level.playSound(null, bell, ModRegistry.CATHEDRAL_MIDNIGHT.get(),
                        SoundSource.AMBIENT, 8f, stroke == 12 ? 0.86f : 1f);
                // Make the client's bell swing too.
                if (level.getBlockState(bell).is(Blocks.BELL)) {
                    // A block event of type 1 with a direction is how a vanilla bell is made to
                    // swing on clients.
                    level.blockEvent(bell, Blocks.BELL, 1, Direction.SOUTH.get3DDataValue());
                }
            });
        }
        // After the last stroke has died away.
        Act2Events.later(server, 630, () -> {
            // Runs at 630, 30 ticks after the last stroke.
            List<ServerPlayer> near = new ArrayList<>();
            for (ServerPlayer p : level.players()) {
                // Only players in this level within 80 blocks of the anchor.
                if (p.isAlive() && p.distanceToSqr(Vec3.atCenterOf(o)) < 80 * 80) {
                    near.add(p);
                    p.sendOverlayMessage(Component.translatable("message.zensalio.cathedral.thirteen")
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
                }
            }
            // Just outside the entrance.
            Vec3 door = Vec3.atBottomCenterOf(o.offset(0, 0, -1));
            // The door spot is one block before the anchor along z.
            boolean close = false;
            for (ServerPlayer p : near) {
                close |= p.distanceToSqr(door) < 10 * 10;
            }
            // No Watcher if nobody was near to hear, or if anyone stands within 10 blocks of the
            // door.
            if (!near.isEmpty() && !close) {
                TheWatcher w = ModRegistry.THE_WATCHER.get().create(level, EntitySpawnReason.EVENT);
                if (w != null) {
                    w.snapTo(door.x, door.y, door.z, 0, 0);
                    w.setAction(0);
                    level.addFreshEntity(w);
                }
            }
        });
    }

    private static void altar(ServerLevel level, BlockPos a, int now, long day, long tod) {
        BlockState s = level.getBlockState(a);
        if (!(s.getBlock() instanceof ForsakenAltarBlock)) {
            return;
        }
        long k = a.asLong();
        // Asleep, the altar lights its candles one at a time while you are a few steps from
        // it, and puts them out once nobody is within 22 blocks.
        if (!s.getValue(ForsakenAltarBlock.AWAKE)) {
            // While asleep, one candle is lit per pass, every 20 ticks, while a player is within 9
            // blocks.
            ServerPlayer near = nearest(level, a, 9);
            if (near != null) {
                CANDLES_LIT.add(k);
                lightOne(level, a, true);
            } else if (CANDLES_LIT.contains(k) && nearest(level, a, 22) == null) {
                // Between 9 and 22 blocks nothing changes. Altars tick only with someone within
                // 48, so putting out needs a player 22 to 48 away.
                CANDLES_LIT.remove(k);
                // Six calls, each putting out at most one candle.
                for (int i = 0; i < 6; i++) {
                    lightOne(level, a, false);
                }
            }
            return;
        }
        // 10 blocks across either way and 4 up and down.
        AABB round = new AABB(a).inflate(10, 4, 10);
        List<Mourner> pilgrims = level.getEntitiesOfClass(Mourner.class, round,
                m -> m.isAlive() && m.isPilgrim());
        if (night(tod)) {
            // Pilgrims kneel once a night, while nobody is near; by day they fade.
            if (pilgrims.isEmpty() && !Long.valueOf(day).equals(PILGRIMS_NIGHT.get(k)) && nearest(level, a, 16) == null) {
                // Needs none already there, none knelt yet this day, and nobody within 16.
                PILGRIMS_NIGHT.put(k, day);
                kneel(level, a);
            }
        } else {
            // By day every pilgrim in the box is told to fade on each pass.
            for (Mourner m : pilgrims) {
                m.fade();
            }
        }
    }

    /** Light or put out one candle around the altar. */
    private static void lightOne(ServerLevel level, BlockPos a, boolean light) {
        // Scans the 5 × 5 square at the altar's height and stops at the first candle it changes;
        // with none to change it does nothing.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos p = a.offset(x, 0, z);
                BlockState s = level.getBlockState(p);
                if (s.getBlock() instanceof CandleBlock && s.getValue(CandleBlock.LIT) != light) {
                    level.setBlock(p, s.setValue(CandleBlock.LIT, light), 3);
                    if (light) {
                        level.playSound(null, p, ModRegistry.ALTAR_CANDLE.get(), SoundSource.BLOCKS,
                                0.8f, 0.85f + level.getRandom().nextFloat() * 0.3f);
                        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.getX() + 0.5,
                                p.getY() + 0.6, p.getZ() + 0.5, 3, 0.05, 0.1, 0.05, 0.01);
                    } else {
                        level.sendParticles(ParticleTypes.SMOKE, p.getX() + 0.5, p.getY() + 0.6,
                                p.getZ() + 0.5, 3, 0.05, 0.1, 0.05, 0.01);
                    }
                    return;
                }
            }
        }
    }

    /** Every trigger {@link #command} accepts. */
    public static final java.util.List<String> TESTS =
            java.util.List.of("midnight", "hymn", "seat", "pilgrims", "tombs", "raise");

    /**
     * Fire one of the cathedral's triggers at the nearest cathedral, or for "pilgrims" the
     * nearest altar. Returns null if there is nothing here to trigger.
     */
    public static String command(ServerLevel level, Vec3 at, String what) {
        if (what.equals("pilgrims")) {
            // The nearest altar within 128 blocks.
            BlockPos best = null;
            for (BlockPos a : altars()) {
                if (a.distToCenterSqr(at) < 128 * 128
                        && (best == null || a.distToCenterSqr(at) < best.distToCenterSqr(at))) {
                    best = a;
                }
            }
            if (best == null) {
                return null;
            }
            kneel(level, best);
            return "Pilgrims kneel round the altar at " + best.toShortString() + ".";
        }
        BlockPos o = null;
        for (BlockPos c : cathedrals()) {
            // Distance is measured to the nave's middle, as in tick.
            Vec3 mid = Vec3.atCenterOf(c.offset(0, 0, 23));
            if (mid.distanceToSqr(at) < 128 * 128
                    && (o == null || mid.distanceToSqr(at) < Vec3.atCenterOf(o.offset(0, 0, 23)).distanceToSqr(at))) {
                o = c;
            }
        }
        // `raise` also works on a cathedral not yet registered: look up the structure here.
        if (o == null && what.equals("raise")) {
            Structure s = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                    .getValue(ZensaLio.id(HollowStructures.SiteKind.CATHEDRAL.id));
            StructureStart start = s == null ? null
                    : level.structureManager().getStructureAt(BlockPos.containing(at), s);
            if (start != null && start.isValid()) {
                for (StructurePiece piece : start.getPieces()) {
                    if (piece instanceof HollowStructures.CathedralPiece c) {
                        // With several cathedral pieces, the last one found supplies the anchor.
                        o = c.stone();
                    }
                }
            }
        }
        if (o == null) {
            return null;
        }
        int now = level.getServer().getTickCount();
        // These skip tick's checks on time, presence and spacing. A forced hymn still records
        // HYMN_LAST, so the next natural one waits on it.
        switch (what) {
            case "midnight" -> midnight(level, o);
            case "hymn" -> hymn(level, o, now);
            case "seat" -> seat(level, o);
            case "tombs" -> {
                // Open every sealed tomb around the cathedral.
                int n = 0;
                BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                // 57 × 87 × 11 = 54549 blocks, reaching 10 below the anchor.
                for (int x = -28; x <= 28; x++) {
                    for (int z = -26; z <= 60; z++) {
                        for (int y = -10; y <= 0; y++) {
                            m.set(o.getX() + x, o.getY() + y, o.getZ() + z);
                            BlockState st = level.getBlockState(m);
                            if (st.getBlock() instanceof CathedralBlocks.Sarcophagus
                                    && st.getValue(CathedralBlocks.SEALED)
                                    && st.getValue(CathedralBlocks.PART) == BedPart.FOOT) {
                                // With no player nothing is targeted and loot has no luck. A tomb
                                // opened before only gets lid and dust, yet still counts in n.
                                openTomb(level, m.immutable(), null);
                                n++;
                            }
                        }
                    }
                }
                return n + " sealed tombs opened.";
            }
            case "raise" -> {
                if (HauntState.hasMoment(CathedralDepths.doneKey(o))) {
                    return "It already has them.";
                }
                CathedralDepths.retrofit(level, o);
                return "Its undercroft, belfry and loft are going in now.";
            }
            default -> {
                // Reached only once a cathedral was found, so an unknown trigger still returns
                // null.
                return null;
            }
        }
        return "Done at the cathedral at " + o.toShortString() + ".";
    }

    /** The altar came awake: lay out its grounds. */
    public static void altarWoke(ServerLevel level, BlockPos altar) {
        AltarGrounds.open(level, altar);
    }

    // Books left behind: the priest's journal, the bell-ringer's tally, a pilgrim's diary.

    static final String[] JOURNAL = {
            "Journal", "Fr. A. Penn",
            "The Feast of the Nine.\n\nThey came again tonight, the nine families, and sat in the front pews, and did not sing. When I asked them to go home they turned their heads to me.\n\nOnly their heads.",
            "They do not eat. They do not go home. When I lock the doors at night they are already inside, praying, and the candles are lit that I did not light.",
            "Below, the Saint lies sealed in its tomb under nine chains and nine candles, one for each of the heads they took to make it. I have kept the candles burning forty years. I am so tired.",
            "The organ played itself at the third hour. A hymn I do not know. The candles went out one by one from the doors to the altar, as though someone were walking up the nave pinching them.",
            "The bell rang thirteen. There is no thirteen. Something stood in the doorway and did not come in.",
            "I went down this morning. The gate is bent outward. The tomb is open and empty and its chains are broken, and the congregation was smiling when I came back up.\n\nGod keep whoever reads this. Do not open the tombs.",
    };

    static final String[] TALLY = {
            "Bell-Ringer's Tally", "S. Marsh",
            "Tolls, by the night.\n\nMon. 12 at midnight. Right.\nTue. 12. Right.\nWed. 12, and one more after I'd let go of the rope.\nThu. 13. I counted twice.",
            "Fri. I tied the rope off at dusk. It rang thirteen anyway. The bell was swinging on its own when I got up here, and it was warm.\n\nSat. I'm sleeping up here now. If it rings I want to see what rings it.",
            "It isn't the bell.\n\nIt's the thing in the doorway, down below. It looks up at me on the thirteenth. Every time.",
    };

    public static final String[] DIARY = {
            "Pilgrim's Diary", "M. Ashdown",
            "Day 9 on the road. We have reached the altar at last. Nine stones stand round it, one for each of the Nine, every one carved with one of their signs. We knelt at each of them.",
            "The candles at the altar lit themselves as we came near. Brother Tobias wept. He says it means we are welcome.",
            "Day 10. There is a stair by the altar, sealed under a stone. Tobias says it opens when the altar opens its eye. The first pilgrims are buried down there, all together, so they can go on praying.",
            "Day 12. Tobias has knelt at the altar three nights now. He does not come back to the fire. When I go to him he turns his head to me and smiles, and then he is not there.\n\nI am leaving in the morning. I will leave this for whoever comes after.",
    };

    /** A copy of the pilgrim's diary. */
    public static ItemStack diary() {
        return MansionEvents.book(DIARY);
    }
}
