package net.zensalio.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.zensalio.platform.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Passes damage through {@link LivingHurtEvent} before it is applied; if the
 * resulting damage is zero or less, the hurt is skipped.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityHurtMixin {
    @WrapMethod(method = "actuallyHurt")
    private void zensalio$hurt(ServerLevel level, DamageSource source, float damage,
                                   Operation<Void> original) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Damage the entity is invulnerable to skips the event and goes to the original method
        // unchanged.
        if (!self.isInvulnerableTo(level, source)) {
            damage = LivingHurtEvent.fire(self, source, damage);
            // At zero or less the original actuallyHurt is never called, so none of its effects
            // happen.
            if (damage <= 0) return;
        }
        // The damage passed on is the value the event returned.
        original.call(level, source, damage);
    }
}
