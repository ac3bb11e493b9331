/*
 * Provides the shared renderer for rigged humanoid mobs. The constructor builds a RigModel from a
 * baked layer, a bone table and an animator, and keeps per-kind settings in a BeastCore. It then
 * stacks armour, eyeshine, sensed and brood layers. Each frame extractRenderState fills a
 * BeastRenderState in three steps: the vanilla base, then BeastCore, then the extractBeast hook
 * that subclasses override. The texture, tint, shake, scale and shadow overrides read that state
 * back, mostly through the same BeastCore.
 */
package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.zensalio.client.BroodLayer;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.SensedLayer;
import net.zensalio.client.model.BeastAnimator;
import net.zensalio.client.model.FollowArmorModel;
import net.zensalio.client.model.RigModel;

/** Base renderer for humanoid mobs: rig model, armour, eyeshine, sensed and brood layers, beast state. */
public class HollowHumanoidRenderer<T extends Mob>
        extends HumanoidMobRenderer<T, CreepyRenderState, RigModel> {

    /**
     * These bone names and STANDARD_OFF are passed together to followHumanoid and pair by index,
     * so both arrays must keep the same length of ten and the same order.
     */
    public static final String[] STANDARD =
            {"head", "torso", "forearm_r", "forearm_l", "leg_r", "leg_l", "arm_r", "arm_l", "shin_r", "shin_l"};
    public static final float[][] STANDARD_OFF =
            {null, {0, -12, 0}, {1, -4, 0}, {-1, -4, 0}, null, null, null, null, {0, -6, 0}, {0, -6, 0}};

    /**
     * Same order as STANDARD with body in place of torso; the villager-shaped subclasses pair it
     * with STANDARD_OFF, so index 1 here still gets the offset 0, -12, 0.
     */
    public static final String[] VILLAGER =
            {"head", "body", "forearm_r", "forearm_l", "leg_r", "leg_l", "arm_r", "arm_l", "shin_r", "shin_l"};

    protected final BeastCore core;

    public HollowHumanoidRenderer(EntityRendererProvider.Context ctx, ModelLayerLocation layer, String[][] bones,
            BeastAnimator animator, String kind, float scale, float shadow, float halfWidth,
            String[] attach, float[][] offsets, ArmorModelSet<ModelLayerLocation> armor) {
        super(ctx, new RigModel(ctx.bakeLayer(layer), bones, animator).followHumanoid(attach, offsets), shadow);
        this.core = new BeastCore(kind, scale, halfWidth);
        // A null armour set adds no armour layer, as the illager renderer passes; all four armour
        // models follow the same rig, and only the feet model is built with true.
        if (armor != null) {
            RigModel rig = getModel();
            addLayer(new HumanoidArmorLayer<>(this,
                    new ArmorModelSet<>(
                            new FollowArmorModel(ctx.bakeLayer(armor.head()), rig, false),
                            new FollowArmorModel(ctx.bakeLayer(armor.chest()), rig, false),
                            new FollowArmorModel(ctx.bakeLayer(armor.legs()), rig, false),
                            new FollowArmorModel(ctx.bakeLayer(armor.feet()), rig, true)),
                    ctx.getEquipmentRenderer()));
        }
        // Layers draw in the order added, so these come after armour and before any layer a
        // subclass adds after super; the glow texture name is the kind plus _glow, e.g.
        // hollow_zombie_glow.
        addLayer(new EyeshineLayer(this, kind + "_glow"));
        addLayer(new SensedLayer(this, this::getTextureLocation));
        addLayer(new BroodLayer(this, ctx, kind, true));
    }

    @Override
    public CreepyRenderState createRenderState() {
        // Every state this renderer creates is a BeastRenderState, which is what lets the casts in
        // the other overrides succeed.
        return new BeastRenderState();
    }

    /**
     * Adds count OverlayLayer instances with indices 0 to count-1; subclasses fill the matching
     * BeastRenderState overlay slots in extractBeast.
     */
    protected void overlays(int count) {
        for (int i = 0; i < count; i++) {
            addLayer(new OverlayLayer(this, i));
        }
    }

    protected Identifier texture(String variant) {
        return core.texture(variant);
    }

    @Override
    public Identifier getTextureLocation(CreepyRenderState s) {
        return core.textureOf((BeastRenderState) s);
    }

    @Override
    public void extractRenderState(T entity, CreepyRenderState state, float pt) {
        // Order matters: vanilla fields first, then BeastCore, then the subclass hook, so a
        // subclass can overwrite what BeastCore set, and the sensed and brood layers extract last
        // from the finished state.
        super.extractRenderState(entity, state, pt);
        BeastRenderState beast = (BeastRenderState) state;
        core.extract(entity, beast, pt);
        extractBeast(entity, beast, pt);
        SensedLayer.extract(state);
        BroodLayer.extract(entity, state);
    }

    /**
     * Empty here; subclasses override it, and it runs every frame after BeastCore has filled the
     * state.
     */
    protected void extractBeast(T entity, BeastRenderState b, float pt) {
    }

    protected float ease(int id, int slot, boolean active, float ticks, float now) {
        return core.ease(id, slot, active, ticks, now);
    }

    @Override
    protected boolean isShaking(CreepyRenderState s) {
        // The mob shakes if either the vanilla rules or the shaking flag, which subclasses set in
        // extractBeast, says so.
        return super.isShaking(s) || ((BeastRenderState) s).shaking;
    }

    @Override
    protected int getModelTint(CreepyRenderState s) {
        return core.tint((BeastRenderState) s, super.getModelTint(s));
    }

    protected float getFlipDegrees() {
        return 0.0F;
    }

    @Override
    protected void scale(CreepyRenderState s, com.mojang.blaze3d.vertex.PoseStack pose) {
        super.scale(s, pose);
        // BeastCore scales on top of the vanilla scaling already applied to the same pose stack.
        core.scale((BeastRenderState) s, pose);
    }

    @Override
    protected float getShadowRadius(CreepyRenderState s) {
        return core.shadow((BeastRenderState) s, super.getShadowRadius(s));
    }
}
