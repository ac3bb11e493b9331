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

    public void setTitle(net.minecraft.network.chat.Component title) { this.title = title; }

    public void clearTitles() { title = null; subtitle = null; }

    /** Vanilla's title element: the title at four times the text size, centred on the screen. */
    public void extractTitle(GuiGraphicsExtractor g, Font font) {
        if (title == null) return;
        g.pose().pushMatrix();
        g.pose().translate(g.guiWidth() / 2f, g.guiHeight() / 2f);
        g.pose().scale(4.0F, 4.0F);
        g.text(font, title, -font.width(title) / 2, -10, 0xFFFFFFFF, true);
        g.pose().popMatrix();
    }
}
