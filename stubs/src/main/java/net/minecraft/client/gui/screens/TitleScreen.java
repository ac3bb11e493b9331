// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    private String splash = "";

    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (splash != null && !splash.isEmpty()) graphics.text(net.minecraft.client.Minecraft.getInstance().font, splash, width / 2 + 90, 70, -256, true);
    }
}
