// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

import java.util.function.Consumer;

/** Collects what blocks an entity stands in do to it, applied in order. */
public interface InsideBlockEffectApplier {
    void apply(InsideBlockEffectType type);
    void runBefore(InsideBlockEffectType type, Consumer<Entity> effect);
    void runAfter(InsideBlockEffectType type, Consumer<Entity> effect);
}
