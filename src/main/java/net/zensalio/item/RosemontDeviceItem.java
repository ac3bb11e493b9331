package net.zensalio.item;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.zensalio.ModRegistry;
import net.zensalio.event.BloomEvents;
import net.zensalio.event.DeviceEvents;
import net.zensalio.event.LaunchEvents;
import net.zensalio.event.ReactorParts;

import org.jetbrains.annotations.Nullable;

/**
 * The Rosemont device. Carried in the inventory it is handed to
 * {@link DeviceEvents#carried} every tick; in the Bloom dimension it can be
 * set down on a launch mark. Once {@link DeviceEvents#current} no longer
 * accepts the stack, it crumbles away.
 */
public class RosemontDeviceItem extends BlockItem {
    public RosemontDeviceItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Checks every tick whether the stack is still current; if not, the
     * carrier is told and the stack is emptied.
     */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, owner, slot);
        // Currency is checked before anything else, so a stack that is no longer current is never
        // handed to DeviceEvents.carried.
        if (!DeviceEvents.current(stack)) {
            // Only players get the message and the crumble effect; any other carrier loses the
            // stack silently.
            if (owner instanceof ServerPlayer player) {
                player.sendOverlayMessage(Component.translatable("message.zensalio.device_crumbles")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                ReactorParts.crumbleFx(level, player.position());
            }
            // A count of zero empties the stack wherever it sits, and the return keeps carried
            // from seeing the emptied stack.
            stack.setCount(0);
            return;
        }
        if (owner instanceof LivingEntity living) {
            DeviceEvents.carried(level, living, stack);
        }
    }

    /**
     * Outside the Bloom dimension this places the block as usual. Inside it,
     * the server tries to set the device down at the clicked position; the
     * client predicts success only when a launch mark is at or above it.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.dimension() != BloomEvents.BLOOM) return super.useOn(context);
        BlockPos clicked = context.getClickedPos();
        // This mark check only feeds the client's prediction; on the server the outcome rests on
        // LaunchEvents.setDown alone.
        boolean mark = level.getBlockState(clicked).is(ModRegistry.LAUNCH_MARK.get())
                || level.getBlockState(clicked.above()).is(ModRegistry.LAUNCH_MARK.get());
        if (level instanceof ServerLevel server && context.getPlayer() instanceof ServerPlayer player) {
            return LaunchEvents.setDown(server, clicked, player, context.getItemInHand())
                    ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
        }
        // The client cannot call setDown, so it predicts from the mark: clicking the mark itself
        // or the block just beneath it counts.
        return mark ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    /** Cannot be stored inside container items. */
    @Override
    public boolean canFitInsideContainerItems() {
        return false;
    }

    /**
     * Refuses to be moved onto slots outside the player's own inventory.
     */
    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot,
                                          ClickAction action, Player player) {
        // Any slot whose container is not the player's own inventory is refused; returning true
        // consumes the click so the device is not placed there.
        if (slot.container != player.getInventory()) {
            if (player instanceof ServerPlayer sp) ReactorParts.refuse(sp);
            return true;
        }
        // False leaves the click to the normal slot handling.
        return false;
    }
}
