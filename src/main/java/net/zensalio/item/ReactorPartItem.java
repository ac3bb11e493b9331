package net.zensalio.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.zensalio.event.ReactorParts;

import org.jetbrains.annotations.Nullable;

/**
 * A reactor part. It slows whoever carries it, crumbles once it's no longer the
 * current part, and stays out of containers.
 */
public class ReactorPartItem extends Item {

    private final ReactorParts.Part part;

    public ReactorPartItem(Properties p, ReactorParts.Part part) { super(p); this.part = part; }

    public ReactorParts.Part part() { return part; }

    /** Parts can't go inside container items. */
    @Override public boolean canFitInsideContainerItems() { return false; }

    /**
     * Placing a part into a slot outside the player's own inventory is cancelled,
     * and the player is told why.
     */
    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot,
                                          ClickAction action, Player player) {
        // Only slots backed by the player's own inventory are exempt; any other container counts
        // as outside.
        if (slot.container == player.getInventory()) return false; // your own bag — the normal rules apply
        // The message is sent only on the server. Both sides return true, so the client and server
        // agree the click is cancelled.
        if (player instanceof ServerPlayer sp) ReactorParts.refuse(sp);
        return true; // cancel the click
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner,
                              @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, owner, slot);

        // creative players re-claim the part every second, or right away when it isn't current
        if (owner instanceof ServerPlayer cp) {
            // The claim runs before the crumble check below, so a creative player's part is
            // re-made current before it can crumble. Tick 7 of each second keeps this off the
            // tick-0 slowness refresh.
            if (cp.isCreative() && (owner.tickCount % 20 == 7 || !ReactorParts.current(stack, part)))
                ReactorParts.claim(stack, part, cp);
        }
        if (!ReactorParts.current(stack, part)) {
            // no longer the current part → crumble
            if (owner instanceof ServerPlayer p) {
                p.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable("message.zensalio.part_crumbles")
                        .withStyle(net.minecraft.ChatFormatting.GRAY,
                                net.minecraft.ChatFormatting.ITALIC));
                ReactorParts.crumbleFx(level, p.position());
            }
            // A count of 0 empties the stack. The return skips the slowness for a part that is
            // gone.
            stack.setCount(0);
            return;
        }

        // the front part makes its carrier bulky; every second the carrier is slowed
        if (part == ReactorParts.Part.FRONT && owner instanceof ServerPlayer p)
            net.zensalio.event.ShelterEvents.bulky(p);
        if (owner instanceof net.minecraft.world.entity.LivingEntity le && owner.tickCount % 20 == 0) {
            le.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.SLOWNESS, 45, 0, true, false, true));
            ReactorParts.carried(level, le, part);
        }
    }
}
