/*
 * A short-lived entity that plays ritual portals, area attacks and spell visuals by stepping
 * through fixed timelines keyed on its age. The static factories build a rift and set the synced
 * KIND, plus STYLE, SIZE, OWNER and LIFE for effect variants. portal, hell and rupture leave
 * spawning to the caller, while banish and effect add the rift to the level themselves. Each tick
 * dispatches on KIND: effect variants run effectTick on both sides, and the other kinds run a
 * server timeline for sounds, summoning and damage and a client routine for particles. The
 * server-only fields summon, ownerId and life are neither synced nor saved, so clients read the
 * synced copies.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.event.WeaponEffects;

/**
 * A transient rift.
 *
 * Kinds (synced):
 * - 0 PORTAL: the summoning ritual's gateway. Opens, lets the summoned entity climb out of it,
 *   then closes and despawns. No damage.
 * - 1 RUPTURE: charges up, then punches a shock ring — knockback + heavy damage on players it
 *   catches. No block damage.
 * - 2 HELL: a burning opening that plays out a while, then ends in a detonation of sound and
 *   particles.
 * - 3 and up: short-lived effect variants for powers.
 */
public class HollowRift extends Entity {
    /**
     * Kinds below RING run the server timelines in portalTick, hellTick or ruptureTick, and
     * clientParticles on clients. Any kind from RING upward goes to effectTick instead.
     */
    public static final int PORTAL = 0;
    public static final int RUPTURE = 1;
    public static final int HELL = 2;

    // Hell timeline (ticks)
    public static final int HELL_OPENS = 30;
    /**
     * On this age the detonation sounds and burst play, the periodic fire sounds stop and the
     * client mouth closes. HELL_END follows ten ticks later and removes the entity.
     */
    public static final int HELL_SLAM = 187;
    public static final int HELL_END = 197;
    /**
     * Full client-side radius of the burning mouth, reached at HELL_OPENS. For example, at age 15
     * the mouth is half open, so it is 1.7 blocks wide.
     */
    public static final float HELL_RADIUS = 3.4f;

    // Portal timeline (ticks)
    public static final int PORTAL_OPEN = 16, PORTAL_CLOSE = 62, PORTAL_END = 78;
    // Rupture timeline (ticks)
    public static final int RUPTURE_ERUPT = 30, RUPTURE_END = 52;
    /**
     * Horizontal reach of the shock ring: players are caught only within a circle of this radius
     * (squared distance 5.76) around the centre, from one block below to four above.
     */
    public static final float RUPTURE_RADIUS = 2.4f;
    public static final float RUPTURE_DAMAGE = 12.0f;

    /**
     * Kind of rift, synced so the client can pick its particle routine. Server code reads it
     * through kind() too.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(HollowRift.class, EntityDataSerializers.INT);

    // Effect variants — brief bursts for powers, mostly a particle cue; the thorns also hit.
    // STYLE carries the kind of the spell; SIZE scales radius/length; OWNER is the caster.
    public static final int RING = 3;       // an outward ring burst
    public static final int CONE = 4;       // a forward cone of particles spilling past the caster
    public static final int FISSURE = 5;    // a line of fire running out along the facing
    public static final int GRASP = 6;      // ground debris erupting around the spot
    public static final int PAGES = 7;      // prayer / the hymn — leaves following the caster
    public static final int THORNS = 8;     // STYLE=fuse; sprouts, arms, then bursts
    /**
     * A THORNS rift lives THORN_RISE + fuse + THORN_HOLD + THORN_SINK ticks, with the fuse taken
     * from STYLE. For example, a fuse of 10 gives 3 + 10 + 22 + 8 = 43 ticks.
     */
    public static final int THORN_RISE = 3, THORN_HOLD = 22, THORN_SINK = 8; // + STYLE ticks
    public static final float THORN_DAMAGE = 7.0f;
    /**
     * STYLE values for RING and CONE that choose the particle mix in ringParticle. For THORNS the
     * same field holds the fuse in ticks instead.
     */
    public static final int TOLL = 0, BLOOD = 1, DUST = 2, STATIC = 3, CHOIR = 4, SCREAM = 5;
    /**
     * Lifetimes in ticks, chosen by effect(). FISSURE_RUN is how long the fire takes to reach full
     * length, and GRASP_RISE bounds the opening debris eruption.
     */
    public static final int RING_LIFE = 18, CONE_LIFE = 16, FISSURE_RUN = 9, FISSURE_LIFE = 40, GRASP_RISE = 6, GRASP_LIFE = 50, GRASP_SINK = 8, PAGES_LIFE = 56;
    /**
     * Integer whose meaning depends on the variant: a particle school for most effects, the fuse
     * length for THORNS.
     */
    private static final EntityDataAccessor<Integer> STYLE =
            SynchedEntityData.defineId(HollowRift.class, EntityDataSerializers.INT);
    /**
     * Scale of an effect, defaulting to 1. Ring speed, cone speed, fissure length, thorn radius
     * and page orbit radius all multiply by it.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(HollowRift.class, EntityDataSerializers.FLOAT);
    /**
     * Entity id of the caster, synced, or -1 when there is none.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(HollowRift.class, EntityDataSerializers.INT);
    /**
     * Synced copy of the lifetime, so the client can stop emitting before the server discards the
     * entity. Whenever life changes this must change with it, as effect() and finish() do.
     */
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(HollowRift.class, EntityDataSerializers.INT);
    /**
     * Lifetime that the server compares the age against before discarding. Only effect() and
     * finish() assign it, so clients read life() rather than this field.
     */
    private int life;

