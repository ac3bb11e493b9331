package net.zensalio.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.entity.TheUnderneath;

/** Client wiring for "The Underneath": while the sleeping player has one nearby in a bed mode,
 *  the vanilla sleep overlay is hidden and replaced by a tinted dim that darkens and reddens in
 *  mode 2. See {@link #onClientTick}. */
public final class UnderBedClient {

    private UnderBedClient() {
    }

    private static final Identifier ID = ZensaLio.id("under_bed_dim");
    /** The bed mode of the nearby {@link TheUnderneath}, 0 when none. Written by the client tick,
     *  read by the HUD hook. */
    private static volatile int mode;
    /** That entity's bed time, for the slow onset. */
    private static volatile float modeTime;

    /** Hide the vanilla sleep overlay while a mode is active, and attach our dim after it. */
    public static void register() {
        // While a bed mode is active the vanilla sleep overlay is skipped entirely, not dimmed.
        HudElementRegistry.replaceElement(VanillaHudElements.SLEEP, original -> (graphics, tickCounter) -> {
            if (mode == 0) {
                original.extractRenderState(graphics, tickCounter);
            }
        });
        // Attached after the sleep element so the dim is drawn over it.
        HudElementRegistry.attachElementAfter(VanillaHudElements.SLEEP, ID, UnderBedClient::extract);
        ClientTickEvents.END_CLIENT_TICK.register(UnderBedClient::onClientTick);
    }

    public static void onClientTick(Minecraft client) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Clearing mode here stops the dim as soon as the player wakes or leaves the world.
        if (player == null || mc.level == null || !player.isSleeping()) {
            mode = 0;
            return;
        }
        int found = 0;
        float time = 0;
        // First nearby entity with a nonzero bed mode wins.
        for (TheUnderneath u : mc.level.getEntitiesOfClass(TheUnderneath.class,
                player.getBoundingBox().inflate(4.0))) {
            if (u.bedMode() != 0) {
                found = u.bedMode();
                // Sampled with partial 0; extract adds the frame's partial tick itself.
                time = u.bedTime(0);
                break;
            }
        }
        // Written every tick, so a mode whose entity has gone clears on the next tick.
        mode = found;
        modeTime = time;
    }

    private static void extract(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        int m = mode;
        // Sleeping is checked again because mode may lag up to a tick behind.
        if (player == null || m == 0 || !player.isSleeping()) {
            return;
        }
        // Reaches the 0.3 cap at a sleep timer of 30.
        float dim = Math.min(0.3f, player.getSleepTimer() / 100.0f);
        int red = 0x10;
        if (m == 2) { // ramps from 7 to 41 ticks: darker and redder
            float t = modeTime + tickCounter.getGameTimeDeltaPartialTick(false);
            // Example: t = 24 gives under 0.5, eased 0.25, dim about 0.47 and red 0x10 + 30.
            float under = Mth.clamp((t - 7) / 34f, 0, 1);
            float eased = under * under;
            dim = Mth.lerp(eased, 0.3f, 0.97f);
            red = 0x10 + (int) (60 * under);
        }
        // ARGB with alpha from dim: 0.3 gives 76, 0.97 gives 247.
        int color = ((int) (255 * dim) << 24) | (red << 16) | (0x04 << 8) | 0x06;
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), color);
    }
}
