// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.fabric.api.entity.event.v1.effect;

public class ServerMobEffectEvents {
}
