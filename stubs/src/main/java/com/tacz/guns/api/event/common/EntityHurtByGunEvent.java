// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.event.common;

import com.tacz.guns.api.event.LogicalSide;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jspecify.annotations.Nullable;

/** A gun's round hurts an entity: PRE may change the damage or cancel the hit, POST follows the hit. */
public class EntityHurtByGunEvent {
    public static final Event<Callback> PRE = create();
    public static final Event<Callback> POST = create();
    private final @Nullable Entity hurtEntity;
    private final @Nullable LivingEntity attacker;
    private final @Nullable Identifier gunId;
    private final boolean headShot;
    private final LogicalSide side;
    private float baseAmount, headshotMultiplier;
    private boolean canceled;

    public EntityHurtByGunEvent(@Nullable Entity hurtEntity, @Nullable LivingEntity attacker, @Nullable Identifier gunId, float baseAmount,
                                boolean headShot, float headshotMultiplier, LogicalSide side) {
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.gunId = gunId;
        this.baseAmount = baseAmount;
        this.headShot = headShot;
        this.headshotMultiplier = headshotMultiplier;
        this.side = side;
    }

    private static Event<Callback> create() {
        return EventFactory.createArrayBacked(Callback.class, listeners -> e -> { for (Callback c : listeners) c.onEvent(e); });
    }

    public @Nullable Entity getHurtEntity() { return hurtEntity; }
    public @Nullable LivingEntity getAttacker() { return attacker; }
    public @Nullable Identifier getGunId() { return gunId; }
    public float getBaseAmount() { return baseAmount; }
    public void setBaseAmount(float amount) { this.baseAmount = amount; }
    public float getHeadshotMultiplier() { return headshotMultiplier; }
    public void setHeadshotMultiplier(float multiplier) { this.headshotMultiplier = multiplier; }
    /** The damage the hit deals: the base amount, times the headshot multiplier on a headshot. */
    public float getAmount() { return headShot ? baseAmount * headshotMultiplier : baseAmount; }
    public LogicalSide getLogicalSide() { return side; }
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean canceled) { this.canceled = canceled; }

    @FunctionalInterface
    public interface Callback {
        void onEvent(EntityHurtByGunEvent event);
    }
}
