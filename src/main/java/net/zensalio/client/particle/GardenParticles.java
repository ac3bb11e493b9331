/*
 * Five client-side particle kinds follow one pattern: a nested Provider receives the spawn
 * position and three auxiliary doubles, builds the particle with its sprite set, and the particle
 * then recomputes its motion, size, sprite and alpha every tick. Mote, Petal and Dust use the
 * auxiliary doubles as starting velocity, Fly reads them as a flee signal, and Drip ignores them.
 * Mote, Petal and Dust multiply their alpha by nearFade, which reads the live camera position, so
 * the fade follows the camera each tick. All five draw in the translucent layer.
 */
package net.zensalio.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client particle classes for the botany layer.
 */
public final class GardenParticles {

    /**
     * Holds only static nested types and one static helper, so it is never instantiated.
     */
    private GardenParticles() {}

    /**
     * Distance fade: particles close to the camera dissolve out before
     * they can clip through the view plane. Returns 0..1 alpha multiplier
     * (0 right at the lens).
     */
    public static float nearFade(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        // With no game renderer yet there is no camera to measure from, so the particle stays at
        // full opacity.
        if (mc.gameRenderer == null) return 1f;
        Vec3 eye = mc.gameRenderer.mainCamera().position();
        // The clamped ramp gives 0 at 0.45 blocks or less and 1 at 1.55 or more; at 1.0 block it
        // gives (1.0 - 0.45) / 1.1 = 0.5.
        double d = Math.sqrt(eye.distanceToSqr(x, y, z));
        // fade in between 0.45 and 1.55 blocks from the eye
        return (float) Mth.clamp((d - 0.45) / 1.1, 0.0, 1.0);
    }

    /**
     * Glowing mote that drifts without collision, pulses in size and brightness, and fades in and
     * out over its life.
     */
    public static class Mote extends SingleQuadParticle {
        private final float sway;
        private final float startSize;
        private final float pulse;

        Mote(ClientLevel level, double x, double y, double z,
             double xd, double yd, double zd, SpriteSet sprites) {
            // Passes a random index 0..3 against a range of 3, which picks one of four evenly
            // spaced frames across the sprite set.
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = false;
            this.gravity = 0f;
            this.friction = 0.97f;
            // Lives 50 to 99 ticks.
            this.lifetime = 50 + random.nextInt(50);
            this.startSize = 0.03f + random.nextFloat() * 0.035f;
            this.quadSize = this.startSize;
            this.sway = random.nextFloat() * 10f;
            this.pulse = 0.12f + random.nextFloat() * 0.10f;
            // Starts invisible so the first rendered frame never pops in before tick sets the
            // fade.
            this.alpha = 0f;
        }

        @Override
        public int getLightCoords(float partialTick) {
            // Packed light with full block and sky light, so the mote is full-bright regardless of
            // its surroundings.
            return 0xF000F0;
        }

