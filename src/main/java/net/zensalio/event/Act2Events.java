package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.block.BreachAltarBlock;
import net.zensalio.block.BreachCrystalBlock;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.block.MendingAltarBlock;
import net.zensalio.entity.Act2Creature;
import net.zensalio.entity.Brood;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.entity.FlatwoodsMonster;
import net.zensalio.entity.Harvestman;
import net.zensalio.entity.HollowBreach;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.Mothman;
import net.zensalio.entity.TheMended;
import net.zensalio.entity.TheWatcher;
import net.zensalio.entity.VoidKin;
import net.zensalio.worldgen.BreachShrine;
import net.zensalio.worldgen.GardensBlueprint;
import net.zensalio.worldgen.HollowStructures;
import net.zensalio.worldgen.MansionBlueprint;
import net.zensalio.worldgen.PlanCanvas;
import net.zensalio.worldgen.SurfaceSite;

/** ACT II. The breach that opens after the saint falls, the sites built as players come near them
 *  (breach altar / mansion / gardens), crossing through breaches, the waking of the Breach Altar,
 *  and biome-weighted haunts for the nine. */
public final class Act2Events {
    private Act2Events() {}

    /**
     * Player UUID to the tick until which crossings by that player are ignored.
     */
    private static final Map<UUID, Integer> PASSED = new HashMap<>();
    /**
     * legacyOpening stops a second legacy breach from being scheduled; mending is reset with the
     * rest.
     */
    private static boolean legacyOpening, mending;

    private static final HollowStructures.SiteKind[] PLACES = {
            HollowStructures.SiteKind.BREACH_ALTAR, HollowStructures.SiteKind.MANSION, HollowStructures.SiteKind.GARDENS};

    private static final String SEALED = "breaches_sealed";   // moment: the breaches have closed for good

    /**
     * Static state lives as long as the process and can outlast one server, so it is reset here
     * and in serverStopping.
     */
    public static void serverStarted(MinecraftServer server) {
        PASSED.clear();
        legacyOpening = false;
        mending = false;
        GardenEvents.serverStarted();
        BloomEvents.serverStarted();
        VoidEvents.serverStarted();
        FleshSpread.load(server);
        FleshEvents.serverStarted();
        RosemontEvents.serverStarted();
        LabEvents.serverStarted();
        ShelterEvents.serverStarted();
        DeviceEvents.serverStarted();
        LaunchEvents.serverStarted(server);
        HollowStructures.warm(server);
        FleshSites.serverStarted();
        CathedralEvents.serverStarted();
        EndingEvents.serverStarted(server);
    }

    public static void serverStopping() {
        Blight.unload();
        CathedralBuilder.clearJobs();
        TapePlayback.clear();
        RailStrike.clear();
        EndingSites.serverStopping();
        RosemontEvents.serverStopping();
        LabEvents.serverStopping();
        ShelterEvents.serverStopping();
        FleshSpread.unload();
        PASSED.clear();
        legacyOpening = false;
        mending = false;
    }

    /** Run {@code a} after a delay. */
    static void later(MinecraftServer server, int ticks, Runnable a) {
        HauntingEvents.later(server, ticks, a);
    }

    /** The watcher speaks to a group (skips removed players). */
    static void say(List<ServerPlayer> to, String line) {
        for (ServerPlayer p : to) if (!p.isRemoved()) p.sendSystemMessage(HauntingEvents.watcherSays(line));
    }

    /** The static swell, for a set of players. */
    static void staticHiss(List<ServerPlayer> to, float pitch) {
        for (ServerPlayer p : to) if (!p.isRemoved())
            p.playNotifySound(ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 0.8f, pitch);
    }

