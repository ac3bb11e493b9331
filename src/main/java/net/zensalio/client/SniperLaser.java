package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Red sight laser: a thin red thread from the muzzle to a dot at the aim point,
 * with a faint haze along the path. Intensity scales with {@code lock} (0..1),
 * and the laser flickers once the lock is nearly complete.
 */
public final class SniperLaser {
    private static final int SEGMENTS = 12;

    private SniperLaser() {
    }

    public static void submit(PoseStack poseStack, SubmitNodeCollector collector, Vec3 from, Vec3 to,
            Vec3 camera, Quaternionf camRot, float time, float lock) {
        Vec3 d = to.subtract(from);
        double len = d.length();
        // A very short laser is skipped.
        if (len < 0.2) { return; }
        // The dot wanders while the lock is low; at full lock it stays still.
        float wander = (1f - lock) * 0.08f;
        // Each axis sways on its own sine, up to 0.08 at lock 0 and none at lock 1.
        Vec3 end = to.add(Mth.sin(time * 0.9f) * wander, Mth.sin(time * 1.3f + 1f) * wander, Mth.cos(time * 1.1f) * wander);
        // The thread aims at the wandered end, so it always meets the dot.
        Vec3 dir = end.subtract(from);
        // Above lock 0.85 the brightness factor swings between 0.1 and 1.0.
        float flicker = lock > 0.85f ? (0.55f + 0.45f * Mth.sin(time * 9f)) : 1f;
        // Power rises from 0.55 at lock 0 to 1.0 at lock 1, before flicker.
        float power = (0.55f + 0.45f * lock) * flicker;
        Vec3[] pts = new Vec3[SEGMENTS + 1];
        float[] core = new float[SEGMENTS + 1];
        float[] haze = new float[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            float s = i / (float) SEGMENTS;
            pts[i] = from.add(dir.scale(s));
            // The core width is uniform along the thread, 0.018 to 0.028 depending on lock.
            core[i] = 0.018f + 0.010f * lock;
            // Haze width ripples ±20% along the thread and drifts over time.
            haze[i] = (0.07f + 0.05f * lock) * (0.8f + 0.2f * Mth.sin(s * 30f - time * 0.6f));
        }
        Vector3f right = FxDraw.right(camRot);
        Vector3f up = FxDraw.up(camRot);
        int red = FxDraw.light(1.0f, 0.08f, 0.05f, power);
        int hot = FxDraw.light(1.0f, 0.55f, 0.45f, power);
        int soft = FxDraw.light(0.9f, 0.05f, 0.04f, 0.35f * power);

        // The solid path draws only the core thread and a ball, with no haze or flare.
        if (FxDraw.solidFx()) {
            // Solid build: an opaque red ribbon and a solid ball at the aim point.
            collector.order(3).submitCustomGeometry(poseStack, FxDraw.SOLID,
                    (pose, buf) -> FxDraw.ribbon(pose, buf, pts, core, null, red, camera, 1f, 0f));
            FxDraw.solidBall(collector, poseStack, end, 0.06f + 0.03f * lock, 0f, red);
            return;
        }
        collector.order(1).submitCustomGeometry(poseStack, FxDraw.STREAK.get(), (pose, buf) -> {
            // Haze is added before the core so the hot core lands over it in the same batch.
            FxDraw.ribbon(pose, buf, pts, haze, null, soft, camera, 1f, 0f);
            FxDraw.ribbon(pose, buf, pts, core, null, hot, camera, 1f, 0f);
        });
        // Aim point dot + muzzle glow.
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) -> {
            FxDraw.billboard(pose, buf, end, right, up, 0.22f + 0.12f * lock, 0f, red);
            FxDraw.billboard(pose, buf, from, right, up, 0.16f, 0f, red);
        });
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.FLARE.get(), (pose, buf) ->
                FxDraw.billboard(pose, buf, end, right, up, 0.12f + 0.10f * lock, time * 0.05f, hot));
    }
}
