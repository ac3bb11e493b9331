// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.effect.EffectEventContext;
import net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A living entity: health from its attributes, effects, damage and death, equipment and held items. */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeMap attributes;
    private final CombatTracker combatTracker = new CombatTracker(this);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class), lastEquipmentItems = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public int hurtTime, hurtDuration, deathTime, swingTime, attackStrengthTicker;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, attackAnim, oAttackAnim;
    public boolean swinging;
    public InteractionHand swingingArm;
    public float xxa, yya, zza;
    protected boolean jumping;
    protected boolean dead;
    protected int noActionTime;
    protected float lastHurt;
    protected ItemStack useItem;
    protected int useItemRemaining;
    private float absorptionAmount;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private LivingEntity lastHurtMob;
    private DamageSource lastDamageSource;
    private long lastDamageStamp;
    private BlockPos sleepingPos;
    private float speed;
    private SwingDescription currentSwing;
    private boolean effectsDirty;

    /** A swing of a hand, made anew each time the entity swings. */
    public record SwingDescription(InteractionHand hand, int startTick) {}

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
        this.useItem = ItemStack.EMPTY;
        for (EquipmentSlot s : EquipmentSlot.values()) equipment.put(s, ItemStack.EMPTY);
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.JUMP_STRENGTH);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 1.0f); }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setAbsorptionAmount(input.getFloatOr("AbsorptionAmount", 0.0f));
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        hurtTime = input.getIntOr("HurtTime", 0);
        deathTime = input.getIntOr("DeathTime", 0);
    }
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        output.putInt("HurtTime", hurtTime);
        output.putInt("DeathTime", deathTime);
        output.putFloat("AbsorptionAmount", getAbsorptionAmount());
    }

    // --- attributes ---
    public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.getInstance(a); }
    public double getAttributeValue(Holder<Attribute> a) { return attributes.getValue(a); }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    @Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    @Override protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }
    public boolean isBaby() { return false; }

    // --- health ---
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0f, getMaxHealth())); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { float h = getHealth(); if (h > 0.0f) setHealth(h + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0f; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0f; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { absorptionAmount = Mth.clamp(amount, 0.0f, Math.max(getMaxAbsorption(), amount)); }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }
    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }
    public CombatTracker getCombatTracker() { return combatTracker; }
    public DamageSource getLastDamageSource() { return level().getGameTime() - lastDamageStamp > 40L ? null : lastDamageSource; }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    /**
     * The memory time is ignored in this stub, whereas Minecraft keeps the player as the credited
     * attacker only for that many ticks.
     */
    public void setLastHurtByPlayer(Player player, int memoryTime) { lastHurtByPlayer = player; setLastHurtByMob(player); }
    public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; }

    // --- damage ---
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerableToBase(source); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isRemoved() || dead || isDeadOrDying()) return false;
        // Only these three types are stopped by fire resistance here; Minecraft tests the whole
        // fire damage tag, so other fire damage, such as from magma blocks, still hurts in this
        // stub.
        if (source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA)) {
            if (hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        noActionTime = 0;
        if (amount < 0.0f) amount = 0.0f;
        boolean full = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity by = source.getEntity();
        if (by instanceof LivingEntity l) {
            if (!(by instanceof Player)) setLastHurtByMob(l);
            else setLastHurtByPlayer((Player) by, 100);
        }
        if (full) {
            level.broadcastDamageEvent(this, source);
            if (by != null && !source.is(DamageTypes.EXPLOSION)) {
                double dx = by.getX() - getX(), dz = by.getZ() - getZ();
                knockback(0.4, dx, dz);
            }
        }
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (full && death != null) playSound(death, getSoundVolume(), getVoicePitch());
            die(source);
        } else if (full) {
            playHurtSound(source);
        }
        lastDamageSource = source;
        lastDamageStamp = level.getGameTime();
        return amount > 0.0f;
    }

    /** Lowers the health by the damage left after armour, resistance and absorption. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float left = Math.max(amount - getAbsorptionAmount(), 0.0f);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - left));
        if (left != 0.0f) {
            combatTracker.recordDamage(source, left);
            setHealth(getHealth() - left);
        }
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // Only these six types skip armour here; Minecraft uses a damage type tag that also covers
        // falls, drowning and more, so in this stub armour lowers such damage too.
        if (source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.OUT_OF_WORLD) || source.is(DamageTypes.MAGIC)
                || source.is(DamageTypes.INDIRECT_MAGIC) || source.is(DamageTypes.STARVE) || source.is(DamageTypes.WITHER)) return amount;
        return CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        // Unlike Minecraft, this stub applies no enchantment protection, and only these two types
        // skip resistance instead of the types named by a damage type tag.
        if (source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.OUT_OF_WORLD)) return amount;
        MobEffectInstance res = getEffect(MobEffects.RESISTANCE);
        if (res != null) amount = Math.max(amount * (25 - (res.getAmplifier() + 1) * 5) / 25.0f, 0.0f);
        return amount;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        needsSync = true;
        Vec3 v = getDeltaMovement();
        while (x * x + z * z < 1.0E-5) { x = (Math.random() - Math.random()) * 0.01; z = (Math.random() - Math.random()) * 0.01; }
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    @Override public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose).scale(getScale()); }
    public void knockback(double strength, double x, double z, DamageSource source, float damage) { knockback(strength, x, z); }
    public void knockback(double strength, double x, double z, DamageSource source, float damage, boolean ignoreResistance) {
        if (ignoreResistance) { Vec3 v = getDeltaMovement(); Vec3 p = new Vec3(x, 0, z).normalize().scale(strength); setDeltaMovement(v.x / 2 - p.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - p.z); needsSync = true; }
        else knockback(strength, x, z);
    }
    /** Falls beyond the safe distance hurt by one point a block. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = Mth.floor((fallDistance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * multiplier);
        if (damage <= 0 || !(level() instanceof ServerLevel sl)) return false;
        hurtServer(sl, source, damage);
        return true;
    }
    @Override protected void onBelowWorld() { if (level() instanceof ServerLevel sl) hurtServer(sl, damageSources().fellOutOfWorld(), 4.0f); }
    @Override public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    /** Death: the mob's own hooks, its loot, then Fabric's after-death event. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        Entity killer = source.getEntity();
        if (level() instanceof ServerLevel sl) {
            if (killer instanceof LivingEntity l) l.setLastHurtMob(this);
            dropAllDeathLoot(sl, source);
        }
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean byPlayer = lastHurtByPlayer != null || source.getEntity() instanceof Player;
        if (shouldDropLoot(level)) dropCustomDeathLoot(level, source, byPlayer);
        dropEquipment(level);
    }
    /**
     * The mob loot game rule is not checked in this stub, unlike Minecraft, where turning it off
     * stops these drops.
     */
    protected boolean shouldDropLoot(ServerLevel level) { return !isBaby(); }
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {}
    protected void dropEquipment(ServerLevel level) {}

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0f; }
    public float getVoicePitch() { return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2f + 1.5f : (random.nextFloat() - random.nextFloat()) * 0.2f + 1.0f; }
    protected void playHurtSound(DamageSource source) { SoundEvent s = getHurtSound(source); if (s != null) playSound(s, getSoundVolume(), getVoicePitch()); }

    // --- effects ---
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        if (!level().isClientSide() && !ServerMobEffectEvents.ALLOW_ADD.invoker().allowAdd(effect, this, new EffectEventContext(source))) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        if (old.update(effect)) { onEffectUpdated(old, true, source); return true; }
        return false;
    }
    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        effectsDirty = true;
        if (!level().isClientSide()) {
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            effect.onEffectStarted(this);
        }
    }
    protected void onEffectUpdated(MobEffectInstance effect, boolean doRefreshAttributes, Entity source) {
        effectsDirty = true;
        if (doRefreshAttributes && !level().isClientSide()) {
            effect.getEffect().value().removeAttributeModifiers(attributes);
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
        }
    }
    protected void onEffectsRemoved(Collection<MobEffectInstance> effects) {
        effectsDirty = true;
        if (!level().isClientSide()) for (MobEffectInstance e : effects) e.getEffect().value().removeAttributeModifiers(attributes);
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) { return activeEffects.remove(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance e = removeEffectNoUpdate(effect);
        if (e == null) return false;
        onEffectsRemoved(List.of(e));
        return true;
    }
    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        List<MobEffectInstance> all = new ArrayList<>(activeEffects.values());
        activeEffects.clear();
        onEffectsRemoved(all);
        return true;
    }
    /** Each tick every effect counts down and runs its tick hook; ended effects are removed. */
    protected void tickEffects() {
        if (!(level() instanceof ServerLevel sl)) return;
        List<MobEffectInstance> ended = new ArrayList<>();
        for (Holder<MobEffect> h : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance e = activeEffects.get(h);
            if (e == null) continue;
            if (!e.tickServer(sl, this, () -> onEffectUpdated(e, true, null))) { activeEffects.remove(h); ended.add(e); }
        }
        if (!ended.isEmpty()) onEffectsRemoved(ended);
    }
    @Override public void remove(RemovalReason reason) {
        super.remove(reason);
        if (level() instanceof ServerLevel sl) for (MobEffectInstance e : List.copyOf(activeEffects.values())) e.getEffect().value().onMobRemoved(sl, this, e.getAmplifier(), reason);
    }

    // --- equipment and hands ---
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /** A slot whose stack changed since the last look drops the old stack's attribute modifiers and takes the new one's. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipmentItems.getOrDefault(slot, ItemStack.EMPTY), now = getItemBySlot(slot);
            if (ItemStack.matches(old, now)) continue;
            old.forEachModifier(slot, (a, m) -> { AttributeInstance i = getAttribute(a); if (i != null) i.removeModifier(m.id()); });
            now.forEachModifier(slot, (a, m) -> { AttributeInstance i = getAttribute(a); if (i != null) i.addOrUpdateTransientModifier(m); });
            lastEquipmentItems.put(slot, now.copy());
        }
    }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public ItemStack getItemHeldByArm(HumanoidArm arm) { return getMainArm() == arm ? getMainHandItem() : getOffhandItem(); }
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) {
        // The updateSelf argument is ignored and no animation is sent to clients in this stub;
        // Minecraft also restarts a swing that is past half its duration.
        if (!swinging || swingTime < 0) { swingTime = -1; swinging = true; swingingArm = hand; currentSwing = new SwingDescription(hand, tickCount); }
    }
    public SwingDescription getCurrentSwing() { return currentSwing; }
    public float getAttackAnim(float partialTick) { float d = attackAnim - oAttackAnim; if (d < 0) d++; return oAttackAnim + d * partialTick; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public InteractionHand getUsedItemHand() { return getOffhandItem() == useItem && !useItem.isEmpty() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND; }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    // --- sleeping ---
    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public void setSleepingPos(BlockPos pos) { sleepingPos = pos; }
    public void clearSleepingPos() { sleepingPos = null; }
    public boolean isSleeping() { return sleepingPos != null; }
    /** Lies down on the bed there, which is then occupied. */
    public void startSleeping(BlockPos pos) {
        BlockState bed = level().getBlockState(pos);
        if (bed.getBlock() instanceof BedBlock) level().setBlock(pos, bed.setValue(BedBlock.OCCUPIED, true), Block.UPDATE_ALL);
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setSleepingPos(pos);
        setDeltaMovement(Vec3.ZERO);
    }
    /** Gets up: a bed still there is no longer occupied, and he stands on it. */
    public void stopSleeping() {
        BlockState bed = sleepingPos == null ? null : level().getBlockState(sleepingPos);
        if (bed != null && bed.getBlock() instanceof BedBlock) {
            level().setBlock(sleepingPos, bed.setValue(BedBlock.OCCUPIED, false), Block.UPDATE_ALL);
            // The entity is put on top of the bed block itself; Minecraft instead looks for a free
            // stand-up spot around the bed.
            setPos(sleepingPos.getX() + 0.5, sleepingPos.getY() + 0.5625, sleepingPos.getZ() + 0.5);
        }
        clearSleepingPos();
        setPose(Pose.STANDING);
    }

    // --- behaviour ---
    public boolean canAttack(LivingEntity target) { return !(target instanceof Player p && (p.isCreative() || p.isSpectator())) && target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    public boolean canBreatheUnderwater() { return false; }
    public boolean onClimbable() { return false; }
    protected boolean isImmobile() { return isDeadOrDying(); }
    public boolean isAlliedTo(LivingEntity other) { return isAlliedTo((Entity) other); }
    public boolean isFallFlying() { return getSharedFlag(FLAG_FALL_FLYING); }
    public boolean isPushable() { return isAlive() && !isSpectator() && !onClimbable(); }
    @Override public boolean isPickable() { return !isRemoved(); }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setZza(float v) { zza = v; }
    public void setXxa(float v) { xxa = v; }
    /**
     * Raw jump strength is used here, while Minecraft also scales it by the block's jump factor,
     * adds jump boost and gives a forward push when sprinting.
     */
    protected void jumpFromGround() { Vec3 v = getDeltaMovement(); setDeltaMovement(v.x, getAttributeValue(Attributes.JUMP_STRENGTH), v.z); needsSync = true; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }
    public boolean hasLineOfSight(Entity other) { return super.hasLineOfSight(other); }
    protected void tickHeadTurn(float yBodyRotT) { yBodyRot += Mth.wrapDegrees(yBodyRotT - yBodyRot) * 0.3f; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) tickEffects();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (!level().isClientSide()) detectEquipmentUpdates();
        if (isUsingItem()) {
            useItem.onUseTick(level(), this, useItemRemaining);
            if (--useItemRemaining <= 0) completeUsingItem();
        }
        // A swing always lasts six ticks here, whereas Minecraft shortens or lengthens it with
        // haste and mining fatigue.
        if (swinging && ++swingTime >= 6) { swingTime = 0; swinging = false; }
        oAttackAnim = attackAnim;
        attackAnim = swinging ? swingTime / 6.0f : 0.0f;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        tickHeadTurn(getYRot());
        attackStrengthTicker++;
        if (!isDeadOrDying()) aiStep();
        double moved = position().distanceTo(new Vec3(xo, getY(), zo));
        walkAnimation.update(Math.min((float) moved * 4.0f, 1.0f), 0.4f, 1.0f);
        if (isDeadOrDying() && level() instanceof ServerLevel) tickDeath();
    }

    protected void completeUsingItem() {
        if (useItem.isEmpty()) return;
        ItemStack result = useItem.finishUsingItem(level(), this);
        InteractionHand hand = getUsedItemHand();
        stopUsingItem();
        if (result != null) setItemInHand(hand, result);
    }

    /** Movement from the entity's own motion: gravity, drag, then a straight move. */
    public void aiStep() {
        if (isImmobile()) { jumping = false; xxa = 0; zza = 0; }
        else if (!level().isClientSide()) serverAiStep();
        if (jumping && (isInWater() || isInLava())) setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
        else if (jumping && onGround()) jumpFromGround();
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }
    protected void serverAiStep() {}
    public void travel(Vec3 input) {
        // Ground friction is fixed in this stub, so ice or slime blocks slide no differently,
        // unlike Minecraft, which uses the friction of the block below; water also keeps the 0.98
        // vertical drag instead of Minecraft's own water movement.
        float friction = isInWater() ? 0.8f : onGround() ? 0.546f : 0.91f;
        float speed = onGround() ? getSpeed() * (0.216f / (friction * friction * friction)) : 0.02f;
        moveRelative(speed, input);
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
    }
    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        float s = Mth.sin(getYRot() * (float) (Math.PI / 180)), c = Mth.cos(getYRot() * (float) (Math.PI / 180));
        setDeltaMovement(getDeltaMovement().add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }
    protected void pushEntities() {
        if (!(level() instanceof ServerLevel)) return;
        for (Entity e : level().getEntities(this, getBoundingBox(), Entity::isPushable)) doPush(e);
    }
    protected void doPush(Entity e) { e.push(this); }
}
