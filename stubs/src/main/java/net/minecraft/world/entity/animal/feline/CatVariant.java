// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.resources.Identifier;

public record CatVariant(Identifier texture) {
}
