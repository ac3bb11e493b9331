// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;

public class Hud {
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private boolean hidden;
    private net.minecraft.network.chat.Component title, subtitle;

    public BossHealthOverlay getBossOverlay() { return bossOverlay; }

    public boolean isHidden() { return hidden; }

    public void toggle() { hidden = !hidden; }
}
