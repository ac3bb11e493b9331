/*
 * When use of this consumable finishes, it cures the consumer's FleshInfection on the server and
 * marks the cure with a heartbeat sound, wisps and petals.
 */
package net.zensalio.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

public class BloomSerumItem extends Item {
    public BloomSerumItem(Properties props) { super(props); }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.finishUsingItem(stack, level, entity);
        // The client only gets the base result, so the cure and effects run once, on the server.
        if (!(level instanceof ServerLevel sl)) return result;
        FleshInfection.cure(entity);
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(), ModRegistry.GARDEN_HEART_BEAT.get(), SoundSource.PLAYERS, 0.8f, 1.4f);
        for (int i = 0; i < 3; i++) {
            // Wisp bursts appear at 20, 50 and 80 percent of the entity's height.
            double h = entity.getBbHeight() * (0.2 + 0.3 * i);
            sl.sendParticles(ModRegistry.GARDEN_WISP.get(), entity.getX(), entity.getY() + h, entity.getZ(), 8, 0.3, 0.15, 0.3, 0.02);
        }
        sl.sendParticles(ModRegistry.PETAL.get(), entity.getX(), entity.getY() + 1.0, entity.getZ(), 14, 0.5, 0.5, 0.5, 0.04);
        return result;
    }
}
