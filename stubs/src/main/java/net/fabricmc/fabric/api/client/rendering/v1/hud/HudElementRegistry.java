// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.Identifier;

/** The HUD elements in drawing order; of vanilla's own elements only the title draws in the stand-in. */
public final class HudElementRegistry {
    private static final List<Identifier> ORDER = new ArrayList<>(VanillaHudElements.ALL);
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Identifier id : VanillaHudElements.ALL) ELEMENTS.put(id, (g, d) -> { });
        ELEMENTS.put(VanillaHudElements.TITLE_AND_SUBTITLE, (g, d) -> net.minecraft.client.Minecraft.getInstance().gui.hud.extractTitle(g,
                net.minecraft.client.Minecraft.getInstance().font));
    }

    private HudElementRegistry() {
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        int at = ORDER.indexOf(after);
        ORDER.add(at < 0 ? ORDER.size() : at + 1, id);
        ELEMENTS.put(id, element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        ELEMENTS.put(id, replacer.apply(ELEMENTS.get(id)));
    }

    /** The elements by id, in drawing order. */
    public static Map<Identifier, HudElement> elements() {
        Map<Identifier, HudElement> out = new LinkedHashMap<>();
        for (Identifier id : ORDER) out.put(id, ELEMENTS.get(id));
        return out;
    }
}