        @Override
        public void tick() {
            super.tick();
            // super.tick may have removed the particle at the end of its life; updating it further
            // would be wasted work.
            if (this.removed) return;
            float t = (float) this.age / this.lifetime;
            // The sway phase keeps motes spawned together from wobbling in step; these small
            // pushes are damped by the 0.97 friction.
            this.xd += Mth.sin(this.age * 0.09f + this.sway) * 0.0009;
            this.zd += Mth.cos(this.age * 0.08f + this.sway) * 0.0009;
            // glow swings between 0.5 and 1.0, so size runs from 1.0 to 1.15 times startSize.
            float glow = 0.75f + 0.25f * Mth.sin(this.age * this.pulse + this.sway);
            this.quadSize = this.startSize * (0.85f + 0.30f * glow);
            // Fades in over the first 20% of life and out over the last 40%; at t = 0.1 the ramp
            // is 0.5 before glow and nearFade apply.
            this.alpha = Mth.clamp(t * 5f, 0, 1) * Mth.clamp((1 - t) * 2.5f, 0, 1) * glow
                    * nearFade(this.x, this.y, this.z);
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
            public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                           double x, double y, double z,
                                           double xAux, double yAux, double zAux, RandomSource random) {
                return new Mote(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /**
     * Fly circling a fixed centre, or, when spawned with non-zero velocity, darting away on a
     * shorter life.
     */
    public static class Fly extends SingleQuadParticle {
        private final SpriteSet sprites;
        /**
         * Orbit centre, fixed at the spawn point.
         */
        private final double cx, cy, cz;
        private final float radius;
        private final float speed;
        private float angle;
        private final boolean fleeing;

        Fly(ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(0, 1));
            this.sprites = sprites;
            this.cx = x;
            this.cy = y;
            this.cz = z;
            this.hasPhysics = false;
            this.gravity = 0f;
            this.lifetime = 60 + random.nextInt(60);
            this.quadSize = 0.035f + random.nextFloat() * 0.015f;
            this.radius = 0.2f + random.nextFloat() * 0.35f;
            // Angular step in radians per tick, magnitude 0.18 to 0.33, with a random sign
            // choosing the direction of orbit.
            this.speed = (0.18f + random.nextFloat() * 0.15f) * (random.nextBoolean() ? 1f : -1f);
            // 6.2831855f is 2π, so the starting angle is anywhere on the circle.
            this.angle = random.nextFloat() * 6.2831855f;
            this.alpha = 0f;
            // Any velocity whose squared length exceeds 1e-8 (speed above 0.0001) switches the fly
            // to flee mode; otherwise the auxiliary values are not used.
            this.fleeing = xd * xd + yd * yd + zd * zd > 1.0e-8;
            if (this.fleeing) {
                this.xd = xd;
                // Vertical flee speed is forced upward: 0.6 of its magnitude plus 0.04.
                this.yd = Math.abs(yd) * 0.6 + 0.04;
                this.zd = zd;
                // Fleeing flies vanish after 22 to 39 ticks.
                this.lifetime = 22 + random.nextInt(18);
            }
        }

        @Override
        public void tick() {
            // tick does not call super.tick, so it must save the previous position for
            // interpolation and handle ageing and removal itself.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            // Post-increment compares the old age, so the fly is removed on the tick after age
            // reaches lifetime.
            if (this.age++ >= this.lifetime) {
                this.remove();
                return;
            }
            if (this.fleeing) {
                // Flight mode: dart away, accelerating, jinking as it goes.
                this.xd *= 1.045;
                this.zd *= 1.045;
                // Vertical speed relaxes toward 0.003 / (1 - 0.97) = 0.1 per tick, so the climb
                // settles at that rate. Horizontal speed grows 4.5% per tick, about 3.7 times over
                // 30 ticks.
                this.yd = this.yd * 0.97 + 0.003;
                // On roughly one tick in four a random kick changes course.
                if (this.random.nextInt(4) == 0) {
                    this.xd += (this.random.nextFloat() - 0.5f) * 0.06f;
                    this.yd += (this.random.nextFloat() - 0.5f) * 0.03f;
                    this.zd += (this.random.nextFloat() - 0.5f) * 0.06f;
                }
                this.setPos(this.x + this.xd, this.y + this.yd, this.z + this.zd);
                // age % 2 against a range of 1 alternates the first and last frames every tick,
                // giving the wingbeat.
                this.setSprite(this.sprites.get(this.age % 2, 1));
                float f = (float) this.age / this.lifetime;
                // Fades in over the first 1/12 of life and out over the last third.
                this.alpha = Mth.clamp(f * 12f, 0, 1) * Mth.clamp((1 - f) * 3f, 0, 1);
                return;
            }
            // Orbit mode
            this.angle += this.speed * (0.7f + this.random.nextFloat() * 0.6f);
            // On one tick in nine a sideways jink of up to ±0.125 is added to the radius.
            float jink = this.random.nextInt(9) == 0 ? (this.random.nextFloat() - 0.5f) * 0.25f : 0f;
            // The radius breathes between 0.6 and 1.0 of its base value.
            double r = this.radius * (0.8 + 0.2 * Mth.sin(this.age * 0.31f)) + jink;
            // Position is set directly on the circle, with a vertical bob of ±0.12 around the
            // centre height.
            this.setPos(
                    this.cx + Mth.cos(this.angle) * r,
                    this.cy + Mth.sin(this.age * 0.23f) * 0.12 + jink * 0.3,
                    this.cz + Mth.sin(this.angle) * r);
            this.setSprite(this.sprites.get(this.age % 2, 1));
            float t = (float) this.age / this.lifetime;
            // Fades in over the first eighth of life and out over the last sixth.
            this.alpha = Mth.clamp(t * 8f, 0, 1) * Mth.clamp((1 - t) * 6f, 0, 1);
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
            public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                           double x, double y, double z,
                                           double xAux, double yAux, double zAux, RandomSource random) {
                return new Fly(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /**
     * Petal that falls with collision, sways and spins while airborne, and lies still once landed.
     */
    public static class Petal extends SingleQuadParticle {
        private final float sway;
        private final float spin;
        private int landed;

        Petal(ClientLevel level, double x, double y, double z,
              double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = true;
            this.gravity = 0.03f;
            this.friction = 0.90f;
            this.lifetime = 90 + random.nextInt(60);
            this.quadSize = 0.07f + random.nextFloat() * 0.05f;
            this.sway = random.nextFloat() * 10f;
            this.spin = (random.nextFloat() - 0.5f) * 0.3f;
            // Random starting rotation between 0 and 2π.
            this.roll = random.nextFloat() * 6.2831855f;
            // Small collision box so the petal settles on surfaces rather than hovering above
            // them.
            this.setSize(0.05f, 0.05f);
        }

        @Override
        public void tick() {
            // Saving roll before super.tick lets rendering interpolate the spin between ticks.
            this.oRoll = this.roll;
            super.tick();
            if (this.removed) return;
            // A landed petal stops sliding and stops spinning while counting ticks on the ground.
            if (this.onGround) {
                this.landed++;
                this.xd = 0;
                this.zd = 0;
            } else {
                this.xd += Mth.sin(this.age * 0.15f + this.sway) * 0.004;
                this.zd += Mth.cos(this.age * 0.12f + this.sway) * 0.004;
                this.roll += this.spin;
            }
            float t = (float) this.age / this.lifetime;
            // No fade-in: the petal is visible at spawn and fades only over the last quarter of
            // its life.
            this.alpha = Mth.clamp((1 - t) * 4f, 0, 1) * nearFade(this.x, this.y, this.z);
            // Removed after 41 grounded ticks, or earlier when super.tick ends its lifetime.
            if (this.landed > 40) this.remove();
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
            public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                           double x, double y, double z,
                                           double xAux, double yAux, double zAux, RandomSource random) {
                return new Petal(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /**
     * Drop that hangs in place growing, then falls under gravity, then spreads into a splash and
     * fades on landing.
     */
    public static class Drip extends SingleQuadParticle {
        private final SpriteSet sprites;
        private int hang;

        /**
         * Takes no velocity; the drop starts at rest.
         */
        Drip(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(0, 3));
            this.sprites = sprites;
            this.xd = 0;
            this.yd = 0;
            this.zd = 0;
            this.gravity = 0f;
            this.hasPhysics = true;
            this.lifetime = 120;
            // Hangs for 12 to 27 ticks before falling.
            this.hang = 12 + random.nextInt(16);
            this.quadSize = 0.03f + random.nextFloat() * 0.015f;
            this.setSize(0.02f, 0.02f);
        }

        @Override
        public int getLightCoords(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            if (this.hang > 0) {
                this.hang--;
                // Swells 1% per tick while hanging, about 1.22 times over 20 ticks.
                this.quadSize *= 1.01f;
                this.setSprite(this.sprites.get(0, 3));
                // On the last hanging tick gravity turns on and the release frame is shown.
                if (this.hang == 0) {
                    this.gravity = 0.6f;
                    this.setSprite(this.sprites.get(1, 3));
                }
                return;
            }
            // Frames across the range of 3 mark four stages: index 0 hanging, 1 release, 2
            // falling, 3 landed.
            if (this.onGround) {
                this.setSprite(this.sprites.get(3, 3));
                // The splash grows 15% per tick up to a cap of 0.08.
                this.quadSize = Math.min(this.quadSize * 1.15f, 0.08f);
                // Alpha falls 15% per tick; from full opacity it drops below 0.05 after 19 ticks
                // and the drop is removed.
                this.alpha *= 0.85f;
                if (this.alpha < 0.05f) this.remove();
            } else {
                this.setSprite(this.sprites.get(2, 3));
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
            public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                           double x, double y, double z,
                                           double xAux, double yAux, double zAux, RandomSource random) {
                return new Drip(level, x, y, z, sprites);
            }
        }
    }

    /**
     * Drifting dust quads that grow as they age; the glowing variant
     * (pollen) is full-bright and falls slower than the plain one (spores).
     */
    public static class Dust extends SingleQuadParticle {
        private final float sway;
        private final float startSize;
        private final boolean glows;

        Dust(ClientLevel level, double x, double y, double z,
             double xd, double yd, double zd, SpriteSet sprites, boolean glows) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.glows = glows;
            // Adds up to ±0.005 of random horizontal spread so grains from one spawn separate.
            this.xd = xd + (random.nextFloat() - 0.5f) * 0.01f;
            this.yd = yd;
            this.zd = zd + (random.nextFloat() - 0.5f) * 0.01f;
            this.hasPhysics = true;
            // Pollen sinks at a third of the spore rate.
            this.gravity = glows ? 0.002f : 0.006f;
            this.friction = 0.93f;
            this.lifetime = 40 + random.nextInt(50);
            // Spores start larger; both add up to 0.04 at random.
            this.startSize = (glows ? 0.035f : 0.05f) + random.nextFloat() * 0.04f;
            this.quadSize = this.startSize;
            this.sway = random.nextFloat() * 10f;
            this.alpha = 0f; // dusty air fades in, never pops
        }

        @Override
        public int getLightCoords(float partialTick) {
            // Pollen is full-bright; spores take the world's light at their position.
            return this.glows ? 0xF000F0 : super.getLightCoords(partialTick);
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            float t = (float) this.age / this.lifetime;
            this.xd += Mth.sin(this.age * 0.11f + this.sway) * 0.0012;
            this.zd += Mth.cos(this.age * 0.09f + this.sway) * 0.0012;
            // Grows steadily to 1.6 times startSize at the end of life.
            this.quadSize = this.startSize * (1f + 0.6f * t);
            // Fades in over the first sixth of life and out over the last half; spores peak at
            // 0.85 opacity.
            this.alpha = Mth.clamp(t * 6f, 0, 1) * Mth.clamp((1 - t) * 2f, 0, 1)
                    * (this.glows ? 1f : 0.85f) * nearFade(this.x, this.y, this.z);
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;
            private final boolean glows;

            public Provider(SpriteSet sprites, boolean glows) {
                this.sprites = sprites;
                this.glows = glows;
            }

            /**
             * spores and pollen fix the glows flag so both particle types share this one provider
             * class.
             */
            public static Provider spores(SpriteSet sprites) {
                return new Provider(sprites, false);
            }

            public static Provider pollen(SpriteSet sprites) {
                return new Provider(sprites, true);
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                           double x, double y, double z,
                                           double xAux, double yAux, double zAux, RandomSource random) {
                return new Dust(level, x, y, z, xAux, yAux, zAux, sprites, this.glows);
            }
        }
    }
}
