/*
 * Runs the city event on the server. tick handles car alarm countdowns and the cradle wind every
 * tick, and every 20 ticks it sends the one-time radio brief, refreshes the parts boss bar and
 * handles city music and arrival lines. World generation calls building, then populate for each
 * tile, then built: these clear old Congregations and residents, spawn persistent infected, set
 * the cradle lock and place a sleeping Congregation. Strikes move the cradle lock from 0 through 1
 * and 2 to 3 (open), with a 200-tick wind after each strike, and taking the part sets it to 4;
 * strikes and radio calls raise waves of infected. All of this state lives in static fields shared
 * by these paths.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.CityBlocks;
import net.zensalio.entity.Infected;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.TheCongregation;
import net.zensalio.event.ReactorParts.Part;
import net.zensalio.worldgen.RosemontBlueprint;
import net.zensalio.worldgen.RosemontSite;

public final class RosemontEvents {

    private RosemontEvents() {}

    /**
     * Moment keys recorded through HauntState. BRIEFED gates the brief and the tracker; ENTERED
     * and FIRST_BLOW gate one-off radio lines on the value HauntState.moment returns.
     */
    public static final String BRIEFED = "rosemont.briefed";

    static final String ENTERED = "rosemont.entered";
    static final String FIRST_BLOW = "rosemont.first_blow";
    public static final String CONGREGATION_WOKE = "rosemont.congregation";
    /**
     * Once CONGREGATION_DEAD is recorded, built no longer spawns the Congregation and takePart no
     * longer spawns or stirs it.
     */
    public static final String CONGREGATION_DEAD = "rosemont.congregation_dead";

    /** Ticks a struck cradle lock takes to wind. */
    public static final int WIND = 200;

    /** Ticks a car alarm sounds for. */
    public static final int ALARM_TICKS = WIND;
    /** How far a car alarm draws the infected. */
    public static final double ALARM_RANGE = 48.0;

    /**
     * Beacon count at which a carrier's radio call fires. carrying adds 20 per call, so from zero
     * the warning comes on the 17th call (at 340) and the radio call on the 20th. After takePart
     * seeds the count with 200, the warning comes on the 7th call and the radio call on the 10th.
     */
    private static final int BEACON_EVERY = 400;
    /**
     * Entity tag put on every infected spawned by place, so populate can find and discard a tile's
     * old residents on a rebuild without touching other infected.
     */
    private static final String RESIDENT = "zensalio.rosemont";
    /** Whether the city being built replaces one that already stood. */
    private static boolean again;

    /**
     * True only when a city has been built, the entity is in the server overworld, and its x and z
     * lie inside the site footprint widened by pad blocks; carrying uses a pad of 8.
     */
    public static boolean inCity(LivingEntity e, double pad) {
        BlockPos o = origin();
        return o != null && e.level() instanceof ServerLevel l && l.dimension() == Level.OVERWORLD
                && RosemontSite.inside(o, e.getX(), e.getZ(), pad);
    }

    /**
     * Active car alarms keyed by car block position. The value is a one-element array of ticks
     * left, so alarms can decrement it in place while iterating. carAlarm caps the map at 8
     * entries.
     */
    private static final java.util.Map<BlockPos, int[]> ALARMS = new java.util.HashMap<>();
    /** The cradle currently winding; one winds at a time. */
    private static BlockPos winding;
    /**
     * Ticks left in the current wind. lockHit, cradleHint and wind only treat a cradle as winding
     * while this is above zero, whatever winding still holds.
     */
    private static int windLeft;
    /** The last strike was the final one: the wind ends with the cradle open. */
    private static boolean opening;

    /**
     * Boss bar for parts progress, created on the first tracker pass after the brief. Hiding it
     * removes its players but keeps the object; serverStarted and serverStopping drop it.
     */
    private static ServerBossEvent tracker;
    /** Ticks each part carrier has spent in the city since the last radio call. */
    private static final java.util.Map<UUID, Integer> BEACON = new java.util.HashMap<>();
    /** Game time at which each player's next city music may start. */
    private static final java.util.Map<UUID, Long> MUSIC_AT = new java.util.HashMap<>();
    /** Players currently hearing the city music. */
    private static final java.util.Set<UUID> LISTENING = new java.util.HashSet<>();
    /**
     * Track length in ticks: 3060, or 153 seconds at 20 ticks a second. city adds a 1200-tick gap
     * and up to 2399 random ticks, so music starts fall 4260 to 6659 ticks apart.
     */
    private static final int MUSIC_LENGTH = 3060;

    /**
     * Clears the alarm, beacon and music maps, the wind state and the boss bar, since static
     * fields outlive a world within one JVM. It then resets the site and the parts and registers
     * partBack to run when the rear part is lost.
     */
    public static void serverStarted() {
        ALARMS.clear();
        BEACON.clear();
        MUSIC_AT.clear();
        LISTENING.clear();
        winding = null;
        windLeft = 0;
        opening = false;
        if (tracker != null) tracker.removeAllPlayers();
        tracker = null;
        RosemontSite.serverStarted();
        ReactorParts.serverStarted();
        ReactorParts.onLost(ReactorParts.Part.REAR, RosemontEvents::partBack);
    }

    /**
     * Only the site, the boss bar and the alarms are dropped here; the beacon and music maps and
     * the wind stay until the next serverStarted clears them.
     */
    public static void serverStopping() {
        RosemontSite.serverStopping();
        if (tracker != null) tracker.removeAllPlayers();
        tracker = null;
        ALARMS.clear();
    }

    /**
     * Null until RosemontSite reports a built city, which makes inCity false and city return
     * early.
     */
    public static BlockPos origin() {
        return RosemontSite.built() ? RosemontSite.origin() : null;
    }

    /**
     * Returns at once if the overworld is null. The site itself only ticks once FleshSpread is
     * awake and the flesh.erupted moment is recorded.
     */
    public static void tick(MinecraftServer server, int now) {
        ServerLevel ow = server.overworld();
        if (ow == null) return;
        if (FleshSpread.awake() && HauntState.hasMoment("flesh.erupted")) RosemontSite.tick(ow);
        ReactorParts.tick(server, now);
        // Every tick: alarms and the cradle wind.
        alarms(ow, now);
        wind(ow);
        // Once a second: brief, tracker, city.
        if (now % 20 != 0) return;
        // The brief waits for a built city and at least one overworld player. brief records
        // BRIEFED first, so it runs a single time.
        if (RosemontSite.built() && !HauntState.hasMoment(BRIEFED) && !ow.players().isEmpty()) brief(ow);
        tracker(server);
        city(ow);
    }

    /**
     * Runs before a build; again records whether a city already stood, for populate to read. The
     * box reaches 88 blocks each way from the origin, 50 below and 56 above. One is added to the
     * max corners so the outermost block column is included.
     */
    public static void building(ServerLevel level, BlockPos o) {
        again = RosemontSite.built();

        // A rebuild clears any Congregation left over from the old city.
        AABB box = new AABB(o.getX() - 88, o.getY() - 50,
                o.getZ() - 88, o.getX() + 88 + 1,
                o.getY() + 40 + 16, o.getZ() + 88 + 1);
        for (TheCongregation c : level.getEntitiesOfClass(TheCongregation.class, box, e -> true)) c.discard();
    }

    /** Fills one tile of the freshly built city with infected. */
    public static void populate(ServerLevel level, BlockPos o, int ax, int az, int bx, int bz) {
        // The tile spans offsets ax to bx and az to bz from the origin, both ends inclusive. For a
        // 64 by 64 tile the area is 4096, giving 9 street infected from up to 108 tries and 4
        // indoor ones from up to 64. A tile under 420 blocks still gets one street infected; one
        // under 900 gets none inside.
        RandomSource r = level.getRandom();

        // On a rebuild, the old residents of this tile go first.
        if (again) {
            // Removes only InfectedHuman carrying the resident tag inside this tile's column,
            // using the same vertical span as building.
            AABB tile = new AABB(o.getX() + ax, o.getY() - 50, o.getZ() + az,
                    o.getX() + bx + 1, o.getY() + 40 + 16, o.getZ() + bz + 1);
            for (InfectedHuman e : level.getEntitiesOfClass(InfectedHuman.class, tile,
                    e -> e.entityTags().contains(RESIDENT))) e.discard();
        }

        int area = (bx - ax + 1) * (bz - az + 1);

        // On the streets.
        int outside = Math.max(1, area / 420);
        // Tries are capped at twelve per wanted infected, so a tile with few street blocks or few
        // clear spots can end up short; a failed place does not count.
        for (int placed = 0, tries = 0; placed < outside && tries < outside * 12; tries++) {
            int x = ax + r.nextInt(bx - ax + 1), z = az + r.nextInt(bz - az + 1);
            if (!RosemontBlueprint.street(x, z)) continue;
            if (place(level, o.offset(x, 0, z), cityType(r, x, z), r)) placed++;
        }

        // Inside the buildings, on a random storey.
        int inside = area / 900;
        for (int placed = 0, tries = 0; placed < inside && tries < inside * 16; tries++) {
            int x = ax + r.nextInt(bx - ax + 1), z = az + r.nextInt(bz - az + 1);
            if (RosemontBlueprint.street(x, z)) continue;
            // Storeys are 4 blocks apart, so y runs from 0 to 36. place rejects any point that is
            // not clear air over a sturdy floor.
            int y = 4 * r.nextInt(10);
            if (place(level, o.offset(x, y, z), ModRegistry.INFECTED_CIVILIAN.get(), r)) placed++;
        }

        // The checkpoint garrison, only for the tile holding the origin.
        if (ax <= 0 && bx >= 0 && az <= 0 && bz >= 0) {
            // Only the tile whose bounds contain offset 0,0 reaches here. Offsets run from -16 to
            // 16 (0..32, minus 18, plus 2). The first infected placed is an officer, the second a
            // heavy and the other six soldiers. Spots in the bus bay are skipped, and 80 tries
            // bound the loop.
            for (int placed = 0, tries = 0; placed < 8 && tries < 80; tries++) {
                int x = r.nextInt(33) - 18 + 2;
                int z = r.nextInt(33) - 18 + 2;
                if (RosemontBlueprint.inBusBay(x, z)) continue;
                EntityType<? extends InfectedHuman> t = placed == 0 ? ModRegistry.INFECTED_OFFICER.get()
                        : placed == 1 ? ModRegistry.INFECTED_HEAVY.get() : ModRegistry.INFECTED_SOLDIER.get();
                if (place(level, o.offset(x, 0, z), t, r)) placed++;
            }
        }
    }

    /** Which infected walks a street at (x, z): soldiers near the centre, a mix elsewhere. */
    private static EntityType<? extends InfectedHuman> cityType(RandomSource r, int x, int z) {
        float roll = r.nextFloat();
        // && binds before ||, so this branch covers the plaza or the 59-block square where both
        // |x| and |z| are under 30. It gives soldiers 55%, paramedics 10% and civilians 35%. The
        // branches are tried in order, so this one wins over those below.
        if (RosemontBlueprint.inPlaza(x, z) || Math.abs(x) < 30 && Math.abs(z) < 30) {
            return roll < 0.55F ? ModRegistry.INFECTED_SOLDIER.get()
                    : roll < 0.65F ? ModRegistry.INFECTED_PARAMEDIC.get() : ModRegistry.INFECTED_CIVILIAN.get();
        }
        // With x above 0 and z below -40: police 50%, paramedics 10%, civilians 40%.
        if (x > 0 && z < -40)
            return roll < 0.5F ? ModRegistry.INFECTED_POLICE.get()
                    : roll < 0.6F ? ModRegistry.INFECTED_PARAMEDIC.get() : ModRegistry.INFECTED_CIVILIAN.get();
        // With x strictly between -40 and 0 and z below -40: pharmacists 30%, otherwise civilians.
        // An x of 0, or of -40 and below, falls to the default mix.
        if (x < 0 && x > -40 && z < -40)
            return roll < 0.3F ? ModRegistry.INFECTED_PHARMACIST.get() : ModRegistry.INFECTED_CIVILIAN.get();
        // Default mix from one roll: civilian 60%, police 10%, worker 8%, firefighter 7%,
        // paramedic 6%, pharmacist 4%, soldier 5%.
        return roll < 0.60F ? ModRegistry.INFECTED_CIVILIAN.get()
                : roll < 0.70F ? ModRegistry.INFECTED_POLICE.get()
                : roll < 0.78F ? ModRegistry.INFECTED_WORKER.get()
                : roll < 0.85F ? ModRegistry.INFECTED_FIREFIGHTER.get()
                : roll < 0.91F ? ModRegistry.INFECTED_PARAMEDIC.get()
                : roll < 0.95F ? ModRegistry.INFECTED_PHARMACIST.get() : ModRegistry.INFECTED_SOLDIER.get();
    }

    /** Spawns a persistent resident where feet and head are clear and the floor is solid. */
    private static boolean place(ServerLevel level, BlockPos at, EntityType<? extends InfectedHuman> type, RandomSource r) {
        // Feet and head must be air and the block below must have a sturdy top face. A null from
        // create also returns false, so callers only count real spawns.
        if (!level.getBlockState(at).isAir() || !level.getBlockState(at.above()).isAir()
                || !level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) return false;
        InfectedHuman e = type.create(level, EntitySpawnReason.STRUCTURE);
        if (e == null) return false;
        // Centres the infected on the block with a random yaw. Persistence keeps it from
        // despawning, and the tag marks it for the rebuild sweep.
        e.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, r.nextFloat() * 360f, 0f);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.STRUCTURE, null);
        e.setPersistenceRequired();
        e.addTag(RESIDENT);
        level.addFreshEntity(e);
        return true;
    }

    /**
     * Runs after a build. The cradle lock goes to 0 while the rear part's state is 0, and to 4
     * (empty) for any other state, so a rebuild cannot hand the part out again. The Congregation
     * is placed asleep unless CONGREGATION_DEAD is recorded.
     */
    public static void built(ServerLevel level, BlockPos o) {
        // A part already taken leaves the cradle empty after a rebuild.
        BlockPos cradle = o.offset(RosemontBlueprint.CRADLE[0], RosemontBlueprint.CRADLE[1], RosemontBlueprint.CRADLE[2]);
        BlockState c = level.getBlockState(cradle);
        if (c.is(ModRegistry.MILITARY_CRADLE.get())) {
            int state = ReactorParts.state(Part.REAR);
            level.setBlock(cradle, c.setValue(CityBlocks.LOCK, state == 0 ? 0 : 4), Block.UPDATE_ALL);
        }

        if (!HauntState.hasMoment(CONGREGATION_DEAD)) congregation(level, o, false);

        ZensaLio.LOGGER.info("Static Hollow: Rosemont is down at {}", o.toShortString());
    }

    /** Spawns the Congregation at the bus bay, woken only if asked. */
    private static TheCongregation congregation(ServerLevel level, BlockPos o, boolean awake) {
        // BUS holds an offset from the origin in its first three entries and a fourth value that
        // is passed to TheCongregation.spawn. spawn may return null, which callers check.
        Vec3 at = Vec3.atBottomCenterOf(o.offset(RosemontBlueprint.BUS[0], RosemontBlueprint.BUS[1], RosemontBlueprint.BUS[2]));
        TheCongregation c = TheCongregation.spawn(level, at, RosemontBlueprint.BUS[3]);
        if (c != null && awake) c.wake(null);
        return c;
    }

    // ── the brief ──────────────────────────────────────────────────────────────

    private static void brief(ServerLevel ow) {
        // The moment is recorded first so the check in tick does not start a second brief. The
        // player list is copied now, so the delayed lines at 30, 110, 200 and 290 ticks go to
        // those present at the brief.
        HauntState.moment(BRIEFED);
        MinecraftServer server = ow.getServer();
        List<ServerPlayer> all = new ArrayList<>(ow.players());
        BlockPos o = RosemontSite.origin();
        BlockPos g = GardenEvents.origin();
        // way names the direction from the glasshouse origin to the city. If either origin is
        // missing it is empty, and the last line says the city is close.
        String way = g != null && o != null ? " " + compass(o.getX() - g.getX(), o.getZ() - g.getZ()) + " of the glasshouse." : "";

        net.zensalio.event.Act2Events.staticHiss(all, 0.6f);

        Act2Events.later(server, 30, () -> Act2Events.say(all, "that's not the flower. that's what the flower made."));
        Act2Events.later(server, 110, () -> Act2Events.say(all,
                "it came out of the flower's rot - and it hates what made it. it'll eat this whole world to get at them."));
        Act2Events.later(server, 200, () -> Act2Events.say(all,
                "there's a way to kill the big one. the laboratory's reactor. three pieces. the laboratory, the shelter, and a truck in the city."));
        Act2Events.later(server, 290, () -> Act2Events.say(all, "the city's" + (way.isEmpty() ? " close." : way)));
    }

    /**
     * atan2(dz, dx) gives 0 degrees for east and 90 for south, since z grows southwards; rounding
     * to 45-degree steps and floorMod picks the name. Example: dx -100 and dz -100 give -135
     * degrees, step -3, index 5, north-west. Zero offsets give east.
     */
    private static String compass(int dx, int dz) {
        String[] names = {"east", "south-east", "south", "south-west", "west", "north-west", "north", "north-east"};
        double a = Math.toDegrees(Math.atan2(dz, dx));
        int i = (int) Math.round(a / 45.0);
        return names[Math.floorMod(i, 8)];
    }

    // ── the tracker ────────────────────────────────────────────────────────────

    /**
     * Shown after the brief, unless the device fight is on or the nuke fell: in the
     * overworld, or in the bloom while holding; never inside the hollow realm.
     */
    private static void tracker(MinecraftServer server) {
        // A title from DeviceEvents replaces the parts title and fills the bar. Otherwise progress
        // is parts recovered over three, so two parts show 0.67.
        boolean show = HauntState.hasMoment(BRIEFED) && !DeviceEvents.fightOn() && !LaunchEvents.nuked();
        if (!show) {
            if (tracker != null) tracker.removeAllPlayers();
            return;
        }
        if (tracker == null) {
            tracker = new ServerBossEvent(UUID.randomUUID(), trackerTitle(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_6);
        }
        Component next = DeviceEvents.trackerTitle();
        tracker.setName(next != null ? next : trackerTitle());
        tracker.setProgress(next != null ? 1f : ReactorParts.recovered() / 3f);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Visibility is rechecked for each player every second. Players are added or removed
            // only when their visibility has changed.
            boolean see = (p.level() == server.overworld() || BloomEvents.isIn(p) && LaunchEvents.holding())
                    && !HollowRealm.isInside(p);
            if (see && !tracker.getPlayers().contains(p)) tracker.addPlayer(p);
            else if (!see && tracker.getPlayers().contains(p)) tracker.removePlayer(p);
        }
    }

    private static Component trackerTitle() {
        if (ReactorParts.recovered() == 3) // all three recovered: point at the altar
            return Component.translatable("tracker.zensalio.parts_altar").withStyle(ChatFormatting.AQUA);
        // Otherwise the title shows the recovered count, then each part with a tick or a cross in
        // the order core, front, rear, separated by spaces.
        MutableComponent c = Component.translatable("tracker.zensalio.parts", ReactorParts.recovered())
                .withStyle(ChatFormatting.DARK_RED);
        c.append(Component.literal("   "));
        c.append(partLine(Part.CORE, "tracker.zensalio.part.core"));
        c.append(Component.literal("  "));
        c.append(partLine(Part.FRONT, "tracker.zensalio.part.front"));
        c.append(Component.literal("  "));
        c.append(partLine(Part.REAR, "tracker.zensalio.part.rear"));
        return c;
    }

    /** A check or a cross per part. */
    private static Component partLine(Part part, String key) {
        // Any state of 1 or more shows a green tick and grey name; 0 shows a dark grey cross and
        // white name.
        boolean got = ReactorParts.state(part) >= 1;
        return Component.literal(got ? "✔ " : "✖ ")
                .withStyle(got ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                .append(Component.translatable(key).withStyle(got ? ChatFormatting.GRAY : ChatFormatting.WHITE));
    }

    // ── the city ───────────────────────────────────────────────────────────────

    private static void city(ServerLevel ow) {
        // Uses game time rather than the counter passed to tick, so the times in MUSIC_AT are
        // absolute game ticks.
        BlockPos o = origin();
        if (o == null) return;
        long now = ow.getGameTime();

        for (ServerPlayer p : ow.players()) {
            // A player counts as inside only when alive, not spectating, and within the footprint
            // padded by 4 blocks.
            boolean in = p.isAlive() && !p.isSpectator()
                    && RosemontSite.inside(o, p.getX(), p.getZ(), 4.0);
            if (in) {
                // First arrival waits 100 ticks; after that, one play per track length plus a quiet gap.
                Long at = MUSIC_AT.get(p.getUUID());
                // On first arrival this only stores a start 100 ticks ahead and plays nothing. If
                // a start is due but an awake Congregation is near, the time is left unchanged, so
                // the check repeats next second. MUSIC_AT is kept after a player leaves, so a
                // quick return waits for the stored time.
                if (at == null) MUSIC_AT.put(p.getUUID(), now + 100L);
                else if (now >= at && !bossNear(ow, p)) {
                    MUSIC_AT.put(p.getUUID(), now + MUSIC_LENGTH + 1200L + ow.getRandom().nextInt(2400));
                    LISTENING.add(p.getUUID());
                    // The packet goes to this player only, as a record-category sound at their
                    // position.
                    p.connection.send(new ClientboundSoundPacket(ModRegistry.MUSIC_ROSEMONT.getHolder().orElseThrow(),
                            SoundSource.RECORDS, p.getX(), p.getY(), p.getZ(), 0.85f, 1f, ow.getRandom().nextLong()));
                }

                // These lines run when HauntState.moment returns true for ENTERED, and go only to
                // the player being checked.
                if (HauntState.moment(ENTERED)) {
                    List<ServerPlayer> who = List.of(p);
                    Act2Events.later(ow.getServer(), 40, () -> Act2Events.say(who,
                            "the truck's in the middle, in the checkpoint. the part's locked in a cradle on its back."));
                    Act2Events.later(ow.getServer(), 120, () -> Act2Events.say(who, "it'll take an axe. and they'll hear it."));
                }
            } else if (LISTENING.contains(p.getUUID())) {
                // The music only stops once the player is well clear of the city.
                if (!RosemontSite.inside(o, p.getX(), p.getZ(), 40.0)) stopCityMusic(p);
            }
        }
    }

    /** The city music does not start while an awake Congregation is nearby. */
    private static boolean bossNear(ServerLevel level, ServerPlayer p) {
        // Searches 64 blocks round the player's box for a living Congregation that is not dormant.
        return !level.getEntitiesOfClass(TheCongregation.class, p.getBoundingBox().inflate(64.0),
                c -> c.isAlive() && !c.isDormant()).isEmpty();
    }

    public static void stopCityMusic(ServerPlayer p) {
        // Dropping the player from LISTENING stops city checking them until the music starts
        // again. The packet stops the track in the record category on that client.
        LISTENING.remove(p.getUUID());
        p.connection.send(new ClientboundStopSoundPacket(ModRegistry.MUSIC_ROSEMONT.get().location(), SoundSource.RECORDS));
    }

    /**
     * Called for a part carrier: a survival player carrying it inside the city gets a
     * radio warning, then a radio call that brings a wave, every BEACON_EVERY ticks.
     */
    static void carrying(ServerLevel level, LivingEntity carrier) {
        // Anything but a survival or adventure player inside the city (8-block pad) loses its
        // count, so leaving restarts the build-up.
        if (!(carrier instanceof ServerPlayer p) || p.isCreative() || p.isSpectator() || !inCity(p, 8.0)) {
            BEACON.remove(carrier.getUUID());
            return;
        }
        // merge starts a new carrier at 20 and adds 20 per call; see BEACON_EVERY for the call
        // counts.
        int t = BEACON.merge(p.getUUID(), 20, Integer::sum);
        if (t < BEACON_EVERY) {
            if (t == BEACON_EVERY - 60) // the warning before the call
                level.playSound(null, p.getX(), p.getY(), p.getZ(), ModRegistry.SOLDIER_RADIO.get(), SoundSource.HOSTILE, 1.4f, 0.8f);
            return;
        }
        // The count restarts before the call, so the next call is a full 400 away.
        BEACON.put(p.getUUID(), 0);

        level.playSound(null, p.getX(), p.getY(), p.getZ(), ModRegistry.RADIO_CALL.get(), SoundSource.HOSTILE, 2.5f, 1f);
        p.sendOverlayMessage(Component.translatable("message.zensalio.radio_call").withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));

        // A wave of 2 or 3 comes only when fewer than 22 infected are within 40 blocks; the call
        // sound and message play either way.
        int near = level.getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(40.0), e -> e instanceof Infected).size();
        if (near < 22) wave(level, p.blockPosition(), p, 2 + level.getRandom().nextInt(2), 16, 26, true);
    }

    // ── car alarms ─────────────────────────────────────────────────────────────

    public static void carAlarm(ServerLevel level, BlockPos pos) {
        for (var e : ALARMS.entrySet()) {
            // Any alarm within 5 blocks (squared distance 25) counts as this car. It is re-armed
            // to 200 ticks only when under 100 are left; a hit before that does nothing.
            if (e.getKey().distSqr(pos) <= 25) { // one alarm per car: re-arm it if it is past half
                int[] a = e.getValue();
                if (a[0] < ALARM_TICKS / 2) {
                    level.playSound(null, e.getKey(), ModRegistry.CAR_ALARM.get(), SoundSource.BLOCKS, 3f, 1f);
                    a[0] = ALARM_TICKS;
                }
                return;
            }
        }
        // With 8 alarms running, a new car stays silent. A new alarm plays the hit and the siren,
        // then draws infected at once, before its first countdown tick.
        if (ALARMS.size() >= 8) return;
        level.playSound(null, pos, ModRegistry.CAR_HIT.get(), SoundSource.BLOCKS, 1.2f, 0.9f + level.getRandom().nextFloat() * 0.2f);
        level.playSound(null, pos, ModRegistry.CAR_ALARM.get(), SoundSource.BLOCKS, 3f, 1f);
        ALARMS.put(pos.immutable(), new int[] { ALARM_TICKS });
        draw(level, pos);
    }

    /** Counts down each alarm: flashing lights, and a fresh draw every 40 ticks. */
    private static void alarms(ServerLevel level, int now) {
        // Uses the iterator so that entries can be removed while walking the map.
        Iterator<Map.Entry<BlockPos, int[]>> it = ALARMS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // The count drops before the checks, so an alarm set to 200 ends on its 200th tick. It
            // also ends if its chunk is not loaded or the car block is gone.
            int left = --e.getValue()[0];
            BlockPos p = e.getKey();
            if (left <= 0 || !level.isLoaded(p) || !level.getBlockState(p).is(ModRegistry.CAR_BODY.get())) {
                it.remove();
                continue;
            }
            // Both conditions together mean left is a multiple of 20: 180 flashes, 170 does not.
            if (left % 10 == 0 && (left / 10) % 2 == 0) { // lights flash on every other 10 ticks
                level.sendParticles(new DustParticleOptions(0xffa420, 1.6f), p.getX() + 0.5, p.getY() + 1.05, p.getZ() + 0.5, 4, 0.5, 0.05, 0.5, 0);
                level.sendParticles(ParticleTypes.WAX_ON, p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, 2, 0.4, 0.05, 0.4, 0);
            }
            // From 200 the draws fall at 160, 120, 80 and 40; at 0 the entry is removed before
            // this line.
            if (left % 40 == 0) draw(level, p);
        }
    }

    /** Sends nearby infected without a close target towards the alarm. */
    private static void draw(ServerLevel level, BlockPos pos) {
        // The box is 48 blocks each way horizontally and 16 vertically. An infected keeps its
        // target if it is within 16 blocks (squared 256); otherwise it is pathed to the car at
        // speed 1.2.
        for (Mob m : level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(48, 16, 48),
                e -> e instanceof Infected && e.isAlive())) {
            if (m.getTarget() == null || m.getTarget().distanceToSqr(m) > 256) m.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1.2);
        }
    }

    // ── the part cradle ────────────────────────────────────────────────────────

    /** A strike on the cradle lock: advances it, starts the wind, and calls a wave. */
    public static void lockHit(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Lock values: 0 locked, 1 and 2 struck, 3 open, 4 empty.
        int lock = state.getValue(CityBlocks.LOCK);
        Vec3 c = Vec3.atCenterOf(pos);

        // Only a hit on the cradle that is winding is blocked; a hit elsewhere replaces winding
        // and restarts the count. (windLeft + 19) / 20 rounds up to whole seconds: 181 ticks show
        // 10, and 1 tick shows 1.
        if (windLeft > 0 && pos.equals(winding)) { // still winding: the hit does nothing
            level.playSound(null, pos, ModRegistry.CRADLE_LOCK_HIT.get(), SoundSource.BLOCKS, 0.6f, 1.5f);
            level.sendParticles(ParticleTypes.CRIT, c.x, c.y + 0.3, c.z, 4, 0.2, 0.1, 0.2, 0.1);
            if (player instanceof ServerPlayer sp)
                sp.sendOverlayMessage(Component.translatable("message.zensalio.cradle_winding", (windLeft + 19) / 20).withStyle(ChatFormatting.GRAY));
            return;
        }

        // The pitch rises with each strike: 0.85, 0.95, 1.05.
        level.playSound(null, pos, ModRegistry.CRADLE_LOCK_HIT.get(), SoundSource.BLOCKS, 1.6f, 0.85f + 0.1f * lock);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y + 0.3, c.z, 18, 0.3, 0.2, 0.3, 0.3);
        level.sendParticles(ParticleTypes.CRIT, c.x, c.y + 0.3, c.z, 10, 0.3, 0.2, 0.3, 0.2);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.IRON_BLOCK.defaultBlockState()),
                c.x, c.y + 0.3, c.z, 12, 0.2, 0.2, 0.2, 0.1);

        // Strikes move the lock from 0 to 1 and from 1 to 2. A strike at 2 leaves the block as it
        // is and sets opening, and wind later sets 3, so the cradle opens at the end of the third
        // strike's wind.
        if (lock < 2) level.setBlock(pos, state.setValue(CityBlocks.LOCK, lock + 1), Block.UPDATE_ALL);
        winding = pos.immutable();
        windLeft = WIND;
        opening = lock >= 2;
        level.playSound(null, pos, ModRegistry.CRADLE_WIND.get(), SoundSource.BLOCKS, 1.4f, 1f);

        // The message number and the wave below both use lock plus one. Waves are 5, 7 and 9
        // infected, ringed 14 to 24 blocks out. heavy is set from the second strike, so those
        // waves lead with a heavy infected.
        if (player instanceof ServerPlayer sp)
            sp.sendOverlayMessage(Component.translatable(opening ? "message.zensalio.cradle_last"
                    : "message.zensalio.cradle_struck", lock + 1).withStyle(ChatFormatting.GOLD));

        // Each strike brings a bigger wave.
        wave(level, pos, player, 3 + 2 * (lock + 1), 14, 24, lock >= 1);
        level.playSound(null, pos, ModRegistry.INFECTED_SCREAM.get(), SoundSource.HOSTILE, 3f, 0.6f);

        // Runs when HauntState.moment returns true for FIRST_BLOW and the striker is a server
        // player.
        if (HauntState.moment(FIRST_BLOW) && player instanceof ServerPlayer first)
            Act2Events.later(level.getServer(), 30, () -> Act2Events.say(List.of(first), "they heard that. all of them."));
    }

    // Every tick while a cradle winds; at the end it either opens or is ready for the next strike.
    private static void wind(ServerLevel level) {
        // The count drops even while the cradle's chunk is unloaded. If it reaches zero then, the
        // finish is skipped: the lock keeps its value and winding stays set until a later strike
        // replaces it.
        if (windLeft <= 0 || winding == null) return;
        windLeft--;
        if (!level.isLoaded(winding)) return;
        BlockState s = level.getBlockState(winding);
        // A cradle block that has been replaced cancels the wind without any message.
        if (!s.is(ModRegistry.MILITARY_CRADLE.get())) { windLeft = 0; return; }
        Vec3 c = Vec3.atCenterOf(winding);
        // Sparks are sent every 5 ticks of the 200.
        if (windLeft % 5 == 0) level.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y + 0.4, c.z, 2, 0.25, 0.1, 0.25, 0.15);
        if (windLeft > 0) return;

        // Opening sets lock 3 and tells players within 32 blocks. Otherwise players within 16
        // blocks (squared 256) are told the cradle is ready for the next strike.
        if (opening) {
            level.setBlock(winding, s.setValue(CityBlocks.LOCK, 3), Block.UPDATE_ALL);
            level.playSound(null, winding, ModRegistry.CRADLE_OPEN.get(), SoundSource.BLOCKS, 1.8f, 1f);
            level.sendParticles(ParticleTypes.CLOUD, c.x, c.y + 0.4, c.z, 20, 0.4, 0.2, 0.4, 0.05);
            level.sendParticles(new DustParticleOptions(0x7accff, 1.2f), c.x, c.y + 0.6, c.z, 16, 0.3, 0.3, 0.3, 0);
            for (ServerPlayer p : level.players()) if (p.distanceToSqr(c) < 32 * 32)
                p.sendOverlayMessage(Component.translatable("message.zensalio.cradle_open").withStyle(ChatFormatting.AQUA));
        } else {
            level.playSound(null, winding, ModRegistry.CRADLE_LOCK_HIT.get(), SoundSource.BLOCKS, 1f, 0.6f);
            for (ServerPlayer p : level.players()) if (p.distanceToSqr(c) < 256)
                p.sendOverlayMessage(Component.translatable("message.zensalio.cradle_ready").withStyle(ChatFormatting.GOLD));
        }
        // Clearing both leaves no wind, so the next strike is handled as a fresh one.
        opening = false;
        winding = null;
    }

    /** Tells the player what state the cradle is in. */
    public static void cradleHint(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer sp) {
        // The checks run in order: empty (4 or more), winding at this spot, locked (0, with its
        // own key for creative players), and otherwise ready, which also covers an open cradle at
        // 3.
        int lock = state.getValue(CityBlocks.LOCK);
        Component m = lock >= 4 ? Component.translatable("message.zensalio.cradle_empty")
                : windLeft > 0 && pos.equals(winding) ? Component.translatable("message.zensalio.cradle_winding", (windLeft + 19) / 20)
                : lock == 0 ? Component.translatable(sp.isCreative() ? "message.zensalio.cradle_locked_creative" : "message.zensalio.cradle_locked")
                : Component.translatable("message.zensalio.cradle_ready");
        sp.sendOverlayMessage(m.copy().withStyle(ChatFormatting.GRAY));
        level.playSound(null, pos, ModRegistry.CRADLE_LOCK_HIT.get(), SoundSource.BLOCKS, 0.35f, 1.9f);
    }

    public static void takePart(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Only an open cradle (lock 3) gives the part, and only to a server-side player.
        if (state.getValue(CityBlocks.LOCK) != 3 || !(player instanceof ServerPlayer sp)) return;
        ItemStack part = ReactorParts.issue(Part.REAR, sp);
        sp.getInventory().placeItemBackInInventory(part, Prediction.SERVER_ONLY);
        // Lock 4 marks the cradle empty; cradleHint and built read it.
        level.setBlock(pos, state.setValue(CityBlocks.LOCK, 4), Block.UPDATE_ALL);
        Vec3 c = Vec3.atCenterOf(pos);
        level.playSound(null, pos, ModRegistry.PART_TAKEN.get(), SoundSource.BLOCKS, 1.4f, 1f);
        level.sendParticles(ParticleTypes.CLOUD, c.x, c.y + 0.4, c.z, 12, 0.3, 0.2, 0.3, 0.04);

        HauntState.moment("part.rear.taken");
        // Seeding the beacon at 200 brings the first radio call after 10 carrying calls instead of
        // 20.
        BEACON.put(sp.getUUID(), 200);

        // Taking the part stirs the Congregation, spawning her first if she is missing.
        BlockPos site = RosemontSite.origin();
        // The search box reaches 88 blocks horizontally and 32 vertically from the origin. The
        // first living Congregation found is used, or a sleeping one is spawned, and it is stirred
        // 30 ticks later if still alive. The radio line is sent whether or not a boss was found or
        // spawned.
        if (site != null && !HauntState.hasMoment(CONGREGATION_DEAD)) {
            AABB box = new AABB(site).inflate(88.0, 32.0, 88.0);
            List<TheCongregation> found = level.getEntitiesOfClass(TheCongregation.class, box, e -> e.isAlive());
            TheCongregation boss = found.isEmpty() ? congregation(level, site, false) : found.get(0);
            if (boss != null) HauntingEvents.later(level.getServer(), 30, () -> { if (boss.isAlive()) boss.stir(); });
            Act2Events.later(level.getServer(), 10, () -> Act2Events.say(List.of(sp), "the bus moved. it's still asleep. walk. don't touch it."));
        }
    }

    /** The rear part was lost: it goes back into the open cradle. */
    private static void partBack(MinecraftServer server) {
        // Registered in serverStarted. Resets the cradle to 3 (open) so the part can be taken
        // again. The message goes to every overworld player even if the cradle block is missing.
        BlockPos o = RosemontSite.origin();
        ServerLevel ow = server.overworld();
        if (o == null || ow == null) return;
        BlockPos cradle = o.offset(RosemontBlueprint.CRADLE[0], RosemontBlueprint.CRADLE[1], RosemontBlueprint.CRADLE[2]);
        BlockState s = ow.getBlockState(cradle);
        if (s.is(ModRegistry.MILITARY_CRADLE.get())) ow.setBlock(cradle, s.setValue(CityBlocks.LOCK, 3), Block.UPDATE_ALL);
        Act2Events.say(new ArrayList<>(ow.players()), "you lost it. it's back on the truck.");
    }

    // ── the wave ───────────────────────────────────────────────────────────────

    /**
     * Raises up to {@code count} infected on a ring between {@code near} and {@code far}
     * blocks around {@code at}, facing it and hunting {@code target}.
     */
    static void wave(ServerLevel level, BlockPos at, Player target, int count, int near, int far, boolean heavy) {
        RandomSource r = level.getRandom();
        // Tries stop at ten per wanted infected, so crowded or uneven ground can give fewer.
        // Example: a wave of 9 gets up to 90 tries.
        for (int made = 0, tries = 0; tries < count * 10 && made < count; tries++) {
            double a = r.nextDouble() * Math.PI * 2, d = near + r.nextDouble() * (far - near);
            int x = at.getX() + (int) Math.round(Math.cos(a) * d);
            int z = at.getZ() + (int) Math.round(Math.sin(a) * d);
            // Spots in chunks that are not present are skipped rather than loaded; x >> 4 converts
            // block to chunk coordinates.
            if (!level.hasChunk(x >> 4, z >> 4)) continue;
            BlockPos ground = FleshSpread.ground(level, x, z);
            BlockPos stand = ground.above();
            // The standing block must be within 6 blocks of at's height, with two air blocks over
            // a sturdy ground face.
            if (Math.abs(stand.getY() - at.getY()) > 6 || !level.getBlockState(stand).isAir()
                    || !level.getBlockState(stand.above()).isAir()
                    || !level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)) continue;

            float roll = r.nextFloat();
            // The heavy lead applies only to the first success, when heavy is set and count is 7
            // or more. Otherwise one roll decides: with heavy, soldier 45% and police 10%;
            // without, soldier 28% and police 27%; then firefighter 8%, worker 7% and civilian 30%
            // in both cases.
            EntityType<? extends InfectedHuman> type = heavy && made == 0 && count >= 7 ? ModRegistry.INFECTED_HEAVY.get()
                    : roll < (heavy ? 0.45f : 0.28f) ? ModRegistry.INFECTED_SOLDIER.get()
                    : roll < 0.55f ? ModRegistry.INFECTED_POLICE.get()
                    : roll < 0.63f ? ModRegistry.INFECTED_FIREFIGHTER.get()
                    : roll < 0.70f ? ModRegistry.INFECTED_WORKER.get() : ModRegistry.INFECTED_CIVILIAN.get();
            // atan2 from the spot back to at, minus 90 degrees, gives the yaw that faces at.
            float yaw = (float) Math.toDegrees(Math.atan2(at.getZ() - z, at.getX() - x)) - 90f;
            // Civilians pass a random 0 to 3 where the other types pass -1. Only non-civilians get
            // finalizeSpawn afterwards.
            InfectedHuman e = InfectedHuman.rise(level, type, Vec3.atBottomCenterOf(stand), yaw,
                    type == ModRegistry.INFECTED_CIVILIAN.get() ? r.nextInt(4) : -1, null);
            if (e != null) {
                if (type != ModRegistry.INFECTED_CIVILIAN.get())
                    e.finalizeSpawn(level, level.getCurrentDifficultyAt(stand), EntitySpawnReason.REINFORCEMENT, null);
                // A null target leaves the infected without one. Only a non-null result from rise
                // counts toward count.
                if (target != null) e.setTarget(target);
                made++;
            }
        }
    }
}
