// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.block;

import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod names, registered under their vanilla ids. */
public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(p("air").noCollision().replaceable().noLootTable()));
    /**
     * Most plain blocks here share one strength value, 1.5, often with the stone sound. Vanilla
     * sets them apart: stone resists explosions at 6.0, glass breaks at 0.3 and dirt at 0.5. So
     * mining times and explosion results in this stub do not match the game's.
     */
    public static final Block STONE = register("stone", Plain.of(p("stone").sound(SoundType.STONE).strength(1.5F)));
    public static final Block ANDESITE = register("andesite", Plain.of(p("andesite").sound(SoundType.STONE).strength(1.5F)));
    public static final Block ANDESITE_WALL = register("andesite_wall", new WallBlock(p("andesite_wall").sound(SoundType.STONE).strength(2.0F)));
    /**
     * A vanilla anvil uses the anvil sound, takes 5.0 to break and resists explosions at 1200. It
     * also falls when unsupported, which this plain block never does.
     */
    public static final Block ANVIL = register("anvil", Plain.of(p("anvil").sound(SoundType.METAL).strength(1.5F), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block AZALEA = register("azalea", new VegetationBlock(p("azalea").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(p("azalea_leaves").sound(SoundType.GRASS).strength(0.2F).noOcclusion().randomTicks()));
    public static final Block BARREL = register("barrel", new BarrelBlock(p("barrel").sound(SoundType.WOOD).strength(2.5F)));
    public static final Block BEDROCK = register("bedrock", Plain.of(p("bedrock").sound(SoundType.STONE).strength(-1.0F, 3600000.0F)));
    public static final Block BEE_NEST = register("bee_nest", Plain.of(p("bee_nest").sound(SoundType.STONE).strength(1.5F)));
    /**
     * A vanilla bell has its own class, with facing, attachment and powered properties and ringing
     * when struck. This one carries no state properties at all.
     */
    public static final Block BELL = register("bell", Plain.of(p("bell").sound(SoundType.STONE).strength(1.5F)));
    public static final Block BIRCH_FENCE = register("birch_fence", new FenceBlock(p("birch_fence").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block BIRCH_PLANKS = register("birch_planks", Plain.of(p("birch_planks").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block BIRCH_SLAB = register("birch_slab", new SlabBlock(p("birch_slab").sound(SoundType.WOOD).strength(2.0F)));
    /**
     * Every stair here takes stone as its base state, where vanilla passes the matching full block
     * (birch planks for birch stairs) and lets the stair defer some behaviour to it.
     */
    public static final Block BIRCH_STAIRS = register("birch_stairs", new StairBlock(STONE.defaultBlockState(), p("birch_stairs").sound(SoundType.WOOD).strength(2.0F)));
    /**
     * Vanilla carpets break at 0.1; the carpets named here use the shared 1.5.
     */
    public static final Block BLACK_CARPET = register("black_carpet", Plain.of(p("black_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block BLACK_CONCRETE = register("black_concrete", Plain.of(p("black_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block BLACK_STAINED_GLASS = register("black_stained_glass", Plain.of(p("black_stained_glass").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block BLACK_STAINED_GLASS_PANE = register("black_stained_glass_pane", new IronBarsBlock(p("black_stained_glass_pane").sound(SoundType.GLASS).strength(0.3F).noOcclusion()));
    public static final Block BLACKSTONE = register("blackstone", Plain.of(p("blackstone").sound(SoundType.STONE).strength(1.5F)));
    /**
     * Vanilla furnaces of all three kinds face only the four horizontal directions, and give light
     * 13 while lit. Here FACING allows all six directions, and no light level is set, so a lit
     * blast furnace stays dark.
     */
    public static final Block BLAST_FURNACE = register("blast_furnace", Plain.of(p("blast_furnace").sound(SoundType.STONE).strength(1.5F), BlockStateProperties.FACING, BlockStateProperties.LIT));
    public static final Block BLUE_CONCRETE = register("blue_concrete", Plain.of(p("blue_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block BLUE_ICE = register("blue_ice", Plain.of(p("blue_ice").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block BONE_BLOCK = register("bone_block", new RotatedPillarBlock(p("bone_block").sound(SoundType.BONE_BLOCK).strength(2.0F)));
    public static final Block BOOKSHELF = register("bookshelf", Plain.of(p("bookshelf").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block BREWING_STAND = register("brewing_stand", Plain.of(p("brewing_stand").sound(SoundType.STONE).strength(1.5F)));
    public static final Block BRICKS = register("bricks", Plain.of(p("bricks").sound(SoundType.STONE).strength(1.5F)));
    public static final Block BROWN_CARPET = register("brown_carpet", Plain.of(p("brown_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", Plain.of(p("brown_mushroom_block").sound(SoundType.STONE).strength(1.5F)));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", Plain.of(p("brown_terracotta").sound(SoundType.STONE).strength(1.5F)));
    /**
     * Vanilla cactus has an age property, hurts entities that touch it, uses the wool sound and
     * breaks at 0.4. None of that is here.
     */
    public static final Block CACTUS = register("cactus", Plain.of(p("cactus").sound(SoundType.STONE).strength(1.5F)));
    /**
     * Vanilla cake has a bites property and can be eaten slice by slice; this plain block has
     * neither.
     */
    public static final Block CAKE = register("cake", Plain.of(p("cake").sound(SoundType.STONE).strength(1.5F)));
    public static final Block CALCITE = register("calcite", Plain.of(p("calcite").sound(SoundType.CALCITE).strength(1.5F)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(p("campfire").sound(SoundType.STONE).strength(2.0F).noOcclusion().lightLevel(st -> st.getValue(CampfireBlock.LIT) ? 15 : 0)));
    public static final Block CANDLE = register("candle", new CandleBlock(p("candle").sound(SoundType.STONE).strength(0.1F).noOcclusion()));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", Plain.of(p("cartography_table").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", Plain.of(p("carved_pumpkin").sound(SoundType.STONE).strength(1.5F), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block CAULDRON = register("cauldron", Plain.of(p("cauldron").sound(SoundType.METAL).strength(1.5F)));
    public static final Block CAVE_VINES = register("cave_vines", Plain.of(p("cave_vines").sound(SoundType.GRASS).strength(0.0F).noCollision().replaceable()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", Plain.of(p("cave_vines_plant").sound(SoundType.GRASS).strength(0.0F).noCollision().replaceable()));
    public static final Block CHAIN = register("chain", new RotatedPillarBlock(p("chain").sound(SoundType.CHAIN).strength(2.0F)));
    public static final Block CHEST = register("chest", new ChestBlock(p("chest").sound(SoundType.WOOD).strength(2.5F)));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new ChiseledBookShelfBlock(p("chiseled_bookshelf").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", Plain.of(p("chiseled_deepslate").sound(SoundType.DEEPSLATE).strength(1.5F)));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", Plain.of(p("chiseled_polished_blackstone").sound(SoundType.STONE).strength(1.5F)));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", Plain.of(p("chiseled_stone_bricks").sound(SoundType.STONE).strength(1.5F)));
    public static final Block CLAY = register("clay", Plain.of(p("clay").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block CLOSED_EYEBLOSSOM = register("closed_eyeblossom", new VegetationBlock(p("closed_eyeblossom").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block COAL_BLOCK = register("coal_block", Plain.of(p("coal_block").sound(SoundType.STONE).strength(1.5F)));
    public static final Block COARSE_DIRT = register("coarse_dirt", Plain.of(p("coarse_dirt").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Plain.of(p("cobbled_deepslate").sound(SoundType.DEEPSLATE).strength(1.5F)));
    public static final Block COBBLED_DEEPSLATE_WALL = register("cobbled_deepslate_wall", new WallBlock(p("cobbled_deepslate_wall").sound(SoundType.DEEPSLATE).strength(2.0F)));
    public static final Block COBBLESTONE = register("cobblestone", Plain.of(p("cobblestone").sound(SoundType.STONE).strength(1.5F)));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(p("cobblestone_slab").sound(SoundType.STONE).strength(2.0F)));
    /**
     * Vanilla cobwebs slow entities moving through them and take 4.0 to break. This one only lacks
     * collision.
     */
    public static final Block COBWEB = register("cobweb", Plain.of(p("cobweb").sound(SoundType.STONE).strength(0.0F).noCollision().noOcclusion()));
    public static final Block COCOA = register("cocoa", Plain.of(p("cocoa").sound(SoundType.STONE).strength(0.0F).noCollision()));
    public static final Block COMPOSTER = register("composter", Plain.of(p("composter").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block COPPER_BLOCK = register("copper_block", Plain.of(p("copper_block").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", Plain.of(p("cracked_deepslate_bricks").sound(SoundType.DEEPSLATE_BRICKS).strength(1.5F)));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", Plain.of(p("cracked_deepslate_tiles").sound(SoundType.DEEPSLATE_TILES).strength(1.5F)));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", Plain.of(p("cracked_polished_blackstone_bricks").sound(SoundType.STONE).strength(1.5F)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", Plain.of(p("cracked_stone_bricks").sound(SoundType.STONE).strength(1.5F)));
    public static final Block CRAFTER = register("crafter", Plain.of(p("crafter").sound(SoundType.STONE).strength(1.5F)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock(p("crafting_table").sound(SoundType.WOOD).strength(2.5F)));
    public static final Block CRIMSON_ROOTS = register("crimson_roots", new VegetationBlock(p("crimson_roots").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block CYAN_TERRACOTTA = register("cyan_terracotta", Plain.of(p("cyan_terracotta").sound(SoundType.STONE).strength(1.5F)));
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", new DoorBlock(p("dark_oak_door").sound(SoundType.WOOD).strength(3.0F).noOcclusion()));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new FenceBlock(p("dark_oak_fence").sound(SoundType.WOOD).strength(2.0F)));
    /**
     * These leaves use the wood sound. Vanilla oak, dark oak, jungle, spruce and pale oak leaves
     * use the grass sound.
     */
    public static final Block DARK_OAK_LEAVES = register("dark_oak_leaves", new LeavesBlock(p("dark_oak_leaves").sound(SoundType.WOOD).strength(0.2F).noOcclusion().randomTicks()));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(p("dark_oak_log").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Plain.of(p("dark_oak_planks").sound(SoundType.WOOD).strength(1.5F)));
    /**
     * Vanilla pressure plates have a powered property, give a redstone signal when stepped on and
     * break at 0.5. These have no state properties and break instantly.
     */
    public static final Block DARK_OAK_PRESSURE_PLATE = register("dark_oak_pressure_plate", Plain.of(p("dark_oak_pressure_plate").sound(SoundType.WOOD).strength(0.0F).noCollision()));
    public static final Block DARK_OAK_SHELF = register("dark_oak_shelf", new ShelfBlock(p("dark_oak_shelf").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(p("dark_oak_slab").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(STONE.defaultBlockState(), p("dark_oak_stairs").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor", new TrapDoorBlock(p("dark_oak_trapdoor").sound(SoundType.WOOD).strength(3.0F).noOcclusion()));
    public static final Block DARK_PRISMARINE_SLAB = register("dark_prismarine_slab", new SlabBlock(p("dark_prismarine_slab").sound(SoundType.STONE).strength(2.0F)));
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector", Plain.of(p("daylight_detector").sound(SoundType.STONE).strength(1.5F)));
    public static final Block DEAD_BUSH = register("dead_bush", new VegetationBlock(p("dead_bush").sound(SoundType.GRASS).noCollision().instabreak().replaceable()));
    public static final Block DECORATED_POT = register("decorated_pot", Plain.of(p("decorated_pot").sound(SoundType.STONE).strength(1.5F).noOcclusion()));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(p("deepslate").sound(SoundType.DEEPSLATE).strength(2.0F)));
    public static final Block DEEPSLATE_BRICK_WALL = register("deepslate_brick_wall", new WallBlock(p("deepslate_brick_wall").sound(SoundType.DEEPSLATE_BRICKS).strength(2.0F)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", Plain.of(p("deepslate_bricks").sound(SoundType.DEEPSLATE_BRICKS).strength(1.5F)));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new SlabBlock(p("deepslate_tile_slab").sound(SoundType.DEEPSLATE_TILES).strength(2.0F)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Plain.of(p("deepslate_tiles").sound(SoundType.DEEPSLATE_TILES).strength(1.5F)));
    public static final Block DIORITE_STAIRS = register("diorite_stairs", new StairBlock(STONE.defaultBlockState(), p("diorite_stairs").sound(SoundType.STONE).strength(2.0F)));
    public static final Block DIORITE_WALL = register("diorite_wall", new WallBlock(p("diorite_wall").sound(SoundType.STONE).strength(2.0F)));
    public static final Block DIRT = register("dirt", Plain.of(p("dirt").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block DIRT_PATH = register("dirt_path", Plain.of(p("dirt_path").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", Plain.of(p("dripstone_block").sound(SoundType.DRIPSTONE_BLOCK).strength(1.5F)));
    /**
     * A vanilla end rod gives light 14; no light level is set here.
     */
    public static final Block END_ROD = register("end_rod", Plain.of(p("end_rod").sound(SoundType.STONE).strength(1.5F), BlockStateProperties.FACING));
    public static final Block FARMLAND = register("farmland", Plain.of(p("farmland").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block FERN = register("fern", new VegetationBlock(p("fern").sound(SoundType.GRASS).noCollision().instabreak().replaceable()));
    public static final Block FIRE = register("fire", new BaseFireBlock(p("fire").noCollision().replaceable().instabreak().lightLevel(st -> 15)));
    /**
     * Vanilla flower pots, potted plants included, break instantly; these use the shared 1.5.
     */
    public static final Block FLOWER_POT = register("flower_pot", Plain.of(p("flower_pot").sound(SoundType.GRASS).strength(1.5F).noOcclusion()));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new VegetationBlock(p("flowering_azalea").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock(p("flowering_azalea_leaves").sound(SoundType.GRASS).strength(0.2F).noOcclusion().randomTicks()));
    /**
     * The furnace has the same six-way facing and missing light as the blast furnace above.
     */
    public static final Block FURNACE = register("furnace", Plain.of(p("furnace").sound(SoundType.STONE).strength(1.5F), BlockStateProperties.FACING, BlockStateProperties.LIT));
    /**
     * Vanilla glass breaks at 0.3.
     */
    public static final Block GLASS = register("glass", Plain.of(p("glass").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(p("glass_pane").sound(SoundType.GLASS).strength(0.3F).noOcclusion()));
    public static final Block GOLD_BLOCK = register("gold_block", Plain.of(p("gold_block").sound(SoundType.STONE).strength(1.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", Plain.of(p("grass_block").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block GRAVEL = register("gravel", Plain.of(p("gravel").sound(SoundType.GRAVEL).strength(1.5F)));
    public static final Block GRAY_BED = register("gray_bed", new BedBlock(p("gray_bed").sound(SoundType.WOOL).strength(0.2F).noOcclusion()));
    public static final Block GRAY_CARPET = register("gray_carpet", Plain.of(p("gray_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block GRAY_CONCRETE = register("gray_concrete", Plain.of(p("gray_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block GRAY_CONCRETE_POWDER = register("gray_concrete_powder", Plain.of(p("gray_concrete_powder").sound(SoundType.STONE).strength(1.5F)));
    public static final Block GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane", new IronBarsBlock(p("gray_stained_glass_pane").sound(SoundType.GLASS).strength(0.3F).noOcclusion()));
    public static final Block GRAY_TERRACOTTA = register("gray_terracotta", Plain.of(p("gray_terracotta").sound(SoundType.STONE).strength(1.5F)));
    public static final Block GREEN_CARPET = register("green_carpet", Plain.of(p("green_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block GREEN_TERRACOTTA = register("green_terracotta", Plain.of(p("green_terracotta").sound(SoundType.STONE).strength(1.5F)));
    public static final Block GREEN_WOOL = register("green_wool", Plain.of(p("green_wool").sound(SoundType.WOOL).strength(1.5F)));
    public static final Block HANGING_ROOTS = register("hanging_roots", Plain.of(p("hanging_roots").sound(SoundType.GRASS).strength(0.0F).noCollision().replaceable()));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(p("hay_block").sound(SoundType.GRASS).strength(2.0F)));
    public static final Block HEAVY_CORE = register("heavy_core", Plain.of(p("heavy_core").sound(SoundType.METAL).strength(1.5F)));
    public static final Block HEAVY_WEIGHTED_PRESSURE_PLATE = register("heavy_weighted_pressure_plate", Plain.of(p("heavy_weighted_pressure_plate").sound(SoundType.METAL).strength(0.0F).noCollision()));
    /**
     * Vanilla ice is slippery, melts near bright light and breaks at 0.5. Here it is a plain 1.5
     * block.
     */
    public static final Block ICE = register("ice", Plain.of(p("ice").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block IRON_BARS = register("iron_bars", new IronBarsBlock(p("iron_bars").sound(SoundType.METAL).strength(0.3F).noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", Plain.of(p("iron_block").sound(SoundType.METAL).strength(1.5F)));
    public static final Block IRON_CHAIN = register("iron_chain", new RotatedPillarBlock(p("iron_chain").sound(SoundType.METAL).strength(2.0F)));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(p("iron_door").sound(SoundType.METAL).strength(3.0F).noOcclusion()));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(p("iron_trapdoor").sound(SoundType.METAL).strength(3.0F).noOcclusion()));
    public static final Block JUKEBOX = register("jukebox", Plain.of(p("jukebox").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(p("jungle_leaves").sound(SoundType.WOOD).strength(0.2F).noOcclusion().randomTicks()));
    public static final Block JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(p("jungle_log").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block LADDER = register("ladder", new LadderBlock(p("ladder").sound(SoundType.WOOD).strength(0.4F).noOcclusion()));
    public static final Block LANTERN = register("lantern", new LanternBlock(p("lantern").sound(SoundType.LANTERN).strength(3.5F).noOcclusion().lightLevel(st -> 15)));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(p("large_fern").sound(SoundType.GRASS).noCollision().replaceable().instabreak()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, p("lava").noCollision().replaceable().liquid().noLootTable().lightLevel(st -> 15)));
    public static final Block LECTERN = register("lectern", new LecternBlock(p("lectern").sound(SoundType.WOOD).strength(2.5F)));
    /**
     * Vanilla levers and buttons also carry a face property (floor, wall or ceiling) and a powered
     * property. Only the horizontal facing is given here, so they cannot be set on floors or
     * ceilings, or be switched on.
     */
    public static final Block LEVER = register("lever", Plain.of(p("lever").sound(SoundType.STONE).strength(0.0F).noCollision(), BlockStateProperties.HORIZONTAL_FACING));
    /**
     * The vanilla light block is unbreakable and takes its light from a level property, 15 by
     * default. This one breaks instantly, has no level property and sets no light.
     */
    public static final Block LIGHT = register("light", Plain.of(p("light").sound(SoundType.STONE).strength(0.0F).noCollision().replaceable()));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", Plain.of(p("light_blue_stained_glass").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block LIGHT_BLUE_STAINED_GLASS_PANE = register("light_blue_stained_glass_pane", new IronBarsBlock(p("light_blue_stained_glass_pane").sound(SoundType.GLASS).strength(0.3F).noOcclusion()));
    public static final Block LIGHT_BLUE_WOOL = register("light_blue_wool", Plain.of(p("light_blue_wool").sound(SoundType.WOOL).strength(1.5F)));
    public static final Block LIGHT_GRAY_CARPET = register("light_gray_carpet", Plain.of(p("light_gray_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", Plain.of(p("light_gray_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block LIGHT_GRAY_STAINED_GLASS_PANE = register("light_gray_stained_glass_pane", new IronBarsBlock(p("light_gray_stained_glass_pane").sound(SoundType.GLASS).strength(0.3F).noOcclusion()));
    public static final Block LIGHT_GRAY_TERRACOTTA = register("light_gray_terracotta", Plain.of(p("light_gray_terracotta").sound(SoundType.STONE).strength(1.5F)));
    /**
     * A vanilla lightning rod also has powered and waterlogged properties; only the facing is
     * given here.
     */
    public static final Block LIGHTNING_ROD = register("lightning_rod", Plain.of(p("lightning_rod").sound(SoundType.STONE).strength(1.5F), BlockStateProperties.FACING));
    /**
     * A vanilla lily pad breaks instantly; this one uses the shared 1.5.
     */
    public static final Block LILY_PAD = register("lily_pad", Plain.of(p("lily_pad").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block LIME_CONCRETE = register("lime_concrete", Plain.of(p("lime_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block LIME_STAINED_GLASS = register("lime_stained_glass", Plain.of(p("lime_stained_glass").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block LIME_TERRACOTTA = register("lime_terracotta", Plain.of(p("lime_terracotta").sound(SoundType.STONE).strength(1.5F)));
    /**
     * Vanilla magma gives light 3, not 15, and hurts entities standing on it. The stepOn here does
     * nothing.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", Plain.of(p("magma_block").sound(SoundType.STONE).strength(1.5F).lightLevel(st -> 15)));
    public static final Block MANGROVE_LOG = register("mangrove_log", new RotatedPillarBlock(p("mangrove_log").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", Plain.of(p("mangrove_roots").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block MELON = register("melon", Plain.of(p("melon").sound(SoundType.STONE).strength(1.5F)));
    public static final Block MOSS_BLOCK = register("moss_block", Plain.of(p("moss_block").sound(SoundType.MOSS).strength(1.5F)));
    public static final Block MOSS_CARPET = register("moss_carpet", Plain.of(p("moss_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Plain.of(p("mossy_cobblestone").sound(SoundType.MOSS).strength(1.5F)));
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", new WallBlock(p("mossy_cobblestone_wall").sound(SoundType.MOSS).strength(2.0F)));
    public static final Block MOSSY_STONE_BRICK_STAIRS = register("mossy_stone_brick_stairs", new StairBlock(STONE.defaultBlockState(), p("mossy_stone_brick_stairs").sound(SoundType.MOSS).strength(2.0F)));
    public static final Block MOSSY_STONE_BRICK_WALL = register("mossy_stone_brick_wall", new WallBlock(p("mossy_stone_brick_wall").sound(SoundType.MOSS).strength(2.0F)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Plain.of(p("mossy_stone_bricks").sound(SoundType.MOSS).strength(1.5F)));
    public static final Block MUD = register("mud", Plain.of(p("mud").sound(SoundType.MUD).strength(1.5F)));
    public static final Block MUD_BRICKS = register("mud_bricks", Plain.of(p("mud_bricks").sound(SoundType.MUD_BRICKS).strength(1.5F)));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", new RotatedPillarBlock(p("muddy_mangrove_roots").sound(SoundType.MUD).strength(2.0F)));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", Plain.of(p("mushroom_stem").sound(SoundType.STEM).strength(1.5F)));
    public static final Block MYCELIUM = register("mycelium", Plain.of(p("mycelium").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", Plain.of(p("nether_wart_block").sound(SoundType.NETHER_BRICKS).strength(1.5F)));
    public static final Block NOTE_BLOCK = register("note_block", Plain.of(p("note_block").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(p("oak_door").sound(SoundType.WOOD).strength(3.0F).noOcclusion()));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(p("oak_fence").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(p("oak_leaves").sound(SoundType.WOOD).strength(0.2F).noOcclusion().randomTicks()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(p("oak_log").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", Plain.of(p("oak_planks").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", Plain.of(p("oak_pressure_plate").sound(SoundType.WOOD).strength(0.0F).noCollision()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(STONE.defaultBlockState(), p("oak_stairs").sound(SoundType.WOOD).strength(2.0F)));
    /**
     * A vanilla observer also has a powered property and emits a pulse when the block it faces
     * changes; neither is here.
     */
    public static final Block OBSERVER = register("observer", Plain.of(p("observer").sound(SoundType.STONE).strength(1.5F), BlockStateProperties.FACING));
    public static final Block OPEN_EYEBLOSSOM = register("open_eyeblossom", new VegetationBlock(p("open_eyeblossom").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block OXIDIZED_CUT_COPPER = register("oxidized_cut_copper", Plain.of(p("oxidized_cut_copper").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block PACKED_ICE = register("packed_ice", Plain.of(p("packed_ice").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block PACKED_MUD = register("packed_mud", Plain.of(p("packed_mud").sound(SoundType.PACKED_MUD).strength(1.5F)));
    public static final Block PALE_HANGING_MOSS = register("pale_hanging_moss", Plain.of(p("pale_hanging_moss").sound(SoundType.MOSS).strength(0.0F).noCollision(), BlockStateProperties.TIP));
    public static final Block PALE_MOSS_BLOCK = register("pale_moss_block", Plain.of(p("pale_moss_block").sound(SoundType.MOSS).strength(1.5F)));
    public static final Block PALE_MOSS_CARPET = register("pale_moss_carpet", Plain.of(p("pale_moss_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block PALE_OAK_LEAVES = register("pale_oak_leaves", new LeavesBlock(p("pale_oak_leaves").sound(SoundType.WOOD).strength(0.2F).noOcclusion().randomTicks()));
    public static final Block PALE_OAK_LOG = register("pale_oak_log", new RotatedPillarBlock(p("pale_oak_log").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block PINK_CANDLE = register("pink_candle", new CandleBlock(p("pink_candle").sound(SoundType.STONE).strength(0.1F).noOcclusion()));
    public static final Block PINK_CARPET = register("pink_carpet", Plain.of(p("pink_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block PITCHER_PLANT = register("pitcher_plant", new DoublePlantBlock(p("pitcher_plant").sound(SoundType.STONE).noCollision().replaceable().instabreak()));
    public static final Block PODZOL = register("podzol", Plain.of(p("podzol").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", Plain.of(p("polished_andesite").sound(SoundType.STONE).strength(1.5F)));
    public static final Block POLISHED_ANDESITE_SLAB = register("polished_andesite_slab", new SlabBlock(p("polished_andesite_slab").sound(SoundType.STONE).strength(2.0F)));
    public static final Block POLISHED_ANDESITE_STAIRS = register("polished_andesite_stairs", new StairBlock(STONE.defaultBlockState(), p("polished_andesite_stairs").sound(SoundType.STONE).strength(2.0F)));
    public static final Block POLISHED_BASALT = register("polished_basalt", new RotatedPillarBlock(p("polished_basalt").sound(SoundType.BASALT).strength(2.0F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Plain.of(p("polished_blackstone").sound(SoundType.STONE).strength(1.5F)));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", new WallBlock(p("polished_blackstone_brick_wall").sound(SoundType.STONE).strength(2.0F)));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", Plain.of(p("polished_blackstone_bricks").sound(SoundType.STONE).strength(1.5F)));
    public static final Block POLISHED_BLACKSTONE_BUTTON = register("polished_blackstone_button", Plain.of(p("polished_blackstone_button").sound(SoundType.STONE).strength(0.5F).noCollision(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block POLISHED_BLACKSTONE_SLAB = register("polished_blackstone_slab", new SlabBlock(p("polished_blackstone_slab").sound(SoundType.STONE).strength(2.0F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", Plain.of(p("polished_deepslate").sound(SoundType.POLISHED_DEEPSLATE).strength(1.5F)));
    public static final Block POLISHED_DEEPSLATE_STAIRS = register("polished_deepslate_stairs", new StairBlock(STONE.defaultBlockState(), p("polished_deepslate_stairs").sound(SoundType.POLISHED_DEEPSLATE).strength(2.0F)));
    public static final Block POLISHED_DEEPSLATE_WALL = register("polished_deepslate_wall", new WallBlock(p("polished_deepslate_wall").sound(SoundType.POLISHED_DEEPSLATE).strength(2.0F)));
    public static final Block POLISHED_DIORITE = register("polished_diorite", Plain.of(p("polished_diorite").sound(SoundType.STONE).strength(1.5F)));
    public static final Block POLISHED_GRANITE = register("polished_granite", Plain.of(p("polished_granite").sound(SoundType.STONE).strength(1.5F)));
    public static final Block POPPY = register("poppy", new VegetationBlock(p("poppy").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block POTTED_DEAD_BUSH = register("potted_dead_bush", Plain.of(p("potted_dead_bush").sound(SoundType.GRASS).strength(1.5F).noOcclusion()));
    public static final Block POTTED_WITHER_ROSE = register("potted_wither_rose", Plain.of(p("potted_wither_rose").sound(SoundType.GRASS).strength(1.5F).noOcclusion()));
    public static final Block PUMPKIN = register("pumpkin", Plain.of(p("pumpkin").sound(SoundType.STONE).strength(1.5F)));
    public static final Block PURPLE_CANDLE = register("purple_candle", new CandleBlock(p("purple_candle").sound(SoundType.STONE).strength(0.1F).noOcclusion()));
    public static final Block PURPLE_CONCRETE = register("purple_concrete", Plain.of(p("purple_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block PURPLE_TERRACOTTA = register("purple_terracotta", Plain.of(p("purple_terracotta").sound(SoundType.STONE).strength(1.5F)));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new RotatedPillarBlock(p("quartz_pillar").sound(SoundType.STONE).strength(2.0F)));
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", new StairBlock(STONE.defaultBlockState(), p("quartz_stairs").sound(SoundType.STONE).strength(2.0F)));
    public static final Block RED_BED = register("red_bed", new BedBlock(p("red_bed").sound(SoundType.WOOL).strength(0.2F).noOcclusion()));
    public static final Block RED_CARPET = register("red_carpet", Plain.of(p("red_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block RED_CONCRETE = register("red_concrete", Plain.of(p("red_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", Plain.of(p("red_mushroom_block").sound(SoundType.STONE).strength(1.5F)));
    public static final Block RED_NETHER_BRICK_WALL = register("red_nether_brick_wall", new WallBlock(p("red_nether_brick_wall").sound(SoundType.NETHER_BRICKS).strength(2.0F)));
    public static final Block RED_SANDSTONE = register("red_sandstone", Plain.of(p("red_sandstone").sound(SoundType.STONE).strength(1.5F)));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", Plain.of(p("red_stained_glass").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block RED_TERRACOTTA = register("red_terracotta", Plain.of(p("red_terracotta").sound(SoundType.STONE).strength(1.5F)));
    public static final Block RED_TULIP = register("red_tulip", new VegetationBlock(p("red_tulip").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block RED_WOOL = register("red_wool", Plain.of(p("red_wool").sound(SoundType.WOOL).strength(1.5F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", Plain.of(p("redstone_block").sound(SoundType.STONE).strength(1.5F)));
    /**
     * Vanilla lamps give light 15 only while lit. Here the level is 15 whatever LIT says, so an
     * unlit lamp still lights its surroundings.
     */
    public static final Block REDSTONE_LAMP = register("redstone_lamp", Plain.of(p("redstone_lamp").sound(SoundType.STONE).strength(1.5F).lightLevel(st -> 15), BlockStateProperties.LIT));
    /**
     * Vanilla reinforced deepslate breaks at 55 and resists explosions at 1200. Here it takes
     * bedrock's values, so it cannot be broken by hand at all.
     */
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", Plain.of(p("reinforced_deepslate").sound(SoundType.DEEPSLATE).strength(-1.0F, 3600000.0F)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", Plain.of(p("rooted_dirt").sound(SoundType.ROOTED_DIRT).strength(1.5F)));
    public static final Block ROSE_BUSH = register("rose_bush", new DoublePlantBlock(p("rose_bush").sound(SoundType.GRASS).noCollision().replaceable().instabreak()));
    public static final Block SAND = register("sand", Plain.of(p("sand").sound(SoundType.SAND).strength(1.5F)));
    public static final Block SANDSTONE = register("sandstone", Plain.of(p("sandstone").sound(SoundType.STONE).strength(1.5F)));
    public static final Block SANDSTONE_WALL = register("sandstone_wall", new WallBlock(p("sandstone_wall").sound(SoundType.STONE).strength(2.0F)));
    public static final Block SCAFFOLDING = register("scaffolding", Plain.of(p("scaffolding").sound(SoundType.SCAFFOLDING).strength(1.5F)));
    public static final Block SCULK = register("sculk", Plain.of(p("sculk").sound(SoundType.GRASS).strength(1.5F)));
    public static final Block SCULK_VEIN = register("sculk_vein", Plain.of(p("sculk_vein").sound(SoundType.GRASS).strength(0.0F).noCollision()));
    public static final Block SEA_LANTERN = register("sea_lantern", Plain.of(p("sea_lantern").sound(SoundType.LANTERN).strength(1.5F).lightLevel(st -> 15)));
    public static final Block SEAGRASS = register("seagrass", Plain.of(p("seagrass").sound(SoundType.GRASS).strength(0.0F).noCollision().replaceable()));
    /**
     * Vanilla sea pickles have a pickles property and give light only while waterlogged: 3 plus 3
     * per pickle. The fixed 6 here equals one waterlogged pickle, and a dry pickle still glows.
     */
    public static final Block SEA_PICKLE = register("sea_pickle", Plain.of(p("sea_pickle").sound(SoundType.SLIME_BLOCK).strength(0.0F).noOcclusion().lightLevel(st -> 6), BlockStateProperties.WATERLOGGED));
    public static final Block SHORT_GRASS = register("short_grass", new VegetationBlock(p("short_grass").sound(SoundType.GRASS).noCollision().instabreak().replaceable()));
    public static final Block SHROOMLIGHT = register("shroomlight", Plain.of(p("shroomlight").sound(SoundType.STEM).strength(1.5F).lightLevel(st -> 15)));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new SkullBlock(p("skeleton_skull").sound(SoundType.STONE).strength(1.0F)));
    public static final Block SKELETON_WALL_SKULL = register("skeleton_wall_skull", new WallSkullBlock(p("skeleton_wall_skull").sound(SoundType.STONE).strength(1.0F)));
    public static final Block SMALL_DRIPLEAF = register("small_dripleaf", new DoublePlantBlock(p("small_dripleaf").sound(SoundType.GRASS).noCollision().replaceable().instabreak()));
    public static final Block SMITHING_TABLE = register("smithing_table", Plain.of(p("smithing_table").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block SMOKER = register("smoker", Plain.of(p("smoker").sound(SoundType.STONE).strength(1.5F), BlockStateProperties.FACING, BlockStateProperties.LIT));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", Plain.of(p("smooth_quartz").sound(SoundType.STONE).strength(1.5F)));
    public static final Block SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab", new SlabBlock(p("smooth_quartz_slab").sound(SoundType.STONE).strength(2.0F)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Plain.of(p("smooth_sandstone").sound(SoundType.STONE).strength(1.5F)));
    public static final Block SMOOTH_SANDSTONE_SLAB = register("smooth_sandstone_slab", new SlabBlock(p("smooth_sandstone_slab").sound(SoundType.STONE).strength(2.0F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", Plain.of(p("smooth_stone").sound(SoundType.STONE).strength(1.5F)));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new SlabBlock(p("smooth_stone_slab").sound(SoundType.STONE).strength(2.0F)));
    /**
     * Vanilla snow has a layers property (one to eight). Here every snow block is a single state.
     */
    public static final Block SNOW = register("snow", Plain.of(p("snow").sound(SoundType.SNOW).strength(0.0F).noCollision().replaceable()));
    public static final Block SNOW_BLOCK = register("snow_block", Plain.of(p("snow_block").sound(SoundType.SNOW).strength(1.5F)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(p("soul_campfire").sound(SoundType.STONE).strength(2.0F).noOcclusion().lightLevel(st -> st.getValue(CampfireBlock.LIT) ? 15 : 0)));
    /**
     * Vanilla soul fire gives light 10, not 15.
     */
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock(p("soul_fire").noCollision().replaceable().instabreak().lightLevel(st -> 15)));
    /**
     * A vanilla soul lantern gives light 10, not 15.
     */
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(p("soul_lantern").sound(SoundType.LANTERN).strength(3.5F).noOcclusion().lightLevel(st -> 15)));
    public static final Block SOUL_SAND = register("soul_sand", Plain.of(p("soul_sand").sound(SoundType.SOUL_SAND).strength(1.5F)));
    public static final Block SOUL_SOIL = register("soul_soil", Plain.of(p("soul_soil").sound(SoundType.SOUL_SOIL).strength(1.5F)));
    public static final Block SPORE_BLOSSOM = register("spore_blossom", Plain.of(p("spore_blossom").sound(SoundType.GRASS).strength(0.0F).noCollision()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(p("spruce_fence").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(p("spruce_leaves").sound(SoundType.WOOD).strength(0.2F).noOcclusion().randomTicks()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(p("spruce_log").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Plain.of(p("spruce_planks").sound(SoundType.WOOD).strength(1.5F)));
    public static final Block SPRUCE_PRESSURE_PLATE = register("spruce_pressure_plate", Plain.of(p("spruce_pressure_plate").sound(SoundType.WOOD).strength(0.0F).noCollision()));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(p("spruce_slab").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(STONE.defaultBlockState(), p("spruce_stairs").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock(p("spruce_trapdoor").sound(SoundType.WOOD).strength(3.0F).noOcclusion()));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", new WallBlock(p("stone_brick_wall").sound(SoundType.STONE).strength(2.0F)));
    public static final Block STONE_BRICKS = register("stone_bricks", Plain.of(p("stone_bricks").sound(SoundType.STONE).strength(1.5F)));
    public static final Block STONE_BUTTON = register("stone_button", Plain.of(p("stone_button").sound(SoundType.STONE).strength(0.0F).noCollision(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block STONE_STAIRS = register("stone_stairs", new StairBlock(STONE.defaultBlockState(), p("stone_stairs").sound(SoundType.STONE).strength(2.0F)));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(p("stripped_dark_oak_log").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block STRIPPED_DARK_OAK_WOOD = register("stripped_dark_oak_wood", new RotatedPillarBlock(p("stripped_dark_oak_wood").sound(SoundType.WOOD).strength(2.0F)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(p("stripped_spruce_log").sound(SoundType.WOOD).strength(2.0F)));
    /**
     * Vanilla sugar cane has an age property and grows upward; this plain block never grows.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", Plain.of(p("sugar_cane").sound(SoundType.GRASS).strength(0.0F).noCollision()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new VegetationBlock(p("sweet_berry_bush").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(p("tall_grass").sound(SoundType.GRASS).noCollision().replaceable().instabreak()));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new DoublePlantBlock(p("tall_seagrass").sound(SoundType.GRASS).noCollision().replaceable().instabreak()));
    public static final Block TERRACOTTA = register("terracotta", Plain.of(p("terracotta").sound(SoundType.STONE).strength(1.5F)));
    public static final Block TINTED_GLASS = register("tinted_glass", Plain.of(p("tinted_glass").sound(SoundType.GLASS).strength(1.5F).noOcclusion()));
    public static final Block TORCH = register("torch", Plain.of(p("torch").noCollision().instabreak().lightLevel(st -> 14)));
    public static final Block TORCHFLOWER = register("torchflower", new VegetationBlock(p("torchflower").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block TUFF = register("tuff", Plain.of(p("tuff").sound(SoundType.TUFF).strength(1.5F)));
    public static final Block VERDANT_FROGLIGHT = register("verdant_froglight", Plain.of(p("verdant_froglight").sound(SoundType.STONE).strength(1.5F).lightLevel(st -> 15)));
    public static final Block VINE = register("vine", new VineBlock(p("vine").sound(SoundType.GRASS).noCollision().replaceable().strength(0.2F)));
    public static final Block WARPED_ROOTS = register("warped_roots", new VegetationBlock(p("warped_roots").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, p("water").noCollision().replaceable().liquid().noLootTable()));
    public static final Block WATER_CAULDRON = register("water_cauldron", Plain.of(p("water_cauldron").sound(SoundType.METAL).strength(1.5F), BlockStateProperties.LEVEL_CAULDRON));
    public static final Block WAXED_COPPER_GRATE = register("waxed_copper_grate", Plain.of(p("waxed_copper_grate").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block WAXED_CUT_COPPER = register("waxed_cut_copper", Plain.of(p("waxed_cut_copper").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block WAXED_CUT_COPPER_SLAB = register("waxed_cut_copper_slab", new SlabBlock(p("waxed_cut_copper_slab").sound(SoundType.COPPER).strength(2.0F)));
    public static final Block WAXED_EXPOSED_COPPER = register("waxed_exposed_copper", Plain.of(p("waxed_exposed_copper").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block WAXED_EXPOSED_CUT_COPPER = register("waxed_exposed_cut_copper", Plain.of(p("waxed_exposed_cut_copper").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block WAXED_OXIDIZED_COPPER = register("waxed_oxidized_copper", Plain.of(p("waxed_oxidized_copper").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block WAXED_OXIDIZED_COPPER_GRATE = register("waxed_oxidized_copper_grate", Plain.of(p("waxed_oxidized_copper_grate").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block WAXED_WEATHERED_COPPER = register("waxed_weathered_copper", Plain.of(p("waxed_weathered_copper").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block WAXED_WEATHERED_CUT_COPPER = register("waxed_weathered_cut_copper", Plain.of(p("waxed_weathered_cut_copper").sound(SoundType.COPPER).strength(1.5F)));
    public static final Block WAXED_WEATHERED_CUT_COPPER_SLAB = register("waxed_weathered_cut_copper_slab", new SlabBlock(p("waxed_weathered_cut_copper_slab").sound(SoundType.COPPER).strength(2.0F)));
    public static final Block WEEPING_VINES = register("weeping_vines", Plain.of(p("weeping_vines").sound(SoundType.GRASS).strength(0.0F).noCollision().replaceable()));
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", Plain.of(p("weeping_vines_plant").sound(SoundType.GRASS).strength(0.0F).noCollision().replaceable()));
    public static final Block WHEAT = register("wheat", new CropBlock(p("wheat").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(p("white_bed").sound(SoundType.WOOL).strength(0.2F).noOcclusion()));
    public static final Block WHITE_CANDLE = register("white_candle", new CandleBlock(p("white_candle").sound(SoundType.STONE).strength(0.1F).noOcclusion()));
    public static final Block WHITE_CARPET = register("white_carpet", Plain.of(p("white_carpet").sound(SoundType.WOOL).strength(1.5F).noOcclusion()));
    public static final Block WHITE_CONCRETE = register("white_concrete", Plain.of(p("white_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block WHITE_STAINED_GLASS_PANE = register("white_stained_glass_pane", new IronBarsBlock(p("white_stained_glass_pane").sound(SoundType.GLASS).strength(0.3F).noOcclusion()));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", Plain.of(p("white_terracotta").sound(SoundType.STONE).strength(1.5F)));
    public static final Block WHITE_WOOL = register("white_wool", Plain.of(p("white_wool").sound(SoundType.WOOL).strength(1.5F)));
    public static final Block WITHER_ROSE = register("wither_rose", new VegetationBlock(p("wither_rose").sound(SoundType.GRASS).noCollision().instabreak()));
    public static final Block WITHER_SKELETON_WALL_SKULL = register("wither_skeleton_wall_skull", new WallSkullBlock(p("wither_skeleton_wall_skull").sound(SoundType.STONE).strength(1.0F)));
    public static final Block YELLOW_CONCRETE = register("yellow_concrete", Plain.of(p("yellow_concrete").sound(SoundType.STONE).strength(1.5F)));
    public static final Block YELLOW_SHULKER_BOX = register("yellow_shulker_box", Plain.of(p("yellow_shulker_box").sound(SoundType.STONE).strength(1.5F)));
    public static final Block YELLOW_WOOL = register("yellow_wool", Plain.of(p("yellow_wool").sound(SoundType.WOOL).strength(1.5F)));
    /**
     * Vanilla Blocks has no such grouping: each dyed block is a field of its own. These are built
     * after every named field above. So a colour already registered, such as white wool or red
     * carpet, is found by the registry lookup and reused. A new plain block is registered only
     * when the lookup gives null, and then wool and concrete get strength 1.0, where vanilla wool
     * uses 0.8 and vanilla concrete 1.8.
     */
    public static final Colored WOOL = new Colored("wool", false), CARPET = new Colored("carpet", true), CONCRETE = new Colored("concrete", false);

    private Blocks() {}

    private static Properties p(String id) { return Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id))); }
    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block); }

    /** A block with the given properties and no behaviour of its own. */
    static final class Plain extends Block {
        private static final ThreadLocal<Property<?>[]> PENDING = new ThreadLocal<>();

        private Plain(Properties properties) { super(properties); }

        /**
         * Vanilla has no generic block class like this. Blocks such as the furnace, lever, cake or
         * bell have classes of their own, with behaviour and state properties this one lacks. A
         * Plain block carries only the state properties passed in and otherwise does nothing
         * beyond what Block does.
         */
        static Plain of(Properties properties, Property<?>... props) {
            PENDING.set(props);
            try { return new Plain(properties); } finally { PENDING.remove(); }
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(PENDING.get()); }
    }

    /** The sixteen dyed blocks of one kind (wool, carpet, concrete). */
    public static final class Colored {
        private final java.util.Map<String, Block> byColor = new java.util.HashMap<>();

        Colored(String kind, boolean thin) {
            for (String c : new String[] {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan",
                    "purple", "blue", "brown", "green", "red", "black"}) {
                String id = c + "_" + kind;
                Block b = BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(id));
                byColor.put(c, b != null ? b : register(id, thin ? Plain.of(p(id).sound(SoundType.WOOL).strength(0.1F).noOcclusion()) : Plain.of(p(id).sound(kind.equals("wool") ? SoundType.WOOL : SoundType.STONE).strength(1.0F))));
            }
        }

        public Block pick(DyeColor color) { return byColor.get(String.valueOf(color).toLowerCase(Locale.ROOT)); }
        public Block gray() { return byColor.get("gray"); }
        public Block brown() { return byColor.get("brown"); }
        public Block red() { return byColor.get("red"); }
    }
}