    /**
     * Creature type the portal brings out at PORTAL_OPEN. When it is null the portal opens and
     * closes with nothing emerging, as banish() sets up. It is not synced or saved.
     */
    private EntityType<? extends CreepypastaEntity> summon;
    /**
     * Caster id, looked up again with getEntity each time it is needed. A vanished owner therefore
     * yields null, and damage falls back to plain magic.
     */
    private int ownerId = -1;

    /**
     * Rifts pass through blocks and hang where they are placed. Only the PAGES variant moves, and
     * only because effectTick sets it to its owner's position.
     */
    public HollowRift(EntityType<? extends HollowRift> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Opens a portal at the spot; {@code type} emerges mid-ritual if it can be made. */
    public static HollowRift portal(ServerLevel level, Vec3 at, EntityType<? extends CreepypastaEntity> type,
            Entity owner) {
        // Creation can return null, and every factory passes that null on to its caller.
        HollowRift rift = ModRegistry.HOLLOW_RIFT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (rift == null) return null;
        rift.entityData.set(KIND, PORTAL);
        rift.summon = type;
        // owner must be non-null, or getId throws.
        rift.ownerId = owner.getId();
        // The random yaw turns the portal's look, and the emerging creature inherits it at
        // PORTAL_OPEN.
        rift.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360.0f, 0.0f);
        // The rift is returned unspawned; the caller must add it to the level before it ticks.
        return rift;
    }

