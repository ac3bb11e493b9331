package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.InfectedSelfModel;

/** Infection overlays on the player model:
 *  <ol>
 *    <li>the full-body infection veil, with a glow pass,</li>
 *    <li>the split jaw on the head, over the player's own skin,</li>
 *    <li>the growths — one piece on the body and one on the right arm, each with a glow pass.</li>
 *  </ol>
 *  Glow passes draw at full brightness and are skipped during the shadow pass. */
public class InfectedSelfLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    public static final Identifier INFECTION = ZensaLio.id("textures/entity/infected_self.png");
    private static final Glow INFECTION_GLOW =
            Glow.of(ZensaLio.id("textures/entity/infected_self_glow.png"));
    /** the split jaw, drawn on the head over the player's own skin. */
    private static final Identifier JAW = ZensaLio.id("textures/entity/infected_self_jaw.png");
    /** texture shared by the back and shoulder growth pieces. */
    private static final Identifier GROWTHS = ZensaLio.id("textures/entity/infected_self_growths.png");
    private static final Glow GROWTHS_GLOW =
            Glow.of(ZensaLio.id("textures/entity/infected_self_growths_glow.png"));

    private final InfectedSelfModel.Jaw jaw;
    private final InfectedSelfModel.Growths back;     // parented under `body`
    private final InfectedSelfModel.Growths shoulder; // parented under `rightArm`

    public InfectedSelfLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet models) {
        super(parent);
        this.jaw = new InfectedSelfModel.Jaw(models.bakeLayer(Act2Renderers.INFECTED_SELF_JAW));
        ModelPart gPart = models.bakeLayer(Act2Renderers.INFECTED_SELF_GROWTHS);
        // Both pieces are children of one baked layer; these names must match the children in that
        // layer's definition.
        this.back = new InfectedSelfModel.Growths(gPart.getChild("back"));
        this.shoulder = new InfectedSelfModel.Growths(gPart.getChild("shoulder"));
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                       AvatarRenderState state, float yRot, float xRot) {
        if (state.isInvisible) return;
        PlayerModel m = getParentModel();
        // Carries the hurt overlay of the state onto the veil, jaw and growths; glow passes use
        // NO_OVERLAY instead.
        int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);
        // glow passes are skipped during a shader shadow pass
        boolean shadowPass = net.zensalio.client.ShaderCompat.shadowPass();

        // 1. infection veil over the whole body, translucent
        collector.order(1).submitModel((Model) m, state, pose,
                RenderTypes.entityTranslucent(INFECTION), light, overlay, 0xFFFFFFFF, null, 0);
        // 1b. veil glow at full brightness
        if (!shadowPass) {
            // Order 2 places the glow after the order-1 veil.
            collector.order(2).submitModel((Model) m, state, pose, INFECTION_GLOW.get(),
                    15728880, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, null, 0);
        }

        // 2. split jaw on the head: the player's skin first, then the jaw texture over it
        pose.pushPose();
        // Root first, then head, so the jaw follows the head pose exactly as the player model's
        // own head does.
        m.root().translateAndRotate(pose);
        m.head.translateAndRotate(pose);
        // The skin pass has default order and the jaw texture is at order 1, so the jaw always
        // lands on top of the skin.
        collector.submitModel(jaw, state, pose, RenderTypes.entityTranslucent(
                state.skin.body().texturePath()), light, overlay, 0xFFFFFFFF, null, 0);
        collector.order(1).submitModel(jaw, state, pose, RenderTypes.entityTranslucent(JAW),
                light, overlay, 0xFFFFFFFF, null, 0);
        pose.popPose();

        // 3. growths: the back piece under `body`, the shoulder piece under `rightArm`.
        pose.pushPose();
        // Same root-then-part chain as the jaw, here so the back piece moves with the body.
        m.root().translateAndRotate(pose);
        m.body.translateAndRotate(pose);
        collector.submitModel(back, state, pose, RenderTypes.entityCutout(GROWTHS), light,
                overlay, 0xFFFFFFFF, null, 0);
        // Order 2 places this after the cutout pass.
        if (!shadowPass) collector.order(2).submitModel(back, state, pose, GROWTHS_GLOW.get(),
                15728880, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, null, 0);
        pose.popPose();

        // A fresh push, so the arm transform does not stack on top of the body transform above.
        pose.pushPose();
        m.root().translateAndRotate(pose);
        m.rightArm.translateAndRotate(pose);
        collector.submitModel(shoulder, state, pose, RenderTypes.entityCutout(GROWTHS),
                light, overlay, 0xFFFFFFFF, null, 0);
        if (!shadowPass) collector.order(2).submitModel(shoulder, state, pose, GROWTHS_GLOW.get(),
                15728880, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, null, 0);
        pose.popPose();
    }
}
