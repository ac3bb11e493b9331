/*
 * Keeps a wing spread value for each player, keyed by entity id. tick is meant to run once per
 * client tick: it moves the spread of each Mothwing wearer toward a target and folds down entries
 * that were not marked this tick. spread gives renderers a value interpolated between ticks and
 * eased.
 */
package net.zensalio.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.zensalio.item.ArmorSet;
import net.zensalio.item.HollowArmorItem;

/**
 * Per-player wing spread for the Mothwing chestpiece: the wings open while falling and slightly
 * while sprinting, and fold back once the piece is taken off.
 */
public final class MothWings {
    private MothWings() {}

    private static final class Wings {
        float spread, prev;
        boolean seen;
    }

    private static final Map<Integer, Wings> WINGS = new HashMap<>();

    public static void tick(ClientLevel level) {
        if (level == null) { WINGS.clear(); return; }
        // Any entry not marked again below, because its player is gone or no longer wears the
        // piece, folds in the loop that follows.
        for (Wings w : WINGS.values()) w.seen = false;
        for (AbstractClientPlayer p : level.players()) {
            boolean worn = p.getItemBySlot(EquipmentSlot.CHEST).getItem()
                    instanceof HollowArmorItem piece && piece.set() == ArmorSet.MOTHWING;
            Wings w = WINGS.get(p.getId());
            if (!worn && w == null) continue;
            if (w == null) {
                w = new Wings();
                WINGS.put(p.getId(), w);
            }
            w.seen = worn;
            if (!worn) continue;
            float target = 0;
            if (worn && p.isAlive()) {
                double dy = p.getY() - p.yo;
                boolean falling = !p.onGround() && !p.isInWater() && !p.getAbilities().flying
                        && !p.isPassenger() && dy < -0.06;
                // Faster falls open wider: dy = -0.1 gives (0.04 * 9) + 0.55 = 0.91, and anything
                // faster than about -0.11 clamps to 1.
                if (falling) target = Mth.clamp((float) (-dy - 0.06) * 9 + 0.55f, 0, 1);
                else if (p.isSprinting()) target = 0.28f; // a run stretches them slightly
            }
            w.prev = w.spread;
            // The wings open by at most 0.16 a tick but close by only 0.05.
            w.spread += Mth.clamp(target - w.spread, -0.05f, 0.16f);
        }
        Iterator<Wings> it = WINGS.values().iterator();
        while (it.hasNext()) {
            Wings w = it.next();
            // An entry is kept until prev is also zero, so the interpolated value has fully
            // reached closed before it is removed.
            if (!w.seen && w.spread <= 0 && w.prev <= 0) it.remove();
            else if (!w.seen) {
                w.prev = w.spread;
                w.spread = Math.max(0, w.spread - 0.05f);
            }
        }
    }

    public static float spread(int id, float partial) {
        Wings w = WINGS.get(id);
        if (w == null) return 0;
        float v = Mth.lerp(partial, w.prev, w.spread);
        return v * v * (3 - 2 * v); // ease
    }
}
