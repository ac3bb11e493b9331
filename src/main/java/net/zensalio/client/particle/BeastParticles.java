/*
 * Defines six client particle types, each a SingleQuadParticle with a nested Provider that the
 * particle engine calls to build it, passing the spawn position and using the three auxiliary
 * values as its starting velocity. Every constructor fixes one randomly chosen sprite and sets
 * gravity, friction, lifetime, size and block collision. Each tick lets the superclass move and
 * age the particle, returns if that removed it, and only then reshapes drift, roll, size or alpha
 * from the life fraction age over lifetime. Phase, size and shade values are drawn once per
 * particle, so particles spawned in one burst do not move or fade in step.
 */
package net.zensalio.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Client particle classes of the hollowed beasts: feathers, spores, souls, blood mist, sparks and
 * goo. Callers tint the untinted ones with setColor.
 */
public final class BeastParticles {

    /**
     * Only a holder for the nested particle classes, so it is never instantiated.
     */
    private BeastParticles() {}

    /** A feather that sways down under light gravity, rocking as it falls, and lies a while where it lands. */
    public static class Feather extends SingleQuadParticle {
        /**
         * Random phase from 0 to 10 added to every sway wave, so feathers released together rock
         * out of step.
         */
        private final float sway;

        Feather(ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, SpriteSet sprites) {
            // A random 0 to 3 is passed as an age over a lifetime of 3, choosing one sprite from
            // the set, which the feather keeps for its whole life.
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            // Collision is on, so the feather stops on blocks and onGround becomes true, which the
            // tick uses to end the swaying.
            this.hasPhysics = true;
            this.gravity = 0.05f;
            this.friction = 0.9f;
            // Lives 60 to 99 ticks.
            this.lifetime = 60 + random.nextInt(40);
            this.quadSize = 0.06f + random.nextFloat() * 0.04f;
            this.sway = random.nextFloat() * 10f;
            this.roll = random.nextFloat() * 6.2831855f;
            this.setSize(0.05f, 0.05f);
        }

