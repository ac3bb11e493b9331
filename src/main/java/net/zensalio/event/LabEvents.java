/*
 * Runs the server-side story of an underground laboratory site. Block and entity callbacks react
 * to the keycard reader, the desk, the lockers, tapes, coolant levers, the reactor rack, corpses
 * and Specimen Zero's death by changing blocks and recording numbers and moments in HauntState;
 * several of them also arm timers in static fields. `tick` advances those timers once per server
 * tick: the wrong-code alarm, the row-by-row blast doors, the lockdown countdown and purge, and
 * the pool's boil. It also applies radiation every 10 ticks and handles visits every 20.
 * `building` stores in `again` whether a site already stood, and `populate` reads it to clear old
 * residents before spreading new infected. The runtime maps and timers are plain fields used on
 * the server thread and are emptied in `serverStarted`, while story progress persists through
 * HauntState.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.LabBlocks;
import net.zensalio.entity.Infected;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.LabCorpse;
import net.zensalio.entity.SpecimenZero;
import net.zensalio.item.AudioLogItem;
import net.zensalio.worldgen.LaboratoryBlueprint;
import net.zensalio.worldgen.LaboratorySite;
import net.zensalio.worldgen.RosemontSite;

/**
 * Server-side events of the Laboratory: the keycard doors, the director's desk, the hazmat
 * lockers, the coolant levers, the blast doors, the reactor core, Specimen Zero and the
 * lockdown after its death.
 */
public final class LabEvents {
    // ---- story moments -------------------------------------------------------------------------
    static final String ENTERED = "lab.entered";
    /**
     * Moment for a player first reaching a relative height between -8 and -11; `visit` plays the
     * first-level lines only when recording it returns true.
     */
    static final String ENTERED_S1 = "lab.entered_s1";
    static final String ENTERED_S2 = "lab.entered_s2";
    /**
     * Recorded when the third correct lever is pulled; after that `lever` ignores pulls, and
     * `built` sets the blast doors open at once.
     */
    public static final String CODE_DONE = "lab.code";
    /**
     * Read by `bodyGone` so a Specimen Zero that is already awake is not woken again, and by
     * `describe` to report "awake".
     */
    public static final String SPECIMEN_WOKE = "lab.specimen";
    /**
     * Recorded first thing in `specimenDied`; it stops `built` from spawning Specimen Zero and
     * stops `liftCore` and `bodyGone` from waking one.
     */
    public static final String SPECIMEN_DEAD = "lab.specimen_dead";
    /**
     * Recorded when the purge ends, so `specimenDied` starts the ninety-second countdown at most
     * once per world.
     */
    static final String LOCKDOWN_DONE = "lab.lockdown_done";

    // ---- stored numbers ------------------------------------------------------------------------
    private static final String ORDER = "lab.order"; // index of the coolant order
    /**
     * Each correct pull appends the lever's number as a decimal digit, so pulling 3 and then 1
     * stores 31. `lever` counts the digits to learn how far the sequence has got, which relies on
     * lever numbers being nonzero single digits.
     */
    private static final String PULLED = "lab.pulled"; // levers pulled so far, as digits
    /**
     * Incremented by `lockerOpened` before the suit drops; once it reaches 2, every locker reports
     * empty.
     */
    private static final String SUITS = "lab.suits"; // hazmat suits handed out (<= 2)
    /**
     * Entity tag put on placed infected and laid corpses, so a rebuild can find and remove exactly
     * those entities.
     */
    private static final String RESIDENT = "zensalio.laboratory";

    /** Ticks of holding use on the rack to take the core (3 s). */
    public static final int LIFT_TICKS = 60;

    /** The lockdown countdown in ticks (90 s). */
    public static final int LOCKDOWN_TICKS = 20 * 90;

    /** The Laboratory's music run length in ticks (4 min). */
    private static final int MUSIC_LENGTH = 20 * 240;

    /**
     * Candidate lever orders; `order()` stores one index in HauntState. `lever` reads elements 0
     * to 2 of the chosen entry, so each entry needs at least three numbers.
     */
    private static final int[][] ORDERS = TapeText.ORDERS;

    // ---- runtime (plain fields, server thread) -------------------------------------------------
    /** Whether the current build replaces an earlier one. */
    private static boolean again;

    /** Per-player hold-to-lift progress: {ticks held, last tick}. */
    private static final Map<UUID, int[]> LIFTING = new HashMap<>();

    /** Ticks left on the wrong-code alarm, when > 0. */
    private static int alarmLeft;

    /** The blast doors in motion: rows remaining + ticks until the next row. */
    private static int doorRows, doorWait;

    /**
     * Direction of the current blast-door run. It decides whether rows go bottom-up or top-down
     * and which OPEN value each row receives.
     */
    private static boolean doorOpening;

    /** Ticks left in the lockdown countdown, and in the purge that follows it. */
    private static int lockdownLeft, purgeLeft;

    /** The pool's boil, after the core is lifted (ticks left). */
    private static int boilLeft;

    // ---- music + ambience (client cues) ---------------------------------------------------------

    /** Game time at which each player next hears the Laboratory's music. */
    private static final Map<UUID, Long> MUSIC_AT = new HashMap<>();

    /** Players who may be hearing the music (it is stopped when they leave). */
    private static final Set<UUID> LISTENING = new HashSet<>();

    /** How often each player has been seen carrying the core. */
    private static final Map<UUID, Integer> HUM = new HashMap<>();

    /**
     * Only static members; never instantiated.
     */
    private LabEvents() {}

    // ---- lifecycle -----------------------------------------------------------------------------

    public static void serverStarted() {
        // A new server starts with no hold-to-lift progress, music schedule, listeners or core-hum
        // counts, and with every timer at zero. Story progress is kept elsewhere, in HauntState.
        LIFTING.clear();
        MUSIC_AT.clear();
        LISTENING.clear();
        HUM.clear();
        // Chained assignment: each of the six timers receives the same 0.
        alarmLeft = doorRows = doorWait = lockdownLeft = purgeLeft = boilLeft = 0;
        // The site is reset before the core's lost callback is registered; `coreBack` later reads
        // the site's origin.
        LaboratorySite.serverStarted();
        // A lost core comes home to its rack.
        ReactorParts.onLost(ReactorParts.Part.CORE, LabEvents::coreBack);
    }

    /**
     * Only the lift progress is dropped on stop. The remaining maps and timers are emptied in
     * `serverStarted`.
     */
    public static void serverStopping() {
        LaboratorySite.serverStopping();
        LIFTING.clear();
    }

    // ---- the site ------------------------------------------------------------------------------

    /** The Laboratory's build origin, or {@code null} before the build. */
    public static BlockPos origin() {
        // Stays null until the site reports itself built, even when it already has an origin.
        // Every per-tick step and most callbacks end early on null.
        return LaboratorySite.built() ? LaboratorySite.origin() : null;
    }

    /**
     * Shorthand for a blueprint offset from the origin.
     */
    private static BlockPos at(BlockPos o, int x, int y, int z) {
        return o.offset(x, y, z);
    }

    /** Is the entity on one of the levels below the upper facility? */
    public static boolean below(LivingEntity e) {
        // Works in whole blocks relative to the origin. The vertical band is -31 to -3 and the
        // horizontal box is x within ±25 and z within ±21. A player 9 below the origin counts; one
        // 2 below does not.
        BlockPos o = origin();
        if (o == null) return false;
        int x = e.getBlockX() - o.getX();
        int y = e.getBlockY() - o.getY();
        int z = e.getBlockZ() - o.getZ();
        return y < -2 && y > -32 && Math.abs(x) <= 25 && Math.abs(z) <= 21;
    }

    /**
     * HALL is read as {minX, minY, minZ, maxX, maxY, maxZ} relative to the origin. The max sides
     * get +1 because entity positions are doubles that reach the far face of the last block. `pad`
     * widens only x and z; vertically the test reaches 6 blocks under minY and 1 above maxY.
     */
    private static boolean inHall(LivingEntity e, BlockPos o, double pad) {
        int[] h = LaboratoryBlueprint.HALL;
        double x = e.getX() - o.getX(), y = e.getY() - o.getY(), z = e.getZ() - o.getZ();
        return x >= h[0] - pad
                && x <= h[3] + 1 + pad
                && z >= h[2] - pad
                && z <= h[5] + 1 + pad
                && y >= h[1] - 6
                && y <= h[4] + 1;
    }

