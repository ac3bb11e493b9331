// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: it records the packets sent; titles and subtitles go to the player's console too. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        if (player.console == null) return;
        if (packet instanceof ClientboundSetTitleTextPacket t) player.console.accept("[title] " + t.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket t) player.console.accept("[subtitle] " + t.text().getString());
    }
}
