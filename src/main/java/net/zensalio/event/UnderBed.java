/*
 * Decides, when a player sleeps, whether something is put under the bed, and keeps the night from
 * ending while it is there. It also hooks up the /zensalio test commands. A sleep goes through
 * tryStart, which spends any promise and test mark and hands over to start for the checks, the
 * dice and the spawn. The PROMISED and TEST sets are shared by tryStart, the end-of-tick retry and
 * the underbed command, which fills both. holdSleep caps the player's sleep counter, or, failing
 * that, holdNight raises the sleeping gamerule and moves heldUntil ahead; the tick handler then
 * puts the gamerule back through restore once heldUntil has passed. register has to run for the
 * tick handler and the commands to exist at all.
 */
package net.zensalio.event;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.Bellwether;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.TheUnderneath;

/**
 * Something under the bed.
 *
 * <p>About two times in five, a player who sleeps in the Overworld (and not in
 * peaceful) gets a {@link TheUnderneath} under the bed; one in four of those
 * also gets the breath. While it is there the night is held so it can't be
 * slept through.
 *
 * <p>Creative players and spectators are left alone, except that the command
 * can give a creative player one.
 *
 * <p>Also registers the {@code /zensalio} test commands.
 */
public final class UnderBed {

    /**
     * Everything here is static and shared across the server, so there is nothing to build; the
     * private constructor keeps it that way.
     */
    private UnderBed() {}

    /** About two times in five. */
    public static final float CHANCE = 0.40f;
    /** Of the ones that happen, how many also get the breath. */
    public static final float BREATH_CHANCE = 0.25f;
    /** The sleep counter is held here, short of the point where the night ends. */
    private static final int HELD_SLEEP = 55;

    /** Players whose next sleep is sure to have it. One sleep only. */
    private static final Set<UUID> PROMISED = new HashSet<>();

    /** Player.sleepCounter, looked up once by reflection; null if it can't be used. */
    private static Field sleepCounter;
    /**
     * Set as soon as the reflection lookup is first tried, whatever its outcome. A failed lookup
     * is therefore never retried, and its warning is logged only once.
     */
    private static boolean looked;
    /**
     * Server tick count after which the gamerule hold lapses, or -1 when nothing holds it.
     * holdNight sets it ten ticks past the current tick on each call, and restore sets it back to
     * -1.
     */
    private static long heldUntil = -1;
    /**
     * Players the command has marked. They may have it even in creative, and the mark is cleared
     * along with their promise when it is spent.
     */
    private static final Set<UUID> TEST = new HashSet<>();
    // ===== Peeking =====

    /** Puts one under the given bed, peeking at the player. False if there is
     *  no bed there, it isn't the Overworld, one is already under it, or it
     *  couldn't be spawned. */
    public static boolean peek(ServerLevel level, ServerPlayer player, BlockPos bed) {
        // The given position may be either half of a bed. The block there has to be a bed and the
        // level has to be the Overworld before anything else is looked at.
        BlockState state = level.getBlockState(bed);
        if (!(state.getBlock() instanceof BedBlock)
                || level.dimension() != Level.OVERWORLD)
            return false;
        // FACING points from the foot toward the head, so a foot block reaches the head by one
        // step along it. For example, a foot at (0, 64, 0) facing north gives a head at (0, 64,
        // -1), since north is negative z.
        Direction facing = state.getValue(BedBlock.FACING);
        BlockPos head = state.getValue(BedBlock.PART)
                == BedPart.HEAD ? bed : bed.relative(facing);
        // The head block is checked as well, so a foot whose other half is gone doesn't get one
        // spawned beside it.
        if (!(level.getBlockState(head).getBlock() instanceof BedBlock))
            return false;
        // Looks in a 7 by 7 by 7 box (the head block grown by 3 each way) for one whose bedMode
        // isn't 0. Any match refuses a second one at the same bed. start uses the same test.
        if (!level.getEntitiesOfClass(net.zensalio.entity.TheUnderneath.class,
                new AABB(head).inflate(3), u -> u.bedMode() != 0).isEmpty())
            return false;
        // Built through the mod's registry with the EVENT spawn reason. create can hand back null,
        // which is treated as a failed spawn on the next line.
        net.zensalio.entity.TheUnderneath under =
                net.zensalio.ModRegistry.THE_UNDERNEATH.get()
                        .create(level, EntitySpawnReason.EVENT);
        if (under == null) return false;
        // startPeek gets the player, the head and the facing before the entity is added, so it is
        // set up by the time it enters the world.
        under.startPeek(level, player, head, facing);
        // The result of addFreshEntity is the method's result, so a spawn the level refuses counts
        // as false.
        return level.addFreshEntity(under);
    }

    /**
     * Walks every block in the 21 by 9 by 21 box around the player (10 each way across, 4 up or
     * down) and keeps the bed block closest by squared distance, or null if there is none. The
     * result can be either half of a bed; peek works out the head itself. Only a strictly smaller
     * distance replaces the best, so on a tie the first one met in scan order stays.
     */
    private static net.minecraft.core.BlockPos nearestBed(ServerLevel level,
                                                          ServerPlayer player) {
        net.minecraft.core.BlockPos c = player.blockPosition();
        net.minecraft.core.BlockPos best = null;
        // Starting at the largest double means the first bed found always wins its comparison.
        double bestD = Double.MAX_VALUE;
        for (net.minecraft.core.BlockPos p :
                net.minecraft.core.BlockPos.betweenClosed(
                        c.offset(-10, -4, -10), c.offset(10, 4, 10))) {
            if (level.getBlockState(p).getBlock()
                    instanceof BedBlock) {
                double d = p.distSqr(c);
                // betweenClosed moves one mutable position along as it goes, so the winner is
                // copied with immutable; otherwise later steps of the loop would change the kept
                // position.
                if (d < bestD) { bestD = d; best = p.immutable(); }
            }
        }
        return best;
    }

    // ===== The promise =====

    /** Makes the player's next sleep a sure one. */
    public static void promise(ServerPlayer player) {
        // Only adds to PROMISED. The TEST mark isn't set, so a promise by itself doesn't let a
        // creative player have one. Promising twice is the same as once, since it is a set.
        PROMISED.add(player.getUUID());
    }

