/*
 * A slow infected bruiser with one scripted bite and a custom death. chooseArmed starts the clamp
 * when the target is close and visible and the cooldown has run out; tickOwnMove then lunges on
 * tick 9 and bites on tick 13. When it dies, die records whether the killing damage was fire in
 * splits, and deathEffects reads that flag. Without fire, deathEffects plays a tearing sequence
 * that ends at SPLIT_AT, where split places three crawlers around the body and passes them its
 * target.
 */
package net.zensalio.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/** Slow bruiser, occasional clamping bite, and it tears apart into three crawlers when killed. */
public class Splitter extends InfectedHuman {

    /**
     * CLAMP is the move id and CLAMP_HIT the tick of the bite; TEAR_AT and SPLIT_AT are tick
     * numbers of the death sequence given to deathEffects.
     */
    public static final int CLAMP = 58;
    public static final int CLAMP_TICKS = 26;
    public static final int CLAMP_HIT = 13;
    public static final int TEAR_AT = 6;
    public static final int SPLIT_AT = 18;

    /**
     * Counts down once per chooseArmed call, so the first bite waits 30 calls.
     */
    private int clampCd = 30;

    /** False when fire killed it: it dies normally instead of tearing apart. */
    private boolean splits = true;

    public Splitter(EntityType<? extends Splitter> type, Level level) {
        super(type, level);
        this.xpReward = 16;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 46.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override public int infectionPerHit() { return 20; }
    @Override protected boolean doGrab() { return false; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        clampCd--;
        // The bite needs the target within 2.6 blocks and in sight; the next one waits 70 to 109
        // calls.
        if (clampCd <= 0 && distanceTo(target) < 2.6 && hasLineOfSight(target)) {
            clampCd = 70 + random.nextInt(40);
            getNavigation().stop();
            faceTarget(target);
            startMove(CLAMP, CLAMP_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPLITTER_TEAR.get(),
                    SoundSource.HOSTILE, 1.4F, 1.3F);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        // Navigation stops on every tick of any move, not only the clamp.
        getNavigation().stop();
        if (move != CLAMP) return;
        int t = moveTicks();
        LivingEntity target = getTarget();
        // The body tracks the target only until the bite, so a dodge after that is not followed.
        if (t < CLAMP_HIT && target != null) faceTarget(target);
        // CLAMP_TICKS - 17 = 9, four ticks before CLAMP_HIT; the lunge replaces horizontal speed
        // and keeps vertical speed.
        if (t == CLAMP_TICKS - 17) {                     // lunges on the bite, not the wind-up
            Vec3 dir = Vec3.directionFromRotation(0, yBodyRot);
            setDeltaMovement(dir.x * 0.35, getDeltaMovement().y, dir.z * 0.35);  // drive the maw forward
        }
        if (t == CLAMP_HIT) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.INFECTED_BITE.get(),
                    SoundSource.HOSTILE, 1.6F, 0.6F);   // a heavy, wet bite
            // The bite area is centred one block ahead along the body's facing.
            Vec3 front = position().add(Vec3.directionFromRotation(0, yBodyRot).scale(1.0));
            for (LivingEntity e : sweepRing(level, front, 1.6, 2.0)) {
                // Infection, two seconds of Slowness II (amplifier 1) and blood go only to
                // entities whose hit moveHit reports as landed.
                if (moveHit(level, e, 7.0F, 0.1, 0.0)) {
                    FleshInfection.add(e, 12);
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1, false, true, true));
                    level.sendParticles(ModRegistry.BLOOD_MIST.get(), e.getX(),
                            e.getY() + e.getBbHeight() * 0.6, e.getZ(), 14, 0.25, 0.3, 0.25, 0.05);
                }
            }
        }
    }

    // ---- the tearing -------------------------------------------------------

    /** Fire deaths don't split. */
    @Override
    public void die(DamageSource source) {
        // The flag must be set before super.die, because the death sequence reads it.
        if (source.is(DamageTypeTags.IS_FIRE)) splits = false;
        super.die(source);
    }

    /** A split runs a little longer than a normal death. */
    @Override protected int extraDeathDuration() { return 10; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // A fire death hands the whole sequence to the superclass, so no crawlers spawn.
        if (!splits) { super.deathEffects(level, tick); return; }   // normal death instead
        if (tick == TEAR_AT) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPLITTER_TEAR.get(),
                    SoundSource.HOSTILE, 2.2F, 0.85F);
        }

        // Blood drips on ticks 9, 12 and 15, between the tear sound and the split.
        if (tick > TEAR_AT && tick < SPLIT_AT && tick % 3 == 0) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 1.1, getZ(), 6,
                    0.05, 0.5, 0.05, 0.05);
        }
        // Tick 18 is the only split tick, so crawlers spawn once.
        if (tick == SPLIT_AT) split(level);
    }

    /** Three crawlers step out of the pieces it leaves behind. */
    private void split(ServerLevel level) {
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 1.0, getZ(), 40, 0.4,
                0.6, 0.4, 0.08);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 0.8, getZ(), 40, 0.4,
                0.4, 0.4, 0.2);
        level.sendParticles(ModRegistry.BONE_SHARD.get(), getX(), getY() + 1.0, getZ(), 12, 0.3,
                0.4, 0.3, 0.15);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_TEAR.get(),
                SoundSource.HOSTILE, 1.6F, 1.1F);                // the body tearing apart

        Vec3 side = Vec3.directionFromRotation(0, yBodyRot + 90.0F);
        Vec3 fwd = Vec3.directionFromRotation(0, yBodyRot);
        LivingEntity target = getTarget();

        // Index v picks the offset, the yaw (-35, 0 or +35 degrees off the body) and the crawler
        // variant; the three spots are ahead-left, behind and to one side.
        Vec3[] off = {fwd.scale(0.5).add(side.scale(-0.4)), fwd.scale(-0.4), side.scale(0.6)};
        for (int v = 0; v < 3; v++) {
            Crawler c = ModRegistry.CRAWLER.get().create(level, EntitySpawnReason.CONVERSION);
            // A failed create is skipped, so fewer than three crawlers can appear.
            if (c == null) continue;

            Vec3 at = position().add(off[v]);
            float yaw = yBodyRot + (v - 1) * 35.0F;
            c.snapTo(at.x, at.y, at.z, yaw, 0.0F);
            // If the offset spot collides, the crawler falls back to the splitter's own position
            // without a second check.
            if (!level.noCollision(c, c.getBoundingBox())) {     // no safe spot: tear out of the core
                c.snapTo(getX(), getY(), getZ(), yaw, 0.0F);
            }
            c.yBodyRot = yaw;
            c.yHeadRot = yaw;
            c.setVariant(v);
            if (isPersistenceRequired()) c.setPersistenceRequired();  // a persistent splitter leaves persistent crawlers
            // Each crawler is pushed 0.22 outward along its offset and 0.18 upward; a near-zero
            // offset would get no sideways push.
            Vec3 fling = off[v].lengthSqr() < 1.0E-4 ? Vec3.ZERO : off[v].normalize().scale(0.22);
            c.setDeltaMovement(fling.x, 0.18, fling.z);          // pop out of the gibs
            level.addFreshEntity(c);
            c.emerge();
            // Crawlers take over the target only if it is still alive.
            if (target != null && target.isAlive()) c.setTarget(target);
        }
    }

    // ---- sound -------------------------------------------------------------

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.INFECTED_AMBIENT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.INFECTED_DEATH.get(); }
}
