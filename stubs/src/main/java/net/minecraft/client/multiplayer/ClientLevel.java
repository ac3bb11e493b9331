// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private static final int ANIMATE_RADIUS = 16;
    private static final int ANIMATE_TICKS_PER_TICK = 1000;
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

    /** A client tick of the level: time moves on, block entities run their client tickers, blocks near the camera animate, each entity ticks. */
    public void tick() {
        gameTime++;
        dayTime++;
        tickBlockEntities();
        animateTick();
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

    /** Randomly picked spots within ANIMATE_RADIUS of the camera entity get their block's animateTick. */
    private void animateTick() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        Entity camera = mc == null ? null : mc.getCameraEntity();
        if (camera == null || camera.level() != this) return;
        BlockPos c = camera.blockPosition();
        int d = 2 * ANIMATE_RADIUS + 1;
        for (int i = 0; i < ANIMATE_TICKS_PER_TICK; i++) {
            BlockPos pos = c.offset(random.nextInt(d) - ANIMATE_RADIUS, random.nextInt(d) - ANIMATE_RADIUS, random.nextInt(d) - ANIMATE_RADIUS);
            BlockState s = getBlockState(pos);
            s.getBlock().animateTick(s, this, pos, random);
        }
    }

    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow,
                            double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(particle, overrideLimiter, alwaysShow, x, y, z, dx, dy, dz);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc != null && mc.level == this) mc.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
