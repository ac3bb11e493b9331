package net.zensalio.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;

/** Red vignette pulsing with the Bleeding timer. Amplifier raises strength. */
public final class BleedingOverlay {
    private BleedingOverlay() {
    }

    private static final Identifier ID = ZensaLio.id("bleeding");
    private static final Identifier TEXTURE =
            ZensaLio.id("textures/misc/bleeding_vignette.png");

    /** Smoothed intensity so the band eases in/out rather than popping. */
    private static float shown;
    /** Wall-clock time of the last frame, for frame-rate-independent easing. */
    private static long lastNanos;

    public static void register() {
        // Drawn after the vanilla misc overlays, so the vignette sits over them.
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS, ID, BleedingOverlay::extract);
    }

    private static void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        long now = System.nanoTime();
        // The first frame gets dt 0. dt is capped at 0.1 s, so a stall doesn't jump the easing
        // straight to its target.
        float dt = lastNanos == 0L ? 0.0F : Math.min(0.1F, (now - lastNanos) / 1_000_000_000.0F);
        lastNanos = now;
        if (player == null) {
            // Reset so a new session eases in from zero.
            shown = 0.0F;
            return;
        }

        // Blood tint while the camera is under blood; only checked with shaders on.
        underBlood(graphics, mc, player, dt);

        // The other HUD effects ride this element and share its frame delta.
        SwimFx.frame(mc);
        GardenHud.extract(graphics, mc, player, dt, delta.getGameTimeDeltaPartialTick(false));
        BloomHud.extract(graphics, mc, player, dt, delta.getGameTimeDeltaPartialTick(false));
        net.zensalio.client.RailgunHud.extract(graphics, mc, player, dt,
                delta.getGameTimeDeltaPartialTick(false));
        net.zensalio.client.RayGunHud.extract(graphics, mc, player, dt,
                delta.getGameTimeDeltaPartialTick(false));
        net.zensalio.client.TapeCaptions.extract(graphics, mc, player, dt,
                delta.getGameTimeDeltaPartialTick(false));
        LaunchFx.extract(graphics, mc, player, dt, delta.getGameTimeDeltaPartialTick(false));
        net.zensalio.client.FleshHud.extract(graphics, mc, player, dt, delta.getGameTimeDeltaPartialTick(false));
        net.zensalio.client.BroodHud.extract(graphics, mc, player, dt,
                delta.getGameTimeDeltaPartialTick(false));
        FleshAmbience.frame(mc, player, dt);

        MobEffectInstance bleed = ModRegistry.BLEEDING.getHolder().map(player::getEffect).orElse(null);
        int amp = bleed == null ? 0 : bleed.getAmplifier();
        // Amplifier 0 gives 0.42, 1 gives 0.62, and 2 or more gives 0.82.
        float target = bleed == null ? 0.0F : 0.42F + 0.20F * Math.min(2, amp);
        // Eases in at rate 4/s and out at 0.9/s. The min(1, …) stops it overshooting the target on
        // a long frame.
        shown += (target - shown) * Math.min(1.0F, dt * (target > shown ? 4.0F : 0.9F));
        if (shown < 0.005F) return;

        // Pulse in step with the bleed cadence: a sharp beat at the start of each
        // cycle that decays quickly.
        float partial = delta.getGameTimeDeltaPartialTick(false);
        int every = net.zensalio.effect.BleedingEffect.pulseEvery(amp,
                net.zensalio.effect.BleedingEffect.moving(player), player.isShiftKeyDown());
        // every is a period in ticks. For example, every=20 at tick 45 with partial 0.5 gives
        // phase 5.5/20 = 0.275.
        float phase = ((player.tickCount + partial) % every) / (float) every;
        // beat is 1 at the start of a cycle and about 0.0025 by its end, so alpha swings between
        // 0.6 and 1.0 of shown.
        float beat = (float) Math.exp(-phase * 6.0F);

        float alpha = Mth.clamp(shown * (0.6F + 0.4F * beat), 0.0F, 1.0F);
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0.0F, 0.0F, w, h, w, h,
                ARGB.white(alpha));
    }

    /** Smoothed strength of the under-blood tint. */
    private static float murk;
    private static void underBlood(GuiGraphicsExtractor graphics, Minecraft mc,
                                   LocalPlayer player, float dt) {
        boolean in = false;
        // With shaders off, in stays false and murk only eases out.
        if (ShaderCompat.active()) {
            // Test the camera's eye position, not the player.
            net.minecraft.client.Camera camera = mc.gameRenderer.mainCamera();
            net.minecraft.world.phys.Vec3 eye = camera.position();
            net.minecraft.core.BlockPos at = net.minecraft.core.BlockPos.containing(eye);
            net.minecraft.world.level.material.FluidState fluid =
                    player.level().getFluidState(at);
            in = (fluid.is(net.zensalio.ModRegistry.BLOOD.get())
                    || fluid.is(net.zensalio.ModRegistry.FLOWING_BLOOD.get()))
                    // only below the fluid's surface in that block.
                    && eye.y < at.getY() + fluid.getHeight(player.level(), at);
        }

        // Ease in fast, out slower.
        murk += ((in ? 1f : 0f) - murk) * Math.min(1f, dt * (in ? 9f : 3f));
        if (murk < 0.005f) return;

        // swell period is about 90 ticks.
        float swell = 0.5f + 0.5f * Mth.sin(player.tickCount * 0.07f);
        int w = graphics.guiWidth(), h = graphics.guiHeight();
        // At full murk the fill alpha runs from 183 to 198.
        int a = (int)(255 * murk * (0.72f + 0.06f * swell));
        // Deep wine fill over the whole screen, swelling slowly.
        graphics.fill(0, 0, w, h, ARGB.color(a, 70, 4, 8));
        // The vignette on top, tinted blood red.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0.0F, 0.0F, w, h, w, h,
                ARGB.color((int) (255 * murk), 120, 20, 24));
    }

}