    /** True if it started; either way the promise is spent. */
    public static boolean tryStart(ServerLevel level, ServerPlayer player) {
        // Both marks are taken off before start runs. The promise and any test mark are therefore
        // spent even when start returns false, for instance when the player isn't lying down yet
        // at the time of the call.
        boolean promised = PROMISED.remove(player.getUUID());
        boolean test = TEST.remove(player.getUUID());
        // The promise turns into forced, which skips the dice, and the test mark turns into the
        // creative pass.
        return start(level, player, promised, test);
    }

    /**
     * @param forced skip the dice (a promise, or the command)
     * @param test   let a creative player have one anyway
     * @return true if one is under the bed now
     */
    private static boolean start(ServerLevel level, ServerPlayer player,
                                 boolean forced, boolean test) {
        // All of the checks come before the dice, so a sleeper turned away for any of these
        // reasons never uses up a random draw.
        if (!player.isSleeping()) return false;
        // A creative player is turned away unless the test flag is set, which only happens through
        // a TEST mark from the command.
        if (player.isCreative() && !test) return false;
        if (player.isSpectator()) return false;
        if (level.dimension() != Level.OVERWORLD) return false;
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        // Unless forced, nextFloat gives a value from 0 up to but not including 1, and anything at
        // 0.40 or above stops here, so about two sleeps in five go on. For example, a roll of 0.39
        // continues and a roll of 0.40 returns false.
        if (!forced && player.getRandom().nextFloat() >= CHANCE) return false;

        // The sleeping position is taken as the head of the bed. If none is recorded, there is
        // nowhere to put one.
        BlockPos head = player.getSleepingPos().orElse(null);
        if (head == null) return false;
        BlockState bed = level.getBlockState(head);
        // The block at that position is read again because the bed may no longer be there. Its
        // facing is read from that same block and handed to startBed with the head.
        if (!(bed.getBlock() instanceof BedBlock)) return false; // bed broken mid-sleep
        Direction facing = bed.getValue(BedBlock.FACING);

        // One per bed at a time.
        if (!level.getEntitiesOfClass(TheUnderneath.class,
                new AABB(head).inflate(3), u -> u.bedMode() != 0).isEmpty()) {
            // Returns true rather than false: the sleeper already has one under the bed, which is
            // what callers ask. In the tick handler this true also spends the promise.
            return true;   // one is already under it
        }

        // Built the same way as in peek. A null from create gives false, so in the tick handler
        // the promise is kept and tried again.
        TheUnderneath under = net.zensalio.ModRegistry.THE_UNDERNEATH.get()
                .create(level, EntitySpawnReason.EVENT);
        if (under == null) return false;
        // The breath is a second draw from the player's random, after the first one when not
        // forced, and is made only once the bed and spawn are settled. A roll below 0.25 means
        // yes, so about one in four of those spawned get it.
        under.startBed(level, player, head, facing,
                player.getRandom().nextFloat() < BREATH_CHANCE);
        // As in peek, a spawn the level refuses makes the whole start false.
        return level.addFreshEntity(under);
    }

    // ===== Holding the night still =====

    /**
     * Keeps the night from being slept through while it's under the bed: the
     * player's private {@code sleepCounter}, found by reflection once, is held
     * at {@link #HELD_SLEEP}. If the field can't be found or used, the sleeping
     * gamerule is held instead.
     */
    public static void holdSleep(ServerPlayer player) {
        // The lookup runs only on the first call. looked is set before the attempt, so even a
        // throwing lookup marks it done, and every later call goes straight to the cached field or
        // to the fallback.
        if (!looked) {
            looked = true;
            try {
                // The field is looked up on Player, where it is declared, not on ServerPlayer;
                // getDeclaredField only sees the class's own fields. If no field of that name
                // exists at runtime, NoSuchFieldException is thrown and caught below.
                sleepCounter = Player.class.getDeclaredField("sleepCounter");
                // setAccessible can throw a runtime exception when access is denied. It is
                // swallowed here so that the getInt probe below decides whether the field can be
                // used.
                try { sleepCounter.setAccessible(true); }
                catch (RuntimeException ignored) { /* may be denied */ }
                // Prove it reads before trusting it.
                sleepCounter.getInt(player);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Fall back to holding the gamerule, which needs no reflection.
                ZensaLio.LOGGER.warn(
                        "Static Hollow: holding the night with the sleeping "
                                + "gamerule instead ({})", e.toString());
                // Null marks the field as unusable. With looked already true, every later call
                // goes to holdNight.
                sleepCounter = null;
            }
        }
        // The field is read and written on each call, so the counter is held tick by tick only as
        // long as something keeps calling this method.
        if (sleepCounter != null) {
            try {
                // The counter is only ever lowered: above 55 it is pulled back to 55, and at or
                // below 55 it is left alone to climb. For example, 60 becomes 55, while 20 is
                // untouched, so a player who has just lain down counts up normally until 55.
                if (sleepCounter.getInt(player) > HELD_SLEEP)
                    sleepCounter.setInt(player, HELD_SLEEP);
                // Returning here when the field works keeps the gamerule fallback from being
                // touched at all.
                return;
            } catch (IllegalAccessException | RuntimeException e) {
                // Drop to the gamerule for good.
                sleepCounter = null;
            }
        }
        // Reached when the field was never usable or has just failed. The gamerule is server-wide,
        // so this one hold covers every player and every level.
        holdNight(player.level());
    }

