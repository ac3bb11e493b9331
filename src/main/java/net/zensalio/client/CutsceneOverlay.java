/*
 * Draws a full-screen layer for as long as CutsceneClient reports a playing cutscene, reading the
 * cutscene time with the partial tick on every frame. Layers are drawn in order: a white veil, a
 * black fade, widescreen bars and, for Omni and Reclaim scripts, timed captions. Script 3 takes
 * each strength from OmniScript, scripts accepted by ReclaimScript.is take it from ReclaimScript,
 * and the rest take it from EndingScript.
 */
package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.EndingScript;
import net.zensalio.entity.OmniScript;
import net.zensalio.entity.ReclaimScript;

public class CutsceneOverlay extends Overlay {
    @Override
    public boolean isPausing() { return false; }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        Cutscene c = CutsceneClient.playing();
        if (c == null) return;
        double t = c.time(partial);
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();

        int script = c.script();
        boolean omni = script == 3;
        boolean back = ReclaimScript.is(script);

        // white veil (tinted green for Reclaim)
        float white = omni ? OmniScript.white(t)
                : back ? ReclaimScript.white(script, t)
                : EndingScript.white(t);
        // Strengths at or below 0.002 skip the fill entirely.
        if (white > 0.002F) {
            // Reclaim scripts tint the veil with a slight green cast; the others get pure white.
            graphics.fill(0, 0, w, h, back
                    ? ARGB.colorFromFloat(white, 0.85F, 1.0F, 0.88F)
                    : ARGB.colorFromFloat(white, 1.0F, 1.0F, 1.0F));
        }

        // black fade
        float black = omni ? OmniScript.black(t)
                : back ? ReclaimScript.black(script, t)
                : EndingScript.black(t, script);
        if (black > 0.002F) {
            graphics.fill(0, 0, w, h, ARGB.colorFromFloat(black, 0, 0, 0));
        }

        // widescreen bars
        float bars = omni ? OmniScript.bars(t)
                : back ? ReclaimScript.bars(script, t) : EndingScript.bars(t, script);
        // At full strength on a GUI 200 pixels high, ceil(200 × 0.115) gives a 23-pixel bar at the
        // top and the same at the bottom.
        int bh = Mth.ceil(h * 0.115F * bars);
        if (bh > 0) {
            graphics.fill(0, 0, w, bh, 0xFF000000);
            graphics.fill(0, h - bh, w, h, 0xFF000000);
        }

