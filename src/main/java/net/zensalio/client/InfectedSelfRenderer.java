/*
 * Renders the infected self as a player figure. extractRenderState fills the state with the
 * humanoid pose, held items, the profile's skin, shadow suppression and the custom move,
 * aggression, death and fly fields. submit then picks the wide or slim model from that skin before
 * the base draw and adds the fly swarm. setupRotations and the swarm both read the same lying
 * blend, so the body tips over while the cloud widens and flattens.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.WingsLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.zensalio.client.model.InfectedSelfModel;
import net.zensalio.entity.InfectedSelf;

/** Renders the infected self as a player model wearing its profile's skin, switching between
 *  wide and slim arms by the skin's model type, with the infection overlays, armor, held items,
 *  head and wings layers, and a fly swarm around it. */
public class InfectedSelfRenderer extends MobRenderer<InfectedSelf, AvatarRenderState, PlayerModel> {

    private final PlayerModel wide, slim;

    public InfectedSelfRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new InfectedSelfModel(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        // wide aliases the model handed to the superclass, so submit can switch back to it after
        // drawing a slim-skinned figure.
        this.wide = this.model;
        this.slim = new InfectedSelfModel(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        addLayer(new InfectedSelfLayer(this, ctx.getModelSet()));
        // Armor models are baked with wide arms (false), whichever arm type the current skin uses.
        addLayer((RenderLayer) new HumanoidArmorLayer(this, ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR,
                ctx.getModelSet(), part -> new InfectedSelfModel(part, false)), ctx.getEquipmentRenderer()));
        addLayer((RenderLayer) new ItemInHandLayer(this));
        addLayer((RenderLayer) new CustomHeadLayer(this, ctx.getModelSet(), ctx.getPlayerSkinRenderCache()));
        addLayer((RenderLayer) new WingsLayer(this, ctx.getModelSet(), ctx.getEquipmentRenderer()));
    }

    @Override
    public AvatarRenderState createRenderState() {
        // Returning the subclass makes the instanceof checks in extractRenderState, submit and
        // setupRotations succeed; a plain AvatarRenderState would silently skip moves, flies and
        // lying.
        return new InfectedSelfRenderState();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin.body().texturePath();
    }

    @Override
    public void extractRenderState(InfectedSelf self, AvatarRenderState state, float a) {
        super.extractRenderState(self, state, a);
        var profile = self.profile();
        HumanoidMobRenderer.extractHumanoidRenderState(self, state, a, itemModelResolver);
        // Either arm uses the ITEM pose whenever its hand holds any stack, and EMPTY otherwise.
        state.rightArmPose = state.rightHandItemStack.isEmpty()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        state.leftArmPose = state.leftHandItemStack.isEmpty()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        state.id = self.getId();
        // The skin is resolved from the profile on every extract; getTextureLocation and the
        // layer's jaw pass both read this same skin.
        state.skin = Minecraft.getInstance().playerSkinRenderCache()
                .getOrDefault(profile).playerSkin();
        // no shadow while it is waiting
        if (self.waiting() > 0) {
            // Both the shadow pieces and the radius are cleared, so nothing is drawn under it
            // while waiting.
            state.shadowPieces.clear();
            state.shadowRadius = 0.0f;
        }
        if (state instanceof InfectedSelfRenderState s) {
            // A dead entity reports move 0 and moveTime 0, so the model falls back to idle plus
            // the death progress.
            s.move = self.isAlive() ? self.currentMove() : 0;
            s.moveTime = s.move != 0 ? self.moveTime(a) : 0f;
            // aggro eased client-side toward the aggressive flag
            self.clientAggroBlend += ((self.isAggressive() ? 1f : 0f) - self.clientAggroBlend) * 0.1f;
            s.aggro = self.clientAggroBlend;
            s.dying = self.getDeathProgress(a);
            if (!state.isInvisible) {
                s.flies = FlySwarm.count(self.getBbWidth(), self.getBbHeight(), state.distanceToCameraSq, 5);
                // cloud sized to the bounding box
                s.flyRadius = 0.35f + self.getBbWidth() * 0.55f;
                s.flyHigh = self.getBbHeight() * 1.05f;
            } else {
                s.flies = 0;                // invisible: no flies
            }
        }
    }

    @Override
    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // wide/slim arms by the skin's model type
        model = state.skin.model() == PlayerModelType.SLIM ? slim : wide;
        super.submit(state, pose, collector, camera);
        if (state instanceof InfectedSelfRenderState s && s.flies > 0) {
            // the swarm widens and flattens as the body lies down
            float die = InfectedSelfModel.lying(s);
            // At full lying (die = 1) the radius grows by 0.5, the 0.25 argument drops to 0, and
            // the height shrinks to 35%.
            FlySwarm.submit(collector, pose, state.lightCoords, state.ageInTicks,
                    state.id, s.flies, s.flyRadius + 0.5f * die,
                    0.25f * (1f - die), s.flyHigh * (1f - 0.65f * die));
        }
    }

    @Override
    protected boolean shouldRenderLayers(AvatarRenderState state) {
        return !state.isInvisible;
    }

    @Override
    protected void scale(AvatarRenderState state, PoseStack pose) {
        // Scales the figure to 15/16 size.
        pose.scale(0.9375f, 0.9375f, 0.9375f);
    }

    @Override
    protected void setupRotations(AvatarRenderState state, PoseStack pose, float bodyRot, float scale) {
        // 180 - bodyRot turns the model to face the body's yaw.
        pose.rotateDegrees(Axis.YP, 180f - bodyRot);
        // tip the body backwards onto the ground as it lies down
        if (state instanceof InfectedSelfRenderState s) {
            float lie = InfectedSelfModel.lying(s);
            if (lie > 0f) {
                // At lie = 1 the body is lifted 0.13 and pitched 90 degrees back; partial values
                // blend linearly.
                pose.translate(0f, 0.13f * lie, 0f);
                pose.rotateDegrees(Axis.XP, -90f * lie);
            }
        }
    }
}