    /**
     * The fallback: push the "players sleeping" percentage past 100 so no
     * night can be slept through, keeping the old value in
     * {@link HauntState#getSleepRestore} to be put back. Each call refreshes
     * the hold; it lapses ten ticks after the last one.
     */
    private static void holdNight(ServerLevel level) {
        // The gamerule and the tick count both come from the server, not the level, so the level
        // passed in only leads to them.
        MinecraftServer server = level.getServer();
        GameRules rules = server.getGameRules();
        // A negative saved value means no hold is active, so the current percentage is saved and
        // raised only on the first call. Calls during an active hold skip straight to moving
        // heldUntil.
        if (HauntState.getSleepRestore() < 0) {
            int was = rules.get(GameRules.PLAYERS_SLEEPING_PERCENTAGE);
            // A percentage already above 100 already stops a night from being slept through, so
            // nothing is saved or changed, and heldUntil isn't moved either.
            if (was > 100) return;   // already above 100: leave it alone
            // The old value is saved before the rule is changed, so restore can put it back
            // afterwards.
            HauntState.setSleepRestore(was);
            // At 101 percent the sleepers can never reach the share needed, since it is more than
            // all of the players, so the night can't be skipped.
            rules.set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, 101, server);
        }
        // Refresh; the server tick lets go once this stops being called.
        heldUntil = server.getTickCount() + 10;
    }

    // ===== The tick =====

    public static void register() {
        // Runs at the end of every server tick and does two jobs in order: first letting go of the
        // gamerule, then retrying promised sleepers. heldUntil is held at ten ticks past the last
        // holdNight call, so the hold lasts until that call stops being repeated.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Let go of the gamerule once nothing has held it for ten ticks.
            if (HauntState.getSleepRestore() >= 0
                    && server.getTickCount() > heldUntil) restore(server);
            // Returns early when nobody is promised, and otherwise works only on ticks divisible
            // by 10, that is twice a second at 20 ticks a second. The release above comes before
            // this return, so it still runs on every tick.
            if (PROMISED.isEmpty() || server.getTickCount() % 10 != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Only promised players who are asleep are tried. An awake promised player keeps
                // the promise for a later sleep.
                if (!player.isSleeping() || !PROMISED.contains(player.getUUID()))
                    continue;
                // The player's level is checked to be a ServerLevel and bound to level, since
                // start needs one.
                if (!(player.level() instanceof ServerLevel level)) continue;
                // Promised players already asleep: try every half second until
                // it takes, then the promise is spent.
                if (start(level, player, true, TEST.contains(player.getUUID()))) {
                    // The promise and the mark are spent only when start returns true, which
                    // includes finding one already under the bed. On false, for example in
                    // peaceful or after a refused spawn, both stay and are tried again ten ticks
                    // later.
                    PROMISED.remove(player.getUUID());
                    TEST.remove(player.getUUID());
                }
            }
        });
        // Only the dispatcher is used. The build context and the environment selection the
        // callback also hands over are ignored.
        CommandRegistrationCallback.EVENT.register(
                (d, r, s) -> commands(d));
    }

    /**
     * Sends each line from SiteLocator.describe to the caller without broadcasting it, and returns
     * the number of lines as the command's result, so no lines gives a result of 0. A null place
     * is the bare locate form, which asks for all places.
     */
    private static int locate(CommandSourceStack src, String only) {
        List<Component> lines = net.zensalio.event.SiteLocator.describe(
                src.getServer(), src.getPosition(), src.getLevel().dimension(), only);
        // The loop variable is a fresh binding on each pass, so every lambda sends its own line.
        for (Component l : lines) src.sendSuccess(() -> l, false);
        return lines.size();
    }

    // ===== Commands =====

    private static void commands(CommandDispatcher<CommandSourceStack> d) {
        // Everything under /zensalio needs gamemaster permission. The mutating subcommands
        // pass true to sendSuccess so other operators see the message too, while the read-only
        // ones pass false.
        d.register(Commands.literal("zensalio")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))

                .then(Commands.literal("underbed")
                        .executes(c -> send(c.getSource(),
                                List.of(c.getSource().getPlayerOrException())))
                        // One under the nearest bed, peeking
                        .then(Commands.literal("peek")
                                .executes(c -> {
                                    // getPlayerOrException throws a command error when the source
                                    // isn't a player, such as the console, so the rest of this
                                    // handler always has a player.
                                    ServerPlayer player = c.getSource()
                                            .getPlayerOrException();
                                    // nearestBed only looks 10 blocks across and 4 up or down, so
                                    // any bed farther away gives null here.
                                    BlockPos bed = nearestBed(player.level(), player);
                                    // Short-circuits, so peek is only called with a bed actually
                                    // found. ok is false both when no bed was found and when peek
                                    // refused, and the same message is shown for both.
                                    boolean ok = bed != null
                                            && peek(player.level(), player, bed);
                                    c.getSource().sendSuccess(() -> Component.literal(ok
                                            ? "Something is under the bed. Look."
                                            : "No bed close enough (within 10 blocks)."),
                                            false);
                                    // Brigadier takes the returned int as the command's result: 1
                                    // when one was placed, otherwise 0.
                                    return ok ? 1 : 0;
                                }))
                        // Or for other players
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(c -> send(c.getSource(),
                                        EntityArgument.getPlayers(c, "targets")))))

                // The cathedral's events, run by name
                .then(Commands.literal("cathedral")
                        .then(Commands.argument("what", StringArgumentType.word())
                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                        .suggest(
                                                CathedralEvents.TESTS, b))
                                .executes(c -> {
                                    // word() reads a single unquoted word, so a name is always one
                                    // token; the suggestions offer the names in
                                    // CathedralEvents.TESTS.
                                    String what = StringArgumentType.getString(
                                            c, "what");
                                    // A null from CathedralEvents.command is the failure signal
                                    // here. Any other string is shown to the caller and broadcast
                                    // as the outcome.
                                    String done = CathedralEvents.command(
                                            c.getSource().getLevel(),
                                            c.getSource().getPosition(), what);
                                    if (done == null) {
                                        // The failure text depends on whether the name is one of
                                        // TESTS. A known name means the place or altar wasn't
                                        // found within 128 blocks, and an unknown one lists every
                                        // accepted name joined with commas.
                                        c.getSource().sendFailure(Component.literal(
                                                CathedralEvents.TESTS.contains(what)
                                                        ? "There's no cathedral (or for"
                                                                + " pilgrims, no altar)"
                                                                + " within 128 blocks."
                                                        : "That isn't one of them: "
                                                                + String.join(", ",
                                                        CathedralEvents.TESTS)));
                                        return 0;
                                    }
                                    // true broadcasts the message to other operators, as the
                                    // mutating subcommands do.
                                    c.getSource().sendSuccess(
                                            () -> Component.literal(done), true);
                                    return 1;
                                })))
                // The endings, run by name
                .then(Commands.literal("ending")
                        .then(Commands.argument("what", StringArgumentType.word())
                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                        .suggest(
                                                EndingEvents.TESTS, b))
                                .executes(c -> {
                                    // Same shape as the cathedral command, with names suggested
                                    // from EndingEvents.TESTS.
                                    String what = StringArgumentType.getString(
                                            c, "what");
                                    // getPlayer, unlike getPlayerOrException, gives null for a
                                    // non-player source instead of throwing, and
                                    // EndingEvents.command receives that as it is, so this command
                                    // can also run from the console.
                                    String done = EndingEvents.command(
                                            c.getSource().getServer(),
                                            c.getSource().getPlayer(), what);
                                    if (done == null) {
                                        // As with the cathedral, a known name whose run gave null
                                        // gets the reason text, and an unknown one gets the list
                                        // of names.
                                        c.getSource().sendFailure(Component.literal(
                                                EndingEvents.TESTS.contains(what)
                                                        ? "It can't now (the Great"
                                                                + " Bloom has to be"
                                                                + " risen and loaded,"
                                                                + " or it's already"
                                                                + " done)."
                                                        : "That isn't one of them: "
                                                                + String.join(", ",
                                                        EndingEvents.TESTS)));
                                        return 0;
                                    }
                                    c.getSource().sendSuccess(
                                            () -> Component.literal(done), true);
                                    return 1;
                                })))
                // Like /locate, for the mod's own places; with no place given,
                // all of them.
                .then(Commands.literal("locate")
                        .executes(c -> locate(c.getSource(), null))
                        .then(Commands.argument("place", StringArgumentType.word())
                                .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                        .suggest(net.zensalio.event.SiteLocator.NAMES, b))
                                .executes(c -> locate(c.getSource(),
                                        StringArgumentType.getString(c, "place")))))
                // The Great Bloom
                .then(Commands.literal("bloom")
                        // Be swallowed by a Great Bloom nearby
                        .then(Commands.literal("swallow")
                                .executes(c -> {
                                    // Needs a player, so it throws for the console. The boolean
                                    // decides between a private success message and a failure
                                    // message.
                                    boolean ok = net.zensalio.event
                                            .BloomStomach.testSwallow(
                                            c.getSource().getPlayerOrException());
                                    if (ok)
                                        c.getSource().sendSuccess(() ->
                                                Component.literal(
                                                        "Swallowed. Cut at its walls to"
                                                                + " be thrown back up."),
                                                false);
                                    else
                                        c.getSource().sendFailure(Component.literal(
                                                "There's no Great Bloom near you."));
                                    return ok ? 1 : 0;
                                }))
                        // Open the rift now
                        .then(Commands.literal("open")
                                .executes(c -> {
                                    // Always works on the Overworld, whichever level the caller is
                                    // standing in.
                                    boolean ok = net.zensalio.event.BloomEvents
                                            .openNow(c.getSource().getServer()
                                                    .overworld());
                                    // Both outcomes go through sendSuccess with broadcast, so only
                                    // the text and the returned 1 or 0 tell a refusal apart from a
                                    // success.
                                    c.getSource().sendSuccess(() -> Component.literal(
                                                    ok ? "The green rift is tearing"
                                                            + " open over the Gardener's"
                                                            + " flower."
                                                            : "It can't open: the"
                                                                    + " Botanic Gardens"
                                                                    + " haven't been built"
                                                                    + " yet, or it has"
                                                                    + " already opened."),
                                            true);
                                    return ok ? 1 : 0;
                                }))
                        // Break the Binding now
                        .then(Commands.literal("break")
                                .executes(c -> {
                                    // Works on the server as a whole, with no position, so it
                                    // behaves the same wherever it is run from.
                                    boolean ok = net.zensalio.event.BloomEvents
                                            .breakNow(c.getSource().getServer());
                                    c.getSource().sendSuccess(() -> Component.literal(ok
                                                    ? "The Binding is broken. Ten"
                                                            + " seconds."
                                                    : "It's already broken."),
                                            true);
                                    return ok ? 1 : 0;
                                }))
                        // Bring the glasshouse down and raise the Great Bloom now
                        .then(Commands.literal("rise")
                                .executes(c -> {
                                    // Like break, only the server is passed; where the glasshouse
                                    // stands is left to BloomEvents.
                                    boolean ok = net.zensalio.event.BloomEvents
                                            .riseNow(c.getSource().getServer());
                                    c.getSource().sendSuccess(() -> Component.literal(ok
                                                    ? "The glasshouse is coming down."
                                                    : "It can't: the Botanic Gardens"
                                                            + " haven't been built yet, or"
                                                            + " the Great Bloom has"
                                                            + " already risen."),
                                            true);
                                    return ok ? 1 : 0;
                                })))
                // The Flesh: wake it, set how far it has spread, redo it, set your
                // load; the rest of the test commands sit under it too.
                .then(Commands.literal("flesh")
                        // Wake it in the ground 30 blocks in front of you.
                        .then(Commands.literal("wake")
                                .executes(c -> {
                                    // Needs a player, whose facing and position pick the spot.
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    // The look vector loses its vertical part before being
                                    // normalized and scaled, so looking up or down still lands 30
                                    // blocks out across the ground. For example, looking north and
                                    // 45 degrees down gives (0, 0, -0.707), which becomes (0, 0,
                                    // -1) and then (0, 0, -30).
                                    Vec3 look = player.getLookAngle().multiply(1, 0, 1)
                                            .normalize().scale(30);
                                    // The level check comes first, so wake is never called for a
                                    // player outside the Overworld. BlockPos.containing floors the
                                    // point to the block it falls in.
                                    boolean ok = player.level()
                                            == c.getSource().getServer().overworld()
                                            && net.zensalio.event.FleshEvents.wake(
                                                    c.getSource().getServer().overworld(),
                                                    BlockPos.containing(
                                                            player.position().add(look)));
                                    c.getSource().sendSuccess(() -> Component.literal(
                                            ok ? "The ground in front of you is splitting."
                                                    : "It can't: it's already awake, or"
                                                            + " you aren't in the Overworld."),
                                            true);
                                    return ok ? 1 : 0;
                                }))
                        // Set how many days it has been spreading.
                        .then(Commands.literal("front")
                                .then(Commands.argument("days",
                                                DoubleArgumentType.doubleArg(0, 400))
                                        .executes(c -> {
                                            // The parser limits days to 0 through 400, so values
                                            // outside that are rejected before this handler runs.
                                            double days = DoubleArgumentType.getDouble(
                                                    c, "days");
                                            // setDays is only reached once the Flesh is awake, and
                                            // the failure message points to the wake subcommand.
                                            if (!net.zensalio.event.FleshSpread.awake()) {
                                                c.getSource().sendFailure(Component.literal(
                                                        "It isn't awake yet (/zensalio"
                                                                + " flesh wake)."));
                                                return 0;
                                            }
                                            net.zensalio.event.FleshSpread.setDays(
                                                    c.getSource().getServer().overworld(), days);
                                            // The front and the cap are read back after setDays
                                            // and cast to int, which drops the fraction: a front
                                            // of 37.9 is reported as 37.
                                            int front = (int) net.zensalio.event
                                                    .FleshSpread.front(c.getSource()
                                                            .getServer().overworld());
                                            c.getSource().sendSuccess(() -> Component.literal(
                                                            "Its front is now " + front
                                                                    + " blocks from where it"
                                                                    + " came up (it can hold "
                                                                    + (int) net.zensalio
                                                                            .event.FleshSpread
                                                                            .cap(c
                                                                                    .getSource()
                                                                                    .getServer()
                                                                                    .overworld())
                                                                    + ")."),
                                                    true);
                                            return 1;
                                        })))
                        // Let everything near you be done again.
                        .then(Commands.literal("redo")
                                .executes(c -> {
                                    // Takes no position; the message tells the caller it applies
                                    // near them, while redo itself gets no argument.
                                    net.zensalio.event.FleshSpread.redo();
                                    c.getSource().sendSuccess(() -> Component.literal(
                                                    "Everything near you will be done again."),
                                            true);
                                    return 1;
                                }))
                        // Set your infection's load.
                        .then(Commands.literal("load")
                                .then(Commands.argument("load",
                                                IntegerArgumentType.integer(0, 100))
                                        .executes(c -> {
                                            ServerPlayer player =
                                                    c.getSource().getPlayerOrException();
                                            // The parser limits the load to 0 through 100, and the
                                            // value is set on the calling player only.
                                            int n = IntegerArgumentType.getInteger(c,
                                                    "load");
                                            net.zensalio.event.FleshInfection
                                                    .setLoad(player, n);
                                            c.getSource().sendSuccess(() -> Component.literal(
                                                            "Your infection's load is now " + n + "."),
                                                    true);
                                            return 1;
                                        })))
                        // Rosemont: where it is, rebuild it, go there
                        .then(Commands.literal("city")
                                .executes(c -> {
                                    // A null origin means the site hasn't been placed. In that
                                    // case, whether the Flesh is awake picks between two waiting
                                    // messages; otherwise built picks between "stands at" and "is
                                    // going down at".
                                    BlockPos o = net.zensalio.worldgen.RosemontSite.origin();
                                    String s = o == null
                                            ? (net.zensalio.event.FleshSpread.awake()
                                                    ? "Rosemont hasn't gone down yet: its "
                                                    + "ground is being looked over."
                                                    : "Rosemont goes down once the Flesh is up.")
                                            : ((net.zensalio.worldgen.RosemontSite.built()
                                                    ? "Rosemont stands at " : "Rosemont is going down at ")
                                                    + o.toShortString() + ".");
                                    c.getSource().sendSuccess(() -> Component.literal(s), false);
                                    return 1;
                                })
                                .then(Commands.literal("rebuild")
                                        .executes(c -> {
                                            // Works on the Overworld, and the boolean from rebuild
                                            // decides which message is broadcast.
                                            boolean ok = net.zensalio.worldgen.RosemontSite
                                                    .rebuild(c.getSource().getServer().overworld());
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "Rosemont is going down again."
                                                            : "It can't: it isn't there yet,"
                                                                    + " or it is going down now."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                .then(Commands.literal("tp")
                                        .executes(c -> {
                                            // Needs a player, and sends a failure instead of
                                            // teleporting while there is no origin.
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            BlockPos o = net.zensalio.worldgen.RosemontSite.origin();
                                            if (o == null) {
                                                c.getSource().sendFailure(Component.literal(
                                                        "Rosemont isn't there yet."));
                                                return 0;
                                            }
                                            // The player lands in the middle of the origin block
                                            // on x, half a block up, and 10.5 blocks further along
                                            // z, with yaw 180, which faces negative z, back toward
                                            // the origin, and pitch 0. An empty set means the
                                            // coordinates are absolute.
                                            player.teleportTo(c.getSource().getServer().overworld(),
                                                    o.getX() + 0.5, o.getY() + 0.5, o.getZ() + 10.5,
                                                    Set.of(),
                                                    180, 0, true);
                                            return 1;
                                        })))
                        // The Laboratory: what it's doing, rebuild it, go there
                        .then(Commands.literal("lab")
                                .executes(c -> {
                                    String s = LabEvents.describe();
                                    c.getSource().sendSuccess(() -> Component.literal(s), false);
                                    return 1;
                                })
                                .then(Commands.literal("rebuild")
                                        .executes(c -> {
                                            // Same as the Rosemont rebuild, for the Laboratory
                                            // site.
                                            boolean ok = net.zensalio.worldgen.LaboratorySite
                                                    .rebuild(c.getSource().getServer().overworld());
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "The Laboratory is going down again."
                                                            : "It can't: it isn't there yet,"
                                                                    + " or it is going down now."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                .then(Commands.literal("tp")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            // A null origin is treated as the Laboratory not being
                                            // there yet.
                                            BlockPos o = net.zensalio.worldgen.LaboratorySite
                                                    .origin();
                                            if (o == null) {
                                                c.getSource().sendFailure(Component.literal(
                                                        "The Laboratory isn't there yet."));
                                                return 0;
                                            }
                                            // Same placement as for Rosemont, but 26.5 blocks out
                                            // along z, still facing back toward the origin.
                                            player.teleportTo(c.getSource().getServer().overworld(),
                                                    o.getX() + 0.5, o.getY() + 0.5, o.getZ() + 26.5,
                                                    Set.of(),
                                                    180, 0, true);
                                            return 1;
                                        }))
                                // Straight into the antechamber below
                                .then(Commands.literal("below")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            // LabEvents.antechamber gives the spot below, or null
                                            // while the Laboratory isn't there.
                                            BlockPos spot = LabEvents.antechamber();
                                            if (spot == null) {
                                                c.getSource().sendFailure(Component.literal(
                                                        "The Laboratory isn't there yet."));
                                                return 0;
                                            }
                                            // Unlike the origin teleports, y isn't raised by half
                                            // a block here, so the player stands at the spot's own
                                            // height, centred on x and z.
                                            player.teleportTo(c.getSource().getServer().overworld(),
                                                    spot.getX() + 0.5, spot.getY(),
                                                    spot.getZ() + 0.5, Set.of(), 180, 0, true);
                                            return 1;
                                        })))
                        // Shelter No. 4: what it's doing, rebuild it, go there, power it
                        .then(Commands.literal("shelter")
                                .executes(c -> {
                                    String s = net.zensalio.event.ShelterEvents.describe();
                                    c.getSource().sendSuccess(() -> Component.literal(s), false);
                                    return 1;
                                })
                                .then(Commands.literal("rebuild")
                                        .executes(c -> {
                                            // Same pattern as the other rebuilds, for Shelter No.
                                            // 4.
                                            boolean ok = net.zensalio.worldgen.ShelterSite
                                                    .rebuild(c.getSource().getServer().overworld());
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "Shelter No. 4 is going down again."
                                                            : "It can't: it isn't there yet, or"
                                                                    + " it is going down now."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                .then(Commands.literal("tp")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            // A null origin is treated as the shelter not being
                                            // there yet.
                                            BlockPos o = net.zensalio.worldgen.ShelterSite
                                                    .origin();
                                            if (o == null) {
                                                c.getSource().sendFailure(Component.literal(
                                                        "Shelter No. 4 isn't there yet."));
                                                return 0;
                                            }
                                            // Lands 9.5 blocks out along z from the origin, facing
                                            // back toward it, like the other site teleports.
                                            player.teleportTo(c.getSource().getServer().overworld(),
                                                    o.getX() + 0.5, o.getY() + 0.5, o.getZ() + 9.5,
                                                    Set.of(),
                                                    180, 0, true);
                                            return 1;
                                        }))
                                .then(Commands.literal("below")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            // The entry spot comes from ShelterEvents, and null
                                            // again means the shelter isn't there.
                                            BlockPos spot = net.zensalio.event.ShelterEvents
                                                    .entry();
                                            if (spot == null) {
                                                c.getSource().sendFailure(Component.literal(
                                                        "Shelter No. 4 isn't there yet."));
                                                return 0;
                                            }
                                            // Centred on the spot's block at its own height, as
                                            // with the Laboratory's antechamber.
                                            player.teleportTo(c.getSource().getServer().overworld(),
                                                    spot.getX() + 0.5, spot.getY(),
                                                    spot.getZ() + 0.5, Set.of(),
                                                    180, 0, true);
                                            return 1;
                                        }))
                                .then(Commands.literal("vault")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            // Same as below, but for the vault spot.
                                            BlockPos spot = net.zensalio.event.ShelterEvents
                                                    .vault();
                                            if (spot == null) {
                                                c.getSource().sendFailure(Component.literal(
                                                        "Shelter No. 4 isn't there yet."));
                                                return 0;
                                            }
                                            player.teleportTo(c.getSource().getServer().overworld(),
                                                    spot.getX() + 0.5, spot.getY(),
                                                    spot.getZ() + 0.5, Set.of(),
                                                    180, 0, true);
                                            return 1;
                                        }))
                                .then(Commands.literal("power")
                                        .executes(c -> {
                                            // powerUp returns nothing, so this always reports
                                            // success and returns 1.
                                            net.zensalio.event.ShelterEvents.powerUp(
                                                    c.getSource().getServer().overworld());
                                            c.getSource().sendSuccess(() -> Component.literal(
                                                    "Shelter No. 4: both generators running."),
                                                    true);
                                            return 1;
                                        })))
                        // The Rosemont Device
                        .then(Commands.literal("device")
                                .executes(c -> {
                                    // Shows the same describe text as the state subcommand,
                                    // without broadcasting it.
                                    String s = net.zensalio.event.DeviceEvents.describe();
                                    c.getSource().sendSuccess(() -> Component.literal(s), false);
                                    return 1;
                                })
                                // Set it down two blocks in front of you.
                                .then(Commands.literal("build")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            net.minecraft.server.level.ServerLevel ow =
                                                    c.getSource().getServer().overworld();
                                            // The Device goes two blocks ahead along the player's
                                            // horizontal facing. The position forceBuild returns
                                            // is what gets reported, which may differ from the one
                                            // asked for.
                                            net.minecraft.core.BlockPos at =
                                                    net.zensalio.event.DeviceEvents.forceBuild(ow,
                                                        player.blockPosition()
                                                                .relative(player.getDirection(), 2));
                                            c.getSource().sendSuccess(() -> Component.literal(
                                                            "The Rosemont Device, wired and set"
                                                                    + " down at " + at.toShortString()
                                                                    + "."),
                                                    true);
                                            return 1;
                                        }))
                                // Release it now
                                .then(Commands.literal("release")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            // releaseNow gets the Overworld and the player; its
                                            // boolean decides the broadcast message.
                                            boolean ok = net.zensalio.event.DeviceEvents
                                                    .releaseNow(c.getSource().getServer().overworld(),
                                                            player);
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "The Bloom turns to look at you."
                                                            : "It can't: the Bloom isn't risen,"
                                                                    + " or he's out already."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                // Where it is
                                .then(Commands.literal("state")
                                        .executes(c -> {
                                            // Read-only, so the message isn't broadcast.
                                            String s = net.zensalio.event.DeviceEvents.describe();
                                            c.getSource().sendSuccess(() -> Component.literal(s), false);
                                            return 1;
                                        })))
                        // The launch: each step can be run by hand
                        .then(Commands.literal("launch")
                                .executes(c -> {
                                    // The launch status is LaunchEvents' describe text followed by
                                    // a space and then the Device's describe text.
                                    String s = net.zensalio.event.LaunchEvents.describe()
                                            + " " + net.zensalio.event.DeviceEvents.describe();
                                    c.getSource().sendSuccess(() -> Component.literal(s), false);
                                    return 1;
                                })
                                .then(Commands.literal("force")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            // forceNow gets the Overworld and the calling player;
                                            // false covers both of the reasons in the message.
                                            boolean ok = net.zensalio.event.LaunchEvents
                                                    .forceNow(c.getSource().getServer().overworld(),
                                                            player);
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "Something is right behind you."
                                                            : "It can't: the Bloom isn't risen"
                                                                    + " here, or it's open already."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                // Tear the rift open, with the ledge on the other side
                                .then(Commands.literal("open")
                                        .executes(c -> {
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            // Opening the rift needs both the Overworld and the
                                            // Bloom's own level from BloomEvents.level, as well as
                                            // the player.
                                            boolean ok = net.zensalio.event.LaunchEvents.openNow(
                                                    c.getSource().getServer().overworld(),
                                                    net.zensalio.event.BloomEvents.level(
                                                            c.getSource().getServer()), player);
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "Torn open: the rift, and the ledge"
                                                                    + " on the other side."
                                                            : "It can't: the Bloom isn't risen"
                                                                    + " here, or it's open already."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                // Put the Device on the launch mark
                                .then(Commands.literal("mark")
                                        .executes(c -> {
                                            // BloomEvents.level can give null when there is no
                                            // such level yet. The check keeps markNow from being
                                            // called with it, and ok also needs markNow to return
                                            // a non-null result.
                                            ServerLevel v = net.zensalio.event.BloomEvents.level(
                                                    c.getSource().getServer());
                                            boolean ok = v != null
                                                    && net.zensalio.event.LaunchEvents.markNow(v) != null;
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "The Device is on the launch mark."
                                                            : "There's no ledge yet."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                // Fire it now
                                .then(Commands.literal("fire")
                                        .executes(c -> {
                                            // Same guard as mark: fireNow is only called when the
                                            // Bloom's level exists.
                                            ServerLevel v = net.zensalio.event.BloomEvents.level(
                                                    c.getSource().getServer());
                                            boolean ok = v != null
                                                    && net.zensalio.event.LaunchEvents.fireNow(v);
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "Launched. Ten seconds."
                                                            : "It can't: no ledge, or it's gone"
                                                                    + " already."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                .then(Commands.literal("detonate")
                                        .executes(c -> {
                                            // Works on the server as a whole; false means it has
                                            // already gone off.
                                            boolean ok = net.zensalio.event.LaunchEvents
                                                    .detonateNow(c.getSource().getServer());
                                            c.getSource().sendSuccess(() -> Component.literal(ok
                                                            ? "It went off." : "It already has."),
                                                    true);
                                            return ok ? 1 : 0;
                                        }))
                                .then(Commands.literal("reset")
                                        .executes(c -> {
                                            // reset returns nothing, so this always reports
                                            // success.
                                            net.zensalio.event.LaunchEvents.reset(
                                                    c.getSource().getServer().overworld());
                                            c.getSource().sendSuccess(() -> Component.literal(
                                                            "As if none of it had happened"
                                                                    + " (the ledge stays)."),
                                                    true);
                                            return 1;
                                        })))
                        // Make the infected within 24 blocks do one of their acts
                        .then(Commands.literal("act")
                                .executes(c -> actNear(c.getSource(), -1))
                                .then(Commands.argument("what", StringArgumentType.word())
                                        .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                                .suggest(InfectedHuman.ACT_NAMES, b))
                                        .executes(c -> actNear(c.getSource(),
                                                InfectedHuman.actByName(
                                                        StringArgumentType.getString(c, "what"))))))
                        // A horde rising 48 blocks in front of you, or all of them put back
                        .then(Commands.literal("horde")
                                .executes(c -> hordeNow(c.getSource(), 0))
                                .then(Commands.literal("stop")
                                        .executes(c -> {
                                            // stopAll returns how many were put back, and that
                                            // count is only reported; the command itself always
                                            // returns 1.
                                            int n = net.zensalio.event.HordeEvents.stopAll(
                                                    c.getSource().getServer().overworld());
                                            c.getSource().sendSuccess(() -> Component.literal(
                                                            n + " of them sank back into the"
                                                                    + " ground."),
                                                    true);
                                            return 1;
                                        }))
                                .then(Commands.argument("size", IntegerArgumentType.integer(1, 40))
                                        .executes(c -> hordeNow(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "size")))))
                        // A nest twenty blocks ahead
                        .then(Commands.literal("nest")
                                .executes(c -> {
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    // The number formAhead returns is shown as the nest's number
                                    // in the message.
                                    int n = net.zensalio.event.NestEvents.formAhead(player, 20);
                                    c.getSource().sendSuccess(() -> Component.literal(
                                            "Nest " + n + ": twenty blocks ahead. She's"
                                                    + " asleep - for now."), true);
                                    return 1;
                                }))
                        // Your own likeness, as the Flesh would have you
                        .then(Commands.literal("self")
                                .executes(c -> {
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    // A non-null likeness means it was placed. The command returns
                                    // 1 or 0 to match.
                                    boolean ok = net.zensalio.entity.InfectedSelf
                                            .likeness(player.level(), player) != null;
                                    c.getSource().sendSuccess(() -> Component.literal(ok
                                                    ? "You, as the Flesh would have you (it"
                                                            + " drops nothing).": "It couldn't"
                                                            + " get up here."),
                                            true);
                                    return ok ? 1 : 0;
                                }))
                        // Set your Sapromyiophilous tier (0 takes it off)
                        .then(Commands.literal("sapro")
                                .then(Commands.argument("tier",
                                                com.mojang.brigadier.arguments.IntegerArgumentType
                                                        .integer(0, 3))
                                        .executes(c -> {
                                            // Needs a player, since the tier is set on the caller.
                                            ServerPlayer player =
                                                    c.getSource().getPlayerOrException();
                                            // The parser limits the tier to 0 through 3. It is
                                            // also the command's result, so tier 0 gives a result
                                            // of 0 even though it succeeded.
                                            int tier = com.mojang.brigadier.arguments
                                                    .IntegerArgumentType.getInteger(c, "tier");
                                            net.zensalio.event.BloomTurning.set(player, tier);
                                            // The message follows the tier: 0 gives "The flies are
                                            // off you.", 1 gives "Sapromyiophilous I.", 2 gives
                                            // "Sapromyiophilous II.", and 3 gives the longer text
                                            // about laying.
                                            c.getSource().sendSuccess(() -> Component.literal(
                                                            tier == 0 ? "The flies are off you."
                                                                    : tier < 3 ? "Sapromyiophilous "
                                                                                    + (tier == 1
                                                                                            ? "I" : "II")
                                                                                    + "."
                                                                            : "Sapromyiophilous III:"
                                                                                    + " they have laid"
                                                                                    + " in you (survival"
                                                                                    + " only)."),
                                                    true);
                                            return tier;
                                        })))
                        // Start every infected within 32 blocks mutating, where it can
                        .then(Commands.literal("mutate")
                                .executes(c -> {
                                    // Needs a player, whose box and level pick the infected to
                                    // change.
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    net.minecraft.server.level.ServerLevel lvl = player.level();
                                    int n = 0;
                                    // Only living infected within 32 blocks of the player's
                                    // bounding box are asked, and each one whose beginMutating
                                    // returns true is counted.
                                    for (InfectedHuman e : lvl.getEntitiesOfClass(
                                            InfectedHuman.class,
                                            player.getBoundingBox().inflate(32), e -> e.isAlive()))
                                        if (e.beginMutating(lvl)) n++;
                                    // Copied into a variable that is never reassigned, because the
                                    // message lambda can't capture n, which changes in the loop.
                                    int count = n;
                                    c.getSource().sendSuccess(() -> Component.literal(count == 0
                                            ? "None of them near you can change."
                                                    : count + " of them are changing."),
                                            true);
                                    return count;
                                }))
                        // The Flesh's heart and front, the stage where you stand, and
                        // your load
                        .then(Commands.literal("state")
                                .executes(c -> {
                                    // Read-only; the player is needed for the stage and the load.
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    net.minecraft.server.level.ServerLevel ow =
                                            c.getSource().getServer().overworld();
                                    // Asleep gives a short line. When awake, the line reads the
                                    // heart, the front as a whole number of blocks, the stage at
                                    // the player's block, and the player's load. heart() is only
                                    // called in the awake branch.
                                    String s = !net.zensalio.event.FleshSpread.awake()
                                            ? "It is asleep."
                                            : "Awake. Heart " + net.zensalio.event
                                                    .FleshSpread.heart().toShortString()
                                                    + ", front " + (int) net.zensalio.event
                                                    .FleshSpread.front(ow) + " blocks, here stage "
                                                    + net.zensalio.event.FleshSpread.stageAt(ow,
                                                            player.blockPosition())
                                                    + ", your load "
                                                    + net.zensalio.event.FleshInfection
                                                            .load(player) + ".";
                                    c.getSource().sendSuccess(() -> Component.literal(s),
                                            false);
                                    return 1;
                                }))));
    }

    /**
     * Marks each target as promised and test-marked, so their next sleep skips the dice and a
     * creative target passes too. Nothing is started here: a target who is already asleep is
     * picked up by the tick handler within ten ticks, and the others when they lie down. Returns
     * the number of targets, which is the command's result.
     */
    private static int send(CommandSourceStack source,
                            Collection<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            // The same two marks tryStart and the tick handler take off again, so each use of the
            // command counts for one sleep.
            PROMISED.add(player.getUUID());
            TEST.add(player.getUUID());   // lets a creative player have it too
            // The name is read once into a local so the message lambda can use it.
            String name = player.getName().getString();
            source.sendSuccess(() -> Component.literal(player.isSleeping()
                    ? "Something is under " + name + "'s bed."
                    : "Something will be under " + name
                            + "'s bed the next time they lie down."), true);
        }
        return players.size();
    }

    /**
     * Puts the saved sleeping percentage back and sets the saved value to -1, which both holdNight
     * and the tick handler read as no hold. heldUntil goes back to -1 either way, so a fresh
     * holdNight call starts over.
     */
    private static void restore(net.minecraft.server.MinecraftServer server) {
        int was = HauntState.getSleepRestore();
        if (was >= 0) {
            server.getGameRules().set(GameRules.PLAYERS_SLEEPING_PERCENTAGE, was,
                    server);
            HauntState.setSleepRestore(-1);
        }
        heldUntil = -1;
    }

    /**
     * A size of 0 comes from the bare horde form, and the size argument limits the value to 1
     * through 40. The size is handed to HordeEvents.test as it is.
     */
    private static int hordeNow(CommandSourceStack source, int size)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Only the Overworld itself is accepted; the horde is always raised there.
        if (player.level() != source.getServer().overworld()) {
            source.sendFailure(Component.literal("Only in the Overworld."));
            return 0;
        }
        // A null Bellwether is read as there being no open ground 48 blocks ahead to rise from.
        Bellwether b = net.zensalio.event.HordeEvents.test(
                source.getServer().overworld(), player, size);
        if (b == null) {
            source.sendFailure(Component.literal("There's no open ground 48 blocks in"
                    + " front of you for it to get up out of."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("A horde is getting up 48 blocks in"
                + " front of you. Listen for the bell."), true);
        return 1;
    }

    /**
     * An act of 0 is taken as a name actByName didn't know, and is answered with the list of
     * names. The bare act form passes -1, which goes through to forceAct like any other value.
     */
    private static int actNear(CommandSourceStack src, int act) {
        if (act == 0) {
            src.sendFailure(Component.literal("That isn't one of theirs: "
                    + String.join(", ", InfectedHuman.ACT_NAMES)));
            return 0;
        }
        net.minecraft.server.level.ServerLevel level = src.getLevel();
        int n = 0;
        // The box is the block holding the source position grown by 24 in every direction, a
        // 49-block cube, and only living infected in it are asked.
        for (InfectedHuman h : level.getEntitiesOfClass(InfectedHuman.class,
                new AABB(BlockPos.containing(src.getPosition())).inflate(24),
                e -> e.isAlive())) {
            if (h.forceAct(level, act)) n++;
        }
        // Copied into a variable that is never reassigned so that the message lambda can read the
        // count.
        int done = n;
        src.sendSuccess(() -> Component.literal(done == 0
                ? "None of them near you can (none within 24 blocks, or they're busy)."
                : done + " of them."), true);
        // The number of infected that took the act is the command's result, so none near, or all
        // of them busy, gives 0.
        return done;
    }
}
