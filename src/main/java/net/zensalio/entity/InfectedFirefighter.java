/*
 * Fire-immune infected with a close-range axe swing and a tank that bursts after repeated hits.
 * chooseArmed starts the swing as move 15; hurtServer counts qualifying hits in tankHits and from
 * the third one starts move 14, whose ticks in tickOwnMove emit the hiss and call blast from tick
 * 41. tick adds drag sparks only while walking with no move running.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.FleshSpread;

/**
 * FIREFIGHTER — fire immune, drags a sparking axe while walking.
 * Melee is an overhead axe swing with a windup.
 * After 3 hits his tank starts hissing and then blows: a small explosion
 * that ignites everything nearby and sets fire on surrounding flesh blocks.
 */
public class InfectedFirefighter extends InfectedHuman {
    /**
     * Decremented once per chooseArmed call and reset to 36–55 after each swing.
     */
    private int axeCd = 20;
    /**
     * Qualifying hits taken so far; it is only ever incremented, so after the third, every further
     * qualifying hit outside move 14 restarts the countdown.
     */
    private int tankHits;

    public InfectedFirefighter(EntityType<? extends InfectedFirefighter> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 34.0).add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ATTACK_DAMAGE, 5.0).add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int infectionPerHit() { return 25; }
    @Override public boolean fireImmune() { return true; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        axeCd--;
        // The swing starts from under 2.9 blocks with sight; the strike on tick 12 allows 3.1, so
        // a target that steps back slightly is still hit.
        if (axeCd <= 0 && this.distanceTo(target) < 2.9 && this.hasLineOfSight(target)) {
            axeCd = 36 + random.nextInt(20);
            faceTarget(target);
            this.getNavigation().stop();
            startMove(15, 24); // windup overhead swing
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        this.getNavigation().stop();
        int t = moveTicks();
        LivingEntity target = this.getTarget();
        if (move == 15) { // axe overhead
            // Faces the target only through tick 9, so the swing's direction is locked before the
            // strike on tick 12.
            if (target != null && t < 10) faceTarget(target);
            if (t == 8) level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.FIRE_AXE_SWING.get(), SoundSource.HOSTILE, 1.1f, 0.85f + random.nextFloat() * 0.2f);
            if (t == 12 && target != null && target.isAlive() && this.distanceTo(target) < 3.1
                    && this.hasLineOfSight(target) && moveHit(level, target, 6.0f, 0.5, 0.15)) {
                // Infection is added only when moveHit reports a landed hit.
                FleshInfection.add(target, infectionPerHit());
                double y = target.getY() + target.getBbHeight() * 0.6;
                level.playSound(null, target.getX(), y, target.getZ(), ModRegistry.FIRE_AXE_HIT.get(),
                        SoundSource.HOSTILE, 1.2f, 0.9f + random.nextFloat() * 0.2f);
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), target.getX(), y, target.getZ(), 10, 0.2, 0.25, 0.2, 0.04);
                level.sendParticles(ParticleTypes.CRIT, target.getX(), y, target.getZ(), 8, 0.3, 0.3, 0.3, 0.2);
            }
            return;
        }
        if (move == 14) { // hiss warning
            // The tank vents from 1.45 up and 0.4 behind the body facing; sparks appear every
            // fourth tick.
            Vec3 back = this.position().add(0, 1.45, 0).add(Vec3.directionFromRotation(0, this.yBodyRot).scale(-0.4));
            level.sendParticles(ParticleTypes.CLOUD, back.x, back.y, back.z, 3, 0.08, 0.1, 0.08, 0.08);
            if (t % 4 == 0)
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, back.x, back.y, back.z, 2, 0.1, 0.1, 0.1, 0.1);
            if (t >= 41) blast(level);
            return;
        }
    }

    private void blast(ServerLevel level) {
        endMove();
        Vec3 c = this.position().add(0, 1.2, 0);
        level.playSound(null, c.x, c.y, c.z, ModRegistry.TANK_BLAST.get(), SoundSource.HOSTILE, 3.0f, 0.9f + random.nextFloat() * 0.2f);
        // tank detonation around himself, heavily damaging himself as well
        level.explode(this, c.x, c.y, c.z, 1.5f, false, Level.ExplosionInteraction.NONE);
        if (this.isAlive()) this.hurtServer(level, this.damageSources().explosion(this, this), 60);
        // flames around him and ignite everything nearby that isn't fire immune
        level.sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z, 40, 1.2, 0.6, 1.2, 0.08);
        level.sendParticles(new DustParticleOptions(0xD8D2C0, 2.0f), c.x, c.y, c.z, 20, 1.0, 0.6, 1.0, 0);
        // Every non-fire-immune living entity within 3 blocks of the bounding box burns for 5
        // seconds, whether or not the explosion reached it.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(3),
                e -> e != this && !e.fireImmune())) e.igniteForSeconds(5f);
        BlockPos o = this.blockPosition();
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            // Columns inside the radius-3 disc (29 of the 49 in the square) each get a
            // one-in-three chance, about 10 on average.
            if (dx * dx + dz * dz > 9 || random.nextInt(3) != 0) continue;
            // Scans from 2 above down to 2 below and stops at the first air block resting on
            // flesh, so each column gets at most one fire.
            for (int dy = 2; dy >= -2; dy--) {
                BlockPos p = o.offset(dx, dy, dz);
                if (FleshSpread.isFlesh(level.getBlockState(p.below()))
                        && level.getBlockState(p).isAir()) {
                    level.setBlock(p, BaseFireBlock.getState(level, p), 0x2 | 0x8 | 0x1);
                    break;
                }
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Only hits that landed, came from an entity, were not explosions and arrived outside the
        // countdown are counted, so the blast's own self-damage never counts.
        if (hurt && isAlive() && currentMove() != 14 && source.getEntity() != null
                && !source.is(DamageTypeTags.IS_EXPLOSION)) {
            tankHits++;
            if (tankHits >= 3) {
                // The hiss runs as move 14, and blast fires once its tick count reaches 41.
                startMove(14, 44); // tank countdown
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModRegistry.TANK_HISS.get(), SoundSource.HOSTILE, 2.0f, 1.0f);
            }
        }
        return hurt;
    }

    @Override
    public void tick() {
        super.tick();
        // Sparks need the server side, no move running, ground contact and a horizontal speed
        // squared above 0.002 (about 0.045 blocks per tick), and appear every 5 ticks; the drag
        // sound plays on every 20th tick, which always falls on a spark tick.
        if (this.level() instanceof ServerLevel level && isAlive() && currentMove() == 0 && onGround()
                && this.getDeltaMovement().horizontalDistanceSqr() > 0.002 && this.tickCount % 5 == 0) {
            // The axe point trails 0.7 blocks behind, turned 25 degrees from the body facing, just
            // above the ground.
            Vec3 axe = this.position().add(Vec3.directionFromRotation(0, this.yBodyRot + 25).scale(-0.7)).add(0, 0.05, 0);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, axe.x, axe.y, axe.z, 2, 0.05, 0.02, 0.05, 0.12);
            if (this.tickCount % 20 == 0)
                level.playSound(null, axe.x, axe.y, axe.z, ModRegistry.FIRE_AXE_DRAG.get(), SoundSource.HOSTILE, 0.6f, 0.9f + random.nextFloat() * 0.2f);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return random.nextInt(2) == 0 ? ModRegistry.FIREFIGHTER_AMBIENT.get() : super.getAmbientSound();
    }

    @Override protected EntityType<? extends InfectedHuman> mutatesInto() { return ModRegistry.BRUTE.get(); }
    @Override protected SoundEvent toolActSound() { return ModRegistry.FIRE_AXE_DRAG.get(); }
}
