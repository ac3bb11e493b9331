package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.GreatBloom;
import net.zensalio.event.ArmorPowers;
import net.zensalio.event.BloomEvents;

/**
 * Screen effects of the Bloom acting on the player, driven by proximity and the nearest
 * bloom's current mode/phase, all client-side.
 */
public final class BloomHud {
    private BloomHud() {}

    private static final Identifier VEINS = ZensaLio.id("textures/misc/bloom_vignette.png");
    private static final Identifier MAW = ZensaLio.id("textures/misc/bloom_maw_flash.png");

    // Smoothed amounts so every effect eases in and out instead of snapping.
    private static float green;
    private static float red;
    private static float violet;
    private static float jaws;
    private static float inside;
    /** Time left on the maw flash. */
    private static float flash;
    /** Countdown to the next ambient maw flash inside the Bloom dimension. */
    private static float nextFlash = 40.0f;
    /** Our own nearest-bloom search, memoised to one scan per client tick (extract() runs per frame). */
    private static int seenTick = -1;
    private static GreatBloom nearest;
    /**
     * Distance from the player to that bloom's mouth. 1e9 means none was found.
     */
    private static double nearestDist = 1.0e9;

    /** Find (and cache per client tick) the nearest Great Bloom. */
    private static void look(LocalPlayer player) {
        // This tick's result is reused unless the cached bloom has been removed since, which
        // forces a fresh scan within the same tick.
        if (seenTick == player.tickCount && (nearest == null || !nearest.isRemoved())) return;
        seenTick = player.tickCount;
        nearest = null; nearestDist = 1.0e9;
        // Only blooms inside a box reaching 260 blocks from the player's block are considered.
        // Distance is measured to each bloom's mouth, not its entity position.
        for (GreatBloom b : player.level().getEntitiesOfClass(GreatBloom.class, new AABB(player.blockPosition()).inflate(260))) {
            double d = b.mouth().distanceTo(player.position());
            if (d < nearestDist) { nearestDist = d; nearest = b; }
        }
    }

    /**
     * Phases 1 to 3 count as attacking for the red overlay, the charge flash and the shake.
     */
    private static boolean mad(GreatBloom b) {
        int p = b.phase();
        return p == 1 || p == 2 || p == 3;
    }