    // ---- per-tick: alarm, doors, lockdown, boil, hold-to-lift, radiation, visits ----------------

    public static void tick(MinecraftServer server, int now) {
        // Everything here runs in the overworld, and nothing happens without it.
        ServerLevel ow = server.overworld();
        if (ow == null) return;

        // Once the flesh has erupted and Rosemont stands, the Laboratory's site keeps drawing.
        if (FleshSpread.awake()
                && HauntState.hasMoment("flesh.erupted")
                && RosemontSite.built()) {
            // Lets the site keep drawing, but only while all three conditions hold.
            LaboratorySite.tick(ow);
        }

        // Nothing below runs until the Laboratory is built.
        BlockPos o = origin();
        if (o == null) return;

        // The timers run in a fixed order each tick. Because `lockdown` can call `moveDoors` and
        // `doors` has already run, a door run armed this tick first moves on a later tick.
        alarm(ow, o);
        doors(ow, o);
        lockdown(ow, o, now);
        boil(ow, o);

        // Hold-to-lift: letting go of the rack resets the progress.
        LIFTING.values().removeIf(l -> now - l[1] > 12);

        // Radiation is checked on every tenth tick. Inside it, the geiger sound plays only when
        // the tick is also a multiple of 20.
        if (now % 10 == 0) radiation(ow, o, now);

        // Visits are handled once a second.
        if (now % 20 == 0) visit(ow, o);
    }

    // ---- the build's entities ------------------------------------------------------------------

    /** Called before the build: notes a rebuild and clears any Specimen Zero left in the area. */
    public static void building(ServerLevel level, BlockPos o) {
        // Captured before the new build marks itself built, so it reads true only when an earlier
        // build stood; `populate` depends on this value.
        again = LaboratorySite.built();
        // The search box reaches EXTENT blocks sideways and 40 blocks up and down from the origin
        // block.
        AABB box = new AABB(o).inflate(LaboratorySite.EXTENT, 40, LaboratorySite.EXTENT);
        for (SpecimenZero s : level.getEntitiesOfClass(SpecimenZero.class, box, e -> true)) {
            s.discard(); // the build re-creates him if needed
        }
    }

    /** Spreads infected over one tile of the site, level by level. */
    public static void populate(ServerLevel level, BlockPos o, int ax, int az, int bx, int bz) {
        // Placement uses the level's random source, so results differ on each build.
        RandomSource r = level.getRandom();

        // A rebuild first removes the tile's old residents.
        if (again) {
            // Covers the tile's inclusive x and z range (hence +1 on the far side) and runs from
            // 32 below the origin to 16 above, which spans all three populated levels.
            AABB tile = new AABB(o.getX() + ax, o.getY() - 30 - 2, o.getZ() + az, o.getX() + bx + 1, o.getY() + 16, o.getZ() + bz + 1);
            for (LivingEntity e :
                    level.getEntitiesOfClass(LivingEntity.class, tile, e -> e.entityTags().contains(RESIDENT))) {
                // Only entities carrying RESIDENT are removed, so players and other mobs in the
                // tile are left alone.
                e.discard();
            }
        }

        // Density per level, from the tile's floor area.
        int area = (bx - ax + 1) * (bz - az + 1);
        // Relative heights of the three floors that receive infected; the index li, not the
        // height, picks the mix in `type`.
        int[] levels = {0, -9, -23};
        // One mob per 160, 140 and 260 floor blocks. The first two levels get at least one and the
        // lowest may get none. A 32×32 tile (1024 blocks) gets 6, 7 and 3; a 16×16 tile gets 1, 1
        // and 0.
        int[] per = {Math.max(1, area / 160), Math.max(1, area / 140), Math.max(0, area / 260)};
        // The levels are filled independently, each with its own count of placements and tries.
        for (int li = 0; li < 3; li++) {
            int i = 0, tries = 0;
            // Tries are capped at twenty per wanted mob, so a tile with little open floor stops
            // instead of looping. When per is 0 the loop does not run.
            while (i < per[li] && tries < per[li] * 20) {
                tries++;
                // x and z are drawn uniformly inside the tile, bounds included, relative to the
                // origin.
                int x = ax + r.nextInt(bx - ax + 1), z = az + r.nextInt(bz - az + 1);
                int y = levels[li];
                // The lowest level keeps clear of the reactor pool.
                if (li == 2 && inPool(x, z, 2)) continue;
                // Only a successful placement counts toward the quota; failed spots still use up
                // tries.
                if (place(level, o.offset(x, y, z), type(r, li), r)) i++;
            }
        }
    }

    /**
     * POOL is read as {minX, minZ, maxX, maxZ, surfaceY} relative to the origin, and `pad` widens
     * the rectangle on every side. With pad 2, a pool spanning x -3..3 excludes x -5..5.
     */
    private static boolean inPool(int x, int z, int pad) {
        int[] p = LaboratoryBlueprint.POOL;
        return x >= p[0] - pad && x <= p[2] + pad && z >= p[1] - pad && z <= p[3] + pad;
    }

    /** The mix of infected for each level. */
    private static EntityType<? extends InfectedHuman> type(RandomSource r, int level) {
        // One roll against cumulative thresholds. Level 0 gives 70% researcher, 15% civilian and
        // 15% hazmat. Level 1 gives 55% researcher, 25% hazmat and 20% spitter. The lowest gives
        // 45% hazmat, 30% spitter and 25% researcher.
        float roll = r.nextFloat();
        return switch (level) {
            case 0 ->
                    roll < 0.70f
                            ? ModRegistry.INFECTED_RESEARCHER.get()
                            : roll < 0.85f ? ModRegistry.INFECTED_CIVILIAN.get() : ModRegistry.INFECTED_HAZMAT.get();
            case 1 ->
                    roll < 0.55f
                            ? ModRegistry.INFECTED_RESEARCHER.get()
                            : roll < 0.80f ? ModRegistry.INFECTED_HAZMAT.get() : ModRegistry.INFECTED_SPITTER.get();
            default ->
                    roll < 0.45f
                            ? ModRegistry.INFECTED_HAZMAT.get()
                            : roll < 0.75f ? ModRegistry.INFECTED_SPITTER.get() : ModRegistry.INFECTED_RESEARCHER.get();
        };
    }

