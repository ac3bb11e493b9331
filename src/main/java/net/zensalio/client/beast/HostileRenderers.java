/*
 * Holds the hostile-mob renderers as nested subclasses; the private constructor keeps the holder
 * itself from being created. Each subclass gives its base a registry layer, a bone table, an
 * animator, a kind name and size values. Most also map mob state to vanilla arm poses in
 * getArmPose. In extractBeast each one picks the texture variant, writes bit flags into
 * BeastRenderState.flags and sets shaking, glow or eye tint every frame. The witch renderer alone
 * builds on HollowBeastRenderer instead of the humanoid base.
 */
package net.zensalio.client.beast;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinArmPose;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.skeleton.Bogged;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.Items;
import net.zensalio.client.model.BeastMeshes;
import net.zensalio.client.model.Beasts;

/** Renderers for hostile mobs. */
public final class HostileRenderers {

    private HostileRenderers() {
    }

    /**
     * Shared by zombie-like variants: the core kind is always hollow_zombie and the variant string
     * only picks the texture; the shadow scales with size, e.g. scale 0.5 gives 0.25.
     */
    public static class ZombieRenderer<T extends Mob> extends HollowHumanoidRenderer<T> {

        private final String variant;

        public ZombieRenderer(EntityRendererProvider.Context ctx, String kind, float scale,
                ArmorModelSet<ModelLayerLocation> armor) {
            super(ctx, BeastRegistry.ZOMBIE, BeastMeshes.ZOMBIE_BONES, new Beasts.Humanoid(1.0F, 0.0F),
                    "hollow_zombie", scale, 0.5F * scale, 0.22F, STANDARD, STANDARD_OFF, armor);
            this.variant = kind;
        }

