package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * A lure sack dropped on the ground: it fills and shrieks every couple of
 * seconds, drawing nearby infected toward itself.
 *
 * The infected it calls have their targets cleared and walk to the sack. Hit it
 * (or let it live out its ~12s lifetime) and it pops in a mist burst.
 */
public class ScreamerLure extends Entity {

    /** Ticks the sack lives if left alone. */
    public static final int LIFE = 240;
    /** Call radius / hold distance. */
    public static final double RANGE = 48.0D;
    /**
     * An infected whose live target is closer than this keeps fighting and ignores the lure.
     */
    public static final double KEEPS_AT = 6.0D;
    /** How often it visibly vibrates / shrieks. */
    public static final int SHRIEK_EVERY = 40;

    public ScreamerLure(EntityType<? extends ScreamerLure> type, Level level) {
        super(type, level);
    }

    public static ScreamerLure drop(ServerLevel level, Vec3 at, float yaw) {
        ScreamerLure l = new ScreamerLure(ModRegistry.LURE.get(), level);
        l.snapTo(at.x, at.y, at.z, yaw, 0.0F);
        level.addFreshEntity(l);
        return l;
    }

    /** 0..1 fill level at the current tick. */
    public float fill(float partialTick) {
        // 40-tick cycle: fill rises linearly over the first 30 ticks, then drains over the last
        // 10. For example, t=15 gives 0.5 and t=35 gives 0.5.
        float t = (tickCount + partialTick) % SHRIEK_EVERY;
        return t < SHRIEK_EVERY * 0.75f ? t / (SHRIEK_EVERY * 0.75f)
                : 1.0f - (t - SHRIEK_EVERY * 0.75f) / (SHRIEK_EVERY * 0.25f);
    }

    /** 0..1 strain pulse for the shriek beat. */
    public float scream(float partialTick) {
        // Zero while filling, then a sine hump over the last 10 ticks that peaks at 1.0 on t=35.
        float t = (tickCount + partialTick) % SHRIEK_EVERY;
        return t < SHRIEK_EVERY * 0.75f ? 0.0f
                : (float) Math.sin((t - SHRIEK_EVERY * 0.75f) / (SHRIEK_EVERY * 0.25f) * Math.PI);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();
        // Gravity of 0.04 per tick while airborne. Drag of 0.6 horizontal and 0.98 vertical
        // settles a thrown sack quickly; this runs on both sides.
        if (!onGround()) v = v.add(0.0D, -0.04D, 0.0D);
        setDeltaMovement(v.multiply(0.6D, 0.98D, 0.6D));
        move(MoverType.SELF, getDeltaMovement());

        // The client only draws effects; lifetime, sound and the call run on the server.
        if (!(level() instanceof ServerLevel level)) {
            clientFx();
            return;
        }
        // 240 ticks is 12 seconds at 20 ticks per second.
        if (tickCount >= LIFE) {
            pop(level);
            return;
        }
        // The shriek beat: at the end of each fill it plays the shriek sound
        // (the ring is drawn by the client fx below).
        if (tickCount % SHRIEK_EVERY == SHRIEK_EVERY * 3 / 4) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.LURE_SHRIEK.get(),
                    SoundSource.HOSTILE, 5.0F, 0.9F + random.nextFloat() * 0.2F);
        }
        // Every 10 ticks, four calls per shriek cycle. The KEEPS_AT check is redone each time, so
        // a mob that reacquires a close target drops out.
        if (tickCount % 10 == 0) call(level);
    }

    /** Clear the targets of nearby infected and walk them to the sack. */
    private void call(ServerLevel level) {
        for (Mob m : level.getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(RANGE, 24.0D, RANGE),
                e -> {
                    if (!(e instanceof Infected) || !e.isAlive()) return false;
                    // Bound flies are left alone.
                    if (e instanceof FleshFly f && f.isBound()) return false;
                    return true;
                })) {
            LivingEntity t = m.getTarget();
            if (t != null && t.isAlive() && m.distanceTo(t) < KEEPS_AT) continue;
            // 6.25 = 2.5², so within 2.5 blocks the mob stops instead of pathing further.
            if (m.distanceToSqr(this) < 6.25D) {
                // Reached it — mill around it (don't actually attack the sack).
                m.getNavigation().stop();
                m.getLookControl().setLookAt(this, 30.0F, 30.0F);
            } else {
                // The target is cleared on every call until the mob arrives.
                m.setTarget(null);
                m.getNavigation().moveTo(getX(), getY(), getZ(), 1.15D);
            }
        }
    }

    private void pop(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.LURE_POP.get(),
                SoundSource.HOSTILE, 1.4F, 1.0F);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 0.3D, getZ(), 20, 0.25D, 0.2D, 0.25D, 0.06D);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 0.3D, getZ(), 14, 0.2D, 0.1D, 0.2D, 0.15D);
        discard();
    }

    private void clientFx() {
        RandomSource r = random;
        // The shriek renders as a ring of dust that ramps outward.
        float s = scream(0.0f);
        if (s > 0.3f) {
            // The pulse exceeds 0.3 on cycle ticks 31–39, so the radius steps from 0.95 to 3.75
            // blocks.
            double rad = 0.6D + (tickCount % SHRIEK_EVERY - SHRIEK_EVERY * 3 / 4) * 0.35D;
            for (int i = 0; i < 10; i++) {
                double a = r.nextDouble() * Math.PI * 2.0D;
                level().addParticle(new DustParticleOptions(0xFF5A4A, 0.9F),
                        getX() + Math.cos(a) * rad, getY() + 0.25D, getZ() + Math.sin(a) * rad, 0.0D, 0.0D, 0.0D);
            }
        }
        // A drip on about one tick in eight.
        if (r.nextInt(8) == 0) level().addParticle(ModRegistry.BLOOD_DROP.get(),
                getX() + (r.nextDouble() - 0.5D) * 0.3D, getY() + 0.3D, getZ() + (r.nextDouble() - 0.5D) * 0.3D,
                0.0D, 0.0D, 0.0D);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Guards against a second pop and discard once the sack has already popped this tick.
        if (this.isRemoved()) return false;
        // Any hit pops it.
        pop(level);
        // Reports the hit as taken, although the sack has no health to reduce.
        return true;
    }

    @Override
    public boolean isPickable() {
        // Lets players target and hit the sack.
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // never persisted
    }

    /**
     * Nothing is stored, as the sack is never saved.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
