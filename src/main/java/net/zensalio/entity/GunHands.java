package net.zensalio.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

/**
 * Bridge between the mod's fighters and an optional gun mod. {@link #guns} is set when a gun mod
 * is present and stays null otherwise.
 */
public final class GunHands {

    /**
     * Operations supplied by the gun-mod bridge. They are reached only while guns is set.
     */
    public interface Guns {
        boolean isGun(ItemStack stack);

        boolean fire(Mob shooter, LivingEntity target, float damage, String gunId);

        void ready(Mob shooter);

        ItemStack gun(String id);
    }

    /**
     * null when no gun mod is present.
     */
    public static Guns guns;

    private GunHands() {
    }

    public static boolean real() {
        return guns != null;
    }

    /**
     * Whether the entity holds a gun in its main hand.
     */
    public static boolean holding(LivingEntity e) {
        // Short-circuits, so isGun is never called without a gun mod.
        return guns != null && guns.isGun(e.getMainHandItem());
    }
}
