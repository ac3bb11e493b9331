/*
 * Registers the client side of the mod: model layers, entity and block-entity renderers, particle
 * providers, the blood fluid's render model, two extra layers on player renderers, and three
 * end-of-tick hooks. register() is the one public entry and runs these steps in a fixed order. The
 * ModelLayerLocation constants are shared by two steps. registerLayers binds each constant to a
 * mesh supplier, and registerRenderers passes the same constant to the matching humanoid renderer.
 * BeastRegistry and Act2Renderers receive the private register helper and
 * EntityRendererRegistry::register as callbacks, so they add their own layers and renderers
 * through the same paths.
 */
package net.zensalio.client;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.entity.EntityTypes;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.client.beast.BeastRegistry;
import net.zensalio.client.model.Animators;
import net.zensalio.client.model.CreatureMeshes;
import net.zensalio.client.model.RigModel;
import net.zensalio.client.particle.BeastParticles;
import net.zensalio.client.particle.GardenParticles;
import net.zensalio.client.particle.HollowParticles;
import net.zensalio.client.particle.SaintParticles;

/**
 * Client registration of model layers, renderers, particle providers, the blood fluid and tick hooks.
 *
 * Layer meshes come from {@link CreatureMeshes}; each humanoid renderer pairs its layer with the
 * matching bones, animator, texture names and {@link RigModel.Style}.
 */
public final class ClientSetup {

    /**
     * A holder of static members and constants only, with no instances.
     */
    private ClientSetup() {}

    /**
     * Builds a location from ZensaLio.id(name) with the layer name "main". For example,
     * layer("stitchjaw") gives the "stitchjaw" id with layer "main". Every constant below uses
     * "main", so two locations differ only by the name passed in.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(ZensaLio.id(name), "main");
    }

    /**
     * For most constants, the name passed here is the same string that registerRenderers gives its
     * renderer as the base texture name, for example "hollow_neighbor".
     */
    public static final ModelLayerLocation NEIGHBOR   = layer("hollow_neighbor");
    public static final ModelLayerLocation WATCHER    = layer("the_watcher");
    public static final ModelLayerLocation STITCHJAW  = layer("stitchjaw");
    public static final ModelLayerLocation SHEPHERD   = layer("weeping_shepherd");
    public static final ModelLayerLocation MOTHER     = layer("lullaby_mother");
    public static final ModelLayerLocation BROADCAST  = layer("broadcast");
    public static final ModelLayerLocation LAMB       = layer("little_lamb");
    public static final ModelLayerLocation HYMNAL     = layer("the_hymnal");
    public static final ModelLayerLocation UNDER      = layer("the_underneath");
    public static final ModelLayerLocation ANTLER     = layer("antlerkin");
    public static final ModelLayerLocation SAINT      = layer("hollow_saint");
    public static final ModelLayerLocation HAND       = layer("hell_hand");
    /**
     * Bound to CreatureMeshes::enderman in registerLayers. The vanilla enderman renderer set up in
     * registerRenderers is built from its context alone.
     */
    public static final ModelLayerLocation ENDER      = layer("hollow_enderman");

    /** Blood fluid model: still and flowing sprites. */
    public static final FluidModel.Unbaked BLOOD_MODEL = new FluidModel.Unbaked(
            new Material(ZensaLio.id("block/blood_still")),
            new Material(ZensaLio.id("block/blood_flow")),
            null, null);

    /**
     * Layers are registered before renderers, so each location a humanoid renderer refers to is
     * already bound when that renderer is registered. Fabric events append listeners, so a second
     * call would add each tick hook again and it would run twice per tick.
     */
    public static void register() {
        registerLayers();
        registerRenderers();
        registerParticles();
        registerLayersOnPlayers();
        // The still and flowing blood fluids share one model. Its two Material sprites give the
        // still and flowing textures, and the last two constructor slots are passed as null.
        FluidRenderingRegistry.register(ModRegistry.BLOOD.get(), ModRegistry.FLOWING_BLOOD.get(), BLOOD_MODEL);
        // The three hooks run at the end of every client tick in the order they are registered
        // here, and each receives the Minecraft client instance.
        ClientTickEvents.END_CLIENT_TICK.register(GodRays::tick);
        ClientTickEvents.END_CLIENT_TICK.register(VoidSky::tick);
        ClientTickEvents.END_CLIENT_TICK.register(MutantGear::tick);
    }

