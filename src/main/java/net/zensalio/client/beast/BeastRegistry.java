/*
 * Keeps the client-side tables for the mod's custom mob models: a model layer location for each
 * mesh, a Kind (body family, size, voice) for each handled entity type, and a renderer factory for
 * each entity type. A caller passes a BiConsumer to layers and gets back each layer location
 * paired with a supplier from BeastMeshes. It passes a RendererSink to renderers and gets back
 * each entity type paired with a renderer provider; neither method keeps anything it hands out.
 * kind and handles only read the static KINDS map, which the static initializer fills once.
 * Several renderer lambdas pass layer constants straight into their constructors, and those same
 * constants are the keys whose meshes layers registers.
 */
package net.zensalio.client.beast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.Aquatics;
import net.zensalio.client.model.BeastMeshes;
import net.zensalio.client.model.Hostiles;

public final class BeastRegistry {
    /**
     * Every member is static, so the private constructor leaves nothing to instantiate.
     */
    private BeastRegistry() {
    }

    /** A beast's broad body family. */
    public enum Body {
        /**
         * Each Kind in KINDS names one of these constants, and every constant here is used by at
         * least one entry in the table.
         */
        FLESH, FEATHERED, FUNGAL, BONE, ROTTEN, SHELL, SLIME, MAGMA, METAL, SNOW,
        PLANT, CHITIN, ENDER, WOOD, SCULK, INK, SPIRIT
    }

    /** A beast's kind: its body family, overall scale, and voice. */
    public record Kind(Body body, float size, float voice) {
    }

    /**
     * A generic method is used here instead of a BiConsumer so that each call binds its own E. The
     * compiler can then check that the provider's entity type fits the EntityType passed with it,
     * a link that a BiConsumer over wildcard types could not express.
     */
    public interface RendererSink {
        <E extends Entity> void accept(EntityType<? extends E> type, EntityRendererProvider<E> renderer);
    }

    /**
     * Every location built here uses the layer name "main". The two armor locations below are
     * built by hand so they can use "armor" under an id that is already taken.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(ZensaLio.id(name), "main");
    }

    /**
     * Field initializers run in source order during class initialization, so all locations exist
     * before the static block or any method runs. Each path is "hollow_" plus the mob's name.
     */
    public static final ModelLayerLocation COW = layer("hollow_cow");
    public static final ModelLayerLocation MOOSHROOM = layer("hollow_mooshroom");
    public static final ModelLayerLocation PIG = layer("hollow_pig");
    public static final ModelLayerLocation SHEEP = layer("hollow_sheep");
    public static final ModelLayerLocation CHICKEN = layer("hollow_chicken");
    public static final ModelLayerLocation HORSE = layer("hollow_horse");
    public static final ModelLayerLocation DONKEY = layer("hollow_donkey");
    public static final ModelLayerLocation MULE = layer("hollow_mule");
    public static final ModelLayerLocation SKELETON_HORSE = layer("hollow_skeleton_horse");
    public static final ModelLayerLocation ZOMBIE_HORSE = layer("hollow_zombie_horse");
    public static final ModelLayerLocation LLAMA = layer("hollow_llama");
    public static final ModelLayerLocation CAMEL = layer("hollow_camel");
    public static final ModelLayerLocation GOAT = layer("hollow_goat");
    public static final ModelLayerLocation WOLF = layer("hollow_wolf");
    public static final ModelLayerLocation CAT = layer("hollow_cat");
    public static final ModelLayerLocation OCELOT = layer("hollow_ocelot");
    public static final ModelLayerLocation FOX = layer("hollow_fox");
    public static final ModelLayerLocation RABBIT = layer("hollow_rabbit");
    public static final ModelLayerLocation POLAR_BEAR = layer("hollow_polar_bear");
    public static final ModelLayerLocation PANDA = layer("hollow_panda");
    public static final ModelLayerLocation ARMADILLO = layer("hollow_armadillo");
    public static final ModelLayerLocation SNIFFER = layer("hollow_sniffer");
    public static final ModelLayerLocation FROG = layer("hollow_frog");
    public static final ModelLayerLocation STRIDER = layer("hollow_strider");
    public static final ModelLayerLocation VILLAGER = layer("hollow_villager");
    public static final ModelLayerLocation WANDERING_TRADER = layer("hollow_wandering_trader");
    public static final ModelLayerLocation IRON_GOLEM = layer("hollow_iron_golem");
    public static final ModelLayerLocation SNOW_GOLEM = layer("hollow_snow_golem");
    public static final ModelLayerLocation COPPER_GOLEM = layer("hollow_copper_golem");

    /**
     * Hostile mobs. A few constants here, such as ZOMBIE, SKELETON and ILLAGER, are each the only
     * layer for a group of related entity types that share one renderer class below.
     */
    public static final ModelLayerLocation ZOMBIE = layer("hollow_zombie");
    public static final ModelLayerLocation SKELETON = layer("hollow_skeleton");
    public static final ModelLayerLocation ZOMBIE_VILLAGER = layer("hollow_zombie_villager");
    public static final ModelLayerLocation PIGLIN = layer("hollow_piglin");
    public static final ModelLayerLocation ILLAGER = layer("hollow_illager");
    public static final ModelLayerLocation WITCH = layer("hollow_witch");
    public static final ModelLayerLocation CREEPER = layer("hollow_creeper");
    /**
     * Same id as CREEPER but the layer name "armor", so the two are separate keys that each get
     * their own mesh in layers.
     */
    public static final ModelLayerLocation CREEPER_ARMOR =
            new ModelLayerLocation(ZensaLio.id("hollow_creeper"), "armor");
    public static final ModelLayerLocation SPIDER = layer("hollow_spider");
    public static final ModelLayerLocation SILVERFISH = layer("hollow_silverfish");
    public static final ModelLayerLocation ENDERMITE = layer("hollow_endermite");
    public static final ModelLayerLocation SLIME = layer("hollow_slime");
    public static final ModelLayerLocation MAGMA_CUBE = layer("hollow_magma_cube");
    public static final ModelLayerLocation SULFUR_CUBE = layer("hollow_sulfur_cube");
    public static final ModelLayerLocation RAVAGER = layer("hollow_ravager");
    public static final ModelLayerLocation HOGLIN = layer("hollow_hoglin");
    public static final ModelLayerLocation CREAKING = layer("hollow_creaking");
    public static final ModelLayerLocation WARDEN = layer("hollow_warden");
    public static final ModelLayerLocation SHULKER = layer("hollow_shulker");

