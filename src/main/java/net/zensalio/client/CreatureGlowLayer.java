package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.RigModel;

/**
 * Renders a second, fullbright pass of the model with the creature's glow texture.
 */
public class CreatureGlowLayer extends RenderLayer<CreepyRenderState, RigModel> {

    private final Glow type;
    private final boolean byNight;

    public CreatureGlowLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, String glowTexture) {
        this(parent, glowTexture, false);
    }

    public CreatureGlowLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, String glowTexture,
                             boolean byNight) {
        super(parent);
        // The glowTexture argument is a bare name; it resolves to textures/entity/<name>.png in
        // the mod namespace.
        this.type = Glow.of(ZensaLio.id("textures/entity/" + glowTexture + ".png"));
        this.byNight = byNight;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector node, int packedLight, CreepyRenderState s,
                       float yRot, float xRot) {
        // The glow pass is skipped for invisible creatures and during a shader shadow pass.
        if (s.isInvisible || ShaderCompat.shadowPass()) return;
        // a slow flicker in the glow, driven by the state's time
        float pulse = 0.86f + 0.14f * Mth.sin(s.time * 0.37f) * Mth.sin(s.time * 0.11f + 1f);
        // night-only glows fade toward day
        if (byNight) pulse *= 0.08f + 0.62f * s.night;
        // The base flicker stays within 0.72..1.0. A night glow scales that to 8% at night=0 and
        // 70% at night=1, and glowScale then scales it again.
        pulse *= s.glowScale;
        // the glow fades out over the first 20 ticks of dying
        if (s.dying > 0) pulse *= 1.0f - Mth.clamp(s.dying / 20f, 0f, 1f);
        if (pulse <= 0.01f) return; // too dim to draw
        int color = ARGB.colorFromFloat(1f, pulse, pulse, pulse);
        // 15_728_880 is the packed full-bright light value, which makes the glow ignore world
        // lighting.
        node.order(1).submitModel(getParentModel(), s, poseStack, type.get(), 15_728_880,
                OverlayTexture.NO_OVERLAY, color, null, 0);
    }
}
