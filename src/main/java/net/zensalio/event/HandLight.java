package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.zensalio.ModRegistry;
import net.zensalio.block.HandLightBlock;
import net.zensalio.item.HollowArmorItem;
import net.zensalio.item.HollowWeaponItem;

/**
 * Dynamic held light: places an invisible light block where a player holding a
 * light source stands, and where an entity has been asked to {@link #glow}.
 *
 * <p>Held light comes from what is in either hand (lava buckets, the Lamprey
 * Lure, Glaives, and any block item by its own emission) and from the Spade
 * Hood. Holding flint and steel or a fire charge keeps the light off. Items
 * that carry a flame flicker at random.
 *
 * <p>When the holder moves the old spot is cleared and a new one is set; when
 * they die, change dimension or leave, the spot goes too.
 *
 * <p>Player claims and entity glows ({@link #GLOWS}) share the same claim
 * bookkeeping.
 */
public final class HandLight {
    /** Anything dimmer than this is not worth placing a light for. */
    private static final int MIN_LEVEL = 5;

    /** The light is updated every this many ticks. */
    private static final int RATE = 2;

    /** Block update flags: notify clients, skip neighbour shape updates. */
    private static final int FLAGS = 18;

    private HandLight() {
    }

    /** One reserved spot: a dimension plus a block position. */
    private record Cell(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /** What a holder currently owns: the cell they hold light in and its level. */
    private record Claim(Cell cell, int level) {
    }

    /** Holder -> the cell they currently own. */
    private static final Map<UUID, Claim> CLAIMS = new HashMap<>();

    /**
     * Entities kept lit by {@link #glow}. They ride the same claim machinery as
     * the players, so their cells are set and cleared the same way.
     *
     * <p>Keyed by the glowing entity. An entry that has not been refreshed for
     * more than 8 ticks is dropped, so a {@link #glow(Entity, int)} that was never
     * followed by {@link #unglow} cannot burn on forever.
     */
    private static final Map<UUID, Claim> GLOWS = new HashMap<>();

    /** Entity -> the tick it was last refreshed: how a dropped glow is forgotten. */
    private static final Map<UUID, Integer> GLOW_SEEN = new HashMap<>();

    /**
     * Lights an entity from within for a moment.
     *
     * <p>The light is placed at 60% of the entity's height, or at its feet when
     * that block is taken.
     */
    public static void glow(Entity e, int light) {
        // Only a server level holds claims, so a glow asked for on a client-side entity is
        // ignored.
        if (!(e.level() instanceof ServerLevel level)) return;
        // For an entity 1.8 blocks tall this is 1.08 above its feet, which is the block one up
        // from the feet block.
        BlockPos at = BlockPos.containing(e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ());
        if (!usable(level, at)) {                                // the upper body is blocked
            at = e.blockPosition();                             // try the feet
            if (!usable(level, at)) return;                     // and if both are taken, no light at all
        }
        // The level is kept within 5..15: a request of 20 gives 15, and a request of 2 still gives
        // 5.
        GLOWS.put(e.getUUID(), new Claim(new Cell(level.dimension(), at), Math.max(MIN_LEVEL, Math.min(15, light))));
        // This stamp keeps the glow alive. The tick handler drops an entry more than 8 ticks old,
        // so a glow must be renewed at least that often.
        GLOW_SEEN.put(e.getUUID(), level.getServer().getTickCount());
    }

    /** Stops an entity's glow. */
    public static void unglow(Entity e) {
        // The block itself goes out on the next update, when this holder is missing from the new
        // claims.
        GLOWS.remove(e.getUUID());
        GLOW_SEEN.remove(e.getUUID());
    }

    /** Per-player flicker state: remaining ticks and the light levels taken. */
    private static final Map<UUID, int[]> FLICKER = new HashMap<>();

    /**
     * Each call adds another set of listeners, so this must run once per game.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(HandLight::onServerTick);
        ServerPlayerEvents.LEAVE.register(player -> {
            // The flicker state is dropped with the claim, so a returning player starts steady.
            release(player.level().getServer(), player.getUUID());
            FLICKER.remove(player.getUUID());
        });
        // After a dimension change the old cell is released; unloading a
        // ServerPlayer covers their death or departure.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register(
                (player, origin, destination) -> release(player.level().getServer(), player.getUUID()));
        // Unloading covers a player's death or departure, and the cell is released then.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof ServerPlayer player) {
                release(level.getServer(), player.getUUID());
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // The keys are copied first, because release removes from CLAIMS while this loop walks
            // it.
            for (UUID id : new ArrayList<>(CLAIMS.keySet())) {
                release(server, id);
            }
            CLAIMS.clear();
            FLICKER.clear();
            GLOWS.clear();
            GLOW_SEEN.clear();
        });
    }

    /**
     * Whether {@code pos} in {@code level}'s dimension is currently held by any
     * claim.
     */
    public static boolean isClaimed(Level level, BlockPos pos) {
        // This is a linear scan of every claim. Release calls it after removing the caller's own
        // claim, so only other holders are seen.
        for (Claim claim : CLAIMS.values()) {
            if (claim.cell().pos().equals(pos)
                    && claim.cell().dimension().equals(level.dimension())) {
                return true;                                        // this cell is someone's light
            }
        }
        return false;
    }

    /** Drops the light block from {@code pos} if it is there. */
    public static void clearBlock(Level level, BlockPos pos) {
        if (level.getBlockState(pos).is(ModRegistry.HAND_LIGHT.get())) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
        }
    }