    /**
     * Water mobs. Tropical fish is the only type here with two layers, TROPICAL_A and TROPICAL_B,
     * yet it has a single renderer entry.
     */
    public static final ModelLayerLocation SQUID = layer("hollow_squid");
    public static final ModelLayerLocation GLOW_SQUID = layer("hollow_glow_squid");
    public static final ModelLayerLocation COD = layer("hollow_cod");
    public static final ModelLayerLocation SALMON = layer("hollow_salmon");
    public static final ModelLayerLocation PUFFERFISH = layer("hollow_pufferfish");
    public static final ModelLayerLocation TROPICAL_A = layer("hollow_tropical_a");
    public static final ModelLayerLocation TROPICAL_B = layer("hollow_tropical_b");
    public static final ModelLayerLocation DOLPHIN = layer("hollow_dolphin");
    public static final ModelLayerLocation TURTLE = layer("hollow_turtle");
    public static final ModelLayerLocation AXOLOTL = layer("hollow_axolotl");
    public static final ModelLayerLocation TADPOLE = layer("hollow_tadpole");
    public static final ModelLayerLocation GUARDIAN = layer("hollow_guardian");
    public static final ModelLayerLocation NAUTILUS = layer("hollow_nautilus");

    /**
     * Flying mobs. Ghast and happy ghast have separate layers even though both are SPIRIT kinds of
     * the same size in the table.
     */
    public static final ModelLayerLocation BAT = layer("hollow_bat");
    public static final ModelLayerLocation BEE = layer("hollow_bee");
    public static final ModelLayerLocation PARROT = layer("hollow_parrot");
    public static final ModelLayerLocation ALLAY = layer("hollow_allay");
    public static final ModelLayerLocation VEX = layer("hollow_vex");
    public static final ModelLayerLocation PHANTOM = layer("hollow_phantom");
    public static final ModelLayerLocation GHAST = layer("hollow_ghast");
    public static final ModelLayerLocation HAPPY_GHAST = layer("hollow_happy_ghast");
    public static final ModelLayerLocation BLAZE = layer("hollow_blaze");
    public static final ModelLayerLocation BREEZE = layer("hollow_breeze");

    /**
     * Boss layers. Like the creeper, the wither has a second location that reuses its id under the
     * layer name "armor".
     */
    public static final ModelLayerLocation WITHER = layer("hollow_wither");
    public static final ModelLayerLocation WITHER_ARMOR =
            new ModelLayerLocation(ZensaLio.id("hollow_wither"), "armor");
    /**
     * The ender dragon has a layer and a renderer but no KINDS entry, so kind returns null for it
     * and handles returns false.
     */
    public static final ModelLayerLocation ENDER_DRAGON = layer("hollow_ender_dragon");

    /**
     * The static block below is the only code that writes to this map, and it runs during class
     * initialization; every method after it only reads. A second put for the same type would
     * silently replace the first Kind, and no type is listed twice.
     */
    private static final Map<EntityType<?>, Kind> KINDS = new HashMap<>();