        if (omni) {
            words(graphics, t, w, h, bh, OmniScript.captions(c.omni()),
                    "cutscene.zensalio.omni.");
        } else if (back) {
            words(graphics, t, w, h, bh, ReclaimScript.words(script),
                    ReclaimScript.prefix(script));
        }
    }

    /** Draws the captions active at time t, fading in and out, in one of
     *  three styles. */
    private static void words(net.minecraft.client.gui.GuiGraphicsExtractor g,
                              double t, int w, int h, int bh,
                              OmniScript.Caption[] caps, String prefix) {
        net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
        for (OmniScript.Caption cap : caps) {
            if (t < cap.from() || t > cap.to()) continue;
            // Captions fade over 6 time units at each end, and the smaller factor wins: for a
            // caption spanning 100–130, at t = 103 the in-factor is 0.5 and the out-factor is 1,
            // so alpha is 0.5.
            float in = (float) Mth.clamp((t - cap.from()) / 6.0, 0, 1);
            float out = (float) Mth.clamp((cap.to() - t) / 6.0, 0, 1);
            float a = Math.min(in, out);
            if (a <= 0.02F) continue;
            String key = prefix + cap.key();
            switch (cap.style()) {
                case 0 -> { // captions in the lower bar
                    net.minecraft.network.chat.Component line =
                            net.minecraft.network.chat.Component.translatable(key);
                    java.util.List<net.minecraft.util.FormattedCharSequence> rows =
                            font.split(line, Math.max(120, w - 40));
                    // Only the first two wrapped rows are drawn, and the rest are dropped.
                    int n = Math.min(2, rows.size());
                    int band = Math.max(bh, 20);
                    // Centers n rows of 9 pixels with 1-pixel gaps in the band, never closer than
                    // 2 pixels to its top: with h 200, bh 23 and n 2, y is 177 + 2 = 179.
                    int y = h - band + Math.max(2, (band - 9 * n - (n - 1)) / 2);
                    int k = (int) (255 * a);
                    int col = ARGB.color(k, 215, 210, 230);
                    // Shifts the text by one pixel whenever floor(t × 7) is a multiple of 23.
                    int jitter = (int) (t * 7) % 23 == 0 ? 1 : 0;
                    for (int i = 0; i < n; i++) {
                        net.minecraft.util.FormattedCharSequence row = rows.get(i);
                        g.centeredText(font, row, w / 2 + jitter, y + i * 10, col);
                    }
                }
                case 1 -> { // a terminal typing itself into the top-left
                    // The translation receives the locked ring count and the number 5 as its
                    // arguments.
                    String full = net.minecraft.network.chat.Component.translatable(key,
                            net.zensalio.entity.OmniScript.ringsLocked(t),
                            5).getString();
                    // Types 1.6 characters per time unit, clamped to the full text.
                    int shown = Mth.clamp((int) ((t - cap.from()) * 1.6), 0, full.length());
                    String typed = full.substring(0, shown)
                            + (((int) (t / 4) % 2 == 0 && shown < full.length() + 6) ? "_" : "");
                    // Vertically centers the line in a top band of at least 16 pixels, but never
                    // above y 4.
                    int y = Math.max(4, (Math.max(bh, 16) - 9) / 2);
                    int k = (int) (235 * a);
                    // When floor(t × 3) is a multiple of 37, the line's alpha is halved for that
                    // moment.
                    boolean flick = (int) (t * 3) % 37 == 0;
                    g.text(font, typed, 10, y,
                            ARGB.color(flick ? k / 2 : k, 120, 235, 255), false);
                    String tag = "SENTINEL // OMNI";
                    g.text(font, tag, w - 10 - font.width(tag), y,
                            ARGB.color((int) (150 * a), 120, 235, 255), false);
                }
                default -> { // a blinking warning, centered, in red
                    net.minecraft.network.chat.Component line =
                            net.minecraft.network.chat.Component.translatable(key);
                    // Blinks in 3-unit halves, dimmed to 35% when off, and stays steady for the
                    // last 14 units.
                    boolean on = ((int) (t / 3) % 2 == 0) || t > cap.to() - 14;
                    int k = (int) (255 * a * (on ? 1 : 0.35F));
                    g.pose().pushMatrix();
                    // The origin moves to 30 pixels above screen center, so the fills below are in
                    // scaled local coordinates around it.
                    g.pose().translate(w / 2f, h / 2f - 30f);
                    // Scale starts at 2.4 and decays toward 2 with time constant 4: after 4 units
                    // it is about 2.15.
                    float sc = 2f + 0.4f * (float) Math.exp(-(t - cap.from()) / 4.0);
                    g.pose().scale(sc, sc);
                    // dark red box with a red rule above and below
                    int tw = font.width(line);
                    // The box extends 6 pixels past the text on each side; the two 1-pixel rules
                    // mark its top and bottom edges.
                    g.fill(-tw / 2 - 6, -4, tw / 2 + 6, 12, ARGB.color(k / 3, 60, 0, 0));
                    g.fill(-tw / 2 - 6, -4, tw / 2 + 6, -3, ARGB.color(k, 255, 60, 60));
                    g.fill(-tw / 2 - 6, 11, tw / 2 + 6, 12, ARGB.color(k, 255, 60, 60));
                    g.centeredText(font, line, 0, 0, ARGB.color(k, 255, 70, 70));
                    g.pose().popMatrix();
                }
            }
        }
    }

}
