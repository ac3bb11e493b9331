package net.zensalio.mixin.client;

import net.minecraft.client.Camera;
import net.zensalio.platform.client.CameraAngles;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Lets the camera take a full yaw, pitch and roll set (CameraAngles), as GameRendererMixin pushes it. */
@Mixin(Camera.class)
abstract class CameraMixin implements CameraAngles {
    @Shadow @Final
    private Quaternionf rotation;

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    /**
     * Yaw and pitch go through the camera's own setRotation; a roll is then turned onto the
     * resulting rotation about the view axis, in degrees like the other two.
     */
    @Override
    public void zensalio$setAngles(float yaw, float pitch, float roll) {
        setRotation(yaw, pitch);
        if (roll != 0.0F) {
            rotation.rotateZ(roll * ((float) Math.PI / 180.0F));
        }
    }
}
