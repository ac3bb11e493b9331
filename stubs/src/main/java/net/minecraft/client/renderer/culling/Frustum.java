// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** Everything is in view: the stand-in draws no world. */
public class Frustum {
    public boolean isVisible(AABB box) { return true; }
}
