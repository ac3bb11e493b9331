package net.zensalio;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.zensalio.block.BindingAltarBlock;
import net.zensalio.block.BlightBlocks;
import net.zensalio.block.BloomFleshBlock;
import net.zensalio.block.BloomPustuleBlock;
import net.zensalio.block.BurstpodBlock;
import net.zensalio.block.ClutchvineBlock;
import net.zensalio.block.FleshBlocks;
import net.zensalio.block.FlytrapBlock;
import net.zensalio.block.GardenGateBlock;
import net.zensalio.block.GardenHeartBlock;
import net.zensalio.block.GardenPlantBlock;
import net.zensalio.block.LanternPodBlock;
import net.zensalio.block.ParasiteBlocks;
import net.zensalio.block.PottingBenchBlock;
import net.zensalio.block.SpecimenJarBlock;
import net.zensalio.block.StomachBlocks;
import net.zensalio.block.StranglerVineBlock;
import net.zensalio.block.WatchingFernBlock;
import net.zensalio.block.WeepingBellBlock;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

/**
 * Holds every block registration for the "zensalio" namespace. Each field is a RegistryObject,
 * and each block is built inside the supplier handed to register, not when this field is
 * initialised. In every entry, the id given to BLOCKS.key must stay identical to the name given to
 * register.
 */
public final class ModRegistry {

