package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * THE FLESH-CLOUD — a stationary dome of flesh spores that lives for
 * {@link #LIFE} ticks. On the server it periodically infects and nauseates
 * living, non-infected entities inside it; on the client it throws dust and
 * spore particles that thin out as it ages. A no-clip, invulnerable,
 * never-saved entity.
 */
public class FleshCloud extends Entity {

    // ====================================================== constants ===
    /** how long the cloud lives once released (ticks). */
    public static final int LIFE = 120;
    /** visible dome radius (blocks). */
    public static final double RADIUS = 4.0;

    public FleshCloud(EntityType<? extends FleshCloud> type, Level level) {
        super(type, level);
        // No collision with blocks, so the dome sits at the exact release position.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Spawns a cloud at the given position. */
    public static FleshCloud release(ServerLevel level, Vec3 at) {
        FleshCloud c = new FleshCloud(ModRegistry.FLESH_CLOUD.get(), level);
        c.setPos(at.x, at.y, at.z);
        level.addFreshEntity(c);
        return c;
    }

    /** Dissipation curve for the client: 1 while fresh, falling to 0 over the last third of its life. */
    public float thickness() {
        // Worked values: tick 0 gives 120/40 = 3, clamped to 1. Tick 80 gives 1, tick 100 gives
        // 0.5, and tick 120 gives 0.
        return Math.max(0f, Math.min(1f, (float) (LIFE - tickCount) / (LIFE / 3f)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) { }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel server) {
            // Removed on the server after LIFE ticks, so the infection sweep runs at most 12
            // times.
            if (tickCount >= LIFE) { discard(); return; }
            // the infection sweep: every half second, anyone in the dome
            if (tickCount % 10 == 0) {
                // The box is inflated 4 horizontally and 2 vertically. The squared-distance test
                // of 19.2 (about 4.38 blocks) then trims it to a sphere slightly wider than
                // RADIUS.
                for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                        this.getBoundingBox().inflate(RADIUS, 2.0, RADIUS),
                        e -> e.isAlive() && !(e instanceof Infected)
                                && e.distanceToSqr(this) < 19.2)) {
                    // Creative and spectator players are skipped entirely, including the nausea.
                    if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
                    FleshInfection.add(e, 3);
                    // and a short nausea
                    e.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0, false, false, true));
                }
            }
            // The server never runs the client particle code.
            return;
        }
        clientFx();
    }

    private void clientFx() {
        RandomSource r = this.random;
        float k = thickness();
        // more particles while fresh, fewer as it thins
        int n = (int) (6 * k) + 1;
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // The sqrt spreads points evenly over the disc's area instead of bunching them at the
            // centre.
            double d = Math.sqrt(r.nextDouble()) * RADIUS;
            level().addParticle(
                    new DustParticleOptions(r.nextInt(3) == 0 ? 0x8A1A22 : 0xB8323A,
                            2.6f + r.nextFloat() * 1.4f),
                    getX() + Math.cos(a) * d, getY() + 0.2 + r.nextDouble() * 1.8,
                    getZ() + Math.sin(a) * d,
                    (r.nextDouble() - 0.5) * 0.02, 0.01, (r.nextDouble() - 0.5) * 0.02);
        }
        if (r.nextInt(3) == 0)
            level().addParticle(ModRegistry.SPORE.get(),
                    getX() + (r.nextDouble() - 0.5) * RADIUS * 2,
                    getY() + r.nextDouble() * 2,
                    getZ() + (r.nextDouble() - 0.5) * RADIUS * 2, 0, 0.01, 0);
    }

    // the cloud presses on nothing and is pressed by nothing
    @Override public boolean hurtServer(ServerLevel l, DamageSource d, float f) { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * Never written to disk, which is why the save hooks below are empty. An unloaded cloud is
     * simply gone.
     */
    @Override public boolean shouldBeSaved() { return false; }

    @Override protected void readAdditionalSaveData(ValueInput in) { }
    @Override protected void addAdditionalSaveData(ValueOutput out) { }
}
