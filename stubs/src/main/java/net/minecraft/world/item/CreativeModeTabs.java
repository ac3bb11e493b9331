// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla tab the mod adds to, registered under its vanilla id. */
public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("spawn_eggs"));

    static {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, SPAWN_EGGS, CreativeModeTab.builder().title(Component.translatable("itemGroup.spawnEggs"))
                .displayItems((parameters, output) -> BuiltInRegistries.ITEM.stream().filter(i -> i instanceof SpawnEggItem && "minecraft".equals(BuiltInRegistries.ITEM.getKey(i).getNamespace())).forEach(output::accept)).build());
    }

    private CreativeModeTabs() {}
}
