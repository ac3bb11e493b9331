// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/** Creates particles from the registered providers and ticks them. */
public class ParticleEngine {
    public static final java.util.Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new java.util.LinkedHashMap<>();
    public final List<Particle> particles = new ArrayList<>();
    private final java.util.function.Supplier<ClientLevel> level;

    public ParticleEngine(java.util.function.Supplier<ClientLevel> level) { this.level = level; }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) PROVIDERS.get(options.getType());
        if (provider == null || level.get() == null) return null;
        Particle p = provider.createParticle(options, level.get(), x, y, z, xd, yd, zd, level.get().getRandom());
        // The particle joins the ticked list at once, with no cap on count, unlike Minecraft,
        // which queues new particles until its next tick.
        if (p != null) particles.add(p);
        return p;
    }

    public void tick() {
        for (Particle p : List.copyOf(particles)) {
            p.tick();
            if (!p.isAlive()) particles.remove(p);
        }
    }
}