    public static void extract(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player, float dt, float partial) {
        boolean bloom = player.level().dimension() == BloomEvents.BLOOM;
        look(player);
        GreatBloom b = nearest;
        boolean held = player.getVehicle() instanceof BloomTendril;
        boolean warded = ArmorPowers.wardsFlies(player);
        float age = player.tickCount + partial;
        int w = g.guiWidth(), h = g.guiHeight();

        // --- The vein vignette: strong inside the Bloom dimension, a sliver near a mode-1 bloom ---
        // Wards fade it out quickly.
        if (bloom && !warded) inside = Math.min(1f, inside + dt / 45f); else inside = Math.max(0f, inside - dt / 4f);
        // Linear falloff from the mouth: 1 at 0 blocks, 0 at 50. At 25 blocks near is 0.5, giving
        // a target of 0.225 outside the dimension.
        float near = (b != null && b.mode() == 1)
            ? Mth.clamp(1f - (float) nearestDist / 50f, 0f, 1f) : 0f;
        // Inside the dimension the target climbs from 0.55 to 0.9 as inside fills.
        float target = warded ? 0f : bloom ? (0.55f + 0.35f * inside) : 0.45f * near;
        // The min caps the step at 1, so a long frame lands on the target instead of overshooting.
        // Wards use the faster rate.
        green += (target - green) * Math.min(1f, dt * (warded ? 4f : 1.5f));
        // Tie the vignette to the Bloom's own heartbeat (when there is one).
        float beat = (b != null) ? GreatBloom.heartbeat(b.tickCount + partial) : 0f;
        if (green > 0.005f) {
            float a = Mth.clamp(green * (0.75f + 0.25f * beat), 0f, 1f);
            int alpha = (int) (255f * a);
            // Scale the texture slightly past the window so the veins reach in from every edge.
            float grow = 1.0f + 0.25f * (1.0f - Math.min(1f, green * 1.3f));
            int ow = (int) (w * grow), oh = (int) (h * grow);
            int x = (w - ow) / 2, y = (h - oh) / 2;
            g.blit(RenderPipelines.GUI_TEXTURED, VEINS, x, y, 0.0f, 0.0f, ow, oh, ow, oh, ARGB.color(alpha, 255, 255, 255));
        }

        // --- Mutant stalking: a violet border that grows as a mode-2 bloom gets closer -------------
        float mutTarget = (b != null && b.mode() == 2 && b.phase() != 20
            && !bloom) ? 0.6f * Mth.clamp(1f - (float) nearestDist / (160f * Math.min(1.6f, b.growth())), 0f, 1f) : 0f;
        violet += (mutTarget - violet) * Math.min(1f, dt * 1.5f);
        if (violet > 0.005f) {
            float k = violet * (0.7f + 0.3f * beat);
            int edge = (int) (Math.min(w, h) * 0.22f * k);
            // Four nested bands, so the colour is densest at the screen edge.
            for (int i = 0; i < 4; i++) {
                // Bands are 4/4, 3/4, 2/4 and 1/4 of the edge width in the same colour. The
                // outermost strip therefore stacks four layers and the innermost only one.
                int e = edge * (4 - i) / 4;
                int c = ARGB.color((int) (60 * k), 110, 40, 200);
                g.fill(0, 0, w, e, c);
                g.fill(0, h - e, w, h, c);
                g.fill(0, e, e, h - e, c);
                g.fill(w - e, e, w, h - e, c);
            }
        }

        // --- Panic (the red): held by a tendril, or a nearby bloom in an attack phase -------------
        boolean mad = b != null && mad(b) && nearestDist < 250;
        // A held player gets a steady 0.85. An attacking bloom pulses between 0.25 and 0.70 with
        // madBeat.
        float redTarget = held ? 0.85f : (mad ? (0.25f + 0.45f * madBeat(b, partial)) : 0f);
        red += (redTarget - red) * Math.min(1f, dt * (held ? 5f : 8f));
        if (red > 0.005f) {
            int edge = (int) (Math.min(w, h) * 0.18f * red);
            int deep = ARGB.color((int) (230 * red), 60, 4, 8);
            g.fill(0, 0, w, edge, deep);
            g.fill(0, h - edge, w, h, deep);
            g.fill(0, edge, edge, h - edge, deep);
            g.fill(w - edge, edge, w, h - edge, deep);
            // A full-screen tint is laid over the border.
            g.fill(0, 0, w, h, ARGB.color((int) (70 * red), 140, 10, 16));
        }

        // --- The teeth: only when YOU are the thing on the tendril --------------------------------
        // A dark aperture that closes as the held player is pulled toward the mouth.
        float jawTarget = (held && b != null) ? Mth.clamp(1f - (float) ((nearestDist - 2.0) / (14.0 * Math.min(2.5f, b.size()) + 4.0)), 0f, 1f) : 0f;
        jaws += (jawTarget - jaws) * Math.min(1f, dt * 6f);
        if (jaws > 0.01f) teeth(g, w, h, jaws, age);
        // --- The maw flash: at random intervals inside the Bloom dimension, and at the start of a
        // nearby bloom's charge phase.
        if (bloom && !warded) {
            nextFlash -= dt;
            // The next ambient flash comes 35 to 105 dt units later.
            if (nextFlash <= 0) { nextFlash = 35f + player.getRandom().nextFloat() * 70f; flash = 0.14f; }
        }
        // mad already implies b is non-null. This re-arms every frame while phaseTime in phase 1
        // is below 2, so the flash holds through that window.
        if (mad && b.phase() == 1 && b.phaseTime(partial) < 2.0f) flash = 0.20f;
        if (flash > 0) {
            flash -= dt;
            // Alpha stays at the full 0.42 while flash is above 0.14, so the 0.20 charge flash
            // holds briefly. It then fades linearly to 0.
            float a = Mth.clamp(flash / 0.14f, 0f, 1f) * 0.42f;
            // A centred square of the larger window side covers the window without stretching the
            // texture.
            int s = Math.max(w, h);
            g.blit(RenderPipelines.GUI_TEXTURED, MAW, (w - s) / 2, (h - s) / 2, 0.0f, 0.0f, s, s, s, s,
                ARGB.color((int) (255 * a), 255, 255, 255));
        }
    }

    /** The attack clock (its pulses quicken the longer the attack runs) as a 0..1 pulse. */
    private static float madBeat(GreatBloom b, float partial) {
        // Later attack phases start further along the clock: phase 2 as if 20 in, phase 3 as if
        // 200.
        float t = b.phaseTime(partial) + (b.phase() == 2 ? 20f : b.phase() == 3 ? 200f : 0f);
        // The period shrinks from 17 at t=0 to its floor of 5 at t=168, so phase 3 always pulses
        // every 5.
        float period = Math.max(5.0f, 17f - t / 14f);
        float ph = (t % period) / period;
        // The pulse is 1 at the start of each period and decays to under 0.001 by its end.
        return (float) Math.exp(-ph * 7f);
    }

