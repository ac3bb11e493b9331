package net.zensalio;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.zensalio.block.CathedralBlocks;
import net.zensalio.entity.Bloater;
import net.zensalio.entity.Brute;
import net.zensalio.entity.Crawler;
import net.zensalio.entity.FleshFly;
import net.zensalio.entity.Hive;
import net.zensalio.entity.Screamer;
import net.zensalio.entity.Splitter;
import net.zensalio.event.TapeVoices;
import net.zensalio.item.ArmorSet;
import net.zensalio.item.BellwetherBellItem;
import net.zensalio.item.HollowArmorItem;
import net.zensalio.item.SurgicalKitItem;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

/**
 * Central registry for the mod's blocks, items, entities, sound events and creative tab.
 *
 * <p>Entries are declared with {@link DeferredRegister}.
 */
public final class ModRegistry {

    /**
     * The four registers are declared before every entry because static fields initialise in
     * textual order; any register call placed above them would meet a null register.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "zensalio");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "zensalio");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "zensalio");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "zensalio");

    /**
     * Private so the class is only a holder for static entries and is never instantiated.
     */
    private ModRegistry() {}

    // ── Cathedral blocks ──────────────────────────────────────────────────────
    public static final RegistryObject<Block> SARCOPHAGUS = BLOCKS.register("sarcophagus",
            () -> new CathedralBlocks.Sarcophagus(stoneProps("sarcophagus", 3.0F, SoundType.DEEPSLATE_BRICKS)
                    .noOcclusion().pushReaction(PushReaction.IMMOVEABLE)));

    /**
     * noOcclusion stops this block from hiding neighbouring faces or blocking light, which a model
     * that is not a full cube needs.
     */
    public static final RegistryObject<Block> CATHEDRAL_ORGAN = BLOCKS.register("cathedral_organ",
            () -> new CathedralBlocks.Organ(woodProps("cathedral_organ").noOcclusion()));

    public static final RegistryObject<Block> CONFESSIONAL_SCREEN = BLOCKS.register("confessional_screen",
            () -> new CathedralBlocks.Screen(woodProps("confessional_screen").noOcclusion()));

    public static final RegistryObject<Block> PILGRIM_STONE = BLOCKS.register("pilgrim_stone",
            () -> new CathedralBlocks.PilgrimStone(stoneProps("pilgrim_stone", 2.5F, SoundType.DEEPSLATE)));

    // ── Mobs ──────────────────────────────────────────────────────────────────
    public static final RegistryObject<EntityType<Bloater>> BLOATER =
            mob("bloater", Bloater::new, 1.2F, 1.9F);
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

    // ── Special items ─────────────────────────────────────────────────────────
    public static final RegistryObject<Item> HOLLOW_NEIGHBOR_HEAD =
            headItem("hollow_neighbor_head", HOLLOW_NEIGHBOR_HEAD_BLOCK);

    /**
     * durability(4) gives the kit 4 uses of damage. In vanilla, setting durability also limits the
     * stack size to 1. Its ".desc" lore key is listed in LORE_LINES with 3 lines.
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
     * stacksTo(1) keeps each bell in its own inventory slot.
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
     * The spawn eggs sit below the entity type fields they use. Java rejects a forward reference
     * by simple name in a static initialiser, so moving an egg above its entity field would not
     * compile.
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

    // ── Armour sets ───────────────────────────────────────────────────────────
    public static final RegistryObject<Item> STITCHSKIN_MASK = armor("stitchskin_mask",
            ArmorSet.STITCHSKIN, ArmorType.HELMET, null, Rarity.UNCOMMON);
    public static final RegistryObject<Item> STITCHSKIN_VEST = armor("stitchskin_vest",
            ArmorSet.STITCHSKIN, ArmorType.CHESTPLATE, null, Rarity.UNCOMMON);
    public static final RegistryObject<Item> STITCHSKIN_LEGGINGS = armor("stitchskin_leggings",
            ArmorSet.STITCHSKIN, ArmorType.LEGGINGS, null, Rarity.UNCOMMON);
    public static final RegistryObject<Item> STITCHSKIN_BOOTS = armor("stitchskin_boots",
            ArmorSet.STITCHSKIN, ArmorType.BOOTS, null, Rarity.UNCOMMON);

    /**
     * Only helmets may pass a HollowArmorItem.Helmet value. Every chestplate, leggings and boots
     * entry passes null, and so does the stitchskin mask.
     */
    public static final RegistryObject<Item> ANTLERBONE_SKULL = armor("antlerbone_skull",
            ArmorSet.ANTLERBONE, ArmorType.HELMET, HollowArmorItem.Helmet.ANTLER_SKULL, Rarity.RARE);
    public static final RegistryObject<Item> ANTLERBONE_RIBCAGE = armor("antlerbone_ribcage",
            ArmorSet.ANTLERBONE, ArmorType.CHESTPLATE, null, Rarity.RARE);
    public static final RegistryObject<Item> ANTLERBONE_GREAVES = armor("antlerbone_greaves",
            ArmorSet.ANTLERBONE, ArmorType.LEGGINGS, null, Rarity.RARE);
    public static final RegistryObject<Item> ANTLERBONE_HOOVES = armor("antlerbone_hooves",
            ArmorSet.ANTLERBONE, ArmorType.BOOTS, null, Rarity.RARE);

