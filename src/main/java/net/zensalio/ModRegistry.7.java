package net.zensalio;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.zensalio.block.AviationLightBlock;
import net.zensalio.block.GraveMarkerBlock;
import net.zensalio.block.MastAntennaBlock;
import net.zensalio.block.RadioMastBlock;
import net.zensalio.item.OrbitalRailgunItem;
import net.zensalio.platform.RegistryObject;

/**
 * Holds the registry holders for the mod's blocks and items. Each block and item is built inside a
 * lambda, so its constructor runs when the supplier is invoked, not when this class loads.
 */
public final class ModRegistry {
    public static final RegistryObject<Block> CRACKED_HOLLOW_STONE_BRICKS = stone("cracked_hollow_stone_bricks", 1.8f, SoundType.DEEPSLATE_BRICKS);
    public static final RegistryObject<Block> BLOODIED_HOLLOW_STONE_BRICKS = stone("bloodied_hollow_stone_bricks", 2.0f, SoundType.DEEPSLATE_BRICKS);

    public static final RegistryObject<Block> HOLLOW_TILES = stone("hollow_tiles", 2.0f, SoundType.DEEPSLATE_TILES);
    public static final RegistryObject<Block> OSSUARY_BRICKS = stone("ossuary_bricks", 2.0f, SoundType.BONE_BLOCK);

    public static final RegistryObject<Block> HOLLOW_PILLAR = BLOCKS.register("hollow_pillar",
            () -> new RotatedPillarBlock(stoneProps("hollow_pillar", 2.0f, SoundType.DEEPSLATE_BRICKS)));
    public static final RegistryObject<Block> HOLLOW_BRICK_SLAB = BLOCKS.register("hollow_brick_slab",
            () -> new SlabBlock(stoneProps("hollow_brick_slab", 2.0f, SoundType.DEEPSLATE_BRICKS)));
    public static final RegistryObject<Block> HOLLOW_BRICK_WALL = BLOCKS.register("hollow_brick_wall",
            () -> new WallBlock(stoneProps("hollow_brick_wall", 2.0f, SoundType.DEEPSLATE_BRICKS).forceSolidOn()));

    public static final RegistryObject<Block> ROTTEN_PLANKS = BLOCKS.register("rotten_planks", () -> new Block(woodProps("rotten_planks")));
    /**
     * This supplier reads ROTTEN_PLANKS.get(), so the planks must already be built by the time it
     * runs. Keep ROTTEN_PLANKS registered ahead of this entry. The stairs take the planks' default
     * state as their base state.
     */
    public static final RegistryObject<Block> ROTTEN_PLANK_STAIRS = BLOCKS.register("rotten_plank_stairs",
            () -> new StairBlock(ROTTEN_PLANKS.get().defaultBlockState(), woodProps("rotten_plank_stairs")));
    public static final RegistryObject<Block> ROTTEN_PLANK_SLAB = BLOCKS.register("rotten_plank_slab",
            () -> new SlabBlock(woodProps("rotten_plank_slab")));