    public static void tick(MinecraftServer server, int now) {
        HeightFix.tick(server, now);
        GardenEvents.tick(server, now);
        VoidEvents.tick(server, now);
        BloomEvents.tick(server, now);
        FleshEvents.tick(server, now);
        RosemontEvents.tick(server, now);
        LabEvents.tick(server, now);
        ShelterEvents.tick(server, now);
        BloodCough.tick(server, now);
        Brood.tick(server, now);
        StaticEvents.tick(server, now);
        DeviceEvents.tick(server, now);
        LaunchEvents.tick(server, now);
        FleshSites.tick(server, now);
        CathedralEvents.tick(server, now);
        EndingEvents.tick(server, now);
        // Everything above runs every tick; everything below runs once per second.
        if (now % 20 != 0) return;

        ServerLevel over = server.overworld();
        if (over == null) return;
        // Drops crossing cooldowns that have run out.
        PASSED.values().removeIf(until -> until < now);

        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            if (p.level() == over && p.isAlive() && !p.isSpectator() && !HollowRealm.isInside(p)) here.add(p);
        if (here.isEmpty()) return;

        // The saint is already dead but no breach was ever opened: open one near a random player.
        if (HauntState.isBossDefeated() && HauntState.getBreach() == null && !legacyOpening
                && !breachesSealed()) {
            legacyOpening = true;
            // One random player from those eligible this second.
            ServerPlayer who = here.get(over.getRandom().nextInt(here.size()));
            openLegacyBreach(server, who.getUUID());
        }

        // Sites are built once a player comes within range and the whole area is loaded.
        for (HollowStructures.SiteKind kind : PLACES) {
            if (HauntState.getBuilt(kind.id) != null) continue;   // already stands
            // While the breach leads into the Void, the breach altar is never built here.
            if (kind == HollowStructures.SiteKind.BREACH_ALTAR && VoidEvents.leadsHere(server)) continue;
                                         // the breach leads into the Void instead
            BlockPos site = HollowStructures.siteIfKnown(over, kind);
            if (site == null) continue;
            for (ServerPlayer p : here) {
                double dx = p.getX() - site.getX(), dz = p.getZ() - site.getZ();
                // 104 blocks horizontally, and the whole area must be loaded. The break means one
                // build per kind per pass.
                if (dx * dx + dz * dz < 104.0 * 104.0 && areaLoaded(over, site, kind)) {
                    build(over, kind, site); break;
                }
            }
        }

        // The mansion upgrade — furniture for a mansion that already stands.
        BlockPos mansion = HauntState.getBuilt(HollowStructures.SiteKind.MANSION.id);
        // Checked each second while the moment is absent and a player is within 64 blocks.
        if (mansion != null && !HauntState.hasMoment("mansion_furnished_v125")) {
            for (ServerPlayer p : here)
                if (p.distanceToSqr(mansion.getX(), mansion.getY(), mansion.getZ()) < 64.0 * 64
                        && areaLoaded(over, mansion, HollowStructures.SiteKind.MANSION)) {
                    MansionEvents.upgrade(over, mansion);
                    break;
                }
        }
        // And the statue and lamps.
        if (mansion != null && !HauntState.hasMoment("mansion_statue_lamps_v1262")) {
            for (ServerPlayer p : here)
                if (p.distanceToSqr(mansion.getX(), mansion.getY(), mansion.getZ()) < 64.0 * 64
                        && areaLoaded(over, mansion, HollowStructures.SiteKind.MANSION)) {
                    MansionEvents.upgradeStatueAndLamps(over, mansion);
                    break;
                }
        }

        // Every five seconds, reopen a breach that should still stand if a player is near it.
        if (now % 100 == 0) {
            keepBreach(over, here, HauntState.getBreach(), 0);
            if (!VoidEvents.backIsHere()) keepBreach(over, here, HauntState.getBreachBack(), 1);
        }

        // The watcher's words on first sight of the mansion and the gardens.
        if (HauntState.isAct2()) {
            firstSight(server, here, HollowStructures.SiteKind.MANSION, "mansion_found", 34.0, new String[] {
                "this is their house.",
                "they come back here when they're done with you. to rest. to put things away.",
                "the hall at the back. nine spikes round a table. i'll be on the ceiling."});
            firstSight(server, here, HollowStructures.SiteKind.GARDENS, "gardens_found", 40.0, new String[] {
                "not this one. not yet.", "it's still growing in there. don't knock."});
        }
    }

