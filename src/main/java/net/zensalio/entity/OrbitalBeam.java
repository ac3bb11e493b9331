/*
 * Runs a short-lived, unsaved effect entity whose synced kind picks one of several timed
 * behaviours. The static fire, rail and sight methods build beams and record the spawn tick and
 * the end offset in synced data. On each tick, time() turns that spawn tick into an elapsed count
 * that server and client share. The server then discards the beam after length(kind), plays that
 * kind's sounds and particles, and for strikes deals the impact once at the fire tick. The client
 * adds charge and show particles. All tick thresholds come from BeamTiming, and the owner and hit
 * fields exist only on the server.
 */
package net.zensalio.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.event.EndingEvents;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A timed beam effect. The kind selects its behaviour; the server plays
 * sounds, particles and the strike impact, the client draws the rest.
 */
public class OrbitalBeam extends Entity {

    /**
     * Kind ids stored in the synced KIND value. The server switch sends any value it does not
     * list, STRIKE included, to its default strike branch.
     */
    public static final int WATCHER = 0;
    public static final int SKY = 1;
    public static final int STRIKE = 2;
    public static final int RAIL = 3;
    public static final int OMNI_RAIL = 4;
    public static final int SCOPE = 5;
    public static final int RITUAL = 6;
    public static final int OMNI_SHOW = 7;
    public static final int RECLAIM_SHOW = 8;
    public static final int RECIPE_SHOW = 9;
    public static final int BUILD_SHOW = 10;

    public static final double SKY_H = 320.0;

    /**
     * Synced so that the client's clientTick takes the same branch as the server.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(OrbitalBeam.class, EntityDataSerializers.INT);

    /**
     * The game tick at which the beam started. time() subtracts it from the current game time, so
     * both sides agree on elapsed ticks without counting locally.
     */
    private static final EntityDataAccessor<Integer> START = SynchedEntityData.defineId(OrbitalBeam.class, EntityDataSerializers.INT);

    /**
     * An offset from the beam's own position, not an absolute point. target() adds it back for
     * rails.
     */
    private static final EntityDataAccessor<Vector3fc> TO = SynchedEntityData.defineId(OrbitalBeam.class, EntityDataSerializers.VECTOR3);
    /**
     * Scales the particle spreads, and for strikes also the blast reach and the damage core.
     */
    private static final EntityDataAccessor<Float> POWER = SynchedEntityData.defineId(OrbitalBeam.class, EntityDataSerializers.FLOAT);
    /**
     * Marks the cosmetic copy that rail spawns at a distant caster. railTick and the client rail
     * charge both return early for it.
     */
    private static final EntityDataAccessor<Boolean> PROXY = SynchedEntityData.defineId(OrbitalBeam.class, EntityDataSerializers.BOOLEAN);
    /**
     * Offsets relative to the position, written by setAux; reclaimTick adds them to position() to
     * build its anchors.
     */
    private static final EntityDataAccessor<Vector3fc> AUX = SynchedEntityData.defineId(OrbitalBeam.class, EntityDataSerializers.VECTOR3);

    private static final EntityDataAccessor<Vector3fc> AUX2 = SynchedEntityData.defineId(OrbitalBeam.class, EntityDataSerializers.VECTOR3);

