/*
 * A short-lived floor hazard that spill drops onto the nearest floor up to four blocks below a
 * point, with a random rotation. size grows the pool over its first 6 ticks and shrinks it over
 * its last 30, and both the client sizzle and the server's effect radius scale with it. Each
 * server tick, living entities other than Infected, LabCorpse and spectators that stand within
 * that radius and near its height are slowed, with infection and acid damage at staggered
 * intervals. It ignores all damage, cannot be picked, saves nothing and removes itself once
 * tickCount reaches LIFE.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * A pool of bile left where a {@link BileGlob} burst. It slows, burns and slowly
 * infects living things standing in it (except the infected, lab corpses and
 * spectators). It sits on the floor and disappears after {@link #LIFE} ticks.
 */
public class BilePuddle extends Entity {

    public static final int LIFE = 160;

    public BilePuddle(EntityType<? extends BilePuddle> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Place a puddle on the floor under {@code at} (dropped up to four blocks if need be). */
    public static void spill(ServerLevel level, Vec3 at) {
        BlockPos p = BlockPos.containing(at);
        int i = 0;
        // Drops at most four blocks and only through air, so any non-air block below, solid or
        // not, stops the fall.
        while (i < 4 && level.getBlockState(p.below()).isAir()) {
            p = p.below();
            i++;
        }
        BilePuddle b = new BilePuddle(ModRegistry.BILE_PUDDLE.get(), level);
        double y = p.getY();
        // If the landing block itself has collision, the puddle rests on the top of its shape, so
        // a bottom slab puts it half a block up; otherwise it sits at the block's base.
        if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
            y = p.getY() + level.getBlockState(p).getCollisionShape(level, p).max(Direction.Axis.Y);
        }
        // The small 0.02 lift keeps it just above the surface it rests on.
        b.setPos(at.x, y + 0.02, at.z);
        b.setYRot(level.getRandom().nextFloat() * 360f);
        level.addFreshEntity(b);
    }

    /** Fraction of full spread right now: grows over 6 ticks, shrinks over the last 30. */
    public float size(float partialTick) {
        float age = tickCount + partialTick;
        // At age 3 the growth factor is 0.5; at age 145 the fade factor is 15/30, also 0.5; past
        // LIFE the result clamps to 0.
        float in = Math.min(1f, age / 6f);
        float out = Math.min(1f, (LIFE - age) / 30f);
        return Math.max(0f, Math.min(in, out));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {   // sizzle across the surface
            if (random.nextInt(4) == 0) {
                // Client sizzle appears on about one tick in four, at a random point within 0.9
                // times the current size.
                double a = random.nextDouble() * Math.PI * 2, r = random.nextDouble() * 0.9 * size(0f);
                level().addParticle(new DustParticleOptions(0xA8C430, 0.6f),
                        getX() + Math.cos(a) * r, getY() + 0.05, getZ() + Math.sin(a) * r, 0, 0.02, 0);
            }
            return;
        }
        // The lifetime check runs before any effect, so nothing is applied on or after tick 160.
        if (tickCount >= LIFE) { discard(); return; }
        if (!(level() instanceof ServerLevel level)) return;

        // Plays on ticks 5, 45, 85 and 125.
        if (tickCount % 40 == 5) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.BILE_SIZZLE.get(),
                    SoundSource.HOSTILE, 0.5f, 0.9f + random.nextFloat() * 0.3f);
        }

        // At full size the pool affects a circle of radius 1.1 blocks; the box search is only a
        // coarse first pass.
        double r = 1.1 * size(0f);
        AABB area = getBoundingBox().inflate(0.2, 0.6, 0.2);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e.isAlive() && !(e instanceof Infected) && !(e instanceof LabCorpse)
                        && !e.isSpectator())) {
            if (e.position().subtract(position()).horizontalDistanceSqr() > r * r) continue;
            // Entities more than 0.8 blocks above or below the puddle are ignored.
            if (Math.abs(e.getY() - getY()) > 0.8) continue;
            // Reapplied every tick while standing in it, so the 25-tick slowness lingers about
            // that long after stepping out.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 25, 1, true, false, true));
            // Adding the entity id staggers the timing, so each victim gains infection every 10
            // ticks and takes 1 acid damage every 20, not all on the same tick.
            if ((tickCount + e.getId()) % 10 == 0) FleshInfection.addAirborne(e, 1);
            if ((tickCount + e.getId()) % 20 == 0)
                e.hurtServer(level, damageSources().magic(), 1.0f);   // burning with acid
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Always refuses damage, so the puddle can only end by reaching LIFE or being discarded
        // elsewhere.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) { }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { }
}
