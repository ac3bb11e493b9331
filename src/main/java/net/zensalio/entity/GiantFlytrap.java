/*
 * Runs a stationary flytrap whose behaviour lives entirely in tick on the server, because
 * registerGoals adds no goals. Each tick it finds the nearest player or animal, turns towards it
 * and, once snapCd has run down and the target is in reach, starts a snap. A catch seats the
 * victim as the only passenger and moves through hold, gulp, spit and wilt, with each move reading
 * moveTicks for its timing. The synced HELD and STRUGGLE values and the server-only
 * hitWhileHolding and snapCd are shared across these moves, and letGo clears the first two.
 * Breaking free means STRUGGLE reaching ESCAPE, or 12 damage from others during the hold.
 */
package net.zensalio.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HasCustomInventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.zensalio.effect.BleedingEffect;

/**
 * A rooted flytrap. It never moves; it turns towards nearby players and animals and snaps shut
 * when one walks inside its reach.
 * <p>
 * The held state is a real {@link Entity#startRiding(Entity, boolean, boolean) passenger}: the victim
 * sits in the mouth while it shakes and chews. Struggling (the inventory key) or hitting the flytrap
 * from inside fills the escape bar; enough damage from others also makes it spit the victim out.
 * If nobody breaks free in time it gulps, deals heavy damage and spits. When killed the jaws go slack,
 * it tips over and petals fall on the ground.
 */
public class GiantFlytrap extends CreepypastaEntity implements GardenKin, HasCustomInventoryScreen {

    // ----------------------------------------------------------------- timings & constants
    public static final int SNAP_TICKS = 18,  SNAP_AT = 10;    // frame 10 of 18 shuts the snap
    public static final int HOLD_TICKS = 260;                  // how long a victim is held before the gulp
    /**
     * GULP_AT is the frame of the gulp move on which the 9-point bite lands.
     */
    public static final int SPIT_TICKS = 16, GULP_TICKS = 34, GULP_AT = 16;
    public static final int WILT_TICKS = 70;
    /**
     * STRUGGLE is capped at this value, and the escape bar in prompt is drawn with exactly this
     * many characters.
     */
    public static final int ESCAPE     = 12;                   // hits/struggles to escape
    public static final double REACH   = 4.6;                  // horizontal reach of the jaws
    /**
     * Move ids for startMove and currentMove; any value not listed here falls to the switch's
     * default branch in tick, which is the idle state that can start a snap.
     */
    public static final int SNAP    = 1;
    public static final int HOLD    = 2;
    public static final int SPIT    = 3;
    public static final int GULP    = 4;
    public static final int WILT    = 5;

    // ----------------------------------------------------------------- sync’d
    /**
     * Entity id of the held victim, or -1.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> HELD =
            SynchedEntityData.defineId(GiantFlytrap.class, net.minecraft.network.syncher.EntityDataSerializers.INT);
    /**
     * Hits/mashes accumulated while holding.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> STRUGGLE =
            SynchedEntityData.defineId(GiantFlytrap.class, net.minecraft.network.syncher.EntityDataSerializers.INT);

    /**
     * Ticks left before a snap may start. It drops on every server tick whatever the move, so it
     * can go below zero; a miss sets it to 36 and the end of a spit sets it to 110.
     */
    private int snapCd = 40;
    /**
     * Damage taken from entities other than the victim during the current hold; reset on each
     * catch, and 12 of it forces a spit.
     */
    private float hitWhileHolding;

    public GiantFlytrap(EntityType<? extends GiantFlytrap> type, Level level) {
        super(type, level);
        this.xpReward = 20;
        this.setPersistenceRequired();               // a rooted thing with no despawn
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and full knockback resistance work with the motion reset in tick to
        // keep it in place.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.MOVEMENT_SPEED, 0.00)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        // -1 means nothing is held, and letGo writes it back.
        data.define(HELD, -1);
        data.define(STRUGGLE, 0);
    }

    // no AI goals: all behaviour runs in tick()
    @Override
    protected void registerGoals() {
    }

    // ----------------------------------------------------------------- accessors
    public int held() {
        return entityData.get(HELD);
    }

    public int struggle() {
        return entityData.get(STRUGGLE);
    }

    /**
     * The mouth: 2.95 blocks above the ground, about one block in front. Riders are seated here.
     */
    public net.minecraft.world.phys.Vec3 mouth() {
        // Yaw only, pitch 0, so the mouth sits 1.05 blocks ahead horizontally whatever the head
        // pitch.
        net.minecraft.world.phys.Vec3 fwd = net.minecraft.world.phys.Vec3.directionFromRotation(0, getYRot());
        return position().add(fwd.scale(1.05)).add(0, 2.95, 0);
    }