    public static final RegistryObject<Item> STATIC_HELM = armor("static_helm",
            ArmorSet.STATIC_MAIL, ArmorType.HELMET, HollowArmorItem.Helmet.TELEVISION, Rarity.RARE);
    public static final RegistryObject<Item> STATIC_CHESTPLATE = armor("static_chestplate",
            ArmorSet.STATIC_MAIL, ArmorType.CHESTPLATE, null, Rarity.RARE);
    public static final RegistryObject<Item> STATIC_LEGGINGS = armor("static_leggings",
            ArmorSet.STATIC_MAIL, ArmorType.LEGGINGS, null, Rarity.RARE);
    public static final RegistryObject<Item> STATIC_BOOTS = armor("static_boots",
            ArmorSet.STATIC_MAIL, ArmorType.BOOTS, null, Rarity.RARE);

    public static final RegistryObject<Item> SAINTS_CROWN = armor("saints_crown",
            ArmorSet.SAINTS, ArmorType.HELMET, HollowArmorItem.Helmet.SAINTS_CROWN, Rarity.EPIC);
    public static final RegistryObject<Item> SAINTS_VESTMENT = armor("saints_vestment",
            ArmorSet.SAINTS, ArmorType.CHESTPLATE, null, Rarity.EPIC);
    public static final RegistryObject<Item> SAINTS_ROBES = armor("saints_robes",
            ArmorSet.SAINTS, ArmorType.LEGGINGS, null, Rarity.EPIC);
    public static final RegistryObject<Item> SAINTS_BOOTS = armor("saints_boots",
            ArmorSet.SAINTS, ArmorType.BOOTS, null, Rarity.EPIC);

    public static final RegistryObject<Item> HOGS_HEAD_MASK = armor("hogs_head_mask",
            ArmorSet.BUTCHERS_GARB, ArmorType.HELMET, HollowArmorItem.Helmet.HOGS_HEAD, Rarity.EPIC);
    public static final RegistryObject<Item> BUTCHERS_APRON = armor("butchers_apron",
            ArmorSet.BUTCHERS_GARB, ArmorType.CHESTPLATE, null, Rarity.EPIC);
    public static final RegistryObject<Item> BUTCHERS_WADERS = armor("butchers_waders",
            ArmorSet.BUTCHERS_GARB, ArmorType.LEGGINGS, null, Rarity.EPIC);
    public static final RegistryObject<Item> BUTCHERS_BOOTS = armor("butchers_boots",
            ArmorSet.BUTCHERS_GARB, ArmorType.BOOTS, null, Rarity.EPIC);

    public static final RegistryObject<Item> MOTHWING_HOOD = armor("mothwing_hood",
            ArmorSet.MOTHWING, ArmorType.HELMET, HollowArmorItem.Helmet.MOTH_HOOD, Rarity.EPIC);
    public static final RegistryObject<Item> MOTHWING_MANTLE = armor("mothwing_mantle",
            ArmorSet.MOTHWING, ArmorType.CHESTPLATE, null, Rarity.EPIC);
    public static final RegistryObject<Item> MOTHWING_LEGGINGS = armor("mothwing_leggings",
            ArmorSet.MOTHWING, ArmorType.LEGGINGS, null, Rarity.EPIC);
    public static final RegistryObject<Item> MOTHWING_BOOTS = armor("mothwing_boots",
            ArmorSet.MOTHWING, ArmorType.BOOTS, null, Rarity.EPIC);

    public static final RegistryObject<Item> BRAXTON_HOOD = armor("braxton_hood",
            ArmorSet.BRAXTON_SHELL, ArmorType.HELMET, HollowArmorItem.Helmet.SPADE_HOOD, Rarity.EPIC);
    public static final RegistryObject<Item> BRAXTON_CARAPACE = armor("braxton_carapace",
            ArmorSet.BRAXTON_SHELL, ArmorType.CHESTPLATE, null, Rarity.EPIC);
    public static final RegistryObject<Item> BRAXTON_SKIRT = armor("braxton_skirt",
            ArmorSet.BRAXTON_SHELL, ArmorType.LEGGINGS, null, Rarity.EPIC);
    public static final RegistryObject<Item> BRAXTON_SABATONS = armor("braxton_sabatons",
            ArmorSet.BRAXTON_SHELL, ArmorType.BOOTS, null, Rarity.EPIC);

