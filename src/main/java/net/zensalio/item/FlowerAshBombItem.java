package net.zensalio.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zensalio.entity.ThrownAshBomb;

/** A flower ash bomb the player throws: its burst withers brood sacs, reverts flesh and burns the hive. */
public class FlowerAshBombItem extends Item {
    public static final int COOLDOWN = 20;

    public FlowerAshBombItem(Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel sl) {
            // toss copies one item from the stack, so it runs before the consume.
            ThrownAshBomb.toss(sl, player, stack);
            sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SPLASH_POTION_THROW, SoundSource.PLAYERS, 0.8f, 0.8f + sl.getRandom().nextFloat() * 0.2f);
        }
        // The cooldown and the consume apply on both sides; only the server throws.
        player.getCooldowns().addCooldown(stack, COOLDOWN);
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
