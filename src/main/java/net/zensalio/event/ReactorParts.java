package net.zensalio.event;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.zensalio.ModRegistry;
import net.zensalio.item.ReactorPartItem;

/**
 * The reactor parts (core, front, rear). Each part has one identity, kept as a state, a token
 * stamped on the one live stack, and the player last seen holding it. A stack whose token
 * doesn't match the current one doesn't count.
 *
 * A carried part that can't be found anywhere is put back: its state and token are reset
 * and the handler registered with {@link #onLost} runs.
 */
public final class ReactorParts {
    private ReactorParts() {
    }

    public static final int IN_PLACE = 0;   // not recovered
    public static final int CARRIED = 1;    // recovered and out in the world
    public static final int INSTALLED = 2;  // installed

    public enum Part {
        CORE("core"), FRONT("front"), REAR("rear");

        public final String id;

        Part(String id) {
            this.id = id;
        }

        String stateKey() {
            return "part." + id + ".state";
        }

        String tokenKey() {
            return "part." + id + ".token";
        }
    }

    /**
     * One return handler per part; registering again replaces the earlier one. A part with no
     * handler is never reset by tick().
     */
    private static final Map<Part, Consumer<MinecraftServer>> BACK = new EnumMap<>(Part.class);

    public static void onLost(Part part, Consumer<MinecraftServer> back) {
        BACK.put(part, back);
    }

    public static int state(Part part) {
        Long v = HauntState.getNumber(part.stateKey());
        return v == null ? IN_PLACE : v.intValue();
    }

    /** How many parts have been carried off or installed. */
    public static int recovered() {
        int n = 0;
        // Counts both CARRIED (1) and INSTALLED (2), so this relies on INSTALLED being the larger
        // value.
        for (Part p : Part.values()) n += state(p) >= CARRIED ? 1 : 0;
        return n;
    }

    /** Makes a fresh stack of the part stamped with a new token and marks the part carried. */
    public static ItemStack issue(Part part, ServerPlayer to) {
        // The low bit is forced on so a token is never 0, which is what an unstamped stack reads
        // as and what a reset writes.
        long token = new Random().nextLong() | 1L;
        HauntState.setNumber(part.tokenKey(), token);
        HauntState.setNumber(part.stateKey(), CARRIED);
        ItemStack stack = new ItemStack(item(part));
        CompoundTag tag = new CompoundTag();
        tag.putLong(TOKEN, token);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // With no player given, the recorded holder stays as it was.
        if (to != null) setHolder(part, to.getUUID());
        // A freshly issued part starts with no missed searches against it.
        MISSING.remove(part);
        return stack;
    }

    public static Item item(Part part) {
        return switch (part) {
            case CORE -> ModRegistry.REACTOR_CORE.get();
            case FRONT -> ModRegistry.FRONT_ASSEMBLY.get();
            case REAR -> ModRegistry.REAR_ASSEMBLY.get();
        };
    }

    /**
     * Whether this stack may still be the live part: it is unstamped, or stamped with the
     * current token while the part is carried.
     */
    public static boolean current(ItemStack stack, Part part) {
        Long token = HauntState.getNumber(part.tokenKey());
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return true;
        long mine = data.copyTag().getLongOr(TOKEN, 0L);
        // A stack with no token (0) may still be the live part. A stamped stack counts only if its
        // token is the stored one and the part is still carried. Once the part is installed or
        // reset, every stamped copy stops counting.
        return mine == 0L || (token != null && token == mine && state(part) == CARRIED);
    }

    /** The stack carries the current token and the part is carried. */
    public static boolean isReal(ItemStack stack, Part part) {
        return real(stack, part) && state(part) == CARRIED;
    }

