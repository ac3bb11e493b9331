// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Reads the enchantments (a map of enchantment to level) the stacks carry. */
public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    private static Map<Holder<Enchantment>, Integer> enchantments(ItemStack stack) {
        Map<Holder<Enchantment>, Integer> map = stack.get(DataComponents.ENCHANTMENTS);
        return map == null ? Map.of() : map;
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return enchantments(stack).getOrDefault(enchantment, 0);
    }

    /** The highest level of the enchantment on anything the entity wears or holds. */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) {
        int level = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) level = Math.max(level, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        return level;
    }

    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        return enchantments(stack).keySet().stream().anyMatch(e -> e.value().effects().contains(effect));
    }
}