    static {
        // Sizes in this table run from 0.10 (tadpole) to 3.00 (giant, ghast, happy ghast, wither);
        // voices run from 0.30 (giant) to 1.80 (tadpole, bat). Small sizes tend to come with high
        // voices, for example rabbit at 0.20/1.60 against sniffer at 1.60/0.50.
        KINDS.put(EntityTypes.COW, new Kind(Body.FLESH, 1.0f, 0.80f));
        KINDS.put(EntityTypes.MOOSHROOM, new Kind(Body.FUNGAL, 1.0f, 0.75f));
        KINDS.put(EntityTypes.PIG, new Kind(Body.FLESH, 0.8f, 1.00f));
        KINDS.put(EntityTypes.SHEEP, new Kind(Body.FLESH, 0.8f, 1.10f));
        KINDS.put(EntityTypes.CHICKEN, new Kind(Body.FEATHERED, 0.35f, 1.45f));
        KINDS.put(EntityTypes.HORSE, new Kind(Body.FLESH, 1.10f, 0.85f));
        KINDS.put(EntityTypes.DONKEY, new Kind(Body.FLESH, 0.95f, 0.90f));
        KINDS.put(EntityTypes.MULE, new Kind(Body.FLESH, 1.00f, 0.88f));
        KINDS.put(EntityTypes.SKELETON_HORSE, new Kind(Body.BONE, 1.00f, 0.70f));
        KINDS.put(EntityTypes.ZOMBIE_HORSE, new Kind(Body.ROTTEN, 1.10f, 0.70f));
        KINDS.put(EntityTypes.LLAMA, new Kind(Body.FLESH, 0.90f, 1.00f));
        // Trader llamas reuse the llama's values and, further down, the same LlamaRenderer. Camel
        // husk does the same with the camel's size but is ROTTEN.
        KINDS.put(EntityTypes.TRADER_LLAMA, new Kind(Body.FLESH, 0.90f, 1.00f));
        KINDS.put(EntityTypes.CAMEL, new Kind(Body.FLESH, 1.30f, 0.65f));
        KINDS.put(EntityTypes.CAMEL_HUSK, new Kind(Body.ROTTEN, 1.30f, 0.60f));
        KINDS.put(EntityTypes.GOAT, new Kind(Body.FLESH, 0.70f, 1.15f));
        KINDS.put(EntityTypes.WOLF, new Kind(Body.FLESH, 0.60f, 1.00f));
        KINDS.put(EntityTypes.CAT, new Kind(Body.FLESH, 0.35f, 1.40f));
        KINDS.put(EntityTypes.OCELOT, new Kind(Body.FLESH, 0.35f, 1.35f));
        KINDS.put(EntityTypes.FOX, new Kind(Body.FLESH, 0.40f, 1.30f));
        KINDS.put(EntityTypes.RABBIT, new Kind(Body.FLESH, 0.20f, 1.60f));
        KINDS.put(EntityTypes.POLAR_BEAR, new Kind(Body.FLESH, 1.30f, 0.60f));
        KINDS.put(EntityTypes.PANDA, new Kind(Body.FLESH, 1.20f, 0.75f));
        KINDS.put(EntityTypes.ARMADILLO, new Kind(Body.SHELL, 0.30f, 1.30f));
        KINDS.put(EntityTypes.SNIFFER, new Kind(Body.FLESH, 1.60f, 0.50f));
        KINDS.put(EntityTypes.FROG, new Kind(Body.SLIME, 0.25f, 1.20f));
        KINDS.put(EntityTypes.STRIDER, new Kind(Body.MAGMA, 0.80f, 0.80f));
        KINDS.put(EntityTypes.VILLAGER, new Kind(Body.FLESH, 0.80f, 0.90f));
        KINDS.put(EntityTypes.WANDERING_TRADER, new Kind(Body.FLESH, 0.80f, 0.85f));
        KINDS.put(EntityTypes.IRON_GOLEM, new Kind(Body.METAL, 1.50f, 0.50f));
        KINDS.put(EntityTypes.SNOW_GOLEM, new Kind(Body.SNOW, 0.80f, 1.20f));
        KINDS.put(EntityTypes.COPPER_GOLEM, new Kind(Body.METAL, 0.40f, 1.40f));

        // Hostile entries. Zombie variants take ROTTEN and skeleton variants take BONE. Voice
        // shifts by a few hundredths between variants, for example zombie 0.80, husk 0.75 and
        // drowned 0.85.
        KINDS.put(EntityTypes.ZOMBIE, new Kind(Body.ROTTEN, 0.80f, 0.80f));
        KINDS.put(EntityTypes.HUSK, new Kind(Body.ROTTEN, 0.80f, 0.75f));
        KINDS.put(EntityTypes.DROWNED, new Kind(Body.ROTTEN, 0.80f, 0.85f));
        // The giant has the table's largest size (shared with three others) and its lowest voice,
        // 0.30.
        KINDS.put(EntityTypes.GIANT, new Kind(Body.ROTTEN, 3.00f, 0.30f));
        KINDS.put(EntityTypes.ZOMBIE_VILLAGER, new Kind(Body.ROTTEN, 0.80f, 0.85f));
        KINDS.put(EntityTypes.SKELETON, new Kind(Body.BONE, 0.70f, 0.90f));
        KINDS.put(EntityTypes.STRAY, new Kind(Body.BONE, 0.70f, 0.95f));
        KINDS.put(EntityTypes.BOGGED, new Kind(Body.BONE, 0.70f, 0.85f));
        KINDS.put(EntityTypes.PARCHED, new Kind(Body.BONE, 0.70f, 0.90f));
        KINDS.put(EntityTypes.WITHER_SKELETON, new Kind(Body.BONE, 0.90f, 0.70f));
        KINDS.put(EntityTypes.PIGLIN, new Kind(Body.FLESH, 0.80f, 0.95f));
        KINDS.put(EntityTypes.PIGLIN_BRUTE, new Kind(Body.FLESH, 0.90f, 0.80f));
        KINDS.put(EntityTypes.ZOMBIFIED_PIGLIN, new Kind(Body.ROTTEN, 0.80f, 0.80f));
        KINDS.put(EntityTypes.PILLAGER, new Kind(Body.FLESH, 0.80f, 0.90f));
        KINDS.put(EntityTypes.VINDICATOR, new Kind(Body.FLESH, 0.80f, 0.85f));
        KINDS.put(EntityTypes.EVOKER, new Kind(Body.FLESH, 0.80f, 0.85f));
        KINDS.put(EntityTypes.ILLUSIONER, new Kind(Body.FLESH, 0.80f, 0.90f));
        KINDS.put(EntityTypes.WITCH, new Kind(Body.FLESH, 0.80f, 1.05f));
        // The creeper is the only PLANT entry; endermite, creaking and warden are likewise the
        // only ENDER, WOOD and SCULK entries.
        KINDS.put(EntityTypes.CREEPER, new Kind(Body.PLANT, 0.70f, 0.95f));
        KINDS.put(EntityTypes.SPIDER, new Kind(Body.CHITIN, 0.80f, 1.10f));
        KINDS.put(EntityTypes.CAVE_SPIDER, new Kind(Body.CHITIN, 0.50f, 1.30f));
        KINDS.put(EntityTypes.SILVERFISH, new Kind(Body.CHITIN, 0.20f, 1.70f));
        KINDS.put(EntityTypes.ENDERMITE, new Kind(Body.ENDER, 0.20f, 1.70f));
        KINDS.put(EntityTypes.SLIME, new Kind(Body.SLIME, 0.60f, 1.10f));
        KINDS.put(EntityTypes.MAGMA_CUBE, new Kind(Body.MAGMA, 0.60f, 0.90f));
        KINDS.put(EntityTypes.SULFUR_CUBE, new Kind(Body.SLIME, 0.70f, 0.95f));
        KINDS.put(EntityTypes.RAVAGER, new Kind(Body.FLESH, 2.00f, 0.45f));
        KINDS.put(EntityTypes.HOGLIN, new Kind(Body.FLESH, 1.30f, 0.70f));
        KINDS.put(EntityTypes.ZOGLIN, new Kind(Body.ROTTEN, 1.30f, 0.65f));
        KINDS.put(EntityTypes.CREAKING, new Kind(Body.WOOD, 1.00f, 0.70f));
        KINDS.put(EntityTypes.WARDEN, new Kind(Body.SCULK, 2.50f, 0.40f));
        KINDS.put(EntityTypes.SHULKER, new Kind(Body.SHELL, 0.60f, 1.20f));

        // Water entries. Glow squid differs from squid only in voice, 1.00 against 0.90; elder
        // guardian raises the guardian's size from 0.70 to 2.00.
        KINDS.put(EntityTypes.SQUID, new Kind(Body.INK, 0.70f, 0.90f));
        KINDS.put(EntityTypes.GLOW_SQUID, new Kind(Body.INK, 0.70f, 1.00f));
        KINDS.put(EntityTypes.COD, new Kind(Body.FLESH, 0.20f, 1.50f));
        KINDS.put(EntityTypes.SALMON, new Kind(Body.FLESH, 0.25f, 1.40f));
        KINDS.put(EntityTypes.PUFFERFISH, new Kind(Body.FLESH, 0.20f, 1.60f));
        KINDS.put(EntityTypes.TROPICAL_FISH, new Kind(Body.FLESH, 0.15f, 1.70f));
        KINDS.put(EntityTypes.DOLPHIN, new Kind(Body.FLESH, 0.80f, 1.20f));
        KINDS.put(EntityTypes.TURTLE, new Kind(Body.SHELL, 0.70f, 0.80f));
        KINDS.put(EntityTypes.AXOLOTL, new Kind(Body.FLESH, 0.30f, 1.50f));
        // The tadpole has the table's smallest size, 0.10, and shares the highest voice, 1.80,
        // with the bat.
        KINDS.put(EntityTypes.TADPOLE, new Kind(Body.SLIME, 0.10f, 1.80f));
        KINDS.put(EntityTypes.GUARDIAN, new Kind(Body.FLESH, 0.70f, 0.80f));
        KINDS.put(EntityTypes.ELDER_GUARDIAN, new Kind(Body.FLESH, 2.00f, 0.45f));
        KINDS.put(EntityTypes.NAUTILUS, new Kind(Body.SHELL, 0.80f, 0.90f));
        KINDS.put(EntityTypes.ZOMBIE_NAUTILUS, new Kind(Body.ROTTEN, 0.80f, 0.80f));

        // Flying entries. The ghast (3.00, 0.50) and happy ghast (3.00, 0.70) differ only in
        // voice.
        KINDS.put(EntityTypes.BAT, new Kind(Body.FLESH, 0.15f, 1.80f));
        KINDS.put(EntityTypes.BEE, new Kind(Body.CHITIN, 0.20f, 1.70f));
        KINDS.put(EntityTypes.PARROT, new Kind(Body.FEATHERED, 0.20f, 1.60f));
        KINDS.put(EntityTypes.ALLAY, new Kind(Body.SPIRIT, 0.20f, 1.60f));
        KINDS.put(EntityTypes.VEX, new Kind(Body.SPIRIT, 0.20f, 1.50f));
        KINDS.put(EntityTypes.PHANTOM, new Kind(Body.ROTTEN, 0.60f, 0.90f));
        KINDS.put(EntityTypes.GHAST, new Kind(Body.SPIRIT, 3.00f, 0.50f));
        KINDS.put(EntityTypes.HAPPY_GHAST, new Kind(Body.SPIRIT, 3.00f, 0.70f));
        KINDS.put(EntityTypes.BLAZE, new Kind(Body.MAGMA, 0.60f, 0.80f));
        KINDS.put(EntityTypes.BREEZE, new Kind(Body.SPIRIT, 0.60f, 1.20f));

        // This is the last entry; there is no ENDER_DRAGON entry after it.
        KINDS.put(EntityTypes.WITHER, new Kind(Body.BONE, 3.00f, 0.40f));
    }