    /**
     * Static fields initialise in textual order, and every initialiser below calls BLOCKS.register
     * or BLOCKS.key. This field must therefore stay first, or those calls would see null.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "zensalio");

    // ====== blocks ======
    public static final RegistryObject<Block> CONSERVATORY_GLASS = BLOCKS.register("conservatory_glass",
        () -> new TransparentBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("conservatory_glass"))
            .mapColor(MapColor.COLOR_GREEN).strength(-1.0F, 3_600_000).noLootTable()
            .sound(SoundType.GLASS).noOcclusion()
            .isValidSpawn((state, level, pos, type) -> _lambda$static$84(state, level, pos, type))
            .isRedstoneConductor((s, l, p) -> false)
            .isSuffocating((s, l, p) -> false)
            .isViewBlocking((state, level, pos, box) -> _lambda$static$87(state, level, pos, box))));
    /**
     * Same unbreakable, drop-free strength as the conservatory glass, but left occluding, so it
     * hides the faces of adjacent blocks.
     */
    public static final RegistryObject<Block> OVERGROWN_IRON = BLOCKS.register("overgrown_iron",
        () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("overgrown_iron"))
            .mapColor(MapColor.COLOR_GREEN).strength(-1.0F, 3_600_000).noLootTable().sound(SoundType.IRON)));
    /**
     * Unbreakable and drop-free like the other structure blocks. noOcclusion keeps the faces of
     * neighbouring blocks rendered behind it.
     */
    public static final RegistryObject<Block> GARDEN_GATE = BLOCKS.register("garden_gate",
        () -> new GardenGateBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("garden_gate"))
            .mapColor(MapColor.METAL).strength(-1.0F, 3_600_000).noLootTable().noOcclusion()
            .sound(SoundType.CHAIN)));
    public static final RegistryObject<Block> BLOODTHORN = BLOCKS.register("bloodthorn",
        () -> new GardenPlantBlock(plantProps("bloodthorn", SoundType.SWEET_BERRY_BUSH, 0, true), GardenPlantBlock.Kind.BLOODTHORN));
    /**
     * The light function reads FlytrapBlock.OPEN, so that property must exist in FlytrapBlock's
     * state definition, or getValue throws. Open gives light 4, closed gives 0. POPPED makes a
     * piston break the block instead of moving it.
     */
    public static final RegistryObject<Block> GNASHING_FLYTRAP = BLOCKS.register("gnashing_flytrap",
        () -> new FlytrapBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("gnashing_flytrap"))
            .mapColor(MapColor.PLANT).noCollision().strength(0.4f).sound(SoundType.BIG_DRIPLEAF)
            .lightLevel(s -> s.getValue(FlytrapBlock.OPEN) ? 4 : 0).pushReaction(PushReaction.POPPED)));
    public static final RegistryObject<Block> WHISPERING_LILY = BLOCKS.register("whispering_lily",
        () -> new GardenPlantBlock(plantProps("whispering_lily", SoundType.GRASS, 2, true), GardenPlantBlock.Kind.WHISPERING_LILY));
    public static final RegistryObject<Block> CORPSE_BLOOM = BLOCKS.register("corpse_bloom",
        () -> new GardenPlantBlock(plantProps("corpse_bloom", SoundType.WET_GRASS, 0, false), GardenPlantBlock.Kind.CORPSE_BLOOM));
    public static final RegistryObject<Block> GHOST_ORCHID = BLOCKS.register("ghost_orchid",
        () -> new GardenPlantBlock(plantProps("ghost_orchid", SoundType.SPORE_BLOSSOM, 5, true), GardenPlantBlock.Kind.GHOST_ORCHID));
    /**
     * The light level depends on WatchingFernBlock.EYES, which must be declared on that block's
     * states. The value set by plantProps is replaced by this call.
     */
    public static final RegistryObject<Block> WATCHING_FERN = BLOCKS.register("watching_fern",
        () -> new WatchingFernBlock(plantProps("watching_fern", SoundType.GRASS, 0, true)
            .lightLevel(s -> s.getValue(WatchingFernBlock.EYES) ? 2 : 0)));
    /**
     * randomTicks is what lets the vine receive random ticks; without it, any random-tick
     * behaviour in StranglerVineBlock never runs. replaceable lets a block placed into its space
     * overwrite it.
     */
    public static final RegistryObject<Block> STRANGLER_VINE = BLOCKS.register("strangler_vine",
        () -> new StranglerVineBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("strangler_vine"))
            .mapColor(MapColor.PLANT).replaceable().noCollision().randomTicks().strength(0.3f)
            .sound(SoundType.VINE).ignitedByLava().pushReaction(PushReaction.POPPED)));
    /**
     * instabreak breaks the pod in one hit. The light is a fixed 10, whatever the state.
     */
    public static final RegistryObject<Block> LANTERN_POD = BLOCKS.register("lantern_pod",
        () -> new LanternPodBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("lantern_pod"))
            .mapColor(MapColor.COLOR_ORANGE).noCollision().instabreak().lightLevel(s -> 10)
            .sound(SoundType.SPORE_BLOSSOM).pushReaction(PushReaction.POPPED)));
    public static final RegistryObject<Block> MARBLE = BLOCKS.register("marble",
        () -> new Block(stoneProps("marble", 1.5f, SoundType.CALCITE).mapColor(MapColor.QUARTZ)));
    public static final RegistryObject<Block> OVERGROWN_MARBLE = BLOCKS.register("overgrown_marble",
        () -> new Block(stoneProps("overgrown_marble", 1.5f, SoundType.CALCITE).mapColor(MapColor.QUARTZ)));
    public static final RegistryObject<Block> PLANTER = BLOCKS.register("planter",
        () -> new Block(stoneProps("planter", 1.25f, SoundType.DECORATED_POT).mapColor(MapColor.TERRACOTTA_ORANGE)));
    public static final RegistryObject<Block> POTTING_SOIL = BLOCKS.register("potting_soil",
        () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("potting_soil"))
            .mapColor(MapColor.DIRT).strength(0.5f).sound(SoundType.ROOTED_DIRT)));
    public static final RegistryObject<Block> GARDEN_FLAGSTONE = BLOCKS.register("garden_flagstone",
        () -> new Block(stoneProps("garden_flagstone", 1.5f, SoundType.STONE)));
    /**
     * requiresCorrectToolForDrops means mining without the right tool yields nothing. The strength
     * pair gives 5 hardness and 6 blast resistance.
     */
    public static final RegistryObject<Block> IRON_LATTICE = BLOCKS.register("iron_lattice",
        () -> new IronBarsBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("iron_lattice"))
            .mapColor(MapColor.METAL).strength(5.0f, 6.0f).requiresCorrectToolForDrops()
            .sound(SoundType.IRON).noOcclusion()));
    /**
     * All four jars go through specimenJar, so they differ only in name and
     * SpecimenJarBlock.Contents value.
     */
    public static final RegistryObject<Block> SPECIMEN_JAR_EYE = specimenJar("specimen_jar_eye", SpecimenJarBlock.Contents.EYE);
    public static final RegistryObject<Block> SPECIMEN_JAR_HEART = specimenJar("specimen_jar_heart", SpecimenJarBlock.Contents.HEART);
    public static final RegistryObject<Block> SPECIMEN_JAR_HAND = specimenJar("specimen_jar_hand", SpecimenJarBlock.Contents.HAND);
    public static final RegistryObject<Block> SPECIMEN_JAR_SEED = specimenJar("specimen_jar_seed", SpecimenJarBlock.Contents.SEED);
    public static final RegistryObject<Block> POTTING_BENCH = BLOCKS.register("potting_bench",
        () -> new PottingBenchBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("potting_bench"))
            .mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD)
            .noOcclusion().ignitedByLava()));
    /**
     * While BURST is true the light is 0; otherwise it is 2 + SWELL. For example, SWELL 3 gives 5.
     * Light must stay within 0 to 15, so SWELL above 13 would leave that range.
     */
    public static final RegistryObject<Block> BURSTPOD = BLOCKS.register("burstpod",
        () -> new BurstpodBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("burstpod"))
            .mapColor(MapColor.COLOR_LIGHT_GREEN).noCollision().strength(0.2f)
            .sound(SoundType.HONEY_BLOCK)
            .lightLevel(s -> s.getValue(BurstpodBlock.BURST) ? 0 : 2 + s.getValue(BurstpodBlock.SWELL))
            .pushReaction(PushReaction.POPPED)));
    /**
     * replaceable plus noCollision lets entities pass through the vine, and lets a placed block
     * take its space.
     */
    public static final RegistryObject<Block> CLUTCHVINE = BLOCKS.register("clutchvine",
        () -> new ClutchvineBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("clutchvine"))
            .mapColor(MapColor.COLOR_LIGHT_GRAY).noCollision().replaceable().strength(0.4f)
            .sound(SoundType.WEEPING_VINES).ignitedByLava().pushReaction(PushReaction.POPPED)));
    public static final RegistryObject<Block> WEEPING_BELL = BLOCKS.register("weeping_bell",
        () -> new WeepingBellBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("weeping_bell"))
            .mapColor(MapColor.COLOR_PINK).noCollision().instabreak().sound(SoundType.SPORE_BLOSSOM)
            .lightLevel(s -> 5).pushReaction(PushReaction.POPPED)));
    /**
     * Unbreakable, drop-free core. It glows at the full 15 until WITHERED is set, then drops to 0.
     */
    public static final RegistryObject<Block> GARDEN_HEART = BLOCKS.register("garden_heart",
        () -> new GardenHeartBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("garden_heart"))
            .mapColor(MapColor.COLOR_RED).strength(-1.0f, 3_600_000).noLootTable()
            .sound(SoundType.HONEY_BLOCK)
            .lightLevel(s -> s.getValue(GardenHeartBlock.WITHERED) ? 0 : 15)));
    /**
     * Unbreakable like the heart. Light is 11 while intact and 2 once BROKEN is true, so BROKEN
     * must be a property of BindingAltarBlock.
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
     * emissiveRendering draws the pustule as lit in every state, on top of its constant light
     * level of 9.
     */
    public static final RegistryObject<Block> BLOOM_PUSTULE = BLOCKS.register("bloom_pustule",
        () -> new BloomPustuleBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("bloom_pustule"))
            .randomTicks().mapColor(MapColor.COLOR_LIGHT_GREEN).strength(0.3f).sound(SoundType.SLIME_BLOCK)
            .lightLevel(s -> 9).emissiveRendering(s -> true)));
    // ---- flesh terrain ----
    public static final RegistryObject<Block> FLESH_TURF = BLOCKS.register("flesh_turf",
        () -> new FleshBlocks.Flesh(fleshProps("flesh_turf", MapColor.CRIMSON_NYLIUM, 0.7f, SoundType.MUD, 0), 0));
    public static final RegistryObject<Block> FLESH_SOIL = BLOCKS.register("flesh_soil",
        () -> new FleshBlocks.Flesh(fleshProps("flesh_soil", MapColor.TERRACOTTA_BROWN, 0.6f, SoundType.MUD, 0), 0));
    public static final RegistryObject<Block> FLESH_MASS = BLOCKS.register("flesh_mass",
        () -> new FleshBlocks.Flesh(fleshProps("flesh_mass", MapColor.CRIMSON_HYPHAE, 0.8f, SoundType.MUD, 4), 14));
    public static final RegistryObject<Block> VEINED_STONE = BLOCKS.register("veined_stone",
        () -> new FleshBlocks.Flesh(fleshProps("veined_stone", MapColor.TERRACOTTA_GRAY, 1.5f, SoundType.STONE, 3)
            .requiresCorrectToolForDrops(), 0));
    public static final RegistryObject<Block> VEINED_MASONRY = BLOCKS.register("veined_masonry",
        () -> new FleshBlocks.Flesh(fleshProps("veined_masonry", MapColor.TERRACOTTA_LIGHT_GRAY, 1.8f, SoundType.MUD_BRICKS, 0)
            .requiresCorrectToolForDrops(), 60));
    public static final RegistryObject<Block> VEINED_PLANKS = BLOCKS.register("veined_planks",
        () -> new FleshBlocks.Flesh(fleshProps("veined_planks", MapColor.TERRACOTTA_RED, 2.0f, SoundType.NETHER_WOOD, 0), 50));
    // ---- blight ----
    public static final RegistryObject<Block> BLIGHT_TURF = BLOCKS.register("blight_turf",
        () -> new BlightBlocks.Ground(fleshProps("blight_turf", MapColor.COLOR_BLUE, 0.7f, SoundType.MUD, 0), 30));
    public static final RegistryObject<Block> BLIGHT_SOIL = BLOCKS.register("blight_soil",
        () -> new BlightBlocks.Ground(fleshProps("blight_soil", MapColor.TERRACOTTA_BLUE, 0.6f, SoundType.ROOTED_DIRT, 0), 0));
    public static final RegistryObject<Block> BLIGHT_PUSTULE = BLOCKS.register("blight_pustule",
        () -> new BlightBlocks.Pustule(fleshProps("blight_pustule", MapColor.COLOR_PURPLE, 0.3f, SoundType.SLIME_BLOCK, 9)
            .emissiveRendering(s -> true)));
    /**
     * OffsetType.XZ shifts each placed tooth horizontally by an amount derived from its position,
     * so neighbouring teeth do not line up.
     */
    public static final RegistryObject<Block> BLIGHT_TOOTH = BLOCKS.register("blight_tooth",
        () -> new BlightBlocks.Tooth(BlockBehaviour.Properties.of().setId(BLOCKS.key("blight_tooth")).mapColor(MapColor.COLOR_LIGHT_GREEN).noCollision().strength(0.5f)
            .sound(SoundType.BONE_BLOCK).randomTicks().offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.POPPED)));
    public static final RegistryObject<Block> BLIGHT_TISSUE = BLOCKS.register("blight_tissue",
        () -> new BlightBlocks.Tissue(see(fleshProps("blight_tissue", MapColor.COLOR_BLUE, 0.2f, SoundType.WET_GRASS, 0))));
    // ---- parasitic growth ----
    public static final RegistryObject<Block> XENO_RESIN = BLOCKS.register("xeno_resin",
        () -> new ParasiteBlocks.Resin(BlockBehaviour.Properties.of().setId(BLOCKS.key("xeno_resin")).mapColor(MapColor.COLOR_PURPLE).strength(1.2f)
            .sound(SoundType.HONEY_BLOCK).speedFactor(0.6f).lightLevel(s -> 2)));
    /**
     * Light is 5 until ParasiteBlocks.HATCHED is true, then 0. The pod drops nothing whether
     * hatched or not.
     */
    public static final RegistryObject<Block> PARASITE_POD = BLOCKS.register("parasite_pod",
        () -> new ParasiteBlocks.Pod(see(BlockBehaviour.Properties.of().setId(BLOCKS.key("parasite_pod")).mapColor(MapColor.COLOR_BLACK).strength(0.6f)
            .sound(SoundType.SLIME_BLOCK).noLootTable().lightLevel(s -> s.getValue(ParasiteBlocks.HATCHED) ? 0 : 5))));
    // ---- organic surfaces ----
    public static final RegistryObject<Block> ROT_SAND = BLOCKS.register("rot_sand",
        () -> new FleshBlocks.Flesh(fleshProps("rot_sand", MapColor.TERRACOTTA_PINK, 0.5f, SoundType.SOUL_SOIL, 0), 0));
    public static final RegistryObject<Block> MEMBRANE_GLASS = BLOCKS.register("membrane_glass",
        () -> new FleshBlocks.Tissue(see(fleshProps("membrane_glass", MapColor.COLOR_PINK, 0.3f, SoundType.HONEY_BLOCK, 0))));
    public static final RegistryObject<Block> HANGING_TISSUE = BLOCKS.register("hanging_tissue",
        () -> new FleshBlocks.Tissue(see(fleshProps("hanging_tissue", MapColor.COLOR_RED, 0.2f, SoundType.WET_GRASS, 0))));
    public static final RegistryObject<Block> SINEW_LOG = BLOCKS.register("sinew_log",
        () -> new FleshBlocks.Log(fleshProps("sinew_log", MapColor.CRIMSON_STEM, 2.0f, SoundType.STEM, 0)));
    public static final RegistryObject<Block> FLESH_PUSTULE = BLOCKS.register("flesh_pustule",
        () -> new FleshBlocks.Pustule(fleshProps("flesh_pustule", MapColor.COLOR_RED, 0.3f, SoundType.SLIME_BLOCK, 6)));
    public static final RegistryObject<Block> MOUTH_VENT = BLOCKS.register("mouth_vent",
        () -> new FleshBlocks.Vent(fleshProps("mouth_vent", MapColor.CRIMSON_NYLIUM, 1.2f, SoundType.MUD, 7)));
    public static final RegistryObject<Block> NERVE_STALK = BLOCKS.register("nerve_stalk",
        () -> new FleshBlocks.Stalk(see(BlockBehaviour.Properties.of().setId(BLOCKS.key("nerve_stalk")).mapColor(MapColor.COLOR_RED).strength(0.5f)
            .sound(SoundType.ROOTS).lightLevel(s -> 8).pushReaction(PushReaction.POPPED))));
    // ---- the stomach ----
    public static final RegistryObject<Block> STOMACH_WALL = BLOCKS.register("stomach_wall",
        () -> new StomachBlocks.Wall(BlockBehaviour.Properties.of().setId(BLOCKS.key("stomach_wall")).mapColor(MapColor.CRIMSON_NYLIUM)
            .strength(2.0f, 1_200.0f).noLootTable().randomTicks().sound(SoundType.SLIME_BLOCK)
            .lightLevel(s -> s.getValue(StomachBlocks.WOUNDED) ? 5 : 3)));
    /**
     * Unbreakable and drop-free, with a fixed light of 6.
     */
    public static final RegistryObject<Block> STOMACH_THROAT = BLOCKS.register("stomach_throat",
        () -> new StomachBlocks.Throat(BlockBehaviour.Properties.of().setId(BLOCKS.key("stomach_throat")).mapColor(MapColor.CRIMSON_NYLIUM)
            .strength(-1.0f, 3_600_000).noLootTable().sound(SoundType.SLIME_BLOCK).lightLevel(s -> 6)));
    /**
     * Mining cannot break the acid, but replaceable still lets a placed block overwrite it. It
     * gives a fixed light of 8, and noCollision lets entities move into it.
     */
    public static final RegistryObject<Block> STOMACH_ACID = BLOCKS.register("stomach_acid",
        () -> new StomachBlocks.Acid(see(BlockBehaviour.Properties.of().setId(BLOCKS.key("stomach_acid")).mapColor(MapColor.COLOR_LIGHT_GREEN).noCollision()
            .strength(-1.0f, 3_600_000).noLootTable().replaceable().pushReaction(PushReaction.POPPED).sound(SoundType.HONEY_BLOCK).lightLevel(s -> 8))));
    public static final RegistryObject<Block> DIGESTED_REMAINS = BLOCKS.register("digested_remains",
        () -> new StomachBlocks.Remains(see(BlockBehaviour.Properties.of().setId(BLOCKS.key("digested_remains")).mapColor(MapColor.TERRACOTTA_WHITE).noCollision()
            .strength(1.0f).noLootTable().sound(SoundType.BONE_BLOCK))));

}
