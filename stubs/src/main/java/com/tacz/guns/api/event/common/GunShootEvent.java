// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.event.common;

import com.tacz.guns.api.event.LogicalSide;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A shooter is about to fire its gun; a listener may cancel the shot. */
public class GunShootEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class, listeners -> e -> { for (Callback c : listeners) c.onEvent(e); });
    private final LivingEntity shooter;
    private final ItemStack gunItemStack;
    private final LogicalSide side;
    private boolean canceled;

    public GunShootEvent(LivingEntity shooter, ItemStack gunItemStack, LogicalSide side) {
        this.shooter = shooter;
        this.gunItemStack = gunItemStack;
        this.side = side;
    }

    public LivingEntity getShooter() { return shooter; }
    public ItemStack getGunItemStack() { return gunItemStack; }
    public LogicalSide getLogicalSide() { return side; }
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean canceled) { this.canceled = canceled; }

    @FunctionalInterface
    public interface Callback {
        void onEvent(GunShootEvent event);
    }
}
