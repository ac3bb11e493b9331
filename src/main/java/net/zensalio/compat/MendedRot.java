package net.zensalio.compat;

import com.tacz.guns.api.item.IGun;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.event.EndingEvents;
import net.zensalio.event.OmniReclaim;

/**
 * Rot for the mended guns. Once the ending is spent, mended guns gather rot
 * ticks while outside the blight, change their display through the rot
 * stages and jam when dead. Rot is counted from stored game time and settled
 * when a stack is looked at, rather than ticked.
 */
public final class MendedRot {
    private MendedRot() {}

    // custom-data key holding the accumulated rot ticks
    static final String KEY = "ZensaLioRot";
    // game time the rot was last caught up to
    static final String AT = "ZensaLioRotAt";
    private static final String SPENT_AT = "mended.spent_at";

    /** Rot ticks at which a mended gun is dead. */
    public static final int DEAD = 12000;
    /** Number of rot stages; the last one is dead. */
    public static final int STAGES = 4;
    private static final int EVERY = 20;

    // tick of the last jam per player, kept apart for each logical side
    private static final Map<UUID, Integer> JAM_CLIENT = new HashMap<>();
    private static final Map<UUID, Integer> JAM_SERVER = new HashMap<>();

    static final int NOTHING = 0;
    static final int ROTTED = 1;
    static final int STARTED = 2;
    static final int DIED = 3;

    // Cancels shooting and reloading a dead mended gun on either logical
    // side and plays the jam.
    static void register() {
        com.tacz.guns.api.event.common.GunShootEvent.CALLBACK.register(e -> {
            if (e.getShooter() instanceof Player p && jam(p, e.getGunItemStack(), e.getLogicalSide().isClient()))
                e.setCanceled(true);
        });
        com.tacz.guns.api.event.common.GunReloadEvent.CALLBACK.register(e -> {
            if (e.getEntity() instanceof Player p && jam(p, e.getGunItemStack(), e.getLogicalSide().isClient()))
                e.setCanceled(true);
        });
        // periodic sweep over players' items and the items near them
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(MendedRot::tick);
    }

    public static boolean mended(ItemStack s) {
        if (s == null || s.isEmpty()) return false;
        IGun g = IGun.getIGunOrNull(s);
        if (g == null) return false;
        Identifier id = g.getGunId(s);
        // this mod's guns whose path starts with mended_
        return id != null && "zensalio".equals(id.getNamespace())
                && id.getPath().startsWith("mended_");
    }

    public static int rot(ItemStack s) {
        var d = s.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data or no key reads as 0.
        return d == null ? 0 : d.copyTag().getIntOr(KEY, 0);
    }

    static void setRot(ItemStack s, int ticks) {
        // This overwrites the rot and leaves AT untouched.
        CustomData.update(DataComponents.CUSTOM_DATA, s, t -> t.putInt(KEY, ticks));
    }

    public static int stage(int rot) {
        if (rot >= DEAD) return STAGES;
        // Example with DEAD 12000: rot 2999 gives 0, 3000 gives 1, 6000 gives 2, and 11999 gives
        // 3. Only rot at or above DEAD reaches STAGES.
        return Math.min(STAGES - 1, rot * STAGES / DEAD);
    }

    public static boolean dead(ItemStack s) {
        return mended(s) && rot(s) >= DEAD;
    }

    // reads the shown stage back from the _rot<k> / _dead suffix of the
    // display id
    static int shown(IGun g, ItemStack s) {
        Identifier d = g.getGunDisplayId(s);
        String p = d == null ? "" : d.getPath();
        if (p.endsWith("_dead_display")) return STAGES;
        // Only k from 1 to STAGES-1 are checked. Any other path reads as stage 0.
        for (int k = 1; k < STAGES; k++) if (p.endsWith("_rot" + k + "_display")) return k;
        return 0;
    }

    // stage 0 leaves the display alone; 1..STAGES-1 pick a _rot<k> display,
    // STAGES the _dead one
    static void look(IGun g, ItemStack s, int stage) {
        Identifier gun = g.getGunId(s);
        if (gun == null || stage <= 0) return;
        // The display id is the gun's path plus the stage suffix, in this mod's namespace.
        g.setGunDisplayId(s, ZensaLio.id(
                gun.getPath() + (stage >= STAGES ? "_dead" : "_rot" + stage) + "_display"));
    }