    /**
     * HashMap.get returns null for any type without an entry, so callers must handle a null Kind.
     */
    public static Kind kind(EntityType<?> type) {
        return KINDS.get(type);
    }

    /**
     * Looks up by e.getType(), so every entity of a listed type counts as handled whatever its own
     * state. It calls e.getType() directly, so e must not be null.
     */
    public static boolean handles(Entity e) {
        return KINDS.containsKey(e.getType());
    }

    /**
     * Each call to sink pairs a location with a method reference. No mesh is built here;
     * BeastMeshes runs only when the sink's owner calls get on the supplier. Adding a layer
     * constant without a line here leaves that location with no definition from this method.
     */
    public static void layers(BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> sink) {
        // Each section below follows the same order as the constant groups above, which makes a
        // missing pair easy to spot.
        sink.accept(COW, (Supplier<LayerDefinition>) BeastMeshes::cow);
        sink.accept(MOOSHROOM, (Supplier<LayerDefinition>) BeastMeshes::mooshroom);
        sink.accept(PIG, (Supplier<LayerDefinition>) BeastMeshes::pig);
        sink.accept(SHEEP, (Supplier<LayerDefinition>) BeastMeshes::sheep);
        sink.accept(CHICKEN, (Supplier<LayerDefinition>) BeastMeshes::chicken);
        sink.accept(HORSE, (Supplier<LayerDefinition>) BeastMeshes::horse);
        sink.accept(DONKEY, (Supplier<LayerDefinition>) BeastMeshes::donkey);
        sink.accept(MULE, (Supplier<LayerDefinition>) BeastMeshes::mule);
        sink.accept(SKELETON_HORSE, (Supplier<LayerDefinition>) BeastMeshes::skeleton_horse);
        sink.accept(ZOMBIE_HORSE, (Supplier<LayerDefinition>) BeastMeshes::zombie_horse);
        sink.accept(LLAMA, (Supplier<LayerDefinition>) BeastMeshes::llama);
        sink.accept(CAMEL, (Supplier<LayerDefinition>) BeastMeshes::camel);
        sink.accept(GOAT, (Supplier<LayerDefinition>) BeastMeshes::goat);
        sink.accept(WOLF, (Supplier<LayerDefinition>) BeastMeshes::wolf);
        sink.accept(CAT, (Supplier<LayerDefinition>) BeastMeshes::cat);
        sink.accept(OCELOT, (Supplier<LayerDefinition>) BeastMeshes::ocelot);
        sink.accept(FOX, (Supplier<LayerDefinition>) BeastMeshes::fox);
        sink.accept(RABBIT, (Supplier<LayerDefinition>) BeastMeshes::rabbit);
        sink.accept(POLAR_BEAR, (Supplier<LayerDefinition>) BeastMeshes::polar_bear);
        sink.accept(PANDA, (Supplier<LayerDefinition>) BeastMeshes::panda);
        sink.accept(ARMADILLO, (Supplier<LayerDefinition>) BeastMeshes::armadillo);
        sink.accept(SNIFFER, (Supplier<LayerDefinition>) BeastMeshes::sniffer);
        sink.accept(FROG, (Supplier<LayerDefinition>) BeastMeshes::frog);
        sink.accept(STRIDER, (Supplier<LayerDefinition>) BeastMeshes::strider);
        sink.accept(VILLAGER, (Supplier<LayerDefinition>) BeastMeshes::villager);
        sink.accept(WANDERING_TRADER, (Supplier<LayerDefinition>) BeastMeshes::wandering_trader);
        sink.accept(IRON_GOLEM, (Supplier<LayerDefinition>) BeastMeshes::iron_golem);
        sink.accept(SNOW_GOLEM, (Supplier<LayerDefinition>) BeastMeshes::snow_golem);
        sink.accept(COPPER_GOLEM, (Supplier<LayerDefinition>) BeastMeshes::copper_golem);

        sink.accept(ZOMBIE, (Supplier<LayerDefinition>) BeastMeshes::zombie);
        sink.accept(SKELETON, (Supplier<LayerDefinition>) BeastMeshes::skeleton);
        sink.accept(ZOMBIE_VILLAGER, (Supplier<LayerDefinition>) BeastMeshes::zombie_villager);
        sink.accept(PIGLIN, (Supplier<LayerDefinition>) BeastMeshes::piglin);
        sink.accept(ILLAGER, (Supplier<LayerDefinition>) BeastMeshes::illager);
        sink.accept(WITCH, (Supplier<LayerDefinition>) BeastMeshes::witch);
        sink.accept(CREEPER, (Supplier<LayerDefinition>) BeastMeshes::creeper);
        // The creeper's armor location gets its own mesh factory rather than reusing the main
        // creeper mesh.
        sink.accept(CREEPER_ARMOR, (Supplier<LayerDefinition>) BeastMeshes::creeper_armor);
        sink.accept(SPIDER, (Supplier<LayerDefinition>) BeastMeshes::spider);
        sink.accept(SILVERFISH, (Supplier<LayerDefinition>) BeastMeshes::silverfish);
        sink.accept(ENDERMITE, (Supplier<LayerDefinition>) BeastMeshes::endermite);
        sink.accept(SLIME, (Supplier<LayerDefinition>) BeastMeshes::slime);
        sink.accept(MAGMA_CUBE, (Supplier<LayerDefinition>) BeastMeshes::magma_cube);
        sink.accept(SULFUR_CUBE, (Supplier<LayerDefinition>) BeastMeshes::sulfur_cube);
        sink.accept(RAVAGER, (Supplier<LayerDefinition>) BeastMeshes::ravager);
        sink.accept(HOGLIN, (Supplier<LayerDefinition>) BeastMeshes::hoglin);
        sink.accept(CREAKING, (Supplier<LayerDefinition>) BeastMeshes::creaking);
        sink.accept(WARDEN, (Supplier<LayerDefinition>) BeastMeshes::warden);
        sink.accept(SHULKER, (Supplier<LayerDefinition>) BeastMeshes::shulker);

        sink.accept(SQUID, (Supplier<LayerDefinition>) BeastMeshes::squid);
        sink.accept(GLOW_SQUID, (Supplier<LayerDefinition>) BeastMeshes::glow_squid);
        sink.accept(COD, (Supplier<LayerDefinition>) BeastMeshes::cod);
        sink.accept(SALMON, (Supplier<LayerDefinition>) BeastMeshes::salmon);
        sink.accept(PUFFERFISH, (Supplier<LayerDefinition>) BeastMeshes::pufferfish);
        // Both tropical fish meshes are handed over here, though only one TROPICAL_FISH renderer
        // is registered below.
        sink.accept(TROPICAL_A, (Supplier<LayerDefinition>) BeastMeshes::tropical_a);
        sink.accept(TROPICAL_B, (Supplier<LayerDefinition>) BeastMeshes::tropical_b);
        sink.accept(DOLPHIN, (Supplier<LayerDefinition>) BeastMeshes::dolphin);
        sink.accept(TURTLE, (Supplier<LayerDefinition>) BeastMeshes::turtle);
        sink.accept(AXOLOTL, (Supplier<LayerDefinition>) BeastMeshes::axolotl);
        sink.accept(TADPOLE, (Supplier<LayerDefinition>) BeastMeshes::tadpole);
        sink.accept(GUARDIAN, (Supplier<LayerDefinition>) BeastMeshes::guardian);
        sink.accept(NAUTILUS, (Supplier<LayerDefinition>) BeastMeshes::nautilus);

        sink.accept(BAT, (Supplier<LayerDefinition>) BeastMeshes::bat);
        sink.accept(BEE, (Supplier<LayerDefinition>) BeastMeshes::bee);
        sink.accept(PARROT, (Supplier<LayerDefinition>) BeastMeshes::parrot);
        sink.accept(ALLAY, (Supplier<LayerDefinition>) BeastMeshes::allay);
        sink.accept(VEX, (Supplier<LayerDefinition>) BeastMeshes::vex);
        sink.accept(PHANTOM, (Supplier<LayerDefinition>) BeastMeshes::phantom);
        sink.accept(GHAST, (Supplier<LayerDefinition>) BeastMeshes::ghast);
        sink.accept(HAPPY_GHAST, (Supplier<LayerDefinition>) BeastMeshes::happy_ghast);
        sink.accept(BLAZE, (Supplier<LayerDefinition>) BeastMeshes::blaze);
        sink.accept(BREEZE, (Supplier<LayerDefinition>) BeastMeshes::breeze);

        // Wither and its armor mesh are registered back to back, the same way as the creeper pair.
        sink.accept(WITHER, (Supplier<LayerDefinition>) BeastMeshes::wither);
        sink.accept(WITHER_ARMOR, (Supplier<LayerDefinition>) BeastMeshes::wither_armor);
        // The ender dragon's mesh is registered even though KINDS has no entry for it.
        sink.accept(ENDER_DRAGON, (Supplier<LayerDefinition>) BeastMeshes::ender_dragon);
    }

