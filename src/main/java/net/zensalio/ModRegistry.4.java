package net.zensalio;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.zensalio.block.BroodSacBlock;
import net.zensalio.block.CathedralBlocks;
import net.zensalio.block.CityBlocks;
import net.zensalio.block.FleshBlocks;
import net.zensalio.block.LabBlocks;
import net.zensalio.block.ShelterBlocks;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

/**
 * One home for every registration, grouped by zone.
 */
public final class ModRegistry {
    /**
     * Namespace for every block id below. Each entry passes the same name to register and to key,
     * so edit the two together. Renaming an entry changes its saved id, and worlds stored under
     * the old id will no longer match it.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "zensalio");

    // --- cathedral hollows: worship, turned wrong --------------------------
    public static final RegistryObject<Block> BROOD_SAC = BLOCKS.register("brood_sac",
            () -> new BroodSacBlock(see(
                    BlockBehaviour.Properties.of().setId(BLOCKS.key("brood_sac"))
                            .mapColor(MapColor.COLOR_RED)
                            .noCollision()
                            .strength(0.6f)
                            .sound(SoundType.SLIME_BLOCK)
                            .randomTicks()
                            .pushReaction(PushReaction.POPPED)
                            .lightLevel(state -> state.getValue(BroodSacBlock.DEAD)
                                    ? 0
                                    : (state.getValue(BroodSacBlock.BURST)
                                            ? 2
                                            : 5 + state.getValue(BroodSacBlock.SWELL))))));

    /**
     * noOcclusion stops this block from culling the faces of neighbouring blocks.
     */
    public static final RegistryObject<Block> SARCOPHAGUS = BLOCKS.register("sarcophagus",
            () -> new CathedralBlocks.Sarcophagus(
                    stoneProps("sarcophagus", 3.0f, SoundType.DEEPSLATE_BRICKS)
                            .noOcclusion()
                            .pushReaction(PushReaction.IMMOVEABLE)));

    /**
     * Two-argument strength sets hardness 2 and resistance 6 separately.
     * requiresCorrectToolForDrops means it drops only when mined with a proper tool.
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
     * noOcclusion is added here on top of woodProps, as it is for CONFESSIONAL_SCREEN.
     */
    public static final RegistryObject<Block> CATHEDRAL_ORGAN = BLOCKS.register("cathedral_organ",
            () -> new CathedralBlocks.Organ(
                    woodProps("cathedral_organ").noOcclusion()));

    public static final RegistryObject<Block> CONFESSIONAL_SCREEN =
            BLOCKS.register("confessional_screen",
                    () -> new CathedralBlocks.Screen(
                            woodProps("confessional_screen").noOcclusion()));

    public static final RegistryObject<Block> PILGRIM_STONE = BLOCKS.register("pilgrim_stone",
            () -> new CathedralBlocks.PilgrimStone(
                    stoneProps("pilgrim_stone", 2.5f, SoundType.DEEPSLATE)));

    // --- the flesh between: a living map -----------------------------------
    public static final RegistryObject<Block> WITHERED_STUB = BLOCKS.register("withered_stub",
            () -> new FleshBlocks.Stub(
                    plantProps("withered_stub", SoundType.ROOTS, 0, false)
                            .mapColor(MapColor.COLOR_GRAY)));

