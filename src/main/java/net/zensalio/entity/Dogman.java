/*
 * A hostile mob that fights with five timed acts (howl, pounce, maul, drag and rake), one running
 * at a time and picked in tick() while it is idle. Each act has its own cooldown counter, and the
 * idle branch checks them in a fixed order, so at most one act starts per tick. The server decides
 * whether it is on all fours and syncs that as FOURS. Clients ease that flag into clientFours, and
 * animBlend reads it. The drag keeps its victim in dragged, and the pounce keeps its progress in
 * launched and landed; both are reset when their act starts.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

public class Dogman extends Act2Creature {

    /**
     * Act ids passed to act() and matched against currentAct(); 0 means no act, as busy() and the
     * default branch show.
     */
    public static final int HOWL = 1, POUNCE = 2, MAUL = 3, DRAG = 4, RAKE = 5;
    /**
     * Lengths and key ticks of each act, measured against actTicks(). The drag's bite (6) and
     * fling (34) both fall before its end (44). The last entry of MAUL_HITS is the heavy blow.
     */
    public static final int HOWL_TICKS = 50, POUNCE_TICKS = 22, POUNCE_CROUCH = 6, MAUL_TICKS = 26, MAUL_HITS[] = {7, 13, 19},
            DRAG_TICKS = 44, DRAG_BITE = 6, DRAG_FLING = 34, RAKE_TICKS = 14, RAKE_HIT = 6;

    // whether it runs on all fours, synced so every client agrees
    private static final EntityDataAccessor<Boolean> FOURS = SynchedEntityData.defineId(Dogman.class, EntityDataSerializers.BOOLEAN);

    /**
     * Each counter drops by one on every live server tick and may go negative; a move is eligible
     * once its counter is at or below 0. The starting values hold off the first pounce for 60
     * ticks, the drag for 100 and the rake for 40, while maul and howl are ready at once.
     */
    private int pounceCooldown = 60, maulCooldown, howlCooldown, dragCooldown = 100, rakeCooldown = 40;
    /**
     * The victim held from a successful bite until the fling; null at any other time.
     */
    private LivingEntity dragged;
    /**
     * Reset when a pounce starts: launched makes the jump impulse fire once, and landed allows
     * either one mid-air hit or one landing dust burst, not both.
     */
    private boolean launched, landed;
    // client-only smoothing so the stand-up/drop-down is a transition, not a switch
    private float clientFours, clientFoursPrev;

    public Dogman(EntityType<? extends Dogman> type, Level level) {
        super(type, level);
        xpReward = 50;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The speed set here is replaced every ten ticks in tick() by 0.4 or 0.28, depending on
        // posture.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 70.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.FOLLOW_RANGE, 56.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.STEP_HEIGHT, 1.1)
                .add(Attributes.SAFE_FALL_DISTANCE, 6.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // False at spawn, so it starts upright.
        builder.define(FOURS, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new HuntGoal(this, 1.4));
        goalSelector.addGoal(3, new StalkGoal(this, 12.0, 22.0, 1.1));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Retaliation at target priority 1 is checked ahead of picking the nearest player.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean bleedsWounds() {
        return true;
    }

    @Override
    protected Item headItem() {
        return ModRegistry.DOGMAN_HEAD.get();
    }

    @Override
    protected String firstKillLine() {
        return "the dog that stood up. there's always more than one in those woods. you only ever see one.";
    }

    @Override
    protected int patience() {
        return 320;
    }

    @Override
    protected boolean busy() {
        // Busy whenever any act is running.
        return currentAct() != 0;
    }

    public boolean onFours() {
        return entityData.get(FOURS);
    }

    @Override
    public float animBlend(float partialTick) {
        // Linear blend between the last two eased values; for example, prev 0.22, current 0.39 and
        // partial 0.5 give 0.305.
        return clientFoursPrev + (clientFours - clientFoursPrev) * partialTick;
    }

    @Override
    protected void onStartHunting(LivingEntity target) {
        // Howls only when idle and off cooldown, so a new hunt within 800 ticks of the last howl
        // stays silent.
        if (howlCooldown <= 0 && currentAct() == 0) {
            act(HOWL, HOWL_TICKS);
            howlCooldown = 800;
            getNavigation().stop();
            playSound(ModRegistry.DOGMAN_HOWL.get(), 4.0f, 0.95f + random.nextFloat() * 0.1f);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            clientFoursPrev = clientFours;
            float want = (onFours() && isAlive()) ? 1.0f : 0.0f;
            // Closes 22% of the remaining gap each tick; going from 0 toward 1 it reads 0.22,
            // 0.39, 0.53 and so on.
            clientFours += (want - clientFours) * 0.22f;        //ease into it and ease out
        }
        // Everything below runs on the server, and only while it is alive.
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;

        pounceCooldown--;
        maulCooldown--;
        howlCooldown--;
        dragCooldown--;
        rakeCooldown--;

        LivingEntity target = getTarget();
        int act = currentAct();

        //down while pouncing, dragging, the start of a rake, or moving while not right next to its target
        boolean fours = act == POUNCE || act == DRAG || (act == RAKE && actTicks() < 4) || (act == 0
                && getDeltaMovement().horizontalDistanceSqr() > 0.004 && (target == null || distanceTo(target) > 3.4));
        // Written only when the posture actually flips.
        if (fours != onFours()) entityData.set(FOURS, fours);

        //faster on all fours
        if (tickCount % 10 == 0) {
            // Applied only on every tenth tick, so a posture change can take up to nine ticks to
            // alter its speed.
            getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(fours ? 0.4 : 0.28);
        }

        switch (act) {
            case HOWL -> {
                getNavigation().stop();
                if (actTicks() == 14) {
                    // On tick 14 of the howl, each living non-spectator player within 32 blocks of
                    // its box gets Slowness amplifier 2 for 60 ticks, with no particles but with
                    // the icon shown.
                    for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(32), p -> p.isAlive() && !p.isSpectator())) {
                        p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 2, false, false, true), this);
                    }
                }
            }
            case POUNCE -> tickPounce(level, target);
            case MAUL -> {
                getNavigation().stop();
                int t = actTicks();
                if (target != null) faceTarget(target);
                // Each hit lands only on its exact tick and only within 3.2 blocks. With 7 attack
                // damage the first two deal 5.6 each and the last deals 8.4, with a larger final
                // strike argument and a 100-tick wound.
                for (int i = 0; i < MAUL_HITS.length; i++) {
                    if (t == MAUL_HITS[i] && target != null && distanceTo(target) < 3.2) {
                        strike(level, target, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (i == MAUL_HITS.length - 1 ? 1.2f : 0.8f), i == MAUL_HITS.length - 1 ? 0.8 : 0.2);
                        if (i == MAUL_HITS.length - 1) BleedingEffect.wound(target, this, 100);
                    }
                }
            }
            case DRAG -> tickDrag(level, target);
            case RAKE -> tickRake(level, target);
            default -> {
                // With no live hunted target, nothing new starts.
                if (target == null || !target.isAlive() || !isHunting()) return;
                double d = distanceTo(target);
                // a one-in-three roll each tick it is eligible
                if (dragCooldown <= 0 && d < 2.6 && onGround() && random.nextInt(3) == 0) {
                    // The order of checks sets the priority: drag, then rake, then maul, then
                    // pounce.
                    act(DRAG, DRAG_TICKS);
                    // The next drag comes 240 to 379 ticks later.
                    dragCooldown = 240 + random.nextInt(140);
                    // Cleared so the bite in tickDrag decides the victim afresh.
                    dragged = null;
                    getNavigation().stop();
                } else if (rakeCooldown <= 0 && onFours() && d > 3.0 && d < 6.5 && onGround() && hasLineOfSight(target)) {
                    act(RAKE, RAKE_TICKS);
                    rakeCooldown = 70 + random.nextInt(50);
                    // Horizontal unit vector to the target; a target due east gives a lunge of
                    // (0.85, 0.12, 0).
                    Vec3 to = target.position().subtract(position()).multiply(1, 0, 1).normalize();
                    setDeltaMovement(to.x * 0.85, 0.12, to.z * 0.85);    //lunges to close the gap first
                    // Flags the changed velocity so clients receive it.
                    needsSync = true;
                    getNavigation().stop();
                } else if (maulCooldown <= 0 && d < 2.8) {
                    act(MAUL, MAUL_TICKS);
                    maulCooldown = 50 + random.nextInt(30);
                    playSound(ModRegistry.DOGMAN_MAUL.get(), 1.6f, 1.0f);
                } else if (pounceCooldown <= 0 && onGround() && d > 4.5 && d < 10.0 && hasLineOfSight(target)) {
                    act(POUNCE, POUNCE_TICKS);
                    // Both pounce flags are cleared so the new jump can launch and land again.
                    pounceCooldown = 80 + random.nextInt(60);
                    launched = false;
                    landed = false;
                }
            }
        }
    }

    // bites at DRAG_BITE, then backs off pulling the victim along until DRAG_FLING,
    // where it throws the victim to one side.
    private void tickDrag(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        // face the target until the bite
        if (t <= DRAG_BITE && target != null) faceTarget(target);
        // On the bite tick, a failed strike, a dead target or one beyond 2.8 blocks ends the act
        // at once through act(0, 0), and no drag follows.
        if (t == DRAG_BITE) {
            playSound(ModRegistry.DOGMAN_ATTACK.get(), 1.5f, 0.85f);
            if (target != null && target.isAlive() && distanceTo(target) < 2.8 && strike(level, target, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8f, 0)) {
                dragged = target;
                BleedingEffect.wound(target, this, 100);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.DOGMAN_DRAG.get(), SoundSource.HOSTILE, 1.6f, 1.0f);
            } else {
                act(0, 0);
                return;
            }
        }
        LivingEntity v = dragged;
        // Nothing happens before the bite, or after the fling has cleared dragged, so ticks 35 to
        // 43 are idle.
        if (v == null || t <= DRAG_BITE) return;
        // A victim that dies or leaves the level ends the act early.
        if (!v.isAlive() || v.level() != level) {
            dragged = null;
            act(0, 0);
            return;
        }
        // Facing along the body yaw, level with the ground.
        Vec3 fwd = Vec3.directionFromRotation(0, yBodyRot);
        if (t < DRAG_FLING) {
            //back away and pull the victim toward its shaking mouth
            setDeltaMovement(fwd.x * -0.17, getDeltaMovement().y, fwd.z * -0.17);
            needsSync = true;
            // Sideways vector, perpendicular to the facing, that sways the mouth point up to 0.35
            // blocks either way.
            Vec3 shake = new Vec3(-fwd.z, 0, fwd.x).scale(Math.sin(t * 1.4) * 0.35);
            Vec3 mouth = position().add(fwd.scale(1.3)).add(shake);
            // The victim's velocity is 55% of the horizontal gap; a 2-block gap gives 1.1 per
            // tick.
            Vec3 to = mouth.subtract(v.position()).multiply(1, 0, 1);
            v.setDeltaMovement(to.x * 0.55, Math.min(v.getDeltaMovement().y, 0.05), to.z * 0.55);    //capped: drag it, don't launch it
            v.syncVelocity = true;
            v.needsSync = true;
            // Hurts on ticks 8, 16, 24 and 32. Clearing invulnerability afterwards keeps the next
            // small hit from being absorbed.
            if (t % 8 == 0) {
                v.hurtServer(level, damageSources().mobAttack(this), 1.5f);
                v.setInvulnerableTime(0);
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), v.getX(), v.getY() + v.getBbHeight() * 0.5, v.getZ(), 6, 0.2, 0.2, 0.2, 0.15);
            }
        } else if (t == DRAG_FLING) {
            // Thrown to a randomly chosen side of its facing.
            Vec3 side = new Vec3(-fwd.z, 0, fwd.x).scale(random.nextBoolean() ? 1 : -1);
            v.hurtServer(level, damageSources().mobAttack(this), 3.0f);
            v.push(side.x * 0.95, 0.35, side.z * 0.95);
            v.syncVelocity = true;
            playSound(ModRegistry.DOGMAN_MAUL.get(), 1.4f, 1.1f);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), v.getX(), v.getY() + v.getBbHeight() * 0.5, v.getZ(), 16, 0.3, 0.3, 0.3, 0.25);
            // With dragged cleared, tickDrag does nothing more for the rest of the act.
            dragged = null;
        }
    }

    private void tickRake(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        // With 7 attack damage the rake hits for 6.65 and wounds for 80 ticks, but only on tick 6
        // and only within 2.6 blocks.
        if (t == RAKE_HIT && target != null && target.isAlive() && distanceTo(target) < 2.6
                && strike(level, target, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.95f, 0.5)) {
            BleedingEffect.wound(target, this, 80);
            level.playSound(null, target.getX(), target.getY(), target.getZ(), ModRegistry.WEAPON_CLAWS_RAKE.get(), SoundSource.HOSTILE, 1.2f, 0.85f);
        }
        // From tick 9 on, horizontal speed shrinks to 80% each tick.
        if (t > RAKE_HIT + 2) setDeltaMovement(getDeltaMovement().multiply(0.8, 1, 0.8));    //bleed off the lunge after the hit
    }

    private void tickPounce(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        // Ticks 0 to 5 are the crouch, with horizontal speed cut to 30% each tick.
        if (t < POUNCE_CROUCH) {
            // crouch
            setDeltaMovement(getDeltaMovement().multiply(0.3, 1.0, 0.3));
            if (target != null) faceTarget(target);
            return;
        }
        if (!launched) {
            launched = true;
            // Without a target it jumps toward a point 6 blocks along its look direction.
            Vec3 to = target == null ? getLookAngle().scale(6)
                    : target.position().subtract(position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            double d = flat.length();
            // A zero horizontal distance gives no direction instead of dividing by zero.
            Vec3 dir = d < 1.0E-4 ? Vec3.ZERO : flat.scale(1 / d);
            // 6 blocks gives 0.16 × 6 + 0.3 = 1.26; the cap of 1.3 is reached at 6.25 blocks.
            double reach = Math.min(1.3, 0.16 * d + 0.3);    //the jump grows with distance, capped
            setDeltaMovement(dir.x * reach, 0.42, dir.z * reach);
            needsSync = true;
            playSound(ModRegistry.DOGMAN_ATTACK.get(), 1.5f, 0.9f);
            return;
        }
        // hits once if it reaches the target mid-air
        if (!landed && target != null && distanceTo(target) < 2.0) {
            // Set before striking, so the single hit attempt is used whether or not the strike
            // succeeds.
            landed = true;
            strike(level, target, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.3f, 0.7);
        }
        // Waits until tick 10, skipping the first ticks after launch, and only raises dust if no
        // mid-air hit was attempted.
        if (onGround() && t > POUNCE_CROUCH + 3 && !landed) {
            landed = true;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    level.getBlockState(blockPosition().below())), getX(), getY() + 0.1, getZ(), 12, 0.5, 0.1, 0.5, 0.12);
        }
    }

    @Override
    protected int extraDeathDuration() {
        // The body stays 44 ticks longer; tick 32 of that plays a low step sound and a puff.
        return 44;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 32) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.DOGMAN_STEP.get(), SoundSource.HOSTILE, 1.6f, 0.5f);
            level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.3, getZ(), 8, 0.8, 0.1, 0.8, 0.01);
        }
    }

    @Override
    public int getAmbientSoundInterval() {
        return 140;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.DOGMAN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.DOGMAN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.DOGMAN_DEATH.get();
    }

    @Override
    protected SoundEvent getAttackSound() {
        return ModRegistry.DOGMAN_ATTACK.get();
    }

    @Override
    protected int getAttackSoundGap() {
        return 14;
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.DOGMAN_STEP.get();
    }

    @Override
    protected float getStepEvery() {
        // Steps come more often on all fours: every 1.1 instead of 1.6.
        return onFours() ? 1.1f : 1.6f;
    }
}
