/*
 * Client-side particles for combat effects: falling blood drops, ground blood pools, drifting ash,
 * flickering sparks, slash arcs and rising embers. Each particle class has a nested Provider that
 * builds it from a spawn position, velocity and sprite set. Blood and BloodPool share state
 * through static lists. Landed trail drops sit in TRAIL so later trail drips merge into them. Live
 * pools sit in LIVE so new splats, from Blood.tick or BloodPool.Provider, enlarge a nearby pool
 * instead of adding a quad. Some providers reuse velocity arguments as parameters: BloodPool reads
 * xd as splat size, and Slash reads xd as roll angle and yd as quad size.
 */
package net.zensalio.client.particle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Quaternionf;

public final class HollowParticles {
    private HollowParticles() {
    }

    // ── Blood: falls under gravity, then settles flat on the ground ──
    public static class Blood extends SingleQuadParticle {
        /**
         * Landed trail drops, shared by every Blood instance across levels; trailNear prunes dead
         * or other-level entries, and the list is capped at 300 by dropping the oldest.
         */
        private static final List<Blood> TRAIL = new ArrayList<>();
        private final SpriteSet sprites;
        /**
         * Set once on the first tick on the ground; from then on the particle is a motionless flat
         * decal.
         */
        private boolean landed;
        /**
         * Fixed by which provider built the particle: TrailProvider passes true, Provider false.
         */
        private final boolean trail;

        Blood(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            this(level, x, y, z, xd, yd, zd, sprites, false);
        }

        Blood(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites, boolean trail) {
            // sprites.get(n, 3) picks the frame for stage n of 3: stages 0 and 1 are used in
            // flight, 2 or 3 once landed.
            super(level, x, y, z, sprites.get(0, 3));
            this.sprites = sprites;
            this.trail = trail;
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            // Heavy gravity with almost no drag gives a fast, straight fall.
            this.gravity = 0.9F;
            this.friction = 0.995F;
            this.lifetime = 50 + this.random.nextInt(30);
            this.quadSize = 0.035F + this.random.nextFloat() * 0.035F;
            this.setSize(0.02F, 0.02F);
        }

        @Override
        public void tick() {
            // super.tick moves and ages the particle and may remove it, so the removed check must
            // follow it.
            super.tick();
            if (this.removed) {
                return;
            }
            if (!this.landed && this.onGround) {
                // The search radius is 1.7x the airborne size, the size the drop would reach once
                // flattened; near returns null when no pool qualifies.
                BloodPool pool = BloodPool.near(this.level, this.x, this.y, this.z, this.quadSize * 1.7F);
                if (pool != null) {
                    pool.absorb(this.x, this.z, this.quadSize * 1.1F);
                    this.remove();
                    return;
                }
                // Drips landing on an existing trail drop join it and add weight to it
                // instead of forming another flat quad.
                if (this.trail) {
                    Blood under = this.trailNear();
                    if (under != null) {
                        under.soak(this.quadSize);
                        this.remove();
                        return;
                    }
                }
                // No pool or trail drop took the drip, so it becomes its own flat decal.
                this.landed = true;
                // Lifts the quad slightly so it sits just above the surface it landed on.
                this.y += 0.015;
                // Syncing yo stops render interpolation from sliding the decal up from the
                // pre-lift height.
                this.yo = this.y;
                this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
                this.oRoll = this.roll;
                this.setSprite(this.sprites.get(2 + this.random.nextInt(2), 3));
                this.quadSize *= 1.7F;
                this.xd = 0.0;
                this.yd = 0.0;
                this.zd = 0.0;
                this.gravity = 0.0F;
                if (this.trail) {
                    // Trail drops linger much longer than a free floor splat.
                    this.lifetime = this.age + 220 + this.random.nextInt(80);
                    TRAIL.add(this);
                    // Dropping index 0 removes the oldest entry from the list only; that particle
                    // stays alive but can no longer be merged into.
                    if (TRAIL.size() > 300) {
                        TRAIL.remove(0);
                    }
                } else {
                    // Leaves at most 30 ticks, so the fade at the alpha line starts at once.
                    // Example: lifetime 60, age 12 gives age 30, and alpha falls from 1 to 0 over
                    // the next 30 ticks.
                    this.age = Math.max(this.age, this.lifetime - 30);
                }
            } else if (!this.landed) {
                // Sprite frame follows the fall speed.
                this.setSprite(this.sprites.get(this.yd < -0.08 ? 1 : 0, 3));
            }

            if (this.landed) {
                // Alpha is remaining ticks over 60 for trail drops or 30 otherwise, so it is
                // opaque until the final stretch. Example: a trail drop 30 ticks from its end
                // draws at 0.5.
                this.alpha = Mth.clamp((this.lifetime - this.age) / (this.trail ? 60F : 30F), 0.0F, 1.0F);
                if (this.trail) {
                    // Darkening runs from 1.0 to 0.7 and is complete at two thirds of the
                    // lifetime; green and blue stay at 0.9x red. Example: at a third of the
                    // lifetime, dark is 0.85.
                    float dark = 1.0F - 0.3F * Math.min(1.0F, this.age / (float) this.lifetime * 1.5F);
                    this.rCol = dark;
                    this.gCol = dark * 0.9F;
                    this.bCol = dark * 0.9F;
                }
            }
        }

