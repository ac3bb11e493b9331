/*
 * Runs the greenhouse site recorded in HauntState. It protects the site's building blocks while
 * sealed, furnishes the site with loot, lectern books, shelf items and its creatures, handles the
 * key unlock and the gardener fight, and plays timed scares on players under the glass. Every
 * position is an offset from origin(), and lasting progress lives in HauntState moments for
 * unlocked, gardener dead and current build. Only short-lived state sits in static fields, which
 * serverStarted resets: the delayed job queue, per-player cooldowns, the watch timer and the
 * fighting flag. tick counts down jobs queued by later on each call, so job delays are measured in
 * tick calls; once every 20 calls it rebuilds an outdated site or runs the upkeep, scares, watch
 * and rootling refill.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.block.BurstpodBlock;
import net.zensalio.block.GardenGateBlock;
import net.zensalio.block.GardenHeartBlock;
import net.zensalio.block.SpecimenJarBlock;
import net.zensalio.entity.Act2Creature;
import net.zensalio.entity.GardenGate;
import net.zensalio.entity.GiantFlytrap;
import net.zensalio.entity.GreatFlower;
import net.zensalio.entity.Rootling;
import net.zensalio.entity.TheGardener;
import net.zensalio.worldgen.GardensBlueprint;
import net.zensalio.worldgen.HollowStructures;

/**
 * The gardens: the greenhouse site, its gates, its cast, the gardener fight
 * and the scares played on players inside the glass.
 */
public final class GardenEvents {

    /**
     * Moment key recorded in HauntState once the key is turned; isUnlocked, furnish, tick and
     * watch all read it through isUnlocked.
     */
    public static final String UNLOCKED = "gardens.open";
    /**
     * Moment key for the gardener's death, set by gardenerDying and by a killing fightEnded. Once
     * it is set and the gates are unlocked, sealed() turns false; furnish then spawns no gardener
     * or rootlings, and tick stops the heartbeat, the watch and the rootling refill.
     */
    public static final String GARDENER_DEAD = "gardener.dead";
    /**
     * Moment key marking the site as built to the current layout; tick treats its absence as an
     * older build and hands the site to rebuildOld instead of running anything else.
     */
    private static final String CURRENT_BUILD = "gardens.v125";

    private GardenEvents() {}

    /**
     * Delayed jobs stored as {Integer ticks left, Runnable}; tick decrements each entry once per
     * call and runs it when the count reaches zero or below.
     */
    private static final List<Object[]> LATER = new ArrayList<>();
    /**
     * Per-player cooldown deadlines in game time, eight slots per player UUID, used by due; a zero
     * slot means the slot is not yet armed.
     */
    private static final Map<java.util.UUID, long[]> NEXT = new java.util.HashMap<>();
    /**
     * Game time of the gardener's next chance to stand watch; zero means unarmed, and watch arms
     * it on its first pass.
     */
    private static long nextWatch;
    /**
     * Ticks left on the current watch; watch subtracts 20 per call because tick only calls it once
     * every 20 calls.
     */
    private static int watchLeft;
    /**
     * True between fightStarted and fightEnded; while it is set, gate blocks refuse breaking, the
     * five-second gate upkeep is skipped, and no watch, rootling refill or scurry scare runs.
     */
    private static boolean fighting;

    // ---- the hold ----------------------------------------------------------

