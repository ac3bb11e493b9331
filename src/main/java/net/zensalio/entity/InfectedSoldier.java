/*
 * Armoured melee infected with two moves, a close-range hack and a mid-range charge. Each
 * chooseArmed call counts down both cooldowns and may start one move, re-arming its cooldown with
 * random spread. tickHack times three machete chops from CHOPS, lunging before each one.
 * tickCharge winds up, locks a heading and dashes until contact. Any chop that lands and the
 * charge's contact both end in cutAt for sound and blood.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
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
 * Zombie Soldier. Armoured machete wielder: a three-chop hack up close and a
 * screaming charge from mid range.
 */
public class InfectedSoldier extends InfectedHuman {

    /**
     * Move ticks at which each chop lands. The swing sound and lunge come three ticks earlier (5,
     * 12, 19), and the last entry hits for 5 instead of 3.
     */
    public static final int[] CHOPS = {8, 15, 22};
    /**
     * Counted down once per chooseArmed call, so the first hack can come after 20 calls and the
     * first charge after 40.
     */
    private int hackCd = 20;
    private int chargeCd = 40;

    public InfectedSoldier(EntityType<? extends InfectedSoldier> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.FOLLOW_RANGE, 44.0);
    }

    @Override public int infectionPerHit() { return 20; }
    @Override protected int defaultVariant() { return 6; }
    @Override protected EntityType<? extends InfectedHuman> mutatesInto() { return ModRegistry.SPLITTER.get(); }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        // Hack is tested first and needs under 2.6 blocks, while the charge needs 4 to 12. Between
        // 2.6 and 4 neither move starts. The cooldowns keep falling below zero while idle, which
        // only matters against the <= 0 checks.
        double d = distanceTo(target);
        hackCd--;
        chargeCd--;
        if (hackCd <= 0 && d < 2.6 && hasLineOfSight(target)) {
            // Re-arms to 60..99 calls.
            hackCd = 60 + random.nextInt(40);
            faceTarget(target);
            getNavigation().stop();
            startMove(6, 26);
            return true;
        }
        if (chargeCd <= 0 && d > 4 && d < 12 && onGround() && hasLineOfSight(target)) {
            // Re-arms to 110..149 calls.
            chargeCd = 110 + random.nextInt(40);
            faceTarget(target);
            startMove(5, 40);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.INFECTED_SCREAM.get(),
                    SoundSource.HOSTILE, 1.6F, 0.7F);
            return true;
        }
        return false;
    }

    @Override
    protected void tickHack(ServerLevel level) {
        var target = getTarget();
        if (target == null || !target.isAlive()) { endMove(); return; }
        getNavigation().stop();
        faceTarget(target);
        int t = moveTicks();
        // Every chop index is tested on every tick. Swing pitch rises per chop, from 0.9..1.0 for
        // the first to 1.1..1.2 for the third.
        for (int i = 0; i < CHOPS.length; i++) {
            if (t == CHOPS[i] - 3) {
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.MACHETE_SWING.get(),
                        SoundSource.HOSTILE, 1.0F, 0.9F + 0.1F * i + random.nextFloat() * 0.1F);
                // The lunge sets only horizontal speed (0.28 toward the target) and keeps the
                // vertical part, so jumps and falls are not cancelled.
                if (distanceTo(target) > 1.6) { // over-extend toward the target for that swing
                    var to = target.position().subtract(position());
                    var flat = new Vec3(to.x, 0, to.z).normalize();
                    setDeltaMovement(flat.x * 0.28, getDeltaMovement().y, flat.z * 0.28);
                }
            }
            // Reach of 2.9 is longer than the 1.6 lunge threshold, so a chop can still land after
            // a short lunge.
            if (t == CHOPS[i] && distanceTo(target) < 2.9 && hasLineOfSight(target)) {
                float dmg = i == CHOPS.length - 1 ? 5 : 3;
                // Infection (a flat 6, not infectionPerHit) and the cut effects follow only when
                // hurtServer reports the damage was applied.
                if (target.hurtServer(level, damageSources().mobAttack(this), dmg)) {
                    FleshInfection.add(target, 6);
                    cutAt(level, target);
                }
            }
        }
    }

    @Override
    protected void tickCharge(ServerLevel level) {
        var target = getTarget();
        int t = moveTicks();
        if (target == null || !target.isAlive()) { endMove(); return; }
        // First 8 ticks are a standing wind-up facing the target.
        if (t < 8) { getNavigation().stop(); faceTarget(target); return; }
        var dir = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        // Heading is recomputed only on ticks 8 and 9 and then held, so a target that sidesteps
        // afterwards can dodge. atan2 gives radians, which are turned into degrees and offset by
        // -90 to match the yaw convention.
        if (t < 10) {
            setYRot((float) (Math.atan2(dir.z, dir.x) * 57.29577951308232) - 90.0F);
        }
        float yaw = getYRot() * (float) (Math.PI / 180);
        // Same -sin/cos forward vector as throat() in the spitter, pushing 0.55 blocks per tick
        // horizontally.
        var fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        setDeltaMovement(fwd.x * 0.55, getDeltaMovement().y, fwd.z * 0.55);
        // Contact within 1.9 blocks hits once, adds the full infectionPerHit (20) and ends the
        // move, so the charge cannot hit twice.
        if (distanceTo(target) < 1.9) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MACHETE_SWING.get(),
                    SoundSource.HOSTILE, 1.2F, 0.8F);
            moveHit(level, target, 9, 1.0, 0.25);
            FleshInfection.add(target, infectionPerHit());
            cutAt(level, target);
            endMove();
        }
    }

    private void cutAt(ServerLevel level, LivingEntity target) {
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                ModRegistry.MACHETE_CHOP.get(), SoundSource.HOSTILE, 1.1F, 0.85F + random.nextFloat() * 0.3F);
        // Effects are centred at 60% of the target's box height.
        double y = target.getY() + target.getBbHeight() * 0.6;
        level.sendParticles(ModRegistry.BLOOD_MIST.get(),
                target.getX(), y, target.getZ(), 10, 0.2, 0.25, 0.2, 0.04);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                target.getX(), y, target.getZ(), 8, 0.2, 0.2, 0.2, 0.12);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), y, target.getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(new DustParticleOptions(0x7A0A1E, 1.2F),
                target.getX(), y, target.getZ(), 6, 0.25, 0.25, 0.25, 0);
    }

    @Override protected SoundEvent getAmbientSound() {
        // About one ambient sound in three is the radio; the rest fall back to the parent sound.
        return random.nextInt(3) == 0 ? ModRegistry.SOLDIER_RADIO.get() : super.getAmbientSound();
    }

    @Override protected SoundEvent toolActSound() { return null; }

    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        // With toolActSound returning null, these three scrapes at ticks 12, 24 and 36 are the
        // only tool-act sounds.
        if (t == 12 || t == 24 || t == 36) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.CLAWS_SCRAPE.get(),
                    SoundSource.HOSTILE, 0.9F, 1.2F + random.nextFloat() * 0.2F);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    getX(), getY() + 1.1, getZ(), 3, 0.2, 0.1, 0.2, 0.02);
        }
    }
}
