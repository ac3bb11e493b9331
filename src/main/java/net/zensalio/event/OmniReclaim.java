package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.block.BlightBlocks;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.ReclaimScript;
import net.zensalio.entity.TheWatcher;

/**
 * The Watcher takes the Omni (or the Ray Gun's recipe) back.
 *
 * A player carrying the Omni far from the bloom and off blighted ground, after the
 * finale is over, gets a scripted visit: the Watcher appears, takes every Omni from
 * him and throws it into a rift (script 4). Trying to craft the Ray Gun once the Omni
 * is gone makes the Watcher take the recipe instead (script 5), and it is stripped
 * from every recipe book.
 */
public final class OmniReclaim {
    private OmniReclaim() {}

    /** Moment: the Omni was taken. */
    static final String RECLAIMED = "omni.reclaimed";
    /** Moment: the Ray Gun's recipe was taken. */
    static final String RECIPE_TAKEN = "omni.recipe_taken";

    /** The Ray Gun's recipe, removed from recipe books once taken. */
    static final ResourceKey<Recipe<?>> RAY_GUN_RECIPE =
            ResourceKey.create(Registries.RECIPE, ZensaLio.id("ray_gun"));

    /** Horizontal distance from the bloom beyond which the player counts as away from it. */
    private static final double AWAY = 96.0;

    // ---- ordinary tick state -------------------------------------------------------

    /** Ticks into the running scene, else -1. */
    private static int ticks = -1;
    /** The script being played: 4 takes the Omni, 5 takes the Ray Gun's recipe. */
    private static int script = 4;
    private static ReclaimScript.Anchors anchors;
    private static ServerPlayer who;
    private static ServerLevel playingIn;

    /** Entity ids for this scene: the cutscene, the beam show and the Watcher. */
    private static int cutsceneId = -1;
    private static int showId = -1;
    private static int watcherId = -1;
    /** Whether the Omni was actually taken during this scene. */
    private static boolean took;

    /** Players held (made invulnerable) for the duration of the scene. */
    private static final Set<UUID> HELD = new HashSet<>();
    /** Per-player count of consecutive clean checks; the scene starts at 3. */
    private static final Map<UUID, Integer> CLEAN = new HashMap<>();

    /** A crafting attempt was refused and waits to be handled on the next tick. */
    private static boolean tried;
    /** Server tick before which no watching happens. */
    private static int quietUntil;

    /** Forget everything between server starts. */
    public static void serverStarted() {
        ticks = -1;
        anchors = null;
        who = null;
        playingIn = null;
        watcherId = -1;
        showId = -1;
        cutsceneId = -1;
        took = false;
        HELD.clear();
        CLEAN.clear();
        tried = false;
        quietUntil = 0;
    }

    public static boolean running() {
        return ticks >= 0;
    }

    public static boolean reclaimed() {
        return HauntState.hasMoment(RECLAIMED);
    }

    public static boolean recipeTaken() {
        return HauntState.hasMoment(RECIPE_TAKEN);
    }

    /** True while the scene runs and this entity is held. */
    public static boolean holds(Entity e) {
        return ticks >= 0 && HELD.contains(e.getUUID());
    }

    /** Once the Omni is gone, crafting the Ray Gun is refused; the first refusal
     *  queues the recipe's taking. */
    public static boolean refuses(ServerLevel level) {
        // Refuses even after the recipe is taken; only the first refusal before that queues the
        // taking.
        if (!reclaimed()) return false;
        if (!recipeTaken()) tried = true;
        return true;
    }

    // ---- detection -----------------------------------------------------------------

    public static void tick(MinecraftServer server) {
        ServerLevel ow = server.overworld();
        if (ow == null) return;
        if (ticks >= 0) {
            run(server);
            return;
        }
        int now = server.getTickCount();
        // Keep quiet for a while after the finale has been running.
        if (OmniFinale.running()) quietUntil = now + 200;
        // A queued recipe attempt (the craft event can't touch world state).
        if (tried) {
            // Cleared before handling, so one attempt is handled once, even when tryRecipe does
            // nothing.
            tried = false;
            tryRecipe(server);
        }
        // Twice a second, once the finale is over and nothing else of Static Hollow is underway.
        if (now % 10 == 7 && now > quietUntil
                && OmniFinale.over() && OmniFinale.done()
                && !OmniFinale.running() && !EndingEvents.running() && !RayGunRitual.busy()
                && !WatcherBuild.running()) {
            watch(ow);
        }
        // Keep the recipe gone once it's taken (across relogs and reloads).
        if (now % 200 == 61 && recipeTaken()) strip(server);
    }

