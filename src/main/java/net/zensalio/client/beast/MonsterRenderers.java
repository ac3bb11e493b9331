/*
 * Turns each hostile mob into render-state values for the rigged "hollow" beast models: each
 * renderer's extractBeast copies the mob's timers, animation states and flags into shared
 * BeastRenderState fields such as pose, pose2, special, flags, the anim channels, glowBoost and
 * eyeTint. The scale, overlay, rotation and shadow overrides and the extra render layers read
 * those same fields back, so a field's meaning is fixed per renderer and both sides must agree.
 * The seconds helper turns vanilla AnimationStates into elapsed seconds, with -1 marking a stopped
 * channel. Cubes, shulkers and the warden also move or squash the whole pose instead of relying
 * only on the rig.
 */
package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.SulfurCubeRenderer;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.layers.EnergySwirlLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;
import net.minecraft.world.entity.monster.cubemob.SulfurCube;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.hoglin.HoglinBase;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.model.BeastAnimator;
import net.zensalio.client.model.BeastMeshes;
import net.zensalio.client.model.Hostiles;
import net.zensalio.client.model.RigModel;

/**
 * All monster renderers. The per-beast subclasses here fill the render state's animation channels, colours and glow,
 * and add their render layers.
 */
public final class MonsterRenderers {
    /**
     * Only static members and nested renderer classes live here, so no instance is ever created.
     */
    private MonsterRenderers() {
    }

    /** Seconds since the animation started, or -1 when it is not running. */
    static float seconds(AnimationState animationState, Mob mob, float partialTick) {
        // Elapsed time comes from tickCount plus partialTick, so it moves smoothly between ticks;
        // 1500 ms gives 1.5. The -1 sentinel lets readers test a channel with ">= 0", as the
        // warden's scale does.
        return animationState.isStarted() ? animationState.getTimeInMillis(mob.tickCount + partialTick) / 1000.0F : -1.0F;
    }

    // ---------------------------------------------------------------- Creeper ---------------------------------------------------------------

