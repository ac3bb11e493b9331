/*
 * Hostile mob whose logic runs only on the server. Each tick it refreshes which player it is
 * watching, advances or starts one of two timed moves (a locked beam or a three-teleport burst),
 * short-teleports toward its target between moves, and applies a gaze pulse and a touch pulse to
 * nearby players. The move state and tick counter come from the parent class through startMove,
 * currentMove, moveTicks and endMove. Synced fields carry the watched player, the last entity
 * struck, a running strike count and the beam end to clients. Every landed hit, whatever its
 * source, updates the struck id and the strike count.
 */
package net.zensalio.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

import org.joml.Vector3fc;

/**
 * THE BROADCAST — a signal-driven creepypasta.
 * It skips toward its target in short teleports, hurts and blinds players
 * who watch it or touch it, fires the DEAD AIR beam and performs a
 * FRAME-SKIP burst of teleports and strikes around its target.
 */
public class Broadcast extends CreepypastaEntity {
    /**
     * Entity id of the player being watched, or -1 for none; recomputed every 5 ticks.
     */
    private static final EntityDataAccessor<Integer> SEES = SynchedEntityData.defineId(Broadcast.class, EntityDataSerializers.INT);
    /**
     * Id of the last entity this mob damaged (-1 until the first hit), paired with STRIKES, a
     * running count bumped on every landed hit.
     */
    private static final EntityDataAccessor<Integer> STRUCK = SynchedEntityData.defineId(Broadcast.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STRIKES = SynchedEntityData.defineId(Broadcast.class, EntityDataSerializers.INT);

    /**
     * Ticks until the next short teleport; it starts at 20 and is reset to 8 to 21 after each
     * skip.
     */
    private int skipCooldown = 20;
    /**
     * Pulse counters: signalTicks wraps at 20 for the gaze pulse, touchTicks at 10 for the contact
     * pulse.
     */
    private int signalTicks, touchTicks;

    // ---- DEAD AIR BEAM -----------------------------------------------------
    // windup (facing the target, aim plotted at DEAD_AIR_AIM) -> fire (the beam
    // hits along the plotted line on an interval) -> recovery.
    public static final int DEAD_AIR = 1, DEAD_AIR_TICKS = 54, DEAD_AIR_AIM = 18, DEAD_AIR_FIRE = 22, DEAD_AIR_END = 42;
    /** Beam reach. */
    public static final float DEAD_AIR_RANGE = 16f;
    // synced so clients render the committed beam
    private static final EntityDataAccessor<Vector3fc> BEAM =
        SynchedEntityData.defineId(Broadcast.class, EntityDataSerializers.VECTOR3);
    /**
     * The synced vector is an offset from the entity's position, not a world point, so callers add
     * position(). It reads as zero from the start of each beam until the aim is locked.
     */
    public Vec3 beamEnd() {
        Vector3fc b = entityData.get(BEAM);
        return new Vec3(b.x(), b.y(), b.z());
    }

    /** Beam origin relative to the position: eye height, slightly forward
     *  along the body's facing. */
    private Vec3 screen() {
        // Pitch 0 gives a horizontal unit vector from the body yaw, so the origin sits 0.35 blocks
        // in front at eye height.
        Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
        return new Vec3(f.x * 0.35, getEyeHeight(), f.z * 0.35);
    }
    // ---- FRAME-SKIP (three skips, each followed by a strike) ----------------
    public static final int FRAMESKIP = 2, FRAMESKIP_TICKS = 36;
    /**
     * Move ticks of the three teleports; with SKIP_STRIKE 4 the strikes fall on ticks 4, 13 and
     * 22, all inside the 36-tick move.
     */
    public static final int[] SKIPS = {0, 9, 18};
    public static final int SKIP_STRIKE = 4;
    /**
     * Both cooldowns drop every tick, so a frame-skip can be chosen from tick 80 and a beam from
     * tick 100 at the earliest.
     */
    private int deadAirCooldown = 100, frameSkipCooldown = 80;
    /**
     * Ids of entities already debuffed by the current beam, cleared when a beam starts, so each
     * entity gets the effects at most once per beam while still taking every sweep's damage.
     */
    private final Set<Integer> burned = new HashSet<>();

    public Broadcast(EntityType<? extends Broadcast> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 35.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.14D)
            .add(Attributes.ATTACK_DAMAGE, 6.0D)
            .add(Attributes.FOLLOW_RANGE, 48.0D)
            .add(Attributes.ARMOR, 2.0D);
    }

