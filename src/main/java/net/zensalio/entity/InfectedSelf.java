package net.zensalio.entity;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * A player's own infected body.
 *
 * It carries the player's profile, so it looks like them, and a copy of their
 * worn gear. If keepInventory is off, death moves the worn pieces and every
 * main-inventory stack onto the body; they come back through giveBack or drop
 * when it is killed.
 */
public class InfectedSelf extends InfectedHuman {

	/**
	 * Ticks the body lies hidden after lieDown before it rises. At 20 ticks a second, 60 is three
	 * seconds.
	 */
	public final static int WAIT = 60;
	private final static EntityDataAccessor<ResolvableProfile> PROFILE =
			SynchedEntityData.defineId(InfectedSelf.class, EntityDataSerializers.RESOLVABLE_PROFILE);
	/**
	 * Synced so clients hide the body and keep it unpickable while the count is above zero.
	 */
	private final static EntityDataAccessor<Integer> WAITING =
			SynchedEntityData.defineId(InfectedSelf.class, EntityDataSerializers.INT);
	private final static EquipmentSlot[] WORN = {
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
			EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND };

	// the player's carried supplies (main inventory), server only
	private final List<ItemStack> carried = new ArrayList<>();
	/**
	 * Set by prepare and likeness and saved under "Owner". It stays null for other spawns, which
	 * then rise without a target.
	 */
	private UUID owner;

	public InfectedSelf(EntityType<? extends InfectedSelf> type, Level level) {
		super(type, level);
		this.xpReward = 12;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 30.0)
				.add(Attributes.MOVEMENT_SPEED, 0.29)
				.add(Attributes.ATTACK_DAMAGE, 3.0)
				.add(Attributes.FOLLOW_RANGE, 40.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(PROFILE, ResolvableProfile.Static.EMPTY);
		builder.define(WAITING, 0);
	}

	public ResolvableProfile profile() {
		return entityData.get(PROFILE);
	}

	public List<ItemStack> carried() {
		return Collections.unmodifiableList(carried);
	}

	public int waiting() {
		return entityData.get(WAITING);
	}

	@Override
	public int infectionPerHit() {
		return 15;
	}

	@Override
	protected Item headItem() {
		return null; // it wears its own, copied from the player
	}

	/**
	 * Builds the body a player leaves on death. Unless keepInventory is on, the
	 * player's gear is taken from them and moved onto the body.
	 */
	public static InfectedSelf prepare(ServerLevel level, ServerPlayer p) {
		// Returning here happens before anything is taken, so a failed create leaves the player's
		// inventory untouched.
		InfectedSelf e = ModRegistry.INFECTED_SELF.get().create(level, EntitySpawnReason.CONVERSION);
		if (e == null) return null;
		e.entityData.set(PROFILE, ResolvableProfile.createResolved(p.getGameProfile()));
		e.setCustomName(Component.translatable("entity.zensalio.infected_player", p.getName().getString()));
		e.setPersistenceRequired();
		e.setLeftHanded(p.getMainArm() == HumanoidArm.LEFT);
		e.owner = p.getUUID();

		boolean keep = level.getGameRules().get(GameRules.KEEP_INVENTORY);
		for (EquipmentSlot slot : WORN) {
			ItemStack s = p.getItemBySlot(slot);
			// Curse-of-vanishing pieces stay on the player and are neither copied nor removed.
			if (s.isEmpty() || vanishes(s)) continue;
			// The copy is made before the slot is cleared. Under keepInventory the player's own
			// stack is never touched.
			e.setItemSlot(slot, s.copy());
			if (keep) {
				// the player keeps the original, so the copy never drops
				e.setDropChance(slot, 0f);
			} else {
				// a chance above 1 always drops and marks the piece as the player's
				e.setDropChance(slot, 2f);
				p.setItemSlot(slot, ItemStack.EMPTY);
			}
		}
		if (!keep) {
			// the main inventory moves onto the body too
			NonNullList<ItemStack> items = p.getInventory().getNonEquipmentItems();
			// Indexed loop because each moved slot is emptied in place with items.set.
			for (int i = 0; i < items.size(); i++) {
				ItemStack s = items.get(i);
				if (s.isEmpty() || vanishes(s)) continue;
				e.carried.add(s.copy());
				items.set(i, ItemStack.EMPTY);
			}
			// Marks the inventory changed, since its slots were emptied directly.
			p.getInventory().setChanged();
		}
		return e;
	}

