/*
 * Runs once when the game loads the mod. It first registers each of the mod's registries in a
 * fixed order, then adds the mod's spawn eggs to the vanilla spawn egg tab. After that it hooks up
 * each event handler class, and it switches on the tacz integration only when that mod is loaded.
 * MODID is the namespace that id() uses for every identifier built through it.
 */
package net.zensalio;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.compat.TaczCompat;
import net.zensalio.compat.TaczTrim;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.event.ArmorSets;
import net.zensalio.event.BleedStun;
import net.zensalio.event.HandLight;
import net.zensalio.event.HauntingEvents;
import net.zensalio.event.UnderBed;
import net.zensalio.event.WeaponEffects;
import net.zensalio.platform.RegistryObject;

import org.slf4j.Logger;

/** The mod entrypoint: registers content and hooks up the event handlers. */
public final class ZensaLio implements ModInitializer {

    public static final String MODID = "zensalio";
    /**
     * Shared logger; here it only writes the load message at the end of onInitialize.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        // Each call registers one registry, in this order: blocks come before block entities and
        // items, and attributes come last, after ENTITIES.
        ModRegistry.SOUNDS.register();
        ModRegistry.EFFECTS.register();
        ModRegistry.PARTICLES.register();
        ModRegistry.FLUIDS.register();
        ModRegistry.BLOCKS.register();
        ModRegistry.ENTITIES.register();
        ModRegistry.BLOCK_ENTITIES.register();
        ModRegistry.ITEMS.register();
        ModRegistry.TABS.register();
        ModRegistry.STRUCTURE_TYPES.register();
        ModRegistry.STRUCTURE_PIECES.register();
        ModRegistry.RECIPE_SERIALIZERS.register();
        ModRegistry.registerAttributes();

        // All of the mod's spawn eggs into the spawn eggs tab.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.SPAWN_EGGS).register(output -> {
            // Scans every item this mod registered and keeps only SpawnEggItem instances, so a new
            // spawn egg shows up in the tab without this list changing.
            for (RegistryObject<Item> entry : ModRegistry.ITEMS.getEntries()) {
                if (entry.get() instanceof SpawnEggItem) output.accept(entry.get());
            }
        });

        // Each handler class gets its register call exactly once, here, after all registries are
        // registered.
        HauntingEvents.register();
        HandLight.register();
        ArmorSets.register();
        WeaponEffects.register();
        BleedStun.register();
        UnderBed.register();
        CathedralBuilder.register();
        BleedingEffect.registerEvents();

        // The tacz compat classes are only reached inside this check, so their code runs only with
        // that mod present; TaczTrim.trim runs before TaczCompat.register.
        if (FabricLoader.getInstance().isModLoaded("tacz")) {
            TaczTrim.trim();
            TaczCompat.register();
        }

        LOGGER.info("Static Hollow loaded. Something is listening.");
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("blood_block") gives zensalio:blood_block.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }
}
