/*
 * Turns each supported animal, golem, villager or trader into per-frame render values for a shared
 * HollowBeastRenderer base. Each nested renderer passes its model layer, bone table, Beasts model,
 * fallback texture name and three sizing floats to the base constructor, then reserves overlay
 * slots and adds item or eye layers. Each frame, extractBeast reads the live entity at partial
 * tick pt and fills the BeastRenderState with a texture, overlay textures with ARGB tints, a bit
 * mask of flags and several float pose channels. Flag bits and float channels mean different
 * things per species, so the matching Beasts model must read them the same way. The static helpers
 * asset and key turn equipment and registry holders into the path strings used to build texture
 * names.
 */
package net.zensalio.client.beast;

import java.util.Locale;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.camel.CamelHusk;
import net.minecraft.world.entity.animal.equine.AbstractChestedHorse;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.CopperGolemState;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerDataHolder;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.equipment.Equippable;
import net.zensalio.client.model.BeastMeshes;
import net.zensalio.client.model.Beasts;
import net.zensalio.entity.TheHollowed;

/**
 * Per-species Hollowed animal renderers: one {@link HollowBeastRenderer} subclass
 * per type, each choosing its texture, overlays, flags and pose values from the
 * live entity.
 */
public final class AnimalRenderers {

    /**
     * Private constructor; the class only groups static helpers and nested renderer types.
     */
    private AnimalRenderers() {}

    // Path of a piece of equipment's equippable asset id (e.g. "leather"); null if none.
    static String asset(ItemStack stack) {
        // An empty stack short-circuits to null without reading its components.
        Equippable eq = stack.isEmpty() ? null : stack.get(DataComponents.EQUIPPABLE);
        // An equippable that has no asset id also yields null, so callers only need one null
        // check; for example, leather horse armour gives "leather", which becomes the texture name
        // "armor_leather".
        return eq == null || eq.assetId().isEmpty() ? null : eq.assetId().get().identifier().getPath();
    }

    /**
     * Shared by every horse-like entity; the armour switch decides whether body armour is read,
     * and only a real Horse gets a variant texture and markings.
     */
    public static class HorseRenderer<T extends AbstractHorse> extends HollowBeastRenderer<T> {

        private final boolean armour;

        public HorseRenderer(EntityRendererProvider.Context ctx, ModelLayerLocation loc, String[][] bones,
                             String fallback, float aspect, boolean armour) {
            // Fixed sizing values 0.75f and 0.31f are shared by every horse type; the layer,
            // bones, fallback name and aspect come from the caller.
            super(ctx, loc, bones, new Beasts.Equine(), fallback, aspect, 0.75f, 0.31f);
            this.armour = armour;
            // The slot numbers here are the indices written in extractBeast, so extractBeast must
            // never index past 1.
            overlays(2); // 0 markings, 1 armour
        }

        /**
         * Fills the state in a fixed order: texture and markings, then armour, then the flag mask,
         * then the three animation channels.
         */
        @Override

        protected void extractBeast(T entity, BeastRenderState s, float pt) {
            if (entity instanceof Horse horse) {

                // The variant name is lower-cased and its underscores are removed, so DARK_BROWN
                // becomes the texture name "darkbrown".
                s.texture = texture(horse.getVariant().name().toLowerCase(Locale.ROOT).replace("_", ""));
                String m = horse.getMarkings().name().toLowerCase(Locale.ROOT);
                // Markings of NONE clear the overlay slot, so no empty marking texture is looked
                // up.
                s.overlay[0] = "none".equals(m) ? null : texture("marks_" + m);
            }
            if(armour) {
                ItemStack arm = entity.getBodyArmorItem();
                String material = asset(arm);
                if (material != null) {
                    // Any armour material produces its own texture name, so a new material only
                    // needs a matching "armor_<material>" texture.
                    s.overlay[1] = texture("armor_" + material);
                    // Only leather is tinted, using its dye colour or the 0xFFA06540 default;
                    // every other material is drawn with the neutral tint 0xFFFFFFFF.
                    s.overlayColor[1] = "leather".equals(material) ? DyedItemColor.getOrDefault(arm, 0xFFA06540) : 0xFFFFFFFF;
                }
            }
            // Bits: 1 saddled, 2 chest (adults only), 4 ridden, 8 tail swishing; for example, a
            // saddled, ridden donkey with a chest gives 1|2|4 = 7.
            int flags = 0;
            if (!entity.getItemBySlot(EquipmentSlot.SADDLE).isEmpty()) flags |= 1;
            if (entity instanceof AbstractChestedHorse chested && chested.hasChest() && !entity.isBaby()) flags |= 2;
            if (entity.isVehicle()) flags |= 4;
            if (entity.tailCounter > 0) flags |= 8;
            s.flags = flags;
            // Rearing, grazing and mouth-open amounts are stored in pose, pose2 and eatAngle for
            // the Equine model to read.
            s.pose = entity.getStandAnim(pt);
            s.pose2 = entity.getEatAnim(pt);
            s.eatAngle = entity.getMouthAnim(pt);
        }
    }

