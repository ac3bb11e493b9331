/*
 * Thrown projectile that, on impact, withers brood sacs and reverts flesh-spread blocks in a
 * sphere, then damages and ignites nearby hive creatures. toss spawns it from the thrower's eyes,
 * and tick draws a dust trail on the client. On the server, any hit runs the static burst at the
 * projectile's position and removes the entity. burst does not need a projectile, so other code
 * can call it with any position and attacker, or with a null attacker.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * A thrown ash bomb: on impact it withers brood sacs and reverts spread flesh blocks within its
 * radius, and burns nearby hive creatures.
 */
public class ThrownAshBomb extends ThrowableItemProjectile {
    public static final double RADIUS = 5.0;
    public static final float DAMAGE = 6.0f;

    public ThrownAshBomb(EntityType<? extends ThrownAshBomb> type, Level level) {
        super(type, level);
    }

    /**
     * Gives the projectile a one-item copy of the stack, so changes to the entity's item do not
     * touch the thrower's stack. It starts 0.1 below eye height and is shot along the thrower's
     * pitch and yaw at speed 1.1 with inaccuracy 1.0.
     */
    public static void toss(ServerLevel level, LivingEntity thrower, ItemStack stack) {
        ThrownAshBomb b = new ThrownAshBomb(ModRegistry.THROWN_ASH_BOMB.get(), level);
        b.setOwner(thrower);
        b.setItem(stack.copyWithCount(1));
        b.setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        b.shootFromRotation(thrower, thrower.getXRot(), thrower.getYRot(), 0.0f, 1.1f, 1.0f);
        level.addFreshEntity(b);
    }

    @Override
    protected Item getDefaultItem() {
        // Fallback item for the projectile when setItem was never called.
        return ModRegistry.FLOWER_ASH_BOMB.get();
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Only the server bursts and discards; on the client a hit does nothing beyond the
        // superclass handling.
        if (level() instanceof ServerLevel level) {
            // A non-living or missing owner becomes null, which makes burst fall back to magic
            // damage.
            burst(level, position(), getOwner() instanceof LivingEntity l ? l : null);
            discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on even ticks only, halving the number of trail particles.
        if (level().isClientSide() && tickCount % 2 == 0) {
            // faint smoke trail while aloft
            level().addParticle(new DustParticleOptions(0x9AA48A, 0.7f), getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    /** The burst: effects, block reversion within the radius, and damage to nearby hive creatures. */
    public static void burst(ServerLevel level, Vec3 at, LivingEntity by) {
        level.playSound(null, at.x, at.y, at.z, ModRegistry.ASH_BOMB_BURST.get(), SoundSource.PLAYERS, 1.6f,
                0.9f + level.getRandom().nextFloat() * 0.2f);
        // the signature: dense ash-grey cloud, darker wisps, drifting petals, white ash, a puff
        level.sendParticles(new DustParticleOptions(0x8E9680, 2.2f), at.x, at.y + 0.5, at.z, 90,
                2.25, 1.0, 2.25, 0);
        level.sendParticles(new DustParticleOptions(0x4A5240, 1.6f), at.x, at.y + 0.5, at.z, 50,
                1.75, 0.6, 1.75, 0);
        level.sendParticles(ModRegistry.PETAL.get(), at.x, at.y + 1.0, at.z, 30, 2.0, 0.8, 2.0,
                0.03);
        level.sendParticles(ParticleTypes.WHITE_ASH, at.x, at.y + 1.0, at.z, 60, 2.5, 1.2, 2.5, 0.02);
        level.sendParticles(ParticleTypes.POOF, at.x, at.y + 0.3, at.z, 14, 0.6, 0.3, 0.6, 0.06);

        // r is 5, so the loops scan an 11×11×11 cube, and the squared-distance test keeps a
        // sphere: offset (3,4,0) gives 25 and is kept, while (4,4,0) gives 32 and is skipped.
        BlockPos c = BlockPos.containing(at);
        int r = (int) Math.ceil(RADIUS);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > RADIUS * RADIUS)
                        continue;
                    p.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                    BlockState s = level.getBlockState(p);
                    // Brood sacs use their own wither handling and are never passed to revert.
                    if (s.getBlock() instanceof net.zensalio.block.BroodSacBlock)
                        net.zensalio.block.BroodSacBlock.wither(level, p.immutable());
                    else {
                        // revert returns null for blocks that have no reverted form, and those
                        // blocks are left untouched.
                        BlockState back = net.zensalio.event.FleshSpread.revert(s);
                        if (back != null) {
                            // Sends the change to clients but skips neighbour shape updates.
                            level.setBlock(p, back, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                            // Roughly one reverted block in four puffs smoke, which keeps the
                            // packet count down.
                            if (level.getRandom().nextInt(4) == 0)
                                level.sendParticles(ParticleTypes.SMOKE, p.getX() + 0.5, p.getY() + 1.0,
                                        p.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0.01);
                        }
                    }
                }

        // The box reaches 5 blocks horizontally but only 3 vertically; the filter drops players
        // and dead entities.
        AABB box = new AABB(at, at).inflate(RADIUS, 3.0, RADIUS);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                en -> en.isAlive() && !(en instanceof Player))) {
            // 34 is a squared distance of about 5.83 blocks, which trims the box's far corners.
            if (e.distanceToSqr(at) > 34.0)
                continue;
            // only hive creatures burn
            boolean hive = e instanceof Infected || e instanceof LabCorpse;
            if (!hive)
                continue;
            // SpecimenZero and SpecimenTendril take 12, Broodmother 15, and every other hive
            // creature takes DAMAGE (6).
            float dmg = (e instanceof SpecimenZero || e instanceof SpecimenTendril) ? 12f
                    : (e instanceof Broodmother ? 15f : DAMAGE);
            // With a thrower, the damage counts as thrown by that entity, both directly and as its
            // cause.
            e.hurtServer(level, by != null ? level.damageSources().thrown(by, by)
                    : level.damageSources().magic(), dmg);
            e.igniteForSeconds(4.0f);
            if (e instanceof Broodmother b2)
                b2.flinch(level);
            level.sendParticles(new DustParticleOptions(0x2A2622, 1.2f), e.getX(),
                    e.getY() + e.getBbHeight() * 0.5, e.getZ(), 10, 0.3, 0.5, 0.3, 0);
        }
    }
}
