// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** A named way of drawing, with the texture it draws from (if any). */
public record RenderType(String name, Identifier texture, boolean translucent) {
    @Override
    public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
