package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.HostBrood;
import net.zensalio.entity.StaticHound;
import net.zensalio.entity.TheHollowed;

/**
 * The static that follows the parasites (chapter five, once the Watcher has warned of them): host
 * broods grow in players, hound packs hunt at night, and villagers the static settles in turn
 * into the Hollowed. Also the test commands and the advancements of these.
 */
public final class StaticEvents {
    private StaticEvents() {}

    /** Ticks of rest after a pack leader is killed: a whole day. */
    private static final int PACK_REST = 24000;
    /** How far out a natural pack gets up, in blocks. */
    private static final double PACK_MIN = 28.0, PACK_MAX = 40.0;

    /** Server tick before which no natural pack gets up. */
    private static int quietUntil;
    /** Set when a pack leader dies; the next tick turns it into a rest. */
    private static boolean leaderDown;

    /** Whether chapter five has begun: the Watcher came back and warned of the parasites. */
    static boolean begun() {
        return WatcherReturn.done();
    }

    public static void tick(MinecraftServer server, int now) {
        // Broods grow in any host, whether or not the chapter has begun.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) HostBrood.tick(p, now);
        if (leaderDown) {
            leaderDown = false;
            quietUntil = now + PACK_REST;
        }
        ServerLevel ow = server.overworld();
        if (ow == null || !begun()) return;
        if (now % 1200 == 700 && now >= quietUntil && ow.isDarkOutside()) hounds(ow);
        if (now % 600 == 300) hollow(ow);
    }

    /** A pack now and then at night: one in eight a minute, never near another pack. */
    private static void hounds(ServerLevel ow) {
        List<ServerPlayer> can = hunted(ow);
        if (can.isEmpty() || ow.getRandom().nextInt(8) != 0) return;
        ServerPlayer p = can.get(ow.getRandom().nextInt(can.size()));
        if (!ow.getEntitiesOfClass(StaticHound.class, p.getBoundingBox().inflate(96.0)).isEmpty()) return;
        // Out of sight behind the player, coming on.
        double a = Math.toRadians(p.getYRot()) + Math.PI + (ow.getRandom().nextDouble() - 0.5) * 1.6;
        Vec3 at = standable(ow, p, a, PACK_MIN + ow.getRandom().nextDouble() * (PACK_MAX - PACK_MIN));
        if (at != null) StaticHound.spawnPack(ow, at, 2 + ow.getRandom().nextInt(3), facing(at, p), p);
    }

    /** The static settles in a villager near a player, and at night a marked one turns. */
    private static void hollow(ServerLevel ow) {
        for (ServerPlayer p : hunted(ow)) {
            List<AbstractVillager> near = ow.getEntitiesOfClass(AbstractVillager.class,
                    p.getBoundingBox().inflate(48.0, 16.0, 48.0), LivingEntity::isAlive);
            if (near.isEmpty()) continue;
            List<AbstractVillager> clean = new ArrayList<>();
            for (AbstractVillager v : near) if (!TheHollowed.marked(v)) clean.add(v);
            if (!clean.isEmpty() && ow.getRandom().nextInt(6) == 0)
                TheHollowed.mark(clean.get(ow.getRandom().nextInt(clean.size())));
            if (!ow.isDarkOutside()) continue;
            // At most one turns a pass, one in four, and only within 24 blocks of its player.
            for (AbstractVillager v : near) {
                if (TheHollowed.marked(v) && v.distanceToSqr(p) < 24 * 24 && ow.getRandom().nextInt(4) == 0) {
                    TheHollowed.turn(ow, v, p);
                    return;
                }
            }
        }
    }

    /** Survival players in the overworld. */
    private static List<ServerPlayer> hunted(ServerLevel ow) {
        List<ServerPlayer> can = new ArrayList<>();
        for (ServerPlayer p : ow.players())
            if (p.isAlive() && !p.isSpectator() && !p.isCreative() && !HollowRealm.isInside(p)) can.add(p);
        return can;
    }