    /** True if the player has an Omni in the inventory or on the cursor. */
    static boolean carries(ServerPlayer p) {
        return p.getInventory().contains(s -> s.is(ModRegistry.OMNI_ORBITAL_RAILGUN.get()))
                || p.containerMenu.getCarried().is(ModRegistry.OMNI_ORBITAL_RAILGUN.get());
    }

    private static void watch(ServerLevel ow) {
        for (ServerPlayer p : ow.players()) {
            // Stops at the first player whose scene starts; only one scene runs at a time.
            if (check(ow, p)) return; // one at a time
        }
    }

    /** One player's check. Returns true if the scene started. */
    private static boolean check(ServerLevel ow, ServerPlayer p) {
        Vec3 c = EndingEvents.bloomAt() != null ? EndingEvents.bloomAt() : EndingEvents.bloomCenter();
        UUID id = p.getUUID();
        if (!p.isAlive() || p.isSpectator() || p.isSleeping() || !carries(p)) {
            CLEAN.remove(id);
            return false;
        }
        // Near the bloom or on blighted ground the count resets.
        boolean away = c == null || Math.hypot(p.getX() - c.x, p.getZ() - c.z) > AWAY;
        if (!away || nearBlight(ow, p.position())) {
            CLEAN.remove(id);
            return false;
        }
        // Counts consecutive passing checks; a failed footing test does not reset it, so the scene
        // starts on the first passing check from the third onward, at least 20 ticks after the
        // first.
        int n = CLEAN.merge(id, 1, Integer::sum);
        // The scene wants him on the ground, riding or in water before it starts.
        if (n < 3 || !(p.onGround() || p.isPassenger() || p.isInWater())) return false;
        // Clears every player's count, not just this one's, once a scene starts.
        CLEAN.clear();
        return start(p, 4);
    }

    /** Runs one check for a player and reports its inputs and result. */
    public static String checkTest(ServerLevel ow, ServerPlayer p) {
        // Unlike its name suggests, this advances the count and can start a scene.
        boolean ready = OmniFinale.over() && OmniFinale.done() && !running();
        boolean go = ready && check(ow, p);
        return "ready=" + ready + " carries=" + carries(p)
                + " near=" + nearBlight(ow, p.position())
                + " looks=" + CLEAN.getOrDefault(p.getUUID(), 0)
                + " started=" + go;
    }

    /** True in the overworld within the bloom's radius, or on or near blighted ground. */
    public static boolean inBlight(ServerLevel lvl, Vec3 at) {
        // Only the overworld has blight here; other levels always give false.
        if (lvl != lvl.getServer().overworld()) return false;
        Vec3 c = EndingEvents.bloomAt() != null ? EndingEvents.bloomAt() : EndingEvents.bloomCenter();
        return (c != null && Math.hypot(at.x - c.x, at.z - c.z) <= AWAY)
                || nearBlight(lvl, at);
    }

    /** Radii of the sample rings, nearest first (the first is the column itself). */
    private static final double[] RINGS = {0, 6, 13, 22};

    /** True if a blighted block is at or just under the feet, or at the ground or
     *  surface of any of eight sample columns on each ring around the point. */
    static boolean nearBlight(ServerLevel ow, Vec3 at) {
        BlockPos feet = BlockPos.containing(at);
        if (blighted(ow, feet) || blighted(ow, feet.below()) || blighted(ow, feet.below(2))) return true;
        for (int ri = 1; ri < RINGS.length; ri++) {
            for (int i = 0; i < 8; i++) {
                // Each ring is turned by another 0.4 rad, so its eight columns do not line up
                // behind those of the ring inside it.
                double ang = i * Math.PI / 4 + ri * 0.4;
                int x = Mth.floor(at.x + Math.cos(ang) * RINGS[ri]);
                int z = Mth.floor(at.z + Math.sin(ang) * RINGS[ri]);
                // Unloaded columns are skipped, so the check never loads chunks and only counts
                // what is loaded.
                if (!ow.isLoaded(new BlockPos(x, feet.getY(), z))) continue;
                // Heightmaps give the first free y, so -1 is the top block; ground ignores leaves,
                // top includes them.
                int ground = ow.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                int top = ow.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                if (blighted(ow, new BlockPos(x, ground, z))
                        || blighted(ow, new BlockPos(x, top, z))
                        || blighted(ow, new BlockPos(x, ground - 1, z))) return true;
            }
        }
        return false;
    }

    private static boolean blighted(ServerLevel ow, BlockPos p) {
        return ow.getBlockState(p).getBlock() instanceof BlightBlocks.Blighted;
    }

