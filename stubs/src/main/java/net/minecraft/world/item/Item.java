// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

/** An item kind: its properties and components, and the hooks the host calls when a player uses it. */
public class Item {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    /** The ids of a weapon's own damage and speed, so that one held weapon's replace another's. */
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage"), BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    final Map<DataComponentType<?>, Object> components;
    private final ResourceKey<Item> id;
    private final int maxStackSize, maxDamage;
    private final @Nullable Item usingConvertsTo;

    public Item(Properties properties) {
        this.id = properties.id;
        this.components = Map.copyOf(properties.components);
        this.maxDamage = properties.maxDamage;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.usingConvertsTo = properties.usingConvertsTo;
    }

    /**
     * An item built without an id gets item.unknown in this stub, while vanilla's Item constructor
     * throws when the properties carry no id.
     */
    public String getDescriptionId() { return id == null ? "item.unknown" : "item." + id.identifier().getNamespace() + "." + id.identifier().getPath(); }
    public Component getName() { return Component.translatable(getDescriptionId()); }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Any consumable starts being used here even when the player could not eat it, unlike
        // vanilla, which first checks whether the food can be eaten.
        if (stack.has(DataComponents.CONSUMABLE)) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            ItemStack worn = player.getItemBySlot(equippable.slot());
            player.setItemSlot(equippable.slot(), stack.copy());
            player.setItemInHand(hand, worn.copy());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    /** Called when the use time runs out: a consumable applies its effects and is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) return stack;
        return consumable.onConsume(level, entity, stack, usingConvertsTo);
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { return false; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable == null ? 0 : consumable.consumeTicks();
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable == null ? ItemUseAnimation.NONE : consumable.animation();
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {}

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {}

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        Weapon weapon = stack.get(DataComponents.WEAPON);
        if (weapon != null && weapon.itemDamagePerAttack() > 0) stack.hurtAndBreak(weapon.itemDamagePerAttack(), attacker, EquipmentSlot.MAINHAND);
    }

    /**
     * Enchantments give no glint here, only the glint override set to true does; vanilla's default
     * returns whether the stack is enchanted.
     */
    public boolean isFoil(ItemStack stack) { return stack.has(DataComponents.ENCHANTMENT_GLINT_OVERRIDE) && Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)); }

    public boolean canFitInsideContainerItems() { return true; }

    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) { return false; }

    @Override
    public String toString() { Object key = BuiltInRegistries.ITEM.getKey(this); return key == null ? getClass().getSimpleName() : key.toString(); }

    /** The settings an item is built from. */
    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>();
        ResourceKey<Item> id;
        int maxStackSize = 64, maxDamage;
        Item usingConvertsTo;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int max) { this.maxStackSize = max; return this; }
        public Properties durability(int max) { this.maxDamage = max; this.maxStackSize = 1; return this; }
        /**
         * Rarity, fire resistance and the crafting remainder are ignored in this stub, while
         * vanilla stores them on the item.
         */
        public Properties rarity(Rarity rarity) { return this; }
        public Properties fireResistant() { return this; }
        public Properties craftRemainder(Item item) { return this; }
        public Properties usingConvertsTo(Item item) { this.usingConvertsTo = item; return this; }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) components.remove(type); else components.put(type, value);
            return this;
        }

        public Properties food(FoodProperties food) { return food(food, Consumable.builder().build()); }
        public Properties food(FoodProperties food, Consumable consumable) { return component(DataComponents.FOOD, food).component(DataComponents.CONSUMABLE, consumable); }

        /** A sword: its damage (with the material's bonus) and speed count in the main hand, added to the holder's base. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            // The material's repair items and enchantability are dropped and the tool gets no
            // mining rules here, unlike vanilla's sword properties, which keep them.
            return component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build())
                    .durability(material.durability()).component(DataComponents.WEAPON, new Weapon(1, 0.0F))
                    .component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(java.util.List.of(), 1.0F, 2, true));
        }

        /** A piece of armour: the material's defense for its type, toughness and knockback resistance count in its slot. */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            Identifier id = Identifier.withDefaultNamespace("armor." + type.name().toLowerCase(java.util.Locale.ROOT));
            EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(type.getSlot());
            return component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(id, material.defense().get(type), AttributeModifier.Operation.ADD_VALUE), slot)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, material.toughness(), AttributeModifier.Operation.ADD_VALUE), slot)
                    .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, material.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), slot).build())
                    .durability(type.getDurability(material.durability())).component(DataComponents.EQUIPPABLE,
                    Equippable.builder(type.getSlot()).setEquipSound(material.equipSound()).setAsset(material.assetId()).build());
        }

        public Properties spawnEgg(EntityType<?> type) { this.spawnType = type; return this; }
        EntityType<?> spawnType;
    }
}
