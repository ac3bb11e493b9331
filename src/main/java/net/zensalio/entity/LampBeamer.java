package net.zensalio.entity;

import net.minecraft.world.entity.Entity;

/**
 * Something that casts a lamp beam; this is the contract the lighting needs.
 */
public interface LampBeamer {
    /** The entity the beam points at — {@code null} when nothing. */
    Entity beamTarget();

    /** Render-side beam strength. */
    float clientBeam();
    /**
     * Pairs with clientBeam; the render-side strength is written here.
     */
    void setClientBeam(float v);

    /** Model bone the beam originates from. */
    String beamBone();

    /** Origin offset from the entity's position (local space), for when the
     *  bone alone would start the beam in the wrong place. null — beam from
     *  the bone as-is. */
    float[] beamOffset();
}
