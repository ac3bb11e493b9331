/*
 * A hovering mob that drifts around a home block, with all steering done by hand on the server in
 * tick(). Each server tick it refreshes a light through HandLight. It re-rolls a random air goal
 * near home when the current one expires, is reached or the mob bumps into something. While a
 * non-spectator player is within 4.5 blocks, or while the flare move runs, it replaces that goal
 * with a flee point. Velocity is drag plus periodic thrust pulses toward the goal, and travel()
 * just applies it; a hit starts the flare and forces an immediate pulse.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
import net.zensalio.event.HandLight;

public class Driftlight extends CreepypastaEntity implements VoidKin {

    /**
     * Move id handed to startMove and compared against currentMove(); FLARE_TICKS is the length
     * passed with it.
     */
    public static final int FLARE = 1;
    public static final int FLARE_TICKS = 30;
    public static final int LIGHT = 11;

    /**
     * Centre of goal sampling; if neither setHome nor a loaded save supplies it, the first server
     * tick uses the current block. Saved as DriftHome.
     */
    private BlockPos home;
    private Vec3 goal;
    /**
     * Ticks until the next thrust pulse; the constructor seeds 20 to 59 so freshly spawned mobs
     * don't pulse in step.
     */
    private int nextPulse;
    /**
     * Remaining lifetime of goal, counted down only while a goal exists.
     */
    private int goalTicks;

    public Driftlight(EntityType<? extends Driftlight> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.xpReward = 1;
        this.nextPulse = 20 + random.nextInt(40);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.10)
                .add(Attributes.FLYING_SPEED, 0.10)
                .add(Attributes.FOLLOW_RANGE, 8.0);
    }

    @Override
    protected void registerGoals() {
        // Steering is hand-rolled in tick(); no goal selectors.
    }

    public void setHome(BlockPos pos) {
        this.home = pos.immutable();
    }

    @Override
    public void tick() {
        super.tick();
        // The client keeps vanilla ticking only; goals, pulses and light all live on the server.
        if (!(level() instanceof ServerLevel sl) || isDeadOrDying()) return;
        if (home == null) home = blockPosition();

        // Glow refreshed every other tick, staggered per entity; brighter while flaring.
        if ((tickCount + getId()) % 2 == 0) HandLight.glow(this, currentMove() == 1 ? 15 : 11);

        Player playerNear = sl.getNearestPlayer(this, 4.5);
        // Spectators inside the radius don't make it skittish.
        boolean skittish = playerNear != null && !playerNear.isSpectator();

        // Short-circuit order matters: --goalTicks runs only when goal is non-null. The reached
        // test means within about 1.41 blocks (squared distance 2).
        if (goal == null || --goalTicks <= 0 || position().distanceToSqr(goal) < 2.0
                || horizontalCollision || verticalCollision) {
            pickGoal(sl);
        }
        // Skitter away from a nearby player, or right after being hurt.
        if (skittish || currentMove() == 1) {
            // While flaring with nobody within 4.5 blocks, it looks for a threat out to 16.
            Player threat = playerNear != null ? playerNear : sl.getNearestPlayer(this, 16.0);
            if (threat != null) {
                // Horizontal only; a player 3 blocks due west gives (3,0,0), so the goal lands 10
                // blocks east and 2 to 4 up. The fallback handles a player directly above or
                // below.
                Vec3 away = position().subtract(threat.position()).multiply(1, 0, 1);
                if (away.lengthSqr() < 0.001) away = new Vec3(1, 0, 0);
                goal = position().add(away.normalize().scale(10.0)).add(0, 2.0 + random.nextDouble() * 2.0, 0);
                // Rewritten every tick the condition holds, so the flee point tracks the moving
                // player.
                goalTicks = 60;
            }
        }

        // Drag, plus periodic pulses that push toward the goal with a little lift.
        Vec3 v = getDeltaMovement().scale(0.94);
        if (--nextPulse <= 0) {
            boolean urgent = skittish || currentMove() == 1;
            // Urgent pulses come every 14 to 21 ticks, calm ones every 34 to 63.
            nextPulse = urgent ? 14 + random.nextInt(8) : 34 + random.nextInt(30);
            Vec3 toGoal = goal.subtract(position());
            double len = toGoal.length();
            if (len > 1.0E-3) {
                // Dividing by len fixes the push size whatever the distance. A goal 5 blocks
                // straight up gives (0,0.085,0), plus 0.035 lift, so 0.12 upward.
                Vec3 thrust = toGoal.scale((urgent ? 0.20 : 0.085) / len);
                v = v.add(thrust.x, thrust.y + 0.035, thrust.z);
            }
            // Calm pulses only, about one in three.
            if (!urgent && random.nextInt(3) == 0) {
                sl.playSound(null, getX(), getY() + 1.0, getZ(), ModRegistry.DRIFTLIGHT_PULSE.get(),
                        SoundSource.NEUTRAL, 0.35f, 0.9f + random.nextFloat() * 0.3f);
            }
        }
        // With the 0.94 drag, steady sinking settles near 0.0035/0.06 ≈ 0.058 blocks per tick.
        v = v.add(0, -0.0035, 0); // slight sink between pulses
        setDeltaMovement(v);
        if (v.horizontalDistanceSqr() > 1.0E-5) {
            // Subtracting 90 maps atan2 onto Minecraft yaw; moving along +z gives 90 - 90 = 0.
            float face = (float) (Mth.atan2(v.z, v.x) * (180.0 / Math.PI)) - 90.0F;
            // Turns at most 3 degrees per tick toward the travel direction.
            float nextYaw = Mth.approachDegrees(getYRot(), face, 3.0F);
            setYRot(nextYaw);
            setYBodyRot(nextYaw);
            setYHeadRot(nextYaw);
        }
    }

    @Override
    public void travel(Vec3 input) {
        // Only the velocity set in tick() moves it; no friction or gravity is applied here.
        move(MoverType.SELF, getDeltaMovement()); // no gravity, no swim physics
    }

    private void pickGoal(ServerLevel sl) {
        // Up to 8 tries on a ring 4 to 22 blocks from home, vertically -4.8 to +7.2, needing the
        // block and the one above to be air.
        for (int k = 0; k < 8; k++) {
            double ang = random.nextDouble() * Math.PI * 2;
            double dist = 4 + random.nextDouble() * 18;
            Vec3 g = new Vec3(
                    home.getX() + Math.cos(ang) * dist,
                    home.getY() + (random.nextDouble() - 0.4) * 12.0,
                    home.getZ() + Math.sin(ang) * dist);
            if (sl.getBlockState(BlockPos.containing(g)).isAir()
                    && sl.getBlockState(BlockPos.containing(g).above()).isAir()) {
                goal = g;
                goalTicks = 160 + random.nextInt(160);
                return;
            }
        }
        // When every try fails it bobs upward for 40 ticks before re-rolling.
        goal = position().add(0, 1.0, 0); // boxed in; bob in place
        goalTicks = 40;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // A killing blow doesn't flare.
        if (hurt && isAlive()) {
            // Flare and pulse away at once.
            startMove(FLARE, FLARE_TICKS);
            // The next tick's decrement fires at once, and it is urgent because the flare is
            // active.
            nextPulse = 0;
            level.playSound(null, getX(), getY() + 1.0, getZ(), ModRegistry.DRIFTLIGHT_FLARE.get(),
                    SoundSource.NEUTRAL, 0.9f, 1.0f);
        }
        return hurt;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        if (!level().isClientSide()) HandLight.unglow(this);
        super.remove(reason);
    }

    @Override protected int extraDeathDuration() { return 40; }
    @Override
    protected void deathEffects(ServerLevel sl, int phase) {
        if (phase == 1) HandLight.unglow(this);
        setDeltaMovement(0, -0.03, 0); // the shell sinks instead of floating
        // Two ember particles on every fifth phase below 30.
        if (phase % 5 == 0 && phase < 30)
            sl.sendParticles(ModRegistry.VOID_EMBER.get(), getX(), getY() + 1.0, getZ(), 2,
                    0.3, 0.3, 0.3, 0.01);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // With no key, home stays null after loading and tick() re-anchors it at the current
        // block.
        if (home != null) output.putLong("DriftHome", home.asLong());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getLong("DriftHome").ifPresent(l -> home = BlockPos.of(l));
    }

    @Override public boolean removeWhenFarAway(double distanceSq) { return false; }
    @Override public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }

    @Override public int getAmbientSoundInterval() { return 240; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.DRIFTLIGHT_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ModRegistry.DRIFTLIGHT_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.DRIFTLIGHT_DEATH.get(); }
    @Override protected SoundEvent getStepSound() { return null; }
    @Override protected float getSoundVolume() { return 0.5f; }
}
