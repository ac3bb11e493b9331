// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

/** The slots an item's attribute modifier counts in. */
public enum EquipmentSlotGroup {
    MAINHAND, FEET, LEGS, CHEST, HEAD, BODY;

    public boolean test(EquipmentSlot slot) { return name().equals(slot.name()); }
    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) { return valueOf(slot.name()); }
}
