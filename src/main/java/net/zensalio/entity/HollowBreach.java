/*
 * Runs a rift entity that the server spawns through open and then drives tick by tick. It first
 * counts its OPENED value up to openTicks, then hums and hands every living, non-spectator,
 * unmounted player inside its mouth box to Act2Events.throughBreach. Three synced integers hold
 * the shared state: the kind, the opened ticks, and the closing ticks, where -1 means not closing.
 * The client reads these same values to build its particles. While not closing, each server tick
 * polls mustClose, which asks a different event flag depending on the kind. Once closing begins,
 * forced kinds run snapTick and all other kinds run closeTick, and both end by pushing nearby
 * players and discarding the entity.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.Act2Events;
import net.zensalio.event.BloomEvents;
import net.zensalio.event.LaunchEvents;

/**
 * A standing rift in the world. Players who step into its mouth once it
 * is fully open are passed to {@link Act2Events#throughBreach}.
 *
 * <p>A normal breach opens over {@link #OPEN_TICKS} (~3.5 s) and closes
 * over {@link #CLOSE_TICKS}; forced rifts open and snap shut much faster.
 */
public class HollowBreach extends Entity {

    // Act 2 kinds. New breaches default to SOURCE.
    public static final int SOURCE = 0;
    /**
     * Both SOURCE and BACK fall through to the Act 2 sealed check in mustClose. Kind values are
     * compared by range, so their order matters: 2 and above count as bloom, and 4 and above count
     * as forced.
     */
    public static final int BACK = 1;

    // Bloom kinds (Act 4): closed by the bloom events.
    public static final int BLOOM_SOURCE = 2;
    /**
     * Closes once BloomEvents.devoured reports true, while BLOOM_SOURCE waits on
     * BloomEvents.broken.
     */
    public static final int BLOOM_BACK = 3;

    // Launch kinds (Act 6): forced rifts that open and snap shut fast,
    // closed once the launch rifts are shut.
    public static final int BLOOM_FORCED = 4;
    /**
     * Counts as forced because its value is at least BLOOM_FORCED, so it opens and snaps like
     * BLOOM_FORCED, only at a scale of 1.5 instead of 1.9.
     */
    public static final int BLOOM_LEDGE = 5;

    /**
     * Sets the opening length for non-forced kinds, the synced default, the load clamp and the
     * value set by an instant open. That value is already past the forced length of 24, so instant
     * forced rifts also start fully open.
     */
    public static final int OPEN_TICKS = 70; // ~3.5 s opening
    /**
     * Measured in blocks before scaling. A forced rift is 3.2 × 1.9 = 6.08 tall, with its centre
     * at 3.04 above the feet.
     */
    public static final float HEIGHT = 3.2F;

    /**
     * Synced so the client picks the same colours, scale and particle set as the server.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(HollowBreach.class, EntityDataSerializers.INT);
    /**
     * Counts ticks since opening began and stops once the opening length is reached.
     */
    private static final EntityDataAccessor<Integer> OPENED = SynchedEntityData.defineId(HollowBreach.class, EntityDataSerializers.INT);
    /**
     * Holds -1 until startClosing runs, then counts up by one each server tick until removal.
     */
    private static final EntityDataAccessor<Integer> CLOSING = SynchedEntityData.defineId(HollowBreach.class, EntityDataSerializers.INT);
    /**
     * closeTick compares directly against this constant, while snapTick uses closeTicks(), which
     * is 22 for forced kinds.
     */
    public static final int CLOSE_TICKS = 120;

