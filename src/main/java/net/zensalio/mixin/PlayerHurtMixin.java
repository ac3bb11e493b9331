/*
 * Wraps Player.actuallyHurt so damage passes through LivingHurtEvent before the vanilla logic
 * runs.
 */
package net.zensalio.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.zensalio.platform.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;

/** Same as the living-entity hook, for the player's own actuallyHurt. */
@Mixin(Player.class)
abstract class PlayerHurtMixin {
    @WrapMethod(method = "actuallyHurt")
    private void zensalio$hurt(ServerLevel level, DamageSource source, float damage,
                                   Operation<Void> original) {
        Player self = (Player) (Object) this;
        // For sources the player is invulnerable to, the event is skipped and the original
        // receives the damage unchanged.
        if (!self.isInvulnerableTo(level, source)) {
            damage = LivingHurtEvent.fire(self, source, damage);
            // Returning before original.call skips all of the vanilla hurt logic; a listener
            // turning 4 damage into 0 cancels the hurt.
            if (damage <= 0) return;
        }
        original.call(level, source, damage);
    }
}
