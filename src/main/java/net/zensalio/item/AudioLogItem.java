package net.zensalio.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;
import net.zensalio.event.LabEvents;

/** A recorded audio log from the Laboratory: using it plays the log, or stops it. */
public class AudioLogItem extends Item {
    /** Custom-data key that holds which log the tape carries. */
    private static final String KEY = "Log";

    public AudioLogItem(Properties props) { super(props); }

    /** An audio log carrying log number {@code log}. */
    public static ItemStack of(int log) {
        ItemStack stack = new ItemStack(ModRegistry.AUDIO_LOG.get());
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEY, log);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** The log this tape carries; a blank tape reads as the first. */
    public static int log(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : data.copyTag().getIntOr(KEY, 0);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server plays the tape; the client just swings.
        if (player instanceof ServerPlayer sp) LabEvents.playLog(sp, log(player.getItemInHand(hand)));
        return InteractionResult.SUCCESS;
    }
}
