/*
 * Runs the shelter site's stateful life on the server: tick() drives timed work from the server
 * tick count, and the public handlers react to block use (levers, fuel, overload switch, radio,
 * lockers, assembly mount, cradle) and to deaths and floods reported from elsewhere. Progress that
 * must outlast a restart is saved as named moments in HauntState, and built() replays those
 * moments onto each freshly drawn shelter. Short sequences live in static fields that
 * serverStarted() resets: generator spin-up, lights coming on section by section, the vault door
 * rolling, the switch springing back, lifts, rallies and carrying. Positions are ShelterBlueprint
 * offsets added to the site origin.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.ShelterBlocks;
import net.zensalio.entity.Infected;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.InfectedResident;
import net.zensalio.entity.ShelterWarden;
import net.zensalio.entity.SpineRunner;
import net.zensalio.worldgen.LaboratorySite;
import net.zensalio.worldgen.RosemontSite;
import net.zensalio.worldgen.ShelterBlueprint;
import net.zensalio.worldgen.ShelterSite;

/**
 * Shelter No. 4: the generators, lights, radio and blast door, the squad,
 * the warden, the overload switch, the front assembly lift and the compass
 * to Rosemont.
 */
public final class ShelterEvents {
    /**
     * Moment keys stored in HauntState. built(), relayout() and describe() read them back to
     * rebuild or report the shelter's progress, so renaming one changes which saved progress is
     * recognised.
     */
    static final String ENTERED = "shelter.entered";
    static final String ENTERED_L2 = "shelter.entered_bunker";
    public static final String FUEL_LOCKER = "shelter.fuel_locker";
    static final String FUEL_FOUND = "shelter.fuel_found";
    static final String LAYOUT_1432 = "shelter.layout_1432";
    static final String FRONT_TAKEN = "part.front.taken";
    public static final String POWERED = "shelter.powered";
    public static final String VAULT_OPEN = "shelter.vault_open";
    public static final String WARDEN_WOKE = "shelter.warden_woke";
    public static final String WARDEN_DEAD = "shelter.warden_dead";
    static final String OVERLOAD_USED = "shelter.overload_used";
    static final String CRADLE_GIVEN = "shelter.cradle_given";

    /**
     * Holds only static state and handlers, so it cannot be instantiated from outside.
     */
    private ShelterEvents() {}

    // ---- tags
    private static final String RESIDENT = "zensalio.shelter";
    /**
     * Set by leaderDown(). Once it is present, built() stops spawning the squad leader.
     */
    public static final String LEADER_DEAD = "shelter.leader_dead";
    // ---- tunables
    public static final int LIFT_TICKS = 60;
    /** 20 s of spin-up. */
    public static final int SPIN_TICKS = 400;
    /**
     * Play length of the shelter track in ticks. visit() adds a random gap of 1800 to 4199 ticks
     * to it, so the next play is scheduled 6200 to 8599 ticks after the last one started.
     */
    private static final int MUSIC_LENGTH = 4400;
    /**
     * Moment set by the first counted flood(). After that, built() refills the pit with blood and
     * waters() makes the pit bubble.
     */
    public static final String FLOODED = "shelter.flooded";
    /**
     * Per-generator spin-up countdown in ticks, indexed like ShelterBlueprint.GENERATORS, where 0
     * means not spinning. It is held only in memory, which is why spinUp() re-derives it from
     * generator blocks left at power 1.
     */
    private static final int[] SPIN = new int[ShelterBlueprint.GENERATORS.length];

    /**
     * Resets every in-memory timer and map, because static fields outlive a single server run in
     * the same JVM. It then lets ShelterSite reset and registers frontBack as the callback for a
     * lost front assembly. A lightSection of -1 idles lights() and a vaultRows of 0 idles
     * vaultDoor().
     */
    public static void serverStarted() {
        LIFTING.clear();
        Arrays.fill(SPIN, 0);
        lightSection = -1;
        lightsChecked = false;
        vaultRows = 0;
        switchBack = 0;
        MUSIC_AT.clear();
        LISTENING.clear();
        radioAt = 0L;
        RALLIED.clear();
        RALLIED_MOB.clear();
        ShelterSite.serverStarted();
        ReactorParts.onLost(ReactorParts.Part.FRONT, ShelterEvents::frontBack);
    }

    /**
     * Clears the per-player and per-mob maps so no ServerPlayer or Mob objects are kept into the
     * next run.
     */
    public static void serverStopping() {
        ShelterSite.serverStopping();
        LIFTING.clear();
        RALLIED.clear();
        RALLIED_MOB.clear();
    }

    /** The shelter's origin, or null until it has been built. */
    public static BlockPos origin() { return ShelterSite.built() ? ShelterSite.origin() : null; }
    private static BlockPos at(BlockPos o, int[] p) { return o.offset(p[0], p[1], p[2]); }

    /** Whether {@code e} stands in the shelter's underground part. */
    public static boolean below(LivingEntity e) {
        // The origin stays null until ShelterSite reports the site built, so nobody counts as
        // below before then.
        BlockPos o = origin();
        if (o == null) return false;
        // ShelterBlueprint.below tests block coordinates relative to the origin. For example, a
        // player at block x 105 with the origin at x 100 is tested at x 5.
        int x = e.getBlockX() - o.getX();
        int y = e.getBlockY() - o.getY();
        int z = e.getBlockZ() - o.getZ();
        return ShelterBlueprint.below(x, y, z);
    }
    /**
     * Unlike below(), these two pass exact double coordinates, so the pit and bunker tests see
     * fractional positions.
     */
    private static boolean inLower(LivingEntity e, BlockPos o) {
        return ShelterBlueprint.inPit(e.getX() - o.getX(), e.getY() - o.getY(), e.getZ() - o.getZ());
    }
    private static boolean inBunker(LivingEntity e, BlockPos o) {
        return ShelterBlueprint.inBunker(e.getX() - o.getX(), e.getY() - o.getY(),
                e.getZ() - o.getZ());
    }

    // ---- tick
    public static void tick(MinecraftServer server, int now) {
        // Nothing in the shelter runs without a loaded overworld.
        ServerLevel ow = server.overworld();
        if (ow == null) return;
        // the site is only ticked once the flesh has erupted and the laboratory stands
        if (FleshSpread.awake() && HauntState.hasMoment("flesh.erupted")
                && LaboratorySite.built()) {
            // Only ShelterSite's own ticking is gated here; everything after it runs whenever an
            // origin exists.
            ShelterSite.tick(ow);
        }
        // Rally timers and the carrying slowdown run before the origin check because they act on
        // mobs and players anywhere, even with no shelter.
        tickRally(ow, now);
        unBulk(server, now);
        BlockPos o = origin();
        if (o == null) return;

        // Drops lift entries with no call for more than 12 ticks. liftFront() already restarts a
        // hold after a gap of more than 10 ticks, so these entries can no longer continue.
        LIFTING.values().removeIf(l -> now - l[1] > 12);

        // Runs once every 200 ticks, on ticks 61, 261, 461 and so on.
        if (now % 200 == 61) {
            relayout(ow, o);
        }

        // Advances the generator countdowns, the lights sequence and the vault door; each of the
        // three returns at once when its own state is idle.
        spinUp(ow, o);
        lights(ow, o);
        vaultDoor(ow, o);

        // Counts down the overload switch's 200-tick reset. At zero it sets the switch back
        // unthrown, but only if the block there is still the switch.
        if (switchBack > 0 && --switchBack == 0) {
            BlockPos sw = at(o, ShelterBlueprint.OVERLOAD);
            BlockState s = ow.getBlockState(sw);
            if (s.is(ModRegistry.OVERLOAD_SWITCH.get())) {
                ow.setBlock(sw, s.setValue(ShelterBlocks.THROWN, false), 3);
            }
        }

        // Visits, music and the radio are checked once every 20 ticks.
        if (now % 20 == 0) {
            visit(ow, o, now);
        }
        // Retries the compass every 200 ticks once the warden is dead. leaveCompass() returns
        // false without setting COMPASS_LEFT while Rosemont has no origin, so this picks the
        // compass up once the city exists.
        if (now % 200 == 137
                && HauntState.hasMoment(WARDEN_DEAD)
                && !HauntState.hasMoment(COMPASS_LEFT) && leaveCompass(ow, o)) {
            Act2Events.say(new ArrayList<>(ow.players()),
                    "i've left you something in the shelter. on the dais in bunker b. "
                            + "a compass - it points at the city.");
        }
        // Water and blood are checked every 10 ticks and ceiling debris every 100, at offsets 5
        // and 37.
        if (now % 10 == 5) waters(ow, o);
        if (now % 100 == 37) debris(ow, o);
    }

    /**
     * Rebuilds the shelter with Bunker B once nobody is close enough to see
     * it happen. Once the front is taken or the warden is up, the current
     * layout is kept instead.
     */
    private static void relayout(ServerLevel level, BlockPos o) {
        // built() sets LAYOUT_1432, so once a shelter has been drawn this never runs again. A
        // build already in progress is also left alone.
        if (HauntState.hasMoment(LAYOUT_1432) || ShelterSite.building()) return;
        // These moments freeze the current layout by marking LAYOUT_1432 without rebuilding.
        if (HauntState.hasMoment(FRONT_TAKEN)
                || HauntState.hasMoment(WARDEN_WOKE)
                || HauntState.hasMoment(WARDEN_DEAD)) {
            HauntState.moment(LAYOUT_1432);
            return;
        }
        // Any player ShelterSite.inside counts with a margin of 24 and who is lower than two
        // blocks above the origin blocks the rebuild for this pass. It is tried again 200 ticks
        // later.
        for (var p : level.players()) {
            if (ShelterSite.inside(o, p.getX(), p.getZ(), 24) && p.getY() < o.getY() + 2) return;
        }
        // ENTERED is forgotten only when a rebuild actually began, so the entry lines are spoken
        // again in the new layout.
        if (ShelterSite.rebuild(level)) {
            HauntState.forget(ENTERED);
            ZensaLio.LOGGER.info("Static Hollow: Shelter No. 4 is being rebuilt with Bunker B");
        }
    }

