// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.level;

public record TicketType(String name, long timeout) {
    public static final TicketType PLAYER_SPAWN = new TicketType("player_spawn", 20L);
}
