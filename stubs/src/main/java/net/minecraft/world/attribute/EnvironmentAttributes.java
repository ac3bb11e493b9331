// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    /** Degrees the sun has turned through the day, from the level's time of day. */
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("sun_angle", 0f, (level, pt) -> level.getTimeOfDay(pt) * 360f);
    public static final EnvironmentAttribute<Float> MOON_ANGLE = new EnvironmentAttribute<>("moon_angle", 180f, (level, pt) -> (level.getTimeOfDay(pt) * 360f + 180f) % 360f);

    private EnvironmentAttributes() {}
}
