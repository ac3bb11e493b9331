// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.event.server;

import com.tacz.guns.entity.EntityKineticBullet;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A gun's round hits a block (server side). */
public class AmmoHitBlockEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class, listeners -> e -> { for (Callback c : listeners) c.onEvent(e); });
    private final Level level;
    private final BlockHitResult hitResult;
    private final EntityKineticBullet ammo;

    public AmmoHitBlockEvent(Level level, BlockHitResult hitResult, BlockState state, EntityKineticBullet ammo) {
        this.level = level;
        this.hitResult = hitResult;
        this.ammo = ammo;
    }

    public Level getLevel() { return level; }
    public BlockHitResult getHitResult() { return hitResult; }
    public EntityKineticBullet getAmmo() { return ammo; }

    @FunctionalInterface
    public interface Callback {
        void onEvent(AmmoHitBlockEvent event);
    }
}
