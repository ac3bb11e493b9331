package net.zensalio.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Rage glow of the Butcher's Garb: the head piece stores the tick it was last lit in its custom data,
 * and {@link #heat} turns the time since then into a glow strength.
 */
public final class ButcherRage {
    /**
     * Custom-data key that holds the tick at which the mask was last lit.
     */
    private static final String KEY = "ShRage";
    /** Ticks the glow lasts after being lit. */
    public static final int BURN = 90;
    private static final int FADE = 35;

    private ButcherRage() {
    }

    /** Stamps the time on the wearer's head piece if it belongs to the Butcher's Garb, at most once every 6 ticks. Anything else is left untouched. */
    public static void ignite(LivingEntity wearer, long now) {
        ItemStack mask = wearer.getItemBySlot(EquipmentSlot.HEAD);
        if (!(mask.getItem() instanceof HollowArmorItem armour) || armour.set() != ArmorSet.BUTCHERS_GARB) {
            return;
        }
        // Skipping relights within 6 ticks keeps the stack's data from being rewritten more than
        // once per 6 ticks.
        if (now - lastLit(mask) < 6L) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, mask, tag -> tag.putLong(KEY, now));
    }

    public static long lastLit(ItemStack mask) {
        CustomData data = mask.get(DataComponents.CUSTOM_DATA);
        if (data == null || data.isEmpty()) {
            // Half of Long.MIN_VALUE stands for "never lit". Halving keeps now minus it from
            // overflowing, so ignite passes the throttle and heat reads 0.
            return Long.MIN_VALUE / 2;
        }
        CompoundTag tag = data.copyTag();
        return tag.getLongOr(KEY, Long.MIN_VALUE / 2);
    }

    /** Heat at the given time: flares in fast, holds, and cools to nothing across the last {@value #FADE} ticks of the burn. */
    public static float heat(ItemStack mask, float now) {
        float age = now - lastLit(mask);
        if (age < 0f || age >= BURN) {
            // A stamp slightly ahead of the given time still reads as full heat.
            return (age < 0f && age > -40f) ? 1f : 0f;
        }
        float in = Math.min(1f, age / 3f);
        // Example: at age 1.5, in is 0.5. At age 75, which is 20 past 55, out is 1 - 20/35 ≈ 0.43,
        // so heat is about 0.18.
        float out = age > BURN - FADE ? 1f - (age - (BURN - FADE)) / FADE : 1f;
        return in * out * out;
    }
}
