package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.RigModel;

/** Blood overlay for the Hymnal: three full-body stages that fade in one after another as
 *  the bleed flow rises, each scaled by the wetness. Draws nothing when either is near zero. */
public class HymnalBloodLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private static final RenderType[] STAGES = new RenderType[3];
    static {
        // translucent so each stage's opacity blends over the body
        for (int i = 0; i < STAGES.length; i++)
            STAGES[i] = RenderTypes.entityTranslucent(
                    ZensaLio.id("textures/entity/the_hymnal_blood_" + i + ".png"));
    }

    public HymnalBloodLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) { super(parent); }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                       CreepyRenderState state, float yRot, float xRot) {
        // Both values must be above a small threshold; otherwise no stage would be visible anyway.
        if (state.isInvisible || state.bleedWet <= 0.004f || state.bleedFlow <= 0.004f) return;
        // Spreads flow 0..1 over the three stages: 0.5 gives 1.5, so stage 0 is full, stage 1 half
        // and stage 2 closed.
        float flow = state.bleedFlow * 3f;
        for (int i = 0; i < STAGES.length; i++) {
            // each stage fades in once the flow has passed the stages before it
            float open = Mth.clamp(flow - i, 0f, 1f) * state.bleedWet;
            // Later stages are never more open than earlier ones, so nothing further can pass.
            if (open <= 0.01f) break;
            int color = ARGB.colorFromFloat(open, 1f, 1f, 1f);
            // Order 1 puts the blood after the body pass.
            collector.order(1).submitModel(getParentModel(), state, pose, STAGES[i], light,
                    OverlayTexture.NO_OVERLAY, color, null, 0);
        }
    }
}
