package net.zensalio.entity;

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
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

/**
 * Little Lamb — a harmless-looking lamb until a player strikes him.
 * <ul>
 *   <li>While calm he follows the nearest player and keeps close.</li>
 *   <li>Hit by a player he reveals his true form (shown via {@link #animAlt()}),
 *       speeds up, hits harder and starts hunting players.</li>
 *   <li>Revealed, he has two moves besides melee: a forward SHRIEK cone and a
 *       leaping GNAW that latches onto the victim.</li>
 * </ul>
 */
public class LittleLamb extends CreepypastaEntity {

    /** REVEALED synced flag — drives the werewolf pose / alt model. */
    private static final EntityDataAccessor<Boolean> REVEALED = SynchedEntityData
            .defineId(LittleLamb.class, EntityDataSerializers.BOOLEAN);

    /** SHRIEK: a forward sonic cone that damages, nauseates and weakens. */
    public static final int SHRIEK = 1;
    /**
     * The shriek hits once at tick 10, and blood mist trails until tick 31.
     */
    public static final int SHRIEK_TICKS = 42;
    public static final int SHRIEK_AT = 10;
    public static final int SHRIEK_END = 31;
    public static final float SHRIEK_RANGE = 8f;

    /** GNAW: leap to bite and cling to his victim. */
    public static final int GNAW = 2;
    /**
     * The leap comes on tick 6. After latching, the hold and kick phase are counted from the latch
     * tick.
     */
    public static final int GNAW_TICKS = 60;
    public static final int GNAW_LEAP = 6;
    public static final int GNAW_HOLD = 22;
    public static final int GNAW_BITE_EVERY = 6;
    public static final int GNAW_KICK = 14;
    /**
     * The move parameter stores LATCH_BASE plus the latch tick.
     */
    public static final float LATCH_BASE = 100f;

    /**
     * These start positive so he can't open with a move right after spawning. Both count down
     * during moves too.
     */
    private int shriekCooldown = 60;
    private int gnawCooldown = 80;
    // Latched victim mechanics, server-only — kept off NBT so a save can't strand
    // him suspended in thin air.
    private LivingEntity gnawed;
    private int latchedAt;
    private boolean kicked;

