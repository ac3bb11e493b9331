// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.jspecify.annotations.Nullable;

/** A gun item: its gun id, display id, magazine and chamber are kept in the stack's custom data. */
public interface IGun {
    static @Nullable IGun getIGunOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.getItem() instanceof IGun gun ? gun : null;
    }

    private static CompoundTag tag(ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(); }

    private static @Nullable Identifier id(ItemStack stack, String key) {
        String id = tag(stack).getStringOr(key, "");
        return id.isEmpty() ? null : Identifier.tryParse(id);
    }

    default @Nullable Identifier getGunId(ItemStack stack) { return id(stack, "GunId"); }
    default void setGunId(ItemStack stack, Identifier id) { CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putString("GunId", id.toString())); }
    default @Nullable Identifier getGunDisplayId(ItemStack stack) { return id(stack, "GunDisplayId"); }
    default void setGunDisplayId(ItemStack stack, Identifier id) { CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putString("GunDisplayId", id.toString())); }
    default int getCurrentAmmoCount(ItemStack stack) { return tag(stack).getIntOr("GunCurrentAmmoCount", 0); }
    default void setCurrentAmmoCount(ItemStack stack, int count) { CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putInt("GunCurrentAmmoCount", Math.max(0, count))); }
    default boolean hasBulletInBarrel(ItemStack stack) { return tag(stack).getBooleanOr("HasBulletInBarrel", false); }
    default void setBulletInBarrel(ItemStack stack, boolean bullet) { CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putBoolean("HasBulletInBarrel", bullet)); }
}