    /** The ritual's gateway with nothing at its end — the way out. Despawns on its own. */
    public static HollowRift banish(ServerLevel level, Vec3 at) {
        HollowRift rift = ModRegistry.HOLLOW_RIFT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (rift == null) return null;
        rift.entityData.set(KIND, PORTAL);
        rift.summon = null;
        rift.ownerId = -1;
        rift.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360.0f, 0.0f);
        // Unlike portal(), this factory adds the rift to the level itself.
        level.addFreshEntity(rift);
        return rift;
    }

    /** The hell opening, centred on the given spot. */
    public static HollowRift hell(ServerLevel level, Vec3 at, Entity owner) {
        HollowRift rift = ModRegistry.HOLLOW_RIFT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (rift == null) return null;
        rift.entityData.set(KIND, HELL);
        rift.ownerId = owner.getId();
        // Fixed zero yaw: neither hellTick nor the hell particles read the facing.
        rift.snapTo(at.x, at.y, at.z, 0.0f, 0.0f);
        // Returned unspawned, like portal(); owner must be non-null.
        return rift;
    }

    public static HollowRift rupture(ServerLevel level, Vec3 at, Entity owner) {
        HollowRift rift = ModRegistry.HOLLOW_RIFT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (rift == null) return null;
        rift.entityData.set(KIND, RUPTURE);
        rift.ownerId = owner.getId();
        rift.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360.0f, 0.0f);
        // Returned unspawned. The owner's id decides the damage source when the ring fires at
        // RUPTURE_ERUPT.
        return rift;
    }

    /**
     * These accessors read synced values, so client and server give the same answer once the data
     * has arrived.
     */
    public int kind() { return this.entityData.get(KIND); }
    public int style() { return this.entityData.get(STYLE); }
    public float size() { return this.entityData.get(SIZE); }
    public int owner() { return this.entityData.get(OWNER); }
    /** Synced lifetime in ticks. */
    public int life() { return this.entityData.get(LIFE); }

    /**
     * A short-lived effect for a power. Synced fields carry the look; the PAGES variant trails
     * the given entity's live position. Spawns the rift itself.
     */
    public static HollowRift effect(ServerLevel level, int kind, int style, Vec3 at, float yaw,
            float size, Entity owner) {
        HollowRift rift = ModRegistry.HOLLOW_RIFT.get().create(level, EntitySpawnReason.TRIGGERED);
        if (rift == null) return null;
        rift.entityData.set(KIND, kind);
        rift.entityData.set(STYLE, style);
        rift.entityData.set(SIZE, size);
        // OWNER and ownerId both hold the caster id: the synced copy serves clients, and the plain
        // field serves the server lookups in effectTick and thornsBurst.
        rift.entityData.set(OWNER, owner == null ? -1 : owner.getId());
        rift.ownerId = owner == null ? -1 : owner.getId();
        // The effect's own end, owned here rather than by the caller.
        int life = switch (kind) {
            case RING -> RING_LIFE;
            case CONE -> CONE_LIFE;
            case FISSURE -> FISSURE_LIFE;
            case GRASP -> GRASP_LIFE;
            // The life stretches with the fuse, so the hold and sink still play out after the
            // burst at tick style.
            case THORNS -> THORN_RISE + style + THORN_HOLD + THORN_SINK;
            // Any kind without its own case, PAGES included, gets PAGES_LIFE.
            default -> PAGES_LIFE;
        };
        rift.life = life;
        // Both copies are set together; see LIFE.
        rift.entityData.set(LIFE, life);
        rift.snapTo(at.x, at.y, at.z, yaw, 0.0f);
        level.addFreshEntity(rift);
        return rift;
    }

    /** Brings the effect's own end forward to shortly from the current moment. */
    public void finish() {
        // This only ever shortens the life. If eight or fewer ticks remain, the current end
        // stands. For example, life 56 at tick 20 becomes 28, but at tick 50 it stays 56.
        if (tickCount < life - 8) {
            life = tickCount + 8;
            // Syncing the new end also pulls in the client cutoffs that come from life() and
            // lifeOnClient().
            entityData.set(LIFE, life);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        // These defaults apply to a rift not set up by a factory. A bare PORTAL with no summon
        // just opens and closes.
        b.define(KIND, PORTAL);
        b.define(STYLE, 0);
        b.define(SIZE, 1.0f);
        b.define(OWNER, -1);
        b.define(LIFE, 20);
    }

    @Override
    public void tick() {
        // super.tick runs first, then tickCount is read as the timeline clock for every kind.
        super.tick();
        int age = this.tickCount;

        // This check must come before the server/client split, because effect variants handle both
        // sides in one method. Returning keeps them out of the PORTAL, HELL and RUPTURE logic.
        if (kind() >= RING) { // effect variants run their own lifecycle on both sides
            effectTick(age);
            return;
        }
        // Any kind below RING that is neither PORTAL nor HELL is treated as RUPTURE.
        if (this.level() instanceof ServerLevel server) {
            if (kind() == PORTAL) portalTick(server, age);
            else if (kind() == HELL) hellTick(server, age);
            else ruptureTick(server, age);
        } else {
            // Clients only draw. Sounds, summons, damage and discard are all decided on the
            // server.
            clientParticles(age);
        }
    }

    // --- PORTAL --------------------------------------------------------------

    private void portalTick(ServerLevel server, int age) {
        // Passing a null player makes every nearby listener hear the sound, the caster included.
        if (age == 1) {
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 2.0f, 0.5f);
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.WHISPER.get(), SoundSource.HOSTILE, 1.5f, 0.6f);
        }
        // The creature appears on the same tick the client's opening ramp reaches full size.
        if (age == PORTAL_OPEN && this.summon != null) {
            // Because of the declared type of summon, create yields a CreepypastaEntity or null.
            CreepypastaEntity creature = (CreepypastaEntity) this.summon.create(server, EntitySpawnReason.MOB_SUMMONED);
            if (creature != null) {
                creature.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0f);
                // startEmerging is called before addFreshEntity, so the creature enters the level
                // already emerging.
                creature.startEmerging();
                server.addFreshEntity(creature);
                server.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 1.4f, 1.3f);
            }
        }
        // The closing sound matches the client starting to shrink the disc over PORTAL_CLOSE to
        // PORTAL_END.
        if (age == PORTAL_CLOSE) {
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 1.5f, 0.6f);
        }
        // Using >= rather than == means the rift is still removed even if the exact tick is
        // passed.
        if (age >= PORTAL_END) this.discard();
    }

    // --- HELL ----------------------------------------------------------------

    private void hellTick(ServerLevel server, int age) {
        // Hell only plays sounds on the server. All of its visuals, the detonation included, are
        // drawn in clientParticles, and it damages nobody.
        double x = this.getX(), y = this.getY(), z = this.getZ();
        if (age == 1) {
            server.playSound(null, x, y, z, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 3.0f, 0.5f);
            server.playSound(null, x, y, z, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 3.0f, 0.4f);
        }
        // Periodic fire and lava sounds while the opening burns.
        if (age > 4 && age < HELL_SLAM && age % 24 == 0) {
            // These play at ages 24, 48 and so on up to 168, seven times before HELL_SLAM.
            server.playSound(null, x, y, z, SoundEvents.FIRE_AMBIENT, SoundSource.HOSTILE, 3.0f, 0.5f);
            server.playSound(null, x, y, z, SoundEvents.LAVA_POP, SoundSource.HOSTILE, 2.0f, 0.6f);
        }
        // Same tick as the client burst in clientParticles, so sound and visuals line up.
        if (age == HELL_SLAM) {
            // The detonation.
            server.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0f, 0.5f);
            server.playSound(null, x, y, z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3.0f, 0.45f);
            server.playSound(null, x, y, z, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 3.0f, 0.5f);
        }
        // Removal comes ten ticks after the slam, giving the client's slam particles time to play.
        if (age >= HELL_END) this.discard();
    }

    // --- RUPTURE ---------------------------------------------------------------

    private void ruptureTick(ServerLevel server, int age) {
        if (age == 1) {
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 2.0f, 1.2f);
        }
        // Damage is dealt in a single pulse on this tick; players who step in later are not hurt.
        if (age == RUPTURE_ERUPT) {
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 2.5f, 0.7f);
            server.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2f, 0.6f);

            // The owner is looked up by id in this level. If it is gone, the damage is plain magic
            // with no attacker.
            Entity owner = server.getEntity(this.ownerId);
            DamageSource source = owner != null
                    ? this.damageSources().indirectMagic(this, owner)
                    : this.damageSources().magic();
            // A box query comes first, and the circle test below trims off its corners.
            AABB area = new AABB(this.getX() - RUPTURE_RADIUS, this.getY() - 1.0,
                    this.getZ() - RUPTURE_RADIUS, this.getX() + RUPTURE_RADIUS,
                    this.getY() + 4.0, this.getZ() + RUPTURE_RADIUS);
            for (ServerPlayer p : server.getEntitiesOfClass(ServerPlayer.class, area)) {
                double dx = p.getX() - this.getX();
                double dz = p.getZ() - this.getZ();
                // For example, a player 2 blocks east and 1.5 north has 4 + 2.25 = 6.25 > 5.76, so
                // is skipped even though inside the box.
                if (p.isSpectator() || p.isCreative() || dx * dx + dz * dz > RUPTURE_RADIUS * RUPTURE_RADIUS) {
                    continue;
                }
                // Knockback and Darkness follow only a hit that actually landed, so a player whose
                // damage was refused is not launched.
                if (p.hurtServer(server, source, RUPTURE_DAMAGE)) {
                    // Horizontal speed is cut to 30% and vertical speed replaced, throwing the
                    // player almost straight up.
                    p.setDeltaMovement(p.getDeltaMovement().x * 0.3, 1.05,
                            p.getDeltaMovement().z * 0.3);
                    // Player motion is client-driven, so the new velocity has to be flagged for
                    // sending or the launch would not take effect.
                    p.needsSync = true;
                    // 60 ticks of Darkness at level I, not ambient, with its particles hidden.
                    p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false));
                }
            }
        }
        if (age >= RUPTURE_END) this.discard();
    }

    // --- EFFECT VARIANTS -------------------------------------------------------

    private void effectTick(int age) {
        // Server half: following, bursting and discarding. The client half below only draws.
        if (this.level() instanceof ServerLevel server) {
            if (kind() == PAGES) {
                Entity owner = server.getEntity(this.ownerId);
                // Only the pages follow their caster.
                if (owner != null && owner.isAlive()) {
                    // The rift is moved every tick so the client page swirl, drawn at the entity's
                    // position, stays around the caster.
                    this.setPos(owner.getX(), owner.getY(), owner.getZ());
                } else {
                    this.finish(); // the one being followed is gone — gather in, don't linger
                }
            }
            // The burst tick equals the fuse held in STYLE, the same tick the client switches to
            // the tear-open debris.
            if (kind() == THORNS && age == style()) thornsBurst(server); // the detonation
            // Compares against the server field life, which finish() may have shortened.
            if (age >= this.life) this.discard();
            return;
        }
        // Client side: each variant emits particles keyed on age, reading the synced size and
        // style afresh every tick.
        RandomSource r = this.random;
        double x = this.getX(), y = this.getY(), z = this.getZ();
        Level level = this.level();
        float size = size();
        int style = style();

        switch (kind()) {
            case RING -> {
                // One burst anchored and flat at the feet. Bigger spells throw it faster.
                if (age == 1) {
                    for (int i = 0; i < 28; i++) {
                        // 28 evenly spaced angles with a little jitter, so the ring is not
                        // perfectly regular.
                        double a = (i / 28.0) * Math.PI * 2 + r.nextDouble() * 0.2;
                        // Outward speed scales with size; for example, size 2 gives 0.18 to 0.28
                        // blocks per tick.
                        double sp = size * (0.09 + r.nextDouble() * 0.05);
                        level.addParticle(ringParticle(style, r),
                                x + Math.cos(a) * 0.6, y + 0.15 + r.nextDouble() * 0.3,
                                z + Math.sin(a) * 0.6, Math.cos(a) * sp,
                                0.02 + r.nextDouble() * 0.06, Math.sin(a) * sp);
                    }
                    // Loose earth rises at the feet.
                    if (style == DUST || style == TOLL) {
                        // Samples the block half a block below the feet. If it is air, no earth
                        // particles appear.
                        BlockState below = level.getBlockState(BlockPos.containing(x, y - 0.5, z));
                        if (!below.isAir()) {
                            for (int i = 0; i < 18; i++) {
                                double a = r.nextDouble() * Math.PI * 2;
                                double d = r.nextDouble() * size * 0.6; // foot-spread, not body-deep
                                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                                        x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                                        Math.cos(a) * 0.15, 0.25 + r.nextDouble() * 0.25, Math.sin(a) * 0.15);
                            }
                        }
                    }
                }
            }
            case CONE -> {
                // Emits only during the first few ticks, three particles each tick. They launch
                // along the facing, with a sideways spread proportional to their speed.
                if (age < 8) {
                    // Pitch 0 keeps the direction horizontal, along the yaw set at spawn.
                    Vec3 dir = Vec3.directionFromRotation(0.0f, this.getYRot());
                    for (int i = 0; i < 3; i++) {
                        double sp = size * (0.07 + r.nextDouble() * 0.05);
                        Vec3 v = dir.scale(sp).add((r.nextDouble() - 0.5) * sp * 0.8,
                                (r.nextDouble() - 0.5) * sp * 0.5, (r.nextDouble() - 0.5) * sp * 0.8);
                        level.addParticle(ringParticle(style, r), x, y, z, v.x, v.y, v.z);
                    }
                }
            }
            case FISSURE -> {
                // The ground opens along the facing and a fire runs.
                Vec3 dir = Vec3.directionFromRotation(0.0f, this.getYRot());
                // Fraction of the run covered so far. For example, with size 6, age 3 puts the tip
                // 6 * 3/9 = 2 blocks out, and from age 9 it stays at the full 6.
                float run = Mth.clamp(age / (float) FISSURE_RUN, 0.0f, 1.0f); // races out fast, then rides it
                // Until just past the run, the tip throws up ground and flame. Afterwards, flames
                // flicker at random points along the finished line.
                if (age <= FISSURE_RUN + 1) {
                    // The ground comes up where the fire runs, so it traces the cast, not a circle.
                    Vec3 tip = new Vec3(x, y, z).add(dir.scale(size * run));
                    BlockState below = level.getBlockState(BlockPos.containing(tip.x, y - 0.5, tip.z));
                    for (int i = 0; i < 6; i++) {
                        // Over air the debris loop stops at once, but the flame and soul at the
                        // tip still appear.
                        if (below.isAir()) break;
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                                tip.x + (r.nextDouble() - 0.5) * 0.8, y + 0.1,
                                tip.z + (r.nextDouble() - 0.5) * 0.8,
                                (r.nextDouble() - 0.5) * 0.2, 0.3 + r.nextDouble() * 0.3, (r.nextDouble() - 0.5) * 0.2);
                    }
                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, tip.x, y + 0.1, tip.z, 0, 0.12, 0);
                    level.addParticle(ParticleTypes.SOUL, tip.x, y + 0.2, tip.z, 0, 0.08, 0);
                } else if (age < FISSURE_LIFE - 10 && r.nextFloat() < 0.5f) {
                    double d = r.nextDouble() * size;
                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, x + dir.x * d, y + 0.05, z + dir.z * d, 0, 0.03, 0);
                }
            }
            case GRASP -> {
                BlockState below = level.getBlockState(BlockPos.containing(x, y - 0.5, z));
                // Ground debris appears only when solid ground is under the spot. Over air this
                // variant shows nothing in either phase.
                if (age < GRASP_RISE + 2 && !below.isAir()) {
                    for (int i = 0; i < 8; i++) {
                        double a = r.nextDouble() * Math.PI * 2;
                        double d = 0.5 + r.nextDouble() * 0.9;
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                                x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                                Math.cos(a) * 0.08, 0.25 + r.nextDouble() * 0.2, Math.sin(a) * 0.08);
                    }
                } else if (age < lifeOnClient() && r.nextFloat() < 0.3f && !below.isAir()) {
                    // Loose shards hanging in a ring around the spot.
                    double a = r.nextDouble() * Math.PI * 2, d = 0.6 + r.nextDouble() * 0.6;
                    // Zero velocity, so the shards hang where they spawn.
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                            x + Math.cos(a) * d, y + 0.3 + r.nextDouble() * 0.5, z + Math.sin(a) * d, 0, 0, 0);
                }
            }
            case THORNS -> {
                // Sprout, then a ground burst that shoots up and out. The burst itself carries
                // the only damage, in `thornsBurst` at `style` ticks.
                BlockState below = level.getBlockState(BlockPos.containing(x, y - 0.5, z));
                int fuse = style; // spawn tells the client how long until it arms
                // Three client phases: hints until the fuse, a tear-open burst for three ticks,
                // then nothing through the hold and sink.
                if (age < fuse) {
                    if (r.nextFloat() < 0.5f && !below.isAir()) { // tells you where it will burst
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                                x + (r.nextDouble() - 0.5) * 0.9, y + 0.05, z + (r.nextDouble() - 0.5) * 0.9,
                                0, 0.08 + r.nextDouble() * 0.1, 0);
                    }
                    if (r.nextFloat() < 0.3f) {
                        level.addParticle(ModRegistry.SPORE.get(), x + (r.nextDouble() - 0.5) * 0.7,
                                y + 0.1, z + (r.nextDouble() - 0.5) * 0.7, 0, 0.02, 0);
                    }
                } else if (age < fuse + 3 && !below.isAir()) { // the ground tears open here
                    // The spread scales with size, so the debris lands within the size-scaled
                    // damage radius used by thornsBurst.
                    for (int i = 0; i < 10; i++) {
                        double a = r.nextDouble() * Math.PI * 2;
                        double d = r.nextDouble() * 0.8 * size;
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                                x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                                Math.cos(a) * 0.1, 0.3 + r.nextDouble() * 0.3, Math.sin(a) * 0.1);
                    }
                }
            }
            // This branch also catches any kind above THORNS, so such kinds draw pages too.
            default -> {
                // PAGES: hymnal pages swirling up around the caster.
                if (r.nextFloat() < 0.35f && age < life() - 10) {
                    // Pages start on a circle of radius size and move tangentially, so they circle
                    // the caster while rising from 0.4 to 2.4 blocks up. Emission stops ten ticks
                    // before life().
                    double a = r.nextDouble() * Math.PI * 2;
                    level.addParticle(new ItemParticleOption(
                                    ParticleTypes.ITEM, ModRegistry.HYMNAL_PAGE.get()),
                            x + Math.cos(a) * size, y + 0.4 + r.nextDouble() * 2.0, z + Math.sin(a) * size,
                            -Math.sin(a) * 0.35, 0.05, Math.cos(a) * 0.35);
                }
            }
        }
    }

    /**
     * The thorn burst: damage within a radius of {@code size}, a small upward toss, a beat of
     * Slowness and bleeding.
     */
    private void thornsBurst(ServerLevel server) {
        // Runs once, on the server, on the fuse tick.
        float size = size();
        Entity owner = server.getEntity(this.ownerId);
        DamageSource source = owner != null
                ? this.damageSources().indirectMagic(this, owner)
                : this.damageSources().magic();
        // The radius equals SIZE in blocks. The box reaches half a block down and two blocks up
        // before the circle test.
        double r = 1.0 * size;
        AABB area = new AABB(this.getX() - r, this.getY() - 0.5, this.getZ() - r,
                this.getX() + r, this.getY() + 2.0, this.getZ() + r);
        // From a player the burst picks targets as the weapons do; otherwise it spares the
        // garden's own kin, spectators and creative players.
        boolean players = owner instanceof Player;
        // When players is true the owner is a Player, so the cast to LivingEntity holds.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, area)) {
            if (players ? !WeaponEffects.fairGame(e, (LivingEntity) owner)
                    : (GardenKin.is(e) || e.isSpectator()
                            || e instanceof Player pl && pl.isCreative())) continue;
            double dx = e.getX() - this.getX(), dz = e.getZ() - this.getZ();
            // Circle test on horizontal distance only, trimming the box corners.
            if (dx * dx + dz * dz > r * r) continue;
            // Toss, Slowness and bleeding follow only a landed hit.
            if (e.hurtServer(server, source, THORN_DAMAGE)) {
                // A smaller toss than the rupture: horizontal speed is cut to 40% and vertical
                // speed set to 0.45.
                e.setDeltaMovement(e.getDeltaMovement().x * 0.4, 0.45, e.getDeltaMovement().z * 0.4);
                e.needsSync = true;
                // 40 ticks of Slowness II (amplifier 1).
                e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
                // Bleeding credits the owner only when it is a living entity; otherwise null is
                // passed.
                BleedingEffect.wound(e, owner instanceof LivingEntity le ? le : null, 60);
            }
        }
        // Player-cast bursts play under the player category and slightly quieter. Pitch varies
        // from 0.85 to 1.15.
        server.playSound(null, this.getX(), this.getY(), this.getZ(),
                ModRegistry.GARDENER_SPROUT.get(),
                players ? SoundSource.PLAYERS : SoundSource.HOSTILE, players ? 0.7f : 0.9f,
                0.85f + this.random.nextFloat() * 0.3f);
    }

    /** The synced life minus the final fade, so the client stops emitting before the discard. */
    private int lifeOnClient() { return life() - 8; }

    /** Each school's dust for the opening ring. */
    private static ParticleOptions ringParticle(int style, RandomSource r) {
        // TOLL, BLOOD and CHOIR mix two particles at one-in-three odds, while DUST and STATIC use
        // a single particle.
        return switch (style) {
            case TOLL -> r.nextInt(3) == 0 ? ParticleTypes.SCULK_SOUL : ParticleTypes.SOUL;
            case BLOOD -> r.nextInt(3) == 0 ? ModRegistry.BONE_SHARD.get() : ModRegistry.BLOOD_MIST.get();
            case DUST -> ParticleTypes.POOF;
            case STATIC -> ModRegistry.STATIC_SPARK.get();
            case CHOIR -> r.nextInt(3) == 0 ? ModRegistry.HOLY_EMBER.get() : ParticleTypes.END_ROD;
            // SCREAM and anything unknown: a whisper of blood, else a poof.
            default -> r.nextInt(2) == 0 ? ModRegistry.BLOOD_MIST.get() : ParticleTypes.POOF;
        };
    }

    // --- particles -------------------------------------------------------------

    private void clientParticles(int age) {
        // Serves PORTAL, HELL and RUPTURE only, since effect variants return from tick before
        // reaching here.
        Level level = this.level();
        RandomSource r = this.random;
        double x = this.getX(), y = this.getY(), z = this.getZ();

        if (kind() == HELL) {
            // A widening mouth: flames, smoke and lava inside, dust on the rim; then the
            // detonation burst of flame and smoke with the blast flash.
            float open = Mth.clamp(age / (float) HELL_OPENS, 0.0f, 1.0f) * (age < HELL_SLAM ? 1.0f : 0.0f);
            float rad = HELL_RADIUS * open;
            if (open > 0.0f) {
                for (int i = 0; i < 3; i++) {
                    double a = r.nextDouble() * Math.PI * 2, d = r.nextDouble() * rad * 0.75;
                    level.addParticle(r.nextInt(3) == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                            x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                            0, 0.06 + r.nextDouble() * 0.12, 0);
                }
                if (r.nextFloat() < 0.6f) {
                    double a = r.nextDouble() * Math.PI * 2, d = r.nextDouble() * rad * 0.6;
                    level.addParticle(ParticleTypes.LARGE_SMOKE, x + Math.cos(a) * d, y + 0.2, z + Math.sin(a) * d,
                            0, 0.08, 0);
                }
                if (r.nextFloat() < 0.25f) {
                    level.addParticle(ParticleTypes.LAVA, x + (r.nextDouble() - 0.5) * rad,
                            y + 0.2, z + (r.nextDouble() - 0.5) * rad, 0, 0, 0);
                }
                // red dust circling along the rim
                for (int i = 0; i < 2; i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    level.addParticle(new DustParticleOptions(0xe0301a, 1.2f),
                            x + Math.cos(a) * rad, y + 0.15, z + Math.sin(a) * rad,
                            -Math.sin(a) * 0.12, 0.04, Math.cos(a) * 0.12);
                }
                // While it opens, ground debris is pulled in toward the centre.
                if (age < HELL_OPENS && r.nextFloat() < 0.8f) {
                    // The ground is sampled under the centre, and debris spawns up to 1.5 blocks
                    // outside the rim, moving inward.
                    BlockState below = level.getBlockState(BlockPos.containing(x, y - 0.5, z));
                    if (!below.isAir()) {
                        double a = r.nextDouble() * Math.PI * 2, d = rad + r.nextDouble() * 1.5;
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                                x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                                -Math.cos(a) * 0.2, 0.2 + r.nextDouble() * 0.2, -Math.sin(a) * 0.2);
                    }
                }
            }
            if (age == HELL_SLAM) {
                // the detonation: a burst of flame and smoke, then the flash
                for (int i = 0; i < 60; i++) {
                    // A one-tick burst of 60 flames, each thrown outward at a random angle and
                    // speed.
                    double a = r.nextDouble() * Math.PI * 2, sp = 0.2 + r.nextDouble() * 0.5;
                    level.addParticle(ParticleTypes.FLAME, x, y + 0.3, z,
                            Math.cos(a) * sp, 0.05 + r.nextDouble() * 0.2, Math.sin(a) * sp);
                }
                for (int i = 0; i < 30; i++) {
                    double a = r.nextDouble() * Math.PI * 2, sp = 0.15 + r.nextDouble() * 0.3;
                    level.addParticle(ParticleTypes.LARGE_SMOKE, x, y + 0.5, z,
                            Math.cos(a) * sp, 0.05 + r.nextDouble() * 0.15, Math.sin(a) * sp);
                }
                level.addParticle(ParticleTypes.EXPLOSION_EMITTER, x, y + 0.5, z, 0, 0, 0);
            }
        } else if (kind() == PORTAL) {
            // The opening ramps up over PORTAL_OPEN ticks and down over the last 16. For example,
            // age 8 gives 0.5, age 40 gives 1, age 70 gives 1 * (1 - 8/16) = 0.5, and age 78 gives
            // 0.
            float open = Mth.clamp(age / (float) PORTAL_OPEN, 0.0f, 1.0f)
                    * (1.0f - Mth.clamp((age - PORTAL_CLOSE) / (float) (PORTAL_END - PORTAL_CLOSE), 0.0f, 1.0f));
            // Nothing is drawn on tick 0 or once the portal has fully closed.
            if (open <= 0.0f) return;
            float rad = 1.5f * open;
            // swirl wisps climbing a widening disc
            if (r.nextFloat() < 0.8f) {
                double a = r.nextDouble() * Math.PI * 2, d = r.nextDouble() * rad * 0.7;
                level.addParticle(ModRegistry.SHADOW_WISP.get(),
                        x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                        0, 0.04 + r.nextDouble() * 0.04, 0);
            }
            // a red dust arc on the rim
            for (int i = 0; i < 2; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                double px = x + Math.cos(a) * rad, pz = z + Math.sin(a) * rad;
                level.addParticle(new DustParticleOptions(0xd4141c, 0.9f),
                        px, y + 0.15, pz, -Math.sin(a) * 0.1, 0.03, Math.cos(a) * 0.1);
            }
            // ground debris pulled inward while it opens
            if (age < PORTAL_OPEN && r.nextFloat() < 0.6f) {
                BlockState below = level.getBlockState(BlockPos.containing(x, y - 0.5, z));
                if (!below.isAir()) {
                    // Debris starts half a block to 1.5 blocks beyond the rim and drifts inward.
                    double a = r.nextDouble() * Math.PI * 2, d = rad + 0.5 + r.nextDouble();
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                            x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                            -Math.cos(a) * 0.15, 0.1, -Math.sin(a) * 0.15);
                }
            }
            // blood sprays up while the summon arrives
            if (age > PORTAL_OPEN && age < PORTAL_OPEN + 30 && r.nextFloat() < 0.5f) {
                // Runs for the 29 ticks after the creature spawns at PORTAL_OPEN, while it
                // emerges.
                level.addParticle(ModRegistry.BLOOD_DROP.get(),
                        x + (r.nextDouble() - 0.5), y + 0.3, z + (r.nextDouble() - 0.5),
                        (r.nextDouble() - 0.5) * 0.2, 0.25 + r.nextDouble() * 0.15, (r.nextDouble() - 0.5) * 0.2);
            }
        } else {
            // void convergence, then the bang and rising dark wisps
            if (age < RUPTURE_ERUPT) {
                // Build-up fraction: particles per tick rise from 1 toward 3. For example, age 10
                // gives k 0.33 and 2 particles.
                float k = age / (float) RUPTURE_ERUPT;
                for (int i = 0; i < 1 + (int) (k * 3.0f); i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    double d = RUPTURE_RADIUS * (0.6 + r.nextDouble() * 0.5);
                    double px = x + Math.cos(a) * d, pz = z + Math.sin(a) * d;
                    // Velocity points toward the centre at 8% of the offset per tick, so the
                    // embers converge.
                    level.addParticle(ModRegistry.VOID_EMBER.get(), px, y + 0.1, pz,
                            (x - px) * 0.08, 0.02 + k * 0.04, (z - pz) * 0.08);
                }
                if (r.nextFloat() < 0.4f) {
                    double a = r.nextDouble() * Math.PI * 2, d = r.nextDouble() * RUPTURE_RADIUS;
                    level.addParticle(ModRegistry.SHADOW_WISP.get(),
                            x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d, 0, 0.03, 0);
                }
            } else if (age == RUPTURE_ERUPT) {
                for (int i = 0; i < 40; i++) {
                    double a = r.nextDouble() * Math.PI * 2, s = 0.2 + r.nextDouble() * 0.5;
                    level.addParticle(ModRegistry.VOID_EMBER.get(), x, y + 0.3 + r.nextDouble() * 3.0, z,
                            Math.cos(a) * s, 0.3 + r.nextDouble() * 0.6, Math.sin(a) * s);
                }
                for (int i = 0; i < 24; i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    level.addParticle(ModRegistry.SHADOW_WISP.get(),
                            x + Math.cos(a) * 0.8, y + 0.2 + r.nextDouble() * 4.0, z + Math.sin(a) * 0.8,
                            Math.cos(a) * 0.15, 0.12 + r.nextDouble() * 0.1, Math.sin(a) * 0.15);
                }
                // Over air the ground burst is skipped; returning ends this tick's drawing, as
                // nothing follows.
                if (level.getBlockState(BlockPos.containing(x, y - 0.5, z)).isAir()) return;
                for (int i = 0; i < 30; i++) {
                    double a = r.nextDouble() * Math.PI * 2, d = r.nextDouble() * RUPTURE_RADIUS;
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK,
                                    level.getBlockState(BlockPos.containing(x, y - 0.5, z))),
                            x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d,
                            Math.cos(a) * 0.2, 0.4 + r.nextDouble() * 0.4, Math.sin(a) * 0.2);
                }
            } else if (r.nextFloat() < 0.7f) {
                // From just after the eruption until RUPTURE_END, wisps keep rising in a narrow
                // column up to five blocks high.
                level.addParticle(ModRegistry.SHADOW_WISP.get(),
                        x + (r.nextDouble() - 0.5) * 1.2, y + r.nextDouble() * 5.0, z + (r.nextDouble() - 0.5) * 1.2,
                        0, 0.08, 0);
            }
        }
    }

    // --- misc ----------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Rifts refuse all damage.
        return false;
    }

    /**
     * Not pickable, so ray picks such as the player's crosshair pass through it.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Collisions never shove it.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Nothing is persisted; all state comes from the factories.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}

    /**
     * Rifts are left out when chunks are saved, so a reload never resumes a half-played timeline
     * whose unsaved fields would be lost.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
