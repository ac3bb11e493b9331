/*
 * Renderers for five farm animals built on HollowBeastRenderer. Each passes its registry entry,
 * bone list, rig and a name string to the base class, then fills the shared beast render state
 * from the entity every frame. Cow, pig and chicken take their texture from the variant's asset id
 * passed through climate, and the mooshroom picks one of two textures from its variant. Pig, sheep
 * and chicken also copy saddle, grazing, wool and wing-flap values for their rigs, and the sheep's
 * wool is drawn through one tinted overlay slot.
 */
package net.zensalio.client.beast;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.zensalio.client.model.BeastMeshes;
import net.zensalio.client.model.Beasts;

/** Cow, mooshroom, pig, sheep and chicken. */
public final class FarmRenderers {
    private FarmRenderers() {
    }

    public static class CowRenderer extends HollowBeastRenderer<Cow> {
        public CowRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.COW, BeastMeshes.COW_BONES, new Beasts.Cow(),
                    "hollow_cow", 1.0F, 0.7F, 0.375F);
        }

        @Override protected void extractBeast(Cow e, BeastRenderState s, float pt) {
            s.texture = texture(climate(e.getVariant().value().modelAndTexture().asset().id()));
        }
    }

    public static class MooshroomRenderer extends HollowBeastRenderer<MushroomCow> {
        public MooshroomRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.MOOSHROOM, BeastMeshes.MOOSHROOM_BONES, new Beasts.Mooshroom(),
                    "hollow_mooshroom", 1.0F, 0.7F, 0.375F);
        }

        @Override protected void extractBeast(MushroomCow e, BeastRenderState s, float pt) {
            // Any variant other than BROWN uses the red texture.
            s.texture = texture(e.getVariant() == MushroomCow.Variant.BROWN ? "brown" : "red");
        }
    }

    public static class PigRenderer extends HollowBeastRenderer<Pig> {
        public PigRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.PIG, BeastMeshes.PIG_BONES, new Beasts.Pig(),
                    "hollow_pig", 1.0F, 0.7F, 0.31F);
        }

        @Override protected void extractBeast(Pig e, BeastRenderState s, float pt) {
            s.texture = texture(climate(e.getVariant().value().modelAndTexture().asset().id()));
            // The pig counts as saddled whenever its saddle slot holds any item.
            s.saddled = !e.getItemBySlot(EquipmentSlot.SADDLE).isEmpty();
        }
    }

    public static class SheepRenderer extends HollowBeastRenderer<Sheep> {
        private final net.minecraft.resources.Identifier wool;

        public SheepRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.SHEEP, BeastMeshes.SHEEP_BONES, new Beasts.Sheep(),
                    "hollow_sheep", 1.0F, 0.7F, 0.34F);
            // One overlay slot is reserved here, in the constructor, before extractBeast writes to
            // overlay[0] and overlayColor[0].
            overlays(1);
            this.wool = texture("wool");
        }

        @Override protected void extractBeast(Sheep e, BeastRenderState s, float pt) {
            s.texture = texture(null);
            s.eatPos = e.getHeadEatPositionScale(pt);
            // The head angle is only read while the sheep is actually grazing, and otherwise it is
            // reset to 0.
            s.eatAngle = s.eatPos > 0 ? e.getHeadEatAngleScale(pt) : 0;
            s.sheared = e.isSheared();
            // A sheep named with the jeb_ check cycles its wool colour by ageInTicks, while any
            // other sheep uses the fixed colour of its dye.
            s.woolColor = checkMagicName(e, "jeb_")
                    ? net.minecraft.client.color.ColorLerper.getLerpedColor(net.minecraft.client.color.ColorLerper.Type.SHEEP, s.ageInTicks)
                    : net.minecraft.client.color.ColorLerper.Type.SHEEP.getColor(e.getColor());
            // A null overlay hides the wool on a sheared sheep, while the colour is still set
            // either way.
            s.overlay[0] = s.sheared ? null : this.wool;
            s.overlayColor[0] = s.woolColor;
        }
    }

    public static class ChickenRenderer extends HollowBeastRenderer<Chicken> {
        public ChickenRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.CHICKEN, BeastMeshes.CHICKEN_BONES, new Beasts.Chicken(),
                    "hollow_chicken", 1.0F, 0.3F, 0.2F);
        }

        @Override protected void extractBeast(Chicken e, BeastRenderState s, float pt) {
            s.texture = texture(climate(e.getVariant().value().modelAndTexture().asset().id()));
            // Both flap values are blended between the previous and current tick, so the wings
            // move smoothly between ticks.
            s.flap = Mth.lerp(pt, e.oFlap, e.flap);
            s.flapSpeed = Mth.lerp(pt, e.oFlapSpeed, e.flapSpeed);
        }
    }
}
