// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.entity;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A shooter's gun state: what it drew, whether the bolt is worked, whether it aims. */
public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        synchronized (Operator.ALL) {
            return Operator.ALL.computeIfAbsent(entity, e -> new Operator());
        }
    }

    void initialData();
    void draw(Supplier<ItemStack> gun);
    void aim(boolean aiming);
    void bolt();
    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    /** The plain operator: a shot needs a drawn non-empty stack and a worked bolt; each shot uses the bolt up. */
    final class Operator implements IGunOperator {
        static final Map<LivingEntity, IGunOperator> ALL = new WeakHashMap<>();
        private Supplier<ItemStack> gun;
        private boolean bolted, aiming;

        @Override public void initialData() { gun = null; bolted = false; aiming = false; }
        @Override public void draw(Supplier<ItemStack> gun) { this.gun = gun; }
        @Override public void aim(boolean aiming) { this.aiming = aiming; }
        @Override public void bolt() { bolted = true; }
        @Override public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
            if (gun == null || gun.get() == null || gun.get().isEmpty()) return ShootResult.NOT_DRAW;
            if (!bolted) return ShootResult.NEED_BOLT;
            bolted = false;
            return ShootResult.SUCCESS;
        }
    }
}
