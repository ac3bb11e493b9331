package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;

/** A chain drawn between two points: it sags while slack and shakes sideways while taut.
 *  Purely visual. */
public final class HookChain {
    private HookChain() {}

    private static final RenderType CHAIN =
            RenderTypes.entityCutout(ZensaLio.id("textures/entity/fx/hook_chain.png"));

    private static final int SEGMENTS = 14;
    private static final float WIDTH = 0.16f;

    /**
     * @param out    fraction of the way from {@code stand} to {@code hook} the chain reaches
     *               (0 = nothing out, 1 = all the way)
     * @param taut   0..1: tension; straightens the sag and adds a sideways shake
     * @param time   drives the shake
     */
    public static void submit(PoseStack pose, SubmitNodeCollector collector, Vec3 stand,
                              Vec3 hook, float out, float taut, int light, float time) {
        // Nothing fed out yet, so nothing is drawn.
        if (out <= 0.01f) return;
        // the chain only reaches the fed-out fraction of the way
        Vec3 end = stand.add(hook.subtract(stand).scale(out));
        double len = end.distanceTo(stand);
        // Too short to orient; this also keeps the division by len at the next step away from
        // zero.
        if (len < 0.05) return;

        // parabolic bow: sag while slack, shake while taut
        final Vec3[] pts = new Vec3[SEGMENTS + 1];
        Vec3 dir = end.subtract(stand).scale(1.0 / len);
        Vec3 up = new Vec3(0, 1, 0);
        // A chain running almost straight up or down makes the cross product with up degenerate,
        // so the X axis stands in as the side direction.
        Vec3 side = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0)
                : dir.cross(up).normalize();
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;
            // Zero at both ends and 1 at the midpoint (t = 0.25 gives 0.75), so the ends stay
            // pinned to stand and hook.
            float arc = 4f * t * (1f - t);
            // A 5-block slack chain drops 0.4 blocks at the middle; at full tension the sag is
            // zero.
            double sag = len * 0.08 * (1f - taut) * arc;
            double snake = 0.05 * taut * arc * Mth.sin(time * 2.3f + t * 9f); // sideways shake under tension
            Vec3 p = stand.add(end.subtract(stand).scale(t))
                    .add(0, -sag, 0).add(side.scale(snake));
            pts[i] = p;
        }

        collector.submitCustomGeometry(pose, CHAIN, (last, buf) -> {
            float v = 0f;
            for (int i = 0; i < SEGMENTS; i++) {
                Vec3 a = pts[i], b = pts[i + 1];
                Vec3 d = b.subtract(a);
                double sl = d.length();
                // Zero-length segments have no direction to normalise, so they are skipped.
                if (sl < 1e-5) continue;
                Vec3 fwd = d.scale(1.0 / sl);
                Vec3 s1 = Math.abs(fwd.y) > 0.95 ? new Vec3(1, 0, 0)
                        : fwd.cross(up).normalize();
                Vec3 s2 = fwd.cross(s1).normalize();
                // v grows by 3 per block of segment length, so the texture scale follows the
                // chain's length and not the segment count.
                float v1 = v + (float) (sl * 3.0);
                // the two cross ribbons turn a line into a solid from any angle
                strip(last, buf, a, b, s1.scale(WIDTH * 0.5), v, v1, 0f, 0.5f, light);
                strip(last, buf, a, b, s2.scale(WIDTH * 0.5), v, v1, 0.5f, 1f, light);
                v = v1;
            }
        });
    }

    private static void strip(PoseStack.Pose last, VertexConsumer buf, Vec3 a, Vec3 b,
                              Vec3 half, float v0, float v1, float u0, float u1, int light) {
        // Corners go a+, b+, b-, a- so the four vertices wind round one quad.
        vertex(last, buf, a.add(half), u0, v0, light);
        vertex(last, buf, b.add(half), u0, v1, light);
        vertex(last, buf, b.subtract(half), u1, v1, light);
        vertex(last, buf, a.subtract(half), u1, v0, light);
    }

    private static void vertex(PoseStack.Pose last, VertexConsumer buf, Vec3 p,
                               float u, float v, int light) {
        buf.addVertex(last, (float) p.x, (float) p.y, (float) p.z)
           .setColor(0xFFFFFFFF)
           .setUv(u, v)
           .setOverlay(OverlayTexture.NO_OVERLAY)
           .setLight(light)
           .setNormal(last, 0f, 1f, 0f);
    }
}
