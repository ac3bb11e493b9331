/*
 * Projectile for a thrown blade. hurl gives it a start velocity aimed so the arc reaches a target
 * point, and the server-side tick then moves it one step each tick. Each step first checks the
 * move vector for a hit: an entity hit deals damage and may wound, a block hit throws debris, and
 * either one discards the blade. On the client only the base tick runs, and linear interpolation
 * smooths the motion.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

/** A thrown blade flying in an arc. A hit on a living target damages it and makes it bleed; a
 *  block hit throws up debris and a clang. Either way, or after four seconds in the air, it is gone. */
public class HurledBlade extends Projectile {
    /**
     * Synced int read by look(). defineSynchedData starts it at 0.
     */
    private static final EntityDataAccessor<Integer> LOOK =
            SynchedEntityData.defineId(HurledBlade.class, EntityDataSerializers.INT);

    /**
     * Default damage; hurl overwrites it with its argument.
     */
    private float damage = 6;
    /**
     * Server ticks lived, counted in tick; past 80 the blade is discarded.
     */
    private int life;

    public HurledBlade(EntityType<? extends HurledBlade> type, Level level) {
        super(type, level);
    }

    public static HurledBlade hurl(ServerLevel level, LivingEntity thrower, Vec3 from, Vec3 at, float damage) {
        HurledBlade shot = new HurledBlade(ModRegistry.HURLED_BLADE.get(), level);
        shot.setOwner(thrower);
        shot.damage = damage;
        shot.setPos(from.x, from.y, from.z);
        Vec3 to = at.subtract(from);
        double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
        double speed = 1.35;
        // Flight time in ticks, at a fixed horizontal speed of 1.35 per tick. The floor of 1 keeps
        // a straight-up or point-blank throw from dividing by zero or blowing up the velocity. For
        // example, 13.5 blocks away gives 10 ticks.
        double time = Math.max(1, horizontal / speed);
        // Arc to land on the target despite the gravity applied in tick().
        double rise = to.y / time + 0.0225 * time;
        shot.setDeltaMovement(to.x / time, rise, to.z / time);
        shot.updateRotation();
        level.addFreshEntity(shot);
        return shot;
    }

    public int look() {
        return entityData.get(LOOK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LOOK, 0);
    }

    @Override
    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 2);     // projectiles move in big jumps — smooth the arc for the client
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Only living, non-spectator targets; Act2Creatures are never hit.
        return super.canHitEntity(entity)
                && entity instanceof LivingEntity
                && !(entity instanceof Act2Creature)
                && !entity.isSpectator();
    }

    @Override
    public void tick() {
        super.tick();
        // The velocity is read before the hit test, so the step below moves along the same vector
        // that was tested.
        Vec3 velocity = getDeltaMovement();
        if (!(level() instanceof ServerLevel server)) return;
        if (++life > 80) {
            // A throw that never lands expires after four seconds.
            discard();
            return;
        }

        // Ray-casts from the current position along the delta movement, filtered by canHitEntity.
        HitResult result = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (result instanceof EntityHitResult entityHit) {
            Entity victim = entityHit.getEntity();
            Entity thrower = getOwner();
            // hurtServer returns whether the damage landed; a blocked or cancelled hit skips the
            // wound, but blood and sound still play.
            if (victim.hurtServer(server, damageSources().thrown(this, thrower), damage)
                    && victim instanceof LivingEntity living) {
                // Only a hit that lands makes the victim bleed.
                BleedingEffect.wound(living, thrower != null ? thrower : this, 80);
            }
            server.sendParticles(ModRegistry.BLOOD_DROP.get(), victim.getX(), victim.getY() + victim.getBbHeight() * 0.6,
                    victim.getZ(), 14, 0.2, 0.2, 0.2, 0.2);
            server.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    ModRegistry.WEAPON_FIRE_AXE_HIT.get(), SoundSource.HOSTILE, 1.0F, 1.1F);
            discard();
            return;
        }
        // The type check matters: a BlockHitResult can also stand for a miss, and that case must
        // fall through to normal movement.
        if (result instanceof BlockHitResult groundHit && result.getType() == HitResult.Type.BLOCK) {
            BlockState beneath = server.getBlockState(groundHit.getBlockPos());
            Vec3 where = groundHit.getLocation();
            if (!beneath.isAir()) {
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, beneath),
                        where.x, where.y, where.z, 12, 0.1, 0.1, 0.1, 0.12);
            }
            server.sendParticles(ParticleTypes.CRIT, where.x, where.y, where.z, 6, 0.05, 0.05, 0.05, 0.2);
            server.playSound(null, where.x, where.y, where.z,
                    ModRegistry.BEAST_METAL_CLANG.get(), SoundSource.HOSTILE, 0.9F, 1.3F);
            discard();
            return;
        }

        // The move is applied by hand. Drag (0.99) and gravity (0.045) are applied after the move,
        // which is what the 0.0225 factor in hurl is based on.
        setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
        setDeltaMovement(velocity.scale(0.99D).add(0, -0.045D, 0));
        updateRotation();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /** The item rendered for the blade in flight. */
    public ItemStack displayStack() {
        // Each call builds a new stack.
        return new ItemStack(ModRegistry.FIRE_AXE.get());
    }
}
