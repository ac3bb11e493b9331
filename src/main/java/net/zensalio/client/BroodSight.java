package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.zensalio.ModRegistry;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.entity.HostBrood;

/**
 * Client-side senses: wires the checks {@link CreepypastaEntity} uses to decide whether an entity is
 * sensed by the local player, through the Brood-sight effect or through kinship.
 */
public final class BroodSight {

    private BroodSight() {}

    public static void install() {
        // These static hooks keep their previous value until install runs.
        CreepypastaEntity.broodSensed = BroodSight::sensed;
        CreepypastaEntity.kinSensed = BroodSight::kin;
    }

    /** Range within which the Brood-sight effect senses an entity. */
    public static final double RANGE = 48.0;

    /** The Brood-sight effect holder, looked up once it is registered. */
    private static Holder<MobEffect> effect;

    /** Range within which kin are sensed. */
    public static final double KIN_RANGE = 40.0;

    /** Whether this player senses kin: Brood stage 25+ or wearing the Static's Helm. */
    public static boolean feelsKin(Player player) {
        // Stage 25 or more, or the helm in the head slot, is enough on its own. A null player
        // never feels kin.
        return player != null && (HostBrood.stage(player) >= 25 || player.getItemBySlot(EquipmentSlot.HEAD).is(ModRegistry.STATIC_HELM.get()));
    }

    /** Kin check: a visible, living entity within {@link #KIN_RANGE} while the local player {@link #feelsKin}. */
    private static boolean kin(Entity target) {
        LocalPlayer me = Minecraft.getInstance().player;
        if (me == null || target.isInvisible() || !target.isAlive()) return false;
        // Squared distances avoid a root, so 40 blocks is 1600. An entity exactly at range still
        // counts here.
        if (target.distanceToSqr(me) > KIN_RANGE * KIN_RANGE) return false;
        return feelsKin(me);
    }

    /** Sense check: a visible, living entity within {@link #RANGE} while the local player has Brood-sight. */
    private static boolean sensed(Entity target) {
        LocalPlayer me = Minecraft.getInstance().player;
        if (me == null || target.isInvisible() || !target.isAlive()) return false;
        if (effect == null) {
            // The holder is resolved lazily and cached once found. While it is absent the lookup
            // is retried on every check.
            effect = ModRegistry.BROOD_SIGHT.getHolder().orElse(null);
            if (effect == null) return false; // the effect is not registered yet
        }
        // 48 blocks squared is 2304. Unlike the kin check, an entity exactly at range does not
        // count.
        return me.hasEffect(effect) && target.distanceToSqr(me) < RANGE * RANGE;
    }
}