    /** Adds the helmet fx and brood layers to player (avatar) renderers. */
    private static void registerLayersOnPlayers() {
        // The callback fires once for each living-entity renderer, and only AvatarRenderer
        // instances receive the two layers. The cast to Object lets the pattern test compile even
        // though the parameter's static type is not directly convertible to AvatarRenderer.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((skinType, renderer, helper, context) -> {
            if ((Object) renderer instanceof AvatarRenderer<?> avatar) {
                // HelmetFxLayer is added before PlayerBroodLayer, so it comes first in the
                // renderer's layer list. Both layers build their models from the context's model
                // set.
                helper.register(new HelmetFxLayer(avatar, context.getModelSet()));
                helper.register(new PlayerBroodLayer(avatar,
                        context.getModelSet()));
            }
        });
    }

    /**
     * Each location is bound to a mesh factory through the register helper. Beast and second-act
     * layers go through callbacks, and armor layers are registered by ArmorModels itself.
     */
    private static void registerLayers() {
        register(NEIGHBOR,  CreatureMeshes::neighbor);
        register(WATCHER,   CreatureMeshes::watcher);
        register(STITCHJAW, CreatureMeshes::stitchjaw);
        register(SHEPHERD,  CreatureMeshes::shepherd);
        register(MOTHER,    CreatureMeshes::mother);
        register(BROADCAST, CreatureMeshes::broadcast);
        register(LAMB,      CreatureMeshes::lamb);
        register(HYMNAL,    CreatureMeshes::hymnal);
        register(UNDER,     CreatureMeshes::under);
        register(ANTLER,    CreatureMeshes::antler);
        register(SAINT,     CreatureMeshes::saint);
        register(HAND,      CreatureMeshes::hand);
        register(ENDER,     CreatureMeshes::enderman);

        // A reference to the private register(location, supplier) is handed over, so these
        // registries add layers in the same way as the calls above.
        BeastRegistry.layers(ClientSetup::register);
        Act2Renderers.layers(ClientSetup::register);
        // Unlike the two calls above, ArmorModels registers its layers without being given the
        // helper.
        ArmorModels.registerLayers();
    }

    /**
     * Maps each particle type to a provider factory, and many types share one factory. All eleven
     * SLASH_* types use HollowParticles.Slash.Provider::new. BONE_ASH and PORCELAIN_CHIP share
     * Ash, HOLY_EMBER and HELL_EMBER share Ember, and GARDEN_WISP and LANTERN_MOTE share Mote.
     */
    private static void registerParticles() {
        ParticleProviderRegistry particles = ParticleProviderRegistry.getInstance();
        particles.register(ModRegistry.SLASH_FLESH.get(),  HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_BONE.get(),   HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_STATIC.get(), HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_HOLY.get(),   HollowParticles.Slash.Provider::new);
        // Drops and trails both come from HollowParticles.Blood but use different providers:
        // Provider for BLOOD_DROP and TrailProvider for BLOOD_TRAIL.
        particles.register(ModRegistry.BLOOD_DROP.get(), HollowParticles.Blood.Provider::new);
        particles.register(ModRegistry.BLOOD_POOL.get(), HollowParticles.BloodPool.Provider::new);
        particles.register(ModRegistry.BLOOD_TRAIL.get(), HollowParticles.Blood.TrailProvider::new);
        particles.register(ModRegistry.GARDEN_WISP.get(),   GardenParticles.Mote.Provider::new);
        particles.register(ModRegistry.LANTERN_MOTE.get(),  GardenParticles.Mote.Provider::new);
        particles.register(ModRegistry.CARRION_FLY.get(),   GardenParticles.Fly.Provider::new);
        // SPORE and POLLEN use two static factory methods, spores and pollen, on the same
        // Dust.Provider class rather than a constructor.
        particles.register(ModRegistry.SPORE.get(),         GardenParticles.Dust.Provider::spores);
        particles.register(ModRegistry.POLLEN.get(),        GardenParticles.Dust.Provider::pollen);
        particles.register(ModRegistry.PETAL.get(),         GardenParticles.Petal.Provider::new);
        particles.register(ModRegistry.NECTAR_DRIP.get(),   GardenParticles.Drip.Provider::new);

        particles.register(ModRegistry.BONE_ASH.get(),      HollowParticles.Ash.Provider::new);
        particles.register(ModRegistry.STATIC_SPARK.get(),  HollowParticles.Spark.Provider::new);
        particles.register(ModRegistry.HOLY_EMBER.get(),    HollowParticles.Ember.Provider::new);

        particles.register(ModRegistry.SLASH_CHOP.get(),    HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_GAFF.get(),    HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_HEAVY.get(),   HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_THREAD.get(),  HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_HELLFIRE.get(),HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_CLAW.get(),    HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.SLASH_SNIP.get(),    HollowParticles.Slash.Provider::new);
        particles.register(ModRegistry.HELL_EMBER.get(),    HollowParticles.Ember.Provider::new);
        particles.register(ModRegistry.PORCELAIN_CHIP.get(), HollowParticles.Ash.Provider::new);

        particles.register(ModRegistry.SHADOW_WISP.get(),   SaintParticles.Wisp.Provider::new);
        particles.register(ModRegistry.VOID_EMBER.get(),    SaintParticles.Ember.Provider::new);
        particles.register(ModRegistry.SOUL_FACE.get(),     SaintParticles.Soul.Provider::new);
        particles.register(ModRegistry.BONE_SHARD.get(),    SaintParticles.Shard.Provider::new);

        particles.register(ModRegistry.BEAST_FEATHER.get(), BeastParticles.Feather.Provider::new);
        particles.register(ModRegistry.BEAST_SPORE.get(),   BeastParticles.Spore.Provider::new);
        particles.register(ModRegistry.BEAST_SOUL.get(),    BeastParticles.Soul.Provider::new);
        particles.register(ModRegistry.BLOOD_MIST.get(),    BeastParticles.Mist.Provider::new);
        particles.register(ModRegistry.BEAST_SPARK.get(),   BeastParticles.Spark.Provider::new);
        particles.register(ModRegistry.BEAST_GOO.get(),     BeastParticles.Goo.Provider::new);
    }

    /**
     * Adapts the Supplier to the registry's provider interface with s::get. The supplier is not
     * called here; the mesh is built only when the registry asks for the layer definition.
     */
    private static void register(ModelLayerLocation l, Supplier<LayerDefinition> s) {
        ModelLayerRegistry.registerModelLayer(l, s::get);
    }

    /**
     * Each humanoid factory passes, in order: the context, the layer location, the bone set, a new
     * animator, the base texture name, an optional second texture name (null when there is none),
     * a RigModel.Style and two floats. The lambda runs each time a renderer is created, so every
     * renderer gets its own animator instance.
     */
    private static void registerRenderers() {
        // humanoids
        EntityRendererRegistry.register(ModRegistry.HOLLOW_NEIGHBOR.get(), c -> new CreepyHumanoidRenderer<>(c,
                NEIGHBOR,  CreatureMeshes.NEIGHBOR_BONES,   new Animators.Neighbor(),  "hollow_neighbor", null,                RigModel.Style.NEIGHBOR,  0.94F, 0.45F));
        EntityRendererRegistry.register(ModRegistry.STITCHJAW.get(), c -> new CreepyHumanoidRenderer<>(c,
                STITCHJAW, CreatureMeshes.STITCHJAW_BONES, new Animators.Stitchjaw(), "stitchjaw",       null,                RigModel.Style.CRAWLER,   1.0F,  0.9F));
        EntityRendererRegistry.register(ModRegistry.WEEPING_SHEPHERD.get(), c -> new CreepyHumanoidRenderer<>(c,
                SHEPHERD,  CreatureMeshes.SHEPHERD_BONES,  new Animators.Shepherd(),  "weeping_shepherd", null,                RigModel.Style.SHEPHERD,  1.0F,  0.5F));
        EntityRendererRegistry.register(ModRegistry.LULLABY_MOTHER.get(), c -> new CreepyHumanoidRenderer<>(c,
                MOTHER,    CreatureMeshes.MOTHER_BONES,    new Animators.Mother(),    "lullaby_mother", null,                RigModel.Style.MOTHER,    0.95F, 0.5F));
        EntityRendererRegistry.register(ModRegistry.BROADCAST.get(), c -> new CreepyHumanoidRenderer<>(c,
                BROADCAST, CreatureMeshes.BROADCAST_BONES, new Animators.Broadcast(), "broadcast",       null,                RigModel.Style.BROADCAST, 0.95F, 0.5F));
        // LAMB, ANTLER and SAINT are the only humanoids here with a non-null second texture name:
        // "little_lamb_revealed", "antlerkin_night" and "hollow_saint_dark".
        EntityRendererRegistry.register(ModRegistry.LITTLE_LAMB.get(), c -> new CreepyHumanoidRenderer<>(c,
                LAMB,      CreatureMeshes.LAMB_BONES,      new Animators.Lamb(),      "little_lamb",    "little_lamb_revealed", RigModel.Style.CHILD,     0.72F, 0.3F));
        EntityRendererRegistry.register(ModRegistry.THE_HYMNAL.get(), c -> new CreepyHumanoidRenderer<>(c,
                HYMNAL,    CreatureMeshes.HYMNAL_BONES,    new Animators.Hymnal(),    "the_hymnal",     null,                RigModel.Style.HYMNAL,    1.0F,  0.3F));
        EntityRendererRegistry.register(ModRegistry.THE_UNDERNEATH.get(), c -> new CreepyHumanoidRenderer<>(c,
                UNDER,     CreatureMeshes.UNDER_BONES,     new Animators.Under(),     "the_underneath", null,                RigModel.Style.UNDER,     0.97F, 0.5F));
        EntityRendererRegistry.register(ModRegistry.ANTLERKIN.get(), c -> new CreepyHumanoidRenderer<>(c,
                ANTLER,    CreatureMeshes.ANTLER_BONES,    new Animators.Antler(),    "antlerkin",      "antlerkin_night",      RigModel.Style.ANTLER,    0.8F,  0.6F));
        // The saint's two floats, 1.5F and 1.6F, are the largest of any humanoid registered here.
        EntityRendererRegistry.register(ModRegistry.HOLLOW_SAINT.get(), c -> new CreepyHumanoidRenderer<>(c,
                SAINT,     CreatureMeshes.SAINT_BONES,     new Animators.Saint(),     "hollow_saint",   "hollow_saint_dark",     RigModel.Style.SAINT,     1.5F,  1.6F));

        // These four renderers use constructor references and take only the renderer context.
        EntityRendererRegistry.register(ModRegistry.HOLLOW_RIFT.get(), RiftRenderer::new);
        EntityRendererRegistry.register(ModRegistry.HOLLOW_BREACH.get(), BreachRenderer::new);
        EntityRendererRegistry.register(ModRegistry.CATHEDRAL_LIGHT.get(), GodRayRenderer::new);
        EntityRendererRegistry.register(ModRegistry.VOID_WRECK.get(), VoidWreckRenderer::new);

        // vanilla enderman
        EntityRendererRegistry.register(EntityTypes.ENDERMAN, HollowEndermanRenderer::new);

        // the beasts
        BeastRegistry.renderers(EntityRendererRegistry::register);

        // Like BeastRegistry on the line above, Act2Renderers receives
        // EntityRendererRegistry::register as its callback and registers its own entity types with
        // it.
        Act2Renderers.renderers(EntityRendererRegistry::register);

        // block entities
        BlockEntityRendererRegistry.register(ModRegistry.WATCHING_HEAD.get(), WatchingHeadRenderer::new);
        // Each block-entity renderer is created through a constructor reference that receives the
        // registry's context.
        BlockEntityRendererRegistry.register(ModRegistry.BLOOD_SPOUT_BE.get(), BloodSpoutRenderer::new);
        BlockEntityRendererRegistry.register(ModRegistry.MENDED_STATUE_BE.get(), MendedStatueRenderer::new);
        BlockEntityRendererRegistry.register(ModRegistry.GUY_ANCHOR_BE.get(), GuyWireRenderer::new);

        // The watcher is registered last, after the block entities. It is the only humanoid whose
        // final float is 0.0F.
        EntityRendererRegistry.register(ModRegistry.THE_WATCHER.get(), c -> new CreepyHumanoidRenderer<>(c,
                WATCHER,   CreatureMeshes.WATCHER_BONES,   new Animators.Watcher(),   "the_watcher",    null,                RigModel.Style.WATCHER,   0.9F,  0.0F));
    }
}
