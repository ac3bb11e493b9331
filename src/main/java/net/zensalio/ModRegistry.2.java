package net.zensalio;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.zensalio.block.BloodFluid;
import net.zensalio.block.BloodPoolBlock;
import net.zensalio.block.BloodSplatterBlock;
import net.zensalio.block.BreachAltarBlock;
import net.zensalio.block.BreachCrystalBlock;
import net.zensalio.block.CathedralCornerstoneBlock;
import net.zensalio.block.ForsakenAltarBlock;
import net.zensalio.block.GraveMarkerBlock;
import net.zensalio.block.HollowReliquaryBlock;
import net.zensalio.block.MendingAltarBlock;
import net.zensalio.block.TrophyPedestalBlock;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

/**
 * Static fields initialise in textual order, so BLOCKS must stay above every BLOCKS.register call
 * and FLUIDS above BLOOD; Java rejects using either by simple name before its declaration. Block
 * constructors sit inside suppliers, so they run only when the register invokes them, not when
 * this class loads.
 */
public final class ModRegistry {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "zensalio");

    public static final RegistryObject<SoundEvent> UPLINK_TRANSMIT = sound("block.uplink.transmit");
    public static final RegistryObject<SoundEvent> CAPACITOR_ARC = sound("block.capacitor.arc");
    public static final RegistryObject<SoundEvent> SOUL_WELL_WAIL = sound("ambient.soul_well.wail");
    // Infected sounds.
    public static final RegistryObject<SoundEvent> WORKER_DRILL = sound("entity.infected_worker.drill");
    public static final RegistryObject<SoundEvent> INFECTED_SPINE_CRACK = sound("entity.infected.spine_crack");
    public static final RegistryObject<SoundEvent> INFECTED_CRAWL = sound("entity.infected.crawl");
    public static final RegistryObject<SoundEvent> INFECTED_RETCH = sound("entity.infected.retch");
    public static final RegistryObject<SoundEvent> INFECTED_SCRATCH = sound("entity.infected.scratch");
    public static final RegistryObject<SoundEvent> INFECTED_SPASM = sound("entity.infected.spasm");
    public static final RegistryObject<SoundEvent> SAPRO_WORSE = sound("effect.sapromyiophilous.worse");
    public static final RegistryObject<SoundEvent> SAPRO_TAKING = sound("effect.sapromyiophilous.taking");
    // Throwables, weapons and mob voices.
    public static final RegistryObject<SoundEvent> GUT_BOMB_THROW = sound("item.gut_bomb.throw");
    public static final RegistryObject<SoundEvent> GUT_BOMB_BURST = sound("item.gut_bomb.burst");
    public static final RegistryObject<SoundEvent> LURE_THROW = sound("item.screamer_lure.throw");
    public static final RegistryObject<SoundEvent> LURE_SHRIEK = sound("entity.lure.shriek");
    public static final RegistryObject<SoundEvent> LURE_POP = sound("entity.lure.pop");
    public static final RegistryObject<SoundEvent> FLY_JAR_THROW = sound("item.fly_jar.throw");
    public static final RegistryObject<SoundEvent> FLY_JAR_SHATTER = sound("item.fly_jar.shatter");
    public static final RegistryObject<SoundEvent> CLAWS_SCRAPE = sound("item.stalker_claws.scrape");
    public static final RegistryObject<SoundEvent> KNUCKLES_SWING = sound("item.brute_knuckles.swing");
    public static final RegistryObject<SoundEvent> KNUCKLES_HIT = sound("item.brute_knuckles.hit");
    public static final RegistryObject<SoundEvent> KNUCKLES_GRAB = sound("item.brute_knuckles.grab");
    public static final RegistryObject<SoundEvent> KNUCKLES_HURL = sound("item.brute_knuckles.hurl");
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
    public static final RegistryObject<SoundEvent> SPLITTER_TEAR = sound("entity.splitter.tear");
    public static final RegistryObject<SoundEvent> CRAWLER_AMBIENT = sound("entity.crawler.ambient");
    public static final RegistryObject<SoundEvent> CRAWLER_SKITTER = sound("entity.crawler.skitter");
    public static final RegistryObject<SoundEvent> CRAWLER_HURT = sound("entity.crawler.hurt");
    public static final RegistryObject<SoundEvent> CRAWLER_DEATH = sound("entity.crawler.death");
    public static final RegistryObject<SoundEvent> HIVE_AMBIENT = sound("entity.hive.ambient");
    public static final RegistryObject<SoundEvent> HIVE_RELEASE = sound("entity.hive.release");
    public static final RegistryObject<SoundEvent> HIVE_CONVULSE = sound("entity.hive.convulse");
    public static final RegistryObject<SoundEvent> HIVE_BURST = sound("entity.hive.burst");
    public static final RegistryObject<SoundEvent> SCREAMER_HEAD_SWELL = sound("entity.screamer.head_swell");
    public static final RegistryObject<SoundEvent> SCREAMER_HEAD_BURST = sound("entity.screamer.head_burst");
    public static final RegistryObject<SoundEvent> HIVE_HURT = sound("entity.hive.hurt");
    public static final RegistryObject<SoundEvent> HIVE_DEATH = sound("entity.hive.death");
    public static final RegistryObject<SoundEvent> FLESH_FLY_BUZZ = sound("entity.flesh_fly.buzz");
    public static final RegistryObject<SoundEvent> FLESH_FLY_BITE = sound("entity.flesh_fly.bite");
    public static final RegistryObject<SoundEvent> FLESH_FLY_DEATH = sound("entity.flesh_fly.death");

    /**
     * The string given to register and to BLOCKS.key must be the same in every entry, or the
     * Properties id and the registry name disagree. Strength 50 / 1200 matches obsidian, and
     * requiresCorrectToolForDrops means a wrong tool breaks it without a drop. The light level
     * reads AWAKE from the state: 11 when awake, 3 otherwise. getValue throws
     * IllegalArgumentException if ForsakenAltarBlock does not declare AWAKE in its state
     * definition. randomTicks is needed for the game to call randomTick on this block at all.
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
     * A destroy time of -1 makes the block unbreakable in survival, and 3,600,000 is the bedrock
     * blast resistance, so explosions never remove it either.
     */
    public static final RegistryObject<Block> HEAD_PEDESTAL = BLOCKS.register("head_pedestal", () ->
            new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("head_pedestal"))
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.DEEPSLATE)));
    /**
     * Same unbreakable values as the head pedestal, with a constant light level of 7 whatever the
     * state.
     */
    public static final RegistryObject<Block> HOLLOW_RELIQUARY = BLOCKS.register("hollow_reliquary", () ->
            new HollowReliquaryBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("hollow_reliquary"))
                    .mapColor(MapColor.COLOR_RED)
                    .strength(-1.0F, 3_600_000.0F)
                    .sound(SoundType.DEEPSLATE)
                    .lightLevel(state -> 7)));

    /**
     * Unbreakable, yet still random-ticked; dropping randomTicks would stop every randomTick call
     * on it.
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
    public static final RegistryObject<Block> HOLLOW_STONE_BRICKS = stone("hollow_stone_bricks", 2.0F,
            SoundType.DEEPSLATE_BRICKS);
    public static final RegistryObject<Block> CRACKED_HOLLOW_STONE_BRICKS = stone("cracked_hollow_stone_bricks", 1.8F,
            SoundType.DEEPSLATE_BRICKS);
    public static final RegistryObject<Block> BLOODIED_HOLLOW_STONE_BRICKS = stone("bloodied_hollow_stone_bricks", 2.0F,
            SoundType.DEEPSLATE_BRICKS);
    public static final RegistryObject<Block> HOLLOW_TILES = stone("hollow_tiles", 2.0F, SoundType.DEEPSLATE_TILES);
    public static final RegistryObject<Block> OSSUARY_BRICKS = stone("ossuary_bricks", 2.0F, SoundType.BONE_BLOCK);
    /**
     * Built through stoneProps rather than stone because the pillar needs RotatedPillarBlock for
     * its axis property.
     */
    public static final RegistryObject<Block> HOLLOW_PILLAR = BLOCKS.register("hollow_pillar", () ->
            new RotatedPillarBlock(stoneProps("hollow_pillar", 2.0F, SoundType.DEEPSLATE_BRICKS)));
    /**
     * The stairs call get() on the brick block inside the supplier, so HOLLOW_STONE_BRICKS must
     * already be resolvable when this supplier runs. Keep the base entry registered before its
     * stairs.
     */
    public static final RegistryObject<Block> HOLLOW_BRICK_STAIRS = BLOCKS.register("hollow_brick_stairs", () ->
            new StairBlock(HOLLOW_STONE_BRICKS.get().defaultBlockState(),
                    stoneProps("hollow_brick_stairs", 2.0F, SoundType.DEEPSLATE_BRICKS)));
    public static final RegistryObject<Block> HOLLOW_BRICK_SLAB = BLOCKS.register("hollow_brick_slab", () ->
            new SlabBlock(stoneProps("hollow_brick_slab", 2.0F, SoundType.DEEPSLATE_BRICKS)));
    /**
     * forceSolidOn matches how vanilla walls are set up; the other properties are the same as the
     * brick slab's.
     */
    public static final RegistryObject<Block> HOLLOW_BRICK_WALL = BLOCKS.register("hollow_brick_wall", () ->
            new WallBlock(stoneProps("hollow_brick_wall", 2.0F, SoundType.DEEPSLATE_BRICKS).forceSolidOn()));
    public static final RegistryObject<Block> ROTTEN_PLANKS = BLOCKS.register("rotten_planks", () ->
            new Block(woodProps("rotten_planks")));
    /**
     * Same rule as the brick stairs: ROTTEN_PLANKS.get() runs inside the supplier, so the planks
     * must be resolvable first.
     */
    public static final RegistryObject<Block> ROTTEN_PLANK_STAIRS = BLOCKS.register("rotten_plank_stairs", () ->
            new StairBlock(ROTTEN_PLANKS.get().defaultBlockState(), woodProps("rotten_plank_stairs")));
    public static final RegistryObject<Block> ROTTEN_PLANK_SLAB = BLOCKS.register("rotten_plank_slab", () ->
            new SlabBlock(woodProps("rotten_plank_slab")));
    /**
     * Glass setup: noOcclusion lets neighbouring faces render through it. It never conducts
     * redstone and never suffocates an entity inside it.
     */
    public static final RegistryObject<Block> CATHEDRAL_GLASS = BLOCKS.register("cathedral_glass", () ->
            new TransparentBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("cathedral_glass"))
                    .mapColor(MapColor.COLOR_RED)
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> _lambda$static$54(state, level, pos, type))
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos, box) -> _lambda$static$57(state, level, pos, box))));
    public static final RegistryObject<Block> GRAVE_SOIL = BLOCKS.register("grave_soil", () ->
            new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("grave_soil"))
                    .mapColor(MapColor.DIRT)
                    .strength(0.6F)
                    .sound(SoundType.ROOTED_DIRT)));
    /**
     * The only difference between the gravestone and the grave cross besides the id is the second
     * constructor argument, false here and true there.
     */
    public static final RegistryObject<Block> GRAVESTONE = BLOCKS.register("gravestone", () ->
            new GraveMarkerBlock(stoneProps("gravestone", 1.5F, SoundType.STONE).noOcclusion(), false));
    public static final RegistryObject<Block> GRAVE_CROSS = BLOCKS.register("grave_cross", () ->
            new GraveMarkerBlock(stoneProps("grave_cross", 1.5F, SoundType.STONE).noOcclusion(), true));
    /**
     * Replaceable, no collision and instabreak: it can be placed over, walked through and broken
     * in one hit. Pistons do not move it (POPPED).
     */
    public static final RegistryObject<Block> BLOOD_SPLATTER = BLOCKS.register("blood_splatter", () ->
            new BloodSplatterBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("blood_splatter"))
                    .mapColor(MapColor.COLOR_RED)
                    .replaceable()
                    .noCollision()
                    .noOcclusion()
                    .instabreak()
                    .pushReaction(PushReaction.POPPED)
                    .sound(SoundType.HONEY_BLOCK)));
    /**
     * Same hardness and tool rule as the forsaken altar. The light is 12 when AWAKE is true and 6
     * otherwise, so BreachAltarBlock must declare AWAKE.
     */
    public static final RegistryObject<Block> BREACH_ALTAR = BLOCKS.register("breach_altar", () ->
            new BreachAltarBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("breach_altar"))
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(50.0F, 1200.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.AMETHYST)
                    .randomTicks()
                    .lightLevel(state -> state.getValue(BreachAltarBlock.AWAKE) ? 12 : 6)));
    public static final RegistryObject<Block> BREACH_STONE = stone("breach_stone", 1.8F, SoundType.CALCITE);
    public static final RegistryObject<Block> BREACH_STONE_BRICKS = stone("breach_stone_bricks", 2.0F,
            SoundType.DEEPSLATE_BRICKS);
    /**
     * Crystal and shard share BreachCrystalBlock and its AWAKE property. The crystal gives 11 or 7
     * light and takes false as its second argument. The shard gives 7 or 4, takes true, and is
     * also POPPED by pistons.
     */
    public static final RegistryObject<Block> BREACH_CRYSTAL = BLOCKS.register("breach_crystal", () ->
            new BreachCrystalBlock(crystalProps("breach_crystal", SoundType.AMETHYST)
                    .lightLevel(state -> state.getValue(BreachCrystalBlock.AWAKE) ? 11 : 7),
                    false));
    public static final RegistryObject<Block> BREACH_SHARD = BLOCKS.register("breach_shard", () ->
            new BreachCrystalBlock(crystalProps("breach_shard", SoundType.AMETHYST_CLUSTER)
                    .pushReaction(PushReaction.POPPED)
                    .lightLevel(state -> state.getValue(BreachCrystalBlock.AWAKE) ? 7 : 4),
                    true));
    public static final RegistryObject<Block> MANSION_SIDING = BLOCKS.register("mansion_siding", () ->
            new Block(woodProps("mansion_siding")));
    public static final RegistryObject<Block> MANSION_WALLPAPER = BLOCKS.register("mansion_wallpaper", () ->
            new Block(woodProps("mansion_wallpaper")));
    public static final RegistryObject<Block> MANSION_FLOORBOARDS = BLOCKS.register("mansion_floorboards", () ->
            new Block(woodProps("mansion_floorboards")));
    public static final RegistryObject<Block> MANSION_SHINGLES = stone("mansion_shingles", 1.6F,
            SoundType.DEEPSLATE_TILES);
    /**
     * MANSION_SHINGLES.get() runs inside the supplier, so the shingle block must be resolvable
     * before these stairs are built. Keep the 1.6 strength and sound in step with the base block.
     */
    public static final RegistryObject<Block> MANSION_SHINGLE_STAIRS = BLOCKS.register("mansion_shingle_stairs", () ->
            new StairBlock(MANSION_SHINGLES.get().defaultBlockState(),
                    stoneProps("mansion_shingle_stairs", 1.6F, SoundType.DEEPSLATE_TILES)));
    public static final RegistryObject<Block> MANSION_SHINGLE_SLAB = BLOCKS.register("mansion_shingle_slab", () ->
            new SlabBlock(stoneProps("mansion_shingle_slab", 1.6F, SoundType.DEEPSLATE_TILES)));
    /**
     * Same glass setup as the cathedral glass, differing only in id and map colour.
     */
    public static final RegistryObject<Block> MANSION_WINDOW = BLOCKS.register("mansion_window", () ->
            new TransparentBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("mansion_window"))
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> _lambda$static$74(state, level, pos, type))
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos, box) -> _lambda$static$77(state, level, pos, box))));

    /**
     * Unbreakable like the altar pedestals. noOcclusion keeps neighbouring faces rendered around
     * its shape.
     */
    public static final RegistryObject<Block> TROPHY_PEDESTAL = BLOCKS.register("trophy_pedestal", () ->
            new TrophyPedestalBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("trophy_pedestal"))
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(-1.0F, 3_600_000.0F) // indestructible
                    .noOcclusion()
                    .sound(SoundType.WOOD)));

    /**
     * Unbreakable, with a constant light level of 4 regardless of state.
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
     * do not move it (POPPED).
     */
    public static final RegistryObject<Block> BLOOD_POOL_BLOCK = BLOCKS.register("blood_pool", () ->
            new BloodPoolBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("blood_pool"))
                    .mapColor(MapColor.COLOR_RED)
                    .noCollision()
                    .noOcclusion()
                    .strength(0.5F)
                    .pushReaction(PushReaction.POPPED)
                    .sound(SoundType.HONEY_BLOCK)));

    /**
     * Kept below BLOCKS only by order of reading. It must stay above BLOOD and FLOWING_BLOOD,
     * which call register on it during static initialisation.
     */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "zensalio");
    /**
     * The source and the flowing variant are registered under separate ids, "blood" and
     * "flowing_blood".
     */
    public static final RegistryObject<FlowingFluid> BLOOD =
            FLUIDS.register("blood", BloodFluid.Source::new);
    public static final RegistryObject<FlowingFluid> FLOWING_BLOOD =
            FLUIDS.register("flowing_blood", BloodFluid.Flowing::new);
    /**
     * Shares the id "blood" with the fluid, which is allowed because blocks and fluids are
     * separate registries. BLOOD.get() runs inside the supplier, so the fluid must already be
     * registered when this block is built.
     */
    public static final RegistryObject<LiquidBlock> BLOOD_BLOCK =
            BLOCKS.register("blood", () -> new LiquidBlock(
                    BLOOD.get(), liquidProps("blood")));
}
