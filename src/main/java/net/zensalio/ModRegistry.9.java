package net.zensalio;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.zensalio.block.SpecimenJarBlock;
import net.zensalio.event.ReactorParts;
import net.zensalio.item.HeartbloomItem;
import net.zensalio.item.HollowWeaponItem;
import net.zensalio.item.MendedHeartItem;
import net.zensalio.item.ReactorPartItem;
import net.zensalio.item.RosemontDeviceItem;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

// Registers the mod's sounds, blocks, block items, head items, tool materials and weapons.
public final class ModRegistry {

    /**
     * ITEMS must stay above every field that calls ITEMS.register, because static fields
     * initialize top to bottom and a later declaration would still be null when those calls run.
     * Each setId(ITEMS.key(...)) must use the same name as its register call so the item's id
     * matches its registry entry.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "zensalio");

    /* ---------------- Sounds ---------------- */
    public static final RegistryObject<SoundEvent> HEARTBLOOM_EAT = sound("item.heartbloom.eat");
    /**
     * Sounds are declared above the items because the food suppliers call
     * getHolder().orElseThrow() on them. If a sound has no holder yet when its item's supplier
     * runs, that call throws and the item is never built.
     */
    public static final RegistryObject<SoundEvent> DRIFT_JELLY_EAT = sound("item.drift_jelly.eat");

    /* ---------------- Blocks ---------------- */
    public static final RegistryObject<Block> SPECIMEN_JAR_EYE = specimenJar("specimen_jar_eye", SpecimenJarBlock.Contents.EYE);
    public static final RegistryObject<Block> SPECIMEN_JAR_HEART = specimenJar("specimen_jar_heart", SpecimenJarBlock.Contents.HEART);
    public static final RegistryObject<Block> SPECIMEN_JAR_HAND = specimenJar("specimen_jar_hand", SpecimenJarBlock.Contents.HAND);
    public static final RegistryObject<Block> SPECIMEN_JAR_SEED = specimenJar("specimen_jar_seed", SpecimenJarBlock.Contents.SEED);
    /**
     * Hardness 1.2 sets the mining time, and blast resistance 9.0 is above stone's 6.0, so
     * sandbags outlast stone in explosions. The key passed to setId must match the registered name
     * "sandbags".
     */
    public static final RegistryObject<Block> SANDBAGS = BLOCKS.register("sandbags", () -> new Block(BlockBehaviour.Properties.of()
            .setId(BLOCKS.key("sandbags"))
            .mapColor(MapColor.SAND)
            .strength(1.2f, 9.0f)
            .sound(SoundType.WOOL)));

