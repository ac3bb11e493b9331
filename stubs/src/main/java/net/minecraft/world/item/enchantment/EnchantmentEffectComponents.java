// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.Unit;

public interface EnchantmentEffectComponents {
    DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = DataComponentType.named("prevent_equipment_drop");
}
