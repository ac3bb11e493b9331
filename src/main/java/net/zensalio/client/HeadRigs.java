package net.zensalio.client;

/**
 * How each rig fits a neighbour head where its native head stands: a scale and a centre offset per rig.
 */
public final class HeadRigs
{
    private HeadRigs() {}

    /**
     * The scale sizes the rig's head, and cx, cy and cz are its centre offset.
     */
    public record Fit(float scale, float cx, float cy, float cz) {}

    public static final Fit BUNNYMAN = new Fit(0.762178F, -1.41747F, -0.48F, -0.84F);
    public static final Fit MOTHMAN = new Fit(1.0F, 0.0F, -1.0F, 0.43367F);
    public static final Fit FLATWOODS_MONSTER = new Fit(0.771568F, 0.0F, -1.0F, 0.28961F);
}
