/*
 * Each HUD frame, reads the player's brood stage and whether the brood fit effect is active, then
 * eases two static values toward them. Those values persist across calls and across players. The
 * method then draws a full-screen vein texture and, while the stage is above zero, a small gauge
 * to the right of the hotbar. The vein texture's strength comes from the fit level or the last ten
 * stages.
 */
package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.HostBrood;

/**
 * Shows the host-brood stage as a pulsing flesh gauge beside the hotbar, and
 * overlays a vein vignette during a brood fit and in the last stages.
 */
public final class BroodHud {
    private BroodHud() {}

    private static final Identifier VEINS = ZensaLio.id("textures/misc/brood_vignette.png");
    private static float shown;
    private static float fit;

    public static void extract(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player, float dt, float partial) {
        int b = HostBrood.stage(player);
        boolean inFit = player.hasEffect((Holder) ModRegistry.BROOD_FIT.getHolder().orElseThrow());
        // This is exponential easing with its step capped at 1. For example, with dt 0.1 and stage
        // 50 from 0, shown becomes 0.5 * 0.2 = 0.1.
        shown += (b / 100.0F - shown) * Math.min(1.0F, dt * 2.0F);
        // Fit fades in four times faster than it fades out.
        fit += ((inFit ? 1.0F : 0.0F) - fit) * Math.min(1.0F, dt * (inFit ? 6.0F : 1.5F));
        // Only shown is snapped to zero here, so a lingering fit value keeps decaying on later
        // calls.
        if (b <= 0 && shown < 0.003F && fit < 0.003F) {
            shown = 0.0F;
            return;
        }

        int w = g.guiWidth();
        int h = g.guiHeight();
        float t = player.tickCount + partial;
        // The positive half of a sine raised to the sixth power gives short, sharp beats, which
        // quicken as shown grows.
        float beat = (float) Math.pow(Math.max(0.0F, Mth.sin(t * (0.20F + 0.15F * shown))), 6.0D);
        // This rises from 0 at stage 90 to 1 at stage 100.
        float late = Mth.clamp((b - 90) / 10.0F, 0.0F, 1.0F);
        // Fit flickers between 0.55 and 0.9, and the stronger of that and the late-stage beat
        // wins.
        float veil = Math.max(fit * (0.55F + 0.35F * (0.5F + 0.5F * Mth.sin(t * 1.9F))), late * (0.15F + 0.45F * beat));
        if (veil > 0.003F) {
            // A weaker veil enlarges the texture, up to 1.25 times, so its edges spread past the
            // screen.
            float grow = 1.0F + 0.25F * (1.0F - Math.min(1.0F, veil)) - 0.02F * beat;
            int ow = (int) (w * grow);
            int oh = (int) (h * grow);
            g.blit(RenderPipelines.GUI_TEXTURED, VEINS, (w - ow) / 2, (h - oh) / 2,
                0.0F, 0.0F, ow, oh, ow, oh, ARGB.color((int) (255.0F * Mth.clamp(veil, 0.0F, 1.0F)), 255, 255, 255));
        }

        if (b > 0) {
            int x = w / 2 + 91 + 14;
            int top = h - 23;
            int bh = 22;
            g.fill(x - 1, top - 1, x + 6, top + bh + 1, ARGB.color(210, 10, 4, 16));
            g.fill(x, top, x + 5, top + bh, ARGB.color(230, 22, 10, 34));
            // At least one pixel shows. For example, shown 0.5 fills 11 of the 22 rows.
            int fillH = Math.max(1, Math.round(bh * Math.min(1.0F, shown)));
            int glow = (int) (60.0F * beat);
            g.fill(x, top + bh - fillH, x + 5, top + bh,
                ARGB.color(255, Math.min(255, 110 + glow), 40 + glow / 3, Math.min(255, 190 + glow)));
            for (int k = 0; k < 3; k++) {
                // Three bubbles rise with staggered phases and are drawn only inside the filled
                // part.
                float sy = (t * 0.07F + k * 0.37F) % 1.0F;
                int py = top + bh - 1 - (int) (sy * (fillH - 1));
                int px = x + 1 + (int) ((Mth.sin(k * 2.3F + t * 0.05F) * 0.5F + 0.5F) * 3.0F);
                if (py >= top + bh - fillH) g.fill(px, py, px + 1, py + 1, ARGB.color(220, 240, 220, 255));
            }
            // Integer math puts the mark 16 rows above the bottom, at roughly three quarters of
            // the bar.
            int mark = top + bh - bh * 75 / 100;
            g.fill(x - 2, mark, x + 7, mark + 1, ARGB.color(220, 200, 170, 230));
        }
    }
}
