// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A player: profile, inventory (the main hand is its selected slot), abilities, item cooldowns and messages. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private float exhaustion;
    private int sleepCounter;

    public Player(Level level, GameProfile profile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.id());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isCreative() { return abilities.instabuild; }
    public float getLuck() { return (float) getAttributeValue(Attributes.LUCK); }
    public void onUpdateAbilities() {}
    public void awardStat(Stat<?> stat) {}
    public void causeFoodExhaustion(float amount) { if (!abilities.invulnerable) exhaustion += amount; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    // --- messages: a plain player keeps none ---
    public void displayClientMessage(Component message, boolean overlay) {}
    public void sendOverlayMessage(Component message) { displayClientMessage(message, true); }
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    // --- hands: the main hand is the inventory's selected slot ---
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND && inventory != null ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND && inventory != null) inventory.setSelectedItem(stack == null ? ItemStack.EMPTY : stack);
        else super.setItemSlot(slot, stack);
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly, false); }
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel sl)) return null;
        ItemEntity e = new ItemEntity(sl, getX(), getEyeY() - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        Vec3 look = getLookAngle().scale(0.3);
        e.setDeltaMovement(throwRandomly ? new Vec3(random.nextFloat() * 0.5 - 0.25, 0.2, random.nextFloat() * 0.5 - 0.25) : look.add(0, 0.1, 0));
        sl.addFreshEntity(e);
        return e;
    }
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) { return drop(stack, throwRandomly, false); }

    // --- attack strength ---
    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }
    public float getAttackStrengthScale(float partialTick) { return Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0f, 1.0f); }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /** A hit on an entity, as the game's handling of a player's attack does it: Fabric's attack callback, then the blow. */
    public void attack(Entity target) {
        if (AttackEntityCallback.EVENT.invoker().interact(this, level(), InteractionHand.MAIN_HAND, target, null) != InteractionResult.PASS) return;
        if (!(level() instanceof ServerLevel server)) return;
        // Unlike Minecraft's Player.attack, there are no critical hits, sweeps, knockback or
        // enchantment bonuses: damage is the attack attribute scaled by charge alone, so a charge
        // of 0.5 gives 0.2 + 0.8 × 0.25 = 0.4 of it.
        float charge = getAttackStrengthScale(0.5f);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2f + 0.8f * charge * charge);
        ItemStack weapon = getMainHandItem();
        resetAttackStrengthTicker();
        if (target.hurtServer(server, damageSources().playerAttack(this), damage) && target instanceof LivingEntity living) {
            weapon.hurtEnemy(living, this);
        }
    }

    /** The player's own damage step (the game's does not go through LivingEntity's): armour, resistance, absorption, then health. */
    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float left = Math.max(amount - getAbsorptionAmount(), 0.0f);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - left));
        if (left == 0.0f) return;
        causeFoodExhaustion(source.getFoodExhaustion());
        getCombatTracker().recordDamage(source, left);
        setHealth(getHealth() - left);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Here the invulnerable ability yields only to these two kill types, and the game rules by
        // which Minecraft spares players drowning, fall, fire and freeze damage are not checked.
        return super.isInvulnerableTo(level, source) || abilities.invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)
                && !source.is(net.minecraft.world.damagesource.DamageTypes.OUT_OF_WORLD);
    }

    @Override
    public void tick() {
        super.tick();
        // A sleeper is never woken here, and the counter drops to 0 at once when he is up;
        // Minecraft wakes him when day comes and resets the counter only some ticks after waking.
        sleepCounter = isSleeping() ? Math.min(sleepCounter + 1, 100) : 0;
        inventory.tick();
        cooldowns.tick();
    }

    @Override public boolean isPushable() { return !abilities.flying && super.isPushable(); }
    /**
     * Empty here, so a dead player drops nothing; Minecraft's drops the inventory unless the
     * keepInventory rule is on.
     */
    @Override protected void dropEquipment(ServerLevel level) {}
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public int getSleepTimer() { return sleepCounter; }

    /** Why a player can't lie down in a bed, with what he is told. */
    public enum BedSleepingProblem {
        NOT_POSSIBLE_NOW("block.minecraft.bed.no_sleep"), TOO_FAR_AWAY("block.minecraft.bed.too_far_away"), OTHER_PROBLEM(null);

        private final String message;

        BedSleepingProblem(String message) { this.message = message; }

        public Component getMessage() { return message == null ? null : Component.translatable(message); }
    }

    /** Lies down in the bed at the head half's position: only at night, close to the bed, awake and alive; null when he does. */
    public BedSleepingProblem startSleepInBed(BlockPos pos) {
        if (isSleeping() || !isAlive()) return BedSleepingProblem.OTHER_PROBLEM;
        if (!new AABB(pos).inflate(3.0, 2.0, 3.0).contains(position())) return BedSleepingProblem.TOO_FAR_AWAY;
        if (!level().isDarkOutside()) return BedSleepingProblem.NOT_POSSIBLE_NOW;
        startSleeping(pos);
        sleepCounter = 0;
        return null;
    }
}
