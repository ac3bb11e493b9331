/*
 * Defines an infected resident that can be spawned hidden at a lair block and ambushes from there.
 * A synced HIDDEN flag drives its hidden state: invisible, unpushable and uncollidable,
 * targetless, held in place, with a quieter sob as its ambient sound. tick polls every fifth tick
 * for a survival player within 3 blocks, and hurtServer reacts to any damage; both call burstOut.
 * burstOut clears the flag, opens a locker lair, plays effects and starts move kind 28, a leap
 * that tickOwnMove resolves into one hit. The flag and lair position are saved and loaded with the
 * entity.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.block.ShelterBlocks;

// Infected resident: can wait hidden in its lair (e.g. a locker) and bursts out
// when a player comes close or it takes damage.
public class InfectedResident extends InfectedHuman {
    /**
     * Variant ids 0 to 2, the same range that setVariant and defaultVariant keep to.
     */
    public static final int PYJAMAS = 0, NIGHTGOWN = 1, TRACKSUIT = 2;

    /**
     * Synced to clients so invisibility and the hidden animation show there too.
     */
    private static final EntityDataAccessor<Boolean> HIDDEN =
            SynchedEntityData.defineId(InfectedResident.class, EntityDataSerializers.BOOLEAN);

    /**
     * Stays null for residents not spawned through hide; the dust and burst effects then use the
     * resident's own block position.
     */
    private BlockPos lair;   // the block it hides in

    public InfectedResident(EntityType<? extends InfectedResident> t, Level world) {
        super(t, world);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    // Spawns a resident already hidden in its lair, waiting to ambush.
    public static InfectedResident hide(ServerLevel world, Vec3 pos, float yaw,
                                        BlockPos lair, int variant, String tag) {
        InfectedResident e = ModRegistry.INFECTED_RESIDENT.get().create(world, EntitySpawnReason.STRUCTURE);
        // Returns null without spawning when create yields nothing, so callers must check for
        // null.
        if (e == null) return null;
        e.snapTo(pos.x, pos.y, pos.z, yaw, 0.0F);
        e.yBodyRot = yaw;
        e.yHeadRot = yaw;
        e.setVariant(variant);
        e.lair = lair;
        // Set before addFreshEntity so the resident enters the world already hidden.
        e.entityData.set(HIDDEN, true);
        // Marked persistent so a waiting resident is not despawned.
        e.setPersistenceRequired();
        if (tag != null) e.addTag(tag);
        world.addFreshEntity(e);
        return e;
    }

    @Override protected int defaultVariant() { return random.nextInt(3); }

    /**
     * floorMod keeps any input within 0 to 2: -1 becomes 2 and 5 becomes 2.
     */
    @Override public void setVariant(int v) { super.setVariant(Math.floorMod(v, 3)); }

    @Override public int infectionPerHit() { return 15; }
    /**
     * Grabbing is turned off while hidden.
     */
    @Override protected boolean doGrab()      { return !hidden(); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(HIDDEN, false);
    }

    public boolean hidden() { return entityData.get(HIDDEN); }

    /**
     * Reports animation action 1 while hidden and 0 otherwise.
     */
    @Override public int animAction() { return hidden() ? 1 : 0; }
    @Override public boolean isInvisible() { return hidden() || super.isInvisible(); }

    @Override
    public void setTarget(LivingEntity target) {
        // a hidden resident takes no target until it bursts out
        if (target != null && hidden()) return;
        // A null target still passes while hidden, so clearing a target always works.
        super.setTarget(target);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel world) || !isAlive()) return;
        if (hidden()) {
            // stays put while hidden, with the occasional puff of dust at the lair
            getNavigation().stop();
            // Removes all horizontal and upward motion but keeps any fall, so a hidden resident
            // can still settle to the ground.
            setDeltaMovement(0.0D, Math.min(0.0D, getDeltaMovement().y), 0.0D);
            // Fires on ticks where tickCount % 120 is 7, with a one-in-three roll.
            if (tickCount % 120 == 7 && random.nextInt(3) == 0) {
                BlockPos at = lair != null ? lair : blockPosition();
                world.sendParticles(new DustParticleOptions(0x6a6460, 0.6f), at.getX() + 0.5D,
                        at.getY() + 0.6D, at.getZ() + 0.5D, 3, 0.3D, 0.2D, 0.3D, 0.0D);
            }
            // a survival player within 3 blocks springs the ambush
            if (tickCount % 5 == 0) {
                Player p =
                        world.getNearestPlayer(getX(), getY(), getZ(), 3.0D,
                                e -> e instanceof Player pl
                                        && !pl.isCreative() && !pl.isSpectator());
                // The found player becomes the leap's target.
                if (p != null) burstOut(world, p);
            }
        }
    }

    // — the ambush —————————————————————————————————————————————————————————
    public void burstOut(ServerLevel world, LivingEntity at) {
        // Makes the burst happen once; later calls from proximity or damage return here.
        if (!hidden()) return;
        entityData.set(HIDDEN, false);
        BlockPos at2 = lair != null ? lair : blockPosition();
        BlockState lockerState = world.getBlockState(at2);
        // Only a locker block that has the OPEN property is swung open; flag 3 updates neighbours
        // and sends the change to clients.
        if (lockerState.getBlock() instanceof ShelterBlocks.Locker
                && lockerState.hasProperty(ShelterBlocks.OPEN)) {
            world.setBlock(at2, lockerState.setValue(ShelterBlocks.OPEN, true), 3);
            world.playSound(null, at2, ModRegistry.LOCKER_BURST.get(), SoundSource.BLOCKS,
                    1.4F, 0.9F + random.nextFloat() * 0.2F);
        }
        // Shows break particles of whatever block stands at the lair, unless it is air.
        if (!lockerState.isAir())
            world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, lockerState),
                    at2.getX() + 0.5D, at2.getY() + 0.6D, at2.getZ() + 0.5D, 18, 0.4D, 0.4D, 0.4D, 0.15D);
        world.sendParticles(new DustParticleOptions(0x70685e, 1.4f), getX(), getY() + 0.8D, getZ(),
                16, 0.5D, 0.4D, 0.5D, 0.0D);
        world.playSound(null, getX(), getY(), getZ(), ModRegistry.RESIDENT_SHRIEK.get(),
                SoundSource.HOSTILE, 2.0F, 0.9F + random.nextFloat() * 0.2F);

        // Kind 28 is the leap that tickOwnMove resolves.
        startMove(28, 18);
        // With a null attacker, such as damage with no living source, the resident gets no target
        // and makes no leap.
        if (at != null) {
            // HIDDEN was cleared above, so the setTarget override accepts this target.
            setTarget(at);
            faceTarget(at);
            // leap at the target
            Vec3 toward = at.position().subtract(position());
            Vec3 flat = new Vec3(toward.x, 0, toward.z).normalize();
            // Leaps at 0.65 horizontal speed with a 0.30 upward kick.
            setDeltaMovement(flat.x * 0.65D, 0.30D, flat.z * 0.65D);
            this.syncVelocity = true;
        }
    }

    @Override
    protected void tickOwnMove(ServerLevel world, int kind) {
        // Any other move kind only halts navigation.
        if (kind != 28) { getNavigation().stop(); return; }
        LivingEntity target = getTarget();
        int t = moveTicks();
        // The hit can land on ticks 4 to 11 while within 1.8 blocks; endMove right after makes it
        // a single hit.
        if (target != null && t > 3 && t < 12 && distanceTo(target) < 1.8D) {
            doHurtTarget(world, target);
            endMove();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // any damage while hidden springs the ambush
        if (hidden()) burstOut(world, source.getEntity() instanceof LivingEntity l ? l : null);
        // burstOut runs before the damage is applied, so the hit lands on a resident that is
        // already out of hiding.
        return super.hurtServer(world, source, amount);
    }

    /**
     * A hidden resident cannot be pushed.
     */
    @Override public boolean isPushable() { return !hidden() && super.isPushable(); }
    /**
     * Nothing collides with a hidden resident, so it does not block movement at its lair.
     */
    @Override public boolean canBeCollidedWith(Entity other) { return !hidden() && super.canBeCollidedWith(other); }

    @Override
    protected SoundEvent getAmbientSound() {
        if (hidden()) return ModRegistry.RESIDENT_SOB.get();
        return ModRegistry.RESIDENT_AMBIENT.get();
    }
    /**
     * Plays ambient sounds at 0.55 volume while hidden.
     */
    protected float getSoundVolume() { return hidden() ? 0.55F : 1.0F; }
    /**
     * Hidden residents make ambient sounds less often, at an interval of 180 instead of 140.
     */
    @Override public int getAmbientSoundInterval() { return hidden() ? 180 : 140; }

    @Override protected SoundEvent toolActSound() { return ModRegistry.RESIDENT_SOB.get(); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Hidden", hidden());
        // The lair is written only when set, as a packed long.
        if (lair != null) output.putLong("Lair", lair.asLong());
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing flag loads as not hidden.
        entityData.set(HIDDEN, input.getBooleanOr("Hidden", false));
        // Long.MIN_VALUE marks a missing Lair key, which loads as a null lair.
        long l = input.getLongOr("Lair", Long.MIN_VALUE);
        lair = l == Long.MIN_VALUE ? null : BlockPos.of(l);
    }
}
