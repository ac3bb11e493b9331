package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Function;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.zensalio.client.model.RigModel;

/**
 * The Hollow sense LAYER: a flickering see-through tint drawn over
 * outlined (sensed) entities while a shaderpack is active, replacing the
 * vanilla outline.
 */
public class SensedLayer extends RenderLayer<CreepyRenderState, RigModel> {
    private final Function<CreepyRenderState, Identifier> texture;

    public SensedLayer(RenderLayerParent<CreepyRenderState, RigModel> parent,
                       Function<CreepyRenderState, Identifier> texture) {
        super(parent);
        this.texture = texture;
    }

    // outlineColor becomes the flags: unpacking it kills the outline and
    // gives a per-frame toggle
    public static void extract(CreepyRenderState state) {
        // sense only rides along with a live shaderpack (see ShaderCompat)
        state.sensed = state.outlineColor != 0 && ShaderCompat.active();
        // Only the low 24 bits are compared, so the outline alpha never affects the match.
        state.sensedRed = state.sensed && (state.outlineColor & 0xFFFFFF) == 0xD0202A;
        // the Hollow Saint's tell
        state.sensedKin = state.sensed && (state.outlineColor & 0xFFFFFF) == 0x9A40E0;
        // Zeroing the outline suppresses the vanilla outline. It has to come after both colour
        // checks above.
        if (state.sensed) state.outlineColor = 0;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, CreepyRenderState state, float yRot, float xRot) {
        // nothing for invisible entities or in the shadow pass
        if (!state.sensed || state.isInvisible || ShaderCompat.shadowPass()) return;
        // stutter: a hash re-rolled per time step dims the odd roll
        float frame = (float) Math.floor(state.time * 0.5f);
        double h = Math.sin(frame * 12.9898) * 43758.5453;
        // The fractional part falls in 0..1. Rolls below 0.07 (about 7%) dim to 30%.
        float noise = (float) (h - Math.floor(h));
        // a slow breathing swell under the flicker
        float pulse = 0.26f + 0.08f * Mth.sin(state.time * 0.3f);
        float a = pulse * (noise < 0.07f ? 0.3f : 1f);
        int color = state.sensedRed
                ? ARGB.colorFromFloat(a * 1.3f, 1.0f, 0.22f, 0.20f)   // hot red
                : state.sensedKin
                        ? ARGB.colorFromFloat(a * 1.3f, 0.68f, 0.30f, 1.0f) // saint violet
                        : ARGB.colorFromFloat(a, 0.84f, 0.90f, 1.0f);
        // The see-through type draws through walls. order(2) stacks it above order 1.
        submitNodeCollector.order(2).submitModel(getParentModel(), state, poseStack,
                RenderTypes.textSeeThrough(texture.apply(state)), 15728880,
                OverlayTexture.NO_OVERLAY, color, null, 0);
    }

}
