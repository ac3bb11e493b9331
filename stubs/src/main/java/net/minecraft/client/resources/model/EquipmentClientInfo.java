// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.resources.model;

public final class EquipmentClientInfo {
    private EquipmentClientInfo() {
    }

    public enum LayerType { HUMANOID, HUMANOID_LEGGINGS, HUMANOID_BABY, WINGS, NAUTILUS_SADDLE, NAUTILUS_BODY, HAPPY_GHAST_BODY }
}
