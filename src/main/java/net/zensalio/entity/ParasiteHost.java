/*
 * A mob that carries a brood of parasites and releases it once, either by choosing a split move in
 * combat or at a set tick of its death animation. Combat chooses the split when its health is
 * under 55%, or at a 1-in-50 roll within 3.5 blocks of its target. The host then roots in place,
 * strains, and at move tick SPLIT_OPEN bursts, releasing parasites and dying. The full flag tracks
 * whether the brood is still inside. empty() clears it and sets variant 1, and loading rebuilds it
 * from the variant. A fire death empties the host first, so no brood comes out. All back-side
 * effects share back() as their origin.
 */
package net.zensalio.entity;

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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

public class ParasiteHost extends InfectedHuman implements Brood.Kin {
    /**
     * SPLIT is the move id passed to startMove and SPLIT_TICKS the length given with it.
     * SPLIT_OPEN is the moveTicks value at which the host bursts. DEATH_SPLIT is the
     * death-animation tick at which a host that died still full bursts.
     */
    public static final int SPLIT = 61;
    public static final int SPLIT_TICKS = 40;
    public static final int SPLIT_OPEN = 30;
    public static final int DEATH_SPLIT = 14;

    /**
     * Decremented on every chooseArmed call, even when empty, so no split can be chosen in the
     * first 120 calls. A split resets it to 200.
     */
    private int splitCd = 120;
    private boolean full = true;

    public ParasiteHost(EntityType<? extends ParasiteHost> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ARMOR, 2.0).add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ATTACK_DAMAGE, 5.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.20)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    // it carries the parasites; its hits don't infect
    @Override
    public int infectionPerHit() {
        return 0;
    }

    @Override
    protected boolean doGrab() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distSq) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        // the chitin on its back
        if (tickCount % 9 == 0 && random.nextInt(3) == 0) {
            Vec3 back = back();
            level.sendParticles(new DustParticleOptions(0x8A3AD0, 0.7f), back.x, back.y, back.z,
                    1, 0.15, 0.15, 0.15, 0);
        }
    }

    private Vec3 back() {
        // directionFromRotation with pitch 0 gives the horizontal facing of the body yaw, and the
        // negative scale places the point 0.35 blocks behind it.
        Vec3 d = Vec3.directionFromRotation(0, yBodyRot).scale(-0.35);
        return position().add(d.x, getBbHeight() * 0.68, d.z);
    }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        splitCd--;
        if (!full || splitCd > 0) return false;
        // With the 30 max health set above, hurt means health below 16.5. Otherwise the split
        // needs the close check and its 1-in-50 roll.
        boolean hurt = getHealth() < getMaxHealth() * 0.55f;
        boolean close = distanceTo(target) < 3.5 && random.nextInt(50) == 0;
        if (!hurt && !close) return false;
        splitCd = 200;
        getNavigation().stop();
        faceTarget(target);
        startMove(SPLIT, SPLIT_TICKS);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.HOST_CONVULSE.get(),
                SoundSource.HOSTILE, 1.6f, 0.9f + random.nextFloat() * 0.2f);
        return true;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        getNavigation().stop();
        if (move != SPLIT) return;
        int t = moveTicks();
        // Horizontal motion is zeroed and upward motion clamped to 0, so the host stays rooted but
        // can still fall.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        Vec3 back = back();
        // strain: the chitin plates part
        if (t > 4 && t < SPLIT_OPEN && t % 3 == 0) {
            level.sendParticles(new DustParticleOptions(0x7A2AA8, 1.0f), back.x, back.y, back.z,
                    4, 0.2, 0.25, 0.2, 0);
        }
        // split() runs before kill() and empties the host, so the death-animation check at
        // DEATH_SPLIT finds full false and no second brood is released.
        if (t == SPLIT_OPEN && full) {
            split(level);
            kill(level);
        }
    }

    private void split(ServerLevel level) {
        // it tears open and spits the brood out
        empty();
        Vec3 back = back();
        level.playSound(null, back.x, back.y, back.z, ModRegistry.HOST_BURST.get(),
                SoundSource.HOSTILE, 2.0f, 0.9f + random.nextFloat() * 0.2f);
        level.sendParticles(new DustParticleOptions(0x6A1A98, 1.6f), back.x, back.y, back.z,
                40, 0.4, 0.4, 0.4, 0);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, back.x, back.y, back.z,
                30, 0.3, 0.3, 0.3, 0.2);
        level.sendParticles(ParticleTypes.END_ROD, back.x, back.y, back.z, 12, 0.3, 0.3, 0.3, 0.06);
        // 2 + nextInt(2) yields two or three parasites, released along the body yaw with the
        // current target, which may be null.
        Parasite.release(level, this, back, 2 + random.nextInt(2), yBodyRot, getTarget());
    }

    @Override
    public void die(DamageSource source) {
        // Emptying before super.die means a burned host skips the split at DEATH_SPLIT.
        if (source.is(DamageTypeTags.IS_FIRE)) {
            empty();
        }
        super.die(source);
    }

    @Override
    protected int extraDeathDuration() {
        return 40;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 2) {
            level.sendParticles(new DustParticleOptions(0x6A1A98, 1.2f), getX(), getY() + 1.0, getZ(),
                    16, 0.3, 0.4, 0.3, 0);
        }
        if (tick == DEATH_SPLIT && full) {
            split(level);
        }
        if (tick > 20 && tick < 40 && tick % 5 == 0) {
            level.sendParticles(new DustParticleOptions(0x4A1A70, 1.0f), getX(), getY() + 0.25, getZ(),
                    3, 0.4, 0.1, 0.4, 0);
        }
    }

    private void empty() {
        full = false;
        setVariant(1);
    }

    public boolean full() {
        return full;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Variant 1 is what empty() writes, so any saved variant other than 0 reloads the host as
        // already emptied.
        full = variant() == 0;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.HOST_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.HOST_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.HOST_DEATH.get();
    }
}
