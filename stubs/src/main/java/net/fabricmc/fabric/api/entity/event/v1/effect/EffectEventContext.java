// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.fabric.api.entity.event.v1.effect;

import net.minecraft.world.entity.Entity;

/** Where an effect change comes from: the entity that caused it, if any. */
public record EffectEventContext(Entity source) {
}
