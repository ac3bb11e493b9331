// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A lingering cloud: after its wait time it gives its effects to living entities inside its radius until its duration runs out. */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private int duration = 600, waitTime = 20, reapplicationDelay = 20;
    private float radius = 3.0f, radiusPerTick;
    private LivingEntity owner;
    private ParticleOptions particle;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); noPhysics = true; }
    public AreaEffectCloud(Level level, double x, double y, double z) { this(EntityTypes.AREA_EFFECT_CLOUD, level); setPos(x, y, z); }

    public void addEffect(MobEffectInstance effect) { effects.add(effect); }
    public void setDuration(int duration) { this.duration = duration; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
    public void setRadius(float radius) { this.radius = radius; }
    public void setRadiusPerTick(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }
    public void setOwner(LivingEntity owner) { this.owner = owner; }
    public void setCustomParticle(ParticleOptions particle) { this.particle = particle; }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel sl)) return;
        if (tickCount >= waitTime + duration) { discard(); return; }
        if (tickCount < waitTime) return;
        radius += radiusPerTick;
        if (radius < 0.5f) { discard(); return; }
        if (particle != null) sl.sendParticles(particle, getX(), getY(), getZ(), 1, radius / 2.0, 0.1, radius / 2.0, 0.0);
        // The game's cloud checks every five ticks and keeps a per-entity delay map. This one
        // instead reapplies to everyone inside whenever tickCount is a multiple of
        // reapplicationDelay, and it adds instant effects as instances rather than applying them
        // at once.
        if (tickCount % reapplicationDelay != 0) return;
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 0.5, radius))) {
            if (e.distanceToSqr(getX(), e.getY(), getZ()) > radius * radius) continue;
            for (MobEffectInstance m : effects) e.addEffect(new MobEffectInstance(m), owner);
        }
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    /**
     * Nothing is saved or loaded, unlike the game's cloud, which saves its radius, duration and
     * effects.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
