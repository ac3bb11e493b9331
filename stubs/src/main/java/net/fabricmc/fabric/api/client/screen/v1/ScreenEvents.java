// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, ls -> (c, s, w, h) -> {
        for (AfterInit l : ls) l.afterInit(c, s, w, h);
    });
    private static final Map<Screen, Event<BeforeExtract>> BEFORE = new WeakHashMap<>();
    private static final Map<Screen, Event<AfterExtract>> AFTER = new WeakHashMap<>();

    private ScreenEvents() {
    }

    /**
     * A null screen is accepted here as a WeakHashMap key, while Fabric rejects it with a
     * NullPointerException.
     */
    public static Event<BeforeExtract> beforeExtract(Screen screen) {
        return BEFORE.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(BeforeExtract.class, ls -> (sc, g, x, y, t) -> {
            for (BeforeExtract l : ls) l.beforeExtract(sc, g, x, y, t);
        }));
    }

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return AFTER.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterExtract.class, ls -> (sc, g, x, y, t) -> {
            for (AfterExtract l : ls) l.afterExtract(sc, g, x, y, t);
        }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeExtract {
        void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