    public HollowBreach(EntityType<? extends HollowBreach> type, Level level) {
        super(type, level);
        // With no physics and no gravity, the rift stays exactly where open snapped it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Open a breach at {@code at} (feet). Server-side. */
    public static HollowBreach open(ServerLevel level, Vec3 at, int kind, boolean instant) {
        // create can return null, in which case nothing is spawned and the caller receives null.
        HollowBreach breach = ModRegistry.HOLLOW_BREACH.get().create(level, EntitySpawnReason.TRIGGERED);
        if (breach != null) {
            breach.entityData.set(KIND, kind);
            // An instant breach skips the opening phase. A start of 0 makes the first server tick
            // play the opening sounds.
            breach.entityData.set(OPENED, instant ? OPEN_TICKS : 0);
            breach.snapTo(at.x, at.y, at.z, 0F, 0F);
            level.addFreshEntity(breach);
        }
        return breach;
    }

    public int kind() {
        return this.entityData.get(KIND);
    }

    public boolean isBloom() {
        return this.kind() >= BLOOM_SOURCE;
    }

    /** Particle tints: a dark core colour and a bright edge colour. */
    public int darkColor() {
        return this.isBloom() ? 0x3E7A12 : 0xB00A14;
    }

    public int brightColor() {
        return this.isBloom() ? 0x9CFF4A : 0xFF3A20;
    }

    /** Visual/collision scale: forced rifts are widest, ledge rifts wider than normal. */
    public float scale() {
        int k = this.kind();
        // Example: kind 4 gives 1.9, kind 5 gives 1.5, and kinds 0 to 3 give 1.0. Only forced
        // kinds are ever scaled.
        return k == BLOOM_FORCED ? 1.9F : k == BLOOM_LEDGE ? 1.5F : 1.0F;
    }

    public boolean isForced() {
        return this.kind() >= BLOOM_FORCED;
    }

    /** Forced rifts tear open fast. */
    public int openTicks() {
        // At 20 ticks per second, a forced rift opens in about 1.2 s and a normal one in 3.5 s.
        return this.isForced() ? 24 : OPEN_TICKS;
    }

    public int closeTicks() {
        return this.isForced() ? 22 : CLOSE_TICKS;
    }

    /**
     * Forced kinds are checked first, so both launch kinds close on the launch flag rather than on
     * a bloom flag.
     */
    private boolean mustClose() {
        if (this.isForced()) return LaunchEvents.riftsShut();
        if (this.kind() == BLOOM_SOURCE) return BloomEvents.broken();
        if (this.kind() == BLOOM_BACK) return BloomEvents.devoured();
        return Act2Events.breachesSealed();
    }

    /** Begin the closing sequence. */
    public void startClosing() {
        // Acts only on -1, so repeated calls while already closing don't restart the countdown.
        if (this.entityData.get(CLOSING) < 0) {
            this.entityData.set(CLOSING, 0);
        }
    }

    public boolean isClosing() {
        return this.entityData.get(CLOSING) >= 0;
    }

    public float closeness(float partialTick) {
        int c = this.entityData.get(CLOSING);
        // Example: a normal breach with c = 60 and partialTick 0.5 gives 60.5 / 120 ≈ 0.50. A
        // forced one with c = 11 gives 11.5 / 22 ≈ 0.52.
        return c < 0 ? 0F : Mth.clamp((c + partialTick) / (float) this.closeTicks(), 0F, 1F);
    }

    public float openness(float partialTick) {
        int o = this.entityData.get(OPENED);
        int n = this.openTicks();
        // The early return reports fully open when OPENED is past the limit, as with a value of 70
        // on a forced rift whose limit is 24.
        return o >= n ? 1F : Mth.clamp((o + partialTick) / (float) n, 0F, 1F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, SOURCE);
        // Defaults to fully open, so a breach created by any path other than open (for example a
        // loaded one) is active at once.
        builder.define(OPENED, OPEN_TICKS);
        builder.define(CLOSING, -1);
    }

    @Override
    public void tick() {
        super.tick();
        // All state changes happen on the server, and the client only draws particles from the
        // synced values.
        if (this.level() instanceof ServerLevel server) {
            this.serverTick(server);
        } else {
            this.clientParticles();
        }
    }

    private void serverTick(ServerLevel server) {
        float sc = this.scale();
        double x = this.getX();
        // Sounds and particles come from the scaled vertical centre of the rift, not from its
        // feet.
        double y = this.getY() + HEIGHT * 0.5 * sc;
        double z = this.getZ();

        int closing = this.entityData.get(CLOSING);
        // Closing takes priority: a closing rift no longer polls mustClose, opens or lets players
        // pass.
        if (closing >= 0) {
            if (this.isForced()) {
                this.snapTick(server, closing);
            } else {
                this.closeTick(server, closing);
            }
            return;
        }
        if (this.mustClose()) {
            // If no player is within 48 blocks, the breach is removed silently, with no closing
            // effects or push.
            if (server.getNearestPlayer(this, 48) != null) {
                this.startClosing();
            } else {
                this.discard();
            }
            return;
        }

        int o = this.entityData.get(OPENED);
        // Forced rifts open here. The normal branch below excludes forced kinds, so each kind
        // opens on exactly one path.
        if (this.isForced() && o < this.openTicks()) {
            this.entityData.set(OPENED, o + 1);
            // The tear sound and burst play only on the first opening tick.
            if (o == 0) {
                server.playSound(null, x, y, z, ModRegistry.FORCED_TEAR.get(), SoundSource.AMBIENT, 5F, 0.8F);
                server.playSound(null, x, y, z, SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 2.5F, 0.4F);
                server.sendParticles(new DustParticleOptions(this.brightColor(), 2.2F),
                        x, y, z, 60, 1.2 * sc, 1.6 * sc, 1.2 * sc, 0.2);
                server.sendParticles(ModRegistry.CARRION_FLY.get(),
                        x, y, z, 40, 1.0 * sc, 1.4 * sc, 1.0 * sc, 0.0);
            }
            return;
        }
        if (o < OPEN_TICKS && !this.isForced()) {
            this.entityData.set(OPENED, o + 1);
            if (o == 0) {
                server.playSound(null, x, y, z, ModRegistry.BREACH_OPEN.get(), SoundSource.AMBIENT, 4F, 1.0F);
                server.playSound(null, x, y, z, SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 2F, 0.5F);
            }
            // Low warden charges as it widens.
            if (o == 24 || o == 44) {
                server.playSound(null, x, y, z, SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.AMBIENT, 1.5F, 0.5F);
            }
            return; // not open yet: no hum, no passage
        }

        // Timing uses tickCount, so forced rifts hum every 3 s and normal ones every 4.5 s,
        // whenever the tick count lines up.
        if (this.isForced()) {
            if (this.tickCount % 60 == 0) {
                server.playSound(null, x, y, z, ModRegistry.RIFT_FORCED_HUM.get(), SoundSource.AMBIENT, 3F,
                        0.85F + this.random.nextFloat() * 0.1F);
            }
        } else if (this.tickCount % 90 == 0) {
            server.playSound(null, x, y, z, ModRegistry.BREACH_HUM.get(), SoundSource.AMBIENT, 1.6F,
                    0.9F + this.random.nextFloat() * 0.15F);
        }

        // Players standing in the mouth pass through.
        double hw = 0.55 * sc;
        // A normal breach gets a box 1.1 blocks wide and 3.0 tall. A forced one is about 2.09 wide
        // and 5.88 tall.
        AABB mouth = new AABB(this.getX() - hw, this.getY(), this.getZ() - hw,
                this.getX() + hw, this.getY() + HEIGHT * sc - 0.2, this.getZ() + hw);
        for (ServerPlayer p : server.getEntitiesOfClass(ServerPlayer.class, mouth)) {
            if (p.isAlive() && !p.isSpectator() && !p.isPassenger()) {
                // This runs on every tick that a player remains inside the box, not just once.
                Act2Events.throughBreach(p, this);
            }
        }
    }

    /**
     * Closing of a normal breach over {@link #CLOSE_TICKS} (~6 s): sounds
     * and inward particles, a sonic boom near the end, then a burst that
     * pushes nearby players away before the breach is removed.
     */
    private void closeTick(ServerLevel server, int c) {
        double x = this.getX();
        // The height is left unscaled here because closeTick only runs for non-forced kinds, whose
        // scale is 1.
        double y = this.getY() + HEIGHT * 0.5;
        double z = this.getZ();
        // The counter advances first, so the checks below see the value from before this tick.
        this.entityData.set(CLOSING, c + 1);

        if (c == 0) {
            server.playSound(null, x, y, z, ModRegistry.BREACH_CLOSE.get(), SoundSource.AMBIENT, 4F, 1.0F);
            server.playSound(null, x, y, z, SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.AMBIENT, 1.4F, 0.45F);
        }
        if (c == 40) {
            server.playSound(null, x, y, z, SoundEvents.END_PORTAL_SPAWN, SoundSource.AMBIENT, 1.2F, 1.6F);
        }
        // Fires at c = 0, 6, …, 102, which gives 18 bursts, then stops before the boom at 108.
        if (c % 6 == 0 && c < 106) {
            server.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    x, y, z, 14, 1.6, 1.2, 1.6, 0.06);
            server.sendParticles(new DustParticleOptions(this.darkColor(), 1.2F),
                    x, y, z, 6, 1.4, 1.3, 1.4, 0.0);
        }
        if (c == 108) {
            // Sonic boom shortly before the breach shuts.
            server.playSound(null, x, y, z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.AMBIENT, 1.0F, 0.5F);
        }
        // Reached on the 121st closing tick, when c equals 120.
        if (c >= CLOSE_TICKS) {
            server.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 1, 0, 0, 0, 0);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 30, 0.4, 1.0, 0.4, 0.08);
            server.sendParticles(ParticleTypes.ASH, x, y, z, 60, 1.6, 1.4, 1.6, 0.02);
            server.sendParticles(new DustParticleOptions(this.brightColor(), 1.6F),
                    x, y, z, 40, 0.3, 1.2, 0.3, 0.25);
            server.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT, 0.9F, 0.55F);
            // Knock back anyone nearby.
            for (ServerPlayer p : server.getEntitiesOfClass(ServerPlayer.class,
                    this.getBoundingBox().inflate(6.0))) {
                // Passing the player's own Y zeroes the vertical part, so the direction is
                // horizontal only.
                Vec3 away = p.position().subtract(x, p.getY(), z);
                // A player standing almost exactly at the centre would have no direction to
                // normalize, so they are pushed toward +Z instead.
                away = away.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : away.normalize();
                p.push(away.x * 0.6, 0.25, away.z * 0.6);
                // Marks the player so the velocity from push is sent to their client.
                p.needsSync = true;
            }
            this.discard();
        }
    }

    /**
     * A forced rift snapping shut over {@link #closeTicks()}: a flash, a
     * particle burst and a push outward for nearby players. Entry is
     * already locked once {@code closing >= 0}.
     */
    private void snapTick(ServerLevel server, int c) {
        float sc = this.scale();
        double x = this.getX();
        double y = this.getY() + HEIGHT * 0.5 * sc;
        double z = this.getZ();
        this.entityData.set(CLOSING, c + 1);

        if (c == 0) {
            server.playSound(null, x, y, z, ModRegistry.RIFT_SNAP.get(), SoundSource.AMBIENT, 6F, 1.0F);
        }
        // Fires at c = 0, 3, 6, …, so a 22-tick snap draws 8 bursts.
        if (c % 3 == 0) {
            // Particles drawn into the shrinking gap.
            server.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    x, y, z, 20, 1.4 * sc, 1.4 * sc, 1.4 * sc, 0.1);
        }
        // Forced rifts end after 22 ticks, with a wider radius (7) and a harder push (0.8
        // horizontal, 0.3 up) than normal breaches.
        if (c >= this.closeTicks()) {
            server.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFB8FF7A), x, y, z, 1, 0, 0, 0, 0);
            server.sendParticles(new DustParticleOptions(this.brightColor(), 2.0F),
                    x, y, z, 70, 0.4, 1.6 * sc, 0.4, 0.35);
            server.sendParticles(ModRegistry.CARRION_FLY.get(),
                    x, y, z, 30, 0.6, 1.2 * sc, 0.6, 0.0);
            // A hard push outward.
            for (ServerPlayer p : server.getEntitiesOfClass(ServerPlayer.class,
                    this.getBoundingBox().inflate(7.0))) {
                Vec3 away = p.position().subtract(x, p.getY(), z);
                away = away.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : away.normalize();
                p.push(away.x * 0.8, 0.3, away.z * 0.8);
                p.needsSync = true;
            }
            this.discard();
        }
    }

    private void clientParticles() {
        Level level = this.level();
        RandomSource r = this.random;
        // Uses a partial tick of 0 because particles spawn once per client tick.
        float open = this.openness(0.0F);
        // For a normal breach, openness at OPENED = 1 is 1/70 ≈ 0.014, so nothing is drawn. At
        // OPENED = 2 it is ≈ 0.029, so particles start.
        if (open <= 0.02F) return; // not torn yet
        double x = this.getX();
        double y = this.getY();
        double z = this.getZ();
        float sc = this.scale();

        float closing = this.closeness(0.0F);
        // While closing, only the inward-pull particles are drawn, replacing the rim, mouth and
        // opening effects.
        if (closing > 0F) {
            // Closing: dust pulled toward the centre, harder as it closes.
            for (int i = 0; i < 4; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                double d = 1.5 + r.nextDouble() * 3.0;
                double py = y + 0.2 + r.nextDouble() * (HEIGHT * sc);
                double px = x + Math.cos(a) * d;
                double pz = z + Math.sin(a) * d;
                // The pull runs from 0.08 at the start of closing to 0.20 at the end, so particles
                // are drawn in faster as it shuts.
                double pull = 0.08 + 0.12 * closing;
                level.addParticle(new DustParticleOptions(
                                r.nextInt(3) == 0 ? this.brightColor() : this.darkColor(), 0.8F + r.nextFloat() * 0.7F),
                        px, py, pz, (x - px) * pull, (y + HEIGHT * sc * 0.5 - py) * pull, (z - pz) * pull);
            }
            if (r.nextFloat() < 0.6F) {
                double a = r.nextDouble() * Math.PI * 2;
                double d = 2.0 + r.nextDouble() * 2.0;
                double px = x + Math.cos(a) * d;
                double pz = z + Math.sin(a) * d;
                level.addParticle(ParticleTypes.ASH, px, y + r.nextDouble() * (HEIGHT * sc), pz,
                        (x - px) * 0.10, 0.0, (z - pz) * 0.10);
            }
            return;
        }

        // Dust drifting around the rim.
        for (int i = 0; i < 2; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double d = 1.2 + r.nextDouble() * 1.8;
            double py = y + 0.2 + r.nextDouble() * (HEIGHT * sc);
            double px = x + Math.cos(a) * d;
            double pz = z + Math.sin(a) * d;
            level.addParticle(new DustParticleOptions(
                            r.nextInt(3) == 0 ? this.brightColor() : this.darkColor(), 0.7F + r.nextFloat() * 0.6F),
                    px, py, pz, (x - px) * 0.06 * open, (y + HEIGHT * sc * 0.5 - py) * 0.02, (z - pz) * 0.06 * open);
        }
        // Ash around the mouth.
        if (r.nextFloat() < 0.5F * open) {
            level.addParticle(r.nextBoolean() ? ParticleTypes.ASH : ParticleTypes.WHITE_ASH,
                    x + (r.nextDouble() - 0.5) * 3.0,
                    y + r.nextDouble() * (HEIGHT * sc),
                    z + (r.nextDouble() - 0.5) * 3.0, 0, 0, 0);
        }
        // Bloom kinds emit flies and spores in place of shadow wisps, and every chance scales with
        // openness.
        if (this.isBloom()) {
            // Carrion flies and spores drift out of a bloom breach.
            if (r.nextFloat() < 0.35F * open) {
                level.addParticle(ModRegistry.CARRION_FLY.get(),
                        x + (r.nextDouble() - 0.5) * 1.2,
                        y + 0.3 + r.nextDouble() * (HEIGHT * sc - 0.6),
                        z + (r.nextDouble() - 0.5) * 1.2, 0, 0, 0);
            }
            if (r.nextFloat() < 0.25F * open) {
                level.addParticle(ModRegistry.SPORE.get(),
                        x + (r.nextDouble() - 0.5) * 2.4,
                        y + r.nextDouble() * (HEIGHT * sc),
                        z + (r.nextDouble() - 0.5) * 2.4, 0, 0.01, 0);
            }
        } else if (r.nextFloat() < 0.12F * open) {
            // An occasional shadow wisp from the mouth.
            level.addParticle(ModRegistry.SHADOW_WISP.get(),
                    x + (r.nextDouble() - 0.5) * 0.4,
                    y + 0.3 + r.nextDouble() * (HEIGHT * sc - 0.6),
                    z + (r.nextDouble() - 0.5) * 0.4,
                    (r.nextDouble() - 0.5) * 0.04, 0.02, (r.nextDouble() - 0.5) * 0.04);
        }
        // While opening: chips of the block below thrown up, and lava
        // drips for non-bloom breaches.
        if (open < 1.0F && r.nextFloat() < 0.7F) {
            BlockState below = level.getBlockState(BlockPos.containing(x, y - 0.5, z));
            // No block chips are thrown when standing over air.
            if (!below.isAir()) {
                double a = r.nextDouble() * Math.PI * 2;
                double d = 0.5 + r.nextDouble() * 1.5;
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                        x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                        Math.cos(a) * 0.15, 0.25 + r.nextDouble() * 0.2, Math.sin(a) * 0.15);
            }
            // Lava drips appear only for kinds 0 and 1.
            if (r.nextFloat() < 0.3F && !this.isBloom()) {
                level.addParticle(ParticleTypes.LAVA,
                        x, y + 0.4 + r.nextDouble() * (HEIGHT * sc) * 0.8, z,
                        0, 0, 0);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false ignores all damage.
        return false; // immune to damage
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Forces the rift to be written with the chunk, so an open or closing breach survives a
        // reload.
        return true;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.entityData.set(KIND, input.getIntOr("Kind", SOURCE));
        // A missing Opened value loads as fully open, and larger saved values are capped at 70. A
        // missing Closing value loads as not closing.
        this.entityData.set(OPENED, Math.min(OPEN_TICKS, input.getIntOr("Opened", OPEN_TICKS)));
        this.entityData.set(CLOSING, input.getIntOr("Closing", -1));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Kind", this.kind());
        output.putInt("Opened", this.entityData.get(OPENED));
        // Saving the closing counter lets a reload continue the countdown from where it stopped.
        output.putInt("Closing", this.entityData.get(CLOSING));
    }
}
