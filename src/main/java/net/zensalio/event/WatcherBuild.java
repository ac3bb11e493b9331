package net.zensalio.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BuildScript;
import net.zensalio.entity.OrbitalBeam;

/** The Watcher builds the Rosemont Device or the Ray Gun for a player who stands near a forsaken altar carrying the parts.
 *  Device: the Watcher moves the player beside the assembly cradle (placing a fresh one by the altar if needed), and each missing part flies in and is clamped into the cradle.
 *  Ray Gun: the gun and its three parts are fused above the altar, then handed over to RayGunRitual.
 *  While it runs the player is held, invulnerable, inside a bubble that pushes away monsters and stops projectiles. */
public final class WatcherBuild {
    private WatcherBuild() {}

    private static final double NEAR = 4.5;            // blocks from an altar to offer the build
    private static final ReactorParts.Part[] ORDER = {
            ReactorParts.Part.REAR, ReactorParts.Part.CORE,
            ReactorParts.Part.FRONT};

    // ----- the clock ------------------------------------------------------

    private static int t = -1;                 // -1 idle, else ticks into the build
    public static final String CRADLE = "device.cradle";
    private static int mode;                   // 0 device, 1 ray gun
    private static UUID who;                   // the player being built for
    private static ServerLevel lvl;
    private static BlockPos altar;
    private static BlockPos cradle;            // the cradle the device is built into
    private static int watcherId = -1;
    private static int beamId = -1;
    private static Vec3 you;                   // where the player is held
    private static Vec3 target;                // where the build assembles
    private static int mask;                   // bit k set: part k flies in
    private static boolean handed;             // ray gun: given over to RayGunRitual
    private static net.minecraft.server.level.ServerPlayer testP; // set by testHere

    public static void serverStarted() {
        // A new server forgets any build and all offer times.
        t = -1; who = null; lvl = null; watcherId = -1; beamId = -1; handed = false; testP = null;
        LOOKED.clear();
    }
    public static boolean running() { return t >= 0; }
    public static boolean holds(Entity e) { return t >= 0 && e != null && e.getUUID().equals(who); }

    /** Another scripted scene is playing; no build starts over it. */
    private static boolean busy() {
        return OmniFinale.running() || OmniReclaim.running()
                || EndingEvents.running() || RayGunRitual.busy() || WatcherReturn.running();
    }

