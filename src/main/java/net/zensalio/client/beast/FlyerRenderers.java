/*
 * Renderers for flying mobs, each a HollowBeastRenderer subclass that passes its mesh, animator,
 * texture name, scale, shadow and half-width to the base constructor. Each one overrides
 * extractBeast to copy entity data into a BeastRenderState: a flags bitmask, pose values, glow,
 * eye tint and texture variant. The base extractRenderState calls extractBeast after
 * BeastCore.extract, so values written here are the last word for those fields. Some renderers
 * also override scale or setupRotations, calling super first, to stack death squash, size growth,
 * a resting flip or pitch on the shared transform. Two item layers and a harness layer draw extra
 * geometry from state filled during extraction.
 */
package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.item.ItemDisplayContext;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.model.BeastMeshes;
import net.zensalio.client.model.Fliers;
import net.zensalio.client.model.RigModel;

/** Renderers for the airborne beasts. */
public final class FlyerRenderers {
    private FlyerRenderers() {}

    public static class BatRenderer extends HollowBeastRenderer<Bat> {
        public BatRenderer(EntityRendererProvider.Context context) {
            // The arguments after the name are model scale 1, shadow radius 0.25 and half-width
            // 0.2, in the order HollowBeastRenderer declares them.
            super(context, BeastRegistry.BAT, BeastMeshes.BAT_BONES, new Fliers.Bat(), "hollow_bat",
                    1f, 0.25f, 0.2f);
        }

        @Override protected void extractBeast(Bat e, BeastRenderState s, float pt) {
            // flags is 1 only while the bat rests, and eyesShut follows the same test so a resting
            // bat is drawn with shut eyes.
            s.flags = e.isResting() ? 1 : 0;
            s.eyesShut = e.isResting() ? 1f : 0f;
            s.eyeTint = 0xFFFF7060;
        }

        @Override protected void setupRotations(CreepyRenderState state, PoseStack pose,
                float bodyRot, float entityScale) {
            super.setupRotations(state, pose, bodyRot, entityScale);
            BeastRenderState s = (BeastRenderState) state;
            // A resting bat hangs upside down: lift by 0.9 and turn 180 degrees about Z; the death
            // check means a dying bat skips the flip and keeps the normal rotations.
            if (s.has(1) && s.death <= 0f) {
                pose.translate(0f, 0.9f, 0f);
                pose.rotateDegrees(Axis.ZP, 180f);
            }
        }
    }