    private static boolean place(
            ServerLevel level, BlockPos at, EntityType<? extends InfectedHuman> type, RandomSource r) {
        // A spot needs air at the feet and the head and a sturdy top face on the block beneath;
        // otherwise nothing is created and the try is lost.
        if (!(level.getBlockState(at).isAir()
                && level.getBlockState(at.above()).isAir()
                && level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP))) return false;
        InfectedHuman e = type.create(level, EntitySpawnReason.STRUCTURE);
        // `create` can return null, in which case the spot counts as a failure.
        if (e == null) return false;
        // Centred on the block with a random yaw and level pitch.
        e.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, r.nextFloat() * 360f, 0);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.STRUCTURE, null);
        // Persistence keeps placed residents from despawning; the tag lets a later rebuild remove
        // them again.
        e.setPersistenceRequired();
        e.addTag(RESIDENT);
        level.addFreshEntity(e);
        return true;
    }

    /** Called once the blueprint is placed: the rack, the pool, the doors, the corpses, Specimen Zero. */
    public static void built(ServerLevel level, BlockPos o) {
        // The rack and the pool depend on whether the core has been taken.
        boolean taken = ReactorParts.state(ReactorParts.Part.CORE) != 0;
        // The rack is found by its blueprint offset, and its CORE flag is changed only if the
        // block there really is a reactor rack.
        BlockPos rack = at(o, LaboratoryBlueprint.RACK[0], LaboratoryBlueprint.RACK[1], LaboratoryBlueprint.RACK[2]);
        BlockState rs = level.getBlockState(rack);
        if (rs.is(ModRegistry.REACTOR_RACK.get())) {
            // CORE shows the core while no part state has been recorded for it; any nonzero state
            // counts as taken.
            level.setBlock(rack, rs.setValue(LabBlocks.CORE, !taken), 3);
        }
        // A rebuild after the core was lifted shows the pool already turned.
        if (taken) bloodPool(level, o);

        // The code was already entered: the blast doors stand open.
        if (HauntState.hasMoment(CODE_DONE)) setDoors(level, o, true);

        // The corpses use the same random source for yaw and for an extra value from 0 to 2.
        RandomSource r = level.getRandom();
        // Each CORPSES entry is an {x, y, z} offset. Corpses are tagged RESIDENT so a rebuild
        // clears them like the infected.
        for (int[] c : LaboratoryBlueprint.CORPSES) {
            LabCorpse.lay(
                    level, at(o, c[0], c[1], c[2]), r.nextFloat() * 360f, r.nextInt(3), RESIDENT);
        }

        // Specimen Zero sleeps in the pool unless he's already dead.
        if (!HauntState.hasMoment(SPECIMEN_DEAD)) {
            // SPECIMEN is an {x, y, z} offset, and he is placed at the bottom centre of that block
            // facing yaw 180.
            var s = LaboratoryBlueprint.SPECIMEN;
            SpecimenZero z = SpecimenZero.spawn(
                    level, Vec3.atBottomCenterOf(at(o, s[0], s[1], s[2])), 180f);
            // The core is already out: he is awake.
            if (z != null && taken) z.wake(null);
        }

        // Make sure the coolant order is drawn.
        order();
        // Logged once per completed build with the origin.
        ZensaLio.LOGGER.info("Static Hollow: the Laboratory is down at {}", o.toShortString());
    }

    // ---- doors and furniture -------------------------------------------------------------------

    /** The keycard reader: denies without a card, otherwise grants and opens the iron doors nearby. */
    public static void keycard(ServerLevel level, BlockPos pos, BlockState state, Player player, boolean card) {
        // Without a card only feedback is given: the deny sound, red dust and a red overlay. No
        // block state changes.
        if (!card) {
            level.playSound(null, pos, ModRegistry.LAB_KEYCARD_DENY.get(), SoundSource.BLOCKS, 1f, 1f);
            level.sendParticles(
                    new DustParticleOptions(0xFF2020, 0.8f),
                    pos.getX() + 0.5,
                    pos.getY() + 0.6,
                    pos.getZ() + 0.5,
                    4,
                    0.1,
                    0.1,
                    0.1,
                    0);
            // The overlay message needs a ServerPlayer, so the sound and particles still play for
            // any other kind of player.
            if (player instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("message.zensalio.keycard_denied")
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }
        // With a card the reader shows the green spark, switches to its granted face and opens
        // nearby iron doors.
        level.playSound(null, pos, ModRegistry.LAB_KEYCARD_ACCEPT.get(), SoundSource.BLOCKS, 1f, 1f);
        // Green acceptance spark + the granted face.
        level.sendParticles(
                new DustParticleOptions(0x40FF60, 0.8f),
                pos.getX() + 0.5,
                pos.getY() + 0.6,
                pos.getZ() + 0.5,
                4,
                0.1,
                0.1,
                0.1,
                0);
        // GRANTED stays set after this; the door opening below does not depend on it.
        level.setBlock(pos, state.setValue(LabBlocks.GRANTED, true), 3);
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable("message.zensalio.keycard_granted")
                    .withStyle(ChatFormatting.GREEN));
        }
        // Searches three blocks around the reader. The hiss plays only when at least one door
        // actually changed, so a reader beside doors that are already open stays quiet.
        if (setIronDoors(level, pos, 3, true)) {
            level.playSound(null, pos, ModRegistry.LAB_DOOR_HISS.get(), SoundSource.BLOCKS, 1.2f, 1f);
        }
    }

    /** Opens or closes the iron doors around a point. Returns whether any door moved. */
    private static boolean setIronDoors(ServerLevel level, BlockPos c, int r, boolean open) {
        // Scans a box of (2r+1)×5×(2r+1) around c, five layers from 2 below to 2 above; r 3 gives
        // 245 positions. Only lower halves whose OPEN differs from the target are changed, and the
        // upper half above each is set to match. The result is true if any door changed.
        boolean moved = false;
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -2, -r), c.offset(r, 2, r))) {
            BlockState s = level.getBlockState(p);
            if (s.is(Blocks.IRON_DOOR)
                    && s.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    && s.getValue(DoorBlock.OPEN) != open) {
                level.setBlock(p, s.setValue(DoorBlock.OPEN, open), 10);
                BlockState up = level.getBlockState(p.above());
                if (up.is(Blocks.IRON_DOOR)) {
                    level.setBlock(p.above(), up.setValue(DoorBlock.OPEN, open), 10);
                }
                moved = true;
            }
        }
        return moved;
    }

    /** Three blows break the director's desk open; the third drops the keycard and the first log. */
    public static void deskStruck(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Each strike raises HITS by one and stores it. Strikes one and two only give feedback,
        // with pitch 0.95 and then 1.05, and the third strike opens the desk.
        int hits = state.getValue(LabBlocks.HITS) + 1;
        level.setBlock(pos, state.setValue(LabBlocks.HITS, hits), 3);
        Vec3 c = Vec3.atCenterOf(pos);
        level.sendParticles(
                new BlockParticleOption(
                        ParticleTypes.BLOCK,
                        Blocks.DARK_OAK_PLANKS.defaultBlockState()),
                c.x,
                c.y + 0.3,
                c.z,
                10,
                0.3,
                0.2,
                0.3,
                0.1);
        // The overlay reports the hit count so far.
        if (hits < 3) {
            level.playSound(null, pos, ModRegistry.DESK_HIT.get(), SoundSource.BLOCKS, 1f, 0.85f + hits * 0.1f);
            if (player instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("message.zensalio.desk_struck", hits)
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        // the desk opens: the key and the log
        level.playSound(null, pos, ModRegistry.DESK_OPEN.get(), SoundSource.BLOCKS, 1.2f, 1f);
        // Both items pop one block above the desk.
        Block.popResource(level, pos.above(), new ItemStack(ModRegistry.LEVEL_2_KEYCARD.get()));
        Block.popResource(level, pos.above(), AudioLogItem.of(1));
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable("message.zensalio.desk_open")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /** A hazmat locker hands out a full suit, at most two in all. */
    public static void lockerOpened(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // The locker shows as open and makes a sound on every use, whether or not a suit is left.
        level.setBlock(pos, state.setValue(LabBlocks.OPEN, true), 3);
        level.playSound(
                null,
                pos,
                ModRegistry.LOCKER_OPEN.get(),
                SoundSource.BLOCKS,
                1f,
                0.9f + level.getRandom().nextFloat() * 0.2f);
        // A missing number counts as zero suits given.
        Long n = HauntState.getNumber(SUITS);
        int given = n == null ? 0 : n.intValue();
        if (given >= 2) {
            if (player instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("message.zensalio.locker_empty")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
            return;
        }
        // The counter is raised before the items drop, so the limit of two holds across all
        // lockers.
        HauntState.setNumber(SUITS, given + 1);
        // The four pieces drop into the block in front of the locker's FACING side.
        Direction f = state.getValue(LabBlocks.FACING);
        BlockPos out = pos.relative(f);
        for (ItemStack s : new ItemStack[] {
            new ItemStack(ModRegistry.HAZMAT_HOOD.get()),
            new ItemStack(ModRegistry.HAZMAT_SUIT.get()),
            new ItemStack(ModRegistry.HAZMAT_TROUSERS.get()),
            new ItemStack(ModRegistry.HAZMAT_BOOTS.get())
        }) {
            Block.popResource(level, out, s);
        }
    }

    /** Takes the tape off its player and hands it over as an audio log. */
    public static void tapeTaken(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // The log number is read from the block before its state changes.
        int log = state.getValue(LabBlocks.LOG);
        // the playback stops with the tape gone
        TapePlayback.stopAt(level, pos);
        level.setBlock(
                pos,
                state.setValue(LabBlocks.TAKEN, true).setValue(LabBlocks.PLAYING, false),
                3);
        level.playSound(null, pos, ModRegistry.TAPE_PLAY.get(), SoundSource.BLOCKS, 0.8f, 0.75f);
        // The log item goes to the player who took it.
        player.getInventory().placeItemBackInInventory(AudioLogItem.of(log), Prediction.SERVER_ONLY);
    }

    // ---- the coolant sequence ------------------------------------------------------------------

    /** The coolant lever order - drawn once and kept. */
    public static int[] order() {
        // A stored index is used only if it lies in 0..ORDERS.length-1. A missing or out-of-range
        // value draws a new index and stores it, so later calls keep returning the same order.
        Long v = HauntState.getNumber(ORDER);
        if (v == null || v < 0 || v >= ORDERS.length) {
            // floorMod keeps the result non-negative even when nextInt is negative; with six
            // orders, -7 gives 5.
            v = (long) Math.floorMod(new Random().nextInt(), ORDERS.length);
            HauntState.setNumber(ORDER, v);
        }
        return ORDERS[v.intValue()];
    }

    /** The coolant order in words. */
    public static String orderWords() {
        // Goes through `order()`, so asking for the words also draws and stores the order if none
        // exists.
        int[] o = order();
        return TapeText.orderWords(o);
    }

    // ---- the audio logs ------------------------------------------------------------------------

    /** The number of audio logs. */
    public static int logs() {
        // Counts the entries of TapeText.LOGS.
        return LOGS.length;
    }

    /**
     * Hands the toggling of playback for a held log to TapePlayback.
     */
    public static void playLog(ServerPlayer p, int log) {
        TapePlayback.toggleHeld(p, log);
    }

    /**
     * Shared log text; `tape` clones an entry before filling it in, so the shared arrays stay
     * unchanged.
     */
    private static final String[][] LOGS = TapeText.LOGS;

    /** The log's lines, with the coolant order filled in; an unknown log reads as the first. */
    public static String[] tape(int log) {
        // A negative or too-large log number falls back to log 0.
        if (log < 0 || log >= LOGS.length) log = 0;
        // The clone receives the formatted lines. Formatting starts at index 1, so the first line
        // is never formatted, and only lines containing %s get the coolant order's words.
        String[] out = LOGS[log].clone();
        for (int i = 1; i < out.length; i++) {
            if (out[i].contains("%s")) out[i] = String.format(out[i], orderWords());
        }
        return out;
    }

    /** The index of the coolant order. */
    public static int orderIndex() {
        // Calling `order()` first ensures a valid index is stored before it is read back.
        order();
        Long v = HauntState.getNumber(ORDER);
        return v == null ? 0 : v.intValue();
    }

    // ---- the coolant levers --------------------------------------------------------------------

    public static void lever(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // The handle drops and clicks on every pull, even when the pull is then ignored.
        BlockPos o = origin();
        level.setBlock(pos, state.setValue(LabBlocks.PULLED, true), 3);
        level.playSound(
                null,
                pos,
                ModRegistry.LAB_LEVER.get(),
                SoundSource.BLOCKS,
                1f,
                0.9f + level.getRandom().nextFloat() * 0.15f);
        // Pulls do not count without a site, after the code is done, or while a wrong-code alarm
        // runs; the alarm's reset lifts the handles again.
        if (o == null || HauntState.hasMoment(CODE_DONE) || alarmLeft > 0) return;

        // NUMBER identifies this lever and is compared with the next digit of the chosen order.
        int n = state.getValue(LabBlocks.NUMBER);
        Long had = HauntState.getNumber(PULLED);
        int done = had == null ? 0 : had.intValue();
        // The levers pulled so far are the digits of done.
        int count = Integer.toString(done).length() - (done == 0 ? 1 : 0);
        // The count is the number of digits stored so far: 0 stores zero digits, and 31 stores
        // two. It indexes the lever wanted next.
        int[] want = order();
        // Example with order {3,1,2}: pulling 3 stores 3, pulling 1 stores 31, pulling 2 stores
        // 312 and completes the code. Any other lever at any step goes to the wrong-lever branch.
        if (count < 3 && want[count] == n) {
            done = done * 10 + n;
            HauntState.setNumber(PULLED, done);
            // After the first and second correct pulls the player only sees the step number.
            if (count + 1 < 3) {
                if (player instanceof ServerPlayer sp) {
                    sp.sendOverlayMessage(Component.translatable(
                                    "message.zensalio.coolant_step", count + 1)
                            .withStyle(ChatFormatting.AQUA));
                }
                return;
            }
            // the code is in: the siren, the hall opens
            HauntState.moment(CODE_DONE);
            // The siren is sent as a packet at each player's own position, so every player in or
            // near the site hears it at full strength.
            for (ServerPlayer p : players(level, o)) {
                p.sendOverlayMessage(Component.translatable("message.zensalio.coolant_done")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.LAB_SIREN.getHolder().orElseThrow(),
                        SoundSource.BLOCKS,
                        p.getX(),
                        p.getY(),
                        p.getZ(),
                        1.6f,
                        1f,
                        level.getRandom().nextLong()));
            }
            // Starts the row-by-row opening that `doors` carries out on later ticks.
            moveDoors(true);
            // Every infected in the Laboratory (but Specimen Zero) goes for the nearest player.
            AABB box =
                    new AABB(o).inflate(26, 0, 22).expandTowards(0, -30, 0);
            // The box reaches 26 blocks in x and 22 in z around the origin block and from its top
            // down 30 blocks. Only living Infected other than Specimen Zero are retargeted.
            for (Mob m : level.getEntitiesOfClass(
                    Mob.class, box, e -> e instanceof Infected && !(e instanceof SpecimenZero) && e.isAlive())) {
                // Only a nearest player within 48 blocks who is in neither creative nor spectator
                // mode becomes the target.
                Player near = level.getNearestPlayer(m, 48);
                if (near != null && !near.isCreative() && !near.isSpectator()) m.setTarget(near);
            }
            // The listeners are collected now, so the line three seconds later goes to those who
            // were present at completion.
            List<ServerPlayer> who = players(level, o);
            Act2Events.later(
                    level.getServer(),
                    60,
                    () -> Act2Events.say(who, "that's the hall open. everything down there heard it."));
            return;
        }
        // the wrong lever: reset, alarm and a wave
        HauntState.setNumber(PULLED, 0L);
        // Five seconds of alarm. Until it ends `lever` ignores pulls, and `alarm` lifts the
        // handles when it reaches zero.
        alarmLeft = 100;
        level.playSound(null, pos, ModRegistry.COOLANT_ALARM.get(), SoundSource.BLOCKS, 3f, 1f);
        for (ServerPlayer p : players(level, o)) {
            p.sendOverlayMessage(Component.translatable("message.zensalio.coolant_wrong")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }
        // Six infected, the last a hazmat, all aimed at the player who pulled.
        wave(level, o, player, 6);
    }

    /**
     * Counts down one per tick. Starting from 100, the klaxon sounds at 80, 60, 40 and 20, and at
     * 0 every lever is reset with a low click.
     */
    private static void alarm(ServerLevel level, BlockPos o) {
        if (alarmLeft <= 0) return;
        if (--alarmLeft == 0) {
            // the reset: the handles click back up
            for (int x : LaboratoryBlueprint.LEVER_X) {
                // The coolant levers stand at height -8 and z -13 relative to the origin, at each
                // x listed in LEVER_X.
                BlockPos p = at(o, x, -8, -13);
                BlockState s = level.getBlockState(p);
                if (s.is(ModRegistry.COOLANT_LEVER.get())) {
                    level.setBlock(p, s.setValue(LabBlocks.PULLED, false), 3);
                }
            }
            level.playSound(
                    null,
                    at(o, LaboratoryBlueprint.LEVER_X[1], -8, -13),
                    ModRegistry.LAB_LEVER.get(),
                    SoundSource.BLOCKS,
                    1f,
                    0.6f);
        } else if (alarmLeft % 20 == 0) {
            level.playSound(
                    null,
                    at(o, LaboratoryBlueprint.LEVER_X[1], -8, -13),
                    ModRegistry.LAB_KLAXON.get(),
                    SoundSource.BLOCKS,
                    2f,
                    1.1f);
        }
    }

    /**
     * Spawn spots cycle through the six entries by i modulo 6, with x moved by -1, 0 or +1. A spot
     * that is not air is skipped, so a wave can come out smaller than n.
     */
    private static void wave(ServerLevel level, BlockPos o, Player at, int n) {
        RandomSource r = level.getRandom();
        // Spots on the first lower level; the last of the wave is a hazmat.
        int[][] spots = {{-20, -9, 9}, {20, -9, 9}, {-12, -9, 9}, {12, -9, 9}, {-19, -9, -4}, {18, -9, 2}};
        for (int i = 0; i < n; i++) {
            int[] s = spots[i % spots.length];
            BlockPos p = at(o, s[0] + r.nextInt(3) - 1, s[1], s[2]);
            EntityType<? extends InfectedHuman> type =
                    i == n - 1 ? ModRegistry.INFECTED_HAZMAT.get() : ModRegistry.INFECTED_RESEARCHER.get();
            InfectedHuman e = type.create(level, EntitySpawnReason.EVENT);
            if (e == null || !level.getBlockState(p).isAir()) continue;
            e.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, r.nextFloat() * 360f, 0);
            e.finalizeSpawn(level, level.getCurrentDifficultyAt(p), EntitySpawnReason.EVENT, null);
            level.addFreshEntity(e);
            // A wave aimed at nobody, or at a creative player, spawns without a target.
            if (at != null && !at.isCreative()) e.setTarget(at);
        }
    }

    /**
     * Collects living players inside the site with a 12-block margin; these receive the lever,
     * siren and lockdown messages.
     */
    private static List<ServerPlayer> players(ServerLevel level, BlockPos o) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (p.isAlive() && LaboratorySite.inside(o, p.getX(), p.getZ(), 12))
                out.add(p);
        }
        return out;
    }

    // ---- the blast doors -----------------------------------------------------------------------

    private static void moveDoors(boolean open) {
        // BLAST is read as {minX, minY, z, maxX, maxY}, so the row count is the inclusive height
        // of the doors.
        int rows = LaboratoryBlueprint.BLAST[4] - LaboratoryBlueprint.BLAST[1] + 1;
        doorRows = rows;
        doorOpening = open;
        // The first row moves 20 ticks after the run starts. A new call restarts the run with the
        // full row count and the new direction.
        doorWait = 20;
    }

    private static void doors(ServerLevel level, BlockPos o) {
        // doorWait is lowered on each tick while rows remain; a row moves only when it reaches
        // zero.
        if (doorRows <= 0 || --doorWait > 0) return;
        int[] b = LaboratoryBlueprint.BLAST;
        int rows = b[4] - b[1] + 1;
        // With 4 rows, opening moves rows 0, 1, 2 and 3 as doorRows falls from 4 to 1, and closing
        // moves rows 3, 2, 1 and 0.
        int row = doorOpening ? rows - doorRows : doorRows - 1; // opening bottom-up, closing top-down
        int y = b[1] + row;
        // closing waits while anyone stands in the row
        if (!doorOpening) {
            // The gap spans the full width of the row at the door's z, grown one block up and down
            // and 0.2 either side.
            AABB gap = new AABB(at(o, b[0], y, b[2]))
                    .minmax(new AABB(at(o, b[3], y, b[2])))
                    .inflate(0, 1, 0.2);
            if (!level.getEntitiesOfClass(LivingEntity.class, gap, LivingEntity::isAlive)
                    .isEmpty()) {
                // Anyone living in the row holds the closing and it is checked again in 5 ticks.
                // The row is not counted down, so it is not skipped.
                doorWait = 5;
                return;
            }
        }
        for (int x = b[0]; x <= b[3]; x++) {
            BlockPos p = at(o, x, y, b[2]);
            BlockState s = level.getBlockState(p);
            if (s.is(ModRegistry.BLAST_DOOR.get())) {
                // Only blocks that really are blast doors change. The sparks roll for every x in
                // the row, half the time each.
                level.setBlock(p, s.setValue(LabBlocks.OPEN, doorOpening), 3);
            }
            if (level.getRandom().nextInt(2) == 0) {
                level.sendParticles(
                        ParticleTypes.ELECTRIC_SPARK,
                        p.getX() + 0.5,
                        p.getY() + (doorOpening ? 1.0 : 0.0),
                        p.getZ() + 0.5,
                        2,
                        0.3,
                        0.05,
                        0.3,
                        0.1);
            }
        }
        // The sound comes from x 0 of the row.
        BlockPos mid = at(o, 0, y, b[2]);
        level.playSound(null, mid, ModRegistry.BLAST_DOOR_MOVE.get(), SoundSource.BLOCKS, 2f, doorOpening ? 0.9f : 0.75f);
        doorRows--;
        // Later rows move every 7 ticks, and the slam plays once after the last row.
        doorWait = 7;
        if (doorRows == 0) {
            level.playSound(null, mid, ModRegistry.BLAST_DOOR_SLAM.get(), SoundSource.BLOCKS, 2.5f, 1f);
        }
    }

    /**
     * Sets every row at once with no sound or delay, so a rebuild after the code shows the doors
     * already in their final state.
     */
    private static void setDoors(ServerLevel level, BlockPos o, boolean open) {
        int[] b = LaboratoryBlueprint.BLAST;
        for (int x = b[0]; x <= b[3]; x++)
            for (int y = b[1]; y <= b[4]; y++) {
                BlockPos p = at(o, x, y, b[2]);
                BlockState s = level.getBlockState(p);
                if (s.is(ModRegistry.BLAST_DOOR.get())) level.setBlock(p, s.setValue(LabBlocks.OPEN, open), 3);
            }
    }

    // ---- the reactor's radiation ---------------------------------------------------------------

    private static BlockPos rack(BlockPos o) {
        return at(o, LaboratoryBlueprint.RACK[0], LaboratoryBlueprint.RACK[1], LaboratoryBlueprint.RACK[2]);
    }

    /**
     * Any nonzero state of the core part counts as lifted.
     */
    private static boolean taken() {
        return ReactorParts.state(ReactorParts.Part.CORE) != 0;
    }

    /** Every half second: the geiger in the hall, and radiation near the pool while the core is in. */
    private static void radiation(ServerLevel level, BlockPos o, int now) {
        // Once the core is out there is neither geiger nor radiation.
        if (taken()) return;
        Vec3 core = Vec3.atCenterOf(rack(o));
        int[] p = LaboratoryBlueprint.POOL;
        for (ServerPlayer pl : level.players()) {
            if (!pl.isAlive() || pl.isSpectator() || !inHall(pl, o, 0)) continue;
            double x = pl.getX() - o.getX(), z = pl.getZ() - o.getZ();
            // The danger zone is the pool's rectangle grown 3 blocks on the low sides and 4 on the
            // high sides. Only players inside the hall are considered at all.
            boolean zone = x >= p[0] - 3 && x <= p[2] + 4 && z >= p[1] - 3 && z <= p[3] + 4;
            double d = pl.position().distanceTo(core);
            // The geiger ticks faster closer to the core, once a second.
            if (now % 20 == 0) {
                // The distance is measured to the rack's centre: under 5 blocks gives the fast
                // ticking, under 10 the middle one, and otherwise the slow one. The sound is sent
                // only to that player.
                SoundEvent g = d < 5
                        ? ModRegistry.GEIGER_FAST.get()
                        : d < 10
                                ? ModRegistry.GEIGER_MID.get()
                                : ModRegistry.GEIGER_SLOW.get();
                pl.connection.send(new ClientboundSoundPacket(
                        Holder.direct(g), SoundSource.PLAYERS, pl.getX(), pl.getY(), pl.getZ(),
                        0.7f, 1f, level.getRandom().nextLong()));
            }
            // Wither lasting 50 ticks is renewed every 10 ticks, so it continues while the player
            // stays in the zone and runs out about two seconds after leaving. Creative players and
            // anyone the hazmat check passes are skipped.
            if (zone && !pl.isCreative() && !ArmorPowers.hazmat(pl)) {
                pl.addEffect(new MobEffectInstance(MobEffects.WITHER, 50, 0, false, true, true));
                // The warning repeats every 40 ticks.
                if (now % 40 == 0) {
                    pl.sendOverlayMessage(Component.translatable("message.zensalio.radiation")
                            .withStyle(ChatFormatting.YELLOW));
                }
            }
        }
    }

    // ---- hold-to-lift + the boil ---------------------------------------------------------------

    /** Use on the rack: hold 3 s to take the core. */
    public static void liftCore(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Only a ServerPlayer can lift the core.
        if (!(player instanceof ServerPlayer sp)) return;
        int now = level.getServer().getTickCount();
        int[] l = LIFTING.get(sp.getUUID());
        // Progress starts over when there is no entry or more than 10 ticks passed since the last
        // use; `tick` also drops entries left untouched for over 12 ticks. Only a fresh start
        // plays the wind-up sound.
        if (l == null || now - l[1] > 10) {
            l = new int[] {0, now};
            LIFTING.put(sp.getUUID(), l);
            level.playSound(null, pos, ModRegistry.CRADLE_WIND.get(), SoundSource.BLOCKS, 0.8f, 1.4f);
        } else {
            // Progress adds the ticks elapsed since the last call, not the number of calls. Uses
            // arriving every 4 ticks reach 60 on the sixteenth use.
            l[0] += now - l[1];
            l[1] = now;
        }
        // Ten bars at most. With 30 ticks held, 30×10/60 gives 5 filled and 5 empty.
        int bars = Math.min(10, l[0] * 10 / LIFT_TICKS);
        sp.sendOverlayMessage(
                Component.translatable("message.zensalio.core_lifting", "▮".repeat(bars) + "▯".repeat(10 - bars))
                        .withStyle(ChatFormatting.AQUA));
        if (level.getRandom().nextInt(2) == 0) {
            level.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + 0.5,
                    pos.getY() + 0.8,
                    pos.getZ() + 0.5,
                    3,
                    0.2,
                    0.1,
                    0.2,
                    0.05);
        }
        // Below three seconds only the bar, and sometimes sparks, are shown.
        if (l[0] < LIFT_TICKS) return;

        // Lifted. The part goes in the ledger and in your hand.
        LIFTING.remove(sp.getUUID());
        // The core item comes from ReactorParts and is given to the lifter.
        ItemStack core = ReactorParts.issue(ReactorParts.Part.CORE, sp);
        sp.getInventory().placeItemBackInInventory(core, Prediction.SERVER_ONLY);
        // The rack shows empty and the moment is recorded, and then come the two sounds.
        level.setBlock(pos, state.setValue(LabBlocks.CORE, false), 3);
        HauntState.moment("part.core.taken");
        level.playSound(null, pos, ModRegistry.CORE_LIFT.get(), SoundSource.BLOCKS, 1.6f, 1f);
        level.playSound(null, pos, ModRegistry.PART_TAKEN.get(), SoundSource.BLOCKS, 1.2f, 0.8f);

        // The pool turns to blood and boils for a minute.
        BlockPos o1 = origin();
        // Without a built site nothing further happens: no blood pool, no boil and no waking.
        if (o1 == null) return;
        bloodPool(level, o1);
        level.playSound(null, pos, ModRegistry.POOL_TURN.get(), SoundSource.BLOCKS, 2.5f, 1f);
        // Sixty seconds of boiling; `boil` extends it while Specimen Zero is awake.
        boilLeft = 20 * 60;

        // A living Specimen Zero wakes and comes for the one who took the core.
        if (!HauntState.hasMoment(SPECIMEN_DEAD)) {
            // The search reaches 20 blocks in x and 24 in z and from the origin block's top down
            // 32. A living Specimen Zero found there is reused; otherwise one is spawned at his
            // blueprint spot.
            AABB hall =
                    new AABB(o1).inflate(20, 0, 24).expandTowards(0, -32, 0);
            List<SpecimenZero> found =
                    level.getEntitiesOfClass(SpecimenZero.class, hall, LivingEntity::isAlive);
            var s = LaboratoryBlueprint.SPECIMEN;
            SpecimenZero boss = found.isEmpty()
                    ? SpecimenZero.spawn(
                            level, Vec3.atBottomCenterOf(at(o1, s[0], s[1], s[2])), 180f)
                    : found.get(0);
            // He wakes after 30 ticks, aimed at the lifter, and only if still alive by then.
            if (boss != null)
                HauntingEvents.later(
                        level.getServer(), 30, () -> {
                            if (boss.isAlive()) boss.wake(sp);
                        });
            Act2Events.later(
                    level.getServer(),
                    15,
                    () -> Act2Events.say(List.of(sp), "there. it's awake. stay out of the water's reach."));
        }
    }

    /**
     * While a player carries the core it hums every third call, and every second call draws up
     * to 14 infected nearby onto the carrier.
     */
    static void carryingCore(ServerLevel level, LivingEntity carrier) {
        // Creative and spectator players are ignored.
        if (!(carrier instanceof ServerPlayer p) || p.isCreative() || p.isSpectator()) return;
        // A running count per player: the hum plays when the count is a multiple of 3 and the pull
        // when it is even, so both happen on every sixth call.
        int t = HUM.merge(p.getUUID(), 1, Integer::sum);
        if (t % 3 == 0) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(), ModRegistry.CORE_HUM.get(), SoundSource.PLAYERS, 0.7f, 1f);
        }
        if (t % 2 != 0) return;
        int n = 0;
        for (Mob m : level.getEntitiesOfClass(
                Mob.class,
                p.getBoundingBox().inflate(48, 24, 48),
                e -> e instanceof Infected && e.isAlive() && !(e instanceof SpecimenZero))) {
            // An infected with no target takes the carrier. One chasing someone else switches only
            // when within 24 blocks of the carrier.
            if (m.getTarget() == null || (m.getTarget() != p && m.distanceTo(p) < 24)) {
                m.setTarget(p);
                // It is also sent straight at the carrier at speed 1.1.
                m.getNavigation().moveTo(p, 1.1);
            }
            // Every mob examined counts, retargeted or not, so at most 14 are looked at per call.
            if (++n >= 14) break;
        }
    }

    /** When the last corpse in the hall is gone, a sleeping Specimen Zero wakes. */
    public static void bodyGone(ServerLevel level, LabCorpse body, DamageSource source) {
        // Only while Specimen Zero has neither died nor been recorded as woken.
        BlockPos o = origin();
        if (o == null || HauntState.hasMoment(SPECIMEN_DEAD) || HauntState.hasMoment(SPECIMEN_WOKE)) return;
        // Only corpses in the overworld count, since the site lives there.
        if (level != level.getServer().overworld()) return;
        AABB hall = new AABB(o).inflate(20, 0, 24).expandTowards(0, -32, 0);
        // The hall box matches the one in `liftCore`; corpses outside it do not matter.
        if (!hall.contains(body.position())) return;
        // Any other living corpse in the hall means this was not the last one.
        if (!level.getEntitiesOfClass(LabCorpse.class, hall, c -> c != body && c.isAlive())
                .isEmpty()) {
            return; // not the last of them
        }
        List<SpecimenZero> found =
                level.getEntitiesOfClass(SpecimenZero.class, hall, LivingEntity::isAlive);
        var s = LaboratoryBlueprint.SPECIMEN;
        // A living Specimen Zero in the hall is reused; otherwise one is spawned, and if that
        // fails nothing happens.
        SpecimenZero boss = found.isEmpty()
                ? SpecimenZero.spawn(level, Vec3.atBottomCenterOf(at(o, s[0], s[1], s[2])), 180f)
                : found.get(0);
        if (boss == null) return;
        // Whoever caused the damage, if a player, becomes his target; otherwise the nearest player
        // within 48 blocks, which can be null.
        Player by = source.getEntity() instanceof Player pl ? pl : level.getNearestPlayer(body, 48);
        level.playSound(null, boss.getX(), boss.getY(), boss.getZ(),
                ModRegistry.POOL_TURN.get(), SoundSource.BLOCKS, 2.5f, 0.7f);
        // He wakes after 40 ticks if still alive.
        HauntingEvents.later(
                level.getServer(), 40, () -> {
                    if (boss.isAlive()) boss.wake(by);
                });
        // The closing line goes to players within 8 blocks of the hall box.
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            if (hall.inflate(8).contains(p.position())) near.add(p);
        }
        Act2Events.later(
                level.getServer(), 12, () -> Act2Events.say(near, "that was the last of them. it felt that - it's starving now. it's coming up."));
    }

    /** The pool turns: its water becomes blood, the liner's lights go out. */
    private static void bloodPool(ServerLevel level, BlockPos o) {
        // Covers the pool's rectangle plus one block on each side and six layers from surfaceY
        // down to 5 below.
        int[] p = LaboratoryBlueprint.POOL;
        int sy = p[4];
        BlockState blood = ModRegistry.BLOOD_BLOCK.get().defaultBlockState();
        for (int x = p[0] - 1; x <= p[2] + 1; x++)
            for (int z = p[1] - 1; z <= p[3] + 1; z++)
                for (int y = sy - 5; y <= sy; y++) {
                    BlockPos q = at(o, x, y, z);
                    BlockState s = level.getBlockState(q);
                    // Water becomes the blood block and lit liner blocks go dark; everything else
                    // is left as it is.
                    if (s.is(Blocks.WATER)) level.setBlock(q, blood, 2);
                    else if (s.is(ModRegistry.REACTOR_LINER.get()))
                        level.setBlock(q, s.setValue(LabBlocks.LIT, false), 2);
                }
    }

    /** The boil: blood dust and bubbles over the pool; it keeps going while Specimen Zero is awake. */
    private static void boil(ServerLevel level, BlockPos o) {
        // boilLeft is lowered first, so the tests below see the new value.
        if (boilLeft <= 0) return;
        boilLeft--;
        int[] p = LaboratoryBlueprint.POOL;
        RandomSource r = level.getRandom();
        // Every third tick the particles appear at a random spot over the pool, one block above
        // its surface.
        if (boilLeft % 3 == 0) {
            double x = o.getX() + p[0] + r.nextDouble() * (p[2] - p[0] + 1);
            double z = o.getZ() + p[1] + r.nextDouble() * (p[3] - p[1] + 1);
            double y = o.getY() + p[4] + 1;
            level.sendParticles(
                    new DustParticleOptions(0x9A1018, 1.4f),
                    x,
                    y,
                    z,
                    3,
                    0.2,
                    0.05,
                    0.2,
                    0);
            level.sendParticles(ParticleTypes.BUBBLE_POP, x, y, z, 2, 0.2, 0, 0.2, 0);
        }
        // The boiling sound plays every 60 ticks at the pool's middle z.
        if (boilLeft % 60 == 0) {
            level.playSound(
                    null,
                    at(o, 0, p[4], (p[1] + p[3]) / 2),
                    ModRegistry.POOL_BOIL.get(),
                    SoundSource.BLOCKS,
                    1.5f,
                    0.9f + r.nextFloat() * 0.2f);
        }
        // When the timer runs out while Specimen Zero is awake, it restarts at 30 seconds.
        if (boilLeft == 0 && specimenAwake(level, o)) boilLeft = 20 * 30;
    }

    /** A lost core goes back on its rack. */
    private static void coreBack(MinecraftServer server) {
        // Runs when the core part is reported lost; without a built site or an overworld it does
        // nothing.
        BlockPos o = origin();
        ServerLevel ow = server.overworld();
        if (o == null || ow == null) return;
        BlockPos rack = rack(o);
        BlockState s = ow.getBlockState(rack);
        if (s.is(ModRegistry.REACTOR_RACK.get())) {
            // The rack shows its core again only if the block is still a reactor rack.
            ow.setBlock(rack, s.setValue(LabBlocks.CORE, true), 3);
        }
        // The message goes to every player in the overworld.
        Act2Events.say(new ArrayList<>(ow.players()), "you lost the core. it's back on its rack, at the bottom of the laboratory.");
    }

    // ---- Specimen Zero's death and the lockdown ------------------------------------------------

    /** Specimen Zero is dead: the boil winds down and the lockdown countdown starts. */
    public static void specimenDied(ServerLevel level, Vec3 where) {
        // The moment is recorded and the boil is shortened even when there is no site.
        HauntState.moment(SPECIMEN_DEAD);
        // The boil is capped at ten seconds; a pool that was not boiling stays still.
        boilLeft = Math.min(boilLeft, 200);
        BlockPos o = origin();
        // No countdown without a built site or after a finished lockdown.
        if (o == null || HauntState.hasMoment(LOCKDOWN_DONE)) return;
        lockdownLeft = LOCKDOWN_TICKS;
        List<ServerPlayer> who = players(level, o);
        for (ServerPlayer p : who) {
            p.connection.send(new ClientboundSoundPacket(
                    ModRegistry.LOCKDOWN.getHolder().orElseThrow(),
                    SoundSource.BLOCKS,
                    p.getX(),
                    p.getY(),
                    p.getZ(),
                    2f,
                    1f,
                    level.getRandom().nextLong()));
        }
        Act2Events.later(
                level.getServer(),
                50,
                () -> Act2Events.say(who, "it's locking itself down. ninety seconds. run."));
    }

    /** The countdown: titles each second, the blast doors at 30 s, the inner door at 12 s, the purge at zero. */
    private static void lockdown(ServerLevel level, BlockPos o, int now) {
        // While the purge runs it replaces the countdown on each tick.
        if (purgeLeft > 0) {
            purge(level, o);
            return;
        }
        if (lockdownLeft <= 0) return;
        lockdownLeft--;
        // Rounds up to whole seconds. The first title comes at 1780 ticks left, where (1780+19)/20
        // gives 89, shown as 1:29.
        int secs = (lockdownLeft + 19) / 20;
        if (lockdownLeft % 20 == 0) {
            for (ServerPlayer p : players(level, o)) {
                // No fade in, 25 ticks shown and a 5-tick fade out, so each title lasts a little
                // over a second.
                p.connection.send(new ClientboundSetTitlesAnimationPacket(0, 25, 5));
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.literal(String.format("%d:%02d", secs / 60, secs % 60))
                                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
                // Players on the lower levels get a different subtitle from those above.
                p.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.translatable(below(p)
                                        ? "title.zensalio.lockdown_below"
                                        : "title.zensalio.lockdown")
                                .withStyle(ChatFormatting.DARK_RED)));
                // The tick sound rises in pitch for the last ten seconds.
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.COUNTDOWN_TICK.getHolder().orElseThrow(),
                        SoundSource.BLOCKS,
                        p.getX(),
                        p.getY(),
                        p.getZ(),
                        0.8f,
                        secs <= 10 ? 1.3f : 1f,
                        level.getRandom().nextLong()));
            }
            // The klaxons sound every sixth second on the two lower levels.
            if (secs % 6 == 0) {
                level.playSound(null, at(o, 0, -9, 9), ModRegistry.LAB_KLAXON.get(), SoundSource.BLOCKS, 3f, 1f);
                level.playSound(null, at(o, 0, -23, 8), ModRegistry.LAB_KLAXON.get(), SoundSource.BLOCKS, 3f, 1f);
            }
        }
        // At 30 seconds left the blast doors start closing row by row, and a person in a row
        // delays it.
        if (lockdownLeft == 600) moveDoors(false);
        // At 12 seconds the iron doors around (6, -9, 5) shut.
        if (lockdownLeft == 240) {
            setIronDoors(level, at(o, 6, -9, 5), 3, false);
            level.playSound(null, at(o, 6, -9, 5), ModRegistry.LAB_DOOR_HISS.get(), SoundSource.BLOCKS, 2f, 0.7f);
        }
        if (lockdownLeft == 0) {
            // SECURE_DOOR gives the x and z of the doors shut at zero, searched two blocks around
            // at the origin's height.
            int[] d = LaboratoryBlueprint.SECURE_DOOR;
            setIronDoors(level, at(o, d[0], 0, d[2]), 2, false);
            level.playSound(null, at(o, d[0], 0, d[2]), ModRegistry.BLAST_DOOR_SLAM.get(), SoundSource.BLOCKS, 2f, 1.2f);
            boolean anyone = false;
            for (ServerPlayer p : players(level, o)) {
                p.connection.send(new ClientboundSetTitleTextPacket(
                        Component.translatable(below(p)
                                        ? "title.zensalio.lockdown_purge"
                                        : "title.zensalio.lockdown_out")
                                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.empty()));
                // The purge length depends on whether any listed player is still on a lower level.
                anyone |= below(p);
            }
            // A long purge if anyone is still below, a short one otherwise.
            purgeLeft = anyone ? 400 : 40;
            // The purge sounds play only when someone is still below.
            if (anyone) {
                level.playSound(null, at(o, 0, -9, 9), ModRegistry.PURGE.get(), SoundSource.BLOCKS, 3f, 1f);
                level.playSound(null, at(o, 0, -23, 8), ModRegistry.PURGE.get(), SoundSource.BLOCKS, 3f, 1f);
            }
        }
    }

    /** The purge: players still below are poisoned; at its end the doors open again. */
    private static void purge(ServerLevel level, BlockPos o) {
        // The countdown is not touched here; only the purge timer is lowered.
        purgeLeft--;
        // Every 10 ticks each non-creative player still below gets Wither II and Blindness for 40
        // ticks. The effects are renewed before they end, so they last until the player leaves the
        // lower levels or the purge ends.
        if (purgeLeft % 10 == 0) {
            for (ServerPlayer p : players(level, o)) {
                if (!below(p) || p.isCreative()) continue;
                p.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 1, false, true, true));
                p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, true));
                FleshInfection.addAirborne(p, 2);
                level.sendParticles(
                        new DustParticleOptions(0x8A2020, 2.0f),
                        p.getX(),
                        p.getY() + 1,
                        p.getZ(),
                        20,
                        2.0,
                        1.0,
                        2.0,
                        0);
            }
        }
        // At the end the lockdown is marked done so it never repeats, and the blast doors and both
        // sets of iron doors open again.
        if (purgeLeft == 0) {
            HauntState.moment(LOCKDOWN_DONE);
            moveDoors(true);
            int[] d = LaboratoryBlueprint.SECURE_DOOR;
            setIronDoors(level, at(o, d[0], 0, d[2]), 2, true);
            setIronDoors(level, at(o, 6, -9, 5), 3, true);
            for (ServerPlayer p : players(level, o)) {
                p.sendOverlayMessage(Component.translatable("message.zensalio.lockdown_over")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
        }
    }

    // ---- visits: story lines, music, ambience --------------------------------------------------

    /** Every second: the story lines on entering, the music and the ambience of the lower levels. */
    private static void visit(ServerLevel ow, BlockPos o) {
        // Music times use world game time, which differs from the tick count passed to `tick`.
        long now = ow.getGameTime();
        for (ServerPlayer p : ow.players()) {
            // Counts as inside with only a 2-block margin, tighter than the 12 used by `players`,
            // and only for living players not in spectator mode.
            boolean in = LaboratorySite.inside(o, p.getX(), p.getZ(), 2)
                    && p.isAlive()
                    && !p.isSpectator();
            boolean deep = in && below(p);

            // Walked out: the music stops.
            if (!in) {
                // The stop packet goes out only to players who were marked as listening.
                if (LISTENING.remove(p.getUUID())) stopMusic(p);
                continue;
            }

            // Lines on the first visit and on first reaching each lower level.
            List<ServerPlayer> who = List.of(p);
            // The lines are gated on the return of recording the moment, so they play only for the
            // call where it returns true.
            if (HauntState.moment(ENTERED)) {
                Act2Events.staticHiss(who, 0.7f);
                Act2Events.later(
                        ow.getServer(),
                        30,
                        () -> Act2Events.say(who, "the laboratory. the core's at the bottom, in the reactor's pool."));
                Act2Events.later(
                        ow.getServer(),
                        110,
                        () -> Act2Events.say(
                                who, "the way down takes a keycard. the director kept one in a locked desk."));
            }
            // dy is the player's block height relative to the origin.
            int dy = p.getBlockY() - o.getY();
            // The first lower level's lines need dy from -8 to -11; the lowest level's need -22 or
            // below.
            if (dy <= -8 && dy > -12 && HauntState.moment(ENTERED_S1)) {
                Act2Events.later(ow.getServer(), 20, () -> Act2Events.say(who, "the suits are in the lockers. you'll want one, near the pool."));
                Act2Events.later(
                        ow.getServer(),
                        100,
                        () -> Act2Events.say(who, "the control room opens the hall. the director left a tape there."));
            }
            if (dy <= -22 && HauntState.moment(ENTERED_S2)) {
                Act2Events.later(ow.getServer(), 20, () -> Act2Events.say(who, "there's something asleep in that pool. it's been sleeping against the core."));
                Act2Events.later(
                        ow.getServer(),
                        100,
                        () -> Act2Events.say(who, "take it and it wakes. burn the bodies first. it eats them."));
            }

            // Music and ambience apply only to players who are inside and below.
            if (deep) {
                // Music: 8 s after arriving, then again after the track plus a 90-210 s pause.
                // Never while Specimen Zero is awake.
                Long t = MUSIC_AT.get(p.getUUID());
                // A player's first deep visit just schedules the music 160 ticks ahead.
                if (t == null) {
                    MUSIC_AT.put(p.getUUID(), now + 20 * 8);
                } else if (now >= t && !specimenAwake(ow, o)) {
                    // The next play comes after the 4800-tick track, a 1800-tick pause and up to
                    // 2399 random ticks. A roll of 1000 gives now + 7600. While Specimen Zero is
                    // awake the due time passes without music and is kept, so it plays once he is
                    // not.
                    MUSIC_AT.put(p.getUUID(), now + MUSIC_LENGTH + 20 * 90 + ow.getRandom().nextInt(20 * 120));
                    LISTENING.add(p.getUUID());
                    p.connection.send(new ClientboundSoundPacket(
                            ModRegistry.MUSIC_LABORATORY.getHolder().orElseThrow(),
                            SoundSource.RECORDS,
                            p.getX(),
                            p.getY(),
                            p.getZ(),
                            0.85f,
                            1f,
                            ow.getRandom().nextLong()));
                }
                // Random ambience around the player.
                RandomSource r = ow.getRandom();
                // Each second there is a 1-in-9 vent sound 6 blocks away and a 1-in-45 klaxon 18
                // blocks away, heard only by this player.
                if (r.nextInt(9) == 0) {
                    sound(p, ModRegistry.LAB_VENT.get(), 0.5f, 0.85f + r.nextFloat() * 0.3f, 6);
                }
                if (r.nextInt(45) == 0) {
                    sound(p, ModRegistry.LAB_KLAXON.get(), 0.35f, 0.95f, 18); // a distant klaxon
                }
                // The reactor hum from the rack while the core is in it.
                if (inHall(p, o, 2) && r.nextInt(3) == 0 && !taken()) {
                    // The hum plays at the rack for everyone in range, rolled once for each player
                    // standing in the padded hall.
                    BlockPos rack = rack(o);
                    ow.playSound(null, rack, ModRegistry.REACTOR_HUM.get(), SoundSource.AMBIENT, 1.2f, 1f);
                }
            }
        }
    }

    /**
     * Places the sound at a random angle on a circle of radius `off` around the player, one block
     * up, and sends it to that player alone.
     */
    private static void sound(ServerPlayer p, SoundEvent s, float vol, float pitch, double off) {
        RandomSource r = p.getRandom();
        double a = r.nextDouble() * Math.PI * 2;
        p.connection.send(new ClientboundSoundPacket(
                Holder.direct(s),
                SoundSource.AMBIENT,
                p.getX() + Math.cos(a) * off,
                p.getY() + 1,
                p.getZ() + Math.sin(a) * off,
                vol,
                pitch,
                r.nextLong()));
    }

    /** Stop the Laboratory's music for a player. */
    public static void stopMusic(ServerPlayer p) {
        // The player is removed from the listeners before the stop packet, so a later exit does
        // not send it again.
        LISTENING.remove(p.getUUID());
        p.connection.send(new ClientboundStopSoundPacket(
                ModRegistry.MUSIC_LABORATORY.get().location(), SoundSource.RECORDS));
    }

    /**
     * Awake means any living Specimen Zero within 40 blocks of the origin that is not dormant.
     */
    private static boolean specimenAwake(ServerLevel level, BlockPos o) {
        return !level.getEntitiesOfClass(SpecimenZero.class, new AABB(o).inflate(40, 40, 40), s -> s.isAlive() && !s.isDormant())
                .isEmpty();
    }

    // ---- status --------------------------------------------------------------------------------

    /** A one-line status of the Laboratory. */
    public static String describe() {
        // Uses the site's origin directly, so it can report a Laboratory that has an origin but is
        // not finished yet.
        BlockPos o = LaboratorySite.origin();
        if (o == null) {
            return LaboratorySite.building() ? "The Laboratory is being drawn." : "The Laboratory isn't there yet.";
        }
        // Reporting the levers calls `orderWords`, which draws and stores an order if none exists
        // yet.
        return "The Laboratory " + (LaboratorySite.built() ? "stands" : "is going down") + " at " + o.toShortString()
                + ". Levers: " + orderWords().toLowerCase() + (HauntState.hasMoment(CODE_DONE) ? " (done)" : "")
                + ". Core: " + (taken() ? "out" : "in its rack") + ". Specimen Zero: "
                + (HauntState.hasMoment(SPECIMEN_DEAD) ? "dead"
                        : HauntState.hasMoment(SPECIMEN_WOKE) ? "awake" : "asleep") + ".";
    }

    /** The antechamber on the lowest level, or {@code null} without a site. */
    public static BlockPos antechamber() {
        // Offset from the site's own origin, which can exist before the build is finished.
        BlockPos o = LaboratorySite.origin();
        return o == null ? null : o.offset(1, -23, 8);
    }
}
