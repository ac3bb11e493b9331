package net.zensalio.client;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** Render state for the infected self: pose inputs for its model and the fly swarm. */
public class InfectedSelfRenderState extends AvatarRenderState {
    /** Current move id, or 0 when idle. */
    public int move;
    /**
     * The renderer sets this to 0 whenever move is 0.
     */
    public float moveTime;
    /** Client-smoothed aggression blend (0 calm -> 1 aggressive); the renderer eases it
     *  toward the entity's aggressive flag. */
    public float aggro;
    /** Death progress. */
    public float dying;
    /** Number of flies to draw; 0 for none. */
    public int flies;
    /** Orbit radius and height of the fly cloud. */
    public float flyRadius;
    /**
     * Set by the renderer to 1.05 times the bounding-box height.
     */
    public float flyHigh;
}
