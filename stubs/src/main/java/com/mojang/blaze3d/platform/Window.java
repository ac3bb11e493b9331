// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return width / guiScale; }

    public int getGuiScaledHeight() { return height / guiScale; }
}
