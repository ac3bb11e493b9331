/*
 * Renders a bile puddle entity as two flat, yaw-rotated quads lying on the ground. The first is a
 * translucent pool, and the second is an emissive froth layer that steps through eight texture
 * frames. extractRenderState copies the interpolated size, the age in ticks with the partial tick,
 * and the yaw in radians. submit derives the quad extents, the alphas and the frame from these
 * values.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.entity.BilePuddle;

import org.joml.Quaternionf;

public class BilePuddleRenderer extends EntityRenderer<BilePuddle, BilePuddleRenderer.State> {

    private static final RenderType POOL =
            RenderTypes.entityTranslucent(ZensaLio.id("textures/entity/fx/bile_puddle.png"));
    private static final RenderType FROTH =
            RenderTypes.entityTranslucentEmissive(ZensaLio.id("textures/entity/fx/bile_froth.png"));

    private static final int FRAMES = 8;

    public static class State extends EntityRenderState {
        public float size;
        public float time;
        public float yaw;
    }

    public BilePuddleRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // No shadow is drawn under the flat puddle.
        this.shadowRadius = 0f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BilePuddle entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.size = entity.size(partialTick);
        // Adding the partial tick keeps the pulse and frame animation smooth between ticks.
        state.time = entity.tickCount + partialTick;
        state.yaw = entity.getYRot() * Mth.DEG_TO_RAD;
    }

    @Override
    public void submit(State state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);

        float size = state.size;
        // A puddle that has shrunk to almost nothing draws no quads.
        if (size <= 0.01f) return;

        float t = state.time;

        // Rises from 0 to 1 over the first 6 ticks, then stays at 1.
        float bloom = Math.min(1f, t / 6f);

        // The spawn bump peaks near t=3, where sin(0.5π)·(1−0.25)·0.12 adds 0.09. It reaches zero
        // at t=6, when sin(π)=0, so afterwards the size alone sets the wetness.
        float wetness = 1.15f * size + 0.12f * Mth.sin(Math.min(bloom, 1f) * Mth.PI) * (1f - Math.min(1f, t / 12f));

        float half = 1.25f * wetness;
        float pulse = 1f + 0.03f * Mth.sin(t * 0.35f);
        float hx = half * pulse;
        // The pulse stretches one axis while shrinking the other by the same amount; pulse 1.03
        // gives hx=1.03·half and hz=0.97·half.
        float hz = half * (2f - pulse);

        int light = state.lightCoords;
        poseStack.pushPose();
        poseStack.translate(0f, 0.015f, 0f); // lift off the ground
        poseStack.rotate(new Quaternionf().rotationY(state.yaw));

        // The pool reaches its full alpha of 235 once size reaches 0.625; at size 0.5 the alpha is
        // 235·0.8=188.
        int alpha = (int) (235 * Math.min(1f, size * 1.6f));
        collector.submitCustomGeometry(poseStack, POOL, (pose, buffer) ->
                quad(pose, buffer, hx, hz, 0f, 0f, 1f, 1f, 0f, alpha, light));

        // Advances one frame every 2 ticks and wraps after 8. v0 and v1 pick a strip one eighth of
        // the texture high, for example frame 3 gives 0.375 to 0.5.
        int frame = (int) (t * 0.5f) % FRAMES;
        float v0 = frame / (float) FRAMES;
        float v1 = (frame + 1) / (float) FRAMES;
        // The froth stays at full strength until t=120, is half strength at t=145, and reaches
        // zero at t=170. Past that the value goes negative and is clamped to 0 when the quad is
        // built.
        int froth = (int) (200 * Math.min(1f, size * 1.3f)
                * Math.min(1f, (160f - t) / 50f + 0.2f));
        // The froth is inset to 82% of the pool so the pool rim shows around it.
        float sx = hx * 0.82f;
        float sz = hz * 0.82f;
        collector.submitCustomGeometry(poseStack, FROTH, (pose, buffer) ->
                quad(pose, buffer, sx, sz, 0f, v0, 1f, v1, 0.006f, Math.max(0, froth), light));

        poseStack.popPose();
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer,
                             float hx, float hz, float u0, float v0, float u1, float v1,
                             float y, int alpha, int light) {
        // The vertex colour is white, with alpha in the top byte, capped at 255.
        int color = (Math.min(255, alpha) << 24) | 0xFFFFFF;
        // The four corners go around the quad in order, (-,-), (-,+), (+,+), (+,-), with UVs
        // matching the corners.
        vertex(pose, buffer, -hx, y, -hz, u0, v0, color, light);
        vertex(pose, buffer, -hx, y, hz, u0, v1, color, light);
        vertex(pose, buffer, hx, y, hz, u1, v1, color, light);
        vertex(pose, buffer, hx, y, -hz, u1, v0, color, light);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer,
                               float x, float y, float z, float u, float v, int color, int light) {
        // The normal points straight up, for a quad lying flat on the ground.
        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0f, 1f, 0f);
    }
}
