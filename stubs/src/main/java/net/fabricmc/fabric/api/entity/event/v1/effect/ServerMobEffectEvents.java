// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.fabricmc.fabric.api.entity.event.v1.effect;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class ServerMobEffectEvents {
    public static final Event<AllowAdd> ALLOW_ADD = EventFactory.createArrayBacked(AllowAdd.class, ls -> (e, en, c) -> {
        for (AllowAdd l : ls) if (!l.allowAdd(e, en, c)) return false;
        return true;
    });

    private ServerMobEffectEvents() {
    }

    @FunctionalInterface
    public interface AllowAdd {
        boolean allowAdd(MobEffectInstance effectInstance, LivingEntity entity, EffectEventContext context);
    }
}
