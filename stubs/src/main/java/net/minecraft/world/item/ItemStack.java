// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** A count of one item kind with its own components (copied from the item's, then changed per stack). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    /** Encodes a stack as a map of its id, count and damage. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::encode, ItemStack::decode);
    private final @Nullable Item item;
    private final Map<DataComponentType<?>, Object> components;
    /**
     * Damage is a field in this stub, not the damage component as in vanilla, so get or has on
     * that component never sees it, and equality checks compare it apart from the components.
     */
    private int count, damage;

    private ItemStack(Void empty) { item = null; components = new HashMap<>(); }

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(item.components);
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    /** Shrinks the stack unless the player is in creative mode. */
    public void consume(int n, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player p && p.isCreative())) shrink(n);
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, n);
        out.components.clear();
        out.components.putAll(components);
        out.damage = damage;
        return out;
    }

    // --- components ---
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v == null ? fallback : v; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** Hands each attribute modifier the item gives in that slot to the action. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) { getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, action); }

    // --- damage ---
    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE); }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(damage, getMaxDamage())); }

    /** Wears the stack by the amount; it breaks (shrinks by one) when the damage reaches its maximum. */
    public void hurtAndBreak(int amount, @Nullable LivingEntity entity, @Nullable EquipmentSlot slot) {
        // Enchantments never lessen the wear here, and a break fires no sound, stat or callback,
        // unlike vanilla.
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player p && p.isCreative()) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        hurtAndBreak(amount, entity, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    // --- names ---
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName();
    }

    // --- the host's calls into the item when a player or mob uses it ---
    /** A player's use of the stack in the air; refused while the item is on the player's cooldown. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return player.getCooldowns().isOnCooldown(this) ? InteractionResult.PASS : getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) { return getItem().interactLivingEntity(this, player, target, hand); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }
    public void onUseTick(Level level, LivingEntity entity, int remaining) { getItem().onUseTick(level, entity, this, remaining); }
    public boolean releaseUsing(Level level, LivingEntity entity, int remaining) { return getItem().releaseUsing(this, level, entity, remaining); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public void inventoryTick(ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) { if (!isEmpty()) getItem().inventoryTick(this, level, owner, slot); }
    /**
     * Both hooks run in one call here, whereas vanilla's stack offers hurtEnemy and postHurtEnemy
     * as separate calls.
     */
    public void hurtEnemy(LivingEntity target, LivingEntity attacker) { getItem().hurtEnemy(this, target, attacker); getItem().postHurtEnemy(this, target, attacker); }

    // --- comparison ---
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components) && a.damage == b.damage);
    }
    public static boolean matches(ItemStack a, ItemStack b) { return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    /**
     * Only the id, count and damage are written, so any other component is lost on a round trip;
     * vanilla's codec also saves the stack's component changes.
     */
    private static Object encode(ItemStack stack) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        map.put("count", stack.getCount());
        if (stack.damage > 0) map.put("damage", stack.damage);
        return map;
    }

    private static ItemStack decode(Object data) {
        if (!(data instanceof Map<?, ?> map) || !(map.get("id") instanceof String id)) return EMPTY;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, map.get("count") instanceof Number n ? n.intValue() : 1);
        if (map.get("damage") instanceof Number d) stack.damage = d.intValue();
        return stack;
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
