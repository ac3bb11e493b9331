package net.zensalio;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.zensalio.item.ArmorSet;
import net.zensalio.item.HollowArmorItem;
import net.zensalio.item.HollowWeaponItem;
import net.zensalio.item.OrbitalPartItem;
import net.zensalio.item.RayGunItem;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

/**
 * Central registry for Static Hollow content.
 */
public final class ModRegistry {

    /**
     * Every item in this class registers through ITEMS, under the zensalio namespace.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "zensalio");

    /** Equip sounds for the armor sets. */
    public static final RegistryObject<SoundEvent> EQUIP_STITCHSKIN = sound("item.armor.equip_stitchskin");
    public static final RegistryObject<SoundEvent> EQUIP_ANTLERBONE = sound("item.armor.equip_antlerbone");
    public static final RegistryObject<SoundEvent> EQUIP_STATIC = sound("item.armor.equip_static_mail");
    public static final RegistryObject<SoundEvent> EQUIP_SAINTS = sound("item.armor.equip_saints");
    public static final RegistryObject<SoundEvent> EQUIP_BUTCHERS_GARB = sound("item.armor.equip_butchers_garb");
    public static final RegistryObject<SoundEvent> EQUIP_MOTHWING = sound("item.armor.equip_mothwing");
    public static final RegistryObject<SoundEvent> EQUIP_BRAXTON_SHELL = sound("item.armor.equip_braxton_shell");
    public static final RegistryObject<SoundEvent> EQUIP_GARDENERS_WEEDS = sound("item.armor.equip_gardeners_weeds");
    public static final RegistryObject<SoundEvent> EQUIP_HAZMAT = sound("item.armor.equip_hazmat");

    private static ResourceKey<EquipmentAsset> asset(String id) {
        return ResourceKey.create(EquipmentAssets.ROOT_ID, ZensaLio.id(id));
    }

    /**
     * Arguments run boots, legs, chest, helmet, the reverse of head-to-toe order. For example,
     * defense(3, 6, 8, 3) gives helmet 3, chestplate 8, leggings 6, boots 3, and body 8.
     */
    private static Map<ArmorType, Integer> defense(int boots, int legs, int chest, int helmet) {
        Map<ArmorType, Integer> map = new EnumMap<>(ArmorType.class);
        map.put(ArmorType.BOOTS, boots);
        map.put(ArmorType.LEGGINGS, legs);
        map.put(ArmorType.CHESTPLATE, chest);
        map.put(ArmorType.HELMET, helmet);
        // Body slot shares the chestplate value.
        map.put(ArmorType.BODY, chest);
        return map;
    }

    /** Wrap a deferred equip-sound event as a Holder, falling back to the generic equip sound. */
    private static Holder<SoundEvent> equipSound(RegistryObject<SoundEvent> event) {
        // If the deferred sound has no holder yet when this runs, the piece quietly gets the
        // generic equip sound. Sounds must therefore be registered before the item suppliers are
        // resolved.
        return event.getHolder().map(h -> (Holder<SoundEvent>) h).orElse(SoundEvents.ARMOR_EQUIP_GENERIC);
    }

    /** Armor material per set: durability, defense spread, enchantability, equip sound, toughness, knockback resistance. */
    private static ArmorMaterial material(ArmorSet set) {
        // No default branch, so adding an ArmorSet constant will not compile until it gets a
        // material here.
        return switch (set) {
            case STITCHSKIN -> new ArmorMaterial(17, defense(2, 5, 6, 2), 15,
                    equipSound(EQUIP_STITCHSKIN), 0.5F, 0.0F, repairTag("stitched_sinew"), asset("stitchskin"));
            case ANTLERBONE -> new ArmorMaterial(26, defense(3, 5, 7, 3), 12,
                    equipSound(EQUIP_ANTLERBONE), 1.0F, 0.05F, repairTag("antler_shard"), asset("antlerbone"));
            case STATIC_MAIL -> new ArmorMaterial(33, defense(3, 6, 8, 3), 10,
                    equipSound(EQUIP_STATIC), 2.5F, 0.0F, repairTag("static_shard"), asset("static_mail"));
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
            case HAZMAT -> new ArmorMaterial(25, defense(1, 3, 4, 1), 9,
                    equipSound(EQUIP_HAZMAT), 0.0F, 0.0F, repairTag("hazmat"), asset("hazmat"));
        };
    }

