// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, registered under their vanilla ids; then a block item for every other vanilla block. */
public final class Items {
    public static final Item AIR = register("air", p -> new BlockItem(Blocks.AIR, p));
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item BEEF = food("beef", 3, 1.8F);
    public static final Item BEETROOT_SEEDS = item("beetroot_seeds");
    public static final Item BLUE_ICE = block("blue_ice");
    public static final Item BONE = item("bone");
    public static final Item BONE_MEAL = register("bone_meal", BoneMealItem::new);
    /**
     * The bow, shears, flint and steel, trident, buckets and similar items are plain items in this
     * stub, so using them does nothing; vanilla gives them their own item classes.
     */
    public static final Item BOW = register("bow", p -> new Item(p.durability(384)));
    public static final Item BOWL = item("bowl");
    public static final Item BREAD = food("bread", 5, 6.0F);
    public static final Item BUCKET = register("bucket", p -> new Item(p.stacksTo(16)));
    public static final Item CANDLE = block("candle");
    public static final Item COMPASS = item("compass");
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 12.8F);
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item ECHO_SHARD = item("echo_shard");
    /**
     * Golden apples here use a default consumable with no potion effects, unlike vanilla, where
     * eating them grants effects.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", p -> new Item(p.rarity(Rarity.EPIC).food(new FoodProperties(4, 9.6F, true))));
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item FIRE_CHARGE = item("fire_charge");
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", p -> new Item(p.durability(64)));
    public static final Item FLOWER_POT = block("flower_pot");
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item GOLDEN_APPLE = register("golden_apple", p -> new Item(p.rarity(Rarity.RARE).food(new FoodProperties(4, 9.6F, true))));
    public static final Item IRON_CHAIN = block("iron_chain");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item IRON_NUGGET = item("iron_nugget");
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new Item(p.stacksTo(1).craftRemainder(BUCKET)));
    public static final Item MELON_SEEDS = item("melon_seeds");
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", p -> new Item(p.fireResistant()));
    public static final Item OAK_BOAT = register("oak_boat", p -> new Item(p.stacksTo(1)));
    public static final Item PITCHER_POD = item("pitcher_pod");
    public static final Item POPPY = block("poppy");
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals");
    public static final Item PUMPKIN_SEEDS = item("pumpkin_seeds");
    public static final Item REDSTONE = item("redstone");
    public static final Item SHEARS = register("shears", p -> new Item(p.durability(238)));
    public static final Item SKELETON_SKULL = register("skeleton_skull", p -> new BlockItem(blockOf("skeleton_skull"), p.rarity(Rarity.UNCOMMON)));
    public static final Item TORCH = block("torch");
    public static final Item TORCHFLOWER_SEEDS = item("torchflower_seeds");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", p -> new Item(p.stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item TRIDENT = register("trident", p -> new Item(p.durability(250).rarity(Rarity.RARE)));
    public static final Item WHEAT_SEEDS = item("wheat_seeds");
    public static final Item WRITTEN_BOOK = register("written_book", p -> new Item(p.stacksTo(16)));

    static {
        // Every vanilla block still without an item gets a plain block item with default
        // properties, including blocks that have no item in vanilla, such as fire.
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if ("minecraft".equals(id.getNamespace()) && !BuiltInRegistries.ITEM.containsKey(id) && !Item.BY_BLOCK.containsKey(block)) {
                register(id.getPath(), p -> new BlockItem(block, p));
            }
        }
    }

    private Items() {}

    private static Block blockOf(String id) { return BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(id)); }
    private static Item item(String id) { return register(id, Item::new); }
    private static Item block(String id) { return register(id, p -> new BlockItem(blockOf(id), p)); }
    private static Item food(String id, int nutrition, float saturation) { return register(id, p -> new Item(p.food(new FoodProperties(nutrition, saturation, false)))); }

    private static Item register(String id, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(new Item.Properties().setId(key)));
    }
}
