/*
 * Declares the model layers for one group of entities and binds each entity type to the renderer
 * that draws it. layers() gives a caller-supplied sink each ModelLayerLocation constant together
 * with a mesh factory from KillerMeshes or InfectedSelfModel. renderers() gives a
 * BeastRegistry.RendererSink each entity type from ModRegistry together with a renderer factory.
 * Most of those factories build a CreepyHumanoidRenderer from one of the layer constants, a bone
 * list from KillerMeshes and an animator, then chain withGlow, withWounds or withVariants onto it.
 * Neither method builds a mesh or a renderer itself; each passes method references or lambdas, and
 * the sink decides when to run them and supplies the context c.
 */
package net.zensalio.client;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.client.beast.BeastRegistry;
import net.zensalio.client.model.BlackwaterAnimators;
import net.zensalio.client.model.CathedralAnimators;
import net.zensalio.client.model.CongregationAnimator;
import net.zensalio.client.model.CryptidAnimators;
import net.zensalio.client.model.FleshAnimators;
import net.zensalio.client.model.GardenAnimators;
import net.zensalio.client.model.HordeAnimators;
import net.zensalio.client.model.InfectedSelfModel;
import net.zensalio.client.model.KillerAnimators;
import net.zensalio.client.model.KillerMeshes;
import net.zensalio.client.model.MendedAnimator;
import net.zensalio.client.model.MutantAnimators;
import net.zensalio.client.model.NestAnimators;
import net.zensalio.client.model.RebornAnimators;
import net.zensalio.client.model.RigModel;
import net.zensalio.client.model.ShelterAnimators;
import net.zensalio.client.model.SpecimenAnimator;
import net.zensalio.client.model.StaticAnimators;
import net.zensalio.client.model.TendrilAnimator;
import net.zensalio.client.model.VoidAnimators;

/**
 * Renderer + layer wiring for the Act II kit.
 */
public final class Act2Renderers {
    /**
     * The class holds only static constants and static registration methods, so the private
     * constructor keeps it from ever being instantiated.
     */
    private Act2Renderers() {}

    /**
     * Every layer constant below is built here, so each one sits under the mod's namespace through
     * ZensaLio.id and uses the single layer name "main". A ModelLayerLocation is identified by
     * both its location and its layer name, so two constants built from the same path would name
     * the same layer.
     */
    private static ModelLayerLocation layer(String path) {
        return new ModelLayerLocation(ZensaLio.id(path), "main");
    }

    // Model layers for the Act II meshes.
    public static final ModelLayerLocation BUNNYMAN = layer("bunnyman");
    /**
     * layers() and renderers() both use these constants instead of repeating the path strings. A
     * path can therefore be changed here alone: the same constant is the key for its mesh in
     * layers() and the value passed to its CreepyHumanoidRenderer in renderers().
     */
    public static final ModelLayerLocation HOOKMAN = layer("hookman");
    public static final ModelLayerLocation HOGSHEAD = layer("hogshead");
    public static final ModelLayerLocation PORCELAIN_MAN = layer("porcelain_man");
    public static final ModelLayerLocation HARVESTMAN = layer("harvestman");
    public static final ModelLayerLocation MOTHMAN = layer("mothman");
    public static final ModelLayerLocation JERSEY_DEVIL = layer("jersey_devil");
    public static final ModelLayerLocation DOGMAN = layer("dogman");
    public static final ModelLayerLocation FLATWOODS_MONSTER = layer("flatwoods_monster");
    public static final ModelLayerLocation THE_MENDED = layer("the_mended");
    public static final ModelLayerLocation THE_GARDENER = layer("the_gardener");
    public static final ModelLayerLocation ROOTLING = layer("rootling");
    public static final ModelLayerLocation GREAT_FLOWER = layer("great_flower");
    public static final ModelLayerLocation GIANT_FLYTRAP = layer("giant_flytrap");
    public static final ModelLayerLocation GARDEN_GATE = layer("garden_gate");
    public static final ModelLayerLocation VOID_HAND = layer("void_hand");
    public static final ModelLayerLocation DRIFTLIGHT = layer("driftlight");
    public static final ModelLayerLocation VOID_LAMPREY = layer("void_lamprey");
    /**
     * The renderer bound to this layer takes its base name "infected_shopper" from a separate
     * string, not from this path. Layer paths and the name strings given to renderers are set
     * independently.
     */
    public static final ModelLayerLocation INFECTED_CIVILIAN = layer("infected_civilian");
    public static final ModelLayerLocation INFECTED_POLICE = layer("infected_police");
    public static final ModelLayerLocation INFECTED_SOLDIER = layer("infected_soldier");
    public static final ModelLayerLocation THE_CONGREGATION = layer("the_congregation");
    public static final ModelLayerLocation INFECTED_FIREFIGHTER = layer("infected_firefighter");
    public static final ModelLayerLocation INFECTED_PARAMEDIC = layer("infected_paramedic");
    public static final ModelLayerLocation INFECTED_PHARMACIST = layer("infected_pharmacist");
    public static final ModelLayerLocation INFECTED_WORKER = layer("infected_worker");
    public static final ModelLayerLocation INFECTED_OFFICER = layer("infected_officer");
    public static final ModelLayerLocation INFECTED_HEAVY = layer("infected_heavy");
    /**
     * Two renderers use this layer. INFECTED_RESEARCHER and LAB_CORPSE both build on it together
     * with INFECTED_RESEARCHER_BONES, so a mesh change here shows on both entities.
     */
    public static final ModelLayerLocation INFECTED_RESEARCHER = layer("infected_researcher");
    public static final ModelLayerLocation INFECTED_HAZMAT = layer("infected_hazmat");
    public static final ModelLayerLocation INFECTED_SPITTER = layer("infected_spitter");
    public static final ModelLayerLocation SPECIMEN_ZERO = layer("specimen_zero");
    public static final ModelLayerLocation SPECIMEN_TENDRIL = layer("specimen_tendril");
    public static final ModelLayerLocation INFECTED_OPERATOR = layer("infected_operator");
    public static final ModelLayerLocation INFECTED_SNIPER = layer("infected_sniper");
    public static final ModelLayerLocation INFECTED_BREACHER = layer("infected_breacher");
    public static final ModelLayerLocation INFECTED_SQUAD_LEADER = layer("infected_squad_leader");
    public static final ModelLayerLocation INFECTED_RESIDENT = layer("infected_resident");
    public static final ModelLayerLocation INFECTED_CD_WARDEN = layer("infected_cd_warden");
    public static final ModelLayerLocation SPINE_RUNNER = layer("spine_runner");
    public static final ModelLayerLocation SHELTER_WARDEN = layer("shelter_warden");
    public static final ModelLayerLocation WALL_ARM = layer("wall_arm");
    public static final ModelLayerLocation GARDENER_REBORN = layer("gardener_reborn");
    public static final ModelLayerLocation SPORE_POD = layer("spore_pod");
    public static final ModelLayerLocation ROSEMONT_MISSILE = layer("rosemont_missile");
    public static final ModelLayerLocation STALKER = layer("stalker");
    public static final ModelLayerLocation BLOATER = layer("bloater");
    public static final ModelLayerLocation SCREAMER = layer("screamer");
    public static final ModelLayerLocation BRUTE = layer("brute");
    public static final ModelLayerLocation SPLITTER = layer("splitter");
    public static final ModelLayerLocation CRAWLER = layer("crawler");
    public static final ModelLayerLocation HIVE = layer("hive");
    public static final ModelLayerLocation FLESH_FLY = layer("flesh_fly");
    public static final ModelLayerLocation SCREAMER_LURE = layer("screamer_lure");
    public static final ModelLayerLocation INFECTED_SELF_JAW = layer("infected_self_jaw");
    public static final ModelLayerLocation INFECTED_SELF_GROWTHS = layer("infected_self_growths");
    public static final ModelLayerLocation BROODMOTHER = layer("broodmother");
    public static final ModelLayerLocation BELLWETHER = layer("bellwether");
    public static final ModelLayerLocation MOURNER = layer("mourner");
    public static final ModelLayerLocation INTERRED = layer("interred");
    public static final ModelLayerLocation PARASITE = layer("parasite");
    public static final ModelLayerLocation PARASITE_HOST = layer("parasite_host");
    public static final ModelLayerLocation STATIC_HOUND = layer("static_hound");
    /**
     * The renderer for ModRegistry.THE_HOLLOWED uses this constant; its name drops the THE_ prefix
     * that the registry entry carries.
     */
    public static final ModelLayerLocation HOLLOWED = layer("hollowed");

