/*
 * Armoured infected that cancels frontal hits with a shield and fires a short-range shotgun burst.
 * hurtServer uses shieldUp and fromFront to decide whether a hit is absorbed; an axe melee hit
 * instead sets the synched SHIELD_DOWN counter, which tick counts down on the server so clients
 * can read the shield state through animAction. chooseArmed starts move 25 once shotCd runs out
 * with the target in range, and tickOwnMove then fires buckshot on move tick 8 and racks the pump
 * on tick 16.
 */
package net.zensalio.entity;

import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;

/**
 * BREACHER — heavily armoured with a shield. While the shield holds, frontal
 * hits (other than armour-bypassing, fire or explosion damage) are blocked;
 * an axe strike strips the shield for a few seconds. At close range it fires
 * buckshot and racks the pump.
 */
public class InfectedBreacher extends InfectedHuman {
    /**
     * Ticks left with the shield lowered; zero or less means raised. It lives in synched data so
     * the client-side animation sees the same value.
     */
    private static final EntityDataAccessor<Integer> SHIELD_DOWN =
            SynchedEntityData.defineId(InfectedBreacher.class, EntityDataSerializers.INT);
    /**
     * Decremented once per chooseArmed call, so the first shot needs at least 30 calls.
     */
    private int shotCd = 30;

