// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return Plain.EMPTY; }
    static CollisionContext of(Entity entity) { return new Plain(entity); }

    record Plain(Entity entity) implements CollisionContext {
        static final Plain EMPTY = new Plain(null);
    }
}
