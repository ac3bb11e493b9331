/*
 * Server-side state machine for a swimming mob with no gravity. Each tick it picks the nearest
 * eligible player, then acts on the current move: circling, lunging, latched dragging or
 * recoiling. Circling orbits the target or the home point and starts a lunge once the cooldown has
 * run out and the player is in range and in sight. A lunge that reaches its prey bites, which
 * either latches, storing the victim's id in synced data, or knocks the prey back and recoils.
 * While latched it drags the victim outward from the nearest fixed centre until time runs out, the
 * victim is lost, or enough damage shakes it off.
 */
package net.zensalio.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

/** Free-swimming monster that circles its prey, lunges, latches on and drags the victim away. */
public class VoidLamprey extends CreepypastaEntity implements VoidKin {
    /**
     * Move ids passed to startMove and compared with currentMove; any other value, including 0,
     * falls through to circling in tick.
     */
    public static final int LUNGE = 1, LATCH = 2, RECOIL = 3;
    /**
     * Durations in ticks: a lunge spends its first 14 ticks winding up and at most 26 darting, and
     * a latch lasts 80 ticks, enough for six rasps.
     */
    public static final int LUNGE_WINDUP = 14, LUNGE_TICKS = 40, LATCH_TICKS = 80, RECOIL_TICKS = 22;
    /**
     * Damage the lamprey must take during one latch before it lets go.
     */
    public static final float SHAKE_OFF = 7f;

    /**
     * Entity id of the latched victim, synced to clients; -1 means nothing is held.
     */
    private static final EntityDataAccessor<Integer> HELD = SynchedEntityData.defineId(
            VoidLamprey.class,
            EntityDataSerializers.INT);

    /**
     * Centre of the orbit when no player is targeted; set lazily in tick or restored from save.
     */
    private BlockPos home;
    /**
     * Ticks until a lunge may start. It drops every server tick and may go negative, since only
     * its sign is checked; starting at 100 makes a fresh spawn wait before its first lunge.
     */
    private int lungeCd = 100;
    /**
     * orbit and bob are angles in radians advanced by tickCircle, orbitR is the base orbit radius,
     * and hitWhileLatched is the damage summed over the current latch.
     */
    private float orbit, orbitR, bob, hitWhileLatched;
    /**
     * Unit vectors: the dart heading kept between lunge ticks, and the drag heading fixed when the
     * latch starts.
     */
    private Vec3 dashDir = Vec3.ZERO, dragDir = Vec3.ZERO;