        // Finds a live landed trail drop close enough for this drip to merge into,
        // pruning dead or foreign-level entries along the way.
        private Blood trailNear() {
            // Returns the first match in list order, not the nearest, and stops pruning at that
            // point.
            Iterator<Blood> it = TRAIL.iterator();
            while (it.hasNext()) {
                Blood b = it.next();
                if (!b.isAlive() || b.level != this.level) {
                    it.remove();
                    continue;
                }
                double dx = b.x - this.x;
                double dz = b.z - this.z;
                // Within 0.2 vertically and inside 0.8x the drop's size horizontally.
                if (Math.abs(b.y - this.y) < 0.2 && dx * dx + dz * dz < (b.quadSize * 0.8F) * (b.quadSize * 0.8F)) {
                    return b;
                }
            }
            return null;
        }

        // A later drip settling onto this drop contributes its own weight instead of
        // adding another quad, and keeps the drop alive longer.
        private void soak(float r) {
            // Grows the drop by half the drip's squared size, like adding area, capped at 0.24.
            // Example: size 0.1 soaking r 0.06 gives sqrt(0.01 + 0.0018) ≈ 0.109.
            this.quadSize = Math.min(0.24F, (float) Math.sqrt(this.quadSize * this.quadSize + r * r * 0.5F));
            // Extends the life only when fewer than 220 ticks remain.
            this.lifetime = Math.max(this.lifetime, this.age + 220);
        }

