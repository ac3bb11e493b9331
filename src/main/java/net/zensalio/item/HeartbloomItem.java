/*
 * When eaten, this item acts on the server. It removes poison, wither and bleeding, sets health to
 * full, and bone-meals random blocks around the eater, with a heartbeat sound and petals.
 */
package net.zensalio.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;

public class HeartbloomItem extends Item {
    public HeartbloomItem(Properties props) { super(props); }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!(level instanceof ServerLevel sl)) return result;
        entity.removeEffect(MobEffects.POISON);
        entity.removeEffect(MobEffects.WITHER);
        // orElseThrow throws if the bleeding effect holder is not bound.
        entity.removeEffect(ModRegistry.BLEEDING.getHolder().orElseThrow());
        // Health is set straight to the maximum rather than raised by a fixed amount.
        entity.setHealth(entity.getMaxHealth());
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(), ModRegistry.GARDEN_HEART_BEAT.get(), SoundSource.PLAYERS, 1.0f, 1.1f);
        sl.sendParticles(ModRegistry.PETAL.get(), entity.getX(), entity.getY() + 1.0, entity.getZ(), 30, 0.6, 0.6, 0.6, 0.05);
        // Growth pulse — about a third of the nearby blocks get a bone-meal boost.
        BlockPos c = entity.blockPosition();
        // The box is 7 by 3 by 7, which is 147 positions, so about 49 get a try. betweenClosed
        // reuses one mutable position, hence immutable() before handing it on. A fresh bone meal
        // stack per call keeps growCrop's shrink away from the eater's items.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-3, -1, -3), c.offset(3, 1, 3))) {
            if (sl.getRandom().nextInt(3) == 0) BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), sl, p.immutable());
        }
        return result;
    }
}