    /**
     * Pairs every layer constant with a Supplier of its LayerDefinition and hands the pair to the
     * sink. The method references are passed, not called, so no mesh is built here; each
     * KillerMeshes or InfectedSelfModel builder runs only when the sink calls get() on its
     * Supplier. A constant that exists as a field but is never passed here gets no definition from
     * this method.
     */
    public static void layers(BiConsumer<ModelLayerLocation,
            Supplier<LayerDefinition>> sink) {
        // Each builder's name mirrors the layer path. For example, BUNNYMAN, built from path
        // "bunnyman", is paired with KillerMeshes::bunnyman.
        sink.accept(BUNNYMAN, KillerMeshes::bunnyman);
        sink.accept(HOOKMAN, KillerMeshes::hookman);
        sink.accept(HOGSHEAD, KillerMeshes::hogshead);
        sink.accept(PORCELAIN_MAN, KillerMeshes::porcelain_man);
        sink.accept(HARVESTMAN, KillerMeshes::harvestman);
        sink.accept(MOTHMAN, KillerMeshes::mothman);
        sink.accept(JERSEY_DEVIL, KillerMeshes::jersey_devil);
        sink.accept(DOGMAN, KillerMeshes::dogman);
        sink.accept(FLATWOODS_MONSTER, KillerMeshes::flatwoods_monster);
        sink.accept(THE_MENDED, KillerMeshes::the_mended);
        sink.accept(THE_GARDENER, KillerMeshes::the_gardener);
        sink.accept(ROOTLING, KillerMeshes::rootling);
        sink.accept(GREAT_FLOWER, KillerMeshes::great_flower);
        sink.accept(GIANT_FLYTRAP, KillerMeshes::giant_flytrap);
        sink.accept(GARDEN_GATE, KillerMeshes::garden_gate);
        sink.accept(VOID_HAND, KillerMeshes::void_hand);
        sink.accept(DRIFTLIGHT, KillerMeshes::driftlight);
        sink.accept(VOID_LAMPREY, KillerMeshes::void_lamprey);
        sink.accept(INFECTED_CIVILIAN, KillerMeshes::infected_civilian);
        sink.accept(INFECTED_POLICE, KillerMeshes::infected_police);
        sink.accept(INFECTED_SOLDIER, KillerMeshes::infected_soldier);
        sink.accept(THE_CONGREGATION, KillerMeshes::the_congregation);
        sink.accept(INFECTED_FIREFIGHTER, KillerMeshes::infected_firefighter);
        sink.accept(INFECTED_PARAMEDIC, KillerMeshes::infected_paramedic);
        sink.accept(INFECTED_PHARMACIST, KillerMeshes::infected_pharmacist);
        sink.accept(INFECTED_WORKER, KillerMeshes::infected_worker);
        sink.accept(INFECTED_OFFICER, KillerMeshes::infected_officer);
        sink.accept(INFECTED_HEAVY, KillerMeshes::infected_heavy);
        sink.accept(INFECTED_RESEARCHER, KillerMeshes::infected_researcher);
        sink.accept(INFECTED_HAZMAT, KillerMeshes::infected_hazmat);
        sink.accept(INFECTED_SPITTER, KillerMeshes::infected_spitter);
        sink.accept(SPECIMEN_ZERO, KillerMeshes::specimen_zero);
        sink.accept(SPECIMEN_TENDRIL, KillerMeshes::specimen_tendril);
        sink.accept(INFECTED_OPERATOR, KillerMeshes::infected_operator);
        sink.accept(INFECTED_SNIPER, KillerMeshes::infected_sniper);
        sink.accept(INFECTED_BREACHER, KillerMeshes::infected_breacher);
        sink.accept(INFECTED_SQUAD_LEADER, KillerMeshes::infected_squad_leader);
        sink.accept(INFECTED_RESIDENT, KillerMeshes::infected_resident);
        sink.accept(INFECTED_CD_WARDEN, KillerMeshes::infected_cd_warden);
        sink.accept(SPINE_RUNNER, KillerMeshes::spine_runner);
        sink.accept(SHELTER_WARDEN, KillerMeshes::shelter_warden);
        sink.accept(WALL_ARM, KillerMeshes::wall_arm);
        sink.accept(GARDENER_REBORN, KillerMeshes::gardener_reborn);
        sink.accept(SPORE_POD, KillerMeshes::spore_pod);
        sink.accept(ROSEMONT_MISSILE, KillerMeshes::rosemont_missile);
        sink.accept(STALKER, KillerMeshes::stalker);
        sink.accept(BLOATER, KillerMeshes::bloater);
        sink.accept(SCREAMER, KillerMeshes::screamer);
        sink.accept(BRUTE, KillerMeshes::brute);
        sink.accept(SPLITTER, KillerMeshes::splitter);
        sink.accept(CRAWLER, KillerMeshes::crawler);
        sink.accept(HIVE, KillerMeshes::hive);
        sink.accept(FLESH_FLY, KillerMeshes::flesh_fly);
        sink.accept(SCREAMER_LURE, KillerMeshes::screamer_lure);
        // The two infected-self layers take their definitions from InfectedSelfModel's jawLayer
        // and growthsLayer. Every other layer here takes its definition from KillerMeshes.
        sink.accept(INFECTED_SELF_JAW, InfectedSelfModel::jawLayer);
        sink.accept(INFECTED_SELF_GROWTHS, InfectedSelfModel::growthsLayer);
        // BROODMOTHER follows the infected-self pair here, not its place in the field list. Its
        // position does not change which definition it gets, because each call names its own
        // layer.
        sink.accept(BROODMOTHER, KillerMeshes::broodmother);
        sink.accept(BELLWETHER, KillerMeshes::bellwether);
        sink.accept(MOURNER, KillerMeshes::mourner);
        sink.accept(INTERRED, KillerMeshes::interred);
        sink.accept(PARASITE, KillerMeshes::parasite);
        sink.accept(PARASITE_HOST, KillerMeshes::parasite_host);
        sink.accept(STATIC_HOUND, KillerMeshes::static_hound);
        sink.accept(HOLLOWED, KillerMeshes::hollowed);
    }

