// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.variant;

import net.minecraft.resources.Identifier;

/** A variant's model kind and its texture asset. */
public record ModelAndTexture<T>(T model, Asset asset) {
    public record Asset(Identifier id) {}

    public ModelAndTexture(T model, Identifier texture) { this(model, new Asset(texture)); }
}