    /** When the rot started counting: the finale's end if it is over,
     *  otherwise the game time first recorded after the ending, which is
     *  stored so later reads agree. */
    static long spentAt(MinecraftServer server) {
        if (net.zensalio.event.OmniFinale.over())
            return net.zensalio.event.OmniFinale.overAt();
        Long at = net.zensalio.event.HauntState.getNumber(SPENT_AT);
        if (at == null) {
            // Overworld game time is stored so every later call returns the same start.
            at = server.overworld().getGameTime();
            net.zensalio.event.HauntState.setNumber(SPENT_AT, at);
        }
        return at;
    }

    /** Settle one mended stack for the time since it was last caught up;
     *  rot only grows when off is set. Updates the display and returns what
     *  changed: NOTHING, ROTTED, STARTED or DIED. */
    static int catchUp(ItemStack s, long now, long since, boolean off, boolean held) {
        var d = s.get(DataComponents.CUSTOM_DATA);
        CompoundTag t = d == null ? new CompoundTag() : d.copyTag();

        int r = t.getIntOr(KEY, 0);
        // never count from before the rot started
        long at = Math.max(t.getLongOr(AT, since), since);
        long dt = Math.max(0, now - at);

        // The sum is done in long and capped at DEAD, so a large gap cannot overflow the int. For
        // example, r 11000 plus dt 5000 stores 12000.
        int nr = off ? (int) Math.min(DEAD, (long) r + dt) : r;
        // The tag is written when the rot changed, when at least 200 ticks passed, or when AT is
        // missing. So while rot is held in the blight, AT still moves forward at least every 200
        // ticks, and a later catch-up counts at most 199 of those ticks.
        if (nr != r || dt >= EVERY * 10 || !t.contains(AT)) {
            final int fr = nr;
            CustomData.update(DataComponents.CUSTOM_DATA, s, tag -> {
                tag.putInt(KEY, fr);
                tag.putLong(AT, now);
            });
        }

        IGun g = IGun.getIGunOrNull(s);
        int want = stage(nr);
        int shown = shown(g, s);
        // The display only moves forward. A stack whose rot was lowered keeps its later look.
        if (want <= shown) return NOTHING;

        // while held, a single-step change waits; death and jumps of two or
        // more stages show at once
        if (held && want < STAGES && want - shown < 2) return NOTHING;

        look(g, s, want);
        // A gun still showing stage 0 reports STARTED even if it jumps several stages, unless it
        // dies.
        return want >= STAGES ? DIED : shown == 0 ? STARTED : ROTTED;
    }