    public LittleLamb(net.minecraft.world.entity.EntityType<? extends LittleLamb> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /** Server-side move driver: shriek / gnaw wind-ups and the latched-bite cycle. */
    private void tickMoves(ServerLevel server) {
        // The cooldowns keep counting below zero; only "<= 0" is checked.
        shriekCooldown--;
        gnawCooldown--;
        LivingEntity target = getTarget();
        switch (currentMove()) {
            case SHRIEK -> tickShriek(server, target);
            case GNAW -> tickGnaw(server, target);
            default -> {
                // Whenever no move is running, clear any leftover hold state so the next GNAW
                // starts in its wind-up.
                letGo();
                if (!isRevealed() || target == null || !target.isAlive()) return;
                double dist = distanceTo(target);
                // SHRIEK is tried first, so when both moves are ready in range it gets the roll.
                // That roll is 1 in 18 per tick, against 1 in 10 for GNAW.
                if (shriekCooldown <= 0 && dist > 2.0 && dist < 7.0 && hasLineOfSight(target) && random.nextInt(18) == 0) {
                    startMove(SHRIEK, SHRIEK_TICKS);
                    // 220 to 319 ticks before the next shriek.
                    shriekCooldown = 220 + random.nextInt(100);
                    getNavigation().stop();
                    faceTarget(target);
                } else if (gnawCooldown <= 0 && dist > 2.5 && dist < 7.0 && onGround() && hasLineOfSight(target) && random.nextInt(10) == 0) {
                    startMove(GNAW, GNAW_TICKS, 0f);
                    // 200 to 299 ticks before the next gnaw.
                    gnawCooldown = 200 + random.nextInt(100);
                    getNavigation().stop();
                    faceTarget(target);
                    latchedAt = 0;
                    kicked = false;
                }
            }
        }
    }

    /** SHRIEK: a forward sonic cone that damages the victims, then nauseates and weakens those it hits. */
    private void tickShriek(ServerLevel level, LivingEntity target) {
        int t = moveTicks();
        getNavigation().stop();
        // Horizontal drift is cut to 20% each tick while vertical speed is kept, so he still
        // falls.
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
        // Track the target until the shriek fires.
        if (t < SHRIEK_AT && target != null) faceTarget(target);

        // The sound starts one tick before the cone lands.
        if (t == SHRIEK_AT - 1) {
            level.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.LAMB_SHRIEK.get(), SoundSource.HOSTILE, 2.5f, 1f);
        }
        if (t == SHRIEK_AT) {
            HollowRift.effect(level, 4, 5, getEyePosition(), yHeadRot, SHRIEK_RANGE, this);
            for (LivingEntity p : sweepCone(level, SHRIEK_RANGE, 100.0)) {
                // Clear invulnerability per victim so each one in the cone takes the shriek.
                p.setInvulnerableTime(0);
                // Nausea and Weakness (6 seconds) apply only to victims the hit actually landed
                // on.
                if (moveHit(level, p, 3.0f, 0.70, 0.20)) {
                    p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0), this);
                    p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0), this);
                }
            }
        }
        // Ticks 12, 16, 20, 24 and 28 each give one mist puff.
        if (t > SHRIEK_AT && t < SHRIEK_END && t % 4 == 0) {
            Vec3 m = getEyePosition();
            level.sendParticles(ModRegistry.BLOOD_MIST.get(),
                    m.x, m.y - 0.1, m.z, 1, 0.1, 0.1, 0.1, 0.02);
        }
    }

    /** A point just in front of the victim's chest, oriented along their body, where he clings. */
    private Vec3 clingTo(LivingEntity target) {
        Vec3 fwd = Vec3.directionFromRotation(0f, target.yBodyRot);
        // For a victim 0.6 wide and 1.8 tall, this point is 0.5 ahead of their feet and about 0.31
        // up.
        return target.position()
                .add(fwd.scale(target.getBbWidth() * 0.5 + 0.2))
                .add(0.0, target.getBbHeight() * 0.42 - 0.45, 0.0);
    }

    /**
     * GNAW: crouch, hop at the target and hold on, biting every
     * {@link #GNAW_BITE_EVERY} ticks for up to {@link #GNAW_HOLD} ticks. Until he
     * latches ({@code latchedAt == 0}) it's the wind-up and leap; afterwards the
     * hold and the kick-off are timed from {@code latchedAt}.
     */
    private void tickGnaw(ServerLevel level, LivingEntity target) {
        int t = moveTicks();
        getNavigation().stop();
        if (latchedAt == 0 && !kicked) {
            // Wind-up crouch before the leap.
            if (t < GNAW_LEAP) {
                setDeltaMovement(getDeltaMovement().multiply(0.3, 1.0, 0.3));
                if (target != null) faceTarget(target);
                return;
            }
            if (t == GNAW_LEAP) {
                // Launch along the horizontal heading to the target, with the reach clamped.
                Vec3 to = target != null ? target.position().subtract(position()) : getLookAngle().scale(5.0);
                Vec3 flat = new Vec3(to.x, 0.0, to.z);
                double d = flat.length();
                // If he is already on top of the target, this avoids dividing by a near-zero
                // length, so he just hops straight up.
                Vec3 dir = d < 1.0e-4 ? Vec3.ZERO : flat.scale(1.0 / d);
                // The horizontal speed grows with distance but is capped. At 4 blocks, 0.15*4 +
                // 0.25 = 0.85; from about 5.7 blocks on it stays at 1.10.
                double reach = Math.min(1.10, 0.15 * d + 0.25);
                setDeltaMovement(dir.x * reach, 0.48, dir.z * reach);
                needsSync = true;
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.LAMB_ANGRY.get(), SoundSource.HOSTILE, 1.4f, 1.3f);
                return;
            }
            // Airborne — latch on contact.
            if (target != null && target.isAlive() && distanceTo(target) < 1.6) {
                // The leap fires at tick 6, so contact comes at tick 7 or later and latchedAt is
                // never 0 once latched. That is why 0 can mean "not latched yet".
                latchedAt = t;
                gnawed = target;
                setMoveParam(LATCH_BASE + t);
                // Held in place until the latched phase releases him.
                setNoGravity(true);
                // With physics off he can sit inside the victim's hitbox without being shoved out.
                noPhysics = true;
                // Slowness III lasts 4 ticks longer than the hold, so the victim is still slowed
                // when he lets go.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, GNAW_HOLD + 4, 2), this);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.LAMB_GNAW.get(), SoundSource.HOSTILE, 1.6f, 1.0f);
            } else if ((t > GNAW_LEAP + 3 && onGround()) || t > GNAW_LEAP + 18) {
                endMove();
            }
            return;
        }
        // ── Latched ──
        LivingEntity v = gnawed;
        int held = t - latchedAt;
        if (kicked) {
            // Kicked off — end the move once the kick phase has run.
            if (held > GNAW_HOLD + 14) endMove();
            return;
        }
        // Also let go if the victim changed dimension.
        if (v == null || !v.isAlive() || v.level() != level() || held >= GNAW_HOLD) {
            // Let go: kicked backward and up, away from the victim, with gravity restored.
            Vec3 back = v != null
                    ? position().subtract(v.position()).multiply(1, 0, 1).normalize()
                    : getLookAngle().scale(-1);
            gnawed = null;
            setNoGravity(false);
            noPhysics = false;
            kicked = true;
            setDeltaMovement(back.x * 0.45, 0.35, back.z * 0.45);
            needsSync = true;
            // An early release skips the rest of the hold so the kick phase still runs its full length.
            if (held < GNAW_HOLD) {
                // Shifting latchedAt back makes held equal GNAW_HOLD right now. The kick phase
                // then runs the same 15 ticks (held 22 to 37) no matter when the victim was lost.
                latchedAt = t - GNAW_HOLD;
                setMoveParam(LATCH_BASE + latchedAt);
            }
            return;
        }
        // Stick to the victim while they move.
        Vec3 at = clingTo(v);
        // The position is rewritten every tick and velocity zeroed, so any motion picked up
        // meanwhile is discarded.
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        faceTarget(v);
        // Bites land at held 6, 12 and 18 within the 22-tick hold. The latch tick itself (held 0)
        // is skipped.
        if (held > 0 && held % GNAW_BITE_EVERY == 0) {
            // Clear invulnerability so each bite lands.
            v.setInvulnerableTime(0);
            if (moveHit(level, v, 2.0f, 0.0, 0.0)) {
                // Only the first bite applies the wound, so later bites don't stack it.
                if (held == GNAW_BITE_EVERY) BleedingEffect.wound(v, this, 80);
                level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                        at.x, at.y + 0.5, at.z, 8, 0.15, 0.15, 0.15, 0.15);
            }
        }
    }

    /** Release any hold in progress so the no-physics and no-gravity flags can't strand him mid-air. */
    private void letGo() {
        // Flags are touched only when a hold left state behind, so calling this every idle tick
        // leaves no-gravity alone otherwise.
        if (gnawed != null || latchedAt != 0 || kicked) {
            gnawed = null;
            latchedAt = 0;
            kicked = false;
            setNoGravity(false);
            noPhysics = false;
        }
    }

    /** A lamb stuck to a victim must never be bumped off them. */
    @Override
    public boolean isPushable() {
        return gnawed == null && super.isPushable();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Revealed", isRevealed());
    }

    /** No-gravity is only set while latched, which isn't saved; clear it on load. */
    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        setNoGravity(false);
        entityData.set(REVEALED, input.getBooleanOr("Revealed", false));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(REVEALED, false);
    }

    public boolean isRevealed() {
        return entityData.get(REVEALED);
    }

    /** Pose/model follows the reveal state — calm lamb vs snarling werewolf. */
    @Override
    public boolean animAlt() { return isRevealed(); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeGoal(this, 1.4, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliates against whatever hurt him; hunts players only once revealed,
        // and goes after animals regardless.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate keeps players off his target list until he is revealed.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (t, l) -> isRevealed()));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, Animal.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        ServerLevel server = level() instanceof ServerLevel sl && isAlive() ? sl : null;
        if (server != null) tickMoves(server);
        else if (!level().isClientSide()) letGo();
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        // Following only happens while he is still calm and has no target, within 16 blocks. He
        // stops once within 3.5 blocks.
        if (isRevealed() || getTarget() != null) return;
        // Calm — watch the nearest player and keep close.
        Player near = level.getNearestPlayer(this, 16.0);
        if (near != null) {
            getLookControl().setLookAt(near, 30f, 30f);
            if (distanceTo(near) > 3.5f) {
                getNavigation().moveTo(near, 1.0);
            } else {
                getNavigation().stop();
            }
        }
    }

    /** Being hit by a player is what breaks the sheep's cover and shows the wolf inside. */
    @Override
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // The reveal happens once, before damage is applied, so this same hit is already handled
        // as a revealed lamb.
        if (!isRevealed() && source.getEntity() instanceof Player) {
            reveal(level);
        }
        return super.hurtServer(level, source, amount);
    }

    private void reveal(ServerLevel level) {
        entityData.set(REVEALED, true);
        // Revealed, speed rises from 0.30 to 0.42 and attack damage doubles from 4 to 8.
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.42);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(8.0);
        level.playSound(null, getX(), getY(), getZ(),
                ModRegistry.LAMB_REVEAL.get(), SoundSource.HOSTILE, 2.0f, 1.0f);
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.6, getZ(),
                20, 0.3, 0.4, 0.3, 0.05);
    }

    /** Extra ticks added to the death sequence. */
    @Override protected int extraDeathDuration() { return 35; }

    @Override protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 45)
            level.sendParticles(ParticleTypes.SOUL, getX(), getY() + 0.4, getZ(), 8, 0.2, 0.2, 0.2, 0.02);
    }

    @Override public int getAmbientSoundInterval() { return 160; }

    @Override
    protected SoundEvent getAmbientSound() {
        return isRevealed() ? ModRegistry.LAMB_ANGRY.get() : ModRegistry.LAMB_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) {
        return ModRegistry.LAMB_HURT.get();
    }

    @Override protected Item headItem() { return ModRegistry.LITTLE_LAMB_HEAD.get(); }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.LAMB_DEATH.get();
    }

    @Override protected SoundEvent getAttackSound() { return ModRegistry.LAMB_ATTACK.get(); }
}
