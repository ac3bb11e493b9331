// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.entity;

import com.tacz.guns.api.event.LogicalSide;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A shooter's gun state: what it drew, whether it aims; the round in the barrel and the magazine are the gun stack's. */
public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        synchronized (Operator.ALL) {
            return Operator.ALL.computeIfAbsent(entity, Operator::new);
        }
    }

    void initialData();
    void draw(Supplier<ItemStack> gun);
    void aim(boolean aiming);
    void bolt();
    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    /**
     * The plain operator: bolting moves a round from the magazine into the empty barrel; a shot fires the barrel's round
     * (the shoot event may cancel it) straight ahead, without drop or travel time, into the first living entity before a
     * block, with the gun events around the hit. The stand-in's guns have no data: every round has the same base damage.
     */
    final class Operator implements IGunOperator {
        static final Map<LivingEntity, IGunOperator> ALL = new WeakHashMap<>();
        static final float DAMAGE = 5.0f, RANGE = 64.0f;
        private final LivingEntity shooter;
        private Supplier<ItemStack> gun;
        private boolean aiming;

        Operator(LivingEntity shooter) { this.shooter = shooter; }

        private ItemStack drawn() { return gun == null || gun.get() == null ? ItemStack.EMPTY : gun.get(); }

        @Override public void initialData() { gun = null; aiming = false; }
        @Override public void draw(Supplier<ItemStack> gun) { this.gun = gun; }
        @Override public void aim(boolean aiming) { this.aiming = aiming; }
        @Override public void bolt() {
            ItemStack s = drawn();
            IGun g = IGun.getIGunOrNull(s);
            if (g == null || g.hasBulletInBarrel(s) || g.getCurrentAmmoCount(s) <= 0) return;
            g.setCurrentAmmoCount(s, g.getCurrentAmmoCount(s) - 1);
            g.setBulletInBarrel(s, true);
        }
        @Override public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
            ItemStack s = drawn();
            if (s.isEmpty()) return ShootResult.NOT_DRAW;
            IGun g = IGun.getIGunOrNull(s);
            if (g == null) return ShootResult.NOT_GUN;
            if (!g.hasBulletInBarrel(s)) return g.getCurrentAmmoCount(s) > 0 ? ShootResult.NEED_BOLT : ShootResult.NO_AMMO;
            GunShootEvent e = new GunShootEvent(shooter, s, LogicalSide.SERVER);
            GunShootEvent.CALLBACK.invoker().onEvent(e);
            if (e.isCanceled()) return ShootResult.FORGE_EVENT_CANCEL;
            g.setBulletInBarrel(s, false);
            if (shooter.level() instanceof ServerLevel level) hit(level, g, s, Vec3.directionFromRotation(pitch.get(), yaw.get()));
            return ShootResult.SUCCESS;
        }

        private void hit(ServerLevel level, IGun g, ItemStack s, Vec3 dir) {
            Vec3 from = shooter.getEyePosition();
            Vec3 to = level.clip(new ClipContext(from, from.add(dir.scale(RANGE)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter)).getLocation();
            LivingEntity victim = null;
            double best = Double.MAX_VALUE;
            for (LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(1.0), v -> v != shooter && v.isAlive())) {
                double d = v.getBoundingBox().clip(from, to).map(from::distanceToSqr).orElse(Double.MAX_VALUE);
                if (d < best) { best = d; victim = v; }
            }
            if (victim == null) return;
            EntityHurtByGunEvent pre = new EntityHurtByGunEvent(victim, shooter, g.getGunId(s), DAMAGE, false, 1.0f, LogicalSide.SERVER);
            EntityHurtByGunEvent.PRE.invoker().onEvent(pre);
            if (pre.isCanceled()) return;
            victim.hurtServer(level, shooter instanceof Player p ? level.damageSources().playerAttack(p) : level.damageSources().mobAttack(shooter), pre.getAmount());
            EntityHurtByGunEvent.POST.invoker().onEvent(new EntityHurtByGunEvent(victim, shooter, g.getGunId(s), pre.getBaseAmount(), false, pre.getHeadshotMultiplier(), LogicalSide.SERVER));
            if (!victim.isAlive()) EntityKillByGunEvent.CALLBACK.invoker().onEvent(new EntityKillByGunEvent(victim, shooter, g.getGunId(s), LogicalSide.SERVER));
        }
    }
}
