/*
 * A thrown glob that lob launches on a computed arc meant to come down at a given point, trailing
 * particles on the client as it flies. When it hits a living entity other than Infected and
 * LabCorpse, it deals 3 thrown damage and adds airborne infection only if that damage went
 * through. Whatever it hits, entity or block, onHit then splatters particles and sound, spills a
 * BilePuddle where it stopped and removes the glob.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * A glob of bile lobbed in an arc. It burns and infects what it hits and bursts
 * into a {@link BilePuddle}. It passes through {@link Infected} and {@link LabCorpse}
 * entities.
 */
public class BileGlob extends ThrowableProjectile {

    public BileGlob(EntityType<? extends BileGlob> type, Level level) {
        super(type, level);
    }

    /** Lob a glob from {@code start} so that it comes down at {@code at}. */
    public static void lob(ServerLevel level, LivingEntity from, Vec3 start, Vec3 at) {
        BileGlob g = new BileGlob(ModRegistry.BILE_GLOB.get(), level);
        g.setOwner(from);
        g.setPos(start.x, start.y, start.z);
        Vec3 d = at.subtract(start);
        double flat = Math.sqrt(d.x * d.x + d.z * d.z);
        // Flight time in ticks is the horizontal distance at 0.7 blocks per tick, never under 6; a
        // 14-block throw takes 20 ticks.
        double t = Math.max(6.0, flat / 0.7);
        double gr = g.getDefaultGravity();
        // The extra 0.5 times gravity times t on the vertical speed offsets the drop gravity adds
        // over t ticks, so a level 14-block throw leaves upward at 10 times the per-tick gravity.
        g.setDeltaMovement(d.x / t, d.y / t + 0.5 * gr * t, d.z / t);
        level.addFreshEntity(g);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    protected boolean canHitEntity(Entity e) {
        return super.canHitEntity(e) && !(e instanceof Infected) && !(e instanceof LabCorpse);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {   // a wet trail of bile behind it
            Vec3 v = getDeltaMovement();
            for (int i = 0; i < 3; i++) {
                // Three motes spaced back along the last tick's motion; the first is the brightest
                // and largest at 1.6, then 1.3 and 1.0.
                double f = i / 3.0;
                level().addParticle(new DustParticleOptions(i == 0 ? 0xC8DC3C : 0x9AB02A, 1.0f + 0.3f * (2 - i)),
                        getX() - v.x * f, getY() - v.y * f, getZ() - v.z * f, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!(level() instanceof ServerLevel level)) return;
        if (hit.getEntity() instanceof LivingEntity living
                && living.hurtServer(level, damageSources().thrown(this, getOwner()), 3f)) {
            FleshInfection.addAirborne(living, 8);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 p = position();
        level.sendParticles(new DustParticleOptions(0xB8CC34, 1.4f), p.x, p.y, p.z, 18, 0.4, 0.2, 0.4, 0f);
        level.playSound(null, p.x, p.y, p.z, ModRegistry.BILE_SPLAT.get(), SoundSource.HOSTILE,
                1f, 0.9f + random.nextFloat() * 0.2f);
        // The puddle is spilled before discard, at the glob's final position.
        BilePuddle.spill(level, p);
        discard();
    }
}
