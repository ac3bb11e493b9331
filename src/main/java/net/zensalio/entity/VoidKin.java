package net.zensalio.entity;

import net.minecraft.world.entity.Entity;

/**
 * Marker for the Void's extremities.
 */
public interface VoidKin {

    /**
     * True for any entity implementing this marker; null gives false.
     */
    static boolean is(Entity e) {
        return e instanceof VoidKin;
    }
}
