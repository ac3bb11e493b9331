/*
 * Registers the mod's content through one DeferredRegister per registry type, all in the
 * "zensalio" namespace: structures and pieces, particles, effects, a recipe serializer, sound
 * events, blocks, a fluid, block entity types, entity types, items and one creative tab. Each
 * static field calls register while the class initialises, in textual order, but hands over a
 * supplier, so the object itself is built later. Suppliers that call get on another entry, such as
 * a block item on its block or a stair on its base block, need that entry to resolve first.
 * Private helpers at the bottom share property sets, lore, materials and spawn eggs, and
 * registerAttributes and summonableCreepypastas must only run once the entity types exist.
 */
package net.zensalio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.zensalio.block.AviationLightBlock;
import net.zensalio.block.BindingAltarBlock;
import net.zensalio.block.BlightBlocks;
import net.zensalio.block.BloodFluid;
import net.zensalio.block.BloodPoolBlock;
import net.zensalio.block.BloodSplatterBlock;
import net.zensalio.block.BloodSpoutBlock;
import net.zensalio.block.BloodSpoutBlockEntity;
import net.zensalio.block.BloomFleshBlock;
import net.zensalio.block.BloomPustuleBlock;
import net.zensalio.block.BreachAltarBlock;
import net.zensalio.block.BreachCrystalBlock;
import net.zensalio.block.BroodSacBlock;
import net.zensalio.block.BurstpodBlock;
import net.zensalio.block.CathedralBlocks;
import net.zensalio.block.CathedralCornerstoneBlock;
import net.zensalio.block.CityBlocks;
import net.zensalio.block.ClutchvineBlock;
import net.zensalio.block.DeviceBlocks;
import net.zensalio.block.FleshBlocks;
import net.zensalio.block.FlytrapBlock;
import net.zensalio.block.ForsakenAltarBlock;
import net.zensalio.block.GardenGateBlock;
import net.zensalio.block.GardenHeartBlock;
import net.zensalio.block.GardenPlantBlock;
import net.zensalio.block.GraveMarkerBlock;
import net.zensalio.block.GuyAnchorBlock;
import net.zensalio.block.GuyAnchorBlockEntity;
import net.zensalio.block.HandLightBlock;
import net.zensalio.block.HeadBlock;
import net.zensalio.block.HollowReliquaryBlock;
import net.zensalio.block.LabBlocks;
import net.zensalio.block.LanternPodBlock;
import net.zensalio.block.LaunchMarkBlock;
import net.zensalio.block.MastAntennaBlock;
import net.zensalio.block.MendedStatueBlock;
import net.zensalio.block.MendedStatueBlockEntity;
import net.zensalio.block.MendingAltarBlock;
import net.zensalio.block.ParasiteBlocks;
import net.zensalio.block.PottingBenchBlock;
import net.zensalio.block.RadioMastBlock;
import net.zensalio.block.ShelterBlocks;
import net.zensalio.block.SpecimenJarBlock;
import net.zensalio.block.StomachBlocks;
import net.zensalio.block.StranglerVineBlock;
import net.zensalio.block.TrophyPedestalBlock;
import net.zensalio.block.WatchingFernBlock;
import net.zensalio.block.WatchingHeadBlock;
import net.zensalio.block.WatchingHeadBlockEntity;
import net.zensalio.block.WeepingBellBlock;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.effect.BroodFitEffect;
import net.zensalio.effect.FleshInfectionEffect;
import net.zensalio.effect.HollowEffect;
import net.zensalio.effect.LastBreathEffect;
import net.zensalio.effect.ParasitizedEffect;
import net.zensalio.effect.SapromyiophilousEffect;
import net.zensalio.entity.Antlerkin;
import net.zensalio.entity.Bellwether;
import net.zensalio.entity.BileGlob;
import net.zensalio.entity.BilePuddle;
import net.zensalio.entity.Bloater;
import net.zensalio.entity.BloomPresence;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.Broadcast;
import net.zensalio.entity.Broodmother;
import net.zensalio.entity.Brute;
import net.zensalio.entity.Bunnyman;
import net.zensalio.entity.CathedralLight;
import net.zensalio.entity.CongregationPart;
import net.zensalio.entity.Crawler;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.Dogman;
import net.zensalio.entity.Driftlight;
import net.zensalio.entity.FlatwoodsMonster;
import net.zensalio.entity.FleshCloud;
import net.zensalio.entity.FleshFly;
import net.zensalio.entity.GardenGate;
import net.zensalio.entity.GardenerReborn;
import net.zensalio.entity.GiantFlytrap;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.GreatFlower;
import net.zensalio.entity.Harvestman;
import net.zensalio.entity.Hive;
import net.zensalio.entity.Hogshead;
import net.zensalio.entity.HollowBreach;
import net.zensalio.entity.HollowNeighbor;
import net.zensalio.entity.HollowRift;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.Hookman;
import net.zensalio.entity.HurledBlade;
import net.zensalio.entity.InfectedBreacher;
import net.zensalio.entity.InfectedCdWarden;
import net.zensalio.entity.InfectedCivilian;
import net.zensalio.entity.InfectedFirefighter;
import net.zensalio.entity.InfectedHazmat;
import net.zensalio.entity.InfectedHeavy;
import net.zensalio.entity.InfectedOfficer;
import net.zensalio.entity.InfectedOperator;
import net.zensalio.entity.InfectedParamedic;
import net.zensalio.entity.InfectedPharmacist;
import net.zensalio.entity.InfectedPolice;
import net.zensalio.entity.InfectedResearcher;
import net.zensalio.entity.InfectedResident;
import net.zensalio.entity.InfectedSelf;
import net.zensalio.entity.InfectedSniper;
import net.zensalio.entity.InfectedSoldier;
import net.zensalio.entity.InfectedSpitter;
import net.zensalio.entity.InfectedSquadLeader;
import net.zensalio.entity.InfectedWorker;
import net.zensalio.entity.Interred;
import net.zensalio.entity.JerseyDevil;
import net.zensalio.entity.LabCorpse;
import net.zensalio.entity.LittleLamb;
import net.zensalio.entity.LullabyMother;
import net.zensalio.entity.Mothman;
import net.zensalio.entity.Mourner;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.Parasite;
import net.zensalio.entity.ParasiteHost;
import net.zensalio.entity.PorcelainMan;
import net.zensalio.entity.Rootling;
import net.zensalio.entity.RosemontMissile;
import net.zensalio.entity.Screamer;
import net.zensalio.entity.ScreamerLure;
import net.zensalio.entity.ShelterWarden;
import net.zensalio.entity.SpecimenTendril;
import net.zensalio.entity.SpecimenZero;
import net.zensalio.entity.SpineRunner;
import net.zensalio.entity.Splitter;
import net.zensalio.entity.SporePod;
import net.zensalio.entity.Stalker;
import net.zensalio.entity.StaticHound;
import net.zensalio.entity.Stitchjaw;
import net.zensalio.entity.TheCongregation;
import net.zensalio.entity.TheGardener;
import net.zensalio.entity.TheHollowed;
import net.zensalio.entity.TheHymnal;
import net.zensalio.entity.TheMended;
import net.zensalio.entity.TheUnderneath;
import net.zensalio.entity.TheWatcher;
import net.zensalio.entity.ThrownAshBomb;
import net.zensalio.entity.ThrownFlashbang;
import net.zensalio.entity.ThrownHook;
import net.zensalio.entity.ThrownMedicine;
import net.zensalio.entity.ThrownMutantPart;
import net.zensalio.entity.VoidHand;
import net.zensalio.entity.VoidLamprey;
import net.zensalio.entity.VoidWreck;
import net.zensalio.entity.WallArm;
import net.zensalio.entity.WeepingShepherd;
import net.zensalio.event.ReactorParts;
import net.zensalio.event.TapeVoices;
import net.zensalio.item.ArmorSet;
import net.zensalio.item.BellwetherBellItem;
import net.zensalio.item.BroodHeartItem;
import net.zensalio.item.HeartbloomItem;
import net.zensalio.item.HollowArmorItem;
import net.zensalio.item.HollowWeaponItem;
import net.zensalio.item.MendedHeartItem;
import net.zensalio.item.OrbitalPartItem;
import net.zensalio.item.OrbitalRailgunItem;
import net.zensalio.item.RayGunItem;
import net.zensalio.item.RayGunRecipe;
import net.zensalio.item.ReactorPartItem;
import net.zensalio.item.RosemontDeviceItem;
import net.zensalio.item.SurgicalKitItem;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;
import net.zensalio.worldgen.HollowStructures;

/*
 * Deferred registers and registry entries of the mod: structures, particles,
 * effects, recipe serializers and sound events.
 */
/**
 * Holds every block registration for the "zensalio" namespace. Each field is a RegistryObject,
 * and each block is built inside the supplier handed to register, not when this field is
 * initialised. In every entry, the id given to BLOCKS.key must stay identical to the name given to
 * register.
 */
/**
 * One home for every registration, grouped by zone.
 */
/**
 * Registers the mod's sound events, blocks and items, with their properties and lore.
 */
// Registers the mod's sounds, blocks, block items, head items, tool materials and weapons.
/**
 * Central registry for the mod's blocks, items, entities, sound events and creative tab.
 *
 * <p>Entries are declared with {@link DeferredRegister}.
 */
/**
 * Central store for the mod's registered blocks and entity types, plus the shared property
 * builders and default attribute registration for them.
 */
/**
 * Central registry for Static Hollow content.
 */
public final class ModRegistry {
    /**
     * Every register uses the same "zensalio" namespace, so an entry's id is
     * zensalio:<name>. Changing the string in one register moves all of its entries to another
     * namespace and strands any saved or data-driven reference to the old ids.
     */
    /** Block register for the mod. */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "zensalio");

    /**
     * Every item id lives in the "zensalio" namespace. The ITEMS.key(...) given to setId must
     * name the same id that is passed to register, as in each entry below.
     */
    /**
     * Every item in this class registers through ITEMS, under the zensalio namespace.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "zensalio");

    /** Entity type register for the mod. */
    public static final DeferredRegister<EntityType<?>> ENTITIES = 
        DeferredRegister.create(Registries.ENTITY_TYPE, "zensalio");

    /** Block entity types — the watching head, the blood spout, the mended statue and the guy anchor. */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = 
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "zensalio");
    /**
     * Sound events enter this register only through the private sound helper, either from a field
     * initialiser or from tapeLines, which calls the same helper. So every sound event here is a
     * variable-range event whose id is built from the same string that names the entry.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "zensalio");
    /**
     * Holds a single entry, the creative tab registered as "main" near the bottom of the class.
     * Its icon and its contents both read from ITEMS, so what it shows depends on the item
     * entries, not on where the tab field sits in the file.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "zensalio");

    // Structures and their pieces.
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
        DeferredRegister.create(Registries.STRUCTURE_TYPE, "zensalio");
    /**
     * Structure pieces have a register of their own, which is why "cathedral", "forsaken_altar"
     * and "flesh_site" can each name both a structure type and a piece type without the two
     * entries clashing.
     */
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
        DeferredRegister.create(Registries.STRUCTURE_PIECE, "zensalio");
    /**
     * HollowStructures.type wraps the Cathedral codec, and that codec is what reads a structure
     * definition whose type is this entry. Renaming "cathedral" would leave any such definition
     * pointing at a type that no longer exists.
     */
    public static final RegistryObject<StructureType<HollowStructures.Cathedral>> CATHEDRAL_STRUCTURE =
        STRUCTURE_TYPES.register("cathedral", HollowStructures.type(HollowStructures.Cathedral.CODEC));
    /**
     * Same pattern for the altar. The path "forsaken_altar" is also used by the altar block, its
     * block item and a piece type; each of those lives in a different registry, so the shared path
     * does not collide.
     */
    public static final RegistryObject<StructureType<HollowStructures.Altar>> ALTAR_STRUCTURE =
        STRUCTURE_TYPES.register("forsaken_altar", HollowStructures.type(HollowStructures.Altar.CODEC));
    /**
     * HollowStructures.piece receives the CathedralPiece constructor reference, which is how a
     * saved piece of this type is rebuilt. The registered name is what saved piece data is matched
     * against, so it must stay stable once worlds contain these pieces.
     */
    public static final RegistryObject<StructurePieceType> CATHEDRAL_PIECE =
        STRUCTURE_PIECES.register("cathedral", HollowStructures.piece(HollowStructures.CathedralPiece::new));
    /**
     * The altar piece and ALTAR_STRUCTURE share only a name here; nothing in this class ties the
     * two entries together beyond both being registered as "forsaken_altar".
     */
    public static final RegistryObject<StructurePieceType> ALTAR_PIECE =
        STRUCTURE_PIECES.register("forsaken_altar", HollowStructures.piece(HollowStructures.AltarPiece::new));

    /**
     * Another structure type that reuses the path of a block, BREACH_ALTAR; the registries are
     * separate, so this is allowed.
     */
    public static final RegistryObject<StructureType<HollowStructures.BreachAltar>> BREACH_ALTAR_STRUCTURE =
        STRUCTURE_TYPES.register("breach_altar", HollowStructures.type(HollowStructures.BreachAltar.CODEC));
    /**
     * The field is MANSION_STRUCTURE but the registered path is "murder_mansion". Any data that
     * refers to this type must use the string, not the field name.
     */
    public static final RegistryObject<StructureType<HollowStructures.Mansion>> MANSION_STRUCTURE =
        STRUCTURE_TYPES.register("murder_mansion", HollowStructures.type(HollowStructures.Mansion.CODEC));
    /**
     * Field GARDENS_STRUCTURE registers as "botanic_gardens"; as with the mansion, match data
     * files by the string rather than by the field name.
     */
    public static final RegistryObject<StructureType<HollowStructures.Gardens>> GARDENS_STRUCTURE =
        STRUCTURE_TYPES.register("botanic_gardens", HollowStructures.type(HollowStructures.Gardens.CODEC));
    /**
     * "act2_site" is a piece type with no structure type of the same name in this class, unlike
     * the cathedral, altar and flesh site, whose piece and structure names pair up.
     */
    public static final RegistryObject<StructurePieceType> ACT2_PIECE =
        STRUCTURE_PIECES.register("act2_site", HollowStructures.piece(HollowStructures.Act2Piece::new));
    /**
     * The flesh site registers a structure type here and, two fields below, a piece type under the
     * same path "flesh_site".
     */
    public static final RegistryObject<StructureType<HollowStructures.FleshSite>> FLESH_SITE_STRUCTURE =
        STRUCTURE_TYPES.register("flesh_site", HollowStructures.type(HollowStructures.FleshSite.CODEC));
    /**
     * Built from the FleshSitePiece constructor reference in the same way as the other three piece
     * types.
     */
    public static final RegistryObject<StructurePieceType> FLESH_SITE_PIECE =
        STRUCTURE_PIECES.register("flesh_site", HollowStructures.piece(HollowStructures.FleshSitePiece::new));

    /**
     * The boolean handed to each SimpleParticleType below is vanilla's override-limiter flag. With
     * true, the client adds the particle as forced, skipping its usual distance cut-off and the
     * reduced-particles setting; with false both checks still apply and the particle can be
     * dropped.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "zensalio");
    /**
     * Four of the effects registered below are plain HollowEffect instances built from only a
     * category and a colour; the other five are built from classes of their own through
     * constructor references.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(Registries.MOB_EFFECT, "zensalio");

    /**
     * Holds one entry so far, the ray gun's recipe serializer.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "zensalio");
    /**
     * The supplier hands back the existing static RayGunRecipe.SERIALIZER rather than constructing
     * a new one, so the registered serializer and that constant are the same instance and recipes
     * decoded through either are identical.
     */
    public static final RegistryObject<RecipeSerializer<RayGunRecipe>> RAY_GUN_RECIPE =
        RECIPE_SERIALIZERS.register("ray_gun", () -> RayGunRecipe.SERIALIZER);
    /**
     * The slash particles pass true, so they are forced past the client's distance and
     * particle-setting checks and still show for a player far from the hit or on reduced
     * particles.
     */
    public static final RegistryObject<SimpleParticleType> SLASH_FLESH = PARTICLES.register("slash_flesh",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_BONE = PARTICLES.register("slash_bone",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_STATIC = PARTICLES.register("slash_static",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_HOLY = PARTICLES.register("slash_holy",
            () -> new SimpleParticleType(true));
    /**
     * From BLOOD_DROP down to PORCELAIN_CHIP only the slash entries pass true; drops, pools,
     * trails, wisps, motes, flies, spores, pollen, petals, drips, ash, sparks and embers pass
     * false and may be culled by the client.
     */
    public static final RegistryObject<SimpleParticleType> BLOOD_DROP = PARTICLES.register("blood_drop",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLOOD_POOL = PARTICLES.register("blood_pool",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLOOD_TRAIL = PARTICLES.register("blood_trail",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> GARDEN_WISP = PARTICLES.register("garden_wisp",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> LANTERN_MOTE = PARTICLES.register("lantern_mote",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> CARRION_FLY = PARTICLES.register("carrion_fly",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SPORE = PARTICLES.register("spore",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> POLLEN = PARTICLES.register("pollen",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PETAL = PARTICLES.register("petal",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NECTAR_DRIP = PARTICLES.register("nectar_drip",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BONE_ASH = PARTICLES.register("bone_ash",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> STATIC_SPARK = PARTICLES.register("static_spark",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> HOLY_EMBER = PARTICLES.register("holy_ember",
            () -> new SimpleParticleType(false));
    /**
     * The second run of slash particles, chop through snip, passes true like the first four.
     */
    public static final RegistryObject<SimpleParticleType> SLASH_CHOP = PARTICLES.register("slash_chop",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_GAFF = PARTICLES.register("slash_gaff",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_HEAVY = PARTICLES.register("slash_heavy",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_THREAD = PARTICLES.register("slash_thread",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_HELLFIRE = PARTICLES.register("slash_hellfire",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_CLAW = PARTICLES.register("slash_claw",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_SNIP = PARTICLES.register("slash_snip",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> HELL_EMBER = PARTICLES.register("hell_ember",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PORCELAIN_CHIP = PARTICLES.register("porcelain_chip",
            () -> new SimpleParticleType(false));

    /**
     * In this last batch the flag is mixed: SHADOW_WISP, VOID_EMBER, SOUL_FACE, BONE_SHARD and
     * BEAST_SOUL pass true, while the feather, spore, mist, spark and goo particles pass false.
     */
    public static final RegistryObject<SimpleParticleType> SHADOW_WISP = PARTICLES.register("shadow_wisp",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> VOID_EMBER = PARTICLES.register("void_ember",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SOUL_FACE = PARTICLES.register("soul_face",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> BONE_SHARD = PARTICLES.register("bone_shard",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> BEAST_FEATHER = PARTICLES.register("beast_feather",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BEAST_SPORE = PARTICLES.register("beast_spore",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BEAST_SOUL = PARTICLES.register("beast_soul",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> BLOOD_MIST = PARTICLES.register("blood_mist",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BEAST_SPARK = PARTICLES.register("beast_spark",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BEAST_GOO = PARTICLES.register("beast_goo",
            () -> new SimpleParticleType(false));

    /**
     * The constructor reference is the supplier, so a BleedingEffect is only created when the
     * register builds this entry, not while the class initialises.
     */
    public static final RegistryObject<MobEffect> BLEEDING = EFFECTS.register("bleeding", BleedingEffect::new);
    /**
     * Registered under the same lower-case word as the field. Its sound events are the
     * effect.sapromyiophilous entries registered further down: FLIES_SWARM, SAPRO_WORSE and
     * SAPRO_TAKING.
     */
    public static final RegistryObject<MobEffect> SAPROMYIOPHILOUS =
        EFFECTS.register("sapromyiophilous", SapromyiophilousEffect::new);
    /**
     * HollowEffect takes the category and the colour as an int written as hex RGB. TENDERIZED is
     * the only HARMFUL effect among the four built this way.
     */
    public static final RegistryObject<MobEffect> TENDERIZED = EFFECTS.register("tenderized",
        () -> new HollowEffect(MobEffectCategory.HARMFUL, 0xB0403A));
    /**
     * UNSEEN and BROOD_SIGHT are the two BENEFICIAL HollowEffect entries; like TENDERIZED they
     * have no class of their own in this file, only a category and a colour.
     */
    public static final RegistryObject<MobEffect> UNSEEN = EFFECTS.register("unseen",
        () -> new HollowEffect(MobEffectCategory.BENEFICIAL, 0xE8E2D6));
    /**
     * FLESH_INFECTION has its own class; the sound events registered under effect.flesh_infection
     * further down are FLESH_LAST_BREATH and FLESH_TURN.
     */
    public static final RegistryObject<MobEffect> FLESH_INFECTION =
        EFFECTS.register("flesh_infection", FleshInfectionEffect::new);
    public static final RegistryObject<MobEffect> LAST_BREATH =
        EFFECTS.register("last_breath", LastBreathEffect::new);
    public static final RegistryObject<MobEffect> BROOD_SIGHT =
        EFFECTS.register("brood_sight", () -> new HollowEffect(MobEffectCategory.BENEFICIAL, 0xD0202A));
    /**
     * PARASITIZED and BROOD_FIT use constructor references; the lambda form seen for the
     * HollowEffect entries is only needed where constructor arguments must be passed.
     */
    public static final RegistryObject<MobEffect> PARASITIZED =
        EFFECTS.register("parasitized", ParasitizedEffect::new);
    public static final RegistryObject<MobEffect> BROOD_FIT =
        EFFECTS.register("brood_fit", BroodFitEffect::new);

    // === SOUNDS =============================================================
    public static final RegistryObject<SoundEvent> NEIGHBOR_AMBIENT = sound("entity.hollow_neighbor.ambient");
    /**
     * Each sound field calls SOUNDS.register while the class initialises; only the SoundEvent
     * itself waits for the supplier. The string is both the registered path and the name given to
     * ZensaLio.id, so it is also the id that sound definitions must use for the event to play
     * anything.
     */
    public static final RegistryObject<SoundEvent> NEIGHBOR_HURT = sound("entity.hollow_neighbor.hurt");
    public static final RegistryObject<SoundEvent> NEIGHBOR_DEATH = sound("entity.hollow_neighbor.death");
    public static final RegistryObject<SoundEvent> STITCHJAW_AMBIENT = sound("entity.stitchjaw.ambient");
    public static final RegistryObject<SoundEvent> STITCHJAW_HURT = sound("entity.stitchjaw.hurt");
    public static final RegistryObject<SoundEvent> STITCHJAW_DEATH = sound("entity.stitchjaw.death");
    public static final RegistryObject<SoundEvent> SHEPHERD_AMBIENT = sound("entity.weeping_shepherd.ambient");
    public static final RegistryObject<SoundEvent> SHEPHERD_HURT = sound("entity.weeping_shepherd.hurt");
    public static final RegistryObject<SoundEvent> SHEPHERD_DEATH = sound("entity.weeping_shepherd.death");
    public static final RegistryObject<SoundEvent> MOTHER_AMBIENT = sound("entity.lullaby_mother.ambient");
    public static final RegistryObject<SoundEvent> MOTHER_HURT = sound("entity.lullaby_mother.hurt");
    public static final RegistryObject<SoundEvent> MOTHER_DEATH = sound("entity.lullaby_mother.death");
    public static final RegistryObject<SoundEvent> MOTHER_PULL = sound("entity.lullaby_mother.pull");
    public static final RegistryObject<SoundEvent> MOTHER_STAB = sound("entity.lullaby_mother.stab");
    /**
     * KNIFE_DRAW does not follow the MOTHER_ prefix of its neighbours but still registers under
     * entity.lullaby_mother, as knife.
     */
    public static final RegistryObject<SoundEvent> KNIFE_DRAW = sound("entity.lullaby_mother.knife");
    public static final RegistryObject<SoundEvent> BROADCAST_AMBIENT = sound("entity.broadcast.ambient");
    public static final RegistryObject<SoundEvent> BROADCAST_HURT = sound("entity.broadcast.hurt");
    public static final RegistryObject<SoundEvent> BROADCAST_DEATH = sound("entity.broadcast.death");
    public static final RegistryObject<SoundEvent> BROADCAST_SKIP = sound("entity.broadcast.skip");
    public static final RegistryObject<SoundEvent> BROADCAST_GAZE = sound("entity.broadcast.gaze");
    public static final RegistryObject<SoundEvent> LAMB_AMBIENT = sound("entity.little_lamb.ambient");
    public static final RegistryObject<SoundEvent> LAMB_ANGRY = sound("entity.little_lamb.angry");
    public static final RegistryObject<SoundEvent> LAMB_REVEAL = sound("entity.little_lamb.reveal");
    public static final RegistryObject<SoundEvent> LAMB_HURT = sound("entity.little_lamb.hurt");
    public static final RegistryObject<SoundEvent> LAMB_DEATH = sound("entity.little_lamb.death");
    public static final RegistryObject<SoundEvent> HYMNAL_AMBIENT = sound("entity.the_hymnal.ambient");
    public static final RegistryObject<SoundEvent> HYMNAL_SING = sound("entity.the_hymnal.sing");
    public static final RegistryObject<SoundEvent> HYMNAL_HURT = sound("entity.the_hymnal.hurt");
    public static final RegistryObject<SoundEvent> HYMNAL_DEATH = sound("entity.the_hymnal.death");
    /**
     * Fields shorten the_underneath to UNDER, while the registered strings keep the full entity
     * name; UNDER_BED_BREATH, for example, is entity.the_underneath.bed_breath.
     */
    public static final RegistryObject<SoundEvent> UNDER_AMBIENT = sound("entity.the_underneath.ambient");
    public static final RegistryObject<SoundEvent> UNDER_EMERGE = sound("entity.the_underneath.emerge");
    public static final RegistryObject<SoundEvent> UNDER_BURROW = sound("entity.the_underneath.burrow");
    public static final RegistryObject<SoundEvent> UNDER_HURT = sound("entity.the_underneath.hurt");
    public static final RegistryObject<SoundEvent> UNDER_DEATH = sound("entity.the_underneath.death");
    public static final RegistryObject<SoundEvent> UNDER_BREATH = sound("entity.the_underneath.breath");
    public static final RegistryObject<SoundEvent> UNDER_BED_BREATH = sound("entity.the_underneath.bed_breath");
    public static final RegistryObject<SoundEvent> ANTLER_AMBIENT = sound("entity.antlerkin.ambient");
    public static final RegistryObject<SoundEvent> ANTLER_MIMIC = sound("entity.antlerkin.mimic");
    public static final RegistryObject<SoundEvent> ANTLER_HURT = sound("entity.antlerkin.hurt");
    public static final RegistryObject<SoundEvent> ANTLER_DEATH = sound("entity.antlerkin.death");
    public static final RegistryObject<SoundEvent> SAINT_AMBIENT = sound("entity.hollow_saint.ambient");
    public static final RegistryObject<SoundEvent> SAINT_ROAR = sound("entity.hollow_saint.roar");
    public static final RegistryObject<SoundEvent> SAINT_HURT = sound("entity.hollow_saint.hurt");
    public static final RegistryObject<SoundEvent> SAINT_DEATH = sound("entity.hollow_saint.death");
    public static final RegistryObject<SoundEvent> SAINT_SUMMON = sound("entity.hollow_saint.summon");
    public static final RegistryObject<SoundEvent> SAINT_TRANSFORM = sound("entity.hollow_saint.transform");
    public static final RegistryObject<SoundEvent> SAINT_SUMMON_ROAR = sound("entity.hollow_saint.summon_roar");
    /**
     * WATCHER_BEAM is entity.the_watcher.beam. The beam_charge and beam_fire events registered
     * much further down are separate entries, not aliases of this one.
     */
    public static final RegistryObject<SoundEvent> WATCHER_BEAM = sound("entity.the_watcher.beam");
    // --- Per-entity attack sounds ---
    public static final RegistryObject<SoundEvent> NEIGHBOR_ATTACK = sound("entity.hollow_neighbor.attack");
    /**
     * Despite the heading above, this group is not only attacks: NEIGHBOR_STARE, STITCHJAW_STEP,
     * SHEPHERD_BELL, ANTLER_STEP and SAINT_HEARTBEAT are registered here too.
     */
    public static final RegistryObject<SoundEvent> NEIGHBOR_STARE = sound("entity.hollow_neighbor.stare");
    public static final RegistryObject<SoundEvent> STITCHJAW_ATTACK = sound("entity.stitchjaw.attack");
    public static final RegistryObject<SoundEvent> STITCHJAW_STEP = sound("entity.stitchjaw.step");
    public static final RegistryObject<SoundEvent> SHEPHERD_ATTACK = sound("entity.weeping_shepherd.attack");
    public static final RegistryObject<SoundEvent> SHEPHERD_BELL = sound("entity.weeping_shepherd.bell");
    public static final RegistryObject<SoundEvent> MOTHER_ATTACK = sound("entity.lullaby_mother.attack");
    public static final RegistryObject<SoundEvent> BROADCAST_ATTACK = sound("entity.broadcast.attack");
    public static final RegistryObject<SoundEvent> LAMB_ATTACK = sound("entity.little_lamb.attack");
    public static final RegistryObject<SoundEvent> HYMNAL_ATTACK = sound("entity.the_hymnal.attack");
    public static final RegistryObject<SoundEvent> UNDER_ATTACK = sound("entity.the_underneath.attack");
    public static final RegistryObject<SoundEvent> ANTLER_ATTACK = sound("entity.antlerkin.attack");
    public static final RegistryObject<SoundEvent> ANTLER_STEP = sound("entity.antlerkin.step");
    public static final RegistryObject<SoundEvent> SAINT_ATTACK = sound("entity.hollow_saint.attack");
    public static final RegistryObject<SoundEvent> SAINT_HEARTBEAT = sound("entity.hollow_saint.heartbeat");

    // === Event sounds =======================================================
    public static final RegistryObject<SoundEvent> KNOCK = sound("event.knock");
    /**
     * These use paths under event., a prefix the much longer event group further down continues.
     * The two reliquary sounds at the end of this group use block. paths even though they sit
     * under this heading.
     */
    public static final RegistryObject<SoundEvent> WHISPER = sound("event.whisper");
    public static final RegistryObject<SoundEvent> VANISH = sound("event.vanish");
    public static final RegistryObject<SoundEvent> SCREAM = sound("event.scream");
    public static final RegistryObject<SoundEvent> ALTAR_AWAKEN = sound("event.altar_awaken");
    /**
     * WATCHER_STATIC and WATCHER_BREATH are event.watcher_static and event.watcher_breath;
     * event.watcher_breathing, registered later as WATCHER_BREATHING, is a different entry.
     */
    public static final RegistryObject<SoundEvent> WATCHER_STATIC = sound("event.watcher_static");
    public static final RegistryObject<SoundEvent> WATCHER_BREATH = sound("event.watcher_breath");
    public static final RegistryObject<SoundEvent> RELIQUARY_HUM = sound("block.reliquary.hum");
    public static final RegistryObject<SoundEvent> RELIQUARY_OFFER = sound("block.reliquary.offer");

    /** Per-material armor equip sounds. */
    /** Equip sounds for the armor sets. */
    public static final RegistryObject<SoundEvent> EQUIP_STITCHSKIN = sound("item.armor.equip_stitchskin");
    /**
     * Only four equip sounds are declared here; the butcher's garb, mothwing, braxton shell,
     * gardener's weeds and hazmat equip sounds are declared later, just before the armour items.
     */
    public static final RegistryObject<SoundEvent> EQUIP_ANTLERBONE = sound("item.armor.equip_antlerbone");
    /**
     * The field is EQUIP_STATIC but the path ends in equip_static_mail; material() hands this
     * field to the STATIC_MAIL armour set.
     */
    public static final RegistryObject<SoundEvent> EQUIP_STATIC = sound("item.armor.equip_static_mail");
    public static final RegistryObject<SoundEvent> EQUIP_SAINTS = sound("item.armor.equip_saints");

    // === Sounds the story, creatures, items and blocks play ===
    // --- Creature sounds ---
    public static final RegistryObject<SoundEvent> ANTLER_CHARGE = sound("entity.antlerkin.charge");
    /**
     * This long run is ordered by registered path, entity name first, not by field name. That is
     * why fields such as BLOOM_GRAB or HUSK_CREAK sit under the entity whose path they share
     * rather than under their own prefix.
     */
    public static final RegistryObject<SoundEvent> ANTLER_GORE = sound("entity.antlerkin.gore");
    public static final RegistryObject<SoundEvent> ANTLER_TOSS = sound("entity.antlerkin.toss");
    /**
     * The entity.beast sounds are not tied by name to any entity type registered in this class;
     * the path groups them by kind of sound rather than by owner.
     */
    public static final RegistryObject<SoundEvent> BEAST_BONE_CRACK = sound("entity.beast.bone_crack");
    public static final RegistryObject<SoundEvent> BEAST_COLLAPSE = sound("entity.beast.collapse");
    public static final RegistryObject<SoundEvent> BEAST_FEATHERS = sound("entity.beast.feathers");
    public static final RegistryObject<SoundEvent> BEAST_FLESH_HIT = sound("entity.beast.flesh_hit");
    public static final RegistryObject<SoundEvent> BEAST_LAST_BREATH = sound("entity.beast.last_breath");
    public static final RegistryObject<SoundEvent> BEAST_METAL_CLANG = sound("entity.beast.metal_clang");
    public static final RegistryObject<SoundEvent> BEAST_SIZZLE = sound("entity.beast.sizzle");
    public static final RegistryObject<SoundEvent> BEAST_SNOW_CRUNCH = sound("entity.beast.snow_crunch");
    public static final RegistryObject<SoundEvent> BEAST_SPORES = sound("entity.beast.spores");
    public static final RegistryObject<SoundEvent> BEAST_SQUELCH = sound("entity.beast.squelch");
    public static final RegistryObject<SoundEvent> BEAST_STARE = sound("entity.beast.stare");
    public static final RegistryObject<SoundEvent> BELLWETHER_AMBIENT = sound("entity.bellwether.ambient");
    public static final RegistryObject<SoundEvent> BELLWETHER_CHIME = sound("entity.bellwether.chime");
    public static final RegistryObject<SoundEvent> BELLWETHER_CLANG = sound("entity.bellwether.clang");
    public static final RegistryObject<SoundEvent> BELLWETHER_DEATH = sound("entity.bellwether.death");
    public static final RegistryObject<SoundEvent> BELLWETHER_HURT = sound("entity.bellwether.hurt");
    public static final RegistryObject<SoundEvent> BELLWETHER_RATTLE = sound("entity.bellwether.rattle");
    public static final RegistryObject<SoundEvent> BELLWETHER_RINGING = sound("entity.bellwether.ringing");
    public static final RegistryObject<SoundEvent> BELLWETHER_TOLL = sound("entity.bellwether.toll");
    /**
     * BILE_SPLAT sits under bile_glob and BILE_SIZZLE under bile_puddle, the same words the two
     * entity types BILE_GLOB and BILE_PUDDLE register under.
     */
    public static final RegistryObject<SoundEvent> BILE_SPLAT = sound("entity.bile_glob.splat");
    public static final RegistryObject<SoundEvent> BILE_SIZZLE = sound("entity.bile_puddle.sizzle");
    /**
     * The TENTACLE_ fields all belong to entity.bloom_tendril, as do the two BLOOM_GROUND_ sounds
     * between them.
     */
    public static final RegistryObject<SoundEvent> TENTACLE_GRAB = sound("entity.bloom_tendril.grab");
    public static final RegistryObject<SoundEvent> BLOOM_GROUND_BURST = sound("entity.bloom_tendril.ground_burst");
    public static final RegistryObject<SoundEvent> BLOOM_GROUND_CRACK = sound("entity.bloom_tendril.ground_crack");
    public static final RegistryObject<SoundEvent> TENTACLE_LASH = sound("entity.bloom_tendril.lash");
    public static final RegistryObject<SoundEvent> TENTACLE_SLITHER = sound("entity.bloom_tendril.slither");
    public static final RegistryObject<SoundEvent> TENTACLE_SQUEEZE = sound("entity.bloom_tendril.squeeze");
    public static final RegistryObject<SoundEvent> BROADCAST_CHARGE = sound("entity.broadcast.charge");
    public static final RegistryObject<SoundEvent> BROADCAST_DEAD_AIR = sound("entity.broadcast.dead_air");
    public static final RegistryObject<SoundEvent> BROADCAST_FRAMESKIP = sound("entity.broadcast.frameskip");
    public static final RegistryObject<SoundEvent> BROODMOTHER_AMBIENT = sound("entity.broodmother.ambient");
    public static final RegistryObject<SoundEvent> BROODMOTHER_BILE = sound("entity.broodmother.bile");
    public static final RegistryObject<SoundEvent> BROODMOTHER_BIRTH = sound("entity.broodmother.birth");
    public static final RegistryObject<SoundEvent> BROODMOTHER_CALL = sound("entity.broodmother.call");
    public static final RegistryObject<SoundEvent> BROODMOTHER_DEATH = sound("entity.broodmother.death");
    public static final RegistryObject<SoundEvent> BROODMOTHER_HURT = sound("entity.broodmother.hurt");
    public static final RegistryObject<SoundEvent> BROODMOTHER_SLAM = sound("entity.broodmother.slam");
    public static final RegistryObject<SoundEvent> BROODMOTHER_SWARM = sound("entity.broodmother.swarm");
    public static final RegistryObject<SoundEvent> BROODMOTHER_WAKE = sound("entity.broodmother.wake");
    public static final RegistryObject<SoundEvent> BUNNYMAN_AMBIENT = sound("entity.bunnyman.ambient");
    public static final RegistryObject<SoundEvent> BUNNYMAN_ATTACK = sound("entity.bunnyman.attack");
    public static final RegistryObject<SoundEvent> BUNNYMAN_DEATH = sound("entity.bunnyman.death");
    public static final RegistryObject<SoundEvent> BUNNYMAN_HURT = sound("entity.bunnyman.hurt");
    public static final RegistryObject<SoundEvent> BUNNYMAN_LEAP = sound("entity.bunnyman.leap");
    public static final RegistryObject<SoundEvent> BUNNYMAN_STEP = sound("entity.bunnyman.step");
    /**
     * CREATURE_WOUND sits under entity.creature, another shared path with no entity type of that
     * name registered here.
     */
    public static final RegistryObject<SoundEvent> CREATURE_WOUND = sound("entity.creature.wound");
    /**
     * BANISH is entity.creepypasta.banish; nothing in the field name shows that path.
     */
    public static final RegistryObject<SoundEvent> BANISH = sound("entity.creepypasta.banish");
    public static final RegistryObject<SoundEvent> DOGMAN_AMBIENT = sound("entity.dogman.ambient");
    public static final RegistryObject<SoundEvent> DOGMAN_ATTACK = sound("entity.dogman.attack");
    public static final RegistryObject<SoundEvent> DOGMAN_DEATH = sound("entity.dogman.death");
    public static final RegistryObject<SoundEvent> DOGMAN_DRAG = sound("entity.dogman.drag");
    public static final RegistryObject<SoundEvent> DOGMAN_HOWL = sound("entity.dogman.howl");
    public static final RegistryObject<SoundEvent> DOGMAN_HURT = sound("entity.dogman.hurt");
    public static final RegistryObject<SoundEvent> DOGMAN_MAUL = sound("entity.dogman.maul");
    public static final RegistryObject<SoundEvent> DOGMAN_STEP = sound("entity.dogman.step");
    public static final RegistryObject<SoundEvent> DRIFTLIGHT_AMBIENT = sound("entity.driftlight.ambient");
    public static final RegistryObject<SoundEvent> DRIFTLIGHT_DEATH = sound("entity.driftlight.death");
    public static final RegistryObject<SoundEvent> DRIFTLIGHT_FLARE = sound("entity.driftlight.flare");
    public static final RegistryObject<SoundEvent> DRIFTLIGHT_HURT = sound("entity.driftlight.hurt");
    public static final RegistryObject<SoundEvent> DRIFTLIGHT_PULSE = sound("entity.driftlight.pulse");
    public static final RegistryObject<SoundEvent> FLASHBANG_BANG = sound("entity.flashbang.bang");
    public static final RegistryObject<SoundEvent> FLASHBANG_RING = sound("entity.flashbang.ring");
    public static final RegistryObject<SoundEvent> FLATWOODS_AMBIENT = sound("entity.flatwoods_monster.ambient");
    public static final RegistryObject<SoundEvent> FLATWOODS_ATTACK = sound("entity.flatwoods_monster.attack");
    public static final RegistryObject<SoundEvent> FLATWOODS_BEAM = sound("entity.flatwoods_monster.beam");
    public static final RegistryObject<SoundEvent> FLATWOODS_DEATH = sound("entity.flatwoods_monster.death");
    public static final RegistryObject<SoundEvent> FLATWOODS_HUM = sound("entity.flatwoods_monster.hum");
    public static final RegistryObject<SoundEvent> FLATWOODS_HURT = sound("entity.flatwoods_monster.hurt");
    public static final RegistryObject<SoundEvent> FLATWOODS_MIST = sound("entity.flatwoods_monster.mist");
    /**
     * Garden gate sounds use entity.garden_gate, the same path as the GardenGate entity type held
     * in GATE_LEAF and as the GARDEN_GATE block.
     */
    public static final RegistryObject<SoundEvent> GATE_CHAIN_DROP = sound("entity.garden_gate.chain_drop");
    public static final RegistryObject<SoundEvent> GATE_CREAK = sound("entity.garden_gate.creak");
    public static final RegistryObject<SoundEvent> GATE_KEY_IN = sound("entity.garden_gate.key_in");
    public static final RegistryObject<SoundEvent> GATE_LOCKED = sound("entity.garden_gate.locked");
    public static final RegistryObject<SoundEvent> GATE_OPEN = sound("entity.garden_gate.open");
    public static final RegistryObject<SoundEvent> GATE_SLAM = sound("entity.garden_gate.slam");
    public static final RegistryObject<SoundEvent> GATE_UNLOCK = sound("entity.garden_gate.unlock");
    public static final RegistryObject<SoundEvent> REBORN_AMBIENT = sound("entity.gardener_reborn.ambient");
    public static final RegistryObject<SoundEvent> REBORN_CALL = sound("entity.gardener_reborn.call");
    public static final RegistryObject<SoundEvent> REBORN_CHOIR = sound("entity.gardener_reborn.choir");
    public static final RegistryObject<SoundEvent> REBORN_CUT = sound("entity.gardener_reborn.cut");
    public static final RegistryObject<SoundEvent> REBORN_DEATH = sound("entity.gardener_reborn.death");
    public static final RegistryObject<SoundEvent> REBORN_ECLIPSE = sound("entity.gardener_reborn.eclipse");
    public static final RegistryObject<SoundEvent> REBORN_EMBRACE = sound("entity.gardener_reborn.embrace");
    public static final RegistryObject<SoundEvent> REBORN_FEED = sound("entity.gardener_reborn.feed");
    public static final RegistryObject<SoundEvent> REBORN_HURT = sound("entity.gardener_reborn.hurt");
    public static final RegistryObject<SoundEvent> REBORN_LAND = sound("entity.gardener_reborn.land");
    public static final RegistryObject<SoundEvent> REBORN_LEAP = sound("entity.gardener_reborn.leap");
    public static final RegistryObject<SoundEvent> REBORN_PETAL_STORM = sound("entity.gardener_reborn.petal_storm");
    public static final RegistryObject<SoundEvent> REBORN_POLLEN = sound("entity.gardener_reborn.pollen");
    public static final RegistryObject<SoundEvent> REBORN_POUR = sound("entity.gardener_reborn.pour");
    /**
     * RELEASE_KNIT is entity.gardener_reborn.release_knit. The RELEASE_ fields are spread over
     * several paths: RELEASE_RETCH and RELEASE_SEAL are great_bloom sounds and RELEASE_SPAT is an
     * event.
     */
    public static final RegistryObject<SoundEvent> RELEASE_KNIT = sound("entity.gardener_reborn.release_knit");
    public static final RegistryObject<SoundEvent> REBORN_ROAR = sound("entity.gardener_reborn.roar");
    public static final RegistryObject<SoundEvent> REBORN_ROOT_ERUPT = sound("entity.gardener_reborn.root_erupt");
    public static final RegistryObject<SoundEvent> REBORN_ROOT_STAB = sound("entity.gardener_reborn.root_stab");
    public static final RegistryObject<SoundEvent> REBORN_SHEAR_OPEN = sound("entity.gardener_reborn.shear_open");
    public static final RegistryObject<SoundEvent> REBORN_SLAM = sound("entity.gardener_reborn.slam");
    public static final RegistryObject<SoundEvent> REBORN_SNAP = sound("entity.gardener_reborn.snap");
    public static final RegistryObject<SoundEvent> REBORN_STAGGER = sound("entity.gardener_reborn.stagger");
    public static final RegistryObject<SoundEvent> REBORN_STEP = sound("entity.gardener_reborn.step");
    public static final RegistryObject<SoundEvent> REBORN_SWEEP = sound("entity.gardener_reborn.sweep");
    public static final RegistryObject<SoundEvent> REBORN_TEAR = sound("entity.gardener_reborn.tear");
    public static final RegistryObject<SoundEvent> REBORN_WHIP = sound("entity.gardener_reborn.whip");
    public static final RegistryObject<SoundEvent> FLYTRAP_AMBIENT = sound("entity.giant_flytrap.ambient");
    public static final RegistryObject<SoundEvent> FLYTRAP_CHEW = sound("entity.giant_flytrap.chew");
    public static final RegistryObject<SoundEvent> FLYTRAP_DEATH = sound("entity.giant_flytrap.death");
    public static final RegistryObject<SoundEvent> FLYTRAP_GULP = sound("entity.giant_flytrap.gulp");
    public static final RegistryObject<SoundEvent> FLYTRAP_HISS = sound("entity.giant_flytrap.hiss");
    public static final RegistryObject<SoundEvent> FLYTRAP_HURT = sound("entity.giant_flytrap.hurt");
    public static final RegistryObject<SoundEvent> FLYTRAP_SNAP = sound("entity.giant_flytrap.snap");
    public static final RegistryObject<SoundEvent> FLYTRAP_SPIT = sound("entity.giant_flytrap.spit");
    public static final RegistryObject<SoundEvent> FLYTRAP_STRUGGLE = sound("entity.giant_flytrap.struggle");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_ACID = sound("entity.great_bloom.acid");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_CALL = sound("entity.great_bloom.call");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_CHEW = sound("entity.great_bloom.chew");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_CHOIR = sound("entity.great_bloom.choir");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_DEEP = sound("entity.great_bloom.deep");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_EMERGE = sound("entity.great_bloom.emerge");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_GROAN = sound("entity.great_bloom.groan");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_HEARTBEAT = sound("entity.great_bloom.heartbeat");
    /**
     * HUSK_CREAK and BLOOM_MUTATE are great_bloom sounds whose fields drop the GREAT_BLOOM_
     * prefix.
     */
    public static final RegistryObject<SoundEvent> HUSK_CREAK = sound("entity.great_bloom.husk_creak");
    public static final RegistryObject<SoundEvent> BLOOM_MUTATE = sound("entity.great_bloom.mutate");
    /**
     * RELEASE_RETCH and RELEASE_SEAL are registered under entity.great_bloom despite their field
     * names.
     */
    public static final RegistryObject<SoundEvent> RELEASE_RETCH = sound("entity.great_bloom.release_retch");
    public static final RegistryObject<SoundEvent> RELEASE_SEAL = sound("entity.great_bloom.release_seal");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_RISE = sound("entity.great_bloom.rise");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_ROAR = sound("entity.great_bloom.roar");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_SPEAK = sound("entity.great_bloom.speak");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_SWALLOW = sound("entity.great_bloom.swallow");
    public static final RegistryObject<SoundEvent> GREAT_BLOOM_WHISPER = sound("entity.great_bloom.whisper");
    public static final RegistryObject<SoundEvent> FLOWER_AGONY = sound("entity.great_flower.agony");
    public static final RegistryObject<SoundEvent> FLOWER_AMBIENT = sound("entity.great_flower.ambient");
    public static final RegistryObject<SoundEvent> FLOWER_DEVOUR = sound("entity.great_flower.devour");
    public static final RegistryObject<SoundEvent> FLOWER_DRAG = sound("entity.great_flower.drag");
    public static final RegistryObject<SoundEvent> FLOWER_FEED = sound("entity.great_flower.feed");
    public static final RegistryObject<SoundEvent> FLOWER_HURT = sound("entity.great_flower.hurt");
    public static final RegistryObject<SoundEvent> FLOWER_LASH = sound("entity.great_flower.lash");
    public static final RegistryObject<SoundEvent> FLOWER_LATCH = sound("entity.great_flower.latch");
    public static final RegistryObject<SoundEvent> FLOWER_SHRIEK = sound("entity.great_flower.shriek");
    public static final RegistryObject<SoundEvent> FLOWER_TEAR = sound("entity.great_flower.tear");
    public static final RegistryObject<SoundEvent> FLOWER_WITHER = sound("entity.great_flower.wither");
    public static final RegistryObject<SoundEvent> HARVESTMAN_AMBIENT = sound("entity.harvestman.ambient");
    public static final RegistryObject<SoundEvent> HARVESTMAN_ATTACK = sound("entity.harvestman.attack");
    public static final RegistryObject<SoundEvent> HARVESTMAN_CREAK = sound("entity.harvestman.creak");
    public static final RegistryObject<SoundEvent> HARVESTMAN_CROW = sound("entity.harvestman.crow");
    public static final RegistryObject<SoundEvent> HARVESTMAN_DEATH = sound("entity.harvestman.death");
    public static final RegistryObject<SoundEvent> HARVESTMAN_HURT = sound("entity.harvestman.hurt");
    public static final RegistryObject<SoundEvent> HARVESTMAN_ROOTS = sound("entity.harvestman.roots");
    public static final RegistryObject<SoundEvent> HARVESTMAN_STEP = sound("entity.harvestman.step");
    public static final RegistryObject<SoundEvent> HARVESTMAN_SWEEP = sound("entity.harvestman.sweep");
    public static final RegistryObject<SoundEvent> HARVESTMAN_WAKE = sound("entity.harvestman.wake");
    public static final RegistryObject<SoundEvent> HOGSHEAD_AMBIENT = sound("entity.hogshead.ambient");
    public static final RegistryObject<SoundEvent> HOGSHEAD_ATTACK = sound("entity.hogshead.attack");
    public static final RegistryObject<SoundEvent> HOGSHEAD_DEATH = sound("entity.hogshead.death");
    public static final RegistryObject<SoundEvent> HOGSHEAD_GRAB = sound("entity.hogshead.grab");
    public static final RegistryObject<SoundEvent> HOGSHEAD_HURT = sound("entity.hogshead.hurt");
    public static final RegistryObject<SoundEvent> HOGSHEAD_SLAM = sound("entity.hogshead.slam");
    public static final RegistryObject<SoundEvent> HOGSHEAD_SQUEAL = sound("entity.hogshead.squeal");
    public static final RegistryObject<SoundEvent> HOGSHEAD_STEP = sound("entity.hogshead.step");
    public static final RegistryObject<SoundEvent> BREACH_AWAKEN = sound("entity.hollow_breach.awaken");
    public static final RegistryObject<SoundEvent> BREACH_CLOSE = sound("entity.hollow_breach.close");
    public static final RegistryObject<SoundEvent> BREACH_HUM = sound("entity.hollow_breach.hum");
    public static final RegistryObject<SoundEvent> BREACH_OPEN = sound("entity.hollow_breach.open");
    public static final RegistryObject<SoundEvent> BREACH_PASS = sound("entity.hollow_breach.pass");
    /**
     * RIFT_SNAP is a hollow_breach sound, not a hollow_rift one, even though a separate
     * HOLLOW_RIFT entity type is registered.
     */
    public static final RegistryObject<SoundEvent> RIFT_SNAP = sound("entity.hollow_breach.rift_snap");
    public static final RegistryObject<SoundEvent> NEIGHBOR_BEHIND = sound("entity.hollow_neighbor.behind");
    public static final RegistryObject<SoundEvent> NEIGHBOR_NECK = sound("entity.hollow_neighbor.neck");
    public static final RegistryObject<SoundEvent> NEIGHBOR_SHOVE = sound("entity.hollow_neighbor.shove");
    public static final RegistryObject<SoundEvent> HOLLOWED_AMBIENT = sound("entity.hollowed.ambient");
    public static final RegistryObject<SoundEvent> HOLLOWED_CLAW = sound("entity.hollowed.claw");
    public static final RegistryObject<SoundEvent> HOLLOWED_DEATH = sound("entity.hollowed.death");
    public static final RegistryObject<SoundEvent> HOLLOWED_HURT = sound("entity.hollowed.hurt");
    public static final RegistryObject<SoundEvent> HOLLOWED_SHRIEK = sound("entity.hollowed.shriek");
    public static final RegistryObject<SoundEvent> HOLLOWED_TURN = sound("entity.hollowed.turn");
    public static final RegistryObject<SoundEvent> HOOKMAN_AMBIENT = sound("entity.hookman.ambient");
    public static final RegistryObject<SoundEvent> HOOKMAN_ATTACK = sound("entity.hookman.attack");
    public static final RegistryObject<SoundEvent> HOOKMAN_DEATH = sound("entity.hookman.death");
    public static final RegistryObject<SoundEvent> HOOKMAN_HURT = sound("entity.hookman.hurt");
    public static final RegistryObject<SoundEvent> HOOKMAN_STEP = sound("entity.hookman.step");
    public static final RegistryObject<SoundEvent> HOOKMAN_THROW = sound("entity.hookman.throw");
    public static final RegistryObject<SoundEvent> HOOKMAN_YANK = sound("entity.hookman.yank");
    public static final RegistryObject<SoundEvent> INFECTED_AMBIENT = sound("entity.infected.ambient");
    public static final RegistryObject<SoundEvent> INFECTED_BITE = sound("entity.infected.bite");
    /**
     * BULLET_HIT is entity.infected.bullet_hit and INFECTED_ROUND_HIT is
     * entity.infected.round_hit; they are two separate events.
     */
    public static final RegistryObject<SoundEvent> BULLET_HIT = sound("entity.infected.bullet_hit");
    public static final RegistryObject<SoundEvent> INFECTED_DEATH = sound("entity.infected.death");
    public static final RegistryObject<SoundEvent> INFECTED_GRAB = sound("entity.infected.grab");
    public static final RegistryObject<SoundEvent> INFECTED_HURT = sound("entity.infected.hurt");
    public static final RegistryObject<SoundEvent> INFECTED_RISE = sound("entity.infected.rise");
    public static final RegistryObject<SoundEvent> INFECTED_ROUND_HIT = sound("entity.infected.round_hit");
    public static final RegistryObject<SoundEvent> INFECTED_SCREAM = sound("entity.infected.scream");
    public static final RegistryObject<SoundEvent> INFECTED_STEP = sound("entity.infected.step");
    public static final RegistryObject<SoundEvent> BREACHER_AMBIENT = sound("entity.infected_breacher.ambient");
    /**
     * The SF_ prefix names weapon sounds across several infected types: pump, shield hit, shield
     * break and shotgun are infected_breacher sounds, SF_SMG_SHOT is infected_operator,
     * SF_RIFLE_SHOT infected_sniper and SF_CARBINE_SHOT infected_squad_leader.
     */
    public static final RegistryObject<SoundEvent> SF_PUMP = sound("entity.infected_breacher.pump");
    public static final RegistryObject<SoundEvent> SF_SHIELD_BREAK = sound("entity.infected_breacher.shield_break");
    public static final RegistryObject<SoundEvent> SF_SHIELD_HIT = sound("entity.infected_breacher.shield_hit");
    public static final RegistryObject<SoundEvent> SF_SHOTGUN = sound("entity.infected_breacher.shotgun");
    public static final RegistryObject<SoundEvent> CD_WARDEN_AMBIENT = sound("entity.infected_cd_warden.ambient");
    public static final RegistryObject<SoundEvent> CD_WARDEN_WHISTLE = sound("entity.infected_cd_warden.whistle");
    public static final RegistryObject<SoundEvent> FIREFIGHTER_AMBIENT = sound("entity.infected_firefighter.ambient");
    public static final RegistryObject<SoundEvent> FIRE_AXE_DRAG = sound("entity.infected_firefighter.fire_axe_drag");
    public static final RegistryObject<SoundEvent> FIRE_AXE_HIT = sound("entity.infected_firefighter.fire_axe_hit");
    public static final RegistryObject<SoundEvent> FIRE_AXE_SWING = sound("entity.infected_firefighter.fire_axe_swing");
    public static final RegistryObject<SoundEvent> TANK_BLAST = sound("entity.infected_firefighter.tank_blast");
    public static final RegistryObject<SoundEvent> TANK_HISS = sound("entity.infected_firefighter.tank_hiss");
    public static final RegistryObject<SoundEvent> HAZMAT_AMBIENT = sound("entity.infected_hazmat.ambient");
    public static final RegistryObject<SoundEvent> HAZMAT_FLAME = sound("entity.infected_hazmat.flame");
    public static final RegistryObject<SoundEvent> HAZMAT_IGNITE = sound("entity.infected_hazmat.ignite");
    public static final RegistryObject<SoundEvent> HEAVY_AMBIENT = sound("entity.infected_heavy.ambient");
    public static final RegistryObject<SoundEvent> HEAVY_CLEAVER_SLAM = sound("entity.infected_heavy.cleaver_slam");
    public static final RegistryObject<SoundEvent> HEAVY_CLEAVER_SWEEP = sound("entity.infected_heavy.cleaver_sweep");
    public static final RegistryObject<SoundEvent> HEAVY_CLEAVER_SWING = sound("entity.infected_heavy.cleaver_swing");
    public static final RegistryObject<SoundEvent> HEAVY_STEP = sound("entity.infected_heavy.step");
    /**
     * RADIO_CALL belongs to infected_officer, while POLICE_RADIO and SOLDIER_RADIO below belong to
     * infected_police and infected_soldier.
     */
    public static final RegistryObject<SoundEvent> RADIO_CALL = sound("entity.infected_officer.radio_call");
    public static final RegistryObject<SoundEvent> OPERATOR_AMBIENT = sound("entity.infected_operator.ambient");
    /**
     * SF_SMG_SHOT registers as entity.infected_operator.shot, so the string holds no smg.
     */
    public static final RegistryObject<SoundEvent> SF_SMG_SHOT = sound("entity.infected_operator.shot");
    public static final RegistryObject<SoundEvent> OPERATOR_SLIDE = sound("entity.infected_operator.slide");
    public static final RegistryObject<SoundEvent> PARAMEDIC_AMBIENT = sound("entity.infected_paramedic.ambient");
    public static final RegistryObject<SoundEvent> DEFIB_CHARGE = sound("entity.infected_paramedic.defib_charge");
    public static final RegistryObject<SoundEvent> DEFIB_THUMP = sound("entity.infected_paramedic.defib_thump");
    public static final RegistryObject<SoundEvent> PHARMACIST_AMBIENT = sound("entity.infected_pharmacist.ambient");
    public static final RegistryObject<SoundEvent> POLICE_RADIO = sound("entity.infected_police.radio");
    /**
     * PISTOL_SHOT registers as entity.infected_police.shot, so the string holds no pistol.
     */
    public static final RegistryObject<SoundEvent> PISTOL_SHOT = sound("entity.infected_police.shot");
    public static final RegistryObject<SoundEvent> RESEARCHER_AMBIENT = sound("entity.infected_researcher.ambient");
    public static final RegistryObject<SoundEvent> RESEARCHER_SKITTER = sound("entity.infected_researcher.skitter");
    public static final RegistryObject<SoundEvent> RESEARCHER_STAB = sound("entity.infected_researcher.stab");
    public static final RegistryObject<SoundEvent> RESIDENT_AMBIENT = sound("entity.infected_resident.ambient");
    /**
     * LOCKER_BURST is an infected_resident sound; LOCKER_OPEN, in the event group, is a different
     * entry.
     */
    public static final RegistryObject<SoundEvent> LOCKER_BURST = sound("entity.infected_resident.locker_burst");
    public static final RegistryObject<SoundEvent> RESIDENT_SHRIEK = sound("entity.infected_resident.shriek");
    public static final RegistryObject<SoundEvent> RESIDENT_SOB = sound("entity.infected_resident.sob");
    public static final RegistryObject<SoundEvent> INFECTED_SELF_AMBIENT = sound("entity.infected_self.ambient");
    public static final RegistryObject<SoundEvent> INFECTED_SELF_DEATH = sound("entity.infected_self.death");
    public static final RegistryObject<SoundEvent> INFECTED_SELF_HURT = sound("entity.infected_self.hurt");
    public static final RegistryObject<SoundEvent> INFECTED_SELF_RISE = sound("entity.infected_self.rise");
    public static final RegistryObject<SoundEvent> SNIPER_AMBIENT = sound("entity.infected_sniper.ambient");
    public static final RegistryObject<SoundEvent> SNIPER_LOCK = sound("entity.infected_sniper.lock");
    public static final RegistryObject<SoundEvent> SF_RIFLE_SHOT = sound("entity.infected_sniper.shot");
    public static final RegistryObject<SoundEvent> MACHETE_CHOP = sound("entity.infected_soldier.machete_chop");
    public static final RegistryObject<SoundEvent> MACHETE_SWING = sound("entity.infected_soldier.machete_swing");
    public static final RegistryObject<SoundEvent> SOLDIER_RADIO = sound("entity.infected_soldier.radio");
    public static final RegistryObject<SoundEvent> SPITTER_AMBIENT = sound("entity.infected_spitter.ambient");
    public static final RegistryObject<SoundEvent> SPITTER_SPIT = sound("entity.infected_spitter.spit");
    public static final RegistryObject<SoundEvent> SPITTER_SWELL = sound("entity.infected_spitter.swell");
    public static final RegistryObject<SoundEvent> SQUAD_LEADER_AMBIENT = sound("entity.infected_squad_leader.ambient");
    public static final RegistryObject<SoundEvent> SF_CARBINE_SHOT = sound("entity.infected_squad_leader.shot");
    public static final RegistryObject<SoundEvent> SQUAD_SIGNAL = sound("entity.infected_squad_leader.signal");
    public static final RegistryObject<SoundEvent> SQUAD_LEADER_TURN = sound("entity.infected_squad_leader.turn");
    public static final RegistryObject<SoundEvent> SQUAD_WHISTLE = sound("entity.infected_squad_leader.whistle");
    /**
     * NAILGUN_SHOT and the SLEDGE_ fields are infected_worker sounds; WORKER_DRILL for the same
     * entity is registered much later with the other infected sounds.
     */
    public static final RegistryObject<SoundEvent> NAILGUN_SHOT = sound("entity.infected_worker.nailgun_shot");
    public static final RegistryObject<SoundEvent> SLEDGE_SLAM = sound("entity.infected_worker.sledge_slam");
    public static final RegistryObject<SoundEvent> SLEDGE_SWING = sound("entity.infected_worker.sledge_swing");
    public static final RegistryObject<SoundEvent> INTERRED_AMBIENT = sound("entity.interred.ambient");
    public static final RegistryObject<SoundEvent> INTERRED_COLLAPSE = sound("entity.interred.collapse");
    public static final RegistryObject<SoundEvent> INTERRED_DEATH = sound("entity.interred.death");
    public static final RegistryObject<SoundEvent> INTERRED_GROAN = sound("entity.interred.groan");
    public static final RegistryObject<SoundEvent> INTERRED_HURT = sound("entity.interred.hurt");
    public static final RegistryObject<SoundEvent> INTERRED_STEP = sound("entity.interred.step");
    public static final RegistryObject<SoundEvent> JERSEY_DEVIL_AMBIENT = sound("entity.jersey_devil.ambient");
    public static final RegistryObject<SoundEvent> JERSEY_DEVIL_ATTACK = sound("entity.jersey_devil.attack");
    public static final RegistryObject<SoundEvent> JERSEY_DEVIL_DEATH = sound("entity.jersey_devil.death");
    public static final RegistryObject<SoundEvent> JERSEY_DEVIL_FIRE = sound("entity.jersey_devil.fire");
    public static final RegistryObject<SoundEvent> JERSEY_DEVIL_FLAP = sound("entity.jersey_devil.flap");
    public static final RegistryObject<SoundEvent> JERSEY_DEVIL_HURT = sound("entity.jersey_devil.hurt");
    public static final RegistryObject<SoundEvent> JERSEY_DEVIL_SCREAM = sound("entity.jersey_devil.scream");
    public static final RegistryObject<SoundEvent> JERSEY_DEVIL_STEP = sound("entity.jersey_devil.step");
    /**
     * The CORPSE_ sounds use entity.lab_corpse, the path the LabCorpse entity type registers
     * under.
     */
    public static final RegistryObject<SoundEvent> CORPSE_BURN = sound("entity.lab_corpse.burn");
    public static final RegistryObject<SoundEvent> CORPSE_DRAG = sound("entity.lab_corpse.drag");
    public static final RegistryObject<SoundEvent> LAMB_GNAW = sound("entity.little_lamb.gnaw");
    public static final RegistryObject<SoundEvent> LAMB_SHRIEK = sound("entity.little_lamb.shriek");
    public static final RegistryObject<SoundEvent> MOTHER_CRADLE = sound("entity.lullaby_mother.cradle");
    public static final RegistryObject<SoundEvent> MOTHER_FLURRY = sound("entity.lullaby_mother.flurry");
    public static final RegistryObject<SoundEvent> MOTHMAN_AMBIENT = sound("entity.mothman.ambient");
    public static final RegistryObject<SoundEvent> MOTHMAN_ATTACK = sound("entity.mothman.attack");
    public static final RegistryObject<SoundEvent> MOTHMAN_DEATH = sound("entity.mothman.death");
    public static final RegistryObject<SoundEvent> MOTHMAN_DUST = sound("entity.mothman.dust");
    public static final RegistryObject<SoundEvent> MOTHMAN_FLAP = sound("entity.mothman.flap");
    public static final RegistryObject<SoundEvent> MOTHMAN_HURT = sound("entity.mothman.hurt");
    public static final RegistryObject<SoundEvent> MOTHMAN_SCREECH = sound("entity.mothman.screech");
    public static final RegistryObject<SoundEvent> MOURNER_AMBIENT = sound("entity.mourner.ambient");
    public static final RegistryObject<SoundEvent> MOURNER_CLUTCH = sound("entity.mourner.clutch");
    public static final RegistryObject<SoundEvent> MOURNER_COLLAPSE = sound("entity.mourner.collapse");
    public static final RegistryObject<SoundEvent> MOURNER_DEATH = sound("entity.mourner.death");
    public static final RegistryObject<SoundEvent> MOURNER_HURT = sound("entity.mourner.hurt");
    /**
     * PILGRIM_CHANT sits under entity.mourner; PILGRIM_FADE, under event., is a separate entry.
     */
    public static final RegistryObject<SoundEvent> PILGRIM_CHANT = sound("entity.mourner.pilgrim_chant");
    public static final RegistryObject<SoundEvent> MOURNER_PRAY = sound("entity.mourner.pray");
    public static final RegistryObject<SoundEvent> MOURNER_RISE = sound("entity.mourner.rise");
    public static final RegistryObject<SoundEvent> ORBITAL_FAR = sound("entity.orbital_beam.far");
    public static final RegistryObject<SoundEvent> ORBITAL_FIRE = sound("entity.orbital_beam.fire");
    public static final RegistryObject<SoundEvent> ORBITAL_IMPACT = sound("entity.orbital_beam.impact");
    public static final RegistryObject<SoundEvent> ORBITAL_LOCK = sound("entity.orbital_beam.lock");
    /**
     * SKY_BEAM is entity.orbital_beam.sky_beam; the many OMNI_ event sounds further down are
     * separate entries.
     */
    public static final RegistryObject<SoundEvent> SKY_BEAM = sound("entity.orbital_beam.sky_beam");
    public static final RegistryObject<SoundEvent> PARASITE_AMBIENT = sound("entity.parasite.ambient");
    public static final RegistryObject<SoundEvent> PARASITE_BITE = sound("entity.parasite.bite");
    /**
     * BROOD_SQUIRM is registered under entity.parasite, not under broodmother.
     */
    public static final RegistryObject<SoundEvent> BROOD_SQUIRM = sound("entity.parasite.brood_squirm");
    public static final RegistryObject<SoundEvent> PARASITE_BURROW = sound("entity.parasite.burrow");
    public static final RegistryObject<SoundEvent> PARASITE_DEATH = sound("entity.parasite.death");
    public static final RegistryObject<SoundEvent> PARASITE_HURT = sound("entity.parasite.hurt");
    public static final RegistryObject<SoundEvent> PARASITE_LATCH = sound("entity.parasite.latch");
    public static final RegistryObject<SoundEvent> PARASITE_LEAP = sound("entity.parasite.leap");
    public static final RegistryObject<SoundEvent> PARASITE_SCREECH = sound("entity.parasite.screech");
    public static final RegistryObject<SoundEvent> PARASITE_SKITTER = sound("entity.parasite.skitter");
    public static final RegistryObject<SoundEvent> HOST_AMBIENT = sound("entity.parasite_host.ambient");
    public static final RegistryObject<SoundEvent> HOST_BURST = sound("entity.parasite_host.burst");
    public static final RegistryObject<SoundEvent> HOST_CONVULSE = sound("entity.parasite_host.convulse");
    public static final RegistryObject<SoundEvent> HOST_DEATH = sound("entity.parasite_host.death");
    public static final RegistryObject<SoundEvent> HOST_HURT = sound("entity.parasite_host.hurt");
    public static final RegistryObject<SoundEvent> HOST_STATIC = sound("entity.parasite_host.static");
    /**
     * The two entity.player sounds have no matching entity type in this class; the path only
     * groups them.
     */
    public static final RegistryObject<SoundEvent> PLAYER_BLOOD_COUGH = sound("entity.player.blood_cough");
    public static final RegistryObject<SoundEvent> PLAYER_WOUND_DEEPENS = sound("entity.player.wound_deepens");
    public static final RegistryObject<SoundEvent> PORCELAIN_AMBIENT = sound("entity.porcelain_man.ambient");
    public static final RegistryObject<SoundEvent> PORCELAIN_ATTACK = sound("entity.porcelain_man.attack");
    public static final RegistryObject<SoundEvent> PORCELAIN_CHIME = sound("entity.porcelain_man.chime");
    public static final RegistryObject<SoundEvent> PORCELAIN_GLANCE = sound("entity.porcelain_man.glance");
    public static final RegistryObject<SoundEvent> PORCELAIN_HURT = sound("entity.porcelain_man.hurt");
    public static final RegistryObject<SoundEvent> PORCELAIN_SHATTER = sound("entity.porcelain_man.shatter");
    public static final RegistryObject<SoundEvent> PORCELAIN_STEP = sound("entity.porcelain_man.step");
    public static final RegistryObject<SoundEvent> ROOTLING_AMBIENT = sound("entity.rootling.ambient");
    public static final RegistryObject<SoundEvent> ROOTLING_ATTACK = sound("entity.rootling.attack");
    public static final RegistryObject<SoundEvent> ROOTLING_BURROW = sound("entity.rootling.burrow");
    public static final RegistryObject<SoundEvent> ROOTLING_DEATH = sound("entity.rootling.death");
    public static final RegistryObject<SoundEvent> ROOTLING_HURT = sound("entity.rootling.hurt");
    public static final RegistryObject<SoundEvent> ROOTLING_STEP = sound("entity.rootling.step");
    public static final RegistryObject<SoundEvent> MISSILE_ARM = sound("entity.rosemont_missile.arm");
    public static final RegistryObject<SoundEvent> MISSILE_ARMED = sound("entity.rosemont_missile.armed");
    /**
     * BLOOM_GRAB is registered under entity.rosemont_missile despite its name.
     */
    public static final RegistryObject<SoundEvent> BLOOM_GRAB = sound("entity.rosemont_missile.bloom_grab");
    public static final RegistryObject<SoundEvent> MISSILE_BOOM = sound("entity.rosemont_missile.boom");
    public static final RegistryObject<SoundEvent> MISSILE_ENGINE = sound("entity.rosemont_missile.engine");
    public static final RegistryObject<SoundEvent> MISSILE_FLYBY = sound("entity.rosemont_missile.flyby");
    public static final RegistryObject<SoundEvent> MISSILE_IGNITE = sound("entity.rosemont_missile.ignite");
    public static final RegistryObject<SoundEvent> MISSILE_UNFOLD = sound("entity.rosemont_missile.unfold");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_AMBIENT = sound("entity.shelter_warden.ambient");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_BITE = sound("entity.shelter_warden.bite");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_CHARGE = sound("entity.shelter_warden.charge");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_DEATH = sound("entity.shelter_warden.death");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_EMERGE = sound("entity.shelter_warden.emerge");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_HURT = sound("entity.shelter_warden.hurt");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_ROAR = sound("entity.shelter_warden.roar");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_SLAM = sound("entity.shelter_warden.slam");
    public static final RegistryObject<SoundEvent> SHELTER_WARDEN_STEP = sound("entity.shelter_warden.step");
    public static final RegistryObject<SoundEvent> SPECIMEN_TENDRIL_RISE = sound("entity.specimen_tendril.rise");
    public static final RegistryObject<SoundEvent> SPECIMEN_TENDRIL_SWEEP = sound("entity.specimen_tendril.sweep");
    public static final RegistryObject<SoundEvent> SPECIMEN_ABSORB = sound("entity.specimen_zero.absorb");
    public static final RegistryObject<SoundEvent> SPECIMEN_AMBIENT = sound("entity.specimen_zero.ambient");
    public static final RegistryObject<SoundEvent> SPECIMEN_DEATH = sound("entity.specimen_zero.death");
    public static final RegistryObject<SoundEvent> SPECIMEN_DROP = sound("entity.specimen_zero.drop");
    public static final RegistryObject<SoundEvent> SPECIMEN_GEYSER = sound("entity.specimen_zero.geyser");
    public static final RegistryObject<SoundEvent> SPECIMEN_HURT = sound("entity.specimen_zero.hurt");
    public static final RegistryObject<SoundEvent> SPECIMEN_SKITTER = sound("entity.specimen_zero.skitter");
    public static final RegistryObject<SoundEvent> SPECIMEN_SLAM = sound("entity.specimen_zero.slam");
    public static final RegistryObject<SoundEvent> SPECIMEN_SURGE = sound("entity.specimen_zero.surge");
    public static final RegistryObject<SoundEvent> SPECIMEN_SWIPE = sound("entity.specimen_zero.swipe");
    public static final RegistryObject<SoundEvent> SPECIMEN_TEAR = sound("entity.specimen_zero.tear");
    public static final RegistryObject<SoundEvent> SPECIMEN_WAKE = sound("entity.specimen_zero.wake");
    public static final RegistryObject<SoundEvent> SPINE_RUNNER_AMBIENT = sound("entity.spine_runner.ambient");
    public static final RegistryObject<SoundEvent> SPINE_RUNNER_DEATH = sound("entity.spine_runner.death");
    public static final RegistryObject<SoundEvent> SPINE_RUNNER_HURT = sound("entity.spine_runner.hurt");
    public static final RegistryObject<SoundEvent> SPINE_RUNNER_LEAP = sound("entity.spine_runner.leap");
    public static final RegistryObject<SoundEvent> SPINE_RUNNER_SKITTER = sound("entity.spine_runner.skitter");
    public static final RegistryObject<SoundEvent> SPINE_RUNNER_TAIL = sound("entity.spine_runner.tail");
    public static final RegistryObject<SoundEvent> SPORE_POD_BEAT = sound("entity.spore_pod.beat");
    public static final RegistryObject<SoundEvent> SPORE_POD_BURST = sound("entity.spore_pod.burst");
    public static final RegistryObject<SoundEvent> SPORE_POD_LAND = sound("entity.spore_pod.land");
    public static final RegistryObject<SoundEvent> HOUND_AMBIENT = sound("entity.static_hound.ambient");
    public static final RegistryObject<SoundEvent> HOUND_BITE = sound("entity.static_hound.bite");
    public static final RegistryObject<SoundEvent> HOUND_DEATH = sound("entity.static_hound.death");
    public static final RegistryObject<SoundEvent> HOUND_HOWL = sound("entity.static_hound.howl");
    public static final RegistryObject<SoundEvent> HOUND_HURT = sound("entity.static_hound.hurt");
    public static final RegistryObject<SoundEvent> HOUND_LUNGE = sound("entity.static_hound.lunge");
    public static final RegistryObject<SoundEvent> HOUND_STEP = sound("entity.static_hound.step");
    public static final RegistryObject<SoundEvent> HOUND_WHIMPER = sound("entity.static_hound.whimper");
    public static final RegistryObject<SoundEvent> STITCHJAW_BURST = sound("entity.stitchjaw.burst");
    public static final RegistryObject<SoundEvent> STITCHJAW_ROLL = sound("entity.stitchjaw.roll");
    public static final RegistryObject<SoundEvent> CONGREGATION_CHOIR = sound("entity.the_congregation.choir");
    public static final RegistryObject<SoundEvent> CONGREGATION_CRASH = sound("entity.the_congregation.crash");
    public static final RegistryObject<SoundEvent> CONGREGATION_DEATH = sound("entity.the_congregation.death");
    public static final RegistryObject<SoundEvent> CONGREGATION_DRIVER = sound("entity.the_congregation.driver");
    public static final RegistryObject<SoundEvent> CONGREGATION_HANDS = sound("entity.the_congregation.hands");
    public static final RegistryObject<SoundEvent> CONGREGATION_HORN = sound("entity.the_congregation.horn");
    public static final RegistryObject<SoundEvent> CONGREGATION_HURT = sound("entity.the_congregation.hurt");
    public static final RegistryObject<SoundEvent> CONGREGATION_IDLE = sound("entity.the_congregation.idle");
    public static final RegistryObject<SoundEvent> CONGREGATION_MAUL = sound("entity.the_congregation.maul");
    public static final RegistryObject<SoundEvent> CONGREGATION_RAM = sound("entity.the_congregation.ram");
    public static final RegistryObject<SoundEvent> CONGREGATION_SKID = sound("entity.the_congregation.skid");
    public static final RegistryObject<SoundEvent> CONGREGATION_SLEEP = sound("entity.the_congregation.sleep");
    public static final RegistryObject<SoundEvent> CONGREGATION_STEP = sound("entity.the_congregation.step");
    public static final RegistryObject<SoundEvent> CONGREGATION_STIR = sound("entity.the_congregation.stir");
    public static final RegistryObject<SoundEvent> CONGREGATION_WAKE = sound("entity.the_congregation.wake");
    public static final RegistryObject<SoundEvent> GARDENER_AMBIENT = sound("entity.the_gardener.ambient");
    public static final RegistryObject<SoundEvent> GARDENER_CALL = sound("entity.the_gardener.call");
    public static final RegistryObject<SoundEvent> GARDENER_DEATH = sound("entity.the_gardener.death");
    public static final RegistryObject<SoundEvent> GARDENER_HURT = sound("entity.the_gardener.hurt");
    public static final RegistryObject<SoundEvent> GARDENER_IMPALE = sound("entity.the_gardener.impale");
    public static final RegistryObject<SoundEvent> GARDENER_LASH = sound("entity.the_gardener.lash");
    public static final RegistryObject<SoundEvent> GARDENER_POLLEN = sound("entity.the_gardener.pollen");
    public static final RegistryObject<SoundEvent> GARDENER_ROOTS = sound("entity.the_gardener.roots");
    public static final RegistryObject<SoundEvent> GARDENER_SHEARS_OPEN = sound("entity.the_gardener.shears_open");
    public static final RegistryObject<SoundEvent> GARDENER_SNIP = sound("entity.the_gardener.snip");
    public static final RegistryObject<SoundEvent> GARDENER_SOW = sound("entity.the_gardener.sow");
    public static final RegistryObject<SoundEvent> GARDENER_SPROUT = sound("entity.the_gardener.sprout");
    public static final RegistryObject<SoundEvent> GARDENER_STEP = sound("entity.the_gardener.step");
    public static final RegistryObject<SoundEvent> GARDENER_SWEEP = sound("entity.the_gardener.sweep");
    public static final RegistryObject<SoundEvent> GARDENER_TEND = sound("entity.the_gardener.tend");
    public static final RegistryObject<SoundEvent> GARDENER_THRUST = sound("entity.the_gardener.thrust");
    public static final RegistryObject<SoundEvent> GARDENER_WAKE = sound("entity.the_gardener.wake");
    public static final RegistryObject<SoundEvent> GARDENER_WHIRL = sound("entity.the_gardener.whirl");
    public static final RegistryObject<SoundEvent> HYMNAL_PAGES = sound("entity.the_hymnal.pages");
    public static final RegistryObject<SoundEvent> HYMNAL_RAPTURE = sound("entity.the_hymnal.rapture");
    public static final RegistryObject<SoundEvent> MENDED_AMBIENT = sound("entity.the_mended.ambient");
    public static final RegistryObject<SoundEvent> MENDED_ATTACK = sound("entity.the_mended.attack");
    public static final RegistryObject<SoundEvent> MENDED_CHAIN = sound("entity.the_mended.chain");
    public static final RegistryObject<SoundEvent> MENDED_DEATH = sound("entity.the_mended.death");
    /**
     * MENDED_DEATH and MENDED_DIES are two separate events, entity.the_mended.death and
     * entity.the_mended.dies.
     */
    public static final RegistryObject<SoundEvent> MENDED_DIES = sound("entity.the_mended.dies");
    public static final RegistryObject<SoundEvent> MENDED_FORGE = sound("entity.the_mended.forge");
    public static final RegistryObject<SoundEvent> MENDED_HAMMER = sound("entity.the_mended.hammer");
    public static final RegistryObject<SoundEvent> MENDED_HURT = sound("entity.the_mended.hurt");
    public static final RegistryObject<SoundEvent> MENDED_JAM = sound("entity.the_mended.jam");
    public static final RegistryObject<SoundEvent> MENDED_ROAR = sound("entity.the_mended.roar");
    public static final RegistryObject<SoundEvent> MENDED_ROT = sound("entity.the_mended.rot");
    public static final RegistryObject<SoundEvent> MENDED_SLAM = sound("entity.the_mended.slam");
    public static final RegistryObject<SoundEvent> MENDED_STEP = sound("entity.the_mended.step");
    public static final RegistryObject<SoundEvent> MENDED_TEAR = sound("entity.the_mended.tear");
    public static final RegistryObject<SoundEvent> UNDER_ERUPT = sound("entity.the_underneath.erupt");
    public static final RegistryObject<SoundEvent> UNDER_GRASP = sound("entity.the_underneath.grasp");
    public static final RegistryObject<SoundEvent> UNDER_RUMBLE = sound("entity.the_underneath.rumble");
    public static final RegistryObject<SoundEvent> WATCHER_BEAM_CHARGE = sound("entity.the_watcher.beam_charge");
    public static final RegistryObject<SoundEvent> WATCHER_BEAM_FIRE = sound("entity.the_watcher.beam_fire");
    /**
     * The MEDICINE_ sounds use entity.thrown_medicine, the path of the ThrownMedicine entity type.
     */
    public static final RegistryObject<SoundEvent> MEDICINE_SHATTER = sound("entity.thrown_medicine.shatter");
    public static final RegistryObject<SoundEvent> MEDICINE_THROW = sound("entity.thrown_medicine.throw");
    public static final RegistryObject<SoundEvent> VOID_HAND_GRIP = sound("entity.void_hand.grip");
    public static final RegistryObject<SoundEvent> VOID_HAND_LIFT = sound("entity.void_hand.lift");
    public static final RegistryObject<SoundEvent> VOID_HAND_OPEN = sound("entity.void_hand.open");
    public static final RegistryObject<SoundEvent> VOID_HAND_RISE = sound("entity.void_hand.rise");
    public static final RegistryObject<SoundEvent> VOID_HAND_SINK = sound("entity.void_hand.sink");
    public static final RegistryObject<SoundEvent> LAMPREY_AMBIENT = sound("entity.void_lamprey.ambient");
    public static final RegistryObject<SoundEvent> LAMPREY_BITE = sound("entity.void_lamprey.bite");
    public static final RegistryObject<SoundEvent> LAMPREY_DEATH = sound("entity.void_lamprey.death");
    public static final RegistryObject<SoundEvent> LAMPREY_HURT = sound("entity.void_lamprey.hurt");
    public static final RegistryObject<SoundEvent> LAMPREY_LUNGE = sound("entity.void_lamprey.lunge");
    public static final RegistryObject<SoundEvent> LAMPREY_RASP = sound("entity.void_lamprey.rasp");
    public static final RegistryObject<SoundEvent> LAMPREY_SURFACE = sound("entity.void_lamprey.surface");
    public static final RegistryObject<SoundEvent> LAMPREY_SWIM = sound("entity.void_lamprey.swim");
    public static final RegistryObject<SoundEvent> WALL_ARM_BURST = sound("entity.wall_arm.burst");
    /**
     * WALL_CRACK drops ARM from its field name but is still entity.wall_arm.crack.
     */
    public static final RegistryObject<SoundEvent> WALL_CRACK = sound("entity.wall_arm.crack");
    public static final RegistryObject<SoundEvent> WALL_ARM_GRAB = sound("entity.wall_arm.grab");
    public static final RegistryObject<SoundEvent> SHEPHERD_QUAKE = sound("entity.weeping_shepherd.quake");
    public static final RegistryObject<SoundEvent> SHEPHERD_TOLL = sound("entity.weeping_shepherd.toll");

    // --- Item, armour and weapon sounds ---
    public static final RegistryObject<SoundEvent> SCYTHE_REAP = sound("item.antler_scythe.reap");
    /**
     * Item sounds are grouped by item id; antler_scythe, sinew_cleaver, static_blade and
     * saints_requiem here are the same ids the weapon helper registers those weapons under.
     */
    public static final RegistryObject<SoundEvent> SCYTHE_SWING = sound("item.antler_scythe.swing");
    /**
     * These item.armor paths are not equip sounds; the equip sounds use the item.armor.equip_
     * prefix.
     */
    public static final RegistryObject<SoundEvent> BRAXTON_MIST = sound("item.armor.braxton_mist");
    public static final RegistryObject<SoundEvent> BUTCHER_FEED = sound("item.armor.butcher_feed");
    public static final RegistryObject<SoundEvent> CROWN_KINDLE = sound("item.armor.crown_kindle");
    public static final RegistryObject<SoundEvent> GARDENERS_WARD = sound("item.armor.gardeners_ward");
    public static final RegistryObject<SoundEvent> GRACE_CALM = sound("item.armor.grace_calm");
    public static final RegistryObject<SoundEvent> MOTHWING_GLIDE = sound("item.armor.mothwing_glide");
    public static final RegistryObject<SoundEvent> BELLWETHER_BELL_RING = sound("item.bellwether_bell.ring");
    public static final RegistryObject<SoundEvent> BLOOMSHEARS_LATTICE = sound("item.bloomshears.lattice");
    public static final RegistryObject<SoundEvent> BROOD_HEART_USE = sound("item.brood_heart.use");
    /**
     * The WEAPON_GLAIVE_ fields use item.devil_glaive, the id of DEVIL_GLAIVE.
     */
    public static final RegistryObject<SoundEvent> WEAPON_GLAIVE_BURN = sound("item.devil_glaive.burn");
    public static final RegistryObject<SoundEvent> WEAPON_GLAIVE_LAND = sound("item.devil_glaive.land");
    public static final RegistryObject<SoundEvent> WEAPON_GLAIVE_LEAP = sound("item.devil_glaive.leap");
    public static final RegistryObject<SoundEvent> WEAPON_GLAIVE_SWING = sound("item.devil_glaive.swing");
    public static final RegistryObject<SoundEvent> WEAPON_FIRE_AXE_HIT = sound("item.fire_axe.hit");
    public static final RegistryObject<SoundEvent> WEAPON_FIRE_AXE_SPLIT = sound("item.fire_axe.split");
    public static final RegistryObject<SoundEvent> WEAPON_FIRE_AXE_SWING = sound("item.fire_axe.swing");
    public static final RegistryObject<SoundEvent> FLASHBANG_PIN = sound("item.flashbang.pin");
    public static final RegistryObject<SoundEvent> FLASHBANG_THROW = sound("item.flashbang.throw");
    public static final RegistryObject<SoundEvent> ASH_BOMB_BURST = sound("item.flower_ash_bomb.burst");
    public static final RegistryObject<SoundEvent> SHEARS_PRUNE = sound("item.gardeners_shears.prune");
    public static final RegistryObject<SoundEvent> SHEARS_SNIP = sound("item.gardeners_shears.snip");
    public static final RegistryObject<SoundEvent> WEAPON_HOOK_LATCH = sound("item.hook_and_chain.latch");
    public static final RegistryObject<SoundEvent> WEAPON_HOOK_REEL = sound("item.hook_and_chain.reel");
    public static final RegistryObject<SoundEvent> WEAPON_HOOK_SWING = sound("item.hook_and_chain.swing");
    public static final RegistryObject<SoundEvent> WEAPON_HOOK_THROW = sound("item.hook_and_chain.throw");
    /**
     * MENDED_MEND is item.mended_heart.mend, the id of the MENDED_HEART item, not an
     * entity.the_mended sound.
     */
    public static final RegistryObject<SoundEvent> MENDED_MEND = sound("item.mended_heart.mend");
    public static final RegistryObject<SoundEvent> OMNI_EQUIP = sound("item.omni_orbital_railgun.equip");
    public static final RegistryObject<SoundEvent> OMNI_HUM = sound("item.omni_orbital_railgun.hum");
    public static final RegistryObject<SoundEvent> OMNI_SCOPE = sound("item.omni_orbital_railgun.scope");
    /**
     * ORBITAL_CORE_HUM is item.orbital_core.hum; CORE_HUM in the event group is event.core_hum, a
     * different entry.
     */
    public static final RegistryObject<SoundEvent> ORBITAL_CORE_HUM = sound("item.orbital_core.hum");
    public static final RegistryObject<SoundEvent> RAILGUN_CHARGE = sound("item.orbital_railgun.charge");
    public static final RegistryObject<SoundEvent> RAILGUN_EMPTY = sound("item.orbital_railgun.empty");
    public static final RegistryObject<SoundEvent> RAILGUN_FIRE = sound("item.orbital_railgun.fire");
    public static final RegistryObject<SoundEvent> RAILGUN_READY = sound("item.orbital_railgun.ready");
    public static final RegistryObject<SoundEvent> WEAPON_NEEDLE_BACKSTAB = sound("item.porcelain_needle.backstab");
    public static final RegistryObject<SoundEvent> WEAPON_NEEDLE_SWING = sound("item.porcelain_needle.swing");
    public static final RegistryObject<SoundEvent> WEAPON_NEEDLE_UNSEEN = sound("item.porcelain_needle.unseen");
    public static final RegistryObject<SoundEvent> RAY_GUN_EQUIP = sound("item.ray_gun.equip");
    public static final RegistryObject<SoundEvent> RAY_GUN_SCOPE = sound("item.ray_gun.scope");
    public static final RegistryObject<SoundEvent> RAY_GUN_STRIKE = sound("item.ray_gun.strike");
    public static final RegistryObject<SoundEvent> WEAPON_CLAWS_POUNCE = sound("item.rending_claws.pounce");
    public static final RegistryObject<SoundEvent> WEAPON_CLAWS_RAKE = sound("item.rending_claws.rake");
    public static final RegistryObject<SoundEvent> WEAPON_CLAWS_SWING = sound("item.rending_claws.swing");
    public static final RegistryObject<SoundEvent> REQUIEM_SWING = sound("item.saints_requiem.swing");
    public static final RegistryObject<SoundEvent> REQUIEM_TOLL = sound("item.saints_requiem.toll");
    public static final RegistryObject<SoundEvent> CLEAVER_HIT = sound("item.sinew_cleaver.hit");
    public static final RegistryObject<SoundEvent> CLEAVER_SWING = sound("item.sinew_cleaver.swing");
    public static final RegistryObject<SoundEvent> STATIC_ARC = sound("item.static_blade.arc");
    public static final RegistryObject<SoundEvent> STATIC_SWING = sound("item.static_blade.swing");
    public static final RegistryObject<SoundEvent> SURGICAL_CUT = sound("item.surgical_kit.cut");
    public static final RegistryObject<SoundEvent> WEAPON_TENDERIZER_HIT = sound("item.tenderizer.hit");
    public static final RegistryObject<SoundEvent> WEAPON_TENDERIZER_SLAM = sound("item.tenderizer.slam");
    public static final RegistryObject<SoundEvent> WEAPON_TENDERIZER_SWING = sound("item.tenderizer.swing");

    // --- Block sounds ---
    public static final RegistryObject<SoundEvent> BLAST_DOOR_MOVE = sound("block.blast_door.move");
    /**
     * Most block sound paths match a block id registered in this class, for example blood_spout,
     * brood_sac, generator and vault_door.
     */
    public static final RegistryObject<SoundEvent> BLAST_DOOR_SLAM = sound("block.blast_door.slam");
    public static final RegistryObject<SoundEvent> BLIGHT_AMBIENT = sound("block.blight.ambient");
    public static final RegistryObject<SoundEvent> BLIGHT_PUSTULE_POP = sound("block.blight_pustule.pop");
    /**
     * FOUNTAIN_DRIP and FOUNTAIN_FLOW are block.blood_spout sounds despite their field names.
     */
    public static final RegistryObject<SoundEvent> FOUNTAIN_DRIP = sound("block.blood_spout.drip");
    public static final RegistryObject<SoundEvent> FOUNTAIN_FLOW = sound("block.blood_spout.flow");
    public static final RegistryObject<SoundEvent> BROOD_SAC_BURST = sound("block.brood_sac.burst");
    public static final RegistryObject<SoundEvent> BROOD_SAC_SWELL = sound("block.brood_sac.swell");
    public static final RegistryObject<SoundEvent> BROOD_SAC_WITHER = sound("block.brood_sac.wither");
    public static final RegistryObject<SoundEvent> CLUTCHVINE_GRAB = sound("block.clutchvine.grab");
    public static final RegistryObject<SoundEvent> CORPSE_BLOOM_FLIES = sound("block.corpse_bloom.flies");
    public static final RegistryObject<SoundEvent> FLESH_PUSTULE_BURST = sound("block.flesh_pustule.burst");
    public static final RegistryObject<SoundEvent> GARDEN_HEART_BEAT = sound("block.garden_heart.beat");
    public static final RegistryObject<SoundEvent> GENERATOR_FUEL = sound("block.generator.fuel");
    public static final RegistryObject<SoundEvent> GENERATOR_RUN = sound("block.generator.run");
    public static final RegistryObject<SoundEvent> GENERATOR_SPINUP = sound("block.generator.spinup");
    public static final RegistryObject<SoundEvent> GENERATOR_START = sound("block.generator.start");
    /**
     * MENDING_HUM is block.mending_altar.hum and POD_HATCH below it is block.parasite_pod.hatch.
     */
    public static final RegistryObject<SoundEvent> MENDING_HUM = sound("block.mending_altar.hum");
    public static final RegistryObject<SoundEvent> POD_HATCH = sound("block.parasite_pod.hatch");
    public static final RegistryObject<SoundEvent> JAR_HEARTBEAT = sound("block.specimen_jar.heartbeat");
    public static final RegistryObject<SoundEvent> JAR_KNOCK = sound("block.specimen_jar.knock");
    public static final RegistryObject<SoundEvent> JAR_SHATTER = sound("block.specimen_jar.shatter");
    public static final RegistryObject<SoundEvent> TAPE_PLAY = sound("block.tape_recorder.play");
    public static final RegistryObject<SoundEvent> VAULT_MOVE = sound("block.vault_door.move");
    public static final RegistryObject<SoundEvent> VAULT_UNLOCK = sound("block.vault_door.unlock");
    public static final RegistryObject<SoundEvent> FERN_BLINK = sound("block.watching_fern.blink");
    public static final RegistryObject<SoundEvent> LILY_WHISPER = sound("block.whispering_lily.whisper");

    // --- Effect sounds ---
    public static final RegistryObject<SoundEvent> FLESH_LAST_BREATH = sound("effect.flesh_infection.last_breath");
    public static final RegistryObject<SoundEvent> FLESH_TURN = sound("effect.flesh_infection.turn");
    /**
     * The five effect.generic sounds carry no effect name in their path, unlike the flesh
     * infection and sapromyiophilous sounds.
     */
    public static final RegistryObject<SoundEvent> EFFECT_BANE = sound("effect.generic.bane");
    public static final RegistryObject<SoundEvent> EFFECT_BOON = sound("effect.generic.boon");
    public static final RegistryObject<SoundEvent> EFFECT_FADE = sound("effect.generic.fade");
    public static final RegistryObject<SoundEvent> EFFECT_HARM = sound("effect.generic.harm");
    public static final RegistryObject<SoundEvent> EFFECT_HEAL = sound("effect.generic.heal");
    public static final RegistryObject<SoundEvent> FLIES_SWARM = sound("effect.sapromyiophilous.flies_swarm");

    // --- Event sounds ---
    public static final RegistryObject<SoundEvent> ALTAR_CANDLE = sound("event.altar_candle");
    /**
     * The event group continues the event. paths begun earlier; this whole run is alphabetical by
     * path.
     */
    public static final RegistryObject<SoundEvent> ALTAR_STAIR = sound("event.altar_stair");
    public static final RegistryObject<SoundEvent> BINDING_BREAK = sound("event.binding_break");
    public static final RegistryObject<SoundEvent> BLOOM_BEAM = sound("event.bloom_beam");
    public static final RegistryObject<SoundEvent> BLOOM_HEARTBEAT_FAST = sound("event.bloom_heartbeat_fast");
    public static final RegistryObject<SoundEvent> BLOOM_ISLAND_TEAR = sound("event.bloom_island_tear");
    public static final RegistryObject<SoundEvent> BLOOM_LAST_ROAR = sound("event.bloom_last_roar");
    public static final RegistryObject<SoundEvent> BLOOM_QUAKE = sound("event.bloom_quake");
    public static final RegistryObject<SoundEvent> BLOOM_RIFT_PASS = sound("event.bloom_rift_pass");
    public static final RegistryObject<SoundEvent> BUD_PUSH = sound("event.bud_push");
    public static final RegistryObject<SoundEvent> BUILD_BUBBLE_DOWN = sound("event.build_bubble_down");
    public static final RegistryObject<SoundEvent> BUILD_BUBBLE_HUM = sound("event.build_bubble_hum");
    public static final RegistryObject<SoundEvent> BUILD_BUBBLE_UP = sound("event.build_bubble_up");
    public static final RegistryObject<SoundEvent> BUILD_FUSE = sound("event.build_fuse");
    public static final RegistryObject<SoundEvent> BUILD_PART_FLY = sound("event.build_part_fly");
    public static final RegistryObject<SoundEvent> BUILD_REPEL = sound("event.build_repel");
    public static final RegistryObject<SoundEvent> BUILD_TELEPORT = sound("event.build_teleport");
    public static final RegistryObject<SoundEvent> CANDLE_SNUFF = sound("event.candle_snuff");
    public static final RegistryObject<SoundEvent> CAR_ALARM = sound("event.car_alarm");
    public static final RegistryObject<SoundEvent> CAR_HIT = sound("event.car_hit");
    public static final RegistryObject<SoundEvent> CATHEDRAL_MIDNIGHT = sound("event.cathedral_midnight");
    public static final RegistryObject<SoundEvent> CONFESSION_SLAM = sound("event.confession_slam");
    public static final RegistryObject<SoundEvent> CONFESSION_WHISPER = sound("event.confession_whisper");
    public static final RegistryObject<SoundEvent> COOLANT_ALARM = sound("event.coolant_alarm");
    /**
     * CORE_HUM is event.core_hum, separate from the item.orbital_core.hum event held in
     * ORBITAL_CORE_HUM.
     */
    public static final RegistryObject<SoundEvent> CORE_HUM = sound("event.core_hum");
    public static final RegistryObject<SoundEvent> CORE_INFUSE = sound("event.core_infuse");
    public static final RegistryObject<SoundEvent> CORE_LIFT = sound("event.core_lift");
    public static final RegistryObject<SoundEvent> COUNTDOWN_TICK = sound("event.countdown_tick");
    public static final RegistryObject<SoundEvent> CRADLE_CLAMP = sound("event.cradle_clamp");
    public static final RegistryObject<SoundEvent> CRADLE_LOCK_HIT = sound("event.cradle_lock_hit");
    public static final RegistryObject<SoundEvent> CRADLE_OPEN = sound("event.cradle_open");
    public static final RegistryObject<SoundEvent> CRADLE_WIND = sound("event.cradle_wind");
    public static final RegistryObject<SoundEvent> DESK_HIT = sound("event.desk_hit");
    public static final RegistryObject<SoundEvent> DESK_OPEN = sound("event.desk_open");
    public static final RegistryObject<SoundEvent> DETONATION = sound("event.detonation");
    public static final RegistryObject<SoundEvent> DETONATION_FAR = sound("event.detonation_far");
    public static final RegistryObject<SoundEvent> DEVICE_ARM = sound("event.device_arm");
    public static final RegistryObject<SoundEvent> DEVICE_PICKUP = sound("event.device_pickup");
    public static final RegistryObject<SoundEvent> DEVICE_SET = sound("event.device_set");
    public static final RegistryObject<SoundEvent> DEVICE_WIRE = sound("event.device_wire");
    public static final RegistryObject<SoundEvent> ESCAPE_TICK = sound("event.escape_tick");
    public static final RegistryObject<SoundEvent> FLESH_CREEP = sound("event.flesh_creep");
    public static final RegistryObject<SoundEvent> FLESH_ERUPTION = sound("event.flesh_eruption");
    public static final RegistryObject<SoundEvent> FLESH_HEARTBEAT = sound("event.flesh_heartbeat");
    public static final RegistryObject<SoundEvent> FLESH_MOUTH_OPEN = sound("event.flesh_mouth_open");
    public static final RegistryObject<SoundEvent> FLESH_RUMBLE = sound("event.flesh_rumble");
    public static final RegistryObject<SoundEvent> FLESH_VENT_BREATH = sound("event.flesh_vent_breath");
    public static final RegistryObject<SoundEvent> FLESH_VS_BLOOM = sound("event.flesh_vs_bloom");
    public static final RegistryObject<SoundEvent> FLOOR_BREAK = sound("event.floor_break");
    public static final RegistryObject<SoundEvent> FORCED_SHRIEK = sound("event.forced_shriek");
    public static final RegistryObject<SoundEvent> FORCED_STRAIN = sound("event.forced_strain");
    public static final RegistryObject<SoundEvent> FORCED_TEAR = sound("event.forced_tear");
    public static final RegistryObject<SoundEvent> FRONT_LIFT = sound("event.front_lift");
    public static final RegistryObject<SoundEvent> GARDENS_EXHALE = sound("event.gardens_exhale");
    public static final RegistryObject<SoundEvent> GARDENS_GLASS_CRACK = sound("event.gardens_glass_crack");
    public static final RegistryObject<SoundEvent> GARDENS_SPRINKLER = sound("event.gardens_sprinkler");
    public static final RegistryObject<SoundEvent> GARDENS_WHISPER = sound("event.gardens_whisper");
    /**
     * The three geiger events differ only in the last word of the path: fast, mid and slow.
     */
    public static final RegistryObject<SoundEvent> GEIGER_FAST = sound("event.geiger_fast");
    public static final RegistryObject<SoundEvent> GEIGER_MID = sound("event.geiger_mid");
    public static final RegistryObject<SoundEvent> GEIGER_SLOW = sound("event.geiger_slow");
    public static final RegistryObject<SoundEvent> GLASSHOUSE_COLLAPSE = sound("event.glasshouse_collapse");
    public static final RegistryObject<SoundEvent> HORDE_MOAN = sound("event.horde_moan");
    public static final RegistryObject<SoundEvent> HORDE_SCATTER = sound("event.horde_scatter");
    public static final RegistryObject<SoundEvent> HORDE_SHUFFLE = sound("event.horde_shuffle");
    public static final RegistryObject<SoundEvent> LAB_DOOR_HISS = sound("event.lab_door_hiss");
    public static final RegistryObject<SoundEvent> LAB_KEYCARD_ACCEPT = sound("event.lab_keycard_accept");
    public static final RegistryObject<SoundEvent> LAB_KEYCARD_DENY = sound("event.lab_keycard_deny");
    public static final RegistryObject<SoundEvent> LAB_KLAXON = sound("event.lab_klaxon");
    public static final RegistryObject<SoundEvent> LAB_LEVER = sound("event.lab_lever");
    public static final RegistryObject<SoundEvent> LAB_SIREN = sound("event.lab_siren");
    public static final RegistryObject<SoundEvent> LAB_VENT = sound("event.lab_vent");
    public static final RegistryObject<SoundEvent> LEDGE_LOOM = sound("event.ledge_loom");
    public static final RegistryObject<SoundEvent> LOCKDOWN = sound("event.lockdown");
    public static final RegistryObject<SoundEvent> LOCKER_OPEN = sound("event.locker_open");
    public static final RegistryObject<SoundEvent> MUTANT_BREATH = sound("event.mutant_breath");
    public static final RegistryObject<SoundEvent> MUTANT_CALL = sound("event.mutant_call");
    public static final RegistryObject<SoundEvent> MUTANT_CHATTER = sound("event.mutant_chatter");
    public static final RegistryObject<SoundEvent> MUTANT_DEATH = sound("event.mutant_death");
    public static final RegistryObject<SoundEvent> MUTANT_ECHO = sound("event.mutant_echo");
    public static final RegistryObject<SoundEvent> MUTANT_GROAN = sound("event.mutant_groan");
    public static final RegistryObject<SoundEvent> MUTANT_GROW = sound("event.mutant_grow");
    public static final RegistryObject<SoundEvent> MUTANT_GULP = sound("event.mutant_gulp");
    public static final RegistryObject<SoundEvent> MUTANT_HUNGER = sound("event.mutant_hunger");
    public static final RegistryObject<SoundEvent> MUTANT_HURT = sound("event.mutant_hurt");
    public static final RegistryObject<SoundEvent> MUTANT_INSIDE = sound("event.mutant_inside");
    public static final RegistryObject<SoundEvent> MUTANT_RETCH = sound("event.mutant_retch");
    public static final RegistryObject<SoundEvent> MUTANT_ROAR = sound("event.mutant_roar");
    public static final RegistryObject<SoundEvent> MUTANT_SLURP = sound("event.mutant_slurp");
    public static final RegistryObject<SoundEvent> NEST_FORM = sound("event.nest_form");
    /**
     * The OMNI_ event sounds are distinct from the item.omni_orbital_railgun sounds OMNI_EQUIP,
     * OMNI_HUM and OMNI_SCOPE.
     */
    public static final RegistryObject<SoundEvent> OMNI_ASCEND = sound("event.omni_ascend");
    public static final RegistryObject<SoundEvent> OMNI_BEAM_ROAR = sound("event.omni_beam_roar");
    public static final RegistryObject<SoundEvent> OMNI_BOOM = sound("event.omni_boom");
    public static final RegistryObject<SoundEvent> OMNI_CALL = sound("event.omni_call");
    public static final RegistryObject<SoundEvent> OMNI_CHARGE = sound("event.omni_charge");
    public static final RegistryObject<SoundEvent> OMNI_CLASH = sound("event.omni_clash");
    public static final RegistryObject<SoundEvent> OMNI_CONVERGE = sound("event.omni_converge");
    public static final RegistryObject<SoundEvent> OMNI_DISCHARGE = sound("event.omni_discharge");
    public static final RegistryObject<SoundEvent> OMNI_FIRE = sound("event.omni_fire");
    public static final RegistryObject<SoundEvent> OMNI_FORGED = sound("event.omni_forged");
    public static final RegistryObject<SoundEvent> OMNI_LOCK = sound("event.omni_lock");
    public static final RegistryObject<SoundEvent> OMNI_NOVA = sound("event.omni_nova");
    public static final RegistryObject<SoundEvent> OMNI_NOVA_FAR = sound("event.omni_nova_far");
    public static final RegistryObject<SoundEvent> OMNI_NOVA_ROLL = sound("event.omni_nova_roll");
    public static final RegistryObject<SoundEvent> OMNI_OVERDRIVE = sound("event.omni_overdrive");
    public static final RegistryObject<SoundEvent> OMNI_REENTRY = sound("event.omni_reentry");
    public static final RegistryObject<SoundEvent> OMNI_RING = sound("event.omni_ring");
    public static final RegistryObject<SoundEvent> OMNI_RITUAL = sound("event.omni_ritual");
    public static final RegistryObject<SoundEvent> OMNI_SHOCK = sound("event.omni_shock");
    public static final RegistryObject<SoundEvent> OMNI_STATION = sound("event.omni_station");
    public static final RegistryObject<SoundEvent> OMNI_STRIKE = sound("event.omni_strike");
    public static final RegistryObject<SoundEvent> OMNI_STRIKE_LOW = sound("event.omni_strike_low");
    public static final RegistryObject<SoundEvent> OMNI_SURGE = sound("event.omni_surge");
    public static final RegistryObject<SoundEvent> OMNI_TAKEN = sound("event.omni_taken");
    public static final RegistryObject<SoundEvent> OMNI_THROWN = sound("event.omni_thrown");
    public static final RegistryObject<SoundEvent> OMNI_THRUSTERS = sound("event.omni_thrusters");
    public static final RegistryObject<SoundEvent> OMNI_WATCHER_RISE = sound("event.omni_watcher_rise");
    public static final RegistryObject<SoundEvent> ORGAN_CHORD = sound("event.organ_chord");
    public static final RegistryObject<SoundEvent> ORGAN_HYMN = sound("event.organ_hymn");
    public static final RegistryObject<SoundEvent> OVERLOAD_THROW = sound("event.overload_throw");
    public static final RegistryObject<SoundEvent> OVERLOAD_ZAP = sound("event.overload_zap");
    public static final RegistryObject<SoundEvent> PART_TAKEN = sound("event.part_taken");
    public static final RegistryObject<SoundEvent> PILGRIM_FADE = sound("event.pilgrim_fade");
    public static final RegistryObject<SoundEvent> POOL_BOIL = sound("event.pool_boil");
    public static final RegistryObject<SoundEvent> POOL_TURN = sound("event.pool_turn");
    public static final RegistryObject<SoundEvent> PURGE = sound("event.purge");
    public static final RegistryObject<SoundEvent> RADIO_EMERGENCY = sound("event.radio_emergency");
    public static final RegistryObject<SoundEvent> RADIO_EVAC = sound("event.radio_evac");
    public static final RegistryObject<SoundEvent> REACTOR_HUM = sound("event.reactor_hum");
    public static final RegistryObject<SoundEvent> RECIPE_BURN = sound("event.recipe_burn");
    public static final RegistryObject<SoundEvent> RECIPE_TAKEN = sound("event.recipe_taken");
    /**
     * RELEASE_SPAT is event.release_spat, unrelated by path to RELEASE_RETCH and RELEASE_SEAL.
     */
    public static final RegistryObject<SoundEvent> RELEASE_SPAT = sound("event.release_spat");
    public static final RegistryObject<SoundEvent> REMAINS_SEARCH = sound("event.remains_search");
    public static final RegistryObject<SoundEvent> RIFT_FORCED_HUM = sound("event.rift_forced_hum");
    public static final RegistryObject<SoundEvent> SHELTER_DEBRIS = sound("event.shelter_debris");
    public static final RegistryObject<SoundEvent> SHELTER_DRIP = sound("event.shelter_drip");
    public static final RegistryObject<SoundEvent> SHELTER_DUCT = sound("event.shelter_duct");
    public static final RegistryObject<SoundEvent> SHELTER_FLOOD = sound("event.shelter_flood");
    public static final RegistryObject<SoundEvent> SHELTER_LEVER = sound("event.shelter_lever");
    public static final RegistryObject<SoundEvent> SHELTER_LIGHTS_ON = sound("event.shelter_lights_on");
    public static final RegistryObject<SoundEvent> SHELTER_VENT_BANG = sound("event.shelter_vent_bang");
    public static final RegistryObject<SoundEvent> SHOCKWAVE = sound("event.shockwave");
    public static final RegistryObject<SoundEvent> STALK_BEAT = sound("event.stalk_beat");
    public static final RegistryObject<SoundEvent> STOMACH_ACID_BURN = sound("event.stomach_acid_burn");
    public static final RegistryObject<SoundEvent> STOMACH_AMBIENT = sound("event.stomach_ambient");
    public static final RegistryObject<SoundEvent> STOMACH_CONVULSE = sound("event.stomach_convulse");
    public static final RegistryObject<SoundEvent> STOMACH_RETCH = sound("event.stomach_retch");
    public static final RegistryObject<SoundEvent> STOMACH_SWALLOWED = sound("event.stomach_swallowed");
    public static final RegistryObject<SoundEvent> STOMACH_TEAR = sound("event.stomach_tear");
    public static final RegistryObject<SoundEvent> THORN_RING_RISE = sound("event.thorn_ring_rise");
    public static final RegistryObject<SoundEvent> THORN_RING_WITHER = sound("event.thorn_ring_wither");
    public static final RegistryObject<SoundEvent> TINNITUS = sound("event.tinnitus");
    public static final RegistryObject<SoundEvent> VOID_CATCH = sound("event.void_catch");
    public static final RegistryObject<SoundEvent> VOID_MUSIC_BOX = sound("event.void_music_box");
    public static final RegistryObject<SoundEvent> VOID_RADIO = sound("event.void_radio");
    public static final RegistryObject<SoundEvent> VOID_WATCH = sound("event.void_watch");
    public static final RegistryObject<SoundEvent> WATCHER_AMBUSH = sound("event.watcher_ambush");
    /**
     * WATCHER_BREATHING is event.watcher_breathing, a separate event from the earlier
     * WATCHER_BREATH.
     */
    public static final RegistryObject<SoundEvent> WATCHER_BREATHING = sound("event.watcher_breathing");
    public static final RegistryObject<SoundEvent> WATCHER_DOOR = sound("event.watcher_door");
    public static final RegistryObject<SoundEvent> WATCHER_GLARE = sound("event.watcher_glare");
    public static final RegistryObject<SoundEvent> WATCHER_KILL = sound("event.watcher_kill");
    public static final RegistryObject<SoundEvent> WATCHER_KNOCK = sound("event.watcher_knock");
    public static final RegistryObject<SoundEvent> WATCHER_PEEK = sound("event.watcher_peek");
    public static final RegistryObject<SoundEvent> WATCHER_RIFT_CLOSE = sound("event.watcher_rift_close");
    public static final RegistryObject<SoundEvent> WATCHER_RIFT_OPEN = sound("event.watcher_rift_open");
    public static final RegistryObject<SoundEvent> WATCHER_SEEP = sound("event.watcher_seep");
    public static final RegistryObject<SoundEvent> WATCHER_SEIZE = sound("event.watcher_seize");
    public static final RegistryObject<SoundEvent> WATCHER_STEP = sound("event.watcher_step");
    public static final RegistryObject<SoundEvent> WATCHER_TREAD_SOFT = sound("event.watcher_tread_soft");
    public static final RegistryObject<SoundEvent> WATCHER_TREAD_STONE = sound("event.watcher_tread_stone");
    public static final RegistryObject<SoundEvent> WATCHER_TREAD_WOOD = sound("event.watcher_tread_wood");
    public static final RegistryObject<SoundEvent> WHITEOUT = sound("event.whiteout");

    // --- Ambient sounds ---
    public static final RegistryObject<SoundEvent> ASHFORD_STEAM = sound("ambient.ashford.steam");
    /**
     * Ambient sounds use the ambient. prefix; SOUL_WELL_WAIL, registered just after the music
     * group, is one too.
     */
    public static final RegistryObject<SoundEvent> BLACKWATER_FOGHORN = sound("ambient.blackwater.foghorn");
    public static final RegistryObject<SoundEvent> ECHO_BLAST_FAR = sound("ambient.echo.blast_far");
    public static final RegistryObject<SoundEvent> ECHO_BLAST_ROLL = sound("ambient.echo.blast_roll");
    public static final RegistryObject<SoundEvent> ECHO_GUN_FAR = sound("ambient.echo.gun_far");
    public static final RegistryObject<SoundEvent> ECHO_GUN_ROLL = sound("ambient.echo.gun_roll");
    public static final RegistryObject<SoundEvent> ECHO_GUN_SLAP = sound("ambient.echo.gun_slap");
    public static final RegistryObject<SoundEvent> FLESH_ADDITIONS = sound("ambient.flesh.additions");
    public static final RegistryObject<SoundEvent> FLESH_LOOP = sound("ambient.flesh.loop");
    public static final RegistryObject<SoundEvent> MERIDIAN_ARC = sound("ambient.meridian.arc");
    public static final RegistryObject<SoundEvent> MERIDIAN_DISCHARGE = sound("ambient.meridian.discharge");
    public static final RegistryObject<SoundEvent> MERIDIAN_HUM = sound("ambient.meridian.hum");

    // --- Music ---
    public static final RegistryObject<SoundEvent> MUSIC_BLOOM_APPROACH = sound("music.bloom_approach");
    /**
     * Music events use the music. prefix and are registered like any other sound event.
     */
    public static final RegistryObject<SoundEvent> MUSIC_ENDING = sound("music.ending");
    public static final RegistryObject<SoundEvent> MUSIC_ENDING_LATE = sound("music.ending_late");
    public static final RegistryObject<SoundEvent> MUSIC_FLESH_WAKING = sound("music.flesh_waking");
    public static final RegistryObject<SoundEvent> MUSIC_LABORATORY = sound("music.laboratory");
    public static final RegistryObject<SoundEvent> MUSIC_LAST_LIGHT = sound("music.last_light");
    public static final RegistryObject<SoundEvent> MUSIC_LAST_WALK = sound("music.last_walk");
    public static final RegistryObject<SoundEvent> MUSIC_MINIBOSS = sound("music.miniboss");
    public static final RegistryObject<SoundEvent> MUSIC_OMNI_RAY = sound("music.omni_ray");
    public static final RegistryObject<SoundEvent> MUSIC_REBORN = sound("music.reborn");
    public static final RegistryObject<SoundEvent> MUSIC_REBORN_CHOIR = sound("music.reborn_choir");
    public static final RegistryObject<SoundEvent> MUSIC_ROSEMONT = sound("music.rosemont");
    public static final RegistryObject<SoundEvent> MUSIC_SHELTER = sound("music.shelter");
    public static final RegistryObject<SoundEvent> MUSIC_SOUL_REMAINS = sound("music.soul_remains");

    /**
     * These three sit apart from their groups: two block. sounds and one ambient. sound.
     */
    public static final RegistryObject<SoundEvent> UPLINK_TRANSMIT = sound("block.uplink.transmit");
    public static final RegistryObject<SoundEvent> CAPACITOR_ARC = sound("block.capacitor.arc");
    public static final RegistryObject<SoundEvent> SOUL_WELL_WAIL = sound("ambient.soul_well.wail");
    // Infected sounds.
    public static final RegistryObject<SoundEvent> WORKER_DRILL = sound("entity.infected_worker.drill");
    /**
     * These infected sounds continue entity.infected; the worker drill above them belongs with the
     * infected_worker sounds registered earlier.
     */
    public static final RegistryObject<SoundEvent> INFECTED_SPINE_CRACK = sound("entity.infected.spine_crack");
    public static final RegistryObject<SoundEvent> INFECTED_CRAWL = sound("entity.infected.crawl");
    public static final RegistryObject<SoundEvent> INFECTED_RETCH = sound("entity.infected.retch");
    public static final RegistryObject<SoundEvent> INFECTED_SCRATCH = sound("entity.infected.scratch");
    public static final RegistryObject<SoundEvent> INFECTED_SPASM = sound("entity.infected.spasm");
    /**
     * SAPRO_WORSE and SAPRO_TAKING share the effect.sapromyiophilous path with FLIES_SWARM.
     */
    public static final RegistryObject<SoundEvent> SAPRO_WORSE = sound("effect.sapromyiophilous.worse");
    public static final RegistryObject<SoundEvent> SAPRO_TAKING = sound("effect.sapromyiophilous.taking");
    // Throwables, weapons and mob voices.
    public static final RegistryObject<SoundEvent> GUT_BOMB_THROW = sound("item.gut_bomb.throw");
    /**
     * GUT_BOMB_THROW and GUT_BOMB_BURST use item.gut_bomb, the id of the GUT_BOMB item, which
     * receives the throw sound through a supplier.
     */
    public static final RegistryObject<SoundEvent> GUT_BOMB_BURST = sound("item.gut_bomb.burst");
    public static final RegistryObject<SoundEvent> LURE_THROW = sound("item.screamer_lure.throw");
    /**
     * LURE_SHRIEK and LURE_POP use entity.lure, the path of the ScreamerLure entity type LURE,
     * while LURE_THROW above is an item.screamer_lure sound.
     */
    public static final RegistryObject<SoundEvent> LURE_SHRIEK = sound("entity.lure.shriek");
    public static final RegistryObject<SoundEvent> LURE_POP = sound("entity.lure.pop");
    public static final RegistryObject<SoundEvent> FLY_JAR_THROW = sound("item.fly_jar.throw");
    public static final RegistryObject<SoundEvent> FLY_JAR_SHATTER = sound("item.fly_jar.shatter");
    public static final RegistryObject<SoundEvent> CLAWS_SCRAPE = sound("item.stalker_claws.scrape");
    public static final RegistryObject<SoundEvent> KNUCKLES_SWING = sound("item.brute_knuckles.swing");
    public static final RegistryObject<SoundEvent> KNUCKLES_HIT = sound("item.brute_knuckles.hit");
    public static final RegistryObject<SoundEvent> KNUCKLES_GRAB = sound("item.brute_knuckles.grab");
    public static final RegistryObject<SoundEvent> KNUCKLES_HURL = sound("item.brute_knuckles.hurl");
    /**
     * MUTANT_TURN registers as entity.infected.mutate, not under any mutant path.
     */
    public static final RegistryObject<SoundEvent> MUTANT_TURN = sound("entity.infected.mutate");
    public static final RegistryObject<SoundEvent> STALKER_AMBIENT = sound("entity.stalker.ambient");
    public static final RegistryObject<SoundEvent> STALKER_CLICK = sound("entity.stalker.click");
    public static final RegistryObject<SoundEvent> STALKER_SKITTER = sound("entity.stalker.skitter");
    public static final RegistryObject<SoundEvent> STALKER_POUNCE = sound("entity.stalker.pounce");
    public static final RegistryObject<SoundEvent> STALKER_HURT = sound("entity.stalker.hurt");
    public static final RegistryObject<SoundEvent> STALKER_DEATH = sound("entity.stalker.death");
    public static final RegistryObject<SoundEvent> BLOATER_AMBIENT = sound("entity.bloater.ambient");
    public static final RegistryObject<SoundEvent> BLOATER_SWELL = sound("entity.bloater.swell");
    public static final RegistryObject<SoundEvent> BLOATER_BURST = sound("entity.bloater.burst");
    public static final RegistryObject<SoundEvent> BLOATER_HURT = sound("entity.bloater.hurt");
    public static final RegistryObject<SoundEvent> BLOATER_STEP = sound("entity.bloater.step");
    public static final RegistryObject<SoundEvent> SCREAMER_AMBIENT = sound("entity.screamer.ambient");
    public static final RegistryObject<SoundEvent> SCREAMER_SCREAM = sound("entity.screamer.scream");
    public static final RegistryObject<SoundEvent> SCREAMER_HURT = sound("entity.screamer.hurt");
    public static final RegistryObject<SoundEvent> SCREAMER_DEATH = sound("entity.screamer.death");
    public static final RegistryObject<SoundEvent> BRUTE_AMBIENT = sound("entity.brute.ambient");
    public static final RegistryObject<SoundEvent> BRUTE_ROAR = sound("entity.brute.roar");
    public static final RegistryObject<SoundEvent> BRUTE_STEP = sound("entity.brute.step");
    public static final RegistryObject<SoundEvent> BRUTE_SLAM = sound("entity.brute.slam");
    public static final RegistryObject<SoundEvent> BRUTE_GRAB = sound("entity.brute.grab");
    public static final RegistryObject<SoundEvent> BRUTE_THROW = sound("entity.brute.throw");
    public static final RegistryObject<SoundEvent> BRUTE_HURT = sound("entity.brute.hurt");
    public static final RegistryObject<SoundEvent> BRUTE_DEATH = sound("entity.brute.death");
    /**
     * SPLITTER_TEAR is the only sound registered under entity.splitter.
     */
    public static final RegistryObject<SoundEvent> SPLITTER_TEAR = sound("entity.splitter.tear");
    public static final RegistryObject<SoundEvent> CRAWLER_AMBIENT = sound("entity.crawler.ambient");
    public static final RegistryObject<SoundEvent> CRAWLER_SKITTER = sound("entity.crawler.skitter");
    public static final RegistryObject<SoundEvent> CRAWLER_HURT = sound("entity.crawler.hurt");
    public static final RegistryObject<SoundEvent> CRAWLER_DEATH = sound("entity.crawler.death");
    public static final RegistryObject<SoundEvent> HIVE_AMBIENT = sound("entity.hive.ambient");
    public static final RegistryObject<SoundEvent> HIVE_RELEASE = sound("entity.hive.release");
    public static final RegistryObject<SoundEvent> HIVE_CONVULSE = sound("entity.hive.convulse");
    public static final RegistryObject<SoundEvent> HIVE_BURST = sound("entity.hive.burst");
    /**
     * These two screamer sounds are declared among the hive sounds but still use the
     * entity.screamer path.
     */
    public static final RegistryObject<SoundEvent> SCREAMER_HEAD_SWELL = sound("entity.screamer.head_swell");
    public static final RegistryObject<SoundEvent> SCREAMER_HEAD_BURST = sound("entity.screamer.head_burst");
    public static final RegistryObject<SoundEvent> HIVE_HURT = sound("entity.hive.hurt");
    public static final RegistryObject<SoundEvent> HIVE_DEATH = sound("entity.hive.death");
    /**
     * The FLESH_FLY_ sounds use entity.flesh_fly, the path of the FleshFly entity type.
     */
    public static final RegistryObject<SoundEvent> FLESH_FLY_BUZZ = sound("entity.flesh_fly.buzz");
    public static final RegistryObject<SoundEvent> FLESH_FLY_BITE = sound("entity.flesh_fly.bite");
    public static final RegistryObject<SoundEvent> FLESH_FLY_DEATH = sound("entity.flesh_fly.death");

    /**
     * Hardness 50 and blast resistance 1200, and it drops only when mined with the correct tool.
     * The light function reads ForsakenAltarBlock.AWAKE, so that property must be in the block's
     * state definition or getValue throws: awake gives 11, dormant 3. randomTicks lets it receive
     * random ticks.
     */
    public static final RegistryObject<Block> FORSAKEN_ALTAR = BLOCKS.register("forsaken_altar", () ->
            new ForsakenAltarBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("forsaken_altar"))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(50.0F, 1200.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.DEEPSLATE)
                    .randomTicks()
                    .lightLevel(state -> state.getValue(ForsakenAltarBlock.AWAKE) ? 11 : 3)));
    /**
     * A plain Block with hardness -1, which makes it unbreakable in survival, and blast resistance
     * 3,600,000, so explosions do not remove it. It has no custom class and no light.
     */
    public static final RegistryObject<Block> HEAD_PEDESTAL = BLOCKS.register("head_pedestal", () ->
            new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("head_pedestal"))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.DEEPSLATE)));
    /**
     * Unbreakable like the pedestal, with a constant light level of 7 from a lambda that ignores
     * the state.
     */
    public static final RegistryObject<Block> HOLLOW_RELIQUARY = BLOCKS.register("hollow_reliquary", () ->
            new HollowReliquaryBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("hollow_reliquary"))
                    .mapColor(MapColor.COLOR_RED)
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.DEEPSLATE)
                    .lightLevel(state -> 7)));

    /**
     * Unbreakable and random-ticking; it has no lightLevel call, so it emits no light.
     */
    public static final RegistryObject<Block> CATHEDRAL_CORNERSTONE = BLOCKS.register("cathedral_cornerstone",
            () -> new CathedralCornerstoneBlock(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("cathedral_cornerstone"))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1.0F, 3_600_000.0F)
                    .randomTicks()
                    .sound(SoundType.DEEPSLATE)));

    // Detailing blocks: hollow stone in all its worn states.
    public static final RegistryObject<Block> HOLLOW_STONE = stone("hollow_stone", 1.8F, SoundType.DEEPSLATE);
    /**
     * stone builds a plain Block from stoneProps: gray map colour, the given hardness, blast
     * resistance 6 and the correct tool required for drops. The bricks use hardness 2.0 against
     * 1.8 for plain hollow stone.
     */
    public static final RegistryObject<Block> HOLLOW_STONE_BRICKS = stone("hollow_stone_bricks", 2.0F,
            SoundType.DEEPSLATE_BRICKS);
    /**
     * Cracked bricks use hardness 1.8, a little softer than the 2.0 of the intact and bloodied
     * bricks.
     */
    public static final RegistryObject<Block> CRACKED_HOLLOW_STONE_BRICKS = stone("cracked_hollow_stone_bricks", 1.8F,
            SoundType.DEEPSLATE_BRICKS);
    public static final RegistryObject<Block> BLOODIED_HOLLOW_STONE_BRICKS = stone("bloodied_hollow_stone_bricks", 2.0F,
            SoundType.DEEPSLATE_BRICKS);

    /**
     * Tiles and ossuary bricks both use hardness 2.0 and differ only in sound.
     */
    public static final RegistryObject<Block> HOLLOW_TILES = stone("hollow_tiles", 2.0F, SoundType.DEEPSLATE_TILES);
    public static final RegistryObject<Block> OSSUARY_BRICKS = stone("ossuary_bricks", 2.0F, SoundType.BONE_BLOCK);

    /**
     * RotatedPillarBlock gives the pillar an axis property, so it can be placed along any of the
     * three axes.
     */
    public static final RegistryObject<Block> HOLLOW_PILLAR = BLOCKS.register("hollow_pillar", () ->
            new RotatedPillarBlock(stoneProps("hollow_pillar", 2.0F, SoundType.DEEPSLATE_BRICKS)));
    /**
     * The stair supplier calls HOLLOW_STONE_BRICKS.get(), so the bricks must already be built when
     * this runs. Vanilla StairBlock delegates some behaviour, such as explosion resistance, to
     * this base state; the stair's own properties repeat the brick hardness and sound.
     */
    public static final RegistryObject<Block> HOLLOW_BRICK_STAIRS = BLOCKS.register("hollow_brick_stairs", () ->
            new StairBlock(HOLLOW_STONE_BRICKS.get().defaultBlockState(),
                    stoneProps("hollow_brick_stairs", 2.0F, SoundType.DEEPSLATE_BRICKS)));
    /**
     * SlabBlock needs no base block, only its own properties, so it does not depend on the bricks
     * resolving first.
     */
    public static final RegistryObject<Block> HOLLOW_BRICK_SLAB = BLOCKS.register("hollow_brick_slab", () ->
            new SlabBlock(stoneProps("hollow_brick_slab", 2.0F, SoundType.DEEPSLATE_BRICKS)));
    /**
     * forceSolidOn marks the wall as solid for vanilla's isSolid check, which wall shapes would
     * otherwise fail; vanilla's own walls are built with the same call.
     */
    public static final RegistryObject<Block> HOLLOW_BRICK_WALL = BLOCKS.register("hollow_brick_wall", () ->
            new WallBlock(stoneProps("hollow_brick_wall", 2.0F, SoundType.DEEPSLATE_BRICKS).forceSolidOn()));

    /**
     * Wood blocks from woodProps have hardness 1.5 and resistance 2.0 and, unlike stoneProps, do
     * not require a tool for drops.
     */
    public static final RegistryObject<Block> ROTTEN_PLANKS = BLOCKS.register("rotten_planks", () ->
            new Block(woodProps("rotten_planks")));
    /**
     * The stair base is ROTTEN_PLANKS, fetched with get inside the supplier, so the planks must
     * resolve first.
     */
    public static final RegistryObject<Block> ROTTEN_PLANK_STAIRS = BLOCKS.register("rotten_plank_stairs", () ->
            new StairBlock(ROTTEN_PLANKS.get().defaultBlockState(), woodProps("rotten_plank_stairs")));
    public static final RegistryObject<Block> ROTTEN_PLANK_SLAB = BLOCKS.register("rotten_plank_slab", () ->
            new SlabBlock(woodProps("rotten_plank_slab")));
    /**
     * noOcclusion stops the glass from hiding neighbour faces, and the four callbacks make it
     * never a mob spawn surface, never a redstone conductor, never suffocating and never
     * view-blocking, the same answers vanilla glass gives. The spawn and view checks go to
     * staticNeverSpawnsOne and staticNeverOccludesOne, which both return false.
     */
    public static final RegistryObject<Block> CATHEDRAL_GLASS = BLOCKS.register("cathedral_glass", () ->
            new TransparentBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("cathedral_glass"))
                    .mapColor(MapColor.COLOR_RED)
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> staticNeverSpawnsOne(state, level, pos, type))
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos, box) -> staticNeverOccludesOne(state, level, pos, box))));

    /**
     * One-argument strength sets hardness and blast resistance both to 0.6; with no
     * requiresCorrectToolForDrops call it drops when broken by hand.
     */
    public static final RegistryObject<Block> GRAVE_SOIL = BLOCKS.register("grave_soil", () ->
            new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("grave_soil"))
                    .mapColor(MapColor.DIRT)
                    .strength(0.6F)
                    .sound(SoundType.ROOTED_DIRT)));
    /**
     * GraveMarkerBlock takes a boolean second argument: false for the gravestone, true for the
     * cross. Both add noOcclusion on top of stoneProps, so the correct-tool requirement still
     * applies.
     */
    public static final RegistryObject<Block> GRAVESTONE = BLOCKS.register("gravestone", () ->
            new GraveMarkerBlock(stoneProps("gravestone", 1.5F, SoundType.STONE).noOcclusion(), false));
    /**
     * Same block class and hardness as the gravestone, with true as the second argument.
     */
    public static final RegistryObject<Block> GRAVE_CROSS = BLOCKS.register("grave_cross", () ->
            new GraveMarkerBlock(stoneProps("grave_cross", 1.5F, SoundType.STONE).noOcclusion(), true));
    /**
     * Replaceable, no collision and instabreak: it can be placed over, walked through and broken
     * in one hit. Pistons do not move it (DESTROY).
     */
    public static final RegistryObject<Block> BLOOD_SPLATTER = BLOCKS.register("blood_splatter", () ->
            new BloodSplatterBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("blood_splatter"))
                    .mapColor(MapColor.COLOR_RED)
                    .replaceable()
                    .noCollision()
                    .noOcclusion()
                    .instabreak()
                    .pushReaction(PushReaction.DESTROY)
                    .sound(SoundType.HONEY_BLOCK)));
    /**
     * Like the forsaken altar it has strength 50 / 1200, needs the correct tool and random ticks.
     * BreachAltarBlock.AWAKE gives light 12 when set and 6 otherwise, so the dormant altar still
     * glows, unlike the dormant forsaken altar's 3.
     */
    public static final RegistryObject<Block> BREACH_ALTAR = BLOCKS.register("breach_altar", () ->
            new BreachAltarBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("breach_altar"))
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(50.0F, 1200.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.AMETHYST)
                    .randomTicks()
                    .lightLevel(state -> state.getValue(BreachAltarBlock.AWAKE) ? 12 : 6)));

    /**
     * Breach stone uses the CALCITE sound with hardness 1.8; its bricks switch to the
     * DEEPSLATE_BRICKS sound and hardness 2.0.
     */
    public static final RegistryObject<Block> BREACH_STONE = stone("breach_stone", 1.8F, SoundType.CALCITE);
    public static final RegistryObject<Block> BREACH_STONE_BRICKS = stone("breach_stone_bricks", 2.0F,
            SoundType.DEEPSLATE_BRICKS);
    /**
     * Crystal and shard share BreachCrystalBlock and its AWAKE property. The crystal gives 11 or 7
     * light and takes false as its second argument. The shard gives 7 or 4, takes true, and is
     * also destroyed by pistons (DESTROY).
     */
    public static final RegistryObject<Block> BREACH_CRYSTAL = BLOCKS.register("breach_crystal", () ->
            new BreachCrystalBlock(crystalProps("breach_crystal", SoundType.AMETHYST)
                    .lightLevel(state -> state.getValue(BreachCrystalBlock.AWAKE) ? 11 : 7),
                    false));
    /**
     * crystalProps sets hardness and resistance to 1.5 and requires the correct tool, so neither
     * crystal drops when broken without it. lightLevel and pushReaction are called after
     * crystalProps returns, and a later call on the same Properties replaces the earlier value.
     */
    public static final RegistryObject<Block> BREACH_SHARD = BLOCKS.register("breach_shard", () ->
            new BreachCrystalBlock(crystalProps("breach_shard", SoundType.AMETHYST_CLUSTER)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> state.getValue(BreachCrystalBlock.AWAKE) ? 7 : 4),
                    true));

    /**
     * The three mansion wood blocks are plain Blocks from woodProps and differ only in their
     * registry name.
     */
    public static final RegistryObject<Block> MANSION_SIDING = BLOCKS.register("mansion_siding", () ->
            new Block(woodProps("mansion_siding")));
    public static final RegistryObject<Block> MANSION_WALLPAPER = BLOCKS.register("mansion_wallpaper", () ->
            new Block(woodProps("mansion_wallpaper")));
    public static final RegistryObject<Block> MANSION_FLOORBOARDS = BLOCKS.register("mansion_floorboards", () ->
            new Block(woodProps("mansion_floorboards")));
    /**
     * Shingles are stone with hardness 1.6 and the DEEPSLATE_TILES sound; their stairs and slab
     * repeat both values.
     */
    public static final RegistryObject<Block> MANSION_SHINGLES = stone("mansion_shingles", 1.6F,
            SoundType.DEEPSLATE_TILES);
    /**
     * The stair's base state comes from MANSION_SHINGLES.get(), so the shingles must be built
     * before this supplier runs.
     */
    public static final RegistryObject<Block> MANSION_SHINGLE_STAIRS = BLOCKS.register("mansion_shingle_stairs", () ->
            new StairBlock(MANSION_SHINGLES.get().defaultBlockState(),
                    stoneProps("mansion_shingle_stairs", 1.6F, SoundType.DEEPSLATE_TILES)));
    /**
     * The slab repeats the shingle hardness and sound but, like the other slabs, takes no base
     * block.
     */
    public static final RegistryObject<Block> MANSION_SHINGLE_SLAB = BLOCKS.register("mansion_shingle_slab", () ->
            new SlabBlock(stoneProps("mansion_shingle_slab", 1.6F, SoundType.DEEPSLATE_TILES)));
    /**
     * Same glass setup as CATHEDRAL_GLASS with a gray map colour; its spawn and view checks go to
     * the Two variants of the false-returning helpers.
     */
    public static final RegistryObject<Block> MANSION_WINDOW = BLOCKS.register("mansion_window", () ->
            new TransparentBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("mansion_window"))
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> staticNeverSpawnsTwo(state, level, pos, type))
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos, box) -> staticNeverOccludesTwo(state, level, pos, box))));

    /**
     * Unbreakable and non-occluding; unlike the keycard reader or blast door it has no noLootTable
     * call.
     */
    public static final RegistryObject<Block> TROPHY_PEDESTAL = BLOCKS.register("trophy_pedestal", () ->
            new TrophyPedestalBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("trophy_pedestal"))
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(-1.0F, 3_600_000.0F) // indestructible
                    .noOcclusion()
                    .sound(SoundType.WOOD)));

    /**
     * Unbreakable, non-occluding, constant light 4 and the NETHERITE_BLOCK sound.
     */
    public static final RegistryObject<Block> MENDING_ALTAR = BLOCKS.register("mending_altar", () ->
            new MendingAltarBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("mending_altar"))
                    .mapColor(MapColor.COLOR_RED)
                    .strength(-1.0F, 3_600_000.0F) // indestructible
                    .noOcclusion()
                    .sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(state -> 4)));

    /**
     * No collision, so entities pass through it, yet strength 0.5 lets players break it. Pistons
     * do not move it (DESTROY).
     */
    public static final RegistryObject<Block> BLOOD_POOL_BLOCK = BLOCKS.register("blood_pool", () ->
            new BloodPoolBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("blood_pool"))
                    .mapColor(MapColor.COLOR_RED)
                    .noCollision()
                    .noOcclusion()
                    .strength(0.5F)
                    .pushReaction(PushReaction.DESTROY)
                    .sound(SoundType.HONEY_BLOCK)));

    /**
     * A separate register for fluids, declared between block entries. Java initialises static
     * fields in textual order, so FLUIDS exists before BLOOD and FLOWING_BLOOD call register on
     * it; moving it below them would leave them calling register on null.
     */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "zensalio");
    /**
     * The source and flowing fluids are registered as two entries, and BloodFluid.Source::new
     * serves directly as the supplier.
     */
    public static final RegistryObject<FlowingFluid> BLOOD =
            FLUIDS.register("blood", BloodFluid.Source::new);
    /**
     * The flowing form, registered as "flowing_blood".
     */
    public static final RegistryObject<FlowingFluid> FLOWING_BLOOD =
            FLUIDS.register("flowing_blood", BloodFluid.Flowing::new);
    /**
     * The supplier calls BLOOD.get(), so the source fluid must resolve before the block is built.
     * Its properties come from liquidProps, and the block shares the path "blood" with the fluid
     * in a separate registry.
     */
    public static final RegistryObject<LiquidBlock> BLOOD_BLOCK =
            BLOCKS.register("blood", () -> new LiquidBlock(
                    BLOOD.get(), liquidProps("blood")));

    // ====== blocks ======
    public static final RegistryObject<Block> CONSERVATORY_GLASS = BLOCKS.register("conservatory_glass",
        () -> new TransparentBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("conservatory_glass"))
            .mapColor(MapColor.COLOR_GREEN).strength(-1.0F, 3_600_000).noLootTable()
            .sound(SoundType.GLASS).noOcclusion()
            .isValidSpawn((state, level, pos, type) -> staticNeverSpawnsThree(state, level, pos, type))
            .isRedstoneConductor((s, l, p) -> false)
            .isSuffocating((s, l, p) -> false)
            .isViewBlocking((state, level, pos, box) -> staticNeverOccludesThree(state, level, pos, box))));
    /**
     * Unbreakable with noLootTable, so it never drops anything; a plain Block with the IRON sound.
     */
    public static final RegistryObject<Block> OVERGROWN_IRON = BLOCKS.register("overgrown_iron",
        () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("overgrown_iron"))
            .mapColor(MapColor.COLOR_GREEN).strength(-1.0F, 3_600_000).noLootTable().sound(SoundType.IRON)));
    /**
     * The gate block is unbreakable, lootless and non-occluding. The GardenGate entity type is
     * registered under the same "garden_gate" path in the entity registry.
     */
    public static final RegistryObject<Block> GARDEN_GATE = BLOCKS.register("garden_gate",
        () -> new GardenGateBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("garden_gate"))
            .mapColor(MapColor.METAL).strength(-1.0F, 3_600_000).noLootTable().noOcclusion()
            .sound(SoundType.CHAIN)));
    /**
     * plantProps("bloodthorn", SWEET_BERRY_BUSH, 0, true) gives no light and a random XZ offset;
     * the Kind value tells GardenPlantBlock which plant this instance is.
     */
    public static final RegistryObject<Block> BLOODTHORN = BLOCKS.register("bloodthorn",
        () -> new GardenPlantBlock(plantProps("bloodthorn", SoundType.SWEET_BERRY_BUSH, 0, true), GardenPlantBlock.Kind.BLOODTHORN));
    /**
     * The light function reads FlytrapBlock.OPEN, so that property must exist in FlytrapBlock's
     * state definition, or getValue throws. Open gives light 4, closed gives 0. DESTROY makes a
     * piston break the block instead of moving it.
     */
    public static final RegistryObject<Block> GNASHING_FLYTRAP = BLOCKS.register("gnashing_flytrap",
        () -> new FlytrapBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("gnashing_flytrap"))
            .mapColor(MapColor.PLANT).noCollision().strength(0.4f).sound(SoundType.BIG_DRIPLEAF)
            .lightLevel(s -> s.getValue(FlytrapBlock.OPEN) ? 4 : 0).pushReaction(PushReaction.DESTROY)));
    /**
     * Whispering lily: light 2 and the XZ offset on.
     */
    public static final RegistryObject<Block> WHISPERING_LILY = BLOCKS.register("whispering_lily",
        () -> new GardenPlantBlock(plantProps("whispering_lily", SoundType.GRASS, 2, true), GardenPlantBlock.Kind.WHISPERING_LILY));
    /**
     * Corpse bloom: light 0 and offset off, so it sits centred in its block.
     */
    public static final RegistryObject<Block> CORPSE_BLOOM = BLOCKS.register("corpse_bloom",
        () -> new GardenPlantBlock(plantProps("corpse_bloom", SoundType.WET_GRASS, 0, false), GardenPlantBlock.Kind.CORPSE_BLOOM));
    /**
     * Ghost orchid gives light 5, the brightest of the blocks built through plantProps.
     */
    public static final RegistryObject<Block> GHOST_ORCHID = BLOCKS.register("ghost_orchid",
        () -> new GardenPlantBlock(plantProps("ghost_orchid", SoundType.SPORE_BLOSSOM, 5, true), GardenPlantBlock.Kind.GHOST_ORCHID));
    /**
     * The fern starts from plantProps with light 0, then lightLevel is called again; the second
     * call replaces the first, so light follows WatchingFernBlock.EYES, 2 when set and 0
     * otherwise.
     */
    public static final RegistryObject<Block> WATCHING_FERN = BLOCKS.register("watching_fern",
        () -> new WatchingFernBlock(plantProps("watching_fern", SoundType.GRASS, 0, true)
            .lightLevel(s -> s.getValue(WatchingFernBlock.EYES) ? 2 : 0)));
    /**
     * Replaceable, without collision, random-ticking, ignitable by lava, and destroyed when a
     * piston pushes it.
     */
    public static final RegistryObject<Block> STRANGLER_VINE = BLOCKS.register("strangler_vine",
        () -> new StranglerVineBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("strangler_vine"))
            .mapColor(MapColor.PLANT).replaceable().noCollision().randomTicks().strength(0.3f)
            .sound(SoundType.VINE).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * Constant light 10 regardless of state; instabreak breaks it in one hit.
     */
    public static final RegistryObject<Block> LANTERN_POD = BLOCKS.register("lantern_pod",
        () -> new LanternPodBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("lantern_pod"))
            .mapColor(MapColor.COLOR_ORANGE).noCollision().instabreak().lightLevel(s -> 10)
            .sound(SoundType.SPORE_BLOSSOM).pushReaction(PushReaction.DESTROY)));
    /**
     * stoneProps sets COLOR_GRAY, and the mapColor call after it replaces that with QUARTZ.
     */
    public static final RegistryObject<Block> MARBLE = BLOCKS.register("marble",
        () -> new Block(stoneProps("marble", 1.5f, SoundType.CALCITE).mapColor(MapColor.QUARTZ)));
    public static final RegistryObject<Block> OVERGROWN_MARBLE = BLOCKS.register("overgrown_marble",
        () -> new Block(stoneProps("overgrown_marble", 1.5f, SoundType.CALCITE).mapColor(MapColor.QUARTZ)));
    /**
     * Hardness 1.25 and the DECORATED_POT sound, with TERRACOTTA_ORANGE replacing the gray map
     * colour from stoneProps.
     */
    public static final RegistryObject<Block> PLANTER = BLOCKS.register("planter",
        () -> new Block(stoneProps("planter", 1.25f, SoundType.DECORATED_POT).mapColor(MapColor.TERRACOTTA_ORANGE)));
    /**
     * Strength 0.5 for both hardness and resistance, and no tool needed.
     */
    public static final RegistryObject<Block> POTTING_SOIL = BLOCKS.register("potting_soil",
        () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("potting_soil"))
            .mapColor(MapColor.DIRT).strength(0.5f).sound(SoundType.ROOTED_DIRT)));
    /**
     * Plain stoneProps block with hardness 1.5 and the STONE sound.
     */
    public static final RegistryObject<Block> GARDEN_FLAGSTONE = BLOCKS.register("garden_flagstone",
        () -> new Block(stoneProps("garden_flagstone", 1.5f, SoundType.STONE)));
    /**
     * IronBarsBlock gives the lattice pane-style connections to its neighbours; strength 5.0 / 6.0
     * with the correct tool required, the same values vanilla iron bars use.
     */
    public static final RegistryObject<Block> IRON_LATTICE = BLOCKS.register("iron_lattice",
        () -> new IronBarsBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("iron_lattice"))
            .mapColor(MapColor.METAL).strength(5.0f, 6.0f).requiresCorrectToolForDrops()
            .sound(SoundType.IRON).noOcclusion()));

    /* ---------------- Blocks ---------------- */
    public static final RegistryObject<Block> SPECIMEN_JAR_EYE = specimenJar("specimen_jar_eye", SpecimenJarBlock.Contents.EYE);
    /**
     * All four jars come from specimenJar and differ only in their name and Contents value.
     */
    public static final RegistryObject<Block> SPECIMEN_JAR_HEART = specimenJar("specimen_jar_heart", SpecimenJarBlock.Contents.HEART);
    public static final RegistryObject<Block> SPECIMEN_JAR_HAND = specimenJar("specimen_jar_hand", SpecimenJarBlock.Contents.HAND);
    public static final RegistryObject<Block> SPECIMEN_JAR_SEED = specimenJar("specimen_jar_seed", SpecimenJarBlock.Contents.SEED);
    /**
     * Strength 2.0 for both values, ignitable by lava and non-occluding.
     */
    public static final RegistryObject<Block> POTTING_BENCH = BLOCKS.register("potting_bench",
        () -> new PottingBenchBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("potting_bench"))
            .mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD)
            .noOcclusion().ignitedByLava()));
    /**
     * Light is 0 once BURST is set; otherwise it is 2 plus SWELL, so SWELL 3 gives 5. Light levels
     * run from 0 to 15, so a SWELL above 13 would push the value past that range.
     */
    public static final RegistryObject<Block> BURSTPOD = BLOCKS.register("burstpod",
        () -> new BurstpodBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("burstpod"))
            .mapColor(MapColor.COLOR_LIGHT_GREEN).noCollision().strength(0.2f)
            .sound(SoundType.HONEY_BLOCK)
            .lightLevel(s -> s.getValue(BurstpodBlock.BURST) ? 0 : 2 + s.getValue(BurstpodBlock.SWELL))
            .pushReaction(PushReaction.DESTROY)));
    /**
     * Replaceable, without collision, ignitable by lava and destroyed by pistons.
     */
    public static final RegistryObject<Block> CLUTCHVINE = BLOCKS.register("clutchvine",
        () -> new ClutchvineBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("clutchvine"))
            .mapColor(MapColor.COLOR_LIGHT_GRAY).noCollision().replaceable().strength(0.4f)
            .sound(SoundType.WEEPING_VINES).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * Without collision, instabreak and constant light 5.
     */
    public static final RegistryObject<Block> WEEPING_BELL = BLOCKS.register("weeping_bell",
        () -> new WeepingBellBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("weeping_bell"))
            .mapColor(MapColor.COLOR_PINK).noCollision().instabreak().sound(SoundType.SPORE_BLOSSOM)
            .lightLevel(s -> 5).pushReaction(PushReaction.DESTROY)));
    /**
     * Unbreakable and lootless; light is 0 when WITHERED is set and 15, the maximum, otherwise.
     */
    public static final RegistryObject<Block> GARDEN_HEART = BLOCKS.register("garden_heart",
        () -> new GardenHeartBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("garden_heart"))
            .mapColor(MapColor.COLOR_RED).strength(-1.0f, 3_600_000).noLootTable()
            .sound(SoundType.HONEY_BLOCK)
            .lightLevel(s -> s.getValue(GardenHeartBlock.WITHERED) ? 0 : 15)));
    /**
     * Unbreakable and lootless; BROKEN gives light 2 and the intact altar gives 11.
     */
    public static final RegistryObject<Block> BINDING_ALTAR = BLOCKS.register("binding_altar",
        () -> new BindingAltarBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("binding_altar"))
            .mapColor(MapColor.DEEPSLATE).strength(-1.0f, 3_600_000).noLootTable()
            .sound(SoundType.DEEPSLATE_TILES)
            .lightLevel(s -> s.getValue(BindingAltarBlock.BROKEN) ? 2 : 11)));

    // ---- bloom flesh ----
    public static final RegistryObject<Block> BLOOM_FLESH = BLOCKS.register("bloom_flesh",
        () -> new BloomFleshBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("bloom_flesh"))
            .randomTicks().mapColor(MapColor.CRIMSON_NYLIUM).strength(0.6f).sound(SoundType.MUD)));
    /**
     * Constant light 9 and emissiveRendering true, so its texture renders fully lit whatever the
     * surrounding light.
     */
    public static final RegistryObject<Block> BLOOM_PUSTULE = BLOCKS.register("bloom_pustule",
        () -> new BloomPustuleBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("bloom_pustule"))
            .randomTicks().mapColor(MapColor.COLOR_LIGHT_GREEN).strength(0.3f).sound(SoundType.SLIME_BLOCK)
            .lightLevel(s -> 9).emissiveRendering(s -> true)));
    // ---- flesh terrain ----
    public static final RegistryObject<Block> FLESH_TURF = BLOCKS.register("flesh_turf",
        () -> new FleshBlocks.Flesh(fleshProps("flesh_turf", MapColor.CRIMSON_NYLIUM, 0.7f, SoundType.MUD, 0), 0));
    /**
     * fleshProps("flesh_soil", ..., 0) gives no light; the trailing 0 after it is a separate
     * argument to FleshBlocks.Flesh, not a light value.
     */
    public static final RegistryObject<Block> FLESH_SOIL = BLOCKS.register("flesh_soil",
        () -> new FleshBlocks.Flesh(fleshProps("flesh_soil", MapColor.TERRACOTTA_BROWN, 0.6f, SoundType.MUD, 0), 0));
    /**
     * Flesh mass: strength 0.8 and light 4 from fleshProps, with 14 as the Flesh constructor
     * argument.
     */
    public static final RegistryObject<Block> FLESH_MASS = BLOCKS.register("flesh_mass",
        () -> new FleshBlocks.Flesh(fleshProps("flesh_mass", MapColor.CRIMSON_HYPHAE, 0.8f, SoundType.MUD, 4), 14));
    /**
     * requiresCorrectToolForDrops is added on top of fleshProps, which does not set it, so veined
     * stone and veined masonry need the correct tool while the other flesh blocks drop by hand.
     */
    public static final RegistryObject<Block> VEINED_STONE = BLOCKS.register("veined_stone",
        () -> new FleshBlocks.Flesh(fleshProps("veined_stone", MapColor.TERRACOTTA_GRAY, 1.5f, SoundType.STONE, 3)
            .requiresCorrectToolForDrops(), 0));
    /**
     * Strength 1.8 and no light, with 60 passed to the Flesh constructor.
     */
    public static final RegistryObject<Block> VEINED_MASONRY = BLOCKS.register("veined_masonry",
        () -> new FleshBlocks.Flesh(fleshProps("veined_masonry", MapColor.TERRACOTTA_LIGHT_GRAY, 1.8f, SoundType.MUD_BRICKS, 0)
            .requiresCorrectToolForDrops(), 60));
    /**
     * Strength 2.0 and the NETHER_WOOD sound, with 50 passed to the constructor and no tool
     * requirement.
     */
    public static final RegistryObject<Block> VEINED_PLANKS = BLOCKS.register("veined_planks",
        () -> new FleshBlocks.Flesh(fleshProps("veined_planks", MapColor.TERRACOTTA_RED, 2.0f, SoundType.NETHER_WOOD, 0), 50));
    // ---- blight ----
    public static final RegistryObject<Block> BLIGHT_TURF = BLOCKS.register("blight_turf",
        () -> new BlightBlocks.Ground(fleshProps("blight_turf", MapColor.COLOR_BLUE, 0.7f, SoundType.MUD, 0), 30));
    /**
     * Blight soil passes 0 to the Ground constructor where blight turf passes 30.
     */
    public static final RegistryObject<Block> BLIGHT_SOIL = BLOCKS.register("blight_soil",
        () -> new BlightBlocks.Ground(fleshProps("blight_soil", MapColor.TERRACOTTA_BLUE, 0.6f, SoundType.ROOTED_DIRT, 0), 0));
    /**
     * Light 9 comes from fleshProps; emissiveRendering is added on top.
     */
    public static final RegistryObject<Block> BLIGHT_PUSTULE = BLOCKS.register("blight_pustule",
        () -> new BlightBlocks.Pustule(fleshProps("blight_pustule", MapColor.COLOR_PURPLE, 0.3f, SoundType.SLIME_BLOCK, 9)
            .emissiveRendering(s -> true)));
    /**
     * The XZ offset shifts the tooth's position within its block; it has no collision, random
     * ticks and is destroyed by pistons.
     */
    public static final RegistryObject<Block> BLIGHT_TOOTH = BLOCKS.register("blight_tooth",
        () -> new BlightBlocks.Tooth(BlockBehaviour.Properties.of().setId(BLOCKS.key("blight_tooth")).mapColor(MapColor.COLOR_LIGHT_GREEN).noCollision().strength(0.5f)
            .sound(SoundType.BONE_BLOCK).randomTicks().offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY)));
    /**
     * see() adds noOcclusion and the four false-answer callbacks to the fleshProps result; light 0
     * and strength 0.2.
     */
    public static final RegistryObject<Block> BLIGHT_TISSUE = BLOCKS.register("blight_tissue",
        () -> new BlightBlocks.Tissue(see(fleshProps("blight_tissue", MapColor.COLOR_BLUE, 0.2f, SoundType.WET_GRASS, 0))));
    // ---- parasitic growth ----
    public static final RegistryObject<Block> XENO_RESIN = BLOCKS.register("xeno_resin",
        () -> new ParasiteBlocks.Resin(BlockBehaviour.Properties.of().setId(BLOCKS.key("xeno_resin")).mapColor(MapColor.COLOR_PURPLE).strength(1.2f)
            .sound(SoundType.HONEY_BLOCK).speedFactor(0.6f).lightLevel(s -> 2)));
    /**
     * noLootTable, so the pod drops nothing; light is 5 until ParasiteBlocks.HATCHED is set, then
     * 0. It is wrapped in see() for the glass-style callbacks.
     */
    public static final RegistryObject<Block> PARASITE_POD = BLOCKS.register("parasite_pod",
        () -> new ParasiteBlocks.Pod(see(BlockBehaviour.Properties.of().setId(BLOCKS.key("parasite_pod")).mapColor(MapColor.COLOR_BLACK).strength(0.6f)
            .sound(SoundType.SLIME_BLOCK).noLootTable().lightLevel(s -> s.getValue(ParasiteBlocks.HATCHED) ? 0 : 5))));
    // ---- organic surfaces ----
    public static final RegistryObject<Block> ROT_SAND = BLOCKS.register("rot_sand",
        () -> new FleshBlocks.Flesh(fleshProps("rot_sand", MapColor.TERRACOTTA_PINK, 0.5f, SoundType.SOUL_SOIL, 0), 0));
    /**
     * Membrane glass and hanging tissue both use FleshBlocks.Tissue wrapped in see() and differ in
     * colour, strength and sound.
     */
    public static final RegistryObject<Block> MEMBRANE_GLASS = BLOCKS.register("membrane_glass",
        () -> new FleshBlocks.Tissue(see(fleshProps("membrane_glass", MapColor.COLOR_PINK, 0.3f, SoundType.HONEY_BLOCK, 0))));
    public static final RegistryObject<Block> HANGING_TISSUE = BLOCKS.register("hanging_tissue",
        () -> new FleshBlocks.Tissue(see(fleshProps("hanging_tissue", MapColor.COLOR_RED, 0.2f, SoundType.WET_GRASS, 0))));
    /**
     * Strength 2.0 and the STEM sound; fleshProps still gives it random ticks.
     */
    public static final RegistryObject<Block> SINEW_LOG = BLOCKS.register("sinew_log",
        () -> new FleshBlocks.Log(fleshProps("sinew_log", MapColor.CRIMSON_STEM, 2.0f, SoundType.STEM, 0)));
    /**
     * Light 6 from fleshProps and strength 0.3.
     */
    public static final RegistryObject<Block> FLESH_PUSTULE = BLOCKS.register("flesh_pustule",
        () -> new FleshBlocks.Pustule(fleshProps("flesh_pustule", MapColor.COLOR_RED, 0.3f, SoundType.SLIME_BLOCK, 6)));
    /**
     * Light 7 and strength 1.2.
     */
    public static final RegistryObject<Block> MOUTH_VENT = BLOCKS.register("mouth_vent",
        () -> new FleshBlocks.Vent(fleshProps("mouth_vent", MapColor.CRIMSON_NYLIUM, 1.2f, SoundType.MUD, 7)));
    /**
     * Built directly rather than through fleshProps, so it does not random tick; constant light 8
     * and destroyed by pistons.
     */
    public static final RegistryObject<Block> NERVE_STALK = BLOCKS.register("nerve_stalk",
        () -> new FleshBlocks.Stalk(see(BlockBehaviour.Properties.of().setId(BLOCKS.key("nerve_stalk")).mapColor(MapColor.COLOR_RED).strength(0.5f)
            .sound(SoundType.ROOTS).lightLevel(s -> 8).pushReaction(PushReaction.DESTROY))));
    // ---- the stomach ----
    public static final RegistryObject<Block> STOMACH_WALL = BLOCKS.register("stomach_wall",
        () -> new StomachBlocks.Wall(BlockBehaviour.Properties.of().setId(BLOCKS.key("stomach_wall")).mapColor(MapColor.CRIMSON_NYLIUM)
            .strength(2.0f, 1_200.0f).noLootTable().randomTicks().sound(SoundType.SLIME_BLOCK)
            .lightLevel(s -> s.getValue(StomachBlocks.WOUNDED) ? 5 : 3)));
    /**
     * The throat is unbreakable and lootless with constant light 6, while the wall beside it can
     * be broken (strength 2.0, resistance 1200).
     */
    public static final RegistryObject<Block> STOMACH_THROAT = BLOCKS.register("stomach_throat",
        () -> new StomachBlocks.Throat(BlockBehaviour.Properties.of().setId(BLOCKS.key("stomach_throat")).mapColor(MapColor.CRIMSON_NYLIUM)
            .strength(-1.0f, 3_600_000).noLootTable().sound(SoundType.SLIME_BLOCK).lightLevel(s -> 6)));
    /**
     * Unbreakable, lootless, replaceable and without collision, so entities move into it; constant
     * light 8, and see() adds the glass-style callbacks.
     */
    public static final RegistryObject<Block> STOMACH_ACID = BLOCKS.register("stomach_acid",
        () -> new StomachBlocks.Acid(see(BlockBehaviour.Properties.of().setId(BLOCKS.key("stomach_acid")).mapColor(MapColor.COLOR_LIGHT_GREEN).noCollision()
            .strength(-1.0f, 3_600_000).noLootTable().replaceable().pushReaction(PushReaction.DESTROY).sound(SoundType.HONEY_BLOCK).lightLevel(s -> 8))));
    /**
     * Strength 1.0, without collision and lootless.
     */
    public static final RegistryObject<Block> DIGESTED_REMAINS = BLOCKS.register("digested_remains",
        () -> new StomachBlocks.Remains(see(BlockBehaviour.Properties.of().setId(BLOCKS.key("digested_remains")).mapColor(MapColor.TERRACOTTA_WHITE).noCollision()
            .strength(1.0f).noLootTable().sound(SoundType.BONE_BLOCK))));

    // --- cathedral hollows: worship, turned wrong --------------------------
    public static final RegistryObject<Block> BROOD_SAC = BLOCKS.register("brood_sac",
            () -> new BroodSacBlock(see(
                    BlockBehaviour.Properties.of().setId(BLOCKS.key("brood_sac"))
                            .mapColor(MapColor.COLOR_RED)
                            .noCollision()
                            .strength(0.6f)
                            .sound(SoundType.SLIME_BLOCK)
                            .randomTicks()
                            .pushReaction(PushReaction.DESTROY)
                            .lightLevel(state -> state.getValue(BroodSacBlock.DEAD)
                                    ? 0
                                    : (state.getValue(BroodSacBlock.BURST)
                                            ? 2
                                            : 5 + state.getValue(BroodSacBlock.SWELL))))));

    /**
     * noOcclusion stops this block from culling the faces of neighbouring blocks.
     */
    // ── Cathedral blocks ──────────────────────────────────────────────────────
    public static final RegistryObject<Block> SARCOPHAGUS = BLOCKS.register("sarcophagus",
            () -> new CathedralBlocks.Sarcophagus(
                    stoneProps("sarcophagus", 3.0f, SoundType.DEEPSLATE_BRICKS)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK)));

    /**
     * Strength 2.0 / 6.0 with the correct tool required and the METAL sound.
     */
    public static final RegistryObject<Block> ORGAN_PIPE = BLOCKS.register("organ_pipe",
            () -> new CathedralBlocks.OrganPipe(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("organ_pipe"))
                    .mapColor(MapColor.METAL)
                    .strength(2.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /**
     * Starts from woodProps, so it has hardness 1.5 and resistance 2.0, and adds noOcclusion.
     */
    public static final RegistryObject<Block> CATHEDRAL_ORGAN = BLOCKS.register("cathedral_organ",
            () -> new CathedralBlocks.Organ(
                    woodProps("cathedral_organ").noOcclusion()));

    /**
     * Repeats the organ's woodProps plus noOcclusion.
     */
    public static final RegistryObject<Block> CONFESSIONAL_SCREEN =
            BLOCKS.register("confessional_screen",
                    () -> new CathedralBlocks.Screen(
                            woodProps("confessional_screen").noOcclusion()));

    /**
     * stoneProps with hardness 2.5, so it needs the correct tool for drops.
     */
    public static final RegistryObject<Block> PILGRIM_STONE = BLOCKS.register("pilgrim_stone",
            () -> new CathedralBlocks.PilgrimStone(
                    stoneProps("pilgrim_stone", 2.5f, SoundType.DEEPSLATE)));

    // --- the flesh between: a living map -----------------------------------
    public static final RegistryObject<Block> WITHERED_STUB = BLOCKS.register("withered_stub",
            () -> new FleshBlocks.Stub(
                    plantProps("withered_stub", SoundType.ROOTS, 0, false)
                            .mapColor(MapColor.COLOR_GRAY)));

    /**
     * A plain Block with strength 0.6 and the ROOTED_DIRT sound; it does not random tick because
     * it is not built from fleshProps.
     */
    public static final RegistryObject<Block> WITHERED_FLESH =
            BLOCKS.register("withered_flesh",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("withered_flesh"))
                            .mapColor(MapColor.TERRACOTTA_GRAY)
                            .strength(0.6f)
                            .sound(SoundType.ROOTED_DIRT)));

    /**
     * Strength 0.4 and the MOSS sound.
     */
    public static final RegistryObject<Block> BURNT_PETAL =
            BLOCKS.register("burnt_petal",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("burnt_petal"))
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(0.4f)
                            .sound(SoundType.MOSS)));

    // --- buried city: cover under fire -------------------------------------
    public static final RegistryObject<Block> CAR_BODY = BLOCKS.register("car_body",
            () -> new CityBlocks.CarBody(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("car_body"))
                    .mapColor(MapColor.METAL)
                    .strength(3.0f, 6.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.COPPER)));

    /**
     * Strength 0.6 with the NETHER_WOOD sound.
     */
    public static final RegistryObject<Block> ROTTEN_FLOOR = BLOCKS.register("rotten_floor",
            () -> new CityBlocks.RottenFloor(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("rotten_floor"))
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(0.6f)
                    .sound(SoundType.NETHER_WOOD)));

    /**
     * Constant light 2; replaceable and without collision, so placing another block here
     * overwrites it.
     */
    public static final RegistryObject<Block> FLESH_POOL = BLOCKS.register("flesh_pool",
            () -> new CityBlocks.FleshPool(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("flesh_pool"))
                    .mapColor(MapColor.CRIMSON_NYLIUM)
                    .strength(0.2f)
                    .noCollision()
                    .noOcclusion()
                    .replaceable()
                    .pushReaction(PushReaction.DESTROY)
                    .sound(SoundType.HONEY_BLOCK)
                    .lightLevel(state -> 2)));

    /**
     * Hardness 1.2 with a much higher blast resistance of 9.0.
     */
    public static final RegistryObject<Block> SANDBAGS = BLOCKS.register("sandbags",
            () -> new Block(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("sandbags"))
                    .mapColor(MapColor.SAND)
                    .strength(1.2f, 9.0f)
                    .sound(SoundType.WOOL)));

    /**
     * Unbreakable and lootless. Light reads CityBlocks.LOCK: exactly 3 gives 7, and every other
     * value gives 2, so LOCK 2 still gives 2.
     */
    public static final RegistryObject<Block> MILITARY_CRADLE =
            BLOCKS.register("military_cradle",
                    () -> new CityBlocks.MilitaryCradle(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("military_cradle"))
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(-1.0f, 3_600_000.0f)
                            .noLootTable()
                            .noOcclusion()
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(state -> state.getValue(CityBlocks.LOCK) == 3
                                    ? 7 : 2)));

    // --- sublevel biolab ---------------------------------------------------
    public static final RegistryObject<Block> LAB_TILE = BLOCKS.register("lab_tile",
            () -> new Block(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("lab_tile"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.STONE)));

    /**
     * Lab panel and stripe share strength 2.0 / 6.0 and the METAL sound; lab tile uses the same
     * strength with the STONE sound.
     */
    public static final RegistryObject<Block> LAB_PANEL = BLOCKS.register("lab_panel",
            () -> new Block(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("lab_panel"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.METAL)));

    public static final RegistryObject<Block> LAB_PANEL_STRIPE =
            BLOCKS.register("lab_panel_stripe",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("lab_panel_stripe"))
                            .mapColor(MapColor.QUARTZ)
                            .strength(2.0f, 6.0f)
                            .sound(SoundType.METAL)));

    /**
     * The grating is the only one of the four lab surface blocks that is non-occluding.
     */
    public static final RegistryObject<Block> LAB_GRATING =
            BLOCKS.register("lab_grating",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("lab_grating"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(3.0f, 6.0f)
                            .noOcclusion()));

    /**
     * Light 10 when LabBlocks.LIT is set and 0 otherwise; strength 3.0 / 9.0.
     */
    public static final RegistryObject<Block> REACTOR_LINER =
            BLOCKS.register("reactor_liner",
                    () -> new LabBlocks.ReactorLiner(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("reactor_liner"))
                            .mapColor(MapColor.QUARTZ)
                            .strength(3.0f, 9.0f)
                            .sound(SoundType.STONE)
                            .lightLevel(state -> state.getValue(LabBlocks.LIT) ? 10 : 0)));

    /**
     * Reads the same LabBlocks.LIT property as the reactor liner and gives 15 when lit.
     */
    public static final RegistryObject<Block> LAB_LIGHT = BLOCKS.register("lab_light",
            () -> new LabBlocks.CeilingLight(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("lab_light"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(0.6f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(LabBlocks.LIT) ? 15 : 0)));

    /**
     * Constant light 7, independent of state.
     */
    public static final RegistryObject<Block> EMERGENCY_LIGHT =
            BLOCKS.register("emergency_light",
                    () -> new LabBlocks.EmergencyLight(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("emergency_light"))
                            .mapColor(MapColor.COLOR_RED)
                            .strength(0.6f)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .lightLevel(state -> 7)));

    // furnishings: props with their own shapes
    public static final RegistryObject<Block> LAB_BENCH = BLOCKS.register("lab_bench",
            () -> new LabBlocks.Furnishing(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("lab_bench"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(2.5f, 6.0f)
                    .sound(SoundType.METAL),
                    Block.box(0, 0, 0, 16, 16, 16)));

    /**
     * LabBlocks.Furnishing takes its shape as the second argument. Block.box works in sixteenths
     * of a block: the bench's box(0,0,0,16,16,16) fills the cube, while the fume hood starts at z
     * 1, leaving a one-sixteenth gap on that side.
     */
    public static final RegistryObject<Block> FUME_HOOD = BLOCKS.register("fume_hood",
            () -> new LabBlocks.Furnishing(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("fume_hood"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(2.5f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion(),
                    Block.box(0, 0, 1, 16, 16, 16)));

    /**
     * box(4,0,3,12,13,13) makes the microscope 8 sixteenths wide, 13 tall and 10 deep.
     */
    public static final RegistryObject<Block> MICROSCOPE = BLOCKS.register("microscope",
            () -> new LabBlocks.Furnishing(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("microscope"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(1.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion(),
                    Block.box(4, 0, 3, 12, 13, 13)));

    /**
     * box(2,0,2,14,8,14) gives a 12 by 12 footprint and half a block of height.
     */
    public static final RegistryObject<Block> CENTRIFUGE = BLOCKS.register("centrifuge",
            () -> new LabBlocks.Furnishing(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("centrifuge"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(1.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion(),
                    Block.box(2, 0, 2, 14, 8, 14)));

    /**
     * WallFurnishing with box(0,1,15,16,15,16): a board one sixteenth thick against the z 16 side,
     * from height 1 to 15.
     */
    public static final RegistryObject<Block> WHITEBOARD = BLOCKS.register("whiteboard",
            () -> new LabBlocks.WallFurnishing(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("whiteboard"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(1.0f)
                    .sound(SoundType.WOOD)
                    .noOcclusion(),
                    Block.box(0, 1, 15, 16, 15, 16)));

    /**
     * Unbreakable, lootless and non-occluding, with constant light 4.
     */
    public static final RegistryObject<Block> KEYCARD_READER =
            BLOCKS.register("keycard_reader",
                    () -> new LabBlocks.KeycardReader(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("keycard_reader"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(-1.0f, 3_600_000.0f)
                            .noLootTable()
                            .noOcclusion()
                            .lightLevel(state -> 4)));

    /**
     * Unmineable, explosion-proof and lootless, like every entry here with hardness -1. It shares
     * the BLOCK push reaction only with VAULT_DOOR and SARCOPHAGUS.
     */
    public static final RegistryObject<Block> BLAST_DOOR = BLOCKS.register("blast_door",
            () -> new LabBlocks.BlastDoor(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("blast_door"))
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .strength(-1.0f, 3_600_000.0f)
                    .noLootTable()
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * Unbreakable and lootless like the blast door, but with no push reaction set.
     */
    public static final RegistryObject<Block> COOLANT_LEVER =
            BLOCKS.register("coolant_lever",
                    () -> new LabBlocks.CoolantLever(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("coolant_lever"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(-1.0f, 3_600_000.0f)
                            .noLootTable()
                            .noOcclusion()));

    /**
     * Breakable, strength 1.0.
     */
    public static final RegistryObject<Block> TAPE_RECORDER =
            BLOCKS.register("tape_recorder",
                    () -> new LabBlocks.TapeRecorder(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("tape_recorder"))
                            .mapColor(MapColor.COLOR_GRAY)
                            .strength(1.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    /**
     * Unbreakable and lootless.
     */
    public static final RegistryObject<Block> DIRECTOR_DESK = BLOCKS.register("director_desk",
            () -> new LabBlocks.DirectorDesk(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("director_desk"))
                    .mapColor(MapColor.WOOD)
                    .sound(SoundType.WOOD)
                    .strength(-1.0f, 3_600_000.0f)
                    .noLootTable()
                    .noOcclusion()));

    /**
     * Strength 3.0 / 6.0, breakable, with no noLootTable call.
     */
    public static final RegistryObject<Block> HAZMAT_LOCKER =
            BLOCKS.register("hazmat_locker",
                    () -> new LabBlocks.HazmatLocker(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("hazmat_locker"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(3.0f, 6.0f)
                            .noOcclusion()));

    /**
     * Light 13 when LabBlocks.CORE is set and 0 otherwise; unbreakable and lootless.
     */
    public static final RegistryObject<Block> REACTOR_RACK =
            BLOCKS.register("reactor_rack",
                    () -> new LabBlocks.ReactorRack(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("reactor_rack"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .strength(-1.0f, 3_600_000.0f)
                            .noLootTable()
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(LabBlocks.CORE) ? 13 : 0)));

    /**
     * Light 5 until LabBlocks.BURST is set, then 0.
     */
    public static final RegistryObject<Block> CONTAINMENT_TANK =
            BLOCKS.register("containment_tank",
                    () -> new LabBlocks.ContainmentTank(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("containment_tank"))
                            .mapColor(MapColor.COLOR_LIGHT_GREEN)
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.GLASS)
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(LabBlocks.BURST) ? 0 : 5)));

    // --- the shelter -------------------------------------------------------
    public static final RegistryObject<Block> SHELTER_CONCRETE =
            BLOCKS.register("shelter_concrete",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_concrete"))
                            .mapColor(MapColor.STONE)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .strength(2.5f, 9.0f)));

    /**
     * The three shelter concrete blocks share strength 2.5 / 9.0 and the correct-tool requirement.
     */
    public static final RegistryObject<Block> SHELTER_CONCRETE_STRIPE =
            BLOCKS.register("shelter_concrete_stripe",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_concrete_stripe"))
                            .mapColor(MapColor.STONE)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .strength(2.5f, 9.0f)));

    public static final RegistryObject<Block> SHELTER_FLOOR =
            BLOCKS.register("shelter_floor",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_floor"))
                            .mapColor(MapColor.STONE)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .strength(2.5f, 9.0f)));

    /**
     * Light 14 when ShelterBlocks.LIT is set, 0 otherwise.
     */
    public static final RegistryObject<Block> CAGE_LIGHT =
            BLOCKS.register("cage_light",
                    () -> new ShelterBlocks.CageLight(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("cage_light"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(0.6f)
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(ShelterBlocks.LIT) ? 14 : 0)));

    /**
     * Strength 2.0 / 4.0.
     */
    public static final RegistryObject<Block> BUNK = BLOCKS.register("bunk",
            () -> new ShelterBlocks.Bunk(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("bunk"))
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.METAL)
                    .strength(2.0f, 4.0f)
                    .noOcclusion()));

    /**
     * Strength 2.5 / 6.0.
     */
    public static final RegistryObject<Block> SHELTER_LOCKER =
            BLOCKS.register("shelter_locker",
                    () -> new ShelterBlocks.Locker(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_locker"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(2.5f, 6.0f)
                            .noOcclusion()));

    /**
     * Light steps with ShelterBlocks.POWER: 2 gives 6, 1 gives 3, and any other value, including
     * 0, gives 0.
     */
    public static final RegistryObject<Block> GENERATOR =
            BLOCKS.register("generator",
                    () -> new ShelterBlocks.Generator(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("generator"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .strength(-1.0f, 3_600_000.0f)
                            .noLootTable()
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(ShelterBlocks.POWER) == 2
                                    ? 6 : state.getValue(ShelterBlocks.POWER) == 1 ? 3 : 0)));

    /**
     * Unbreakable and lootless, with no light.
     */
    public static final RegistryObject<Block> GENERATOR_LEVER =
            BLOCKS.register("generator_lever",
                    () -> new ShelterBlocks.GeneratorLever(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("generator_lever"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(-1.0f, 3_600_000.0f)
                            .noLootTable()
                            .noOcclusion()));

    /**
     * Light 9 when THROWN is set and 2 otherwise.
     */
    public static final RegistryObject<Block> OVERLOAD_SWITCH =
            BLOCKS.register("overload_switch",
                    () -> new ShelterBlocks.OverloadSwitch(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("overload_switch"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(-1.0f, 3_600_000.0f)
                            .noLootTable()
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(ShelterBlocks.THROWN) ? 9 : 2)));

    /**
     * Strength 2.0 / 6.0.
     */
    public static final RegistryObject<Block> SHELTER_VENT =
            BLOCKS.register("shelter_vent",
                    () -> new ShelterBlocks.Vent(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_vent"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(2.0f, 6.0f)
                            .noOcclusion()));

    /**
     * Light 5 when ShelterBlocks.ON is set and 2 otherwise.
     */
    public static final RegistryObject<Block> RADIO_SET =
            BLOCKS.register("radio_set",
                    () -> new ShelterBlocks.RadioSet(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("radio_set"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(-1.0f, 3_600_000.0f)
                            .noLootTable()
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(ShelterBlocks.ON) ? 5 : 2)));

    /**
     * Same LabBlocks.BlastDoor class and properties as BLAST_DOOR; only the id differs.
     * PushReaction.BLOCK, which pistons cannot move, is also given to the sarcophagus, blast door,
     * assembly cradle, rosemont device, thorn root and launch mark.
     */
    public static final RegistryObject<Block> VAULT_DOOR = BLOCKS.register("vault_door",
            () -> new LabBlocks.BlastDoor(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("vault_door"))
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .strength(-1.0f, 3_600_000.0f)
                    .noLootTable()
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * Strength 0.6; its item is registered by hand further down, with lore and a stack size of 4,
     * instead of through blockItem.
     */
    public static final RegistryObject<Block> FUEL_CANISTER =
            BLOCKS.register("fuel_canister",
                    () -> new ShelterBlocks.FuelCanister(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("fuel_canister"))
                            .mapColor(MapColor.COLOR_RED)
                            .sound(SoundType.METAL)
                            .strength(0.6f)
                            .noOcclusion()));

    /**
     * Constant light 2.
     */
    public static final RegistryObject<Block> CEILING_ROOTS =
            BLOCKS.register("ceiling_roots",
                    () -> new ShelterBlocks.CeilingRoots(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("ceiling_roots"))
                            .mapColor(MapColor.COLOR_GREEN)
                            .sound(SoundType.HANGING_ROOTS)
                            .strength(0.3f)
                            .noOcclusion()
                            .lightLevel(state -> 2)));

    /**
     * Strength 3.0 / 6.0 and the MUD sound.
     */
    public static final RegistryObject<Block> FUSED_RESIDENT = BLOCKS.register("fused_resident",
            () -> new ShelterBlocks.FusedResident(BlockBehaviour.Properties.of().setId(BLOCKS.key("fused_resident")).mapColor(MapColor.CRIMSON_STEM).sound(SoundType.MUD)
                    .strength(3.0f, 6.0f)));

    /**
     * Uses ShelterBlocks.ASSEMBLY for its light, a different property from the PARTS count the
     * assembly cradle reads.
     */
    public static final RegistryObject<Block> ASSEMBLY_MOUNT = BLOCKS.register("assembly_mount",
            () -> new ShelterBlocks.AssemblyMount(BlockBehaviour.Properties.of().setId(BLOCKS.key("assembly_mount")).mapColor(MapColor.METAL).sound(SoundType.NETHERITE_BLOCK)
                    // Indestructible and unlootable. Light follows the ASSEMBLY property (9 when
                    // set, 2 otherwise).
                    .strength(-1.0f, 3600000.0f).noLootTable().noOcclusion()
                    .lightLevel(s -> s.getValue(ShelterBlocks.ASSEMBLY) ? 9 : 2)));

    /**
     * Breakable, strength 3.0 with resistance 1200, pistons cannot move it, and light is 6 once
     * ShelterBlocks.PARTS is above 0.
     */
    public static final RegistryObject<Block> ASSEMBLY_CRADLE = BLOCKS.register("assembly_cradle",
            () -> new ShelterBlocks.AssemblyCradle(BlockBehaviour.Properties.of().setId(BLOCKS.key("assembly_cradle")).mapColor(MapColor.METAL).sound(SoundType.NETHERITE_BLOCK)
                    .strength(3.0f, 1200.0f).noOcclusion().pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> s.getValue(ShelterBlocks.PARTS) > 0 ? 6 : 0)));

    /**
     * Placed from the RosemontDeviceItem registered further down, which wraps this block, not from
     * a blockItem entry.
     */
    public static final RegistryObject<Block> ROSEMONT_DEVICE = BLOCKS.register("rosemont_device",
            () -> new DeviceBlocks.RosemontDevice(BlockBehaviour.Properties.of().setId(BLOCKS.key("rosemont_device")).mapColor(MapColor.METAL).sound(SoundType.NETHERITE_BLOCK)
                    // Indestructible and unlootable, constant light 10.
                    .strength(-1.0f, 3600000.0f).noLootTable().noOcclusion().pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> 10)));

    /**
     * Pistons cannot move it (BLOCK).
     */
    public static final RegistryObject<Block> THORN_ROOT = BLOCKS.register("thorn_root",
            () -> new DeviceBlocks.ThornRoot(BlockBehaviour.Properties.of().setId(BLOCKS.key("thorn_root")).mapColor(MapColor.COLOR_BROWN).sound(SoundType.ROOTS)
                    // Indestructible, unlootable, constant light 2.
                    .strength(-1.0f, 3600000.0f).noLootTable().pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> 2)));

    /**
     * Strength 0.1, lootless, ignitable by lava, destroyed by pistons and constant light 4.
     */
    public static final RegistryObject<Block> BLOOM_GRAFT = BLOCKS.register("bloom_graft",
            () -> new DeviceBlocks.BloomGraft(BlockBehaviour.Properties.of().setId(BLOCKS.key("bloom_graft")).mapColor(MapColor.COLOR_LIGHT_GREEN).sound(SoundType.MOSS_CARPET)
                    .strength(0.1f).noLootTable().noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> 4)));

    /**
     * Pistons cannot move it (BLOCK).
     */
    public static final RegistryObject<Block> LAUNCH_MARK = BLOCKS.register("launch_mark",
            () -> new LaunchMarkBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("launch_mark")).mapColor(MapColor.COLOR_LIGHT_GREEN).sound(SoundType.DEEPSLATE_TILES)
                    // Indestructible, unlootable, constant light 7.
                    .strength(-1.0f, 3600000.0f).noLootTable().noOcclusion().pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> 7)));

    /**
     * A vanilla LanternBlock under a new id with constant light 14, forceSolidOn and destroyed by
     * pistons.
     */
    public static final RegistryObject<Block> DRIFTLIGHT_LANTERN = BLOCKS.register("driftlight_lantern",
            () -> new LanternBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("driftlight_lantern")).mapColor(MapColor.METAL).forceSolidOn().strength(3.5f).sound(SoundType.LANTERN)
                    .lightLevel(state -> 14).noOcclusion().pushReaction(PushReaction.DESTROY)));

    // An invisible, replaceable, non-colliding light block; its light level comes from its
    // LEVEL property.
    public static final RegistryObject<Block> HAND_LIGHT = BLOCKS.register("hand_light",
            () -> new HandLightBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("hand_light")).mapColor(MapColor.NONE).replaceable()
                    .noCollision().noOcclusion().noLootTable().noTerrainParticles().instabreak().randomTicks()
                    .pushReaction(PushReaction.DESTROY).sound(SoundType.EMPTY)
                    .isValidSpawn((state, level, pos, type) -> staticNeverSpawnsFour(state, level, pos, type))
                    .lightLevel(state -> state.getValue(HandLightBlock.LEVEL))));

    /** Head blocks for the mobs. */
    public static final RegistryObject<Block> HOLLOW_NEIGHBOR_HEAD_BLOCK = BLOCKS.register("hollow_neighbor_head",
            () -> new WatchingHeadBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("hollow_neighbor_head")).mapColor(MapColor.COLOR_GRAY).strength(1.0f)
                    .sound(SoundType.SLIME_BLOCK).noOcclusion()));

    /* Monster heads; some use the watching variant. */
    public static final RegistryObject<Block> STITCHJAW_HEAD_BLOCK = headBlock("stitchjaw_head",
            MapColor.TERRACOTTA_WHITE);
    /**
     * headBlock builds a plain HeadBlock; only the WatchingHeadBlock variants belong to the
     * WATCHING_HEAD block entity type below.
     */
    public static final RegistryObject<Block> WEEPING_SHEPHERD_HEAD_BLOCK = headBlock("weeping_shepherd_head",
            MapColor.COLOR_BLACK);
    public static final RegistryObject<Block> LULLABY_MOTHER_HEAD_BLOCK = headBlock("lullaby_mother_head",
            MapColor.COLOR_PURPLE);
    public static final RegistryObject<Block> BROADCAST_HEAD_BLOCK = headBlock("broadcast_head",
            MapColor.COLOR_LIGHT_GRAY);
    public static final RegistryObject<Block> LITTLE_LAMB_HEAD_BLOCK = headBlock("little_lamb_head",
            MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> THE_HYMNAL_HEAD_BLOCK = headBlock("the_hymnal_head", MapColor.COLOR_RED);
    public static final RegistryObject<Block> THE_UNDERNEATH_HEAD_BLOCK = headBlock("the_underneath_head",
            MapColor.DIRT);
    /**
     * The bunnyman, mothman and flatwoods heads use watchingHeadBlock, so they are
     * WatchingHeadBlock instances and must be listed in the WATCHING_HEAD block entity set.
     */
    public static final RegistryObject<Block> BUNNYMAN_HEAD_BLOCK = watchingHeadBlock("bunnyman_head",
            MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> HOOKMAN_HEAD_BLOCK = headBlock("hookman_head", MapColor.SAND);
    public static final RegistryObject<Block> HOGSHEAD_HEAD_BLOCK = headBlock("hogshead_head", MapColor.TERRACOTTA_PINK);
    public static final RegistryObject<Block> PORCELAIN_MAN_HEAD_BLOCK = headBlock("porcelain_man_head", MapColor.SNOW);
    public static final RegistryObject<Block> HARVESTMAN_HEAD_BLOCK = headBlock("harvestman_head", MapColor.COLOR_BROWN);
    public static final RegistryObject<Block> MOTHMAN_HEAD_BLOCK = watchingHeadBlock("mothman_head",
            MapColor.COLOR_BLACK);
    public static final RegistryObject<Block> JERSEY_DEVIL_HEAD_BLOCK = headBlock("jersey_devil_head",
            MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> DOGMAN_HEAD_BLOCK = headBlock("dogman_head", MapColor.COLOR_GRAY);
    public static final RegistryObject<Block> FLATWOODS_MONSTER_HEAD_BLOCK = watchingHeadBlock("flatwoods_monster_head",
            MapColor.COLOR_RED);
    public static final RegistryObject<Block> THE_GARDENER_HEAD_BLOCK = headBlock("the_gardener_head",
            MapColor.COLOR_GREEN);
    public static final RegistryObject<Block> ROOTLING_HEAD_BLOCK = headBlock("rootling_head",
            MapColor.TERRACOTTA_WHITE);

    /**
     * Built inline with the same properties watchingHeadBlock would give.
     */
    public static final RegistryObject<Block> ANTLERKIN_HEAD_BLOCK = BLOCKS.register("antlerkin_head",
            () -> new WatchingHeadBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("antlerkin_head")).mapColor(MapColor.COLOR_BROWN).strength(1.0f)
                    .sound(SoundType.SLIME_BLOCK).noOcclusion()));
    /**
     * The valid-block set names all five WatchingHeadBlock instances; a watching head missing from
     * it is not a valid block for this type. Set.of also throws if an element repeats, and each
     * get must resolve before this supplier runs.
     */
    public static final RegistryObject<BlockEntityType<WatchingHeadBlockEntity>> WATCHING_HEAD =
            BLOCK_ENTITIES.register("watching_head", () -> new BlockEntityType<>(WatchingHeadBlockEntity::new,
                    java.util.Set.of(HOLLOW_NEIGHBOR_HEAD_BLOCK.get(), ANTLERKIN_HEAD_BLOCK.get(),
                            BUNNYMAN_HEAD_BLOCK.get(), MOTHMAN_HEAD_BLOCK.get(), FLATWOODS_MONSTER_HEAD_BLOCK.get())));

    /**
     * Strength 2.5 / 6.0 with the correct tool required and the POLISHED_DEEPSLATE sound.
     */
    public static final RegistryObject<Block> BLOOD_SPOUT = BLOCKS.register("blood_spout",
            () -> new BloodSpoutBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("blood_spout")).mapColor(MapColor.DEEPSLATE)
                    .strength(2.5f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.POLISHED_DEEPSLATE)
                    .noOcclusion()));
    /**
     * The block entity type accepts only BLOOD_SPOUT, fetched with get inside the supplier, so the
     * block must resolve first.
     */
    public static final RegistryObject<BlockEntityType<BloodSpoutBlockEntity>> BLOOD_SPOUT_BE =
            BLOCK_ENTITIES.register("blood_spout", () -> new BlockEntityType<>(BloodSpoutBlockEntity::new, java.util.Set.of(BLOOD_SPOUT.get())));

    /**
     * Strength 3.0 / 9.0 with the correct tool required.
     */
    public static final RegistryObject<Block> MENDED_STATUE = BLOCKS.register("mended_statue",
            () -> new MendedStatueBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("mended_statue")).mapColor(MapColor.STONE)
                    .strength(3.0f, 9.0f).requiresCorrectToolForDrops().sound(SoundType.STONE).noOcclusion()));
    /**
     * One valid block, MENDED_STATUE, fetched inside the supplier.
     */
    public static final RegistryObject<BlockEntityType<MendedStatueBlockEntity>> MENDED_STATUE_BE =
            BLOCK_ENTITIES.register("mended_statue", () -> new BlockEntityType<>(MendedStatueBlockEntity::new, java.util.Set.of(MENDED_STATUE.get())));

    // Radio mast base and top segment; both share the mast properties.
    public static final RegistryObject<Block> RADIO_MAST = BLOCKS.register("radio_mast",
            () -> new RadioMastBlock(mastProps("radio_mast"), false));

    /**
     * Base and top are the same RadioMastBlock class; the boolean is false for the base and true
     * for the top.
     */
    public static final RegistryObject<Block> RADIO_MAST_TOP = BLOCKS.register("radio_mast_top",
            () -> new RadioMastBlock(mastProps("radio_mast_top"), true));

    /**
     * mastProps gives strength 5.0 / 6.0, the correct tool, the IRON sound and noOcclusion.
     */
    public static final RegistryObject<Block> MAST_ANTENNA = BLOCKS.register("mast_antenna",
            () -> new MastAntennaBlock(mastProps("mast_antenna")));

    /** Light 12 when lit, 3 otherwise. */
    public static final RegistryObject<Block> AVIATION_LIGHT = BLOCKS.register("aviation_light",
            () -> new AviationLightBlock(mastProps("aviation_light")
                    .lightLevel(s -> s.getValue(AviationLightBlock.LIT) ? 12 : 3)
                    .sound(SoundType.GLASS)));

    /**
     * Strength 3.0 / 9.0 with the correct tool required.
     */
    public static final RegistryObject<Block> GUY_ANCHOR = BLOCKS.register("guy_anchor",
            () -> new GuyAnchorBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("guy_anchor")).mapColor(MapColor.STONE)
                    .strength(3.0f, 9.0f).requiresCorrectToolForDrops().sound(SoundType.STONE).noOcclusion()));
    /**
     * One valid block, GUY_ANCHOR.
     */
    public static final RegistryObject<BlockEntityType<GuyAnchorBlockEntity>> GUY_ANCHOR_BE =
            BLOCK_ENTITIES.register("guy_anchor", () -> new BlockEntityType<>(GuyAnchorBlockEntity::new, java.util.Set.of(GUY_ANCHOR.get())));

    // ── entities ──────────────────────────────────────────────────────────────────────────────
    // ---- Entity types ----
    public static final RegistryObject<EntityType<HollowNeighbor>> HOLLOW_NEIGHBOR = mob("hollow_neighbor",
            HollowNeighbor::new, 0.6f, 2.4f);

    /**
     * mob registers each type as MONSTER with tracking range 10; sized takes width then height, so
     * the stitchjaw is 1.5 wide but only 0.6 tall.
     */
    public static final RegistryObject<EntityType<Stitchjaw>> STITCHJAW = mob("stitchjaw",
            Stitchjaw::new, 1.5f, 0.6f);

    public static final RegistryObject<EntityType<WeepingShepherd>> WEEPING_SHEPHERD = mob("weeping_shepherd",
            WeepingShepherd::new, 0.6f, 2.2f);

    /**
     * Height 3.0, taller than most creatures here, which stand between 1.95 and 2.4.
     */
    public static final RegistryObject<EntityType<LullabyMother>> LULLABY_MOTHER = mob("lullaby_mother",
            LullabyMother::new, 0.6f, 3.0f);

    public static final RegistryObject<EntityType<Broadcast>> BROADCAST =
            mob("broadcast", Broadcast::new, 0.6F, 2.0F);

    /**
     * 0.45 wide by 1.1 tall.
     */
    public static final RegistryObject<EntityType<LittleLamb>> LITTLE_LAMB = mob("little_lamb",
            LittleLamb::new, 0.45f, 1.1f);

    public static final RegistryObject<EntityType<TheHymnal>> THE_HYMNAL =
            mob("the_hymnal", TheHymnal::new, 0.6F, 2.4F);

    public static final RegistryObject<EntityType<TheUnderneath>> THE_UNDERNEATH = mob("the_underneath",
            TheUnderneath::new, 0.6f, 2.1f);

    public static final RegistryObject<EntityType<Antlerkin>> ANTLERKIN =
            mob("antlerkin", Antlerkin::new, 0.7F, 2.7F);
    public static final RegistryObject<EntityType<Bunnyman>> BUNNYMAN =
            mob("bunnyman", Bunnyman::new, 0.7F, 1.95F);
    public static final RegistryObject<EntityType<Hookman>> HOOKMAN =
            mob("hookman", Hookman::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Hogshead>> HOGSHEAD =
            mob("hogshead", Hogshead::new, 0.95F, 1.99F);
    public static final RegistryObject<EntityType<PorcelainMan>> PORCELAIN_MAN = mob("porcelain_man",
            PorcelainMan::new, 0.6f, 1.95f);
    public static final RegistryObject<EntityType<Harvestman>> HARVESTMAN =
            mob("harvestman", Harvestman::new, 0.7F, 1.95F);

    /**
     * mob never calls fireImmune, so none of the types it builds is fire immune through its type.
     */
    public static final RegistryObject<EntityType<Mothman>> MOTHMAN =
            mob("mothman", Mothman::new, 0.9F, 2.4F);
    public static final RegistryObject<EntityType<JerseyDevil>> JERSEY_DEVIL = mob("jersey_devil",
            JerseyDevil::new, 0.8f, 1.95f);
    public static final RegistryObject<EntityType<Dogman>> DOGMAN =
            mob("dogman", Dogman::new, 0.9F, 1.95F);
    public static final RegistryObject<EntityType<FlatwoodsMonster>> FLATWOODS_MONSTER = mob("flatwoods_monster",
            FlatwoodsMonster::new, 0.9f, 2.4f);

    /**
     * Hitbox 1.6 wide and 3.6 tall.
     */
    public static final RegistryObject<EntityType<TheMended>> THE_MENDED =
            mob("the_mended", TheMended::new, 1.6F, 3.6F);

    public static final RegistryObject<EntityType<TheGardener>> THE_GARDENER = mob("the_gardener",
            TheGardener::new, 1.0f, 3.3f);

    public static final RegistryObject<EntityType<Rootling>> ROOTLING =
            mob("rootling", Rootling::new, 0.5F, 0.7F);

    /**
     * 3.0 wide but only 2.2 tall.
     */
    public static final RegistryObject<EntityType<GreatFlower>> GREAT_FLOWER = mob("great_flower",
            GreatFlower::new, 3.0f, 2.2f);

    /**
     * 1.6 wide by 4.2 tall.
     */
    public static final RegistryObject<EntityType<GiantFlytrap>> GIANT_FLYTRAP = mob("giant_flytrap",
            GiantFlytrap::new, 1.6f, 4.2f);

    public static final RegistryObject<EntityType<Driftlight>> DRIFTLIGHT =
            mob("driftlight", Driftlight::new, 0.9F, 1.6F);

    /**
     * A 0.9 cube.
     */
    public static final RegistryObject<EntityType<VoidLamprey>> VOID_LAMPREY =
            mob("void_lamprey", VoidLamprey::new, 0.9F, 0.9F);

    /**
     * Built by hand as MISC rather than through mob: updateInterval 1 sends updates every tick,
     * noSummon keeps it out of the summon command and fireImmune protects it from fire. It still
     * gets default attributes in registerAttributes.
     */
    public static final RegistryObject<EntityType<VoidHand>> VOID_HAND = ENTITIES.register("void_hand",
            () -> EntityType.Builder.of(VoidHand::new, MobCategory.MISC)
                    .sized(1.4f, 0.8f).clientTrackingRange(10).updateInterval(1)
                    .noSummon().fireImmune().build(ENTITIES.key("void_hand")));

    /**
     * Registered as "garden_gate", the same path as the gate block; GATE_LEAF is only the field
     * name. A 3.0 cube, fire immune, and saved with the chunk since noSave is not called.
     */
    public static final RegistryObject<EntityType<GardenGate>> GATE_LEAF = ENTITIES.register("garden_gate",
            () -> EntityType.Builder.of(GardenGate::new, MobCategory.MISC)
                    .sized(3.0f, 3.0f).clientTrackingRange(10)
                    .fireImmune().build(ENTITIES.key("garden_gate")));

    /**
     * 1.4 wide and 4.6 tall, built through mob.
     */
    public static final RegistryObject<EntityType<HollowSaint>> HOLLOW_SAINT = mob("hollow_saint",
            HollowSaint::new, 1.4f, 4.6f);

    /**
     * noSave keeps rifts out of saved chunks, so they do not come back after an unload; unlike the
     * void hand it can still be summoned.
     */
    public static final RegistryObject<EntityType<HollowRift>> HOLLOW_RIFT = ENTITIES.register("hollow_rift",
            () -> EntityType.Builder.of(HollowRift::new, MobCategory.MISC)
                    .sized(3.0f, 0.4f).clientTrackingRange(10)
                    .noSave().fireImmune().build(ENTITIES.key("hollow_rift")));

    /**
     * Tracking range 0, the value vanilla gives its marker entity, together with noSave, noSummon
     * and fireImmune.
     */
    public static final RegistryObject<EntityType<VoidWreck>> VOID_WRECK = ENTITIES.register("void_wreck",
            () -> EntityType.Builder.of(VoidWreck::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(0)
                    .noSave().noSummon().fireImmune().build(ENTITIES.key("void_wreck")));

    /**
     * Same settings as the void wreck: range 0, not saved, not summonable, fire immune.
     */
    public static final RegistryObject<EntityType<CathedralLight>> CATHEDRAL_LIGHT = ENTITIES.register("cathedral_light",
            () -> EntityType.Builder.<CathedralLight>of(CathedralLight::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(0).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("cathedral_light")));
    /**
     * 6.0 wide and 3.0 tall, tracked from 16 chunks and updated every 2 ticks; unlike most MISC
     * types here it is saved.
     */
    public static final RegistryObject<EntityType<GreatBloom>> GREAT_BLOOM = ENTITIES.register("great_bloom",
            () -> EntityType.Builder.<GreatBloom>of(GreatBloom::new, MobCategory.MISC)
                    .sized(6.0F, 3.0F).clientTrackingRange(16).updateInterval(2).fireImmune()
                    .build(ENTITIES.key("great_bloom")));
    /**
     * Updated every tick, not summonable, fire immune and saved.
     */
    public static final RegistryObject<EntityType<BloomTendril>> BLOOM_TENDRIL = ENTITIES.register("bloom_tendril",
            () -> EntityType.Builder.<BloomTendril>of(BloomTendril::new, MobCategory.MISC)
                    .sized(1.2F, 1.2F).clientTrackingRange(16).updateInterval(1).noSummon().fireImmune()
                    .build(ENTITIES.key("bloom_tendril")));
    /**
     * Tracked from 20 chunks but updated only every 20 ticks; not saved or summonable.
     */
    public static final RegistryObject<EntityType<OrbitalBeam>> ORBITAL_BEAM = ENTITIES.register("orbital_beam",
            () -> EntityType.Builder.<OrbitalBeam>of(OrbitalBeam::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).clientTrackingRange(20).updateInterval(20).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("orbital_beam")));
    /**
     * Range 20 and updates every 40 ticks; not saved or summonable.
     */
    public static final RegistryObject<EntityType<Cutscene>> CUTSCENE = ENTITIES.register("cutscene",
            () -> EntityType.Builder.<Cutscene>of(Cutscene::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(20).updateInterval(40).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("cutscene")));
    /**
     * Range 6, updates every 10 ticks, not saved or summonable.
     */
    public static final RegistryObject<EntityType<BloomPresence>> BLOOM_PRESENCE = ENTITIES.register("bloom_presence",
            () -> EntityType.Builder.<BloomPresence>of(BloomPresence::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(6).updateInterval(10).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("bloom_presence")));

	/**
	 * The infected types mostly use the 0.6 by 1.95 box.
	 */
	public static final RegistryObject<EntityType<InfectedCivilian>> INFECTED_CIVILIAN = mob(
			"infected_civilian", InfectedCivilian::new, 0.6f, 1.95f);
	public static final RegistryObject<EntityType<InfectedPolice>> INFECTED_POLICE = mob(
			"infected_police", InfectedPolice::new, 0.6f, 1.95f);
    public static final RegistryObject<EntityType<InfectedSoldier>> INFECTED_SOLDIER = mob("infected_soldier", InfectedSoldier::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedFirefighter>> INFECTED_FIREFIGHTER = mob("infected_firefighter", InfectedFirefighter::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedParamedic>> INFECTED_PARAMEDIC = mob("infected_paramedic", InfectedParamedic::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedPharmacist>> INFECTED_PHARMACIST = mob("infected_pharmacist", InfectedPharmacist::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedWorker>> INFECTED_WORKER = mob("infected_worker", InfectedWorker::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedOfficer>> INFECTED_OFFICER = mob("infected_officer", InfectedOfficer::new, 0.6F, 1.95F);
    /**
     * Larger than the rest of the group, 0.9 by 2.4.
     */
    public static final RegistryObject<EntityType<InfectedHeavy>> INFECTED_HEAVY = mob("infected_heavy", InfectedHeavy::new, 0.9F, 2.4F);

    /**
     * A 0.25 cube updated every 10 ticks with a range of 4; not saved or summonable.
     */
    public static final RegistryObject<EntityType<ThrownMedicine>> THROWN_MEDICINE = ENTITIES.register("thrown_medicine",
            () -> EntityType.Builder.<ThrownMedicine>of(ThrownMedicine::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10).noSave().noSummon()
                    .build(ENTITIES.key("thrown_medicine")));

    public static final RegistryObject<EntityType<InfectedResearcher>> INFECTED_RESEARCHER = mob("infected_researcher", InfectedResearcher::new, 0.6F, 1.95F);
    /**
     * Hazmat at 0.7 by 2.0 and spitter at 0.6 by 2.1 are sized apart from the rest of this group.
     */
    public static final RegistryObject<EntityType<InfectedHazmat>> INFECTED_HAZMAT = mob("infected_hazmat", InfectedHazmat::new, 0.7F, 2.0F);
    public static final RegistryObject<EntityType<InfectedSpitter>> INFECTED_SPITTER = mob("infected_spitter", InfectedSpitter::new, 0.6F, 2.1F);
    /**
     * MISC, 1.0 wide by 0.5 high and saved; it still receives default attributes in
     * registerAttributes.
     */
    public static final RegistryObject<EntityType<LabCorpse>> LAB_CORPSE = ENTITIES.register("lab_corpse",
            () -> EntityType.Builder.<LabCorpse>of(LabCorpse::new, MobCategory.MISC)
                    .sized(1.0F, 0.5F).clientTrackingRange(8).build(ENTITIES.key("lab_corpse")));

    /**
     * A 0.35 cube updated every 5 ticks, not saved or summonable.
     */
    public static final RegistryObject<EntityType<BileGlob>> BILE_GLOB = ENTITIES.register("bile_glob",
            () -> EntityType.Builder.<BileGlob>of(BileGlob::new, MobCategory.MISC)
                    .sized(0.35F, 0.35F).clientTrackingRange(6).updateInterval(5).noSave().noSummon()
                    .build(ENTITIES.key("bile_glob")));
    /**
     * Wide and flat, 2.2 by 0.2, updated every 20 ticks.
     */
    public static final RegistryObject<EntityType<BilePuddle>> BILE_PUDDLE = ENTITIES.register("bile_puddle",
            () -> EntityType.Builder.<BilePuddle>of(BilePuddle::new, MobCategory.MISC)
                    .sized(2.2F, 0.2F).clientTrackingRange(6).updateInterval(20).noSave().noSummon()
                    .build(ENTITIES.key("bile_puddle")));

    /**
     * Same 0.25 size, range and interval as thrown medicine.
     */
    public static final RegistryObject<EntityType<ThrownAshBomb>> THROWN_ASH_BOMB = ENTITIES.register("thrown_ash_bomb",
            () -> EntityType.Builder.<ThrownAshBomb>of(ThrownAshBomb::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10).noSave().noSummon()
                    .build(ENTITIES.key("thrown_ash_bomb")));

    /**
     * Like the ash bomb but tracked from 6 chunks.
     */
    public static final RegistryObject<EntityType<ThrownMutantPart>> THROWN_MUTANT_PART = ENTITIES.register("thrown_mutant_part",
            () -> EntityType.Builder.<ThrownMutantPart>of(ThrownMutantPart::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(10).noSave().noSummon()
                    .build(ENTITIES.key("thrown_mutant_part")));

    /**
     * ScreamerLure registers as "lure", the path the entity.lure sounds share.
     */
    public static final RegistryObject<EntityType<ScreamerLure>> LURE = ENTITIES.register("lure",
            () -> EntityType.Builder.<ScreamerLure>of(ScreamerLure::new, MobCategory.MISC)
                    .sized(0.5F, 0.4F).clientTrackingRange(8).updateInterval(4).noSave().noSummon()
                    .build(ENTITIES.key("lure")));

    /**
     * 0.6 by 1.8, slightly shorter than the other infected.
     */
    public static final RegistryObject<EntityType<InfectedSelf>> INFECTED_SELF = mob("infected_self", InfectedSelf::new, 0.6F, 1.8F);

        /**
         * 3.2 wide and 4.4 tall, among the largest types built through mob.
         */
        public static final RegistryObject<EntityType<Broodmother>> BROODMOTHER = mob("broodmother", Broodmother::new, 3.2F, 4.4F);
        public static final RegistryObject<EntityType<Bellwether>> BELLWETHER = mob("bellwether", Bellwether::new, 0.8F, 2.6F);
        public static final RegistryObject<EntityType<Mourner>> MOURNER = mob("mourner", Mourner::new, 0.6F, 2.15F);
        public static final RegistryObject<EntityType<Interred>> INTERRED = mob("interred", Interred::new, 0.6F, 1.95F);

    /**
     * Registered by hand as MONSTER; compared with mob it only adds updateInterval(1).
     */
    public static final RegistryObject<EntityType<Parasite>> PARASITE = ENTITIES.register("parasite",
            () -> EntityType.Builder.<Parasite>of(Parasite::new, MobCategory.MONSTER)
                    .sized(0.7F, 0.45F).clientTrackingRange(10).updateInterval(1).build(ENTITIES.key("parasite")));
    public static final RegistryObject<EntityType<ParasiteHost>> PARASITE_HOST = mob("parasite_host", ParasiteHost::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<StaticHound>> STATIC_HOUND = mob("static_hound", StaticHound::new, 0.9F, 1.2F);
    /**
     * TheHollowed registers as "hollowed", so its spawn egg gets the id hollowed_spawn_egg.
     */
    public static final RegistryObject<EntityType<TheHollowed>> THE_HOLLOWED = mob("hollowed", TheHollowed::new, 0.65F, 2.3F);
    /**
     * 1.8 wide and 7.5 tall, the tallest type built through mob.
     */
    public static final RegistryObject<EntityType<SpecimenZero>> SPECIMEN_ZERO = mob("specimen_zero", SpecimenZero::new, 1.8F, 7.5F);
    /**
     * MISC, 0.9 by 5.0, updated every tick, fire immune, not saved or summonable.
     */
    public static final RegistryObject<EntityType<SpecimenTendril>> SPECIMEN_TENDRIL = ENTITIES.register("specimen_tendril",
            () -> EntityType.Builder.<SpecimenTendril>of(SpecimenTendril::new, MobCategory.MISC)
                    .sized(0.9F, 5.0F).clientTrackingRange(10).updateInterval(1).fireImmune().noSave().noSummon()
                    .build(ENTITIES.key("specimen_tendril")));

    public static final RegistryObject<EntityType<InfectedOperator>> INFECTED_OPERATOR = mob("infected_operator", InfectedOperator::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedSniper>> INFECTED_SNIPER = mob("infected_sniper", InfectedSniper::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedBreacher>> INFECTED_BREACHER = mob("infected_breacher", InfectedBreacher::new, 0.7F, 1.95F);
    public static final RegistryObject<EntityType<InfectedSquadLeader>> INFECTED_SQUAD_LEADER = mob("infected_squad_leader", InfectedSquadLeader::new, 0.65F, 2.0F);
    public static final RegistryObject<EntityType<InfectedResident>> INFECTED_RESIDENT = mob("infected_resident", InfectedResident::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedCdWarden>> INFECTED_CD_WARDEN = mob("infected_cd_warden", InfectedCdWarden::new, 0.6F, 1.95F);
    /**
     * 1.2 wide by 1.1 tall.
     */
    public static final RegistryObject<EntityType<SpineRunner>> SPINE_RUNNER = mob("spine_runner", SpineRunner::new, 1.2F, 1.1F);
    /**
     * 2.6 by 3.4.
     */
    public static final RegistryObject<EntityType<ShelterWarden>> SHELTER_WARDEN = mob("shelter_warden", ShelterWarden::new, 2.6F, 3.4F);
    /**
     * Not saved or summonable, yet it receives default attributes in registerAttributes.
     */
    public static final RegistryObject<EntityType<WallArm>> WALL_ARM = ENTITIES.register("wall_arm",
            () -> EntityType.Builder.<WallArm>of(WallArm::new, MobCategory.MISC)
                    .sized(0.9F, 2.0F).clientTrackingRange(10).updateInterval(1).noSave().noSummon()
                    .build(ENTITIES.key("wall_arm")));

    /**
     * Updated every 5 ticks with range 6.
     */
    public static final RegistryObject<EntityType<ThrownFlashbang>> THROWN_FLASHBANG = ENTITIES.register("thrown_flashbang",
            () -> EntityType.Builder.<ThrownFlashbang>of(ThrownFlashbang::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(5).noSave().noSummon()
                    .build(ENTITIES.key("thrown_flashbang")));
    /**
     * 1.3 by 3.4.
     */
    public static final RegistryObject<EntityType<GardenerReborn>> GARDENER_REBORN = mob("gardener_reborn", GardenerReborn::new, 1.3F, 3.4F);
    /**
     * 1.0 by 1.1; it gets attributes but no spawn egg in this class.
     */
    public static final RegistryObject<EntityType<SporePod>> SPORE_POD = mob("spore_pod", SporePod::new, 1.0F, 1.1F);
    /**
     * Saved, fire immune, not summonable, tracked from 16 chunks and updated every tick.
     */
    public static final RegistryObject<EntityType<RosemontMissile>> ROSEMONT_MISSILE = ENTITIES.register("rosemont_missile",
            () -> EntityType.Builder.<RosemontMissile>of(RosemontMissile::new, MobCategory.MISC)
                    .sized(1.4F, 2.8F).clientTrackingRange(16).updateInterval(1).noSummon().fireImmune()
                    .build(ENTITIES.key("rosemont_missile")));

    /**
     * 1.1 wide by 1.0 tall.
     */
    public static final RegistryObject<EntityType<Stalker>> STALKER = mob("stalker", Stalker::new, 1.1F, 1.0F);

    // ── Mobs ──────────────────────────────────────────────────────────────────
    public static final RegistryObject<EntityType<Bloater>> BLOATER =
            mob("bloater", Bloater::new, 1.2F, 1.9F);
    /**
     * 0.6 by 2.0.
     */
    public static final RegistryObject<EntityType<Screamer>> SCREAMER =
            mob("screamer", Screamer::new, 0.6F, 2.0F);
    public static final RegistryObject<EntityType<Brute>> BRUTE =
            mob("brute", Brute::new, 1.6F, 2.9F);
    public static final RegistryObject<EntityType<Splitter>> SPLITTER =
            mob("splitter", Splitter::new, 0.7F, 1.95F);
    public static final RegistryObject<EntityType<Crawler>> CRAWLER =
            mob("crawler", Crawler::new, 0.8F, 0.6F);
    public static final RegistryObject<EntityType<Hive>> HIVE =
            mob("hive", Hive::new, 0.9F, 1.8F);
    public static final RegistryObject<EntityType<FleshFly>> FLESH_FLY =
            mob("flesh_fly", FleshFly::new, 0.4F, 0.4F);
    /**
     * A flat 4.0 by 1.5 MISC box, fire immune and not saved.
     */
    public static final RegistryObject<EntityType<FleshCloud>> FLESH_CLOUD = ENTITIES.register("flesh_cloud",
            () -> EntityType.Builder.<FleshCloud>of(FleshCloud::new, MobCategory.MISC)
                    .sized(4.0F, 1.5F).clientTrackingRange(8).updateInterval(10).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("flesh_cloud")));

    /**
     * A 3.6 cube; the part type below is 3.4 by 3.6.
     */
    public static final RegistryObject<EntityType<TheCongregation>> THE_CONGREGATION = mob("the_congregation", TheCongregation::new, 3.6F, 3.6F);
    /**
     * MISC, updated every tick, fire immune, not saved or summonable, and given no attributes
     * here.
     */
    public static final RegistryObject<EntityType<CongregationPart>> CONGREGATION_PART = ENTITIES.register("congregation_part",
            () -> EntityType.Builder.<CongregationPart>of(CongregationPart::new, MobCategory.MISC)
                    .sized(3.4F, 3.6F).clientTrackingRange(10).updateInterval(1).fireImmune().noSave().noSummon()
                    .build(ENTITIES.key("congregation_part")));
    /**
     * Range 12, fire immune and saved.
     */
    public static final RegistryObject<EntityType<HollowBreach>> HOLLOW_BREACH = ENTITIES.register("hollow_breach",
            () -> EntityType.Builder.<HollowBreach>of(HollowBreach::new, MobCategory.MISC)
                    .sized(1.2F, 3.2F).clientTrackingRange(12).fireImmune()
                    .build(ENTITIES.key("hollow_breach")));

    /**
     * Registered directly as MISC, not MONSTER, yet it gets attributes and a spawn egg.
     */
    public static final RegistryObject<EntityType<TheWatcher>> THE_WATCHER = ENTITIES.register("the_watcher",
            () -> EntityType.Builder.<TheWatcher>of(TheWatcher::new, MobCategory.MISC)
                    .sized(0.6F, 2.6F).clientTrackingRange(16)
                    .build(ENTITIES.key("the_watcher")));
    /**
     * Thrown hook and hurled blade share a range of 8, per-tick updates and no saving.
     */
    public static final RegistryObject<EntityType<ThrownHook>> THROWN_HOOK = ENTITIES.register("thrown_hook",
            () -> EntityType.Builder.<ThrownHook>of(ThrownHook::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1).noSave().noSummon()
                    .build(ENTITIES.key("thrown_hook")));
    public static final RegistryObject<EntityType<HurledBlade>> HURLED_BLADE = ENTITIES.register("hurled_blade",
            () -> EntityType.Builder.<HurledBlade>of(HurledBlade::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1).noSave().noSummon()
                    .build(ENTITIES.key("hurled_blade")));

    /**
     * blockItem takes the item id, the block's RegistryObject and a rarity; the id equals the
     * block's name so item and block share a path. The altar item is EPIC.
     */
    public static final RegistryObject<Item> FORSAKEN_ALTAR_ITEM = blockItem("forsaken_altar", FORSAKEN_ALTAR, Rarity.EPIC);
    public static final RegistryObject<Item> HOLLOW_RELIQUARY_ITEM = blockItem("hollow_reliquary", HOLLOW_RELIQUARY, Rarity.EPIC);
    /**
     * RARE, while the reliquary and cornerstone items are EPIC.
     */
    public static final RegistryObject<Item> HEAD_PEDESTAL_ITEM = blockItem("head_pedestal", HEAD_PEDESTAL, Rarity.RARE);
    public static final RegistryObject<Item> CATHEDRAL_CORNERSTONE_ITEM = blockItem("cathedral_cornerstone", CATHEDRAL_CORNERSTONE, Rarity.EPIC);
    public static final RegistryObject<Item> HOLLOW_STONE_ITEM = blockItem("hollow_stone", HOLLOW_STONE, Rarity.COMMON);
    public static final RegistryObject<Item> HOLLOW_STONE_BRICKS_ITEM = blockItem("hollow_stone_bricks", HOLLOW_STONE_BRICKS, Rarity.COMMON);

    public static final RegistryObject<Item> CRACKED_HOLLOW_STONE_BRICKS_ITEM = blockItem("cracked_hollow_stone_bricks", CRACKED_HOLLOW_STONE_BRICKS, Rarity.COMMON);
    public static final RegistryObject<Item> BLOODIED_HOLLOW_STONE_BRICKS_ITEM = blockItem("bloodied_hollow_stone_bricks", BLOODIED_HOLLOW_STONE_BRICKS, Rarity.COMMON);
    public static final RegistryObject<Item> HOLLOW_BRICK_STAIRS_ITEM = blockItem("hollow_brick_stairs", HOLLOW_BRICK_STAIRS, Rarity.COMMON);
    public static final RegistryObject<Item> HOLLOW_BRICK_SLAB_ITEM = blockItem("hollow_brick_slab", HOLLOW_BRICK_SLAB, Rarity.COMMON);
    public static final RegistryObject<Item> HOLLOW_BRICK_WALL_ITEM = blockItem("hollow_brick_wall", HOLLOW_BRICK_WALL, Rarity.COMMON);
    public static final RegistryObject<Item> HOLLOW_TILES_ITEM = blockItem("hollow_tiles", HOLLOW_TILES, Rarity.COMMON);
    public static final RegistryObject<Item> HOLLOW_PILLAR_ITEM = blockItem("hollow_pillar", HOLLOW_PILLAR, Rarity.COMMON);
    public static final RegistryObject<Item> OSSUARY_BRICKS_ITEM = blockItem("ossuary_bricks", OSSUARY_BRICKS, Rarity.COMMON);
    public static final RegistryObject<Item> ROTTEN_PLANKS_ITEM = blockItem("rotten_planks", ROTTEN_PLANKS, Rarity.COMMON);
    public static final RegistryObject<Item> ROTTEN_PLANK_STAIRS_ITEM = blockItem("rotten_plank_stairs", ROTTEN_PLANK_STAIRS, Rarity.COMMON);
    public static final RegistryObject<Item> ROTTEN_PLANK_SLAB_ITEM = blockItem("rotten_plank_slab", ROTTEN_PLANK_SLAB, Rarity.COMMON);
    public static final RegistryObject<Item> CATHEDRAL_GLASS_ITEM = blockItem("cathedral_glass", CATHEDRAL_GLASS, Rarity.COMMON);
    public static final RegistryObject<Item> GRAVE_SOIL_ITEM = blockItem("grave_soil", GRAVE_SOIL, Rarity.COMMON);

    public static final RegistryObject<Item> GRAVESTONE_ITEM = blockItem("gravestone", GRAVESTONE, Rarity.COMMON);
    public static final RegistryObject<Item> GRAVE_CROSS_ITEM = blockItem("grave_cross", GRAVE_CROSS, Rarity.COMMON);

    /**
     * An ordinary block item even though the block is replaceable and without collision.
     */
    public static final RegistryObject<Item> BLOOD_SPLATTER_ITEM = blockItem("blood_splatter", BLOOD_SPLATTER, Rarity.COMMON);

    public static final RegistryObject<Item> BREACH_ALTAR_ITEM = blockItem("breach_altar", BREACH_ALTAR, Rarity.EPIC);
    public static final RegistryObject<Item> BREACH_STONE_ITEM = blockItem("breach_stone", BREACH_STONE, Rarity.COMMON);
    public static final RegistryObject<Item> BREACH_STONE_BRICKS_ITEM = blockItem("breach_stone_bricks", BREACH_STONE_BRICKS, Rarity.COMMON);
    /**
     * Both crystal items are UNCOMMON.
     */
    public static final RegistryObject<Item> BREACH_CRYSTAL_ITEM = blockItem("breach_crystal", BREACH_CRYSTAL, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BREACH_SHARD_ITEM = blockItem("breach_shard", BREACH_SHARD, Rarity.UNCOMMON);

    /**
     * The blood spout item is UNCOMMON and the mended statue item RARE.
     */
    public static final RegistryObject<Item> BLOOD_SPOUT_ITEM = blockItem("blood_spout", BLOOD_SPOUT, Rarity.UNCOMMON);
    public static final RegistryObject<Item> MENDED_STATUE_ITEM = blockItem("mended_statue", MENDED_STATUE, Rarity.RARE);

    /**
     * The four mast pieces and the anchor get plain block items; only the aviation light is
     * UNCOMMON.
     */
    public static final RegistryObject<Item> RADIO_MAST_ITEM = blockItem("radio_mast", RADIO_MAST, Rarity.COMMON);
    public static final RegistryObject<Item> RADIO_MAST_TOP_ITEM = blockItem("radio_mast_top", RADIO_MAST_TOP, Rarity.COMMON);
    public static final RegistryObject<Item> MAST_ANTENNA_ITEM = blockItem("mast_antenna", MAST_ANTENNA, Rarity.COMMON);
    public static final RegistryObject<Item> AVIATION_LIGHT_ITEM = blockItem("aviation_light", AVIATION_LIGHT, Rarity.UNCOMMON);
    public static final RegistryObject<Item> GUY_ANCHOR_ITEM = blockItem("guy_anchor", GUY_ANCHOR, Rarity.COMMON);
    public static final RegistryObject<Item> MANSION_SIDING_ITEM = blockItem("mansion_siding", MANSION_SIDING, Rarity.COMMON);
    public static final RegistryObject<Item> MANSION_WALLPAPER_ITEM = blockItem("mansion_wallpaper", MANSION_WALLPAPER, Rarity.COMMON);
    public static final RegistryObject<Item> MANSION_FLOORBOARDS_ITEM = blockItem("mansion_floorboards", MANSION_FLOORBOARDS, Rarity.COMMON);
    public static final RegistryObject<Item> MANSION_SHINGLES_ITEM = blockItem("mansion_shingles", MANSION_SHINGLES, Rarity.COMMON);
    public static final RegistryObject<Item> MANSION_SHINGLE_STAIRS_ITEM = blockItem("mansion_shingle_stairs", MANSION_SHINGLE_STAIRS, Rarity.COMMON);
    public static final RegistryObject<Item> MANSION_SHINGLE_SLAB_ITEM = blockItem("mansion_shingle_slab", MANSION_SHINGLE_SLAB, Rarity.COMMON);
    public static final RegistryObject<Item> MANSION_WINDOW_ITEM = blockItem("mansion_window", MANSION_WINDOW, Rarity.COMMON);
    public static final RegistryObject<Item> TROPHY_PEDESTAL_ITEM = blockItem("trophy_pedestal", TROPHY_PEDESTAL, Rarity.RARE);

    public static final RegistryObject<Item> MENDING_ALTAR_ITEM = blockItem("mending_altar", MENDING_ALTAR, Rarity.EPIC);
    /**
     * Field BLOOD_POOL_ITEM and block field BLOOD_POOL_BLOCK both use the id "blood_pool", which
     * the BLOOD_POOL particle also uses in its own registry.
     */
    public static final RegistryObject<Item> BLOOD_POOL_ITEM = blockItem("blood_pool", BLOOD_POOL_BLOCK, Rarity.COMMON);

    /**
     * Takes the source fluid BLOOD.get(), so the fluid must resolve before the item is built.
     * craftRemainder(Items.BUCKET) leaves an empty bucket behind when this is used in crafting,
     * and stacksTo(1) keeps it single.
     */
    public static final RegistryObject<Item> BLOOD_BUCKET = ITEMS.register("blood_bucket", () -> new BucketItem(
            (Fluid) BLOOD.get(),
            new Item.Properties().setId(ITEMS.key("blood_bucket"))
                    .craftRemainder(Items.BUCKET)
                    .stacksTo(1)));

    /**
     * Conservatory glass, overgrown iron and the garden gate are lootless blocks, yet each has a
     * RARE item.
     */
    public static final RegistryObject<Item> CONSERVATORY_GLASS_ITEM = blockItem("conservatory_glass", CONSERVATORY_GLASS, Rarity.RARE);
    public static final RegistryObject<Item> OVERGROWN_IRON_ITEM = blockItem("overgrown_iron", OVERGROWN_IRON, Rarity.RARE);
    public static final RegistryObject<Item> GARDEN_GATE_ITEM = blockItem("garden_gate", GARDEN_GATE, Rarity.RARE);
    public static final RegistryObject<Item> BLOODTHORN_ITEM = blockItem("bloodthorn", BLOODTHORN, Rarity.UNCOMMON);
    public static final RegistryObject<Item> GNASHING_FLYTRAP_ITEM = blockItem("gnashing_flytrap", GNASHING_FLYTRAP, Rarity.UNCOMMON);
    public static final RegistryObject<Item> WHISPERING_LILY_ITEM = blockItem("whispering_lily", WHISPERING_LILY, Rarity.UNCOMMON);
    public static final RegistryObject<Item> CORPSE_BLOOM_ITEM = blockItem("corpse_bloom", CORPSE_BLOOM, Rarity.UNCOMMON);
    public static final RegistryObject<Item> GHOST_ORCHID_ITEM = blockItem("ghost_orchid", GHOST_ORCHID, Rarity.RARE);
    public static final RegistryObject<Item> WATCHING_FERN_ITEM = blockItem("watching_fern", WATCHING_FERN, Rarity.UNCOMMON);
    public static final RegistryObject<Item> STRANGLER_VINE_ITEM = blockItem("strangler_vine", STRANGLER_VINE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> LANTERN_POD_ITEM = blockItem("lantern_pod", LANTERN_POD, Rarity.UNCOMMON);
    public static final RegistryObject<Item> MARBLE_ITEM = blockItem("marble", MARBLE, Rarity.COMMON);
    public static final RegistryObject<Item> OVERGROWN_MARBLE_ITEM = blockItem("overgrown_marble", OVERGROWN_MARBLE, Rarity.COMMON);
    public static final RegistryObject<Item> PLANTER_ITEM = blockItem("planter", PLANTER, Rarity.COMMON);
    public static final RegistryObject<Item> POTTING_SOIL_ITEM = blockItem("potting_soil", POTTING_SOIL, Rarity.COMMON);
    public static final RegistryObject<Item> GARDEN_FLAGSTONE_ITEM = blockItem("garden_flagstone", GARDEN_FLAGSTONE, Rarity.COMMON);
    public static final RegistryObject<Item> IRON_LATTICE_ITEM = blockItem("iron_lattice", IRON_LATTICE, Rarity.COMMON);
    public static final RegistryObject<Item> BLOOM_FLESH_ITEM = blockItem("bloom_flesh", BLOOM_FLESH, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BLOOM_PUSTULE_ITEM = blockItem("bloom_pustule", BLOOM_PUSTULE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> FLESH_TURF_ITEM = blockItem("flesh_turf", FLESH_TURF, Rarity.COMMON);
    public static final RegistryObject<Item> FLESH_SOIL_ITEM = blockItem("flesh_soil", FLESH_SOIL, Rarity.COMMON);
    public static final RegistryObject<Item> FLESH_MASS_ITEM = blockItem("flesh_mass", FLESH_MASS, Rarity.COMMON);
    public static final RegistryObject<Item> VEINED_STONE_ITEM = blockItem("veined_stone", VEINED_STONE, Rarity.COMMON);
    public static final RegistryObject<Item> VEINED_MASONRY_ITEM = blockItem("veined_masonry", VEINED_MASONRY, Rarity.COMMON);
    public static final RegistryObject<Item> VEINED_PLANKS_ITEM = blockItem("veined_planks", VEINED_PLANKS, Rarity.COMMON);
    public static final RegistryObject<Item> ROT_SAND_ITEM = blockItem("rot_sand", ROT_SAND, Rarity.COMMON);
    public static final RegistryObject<Item> MEMBRANE_GLASS_ITEM = blockItem("membrane_glass", MEMBRANE_GLASS, Rarity.COMMON);
    public static final RegistryObject<Item> HANGING_TISSUE_ITEM = blockItem("hanging_tissue", HANGING_TISSUE, Rarity.COMMON);
    public static final RegistryObject<Item> SINEW_LOG_ITEM = blockItem("sinew_log", SINEW_LOG, Rarity.COMMON);
    public static final RegistryObject<Item> FLESH_PUSTULE_ITEM = blockItem("flesh_pustule", FLESH_PUSTULE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> MOUTH_VENT_ITEM = blockItem("mouth_vent", MOUTH_VENT, Rarity.UNCOMMON);
    public static final RegistryObject<Item> NERVE_STALK_ITEM = blockItem("nerve_stalk", NERVE_STALK, Rarity.UNCOMMON);
    public static final RegistryObject<Item> WITHERED_STUB_ITEM = blockItem("withered_stub", WITHERED_STUB, Rarity.COMMON);
    public static final RegistryObject<Item> BLIGHT_TURF_ITEM = blockItem("blight_turf", BLIGHT_TURF, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BLIGHT_SOIL_ITEM = blockItem("blight_soil", BLIGHT_SOIL, Rarity.COMMON);
    public static final RegistryObject<Item> BLIGHT_PUSTULE_ITEM = blockItem("blight_pustule", BLIGHT_PUSTULE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BLIGHT_TOOTH_ITEM = blockItem("blight_tooth", BLIGHT_TOOTH, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BLIGHT_TISSUE_ITEM = blockItem("blight_tissue", BLIGHT_TISSUE, Rarity.COMMON);

    /** Number of lore lines shown for each lore translation key. */
    private static final Map<String, Integer> LORE_LINES = Map.ofEntries(
        Map.entry("armor.zensalio.stitchskin.bonus", 3),
        Map.entry("item.zensalio.brood_heart.desc", 3),
        Map.entry("item.zensalio.surgical_kit.desc", 3),
        Map.entry("armor.zensalio.antlerbone.bonus", 2),
        Map.entry("armor.zensalio.static_mail.bonus", 4),
        Map.entry("armor.zensalio.saints.bonus", 3),
        Map.entry("armor.zensalio.butchers_garb.bonus", 3),
        Map.entry("armor.zensalio.mothwing.bonus", 3),
        Map.entry("armor.zensalio.braxton_shell.bonus", 4),
        Map.entry("armor.zensalio.gardeners_weeds.bonus", 4),
        Map.entry("weapon.zensalio.sinew_cleaver.desc", 2),
        Map.entry("weapon.zensalio.antler_scythe.desc", 2),
        Map.entry("weapon.zensalio.static_blade.desc", 2),
        Map.entry("weapon.zensalio.saints_requiem.desc", 3),
        Map.entry("weapon.zensalio.fire_axe.desc", 4),
        Map.entry("weapon.zensalio.hook_and_chain.desc", 4),
        Map.entry("weapon.zensalio.tenderizer.desc", 4),
        Map.entry("weapon.zensalio.porcelain_needle.desc", 4),
        Map.entry("weapon.zensalio.devil_glaive.desc", 4),
        Map.entry("weapon.zensalio.rending_claws.desc", 4),
        Map.entry("item.zensalio.mended_heart.desc", 3),
        Map.entry("item.zensalio.garden_key.desc", 2),
        Map.entry("weapon.zensalio.gardeners_shears.desc", 4),
        Map.entry("weapon.zensalio.bloomshears.desc", 4),
        Map.entry("item.zensalio.heartbloom.desc", 3),
        Map.entry("item.zensalio.lamprey_lure.desc", 2),
        Map.entry("item.zensalio.drift_jelly.desc", 2),
        Map.entry("item.zensalio.bloom_serum.desc", 3),
        Map.entry("item.zensalio.syringe.desc", 2),
        Map.entry("item.zensalio.pill_bottle.desc", 2),
        Map.entry("item.zensalio.level_2_keycard.desc", 2),
        Map.entry("item.zensalio.audio_log.desc", 2),
        Map.entry("item.zensalio.reactor_core.desc", 3),
        Map.entry("item.zensalio.flower_ash_bomb.desc", 3),
        Map.entry("armor.zensalio.hazmat.bonus", 3),
        Map.entry("item.zensalio.fuel_canister.desc", 2),
        Map.entry("item.zensalio.assembly_cradle.desc", 3),
        Map.entry("item.zensalio.front_assembly.desc", 3),
        Map.entry("item.zensalio.flashbang.desc", 2),
        Map.entry("item.zensalio.rosemont_device.desc", 3),
        Map.entry("item.zensalio.bloom_heartwood.desc", 2),
        Map.entry("item.zensalio.gardeners_seed.desc", 2),
        Map.entry("item.zensalio.rear_assembly.desc", 3),
        Map.entry("item.zensalio.tainted_meat.desc", 2),
        Map.entry("item.zensalio.targeting_array.desc", 2),
        Map.entry("item.zensalio.capacitor_cell.desc", 2),
        Map.entry("item.zensalio.bound_soul.desc", 2),
        Map.entry("item.zensalio.orbital_core.desc", 2),
        Map.entry("item.zensalio.infused_orbital_core.desc", 2),
        Map.entry("item.zensalio.orbital_railgun.desc", 3),
        Map.entry("item.zensalio.nuclear_reactor_core.desc", 2),
        Map.entry("item.zensalio.discharge_destabilizer.desc", 2),
        Map.entry("item.zensalio.dark_matter_blood.desc", 2),
        Map.entry("item.zensalio.ray_gun.desc", 3),
        Map.entry("item.zensalio.omni_orbital_railgun.desc", 3)
    );
    /**
     * orbitalPart hands each part an index; the eight parts use 0 to 7, each once, with the
     * railgun registered between index 4 and index 5.
     */
    public static final RegistryObject<Item> TARGETING_ARRAY = orbitalPart("targeting_array", 0);
    public static final RegistryObject<Item> CAPACITOR_CELL = orbitalPart("capacitor_cell", 1);
    public static final RegistryObject<Item> BOUND_SOUL = orbitalPart("bound_soul", 2);
    public static final RegistryObject<Item> ORBITAL_CORE = orbitalPart("orbital_core", 3);
    public static final RegistryObject<Item> INFUSED_ORBITAL_CORE = orbitalPart("infused_orbital_core", 4);

    /**
     * Built inline rather than through orbitalPart: EPIC, single, fire resistant, and its lore key
     * orbital_railgun.desc has 3 lines in LORE_LINES.
     */
    public static final RegistryObject<Item> ORBITAL_RAILGUN = ITEMS.register("orbital_railgun", () -> new OrbitalRailgunItem(
            new Item.Properties().setId(ITEMS.key("orbital_railgun")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
                    .component(DataComponents.LORE, lore("item.zensalio.orbital_railgun.power", "item.zensalio.orbital_railgun.desc"))));

    /**
     * Parts 5, 6 and 7.
     */
    public static final RegistryObject<Item> NUCLEAR_REACTOR_CORE = orbitalPart("nuclear_reactor_core", 5);
    public static final RegistryObject<Item> DISCHARGE_DESTABILIZER = orbitalPart("discharge_destabilizer", 6);
    public static final RegistryObject<Item> DARK_MATTER_BLOOD = orbitalPart("dark_matter_blood", 7);

    /**
     * Declared just above the items whose suppliers look up their holders, BLOOM_SERUM and
     * PILL_BOTTLE.
     */
    public static final RegistryObject<SoundEvent> BLOOM_SERUM_DRINK = sound("item.bloom_serum.drink");
    public static final RegistryObject<SoundEvent> PILLS_EAT = sound("item.pill_bottle.eat");
    /**
     * rayGun's boolean is false for the ray gun and true for the omni orbital railgun; both items
     * are EPIC, single and fire resistant.
     */
    public static final RegistryObject<Item> RAY_GUN = rayGun("ray_gun", false);
    public static final RegistryObject<Item> OMNI_ORBITAL_RAILGUN = rayGun("omni_orbital_railgun", true);

    /**
     * Block items for two plain blocks; both COMMON.
     */
    public static final RegistryObject<Item> WITHERED_FLESH_ITEM = blockItem("withered_flesh", WITHERED_FLESH, Rarity.COMMON);
    public static final RegistryObject<Item> BURNT_PETAL_ITEM = blockItem("burnt_petal", BURNT_PETAL, Rarity.COMMON);
    /**
     * The supplier calls BLOOM_SERUM_DRINK.getHolder().orElseThrow(), so if that sound has no
     * holder when the item is built this throws. The consumable lasts 1.6 seconds, uses the drink
     * animation, shows no consume particles, and usingConvertsTo leaves a glass bottle.
     */
    public static final RegistryObject<Item> BLOOM_SERUM = ITEMS.register("bloom_serum", () -> new net.zensalio.item.BloomSerumItem(new Item.Properties().setId(ITEMS.key("bloom_serum")).rarity(Rarity.RARE).stacksTo(16).usingConvertsTo(Items.GLASS_BOTTLE)
            .component(DataComponents.CONSUMABLE, Consumable.builder().consumeSeconds(1.6f).animation(ItemUseAnimation.DRINK).sound(BLOOM_SERUM_DRINK.getHolder().orElseThrow()).hasConsumeParticles(false).build())
            .component(DataComponents.LORE, lore("item.zensalio.bloom_serum.power", "item.zensalio.bloom_serum.desc"))));
    public static final RegistryObject<Item> TAINTED_MEAT = ITEMS.register("tainted_meat", () -> new net.zensalio.item.TaintedMeatItem(new Item.Properties().setId(ITEMS.key("tainted_meat")).rarity(Rarity.COMMON)
            .food(new FoodProperties(6, 0.5f, false), Consumable.builder().consumeSeconds(1.6f)
                    .onConsume(new ApplyStatusEffectsConsumeEffect(java.util.List.of(new MobEffectInstance(MobEffects.HUNGER, 20 * 20, 0), new MobEffectInstance(MobEffects.NAUSEA, 6 * 20, 0)))).build())
            .component(DataComponents.LORE, lore("item.zensalio.tainted_meat.power", "item.zensalio.tainted_meat.desc"))));
    /**
     * A plain Item with lore and a stack of 16; it has no consumable component here.
     */
    public static final RegistryObject<Item> SYRINGE = ITEMS.register("syringe", () -> new Item(new Item.Properties().setId(ITEMS.key("syringe")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.syringe.power", "item.zensalio.syringe.desc"))));
    public static final RegistryObject<Item> PILL_BOTTLE = ITEMS.register("pill_bottle", () -> new Item(new Item.Properties().setId(ITEMS.key("pill_bottle")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .food(new FoodProperties(1, 0.1f, true), Consumable.builder().consumeSeconds(1.2f).sound(PILLS_EAT.getHolder().orElseThrow())
                    .onConsume(new ApplyStatusEffectsConsumeEffect(java.util.List.of(new MobEffectInstance(MobEffects.REGENERATION, 8 * 20, 0), new MobEffectInstance(MobEffects.NAUSEA, 8 * 20, 0)))).build())
            .component(DataComponents.LORE, lore("item.zensalio.pill_bottle.power", "item.zensalio.pill_bottle.desc"))));
    /**
     * Lab block items; most are COMMON, the rest are marked higher below.
     */
    public static final RegistryObject<Item> LAB_TILE_ITEM = blockItem("lab_tile", LAB_TILE, Rarity.COMMON);
    public static final RegistryObject<Item> LAB_PANEL_ITEM = blockItem("lab_panel", LAB_PANEL, Rarity.COMMON);
    public static final RegistryObject<Item> LAB_PANEL_STRIPE_ITEM = blockItem("lab_panel_stripe", LAB_PANEL_STRIPE, Rarity.COMMON);
    public static final RegistryObject<Item> LAB_GRATING_ITEM = blockItem("lab_grating", LAB_GRATING, Rarity.COMMON);
    public static final RegistryObject<Item> REACTOR_LINER_ITEM = blockItem("reactor_liner", REACTOR_LINER, Rarity.UNCOMMON);
    public static final RegistryObject<Item> LAB_LIGHT_ITEM = blockItem("lab_light", LAB_LIGHT, Rarity.COMMON);
    public static final RegistryObject<Item> EMERGENCY_LIGHT_ITEM = blockItem("emergency_light", EMERGENCY_LIGHT, Rarity.COMMON);
    public static final RegistryObject<Item> LAB_BENCH_ITEM = blockItem("lab_bench", LAB_BENCH, Rarity.COMMON);
    public static final RegistryObject<Item> FUME_HOOD_ITEM = blockItem("fume_hood", FUME_HOOD, Rarity.COMMON);
    public static final RegistryObject<Item> MICROSCOPE_ITEM = blockItem("microscope", MICROSCOPE, Rarity.COMMON);
    public static final RegistryObject<Item> CENTRIFUGE_ITEM = blockItem("centrifuge", CENTRIFUGE, Rarity.COMMON);
    public static final RegistryObject<Item> WHITEBOARD_ITEM = blockItem("whiteboard", WHITEBOARD, Rarity.COMMON);
    /**
     * The keycard reader, coolant lever and director desk items are RARE; the blast door and
     * reactor rack are EPIC.
     */
    public static final RegistryObject<Item> KEYCARD_READER_ITEM = blockItem("keycard_reader", KEYCARD_READER, Rarity.RARE);
    public static final RegistryObject<Item> BLAST_DOOR_ITEM = blockItem("blast_door", BLAST_DOOR, Rarity.EPIC);
    public static final RegistryObject<Item> COOLANT_LEVER_ITEM = blockItem("coolant_lever", COOLANT_LEVER, Rarity.RARE);
    public static final RegistryObject<Item> TAPE_RECORDER_ITEM = blockItem("tape_recorder", TAPE_RECORDER, Rarity.UNCOMMON);
    public static final RegistryObject<Item> DIRECTOR_DESK_ITEM = blockItem("director_desk", DIRECTOR_DESK, Rarity.RARE);
    public static final RegistryObject<Item> HAZMAT_LOCKER_ITEM = blockItem("hazmat_locker", HAZMAT_LOCKER, Rarity.UNCOMMON);
    public static final RegistryObject<Item> REACTOR_RACK_ITEM = blockItem("reactor_rack", REACTOR_RACK, Rarity.EPIC);
    public static final RegistryObject<Item> CONTAINMENT_TANK_ITEM = blockItem("containment_tank", CONTAINMENT_TANK, Rarity.UNCOMMON);
    /**
     * A plain Item, single, with 2 description lines per LORE_LINES.
     */
    public static final RegistryObject<Item> LEVEL_2_KEYCARD = ITEMS.register("level_2_keycard", () -> new Item(new Item.Properties().setId(ITEMS.key("level_2_keycard")).rarity(Rarity.RARE).stacksTo(1)
            .component(DataComponents.LORE, lore("item.zensalio.level_2_keycard.power", "item.zensalio.level_2_keycard.desc"))));
    /**
     * AudioLogItem, single, 2 description lines.
     */
    public static final RegistryObject<Item> AUDIO_LOG = ITEMS.register("audio_log", () -> new net.zensalio.item.AudioLogItem(new Item.Properties().setId(ITEMS.key("audio_log")).rarity(Rarity.UNCOMMON).stacksTo(1)
            .component(DataComponents.LORE, lore("item.zensalio.audio_log.power", "item.zensalio.audio_log.desc"))));
    /**
     * ReactorPartItem takes the part as its second argument: CORE here, FRONT for FRONT_ASSEMBLY
     * and REAR for REAR_ASSEMBLY.
     */
    public static final RegistryObject<Item> REACTOR_CORE = ITEMS.register("reactor_core", () -> new net.zensalio.item.ReactorPartItem(new Item.Properties().setId(ITEMS.key("reactor_core")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.reactor_core.power", "item.zensalio.reactor_core.desc")), net.zensalio.event.ReactorParts.Part.CORE));
    /**
     * FlowerAshBombItem, stacks to 16, 3 description lines.
     */
    public static final RegistryObject<Item> FLOWER_ASH_BOMB = ITEMS.register("flower_ash_bomb", () -> new net.zensalio.item.FlowerAshBombItem(new Item.Properties().setId(ITEMS.key("flower_ash_bomb")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.flower_ash_bomb.power", "item.zensalio.flower_ash_bomb.desc"))));
    // Mutant monster parts.
    public static final RegistryObject<Item> STALKER_TALON = ITEMS.register("stalker_talon", () -> new Item(new Item.Properties().setId(ITEMS.key("stalker_talon")).rarity(Rarity.UNCOMMON).stacksTo(64)
            .component(DataComponents.LORE, lore("item.zensalio.stalker_talon.power", "item.zensalio.stalker_talon.desc"))));
    /**
     * These part items have lore keys missing from LORE_LINES, so lore gives each one body line,
     * the .desc.1 key.
     */
    public static final RegistryObject<Item> BLOATER_GLAND = ITEMS.register("bloater_gland", () -> new Item(new Item.Properties().setId(ITEMS.key("bloater_gland")).rarity(Rarity.UNCOMMON).stacksTo(64)
            .component(DataComponents.LORE, lore("item.zensalio.bloater_gland.power", "item.zensalio.bloater_gland.desc"))));
    public static final RegistryObject<Item> SCREAMER_SAC = ITEMS.register("screamer_sac", () -> new Item(new Item.Properties().setId(ITEMS.key("screamer_sac")).rarity(Rarity.UNCOMMON).stacksTo(64)
            .component(DataComponents.LORE, lore("item.zensalio.screamer_sac.power", "item.zensalio.screamer_sac.desc"))));
    public static final RegistryObject<Item> BRUTE_KNUCKLE = ITEMS.register("brute_knuckle", () -> new Item(new Item.Properties().setId(ITEMS.key("brute_knuckle")).rarity(Rarity.UNCOMMON).stacksTo(64)
            .component(DataComponents.LORE, lore("item.zensalio.brute_knuckle.power", "item.zensalio.brute_knuckle.desc"))));
    public static final RegistryObject<Item> SPLITTER_SINEW = ITEMS.register("splitter_sinew", () -> new Item(new Item.Properties().setId(ITEMS.key("splitter_sinew")).rarity(Rarity.UNCOMMON).stacksTo(64)
            .component(DataComponents.LORE, lore("item.zensalio.splitter_sinew.power", "item.zensalio.splitter_sinew.desc"))));
    public static final RegistryObject<Item> HIVE_COMB = ITEMS.register("hive_comb", () -> new Item(new Item.Properties().setId(ITEMS.key("hive_comb")).rarity(Rarity.UNCOMMON).stacksTo(64)
            .component(DataComponents.LORE, lore("item.zensalio.hive_comb.power", "item.zensalio.hive_comb.desc"))));
    // Mutant lures and throwables.
    public static final RegistryObject<Item> GUT_BOMB = ITEMS.register("gut_bomb", () -> new net.zensalio.item.MutantThrowItem(new Item.Properties().setId(ITEMS.key("gut_bomb")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.gut_bomb.power", "item.zensalio.gut_bomb.desc")), () -> GUT_BOMB_THROW.get(), 1.1f, 15));
    /**
     * MutantThrowItem receives the throw sound as a supplier, so the sound is not fetched while
     * the item is built; the float and int after it differ per item.
     */
    public static final RegistryObject<Item> SCREAMER_LURE = ITEMS.register("screamer_lure", () -> new net.zensalio.item.MutantThrowItem(new Item.Properties().setId(ITEMS.key("screamer_lure")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.screamer_lure.power", "item.zensalio.screamer_lure.desc")), () -> LURE_THROW.get(), 1.2f, 40));
    /**
     * Same class as the gut bomb and lure with its own sound supplier and values.
     */
    public static final RegistryObject<Item> FLY_JAR = ITEMS.register("fly_jar", () -> new net.zensalio.item.MutantThrowItem(new Item.Properties().setId(ITEMS.key("fly_jar")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.fly_jar.power", "item.zensalio.fly_jar.desc")), () -> FLY_JAR_THROW.get(), 1.0f, 40));
    /**
     * StalkerClawsItem, RARE, single; its lore also falls back to one body line.
     */
    public static final RegistryObject<Item> STALKER_CLAWS = ITEMS.register("stalker_claws", () -> new net.zensalio.item.StalkerClawsItem(new Item.Properties().setId(ITEMS.key("stalker_claws")).rarity(Rarity.RARE).stacksTo(1)
            .component(DataComponents.LORE, lore("item.zensalio.stalker_claws.power", "item.zensalio.stalker_claws.desc"))));
    /**
     * Shelter block items; the plain surfaces are COMMON.
     */
    public static final RegistryObject<Item> SHELTER_CONCRETE_ITEM = blockItem("shelter_concrete", SHELTER_CONCRETE, Rarity.COMMON);
    public static final RegistryObject<Item> SHELTER_CONCRETE_STRIPE_ITEM = blockItem("shelter_concrete_stripe", SHELTER_CONCRETE_STRIPE, Rarity.COMMON);
    public static final RegistryObject<Item> SHELTER_FLOOR_ITEM = blockItem("shelter_floor", SHELTER_FLOOR, Rarity.COMMON);
    public static final RegistryObject<Item> CAGE_LIGHT_ITEM = blockItem("cage_light", CAGE_LIGHT, Rarity.COMMON);
    public static final RegistryObject<Item> BUNK_ITEM = blockItem("bunk", BUNK, Rarity.COMMON);
    public static final RegistryObject<Item> SHELTER_LOCKER_ITEM = blockItem("shelter_locker", SHELTER_LOCKER, Rarity.COMMON);
    /**
     * Generator and overload switch items are EPIC, the generator lever RARE.
     */
    public static final RegistryObject<Item> GENERATOR_ITEM = blockItem("generator", GENERATOR, Rarity.EPIC);
    public static final RegistryObject<Item> GENERATOR_LEVER_ITEM = blockItem("generator_lever", GENERATOR_LEVER, Rarity.RARE);
    public static final RegistryObject<Item> OVERLOAD_SWITCH_ITEM = blockItem("overload_switch", OVERLOAD_SWITCH, Rarity.EPIC);
    public static final RegistryObject<Item> SHELTER_VENT_ITEM = blockItem("shelter_vent", SHELTER_VENT, Rarity.COMMON);
    public static final RegistryObject<Item> RADIO_SET_ITEM = blockItem("radio_set", RADIO_SET, Rarity.RARE);
    public static final RegistryObject<Item> VAULT_DOOR_ITEM = blockItem("vault_door", VAULT_DOOR, Rarity.EPIC);
    public static final RegistryObject<Item> CEILING_ROOTS_ITEM = blockItem("ceiling_roots", CEILING_ROOTS, Rarity.UNCOMMON);
    public static final RegistryObject<Item> FUSED_RESIDENT_ITEM = blockItem("fused_resident", FUSED_RESIDENT, Rarity.UNCOMMON);
    public static final RegistryObject<Item> ASSEMBLY_MOUNT_ITEM = blockItem("assembly_mount", ASSEMBLY_MOUNT, Rarity.EPIC);
    /**
     * Registered by hand to give the BlockItem lore and stacksTo(4); fuel_canister.desc has 2
     * lines in LORE_LINES.
     */
    public static final RegistryObject<Item> FUEL_CANISTER_ITEM = ITEMS.register("fuel_canister", () -> new BlockItem(FUEL_CANISTER.get(), new Item.Properties().setId(ITEMS.key("fuel_canister")).rarity(Rarity.UNCOMMON).stacksTo(4)
            .component(DataComponents.LORE, lore("item.zensalio.fuel_canister.power", "item.zensalio.fuel_canister.desc"))));
    /**
     * EPIC, single, fire resistant, 3 lore lines.
     */
    public static final RegistryObject<Item> ASSEMBLY_CRADLE_ITEM = ITEMS.register("assembly_cradle", () -> new BlockItem(ASSEMBLY_CRADLE.get(), new Item.Properties().setId(ITEMS.key("assembly_cradle")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.assembly_cradle.power", "item.zensalio.assembly_cradle.desc"))));
    /**
     * The FRONT part; fire resistant like the other reactor parts.
     */
    public static final RegistryObject<Item> FRONT_ASSEMBLY = ITEMS.register("front_assembly", () -> new net.zensalio.item.ReactorPartItem(new Item.Properties().setId(ITEMS.key("front_assembly")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.front_assembly.power", "item.zensalio.front_assembly.desc")), net.zensalio.event.ReactorParts.Part.FRONT));
    /**
     * FlashbangItem, stacks to 16, 2 lore lines.
     */
    public static final RegistryObject<Item> FLASHBANG = ITEMS.register("flashbang", () -> new net.zensalio.item.FlashbangItem(new Item.Properties().setId(ITEMS.key("flashbang")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.flashbang.power", "item.zensalio.flashbang.desc"))));

    /* ---------------- Sounds ---------------- */
    public static final RegistryObject<SoundEvent> HEARTBLOOM_EAT = sound("item.heartbloom.eat");
    public static final RegistryObject<SoundEvent> DRIFT_JELLY_EAT = sound("item.drift_jelly.eat");

    /* ---------------- Items ---------------- */
    public static final RegistryObject<Item> ROSEMONT_DEVICE_ITEM = ITEMS.register("rosemont_device", () ->
            new RosemontDeviceItem(ROSEMONT_DEVICE.get(),
                    new Item.Properties().setId(ITEMS.key("rosemont_device")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
                            .component(DataComponents.LORE, lore("item.zensalio.rosemont_device.power", "item.zensalio.rosemont_device.desc"))));
    /**
     * The thorn root item is EPIC, the bloom graft UNCOMMON.
     */
    public static final RegistryObject<Item> THORN_ROOT_ITEM = blockItem("thorn_root", THORN_ROOT, Rarity.EPIC);
    public static final RegistryObject<Item> BLOOM_GRAFT_ITEM = blockItem("bloom_graft", BLOOM_GRAFT, Rarity.UNCOMMON);
    /**
     * Plain, fire resistant, default stack size, 2 description lines.
     */
    public static final RegistryObject<Item> BLOOM_HEARTWOOD = ITEMS.register("bloom_heartwood", () -> new Item(new Item.Properties()
            .setId(ITEMS.key("bloom_heartwood"))
            .rarity(Rarity.RARE).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.bloom_heartwood.power", "item.zensalio.bloom_heartwood.desc"))));

    /**
     * ENCHANTMENT_GLINT_OVERRIDE true shows the enchantment glint on the seed without any
     * enchantment.
     */
    public static final RegistryObject<Item> GARDENERS_SEED = ITEMS.register("gardeners_seed", () -> new Item(new Item.Properties()
            .setId(ITEMS.key("gardeners_seed"))
            .rarity(Rarity.EPIC).stacksTo(1).fireResistant().component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .component(DataComponents.LORE, lore("item.zensalio.gardeners_seed.power", "item.zensalio.gardeners_seed.desc"))));

    /* --- Blocks --- */
    public static final RegistryObject<Item> CAR_BODY_ITEM = blockItem("car_body", CAR_BODY, Rarity.COMMON);
    /**
     * City block items.
     */
    public static final RegistryObject<Item> ROTTEN_FLOOR_ITEM = blockItem("rotten_floor", ROTTEN_FLOOR, Rarity.COMMON);
    public static final RegistryObject<Item> FLESH_POOL_ITEM = blockItem("flesh_pool", FLESH_POOL, Rarity.COMMON);
    public static final RegistryObject<Item> SANDBAGS_ITEM = blockItem("sandbags", SANDBAGS, Rarity.COMMON);
    public static final RegistryObject<Item> MILITARY_CRADLE_ITEM = blockItem("military_cradle", MILITARY_CRADLE, Rarity.EPIC);

    /* --- Reactor parts --- */
    public static final RegistryObject<Item> REAR_ASSEMBLY = ITEMS.register("rear_assembly", () ->
            new ReactorPartItem(new Item.Properties().setId(ITEMS.key("rear_assembly")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
                    .component(DataComponents.LORE, lore("item.zensalio.rear_assembly.power", "item.zensalio.rear_assembly.desc")),
                    ReactorParts.Part.REAR));

    /* --- Binding Altar --- */
    public static final RegistryObject<Item> BINDING_ALTAR_ITEM = blockItem("binding_altar", BINDING_ALTAR, Rarity.EPIC);

    /* --- Monster trophies --- */
    public static final RegistryObject<Item> HOLLOW_KNUCKLE = simple("hollow_knuckle", Rarity.UNCOMMON, 64);
    /**
     * simple builds a plain Item without lore; rarity and stack vary, for example SAINTS_HEART
     * stacks to 1 and SHEPHERDS_TEAR to 16.
     */
    public static final RegistryObject<Item> STITCHED_SINEW = simple("stitched_sinew", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> SHEPHERDS_TEAR = simple("shepherds_tear", Rarity.RARE, 16);
    public static final RegistryObject<Item> RUSTED_LULLABY_KEY = simple("rusted_lullaby_key", Rarity.RARE, 16);
    public static final RegistryObject<Item> STATIC_SHARD = simple("static_shard", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> BLOODIED_WOOL = simple("bloodied_wool", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> HYMNAL_PAGE = simple("hymnal_page", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> GRAVE_CLAW = simple("grave_claw", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> ANTLER_SHARD = simple("antler_shard", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> SAINTS_HEART = simple("saints_heart", Rarity.EPIC, 1);
    public static final RegistryObject<Item> BLOODIED_STUFFING = simple("bloodied_stuffing", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> RUSTED_HOOK = simple("rusted_hook", Rarity.UNCOMMON, 16);
    public static final RegistryObject<Item> FLAYED_HIDE = simple("flayed_hide", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> PORCELAIN_SHARD = simple("porcelain_shard", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> BLIGHTED_STRAW = simple("blighted_straw", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> MOTH_SCALE = simple("moth_scale", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> DEVIL_HORN = simple("devil_horn", Rarity.UNCOMMON, 16);
    public static final RegistryObject<Item> DOGMAN_FANG = simple("dogman_fang", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> BRAXTON_RESIDUE = simple("braxton_residue", Rarity.UNCOMMON, 64);
    /**
     * KNOTTED_ROOT names the repair tag of the gardener's weeds armour in material().
     */
    public static final RegistryObject<Item> KNOTTED_ROOT = simple("knotted_root", Rarity.UNCOMMON, 64);

    /**
     * MendedHeartItem, EPIC, single, 3 description lines.
     */
    public static final RegistryObject<Item> MENDED_HEART = ITEMS.register("mended_heart", () ->
            new MendedHeartItem(new Item.Properties().setId(ITEMS.key("mended_heart")).rarity(Rarity.EPIC).stacksTo(1)
                    .component(DataComponents.LORE, lore("item.zensalio.mended_heart.power", "item.zensalio.mended_heart.desc"))));
    /**
     * A plain Item, single, 2 description lines.
     */
    public static final RegistryObject<Item> GARDEN_KEY = ITEMS.register("garden_key", () ->
            new Item(new Item.Properties().setId(ITEMS.key("garden_key")).rarity(Rarity.RARE).stacksTo(1)
                    .component(DataComponents.LORE, lore("item.zensalio.garden_key.power", "item.zensalio.garden_key.desc"))));

    /* --- Specimen jars --- */
    public static final RegistryObject<Item> SPECIMEN_JAR_EYE_ITEM = blockItem("specimen_jar_eye", SPECIMEN_JAR_EYE, Rarity.UNCOMMON);
    /**
     * Specimen jar items are all UNCOMMON.
     */
    public static final RegistryObject<Item> SPECIMEN_JAR_HEART_ITEM = blockItem("specimen_jar_heart", SPECIMEN_JAR_HEART, Rarity.UNCOMMON);
    public static final RegistryObject<Item> SPECIMEN_JAR_HAND_ITEM = blockItem("specimen_jar_hand", SPECIMEN_JAR_HAND, Rarity.UNCOMMON);
    public static final RegistryObject<Item> SPECIMEN_JAR_SEED_ITEM = blockItem("specimen_jar_seed", SPECIMEN_JAR_SEED, Rarity.UNCOMMON);

    /**
     * Garden block items; the garden heart is EPIC.
     */
    public static final RegistryObject<Item> POTTING_BENCH_ITEM = blockItem("potting_bench", POTTING_BENCH, Rarity.COMMON);
    public static final RegistryObject<Item> BURSTPOD_ITEM = blockItem("burstpod", BURSTPOD, Rarity.UNCOMMON);
    public static final RegistryObject<Item> CLUTCHVINE_ITEM = blockItem("clutchvine", CLUTCHVINE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> WEEPING_BELL_ITEM = blockItem("weeping_bell", WEEPING_BELL, Rarity.UNCOMMON);
    public static final RegistryObject<Item> GARDEN_HEART_ITEM = blockItem("garden_heart", GARDEN_HEART, Rarity.EPIC);

    /* --- Food --- */
    public static final RegistryObject<Item> HEARTBLOOM = ITEMS.register("heartbloom", () -> new HeartbloomItem(
            new Item.Properties().setId(ITEMS.key("heartbloom")).rarity(Rarity.EPIC).stacksTo(16)
                    .food(new FoodProperties(8, 1.2f, true),
                            Consumable.builder().consumeSeconds(1.6f)
                                    .sound(HEARTBLOOM_EAT.getHolder().orElseThrow())
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
                                            new MobEffectInstance(MobEffects.REGENERATION, 300, 1),
                                            new MobEffectInstance(MobEffects.ABSORPTION, 2400, 2),
                                            new MobEffectInstance(MobEffects.RESISTANCE, 600, 0))))
                                    .build())
                    .component(DataComponents.LORE, lore("item.zensalio.heartbloom.power", "item.zensalio.heartbloom.desc"))));

    /**
     * Plain, stacks to 64.
     */
    public static final RegistryObject<Item> LAMPREY_TOOTH = simple("lamprey_tooth", Rarity.UNCOMMON, 64);
    /**
     * A plain Item with lore, stacks to 16, RARE.
     */
    public static final RegistryObject<Item> LAMPREY_LURE = ITEMS.register("lamprey_lure", () ->
            new Item(new Item.Properties().setId(ITEMS.key("lamprey_lure")).rarity(Rarity.RARE).stacksTo(16)
                    .component(DataComponents.LORE, lore("item.zensalio.lamprey_lure.power", "item.zensalio.lamprey_lure.desc"))));
    /**
     * FoodProperties(2, 0.4f, true). The six-argument MobEffectInstance passes ambient false,
     * visible false and showIcon true, so Slow Falling for 800 ticks (40 s) and Night Vision for
     * 400 ticks (20 s) show no particles but keep their icons.
     */
    public static final RegistryObject<Item> DRIFT_JELLY = ITEMS.register("drift_jelly", () -> new Item(
            new Item.Properties().setId(ITEMS.key("drift_jelly")).rarity(Rarity.UNCOMMON).stacksTo(64)
                    .food(new FoodProperties(2, 0.4f, true),
                            Consumable.builder().consumeSeconds(1.2f)
                                    .sound(DRIFT_JELLY_EAT.getHolder().orElseThrow())
                                    .onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
                                            new MobEffectInstance(MobEffects.SLOW_FALLING, 800, 0, false, false, true),
                                            new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, false, false, true))))
                                    .build())
                    .component(DataComponents.LORE, lore("item.zensalio.drift_jelly.power", "item.zensalio.drift_jelly.desc"))));
    /**
     * Lantern item, UNCOMMON.
     */
    public static final RegistryObject<Item> DRIFTLIGHT_LANTERN_ITEM = blockItem("driftlight_lantern", DRIFTLIGHT_LANTERN, Rarity.UNCOMMON);

    /* --- Monster heads --- */
    // ── Special items ─────────────────────────────────────────────────────────
    public static final RegistryObject<Item> HOLLOW_NEIGHBOR_HEAD =
            headItem("hollow_neighbor_head", HOLLOW_NEIGHBOR_HEAD_BLOCK);
    /**
     * headItem makes each head an EPIC BlockItem stacking to 16.
     */
    public static final RegistryObject<Item> STITCHJAW_HEAD = headItem("stitchjaw_head", STITCHJAW_HEAD_BLOCK);
    public static final RegistryObject<Item> WEEPING_SHEPHERD_HEAD = headItem("weeping_shepherd_head", WEEPING_SHEPHERD_HEAD_BLOCK);
    public static final RegistryObject<Item> LULLABY_MOTHER_HEAD = headItem("lullaby_mother_head", LULLABY_MOTHER_HEAD_BLOCK);
    public static final RegistryObject<Item> BROADCAST_HEAD = headItem("broadcast_head", BROADCAST_HEAD_BLOCK);
    public static final RegistryObject<Item> LITTLE_LAMB_HEAD = headItem("little_lamb_head", LITTLE_LAMB_HEAD_BLOCK);
    public static final RegistryObject<Item> THE_HYMNAL_HEAD = headItem("the_hymnal_head", THE_HYMNAL_HEAD_BLOCK);
    public static final RegistryObject<Item> THE_UNDERNEATH_HEAD = headItem("the_underneath_head", THE_UNDERNEATH_HEAD_BLOCK);
    public static final RegistryObject<Item> ANTLERKIN_HEAD = headItem("antlerkin_head", ANTLERKIN_HEAD_BLOCK);
    public static final RegistryObject<Item> BUNNYMAN_HEAD = headItem("bunnyman_head", BUNNYMAN_HEAD_BLOCK);
    public static final RegistryObject<Item> HOOKMAN_HEAD = headItem("hookman_head", HOOKMAN_HEAD_BLOCK);
    public static final RegistryObject<Item> HOGSHEAD_HEAD = headItem("hogshead_head", HOGSHEAD_HEAD_BLOCK);
    public static final RegistryObject<Item> PORCELAIN_MAN_HEAD = headItem("porcelain_man_head", PORCELAIN_MAN_HEAD_BLOCK);
    public static final RegistryObject<Item> HARVESTMAN_HEAD = headItem("harvestman_head", HARVESTMAN_HEAD_BLOCK);
    public static final RegistryObject<Item> MOTHMAN_HEAD = headItem("mothman_head", MOTHMAN_HEAD_BLOCK);
    public static final RegistryObject<Item> JERSEY_DEVIL_HEAD = headItem("jersey_devil_head", JERSEY_DEVIL_HEAD_BLOCK);
    public static final RegistryObject<Item> DOGMAN_HEAD = headItem("dogman_head", DOGMAN_HEAD_BLOCK);
    public static final RegistryObject<Item> FLATWOODS_MONSTER_HEAD = headItem("flatwoods_monster_head", FLATWOODS_MONSTER_HEAD_BLOCK);
    public static final RegistryObject<Item> THE_GARDENER_HEAD = headItem("the_gardener_head", THE_GARDENER_HEAD_BLOCK);
    public static final RegistryObject<Item> ROOTLING_HEAD = headItem("rootling_head", ROOTLING_HEAD_BLOCK);

    /* ---------------- Weapons ---------------- */
    public static final ToolMaterial SINEW = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1400, 8.0f, 3.5f, 18, repairTag("stitched_sinew"));
    /**
     * ANTLER: 900 uses, speed 7.0, attack bonus 2.5, enchantability 16, repaired with items in the
     * antler_shard tag.
     */
    public static final ToolMaterial ANTLER = new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL, 900, 7.0f, 2.5f, 16, repairTag("antler_shard"));
    /**
     * STATIC: 1800 uses, bonus 4.0, enchantability 22.
     */
    public static final ToolMaterial STATIC = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1800, 9.0f, 4.0f, 22, repairTag("static_shard"));

    /**
     * The repair tag is named after saints_heart, which stacks to only 1.
     */
    // ---- Weapons ---- ToolMaterial args: incorrect-blocks tag, uses, speed, attack bonus,
    //      enchantability, repair tag.
    public static final ToolMaterial SAINT = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            3000, 10.0F, 6.0F, 25, repairTag("saints_heart"));

    /**
     * In vanilla's sword helper the damage modifier is the given damage plus the material bonus,
     * added to the player's base of 1, and the speed modifier is added to a base of 4. Cleaver:
     * 3.0 + 3.5 = 6.5, shown as 7.5 damage; 4 - 2.6 = 1.4 attacks per second.
     */
    public static final RegistryObject<Item> SINEW_CLEAVER = weapon("sinew_cleaver", SINEW, 3.0f, -2.6f, Rarity.RARE, HollowWeaponItem.Kind.CLEAVER);
    /**
     * Scythe: 4.0 + 2.5 = 6.5, shown as 7.5, speed 4 - 2.9 = 1.1.
     */
    public static final RegistryObject<Item> ANTLER_SCYTHE = weapon("antler_scythe", ANTLER, 4.0f, -2.9f, Rarity.RARE, HollowWeaponItem.Kind.SCYTHE);
    /**
     * Static blade: 3.0 + 4.0 = 7.0, shown as 8, speed 1.8.
     */
    public static final RegistryObject<Item> STATIC_BLADE = weapon("static_blade", STATIC, 3.0f, -2.2f, Rarity.EPIC, HollowWeaponItem.Kind.STATIC);
    /**
     * Requiem: 5.0 + 6.0 = 11, shown as 12, speed 1.4.
     */
    public static final RegistryObject<Item> SAINTS_REQUIEM = weapon(
            "saints_requiem", SAINT, 5.0F, -2.6F, Rarity.EPIC, HollowWeaponItem.Kind.REQUIEM);

    /**
     * TOLL backs the fire axe; its repair tag is named after bloodied_stuffing.
     */
    public static final ToolMaterial TOLL = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2000, 9.0F, 6.0F, 18, repairTag("bloodied_stuffing"));
    /**
     * GAFF: 1600 uses, bonus 4.0, for the hook and chain.
     */
    public static final ToolMaterial GAFF = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            1600, 8.0F, 4.0F, 16, repairTag("rusted_hook"));
    /**
     * MALLET has the largest bonus here, 6.5, and backs the tenderizer.
     */
    public static final ToolMaterial MALLET = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2200, 8.0F, 6.5F, 14, repairTag("flayed_hide"));
    /**
     * PORCELAIN has the highest enchantability here, 24.
     */
    public static final ToolMaterial PORCELAIN = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            1400, 8.0F, 3.5F, 24, repairTag("porcelain_shard"));
    /**
     * HORN: 2400 uses, speed 10, bonus 5.5.
     */
    public static final ToolMaterial HORN = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2400, 10.0F, 5.5F, 20, repairTag("devil_horn"));
    /**
     * FANG: 1800 uses, bonus 3.5.
     */
    public static final ToolMaterial FANG = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            1800, 9.0F, 3.5F, 18, repairTag("dogman_fang"));
    /**
     * SHEAR backs two weapons, the gardener's shears and the bloomshears; its tag is named after
     * heartbloom.
     */
    public static final ToolMaterial SHEAR = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2400, 9.0F, 5.0F, 20, repairTag("heartbloom"));
    /**
     * KNUCKLE: 2200 uses, bonus 5.0.
     */
    public static final ToolMaterial KNUCKLE = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2200, 8.0F, 5.0F, 16, repairTag("brute_knuckle"));

    /**
     * Fire axe: 5.0 + 6.0 = 11, shown as 12, speed 0.9. The extra operator runs after sword, so
     * its Weapon(1, 5.0F) replaces the weapon component sword set: one durability point per hit
     * and a struck shield disabled for 5 seconds.
     */
    public static final RegistryObject<Item> FIRE_AXE = weapon("fire_axe", TOLL, 5.0F, -3.1F, Rarity.EPIC,
            HollowWeaponItem.Kind.FIRE_AXE, p -> p.component(DataComponents.WEAPON, new Weapon(1, 5.0F)));
    /**
     * p -> p leaves the properties as built, the same effect as the shorter overload's identity
     * operator.
     */
    public static final RegistryObject<Item> HOOK_AND_CHAIN = weapon("hook_and_chain", GAFF, 3.0F, -2.4F, Rarity.EPIC,
            HollowWeaponItem.Kind.HOOK, p -> p);
    /**
     * Tenderizer: 6.0 + 6.5 = 12.5, shown as 13.5, speed 4 - 3.25 = 0.75; its Weapon component
     * disables shields for 3 seconds.
     */
    public static final RegistryObject<Item> TENDERIZER = weapon("tenderizer", MALLET, 6.0F, -3.25F, Rarity.EPIC,
            HollowWeaponItem.Kind.TENDERIZER, p -> p.component(DataComponents.WEAPON, new Weapon(1, 3.0F)));
    /**
     * Needle: 2.0 + 3.5 = 5.5, shown as 6.5, speed 2.4.
     */
    public static final RegistryObject<Item> PORCELAIN_NEEDLE = weapon("porcelain_needle", PORCELAIN, 2.0F, -1.6F, Rarity.EPIC,
            HollowWeaponItem.Kind.NEEDLE, p -> p);
    /**
     * Glaive: 4.0 + 5.5 = 9.5, shown as 10.5, speed 1.2; the extra operator adds an ATTACK_RANGE
     * component built from six floats.
     */
    public static final RegistryObject<Item> DEVIL_GLAIVE = weapon("devil_glaive", HORN, 4.0F, -2.8F, Rarity.EPIC,
            HollowWeaponItem.Kind.GLAIVE, p -> p.component(DataComponents.ATTACK_RANGE,
                    new AttackRange(0.0F, 4.5F, 0.0F, 6.5F, 0.125F, 1.0F)));
    /**
     * Claws: 2.0 + 3.5 = 5.5, shown as 6.5, speed 2.6, the fastest weapon here.
     */
    public static final RegistryObject<Item> RENDING_CLAWS = weapon("rending_claws", FANG, 2.0F, -1.4F, Rarity.EPIC,
            HollowWeaponItem.Kind.CLAWS, p -> p);
    /**
     * Shears: 4.5 + 5.0 = 9.5, shown as 10.5, speed 1.3.
     */
    public static final RegistryObject<Item> GARDENERS_SHEARS = weapon("gardeners_shears", SHEAR, 4.5F, -2.7F, Rarity.EPIC,
            HollowWeaponItem.Kind.SHEARS, p -> p);
    /**
     * Bloomshears: 6.5 + 5.0 = 11.5, shown as 12.5, speed 1.1; its extra operator only makes it
     * fire resistant.
     */
    public static final RegistryObject<Item> BLOOMSHEARS = weapon("bloomshears", SHEAR, 6.5F, -2.9F, Rarity.EPIC,
            HollowWeaponItem.Kind.BLOOMSHEARS, p -> p.fireResistant());
    /**
     * Knuckles: 6.0 + 5.0 = 11, shown as 12, speed 1.0.
     */
    public static final RegistryObject<Item> BRUTE_KNUCKLES = weapon("brute_knuckles", KNUCKLE, 6.0F, -3.0F, Rarity.EPIC,
            HollowWeaponItem.Kind.KNUCKLES, p -> p);

    // ---- Spawn eggs ----
    public static final RegistryObject<Item> HOLLOW_NEIGHBOR_SPAWN_EGG = egg("hollow_neighbor", HOLLOW_NEIGHBOR);
    /**
     * egg appends _spawn_egg to its first argument, so this item is stitchjaw_spawn_egg; the type
     * is fetched with get only when the egg is built.
     */
    public static final RegistryObject<Item> STITCHJAW_SPAWN_EGG = egg("stitchjaw", STITCHJAW);
    public static final RegistryObject<Item> WEEPING_SHEPHERD_SPAWN_EGG = egg("weeping_shepherd", WEEPING_SHEPHERD);
    public static final RegistryObject<Item> LULLABY_MOTHER_SPAWN_EGG = egg("lullaby_mother", LULLABY_MOTHER);
    public static final RegistryObject<Item> BROADCAST_SPAWN_EGG = egg("broadcast", BROADCAST);
    public static final RegistryObject<Item> LITTLE_LAMB_SPAWN_EGG = egg("little_lamb", LITTLE_LAMB);
    public static final RegistryObject<Item> THE_HYMNAL_SPAWN_EGG = egg("the_hymnal", THE_HYMNAL);
    public static final RegistryObject<Item> THE_UNDERNEATH_SPAWN_EGG = egg("the_underneath", THE_UNDERNEATH);
    public static final RegistryObject<Item> ANTLERKIN_SPAWN_EGG = egg("antlerkin", ANTLERKIN);
    public static final RegistryObject<Item> BUNNYMAN_SPAWN_EGG = egg("bunnyman", BUNNYMAN);
    public static final RegistryObject<Item> HOOKMAN_SPAWN_EGG = egg("hookman", HOOKMAN);
    public static final RegistryObject<Item> HOGSHEAD_SPAWN_EGG = egg("hogshead", HOGSHEAD);
    public static final RegistryObject<Item> PORCELAIN_MAN_SPAWN_EGG = egg("porcelain_man", PORCELAIN_MAN);
    public static final RegistryObject<Item> HARVESTMAN_SPAWN_EGG = egg("harvestman", HARVESTMAN);
    public static final RegistryObject<Item> MOTHMAN_SPAWN_EGG = egg("mothman", MOTHMAN);
    public static final RegistryObject<Item> JERSEY_DEVIL_SPAWN_EGG = egg("jersey_devil", JERSEY_DEVIL);
    public static final RegistryObject<Item> DOGMAN_SPAWN_EGG = egg("dogman", DOGMAN);
    public static final RegistryObject<Item> FLATWOODS_MONSTER_SPAWN_EGG = egg("flatwoods_monster", FLATWOODS_MONSTER);
    public static final RegistryObject<Item> THE_MENDED_SPAWN_EGG = egg("the_mended", THE_MENDED);
    public static final RegistryObject<Item> THE_GARDENER_SPAWN_EGG = egg("the_gardener", THE_GARDENER);
    public static final RegistryObject<Item> ROOTLING_SPAWN_EGG = egg("rootling", ROOTLING);
    public static final RegistryObject<Item> GIANT_FLYTRAP_SPAWN_EGG = egg("giant_flytrap", GIANT_FLYTRAP);
    public static final RegistryObject<Item> GREAT_FLOWER_SPAWN_EGG = egg("great_flower", GREAT_FLOWER);
    public static final RegistryObject<Item> DRIFTLIGHT_SPAWN_EGG = egg("driftlight", DRIFTLIGHT);
    public static final RegistryObject<Item> VOID_LAMPREY_SPAWN_EGG = egg("void_lamprey", VOID_LAMPREY);
    /**
     * The watcher's egg points at a type registered as MISC rather than through mob.
     */
    public static final RegistryObject<Item> THE_WATCHER_SPAWN_EGG = egg("the_watcher", THE_WATCHER);
    public static final RegistryObject<Item> HOLLOW_SAINT_SPAWN_EGG = egg("hollow_saint", HOLLOW_SAINT);
    /**
     * The ModRegistry. qualifier is not needed inside the class; these fields behave like the
     * unqualified ones above.
     */
    public static final RegistryObject<Item> INFECTED_CIVILIAN_SPAWN_EGG = egg("infected_civilian", ModRegistry.INFECTED_CIVILIAN);
    public static final RegistryObject<Item> INFECTED_POLICE_SPAWN_EGG = egg("infected_police", ModRegistry.INFECTED_POLICE);
    public static final RegistryObject<Item> INFECTED_SOLDIER_SPAWN_EGG = egg("infected_soldier", ModRegistry.INFECTED_SOLDIER);
    public static final RegistryObject<Item> THE_CONGREGATION_SPAWN_EGG = egg("the_congregation", ModRegistry.THE_CONGREGATION);
    public static final RegistryObject<Item> INFECTED_FIREFIGHTER_SPAWN_EGG = egg("infected_firefighter", ModRegistry.INFECTED_FIREFIGHTER);
    public static final RegistryObject<Item> INFECTED_PARAMEDIC_SPAWN_EGG = egg("infected_paramedic", ModRegistry.INFECTED_PARAMEDIC);
    public static final RegistryObject<Item> INFECTED_PHARMACIST_SPAWN_EGG = egg("infected_pharmacist", ModRegistry.INFECTED_PHARMACIST);
    public static final RegistryObject<Item> INFECTED_WORKER_SPAWN_EGG = egg("infected_worker", ModRegistry.INFECTED_WORKER);
    public static final RegistryObject<Item> INFECTED_OFFICER_SPAWN_EGG = egg("infected_officer", ModRegistry.INFECTED_OFFICER);
    public static final RegistryObject<Item> INFECTED_HEAVY_SPAWN_EGG = egg("infected_heavy", ModRegistry.INFECTED_HEAVY);
    public static final RegistryObject<Item> INFECTED_RESEARCHER_SPAWN_EGG = egg("infected_researcher", ModRegistry.INFECTED_RESEARCHER);
    public static final RegistryObject<Item> INFECTED_HAZMAT_SPAWN_EGG = egg("infected_hazmat", ModRegistry.INFECTED_HAZMAT);
    public static final RegistryObject<Item> INFECTED_SPITTER_SPAWN_EGG = egg("infected_spitter", ModRegistry.INFECTED_SPITTER);
    public static final RegistryObject<Item> SPECIMEN_ZERO_SPAWN_EGG = egg("specimen_zero", ModRegistry.SPECIMEN_ZERO);
    public static final RegistryObject<Item> INFECTED_OPERATOR_SPAWN_EGG = egg("infected_operator", ModRegistry.INFECTED_OPERATOR);
    public static final RegistryObject<Item> INFECTED_SNIPER_SPAWN_EGG = egg("infected_sniper", ModRegistry.INFECTED_SNIPER);
    public static final RegistryObject<Item> INFECTED_BREACHER_SPAWN_EGG = egg("infected_breacher", ModRegistry.INFECTED_BREACHER);
    public static final RegistryObject<Item> INFECTED_SQUAD_LEADER_SPAWN_EGG = egg("infected_squad_leader", ModRegistry.INFECTED_SQUAD_LEADER);
    public static final RegistryObject<Item> INFECTED_RESIDENT_SPAWN_EGG = egg("infected_resident", ModRegistry.INFECTED_RESIDENT);
    public static final RegistryObject<Item> INFECTED_CD_WARDEN_SPAWN_EGG = egg("infected_cd_warden", ModRegistry.INFECTED_CD_WARDEN);
    public static final RegistryObject<Item> SPINE_RUNNER_SPAWN_EGG = egg("spine_runner", ModRegistry.SPINE_RUNNER);
    public static final RegistryObject<Item> SHELTER_WARDEN_SPAWN_EGG = egg("shelter_warden", ModRegistry.SHELTER_WARDEN);
    public static final RegistryObject<Item> GARDENER_REBORN_SPAWN_EGG = egg("gardener_reborn", ModRegistry.GARDENER_REBORN);
    public static final RegistryObject<Item> STALKER_SPAWN_EGG = egg("stalker", ModRegistry.STALKER);
    public static final RegistryObject<Item> INFECTED_SELF_SPAWN_EGG = egg("infected_self", ModRegistry.INFECTED_SELF);
    public static final RegistryObject<Item> BROODMOTHER_SPAWN_EGG = egg("broodmother", ModRegistry.BROODMOTHER);

    // ---- Block items ----
    public static final RegistryObject<Item> BROOD_SAC_ITEM = blockItem("brood_sac", ModRegistry.BROOD_SAC, Rarity.UNCOMMON);
    /**
     * The stomach wall and acid items are RARE.
     */
    public static final RegistryObject<Item> STOMACH_WALL_ITEM = blockItem("stomach_wall", ModRegistry.STOMACH_WALL, Rarity.RARE);
    public static final RegistryObject<Item> STOMACH_ACID_ITEM = blockItem("stomach_acid", ModRegistry.STOMACH_ACID, Rarity.RARE);
    public static final RegistryObject<Item> DIGESTED_REMAINS_ITEM = blockItem("digested_remains", ModRegistry.DIGESTED_REMAINS, Rarity.UNCOMMON);
    /**
     * BroodHeartItem, EPIC, single, fire resistant, 3 lore lines.
     */
    public static final RegistryObject<Item> BROOD_HEART = ModRegistry.ITEMS.register("brood_heart", () -> new BroodHeartItem(new Item.Properties().setId(ModRegistry.ITEMS.key("brood_heart")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.brood_heart.power", "item.zensalio.brood_heart.desc"))));

    /**
     * Eggs for the cathedral mobs registered earlier.
     */
    public static final RegistryObject<Item> BELLWETHER_SPAWN_EGG = egg("bellwether", ModRegistry.BELLWETHER);
    public static final RegistryObject<Item> MOURNER_SPAWN_EGG = egg("mourner", ModRegistry.MOURNER);
    public static final RegistryObject<Item> INTERRED_SPAWN_EGG = egg("interred", ModRegistry.INTERRED);
    /**
     * The parasite's type was built by hand, not through mob, but egg accepts any entity type.
     */
    public static final RegistryObject<Item> PARASITE_SPAWN_EGG = egg("parasite", ModRegistry.PARASITE);
    public static final RegistryObject<Item> PARASITE_HOST_SPAWN_EGG = egg("parasite_host", ModRegistry.PARASITE_HOST);
    public static final RegistryObject<Item> STATIC_HOUND_SPAWN_EGG = egg("static_hound", ModRegistry.STATIC_HOUND);
    /**
     * The id is hollowed_spawn_egg, following the entity's registered name rather than the
     * THE_HOLLOWED field.
     */
    public static final RegistryObject<Item> THE_HOLLOWED_SPAWN_EGG = egg("hollowed", ModRegistry.THE_HOLLOWED);

    /**
     * Private and empty so the class is never instantiated; every member is static.
     */
    private ModRegistry() {}

    /**
     * durability(4) sets a maximum damage of 4 and limits the stack to 1; surgical_kit.desc has 3
     * lines in LORE_LINES.
     */
    public static final RegistryObject<Item> SURGICAL_KIT = ITEMS.register("surgical_kit",
            () -> new SurgicalKitItem(new Item.Properties().setId(ITEMS.key("surgical_kit"))
                    .rarity(Rarity.UNCOMMON).durability(4)
                    .component(DataComponents.LORE, lore(
                            "item.zensalio.surgical_kit.power",
                            "item.zensalio.surgical_kit.desc"))));

    /**
     * Each block item reuses its block's registry name, so the item and the block share the same
     * path under "zensalio".
     */
    public static final RegistryObject<Item> XENO_RESIN_ITEM =
            blockItem("xeno_resin", XENO_RESIN, Rarity.UNCOMMON);
    /**
     * Parasite pod item, UNCOMMON.
     */
    public static final RegistryObject<Item> PARASITE_POD_ITEM =
            blockItem("parasite_pod", PARASITE_POD, Rarity.UNCOMMON);
    public static final RegistryObject<Item> SARCOPHAGUS_ITEM =
            blockItem("sarcophagus", SARCOPHAGUS, Rarity.UNCOMMON);
    public static final RegistryObject<Item> ORGAN_PIPE_ITEM =
            blockItem("organ_pipe", ORGAN_PIPE, Rarity.COMMON);
    public static final RegistryObject<Item> CATHEDRAL_ORGAN_ITEM =
            blockItem("cathedral_organ", CATHEDRAL_ORGAN, Rarity.RARE);
    public static final RegistryObject<Item> CONFESSIONAL_SCREEN_ITEM =
            blockItem("confessional_screen", CONFESSIONAL_SCREEN, Rarity.UNCOMMON);
    public static final RegistryObject<Item> PILGRIM_STONE_ITEM =
            blockItem("pilgrim_stone", PILGRIM_STONE, Rarity.UNCOMMON);
    /**
     * BellwetherBellItem, RARE, single; bellwether_bell.desc is missing from LORE_LINES, so it
     * gets one body line.
     */
    public static final RegistryObject<Item> BELLWETHER_BELL = ITEMS.register("bellwether_bell",
            () -> new BellwetherBellItem(new Item.Properties().setId(ITEMS.key("bellwether_bell"))
                    .rarity(Rarity.RARE).stacksTo(1)
                    .component(DataComponents.LORE, lore(
                            "item.zensalio.bellwether_bell.power",
                            "item.zensalio.bellwether_bell.desc"))));

    // ── Spawn eggs ────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> BLOATER_SPAWN_EGG = egg("bloater", BLOATER);
    /**
     * Eggs for the mutant mobs.
     */
    public static final RegistryObject<Item> SCREAMER_SPAWN_EGG = egg("screamer", SCREAMER);
    public static final RegistryObject<Item> BRUTE_SPAWN_EGG = egg("brute", BRUTE);
    public static final RegistryObject<Item> SPLITTER_SPAWN_EGG = egg("splitter", SPLITTER);
    public static final RegistryObject<Item> CRAWLER_SPAWN_EGG = egg("crawler", CRAWLER);
    public static final RegistryObject<Item> HIVE_SPAWN_EGG = egg("hive", HIVE);
    public static final RegistryObject<Item> FLESH_FLY_SPAWN_EGG = egg("flesh_fly", FLESH_FLY);

    // ── Loot ──────────────────────────────────────────────────────────────────
    public static final RegistryObject<Item> SAINTS_SHROUD =
            simple("saints_shroud", Rarity.EPIC, 64);
    /**
     * Declared before the armour items; material() looks them up through equipSound when each
     * armour supplier runs.
     */
    public static final RegistryObject<SoundEvent> EQUIP_BUTCHERS_GARB = sound("item.armor.equip_butchers_garb");
    public static final RegistryObject<SoundEvent> EQUIP_MOTHWING = sound("item.armor.equip_mothwing");
    public static final RegistryObject<SoundEvent> EQUIP_BRAXTON_SHELL = sound("item.armor.equip_braxton_shell");
    public static final RegistryObject<SoundEvent> EQUIP_GARDENERS_WEEDS = sound("item.armor.equip_gardeners_weeds");
    /**
     * The hazmat equip sound.
     */
    public static final RegistryObject<SoundEvent> EQUIP_HAZMAT = sound("item.armor.equip_hazmat");

    // ── Armour sets ───────────────────────────────────────────────────────────
    public static final RegistryObject<Item> STITCHSKIN_MASK = armor("stitchskin_mask",
            ArmorSet.STITCHSKIN, ArmorType.HELMET, null, Rarity.UNCOMMON);
    /**
     * Chest, leg and boot pieces pass null for the helmet, so they keep the EQUIPPABLE component
     * humanoidArmor set for their slot.
     */
    public static final RegistryObject<Item> STITCHSKIN_VEST = armor("stitchskin_vest",
            ArmorSet.STITCHSKIN, ArmorType.CHESTPLATE, null, Rarity.UNCOMMON);
    public static final RegistryObject<Item> STITCHSKIN_LEGGINGS = armor("stitchskin_leggings",
            ArmorSet.STITCHSKIN, ArmorType.LEGGINGS, null, Rarity.UNCOMMON);
    public static final RegistryObject<Item> STITCHSKIN_BOOTS = armor("stitchskin_boots",
            ArmorSet.STITCHSKIN, ArmorType.BOOTS, null, Rarity.UNCOMMON);

    /**
     * A HollowArmorItem.Helmet value makes armor replace the equippable component with a head one
     * whose asset key is built from the item id, antlerbone_skull here, rather than from the set's
     * asset.
     */
    public static final RegistryObject<Item> ANTLERBONE_SKULL = armor("antlerbone_skull",
            ArmorSet.ANTLERBONE, ArmorType.HELMET, HollowArmorItem.Helmet.ANTLER_SKULL, Rarity.RARE);
    public static final RegistryObject<Item> ANTLERBONE_RIBCAGE = armor("antlerbone_ribcage",
            ArmorSet.ANTLERBONE, ArmorType.CHESTPLATE, null, Rarity.RARE);
    public static final RegistryObject<Item> ANTLERBONE_GREAVES = armor("antlerbone_greaves",
            ArmorSet.ANTLERBONE, ArmorType.LEGGINGS, null, Rarity.RARE);
    public static final RegistryObject<Item> ANTLERBONE_HOOVES = armor("antlerbone_hooves",
            ArmorSet.ANTLERBONE, ArmorType.BOOTS, null, Rarity.RARE);

    /**
     * The static set's helmet uses the TELEVISION helmet value and its own asset.
     */
    public static final RegistryObject<Item> STATIC_HELM = armor("static_helm",
            ArmorSet.STATIC_MAIL, ArmorType.HELMET, HollowArmorItem.Helmet.TELEVISION, Rarity.RARE);
    public static final RegistryObject<Item> STATIC_CHESTPLATE = armor("static_chestplate",
            ArmorSet.STATIC_MAIL, ArmorType.CHESTPLATE, null, Rarity.RARE);
    public static final RegistryObject<Item> STATIC_LEGGINGS = armor("static_leggings",
            ArmorSet.STATIC_MAIL, ArmorType.LEGGINGS, null, Rarity.RARE);
    public static final RegistryObject<Item> STATIC_BOOTS = armor("static_boots",
            ArmorSet.STATIC_MAIL, ArmorType.BOOTS, null, Rarity.RARE);

    /**
     * Saints set: durability 40, defense 3/7/8/3 (boots, legs, chest, helmet), toughness 3.5 and
     * knockback resistance 0.15.
     */
    public static final RegistryObject<Item> SAINTS_CROWN = armor("saints_crown",
            ArmorSet.SAINTS, ArmorType.HELMET, HollowArmorItem.Helmet.SAINTS_CROWN, Rarity.EPIC);
    public static final RegistryObject<Item> SAINTS_VESTMENT = armor("saints_vestment",
            ArmorSet.SAINTS, ArmorType.CHESTPLATE, null, Rarity.EPIC);
    public static final RegistryObject<Item> SAINTS_ROBES = armor("saints_robes",
            ArmorSet.SAINTS, ArmorType.LEGGINGS, null, Rarity.EPIC);
    public static final RegistryObject<Item> SAINTS_BOOTS = armor("saints_boots",
            ArmorSet.SAINTS, ArmorType.BOOTS, null, Rarity.EPIC);

    /**
     * Butcher's garb repairs with the flayed_hide tag, the same tag as the MALLET tool material.
     */
    public static final RegistryObject<Item> HOGS_HEAD_MASK = armor("hogs_head_mask",
            ArmorSet.BUTCHERS_GARB, ArmorType.HELMET, HollowArmorItem.Helmet.HOGS_HEAD, Rarity.EPIC);
    public static final RegistryObject<Item> BUTCHERS_APRON = armor("butchers_apron",
            ArmorSet.BUTCHERS_GARB, ArmorType.CHESTPLATE, null, Rarity.EPIC);
    public static final RegistryObject<Item> BUTCHERS_WADERS = armor("butchers_waders",
            ArmorSet.BUTCHERS_GARB, ArmorType.LEGGINGS, null, Rarity.EPIC);
    public static final RegistryObject<Item> BUTCHERS_BOOTS = armor("butchers_boots",
            ArmorSet.BUTCHERS_GARB, ArmorType.BOOTS, null, Rarity.EPIC);

    /**
     * Mothwing: defense 3/6/8/3 and the highest enchantability of the sets, 20.
     */
    public static final RegistryObject<Item> MOTHWING_HOOD = armor("mothwing_hood",
            ArmorSet.MOTHWING, ArmorType.HELMET, HollowArmorItem.Helmet.MOTH_HOOD, Rarity.EPIC);
    public static final RegistryObject<Item> MOTHWING_MANTLE = armor("mothwing_mantle",
            ArmorSet.MOTHWING, ArmorType.CHESTPLATE, null, Rarity.EPIC);
    public static final RegistryObject<Item> MOTHWING_LEGGINGS = armor("mothwing_leggings",
            ArmorSet.MOTHWING, ArmorType.LEGGINGS, null, Rarity.EPIC);
    public static final RegistryObject<Item> MOTHWING_BOOTS = armor("mothwing_boots",
            ArmorSet.MOTHWING, ArmorType.BOOTS, null, Rarity.EPIC);

    /**
     * Braxton shell has the highest values: durability 44, defense 4/7/9/4, toughness 4.0 and
     * knockback resistance 0.2.
     */
    public static final RegistryObject<Item> BRAXTON_HOOD = armor("braxton_hood",
            ArmorSet.BRAXTON_SHELL, ArmorType.HELMET, HollowArmorItem.Helmet.SPADE_HOOD, Rarity.EPIC);
    public static final RegistryObject<Item> BRAXTON_CARAPACE = armor("braxton_carapace",
            ArmorSet.BRAXTON_SHELL, ArmorType.CHESTPLATE, null, Rarity.EPIC);
    public static final RegistryObject<Item> BRAXTON_SKIRT = armor("braxton_skirt",
            ArmorSet.BRAXTON_SHELL, ArmorType.LEGGINGS, null, Rarity.EPIC);
    public static final RegistryObject<Item> BRAXTON_SABATONS = armor("braxton_sabatons",
            ArmorSet.BRAXTON_SHELL, ArmorType.BOOTS, null, Rarity.EPIC);

    /**
     * Gardener's weeds: defense 2/5/6/2 and toughness 1.0.
     */
    public static final RegistryObject<Item> GARDENERS_HAT = armor("gardeners_hat",
            ArmorSet.GARDENERS_WEEDS, ArmorType.HELMET, HollowArmorItem.Helmet.STRAW_HAT, Rarity.RARE);
    public static final RegistryObject<Item> GARDENERS_COAT = armor("gardeners_coat",
            ArmorSet.GARDENERS_WEEDS, ArmorType.CHESTPLATE, null, Rarity.RARE);
    public static final RegistryObject<Item> GARDENERS_BREECHES = armor("gardeners_breeches",
            ArmorSet.GARDENERS_WEEDS, ArmorType.LEGGINGS, null, Rarity.RARE);
    public static final RegistryObject<Item> GARDENERS_BOOTS = armor("gardeners_boots",
            ArmorSet.GARDENERS_WEEDS, ArmorType.BOOTS, null, Rarity.RARE);

    /**
     * Hazmat has the lowest defense, 1/3/4/1, and no toughness.
     */
    public static final RegistryObject<Item> HAZMAT_HOOD = armor("hazmat_hood",
            ArmorSet.HAZMAT, ArmorType.HELMET, HollowArmorItem.Helmet.RESPIRATOR, Rarity.RARE);
    public static final RegistryObject<Item> HAZMAT_SUIT = armor("hazmat_suit",
            ArmorSet.HAZMAT, ArmorType.CHESTPLATE, null, Rarity.RARE);
    public static final RegistryObject<Item> HAZMAT_TROUSERS = armor("hazmat_trousers",
            ArmorSet.HAZMAT, ArmorType.LEGGINGS, null, Rarity.RARE);
    public static final RegistryObject<Item> HAZMAT_BOOTS = armor("hazmat_boots",
            ArmorSet.HAZMAT, ArmorType.BOOTS, null, Rarity.RARE);

    /** The tape voice lines by sound name, registered with the other sounds when this class loads. */
    public static final Map<String, RegistryObject<SoundEvent>> TAPE_LINES = tapeLines();

    /**
     * Keeps the order of TapeVoices.SOUNDS in a LinkedHashMap. A name repeated in SOUNDS would be
     * passed to sound twice while the map keeps only the later RegistryObject.
     */
    private static Map<String, RegistryObject<SoundEvent>> tapeLines() {
        Map<String, RegistryObject<SoundEvent>> m = new LinkedHashMap<>();
        // Each name is registered as a sound event at once, during class initialisation, so this
        // field must stay below SOUNDS in the file.
        for (String name : TapeVoices.SOUNDS) m.put(name, sound(name));
        // The returned view is read-only; callers cannot add or remove tape lines.
        return Collections.unmodifiableMap(m);
    }

    /**
     * A variable-range event's audible distance scales with the volume it is played at. Its id
     * comes from ZensaLio.id(name), so it must match the name given to SOUNDS.register.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        // Vanilla gives a variable-range event a range of 16 blocks at volume 1 or less and 16
        // times the volume above that, so volume 4 reaches 64 blocks.
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ZensaLio.id(name)));
    }

    // ── Block factories ───────────────────────────────────────────────────────
    private static BlockBehaviour.Properties stoneProps(String name, float hardness, SoundType sound) {
        // Blast resistance is fixed at 6.0 whatever the hardness, and the correct tool is always
        // required; callers such as MARBLE change the colour afterwards.
        return BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
                .mapColor(MapColor.COLOR_GRAY).strength(hardness, 6.0F)
                .requiresCorrectToolForDrops().sound(sound);
    }

    /**
     * The same name feeds register and, through stoneProps, the key, so both stay in step.
     */
    private static RegistryObject<Block> stone(String name, float hardness, SoundType sound) {
        return BLOCKS.register(name, () -> new Block(stoneProps(name, hardness, sound)));
    }

    /**
     * Hardness 1.5, resistance 2.0, brown map colour and wood sound; no tool requirement.
     */
    private static BlockBehaviour.Properties woodProps(String name) {
        return BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
                .mapColor(MapColor.COLOR_BROWN).strength(1.5F, 2.0F).sound(SoundType.WOOD);
    }

    /**
     * The single-argument strength(100.0F) sets hardness and blast resistance both to 100. Because
     * of noCollision and replaceable, entities pass through the block and placing another block
     * can overwrite it. DESTROY makes pistons destroy it rather than move it, and noLootTable means
     * breaking it never drops anything.
     */
    private static BlockBehaviour.Properties liquidProps(String name) {
        // Builds the blood liquid block's properties with liquid() and an EMPTY sound.
        return BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
                .mapColor(MapColor.COLOR_RED).replaceable().noCollision()
                .strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable()
                .liquid().sound(SoundType.EMPTY);
    }

    /**
     * One-argument strength sets hardness and resistance alike, every block built from it random
     * ticks, and light is a constant captured in the lambda; FLESH_MASS, for example, gets
     * strength 0.8 and light 4.
     */
    private static BlockBehaviour.Properties fleshProps(String name, MapColor color, float strength,
                                                        SoundType sound, int light) {
        return BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
                .mapColor(color).strength(strength).sound(sound)
                .randomTicks().lightLevel(s -> light);
    }

    // ── Creative tab ──────────────────────────────────────────────────────────
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main",
            () -> FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.zensalio"))
                    .icon(() -> new ItemStack(HOLLOW_NEIGHBOR_HEAD.get()))
                    .displayItems((params, output) -> {
                        // Every registered item goes into the tab.
                        for (RegistryObject<Item> it : ITEMS.getEntries()) output.accept(it.get());
                    })
                    .build());

	/**
	 * Makes the given properties non-occluding, never a redstone conductor, never suffocating,
	 * with spawn and view-blocking rules delegated to their own helpers.
	 */
	private static BlockBehaviour.Properties see(BlockBehaviour.Properties p) {
		// The lambdas ignore their arguments, so every block passed through see() answers the same
		// way in every state and position.
		return p.noOcclusion()
				.isValidSpawn((s, w, pos, type) -> seeNeverSpawns(s, w, pos, type))
				.isRedstoneConductor((s, w, pos) -> false)
				.isSuffocating((s, w, pos) -> false)
				.isViewBlocking((s, w, pos, shape) -> seeNeverOccludes(s, w, pos, shape));
	}

	/**
	 * Each jar has strength 0.3, the GLASS sound, constant light 4 and is destroyed by pistons.
	 */
	private static RegistryObject<Block> specimenJar(String name, SpecimenJarBlock.Contents contents) {
		return BLOCKS.register(name, () -> new SpecimenJarBlock(
				BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
						.mapColor(MapColor.COLOR_LIGHT_GREEN).strength(0.3f).sound(SoundType.GLASS)
						.noOcclusion().lightLevel(s -> 4).pushReaction(PushReaction.DESTROY),
				contents));
	}

	/**
	 * One recipe for every plant in the mod: no collision, instant break, popped when pushed.
	 * With {@code offset} set, the plant's model is randomly shifted on the XZ plane.
	 */
	private static BlockBehaviour.Properties plantProps(
			String name, SoundType sound, int light, boolean offset) {
		// Every plant from this helper has no collision, breaks instantly and is destroyed by
		// pistons; only light, sound and offset vary.
		BlockBehaviour.Properties p = BlockBehaviour.Properties.of()
				.setId(BLOCKS.key(name))
				.mapColor(MapColor.PLANT)
				.noCollision()
				.instabreak()
				.sound(sound)
				.lightLevel(s -> light)
				.pushReaction(PushReaction.DESTROY);
		// With offset true, ghost_orchid for example, the XZ offset is added; with false the
		// properties come back unchanged.
		return offset ? p.offsetType(BlockBehaviour.OffsetType.XZ) : p;
	}

	/** Properties shared by the crystal blocks: needs the right tool, does not occlude. */
	private static BlockBehaviour.Properties crystalProps(String name, SoundType sound) {
		// One-argument strength gives both hardness and resistance 1.5; the callbacks match those
		// of see().
		return BlockBehaviour.Properties.of().setId(BLOCKS.key(name)).mapColor(MapColor.COLOR_PINK)
				.strength(1.5f)
				.requiresCorrectToolForDrops()
				.sound(sound)
				.noOcclusion()
				.isValidSpawn((s, w, pos, type) -> crystalPropsNeverSpawns(s, w, pos, type))
				.isRedstoneConductor((s, w, pos) -> false)
				.isSuffocating((s, w, pos) -> false)
				.isViewBlocking((s, w, pos, shape) -> crystalPropsNeverOccludes(s, w, pos, shape));
	}

	/**
	 * Same properties as headBlock, but the result is a WatchingHeadBlock, which must also be
	 * listed in WATCHING_HEAD.
	 */
	private static RegistryObject<Block> watchingHeadBlock(String name, MapColor color) {
		return BLOCKS.register(name, () -> new WatchingHeadBlock(BlockBehaviour.Properties.of()
				.setId(BLOCKS.key(name)).mapColor(color).strength(1.0f).sound(SoundType.SLIME_BLOCK)
				.noOcclusion()));
	}

	private static BlockBehaviour.Properties mastProps(String name) {
		// Shared by the mast base, top, antenna and aviation light; callers may add a light or
		// change the sound afterwards.
		return BlockBehaviour.Properties.of().setId(BLOCKS.key(name)).mapColor(MapColor.METAL)
				.strength(5.0f, 6.0f)
				.requiresCorrectToolForDrops()
				.sound(SoundType.IRON)
				.noOcclusion();
	}

	/**
	 * Strength 1.0, SLIME_BLOCK sound and non-occluding, as the watching heads.
	 */
	private static RegistryObject<Block> headBlock(String name, MapColor color) {
		return BLOCKS.register(name, () -> new HeadBlock(BlockBehaviour.Properties.of()
				.setId(BLOCKS.key(name)).mapColor(color).strength(1.0f).sound(SoundType.SLIME_BLOCK)
				.noOcclusion()));
	}

	/**
	 * The bound T extends CreepypastaEntity, so only subclasses of that class can be built through
	 * this helper; each gets MONSTER, range 10 and the given size.
	 */
	private static <T extends CreepypastaEntity> RegistryObject<EntityType<T>> mob(
			String name, EntityType.EntityFactory<T> factory, float width, float height) {
		return ENTITIES.register(name,
				() -> EntityType.Builder.of(factory, MobCategory.MONSTER).sized(width, height).clientTrackingRange(10)
						.build(ENTITIES.key(name)));
	}

	/**
	 * The creepypasta mob types that can be summoned, in a fixed order. Only valid once the
	 * entity types have been registered.
	 */
	public static List<EntityType<? extends CreepypastaEntity>> summonableCreepypastas() {
		// List.of gives an immutable list in this fixed order and rejects null elements, so every
		// get must already return a type when this is called.
		return List.of(HOLLOW_NEIGHBOR.get(), STITCHJAW.get(), WEEPING_SHEPHERD.get(),
				LULLABY_MOTHER.get(), BROADCAST.get(), LITTLE_LAMB.get(), THE_HYMNAL.get(),
				THE_UNDERNEATH.get(), ANTLERKIN.get());
	}

	/** Registers the default attributes of every mod entity type with Fabric. */
	public static void registerAttributes() {
		// Each entry fetches its type with get, so this must run after registration. Every type
		// built through mob has a line here, along with the void hand, watcher, lab corpse,
		// specimen tendril, wall arm and parasite; a new living type needs its own line.
		FabricDefaultAttributeRegistry.register(HOLLOW_NEIGHBOR.get(),
				HollowNeighbor.createAttributes().build());
		FabricDefaultAttributeRegistry.register(STITCHJAW.get(), Stitchjaw.createAttributes().build());
		FabricDefaultAttributeRegistry.register(WEEPING_SHEPHERD.get(),
				WeepingShepherd.createAttributes().build());
		FabricDefaultAttributeRegistry.register(LULLABY_MOTHER.get(),
				LullabyMother.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BROADCAST.get(), Broadcast.createAttributes().build());
		FabricDefaultAttributeRegistry.register(LITTLE_LAMB.get(),
				LittleLamb.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_HYMNAL.get(), TheHymnal.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_UNDERNEATH.get(),
				TheUnderneath.createAttributes().build());
		FabricDefaultAttributeRegistry.register(ANTLERKIN.get(), Antlerkin.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BUNNYMAN.get(), Bunnyman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HOOKMAN.get(), Hookman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HOGSHEAD.get(), Hogshead.createAttributes().build());
		FabricDefaultAttributeRegistry.register(PORCELAIN_MAN.get(),
				PorcelainMan.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HARVESTMAN.get(), Harvestman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(MOTHMAN.get(), Mothman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(JERSEY_DEVIL.get(),
				JerseyDevil.createAttributes().build());
		FabricDefaultAttributeRegistry.register(DOGMAN.get(), Dogman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(FLATWOODS_MONSTER.get(),
				FlatwoodsMonster.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_MENDED.get(), TheMended.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_GARDENER.get(),
				TheGardener.createAttributes().build());
		FabricDefaultAttributeRegistry.register(ROOTLING.get(), Rootling.createAttributes().build());
		FabricDefaultAttributeRegistry.register(GREAT_FLOWER.get(),
				GreatFlower.createAttributes().build());
		FabricDefaultAttributeRegistry.register(GIANT_FLYTRAP.get(),
				GiantFlytrap.createAttributes().build());
		FabricDefaultAttributeRegistry.register(DRIFTLIGHT.get(), Driftlight.createAttributes().build());
		FabricDefaultAttributeRegistry.register(VOID_LAMPREY.get(),
				VoidLamprey.createAttributes().build());
		// The void hand is registered by hand as MISC, yet it still needs default attributes here.
		FabricDefaultAttributeRegistry.register(VOID_HAND.get(), VoidHand.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HOLLOW_SAINT.get(),
				HollowSaint.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_WATCHER.get(),
				TheWatcher.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_CIVILIAN.get(),
				InfectedCivilian.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_POLICE.get(),
				InfectedPolice.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SOLDIER.get(),
				InfectedSoldier.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_CONGREGATION.get(),
				TheCongregation.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_FIREFIGHTER.get(),
				InfectedFirefighter.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_PARAMEDIC.get(),
				InfectedParamedic.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_PHARMACIST.get(),
				InfectedPharmacist.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_WORKER.get(),
				InfectedWorker.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_OFFICER.get(),
				InfectedOfficer.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_HEAVY.get(),
				InfectedHeavy.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_RESEARCHER.get(),
				InfectedResearcher.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_HAZMAT.get(),
				InfectedHazmat.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SPITTER.get(),
				InfectedSpitter.createAttributes().build());
		// The lab corpse, also MISC, is given attributes here as well.
		FabricDefaultAttributeRegistry.register(LAB_CORPSE.get(),
				LabCorpse.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPECIMEN_ZERO.get(),
				SpecimenZero.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPECIMEN_TENDRIL.get(),
				SpecimenTendril.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_OPERATOR.get(),
				InfectedOperator.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SNIPER.get(),
				InfectedSniper.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_BREACHER.get(),
				InfectedBreacher.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SQUAD_LEADER.get(),
				InfectedSquadLeader.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_RESIDENT.get(),
				InfectedResident.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_CD_WARDEN.get(),
				InfectedCdWarden.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPINE_RUNNER.get(),
				SpineRunner.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SHELTER_WARDEN.get(),
				ShelterWarden.createAttributes().build());
		FabricDefaultAttributeRegistry.register(WALL_ARM.get(), WallArm.createAttributes().build());
		FabricDefaultAttributeRegistry.register(GARDENER_REBORN.get(),
				GardenerReborn.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPORE_POD.get(), SporePod.createAttributes().build());
		FabricDefaultAttributeRegistry.register(STALKER.get(), Stalker.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SELF.get(),
				InfectedSelf.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BROODMOTHER.get(),
				Broodmother.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BELLWETHER.get(), Bellwether.createAttributes().build());
		FabricDefaultAttributeRegistry.register(MOURNER.get(), Mourner.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INTERRED.get(), Interred.createAttributes().build());
		FabricDefaultAttributeRegistry.register(PARASITE.get(), Parasite.createAttributes().build());
		FabricDefaultAttributeRegistry.register(PARASITE_HOST.get(),
				ParasiteHost.createAttributes().build());
		FabricDefaultAttributeRegistry.register(STATIC_HOUND.get(),
				StaticHound.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_HOLLOWED.get(),
				TheHollowed.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BLOATER.get(), Bloater.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SCREAMER.get(), Screamer.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BRUTE.get(), Brute.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPLITTER.get(), Splitter.createAttributes().build());
		FabricDefaultAttributeRegistry.register(CRAWLER.get(), Crawler.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HIVE.get(), Hive.createAttributes().build());
		FabricDefaultAttributeRegistry.register(FLESH_FLY.get(), FleshFly.createAttributes().build());
	}

    private static ResourceKey<EquipmentAsset> asset(String id) {
        // Builds an EquipmentAsset key under the mod id, for example asset("saints") for the
        // saints set or asset("saints_crown") for its special helmet.
        return ResourceKey.create(EquipmentAssets.ROOT_ID, ZensaLio.id(id));
    }

    private static Map<ArmorType, Integer> defense(int boots, int legs, int chest, int helmet) {
        // An EnumMap keyed by ArmorType; the argument order is boots, legs, chest, helmet.
        Map<ArmorType, Integer> map = new EnumMap<>(ArmorType.class);
        map.put(ArmorType.BOOTS, boots);
        map.put(ArmorType.LEGGINGS, legs);
        map.put(ArmorType.CHESTPLATE, chest);
        map.put(ArmorType.HELMET, helmet);
        // Body slot shares the chestplate value.
        map.put(ArmorType.BODY, chest);
        // For STITCHSKIN, defense(2, 5, 6, 2) maps boots 2, leggings 5, chestplate 6, helmet 2 and
        // body 6.
        return map;
    }

    /** Wrap a deferred equip-sound event as a Holder, falling back to the generic equip sound. */
    private static Holder<SoundEvent> equipSound(RegistryObject<SoundEvent> event) {
        // If the sound has no holder when the armour is built, the vanilla generic equip sound is
        // used instead of throwing.
        return event.getHolder().orElse(SoundEvents.ARMOR_EQUIP_GENERIC);
    }

    /** Armor material per set: durability, defense spread, enchantability, equip sound, toughness, knockback resistance. */
    private static ArmorMaterial material(ArmorSet set) {
        // A switch expression over ArmorSet with no default, so adding a set constant means adding
        // a case here before it compiles.
        return switch (set) {
            // Arguments: durability 17, defense, enchantability 15, sound, toughness 0.5,
            // knockback resistance 0, repair tag and asset. Vanilla multiplies the durability by a
            // per-slot factor, 11 for helmets, giving 187, though the UNBREAKABLE component stops
            // wear.
            case STITCHSKIN -> new ArmorMaterial(17, defense(2, 5, 6, 2), 15,
                    equipSound(EQUIP_STITCHSKIN), 0.5F, 0.0F, repairTag("stitched_sinew"), asset("stitchskin"));
            case ANTLERBONE -> new ArmorMaterial(26, defense(3, 5, 7, 3), 12,
                    equipSound(EQUIP_ANTLERBONE), 1.0F, 0.05F, repairTag("antler_shard"), asset("antlerbone"));
            // Static mail: durability 33, toughness 2.5, no knockback resistance.
            case STATIC_MAIL -> new ArmorMaterial(33, defense(3, 6, 8, 3), 10,
                    equipSound(EQUIP_STATIC), 2.5F, 0.0F, repairTag("static_shard"), asset("static_mail"));
            // The saints set repairs with saints_shroud, not the saints_heart tag its tool
            // material uses.
            case SAINTS -> new ArmorMaterial(40, defense(3, 7, 8, 3), 18,
                    equipSound(EQUIP_SAINTS), 3.5F, 0.15F, repairTag("saints_shroud"), asset("saints"));
            case BUTCHERS_GARB -> new ArmorMaterial(38, defense(3, 7, 8, 3), 14,
                    equipSound(EQUIP_BUTCHERS_GARB), 3.0F, 0.1F, repairTag("flayed_hide"), asset("butchers_garb"));
            case MOTHWING -> new ArmorMaterial(34, defense(3, 6, 8, 3), 20,
                    equipSound(EQUIP_MOTHWING), 2.5F, 0.0F, repairTag("moth_scale"), asset("mothwing"));
            case BRAXTON_SHELL -> new ArmorMaterial(44, defense(4, 7, 9, 4), 12,
                    equipSound(EQUIP_BRAXTON_SHELL), 4.0F, 0.2F, repairTag("braxton_residue"), asset("braxton_shell"));
            case GARDENERS_WEEDS -> new ArmorMaterial(30, defense(2, 5, 6, 2), 15,
                    equipSound(EQUIP_GARDENERS_WEEDS), 1.0F, 0.0F, repairTag("knotted_root"), asset("gardeners_weeds"));
            // Hazmat repairs with the hazmat tag, which no simple item in this class is named
            // after.
            case HAZMAT -> new ArmorMaterial(25, defense(1, 3, 4, 1), 9,
                    equipSound(EQUIP_HAZMAT), 0.0F, 0.0F, repairTag("hazmat"), asset("hazmat"));
        };
    }

    private static RegistryObject<Item> armor(String id, ArmorSet set, ArmorType slot,
                                              HollowArmorItem.Helmet helmet, Rarity rarity) {
        return ITEMS.register(id, () -> {
            // material(set) runs inside the supplier, so each armour piece builds its own
            // ArmorMaterial.
            ArmorMaterial material = material(set);
            // humanoidArmor sets the armour attributes and equippable slot; the lore keys follow
            // armor.zensalio.<set id>.set and .bonus, and UNBREAKABLE is added last.
            Item.Properties props = new Item.Properties().setId(ITEMS.key(id)).rarity(rarity)
                    .humanoidArmor(material, slot)
                    .component(DataComponents.LORE, lore("armor.zensalio." + set.id() + ".set",
                            "armor.zensalio." + set.id() + ".bonus"))
                    // Armor never takes durability damage.
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE);
            // Special helmets are equipped on the head with their own per-piece asset.
            if (helmet != null) {
                // Replaces the EQUIPPABLE component humanoidArmor added, keeping the head slot and
                // the material's equip sound but using the item's own asset.
                props = props.component(DataComponents.EQUIPPABLE,
                        Equippable.builder(EquipmentSlot.HEAD)
                                .setEquipSound(material.equipSound())
                                .setAsset(asset(id)).build());
            }
            // The set and helmet are also handed to HollowArmorItem itself.
            return new HollowArmorItem(props, set, helmet);
        });
    }

    /** Dark red title line followed by gray description lines; the line count per key
     *  comes from LORE_LINES and defaults to one. */
    private static ItemLore lore(String titleKey, String bodyKey) {
        List<Component> lines = new java.util.ArrayList<>();
        // The title line is dark red and not italic.
        lines.add(Component.translatable(titleKey).withStyle(s -> s.withColor(ChatFormatting.DARK_RED).withItalic(false)));
        // Keys missing from LORE_LINES give one line. LORE_LINES must already hold its map when
        // this runs; every call here comes from inside a supplier, after class initialisation.
        int count = LORE_LINES.getOrDefault(bodyKey, 1);
        for (int i = 1; i <= count; i++) {
            // For a count of 4 the body keys are <key>.1 to <key>.4, so static_mail.bonus yields
            // five lines with the title.
            lines.add(Component.translatable(bodyKey + "." + i).withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)));
        }
        // Wraps the list in an ItemLore component.
        return new ItemLore(lines);
    }

    /**
     * Used by both tool and armour materials, so one tag can serve several: flayed_hide feeds
     * MALLET and BUTCHERS_GARB, stitched_sinew feeds SINEW and STITCHSKIN.
     */
    private static TagKey<Item> repairTag(String material) {
        // The tag lives under ZensaLio.id, so repairTag("hazmat") names the item tag
        // repairs_with_hazmat there. Each set's tag must exist as an item tag for repairs to match
        // anything.
        return TagKey.create(Registries.ITEM, ZensaLio.id("repairs_with_" + material));
    }

    private static RegistryObject<Item> orbitalPart(String id, int part) {
        // Lore keys are item.zensalio.<id>.power and .desc; the parts are EPIC, single and fire
        // resistant.
        return ITEMS.register(id, () -> new OrbitalPartItem(new Item.Properties().setId(ITEMS.key(id))
                .rarity(Rarity.EPIC).stacksTo(1).fireResistant()
                .component(DataComponents.LORE, lore("item.zensalio." + id + ".power",
                        "item.zensalio." + id + ".desc")), part));
    }

    private static RegistryObject<Item> rayGun(String id, boolean omni) {
        // Lore keys follow the same item.zensalio.<id> pattern as the orbital parts.
        return ITEMS.register(id, () -> new RayGunItem(new Item.Properties().setId(ITEMS.key(id)).rarity(Rarity.EPIC)
                .stacksTo(1).fireResistant()
                .component(DataComponents.LORE, lore("item.zensalio." + id + ".power",
                        "item.zensalio." + id + ".desc")), omni));
    }

    private static RegistryObject<Item> simple(String id, Rarity rarity, int stack) {
        // No lore or other components, only rarity and stack size.
        return ITEMS.register(id, () -> new Item(new Item.Properties().setId(ITEMS.key(id))
                .rarity(rarity).stacksTo(stack)));
    }

    private static RegistryObject<Item> blockItem(String id, RegistryObject<Block> block, Rarity rarity) {
        // The block is fetched with get inside the supplier, and the item keeps the default stack
        // size.
        return ITEMS.register(id, () -> new BlockItem(block.get(),
                new Item.Properties().setId(ITEMS.key(id)).rarity(rarity)));
    }

    private static RegistryObject<Item> headItem(String id, RegistryObject<Block> block) {
        // Heads stack to 16 and are always EPIC.
        return ITEMS.register(id, () -> new BlockItem(block.get(),
                new Item.Properties().setId(ITEMS.key(id)).rarity(Rarity.EPIC).stacksTo(16)));
    }

    private static RegistryObject<Item> weapon(String id, ToolMaterial mat, float attackDamage, float attackSpeed,
                                               Rarity rarity, HollowWeaponItem.Kind kind) {
        // Delegates with an identity operator, so weapons built this way get nothing beyond the
        // shared components.
        return weapon(id, mat, attackDamage, attackSpeed, rarity, kind, UnaryOperator.identity());
    }

    /** A Static Hollow weapon with lore; the extra operator adjusts the item properties further. */
    private static RegistryObject<Item> weapon(String id, ToolMaterial mat, float attackDamage, float attackSpeed,
                                               Rarity rarity, HollowWeaponItem.Kind kind,
                                               UnaryOperator<Item.Properties> extra) {
        // The extra operator runs last, so components it sets replace earlier ones of the same
        // type, and the TOOL component set after sword replaces the one sword installed.
        return ITEMS.register(id, () -> new HollowWeaponItem(extra.apply(new Item.Properties().setId(ITEMS.key(id))
                .rarity(rarity).sword(mat, attackDamage, attackSpeed)
                // No mining rules: base mining speed, and the weapon never wears out.
                .component(DataComponents.TOOL, new Tool(List.of(), 1.0f, 1, true))
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                .component(DataComponents.LORE, lore("weapon.zensalio." + id + ".power",
                        "weapon.zensalio." + id + ".desc"))), kind));
    }

    private static RegistryObject<Item> egg(String mob,
                                            RegistryObject<? extends EntityType<?>> type) {
        // For example egg("hollowed", THE_HOLLOWED) registers hollowed_spawn_egg.
        String id = mob + "_spawn_egg";
        // The type is fetched only when the egg is built, so the entity type must resolve first.
        return ITEMS.register(id, () ->
                new net.minecraft.world.item.SpawnEggItem(new Item.Properties().setId(ITEMS.key(id))
                        .spawnEgg(type.get())));
    }

    // Block property predicates that always answer false (spawn and occlusion checks).
    private static boolean staticNeverSpawnsOne(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        // Wired into CATHEDRAL_GLASS's isValidSpawn; false means no mob may spawn on it.
        return false;
    }

    /**
     * Wired into isViewBlocking for the crystal blocks built from crystalProps.
     */
    private static boolean crystalPropsNeverOccludes(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        // Boolean.FALSE is unboxed to false for the primitive return.
        return Boolean.FALSE;
    }

    /**
     * Used by crystalProps, so neither breach crystal nor shard is a spawn surface.
     */
    private static boolean crystalPropsNeverSpawns(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        return false;
    }

    /**
     * Used by see() for every block wrapped through it.
     */
    private static boolean seeNeverOccludes(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        // Unboxes to false, like the other occlusion helpers.
        return Boolean.FALSE;
    }

    /**
     * Used by see(); no mob spawns on those blocks.
     */
    private static boolean seeNeverSpawns(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        // Always false.
        return false;
    }

    /**
     * CATHEDRAL_GLASS's view-blocking callback.
     */
    private static boolean staticNeverOccludesOne(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        // Unboxes to false.
        return Boolean.FALSE;
    }

    /**
     * MANSION_WINDOW's spawn callback.
     */
    private static boolean staticNeverSpawnsTwo(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        // Always false.
        return false;
    }

    /**
     * MANSION_WINDOW's view-blocking callback.
     */
    private static boolean staticNeverOccludesTwo(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        // Unboxes to false.
        return Boolean.FALSE;
    }

    /**
     * CONSERVATORY_GLASS's spawn callback.
     */
    private static boolean staticNeverSpawnsThree(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        // Always false.
        return false;
    }

    /**
     * CONSERVATORY_GLASS's view-blocking callback.
     */
    private static boolean staticNeverOccludesThree(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        // Unboxes to false.
        return Boolean.FALSE;
    }

    /**
     * HAND_LIGHT's spawn callback, so mobs never spawn on the invisible light block.
     */
    private static boolean staticNeverSpawnsFour(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        // Always false.
        return false;
    }
}
