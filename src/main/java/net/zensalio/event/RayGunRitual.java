/*
 * Runs a server-side ritual in which a scripted Watcher takes a Ray Gun from a player and forges
 * it into the Omni Orbital Railgun. Static fields hold two phases: waitT counts ticks while the
 * Watcher waits for the gun (started by come), and workT counts ticks of the forging (started by
 * begin, from handOver, a dropped gun found in tick, or takeAt). tick must run every server tick;
 * it advances whichever phase is active, and only when neither is, one tick in 40, it hands out
 * owed Omnis or summons the Watcher. HauntState moments record the gift globally, per player, and
 * once the Omni exists, so later calls refuse to start again.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.TheWatcher;
import net.zensalio.item.RayGunItem;

public final class RayGunRitual {
    private RayGunRitual() {
    }

    /**
     * global marker set once a gun is handed over; GIVEN_BY is a prefix completed with the
     * player's UUID.
     */
    private static final String GIVEN = "omni.given";
    private static final String GIVEN_BY = "omni.given_by.";

    // ritual timeline in ticks: forged, sent to the player, arrived, watcher gone
    public static final int FORGED = 210;
    /**
     * with FORGED at 210 these work out to SEND 236, ARRIVE 290 and WORK 330, so the flight to the
     * player lasts 54 ticks.
     */
    static final int SEND = FORGED + 26;
    static final int ARRIVE = SEND + 54;
    public static final int WORK = ARRIVE + 40;

    /**
     * -1 means idle for both counters; otherwise they hold the tick count of their phase, and busy
     * treats either as running.
     */
    private static int waitT = -1;
    private static int workT = -1;
    private static int watcherId = -1;
    /**
     * the player is kept as a UUID and looked up each tick, so a logout makes the lookup return
     * null instead of holding a stale entity.
     */
    private static UUID player;

    /**
     * the floating gun's entity id and the point it hovers around during the forge.
     */
    private static int gunId = -1;
    private static Vec3 hover;

    /**
     * static fields live as long as the JVM, so they are cleared at server start or a previous
     * run's ids would point at unrelated entities.
     */
    public static void serverStarted() {
        waitT = -1;
        workT = -1;
        watcherId = -1;
        player = null;
        gunId = -1;
        hover = null;
    }

    public static boolean busy() {
        return waitT >= 0 || workT >= 0;
    }

    public static boolean given() {
        return HauntState.hasMoment(GIVEN);
    }

    /**
     * refuses when the Omni already exists, the gun was already given, or a ritual is underway.
     */
    public static void made(MinecraftServer server, ServerPlayer user) {
        if (HauntState.hasMoment("end.omni") || given() || busy()) return;
        come(server, user);
    }

    private static void come(MinecraftServer server, ServerPlayer p) {
        ServerLevel level = p.level();
        Vec3 d = p.getLookAngle().multiply(1, 0, 1);
        // looking straight up or down leaves almost no horizontal part, so +z is used instead of
        // normalizing a near-zero vector.
        d = d.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : d.normalize();
        Vec3 w = p.position().add(d.scale(5.0));
        int gy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(w.x), Mth.floor(w.z));
        // the ground height is used only within 4 blocks of the player's feet; e.g. player at y 64
        // and ground at 70 gives a difference of 6, so the Watcher stands at 64.
        w = new Vec3(w.x, Math.abs(gy - p.getY()) < 4.0 ? gy : p.getY(), w.z);
        TheWatcher watcher = ModRegistry.THE_WATCHER.get().create(
                level, EntitySpawnReason.EVENT);
        if (watcher == null) return;
        watcher.script();
        float yaw = faceYaw(w, p.position());
        watcher.snapTo(w.x, w.y, w.z, yaw, 10);
        watcher.setYHeadRot(yaw);
        watcher.setYBodyRot(yaw);
        level.addFreshEntity(watcher);
        watcher.setAction(0);
        watcherId = watcher.getId();
        player = p.getUUID();
        // starting waitT at 0 puts tick into the waiting branch from the next tick on.
        waitT = 0;
        workT = -1;
        level.sendParticles(ParticleTypes.SQUID_INK, w.x, w.y + 1.2, w.z, 30,
                0.3, 0.9, 0.3, 0.02);
        level.playSound(null, w.x, w.y, w.z, ModRegistry.WATCHER_STATIC.get(),
                SoundSource.HOSTILE, 1.4F, 0.8F);
        ZensaLio.LOGGER.info("Static Hollow: the Watcher comes for the Ray Gun");
    }

    /**
     * atan2 gives the angle from +x, and subtracting 90 turns it into Minecraft yaw, where 0 faces
     * +z; e.g. a target due +z gives 90 - 90 = 0, a target due +x gives -90.
     */
    private static float faceYaw(Vec3 from, Vec3 to) {
        return (float) (Math.toDegrees(Math.atan2(to.z - from.z, to.x - from.x)) - 90.0);
    }

    public static boolean waitingIs(Entity e) {
        return waitT >= 0 && e != null && e.getId() == watcherId;
    }

    /**
     * works only during the waiting phase and only for a Ray Gun that is not the Omni; one item is
     * consumed before begin runs.
     */
    public static boolean handOver(ServerLevel level, ServerPlayer p, ItemStack stack) {
        if (waitT < 0 || !(stack.getItem() instanceof RayGunItem g) || g.omni()) {
            return false;
        }
        stack.shrink(1);
        begin(level, p);
        return true;
    }

    public static void tick(MinecraftServer server) {
        ServerLevel ow = server.overworld();
        if (ow == null) return;

        // the Watcher waits for the Ray Gun to be dropped near him
        if (waitT >= 0) {
            TheWatcher w = watcher(ow);
            ServerPlayer p = player == null ? null : server.getPlayerList().getPlayer(player);
            // t is the value before the increment, so the first waiting tick sees 0.
            int t = waitT++;
            // the wait ends if the Watcher or player is gone, the player left the overworld or is
            // over 48 blocks away, or more than 3600 ticks (three minutes at 20 ticks per second)
            // have passed.
            if (w == null || p == null || p.level() != ow || p.distanceToSqr(w) > 48.0 * 48.0 || t > 60 * 60) {
                if (w != null) {
                    w.vanishNow();
                }
                waitT = -1;
                watcherId = -1;
                return;
            }
            float yaw = faceYaw(w.position(), p.position());
            w.place(w.position(), yaw, yaw, 8F);
            List<ServerPlayer> who = List.of(p);
            if (t == 10) {
                Act2Events.staticHiss(who, 0.8F);
                Act2Events.say(who, "give it here.");
            }
            // the plea repeats at t 90, 690, 1290 and so on, every 600 ticks.
            if (t == 90 || (t > 90 && t % 600 == 90)) {
                Act2Events.say(who, "drop it. let me have it. it isn't finished.");
                p.sendOverlayMessage(Component.translatable("message.zensalio.ray_gun_give")
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            }
            // any Ray Gun item lying within 9 blocks of the Watcher counts, whoever dropped it;
            // one is taken from its stack and the loop stops after the first.
            for (ItemEntity ie : ow.getEntitiesOfClass(ItemEntity.class,
                    new AABB(w.position(), w.position()).inflate(9.0),
                    e -> e.getItem().is(ModRegistry.RAY_GUN.get()))) {
                ie.getItem().shrink(1);
                if (ie.getItem().isEmpty()) ie.discard();
                begin(ow, p);
                break;
            }
            return;
        }

        if (workT >= 0) {
            workTick(server, ow);
            return;
        }

        // every two seconds: hand out an owed Omni, or summon the Watcher to a Ray Gun holder
        if (server.getTickCount() % 40 != 17) return;
        owed(server);
        if (!HauntState.hasMoment("end.raygun") || given()
                || HauntState.hasMoment("end.omni")) return;
        // the first living, non-spectating overworld player holding a Ray Gun in the main hand is
        // chosen.
        for (ServerPlayer p : ow.players()) {
            if (p.isAlive() && !p.isSpectator()
                    && p.getMainHandItem().is(ModRegistry.RAY_GUN.get())) {
                come(server, p);
                return;
            }
        }
    }

    /**
     * returns null when no id is stored or the id now belongs to something other than a Watcher.
     */
    private static TheWatcher watcher(ServerLevel level) {
        Entity e = watcherId >= 0 ? level.getEntity(watcherId) : null;
        return e instanceof TheWatcher w ? w : null;
    }

    /**
     * lets a caller supply the Watcher and hover point; the result is whether forging actually
     * started, since begin gives up when the Watcher cannot be found.
     */
    public static boolean takeAt(ServerLevel level, ServerPlayer p, TheWatcher w, Vec3 at) {
        if (busy() || HauntState.hasMoment("end.omni") || given() || w == null) return false;
        watcherId = w.getId();
        begin(level, p, at);
        return workT >= 0;
    }

    private static void begin(ServerLevel level, ServerPlayer p) {
        begin(level, p, null);
    }

    /**
     * switches from waiting to working and marks the gift before anything can fail later in the
     * forge.
     */
    private static void begin(ServerLevel level, ServerPlayer p, Vec3 at) {
        TheWatcher w = watcher(level);
        if (w == null) return;
        waitT = -1;
        workT = 0;
        player = p.getUUID();
        HauntState.moment(GIVEN);
        // remembered per player so the Omni can still be handed out if the ritual is cut short
        HauntState.moment(GIVEN_BY + p.getUUID());
        Vec3 face = Vec3.directionFromRotation(0, w.getYRot());
        // without an explicit point the gun hovers 1.7 blocks in front of the Watcher and 1.9 up.
        hover = at != null ? at : w.position().add(face.scale(1.7)).add(0, 1.9, 0);
        // a fresh stack is spawned rather than the player's item, made floating, unpickable and
        // undying so it survives the whole forge.
        ItemEntity gun = new ItemEntity(level, hover.x, hover.y, hover.z,
                new ItemStack(ModRegistry.RAY_GUN.get()));
        gun.setNoGravity(true);
        gun.setNeverPickUp();
        gun.setUnlimitedLifetime();
        gun.setPermanentlyInvulnerable(true);
        gun.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(gun);
        gunId = gun.getId();
        level.playSound(null, hover.x, hover.y, hover.z, ModRegistry.WATCHER_STATIC.get(),
                SoundSource.HOSTILE, 1.6F, 0.7F);
        level.playSound(null, hover.x, hover.y, hover.z, ModRegistry.OMNI_RITUAL.get(),
                SoundSource.HOSTILE, 3.0F, 1.0F);

        OrbitalBeam.fire(level, 6, hover, null, 1.0F, null);
        ZensaLio.LOGGER.info("Static Hollow: the Watcher has the Ray Gun");
    }

    /**
     * the forge itself: the gun hovers before the Watcher while particles are drawn
     * into it, turns into the Omni, then flies to the player, who receives it.
     */
    private static void workTick(MinecraftServer server, ServerLevel ow) {
        // t is the tick before the increment, so every milestone below fires exactly once.
        int t = workT++;
        TheWatcher w = watcher(ow);
        Entity ge = gunId >= 0 ? ow.getEntity(gunId) : null;
        ServerPlayer p = player == null ? null : server.getPlayerList().getPlayer(player);
        // with the player offline the list is empty, so the spoken lines reach no one.
        List<ServerPlayer> who = p == null ? new ArrayList<>() : List.of(p);
        RandomSource r = ow.getRandom();

        if (w != null && t < SEND) {
            float yaw = p != null ? faceYaw(w.position(), hover) : w.getYRot();
            w.place(w.position(), yaw, yaw, 4F);
        }

        // keep the gun bobbing in place
        if (ge instanceof ItemEntity gun && t < SEND) {
            // amplitude 0.15 with a period of about 52 ticks (2π / 0.12); setting position and
            // zero motion each tick overrides physics until SEND.
            double bob = 0.15 * Math.sin(t * 0.12);
            gun.setPos(hover.x, hover.y + bob - 0.25, hover.z);
            gun.setDeltaMovement(Vec3.ZERO);
        }

        // beam from the Watcher's hands to the gun
        if (t == 12 && w != null) {
            w.setAction(7);
            Vec3 face = hover.subtract(w.position()).multiply(1, 0, 1).normalize();
            // the beam starts at hand height, 0.75 blocks ahead of the Watcher towards the gun.
            Vec3 hands = w.position().add(0, 1.8719999999999999, 0).add(face.scale(0.75));
            OrbitalBeam.fire(ow, 0, hands, hover, 0.3F, null);
        }
        if (t == 30) Act2Events.say(who, "they could never finish it. it needed something they didn't have.");
        if (t == 120) Act2Events.say(who, "the dark in it. mine. hold still.");

        // dust drawn in from a sphere around the gun, growing denser towards the forging
        if (t > 20 && t < FORGED && t % 2 == 0) {
            // k rises from about 0.01 at t 22 to about 0.99 at t 208, so n grows from 2 to 6
            // particles per burst.
            float k = (t - 20) / (float) (FORGED - 20);
            int n = 2 + (int) (k * 5);
            for (int i = 0; i < n; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                // latitude is limited to ±72 degrees and the radius to 4 to 8 blocks around the
                // gun.
                double b = (r.nextDouble() - 0.5) * Math.PI * 0.8;
                double d = 4 + r.nextDouble() * 4;
                double x = hover.x + Math.cos(a) * Math.cos(b) * d;
                double y = hover.y + Math.sin(b) * d;
                double z = hover.z + Math.sin(a) * Math.cos(b) * d;
                int col = (i % 3 == 0) ? 0xFF4040 : (i % 3 == 1) ? 0x40FF60 : 0x4060FF;
                // with a count of 0 the offset arguments act as a velocity, so each particle flies
                // towards the gun at the given speed.
                ow.sendParticles(new DustParticleOptions(col, 1.2F), x, y, z, 0,
                        hover.x - x, hover.y - y, hover.z - z, 0.12 + k * 0.1);
            }
            if (t % 10 == 0) {
                ow.sendParticles(ParticleTypes.ELECTRIC_SPARK, hover.x, hover.y, hover.z,
                        6 + (int) (k * 20), 0.3, 0.3, 0.3, 0.2 + k * 0.4);
            }
        }

        // the Ray Gun becomes the Omni
        if (t == FORGED) {
            if (ge instanceof ItemEntity gun) {
                // only the stack changes, so the same entity and gunId carry on into the flight.
                gun.setItem(new ItemStack(ModRegistry.OMNI_ORBITAL_RAILGUN.get()));
            }
            ow.playSound(null, hover.x, hover.y, hover.z, ModRegistry.OMNI_FORGED.get(),
                    SoundSource.HOSTILE, 4.0F, 1.0F);
            ow.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
                    hover.x, hover.y, hover.z, 2, 0, 0, 0, 0);
            ow.sendParticles(ParticleTypes.END_ROD, hover.x, hover.y, hover.z, 120,
                    0.2, 0.2, 0.2, 0.5);
            for (int c : new int[]{0xFF3030, 0x30FF50, 0x3050FF}) {
                ow.sendParticles(new DustParticleOptions(c, 2F), hover.x, hover.y, hover.z,
                        60, 1.2, 1.2, 1.2, 0);
            }
            if (w != null) {
                w.setAction(0);
            }
        }

        // send the Omni flying to the player's eyes
        if (t == SEND) {
            Act2Events.say(who, "there. the omni. it's yours.");
            if (ge instanceof ItemEntity gun && p != null) {
                Vec3 to = p.getEyePosition().subtract(gun.position());
                double ticks = ARRIVE - SEND;
                // the first velocity would cover the gap in 54 ticks if the player stood still.
                gun.setDeltaMovement(to.scale(1.0 / ticks));
            }
        }
        if (t > SEND && t < ARRIVE && ge instanceof ItemEntity gun && p != null) {
            Vec3 to = p.getEyePosition().subtract(gun.position());
            double left = Math.max(1, ARRIVE - t);
            // re-aimed every tick by dividing the remaining gap by the ticks left; e.g. at t 280
            // it moves a tenth of the way, so it reaches the eyes at ARRIVE even if the player
            // moves.
            gun.setDeltaMovement(to.scale(1.0 / left));
            ow.sendParticles(new DustParticleOptions(RayGunItem.rgb(t * 3), 1.0F),
                    gun.getX(), gun.getY() + 0.2, gun.getZ(), 2, 0.05, 0.05, 0.05, 0);
        }

        if (t == ARRIVE) {
            if (ge != null) {
                ge.discard();
            }
            // the flying copy is removed and a real item handed over; with the player offline
            // giveOmni does nothing and owed covers it later.
            gunId = -1;
            giveOmni(ow, p);
            Act2Events.later(server, 40, () -> Act2Events.say(who, "now go to it. stand off its mouth - fifty blocks, no nearer, or it takes you with it."));
            Act2Events.later(server, 130, () -> Act2Events.say(who, "aim it at the flower. hold it on it. and fire."));
        }
        if (t == WORK && w != null) {
            w.vanishNow();
        }
        // the phase ends at WORK whether or not the Watcher was still there to vanish.
        if (t >= WORK) {
            workT = -1;
            watcherId = -1;
        }
    }

    private static void giveOmni(ServerLevel level, ServerPlayer p) {
        if (p == null) return;
        // marks the Omni as made, then tries the inventory and drops the item at the player when
        // it is full.
        HauntState.moment("end.omni");
        ItemStack omni = new ItemStack(ModRegistry.OMNI_ORBITAL_RAILGUN.get());
        if (p != null && p.getInventory().add(omni)) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    ModRegistry.RAY_GUN_EQUIP.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
        } else if (p != null) {
            p.drop(omni, false, Prediction.SERVER_ONLY);
        }

        if (p != null) {
            HauntState.forget(GIVEN_BY + p.getUUID());
        }
        ZensaLio.LOGGER.info("Static Hollow: the Omni Orbital Railgun is made");
    }

    // hands the Omni to a player whose ritual was interrupted
    private static void owed(MinecraftServer server) {
        if (!HauntState.hasMoment(GIVEN) || HauntState.hasMoment("end.omni") || busy()) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!HauntState.hasMoment(GIVEN_BY + p.getUUID())) continue;
            giveOmni(p.level(), p);
            Act2Events.say(List.of(p), "here. i finished it while you were gone. the omni.");
            return;
        }
    }

    /**
     * a one-line status for debugging, with -1 meaning an idle counter.
     */
    public static String describe() {
        return String.format("Ritual: waiting %d, working %d, given %s, omni %s",
                waitT, workT, HauntState.hasMoment(GIVEN),
                HauntState.hasMoment("end.omni"));
    }
}
