// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> ENTITY_DAMAGE = Registry.registerForHolder(BuiltInRegistries.GAME_EVENT,
            ResourceKey.create(Registries.GAME_EVENT, Identifier.withDefaultNamespace("entity_damage")), new GameEvent(16));
}
