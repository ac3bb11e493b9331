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
import net.zensalio.ModRegistry;

/**
 * Client particle classes of the Hollow Saint: shadow wisps, void embers, soul faces and bone
 * shards.
 */
public final class SaintParticles {

    private SaintParticles() {}

    /**
     * A large shadow wisp: spawned like any wisp, then grown by {@code scale} and given its own
     * lifetime. Nothing more is done where the engine makes no wisp.
     */
    public static void bigWisp(ClientLevel level, double x, double y, double z,
                               double xd, double yd, double zd, float scale, int lifetime) {
        Particle p = Minecraft.getInstance().particleEngine.createParticle(ModRegistry.SHADOW_WISP.get(),
                x, y, z, xd, yd, zd);
        if (p instanceof Wisp w) w.grow(scale, lifetime);
    }

    /**
     * A wisp drawn into a vortex around (cx, cy, cz): it starts {@code radius} blocks out at the
     * given angle and height, turns by {@code spin} radians a tick (faster as it closes in), and
     * reaches the centre at the end of its {@code lifetime}.
     */
    public static void vortex(ClientLevel level, double cx, double cy, double cz, double radius,
                              double angle, double y, double spin, int lifetime) {
        Particle p = Minecraft.getInstance().particleEngine.createParticle(ModRegistry.SHADOW_WISP.get(),
                cx + Math.cos(angle) * radius, y, cz + Math.sin(angle) * radius, 0, 0, 0);
        if (p instanceof Wisp w) w.swirl(cx, cy, cz, radius, angle, y, spin, lifetime);
    }

    /** A soft dark puff that rises, swells and fades; or, in a vortex, spirals into its centre. */
    public static class Wisp extends SingleQuadParticle {
        private float startSize;
        private final float sway;
        private boolean swirling;
        private double cx, cy, cz, radius, angle, startY, spin;

        Wisp(ClientLevel level, double x, double y, double z,
             double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = false;
            this.gravity = -0.004f;
            this.friction = 0.92f;
            this.lifetime = 30 + random.nextInt(20);
            this.startSize = 0.15f + random.nextFloat() * 0.1f;
            this.quadSize = this.startSize;
            this.sway = random.nextFloat() * 10f;
            this.roll = random.nextFloat() * 6.2831855f;
            this.oRoll = this.roll;
            float shade = 0.06f + random.nextFloat() * 0.08f;
            this.setColor(shade, shade * 0.8f, shade * 1.2f);
            this.alpha = 0f;
        }

        void grow(float scale, int lifetime) {
            this.startSize *= scale;
            this.quadSize = this.startSize;
            this.lifetime = lifetime;
        }

        void swirl(double cx, double cy, double cz, double radius, double angle, double y,
                   double spin, int lifetime) {
            this.swirling = true;
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            this.radius = radius;
            this.angle = angle;
            this.startY = y;
            this.spin = spin;
            this.lifetime = lifetime;
        }

        @Override
        public void tick() {
            this.oRoll = this.roll;
            if (!this.swirling) {
                super.tick();
                if (this.removed) return;
                this.xd += Mth.sin(this.age * 0.1f + this.sway) * 0.002;
                this.zd += Mth.cos(this.age * 0.1f + this.sway) * 0.002;
            } else {
                // This tick moves the wisp itself, so it keeps the previous position and its age.
                this.xo = this.x;
                this.yo = this.y;
                this.zo = this.z;
                if (this.age++ >= this.lifetime) {
                    this.remove();
                    return;
                }
                float t = (float) this.age / this.lifetime;
                // The radius closes in on an ease-in curve, and the turn speeds up to three times
                // its start as it does.
                double r = this.radius * (1 - t * t);
                this.angle += this.spin * (1 + 2 * t);
                this.setPos(this.cx + Math.cos(this.angle) * r, Mth.lerp(t * t, this.startY, this.cy),
                        this.cz + Math.sin(this.angle) * r);
            }
            float t = (float) this.age / this.lifetime;
            this.roll += 0.05f;
            this.quadSize = this.startSize * (1f + 0.8f * t);
            // Fades in over the first fifth of its life and out over the last half.
            this.alpha = Mth.clamp(t * 5f, 0, 1) * Mth.clamp((1 - t) * 2f, 0, 1) * 0.8f;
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
                return new Wisp(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /** A small violet ember that glows full-bright, drifts on its velocity and flickers out. */
    public static class Ember extends SingleQuadParticle {
        private final float flicker;

        Ember(ClientLevel level, double x, double y, double z,
              double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = false;
            this.gravity = 0f;
            this.friction = 0.9f;
            this.lifetime = 20 + random.nextInt(20);
            this.quadSize = 0.04f + random.nextFloat() * 0.04f;
            this.flicker = random.nextFloat() * 10f;
            this.setColor(0.55f + random.nextFloat() * 0.2f, 0.2f, 0.85f + random.nextFloat() * 0.15f);
        }

        @Override
        public int getLightCoords(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            float t = (float) this.age / this.lifetime;
            // The flicker runs between 0.6 and 1.0, and the ember shrinks as it fades.
            this.alpha = (0.8f + 0.2f * Mth.sin(this.age * 1.3f + this.flicker)) * (1 - t);
            this.quadSize *= 0.98f;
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
                return new Ember(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }

    /** A pale face that drifts on its velocity, slowing, and fades in and out over a long life. */
    public static class Soul extends SingleQuadParticle {
        private final float sway;

        Soul(ClientLevel level, double x, double y, double z,
             double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = false;
            this.gravity = 0f;
            this.friction = 0.96f;
            this.lifetime = 50 + random.nextInt(30);
            this.quadSize = 0.25f + random.nextFloat() * 0.15f;
            this.sway = random.nextFloat() * 10f;
            this.alpha = 0f;
        }

        @Override
        public int getLightCoords(float partialTick) {
            return 0xF000F0;
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            float t = (float) this.age / this.lifetime;
            this.xd += Mth.sin(this.age * 0.07f + this.sway) * 0.002;
            this.zd += Mth.cos(this.age * 0.06f + this.sway) * 0.002;
            // Fades in over the first tenth of its life and out over the last third.
            this.alpha = Mth.clamp(t * 10f, 0, 1) * Mth.clamp((1 - t) * 3f, 0, 1) * 0.7f;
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

    /** A bone splinter thrown on its velocity: it tumbles under gravity and lies where it lands. */
    public static class Shard extends SingleQuadParticle {
        private final float spin;

        Shard(ClientLevel level, double x, double y, double z,
              double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, sprites.get(level.getRandom().nextInt(4), 3));
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.hasPhysics = true;
            this.gravity = 1.0f;
            this.friction = 0.98f;
            this.lifetime = 60 + random.nextInt(40);
            this.quadSize = 0.05f + random.nextFloat() * 0.05f;
            this.spin = (random.nextFloat() - 0.5f) * 0.8f;
            this.roll = random.nextFloat() * 6.2831855f;
            this.oRoll = this.roll;
            this.setSize(0.05f, 0.05f);
        }

        @Override
        public void tick() {
            this.oRoll = this.roll;
            super.tick();
            if (this.removed) return;
            if (this.onGround) {
                this.xd *= 0.5;
                this.zd *= 0.5;
            } else {
                this.roll += this.spin;
            }
            // Opaque until the last fifth of its life.
            this.alpha = Mth.clamp((1 - (float) this.age / this.lifetime) * 5f, 0, 1);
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
                return new Shard(level, x, y, z, xAux, yAux, zAux, sprites);
            }
        }
    }
}
