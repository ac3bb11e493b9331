package net.zensalio.client;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import net.zensalio.ZensaLio;

import org.joml.Matrix3x2fStack;

/** Keeps over-long vanilla screen text inside the window - the boss bars' names and the
 *  title/subtitle overlay. Each method is handed the vanilla renderer and runs it under a scale
 *  that fits the text, or passes straight through when it already fits. */
public final class TitleFit {

    /** Designed title scale. */
    private static final float SIZE = 0.6f;

    /**
     * Gap in GUI pixels kept at each side, so the usable width is the GUI width minus 20.
     */
    private static final float MARGIN = 10f;

    private static Field titleField, subtitleField;
    private static boolean looked;

    private static Field eventsField; // BossHealthOverlay.events
    private static boolean lookedBoss;

    private TitleFit() {}

    /** The boss-bars renderer under a text scale that keeps the longest name inside the window. */
    public static void boss(GuiGraphicsExtractor g, DeltaTracker delta, BiConsumer<GuiGraphicsExtractor, DeltaTracker> vanilla) {
        Minecraft mc = Minecraft.getInstance();
        float need = widestBoss(mc);
        float room = g.guiWidth() - 2 * MARGIN;
        if (need <= room) {
            vanilla.accept(g, delta);
            return;
        }
        int gs = Math.max(1, mc.getWindow().getGuiScale());
        float k = room / need;
        // Example: need 400, room 300, gui scale 3 gives k 0.75, n = floor(2.25) = 2, k = 0.667.
        // The 1e-4 keeps an exact multiple from flooring one step low through float error.
        int n = (int) Math.floor(k * gs + 1e-4f); // snap down to whole physical pixels
        // When n is 0 (k below one physical pixel step) the exact unsnapped fit is kept.
        if (n >= 1) k = n / (float) gs;
        // Boss names centre on the window: scale about its midline.
        float cx = g.guiWidth() / 2f;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // Translate, scale, translate back: scales about the vertical midline while leaving y
        // untouched.
        pose.translate(cx, 0);
        pose.scale(k, k);
        pose.translate(-cx, 0);
        // The finally pops the matrix even if the vanilla renderer throws, so the scale never
        // leaks into later HUD drawing.
        try {
            vanilla.accept(g, delta);
        } finally {
            pose.popMatrix();
        }
    }

