/*
 * Hands the effect's behaviour to FleshInfection: each tick goes to its tick method, and a kill
 * goes to diedInfected.
 */
package net.zensalio.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.zensalio.event.FleshInfection;

/**
 * <b>FLESH INFECTION</b>: ticks every tick and hands the work to
 * {@link FleshInfection}, including what happens when an infected mob dies.
 */
public class FleshInfectionEffect extends MobEffect {

    public FleshInfectionEffect() {
        super(MobEffectCategory.HARMFUL, 0x8A1A22);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Asks for a tick every tick, so any pacing has to live in FleshInfection.tick.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity mob, int amplifier) {
        // The result is passed straight through, so returning false there ends the effect.
        return FleshInfection.tick(level, mob, amplifier);
    }

    @Override
    public void onMobRemoved(
            ServerLevel level, LivingEntity mob, int amplifier, Entity.RemovalReason reason) {
        // Only a kill counts, so discarding or unloading the mob does nothing.
        if (reason == Entity.RemovalReason.KILLED) {
            FleshInfection.diedInfected(level, mob, amplifier);
        }
    }
}
