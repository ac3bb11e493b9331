package net.zensalio.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.zensalio.entity.Brood;

/** Brood parasites in a creature; each tick is handed to {@code Brood.tick}. */
public class ParasitizedEffect extends MobEffect {
    public ParasitizedEffect() {
        super(MobEffectCategory.HARMFUL, 0x6A1A98);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returning true every tick, whatever the amplifier, means Brood.tick runs every tick
        // while the effect lasts.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity mob, int amplifier) {
        // Returning false from applyEffectTick removes the effect, so it never stays on a player.
        if (mob instanceof Player) return false; // players shed it at once
        Brood.tick(level, mob);
        return true;
    }
}