    /**
     * Each call hands over a factory, not a renderer. The constructor references and lambdas run
     * only when the sink's owner invokes them with a renderer context, so any layer lookups inside
     * the constructors happen then, not here.
     */
    public static void renderers(RendererSink sink) {
        // Constructor references work wherever a renderer's constructor takes just the context.
        // Types whose renderer needs extra arguments use a lambda around the constructor instead.
        sink.accept(EntityTypes.COW, FarmRenderers.CowRenderer::new);
        sink.accept(EntityTypes.MOOSHROOM, FarmRenderers.MooshroomRenderer::new);
        sink.accept(EntityTypes.PIG, FarmRenderers.PigRenderer::new);
        sink.accept(EntityTypes.SHEEP, FarmRenderers.SheepRenderer::new);
        sink.accept(EntityTypes.CHICKEN, FarmRenderers.ChickenRenderer::new);
        // The five horse-like types share HorseRenderer and each passes its own layer, bone set
        // and a string equal to that layer's name. Horse, skeleton horse and zombie horse pass
        // 1.0f and true; donkey passes 0.87f and false.
        sink.accept(EntityTypes.HORSE, c -> new AnimalRenderers.HorseRenderer<>(c, HORSE, BeastMeshes.HORSE_BONES,
                "hollow_horse", 1.0f, true));
        sink.accept(EntityTypes.DONKEY, c -> new AnimalRenderers.HorseRenderer<>(c, DONKEY, BeastMeshes.DONKEY_BONES,
                "hollow_donkey", 0.87f, false));
        // The mule takes 0.92f, between the donkey's 0.87f and the horse's 1.0f, and false like
        // the donkey.
        sink.accept(EntityTypes.MULE, c -> new AnimalRenderers.HorseRenderer<>(c, MULE, BeastMeshes.MULE_BONES,
                "hollow_mule", 0.92f, false));
        sink.accept(EntityTypes.SKELETON_HORSE, c -> new AnimalRenderers.HorseRenderer<>(c, SKELETON_HORSE,
                BeastMeshes.SKELETON_HORSE_BONES, "hollow_skeleton_horse", 1.0f, true));
        sink.accept(EntityTypes.ZOMBIE_HORSE, c -> new AnimalRenderers.HorseRenderer<>(c, ZOMBIE_HORSE,
                BeastMeshes.ZOMBIE_HORSE_BONES, "hollow_zombie_horse", 1.0f, true));
        sink.accept(EntityTypes.LLAMA, AnimalRenderers.LlamaRenderer::new);
        sink.accept(EntityTypes.TRADER_LLAMA, AnimalRenderers.LlamaRenderer::new);
        sink.accept(EntityTypes.CAMEL, AnimalRenderers.CamelRenderer::new);
        sink.accept(EntityTypes.CAMEL_HUSK, AnimalRenderers.CamelRenderer::new);
        sink.accept(EntityTypes.GOAT, AnimalRenderers.GoatRenderer::new);
        sink.accept(EntityTypes.WOLF, AnimalRenderers.WolfRenderer::new);
        sink.accept(EntityTypes.CAT, AnimalRenderers.CatRenderer::new);
        sink.accept(EntityTypes.OCELOT, AnimalRenderers.OcelotRenderer::new);
        sink.accept(EntityTypes.FOX, AnimalRenderers.FoxRenderer::new);
        sink.accept(EntityTypes.RABBIT, AnimalRenderers.RabbitRenderer::new);
        sink.accept(EntityTypes.POLAR_BEAR, AnimalRenderers.PolarBearRenderer::new);
        sink.accept(EntityTypes.PANDA, AnimalRenderers.PandaRenderer::new);
        sink.accept(EntityTypes.ARMADILLO, AnimalRenderers.ArmadilloRenderer::new);
        sink.accept(EntityTypes.SNIFFER, AnimalRenderers.SnifferRenderer::new);
        sink.accept(EntityTypes.FROG, AnimalRenderers.FrogRenderer::new);
        sink.accept(EntityTypes.STRIDER, AnimalRenderers.StriderRenderer::new);
        // Only the villager is built through a lambda with a string; the wandering trader and
        // zombie villager use their own renderer classes.
        sink.accept(EntityTypes.VILLAGER, c -> new AnimalRenderers.VillagerRenderer(c, "villager"));
        sink.accept(EntityTypes.WANDERING_TRADER, AnimalRenderers.TraderRenderer::new);
        sink.accept(EntityTypes.IRON_GOLEM, AnimalRenderers.IronGolemRenderer::new);
        sink.accept(EntityTypes.SNOW_GOLEM, AnimalRenderers.SnowGolemRenderer::new);
        sink.accept(EntityTypes.COPPER_GOLEM, AnimalRenderers.CopperGolemRenderer::new);

        // Zombie-family renderers take the game's own armor layers from ModelLayers, not locations
        // defined in this class.
        sink.accept(EntityTypes.ZOMBIE, c -> new HostileRenderers.ZombieRenderer<>(c, "zombie", 1.0f,
                ModelLayers.ZOMBIE_ARMOR));
        sink.accept(EntityTypes.HUSK, c -> new HostileRenderers.ZombieRenderer<>(c, "husk", 1.0625f,
                ModelLayers.HUSK_ARMOR));
        sink.accept(EntityTypes.DROWNED, c -> new HostileRenderers.ZombieRenderer<>(c, "drowned", 1.0f,
                ModelLayers.DROWNED_ARMOR));
        // The giant reuses the "zombie" string with 6.0f and its own armor layer, while the husk
        // uses 1.0625f.
        sink.accept(EntityTypes.GIANT, c -> new HostileRenderers.ZombieRenderer<>(c, "zombie", 6.0f,
                ModelLayers.GIANT_ARMOR));
        sink.accept(EntityTypes.ZOMBIE_VILLAGER, HostileRenderers.ZombieVillagerRenderer::new);
        // Skeleton variants share SkeletonRenderer and differ by string, number and vanilla armor
        // layer. The wither skeleton is the only one that passes a value other than 1.0f, namely
        // 1.2f.
        sink.accept(EntityTypes.SKELETON, c -> new HostileRenderers.SkeletonRenderer<>(c, "skeleton", 1.0f,
                ModelLayers.SKELETON_ARMOR));
        sink.accept(EntityTypes.STRAY, c -> new HostileRenderers.SkeletonRenderer<>(c, "stray", 1.0f,
                ModelLayers.STRAY_ARMOR));
        sink.accept(EntityTypes.BOGGED, c -> new HostileRenderers.SkeletonRenderer<>(c, "bogged", 1.0f,
                ModelLayers.BOGGED_ARMOR));
        sink.accept(EntityTypes.PARCHED, c -> new HostileRenderers.SkeletonRenderer<>(c, "parched", 1.0f,
                ModelLayers.PARCHED_ARMOR));
        sink.accept(EntityTypes.WITHER_SKELETON, c -> new HostileRenderers.SkeletonRenderer<>(c, "wither", 1.2f,
                ModelLayers.WITHER_SKELETON_ARMOR));
        // Piglin, brute and zombified piglin share PiglinRenderer, with a string and a vanilla
        // armor layer for each.
        sink.accept(EntityTypes.PIGLIN, c -> new HostileRenderers.PiglinRenderer<>(c, "piglin",
                ModelLayers.PIGLIN_ARMOR));
        sink.accept(EntityTypes.PIGLIN_BRUTE, c -> new HostileRenderers.PiglinRenderer<>(c, "brute",
                ModelLayers.PIGLIN_BRUTE_ARMOR));
        sink.accept(EntityTypes.ZOMBIFIED_PIGLIN, c -> new HostileRenderers.PiglinRenderer<>(c, "zombified",
                ModelLayers.ZOMBIFIED_PIGLIN_ARMOR));
        // Four illager types share IllagerRenderer and only one layer constant, ILLAGER; each
        // passes its own string.
        sink.accept(EntityTypes.PILLAGER, c -> new HostileRenderers.IllagerRenderer<>(c, "pillager"));
        sink.accept(EntityTypes.VINDICATOR, c -> new HostileRenderers.IllagerRenderer<>(c, "vindicator"));
        sink.accept(EntityTypes.EVOKER, c -> new HostileRenderers.IllagerRenderer<>(c, "evoker"));
        sink.accept(EntityTypes.ILLUSIONER, c -> new HostileRenderers.IllagerRenderer<>(c, "illusioner"));
        sink.accept(EntityTypes.WITCH, HostileRenderers.WitchRenderer::new);
        sink.accept(EntityTypes.CREEPER, MonsterRenderers.CreeperRenderer::new);
        // The cave spider reuses SpiderRenderer with the string "cave" and 0.7f where the spider
        // passes 1.0f.
        sink.accept(EntityTypes.SPIDER, c -> new MonsterRenderers.SpiderRenderer<>(c, "spider", 1.0f));
        sink.accept(EntityTypes.CAVE_SPIDER, c -> new MonsterRenderers.SpiderRenderer<>(c, "cave", 0.7f));
        // Silverfish and endermite share GrubRenderer, each with its own layer, bones, layer-name
        // string, integer and flag.
        sink.accept(EntityTypes.SILVERFISH, c -> new MonsterRenderers.GrubRenderer<>(c, SILVERFISH,
                BeastMeshes.SILVERFISH_BONES, "hollow_silverfish", 7, false));
        sink.accept(EntityTypes.ENDERMITE, c -> new MonsterRenderers.GrubRenderer<>(c, ENDERMITE,
                BeastMeshes.ENDERMITE_BONES, "hollow_endermite", 4, true));
        // Each lambda call builds a new Hostiles model object, so two renderers never share one.
        // Slime and sulfur cube use Jelly, magma cube uses Magma, and each passes its own set of
        // three flags.
        sink.accept(EntityTypes.SLIME, c -> new MonsterRenderers.CubeRenderer<>(c, SLIME, BeastMeshes.SLIME_BONES,
                new Hostiles.Jelly(), "hollow_slime", true, false, false));
        sink.accept(EntityTypes.MAGMA_CUBE, c -> new MonsterRenderers.CubeRenderer<>(c, MAGMA_CUBE,
                BeastMeshes.MAGMA_CUBE_BONES, new Hostiles.Magma(), "hollow_magma_cube", false, false, true));
        sink.accept(EntityTypes.SULFUR_CUBE, c -> new MonsterRenderers.CubeRenderer<>(c, SULFUR_CUBE,
                BeastMeshes.SULFUR_CUBE_BONES, new Hostiles.Jelly(), "hollow_sulfur_cube", true, true, false));
        sink.accept(EntityTypes.RAVAGER, MonsterRenderers.RavagerRenderer::new);
        sink.accept(EntityTypes.HOGLIN, c -> new MonsterRenderers.HoglinRenderer<>(c, "hoglin"));
        sink.accept(EntityTypes.ZOGLIN, c -> new MonsterRenderers.HoglinRenderer<>(c, "zoglin"));
        sink.accept(EntityTypes.CREAKING, MonsterRenderers.CreakingRenderer::new);
        sink.accept(EntityTypes.WARDEN, MonsterRenderers.WardenRenderer::new);
        sink.accept(EntityTypes.SHULKER, MonsterRenderers.ShulkerRenderer::new);

        // Squid and glow squid share SquidRenderer, and glow squid passes true.
        sink.accept(EntityTypes.SQUID, c -> new WaterRenderers.SquidRenderer<>(c, false));
        sink.accept(EntityTypes.GLOW_SQUID, c -> new WaterRenderers.SquidRenderer<>(c, true));
        // Cod, salmon and tadpole share FishRenderer. Each passes its own layer, bones, a fresh
        // Aquatics.Fish and two numbers.
        sink.accept(EntityTypes.COD, c -> new WaterRenderers.FishRenderer<>(c, COD, BeastMeshes.COD_BONES,
                new Aquatics.Fish(), "hollow_cod", 0.30f, 0.125f));
        sink.accept(EntityTypes.SALMON, c -> new WaterRenderers.FishRenderer<>(c, SALMON, BeastMeshes.SALMON_BONES,
                new Aquatics.Fish(), "hollow_salmon", 0.40f, 0.25f));
        // Only the tadpole builds its Fish with an argument, 1.6f; cod and salmon use the
        // no-argument constructor.
        sink.accept(EntityTypes.TADPOLE, c -> new WaterRenderers.FishRenderer<>(c, TADPOLE, BeastMeshes.TADPOLE_BONES,
                new Aquatics.Fish(1.6f), "hollow_tadpole", 0.14f, 0.125f));
        sink.accept(EntityTypes.PUFFERFISH, WaterRenderers.PufferfishRenderer::new);
        sink.accept(EntityTypes.TROPICAL_FISH, WaterRenderers.TropicalRenderer::new);
        sink.accept(EntityTypes.DOLPHIN, WaterRenderers.DolphinRenderer::new);
        sink.accept(EntityTypes.TURTLE, WaterRenderers.TurtleRenderer::new);
        sink.accept(EntityTypes.AXOLOTL, WaterRenderers.AxolotlRenderer::new);
        // Guardian and elder guardian share one renderer, and true selects the elder form. Unlike
        // most renderers here it takes no type argument.
        sink.accept(EntityTypes.GUARDIAN, c -> new WaterRenderers.GuardianRenderer(c, false));
        sink.accept(EntityTypes.ELDER_GUARDIAN, c -> new WaterRenderers.GuardianRenderer(c, true));
        // The zombie nautilus reuses NautilusRenderer, the same way trader llama and camel husk
        // reuse their base renderers.
        sink.accept(EntityTypes.NAUTILUS, WaterRenderers.NautilusRenderer::new);
        sink.accept(EntityTypes.ZOMBIE_NAUTILUS, WaterRenderers.NautilusRenderer::new);

        sink.accept(EntityTypes.BAT, FlyerRenderers.BatRenderer::new);
        sink.accept(EntityTypes.BEE, FlyerRenderers.BeeRenderer::new);
        sink.accept(EntityTypes.PARROT, FlyerRenderers.ParrotRenderer::new);
        // Allay and vex share SpiritRenderer, and vex passes true.
        sink.accept(EntityTypes.ALLAY, c -> new FlyerRenderers.SpiritRenderer<>(c, false));
        sink.accept(EntityTypes.VEX, c -> new FlyerRenderers.SpiritRenderer<>(c, true));
        sink.accept(EntityTypes.PHANTOM, FlyerRenderers.PhantomRenderer::new);
        sink.accept(EntityTypes.GHAST, FlyerRenderers.GhastRenderer::new);
        sink.accept(EntityTypes.HAPPY_GHAST, FlyerRenderers.HappyGhastRenderer::new);
        sink.accept(EntityTypes.BLAZE, FlyerRenderers.BlazeRenderer::new);
        sink.accept(EntityTypes.BREEZE, FlyerRenderers.BreezeRenderer::new);

        // Boss renderers. The ender dragon is handed a renderer here although kind returns null
        // for it.
        sink.accept(EntityTypes.WITHER, BossRenderers.WitherRenderer::new);
        sink.accept(EntityTypes.ENDER_DRAGON, BossRenderers.DragonRenderer::new);
    }
}