    /** A slot holding this part that is real - creative always passes the second check. */
    private static int partSlot(net.minecraft.server.level.ServerPlayer p, ReactorParts.Part part) {
        net.minecraft.world.entity.player.Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack s = inv.getItem(i);
            if (s.getItem() == ReactorParts.item(part)
                    && (ReactorParts.isReal(s, part) || p.isCreative())) return i;
        }
        return -1;
    }
    private static int itemSlot(net.minecraft.server.level.ServerPlayer p, net.minecraft.world.item.Item item) {
        net.minecraft.world.entity.player.Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) return i;
        return -1;
    }
    /** The device is offered when it is not built yet and the player carries every part not yet installed. */
    static boolean deviceReady(net.minecraft.server.level.ServerPlayer p) {
        if (DeviceEvents.built()) return false;
        boolean any = false;
        for (ReactorParts.Part part : ORDER) {
            // A state of 2 counts as installed, as in takeThere.
            if (ReactorParts.state(part) == 2) continue;
            // Any missing, uninstalled part makes the device not ready.
            if (partSlot(p, part) >= 0) any = true; else return false;
        }
        // nothing left to carry: ready only if the cradle stands
        return any || cradleHere(p.level()) != null;
    }
    /** The three parts that go into the Ray Gun. */
    private static final net.minecraft.world.item.Item[] RAY_PARTS = new net.minecraft.world.item.Item[3];
    private static net.minecraft.world.item.Item[] rayParts() {
        // Filled on the first call; later calls return the same three items.
        if (RAY_PARTS[0] == null) {
            RAY_PARTS[0] = net.zensalio.ModRegistry.NUCLEAR_REACTOR_CORE.get();
            RAY_PARTS[1] = net.zensalio.ModRegistry.DISCHARGE_DESTABILIZER.get();
            RAY_PARTS[2] = net.zensalio.ModRegistry.DARK_MATTER_BLOOD.get();
        }
        return RAY_PARTS;
    }

    /** The ray gun is offered when the player carries the railgun and all three parts, unless it was already given or the ending happened. */
    static boolean rayReady(net.minecraft.server.level.ServerPlayer p) {
        if (HauntState.hasMoment("end.omni") || RayGunRitual.given() || OmniReclaim.reclaimed()) return false;
        if (itemSlot(p, net.zensalio.ModRegistry.ORBITAL_RAILGUN.get()) < 0) return false;
        for (net.minecraft.world.item.Item i : rayParts()) if (itemSlot(p, i) < 0) return false;
        return true;
    }

    /** The recorded cradle, only in the overworld and only if the block there is still a cradle. */
    private static BlockPos cradleHere(ServerLevel level) {
        BlockPos c = HauntState.getBuilt(CRADLE);
        // Only the overworld's cradle counts.
        if (c == null || level != level.getServer().overworld()) return null;
        level.getChunk(c);                               // load the chunk before reading the block
        return level.getBlockState(c).is(net.zensalio.ModRegistry.ASSEMBLY_CRADLE.get()) ? c : null;
    }

    private static BlockPos altarNear(net.minecraft.server.level.ServerPlayer p) {
        // The box reaches ceil(4.5) = 5 blocks sideways, 2 down and 3 up. bd starts at 20.25 (4.5
        // squared), so box corners beyond 4.5 blocks are never chosen.
        BlockPos o = p.blockPosition(); int r = Mth.ceil(NEAR); BlockPos best = null; double bd = NEAR * NEAR;
        for (BlockPos q : BlockPos.betweenClosed(o.offset(-r, -2, -r), o.offset(r, 3, r)))
            if (p.level().getBlockState(q).is(net.zensalio.ModRegistry.FORSAKEN_ALTAR.get())) {
                double d = q.distToCenterSqr(p.position());
                // betweenClosed hands out one mutable position, so the best one is copied.
                if (d < bd) { bd = d; best = q.immutable(); }
            }
        return best;
    }

    private static final Map<UUID, Integer> LOOKED = new HashMap<>();   // when the build was last offered to this player

    public static void tick(net.minecraft.server.MinecraftServer server) {
        if (t >= 0) { run(server); return; }
        int now = server.getTickCount();
        // Offers are checked on tick 9 of every 20.
        if (now % 20 != 9) return;                       // once a second
        net.minecraft.server.level.ServerLevel ow = server.overworld();
        hints(ow);
        if (busy()) return;
        for (net.minecraft.server.level.ServerPlayer p : ow.players()) {
            if (!p.isAlive() || p.isSpectator() || p.isSleeping() || p.isPassenger()) continue;
            // An offer is made to each player at most once per 200 ticks, which is 10 seconds.
            Integer last = LOOKED.get(p.getUUID()); if (last != null && now - last < 200) continue;
            boolean dev = deviceReady(p), ray = !dev && rayReady(p);   // the device takes precedence
            if (!dev && !ray) continue;
            BlockPos a = altarNear(p); if (a == null) continue;
            LOOKED.put(p.getUUID(), now);
            // One build at a time; the remaining players wait for a later second.
            start(ow, p, a, dev ? 0 : 1); return;
        }
    }

    private static void hints(ServerLevel ow) {
        if (ow.players().isEmpty()) return;
        if (ReactorParts.recovered() == 3 && !DeviceEvents.built()
                && HauntState.moment("build.hint.device"))
            Act2Events.say(ow.players(), "all three. bring them to one of my altars - i'll put it together for you. or the cradle, if you'd rather.");
    }

    /** Spawns the Watcher across the altar from the player, holds the player and starts the clock. */
    static boolean start(ServerLevel level, net.minecraft.server.level.ServerPlayer p, BlockPos at, int m) {
        if (t >= 0) return false;
        Vec3 c = Vec3.atBottomCenterOf(at);
        Vec3 dir = new Vec3(p.getX() - c.x, 0, p.getZ() - c.z);
        // Standing exactly over the altar gives no direction, so +Z is used.
        dir = dir.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : dir.normalize();
        // The Watcher stands 2.8 blocks from the altar's centre, on the side away from the player.
        Vec3 w = c.subtract(dir.scale(2.8));     // the Watcher stands on the far side of the altar
        // With no standing spot found, the Watcher goes to the altar's Y at that x and z.
        Vec3 ws = OmniReclaim.standNear(level, w, at.getY(), 3); w = ws != null ? ws : new Vec3(w.x, at.getY(), w.z);
        net.zensalio.entity.TheWatcher watcher = net.zensalio.ModRegistry.THE_WATCHER.get().create(level, EntitySpawnReason.EVENT);
        if (watcher == null) return false;
        watcher.script();
        float yaw = yawTo(w, p.position());
        watcher.snapTo(w.x, w.y, w.z, yaw, 10f); watcher.setYHeadRot(yaw); watcher.setYBodyRot(yaw);
        level.addFreshEntity(watcher);
        watcher.setAction(0);
        level.sendParticles(ParticleTypes.SQUID_INK, w.x, w.y + 1.2, w.z, 30, 0.3, 0.9, 0.3, 0.02);
        level.playSound(null, w.x, w.y, w.z, net.zensalio.ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 1.4f, 0.8f);

        t = 0; mode = m; who = p.getUUID(); lvl = level; altar = at; cradle = null;
        watcherId = watcher.getId(); beamId = -1;
        you = p.position();
        // The ray gun assembles in the air above the altar.
        target = m == 1 ? c.add(0, 2.2, 0) : c;
        mask = 0; handed = false; hold(p);
        ZensaLio.LOGGER.info("Static Hollow: the Watcher builds the {} for {} at the altar",
                m == 1 ? "Ray Gun" : "Rosemont Device", p.getName().getString());
        return true;
    }

    /**
     * atan2 measures from +X, and the 90 degrees taken off give yaw 0 facing +Z. A target straight
     * along +Z: atan2(1, 0) = 90, minus 90 = 0.
     */
    private static float yawTo(Vec3 from, Vec3 to) { return (float) (Math.toDegrees(Math.atan2(to.z - from.z, to.x - from.x)) - 90.0); }
    private static net.zensalio.entity.TheWatcher watcher() {
        Entity e = watcherId >= 0 && lvl != null ? lvl.getEntity(watcherId) : null;
        return e instanceof net.zensalio.entity.TheWatcher w ? w : null;
    }

    private static void sound(Vec3 at, net.minecraft.sounds.SoundEvent e, float vol, float pitch) {
        lvl.playSound(null, at.x, at.y, at.z, e, SoundSource.HOSTILE, vol, pitch);
    }

    private static void say(net.minecraft.server.level.ServerPlayer p, String line) { Act2Events.say(java.util.List.of(p), line); }

    /** Makes the player invulnerable while held, recorded per player so it can be taken off again. */
    private static void hold(net.minecraft.server.level.ServerPlayer p) {
        String k = "ending.held." + p.getUUID();
        // Invulnerability is granted only when the player lacks it and no hold is recorded. letGo
        // removes only what this recorded hold granted, so a player who was already invulnerable
        // keeps it.
        if (!p.isPermanentlyInvulnerable() && !HauntState.hasMoment(k)) { p.setPermanentlyInvulnerable(true); HauntState.moment(k); }
    }

    private static void letGo(net.minecraft.server.level.ServerPlayer p) {
        String k = "ending.held." + p.getUUID();
        if (p != null && HauntState.hasMoment(k)) { p.setPermanentlyInvulnerable(false); HauntState.forget(k); }
    }

    /** Keeps the player in place and pushes monsters and projectiles away from the bubble. */
    private static void shelter(net.minecraft.server.level.ServerPlayer p) {
        // Only the position is snapped back, once the player drifts more than 0.35 blocks. Both
        // rotations are relative with zero offset, so the view stays where it is.
        if (p.position().distanceToSqr(you) > 0.35 * 0.35) p.teleportTo(lvl, you.x, you.y, you.z, java.util.Set.of(
                Relative.X_ROT, Relative.Y_ROT), 0, 0, true);
        p.setDeltaMovement(Vec3.ZERO); p.resetFallDistance(); p.clearFire();
        Vec3 mid = you.add(0, 0.95, 0);
        double r = 1.7;
        // The search box reaches r + 2 = 3.7 blocks. Monsters are pushed within r + 1.2 = 2.9
        // blocks and projectiles are removed within r + 0.4 = 2.1 blocks, both measured from mid.
        AABB box = new AABB(mid, mid).inflate(r + 2);
        for (net.minecraft.world.entity.Mob m : lvl.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, box,
                e -> e instanceof net.minecraft.world.entity.monster.Enemy && e.isAlive())) {
            Vec3 d = m.position().add(0, m.getBbHeight() * 0.5, 0).subtract(mid);
            double len = d.length();
            if (len < r + 1.2) {
                // A monster centred on mid gets pushed along +X.
                Vec3 out = len < 1e-3 ? new Vec3(1, 0, 0) : d.scale(1 / len);
                // needsSync marks the new velocity to be sent to clients.
                m.setDeltaMovement(out.x * 0.9, 0.35, out.z * 0.9); m.needsSync = true;
                // Sparks and sound only every 6 game ticks, however many monsters are pushed.
                if (lvl.getGameTime() % 6 == 0) {
                    Vec3 hit = mid.add(out.scale(r));
                    lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK, hit.x, hit.y, hit.z, 10, 0.15, 0.15, 0.15, 0.3);
                    sound(hit, net.zensalio.ModRegistry.BUILD_REPEL.get(), 0.9f, 0.9f + lvl.getRandom().nextFloat() * 0.2f);
                }
            }
        }
        // Projectiles reaching the bubble are destroyed, except the held player's own.
        for (net.minecraft.world.entity.projectile.Projectile pr : lvl.getEntitiesOfClass(net.minecraft.world.entity.projectile.Projectile.class, box,
                e -> e.isAlive())) {
            if (pr.position().distanceTo(mid) >= r + 0.4) continue;
            if (pr.getOwner() instanceof ServerPlayer o && o.getUUID().equals(who)) continue;
            Vec3 h = pr.position();
            lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK, h.x, h.y, h.z, 14, 0.1, 0.1, 0.1, 0.35);
            sound(h, net.zensalio.ModRegistry.BUILD_REPEL.get(), 1.0f, 1.1f);
            pr.discard();
        }
    }

    private static void run(MinecraftServer server) {
        ServerPlayer p = who == null ? null : server.getPlayerList().getPlayer(who);
        if (p == null && testP != null && testP.getUUID().equals(who)) p = testP;    // a test player may not be in the player list
        if (p == null || !p.isAlive() || p.level() != lvl) { stop(server, p, ""); return; }
        // now is the tick being played and t is already one ahead, so the first call after start
        // sees 0. Every scripted step below compares now with ==, so a tick skipped by testSkip
        // never fires.
        int now = t++;
        net.zensalio.entity.TheWatcher w = watcher();
        // Once the ray gun is handed over, watcherId is -1 and w is always null, yet the build
        // keeps running to hold the player until its end tick.
        if (w == null && !handed) { stop(server, p, ""); return; }     // the Watcher is gone before anything was handed over

        if (mode == 0) device(p, w, now); else rayGun(p, w, now);
    }

    private static void face(net.zensalio.entity.TheWatcher w, Vec3 at, float pitch) {
        if (w == null) return;
        float yaw = yawTo(w.position(), at);
        w.place(w.position(), yaw, yaw, pitch);
    }

    // ----- the bubble around the held player: rise, hum, fall
    private static void bubbleTicks(net.minecraft.server.level.ServerPlayer p, int now) {
        int up = BuildScript.showStart(mode);
        int down = BuildScript.bubbleDown(mode);
        // From showStart until 12 ticks after bubbleDown the bubble shelters the player; before
        // that, only movement is stopped.
        if (now >= up && now < down + 12) shelter(p); else if (now < up) p.setDeltaMovement(Vec3.ZERO);
        if (now == up) {
            Vec3 mid = you.add(0, 0.95, 0);
            OrbitalBeam b = OrbitalBeam.fire(lvl, 10, you, target, 1.0f, null);
            if (b != null) {
                net.zensalio.entity.TheWatcher w = watcher();
                // The beam receives the Watcher's offset from the player, plus mode and mask
                // packed into a Vec3.
                b.setAux(w != null ? w.position().subtract(you) : Vec3.ZERO, new Vec3(mode, mask, 0)); beamId = b.getId();
            }
            sound(mid, net.zensalio.ModRegistry.BUILD_BUBBLE_UP.get(), 1.6f, 1.0f);
            lvl.sendParticles(ParticleTypes.END_ROD, mid.x, mid.y, mid.z, 30, 0.8, 0.8, 0.8, 0.05);
        }
        // The first hum plays 80 ticks after up, then every 60 ticks until bubbleDown.
        if (now > up + 20 && now < down && (now - up - 20) % 60 == 0)
            sound(you.add(0, 0.95, 0), net.zensalio.ModRegistry.BUILD_BUBBLE_HUM.get(), 0.8f, 1f);
        if (now == down) {
            Vec3 mid = you.add(0, 0.95, 0);
            sound(mid, net.zensalio.ModRegistry.BUILD_BUBBLE_DOWN.get(), 1.4f, 1.0f);
            lvl.sendParticles(ParticleTypes.END_ROD, mid.x, mid.y, mid.z, 40, 1.0, 1.0, 1.0, 0.08);
        }
    }

    // ----- the device: the player's parts fly into the cradle, the Watcher clamps each one home -

    private static void device(net.minecraft.server.level.ServerPlayer p, net.zensalio.entity.TheWatcher w, int now) {
        if (now < 50) { face(w, p.getEyePosition(), 8f); p.setDeltaMovement(Vec3.ZERO); }
        if (now == 6) say(p, "you found them. all three of them.");
        if (now == 26) {
            BlockPos c = cradleHere(lvl);
            // 144 is 12 blocks squared; a cradle further than that means the player is moved to
            // it.
            say(p, c != null && c.distSqr(altar) > 144 ? "hold still. i'll take you to it." : "hold still. i'll put it together here.");
        }
        // takeThere fails only when no spot for a new cradle is found.
        if (now == 50 && !takeThere(p, w)) { stop(lvl.getServer(), p, "there's nowhere here to set it down."); return; }

        bubbleTicks(p, now);
        if (now >= 50) face(w, target.add(0, 0.5, 0), 25f);

        // Only parts that were still missing at tick 50 fly in.
        for (int k = 0; k < 3; k++) if ((mask & (1 << k)) != 0) {
            if (now == BuildScript.partOff(mode, k)) {
                if (w != null) w.setAction(11);
                sound(you.add(0, 1.2, 0), net.zensalio.ModRegistry.BUILD_PART_FLY.get(), 1.2f, 0.9f + 0.1f * k);
            }
            // Fails if the part has left the inventory or the cradle block is gone.
            if (now == BuildScript.partHome(mode, k) && !clampIn(p, k)) { stop(lvl.getServer(), p, "it's not all here."); return; }
        }

        if (now == 210 && w != null) w.setAction(12);
        // Wiring sparks on ticks 216, 224 … 288: ten bursts.
        if (now > 210 && now < 290 && now % 8 == 0) {
            Vec3 h = target.add(0, 0.6, 0);
            sound(h, net.zensalio.ModRegistry.DEVICE_WIRE.get(), 1.0f, 0.8f + lvl.getRandom().nextFloat() * 0.4f);
            lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK, h.x, h.y, h.z, 8, 0.35, 0.15, 0.3, 0.25);
        }
        if (now == 290) {
            BlockState s = lvl.getBlockState(cradle);
            // The device is made only if the cradle still stands with all three parts shown.
            if (!s.is(net.zensalio.ModRegistry.ASSEMBLY_CRADLE.get())
                    || s.getValue(net.zensalio.block.ShelterBlocks.PARTS) < 3) { stop(lvl.getServer(), p, "it's not all here."); return; }
            DeviceEvents.made(lvl, cradle, s.getValue(net.zensalio.block.LabBlocks.FACING));
            if (w != null) w.setAction(0);
        }
        if (now == 360) say(p, "there. it's done. take it to the bloom - it's yours to carry.");
        // >= also ends a build that testSkip moved past 374.
        if (now >= 374) stop(lvl.getServer(), p, null);
    }

    /** Uses the standing cradle if its parts count matches what is installed, otherwise places a new one by the altar.
     *  Then moves the player and the Watcher to stand on opposite sides of it. */
    private static boolean takeThere(net.minecraft.server.level.ServerPlayer p, net.zensalio.entity.TheWatcher w) {
        BlockPos c = cradleHere(lvl);
        int installed = 0; for (var part : ORDER) installed += ReactorParts.state(part) == 2 ? 1 : 0;
        // A recorded cradle is reused only when its PARTS count equals the number of installed
        // parts; otherwise a new one is placed by the altar and the old block is left where it
        // stands.
        if (c == null || lvl.getBlockState(c).getValue(net.zensalio.block.ShelterBlocks.PARTS) != installed) {
            c = spotByAltar(p);
            if (c == null) return false;
            int slot = itemSlot(p, net.zensalio.ModRegistry.ASSEMBLY_CRADLE_ITEM.get());
            if (slot >= 0) p.getInventory().getItem(slot).shrink(1);
            // The yaw from the cradle to the player plus 180 gives the horizontal direction from
            // the player toward the cradle.
            net.minecraft.core.Direction facing = net.minecraft.core.Direction.fromYRot(yawTo(Vec3.atBottomCenterOf(c), p.position()) + 180f);
            lvl.setBlock(c, net.zensalio.ModRegistry.ASSEMBLY_CRADLE.get().defaultBlockState()
                    .setValue(net.zensalio.block.LabBlocks.FACING, facing)
                    .setValue(net.zensalio.block.ShelterBlocks.PARTS, installed), 3);
            lvl.sendParticles(ParticleTypes.SQUID_INK, c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5, 20, 0.4, 0.3, 0.4, 0.02);
            lvl.playSound(null, c, net.zensalio.ModRegistry.CRADLE_CLAMP.get(), SoundSource.BLOCKS, 1.0f, 0.7f);
        }
        cradle = c;
        target = Vec3.atBottomCenterOf(c);
        mask = 0;
        // Bit k stands for ORDER[k]. With only CORE installed, mask = 0b101 = 5, so REAR and FRONT
        // fly in.
        for (int k = 0; k < 3; k++) if (ReactorParts.state(ORDER[k]) != 2) mask |= 1 << k;

        Vec3 from = p.position().subtract(target).multiply(1, 0, 1);
        from = from.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : from.normalize();
        Vec3 spot = null;
        // try the player's side first, then alternate left and right in eighth turns
        for (int i = 0; i < 8 && spot == null; i++) {
            // The offsets run 0, -45, +45, -90, +90, -135, +135 and -180 degrees from the player's
            // side of the cradle, all 2.3 blocks out.
            double a = Math.atan2(from.z, from.x) + ((i + 1) / 2) * Math.PI / 4.0 * (i % 2 == 0 ? 1 : -1);
            Vec3 d = new Vec3(Math.cos(a), 0, Math.sin(a));
            spot = OmniReclaim.standNear(lvl, target.add(d.scale(2.3)), c.getY(), 3);
        }
        // With no standing spot found, the player goes one block up on their own side.
        if (spot == null) spot = target.add(from.scale(2.3)).add(0, 1, 0);
        Vec3 away = spot.subtract(target).multiply(1, 0, 1).normalize();    // the Watcher stands across the cradle from the player
        Vec3 ws1 = OmniReclaim.standNear(lvl, target.subtract(away.scale(1.9)), c.getY(), 3);
        if (ws1 == null) ws1 = target.subtract(away.scale(1.9));
        // 36 is 6 blocks squared; only a longer move shows the portal effects.
        boolean far = p.position().distanceToSqr(spot) > 36;
        Vec3 was = p.position();
        if (far) { lvl.sendParticles(ParticleTypes.SQUID_INK, was.x, was.y + 1, was.z, 40, 0.4, 0.9, 0.4, 0.02);
            lvl.sendParticles(ParticleTypes.REVERSE_PORTAL, was.x, was.y + 1, was.z, 40, 0.5, 1.0, 0.5, 0.1);
            sound(was, net.zensalio.ModRegistry.BUILD_TELEPORT.get(), 1.6f, 1.0f); }
        float yaw = yawTo(spot, target);
        // The empty relative set makes the yaw and pitch absolute, so the player faces the cradle.
        // you is reset here, so shelter holds the player at the new spot.
        p.teleportTo(lvl, spot.x, spot.y, spot.z, java.util.Set.of(), yaw, 20f, true); you = p.position();
        if (w != null) {
            Vec3 wo = w.position();
            lvl.sendParticles(ParticleTypes.SQUID_INK, wo.x, wo.y + 1.2, wo.z, 20, 0.3, 0.9, 0.3, 0.02);
            float wy = yawTo(ws1, target);
            w.teleportTo(ws1.x, ws1.y, ws1.z); w.place(ws1, wy, wy, 25f);
            lvl.sendParticles(ParticleTypes.SQUID_INK, ws1.x, ws1.y + 1.2, ws1.z, 20, 0.3, 0.9, 0.3, 0.02);
        }
        if (far) {
            lvl.sendParticles(ParticleTypes.PORTAL, you.x, you.y + 1, you.z, 60, 0.5, 1.0, 0.5, 0.6);
            sound(you, net.zensalio.ModRegistry.BUILD_TELEPORT.get(), 1.6f, 0.9f);
        } else sound(ws1, net.zensalio.ModRegistry.WATCHER_STATIC.get(), 1.0f, 0.9f);
        return true;
    }

    /** Where a new cradle goes: two or three blocks from the altar, starting on the player's side, on solid ground with two blocks of air and never at the player's feet. */
    private static BlockPos spotByAltar(net.minecraft.server.level.ServerPlayer p) {
        Vec3 c = Vec3.atBottomCenterOf(altar);
        Vec3 d = p.position().subtract(c).multiply(1, 0, 1);
        d = d.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : d.normalize();
        for (int i = 0; i < 8; i++) {
            // Eight directions in 45 degree steps, starting on the player's side, each tried at 2
            // and then 3 blocks.
            double a = Math.atan2(d.z, d.x) + i * Math.PI / 4.0;
            for (int r = 2; r <= 3; r++) {
                BlockPos q = BlockPos.containing(c.x + Math.cos(a) * r, altar.getY(), c.z + Math.sin(a) * r);
                for (int dy = 0; dy <= 2; dy++) {     // one block below up to one above the altar's level
                    BlockPos s = q.above(dy - 1);
                    // Two blocks of air, a block with collision below them, and not the player's
                    // own block.
                    if (lvl.getBlockState(s).isAir() && lvl.getBlockState(s.above()).isAir()
                            && !lvl.getBlockState(s.below()).getCollisionShape(lvl, s.below()).isEmpty()
                            && !s.equals(p.blockPosition())) return s;
                }
            }
        }
        return null;
    }

    /** Takes part k from the player into the cradle; only a real part counts as installed. */
    private static boolean clampIn(net.minecraft.server.level.ServerPlayer p, int k) {
        ReactorParts.Part part = ORDER[k];
        int slot = partSlot(p, part);
        BlockState s = lvl.getBlockState(cradle);
        if (slot < 0 || !s.is(net.zensalio.ModRegistry.ASSEMBLY_CRADLE.get())) return false;
        ItemStack st = p.getInventory().getItem(slot);
        // Read before the stack shrinks. A part that is not real, which creative lets through, is
        // still used up and advances PARTS, but is not installed.
        boolean real = ReactorParts.isReal(st, part);
        st.shrink(1);
        if (real) ReactorParts.install(part);
        // PARTS rises by one for each part clamped and never drops, so the cradle shows 3 once
        // every missing part is in.
        lvl.setBlock(cradle, s.setValue(net.zensalio.block.ShelterBlocks.PARTS, Math.min(3, s.getValue(net.zensalio.block.ShelterBlocks.PARTS) + 1)), 3);
        Vec3 h = target.add(0, 0.6, 0);
        lvl.playSound(null, cradle, net.zensalio.ModRegistry.CRADLE_CLAMP.get(), SoundSource.BLOCKS, 1.6f, 1.0f);
        lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK, h.x, h.y, h.z, 16, 0.4, 0.2, 0.4, 0.2);
        lvl.sendParticles(ParticleTypes.CLOUD, h.x, h.y, h.z, 6, 0.4, 0.1, 0.4, 0.02);
        return true;
    }

    // ----- the ray gun: parts fly in, the Watcher fuses them, then RayGunRitual takes over -

    private static void rayGun(net.minecraft.server.level.ServerPlayer p, net.zensalio.entity.TheWatcher w, int now) {
        // After the handover the Watcher's facing is left to RayGunRitual.
        if (!handed) face(w, now < 56 ? p.getEyePosition() : target, now < 56 ? 8f : 10f);
        if (now == 6) say(p, "the gun. and everything that goes in it.");
        if (now == 22) say(p, "hold still. let me.");

        bubbleTicks(p, now);
        if (now == 36) {
            // All three ray gun parts always fly. The beam, if one was fired, is told the new
            // mask.
            mask = 0b111;
            OrbitalBeam b = beamId >= 0 ? (OrbitalBeam) lvl.getEntity(beamId) : null;
            if (b != null) b.setAux(w != null ? w.position().subtract(you) : Vec3.ZERO, new Vec3(mode, mask, 0));
        }

        if (now == 56) {
            if (w != null) w.setAction(11);
            sound(you.add(0, 1.2, 0), net.zensalio.ModRegistry.BUILD_PART_FLY.get(), 1.3f, 0.8f);
        }
        for (int k = 0; k < 3; k++) {
            if (now == BuildScript.partOff(mode, k))
                sound(you.add(0, 1.2, 0), net.zensalio.ModRegistry.BUILD_PART_FLY.get(), 1.2f, 0.95f + 0.1f * k);
            if (now == BuildScript.partHome(mode, k)) {
                sound(target, net.zensalio.ModRegistry.BUILD_FUSE.get(), 1.6f, 0.95f + 0.05f * k);
                lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.x, target.y, target.z, 24, 0.3, 0.3, 0.3, 0.35);
                lvl.sendParticles(new DustParticleOptions(0xB070FF, 1.2f), target.x, target.y, target.z, 14, 0.3, 0.3, 0.3, 0);
            }
        }
        if (now == 224) {           // the fuse
            sound(target, net.zensalio.ModRegistry.BUILD_FUSE.get(), 2.4f, 0.7f);
            sound(target, net.zensalio.ModRegistry.OMNI_FORGED.get(), 1.4f, 1.3f);
            lvl.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, -1), target.x, target.y, target.z, 1, 0, 0, 0, 0);
            lvl.sendParticles(ParticleTypes.END_ROD, target.x, target.y, target.z, 50, 0.2, 0.2, 0.2, 0.3);
            if (w != null) w.setAction(12);
        }

        if (now == 244) {
            if (!takeRayGunParts(p)) { stop(lvl.getServer(), p, "it's not all here."); return; }
            // If RayGunRitual refuses, the taken items come back as new stacks, one of each.
            if (!RayGunRitual.takeAt(lvl, p, w, target)) { giveBackRayGunParts(p); stop(lvl.getServer(), p, ""); return; }
            handed = true;
            // RayGunRitual has the Watcher now; stop() must not vanish it.
            watcherId = -1;
        }
        // After the handover the player stays held until tick 628.
        if (now >= 628) stop(lvl.getServer(), p, null);
    }

    /** Takes the railgun and its three parts from the player, if all are still there. */
    private static boolean takeRayGunParts(net.minecraft.server.level.ServerPlayer p) {
        if (!rayReady(p)) return false;
        // rayReady has just passed, so each itemSlot here finds a slot.
        p.getInventory().getItem(itemSlot(p, net.zensalio.ModRegistry.ORBITAL_RAILGUN.get())).shrink(1);
        for (net.minecraft.world.item.Item i : rayParts()) p.getInventory().getItem(itemSlot(p, i)).shrink(1);
        return true;
    }

    private static void giveBackRayGunParts(net.minecraft.server.level.ServerPlayer p) {
        p.getInventory().placeItemBackInInventory(new ItemStack(net.zensalio.ModRegistry.ORBITAL_RAILGUN.get()),
                net.minecraft.util.Prediction.SERVER_ONLY);
        for (net.minecraft.world.item.Item i : rayParts())
            p.getInventory().placeItemBackInInventory(new ItemStack(i), net.minecraft.util.Prediction.SERVER_ONLY);
    }

    /**
     * why == null means the build finished; "" means it was cut short with nothing said; any other
     * text is cut short and said to the player.
     */
    private static void stop(net.minecraft.server.MinecraftServer server, net.minecraft.server.level.ServerPlayer p, String why) {
        net.zensalio.entity.TheWatcher w = watcher();
        if (w != null && !handed) {         // done or aborted: the Watcher vanishes
            Vec3 wo = w.position();
            lvl.sendParticles(ParticleTypes.SQUID_INK, wo.x, wo.y + 1.2, wo.z, 30, 0.3, 0.9, 0.3, 0.02);
            w.vanishNow();
        }
        if (beamId >= 0 && lvl != null) {
            Entity b = lvl.getEntity(beamId);
            // A beam is removed on any cut-short build, or once the build ends after its show is
            // over.
            if (b != null && (why != null || t >= BuildScript.showStart(mode) + BuildScript.showLength(mode)))
                b.discard();                 // a finished build's beam still within its show is left to run out
        }
        if (p != null) { letGo(p); if (why != null && !why.isEmpty()) say(p, why); }
        ZensaLio.LOGGER.info("Static Hollow: the Watcher's build is {}", why == null ? "done" : "cut short");
        // lvl, altar, cradle, mode and mask are left as they were; running() and describe() go
        // only by t.
        t = -1; who = null; watcherId = -1; beamId = -1; handed = false; testP = null;
    }

    public static boolean testStart(net.minecraft.server.level.ServerPlayer p, BlockPos altarAt, boolean rayGun) {
        return p.level() instanceof net.minecraft.server.level.ServerLevel l && start(l, p, altarAt, rayGun ? 1 : 0);
    }

    /** Places an altar three blocks ahead of the player if none is near, then starts the build. */
    public static boolean testHere(net.minecraft.server.level.ServerPlayer p, boolean rayGun) {
        // No test build starts over a running one.
        if (!(p.level() instanceof net.minecraft.server.level.ServerLevel l) || t >= 0) return false;
        BlockPos a = altarNear(p);
        if (a == null) {
            // The altar goes 3 blocks ahead along the player's facing, at foot level, replacing
            // the block there.
            Vec3 f = Vec3.directionFromRotation(0, p.getYRot());
            a = BlockPos.containing(p.getX() + f.x * 3, p.getY(), p.getZ() + f.z * 3);
            l.setBlock(a, net.zensalio.ModRegistry.FORSAKEN_ALTAR.get().defaultBlockState(), 3);
        }
        boolean ok = start(l, p, a, rayGun ? 1 : 0);
        testP = ok ? p : null;   // lets run() find a player that is not in the player list
        return ok;
    }

    public static String testReady(net.minecraft.server.level.ServerPlayer p) {
        BlockPos a = altarNear(p);
        return "device=" + deviceReady(p) + " ray=" + rayReady(p) + " altar=" + (a == null ? "-" : a.toShortString());
    }

    /**
     * Skips only forward.
     */
    public static boolean testSkip(int to) { if (t < 0 || to <= t) return false; t = to; return true; }

    public static String describe() {
        return t < 0 ? "Build: not now" : "Build: " + (mode == 1 ? "ray gun" : "device")
                + " at " + t + ", mask " + mask + (cradle != null ? ", cradle " + cradle.toShortString() : "") + (handed ? ", handed" : "");
    }
}
