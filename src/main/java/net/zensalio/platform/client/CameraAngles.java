package net.zensalio.platform.client;

/**
 * Implemented on the camera so a full yaw, pitch and roll set can be pushed onto it, roll
 * included.
 */
public interface CameraAngles {

    /** Overrides this frame's yaw/pitch/roll on the camera instance. */
    void zensalio$setAngles(float yaw, float pitch, float roll);
}
