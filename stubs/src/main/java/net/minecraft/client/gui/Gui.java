// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Overlay overlay;
    private Screen screen;

    public Overlay overlay() { return overlay; }

    public void setOverlay(Overlay overlay) { this.overlay = overlay; }

    public Screen screen() { return screen; }

    public void setScreen(Screen screen) { this.screen = screen; }
}
