/*
 * A fast infected mob that walks up walls and, each time chooseArmed runs, may pick a close-range
 * tail sweep or a mid-range leap, which tickOwnMove then plays out tick by tick. fromLeader builds
 * a boss variant from a squad leader and marks it with the synced LEADER flag. That flag raises
 * max health to 70, blocks far-away despawning, shows a boss bar to nearby players and adds
 * flashbang and SMG loot. The flag is written to the save and read back. The cooldown counters and
 * the landed flag are shared between the choice method and the per-tick move method.
 */
package net.zensalio.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.ShelterEvents;

/**
 * Fast stalker that climbs walls and leaps. A runner promoted from a squad
 * leader is a boss instead of a normal mob: it has more health, a boss health
 * bar, drops flashbangs and an SMG, and it's persistent.
 */
public class SpineRunner extends InfectedHuman {

    /**
     * LEAP is the move id handed to startMove and compared in tickOwnMove; ticks below LEAP_LAUNCH
     * are the crouch, and the jump itself happens on exactly tick LEAP_LAUNCH.
     */
    public static final int LEAP = 40;
    public static final int LEAP_TICKS = 30;
    public static final int LEAP_LAUNCH = 8;

    /** Tail swipe: melee that hits everything around it. */
    public static final int TAIL = 41;
    /**
     * TAIL_TICKS is passed with TAIL to startMove; damage lands only on tick TAIL_HIT, while the
     * trail particles cover ticks 8 through 14 around it.
     */
    public static final int TAIL_TICKS = 22;
    public static final int TAIL_HIT = 11;

    /**
     * Starts false and becomes true only through fromLeader or by loading a save whose Leader key
     * is true; wasLeader reads it.
     */
    private static final EntityDataAccessor<Boolean> LEADER =
            SynchedEntityData.defineId(SpineRunner.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced so clients can pick the climbing animation through animAction; only the server's tick
     * recomputes it.
     */
    private static final EntityDataAccessor<Boolean> CLIMBING =
            SynchedEntityData.defineId(SpineRunner.class, EntityDataSerializers.BOOLEAN);

    /**
     * Every runner builds a boss bar, but the constructor hides it and only leaders make it
     * visible and add players to it.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.zensalio.spine_runner_leader")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Both cooldowns count down once per chooseArmed call, not once per game tick, so these
     * starting values delay the first leap and the first swipe.
     */
    private int leapCd = 40;
    private int tailCd = 20;
    /**
     * True whenever no leap is in flight; a leap clears it, and contact or touchdown sets it
     * again, so one leap hits or puffs dust at most once.
     */
    private boolean landed = true;

    public SpineRunner(EntityType<? extends SpineRunner> type, Level level) {
        super(type, level);
        this.xpReward = 20;
        this.bossEvent.setVisible(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 55.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 12.0);
    }

    /** Promote an existing squad leader in place into a boss Spine Runner. */
    public static SpineRunner fromLeader(ServerLevel level, InfectedSquadLeader leader) {
        // If creation fails, this returns null and touches nothing, so callers must handle null
        // and decide what to do with the leader.
        SpineRunner r = ModRegistry.SPINE_RUNNER.get().create(level, EntitySpawnReason.CONVERSION);
        if (r == null) return null;
        r.snapTo(leader.getX(), leader.getY(), leader.getZ(), leader.getYRot(), 0.0F);
        r.yBodyRot = leader.yBodyRot;
        r.yHeadRot = leader.yHeadRot;
        r.entityData.set(LEADER, true);
        // Max health is raised before setHealth because setHealth clamps to the current maximum; a
        // leader at 12 health gives max(30, 22) = 30, one at 65 gives 75, which is clamped to 70.
        var max = r.getAttribute(Attributes.MAX_HEALTH);
        if (max != null) max.setBaseValue(70.0);
        r.setHealth(Math.max(30.0F, leader.getHealth() + 10.0F));
        r.setPersistenceRequired();
        r.setTarget(leader.getTarget());
        r.bossEvent.setVisible(true);
        // The runner is added to the level before startRise, so the rise shriek plays where the
        // runner now stands.
        level.addFreshEntity(r);
        r.startRise();
        return r;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LEADER, false);
        builder.define(CLIMBING, false);
    }

    /** Index 1 scrambles across walls while climbing; ground movement otherwise. */
    @Override
    public int animAction() {
        // CLIMBING is read from synced data, so this works on the client as well as the server.
        return entityData.get(CLIMBING) ? 1 : 0;
    }

    public boolean wasLeader() {
        return this.entityData.get(LEADER);
    }

