/*
 * Adds two harmful attribute modifiers at construction, so the game slows the affected mob's
 * movement and attacks while the effect lasts.
 */
package net.zensalio.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.zensalio.ZensaLio;

/**
 * <b>BROOD FIT</b> &mdash; a heavy slow: cuts movement speed and attack speed.
 */
public class BroodFitEffect extends MobEffect {
    public BroodFitEffect() {
        super(MobEffectCategory.HARMFUL, 0x7A2AA8);
        // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + amount, so at amplifier 0 a speed
        // of 0.1 becomes 0.03.
        addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ZensaLio.id("brood_fit_slow"),
                -0.7,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Same operation: an attack speed of 4.0 becomes 1.6.
        addAttributeModifier(
                Attributes.ATTACK_SPEED,
                ZensaLio.id("brood_fit_weak"),
                -0.6,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
