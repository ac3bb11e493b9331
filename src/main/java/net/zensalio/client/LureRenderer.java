/*
 * Renders the ScreamerLure plant. extractRenderState copies fill, scream, tick time and yaw from
 * the entity into a State. Model.setupAnim turns these into swelling, shivering and opening of the
 * petals on the baked rig. submit draws the model with the normal texture, then adds the glow
 * texture on top unless a shader shadow pass is running.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.entity.ScreamerLure;

public class LureRenderer extends EntityRenderer<ScreamerLure, LureRenderer.State> {
    private static final Identifier TEXTURE = ZensaLio.id("textures/entity/screamer_lure.png");
    private static final Glow GLOW = Glow.of(ZensaLio.id("textures/entity/screamer_lure_glow.png"));

    private final Model model;

    /**
     * Per-frame values copied from the entity so the model never reads the entity directly.
     */
    public static class State extends EntityRenderState {
        public float fill;
        public float scream;
        public float time;
        public float yaw;
    }

    static final class Model extends EntityModel<State> {
        private final ModelPart sac, mouth;
        private final ModelPart[] petals = new ModelPart[4];

        Model(ModelPart root) {
            super(root, RenderTypes::entityCutout);
            sac = root.getChild("rig").getChild("sac");
            mouth = sac.getChild("mouth");
            for (int k = 0; k < 4; k++) {
                // Each petal's animated part is the "_h" child of its petal_k part under mouth.
                petals[k] = mouth.getChild("petal_" + k).getChild("petal_" + k + "_h");
            }
        }

        @Override
        public void setupAnim(State s) {
            // The base call restores the baked pose first, which keeps the += on petal xRot below
            // from building up across frames.
            super.setupAnim(s);
            // Shiver grows with the square of fill: 0.01 at fill 0.5, 0.04 at fill 1.
            float shiver = s.fill * s.fill * 0.04f;
            // Base sac scale: 0.82 when empty and quiet, 1.1 when full, and shrinking by 0.18 at a
            // full scream.
            float k = 0.82f + 0.28f * s.fill - 0.18f * s.scream;
            sac.xScale = k + Mth.sin(s.time * 3.1f) * shiver;
            sac.yScale = k * (0.95f + 0.1f * s.fill) + Mth.sin(s.time * 2.7f + 1f) * shiver;
            sac.zScale = k + Mth.sin(s.time * 3.4f + 2f) * shiver;
            sac.zRot = Mth.sin(s.time * 0.9f) * 0.03f + Mth.sin(s.time * 6) * 0.04f * s.scream;
            // Petals open by 0.12 when idle and by up to 1.47 when full and screaming; the
            // negative xRot opens them.
            float open = 0.12f + 0.1f * s.fill + 1.25f * s.scream;
            for (int i = 0; i < 4; i++) {
                petals[i].xRot += -open + Mth.sin(s.time * 5.5f + i * 1.7f) * 0.14f * s.scream;
            }
            mouth.zRot = Mth.sin(s.time * 4.3f) * 0.08f * s.scream;
        }
    }

    public LureRenderer(EntityRendererProvider.Context context) {
        super(context);
        model = new Model(context.bakeLayer(Act2Renderers.SCREAMER_LURE));
        this.shadowRadius = 0.25f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ScreamerLure entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.fill = entity.fill(partialTick);
        state.scream = entity.scream(partialTick);
        // Time in ticks, including the partial tick, so the sine motions run smoothly between
        // ticks.
        state.time = entity.tickCount + partialTick;
        state.yaw = entity.getYRot();
    }

    @Override
    public void submit(State s, PoseStack ps, SubmitNodeCollector collector, CameraRenderState cam) {
        super.submit(s, ps, collector, cam);
        ps.pushPose();
        // Turn with the entity's yaw, then flip into model space.
        ps.rotateDegrees(Axis.YP, 180f - s.yaw);
        // Flips X and Y to match the model's orientation; Z is left as is.
        ps.scale(-1f, -1f, 1f);
        ps.translate(0f, -1.501f, 0f);
        collector.submitModel(model, s, ps, model.renderType(TEXTURE),
                s.lightCoords, OverlayTexture.NO_OVERLAY, s.outlineColor);
        if (!ShaderCompat.shadowPass()) {
            // The glow layer is drawn after the base at order 1, with an untinted colour (-1 is
            // opaque white).
            collector.order(1).submitModel(model, s, ps, GLOW.get(),
                    15728880, OverlayTexture.NO_OVERLAY, -1, null, 0);
        }
        ps.popPose();
    }
}
