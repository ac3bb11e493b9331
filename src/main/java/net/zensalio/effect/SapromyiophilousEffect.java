package net.zensalio.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.zensalio.ModRegistry;
import net.zensalio.event.ArmorPowers;
import net.zensalio.event.BloomTurning;

/** Carrion flies swarm the bearer: fly particles and buzzing, hunger drain and periodic magic
 *  damage. Higher amplifiers hurt more often and add nausea; at amplifier 2 and up a player
 *  also starts the bloom turning. */
public class SapromyiophilousEffect extends MobEffect {
    public SapromyiophilousEffect() {
        super(MobEffectCategory.HARMFUL, 0x5B5A24);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity mob, int amplifier) {
        // Warding armor scatters the flies and ends the effect.
        if (ArmorPowers.wardsFlies(mob)) {
            ArmorPowers.scatter(level, mob);
            // Returning false removes the effect, so warding armor ends the swarm on its first
            // tick rather than just hiding it.
            return false;
        }
        // All schedules below key off the bearer's own age, not the effect's remaining duration,
        // so the first damage tick can come early or late.
        int t = mob.tickCount;
        if (amplifier >= 2 && mob instanceof ServerPlayer sp) {
            // Runs every tick while the amplifier is 2 or more, not once when the effect is
            // applied.
            BloomTurning.ensure(sp);
        }
        // fly particles around the body
        if (t % 2 == 0) {
            // The spread is ±r on x and z, so particles land within 0.7 blocks of the centre on
            // each axis.
            double r = 0.7;
            level.sendParticles(ModRegistry.CARRION_FLY.get(),
                mob.getX() + (mob.getRandom().nextDouble() - 0.5) * 2 * r,
                mob.getY() + 0.3 + mob.getRandom().nextDouble() * mob.getBbHeight(),
                mob.getZ() + (mob.getRandom().nextDouble() - 0.5) * 2 * r, 1, 0, 0, 0, 0);
        }
        // the swarm drones now and then
        if (t % 50 == 0) {
            level.playSound(null, mob.getX(), mob.getY() + 1, mob.getZ(),
                ModRegistry.FLIES_SWARM.get(),
                SoundSource.HOSTILE, 0.9f, 0.9f + mob.getRandom().nextFloat() * 0.2f);
        }
        // Hunger drain per tick scales with amplifier: 0.012 at amplifier 0, 0.036 at amplifier 2.
        if (mob instanceof Player p) p.causeFoodExhaustion(0.012f * (amplifier + 1));
        // Damage comes every 100 ticks at amplifier 0 and every 60 ticks above it.
        if (t % (amplifier > 0 ? 60 : 100) == 0) mob.hurtServer(level, level.damageSources().magic(), 1.0f);
        // A 120-tick nausea every 220 ticks leaves 100 ticks clear between bouts.
        if (amplifier > 0 && t % 220 == 0) mob.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0, false, false, true));
        return true;
    }
}