    public static class LlamaRenderer extends HollowBeastRenderer<Llama> {

        /**
         * Both carpet textures are resolved once in the constructor and reused every frame.
         */
        private final Identifier carpet, trader;

        public LlamaRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.LLAMA, BeastMeshes.LLAMA_BONES, new Beasts.Llama(), "hollow_llama", 1.0f, 0.7f, 0.37f);
            overlays(1); // 0 carpet
            carpet = texture("carpet_carpet");
            trader = texture("carpet_trader");
        }

        @Override
        protected void extractBeast(Llama entity, BeastRenderState s, float pt) {
            s.texture = texture(entity.getVariant().name().toLowerCase(Locale.ROOT));
            // Only bit 2 (chest) is used, matching the horse's chest bit, and babies never show
            // it.
            s.flags = entity.hasChest() && !entity.isBaby() ? 2 : 0;
            // Babies skip the decor lookup entirely, so they never get a carpet overlay, but a
            // baby trader llama can still get the trader overlay below.
            String decor = entity.isBaby() ? null : asset(entity.getBodyArmorItem());
            // A carpet takes priority over the trader decoration.
            if (decor != null && decor.endsWith("_carpet")) {
                s.overlay[0] = carpet;
                // The seven-character "_carpet" suffix is cut off to get the dye name:
                // "red_carpet" becomes "red". An unknown name falls back to WHITE.
                s.overlayColor[0] = DyeColor.byName(decor.substring(0, decor.length() - 7), DyeColor.WHITE).getTextureDiffuseColor();
            } else if (entity.isTraderLlama()) s.overlay[0] = trader;
        }
    }

    public static class CamelRenderer extends HollowBeastRenderer<Camel> {

        public CamelRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.CAMEL, BeastMeshes.CAMEL_BONES, new Beasts.Camel(), "hollow_camel", 1.0f, 0.7f, 0.45f);
        }

        @Override
        protected void extractBeast(Camel entity, BeastRenderState s, float pt) {
            s.texture = texture(entity instanceof CamelHusk ? "husk" : "camel");
            // Bit 1 marks a saddle, the same bit the horse uses.
            s.flags = entity.getItemBySlot(EquipmentSlot.SADDLE).isEmpty() ? 0 : 1;
            // t counts ticks since the last sit or stand change, plus the partial tick.
            float t = entity.getPoseTime() + pt;
            // Sitting eases in over 40 ticks; standing up eases back out over 52 ticks.
            if (entity.isCamelSitting()) s.pose = Mth.clamp(t / 40.0f, 0.0f, 1.0f);
            else s.pose = t < 52.0f ? 1.0f - Mth.clamp(t / 52.0f, 0.0f, 1.0f) : 0.0f;
            // pose2 is a plain on/off value for dashing, not an eased amount.
            s.pose2 = entity.isDashing() ? 1.0f : 0.0f;
        }
    }

    public static class GoatRenderer extends HollowBeastRenderer<Goat> {

        public GoatRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.GOAT, BeastMeshes.GOAT_BONES, new Beasts.Goat(), "hollow_goat", 1.0f, 0.7f, 0.28f);
        }

        @Override
        protected void extractBeast(Goat entity, BeastRenderState s, float pt) {
            s.texture = texture(null);
            // Bit 1 is the left horn and bit 2 the right; a goat with both horns gives 3, with
            // neither gives 0.
            s.flags = (entity.hasLeftHorn() ? 1 : 0) | (entity.hasRightHorn() ? 2 : 0);
            // The ram head rotation is scaled so that 0.8 maps to a full pose; for example, 0.4
            // gives 0.5, and anything at or above 0.8 is clamped to 1.
            s.pose = Mth.clamp(entity.getRammingXHeadRot() / 0.8f, 0.0f, 1.0f);        }
    }

    /** Registry key path of a holder (e.g. "pale", "temperate"), or the fallback if unbound. */
    static String key(Holder<?> holder, String fallback) {
        // A null holder and a holder with no registry key both give the fallback, so a texture
        // name is always produced.
        return holder == null ? fallback : holder.unwrapKey().map(k -> k.identifier().getPath()).orElse(fallback);
    }

    public static class WolfRenderer extends HollowBeastRenderer<Wolf> {

        /**
         * Collar and armour textures are resolved once and tinted per wolf through overlayColor.
         */
        private final Identifier collar, armor;

        public WolfRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.WOLF, BeastMeshes.WOLF_BONES, new Beasts.Wolf(), "hollow_wolf", 1.0f, 0.5f, 0.25f);
            overlays(2); // 0 collar, 1 armour
            collar = texture("collar_collar");
            armor = texture("armor_armor");
        }

        @Override
        protected void extractBeast(Wolf entity, BeastRenderState s, float pt) {
            // Unknown or unbound wolf variants use the "pale" texture.
            s.texture = texture(key(entity.get(DataComponents.WOLF_VARIANT), "pale"));
            boolean angry = entity.isAngry();
            // Bit 1 is angry and bit 2 is tame.
            s.flags = (angry ? 1 : 0) | (entity.isTame() ? 2 : 0);
            float t = entity.tickCount + pt;
            // The sit pose is eased through the base class, keyed by entity id, with 6.0f as the
            // rate argument and the tick time t.
            s.pose = ease(entity.getId(), 0, entity.isInSittingPose(), 6.0f, t);
            s.pose2 = entity.getShakeAnim(pt);
            // Head roll and tail angle reuse the eatAngle and eatPos channels; the Wolf model has
            // to read them under these names.
            s.eatAngle = entity.getHeadRollAngle(pt);
            s.eatPos = entity.getTailAngle();
            s.wetShade = entity.getWetShade(pt);
            // Anger replaces the eye tint and raises the glow only while it lasts; calm wolves
            // keep whatever values the state already holds.
            if (angry) { s.eyeTint = 0xFFFF3020; s.glowBoost = 0.85f; }
            if (entity.isTame()) {
                s.overlay[0] = collar;
                s.overlayColor[0] = entity.getCollarColor().getTextureDiffuseColor();
            }
            ItemStack body = entity.getBodyArmorItem();
            // The armour overlay is tinted by its dye colour, or 0xFFFFFFFF when it has none.
            if (!body.isEmpty()) { s.overlay[1] = armor; s.overlayColor[1] = DyedItemColor.getOrDefault(body, 0xFFFFFFFF); }
        }
    }

    public static class CatRenderer extends HollowBeastRenderer<Cat> {

        private final Identifier collar;

        public CatRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.CAT, BeastMeshes.CAT_BONES, new Beasts.Feline(), "hollow_cat", 0.8f, 0.4f, 0.16f);
            overlays(1);
            collar = texture("collar_collar");
        }

        @Override
        protected void extractBeast(Cat entity, BeastRenderState s, float pt) {
            s.texture = texture(key(entity.getVariant(), "tabby"));
            // Bit 1 is crouching and bit 2 is sprinting; the ocelot renderer uses the same bits
            // for the shared Feline model.
            s.flags = (entity.isCrouching() ? 1 : 0) | (entity.isSprinting() ? 2 : 0);
            s.pose = ease(entity.getId(), 0, entity.isInSittingPose(), 6.0f, entity.tickCount + pt);
            s.pose2 = entity.getLieDownAmount(pt);
            // The tail's lie-down amount travels in eatPos.
            s.eatPos = entity.getLieDownAmountTail(pt);
            // Eyes close with lying down but never fully: a cat lying fully down (1.0) gets 0.85.
            s.eyesShut = s.pose2 * 0.85f;
            // Only tame cats show a collar, tinted with its dye colour.
            if (entity.isTame()) {
                s.overlay[0] = collar;
                s.overlayColor[0] = entity.getCollarColor().getTextureDiffuseColor();
            }
        }
    }

    public static class OcelotRenderer extends HollowBeastRenderer<Ocelot> {

        public OcelotRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.OCELOT, BeastMeshes.OCELOT_BONES, new Beasts.Feline(), "hollow_ocelot", 0.8f, 0.4f, 0.16f);
        }

        @Override
        protected void extractBeast(Ocelot entity, BeastRenderState s, float pt) {
            s.texture = texture(null);
            // Same crouch and sprint bits as the cat; the ocelot has no collar, sit or lie-down
            // channels.
            s.flags = (entity.isCrouching() ? 1 : 0) | (entity.isSprinting() ? 2 : 0);
        }
    }

    public static class FoxRenderer extends HollowBeastRenderer<Fox> {

        private final ItemModelResolver items;

        public FoxRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.FOX, BeastMeshes.FOX_BONES, new Beasts.Fox(), "hollow_fox", 1.0f, 0.4f, 0.20f);
            items = ctx.getItemModelResolver();
            // The held item is drawn on the "jaw" bone by this layer, using the item state filled
            // in extractBeast.
            addLayer(new MouthItemLayer(this, "jaw", 0f, 0.5f, -2.5f, 90f, 0.6f));
        }

        @Override
        protected void extractBeast(Fox entity, BeastRenderState s, float pt) {
            // Every variant other than SNOW uses the red texture.
            s.texture = texture(entity.getVariant() == Fox.Variant.SNOW ? "snow" : "red");
            // Bits: 1 sitting, 2 pouncing, 4 face-planted.
            s.flags = (entity.isSitting() ? 1 : 0) | (entity.isPouncing() ? 2 : 0) | (entity.isFaceplanted() ? 4 : 0);
            s.pose = entity.getCrouchAmount(pt);
            s.pose2 = ease(entity.getId(), 0, entity.isSleeping(), 10.0f, entity.tickCount + pt);
            // Eyes shut exactly as far as the eased sleep pose, so a sleeping fox closes them
            // fully.
            s.eyesShut = s.pose2;
            s.eatAngle = entity.getHeadRollAngle(pt);
            // The main-hand item is resolved every frame into rightHandItemState for the jaw
            // layer.
            items.updateForLiving(s.rightHandItemState, entity.getItemBySlot(EquipmentSlot.MAINHAND), ItemDisplayContext.GROUND, entity);
        }
    }

    public static class RabbitRenderer extends HollowBeastRenderer<Rabbit> {

        public RabbitRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.RABBIT, BeastMeshes.RABBIT_BONES, new Beasts.Rabbit(), "hollow_rabbit", 0.8f, 0.3f, 0.15f);
        }

        @Override
        protected void extractBeast(Rabbit entity, BeastRenderState s, float pt) {
            // A rabbit named "Toast" overrides its variant; otherwise the lower-cased variant name
            // picks the texture.
            String v = checkMagicName(entity, "Toast") ? "toast" : entity.getVariant().name().toLowerCase(Locale.ROOT);
            s.texture = texture(v);
            s.pose = entity.getJumpCompletion(pt);
            // Only the "evil" variant gets the stronger glow.
            if ("evil".equals(v)) s.glowBoost = 0.60f;
        }
    }

    /** Polar bear — pose follows the standing-up animation. */
    public static class PolarBearRenderer extends HollowBeastRenderer<PolarBear> {

        public PolarBearRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.POLAR_BEAR, BeastMeshes.POLAR_BEAR_BONES, new Beasts.PolarBear(), "hollow_polar_bear", 1.0f, 0.9f, 0.44f);
        }

        @Override
        protected void extractBeast(PolarBear entity, BeastRenderState s, float pt) {
            s.texture = texture(null);
            // The standing-up animation scale is the only per-frame value this model reads.
            s.pose = entity.getStandingAnimationScale(pt);        }
    }

    public static class PandaRenderer extends HollowBeastRenderer<Panda> {

        private final ItemModelResolver items;

        public PandaRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.PANDA, BeastMeshes.PANDA_BONES, new Beasts.Panda(), "hollow_panda", 1.0f, 0.9f, 0.41f);
            items = ctx.getItemModelResolver();
            // The panda holds its item on the "jaw" bone, like the fox.
            addLayer(new MouthItemLayer(this, "jaw", 0f, 0f, -3f, 70f, 0.75f));        }

        @Override
        protected void extractBeast(Panda entity, BeastRenderState s, float pt) {
            s.texture = texture(entity.getVariant().name().toLowerCase(Locale.ROOT));
            // Bits: 1 eating, 2 sneezing, 4 unhappy, 8 scared.
            s.flags = (entity.isEating() ? 1 : 0) | (entity.isSneezing() ? 2 : 0)
                    | (entity.getUnhappyCounter() > 0 ? 4 : 0) | (entity.isScared() ? 8 : 0);
            s.pose = entity.getSitAmount(pt);
            s.pose2 = entity.getLieOnBackAmount(pt);
            // Babies never roll, so their roll amount is forced to 0.
            s.eatPos = entity.isBaby() ? 0f : entity.getRollAmount(pt);
            // While rolling, eatAngle is the roll tick count plus the partial tick, so it grows
            // smoothly; it is 0 otherwise.
            s.eatAngle = entity.rollCounter > 0 ? entity.rollCounter + pt : 0f;
            // The sneeze counter plus partial tick is passed as a continuous time value.
            s.special = entity.getSneezeCounter() + pt;
            // The item is only passed while sitting; otherwise an empty stack is passed so the jaw
            // holds nothing.
            items.updateForLiving(s.rightHandItemState, entity.isSitting() ? entity.getItemBySlot(EquipmentSlot.MAINHAND) : ItemStack.EMPTY, ItemDisplayContext.GROUND, entity);
        }
    }

    public static class ArmadilloRenderer extends HollowBeastRenderer<Armadillo> {

        public ArmadilloRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.ARMADILLO, BeastMeshes.ARMADILLO_BONES, new Beasts.Armadillo(), "hollow_armadillo", 1.0f, 0.4f, 0.22f);
        }

        @Override
        protected void extractBeast(Armadillo entity, BeastRenderState s, float pt) {
            s.texture = texture(null);
            float t = entity.tickCount + pt;
            // The two eased channels are keyed by the same entity id with different second
            // arguments (0 and 1) and different rates.
            s.pose = ease(entity.getId(), 0, entity.shouldHideInShell(), 5.0f, t);          // curl up
            s.pose2 = ease(entity.getId(), 1, entity.peekAnimationState.isStarted(), 8.0f, t); // peek out
        }
    }

    public static class SnifferRenderer extends HollowBeastRenderer<Sniffer> {

        public SnifferRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.SNIFFER, BeastMeshes.SNIFFER_BONES, new Beasts.Sniffer(), "hollow_sniffer", 1.0f, 1.0f, 0.75f);
        }

        @Override
        protected void extractBeast(Sniffer entity, BeastRenderState s, float pt) {
            s.texture = texture(null);
            // Bits: 1 sniffing or scenting, 2 searching, 4 digging, 8 rising, 16 happy; several
            // can be set at once.
            s.flags = (entity.sniffingAnimationState.isStarted() || entity.scentingAnimationState.isStarted() ? 1 : 0)
                    | (entity.isSearching() ? 2 : 0) | (entity.diggingAnimationState.isStarted() ? 4 : 0)
                    | (entity.risingAnimationState.isStarted() ? 8 : 0) | (entity.feelingHappyAnimationState.isStarted() ? 16 : 0);
        }
    }

    public static class FrogRenderer extends HollowBeastRenderer<Frog> {

        public FrogRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.FROG, BeastMeshes.FROG_BONES, new Beasts.Frog(), "hollow_frog", 1.0f, 0.3f, 0.22f);
        }

        // Progress of a one-shot AnimationState over its clip length, for model-code timelines.
        private static float progress(AnimationState st, float t, float seconds) {
            // An animation that has not started gives 0; otherwise elapsed milliseconds are
            // divided by the clip length and clamped, so 250 ms into a 0.5 s jump gives 0.5.
            return st.isStarted() ? Mth.clamp(st.getTimeInMillis(t) / (seconds * 1000f), 0f, 1f) : 0f;
        }

        @Override
        protected void extractBeast(Frog entity, BeastRenderState s, float pt) {
            s.texture = texture(key(entity.getVariant(), "temperate"));
            float t = entity.tickCount + pt;
            // Jump and tongue use 0.5 s clips and croak a 3 s clip, each mapped to a 0 to 1
            // progress.
            s.pose = progress(entity.jumpAnimationState, t, 0.5f);
            s.pose2 = progress(entity.croakAnimationState, t, 3.0f);
            s.eatAngle = progress(entity.tongueAnimationState, t, 0.5f);
            // Bit 1 marks being in water.
            s.flags = entity.isInWater() ? 1 : 0;
        }
    }

    public static class StriderRenderer extends HollowBeastRenderer<Strider> {

        public StriderRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.STRIDER, BeastMeshes.STRIDER_BONES, new Beasts.Strider(), "hollow_strider", 1.0f, 0.5f, 0.50f);
        }

        @Override
        protected void extractBeast(Strider entity, BeastRenderState s, float pt) {
            // A suffocating strider is treated as cold: it gets the "cold" texture and flag bit 2.
            boolean cold = entity.isSuffocating();
            s.texture = texture(cold ? "cold" : "strider");
            // Bit 1 is a saddle, as on horses and camels.
            s.flags = (entity.getItemBySlot(EquipmentSlot.SADDLE).isEmpty() ? 0 : 1) | (cold ? 2 : 0);
            // Only warm striders get the extra glow and eye tint.
            if (!cold) { s.glowBoost = 0.70f; s.eyeTint = 0xFFFFC080; }
        }
    }

    /**
     * Hollowed villager — shared by plain villagers and every profession: the
     * base texture is given by the caller, and the type and profession overlays
     * are composited over it from the villager data.
     */
    public static class VillagerRenderer extends HollowBeastRenderer<Mob> {

        private final ItemModelResolver items;
        /**
         * Texture name given by the caller, so one class serves several villager kinds.
         */
        private final String base;

        public VillagerRenderer(EntityRendererProvider.Context ctx, String base) {
            super(ctx, BeastRegistry.VILLAGER, BeastMeshes.VILLAGER_BONES, new Beasts.Villager(),
                    "hollow_villager", 15f / 16f, 0.5f, 0.27f);
            items = ctx.getItemModelResolver();
            this.base = base;
            overlays(2); // 0 type robe, 1 profession garb
            // The held item is drawn on the "arms" bone; the Hollowed eyes layer is added after
            // it.
            addLayer(new MouthItemLayer(this, "arms", 0f, 4f, -3.5f, 0f, 0.6f));
            addLayer(new HollowedEyesLayer(this));
        }

        @Override
        protected void extractBeast(Mob entity, BeastRenderState s, float pt) {
            s.texture = texture(base);
            // Whether the entity is marked as Hollowed is read every frame and turns off the glow.
            s.hollowed = TheHollowed.marked(entity);
            if (s.hollowed) s.noGlow = true; // no glow on Hollowed villagers
            // Mobs without villager data skip both overlays.
            if (entity instanceof VillagerDataHolder h) {
                VillagerData data = h.getVillagerData();
                // The type overlay falls back to "plains" when the type has no registry key.
                s.overlay[0] = texture("type_" + key(data.type(), "plains"));
                String prof = key(data.profession(), "none");
                // No profession garb without a profession or on babies.
                s.overlay[1] = "none".equals(prof) || entity.isBaby() ? null : texture("prof_" + prof);
            }
            // Unhappiness sets bit 1 with OR, leaving the other bits of the mask as they are.
            if (entity instanceof AbstractVillager av && av.getUnhappyCounter() > 0) s.flags |= 1;
            items.updateForLiving(s.rightHandItemState, entity.getMainHandItem(), ItemDisplayContext.GROUND, entity);
        }
    }

    public static class TraderRenderer extends HollowBeastRenderer<WanderingTrader> {

        private final ItemModelResolver items;

        public TraderRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.WANDERING_TRADER, BeastMeshes.WANDERING_TRADER_BONES, new Beasts.Villager(),
                    "hollow_wandering_trader", 15f / 16f, 0.5f, 0.27f);
            items = ctx.getItemModelResolver();
            addLayer(new MouthItemLayer(this, "arms", 0f, 4f, -3.5f, 0f, 0.6f));
        }

        @Override
        protected void extractBeast(WanderingTrader entity, BeastRenderState s, float pt) {
            s.texture = texture(null);
            // Bit 1 marks unhappiness, the same bit the villager renderer uses, since both share
            // the Villager model.
            s.flags = entity.getUnhappyCounter() > 0 ? 1 : 0;
            items.updateForLiving(s.rightHandItemState, entity.getMainHandItem(), ItemDisplayContext.GROUND, entity);
        }
    }

    public static class IronGolemRenderer extends HollowBeastRenderer<IronGolem> {

        private final ItemModelResolver items;
        /**
         * Built lazily on first use and then reused for every frame.
         */
        private ItemStack poppy;

        public IronGolemRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.IRON_GOLEM, BeastMeshes.IRON_GOLEM_BONES, new Beasts.IronGolem(), "hollow_iron_golem", 1.0f, 1.0f, 0.40f);
            items = ctx.getItemModelResolver();
            overlays(1); // 0 crack marks
            addLayer(new MouthItemLayer(this, "forearm_r", 0f, 13f, -1f, -90f, 0.6f)); // it still offers a poppy
        }

        private ItemStack poppy() {
            if (poppy == null) poppy = new ItemStack(Items.POPPY);
            return poppy;
        }

        @Override
        protected void extractBeast(IronGolem entity, BeastRenderState s, float pt) {
            s.texture = texture(null);
            // The crackiness level picks a "marks_<level>" overlay; NONE clears the slot.
            String c = entity.getCrackiness().name().toLowerCase(Locale.ROOT);
            s.overlay[0] = "none".equals(c) ? null : texture("marks_" + c);
            // The attack tick counts down, so subtracting the partial tick keeps it smooth: tick
            // 10 at pt 0.25 gives 9.75; it is 0 when not attacking.
            s.pose = entity.getAttackAnimationTick() > 0 ? entity.getAttackAnimationTick() - pt : 0f;
            boolean offer = entity.getOfferFlowerTick() > 0;
            s.flags = offer ? 1 : 0;
            // The poppy is only in hand while offering; otherwise an empty stack is passed.
            items.updateForLiving(s.rightHandItemState, offer ? poppy() : ItemStack.EMPTY, ItemDisplayContext.GROUND, entity);
        }
    }

    public static class SnowGolemRenderer extends HollowBeastRenderer<SnowGolem> {

        public SnowGolemRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.SNOW_GOLEM, BeastMeshes.SNOW_GOLEM_BONES, new Beasts.SnowGolem(), "hollow_snow_golem", 1.0f, 0.5f, 0.37f);
        }

        @Override
        protected void extractBeast(SnowGolem entity, BeastRenderState s, float pt) {
            s.texture = texture(null);
            s.flags = entity.hasPumpkin() ? 1 : 0; // head (with pumpkin)
            // Without a pumpkin both glow values are zeroed, so the bare head does not glow.
            if (!entity.hasPumpkin()) { s.glowBoost = 0f; s.night = 0f; }
        }
    }

    public static class CopperGolemRenderer extends HollowBeastRenderer<CopperGolem> {

        private final ItemModelResolver items;

        public CopperGolemRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, BeastRegistry.COPPER_GOLEM, BeastMeshes.COPPER_GOLEM_BONES, new Beasts.CopperGolem(), "hollow_copper_golem", 1.0f, 0.4f, 0.25f);
            items = ctx.getItemModelResolver();
            addLayer(new MouthItemLayer(this, "arm_r", -1f, 7f, -1f, -90f, 0.5f));
        }

        @Override
        protected void extractBeast(CopperGolem entity, BeastRenderState s, float pt) {
            s.texture = texture(entity.getWeatherState().name().toLowerCase(Locale.ROOT)); // unaffected → oxidised
            s.glowBoost = 0.85f; // bright eyes on every weather stage
            s.flags = entity.getState() != CopperGolemState.IDLE ? 1 : 0; // any non-idle state
            // The main-hand item is resolved every frame for the arm_r layer.
            items.updateForLiving(s.rightHandItemState, entity.getMainHandItem(), ItemDisplayContext.GROUND, entity);
        }
    }
}