    // ---- building delegate
    public static void building(ServerLevel level, BlockPos o) {
        // Records whether a shelter counted as built when this redraw began.
        again = ShelterSite.built();
        // clear out our own mobs, the warden and the squad leader before the shelter is redrawn
        AABB box = new AABB(o).inflate(48, 40, 0).expandTowards(0, 0, -140).expandTowards(0, 0, 34);
        // Only entities tagged as residents, any ShelterWarden, and a SpineRunner that was a
        // leader are discarded; other entities in the box stay.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.entityTags().contains(RESIDENT) || e instanceof ShelterWarden
                        || (e instanceof SpineRunner s && s.wasLeader()))) {
            e.discard();
        }
    }

    // ---- populate delegate
    public static void populate(ServerLevel level, BlockPos o, int ax, int az, int bx, int bz) {
        // Spawns one infected per 260 columns of the given rectangle, rounded down. For example, a
        // 20 by 26 rectangle has 520 columns, so n is 2. Each try picks a random column at the
        // blueprint's standing height and is skipped when that spot is not underground.
        RandomSource r = level.getRandom();
        int area = (bx - ax + 1) * (bz - az + 1);
        int n = Math.max(0, area / 260);
        // Tries are capped at 25 per wanted mob. A rectangle with few valid spots therefore ends
        // with fewer than n mobs instead of looping, and with n of 0 nothing runs.
        for (int i = 0, tries = 0; i < n && tries < n * 25; tries++) {
            int x = ax + r.nextInt(bx - ax + 1), z = az + r.nextInt(bz - az + 1);
            int y = ShelterBlueprint.standY(x, z);
            if (!ShelterBlueprint.below(x, y, z)) continue;
            // About 35% of spawns are the CD warden type; the rest are residents.
            var type = r.nextFloat() < 0.35F ? ModRegistry.INFECTED_CD_WARDEN.get() : ModRegistry.INFECTED_RESIDENT.get();
            if (place(level, o.offset(x, y, z), type, r) != null) i++;
        }
    }

    private static InfectedHuman place(ServerLevel level, BlockPos at, EntityType<? extends InfectedHuman> type, RandomSource r) {
        // Needs two air blocks for the body and a floor with a sturdy top face. Any other spot
        // returns null, so populate() does not count it.
        if (!level.getBlockState(at).isAir() || !level.getBlockState(at.above()).isAir()
                || !level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) return null;
        // create() can return null, and then nothing is spawned.
        InfectedHuman e = type.create(level, EntitySpawnReason.STRUCTURE);
        if (e == null) return null;
        e.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, r.nextFloat() * 360.0F, 0.0F);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.STRUCTURE, null);
        // Made persistent so residents are not despawned by distance, and tagged so building() can
        // clear them before the next redraw.
        e.setPersistenceRequired();
        e.addTag(RESIDENT);
        level.addFreshEntity(e);
        return e;
    }

    // ---- blueprint delegate
    public static void built(ServerLevel level, BlockPos o) {
        // Runs once the blueprint is placed. It replays each piece of saved progress from
        // HauntState moments onto the fresh blocks, and marks the layout so relayout() stops.
        RandomSource r = level.getRandom();
        HauntState.moment(LAYOUT_1432);

        // the assembly shows on its mount unless it's been taken
        boolean taken = HauntState.hasMoment(FRONT_TAKEN) && ReactorParts.state(ReactorParts.Part.FRONT) != 0;
        BlockPos mount = at(o, ShelterBlueprint.MOUNT);
        BlockState ms = level.getBlockState(mount);
        // The ASSEMBLY property is set only when the block at the blueprint position is really the
        // mount.
        if (ms.is(ModRegistry.ASSEMBLY_MOUNT.get())) {
            level.setBlock(mount, ms.setValue(ShelterBlocks.ASSEMBLY, !taken), 3);
        }

        // generators that already ran come back running
        for (int i = 0; i < SPIN.length; i++) {
            if (HauntState.hasMoment("shelter.gen" + i)) setGenerator(level, at(o, ShelterBlueprint.GENERATORS[i]), true, 2);
        }
        // A powered shelter gets every lamp lit at once and the radio switched on, skipping the
        // timed sequence in powered().
        if (HauntState.hasMoment("shelter.powered")) {
            allLights(level, o, true);
            radioOn(level, o);
            // a powered shelter comes back with its vault already open
            setVault(level, o, true);
        }
        // the walls stay torn once the warden has been up
        if (HauntState.hasMoment(WARDEN_WOKE) || HauntState.hasMoment(WARDEN_DEAD)) tearWalls(level, o);
        if (HauntState.hasMoment(FLOODED)) bloodWater(level, o);

        int variant = 0;
        // Each hide entry holds a position in its first three values and a second offset in the
        // next three, both relative to the origin. Occupied spots are skipped, and variant counts
        // only placed residents, cycling 0, 1, 2.
        for (int[] h : ShelterBlueprint.hides()) {
            BlockPos p = o.offset(h[0], h[1], h[2]);
            if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir()) continue;
            float yaw = r.nextFloat() * 360.0F;
            InfectedResident.hide(level, Vec3.atBottomCenterOf(p), yaw, o.offset(h[3], h[4], h[5]), variant++ % 3, RESIDENT);
        }

        // the squad, and the warden dormant in the wall
        if (!HauntState.hasMoment(LEADER_DEAD)) squad(level, o, ModRegistry.INFECTED_SQUAD_LEADER.get(), ShelterBlueprint.LEADER, 90);
        for (int[] p : ShelterBlueprint.OPERATORS) squad(level, o, ModRegistry.INFECTED_OPERATOR.get(), p, 90);
        for (int[] p : ShelterBlueprint.BREACHERS) squad(level, o, ModRegistry.INFECTED_BREACHER.get(), p, 90);
        squad(level, o, ModRegistry.INFECTED_SNIPER.get(), ShelterBlueprint.SNIPER, 180);
        // The warden is spawned until it has died, and it is told whether the front is already
        // taken.
        if (!HauntState.hasMoment(WARDEN_DEAD)) {
            ShelterWarden.spawn(level, Vec3.atBottomCenterOf(at(o, ShelterBlueprint.WARDEN)), 0.0F, taken);
        }

        // the fuel locker is picked once and kept while it still stands,
        // so it's the same locker next visit
        BlockPos fl = HauntState.getBuilt(FUEL_LOCKER);
        if (fl == null || !level.getBlockState(fl).is(ModRegistry.SHELTER_LOCKER.get())) {
            List<int[]> lockers = ShelterBlueprint.lockers();
            int[] pick = lockers.get(r.nextInt(lockers.size()));
            HauntState.setBuilt(FUEL_LOCKER, o.offset(pick[0], pick[1], pick[2]));
        }

        ZensaLio.LOGGER.info("Static Hollow: Shelter No. 4 is down at {}", o.toShortString());
    }

    /**
     * Works like place() but at a fixed blueprint spot with a fixed facing and no floor check.
     * Body and head rotation are set along with the entity yaw, so all three agree at spawn.
     */
    private static void squad(ServerLevel level, BlockPos o, EntityType<? extends InfectedHuman> type, int[] xyz, float yaw) {
        BlockPos p = o.offset(xyz[0], xyz[1], xyz[2]);
        InfectedHuman e = type.create(level, EntitySpawnReason.STRUCTURE);
        if (e == null) return;
        e.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yaw, 0.0F);
        e.yBodyRot = yaw;
        e.yHeadRot = yaw;
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(p), EntitySpawnReason.STRUCTURE, null);
        e.setPersistenceRequired();
        e.addTag(RESIDENT);
        level.addFreshEntity(e);
    }

    /**
     * Per player, the tick at or after which the shelter music may next start.
     */
    private static final Map<UUID, Long> MUSIC_AT = new HashMap<>();
    /**
     * Players who were sent the music. Leaving the deep part sends a stop packet only to these
     * players.
     */
    private static final Set<UUID> LISTENING = new HashSet<>();
    /**
     * Written by building() with whether the site counted as built when the redraw began.
     */
    private static boolean again;

    /**
     * Called every 20 ticks. A player is "in" when ShelterSite.inside holds with margin 2 and they
     * are alive and not spectating, and "deep" when below() also holds. Leaving the deep part
     * stops their music; leaving the site skips everything else for them.
     */
    private static void visit(ServerLevel ow, BlockPos o, long now) {
        for (var p : ow.players()) {
            boolean in = ShelterSite.inside(o, p.getX(), p.getZ(), 2) && p.isAlive() && !p.isSpectator();
            boolean deep = in && below(p);
            if (!in || !deep) {
                if (LISTENING.remove(p.getUUID())) stopMusic(p);
                if (!in) continue;
            }
            // A one-player list, so the lines below reach only this player.
            var who = List.of(p);

            // The entry lines play only when HauntState.moment(ENTERED) returns true here, staged
            // at 30, 110 and 200 ticks. relayout() forgets ENTERED so they can play again.
            if (deep && HauntState.moment(ENTERED)) {
                Act2Events.staticHiss(who, 0.7F);
                Act2Events.later(ow.getServer(), 30, () -> Act2Events.say(who, "shelter four. the front assembly's in bunker b, behind the blast door."));
                Act2Events.later(ow.getServer(), 110, () -> Act2Events.say(who, "no power down here. that door won't open without it. the generators are in the radio room."));
                Act2Events.later(ow.getServer(), 200, () -> Act2Events.say(who, "they need fuel. it'll be in one of the lockers. keep quiet - most of them are still hiding."));
            }
            // the bunker, said once
            if (deep && inBunker(p, o) && HauntState.moment(ENTERED_L2)) {
                Act2Events.later(ow.getServer(), 20, () -> Act2Events.say(who, "the squad they sent to hold it. they're still holding it."));
                Act2Events.later(ow.getServer(), 100, () -> Act2Events.say(who, "the guns are part of them now. don't stand in the open. the front's on the dais, at the far end."));
            }
            // lightsChecked limits this to once per server run. After a restart, a powered
            // shelter's lamps are lit again the first time anyone goes deep, unless the timed
            // light sequence is still running.
            if (deep && HauntState.hasMoment("shelter.powered") && !lightsChecked && lightSection < 0) {
                lightsChecked = true;
                allLights(ow, o, true);
            }

            // shelter music, never started while a warden is awake
            if (!deep) continue;
            // The first visit schedules music 200 ticks ahead. While a warden is awake the stored
            // tick is left unchanged, so the track starts on the first check after no awake warden
            // remains.
            Long t = MUSIC_AT.get(p.getUUID());
            if (t == null) {
                MUSIC_AT.put(p.getUUID(), now + 200L);
            } else if (now >= t && !wardenAwake(ow, o)) {
                // sent to the player alone, with a random gap after each play
                int lenTicks = MUSIC_LENGTH;
                // The gap is 1800 to 4199 ticks, so the next play is 6200 to 8599 ticks after this
                // one.
                int gap = 1800 + ow.getRandom().nextInt(2400);
                MUSIC_AT.put(p.getUUID(), now + lenTicks + gap);
                LISTENING.add(p.getUUID());
                // The packet goes to this player's connection alone, at their own position, so
                // nobody else hears this copy.
                p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.MUSIC_SHELTER.getHolder().orElseThrow(), SoundSource.RECORDS,
                        p.getX(), p.getY(), p.getZ(), 0.85F, 1.0F, ow.getRandom().nextLong()));
            }
            // personal room tone
            RandomSource r = ow.getRandom();
            // Each check has a 1 in 6 chance of a drip 5 blocks away and a 1 in 20 chance of a
            // duct sound 9 blocks away, each at a slightly random pitch.
            if (r.nextInt(6) == 0) sound(p, ModRegistry.SHELTER_DRIP.get(), 0.5F, 0.85F + r.nextFloat() * 0.3F, 5);
            if (r.nextInt(20) == 0) sound(p, ModRegistry.SHELTER_DUCT.get(), 0.6F, 0.8F + r.nextFloat() * 0.4F, 9);
        }

        // the radio plays the evacuation loop, or the emergency one once
        // powered, while anyone is near it
        BlockPos radio = at(o, ShelterBlueprint.RADIO);
        // The radio replays while any live player is within 14 blocks across and 6 up or down.
        // This check runs every 20 ticks and needs strictly more than 240, so after a play at tick
        // 1000 the next one is at 1260.
        if (now - radioAt > 240L && !ow.getEntitiesOfClass(ServerPlayer.class,
                new AABB(radio).inflate(14, 6, 14), LivingEntity::isAlive).isEmpty()) {
            radioAt = now;
            ow.playSound(null, radio, HauntState.hasMoment("shelter.powered")
                    ? ModRegistry.RADIO_EMERGENCY.get() : ModRegistry.RADIO_EVAC.get(),
                    SoundSource.BLOCKS, 1.2F, 1.0F);
        }
    }

    /**
     * Plays an ambient sound to one player from a random point on a circle of radius off, 1.5
     * blocks above their feet. For example, an angle of 0 puts it off blocks along +x.
     */
    private static void sound(ServerPlayer p, SoundEvent s, float vol, float pitch, double off) {
        RandomSource r = p.getRandom();
        double a = r.nextDouble() * Math.PI * 2.0;
        p.connection.send(new ClientboundSoundPacket(Holder.direct(s), SoundSource.AMBIENT,
                p.getX() + Math.cos(a) * off, p.getY() + 1.5, p.getZ() + Math.sin(a) * off, vol, pitch, r.nextLong()));
    }

    /**
     * Also removes the player from LISTENING, and stops only the shelter track on the records
     * channel.
     */
    public static void stopMusic(ServerPlayer p) {
        LISTENING.remove(p.getUUID());
        p.connection.send(new ClientboundStopSoundPacket(ModRegistry.MUSIC_SHELTER.get().location(), SoundSource.RECORDS));
    }

    /**
     * Searches a box 40 blocks out in x and y and 140 in z around the origin for a live warden
     * that is not dormant.
     */
    private static boolean wardenAwake(ServerLevel level, BlockPos o) {
        return !level.getEntitiesOfClass(ShelterWarden.class,
                new AABB(o).inflate(40, 40, 140), w -> w.isAlive() && !w.isDormant()).isEmpty();
    }

    /**
     * Live players ShelterSite.inside counts with margin 10. This list is the audience for overlay
     * messages and spoken lines.
     */
    private static List<ServerPlayer> players(ServerLevel level, BlockPos o) {
        List<ServerPlayer> out = new ArrayList<>();
        for (var p : level.players()) if (p.isAlive() && ShelterSite.inside(o, p.getX(), p.getZ(), 10)) out.add(p);
        return out;
    }


    /**
     * Checks each non-creative, non-spectating player in the pit against the block at their feet.
     */
    private static void waters(ServerLevel level, BlockPos o) {
        boolean blood = HauntState.hasMoment(FLOODED);
        for (var p : level.players()) {
            if (!p.isAlive() || p.isCreative() || p.isSpectator() || !inLower(p, o)) continue;
            BlockState feet = level.getBlockState(p.blockPosition());
            boolean inBlood = feet.is(ModRegistry.BLOOD_BLOCK.get());
            boolean inWater = feet.is(Blocks.WATER);
            // Blood adds infection on every check. The continue keeps a player in blood from also
            // being checked for water.
            if (inBlood) {
                FleshInfection.add(p, 1);
                level.sendParticles(new DustParticleOptions(0x8A1018, 1.0F), p.getX(), p.getY() + 0.3, p.getZ(),
                        3, 0.4, 0.1, 0.4, 0.0);
                continue;
            }
            // standing water infects for half of every second
            if (inWater && level.getGameTime() % 20L < 10L) {
                FleshInfection.add(p, 1);
                level.sendParticles(new DustParticleOptions(0x9A2A2A, 0.7F), p.getX(), p.getY() + 0.2, p.getZ(),
                        2, 0.4, 0.05, 0.4, 0.0);
            }
        }
        // once flooded, the pit bubbles
        if (!blood) return;
        RandomSource r = level.getRandom();
        int[] lo = ShelterBlueprint.PIT_AREA;
        for (int i = 0; i < 3; i++) {
            double x = o.getX() + lo[0] + r.nextDouble() * (lo[2] - lo[0] + 1);
            double z = o.getZ() + lo[1] + r.nextDouble() * (lo[3] - lo[1] + 1);
            level.sendParticles(ParticleTypes.BUBBLE_POP, x, o.getY() - 20 + 0.95, z, 2, 0.3, 0.0, 0.3, 0.0);
        }
    }

    /**
     * Every 100 ticks, each live, non-spectating player below has a 1 in 3 chance of debris. Up to
     * 40 random blocks 2 to 6 above them and up to 8 across are probed for ceiling roots.
     */
    private static void debris(ServerLevel level, BlockPos o) {
        RandomSource r = level.getRandom();
        for (var p : level.players()) {
            if (!p.isAlive() || p.isSpectator() || !below(p) || r.nextInt(3) != 0) continue;
            for (int i = 0; i < 40; i++) {
                BlockPos q = p.blockPosition().offset(r.nextInt(17) - 8, 2 + r.nextInt(5), r.nextInt(17) - 8);
                if (!level.getBlockState(q).is(ModRegistry.CEILING_ROOTS.get())) continue;
                // Walks down through a hanging run of roots to the first block under it.
                BlockPos drop = q.below();
                while (level.getBlockState(drop).is(ModRegistry.CEILING_ROOTS.get())) drop = drop.below();
                // If that block is not air, nothing falls on this player this time; the probe loop
                // ends rather than trying further spots.
                if (!level.getBlockState(drop).isAir()) break;
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ModRegistry.SHELTER_CONCRETE.get().defaultBlockState()),
                        q.getX() + 0.5, q.getY() + 0.9, q.getZ() + 0.5, 12, 0.4, 0.1, 0.4, 0.05);
                level.sendParticles(new DustParticleOptions(0x7A1A20, 1.0F), q.getX() + 0.5, q.getY() + 0.6, q.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.0);
                level.playSound(null, q, ModRegistry.SHELTER_DEBRIS.get(), SoundSource.BLOCKS, 1.2F, 0.85F + r.nextFloat() * 0.3F);
                // Gravel falls from the air block under the roots. It hurts what it lands on, with
                // damage capped at 4, and leaves no item if it cannot settle.
                FallingBlockEntity fb = FallingBlockEntity.fall(level, drop, Blocks.GRAVEL.defaultBlockState());
                fb.setHurtsEntities(1.0F, 4);
                fb.dropItem = false;
                break;
            }
        }
    }

    // ---- generators state
    public static void fuel(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Only marks the generator block fuelled. lever() checks FUEL before it will start a
        // spin-up.
        level.setBlock(pos, state.setValue(ShelterBlocks.FUEL, true), 3);
        level.playSound(null, pos, ModRegistry.GENERATOR_FUEL.get(), SoundSource.BLOCKS, 1.2F, 1.0F);
        if (player instanceof ServerPlayer sp)
            sp.sendOverlayMessage(Component.translatable("message.zensalio.generator_fuelled").withStyle(ChatFormatting.GOLD));
    }

    /** The generator a lever or generator position belongs to, or -1. */
    private static int generatorAt(BlockPos o, BlockPos pos) {
        // Matches either the generator's own position or the lever at the same index in LEVERS.
        for (int i = 0; i < ShelterBlueprint.GENERATORS.length; i++) {
            if (at(o, ShelterBlueprint.LEVERS[i]).equals(pos) || at(o, ShelterBlueprint.GENERATORS[i]).equals(pos)) return i;
        }
        return -1;
    }

    public static void lever(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Also works with no shelter: i is then -1, and the lever searches nearby for a generator
        // block instead.
        BlockPos o = origin();
        level.playSound(null, pos, ModRegistry.SHELTER_LEVER.get(), SoundSource.BLOCKS, 1.2F, 0.9F + level.getRandom().nextFloat() * 0.15F);
        int i = o != null ? generatorAt(o, pos) : -1;
        BlockPos genPos = i >= 0 ? at(o, ShelterBlueprint.GENERATORS[i]) : nearestGenerator(level, pos);
        // With no generator found, the lever only toggles.
        if (genPos == null) { // standalone lever with no generator near
            level.setBlock(pos, state.setValue(ShelterBlocks.ON, !state.getValue(ShelterBlocks.ON)), 3);
            return;
        }
        BlockState gs = level.getBlockState(genPos);
        // A generator already spinning (1) or running (2) is left alone, and the player is told
        // which.
        if (gs.getValue(ShelterBlocks.POWER) > 0) {
            if (player instanceof ServerPlayer sp)
                sp.sendOverlayMessage(Component.translatable(gs.getValue(ShelterBlocks.POWER) == 2
                        ? "message.zensalio.generator_running" : "message.zensalio.generator_spinning").withStyle(ChatFormatting.GOLD));
            return;
        }
        // With no fuel, the lever drops back after 12 ticks, first checking that the block is
        // still a lever, and the starter sounds at a high pitch.
        if (!gs.getValue(ShelterBlocks.FUEL)) {
            // the lever goes on for a moment, then drops back off
            level.setBlock(pos, state.setValue(ShelterBlocks.ON, true), 3);
            HauntingEvents.later(level.getServer(), 12, () -> {
                BlockState now = level.getBlockState(pos);
                if (now.is(ModRegistry.GENERATOR_LEVER.get())) level.setBlock(pos, now.setValue(ShelterBlocks.ON, false), 3);
            });
            level.playSound(null, genPos, ModRegistry.GENERATOR_START.get(), SoundSource.BLOCKS, 0.8F, 1.6F);
            if (player instanceof ServerPlayer sp)
                sp.sendOverlayMessage(Component.translatable("message.zensalio.generator_empty").withStyle(ChatFormatting.RED));
            return;
        }
        // spin up
        level.setBlock(pos, state.setValue(ShelterBlocks.ON, true), 3);
        setGenerator(level, genPos, true, 1);
        level.playSound(null, genPos, ModRegistry.GENERATOR_START.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
        level.playSound(null, genPos, ModRegistry.GENERATOR_SPINUP.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
        if (i >= 0) SPIN[i] = SPIN_TICKS;
        // The seconds shown are SPIN_TICKS / 20, which is 20.
        for (var p : players(level, o)) p.sendOverlayMessage(Component.translatable("message.zensalio.generator_spinup", SPIN_TICKS / 20).withStyle(ChatFormatting.GOLD));
        if (o != null && i >= 0) {
            // The ducts line plays only when HauntState.moment("shelter.first_spin") returns true.
            if (HauntState.moment("shelter.first_spin")) {
                var who = players(level, o);
                Act2Events.later(level.getServer(), 30, () -> Act2Events.say(who, "that'll be heard all through the ducts. hold the room."));
            }
        }
    }

    /**
     * Scans 3 blocks out in x and z, from 2 below to 1 above the lever, and returns the first
     * generator block met. The result is made immutable because betweenClosed reuses one mutable
     * position.
     */
    private static BlockPos nearestGenerator(ServerLevel level, BlockPos pos) {
        for (BlockPos q : BlockPos.betweenClosed(pos.offset(-3, -2, -3), pos.offset(3, 1, 3))) {
            if (level.getBlockState(q).is(ModRegistry.GENERATOR.get())) return q.immutable();
        }
        return null;
    }

    /**
     * Changes nothing when the block at pos is not a generator.
     */
    private static void setGenerator(ServerLevel level, BlockPos pos, boolean fuel, int power) {
        BlockState s = level.getBlockState(pos);
        if (s.is(ModRegistry.GENERATOR.get())) level.setBlock(pos, s.setValue(ShelterBlocks.FUEL, fuel).setValue(ShelterBlocks.POWER, power), 3);
    }

    /**
     * Runs every tick. Every 40 game ticks, each idle slot checks for a loaded generator left at
     * power 1 and restarts its full countdown. That is how a spin-up interrupted by a restart
     * resumes.
     */
    private static void spinUp(ServerLevel level, BlockPos o) {
        for (int i = 0; i < SPIN.length; i++) {
            if (SPIN[i] <= 0) {
                // a generator left half-started picks its spin-up back up
                if (level.getGameTime() % 40L == 0L) {
                    BlockPos g = at(o, ShelterBlueprint.GENERATORS[i]);
                    if (!level.isLoaded(g)) continue;
                    BlockState s = level.getBlockState(g);
                    if (s.is(ModRegistry.GENERATOR.get()) && s.getValue(ShelterBlocks.POWER) == 1) SPIN[i] = SPIN_TICKS;
                }
                continue;
            }
            // t counts elapsed ticks. For example, with 300 left, t is 100, and the spin-up sound
            // replays at pitch 1 + 100/400 × 0.3 = 1.075.
            int left = --SPIN[i];
            int t = SPIN_TICKS - left;
            BlockPos g = at(o, ShelterBlueprint.GENERATORS[i]);

            if (t % 100 == 0 && left > 0) {
                // pitch rises as it climbs
                level.playSound(null, g, ModRegistry.GENERATOR_SPINUP.get(), SoundSource.BLOCKS, 2.0F, 1.0F + t / (float) SPIN_TICKS * 0.3F);
            }
            // At 3 and 12 seconds in, the vents burst: 3 mobs the first time and 4 the second.
            if (t == 60 || t == 240) {
                vents(level, o, t == 240 ? 4 : 3);
            }
            // Every 20 ticks, players within 30 blocks (900 squared) of this generator see the
            // seconds left. For example, 380 ticks left shows as 19.
            if (left % 20 == 0 && left > 0) {
                for (var p : players(level, o)) if (p.distanceToSqr(Vec3.atCenterOf(g)) < 900)
                    p.sendOverlayMessage(Component.translatable("message.zensalio.generator_spinup", left / 20).withStyle(ChatFormatting.GOLD));
            }
            // At zero the generator runs and its moment is saved. Once every generator has its
            // moment, the powered sequence starts the first time moment("shelter.powered") returns
            // true.
            if (left == 0) {
                setGenerator(level, g, true, 2);
                HauntState.moment("shelter.gen" + i);
                level.playSound(null, g, ModRegistry.GENERATOR_RUN.get(), SoundSource.BLOCKS, 2.0F, 1.0F);
                for (var p : players(level, o)) p.sendOverlayMessage(Component.translatable("message.zensalio.generator_on", i + 1).withStyle(ChatFormatting.GREEN));
                if (allRunning() && HauntState.moment("shelter.powered")) powered(level, o);
            }
        }
        // running generators hum while someone is near
        if (level.getGameTime() % 80L == 0L) {
            for (int i = 0; i < SPIN.length; i++) {
                BlockPos g = at(o, ShelterBlueprint.GENERATORS[i]);
                if (HauntState.hasMoment("shelter.gen" + i) && level.isLoaded(g)
                        && !level.getEntitiesOfClass(ServerPlayer.class, new AABB(g).inflate(24), LivingEntity::isAlive).isEmpty()) {
                    level.playSound(null, g, ModRegistry.GENERATOR_RUN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
                }
            }
        }
    }

    /**
     * Reads the saved moments rather than the blocks, so it is also true after powerUp().
     */
    private static boolean allRunning() {
        for (int i = 0; i < SPIN.length; i++) if (!HauntState.hasMoment("shelter.gen" + i)) return false;
        return true;
    }

    /**
     * Bursts n randomly picked vents open; the same vent can be picked twice. One infected drops
     * from each to the floor below, aimed at the nearest non-creative, non-spectating player
     * within 40 blocks of the first generator, if there is one.
     */
    private static void vents(ServerLevel level, BlockPos o, int n) {
        RandomSource r = level.getRandom();
        Player near = null;
        BlockPos g = at(o, ShelterBlueprint.GENERATORS[0]);
        near = level.getNearestPlayer(g.getX(), g.getY(), g.getZ(), 40, e -> e instanceof Player p && !p.isCreative() && !p.isSpectator());
        for (int k = 0; k < n; k++) {
            int[] v = ShelterBlueprint.VENTS[r.nextInt(ShelterBlueprint.VENTS.length)];
            BlockPos vp = o.offset(v[0], v[1], v[2]);
            BlockState vs = level.getBlockState(vp);
            if (vs.is(ModRegistry.SHELTER_VENT.get()) && !vs.getValue(ShelterBlocks.OPEN))
                level.setBlock(vp, vs.setValue(ShelterBlocks.OPEN, true), 3);
            level.playSound(null, vp, ModRegistry.SHELTER_VENT_BANG.get(), SoundSource.BLOCKS, 2.0F, 0.9F + r.nextFloat() * 0.2F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, net.minecraft.world.level.block.Blocks.IRON_BARS.defaultBlockState()),
                    vp.getX() + 0.5, vp.getY() + 0.5, vp.getZ() + 0.5, 10, 0.3, 0.3, 0.3, 0.1);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), vp.getX() + 0.5, vp.getY() + 0.5, vp.getZ() + 0.5, 8, 0.3, 0.3, 0.3, 0.04);

            // The floor spot is 12 blocks below the origin at the vent's x, with z shifted by the
            // vent's fourth value.
            BlockPos floor = o.offset(v[0], -12, v[2] + v[3]);
            // With n of 4 or more, the last mob is an operator. Otherwise about a third are CD
            // wardens and the rest residents.
            var type = (k == n - 1 && n >= 4) ? ModRegistry.INFECTED_OPERATOR.get()
                    : (r.nextInt(3) == 0 ? ModRegistry.INFECTED_CD_WARDEN.get() : ModRegistry.INFECTED_RESIDENT.get());
            // These event spawns are not made persistent, unlike the structure spawns.
            InfectedHuman e = type.create(level, EntitySpawnReason.EVENT);
            if (e == null) continue;
            e.snapTo(floor.getX() + 0.5, floor.getY() + 0.8, floor.getZ() + 0.5, r.nextFloat() * 360.0F, 0.0F);
            e.finalizeSpawn(level, level.getCurrentDifficultyAt(floor), EntitySpawnReason.EVENT, null);
            e.addTag(RESIDENT);
            level.addFreshEntity(e);
            if (near != null) e.setTarget(near);
        }
    }

    /**
     * lightSection is the next section to light, or -1 when idle; lightWait counts the ticks until
     * it lights.
     */
    private static int lightSection = -1, lightWait;
    /**
     * Whether visit() has already re-lit a powered shelter during this server run.
     */
    private static boolean lightsChecked;

    /**
     * Starts the timed sequence: lights from section 0 after 10 ticks, the radio on and free to
     * play at once, and the vault door unlocking 60 ticks later.
     */
    private static void powered(ServerLevel level, BlockPos o) {
        lightSection = 0;
        lightWait = 10;
        radioOn(level, o);
        radioAt = 0L;
        var who = players(level, o);
        for (var p : who) p.sendOverlayMessage(Component.translatable("message.zensalio.shelter_powered").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        Act2Events.later(level.getServer(), 80, () -> Act2Events.say(who,
                "that's bunker b's door. it's opening. the front assembly's in there - and so is the squad."));
        // the blast door unlocks three seconds later and starts rolling
        HauntingEvents.later(level.getServer(), 60, () -> {
            // The origin is read again inside the delayed task, so a shelter that is gone by then
            // is skipped.
            BlockPos oo = origin();
            if (oo != null) {
                // Number of door rows. For example, rows 0 to 4 give 5, which vaultDoor() opens
                // one per beat, starting 20 ticks later.
                vaultRows = ShelterBlueprint.VAULT_DOOR[3] - ShelterBlueprint.VAULT_DOOR[1] + 1;
                vaultWait = 20;
                int[] vd = ShelterBlueprint.VAULT_DOOR;
                level.playSound(null, oo.offset(vd[0], vd[1] + 2, (vd[2] + vd[4]) / 2),
                        ModRegistry.VAULT_UNLOCK.get(), SoundSource.BLOCKS, 3.0F, 1.0F);
            }
        });
    }

    /**
     * The first call after powered() waits 10 ticks, and each lit section then waits 20. One call
     * after the last section sets lightSection back to -1.
     */
    private static void lights(ServerLevel level, BlockPos o) {
        if (lightSection < 0) return;
        if (--lightWait > 0) return;
        var secs = ShelterBlueprint.lightSections();
        if (lightSection >= secs.size()) {
            lightSection = -1;
            return;
        }
        var sec = secs.get(lightSection);
        for (var p : sec) setLamp(level, o.offset(p[0], p[1], p[2]), true);
        if (!sec.isEmpty()) {
            // The switch-on sound plays from the middle entry of the section.
            int[] mid = sec.get(sec.size() / 2);
            level.playSound(null, o.offset(mid[0], mid[1], mid[2]), ModRegistry.SHELTER_LIGHTS_ON.get(),
                    SoundSource.BLOCKS, 1.6F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        }
        lightSection++;
        lightWait = 20;
    }

    /**
     * Only cage lights change, and only when LIT differs, so repeated calls cause no block
     * updates.
     */
    private static void setLamp(ServerLevel level, BlockPos p, boolean lit) {
        BlockState s = level.getBlockState(p);
        if (s.is(ModRegistry.CAGE_LIGHT.get()) && s.getValue(ShelterBlocks.LIT) != lit) {
            level.setBlock(p, s.setValue(ShelterBlocks.LIT, lit), 3);
        }
    }

    /**
     * Unloaded positions are skipped, so this does not load chunks.
     */
    private static void allLights(ServerLevel level, BlockPos o, boolean lit) {
        for (var sec : ShelterBlueprint.lightSections()) for (var p : sec) {
            BlockPos q = o.offset(p[0], p[1], p[2]);
            if (level.isLoaded(q)) setLamp(level, q, lit);
        }
    }

    private static void radioOn(ServerLevel level, BlockPos o) {
        BlockPos radio = at(o, ShelterBlueprint.RADIO);
        BlockState s = level.getBlockState(radio);
        if (s.is(ModRegistry.RADIO_SET.get())) level.setBlock(radio, s.setValue(ShelterBlocks.ON, true), 3);
    }

    /**
     * vaultRows is how many rows are still shut (0 when idle); vaultWait counts ticks to the next
     * row.
     */
    private static int vaultRows, vaultWait;

    private static void vaultDoor(ServerLevel level, BlockPos o) {
        if (vaultRows <= 0) return;
        if (--vaultWait > 0) return;
        int[] d = ShelterBlueprint.VAULT_DOOR;
        int rows = d[3] - d[1] + 1;
        // For example, with 4 rows, a vaultRows of 4 opens row d[1], and a vaultRows of 1 opens
        // row d[3].
        int y = d[1] + (rows - vaultRows); // one row a beat, from the bottom up
        for (int z = d[2]; z <= d[4]; z++) {
            BlockPos p = o.offset(d[0], y, z);
            BlockState s = level.getBlockState(p);
            if (s.is(ModRegistry.VAULT_DOOR.get())) level.setBlock(p, s.setValue(ShelterBlocks.OPEN, true), 3);
            if (level.getRandom().nextInt(2) == 0) level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, 2, 0.3, 0.05, 0.3, 0.1);
        }
        BlockPos mid = o.offset(d[0], y, (d[2] + d[4]) / 2);
        level.playSound(null, mid, ModRegistry.VAULT_MOVE.get(), SoundSource.BLOCKS, 2.5F, 0.85F);
        vaultRows--;
        vaultWait = 8; // ~0.4 s a row
        // After the top row, the slam plays and the vault's moment is saved.
        if (vaultRows == 0) {
            level.playSound(null, mid, ModRegistry.BLAST_DOOR_SLAM.get(), SoundSource.BLOCKS, 2.5F, 0.9F);
            HauntState.moment("shelter.vault_open");
        }
    }

    /**
     * Ticks until tick() sets the overload switch back; 0 when idle.
     */
    private static int switchBack;

    /**
     * Sets OPEN on every vault-door block in the door's rectangle at once. built() uses it for a
     * shelter that is already powered.
     */
    private static void setVault(ServerLevel level, BlockPos o, boolean open) {
        int[] d = ShelterBlueprint.VAULT_DOOR;
        for (int z = d[2]; z <= d[4]; z++) for (int y = d[1]; y <= d[3]; y++) {
            BlockPos p = o.offset(d[0], y, z);
            BlockState s = level.getBlockState(p);
            if (s.is(ModRegistry.VAULT_DOOR.get())) level.setBlock(p, s.setValue(ShelterBlocks.OPEN, open), 3);
        }
    }

    // ---- overload switch
    public static void overloadSwitch(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // A thrown switch ignores further use until tick() resets it, 200 ticks after this throw.
        if (state.getValue(ShelterBlocks.THROWN)) return;
        BlockPos o = origin();
        level.setBlock(pos, state.setValue(ShelterBlocks.THROWN, true), 3);
        level.playSound(null, pos, ModRegistry.OVERLOAD_THROW.get(), SoundSource.BLOCKS, 1.5F, 1.0F);
        switchBack = 200;
        // With no shelter, or with any generator not yet running, the switch still throws and
        // resets but does nothing else.
        if (o == null || !allRunning()) {
            if (player instanceof ServerPlayer sp)
                sp.sendOverlayMessage(Component.translatable("message.zensalio.overload_dead").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }
        level.playSound(null, pos, ModRegistry.OVERLOAD_ZAP.get(), SoundSource.BLOCKS, 4.0F, 1.0F);
        int[] g = ShelterBlueprint.PLATES;
        // The plate room is the PLATES rectangle from 21 to 15 blocks below the origin, widened by
        // 1.5 blocks in x and z.
        AABB room = new AABB(o.getX() + g[0], o.getY() - 20 - 1, o.getZ() + g[1],
                o.getX() + g[2] + 1, o.getY() - 20 + 5, o.getZ() + g[3] + 1).inflate(1.5, 0, 1.5);
        level.playSound(null, room.getCenter().x, room.minY + 1.0, room.getCenter().z, ModRegistry.OVERLOAD_ZAP.get(), SoundSource.BLOCKS, 4.0F, 0.85F);
        for (int i = 0; i < 30; i++) {
            double x = room.minX + level.getRandom().nextDouble() * room.getXsize();
            double z = room.minZ + level.getRandom().nextDouble() * room.getZsize();
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, room.minY + 1.2, z, 6, 0.2, 1.5, 0.2, 0.3);
        }
        boolean hit = false;
        // The warden's overload() alone decides whether it counts as hit. Any hit sets
        // OVERLOAD_USED.
        for (ShelterWarden w : level.getEntitiesOfClass(ShelterWarden.class, room, LivingEntity::isAlive)) {
            if (w.overload(level, player)) { hit = true; HauntState.moment(OVERLOAD_USED); }
        }
        // any other infected on the plates take the hit as well
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, room,
                e -> e.isAlive() && e instanceof Infected && !(e instanceof ShelterWarden))) {
            e.hurtServer(level, level.damageSources().lightningBolt(), 20.0F);
        }
        var who = players(level, o);
        if (hit) Act2Events.later(level.getServer(), 30, () -> Act2Events.say(who, "that hurt it. it won't walk into that twice."));
        else if (player instanceof ServerPlayer sp)
            sp.sendOverlayMessage(Component.translatable("message.zensalio.overload_wasted").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Sent line by line by radio() until the shelter is powered, after which EMERGENCY is used.
     */
    private static final String[] EVACUATION = {
            "This is Rosemont Civil Defence. This is not a drill.",
            "All residents of zones C and D proceed at once to Shelter Number Four, Victoria Park.",
            "Bring nothing. Do not stop for anyone on the street who is unwell.",
            "Wardens will close the blast door at twenty-two hundred hours. It will not be opened again until the all-clear.",
            "This is Rosemont Civil Defence. This is not a drill."
    };
    private static final String[] EMERGENCY = {
            "Shelter Four, Shelter Four, this is Control. We see your power on. Respond.",
            "Shelter Four, do not open the vault. Repeat: do not open the vault.",
            "Whatever is in bunk hall B is not your residents any more. Whatever the squad told you, they are not coming back up.",
            "If anyone down there can hear this - the overload switch, over the plates in bunker B. Get it onto the plates.",
            "Shelter Four, respond."
    };

    /**
     * Server tick of the last radio play. visit() waits more than 240 ticks after it before the
     * next ambient play.
     */
    private static long radioAt;

    /**
     * Using the radio plays its loop and sends its five lines to this player alone, at 10, 70,
     * 130, 190 and 250 ticks, skipping any once the player is removed. Setting radioAt also holds
     * off visit()'s ambient play.
     */
    public static void radio(ServerLevel level, BlockPos pos, Player player) {
        if (!(player instanceof ServerPlayer p)) return;
        boolean powered = HauntState.hasMoment("shelter.powered");
        level.playSound(null, pos, powered ? ModRegistry.RADIO_EMERGENCY.get() : ModRegistry.RADIO_EVAC.get(),
                SoundSource.BLOCKS, 1.4F, 1.0F);
        radioAt = level.getServer().getTickCount();
        String[] lines = powered ? EMERGENCY : EVACUATION;
        MinecraftServer server = level.getServer();
        for (int i = 0; i < lines.length; i++) {
            String text = lines[i];
            HauntingEvents.later(server, 10 + i * 60, () -> {
                if (!p.isRemoved()) p.sendSystemMessage(Component.literal("[radio] ").withStyle(ChatFormatting.DARK_GREEN)
                        .append(Component.literal(text).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
            });
        }
    }

    /**
     * Residents hidden within 1.6 blocks burst out first, whether or not this is the fuel locker.
     */
    public static void lockerOpened(ServerLevel level, BlockPos pos, Player player) {
        // residents hiding at the locker burst out at whoever opened it
        for (InfectedResident r : level.getEntitiesOfClass(InfectedResident.class,
                new AABB(pos).inflate(1.6), InfectedResident::hidden)) {
            r.burstOut(level, player);
        }
        fuelLocker(level, pos, player);
    }

    /**
     * Only the chosen fuel locker gives fuel. It counts generators that are neither saved as
     * running nor fuelled or spinning, subtracts canisters already carried, and gives the
     * difference. For example, 2 unfed and 1 carried gives 1.
     */
    private static void fuelLocker(ServerLevel level, BlockPos pos, Player player) {
        BlockPos o = origin();
        BlockPos fl = HauntState.getBuilt(FUEL_LOCKER);
        if (o == null || fl == null || !fl.equals(pos)) return;
        int want = 0;
        for (int i = 0; i < SPIN.length; i++) {
            BlockState g = level.getBlockState(at(o, ShelterBlueprint.GENERATORS[i]));
            boolean fed = HauntState.hasMoment("shelter.gen" + i) || (g.is(ModRegistry.GENERATOR.get())
                    && (g.getValue(ShelterBlocks.FUEL) || g.getValue(ShelterBlocks.POWER) > 0));
            want += fed ? 0 : 1;
        }
        int have = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack st = player.getInventory().getItem(i);
            if (st.is(ModRegistry.FUEL_CANISTER_ITEM.get())) have += st.getCount();
        }
        int give = Math.max(0, want - have);
        if (give <= 0) return; // already carrying every canister still needed
        ItemStack cans = new ItemStack(ModRegistry.FUEL_CANISTER_ITEM.get(), give);
        // When the inventory has no room, the canisters drop at the player on the server side.
        if (!player.getInventory().add(cans)) player.drop(cans, false, Prediction.SERVER_ONLY);
        level.playSound(null, pos, ModRegistry.GENERATOR_FUEL.get(), SoundSource.BLOCKS, 0.9F, 1.3F);
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable("message.zensalio.fuel_found", give).withStyle(ChatFormatting.GOLD));
            // The radio-room hint plays only the first time FUEL_FOUND is set.
            if (HauntState.moment(FUEL_FOUND)) {
                var who = List.of(sp);
                Act2Events.later(level.getServer(), 30, () -> Act2Events.say(who,
                        "that's the fuel. the generators are in the radio room - one in each."));
            }
        }
    }

    // ---- assembly lift
    private static final Map<UUID, int[]> LIFTING = new HashMap<>();

    /**
     * A call within 10 ticks of the last one continues the hold: l[0] adds the elapsed ticks and
     * l[1] stores this tick. A longer gap starts over at 0 with a winding sound. For example,
     * calls every 4 ticks reach 60 after 15 more calls.
     */
    public static void liftFront(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        if (!(player instanceof ServerPlayer sp)) return;
        int now = level.getServer().getTickCount();
        int[] l = LIFTING.get(sp.getUUID());
        if (l != null && now - l[1] <= 10) {
            l[0] += now - l[1];
            l[1] = now;
        } else {
            l = new int[]{0, now};
            LIFTING.put(sp.getUUID(), l);
            level.playSound(null, pos, ModRegistry.CRADLE_WIND.get(), SoundSource.BLOCKS, 0.8F, 1.2F);
        }
        // A 10-segment bar. For example, 30 ticks held gives 30 × 10 / 60 = 5 full segments.
        int bars = Math.min(10, l[0] * 10 / LIFT_TICKS);
        sp.sendOverlayMessage(Component.translatable("message.zensalio.front_lifting", "▮".repeat(bars) + "▯".repeat(10 - bars)).withStyle(ChatFormatting.GOLD));
        if (level.getRandom().nextInt(2) == 0)
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 3, 0.2, 0.1, 0.2, 0.05);
        // The assembly comes off only once the held time reaches LIFT_TICKS. The entry is removed
        // before the item is issued, so a later call starts fresh.
        if (l[0] < LIFT_TICKS) return;
        LIFTING.remove(sp.getUUID());

        // ReactorParts issues the front to the player, it goes into the inventory, and the mount
        // is shown empty.
        ItemStack front = ReactorParts.issue(ReactorParts.Part.FRONT, sp);
        sp.getInventory().placeItemBackInInventory(front, Prediction.SERVER_ONLY);
        level.setBlock(pos, state.setValue(ShelterBlocks.ASSEMBLY, false), 3);
        HauntState.moment(FRONT_TAKEN);

        level.playSound(null, pos, ModRegistry.FRONT_LIFT.get(), SoundSource.BLOCKS, 1.6F, 1.0F);
        level.playSound(null, pos, ModRegistry.PART_TAKEN.get(), SoundSource.BLOCKS, 1.2F, 0.8F);
        // the cradle item, given once
        if (HauntState.moment(CRADLE_GIVEN)) Block.popResource(level, pos.relative(Direction.SOUTH), new ItemStack(ModRegistry.ASSEMBLY_CRADLE_ITEM.get()));

        BlockPos o = origin();
        var who = o != null ? players(level, o) : List.of(sp);
        // then the warden wakes
        if (o != null && !HauntState.hasMoment(WARDEN_DEAD)) {
            HauntState.moment(WARDEN_WOKE);
            Act2Events.later(level.getServer(), 15, () -> Act2Events.say(who, "listen. the walls. the north wall."));
            HauntingEvents.later(level.getServer(), 40, () -> {
                BlockPos oo = origin();
                if (oo == null) return;
                tearWalls(level, oo);
                List<ShelterWarden> found = level.getEntitiesOfClass(ShelterWarden.class,
                        new AABB(oo).inflate(40, 40, 140), LivingEntity::isAlive);
                // If no live warden is near, one is spawned with taken true. The null checks cover
                // a spawn that returned null.
                ShelterWarden w = found.isEmpty() ? ShelterWarden.spawn(level, Vec3.atBottomCenterOf(at(oo, ShelterBlueprint.WARDEN)), 0.0F, true) : found.get(0);
                if (w != null && w.isDormant()) w.wake(sp);
                else if (w != null && w.getTarget() == null) w.setTarget(sp);
                for (var p : players(level, oo)) p.connection.send(new ClientboundSoundPacket(
                        ModRegistry.SHELTER_WARDEN_EMERGE.getHolder().orElseThrow(), SoundSource.HOSTILE,
                        p.getX(), p.getY(), p.getZ(), 1.6F, 0.8F, level.getRandom().nextLong()));
                Act2Events.later(level.getServer(), 60, () -> Act2Events.say(who, "keep moving. keep the cover between you and it."));
                // Which advice plays depends on whether the shelter is powered when it is said,
                // 240 ticks after the lift.
                Act2Events.later(level.getServer(), 200, () -> Act2Events.say(who, HauntState.hasMoment("shelter.powered")
                        ? "the plates under the gallery. get it onto them, and throw the switch up there."
                        : "the switch on the gallery's dead without the generators. you'll have to do it the hard way."));
            });
        }
    }

    /**
     * Tears every fused resident in one box running from the alcove edge to past the bunker, 21 to
     * 4 blocks below the origin. minmax joins the two one-block boxes, and the loop subtracts 1
     * from each max so both corner blocks are included. Flag 2 updates clients without neighbour
     * updates.
     */
    private static void tearWalls(ServerLevel level, BlockPos o) {
        int[] bk = ShelterBlueprint.BUNKER;
        AABB[] boxes = {new AABB(o.offset(bk[0] - 1, -21, ShelterBlueprint.ALCOVE[2] - 1)).minmax(new AABB(o.offset(bk[2] + 2, -4, bk[3] + 2)))};
        for (AABB b : boxes) for (BlockPos p : BlockPos.betweenClosed((int) b.minX, (int) b.minY, (int) b.minZ, (int) b.maxX - 1, (int) b.maxY - 1, (int) b.maxZ - 1)) {
            BlockState s = level.getBlockState(p);
            if (s.is(ModRegistry.FUSED_RESIDENT.get()) && !s.getValue(ShelterBlocks.TORN)) level.setBlock(p, s.setValue(ShelterBlocks.TORN, true), 2);
        }
    }

    // ---- a lost front assembly goes back on its mount
    private static void frontBack(MinecraftServer server) {
        // Runs through ReactorParts.onLost when the front is lost. It sets the assembly back on
        // the mount and tells every overworld player.
        BlockPos o = origin();
        ServerLevel ow = server.overworld();
        if (o == null || ow == null) return;
        BlockPos mount = at(o, ShelterBlueprint.MOUNT);
        BlockState s = ow.getBlockState(mount);
        if (s.is(ModRegistry.ASSEMBLY_MOUNT.get())) ow.setBlock(mount, s.setValue(ShelterBlocks.ASSEMBLY, true), 3);
        Act2Events.say(new ArrayList<>(ow.players()), "you lost the front assembly. it's back on its mount, in bunker b.");
    }

    /**
     * Set once a compass placement has been tried, whether or not a chest fitted.
     */
    public static final String COMPASS_LEFT = "shelter.compass_left";
    /**
     * Blueprint offset where leaveCompass() starts looking for room.
     */
    private static final int[] LOCKER = ShelterBlueprint.COMPASS_LOCKER;

    // ---- the assembly's weight
    private static final Identifier BULKY = ZensaLio.id("front_assembly_bulky");
    /**
     * Per player, the server tick of their last bulky() call. unBulk() uses it to remove the
     * slowdown once calls stop.
     */
    private static final Map<UUID, Integer> CARRYING = new HashMap<>();

    /**
     * Carrying the front assembly: sprinting is slowed while it's held,
     * and the slowdown comes off as soon as the player stops sprinting.
     */
    public static void bulky(ServerPlayer p) {
        // Each call refreshes the stamp. While sprinting, the modifier scales total speed by 1 −
        // 0.2308, and the overlay shows every 40 ticks. The first call that sees no sprint removes
        // the modifier.
        int now = p.level().getServer().getTickCount();
        CARRYING.put(p.getUUID(), now);
        AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        if (p.isSprinting()) {
            if (!speed.hasModifier(BULKY))
                speed.addOrUpdateTransientModifier(new AttributeModifier(BULKY, -0.2308,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            if (now % 40 == 0)
                p.sendOverlayMessage(Component.translatable("message.zensalio.front_bulky")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else if (speed.hasModifier(BULKY)) speed.removeModifier(BULKY);
    }

    /** A few ticks without another {@link #bulky} call and the slowdown comes off. */
    private static void unBulk(MinecraftServer server, int now) {
        // For example, a last call at tick 100 keeps the entry through tick 105 and removes it at
        // 106. A player no longer online is dropped without touching attributes.
        if (CARRYING.isEmpty()) return;
        CARRYING.entrySet().removeIf(e -> {
            if (now - e.getValue() <= 5) return false;
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            AttributeInstance speed = p == null ? null : p.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) speed.removeModifier(BULKY);
            return true;
        });
    }

    // ---- the cradle: parts go in rear, core, front
    private static final ReactorParts.Part[] ORDER = {ReactorParts.Part.REAR, ReactorParts.Part.CORE, ReactorParts.Part.FRONT};
    /**
     * PARTS on the block counts the parts placed so far. A part is accepted only in REAR, CORE,
     * FRONT order, and a full cradle refuses more.
     */
    public static void cradle(ServerLevel level, BlockPos pos, BlockState state, Player player,
                               ItemStack stack, ReactorParts.Part part) {
        int n = state.getValue(ShelterBlocks.PARTS);
        ServerPlayer sp = player instanceof ServerPlayer s ? s : null;
        if (n >= ORDER.length) {
            if (sp != null) sp.sendOverlayMessage(Component.translatable("message.zensalio.cradle_full").withStyle(ChatFormatting.GOLD));
            return;
        }
        if (part != ORDER[n]) {
            if (sp != null) {
                sp.sendOverlayMessage(Component.translatable("message.zensalio.cradle_order",
                        Component.translatable("tracker.zensalio.part." + ORDER[n].id)).withStyle(ChatFormatting.RED));
                ReactorParts.refuse(sp);
            }
            return;
        }
        // A stack ReactorParts does not count as real is refused except in creative. In creative
        // it fills the slot but is not installed.
        boolean real = ReactorParts.isReal(stack, part);
        if (!real && (player == null || !player.isCreative())) {
            if (sp != null) sp.sendOverlayMessage(Component.translatable("message.zensalio.cradle_not_real").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }
        // Takes one item from the used stack.
        stack.shrink(1);
        level.setBlock(pos, state.setValue(ShelterBlocks.PARTS, n + 1), 3);
        if (real) ReactorParts.install(part);
        level.playSound(null, pos, ModRegistry.CRADLE_CLAMP.get(), SoundSource.BLOCKS, 1.6F, 1.0F);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5, 16, 0.4, 0.2, 0.4, 0.2);
        level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, 6, 0.4, 0.1, 0.4, 0.02);
        if (sp != null) {
            sp.sendOverlayMessage(Component.translatable("message.zensalio.cradle_in",
                    Component.translatable("tracker.zensalio.part." + part.id), n + 1).withStyle(ChatFormatting.GOLD));
            // After the third part, the device line plays 40 ticks later.
            if (n + 1 >= ORDER.length) {
                var who = List.of(sp);
                Act2Events.later(level.getServer(), 40, () -> Act2Events.say(who,
                        "all three. that's the device. it needs wiring before it'll do anything."));
            }
        }
    }

    /**
     * A flood counts only within 16 blocks of the site, and only the first one acts: the pit turns
     * to blood, nearby players hear it, and a line follows.
     */
    public static void flood(ServerLevel level, Vec3 where) {
        BlockPos o = origin();
        if (o == null || !ShelterSite.inside(o, where.x, where.z, 16)) return;
        if (!HauntState.moment(FLOODED)) return;
        bloodWater(level, o);
        for (var p : players(level, o)) p.connection.send(new ClientboundSoundPacket(
                ModRegistry.SHELTER_FLOOD.getHolder().orElseThrow(), SoundSource.BLOCKS,
                p.getX(), p.getY(), p.getZ(), 2.0F, 1.0F, level.getRandom().nextLong()));
        var who = players(level, o);
        Act2Events.later(level.getServer(), 30, () -> Act2Events.say(who, "get out of the blood. up the stairs - the gallery."));
    }

    /**
     * Covers the two layers 21 and 20 below the origin over the PIT_AREA rectangle. Flag 2 sends
     * each change to clients without neighbour updates.
     */
    private static void bloodWater(ServerLevel level, BlockPos o) {
        int[] lo = ShelterBlueprint.PIT_AREA;
        BlockState blood = ModRegistry.BLOOD_BLOCK.get().defaultBlockState();
        for (int x = lo[0]; x <= lo[2]; x++) for (int z = lo[1]; z <= lo[3]; z++) {
            for (int y = -21; y <= -20; y++) {
                BlockPos p = o.offset(x, y, z);
                BlockState s = level.getBlockState(p);
                if (s.is(Blocks.WATER)) { level.setBlock(p, blood, 2); continue; }
                // dry floor and splatter on the pit's top layer fill as well
                if (y == -20 && (s.isAir() || s.is(ModRegistry.BLOOD_SPLATTER.get()))
                        && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
                    level.setBlock(p, blood, 2);
                }
            }
        }
    }

    /** The bunk hall's position, or null until the shelter is built. */
    public static BlockPos bunks() {
        // Null until the site counts as built.
        BlockPos o = origin();
        return o == null ? null : at(o, ShelterBlueprint.BUNKS);
    }


    /**
     * A warden death counts only within 16 blocks of the site. Lines follow at 60 and 160 ticks,
     * and the compass lines only if leaveCompass() places the compass now.
     */
    public static void wardenDied(ServerLevel level, Vec3 where) {
        BlockPos o = origin();
        if (o == null || !ShelterSite.inside(o, where.x, where.z, 16)) return;
        HauntState.moment(WARDEN_DEAD);
        var who = players(level, o);
        Act2Events.later(level.getServer(), 60, () -> Act2Events.say(who, "that was all of them. bunker b. it's quiet down there now."));
        Act2Events.later(level.getServer(), 160, () -> Act2Events.say(who, "take the assembly up. carefully. it's heavy."));
        if (leaveCompass(level, o)) {
            Act2Events.later(level.getServer(), 240, () -> Act2Events.say(who, "i've left you something. on the dais, by the mount."));
            Act2Events.later(level.getServer(), 310, () -> Act2Events.say(who, "a compass. it points at the city. rosemont. that's where you go next."));
        }
    }

    /** Leaves a chest with the Rosemont compass in Bunker B; true if it was placed. */
    static boolean leaveCompass(ServerLevel level, BlockPos o) {
        BlockPos city = RosemontSite.origin();
        // Returns false without marking anything while Rosemont has no origin, and also once a try
        // has been made.
        if (city == null || HauntState.hasMoment(COMPASS_LEFT)) return false;
        // the first free spot with solid floor along the aisle at the compass locker
        BlockPos spot = null;
        // Tries the locker's own spot, then 1 and 2 blocks either side along z, nearest first.
        for (int dz : new int[]{0, -1, 1, -2, 2}) {
            BlockPos p = at(o, LOCKER).offset(0, 0, dz);
            BlockState s = level.getBlockState(p);
            // A spot needs to be air, replaceable or blood splatter, over a block with a sturdy
            // top face.
            if (!((s.isAir() || s.canBeReplaced()
                    || s.is(ModRegistry.BLOOD_SPLATTER.get()))
                    && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)))
                continue;
            spot = p;
            break;
        }
        // tried only once, whether or not there was room
        HauntState.moment(COMPASS_LEFT);
        if (spot == null) {
            ZensaLio.LOGGER.warn("Static Hollow: no room for the locker in Shelter No. 4's Bunker B");
            return false;
        }
        // a chest with the compass and a few supplies
        level.setBlock(spot, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.WEST), 3);
        // Items go in only when the placed block really has a chest block entity.
        if (level.getBlockEntity(spot) instanceof ChestBlockEntity chest) {
            chest.setItem(13, cityCompass(city));
            chest.setItem(11, new ItemStack(Items.BREAD, 4));
            chest.setItem(15, new ItemStack(Items.TORCH, 8));
            chest.setItem(22, new ItemStack(Items.GOLDEN_APPLE));
            chest.setChanged();
        }
        level.playSound(null, spot, ModRegistry.WATCHER_STATIC.get(),
                SoundSource.HOSTILE, 0.7F, 1.2F);
        level.sendParticles(ParticleTypes.SMOKE, spot.getX() + 0.5, spot.getY() + 1,
                spot.getZ() + 0.5, 12, 0.3, 0.3, 0.3, 0.01);
        ZensaLio.LOGGER.info("Static Hollow: the compass to Rosemont is in Shelter No. 4's Bunker B, at {}",
                spot.toShortString());
        return true;
    }

    /** A lodestone-tracked compass pointing at Rosemont in the overworld. */
    public static ItemStack cityCompass(BlockPos city) {
        // With tracked set to false, the compass points at the city without needing a lodestone
        // there. Glint is turned off, and italics are set explicitly because custom names default
        // to italic.
        ItemStack c = new ItemStack(Items.COMPASS);
        c.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(
                Optional.of(GlobalPos.of(Level.OVERWORLD, city)), false));
        c.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        c.set(DataComponents.CUSTOM_NAME, Component.translatable("item.zensalio.city_compass")
                .withStyle(s -> s.withItalic(false)));
        c.set(DataComponents.LORE, new net.minecraft.world.item.component.ItemLore(List.of(
                Component.translatable("item.zensalio.city_compass.power")
                        .withStyle(s -> s.withColor(ChatFormatting.DARK_RED).withItalic(false)),
                Component.translatable("item.zensalio.city_compass.desc.1")
                        .withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)),
                Component.translatable("item.zensalio.city_compass.desc.2")
                        .withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)))));
        return c;
    }

    /**
     * Like wardenDied(), this counts only within 16 blocks, and the line plays only the first time
     * LEADER_DEAD is set.
     */
    public static void leaderDown(ServerLevel level, Vec3 where) {
        BlockPos o = origin();
        if (o == null || !ShelterSite.inside(o, where.x, where.z, 16)) return;
        if (!HauntState.moment(LEADER_DEAD)) return;
        var who = players(level, o);
        Act2Events.later(level.getServer(), 40, () -> Act2Events.say(who, "that was their sergeant. the dais is yours."));
    }

    /**
     * Pushes the player randomly, up to strength/200 each way horizontally and strength × 0.004
     * upward. For example, strength 20 gives at most ±0.1 across and 0.08 up. syncVelocity sends
     * the push to the client.
     */
    public static void shake(ServerPlayer p, int strength) {
        RandomSource r = p.getRandom();
        double k = strength / 100.0;
        p.push((r.nextDouble() - 0.5) * k, 0.08 * k * 5, (r.nextDouble() - 0.5) * k);
        p.syncVelocity = true;
    }

    /**
     * Modifier id that tickRally() removes when a rally ends.
     */
    private static final Identifier RALLY = ZensaLio.id("rallied");
    // Rallied mobs and their remaining ticks; the speed modifier is taken
    // off by hand when a timer runs out.
    private static final Map<UUID, Integer> RALLIED = new HashMap<>();
    /**
     * The Mob for each rallied UUID, so tickRally() can reach it to remove the modifier.
     */
    private static final Map<UUID, Mob> RALLIED_MOB = new HashMap<>();

    /** Speeds a mob up by a quarter for {@code ticks} ticks. See {@link #tickRally}. */
    public static void rally(Mob m, int ticks) {
        // Mobs without a speed attribute are not tracked. A second rally replaces the timer rather
        // than adding to it.
        AttributeInstance speed = m.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        // ADD_MULTIPLIED_TOTAL with 0.25 multiplies the final speed by 1.25.
        speed.addOrUpdateTransientModifier(new AttributeModifier(RALLY, 0.25,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        RALLIED.put(m.getUUID(), ticks);
        RALLIED_MOB.put(m.getUUID(), m);
    }

    // Called once a tick.
    //  - counts the timers down
    //  - trails red dust behind rallied mobs that are moving
    //  - strips the modifier when a rally runs out or the mob is gone
    private static void tickRally(ServerLevel level, int now) {
        // Each call takes one tick off the timer. For example, a 100-tick rally counts down to 1
        // over 99 calls and ends on the 100th, when left would be 0.
        if (RALLIED.isEmpty()) return;
        var it = RALLIED.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Mob m = RALLIED_MOB.get(e.getKey());
            int left = e.getValue() - 1;
            // A dead, removed or unknown mob is dropped at once. The modifier is removed whenever
            // its Mob object is still held.
            if (m == null || !m.isAlive() || m.isRemoved() || left <= 0) {
                if (m != null) {
                    AttributeInstance speed = m.getAttribute(Attributes.MOVEMENT_SPEED);
                    if (speed != null) speed.removeModifier(RALLY);
                }
                RALLIED_MOB.remove(e.getKey());
                it.remove();
                continue;
            }
            e.setValue(left);
            // Every third tick, a mob moving faster than a small horizontal threshold leaves dust
            // two ticks' worth of motion behind it, at half its height.
            if (now % 3 == 0 && m.level() instanceof ServerLevel sl
                    && m.getDeltaMovement().horizontalDistanceSqr() > 0.002) {
                Vec3 v = m.getDeltaMovement();
                sl.sendParticles(new DustParticleOptions(0xFF2A1A, 0.8F),
                        m.getX() - v.x * 2, m.getY() + m.getBbHeight() * 0.5, m.getZ() - v.z * 2, 2, 0.15, 0.3, 0.15, 0.0);
            }
        }
    }

    /**
     * Builds a status line from ShelterSite and HauntState. The origin is read before the site
     * counts as built, so a site still being placed reports "is going down".
     */
    public static String describe() {
        BlockPos o = ShelterSite.origin();
        if (o == null) return ShelterSite.building() ? "Shelter No. 4 is being drawn." : "Shelter No. 4 isn't there yet.";
        StringBuilder gens = new StringBuilder();
        // A generator with its moment reads running. Otherwise a positive countdown shows whole
        // seconds left, for example 250 ticks as 12 s.
        for (int i = 0; i < SPIN.length; i++) gens.append(HauntState.hasMoment("shelter.gen" + i) ? "running"
                : (SPIN[i] > 0 ? "spinning (" + (SPIN[i] / 20) + " s)" : "off")).append(i < SPIN.length - 1 ? ", " : "");
        return "Shelter No. 4 " + (ShelterSite.built() ? "stands" : "is going down") + " at " + o.toShortString()
                + ". Generators: " + gens
                + ". Bunker B's door: " + (HauntState.hasMoment("shelter.vault_open") ? "open" : "shut")
                + ". Fuel locker: " + (HauntState.getBuilt(FUEL_LOCKER) == null ? "-" : HauntState.getBuilt(FUEL_LOCKER).subtract(o).toShortString())
                + ". Front Assembly: " + (ReactorParts.state(ReactorParts.Part.FRONT) != 0 ? "out" : "on its mount")
                + ". Squad Leader: " + (HauntState.hasMoment("shelter.leader_dead") ? "dead" : "in bunker b")
                + ". The Warden: " + (HauntState.hasMoment(WARDEN_DEAD) ? "dead"
                : (HauntState.hasMoment(WARDEN_WOKE) ? "awake" : "in the walls"))
                + ".";
    }

    /**
     * Unlike origin(), this and vault() read ShelterSite.origin() directly, so they return a
     * position before the site counts as built.
     */
    public static BlockPos entry() {
        BlockPos o = ShelterSite.origin();
        return o == null ? null : at(o, ShelterBlueprint.ENTRY);
    }

    public static BlockPos vault() {
        BlockPos o = ShelterSite.origin();
        return o == null ? null : o.offset(6, -12, -50);
    }

    /**
     * Marks every generator as run, sets their blocks running and clears their countdowns. It then
     * starts the powered sequence only if the powered moment was not already set.
     */
    public static void powerUp(ServerLevel level) {
        BlockPos o = origin();
        if (o == null) return;
        for (int i = 0; i < SPIN.length; i++) {
            HauntState.moment("shelter.gen" + i);
            setGenerator(level, at(o, ShelterBlueprint.GENERATORS[i]), true, 2);
            SPIN[i] = 0;
        }
        if (HauntState.moment("shelter.powered")) powered(level, o);
    }
}
