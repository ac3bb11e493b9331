/*
 * Defines a harmful mob effect that sets only its category and colour and keeps all inherited tick
 * behaviour.
 */
package net.zensalio.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class LastBreathEffect extends MobEffect {
    public LastBreathEffect() {
        super(MobEffectCategory.HARMFUL, 0x3A0006);
    }
}