    /**
     * Whether breaking this block is refused: a gate block while the fight is
     * on, or a block {@link #held} by the sealed gardens. Tells the player why.
     */
    public static boolean gateHeld(Level level, BlockPos pos,
            BlockState state, Player player) {
        // The gate refusal applies only mid-fight and before the gardener's death; the building
        // check is skipped when the gate refusal already holds, and the message key below follows
        // whichever reason applies.
        boolean gate = state.getBlock() instanceof net.zensalio.block.GardenGateBlock
                && fighting && !HauntState.hasMoment(GARDENER_DEAD);
        boolean building = !gate && held(level, pos, state);
        if (!gate && !building) return false;
        // A null player still gets the refusal, just without the overlay message.
        if (player != null) player.sendOverlayMessage(Component.translatable(
                gate ? "message.zensalio.gate_held"
                     : "message.zensalio.garden_held")
                .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        return true;
    }

    /** Sealed until the gates are unlocked and the gardener is dead. */
    public static boolean sealed() {
        // The site is unsealed only once both moments are recorded: unlocked with the gardener
        // alive still returns true. With no recorded site it is never sealed.
        return origin() != null && (!isUnlocked()
                || !HauntState.hasMoment(GARDENER_DEAD));
    }

    /** A building block of the sealed gardens in the overworld, which must not be broken. */
    public static boolean held(Level level, BlockPos pos, BlockState state) {
        BlockPos o = origin();
        // Holding applies only in the overworld, to non-air blocks, while sealed; any other level
        // or state stays breakable.
        if (o == null || !(level instanceof ServerLevel sl)
                || sl != sl.getServer().overworld() || state.isAir() || !sealed()) {
            return false;
        }
        // Coordinates are made relative to the origin so the blueprint can tell whether this cell
        // belongs to the building.
        if (!net.zensalio.worldgen.GardensBlueprint.building(
                pos.getX() - o.getX(), pos.getY() - o.getY(), pos.getZ() - o.getZ())) {
            return false;
        }
        // Plants, leaves, vines, pods, replaceable and fluid blocks are not held.
        Block b = state.getBlock();
        if (b instanceof VegetationBlock || b instanceof net.minecraft.world.level.block.LeavesBlock
                || b instanceof VineBlock || b instanceof BurstpodBlock
                || state.is(BlockTags.FLOWERS) || state.canBeReplaced()
                || !state.getFluidState().isEmpty()) {
            return false;
        }
        return true;
    }

    /** Takes the held blocks out of an explosion's destroy list. */
    public static void shelter(Level level, java.util.List<BlockPos> blown) {
        // Returns early for explosions when there is no sealed site; held repeats these checks per
        // position anyway.
        if (origin() == null || !sealed() || !(level instanceof ServerLevel)) return;
        // Removes entries in place, so the caller's own list loses the held positions before any
        // block is destroyed.
        blown.removeIf(p -> held(level, p, level.getBlockState(p)));
    }

    /**
     * Static fields outlive a single server running in the same JVM, so queued jobs, cooldowns,
     * the watch timer and the fight flag are wiped rather than carried into the next world.
     */
    public static void serverStarted() {
        LATER.clear();
        NEXT.clear();
        nextWatch = 0;
        watchLeft = 0;
        fighting = false;
    }

    /**
     * Queues an action to run after the given number of tick calls; a delay of zero or one both
     * run on the next call.
     */
    private static void later(int ticks, Runnable action) {
        LATER.add(new Object[] {ticks, action});
    }

    // ---- state -------------------------------------------------------------

    public static BlockPos origin() {
        // The site origin recorded in HauntState for the gardens kind, or null before the site is
        // built; every position in this class is an offset from it.
        return HauntState.getBuilt(
                net.zensalio.worldgen.HollowStructures.SiteKind.GARDENS.id);
    }

    /** Marks this build as the current version. */
    public static void markCurrent() {
        // Only records the moment; furnish records the same moment on its own.
        HauntState.moment(CURRENT_BUILD);
    }

    public static boolean isUnlocked() { return HauntState.hasMoment(UNLOCKED); }

    /** Inside the conservatory envelope, under the glass. */
    public static boolean inside(net.minecraft.world.entity.Entity e) {
        // Only entities in the overworld count; an entity elsewhere is never inside, even at
        // matching coordinates.
        BlockPos o = origin();
        if (o == null || e == null || !(e.level() instanceof ServerLevel sl)
                || sl != sl.getServer().overworld()) return false;
        double y = e.getY() - o.getY();
        // The vertical band is measured from the origin, strictly between 11 below and 36 above,
        // and the blueprint decides the horizontal glass outline.
        return y > -11 && y < 36
                && net.zensalio.worldgen.GardensBlueprint.insideGlass(
                e.getX() - o.getX(), e.getZ() - o.getZ());
    }

    public static boolean anyoneInside(ServerLevel level) {
        for (var p : level.players()) {
            if (p.isAlive() && !p.isSpectator() && inside(p)) return true;
        }
        return false;
    }

    // ---- furnishing --------------------------------------------------------

    private static BlockPos at(int[] rel) {
        // Converts a blueprint offset triple to a world position, or null when no site is
        // recorded.
        BlockPos o = origin();
        return o == null ? null : o.offset(rel[0], rel[1], rel[2]);
    }

    /** The garden heart, at the flower's spot. */
    private static BlockPos heartPos() {
        // Same offset as flowerSpot: the heart block sits where the great flower is planted, 2 up
        // and 40 in from the origin.
        BlockPos o = origin();
        return o == null ? null : o.offset(0, 2, 40);
    }

    /**
     * Takes the origin as an argument so furnish can use the position it was given.
     */
    private static BlockPos flowerSpot(BlockPos o) {
        return o.offset(0, 2, 40);
    }

    /** Is this position the great flower's home? */
    public static boolean isFlowerHome(BlockPos home) {
        BlockPos o = origin();
        // Exact position match only, so a flower whose home is anywhere else is not recognised.
        return o != null && home.equals(flowerSpot(o));
    }

    public static boolean isKneelHome(BlockPos home) {
        BlockPos o = origin();
        // The kneel spot is the offset furnish passes to the gardener, six blocks in front of the
        // flower spot (34 against 40).
        return o != null && home.equals(o.offset(0, 0, 34));
    }

    public static boolean isGateHome(BlockPos at) {
        BlockPos o = origin();
        // The gate entity's home cell, matching where furnish spawns it.
        return o != null && at.equals(o.offset(0, 1, 12));
    }

    private static GreatFlower flower(ServerLevel level) {
        BlockPos o = origin();
        if (o == null) return null;
        BlockPos f = flowerSpot(o);
        // Searches a box grown 4 blocks around the flower spot and takes the first match; a flower
        // further away is not found.
        var found = level.getEntitiesOfClass(GreatFlower.class,
                new AABB(f).inflate(4));
        return found.isEmpty() ? null : found.get(0);
    }

    private static GardenGate gate(ServerLevel level) {
        BlockPos o = origin();
        if (o == null) return null;
        BlockPos g = o.offset(0, 1, 12);
        // Same search around the gate home, with a 3-block margin.
        var found = level.getEntitiesOfClass(GardenGate.class,
                new AABB(g).inflate(3));
        return found.isEmpty() ? null : found.get(0);
    }

    private static TheGardener gardener(ServerLevel level) {
        BlockPos h = heartPos();
        if (h == null) return null;
        // A wide box, 80 by 60 by 80 around the heart, so the gardener is still found after
        // standAt has moved it away from the flower.
        var found = level.getEntitiesOfClass(TheGardener.class,
                new AABB(h).inflate(40, 30, 40));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Marks the build current, loots the four chests, writes the lectern
     * books, stocks the shelves and spawns the cast. With the gardener dead,
     * only the gate, the withered flower and the flytraps come back, and the
     * heart withers.
     */
    public static void furnish(ServerLevel level, BlockPos origin) {
        // Marks the build current so tick stops treating the site as an older build.
        HauntState.moment(CURRENT_BUILD);
        // Each chest gets a namespaced loot table and a fresh random seed, so its contents roll
        // when a player first opens it.
        lootAt(level, origin, net.zensalio.worldgen.GardensBlueprint.OFFICE_CHEST, "greenhouse_office");
        lootAt(level, origin, net.zensalio.worldgen.GardensBlueprint.VAULT_CHEST, "greenhouse_vault");
        lootAt(level, origin, net.zensalio.worldgen.GardensBlueprint.POND_CHEST, "greenhouse_pond");
        lootAt(level, origin, net.zensalio.worldgen.GardensBlueprint.SHED_CHEST, "greenhouse_shed");
        bookAt(level, origin, net.zensalio.worldgen.GardensBlueprint.OFFICE_LECTERN,
                "The Head Gardener's Journal", "E. Thorne", JOURNAL);
        bookAt(level, origin, net.zensalio.worldgen.GardensBlueprint.VAULT_LECTERN,
                "Seed Ledger", "T. Avery, under-gardener", LEDGER);
        shelves(level, origin);
        // Cast: gate, flower, flytraps, gardener, rootlings.
        GardenGate gate = ModRegistry.GATE_LEAF.get().create(level, EntitySpawnReason.STRUCTURE);
        // create may return null, so each spawn below is guarded and simply skipped.
        if (gate != null) {
            BlockPos gp = origin.offset(0, 1, 12);
            gate.snapTo(gp.getX() + 0.5, gp.getY(), gp.getZ() + 0.5, 0, 0);
            // If the key was already turned, the gate spawns open, so a rebuild does not relock
            // the site.
            if (isUnlocked()) gate.open(true);
            level.addFreshEntity(gate);
        }
        net.zensalio.entity.GreatFlower bloom = ModRegistry.GREAT_FLOWER.get().create(level, EntitySpawnReason.STRUCTURE);
        if (bloom != null) {
            bloom.plant(flowerSpot(origin));
            // A rebuild after the gardener's death brings the flower back withered.
            if (HauntState.hasMoment(GARDENER_DEAD)) bloom.setWithered();
            level.addFreshEntity(bloom);
        }
        // Each flytrap spot is moved to the nearest clear spot by clearSpot, and each trap gets a
        // random facing.
        for (int[] spot : net.zensalio.worldgen.GardensBlueprint.FLYTRAPS) {
            BlockPos at = clearSpot(level, origin.offset(spot[0], spot[1], spot[2]));
            if (at == null) continue; // no room near this spot
            net.zensalio.entity.GiantFlytrap trap = ModRegistry.GIANT_FLYTRAP.get().create(level, EntitySpawnReason.STRUCTURE);
            if (trap != null) {
                trap.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                        level.getRandom().nextFloat() * 360, 0);
                level.addFreshEntity(trap);
            }
        }
        // The gardener and three persistent rootlings appear only while the gardener lives;
        // otherwise the heart and its surroundings are withered instead.
        if (!HauntState.hasMoment(GARDENER_DEAD)) {
            TheGardener g = ModRegistry.THE_GARDENER.get().create(level, EntitySpawnReason.STRUCTURE);
            if (g != null) {
                BlockPos kneel = origin.offset(0, 0, 34);
                // Kneels at origin+(0,0,34) facing yaw 0, tied to the heart position.
                g.plant(kneel, 0, heartPos());
                level.addFreshEntity(g);
            }
            for (int[] spot : new int[][] {{-28, 1, 40}, {10, 0, 50}, {-7, 0, 22}}) {
                net.zensalio.entity.Rootling r = ModRegistry.ROOTLING.get().create(level, EntitySpawnReason.STRUCTURE);
                if (r != null) {
                    BlockPos p = origin.offset(spot[0], spot[1], spot[2]);
                    r.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5,
                            level.getRandom().nextFloat() * 360, 0);
                    // Persistence keeps these three rootlings from despawning when no player is
                    // near.
                    r.setPersistenceRequired();
                    level.addFreshEntity(r);
                }
            }
        } else {
            // wither also withers the flower spawned above, which setWithered has already marked.
            wither(level);
        }
    }

