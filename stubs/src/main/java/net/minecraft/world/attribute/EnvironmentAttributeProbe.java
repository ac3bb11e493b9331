// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Reads environment attributes where the camera is. */
public class EnvironmentAttributeProbe {
    private Level level;
    private Vec3 position = Vec3.ZERO;

    public void tick(Level level, Vec3 position) { this.level = level; this.position = position; }
    public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
        return level == null ? attribute.defaultValue() : attribute.compute().apply(level, partialTick);
    }
}