	/**
	 * Spawns a risen copy of the player three blocks in front of them, facing
	 * them, wearing copies of their gear that never drop.
	 */
	public static InfectedSelf likeness(ServerLevel level, ServerPlayer p) {
		InfectedSelf e = ModRegistry.INFECTED_SELF.get().create(level, EntitySpawnReason.CONVERSION);
		if (e == null) return null;
		e.entityData.set(PROFILE, ResolvableProfile.createResolved(p.getGameProfile()));
		e.setCustomName(Component.translatable("entity.zensalio.infected_player", p.getName().getString()));
		e.setLeftHanded(p.getMainArm() == HumanoidArm.LEFT);
		e.owner = p.getUUID();

		// Vanishing gear is copied here too. Nothing is taken from the player, and drop chance 0
		// keeps the copies from dropping.
		for (EquipmentSlot slot : WORN) {
			ItemStack s = p.getItemBySlot(slot);
			if (s.isEmpty()) continue;
			e.setItemSlot(slot, s.copy());
			e.setDropChance(slot, 0f);
		}
		// Three blocks along the player's horizontal facing. Pitch 0 keeps the offset level, and
		// height comes from the player's y.
		Vec3 at = p.position().add(Vec3.directionFromRotation(0f, p.getYRot()).scale(3.0));
		e.snapTo(at.x, p.getY(), at.z, p.getYRot() + 180f, 0f);
		e.yBodyRot = p.getYRot() + 180f;
		e.yHeadRot = e.yBodyRot;
		level.addFreshEntity(e);
		// Rises at once. WAITING stays 0, so it is visible, pushable and can target from the
		// start.
		e.startRise();
		return e;
	}

	/** Curse of vanishing gear never enters a body. */
	private static boolean vanishes(ItemStack s) {
		return EnchantmentHelper.has(s, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP);
	}

	/**
	 * Hands the player's gear back: worn pieces to their slot if it is free,
	 * otherwise into the pack, and only the overflow at their feet. Then the
	 * body is removed.
	 */
	public void giveBack(ServerPlayer p) {
		for (EquipmentSlot slot : WORN) {
			ItemStack s = getItemBySlot(slot);
			if (s.isEmpty()) continue;
			// only pieces taken from the player (drop chance above 1) are returned
			if (getDropChances().byEquipment(slot) <= 1f) continue;
			if (p.getItemBySlot(slot).isEmpty()) {
				p.setItemSlot(slot, s);
			} else if (!p.getInventory().add(s)) {
				p.spawnAtLocation(p.level(), s);
			}
			// Cleared so the same stack is never both returned to the player and still worn by the
			// body.
			setItemSlot(slot, ItemStack.EMPTY);
		}
		for (ItemStack s : carried) {
			if (!p.getInventory().add(s)) p.spawnAtLocation(p.level(), s);
		}
		// Cleared before discard so the stacks cannot be handed out a second time.
		carried.clear();
		discard();
	}

	/**
	 * Places the body a little ahead of where the player fell, facing back the
	 * way they looked, and leaves it waiting before it rises.
	 */
	public void lieDown(ServerLevel level, Vec3 fell, float yaw) {
		// 1.7 blocks along the yaw. For example, yaw 0 puts the body 1.7 blocks toward +z.
		Vec3 ahead = fell.add(Vec3.directionFromRotation(0f, yaw).scale(1.7));
		float face = yaw + 180f;
		snapTo(ahead.x, fell.y, ahead.z, face, 0f);
		// back to the exact spot if the one ahead is blocked or has nothing underneath
		if (!level.noCollision(this, getBoundingBox()) || level.getBlockState(blockPosition().below()).isAir()) {
			snapTo(fell.x, fell.y, fell.z, face, 0f);
		}
		yBodyRot = face;
		yHeadRot = face;
		// Waiting is set before addFreshEntity, so the body is hidden from its first tick.
		entityData.set(WAITING, WAIT);
		level.addFreshEntity(this);
	}

