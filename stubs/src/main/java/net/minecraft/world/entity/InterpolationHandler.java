// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

/** Smooths an entity's position over a few steps on the client; here it moves the entity straight to the target. */
public class InterpolationHandler {
    public InterpolationHandler(Entity entity, int steps) {}
}
