/*
 * A throwable item whose sound, launch speed and cooldown are set per instance. On use, the server
 * tosses a ThrownMutantPart from the held stack and plays the sound. Both sides then start the
 * cooldown and remove one item.
 */
package net.zensalio.item;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zensalio.entity.ThrownMutantPart;

public class MutantThrowItem extends Item {
    private final Supplier<SoundEvent> throwSound;
    private final float speed;
    /**
     * Cooldown length in ticks.
     */
    private final int cooldown;

    public MutantThrowItem(Properties props, Supplier<SoundEvent> throwSound, float speed, int cooldown) {
        super(props);
        this.throwSound = throwSound;
        this.speed = speed;
        this.cooldown = cooldown;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel sl) {
            // toss receives the stack before one item is consumed below.
            ThrownMutantPart.toss(sl, player, stack, speed);
            // Pitch varies at random from 0.9 to 1.1.
            sl.playSound(null, player.getX(), player.getY(), player.getZ(), throwSound.get(), SoundSource.PLAYERS, 0.8f, 0.9f + sl.getRandom().nextFloat() * 0.2f);
        }
        player.getCooldowns().addCooldown(stack, cooldown);
        // The cooldown and the consume run on both sides, not only on the server.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