    /**
     * Makes this single stack the live part by stamping it with a fresh token, unless the part
     * is installed or a live copy already exists elsewhere.
     */
    public static boolean claim(ItemStack stack, Part part, ServerPlayer p) {
        if (real(stack, part)) return true;
        // Only a single item can be claimed. The token marks one stack, and stamping a stack of
        // several would make several live parts.
        if (state(part) == INSTALLED || stack.getCount() != 1) return false;
        // found() also moves the holder to whoever has the live part.
        if (state(part) == CARRIED && found(p.level().getServer(), part)) {
            return false; // it already has an owner; don't forge a second identical one.
        }
        // A new token makes any earlier stamped copy stop counting as real.
        long token = new Random().nextLong() | 1L;
        HauntState.setNumber(part.tokenKey(), token);
        HauntState.setNumber(part.stateKey(), CARRIED);
        CompoundTag tag = new CompoundTag();
        tag.putLong(TOKEN, token);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        setHolder(part, p.getUUID());
        MISSING.remove(part);
        return true;
    }

    public static void install(Part part) {
        HauntState.setNumber(part.stateKey(), INSTALLED);
        HOLDER.remove(part);
        MISSING.remove(part);
    }

    private static boolean real(ItemStack stack, Part part) {
        if (!(stack.getItem() instanceof ReactorPartItem rp) || rp.part() != part) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        Long token = HauntState.getNumber(part.tokenKey());
        // A stored token of 0 after a reset never matches a stamped stack, because stamped tokens
        // are odd.
        return data != null && token != null && data.copyTag().getLongOr(TOKEN, 0L) == token;
    }

    // --- custody ----------------------------------------------------------------------

    private static final Map<Part, java.util.UUID> HOLDER = new EnumMap<>(Part.class);
    private static final Map<Part, Integer> MISSING = new EnumMap<>(Part.class);
    private static final String TOKEN = "zensalio_part";

    /**
     * Records a player carrier as the holder and starts the carrying behaviour for the rear
     * part and the core.
     */
    public static void carried(ServerLevel level, net.minecraft.world.entity.LivingEntity carrier, Part part) {
        if (carrier instanceof ServerPlayer p) setHolder(part, p.getUUID());
        MISSING.remove(part);
        // The front part only records its holder; the rear part and the core also start their own
        // carrying behaviour.
        if (part == Part.REAR) net.zensalio.event.RosemontEvents.carrying(level, carrier);
        else if (part == Part.CORE) LabEvents.carryingCore(level, carrier);
    }

    /**
     * Loaded lazily from the saved high and low halves and cached. The cache is filled only when
     * both halves are stored.
     */
    private static java.util.UUID holder(Part part) {
        java.util.UUID u = HOLDER.get(part);
        if (u == null) {
            Long hi = HauntState.getNumber("part." + part.id + ".holder_hi");
            Long lo = HauntState.getNumber("part." + part.id + ".holder_lo");
            if (hi != null && lo != null) HOLDER.put(part, u = new java.util.UUID(hi, lo));
        }
        return u;
    }

    /** Tells the player the part won't fit, with a sound; at most once every 20 ticks per player. */
    public static void refuse(ServerPlayer p) {
        int now = p.level().getServer().getTickCount();
        Integer last = REFUSED.get(p.getUUID());
        // The gap must be more than 20 ticks. Refused at tick 100, the next message can come at
        // tick 121 at the earliest.
        if (last == null || now - last > 20) {
            REFUSED.put(p.getUUID(), now);
            p.sendOverlayMessage(Component.translatable("message.zensalio.part_wont_fit")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(), net.zensalio.ModRegistry.CRADLE_LOCK_HIT.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.7f);
        }
    }

