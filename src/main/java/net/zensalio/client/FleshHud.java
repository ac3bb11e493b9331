package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;

/**
 * HUD overlay for the flesh infection and Last Breath effects: a vein vignette that grows with the infection load,
 * a load meter beside the hotbar, a heartbeat (sound plus red pulse) once the load reaches 50 or while Last Breath
 * is active, and a closing tunnel vision during Last Breath.
 */
public final class FleshHud {

    private FleshHud() {}

    private static final Identifier VEINS = ZensaLio.id("textures/misc/flesh_vignette.png");

    // smoothed presentation values, eased by frame time
    private static float shown, pulse, untilBeat = 1f, tunnel;

    public static void extract(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player, float dt, float partial) {
        MobEffectInstance inf = player.getEffect(ModRegistry.FLESH_INFECTION.getHolder().orElseThrow());
        MobEffectInstance lb = player.getEffect(ModRegistry.LAST_BREATH.getHolder().orElseThrow());
        // A missing effect reads as load 0. Otherwise the amplifier is used unscaled, so amplifier
        // 75 means load 75 and a 75% meter.
        int load = inf == null ? 0 : inf.getAmplifier();                       // infection load, read as 0..100
        // Durations of 600 ticks or more read as 0. For example, 300 ticks left gives last = 0.5
        // and 60 left gives 0.9.
        float last = lb == null ? 0f : 1f - Mth.clamp(lb.getDuration() / 600f, 0f, 1f); // 0 just started → 1 nearly spent
        // Eases toward the target by a dt-scaled fraction, capped at 1 so a long frame snaps to
        // the target instead of overshooting. At dt = 0.1 it covers 25% of the gap.
        shown += (load / 100f - shown) * Math.min(1f, dt * 2.5f);
        // the tunnel: only while Last Breath is active, closing further as its duration runs out
        tunnel += ((lb == null ? 0f : 0.25f + 0.75f * last) - tunnel) * Math.min(1f, dt * 3f);
        // Resetting untilBeat means the first beat after the effects return comes one second later
        // instead of firing at once.
        if (shown < 0.003f && tunnel < 0.003f && pulse < 0.003f) { untilBeat = 1f; return; } // nothing left to draw

        int w = g.guiWidth(), h = g.guiHeight();
        boolean turning = load >= 50;

        // ---- the heartbeat ----
        if (turning || lb != null) {
            untilBeat -= dt;
            if (untilBeat <= 0f) {
                // infected: quickens with load. dying: slows as the breath runs out.
                float period = lb != null ? 0.55f + 2.2f * last * last : Mth.lerp((load - 50) / 50f, 1.05f, 0.42f);
                untilBeat = period;
                pulse = 1f;
                float pitch = lb != null ? 0.9f - 0.2f * last : 1f;
                // Infected volume runs from 0.45 at load 50 to 0.85 at load 100.
                float vol = lb != null ? 0.9f - 0.5f * last : 0.45f + 0.4f * (load - 50) / 50f;
                mc.getSoundManager().play(SimpleSoundInstance.forUI(ModRegistry.FLESH_HEARTBEAT.get(), pitch, vol));
            }
        }
        // A pulse set to 1 fades to 0 in about 0.31 s (1 / 3.2).
        pulse = Math.max(0f, pulse - dt * 3.2f);
        float beat = pulse * pulse; // sharp onset, long decay

        // ---- the veins ----
        if (shown > 0.003f) {
            float a = Mth.clamp(0.22f + 0.62f * shown + 0.22f * beat, 0f, 1f);
            // the texture is drawn larger than the screen at low load, pushing the veins past the edges; it closes in as the load rises
            float grow = 1f + 0.38f * (1f - Math.min(1f, shown * 1.15f)) - 0.03f * beat;
            // At shown 0 the texture is 1.38 times the screen. It reaches screen size once shown
            // is about 0.87, and it shrinks a further 3% on a beat. The negative offsets keep it
            // centered.
            int ow = (int) (w * grow), oh = (int) (h * grow);
            g.blit(RenderPipelines.GUI_TEXTURED, VEINS, (w - ow) / 2, (h - oh) / 2, 0, 0, ow, oh, ow, oh, ARGB.color((int) (255f * a), 255, 255, 255));
        }
        if (turning || lb != null) { // red screen pulse on each beat
            g.fill(0, 0, w, h, ARGB.color((int) (60f * beat + 18f * shown), 150, 8, 14));
        }

        // ---- the meter on the right of the hotbar ----
        if (load > 0) {
            int x = w / 2 + 91 + 6, y0 = h - 23, meterH = 22;
            g.fill(x - 1, y0 - 1, x + 6, y0 + meterH + 1, ARGB.color(200, 20, 4, 8));   // dark thin frame
            g.fill(x, y0, x + 5, y0 + meterH, ARGB.color(220, 46, 14, 18));             // empty background
            int fill = Math.round(meterH * shown);
            int bright = turning ? (int) (40f * beat) : 0;                              // flickers with the beat from 50 on
            g.fill(x, y0 + meterH - fill, x + 5, y0 + meterH, ARGB.color(255, Math.min(255, 170 + bright), 22 + bright / 3, 30));
            g.fill(x + 1, y0 + meterH - fill, x + 2, y0 + meterH, ARGB.color(160, 255, 110, 90)); // highlight line
            // Half of the 22 px meter puts the marker 11 px above the bottom, the same height a
            // shown of 0.5 fills to.
            int mark = y0 + meterH - meterH * 50 / 100;
            g.fill(x - 2, mark, x + 7, mark + 1, ARGB.color(230, 230, 210, 190));       // the 50% marker
        }

        // ---- tunnel vision ----
        // drawn as horizontal slabs so the opening is a round arc
        if (tunnel > 0.003f) {
            float cx = w / 2f, cy = h / 2f;
            // The half-diagonal plus 4 px means a circle of this radius covers every screen
            // corner.
            float maxR = (float) Math.sqrt(cx * cx + cy * cy) + 4f;            // starts off-screen: no edges yet
            // At full tunnel the opening shrinks to 18% of maxR, then widens by 5% on each beat.
            float opening = maxR * (1f - 0.82f * FxDraw.smooth(Math.min(1f, tunnel))) * (1f + 0.05f * beat);
            int dark = ARGB.color((int) (255f * Math.min(1f, tunnel * 1.6f)), 4, 0, 2);
            for (int y = 0; y < h; y += 2) {                    // 2px bands
                // Each 2 px band is measured at its lower row.
                float dy = (y + 1) - cy;
                float half2 = opening * opening - dy * dy;
                if (half2 <= 0f) { g.fill(0, y, w, y + 2, dark); continue; } // outside the circle: fully dark
                int hw = (int) Math.sqrt(half2);
                g.fill(0, y, Math.max(0, (int) cx - hw), y + 2, dark);
                g.fill(Math.min(w, (int) cx + hw), y, w, y + 2, dark);
            }
        }
    }
}