    /**
     * Searches square rings around p, up to three out, for a spot inside the
     * glass with solid ground beneath and a clear 3x3 column five blocks high.
     * Null when there is none.
     */
    private static BlockPos clearSpot(ServerLevel level, BlockPos p) {
        // Example: r=0 tests only p, r=1 tests the 8 cells around it, and r=3 tests the 24 cells
        // of the outer ring, so nearer spots are always preferred.
        for (int r = 0; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Cells inside the ring were already tried at a smaller r, so only the border
                    // of the square, at Chebyshev distance exactly r, is tested.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos q = p.offset(dx, 0, dz);
                    // Cell centres (+0.5) are tested against the glass outline relative to
                    // origin().
                    if (!net.zensalio.worldgen.GardensBlueprint.insideGlass(
                            q.getX() - origin().getX() + 0.5,
                            q.getZ() - origin().getZ() + 0.5)) continue;
                    // Needs collidable ground under the centre cell; then each of the 45 cells of
                    // the 3x3, five-high column must have no collision shape, and the loops stop
                    // at the first blocked cell.
                    boolean ok = !level.getBlockState(q.below()).getCollisionShape(level, q.below()).isEmpty();
                    for (int ox = -1; ox <= 1 && ok; ox++)
                        for (int oz = -1; oz <= 1 && ok; oz++)
                            for (int y = 0; y < 5 && ok; y++) {
                                BlockPos c = q.offset(ox, y, oz);
                                ok = level.getBlockState(c).getCollisionShape(level, c).isEmpty();
                            }
                    if (ok) return q;
                }
            }
        }
        return null;
    }

    private static void lootAt(ServerLevel level, BlockPos origin, int[] rel, String table) {
        // Does nothing unless the block entity there is a randomizable container, so a missing or
        // replaced chest is skipped silently.
        BlockPos p = origin.offset(rel[0], rel[1], rel[2]);
        BlockEntity be = level.getBlockEntity(p);
        if (be instanceof RandomizableContainerBlockEntity chest) {
            chest.setLootTable(net.minecraft.resources.ResourceKey.create(
                    Registries.LOOT_TABLE, net.zensalio.ZensaLio.id("chests/" + table)),
                    level.getRandom().nextLong());
        }
    }

    /**
     * Writes a signed book with the given pages into the lectern at the offset; does nothing
     * unless the block there is a lectern with a lectern block entity.
     */
    private static void bookAt(ServerLevel level, BlockPos origin, int[] rel,
                               String title, String author, String[] pages) {
        BlockPos p = origin.offset(rel[0], rel[1], rel[2]);
        BlockState s = level.getBlockState(p);
        // Both checks cover a lectern that has been broken or replaced.
        if (!s.is(Blocks.LECTERN)) return;
        if (!(level.getBlockEntity(p) instanceof net.minecraft.world.level.block.entity.LecternBlockEntity lectern)) return;
        net.minecraft.world.item.ItemStack book = new net.minecraft.world.item.ItemStack(Items.WRITTEN_BOOK);
        java.util.List<net.minecraft.server.network.Filterable<net.minecraft.network.chat.Component>> list = new java.util.ArrayList<>();
        // Each string in the array becomes one unfiltered page.
        for (String page : pages) {
            list.add(net.minecraft.server.network.Filterable.passThrough(
                    net.minecraft.network.chat.Component.literal(page)));
        }
        // The title is passed through unfiltered, the generation is 1, and the content is marked
        // as resolved.
        book.set(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT,
                new net.minecraft.world.item.component.WrittenBookContent(
                        net.minecraft.server.network.Filterable.passThrough(title), author, 1, list, true));
        // The block entity is looked up again after the state change, so the book goes to
        // whichever lectern entity is present now, with the earlier one as a fallback.
        level.setBlock(p, s.setValue(LecternBlock.HAS_BOOK, true), 3);
        if (level.getBlockEntity(p) instanceof net.minecraft.world.level.block.entity.LecternBlockEntity again) {
            again.setBook(book);
        } else {
            lectern.setBook(book);
        }
    }

    /** Stocks the potting shelves. */
    private static void shelves(ServerLevel level, BlockPos origin) {
        net.minecraft.world.item.ItemStack[][] rows = {
                {new net.minecraft.world.item.ItemStack(Items.WHEAT_SEEDS, 3), new net.minecraft.world.item.ItemStack(Items.GLASS_BOTTLE), new net.minecraft.world.item.ItemStack(Items.BONE_MEAL, 2)},
                {new net.minecraft.world.item.ItemStack(Items.FLOWER_POT), new net.minecraft.world.item.ItemStack(ModRegistry.GHOST_ORCHID_ITEM.get()), new net.minecraft.world.item.ItemStack(Items.TORCHFLOWER_SEEDS)},
                {new net.minecraft.world.item.ItemStack(Items.SHEARS), new net.minecraft.world.item.ItemStack(Items.PITCHER_POD), new net.minecraft.world.item.ItemStack(Items.BOWL)},
                {new net.minecraft.world.item.ItemStack(Items.BEETROOT_SEEDS, 4), new net.minecraft.world.item.ItemStack(Items.SKELETON_SKULL), new net.minecraft.world.item.ItemStack(Items.GLASS_BOTTLE)},
                {new net.minecraft.world.item.ItemStack(ModRegistry.LANTERN_POD_ITEM.get()), new net.minecraft.world.item.ItemStack(Items.MELON_SEEDS, 2), new net.minecraft.world.item.ItemStack(Items.FLOWER_POT)},
                {new net.minecraft.world.item.ItemStack(Items.BONE, 2), new net.minecraft.world.item.ItemStack(Items.CANDLE), new net.minecraft.world.item.ItemStack(Items.PUMPKIN_SEEDS, 3)},
        };
        // k advances for all six positions, shelf or not, so each position keeps its own row: z-1
        // gets rows 0 and 1 (y 0 and 1), z gets rows 2 and 3, and z+1 gets rows 4 and 5.
        int k = 0;
        for (int dz = -1; dz <= 1; dz++) {
            for (int y = 0; y <= 1; y++) {
                BlockPos p = origin.offset(32, y, 40 + dz);
                if (level.getBlockEntity(p) instanceof net.minecraft.world.level.block.entity.ShelfBlockEntity shelf) {
                    net.minecraft.world.item.ItemStack[] row = rows[k % rows.length];
                    for (int i = 0; i < row.length; i++) {
                        // Copies are inserted, so the template stacks are never placed themselves;
                        // setChanged after the loop marks the shelf once.
                        shelf.swapItemNoUpdate(i, row[i].copy());
                    }
                    shelf.setChanged();
                }
                k++;
            }
        }
    }

    // ---- the unlocking -----------------------------------------------------

    /** Turns the key in the gate. Once open, the lock only says so. */
    public static void unlock(ServerLevel level, BlockPos gate, Player player, net.minecraft.world.item.ItemStack key) {
        // A second use of the key consumes nothing and changes no moment.
        if (isUnlocked()) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "The lock is open. The key stays in it.")
                    .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
            return;
        }
        // The key is used up, except in creative.
        if (!player.getAbilities().instabuild) key.shrink(1);
        // The moment is recorded before any effect, so isUnlocked already reads true for the gate
        // and for the tick upkeep.
        HauntState.moment(UNLOCKED);
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "The key turns all the way. Something on the other side lets go of the lock.")
                .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        // Listeners are fixed now: only players inside the 48-block box at unlock time get the
        // three lines, even if they move away.
        List<ServerPlayer> near = level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(gate).inflate(48));
        // A gate entity opens itself; without one, play the unlock sound and
        // swing the gate blocks open a little later.
        GardenGate g = gate(level);
        if (g != null) {
            g.unlock();
        } else {
            level.playSound(null, gate, ModRegistry.GATE_UNLOCK.get(), SoundSource.BLOCKS, 2f, 1f);
            // Waits 30 tick calls, about a second and a half, before the blocks open.
            later(30, () -> gateSwungOpen(level, null));
        }
        // Three timed lines, the watcher's voice, to everyone who was close.
        String[] lines = {
                "you opened it.",
                "it's been waiting for someone to come and tend it.",
                "go in, if you have to. don't touch the flower."
        };
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            later(90 + i * 70, () -> {
                for (var p : near) {
                    // Removed players are skipped when the line comes due.
                    if (!p.isRemoved()) {
                        p.sendSystemMessage(net.zensalio.event.HauntingEvents.watcherSays(line));
                    }
                }
            });
        }
    }

    /** The gate has swung open: open the gate blocks and breathe out of the doorway. */
    public static void gateSwungOpen(ServerLevel level, GardenGate gate) {
        // Opens the block frame first; setBlocks does nothing by itself when no site is recorded.
        setBlocks(level, true);
        BlockPos o = origin();
        if (o == null) return;
        BlockPos door = o.offset(0, 2, 12);
        level.playSound(null, door, ModRegistry.GARDENS_EXHALE.get(),
                SoundSource.AMBIENT, 2.5F, 1F);
        // Six bursts of 30 spores at the same point give 180 particles at once.
        for (int i = 0; i < 6; i++) {
            level.sendParticles(ModRegistry.SPORE.get(),
                    door.getX() + 0.5, door.getY(), door.getZ() + 0.5,
                    30, 1.2, 1.0, 0.3, 0);
        }
        level.sendParticles(ModRegistry.PETAL.get(),
                door.getX() + 0.5, door.getY() + 1, door.getZ() + 0.5,
                40, 1.5, 1.0, 0.5, 0.0);
        // A faint exhale of smoke rolling out of the opening.
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                door.getX() + 0.5, door.getY(), door.getZ() + 0.5, 10, 1.0, 1.0, 0.2, 0.01);
    }

    public static void setGates(ServerLevel level, boolean open) {
        GardenGate g = gate(level);
        // Drives the gate entity if there is one, opening it or slamming it, then brings the block
        // frame into the same state.
        if (g != null) { if (open) g.open(false); else g.slam(); }
        setBlocks(level, open);
    }

    private static void setBlocks(ServerLevel level, boolean open) {
        BlockPos o = origin();
        if (o == null) return;
        // Scans the 3-wide by 3-high frame at z+12 (x -1..1, y 1..3) and only rewrites gate blocks
        // whose OPEN value differs, so repeated calls from the five-second upkeep cause no block
        // updates.
        for (int x = -1; x <= 1; x++) {
            for (int y = 1; y <= 3; y++) {
                BlockPos p = o.offset(x, y, 12);
                BlockState s = level.getBlockState(p);
                if (s.getBlock() instanceof GardenGateBlock
                        && s.getValue(GardenGateBlock.OPEN) != open) {
                    level.setBlock(p, s.setValue(GardenGateBlock.OPEN, open), 3);
                }
            }
        }
    }

    // ---- the fight ---------------------------------------------------------

    /** The gardener wakes: the gates slam shut and the flower stirs. */
    public static void fightStarted(ServerLevel level, TheGardener g) {
        // Set before the site check, so the flag holds even with no recorded site; watchLeft is
        // cleared so no watch countdown carries into the fight.
        fighting = true;
        watchLeft = 0;
        BlockPos o = origin();
        if (o == null) return;
        setGates(level, false);
        // The slam sound is played here only when no gate entity was found.
        if (gate(level) == null) {
            BlockPos door = o.offset(0, 2, 12);
            level.playSound(null, door, ModRegistry.GATE_SLAM.get(), SoundSource.BLOCKS, 3F, 1F);
        }
        GreatFlower f = flower(level);
        if (f != null) f.stir(true);
        // Players inside are told even in creative, unlike with the scares.
        for (var p : level.players()) {
            if (inside(p)) {
                p.sendSystemMessage(Component.literal("Behind you, the gates slam shut.")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
            }
        }
    }

    /** Bursts every unburst pod around the gardener, staggered over a second or so. */
    public static void overgrowth(ServerLevel level, TheGardener g) {
        BlockPos c = g.blockPosition();
        // Scans a 25 by 8 by 25 box around the gardener: 12 each way horizontally, 3 down and 4
        // up.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-12, -3, -12), c.offset(12, 4, 12))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof BurstpodBlock && !s.getValue(BurstpodBlock.BURST)) {
                // immutable() is needed because betweenClosed reuses one mutable position across
                // iterations, and the lambda keeps the position.
                BlockPos at = p.immutable();
                // Each pod bursts after 4 to 33 tick calls and is checked again then, since it may
                // have burst or changed in the meantime.
                later(4 + level.getRandom().nextInt(30), () -> {
                    BlockState now = level.getBlockState(at);
                    if (now.getBlock() instanceof BurstpodBlock && !now.getValue(BurstpodBlock.BURST)) {
                        BurstpodBlock.burst(level, at, now);
                    }
                });
            }
        }
        BlockPos h = heartPos();
        if (h != null) {
            level.playSound(null, h, ModRegistry.GARDEN_HEART_BEAT.get(), SoundSource.HOSTILE, 4F, 0.7F);
        }
    }

    /** The gardener falls; a living flower within 40 blocks devours him. */
    public static void gardenerDying(ServerLevel level, TheGardener g) {
        // The death is recorded even if no flower is found or the flower is too far away.
        HauntState.moment(GARDENER_DEAD);
        GreatFlower f = flower(level);
        // 1600 is 40 squared: the flower must be alive and within 40 blocks of the gardener.
        if (f != null && !f.isWithered() && g.distanceToSqr(f) < 1600) {
            g.setDevoured();
            f.devour(level, g);
        }
    }

    public static void flowerDied(ServerLevel level, GreatFlower f) {
        // A dying flower ends the fight as a kill, so GARDENER_DEAD is recorded and the heart
        // withers too.
        f.setWithered();
        fightEnded(level, null, true);
    }

    /** Opens the gates; a kill withers the garden and the watcher speaks to those inside. */
    public static void fightEnded(ServerLevel level, TheGardener g, boolean killed) {
        // Clears the flag and opens the gates whether the fight was won or abandoned.
        fighting = false;
        setGates(level, true);
        BlockPos o = origin();
        if (o != null && gate(level) == null) {
            level.playSound(null, o.offset(0, 2, 12), ModRegistry.GATE_OPEN.get(), SoundSource.BLOCKS, 2F, 0.9F);
        }
        GreatFlower f = flower(level);
        // Without a kill, the flower only settles and no death is recorded.
        if (!killed) {
            if (f != null) f.stir(false);
            return;
        }
        HauntState.moment(GARDENER_DEAD);
        wither(level);
        // Listeners are the players inside at this moment; the lines follow at 60, 140 and 220
        // ticks, four seconds apart.
        List<ServerPlayer> here = level.players().stream().filter(GardenEvents::inside).toList();
        String[] lines = {
                "it's dead.",
                "everything in there was growing out of it. the flower. the things in the beds. him.",
                "he tended it so long it grew into him. don't stay. things that were growing don't like to stop."
        };
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            later(60 + i * 80, () -> {
                for (var p : here) {
                    if (!p.isRemoved()) {
                        p.sendSystemMessage(HauntingEvents.watcherSays(line));
                    }
                }
            });
        }
    }

    /** Withers the heart and the flower, browns the mushroom caps and drops the vines around it. */
    private static void wither(ServerLevel level) {
        BlockPos h = heartPos();
        if (h == null) return;
        BlockState hs = level.getBlockState(h);
        // The withered flag is set only when the heart block is still there.
        if (hs.getBlock() instanceof GardenHeartBlock) {
            level.setBlock(h, hs.setValue(GardenHeartBlock.WITHERED, true), 3);
        }
        GreatFlower f = flower(level);
        if (f != null && !f.isWithered()) f.setWithered();
        // A 7 by 6 by 7 box around the heart: red mushroom blocks turn brown, and weeping vines of
        // both kinds are removed.
        for (BlockPos p : BlockPos.betweenClosed(h.offset(-3, -2, -3), h.offset(3, 3, 3))) {
            BlockState s = level.getBlockState(p);
            if (s.is(Blocks.RED_MUSHROOM_BLOCK)) {
                level.setBlock(p, Blocks.BROWN_MUSHROOM_BLOCK.defaultBlockState(), 3);
            } else if (s.is(Blocks.WEEPING_VINES) || s.is(Blocks.WEEPING_VINES_PLANT)) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        level.sendParticles(ModRegistry.PETAL.get(),
                h.getX() + 0.5, h.getY() + 1, h.getZ() + 0.5, 80, 2.0, 1.0, 2.0, 0.02);
        level.playSound(null, h, ModRegistry.GARDEN_HEART_BEAT.get(), SoundSource.BLOCKS, 3F, 0.5F);
    }

    // ---- ticking -----------------------------------------------------------

    public static void tick(MinecraftServer server, int now) {
        // Run the delayed jobs that have come due.
        if (!LATER.isEmpty()) {
            // Collects the due jobs and removes them before running any, so jobs queued by a
            // running job are kept for later calls and do not disturb this loop.
            List<Object[]> due = new ArrayList<>();
            for (Object[] job : LATER) {
                int left = (Integer) job[0] - 1;
                job[0] = left;
                if (left <= 0) due.add(job);
            }
            LATER.removeAll(due);
            // Jobs run even when the world checks below would return early.
            for (Object[] job : due) ((Runnable) job[1]).run();
        }
        // Everything below runs once per 20 calls; the 60, 100 and 200 checks are multiples of 20,
        // so they still line up with these passes.
        if (now % 20 != 0) return;
        ServerLevel level = server.overworld();
        BlockPos o = origin();
        if (level == null || o == null) return;
        // Once BloomEvents reports risen, only the job queue above keeps running.
        if (BloomEvents.risen()) return;
        // An older build blocks all other upkeep until rebuildOld has rebuilt it.
        if (!HauntState.hasMoment(CURRENT_BUILD)) {
            rebuildOld(level, o);
            return;
        }
        // Once unlocked and out of the fight, keep the gates open and the dead heart withered.
        if (now % 100 == 0 && isUnlocked() && !fighting && level.isLoaded(o.offset(0, 1, 12))) {
            setGates(level, true);
            BlockPos hp = heartPos();
            if (HauntState.hasMoment(GARDENER_DEAD) && hp != null && level.isLoaded(hp)
                    && level.getBlockState(hp).getBlock() instanceof GardenHeartBlock
                    && !level.getBlockState(hp).getValue(GardenHeartBlock.WITHERED)) {
                wither(level);
            }
        }
        List<ServerPlayer> inside = new ArrayList<>();
        for (var p : level.players()) {
            if (p.isAlive() && !p.isSpectator() && inside(p)) inside.add(p);
        }
        if (inside.isEmpty()) return;
        // alive controls the heartbeat, the rootling scare, the watch and the rootling refill.
        boolean alive = !HauntState.hasMoment(GARDENER_DEAD);
        BlockPos h = heartPos();
        // Heartbeat every 60 ticks while the gardener lives and the heart block is present.
        if (alive && now % 60 == 0 && h != null && level.getBlockState(h).getBlock() instanceof GardenHeartBlock) {
            level.playSound(null, h, ModRegistry.GARDEN_HEART_BEAT.get(), SoundSource.AMBIENT, 1.8F, 0.85F);
        }
        long time = level.getGameTime();
        for (var p : inside) {
            // Creative players get no scares but still count as inside for the watch and the
            // refill.
            if (!p.isCreative()) scares(level, p, o, time, alive);
        }
        if (alive && !fighting) {
            watch(level, inside, time);
            // The refill runs every 200 ticks, which is every tenth once-a-second pass.
            if (now % 200 == 0) keepRootlings(level, o, inside);
        }
    }

    /**
     * An older build: once it is loaded but nobody is within 72 blocks,
     * clear its cast and build it again.
     */
    private static void rebuildOld(ServerLevel level, BlockPos o) {
        boolean near = false;
        boolean loaded = false;
        for (var p : level.players()) {
            // Distance is horizontal, to a point 37 blocks in from the origin, using the player's
            // own Y. 5184 is 72 squared and 12544 is 112 squared: the rebuild waits until someone
            // is within 112 blocks but nobody is within 72.
            double d = p.distanceToSqr(o.getX(), p.getY(), o.getZ() + 37.0);
            near |= d < 5184;
            loaded |= d < 12544;
        }
        if (near || !loaded) return;
        // Needs the site position from HollowStructures; while it is not known, the rebuild waits
        // for a later pass.
        BlockPos site = HollowStructures.siteIfKnown(level, HollowStructures.SiteKind.GARDENS);
        if (site == null) return;
        // The box covers the site with a 2-block margin: 42 either side in x, 12 below to 40 above
        // in y, and 2 before to 76 beyond the origin in z.
        AABB box = new AABB(o.getX() - 40 - 2, o.getY() - 12, o.getZ() - 2,
                o.getX() + 40 + 2, o.getY() + 38 + 2, o.getZ() + 74 + 2);
        // Only the five cast types are discarded; players, items and other mobs stay.
        for (Entity e : level.getEntitiesOfClass(Entity.class, box,
                cast -> cast instanceof TheGardener || cast instanceof Rootling || cast instanceof GreatFlower
                        || cast instanceof GiantFlytrap || cast instanceof GardenGate)) {
            e.discard();
        }
        // Marked current before the build call, so the next pass does not start another rebuild.
        HauntState.moment(CURRENT_BUILD);
        Act2Events.build(level, HollowStructures.SiteKind.GARDENS, site);
    }

    /**
     * Per-player cooldown in one of eight slots. The first call arms it at
     * half the minimum; after that it fires once due and re-arms.
     */
    private static boolean due(UUID who, int slot, long time, int min, int spread, RandomSource r) {
        // Example with min 1600 and spread 1200 at time 10000: the first call arms the slot for
        // 10800 to 11999 and returns false; the first call at or after that time returns true and
        // rearms the slot 1600 to 2799 ticks later.
        long[] next = NEXT.computeIfAbsent(who, k -> new long[8]);
        if (next[slot] == 0) {
            // Math.max keeps the bound passed to nextInt positive for a zero or negative spread.
            next[slot] = time + min / 2 + r.nextInt(Math.max(1, spread));
            return false;
        }
        if (time < next[slot]) return false;
        next[slot] = time + min + r.nextInt(Math.max(1, spread));
        return true;
    }

    /**
     * Runs five per-player scares, each on its own due slot, so they fire independently and
     * several can land on the same pass.
     */
    private static void scares(ServerLevel level, ServerPlayer p, BlockPos o, long time, boolean alive) {
        RandomSource r = level.getRandom();
        UUID id = p.getUUID();
        // A whisper of the player's name from behind.
        if (due(id, 0, time, 1600, 1200, r)) {
            // Three blocks back along the look direction, with the vertical part dropped; the
            // sound is placed half a block above the feet.
            Vec3 behind = p.position().subtract(p.getLookAngle().multiply(3, 0, 3));
            level.playSound(null, behind.x, p.getY() + 0.5, behind.z, ModRegistry.GARDENS_WHISPER.get(),
                    SoundSource.AMBIENT, 0.9F, 0.9F + r.nextFloat() * 0.2F);
            String name = p.getName().getString();
            // One of four lines, each containing the player's name, is chosen at random.
            String[] lines = {
                    "..." + name + "...",
                    name + "... tend it...",
                    "...stay... " + name + "...",
                    "..." + name + ", kneel..."
            };
            p.sendSystemMessage(Component.literal(lines[r.nextInt(lines.length)])
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        // A specimen jar nearby falls off its barrel.
        if (due(id, 1, time, 1800, 1400, r)) {
            // Only jars within 12 blocks (144 squared) that still stand on a barrel qualify; the
            // first one whose random side cell and the cell below that are both air is knocked
            // off, and the loop stops.
            for (int[] j : GardensBlueprint.HIGH_JARS) {
                BlockPos jp = o.offset(j[0], j[1], j[2]);
                if (jp.distSqr(p.blockPosition()) < 144
                        && level.getBlockState(jp).getBlock() instanceof SpecimenJarBlock
                        && level.getBlockState(jp.below()).is(Blocks.BARREL)) {
                    Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(r);
                    BlockPos to = jp.relative(dir);
                    if (level.getBlockState(to).isAir() && level.getBlockState(to.below()).isAir()) {
                        SpecimenJarBlock.knockOff(level, jp, dir);
                        break;
                    }
                }
            }
        }
        // The nearby sprinklers spray red for a few seconds.
        if (due(id, 2, time, 2400, 1600, r)) {
            List<BlockPos> heads = new ArrayList<>();
            // Sprinkler heads are the blueprint cells within 18 blocks (324 squared) that still
            // hold a block tagged as a lightning rod.
            for (int[] s : GardensBlueprint.SPRINKLERS) {
                BlockPos sp = o.offset(s[0], s[1], s[2]);
                if (sp.distSqr(p.blockPosition()) < 324 && level.getBlockState(sp).is(BlockTags.LIGHTNING_RODS)) {
                    heads.add(sp);
                }
            }
            if (!heads.isEmpty()) {
                for (BlockPos sp : heads) {
                    level.playSound(null, sp, ModRegistry.GARDENS_SPRINKLER.get(), SoundSource.AMBIENT, 1.2F,
                            0.9F + r.nextFloat() * 0.2F);
                }
                // Fifty jobs at 0, 2, ... 98 ticks give about five seconds of spray from every
                // head found; the captured heads list is not checked again.
                for (int k = 0; k < 50; k++) {
                    later(k * 2, () -> {
                        for (BlockPos head : heads) {
                            level.sendParticles(new DustParticleOptions(9189918, 1.2F),
                                    head.getX() + 0.5, head.getY() - 0.2, head.getZ() + 0.5, 6, 0.6, 0.3, 0.6, 0.0);
                            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                                    head.getX() + 0.5, head.getY() - 0.3, head.getZ() + 0.5, 2, 0.4, 0.1, 0.4, 0.05);
                        }
                    });
                }
            }
        }
        // The glass cracks overhead.
        if (due(id, 3, time, 1400, 1200, r)) {
            // Picks a point up to 4 blocks away in each direction; the crack sounds 9 above the
            // player and glass shards fall from 6 above.
            double x = p.getX() + (r.nextDouble() - 0.5) * 8;
            double z = p.getZ() + (r.nextDouble() - 0.5) * 8;
            level.playSound(null, x, p.getY() + 9, z, ModRegistry.GARDENS_GLASS_CRACK.get(), SoundSource.AMBIENT,
                    1.6F, 0.9F + r.nextFloat() * 0.2F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    ModRegistry.CONSERVATORY_GLASS.get().defaultBlockState()),
                    x, p.getY() + 6, z, 12, 0.4, 0.2, 0.4, 0.0);
        }
        // A rootling scurries across in front of the player.
        if (alive && !fighting && due(id, 4, time, 2200, 1600, r)) {
            // Horizontal look direction; side is that direction turned a quarter-turn about the
            // vertical. The rootling starts 6 ahead and 4 to one side, then runs about 8 blocks
            // across to 6.5 ahead on the other side.
            Vec3 look = new Vec3(p.getLookAngle().x, 0, p.getLookAngle().z).normalize();
            Vec3 side = new Vec3(-look.z, 0, look.x);
            Vec3 from = p.position().add(look.scale(6)).add(side.scale(-4));
            Vec3 to = p.position().add(look.scale(6.5)).add(side.scale(4));
            BlockPos fp = BlockPos.containing(from);
            // Spawns only if the start cell is passable and stands on a non-air block, and the
            // player is still inside.
            if (level.getBlockState(fp).getCollisionShape(level, fp).isEmpty()
                    && !level.getBlockState(fp.below()).isAir() && inside(p)) {
                Rootling rl = ModRegistry.ROOTLING.get().create(level, EntitySpawnReason.TRIGGERED);
                if (rl != null) {
                    rl.snapTo(from.x, fp.getY(), from.z, 0, 0);
                    rl.scurry(to);
                    level.addFreshEntity(rl);
                    level.playSound(null, from.x, from.y, from.z, ModRegistry.ROOTLING_AMBIENT.get(),
                            SoundSource.HOSTILE, 1F, 1.3F);
                }
            }
        }
    }

    /**
     * The dormant gardener, unseen, now and then stands watch at a spot 8 to
     * 22 blocks from a player and out of everyone's view, and goes back to
     * the flower when the watch runs out or someone comes close.
     */
    private static void watch(ServerLevel level, List<ServerPlayer> inside, long time) {
        // Nothing happens before the gates are unlocked, or unless the gardener is found and
        // dormant.
        if (!isUnlocked()) return;
        TheGardener g = gardener(level);
        if (g == null || !g.isDormant()) return;
        boolean seen = false;
        for (var p : inside) seen |= Act2Creature.inViewOf(p, g);
        // While a watch is on, the count drops by 20 per call, and the gardener goes back once
        // nobody sees it and either the count has run out or someone is within 6 blocks (36
        // squared); a gardener that is seen stays put.
        if (g.isStandingWatch()) {
            watchLeft -= 20;
            boolean close = false;
            for (var p : inside) close |= p.distanceToSqr(g) < 36;
            if (!seen && (watchLeft <= 0 || close)) g.backToFlower();
            return;
        }
        // The first arming waits 600 to 1199 ticks.
        if (nextWatch == 0) {
            nextWatch = time + 600 + level.getRandom().nextInt(600);
            return;
        }
        if (time < nextWatch || seen) return;
        // The next chance is set before the search, so a failed search also waits 1200 to 2199
        // ticks.
        nextWatch = time + 1200 + level.getRandom().nextInt(1000);
        BlockPos o = origin();
        // One random player inside becomes the one watched.
        ServerPlayer who = inside.get(level.getRandom().nextInt(inside.size()));
        List<int[]> spots = new ArrayList<>(List.of(GardensBlueprint.WATCH_SPOTS));
        // Shuffled with a Random seeded by game time, so the spot order differs between attempts.
        Collections.shuffle(spots, new Random(time));
        for (int[] s : spots) {
            Vec3 at = new Vec3(o.getX() + s[0] + 0.5, o.getY() + s[1], o.getZ() + s[2] + 0.5);
            double d = at.distanceTo(who.position());
            // Spots must be 8 to 22 blocks from the chosen player, with room to stand.
            if (d < 8 || d > 22 || !roomToStand(level, BlockPos.containing(at))) continue;
            boolean inView = false;
            for (var p : inside) {
                Vec3 view = p.getViewVector(1F);
                Vec3 to = at.add(0, 1.6, 0).subtract(p.getEyePosition()).normalize();
                // A dot product above 0.3 means the point 1.6 above the spot lies within about 73
                // degrees of that player's view direction; every player inside is tested.
                inView |= view.dot(to) > 0.3;
            }
            if (!inView) {
                g.standAt(at, who.position());
                // 400 ticks is 20 watch calls, or twenty seconds.
                watchLeft = 400;
                return;
            }
        }
    }

    /** Solid ground beneath and four clear blocks above. */
    private static boolean roomToStand(ServerLevel level, BlockPos p) {
        if (level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()) return false;
        for (int dy = 0; dy < 4; dy++) {
            BlockPos q = p.above(dy);
            if (!level.getBlockState(q).getCollisionShape(level, q).isEmpty()) return false;
        }
        return true;
    }

    /** Keeps at least four rootlings in the beds, emerging away from the players. */
    private static void keepRootlings(ServerLevel level, BlockPos o, List<ServerPlayer> inside) {
        // Counts rootlings in a box a little wider than the beds (34 either side in x, z 10 to 68,
        // y 10 below to 26 above); four or more means nothing to do.
        AABB box = new AABB(o.getX() - 33 - 1, o.getY() - 10, o.getZ() + 12 - 2,
                o.getX() + 33 + 1, o.getY() + 26, o.getZ() + 66 + 2);
        if (level.getEntitiesOfClass(Rootling.class, box).size() >= 4) return;
        RandomSource r = level.getRandom();
        for (int tries = 0; tries < 10; tries++) {
            // Candidates are x -33..33 and z 13..65 relative to the origin, at origin height,
            // filtered by the glass outline.
            int x = r.nextInt(67) - 33;
            int z = 13 + r.nextInt(53);
            if (!GardensBlueprint.insideGlass(x + 0.5, z + 0.5)) continue;
            BlockPos p = o.offset(x, 0, z);
            boolean clear = true;
            // Every player inside must be more than 8 blocks away (64 squared), measured to the
            // cell corner.
            for (var pl : inside) clear &= pl.distanceToSqr(p.getX(), p.getY(), p.getZ()) > 64;
            // Needs two passable cells and collidable ground below; at most one rootling is added
            // per call, and ten failed tries just wait for the next refill.
            if (clear && level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                    && !level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()) {
                Rootling rl = ModRegistry.ROOTLING.get().create(level, EntitySpawnReason.NATURAL);
                if (rl != null) {
                    rl.snapTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, r.nextFloat() * 360, 0);
                    rl.emerge();
                    level.addFreshEntity(rl);
                }
                // Returns after the first usable cell, even when create gave null.
                return;
            }
        }
    }

    /**
     * Pages for the office lectern; each array element becomes one page in bookAt, and a trailing
     * backslash in a text block joins that line to the next.
     */
    private static final String[] JOURNAL = {
            """
            HEAD GARDENER'S JOURNAL

            E. Thorne

            The great flower opened today, under the dome. Nobody planted it. The \
            roots came up through the tiles of the rotunda in a single night, and \
            in the morning there it was - red as a wound, and warm to the touch.""",
            """
            It is warm. I put my ear to the stalk and there is a beat in it, slow, \
            like a sleeper's.

            The orchids have all turned to face it. The ferns too. I have begun to \
            think the ferns are looking at things.""",
            """
            The family came down from the house to see it. The children would not go \
            near. The eldest said it smelled like the butcher's yard.

            They do not come any more. I have stopped going up to the house.""",
            """
            Feeding. Bone meal will not do; it wants better. The rats are gone from \
            the potting shed. The cat is gone.

            I do not remember the last time I ate. I am not hungry. I am never \
            hungry now.""",
            """
            The flies are thick on anyone who comes in now. Avery is black with them.

            They will not settle on me. It knows my clothes - it has grown into the \
            cloth. My hat is in the shed, my coat in the chest here. Whoever wears \
            them, it will take for me.""",
            """
            There are roots in my boots. I cut them away in the morning and by \
            evening they are back.

            They do not hurt. That is what frightens me. They do not hurt.""",
            """
            Something came down from the house tonight - a great stitched thing, all \
            iron and wrong pieces - and locked the gates from the outside, and took \
            the key away with it.

            Good. Keep them out. Keep it in. Keep me in.""",
            """
            I hear it say my name through the lilies. It says it needs tending.

            It is right. Somebody must tend it. I am going to kneel by it a while. \
            Just a while.

            If you find this: do not wake me. Do not touch the flower."""
    };

    /**
     * Pages for the vault lectern, laid out the same way as the journal.
     */
    private static final String[] LEDGER = {
            """
            SEED LEDGER

            T. Avery, under-gardener

            Moved the good seed down here, out of the glass. Mr Thorne says it \
            doesn't like them. It doesn't like anything it didn't grow itself.""",
            """
            Mr Thorne doesn't sleep now. He kneels by it all night with the big \
            shears across his knees, and in the morning the beds are cut back to \
            the soil.

            He told me to bring it the rats. I won't.""",
            """
            His face. Something is growing in his face. Flowers - white ones, where \
            his eyes were.

            He turned them to me today and they opened. I think he was smiling.""",
            """
            I've come down here to hide. He can't get down the ladder now; he's too \
            tall. I can hear him up there, tending it.

            Snip.
            Snip.
            Snip.""",
            """
            The roots are coming through the walls. They're warm.

            I'm so tired. If I sleep down here they'll grow over me, the way \
            they grow over everything.

            If anyone finds this, there is a key, the stitched thing took it, don't""",
    };

}
