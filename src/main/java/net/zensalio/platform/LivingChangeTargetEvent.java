/*
 * Lets listeners see and replace the target a mob is about to take. fire builds one event per call
 * and passes it to every listener in the order they were added. It then returns whatever newTarget
 * holds at the end, so later listeners see, and can override, earlier changes.
 */
package net.zensalio.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class LivingChangeTargetEvent {
    private static final List<Consumer<LivingChangeTargetEvent>> LISTENERS = new ArrayList<>();

    private final Mob entity;
    private LivingEntity newTarget;

    private LivingChangeTargetEvent(Mob entity, LivingEntity newTarget) {
        this.entity = entity;
        this.newTarget = newTarget;
    }

    public static void listen(Consumer<LivingChangeTargetEvent> listener) {
        LISTENERS.add(listener);
    }

    /** @return the target the entity should actually keep (possibly changed, possibly null) */
    public static LivingEntity fire(Mob entity, LivingEntity target) {
        // With no listeners, or on the client, the target passes through untouched and no event is
        // made.
        if (LISTENERS.isEmpty() || entity.level().isClientSide()) return target;
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(entity, target);
        for (Consumer<LivingChangeTargetEvent> l : LISTENERS) l.accept(event);
        return event.newTarget;
    }

    public Mob getEntity() {
        return entity;
    }

    public LivingEntity getNewTarget() {
        return newTarget;
    }

    public void setNewTarget(LivingEntity target) {
        this.newTarget = target;
    }
}