    /**
     * Binds each entity type to a renderer factory. The ModRegistry entries are resolved with
     * get() while this method runs. Each lambda or constructor reference, however, is only handed
     * to the sink and runs later with a context c. Each time the sink invokes a lambda, it builds
     * a new CreepyHumanoidRenderer and a new animator instance.
     */
    public static void renderers(BeastRegistry.RendererSink sink) {
        // BroodSight.install() runs before any entity is bound, and runs again on every later call
        // of renderers().
        BroodSight.install();
        // Every CreepyHumanoidRenderer below takes its arguments in the same order: context, layer
        // constant, KillerMeshes bone list, a fresh animator, a base name, a second name or null,
        // a RigModel.Style and two floats. withGlow takes a name and a flag, and withWounds takes
        // a WoundLayer. The value at the end of the chain is what the factory returns.
        sink.accept(ModRegistry.BUNNYMAN.get(), c -> new CreepyHumanoidRenderer<>(c,
                BUNNYMAN, KillerMeshes.BUNNYMAN_BONES, new KillerAnimators.Bunnyman(),
                        "bunnyman", null, RigModel.Style.ACT2, 0.9f, 0.55f)
                .withGlow("bunnyman_glow", true).withWounds(WoundLayer.biped("head")));
        // The glow flag is true here, as it is for BUNNYMAN. Across this method, only BUNNYMAN,
        // HOOKMAN, PORCELAIN_MAN, DOGMAN and ROOTLING pass true; all the others pass false.
        sink.accept(ModRegistry.HOOKMAN.get(), c -> new CreepyHumanoidRenderer<>(c,
                HOOKMAN, KillerMeshes.HOOKMAN_BONES, new KillerAnimators.Hookman(),
                        "hookman", null, RigModel.Style.ACT2, 0.96f, 0.5f)
                .withGlow("hookman_glow", true).withWounds(WoundLayer.biped("head")));
        // This entry chains no withGlow. It passes "mask" to WoundLayer.biped, where every other
        // WoundLayer.biped call in this method passes "head".
        sink.accept(ModRegistry.HOGSHEAD.get(), c -> new CreepyHumanoidRenderer<>(c,
                HOGSHEAD, KillerMeshes.HOGSHEAD_BONES, new KillerAnimators.Hogshead(),
                        "hogshead", null, RigModel.Style.ACT2, 1.0f, 1.0f)
                .withWounds(WoundLayer.biped("mask")));
        // First of four entries that pass a second name instead of null, here
        // "porcelain_man_cracked". The other three are GREAT_FLOWER, MOURNER and STATIC_HOUND.
        sink.accept(ModRegistry.PORCELAIN_MAN.get(), c -> new CreepyHumanoidRenderer<>(c,
                PORCELAIN_MAN, KillerMeshes.PORCELAIN_MAN_BONES, new KillerAnimators.PorcelainMan(),
                        "porcelain_man", "porcelain_man_cracked", RigModel.Style.ACT2, 0.95f, 0.45f)
                .withGlow("porcelain_man_glow", true));
        sink.accept(ModRegistry.HARVESTMAN.get(), c -> new CreepyHumanoidRenderer<>(c,
                HARVESTMAN, KillerMeshes.HARVESTMAN_BONES, new KillerAnimators.Harvestman(),
                        "harvestman", null, RigModel.Style.ACT2, 0.95f, 0.5f)
                .withGlow("harvestman_glow", false));
        // The entries from here through FLATWOODS_MONSTER take their animators from
        // CryptidAnimators instead of KillerAnimators. The renderer class and the chain shape are
        // unchanged; only the layer, bones, animator, names and numbers differ.
        sink.accept(ModRegistry.MOTHMAN.get(), c -> new CreepyHumanoidRenderer<>(c,
                MOTHMAN, KillerMeshes.MOTHMAN_BONES, new CryptidAnimators.Mothman(),
                        "mothman", null, RigModel.Style.ACT2, 1.0f, 0.7f)
                .withGlow("mothman_glow", false));
        sink.accept(ModRegistry.JERSEY_DEVIL.get(), c -> new CreepyHumanoidRenderer<>(c,
                JERSEY_DEVIL, KillerMeshes.JERSEY_DEVIL_BONES, new CryptidAnimators.JerseyDevil(),
                        "jersey_devil", null, RigModel.Style.ACT2, 1.0f, 0.6f)
                .withGlow("jersey_devil_glow", false));
        sink.accept(ModRegistry.DOGMAN.get(), c -> new CreepyHumanoidRenderer<>(c,
                DOGMAN, KillerMeshes.DOGMAN_BONES, new CryptidAnimators.Dogman(),
                        "dogman", null, RigModel.Style.ACT2, 1.0f, 0.8f)
                .withGlow("dogman_glow", true).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.FLATWOODS_MONSTER.get(), c -> new CreepyHumanoidRenderer<>(c,
                FLATWOODS_MONSTER, KillerMeshes.FLATWOODS_MONSTER_BONES,
                        new CryptidAnimators.FlatwoodsMonster(), "flatwoods_monster", null,
                        RigModel.Style.ACT2, 1.0f, 0.6f)
                .withGlow("flatwoods_monster_glow", false));
        // The only entry that uses RigModel.Style.MENDED, paired with MendedAnimator. It chains
        // neither withGlow nor withWounds, so the factory returns the bare CreepyHumanoidRenderer.
        sink.accept(ModRegistry.THE_MENDED.get(), c -> new CreepyHumanoidRenderer<>(c,
                THE_MENDED, KillerMeshes.THE_MENDED_BONES, new MendedAnimator(),
                        "the_mended", null, RigModel.Style.MENDED, 1.0f, 1.4f));
        // RigModel.Style.GARDEN is used by this entry, GREAT_FLOWER and GIANT_FLYTRAP. ROOTLING is
        // animated by GardenAnimators but keeps Style.ACT2.
        sink.accept(ModRegistry.THE_GARDENER.get(), c -> new CreepyHumanoidRenderer<>(c,
                THE_GARDENER, KillerMeshes.THE_GARDENER_BONES, new GardenAnimators.Gardener(),
                        "the_gardener", null, RigModel.Style.GARDEN, 1.0f, 1.2f)
                .withGlow("the_gardener_glow", false));
        sink.accept(ModRegistry.ROOTLING.get(), c -> new CreepyHumanoidRenderer<>(c,
                ROOTLING, KillerMeshes.ROOTLING_BONES, new GardenAnimators.Rootling(),
                        "rootling", null, RigModel.Style.ACT2, 1.0f, 0.35f)
                .withGlow("rootling_glow", true));
        // The second name is "great_flower_withered". The last float, 0.0f, is shared by
        // VOID_HAND, DRIFTLIGHT, VOID_LAMPREY, SPECIMEN_TENDRIL and WALL_ARM.
        sink.accept(ModRegistry.GREAT_FLOWER.get(), c -> new CreepyHumanoidRenderer<>(c,
                GREAT_FLOWER, KillerMeshes.GREAT_FLOWER_BONES, new GardenAnimators.GreatFlower(),
                        "great_flower", "great_flower_withered", RigModel.Style.GARDEN, 1.0f, 0.0f)
                .withGlow("great_flower_glow", false));
        sink.accept(ModRegistry.GIANT_FLYTRAP.get(), c -> new CreepyHumanoidRenderer<>(c,
                GIANT_FLYTRAP, KillerMeshes.GIANT_FLYTRAP_BONES, new GardenAnimators.GiantFlytrap(),
                        "giant_flytrap", null, RigModel.Style.GARDEN, 1.0f, 1.0f)
                .withGlow("giant_flytrap_glow", false));
        // GATE_LEAF is bound by constructor reference instead of a CreepyHumanoidRenderer lambda.
        // Because it fills the same factory slot as the lambdas, GardenGateRenderer's constructor
        // takes the same single context argument c.
        sink.accept(ModRegistry.GATE_LEAF.get(), GardenGateRenderer::new);
        // The first float here, 2.4f, is the largest passed in this method; every other entry uses
        // a value from 0.9f to 2.0f.
        sink.accept(ModRegistry.VOID_HAND.get(), c -> new CreepyHumanoidRenderer<>(c,
                VOID_HAND, KillerMeshes.VOID_HAND_BONES, new VoidAnimators.Hand(),
                        "void_hand", null, RigModel.Style.ACT2, 2.4f, 0.0f)
                .withGlow("void_hand_glow", false));
        sink.accept(ModRegistry.DRIFTLIGHT.get(), c -> new CreepyHumanoidRenderer<>(c,
                DRIFTLIGHT, KillerMeshes.DRIFTLIGHT_BONES, new VoidAnimators.Drift(),
                        "driftlight", null, RigModel.Style.ACT2, 1.0f, 0.0f)
                .withGlow("driftlight_glow", false));
        sink.accept(ModRegistry.VOID_LAMPREY.get(), c -> new CreepyHumanoidRenderer<>(c,
                VOID_LAMPREY, KillerMeshes.VOID_LAMPREY_BONES, new VoidAnimators.Lamprey(),
                        "void_lamprey", null, RigModel.Style.ACT2, 1.0f, 0.0f)
                .withGlow("void_lamprey_glow", false));
        // GREAT_BLOOM and ORBITAL_BEAM each get their own renderer class by constructor reference.
        sink.accept(ModRegistry.GREAT_BLOOM.get(), GreatBloomRenderer::new);
        sink.accept(ModRegistry.ORBITAL_BEAM.get(), OrbitalBeamRenderer::new);
        // NoopRenderer is the vanilla renderer that draws nothing, so CUTSCENE entities stay
        // invisible. CONGREGATION_PART, FLESH_CLOUD and BILE_GLOB are bound the same way below.
        sink.accept(ModRegistry.CUTSCENE.get(), NoopRenderer::new);

        // BLOOM_PRESENCE and BLOOM_TENDRIL also use their own renderer classes rather than
        // CreepyHumanoidRenderer.
        sink.accept(ModRegistry.BLOOM_PRESENCE.get(), BloomPresenceRenderer::new);
        sink.accept(ModRegistry.BLOOM_TENDRIL.get(), BloomTendrilRenderer::new);


        // withVariants receives five names, and the first repeats the base name
        // "infected_shopper". The glow name, by contrast, follows the layer path
        // "infected_civilian".
        sink.accept(ModRegistry.INFECTED_CIVILIAN.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_CIVILIAN, KillerMeshes.INFECTED_CIVILIAN_BONES,
                new FleshAnimators.Infected.Civilian(), "infected_shopper", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withVariants("infected_shopper", "infected_office_worker", "infected_elderly",
                        "infected_road_worker", "infected_villager")
                .withGlow("infected_civilian_glow", false).withWounds(WoundLayer.biped("head")));
        // The infected humans from here on share the FleshAnimators.Infected animator family,
        // withGlow with flag false, and a head WoundLayer. Most also share the float pair 0.95f
        // and 0.50f.
        sink.accept(ModRegistry.INFECTED_POLICE.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_POLICE, KillerMeshes.INFECTED_POLICE_BONES,
                new FleshAnimators.Infected.Police(), "infected_police", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_police_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_SOLDIER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_SOLDIER, KillerMeshes.INFECTED_SOLDIER_BONES,
                new FleshAnimators.Infected.Soldier(), "infected_soldier", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_soldier_glow", false).withWounds(WoundLayer.biped("head")));

        // Paired here with a first float of 2.0f, the second float 3.4f is the largest second
        // float in this method. No withWounds is chained. The CONGREGATION_PART type bound next
        // gets NoopRenderer and draws nothing of its own.
        sink.accept(ModRegistry.THE_CONGREGATION.get(), c -> new CreepyHumanoidRenderer<>(c,
                THE_CONGREGATION, KillerMeshes.THE_CONGREGATION_BONES,
                new CongregationAnimator(), "the_congregation", null, RigModel.Style.ACT2, 2.0f, 3.4f)
                .withGlow("the_congregation_glow", false));
        sink.accept(ModRegistry.CONGREGATION_PART.get(), NoopRenderer::new);

        sink.accept(ModRegistry.INFECTED_FIREFIGHTER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_FIREFIGHTER, KillerMeshes.INFECTED_FIREFIGHTER_BONES,
                new FleshAnimators.Infected.Firefighter(), "infected_firefighter", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_firefighter_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_PARAMEDIC.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_PARAMEDIC, KillerMeshes.INFECTED_PARAMEDIC_BONES,
                new FleshAnimators.Infected.Paramedic(), "infected_paramedic", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_paramedic_glow", false).withWounds(WoundLayer.biped("head")));

        sink.accept(ModRegistry.INFECTED_PHARMACIST.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_PHARMACIST, KillerMeshes.INFECTED_PHARMACIST_BONES,
                new FleshAnimators.Infected.Pharmacist(), "infected_pharmacist", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_pharmacist_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_WORKER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_WORKER, KillerMeshes.INFECTED_WORKER_BONES,
                new FleshAnimators.Infected.Worker(), "infected_worker", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_worker_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_OFFICER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_OFFICER, KillerMeshes.INFECTED_OFFICER_BONES,
                new FleshAnimators.Infected.Officer(), "infected_officer", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_officer_glow", false).withWounds(WoundLayer.biped("head")));
        // The largest of the infected humans by its numbers: 1.22f and 0.70f, against the common
        // 0.95f and 0.50f.
        sink.accept(ModRegistry.INFECTED_HEAVY.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_HEAVY, KillerMeshes.INFECTED_HEAVY_BONES,
                new FleshAnimators.Infected.Heavy(), "infected_heavy", null,
                        RigModel.Style.ACT2, 1.22f, 0.70f)
                .withGlow("infected_heavy_glow", false).withWounds(WoundLayer.biped("head")));
        // ThrownItemRenderer is the vanilla renderer that draws a thrown entity as its item.
        // THROWN_MUTANT_PART, THROWN_FLASHBANG and THROWN_ASH_BOMB use it as well.
        sink.accept(ModRegistry.THROWN_MEDICINE.get(), ThrownItemRenderer::new);

        // withVariants gets two names, the first matching the base name. LAB_CORPSE below reuses
        // this layer, these bones, the same base name and the same two variants.
        sink.accept(ModRegistry.INFECTED_RESEARCHER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_RESEARCHER, KillerMeshes.INFECTED_RESEARCHER_BONES,
                new FleshAnimators.Infected.Researcher(), "infected_researcher", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withVariants("infected_researcher", "infected_lab_tech")
                .withGlow("infected_researcher_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_HAZMAT.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_HAZMAT, KillerMeshes.INFECTED_HAZMAT_BONES,
                new FleshAnimators.Infected.Hazmat(), "infected_hazmat", null,
                        RigModel.Style.ACT2, 0.98f, 0.55f)
                .withGlow("infected_hazmat_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_SPITTER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_SPITTER, KillerMeshes.INFECTED_SPITTER_BONES,
                new FleshAnimators.Infected.Spitter(), "infected_spitter", null,
                        RigModel.Style.ACT2, 0.98f, 0.50f)
                .withGlow("infected_spitter_glow", false).withWounds(WoundLayer.biped("head")));
        // Shares INFECTED_RESEARCHER's layer and INFECTED_RESEARCHER_BONES, so editing that mesh
        // or bone list changes both entities. It differs in using the Corpse animator, a second
        // float of 0.60f instead of 0.50f, and no withGlow.
        sink.accept(ModRegistry.LAB_CORPSE.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_RESEARCHER, KillerMeshes.INFECTED_RESEARCHER_BONES,
                new FleshAnimators.Infected.Corpse(), "infected_researcher", null,
                        RigModel.Style.ACT2, 0.95f, 0.60f)
                .withVariants("infected_researcher", "infected_lab_tech")
                .withWounds(WoundLayer.biped("head")));
        // A larger entry, with a first float of 2.0f and a second of 1.6f. SPECIMEN_TENDRIL next
        // keeps 2.0f but passes 0.0f.
        sink.accept(ModRegistry.SPECIMEN_ZERO.get(), c -> new CreepyHumanoidRenderer<>(c,
                SPECIMEN_ZERO, KillerMeshes.SPECIMEN_ZERO_BONES, new SpecimenAnimator(),
                        "specimen_zero", null, RigModel.Style.ACT2, 2.0f, 1.6f)
                .withGlow("specimen_zero_glow", false));
        sink.accept(ModRegistry.SPECIMEN_TENDRIL.get(), c -> new CreepyHumanoidRenderer<>(c,
                SPECIMEN_TENDRIL, KillerMeshes.SPECIMEN_TENDRIL_BONES, new TendrilAnimator(),
                        "specimen_tendril", null, RigModel.Style.ACT2, 2.0f, 0.0f)
                .withGlow("specimen_tendril_glow", false));

        // Operator, sniper, breacher and squad leader differ only in layer, bones, animator, names
        // and floats. Of the four, only the squad leader has a first float of 1.0f instead of
        // 0.95f.
        sink.accept(ModRegistry.INFECTED_OPERATOR.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_OPERATOR, KillerMeshes.INFECTED_OPERATOR_BONES,
                new FleshAnimators.Infected.Operator(), "infected_operator", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_operator_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_SNIPER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_SNIPER, KillerMeshes.INFECTED_SNIPER_BONES,
                new FleshAnimators.Infected.Sniper(), "infected_sniper", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_sniper_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_BREACHER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_BREACHER, KillerMeshes.INFECTED_BREACHER_BONES,
                new FleshAnimators.Infected.Breacher(), "infected_breacher", null,
                        RigModel.Style.ACT2, 0.95f, 0.55f)
                .withGlow("infected_breacher_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_SQUAD_LEADER.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_SQUAD_LEADER, KillerMeshes.INFECTED_SQUAD_LEADER_BONES,
                new FleshAnimators.Infected.SquadLeader(), "infected_squad_leader", null,
                        RigModel.Style.ACT2, 1.0f, 0.55f)
                .withGlow("infected_squad_leader_glow", false).withWounds(WoundLayer.biped("head")));

        // Three variant names, with the first again equal to the base name.
        sink.accept(ModRegistry.INFECTED_RESIDENT.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_RESIDENT, KillerMeshes.INFECTED_RESIDENT_BONES,
                new FleshAnimators.Infected.Resident(), "infected_resident", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withVariants("infected_resident", "infected_resident_night", "infected_resident_track")
                .withGlow("infected_resident_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.INFECTED_CD_WARDEN.get(), c -> new CreepyHumanoidRenderer<>(c,
                INFECTED_CD_WARDEN, KillerMeshes.INFECTED_CD_WARDEN_BONES,
                new FleshAnimators.Infected.CdWarden(), "infected_cd_warden", null,
                        RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("infected_cd_warden_glow", false).withWounds(WoundLayer.biped("head")));
        // ShelterAnimators supplies the runner, warden and wall arm animators. None of those three
        // entries chains withWounds.
        sink.accept(ModRegistry.SPINE_RUNNER.get(), c -> new CreepyHumanoidRenderer<>(c,
                SPINE_RUNNER, KillerMeshes.SPINE_RUNNER_BONES, new ShelterAnimators.Runner(),
                        "spine_runner", null, RigModel.Style.ACT2, 1.0f, 0.8f)
                .withGlow("spine_runner_glow", false));
        sink.accept(ModRegistry.SHELTER_WARDEN.get(), c -> new CreepyHumanoidRenderer<>(c,
                SHELTER_WARDEN, KillerMeshes.SHELTER_WARDEN_BONES, new ShelterAnimators.Warden(),
                        "shelter_warden", null, RigModel.Style.ACT2, 2.0f, 1.5f)
                .withGlow("shelter_warden_glow", false));
        sink.accept(ModRegistry.WALL_ARM.get(), c -> new CreepyHumanoidRenderer<>(c,
                WALL_ARM, KillerMeshes.WALL_ARM_BONES, new ShelterAnimators.Arm(),
                        "wall_arm", null, RigModel.Style.ACT2, 1.0f, 0.0f)
                .withGlow("wall_arm_glow", false));
        // RebornAnimators supplies the animators for both GARDENER_REBORN and SPORE_POD.
        sink.accept(ModRegistry.GARDENER_REBORN.get(), c -> new CreepyHumanoidRenderer<>(c,
                GARDENER_REBORN, KillerMeshes.GARDENER_REBORN_BONES, new RebornAnimators.Reborn(),
                        "gardener_reborn", null, RigModel.Style.ACT2, 1.0f, 1.3f)
                .withGlow("gardener_reborn_glow", false));
        sink.accept(ModRegistry.SPORE_POD.get(), c -> new CreepyHumanoidRenderer<>(c,
                SPORE_POD, KillerMeshes.SPORE_POD_BONES, new RebornAnimators.Pod(),
                        "spore_pod", null, RigModel.Style.ACT2, 1.0f, 0.6f)
                .withGlow("spore_pod_glow", false));
        // The ROSEMONT_MISSILE entity type is drawn by MissileRenderer, bound by constructor
        // reference.
        sink.accept(ModRegistry.ROSEMONT_MISSILE.get(), MissileRenderer::new);

        // The mutants from here through FLESH_FLY use MutantAnimators. STALKER, CRAWLER and
        // FLESH_FLY chain no withWounds; BLOATER, SCREAMER, BRUTE, SPLITTER and HIVE each add a
        // head WoundLayer.
        sink.accept(ModRegistry.STALKER.get(), c -> new CreepyHumanoidRenderer<>(c,
                STALKER, KillerMeshes.STALKER_BONES, new MutantAnimators.Stalker(),
                        "stalker", null, RigModel.Style.ACT2, 1.0f, 0.9f)
                .withGlow("stalker_glow", false));
        sink.accept(ModRegistry.BLOATER.get(), c -> new CreepyHumanoidRenderer<>(c,
                BLOATER, KillerMeshes.BLOATER_BONES, new MutantAnimators.Bloater(),
                        "bloater", null, RigModel.Style.ACT2, 1.0f, 0.8f)
                .withGlow("bloater_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.SCREAMER.get(), c -> new CreepyHumanoidRenderer<>(c,
                SCREAMER, KillerMeshes.SCREAMER_BONES, new MutantAnimators.Screamer(),
                        "screamer", null, RigModel.Style.ACT2, 1.0f, 0.55f)
                .withGlow("screamer_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.BRUTE.get(), c -> new CreepyHumanoidRenderer<>(c,
                BRUTE, KillerMeshes.BRUTE_BONES, new MutantAnimators.Brute(),
                        "brute", null, RigModel.Style.ACT2, 1.0f, 1.4f)
                .withGlow("brute_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.SPLITTER.get(), c -> new CreepyHumanoidRenderer<>(c,
                SPLITTER, KillerMeshes.SPLITTER_BONES, new MutantAnimators.Splitter(),
                        "splitter", null, RigModel.Style.ACT2, 0.95f, 0.5f)
                .withGlow("splitter_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.CRAWLER.get(), c -> new CreepyHumanoidRenderer<>(c,
                CRAWLER, KillerMeshes.CRAWLER_BONES, new MutantAnimators.Crawler(),
                        "crawler", null, RigModel.Style.ACT2, 0.95f, 0.45f)
                .withGlow("crawler_glow", false));
        sink.accept(ModRegistry.HIVE.get(), c -> new CreepyHumanoidRenderer<>(c,
                HIVE, KillerMeshes.HIVE_BONES, new MutantAnimators.Hive(),
                        "hive", null, RigModel.Style.ACT2, 1.0f, 0.7f)
                .withGlow("hive_glow", false).withWounds(WoundLayer.biped("head")));
        sink.accept(ModRegistry.FLESH_FLY.get(), c -> new CreepyHumanoidRenderer<>(c,
                FLESH_FLY, KillerMeshes.FLESH_FLY_BONES, new MutantAnimators.Fly(),
                        "flesh_fly", null, RigModel.Style.ACT2, 1.0f, 0.2f)
                .withGlow("flesh_fly_glow", false));
        // FLESH_CLOUD draws nothing through NoopRenderer. Of the next three bindings,
        // THROWN_MUTANT_PART uses ThrownItemRenderer, while LURE and INFECTED_SELF get their own
        // renderer classes.
        sink.accept(ModRegistry.FLESH_CLOUD.get(), NoopRenderer::new);
        sink.accept(ModRegistry.THROWN_MUTANT_PART.get(), ThrownItemRenderer::new);
        sink.accept(ModRegistry.LURE.get(), LureRenderer::new);
        sink.accept(ModRegistry.INFECTED_SELF.get(), InfectedSelfRenderer::new);
        // Uses HordeAnimators' Bellwether animator and adds a head WoundLayer.
        sink.accept(ModRegistry.BELLWETHER.get(), c -> new CreepyHumanoidRenderer<>(c,
                BELLWETHER, KillerMeshes.BELLWETHER_BONES, new HordeAnimators.Bellwether(),
                        "bellwether", null, RigModel.Style.ACT2, 1.0f, 0.85f)
                .withGlow("bellwether_glow", false).withWounds(WoundLayer.biped("head")));
        // Passes "pilgrim" as its second name. It is the only second name in this method that is
        // not built from the entry's own base name.
        sink.accept(ModRegistry.MOURNER.get(), c -> new CreepyHumanoidRenderer<>(c,
                MOURNER, KillerMeshes.MOURNER_BONES, new CathedralAnimators.MournerAnim(),
                        "mourner", "pilgrim", RigModel.Style.ACT2, 1.0f, 0.5f)
                .withGlow("mourner_glow", false));
        // CathedralAnimators supplies the animator for INTERRED, and BlackwaterAnimators the one
        // for PARASITE next. Neither of the two chains withWounds.
        sink.accept(ModRegistry.INTERRED.get(), c -> new CreepyHumanoidRenderer<>(c,
                INTERRED, KillerMeshes.INTERRED_BONES, new CathedralAnimators.InterredAnim(),
                        "interred", null, RigModel.Style.ACT2, 1.0f, 0.45f)
                .withGlow("interred_glow", false));
        sink.accept(ModRegistry.PARASITE.get(), c -> new CreepyHumanoidRenderer<>(c,
                PARASITE, KillerMeshes.PARASITE_BONES, new BlackwaterAnimators.ParasiteAnim(),
                        "parasite", null, RigModel.Style.ACT2, 1.0f, 0.35f)
                .withGlow("parasite_glow", false));
        // Uses FleshAnimators.Infected.Host and the infected humans' common 0.95f and 0.50f pair,
        // plus a head WoundLayer.
        sink.accept(ModRegistry.PARASITE_HOST.get(), c -> new CreepyHumanoidRenderer<>(c,
                PARASITE_HOST, KillerMeshes.PARASITE_HOST_BONES, new FleshAnimators.Infected.Host(),
                        "parasite_host", null, RigModel.Style.ACT2, 0.95f, 0.50f)
                .withGlow("parasite_host_glow", false).withWounds(WoundLayer.biped("head")));
        // The second name is "static_hound_leader". StaticAnimators supplies both this animator
        // and the one for HOLLOWED next.
        sink.accept(ModRegistry.STATIC_HOUND.get(), c -> new CreepyHumanoidRenderer<>(c,
                STATIC_HOUND, KillerMeshes.STATIC_HOUND_BONES, new StaticAnimators.HoundAnim(),
                        "static_hound", "static_hound_leader", RigModel.Style.ACT2, 1.0f, 0.55f)
                .withGlow("static_hound_glow", false));
        sink.accept(ModRegistry.THE_HOLLOWED.get(), c -> new CreepyHumanoidRenderer<>(c,
                HOLLOWED, KillerMeshes.HOLLOWED_BONES, new StaticAnimators.HollowedAnim(),
                        "hollowed", null, RigModel.Style.ACT2, 1.0f, 0.5f)
                .withGlow("hollowed_glow", false));
        // This is the last CreepyHumanoidRenderer entry, though its layer appears earlier in
        // layers(). Binding order does not link one entry to another, because each call names its
        // own entity type.
        sink.accept(ModRegistry.BROODMOTHER.get(), c -> new CreepyHumanoidRenderer<>(c,
                BROODMOTHER, KillerMeshes.BROODMOTHER_BONES, new NestAnimators.Broodmother(),
                        "broodmother", null, RigModel.Style.ACT2, 2.0f, 2.4f)
                .withGlow("broodmother_glow", false));
        // THROWN_FLASHBANG and THROWN_ASH_BOMB use ThrownItemRenderer, and BILE_GLOB draws nothing
        // through NoopRenderer. BILE_PUDDLE, THROWN_HOOK and HURLED_BLADE get their own renderer
        // classes.
        sink.accept(ModRegistry.THROWN_FLASHBANG.get(), ThrownItemRenderer::new);
        sink.accept(ModRegistry.BILE_GLOB.get(), NoopRenderer::new);
        sink.accept(ModRegistry.BILE_PUDDLE.get(), BilePuddleRenderer::new);
        sink.accept(ModRegistry.THROWN_ASH_BOMB.get(), ThrownItemRenderer::new);
        sink.accept(ModRegistry.THROWN_HOOK.get(), ThrownHookRenderer::new);
        // A new entity type added to ModRegistry needs its own line in this method. If its
        // renderer builds on a model layer, that layer also needs a constant and a matching call
        // in layers().
        sink.accept(ModRegistry.HURLED_BLADE.get(), HurledBladeRenderer::new);
    }
}
