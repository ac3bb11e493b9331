package net.zensalio;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.zensalio.block.ShelterBlocks;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

/**
 * Registers the mod's sound events, blocks and items, with their properties and lore.
 */
public final class ModRegistry {
    /**
     * Every item id lives in the "zensalio" namespace. The ITEMS.key(...) given to setId must
     * name the same id that is passed to register, as in each entry below.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "zensalio");

    /**
     * The serum and pill items read these holders while they are constructed, so the sound events
     * have to be registered before those items are.
     */
    public static final RegistryObject<SoundEvent> BLOOM_SERUM_DRINK = sound("item.bloom_serum.drink");
    public static final RegistryObject<SoundEvent> PILLS_EAT = sound("item.pill_bottle.eat");
    public static final RegistryObject<SoundEvent> GUT_BOMB_THROW = sound("item.gut_bomb.throw");
    public static final RegistryObject<SoundEvent> LURE_THROW = sound("item.screamer_lure.throw");
    public static final RegistryObject<SoundEvent> FLY_JAR_THROW = sound("item.fly_jar.throw");

    /**
     * With a single argument, strength uses 0.4 for both hardness and blast resistance. The id
     * given to setId must match the registered name, here and in every block below.
     */
    public static final RegistryObject<Block> BURNT_PETAL = BLOCKS.register("burnt_petal",
            () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("burnt_petal"))
                    .mapColor(MapColor.COLOR_BLACK).strength(0.4f).sound(SoundType.MOSS)));
    /**
     * Hardness 2.0, blast resistance 6.0. LAB_PANEL uses the same values and differs only in its
     * sound.
     */
    public static final RegistryObject<Block> LAB_TILE = BLOCKS.register("lab_tile",
            () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("lab_tile"))
                    .mapColor(MapColor.QUARTZ).strength(2.0f, 6.0f).sound(SoundType.STONE)));
    public static final RegistryObject<Block> LAB_PANEL = BLOCKS.register("lab_panel",
            () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("lab_panel"))
                    .mapColor(MapColor.QUARTZ).strength(2.0f, 6.0f).sound(SoundType.METAL)));
    /**
     * With noOcclusion, neighbouring faces stay rendered behind the grating instead of being
     * culled against it.
     */
    public static final RegistryObject<Block> LAB_GRATING = BLOCKS.register("lab_grating",
            () -> new Block(BlockBehaviour.Properties.of().setId(BLOCKS.key("lab_grating"))
                    .mapColor(MapColor.METAL).sound(SoundType.METAL).strength(3.0f, 6.0f).noOcclusion()));
    /**
     * Like the grating, the bunk does not occlude its neighbours. Its hardness and resistance are
     * lower than the lab blocks' (2.0 / 4.0).
     */
    public static final RegistryObject<Block> BUNK = BLOCKS.register("bunk",
            () -> new ShelterBlocks.Bunk(BlockBehaviour.Properties.of().setId(BLOCKS.key("bunk"))
                    .mapColor(MapColor.METAL).sound(SoundType.METAL).strength(2.0f, 4.0f).noOcclusion()));
    public static final RegistryObject<Item> RAY_GUN = rayGun("ray_gun", false);
    public static final RegistryObject<Item> OMNI_ORBITAL_RAILGUN = rayGun("omni_orbital_railgun", true);

    public static final RegistryObject<Item> WITHERED_FLESH_ITEM = blockItem("withered_flesh", WITHERED_FLESH, Rarity.COMMON);
    public static final RegistryObject<Item> BURNT_PETAL_ITEM = blockItem("burnt_petal", BURNT_PETAL, Rarity.COMMON);
    /**
     * getHolder().orElseThrow() runs when this supplier is invoked, so BLOOM_SERUM_DRINK must
     * already be bound in the sound registry by then, or building the item throws. usingConvertsTo
     * hands back a glass bottle after each drink. The drink takes 1.6 s, which is 32 ticks.
     */
    public static final RegistryObject<Item> BLOOM_SERUM = ITEMS.register("bloom_serum", () -> new net.zensalio.item.BloomSerumItem(new Item.Properties().setId(ITEMS.key("bloom_serum")).rarity(Rarity.RARE).stacksTo(16).usingConvertsTo(Items.GLASS_BOTTLE)
            .component(DataComponents.CONSUMABLE, Consumable.builder().consumeSeconds(1.6f).animation(ItemUseAnimation.DRINK).sound(BLOOM_SERUM_DRINK.getHolder().orElseThrow()).hasConsumeParticles(false).build())
            .component(DataComponents.LORE, lore("item.zensalio.bloom_serum.power", "item.zensalio.bloom_serum.desc"))));
    public static final RegistryObject<Item> TAINTED_MEAT = ITEMS.register("tainted_meat", () -> new net.zensalio.item.TaintedMeatItem(new Item.Properties().setId(ITEMS.key("tainted_meat")).rarity(Rarity.COMMON)
            .food(new FoodProperties(6, 0.5f, false), Consumable.builder().consumeSeconds(1.6f)
                    .onConsume(new ApplyStatusEffectsConsumeEffect(java.util.List.of(new MobEffectInstance(MobEffects.HUNGER, 20 * 20, 0), new MobEffectInstance(MobEffects.NAUSEA, 6 * 20, 0)))).build())
            .component(DataComponents.LORE, lore("item.zensalio.tainted_meat.power", "item.zensalio.tainted_meat.desc"))));
    public static final RegistryObject<Item> SYRINGE = ITEMS.register("syringe", () -> new Item(new Item.Properties().setId(ITEMS.key("syringe")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.syringe.power", "item.zensalio.syringe.desc"))));
    public static final RegistryObject<Item> PILL_BOTTLE = ITEMS.register("pill_bottle", () -> new Item(new Item.Properties().setId(ITEMS.key("pill_bottle")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .food(new FoodProperties(1, 0.1f, true), Consumable.builder().consumeSeconds(1.2f).sound(PILLS_EAT.getHolder().orElseThrow())
                    .onConsume(new ApplyStatusEffectsConsumeEffect(java.util.List.of(new MobEffectInstance(MobEffects.REGENERATION, 8 * 20, 0), new MobEffectInstance(MobEffects.NAUSEA, 8 * 20, 0)))).build())
            .component(DataComponents.LORE, lore("item.zensalio.pill_bottle.power", "item.zensalio.pill_bottle.desc"))));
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
    public static final RegistryObject<Item> KEYCARD_READER_ITEM = blockItem("keycard_reader", KEYCARD_READER, Rarity.RARE);
    public static final RegistryObject<Item> BLAST_DOOR_ITEM = blockItem("blast_door", BLAST_DOOR, Rarity.EPIC);
    public static final RegistryObject<Item> COOLANT_LEVER_ITEM = blockItem("coolant_lever", COOLANT_LEVER, Rarity.RARE);
    public static final RegistryObject<Item> TAPE_RECORDER_ITEM = blockItem("tape_recorder", TAPE_RECORDER, Rarity.UNCOMMON);
    public static final RegistryObject<Item> DIRECTOR_DESK_ITEM = blockItem("director_desk", DIRECTOR_DESK, Rarity.RARE);
    public static final RegistryObject<Item> HAZMAT_LOCKER_ITEM = blockItem("hazmat_locker", HAZMAT_LOCKER, Rarity.UNCOMMON);
    public static final RegistryObject<Item> REACTOR_RACK_ITEM = blockItem("reactor_rack", REACTOR_RACK, Rarity.EPIC);
    public static final RegistryObject<Item> CONTAINMENT_TANK_ITEM = blockItem("containment_tank", CONTAINMENT_TANK, Rarity.UNCOMMON);
    /**
     * stacksTo(1) gives every keycard its own slot.
     */
    public static final RegistryObject<Item> LEVEL_2_KEYCARD = ITEMS.register("level_2_keycard", () -> new Item(new Item.Properties().setId(ITEMS.key("level_2_keycard")).rarity(Rarity.RARE).stacksTo(1)
            .component(DataComponents.LORE, lore("item.zensalio.level_2_keycard.power", "item.zensalio.level_2_keycard.desc"))));
    public static final RegistryObject<Item> AUDIO_LOG = ITEMS.register("audio_log", () -> new net.zensalio.item.AudioLogItem(new Item.Properties().setId(ITEMS.key("audio_log")).rarity(Rarity.UNCOMMON).stacksTo(1)
            .component(DataComponents.LORE, lore("item.zensalio.audio_log.power", "item.zensalio.audio_log.desc"))));
    /**
     * fireResistant keeps the dropped item from burning in fire or lava. Part.CORE tells
     * ReactorPartItem which reactor part this item is, and FRONT_ASSEMBLY passes FRONT in the same
     * way.
     */
    public static final RegistryObject<Item> REACTOR_CORE = ITEMS.register("reactor_core", () -> new net.zensalio.item.ReactorPartItem(new Item.Properties().setId(ITEMS.key("reactor_core")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.reactor_core.power", "item.zensalio.reactor_core.desc")), net.zensalio.event.ReactorParts.Part.CORE));
    public static final RegistryObject<Item> FLOWER_ASH_BOMB = ITEMS.register("flower_ash_bomb", () -> new net.zensalio.item.FlowerAshBombItem(new Item.Properties().setId(ITEMS.key("flower_ash_bomb")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.flower_ash_bomb.power", "item.zensalio.flower_ash_bomb.desc"))));
    // Mutant monster parts.
    public static final RegistryObject<Item> STALKER_TALON = ITEMS.register("stalker_talon", () -> new Item(new Item.Properties().setId(ITEMS.key("stalker_talon")).rarity(Rarity.UNCOMMON).stacksTo(64)
            .component(DataComponents.LORE, lore("item.zensalio.stalker_talon.power", "item.zensalio.stalker_talon.desc"))));
    /**
     * Monster parts stack to the full 64, unlike the throwables, which stop at 16.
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
    public static final RegistryObject<Item> SCREAMER_LURE = ITEMS.register("screamer_lure", () -> new net.zensalio.item.MutantThrowItem(new Item.Properties().setId(ITEMS.key("screamer_lure")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.screamer_lure.power", "item.zensalio.screamer_lure.desc")), () -> LURE_THROW.get(), 1.2f, 40));
    public static final RegistryObject<Item> FLY_JAR = ITEMS.register("fly_jar", () -> new net.zensalio.item.MutantThrowItem(new Item.Properties().setId(ITEMS.key("fly_jar")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.fly_jar.power", "item.zensalio.fly_jar.desc")), () -> FLY_JAR_THROW.get(), 1.0f, 40));
    /**
     * The claws stack to 1, so each pair takes its own slot.
     */
    public static final RegistryObject<Item> STALKER_CLAWS = ITEMS.register("stalker_claws", () -> new net.zensalio.item.StalkerClawsItem(new Item.Properties().setId(ITEMS.key("stalker_claws")).rarity(Rarity.RARE).stacksTo(1)
            .component(DataComponents.LORE, lore("item.zensalio.stalker_claws.power", "item.zensalio.stalker_claws.desc"))));
    public static final RegistryObject<Item> SHELTER_CONCRETE_ITEM = blockItem("shelter_concrete", SHELTER_CONCRETE, Rarity.COMMON);
    public static final RegistryObject<Item> SHELTER_CONCRETE_STRIPE_ITEM = blockItem("shelter_concrete_stripe", SHELTER_CONCRETE_STRIPE, Rarity.COMMON);
    public static final RegistryObject<Item> SHELTER_FLOOR_ITEM = blockItem("shelter_floor", SHELTER_FLOOR, Rarity.COMMON);
    public static final RegistryObject<Item> CAGE_LIGHT_ITEM = blockItem("cage_light", CAGE_LIGHT, Rarity.COMMON);
    public static final RegistryObject<Item> BUNK_ITEM = blockItem("bunk", BUNK, Rarity.COMMON);
    public static final RegistryObject<Item> SHELTER_LOCKER_ITEM = blockItem("shelter_locker", SHELTER_LOCKER, Rarity.COMMON);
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
     * FUEL_CANISTER.get() runs inside the supplier, so the block must already be registered when
     * items are built. Stacks are capped at 4.
     */
    public static final RegistryObject<Item> FUEL_CANISTER_ITEM = ITEMS.register("fuel_canister", () -> new BlockItem(FUEL_CANISTER.get(), new Item.Properties().setId(ITEMS.key("fuel_canister")).rarity(Rarity.UNCOMMON).stacksTo(4)
            .component(DataComponents.LORE, lore("item.zensalio.fuel_canister.power", "item.zensalio.fuel_canister.desc"))));
    /**
     * This is a single, fire-resistant stack, like the reactor parts, and its block is resolved
     * inside the supplier in the same way as the fuel canister's.
     */
    public static final RegistryObject<Item> ASSEMBLY_CRADLE_ITEM = ITEMS.register("assembly_cradle", () -> new BlockItem(ASSEMBLY_CRADLE.get(), new Item.Properties().setId(ITEMS.key("assembly_cradle")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.assembly_cradle.power", "item.zensalio.assembly_cradle.desc"))));
    public static final RegistryObject<Item> FRONT_ASSEMBLY = ITEMS.register("front_assembly", () -> new net.zensalio.item.ReactorPartItem(new Item.Properties().setId(ITEMS.key("front_assembly")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.front_assembly.power", "item.zensalio.front_assembly.desc")), net.zensalio.event.ReactorParts.Part.FRONT));
    public static final RegistryObject<Item> FLASHBANG = ITEMS.register("flashbang", () -> new net.zensalio.item.FlashbangItem(new Item.Properties().setId(ITEMS.key("flashbang")).rarity(Rarity.UNCOMMON).stacksTo(16)
            .component(DataComponents.LORE, lore("item.zensalio.flashbang.power", "item.zensalio.flashbang.desc"))));
}