    /** Settle a stack directly if it is a mended gun, otherwise the stacks in
     *  its container or bundle contents, up to two levels deep. Returns the
     *  worst result. */
    static int deep(ItemStack s, long now, long since, boolean off, boolean held, int depth) {
        if (mended(s)) return catchUp(s, now, since, off, held);
        // The mended check comes first, so a gun is settled at any depth reached. Containers are
        // opened only at depth 0 to 2.
        if (depth > 2 || s.isEmpty()) return NOTHING;
        int worst = NOTHING;

        ItemContainerContents box = s.get(DataComponents.CONTAINER);
        if (box != null) {
            // copied to a list so the settled stacks can be compared with a
            // fresh copy of the contents
            List<ItemStack> in = box.itemCopies().toList();
            int w = NOTHING;
            // The contents are copies. catchUp changes these copies, and the parent sees nothing
            // until the set below. Contents are never treated as held.
            for (ItemStack i : in) w = Math.max(w, deep(i, now, since, off, false, depth + 1));
            // written back only if something changed
            if (touched(box.itemCopies().toList(), in))
                s.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(in));
            worst = Math.max(worst, w);
        }
        BundleContents bundle = s.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            List<ItemStack> in = bundle.itemCopies().toList();
            int w = NOTHING;
            for (ItemStack i : in) w = Math.max(w, deep(i, now, since, off, false, depth + 1));
            if (touched(bundle.itemCopies().toList(), in))
                s.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(
                        in.stream().filter(st -> !st.isEmpty())
                                .map(ItemStackTemplate::fromNonEmptyStack).toList()));
            worst = Math.max(worst, w);
        }
        return worst;
    }

    // whether any stack of after differs from the one at the same index in before
    private static boolean touched(List<ItemStack> before, List<ItemStack> after) {
        // A list after longer than before also counts as changed.
        for (int i = 0; i < after.size(); i++)
            if (i >= before.size() || !ItemStack.matches(before.get(i), after.get(i))) return true;
        return false;
    }

    /**
     * This stores the last open container id per player, or -1 for the own inventory.
     */
    private static final java.util.Map<UUID, Integer> MENU = new java.util.HashMap<>();

    private static void tick(MinecraftServer server) {
        if (!EndingEvents.spent()) return;
        int tc = server.getTickCount();
        // looked up only once something needs it
        long since = -1L;
        // entities already settled this tick, so one near several players is
        // handled once
        java.util.Set<Integer> seen = null;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.isAlive() || p.isSpectator()) continue;
            ServerLevel level = p.level();
            // a container screen opened since the last tick is settled at once
            boolean opened = p.containerMenu != p.inventoryMenu
                    && !Integer.valueOf(p.containerMenu.containerId).equals(MENU.get(p.getUUID()));
            MENU.put(p.getUUID(), p.containerMenu == p.inventoryMenu ? -1 : p.containerMenu.containerId);
            // each player is checked once every EVERY ticks, or when a screen opens
            if (tc % EVERY != 9 && !opened) continue;
            // spentAt may record and store a time, so it is only called once some player is
            // actually swept.
            if (since < 0) since = spentAt(server);
            long now = level.getGameTime();
            // The player's position decides rot for the inventory, the cursor, the ender chest and
            // an open screen.
            boolean off = !OmniReclaim.inBlight(level, p.position());

            // This also runs on the tick a screen opens, outside the regular cadence.
            if (p.containerMenu != p.inventoryMenu) container(p, now, since, off);
            // everything below runs on the regular cadence only
            if (tc % EVERY != 9) continue;
            Inventory inv = p.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                // Only the selected slot counts as held.
                if (!s.isEmpty()) tell(p, s, deep(s, now, since, off, i == inv.getSelectedSlot(), 0));
            }
            // the stack held on the cursor
            ItemStack carried = p.containerMenu.getCarried();
            if (!carried.isEmpty()) tell(p, carried, deep(carried, now, since, off, false, 0));

            // the ender chest settles without announcing
            net.minecraft.world.inventory.PlayerEnderChestContainer ender = p.getEnderChestInventory();
            int ew = NOTHING;
            for (int i = 0; i < ender.getContainerSize(); i++) {
                ItemStack s = ender.getItem(i);
                if (!s.isEmpty()) ew = Math.max(ew, deep(s, now, since, off, false, 0));
            }
            // The chest is marked changed only when some stack in it was settled.
            if (ew != NOTHING) ender.setChanged();

            // loose items and item frames within 48 blocks, each rotting by
            // its own position
            if (seen == null) seen = new java.util.HashSet<>();
            var box = p.getBoundingBox().inflate(48.0);
            for (ItemEntity ie : level.getEntitiesOfClass(ItemEntity.class, box))
                if (seen.add(ie.getId())) {
                    // The copy is settled and handed back through setItem only if it changed, so
                    // the entity sees the new stack.
                    ItemStack s = ie.getItem().copy();
                    int w = deep(s, now, since, !OmniReclaim.inBlight(level, ie.position()), false, 0);
                    if (!ItemStack.matches(s, ie.getItem())) ie.setItem(s);
                    sound(level, ie.position(), w);
                }
            for (ItemFrame f : level.getEntitiesOfClass(ItemFrame.class, box))
                if (seen.add(f.getId())) {
                    ItemStack s = f.getItem().copy();
                    int w = deep(s, now, since, !OmniReclaim.inBlight(level, f.position()), false, 0);
                    if (!ItemStack.matches(s, f.getItem())) f.setItem(s, false);
                    sound(level, f.position(), w);
                }
        }
    }

    /** Settles the slots of an open screen that are not the player's own
     *  inventory. */
    private static void container(ServerPlayer p, long now, long since, boolean off) {
        int worst = NOTHING;
        for (Slot slot : p.containerMenu.slots) {
            // Slots of the player's own inventory are left to the regular sweep.
            if (slot.container == p.getInventory() || !slot.hasItem()) continue;
            // The live slot stack is settled in place, so setChanged and broadcastChanges are what
            // send it out.
            int w = deep(slot.getItem(), now, since, off, false, 0);
            if (w != NOTHING) {
                slot.setChanged();
                worst = Math.max(worst, w);
            }
        }
        if (worst != NOTHING) {
            p.containerMenu.broadcastChanges();
            sound(p.level(), p.position(), worst);
        }
    }

    private static void tell(ServerPlayer p, ItemStack s, int what) {
        // NOTHING plays no sound and sends no message.
        if (what == NOTHING) return;
        sound(p.level(), p.position(), what);
        // the overlay message only for a gun itself, not for a stack holding one
        if (what == DIED && mended(s))
            p.sendOverlayMessage(Component.translatable("message.zensalio.mended_dead", s.getHoverName())
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        else if (what == STARTED && mended(s))
            p.sendOverlayMessage(Component.translatable("message.zensalio.mended_rotting", s.getHoverName())
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
    }

    private static void sound(ServerLevel level, Vec3 at, int what) {
        // A death plays louder than the other rot steps. The pitch varies between 0.9 and 1.1.
        if (what == DIED)
            level.playSound(null, at.x, at.y + 1, at.z, ModRegistry.MENDED_DIES.get(),
                    SoundSource.PLAYERS, 1.0F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        else if (what != NOTHING)
            level.playSound(null, at.x, at.y + 1, at.z, ModRegistry.MENDED_ROT.get(),
                    SoundSource.PLAYERS, 0.7F, 0.9F + level.getRandom().nextFloat() * 0.2F);
    }

    // True for a dead gun, whose shot or reload is then blocked. The jam
    // plays at most once per 5 ticks per player and side.
    private static boolean jam(Player p, ItemStack s, boolean client) {
        if (!dead(s)) return false;
        Map<UUID, Integer> last = client ? JAM_CLIENT : JAM_SERVER;
        Integer was = last.get(p.getUUID());
        // Within 5 ticks of the last jam the shot is still blocked, just without sound or
        // particles. A tickCount below the stored one, as after a reset, counts as stale.
        if (was != null && p.tickCount >= was && p.tickCount - was < 5) return true;
        last.put(p.getUUID(), p.tickCount);

        float pitch = 0.85F + p.getRandom().nextFloat() * 0.3F;
        if (client) {
            // local sound only on the client
            p.level().playLocalSound(p.getX(), p.getEyeY(), p.getZ(),
                    ModRegistry.MENDED_JAM.get(), SoundSource.PLAYERS, 1.0F, pitch, false);
            // a small puff of dust and blood just in front of the eyes
            Vec3 at = p.getEyePosition().add(p.getLookAngle().scale(0.8)).add(0, -0.3, 0);
            for (int i = 0; i < 5; i++) {
                double vx = (p.getRandom().nextDouble() - 0.5) * 0.06;
                double vz = (p.getRandom().nextDouble() - 0.5) * 0.06;
                p.level().addParticle(
                        i % 2 == 0 ? new DustParticleOptions(0x4A2A14, 0.9F) : ModRegistry.BLOOD_DROP.get(),
                        at.x, at.y, at.z, vx, 0.02, vz);
            }
        } else if (p.level() instanceof ServerLevel level) {
            level.playSound(null, p.getX(), p.getEyeY(), p.getZ(),
                    ModRegistry.MENDED_JAM.get(), SoundSource.PLAYERS, 1.0F, pitch);
        }
        return true;
    }

    /** Adds the rot line to a mended gun's tooltip: dead, or the percentage
     *  rotted so far. */
    public static void tooltip(ItemStack s, java.util.List<Component> lines) {
        if (!mended(s)) return;
        int r = rot(s);
        if (r <= 0) return;
        if (r >= DEAD)
            lines.add(Component.translatable("tooltip.zensalio.mended_dead")
                    .withStyle(ChatFormatting.DARK_RED));
        else
            lines.add(Component.translatable("tooltip.zensalio.mended_rotting", r * 100 / DEAD)
                    .withStyle(ChatFormatting.GOLD));
    }

    // Test handle: set the rot to the given ticks and catch up, announcing the
    // result to the player.
    public static void testRot(ServerPlayer p, ItemStack s, int ticks) {
        if (!mended(s)) return;
        long now = p.level().getGameTime();
        // Rot is set one tick short and AT one tick back, so catchUp adds exactly one tick and the
        // change is announced. For example, ticks 12000 goes from 11999 to 12000 and dies, while
        // ticks 0 ends at 1.
        setRot(s, Math.max(0, ticks - 1));
        CustomData.update(DataComponents.CUSTOM_DATA, s, t -> t.putLong(AT, now - 1));
        tell(p, s, catchUp(s, now, 0L, true, false));
    }

    // Test handle: backdate a stack by ago ticks, walk it through deep() and
    // report what it did.
    public static int testCatchUp(ServerLevel level, ItemStack s, long ago, boolean off) {
        long now = level.getGameTime();
        CustomData.update(DataComponents.CUSTOM_DATA, s, t -> t.putLong(AT, now - ago));
        // With since 0 the backdated AT is used as written, so rot grows by ago when off is set.
        return deep(s, now, 0L, off, false, 0);
    }
}
