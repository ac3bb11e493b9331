/*
 * Draws the guy wires of an anchor block entity. extractRenderState copies the anchor's eye, its
 * wire end points and a smooth time into a State. submit then walks each wire in fixed steps
 * through along(), widens every step into a quad with side() so it faces the camera, and writes
 * the vertices relative to the anchor's block position. The texture's V coordinate grows with the
 * cable length, so the pattern repeats along the wire instead of stretching.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
import net.zensalio.block.GuyAnchorBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Draws the guy wires of a {@link GuyAnchorBlockEntity}: one textured, camera-facing quad strip from the anchor's eye to each
 * wire end, sagging with its span and swaying over time, lit by the anchor's packed light.
 */
public class GuyWireRenderer implements BlockEntityRenderer<GuyAnchorBlockEntity, GuyWireRenderer.State>
{
    private static final RenderType WIRE = RenderTypes.entityCutout(ZensaLio.id("textures/entity/fx/guy_wire.png"));

    /**
     * Each wire is split into this many quads, so along() is sampled at 15 points from t = 0 to t
     * = 1.
     */
    private static final int SEGMENTS = 14;
    /**
     * Half-width of the strip: the vertices sit at plus and minus this offset, so a wire is 0.044
     * blocks wide.
     */
    private static final float THICK = 0.022F;

    public static class State extends BlockEntityRenderState
    {
        /**
         * Eye and wire ends are world positions; the anchor's block origin is only subtracted per
         * vertex in vertex().
         */
        Vec3 eye = Vec3.ZERO;
        Vec3[] wires = new Vec3[0];
        float time;
    }

    public GuyWireRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState()
    {
        return new State();
    }

    @Override
    public void extractRenderState(GuyAnchorBlockEntity anchor, State state, float tick, Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress)
    {
        BlockEntityRenderer.super.extractRenderState(anchor, state, tick, cameraPos, breakProgress);
        state.eye = anchor.eye();
        state.wires = anchor.wires();
        // Game time plus the partial tick lets the sway move between ticks; with no level, time
        // stays 0 and the sway is frozen.
        state.time = anchor.getLevel() == null ? 0F : anchor.getLevel().getGameTime() + tick;
    }

    public boolean shouldRenderOffScreen()
    {
        return true;
    }

    public int getViewDistance()
    {
        // The wires are drawn from up to 128 blocks away.
        return 128;
    }

    // A point along the cable at t: sagging with the span and swaying sideways over time, both zero at the ends.
    private static Vec3 along(Vec3 a, Vec3 b, float t, float time, float seed)
    {
        double len = a.distanceTo(b);
        // The sag curve 4t(1-t) peaks at the middle; for a 10-block span the drop there is 0.012 *
        // 10 * 1 = 0.12 blocks.
        double sag = 0.012 * len * 4.0 * t * (1.0F - t);
        float sway = 0.030F * Mth.sin(time * 0.035F + seed) * 4F * t * (1F - t);
        Vec3 p = a.lerp(b, t);
        // The sideways sway moves X fully and Z at 0.6 of that, opposite in sign, with a peak
        // amplitude of 0.03 blocks.
        return new Vec3(p.x + sway, p.y - sag, p.z - sway * 0.6F);
    }

    @Override
    public void submit(State rs, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera)
    {
        if (rs.wires.length == 0) return;
        double ox = rs.blockPos.getX(), oy = rs.blockPos.getY(), oz = rs.blockPos.getZ();
        Vec3 cam = camera.pos;
        int light = rs.lightCoords;
        Vec3 eye = rs.eye;
        Vec3[] wires = rs.wires;
        float time = rs.time;

        collector.submitCustomGeometry(poseStack, WIRE, (pose, buf) ->
        {
            for (int w = 0; w < wires.length; w++)
            {
                Vec3 to = wires[w];
                // The seed mixes the wire index with the anchor's X and Z, so wires on one anchor
                // and on nearby anchors sway out of step.
                float seed = w * 1.7F + (float) (ox * 0.3 + oz * 0.7);
                double run = 0;
                Vec3 prev = along(eye, to, 0F, time, seed);
                for (int i = 1; i <= SEGMENTS; i++)
                {
                    Vec3 next = along(eye, to, i / (float) SEGMENTS, time, seed);
                    Vec3 dir = next.subtract(prev).normalize();
                    Vec3 sa = side(dir, prev, cam).scale(THICK);
                    Vec3 sb = side(dir, next, cam).scale(THICK);
                    double nrun = run + prev.distanceTo(next);
                    // V is twice the cable length run so far, so the texture repeats every half
                    // block; U spans the width from 0 to 1.
                    float va = (float) (run * 2.0), vb = (float) (nrun * 2.0);
                    vertex(pose, buf, prev.subtract(sa), ox, oy, oz, 0F, va, light);
                    vertex(pose, buf, prev.add(sa), ox, oy, oz, 1F, va, light);
                    vertex(pose, buf, next.add(sb), ox, oy, oz, 1F, vb, light);
                    vertex(pose, buf, next.subtract(sb), ox, oy, oz, 0F, vb, light);
                    prev = next;
                    run = nrun;
                }
            }
        });
    }

    // Unit vector across the cable at a point, perpendicular to both the cable and the view direction, so the strip faces the camera.
    private static Vec3 side(Vec3 dir, Vec3 at, Vec3 cam)
    {
        // Crossing the cable direction with the direction to the camera gives the across-strip
        // direction. When the camera lies on the cable's line this is near zero, so the X axis is
        // used instead.
        Vec3 s = dir.cross(cam.subtract(at));
        double len = s.length();
        return len < 1.0E-5 ? new Vec3(1, 0, 0) : s.scale(1 / len);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buf, Vec3 p, double ox, double oy, double oz, float u, float v, int light)
    {
        // Colour -1 is opaque white, so the texture shows untinted. The normal is fixed pointing
        // up, regardless of the wire's direction.
        buf.addVertex(pose, (float) (p.x - ox), (float) (p.y - oy), (float) (p.z - oz))
            .setColor(-1)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, 0F, 1F, 0F);
    }
}