    public static class BeeRenderer extends HollowBeastRenderer<Bee> {
        public BeeRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.BEE, BeastMeshes.BEE_BONES, new Fliers.Bee(), "hollow_bee",
                    1f, 0.4f, 0.25f);
            // Bees use BeastCore's backward fall, with their own backHeight of 0.5.
            core.fall = BeastCore.Fall.BACK;
            core.backHeight = 0.5f;
        }

        @Override protected void extractBeast(Bee e, BeastRenderState s, float pt) {
            s.texture = texture(e.hasNectar() ? "nectar" : "bee");
            boolean angry = e.isAngry();
            // Flag bits are 1 for on the ground and nearly still (squared speed under 1e-7), 2
            // while the stinger is unused, and 4 when angry; an angry bee that has already stung
            // and is hovering gives 0 | 0 | 4 = 4.
            s.flags = (e.onGround() && e.getDeltaMovement().lengthSqr() < 1e-7 ? 1 : 0)
                    | (e.hasStung() ? 0 : 2)
                    | (angry ? 4 : 0);
            // pose carries the roll amount interpolated by partial tick.
            s.pose = e.getRollAmount(pt);
            s.glowBoost = angry ? 0.7f : 0f;
            // The glow is dropped only for a calm bee whose stare, as it stands after
            // BeastCore.extract, is below 0.05.
            s.noGlow = !angry && s.stare < 0.05f;
        }
    }

    public static class ParrotRenderer extends HollowBeastRenderer<Parrot> {
        public ParrotRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.PARROT, BeastMeshes.PARROT_BONES, new Fliers.Parrot(),
                    "hollow_parrot", 1f, 0.3f, 0.15f);
        }

        @Override protected void extractBeast(Parrot e, BeastRenderState s, float pt) {
            s.texture = texture(e.getVariant().getSerializedName());
            // Flap phase and flap speed are both interpolated by partial tick; (sin + 1) keeps
            // pose between 0 and 2 × speed, so phase π/2 at speed 0.5 gives (1 + 1) × 0.5 = 1.
            float f = Mth.lerp(pt, e.oFlap, e.flap);
            float sp = Mth.lerp(pt, e.oFlapSpeed, e.flapSpeed);
            s.pose = (Mth.sin(f) + 1f) * sp;
            // Bits are 1 for flying, 2 for sitting and 4 for partying.
            s.flags = (e.isFlying() ? 1 : 0) | (e.isInSittingPose() ? 2 : 0)
                    | (e.isPartyParrot() ? 4 : 0);
        }
    }

    /** Draws the mob's main-hand item at the given bone. */
    static class HandItemLayer
            extends net.minecraft.client.renderer.entity.layers.RenderLayer<CreepyRenderState, RigModel> {
        private final String bone;
        private final float handY;

        HandItemLayer(net.minecraft.client.renderer.entity.RenderLayerParent<CreepyRenderState, RigModel> parent,
                String bone, float handY) {
            super(parent);
            this.bone = bone;
            this.handY = handY;
        }

        @Override
        public void submit(com.mojang.blaze3d.vertex.PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector collector, int light,
                CreepyRenderState state, float yRot, float xRot) {
            // Nothing is drawn without an item, and an invisible mob hides its item too.
            if (state.rightHandItemState.isEmpty() || state.isInvisible) return;
            // Push and pop keep the bone and item transforms from leaking into later layers that
            // share this pose stack.
            pose.pushPose();
            getParentModel().translateTo(bone, pose);
            // handY is in model pixels; dividing by 16 gives block units, so the Vex's 3.5 moves
            // 0.21875 along the bone's local Y.
            pose.translate(0f, handY / 16f, 0f);
            // The two turns aim the item out of the hand, then it is nudged 0.05 along Z and
            // shrunk to 70%.
            pose.rotateDegrees(Axis.XP, -90f);
            pose.rotateDegrees(Axis.YP, 180f);
            pose.translate(0f, 0f, -0.05f);
            pose.scale(0.7f, 0.7f, 0.7f);
            state.rightHandItemState.submit(pose, collector, light,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                    state.outlineColor);
            pose.popPose();
        }
    }

    /** Allay and Vex share the fairy form; the Vex holds its item in a hand, the Allay at its body. */
    public static class SpiritRenderer<T extends Mob> extends HollowBeastRenderer<T> {
        /**
         * Picks the Vex or Allay registry entry, mesh, texture name, shadow and item layer at
         * construction.
         */
        private final boolean vex;
        /**
         * Resolves the held stack into rightHandItemState on every extraction, which is the state
         * HandItemLayer submits.
         */
        private final net.minecraft.client.renderer.item.ItemModelResolver items;

        public SpiritRenderer(EntityRendererProvider.Context context, boolean vex) {
            super(context, vex ? BeastRegistry.VEX : BeastRegistry.ALLAY,
                    vex ? BeastMeshes.VEX_BONES : BeastMeshes.ALLAY_BONES, new Fliers.Spirit(),
                    vex ? "hollow_vex" : "hollow_allay", 1f, vex ? 0.3f : 0.4f, 0.2f);
            this.vex = vex;
            this.items = context.getItemModelResolver();
            if (vex) {
                // The Vex's item sits on the right arm bone, 3.5 pixels along it; the Allay
                // carries its item at the body through MouthItemLayer.
                addLayer(new HandItemLayer(this, "arm_r", 3.5f));
            } else {
                addLayer(new MouthItemLayer(this, "body", 0f, 2.5f, -2.5f, 0f, 0.55f));
            }
        }

        @Override
        protected void extractBeast(T e, BeastRenderState s, float pt) {
            if (e instanceof Allay allay) {
                s.pose = allay.getHoldingItemAnimationProgress(pt);
                s.pose2 = allay.getSpinningProgress(pt);
                s.flags = allay.isDancing() ? 1 : 0;
                // The glow pulses with s.time between 0.4 and 0.7, that is 0.55 ± 0.15.
                s.glowBoost = 0.55f + 0.15f * Mth.sin(s.time * 0.15f);
                s.eyeTint = 0xFFB0E4FF;
                // The Allay's item uses the GROUND display context, while the Vex's uses the
                // right-hand context because it is held in the arm.
                items.updateForLiving(s.rightHandItemState, e.getMainHandItem(),
                        ItemDisplayContext.GROUND, e);
            } else if (e instanceof Vex v) {
                // Charging sets flag 2, full glow and a red eye tint; otherwise the Vex gets a dim
                // 0.35 glow and pale eyes.
                s.flags = v.isCharging() ? 2 : 0;
                s.glowBoost = v.isCharging() ? 1f : 0.35f;
                s.eyeTint = v.isCharging() ? 0xFFFF6050 : 0xFFC0E0FF;
                items.updateForLiving(s.rightHandItemState, e.getMainHandItem(),
                        ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, e);
            }
        }

        /** Always rendered at full block light. */
        @Override protected int getBlockLightLevel(T entity, net.minecraft.core.BlockPos pos) {
            // 15 is the highest block light level, so dark surroundings never dim these mobs.
            return 15;
        }
    }

    public static class PhantomRenderer extends HollowBeastRenderer<Phantom> {
        public PhantomRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.PHANTOM, BeastMeshes.PHANTOM_BONES, new Fliers.Phantom(),
                    "hollow_phantom", 1f, 0.75f, 0.5f);
            // Phantoms also fall backward, with a lower backHeight of 0.25.
            core.fall = BeastCore.Fall.BACK;
            core.backHeight = 0.25f;
        }

        @Override protected void extractBeast(Phantom e, BeastRenderState s, float pt) {
            // Adding each phantom's flap offset to its age puts phantoms out of step with one
            // another's wing beats.
            s.pose = e.getUniqueFlapTickOffset() + s.ageInTicks;
            s.size = e.getPhantomSize();
            s.glowBoost = 1f;
            s.eyeTint = 0xFFB0FFC8;
        }

        @Override protected void scale(CreepyRenderState state, PoseStack pose) {
            super.scale(state, pose);
            // Each size step grows the model by 15% on top of the shared scale: size 0 stays at 1,
            // and size 4 gives 1.6.
            float s = 1f + 0.15f * ((BeastRenderState) state).size;
            pose.scale(s, s, s);
        }

        @Override protected void setupRotations(CreepyRenderState state, PoseStack pose,
                float bodyRot, float entityScale) {
            super.setupRotations(state, pose, bodyRot, entityScale);
            pose.rotateDegrees(Axis.XP, state.xRot);  // pitch follows the entity's xRot
        }
    }

    public static class GhastRenderer extends HollowBeastRenderer<Ghast> {
        public GhastRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.GHAST, BeastMeshes.GHAST_BONES, new Fliers.Ghast(),
                    "hollow_ghast", 4.5f, 1.5f, 2.0f);
            core.fall = BeastCore.Fall.OWN;
        }

        @Override protected void extractBeast(Ghast e, BeastRenderState s, float pt) {
            boolean shooting = e.isCharging();
            // The shooting texture and full glow appear only while charging; otherwise the glow is
            // turned off.
            s.texture = texture(shooting ? "shooting" : "ghast");
            s.glowBoost = shooting ? 1f : 0f;
            s.noGlow = !shooting;
            // eyesShut is one minus BeastCore.ease on channel 1 at rate 3, timed by tickCount plus
            // partial tick, so it follows an eased value rather than the raw charging boolean.
            s.eyesShut = 1f - ease(e.getId(), 1, shooting, 3f, e.tickCount + pt);
        }

        @Override protected void scale(CreepyRenderState state, PoseStack pose) {
            super.scale(state, pose);
            BeastRenderState s = (BeastRenderState) state;
            if (s.death > 0f) {
                // The death squash runs over 20 ticks: k falls from 1 to 0.4, lowering height
                // while widening X and Z by up to 12%. At death 10, k = 0.7 and the scale is
                // (1.06, 0.7, 1.06).
                float k = 1f - 0.6f * Mth.clamp(s.death / 20f, 0f, 1f);
                pose.scale(1f + (1f - k) * 0.2f, k, 1f + (1f - k) * 0.2f);
            }
        }
    }

    /** The Happy Ghast; its harness and ropes are drawn by {@link HarnessLayer}. */
    public static class HappyGhastRenderer extends HollowBeastRenderer<HappyGhast> {
        public HappyGhastRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.HAPPY_GHAST, BeastMeshes.HAPPY_GHAST_BONES,
                    new Fliers.Ghast(), "hollow_happy_ghast", 4.0f, 2.0f, 2.0f);
            core.fall = BeastCore.Fall.OWN;
            addLayer(new HarnessLayer(this, context));
        }

        @Override protected void extractBeast(HappyGhast e, BeastRenderState s, float pt) {
            // Babies draw at 0.2375 of adult size; HarnessLayer divides this factor back out.
            s.ageScale = e.isBaby() ? 0.2375f : 1f;
            // Snapshot of the body slot for the harness layer.
            s.chestEquipment = e.getItemBySlot(EquipmentSlot.BODY).copy();
            // Ridden and leash flags, read back by the harness layer.
            s.alt = e.isVehicle();
            s.carrying = e.isLeashHolder();
        }

        @Override protected float getShadowRadius(CreepyRenderState state) {
            // This replaces the base radius entirely and bypasses BeastCore.shadow: 2 for adults,
            // 0.5 for babies.
            return state.isBaby ? 0.5f : 2f;
        }
    }

    /** Draws the vanilla Happy Ghast harness and ropes over the beast, with the beast's
     *  model scale undone. Only runs when the body slot holds an equippable with an asset. */
    static class HarnessLayer extends net.minecraft.client.renderer.entity.layers.RenderLayer<CreepyRenderState, RigModel> {
        /**
         * The ropes texture is used only when an adult ghast holds leashes.
         */
        private static final net.minecraft.resources.Identifier ROPES =
                net.minecraft.resources.Identifier.withDefaultNamespace(
                        "textures/entity/ghast/happy_ghast_ropes.png");

        private final net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer equipment;
        /**
         * Adult and baby harness models are baked once per layer, and submit picks one by
         * s.isBaby.
         */
        private final net.minecraft.client.model.animal.ghast.HappyGhastHarnessModel adult;
        private final net.minecraft.client.model.animal.ghast.HappyGhastHarnessModel baby;
        private final net.minecraft.client.model.animal.ghast.HappyGhastModel ropes;

        HarnessLayer(net.minecraft.client.renderer.entity.RenderLayerParent<CreepyRenderState, RigModel> parent,
                EntityRendererProvider.Context context) {
            super(parent);
            this.equipment = context.getEquipmentRenderer();
            this.adult = new net.minecraft.client.model.animal.ghast.HappyGhastHarnessModel(
                    context.bakeLayer(net.minecraft.client.model.geom.ModelLayers.HAPPY_GHAST_HARNESS));
            this.baby = new net.minecraft.client.model.animal.ghast.HappyGhastHarnessModel(
                    context.bakeLayer(net.minecraft.client.model.geom.ModelLayers.HAPPY_GHAST_BABY_HARNESS));
            this.ropes = new net.minecraft.client.model.animal.ghast.HappyGhastModel(
                    context.bakeLayer(net.minecraft.client.model.geom.ModelLayers.HAPPY_GHAST_ROPES));
        }

        @Override
        public void submit(PoseStack pose, net.minecraft.client.renderer.SubmitNodeCollector collector,
                int light, CreepyRenderState state, float yRot, float xRot) {
            // The snapshot fields live only on BeastRenderState; an invisible ghast shows no
            // harness.
            if (!(state instanceof BeastRenderState s) || s.isInvisible) return;
            net.minecraft.world.item.ItemStack item = s.chestEquipment;
            net.minecraft.world.item.equipment.Equippable equippable = item.get(
                    net.minecraft.core.component.DataComponents.EQUIPPABLE);
            // A stack with no equippable component, or one with no asset id, draws nothing.
            if (equippable == null || equippable.assetId().isEmpty()) return;
            // The vanilla state the harness models read. Submitted models are drawn later, so each
            // submit fills a state object of its own.
            var g = new net.minecraft.client.renderer.entity.state.HappyGhastRenderState();
            g.ageInTicks = s.ageInTicks;
            g.isBaby = s.isBaby;
            g.isRidden = s.alt;
            g.isLeashHolder = s.carrying;
            g.bodyItem = item;
            g.yRot = s.yRot;
            g.xRot = s.xRot;
            g.outlineColor = s.outlineColor;

            // Undo the beast's model scale around y = 1.501.
            float k = s.modelScale * s.ageScale;
            pose.pushPose();
            // Translating, scaling, then translating back keeps points at height 1.501 in place,
            // so only distances from that height change.
            pose.translate(0f, 1.501f, 0f);
            pose.scale(1f / k, 1f / k, 1f / k);
            pose.translate(0f, -1.501f, 0f);
            equipment.renderLayers(
                    net.minecraft.client.resources.model.EquipmentClientInfo.LayerType.HAPPY_GHAST_BODY,
                    equippable.assetId().get(), s.isBaby
                            ? (net.minecraft.client.model.Model) (Object) baby
                            : (net.minecraft.client.model.Model) (Object) adult,
                    g, item, pose, collector, light, null, s.outlineColor, 1);
            // Ropes are submitted only for an adult that holds leashes while wearing an item
            // tagged as a harness.
            if (g.isLeashHolder && item.is(net.minecraft.tags.ItemTags.HARNESSES) && !s.isBaby) {
                collector.submitModel((net.minecraft.client.model.Model) (Object) ropes, g,
                        pose, ROPES, light,
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                        s.outlineColor);
            }
            // Restores the pose so the inverse scale does not reach later layers.
            pose.popPose();
        }
    }

    public static class BlazeRenderer extends HollowBeastRenderer<Blaze> {
        public BlazeRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.BLAZE, BeastMeshes.BLAZE_BONES, new Fliers.Blaze(),
                    "hollow_blaze", 1f, 0.5f, 0.3f);
            core.fall = BeastCore.Fall.OWN;
        }

        @Override protected void extractBeast(Blaze e, BeastRenderState s, float pt) {
            // Flickering glow
            s.glowBoost = 0.8f + 0.2f * Mth.sin(s.time * 0.3f) * Mth.sin(s.time * 0.13f);
            s.eyeTint = 0xFFFFC070;
        }

        /** Always rendered at full block light. */
        @Override protected int getBlockLightLevel(Blaze entity, net.minecraft.core.BlockPos pos) {
            return 15;
        }

        @Override protected void scale(CreepyRenderState state, PoseStack pose) {
            super.scale(state, pose);
            BeastRenderState s = (BeastRenderState) state;
            if (s.death > 0f) {
                // Over 20 death ticks the blaze rises by up to 0.6 and tilts by up to 25 degrees
                // toward deathSide; at death 10 that is 0.3 up and 12.5 × deathSide degrees.
                float k = Mth.clamp(s.death / 20f, 0f, 1f);
                pose.translate(0f, 0.6f * k, 0f);
                pose.rotateDegrees(Axis.ZP, 25f * k * s.deathSide);
            }
        }
    }

    public static class BreezeRenderer extends HollowBeastRenderer<Breeze> {
        public BreezeRenderer(EntityRendererProvider.Context context) {
            super(context, BeastRegistry.BREEZE, BeastMeshes.BREEZE_BONES, new Fliers.Breeze(),
                    "hollow_breeze", 1f, 0.5f, 0.3f);
            core.fall = BeastCore.Fall.OWN;
            // Wind overlay in slot 0.
            addLayer(new OverlayLayer(this, 0, true));
        }

        @Override protected void extractBeast(Breeze e, BeastRenderState s, float pt) {
            // This texture fills overlay slot 0, the slot the constructor's OverlayLayer is given.
            s.overlay[0] = texture("wind_wind");
            // anim slots 0 to 5 take MonsterRenderers.seconds of the six animation states in a
            // fixed order: idle, shoot, slide, slideBack, inhale, longJump.
            s.anim[0] = MonsterRenderers.seconds(e.idle, e, pt);
            s.anim[1] = MonsterRenderers.seconds(e.shoot, e, pt);
            s.anim[2] = MonsterRenderers.seconds(e.slide, e, pt);
            s.anim[3] = MonsterRenderers.seconds(e.slideBack, e, pt);
            s.anim[4] = MonsterRenderers.seconds(e.inhale, e, pt);
            s.anim[5] = MonsterRenderers.seconds(e.longJump, e, pt);
            s.glowBoost = 0.6f;
            s.eyeTint = 0xFFC0FFF8;
        }
    }
}