    /** The widest live boss bar's name, in GUI pixels, read from the {@code events} map of
     *  {@link net.minecraft.client.gui.components.BossHealthOverlay} (logged once if that field
     *  can't be reached, in which case the bars simply aren't fitted). */
    private static float widestBoss(Minecraft mc) {
        if (!lookedBoss) {
            // Set before the lookup so a failure is neither retried nor logged again.
            lookedBoss = true;
            try {
                Field f = BossHealthOverlay.class.getDeclaredField("events");
                open(f);
                // Probe read: an unreachable field fails here, once, rather than on every frame.
                f.get(mc.gui.hud.getBossOverlay());
                eventsField = f;
            } catch (Throwable t) {
                eventsField = null;
                ZensaLio.LOGGER.warn("Static Hollow: boss bars can't be fitted to the screen ({})", t.toString());
            }
        }
        // A width of 0 always fits, so boss() then draws unscaled.
        if (eventsField == null || mc.gui == null) return 0;
        try {
            float w = 0f;
            if (eventsField.get(mc.gui.hud.getBossOverlay()) instanceof Map<?, ?> events) {
                for (Object e : events.values()) {
                    if (e instanceof BossEvent b) w = Math.max(w, mc.font.width(b.getName()));
                }
            }
            return w;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** The title/subtitle renderer under a scale that keeps both texts inside the window; passes
     *  straight through when no title is up or when no scaling down is needed. */
    public static void extract(GuiGraphicsExtractor g, DeltaTracker delta, BiConsumer<GuiGraphicsExtractor, DeltaTracker> vanilla) {
        Minecraft mc = Minecraft.getInstance();
        look();
        float k;
        if (titleField != null) {
            Component title = get(titleField, mc);
            if (title == null) { // nothing to draw, nothing to fit
                vanilla.accept(g, delta);
                return;
            }
            k = scale(mc, title, get(subtitleField, mc), g.guiWidth());
        } else {
            // The 0.6 snaps to the nearest half-pixel step, e.g. gui scale 2 gives 0.5 and gui
            // scale 3 gives 0.667, with no fitting to the text.
            k = whole(0.6f, Math.max(1, mc.getWindow().getGuiScale()), false); // fields unreachable: only shrink
        }
        // A scale of 1 or more, within float slack, draws unscaled.
        if (k >= 0.999f) {
            vanilla.accept(g, delta);
            return;
        }
        // Vanilla centres the title on the window, so scale about its midpoint.
        float cx = g.guiWidth() / 2f;
        float cy = g.guiHeight() / 2f;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, cy);
        pose.scale(k, k);
        pose.translate(-cx, -cy);
        try {
            vanilla.accept(g, delta);
        } finally {
            pose.popMatrix();
        }
    }

    /** One title/subtitle scale: {@link #SIZE}, pixel-aligned, shrunk further when the title (drawn
     *  at 4x) or subtitle (2x) would spill past the margins. */
    static float scale(Minecraft mc, Component title, Component subtitle, int width) {
        int gs = Math.max(1, mc.getWindow().getGuiScale());
        float k = whole(SIZE, gs, false);
        float need = mc.font.width(title) * 4f;
        if (subtitle != null) need = Math.max(need, mc.font.width(subtitle) * 2f);
        float room = width - 2 * MARGIN;
        // An empty title and subtitle measure 0; they skip the division and keep the designed
        // scale.
        if (need > 0 && need * k > room) {
            float fit = room / need;
            float q = whole(fit, gs, true);
            // Example: width 320, gui scale 2, title 200 wide: need 800, k 0.5 overshoots 300, fit
            // 0.375, snapped down to 0.25.
            k = q > 0 ? q : fit; // fall back to the exact fit when no aligned step is small enough
        }
        return k;
    }

    /** Snaps a scale to a half-pixel grid of physical pixels, rounding down or to nearest (at least
     *  one step); returns 0 when rounding down leaves nothing. */
    private static float whole(float k, int gs, boolean down) {
        // Steps are 1/(2*gs): at gui scale 2 the allowed scales are 0.25, 0.5, 0.75 and so on.
        float px = 2f * k * gs;
        // Rounding down floors with 1e-4 slack; rounding to nearest never goes below one step.
        int n = down ? (int) Math.floor(px + 1e-4f) : Math.max(1, Math.round(px));
        return n < 1 ? 0 : n / (2f * gs);
    }

    private static void look() {
        if (looked) return;
        looked = true;
        try {
            titleField = Hud.class.getDeclaredField("title");
            subtitleField = Hud.class.getDeclaredField("subtitle");
            open(titleField);
            open(subtitleField);
            Hud hud = Minecraft.getInstance().gui.hud; // probe now rather than mid-frame
            titleField.get(hud);
            subtitleField.get(hud);
        } catch (Throwable t) {
            titleField = null;
            subtitleField = null;
            ZensaLio.LOGGER.warn("Static Hollow: titles can't be fitted to the screen, only made smaller ({})",
                    t.toString());
        }
    }

    /**
     * Null when the field or GUI is missing, the value isn't a Component or the read fails; a null
     * title then draws unscaled.
     */
    private static Component get(Field f, Minecraft mc) {
        if (f == null || mc.gui == null) return null;
        try {
            return f.get(mc.gui.hud) instanceof Component c ? c : null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field open(Field f) {
        try {
            f.setAccessible(true);
        } catch (RuntimeException ignored) {
            // tolerated: the probe read afterwards fails if the field is truly unreachable
        }
        return f;
    }
}
