package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.block.BloodSpoutBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Draws a blood spout's stream as a camera-facing ribbon, sampled on the CPU
 * every frame from the spout's mouth out to its fall column and down to the
 * landing height, with two ripple rings where it lands.
 */
public class BloodSpoutRenderer implements BlockEntityRenderer<BloodSpoutBlockEntity, BloodSpoutRenderer.State> {
    // Translucent ribbon, used without shaders.
    private static final RenderType STREAM = RenderTypes.entityTranslucent(
            ZensaLio.id("textures/entity/fx/blood_stream.png"));
    // Cutout ribbon, used while shaders are active.
    private static final RenderType STREAM_SOLID = RenderTypes.entityCutout(
            ZensaLio.id("textures/entity/fx/blood_stream.png"));
    private static final RenderType RIPPLE = RenderTypes.entityTranslucent(
            ZensaLio.id("textures/entity/fx/blood_ripple.png"));
    /** Number of ribbon segments along the stream. */
    private static final int HEIGHT = 14;

    /**
     * mouth, column and land are in world coordinates. The block origin is subtracted per vertex.
     */
    public static class State extends BlockEntityRenderState {
        Vec3 mouth = Vec3.ZERO;
        Vec3 column = Vec3.ZERO;
        float land;
        float time;
        float seed;
    }

