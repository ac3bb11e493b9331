/*
 * Drives the end-game sites once they are open: it hands out lodestone compasses, stocks and
 * guards each site when it is built, runs each site's particles, sounds and hazards, and tracks
 * which parts have been found. The server calls tick every tick. Effects run on even ticks for
 * built sites with a player nearby, and the slower checks (found, needles, tracker, seen) run once
 * a second. All progress lives as string keys in HauntState. Each one-time step leans on
 * HauntState.moment succeeding only for its first caller, so every speech, gift and burst fires
 * once per world. The static boss bar is the only state held in this class, and the lifecycle
 * hooks reset it between server runs.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.zensalio.worldgen.AshfordBlueprint;
import net.zensalio.worldgen.BlackwaterBlueprint;
import net.zensalio.worldgen.CapacitorBlueprint;
import net.zensalio.worldgen.EndSite;
import net.zensalio.worldgen.MeridianBlueprint;
import net.zensalio.worldgen.SoulWellBlueprint;
import net.zensalio.worldgen.UplinkBlueprint;

/**
 * The end-game sites: the compasses that point to them, what they are stocked
 * and guarded with, their ambient effects, the parts found in them, and the
 * boss-bar tracker that shows how far along the players are.
 */
public final class EndingSites {

    private EndingSites() {}

    // ----- State -----
    public static final String OPEN = "ending.sites";

    // Per-item discovery keys, 'end.found.<part>'.
    private static final String GOT = "end.found.";

    // Per-player: whether the first wave's compasses have been handed out.
    private static final String NEEDLES = "end.needles.";

    // ----- Moments for the crafted items -----
    public static final String CORE = "end.core";
    /**
     * Moment keys for crafted milestones; the tracker reads them in a fixed priority to choose its
     * title.
     */
    public static final String INFUSED = "end.infused";
    public static final String RAILGUN = "end.railgun";
    public static final String RAYGUN = "end.raygun";
    public static final String OMNI = "end.omni";

    // Per-player: whether the second wave's compasses have been handed out.
    private static final String NEEDLES2 = "end.needles2.";

    /**
     * Static, so its contents would outlive a world on a server that restarts inside one JVM;
     * serverStarted empties it for that reason.
     */
    private static final List<UUID> TOLD = new ArrayList<>();

    // ----- Lifecycle -----

    public static void serverStarted() {
        // The boss bar is static too, so players left on it from an earlier run are detached and
        // the bar is dropped; tracker builds a fresh one on demand.
        EndSite.serverStarted();
        if (tracker != null) tracker.removeAllPlayers();
        tracker = null;
        TOLD.clear();
    }

    public static void serverStopping() {
        // Same reset as on start, so no player stays attached to a bar once the server stops.
        EndSite.serverStopping();
        if (tracker != null) tracker.removeAllPlayers();
        tracker = null;
    }

    public static boolean open() {
        // True once the OPEN key has been recorded; tick does all its site work only after this.
        return HauntState.hasMoment(OPEN);
    }

    public static void unlock(MinecraftServer server) {
        HauntState.moment(OPEN);
    }

    // ----- Tick -----

    public static void tick(MinecraftServer server, int now) {
        ServerLevel ow = server.overworld();
        // While the sites are closed, a leftover bar is emptied once a second (now % 20 == 0)
        // rather than every tick.
        if (ow == null || !open()) {
            if (tracker != null && now % 20 == 0) tracker.removeAllPlayers();
            return;
        }

        // The bloom centre may be null; EndSite.tick then gets a null position instead of a
        // rounded block position.
        Vec3 c = EndingEvents.bloomCenter();
        EndSite.tick(ow, c == null ? null : net.minecraft.core.BlockPos.containing(c));

        // fx runs for each built kind on every call; it applies its own even-tick and
        // nearby-player gates.
        for (EndSite.Kind k : EndSite.Kind.values()) {
            if (k.built()) fx(ow, k, now);
        }

        // The slower duties run once a second, on the tick where now % 20 == 7. For example, they
        // run at ticks 7, 27 and 47.
        if (now % 20 != 7) return;
        // found runs before tracker, so a part picked up this second already shows as ticked in
        // the same update.
        found(server, ow);
        needles(server);
        tracker(server);
        seen(server, ow);
    }

    // ----- The compasses -----

    public static void giveNeedles(MinecraftServer server) {
        // Only records the request; needles does the handing out on its next once-a-second pass,
        // once every first-wave origin exists.
        HauntState.moment("end.needles");
    }

    private static void needles(MinecraftServer server) {
        // No compasses at all once EndingEvents reports the ending spent, even for players who
        // never got theirs.
        if (!HauntState.hasMoment("end.needles") || EndingEvents.spent()) return;

        // The second wave is handled before the first-wave origin check below. A first-wave origin
        // that is still missing therefore never holds back the second wave's gifts.
        if (HauntState.hasMoment("end.wave2")) {
            needles2(server);
        }

        // Every first-wave site must have an origin, or a needle has nowhere to point.
        for (EndSite.Kind k : EndSite.Kind.wave(1)) if (k.origin() == null) return;

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Dead players are skipped without being marked, so they get their needles on a later
            // pass after respawning.
            if (!p.isAlive() || HauntState.hasMoment(NEEDLES + p.getUUID())) continue;
            // The key is set before the items are given, so a full inventory still counts as
            // delivered; what does not fit is dropped at the player's feet below.
            HauntState.moment(NEEDLES + p.getUUID());

            // A needle per site.
            for (EndSite.Kind k : EndSite.Kind.wave(1)) {
                ItemStack needle = needle(k);
                if (!p.getInventory().add(needle)) p.drop(needle, false, net.minecraft.util.Prediction.SERVER_ONLY);
            }
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                    net.zensalio.ModRegistry.WATCHER_STATIC.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.3f);

