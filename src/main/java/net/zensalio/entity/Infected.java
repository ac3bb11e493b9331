package net.zensalio.entity;

/**
 * A mob whose hits spread infection.
 */
public interface Infected {
    /** Infection added by each hit. */
    int infectionPerHit();
}
