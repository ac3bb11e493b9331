/*
 * Throws a syringe or pill bottle as an item projectile. toss works out a velocity that lands near
 * a chosen point. A hit on a living entity that is not Infected deals damage and then, only if the
 * damage lands, adds flesh infection and a status effect based on the item. Any hit, on an entity
 * or a block, then bursts into particles, plays a shatter sound and removes the projectile.
 */
package net.zensalio.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

public class ThrownMedicine extends ThrowableItemProjectile {
    public ThrownMedicine(EntityType<? extends ThrownMedicine> type, Level level) {
        super(type, level);
    }

    /** Lob a syringe or pill bottle at a spot, with a little random wobble. */
    public static void toss(ServerLevel level, LivingEntity thrower, Vec3 from, Vec3 at, boolean syringe) {
        ThrownMedicine m = new ThrownMedicine(ModRegistry.THROWN_MEDICINE.get(), level);
        m.setOwner(thrower);
        m.setItem(new ItemStack(syringe ? ModRegistry.SYRINGE.get() : ModRegistry.PILL_BOTTLE.get()));
        m.setPos(from.x, from.y, from.z);
        // aim straight at the target, then bend the velocity just enough that it lands where asked
        Vec3 d = at.subtract(from);
        double flat = Math.sqrt(d.x * d.x + d.z * d.z);
        double speed = 0.90;
        // Flight time in ticks is the horizontal distance divided by 0.9, with a floor of one tick
        // so a target directly below or above does not divide by zero.
        double ticks = Math.max(1.0, flat / speed);
        double g = m.getDefaultGravity();
        // Adds g·t/2 so gravity over t ticks cancels out; drag is ignored, so the landing point is
        // close but not exact. For example, dy 1, t 10 and g 0.03 give 0.1 + 0.15 = 0.25.
        double vy = d.y / ticks + 0.5 * g * ticks;
        double wob = 0.04;
        // Each horizontal component gets a random offset of up to ±0.02 per tick, which becomes up
        // to about ±0.2 blocks over ten ticks.
        m.setDeltaMovement(d.x / ticks + (thrower.getRandom().nextDouble() - 0.5) * wob,
                vy,
                d.z / ticks + (thrower.getRandom().nextDouble() - 0.5) * wob);
        level.addFreshEntity(m);
    }
    
    @Override
    protected Item getDefaultItem() {
        return ModRegistry.PILL_BOTTLE.get();
    }

    private boolean syringe() {
        // The carried item decides the kind; anything that is not a syringe acts as a pill bottle.
        return getItem().is(ModRegistry.SYRINGE.get());
    }

    // Infected are never hit.
    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && !(entity instanceof Infected);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!(level() instanceof ServerLevel level)) return;
        if (!(hit.getEntity() instanceof LivingEntity target)) return;
        boolean syr = syringe();
        // A syringe deals 3 damage and a pill bottle 2; the follow-up effects only apply when this
        // damage lands.
        if (target.hurtServer(level, damageSources().thrown(this, getOwner()), syr ? 3.0f : 2.0f)) {
            if (syr) {
                // A syringe adds 10 infection and 60 ticks of poison, while a pill bottle adds 6
                // infection and 120 ticks of nausea.
                net.zensalio.event.FleshInfection.add(target, 10);
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.POISON, 60, 0, false, true, true));
            } else {
                net.zensalio.event.FleshInfection.add(target, 6);
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.NAUSEA, 120, 0, false, true, true));
            }
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // super.onHit sends entity hits to onHitEntity first, so damage is done before the effects
        // and removal below.
        super.onHit(hit);
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 p = position();
        level.sendParticles(
                new net.minecraft.core.particles.ItemParticleOption(
                        net.minecraft.core.particles.ParticleTypes.ITEM, getItem().getItem()),
                p.x, p.y, p.z, 12, 0.15, 0.15, 0.15, 0.08);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                p.x, p.y, p.z, 3, 0.1, 0.1, 0.1, 0.02);
        level.playSound(null, p.x, p.y, p.z, ModRegistry.MEDICINE_SHATTER.get(),
                net.minecraft.sounds.SoundSource.HOSTILE, 0.9f,
                0.9f + random.nextFloat() * 0.3f);
        // Used up on its first hit of any kind.
        discard();
    }
}