        @Override
        public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
            // Landed drops draw as two flat quads. The second is turned π about both axes, so the
            // decal faces up on one side and down on the other.
            if (this.landed) {
                float r = Mth.lerp(partialTick, this.oRoll, this.roll);
                Quaternionf q = new Quaternionf().rotationYXZ(r, -(float) (Math.PI / 2), 0.0F);
                this.extractRotatedQuad(state, camera, q, partialTick);
                q.rotationYXZ(r + (float) Math.PI, (float) (Math.PI / 2), 0.0F);
                this.extractRotatedQuad(state, camera, q, partialTick);
            } else {
                super.extract(state, camera, partialTick);
            }
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
                return new Blood(level, x, y, z, xd, yd, zd, this.sprites);
            }
        }

        public static class TrailProvider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public TrailProvider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
                return new Blood(level, x, y, z, xd, yd, zd, this.sprites, true);
            }
        }
    }

    // ── BloodPool: a single blotch per impact point that grows as more blood lands ──
    public static class BloodPool extends SingleQuadParticle {
        /**
         * Pools that splats can merge into. near prunes entries that are dead, in another level,
         * or not ticked for over 40 game ticks; the provider caps the list at 400.
         */
        private static final List<BloodPool> LIVE = new ArrayList<>();
        // Largest radius a pool can grow to.
        private static final float MAX = 2.1F;
        /**
         * One unit of life: each absorb keeps at least this many ticks left, up to twice it.
         */
        private final int baseLife;
        /**
         * Target radius; quadSize eases toward it every tick.
         */
        private float full;
        /**
         * Game time of the last tick, so near can drop pools that have stopped ticking.
         */
        private long seen;

        BloodPool(ClientLevel level, double x, double y, double z, SpriteSet sprites, float full, float size) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(3), 2));
            this.xd = 0.0;
            this.yd = 0.0;
            this.zd = 0.0;
            this.gravity = 0.0F;
            // Without physics or velocity the pool never moves on its own.
            this.hasPhysics = false;
            // Big splat events linger slightly longer before fading.
            this.baseLife = (int) ((140 + this.random.nextInt(60)) * (0.8F + 0.2F * size));
            this.lifetime = this.baseLife;
            this.full = full;
            // Starts at a fifth of the target radius and grows in tick.
            this.quadSize = this.full * 0.2F;
            this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
            this.oRoll = this.roll;
            this.alpha = 0.95F;
            // Set at creation so a new pool is not pruned before its first tick.
            this.seen = level.getGameTime();
        }

        /**
         * Returns the nearest live pool within 0.3 vertically whose centre is closer than its
         * radius plus 0.9r, or null. Example: full 0.4 and r 0.3 accept distances under 0.67.
         */
        static BloodPool near(ClientLevel level, double x, double y, double z, float r) {
            BloodPool best = null;
            double bestD = Double.MAX_VALUE;
            long now = level.getGameTime();
            Iterator<BloodPool> it = LIVE.iterator();
            while (it.hasNext()) {
                BloodPool p = it.next();
                if (!p.isAlive() || p.level != level || now - p.seen > 40) {
                    it.remove();
                    continue;
                }
                if (Math.abs(p.y - y) <= 0.3) {
                    double dx = p.x - x;
                    double dz = p.z - z;
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d < p.full + r * 0.9F && d < bestD) {
                        bestD = d;
                        best = p;
                    }
                }
            }
            return best;
        }

        /**
         * Example: full 0.4, r 0.4, d 0.6. Weight is 0.5, grown is sqrt(0.16 + 0.136) ≈ 0.544, and
         * cover is 0.7, limited to grown × 1.2 ≈ 0.653. The new radius is 0.653, and the centre
         * moves 0.3 toward the splat.
         */
        void absorb(double x, double z, float r) {
            double dx = x - this.x;
            double dz = z - this.z;
            double d = Math.sqrt(dx * dx + dz * dz);
            float fullSq = this.full * this.full;
            float rSq = r * r;
            // The footprint area grows by the new splat (capped at MAX); the centre
            // shifts toward the splat by its share of the area.
            double weight = rSq / (fullSq + rSq);
            float grown = (float) Math.sqrt(fullSq + rSq * 0.85F);
            // A splat landing beside the pool still spreads it: grow enough to roughly
            // bridge from this pool's edge to the new splat's edge.
            float cover = (float) ((d + this.full + r) * 0.5);
            this.full = Math.min(MAX, Math.max(grown, Math.min(cover, grown * 1.2F)));
            this.setPos(this.x + dx * weight, this.y, this.z + dz * weight);
            // Keeps at least one base life ahead and never more than two.
            this.lifetime = Math.min(this.age + this.baseLife * 2, Math.max(this.lifetime, this.age + this.baseLife));
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            // Refreshed each tick, so near keeps only pools still being ticked.
            this.seen = this.level.getGameTime();
            // Smoothly relax into the grown radius.
            this.quadSize += (this.full - this.quadSize) * 0.12F;
            // Fade out over the last part of the lifetime.
            float soak = Mth.clamp((this.age - this.lifetime * 0.55F) / (this.lifetime * 0.45F), 0.0F, 1.0F);
            this.alpha = 0.95F * (1.0F - soak);
            // Darkens to 0.65 by 62.5% of the lifetime, keeping a red tint.
            float dark = 1.0F - 0.35F * Math.min(1.0F, this.age / (float) this.lifetime * 1.6F);
            this.rCol = dark;
            this.gCol = dark * 0.9F;
            this.bCol = dark * 0.9F;
        }

        @Override
        public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
            // Pools are always drawn as the same two-sided flat pair as landed blood.
            float r = Mth.lerp(partialTick, this.oRoll, this.roll);
            Quaternionf q = new Quaternionf().rotationYXZ(r, -(float) (Math.PI / 2), 0.0F);
            this.extractRotatedQuad(state, camera, q, partialTick);
            q.rotationYXZ(r + (float) Math.PI, (float) (Math.PI / 2), 0.0F);
            this.extractRotatedQuad(state, camera, q, partialTick);
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
                // xd carries the splat size scale, capped at 3.
                float size = xd > 0.01 ? (float) Math.min(3.0, xd) : 1.0F;
                // Base radius 0.32–0.54, scaled by size.
                float full = (0.32F + random.nextFloat() * 0.22F) * size;
                BloodPool pool = BloodPool.near(level, x, y, z, full);
                if (pool != null) {
                    pool.absorb(x, z, full);
                    // Returning null spawns no particle; the splat only enlarged the existing
                    // pool.
                    return null;
                }
                BloodPool fresh = new BloodPool(level, x, y, z, this.sprites, full, size);
                LIVE.add(fresh);
                // Drops the oldest entry from tracking only; that pool keeps rendering but no
                // longer absorbs splats.
                if (LIVE.size() > 400) {
                    LIVE.remove(0);
                }
                return fresh;
            }
        }
    }

    // ── Ash: drifting, spinning flecks ──
    public static class Ash extends SingleQuadParticle {
        /**
         * Per-tick roll change, within ±0.125 radians.
         */
        private final float spin;

        Ash(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom()));
            // Adds up to ±0.01 horizontal jitter so flecks spawned together spread out.
            this.xd = xd + (this.random.nextDouble() - 0.5) * 0.02;
            this.yd = yd;
            this.zd = zd + (this.random.nextDouble() - 0.5) * 0.02;
            // Light gravity with strong drag makes the flecks drift slowly down.
            this.gravity = 0.05F;
            this.friction = 0.94F;
            this.lifetime = 50 + this.random.nextInt(40);
            this.quadSize = 0.035F + this.random.nextFloat() * 0.04F;
            this.spin = (this.random.nextFloat() - 0.5F) * 0.25F;
            this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
            this.oRoll = this.roll;
        }

        @Override
        public void tick() {
            // Stores the previous roll for render interpolation before this tick changes it.
            this.oRoll = this.roll;
            super.tick();
            this.roll += this.spin;
            // A sine sway whose phase is offset by spin, so flecks sway out of step.
            this.xd += Math.sin(this.age * 0.21 + this.spin * 40.0) * 0.0015;
            // Fades out over the final 20 ticks.
            this.alpha = Mth.clamp((this.lifetime - this.age) / 20.0F, 0.0F, 1.0F);
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
                return new Ash(level, x, y, z, xd, yd, zd, this.sprites);
            }
        }
    }

    // ── Spark: full-bright, short-lived, jittering flicker ──
    public static class Spark extends SingleQuadParticle {
        private final SpriteSet sprites;

        Spark(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom()));
            this.sprites = sprites;
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.gravity = 0.0F;
            // Strong drag stops the initial velocity within a few of its 3–8 ticks.
            this.friction = 0.6F;
            this.hasPhysics = false;
            this.lifetime = 3 + this.random.nextInt(6);
            this.quadSize = 0.03F + this.random.nextFloat() * 0.06F;
        }

        @Override
        public int getLightCoords(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            // Each tick picks a random frame, nudges the position up to ±0.025 per axis, and dims
            // to 0.35 a quarter of the time, giving the flicker.
            this.setSprite(this.sprites.get(this.random));
            this.x += (this.random.nextDouble() - 0.5) * 0.05;
            this.y += (this.random.nextDouble() - 0.5) * 0.05;
            this.z += (this.random.nextDouble() - 0.5) * 0.05;
            this.alpha = this.random.nextFloat() < 0.25F ? 0.35F : 1.0F;
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
                return new Spark(level, x, y, z, xd, yd, zd, this.sprites);
            }
        }
    }

    // ── Slash: brief full-bright quad with a short outward expansion ──
    public static class Slash extends SingleQuadParticle {
        private final SpriteSet sprites;

        /**
         * The provider passes xd as angle and yd as quadSize; a non-positive size falls back to
         * 1.0.
         */
        Slash(ClientLevel level, double x, double y, double z, double angle, double quadSize, SpriteSet sprites) {
            super(level, x, y, z, sprites.first());
            this.sprites = sprites;
            this.lifetime = 6;
            this.quadSize = (float) (quadSize > 0 ? quadSize : 1.0);
            this.roll = (float) angle;
            this.oRoll = this.roll;
            this.hasPhysics = false;
            this.gravity = 0.0F;
            this.setSpriteFromAge(sprites);
        }

        @Override
        public int getLightCoords(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public void tick() {
            // Replaces the base tick, so the quad never moves. Post-increment gives six visible
            // ticks, ages 0–5, before removal.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            if (this.age++ >= this.lifetime) {
                this.remove();
                return;
            }
            this.setSpriteFromAge(this.sprites);
            // 3% growth per tick, about 1.19x over the six ticks.
            this.quadSize *= 1.03F;
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
                return new Slash(level, x, y, z, xd, yd, this.sprites);
            }
        }
    }

    // ── Ember: rising full-bright glow that shrinks and fades ──
    public static class Ember extends SingleQuadParticle {
        private final SpriteSet sprites;
        private final float startSize;

        Ember(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.first());
            this.sprites = sprites;
            this.xd = xd;
            // The small upward kick plus negative gravity makes embers rise and speed up.
            this.yd = yd + 0.01;
            this.zd = zd;
            this.gravity = -0.04F;
            this.friction = 0.92F;
            // Lives 18–37 ticks.
            this.lifetime = 18 + this.random.nextInt(20);
            this.startSize = 0.04F + this.random.nextFloat() * 0.05F;
            this.quadSize = this.startSize;
            this.setSpriteFromAge(sprites);
        }

        @Override
        public int getLightCoords(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) {
                return;
            }
            this.setSpriteFromAge(this.sprites);
            float t = (float) this.age / this.lifetime;
            // Shrinks linearly to 30% of its start size by the end of its life.
            this.quadSize = this.startSize * (1.0F - t * 0.7F);
            // Small random horizontal drift each tick.
            this.xd += (this.random.nextDouble() - 0.5) * 0.006;
            this.zd += (this.random.nextDouble() - 0.5) * 0.006;
            // Opaque until about 29% of the lifetime, then fades linearly. Example: t 0.5 gives
            // 0.7, and a 10% chance each tick dims that by 0.6.
            this.alpha = Mth.clamp((1.0F - t) * 1.4F, 0.0F, 1.0F) * (this.random.nextFloat() < 0.1F ? 0.6F : 1.0F);
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
                return new Ember(level, x, y, z, xd, yd, zd, this.sprites);
            }
        }
    }
}
