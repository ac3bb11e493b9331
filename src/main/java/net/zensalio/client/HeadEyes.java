package net.zensalio.client;

/**
 * Where the neighbor's eyes sit in the head.
 */
public final class HeadEyes
{
    private HeadEyes() {}

    /** The neighbor's eye layout, with its size and range. */
    public static final float[] NEIGHBOR = {9.60F, 5.28F, 4.67F, 6.40F, 5.28F, 4.67F};
    /**
     * These size and range values go with the NEIGHBOR layout; the Antlerkin layout has only
     * ANTLERKIN_SCALE.
     */
    public static final float NEIGHBOR_SIZE = 1.0F;
    public static final float NEIGHBOR_RANGE_X = 0.55F;
    public static final float NEIGHBOR_RANGE_Y = 0.40F;

    /** The eye layout and scale used for the Antlerkin. */
    public static final float[] ANTLERKIN = {9.2652F, 3.5427F, 7.1565F, 6.7348F, 3.5427F, 7.1565F};
    public static final float ANTLERKIN_SCALE = 0.8435F;
}
