/*
 * Drives a small hostile mob whose special moves run server-side on top of its vanilla goals. Each
 * server tick counts down two cooldowns, then follows one of three paths: a pending scurry, the
 * active move (leap or burrow), or choose(), which may start a move when idle. A burrow digs in,
 * teleports to a standing spot near the target at BURROW_UNDER, and surfaces. During the buried
 * window, damage that doesn't bypass invulnerability is refused and the mob can't be picked. A
 * scurry walks to a point, then starts a burrow with diving set, which removes the mob instead of
 * letting it resurface.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * Rootling — a small root creature that leaps at its target and can burrow
 * into the ground to resurface elsewhere.
 */
public class Rootling extends CreepypastaEntity implements GardenKin {

    /**
     * LEAP and BURROW are the move ids passed to startMove; LEAP_AT is the move tick at which the
     * jump velocity is applied.
     */
    public static final int LEAP = 1;
    public static final int LEAP_TICKS = 18;
    public static final int LEAP_AT = 6;
    public static final int BURROW = 2;
    public static final int BURROW_TICKS = 34;
    /**
     * BURROW_UNDER is the tick of the teleport (or of removal when diving); BURROW_UP is the tick
     * of the surfacing sound.
     */
    public static final int BURROW_UNDER = 12;
    public static final int BURROW_UP = 18;

    /**
     * A fresh mob waits 40 ticks before its first leap and 100 ticks before its first burrow.
     */
    private int leapCd = 40;
    private int burrowCd = 100;
    /** Where to scurry before diving; null when not scurrying. */
    private Vec3 scurryTo;
    /**
     * Tick budget for the walk; when it runs out, the dive starts even if scurryTo was never
     * reached.
     */
    private int scurryLeft;
    /**
     * Set once a scurry ends; it turns the next burrow into removal at BURROW_UNDER. It is never
     * cleared, since the mob is discarded.
     */
    private boolean diving;

    public Rootling(EntityType<? extends Rootling> type, Level level) {
        super(type, level);
        this.xpReward = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new CreepypastaEntity.MeleeGoal(this, 1.15, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Retaliation ranks above hunting; the true flag makes the player search require line of
        // sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int swingTicks() {
        return 8;
    }

    /** Pushes out of the ground. */
    public void emerge() {
        // startEmerging comes from the parent class; the sound plays only on the server, at pitch
        // 1.2.
        startEmerging();
        if (level() instanceof ServerLevel s) {
            s.playSound(null, getX(), getY(), getZ(), ModRegistry.ROOTLING_BURROW.get(), SoundSource.HOSTILE, 1f, 1.2f);
        }
    }

    /** Walks to the given spot, then burrows away for good. */
    public void scurry(Vec3 to) {
        // Clearing the target here makes choose() idle. tick() then routes every tick to
        // tickScurry until the dive begins.
        this.scurryTo = to;
        this.scurryLeft = 80;
        setTarget(null);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only run the parent tick; a dying rootling stops counting cooldowns.
        if (!(level() instanceof ServerLevel server) || isDeadOrDying()) return;
        // Both cooldowns fall every server tick, even during a move, so they can go negative;
        // choose() tests for <= 0.
        leapCd--;
        burrowCd--;
        // A pending scurry takes precedence over any move in progress and over choose().
        if (scurryTo != null) { tickScurry(server); return; }
        switch (currentMove()) {
            case LEAP -> tickLeap(server);
            case BURROW -> tickBurrow(server);
            default -> choose(server);
        }
    }

    private void choose(ServerLevel server) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        double d = distanceTo(target);
        // Burrow is tested before leap, so it wins when both are ready. It needs the cooldown
        // done, the mob on the ground, and either health below 40% (under 4.8 of 12) or a target
        // more than 10 blocks away. The next burrow then waits 160–239 ticks.
        if (burrowCd <= 0 && (getHealth() < getMaxHealth() * 0.4f || d > 10) && onGround()) {
            startMove(BURROW, BURROW_TICKS);
            burrowCd = 160 + random.nextInt(80);
            getNavigation().stop();
        } else if (leapCd <= 0 && d > 2.5 && d < 6 && onGround() && hasLineOfSight(target)) {
            startMove(LEAP, LEAP_TICKS);
            leapCd = 50 + random.nextInt(40);
            getNavigation().stop();
            faceTarget(target);
        }
    }