    /**
     * Keeps the rider in the mouth, shaking while held.
     */
    @Override
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        net.minecraft.world.phys.Vec3 m = mouth();
        // Example: a 1.8-tall rider sits 1.116 below the mouth, so its feet are about 1.83 above
        // the flytrap's feet.
        double y = m.y - passenger.getBbHeight() * 0.62;      // sat in it, not on top of it
        // The shake moves only the x coordinate, by at most 0.05 either way, and only in HOLD, so
        // gulp and spit keep the rider still.
        float shake = currentMove() == HOLD ? Mth.sin(tickCount * 1.3f) * 0.05f : 0;
        moveFunction.accept(passenger, m.x + shake, y, m.z);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty();
    }

    /**
     * The held player's inventory key counts as one struggle.
     */
    @Override
    public void openCustomInventoryScreen(net.minecraft.world.entity.player.Player player) {
        // Struggles are counted only on the server, and only for the held player during HOLD.
        if (!(level() instanceof ServerLevel level)) return;
        if (player.getId() != held() || currentMove() != HOLD) return;
        int s = Math.min(ESCAPE, struggle() + 1);
        entityData.set(STRUGGLE, s);
        // The pitch rises with each struggle: 0.8 at zero up to 1.16 plus up to 0.1 random at s =
        // 12.
        level.playSound(null, getX(), getY() + 2.8, getZ(), net.zensalio.ModRegistry.FLYTRAP_STRUGGLE.get(),
                net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 0.8f + s * 0.03f + random.nextFloat() * 0.1f);
        prompt(player, s);
        // spit only switches to SPIT; the rider is released on frame 3 of that move.
        if (s >= ESCAPE) spit(level, true);
    }

    private void prompt(net.minecraft.world.entity.player.Player player, int s) {
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
            StringBuilder bar = new StringBuilder();
            // Example: s = 5 builds five bars and seven dots.
            for (int i = 0; i < ESCAPE; i++) bar.append(i < s ? '|' : '.');
            // The bar turns green once s passes 8, that is from 9 to 12.
            sp.sendOverlayMessage(Component.translatable("message.zensalio.flytrap_mash", bar.toString())
                    .withStyle(s > ESCAPE - 4 ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD));
        }
    }

    // ----------------------------------------------------------------- the tick
    @Override
    public void tick() {
        super.tick();
        // Runs on both sides before the server check, so horizontal motion is cleared on the
        // client too.
        setDeltaMovement(0, getDeltaMovement().y, 0);            // rooted: gravity only, never drifting

        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;

        snapCd--;
        // The search runs every tick, even while holding, because the turning check and tickSnap
        // both use the result.
        LivingEntity target = nearest(level, 9.0);

        // Turning stops while the mouth is busy; in WILT and idle it turns 7 degrees a tick, in
        // SNAP only 4.
        if (target != null && currentMove() != HOLD && currentMove() != GULP && currentMove() != SPIT) {
            turnTo(target, currentMove() == SNAP ? 4f : 7f);     // turns slower while snapping
        }

        switch (currentMove()) {
            case SNAP  -> tickSnap(level, target);
            case HOLD  -> tickHold(level);
            case GULP  -> tickGulp(level);
            case SPIT  -> tickSpit(level);
            case WILT  -> { /* resting */ }
            default    -> {
                // The only place a snap starts: idle, a target found, cooldown over and target in
                // reach.
                if (target != null && snapCd <= 0 && inReach(target)) {
                    startMove(SNAP, SNAP_TICKS);
                    level.playSound(null, getX(), getY() + 2.6, getZ(), net.zensalio.ModRegistry.FLYTRAP_HISS.get(),
                            net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 1.0f);
                }
            }
        }
    }

    private net.minecraft.world.entity.LivingEntity nearest(ServerLevel level, double r) {
        net.minecraft.world.entity.LivingEntity best = null;
        // Seeding with r squared keeps only entities within a 9-block straight-line distance,
        // although the box reaches only 3 blocks up and down.
        double bestD = r * r;
        for (net.minecraft.world.entity.LivingEntity e
                : level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, getBoundingBox().inflate(r, 3, r))) {
            if (e == this || GardenKin.is(e) || !e.isAlive() || e.isSpectator()) continue;
            if (e instanceof net.minecraft.world.entity.player.Player p && p.isCreative()) continue;
            // Only players and animals are prey; creative players, spectators, GardenKin and dead
            // entities were skipped above.
            if (!(e instanceof net.minecraft.world.entity.player.Player) && !(e instanceof net.minecraft.world.entity.animal.Animal)) continue;
            double d = e.distanceToSqr(this);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    private boolean inReach(net.minecraft.world.entity.LivingEntity e) {
        double dx = e.getX() - getX(), dz = e.getZ() - getZ();
        // Reach is a horizontal circle of radius 4.6 plus a band from 1.5 below to 3.5 above its
        // feet. Example: dx = 3, dz = 3 gives 18, under 21.16, so it is in reach.
        return dx * dx + dz * dz < REACH * REACH && e.getY() > getY() - 1.5 && e.getY() < getY() + 3.5;
    }

    private void turnTo(Entity e, float maxTurn) {
        // Converts atan2 to the game's yaw, where 0 faces +Z. Example: a target straight along +Z
        // gives atan2 = 90, minus 90 = 0.
        float want = (float) (Mth.atan2(e.getZ() - getZ(), e.getX() - getX()) * (180 / Math.PI)) - 90f;
        // approachDegrees steps along the shorter way round and at most maxTurn degrees per call.
        float yaw = Mth.approachDegrees(getYRot(), want, maxTurn);
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        // Setting the previous yaw too leaves no older angle to blend from.
        yRotO = yaw;
    }

    private void tickSnap(ServerLevel level, LivingEntity target) {
        int t = moveTicks();
        // Only frame SNAP_AT of the snap does anything; the other frames just play out the
        // animation.
        if (t == SNAP_AT) {
            level.playSound(null, getX(), getY() + 2.6, getZ(), net.zensalio.ModRegistry.FLYTRAP_SNAP.get(),
                    net.minecraft.sounds.SoundSource.HOSTILE, 2.2f, 0.9f + random.nextFloat() * 0.2f);
            // A catch needs the target still in reach, roughly in front, and not riding anything
            // already.
            if (target != null && inReach(target) && !facingAway(target, 0.55) && !target.isPassenger()) {
                // startRiding can refuse, in which case control falls through to the miss cooldown
                // below.
                if (target.startRiding(this, true, true)) {          // caught
                    entityData.set(HELD, target.getId());
                    entityData.set(STRUGGLE, 0);
                    hitWhileHolding = 0;
                    startMove(HOLD, HOLD_TICKS);
                    // The catch bite of 4 lands after the victim is seated, so it is held even if
                    // the hit is blocked.
                    target.hurtServer(level, damageSources().mobAttack(this), 4f);
                    level.sendParticles(net.zensalio.ModRegistry.BLOOD_DROP.get(),
                            target.getX(), target.getY() + 1.2, target.getZ(), 10, 0.3, 0.3, 0.3, 0.1);
                    if (target instanceof net.minecraft.world.entity.player.Player p) prompt(p, 0);
                    // Returning skips the miss cooldown; the wilt at the end of the spit sets
                    // snapCd instead.
                    return;
                }
            }
            snapCd = 36;    // missed (facing away / couldn't attach) — it has to wind up again.
        }
    }

    private boolean facingAway(Entity e, double minDot) {
        net.minecraft.world.phys.Vec3 look = net.minecraft.world.phys.Vec3.directionFromRotation(0, getYRot());
        net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(e.getX() - getX(), 0, e.getZ() - getZ());
        // Within one block horizontally the target counts as in front, which also avoids
        // normalising a near-zero vector.
        if (to.lengthSqr() < 1) return false;
        // With unit vectors the dot is the cosine of the angle between look and target, so 0.55
        // counts anything about 57 degrees or more off the look direction as facing away.
        return look.dot(to.normalize()) <= minDot;
    }

    private void tickHold(ServerLevel level) {
        int t = moveTicks();
        Entity e = level.getEntity(held());
        // A victim that cannot be found, has died or turned spectator ends the hold with a 30-tick
        // wilt.
        if (!(e instanceof net.minecraft.world.entity.LivingEntity victim) || !victim.isAlive() || victim.isSpectator()) {
            letGo();                                  // they slipped / died somehow
            startMove(WILT, 30);
            return;
        }

        // A victim that left the seat is put back if it is still within 4 blocks of the mouth and
        // not riding something else; otherwise the hold ends.
        if (!victim.isPassengerOfSameVehicle(this) && victim.getVehicle() != this) {
            if (!(victim.distanceToSqr(mouth()) < 16.0) || victim.isPassenger()) {
                letGo();
                startMove(WILT, 30);
                return;
            }
            victim.startRiding(this, true, true);    // fell out of the mouth: put them back
        }

        // One struggle fades every 12 ticks, so a full bar of 12 drains in 144 ticks without more
        // mashing.
        if (t % 12 == 0 && struggle() > 0) {                  // the struggle slowly wears off
            entityData.set(STRUGGLE, struggle() - 1);
            if (victim instanceof net.minecraft.world.entity.player.Player p) prompt(p, struggle());
        }
        // Chews fall every 24 ticks, offset by 12, so the first comes at tick 12.
        if (t % 24 == 12) {                                      // the chew
            level.playSound(null, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                    net.zensalio.ModRegistry.FLYTRAP_CHEW.get(), net.minecraft.sounds.SoundSource.HOSTILE,
                    1.6f, 0.85f + random.nextFloat() * 0.3f);
            // Bleeding can only follow a chew that actually dealt damage, with a one-in-three
            // chance and 80 passed as the duration.
            if (victim.hurtServer(level, damageSources().mobAttack(this), 2.5f)) {
                if (random.nextInt(3) == 0) BleedingEffect.wound(victim, this, 80);
            }
            level.sendParticles(net.zensalio.ModRegistry.BLOOD_DROP.get(),
                    victim.getX(), victim.getY() + 1.0, victim.getZ(), 6, 0.3, 0.2, 0.3, 0.08);
            // The bar is re-sent only on the early chews at 12 and 36.
            if (victim instanceof net.minecraft.world.entity.player.Player p && t < 40) {
                prompt(p, struggle());
            }
        }
        // Darkness is given once, at the start of the hold, with its particles hidden.
        if (t == 1) victim.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DARKNESS, 60, 0, false, false));
        // When the hold runs out without an escape, it goes straight to the gulp.
        if (t >= HOLD_TICKS - 1) startMove(GULP, GULP_TICKS);
    }

    private void tickGulp(ServerLevel level) {
        int t = moveTicks();
        Entity e = level.getEntity(held());
        // The heavy bite lands only on frame GULP_AT and only if the victim is still alive; nausea
        // lasts 160 ticks.
        if (t == GULP_AT && e instanceof net.minecraft.world.entity.LivingEntity victim && victim.isAlive()) {
            level.playSound(null, victim.getX(), victim.getY() + 1, victim.getZ(),
                    net.zensalio.ModRegistry.FLYTRAP_GULP.get(), net.minecraft.sounds.SoundSource.HOSTILE, 2f, 1f);
            victim.hurtServer(level, damageSources().mobAttack(this), 9f);
            victim.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.NAUSEA, 160, 0));
        }
        // The spit follows at the end of the gulp whether or not the victim is still there.
        if (t >= GULP_TICKS - 1) spit(level, false);      // then spit out what is left
    }

    private void spit(ServerLevel level, boolean forced) {
        // The pitch tells the two spits apart: 1.1 for a forced release, 0.8 after a gulp.
        startMove(SPIT, SPIT_TICKS);
        level.playSound(null, getX(), getY() + 2.8, getZ(), net.zensalio.ModRegistry.FLYTRAP_SPIT.get(),
                net.minecraft.sounds.SoundSource.HOSTILE, 1.8f, forced ? 1.1f : 0.8f);
    }

    private void tickSpit(ServerLevel level) {
        int t = moveTicks();
        if (t == 3) {
            Entity e = level.getEntity(held());
            // The passenger is dismounted before the push, so the push moves a free entity.
            letGo();
            if (e != null) {
                net.minecraft.world.phys.Vec3 fwd =
                        net.minecraft.world.phys.Vec3.directionFromRotation(0, getYRot());
                // The push is along the flytrap's facing, 0.9 each horizontally and 0.5 up.
                e.push(fwd.x * 0.9, 0.5, fwd.z * 0.9);
                e.needsSync = true;
                if (e instanceof net.minecraft.server.level.ServerPlayer sp) {
                    sp.sendOverlayMessage(Component.translatable("message.zensalio.flytrap_free")
                            .withStyle(ChatFormatting.GREEN, ChatFormatting.ITALIC));
                }
            }
            level.sendParticles(net.zensalio.ModRegistry.SPORE.get(), mouth().x, mouth().y, mouth().z,
                    20, 0.6, 0.4, 0.6, 0.05);
        }
        // At the end of a spit the flytrap wilts for 70 ticks. snapCd counts down through the
        // wilt, leaving 40 more ticks once it ends.
        if (t >= SPIT_TICKS - 1) {
            startMove(WILT, WILT_TICKS);
            snapCd = 110;                            // the flower just exhausted itself
        }
    }

    private void letGo() {
        // Used for every release: a failed hold, the spit and death.
        ejectPassengers();
        entityData.set(HELD, -1);
        entityData.set(STRUGGLE, 0);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Damage the parent rejects changes neither counter.
        if (!hurt) return false;
        // Only damage whose source has an entity counts here. Example: three hits of 4 from a
        // bystander reach 12 and force the spit, and the switch to SPIT stops further sums.
        if (currentMove() == HOLD && source.getEntity() != null
                && source.getEntity().getId() != held()) {
            // enough damage from others while holding makes it let go
            hitWhileHolding += amount;
            if (hitWhileHolding >= 12) spit(level, true);
        }
        // This check does not test for HOLD, so the victim's hits also count during gulp and early
        // spit while HELD still holds its id.
        if (source.getEntity() != null && source.getEntity().getId() == held()) {
            int s = Math.min(ESCAPE, struggle() + 1);
            entityData.set(STRUGGLE, s);
            if (s >= ESCAPE) spit(level, true);
        }
        return true;
    }

    // ----------------------------------------------------------------- the death: the jaws go slack
    @Override
    protected int extraDeathDuration() {
        // The extra death ticks cover the scripted effects, the last of which fires on tick 42.
        return 61;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 1) {
            // The victim is released on the first death tick, before the fall.
            letGo();
            level.playSound(null, getX(), getY() + 2, getZ(), net.zensalio.ModRegistry.FLYTRAP_DEATH.get(),
                    net.minecraft.sounds.SoundSource.HOSTILE, 2f, 1f);
        }
        // Petals fall every 4 ticks from tick 12 onwards.
        if (tick > 10 && tick % 4 == 0) {                 // falling petals
            level.sendParticles(net.zensalio.ModRegistry.PETAL.get(),
                    getX(), getY() + 2, getZ(), 3, 0.6, 0.8, 0.6, 0.02);
        }
        float yaw = yBodyRot * (float) (Math.PI / 180);
        // Body yaw turned into the same forward vector that directionFromRotation gives, used to
        // place the impact in front.
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
        if (tick == 21) level.playSound(null, getX(), getY() + 1.5, getZ(),
                SoundEvents.BIG_DRIPLEAF_TILT_DOWN, SoundSource.HOSTILE, 1.6f, 0.55f);
        // Tick 33 is the head hitting the ground 3.6 blocks in front, with dust from the block
        // under that point if it is not air.
        if (tick == 33) {
            double hx = getX() + fx * 3.6, hz = getZ() + fz * 3.6;
            level.playSound(null, hx, getY(), hz, SoundEvents.MUD_FALL, SoundSource.HOSTILE, 2f, 0.6f);
            level.playSound(null, hx, getY(), hz, SoundEvents.SLIME_BLOCK_FALL, SoundSource.HOSTILE, 1.4f, 0.5f);
            BlockState ground = level.getBlockState(
                    net.minecraft.core.BlockPos.containing(hx, getY() - 0.5, hz));
            if (!ground.isAir()) level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            net.minecraft.core.particles.ParticleTypes.BLOCK, ground),
                    hx, getY() + 0.2, hz, 30, 1.2, 0.15, 1.2, 0.15);
            level.sendParticles(net.zensalio.ModRegistry.PETAL.get(),
                    hx, getY() + 0.5, hz, 12, 1.0, 0.3, 1.0, 0.04);
        }
        if (tick == 42) level.playSound(null, getX() + fx * 3, getY(), getZ() + fz * 3,
                net.zensalio.ModRegistry.FLOWER_WITHER.get(), SoundSource.HOSTILE, 0.8f, 1.5f);
    }

    // ----------------------------------------------------------------- misc
    @Override
    public boolean isPushable() {
        // Neither pushed nor pushing, so other mobs cannot shove it out of place.
        return false;
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        // Together with setPersistenceRequired it never despawns by distance.
        return false;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 200;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return net.zensalio.ModRegistry.FLYTRAP_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return net.zensalio.ModRegistry.FLYTRAP_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;       // the death sound plays from deathEffects
    }

    @Override
    protected SoundEvent getStepSound() {
        return null;    // rooted things do not walk
    }

}