    public static final RegistryObject<Item> GARDENERS_HAT = armor("gardeners_hat",
            ArmorSet.GARDENERS_WEEDS, ArmorType.HELMET, HollowArmorItem.Helmet.STRAW_HAT, Rarity.RARE);
    public static final RegistryObject<Item> GARDENERS_COAT = armor("gardeners_coat",
            ArmorSet.GARDENERS_WEEDS, ArmorType.CHESTPLATE, null, Rarity.RARE);
    public static final RegistryObject<Item> GARDENERS_BREECHES = armor("gardeners_breeches",
            ArmorSet.GARDENERS_WEEDS, ArmorType.LEGGINGS, null, Rarity.RARE);
    public static final RegistryObject<Item> GARDENERS_BOOTS = armor("gardeners_boots",
            ArmorSet.GARDENERS_WEEDS, ArmorType.BOOTS, null, Rarity.RARE);

    public static final RegistryObject<Item> HAZMAT_HOOD = armor("hazmat_hood",
            ArmorSet.HAZMAT, ArmorType.HELMET, HollowArmorItem.Helmet.RESPIRATOR, Rarity.RARE);
    public static final RegistryObject<Item> HAZMAT_SUIT = armor("hazmat_suit",
            ArmorSet.HAZMAT, ArmorType.CHESTPLATE, null, Rarity.RARE);
    public static final RegistryObject<Item> HAZMAT_TROUSERS = armor("hazmat_trousers",
            ArmorSet.HAZMAT, ArmorType.LEGGINGS, null, Rarity.RARE);
    public static final RegistryObject<Item> HAZMAT_BOOTS = armor("hazmat_boots",
            ArmorSet.HAZMAT, ArmorType.BOOTS, null, Rarity.RARE);

    /**
     * Registers one sound event per name in TapeVoices.SOUNDS. The LinkedHashMap keeps the map's
     * iteration order identical to that source order.
     */
    private static Map<String, RegistryObject<SoundEvent>> tapeLines() {
        Map<String, RegistryObject<SoundEvent>> m = new LinkedHashMap<>();
        // A repeated name would call sound() twice. The map would then keep only the later
        // RegistryObject, while both register calls would still be made.
        for (String name : TapeVoices.SOUNDS) m.put(name, sound(name));
        // The returned map is a read-only view, so callers cannot add or remove tape lines after
        // registration.
        return Collections.unmodifiableMap(m);
    }

    /**
     * A variable-range event's audible distance scales with the volume it is played at. Its id
     * comes from ZensaLio.id(name), so it must match the name given to SOUNDS.register.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ZensaLio.id(name)));
    }

    // ── Block factories ───────────────────────────────────────────────────────
    private static BlockBehaviour.Properties stoneProps(String name, float hardness, SoundType sound) {
        // The block's properties take their id from BLOCKS.key(name), so the name passed here must
        // equal the name the block is registered under. Otherwise the id and the registry key
        // disagree. Hardness varies per block, but blast resistance is fixed at 6.0. With
        // requiresCorrectToolForDrops, breaking the block without the right tool yields no drops.
        return BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
                .mapColor(MapColor.COLOR_GRAY).strength(hardness, 6.0F)
                .requiresCorrectToolForDrops().sound(sound);
    }

    /**
     * Registers a plain Block with stone properties. The same name is used both as the register
     * name and for the properties id, so the two cannot drift apart.
     */
    private static RegistryObject<Block> stone(String name, float hardness, SoundType sound) {
        return BLOCKS.register(name, () -> new Block(stoneProps(name, hardness, sound)));
    }

    /**
     * Every wood block shares hardness 1.5 and blast resistance 2.0, whatever its name.
     */
    private static BlockBehaviour.Properties woodProps(String name) {
        return BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
                .mapColor(MapColor.COLOR_BROWN).strength(1.5F, 2.0F).sound(SoundType.WOOD);
    }

    /**
     * The single-argument strength(100.0F) sets hardness and blast resistance both to 100. Because
     * of noCollision and replaceable, entities pass through the block and placing another block
     * can overwrite it. POPPED makes pistons destroy it rather than move it, and noLootTable means
     * breaking it never drops anything.
     */
    private static BlockBehaviour.Properties liquidProps(String name) {
        return BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
                .mapColor(MapColor.COLOR_RED).replaceable().noCollision()
                .strength(100.0F).pushReaction(PushReaction.POPPED).noLootTable()
                .liquid().sound(SoundType.EMPTY);
    }

    private static BlockBehaviour.Properties fleshProps(String name, MapColor color, float strength,
                                                        SoundType sound, int light) {
        // The light level is the same constant for every block state, so light should stay within
        // 0 to 15. randomTicks enables the block's random-tick callback.
        return BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
                .mapColor(color).strength(strength).sound(sound)
                .randomTicks().lightLevel(s -> light);
    }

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
}