    /** A dark aperture that closes around the centre, with rotating rings of teeth at its rim.
     *  {@code k} ramps 0 -> 1 as it closes. Built from filled quads. */
    private static void teeth(GuiGraphicsExtractor g, int w, int h, float k, float age) {
        float cx = w / 2f, cy = h / 2f;
        // Half the window diagonal plus 8, so at k=0 the hole clears the corners.
        float maxR = (float) Math.sqrt(cx * cx + cy * cy) + 8f;
        float close = 1f - 0.96f * FxDraw.smooth(k);                   // almost shut at k = 1
        float r = maxR * close * (1.0f + 0.04f * Mth.sin(age * 0.9f)); // tiny living tremor
        int dark = ARGB.color(255, 22, 2, 6);
        // Each pair of scanlines outside the aperture gets two dark spans (left + right of the hole).
        for (int y = 0; y < h; y += 2) {
            float dy = (y + 1) - cy;                  // span midline
            // Squared half-width of the hole on this row pair. Zero or less means the rows lie
            // wholly outside the circle.
            float half = r*r - dy*dy;
            if (half <= 0) {
                g.fill(0, y, w, y + 2, dark);                   // closed here: dark across both rows
            } else {
                int hw = (int) Math.sqrt(half);
                // Clamped so neither span reaches past the window edges.
                g.fill(0, y, Math.max(0, (int) cx - hw), y + 2, dark);
                g.fill(Math.min(w, (int) cx + hw), y, w, y + 2, dark);
            }
        }
        // Three counter-rotating rings of curved teeth pointing inward from the rim.
        for (int ring = 0; ring < 3; ring++) {
            // Rings sit at 1.0, 1.22 and 1.44 times the rim radius, with 22, 19 and 16 teeth, and
            // alternate spin direction.
            float rr = r * (1.0f + ring * 0.22f);
            int n = 22 - ring * 3;
            float spin = (ring % 2 == 0 ? 1f : -1f) * age * 0.02f + ring * 0.4f;
            // Teeth never drop below 6 pixels, and they lengthen as k closes.
            float len = Math.max(6f, r * (0.28f - ring * 0.05f) + 10f * k);
            for (int i = 0; i < n; i++) {
                float a = i * 6.2831855f / n + spin;
                float ca = Mth.cos(a);
                float sa = Mth.sin(a);
                int steps = 9;
                // Each tooth is nine squares stepping inward from the ring. It bends sideways by f
                // squared and tapers toward the tip. The first two squares (f below 0.15) take the
                // darker root colour.
                for (int s = 0; s < steps; s++) {
                    float f = (float) s / steps;
                    float px = cx + ca * (rr - len * f);
                    float py = cy + sa * (rr - len * f);
                    px += -sa * len * 0.12f * f * f;
                    py += ca * len * 0.12f * f * f;
                    int half = Math.max(1, (int) (len * 0.16f * (1f - f)));
                    int c = f < 0.15f ? ARGB.color(255, 120, 26, 34)
                        : ARGB.color(255, 228 - (int) (30f * f), 218 - (int) (40f * f), 190 - (int) (60f * f));
                    g.fill((int) px - half, (int) py - half, (int) px + half, (int) py + half, c);
                }
            }
        }
    }

    public static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        // This reads the nearest bloom cached by the last extract() scan and does not search
        // again.
        return mc.player != null && (nearest != null
            || mc.player.getVehicle() instanceof BloomTendril
            || mc.player.level().dimension() == BloomEvents.BLOOM
            || LaunchFx.active() || MutantFx.active() || RayGunClient.active());
    }

    /**
     * Camera shake amount, summed from:
     * - a faint constant tremor inside the Bloom dimension (unless warded),
     * - the launch, mutant and ray-gun effects,
     * - being held by a tendril,
     * - the nearest bloom's attack, its mode-1 phase-5 tremor, and its close presence.
     */
    public static float shake(Vec3 cam, float partial) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Each source below adds to the total, and nothing here clamps it.
        if (player == null) return 0.0f;
        float a = (player.level().dimension() == BloomEvents.BLOOM
            && !ArmorPowers.wardsFlies(player)) ? 0.050f : 0.0f;
        a += LaunchFx.shake(cam, partial);
        a += MutantFx.shake(cam, partial);
        a += RayGunClient.shake(cam, partial);
        if (player.getVehicle() instanceof BloomTendril) a += 1.4f + 0.8f * jaws;
        GreatBloom b = nearest;
        // A bloom removed since the last scan contributes nothing.
        if (b == null || b.isRemoved()) return a;
        // Falloffs are measured from the camera, not the player: 260 blocks for the attack thump,
        // 100 for the phase-5 tremor, and under 30 for the quiver.
        double d = b.mouth().distanceTo(cam);
        // An attacking bloom thumps with its beat, falling off with distance.
        if (mad(b)) {
            float fall = Mth.clamp(1f - (float) d / 260f, 0f, 1f);
            a += (0.5f + 1.2f * madBeat(b, partial)) * fall;
        }
        // A deep, wavering tremor in mode 1 / phase 5, fading with distance.
        if (b.mode() == 1 && b.phase() == 5) {
            float fall = Mth.clamp(1f - (float) d / 100f, 0f, 1f);
            a += 2.2f * fall * (0.6f + 0.4f * Mth.sin(b.phaseTime(partial) * 0.7f));
        }
        // A slight quiver whenever a mode-1 bloom is close.
        if (b.mode() == 1 && d < 30.0) a += 0.06f;
        return a;
    }
}