        /**
         * With lifetime 80 and age 70 the alpha is (1 - 0.875) * 4 = 0.5, while the clamp holds it
         * at 1 for the first 60 ticks.
         */
        @Override
        public void tick() {
            // Saved before the superclass tick so rendering interpolates from last tick's roll to
            // the new one.
            this.oRoll = this.roll;
            super.tick();
            // The superclass tick removes the particle at the end of its life, and returning here
            // keeps the rest of the tick from touching a dead particle.
            if (this.removed) return;
            // Once landed, the nudges and rocking stop and the feather keeps its last tilt.
            if (!this.onGround) {
                // Small velocity nudges at different frequencies on x and z, 0.2 and 0.17, trace a
                // loose wandering loop rather than a straight back-and-forth.
                this.xd += Mth.sin(this.age * 0.2f + this.sway) * 0.004;
                this.zd += Mth.cos(this.age * 0.17f + this.sway) * 0.004;
                // Roll is set, not added, so the feather rocks within plus or minus 0.6 radians
                // instead of spinning.
                this.roll = Mth.sin(this.age * 0.25f + this.sway) * 0.6f;
            }
            // Opaque until the last quarter of its life.
            this.alpha = Mth.clamp((1 - (float) this.age / this.lifetime) * 4f, 0, 1);
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        /**
         * Holds the registered sprite set and makes a new feather on each call, with the aux
         * values as its velocity.
         */
        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                           double x, double y, double z,
                                           double xAux, double yAux, double zAux, RandomSource random) {
                return new Feather(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /** A drifting mote that wanders on its velocity, swells a little and fades in and out. */
    public static class Spore extends SingleQuadParticle {
        private final float sway;
        private final float startSize;

        Spore(ClientLevel level, double x, double y, double z,
              double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            // No collision and no gravity, so the spore follows only its given velocity, slowed by
            // friction, plus the sway nudges.
            this.hasPhysics = false;
            this.gravity = 0f;
            this.friction = 0.96f;
            // Lives 30 to 59 ticks.
            this.lifetime = 30 + random.nextInt(30);
            this.startSize = 0.03f + random.nextFloat() * 0.03f;
            this.quadSize = this.startSize;
            this.sway = random.nextFloat() * 10f;
            // Starts invisible so it does not appear at full strength before its first tick sets
            // the fade-in.
            this.alpha = 0f;
        }

        @Override
        public int getLightCoords(float partialTick) {
            // Full-bright packed light, so the spore glows at the same brightness whatever the
            // light around it.
            return 0xF000F0;
        }

        /**
         * At t = 0.1 the alpha is 0.5 * 1 = 0.5, and at t = 0.8 it is 1 * 0.4 = 0.4.
         */
        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            float t = (float) this.age / this.lifetime;
            this.xd += Mth.sin(this.age * 0.12f + this.sway) * 0.001;
            this.zd += Mth.cos(this.age * 0.1f + this.sway) * 0.001;
            // Size grows linearly from startSize to 1.4 times it at the end of life, for example
            // 0.05 to 0.07.
            this.quadSize = this.startSize * (1f + 0.4f * t);
            // Fades in over the first fifth of its life and out over the last half.
            this.alpha = Mth.clamp(t * 5f, 0, 1) * Mth.clamp((1 - t) * 2f, 0, 1);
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
                return new Spore(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /** A beast's pale soul: it climbs slowly, wavering, and thins out as it rises. */
    public static class Soul extends SingleQuadParticle {
        private final float sway;

        Soul(ClientLevel level, double x, double y, double z,
             double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = false;
            // Negative gravity makes the soul rise slowly rather than fall.
            this.gravity = -0.002f;
            this.friction = 0.98f;
            this.lifetime = 40 + random.nextInt(20);
            this.quadSize = 0.2f + random.nextFloat() * 0.05f;
            this.sway = random.nextFloat() * 10f;
            // Starts invisible and fades in from the first tick.
            this.alpha = 0f;
        }

        @Override
        public int getLightCoords(float partialTick) {
            return 0xF000F0;
        }

        /**
         * Peak alpha is 0.75; at t = 0.05 it is 0.5 * 1 * 0.75 = 0.375, and at t = 0.8 it is 1 *
         * 0.4 * 0.75 = 0.3.
         */
        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            float t = (float) this.age / this.lifetime;
            // Gentle sideways nudges of amplitude 0.002 make the climb waver.
            this.xd += Mth.sin(this.age * 0.15f + this.sway) * 0.002;
            this.zd += Mth.cos(this.age * 0.13f + this.sway) * 0.002;
            // Fades in over the first tenth of its life and out over the last half.
            this.alpha = Mth.clamp(t * 10f, 0, 1) * Mth.clamp((1 - t) * 2f, 0, 1) * 0.75f;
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
                return new Soul(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /** A puff of blood mist: it spreads, slows and sinks a little, swelling as it thins. */
    public static class Mist extends SingleQuadParticle {
        private final float startSize;

        Mist(ClientLevel level, double x, double y, double z,
             double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = false;
            this.gravity = 0.01f;
            // The low friction of 0.85 kills the initial spread within a few ticks, leaving the
            // light gravity to sink the puff.
            this.friction = 0.85f;
            this.lifetime = 20 + random.nextInt(20);
            this.startSize = 0.12f + random.nextFloat() * 0.1f;
            this.quadSize = this.startSize;
            this.roll = random.nextFloat() * 6.2831855f;
            this.oRoll = this.roll;
            // A shade from 0.55 to 0.8 sets red, with green at 6% and blue at 8% of it, giving
            // dark to mid blood reds.
            float shade = 0.55f + random.nextFloat() * 0.25f;
            this.setColor(shade, shade * 0.06f, shade * 0.08f);
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            float t = (float) this.age / this.lifetime;
            // Swells from startSize to 2.5 times it, for example 0.2 to 0.5.
            this.quadSize = this.startSize * (1f + 1.5f * t);
            // Alpha falls linearly from 0.8 at birth to 0 at the end; at t = 0.5 it is 0.4.
            this.alpha = (1 - t) * 0.8f;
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
                return new Mist(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /** A bright spark: it flies on its velocity under gravity, shrinking, and dims out quickly. */
    public static class Spark extends SingleQuadParticle {

        Spark(ClientLevel level, double x, double y, double z,
              double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = true;
            // Gravity of 0.4 makes sparks arc down fast, and collision stops them on blocks.
            this.gravity = 0.4f;
            this.friction = 0.95f;
            // Lives only 8 to 17 ticks.
            this.lifetime = 8 + random.nextInt(10);
            this.quadSize = 0.03f + random.nextFloat() * 0.02f;
            this.setSize(0.02f, 0.02f);
        }

        @Override
        public int getLightCoords(float partialTick) {
            // Full-bright packed light, so sparks stay bright in the dark.
            return 0xF000F0;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            float t = (float) this.age / this.lifetime;
            // Alpha stays high early and drops late: t = 0.5 gives 1 - 0.25 = 0.75, and t = 0.9
            // gives 0.19.
            this.alpha = 1 - t * t;
            // The shrink compounds each tick, so after 17 ticks the size is about 0.95^17, roughly
            // 0.42 of its start.
            this.quadSize *= 0.95f;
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
                return new Spark(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /** A blob of goo: it falls heavily, flattens where it lands and fades as it soaks away. */
    public static class Goo extends SingleQuadParticle {
        /**
         * Set on the first tick the goo is on the ground, so the spread and the age jump happen
         * only once.
         */
        private boolean landed;

        Goo(ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = true;
            // Heavy gravity of 0.6 with collision on, so the blob drops quickly and comes to rest
            // on blocks.
            this.gravity = 0.6f;
            this.friction = 0.98f;
            this.lifetime = 40 + random.nextInt(30);
            this.quadSize = 0.04f + random.nextFloat() * 0.04f;
            this.setSize(0.03f, 0.03f);
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            if (this.onGround && !this.landed) {
                // Spreads once on landing and leaves its last 20 ticks to fade.
                this.landed = true;
                this.quadSize *= 1.6f;
                // Leaves at most 20 ticks to live: with lifetime 60 and landing at age 10, age
                // jumps to 40, while a blob that lands at age 50 keeps its age.
                this.age = Math.max(this.age, this.lifetime - 20);
            }
            // Airborne goo stays opaque, and after landing the alpha counts down over the last 20
            // ticks; with lifetime 60, age 50 gives 10 / 20 = 0.5.
            this.alpha = this.landed ? Mth.clamp((this.lifetime - this.age) / 20f, 0, 1) : 1f;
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
                // The aux values become the blob's starting velocity.
                return new Goo(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }
}
