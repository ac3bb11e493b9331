package net.zensalio.entity;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.zensalio.ZensaLio;

/**
 * Gun drops from killed enemies. The TACZ compat class is looked up by reflection once, so the mod
 * runs without TACZ installed.
 */
public final class GunDrops {

    /**
     * Resolved at most once. looked stays true after a failed lookup too, so a missing compat
     * class is never searched for again.
     */
    private static Method drop;
    private static boolean looked;

    private GunDrops() {
    }

    /**
     * Only for player kills: bosses always drop, other enemies one time in four.
     */
    public static void drop(ServerLevel level, LivingEntity from, String gun, boolean killedByPlayer) {
        if (!killedByPlayer) return;
        // InfectedSquadLeader and SpineRunner always drop. Others pass only when nextInt(4) is 0,
        // one time in four.
        if (!(from instanceof InfectedSquadLeader) && !(from instanceof SpineRunner)
                && level.getRandom().nextInt(4) != 0) return;
        if (!looked) {
            looked = true;
            try {
                Class<?> c = Class.forName("net.zensalio.compat.TaczCompat");
                drop = c.getMethod("dropGun", ServerLevel.class, LivingEntity.class, String.class);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                drop = null;   // TACZ compat not available
            }
        }
        if (drop == null) return;
        try {
            // Static method, so the receiver is null.
            drop.invoke(null, level, from, gun);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // A failed drop is only logged; the kill goes on.
            ZensaLio.LOGGER.warn("Static Hollow: couldn't drop a gun from {}", from, e);
        }
    }
}
