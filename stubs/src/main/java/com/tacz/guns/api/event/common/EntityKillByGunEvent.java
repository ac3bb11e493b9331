// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.event.common;

import com.tacz.guns.api.event.LogicalSide;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import org.jspecify.annotations.Nullable;

/** A gun's round kills an entity. */
public class EntityKillByGunEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class, listeners -> e -> { for (Callback c : listeners) c.onEvent(e); });
    private final @Nullable LivingEntity killedEntity;
    private final @Nullable Identifier gunId;
    private final LogicalSide side;

    /**
     * The stub takes the attacker but drops it, with no getter, whereas the gun mod's event keeps
     * and returns its attacker.
     */
    public EntityKillByGunEvent(@Nullable LivingEntity killedEntity, @Nullable LivingEntity attacker, @Nullable Identifier gunId, LogicalSide side) {
        this.killedEntity = killedEntity;
        this.gunId = gunId;
        this.side = side;
    }

    public @Nullable LivingEntity getKilledEntity() { return killedEntity; }
    public @Nullable Identifier getGunId() { return gunId; }
    public LogicalSide getLogicalSide() { return side; }

    @FunctionalInterface
    public interface Callback {
        void onEvent(EntityKillByGunEvent event);
    }
}
