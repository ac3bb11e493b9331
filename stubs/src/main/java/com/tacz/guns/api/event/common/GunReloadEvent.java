// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.event.common;

import com.tacz.guns.api.event.LogicalSide;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** An entity is about to reload its gun; a listener may cancel the reload. */
public class GunReloadEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class, listeners -> e -> { for (Callback c : listeners) c.onEvent(e); });
    private final LivingEntity entity;
    private final ItemStack gunItemStack;
    private final LogicalSide side;
    private boolean canceled;

    public GunReloadEvent(LivingEntity entity, ItemStack gunItemStack, LogicalSide side) {
        this.entity = entity;
        this.gunItemStack = gunItemStack;
        this.side = side;
    }

    public LivingEntity getEntity() { return entity; }
    public ItemStack getGunItemStack() { return gunItemStack; }
    public LogicalSide getLogicalSide() { return side; }
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean canceled) { this.canceled = canceled; }

    @FunctionalInterface
    public interface Callback {
        void onEvent(GunReloadEvent event);
    }
}