    @Override
    public void startRise() {
        // Move id 1 runs for 30 ticks; tickOwnMove stops navigation on every tick of any move
        // other than LEAP or TAIL, which holds the runner in place while it rises.
        startMove(1, 30);
        getNavigation().stop();                           // rises in place
        if (level() instanceof ServerLevel server) {      // and a shriek on rising
            server.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.SPINE_RUNNER_AMBIENT.get(), SoundSource.HOSTILE, 2.0F, 0.7F);
        }
    }

    /** Wall-climbing pathfinder. */
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WallClimberNavigation(this, level);
    }

    @Override
    public boolean onClimbable() {
        // Counts as climbable when pushing into a wall, but not during a move, so a leap that
        // brushes a wall keeps its arc.
        return horizontalCollision && !inMove() || super.onClimbable();
    }

    /** Leaders never despawn. */
    @Override public boolean removeWhenFarAway(double distanceSquared) {
        // Leaders are never removed for distance; for others the decision is left to the
        // superclass.
        return !wasLeader() && super.removeWhenFarAway(distanceSquared);
    }

    // ---- leap + contact ---------------------------------------------------

    @Override public int infectionPerHit() { return 30; }

    /** Runners don't grab. */
    @Override protected boolean doGrab() { return false; }

    // ---- the rush: tail sweep + flying leap --------------------------------

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        // Both counters keep falling, even below zero, until their attack fires, so a long-waiting
        // attack fires as soon as its range check passes.
        leapCd--; tailCd--;
        double d = distanceTo(target);

        // The swipe is checked first, so inside 3.4 blocks it wins over the leap; its next
        // cooldown is 40 to 69 calls.
        if (tailCd <= 0 && d < 3.4) {                  // on top of you: a wide arcing swipe
            tailCd = 40 + random.nextInt(30);
            getNavigation().stop(); faceTarget(target);
            startMove(TAIL, TAIL_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPINE_RUNNER_TAIL.get(),
                    SoundSource.HOSTILE, 1.6F, 0.9F + random.nextFloat() * 0.2F);
            return true;
        }
        // The leap needs 4.5 to 11 blocks, footing and line of sight; between 3.4 and 4.5 neither
        // attack fires and the method returns false; the next leap waits 70 to 109 calls.
        if (leapCd <= 0 && d > 4.5 && d < 11.0 && onGround() && hasLineOfSight(target)) {
            leapCd = 70 + random.nextInt(40);
            getNavigation().stop(); faceTarget(target);
            startMove(LEAP, LEAP_TICKS); landed = false;
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        LivingEntity target = getTarget();
        int t = moveTicks();
        if (move == LEAP) {
            // Ticks 0 to 7 are the crouch, with navigation held still and the body turned to
            // follow the target.
            if (t < LEAP_LAUNCH) {                     // crouch, then explode toward the target
                getNavigation().stop();
                if (target != null) faceTarget(target);
                return;
            }
            if (t == LEAP_LAUNCH) {                    // launch - an actual arc, flat distance scaled
                // With no target it jumps toward a point 8 blocks ahead along its yaw.
                Vec3 to = target != null ? target.position().subtract(position())
                        : Vec3.directionFromRotation(0.0F, getYRot()).scale(8.0);
                // Horizontal speed is flat distance times 0.115 with the distance capped at 10; a
                // target 8 blocks away and 2 blocks up gives 0.92 horizontal and 0.42 + 2 × 0.08 =
                // 0.58 vertical, and a lower target adds no lift.
                double flat = Math.min(10.0, Math.sqrt(to.x * to.x + to.z * to.z));
                Vec3 dir = new Vec3(to.x, 0, to.z).normalize();
                setDeltaMovement(dir.x * flat * 0.115, 0.42 + Math.max(0, to.y) * 0.08,
                        dir.z * flat * 0.115);
                syncVelocity = true;
                level.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.SPINE_RUNNER_LEAP.get(), SoundSource.HOSTILE, 1.8F,
                        0.9F + random.nextFloat() * 0.2F);
                return;
            }
            // airborne presence check: close enough = connect
            if (!landed && target != null && getBoundingBox().inflate(0.6).intersects(target.getBoundingBox())) {
                landed = true;
                moveHit(level, target, 8.0F, 0.6, 0.3);
                FleshInfection.add(target, 15);
            }
            // Ground contact is ignored until three ticks after launch, so the starting footing
            // doesn't count as landing; a landing without a hit gives a dust puff, and the move
            // ends only once past tick 16 on the ground.
            if (t > LEAP_LAUNCH + 3 && onGround()) {
                if (!landed) {
                    landed = true;
                    level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.1, getZ(), 6, 0.5, 0.05, 0.5, 0.02);
                }
                if (t > LEAP_LAUNCH + 8) endMove();
            }
        } else if (move == TAIL) {
            getNavigation().stop();
            if (t >= TAIL_HIT - 3 && t <= TAIL_HIT + 3) {   // sparks and debris trace the swing
                // The point starts directly behind the body at TAIL_HIT and moves 50 degrees per
                // tick, 300 degrees over the seven ticks; the factor converts degrees to radians.
                float a = (yBodyRot + 180.0F + (t - TAIL_HIT) * 50.0F) * 0.017453292F;
                double r = 2.4;
                double x = getX() - Math.sin(a) * r, z = getZ() + Math.cos(a) * r;
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, getY() + 0.15, z, 4, 0.15, 0.05, 0.15, 0.1);
                // Debris uses the block half a block below each spark point and is skipped over
                // air.
                BlockState under = level.getBlockState(BlockPos.containing(x, getY() - 0.5, z));
                if (!under.isAir()) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                            x, getY() + 0.1, z, 3, 0.1, 0.05, 0.1, 0.1);
                }
            }
            if (t == TAIL_HIT) {                             // lash all around - it doesn't care what's behind it
                // Damage and 8 infection go to every entity sweepRing returns, on the single tick
                // TAIL_HIT.
                for (LivingEntity e : sweepRing(level, position(), 3.6, 2.0)) {
                    moveHit(level, e, 7.0F, 0.9, 0.25);
                    FleshInfection.add(e, 8);                // that tail is wet with infection
                }
            }
        } else getNavigation().stop();
    }

    @Override
    public void tick() {
        super.tick();
        // The boss bar and climbing state are managed only on the server, and only while the
        // runner is alive.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;

        if (wasLeader()) {
            bossEvent.setVisible(true);
            bossEvent.setProgress(getHealth() / getMaxHealth());
            // Bar membership is rebuilt once a second: players who left this level are dropped,
            // and players within 40 blocks (1600 squared) who aren't spectators are added.
            if (tickCount % 20 == 0) {
                // The player set is copied because removePlayer changes it during the loop.
                for (ServerPlayer p : List.copyOf(bossEvent.getPlayers())) {
                    if (p.level() != level) bossEvent.removePlayer(p);
                }
                for (ServerPlayer p : level.players()) {
                    if (p.distanceToSqr(this) < 1600.0 && !p.isSpectator()) bossEvent.addPlayer(p);
                    else bossEvent.removePlayer(p);
                }
            }
        }
        boolean climbing = horizontalCollision && !onGround() && !inMove();
        // Written only on change, so synced data isn't set again each tick.
        if (climbing != entityData.get(CLIMBING)) entityData.set(CLIMBING, climbing);
        if (climbing && tickCount % 3 == 0) {
            level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 0.5, getZ(), 1, 0.3, 0.3, 0.3, 0);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Fall damage is ignored only while the leap move is running; other falls hurt as usual.
        if (source.is(DamageTypes.FALL) && currentMove() == LEAP) return false;  // the leap is its fall
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        // Clears the bar for all viewers whenever the runner leaves the world, not just on death.
        bossEvent.removeAllPlayers();
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        super.deathEffects(level, tick);
        // Tick 0 of the death sequence runs once, so the bar clears and leaderDown fires a single
        // time.
        if (tick == 0) {
            bossEvent.removeAllPlayers();
            if (wasLeader()) ShelterEvents.leaderDown(level, position());
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        if (wasLeader()) {
            spawnAtLocation(level, new ItemStack(ModRegistry.FLASHBANG.get(), 2));
            GunDrops.drop(level, this, "smg", true);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // An absent Leader key reads as false below.
        out.putBoolean("Leader", wasLeader());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        this.entityData.set(LEADER, in.getBooleanOr("Leader", false));
        if (wasLeader()) {
            // Max health goes back to the leader value of 70 whenever the loaded flag is true.
            var max = getAttribute(Attributes.MAX_HEALTH);
            if (max != null) max.setBaseValue(70.0);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.SPINE_RUNNER_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.SPINE_RUNNER_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.SPINE_RUNNER_DEATH.get(); }
    @Override protected SoundEvent getStepSound() { return ModRegistry.SPINE_RUNNER_SKITTER.get(); }  // tick tick tick
    @Override protected float getStepEvery() { return 0.7F; }   // a runner skitters, it doesn't plod
}
