package net.zensalio.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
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

/**
 * The Hive — swollen meat with a hump of nesting cavities on its back. It does
 * not grab or scream; instead, when it sees its target within range, it heaves
 * and releases a clutch of Fleshfly swarms from the hump. A hard enough blow can
 * also crack the hump and loose a smaller clutch mid-fight.
 *
 * On death the hump convulses and then bursts. Unless it was killed by fire,
 * the burst infects and shoves whatever stands close and releases a last swarm;
 * a burnt hive bursts into smoke and ash instead.
 */
public class Hive extends InfectedHuman {

    public static final int RELEASE = 0x39;      // heave up cavity flies
    public static final int RELEASE_TICKS = 24;
    /**
     * Flies are loosed 12 ticks into the 24-tick heave.
     */
    public static final int RELEASE_AT = 0x0c;

    public static final int FLY_CAP = 0x0c;      // too many free flies nearby and it stops releasing

    // death: the hump convulses, then bursts at BURST_AT ticks
    public static final int BURST_AT = 22;

    private int releaseCd = 20;
    private boolean pours = true;   // false when killed by fire: the burst gives smoke and ash instead of flies

    public Hive(EntityType<? extends Hive> type, Level level) { super(type, level); this.xpReward = 16; }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4D)
                .add(Attributes.FOLLOW_RANGE, 36.0D);
    }

    @Override public int infectionPerHit() { return 15; }

    @Override protected boolean doGrab() { return false; }
    @Override protected boolean screamsOnSight() { return false; }

    @Override
    public void tick() {
        super.tick();
        // Effects and spawning run only on the server.
        if (!(level() instanceof ServerLevel sl)) return;
        // the murky rot-light seeping out of the hump
        if (isAlive() && tickCount % 9 == 0) {
            sl.sendParticles(new DustParticleOptions(0x3A1A14, 0.6F), getX(), getY() + getBbHeight() * 0.85,
                    getZ(), 2, 0.35, 0.25, 0.35, 0.0);
        }
    }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        // The cooldown counts down only when this is called, so it pauses whenever the armed
        // choice isn't polled.
        releaseCd--;
        if (releaseCd > 0 || distanceTo(target) >= 16.0 || !hasLineOfSight(target)
                || flies(level) >= FLY_CAP) return false;
        // Next release no sooner than 200 to 259 polls.
        releaseCd = 200 + random.nextInt(60);
        getNavigation().stop();
        faceTarget(target);
        startMove(RELEASE, RELEASE_TICKS);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.HIVE_RELEASE.get(),
                SoundSource.HOSTILE, 2.0F, 1.0F);
        return true;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        // Runs for every own move, before the RELEASE check.
        getNavigation().stop();           // the release is a stance, not a walk
        if (move != RELEASE) return;
        int t = moveTicks();
        LivingEntity target = getTarget();
        if (target != null) faceTarget(target);
        if (t == RELEASE_AT) {
            // The clutch is 3 or 4, trimmed so nearby free flies don't pass FLY_CAP. If flies
            // arrived since the release began, n can be zero or negative and the loop spawns
            // nothing.
            int n = Math.min(3 + random.nextInt(2), FLY_CAP - flies(level));
            loose(level, n, target);
        }
    }

    private int flies(ServerLevel level) {
        // Only living, unbound flies within 24 blocks count toward the cap.
        return level.getEntitiesOfClass(FleshFly.class, getBoundingBox().inflate(24.0),
                f -> f.isAlive() && !f.isBound()).size();
    }

    /** Birth free Fleshfly swarms out of the back cavities — optionally loosed on a target. */
    private void loose(ServerLevel level, int n, LivingEntity target) {
        // The hump sits 0.3 blocks behind the body's facing, near the top of the box.
        Vec3 hump = position().add(Vec3.directionFromRotation(0, yBodyRot).scale(-0.3))
                .add(0, getBbHeight() * 0.85, 0);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), hump.x, hump.y, hump.z, 10, 0.3, 0.2, 0.3, 0.04);
        for (int i = 0; i < n; i++) {
            FleshFly f = ModRegistry.FLESH_FLY.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            // If creation fails, the rest of the clutch is dropped too.
            if (f == null) return;
            // Each fly starts on a 0.3-block ring at a random angle, faces outward, and is flung
            // out at 0.25 sideways and 0.3 to 0.45 up.
            double a = random.nextDouble() * Math.PI * 2;
            f.snapTo(hump.x + Math.cos(a) * 0.3, hump.y + 0.1, hump.z + Math.sin(a) * 0.3,
                    (float) Math.toDegrees(a), 0);
            f.setDeltaMovement(Math.cos(a) * 0.25, 0.3 + random.nextDouble() * 0.15, Math.sin(a) * 0.25);
            level.addFreshEntity(f);
            if (target != null && target.isAlive()) f.setTarget(target);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // a hard blow can crack the hump and vomit flies even mid-fight
        if (hurt && isAlive() && amount >= 6.0F && random.nextInt(3) == 0
                && flies(level) < FLY_CAP) {
            // Falls back to the current target when the source isn't a living entity; that target
            // may be null, which loose accepts.
            LivingEntity by = source.getEntity() instanceof LivingEntity le ? le : getTarget();
            loose(level, 1 + random.nextInt(2), by);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // killed by fire: the hump still bursts, but without flies or infection
        if (source.is(DamageTypeTags.IS_FIRE)) pours = false;
        super.die(source);
    }

    /** the longest death: convulse, burst, then seep */
    @Override protected int extraDeathDuration() { return 52; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        super.deathEffects(level, tick);
        // After the burst the hump sits lower, at 0.4 of the height instead of 0.7.
        Vec3 hump = position().add(Vec3.directionFromRotation(0, yBodyRot).scale(-0.3))
                .add(0, getBbHeight() * (tick < BURST_AT ? 0.7 : 0.4), 0);

        // CONVULSE: the hump heaves and weeps before it cracks
        if (tick == 1) level.playSound(null, hump.x, hump.y, hump.z, ModRegistry.HIVE_CONVULSE.get(),
                SoundSource.HOSTILE, 2.0F, 0.9F + random.nextFloat() * 0.1F);
        if (tick < BURST_AT && tick % 3 == 0) {
            // The count grows with the tick: 2 at tick 3, 5 at tick 21. Carrion flies below go
            // from 2 to 6.
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), hump.x, hump.y, hump.z,
                    2 + tick / 6, 0.3, 0.2, 0.3, 0.04);   // the hump weeping more as it nears the crack
            if (pours) level.sendParticles(ModRegistry.CARRION_FLY.get(), hump.x, hump.y + 0.2, hump.z,
                    2 + tick / 5, 0.35, 0.25, 0.35, 0.0);
        }

        // THE CRACK: the hump splits and bursts
        if (tick == BURST_AT) burst(level, hump);

        // WHIMPER: the drained hull sweats its last
        if (tick > BURST_AT && tick < 52 && tick % 4 == 0) {
            // Every 4 ticks from 24 to 48, ending before the 52-tick extra death duration.
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), hump.x, hump.y, hump.z, 2, 0.25, 0.1, 0.25, 0.02);
        }
    }

    private void burst(ServerLevel level, Vec3 at) {    // the hive's whole body is flesh: a wet eruption
        level.playSound(null, at.x, at.y, at.z, ModRegistry.HIVE_BURST.get(), SoundSource.HOSTILE,
                3.0F, 0.85F + random.nextFloat() * 0.15F);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), at.x, at.y, at.z, 40, 0.5, 0.4, 0.5, 0.12);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), at.x, at.y, at.z, 50, 0.3, 0.3, 0.3, 0.35);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                ModRegistry.FLESH_MASS.get().defaultBlockState()), at.x, at.y, at.z, 36, 0.4, 0.3, 0.4, 0.25);
        level.sendParticles(ModRegistry.BONE_SHARD.get(), at.x, at.y, at.z, 14, 0.3, 0.3, 0.3, 0.3);

        if (!pours) {
            // BURNT: smoke and ash instead of flies, no infection and no swarm
            level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 30, 0.4, 0.4, 0.4, 0.04);
            level.sendParticles(ParticleTypes.WHITE_ASH, at.x, at.y, at.z, 40, 0.6, 0.5, 0.6, 0.02);
            return;
        }
        // ROT-BURST: fleshflies thick on the air (visual only), every non-infected living thing
        // close by gets infected and shoved away, and a swarm is flung out to hound whoever still stands
        level.sendParticles(ModRegistry.CARRION_FLY.get(), at.x, at.y, at.z, 60, 0.7, 0.5, 0.7, 0.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0),
                e -> e != this && e.isAlive() && !(e instanceof Infected))) {
            FleshInfection.add(e, 12);
            // Y is zeroed so the shove is purely outward; the lift comes from the fixed 0.25
            // below. An entity straight above the hump has no horizontal offset and gets only the
            // lift.
            Vec3 push = e.position().subtract(at).multiply(1.0, 0.0, 1.0).normalize().scale(0.45);
            e.push(push.x, 0.25, push.z);
            // Marks the entity so the velocity from the shove reaches clients.
            e.needsSync = true;
        }
        LivingEntity t = getLastHurtByMob() != null ? getLastHurtByMob() : getTarget();
        if (t == null || !t.isAlive()) t = level.getNearestPlayer(this, 24);
        // The burst tops nearby free flies up toward 16, not FLY_CAP, and adds at most 8: with 10
        // nearby it looses 6, with 3 nearby 8, and at 16 or more none.
        loose(level, Math.max(0, Math.min(8, 16 - flies(level))), t);
    }

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.HIVE_AMBIENT.get(); }
    @Override public int getAmbientSoundInterval() {
        return 80;
    }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.HIVE_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.HIVE_DEATH.get(); }
}
