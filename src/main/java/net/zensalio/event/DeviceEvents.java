/*
 * Runs the life of one device and the boss fight it starts, keeping lasting progress in HauntState
 * and short-lived counters in static fields. The stored state number moves through wire and made
 * (PLACED, with a HOME position), pickUp and issue (CARRIED, with a fresh random token written
 * both to saved state and to the item), then placed, setDownDevices or lostCheck (PLACED again).
 * tick, called once per server tick with the tick count, drives carrier truces, approach effects,
 * placedNear and the timers releaseT, ringT and witherT; each timer runs its step method once per
 * tick until it is set back to -1. rebornDied ends a fight and either starts the countdown that
 * againTick runs or records the final death. The static fields outlive a single world, so
 * serverStarted resets nearly all of them and belongs before the first tick of each server.
 */
package net.zensalio.event;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.DeviceBlocks;
import net.zensalio.block.LabBlocks;
import net.zensalio.block.ShelterBlocks;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.GardenKin;
import net.zensalio.entity.GardenerReborn;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.Infected;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.Rootling;
import net.zensalio.item.RosemontDeviceItem;

/**
 * The Device: wired at the cradle, lifted to carry it, and set down
 * or carried to the Bloom to call out the Gardener, Reborn.
 *
 * While you carry it, the Infected leave you alone unless provoked.
 *
 * Only one tagged stack counts as the real device; an untagged
 * lookalike does not move its state.
 */
public final class DeviceEvents {
    /**
     * Holds only static members and state, so no instance is ever made.
     */
    private DeviceEvents() {}

    // Moments and stored keys.
    public static final String BUILT = "device.built";
    /**
     * Recorded at release tick 100 only when spit returns a boss; fightOn is true while this is
     * set and REBORN_DEAD is not.
     */
    public static final String REBORN = "gardener.reborn";     // the fight has opened
    /**
     * Recorded by rebornDied only on a death after ONCE; once set, approach and placedNear return
     * at their first check.
     */
    public static final String REBORN_DEAD = "gardener.reborn.dead"; // he cannot come back
    /**
     * Recorded by crackRing; while set, inGap also honours the three stored gap angles and
     * arenaTick feeds Infected in through them. The first death and retrofit both clear it.
     */
    static final String CRACKED = "gardener.reborn.cracked";

    // The first death is not the last: the Bloom grows him back once.
    public static final String ONCE = "gardener.reborn.once";
    /**
     * While set and REBORN is not, tick runs againTick, and placedNear will not start a release; a
     * successful second spit forgets it.
     */
    static final String AGAIN = "gardener.reborn.again";
    /** Ticks before he can come back. */
    private static final int AGAIN_AFTER = 20 * 22;

    /**
     * Holds one of NONE to SPENT; a missing value reads as NONE through state().
     */
    private static final String STATE = "device.state";
    /**
     * Holds the token of the one live stack; issue replaces it and lostCheck overwrites it, so a
     * stack carrying an earlier token stops matching in real().
     */
    private static final String TOKEN_KEY = "device.token";
    /**
     * Saved-state key for the position the device was last set down or built at.
     */
    private static final String HOME = "rosemont_device";
    /**
     * Saved-state key for the arena centre, written by startRelease and releaseNow.
     */
    private static final String ARENA = "reborn_arena";

    /**
     * Key of the long stored inside the item's custom data.
     */
    private static final String TOKEN = "zensalio_device";

    // State machine. Stored as a number: 0 nowhere, 1 home (built,
    // set down), 2 carried, 3 on a mark, 4 launched, 5 gone off.
    public static final int NONE = 0;
    /**
     * Set by made, placed, setDownDevices, lostCheck and forceBuild; placedNear and againTick only
     * act on a device in this state.
     */
    public static final int PLACED = 1;
    /**
     * Set only by issue, which runs when the HOME device is lifted while PLACED.
     */
    public static final int CARRIED = 2;
    /**
     * In this class only trackerTitle and describe read it.
     */
    public static final int MARKED = 3;
    /**
     * In this class only describe reads it.
     */
    public static final int LAUNCHED = 4;
    /** The device has gone off. */
    public static final int SPENT = 5;

    /** Ticks to wire it (5 seconds). */
    public static final int WIRE_TICKS = 100;
    /** Ticks to lift it. */
    public static final int PICK_TICKS = 30;

    /** Beyond this distance from the Bloom, carrying it does nothing there. */
    public static final double APPROACH_R = 200;
    /** Close enough for the Bloom to give him up. */
    public static final double RELEASE_R = 32;
    /** Set down this close to the Bloom, the device starts the fight. */
    public static final double PLACED_R = 48;
    /** The radius of the ring the fight is held in. */
    public static final double ARENA_R = 48;
    /** Height of the thorn ring, in layers. */
    public static final int RING_H = 6;
    /**
     * ringTick adds a layer every 7 ticks: layers 1 to 6 at ring ticks 0, 7, 14, 21, 28 and 35,
     * and at tick 42 the layer would be 7, so ringT goes back to -1.
     */
    private static final int RING_RISE_EVERY = 7;

    /**
     * releaseTick spits him at 100, starts the ring at 110 and ends the release once its tick
     * reaches this value.
     */
    private static final int RELEASE_TICKS = 240;
    /**
     * Length of one play in ticks; the next play is scheduled this plus 1200 game ticks after the
     * start.
     */
    private static final int APPROACH_MUSIC_LENGTH = 150 * 20;

    // Per-player progress; a gap of more than 10 ticks starts it over.
    private static final Map<UUID, int[]> WIRING = new HashMap<>();      // progress, last tick, position hash
    /**
     * Same layout as WIRING, counted toward PICK_TICKS instead.
     */
    private static final Map<UUID, int[]> LIFTING = new HashMap<>();
    /**
     * UUID to the last server tick a carried or issue call touched the player; carrying() accepts
     * 25 ticks of age and tick drops entries older than 40.
     */
    private static final Map<UUID, Integer> CARRIERS = new HashMap<>();

    /** entity id -> game tick its spare runs out. */
    private static final Map<Integer, Integer> PROVOKED = new HashMap<>();

    /**
     * Per player, the server tick at which the next tendril burst is due.
     */
    private static final Map<UUID, Integer> NEXT_TENDRIL = new HashMap<>();
    /**
     * Per player, the game time from which approach music may start again; an entry also marks the
     * music as playing, so stopApproachMusic sends a stop only when one exists.
     */
    private static final Map<UUID, Long> APPROACH_MUSIC = new HashMap<>();

    /**
     * Consecutive lostCheck runs, one every 600 ticks, that found no real stack anywhere; two in a
     * row put the device back home.
     */
    private static int missing;
    /**
     * One countdown shared by every carrier: approach decrements it once per call per carrier
     * within 150 blocks, so two carriers run it down twice as fast. serverStarted does not reset
     * it.
     */
    private static int nextRootlings = 400;

    // Release, ring and arena state
    private static int releaseT = -1;
    /**
     * -1 while idle; otherwise the tick count ringTick has reached.
     */
    private static int ringT = -1;
    /**
     * -1 while idle; otherwise the tick count witherTick has reached.
     */
    private static int witherT = -1;
    /**
     * Counts consecutive arenaTick calls with no player inside the ring; someoneInside counts the
     * opposite and each resets the other.
     */
    private static int noOneInside;
    private static int someoneInside;
    /**
     * Radians of the one open gate measured from the arena centre; NaN means no gate is open.
     */
    private static double gateAngle = Double.NaN;

    /** Checks in a row that found no boss in the arena. */
    private static int lostBoss;

    /** find the bloom without scanning for it every tick. */
    private static int bloomId = -1;

    /** ticks counted toward his coming back. */
    private static int againT = -1;

    /** Whether older saves have been checked for a first death yet. */
    private static boolean retrofitted;

    /** Arena blocks that were there when the ring rose. Anything not
     *  in this set, not thorn, and not the device, was built since. */
    private static LongOpenHashSet arenaSnapshot;

    /**
     * Static state survives from one server to the next in the same process, so each map, timer
     * and cache is cleared here; saved state in HauntState is left as it is, and clearing
     * retrofitted makes retrofit run again.
     */
    public static void serverStarted() {
        WIRING.clear();
        LIFTING.clear();
        CARRIERS.clear();
        PROVOKED.clear();
        NEXT_TENDRIL.clear();
        APPROACH_MUSIC.clear();
        missing = 0;
        releaseT = ringT = witherT = -1;
        noOneInside = someoneInside = 0;
        gateAngle = Double.NaN;
        lostBoss = 0;
        bloomId = -1;
        arenaSnapshot = null;
        againT = -1;
        retrofitted = false;
    }

    /** The second fight, and everything that makes it a second one. */
    public static boolean secondFight() {
        // ONCE is recorded on the first death and is never forgotten in this class, so this stays
        // true from then on.
        return HauntState.hasMoment(ONCE);
    }

    /** A save from before the second fight existed may already have him dead. */
    private static void retrofit() {
        // Set before the check so the retrofit runs once per server start whether or not the save
        // needs it.
        retrofitted = true;
        // Dead once and the launch not forced: give him back for the
        // second fight.
        if (HauntState.hasMoment(REBORN_DEAD) && !HauntState.hasMoment(ONCE)
                && !LaunchEvents.forced()) {
            // Turns a save with REBORN_DEAD but no ONCE into the between-fights state: the
            // first-death moments are added and the death and fight flags removed.
            HauntState.moment(ONCE);
            HauntState.moment(AGAIN);
            HauntState.forget(REBORN_DEAD);
            HauntState.forget(REBORN);
            HauntState.forget(CRACKED);
            // Starting at AGAIN_AFTER rather than 0 makes againTick skip the count and treat his
            // return as already due.
            againT = AGAIN_AFTER;
            ZensaLio.LOGGER.info(
                    "Static Hollow: the Gardener, Reborn, has only died once " +
                    "- the Bloom will give him back again");
        }
    }