    public static final RegistryObject<Block> GRAVE_SOIL = BLOCKS.register("grave_soil",
            () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("grave_soil"))
                .mapColor(MapColor.DIRT).strength(0.6f).sound(SoundType.ROOTED_DIRT)));
    public static final RegistryObject<Block> GRAVESTONE = BLOCKS.register("gravestone",
            () -> new GraveMarkerBlock(stoneProps("gravestone", 1.5f, SoundType.STONE).noOcclusion(), false));
    /**
     * Built the same way as GRAVESTONE, with the same strength and sound. Only the name and the
     * boolean flag differ.
     */
    public static final RegistryObject<Block> GRAVE_CROSS = BLOCKS.register("grave_cross",
            () -> new GraveMarkerBlock(stoneProps("grave_cross", 1.5f, SoundType.STONE).noOcclusion(), true));

    public static final RegistryObject<Block> BREACH_STONE = stone("breach_stone", 1.8f, SoundType.CALCITE);
    public static final RegistryObject<Block> BREACH_STONE_BRICKS = stone("breach_stone_bricks", 2.0f, SoundType.DEEPSLATE_BRICKS);

    public static final RegistryObject<Block> MANSION_SIDING = BLOCKS.register("mansion_siding", () -> new Block(woodProps("mansion_siding")));
    public static final RegistryObject<Block> MANSION_WALLPAPER = BLOCKS.register("mansion_wallpaper", () -> new Block(woodProps("mansion_wallpaper")));
    public static final RegistryObject<Block> MANSION_SHINGLES = stone("mansion_shingles", 1.6f, SoundType.DEEPSLATE_TILES);

    /**
     * The mast and its top share mastProps and differ only in the flag passed to RadioMastBlock.
     */
    public static final RegistryObject<Block> RADIO_MAST = BLOCKS.register("radio_mast", () -> new RadioMastBlock(mastProps("radio_mast"), false));
    public static final RegistryObject<Block> RADIO_MAST_TOP = BLOCKS.register("radio_mast_top", () -> new RadioMastBlock(mastProps("radio_mast_top"), true));
    public static final RegistryObject<Block> MAST_ANTENNA = BLOCKS.register("mast_antenna", () -> new MastAntennaBlock(mastProps("mast_antenna")));
    /**
     * Gives light 12 while LIT is true and 3 while it is false, so an unlit light still glows
     * faintly. Both values lie within the 0 to 15 light range. LIT must be a property in
     * AviationLightBlock's state definition, or getValue throws when the light level is queried.
     */
    public static final RegistryObject<Block> AVIATION_LIGHT = BLOCKS.register("aviation_light",
            () -> new AviationLightBlock(mastProps("aviation_light")
                    .lightLevel(s -> s.getValue(AviationLightBlock.LIT) ? 12 : 3).sound(SoundType.GLASS)));

    /**
     * Item fields stay below every block field they use. Java rejects reading a static field by
     * simple name in an initializer placed above its declaration, and each item needs its block's
     * holder.
     */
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

    public static final RegistryObject<Item> BLOOD_SPLATTER_ITEM = blockItem("blood_splatter", BLOOD_SPLATTER, Rarity.COMMON);

    /**
     * The two altars are the only block items registered as EPIC.
     */
    public static final RegistryObject<Item> BREACH_ALTAR_ITEM = blockItem("breach_altar", BREACH_ALTAR, Rarity.EPIC);
    public static final RegistryObject<Item> BREACH_STONE_ITEM = blockItem("breach_stone", BREACH_STONE, Rarity.COMMON);
    public static final RegistryObject<Item> BREACH_STONE_BRICKS_ITEM = blockItem("breach_stone_bricks", BREACH_STONE_BRICKS, Rarity.COMMON);
    public static final RegistryObject<Item> BREACH_CRYSTAL_ITEM = blockItem("breach_crystal", BREACH_CRYSTAL, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BREACH_SHARD_ITEM = blockItem("breach_shard", BREACH_SHARD, Rarity.UNCOMMON);

    public static final RegistryObject<Item> BLOOD_SPOUT_ITEM = blockItem("blood_spout", BLOOD_SPOUT, Rarity.UNCOMMON);
    public static final RegistryObject<Item> MENDED_STATUE_ITEM = blockItem("mended_statue", MENDED_STATUE, Rarity.RARE);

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
    public static final RegistryObject<Item> BLOOD_POOL_ITEM = blockItem("blood_pool", BLOOD_POOL_BLOCK, Rarity.COMMON);

    /**
     * BucketItem takes a Fluid. If BLOOD yields anything else, the cast throws ClassCastException
     * when this supplier runs.
     */
    public static final RegistryObject<Item> BLOOD_BUCKET = ITEMS.register("blood_bucket", () -> new BucketItem(
            (Fluid) BLOOD.get(),
            new Item.Properties().setId(ITEMS.key("blood_bucket"))
                    .craftRemainder(Items.BUCKET)
                    .stacksTo(1)));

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
    /**
     * Part numbers run 0 to 4 here and continue 5 to 7 below the railgun, each used once.
     */
    public static final RegistryObject<Item> TARGETING_ARRAY = orbitalPart("targeting_array", 0);
    public static final RegistryObject<Item> CAPACITOR_CELL = orbitalPart("capacitor_cell", 1);
    public static final RegistryObject<Item> BOUND_SOUL = orbitalPart("bound_soul", 2);
    public static final RegistryObject<Item> ORBITAL_CORE = orbitalPart("orbital_core", 3);
    public static final RegistryObject<Item> INFUSED_ORBITAL_CORE = orbitalPart("infused_orbital_core", 4);

    /**
     * Stacks to one. fireResistant keeps a dropped railgun from burning up in fire or lava.
     */
    public static final RegistryObject<Item> ORBITAL_RAILGUN = ITEMS.register("orbital_railgun", () -> new OrbitalRailgunItem(
            new Item.Properties().setId(ITEMS.key("orbital_railgun")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
                    .component(DataComponents.LORE, lore("item.zensalio.orbital_railgun.power", "item.zensalio.orbital_railgun.desc"))));

    /**
     * Continues the numbering from INFUSED_ORBITAL_CORE's 4.
     */
    public static final RegistryObject<Item> NUCLEAR_REACTOR_CORE = orbitalPart("nuclear_reactor_core", 5);
    public static final RegistryObject<Item> DISCHARGE_DESTABILIZER = orbitalPart("discharge_destabilizer", 6);
    public static final RegistryObject<Item> DARK_MATTER_BLOOD = orbitalPart("dark_matter_blood", 7);
}
