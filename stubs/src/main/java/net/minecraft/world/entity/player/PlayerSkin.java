// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body, Texture cape, Texture elytra, PlayerModelType model, boolean secure) {
    /** A skin texture: its id and the path the renderer binds. */
    public record Texture(Identifier id, Identifier texturePath) {}
}