            // Each player hears the lines alone, 30 and 110 ticks after their own gift.
            List<ServerPlayer> who = List.of(p);
            Act2Events.later(server, 30, () -> Act2Events.say(who,
                    "take these. each one points to one of them."));
            Act2Events.later(server, 110, () -> Act2Events.say(who,
                    "the uplink. the works. the well. one thing out of each."));
        }
    }

    /**
     * The second wave's compasses, plus a boat, handed to each living player
     * once, with two lines pointing them on their way.
     */
    private static void needles2(MinecraftServer server) {
        // Waits, as the first wave does, until every second-wave site has an origin.
        for (EndSite.Kind k : EndSite.Kind.wave(2)) if (k.origin() == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.isAlive() || HauntState.hasMoment(NEEDLES2 + p.getUUID())) continue;
            HauntState.moment(NEEDLES2 + p.getUUID());

            List<ItemStack> gifts = new ArrayList<>();
            for (EndSite.Kind k : EndSite.Kind.wave(2)) gifts.add(needle(k));
            // Compasses first and the boat last; each gift that fails to go into the inventory is
            // dropped separately.
            gifts.add(new ItemStack(net.minecraft.world.item.Items.OAK_BOAT));   // to reach the island

            for (ItemStack g : gifts) if (!p.getInventory().add(g)) p.drop(g, false, net.minecraft.util.Prediction.SERVER_ONLY);
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                    net.zensalio.ModRegistry.WATCHER_STATIC.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.1f);

            List<ServerPlayer> who = List.of(p);
            Act2Events.later(server, 30, () -> Act2Events.say(who,
                    "three more. it called them up itself - it's afraid of what's in them."));
            Act2Events.later(server, 120, () -> Act2Events.say(who,
                    "the power station. the new lab. the island, out at sea. take the boat."));
        }
    }

    /**
     * Wakes the second wave of sites: a roar echoed to everyone, then two
     * lines explaining what it means.
     */
    public static void wave2(MinecraftServer server) {
        // moment's result gates everything below, so a second call returns here. The same key also
        // makes needles start on needles2.
        if (!HauntState.moment("end.wave2")) return;   // happens once

        ServerLevel ow = server.overworld();
        // The list is copied at call time, so the delayed lines reach the players online now, not
        // those who join during the delay.
        List<ServerPlayer> all = new ArrayList<>(server.getPlayerList().getPlayers());

        if (ow != null) {
            EndingEvents.echo(server, ow, net.zensalio.ModRegistry.MUTANT_ROAR.get());
        }

        // The lines come 200 and 300 ticks after the roar, and even with no overworld, when the
        // roar itself is skipped.
        Act2Events.later(server, 200, () -> Act2Events.say(all,
                "...did you hear that. it's calling something up out of the ground."));
        Act2Events.later(server, 300, () -> Act2Events.say(all,
                "the gun can hurt it. it can't end it. what can end it is in what it's calling up."));

        net.zensalio.ZensaLio.LOGGER.info("Static Hollow: the second three wake");
    }

    public static ItemStack needle(EndSite.Kind k) {
        // The compass targets the site's origin in the overworld. Callers here check first that
        // every origin in the wave is set, because a null origin has no position to point at.
        ItemStack c = new ItemStack(Items.COMPASS);
        // The false flag marks the target as untracked, so the compass keeps pointing even though
        // no lodestone block is at the spot.
        c.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(
                Optional.of(GlobalPos.of(Level.OVERWORLD, k.origin())), false));
        // Forces the enchantment glint off, which vanilla otherwise draws on a compass holding a
        // lodestone target.
        c.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        // Name and description keys are built from the kind's id, so every kind needs matching
        // translation entries.
        c.set(DataComponents.CUSTOM_NAME, Component.translatable("item.zensalio.needle." + k.id)
                .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.DARK_PURPLE)));
        c.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("item.zensalio.needle.power")
                        .withStyle(s -> s.withColor(ChatFormatting.DARK_RED).withItalic(false)),
                Component.translatable("item.zensalio.needle." + k.id + ".desc")
                        .withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)))));
        return c;
    }

    // ----- Build: stock and guards for each site -----

    public static void built(ServerLevel level, EndSite.Kind kind, BlockPos o) {
        RandomSource r = level.getRandom();
        // The per-kind stocked key makes chests and lecterns fill only on the first build of a
        // kind. The guards below spawn on every call.
        boolean stock = HauntState.moment("end." + kind.id + ".stocked");

        switch (kind) {

            // The array goes in the locker, the standing orders on the lectern
            // beside it, and infected soldiers hold the site.
            case UPLINK -> {
                if (stock) {
                    // The locker's position comes from the blueprint offset. The orders lectern is
                    // one block east of it and one block up.
                    chest(level, at(o, UplinkBlueprint.LOCKER),
                            new ItemStack(net.zensalio.ModRegistry.TARGETING_ARRAY.get()),
                            MansionEvents.book(UPLINK_LOG),
                            new ItemStack(Items.BREAD, 4), new ItemStack(Items.IRON_INGOT, 5),
                            new ItemStack(net.zensalio.ModRegistry.FLASHBANG.get(), 2));
                    lectern(level, at(o, UplinkBlueprint.LOCKER).east().above(), UPLINK_ORDERS);
                }

                // Guard spots are fixed offsets from the origin; spawn lifts each one to the
                // nearest two-high gap or drops it.
                spawn(level, o.offset(-1, 0, -14), net.zensalio.ModRegistry.INFECTED_OPERATOR.get(), r);
                spawn(level, o.offset(6, 0, -4), net.zensalio.ModRegistry.INFECTED_OPERATOR.get(), r);
                spawn(level, o.offset(-8, 0, 12), net.zensalio.ModRegistry.INFECTED_OPERATOR.get(), r);
                spawn(level, o.offset(16, 9, 14), net.zensalio.ModRegistry.INFECTED_SNIPER.get(), r);
                spawn(level, o.offset(-13, 0, -8), net.zensalio.ModRegistry.INFECTED_BREACHER.get(), r);
            }

            // The cell goes in the cage, with the works order beside it.
            case CAPACITOR -> {
                if (stock) {
                    chest(level, at(o, CapacitorBlueprint.CELL),
                            new ItemStack(net.zensalio.ModRegistry.CAPACITOR_CELL.get()),
                            MansionEvents.book(WORKS_ORDER),
                            new ItemStack(Items.REDSTONE, 12), new ItemStack(Items.COPPER_INGOT, 9),
                            new ItemStack(Items.COOKED_BEEF, 3));
                    // The notice lectern sits one block west and one block south of the cell
                    // chest.
                    lectern(level, at(o, CapacitorBlueprint.CELL).offset(-1, 0, 1), WORKS_NOTICE);
                }

                // Five workers, one at each listed x, y, z offset from the origin.
                for (int[] p : new int[][]{{-2,0,4},{2,0,9},{-7,0,12},{7,0,3},{0,0,-12}}) {
                    spawn(level, o.offset(p[0], p[1], p[2]), net.zensalio.ModRegistry.INFECTED_WORKER.get(), r);
                }
            }

            // The bound soul sits at the bottom of the well, with its keepers round it.
            case SOUL_WELL -> {
                // The soul's block is both the chest spot and the centre of the ring of Mourners.
                BlockPos soul = at(o, SoulWellBlueprint.SOUL);
                if (stock) {
                    chest(level, soul, new ItemStack(net.zensalio.ModRegistry.BOUND_SOUL.get()),
                            new ItemStack(Items.BONE, 6), new ItemStack(Items.CANDLE, 4),
                            new ItemStack(Items.ECHO_SHARD, 2));
                    // The prayer lectern uses a plain offset 31 blocks below the origin, not a
                    // blueprint constant.
                    lectern(level, o.offset(0, -31, -4), WELL_PRAYER);
                }

                // Four Mourners kneel in a ring round the soul, facing it.
                for (int i = 0; i < 4; i++) {
                    // Angles start at 45 degrees and step by 90. cos(45°)·3 ≈ 2.12 rounds to 2, so
                    // the four Mourners stand at (±2, −1, ±2) from the soul, one block lower.
                    double a = i * (Math.PI * 2) / 4 + Math.PI / 4;
                    BlockPos at = soul.offset((int) Math.round(Math.cos(a) * 3),
                            -1, (int) Math.round(Math.sin(a) * 3));
                    Mob m = spawn(level, at, net.zensalio.ModRegistry.MOURNER.get(), r);
                    // spawn can return null or a mob of another class, so settle is called only on
                    // a real Mourner.
                    if (m instanceof net.zensalio.entity.Mourner mo) {
                        // atan2(dz, dx) is the direction from the Mourner to the soul, turned into
                        // a yaw by subtracting 90. For the Mourner at (+2, +2), atan2(−2, −2) is
                        // −135°, so it gets −225°.
                        mo.settle(2, (float) Math.toDegrees(Math.atan2(soul.getZ() - at.getZ(), soul.getX() - at.getX())) - 90f);
                    }
                }

                spawn(level, o.offset(5, -31, 3), net.zensalio.ModRegistry.INTERRED.get(), r);
                spawn(level, o.offset(-5, -31, -2), net.zensalio.ModRegistry.INTERRED.get(), r);
            }

            // The core goes in the fuel-pool chest; hazmat gear waits in the
            // decontamination room.
            case ASHFORD -> {
                if (stock) {
                    // Two chests: the core with materials in the fuel pool, and the hazmat set
                    // with food in the decontamination room.
                    chest(level, at(o, AshfordBlueprint.FUEL),
                            new ItemStack(net.zensalio.ModRegistry.NUCLEAR_REACTOR_CORE.get()),
                            new ItemStack(Items.PRISMARINE_CRYSTALS, 6), new ItemStack(Items.IRON_INGOT, 8));
                    chest(level, at(o, AshfordBlueprint.DECON),
                            new ItemStack(net.zensalio.ModRegistry.HAZMAT_HOOD.get()),
                            new ItemStack(net.zensalio.ModRegistry.HAZMAT_SUIT.get()),
                            new ItemStack(net.zensalio.ModRegistry.HAZMAT_TROUSERS.get()),
                            new ItemStack(net.zensalio.ModRegistry.HAZMAT_BOOTS.get()),
                            new ItemStack(Items.BREAD, 5), new ItemStack(net.zensalio.ModRegistry.BLOOM_SERUM.get(), 1));
                    lectern(level, at(o, AshfordBlueprint.LOG), ASHFORD_LOG);
                }

                // Three hazmat-suited infected go near one cluster of offsets, and five workers
                // are spread around the plant.
                for (int[] q : new int[][]{{-16,0,10},{-11,0,15},{-10,0,1}}) {
                    spawn(level, o.offset(q[0], q[1], q[2]), net.zensalio.ModRegistry.INFECTED_HAZMAT.get(), r);
                }
                for (int[] q : new int[][]{{-20,0,-18},{-12,0,-16},{8,0,-22},{0,0,6},{14,0,2}}) {
                    spawn(level, o.offset(q[0], q[1], q[2]), net.zensalio.ModRegistry.INFECTED_WORKER.get(), r);
                }
                spawn(level, o.offset(10, 0, -24), net.zensalio.ModRegistry.INFECTED_RESEARCHER.get(), r);
            }

            // The destabilizer goes in the glass cell inside the ring.
            case MERIDIAN -> {
                if (stock) {
                    // Three lecterns: two at blueprint spots and the memo at a plain offset from
                    // the origin.
                    chest(level, at(o, MeridianBlueprint.CORE),
                            new ItemStack(net.zensalio.ModRegistry.DISCHARGE_DESTABILIZER.get()),
                            new ItemStack(Items.REDSTONE, 9), new ItemStack(Items.AMETHYST_SHARD, 6));
                    lectern(level, at(o, MeridianBlueprint.NOTES), MERIDIAN_NOTES);
                    lectern(level, at(o, MeridianBlueprint.TESTLOG), MERIDIAN_TESTLOG);
                    lectern(level, o.offset(-15, 0, -6), MERIDIAN_MEMO);
                }

                // Six researchers, then two spitters and one hazmat guard.
                for (int[] q : new int[][]{{-16,0,1},{-16,0,9},{-15,0,17},{16,0,0},{-3,0,6},{4,0,15}}) {
                    spawn(level, o.offset(q[0], q[1], q[2]), net.zensalio.ModRegistry.INFECTED_RESEARCHER.get(), r);
                }
                spawn(level, o.offset(8, 0, 10), net.zensalio.ModRegistry.INFECTED_SPITTER.get(), r);
                spawn(level, o.offset(-8, 0, 12), net.zensalio.ModRegistry.INFECTED_SPITTER.get(), r);
                spawn(level, o.offset(0, 0, -6), net.zensalio.ModRegistry.INFECTED_HAZMAT.get(), r);
            }

            // The blood goes in the freezer; parasites and their hosts hold the island.
            case BLACKWATER -> {
                if (stock) {
                    chest(level, at(o, BlackwaterBlueprint.SAMPLE),
                            new ItemStack(net.zensalio.ModRegistry.DARK_MATTER_BLOOD.get()),
                            new ItemStack(Items.GLASS_BOTTLE, 4), new ItemStack(Items.BLUE_ICE, 2));
                    lectern(level, at(o, BlackwaterBlueprint.LOG), BLACKWATER_LOG);
                    lectern(level, at(o, BlackwaterBlueprint.NOTES), BLACKWATER_NOTES);
                }

                // Five hosts and three parasites; spawn may drop any of them if no two-high gap is
                // found.
                for (int[] q : new int[][]{{-12,0,-1},{-9,0,5},{2,0,-9},{8,0,4},{-12,0,-12}}) {
                    spawn(level, o.offset(q[0], q[1], q[2]), net.zensalio.ModRegistry.PARASITE_HOST.get(), r);
                }
                for (int[] q : new int[][]{{-13,0,2},{-7,0,8},{6,0,-2}}) {
                    spawn(level, o.offset(q[0], q[1], q[2]), net.zensalio.ModRegistry.PARASITE.get(), r);
                }
            }
        }
    }

    /**
     * Blueprint constants hold {x, y, z} offsets; only the first three entries are read.
     */
    private static BlockPos at(BlockPos o, int[] p) {
        return o.offset(p[0], p[1], p[2]);
    }

    private static void chest(ServerLevel level, BlockPos p, ItemStack... items) {
        // Does nothing when the block is not a chest, for instance when the structure was altered
        // before stocking.
        if (!(level.getBlockEntity(p) instanceof ChestBlockEntity chest)) return;
        // Items fill these slots in argument order. Any items past the seventh are not placed.
        int[] slots = {13, 11, 15, 3, 23, 5, 21};
        for (int i = 0; i < items.length && i < slots.length; i++) chest.setItem(slots[i], items[i]);
        // Marks the chest as changed so the new contents are saved with the chunk.
        chest.setChanged();
    }

    private static void lectern(ServerLevel level, BlockPos p, String[] text) {
        var s = level.getBlockState(p);
        if (!(s.getBlock() instanceof LecternBlock)) return;
        // HAS_BOOK is set first so the block shows a book; flag 3 updates neighbours and sends the
        // change to clients.
        level.setBlock(p, s.setValue(LecternBlock.HAS_BOOK, true), 3);
        // The book is placed only if the block entity at that spot is a lectern's.
        if (level.getBlockEntity(p) instanceof LecternBlockEntity lectern) {
            lectern.setBook(MansionEvents.book(text));
        }
    }

    /** Spawns a persistent mob at the first two-high air gap up to four blocks above a spot. */
    private static net.minecraft.world.entity.Mob spawn(ServerLevel level, BlockPos at, EntityType<? extends net.minecraft.world.entity.Mob> type, RandomSource r) {
        BlockPos p = at;
        int i = 0;
        // The candidate spots are the given one and up to four above it, five in all. For example,
        // if only the given block and the one above it are solid, the loop stops two up, where two
        // air blocks are stacked.
        while (i < 4 && (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir())) { p = p.above(); i++; }
        // Checked again because the loop may stop after four steps while still blocked; the mob is
        // then not spawned.
        if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir()) return null;
        net.minecraft.world.entity.Mob e = type.create(level, net.minecraft.world.entity.EntitySpawnReason.STRUCTURE);
        if (e == null) return null;
        // Centred in the block, with a random yaw and level pitch.
        e.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, r.nextFloat() * 360f, 0);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(p), net.minecraft.world.entity.EntitySpawnReason.STRUCTURE, null);
        // Required so the guards do not despawn when players leave the area.
        e.setPersistenceRequired();
        level.addFreshEntity(e);
        return e;
    }

    // ----- The sites, later -----

    /** Any living, non-spectating player within r blocks (on x and z) of a site's origin. */
    private static ServerPlayer near(ServerLevel ow, EndSite.Kind k, double r) {
        // Callers must pass a kind whose origin is set; fx checks it and seen only asks about
        // built kinds.
        BlockPos o = k.origin();
        ServerPlayer best = null;
        for (ServerPlayer p : ow.players()) {
            if (!p.isAlive() || p.isSpectator()) continue;
            // The test is a square on x and z; height is ignored and the edge is exclusive, so a
            // player exactly r blocks off on either axis does not count.
            if (Math.abs(p.getX() - o.getX()) >= r || Math.abs(p.getZ() - o.getZ()) >= r) continue;
            // Keeps overwriting, so the last qualifying player in list order is returned, not the
            // closest one.
            best = p;
        }
        return best;
    }

    private static void fx(ServerLevel ow, EndSite.Kind k, int now) {
        // Every other tick, and only while a player is within 80 blocks.
        if (now % 2 != 0) return;
        BlockPos o = k.origin();
        // Skips sites whose chunk is unloaded or that have no player within 80 blocks on x and z.
        if (o == null || !ow.isLoaded(o) || near(ow, k, 80) == null) return;
        RandomSource r = ow.getRandom();

        switch (k) {

            case UPLINK -> uplinkFx(ow, o, now, r);

            case CAPACITOR -> capacitorFx(ow, k, now, r);

            case SOUL_WELL -> soulWellFx(ow, o, now, r);

            case ASHFORD -> ashfordFx(ow, o, now, r);

            case MERIDIAN -> meridianFx(ow, k, o, now, r);

            case BLACKWATER -> blackwaterFx(ow, o, now, r);
        }
    }

    // ---- Uplink ----

    private static final double ARRAY_PITCH = Math.toRadians(52);

    private static void uplinkFx(ServerLevel ow, BlockPos o, int now, RandomSource r) {
        double e = ARRAY_PITCH;
        // The horn is six blocks from the hub along the 52° line: sin(52°)·6 ≈ 4.73 up and
        // cos(52°)·6 ≈ 3.69 toward negative z.
        Vec3 horn = Vec3.atLowerCornerOf(o).add(
                UplinkBlueprint.HUB[0] + 0.5,
                UplinkBlueprint.HUB[1] + 0.5 + Math.sin(e) * 6,
                UplinkBlueprint.HUB[2] + 0.5 - Math.cos(e) * 6);
        if (now % 4 == 0) {    // a rain of spark, never a cloud
            ow.sendParticles(ParticleTypes.ELECTRIC_SPARK, horn.x, horn.y, horn.z,
                    2, 0.3, 0.3, 0.3, 0.05);
        }
        // Every 100 ticks the array transmits: a sound with a slight random pitch, a flash, and a
        // spray of rods.
        if (now % 100 == 0) {
            ow.playSound(null, horn.x, horn.y, horn.z, net.zensalio.ModRegistry.UPLINK_TRANSMIT.get(),
                    net.minecraft.sounds.SoundSource.BLOCKS, 4f, 0.95f + r.nextFloat() * 0.1f);
            ow.sendParticles(net.minecraft.core.particles.ColorParticleOption.create(
                            ParticleTypes.FLASH, 0xFFB8F0FF), horn.x, horn.y, horn.z, 1, 0, 0, 0, 0);
            ow.sendParticles(ParticleTypes.END_ROD, horn.x, horn.y, horn.z,
                    30, 0.4, 0.4, 0.4, 0.25);
            // A burst of rods thrown up and out from the horn.
            for (int i = 0; i < 24; i++) {
                // With a count of 0, the three offsets act as a direction (mostly upward, tilted
                // toward negative z) and the last number scales the speed, so each rod flies out.
                ow.sendParticles(ParticleTypes.END_ROD, horn.x, horn.y + 0.5, horn.z,
                        0, (r.nextDouble() - 0.5) * 0.05, 1.0, -0.3 + (r.nextDouble() - 0.5) * 0.05,
                        1.2 + r.nextDouble() * 1.4);
            }
        }
    }

    // ---- Capacitor Cell ----

    private static void capacitorFx(ServerLevel ow, EndSite.Kind k, int now, RandomSource r) {
        // A one-in-nine roll on each call, and calls come every other tick, so arcs average about
        // one per 18 ticks.
        if (r.nextInt(9) != 0) return;
        java.util.List<BlockPos> rods = EndSite.marks(ow, k);
        // An arc needs two rods at least; a single mark has nothing to jump to.
        if (rods.size() < 2) return;
        BlockPos a = rods.get(r.nextInt(rods.size()));
        // The chosen mark must still be a lightning rod, matched on its description id, so rods
        // that players break stop arcing.
        if (!ow.getBlockState(a).getBlock().getDescriptionId().contains("lightning_rod")) return;

        java.util.List<BlockPos> close = new java.util.ArrayList<>();
        for (BlockPos b : rods) {
            double d = b.distSqr(a);
            // Squared distance from 4 to 81 means 2 to 9 blocks apart, which also excludes the rod
            // itself. Rods 3 apart (9) qualify; rods 10 apart (100) do not.
            if (d >= 4 && d <= 81 && ow.getBlockState(b).getBlock().getDescriptionId().contains("lightning_rod")) close.add(b);
        }
        if (close.isEmpty()) return;
        arc(ow, Vec3.atCenterOf(a).add(0, 0.4, 0), Vec3.atCenterOf(close.get(r.nextInt(close.size()))).add(0, 0.4, 0), r);
    }


    /** An arc in the capacitor works' colours and sound. */
    public static void arc(ServerLevel ow, Vec3 a, Vec3 b, RandomSource r) {
        // Uses the capacitor's dust and flash colours and arc sound; Meridian calls the full form
        // with its own values.
        arc(ow, a, b, r, 0xBFE8FF, 0xFFA8E0FF, net.zensalio.ModRegistry.CAPACITOR_ARC.get());
    }

    /**
     * One jagged bolt between two points: sparks and dust along it, a flash
     * at the far end, a crack at the middle, and a jolt for whatever stands
     * in its line.
     */
    public static void arc(ServerLevel ow, Vec3 a, Vec3 b, RandomSource r, int dust, int flash,
                           net.minecraft.sounds.SoundEvent crack) {
        int segs = 6;
        Vec3 prev = a;
        java.util.List<Vec3> pts = new java.util.ArrayList<>();
        pts.add(a);
        for (int i = 1; i <= segs; i++) {
            // The line is cut into six equal pieces. The ends stay fixed, and each inner point is
            // jittered by up to ±0.45 on each axis, with a +0.2 lift on y.
            Vec3 p = a.lerp(b, (double) i / segs);
            if (i < segs) p = p.add((r.nextDouble() - 0.5) * 0.9, (r.nextDouble() - 0.5) * 0.9 + 0.2,
                    (r.nextDouble() - 0.5) * 0.9);
            pts.add(p);
        }
        for (int i = 1; i < pts.size(); i++) {
            Vec3 p = pts.get(i);
            double len = p.distanceTo(prev);
            // Sparks about every quarter block, at least three per piece. A 1.5-block piece gives
            // n = 6: seven sparks, with dust at j = 0, 3 and 6.
            int n = Math.max(2, (int) (len / 0.25));
            for (int j = 0; j <= n; j++) {
                Vec3 q = prev.lerp(p, (double) j / n);
                ow.sendParticles(ParticleTypes.ELECTRIC_SPARK, q.x, q.y, q.z, 1, 0.02, 0.02, 0.02, 0);
                if (j % 3 == 0) {
                    ow.sendParticles(new net.minecraft.core.particles.DustParticleOptions(dust, 0.8f),
                            q.x, q.y, q.z, 1, 0, 0, 0, 0);
                }
            }
            prev = p;
        }
        ow.sendParticles(net.minecraft.core.particles.ColorParticleOption.create(
                        ParticleTypes.FLASH, flash), b.x, b.y, b.z, 1, 0, 0, 0, 0);
        Vec3 mid = a.lerp(b, 0.5);
        ow.playSound(null, mid.x, mid.y, mid.z, crack, net.minecraft.sounds.SoundSource.BLOCKS,
                2f, 0.8f + r.nextFloat() * 0.4f);

        // Anything close to the straight line is hurt, slowed and set alight.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(a, b).inflate(1.0);
        for (net.minecraft.world.entity.LivingEntity e : ow.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class, box)) {
            Vec3 c = e.getBoundingBox().getCenter();
            Vec3 ab = b.subtract(a);
            // Projects the entity's centre onto a–b and clamps t to [0, 1], so points past either
            // end are measured to that end. The 1e-6 floor prevents division by zero when a equals
            // b.
            double t = Math.max(0, Math.min(1, c.subtract(a).dot(ab) / Math.max(1e-6, ab.lengthSqr())));
            // Within 1.1 blocks of the segment, a living target that is not a creative or
            // spectator player takes 5 lightning damage, 40 ticks of Slowness III and 2 seconds of
            // fire.
            if (a.add(ab.scale(t)).distanceTo(c) < 1.1 && e.isAlive()
                    && !(e instanceof net.minecraft.server.level.ServerPlayer sp
                    && (sp.isCreative() || sp.isSpectator()))) {
                e.hurtServer(ow, ow.damageSources().lightningBolt(), 5.0f);
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.SLOWNESS, 40, 2));
                e.igniteForSeconds(2.0f);
            }
        }
    }

    // ---- The Bound Soul ----

    private static void soulWellFx(ServerLevel ow, BlockPos o, int now, RandomSource r) {
        // Souls drifting up the shaft.
        if (now % 4 == 0) {
            // Each wisp starts at a random angle up to 2.2 blocks from the shaft's axis, with y
            // between 30 below the origin and 2 above it.
            double a = r.nextDouble() * Math.PI * 2, d = r.nextDouble() * 2.2;
            double y = o.getY() - 32 + 2 + r.nextDouble() * 32;
            // Count 0 makes (0, 1, 0) the direction, so each soul rises at speed 0.12.
            ow.sendParticles(ParticleTypes.SOUL,
                    o.getX() + 0.5 + Math.cos(a) * d, y, o.getZ() + 0.5 + Math.sin(a) * d,
                    0, 0, 1, 0, 0.12);
        }
        if (now % 30 == 0) {
            ow.sendParticles(ParticleTypes.SCULK_SOUL, o.getX() + 0.5, o.getY() + 0.2, o.getZ() + 0.5,
                    3, 1.5, 0.2, 1.5, 0.05);
        }

        // An occasional wail from down the well.
        if (r.nextInt(160) == 0) {
            ow.playSound(null, o.getX() + 0.5, o.getY() - 8, o.getZ() + 0.5,
                    net.zensalio.ModRegistry.SOUL_WELL_WAIL.get(),
                    net.minecraft.sounds.SoundSource.HOSTILE, 4f, 0.85f + r.nextFloat() * 0.3f);
        }

        // A survival player within 5 blocks of the soul wakes the praying
        // Mourners around it.
        if (now % 10 != 0) return;
        BlockPos soul = o.offset(SoulWellBlueprint.SOUL[0], SoulWellBlueprint.SOUL[1], SoulWellBlueprint.SOUL[2]);
        ServerPlayer p = (ServerPlayer) ow.getNearestPlayer(soul.getX() + 0.5, soul.getY(), soul.getZ() + 0.5, 5, false);
        // Spectators and creative players can stand by the soul without waking anyone.
        if (p == null || p.isSpectator() || p.isCreative()) return;
        for (net.zensalio.entity.Mourner m : ow.getEntitiesOfClass(net.zensalio.entity.Mourner.class,
                new net.minecraft.world.phys.AABB(soul).inflate(12))) {
            if (m.praying()) m.wake(p);
        }
    }

    // ---- Ashford ----

    private static void ashfordFx(ServerLevel ow, BlockPos o, int now, RandomSource r) {
        // Steam rising off the cooling towers.
        if (now % 6 == 0) {
            for (int[] t : AshfordBlueprint.TOWERS) {
                double a = r.nextDouble() * Math.PI * 2;
                // Each tower gets one plume per pass, at a random point within 70% of the radius
                // towerR gives for height 31, one block above that height.
                double rr = AshfordBlueprint.towerR(31.0) * 0.7 * r.nextDouble();
                ow.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                        o.getX() + t[0] + 0.5 + Math.cos(a) * rr,
                        o.getY() + 31 + 1.0,
                        o.getZ() + t[1] + 0.5 + Math.sin(a) * rr,
                        0, 0, 1, 0, 0.05);
            }
        }
        // The steam sound runs on its own 100-tick cycle, offset by 40 so it does not land on
        // other 100-tick cues.
        if (now % 100 == 40) {
            for (int[] t : AshfordBlueprint.TOWERS) {
                ow.playSound(null, o.getX() + t[0], o.getY() + 31, o.getZ() + t[1],
                        net.zensalio.ModRegistry.ASHFORD_STEAM.get(),
                        net.minecraft.sounds.SoundSource.AMBIENT, 6f, 0.9f + r.nextFloat() * 0.2f);
            }
        }

        // The fuel pool glows blue from below.
        int[] p = AshfordBlueprint.POOL;
        // The pool's centre is the midpoint of its two corner columns. Corners at x −4 and 4 give
        // x 0.5 past the origin.
        Vec3 pool = new Vec3(o.getX() + (p[0] + p[2]) / 2.0 + 0.5, o.getY() + 0.2, o.getZ() + (p[1] + p[3]) / 2.0 + 0.5);
        // The glow goes when the core does.
        boolean hot = !HauntState.hasMoment("end.found.nuclear_reactor_core");
        if (hot) {
            if (now % 3 == 0) {
                ow.sendParticles(new net.minecraft.core.particles.DustParticleOptions(0x3C8CFF, 1.2f),
                        pool.x + (r.nextDouble() - 0.5) * 5, pool.y - 0.5, pool.z + (r.nextDouble() - 0.5) * 4,
                        1, 0, 0, 0, 0);
                ow.sendParticles(ParticleTypes.GLOW, pool.x + (r.nextDouble() - 0.5) * 5, pool.y - 2, pool.z + (r.nextDouble() - 0.5) * 4,
                        0, 0, 1, 0, 0.04);
            }
        }

        // A siren from inside the plant.
        if (now % 600 == 300) {
            ow.playSound(null, o.getX() - 14, o.getY() + 8, o.getZ() + 9, net.zensalio.ModRegistry.LAB_SIREN.get(),
                    net.minecraft.sounds.SoundSource.AMBIENT, 4f, 0.85f);
        }

        if (!hot) return;   // cold water is just water.

        // The clicks, and the burn if you take a swim.
        for (ServerPlayer pl : ow.players()) {
            if (!pl.isAlive() || pl.isSpectator()) continue;
            double d = pl.position().distanceTo(pool);
            if (d > 16) continue;
            if (now % 20 == 0) {
                // Closer means faster clicks: under 4 blocks, under 9, or up to 16.
                net.minecraft.sounds.SoundEvent g =
                        d < 4 ? net.zensalio.ModRegistry.GEIGER_FAST.get() :
                                d < 9 ? net.zensalio.ModRegistry.GEIGER_MID.get() : net.zensalio.ModRegistry.GEIGER_SLOW.get();
                // The clicks are sent in a packet to this one player, so nobody else hears another
                // player's counter.
                pl.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                        net.minecraft.core.Holder.direct(g), net.minecraft.sounds.SoundSource.PLAYERS,
                        pl.getX(), pl.getY(), pl.getZ(), 0.7f, 1.0f, ow.getRandom().nextLong()));
            }
            // The harmful zone is a 6.5-block radius around the pool centre, lower than 3 above
            // the pool surface.
            boolean zone = d < 6.5 && pl.getY() < pool.y + 3;
            if (zone && !pl.isCreative() && !ArmorPowers.hazmat(pl)) {
                pl.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.WITHER, 50, pl.isInWater() ? 1 : 0, false, true, true));
                // The warning shows every 40 ticks rather than on every pass.
                if (now % 40 == 0) pl.sendOverlayMessage(Component.translatable("message.zensalio.radiation")
                        .withStyle(ChatFormatting.YELLOW));
            }
        }
    }

    // ---- Meridian ----

    private static void meridianFx(ServerLevel ow, EndSite.Kind k, BlockPos o, int now, RandomSource r) {
        boolean taken = HauntState.hasMoment("end.found.discharge_destabilizer");
        int[][] coils = MeridianBlueprint.COILS;
        // The cell point uses the core's x and z but a fixed height of 3 above the origin.
        Vec3 cell = Vec3.atCenterOf(o.offset(MeridianBlueprint.CORE[0], 3, MeridianBlueprint.CORE[2]));

        // Once the destabilizer is taken, the rig lets go of its charge in one burst.
        if (taken && HauntState.moment("end.meridian.let_go")) {
            ow.playSound(null, cell.x, cell.y, cell.z, net.zensalio.ModRegistry.MERIDIAN_DISCHARGE.get(),
                    net.minecraft.sounds.SoundSource.BLOCKS, 6f, 1f);
            // Every coil arcs into the cell at once, and each arc can hurt whatever stands on its
            // line.
            for (int[] c : coils) arc(ow, Vec3.atCenterOf(o.offset(c[0], c[1], c[2])), cell, r, 0xC77DFF, 0xFFE6C8FF, net.zensalio.ModRegistry.MERIDIAN_ARC.get());
            ow.sendParticles(ParticleTypes.EXPLOSION, cell.x, cell.y, cell.z, 3, 1, 1, 1, 0);
            ow.sendParticles(ParticleTypes.ELECTRIC_SPARK, cell.x, cell.y, cell.z, 120, 3, 2, 3, 0.6);
            return;
        }

        // The hum plays every 80 ticks at phase 10 and drops to a lower pitch once the
        // destabilizer is gone.
        if (now % 80 == 10) {
            ow.playSound(null, cell.x, cell.y, cell.z, net.zensalio.ModRegistry.MERIDIAN_HUM.get(),
                    net.minecraft.sounds.SoundSource.BLOCKS, 2f, taken ? 0.7f : 1f);
        }
        // Arcs come on a 1-in-8 roll while the part is in place, and 1 in 30 once it is taken.
        if (r.nextInt(taken ? 30 : 8) != 0) return;

        int[] a = coils[r.nextInt(coils.length)];
        Vec3 from = Vec3.atCenterOf(o.offset(a[0], a[1], a[2])).add(0, 0.4, 0);
        Vec3 to;
        // While the destabilizer is still in place, a third of arcs strike the cell; the rest jump
        // from coil to coil.
        if (!taken && r.nextInt(3) == 0) {
            to = cell;                     // into the cell, only while the destabilizer is still there
        } else {
            int[] b = coils[r.nextInt(coils.length)];
            // Compared by reference, so choosing the same coil twice gives no arc this time, not a
            // zero-length one.
            if (b == a) return;
            to = Vec3.atCenterOf(o.offset(b[0], b[1], b[2])).add(0, 0.4, 0);
        }
        arc(ow, from, to, r, 0xC77DFF, 0xFFD8B8FF, net.zensalio.ModRegistry.MERIDIAN_ARC.get());
    }


    // ---- Blackwater ----

    private static void blackwaterFx(ServerLevel ow, BlockPos o, int now, RandomSource r) {
        // A turning beam from the lamp.
        int[] l = BlackwaterBlueprint.LAMP;
        Vec3 lamp = new Vec3(o.getX() + l[0] + 0.5, o.getY() + l[1] + 0.5, o.getZ() + l[2] + 0.5);
        if (now % 2 == 0) {
            // fx only runs on even ticks, so this test always holds. The beam turns 0.05 radians
            // per tick and takes about 126 ticks for a full turn.
            double a = now * 0.05;
            for (int i = 1; i <= 6; i++) {
                // Six rods mark the beam, 1.5 blocks apart, reaching 9 blocks from the lamp.
                ow.sendParticles(ParticleTypes.END_ROD, lamp.x + Math.cos(a) * i * 1.5, lamp.y,
                        lamp.z + Math.sin(a) * i * 1.5, 1, 0, 0, 0, 0);
            }
        }

        // Mist on the water around the island.
        if (now % 10 == 0) {
            // Mist patches fall in a ring 30 to 42 blocks from the origin, 2.5 blocks below it.
            double a = r.nextDouble() * Math.PI * 2, d = 30 + r.nextDouble() * 12;
            ow.sendParticles(ParticleTypes.CLOUD, o.getX() + Math.cos(a) * d, o.getY() - 2.5, o.getZ() + Math.sin(a) * d,
                    2, 2.0, 0.2, 2.0, 0.01);
        }

        // The foghorn.
        if (now % 900 == 450) {
            ow.playSound(null, lamp.x, lamp.y, lamp.z, net.zensalio.ModRegistry.BLACKWATER_FOGHORN.get(),
                    net.minecraft.sounds.SoundSource.AMBIENT, 12f, 1f);
        }
    }

    // ----- First sight of each site -----

    private static void seen(MinecraftServer server, ServerLevel ow) {
        for (EndSite.Kind k : EndSite.Kind.values()) {
            // Sites already seen are skipped before the player scan, so the proximity search runs
            // only until each site is discovered.
            if (!k.built() || HauntState.hasMoment("end." + k.id + ".seen")) continue;
            ServerPlayer p = near(ow, k, 36);
            // The first player to come within 36 blocks claims the seen key; if moment fails,
            // another call got there first.
            if (p == null || !HauntState.moment("end." + k.id + ".seen")) continue;

            // The hiss and both lines go to the players that DeviceEvents.nearPlayers finds within
            // 120 of the origin at that moment, not just the finder.
            List<ServerPlayer> who = net.zensalio.event.DeviceEvents.nearPlayers(ow, k.origin(), 120);
            Act2Events.staticHiss(who, 0.7f);
            // The switch covers every kind, so each built site has exactly two lines.
            String[] lines = switch (k) {
                case UPLINK -> new String[]{
                        "this is where they talked to it. the gun.",
                        "the array's in the bunker. the locker by the consoles."};
                case CAPACITOR -> new String[]{
                        "careful. it still holds its charge. stay off the rods.",
                        "the cell's in the cage at the back."};
                case SOUL_WELL -> new String[]{
                        "they put the souls down there that wouldn't rest.",
                        "one of them is strong enough. it's at the bottom. so are they."};
                case ASHFORD -> new String[]{
                        "this kept their city lit. something went off inside it.",
                        "the core's at the bottom of the pool by the reactor. that water will kill you. there were suits in the control room."};
                case MERIDIAN -> new String[]{
                        "they built this one for the work they couldn't do under the hill.",
                        "the destabilizer's in the glass cell in the middle of the ring. mind the coils."};
                case BLACKWATER -> new String[]{
                        "this is where they kept what came down.",
                        "it's still in there. it can't leave the island - you can. the blood's in the freezer at the back."};
            };
            Act2Events.later(server, 20, () -> Act2Events.say(who, lines[0]));
            Act2Events.later(server, 100, () -> Act2Events.say(who, lines[1]));
        }
    }

    // ----- The parts, found -----

    private static boolean has(ServerPlayer p, net.minecraft.world.item.Item item) {
        // Counts an item held on the cursor in an open menu as well, so lifting it out of a chest
        // registers before it lands in the inventory.
        return p.getInventory().contains(s -> s.is(item))
                || p.containerMenu.getCarried().is(item);
    }

    private static void found(MinecraftServer server, ServerLevel ow) {
        // A copy made once per pass is shared by every delayed line below, so all of them reach
        // the players online now.
        List<ServerPlayer> all = new ArrayList<>(server.getPlayerList().getPlayers());
        for (ServerPlayer p : all) {

            // The first wave's three parts.
            check(server, p, net.zensalio.ModRegistry.TARGETING_ARRAY.get(), "end.found.targeting_array",
                    "that's the array. it tells the gun where to look.");
            check(server, p, net.zensalio.ModRegistry.CAPACITOR_CELL.get(), "end.found.capacitor_cell",
                    "the cell. that'll hold what the gun needs to fire.");
            check(server, p, net.zensalio.ModRegistry.BOUND_SOUL.get(), "end.found.bound_soul",
                    "...that one. yes. that one will hold my darkness.");

            // The crafted core and railgun.
            if (has(p, net.zensalio.ModRegistry.ORBITAL_CORE.get()) && HauntState.moment(CORE)) {
                var who = all;
                Act2Events.later(server, 20, () -> Act2Events.say(who,
                        "now bring it to me. the forsaken altar."));
            }
            if (has(p, net.zensalio.ModRegistry.ORBITAL_RAILGUN.get()) && HauntState.moment(RAILGUN)) {
                var who = all;
                Act2Events.later(server, 20, () -> Act2Events.say(who,
                        "point it at the ground and hold it. let it find the gun. then let go."));
                Act2Events.later(server, 120, () -> Act2Events.say(who,
                        "keep away from its reach when you do. it'll know where it's coming from."));
            }

            // The second wave's three parts.
            check(server, p, net.zensalio.ModRegistry.NUCLEAR_REACTOR_CORE.get(), "end.found.nuclear_reactor_core",
                    "the core. that's the power. get out of the water.");
            check(server, p, net.zensalio.ModRegistry.DISCHARGE_DESTABILIZER.get(), "end.found.discharge_destabilizer",
                    "the destabilizer. it'll let the gun let go of all of it at once.");
            check(server, p, net.zensalio.ModRegistry.DARK_MATTER_BLOOD.get(), "end.found.dark_matter_blood",
                    "the blood. careful with it. it's older than anything here.");

            // The ray gun moment hands the holder to RayGunRitual.made once per world.
            if (has(p, net.zensalio.ModRegistry.RAY_GUN.get()) && HauntState.moment("end.raygun")) RayGunRitual.made(server, p);
        }
        // Runs after the loop, so a pass that finds the third part also gives the crafting hint,
        // 80 ticks later, once per world.
        if (parts() == 3 && HauntState.moment("end.found.all")) {
            Act2Events.later(server, 80, () -> Act2Events.say(all,
                    "put them together. iron round them, redstone to wake them. an orbital core."));
        }
        if (parts2() == 3 && HauntState.moment("end.found.all2")) {
            Act2Events.later(server, 80, () -> Act2Events.say(all,
                    "the railgun, and the three. put them together. a ray gun."));
            Act2Events.later(server, 200, () -> Act2Events.say(all,
                    "or bring them to one of my altars, all of it. i'll make it for you."));
        }
        // The railgun in hand wakes the second wave.
        if (HauntState.hasMoment("end.railgun") && !HauntState.hasMoment("end.wave2")) wave2(server);
    }

    /** How many of the second wave's three parts have been found. */
    public static int parts2() {
        int n = 0;
        // Counts global keys, not what anyone holds now, so a part lost after being found still
        // counts; the result runs from 0 to 3.
        for (String s : new String[]{"nuclear_reactor_core", "discharge_destabilizer", "dark_matter_blood"}) {
            if (HauntState.hasMoment("end.found." + s)) n++;
        }
        return n;
    }

    private static void check(MinecraftServer server, ServerPlayer p, net.minecraft.world.item.Item item, String key, String line) {
        // has runs first, so the key is only claimed when the item is present; the announcement
        // then happens once per world.
        if (!has(p, item) || !HauntState.moment(key)) return;
        // The line goes to every online player after 20 ticks, while the static sound plays only
        // at the finder.
        List<ServerPlayer> who = new ArrayList<>(server.getPlayerList().getPlayers());
        Act2Events.later(server, 20, () -> Act2Events.say(who, line));
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                net.zensalio.ModRegistry.WATCHER_STATIC.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.4f);
    }

    /** How many of the first wave's three parts have been found. */
    public static int parts() {
        int n = 0;
        // Uses the same key names as check, so the tracker and the crafting hints agree on which
        // parts are found.
        for (String s : new String[]{"targeting_array", "capacitor_cell", "bound_soul"}) {
            if (HauntState.hasMoment("end.found." + s)) n++;
        }
        return n;
    }

    // ----- The tracker -----

    private static ServerBossEvent tracker;

    private static void tracker(MinecraftServer server) {
        // The bar shows only between the mutation and the end of the ending, and not while
        // EndingEvents reports an ending running.
        boolean show = EndingEvents.mutated() && !EndingEvents.spent() && !EndingEvents.running();
        if (!show) {
            if (tracker != null) tracker.removeAllPlayers();
            return;
        }
        if (tracker == null) {
            // Starts with an empty name and a random id; its title and progress are set below on
            // each pass.
            tracker = new ServerBossEvent(UUID.randomUUID(), Component.empty(),
                    BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_6);
        }
        int hits = EndingFinale.hits();

        // The omni finale has its own display.
        if (OmniFinale.over() || OmniFinale.running()) {
            tracker.removeAllPlayers();
            return;
        }
        Component title;
        float progress;

        // The branches are ordered from latest stage to earliest, and only the first one that
        // matches sets the title.
        if (HauntState.hasMoment("end.omni")) {
            title = Component.translatable("tracker.zensalio.omni_fire")
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
            progress = 1f;
        } else if (HauntState.hasMoment("end.raygun")) {
            title = Component.translatable("tracker.zensalio.raygun_give")
                    .withStyle(ChatFormatting.DARK_PURPLE);
            progress = 1f;
        } else if (HauntState.hasMoment("end.wave2") && parts2() == 3) {
            title = Component.translatable("tracker.zensalio.raygun_craft")
                    .withStyle(ChatFormatting.AQUA);
            progress = 1f;
        } else if (HauntState.hasMoment("end.wave2")) {
            // The second wave's parts, each ticked or crossed.
            MutableComponent c = Component.translatable(
                            "tracker.zensalio.raygun_parts", parts2())
                    .withStyle(ChatFormatting.AQUA);
            c.append(Component.literal("   "));
            c.append(partLine("nuclear_reactor_core"));
            c.append(Component.literal("  "));
            c.append(partLine("discharge_destabilizer"));
            c.append(Component.literal("  "));
            c.append(partLine("dark_matter_blood"));
            title = c;
            // The bar fills by thirds: two parts found gives 2/3 ≈ 0.67.
            progress = parts2() / 3f;
        } else if (EndingFinale.dying()) {
            title = Component.translatable("tracker.zensalio.bloom_dying")
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
            progress = 0f;
        } else if (HauntState.hasMoment("end.railgun") || hits > 0) {
            title = Component.translatable("tracker.zensalio.railgun_fire", hits, 5)
                    .withStyle(ChatFormatting.LIGHT_PURPLE);
            // The bar drains with hits: 2 hits gives 1 − 2/5 = 0.6; 5 hits gives 0.
            progress = 1f - hits / 5f;
        } else if (HauntState.hasMoment("end.infused")) {
            title = Component.translatable("tracker.zensalio.railgun_build").withStyle(ChatFormatting.AQUA);
            progress = 1f;
        } else if (HauntState.hasMoment(CORE)) {
            title = Component.translatable("tracker.zensalio.core_bring").withStyle(ChatFormatting.DARK_PURPLE);
            progress = 1f;
        } else if (parts() == 3) {
            title = Component.translatable("tracker.zensalio.core_craft").withStyle(ChatFormatting.DARK_PURPLE);
            progress = 1f;
        } else {
            // The first wave's parts, each ticked or crossed.
            MutableComponent c = Component.translatable(
                            "tracker.zensalio.core_parts", parts())
                    .withStyle(ChatFormatting.DARK_PURPLE);
            c.append(Component.literal("   "));
            c.append(partLine("targeting_array"));
            c.append(Component.literal("  "));
            c.append(partLine("capacitor_cell"));
            c.append(Component.literal("  "));
            c.append(partLine("bound_soul"));
            title = c;
            progress = parts() / 3f;
        }
        tracker.setName(title);
        // Clamped to the range a bar accepts, so a hit count above five gives 0, not a negative
        // value.
        tracker.setProgress(Math.max(0, Math.min(1, progress)));

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only overworld players see the bar. A player who changes dimension is removed on the
            // next pass and added back on return.
            boolean see = p.level() == server.overworld();
            if (see && !tracker.getPlayers().contains(p)) tracker.addPlayer(p);
            else if (!see && tracker.getPlayers().contains(p)) tracker.removePlayer(p);
        }
    }

    /** One recipe part, ticked or crossed by whether it has been found. */
    private static Component partLine(String part) {
        // Uses the same found keys as check and parts, so a part is ticked for everyone once
        // anyone has found it.
        boolean got = HauntState.hasMoment("end.found." + part);
        return Component.literal(got ? "✔ " : "✖ ")
                .withStyle(got ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                .append(Component.translatable("tracker.zensalio.part." + part)
                        .withStyle(got ? ChatFormatting.GRAY : ChatFormatting.WHITE));
    }

    // ----- The logs -----

    // ---- The Uplink duty log ----
    static final String[] UPLINK_LOG = {
        "Uplink 7 - Duty Log", "Lt. R. Okafor",
        "0400. Handshake with SENTINEL nominal. Capacitors at 31%. Works says another week before a full charge.\n\nNobody up here knows what we're charging it for. The colonel says that's the point.",
        "0900. Lost the city on the net. Not the net - the city. Every channel out of Rosemont went quiet at once.\n\nSENTINEL still answers. It always answers.",
        "1600. Orders to pull the targeting array and keep it on us. If the station falls, SENTINEL can't be told where to fire.\n\nIf the station falls, who would we be telling?",
        "2300. Something big moving out by the glasshouse. Thermal can't see the edge of it.\n\nThe array's in my locker. If you're reading this and you know what it's for - you don't need me to tell you.",
    };

    /**
     * The orders are placed on the lectern beside the uplink locker, while the duty log above goes
     * inside the locker.
     */
    static final String[] UPLINK_ORDERS = {
        "Standing Orders", "Garrison Command",
        "SENTINEL (orbital) is a weapon of last resort.\n\nIt fires on a targeting array's lock. It fires only with a full CAPACITOR CELL seated in its core.",
        "The core has a third socket. The engineers call it 'the governor'. Nobody has ever been told what goes in it.\n\nDo not ask the engineers about the governor.",
    };

    // ---- The Works order ----
    static final String[] WORKS_ORDER = {
        "Works Order 117", "Capacitor Works",
        "Cell 9 to be charged to full and held in the test cage for collection by Uplink.\n\nNo collection came.",
        "Cell 9 is holding. We can't bleed it off, and we can't leave it.\n\nThe arcs have started jumping the rods by themselves. Two men burnt. The rest of us sleep in the yard.",
    };

    /**
     * The notice sits on the lectern next to the cell chest; the works order itself is stocked
     * inside the chest.
     */
    static final String[] WORKS_NOTICE = {
        "Notice", "Works Safety Officer",
        "DANGER - LIVE BANKS.\n\nDo not stand between rods. Do not touch the bus bars. If it starts to crackle, get down and get out.",
        "Arc burns are not covered.\n\n(underneath, in pencil:) neither is whatever is in the cage.",
    };

    // ---- The Ashford shift log ----
    static final String[] ASHFORD_LOG = {
        "Ashford - Shift Log", "Unit 2 Control Room",
        "0200. Reactor at 100%. Grid demand from Rosemont doubled overnight - the garrison's Works drawing again.\n\nNobody tells us what for.",
        "0700. The city's gone dark on the grid. All of it at once. We're running into nothing.\n\nOrders: hold power for the Works line only.",
        "1300. Something under the glasshouse is drawing on the line. Not the Works. You can't draw on a line that isn't connected to anything.",
        "1900. Breach in Unit 2. Not out of the reactor - into it.\n\nWe scrammed. The core assembly's in the fuel pool. Don't go in the water without a suit.",
    };

    // ---- The Meridian notes ----
    static final String[] MERIDIAN_NOTES = {
        "Director's Notes", "Dr. H. Vasquez, Meridian",
        "The governor. SENTINEL's third socket. Garrison Command thinks it's a safety.\n\nIt isn't. It's a throttle. What we're building takes it off.",
        "The destabilizer holds a discharge on the edge of collapse. Seated in a railgun's core, it lets the gun draw on what no capacitor could hold.",
        "Ashford's core for the power. The destabilizer to let go of it. And for the lens: Blackwater's blood.\n\nNot a slug. A ray.",
        "We can't finish it. It needs something we don't have.\n\nSomething that knows the dark.",
    };

    // ---- The Meridian test log ----
    static final String[] MERIDIAN_TESTLOG = {
        "Test Log - Cell 1", "Meridian Test Hall",
        "Run 41. Destabilizer seated. Ring at 60%. Discharge held for 3.2 seconds.\n\nThe coils sang.",
        "Run 44. Held for 9 seconds. Then the coils started arcing to each other with the ring off.\n\nThey still are.",
        "Run 47. We lost the roof.",
    };

    // ---- The Meridian memo ----
    static final String[] MERIDIAN_MEMO = {
        "Memo", "Meridian Logistics",
        "Blackwater samples are NOT to be opened outside the cold room.\n\nIf a vial is warm to the touch, it is not a vial any more. Leave the room. Seal it.",
    };

    // ---- The Blackwater station log ----
    static final String[] BLACKWATER_LOG = {
        "Station Log", "Blackwater Research Station",
        "Day 1. It came down forty kilometres out. We towed what was left of it here and built the station round the tank.\n\nThe blood doesn't freeze.",
        "Day 30. The cultures took. Something lives in it. Small. It wants to be inside something bigger.",
        "Day 31. It can't live in open air for long. Off the island it dies in seconds - nothing out there for it to eat.\n\nThat doesn't help you in here.",
        "Day 33. The tanks burst. The ones it got are still walking.\n\nThe last vial's in the freezer. Meridian wanted it for their ray. Let them come and get it.",
    };

    // ---- The Blackwater specimen notes ----
    static final String[] BLACKWATER_NOTES = {
        "Specimen Notes", "Dr. I. Okonkwo",
        "The parasite: six legs, a mouth that opens like a flower. It goes for the back of the neck.",
        "In a host it grows in hours. Then the host splits open and there are more of them.\n\nIt needs the blood. Away from the dark matter, it starves.",
    };

    // ---- Soul Well ----
    static final String[] WELL_PRAYER = {
        "The Keeper's Prayer", "the Well-Keepers",
        "Into the well, the ones who would not lie down.\nInto the well, the ones who would not stop.\nWe keep the well. We keep them down.",
        "One of them will not go quiet. Its light is too strong. It burns the others.\n\nWe have bound it. We kneel by it. It must never leave the well.",
        "If you have come for it, you have come for the strongest of them.\n\nWhatever you mean to pour into it - it will hold. That is what we are afraid of.",
    };

}
