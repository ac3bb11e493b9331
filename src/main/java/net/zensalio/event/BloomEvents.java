/*
 * runs a staged chain of world events across the overworld and the Bloom, driven by tick(), which
 * gets the server and a tick count. the lasting progress is kept in HauntState moments, numbers
 * and built positions; the static fields hold only the frenzy, the finale and per-player crossing
 * state, which serverStarted() resets. on the overworld side a breach opens once a delay after the
 * gardener's death has passed, and after the break the gardens collapse and the risen flower is
 * spawned. on the Bloom side the binding and the island are built on first need, unwarded players
 * rot, and the deep flower catches whatever falls below CATCH_Y. breakBinding starts a 200-tick
 * escape that ends with the island torn down and devoured, and through() carries players across
 * the breaches both ways.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.GardenGate;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.GreatFlower;
import net.zensalio.entity.HollowBreach;
import net.zensalio.worldgen.BloomDrift;
import net.zensalio.worldgen.GardensBlueprint;
import net.zensalio.worldgen.PlanCanvas;

/**
 * act 2: the rift down to the Bloom, the binding that holds the flower, its
 * breaking and escape, and the flower's rise through the gardens.
 */
public final class BloomEvents {
    private BloomEvents() {}

    public static final ResourceKey<Level> BLOOM = ResourceKey.create(
            Registries.DIMENSION, ZensaLio.id("the_bloom"));
    /** where the binding is built in the Bloom. */
    public static final BlockPos ALTAR = new BlockPos(0, 100, 0);
    /** the deep flower's place, far below the altar. */
    public static final BlockPos DEEP = new BlockPos(0, 26, 0);
    /** below this height the deep flower reaches for whatever is alive. */
    private static final double CATCH_Y = 66.0;

    /** ticks after the Gardener's death before the rift is due to open. */
    public static final long DELAY = 72_000L;

    /** ticks you have to run for the rift once the binding is broken. */
    public static final int ESCAPE_TICKS = 200;

    /**
     * HauntState keys: DUE and DUE_CLOCK hold tick numbers, BINDING, RIFT and RIFT_BACK hold built
     * block positions, and the rest are moments checked with hasMoment and set with moment.
     */
    private static final String DUE = "bloom.due";
    /** the overworld-clock mirror of {@link #DUE}. */
    private static final String DUE_CLOCK = "bloom.due_clock";
    private static final String OPENED = "bloom.opened";
    /**
     * set only after binding() has built the altar; bloomTick does nothing until it exists.
     */
    private static final String BINDING = "bloom_binding";
    /**
     * recorded in raise()'s build callback, so it is missing while the island is still being
     * built.
     */
    private static final String RAISED = "bloom.raised";
    private static final String BROKEN = "bloom.broken";
    private static final String DEVOURED = "bloom.devoured";
    /**
     * RISING is recorded when the finale starts and RISEN when it ends; risen() is true for
     * either.
     */
    private static final String RISING = "bloom.rising";
    private static final String RISEN = "bloom.risen";
    /**
     * only ever used with a ".risen" or ".abyss" suffix, from killed(), erupt() and deep().
     */
    private static final String GONE = "bloom.killed";
    private static final String RIFT = "bloom_rift";
    /**
     * the Bloom-side way back, opened on the first downward crossing at altar +11 on z.
     */
    private static final String RIFT_BACK = "bloom_rift_back";

    // ── the frenzy ─────────────────────────────────────────────────────────
    private static boolean raising;
    /**
     * raising, above, stops a second raise() while the island's build callback is pending. frenzyT
     * counts frenzy ticks and is -1 when idle; frenzyTick reads it, then increments it, so its
     * first call sees 0.
     */
    private static int frenzyT = -1;
    /**
     * the frenzy tick at or after which the next heartbeat plays; 0 at the break, so the first
     * beat is immediate.
     */
    private static int nextHeart;
    /**
     * tendrils made at t=20 and pulled at ESCAPE_TICKS; cleared at the break and when the frenzy
     * ends.
     */
    private static final List<BloomTendril> WRAPS = new ArrayList<>();
    /**
     * cached island block list, null outside a frenzy; see bindingBlocks(ServerLevel).
     */
    private static List<BlockPos> bindingBlocks;

    // ── the finale ─────────────────────────────────────────────────────────
    private static int finaleT = -1;
    /**
     * finaleT, above, counts finale ticks and is -1 when idle. collapse is the sorted block list
     * from buildCollapse, built lazily while null and dropped at the start and end of a finale.
     */
    private static List<BlockPos> collapse;
    /**
     * index of the next block in collapse for the ordered phase; the lead-up picks at random and
     * leaves it at 0.
     */
    private static int collapseAt;

    // ── crossings ──────────────────────────────────────────────────────────
    private static final Map<UUID, Integer> PASSED = new HashMap<>();
    /**
     * PASSED, above, maps a player to the server tick before which their breach crossings are
     * ignored. OUT_HERE counts a player's unwarded time in the Bloom, 20 per call of rot(), and is
     * emptied whenever the Bloom has no players.
     */
    private static final Map<UUID, Integer> OUT_HERE = new HashMap<>();

    /**
     * clears every static field of the frenzy, the finale and the crossings, plus the two helpers'
     * own state, so a new server run starts idle. HauntState is not touched here, which is what
     * lets startFinale tell a resume from a fresh start.
     */
    public static void serverStarted() {
        BloomTurning.serverStarted();
        BloomClearing.serverStarted();
        raising = false;
        frenzyT = -1;
        WRAPS.clear();
        bindingBlocks = null;
        finaleT = -1;
        collapse = null;
        PASSED.clear();
        OUT_HERE.clear();
    }

