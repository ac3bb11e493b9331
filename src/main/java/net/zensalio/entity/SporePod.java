/*
 * A stationary monster pod that is spawned by drop(), falls, and after touching the ground counts
 * RIPEN ticks, beating faster and faster until it bursts. The server stores the landing tick in
 * landedAt and drives the sounds, particles and the burst from tick(). The client records its own
 * landing tick only so animSpecial can show the ripening. When it bursts, ripen heals the dropper
 * if that is a living GardenerReborn, raises two tendril bursts nearby and discards the pod. A pod
 * still airborne after 200 ticks is discarded, and pods are neither saved nor despawned by
 * distance.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.DeviceEvents;

public class SporePod extends CreepypastaEntity implements GardenKin {

    /**
     * Ticks from landing to bursting; 300 ticks is 15 seconds at the game's 20 ticks per second.
     */
    public static final int RIPEN = 300;

    /**
     * Tick count at which the pod touched the ground, or -1 while it is still falling; client and
     * server each set their own copy.
     */
    private int landedAt = -1;
    /**
     * Runtime entity id of the dropper, or -1 when it was dropped without an owner; it is only
     * looked up again when the pod bursts.
     */
    private int ownerId = -1;

    public SporePod(EntityType<? extends SporePod> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and full knockback resistance keep the pod where it lands.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    /** Spawns a pod at the position, remembering the entity that dropped it. */
    public static SporePod drop(ServerLevel level, Vec3 at, LivingEntity owner) {
        // create can return null, and drop then returns null, so callers must check the result.
        SporePod p = ModRegistry.SPORE_POD.get().create(level, EntitySpawnReason.EVENT);
        if (p == null) {
            return null;
        }
        // A random yaw keeps pods from all facing the same way.
        p.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360.0f, 0.0f);
        p.ownerId = owner != null ? owner.getId() : -1;
        level.addFreshEntity(p);
        return p;
    }

    @Override
    protected void registerGoals() {
    }

    /** Ripeness from landing (0) to bursting (1). */
    @Override
    public float animSpecial(float partialTick) {
        // For example, 150 ticks after landing with partialTick 0.5 this gives 150.5 / 300 ≈ 0.50.
        // The result is capped at 1.
        return landedAt < 0 ? 0.0f : Math.min(1.0f, (this.tickCount - landedAt + partialTick) / RIPEN);
    }

    @Override
    public void tick() {
        super.tick();
        this.setYRot(this.yBodyRot);
        // The client tracks its own landing tick so that animSpecial can show the ripening.
        if (level().isClientSide() && landedAt < 0 && onGround()) {
            landedAt = tickCount;
        }
        // Everything below runs on the server only.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) {
            return;
        }
        if (landedAt < 0) {
            if (onGround()) {
                landedAt = tickCount;
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPORE_POD_LAND.get(),
                        SoundSource.HOSTILE, 3.0f, 1.0f);
                level.sendParticles(ModRegistry.SPORE.get(), getX(), getY() + 0.3, getZ(), 30, 0.6, 0.2, 0.6, 0.05);
            } else if (tickCount % 2 == 0) {
                level.sendParticles(ModRegistry.SPORE.get(), getX(), getY() + 0.5, getZ(), 2, 0.2, 0.2, 0.2, 0.01);
            }
            // A pod that falls for more than 200 ticks without landing is removed instead of
            // ripening midair.
            if (tickCount > 200 && !onGround()) {
                discard(); // never reached the ground
            }
            return;
        }
        int t = tickCount - landedAt;
        float ripe = Math.min(1.0f, t / (float) RIPEN);
        // The beat interval shrinks from 24 ticks at landing to 8 when ripe. At t = 150, ripe is
        // 0.5, so a beat comes every 16 ticks and its pitch is 1.1. A beat plays only when t is a
        // multiple of the current interval.
        int every = Math.max(8, (int) (24 - 16 * ripe));
        if (t % every == 0) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPORE_POD_BEAT.get(),
                    SoundSource.HOSTILE, 1.6f, 0.9f + ripe * 0.4f);
            level.sendParticles(new DustParticleOptions(0x9CF07A, 1.2f), getX(), getY() + 0.8, getZ(),
                    6, 0.3, 0.3, 0.3, 0.0);
        }
        if (t >= RIPEN) {
            ripen(level);
        }
    }

    /** Bursts the pod: heals the owning Gardener if he is alive and bursts tendrils around the pod. */
    private void ripen(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPORE_POD_BURST.get(),
                SoundSource.HOSTILE, 3.0f, 0.9f);
        level.sendParticles(ModRegistry.SPORE.get(), getX(), getY() + 0.6, getZ(), 60, 0.8, 0.6, 0.8, 0.15);
        level.sendParticles(ModRegistry.BEAST_GOO.get(), getX(), getY() + 0.6, getZ(), 20, 0.5, 0.5, 0.5, 0.15);
        // The instanceof test fails for a lookup that finds nothing or finds another kind of
        // entity, so an ownerless or orphaned pod heals no one.
        if (level.getEntity(ownerId) instanceof GardenerReborn g && g.isAlive()) {
            g.heal(50.0f);
            level.sendParticles(new DustParticleOptions(0x7EDC4A, 1.6f), g.getX(), g.getY() + 2.0, g.getZ(),
                    30, 0.6, 1.0, 0.6, 0.0);
        }
        // two tendril bursts on the ground at random points around the pod
        for (int i = 0; i < 2; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Each point lies 2 blocks from the pod at a random angle; a null ground result skips
            // that burst.
            Vec3 g = DeviceEvents.ground(level, getX() + Math.cos(a) * 2, getZ() + Math.sin(a) * 2, getY());
            if (g != null) {
                BloomTendril.burst(level, g, 20, null);
            }
        }
        // The pod is discarded rather than killed, so the burst path does not go through death.
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Landing after the drop or being embedded in a block never hurts the pod.
        if (source.is(DamageTypes.FALL) || source.is(DamageTypes.IN_WALL)) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Tick 0 plays the burst effects only once, when the pod dies from damage.
        if (tick == 0) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPORE_POD_BURST.get(),
                    SoundSource.HOSTILE, 2.0f, 1.3f);
            level.sendParticles(ModRegistry.SPORE.get(), getX(), getY() + 0.6, getZ(), 30, 0.5, 0.4, 0.5, 0.05);
            level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.5, getZ(), 8, 0.3, 0.3, 0.3, 0.02);
        }
    }

    @Override
    protected int extraDeathDuration() {
        return 0; // no corpse delay — the pod bursts
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // The pod stays until it bursts or is killed, however far players are.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected Item headItem() {
        return null;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return null; // no ambient sound — its beat is played from tick()
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.SPORE_POD_BEAT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }
}
