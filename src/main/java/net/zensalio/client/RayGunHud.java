package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.GreatBloom;
import net.zensalio.item.RayGunItem;

/**
 * The Hollow Ray-Gun HUD: a scanline viewfinder tube with static flecks
 * and a stacked glowing rim, a slowly rotating crosshair, and live
 * readings (range + status). In omni mode the palette cycles through the
 * rainbow and a bloom-in-sight warning (with a too-close distance) is
 * shown. While not aiming, a small cooldown bar is drawn under the
 * crosshair.
 */
public final class RayGunHud {
    private RayGunHud() {
    }

    private static final int[] GREEN = {0x42, 0xFF, 0x75};
    private static final int[] DARK = {0x21, 0xA6, 0x3B};

    /**
     * Runs every frame. When no ray gun is being used, it draws only the cooldown bar and returns
     * before any tube, crosshair or readout is drawn.
     */
    public static void extract(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player, float dt, float partial) {
        int w = g.guiWidth();
        int h = g.guiHeight();
        RayGunClient.screen(g, w, h, partial);
        ItemStack using = player.isUsingItem() ? player.getUseItem() : ItemStack.EMPTY;
        int cx = w / 2;
        int cy = h / 2;

        if (!(using.getItem() instanceof RayGunItem gun)) {
            // not aiming: a small centered bar draining out while the held gun cools down
            ItemStack held = RayGunItem.isRayGun(player.getMainHandItem()) ? player.getMainHandItem()
                    : RayGunItem.isRayGun(player.getOffhandItem()) ? player.getOffhandItem() : ItemStack.EMPTY;
            if (!held.isEmpty() && player.getCooldowns().isOnCooldown(held)) {
                // left is the fraction of the cooldown still remaining. The filled width is bw *
                // (1 - left), so with left 0.25 the bar fills 45 of its 60 px.
                float left = player.getCooldowns().getCooldownPercent(held, partial);
                int bw = 60;
                g.fill(cx - bw / 2, cy + 14, cx + bw / 2, cy + 16, ARGB.color(120, 10, 30, 20));
                g.fill(cx - bw / 2, cy + 14, cx - bw / 2 + (int) (bw * (1 - left)), cy + 16,
                        ARGB.color(190, GREEN[0], GREEN[1], GREEN[2]));
            }
            return;
        }
        boolean omni = gun.omni();

        // clock-driven: derived from ticks + partial, not a per-frame accumulator
        float time = (player.tickCount + partial) / 20f;
        // This counts from the start of the current use, so the zoom-in replays every time the
        // player starts aiming.
        float elapsed = (player.getTicksUsingItem() + partial) / 20f;
        // omni = holographic: the whole palette drifts along the rainbow
        int[] green = GREEN;
        int[] dark = DARK;
        if (omni) {
            // time-deterministic hue so the whole overlay is ONE colour
            float hue = time * 0.12f % 1.0f;
            int rgb = Mth.hsvToRgb(hue, 0.7f, 1.0f);
            green = new int[]{(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255};
            // Each dark channel is half the bright one, so the tube stays dimmer than the lines
            // drawn over it.
            dark = new int[]{green[0] / 2, green[1] / 2, green[2] / 2};
        }

        // zoom-in: quadratic ease for the width, then a delayed quadratic
        // ease for the height
        float scanIn = Math.min(elapsed * 1.5f * (elapsed * 1.5f), 1f);
        float seeIn = Mth.clamp(elapsed * 1.5f - 1f, 0f, 1f);
        seeIn *= seeIn;

        // ── 1. CRT TUBE ────────────────────────────────────────────
        int vw = (int) (w * 0.45f * scanIn);
        // With a minimum of 1, the band loop still draws one 2px row while the width opens, so the
        // tube starts as a flat line.
        int vh = Math.max(1, (int) (h * 0.45f * seeIn));
        // At elapsed 0, vw is 0. Skipping here avoids zero-width fills and the fleck placement
        // maths.
        if (vw > 0) {
            int x0 = cx - vw;
            int x1 = cx + vw;
            int y0 = cy - vh;
            int y1 = cy + vh;
            // 2px horizontal bands at constant alpha; the signal modulates
            // the colour brightness (slow band + fast ripple)
            for (int y = y0; y < y1; y += 2) {
                // f comes from the full screen height, so the band pattern stays fixed to screen
                // position as the tube grows.
                float f = 1f - (float) y / (float) h;
                float slow = Mth.sin(20f * f + time * 0.5f);
                float fast = Mth.sin(80f * f + time * 3f);
                // luma stays in 1..2 and only brightens where slow exceeds fast. Channels are
                // clamped to 255 below.
                float luma = 1f + Math.max(slow - fast, 0f) / 2f;
                g.fill(x0, y, x1, Math.min(y + 2, y1),
                        ARGB.color(64, Math.min(255, (int) (dark[0] * luma)),
                                Math.min(255, (int) (dark[1] * luma)),
                                Math.min(255, (int) (dark[2] * luma))));
            }
            // sparse static flecks (~4/frame, faint: speck not noise)
            int frame = (int) (time * 20);
            for (int i = 0; i < 4; i++) {
                float t = i * 17.7f + frame * 3.1f;
                int fy = y0 + (int) (FxDraw.hash(t) * (y1 - y0));
                int len = (int) ((0.2f + 0.8f * FxDraw.hash(frame * 1.7f + i * 5.3f)) * vw);
                // len is at most vw, so the span 2*vw - len keeps every fleck inside the tube.
                int fx = x0 + (int) (FxDraw.hash(frame * 2.3f + i * 9.1f) * (2 * vw - len));
                g.fill(fx, fy, fx + len, fy + 1, ARGB.color(40, green[0], green[1], green[2]));
            }
            // brighter glass rim: a few stacked edges
            int[] rim = {255, 140, 90, 60, 36};
            for (int k = 0; k < rim.length; k++) {
                int col = ARGB.color(rim[k], green[0], green[1], green[2]);
                // Offsets run 0, 1, 2, 3 and then 5 for the faintest edge, leaving a gap at 4.
                int o = k == rim.length - 1 ? 5 : k;
                g.fill(x0 - o - 1, y0 - o - 1, x1 + o + 1, y0 - o, col);
                g.fill(x0 - o - 1, y1 + o, x1 + o + 1, y1 + o + 1, col);
                // The side edges span only y0-o..y1+o, so they don't overdraw the corners of the
                // top and bottom edges.
                g.fill(x0 - o - 1, y0 - o, x0 - o, y1 + o, col);
                g.fill(x1 + o, y0 - o, x1 + o + 1, y1 + o, col);
            }
        }

        // ── 2. CROSSHAIR, slowly rotating over time ─────────────────
        g.pose().pushMatrix();
        // The half-pixel offset puts the rotation pivot on the centre pixel rather than its
        // corner.
        g.pose().translate(cx + 0.5f, cy + 0.5f);
        // At 0.2 rad per second, one full turn takes about 31 s.
        g.pose().rotate(0.2f * time);
        // The minimum sizes keep the arms and the centre gap visible on small screens.
        int arm = Math.max(6, (int) (h * 0.03f));
        int gap = Math.max(2, (int) (h * 0.012f));
        int glowCol = ARGB.color(90, green[0], green[1], green[2]);
        int coreCol = ARGB.color(255, green[0], green[1], green[2]);
        // glow halo behind each shaft
        g.fill(-arm - 1, -1, -gap + 1, 2, glowCol);
        g.fill(gap - 1, -1, arm + 1, 2, glowCol);
        g.fill(-1, -arm - 1, 2, -gap + 1, glowCol);
        g.fill(-1, gap - 1, 2, arm + 1, glowCol);
        // core shafts
        g.fill(-arm, 0, -gap, 1, coreCol);
        g.fill(gap, 0, arm, 1, coreCol);
        g.fill(0, -arm, 1, -gap, coreCol);
        g.fill(0, gap, 1, arm, coreCol);
        g.pose().popMatrix();

        // readouts only once the tube has opened almost fully
        if (seeIn < 0.95f) {
            return;
        }

        // ── 3. LIVE READINGS ───────────────────────────────────────
        Font font = mc.font;
        // Only BLOCK hits count as a target within 300 blocks. Any other hit type reads as no
        // target.
        HitResult hit = player.pick(300, partial, false);
        boolean hasHit = hit.getType() == HitResult.Type.BLOCK;
        // The text is anchored inside the tube's lower-left corner, so it moves with vw and vh.
        int tx = cx - vw + 6;
        int ty = cy + vh - 30;
        int col = ARGB.color(230, green[0], green[1], green[2]);
        String distStr = hasHit
                ? String.valueOf((int) Math.round(hit.getLocation().distanceTo(player.getEyePosition()))) : "---";
        g.text(font, Component.translatable("hud.zensalio.ray_gun.range", distStr), tx, ty, col, false);
        // status line - colour-coded by live state
        Component status;
        int scol = col;
        // Status priority: cooldown, then the first 20 ticks of use, then no target, then ready.
        if (player.getCooldowns().isOnCooldown(using)) {
            // cooldown progress in percent
            float left = 1f - player.getCooldowns().getCooldownPercent(using, partial);
            status = Component.translatable("hud.zensalio.ray_gun.charging", (int) (left * 100));
        } else if (player.getTicksUsingItem() < 20) {
            status = Component.translatable("hud.zensalio.ray_gun.calibrating");
        } else if (!hasHit) {
            status = Component.translatable("hud.zensalio.ray_gun.no_target");
            scol = ARGB.color(230, 255, 170, 40); // amber warning
        } else {
            status = Component.translatable("hud.zensalio.ray_gun.ready");
        }
        g.text(font, status, tx, ty + 10, scol, false);

        // omni BLOOM warnings: bloom in sight, plus a blinking too-close
        // warning when within 50 blocks of the mouth
        if (omni) {
            float[] warn = bloomInSight(mc, player, hit, partial);
            if (warn != null) {
                // flash flips every 4 ticks, an 8-tick blink cycle.
                boolean flash = (player.tickCount / 4) % 2 == 0;
                g.text(font, Component.translatable("hud.zensalio.ray_gun.bloom"), tx, ty - 12,
                        ARGB.color(255, 230, 120, 255), false);
                if (warn[0] < 50.0f) {
                    g.text(font, Component.translatable("hud.zensalio.ray_gun.too_close",
                            (int) Math.ceil(50.0f - warn[0])), tx, ty - 22,
                            flash ? ARGB.color(255, 255, 90, 90) : ARGB.color(200, 255, 170, 40), false);
                }
            }
        }
    }

    /** [0]=horizontal distance from the player to the bloom's mouth rim. null = no bloom in sight. */
    private static float[] bloomInSight(Minecraft mc, LocalPlayer player, HitResult hit, float partial) {
        if (mc.level == null) return null;
        GreatBloom best = null;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof GreatBloom b && b.mode() == 2 && b.isAlive()) best = b;
        }
        if (best == null) return null;
        Vec3 c = best.position();
        float g = best.growth();
        // The mouth radius scales linearly with growth: 49.5 blocks at growth 1.
        double mouth = 49.5f * g;
        // This is negative when the player stands inside the rim radius.
        double toEye = Math.hypot(player.getX() - c.x, player.getZ() - c.z) - mouth;
        boolean targetHit = hit.getType() == HitResult.Type.BLOCK
                && Math.hypot(hit.getLocation().x - c.x, hit.getLocation().z - c.z) < 120.0 * g;
        if (!targetHit) {
            // no block hit near the bloom: still "in sight" if the view
            // ray passes over the mouth within the bloom's vertical extent
            Vec3 ee = player.getEyePosition(partial);
            Vec3 look = player.getViewVector(partial);
            double hx = look.x;
            double hz = look.z;
            double hl = Math.sqrt(hx * hx + hz * hz);
            // A near-vertical look has no usable horizontal direction, so the bloom is then not in
            // sight.
            if (hl > 0.05) {
                hx /= hl;
                hz /= hl;
                // t is the horizontal distance along the view ray to its closest approach to the
                // centre. It is clamped to the horizontal reach of a 300-block ray.
                double t = Mth.clamp((c.x - ee.x) * hx + (c.z - ee.z) * hz, 0, 300.0 * hl);
                double y = ee.y + look.y / hl * t;
                // In sight if that point lies within 1.1× the mouth radius and between 120 blocks
                // below the centre and 165 * sqrt(growth) blocks above it.
                targetHit = Math.hypot(ee.x + hx * t - c.x, ee.z + hz * t - c.z) < mouth * 1.1
                        && y < c.y + 165.0 * Math.sqrt(g) && y > c.y - 120;
            }
            if (!targetHit) return null;
        }
        return new float[]{(float) toEye};
    }
}