    /**
     * SEES and STRUCK default to -1 for "nobody"; BEAM defaults to a zero offset.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b); b.define(SEES, -1); b.define(STRUCK, -1); b.define(STRIKES, 0);
        b.define(BEAM, new org.joml.Vector3f());
    }
    public int seesId() { return entityData.get(SEES); }
    public int struckId() { return entityData.get(STRUCK); }
    public int strikes() { return entityData.get(STRIKES); }

    /**
     * Lower numbers win: floating, then melee, then strolling and looking. For targeting it
     * retaliates against an attacker before picking the nearest player.
     */
    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeGoal(this, 1.0D, true));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public void tick() {
        super.tick();
        // Everything below needs a ServerLevel; on clients only super.tick() runs, and nothing
        // more happens once the mob is dying.
        if (!(level() instanceof ServerLevel server) || isDeadOrDying()) return;
        LivingEntity target = getTarget();

        // Adding the entity id staggers the 5-tick check, so separate mobs do not all scan on the
        // same tick.
        if ((tickCount + getId()) % 5 == 0) {
            int seen = findWatched(server, target);
            if (entityData.get(SEES) != seen) entityData.set(SEES, seen);
        }
        // Moves run before the skip check, so a move started this tick already makes inMove() true
        // and blocks a skip in the same tick.
        tickMoves(server, target);

        // Short-circuiting means the cooldown only counts down while there is a target. If it
        // reaches zero while the target is within 2.5 blocks or a move runs, it keeps falling
        // below zero, and the skip fires on the first tick the conditions allow.
        if (target != null && --skipCooldown <= 0 && distanceTo(target) > 2.5F && !inMove()) {
            skipToward(server, target);
            skipCooldown = 8 + random.nextInt(14);
        }

        // Once a second, each non-creative, non-spectator player within 16 blocks who is watching
        // it (as judged by isBeingWatchedBy) gets 3 s of darkness, 6 s of nausea and 2 magic
        // damage.
        if (++signalTicks >= 20) {
            signalTicks = 0;
            for (Player p : server.getEntitiesOfClass(Player.class, getBoundingBox().inflate(16.0D))) {
                if (p.isCreative() || p.isSpectator() || !isBeingWatchedBy(p, this)) continue;
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
                p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0));
                p.hurtServer(server, damageSources().indirectMagic(this, this), 2.0F);
                server.playSound(null, p.getX(), p.getEyeY(), p.getZ(), ModRegistry.BROADCAST_GAZE.get(),
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.7F, 0.9F + random.nextFloat() * 0.2F);
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getEyeY(), getZ(), 6, 0.3D, 0.3D, 0.3D, 0.1D);
            }
        }

        // Every 10 ticks, players within 0.3 blocks of its box take 3 damage. The strike is
        // recorded only if the damage landed, but darkness, sparks and sound apply either way.
        if (++touchTicks >= 10) {
            touchTicks = 0;
            for (Player p : server.getEntitiesOfClass(Player.class, getBoundingBox().inflate(0.3D))) {
                if (p.isCreative() || p.isSpectator()) continue;
                if (p.hurtServer(server, damageSources().mobAttack(this), 3.0F)) {
                    entityData.set(STRUCK, p.getId()); entityData.set(STRIKES, entityData.get(STRIKES) + 1);
                }
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1.0D, p.getZ(), 12, 0.3D, 0.5D, 0.3D, 0.2D);
                server.playSound(null, getX(), getY(), getZ(), ModRegistry.BROADCAST_SKIP.get(),
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.9F, 1.6F);
            }
        }
    }

    // ---- moves ------------------------------------------------------------

    private void tickMoves(ServerLevel server, LivingEntity target) {
        // Cooldowns keep dropping during a move, so the time spent in a move counts toward the
        // next one.
        deadAirCooldown--; frameSkipCooldown--;
        switch (currentMove()) {
            case DEAD_AIR -> tickDeadAir(server, target);
            case FRAMESKIP -> tickFrameSkip(server, target);
            default -> {
                // A new move is only picked while the target is alive.
                if (target == null || !target.isAlive()) return;
                double d = distanceTo(target);
                // At 4 to 7 blocks both moves qualify, but the beam is checked first: a 1-in-15
                // roll per tick with line of sight, otherwise a 1-in-10 roll for frame-skip.
                if (deadAirCooldown <= 0 && d > 4 && d < 14 && hasLineOfSight(target) && random.nextInt(15) == 0) {
                    // Zeroing the beam keeps clients from drawing the previous line during
                    // wind-up.
                    entityData.set(BEAM, new org.joml.Vector3f());
                    // Next beam after 240 to 359 ticks.
                    startMove(DEAD_AIR, DEAD_AIR_TICKS); deadAirCooldown = 240 + random.nextInt(120);
                    getNavigation().stop(); faceTarget(target); burned.clear();
                    server.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.BROADCAST_CHARGE.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
                } else if (frameSkipCooldown <= 0 && d > 2 && d < 7 && random.nextInt(10) == 0) {
                    // Next frame-skip after 180 to 279 ticks.
                    startMove(FRAMESKIP, FRAMESKIP_TICKS); frameSkipCooldown = 180 + random.nextInt(100);
                    getNavigation().stop();
                }
            }
        }
    }

    /** DEAD AIR: the aim is plotted and locked at DEAD_AIR_AIM; from
     *  DEAD_AIR_FIRE until DEAD_AIR_END the beam hits everything along that
     *  plotted line every 4 ticks. */
    private void tickDeadAir(ServerLevel server, LivingEntity target) {
        int t = moveTicks();
        getNavigation().stop();
        // Horizontal motion is cancelled and any upward motion is clamped to zero, so it stays in
        // place but can still fall.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0); // stays in place, can only fall
        // It tracks the target up to and including the aim tick, then keeps that facing while the
        // beam fires.
        if (t <= DEAD_AIR_AIM && target != null) faceTarget(target);

        // 1) PLOT the line from the face toward the aim point, cut short by blocks.
        if (t == DEAD_AIR_AIM) {
            Vec3 from = position().add(screen());
            // It aims at the target's box centre, or straight along its look without a target.
            Vec3 aim = target != null ? target.getBoundingBox().getCenter()
                : from.add(getLookAngle().scale(DEAD_AIR_RANGE));
            // The line is stretched to the full 16-block range whatever the aim distance. A target
            // 6 blocks away is passed through and the beam continues behind it unless a block
            // stops it sooner.
            Vec3 dir = aim.subtract(from).normalize();
            Vec3 far = from.add(dir.scale(DEAD_AIR_RANGE));
            HitResult hit = server.clip(new ClipContext(from, far,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // Only block collision shapes stop the line; fluids are ignored.
            Vec3 end = hit.getType() == HitResult.Type.MISS ? far : hit.getLocation();
            // Stored relative to the position, which the zeroed motion keeps nearly fixed, so the
            // offset still lines up with the entity during the sweeps.
            Vec3 rel = end.subtract(position());
            // synced: every client renders this exact committed line
            entityData.set(BEAM, new org.joml.Vector3f((float) rel.x, (float) rel.y, (float) rel.z));
        }
        // 2) RELEASE: sound and a rift effect at the beam's end
        if (t == DEAD_AIR_FIRE) {
            server.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.BROADCAST_DEAD_AIR.get(), SoundSource.HOSTILE, 2.6F, 1.0F);

            Vec3 beamEnd = position().add(beamEnd());
            HollowRift.effect(server, 3, 3, beamEnd, 0F, 1.6F, this);
        }
        // 3) sweep: every 4t, everything along the plotted line is hit
        if (t >= DEAD_AIR_FIRE && t < DEAD_AIR_END && (t - DEAD_AIR_FIRE) % 4 == 0) {
            Vec3 from = position().add(screen());
            Vec3 end = position().add(beamEnd());
            // Broad pass: a box spanning the segment, grown by 1 and filtered by sweepHits; the
            // exact test follows.
            net.minecraft.world.phys.AABB arc = new net.minecraft.world.phys.AABB(from, end).inflate(1.0);
            for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, arc, this::sweepHits)) {
                net.minecraft.world.phys.AABB grown = e.getBoundingBox().inflate(0.45);
                // An entity counts as on the line if its box, grown by 0.45, holds the origin or
                // is crossed by the segment, so near misses still burn.
                if (!grown.contains(from) && grown.clip(from, end).isEmpty()) continue; // not on the line
                // Clearing hurt immunity lets each 4-tick sweep deal damage.
                e.setInvulnerableTime(0); // every sweep can burn
                if (e.hurtServer(server, damageSources().indirectMagic(this, this), 4.0F)) {
                    entityData.set(STRUCK, e.getId());
                    entityData.set(STRIKES, entityData.get(STRIKES) + 1);
                    // Set.add returns false for an id already present, so the debuffs apply only
                    // on an entity's first landed hit this beam.
                    if (burned.add(e.getId())) {
                        e.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 140, 0), this);
                        e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0), this);
                        e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 1), this);
                    }
                    server.sendParticles(ModRegistry.STATIC_SPARK.get(), e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                                    10, 0.3D, 0.4D, 0.3D, 0.15D);
                }
            }
            // sparks along the plotted line
            for (int i = 0; i < 4; i++) {
                Vec3 pt = from.lerp(end, random.nextDouble());
                server.sendParticles(ModRegistry.STATIC_SPARK.get(), pt.x, pt.y, pt.z, 1, 0.15D, 0.15D, 0.15D, 0.08D);
            }
        }
    }

    /** FRAME-SKIP: at each SKIPS tick it teleports next to the target, and
     *  SKIP_STRIKE ticks later strikes if close enough. Without a living
     *  target the move ends early. */
    private void tickFrameSkip(ServerLevel server, LivingEntity target) {
        int t = moveTicks();
        getNavigation().stop();
        // Without a living target the move ends early only before the last strike (tick 22); after
        // that it is left to run out its length.
        if (target == null || !target.isAlive()) { if (t < SKIPS[2] + SKIP_STRIKE) endMove(); return; }
        // skips at these ticks; strike SKIP_STRIKE t after each.
        for (int i = 0; i < SKIPS.length; i++) {
            if (t == SKIPS[i]) {
                // Angles are relative to the target's yaw. Only the first skip can flip, to 90 or
                // 270; the ternary adds 0 for the other two, so they always try 180 and then 0.
                float[] dirs = {90f, 180f, 0f};
                Vec3 at = spotAround(server, target, dirs[i] + (random.nextBoolean() ? 0 : 180 * (i == 0 ? 1 : 0)));
                // If no spot is found it stays where it is, but still turns and plays the skip
                // sound.
                if (at != null) {
                    server.sendParticles(ModRegistry.STATIC_SPARK.get(),
                        getX(), getY() + 1.0, getZ(), 14, 0.25D, 0.7D, 0.25D, 0.05D);
                    server.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.0, getZ(), 6, 0.2D, 0.6D, 0.2D, 0.01D);
                    teleportTo(at.x, at.y, at.z);
                    server.sendParticles(ModRegistry.STATIC_SPARK.get(),
                        at.x, at.y + 1.0, at.z, 14, 0.25D, 0.7D, 0.25D, 0.05D);
                }
                faceTarget(target);
                // Pitch rises 0.9, 1.0, 1.1 with each skip.
                server.playSound(null, getX(), getY(), getZ(), ModRegistry.BROADCAST_FRAMESKIP.get(),
                        SoundSource.HOSTILE, 1.3F, 0.9F + i * 0.1F);
            }
            if (t == SKIPS[i] + SKIP_STRIKE) {
                faceTarget(target);
                // The strike lands only if the teleport left it within 2.7 blocks; otherwise that
                // strike is lost.
                if (distanceTo(target) < 2.7D) {
                    // Clearing hurt immunity lets each strike land, even though they are only 9
                    // ticks apart.
                    target.setInvulnerableTime(0); // reset i-frames so each strike can land
                    if (moveHit(server, target, 4.0F, 0.35D, 0.1D)) {
                        target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0), this);
                        entityData.set(STRUCK, target.getId()); entityData.set(STRIKES, entityData.get(STRIKES) + 1);
                        server.sendParticles(ModRegistry.SLASH_STATIC.get(), target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 1, 0, 0, 0, 0);
                        server.sendParticles(ModRegistry.STATIC_SPARK.get(), target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 10, 0.3, 0.3, 0.3, 0.15);
                    }
                }
            }
        }
    }

    /** Free spot with solid ground 1.6 blocks from the target, trying the
     *  asked angle first and then quarter turns from it. */
    private Vec3 spotAround(ServerLevel level, LivingEntity target, float wantDeg) {
        // Twelve candidates in all: four quarter-turn angles, each at height offsets 0, 0.5 and
        // 1.0. It returns the first where its box fits without collision and the block half a
        // block below has a collision shape, or null if none fit.
        for (int k = 0; k < 4; k++) {
            Vec3 off = Vec3.directionFromRotation(0, target.getYRot() + wantDeg + k * 90f);
            Vec3 spot = target.position().add(off.scale(1.6));
            for (double dy = 0; dy <= 1; dy += 0.5) {
                Vec3 at = spot.add(0, dy, 0);
                if (level.noCollision(this, getBoundingBox().move(at.subtract(position())))
                        && !level.getBlockState(BlockPos.containing(at.x, at.y - 0.5, at.z))
                            .getCollisionShape(level, BlockPos.containing(at.x, at.y - 0.5, at.z)).isEmpty()) return at;
            }
        }
        return null;
    }

    private int findWatched(ServerLevel server, LivingEntity target) {
        // The current target wins if it is a non-spectator player within 32 blocks and in line of
        // sight.
        if (target instanceof Player p && !p.isSpectator() && distanceTo(p) < 32.0F && hasLineOfSight(p)) return p.getId();
        Vec3 look = getViewVector(1.0F); Player best = null; double bd = Double.MAX_VALUE;
        for (Player p : server.getEntitiesOfClass(Player.class, getBoundingBox().inflate(20.0D))) {
            if (p.isSpectator() || !p.isAlive()) continue;
            Vec3 to = p.getEyePosition().subtract(getEyePosition()); double d = to.length();
            // Otherwise it takes the nearest visible living player within 20 blocks inside a
            // forward cone, where the dot product must be at least 0.35 (about 69.5 degrees from
            // its look). Players within 2 blocks pass whatever their direction.
            if (d > 20.0D || (d > 2.0D && look.dot(to.scale(1.0D / d)) < 0.35D)) continue;
            if (hasLineOfSight(p) && d < bd) { bd = d; best = p; }
        }
        return best == null ? -1 : best.getId();
    }

    private void skipToward(ServerLevel level, LivingEntity target) {
        Vec3 dir = target.position().subtract(position());
        // Only the horizontal direction counts; height changes come from the step-up attempt
        // below.
        dir = new Vec3(dir.x, 0.0D, dir.z);
        // Skips the case where the target is straight above or below, since normalizing a
        // near-zero vector would give no usable direction.
        if (dir.lengthSqr() < 0.0001D) return;
        // 2-3.5 blocks, capped so it stops 1.5 blocks short of the target
        double dist = Math.min(dir.length() - 1.5D, 2.0D + random.nextDouble() * 1.5D);
        Vec3 step = dir.normalize().scale(dist);
        // It tries the step at the same height, then one block higher. If both collide it does not
        // move, but the caller still resets the cooldown.
        for (double dy = 0.0D; dy <= 1.0D; dy += 1.0D) {
            Vec3 move = new Vec3(step.x, dy, step.z);
            if (level.noCollision(this, getBoundingBox().move(move))) {
                level.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.0D, getZ(), 6, 0.2D, 0.6D, 0.2D, 0.01D);
                teleportTo(getX() + move.x, getY() + move.y, getZ() + move.z);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.BROADCAST_SKIP.get(), SoundSource.HOSTILE, 0.8F, 0.9F + random.nextFloat() * 0.3F);
                return;
            }
        }
    }

    @Override public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Landed melee hits add 5 s of darkness and record the strike like every other hit.
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
            entityData.set(STRUCK, living.getId()); entityData.set(STRIKES, entityData.get(STRIKES) + 1);
        }
        return hit;
    }

    // ---- death ------------------------------------------------------------
    @Override protected int extraDeathDuration() { return 35; }
    /**
     * A skip sound every 5 ticks for ticks 0 to 35 (eight in all), pitch rising from 0.5 to 1.2,
     * then a particle flash at tick 50.
     */
    @Override protected void deathEffects(ServerLevel level, int tick) {
        if (tick % 5 == 0 && tick < 40)
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.BROADCAST_SKIP.get(), SoundSource.HOSTILE, 0.7F, 0.5F + tick * 0.02F);
        if (tick == 50) // terminal flash
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.0D, getZ(), 30, 0.6D, 0.05D, 0.6D, 0.05D);
    }

    /**
     * Ambient sound interval of 180 ticks.
     */
    @Override public int getAmbientSoundInterval() { return 180; } // long silences

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.BROADCAST_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource src) { return ModRegistry.BROADCAST_HURT.get(); }
    @Override protected Item headItem() { return ModRegistry.BROADCAST_HEAD.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.BROADCAST_DEATH.get(); }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.BROADCAST_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 20; }
}
