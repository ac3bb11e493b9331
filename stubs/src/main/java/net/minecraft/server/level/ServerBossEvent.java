// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar and the players who see it; a player's console shows it when it comes, goes or is renamed while visible. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    @Override
    public void setName(Component name) {
        if (Objects.equals(name, this.name)) return;
        super.setName(name);
        if (visible) for (ServerPlayer p : players) show(p, "");
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) show(player, "");
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) show(player, " gone");
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : List.copyOf(players)) removePlayer(p);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer p : players) show(p, visible ? "" : " gone");
    }

    private void show(ServerPlayer player, String gone) {
        if (player.console != null) player.console.accept("[boss bar] " + name.getString() + gone);
    }
}
