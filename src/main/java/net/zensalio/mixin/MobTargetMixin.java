/*
 * Swaps the target argument of every Mob.setTarget call, at method entry, for whatever
 * LivingChangeTargetEvent.fire returns for this mob.
 */
package net.zensalio.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.zensalio.platform.LivingChangeTargetEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Lets {@link LivingChangeTargetEvent} replace the target a mob is given. */
@Mixin(Mob.class)
abstract class MobTargetMixin {
    @ModifyVariable(method = "setTarget", at = @At("HEAD"), argsOnly = true)
    private LivingEntity zensalio$target(LivingEntity target) {
        // The incoming target is handed to the event, and its return value becomes the target
        // setTarget uses.
        return LivingChangeTargetEvent.fire((Mob) (Object) this, target);
    }
}
