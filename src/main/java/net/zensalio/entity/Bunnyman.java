package net.zensalio.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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

/**
 * THE BUNNYMAN
 *
 * A rabbit-headed brute with four acts: a leap that strikes on landing, a wave
 * while it stalks, a thrown hatchet (a {@link HurledBlade}) at range, and a
 * three-slash frenzy up close once it is hurt.
 */
public class Bunnyman extends Act2Creature {

    // ---- The creature's four acts, one per animation --------------------------------

    public static final int LEAP     = 1;
    public static final int WAVE     = 2;
    public static final int HATCHET  = 3;
    public static final int FRENZY   = 4;

    /** A full toss, and the tick the blade leaves its paw. */
    public static final int HATCHET_TICKS   = 26;
    public static final int HATCHET_RELEASE = 11;
    /** The flurry: three slashes, each with a small forward hop. */
    public static final int FRENZY_TICKS    = 42;
    public static final int[] FRENZY_HITS   = {10, 20, 30};
    /** Leap timing: crouch ticks before launch, and the full act length. */
    public static final int LEAP_CROUCH = 9;
    public static final int LEAP_TICKS  = 36;
    public static final int WAVE_TICKS  = 46;

    /**
     * Cooldowns are in ticks and count down every server tick, even during an act. The leap and
     * frenzy are locked for the first 60 ticks after spawning, and the hatchet for 100.
     */
    private int leapCooldown = 60;
    private int waveCooldown;
    private int hatchetCooldown = 100;
    private int frenzyCooldown = 60;
    /**
     * Reset together each time a leap starts, so the launch and the landing strike each fire once
     * per leap.
     */
    private boolean launched, landed;

