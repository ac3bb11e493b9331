// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

/** The chance each equipment slot's stack drops on death; 8.5% unless set, above 1 a guaranteed drop. */
public record DropChances(Map<EquipmentSlot, Float> byEquipment) {
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085f;

    public DropChances() { this(new EnumMap<>(EquipmentSlot.class)); }

    public float byEquipment(EquipmentSlot slot) { return byEquipment.getOrDefault(slot, DEFAULT_EQUIPMENT_DROP_CHANCE); }
    public DropChances withEquipmentChance(EquipmentSlot slot, float chance) {
        Map<EquipmentSlot, Float> m = new EnumMap<>(EquipmentSlot.class);
        m.putAll(byEquipment);
        m.put(slot, chance);
        return new DropChances(m);
    }
}
