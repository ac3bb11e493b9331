/*
 * Infected that blows a whistle to call nearby infected onto its target instead of shooting.
 * chooseArmed gates the whistle on whistleCd, range and sight and starts move 26; tickOwnMove
 * performs the rally once, on move tick 10.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;
import net.zensalio.event.ShelterEvents;

/**
 * CD WARDEN — carries a whistle instead of a gun. When it sees its target it
 * blows the whistle: every infected within 16 blocks is rallied and, if idle,
 * set on the same target.
 * Mutates into a SCREAMER.
 */
public class InfectedCdWarden extends InfectedHuman {
    /**
     * Decremented once per chooseArmed call; 60 calls pass before the first whistle.
     */
    private int whistleCd = 60;

    public InfectedCdWarden(EntityType<? extends InfectedCdWarden> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 28.0).add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 3.5).add(Attributes.ARMOR, 3.0)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override public int infectionPerHit() { return 15; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        whistleCd--;
        if (whistleCd > 0) return false;
        // The cooldown resets only when the whistle is actually blown, so once it has expired the
        // range and sight check repeats every call until it passes; the reset is 200–299 calls.
        if (this.distanceTo(target) < 20 && this.hasLineOfSight(target)) {
            whistleCd = 200 + random.nextInt(100);
            faceTarget(target);
            this.getNavigation().stop();
            startMove(26, 32);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        this.getNavigation().stop();
        if (move == 26 && moveTicks() == 10) { // whistle blast
            level.playSound(null, this.getX(), this.getY() + 1.6, this.getZ(),
                    ModRegistry.CD_WARDEN_WHISTLE.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
            level.sendParticles(new DustParticleOptions(0xFF3A2A, 1.0f), this.getX(), this.getY() + 1.6, this.getZ(), 12, 0.6, 0.3, 0.6, 0);
            // The box reaches 16 blocks sideways but only 8 up and down; the 256 check (16
            // squared) then trims its corners to a true 16-block distance.
            for (Mob m : level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(16, 8, 16),
                    e -> e instanceof Infected && e.isAlive() && e.distanceToSqr(this) <= 256)) {
                ShelterEvents.rally(m, 160);
                // Only idle infected take the warden's target; ones already fighting keep theirs
                // but are still rallied.
                if (m.getTarget() == null && this.getTarget() != null) m.setTarget(this.getTarget());
            }
            return;
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return random.nextInt(2) == 0 ? ModRegistry.CD_WARDEN_AMBIENT.get() : super.getAmbientSound();
    }

    @Override protected EntityType<? extends InfectedHuman> mutatesInto() { return ModRegistry.SCREAMER.get(); }
    @Override protected SoundEvent toolActSound() { return null; }

    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        // Quieter, lower-pitched whistle on tool act tick 16; toolActSound returns null here.
        if (t == 16)
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.CD_WARDEN_WHISTLE.get(), SoundSource.HOSTILE, 0.7f, 0.8f);
    }
}
