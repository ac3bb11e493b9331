/*
 * On use, the server gives the user the BROOD_SIGHT effect for 30 seconds. It also plays a sound
 * and bursts two dust colours and blood drops at chest height. A 90-second cooldown then starts on
 * both sides.
 */
package net.zensalio.item;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;

public class BroodHeartItem extends Item {
    public static final int LASTS = 20 * 30;           // 30 seconds of the echoed sight
    public static final int COOLDOWN = 20 * 90;        // 90 seconds

    public BroodHeartItem(Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A use during cooldown passes and does not restart the cooldown.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;

        if (level instanceof ServerLevel sl) {
            // Level 0, not ambient, with visible particles and icon. orElseThrow throws if the
            // effect holder is not bound.
            player.addEffect(new MobEffectInstance(ModRegistry.BROOD_SIGHT.getHolder().orElseThrow(), LASTS, 0, false, true, true));
            sl.playSound(null, player.getX(), player.getY(), player.getZ(), ModRegistry.BROOD_HEART_USE.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
            // Roughly chest height: 60 percent of the bounding box above the feet.
            double y = player.getY() + player.getBbHeight() * 0.6;
            sl.sendParticles(new DustParticleOptions(0xC01828, 1.2f), player.getX(), y, player.getZ(), 20, 0.35, 0.4, 0.35, 0.02);
            sl.sendParticles(new DustParticleOptions(0x8AD84A, 0.9f), player.getX(), y, player.getZ(), 10, 0.3, 0.35, 0.3, 0.01);
            sl.sendParticles(ModRegistry.BLOOD_DROP.get(), player.getX(), y, player.getZ(), 6, 0.2, 0.2, 0.2, 0.02);
        }
        player.getCooldowns().addCooldown(stack, COOLDOWN);
        return InteractionResult.SUCCESS;
    }
}