    private static void tryRecipe(MinecraftServer server) {
        // A queued attempt arriving while a scene runs is dropped.
        if (recipeTaken() || ticks >= 0) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.isAlive() || p.isSpectator()) continue;
            if (p.containerMenu instanceof AbstractCraftingMenu m && hasRailgun(m)) {
                // Someone is crafting with a railgun in the grid: play the recipe scene.
                start(p, 5);
                return;
            }
        }
        // No crafter found: the recipe is taken without a scene.
        HauntState.moment(RECIPE_TAKEN);
        strip(server);
        ZensaLio.LOGGER.info("Static Hollow: the Ray Gun's recipe is gone (a crafter tried it)");
    }

    private static boolean hasRailgun(AbstractCraftingMenu m) {
        for (Slot s : m.getInputGridSlots()) {
            if (s.getItem().is(ModRegistry.ORBITAL_RAILGUN.get())) return true;
        }
        return false;
    }

    /** Remove the Ray Gun's recipe from every online player's recipe book that has it. */
    static void strip(MinecraftServer server) {
        RecipeHolder<?> h = server.getRecipeManager().byKey(RAY_GUN_RECIPE).orElse(null);
        if (h == null) return; // recipe not loaded; nothing to retract
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getRecipeBook().contains(RAY_GUN_RECIPE)) p.resetRecipes(List.of(h));
        }
    }

    /** Start a scene for this player: 4 takes the Omni, 5 takes the recipe.
     *  Returns false if a scene is already running or it couldn't be set up. */
    static boolean start(ServerPlayer p, int which) {
        // Any value other than 4 plays the recipe scene.
        if (ticks >= 0 || !(p.level() instanceof ServerLevel lvl)) return false;
        Vec3 pos = p.position();
        Vec3 look = p.getLookAngle().multiply(1, 0, 1);
        // Looking straight up or down leaves almost no horizontal part, so the body yaw gives the
        // direction instead.
        look = look.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0, p.getYRot()) : look.normalize();

        if (which == 4) {
            // The Watcher stands ahead of the player; the rift opens to his side, raised.
            Vec3 w = stand(lvl, pos.add(look.scale(4.5)), pos.y);
            Vec3 d = new Vec3(w.x - pos.x, 0, w.z - pos.z);
            d = d.lengthSqr() < 1.0E-4 ? look : d.normalize();
            Vec3 side = new Vec3(-d.z, 0, d.x);
            // The rift sits 3.4 blocks to one side of the Watcher and 1 block past him, then is
            // set 2.45 above standable ground there.
            Vec3 r = w.add(side.scale(-3.4)).add(d.scale(1.0));
            r = new Vec3(r.x, stand(lvl, r, w.y).y + 2.45, r.z);
            anchors = new ReclaimScript.Anchors(4, pos, w, r);
        } else {
            // Frame the scene on the crafting table in use, if one can be found.
            p.closeContainer();
            BlockPos tbl = table(lvl, p);
            final Vec3 top;
            Vec3 w;
            if (tbl != null) {
                top = new Vec3(tbl.getX() + 0.5, tbl.getY() + 1.0, tbl.getZ() + 0.5);
                Vec3 d = new Vec3(top.x - pos.x, 0, top.z - pos.z);
                // 0.04 is 0.2 blocks squared; a table that close to the player gives no usable
                // direction.
                d = d.lengthSqr() < 0.04 ? look : d.normalize();
                // Try behind the table, then to either side of it, then beside the player.
                Vec3 side = new Vec3(-d.z, 0, d.x);
                w = null;
                for (Vec3 at : new Vec3[]{top.add(d.scale(1.35)), top.add(d.scale(0.9)).add(side.scale(1.2)),
                        top.add(d.scale(0.9)).add(side.scale(-1.2)), pos.add(d.scale(2.6)).add(side.scale(1.3))}) {
                    Vec3 s = standOrNull(lvl, at, pos.y);
                    if (s != null) {
                        w = s;
                        break;
                    }
                }
                // Falls back to the first spot at height pos.y when none of the four candidates is
                // standable.
                if (w == null) w = stand(lvl, top.add(d.scale(1.35)), pos.y);
            } else {
                top = pos.add(look.scale(0.7)).add(0, 0.95, 0);
                w = stand(lvl, pos.add(look.scale(2.8)), pos.y);
            }
            anchors = new ReclaimScript.Anchors(5, pos, w, top);
            // Recorded before the cutscene is created, so it stays recorded even if start then
            // returns false.
            HauntState.moment(RECIPE_TAKEN);
        }

        Cutscene cs = Cutscene.startScene(lvl, anchors);
        if (cs == null) {
            // Leaves ticks at -1, so nothing counts as running after a failed start.
            anchors = null;
            return false;
        }
        cutsceneId = cs.getId();
        OrbitalBeam show = OrbitalBeam.fire(lvl, which == 4 ? 8 : 9, pos, null, 1f, null);
        if (show != null) {
            // Watcher and rift are given relative to the player's position.
            show.setAux(anchors.watcher.subtract(pos), anchors.rift.subtract(pos));
            showId = show.getId();
        }
        script = which;
        who = p;
        playingIn = lvl;
        took = false;
        // Setting ticks to 0 is what makes running() true; it comes after the entities exist.
        ticks = 0;
        // Cleared so hold() records this scene's grants afresh.
        HELD.clear();
        hold(lvl); // before anyone says anything, he can't move
        p.stopUsingItem();
        // Silence music and clear titles for everyone watching.
        for (ServerPlayer v : viewers(lvl)) {
            v.connection.send(new ClientboundStopSoundPacket(null, SoundSource.RECORDS));
            v.connection.send(new ClientboundClearTitlesPacket(true));
        }
        ZensaLio.LOGGER.info("Static Hollow: the Watcher comes for {} ({})",
                which == 4 ? "the Omni" : "the Ray Gun's recipe", p.getName().getString());
        return true;
    }

    /** A standable point at the column of {@code at} near {@code y0}; falls back to
     *  {@code at} at height {@code y0} if none is found. */
    static Vec3 stand(ServerLevel lvl, Vec3 at, double y0) {
        Vec3 s = standOrNull(lvl, at, y0);
        return s != null ? s : new Vec3(at.x, y0, at.z);
    }

    /** {@link #standNear} with the default search order. */
    private static Vec3 standOrNull(ServerLevel lvl, Vec3 at, double y0) {
        return standNear(lvl, at, y0, -1);
    }

    /**
     * A standable spot (feet point, exact X/Z) in the column of {@code at}, searching
     * vertically out from {@code y0}: a non-negative {@code range} alternates up and
     * down to that many blocks; a negative one uses the default order (up to 3 above,
     * down to 5 below). Requires three blocks of headroom. Null if nothing fits.
     */
    public static Vec3 standNear(ServerLevel lvl, Vec3 at, double y0, int range) {
        return standNear(lvl, at, y0, range, 3);
    }

    /** {@link #standNear} with the headroom demanded above the feet ({@code clear}
     *  of 2 or less needs only two free blocks). */
    public static Vec3 standNear(ServerLevel lvl, Vec3 at, double y0, int range, int clear) {
        int x = Mth.floor(at.x), z = Mth.floor(at.z);
        // The 0.01 nudge keeps a height a hair under a whole number in the block above it; 63.995
        // starts the search at 64, not 63.
        int base = Mth.floor(y0 + 0.01);
        int[] order;
        // Default order probes up to 3 above, then reaches further down, to 5 below, so drops are
        // favoured over climbs.
        if (range < 0) order = new int[]{0, 1, -1, 2, -2, 3, -3, -4, -5};
        else {
            order = new int[range * 2 + 1];
            // Order alternates, starting downward: a range of 2 gives 0, -1, 1, -2, 2, so a range
            // of 0 tests only the base block.
            for (int i = 0; i <= range * 2; i++) order[i] = (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2);
        }
        for (int dy : order) {
            BlockPos feet = new BlockPos(x, base + dy, z);
            // Feet and head blocks must have no collision and no fluid; a third free block is
            // demanded only when clear is above 2.
            if (!free(lvl, feet) || !free(lvl, feet.above()) || (clear > 2 && !free(lvl, feet.above(2)))) continue;
            BlockPos under = feet.below();
            BlockState u = lvl.getBlockState(under);
            VoxelShape shape = u.getCollisionShape(lvl, under);
            if (!shape.isEmpty()) {
                // Feet on top of the floor's collision shape (handles partial blocks).
                return new Vec3(at.x, under.getY() + shape.max(Direction.Axis.Y), at.z);
            }
            // On the surface of a fluid.
            if (!lvl.getFluidState(under).isEmpty() && lvl.getFluidState(feet).isEmpty()) {
                return new Vec3(at.x, feet.getY(), at.z);
            }
        }
        return null;
    }

    private static boolean free(ServerLevel lvl, BlockPos p) {
        return lvl.getBlockState(p).getCollisionShape(lvl, p).isEmpty()
                && lvl.getFluidState(p).isEmpty();
    }

    /**
     * The crafting table the player is looking at within reach, else the nearest
     * one around him, else null.
     */
    private static BlockPos table(ServerLevel lvl, ServerPlayer p) {
        // Ray of 5 blocks from the eye, ignoring fluids.
        HitResult hit = p.pick(5.0, 1f, false);
        if (hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK
                && lvl.getBlockState(bh.getBlockPos()).getBlock() instanceof CraftingTableBlock) {
            return bh.getBlockPos();
        }
        BlockPos o0 = p.blockPosition();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        // Searches 9 × 6 × 9 blocks around the feet, 2 below to 3 above.
        for (BlockPos q : BlockPos.betweenClosed(o0.offset(-4, -2, -4), o0.offset(4, 3, 4))) {
            if (lvl.getBlockState(q).getBlock() instanceof CraftingTableBlock) {
                // Distance is measured from the eye, so a table at eye height wins over one level
                // with the feet.
                double d = q.distToCenterSqr(p.getX(), p.getEyeY(), p.getZ());
                if (d < bd) {
                    bd = d;
                    // betweenClosed reuses one mutable position, so the hit must be copied.
                    best = q.immutable();
                }
            }
        }
        return best;
    }

    // ---- the playing ---------------------------------------------------------------

    /** Living players within 40 blocks of the scene, plus the player it is about. */
    private static List<ServerPlayer> viewers(ServerLevel lvl) {
        List<ServerPlayer> out = new ArrayList<>();
        if (anchors == null) return out;
        for (ServerPlayer p : lvl.players()) {
            // Strictly within 40 blocks of the player's anchor, not of his current position.
            if (p.isAlive() && p.distanceToSqr(anchors.player) < 40.0 * 40.0) out.add(p);
        }
        // The player the scene is about is always included while alive and in this level, whatever
        // the distance.
        if (who != null && !out.contains(who) && who.isAlive() && who.level() == lvl) out.add(who);
        return out;
    }

    /** Hold every viewer: invulnerable, still, and free of disorienting effects and fire. */
    private static void hold(ServerLevel lvl) {
        for (ServerPlayer p : viewers(lvl)) {
            // HELD.add is true only on a player's first hold this scene, and players who were
            // already invulnerable get no marker, so end() never removes invulnerability this
            // class did not grant.
            if (HELD.add(p.getUUID()) && !p.isPermanentlyInvulnerable()) {
                p.setPermanentlyInvulnerable(true);
                // end() clears invulnerability only for players carrying this marker.
                HauntState.moment("ending.held." + p.getUUID()); // marks invulnerability this scene granted
            }
            p.removeEffect(MobEffects.NAUSEA);
            p.removeEffect(MobEffects.DARKNESS);
            p.removeEffect(MobEffects.BLINDNESS);
            p.setDeltaMovement(Vec3.ZERO);
            p.resetFallDistance();
            p.clearFire();
        }
    }

    /** Play a sound to every viewer, placed at most 2 blocks from the camera toward its source. */
    private static void sound(ServerLevel lvl, SoundEvent s, float v, float pitch, Vec3 from) {
        Holder<SoundEvent> h = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(s);
        // run() has already advanced ticks past the current step, so the camera is read at ticks -
        // 1, floored at 0.
        Vec3 eye = ReclaimScript.camera(anchors, Math.max(0, ticks - 1)).eye;
        Vec3 dir = from.subtract(eye);
        double d = dir.length();
        // A source 10 blocks off is placed 2 blocks from the eye along that line; one 1.5 blocks
        // off stays at the source.
        Vec3 at = d < 0.001 ? eye : eye.add(dir.scale(Math.min(d, 2.0) / d));
        for (ServerPlayer p : viewers(lvl)) {
            p.connection.send(new ClientboundSoundPacket(
                    h, SoundSource.HOSTILE,
                    at.x, at.y, at.z, v, pitch, lvl.getRandom().nextLong()));
        }
    }

    private static TheWatcher watcher(ServerLevel lvl) {
        Entity e = watcherId >= 0 ? lvl.getEntity(watcherId) : null;
        return e instanceof TheWatcher w ? w : null;
    }

    private static float yawTo(Vec3 from, Vec3 to) {
        // Minecraft yaw is 0 facing +Z, hence the -90: a target straight along +Z gives atan2(1,
        // 0) = 90°, so 0.
        return (float) (Math.toDegrees(Math.atan2(to.z - from.z, to.x - from.x)) - 90.0);
    }

    private static float pitchTo(Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dz = to.z - from.z;
        // Negated because Minecraft pitch is positive looking down.
        return (float) -Math.toDegrees(Math.atan2(to.y - from.y, Math.sqrt(dx * dx + dz * dz)));
    }

    private static void run(MinecraftServer server) {
        ServerLevel lvl = playingIn;
        // now is the value before the increment, so the first run sees 0 and the Watcher appears
        // then.
        int now = ticks++;
        ServerPlayer p = who;
        // The scene is cut short if its player leaves, dies or changes level.
        if (lvl == null || anchors == null || p == null || p.isRemoved() || !p.isAlive()
                || p.level() != lvl) {
            end(server, false);
            return;
        }

        // Re-held every 10 ticks, so players who come within 40 blocks mid-scene are held as well.
        if (now % 10 == 0) hold(lvl);
        if (now % 2 == 0) {
            for (ServerPlayer v : viewers(lvl)) v.removeEffect(MobEffects.NAUSEA);
        }
        if (now == 0) appear(lvl);

        if (script == 4) reclaimTick(lvl, p, now);
        else recipeTick(lvl, p, now);

        if (now >= ReclaimScript.end(script)) end(server, true);
    }

    /** Spawn the Watcher at his anchor, facing the player, with a puff of ink and flame. */
    private static void appear(ServerLevel lvl) {
        TheWatcher w = ModRegistry.THE_WATCHER.get().create(lvl, EntitySpawnReason.EVENT);
        if (w == null) return;
        w.script();
        float yaw = yawTo(anchors.watcher, anchors.player);
        w.snapTo(anchors.watcher.x, anchors.watcher.y, anchors.watcher.z, yaw, 0f);
        w.setYHeadRot(yaw);
        w.setYBodyRot(yaw);
        lvl.addFreshEntity(w);
        w.setAction(0);
        watcherId = w.getId();
        lvl.sendParticles(ParticleTypes.SQUID_INK, anchors.watcher.x,
                anchors.watcher.y + 1.2, anchors.watcher.z, 40, 0.3, 0.9, 0.3, 0.02);
        lvl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, anchors.watcher.x,
                anchors.watcher.y + 0.1, anchors.watcher.z, 12, 0.5, 0.05, 0.5, 0.02);
        sound(lvl, ModRegistry.WATCHER_STATIC.get(), 1f, 0.7f,
                anchors.watcher.add(0, 1.8, 0));
    }

    /** Turn the Watcher's body toward {@code to} and tilt his head toward {@code head},
     *  with the pitch clamped. */
    private static void face(ServerLevel lvl, Vec3 to, Vec3 head, float pitchMin, float pitchMax) {
        TheWatcher w = watcher(lvl);
        if (w == null) return;
        float yaw = yawTo(anchors.watcher, to);
        // Head pitch is measured from 2.3 above the Watcher's feet.
        w.place(anchors.watcher, yaw, yaw, Mth.clamp(pitchTo(anchors.watcher.add(0, 2.3, 0), head), pitchMin, pitchMax));
    }

    private static void act(ServerLevel lvl, int action) {
        TheWatcher w = watcher(lvl);
        if (w != null) w.setAction(action);
    }

    private static void reclaimTick(ServerLevel lvl, ServerPlayer p, int now) {
        Vec3 you = anchors.player.add(0, 1.6, 0);
        // Eyes: the player, the held gun for a while, then the rift, then the player again.
        if (now < 388) {
            boolean atGun = now >= 100 && now < 196;
            face(lvl, anchors.player, atGun ? anchors.holdAt().add(0, -0.6, 0) : you, -40f, 40f);
        } else if (now < 492) face(lvl, anchors.rift, anchors.rift, -40f, 40f);
        else face(lvl, anchors.player, you, -40f, 40f);

        List<ServerPlayer> all = viewers(lvl);
        if (now == 8) Act2Events.say(all, "wait. not so fast.");
        if (now == 56) act(lvl, 11);
        // The take: every Omni leaves his inventory and cursor.
        if (now == 66) {
            take(lvl, p);
            sound(lvl, ModRegistry.OMNI_TAKEN.get(), 1f, 1f,
                    anchors.grip().lerp(anchors.reachHand(), 0.5));
            Act2Events.say(all, "i'll take that.");
        }
        if (now == 94) act(lvl, 12);
        // The hum plays at 102, 172, 242, 312 and 382.
        if (now > 94 && now < 392 && (now - 94) % 70 == 8) {
            sound(lvl, ModRegistry.OMNI_HUM.get(), 0.5f, 0.85f, anchors.holdAt());
        }
        if (now == 120) Act2Events.say(all, "it wouldn't be fair to let you take such a destructive toy with you, to use on everything.");
        if (now == 228) Act2Events.say(all, "from what i see, i see great power. great potential. but zero responsibility for life.");
        if (now == 338) {
            Act2Events.say(all, "i can see the thoughts in your head, you know.");
            sound(lvl, ModRegistry.WATCHER_STATIC.get(), 0.7f, 0.55f,
                    anchors.watcher.add(0, 2.2, 0));
        }
        if (now == 392) {
            act(lvl, 9);
            sound(lvl, ModRegistry.WATCHER_RIFT_OPEN.get(), 1f, 1f, anchors.rift);
        }
        if (now == 404) Act2Events.say(all, "it goes where it'll be safe. in my realm. for the future.");
        // The throw into the rift, then the rift shuts.
        if (now == 440) act(lvl, 13);
        if (now == 450) sound(lvl, ModRegistry.OMNI_THROWN.get(), 1f, 1f, anchors.rift);
        if (now == 468) lvl.sendParticles(
                ColorParticleOption.create(ParticleTypes.FLASH, 0xFFB8FFB0),
                anchors.rift.x, anchors.rift.y, anchors.rift.z, 1, 0, 0, 0, 0);
        if (now == 470) sound(lvl, ModRegistry.WATCHER_RIFT_CLOSE.get(), 1f, 1f, anchors.rift);
        if (now == 484) lvl.sendParticles(ParticleTypes.SQUID_INK,
                anchors.rift.x, anchors.rift.y, anchors.rift.z, 40, 0.2, 1.4, 0.2, 0.08);
        if (now == 492) act(lvl, 10);
        if (now == 512) vanish(lvl);
    }

    private static void recipeTick(ServerLevel lvl, ServerPlayer p, int now) {
        // Eyes: up toward the rift while the recipe is taken, then the held recipe,
        // otherwise the player.
        Vec3 you = anchors.player.add(0, 1.6, 0);
        if (now >= 52 && now < 98) {
            face(lvl, anchors.player,
                    anchors.rift.add(0, 0.4 * Math.max(0, now - 66) / 16.0, 0), -50f, 50f);
        } else if (now >= 104 && now < 184) {
            face(lvl, anchors.player, anchors.holdAt().add(0, -0.3, 0), -50f, 50f);
        } else {
            face(lvl, anchors.player, you, -40f, 40f);
        }
        List<ServerPlayer> all = viewers(lvl);
        if (now == 12) Act2Events.say(all, "you're always persistent.");
        if (now == 58) act(lvl, 11);
        if (now == 66) sound(lvl, ModRegistry.RECIPE_TAKEN.get(), 1f, 1f, anchors.rift);
        if (now == 70) Act2Events.say(all, "i'll take this too.");
        if (now == 98) act(lvl, 12);
        if (now == 126) sound(lvl, ModRegistry.RECIPE_BURN.get(), 1f, 1f, anchors.holdAt());
        // Stripped two ticks after the burn sound, while the scene is still playing.
        if (now == 128) strip(lvl.getServer());
        if (now == 134) Act2Events.say(all, "now it can't ever be made again.");
        if (now == 184) act(lvl, 10);
        if (now == 214) vanish(lvl);
    }

    private static void take(ServerLevel lvl, ServerPlayer p) {
        p.stopUsingItem();
        int n = 0;
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ModRegistry.OMNI_ORBITAL_RAILGUN.get())) {
                n += s.getCount();
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        // An Omni held on the cursor is taken too; carries() counts it.
        if (p.containerMenu.getCarried().is(ModRegistry.OMNI_ORBITAL_RAILGUN.get())) {
            n += p.containerMenu.getCarried().getCount();
            p.containerMenu.setCarried(ItemStack.EMPTY);
        }
        p.containerMenu.broadcastChanges(); // so his screen agrees with his hands
        // Once set, end() awards even if the scene is then cut short.
        took = true;
        HauntState.moment(RECLAIMED);
        Vec3 g = anchors.grip();
        lvl.sendParticles(ParticleTypes.ELECTRIC_SPARK, g.x, g.y, g.z, 20, 0.2, 0.2, 0.2, 0.3);
        ZensaLio.LOGGER.info("Static Hollow: the Watcher has taken the Omni back ({} of it)", n);
    }

    private static void vanish(ServerLevel lvl) {
        TheWatcher w = watcher(lvl);
        if (w != null) w.vanishNow();
        watcherId = -1;
        sound(lvl, ModRegistry.WATCHER_STATIC.get(), 0.9f, 0.8f, anchors.watcher.add(0, 1.6, 0));
    }

    private static void end(MinecraftServer server, boolean done) {
        ServerLevel lvl = playingIn;
        int was = script;
        // running() turns false before cleanup, so nothing started from here sees the old scene as
        // live.
        ticks = -1;
        if (lvl != null) {
            for (int id : new int[]{cutsceneId, showId, watcherId}) {
                Entity e = id >= 0 ? lvl.getEntity(id) : null;
                // The Watcher leaves by his own vanish rather than being discarded.
                if (e instanceof TheWatcher w) w.vanishNow();
                else if (e != null) e.discard();
            }
        }
        watcherId = -1;
        showId = -1;
        cutsceneId = -1;

        List<ServerPlayer> all = new ArrayList<>(server.getPlayerList().getPlayers());
        // The scene's player is still released even if he is no longer in the player list.
        if (who != null && !all.contains(who)) all.add(who);
        for (ServerPlayer p : all) {
            if (!HELD.contains(p.getUUID())) continue;
            p.setDeltaMovement(Vec3.ZERO);
            p.resetFallDistance();
            String k = "ending.held." + p.getUUID();
            if (HauntState.hasMoment(k)) {
                p.setPermanentlyInvulnerable(false);
                HauntState.forget(k);
            }
            // Award and message when the scene played out, or when the Omni was taken anyway.
            if (done || (took && was == 4)) {
                award(server, p, was == 4 ? "zero_responsibility" : "always_persistent");
                p.sendOverlayMessage(Component.translatable(
                        was == 4 ? "message.zensalio.omni_reclaimed" : "message.zensalio.recipe_taken")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
            }
        }
        // Stripped again whether or not the scene reached its own strip at 128.
        if (was == 5) strip(server); // the recipe stays gone even if the scene was cut short
        HELD.clear();
        who = null;
        anchors = null;
        playingIn = null;
        ZensaLio.LOGGER.info("Static Hollow: the Watcher's gone again ({})", done ? "played out" : "cut short");
    }

    private static void award(MinecraftServer server, ServerPlayer p, String name) {
        AdvancementHolder h = server.getAdvancements().get(ZensaLio.id(name));
        if (h != null && !p.getAdvancements().getOrStartProgress(h).isDone()) {
            p.getAdvancements().award(h, "requirement");
        }
    }

    // ---- operator and tests --------------------------------------------------------

    public static String describe() {
        return "Reclaim: "
                + (running() ? ((script == 4 ? "taking the Omni" : "taking the recipe") + " at " + ticks) : "not playing")
                + ", reclaimed: " + reclaimed()
                + ", recipe taken: " + recipeTaken()
                + ", held: " + HELD.size();
    }

    /** Start the Omni scene for a player, giving him an Omni first if he has none.
     *  Returns whether it started. */
    public static boolean testReclaim(ServerPlayer p) {
        if (!carries(p)) p.getInventory().add(new ItemStack(ModRegistry.OMNI_ORBITAL_RAILGUN.get()));
        return start(p, 4);
    }

    /** Mark the Omni as reclaimed and start the recipe scene for a player.
     *  Returns whether it started. */
    public static boolean testRecipe(ServerPlayer p) {
        HauntState.moment(RECLAIMED);
        return start(p, 5);
    }

    /**
     * Move the running scene's clock forward to {@code to} (never back), shifting
     * the cutscene and beam with it. Skipping past the take performs it. False when
     * nothing runs.
     */
    public static boolean skipTo(int to) {
        if (ticks < 0 || playingIn == null) return false;
        // to below the current tick moves nothing.
        int by = Math.max(0, to - ticks);
        // Skipping to 66 itself does not take; the next tick plays the take at 66.
        if (script == 4 && !took && to > 66 && who != null) {
            take(playingIn, who);
        }
        ticks += by;
        // Only the cutscene and the beam are shifted; the Watcher follows the scene's tick.
        for (int id : new int[]{cutsceneId, showId}) {
            Entity e = id >= 0 ? playingIn.getEntity(id) : null;
            if (e instanceof Cutscene c) c.shift(by);
            else if (e instanceof OrbitalBeam b) b.shift(by);
        }
        return true;
    }

    /** Exposes {@link #nearBlight} for tests. */
    public static boolean nearBlightTest(ServerLevel ow, Vec3 at) {
        return nearBlight(ow, at);
    }

    /**
     * Only the two moments are forgotten; a running scene carries on.
     */
    public static void reset() {
        HauntState.forget(RECLAIMED);
        HauntState.forget(RECIPE_TAKEN);
    }
}
