// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }

        public Matrix3f normal() { return normal; }

        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }

        public void rotate(Quaternionf q) {
            pose.rotate(q);
            normal.rotate(q);
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() { stack.push(last().copy()); }

    public void popPose() { stack.pop(); }

    public Pose last() { return stack.peek(); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) last().normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void mulPose(Quaternionf q) {
        last().pose.rotate(q);
        last().normal.rotate(q);
    }

    public void rotate(Quaternionf q) { mulPose(q); }

    public void rotate(com.mojang.math.Axis axis, float radians) { mulPose(axis.rotation(radians)); }

    public void rotateDegrees(com.mojang.math.Axis axis, float degrees) { mulPose(axis.rotationDegrees(degrees)); }

    /**
     * Only the pose matrix is multiplied here and the normal matrix stays as it was; Minecraft's
     * PoseStack also updates the normal matrix when the multiplied matrix is more than a
     * translation.
     */
    public void mulPose(Matrix4f m) { last().pose.mul(m); }

    public void rotateAround(Quaternionf q, float x, float y, float z) {
        last().pose.rotateAround(q, x, y, z);
        last().normal.rotate(q);
    }
}