    /**
     * Single-argument strength sets resistance equal to hardness, so 0.6 serves as both.
     */
    public static final RegistryObject<Block> WITHERED_FLESH =
            BLOCKS.register("withered_flesh",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("withered_flesh"))
                            .mapColor(MapColor.TERRACOTTA_GRAY)
                            .strength(0.6f)
                            .sound(SoundType.ROOTED_DIRT)));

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

    public static final RegistryObject<Block> ROTTEN_FLOOR = BLOCKS.register("rotten_floor",
            () -> new CityBlocks.RottenFloor(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("rotten_floor"))
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(0.6f)
                    .sound(SoundType.NETHER_WOOD)));

    /**
     * With no collision, entities pass through the pool. Because it is replaceable, placing a
     * block into its space overwrites it. Light is a constant 2.
     */
    public static final RegistryObject<Block> FLESH_POOL = BLOCKS.register("flesh_pool",
            () -> new CityBlocks.FleshPool(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("flesh_pool"))
                    .mapColor(MapColor.CRIMSON_NYLIUM)
                    .strength(0.2f)
                    .noCollision()
                    .noOcclusion()
                    .replaceable()
                    .pushReaction(PushReaction.POPPED)
                    .sound(SoundType.HONEY_BLOCK)
                    .lightLevel(state -> 2)));

    /**
     * Resistance 9 against hardness 1.2 makes this quick to dig out by hand, yet it holds against
     * blasts better than the lab blocks at 6.
     */
    public static final RegistryObject<Block> SANDBAGS = BLOCKS.register("sandbags",
            () -> new Block(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("sandbags"))
                    .mapColor(MapColor.SAND)
                    .strength(1.2f, 9.0f)
                    .sound(SoundType.WOOL)));

    /**
     * Hardness -1 makes the block impossible to mine, and the 3,600,000 resistance keeps
     * explosions from removing it. With no loot table, nothing drops even if it is removed some
     * other way. Light is 7 only when LOCK is exactly 3, and 2 for every other value, so the
     * brighter glow marks that one state.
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
     * LAB_TILE, LAB_PANEL and LAB_PANEL_STRIPE share hardness and resistance. Retuning one without
     * the others makes them break and blast differently.
     */
    public static final RegistryObject<Block> LAB_PANEL = BLOCKS.register("lab_panel",
            () -> new Block(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("lab_panel"))
                    .mapColor(MapColor.QUARTZ)
                    .strength(2.0f, 6.0f)
                    .sound(SoundType.METAL)));

    /**
     * Identical in every property to LAB_PANEL. Only the id differs.
     */
    public static final RegistryObject<Block> LAB_PANEL_STRIPE =
            BLOCKS.register("lab_panel_stripe",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("lab_panel_stripe"))
                            .mapColor(MapColor.QUARTZ)
                            .strength(2.0f, 6.0f)
                            .sound(SoundType.METAL)));

    public static final RegistryObject<Block> LAB_GRATING =
            BLOCKS.register("lab_grating",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("lab_grating"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(3.0f, 6.0f)
                            .noOcclusion()));

    /**
     * ReactorLiner and LAB_LIGHT both read LabBlocks.LIT, while CAGE_LIGHT reads
     * ShelterBlocks.LIT. Each class must declare the exact property object its light function
     * reads.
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
     * Full brightness of 15 while LIT is true; no light otherwise.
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
     * Constant light 7 in every state, so this light never goes dark.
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
     * Furnishing takes its shape as the second argument, in sixteenths of a block. This box runs z
     * from 1 to 16, leaving a one-pixel gap on the z-minimum side. LAB_BENCH's full 0–16 cube is
     * the only furnishing left occluding.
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
     * An 8 by 10 footprint centred on both axes (x 4–12, z 3–13), 13 pixels tall.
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
     * A 12 by 12 footprint, 8 pixels tall: half a block.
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
     * A one-pixel-thick panel from z 15 to 16, spanning y 1 to 15, so it sits flat against one
     * face of the block space.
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
     * Unmineable and lootless, with a constant light of 4 in every state.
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
     * the IMMOVEABLE push reaction only with VAULT_DOOR and SARCOPHAGUS.
     */
    public static final RegistryObject<Block> BLAST_DOOR = BLOCKS.register("blast_door",
            () -> new LabBlocks.BlastDoor(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("blast_door"))
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .strength(-1.0f, 3_600_000.0f)
                    .noLootTable()
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)));

    /**
     * Unmineable and lootless, so it stays where it was placed.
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

    public static final RegistryObject<Block> TAPE_RECORDER =
            BLOCKS.register("tape_recorder",
                    () -> new LabBlocks.TapeRecorder(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("tape_recorder"))
                            .mapColor(MapColor.COLOR_GRAY)
                            .strength(1.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    /**
     * Unmineable and lootless, like the other fixed fittings of the lab.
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
     * Breakable with hardness 3 and resistance 6, unlike the fixed machinery around it.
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
     * Unmineable and lootless. Glows at 13 only while CORE is true, otherwise dark.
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
     * Breakable and normally dropping, unlike most lab machinery. Light is 5 until BURST is set,
     * then 0.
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
     * Same properties as SHELTER_CONCRETE. Only the id differs.
     */
    public static final RegistryObject<Block> SHELTER_CONCRETE_STRIPE =
            BLOCKS.register("shelter_concrete_stripe",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_concrete_stripe"))
                            .mapColor(MapColor.STONE)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .strength(2.5f, 9.0f)));

    /**
     * Same properties as SHELTER_CONCRETE. requiresCorrectToolForDrops applies here too.
     */
    public static final RegistryObject<Block> SHELTER_FLOOR =
            BLOCKS.register("shelter_floor",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_floor"))
                            .mapColor(MapColor.STONE)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .strength(2.5f, 9.0f)));

    /**
     * Light 14 while ShelterBlocks.LIT is true, otherwise 0.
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
     * Resistance 4 is lower than the 6 or more used by the other shelter fittings.
     */
    public static final RegistryObject<Block> BUNK = BLOCKS.register("bunk",
            () -> new ShelterBlocks.Bunk(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("bunk"))
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.METAL)
                    .strength(2.0f, 4.0f)
                    .noOcclusion()));

    public static final RegistryObject<Block> SHELTER_LOCKER =
            BLOCKS.register("shelter_locker",
                    () -> new ShelterBlocks.Locker(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_locker"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(2.5f, 6.0f)
                            .noOcclusion()));

    /**
     * Light steps with POWER: 2 gives 6, 1 gives 3, and any other value gives 0. The game computes
     * light for each state when the block is built. POWER must therefore be in the Generator's
     * state definition, or the lookup fails during registration.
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
     * Unmineable and lootless, like the Generator it sits beside in this list.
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
     * 9 when THROWN, 2 otherwise, so the switch never goes fully dark.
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

    public static final RegistryObject<Block> SHELTER_VENT =
            BLOCKS.register("shelter_vent",
                    () -> new ShelterBlocks.Vent(BlockBehaviour.Properties.of()
                            .setId(BLOCKS.key("shelter_vent"))
                            .mapColor(MapColor.METAL)
                            .sound(SoundType.METAL)
                            .strength(2.0f, 6.0f)
                            .noOcclusion()));

    /**
     * 5 when ON, 2 otherwise, so the set still shows a faint glow while off.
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
     * Same class and properties as BLAST_DOOR, so any change to BlastDoor's behaviour reaches both
     * doors.
     */
    public static final RegistryObject<Block> VAULT_DOOR = BLOCKS.register("vault_door",
            () -> new LabBlocks.BlastDoor(BlockBehaviour.Properties.of()
                    .setId(BLOCKS.key("vault_door"))
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .strength(-1.0f, 3_600_000.0f)
                    .noLootTable()
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE)));

    /**
     * Single-argument strength: hardness and resistance are both 0.6.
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
     * Constant light 2 regardless of state.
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
}