    /** The ground {@code d} blocks from the player along angle {@code a}, if a body fits there. */
    private static Vec3 standable(ServerLevel ow, ServerPlayer p, double a, double d) {
        int x = (int) Math.floor(p.getX() - Math.sin(a) * d), z = (int) Math.floor(p.getZ() + Math.cos(a) * d);
        if (!ow.hasChunk(x >> 4, z >> 4)) return null;
        BlockPos g = FleshSpread.ground(ow, x, z);
        BlockState s = ow.getBlockState(g);
        if (!s.getFluidState().isEmpty() || !s.isFaceSturdy(ow, g, Direction.UP)
                || !ow.getBlockState(g.above()).isAir() || !ow.getBlockState(g.above(2)).isAir()) return null;
        return Vec3.atBottomCenterOf(g.above());
    }

    /** The yaw that looks from {@code at} toward the player. */
    private static float facing(Vec3 at, ServerPlayer p) {
        return (float) Math.toDegrees(Math.atan2(-(p.getX() - at.x), p.getZ() - at.z));
    }

    /** A pack leader died: the pack scatters, and no new pack comes for a day. */
    public static void leaderKilled(LivingEntity by) {
        leaderDown = true;
    }

    /** Grant "root" and the named advancement where not done yet. */
    public static void award(ServerPlayer p, String id) {
        MinecraftServer server = p.level().getServer();
        for (String a : new String[] {"root", id}) {
            AdvancementHolder h = server.getAdvancements().get(ZensaLio.id(a));
            if (h != null && !p.getAdvancements().getOrStartProgress(h).isDone())
                p.getAdvancements().award(h, "requirement");
        }
    }

    /** The test steps of this chapter; null when it can't now or isn't one of them. */
    public static String command(MinecraftServer server, ServerPlayer by, String what) {
        return switch (what) {
            case "chapter5" -> {
                HauntState.moment(WatcherReturn.DONE);
                ParasiteBloom.begin(server.overworld());
                quietUntil = 0;
                yield "Chapter five: the parasites are out. Hounds hunt at night, and the static settles in villagers.";
            }
            case "hounds" -> {
                if (by == null) yield null;
                ServerLevel level = by.level();
                // 16 blocks out along the facing, or the nearest fitting angle either side.
                Vec3 at = null;
                for (int k = 0; k < 9 && at == null; k++) {
                    double a = Math.toRadians(by.getYRot()) + (k % 2 == 0 ? 1 : -1) * ((k + 1) / 2) * 0.3;
                    at = standable(level, by, a, 16.0);
                }
                if (at == null) yield null;
                StaticHound lead = StaticHound.spawnPack(level, at, 3, facing(at, by), by);
                yield lead == null ? null : "A pack at " + BlockPos.containing(at).toShortString() + ", coming for you.";
            }
            case "broodme", "brood50", "brood90", "brood99" -> {
                int stage = what.equals("broodme") ? 1 : Integer.parseInt(what.substring(5));
                yield by != null && HostBrood.infect(by, stage)
                        ? "There's a brood in you now, at " + stage + " of " + HostBrood.FULL + "." : null;
            }
            case "hollow", "hollowturn" -> {
                if (by == null) yield null;
                AbstractVillager v = nearestVillager(by);
                if (v == null) yield "No villager within 24 blocks.";
                if (what.equals("hollow")) {
                    TheHollowed.mark(v);
                    yield "The static is in the " + v.getName().getString() + " now; at night, close by, it turns.";
                }
                yield TheHollowed.turn(by.level(), v, by) == null ? null : "The " + v.getName().getString() + " turns.";
            }
            default -> null;
        };
    }

    private static AbstractVillager nearestVillager(ServerPlayer by) {
        AbstractVillager best = null;
        for (AbstractVillager v : by.level().getEntitiesOfClass(AbstractVillager.class,
                by.getBoundingBox().inflate(24.0), LivingEntity::isAlive)) {
            if (best == null || v.distanceToSqr(by) < best.distanceToSqr(by)) best = v;
        }
        return best;
    }
}