	@Override
	public void tick() {
		// Counts down only on the server and only while alive. The synced value carries the count
		// to clients.
		if (level() instanceof ServerLevel level && waiting() > 0 && isAlive()) {
			int w = waiting() - 1;
			entityData.set(WAITING, w);
			// Path and horizontal motion are cleared every waiting tick, so the body stays put
			// until it rises.
			getNavigation().stop();
			setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0); // only falling is kept
			// Runs exactly once, on the tick the count reaches zero. super.tick comes after, so
			// this tick already uses the cleared motion.
			if (w == 0) getUp(level);
		}
		super.tick();
	}

	private void getUp(ServerLevel level) {
		level.sendParticles(ModRegistry.CARRION_FLY.get(), getX(), getY() + 0.3, getZ(), 30, 0.6, 0.2, 0.6, 0);
		level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 0.2, getZ(), 16, 0.5, 0.1, 0.5, 0.03);
		level.sendParticles(new DustParticleOptions(0x8A1A22, 1.2f), getX(), getY() + 0.2, getZ(), 12, 0.5, 0.1, 0.5, 0);
		startRise();
		Player p = owner == null ? null : level.getPlayerByUUID(owner);
		// 1600 is 40 squared. Only an owner within 40 blocks who is alive and neither creative nor
		// spectator becomes the target.
		if (p != null && p.isAlive() && !p.isCreative() && !p.isSpectator()
				&& p.distanceToSqr(this) < 1600.0) setTarget(p);
	}

	@Override
	public void startRise() {
		startMove(1, 50);
		getNavigation().stop();
		if (level() instanceof ServerLevel server) server.playSound(null, getX(), getY(), getZ(),
				net.zensalio.ModRegistry.INFECTED_SELF_RISE.get(), net.minecraft.sounds.SoundSource.HOSTILE,
				1.4f, 0.95f + random.nextFloat() * 0.1f);
	}

	@Override
	public void setTarget(LivingEntity target) {
		// Clearing the target is always allowed. Taking a new one waits until the body has risen.
		if (target != null && waiting() > 0) return;
		super.setTarget(target);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// While waiting, only damage tagged as bypassing invulnerability gets through.
		if (waiting() > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
		return super.hurtServer(level, source, amount);
	}

	@Override
	public boolean isPushable() {
		return waiting() <= 0 && super.isPushable();
	}

	@Override
	public boolean isInvisible() {
		// Hidden, unpushable and unpickable for as long as waiting is above zero.
		return waiting() > 0 || super.isInvisible();
	}

	@Override
	public boolean isPickable() {
		return waiting() <= 0 && super.isPickable();
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
		super.dropCustomDeathLoot(level, source, killedByPlayer);
		// the carried inventory drops with the body
		for (ItemStack s : carried) spawnAtLocation(level, s);
		// Cleared so the dropped stacks cannot also come back through giveBack.
		carried.clear();
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, SpawnGroupData data) {
		// Conversion spawns get their profile from prepare or likeness. Other spawns still holding
		// the default EMPTY instance get a random profile.
		if (reason != EntitySpawnReason.CONVERSION && profile() == ResolvableProfile.Static.EMPTY) {
			entityData.set(PROFILE, ResolvableProfile.createResolved(
					new GameProfile(UUID.randomUUID(), "Infected")));
		}
		return super.finalizeSpawn(level, difficulty, reason, data);
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return waiting() > 0 ? null : ModRegistry.INFECTED_SELF_AMBIENT.get();
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return ModRegistry.INFECTED_SELF_HURT.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return ModRegistry.INFECTED_SELF_DEATH.get();
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.store("Profile", ResolvableProfile.CODEC, profile());
		output.putInt("Waiting", waiting());
		// Written only when non-empty. The reader treats a missing key as an empty list.
		if (!carried.isEmpty()) output.store("Carried", ItemStack.CODEC.listOf(), List.copyOf(carried));
		if (owner != null) output.store("Owner", UUIDUtil.CODEC, owner);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		input.read("Profile", ResolvableProfile.CODEC).ifPresent(p -> entityData.set(PROFILE, p));
		entityData.set(WAITING, input.getIntOr("Waiting", 0));
		// Cleared first so a read into a live entity replaces the stacks instead of appending to
		// them.
		carried.clear();
		input.read("Carried", ItemStack.CODEC.listOf()).ifPresent(carried::addAll);
		// A missing key sets the owner back to null.
		owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
	}
}
