package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.RigModel;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Lights the tips of the Broadcast variant's two antennas. The colour comes from
 * {@link BroadcastLights}: it tints an emissive tip texture drawn over the model,
 * and each tip gets camera-facing glow cards, or a lit ball in solid-FX mode.
 */
public class BroadcastAntennaLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private static final Glow TIPS = Glow.of(ZensaLio.id("textures/entity/broadcast_glow.png"));

    /** Right antenna, left antenna. */
    private static final String[] ANTENNAS = {"antenna_r", "antenna_l"};
    private static final float TIP_Y = -9.5F;

    public BroadcastAntennaLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                       CreepyRenderState state, float yRot, float xRot) {
        /* Nothing while invisible, dying or in a shadow pass. */
        if (!state.isInvisible && !(state.dying > 0F) && !ShaderCompat.shadowPass()) {
            // Fractional part of the age: at age 37.25 this is 0.25.
            float a = state.ageInTicks - Mth.floor(state.ageInTicks);
            float[] tip = BroadcastLights.antenna(state.entityId, a, state.ageInTicks);
            // Null from BroadcastLights means the tips are dark this frame; otherwise entries 0 to
            // 2 are the colour and 3 the glow.
            if (tip == null) {
                return;
            }
            float glow = tip[3];
            /* The tip texture, tinted by the light colour and full-bright. */
            int core = ARGB.colorFromFloat(1f, Math.min(1f, tip[0] * glow),
                    Math.min(1f, tip[1] * glow), Math.min(1f, tip[2] * glow));
            // 15728880 is 0xF000F0, full block and sky light, so the tips ignore world lighting.
            collector.order(1).submitModel(getParentModel(), state, pose, TIPS.get(),
                    15728880, OverlayTexture.NO_OVERLAY, core, null, 0);

            /* A halo in the light colour and a paler bead at its centre. */
            int halo = FxDraw.light(tip[0], tip[1], tip[2], 0.70f * glow);
            // A paler bead: each channel lifted by 0.4 and capped at 1.
            int bead = FxDraw.light(Math.min(1f, tip[0] + 0.4f), Math.min(1f, tip[1] + 0.4f),
                    Math.min(1f, tip[2] + 0.4f), glow);
            // About 0.16 to 0.22 across, with a ±0.02 flicker.
            float flare = 0.16f + 0.06f * glow + 0.02f * Mth.sin(state.ageInTicks * 0.9f);
            for (String which : ANTENNAS) {
                // A fresh stack seeded with the current matrix, so moving to each antenna never
                // disturbs the layer's own pose.
                PoseStack tipPose = new PoseStack();
                tipPose.mulPose(pose.last().pose());
                getParentModel().translateTo(which, tipPose);
                // 0.59375 is 9.5/16: 9.5 model pixels along −Y from the antenna pivot.
                tipPose.translate(0F, -0.59375F, 0F);
                /* A camera-facing pose at the tip. */
                PoseStack layPose = facing(tipPose.last().pose());
                // Skips a tip whose scale facing refused.
                if (layPose == null) {
                    continue; /* degenerate or mirrored scale */
                }
                if (FxDraw.solidFx()) {
                    /* Solid FX: a lit ball in place of the flat cards. */
                    FxDraw.solidBall(collector, layPose, Vec3.ZERO, flare * 0.36f,
                            state.ageInTicks * 0.05f, bead);
                } else {
                    /* A wide soft halo, and a smaller rolling flare over it. */
                    collector.order(3).submitCustomGeometry(layPose, FxDraw.GLOW.get(), (p, v) ->
                            square(p, v, flare * 1.8f, 0f, halo));
                    collector.order(3).submitCustomGeometry(layPose, FxDraw.FLARE.get(), (p, v) ->
                            square(p, v, flare * 0.7f, state.ageInTicks * 0.05f, bead));
                }
            }
            return;
        }
    }

    /**
     * A pose at the origin of {@code model}, rotated to face the camera and keeping
     * the matrix's overall scale. Returns null for mirrored, degenerate or very large
     * scales.
     */
    private static PoseStack facing(Matrix4f model) {
        // A negative determinant means a mirrored matrix and zero a flattened one; both are
        // rejected.
        float det = model.determinant3x3();
        // Mean axis scale: a uniform 0.5 scale gives det 0.125 and scale 0.5; the 64 limit means
        // det of 262144 or more.
        float scale = (float) Math.cbrt(Math.abs(det));
        if (det <= 0.0F || scale >= 64.0F) {
            return null;
        }
        Vector3f origin = model.transformPosition(0f, 0f, 0f, new Vector3f());
        PoseStack pose = new PoseStack();
        pose.translate(origin.x, origin.y, origin.z);
        // Keeps only the origin and scale of the model matrix and takes rotation from the camera,
        // so the cards always face the viewer.
        pose.rotate(Minecraft.getInstance().gameRenderer.mainCamera().rotation());
        pose.scale(scale, scale, scale);
        return pose;
    }

    /** A square of half-size {@code half} in the pose plane, rolled by {@code roll} (local Z). */
    private static void square(PoseStack.Pose pose, VertexConsumer v, float half, float roll, int argb) {
        /* Corners in the local XY plane, rotated about +Z. */
        float c = Mth.cos(roll) * half;
        float s = Mth.sin(roll) * half;
        // Corners (±half, ±half) rotated by roll, counter-clockwise from bottom-left; v is 1 along
        // the bottom edge.
        v(pose, v, -c + s, -s - c, 0f, 1f, argb);
        v(pose, v, c + s, s - c, 1f, 1f, argb);
        v(pose, v, c - s, s + c, 1f, 0f, argb);
        v(pose, v, -c - s, -s + c, 0f, 0f, argb);
    }

    private static void v(PoseStack.Pose pose, VertexConsumer v, float x, float y, float u, float w, int argb) {
        // Full-bright like the tip texture, with a +Z normal in the card's plane.
        v.addVertex(pose, x, y, 0f).setColor(argb).setUv(u, w)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, 0f, 0f, 1f);
    }
}
