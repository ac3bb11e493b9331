// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
        this.itemModelResolver = context.getItemModelResolver();
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

    @Override
    public M getModel() { return model; }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = entity.yBodyRotO + (entity.yBodyRot - entity.yBodyRotO) * partialTick;
        state.yRot = (entity.yHeadRotO + (entity.yHeadRot - entity.yHeadRotO) * partialTick) - state.bodyRot;
        state.xRot = entity.getXRot();
        state.scale = entity.getScale();
        state.ageScale = entity.isBaby() ? 0.5F : 1.0F;
        state.isBaby = entity.isBaby();
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
        state.walkAnimationPos = entity.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.isInWater = entity.isInWater();
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        float scale = state.scale;
        poseStack.scale(scale, scale, scale);
        setupRotations(state, poseStack, state.bodyRot, scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        // The translucent argument is always false here, so a body that is invisible but still
        // visible to the local player draws nothing or only an outline, while Minecraft passes
        // true for it and draws it translucent.
        RenderType type = getRenderType(state, !state.isInvisible, false, state.appearsGlowing());
        if (type != null) {
            collector.submitModel(model, state, poseStack, type, state.lightCoords,
                    getOverlayCoords(state, getWhiteOverlayProgress(state)), getModelTint(state), null, state.outlineColor);
        }
        if (shouldRenderLayers(state)) {
            for (RenderLayer<S, M> layer : layers) layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    protected boolean shouldRenderLayers(S state) { return true; }

    protected int getModelTint(S state) { return -1; }

    protected RenderType getRenderType(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
        Identifier texture = getTextureLocation(state);
        // This stub uses entityTranslucent, while Minecraft uses an item-entity translucent type
        // with culling.
        if (translucent) return net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(texture);
        if (bodyVisible) return model.renderType(texture);
        return glowing ? net.minecraft.client.renderer.rendertype.RenderTypes.outline(texture) : null;
    }

    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }

    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float entityScale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        // The shake is added to bodyRot after the body has already been turned, so it does not
        // move the pose here, whereas Minecraft adds it before the turn.
        if (isShaking(state)) bodyRot += (float) (Math.cos((int) state.ageInTicks * 3.25F) * Math.PI * 0.4F);
        if (state.deathTime > 0.0F) {
            float f = Math.min(1.0F, (float) Math.sqrt((state.deathTime - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(f * 90.0F));
        }
    }

    protected void scale(S state, PoseStack poseStack) {
    }

    protected float getWhiteOverlayProgress(S state) { return 0.0F; }

    protected boolean isShaking(S state) { return state.isFullyFrozen; }

    @Override
    protected float getShadowRadius(S state) { return super.getShadowRadius(state) * state.scale; }
}