    public static class CreeperRenderer extends HollowBeastRenderer<Creeper> {
        public CreeperRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.CREEPER, BeastMeshes.CREEPER_BONES, new Hostiles.Creeper(), "hollow_creeper", 1.0F, 0.5F, 0.3F);
            // The charge shell gets its own RigModel, baked from the armour layer with the same
            // bone table and a fresh animator, so it is posed separately from the body model.
            addLayer(new ChargeLayer(this, new RigModel(context.bakeLayer(BeastRegistry.CREEPER_ARMOR), BeastMeshes.CREEPER_BONES, new Hostiles.Creeper())));
        }

        @Override
        protected void extractBeast(Creeper entity, BeastRenderState s, float partialTick) {
            // pose carries the interpolated swelling that scale() and getWhiteOverlayProgress read
            // back.
            float swell = entity.getSwelling(partialTick);
            s.pose = swell;
            // Bit 1 of flags marks a powered creeper; ChargeLayer tests it with has(1).
            s.flags = entity.isPowered() ? 1 : 0;
            // The stronger of the two wins: swelling 0.8 on a powered creeper gives max(0.72,
            // 0.45) = 0.72, and an idle powered creeper still glows at 0.45.
            s.glowBoost = Math.max(swell * 0.9F, entity.isPowered() ? 0.45F : 0.0F);
            s.eyeTint = 0xFFB4FF8C;
        }

        @Override
        protected void scale(CreepyRenderState state, PoseStack poseStack) {
            super.scale(state, poseStack);
            // The wobble uses the unclamped swell, but the growth below uses the clamped value
            // raised to the fourth power. At g = 0.5, sin(50) is about -0.26, so wobble is about
            // 0.9987 and g becomes 0.0625. Width is then about 1.024 and height about 1.008.
            float g = ((BeastRenderState) state).pose;
            float wobble = 1.0F + Mth.sin(g * 100.0F) * g * 0.01F;
            g = Mth.clamp(g, 0.0F, 1.0F);
            g *= g;
            g *= g;
            float s = (1.0F + g * 0.4F) * wobble;
            // Height is divided by the wobble while width is multiplied, so the two jitter in
            // opposite directions. At full swell, width grows by 40% and height by 10%.
            float hs = (1.0F + g * 0.1F) / wobble;
            poseStack.scale(s, hs, s);
        }

        @Override
        protected float getWhiteOverlayProgress(CreepyRenderState state) {
            float step = ((BeastRenderState) state).pose;
            // The flash toggles every tenth of swelling: step 0.35 gives index 3, which is odd, so
            // the result is 0.5. Step 0.45 gives index 4, which is even, so the result is 0. Odd
            // steps never go below 0.5.
            return (int) (step * 10.0F) % 2 == 0 ? 0.0F : Mth.clamp(step, 0.5F, 1.0F);
        }
    }

    /** The charge shell on a powered creeper. */
    static class ChargeLayer extends EnergySwirlLayer<CreepyRenderState, RigModel> {
        private static final Identifier TEXTURE = ZensaLio.id("textures/entity/beast/hollow_charge.png");
        private final RigModel model;

        ChargeLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, RigModel model) {
            super(parent);
            this.model = model;
        }

        @Override
        protected boolean isPowered(CreepyRenderState state) {
            // The shell shows only for this mod's state with the powered bit set and the far flag
            // clear. Any other state type never gets it.
            return state instanceof BeastRenderState s && s.has(1) && !s.far;
        }

        protected float xOffset(float t) {
            // The swirl offset grows linearly with t, so t = 100 shifts the texture by 1.3.
            return t * 0.013F;
        }

        protected Identifier getTextureLocation() {
            return TEXTURE;
        }

        @Override
        protected RigModel model() {
            return model;
        }
    }

    // ----------------------------------------------------------- Spiders / grubs ------------------------------------------------------------

    /** Every spider family shares the spider rig; size and texture tell the variants apart. */
    public static class SpiderRenderer<T extends Spider> extends HollowBeastRenderer<T> {
        private final String variant;

        public SpiderRenderer(EntityRendererProvider.Context context, String variant, float scale) {
            // Both size arguments scale with the variant, so scale 0.7 passes 0.56 and 0.315.
            super(context, BeastRegistry.SPIDER, BeastMeshes.SPIDER_BONES, new Hostiles.Spider(), "hollow_spider", scale, 0.8F * scale, 0.45F * scale);
            this.variant = variant;
            // backHeight is tied to the BACK fall mode and gives the height the body rests at on
            // its back.
            core.fall = BeastCore.Fall.BACK; // spiders fall onto their back
            core.backHeight = 0.8F;
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState s, float partialTick) {
            // The variant name picks the skin, so every spider family reuses one rig.
            s.texture = texture(variant);
            // Bit 1 of flags marks climbing for the animator.
            s.flags = entity.isClimbing() ? 1 : 0;
            // Aggro 0 gives a glow of 0.55 and aggro 1 gives 1.0.
            s.glowBoost = 0.55F + 0.45F * s.aggro;
        }
    }

    /** Small segmented crawlers; the ender kind pulses its glow. */
    public static class GrubRenderer<T extends Mob> extends HollowBeastRenderer<T> {
        private final boolean ender;

        public GrubRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, String[][] bones, String name, int segments, boolean ender) {
            super(context, layer, bones, new Hostiles.Grub(segments), name, 1.0F, 0.3F, 0.15F);
            this.ender = ender;
            core.fall = BeastCore.Fall.BACK;
            core.backHeight = ender ? 0.3F : 0.32F;
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState s, float partialTick) {
            // Only the ender grub sets glowBoost, pulsing it between 0.25 and 0.65 about every 37
            // time units. Other grubs leave the field as it is.
            if (ender) s.glowBoost = 0.45F + 0.2F * Mth.sin(s.time * 0.17F);
        }
    }

    // ---------------------------------------------------------------- Cubes -----------------------------------------------------------------

    /** Slime, magma cube, sulfur cube and the hollow jelly: the squash-and-stretch machinery is shared, the skins are not. */
    public static class CubeRenderer<T extends AbstractCubeMob> extends HollowBeastRenderer<T> {
        private final boolean jelly;
        private final boolean sulfur;
        private final boolean magma;
        /**
         * The resolver fills carriedBlock with the swallowed block's model, which SwallowedLayer
         * later submits.
         */
        private final BlockModelResolver blocks;

        public CubeRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, String[][] bones,
                            BeastAnimator animator, String name, boolean jelly, boolean sulfur, boolean magma) {
            super(context, layer, bones, animator, name, 1.0F, 0.25F, 0.3F);
            this.jelly = jelly;
            this.sulfur = sulfur;
            this.magma = magma;
            core.fall = BeastCore.Fall.OWN; // the cube melts down in scale() instead
            this.blocks = context.getBlockModelResolver();
            // Only the jelly gets the see-through overlay in slot 0, and only the sulfur cube gets
            // the swallowed-block layer.
            if (jelly) addLayer(new OverlayLayer(this, 0, true));
            if (sulfur) addLayer(new SwallowedLayer(this));
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState s, float partialTick) {
            s.size = entity.getSize();
            // squish is interpolated between the last two ticks and drives the squash and stretch
            // in scale().
            s.squish = Mth.lerp(partialTick, entity.oSquish, entity.squish);
            if (jelly) s.overlay[0] = texture("jelly_jelly");
            // The carried block is cleared on every extract, so only a sulfur cube that holds a
            // block this frame renders one.
            s.carrying = false;
            s.carriedBlock.clear();
            // Magma glow pulses between 0.5 and 1.0.
            if (magma) s.glowBoost = 0.75F + 0.25F * Mth.sin(s.time * 0.09F);
            if (sulfur && entity instanceof SulfurCube cube) {
                // special holds the remaining fuse, or 0 when unprimed: fuse 10 at partialTick
                // 0.25 gives 10.75. Zero means unprimed to scale(), getWhiteOverlayProgress and
                // SwallowedLayer.
                s.special = cube.isPrimed() ? cube.getFuse() - partialTick + 1.0F : 0.0F;
                ItemStack held = cube.getBodyArmorItem();
                // Only a non-empty block item that is not a skull is drawn as a swallowed block;
                // anything else leaves carrying false.
                if (!held.isEmpty() && held.getItem() instanceof BlockItem item && !(item.getBlock() instanceof AbstractSkullBlock)) {
                    BlockItemStateProperties props = held.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
                    // The item's stored block-state properties are applied to its block's default
                    // state, so the swallowed block keeps those properties.
                    BlockState state = props.apply(Block.byItem(held.getItem()).defaultBlockState());
                    blocks.update(s.carriedBlock, state, SulfurCubeRenderer.BLOCK_DISPLAY_CONTEXT);
                    s.carrying = true;
                    s.squish = 0.0F; // a swallowed block keeps the cube a cube
                }
                // Bit 1 of flags marks a carried block. Non-sulfur cubes never touch flags here.
                s.flags = s.carrying ? 1 : 0;
            }
        }

        @Override
        protected int getBlockLightLevel(T entity, BlockPos pos) {
            // Magma cubes always render at full block light.
            return magma ? 15 : super.getBlockLightLevel(entity, pos);
        }

        @Override
        protected void scale(CreepyRenderState state, PoseStack poseStack) {
            BeastRenderState s = (BeastRenderState) state;
            poseStack.scale(0.999F, 0.999F, 0.999F);
            poseStack.translate(0.0F, 0.001F, 0.0F);
            float size = s.size;
            float k = size;
            if (sulfur) {
                // The sulfur cube is drawn smaller than its size: a baby uses 0.625 of it and an
                // adult 0.5625.
                k = size * (s.isBaby ? 0.625F : 0.5625F);
                float fuse = s.special;
                // The TNT swell only applies while fewer than 10 fuse ticks remain.
                if (fuse > 0.0F && fuse < 10.0F) k *= 1.0F + TntRenderer.getSwellAmount(fuse);
            }
            // Squish is damped by size, and w shrinks the width while the height grows by 1/w.
            // With size 2 and squish 0.5, ss = 0.25 and w = 0.8, so the width becomes 0.8k and the
            // height 1.25k.
            float ss = s.squish / (size * 0.5F + 1.0F);
            float w = 1.0F / (ss + 1.0F);
            // The melt eases in over 16 death ticks. At death 8 it is 0.5, so the width is
            // multiplied by 1.275 and the height by 0.59.
            float melt = s.death > 0.0F ? smooth(Mth.clamp(s.death / 16.0F, 0.0F, 1.0F)) : 0.0F;
            poseStack.scale(w * k * (1.0F + 0.55F * melt), k / w * (1.0F - 0.82F * melt), w * k * (1.0F + 0.55F * melt));
        }

        @Override
        protected float getWhiteOverlayProgress(CreepyRenderState state) {
            float fuse = ((BeastRenderState) state).special;
            // Only a primed sulfur cube whose fuse TntRenderer counts as lit flashes fully white.
            return sulfur && fuse > 0.0F && TntRenderer.isLit(fuse) ? 1.0F : 0.0F;
        }

        @Override
        protected float getShadowRadius(CreepyRenderState state) {
            BeastRenderState s = (BeastRenderState) state;
            // The shadow follows size and spreads while melting: size 2 gives 0.5, rising to 0.7
            // from death 16 on.
            return s.size * 0.25F * (s.death > 0.0F ? 1.0F + 0.4F * Mth.clamp(s.death / 16.0F, 0.0F, 1.0F) : 1.0F);
        }

        private static float smooth(float x) {
            // Smoothstep maps 0 to 0, 0.5 to 0.5 and 1 to 1, with flat ends.
            return x * x * (3.0F - 2.0F * x);
        }
    }

    /** Renders the cube's swallowed block at the core bone. */
    static class SwallowedLayer extends RenderLayer<CreepyRenderState, RigModel> {
        SwallowedLayer(RenderLayerParent<CreepyRenderState, RigModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, CreepyRenderState state, float yRot, float xRot) {
            // Nothing is drawn without a carried block, for another state type, or while
            // invisible.
            if (!(state instanceof BeastRenderState s) || !s.carrying || s.carriedBlock.isEmpty() || state.isInvisible) return;
            poseStack.pushPose();
            getParentModel().translateTo("core", poseStack);
            // Flipping both x and y is a 180-degree turn about z, not a mirror. The -0.5 shift
            // then centres the unit block model on the core bone.
            poseStack.scale(-0.55F, -0.55F, 0.55F);
            poseStack.translate(-0.5F, -0.5F, -0.5F);
            // While the fuse is lit, the block also gets the white flash overlay, matching the
            // body.
            int overlay = s.special > 0.0F && TntRenderer.isLit(s.special)
                    ? OverlayTexture.pack(OverlayTexture.u(1.0F), 10)
                    : OverlayTexture.NO_OVERLAY;
            s.carriedBlock.submit(poseStack, collector, lightCoords, overlay, state.outlineColor);
            poseStack.popPose();
        }
    }

    // ------------------------------------------------------------ Ravager / hoglin ----------------------------------------------------------

    public static class RavagerRenderer extends HollowBeastRenderer<Ravager> {
        public RavagerRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.RAVAGER, BeastMeshes.RAVAGER_BONES, new Hostiles.Ravager(), "hollow_ravager", 1.15F, 1.1F, 0.9F);
        }

        @Override
        protected void extractBeast(Ravager entity, BeastRenderState s, float partialTick) {
            // pose counts the attack down and pose2 the stun, both smoothed by partialTick and 0
            // when idle.
            s.pose = entity.getAttackTick() > 0 ? entity.getAttackTick() - partialTick : 0.0F;
            s.pose2 = entity.getStunnedTick() > 0 ? entity.getStunnedTick() - partialTick : 0.0F;
            // Roar progress rises from 0 as roarTick drops from 20: roarTick 15 at partialTick 0.5
            // gives 0.275.
            s.special = entity.getRoarTick() > 0 ? (20 - entity.getRoarTick() + partialTick) / 20.0F : 0.0F;
            // An idle ravager glows faintly at 0.15, rising to 0.65 at aggro 1.
            s.glowBoost = 0.15F + 0.5F * s.aggro;
            s.eyeTint = 0xFFFFA050;
        }
    }

    /**
     * Hoglin and zoglin share the hoglin rig; the variant name selects the skin, the glow base and
     * the eye tint.
     */
    public static class HoglinRenderer<T extends Mob & HoglinBase> extends HollowBeastRenderer<T> {
        private final String variant;

        public HoglinRenderer(EntityRendererProvider.Context context, String variant) {
            super(context, BeastRegistry.HOGLIN, BeastMeshes.HOGLIN_BONES, new Hostiles.Hoglin(), "hollow_hoglin", 1.0F, 0.7F, 0.55F);
            this.variant = variant;
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState s, float partialTick) {
            s.texture = texture(variant);
            // pose holds the remaining attack-animation ticks without interpolation.
            s.pose = ((HoglinBase) entity).getAttackAnimationRemainingTicks();
            // Only a converting hoglin shakes; a zoglin never does.
            s.shaking = entity instanceof Hoglin h && h.isConverting();
            boolean zog = "zoglin".equals(variant);
            // The zoglin glows at 0.35 even with no aggro, and a hoglin at 0.
            s.glowBoost = (zog ? 0.35F : 0.0F) + 0.4F * s.aggro;
            s.eyeTint = zog ? 0xFFA0FF70 : 0xFFFF7040;
        }
    }

    // -------------------------------------------------------- Creaking / warden -------------------------------------------------------------

    /** Drives the creaking's attack, invulnerability and tear-down animations; its eyes glow while active. */
    public static class CreakingRenderer<T extends Creaking> extends HollowBeastRenderer<T> {
        public CreakingRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.CREAKING, BeastMeshes.CREAKING_BONES, new Hostiles.Creaking(), "hollow_creaking", 1.0F, 0.6F, 0.3F);
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState s, float partialTick) {
            // Each anim channel holds seconds or -1, so the animator can tell which clips are
            // running.
            s.anim[0] = seconds(entity.attackAnimationState, entity, partialTick);
            s.anim[1] = seconds(entity.invulnerabilityAnimationState, entity, partialTick);
            boolean eyes;
            // While tearing down, the death clip goes to channel 2 and the tip-over death, red
            // flash and vanilla death timer are zeroed. Eye glow then follows hasGlowingEyes
            // instead of isActive.
            if (entity.isTearingDown()) {
                s.anim[2] = seconds(entity.deathAnimationState, entity, partialTick);
                s.death = 0.0F; // the breaking-apart animation replaces the tip-over
                s.vanillaDeath = 0.0F;
                s.hasRedOverlay = false;
                eyes = entity.hasGlowingEyes();
            } else eyes = entity.isActive();
            // Bit 1 means the creaking cannot move and bit 2 means its eyes are lit. A frozen
            // creaking with lit eyes gives 3.
            s.flags = (entity.canMove() ? 0 : 1) | (eyes ? 2 : 0);
            // Dark eyes turn the glow off entirely, not just dimmed.
            s.noGlow = !eyes;
            s.glowBoost = eyes ? 0.9F : 0.0F;
            s.eyeTint = 0xFFFFA040;
        }
    }

    public static class WardenRenderer extends HollowBeastRenderer<Warden> {
        public WardenRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.WARDEN, BeastMeshes.WARDEN_BONES, new Hostiles.Warden(), "hollow_warden", 0.94F, 0.9F, 0.55F);
        }

        @Override
        protected void extractBeast(Warden entity, BeastRenderState s, float partialTick) {
            // pose and pose2 hold the tendril and heart pulses; the heart pulse also drives
            // glowBoost below.
            s.pose = entity.getTendrilAnimation(partialTick);
            s.pose2 = entity.getHeartAnimation(partialTick);
            // The channel order is the animator's contract: 0 emerge, 1 dig, 2 roar, 3 sniff, 4
            // attack, 5 sonic boom.
            s.anim[0] = seconds(entity.emergeAnimationState, entity, partialTick);
            s.anim[1] = seconds(entity.diggingAnimationState, entity, partialTick);
            s.anim[2] = seconds(entity.roarAnimationState, entity, partialTick);
            s.anim[3] = seconds(entity.sniffAnimationState, entity, partialTick);
            s.anim[4] = seconds(entity.attackAnimationState, entity, partialTick);
            s.anim[5] = seconds(entity.sonicBoomAnimationState, entity, partialTick);
            // Anger 40 gives 0.5, and anything at or above 80 gives 1.
            s.special = Mth.clamp(entity.getClientAngerLevel() / 80.0F, 0.0F, 1.0F); // normalised anger
            // The sonic boom windup brightens the glow over its first 1.5 seconds.
            float charging = s.anim[5] >= 0.0F && s.anim[5] < 1.75F ? Mth.clamp(s.anim[5] / 1.5F, 0.0F, 1.0F) : 0.0F;
            // Pulse 0.5 and anger 0.5 give 0.775. A windup at 0.75 seconds only gives 0.5, so the
            // heart glow wins until the charge overtakes it.
            s.glowBoost = Math.max(0.35F + 0.65F * s.pose2 + 0.2F * s.special, charging);
            s.eyeTint = 0xFF60FFF0; // cyan
        }

        @Override
        protected void scale(CreepyRenderState state, PoseStack poseStack) {
            super.scale(state, poseStack);
            BeastRenderState s = (BeastRenderState) state;
            float sink = 0.0F; // offset into the ground while emerging or digging
            // Emerging keeps the sink at 1 until 0.4 seconds, then eases it to 0 by 5.6 seconds.
            // Digging eases it from 0 at 0.6 seconds to 1 at 4.6 seconds. Emerging is checked
            // first and takes precedence.
            if (s.anim[0] >= 0.0F) sink = 1.0F - smooth(Mth.clamp((s.anim[0] - 0.4F) / 5.2F, 0.0F, 1.0F));
            else if (s.anim[1] >= 0.0F) sink = smooth(Mth.clamp((s.anim[1] - 0.6F) / 4.0F, 0.0F, 1.0F));
            // At full sink the pose is shifted by 3.2 units along y.
            if (sink > 0.0F) poseStack.translate(0.0F, sink * 3.2F, 0.0F);
        }

        private static float smooth(float x) {
            return x * x * (3.0F - 2.0F * x);
        }
    }

    // ------------------------------------------------------------- Shulker -------------------------------------------------------------------

    public static class ShulkerRenderer extends HollowBeastRenderer<Shulker> {
        /**
         * Opaque colour used for the shell when the shulker has no dye.
         */
        private static final int UNDYED = 0xFF9A689A;

        public ShulkerRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.SHULKER, BeastMeshes.SHULKER_BONES, new Hostiles.Shulker(), "hollow_shulker", 1.0F, 0.0F, 0.5F);
            core.fall = BeastCore.Fall.OWN; // the shell shrinks in scale() instead
            overlays(1);
        }

        @Override
        protected void extractBeast(Shulker entity, BeastRenderState s, float partialTick) {
            // A missing render position falls back to a zero offset, which getRenderOffset then
            // returns.
            s.offset = Objects.requireNonNullElse(entity.getRenderPosition(partialTick), Vec3.ZERO);
            s.pose = entity.getClientPeekAmount(partialTick);
            s.attach = entity.getAttachFace();
            DyeColor color = entity.getColor();
            s.overlay[0] = texture("shell_shell");
            // Slot 0's shell texture is tinted with the dye colour, or with UNDYED when the colour
            // is null.
            s.overlayColor[0] = color == null ? UNDYED : color.getTextureDiffuseColor();
            // The glow grows with the peek amount, up to 0.15 when fully open.
            s.glowBoost = 0.15F * s.pose;
            s.eyeTint = 0xFFE8DCFF;
        }

        @Override
        public Vec3 getRenderOffset(CreepyRenderState state) {
            return ((BeastRenderState) state).offset;
        }

        @Override
        public boolean shouldRender(Shulker entity, Frustum culler, double camX, double camY, double camZ, float partialTicks) {
            // If the default test fails, the shulker is also kept while any part of its slide is
            // in view. The box spans from its render position to the bottom centre of its block,
            // raised by half the type's height and widened by half its size on each side.
            if (super.shouldRender(entity, culler, camX, camY, camZ, partialTicks)) return true;
            Vec3 startPos = entity.getRenderPosition(0.0F);
            if (startPos == null) return false;
            EntityType<?> type = entity.getType();
            float halfHeight = type.getHeight() / 2.0F;
            float halfWidth = type.getWidth() / 2.0F;
            Vec3 targetPos = Vec3.atBottomCenterOf(entity.blockPosition());
            return culler.isVisible(new AABB(startPos.x, startPos.y + halfHeight, startPos.z, targetPos.x, targetPos.y + halfHeight, targetPos.z).inflate(halfWidth, halfHeight, halfWidth));
        }

        @Override
        protected void setupRotations(CreepyRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
            // The body is first turned 180 degrees, then the whole pose is rotated about a pivot
            // half a block up so that it sits on the side opposite the attach face.
            super.setupRotations(state, poseStack, bodyRot + 180.0F, entityScale);
            poseStack.rotateAround(((BeastRenderState) state).attach.getOpposite().getRotation(), 0.0F, 0.5F, 0.0F);
        }

        @Override
        protected void scale(CreepyRenderState state, PoseStack poseStack) {
            super.scale(state, poseStack);
            BeastRenderState s = (BeastRenderState) state;
            if (s.death > 12.0F) {
                // The shell caves in late in the death.
                float k = 1.0F - 0.35F * Mth.clamp((s.death - 12.0F) / 8.0F, 0.0F, 1.0F);
                poseStack.scale(k, k, k);
            }
        }
    }
}
