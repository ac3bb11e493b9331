package net.zensalio.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * A plain effect with no behaviour of its own.
 */
public class HollowEffect extends MobEffect {
    /**
     * Only category and colour are set; no tick, modifier or removal hook is added here.
     */
    public HollowEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