    public Bunnyman(EntityType<? extends Bunnyman> type, Level level) {
        super(type, level);
        getNavigation().setCanOpenDoors(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                // Leaps land from height without fall damage.
                .add(Attributes.SAFE_FALL_DISTANCE, 6.0);
    }

    @Override
    protected Item headItem() { return ModRegistry.BUNNYMAN_HEAD.get(); }

    @Override
    protected String firstKillLine() {
        return "the rabbit. he wore that suit so long he forgot there was a man in it. there isn't, now.";
    }

    @Override
    protected int patience() { return 440; }    // ~22s

    /** True while any of the four acts is playing. */
    @Override
    protected boolean busy() {
        int a = currentAct();
        return a == LEAP || a == WAVE || a == HATCHET || a == FRENZY;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // He chews through doors on the way to you.
        goalSelector.addGoal(1, new ChopDoorGoal(this, 70));
        goalSelector.addGoal(2, new HuntGoal(this, 1.4));
        goalSelector.addGoal(3, new StalkGoal(this, 9.0, 17.0, 0.85));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean bleedsWounds() { return true; }

    // Server side: runs the current act, or picks the next one from the distance to the
    // target, gated by cooldowns.
    @Override
    public void tick() {
        super.tick();
        // Act logic runs on the server only, and stops once he is dead.
        if (!(level() instanceof ServerLevel sl) || !isAlive()) return;

        if (leapCooldown > 0) leapCooldown--;
        if (waveCooldown > 0) waveCooldown--;
        if (hatchetCooldown > 0) hatchetCooldown--;
        if (frenzyCooldown > 0) frenzyCooldown--;

        LivingEntity t = getTarget();
        int act = currentAct();

        // A running act is played out before the target is checked, so it finishes even if the
        // target is lost or dies.
        if (act == LEAP) {
            tickLeap(sl, t);
            return;
        }
        if (act == HATCHET) {
            tickHatchet(sl, t);
            return;
        }
        if (act == FRENZY) {
            tickFrenzy(sl, t);
            return;
        }
        if (act == WAVE) {
            // Rooted for the whole wave.
            getNavigation().stop();
            if (t != null) faceTarget(t);
            return;
        }
        // Choosing a new act needs a living target.
        if (t == null || !t.isAlive()) return;

        double d = distanceTo(t);

        // Frenzy: hunting, below 60% health, grounded and right on top of the target.
        boolean boxedIn = isHunting()
                && getHealth() < getMaxHealth() * 0.6f && frenzyCooldown <= 0
                && d < 3.0 && onGround();
        if (boxedIn) {
            act(FRENZY, FRENZY_TICKS);
            // The next frenzy comes 160 to 239 ticks later.
            frenzyCooldown = 160 + random.nextInt(80);
            getNavigation().stop();
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.BUNNYMAN_LEAP.get(),
                    SoundSource.HOSTILE, 1.6f, 0.75f);
            return;
        }
        // He throws only while hunting, between 9 and 18 blocks, with line of sight.
        if (isHunting() && hatchetCooldown <= 0 && d > 9.0 && d < 18.0 && hasLineOfSight(t)) {
            act(HATCHET, HATCHET_TICKS);
            // 140 to 229 ticks.
            hatchetCooldown = 140 + random.nextInt(90);
            getNavigation().stop();
            return;
        }
        // The leap is for while he is hunting, between 3.5 and 10 blocks, from the ground.
        if (isHunting() && leapCooldown <= 0 && onGround()
                && d > 3.5 && d < 10.0 && hasLineOfSight(t)) {
            act(LEAP, LEAP_TICKS);
            launched = false; landed = false;
            // 90 to 159 ticks.
            leapCooldown = 90 + random.nextInt(70);
            getNavigation().stop();
            return;
        }
        // While stalking, a player watching him from beyond 7 blocks gets a wave.
        if (!isHunting() && waveCooldown <= 0 && d > 7.0
                && t instanceof Player p && isBeingWatchedBy(p, this)) {
            act(WAVE, WAVE_TICKS);
            // 500 to 699 ticks, so a wave comes at most about once every 25 seconds.
            waveCooldown = 500 + random.nextInt(200);
            getNavigation().stop();
            return;
        }
    }

    /** HATCHET: plant, wind, release — the blade flies as a projectile. */
    private void tickHatchet(ServerLevel sl, LivingEntity t) {
        int ti = actTicks();
        // The toss holds him still (lateral only).
        getNavigation().stop();
        // Only horizontal motion is damped each tick, so gravity and falls still act during the
        // toss.
        setDeltaMovement(getDeltaMovement().multiply(0.3, 1.0, 0.3));
        if (t != null) faceTarget(t);

        // Fires on this one tick only. If the target is null or dead at tick 11, no blade is
        // thrown for this act.
        if (ti == HATCHET_RELEASE && t != null && t.isAlive()) {
            // Aim at the target's chest, leading by six ticks of its motion.
            float y = yBodyRot * ((float) Math.PI / 180f);
            Vec3 hand = position().add(Math.cos(y) * 0.5, getBbHeight() * 0.82, Math.sin(y) * 0.5);
            // Lead example: a target moving 0.2 blocks per tick is aimed 1.2 blocks ahead of where
            // it stands.
            Vec3 aim = t.position().add(0.0, t.getBbHeight() * 0.6, 0.0)
                    .add(t.getDeltaMovement().scale(6.0));
            HurledBlade.hurl(sl, this, hand, aim,
                    (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.7f);
            sl.playSound(null, getX(), getY() + 1.6, getZ(),
                    ModRegistry.WEAPON_FIRE_AXE_SWING.get(), SoundSource.HOSTILE, 1.3f, 1.2f);
        }
    }

    /** FRENZY: rooted, three slashes, each preceded by a small forward hop. */
    private void tickFrenzy(ServerLevel sl, LivingEntity t) {
        int ti = actTicks();
        getNavigation().stop();
        if (t != null) faceTarget(t);

        // Hops land on ticks 7, 17 and 27 and slashes on 10, 20 and 30. The last 12 of the 42
        // ticks are recovery.
        for (int hit : FRENZY_HITS) {
            if (ti == hit - 3) {
                // The hop: a little forward weight onto whatever is in front of him now.
                Vec3 lean = getLookAngle().multiply(1.0, 0.0, 1.0).normalize().scale(0.28);
                setDeltaMovement(lean.x, getDeltaMovement().y, lean.z);
                // Marks the changed motion so the hop is sent to clients.
                needsSync = true;
            }
            if (ti == hit) {
                sl.playSound(null, getX(), getY(), getZ(), ModRegistry.BUNNYMAN_ATTACK.get(),
                        SoundSource.HOSTILE, 1.2f, 0.9f + random.nextFloat() * 0.2f);
                // The 3.3 reach is a little past the 3.0 trigger range, so a target stepping back
                // slightly is still hit. At base attack, each slash deals 6.75, or 20.25 for all
                // three.
                if (t != null && t.isAlive() && distanceTo(t) < 3.3) {
                    strike(sl, t, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.75f, 0.35);
                    sl.sendParticles(ModRegistry.BLOOD_DROP.get(),
                            t.getX(), t.getY() + t.getBbHeight() * 0.6,
                            t.getZ(), 8, 0.2, 0.2, 0.2, 0.2);
                }
            }
        }
    }

    /** LEAP arc: crouch, launch, strike on landing. */
    private void tickLeap(ServerLevel sl, LivingEntity t) {
        int ti = actTicks();
        // Ticks 0 to 8 are the crouch: horizontal motion is damped to a fifth and he keeps turning
        // to the target.
        if (ti < LEAP_CROUCH) {
            getNavigation().stop();
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
            if (t != null) faceTarget(t);
            return;
        }

        // The launch happens once, on the first tick after the crouch (tick 9). That tick then
        // returns, so it can never count as a landing.
        if (!launched) {
            launched = true;
            // With no target, he aims 6 blocks along his look direction, or less when looking up
            // or down, since the pitch shortens the flat part.
            Vec3 toT = t != null ? t.position().subtract(position()) : getLookAngle().scale(6.0);
            Vec3 flat = new Vec3(toT.x, 0, toT.z);
            double hd = flat.length();
            // Avoids dividing by zero when the target is straight above or below. In that case the
            // leap goes straight up.
            Vec3 dir = hd < 1.0E-4 ? Vec3.ZERO : flat.scale(1.0 / hd);
            // Scaled modestly: a rabbit arc should read clean, not ballistic.
            double spd = Math.min(1.25, 0.15 * hd + 0.2);
            // Lift is 0.52 plus 0.08 per block the target stands above him. A lower target does
            // not reduce it. For example, a target 2 blocks up gives 0.68.
            setDeltaMovement(dir.x * spd, 0.52 + Math.max(0, toT.y) * 0.08, dir.z * spd);
            needsSync = true;
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.BUNNYMAN_LEAP.get(),
                    SoundSource.HOSTILE, 1.5f, 0.9f + random.nextFloat() * 0.2f);
            return;
        }

        // Ground contact is ignored until tick 13, so the launch ticks are not mistaken for a
        // landing. Water counts as landing. If he never touches down before the act ends, there is
        // no landing strike.
        if (!landed && ti > LEAP_CROUCH + 3 && (onGround() || isInWater())) {
            landed = true;
            setDeltaMovement(getDeltaMovement().multiply(0.1, 1.0, 0.1));
            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            sl.getBlockState(blockPosition().below())),
                    getX(), getY() + 0.1, getZ(), 24, 0.5, 0.1, 0.5, 0.15);
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.BUNNYMAN_ATTACK.get(),
                    SoundSource.HOSTILE, 1.4f, 0.85f);
            if (t != null && t.isAlive() && distanceTo(t) < 2.8) {
                // At base attack this deals 12.6, the hardest hit he has.
                strike(sl, t, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.4f, 0.6);
            } else {
                playStrike();
            }
        }
    }

    @Override
    protected int extraDeathDuration() { return 52; }

    @Override
    protected void deathEffects(ServerLevel sl, int t) {
        // Timed to the 52 extra death ticks: a step on tick 14, and a louder step with a puff on
        // tick 50.
        if (t == 14) sl.playSound(null, getX(), getY(), getZ(),
                ModRegistry.BUNNYMAN_STEP.get(), SoundSource.HOSTILE, 1.2f, 0.6f);
        if (t == 50) {
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.BUNNYMAN_STEP.get(),
                    SoundSource.HOSTILE, 1.4f, 0.5f);
            sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.2, getZ(),
                    8, 0.6, 0.1, 0.6, 0.01);
        }
        // Motes come every 6 ticks from tick 24.
        if (t > 20 && t % 6 == 0) {
            // Dark red motes rising from the body.
            sl.sendParticles(new DustParticleOptions(0x6A0C0E, 1.0f),
                    getX(), getY() + 0.9, getZ(), 3, 0.3, 0.3, 0.3, 0);
        }
    }

    // ---- Sound identity --------------------------------------------------------------

    @Override public int getAmbientSoundInterval() { return 150; }
    @Override protected SoundEvent getAmbientSound() { return ModRegistry.BUNNYMAN_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource src) { return ModRegistry.BUNNYMAN_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.BUNNYMAN_DEATH.get(); }
    @Override protected SoundEvent getAttackSound() { return ModRegistry.BUNNYMAN_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 18; }
    @Override protected SoundEvent getStepSound() { return ModRegistry.BUNNYMAN_STEP.get(); }
    @Override protected float getStepEvery() { return 1.5f; }
}
