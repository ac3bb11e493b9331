/*
 * Stun grenade projectile that detonates either on impact or 30 ticks after spawning, whichever
 * comes first. lob launches it from the thrower's eyes in an arc toward a target point; toss
 * throws it along the thrower's view. On the server, both onHit and tick call the static bang and
 * then discard, and their isRemoved checks stop a second bang. bang plays sound and particles
 * everywhere, then acts only on living entities within 7 blocks that have a clear line to the
 * blast. Non-creative players other than a player thrower are blinded, and those close by are also
 * nauseated and hear a louder ring. Mobs are stunned only when a player threw it.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/** A stun grenade: lobbed or thrown, it bangs on impact or when its fuse runs out. */
public class ThrownFlashbang extends ThrowableItemProjectile {
    public static final double RADIUS = 7.0;
    /**
     * Fuse length in ticks, 1.5 seconds at 20 ticks per second.
     */
    private static final int FUSE = 30;

    public ThrownFlashbang(EntityType<? extends ThrownFlashbang> type, Level level) {
        super(type, level);
    }

    /** Create, position, aim (arcing lob toward a target point), launch + throw sound. */
    public static void lob(ServerLevel level, LivingEntity thrower, Vec3 at) {
        ThrownFlashbang b = new ThrownFlashbang(ModRegistry.THROWN_FLASHBANG.get(), level);
        b.setOwner(thrower);
        b.setItem(new ItemStack(ModRegistry.FLASHBANG.get()));
        Vec3 from = thrower.getEyePosition().add(0, -0.2, 0);
        b.setPos(from.x, from.y, from.z);
        Vec3 to = at.subtract(from);
        // a lob: scale speed with distance, add a nose-up bias the farther it must go
        double flat = Math.sqrt(to.x * to.x + to.z * to.z);
        double speed = Math.min(1.25, 0.45 + flat * 0.06);
        Vec3 dir = new Vec3(to.x, flat * 0.32 + Math.max(-2.0, to.y) * 0.6, to.z).normalize();
        // Inaccuracy 4.0 scatters the lob noticeably around the aimed direction.
        b.shoot(dir.x, dir.y, dir.z, (float) speed, 4.0f);
        level.addFreshEntity(b);
        level.playSound(null, from.x, from.y, from.z, ModRegistry.FLASHBANG_THROW.get(),
                SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    /** Thrown variant, aimed along the thrower's view. */
    public static void toss(ServerLevel level, LivingEntity thrower, ItemStack stack) {
        ThrownFlashbang b = new ThrownFlashbang(ModRegistry.THROWN_FLASHBANG.get(), level);
        b.setOwner(thrower);
        b.setItem(stack.copyWithCount(1));
        b.setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        b.shootFromRotation(thrower, thrower.getXRot(), thrower.getYRot(), 0.0f, 1.0f, 1.0f);
        level.addFreshEntity(b);
    }

    @Override
    protected Item getDefaultItem() {
        return ModRegistry.FLASHBANG.get();
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Skips the bang if the fuse already detonated and removed the projectile.
        if (level() instanceof ServerLevel level && !isRemoved()) {
            // Detonate just outside the struck surface so a wall-hit can't swallow the bang
            Vec3 at = hit.getLocation();
            // Pushes the point 0.2 out along the struck face's normal.
            if (hit instanceof net.minecraft.world.phys.BlockHitResult bh)
                at = at.add(bh.getDirection().getUnitVec3().scale(0.2));
            bang(level, at, getOwner() instanceof LivingEntity l ? l : null);
            discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The client only draws smoke and returns, so the fuse is counted and fired on the server
        // alone.
        if (level().isClientSide()) {
            if (tickCount % 2 == 0)
                level().addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE,
                        getX(), getY(), getZ(), 0, 0.01, 0);
            return;
        }
        // tickCount starts at spawn, so the fuse fires 30 ticks after launch even if nothing is
        // hit.
        if (tickCount >= FUSE && !isRemoved() && level() instanceof ServerLevel level) {
            bang(level, position(), getOwner() instanceof LivingEntity l ? l : null);
            discard();
        }
    }

    /**
     * The bang: blinds players with line of sight to it (nauseates those close by) and plays
     * each of them a ring; when a player threw it, also stuns mobs with line of sight.
     */
    public static void bang(ServerLevel level, Vec3 at, LivingEntity by) {
        // A player thrower is spared and enables mob stuns; a mob thrower or null attacker affects
        // players only.
        boolean ours = by instanceof Player;
        // base audible bang (everyone)
        level.playSound(null, at.x, at.y, at.z, ModRegistry.FLASHBANG_BANG.get(),
                SoundSource.HOSTILE, 4.0f, 0.95f + level.getRandom().nextFloat() * 0.1f);
        level.sendParticles(net.minecraft.core.particles.ColorParticleOption.create(
                        net.minecraft.core.particles.ParticleTypes.FLASH, 0xFFFFFFFF),
                at.x, at.y, at.z, 2, 0, 0, 0, 0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, at.x, at.y, at.z, 30,
                0.2, 0.2, 0.2, 0.25);
        level.sendParticles(new DustParticleOptions(0xFFFFF0, 2.5f), at.x, at.y + 0.2, at.z, 20,
                0.6, 0.4, 0.6, 0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.2,
                at.z, 12, 0.5, 0.3, 0.5, 0.02);

        // Cube of half-width 7; the filter trims it to a sphere of radius 7.
        AABB box = new AABB(at, at).inflate(RADIUS);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                en -> en.isAlive() && en.distanceToSqr(at) <= RADIUS * RADIUS)) {
            if (!sees(level, e, at))
                continue; // behind cover: no effect
            // d sets the 4-block threshold for nausea and ring volume.
            double d = Math.sqrt(e.distanceToSqr(at));
            if (e instanceof ServerPlayer p) {
                if (p.isCreative() || p.isSpectator())
                    continue;
                // The thrower is exempt only when it is a player.
                if (ours && p == by)
                    continue;
                // ~2 s of blindness
                p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, true));
                if (d < 4.0) // close by: nausea as well
                    p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0, false, false, true));
                // per-player local ring, louder up close
                float vol = d < 4.0 ? 1.0f : 0.6f;
                float pitch = 1.0f;
                // The packet goes to this player alone, positioned on them, so only they hear the
                // ring. orElseThrow throws if the sound holder is not bound.
                p.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                        net.zensalio.ModRegistry.FLASHBANG_RING.getHolder().orElseThrow(),
                        SoundSource.PLAYERS, p.getX(), p.getY(), p.getZ(), vol, pitch,
                        level.getRandom().nextLong()));
            } else if (ours && e instanceof Mob m && e != by) {
                // stun the mob for ~2.5 s: slow + weak + drop any target.
                // Effects expire on their own.
                m.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 3, false, true, true));
                // Together with SLOWNESS IV, this lasts 50 ticks, or 2.5 seconds.
                m.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 50, 1, false, true, true));
                // Clearing the target and stopping navigation makes the mob abandon its current
                // chase at once.
                m.setTarget(null);
                m.getNavigation().stop();
            }
        }
    }

    /**
     * Casts a ray from the entity's eyes to the blast point against visual block shapes, ignoring
     * fluids.
     */
    private static boolean sees(ServerLevel level, LivingEntity e, Vec3 at) {
        Vec3 eye = e.getEyePosition();
        net.minecraft.world.phys.BlockHitResult r = level.clip(new net.minecraft.world.level.ClipContext(eye, at,
                net.minecraft.world.level.ClipContext.Block.VISUAL,
                net.minecraft.world.level.ClipContext.Fluid.NONE, e));
        // A hit within about 0.71 blocks of the point still counts as seen, so the surface the
        // grenade rests against does not block its own blast.
        return r.getType() == HitResult.Type.MISS || r.getLocation().distanceToSqr(at) < 0.5;
    }
}
