/*
 * Draws a textured sinew effect on the right hand of a rig model whenever a graft value is set. It
 * anchors the pose on the hand_r part, then submits three rings, four coiling strips and two
 * nodules as tubes through BloomDraw. All shapes are authored in pixels and converted by px(). One
 * shared beat value swells their radii together.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.RigModel;

/**
 * Draws pulsing sinew around the right hand when a weapon graft is set: rings
 * around the hand, strips wrapping up the forearm, and two swelling nodules.
 */
public class WeaponGraftLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private static final Identifier TEX = ZensaLio
            .id("textures/entity/fx/graft_sinew.png");
    private static final RenderType TYPE = RenderTypes.entityCutout(TEX);
    private static final float PX = 1.0F / 16.0F;

    public WeaponGraftLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector nodes, int light,
            CreepyRenderState s, float yaw, float pitch) {
        // A graft of 0 draws nothing, and neither does an invisible entity.
        if (s.graft == 0 || s.isInvisible)
            return;
        RigModel model = getParentModel();
        // Skips models without a hand_r part, since translateTo uses it as the anchor.
        if (model.opt("hand_r") == null)
            return;

        // Only graft value 1 shifts the strips' upper ends and the nodules; any other non-zero
        // value keeps the centred layout.
        boolean gun = s.graft == 1;
        // Offset of the upper ends for the gun graft, px.
        float cx = gun ? -0.6F : 0.0F;
        float cz = gun ? -1.6F : 0.0F;

        // Sharp periodic pulse.
        float beat = (float) Math.pow(Math.max(0.0F, Mth.sin(s.time * 0.21F)), 6.0);
        float swell = 1.0F + 0.10F * beat;

        // The push and pop pair keeps the hand transform from leaking into later layers.
        poseStack.pushPose();
        model.translateTo("hand_r", poseStack);
        nodes.submitCustomGeometry(poseStack, TYPE, (pose, buf) -> {
            // ===== three wobbling rings around the hand =====
            float[] ys = { -1.10F, 0.25F, 1.15F };
            // Each ring has n + 1 points, the last at angle a + 2π. It equals the first because
            // the wobble, height and radius terms are all 2π-periodic, so the loop closes.
            for (int b = 0; b < ys.length; b++) {
                int n = 11;
                Vec3[] pts = new Vec3[n + 1];
                float[] r = new float[n + 1];
                for (int i = 0; i <= n; i++) {
                    float a = i * 6.2831855F / n + b * 0.7F;
                    float wob = 0.12F * Mth.sin(a * 3.0F + b * 2.1F);
                    pts[i] = px(Mth.cos(a) * (1.42F + wob), ys[b] + 0.25F * Mth.sin(a * 2.0F + b),
                            Mth.sin(a) * (1.22F + wob));
                    r[i] = (0.26F + 0.06F * Mth.sin(a * 5.0F + b)) * swell;
                }
                BloomDraw.tube(pose, buf, pts, r, 5, 9.0F, b * 0.31F, light,
                        0xFFFFFFFF);
            }

            // ===== the wrap: strips coiling up the forearm =====
            for (int k = 0; k < 4; k++) {
                // Strips start at 30, 120, 210 and 300 degrees; even strips twist one way and odd
                // strips the other.
                float a0 = (k * 90.0F + 30.0F) * Mth.DEG_TO_RAD;
                float a1 = a0 + 0.55F * (k % 2 == 0 ? 1.0F : -1.0F);
                float a2 = a1 + 0.40F;
                // Tops vary by k % 3, giving offsets of 0, 0.7, 1.4 and 0 px; the gun graft raises
                // all of them by 1 px.
                float endY = (gun ? 4.2F : 3.2F) + 0.7F * (k % 3);
                Vec3[] pts = {
                        px(Mth.cos(a0) * 1.20F, -4.6F, Mth.sin(a0) * 1.20F),
                        px(Mth.cos(a0) * 1.35F, -2.8F, Mth.sin(a0) * 1.35F),
                        px(Mth.cos(a1) * 1.50F, -0.4F, Mth.sin(a1) * 1.35F),
                        px(Mth.cos(a1) * 1.45F, 1.4F, Mth.sin(a1) * 1.30F),
                        px(cx + Mth.cos(a2) * 1.15F, 2.6F, cz + Mth.sin(a2) * 1.05F),
                        px(cx + Mth.cos(a2) * 0.85F, endY, cz + Mth.sin(a2) * 0.80F) };
                // Radii taper toward the top, and only the tip ignores swell, so each strip ends
                // thin.
                float[] r = { 0.42F * swell, 0.40F * swell, 0.36F * swell,
                        0.34F * swell, 0.30F * swell, 0.16F };
                BloomDraw.tube(pose, buf, pts, r, 5, 7.0F, k * 0.23F, light,
                        0xFFFFFFFF);
            }

            // ===== two swelling nodules =====
            for (int k = 0; k < 2; k++) {
                // The two nodules sit on opposite sides, at angles 0.6 and π + 0.6 and heights 2.1
                // and 3.0 px.
                float a = k * Mth.PI + 0.60F;
                Vec3 c = new Vec3(cx + Mth.cos(a) * 1.0F, 2.1F + k * 0.9F,
                        cz + Mth.sin(a) * 0.9F);
                Vec3[] pts = {
                        px((float) c.x, (float) c.y - 0.45F, (float) c.z),
                        px((float) c.x, (float) c.y, (float) c.z),
                        px((float) c.x, (float) c.y + 0.45F, (float) c.z) };
                // A fat middle between thin ends gives the bulge, and only the middle swells with
                // the beat.
                float[] r = { 0.20F, 0.62F * swell, 0.20F };
                BloomDraw.tube(pose, buf, pts, r, 6, 6.0F, 0.5F + k * 0.2F, light,
                        0xFFFFFFFF);
            }
        });
        poseStack.popPose();
    }

    /**
     * Converts pixel units to model units, at 16 px per unit.
     */
    private static Vec3 px(float x, float y, float z) {
        return new Vec3(x * PX, y * PX, z * PX);
    }
}