    // --- state ------------------------------------------------------

    public static int state() {
        // The number comes back as a Long and is null before the first setState.
        Long v = HauntState.getNumber(STATE);
        return v == null ? NONE : v.intValue();
    }

    static void setState(int s) {
        // No range check: any int is stored and state() returns it as given.
        HauntState.setNumber(STATE, s);
    }

    /** Where the device was last set down. */
    public static BlockPos home() {
        // Null until a device has been built, set down or forced.
        return HauntState.getBuilt(HOME);
    }

    public static boolean built() {
        return HauntState.hasMoment(BUILT);
    }

    /** The Gardener has been called back and not yet put down. */
    public static boolean fightOn() {
        // Stays false before the first release and after the final death; between the two fights
        // REBORN is forgotten, so it is false there too.
        return HauntState.hasMoment(REBORN) && !HauntState.hasMoment(REBORN_DEAD);
    }

    /** The centre of the ring the fight is held in. */
    @Nullable
    public static BlockPos arena() {
        // Null until a release has begun.
        return HauntState.getBuilt(ARENA);
    }

    // --- building ----------------------------------------------------

    public static void wire(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer p) {
        // Progress is measured in server ticks, so elapsed time between calls counts, not the
        // number of calls.
        int now = level.getServer().getTickCount();
        int[] w = WIRING.get(p.getUUID());
        // A stored entry is dropped and restarted at zero when there is none, when more than 10
        // ticks passed since the last call, or when the block hash differs; for example a call at
        // tick 112 after one at tick 100 starts over.
        if (w == null || now - w[1] > 10 || w[2] != pos.hashCode()) {
            w = new int[]{0, now, pos.hashCode()};
            WIRING.put(p.getUUID(), w);
            // A sound each time the wiring starts fresh.
            level.playSound(null, pos, ModRegistry.DEVICE_WIRE.get(),
                    SoundSource.BLOCKS, 1f, 1f);
        }
        // Adds the ticks since the previous call; on a fresh entry this adds 0, so with one call
        // per tick progress reaches WIRE_TICKS 100 ticks after the first call.
        w[0] += now - w[1];
        w[1] = now;

        // Progress 55 gives 55 * 10 / 100 = 5 filled bars and 5 empty; the cap keeps overshoot at
        // 10 bars.
        int bars = Math.min(10, w[0] * 10 / WIRE_TICKS);
        p.sendOverlayMessage(Component.translatable(
                "message.zensalio.device_wiring",
                "▮".repeat(bars) + "▯".repeat(10 - bars)
        ).withStyle(ChatFormatting.AQUA));
        // Re-strike every ~20 ticks of progress.
        if (w[0] % 20 < 5 && w[0] > 0) {
            // With one call per tick this fires for progress 20 to 24, 40 to 44 and so on, with
            // pitch varied between 0.9 and 1.2.
            level.playSound(null, pos, ModRegistry.DEVICE_WIRE.get(),
                    SoundSource.BLOCKS, 0.8f,
                    0.9f + level.getRandom().nextFloat() * 0.3f);
        }
        // Sparks on about half the calls.
        if (level.getRandom().nextInt(2) == 0) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                    3, 0.35, 0.1, 0.25, 0.05);
        }
        // Nothing below runs until the full 100 ticks are reached.
        if (w[0] < WIRE_TICKS) return;

        // Removing the entry first means a later use of the same block starts a new count.
        WIRING.remove(p.getUUID());
        // The cradle's facing carries over to the finished device.
        made(level, pos, state.getValue(LabBlocks.FACING));
    }

    /** The moment the device is finished, callable on its own. */
    public static void made(ServerLevel level, BlockPos pos, Direction facing) {
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, ModRegistry.ROSEMONT_DEVICE.get().defaultBlockState()
                .setValue(LabBlocks.FACING, facing), 3);
        level.playSound(null, pos, ModRegistry.DEVICE_ARM.get(),
                SoundSource.BLOCKS, 1.8f, 1f);
        level.sendParticles(new DustParticleOptions(0xD8F4FF, 1.4f),
                pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                30, 0.4, 0.3, 0.4, 0);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFD8F4FF),
                pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 1, 0, 0, 0, 0);

        // Only the first build, or a build while the state reads NONE, sets PLACED and HOME;
        // otherwise the effects play but the state and home stay as they were, so a second device
        // made while one is carried leaves the state CARRIED.
        if (!built() || state() == NONE) {
            setState(PLACED);
            HauntState.setBuilt(HOME, pos.immutable());
            // The three lines are scheduled only when moment returns true, at 30, 110 and 200
            // ticks, to the players within 48 blocks captured at this moment.
            if (HauntState.moment(BUILT)) {
                List<ServerPlayer> who = DeviceEvents.nearPlayers(level, pos, 48);
                var server = level.getServer();
                Act2Events.later(server, 30,
                        () -> Act2Events.say(who, "that's it. that's a bomb."));
                Act2Events.later(server, 110, () -> Act2Events.say(who,
                        "the flesh knows what it's for. it'll let you through " +
                        "while you carry it."));
                Act2Events.later(server, 200, () -> Act2Events.say(who,
                        "take it to the bloom. to what's left of the glass house."));
            }
        }
    }

    public static void placed(ServerLevel level, BlockPos pos, ItemStack stack,
                              @Nullable LivingEntity by) {
        // The sound plays for every device set down, real or not.
        level.playSound(null, pos, ModRegistry.DEVICE_SET.get(),
                SoundSource.BLOCKS, 1.4f, 1f);
        // Only the live one comes down as home: the spare sounds the
        // same and does nothing, which is the point of the tag.
        if (real(stack) && state() == CARRIED) {
            // Only the live tagged stack while CARRIED moves home; removing the carrier makes
            // carrying() false at once instead of after 25 ticks.
            setState(PLACED);
            HauntState.setBuilt(HOME, pos.immutable());
            if (by != null) CARRIERS.remove(by.getUUID());
        } else if (by instanceof Player pl && pl.isCreative()
                && built() && (state() == PLACED || state() == NONE
                || state() == CARRIED)) {
            // In creative, any device set down becomes home.
            setState(PLACED);
            // The creative branch accepts any device stack, tagged or not, but only once built and
            // while the state is PLACED, NONE or CARRIED.
            HauntState.setBuilt(HOME, pos.immutable());
            CARRIERS.remove(pl.getUUID());
        }
    }

    // --- carrying -----------------------------------------------------

    public static void pickUp(ServerLevel level, BlockPos pos, BlockState state,
                              ServerPlayer p) {
        // While the fight is on, no device within ARENA_R + 8 blocks horizontally of the arena
        // centre can be lifted.
        if (fightOn() && nearArena(pos, 8)) {
            p.sendOverlayMessage(Component.translatable(
                    "message.zensalio.device_not_now")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }
        // Same progress rules as wire: restart on a gap over 10 ticks or another block, progress
        // counted in elapsed ticks.
        int now = level.getServer().getTickCount();
        int[] l = LIFTING.get(p.getUUID());
        if (l == null || now - l[1] > 10 || l[2] != pos.hashCode()) {
            l = new int[]{0, now, pos.hashCode()};
            LIFTING.put(p.getUUID(), l);
        }
        l[0] += now - l[1];
        l[1] = now;
        // Progress 15 of 30 gives 15 * 10 / 30 = 5 bars.
        int bars = Math.min(10, l[0] * 10 / PICK_TICKS);
        p.sendOverlayMessage(Component.translatable(
                "message.zensalio.device_lifting",
                "▮".repeat(bars) + "▯".repeat(10 - bars)
        ).withStyle(ChatFormatting.AQUA));
        if (l[0] < PICK_TICKS) return;

        // Dropped before the item is made, so the next lift starts from zero.
        LIFTING.remove(p.getUUID());
        // Only the block at HOME while PLACED yields the tagged live stack and moves the state to
        // CARRIED; any other device block comes back as a plain untagged item and the state is
        // untouched.
        boolean theOne = pos.equals(HauntState.getBuilt(HOME)) && state() == PLACED;
        ItemStack stack = theOne ? issue(p) : new ItemStack(ModRegistry.ROSEMONT_DEVICE_ITEM.get());
        // The block goes before the item is given, so only one of the two exists afterwards.
        level.removeBlock(pos, false);
        p.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
        level.playSound(null, pos, ModRegistry.DEVICE_PICKUP.get(),
                SoundSource.BLOCKS, 1.4f, 1f);
    }

    private static ItemStack issue(ServerPlayer to) {
        // OR with 1 makes the token odd, so it is never zero.
        long token = new Random().nextLong() | 1L;
        // Overwrites the previous token, so any earlier tagged stack stops counting as real.
        HauntState.setNumber(TOKEN_KEY, token);
        setState(CARRIED);
        ItemStack stack = new ItemStack(ModRegistry.ROSEMONT_DEVICE_ITEM.get());
        CompoundTag tag = new CompoundTag();
        tag.putLong(TOKEN, token);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The new carrier counts as carrying from this tick, before the first carried call.
        CARRIERS.put(to.getUUID(), to.level().getServer().getTickCount());
        // A fresh issue restarts the lost-device count.
        missing = 0;
        return stack;
    }

    /** Is this the one bomb that exists, or a sandwich in a bomb's case? */
    private static boolean real(ItemStack stack) {
        // Only the device item can be real, whatever its data.
        if (!(stack.getItem() instanceof RosemontDeviceItem)) return false;
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        Long token = HauntState.getNumber(TOKEN_KEY);
        // The stored long must equal the current token; a stack without custom data or without a
        // stored token is never real.
        return d != null && token != null
                && d.copyTag().getLongOr(TOKEN, 0) == token;
    }

    /** A tagged stack that is no longer the live bomb is not current. */
    public static boolean current(ItemStack stack) {
        // Untagged stacks are always current; a tagged one is current only while it holds the live
        // token and the state is CARRIED, so after lostCheck puts the device back, an old tagged
        // stack is not.
        var d = stack.get(DataComponents.CUSTOM_DATA);
        if (d == null || d.copyTag().getLongOr(TOKEN, 0) == 0) return true;
        return real(stack) && state() == CARRIED;
    }

    public static void carried(ServerLevel level, LivingEntity carrier, ItemStack stack) {
        // The carrier's tick refreshes on every call, whatever stack is passed in.
        int now = level.getServer().getTickCount();
        CARRIERS.put(carrier.getUUID(), now);
        if (carrier instanceof ServerPlayer p) {
            // Too heavy to fly with.
            ShelterEvents.bulky(p);
            // Fall flying is stopped on each call, so the player cannot glide while holding it.
            if (p.isFallFlying()) {
                p.stopFallFlying();
                p.sendOverlayMessage(Component.translatable(
                        "message.zensalio.device_heavy")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
        }
        // The work below runs once every 20 ticks of the carrier's own tick count.
        if (carrier.tickCount % 20 != 0) return;

        // 45 ticks of Slowness II renewed every 20 ticks never lapses while the call continues;
        // the flags make it ambient and hide its particles.
        carrier.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 45, 1, true, false, true));

        // The real device being carried is not lost.
        if (real(stack)) missing = 0;
    }

    public static boolean carrying(LivingEntity e) {
        // A carrier counts for 25 server ticks after its last refresh; without a server it never
        // counts.
        Integer t = CARRIERS.get(e.getUUID());
        return t != null && e.level().getServer() != null
                && e.level().getServer().getTickCount() - t <= 25;
    }

    // --- the flesh's manners -------------------------------------------

    /** The Infected spare the carrier unless provoked. */
    public static boolean spares(Entity attacker, @Nullable LivingEntity target) {
        // Only Infected attackers spare anyone, and only a target that is carrying.
        if (!(attacker instanceof Infected)) return false;
        if (target == null || !carrying(target)) return false;
        // Spares unless a provocation is on record that has not yet expired; an expiry equal to
        // the current tick still counts as provoked.
        Integer until = PROVOKED.get(attacker.getId());
        return until == null || attacker.level().getServer() == null
                || until < attacker.level().getServer().getTickCount();
    }

    /** You hit the city. The city hits back. */
    public static void provoke(Entity hurt, @Nullable LivingEntity by) {
        // Only hits on the server from a carrying attacker provoke.
        if (!(hurt.level() instanceof ServerLevel level) || by == null || !carrying(by)) return;
        // Provocation lasts 15 seconds, 300 ticks, from now.
        int until = level.getServer().getTickCount() + 15 * 20;
        // Keyed by entity id, so it follows the entity only while its id stays the same.
        PROVOKED.put(hurt.getId(), until);
        // The Infected nearby are provoked too.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                hurt.getBoundingBox().inflate(8),
                candidate -> candidate instanceof Infected)) {
            PROVOKED.put(e.getId(), until);
        }
    }

    /** Keep the city off you, gently, while you carry the thing that wants it. */
    private static void truce(ServerLevel level, LivingEntity carrier, int now) {
        // Called every 5 ticks per carrier; covers living Infected within 40 blocks horizontally
        // and 16 vertically.
        for (Mob m : level.getEntitiesOfClass(Mob.class,
                carrier.getBoundingBox().inflate(40, 16, 40),
                e -> e instanceof Infected && e.isAlive()))
        {
            // Provoked mobs are left to fight.
            Integer until = PROVOKED.get(m.getId());
            if (until != null && until >= now) continue;
            // A mob targeting the carrier loses its target and stops its path.
            if (m.getTarget() == carrier) {
                m.setTarget(null);
                m.getNavigation().stop();
            }
            // Only mobs within 14 blocks and with no other target watch the carrier; the rest are
            // left alone.
            double d = m.distanceTo(carrier);
            if (d >= 14 || m.getTarget() != null) continue;
            m.getLookControl().setLookAt(carrier, 30, 30);
            // Too close: step four blocks away.
            if (d < 4.5 && m.getNavigation().isDone()) {
                // The push is horizontal only; with the mob on top of the carrier the length is
                // near zero, so +x is used. A mob 2 blocks east of the carrier walks to a point 4
                // blocks further east, 6 away.
                Vec3 away = m.position().subtract(carrier.position());
                away = new Vec3(away.x, 0, away.z);
                away = away.lengthSqr() < 0.001
                        ? new Vec3(1, 0, 0) : away.normalize();
                Vec3 to = m.position().add(away.scale(4));
                m.getNavigation().moveTo(to.x, to.y, to.z, 0.9);
            } else if (d >= 4.5 && !m.getNavigation().isDone() && now % 40 == 0) {
                // Mobs past 4.5 blocks still pathing have their path cut, at most once every 40
                // ticks.
                m.getNavigation().stop();
            }
        }
        // Expired provocations are pruned for every entity, not just those near this carrier.
        PROVOKED.values().removeIf(u -> u < now);
    }

    /** The Gardener's own kin go for the carrier. */
    private static void gardenAggro(ServerLevel level, LivingEntity carrier) {
        // Runs every 20 ticks per carrier over living GardenKin within 48 blocks horizontally and
        // 16 vertically.
        for (Mob m : level.getEntitiesOfClass(Mob.class,
                carrier.getBoundingBox().inflate(48, 16, 48),
                e -> e instanceof GardenKin && e.isAlive())) {
            // The boss keeps whatever target he has.
            if (m instanceof GardenerReborn) continue;
            // Only kin with no target are pointed at the carrier, so an existing fight is not
            // interrupted.
            if (m.getTarget() == null) m.setTarget(carrier);
        }
    }

    // --- the house's rules ----------------------------------------------

    public static void tick(MinecraftServer server, int now) {
        // Without an overworld nothing in this tick runs.
        ServerLevel ow = server.overworld();
        if (ow == null) return;

        // The device can't be put into any other container's slots; it
        // goes back to the player's inventory.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // With only the player's own inventory open there are no foreign slots to check.
            if (p.containerMenu == p.inventoryMenu) continue;
            // Every open menu is checked every tick; any slot outside the player's own inventory
            // holding a device item, real or not, is emptied and the stack handed back.
            for (Slot slot : p.containerMenu.slots) {
                if (slot.container == p.getInventory()) continue;
                if (!(slot.getItem().getItem() instanceof RosemontDeviceItem)) continue;
                // Copied before the slot is emptied, since set replaces the stack the slot held.
                ItemStack back = slot.getItem().copy();
                slot.set(ItemStack.EMPTY);
                p.getInventory().placeItemBackInInventory(back, Prediction.SERVER_ONLY);
                ReactorParts.refuse(p);
            }
        }

        // Carriers not refreshed for more than 40 ticks are dropped.
        CARRIERS.entrySet().removeIf(e -> now - e.getValue() > 40);
        // Looked up once and shared by every step in this tick.
        GreatBloom bloom = bloom(ow);

        // Only overworld players take part in truce, aggro and approach.
        for (ServerPlayer p : ow.players()) {
            // Dead and spectating players lose their approach music.
            if (!p.isAlive() || p.isSpectator()) {
                stopApproachMusic(p, now);
                continue;
            }
            // A carrier gets a truce every 5 ticks, garden aggro every 20 and approach every tick.
            if (carrying(p)) {
                if (now % 5 == 0) truce(ow, p, now);
                if (now % 20 == 0) gardenAggro(ow, p);
                approach(ow, p, bloom, now);
            } else {
                stopApproachMusic(p, now);
            }
        }

        // A device set down near the Bloom starts the fight.
        if (now % 20 == 13) placedNear(ow, bloom);

        // releaseTick runs before ringTick, so the release step at tick 110 sets ringT to 0 and
        // the first ring layer rises in that same server tick.
        if (releaseT >= 0) releaseTick(ow, bloom);
        if (ringT >= 0) ringTick(ow);
        if (witherT >= 0) witherTick(ow);
        // The arena is left alone until the release finishes.
        if (fightOn() && releaseT < 0) arenaTick(ow, now);
        // Checks for a lost device every 600 ticks, 30 seconds.
        if (now % 600 == 0) lostCheck(server);
        // Runs after the rest of the first tick following a server start.
        if (!retrofitted) retrofit();
        // Only between fights: the first death recorded AGAIN and REBORN is forgotten, and no
        // release is running.
        if (HauntState.hasMoment(AGAIN) && !HauntState.hasMoment(REBORN) && releaseT < 0) {
            againTick(ow, bloom);
        }
    }

    /** Count down to his coming back, then bring him out for a player nearby. */
    private static void againTick(ServerLevel ow, @Nullable GreatBloom bloom) {
        // Counts 440 calls from 0; a value of -1, as after a server start, skips the count and
        // treats his return as due.
        if (againT >= 0 && againT < AGAIN_AFTER) { againT++; return; }
        // Once due, the nearest player near the Bloom brings him out,
        // as long as the Bloom is in a resting phase.
        if (witherT < 0 && bloom != null && ow.getServer().getTickCount() % 20 == 0) {
            // Waits unless the Bloom reports phase 0, 4 or 8, and only tries on server ticks
            // divisible by 20.
            int ph = bloom.phase();
            if (ph != 8 && ph != 0 && ph != 4) return;
            // Picks the player nearest the Bloom among those within 56 blocks of its block
            // position.
            BlockPos c = bloom.blockPosition();
            ServerPlayer who = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : nearPlayers(ow, c, 56)) {
                double d = p.distanceToSqr(bloom);
                if (d < best) { best = d; who = p; }
            }
            if (who == null) return;
            // Kept at -1, so a later return is due at once.
            againT = -1;
            var near = nearPlayers(ow, c, 120);
            Act2Events.say(near, "here he comes.");
            // startRelease sets releaseT to 0, which stops tick from calling this method until the
            // release ends.
            startRelease(ow, bloom, who);
            // A device set down nearby draws the Bloom to it instead.
            BlockPos home = home();
            // A PLACED device within 64 blocks of the Bloom replaces the player as the Bloom's
            // target.
            if (state() == PLACED && home != null
                    && home.distSqr(c) < 64 * 64) {
                bloom.setTarget(home);
            }
            return;
        }
    }

    /** The Bloom entity, found without scanning every tick. */
    @Nullable
    public static GreatBloom bloom(ServerLevel ow) {
        // The cached id is reused only while it resolves to a living Bloom in mode 1; otherwise it
        // is cleared and a scan follows.
        if (bloomId >= 0) {
            Entity e = ow.getEntity(bloomId);
            if (e instanceof GreatBloom b && b.isAlive() && b.mode() == 1)
                return b;
            bloomId = -1;
        }
        // No garden origin or no risen Bloom means no Bloom.
        BlockPos o = GardenEvents.origin();
        if (o == null || !BloomEvents.risen()) return null;
        // The Bloom is searched for around a point 40 blocks along +z from the garden origin.
        BlockPos c = o.offset(0, 0, 40);
        // Unloaded or non-ticking chunks give null without a scan.
        if (!ow.isLoaded(c)
                || !ow.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(c)))
            return null;
        // Scans a box reaching 40 blocks each way from that point and caches the first Bloom in
        // mode 1.
        for (GreatBloom b : ow.getEntitiesOfClass(GreatBloom.class, new AABB(c).inflate(40))) {
            if (b.mode() == 1) {
                bloomId = b.getId();
                return b;
            }
        }
        return null;
    }

    /** The Bloom's platform centre, once the garden has an origin. */
    @Nullable
    private static BlockPos bloomCenter() {
        // One block above the same point bloom() scans around.
        BlockPos o = GardenEvents.origin();
        return o == null ? null : o.offset(0, 1, 40);
    }

    // --- approach --------------------------------------------------------

    private static void approach(ServerLevel ow, ServerPlayer p,
                                 @Nullable GreatBloom bloom, int now) {
        // Nothing happens before the Bloom has risen, without a garden origin, or after the final
        // death.
        BlockPos c = bloomCenter();
        if (c == null || !BloomEvents.risen() || HauntState.hasMoment(REBORN_DEAD)) return;

        // In creative, only the release is triggered.
        if (p.isCreative()) {
            // Creative carriers get only the release, within RELEASE_R horizontally of the
            // platform centre: no music, tendrils or rootlings.
            double dc = Math.hypot(p.getX() - c.getX() - 0.5, p.getZ() - c.getZ() - 0.5);
            if (!HauntState.hasMoment(REBORN) && !fightOn() && releaseT < 0
                    && dc <= RELEASE_R && bloom != null) {
                startRelease(ow, bloom, p);
            }
            return;
        }
        // Horizontal distance from the centre of the platform's block.
        double d = Math.hypot(p.getX() - c.getX() - 0.5, p.getZ() - c.getZ() - 0.5);
        // Beyond 200 blocks the music stops and nothing else happens.
        if (d > APPROACH_R) {
            stopApproachMusic(p, now);
            return;
        }

        // Approach music, started again a minute after each play ends.
        Long at = APPROACH_MUSIC.get(p.getUUID());
        // Starts music only before any fight or release, once the scheduled game time has passed.
        if (!fightOn() && releaseT < 0 && (at == null || ow.getGameTime() >= at)) {
            // A play starting at game time 10000 schedules the next for 10000 + 3000 + 1200 =
            // 14200.
            APPROACH_MUSIC.put(p.getUUID(), ow.getGameTime() + APPROACH_MUSIC_LENGTH + 1200L);
            // Stop the city music so the two don't overlap.
            RosemontEvents.stopCityMusic(p);
            // Sent only to this player, at their own position, in the records channel.
            p.connection.send(new ClientboundSoundPacket(
                    ModRegistry.MUSIC_BLOOM_APPROACH.getHolder().orElseThrow(),
                    SoundSource.RECORDS, p.getX(), p.getY(), p.getZ(),
                    0.9f, 1f, ow.getRandom().nextLong()));
        }

        // During the fight none of the approach effects run.
        if (fightOn()) return;

        // Close enough: the Bloom gives him up.
        if (!HauntState.hasMoment(REBORN) && releaseT < 0 && d <= RELEASE_R && bloom != null) {
            // Within 32 blocks, before any fight, the carrier's approach starts the release.
            startRelease(ow, bloom, p);
            return;
        }
        // While the release runs, tendrils and rootlings wait.
        if (releaseT >= 0) return;

        // Now and then tendrils burst from the ground at the carrier's feet.
        RandomSource r = ow.getRandom();
        // With no entry yet, the first burst is scheduled 100 ticks out and stored by the branch
        // below.
        int next = NEXT_TENDRIL.getOrDefault(p.getUUID(), now + 100);
        if (now >= next) {
            // After a burst the next one comes 160 to 240 ticks later.
            NEXT_TENDRIL.put(p.getUUID(), now + 160 + r.nextInt(81));
            // The first tendril lands within one block of the carrier horizontally.
            Vec3 under = ground(ow, p.getX() + (r.nextDouble() - 0.5) * 2,
                    p.getZ() + (r.nextDouble() - 0.5) * 2, p.getY());
            if (under != null) BloomTendril.burst(ow, under, 40, null);
            // One burst in three adds a second tendril 3 to 6 blocks away at a random bearing.
            if (r.nextInt(3) == 0) {
                double a = r.nextDouble() * Math.PI * 2, rr = 3 + r.nextDouble() * 3;
                Vec3 more = ground(ow, p.getX() + Math.cos(a) * rr,
                        p.getZ() + Math.sin(a) * rr, p.getY());
                if (more != null) BloomTendril.burst(ow, more, 46, null);
            }
        } else if (!NEXT_TENDRIL.containsKey(p.getUUID())) {
            NEXT_TENDRIL.put(p.getUUID(), next);
        }

        // Rootlings come out of the garden when you are close to it.
        if (d < 150 && --nextRootlings <= 0) {
            // The shared countdown restarts at 400 to 599.
            nextRootlings = 400 + r.nextInt(200);
            // Counts rootlings within 32 blocks of the player; spawning stops once there are 6.
            int n = ow.getEntitiesOfClass(Rootling.class, p.getBoundingBox().inflate(32)).size();
            // Two attempts at most; a failed ground lookup or failed create still uses up an
            // attempt.
            for (int i = 0; i < 2 && n < 6; i++) {
                // Rootlings come up 8 to 14 blocks from the player.
                double a = r.nextDouble() * Math.PI * 2, rr = 8 + r.nextDouble() * 6;
                Vec3 g = ground(ow, p.getX() + Math.cos(a) * rr, p.getZ() + Math.sin(a) * rr, p.getY());
                if (g != null) {
                    Rootling root = ModRegistry.ROOTLING.get().create(ow, EntitySpawnReason.EVENT);
                    if (root == null) continue;
                    root.snapTo(g.x, g.y, g.z, r.nextFloat() * 360, 0);
                    ow.addFreshEntity(root);
                    // Each new rootling goes straight for the carrier.
                    root.setTarget(p);
                    ow.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.ROOTED_DIRT.defaultBlockState()),
                            g.x, g.y + 0.2, g.z, 16, 0.4, 0.2, 0.4, 0.1);
                    n++;
                }
            }
        }
    }

    private static void stopApproachMusic(ServerPlayer p, int now) {
        // Removing the entry also lets approach start the music afresh on its next call.
        if (APPROACH_MUSIC.remove(p.getUUID()) != null) {
            p.connection.send(new ClientboundStopSoundPacket(
                    ModRegistry.MUSIC_BLOOM_APPROACH.get().location(),
                    SoundSource.RECORDS));
        }
    }

    /** The surface under a point, walking down from a little above y. */
    @Nullable
    public static Vec3 ground(ServerLevel level, double x, double z, double y) {
        // Starts 4 blocks above floor(y) and checks 12 blocks downward, so the search covers
        // floor(y) + 4 down to floor(y) - 7.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(
                Mth.floor(x), Mth.floor(y) + 4, Mth.floor(z));
        for (int i = 0; i < 12; i++) {
            BlockState s = level.getBlockState(m);
            BlockState up = level.getBlockState(m.above());
            // The first sturdy-topped block with a non-solid block above wins; for y = 64.3 with
            // sturdy ground at 63 and air at 64, the result's y is 64.0.
            if (s.isFaceSturdy(level, m, Direction.UP) && !up.isSolid()) {
                return new Vec3(x, m.getY() + 1.0, z);
            }
            m.move(0, -1, 0);
        }
        return null;
    }

    /** Set down near the Bloom, the device starts the fight. */
    private static void placedNear(ServerLevel ow, @Nullable GreatBloom bloom) {
        // Acts only on a PLACED device before any fight, release or pending return, and only while
        // a Bloom was found.
        if (bloom == null || state() != PLACED || HauntState.hasMoment(REBORN)
                || HauntState.hasMoment(REBORN_DEAD) || fightOn() || releaseT >= 0
                || HauntState.hasMoment(AGAIN))
            return;
        BlockPos home = home();
        BlockPos c = bloomCenter();
        if (home == null || c == null || !BloomEvents.risen()) return;
        // The HOME block must still be a device block.
        if (!ow.getBlockState(home).is(ModRegistry.ROSEMONT_DEVICE.get())) return;
        // Horizontal distance between the device and the platform centre.
        double off = Math.hypot(home.getX() - c.getX(), home.getZ() - c.getZ());
        // Between 48 and 96 blocks out, players within 24 blocks of the device are told it is too
        // far, on calls that fall in the first 20 of each 200 game ticks.
        if (off > PLACED_R) {
            if (off < 96.0
                    && ow.getGameTime() % 200L < 20)
                for (ServerPlayer p : nearPlayers(ow, home, 24))
                    p.sendOverlayMessage(Component.translatable(
                            "message.zensalio.device_too_far")
                            .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
            return;
        }
        // The player nearest the device is the one he comes for.
        ServerPlayer who = null;
        // Among players within 72 blocks of the platform centre, the one nearest the device is
        // chosen.
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : nearPlayers(ow, c, 72)) {
            double d = p.distanceToSqr(Vec3.atCenterOf(home));
            if (d < best) { best = d; who = p; }
        }
        // With nobody near, nothing starts; the next try comes 20 ticks later.
        if (who != null) {
            startRelease(ow, bloom, who);
            // Set after startRelease, so the device replaces the player as target.
            bloom.setTarget(home); // the Bloom turns toward the device
        }
    }

    // --- the release --------------------------------------------------------

    private static void startRelease(ServerLevel ow, GreatBloom bloom, ServerPlayer carrier) {
        // When called from approach or placedNear, releaseTick runs in the same server tick with t
        // = 0.
        releaseT = 0;
        // The arena centre takes the Bloom's x and z and sits one block below the floor of its y.
        BlockPos c = bloom.blockPosition();
        // The arena is centred just under the Bloom.
        HauntState.setBuilt(ARENA, new BlockPos(c.getX(),
                Mth.floor(bloom.getY()) - 1, c.getZ()));
        bloom.setTarget(carrier.blockPosition());
        // releaseTick moves the phase on to 7 at tick 40 and 8 at tick 160.
        bloom.setPhase(6);
        // Everyone within 120 blocks of the Bloom has both musics stopped and sees the same line.
        for (ServerPlayer p : nearPlayers(ow, c, 120)) {
            stopApproachMusic(p, 0);
            RosemontEvents.stopCityMusic(p);
            p.sendOverlayMessage(Component.translatable("message.zensalio.bloom_still")
                    .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        }
    }

    private static void releaseTick(ServerLevel ow, @Nullable GreatBloom bloom) {
        // t is the value before the increment, so the first call sees 0.
        int t = releaseT++;
        BlockPos center = arena();
        // Without an arena centre the release stops.
        if (center == null) { releaseT = -1; return; }
        // Re-read every tick, so the spoken line reaches whoever is within 80 blocks at tick 60.
        var near = nearPlayers(ow, center, 80);

        if (t == 40 && bloom != null) bloom.setPhase(7);
        if (t == 60) {
            Act2Events.say(near, "it's giving him back. it doesn't want that thing anywhere near its mouth.");
        }
        if (t == 100) {
            // He leaves from 2 blocks above the mouth, or 4 above the arena centre if no Bloom was
            // found.
            Vec3 mouth = bloom != null
                    ? bloom.mouth().add(0, 2, 0)
                    : Vec3.atCenterOf(center).add(0, 4, 0);
            // He lands toward the carrier, or else the nearest player.
            LivingEntity toward = nearestCarrierOrPlayer(ow, center);
            // The direction is horizontal from the arena centre toward the chosen entity, or -z
            // when there is none; a target 30 blocks east gives (1, 0, 0) and a landing 14 blocks
            // east of the centre.
            Vec3 dir = toward != null
                    ? new Vec3(toward.getX() - center.getX() - 0.5, 0,
                        toward.getZ() - center.getZ() - 0.5)
                    : new Vec3(0, 0, -1);
            // A target right over the centre would give a zero vector, so -z is used.
            dir = dir.lengthSqr() < 0.001 ? new Vec3(0, 0, -1) : dir.normalize();
            Vec3 land = ground(ow, center.getX() + 0.5 + dir.x * 14,
                    center.getZ() + 0.5 + dir.z * 14, center.getY() + 1);
            // No ground found: 14 blocks out at one above the centre.
            if (land == null) land = Vec3.atBottomCenterOf(center.above()).add(dir.scale(14));
            // secondFight tells spit whether this is the return after his first death.
            GardenerReborn g = GardenerReborn.spit(ow, mouth, land, toward, secondFight());
            // Only a spawned boss records REBORN and ends AGAIN; if spit returns null, againTick
            // can try again after the release ends.
            if (g != null) {
                HauntState.moment(REBORN);
                HauntState.forget(AGAIN);
            }
            ow.playSound(null, mouth.x, mouth.y, mouth.z,
                    ModRegistry.RELEASE_SPAT.get(), SoundSource.HOSTILE, 8, 1);
        }
        // Devices are set down before the snapshot, so they are in it, and the ring starts at
        // once.
        if (t == 110) {
            setDownDevices(ow, center);
            snapshot(ow, center);
            ringT = 0;
        }
        // At tick 160 the Bloom moves to phase 8.
        if (t == 160 && bloom != null) bloom.setPhase(8);
        // Checked after the steps, so the release runs 241 calls, t = 0 to 240.
        if (t >= RELEASE_TICKS) releaseT = -1;
    }

    @Nullable
    private static LivingEntity nearestCarrierOrPlayer(ServerLevel ow, BlockPos center) {
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (ServerPlayer p : nearPlayers(ow, center, 60)) {
            // Carriers have 10000 taken from their squared distance, as if 100 blocks nearer: a
            // carrier 50 blocks away scores 2500 - 10000 = -7500 and beats anyone else within 60
            // blocks.
            double d = p.distanceToSqr(Vec3.atCenterOf(center)) - (carrying(p) ? 10000 : 0);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    /** Every device carried near the arena is set down beside its
     *  carrier; the real one becomes home. */
    private static void setDownDevices(ServerLevel ow, BlockPos center) {
        // Players within 52 blocks of the centre lose every device item in their inventory, real
        // or not, to a block beside them.
        for (ServerPlayer p : nearPlayers(ow, center, 52)) {
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                ItemStack s = p.getInventory().getItem(i);
                if (!(s.getItem() instanceof RosemontDeviceItem)) continue;
                // With no free spot the item stays in the slot.
                BlockPos at = freeSpot(ow, p.blockPosition(), center);
                if (at == null) continue;
                // Read before the slot is cleared, since clearing replaces the stack.
                boolean wasReal = real(s);
                p.getInventory().setItem(i, ItemStack.EMPTY);
                // The device faces back toward the player.
                Direction f = p.getDirection().getOpposite();
                ow.setBlock(at, ModRegistry.ROSEMONT_DEVICE.get().defaultBlockState()
                        .setValue(LabBlocks.FACING, f), 3);
                // Only the real stack moves the state to PLACED and HOME; a lookalike becomes a
                // plain block.
                if (wasReal) {
                    setState(PLACED);
                    HauntState.setBuilt(HOME, at.immutable());
                }
                CARRIERS.remove(p.getUUID());
                ow.playSound(null, at, ModRegistry.DEVICE_SET.get(),
                        SoundSource.BLOCKS, 1.4f, 0.9f);
                p.sendOverlayMessage(Component.translatable(
                        "message.zensalio.device_set_down")
                        .withStyle(ChatFormatting.AQUA));
            }
        }
    }

    @Nullable
    private static BlockPos freeSpot(ServerLevel ow, BlockPos near, BlockPos center) {
        // A replaceable spot on a sturdy surface, searched outward in rings.
        for (int r = 0; r <= 4; r++) {
            // Rings of square radius 0 to 4 around the player, nearest first.
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the perimeter of each square is tried, so each cell is tested once.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    // For each cell, heights from one above the player's feet down to two below.
                    for (int dy = 1; dy >= -2; dy--) {
                        BlockPos q = near.offset(dx, dy, dz);
                        // Keep it inside the ring.
                        double d = Math.hypot(q.getX() - center.getX(),
                                q.getZ() - center.getZ());
                        // Spots more than 46 blocks from the centre horizontally are skipped,
                        // keeping the device inside the ring.
                        if (d > ARENA_R - 2) continue;
                        // The first replaceable spot with a sturdy top beneath it is returned.
                        if (!ow.getBlockState(q).canBeReplaced()) continue;
                        if (ow.getBlockState(q.below())
                                .isFaceSturdy(ow, q.below(), Direction.UP))
                            return q.immutable();
                    }
                }
            }
        }
        return null;
    }

    // --- the ring ---------------------------------------------------------

    private static boolean onRing(int dx, int dz) {
        // Within 0.75 of radius 48: (48, 0) is on the ring, and (34, 34) at 48.08 is too.
        return Math.abs(Math.hypot(dx, dz) - ARENA_R) <= 0.75;
    }

    /** One column per block on the ring, with the height of its ground. */
    private static List<int[]> ringColumns(ServerLevel ow, BlockPos center) {
        List<int[]> out = new ArrayList<>();
        // A square of 49 blocks each way covers every offset onRing can accept.
        int r = (int) Math.ceil(ARENA_R + 1.0);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (!onRing(dx, dz)) continue;
                int x = center.getX() + dx, z = center.getZ() + dz;
                // Each column is scanned from 8 above the centre down 18 blocks, to 9 below.
                BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(
                        x, center.getY() + 8, z);
                for (int i = 0; i < 18; i++) {
                    BlockState s = ow.getBlockState(m);
                    // Ground is the first block that is not air, not replaceable and not thorn, so
                    // an existing wall never counts as ground; columns with no ground in range are
                    // left out.
                    if (!s.isAir() && !s.canBeReplaced()
                            && !s.is(ModRegistry.THORN_ROOT.get())) {
                        // Entries are laid out x, z, ground y.
                        out.add(new int[]{x, z, m.getY()});
                        break;
                    }
                    m.move(0, -1, 0);
                }
            }
        }
        return out;
    }

    private static double angleOf(BlockPos center, int x, int z) {
        // Radians, measured in the x-z plane from +x.
        return Math.atan2(z - center.getZ(), x - center.getX());
    }

    private static boolean inGap(BlockPos center, int x, int z) {
        // Half the gap's width in radians; the comparisons below convert it and the angles to
        // degrees.
        double a = angleOf(center, x, z);
        double half = 0.05416666666666667;
        // Cracked gaps are stored in whole degrees, so the column's angle is converted before
        // comparing.
        if (HauntState.hasMoment(CRACKED)) {
            for (int i = 0; i < 3; i++) {
                Long g = HauntState.getNumber("gardener.reborn.gap" + i);
                // wrapDegrees keeps the difference within -180 to 180, so angles either side of
                // the seam compare as close: 179 and -179 differ by 2.
                if (g != null && Math.abs(Mth.wrapDegrees(Math.toDegrees(a) - g))
                        < Math.toDegrees(half)) return true;
            }
        }
        // The gate angle is in radians, so the difference is taken first and then converted.
        return !Double.isNaN(gateAngle)
                && Math.abs(Mth.wrapDegrees(Math.toDegrees(a - gateAngle)))
                < Math.toDegrees(half);
    }

    private static void ringTick(ServerLevel ow) {
        // t is the value before the increment.
        int t = ringT++;
        BlockPos center = arena();
        if (center == null) { ringT = -1; return; }
        // Only every seventh tick adds a layer.
        if (t % RING_RISE_EVERY != 0) return;
        // Layer 1 at t = 0, layer 2 at t = 7 and so on.
        int layer = t / RING_RISE_EVERY + 1;
        if (layer > RING_H) { ringT = -1; return; }

        BlockState root = ModRegistry.THORN_ROOT.get().defaultBlockState();
        int k = 0;
        for (int[] col : ringColumns(ow, center)) {
            // Open gaps and an open gate stay open while the ring rises.
            if (inGap(center, col[0], col[1])) continue;
            // The layer counts from the column's ground height, so the wall follows the terrain.
            BlockPos p = new BlockPos(col[0], col[2] + layer, col[1]);
            BlockState s = ow.getBlockState(p);
            // Only air or replaceable blocks are replaced; flag 2 sends the change to clients
            // without updating neighbours.
            if (s.isAir() || s.canBeReplaced()) {
                ow.setBlock(p, root, 2);
                // Particles on every ninth placed block.
                if (k++ % 9 == 0) ow.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.ROOTED_DIRT.defaultBlockState()),
                        p.getX() + 0.5, p.getY(), p.getZ() + 0.5,
                        6, 0.4, 0.3, 0.4, 0.1);
            }
        }
        // Eight sounds spaced around the ring, so it is heard closing all round.
        for (int i = 0; i < 8; i++) {
            // Eight points 45 degrees apart; pitch rises 0.05 a layer, from 0.85 at layer 1 to 1.1
            // at layer 6.
            double a = i * Math.PI / 4;
            ow.playSound(null, center.getX() + Math.cos(a) * ARENA_R,
                    center.getY() + layer, center.getZ() + Math.sin(a) * ARENA_R,
                    ModRegistry.THORN_RING_RISE.get(), SoundSource.BLOCKS,
                    2.5f, 0.8f + layer * 0.05f);
        }
    }

    /** Regrow the wall, optionally only the gate's own columns. */
    private static void fillRing(ServerLevel ow, BlockPos center, boolean onlyGate) {
        BlockState root = ModRegistry.THORN_ROOT.get().defaultBlockState();
        // The gate is read before it is cleared, so an onlyGate fill closes it and arenaTick may
        // open a new one later.
        double gate = gateAngle;
        if (onlyGate) gateAngle = Double.NaN;
        for (int[] col : ringColumns(ow, center)) {
            // In gate mode only columns within the half-width of the old gate are filled;
            // otherwise every column not in a gap is filled.
            if (onlyGate) {
                double a = angleOf(center, col[0], col[1]);
                if (Double.isNaN(gate) || Math.abs(Mth.wrapDegrees(Math.toDegrees(a - gate)))
                        >= Math.toDegrees(0.05416666666666667)) continue;
            } else if (inGap(center, col[0], col[1])) continue;
            // Layers 1 to 6 above the column's ground.
            for (int y = 1; y <= RING_H; y++) {
                BlockPos p = new BlockPos(col[0], col[2] + y, col[1]);
                BlockState s = ow.getBlockState(p);
                if (s.isAir() || s.canBeReplaced())
                    ow.setBlock(p, root, 2);
            }
        }
    }

    /** Open a gap in the ring at the given angle. */
    private static void openRing(ServerLevel ow, BlockPos center, double angle) {
        // Columns within the half-width of the given angle lose their thorn up to layer 7, one
        // above the ring height.
        for (int[] col : ringColumns(ow, center)) {
            double a = angleOf(center, col[0], col[1]);
            if (Math.abs(Mth.wrapDegrees(Math.toDegrees(a - angle)))
                    >= Math.toDegrees(0.05416666666666667)) continue;
            for (int y = 1; y <= RING_H + 1; y++) {
                BlockPos p = new BlockPos(col[0], col[2] + y, col[1]);
                if (ow.getBlockState(p).is(ModRegistry.THORN_ROOT.get())) {
                    ow.levelEvent(2001, p, Block.getId(ow.getBlockState(p)));
                    ow.removeBlock(p, false);
                }
            }
        }
        // The sound plays at the ring's edge in the opening's direction.
        ow.playSound(null, center.getX() + Math.cos(angle) * ARENA_R, center.getY() + 2,
                center.getZ() + Math.sin(angle) * ARENA_R,
                ModRegistry.THORN_RING_WITHER.get(), SoundSource.BLOCKS, 3, 0.8f);
    }

    /**
     * The ring opens in three places at once, 120 degrees apart, at a
     * random angle that is remembered.
     */
    public static void crackRing(ServerLevel ow) {
        BlockPos center = arena();
        if (center == null) return;
        // Proceeds only when moment returns true; otherwise the ring is left as it is.
        if (!HauntState.moment(CRACKED)) return;
        // A random base from 0 to 360 degrees.
        double base = ow.getRandom().nextDouble() * 360;
        for (int i = 0; i < 3; i++) {
            // A base of 300 gives 300, 420 and 540, wrapped to -60, 60 and 180.
            double deg = Mth.wrapDegrees(base + i * 120);
            // The rounded value is both stored and used for the opening, so inGap lines up with
            // the hole that was cut.
            HauntState.setNumber("gardener.reborn.gap" + i, Math.round(deg));
            openRing(ow, center, Math.toRadians(Math.round(deg)));
        }
        Act2Events.say(nearPlayers(ow, center, 80),
                "the roots are open. the flesh is coming in. it hates him more than it hates you.");
    }

    /** He is down. The ring withers away, top layer first. */
    private static void witherTick(ServerLevel ow) {
        // t is the value before the increment.
        int t = witherT++;
        BlockPos center = arena();
        if (center == null) { witherT = -1; return; }
        // One step every 12 ticks.
        if (t % 12 != 0) return;
        // t = 0 clears from layer 7 up, t = 12 from 6, down to layer 1 at t = 72; at t = 84 the
        // layer is 0 and the wither ends.
        int layer = RING_H + 1 - t / 12;
        if (layer < 1) { witherT = -1; return; }
        int k = 0;
        // Columns are recomputed at each step; thorn is not taken for ground, so the columns stay
        // at the terrain.
        for (int[] col : ringColumns(ow, center))
            for (int y = layer; y <= RING_H + 1; y++) {
                BlockPos p = new BlockPos(col[0], col[2] + y, col[1]);
                if (ow.getBlockState(p).is(ModRegistry.THORN_ROOT.get())) {
                    ow.removeBlock(p, false);
                    // Particles on every seventh removed block.
                    if (k++ % 7 == 0) {
                        ow.sendParticles(ModRegistry.SPORE.get(),
                                p.getX() + .5, p.getY() + .5, p.getZ() + .5,
                                4, .4, .4, .4, 0.01);
                        ow.sendParticles(new BlockParticleOption(
                                ParticleTypes.BLOCK, Blocks.ROOTED_DIRT.defaultBlockState()),
                                p.getX() + .5, p.getY() + .5, p.getZ() + .5,
                                3, .3, .3, .3, 0.05);
                    }
                }
            }
        // The eight sounds play only on the first step.
        if (t == 0) {
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                ow.playSound(null, center.getX() + Math.cos(a) * ARENA_R,
                        center.getY() + 3, center.getZ() + Math.sin(a) * ARENA_R,
                        ModRegistry.THORN_RING_WITHER.get(), SoundSource.BLOCKS, 2.5f, 0.9f);
            }
        }
    }

    // --- the box around the fight --------------------------------------

    private static void snapshot(ServerLevel ow, BlockPos center) {
        // Records every non-air block within a radius-48 disc and from 2 below to 10 above the
        // centre.
        LongOpenHashSet set = new LongOpenHashSet();
        int r = (int) ARENA_R;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                // Integer test: (48, 0) is in and (34, 34), at 2312 against 2304, is out.
                if (dx * dx + dz * dz > r * r) continue;
                for (int dy = -2; dy <= 10; dy++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    if (!ow.getBlockState(p).isAir()) set.add(p.asLong());
                }
            }
        arenaSnapshot = set;
    }

    public static boolean builtSince(ServerLevel ow, BlockPos p) {
        // Air, thorn, the device, the graft and unbreakable blocks never count as built since.
        BlockState s = ow.getBlockState(p);
        if (s.isAir() || s.is(ModRegistry.THORN_ROOT.get())
                || s.is(ModRegistry.ROSEMONT_DEVICE.get())
                || s.is(ModRegistry.BLOOM_GRAFT.get())
                || s.getDestroySpeed(ow, p) < 0) return false;
        // Without a snapshot nothing counts.
        return arenaSnapshot != null && !arenaSnapshot.contains(p.asLong());
    }

    /**
     * Horizontal distance only; height is not checked.
     */
    public static boolean nearArena(BlockPos p, double pad) {
        BlockPos c = arena();
        return c != null && Math.hypot(p.getX() - c.getX(), p.getZ() - c.getZ())
                <= ARENA_R + pad;
    }

    /**
     * Inside means under 47.5 blocks horizontally from the centre of the arena block and within 24
     * blocks vertically.
     */
    public static boolean insideArena(Entity e) {
        BlockPos c = arena();
        return c != null && Math.hypot(e.getX() - c.getX() - 0.5,
                e.getZ() - c.getZ() - 0.5) < ARENA_R - 0.5
                && Math.abs(e.getY() - c.getY()) < 24;
    }

    private static void arenaTick(ServerLevel ow, int now) {
        BlockPos center = arena();
        // Does nothing unless the arena chunk is loaded and ticking.
        if (center == null || !ow.isLoaded(center)
                || !ow.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(center)))
            return;
        // Taken here when absent, as after a server start, so it reflects the blocks at that
        // moment.
        if (arenaSnapshot == null) snapshot(ow, center);

        // Every ten seconds the ring mends itself, leaving its gaps open.
        if (ringT < 0 && now % 200 == 0) fillRing(ow, center, false);

        // Reaches 72 blocks horizontally and 24 vertically from the centre.
        AABB box = new AABB(center).inflate(ARENA_R + 24, 24, ARENA_R + 24);
        var bosses = ow.getEntitiesOfClass(GardenerReborn.class, box, LivingEntity::isAlive);
        // Every 100 ticks; three empty checks in a row, 300 ticks, stand a new boss 14 blocks -z
        // of the centre.
        if (now % 100 == 0) {
            if (bosses.isEmpty()) {
                // No boss found three checks running: stand him up again.
                if (++lostBoss >= 3) {
                    lostBoss = 0;
                    Vec3 at = ground(ow, center.getX() + 0.5, center.getZ() - 14.5,
                            center.getY() + 1);
                    GardenerReborn.stand(ow, at != null ? at : Vec3.atBottomCenterOf(center.above()));
                }
            } else lostBoss = 0;
        }

        // Whether anyone is inside, and the nearest survival player outside.
        boolean anyone = false;
        ServerPlayer outside = null; double od = Double.MAX_VALUE;
        // Players within 140 blocks; creative players inside still count as someone inside.
        for (ServerPlayer p : nearPlayers(ow, center, 140)) {
            // Creative players outside are never chosen for the gate.
            if (insideArena(p)) { anyone = true; continue; }
            if (p.isCreative()) continue;
            double d = p.distanceToSqr(Vec3.atCenterOf(center));
            if (d < od) { od = d; outside = p; }
        }
        // Both counters move once per arenaTick call, so 200 means 200 ticks.
        noOneInside = anyone ? 0 : noOneInside + 1;
        someoneInside = anyone ? someoneInside + 1 : 0;

        // Ten seconds with no one inside opens a gate toward the nearest
        // player outside; three seconds with someone inside closes it.
        if (noOneInside >= 200 && outside != null && Double.isNaN(gateAngle)) {
            // Opened once toward the nearest survival player outside; it stays open until someone
            // has been inside for 60 ticks.
            gateAngle = Math.atan2(outside.getZ() - center.getZ() - 0.5,
                    outside.getX() - center.getX() - 0.5);
            openRing(ow, center, gateAngle);
            outside.sendOverlayMessage(Component.translatable(
                    "message.zensalio.ring_parts")
                    .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        }
        // Equal to 60, not at least, so the gate closes once per stretch of occupancy.
        if (someoneInside == 60 && !Double.isNaN(gateAngle)) {
            fillRing(ow, center, true);
            ow.playSound(null, center.getX() + 0.5, center.getY() + 2, center.getZ() + 0.5,
                    ModRegistry.THORN_RING_RISE.get(), SoundSource.BLOCKS, 3, 0.9f);
        }

        // With several bosses in the box, the first in the returned list is used.
        GardenerReborn boss = bosses.isEmpty() ? null : bosses.get(0);
        // Once a second over living Infected humans in the box.
        if (now % 20 == 0) {
            // Infected humans inside go for whichever is nearest, him or a
            // survival player; those outside wander up to the ring.
            for (Mob m : ow.getEntitiesOfClass(Mob.class, box,
                    e -> e instanceof Infected && e.isAlive() && e instanceof InfectedHuman)) {
                // Inside, a mob with a living target keeps it; otherwise it takes whichever is
                // nearer, the boss or a survival player within 48 blocks of the centre.
                if (insideArena(m)) {
                    if (m.getTarget() != null && m.getTarget().isAlive()) continue;
                    LivingEntity pick = boss;
                    double bd = boss == null ? Double.MAX_VALUE : m.distanceToSqr(boss);
                    for (ServerPlayer p : nearPlayers(ow, center, 48)) {
                        if (p.isCreative()) continue;
                        if (m.distanceToSqr(p) < bd) { bd = m.distanceToSqr(p); pick = p; }
                    }
                    if (pick != null) m.setTarget(pick);
                } else if (m.getTarget() == null && m.getNavigation().isDone()
                        && ow.getRandom().nextInt(4) == 0) {
                    // One in four idle mobs outside each second walks to 49.5 blocks from the
                    // centre along its own bearing, just outside the wall.
                    double a = Math.atan2(m.getZ() - center.getZ(), m.getX() - center.getX());
                    m.getNavigation().moveTo(center.getX() + Math.cos(a) * (ARENA_R + 1.5),
                            m.getY(), center.getZ() + Math.sin(a) * (ARENA_R + 1.5), 0.9);
                }
            }
        }

        // While the ring is cracked, Infected come in through the gaps,
        // up to eight inside at once.
        if (HauntState.hasMoment(CRACKED) && now % 200 == 0 && boss != null) {
            // Counts every living Infected inside, not only humans.
            int inside = 0;
            for (Mob m : ow.getEntitiesOfClass(Mob.class, box,
                    e -> e instanceof Infected && e.isAlive()))
                if (insideArena(m)) inside++;
            // At most one spawn per gap, three every 200 ticks, stopping once 8 are inside.
            for (int i = 0; i < 3 && inside < 8; i++) {
                Long g = HauntState.getNumber("gardener.reborn.gap" + i);
                if (g == null) continue;
                // Stored gap degrees; the spawn point is 54 blocks out along that bearing.
                double a = Math.toRadians(g);
                Vec3 at = ground(ow, center.getX() + 0.5 + Math.cos(a) * (ARENA_R + 6),
                        center.getZ() + 0.5 + Math.sin(a) * (ARENA_R + 6), center.getY() + 1);
                if (at == null) continue;
                RandomSource r = ow.getRandom();
                // Civilians 60 percent of the time, soldiers 0.4 × 0.5 = 20 percent, police the
                // other 20.
                EntityType<? extends InfectedHuman> type = r.nextFloat() < 0.6f
                        ? ModRegistry.INFECTED_CIVILIAN.get()
                        : r.nextFloat() < 0.5f ? ModRegistry.INFECTED_SOLDIER.get()
                        : ModRegistry.INFECTED_POLICE.get();
                InfectedHuman e = type.create(ow, EntitySpawnReason.EVENT);
                if (e == null) continue;
                e.snapTo(at.x, at.y, at.z, (float) Math.toDegrees(a) + 90, 0);
                ow.addFreshEntity(e);
                // New spawns head for the arena centre at speed 1.1.
                e.getNavigation().moveTo(center.getX() + 0.5, center.getY() + 1,
                        center.getZ() + 0.5, 1.1);
                // Counted as inside at once, though they start outside the ring.
                inside++;
            }
        }
    }

    // --- the death ---------------------------------------------------------

    public static void rebornDied(ServerLevel ow, Vec3 where) {
        // The first death: ONCE is not yet recorded.
        if (!HauntState.hasMoment(ONCE)) {
            // The first death: the ring withers, and a while later he
            // starts growing back.
            HauntState.moment(ONCE);
            HauntState.moment(AGAIN);
            HauntState.forget(REBORN);
            HauntState.forget(CRACKED);
            // againTick counts 440 ticks from here before he is due.
            againT = 0;
            witherT = 0; // the ring comes down
            gateAngle = Double.NaN;
            // The next release takes a new snapshot at tick 110.
            arenaSnapshot = null;
            GreatBloom b = bloom(ow);
            if (b != null) b.setPhase(9);
            BlockPos c = arena();
            // The audience is captured now, within 100 blocks of the arena or every overworld
            // player without one, and reused by the scheduled lines.
            var who = c != null ? nearPlayers(ow, c, 100) : new ArrayList<>(ow.players());
            var server = ow.getServer();
            Act2Events.later(server, 120, () -> Act2Events.say(who, "he's done."));
            Act2Events.later(server, 210, () -> {
                Act2Events.say(who, "no. wait. listen to it.");
                // The Bloom is looked up again when the heartbeat runs, 210 ticks later.
                GreatBloom bl = bloom(ow);
                if (bl != null)
                    ow.playSound(null, bl.getX(), bl.getY() - 4, bl.getZ(),
                            ModRegistry.GREAT_BLOOM_HEARTBEAT.get(),
                            SoundSource.HOSTILE, 12f, 0.6f);
            });
            Act2Events.later(server, 300, () -> Act2Events.say(who,
                    "it isn't letting him go. it's growing him back."));
            Act2Events.later(server, 380, () -> Act2Events.say(who,
                    "stay close. kill him again, and i'll open it."));
            return;
        }
        // Only the first moment call for REBORN_DEAD continues; repeats return here.
        if (!HauntState.moment(REBORN_DEAD)) return; // only once

        // Unlike the first death, ONCE and AGAIN are untouched and no countdown starts.
        witherT = 0; // the ring comes down
        gateAngle = Double.NaN;
        arenaSnapshot = null;
        GreatBloom b = bloom(ow);
        if (b != null) b.setPhase(9);
        BlockPos c = arena();
        var who = c != null ? nearPlayers(ow, c, 100) : new ArrayList<>(ow.players());
        var server = ow.getServer();
        Act2Events.later(server, 120, () -> Act2Events.say(who, "he's done."));
        Act2Events.later(server, 200, () -> Act2Events.say(who,
                "it's shut itself up tight. i can open it. not yet."));
        Act2Events.later(server, 300, () -> Act2Events.say(who,
                "keep the device close. i'll come for you when it's time."));
    }

    // --- the thing you can lose ----------------------------------------------

    /** If the carried device is nowhere to be found, put it back home. */
    private static void lostCheck(MinecraftServer server) {
        // Only a CARRIED device can be lost.
        if (state() != CARRIED) { missing = 0; return; }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Every online player in any dimension: the stack on the cursor, then each inventory
            // slot.
            if (real(p.containerMenu.getCarried())) { missing = 0; return; }
            for (int i = 0; i < p.getInventory().getContainerSize(); i++)
                if (real(p.getInventory().getItem(i))) { missing = 0; return; }
        }
        // Then live item entities in every level.
        for (ServerLevel level : server.getAllLevels())
            for (ItemEntity e : level.getEntities(EntityTypes.ITEM,
                    ie -> real(ie.getItem())))
                if (e.isAlive()) { missing = 0; return; }

        // Two missed checks in a row before it comes back.
        if (++missing < 2) return;
        // Returns on the second miss in a row, between 600 and 1200 ticks after it went missing.
        missing = 0;
        ServerLevel ow = server.overworld();
        // Without an overworld or a HOME position the device stays lost and the count restarts.
        BlockPos home = HauntState.getBuilt(HOME);
        if (ow == null || home == null) return;
        BlockPos at = home;
        // Climbs up to 6 blocks until the spot is replaceable or already a device: a home now
        // filled with stone and air above it gives home plus one.
        for (int i = 0; i < 6 && !ow.getBlockState(at).canBeReplaced()
                && !ow.getBlockState(at).is(ModRegistry.ROSEMONT_DEVICE.get()); i++)
            at = at.above();
        // Placed with default facing.
        ow.setBlock(at, ModRegistry.ROSEMONT_DEVICE.get().defaultBlockState(), 3);
        setState(PLACED);
        // A tagged stack that turns up later no longer matches, so it is not real.
        HauntState.setNumber(TOKEN_KEY, 0);
        HauntState.setBuilt(HOME, at.immutable());
        // Every online player hears it, in any dimension.
        Act2Events.say(new ArrayList<>(server.getPlayerList().getPlayers()),
                "you lost the device. it's back where you last set it down.");
    }

    // --- tracker -------------------------------------------------------------

    public static Component trackerTitle() {
        // The first check that matches picks the title, so launch outranks marking, forcing, and
        // the fight states below.
        if (LaunchEvents.launched()) return Component.translatable(
                "tracker.zensalio.device_run")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        if (state() == MARKED) return Component.translatable(
                "tracker.zensalio.device_arm").withStyle(ChatFormatting.RED);
        if (LaunchEvents.forced()) return Component.translatable(
                "tracker.zensalio.device_through").withStyle(ChatFormatting.GREEN);
        // Between the two fights, the tracker names him.
        if (secondFight() && !HauntState.hasMoment(REBORN_DEAD) && !fightOn())
            return Component.translatable(
                    "tracker.zensalio.reborn_again").withStyle(ChatFormatting.DARK_RED);
        if (HauntState.hasMoment(REBORN_DEAD)) {
            // Waiting applies while carrying, or when set down less than 48 blocks from the arena
            // centre; otherwise the player is told to bring it.
            BlockPos home = home(), a = arena();
            boolean here = state() == CARRIED || (state() == PLACED && home != null && a != null
                    && Math.hypot(home.getX() - a.getX(), home.getZ() - a.getZ()) < ARENA_R);
            return Component.translatable(here
                    ? "tracker.zensalio.device_wait"
                    : "tracker.zensalio.device_bring")
                    .withStyle(ChatFormatting.DARK_GREEN);
        }
        // Once built, carrying is the title; before that, a wiring title appears only when every
        // part reports state 2.
        if (built()) return Component.translatable("tracker.zensalio.device_carry")
                .withStyle(ChatFormatting.AQUA);
        // No title until every part is installed.
        for (ReactorParts.Part p : ReactorParts.Part.values())
            if (ReactorParts.state(p) != 2) return null;
        // All parts are in but no device yet: wire it at the cradle.
        return Component.translatable("tracker.zensalio.device_wire")
                .withStyle(ChatFormatting.AQUA);
    }

    /**
     * Living non-spectators strictly within r of the block's centre.
     */
    public static List<ServerPlayer> nearPlayers(ServerLevel level, BlockPos at, double r) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players())
            if (p.isAlive() && !p.isSpectator()
                    && p.distanceToSqr(Vec3.atCenterOf(at)) < r * r) out.add(p);
        return out;
    }

    // --- debug ----------------------------------------------------------

    public static String describe() {
        // A text summary of stored state and the carrier count.
        BlockPos home = HauntState.getBuilt(HOME);
        String s = built() ? "built" : "not built";
        String st = switch (state()) {
            case PLACED -> "set down at " + (home == null ? "?" : home.toShortString());
            case CARRIED -> "carried";
            case MARKED -> "on the launch mark";
            case LAUNCHED -> "launched";
            case SPENT -> "gone off";
            default -> "nowhere";
        };
        return "Device: " + s + ", " + st
                + ". Gardener, Reborn: " + (HauntState.hasMoment(REBORN_DEAD) ? "dead"
                : HauntState.hasMoment(REBORN) ? "fighting"
                : HauntState.hasMoment(AGAIN) ? "growing back" : "not yet")
                + (secondFight() ? " (the second time)" : "")
                + (arena() != null ? " (arena " + arena().toShortString() + ")" : "")
                + (HauntState.hasMoment(CRACKED) ? ", ring cracked" : "")
                + ". Carriers: " + CARRIERS.size() + ".";
    }

    /** dev: build it at the given spot, with every part installed. */
    public static BlockPos forceBuild(ServerLevel ow, BlockPos at) {
        // Puts a device block with default facing at the given spot, records the build and
        // installs every part, without checking the current state or issuing a token.
        BlockPos p = at;
        ow.setBlock(p, ModRegistry.ROSEMONT_DEVICE.get().defaultBlockState(), 3);
        HauntState.moment(BUILT);
        setState(PLACED);
        HauntState.setBuilt(HOME, p.immutable());
        for (ReactorParts.Part part : ReactorParts.Part.values())
            ReactorParts.install(part);
        return p;
    }

    /** dev: release him now. Returns false if there is no Bloom, he is
     *  already out, or a release is in progress. */
    public static boolean releaseNow(ServerLevel ow, @Nullable LivingEntity toward) {
        // Starts the release like startRelease, without the music stops or the message; with no
        // target the Bloom aims 20 blocks north of itself.
        GreatBloom b = bloom(ow);
        if (b == null || HauntState.hasMoment(REBORN) || releaseT >= 0) return false;
        releaseT = 0;
        BlockPos c = b.blockPosition();
        HauntState.setBuilt(ARENA, new BlockPos(c.getX(),
                Mth.floor(b.getY()) - 1, c.getZ()));
        b.setTarget(toward != null ? toward.blockPosition() : c.north(20));
        b.setPhase(6);
        return true;
    }

    // --- shared pieces --------------------------------------------------------

    /** Using the cradle wires the device once it holds three parts. */
    public static boolean cradleUsed(ServerLevel level, BlockPos pos,
                                     BlockState state, ServerPlayer p) {
        // Fewer than three parts leaves the use unhandled, returning false.
        if (state.getValue(ShelterBlocks.PARTS) < 3) return false;
        wire(level, pos, state, p);
        return true;
    }

    /** Is this block the device? */
    static boolean isDevice(BlockState s) {
        // Any block of the device class counts, whatever its state.
        return s.getBlock() instanceof DeviceBlocks.RosemontDevice;
    }
}
