package net.zensalio.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Damage about to be applied to a living entity, offered to listeners that may change the amount;
 * fired by the hurt mixins on the server side.
 */
public final class LivingHurtEvent {
    private static final List<Consumer<LivingHurtEvent>> LISTENERS = new ArrayList<>();

    private final LivingEntity entity;
    private final DamageSource source;
    private float amount;

    private LivingHurtEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public static void listen(Consumer<LivingHurtEvent> listener) {
        LISTENERS.add(listener);
    }

    /** @return the damage to apply; zero or less means the hurt is skipped */
    public static float fire(LivingEntity entity, DamageSource source, float amount) {
        // With no listeners the amount comes back unchanged and no event is built.
        if (LISTENERS.isEmpty()) return amount;
        LivingHurtEvent event = new LivingHurtEvent(entity, source, amount);
        // Listeners run in the order they were added, and each sees the amount the one before
        // left.
        for (Consumer<LivingHurtEvent> l : LISTENERS) l.accept(event);
        return event.amount;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
