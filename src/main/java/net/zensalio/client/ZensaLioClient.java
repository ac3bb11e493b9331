/*
 * Sets up the client once at startup. Each feature class first registers its own hooks in turn.
 * Then the vanilla title/subtitle and boss-bar HUD elements are replaced by wrappers that pass
 * TitleFit the original element's drawing method. Hooks that call into the tacz mod are added only
 * when the loader reports that mod is present.
 */
package net.zensalio.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.zensalio.client.beast.BeastFx;
import net.zensalio.compat.MendedRot;
import net.zensalio.compat.TaczTrim;

public final class ZensaLioClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Each register call runs once, in this listed order, during client initialization.
        ClientSetup.register();
        ArmorModels.registerRenderers();
        TitleScreenFx.register();
        ClientAtmosphere.register();
        SaintFx.register();
        SaintAura.register();
        ArmorLights.register();
        BroadcastLights.register();
        WeaponFx.register();
        BleedStunClient.register();
        BleedingOverlay.register();
        UnderBedClient.register();
        BeastFx.register();
        EffectFx.register();

        // The title/subtitle and the boss bar are drawn through TitleFit, wrapping vanilla's elements.
        HudElementRegistry.replaceElement(VanillaHudElements.TITLE_AND_SUBTITLE,
                original -> (graphics, tracker) -> TitleFit.extract(graphics, tracker,
                        original::extractRenderState));
        // TitleFit receives vanilla's boss-bar drawing as a callback, so it can still invoke it.
        HudElementRegistry.replaceElement(VanillaHudElements.BOSS_BAR,
                original -> (graphics, tracker) -> TitleFit.boss(graphics, tracker,
                        original::extractRenderState));

        // With TaCZ present: trim its items once the client has started, and show Mended Rot
        // in item tooltips.
        if (FabricLoader.getInstance().isModLoaded("tacz")) {
            // The trim waits for CLIENT_STARTED, so it runs after initialization finishes rather
            // than during it.
            ClientLifecycleEvents.CLIENT_STARTED.register(c -> TaczTrim.trim());
            ItemTooltipCallback.EVENT.register((stack, ctx, flag, lines) -> MendedRot.tooltip(stack, lines));
        }
    }
}
