// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.core.component;

/** A kind of component an item stack carries, named by its id. */
public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) { this.name = name; }

    public static <T> DataComponentType<T> named(String name) { return new DataComponentType<>(name); }

    @Override
    public String toString() { return "minecraft:" + name; }
}
