// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.attribute;

import java.util.function.BiFunction;
import net.minecraft.world.level.Level;

/** A value of the environment read at a place in a level, e.g. the sun's angle. */
public record EnvironmentAttribute<T>(String name, T defaultValue, BiFunction<Level, Float, T> compute) {
}