    private void tickLeap(ServerLevel server) {
        int t = moveTicks();
        LivingEntity target = getTarget();
        // Wind-up on move ticks 0–5: the mob turns to face the target, and horizontal speed is cut
        // to 20% each tick while vertical speed is left alone.
        if (t < LEAP_AT && target != null) {
            faceTarget(target);
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2));
        }
        if (t == LEAP_AT && target != null) {
            Vec3 to = target.position().subtract(position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            double len = flat.length();
            Vec3 dir = len < 1e-4 ? Vec3.ZERO : flat.scale(1 / len);
            // Horizontal speed grows with distance and is capped at 0.9: 4 blocks gives 0.84, 5
            // blocks gives 1.0, capped to 0.9.
            double reach = Math.min(0.9, 0.16 * len + 0.2);
            setDeltaMovement(dir.x * reach, 0.42, dir.z * reach);
            needsSync = true;
            server.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.ROOTLING_ATTACK.get(), SoundSource.HOSTILE, 1f, 1.2f);
        }
        // moveParam acts as a latch: once set to 1, the later ticks of the same leap skip the hit,
        // so one leap deals at most one blow.
        if (t > LEAP_AT && target != null && distanceTo(target) < 1.3 && moveParam() == 0f) {
            setMoveParam(1f);
            doHurtTarget(server, target);
        }
    }

    private void tickBurrow(ServerLevel server) {
        int t = moveTicks();
        getNavigation().stop();
        // Horizontal motion is zeroed every burrow tick while gravity keeps acting, so the mob
        // digs in place.
        setDeltaMovement(0, getDeltaMovement().y, 0);
        BlockState below = server.getBlockState(blockPosition().below());
        // Particles of the block underfoot are sent every other tick while digging; none are sent
        // over air.
        if (t < BURROW_UNDER && t % 2 == 0 && !below.isAir()) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, below),
                    getX(), getY() + 0.1, getZ(), 6, 0.25, 0.05, 0.25, 0.1);
        }
        if (t == 1) server.playSound(null, getX(), getY(), getZ(),
                ModRegistry.ROOTLING_BURROW.get(), SoundSource.HOSTILE, 1f, 1f);
        if (diving) setTarget(null); // the escape can't be chased down
        // A diving burrow ends here, before the resurface search, so a scurry never reappears.
        if (t == BURROW_UNDER && diving) {
            discard(); // gone into the earth for good
            return;
        }
        if (t == BURROW_UNDER) {
            // Resurface near the target, or near itself without one.
            LivingEntity target = getTarget();
            Vec3 around = target != null ? target.position() : position();
            // Up to 12 random tries at 2.5–6.5 blocks from the target, or from itself when it has
            // no target. Each try scans from one block above `around` down four levels. A spot
            // needs two non-colliding blocks with a solid block beneath and no fluid. Setting i to
            // 99 ends the outer loop after the first hit. If no try fits, the mob surfaces where
            // it dug.
            for (int i = 0; i < 12; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                double radius = 2.5 + random.nextDouble() * 4;
                BlockPos spot = BlockPos.containing(
                        around.x + Math.cos(angle) * radius,
                        around.y + 1,
                        around.z + Math.sin(angle) * radius);
                for (int dy = 0; dy > -4; dy--) {
                    BlockPos p = spot.above(dy);
                    if (server.getBlockState(p).getCollisionShape(server, p).isEmpty()
                            && server.getBlockState(p.above()).getCollisionShape(server, p.above()).isEmpty()
                            && !server.getBlockState(p.below()).getCollisionShape(server, p.below()).isEmpty()
                            && server.getBlockState(p).getFluidState().isEmpty()) {
                        teleportTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
                        i = 99;
                        break;
                    }
                }
            }
        }
        if (t == BURROW_UP) {
            server.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.ROOTLING_BURROW.get(), SoundSource.HOSTILE, 1f, 1.3f);
        }
    }

    private void tickScurry(ServerLevel server) {
        scurryLeft--;
        // A squared distance below 1.2 means within about 1.1 blocks of the goal.
        if (scurryLeft <= 0 || position().distanceToSqr(scurryTo) < 1.2) {
            scurryTo = null;
            diving = true;
            getNavigation().stop();
            startMove(BURROW, BURROW_TICKS); // tickBurrow discards it at BURROW_UNDER
            return;
        }
        setTarget(null); // shake the pursuer for the duration
        // The move order is issued again every tick at speed 1.6, so a path blocked on one tick is
        // retried on the next.
        getNavigation().moveTo(scurryTo.x, scurryTo.y, scurryTo.z, 1.6);
    }

    /** Sink curve for rendering: 1 underground around the middle of the burrow. */
    public static float burrowDepth(float t) {
        // The curve rises 0→1 by smoothstep over ticks 0–12, holds at 1 through tick 18, and falls
        // back over ticks 18–30. Ticks 6 and 24 both give 0.5. BURROW_TICKS is 34, so the last
        // four ticks sit at 0.
        if (t < BURROW_UNDER) { float x = t / BURROW_UNDER; return x * x * (3 - 2 * x); }
        if (t < BURROW_UP) return 1f;
        float x = Math.min(1f, (t - BURROW_UP) / 12f);
        return 1f - x * x * (3 - 2 * x);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage that bypasses invulnerability still reaches a burrowed rootling.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return super.hurtServer(level, source, amount);
        // The immunity covers move ticks 10–19, two ticks wider on each side than the fully buried
        // span 12–18. Bypassing damage is checked first, so it still lands.
        if (currentMove() == BURROW && moveTicks() >= BURROW_UNDER - 2
                && moveTicks() < BURROW_UP + 2) return false; // safely underground
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean isPickable() {
        // Same window as hurtServer, so a buried rootling cannot be targeted by crosshair either.
        if (currentMove() == BURROW && moveTicks() >= BURROW_UNDER - 2
                && moveTicks() < BURROW_UP + 2) return false;
        return super.isPickable();
    }

    @Override
    protected Item headItem() {
        return ModRegistry.ROOTLING_HEAD.get();
    }

    @Override
    protected int extraDeathDuration() { return 20; }

    @Override
    protected void deathEffects(ServerLevel server, int deathTicks) {
        // One puff of dust, on death tick 18 of the 20 extra death ticks.
        if (deathTicks == 18) {
            server.sendParticles(new DustParticleOptions(0x6E5640, 1.0f),
                    getX(), getY() + 0.4, getZ(), 14, 0.25, 0.25, 0.25, 0.02);
        }
    }

    // ----- save / sounds ----------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // No state of this class is written, so after a reload the cooldowns return to 40 and 100
        // and any scurry or dive is lost.
        super.addAdditionalSaveData(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
    }

    /**
     * The ambient sound is requested on a 120-tick interval; every sound hook returns a registry
     * entry looked up at call time.
     */
    @Override public int getAmbientSoundInterval() { return 120; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.ROOTLING_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ModRegistry.ROOTLING_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.ROOTLING_DEATH.get(); }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.ROOTLING_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 14; }
    @Override protected SoundEvent getStepSound() { return ModRegistry.ROOTLING_STEP.get(); }
    @Override protected float getStepEvery() { return 0.6f; }
}