    public static final ResourceKey<DamageType> STRIKE_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ZensaLio.id("orbital_strike"));

    /**
     * Kept only on the server and never synced or saved. impact turns it back into an entity, if
     * that entity is still loaded, to name the attacker.
     */
    private UUID owner;
    /**
     * Set by impact on its first call, so a strike deals damage at most once for the life of this
     * entity.
     */
    private boolean hit;

    /**
     * With noPhysics and no gravity the beam never moves from where fire or sight placed it.
     */
    public OrbitalBeam(EntityType<? extends OrbitalBeam> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Until a caller sets them, a beam is a STRIKE with power 1 and zero offsets.
        builder.define(KIND, STRIKE);
        builder.define(START, 0);
        builder.define(TO, new Vector3f());
        builder.define(POWER, 1f);
        builder.define(PROXY, false);
        builder.define(AUX, new Vector3f());
        builder.define(AUX2, new Vector3f());
    }

    /** The tick at which the beam of this kind fires. */
    public static int fireAt(int kind) {
        return BeamTiming.fireAt(kind);
    }

    /** The whole show, end to end, in ticks. */
    public static int length(int kind) {
        return BeamTiming.length(kind);
    }

    /** How long the beam of this kind holds after firing. */
    public static int holdFor(int kind) {
        return BeamTiming.holdFor(kind);
    }

    public int kind() { return entityData.get(KIND); }
    public float power() { return entityData.get(POWER); }
    public boolean proxy() { return entityData.get(PROXY); }

    /** The beam's end point: offset by {@link #to()} for rails, otherwise its own position. */
    public Vec3 target() {
        // Example: a proxy spawned at a caster at (0,70,0) and aimed at (100,64,0) stores TO as
        // (100,-6,0), so target() returns the strike point (100,64,0). A non-proxy rail has a zero
        // offset and returns its own position.
        return (kind() == RAIL || kind() == OMNI_RAIL) ? position().add(to()) : position();
    }

    /** First auxiliary offset; zero for kinds that don't set it. */
    public Vec3 aux() {
        Vector3fc v = entityData.get(AUX);
        return new Vec3(v.x(), v.y(), v.z());
    }

    public Vec3 aux2() {
        Vector3fc v = entityData.get(AUX2);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Moves this beam's start back by `by` ticks, advancing its clock. */
    public void shift(int by) {
        // Example: START 1000 shifted by 20 becomes 980, so time() reads 20 ticks further along.
        // Every threshold, the discard included, arrives 20 ticks sooner.
        entityData.set(START, entityData.get(START) - by);
    }

    /** Sets the two auxiliary offsets used by the reclaim shows. */
    public void setAux(Vec3 origin, Vec3 aim) {
        // Both vectors are cut to float and must be offsets from the beam's position, because
        // reclaimTick adds them to position().
        entityData.set(AUX, new Vector3f((float) origin.x, (float) origin.y, (float) origin.z));
        entityData.set(AUX2, new Vector3f((float) aim.x, (float) aim.y, (float) aim.z));
    }

    public float time(float partial) {
        // Game time is cut to int to match the int START. partial adds the frame fraction, so game
        // time 1050, START 1000 and partial 0.5 give 50.5.
        return (int) level().getGameTime() - entityData.get(START) + partial;
    }

    public Vec3 to() {
        Vector3fc v = entityData.get(TO);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Spawns a beam of the given kind at `from`, storing `to` as an offset. */
    public static OrbitalBeam fire(ServerLevel level, int kind, Vec3 from, Vec3 to,
                                   float power, Entity owner) {
        // The create call can give null, in which case nothing is spawned and the caller gets
        // null. rail checks for this before marking a proxy.
        OrbitalBeam b = ModRegistry.ORBITAL_BEAM.get().create(level, EntitySpawnReason.EVENT);
        if (b == null) return null;
        b.snapTo(from.x, from.y, from.z, 0f, 0f);
        b.entityData.set(KIND, kind);
        // Recording the current game tick here makes every threshold in tick count from this
        // spawn.
        b.entityData.set(START, (int) level.getGameTime());
        // A null `to` stores a zero offset, so target() equals the position.
        Vec3 d = to == null ? Vec3.ZERO : to.subtract(from);
        b.entityData.set(TO, new Vector3f((float) d.x, (float) d.y, (float) d.z));
        b.entityData.set(POWER, power);
        // Only the UUID is kept; impact looks the entity up again when it lands.
        b.owner = owner == null ? null : owner.getUUID();
        level.addFreshEntity(b);
        return b;
    }

    /** Plants a rail column at `at`. If the caster stands more than 80 blocks
     *  away horizontally, a cosmetic proxy beam is also spawned at the caster
     *  pointing to the target. */
    public static void rail(ServerLevel level, int kind, Vec3 at, float power,
                            Entity origin) {
        // The column at the target is always attempted, with the caster as owner, whatever the
        // distance.
        fire(level, kind, at, null, power, origin);
        if (origin != null) {
            Vec3 by = origin.position();
            // Horizontal distance only, so height differences are ignored. Example: a caster at
            // x=0 and a target at x=90 with equal z gives d=90 > 80, so a proxy is added.
            double d = Math.sqrt(Math.pow(by.x - at.x, 2) + Math.pow(by.z - at.z, 2));
            if (d > 80) {
                // The proxy starts at the caster with its offset pointing to `at`. PROXY is set
                // after spawning and reaches clients through normal data sync.
                OrbitalBeam b = fire(level, kind, by, at, power, origin);
                if (b != null) b.entityData.set(PROXY, true);
            }
        }
    }

    /** Creates an unspawned scope beam; omni scopes get a larger power. */
    public static OrbitalBeam sight(Level level, boolean omni) {
        // The beam is not added to the level here; the caller decides what to do with it.
        OrbitalBeam b = ModRegistry.ORBITAL_BEAM.get().create(level, EntitySpawnReason.EVENT);
        if (b == null) return null;
        b.setId(-7314159); // fixed id, so there is only one reticle
        b.entityData.set(KIND, SCOPE);
        b.entityData.set(START, (int) level.getGameTime());
        // Omni scopes carry power 4/3, standard scopes 1.
        b.entityData.set(POWER, omni ? 4f / 3f : 1f);
        return b;
    }

    @Override
    public void tick() {
        super.tick();
        int kind = kind();
        // Flooring time(0) gives whole elapsed ticks, so the exact comparisons below hit each
        // threshold at most once.
        int t = Mth.floor(time(0.0F));
        if (level() instanceof ServerLevel level) {
            // Removal happens only on the server. The client relies on that removal and meanwhile
            // skips out-of-range ticks in clientTick.
            if (t >= length(kind)) { discard(); return; }
            Vec3 at = position();
            float p = power();
            int fire = fireAt(kind);
            switch (kind) {
                case WATCHER -> {
                    Vec3 end = at.add(to());
                    // The equality checks mean a beam that starts, or is shifted, past tick 0 or
                    // the fire tick never plays those sounds.
                    if (t == 0) sound(level, at, ModRegistry.WATCHER_BEAM_CHARGE.get(), 6f, 1f);
                    if (t == fire) {
                        sound(level, at, ModRegistry.WATCHER_BEAM_FIRE.get(), 10f, 1f);
                        sound(level, end, ModRegistry.WATCHER_BEAM_FIRE.get(), 12f, 0.8f); // deeper echo at the foot
                    }
                    // Runs on even ticks inside the hold window [fire, fire + holdFor), and places
                    // its particles at the far end rather than at the beam.
                    if (t >= fire && t < fire + holdFor(kind) && t % 2 == 0) {
                        level.sendParticles(new DustParticleOptions(0x9CFF5A, 3f),
                                end.x, end.y, end.z, 6, 2 * p, 2 * p, 2 * p, 0.0);
                        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                                end.x, end.y, end.z, 8, 1.5 * p, 1.5 * p, 1.5 * p, 0.15);
                    }
                }
                // A SCOPE beam that ticks on the server is removed on its first tick; sight builds
                // scopes without adding them to the level.
                case SCOPE -> discard();
                case RITUAL, OMNI_SHOW, RECLAIM_SHOW, RECIPE_SHOW, BUILD_SHOW -> { }  // drawn client-side; the server only keeps the lifespan
                case SKY -> {
                    // The opening sound is placed 60 blocks above the beam.
                    if (t == 0) sound(level, at.add(0, 60, 0), ModRegistry.SKY_BEAM.get(), 30f, 1f);
                    // Bursts fire on every third tick of the hold window, with horizontal spread
                    // scaled by power.
                    if (t >= fire && t < fire + holdFor(kind) && t % 3 == 0) {
                        level.sendParticles(ParticleTypes.END_ROD,
                                at.x, at.y + 4, at.z, 30, 14 * p, 6, 14 * p, 0.4);
                        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                                at.x, at.y + 2, at.z, 30, 18 * p, 3, 18 * p, 0.6);
                    }
                }
                case RAIL, OMNI_RAIL -> railTick(level, kind, t, p);
                // Besides STRIKE, any kind not named above ends up here.
                default -> { // STRIKE

                    if (t == 0) sound(level, at, ModRegistry.ORBITAL_LOCK.get(), 5f, 1f);
                    // impact also checks the hit flag, so even a repeated fire tick deals damage
                    // once.
                    if (t == fire) impact(level, at, p);
                    // smoke over the crater after the impact
                    if (t > fire && t < fire + 60 && t % 2 == 0) {
                        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                                at.x, at.y + 1 + (t - fire) * 0.25, at.z, 6, 2 * p, 1.5, 2 * p, 0.05);
                        level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                                at.x, at.y + 1, at.z, 2, 1.5 * p, 0.3, 1.5 * p, 0.02);
                        level.sendParticles(ParticleTypes.LAVA,
                                at.x, at.y + 0.5, at.z, 2, 2.5 * p, 0.2, 2.5 * p, 0.0);
                    }
                }
            }
        } else {
            // Clients reach the same t through the synced START and run their own particles.
            clientTick(kind, t);
        }
    }

    /** Server particles for the rail kinds: charge sparks before firing,
     *  then a fading smoke column. Proxies show nothing here. */
    private void railTick(ServerLevel level, int kind, int t, float p) {
        // Proxies add no server particles, so the smoke and sparks appear only at the real strike
        // point.
        if (proxy()) return;
        Vec3 at = position();
        int fire = fireAt(kind);
        // Example: power 1.5 gives a rim radius of 36 blocks.
        double r = 24.0 * p;

        // charge sparks around the rim while it builds up
        if (t > 80 && t < fire && t % 5 == 0) {
            // Each burst picks a random angle and a radius between r and 1.3r, spreading the
            // sparks around the rim over time.
            double a = level.getRandom().nextDouble() * Math.PI * 2;
            double rr = r * (1 + 0.3 * level.getRandom().nextDouble());
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    at.x + Math.cos(a) * rr, at.y + 1, at.z + Math.sin(a) * rr, 6, 0.6, 0.4, 0.6, 0.2);
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1, at.z, 3, r * 0.5, 0.5, r * 0.5, 0.05);
        }

        // smoke column after firing, thinning out over 160 ticks
        if (t >= fire && t < fire + 160 && t % 3 == 0) {
            // k fades linearly from 1 at fire toward 0 at fire+159. Example: at fire+80, k=0.5
            // gives 9 large smoke, 4 campfire smoke and 6 sparks. The sparks reach 0 near the end
            // while the two smokes keep a floor of 2 and 1.
            float k = 1f - (float)(t - fire) / 160f;
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    at.x, at.y + 2 + (t - fire) * 0.4, at.z,
                    (int)(14 * k) + 2, r * 0.45, 6, r * 0.45, 0.04);
            level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                    at.x, at.y + 1, at.z, (int)(6 * k) + 1, r * 0.4, 0.5, r * 0.4, 0.03);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    at.x, at.y + 2, at.z, (int)(12 * k), r * 0.5, 8, r * 0.5, 0.4);
        }
    }

    /** Plays a hostile sound at the given position. */
    private void sound(ServerLevel level, Vec3 at, SoundEvent e, float vol, float pitch) {
        // Passing null as the player excludes no one, so everyone in range hears it under the
        // hostile category.
        level.playSound(null, at.x, at.y, at.z, e, SoundSource.HOSTILE, vol, pitch);
    }

    private void impact(ServerLevel level, Vec3 at, float p) {
        // The flag is not saved, but the entity itself is never saved either.
        if (hit) return;
        hit = true;

        sound(level, at, ModRegistry.ORBITAL_FIRE.get(), 16f, 1f);
        sound(level, at, ModRegistry.ORBITAL_IMPACT.get(), 10f, 0.9f + level.getRandom().nextFloat() * 0.15f);
        // distant players hear a far sound from the direction of the impact
        for (ServerPlayer sp : level.players()) {
            double d = sp.distanceToSqr(at);
            // Squared distances keep this to players between 96 and 900 blocks away. The sound is
            // placed 24 blocks from the player toward the impact, so it stays audible and points
            // the right way. Closer players hear the regular sounds above.
            if (d > 96 * 96 && d < 900 * 900) {
                Vec3 dir = at.subtract(sp.position()).normalize().scale(24);
                sp.connection.send(new ClientboundSoundPacket(
                        ModRegistry.ORBITAL_FAR.getHolder().orElseThrow(), SoundSource.HOSTILE,
                        sp.getX() + dir.x, sp.getEyeY() + dir.y, sp.getZ() + dir.z,
                        1.6f, 1.0f, level.getRandom().nextLong()));
            }
        }

        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 1, at.z, 2, 1, 0.5, 1, 0);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFE8F8FF),
                at.x, at.y + 1, at.z, 3, 0.5, 0.5, 0.5, 0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 1, at.z, 160, 4 * p, 2, 4 * p, 1.2);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1, at.z, 80, 1, 1, 1, 0.9);
        level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.5, at.z, 40, 2, 0.5, 2, 0);

        // the beam is the direct source, the owner (if still loaded) the attacker
        Entity by = owner == null ? null : level.getEntity(owner);
        // getOrThrow fails if the orbital_strike damage type is missing from the registry.
        DamageSource src =
                new DamageSource(
                        level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(STRIKE_DAMAGE), this, by);

        // The search box reaches 12 × power sideways and 0.8 of that vertically. The exact
        // distance test below then trims it to a sphere of radius reach.
        double reach = 12 * p;
        for (LivingEntity e : level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(at, at).inflate(reach, reach * 0.8, reach))) {
            // Dead entities, spectators and armour stands are left untouched.
            if (!e.isAlive() || e.isSpectator() || e instanceof ArmorStand) continue;
            // distance to the nearest point of the entity's vertical extent
            double d = at.distanceTo(new Vec3(e.getX(), Mth.clamp(at.y, e.getY(), e.getY() + e.getBbHeight()), e.getZ()));
            if (d > reach) continue;
            // full damage near the centre, falling off towards the edge
            float dmg = d < 5 * p ? 60f : (float) Mth.lerp((d - 5 * p) / (reach - 5 * p), 40f, 6f);
            e.hurtServer(level, src, dmg);
            e.igniteForSeconds(6f);
            Vec3 push = e.position().subtract(at);
            // An entity exactly at the centre has no direction, so it gets straight up. Its
            // horizontal push is then zero, and the vertical push is always 0.7.
            push = push.lengthSqr() < 1e-4 ? new Vec3(0, 1, 0) : push.normalize();
            e.push(push.x * 1.6, 0.7, push.z * 1.6);
            // Marks the new velocity for sending to clients.
            e.needsSync = true;
        }

        // Called after all damage, with the impact point and the owner entity, which may be null.
        EndingEvents.strikeLanded(level, at, by);
    }

    /** Client-side particles for the charging phases and the reclaim shows. */
    private void clientTick(int kind, int t) {
        Level level = level();
        RandomSource r = random;
        Vec3 at = position();
        int fire = fireAt(kind);
        // The client never discards, so it skips negative ticks and ticks past length itself.
        if (t < 0 || t >= length(kind)) return;
        // Three END_ROD dots per tick start on a ring of radius 5 to 9 and move toward the centre
        // at 8% of their offset per tick.
        if (kind == STRIKE && t < fire) {
            // dots converging on the target while it locks
            for (int i = 0; i < 3; i++) {
                double a = r.nextDouble() * Math.PI * 2, d = 5 + r.nextDouble() * 4;
                double x = at.x + Math.cos(a) * d, z = at.z + Math.sin(a) * d;
                level.addAlwaysVisibleParticle(ParticleTypes.END_ROD, true,
                        x, at.y + 0.2, z, (at.x - x) * 0.08, 0.02, (at.z - z) * 0.08);
            }
        } else if ((kind == RAIL || kind == OMNI_RAIL) && t >= 400 && t < fire && !proxy()) {
            // the rail's charge: particles drawn in from a wide ring, growing denser
            float f = (float)(t - 400) / (fire - 400);
            int n = 2 + (int)(6 * f);
            for (int i = 0; i < n; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                double d = 26 + r.nextDouble() * 40;
                double x = at.x + Math.cos(a) * d, z = at.z + Math.sin(a) * d;
                double y = at.y + 0.5 + r.nextDouble() * 6;
                double sp = 0.02 + 0.05 * f;
                level.addAlwaysVisibleParticle(kind == OMNI_RAIL ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.END_ROD,
                        true, x, y, z, (at.x - x) * sp, (at.y - y) * sp * 0.5, (at.z - z) * sp);
            }
        } else if (kind == RECLAIM_SHOW || kind == RECIPE_SHOW) {
            reclaimTick(kind, t, r);
        } else if (kind == WATCHER && t < fire) {
            // dots converging on the focus from all directions
            for (int i = 0; i < 4; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                // b is a latitude in [-π/2, π/2), so the start points cover a spherical shell 3 to
                // 6 blocks around the focus.
                double b = r.nextDouble() * Math.PI - Math.PI / 2;
                double d = 3 + r.nextDouble() * 3;
                double x = at.x + Math.cos(a) * Math.cos(b) * d, y = at.y + Math.sin(b) * d,
                        z = at.z + Math.sin(a) * Math.cos(b) * d;
                level.addAlwaysVisibleParticle(ParticleTypes.SOUL_FIRE_FLAME, true,
                        x, y, z, (at.x - x) * 0.09, (at.y - y) * 0.09, (at.z - z) * 0.09);
            }
        }
    }

    /** Client particles for the reclaim and recipe shows, positioned from
     *  {@link ReclaimScript} anchors built off this beam and its aux offsets. */
    private void reclaimTick(int kind, int t, RandomSource r) {
        Level level = level();
        Vec3 p = position();
        boolean arc = kind == RECIPE_SHOW;
        // Recipe shows pass 5 and reclaim shows pass 4 as the first anchor argument, with the
        // beam, the beam plus aux and the beam plus aux2 as points.
        ReclaimScript.Anchors an = new ReclaimScript.Anchors(arc ? 5 : 4,
                p, p.add(aux()), p.add(aux2()));
        if (kind == RECLAIM_SHOW) {
            // sparks along the grip's pull path
            if (t >= 66 && t < 94) {
                // The pull fraction runs from 0 at t=66 to 27/28 at t=93.
                Vec3 g = ReclaimScript.pullPath(an.grip(), an.reachHand(), (t - 66) / 28.0);
                level.addAlwaysVisibleParticle(ParticleTypes.ELECTRIC_SPARK, true, g.x, g.y, g.z, (r.nextDouble() - 0.5) * 0.2, 0.05, (r.nextDouble() - 0.5) * 0.2);
                level.addAlwaysVisibleParticle(ParticleTypes.SOUL_FIRE_FLAME, true, g.x, g.y, g.z, 0, 0.01, 0);
            }
            // the rift, while it is open
            double open = ReclaimScript.riftOpen(t);
            // Particles appear only while riftOpen reports more than 0.05.
            if (open > 0.05) {
                Vec3 c = an.rift;
                // face points horizontally from the rift toward the beam. When the two share x and
                // z, it falls back to the reverse of an.dir.
                Vec3 face = new Vec3(p.x - c.x, 0, p.z - c.z); face = face.lengthSqr() < 1e-4 ? an.dir.scale(-1) : face.normalize();
                Vec3 across = new Vec3(-face.z, 0, face.x);
                double term = 0.72;
                for (int i = 0; i < 2; i++) { // flames along the rift's edges
                    double y = (r.nextDouble() - .5) * 4;
                    // y lies in [-2, 2) and e = 1 - (2y/4.6)², so e=1 at y=0 and about 0.24 at
                    // y=2. The half-width 1.05 × open × e^0.72 gives a lens that is widest at
                    // mid-height.
                    double e = 1 - 2 * y / 4.6 * (2 * y / 4.6); double side = r.nextBoolean() ? 1 : -1;
                    Vec3 at = c.add(across.scale(side * 1.05 * open * Math.pow(Math.max(0, e), term))).add(0, y, 0);
                    level.addAlwaysVisibleParticle(ParticleTypes.SOUL_FIRE_FLAME, true, at.x, at.y, at.z,
                            across.x * side * 0.02, 0.03, across.z * side * 0.02);
                }
                double aa = r.nextDouble() * Math.PI * 2, d = 2.5 + r.nextDouble() * 2;
                // Ink starts on a circle of radius 2.5 to 4.5 in the vertical plane across the
                // rift, jittered up to 0.75 along face. It drifts inward at 6% of its offset per
                // tick.
                Vec3 from = c.add(across.scale(Math.cos(aa) * d)).add(0, Math.sin(aa) * d, 0).add(face.scale((r.nextDouble() - .5) * 1.5));
                Vec3 v = c.subtract(from).scale(0.06); // ink drifting into the rift
                level.addAlwaysVisibleParticle(ParticleTypes.SQUID_INK, true, from.x, from.y, from.z, v.x, v.y, v.z);
            }
            // a short burst out of the rift
            if (t >= 484 && t < 487) {
                Vec3 c = an.rift;
                for (int i = 0; i < 24; i++) {
                    double aa = r.nextDouble() * Math.PI * 2, b = (r.nextDouble() - .5) * Math.PI;
                    Vec3 v = new Vec3(Math.cos(aa) * Math.cos(b), Math.sin(b), Math.sin(aa) * Math.cos(b)).scale(0.25 + r.nextDouble() * 0.3);
                    level.addAlwaysVisibleParticle(i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.SOUL_FIRE_FLAME, true, c.x, c.y, c.z, v.x, v.y, v.z);
                }
            }
            return;
        }
        // the page: rises from the rift, moves to the hand, then stays at the hold point
        Vec3 page = t < 82
                ? an.rift.add(0, 0.06 + 0.8 * Math.min(1, (t - 66) / 16.0), 0)
                : t < 98 ? an.rift.add(0, 0.86, 0).lerp(an.reachHand(), (t - 82) / 16.0)
                : an.holdAt().add(0, 0.2, 0).subtract(an.dir.scale(0.1));
        // One glow particle every even tick from 66 to 127, jittered around the page.
        if (t >= 66 && t < 128 && t % 2 == 0)
            level.addAlwaysVisibleParticle(ParticleTypes.END_ROD, true, page.x + (r.nextDouble() - 0.5) * 0.5, page.y + (r.nextDouble() - 0.5) * 0.6, page.z + (r.nextDouble() - 0.5) * 0.5, 0, 0.01, 0);
        if (t >= 128 && t < 172) { // a band of flame and ash sweeping up the page
            double k = (t - 128) / 44.0;
            // The band climbs from 0.39 below page.y to 0.39 above it over 44 ticks.
            double y = page.y - 0.39 + 0.78 * k;
            level.addAlwaysVisibleParticle(ParticleTypes.SOUL_FIRE_FLAME, true, page.x + (r.nextDouble() - 0.5) * 0.5, y, page.z + (r.nextDouble() - 0.5) * 0.5, 0, 0.02, 0);
            level.addAlwaysVisibleParticle(ParticleTypes.ASH, true, page.x + (r.nextDouble() - 0.5) * 0.6, y, page.z + (r.nextDouble() - 0.5) * 0.6, 0, 0, 0);
        }
        // the page vanishes in ash and smoke
        if (t >= 172 && t < 196) {
            // Each tick adds one white ash and one smoke particle.
            for (int i = 0; i < 2; i++)
                level.addAlwaysVisibleParticle(i == 0 ? ParticleTypes.WHITE_ASH : ParticleTypes.SMOKE, true,
                        page.x + (r.nextDouble() - .5) * 0.5, page.y + (r.nextDouble() - .5) * 0.4,
                        page.z + (r.nextDouble() - .5) * 0.5, (r.nextDouble() - .5) * 0.03, 0.01, (r.nextDouble() - .5) * 0.03);
        }
    }

    /** Never damaged, picked, pushed or saved. */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * Returning true keeps the beam drawn at any distance.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return true; }
    /**
     * Not saving means an unloaded beam is simply gone, so owner, hit and the synced values never
     * need persisting. The two read/write methods below are empty for the same reason.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean isIgnoringBlockTriggers() { return true; }
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}

    /** The ground height at x/z, or `fallback` if the column has no blocks above the minimum. */
    public static Vec3 ground(ServerLevel level, double x, double z, double fallback) {
        // The MOTION_BLOCKING_NO_LEAVES heightmap gives the top surface that ignores leaves; the y
        // of 0 passed in is not used for the lookup.
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(x, 0, z));
        // A top at or below the level's minimum Y means an empty column, so `fallback` is used as
        // the height instead.
        return new Vec3(x, top.getY() > level.getMinY() ? top.getY() : fallback, z);
    }
}
