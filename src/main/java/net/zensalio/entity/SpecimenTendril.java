package net.zensalio.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * One whipping tendril of Specimen Zero: a cord of meat that rises out of the
 * ground and WHIPS across a horizontal arc. It rises, holds and telegraphs its
 * arc, whips flat from one yaw to the other with the hitbox live during the
 * sweep, then sinks and despawns. Hits deal 8 damage and infect; damage it
 * takes is passed on, halved, to its owner.
 */
public class SpecimenTendril extends CreepypastaEntity implements Infected {

    /** Phases */
    public static final int RISE = 1;
    /**
     * Each phase is started with TICKS+5 as its length, so the tick switch below fires at TICKS,
     * before the move runs out.
     */
    public static final int RISE_TICKS = 16;
    public static final int READY = 2;     // raised, holds while the boss composes the whip
    public static final int READY_TICKS = 20;
    public static final int SWEEP = 3;     // the flat horizontal whip — the hitbox
    public static final int SWEEP_TICKS = 14;
    public static final int SINK = 4;
    public static final int SINK_TICKS = 16;

    /** Length of the blade, blocks. */
    public static final double REACH = 6.0D;

    /* `from..to` = the sweep arc on the ground (yaw, degrees) — frozen at spawn so the
       blade keeps whipping where it was pointed even if the boss turns. */
    private static final EntityDataAccessor<Float> FROM =
            SynchedEntityData.defineId(SpecimenTendril.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TO =
            SynchedEntityData.defineId(SpecimenTendril.class, EntityDataSerializers.FLOAT);

    /**
     * Set only in raise. Without it, or once it dies, the tendril discards itself on its next
     * server tick.
     */
    private SpecimenZero owner;
    /**
     * Ticks left before rising. While positive, no phase runs.
     */
    private int delay;
    /** Who the current sweep has already whipped — one hit each. */
    private final Set<UUID> struck = new HashSet<>();

    public SpecimenTendril(EntityType<? extends SpecimenTendril> type, Level level) {
        super(type, level);
        // No gravity and no collision keep it fixed where spawned, even inside blocks.
        setNoGravity(true);
        this.noPhysics = true;
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    /** Spawn a tendril that rises after the delay and whips from one yaw to the other. */
    public static SpecimenTendril raise(ServerLevel level, SpecimenZero owner, Vec3 at,
                                        float fromYaw, float toYaw, int delayTicks) {
        SpecimenTendril t = ModRegistry.SPECIMEN_TENDRIL.get().create(level, EntitySpawnReason.TRIGGERED);
        // create can return null, and callers then get null.
        if (t == null) return null;
        t.owner = owner;
        t.delay = Math.max(delayTicks, 1);
        // Every rotation starts at fromYaw so the first frame already points along the arc's
        // start.
        t.snapTo(at.x, at.y, at.z, fromYaw, 0.0F);
        t.yBodyRot = fromYaw;
        t.yHeadRot = fromYaw;
        t.entityData.set(FROM, fromYaw);
        t.entityData.set(TO, toYaw);
        // Visibility returns when the delay reaches zero in tick.
        t.setInvisible(delayTicks > 0); // while it waits to rise it is not there yet
        level.addFreshEntity(t);
        return t;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FROM, 0.0F);
        builder.define(TO, 0.0F);
    }

    /**
     * No AI goals; everything is driven from tick.
     */
    @Override
    protected void registerGoals() {
    }

    @Override
    public int infectionPerHit() {
        return 20;
    }

    public float sweepFrom() {
        return entityData.get(FROM);
    }

    public float sweepTo() {
        return entityData.get(TO);
    }

    /** The blade's whip yaw right now — it twists as the sweep plays, the arm whipping flat. */
    public float yawNow(float partialTick) {
        float a = sweepFrom();
        float b = sweepTo();
        // Only SWEEP interpolates; before it the blade holds FROM, and during SINK it holds TO.
        if (currentMove() == SWEEP) {
            float f = Mth.clamp((moveTime(partialTick)) / (float) SWEEP_TICKS, 0.0F, 1.0F);
            // Smoothstep: f=0.25 becomes 0.156 and f=0.5 stays 0.5, so the sweep eases in and out.
            f = f * f * (3.0F - 2.0F * f); // smoothstep ease — the arm whips flat, not floats
            // wrapDegrees takes the short way. From 170 to -170, the delta is 20°, not -340°.
            return a + Mth.wrapDegrees(b - a) * f;
        }
        return currentMove() == SINK ? b : a;
    }

    @Override
    public void tick() {
        super.tick();
        // Cancels any velocity every tick so pushes never move it.
        setDeltaMovement(Vec3.ZERO);
        if (!(level() instanceof ServerLevel level)) return;
        // The 200-tick cap bounds the lifetime. The phases alone take about 66 ticks after the
        // delay, so long delays get cut short.
        if (owner == null || !owner.isAlive() || tickCount > 200) {
            discard();
            return;
        }

        // The yaw is applied before the delay check, so a waiting tendril already faces its arc.
        float yaw = yawNow(0.0F);
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;

        if (delay > 0) {
            if (--delay == 0) {
                setInvisible(false);
                startMove(RISE, RISE_TICKS + 5);
                level.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.SPECIMEN_TENDRIL_RISE.get(), SoundSource.HOSTILE,
                        2.0F, 0.85F + random.nextFloat() * 0.3F);
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 0.8D, getZ(),
                        20, 0.4D, 0.3D, 0.4D, 0.08D);
            }
            return;
        }