    public InfectedBreacher(EntityType<? extends InfectedBreacher> type, Level level) {
        super(type, level);
        this.xpReward = 14;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 45.0).add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ATTACK_DAMAGE, 5.0).add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6).add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(SHIELD_DOWN, 0);
    }

    public boolean shieldUp() { return this.entityData.get(SHIELD_DOWN) <= 0; }
    @Override public int animAction() { return shieldUp() ? 0 : 1; }
    @Override public int infectionPerHit() { return 25; }
    @Override protected boolean doGrab() { return false; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A hit is absorbed only when the shield is up, the source is in the frontal arc, the
        // damage is not armour-bypassing, fire or explosion, and the current move is not 1; every
        // other hit takes the normal damage path.
        if (shieldUp() && fromFront(source) && !source.is(DamageTypeTags.BYPASSES_ARMOR)
                && !source.is(DamageTypeTags.IS_FIRE) && !source.is(DamageTypeTags.IS_EXPLOSION)
                && currentMove() != 1) {
            Entity by = source.getEntity();
            // Counts as an axe strike only when the attacker is also the direct entity, so an
            // arrow from a player holding an axe is still blocked.
            boolean axe = by instanceof LivingEntity l
                    && source.getDirectEntity() == by && l.getMainHandItem().is(ItemTags.AXES);
            Vec3 at = this.position().add(Vec3.directionFromRotation(0, this.yBodyRot).scale(0.6)).add(0, 1.1, 0);
            if (axe) {
                // 100 ticks, counted down one per server tick, keeps the shield down for about
                // five seconds; the breaking blow itself lands at half damage, so 8 becomes 4.
                this.entityData.set(SHIELD_DOWN, 100);
                level.playSound(null, at.x, at.y, at.z, ModRegistry.SF_SHIELD_BREAK.get(), SoundSource.HOSTILE, 1.6f, 0.9f);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 14, 0.3, 0.4, 0.3, 0.2);
                return super.hurtServer(level, source, amount * 0.5f);
            }
            level.playSound(null, at.x, at.y, at.z, ModRegistry.SF_SHIELD_HIT.get(), SoundSource.HOSTILE, 1.2f, 0.85f + random.nextFloat() * 0.3f);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 6, 0.2, 0.3, 0.2, 0.15);
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 4, 0.2, 0.3, 0.2, 0.1);
            // A blocked hit still draws aggro, but only when there is no current target, so an
            // existing target is not swapped.
            if (by instanceof LivingEntity l && l != this && this.getTarget() == null) this.setTarget(l);
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    /**
     * True when the source lies within 70 degrees either side of the body facing on the horizontal
     * plane: cos 70° is about 0.342, so a source 60° off (dot 0.5) counts as frontal and one at
     * 90° (dot 0) does not. A missing source position, or one within 0.01 blocks horizontally
     * (squared length below 1.0E-4), counts as not frontal.
     */
    private boolean fromFront(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        Vec3 to = from.subtract(this.position());
        Vec3 flat = new Vec3(to.x, 0, to.z);
        if (flat.lengthSqr() < 1.0E-4) return false;
        Vec3 face = Vec3.directionFromRotation(0, this.yBodyRot);
        return flat.normalize().dot(face) > Math.cos(Math.toRadians(70));
    }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        shotCd--;
        double d = this.distanceTo(target);
        // Fires only between 1.2 and 5.5 blocks with line of sight; the cooldown then resets to
        // 45–69 calls.
        if (shotCd <= 0 && d < 5.5 && d > 1.2 && this.hasLineOfSight(target)) {
            shotCd = 45 + random.nextInt(25);
            faceTarget(target);
            this.getNavigation().stop();
            startMove(25, 26);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        this.getNavigation().stop();
        if (move != 25) return;
        LivingEntity target = this.getTarget();
        int t = moveTicks();
        // Tracks the target only before tick 8, so the aim is fixed at the moment buckshot runs.
        if (target != null && t < 8) faceTarget(target);
        if (t == 8) buckshot(level, target);
        if (t == 16) { // pump-rack thump
            level.playSound(null, this.getX(), this.getY() + 1.2, this.getZ(), ModRegistry.SF_PUMP.get(), SoundSource.HOSTILE, 1.3f, 0.9f + random.nextFloat() * 0.15f);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), this.getX(), this.getY() + 1.1, this.getZ(), 3, 0.1, 0.1, 0.1, 0.05);
        }
    }

    // Six pellets in a cone; each ray stops at the first block or the nearest non-infected entity.
    private void buckshot(ServerLevel level, LivingEntity target) {
        // With a target and hasRealGun, the shot goes to realShot and none of the pellet logic
        // below runs.
        if (target != null && hasRealGun()) { realShot(target, 1.5f); return; }
        float yaw = this.yBodyRot;
        Vec3 face = Vec3.directionFromRotation(target != null ? this.getXRot() : 0, yaw);
        // With a target, the aim runs from own eyes to 0.4 below the target's eyes, replacing the
        // rotation-based direction.
        if (target != null) face = target.getEyePosition().subtract(0, 0.4, 0).subtract(this.getEyePosition()).normalize();
        Vec3 side = new Vec3(-face.z, 0, face.x).normalize();
        Vec3 muzzle = this.getEyePosition().add(face.scale(1.0)).add(side.scale(-0.4)).add(0, -0.35, 0);
        level.playSound(null, muzzle.x, muzzle.y, muzzle.z, ModRegistry.SF_SHOTGUN.get(), SoundSource.HOSTILE, 3.0f, 0.9f + random.nextFloat() * 0.15f);
        level.sendParticles(new DustParticleOptions(0xFF6A3A, 2.0f), muzzle.x, muzzle.y, muzzle.z, 6, 0.1, 0.1, 0.1, 0);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), muzzle.x, muzzle.y, muzzle.z, 8, 0.15, 0.15, 0.15, 0.05);
        level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 6, 0.1, 0.1, 0.1, 0.02);
        for (int i = 0; i < 6; i++) {
            // Jitter of up to ±0.14 sideways and ±0.09 vertically before normalising gives a cone
            // wider than it is tall.
            Vec3 dir = face.add((random.nextDouble() - 0.5) * 0.28, (random.nextDouble() - 0.5) * 0.18, (random.nextDouble() - 0.5) * 0.28).normalize();
            Vec3 far = muzzle.add(dir.scale(9.0));
            BlockHitResult r = level.clip(new ClipContext(muzzle, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 end = r.getLocation();
            LivingEntity struck = null; double best = end.distanceTo(muzzle);
            // Candidates come from the ray's box grown by 0.6; infected, dead entities and the
            // shooter are left out, so pellets pass through other infected.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(muzzle, end).inflate(0.6),
                    e -> e != this && e.isAlive() && !(e instanceof Infected))) {
                AABB grown = e.getBoundingBox().inflate(0.25);
                // A box the muzzle already lies in is hit at once; clip only finds a box it enters.
                Optional<Vec3> clip = grown.contains(muzzle) ? Optional.of(muzzle) : grown.clip(muzzle, end);
                // A hit replaces the current one only when nearer; best starts at the block-hit
                // distance, so only the closest entity in front of any wall takes the pellet.
                if (clip.isPresent() && clip.get().distanceTo(muzzle) < best) { best = clip.get().distanceTo(muzzle); struck = e; }
            }
            if (struck != null) {
                end = muzzle.add(dir.scale(best));
                // Clearing invulnerability lets all six pellets land in the same tick; each deals
                // 2 damage, up to 12 in all, and adds 5 infection only when the hit registered.
                struck.setInvulnerableTime(0);
                if (struck.hurtServer(level, this.damageSources().mobAttack(this), 2.0f))
                    FleshInfection.add(struck, 5);
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), end.x, end.y, end.z, 3, 0.08, 0.08, 0.08, 0.02);
            } else if (r.getType() == HitResult.Type.BLOCK) {
                roundStrikes(level, r);
            }
            Vec3 d = end.subtract(muzzle);
            // The dot count scales with length: a full 9-block ray gives n = 13 and 12 dots, and a
            // zero-length ray still gives n = 2 and one dot at the midpoint.
            int n = Math.max(2, (int)(d.length() * 1.5));
            for (int k = 1; k < n; k++) {
                Vec3 p = muzzle.add(d.scale((double) k / n));
                level.sendParticles(new DustParticleOptions(0xB01018, 0.35f), p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
        }
        // Cleared again after all pellets so the next hit on the target is not swallowed by the
        // window the last pellet left.
        if (target != null) target.setInvulnerableTime(0);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            int down = this.entityData.get(SHIELD_DOWN);
            if (down > 0) this.entityData.set(SHIELD_DOWN, down - 1);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        GunDrops.drop(level, this, "shotgun", killedByPlayer);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // One ambient call in three uses the breacher's own sound.
        return random.nextInt(3) == 0 ? ModRegistry.BREACHER_AMBIENT.get() : super.getAmbientSound();
    }

    @Override protected String gunKind() { return "shotgun"; }
    @Override protected SoundEvent toolActSound() { return null; }

    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        // The slide sound plays on tool act tick 20; toolActSound returns null here.
        if (t == 20)
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.OPERATOR_SLIDE.get(), SoundSource.HOSTILE, 0.7f, 1.15f);
    }
}
