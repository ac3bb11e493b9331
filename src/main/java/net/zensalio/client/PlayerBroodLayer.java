/*
 * Draws a host sac and three spur parts on a player's body once that player's brood stage reaches
 * 50. Each frame, submit looks up the live player by the render state's id, turns the stage into a
 * fill level and eases it through shown, whose static map keeps one entry per entity across
 * frames. The fill sets the sac's scale and the spurs' emergence, both pivoted in place by
 * grownAbout. draw then submits each part with the normal texture and, outside shadow passes,
 * again as a full-bright glow.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.HostBrood;

/**
 * Shows the brood on players using the host's own model — the host's swollen
 * sac and spurs rendered on the player's body.
 *
 * Pieces are taken from the Host's baked model by name, so a misnamed part
 * simply draws nothing.
 */
public class PlayerBroodLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    private static final Identifier TEX = ZensaLio.id("textures/entity/parasite_host.png");
    private static final RenderType TYPE = RenderTypes.entityCutout(TEX);
    // Eased brood levels keyed by entity id; {current, lastSeenTick} per entry.
    private static final Map<Integer, float[]> SHOWN = new HashMap<>();
    private static final Glow GLOW =
            Glow.of(ZensaLio.id("textures/entity/parasite_host_glow.png"));

    private final ModelPart sac;
    /**
     * Spur parts host_growth_0 to host_growth_2; an entry is null when the baked model lacks that
     * name, and submit skips it.
     */
    private final ModelPart[] growth = new ModelPart[3];

    public PlayerBroodLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent,
                            EntityModelSet models) {
        super(parent);
        ModelPart root = models.bakeLayer(Act2Renderers.PARASITE_HOST);
        sac = find(root, "host_sac");
        for (int i = 0; i < 3; i++) growth[i] = find(root, "host_growth_" + i);
    }

    /**
     * Checks the root's own children first, then the children of each part from getAllParts;
     * returns null when no part holds the name.
     */
    private static ModelPart find(ModelPart root, String name) {
        if (root.hasChild(name)) return root.getChild(name);
        for (ModelPart child : root.getAllParts()) {
            if (child != root && child.hasChild(name)) return child.getChild(name);
        }
        return null;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                       AvatarRenderState state, float yRot, float xRot) {
        // With no sac found nothing is drawn at all, spurs included.
        if (state.isInvisible || sac == null) return;
        Minecraft mc = Minecraft.getInstance();
        // The render state carries only the entity id, so the player is looked up in the client
        // level; a missing level, an unknown id or a non-player gives stage 0 and so no sac.
        Entity found = mc.level == null ? null : mc.level.getEntity(state.id);
        // Eased toward the stage-derived target rather than snapped; nothing
        // shows below stage 50.
        int stage = found instanceof Player pp ? HostBrood.stage(pp) : 0;
        // Stage 50 maps to 1/51, about 0.02, and stage 100 to 51/51 = 1.
        float target = stage < 50 ? 0f
                : (stage - 50 + 1f) / 51f;
        float smoothed = shown(state, target);
        if (smoothed <= 0.001f) return;

        float t = state.ageInTicks;
        // orElseThrow throws if the effect holder is not bound.
        boolean crawling = found instanceof Player q
                && q.hasEffect(ModRegistry.BROOD_FIT.getHolder().orElseThrow());
        // Sine clipped at zero and raised to the sixth power gives a short spike per cycle with
        // flat gaps between, at a rate that rises from 0.22 to 0.34 radians per tick as the fill
        // goes from 0 to 1.
        float beat = (float) Math.pow(Math.max(0f, Mth.sin(t * (0.22f + 0.12f * smoothed))), 6);
        float strain = crawling ? (0.5f + 0.5f * Mth.sin(t * 2.1f)) : 0f;
        // The sac scales with the fill; the spurs only come out past 60%.
        float swell = (0.28f + 0.72f * FxDraw.smooth(smoothed)) * (1f + 0.07f * beat + 0.2f * strain);
        float spike = FxDraw.smooth((smoothed - 0.6f) / 0.4f);
        boolean shadow = ShaderCompat.shadowPass();
        // Glow brightness runs from 0.5 to 1.2; it is 0 during a shader shadow pass, which makes
        // draw skip the glow submission.
        float b = shadow ? 0f : (0.5f + 0.3f * beat + 0.4f * strain);
        int emissive = ARGB.colorFromFloat(1f, b, b, b);
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0f);

        pose.pushPose();
        // Follow the body part so sneaking and body rotation carry over.
        this.getParentModel().body.translateAndRotate(pose);
        // Push the sac further out when chest armour is worn.
        boolean armored = !state.chestEquipment.isEmpty();
        // Offsets are model pixels divided by 16: 6 along y, and 1.1 or 0.15 along z.
        pose.translate(0f, 6f / 16f, (armored ? 1.1f : 0.15f) / 16f);
        pose.scale(1.05f, 1.05f, 1.05f); // land on the jacket

        // The inner push/pop keeps the sac's scale and crawl wobble off the spurs.
        pose.pushPose();
        grownAbout(pose, sac, swell);
        if (crawling) {
            pose.rotate(Axis.ZP, 0.07f * Mth.sin(t * 2.7f));
            pose.rotate(Axis.XP, 0.06f * Mth.sin(t * 2.2f + 1f));
        }
        draw(pose, collector, sac, light, overlay, emissive, b);
        pose.popPose();
        if (spike > 0.001f) {
            for (ModelPart spur : growth) {
                if (spur == null) continue;
                pose.pushPose();
                grownAbout(pose, spur, spike * (1f + 0.05f * beat));
                draw(pose, collector, spur, light, overlay, emissive, b);
                pose.popPose();
            }
        }

        pose.popPose();
    }

    /** Eases the shown brood amount for this entity toward the target. */
    private static float shown(AvatarRenderState state, float target) {
        float[] e = SHOWN.get(state.id);
        if (e == null) {
            if (target <= 0f) return 0f;
            // Past 64 entries every entity loses its eased value and restarts at its target.
            if (SHOWN.size() > 64) SHOWN.clear(); // crude size bound
            // A new entry starts at the target itself, so the first frame a player is seen shows
            // the full amount without easing in.
            e = new float[]{target, state.ageInTicks};
            SHOWN.put(state.id, e);
        }
        // ageInTicks includes the partial tick, so dt is fractional per frame; clamping to 0..5
        // keeps backward time or long gaps from overshooting. Each tick closes 10% of the gap:
        // from 0.3 toward 0.8 with dt 0.5 gives 0.325, and dt of 5 or more closes half.
        float dt = Math.min(5f, Math.max(0f, state.ageInTicks - e[1]));
        e[1] = state.ageInTicks;
        e[0] += (target - e[0]) * Math.min(1f, dt * 0.1f);
        // Entries whose target dropped to zero are removed once they fade below 0.01.
        if (target <= 0f && e[0] < 0.01f) {
            SHOWN.remove(state.id);
            return 0f;
        }
        return e[0];
    }

    /**
     * Moves the origin to the part's pivot (model pixels over 16), scales, then moves back, so the
     * part grows about its own pivot rather than the layer origin.
     */
    private static void grownAbout(PoseStack pose, ModelPart part, float scale) {
        float px = part.x / 16f, py = part.y / 16f, pz = part.z / 16f;
        pose.translate(px, py, pz);
        pose.scale(scale, scale, scale);
        pose.translate(-px, -py, -pz);
    }

    private void draw(PoseStack pose, SubmitNodeCollector collector, ModelPart part,
                      int light, int overlay, int emissive, float emissivity) {
        // A colour of -1 is untinted white.
        collector.submitModelPart(part, pose, TYPE, light, overlay, null, -1);
        if (emissivity > 0.01f) {
            // order(1) submits the glow after the base pass so it sits over it; 0xF000F0 is full
            // block and sky light, so world lighting has no effect, and the emissive colour sets
            // its brightness.
            collector.order(1).submitModelPart(part, pose, GLOW.get(), 0xF000F0,
                    OverlayTexture.NO_OVERLAY, null, emissive);
        }
    }
}