    private static void onServerTick(MinecraftServer server) {
        // With RATE 2 the work runs on ticks 0, 2, 4 and so on, and every countdown below is
        // measured in those steps.
        if (server.getTickCount() % RATE != 0) return;

        // Who owns what this tick. A holder missing from this map has let go of
        // their old cell, which is cleared below.
        final Map<UUID, Claim> next = new HashMap<>();
        final Map<UUID, ServerLevel> levels = new HashMap<>();
        final Set<UUID> online = new HashSet<>();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            online.add(id);
            int light = heldLight(player);
            // A player left out of the new claims has their old cell cleared below.
            if (light < MIN_LEVEL || !player.isAlive() || player.isSpectator()
                    || holdsFireStarter(player)) {
                FLICKER.remove(id);
                continue;                                            // dark now; any old light is let go below
            }

            // Flame items flicker on a random schedule.
            if (flickers(player)) {
                // The dimming never goes under MIN_LEVEL: a torch at 14 dips to 12, and a light of
                // 6 dips only to 5.
                light = Math.max(MIN_LEVEL, light - flicker(player));
            }

            ServerLevel level = player.level();
            BlockPos target = chooseSpot(player, level);
            // With no usable spot the player has no light this update, and their old cell is
            // cleared.
            if (target != null) {
                next.put(id, new Claim(new Cell(level.dimension(), target), light));
                levels.put(id, level);
            }
        }
        // A flicker state must not outlive its player.
        FLICKER.keySet().retainAll(online);