        int t = moveTicks();
        switch (currentMove()) {
            case RISE -> {
                if (t >= RISE_TICKS) {
                    startMove(READY, READY_TICKS + 5);
                }
            }
            case READY -> {
                // It holds up and marks the arc it is about to whip across.
                if (t % 3 == 0) telegraph(level);
                if (t >= READY_TICKS) {
                    startMove(SWEEP, SWEEP_TICKS + 5);
                    level.playSound(null, getX(), getY(), getZ(),
                            ModRegistry.SPECIMEN_TENDRIL_SWEEP.get(), SoundSource.HOSTILE,
                            2.2F, 0.85F + random.nextFloat() * 0.3F);
                }
            }
            case SWEEP -> {
                // Checked every SWEEP tick; struck limits each victim to one hit, since a tendril
                // sweeps only once.
                strike(level);
                if (t >= SWEEP_TICKS) {
                    startMove(SINK, SINK_TICKS + 5);
                }
            }
            case SINK -> {
                if (t >= SINK_TICKS) discard();
            }
            default -> {
                // No move running a few ticks after spawn: remove it.
                if (tickCount > 4) discard();
            }
        }
    }

    /** Y the blade's arc is measured from — one block above the entity's y. */
    private double floorY() {
        return getY() + 1.0D;
    }

    private void telegraph(ServerLevel level) {
        float a = sweepFrom();
        // Same short-way delta as yawNow, so the marked arc matches the real sweep.
        float b = Mth.wrapDegrees(sweepTo() - a);
        for (int i = 0; i <= 10; i++) {
            // 11 rays, both arc ends included.
            float yaw = (a + b * i / 10.0F) * Mth.DEG_TO_RAD;
            // Dots at r = 2.0, 3.3, 4.6 and 5.9, four per ray.
            for (double r = 2.0D; r <= REACH; r += 1.3D) {
                // -sin/cos is the forward vector for a Minecraft yaw (yaw 0 faces +Z), the same as
                // dir in strike.
                double x = getX() - Mth.sin(yaw) * r;
                double z = getZ() + Mth.cos(yaw) * r;
                level.sendParticles(new DustParticleOptions(0xFF1A10, 0.9F),
                        x, floorY() + 0.08D, z, 1, 0.05D, 0.0D, 0.05D, 0.0D);
            }
        }
    }

    private void strike(ServerLevel level) {
        float yaw = yawNow(0.0F) * Mth.DEG_TO_RAD;
        // The blade lies flat along the whip yaw; the hitbox is a long thin slab along it.
        Vec3 dir = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        Vec3 base = new Vec3(getX(), floorY(), getZ());
        // A coarse 7-block box for the query; the exact blade test follows.
        AABB box = new AABB(base, base).inflate(REACH + 1.0D, 2.5D, REACH + 1.0D);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, e ->
                e.isAlive() && !(e instanceof Infected) && !(e instanceof LabCorpse)
                        && !struck.contains(e.getUUID())
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator())))) {
            // Along-track within the blade length, and a narrow thickness across it.
            Vec3 to = e.position().subtract(base);
            // Dot product with the unit dir gives the distance along the blade.
            double along = to.x * dir.x + to.z * dir.z;
            // The 2D cross product gives the distance off the blade line. At 3 along, 1.0 across
            // hits and 1.2 misses.
            double across = Math.abs(to.x * dir.z - to.z * dir.x);
            if (along < 0.5D || along > REACH + 0.5D || across > 1.1D) continue;
            // Feet must lie between 0.5 below and 3.2 above the tendril's own y.
            if (e.getY() > base.y + 2.2D || e.getY() < base.y - 1.5D) continue;
            // Recorded before hurtServer, so even a hit that deals no damage uses up the victim's
            // one strike.
            struck.add(e.getUUID());
            if (e.hurtServer(level,
                    owner != null ? damageSources().mobAttack(owner) : damageSources().mobAttack(this),
                    8.0F)) {
                FleshInfection.add(e, 20);
                // Push sideways in the direction of the sweep.
                Vec3 push = new Vec3(-dir.z, 0.0D, dir.x).scale(
                        Mth.wrapDegrees(sweepTo() - sweepFrom()) > 0 ? 1.0D : -1.0D);
                e.push(push.x * 0.8D, 0.35D, push.z * 0.8D);
                // Flags the new velocity to be sent to clients.
                e.syncVelocity = true;
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(), e.getY() + 1.0D, e.getZ(),
                        10, 0.3D, 0.3D, 0.3D, 0.05D);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Kill damage goes through, so the tendril can still be removed directly.
        if (source.is(DamageTypes.GENERIC_KILL)) return super.hurtServer(level, source, amount);
        // Suffocation and similar environmental damage is ignored; with no physics it can sit
        // inside blocks.
        if (source.is(DamageTypes.DROWN) || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.FALL) || source.is(DamageTypes.CRAMMING)) {
            return false;
        }
        // The blade bleeds, and half the damage goes to the boss.
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 2.0D, getZ(),
                6, 0.2D, 0.6D, 0.2D, 0.1D);
        // The tendril's own health is never reduced here. It reports a hit only if a living owner
        // accepted half the damage.
        return owner != null && owner.isAlive() && owner.hurtServer(level, source, amount * 0.5F);
    }

    @Override public boolean isPushable() { return false; }
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    @Override protected boolean shouldDropLoot(ServerLevel level) { return false; }

    @Override protected Item headItem() { return null; } // pure meat, no face
    @Override protected SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Override protected SoundEvent getDeathSound() { return null; }
    @Override protected SoundEvent getStepSound() { return null; }

    /**
     * Other mobs do not pick it as an enemy.
     */
    @Override
    public boolean canBeSeenAsEnemy() {
        return false;
    }
}