    /** First sight of a place — once, ever, spoken to the first player in range. */
    private static void firstSight(MinecraftServer server, List<ServerPlayer> here,
                                   HollowStructures.SiteKind kind, String moment, double range,
                                   String[] lines) {
        BlockPos at = HauntState.getBuilt(kind.id);
        if (at == null || HauntState.hasMoment(moment)) return;
        for (ServerPlayer p : here) {
            if (p.distanceToSqr(at.getX() + 0.5, at.getY(), at.getZ()
                    + (kind == HollowStructures.SiteKind.MANSION ? 12 : 20)) < range * range) {
                // Recorded before anything is scheduled, and the method returns right after. Only
                // the first player found in range ever hears these lines.
                HauntState.moment(moment);
                List<ServerPlayer> to = List.of(p);
                later(server, 20, () -> staticHiss(to, 0.6f));
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    // Lines start at tick 40 and come 70 ticks apart, so three lines land at 40,
                    // 110 and 180.
                    later(server, 40 + i * 70, () -> say(to, line));
                }
                return;
            }
        }
    }

    /** Whether every chunk under the site's footprint (plus a margin) is loaded. */
    private static boolean areaLoaded(ServerLevel over, BlockPos site, HollowStructures.SiteKind kind) {
        SurfaceSite.Footprint fp = footprint(kind);
        // Samples every 8 blocks, and at the far edge, over the footprint plus an 8-block margin.
        // Eight is half a chunk, so no chunk is skipped. The shift turns block X/Z into chunk
        // coordinates and floors negatives, for example -1 >> 4 = -1.
        for (int dx = -fp.halfX() - 8; dx < fp.halfX() + 16; dx += 8)
            for (int dz = fp.front() - 8; dz < fp.back() + 16; dz += 8)
                if (!over.hasChunk((site.getX() + Math.min(dx, fp.halfX() + 8)) >> 4,
                        (site.getZ() + Math.min(dz, fp.back() + 8)) >> 4)) return false;
        return true;
    }

    private static SurfaceSite.Footprint footprint(HollowStructures.SiteKind kind) {
        return kind == HollowStructures.SiteKind.BREACH_ALTAR ? BreachShrine.FOOTPRINT
                : kind == HollowStructures.SiteKind.MANSION ? MansionBlueprint.FOOTPRINT
                : GardensBlueprint.FOOTPRINT;
    }

    /** The ground a site will sit on: the median surface height under the footprint. */
    private static int groundAt(ServerLevel over, BlockPos site, SurfaceSite.Footprint fp) {
        List<Integer> heights = new ArrayList<>();
        // The step is at least 2. For example, halfX 20 gives a step of 5.
        int step = Math.max(2, fp.halfX() / 4);
        for (int dx = -fp.halfX(); dx <= fp.halfX(); dx += step)
            for (int dz = fp.front(); dz <= fp.back(); dz += step)
                heights.add(over.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        site.getX() + dx, site.getZ() + dz));
        heights.sort(Integer::compare);
        // Takes the median; with an even count this is the upper of the two middle values.
        int y = heights.get(heights.size() / 2);
        // A missing column reads as the level's minimum Y. When the median sits there, the site
        // keeps its own Y instead of sinking to the bottom of the world.
        return y <= over.getMinY() + 1 ? site.getY() : y;   // the column was unloaded, not solid
    }

    /** Build a site at a chosen column and record it. Returns the seated origin. */
    public static BlockPos build(ServerLevel over, HollowStructures.SiteKind kind, BlockPos site) {
        SurfaceSite.Footprint fp = footprint(kind);
        BlockPos at = new BlockPos(site.getX(), groundAt(over, site, fp), site.getZ());
        // Recorded before drawing, so the next once-a-second pass in tick already finds the site
        // built. The mansion and gardens finish through a callback, and without this the same site
        // could be started again while it is still going up.
        HauntState.setBuilt(kind.id, at);
        // The multiply binds before the XORs, so this is seed ^ (origin * 31) ^ ordinal. The same
        // world, origin and kind always give the same layout.
        PlanCanvas canvas = new PlanCanvas(at, over.getSeed() ^ at.asLong() * 31 ^ kind.ordinal());
        switch (kind) {
            case BREACH_ALTAR -> {
                canvas.clearSite(over, fp, 16, 6, "grass_block");
                BreachShrine.draw(canvas);
                canvas.buildNow(over);
            }
            case MANSION -> {
                canvas.clearSite(over, fp, 48, 8, "grass_block");
                MansionBlueprint.draw(canvas);
                MansionEvents.building();
                canvas.build(over, () -> {
                    // The Watcher takes up its post the moment the house lands.
                    TheWatcher w = ModRegistry.THE_WATCHER.get().create(over, EntitySpawnReason.STRUCTURE);
                    if (w != null) {
                        w.snapTo(at.getX() + 0 + 0.5, at.getY() + 14 - 2.7, at.getZ() + 18 + 0.5, 0, 0);
                        w.setAction(6);
                        over.addFreshEntity(w);
                    }
                    MansionEvents.built(over, at);
                });
            }
            case GARDENS -> {
                canvas.clearSite(over, fp, 38, 8, "grass_block");
                GardensBlueprint.draw(canvas);
                GardenEvents.markCurrent();
                canvas.build(over, () -> GardenEvents.furnish(over, at));
            }
        }
        return at;
    }

    /** Raise the shrine around an altar that isn't built yet, keeping its awake state. */
    public static void raiseShrine(ServerLevel over, BlockPos altar) {
        BlockState built = over.getBlockState(altar);
        // Only an altar block that is not built yet is raised.
        if (!(built.getBlock() instanceof BreachAltarBlock)
                || built.getValue(BreachAltarBlock.BUILT)) return;
        PlanCanvas canvas = new PlanCanvas(altar, over.getSeed() ^ altar.asLong());
        canvas.clearSite(over, BreachShrine.FOOTPRINT, 16, 6, "grass_block");
        BreachShrine.draw(canvas);
        // Redraws the altar block at the canvas origin as built, carrying its current AWAKE value,
        // so raising the shrine does not reset it.
        canvas.put(0, 0, 0, "sh:breach_altar[built=true,awake=" + built.getValue(BreachAltarBlock.AWAKE) + "]");
        canvas.buildNow(over);
    }

    /** The saint falls, and a breach tears open where he fell. */
    public static void onSaintDefeated(ServerLevel level, Vec3 where, List<ServerPlayer> witnesses, int after) {
        MinecraftServer server = level.getServer();
        // Set at once rather than when the breach opens 140 ticks later. Otherwise tick could see
        // a defeated saint with no breach in that gap and start a second, legacy opening.
        legacyOpening = true; // this opening replaces the legacy one
        // The timeline from after is: hiss at 0, then 70, the opening at 140, then 230 and 300.
        later(server, after, () -> { staticHiss(witnesses, 0.45f); say(witnesses, "wait."); });
        later(server, after + 70, () -> say(
                witnesses, "do you hear that? where it fell. it's still open."));
        later(server, after + 140, () -> {
            openBreach(level, where);
            server.getPlayerList().broadcastSystemMessage(Component.literal(
                    "Something has torn open where the Hollow Saint fell.")
                    .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC), false);
        });
        later(server, after + 230, () -> say(witnesses, "it was never only about the saint."));
        later(server, after + 300, () -> say(witnesses, "go through. i'll meet you on the other side."));
    }

    /** Open a breach resting on the ground at (or just under) a point, with a visual lightning strike.
     *  Snaps Y to real ground so it never floats or sinks. */
    public static void openBreach(ServerLevel level, Vec3 at) {
        BlockPos p = BlockPos.containing(at);
        int down = 0;
        // Drops up to 6 blocks through air, then climbs up to 6 blocks out of solid blocks. Each
        // walk is capped at 6, so deeper gaps or deeper burial are left as they are.
        while (down < 6 && level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()) {
            p = p.below(); down++;
        }
        int up = 0;
        while (up < 6 && !level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
            p = p.above(); up++;
        }
        Vec3 spot = new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
        HollowBreach.open(level, spot, 0, false);
        HauntState.setBreach(spot.x, spot.y, spot.z);
        lightning(level, spot);
    }

    /** For worlds where the saint died without a breach opening: the watcher tears one open a few
     *  blocks in front of the chosen player. */
    private static void openLegacyBreach(MinecraftServer server, UUID who) {
        // 30s later.
        later(server, 600, () -> {
            ServerPlayer p = server.getPlayerList().getPlayer(who);
            if (p == null || !(p.level() instanceof ServerLevel lvl) || lvl != server.overworld()) {
                // Cleared so tick can pick a player again on a later second. The same happens
                // below if the player leaves before the breach opens.
                legacyOpening = false; // try again later
                return;
            }
            List<ServerPlayer> to = List.of(p);
            staticHiss(to, 0.45f);
            say(to, "you didn't think that was the end of it, did you.");
            later(server, 80, () -> say(
                    to, "when the saint fell it left a hole. it's been widening ever since."));
            later(server, 170, () -> {
                ServerPlayer q = server.getPlayerList().getPlayer(who);
                // Checked again because the player may log out or change dimension during the 170
                // ticks since the first check.
                if (q == null || q.level() != server.overworld()) { legacyOpening = false; return; }
                Vec3 look = q.getViewVector(1.0f);
                Vec3 flat = new Vec3(look.x, 0, look.z);
                // Looking straight up or down leaves almost no horizontal component. In that case
                // it faces +z (south). The point is 5 blocks ahead and 1 up, and openBreach then
                // settles it onto the ground.
                flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
                openBreach(q.level(),
                        q.position().add(flat.scale(5.0)).add(0, 1.0, 0));
            });
            later(server, 260, () -> say(to, "here. go through."));
        });
    }

    /** Reopen a recorded breach if it has gone missing, but only while a player is nearby and the
     *  area's entities are really loaded. */
    static void keepBreach(ServerLevel level, List<ServerPlayer> here, double[] at, int kind) {
        if (at == null || breachesSealed()) return;   // once sealed, they stay shut
        for (ServerPlayer p : here) {
            // A 3D distance of 48 blocks. The loop stops at the first player in range, whether or
            // not a breach was reopened.
            if (p.distanceToSqr(at[0], at[1], at[2]) < 48.0 * 48) {
                // An unloaded area would read as empty, so check it is loaded first.
                if (!level.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(
                        BlockPos.containing(at[0], at[1], at[2])))) return;
                // The box spans 3 blocks to each side and below the point and 4 above it.
                AABB box = new AABB(at[0] - 3, at[1] - 3, at[2] - 3, at[0] + 3, at[1] + 4, at[2] + 3);
                if (level.getEntitiesOfClass(HollowBreach.class, box).isEmpty())
                    HollowBreach.open(level, new Vec3(at[0], at[1], at[2]), kind, true);
                break;
            }
        }
    }

    /** Step through a breach. Kind 0 leads to the Void or to the breach altar, kind 1 leads back to
     *  the first breach, and kind 2 and up are handled by the bloom events. */
    public static void throughBreach(ServerPlayer player, HollowBreach breach) {
        if (breach.kind() >= 2) {
            BloomEvents.through(player, breach);
            return;
        }
        MinecraftServer server = player.level().getServer();
        int now = server.getTickCount();
        Integer until = PASSED.get(player.getUUID());
        // A 100-tick (5 s) cooldown per player. Without it, standing in a breach would re-teleport
        // on consecutive ticks. Kinds 2 and up have already returned above, so they skip this
        // cooldown.
        if (until != null && until > now) return;
        PASSED.put(player.getUUID(), now + 100);   // per-player cooldown
        ServerLevel over = server.overworld();
        Vec3 from = player.position();

        if (breach.kind() == 0 && VoidEvents.leadsHere(server)) {
            // The breach leads into the Void.
            ServerLevel v = VoidEvents.level(server);
            BlockPos altar = VoidEvents.island(v);
            // The return gate is opened once. It sits 8 blocks north (-z) of the altar, and the
            // arrival point lies between the altar and the gate.
            if (HauntState.getBreachBack() == null) {
                Vec3 back = new Vec3(altar.getX() + 0.5, altar.getY(), altar.getZ() - 8 + 0.5);
                HollowBreach.open(v, back, 1, false);
                HauntState.setBreachBack(back.x, back.y, back.z);
                VoidEvents.markBackHere();
            }
            pass(player, v, VoidEvents.arrival(altar), 0.0f, from);
            if (HauntState.moment("first_crossing." + player.getUUID()))
                VoidEvents.firstArrival(server, player);
        } else if (breach.kind() == 0) {
            // The first breach leads to the breach altar, built on demand if it doesn't stand yet.
            BlockPos altar = HauntState.getBuilt(HollowStructures.SiteKind.BREACH_ALTAR.id);
            if (altar == null) {
                BlockPos site = HollowStructures.siteOf(over, HollowStructures.SiteKind.BREACH_ALTAR);
                if (site == null) {
                    // With no known site, the altar goes 1300 blocks east (+x) of the world spawn.
                    BlockPos spawn = over.getRespawnData().pos();
                    site = spawn.offset(1300, 0, 0);
                }
                // Loads the 3x3 chunks around the site first, so groundAt reads real heights and
                // not an unloaded column.
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                    over.getChunk((site.getX() >> 4) + dx, (site.getZ() >> 4) + dz);
                altar = build(over, HollowStructures.SiteKind.BREACH_ALTAR, site);
            }
            if (HauntState.getBreachBack() == null) {
                Vec3 back = new Vec3(altar.getX() + 0.5, altar.getY(), altar.getZ() - 8 + 0.5);
                HollowBreach.open(over, back, 1, false);
                HauntState.setBreachBack(back.x, back.y, back.z);
            }
            pass(player, over, new Vec3(altar.getX() + 0.5, altar.getY(), altar.getZ() - 4 + 0.5), 0.0f, from);
            if (HauntState.moment("first_crossing." + player.getUUID())) {
                List<ServerPlayer> to = List.of(player);
                later(server, 50, () -> staticHiss(to, 0.7f));
                later(server, 70, () -> say(to, "there. you can breathe here. for now."));
                if (!HauntState.isAct2())
                    later(server, 140, () -> say(to, "it's sleeping. wake it. empty hands."));
            }
        } else {
            // Return gate (kind 1): out beside the first breach, keeping the player's facing.
            double[] src = HauntState.getBreach();
            // With no first breach recorded, the return gate does nothing beyond starting the
            // cooldown.
            if (src == null) return;
            Vec3 out = safeNear(over, new Vec3(src[0], src[1], src[2]));
            pass(player, over, out, player.getYRot(), from);
            // Coming back after the altar woke closes the breaches.
            if (HauntState.isAct2() && !breachesSealed()) sealBreaches(server, player);
        }
    }

    public static boolean breachesSealed() {
        return HauntState.hasMoment(SEALED);
    }

    /** Close both breaches for good, once, with the watcher's words and a broadcast. */
    private static void sealBreaches(MinecraftServer server, ServerPlayer player) {
        // Goes on only when moment(SEALED) reports true, so the closing runs once.
        if (!HauntState.moment(SEALED)) return;
        ServerLevel over = server.overworld();
        List<ServerPlayer> to = List.of(player);

        later(server, 40, () -> {
            for (int i = 0; i < 2; i++) {
                double[] at = i == 0 ? HauntState.getBreach() : HauntState.getBreachBack();
                // The return breach lives in the Void level when it was opened there; otherwise
                // both are searched in the overworld.
                ServerLevel in = i == 1 && VoidEvents.backIsHere() && VoidEvents.level(server) != null
                        ? VoidEvents.level(server) : over;
                if (at == null) continue;
                AABB box = new AABB(at[0] - 3, at[1] - 3, at[2] - 3,
                        at[0] + 3, at[1] + 4, at[2] + 3);
                for (HollowBreach b : in.getEntitiesOfClass(HollowBreach.class, box)) b.startClosing();
            }
        });
        // Scheduled out of listing order. The timeline is hiss at 30, closing at 40, then lines at
        // 50 and 120, the broadcast at 175, and the last line at 220.
        later(server, 30, () -> staticHiss(to, 0.55f));
        later(server, 50, () -> say(to, "turn around."));
        later(server, 120, () -> say(to, "it's closing. it took what it wanted to take."));
        later(server, 220, () -> say(to, "nothing else comes up that way now. the nine are already here."));
        later(server, 175, () -> server.getPlayerList().broadcastSystemMessage(Component.literal(
                "The breach has closed.").withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC), false));
    }

    /** Teleport the player with darkness and nausea; the pass sound plays at both ends. */
    static void pass(ServerPlayer player, ServerLevel level, Vec3 to, float yaw, Vec3 from) {
        // Played before the teleport, so player.level() is still the departure level and the sound
        // lands where the player left.
        player.level().playSound(null, from.x, from.y, from.z, ModRegistry.BREACH_PASS.get(),
                SoundSource.PLAYERS, 1.4f, 1.0f);
        player.teleportTo(level, to.x, to.y, to.z, Set.of(), yaw, 0, true);
        // Clears momentum and fall distance from before the crossing, so they do not carry over to
        // the arrival.
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 70, 0, false, false));
        level.playSound(null, to.x, to.y, to.z, ModRegistry.BREACH_PASS.get(),
                SoundSource.PLAYERS, 1.4f, 0.8f);
        level.sendParticles(new DustParticleOptions(0xB00A14, 1.4f), to.x, to.y + 1.0, to.z,
                40, 0.5, 0.9, 0.5, 0.02);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, to.x, to.y + 0.5, to.z, 12, 0.4, 0.3, 0.4, 0.02);
    }

    /** A reasonably safe spot a few blocks from {@code at} (two free blocks over a solid one), so the
     *  return gate never drops you in a wall. Falls back to three blocks north of {@code at}. */
    static Vec3 safeNear(ServerLevel level, Vec3 at) {
        // Four points 3 blocks away and two diagonals 2 blocks away, each tried from 2 below to 3
        // above. The first fit wins, and the fallback is not checked.
        int[][] off = {{0, -3}, {3, 0}, {0, 3}, {-3, 0}, {2, -2}, {-2, 2}};
        for (int[] o : off) {
            BlockPos p = BlockPos.containing(at.x + o[0], at.y, at.z + o[1]);
            for (int dy = -2; dy <= 3; dy++) {
                BlockPos q = p.above(dy);
                if (level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                        && level.getBlockState(q.above()).getCollisionShape(level, q.above()).isEmpty()
                        && !level.getBlockState(q.below()).getCollisionShape(level, q.below()).isEmpty())
                    return new Vec3(q.getX() + 0.5, q.getY(), q.getZ() + 0.5);
            }
        }
        return at.add(0, 0, -3);
    }

    private static void lightning(ServerLevel level, Vec3 at) {
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        // Visual only, so it neither damages nor sets fires.
        if (bolt != null) { bolt.setPos(at.x, at.y, at.z); bolt.setVisualOnly(true); level.addFreshEntity(bolt); }
    }

    /** THE BREACH ALTAR, WOKEN. Starts Act II: the altar and its crystals and candles recolour, the
     *  creepypastas are banished, and the watcher appears to give its speech. Waking it again only
     *  replays the effects. */
    public static void awakenBreachAltar(ServerLevel level, BlockPos pos, Player activator) {
        MinecraftServer server = level.getServer();
        // Read before setAct2 below, so only the call that starts Act II gets the broadcast, the
        // banishing and the speech. Moving it after setAct2 would make every wake look like a
        // repeat.
        boolean first = !HauntState.isAct2();
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof BreachAltarBlock)
            level.setBlock(pos, state.setValue(BreachAltarBlock.AWAKE, true), 3);
        recolour(level, pos);
        HauntState.setAct2();
        Vec3 c = Vec3.atBottomCenterOf(pos).add(0, 1.0, 0);
        lightning(level, c);
        level.playSound(null, c.x, c.y, c.z, ModRegistry.BREACH_AWAKEN.get(), SoundSource.AMBIENT, 5.0f, 1.0f);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, c.x, c.y, c.z, 220, 2.5, 1.5, 2.5, 0.15);
        level.sendParticles(new DustParticleOptions(0x9A3CFF, 1.6f), c.x, c.y + 1.0, c.z, 160, 4.0, 2.5, 4.0, 0.05);
        level.sendParticles(ParticleTypes.END_ROD, c.x, c.y + 0.5, c.z, 60, 0.3, 2.0, 0.3, 0.12);
        // Waking again replays the block change, sound and particles, then stops before the
        // broadcast and speech.
        if (!first) {
            activator.sendSystemMessage(Component.literal("It is already awake.")
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
            return;
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            p.playNotifySound(ModRegistry.BREACH_AWAKEN.get(), SoundSource.AMBIENT, 0.9f, 0.7f);
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "The Breach Altar wakes. Everything that crawled up through the first breach is being dragged back down.")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC), false);
        later(server, 30, () -> banishCreepypastas(server));
        // The watcher appears before the altar and speaks to everyone nearby.
        List<ServerPlayer> to = new ArrayList<>(level.getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(96.0)));
        if (activator instanceof ServerPlayer sp && !to.contains(sp)) to.add(sp);
        String[] lines = monologue(level, pos);
        final int step = 66;
        later(server, 60, () -> {
            TheWatcher w = ModRegistry.THE_WATCHER.get().create(level, EntitySpawnReason.EVENT);
            if (w != null) {
                w.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 7.5, 180, 0);
                // Stays for the spawn delay, every line and a 60-tick tail. With the 18 lines here
                // that is 60 + 18 * 66 + 60 = 1308 ticks, counted from its arrival at tick 60.
                // That is past the last line at 120 + 17 * 66 = 1242.
                w.attend(60 + lines.length * step + 60);
                level.addFreshEntity(w);
                level.sendParticles(ParticleTypes.SQUID_INK, w.getX(), w.getY() + 1.2, w.getZ(), 30, 0.3, 0.9, 0.3, 0.02);
            }
            staticHiss(to, 0.5f);
        });
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            later(server, 120 + i * step, () -> say(to, line));
        }
    }

    /** The watcher's speech on waking the altar. */
    private static String[] monologue(ServerLevel level, BlockPos altar) {
        // Point the way to the mansion, if its site is known.
        ServerLevel over = level.getServer().overworld();
        BlockPos mansion = HollowStructures.siteIfKnown(over, HollowStructures.SiteKind.MANSION);
        String way = "out past the trees";
        // Outside the overworld, measure from the breach the player came through.
        double[] src = level == over ? null : HauntState.getBreach();
        double fx = src != null ? src[0] : altar.getX(), fz = src != null ? src[2] : altar.getZ();
        if (mansion != null) {
            double dx = mansion.getX() - fx, dz = mansion.getZ() - fz;
            // Rounded to the nearest 50 blocks. For example, 1337 / 50 = 26.74, which rounds to
            // 27, giving 1350.
            int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz) / 50.0) * 50;
            way = dist + " blocks " + compass(dx, dz) + (src != null ? " of the breach you came through" : " of here");
        }
        return new String[] {
                "feel that? that's the breach closing behind them.",
                "the first breach let the stories through. the things people made up in the dark, and typed, and believed.",
                "creepypastas. the little ones. i've sent them home.",
                "but a breach doesn't close. it only goes deeper.",
                "under the stories are the ones that were true. the ones in the newspapers. the ones they found in the woods.",
                "nine of them are coming up now. you'll want to know what to look for.",
                "a rabbit with an axe, under a bridge that isn't there anymore.",
                "a hook. you'll hear it on the roof of your car first.",
                "a butcher who wears a pig's face, and doesn't need his hooks to be empty.",
                "a doll that only moves when nobody is looking at it.",
                "a scarecrow that wasn't in the field yesterday.",
                "red eyes on the bridge, the night before it fell.",
                "the thirteenth child. it has hooves.",
                "something on two legs that should be on four.",
                "and a tall thing in the hills. it glows. it hisses. its face is a spade.",
                "they have a house now. it was always theirs. " + way + ".",
                "bring me their heads. one of each. you know how this works.",
                "and the gardens. stay out of the gardens. not yet."          };
    }

    /** Eight-point compass name for an x/z offset (north is -z). */
    private static String compass(double dx, double dz) {
        // atan2(dx, -dz) puts 0° at north (-z) and 90° at east (+x). floorMod wraps negatives, so
        // -45° gives index -1, which becomes 7, north-west.
        double a = Math.toDegrees(Math.atan2(dx, -dz));
        String[] names = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        return names[Math.floorMod(Math.round(a / 45.0), 8)];
    }

    /** Wake every crystal around the altar (adding a shard on top of exposed upper crystals) and turn
     *  pink candles into lit purple ones, keeping their count. */
    private static void recolour(ServerLevel level, BlockPos pos) {
        Block purple = CathedralBuilder.vanilla("purple_candle", Blocks.CANDLE);
        Block pink = CathedralBuilder.vanilla("pink_candle", Blocks.CANDLE);
        // Shards are collected and placed after the scan, so the scan reads only the blocks that
        // were there before.
        List<BlockPos> tops = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-10, -3, -12), pos.offset(10, 10, 10))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof BreachCrystalBlock && !s.getValue(BreachCrystalBlock.AWAKE)) {
                // Flag 2 sends the change to clients without neighbour updates.
                level.setBlock(p, s.setValue(BreachCrystalBlock.AWAKE, true), 2);
                // A shard goes only on top of the base crystal block, at least one block above the
                // altar, and only where the block above is air.
                if (s.is(ModRegistry.BREACH_CRYSTAL.get()) && p.getY() >= pos.getY() + 1
                        && level.getBlockState(p.above()).isAir()) tops.add(p.above().immutable());
            } else if (s.is(pink)) {
                // Keeps the candle count of the pink block and forces it lit.
                level.setBlock(p, purple.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, s.getValue(CandleBlock.CANDLES))
                        .setValue(CandleBlock.LIT, true), 2);
            }
        }
        for (BlockPos t : tops)
            level.setBlock(t, ModRegistry.BREACH_SHARD.get().defaultBlockState()
                    .setValue(BreachCrystalBlock.AWAKE, true), 2);
    }

    /** Banish every living Act I creepypasta (not the saint, the Act II creatures or the void kin). */
    private static void banishCreepypastas(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            List<? extends CreepypastaEntity> all = level.getEntities(EntityTypeTest.forClass(CreepypastaEntity.class),
                    e -> e.isAlive() && !(e instanceof HollowSaint));
            // Walks over a copy, so banishing does not change the list being iterated.
            for (CreepypastaEntity e : new ArrayList<>(all))
                if (!(e instanceof Act2Creature) && !(e instanceof VoidKin)) e.banish();
        }
    }

    // === The nine, weighted by where they'd appear ===

    /** A roster entry: a creature, its base weight, and a where-bias multiplier (0 = won't spawn here). */
    private record Spawn(Supplier<? extends EntityType<? extends Act2Creature>> type, int weight,
                         Where where) {}

    @FunctionalInterface
    private interface Where { float bias(ServerLevel level, ServerPlayer p, boolean dark, boolean night); }

    private static boolean biome(ServerLevel l, ServerPlayer p, TagKey<Biome> tag) {
        return l.getBiome(p.blockPosition()).is(tag);
    }

    private static List<Spawn> spawns() {
        List<Spawn> out = new ArrayList<>();
        // The Bunnyman — forests, rivers, dark.
        out.add(new Spawn(ModRegistry.BUNNYMAN, 10, (l, p, dark, night) ->
                dark ? (biome(l, p, BiomeTags.IS_RIVER) || biome(l, p, BiomeTags.IS_FOREST) ? 1.8f : 1.0f) : 0f));
        // The Hookman — strongest while the player rides something, else favours night.
        out.add(new Spawn(ModRegistry.HOOKMAN, 9, (l, p, dark, night) ->
                dark ? (p.isPassenger() ? 3.0f : (night ? 1.2f : 0.6f)) : 0f));
        // The Hogs-Head — plains villages and forests.
        out.add(new Spawn(ModRegistry.HOGSHEAD, 5, (l, p, dark, night) ->
                dark ? (biome(l, p, BiomeTags.HAS_VILLAGE_PLAINS) || biome(l, p, BiomeTags.IS_FOREST) ? 1.4f : 1.0f) : 0f));
        // The Porcelain Man — strongest with no sky above.
        out.add(new Spawn(ModRegistry.PORCELAIN_MAN, 7, (l, p, dark, night) ->
                dark ? (!l.canSeeSky(p.blockPosition().above()) ? 2.2f : (night ? 0.5f : 0f)) : 0f));
        // The Harvestman — open sky + night. (He never appears indoors; the Porcelain Man owns that.)
        out.add(new Spawn(ModRegistry.HARVESTMAN, 7, (l, p, dark, night) ->
                night && l.canSeeSky(p.blockPosition().above())
                        ? (biome(l, p, BiomeTags.HAS_VILLAGE_PLAINS) || biome(l, p, BiomeTags.IS_SAVANNA) ? 2.0f : 0.4f) : 0f));
        // The Mothman — open sky + night, favoured near rivers, in water or in a boat.
        out.add(new Spawn(ModRegistry.MOTHMAN, 6, (l, p, dark, night) ->
                night && l.canSeeSky(p.blockPosition().above())
                        ? (biome(l, p, BiomeTags.IS_RIVER) || p.isInWater() || p.getVehicle() instanceof AbstractBoat ? 2.2f : 1.0f) : 0f));
        // The Jersey Devil + The Dogman — the night wild, biome-biased.
        out.add(new Spawn(ModRegistry.JERSEY_DEVIL, 6, (l, p, dark, night) ->
                dark && night ? (biome(l, p, BiomeTags.IS_TAIGA) ? 2.4f : (biome(l, p, BiomeTags.IS_FOREST) ? 1.4f : 0.4f)) : 0f));
        out.add(new Spawn(ModRegistry.DOGMAN, 6, (l, p, dark, night) ->
                dark && night ? (biome(l, p, BiomeTags.IS_FOREST) || biome(l, p, BiomeTags.IS_TAIGA) ? 2.0f : 0.6f) : 0f));
        // The Flatwoods Monster — open sky, favoured in hills and forests.
        out.add(new Spawn(ModRegistry.FLATWOODS_MONSTER, 5, (l, p, dark, night) ->
                dark && l.canSeeSky(p.blockPosition().above()) ? (biome(l, p, BiomeTags.IS_HILL) || biome(l, p, BiomeTags.IS_FOREST) ? 1.6f : 0.8f) : 0f));
        return out;
    }

    private static List<Spawn> SPAWNS;

    /** Roll for a haunt near this player (biome-aware weighted pick). */
    public static void tryHaunt(ServerLevel level, ServerPlayer player, int now) {
        RandomSource r = level.getRandom();
        // No roll while 2 or more Act II creatures are within 72 blocks of the player.
        if (level.getEntitiesOfClass(Act2Creature.class, player.getBoundingBox().inflate(72)).size() >= 2) return;

        final BlockPos bp = player.blockPosition();
        boolean dark = level.getMaxLocalRawBrightness(bp) <= 7;
        boolean night = level.isDarkOutside();
        // Most biases return 0 when the spot is not dark. In light, only the Harvestman and the
        // Mothman can be chosen, at night under open sky.
        float chance = dark ? 0.20f : 0.04f;
        if (r.nextFloat() > chance) return;

        // Built on first use, once, and then shared by every later roll.
        if (SPAWNS == null) SPAWNS = spawns();
        float total = 0f;
        float[] w = new float[SPAWNS.size()];
        for (int i = 0; i < w.length; i++) {
            Spawn s = SPAWNS.get(i);
            // The base weight times the where-bias. For example, the Hookman while the player
            // rides something scores 9 * 3 = 27.
            w[i] = s.weight() * s.where().bias(level, player, dark, night);
            total += w[i];
        }
        if (total <= 0f) return;
        float pick = r.nextFloat() * total;
        int chosen = 0;
        // Roulette pick over the weights. The last entry is taken without a test, so float
        // rounding that leaves pick just above the final weight still chooses something.
        for (; chosen < w.length - 1; chosen++) { if (pick <= w[chosen]) break; pick -= w[chosen]; }

        EntityType<? extends Act2Creature> type = SPAWNS.get(chosen).type().get();

        // The Harvestman is raised by his own routine instead of a plain spawn.
        if (type == ModRegistry.HARVESTMAN.get()) { Harvestman.raise(level, player, r); return; }

        double angle = r.nextDouble() * Math.PI * 2.0;
        Vec3 direction = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        // The spot is 26 to 39 blocks from the player in a random horizontal direction.
        Vec3 spot = CreepypastaEntity.findSpotNear(level, player, direction, 26 + r.nextInt(14));
        if (spot == null) return;
        Act2Creature e = type.create(level, EntitySpawnReason.EVENT);
        if (e == null) return;
        // The Mothman appears 12 blocks above the spot, the Flatwoods Monster 0.6 above it.
        double lift = e instanceof Mothman ? 12 : (e instanceof FlatwoodsMonster ? 0.6 : 0);
        e.snapTo(spot.x, spot.y + lift, spot.z, r.nextFloat() * 360f, 0);
        e.setTarget(player);
        level.addFreshEntity(e);
    }

    // === The nine's heads ===

    /** The watcher's reaction to a head, with how many of the nine are left. */
    public static void firstHead(ServerLevel level, ServerPlayer killer, String line) {
        MinecraftServer server = level.getServer();
        // A head counts for this player via a per-player moment, or via the shared moment when
        // nobody else is online.
        int heads = 0;
        // A head counts if this player has its moment. The shared moment counts only while at most
        // one player is online.
        for (String id : new String[] {"bunnyman", "hookman", "hogshead", "porcelain_man", "harvestman",
                "mothman", "jersey_devil", "dogman", "flatwoods_monster"})
            if (HauntState.hasMoment("head." + id + "." + killer.getUUID())
                    || (HauntState.hasMoment("head." + id) && level.getServer().getPlayerList().getPlayerCount() <= 1)) heads++;
        final int n = heads;
        List<ServerPlayer> to = List.of(killer);
        later(server, 50, () -> staticHiss(to, 0.6f));
        later(server, 70, () -> say(to, line));
        // For example, n = 3 gives "6 to go".
        later(server, 150, () -> say(to, n >= 9
                ? "that's all nine. you know where the table is."
                : (n == 1 ? "keep the head. that's one." : (9 - n) + " to go.")));
    }

    // === THE MENDED ===

    /** Whether a living Mended is within 64 blocks of this altar. */
    public static boolean isMending(ServerLevel level, BlockPos altar) {
        return !level.getEntitiesOfClass(TheMended.class, new AABB(altar).inflate(64),
                LivingEntity::isAlive).isEmpty();
    }

    /** Spawn the Mended in front of the altar and start it forging with the given heads. */
    public static void beginMending(ServerLevel level, BlockPos altar, List<BlockPos> heads, Player who) {
        BlockState facing = level.getBlockState(altar);
        Direction front = facing.hasProperty(MendingAltarBlock.FACING)
                ? facing.getValue(MendingAltarBlock.FACING) : Direction.NORTH;
        // Placed 2.5 blocks in front of the altar along its facing, or north when the block has no
        // FACING.
        Vec3 at = Vec3.atBottomCenterOf(altar).add(front.getStepX() * 2.5, 0, front.getStepZ() * 2.5);
        TheMended m = ModRegistry.THE_MENDED.get().create(level, EntitySpawnReason.TRIGGERED);
        if (m == null) return;
        m.snapTo(at.x, at.y, at.z, front.toYRot(), 0);
        // Head and body face the same way as the altar.
        m.setYHeadRot(front.toYRot());
        m.setYBodyRot(front.toYRot());
        level.addFreshEntity(m);
        m.startForging(level, altar, heads);
        level.playSound(null, altar, ModRegistry.MENDING_HUM.get(), SoundSource.HOSTILE, 3.0f, 0.6f);
        // Players within 48 blocks of the altar hear the hiss.
        List<ServerPlayer> to = new ArrayList<>(level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(altar).inflate(48)));
        staticHiss(to, 0.4f);
    }

}