        @Override
        protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm side) {
            // Gives the trident pose only to the main arm of an aggressive mob holding a trident
            // in that arm; every other case falls back to vanilla.
            if (mob.getMainArm() == side && mob.isAggressive() && mob.getItemHeldByArm(side).is(Items.TRIDENT)) {
                return HumanoidModel.ArmPose.THROW_TRIDENT;
            }
            return super.getArmPose(mob, side);
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState b, float pt) {
            b.texture = texture(variant);
            // Bit 1 is set for every mob this renderer draws.
            b.flags = 1;
            // Only a Zombie converting under water shakes; other entity types get false.
            b.shaking = entity instanceof Zombie z && z.isUnderWaterConverting();
            // Only the drowned variant raises glow and changes the eye tint; other variants leave
            // these fields as they were before this hook.
            if ("drowned".equals(variant)) {
                b.glowBoost = 0.25F;
                b.eyeTint = 0xFF60FFF0;
            }
        }
    }

    public static class SkeletonRenderer<T extends AbstractSkeleton> extends HollowHumanoidRenderer<T> {

        private final String variant;

        public SkeletonRenderer(EntityRendererProvider.Context ctx, String kind, float scale,
                ArmorModelSet<ModelLayerLocation> armor) {
            super(ctx, BeastRegistry.SKELETON, BeastMeshes.SKELETON_BONES, new Beasts.Humanoid(0.0F, 1.0F),
                    "hollow_skeleton", scale, 0.5F * scale, 0.2F, STANDARD, STANDARD_OFF, armor);
            this.variant = kind;
        }

        @Override
        protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm side) {
            // The bow pose checks the main-hand item rather than the item in the asked arm, and
            // applies only to the main arm.
            return mob.getMainArm() == side && mob.isAggressive() && mob.getMainHandItem().is(Items.BOW)
                    ? HumanoidModel.ArmPose.BOW_AND_ARROW : super.getArmPose(mob, side);
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState b, float pt) {
            b.texture = texture(variant);
            boolean bow = entity.getMainHandItem().is(Items.BOW);
            // Bit 1 marks an aggressive skeleton without a bow and bit 128 a sheared Bogged; e.g.
            // an aggressive sheared Bogged with a sword gets 129, one with a bow gets 128.
            b.flags = (entity.isAggressive() && !bow ? 1 : 0) | (entity instanceof Bogged g && g.isSheared() ? 128 : 0);
            b.shaking = entity.isShaking();
            // Only the wither variant gets extra glow and its own eye tint.
            if ("wither".equals(variant)) {
                b.glowBoost = 0.5F;
                b.eyeTint = 0xFFFF5030;
            }
        }
    }

    public static class ZombieVillagerRenderer extends HollowHumanoidRenderer<ZombieVillager> {

        public ZombieVillagerRenderer(EntityRendererProvider.Context ctx) {
            // Fixed kind and sizes, the vanilla zombie villager armour layers, and the VILLAGER
            // bone names paired with STANDARD_OFF.
            super(ctx, BeastRegistry.ZOMBIE_VILLAGER, BeastMeshes.ZOMBIE_VILLAGER_BONES, new Beasts.Humanoid(0.8F, 0.0F),
                    "hollow_zombie_villager", 0.9375F, 0.5F, 0.25F, VILLAGER, STANDARD_OFF,
                    ModelLayers.ZOMBIE_VILLAGER_ARMOR);
            // Two overlay layers, reading overlay[0] and overlay[1] as set in extractBeast.
            overlays(2);
        }

        @Override
        protected void extractBeast(ZombieVillager entity, BeastRenderState b, float pt) {
            // Passes no variant, unlike the renderers that keep a variant string from their
            // constructor.
            b.texture = texture(null);
            b.flags = 1;
            b.shaking = entity.isConverting();
            VillagerData data = entity.getVillagerData();
            // Overlay 0 is always a type texture, with plains given as the second argument to the
            // key helper.
            b.overlay[0] = texture("type_" + AnimalRenderers.key(data.type(), "plains"));
            String prof = AnimalRenderers.key(data.profession(), "none");
            // The profession slot is null for the key none and for babies; otherwise it holds a
            // prof_ texture.
            b.overlay[1] = "none".equals(prof) || entity.isBaby() ? null : texture("prof_" + prof);
        }
    }

    public static class PiglinRenderer<T extends Mob> extends HollowHumanoidRenderer<T> {

        private final String variant;

        public PiglinRenderer(EntityRendererProvider.Context ctx, String kind,
                ArmorModelSet<ModelLayerLocation> armor) {
            // Only the zombified kind passes 0.7 to the piglin animator; all piglin kinds share
            // scale 1.0 and shadow 0.5.
            super(ctx, BeastRegistry.PIGLIN, BeastMeshes.PIGLIN_BONES, new Beasts.Piglin("zombified".equals(kind) ? 0.7F : 0.0F),
                    "hollow_piglin", 1.0F, 0.5F, 0.22F, STANDARD, STANDARD_OFF, armor);
            this.variant = kind;
        }

        @Override
        protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm side) {
            // Only a Piglin, on its main arm, maps its crossbow poses; other piglin types and
            // other poses fall back to vanilla.
            if (mob instanceof Piglin piglin && mob.getMainArm() == side) {
                PiglinArmPose pose = piglin.getArmPose();
                if (pose == PiglinArmPose.CROSSBOW_HOLD) {
                    return HumanoidModel.ArmPose.CROSSBOW_HOLD;
                }
                if (pose == PiglinArmPose.CROSSBOW_CHARGE) {
                    return HumanoidModel.ArmPose.CROSSBOW_CHARGE;
                }
            }
            return super.getArmPose(mob, side);
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState b, float pt) {
            b.texture = texture(variant);
            // A Piglin sets at most one of 4, 32 and 64 from its pose; other AbstractPiglin types
            // get 4 only while aggressive.
            int flags = 0;
            // 4: melee attack, 32: admiring, 64: dancing
            if (entity instanceof Piglin piglin) {
                PiglinArmPose pose = piglin.getArmPose();
                flags |= pose == PiglinArmPose.ATTACKING_WITH_MELEE_WEAPON
                        ? 4
                        : pose == PiglinArmPose.ADMIRING_ITEM
                                ? 32
                                : pose == PiglinArmPose.DANCING
                                        ? 64 : 0;
            } else if (entity instanceof AbstractPiglin && entity.isAggressive()) {
                flags |= 4;
            }
            // Bit 1 marks entities outside AbstractPiglin, so such a mob gets flags = 1 and no
            // pose bits.
            if (!(entity instanceof AbstractPiglin)) {
                flags |= 1;
            }
            b.flags = flags;
            // Only a converting AbstractPiglin shakes.
            b.shaking = entity instanceof AbstractPiglin p && p.isConverting();
        }
    }

    public static class IllagerRenderer<T extends AbstractIllager> extends HollowHumanoidRenderer<T> {

        private final String variant;

        public IllagerRenderer(EntityRendererProvider.Context ctx, String kind) {
            // No armour set is passed, so the base adds no armour layer.
            super(ctx, BeastRegistry.ILLAGER, BeastMeshes.ILLAGER_BONES, new Beasts.Humanoid(0.0F, 0.0F),
                    "hollow_illager", 0.9375F, 0.5F, 0.25F, VILLAGER, STANDARD_OFF, null);
            this.variant = kind;
        }

        @Override
        protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm side) {
            // Only the main arm gets a pose, and only for bow or crossbow; the vanilla fallback is
            // never used, so every other case is EMPTY.
            if (mob.getMainArm() == side) {
                return switch (mob.getArmPose()) {
                    case BOW_AND_ARROW -> HumanoidModel.ArmPose.BOW_AND_ARROW;
                    case CROSSBOW_HOLD -> HumanoidModel.ArmPose.CROSSBOW_HOLD;
                    case CROSSBOW_CHARGE -> HumanoidModel.ArmPose.CROSSBOW_CHARGE;
                    default -> HumanoidModel.ArmPose.EMPTY;
                };
            }
            return HumanoidModel.ArmPose.EMPTY;
        }

        @Override
        protected void extractBeast(T entity, BeastRenderState b, float pt) {
            b.texture = texture(variant);
            AbstractIllager.IllagerArmPose pose = entity.getArmPose();
            // One bit per pose, so at most one of 2, 4, 8 and 16 is set, and any other pose gives
            // 0.
            b.flags = pose == AbstractIllager.IllagerArmPose.CROSSED ? 2
                    : pose == AbstractIllager.IllagerArmPose.ATTACKING ? 4
                    : pose == AbstractIllager.IllagerArmPose.SPELLCASTING ? 8
                    : pose == AbstractIllager.IllagerArmPose.CELEBRATING ? 16 : 0;
            // This runs after the base has filled the hand item states, so clearing them here
            // takes effect for this frame.
            if (pose == AbstractIllager.IllagerArmPose.CROSSED) {
                // crossed arms show no held items
                b.rightHandItemState.clear();
                b.leftHandItemState.clear();
            }
            if (pose == AbstractIllager.IllagerArmPose.SPELLCASTING) {
                b.glowBoost = 0.8F;
            }
        }
    }

    /**
     * Extends HollowBeastRenderer rather than HollowHumanoidRenderer, with a fixed kind and sizes
     * and no armour argument.
     */
    public static class WitchRenderer extends HollowBeastRenderer<Witch> {

        /**
         * Item resolver from the renderer context, used each frame to fill the right-hand item
         * state.
         */
        private final ItemModelResolver items;

        public WitchRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.WITCH, BeastMeshes.WITCH_BONES, new Beasts.Humanoid(0.15F, 0.0F),
                    "hollow_witch", 0.9375F, 0.5F, 0.25F);
            this.items = ctx.getItemModelResolver();
            // held item drawn at the arms
            addLayer(new MouthItemLayer(this, "arms", 0.0F, 4.0F, -3.5F, 0.0F, 0.6F));
        }

        @Override
        protected void extractBeast(Witch entity, BeastRenderState b, float pt) {
            b.texture = texture(null);
            // Bit 2 is always set, plus 256 while drinking a potion, giving 2 or 258.
            b.flags = 2 | (entity.isDrinkingPotion() ? 256 : 0);
            // Fills the right-hand item state from the main-hand item in the GROUND display
            // context, for the arms item layer to draw.
            items.updateForLiving(b.rightHandItemState, entity.getMainHandItem(), ItemDisplayContext.GROUND, entity);
        }
    }
}