    public BloodSpoutRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BloodSpoutBlockEntity spout, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(spout, state, partialTicks, cameraPosition, breakProgress);
        state.mouth = spout.mouth();
        state.column = spout.fallColumn();
        state.land = spout.landY();
        // With no level, time is 0 and the wobble and scroll freeze.
        state.time = spout.getLevel() == null ? 0.0F
                : (float) spout.getLevel().getGameTime() + partialTicks;
        // Per-block phase offset so neighbouring spouts don't wobble in step.
        state.seed = (spout.getBlockPos().hashCode() & 0xff) * 0.13F;
    }

    public boolean shouldRenderOffScreen() {
        // The stream reaches well outside its block, so keep drawing it when
        // the block itself is out of view.
        return true;
    }

    /** Point at fraction {@code t} along the stream, from the mouth (0) to
     *  the landing (1). */
    private static Vec3 along(State s, float t) {
        Vec3 m = s.mouth;
        Vec3 c = s.column;
        double drop = m.y - s.land;
        // out reaches 1 at t=0.35 and stays there. The stream travels sideways to the column over
        // the first 35% and then falls straight.
        double out = Math.sin(Math.min(1.0, t / 0.35) * Math.PI * 0.5);
        // Drops slowly at the mouth and faster toward the landing.
        double fall = t * t * 0.55 + t * 0.45;
        // The wobble moves x and z in opposite directions by up to 0.012 and leaves y alone.
        float wob = 0.012F * Mth.sin(s.time * 0.9F + t * 6.0F + s.seed);
        return new Vec3(m.x + (c.x - m.x) * out + wob,
                m.y - drop * fall,
                m.z + (c.z - m.z) * out - wob);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        stream(state, poseStack, collector, camera);
    }

    static void stream(State state, PoseStack poseStack, SubmitNodeCollector collector,
                               CameraRenderState camera) {
        // Drops under 0.1 block are not drawn. Above that, y strictly decreases along the stream,
        // so no segment has zero length.
        if (state.mouth.y - state.land < 0.1) return;
        final double ox = state.blockPos.getX(), oy = state.blockPos.getY(), oz = state.blockPos.getZ();
        final Vec3 cam = camera.pos;

        // Sampled polyline and its total length.
        final Vec3[] pts = new Vec3[HEIGHT + 1];
        // HEIGHT+1 points give HEIGHT segments.
        for (int i = 0; i <= HEIGHT; i++) pts[i] = along(state, i / (float) HEIGHT);
        double length = 0.0;
        for (int i = 0; i < HEIGHT; i++) length += pts[i].distanceTo(pts[i + 1]);

        // The texture scrolls 0.09 V per tick. V advances 1.6 per block of arc length.
        final float scroll = state.time * 0.09F;
        final int light = state.lightCoords;

        final double total = length;
        // Cutout and single-sided with shaders on; translucent and double-sided
        // otherwise.
        final boolean shaded = ShaderCompat.active();
        collector.submitCustomGeometry(poseStack, shaded ? STREAM_SOLID : STREAM, (pose, buf) -> {
            double run = 0.0;
            for (int i = 0; i < HEIGHT; i++) {
                Vec3 a = pts[i], b = pts[i + 1];
                float ta = i / (float) HEIGHT, tb = (i + 1) / (float) HEIGHT;
                // Narrowing down the stream, flaring near the landing, with a
                // slow breath.
                float wa = width(ta, state, run / total);
                double next = run + a.distanceTo(b);
                float wb = width(tb, state, next / total);
                Vec3 dir = b.subtract(a).normalize();
                // Each end is widened across the view from that point, so the ribbon keeps facing
                // the camera along its length.
                Vec3 sa = side(dir, a, cam).scale(wa);
                Vec3 sb = side(dir, b, cam).scale(wb);
                // V follows the arc length and scrolls over time so the
                // texture flows down the stream.
                float va = (float) (run * 1.6) - scroll;
                float vb = (float) (next * 1.6) - scroll;
                int ca = colour(ta), cb = colour(tb);

                vertex(pose, buf, a.subtract(sa), ox, oy, oz, 0f, va, ca, light);
                vertex(pose, buf, a.add(sa), ox, oy, oz, 1f, va, ca, light);
                vertex(pose, buf, b.add(sb), ox, oy, oz, 1f, vb, cb, light);
                vertex(pose, buf, b.subtract(sb), ox, oy, oz, 0f, vb, cb, light);
                // Back face for the translucent path.
                if (!shaded) {
                    // Same four corners in reverse order, so the quad can also be seen from
                    // behind.
                    vertex(pose, buf, b.subtract(sb), ox, oy, oz, 0f, vb, cb, light);
                    vertex(pose, buf, b.add(sb), ox, oy, oz, 1f, vb, cb, light);
                    vertex(pose, buf, a.add(sa), ox, oy, oz, 1f, va, ca, light);
                    vertex(pose, buf, a.subtract(sa), ox, oy, oz, 0f, va, ca, light);
                }
                run = next;
            }
        });
        // Two staggered ripple rings where the stream lands; skipped with
        // shaders on.
        if (shaded) return;
        final Vec3 hit = pts[HEIGHT];
        collector.submitCustomGeometry(poseStack, RIPPLE, (pose, buf) -> {
            for (int k = 0; k < 2; k++) {
                // The two rings are half a cycle apart. A cycle lasts about 28.6 ticks.
                float ph = ((state.time * 0.035F) + k * 0.5F) % 1.0F;
                // The radius grows from 0.18 to 0.73 while the alpha fades quadratically from 200
                // to 0.
                float r = 0.18F + 0.55F * ph;
                int a = (int) (200 * (1.0F - ph) * (1.0F - ph));
                // Crimson.
                int c = (a << 24) | 0x7a0a10;
                // Just above the landing surface.
                float y = (float) (state.land + 0.015 + k * 0.002 - oy);
                float x = (float) (hit.x - ox), z = (float) (hit.z - oz);
                flat(pose, buf, x - r, y, z - r, x + r, z + r, c, light);
            }
        });
    }

    /** Ribbon half-width at {@code t}, mouth to landing. */
    private static float width(float t, State s, double frac) {
        // Half-width narrows from 0.085 at the mouth to 0.05. The flare brings it back to 0.11 at
        // the landing, and the breath varies it by ±8%.
        float w = 0.085F - 0.035F * t;
        // Flare out over the last stretch before landing.
        if (t > 0.86F) w += 0.06F * (t - 0.86F) / 0.14F;
        return w * (1.0F + 0.08F * Mth.sin(s.time * 1.7F + t * 9.0F + s.seed));
    }

    /** Deep red, brightening slightly toward the landing, at alpha 0xeb. */
    private static int colour(float t) {
        // From (150,14,22) at the mouth to (190,24,32) at the landing.
        int r = (int) (150.0F + 40.0F * t);
        int g = (int) (14.0F + 10.0F * t);
        int b = (int) (22.0F + 10.0F * t);
        return 0xeb000000 | r << 16 | g << 8 | b;
    }

    /** Unit vector across the ribbon, perpendicular to both {@code dir} and
     *  the view from {@code at} to the camera, so the ribbon faces the eye. */
    private static Vec3 side(Vec3 dir, Vec3 at, Vec3 cam) {
        Vec3 view = cam.subtract(at);
        Vec3 s = dir.cross(view);
        double len = s.length();
        // dir parallel to the view direction.
        return len < 1.0e-5 ? new Vec3(1, 0, 0) : s.scale(1.0 / len);
    }

    /** Ribbon vertex relative to the block origin, with an upward normal. */
    private static void vertex(PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                Vec3 p, double ox, double oy, double oz, float u, float v, int colour, int light) {
        // Positions are relative to the block origin, which is where the pose stack sits.
        buf.addVertex(pose, (float) (p.x - ox), (float) (p.y - oy), (float) (p.z - oz))
                .setColor(colour)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /** Flat x-z quad at height {@code y} for the ripple rings. */
    private static void flat(PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buf,
                             float x0, float y, float z0, float x1, float z1, int colour, int light) {
        org.joml.Vector3f n = new org.joml.Vector3f(0, 1, 0);
        buf.addVertex(pose, x0, y, z0).setColor(colour).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, n.x, n.y, n.z);
        buf.addVertex(pose, x0, y, z1).setColor(colour).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, n.x, n.y, n.z);
        buf.addVertex(pose, x1, y, z1).setColor(colour).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, n.x, n.y, n.z);
        buf.addVertex(pose, x1, y, z0).setColor(colour).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, n.x, n.y, n.z);
    }
}