    private static RegistryObject<Item> armor(String id, ArmorSet set, ArmorType slot,
                                              HollowArmorItem.Helmet helmet, Rarity rarity) {
        return ITEMS.register(id, () -> {
            // The material is built inside the supplier, once per piece, so the equip-sound lookup
            // happens at item registration rather than at class load.
            ArmorMaterial material = material(set);
            // The Properties id must match the id passed to register, because the item takes its
            // id from its properties.
            Item.Properties props = new Item.Properties().setId(ITEMS.key(id)).rarity(rarity)
                    .humanoidArmor(material, slot)
                    .component(DataComponents.LORE, lore("armor.zensalio." + set.id() + ".set",
                            "armor.zensalio." + set.id() + ".bonus"))
                    // Armor never takes durability damage.
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE);
            // Special helmets are equipped on the head with their own per-piece asset.
            if (helmet != null) {
                // This replaces the equippable set up by humanoidArmor. The asset key comes from
                // the item id, not the set id, so each special helmet needs its own equipment
                // asset under that id.
                props = props.component(DataComponents.EQUIPPABLE,
                        Equippable.builder(EquipmentSlot.HEAD)
                                .setEquipSound(material.equipSound())
                                .setAsset(asset(id)).build());
            }
            return new HollowArmorItem(props, set, helmet);
        });
    }

    /** Dark red title line followed by gray description lines; the line count per key
     *  comes from LORE_LINES and defaults to one. */
    private static ItemLore lore(String titleKey, String bodyKey) {
        List<Component> lines = new java.util.ArrayList<>();
        // Lore text shows italic unless told otherwise, so the title switches italics off while
        // the body lines keep them.
        lines.add(Component.translatable(titleKey).withStyle(s -> s.withColor(ChatFormatting.DARK_RED).withItalic(false)));
        // Keys missing from LORE_LINES get one body line. Body keys are numbered from 1, so a
        // count of 3 adds bodyKey.1, bodyKey.2 and bodyKey.3, and a count of 0 or less adds none.
        int count = LORE_LINES.getOrDefault(bodyKey, 1);
        for (int i = 1; i <= count; i++) {
            lines.add(Component.translatable(bodyKey + "." + i).withStyle(s -> s.withColor(ChatFormatting.GRAY).withItalic(true)));
        }
        return new ItemLore(lines);
    }

    private static TagKey<Item> repairTag(String material) {
        // The tag lives under ZensaLio.id, so repairTag("hazmat") names the item tag
        // repairs_with_hazmat there. Each set's tag must exist as an item tag for repairs to match
        // anything.
        return TagKey.create(Registries.ITEM, ZensaLio.id("repairs_with_" + material));
    }

    /**
     * Orbital parts never stack and survive fire. part is handed through unchanged to
     * OrbitalPartItem.
     */
    private static RegistryObject<Item> orbitalPart(String id, int part) {
        return ITEMS.register(id, () -> new OrbitalPartItem(new Item.Properties().setId(ITEMS.key(id))
                .rarity(Rarity.EPIC).stacksTo(1).fireResistant()
                .component(DataComponents.LORE, lore("item.zensalio." + id + ".power",
                        "item.zensalio." + id + ".desc")), part));
    }

    /**
     * omni is handed through unchanged to RayGunItem. Like orbital parts, ray guns are
     * single-stack and fire resistant.
     */
    private static RegistryObject<Item> rayGun(String id, boolean omni) {
        return ITEMS.register(id, () -> new RayGunItem(new Item.Properties().setId(ITEMS.key(id)).rarity(Rarity.EPIC)
                .stacksTo(1).fireResistant()
                .component(DataComponents.LORE, lore("item.zensalio." + id + ".power",
                        "item.zensalio." + id + ".desc")), omni));
    }

    private static RegistryObject<Item> simple(String id, Rarity rarity, int stack) {
        return ITEMS.register(id, () -> new Item(new Item.Properties().setId(ITEMS.key(id))
                .rarity(rarity).stacksTo(stack)));
    }

    private static RegistryObject<Item> blockItem(String id, RegistryObject<Block> block, Rarity rarity) {
        // block.get() runs only when the item supplier is resolved, so the block must already be
        // registered by then.
        return ITEMS.register(id, () -> new BlockItem(block.get(),
                new Item.Properties().setId(ITEMS.key(id)).rarity(rarity)));
    }

    /**
     * Player heads placed as blocks stack to 16 and are always epic.
     */
    private static RegistryObject<Item> headItem(String id, RegistryObject<Block> block) {
        return ITEMS.register(id, () -> new BlockItem(block.get(),
                new Item.Properties().setId(ITEMS.key(id)).rarity(Rarity.EPIC).stacksTo(16)));
    }

    private static RegistryObject<Item> weapon(String id, ToolMaterial mat, float attackDamage, float attackSpeed,
                                               Rarity rarity, HollowWeaponItem.Kind kind) {
        // The identity operator leaves the properties exactly as the full overload builds them.
        return weapon(id, mat, attackDamage, attackSpeed, rarity, kind, UnaryOperator.identity());
    }

    /** A Static Hollow weapon with lore; the extra operator adjusts the item properties further. */
    private static RegistryObject<Item> weapon(String id, ToolMaterial mat, float attackDamage, float attackSpeed,
                                               Rarity rarity, HollowWeaponItem.Kind kind,
                                               UnaryOperator<Item.Properties> extra) {
        // extra is applied after every builder call above, so it can override rarity, the tool,
        // unbreakability or lore. The TOOL component given after sword() replaces the one sword()
        // sets.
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
        // The item id is the mob name with _spawn_egg appended, so egg("x", ...) registers
        // x_spawn_egg. The entity type is read inside the supplier and must be registered first.
        String id = mob + "_spawn_egg";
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
        return false;
    }

    private static boolean crystalPropsNeverOccludes(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        // Boolean.FALSE unboxes to the primitive false, so this behaves the same as the predicates
        // that return the literal.
        return Boolean.FALSE;
    }

    private static boolean crystalPropsNeverSpawns(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        return false;
    }

    private static boolean seeNeverOccludes(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        return Boolean.FALSE;
    }

    private static boolean seeNeverSpawns(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        return false;
    }

    private static boolean staticNeverOccludesOne(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        return Boolean.FALSE;
    }

    private static boolean staticNeverSpawnsTwo(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        return false;
    }

    private static boolean staticNeverOccludesTwo(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        return Boolean.FALSE;
    }

    private static boolean staticNeverSpawnsThree(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        return false;
    }

    private static boolean staticNeverOccludesThree(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            AABB aABB
    ) {
        return Boolean.FALSE;
    }

    private static boolean staticNeverSpawnsFour(
            BlockState blockState,
            BlockGetter blockGetter,
            BlockPos blockPos,
            EntityType<?> entityType
    ) {
        return false;
    }

}
