// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    /** Entities whose tick threw, with what it threw; they are ticked no more (the game would stop with a crash report). */
    public final java.util.Map<Entity, Throwable> tickFailures = new java.util.LinkedHashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, long seed) { super(dimension, true, seed); }

    public ClientChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    public void addEntity(Entity entity) { addFreshEntity(entity); }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = getEntity(id);
        if (e != null) { e.setRemoved(reason); entities.remove(e); }
    }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities); }

    /** A client tick of the level: time moves on and each entity ticks. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved() || tickFailures.containsKey(e)) continue;
            e.setOldPosAndRot();
            e.tickCount++;
            try {
                e.tick();
            } catch (RuntimeException | LinkageError ex) {
                tickFailures.put(e, ex);
            }
        }
        dropRemovedEntities();
    }

    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow,
                            double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(particle, overrideLimiter, alwaysShow, x, y, z, dx, dy, dz);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc != null && mc.level == this) mc.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
