package net.zensalio.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zensalio.event.FleshInfection;

/** Meat from the hive's creatures: filling, but it sickens, and it carries the flesh infection. */
public class TaintedMeatItem extends Item {
    /** Infection load each meal adds. */
    public static final int LOAD = 8;

    public TaintedMeatItem(Properties props) { super(props); }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The food and its hunger and nausea come from the consumable; only the server infects.
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (level instanceof ServerLevel) FleshInfection.add(entity, LOAD);
        return result;
    }
}
