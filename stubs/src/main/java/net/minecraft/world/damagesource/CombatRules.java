// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;

public final class CombatRules {
    private CombatRules() {
    }

    public static float getDamageAfterAbsorb(net.minecraft.world.entity.LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float f = 2.0f + toughness / 4.0f;
        float g = Mth.clamp(armor - damage / f, armor * 0.2f, 20.0f);
        return damage * (1.0f - g / 25.0f);
    }
}
