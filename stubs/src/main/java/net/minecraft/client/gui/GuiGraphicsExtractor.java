// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/** Records each thing drawn on the screen with its kind and screen bounds. */
public class GuiGraphicsExtractor {
    public record Drawn(String kind, String what, int x0, int y0, int x1, int y1) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width, height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    /**
     * Nothing is drawn: the corners go through the current pose, and min and max order them into
     * screen bounds, so swapped corners give the same entry; color and shadow are not kept.
     */
    private void record(String kind, String what, int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        drawn.add(new Drawn(kind, what, (int) Math.min(a.x, b.x), (int) Math.min(a.y, b.y), (int) Math.max(a.x, b.x), (int) Math.max(a.y, b.y)));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) { record("fill", Integer.toHexString(color), x0, y0, x1, y1); }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) { record("gradient", Integer.toHexString(top), x0, y0, x1, y1); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH, int color) {
        record("blit", String.valueOf(texture), x, y, x + w, y + h);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int uw, int vh, int texW, int texH, int color) {
        record("blit", String.valueOf(texture), x, y, x + w, y + h);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) record("text", text, x, y, x + font.width(text), y + font.lineHeight);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color, true); }

    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) { centeredText(font, Font.plain(text), x, y, color); }

    /**
     * Scissor calls do nothing here, so later entries are not clipped to the rectangle as real
     * drawing would be.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }
}