        // Glowing entities join the claims. An entry that stopped being refreshed
        // goes out on its own after a few ticks.
        int now = server.getTickCount();
        Iterator<Map.Entry<UUID, Claim>> it = GLOWS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Claim> g = it.next();
            Integer seen = GLOW_SEEN.get(g.getKey());
            ServerLevel gl = server.getLevel(g.getValue().cell().dimension());
            // A glow stamped at tick 100 survives the update at 108 and is dropped at 110. A null
            // level means its dimension is gone.
            if (seen == null || now - seen > 8 || gl == null) {
                it.remove();                                            // stale: forget it, the light goes out
                GLOW_SEEN.remove(g.getKey());
                continue;
            }
            // Glows share the key space with players, so a glow on a player replaces that player's
            // held light for the update.
            next.put(g.getKey(), g.getValue());
            levels.put(g.getKey(), gl);
        }

        // Clear the cells nobody owns any more.
        Set<Cell> stillLit = new HashSet<>();
        for (Claim claim : next.values()) stillLit.add(claim.cell());
        // Old cells are cleared before new ones are set. A cell that stays lit is skipped here, so
        // it never blinks off and on.
        for (Claim old : CLAIMS.values()) {
            if (!stillLit.contains(old.cell())) {
                ServerLevel level = server.getLevel(old.cell().dimension());
                // Cells in chunks that are not loaded are left untouched and forgotten with the
                // rest.
                if (level == null || !level.isLoaded(old.cell().pos())) continue;
                clearBlock(level, old.cell().pos());
            }
        }
        // CLAIMS is replaced in full. From here on it holds exactly what was chosen this update.
        CLAIMS.clear();
        CLAIMS.putAll(next);

        // Now set down this tick's lights. When two holders share a cell the
        // brighter one stands.
        Map<Cell, Integer> brightest = new HashMap<>();
        Map<Cell, ServerLevel> cellLevel = new HashMap<>();
        for (Map.Entry<UUID, Claim> e : next.entrySet()) {
            // Two claims on one cell at 9 and 15 give a block at 15.
            brightest.merge(e.getValue().cell(), e.getValue().level(), Math::max);
            // Every claim on a cell shares its dimension, so whichever level is stored last
            // serves.
            cellLevel.put(e.getValue().cell(), levels.get(e.getKey()));
        }
        for (Map.Entry<Cell, Integer> e : brightest.entrySet()) {
            ServerLevel level = cellLevel.get(e.getKey());
            BlockPos pos = e.getKey().pos();
            BlockState current = level.getBlockState(pos);
            // A cell that became a real block since it was chosen is left alone. Only air or the
            // light block is ever overwritten.
            if (!current.isAir() && !current.is(ModRegistry.HAND_LIGHT.get())) continue;
            BlockState want = ModRegistry.HAND_LIGHT.get().defaultBlockState()
                .setValue(HandLightBlock.LEVEL, e.getValue());
            // The block is written only when its state changes, so a still holder causes no block
            // update.
            if (!current.equals(want)) level.setBlock(pos, want, FLAGS);
        }
    }

    /** Removes the block only when nothing else still owns the cell. */
    private static void release(MinecraftServer server, UUID id) {
        // The claim is removed before the check, so isClaimed sees only other holders.
        Claim claim = CLAIMS.remove(id);
        if (claim == null || server == null) return;
        ServerLevel level = server.getLevel(claim.cell().dimension());
        if (level == null || !level.isLoaded(claim.cell().pos())) return;
        // Another holder may still mean to keep this cell lit.
        if (!isClaimed(level, claim.cell().pos())) {
            clearBlock(level, claim.cell().pos());
        }
    }

    /**
     * Where a held light may go: the eye block if free, else the feet, else the
     * block above the eyes; null when none is usable.
     */
    private static BlockPos chooseSpot(ServerPlayer player, ServerLevel level) {
        // The eye block comes first, then the feet, then the block above the eyes.
        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        if (usable(level, eyes)) return eyes;
        BlockPos feet = player.blockPosition();
        if (usable(level, feet)) return feet;
        return usable(level, eyes.above()) ? eyes.above() : null;
    }

    private static boolean usable(ServerLevel level, BlockPos pos) {
        // The load check comes before the state read, so choosing a spot never loads a chunk.
        if (!level.isInWorldBounds(pos) || !level.isLoaded(pos)) return false;
        // Only air or our own light block is ever replaced.
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.is(ModRegistry.HAND_LIGHT.get());
    }

    /**
     * A hand holding flint and steel or a fire charge: the light stays off.
     */
    private static boolean holdsFireStarter(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE)) return true;
        }
        return false;
    }

    /**
     * The light this player carries: the brighter of both hands, and at least 11
     * while wearing the Spade Hood.
     */
    public static int heldLight(ServerPlayer player) {
        // Both hands count equally: a glaive in one hand and lava in the other give 15.
        int held = Math.max(lightOf(player.getItemInHand(InteractionHand.MAIN_HAND)),
                lightOf(player.getItemInHand(InteractionHand.OFF_HAND)));
        // the Spade Hood gives its own light
        if (player.getItemBySlot(EquipmentSlot.HEAD).getItem()
                instanceof HollowArmorItem hood
                && hood.helmet() == HollowArmorItem.Helmet.SPADE_HOOD) {
            // The hood sets a floor, not a bonus. A glaive (9) with the hood gives 11, and lava
            // (15) with the hood stays 15.
            held = Math.max(held, 11);
        }
        return held;
    }

    /** The light one stack gives: 0 on nothing, blocks by their own emission. */
    private static int lightOf(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        Item item = stack.getItem();
        // light sources that are not block items
        if (item == Items.LAVA_BUCKET) return 15;
        if (item == ModRegistry.LAMPREY_LURE.get()) return 12;
        // Glaives give a dim light.
        if (item instanceof HollowWeaponItem weapon
                && weapon.kind() == HollowWeaponItem.Kind.GLAIVE) return 9;
        // Any other block item carries its own block's emission, 0 for stone.
        if (item instanceof BlockItem blockItem) {
            // Guarded so one odd item-to-block mapping cannot break the light
            // calculation that runs every update.
            try {
                // The emission is clamped to 0..15 to match the range the light block's level
                // takes.
                return Math.max(0, Math.min(15, blockItem.getBlock()
                        .defaultBlockState().getLightEmission()));
            } catch (RuntimeException ignored) {
            }
        }
        return 0;
    }

    /** Whether either hand holds an item that carries a flame. */
    private static boolean flickers(ServerPlayer player) {
        return isFlame(player.getItemInHand(InteractionHand.MAIN_HAND))
                || isFlame(player.getItemInHand(InteractionHand.OFF_HAND));
    }

    private static boolean isFlame(ItemStack stack) {
        // Decided by the item's registry path.
        if (stack.isEmpty()) return false;
        // Only the path is matched and the namespace is ignored, so an item from any namespace
        // whose path holds "torch" flickers.
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // && binds tighter than ||, so the sea lantern exclusion applies to the lantern term
        // alone.
        return path.contains("torch")
            // sea lanterns give light without a flame
            || path.contains("lantern") && !path.contains("sea_lantern")
            || path.contains("campfire")
            || path.equals("lava_bucket")
            || path.equals("devil_glaive");
    }

    /** Returns how many light levels to take away on this update. */
    private static int flicker(ServerPlayer player) {
        // state[0] holds the ticks left in the current dip, and state[1] the levels it takes away.
        int[] state = FLICKER.computeIfAbsent(player.getUUID(), id -> new int[2]);
        if (state[0] > 0) {
            // The count drops by RATE because this runs once per update. A gust of 4 dims three
            // updates in a row: the roll, then two more.
            state[0] -= RATE;
            return state[1];
        }
        float roll = player.getRandom().nextFloat();
        // 2.5% of rolls give a gust of 2 levels, 6.5% give a shiver of 1, and the other 91% stay
        // steady.
        if (roll < 0.025f) {                                     // a hard gust
            state[0] = 4 + player.getRandom().nextInt(6);
            state[1] = 2;
        } else if (roll < 0.09f) {                              // a light shiver
            state[0] = 2 + player.getRandom().nextInt(6);
            state[1] = 1;
        } else {
            // The countdown stays at 0, so the next update rolls again.
            state[1] = 0;
        }
        return state[1];
    }
}