    public VoidLamprey(EntityType<? extends VoidLamprey> type, Level level) {
        super(type, level);
        setNoGravity(true);
        this.xpReward = 20;
        // Random start angle in [0, 6.28) and radius in [12, 18), so several lampreys don't orbit
        // in lockstep.
        this.orbit = random.nextFloat() * 6.28F;
        this.orbitR = 12f + random.nextFloat() * 6f;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 34.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HELD, -1);
    }

    /**
     * No AI goals: all targeting and movement run from tick.
     */
    @Override
    protected void registerGoals() {
    }

    public void setHome(BlockPos home) {
        this.home = home.immutable();
    }

    public int held() {
        return this.entityData.get(HELD);
    }

    /** Where the mouth sits, a little ahead of the body along the look direction. */
    public Vec3 mouth() {
        Vec3 look = Vec3.directionFromRotation(getXRot(), getYRot());
        return position().add(0, 0.4, 0).add(look.scale(0.75));
    }

    @Override
    public void tick() {
        super.tick();
        // Behaviour runs only on the server and stops once dying, leaving the death sequence to
        // deathEffects.
        if (!(level() instanceof ServerLevel sl) || isDeadOrDying())
            return;
        if (home == null)
            home = blockPosition();
        lungeCd--;

        LivingEntity target = findTarget(sl);
        switch (currentMove()) {
            case LUNGE -> tickLunge(sl, target);
            case LATCH -> tickLatch(sl);
            case RECOIL -> {
                // Recoil swims toward a point six blocks away from the target and 1.5 up; with no
                // target it keeps heading along its look direction.
                Vec3 away = target != null ? position().subtract(target.position()).normalize()
                        : getLookAngle();
                swimToward(position().add(away.scale(6)).add(0, 1.5, 0), 0.42, 9f);
                // Reaching tick 21 ends the recoil, so the next tick falls back to circling.
                if (moveTicks() >= RECOIL_TICKS - 1)
                    endMove();
            }
            default -> tickCircle(sl, target);
        }
        // Gives roughly one swim sound every 72 ticks: a 1-in-4 roll every 18 ticks.
        if (tickCount % 18 == 0 && random.nextInt(4) == 0)
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.LAMPREY_SWIM.get(),
                    SoundSource.HOSTILE, 0.8f, 0.85f + random.nextFloat() * 0.3f);
    }

    /** We steer movement ourselves; don't let vanilla add gravity on top. */
    @Override
    public void travel(Vec3 input) {
        // Applies velocity as it stands, with no friction or gravity; speed changes only where the
        // steering code sets delta movement.
        move(MoverType.SELF, getDeltaMovement());
    }

    /**
     * Finds the nearest living, non-spectator, non-creative player within 40 blocks who isn't
     * riding a VoidHand, comparing squared distances. The result is set as the target every tick,
     * so a null result clears it.
     */
    private LivingEntity findTarget(ServerLevel sl) {
        Player best = null;
        double bestD = 40.0 * 40.0;
        for (Player p : sl.players())
            if (p.isAlive() && !p.isSpectator() && !p.isCreative() && !(p.getVehicle() instanceof VoidHand)) {
                double d = p.distanceToSqr(this);
                if (d < bestD) {
                    bestD = d;
                    best = p;
                }
            }
        setTarget(best);
        // Aggressive only within 24 blocks, a tighter radius than targeting.
        setAggressive(best != null && best.distanceToSqr(this) < 24.0 * 24.0);
        return best;
    }

    /** Orbit the prey (or home), wide and lazy, until a lunge is possible. */
    private void tickCircle(ServerLevel sl, LivingEntity target) {
        // The angle advances about 0.022 rad per tick, varied by ±0.004, so a full lap takes
        // roughly 285 ticks.
        orbit += 0.022f + 0.004f * net.minecraft.util.Mth.sin(tickCount * 0.01f);
        bob += 0.03f;
        Vec3 c = target != null ? target.position() : Vec3.atCenterOf(home);
        // The radius swings ±3 around orbitR, so a base of 12 ranges between 9 and 15 blocks.
        double r = orbitR + 3 * net.minecraft.util.Mth.sin(tickCount * 0.013f);
        // The orbit point rides 1 block above a target and bobs ±3 vertically.
        Vec3 point = c.add(Math.cos(orbit) * r, (target != null ? 1.0 : 0) + 3 * net.minecraft.util.Mth.sin(bob),
                Math.sin(orbit) * r);
        swimToward(point, 0.32, 6f);
        if (target == null)
            return;

        double d = distanceTo(target);
        // A lunge needs the cooldown spent and the target visible at 5 to 22 blocks; each lunge
        // resets the cooldown to 90–179 ticks.
        if (lungeCd <= 0 && d > 5 && d < 22 && hasLineOfSight(target)) {
            startMove(LUNGE, LUNGE_TICKS);
            lungeCd = 90 + random.nextInt(90);
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.LAMPREY_LUNGE.get(),
                    SoundSource.HOSTILE, 2.4f, 0.9f + random.nextFloat() * 0.2f);
        }
    }

    private void tickLunge(ServerLevel sl, LivingEntity target) {
        int t = moveTicks();
        // A target lost mid-lunge ends the lunge and goes straight into recoil.
        if (target == null || !target.isAlive()) {
            startMove(RECOIL, RECOIL_TICKS);
            return;
        }
        if (t < LUNGE_WINDUP) {
            // Wind-up: drift back slightly while aiming at the target.
            Vec3 to = target.getEyePosition().subtract(position());
            dashDir = to.normalize();
            setDeltaMovement(getDeltaMovement().scale(0.7).subtract(dashDir.scale(0.03)));
            faceAlong(dashDir, 14f);
            return;
        }
        // The dart: fast and nearly straight, with gentle tracking toward the target.
        Vec3 to = target.getEyePosition().add(0, -0.4, 0).subtract(position());
        Vec3 want = to.normalize();
        // Blends 12% of the way toward the current aim each tick, so the dart bends gently rather
        // than homing exactly.
        dashDir = dashDir.add(want.subtract(dashDir).scale(0.12)).normalize();
        setDeltaMovement(dashDir.scale(1.05));
        faceAlong(dashDir, 30f);

        // A bite lands if the mouth is within 1.5 of the target's box centre or the bodies are
        // within 1.4 of each other.
        if (mouth().distanceTo(target.getBoundingBox().getCenter()) < 1.5 || distanceTo(target) < 1.4) {
            bite(sl, target);
            return;
        }
        // Recoils when time runs out or on hitting a wall, ignoring collisions in the first three
        // dart ticks.
        if (t >= LUNGE_TICKS - 1 || (horizontalCollision && t > LUNGE_WINDUP + 3))
            startMove(RECOIL, RECOIL_TICKS);
    }

    private void bite(ServerLevel sl, LivingEntity target) {
        sl.playSound(null, target.getX(), target.getY() + 1, target.getZ(),
                ModRegistry.LAMPREY_BITE.get(), SoundSource.HOSTILE, 2.0f, 0.9f + random.nextFloat() * 0.2f);
        boolean hit = target.hurtServer(sl, damageSources().mobAttack(this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        // A landed bite causes bleeding one time in three.
        if (hit && random.nextInt(3) == 0)
            BleedingEffect.wound(target, this, 100);
        sl.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(), target.getY() + 1.2,
                target.getZ(), 10, 0.3, 0.3, 0.3, 0.1);
        Vec3 out = outward(target.position());
        // Latching needs a landed bite, a 50% roll and a target riding nothing; tickLatch lets go
        // if the victim later mounts something.
        if (hit && random.nextFloat() < 0.5f && !target.isPassenger()) {
            // Latched. Drag the prey outward, away from the nearest centre.
            entityData.set(HELD, target.getId());
            hitWhileLatched = 0;
            // The drag heads outward and slightly down.
            dragDir = out.add(0, -0.15, 0).normalize();
            startMove(LATCH, LATCH_TICKS);
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false));
            if (target instanceof ServerPlayer sp)
                sp.sendOverlayMessage(Component.translatable("message.zensalio.lamprey_latched")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        } else {
            // No latch: knockback, and we draw back to turn again.
            double k = Math.max(0, 1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            target.push(out.x * 1.25 * k, 0.45, out.z * 1.25 * k);
            // Flags the new velocity to be synced to clients.
            target.syncVelocity = true;
            startMove(RECOIL, RECOIL_TICKS);
        }
    }

    private void tickLatch(ServerLevel sl) {
        int t = moveTicks();
        // The victim is looked up from the synced id each tick, so one that is gone, dead,
        // spectating or riding ends the latch.
        Entity e = sl.getEntity(held());
        if (!(e instanceof LivingEntity victim) || !victim.isAlive() || victim.isSpectator()
                || victim.isPassenger()) {
            letGo(sl, false);
            return;
        }
        // Swim along the drag direction and pull the victim to the mouth.
        setDeltaMovement(dragDir.scale(0.26).add(0, 0.02 * net.minecraft.util.Mth.sin(t * 0.3f), 0));
        // Faces against the drag direction, so it swims backward with the victim in front of its
        // mouth.
        faceAlong(dragDir.scale(-1).add(0, 0.1, 0), 12f);

        // The hold point sits just over half the victim's height below the mouth, which puts the
        // victim's middle at the mouth.
        Vec3 hold = mouth().add(0, -victim.getBbHeight() * 0.55, 0);
        Vec3 pull = hold.subtract(victim.position());
        // Pulls 55% of the gap each tick plus a small lift; the fall distance is reset so the drag
        // never builds up fall damage.
        victim.setDeltaMovement(pull.x * 0.55, pull.y * 0.55 + 0.06, pull.z * 0.55);
        victim.syncVelocity = true;
        victim.resetFallDistance();

        // Rasps at t = 7, 21, 35, 49, 63 and 77: six hits of 2 damage per full latch, each healing
        // the lamprey by 1 and causing bleeding one time in three on a hit.
        if (t % 14 == 7) {
            sl.playSound(null, victim.getX(), victim.getY() + 1, victim.getZ(),
                    ModRegistry.LAMPREY_RASP.get(), SoundSource.HOSTILE, 1.6f, 0.9f + random.nextFloat() * 0.25f);
            if (victim.hurtServer(sl, damageSources().mobAttack(this), 2.0f) && random.nextInt(3) == 0)
                BleedingEffect.wound(victim, this, 80);
            sl.sendParticles(ModRegistry.BLOOD_DROP.get(), victim.getX(), victim.getY() + 1,
                    victim.getZ(), 5, 0.25, 0.2, 0.25, 0.06);
            heal(1);
        }
        if (t >= LATCH_TICKS - 1)
            letGo(sl, false);
    }

    private void letGo(ServerLevel sl, boolean shaken) {
        // The victim is looked up before the id is cleared, so a player who shakes it off still
        // gets the message.
        Entity e = sl.getEntity(held());
        entityData.set(HELD, -1);
        if (e != null && shaken && e instanceof ServerPlayer sp)
            sp.sendOverlayMessage(Component.translatable("message.zensalio.lamprey_free")
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.ITALIC));
        startMove(RECOIL, RECOIL_TICKS);
        lungeCd = Math.max(lungeCd, 80); // keep a minimum cooldown before the next lunge
    }

    /** Horizontal direction away from the nearest altar-relative centre, from the given point. */
    private Vec3 outward(Vec3 at) {
        // Picks the closest of five centres, each an offset from the altar position; entries with
        // more than two values use index 2 as the z offset.
        Vec3 best = null;
        double bestD = Double.MAX_VALUE;
        var altar = net.zensalio.event.VoidEvents.ALTAR;
        int[][] centres = { { 0, 0 }, net.zensalio.worldgen.VoidDrift.ROOM,
                net.zensalio.worldgen.VoidDrift.GRAVES, net.zensalio.worldgen.VoidDrift.MAST,
                net.zensalio.worldgen.VoidDrift.NEST };
        for (int[] c : centres) {
            double cx = altar.getX() + c[0] + 0.5, cz = altar.getZ() + (c.length > 2 ? c[2] : c[1]) + 0.5;
            double d = (at.x - cx) * (at.x - cx) + (at.z - cz) * (at.z - cz);
            if (d < bestD) {
                bestD = d;
                best = new Vec3(at.x - cx, 0, at.z - cz);
            }
        }
        // Falls back to the horizontal look direction when standing on a centre, where the offset
        // is too short to normalize.
        if (best == null || best.lengthSqr() < 1e-3)
            return getLookAngle().multiply(1, 0, 1).normalize();
        return best.normalize();
    }

    private void swimToward(Vec3 point, double speed, float turn) {
        // Steers the velocity 12% of the way toward the wanted velocity each tick, giving smooth
        // turns and a speed that eases toward the target instead of jumping.
        Vec3 to = point.subtract(position());
        double l = to.length();
        if (l < 1e-3)
            return;
        Vec3 dir = to.scale(1 / l);
        // A sideways wriggle so it isn't a cruise missile.
        double wiggle = 0.25 * net.minecraft.util.Mth.sin(tickCount * 0.12f);
        // A horizontal sideways offset that swings between ±0.25 of the heading.
        Vec3 side = new Vec3(-dir.z, 0, dir.x).scale(wiggle);
        Vec3 want = dir.add(side).normalize().scale(speed);
        Vec3 v = getDeltaMovement();
        // When blocked sideways, it adds lift to climb over the obstacle.
        if (horizontalCollision)
            want = want.add(0, 0.3, 0);
        setDeltaMovement(v.add(want.subtract(v).scale(0.12)));
        faceAlong(getDeltaMovement(), turn);
    }

    /**
     * Turns yaw, body and head together, and pitch toward a direction, at most maxTurn degrees per
     * tick, with pitch at 60% of that rate.
     */
    private void faceAlong(Vec3 d, float maxTurn) {
        if (d.lengthSqr() < 1e-5)
            return;
        // Subtracting 90 converts atan2's angle from +x into the game's yaw, where 0 faces +z.
        float yaw = (float) (Mth.atan2(d.z, d.x) * (180 / Math.PI)) - 90f;
        float pitch = (float) (-(Mth.atan2(d.y, d.horizontalDistance()) * (180 / Math.PI)));
        float y = Mth.approachDegrees(getYRot(), yaw, maxTurn);
        setYRot(y);
        setYBodyRot(y);
        setYHeadRot(y);
        // Pitch is clamped to ±60 degrees, so it never points straight up or down.
        setXRot(Mth.approach(getXRot(), Mth.clamp(pitch, -60, 60), maxTurn * 0.6f));
    }

    @Override
    public boolean hurtServer(ServerLevel sl, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(sl, source, amount);
        // Only damage that actually lands counts; with SHAKE_OFF at 7, hits of 4 and then 3 free
        // the victim.
        if (hurt && currentMove() == LATCH) {
            hitWhileLatched += amount;
            if (hitWhileLatched >= SHAKE_OFF) {
                letGo(sl, true);
                sl.playSound(null, getX(), getY(), getZ(), ModRegistry.LAMPREY_HURT.get(),
                        SoundSource.HOSTILE, 1.6f, 1.3f);
            }
        } else if (hurt && currentMove() == 0 && random.nextInt(3) == 0)
            startMove(RECOIL, RECOIL_TICKS); // sometimes back off when hit while circling
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // Clears the held id so no victim stays marked after death.
        if (level() instanceof ServerLevel && held() >= 0)
            this.entityData.set(HELD, -1);
        super.die(source);
    }

    @Override
    protected int extraDeathDuration() {
        return 46;
    }

    @Override
    protected void deathEffects(ServerLevel sl, int tick) {
        // Sinks slowly, trailing blood for the first part of the death.
        setDeltaMovement(0, -0.05 - tick * 0.002, 0);
        // Blood appears at ticks 0, 6, 12, 18 and 24: five bursts in all.
        if (tick % 6 == 0 && tick < 30)
            sl.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 0.4, getZ(),
                    3, 0.5, 0.2, 0.5, 0.04);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // home is written only once it is known; a lamprey saved without it takes its current
        // block position as home on the next tick.
        if (home != null)
            output.putLong("LampreyHome", home.asLong());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getLong("LampreyHome").ifPresent(h -> home = BlockPos.of(h));
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // Never despawns because of distance.
        return false;
    }

    /**
     * Fall damage never applies to this swimmer.
     */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public int getAmbientSoundInterval() {
        return 180;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.LAMPREY_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.LAMPREY_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.LAMPREY_DEATH.get();
    }

    @Override
    protected SoundEvent getStepSound() {
        return null;
    }
}
