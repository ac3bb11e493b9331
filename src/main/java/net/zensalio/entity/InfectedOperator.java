package net.zensalio.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * The Operator: an agile SMG-armed infected with a burst, a slide, a flashbang
 * and a close-range claw combo. It can flank behind its target and climb walls.
 * Drops an SMG.
 */
public class InfectedOperator extends InfectedHuman {

    /**
     * Cooldowns count down once per chooseArmed call, so these starting values delay each
     * ability's first use. For example, no burst can fire for the first 30 calls.
     */
    private int burstCd = 30;
    private int flashCd = 100;
    private int slideCd = 60;
    private int comboCd = 20;
    /**
     * Ticks left in the current frenzy pause. While this is above zero he is held still and
     * animAction reports 2.
     */
    private int stillFor;

    // Flank: a short "get behind it" pass toward a point behind the target.
    private Vec3 flankTo;
    /**
     * A tickCount deadline. Once tickCount reaches it, flanking() is false even if the flank point
     * was never reached.
     */
    private int flankUntil;

    public InfectedOperator(EntityType<? extends InfectedOperator> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // fast and armoured, with a higher step so he goes straight over kerbs and terrain
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(1, new FlankGoal(this));
    }

    // Climbs walls like a spider.
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WallClimberNavigation(this, level);
    }

    /**
     * Wall-climb: while pressed against a surface with a target and not busy with a
     * move, he climbs it (Minecraft's spider rule). Off while attack-moving so his
     * abilities keep their footing.
     */
    @Override
    public boolean onClimbable() {
        // All three conditions are needed: pressed into a wall, hunting, and not mid-move.
        // Otherwise he falls back to the normal climbable rule.
        if (this.horizontalCollision && this.getTarget() != null && !inMove()) {
            BlockPos p = this.blockPosition();
            // Only climb if there's a solid block within four blocks below — he
            // won't scale a wall that hangs over empty air.
            for (int i = 1; i <= 4; i++) {
                // Checks blocks 1 to 4 under his feet. The first non-air block allows the climb.
                if (!this.level().getBlockState(p.below(i)).isAir()) return true;
            }
            return false;
        }
        return super.onClimbable();
    }

    @Override
    public int infectionPerHit() { return 25; }

    /** Claw-combo is all the close-range he needs — he doesn't grab. */
    @Override protected boolean doGrab() { return false; }

    /**
     * Flank: picks a goal a few blocks behind the target (relative to its facing)
     * and repositions toward it for up to a few seconds, then the brain's normal
     * attacks resume.
     */
    public void flank(LivingEntity target) {
        if (target == null) return;
        // Pitch is 0, so this is a level unit vector along the target's yaw. Subtracting it places
        // the point behind the target, not in front.
        Vec3 look = Vec3.directionFromRotation(0f, target.getYRot());
        // The point lands 4 to 6 blocks behind, plus up to ±2 blocks of jitter on x and z. For
        // example, a roll of 0.5 gives 5 blocks back.
        Vec3 behind = target.position().subtract(look.scale(4.0 + this.random.nextDouble() * 2.0))
                .add((this.random.nextDouble() - 0.5) * 4.0, 0, (this.random.nextDouble() - 0.5) * 4.0);
        this.flankTo = behind;
        // 100 ticks is 5 seconds at 20 ticks per second.
        this.flankUntil = this.tickCount + 100;     // ~5s to swing around
        this.setTarget(target);                     // FlankGoal does the rest
    }

    /** Mid-flank: moving itself, not committed to an attack. */
    boolean flanking() {
        // flankTo is cleared by FlankGoal.stop(), so after a flank ends, a new one needs another
        // flank() call.
        return this.flankTo != null && this.tickCount < this.flankUntil && this.getTarget() != null;
    }

    /** The reposition walk toward the flank point. */
    static final class FlankGoal extends Goal {
        private final InfectedOperator op;
        FlankGoal(InfectedOperator op) {
            this.op = op;
            // It claims MOVE and LOOK so that other goals using those flags can't steer him during
            // the reposition.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        public boolean canUse() { return this.op.flanking() && !this.op.inMove(); }
        public boolean canContinueToUse() {
            // 2.5 is a squared distance, about 1.58 blocks. The walk ends once he is that close to
            // the point.
            return canUse() && this.op.position().distanceToSqr(this.op.flankTo) > 2.5;
        }
        public void start() { this.op.getNavigation().moveTo(this.op.flankTo.x, this.op.flankTo.y, this.op.flankTo.z, 1.45); }
        public void tick() {
            // The path is re-issued every 10 ticks at speed 1.45, so a dropped or finished path is
            // resumed toward the same fixed point.
            if (this.op.tickCount % 10 == 0)
                this.op.getNavigation().moveTo(this.op.flankTo.x, this.op.flankTo.y, this.op.flankTo.z, 1.45);
        }
        /**
         * Clearing flankTo ends flanking(), which lets chooseArmed pick attacks again.
         */
        public void stop() { this.op.flankTo = null; }
    }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        // Every cooldown keeps falling on every call, even while flanking, so abilities are ready
        // when the flank ends. A value of zero or less means ready.
        burstCd--; flashCd--; slideCd--; comboCd--;

        // Committed to the flank — let FlankGoal swing wide instead of attacking.
        if (flanking()) return false;

        double d = distanceTo(target);
        boolean sees = hasLineOfSight(target);

        // CLAW COMBO: a planted 3-hit melee strike when he's in your face.
        if (comboCd <= 0 && d < 2.6 && sees) {
            // The combo cooldown is re-rolled to 50 to 79 calls.
            comboCd = 50 + this.random.nextInt(30);
            this.faceTarget(target);
            this.getNavigation().stop();
            // Move id 29 is handled by the claw-flurry case in tickOwnMove.
            this.startMove(29, 26);
            return true;
        }
        // flashbang out past the combo's reach
        if (flashCd <= 0 && d > 4.0 && d < 13.0 && sees) {
            // Re-rolled to 260 to 399 calls, the longest cooldown he has.
            flashCd = 260 + this.random.nextInt(140);
            this.faceTarget(target);
            this.getNavigation().stop();
            this.startMove(22, 20);
            level.playSound(null, this.getX(), this.getY() + 1.4, this.getZ(),
                    ModRegistry.FLASHBANG_PIN.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            return true;
        }
        // slide: only mid-range, and only sometimes — keeps his movement unpredictable
        if (slideCd <= 0 && d > 5.0 && d < 12.0 && this.onGround() && sees
                && this.random.nextInt(3) == 0) {
            slideCd = 120 + this.random.nextInt(80);
            this.faceTarget(target);
            this.startMove(23, 16);
            // Dash straight toward the target right now so the slide actually carries
            // him; drive deltaMovement directly and flag it to sync to clients.
            Vec3 to = target.position().subtract(this.position());
            // The y component is dropped so the dash runs along the ground. The result is a
            // horizontal speed of 1.05 with a small 0.05 lift.
            Vec3 flat = new Vec3(to.x, 0, to.z).normalize();
            this.setDeltaMovement(flat.x * 1.05, 0.05, flat.z * 1.05);
            this.syncVelocity = true;
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.OPERATOR_SLIDE.get(), SoundSource.HOSTILE, 1.2F,
                    0.9F + this.random.nextFloat() * 0.2F);
            return true;
        }
        // burst fire between 3.5 and 16 blocks
        if (burstCd <= 0 && d > 3.5 && d < 16.0 && sees) {
            // Re-rolled to 50 to 89 calls.
            burstCd = 50 + this.random.nextInt(40);
            this.faceTarget(target);
            this.getNavigation().stop();
            this.startMove(21, 24);
            return true;                               // burst plants him
        }
        // else: default melee behaviour
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        LivingEntity target = getTarget();
        int t = moveTicks();
        switch (move) {
            case 21 -> {
                this.getNavigation().stop();
                // A lost or dead target ends the burst at once.
                if (target == null || !target.isAlive()) { endMove(); return; }
                this.faceTarget(target);
                // 4 shots on the burst's timing
                for (int i = 0; i < 4; i++) {
                    // Each of the four rounds fires only on the tick listed for it in BURST_SHOTS.
                    if (t == BURST_SHOTS[i])
                        infectedRound(level, target, 2.0f, 4, 0.55f, 0.25, ModRegistry.SF_SMG_SHOT.get(), 1.4f);
                }
            }
            case 22 -> {
                this.getNavigation().stop();
                if (target != null) this.faceTarget(target);
                // The flashbang is lobbed at tick 11, aimed at where the target stands at that
                // moment.
                if (t == 11 && target != null) ThrownFlashbang.lob(level, this, target.position());
            }
            case 23 -> {
                // slide motion is started in chooseArmed; here it skids with dust,
                // and lands a low sweep if the target is close.
                Vec3 v = getDeltaMovement();
                // He loses 10% of his horizontal speed per tick. After 10 ticks, 0.9^10 ≈ 0.35, so
                // 1.05 has dropped to about 0.37.
                setDeltaMovement(v.x * 0.90, v.y, v.z * 0.90);   // skid to a stop
                if (t % 2 == 0 && onGround())
                    level.sendParticles(ParticleTypes.CLOUD,
                            getX(), getY() + 0.05, getZ(), 1, 0.2, 0.0, 0.2, 0.0);
                // The sweep can only land on ticks 4 to 11. endMove() after the hit means one
                // sweep per slide.
                if (target != null && t > 3 && t < 12 && distanceTo(target) < 1.6) {
                    moveHit(level, target, 4.0f, 0.6, 0.15);
                    endMove();                              // one clean sweep, then back to play
                }
            }
            case 29 -> {
                // 3-hit claw flurry — stands planted, landing a hit on each beat when in reach.
                this.getNavigation().stop();
                // With no target he just stays planted, since navigation was already stopped.
                if (target == null) break;
                this.faceTarget(target);
                for (int h : CLAW3_HITS) {
                    // Reach is checked per beat at 3.0, a little past the 2.6 needed to start the
                    // combo.
                    if (t == h && distanceTo(target) < 3.0) {
                        this.doHurtTarget(level, target);
                        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                                ModRegistry.INFECTED_BITE.get(), SoundSource.HOSTILE,
                                0.9F, 1.1F + this.random.nextFloat() * 0.2F);
                    }
                }
            }
            default -> this.getNavigation().stop();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Pauses are decided and applied on the server only.
        if (!(this.level() instanceof ServerLevel) || !isAlive()) return;
        // a brief frenzy pause: a beat of stillness now and then while hunting
        if (getTarget() != null && !inMove() && stillFor <= 0 && this.random.nextInt(140) == 0)
            stillFor = 10;
        if (stillFor > 0) {
            stillFor--;
            this.getNavigation().stop();
            // Horizontal speed is cut by 80% each paused tick. Vertical speed is untouched so he
            // still falls normally.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.2, 1.0, 0.2));
        }
    }

    /** Animation action 2 while paused. */
    @Override public int animAction() { return stillFor > 0 ? 2 : 0; }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // There is a 25% flashbang drop, and only on player kills. The SMG drop below is rolled
        // separately.
        if (killedByPlayer && this.random.nextFloat() < 0.25f)
            this.spawnAtLocation(level, new ItemStack(ModRegistry.FLASHBANG.get()));
        GunDrops.drop(level, this, "smg", killedByPlayer);
    }

    /** Sometimes its own ambient sound. */
    @Override protected SoundEvent getAmbientSound() {
        return this.random.nextInt(3) == 0 ? ModRegistry.OPERATOR_AMBIENT.get() : super.getAmbientSound();
    }

    // The Operator's kill mutation is the SPINE RUNNER.
    @Override protected EntityType<? extends InfectedHuman> mutatesInto() {
        return ModRegistry.SPINE_RUNNER.get();
    }
    @Override protected String gunKind() { return "smg"; }
    @Override protected SoundEvent toolActSound() { return null; }   // no tool-act sound
    // slide sound partway through the tool act
    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        // The only sound of the tool act plays at tick 20.
        if (t == 20)
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.OPERATOR_SLIDE.get(),
                    SoundSource.HOSTILE, 0.7F, 1.15F);
    }

}
