// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

public class LinearInterpolationHandler extends InterpolationHandler {
    private LinearInterpolationHandler(Entity entity, int steps) { super(entity, steps); }

    public static InterpolationHandler create(Entity entity, int steps) { return new LinearInterpolationHandler(entity, steps); }
}
