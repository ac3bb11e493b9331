/*
 * Shared base for the beast renderers: it bakes the given layer into a RigModel driven by a
 * BeastAnimator, adds eyeshine, sensed and brood layers, and routes texture, tint, scale and
 * shadow through one BeastCore. On each frame, extractRenderState fills the vanilla fields, then
 * the core fields, then the subclass data, then the sensed and brood fields, so each step sees the
 * ones before it.
 */
package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.world.entity.Mob;
import net.zensalio.client.BroodLayer;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.SensedLayer;
import net.zensalio.client.model.BeastAnimator;
import net.zensalio.client.model.RigModel;

/**
 * Base renderer for the beasts: builds the rig model, adds the eye-glow, sensed and brood
 * layers, and hands texture, tint, scale and shadow to {@link BeastCore}. Subclasses read
 * their entity in {@link #extractBeast}.
 */
public class HollowBeastRenderer<T extends Mob> extends MobRenderer<T, CreepyRenderState, RigModel> {

    /** Shared texture, extraction, tint, scale and shadow logic. */
    protected final BeastCore core;

    public HollowBeastRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer,
            String[][] bones, BeastAnimator animator, String name, float scale, float shadow,
            float halfWidth) {
        // The shadow argument is the vanilla base radius, which getShadowRadius later hands to
        // BeastCore to adjust.
        super(context, new RigModel(context.bakeLayer(layer), bones, animator), shadow);
        this.core = new BeastCore(name, scale, halfWidth);
        // Layers draw in the order added, so these three come before any layer a subclass adds
        // after calling super.
        addLayer(new EyeshineLayer(this, name + "_glow"));
        addLayer(new SensedLayer(this, this::getTextureLocation));
        addLayer(new BroodLayer(this, context, name, true));
    }

    @Override
    public CreepyRenderState createRenderState() { return new BeastRenderState(); }

    /** Adds overlay layers for slots 0..n-1. */
    protected void overlays(int slots) {
        // Slot counts of zero or less add no layers.
        for (int i = 0; i < slots; i++) addLayer(new OverlayLayer(this, i));
    }

    protected net.minecraft.resources.Identifier texture(String variant) {
        return core.texture(variant);
    }

    protected static String climate(
            net.minecraft.resources.Identifier id) {
        String p = id.getPath();
        // warm is tested before cold, so a path containing both yields warm; any other path is
        // temperate.
        return p.contains("warm") ? "warm" : p.contains("cold") ? "cold" : "temperate";
    }

    @Override
    public net.minecraft.resources.Identifier getTextureLocation(CreepyRenderState state) {
        return core.textureOf((BeastRenderState) state);
    }

    @Override
    public void extractRenderState(T entity, CreepyRenderState state, float partialTick) {
        // The order matters: BeastCore fills the shared fields, extractBeast can then override
        // them, and the sensed and brood extractors read the finished state last.
        super.extractRenderState(entity, state, partialTick);
        BeastRenderState s = (BeastRenderState) state;
        core.extract(entity, s, partialTick);
        extractBeast(entity, s, partialTick);
        SensedLayer.extract(state);
        BroodLayer.extract(entity, state);
    }

    /** Read what differs: pose inputs, texture, glow, and activation. */
    protected void extractBeast(T entity, BeastRenderState s, float partialTick) {}

    /** Delegates to {@link BeastCore#ease}. */
    protected float ease(int id, int channel, boolean active, float rate, float now) {
        return core.ease(id, channel, active, rate, now);
    }

    @Override
    protected int getModelTint(CreepyRenderState s) { return core.tint((BeastRenderState) s, super.getModelTint(s)); }

    @Override protected boolean isShaking(CreepyRenderState state) {
        // Either vanilla shaking or the beast's own shaking flag makes the model shake.
        return super.isShaking(state) || ((BeastRenderState) state).shaking;
    }

    protected float getFlipDegrees() { return 0f; }

    @Override
    protected void scale(CreepyRenderState s, PoseStack pose) {
        super.scale(s, pose);
        // BeastCore scales after the vanilla scale, and subclass overrides call this first and
        // then stack their own transforms.
        core.scale((BeastRenderState) s, pose);
    }

    @Override
    protected float getShadowRadius(CreepyRenderState s) {
        return core.shadow((BeastRenderState) s, super.getShadowRadius(s));
    }
}
