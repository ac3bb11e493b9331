/*
 * Draws the orbital railgun scope overlay each frame, driven by one static fade value. While the
 * railgun is in use the fade rises and the overlay is built from use time and a 200-block pick.
 * When it is not in use, a cooldown bar is drawn for a railgun in either hand, and the overlay
 * keeps drawing in its charged state until the fade decays below 0.01.
 */
package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.zensalio.ModRegistry;

/**
 * Orbital Railgun scope: a screen tint and scanlines while charging, a
 * closing reticle, a charge bar, the range and a status word, and the
 * cooldown bar when the railgun is held but not in use.
 */
public final class RailgunHud {

    private RailgunHud() {}

    /**
     * Scope visibility from 0 to 1, kept across frames; it also scales the alpha of every scope
     * element.
     */
    private static float shown;

    public static void extract(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer p,
                               float dt, float pt) {
        ItemStack using = p.isUsingItem() ? p.getUseItem() : ItemStack.EMPTY;
        boolean scoped = using.is(ModRegistry.ORBITAL_RAILGUN.get());
        // Eases toward 1 while scoping and toward 0 otherwise, closing dt*8 or dt*5 of the gap per
        // frame, capped at the whole gap: with dt 0.05 a scoping frame moves 40%, a leaving frame
        // 25%.
        shown += ((scoped ? 1f : 0f) - shown) * Math.min(1f, dt * (scoped ? 8f : 5f));

        int w = g.guiWidth(), h = g.guiHeight();
        int cx = w / 2, cy = h / 2;
        Font font = mc.font;

        if (!scoped) {
            // Unscoped: the cooldown bar for a held railgun.
            ItemStack held = p.getMainHandItem().is(ModRegistry.ORBITAL_RAILGUN.get())
                    ? p.getMainHandItem()
                    : p.getOffhandItem().is(ModRegistry.ORBITAL_RAILGUN.get())
                        ? p.getOffhandItem() : ItemStack.EMPTY;
            // The bar fills with the part of the cooldown already elapsed: it is 60 px wide, so
            // with 25% remaining it fills 45 px.
            if (!held.isEmpty() && p.getCooldowns().isOnCooldown(held)) {
                float left = p.getCooldowns().getCooldownPercent(held, pt);
                int bw = 60;
                g.fill(cx - bw / 2, cy + 14, cx + bw / 2, cy + 16,
                        ARGB.color(120, 10, 30, 40));
                g.fill(cx - bw / 2, cy + 14,
                        cx - bw / 2 + (int) (bw * (1f - left)), cy + 16,
                        ARGB.color(170, 60, 160, 190));
            }
            // Returns only once the fade has nearly finished, so releasing the scope still draws a
            // fading overlay.
            if (shown < 0.01f) return;
        }

        float a = shown;
        // While fading out, use time is taken as 50 ticks, so the fading overlay shows full charge
        // and the locked state.
        int used = scoped ? p.getTicksUsingItem() : 50;
        float t = used + (scoped ? pt : 0f);
        // Full charge takes 50 ticks of use; 25.5 ticks gives 0.51.
        float charge = Mth.clamp(t / 50f, 0f, 1f);
        boolean locked = charge >= 1f;

        // Screen tint and scrolling scanlines.
        g.fill(0, 0, w, h, ARGB.color((int) (26f * a), 40, 200, 230));
        // An offset of 0 to 3 that cycles with time, so the dark line on every fourth row scrolls
        // 0.6 px per tick.
        int scan = (int) ((p.tickCount + pt) * 0.6f) % 4;
        for (int y = scan; y < h; y += 4) {
            g.fill(0, y, w, y + 1, ARGB.color((int) (14f * a), 0, 0, 0));
        }

        // Warn when nothing is in range or the target is closer than 16 blocks.
        HitResult hr = p.pick(200.0D, pt, true);
        boolean hit = hr.getType() != HitResult.Type.MISS;
        double dist = hit ? hr.getLocation().distanceTo(p.position()) : -1.0D;
        boolean tooClose = !hit || dist < 16.0D;
        // Amber takes precedence; once locked the colour swaps between red and cyan every 3 ticks,
        // otherwise it stays a steady cyan.
        int hue = tooClose ? ARGB.color((int) (230f * a), 255, 170, 40)
                : locked
                    ? (p.tickCount / 3 % 2 == 0
                        ? ARGB.color((int) (240f * a), 255, 60, 60)
                        : ARGB.color((int) (240f * a), 120, 255, 255))
                    : ARGB.color((int) (210f * a), 120, 240, 255);

        // Reticle: four corner brackets closing in and spinning down as charge builds.
        float gap = Mth.lerp(charge * charge, 46f, 14f);
        // Spin grows with use time but is damped by the charge still missing, and stops when
        // locked.
        float spin = locked ? 0f : (1f - charge) * t * 0.12f;
        for (int i = 0; i < 4; i++) {
            // Brackets start at 45 degrees and sit a quarter turn apart.
            float ang = spin + i * 1.5707964f + 0.7853982f;
            int px = cx + (int) (Mth.cos(ang) * gap);
            int py = cy + (int) (Mth.sin(ang) * gap);
            // sx and sy point each 7 px arm back toward the centre axes; min/max order the fill
            // corners and +1 makes the far end inclusive.
            int sx = Mth.cos(ang) > 0 ? -1 : 1, sy = Mth.sin(ang) > 0 ? -1 : 1;
            int len = 7;
            g.fill(Math.min(px, px + sx * len), py, Math.max(px, px + sx * len) + 1, py + 1, hue);
            g.fill(px, Math.min(py, py + sy * len), px + 1, Math.max(py, py + sy * len) + 1, hue);
        }

        // Charge bar under centre.
        int bw = 80;
        g.fill(cx - bw / 2 - 1, cy + 22, cx + bw / 2 + 1, cy + 26,
                ARGB.color((int) (150f * a), 0, 20, 30));
        g.fill(cx - bw / 2, cy + 23, cx - bw / 2 + (int) (bw * charge), cy + 25, hue);

        // Range + the status word.
        String rng = hit ? String.format("%d m", (int) Math.round(dist)) : "---";
        g.centeredText(font, rng, cx, cy + 30,
                ARGB.color((int) (220f * a), 160, 230, 240));
        // Too close and no lock use translated keys; the charging text is a literal with the
        // percentage truncated.
        Component word = tooClose
                ? Component.translatable(hit ? "message.zensalio.railgun_too_close"
                    : "message.zensalio.railgun_no_lock")
                : locked
                    ? Component.translatable("message.zensalio.railgun_ready")
                    : Component.literal(String.format("CHARGING %d%%", (int) (charge * 100f)));
        g.centeredText(font, word, cx, cy - 34, hue);
    }
}