    /** Dust, smoke and a breaking sound at the given spot. */
    public static void crumbleFx(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 at) {
        level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(0x5A4A3A, 1.4f), at.x, at.y + 1.0, at.z, 24, 0.3, 0.4, 0.3, 0.0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, at.x, at.y + 1.0, at.z, 10, 0.2, 0.3, 0.2, 0.01);
        level.playSound(null, at.x, at.y, at.z, net.zensalio.ModRegistry.FLOOR_BREAK.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.5f);
    }

    private static final Map<java.util.UUID, Integer> REFUSED = new java.util.HashMap<>();

    private static void setHolder(Part part, java.util.UUID id) {
        // Skips rewriting the saved state when the holder hasn't changed, since found() calls this
        // on every successful search.
        if (id.equals(holder(part))) return;
        HOLDER.put(part, id);
        HauntState.setNumber("part." + part.id + ".holder_hi", id.getMostSignificantBits());
        HauntState.setNumber("part." + part.id + ".holder_lo", id.getLeastSignificantBits());
    }

    /**
     * These maps are static and would outlive a server in the same process. The holder is reloaded
     * from saved state on first use.
     */
    public static void serverStarted() {
        HOLDER.clear();
        MISSING.clear();
        REFUSED.clear();
    }

    /**
     * Every tick, parts are pulled out of any open container's slots and given back to the
     * player. Every 600 ticks, each carried part is looked for; missing twice in a row (and
     * not with an offline holder), it is reset and its return handler runs.
     */
    public static void tick(MinecraftServer server, int now) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only a menu other than the player's own inventory can hold outside slots.
            if (p.containerMenu != p.inventoryMenu) {
                for (net.minecraft.world.inventory.Slot slot : p.containerMenu.slots) {
                    // Any slot that isn't the player's own inventory counts.
                    if (slot.container == p.getInventory()) continue;
                    net.minecraft.world.item.ItemStack there = slot.getItem();
                    if (!(there.getItem() instanceof ReactorPartItem)) continue;
                    // The stack is copied before the slot is emptied so the moved part doesn't
                    // share state with whatever the slot held.
                    net.minecraft.world.item.ItemStack back = there.copy();
                    slot.set(net.minecraft.world.item.ItemStack.EMPTY);
                    p.getInventory().placeItemBackInInventory(back, net.minecraft.util.Prediction.SERVER_ONLY);
                    refuse(p);
                }
            }
        }
        // The search runs once every 600 ticks. A part is reset only after two misses in a row, so
        // at least 600 ticks pass between the first miss and the reset.
        if (now % 600 != 0) return;
        for (Part part : Part.values()) {
            if (state(part) != CARRIED || !BACK.containsKey(part)) continue;
            if (found(server, part)) {
                MISSING.remove(part);
                continue;
            }
            // A holder who is offline may still have it with them; wait for them.
            java.util.UUID holder = holder(part);
            // This skips without counting a miss and leaves the earlier count as it was.
            if (holder != null && server.getPlayerList().getPlayer(holder) == null) continue;
            int m = MISSING.merge(part, 1, Integer::sum);
            if (m >= 2) {
                MISSING.remove(part);
                HauntState.setNumber(part.stateKey(), IN_PLACE);
                // Writing token 0 makes every stamped copy stop counting as real.
                HauntState.setNumber(part.tokenKey(), 0L);
                BACK.get(part).accept(server);
            }
        }
    }

    /**
     * Whether the live part exists somewhere: on a player's cursor, in a player's inventory,
     * or as a living item entity in any level.
     */
    private static boolean found(MinecraftServer server, Part part) {
        // Open containers aren't searched. Each tick, parts are pulled out of any container a
        // player has open.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (real(p.containerMenu.getCarried(), part)) {
                setHolder(part, p.getUUID());
                return true;
            }
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                if (real(p.getInventory().getItem(i), part)) {
                    setHolder(part, p.getUUID());
                    return true;
                }
            }
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (net.minecraft.world.entity.item.ItemEntity e : level.getEntities(net.minecraft.world.entity.EntityTypes.ITEM,
                    e -> real(e.getItem(), part))) {
                // Removed entities may still be returned, so only a living one counts.
                if (e.isAlive()) return true;
            }
        }
        return false;
    }
}