    /* Monster heads; some use the watching variant. */
    public static final RegistryObject<Block> STITCHJAW_HEAD_BLOCK = headBlock("stitchjaw_head", MapColor.TERRACOTTA_WHITE);
    /**
     * Each head name is registered once here as a block and again below as an item. Reusing the
     * string is allowed because blocks and items live in separate registries.
     */
    public static final RegistryObject<Block> WEEPING_SHEPHERD_HEAD_BLOCK = headBlock("weeping_shepherd_head", MapColor.COLOR_BLACK);
    public static final RegistryObject<Block> LULLABY_MOTHER_HEAD_BLOCK = headBlock("lullaby_mother_head", MapColor.COLOR_PURPLE);
    public static final RegistryObject<Block> BROADCAST_HEAD_BLOCK = headBlock("broadcast_head", MapColor.COLOR_LIGHT_GRAY);
    public static final RegistryObject<Block> LITTLE_LAMB_HEAD_BLOCK = headBlock("little_lamb_head", MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> THE_HYMNAL_HEAD_BLOCK = headBlock("the_hymnal_head", MapColor.COLOR_RED);
    public static final RegistryObject<Block> THE_UNDERNEATH_HEAD_BLOCK = headBlock("the_underneath_head", MapColor.DIRT);
    /**
     * Bunnyman, Mothman and the Flatwoods Monster are the only heads built with watchingHeadBlock.
     * All the others use headBlock.
     */
    public static final RegistryObject<Block> BUNNYMAN_HEAD_BLOCK = watchingHeadBlock("bunnyman_head", MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> HOOKMAN_HEAD_BLOCK = headBlock("hookman_head", MapColor.SAND);
    public static final RegistryObject<Block> HOGSHEAD_HEAD_BLOCK = headBlock("hogshead_head", MapColor.TERRACOTTA_PINK);
    public static final RegistryObject<Block> PORCELAIN_MAN_HEAD_BLOCK = headBlock("porcelain_man_head", MapColor.SNOW);
    public static final RegistryObject<Block> HARVESTMAN_HEAD_BLOCK = headBlock("harvestman_head", MapColor.COLOR_BROWN);
    public static final RegistryObject<Block> MOTHMAN_HEAD_BLOCK = watchingHeadBlock("mothman_head", MapColor.COLOR_BLACK);
    public static final RegistryObject<Block> JERSEY_DEVIL_HEAD_BLOCK = headBlock("jersey_devil_head", MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> DOGMAN_HEAD_BLOCK = headBlock("dogman_head", MapColor.COLOR_GRAY);
    public static final RegistryObject<Block> FLATWOODS_MONSTER_HEAD_BLOCK = watchingHeadBlock("flatwoods_monster_head", MapColor.COLOR_RED);
    public static final RegistryObject<Block> THE_GARDENER_HEAD_BLOCK = headBlock("the_gardener_head", MapColor.COLOR_GREEN);
    public static final RegistryObject<Block> ROOTLING_HEAD_BLOCK = headBlock("rootling_head", MapColor.TERRACOTTA_WHITE);

    /* ---------------- Items ---------------- */

    public static final RegistryObject<Item> ROSEMONT_DEVICE_ITEM = ITEMS.register("rosemont_device", () ->
            new RosemontDeviceItem(ROSEMONT_DEVICE.get(),
                    new Item.Properties().setId(ITEMS.key("rosemont_device")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
                            .component(DataComponents.LORE, lore("item.zensalio.rosemont_device.power", "item.zensalio.rosemont_device.desc"))));
    public static final RegistryObject<Item> THORN_ROOT_ITEM = blockItem("thorn_root", THORN_ROOT, Rarity.EPIC);
    public static final RegistryObject<Item> BLOOM_GRAFT_ITEM = blockItem("bloom_graft", BLOOM_GRAFT, Rarity.UNCOMMON);
    public static final RegistryObject<Item> BLOOM_HEARTWOOD = ITEMS.register("bloom_heartwood", () -> new Item(new Item.Properties()
            .setId(ITEMS.key("bloom_heartwood"))
            .rarity(Rarity.RARE).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.bloom_heartwood.power", "item.zensalio.bloom_heartwood.desc"))));

    /**
     * The glint override draws the enchanted shimmer even though the seed carries no enchantments.
     * It stacks to 1 and survives fire and lava.
     */
    public static final RegistryObject<Item> GARDENERS_SEED = ITEMS.register("gardeners_seed", () -> new Item(new Item.Properties()
            .setId(ITEMS.key("gardeners_seed"))
            .rarity(Rarity.EPIC).stacksTo(1).fireResistant().component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .component(DataComponents.LORE, lore("item.zensalio.gardeners_seed.power", "item.zensalio.gardeners_seed.desc"))));

    /* --- Blocks --- */
    public static final RegistryObject<Item> CAR_BODY_ITEM = blockItem("car_body", CAR_BODY, Rarity.COMMON);
    public static final RegistryObject<Item> ROTTEN_FLOOR_ITEM = blockItem("rotten_floor", ROTTEN_FLOOR, Rarity.COMMON);
    public static final RegistryObject<Item> FLESH_POOL_ITEM = blockItem("flesh_pool", FLESH_POOL, Rarity.COMMON);
    /**
     * SANDBAGS is declared earlier in this class, so its RegistryObject already exists when this
     * field initializes.
     */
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
     * The third argument is the maximum stack size, which vanilla accepts from 1 to 99. Most
     * trophies stack to 64, a few to 16, and Saint's Heart to 1.
     */
    public static final RegistryObject<Item> STITCHED_SINEW = simple("stitched_sinew", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> SHEPHERDS_TEAR = simple("shepherds_tear", Rarity.RARE, 16);
    public static final RegistryObject<Item> RUSTED_LULLABY_KEY = simple("rusted_lullaby_key", Rarity.RARE, 16);
    public static final RegistryObject<Item> STATIC_SHARD = simple("static_shard", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> BLOODIED_WOOL = simple("bloodied_wool", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> HYMNAL_PAGE = simple("hymnal_page", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> GRAVE_CLAW = simple("grave_claw", Rarity.UNCOMMON, 64);
    public static final RegistryObject<Item> ANTLER_SHARD = simple("antler_shard", Rarity.UNCOMMON, 64);
    /**
     * The only trophy capped at a single item per stack.
     */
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
    public static final RegistryObject<Item> KNOTTED_ROOT = simple("knotted_root", Rarity.UNCOMMON, 64);

    /**
     * Unlike the other epic items here, Mended Heart is not fire resistant.
     */
    public static final RegistryObject<Item> MENDED_HEART = ITEMS.register("mended_heart", () ->
            new MendedHeartItem(new Item.Properties().setId(ITEMS.key("mended_heart")).rarity(Rarity.EPIC).stacksTo(1)
                    .component(DataComponents.LORE, lore("item.zensalio.mended_heart.power", "item.zensalio.mended_heart.desc"))));
    public static final RegistryObject<Item> GARDEN_KEY = ITEMS.register("garden_key", () ->
            new Item(new Item.Properties().setId(ITEMS.key("garden_key")).rarity(Rarity.RARE).stacksTo(1)
                    .component(DataComponents.LORE, lore("item.zensalio.garden_key.power", "item.zensalio.garden_key.desc"))));

    /* --- Specimen jars --- */
    public static final RegistryObject<Item> SPECIMEN_JAR_EYE_ITEM = blockItem("specimen_jar_eye", SPECIMEN_JAR_EYE, Rarity.UNCOMMON);
    /**
     * Each jar item pairs with the block of the same name declared above. The four jars differ
     * only in the Contents value passed to specimenJar.
     */
    public static final RegistryObject<Item> SPECIMEN_JAR_HEART_ITEM = blockItem("specimen_jar_heart", SPECIMEN_JAR_HEART, Rarity.UNCOMMON);
    public static final RegistryObject<Item> SPECIMEN_JAR_HAND_ITEM = blockItem("specimen_jar_hand", SPECIMEN_JAR_HAND, Rarity.UNCOMMON);
    public static final RegistryObject<Item> SPECIMEN_JAR_SEED_ITEM = blockItem("specimen_jar_seed", SPECIMEN_JAR_SEED, Rarity.UNCOMMON);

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
     * Lamprey Tooth is a plain trophy stacking to 64, like the monster drops above.
     */
    public static final RegistryObject<Item> LAMPREY_TOOTH = simple("lamprey_tooth", Rarity.UNCOMMON, 64);
    /**
     * Lamprey Lure carries lore and a stack cap of 16 but has no food or other component of its
     * own.
     */
    public static final RegistryObject<Item> LAMPREY_LURE = ITEMS.register("lamprey_lure", () ->
            new Item(new Item.Properties().setId(ITEMS.key("lamprey_lure")).rarity(Rarity.RARE).stacksTo(16)
                    .component(DataComponents.LORE, lore("item.zensalio.lamprey_lure.power", "item.zensalio.lamprey_lure.desc"))));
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
    public static final RegistryObject<Item> DRIFTLIGHT_LANTERN_ITEM = blockItem("driftlight_lantern", DRIFTLIGHT_LANTERN, Rarity.UNCOMMON);

    /* --- Monster heads --- */
    public static final RegistryObject<Item> HOLLOW_NEIGHBOR_HEAD = headItem("hollow_neighbor_head", HOLLOW_NEIGHBOR_HEAD_BLOCK);
    /**
     * Each head item takes the block field of the same name. That block is declared in the Blocks
     * section above, so it is already assigned when this line runs.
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
     * ToolMaterial arguments are, in order: the tag of blocks it cannot mine for drops,
     * durability, mining speed, attack damage bonus, enchantability and repair items. ANTLER uses
     * the iron tag, so it cannot harvest blocks that need a diamond tool. SINEW and STATIC sit at
     * diamond's tier and SAINT at netherite's.
     */
    public static final ToolMaterial ANTLER = new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL, 900, 7.0f, 2.5f, 16, repairTag("antler_shard"));
    public static final ToolMaterial STATIC = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1800, 9.0f, 4.0f, 22, repairTag("static_shard"));
    /**
     * The repair tag is named after saints_heart, which stacks to only 1.
     */
    public static final ToolMaterial SAINT = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 3000, 10.0f, 6.0f, 25, repairTag("saints_heart"));

    /**
     * The materials must stay above the weapons that read them, since Java rejects a forward
     * reference to a static field in an initializer. The weapons take their durability and tier
     * from the material they are given here.
     */
    public static final RegistryObject<Item> SINEW_CLEAVER = weapon("sinew_cleaver", SINEW, 3.0f, -2.6f, Rarity.RARE, HollowWeaponItem.Kind.CLEAVER);
    /**
     * The scythe has the highest first float and the most negative second float of the three
     * weapons.
     */
    public static final RegistryObject<Item> ANTLER_SCYTHE = weapon("antler_scythe", ANTLER, 4.0f, -2.9f, Rarity.RARE, HollowWeaponItem.Kind.SCYTHE);
    /**
     * STATIC_BLADE is the only epic weapon. It has the least negative second float, -2.2, of the
     * three.
     */
    public static final RegistryObject<Item> STATIC_BLADE = weapon("static_blade", STATIC, 3.0f, -2.2f, Rarity.EPIC, HollowWeaponItem.Kind.STATIC);

}
