package net.zensalio.entity;

import net.minecraft.world.entity.Entity;

/**
 * Marker for entities that belong to the garden.
 */
public interface GardenKin {

    /**
     * True for any entity implementing this marker; null gives false.
     */
    static boolean is(Entity e) {
        return e instanceof GardenKin;
    }
}