    /**
     * null when the server has no Bloom level; tick and the debug commands check for that.
     */
    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(BLOOM);
    }

    public static boolean isIn(Entity e) {
        return e.level().dimension() == BLOOM;
    }

    public static boolean broken() {
        return HauntState.hasMoment(BROKEN);
    }

    public static boolean devoured() {
        return HauntState.hasMoment(DEVOURED);
    }

    /**
     * true from the moment the finale starts, not only once it has finished.
     */
    public static boolean risen() {
        return HauntState.hasMoment(RISEN) || HauntState.hasMoment(RISING);
    }

    /**
     * keeps living, non-spectator players whose squared distance to the block's bottom centre is
     * under range squared; with range 80, a player at 79.9 blocks counts and one at 80 does not.
     */
    private static List<ServerPlayer> playersNear(ServerLevel level, BlockPos at, double range) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (p.isAlive() && !p.isSpectator()
                    && p.distanceToSqr(at.getX() + 0.5, at.getY(), at.getZ() + 0.5) < range * range) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * warded players skip the rot and get shorter arrival lines.
     */
    private static boolean warded(LivingEntity e) {
        return ArmorPowers.wardsFlies(e);
    }

    /**
     * the flower's mark: silent infection. {@link BloomTurning} owns what it
     * becomes.
     */
    public static void infect(LivingEntity e, int amp, int ticks) {
        // used for the rot in the Bloom (amplifier 1, 240 ticks, once a second) and for the risen
        // grounds (amplifier 0, 300 ticks, once a second).
        BloomTurning.infect(e, amp, ticks, true);
    }

    // ── the tick ───────────────────────────────────────────────────────────

    /**
     * the server tick: the overworld side (rift, finale, risen flower) and the
     * Bloom side (frenzy, basement).
     */
    static void tick(MinecraftServer server, int now) {
        // the turning and the stomach tick on every call, before either level is looked up, so
        // they run even when there is no Bloom level.
        BloomTurning.tick(server);
        BloomStomach.tick(server, now);
        ServerLevel ow = server.overworld();
        if (ow != null) {
            // once started, the finale advances every tick; only the check that starts it is
            // limited to once a second.
            if (finaleT >= 0) {
                finaleTick(ow);
            }
            BloomClearing.tick(ow, now);
            // the risen flower's mouth, every few ticks.
            if (now % 5 == 0 && HauntState.hasMoment(RISEN)) {
                GreatBloom risen = BloomClearing.risen(ow);
                if (risen != null) {
                    BloomStomach.mouthTick(ow, risen);
                }
            }
            if (now % 20 == 0) {
                overworld(ow);
            }
        }
        // without a Bloom level the frenzy and the basement stop here; the overworld side above
        // has already run.
        ServerLevel v = level(server);
        if (v == null) {
            return;
        }
        // the frenzy runs whether or not anyone is in the Bloom.
        if (frenzyT >= 0) {
            frenzyTick(v);
        }
        // the basement's own 20- and 60-tick steps rely on now being a multiple of 5 here, so for
        // example now % 20 == 0 holds on every fourth call.
        if (now % 5 == 0) {
            bloomTick(v, now);
        }
    }

    /**
     * the overworld timeline: the rift opening once it's due, keeping it
     * standing, starting the finale once the binding is broken, and the
     * infected grounds after the rise.
     */
    private static void overworld(ServerLevel ow) {
        // with no garden origin nothing on the overworld timeline runs, not even the stamping of
        // the due time.
        BlockPos o = GardenEvents.origin();
        if (o == null) {
            return;
        }
        // the rift site is 40 blocks along z from the origin and 2 up; the finale and the risen
        // grounds use origin +40 z at ground level instead.
        BlockPos heart = o.offset(0, 2, 40);
        long game = ow.getGameTime();
        long clock = ow.getOverworldClockTime();
        // the due time is stamped once, on the first check after the gardener.dead moment: first
        // seen at game tick 10,000, DUE becomes 82,000.
        if (HauntState.hasMoment("gardener.dead") && HauntState.getNumber(DUE) == null) {
            HauntState.setNumber(DUE, game + DELAY);
        }
        // the clock mirror is set once and never re-set.
        Long due = HauntState.getNumber(DUE);
        // mirrors the remaining wait onto the overworld clock: with DUE 82,000, game time 10,000
        // and clock 5,000, the mirror becomes 77,000. max(0, ...) keeps an overdue rift from
        // getting a mark earlier than the current clock.
        if (due != null && HauntState.getNumber(DUE_CLOCK) == null) {
            HauntState.setNumber(DUE_CLOCK, clock + Math.max(0L, due - game));
        }
        // either trigger: game time or the overworld clock.
        Long dueClock = HauntState.getNumber(DUE_CLOCK);
        boolean time = due != null
                && (game >= due || (dueClock != null && clock >= dueClock));
        // the rift opens only with a player within 80 of the heart, and that same list gets the
        // voice lines.
        List<ServerPlayer> near = playersNear(ow, heart, 80.0);
        // the rift needs its chunk both loaded and ticking entities.
        boolean loaded = ow.isLoaded(heart)
                && ow.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(heart));
        // all four must hold on the same once-a-second check: not yet opened, due, a player near,
        // and the heart's chunk loaded and ticking.
        if (!HauntState.hasMoment(OPENED) && time && !near.isEmpty() && loaded) {
            openRift(ow, heart, near);
        }
        // re-open our breach if its entity was lost.
        BlockPos rift = HauntState.getBuilt(RIFT);
        // while the rift stands, a kind-2 breach is re-spawned at RIFT if none is found, but only
        // with a player within 48; after the break startFinale closes it instead.
        if (rift != null && !broken() && loaded && !playersNear(ow, rift, 48.0).isEmpty()) {
            keepRift(ow, rift, 2);
        }
        // finaleT < 0 stops a restart mid-run and RISEN stops one after the end. o + 74 on z is
        // the far edge of buildCollapse's z range, so the glasshouse's far end must be loaded too.
        if (broken() && !HauntState.hasMoment(RISEN) && finaleT < 0
                && !near.isEmpty() && loaded && ow.isLoaded(o.offset(0, 0, 74))) {
            startFinale(ow, o, near);
        }
        // the grounds are no longer a walk.
        if (HauntState.hasMoment(RISEN)) {
            // after the rise, anyone within 44 of the root gets a fresh 300-tick mark every
            // second, so staying there keeps it going.
            BlockPos at = o.offset(0, 0, 40);
            for (ServerPlayer p : playersNear(ow, at, 44.0)) {
                infect(p, 0, 300);
            }
        }
    }

    /**
     * re-open a breach of the given kind at {@code at} if none stands there.
     */
    private static void keepRift(ServerLevel level, BlockPos at, int kind) {
        // looks in the block's box grown by 3 on each side; any HollowBreach inside counts,
        // whatever its kind.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(at).inflate(3.0);
        if (level.getEntitiesOfClass(
                net.zensalio.entity.HollowBreach.class, box).isEmpty()) {
            net.zensalio.entity.HollowBreach.open(
                    level, Vec3.atBottomCenterOf(at), kind, true);
        }
    }

    /**
     * the rift opens once: the breach, its sounds and flies, a broadcast, and
     * the voice's lines to the players near.
     */
    private static void openRift(ServerLevel ow, BlockPos heart, List<ServerPlayer> near) {
        // goes on only when HauntState.moment(OPENED) returns true; both callers also check
        // hasMoment(OPENED) beforehand.
        if (!HauntState.moment(OPENED)) {
            return;
        }
        // the breach stands one block above the heart, and RIFT keeps that spot for keepRift,
        // through() and startFinale.
        BlockPos at = heart.above();
        HauntState.setBuilt(RIFT, at);
        HollowBreach.open(ow, Vec3.atBottomCenterOf(at), 2, false);

        Vec3 c = Vec3.atCenterOf(heart);
        ow.playSound(null, c.x, c.y, c.z, ModRegistry.GREAT_BLOOM_GROAN.get(),
                SoundSource.HOSTILE, 6.0F, 0.6F);
        ow.playSound(null, c.x, c.y + 2.0, c.z, ModRegistry.GREAT_BLOOM_CHOIR.get(),
                SoundSource.HOSTILE, 5.0F, 0.85F);
        ow.sendParticles(ModRegistry.CARRION_FLY.get(), c.x, c.y + 1.0, c.z,
                60, 3.0, 2.0, 3.0, 0.0);
        ow.sendParticles(new DustParticleOptions(0x6CC63A, 2.0F), c.x, c.y + 1.5, c.z,
                80, 2.0, 2.0, 2.0, 0.0);
        ow.getServer().getPlayerList().broadcastSystemMessage(
                Component.translatable("message.zensalio.bloom_rift_open")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC),
                false);

        // lines are scheduled for the near list as it is now, at 60, 80, 160 and 260 ticks; a
        // player who arrives later hears none of them.
        MinecraftServer server = ow.getServer();
        Act2Events.later(server, 60, () -> Act2Events.staticHiss(near, 0.5F));
        Act2Events.later(server, 80, () -> Act2Events.say(near, "the flower isn't dead."));
        Act2Events.later(server, 160, () -> Act2Events.say(near,
                "that thing under the glass was only a finger of it. it's opened a way down to the rest."));
        Act2Events.later(server, 260, () -> Act2Events.say(near,
                "his clothes. wear his clothes in there, or it'll be eating you before you've taken ten steps."));
    }

    /** debug: open the breach now. */
    public static boolean openNow(ServerLevel ow) {
        BlockPos o = GardenEvents.origin();
        if (o == null || HauntState.hasMoment(OPENED)) {
            return false;
        }
        BlockPos heart = o.offset(0, 2, 40);
        // also mark the time trigger as due, so the regular check opens it
        // later if the heart isn't loaded now.
        HauntState.setNumber(DUE, ow.getGameTime());
        HauntState.setNumber(DUE_CLOCK, ow.getOverworldClockTime());
        // when the heart is loaded, it opens at once for players within 96, even with none near;
        // otherwise it returns true and leaves the opening to overworld(), which still needs a
        // player within 80 and the chunk ticking.
        if (ow.isLoaded(heart)) {
            openRift(ow, heart, playersNear(ow, heart, 96.0));
        }
        return true;
    }

    /** debug: break the binding now. */
    public static boolean breakNow(MinecraftServer server) {
        // returns false without a Bloom level or once broken. binding(v) builds the altar first if
        // it was never built, so this works before anyone has crossed.
        ServerLevel v = level(server);
        if (v == null || broken()) {
            return false;
        }
        BlockPos at = binding(v);
        BlockState s = v.getBlockState(at);
        // only a BindingAltarBlock gets its BROKEN state set; breakBinding runs in either case,
        // with no player.
        if (s.getBlock() instanceof net.zensalio.block.BindingAltarBlock) {
            v.setBlock(at, s.setValue(net.zensalio.block.BindingAltarBlock.BROKEN, true), 3);
        }
        breakBinding(v, at, null);
        return true;
    }

    /** debug: raise the flower now. */
    public static boolean riseNow(MinecraftServer server) {
        // refused while a finale runs or after the rise; with no origin or overworld it also
        // returns false.
        ServerLevel ow = server.overworld();
        BlockPos o = GardenEvents.origin();
        if (ow == null || o == null || HauntState.hasMoment(RISEN) || finaleT >= 0) {
            return false;
        }
        // marks the binding broken without calling breakBinding, so no frenzy starts in the Bloom
        // and only the overworld finale runs; the result is ignored, so an already broken binding
        // is fine.
        HauntState.moment(BROKEN);
        startFinale(ow, o, playersNear(ow, o.offset(0, 0, 40), 120.0));
        return true;
    }

    // ── the basement ───────────────────────────────────────────────────────

    private static void bloomTick(ServerLevel v, int now) {
        List<ServerPlayer> here = v.players();
        // nothing in the Bloom runs until the binding has been built, which through() and breakNow
        // do through binding().
        BlockPos altar = HauntState.getBuilt(BINDING);
        if (altar == null) {
            return;
        }
        // the deep flower reaches for any non-player living thing below
        // CATCH_Y, once a second.
        if (now % 20 == 0 && v.isLoaded(DEEP)
                && v.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(DEEP))) {
            // the deep flower is fetched on the first match only, so with no low creatures it is
            // neither looked up nor spawned. if it can't be had the scan stops. this runs even
            // with no players in the Bloom.
            GreatBloom deep = null;
            for (Entity e : v.getAllEntities()) {
                if (e instanceof LivingEntity l && !(e instanceof Player)
                        && l.isAlive() && l.getY() < CATCH_Y && !l.isPassenger()
                        && !BloomStomach.inside(l)) {
                    deep = deep == null ? deep(v) : deep;
                    if (deep == null) {
                        break;
                    }
                    deep.reachFor(v, l);
                }
            }
        }
        // with nobody in the Bloom every player's rot time resets, so leaving and coming back
        // starts the count again; the catch above has already run.
        if (here.isEmpty()) {
            OUT_HERE.clear();
            return;
        }
        // the island is raised on the first basement tick with someone present.
        if (!raising && !HauntState.hasMoment(RAISED)) {
            raise(v, altar);
        }
        // null when DEEP's chunk isn't ticking or the abyss flower was killed; the catches below
        // then do nothing.
        GreatBloom bloom = deep(v);
        BlockPos back = HauntState.getBuilt(RIFT_BACK);
        // keep the way back standing until the binding breaks.
        if (back != null && !broken() && now % 100 == 0) {
            keepRift(v, back, 3);
        }
        for (ServerPlayer p : here) {
            if (!p.isAlive() || p.isSpectator() || BloomStomach.inside(p)) {
                continue;
            }
            // anyone who falls below CATCH_Y gets caught.
            if (bloom != null && p.getY() < CATCH_Y && !p.isPassenger()
                    && !p.getAbilities().invulnerable) {
                // riders, players with invulnerable abilities and anyone already inside the
                // stomach are never caught.
                bloom.reachFor(v, p);
            }
            // rot runs once a second for each player.
            if (now % 20 == 0) {
                rot(v, p);
            }
            // the flower's sound from far below.
            if (v.getRandom().nextInt(240) == 0) {
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.GREAT_BLOOM_DEEP.getHolder().orElseThrow(),
                        SoundSource.AMBIENT, p.getX(), p.getY() - 20.0, p.getZ(),
                        3.0F, 0.85F + v.getRandom().nextFloat() * 0.2F,
                        v.getRandom().nextLong()));
            }
            // whispers behind, more often the longer you've been out here.
            if (v.getRandom().nextInt(OUT_HERE.getOrDefault(p.getUUID(), 0) > 600 ? 50 : 90) == 0) {
                // odds are one in 90 per basement tick, rising to one in 50 once OUT_HERE passes
                // 600, which rot() reaches after 31 unwarded seconds.
                GreatBloom.whisperBehind(v, p);
            }
        }
        // once the island is devoured, the flower reaches for the first
        // exposed player.
        if (bloom != null && devoured() && frenzyT < 0 && now % 60 == 0 && !LaunchEvents.holding()) {
            for (ServerPlayer p : here) {
                if (!p.isAlive() || p.isSpectator() || p.getAbilities().invulnerable
                        || p.isPassenger() || BloomStomach.inside(p)) {
                    continue;
                }
                // the line plays only when reachFor returns non-null; the loop breaks after this
                // player either way.
                if (bloom.reachFor(v, p) != null) {
                    Act2Events.say(List.of(p), "there's no way out of here now.");
                }
                break;
            }
        }
    }

    /** the rot on one unwarded player: infection, then damage the longer they stay. */
    private static void rot(ServerLevel v, ServerPlayer p) {
        // creative players neither rot nor have their count changed.
        if (p.isCreative()) {
            return;
        }
        // warded players don't rot.
        if (warded(p)) {
            // putting the clothes on clears the count, so taking them off starts the warning and
            // the damage over.
            OUT_HERE.remove(p.getUUID());
            // now and then the ward scatters the flies.
            if (v.getRandom().nextInt(8) == 0) {
                ArmorPowers.scatter(v, p);
            }
            return;
        }
        // merge adds 20 per call, one call a second, and returns the new total, so the first
        // unwarded second gives 20 and shows the warning.
        int t = OUT_HERE.merge(p.getUUID(), 20, Integer::sum);
        infect(p, 1, 240);
        // the first time, tell them.
        if (t == 20) {
            p.sendSystemMessage(Component.translatable("message.zensalio.bloom_rotting")
                    .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC), true);
        }
        // looked up on each call; getOrThrow throws if the bloom_rot damage type is missing from
        // the registry.
        Holder<DamageType> type = v.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(ROT);
        // no damage until t passes 400, 20 seconds in. t steps by 20, so t % 80 hits every fourth
        // call: 1 damage at 480, 560 and so on, every 4 seconds. past 1800 it is t % 40: 2 damage
        // every 2 seconds, first at 1840.
        if (t > 400 && t % (t > 1800 ? 40 : 80) == 0) {
            p.hurtServer(v, new DamageSource(type), t > 1800 ? 2.0F : 1.0F);
        }
    }

    /**
     * the damage type key rot() looks up; it is resolved per call, not cached.
     */
    public static final ResourceKey<DamageType> ROT = ResourceKey.create(
            Registries.DAMAGE_TYPE, ZensaLio.id("bloom_rot"));

    /** the deep flower, spawned at {@link #DEEP} if it's missing and not killed. */
    static GreatBloom deep(ServerLevel v) {
        // only while its chunk is loaded and ticking entities.
        if (!v.isLoaded(DEEP)
                || !v.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(DEEP))) {
            return null;
        }
        // takes the first GreatBloom within 48 of DEEP, whatever its mode, so one standing nearby
        // stops a new spawn.
        List<GreatBloom> found = v.getEntitiesOfClass(
                GreatBloom.class, new net.minecraft.world.phys.AABB(DEEP).inflate(48.0));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        // killed down here: it stays dead.
        if (HauntState.hasMoment(GONE + ".abyss")) {
            return null;
        }
        GreatBloom b = ModRegistry.GREAT_BLOOM.get()
                .create(v, net.minecraft.world.entity.EntitySpawnReason.EVENT);
        // if create gives nothing there is no flower this time, and the next call tries again.
        if (b == null) {
            return null;
        }
        // mode 0 is the deep flower, as spitTo and killed() tell the modes apart. a respawn after
        // the island is devoured starts in phase 4, as frenzyTick leaves it.
        b.setMode(0);
        b.snapTo(DEEP.getX() + 0.5, DEEP.getY(), DEEP.getZ() + 0.5, 0.0F, 0.0F);
        if (HauntState.hasMoment(DEVOURED)) {
            b.setPhase(4);
        }
        v.addFreshEntity(b);
        return b;
    }

    /** records which flower was killed, risen or abyss. */
    public static void killed(GreatBloom b) {
        // mode 1 records ".risen"; every other mode records ".abyss". erupt and deep read these to
        // avoid a second spawn.
        HauntState.moment(GONE + (b.mode() == 1 ? ".risen" : ".abyss"));
    }

    /**
     * the binding, built on first need at {@link #ALTAR} with its plaque on a
     * lectern.
     */
    static BlockPos binding(ServerLevel v) {
        // built once; later calls return the stored position without touching the world.
        BlockPos at = HauntState.getBuilt(BINDING);
        if (at != null) {
            return at;
        }
        // load the chunks around the altar before building.
        for (int cx = -3; cx <= 3; cx++) {
            for (int cz = -3; cz <= 3; cz++) {
                v.getChunk(cx, cz);
            }
        }
        // seeded from the world seed, so the binding comes out the same for a given world;
        // buildNow builds it at once, unlike raise's build with a callback.
        PlanCanvas w = new PlanCanvas(ALTAR, v.getSeed() ^ 0xB100L);
        BloomDrift.drawBinding(w);
        w.buildNow(v);
        // the plaque lectern stands 6 blocks from the altar toward -z.
        lectern(v, ALTAR.offset(0, 0, -6), BINDING_PLAQUE);
        // BINDING is recorded only after the build and the plaque, so bloomTick never starts on a
        // half-built altar.
        HauntState.setBuilt(BINDING, ALTAR);
        return ALTAR;
    }

    /** where a crossing lands, eight blocks in front of the altar. */
    public static Vec3 arrival(BlockPos altar) {
        // 8 blocks along +z, centred on the block: for ALTAR this gives (0.5, 100, 8.5). the way
        // back opens 3 blocks further, at +11.
        return new Vec3(altar.getX() + 0.5, altar.getY(), altar.getZ() + 8 + 0.5);
    }

    // ── the island: built in parts, then chests and lecterns filled ────────

    private static void raise(ServerLevel v, BlockPos altar) {
        // set before build() so bloomTick won't start a second raise while the callback is
        // pending.
        raising = true;
        net.zensalio.worldgen.PlanCanvas w =
                new net.zensalio.worldgen.PlanCanvas(altar, v.getSeed() ^ 0xB1007L);
        // the island's three parts go into one canvas, with a seed different from the binding's.
        for (int i = 0; i < 3; i++) {
            BloomDrift.drawPart(w, i);
        }
        // the callback clears raising, records RAISED and only then furnishes, so chests and
        // lecterns are filled after the blocks exist. if the server restarts before it runs,
        // raising is cleared and RAISED is still missing, so the next basement tick raises again.
        w.build(v, () -> {
            raising = false;
            HauntState.moment(RAISED);
            furnish(v, altar);
        });
    }

    private static void furnish(ServerLevel v, BlockPos altar) {
        // a Random seeded from the world seed and the altar, so the loot seeds come out the same
        // for a world.
        java.util.Random r = new java.util.Random(v.getSeed() ^ altar.asLong() ^ 0xB1);
        // each entry gives an offset from the altar in slots 0 to 2 and a name in slot 4, which
        // picks the chests/<name> loot table.
        for (Object[] c : BloomDrift.CHESTS) {
            BlockPos at = altar.offset((int) c[0], (int) c[1], (int) c[2]);
            // only a container with no loot table and no items gets one, so a second furnish
            // leaves already set or filled chests alone.
            if (v.getBlockEntity(at) instanceof RandomizableContainerBlockEntity chest
                    && chest.getLootTable() == null && chest.isEmpty()) {
                chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                        ZensaLio.id("chests/" + c[4])), r.nextLong());
                chest.setChanged();
            }
        }
        for (Object[] l : BloomDrift.LECTERNS) {
            BlockPos at = altar.offset((int) l[0], (int) l[1], (int) l[2]);
            // the name in slot 4 picks the book; any name other than the three listed gets the
            // binding's plaque.
            String[] text = switch ((String) l[4]) {
                case "courier" -> COURIER;
                case "shelter" -> SHELTER_LOG;
                case "station" -> STATION_LOG;
                default -> BINDING_PLAQUE;
            };
            lectern(v, at, text);
        }
    }

    /**
     * put a book on a bare lectern and mark it {@code HAS_BOOK}. a lectern that
     * already has one is left alone.
     */
    private static void lectern(ServerLevel level, BlockPos p, String[] text) {
        BlockState s = level.getBlockState(p);
        // anything that is not a lectern, or a lectern that already holds a book, is left alone,
        // so repeated calls never replace a book.
        if (!s.is(Blocks.LECTERN) || s.getValue(LecternBlock.HAS_BOOK)) {
            return;
        }
        level.setBlock(p, s.setValue(LecternBlock.HAS_BOOK, true), 3);
        if (level.getBlockEntity(p) instanceof LecternBlockEntity lectern) {
            lectern.setBook(net.zensalio.event.MansionEvents.book(text));
        }
    }

    // ── arrival and escape ─────────────────────────────────────────────────

    public static void through(ServerPlayer player, HollowBreach breach) {
        // forced breaches skip the cooldown and everything below.
        if (breach.isForced()) {
            // forced breaches belong to the ending.
            LaunchEvents.through(player, breach);
            return;
        }
        MinecraftServer server = player.level().getServer();
        int now = server.getTickCount();
        Integer until = PASSED.get(player.getUUID());
        // a player who crossed less than 100 ticks ago is ignored, so standing in the breach they
        // arrive at doesn't send them straight back. the cooldown is set before the checks below,
        // so a refused crossing restarts it too.
        if (until != null && until > now) {
            return;
        }
        PASSED.put(player.getUUID(), now + 100);
        Vec3 from = player.position();

        // kind 2 goes down; any other kind, including the way back's 3, goes out to the overworld.
        if (breach.kind() == 2) {
            // down into the Bloom; closed once the binding is broken.
            ServerLevel v = level(server);
            // after the break the downward breach leads nowhere, though it may stand until
            // startFinale closes it.
            if (v == null || broken()) {
                return;
            }
            // binding() builds the altar on the first crossing if needed, so arrival has ground
            // under it.
            BlockPos altar = binding(v);
            // the way back, opened on the first crossing.
            if (HauntState.getBuilt(RIFT_BACK) == null) {
                // the way back stands at altar +11 on z, 3 blocks past the arrival point.
                BlockPos back = altar.offset(0, 0, 11);
                HollowBreach.open(v, Vec3.atBottomCenterOf(back),
                        3, false);
                HauntState.setBuilt(RIFT_BACK, back);
            }
            // the old level is read before the move, so riftPass plays its first sound where the
            // player left.
            ServerLevel was = player.level();
            Act2Events.pass(player, v, arrival(altar), 180.0F, from);
            riftPass(was, from, v, arrival(altar));
            // each player's first crossing gets the full lines; later ones
            // only the warning if they're unwarded.
            if (HauntState.moment("bloom_crossing." + player.getUUID())) {
                firstArrival(server, player);
            } else if (!warded(player)) {
                Act2Events.later(server, 40, () -> Act2Events.say(List.of(player),
                        "you're not wearing his clothes. be quick."));
            }
        } else {
            // back out: into the gardens once broken, else beside the rift,
            // else the world spawn.
            ServerLevel ow = server.overworld();
            BlockPos o1 = GardenEvents.origin();
            BlockPos rift = HauntState.getBuilt(RIFT);
            float yaw = player.getYRot();
            Vec3 to;
            // after the break, players come out at origin +6 on z with yaw 0, which faces +z
            // toward the gardens, whose collapse range starts at z 11.
            if (broken() && o1 != null) {
                to = Act2Events.safeNear(ow, Vec3.atBottomCenterOf(o1.offset(0, 0, 6)));
                yaw = 0.0F;  // a fixed facing.
            } else if (rift != null) {
                to = Act2Events.safeNear(ow, Vec3.atBottomCenterOf(rift));
            } else {
                // no rift yet: the surface at the world spawn.
                net.minecraft.core.BlockPos spawn = ow.getRespawnData().pos();
                to = Vec3.atBottomCenterOf(ow.getHeightmapPos(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn));
            }
            ServerLevel was = player.level();
            Act2Events.pass(player, ow, to, yaw, from);
            riftPass(was, from, ow, to);
        }
    }

    /**
     * the rift's sound at both ends, and flies and goo where you come out.
     */
    static void riftPass(net.minecraft.world.level.Level fromLevel, Vec3 from,
            ServerLevel toLevel, Vec3 to) {
        // the leaving end plays at pitch 1.0 and the arriving end at 0.8; the flies and goo appear
        // only at the arriving end.
        fromLevel.playSound(null, from.x, from.y, from.z,
                ModRegistry.BLOOM_RIFT_PASS.get(), SoundSource.PLAYERS, 1.5F, 1.0F);
        toLevel.playSound(null, to.x, to.y, to.z,
                ModRegistry.BLOOM_RIFT_PASS.get(), SoundSource.PLAYERS, 1.5F, 0.8F);
        toLevel.sendParticles(ModRegistry.CARRION_FLY.get(), to.x, to.y + 1.0, to.z,
                30, 0.8, 1.0, 0.8, 0.0);
        toLevel.sendParticles(ModRegistry.BEAST_GOO.get(), to.x, to.y + 1.5, to.z,
                25, 0.5, 0.8, 0.5, 0.1);
    }

    /**
     * the voice's lines on a player's first arrival in the Bloom.
     */
    private static void firstArrival(MinecraftServer server, ServerPlayer player) {
        // every line goes to this player only, at 50, 70, 140 (unwarded only), 240, 340, 420 and
        // 500 ticks. the ward is judged at arrival, so the 140 line still plays if the clothes go
        // on before then.
        List<ServerPlayer> to = List.of(player);
        Act2Events.later(server, 50, () -> Act2Events.staticHiss(to, 0.6F));
        Act2Events.later(server, 70, () -> Act2Events.say(to,
                "breathe through your sleeve. it's in the air."));
        // unwarded: the flower's eating them already.
        if (!warded(player)) {
            Act2Events.later(server, 140, () -> Act2Events.say(to,
                    "you're not wearing his clothes. it can smell you. it's eating you already - be quick."));
        }
        Act2Events.later(server, 240, () -> Act2Events.say(to,
                "this is what it ate. a street. the laboratory that studied it. a shelter full of people. it keeps them up here like a larder."));
        Act2Events.later(server, 340, () -> Act2Events.say(to,
                "and it's down there. look down. no - don't."));
        Act2Events.later(server, 420, () -> Act2Events.say(to,
                "if you fall, it catches you. it doesn't let go."));
        Act2Events.later(server, 500, () -> Act2Events.say(to,
                "the stone in the middle is what holds it down. leave it. please."));
    }

    // ── being eaten ────────────────────────────────────────────────────────

    /**
     * where the flower spits a victim out. the deep flower returns you to the
     * altar, or to the city once the island is devoured; the risen flower
     * throws you out away from itself.
     */
    public static Vec3 spitTo(ServerLevel level, GreatBloom bloom, LivingEntity v) {
        // mode 0 is the deep flower: back to the altar's arrival point while the island stands,
        // else near the city once it is devoured.
        if (bloom.mode() == 0) {
            if (!HauntState.hasMoment(DEVOURED)) {
                return arrival(ALTAR);
            }
            // CITY is an offset from ALTAR; its y is raised by one before safeNear.
            BlockPos c = ALTAR.offset(BloomDrift.CITY[0], BloomDrift.CITY[1] + 1, BloomDrift.CITY[2]);
            return Act2Events.safeNear(level, Vec3.atBottomCenterOf(c));
        }
        // any other mode flattens the flower-to-victim direction and goes 46 blocks along it to
        // the surface: a victim 3 east of the flower lands 46 east of it. a victim straight above
        // (squared length under 0.001) is sent toward -z.
        Vec3 away = new Vec3(v.getX() - bloom.getX(), 0.0, v.getZ() - bloom.getZ());
        away = away.lengthSqr() < 1.0e-3 ? new Vec3(0.0, 0.0, -1.0) : away.normalize();
        Vec3 out = bloom.position().add(away.scale(46.0));
        BlockPos top = level.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(out));
        return Vec3.atBottomCenterOf(top);
    }

    // ── the binding ────────────────────────────────────────────────────────

    public static void breakBinding(ServerLevel v, BlockPos pos, Player who) {
        // acts only when moment(BROKEN) returns true, so a second call does nothing.
        if (!HauntState.moment(BROKEN)) {
            return;
        }
        // frenzyT = 0 starts frenzyTick from the next tick, and nextHeart = 0 makes the first
        // heartbeat play at once.
        frenzyT = 0;
        nextHeart = 0;
        WRAPS.clear();
        // a copy, so the delayed lines go to those present at the break even after they leave.
        List<ServerPlayer> here = new ArrayList<>(v.players());
        v.playSound(null, pos, ModRegistry.BINDING_BREAK.get(), SoundSource.BLOCKS, 4.0F, 0.8F);
        v.sendParticles(new DustParticleOptions(0x8CFF4A, 2.5F),
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                120, 2.5, 1.5, 2.5, 0.0);
        v.sendParticles(ParticleTypes.EXPLOSION, pos.getX() + 0.5, pos.getY() + 1.0,
                pos.getZ() + 0.5, 2, 0.5, 0.5, 0.5, 0.0);
        // deep() may spawn the flower here; it enters phase 1 aimed at the altar.
        GreatBloom bloom = deep(v);
        if (bloom != null) {
            bloom.setPhase(1);
            bloom.setTarget(ALTAR);
        }
        // the roar is sent to each player separately, 20 blocks below them.
        for (ServerPlayer p : here) {
            p.connection.send(new ClientboundSoundPacket(ModRegistry.GREAT_BLOOM_ROAR.getHolder().orElseThrow(),
                    SoundSource.HOSTILE, p.getX(), p.getY() - 20.0, p.getZ(), 8.0F, 0.6F, v.getRandom().nextLong()));
        }
        MinecraftServer server = v.getServer();
        Act2Events.later(server, 10, () -> Act2Events.say(here,
                "no. NO - that was holding it down-"));
        Act2Events.later(server, 40, () -> Act2Events.say(here,
                "the rift. RUN."));
    }

    /**
     * the escape after the break: countdown, heartbeat, quake, the wraps, the
     * island crumbling, then torn down and devoured.
     */
    private static void frenzyTick(ServerLevel v) {
        // reads the tick, then advances the counter, so this call handles t and the next one t+1;
        // from the break t runs 0, 1, 2 and so on.
        int t = frenzyT++;
        // may be null on any tick, so every use below checks.
        GreatBloom bloom = deep(v);
        List<ServerPlayer> here = v.players();

        // the countdown, for everyone in the Bloom.
        if (t % 20 == 0 && t < ESCAPE_TICKS) {
            // whole seconds left: t=0 shows 10 and t=180 shows 1; no 0 is shown, since t=200 is
            // excluded.
            int left = (ESCAPE_TICKS - t) / 20;
            for (ServerPlayer p : here) {
                p.sendOverlayMessage(Component.translatable("message.zensalio.bloom_countdown", left)
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            }
        }
        // a heartbeat getting faster the longer it takes.
        if (t < 220 && t >= nextHeart) {
            // the gap shrinks with t: 17 ticks at t=0, 16 at t=17, 7 at t=140, and the 5-tick
            // floor from t=168 on. beats stop after t=219, 20 ticks past the tear.
            nextHeart = t + Math.max(5, 17 - t / 14);
            for (ServerPlayer p : here) {
                p.playNotifySound(ModRegistry.BLOOM_HEARTBEAT_FAST.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
        // a quake every 10 ticks until the tear, 6 below each player, at a random pitch from 0.6
        // to 0.9.
        if (t % 10 == 0 && t < ESCAPE_TICKS) {
            for (ServerPlayer p : here) {
                p.connection.send(new ClientboundSoundPacket(ModRegistry.BLOOM_QUAKE.getHolder().orElseThrow(),
                        SoundSource.HOSTILE, p.getX(), p.getY() - 6.0, p.getZ(), 3.0F,
                        0.6F + v.getRandom().nextFloat() * 0.3F, v.getRandom().nextLong()));
            }
        }

        // t=20: the wraps, six tendrils out to the island's edge.
        if (t == 20 && bloom != null) {
            bloom.setPhase(2);
            // six tendrils at 60-degree steps offset by 0.26 radians, each to the last solid
            // column edge() finds along its line; null tendrils are dropped. if the flower is
            // missing at t=20 no wraps are made, and the pull at t=200 has none to act on.
            int n = 6;
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2.0 / n + 0.26;
                Vec3 edge = edge(v, a);
                BloomTendril w = BloomTendril.wrap(v, bloom, i, n, ALTAR, edge);
                if (w != null) {
                    WRAPS.add(w);
                }
            }
        }
        // t=40..200: the island crumbles inward.
        if (t >= 40 && t < 200 && t % 3 == 0) {
            // every third tick from 42 to 198, 53 calls in all.
            crumble(v, t);
        }
        // t=200: the wraps pull and the way back closes.
        if (t == ESCAPE_TICKS) {
            // the way back is discarded on this same tick, so after t=200 there is no Bloom-side
            // breach left to cross.
            if (bloom != null) {
                bloom.setPhase(3);
            }
            for (BloomTendril w : WRAPS) {
                // tendrils already removed are skipped.
                if (!w.isRemoved()) {
                    w.pull();
                }
            }
            BlockPos back = HauntState.getBuilt(RIFT_BACK);
            if (back != null) {
                for (HollowBreach b : v.getEntitiesOfClass(HollowBreach.class,
                        new net.minecraft.world.phys.AABB(back).inflate(3.0))) {
                    v.sendParticles(ParticleTypes.EXPLOSION, b.getX(), b.getY() + 1.5,
                            b.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                    b.discard();
                }
            }
            for (ServerPlayer p : here) {
                p.playNotifySound(ModRegistry.BLOOM_ISLAND_TEAR.get(), SoundSource.HOSTILE, 6.0F, 0.8F);
                p.sendOverlayMessage(Component.translatable("message.zensalio.bloom_torn")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            }
        }
        // the rip, in four passes.
        if (t >= ESCAPE_TICKS && t < ESCAPE_TICKS + 4) {
            // t - ESCAPE_TICKS gives passes 0 to 3 on ticks 200 to 203.
            tearDown(v, t - ESCAPE_TICKS);
        }
        // from t=280 the island counts as devoured. frenzyT is set to -1 after the increment
        // above, so the frenzy stops and bindingBlocks is dropped for a later one.
        if (t >= ESCAPE_TICKS + 80) {
            // done: the island is devoured and the flower stays furious.
            HauntState.moment(DEVOURED);
            if (bloom != null) {
                bloom.setPhase(4);
            }
            frenzyT = -1;
            WRAPS.clear();
            bindingBlocks = null;
        }
    }

    /** the last solid column outward from the altar along angle {@code a}. */
    private static Vec3 edge(ServerLevel v, double a) {
        // steps out along angle a in half-block steps from radius 4 to 29.5 and stops at the first
        // column topAt finds empty; the result is the last solid column, 1.2 above its top. if
        // radius 4 is already empty, it falls back to the altar's own column at ALTAR y - 1 + 1.2.
        int rr = 30;
        int lx = 0, lz = 0, ly = ALTAR.getY() - 1;
        for (double r = 4.0; r < rr; r += 0.5) {
            int x = (int) Math.floor(Math.cos(a) * r);
            int z = (int) Math.floor(Math.sin(a) * r);
            int top = topAt(v, ALTAR.getX() + x, ALTAR.getZ() + z);
            if (top == Integer.MIN_VALUE) {
                break;
            }
            lx = x;
            lz = z;
            ly = top;
        }
        return new Vec3(ALTAR.getX() + lx + 0.5, ly + 1.2, ALTAR.getZ() + lz + 0.5);
    }

    /**
     * scans from 8 above the altar down to 30 below and returns the first solid, non-air y, or
     * Integer.MIN_VALUE when there is none, which edge() reads as the island's end.
     */
    private static int topAt(ServerLevel v, int x, int z) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int y = ALTAR.getY() + 8; y >= ALTAR.getY() - 30; y--) {
            m.set(x, y, z);
            if (!v.getBlockState(m).isAir() && v.getBlockState(m).isSolid()) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** every block of the binding's island, enumerated once per frenzy, top first. */
    private static List<BlockPos> bindingBlocks(ServerLevel v) {
        // built on first use in a frenzy, the first crumble at t=42, and reused by tearDown: every
        // non-air block in a disc of radius 21 around the altar, from 34 below to 14 above,
        // highest first. blocks crumbled earlier stay in the list as air, and both users skip air.
        if (bindingBlocks == null) {
            bindingBlocks = new ArrayList<>();
            int r = 21;
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // keeps x and z with x² + z² up to 441: (15, 15) at 450 is out and (14, 15) at
                    // 421 is in.
                    if (x * x + z * z > r * r) {
                        continue;
                    }
                    for (int y = -34; y <= 14; y++) {
                        m.set(ALTAR.getX() + x, ALTAR.getY() + y, ALTAR.getZ() + z);
                        if (!v.getBlockState(m).isAir()) {
                            bindingBlocks.add(m.immutable());
                        }
                    }
                }
            }
            bindingBlocks.sort((a, b) -> Integer.compare(b.getY(), a.getY()));
        }
        return bindingBlocks;
    }

    /**
     * the island crumbles inward: random blocks outside a shrinking radius
     * fall, some as falling blocks. the altar itself stays.
     */
    private static void crumble(ServerLevel v, int t) {
        List<BlockPos> all = bindingBlocks(v);
        if (all.isEmpty()) {
            return;
        }
        float k = (t - 40) / 160.0F;   // 0..1 across t=40..200
        double from = 18.0 - k * 7.0;  // 18 -> 11 blocks of room left
        // at t=120, k is 0.5 and from is 14.5: blocks nearer the altar than that stay unless they
        // are deep enough below it.
        RandomSource r = v.getRandom();
        int done = 0;
        // up to 200 random picks, stopping after 10 blocks fall, so at most 10 per call; picks can
        // repeat and can hit air.
        for (int tries = 0; tries < 200 && done < 10; tries++) {
            BlockPos p = all.get(r.nextInt(all.size()));
            double d = Math.hypot(p.getX() - ALTAR.getX(), p.getZ() - ALTAR.getZ());
            // well under the altar, blocks may go even inside the radius.
            boolean under = p.getY() < ALTAR.getY() - 4;
            // inside the radius, only a block more than 4 below the altar can go, one time in
            // three; anything at or outside the radius may go.
            if (d < from && !(under && r.nextInt(3) == 0)) {
                continue;
            }
            BlockState s = v.getBlockState(p);
            // the altar block itself is never removed here.
            if (s.isAir() || s.is(ModRegistry.BINDING_ALTAR.get())) {
                continue;
            }
            // one fallen block in three tumbles as a falling block.
            fall(v, p, s, r.nextInt(3) == 0);
            done++;
        }
        // mud kicked up around players near the altar.
        if (t % 9 == 0) {
            for (ServerPlayer p : v.players()) {
                if (p.distanceToSqr(Vec3.atCenterOf(ALTAR)) < 40.0 * 40.0) {
                    v.sendParticles(p, new net.minecraft.core.particles.BlockParticleOption(
                            ParticleTypes.BLOCK, Blocks.MUD.defaultBlockState()),
                            true, false, p.getX(), p.getY() + 0.1, p.getZ(), 12,
                            2.0, 0.1, 2.0, 0.1);
                }
            }
        }
    }

    /** the rip itself: one quarter of the island's blocks per pass, top first. */
    private static void tearDown(ServerLevel v, int pass) {
        List<BlockPos> all = bindingBlocks(v);
        // quarters, rounded up by the +1 so four passes cover the list: 1,000 blocks gives 251 a
        // pass, over 0–250, 251–501, 502–752 and 753–999, the last cut short by min. since the
        // list is top first, the top quarter goes first.
        int per = all.size() / 4 + 1;
        RandomSource r = v.getRandom();
        for (int i = pass * per; i < Math.min(all.size(), (pass + 1) * per); i++) {
            BlockPos p = all.get(i);
            BlockState s = v.getBlockState(p);
            if (!s.isAir()) {
                // one block in fourteen tumbles; the rest are removed.
                fall(v, p, s, r.nextInt(14) == 0);
            }
        }
    }

    /** drop one block: as a falling block if asked and it can, else removed,
     *  with the break effect only now and then. */
    private static void fall(ServerLevel v, BlockPos p, BlockState s, boolean tumble) {
        // only solid blocks with no fluid and no block entity tumble; anything else, including a
        // requested tumble that doesn't qualify, is simply removed.
        if (tumble && s.isSolid() && s.getFluidState().isEmpty() && !s.hasBlockEntity()) {
            FallingBlockEntity f = tumble(v, p, s);
            f.disableDrop();
            f.setDeltaMovement((v.getRandom().nextDouble() - 0.5) * 0.3, -0.2,
                    (v.getRandom().nextDouble() - 0.5) * 0.3);
            return;
        }
        if (v.getRandom().nextInt(6) == 0) {
            // the break effect plays one time in six.
            v.levelEvent(2001, p, Block.getId(s));
        }
        // the block entity is removed before the block is set to air.
        v.removeBlockEntity(p);
        v.setBlock(p, Blocks.AIR.defaultBlockState(), 0x32);
    }

    private static FallingBlockEntity tumble(ServerLevel level, BlockPos p, BlockState s) {
        // the spot is set to air first, then the falling entity takes the saved state s, with
        // drops disabled so nothing drops where it lands.
        level.setBlock(p, Blocks.AIR.defaultBlockState(), 0x32);
        FallingBlockEntity f = FallingBlockEntity.fall(level, p, s);
        f.disableDrop();
        return f;
    }

    // ── the finale ─────────────────────────────────────────────────────────

    /**
     * start the rise in the gardens: close the rift and, unless resuming,
     * play the voice's lines.
     */
    private static void startFinale(ServerLevel ow, BlockPos o, List<ServerPlayer> near) {
        // a resume is a start with RISING already recorded while finaleT is -1, as after
        // serverStarted. finaleT = 99 skips the lines, the moans and the glass lead-up, and t=100
        // erupts on the next tick.
        boolean resuming = HauntState.hasMoment(RISING);
        HauntState.moment(RISING);
        finaleT = resuming ? 99 : 0;  // a resume skips straight to the eruption
        collapse = null;
        BlockPos rift = HauntState.getBuilt(RIFT);
        if (rift != null) {
            // breaches within 3 of RIFT start closing; through() already refuses downward
            // crossings once the binding is broken.
            for (HollowBreach b : ow.getEntitiesOfClass(HollowBreach.class,
                    new net.minecraft.world.phys.AABB(rift).inflate(3.0))) {
                b.startClosing();
            }
        }
        // on a resume the lines already played.
        if (!resuming) {
            MinecraftServer server = ow.getServer();
            Act2Events.later(server, 20, () -> Act2Events.staticHiss(near, 0.4F));
            Act2Events.later(server, 30, () -> Act2Events.say(near,
                    "you broke it. it's coming up the root."));
            Act2Events.later(server, 80, () -> Act2Events.say(near,
                    "get away from the glass house. get AWAY."));
        }
    }

    private static void finaleTick(ServerLevel ow) {
        BlockPos o = GardenEvents.origin();
        if (o == null) {
            // a lost origin cancels the finale; since RISING is set, a later start from
            // overworld() is a resume.
            finaleT = -1;
            return;
        }
        // post-increment, as in frenzyTick: this call handles t.
        int t = finaleT++;
        BlockPos rot = o.offset(0, 0, 40);
        Vec3 c = Vec3.atBottomCenterOf(rot);

        // two moans from far below.
        if (t == 10 || t == 60) {
            ow.playSound(null, c.x, c.y - 16.0, c.z,
                    ModRegistry.GREAT_BLOOM_DEEP.get(), SoundSource.HOSTILE,
                    12.0F, t == 10 ? 0.8F : 0.9F);
        }
        // t=0..100: quakes, and panes of glass breaking here and there.
        if (t < 100) {
            // every 20 ticks in the lead-up: a quake whose pitch climbs from 0.5 at t=0 to 0.82 at
            // t=80, then up to 8 random picks from the collapse list that break only conservatory
            // glass. collapseAt is still 0 here, so the loop guard only needs a non-empty list.
            if (t % 20 == 0) {
                ow.playSound(null, c.x, c.y + 8.0, c.z, ModRegistry.BLOOM_QUAKE.get(),
                        SoundSource.BLOCKS, 8.0F, 0.5F + t * 0.004F);
                // builds the list on the first lead-up quake; later calls return at once.
                buildCollapse(ow, o);
                for (int i = 0; i < 8 && collapseAt < collapse.size(); i++) {
                    BlockPos p = collapse.get(ow.getRandom().nextInt(collapse.size()));
                    BlockState s = ow.getBlockState(p);
                    if (s.is(ModRegistry.CONSERVATORY_GLASS.get())) {
                        ow.levelEvent(2001, p, Block.getId(s));
                        ow.setBlock(p, Blocks.AIR.defaultBlockState(), 0x32);
                    }
                }
            }
            // nothing below runs before t=100.
            return;
        }
        // t=100: the eruption, then the collapse in order.
        if (t == 100) {
            erupt(ow, o, rot);
        }
        if (t >= 100) {
            // on a resume the list is first built here, at t=100.
            buildCollapse(ow, o);
            // at least 60 blocks a tick, more for big lists: 23,000 blocks gives 100, while 10,000
            // gives 60.
            int per = Math.max(60, collapse.size() / 230);
            RandomSource r = ow.getRandom();
            for (int i = 0; i < per && collapseAt < collapse.size(); i++) {
                BlockPos p = collapse.get(collapseAt++);
                BlockState s = ow.getBlockState(p);
                if (s.isAir()) {
                    continue;
                }
                boolean glass = s.is(ModRegistry.CONSERVATORY_GLASS.get());
                // removed outright are glass, anything within 3 of the origin's y, non-solid
                // blocks, block entities and eight in nine of the rest; the remaining solid blocks
                // above tumble. the break effect plays one in 5 for glass and one in 12 otherwise.
                if (glass || p.getY() <= o.getY() + 3 || r.nextInt(9) != 0
                        || !s.isSolid() || s.hasBlockEntity()) {
                    if (r.nextInt(glass ? 5 : 12) == 0) {
                        ow.levelEvent(2001, p, Block.getId(s));
                    }
                    ow.removeBlockEntity(p);
                    ow.setBlock(p, Blocks.AIR.defaultBlockState(), 0x32);
                } else {
                    tumble(ow, p, s).disableDrop();
                }
            }
            // the collapse sound every 25 ticks, at a random pitch from 0.8 to 1.1.
            if (t % 25 == 0) {
                ow.playSound(null, c.x, c.y + 12.0, c.z,
                        ModRegistry.GLASSHOUSE_COLLAPSE.get(), SoundSource.BLOCKS,
                        10.0F, 0.8F + r.nextFloat() * 0.3F);
            }
            // ends only when every listed block has been handled and t is past 320, so even a
            // short list keeps the finale running until t=321.
            if (collapseAt >= collapse.size() && t > 320) {
                finaleT = -1;
                collapse = null;
                // the garden gates go too.
                net.minecraft.world.phys.AABB grounds = new net.minecraft.world.phys.AABB(
                        o.getX() - 40 - 4, o.getY() - 4, o.getZ() - 4,
                        o.getX() + 40 + 4, o.getY() + 40, o.getZ() + 74 + 4);
                // gates in a box from x -44 to +44, y -4 to +40 and z -4 to 78 around the origin
                // are removed with a burst of iron-bar particles.
                for (GardenGate g : ow.getEntitiesOfClass(GardenGate.class, grounds)) {
                    ow.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            ParticleTypes.BLOCK, Blocks.IRON_BARS.defaultBlockState()),
                            g.getX(), g.getY() + 1.5, g.getZ(), 30, 1.0, 1.0, 1.0, 0.1);
                    g.discard();
                }
                // from here overworld() no longer starts a finale, tick() runs the mouth, and the
                // grounds infect anyone close.
                HauntState.moment(RISEN);
                // the lines go to players within 120 of the root when the finale ends.
                List<ServerPlayer> near = playersNear(ow, rot, 120.0);
                MinecraftServer server = ow.getServer();
                Act2Events.later(server, 20, () -> Act2Events.say(near,
                        "that's it. that's the real one."));
                Act2Events.later(server, 100, () -> Act2Events.say(near,
                        "it's taken the gardens. don't go near it. it reaches."));
                ow.getServer().getPlayerList().broadcastSystemMessage(
                        Component.translatable("message.zensalio.bloom_risen")
                                .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC),
                false);
            }
        }
    }

    /** every non-air block inside the glass or in the garden buildings,
     *  in collapse order. */
    private static void buildCollapse(ServerLevel ow, BlockPos o) {
        // returns at once if built; startFinale and the finale's end set it back to null.
        if (collapse != null) {
            return;
        }
        collapse = new ArrayList<>();
        collapseAt = 0;
        int hx = 41;
        for (int x = -hx; x <= hx; x++) {
            // x from -41 to 41, z from 11 to 74 and y from 0 to 36 around the origin. a position
            // counts if its column centre is inside the glass or GardensBlueprint.building says
            // so, and only non-air blocks are kept.
            for (int z = 11; z <= 74; z++) {
                boolean in = GardensBlueprint.insideGlass(x + 0.5, z + 0.5);
                int top = 36;
                for (int y = 0; y <= top; y++) {
                    if (!in && !GardensBlueprint.building(x, y, z)) {
                        continue;
                    }
                    BlockPos p = o.offset(x, y, z);
                    if (!ow.getBlockState(p).isAir()) {
                        collapse.add(p);
                    }
                }
            }
        }
        BlockPos rot = o.offset(0, 0, 40);
        // nearest the root first, and higher blocks before lower ones.
        collapse.sort((a, b) -> Double.compare(order(a, rot), order(b, rot)));
    }

    /**
     * horizontal distance minus 0.6 for each block of height above the root, lowest first: a block
     * 10 out and 20 up scores -2 and goes before one at the root at ground level, which scores 0.
     */
    private static double order(BlockPos p, BlockPos rot) {
        double d = Math.hypot(p.getX() - rot.getX(), p.getZ() - rot.getZ());
        return d * 1.0 - (p.getY() - rot.getY()) * 0.6;
    }

    /** the eruption at the root: the old flower removed, a crater blown out,
     *  the ground around it turned to mud and flesh, and the risen flower
     *  spawned. */
    private static void erupt(ServerLevel ow, BlockPos o, BlockPos rot) {
        Vec3 c = Vec3.atBottomCenterOf(rot);
        RandomSource r = ow.getRandom();
        // old GreatFlower entities within 16 of the root are discarded first.
        for (GreatFlower f : ow.getEntitiesOfClass(GreatFlower.class,
                new net.minecraft.world.phys.AABB(rot).inflate(16.0))) {
            f.discard();
        }
        // the crater is a ball of radius 9.5 around the block above the root, clipped by the box
        // to 4 below and 8 above the root. one in seven solid blocks without a block entity is
        // thrown out; the rest are removed.
        for (BlockPos p : BlockPos.betweenClosed(rot.offset(-10, -4, -10), rot.offset(10, 8, 10))) {
            double d = Math.sqrt(p.distSqr(rot.offset(0, 1, 0)));
            if (d > 9.5) {
                continue;
            }
            BlockState s = ow.getBlockState(p);
            if (s.isAir()) {
                continue;
            }
            if (r.nextInt(7) == 0 && s.isSolid() && !s.hasBlockEntity()) {
                FallingBlockEntity f = tumble(ow, p.immutable(), s);
                f.disableDrop();
                // outward from the root's bottom centre: 0.7 times the direction's x and z
                // sideways, 0.6 to 1.1 upward.
                Vec3 out = Vec3.atCenterOf(p).subtract(c).normalize();
                f.setDeltaMovement(out.x * 0.7, 0.6 + r.nextDouble() * 0.5, out.z * 0.7);
            } else {
                ow.removeBlockEntity(p);
                ow.setBlock(p, Blocks.AIR.defaultBlockState(), 0x32);
            }
        }
        // the surface around the crater: mud and rooted dirt further out,
        // flesh close in and scattered through the rest.
        for (int x = -14; x <= 14; x++) {
            for (int z = -14; z <= 14; z++) {
                double d = Math.hypot(x, z);
                if (d > 14.0) {
                    continue;
                }
                for (int y = -6; y <= 1; y++) {
                    BlockPos p = rot.offset(x, y, z);
                    BlockState s = ow.getBlockState(p);
                    if (s.isAir() || !s.isSolid() || !ow.getBlockState(p.above()).isAir()) {
                        continue;
                    }
                    if (!(d < 9.0) && r.nextInt(3) != 0) {
                        ow.setBlock(p, r.nextBoolean()
                                ? Blocks.MUD.defaultBlockState()
                                : Blocks.ROOTED_DIRT.defaultBlockState(), 2);
                    } else {
                        ow.setBlock(p, ModRegistry.BLOOM_FLESH.get().defaultBlockState(), 2);
                    }
                }
            }
        }
        // the clearing is started at the root before the sounds and the spawn.
        BloomClearing.start(rot);
        ow.playSound(null, c.x, c.y, c.z, ModRegistry.GREAT_BLOOM_RISE.get(), SoundSource.HOSTILE, 16.0F, 1.0F);
        ow.playSound(null, c.x, c.y, c.z, ModRegistry.GREAT_BLOOM_EMERGE.get(), SoundSource.HOSTILE, 12.0F, 0.8F);
        ow.playSound(null, c.x, c.y, c.z, ModRegistry.GREAT_BLOOM_ROAR.get(), SoundSource.HOSTILE, 12.0F, 0.6F);
        ow.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 2.0, c.z, 3, 4.0, 2.0, 4.0, 0.0);
        ow.sendParticles(ModRegistry.SPORE.get(), c.x, c.y + 3.0, c.z, 200, 8.0, 4.0, 8.0, 0.05);
        ow.sendParticles(ModRegistry.CARRION_FLY.get(), c.x, c.y + 3.0, c.z, 80, 6.0, 3.0, 6.0, 0.0);

        // the risen flower, unless it was already killed; never a second one.
        if (HauntState.hasMoment(GONE + ".risen")) {
            return;
        }
        // no spawn if any GreatBloom already stands within 30 of the root; the new one is mode 1,
        // one block above the root's bottom centre, in phase 5.
        if (ow.getEntitiesOfClass(GreatBloom.class,
                new net.minecraft.world.phys.AABB(rot).inflate(30.0)).isEmpty()) {
            GreatBloom b = ModRegistry.GREAT_BLOOM.get()
                    .create(ow, net.minecraft.world.entity.EntitySpawnReason.EVENT);
            if (b != null) {
                b.setMode(1);
                b.snapTo(c.x, c.y + 1.0, c.z, 0.0F, 0.0F);
                b.setPhase(5);
                ow.addFreshEntity(b);
            }
        }
    }

    // ── the newspaper ──────────────────────────────────────────────────────

    static final String[] COURIER = {
            "The Rosemont Courier",
            "(four issues, folded together)",
            "THE ROSEMONT COURIER\n\n"
                    + "GARDENS' 'MONSTER FLOWER' DRAWS CROWDS\n\n"
                    + "A flower the size of a motor car has opened in the glasshouse at the Botanic Gardens. "
                    + "Head Gardener E. Thorne says it is a Rafflesia, 'though not one I know.'",
            "THE ROSEMONT COURIER\n\n"
                    + "FLIES CLOSE MARKET STREET\n\n"
                    + "The Corporation has closed the market after swarms of flies 'thick as smoke' settled "
                    + "on the stalls. Traders blame the Gardens. The Gardens are no longer open to the public.",
            "THE ROSEMONT COURIER\n\n"
                    + "FOURTEEN MISSING IN WEST END\n\n"
                    + "All were last seen walking toward the Gardens at night. Neighbours speak of a smell "
                    + "'like a butcher's yard in August.' The Station is 'taking samples.'",
            "LATE EDITION\n\n"
                    + "THE GROUND IS MOVING ON PARK ROAD\n\n"
                    + "Residents are asked to go to the shelters. Do not go near the Gardens. Do not go near anything green that moves.\n\n"
                    + "(the rest of the page is torn away)"
    };

    // ── the station's last log ─────────────────────────────────────────────

    static final String[] STATION_LOG = {
            "Research Log: Specimen 0",
            "Dr. H. Marsh, Rosemont Botanical Research Laboratory",
            "Specimen 0: the Gardens' Rafflesia.\n\n"
                    + "It is not a parasite on a vine. There is no vine. Its root goes down through the rotunda's "
                    + "floor and keeps going. We let down a line four hundred feet. It kept going.",
            "The flies are not drawn to it. They come out of it. It makes them - they are how it tastes the air.\n\n"
                    + "Every subject exposed is 'liked' by the flies within the hour. Every subject but one.",
            "Subject Thorne shows no infection at all. The flies settle on him and lift off again. It knows him: "
                    + "his clothes, his skin, the soil on him.\n\n"
                    + "Recommend all field staff wear his old work clothes. (He laughed when I asked.)",
            "The bud under the glass is not the flower. It is a finger. The flower is somewhere under, and it "
                    + "is very, very big.\n\n"
                    + "We have built a binding at the root's end. While it holds, the flower cannot pull itself "
                    + "up the root.",
            "If the binding is broken, it will come up the root, all the way, into the Gardens.\n\n"
                    + "It is hungry. It ate the street. It ate our east wing. It is eating us now. I can hear the tank\n\n"
                    + "(the writing stops)"
    };

    // ── the shelter's warden ───────────────────────────────────────────────

    static final String[] SHELTER_LOG = {
            "Shelter No. 4: Warden's Log",
            "J. Pike, Warden",
            "Day 1. Forty-one in. Doors sealed at 20:00. The radio says stay put. The air smells of meat.\n\n"
                    + "Day 2. Flies under the door. Taped the door.",
            "Day 4. Something big under the ground. It goes under us slow, like a train.\n\n"
                    + "Day 5. Mrs. Avery says her boy is at the Gardens with Mr. Thorne, he's safe there, "
                    + "the flies don't touch the gardeners. Nobody answered her.",
            "Day 6. Fourteen left. The ones who went out to the Laboratory for medicine came back green "
                    + "round the mouth. They wouldn't stop smiling.\n\n"
                    + "Day 7. The roof is breathing.",
            "Day 9. The whole shelter tipped. I looked out of the door and there was no street. There was "
                    + "green all the way down, and something at the bottom of it, opening and shutting.\n\n"
                    + "If you are reading this: it has us. Don't come down here without his clothes."
    };

    // ── the binding altar's plaque ─────────────────────────────────────────

    static final String[] BINDING_PLAQUE = {
            "The Binding",
            "Rosemont Botanical Research Laboratory",
            "THE BINDING\n"
                    + "Site 0: the root's end\n\n"
                    + "This stone holds the root down. While it holds, the flower cannot climb the root into Rosemont.\n\n"
                    + "DO NOT TOUCH THE STONE.\n"
                    + "DO NOT LOOSEN THE CHAINS.\n"
                    + "DO NOT LOOK DOWN.",
            "(scratched under it, in another hand)\n\n"
                    + "it doesn't hold it. it only keeps it asleep.\n\n"
                    + "wake it and you'll have ten seconds before it pulls this whole island down its throat. "
                    + "run for the tear in the air. don't look back."
    };
}
