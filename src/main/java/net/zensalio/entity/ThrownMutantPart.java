/*
 * Throws a single mutant-part item and, when it hits on the server, turns it into a lure drop, a
 * fly-jar shatter or a gut-bomb burst chosen by the item. While in flight, clients draw a coloured
 * dust trail every other tick. gutBurst and shatter are public and static, so other code can
 * trigger the same effects at any point without a projectile.
 */
package net.zensalio.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * A thrown mutant part. On impact a screamer lure is dropped, a fly jar shatters and releases flies,
 * and anything else bursts as a gut bomb.
 */
public class ThrownMutantPart extends ThrowableItemProjectile {

    public ThrownMutantPart(EntityType<? extends ThrownMutantPart> type, Level level) {
        super(type, level);
    }

    /** Loose a part toward where the thrower is looking. */
    public static void toss(ServerLevel level, LivingEntity thrower, ItemStack stack, float speed) {
        ThrownMutantPart p = new ThrownMutantPart(ModRegistry.THROWN_MUTANT_PART.get(), level);
        p.setOwner(thrower);
        // Only one item travels in the projectile; the caller's stack is not reduced here.
        p.setItem(stack.copyWithCount(1));
        p.setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        // Launches along the thrower's pitch and yaw with no extra pitch and an inaccuracy of 1.0.
        p.shootFromRotation(thrower, thrower.getXRot(), thrower.getYRot(), 0.0f, speed, 1.0f);
        level.addFreshEntity(p);
    }

    @Override
    protected Item getDefaultItem() {
        return ModRegistry.GUT_BOMB.get();
    }

    public static final double GUT_RADIUS = 4.0;
    public static final float GUT_DAMAGE = 7.0f;
    public static final int JAR_FLIES = 4;

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!(level() instanceof ServerLevel level)) return;
        // An entity hit centres the effect on the victim's feet; a block hit uses the projectile's
        // own position.
        Vec3 at = hit instanceof EntityHitResult e ? e.getEntity().position() : position();
        // A non-living or missing owner gives null, and gutBurst then uses generic damage, while
        // shatter gives the flies no owner.
        LivingEntity by = getOwner() instanceof LivingEntity l ? l : null;
        Item item = getItem().getItem();

        if (item == ModRegistry.SCREAMER_LURE.get()) {
            // drop a screamer lure where it landed
            net.zensalio.entity.ScreamerLure.drop(level, at.add(0, 0.1, 0), getYRot());
            level.playSound(null, at.x, at.y, at.z, ModRegistry.LURE_POP.get(),
                    SoundSource.PLAYERS, 0.5f, 1.6f);
        } else if (item == ModRegistry.FLY_JAR.get()) {
            // the jar breaks and lets the flies loose
            shatter(level, at.add(0, 0.3, 0), by);
        } else {
            // anything else bursts as a gut bomb
            gutBurst(level, at.add(0, 0.4, 0), by);
        }
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        // client-side dust trail while in flight
        if (level().isClientSide() && tickCount % 2 == 0) {
            Item item = getItem().getItem();
            // Fly jars trail their own dust colour; every other item uses the same colour as the
            // gut-burst dust cloud.
            int col = item == ModRegistry.FLY_JAR.get() ? 0xB8A890 : 0x8A1A22;
            level().addParticle(new net.minecraft.core.particles.DustParticleOptions(col, 0.6f),
                    getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    // the bomb itself: hurts, sickens and knocks back everything nearby
    public static void gutBurst(ServerLevel level, Vec3 at, LivingEntity by) {
        level.playSound(null, at.x, at.y, at.z, ModRegistry.GUT_BOMB_BURST.get(),
                SoundSource.PLAYERS, 2.4f, 0.95f + level.getRandom().nextFloat() * 0.15f);
        level.sendParticles(ModRegistry.BLOOD_MIST.get(),
                at.x, at.y, at.z, 60, 1.0, 0.6, 1.0, 0.22);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                at.x, at.y, at.z, 50, 0.5, 0.5, 0.5, 0.4);
        level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(0x8A1A22, 2.8f),
                at.x, at.y, at.z, 40, 1.4, 0.6, 1.4, 0.0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                at.x, at.y, at.z, 8, 0.4, 0.2, 0.4, 0.05);

        // The box reaches GUT_RADIUS out horizontally and 2.5 blocks up and down; the distance
        // check below then trims it to a sphere.
        AABB box = new AABB(at, at).inflate(GUT_RADIUS, 2.5, GUT_RADIUS);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                candidate -> candidate.isAlive() && candidate != by)) {
            // Distance is measured from the middle of each body, and anything beyond 4.5 blocks is
            // skipped.
            double d = e.position().add(0, e.getBbHeight() * 0.5, 0).distanceTo(at);
            if (d > GUT_RADIUS + 0.5) continue;
            // Creative and spectator players are left untouched.
            if (e instanceof net.minecraft.world.entity.player.Player p
                    && (p.isCreative() || p.isSpectator())) continue;
            // Falloff runs from 1 at the centre to 0 at 4.5 blocks; at 2.25 blocks k is 0.5,
            // giving 4.5 damage, 120 ticks of nausea, 0.775 sideways push and 0.4 upward.
            float k = (float) Math.max(0.0, 1.0 - d / (GUT_RADIUS + 0.5));

            e.hurtServer(level, by != null ? level.damageSources().thrown(by, by)
                    : level.damageSources().generic(), 1.0f + GUT_DAMAGE * k);
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.NAUSEA, 80 + (int) (80 * k), 0, false, true, true), by);

            // push away horizontally, reduced by knockback resistance
            Vec3 away = e.position().subtract(at).multiply(1, 0, 1);
            // Anything directly above or below the centre is pushed along +x so the push is never
            // zero-length.
            away = away.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : away.normalize();
            // A knockback resistance of 1 or more cancels the sideways push, but the upward part
            // still applies.
            double kb = (0.35 + 0.85 * k) * Math.max(0.0,
                    1.0 - e.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE));
            e.push(away.x * kb, 0.25 + 0.3 * k, away.z * kb);
            e.needsSync = true;
        }
    }

    // the jar: glass, a little blood and a handful of flies
    public static void shatter(ServerLevel level, Vec3 at, LivingEntity by) {
        level.playSound(null, at.x, at.y, at.z, ModRegistry.FLY_JAR_SHATTER.get(),
                SoundSource.PLAYERS, 1.4f, 0.95f + level.getRandom().nextFloat() * 0.1f);
        level.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                        net.minecraft.core.particles.ParticleTypes.ITEM, net.minecraft.world.item.Items.GLASS_BOTTLE),
                at.x, at.y, at.z, 16, 0.2, 0.2, 0.2, 0.12);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                at.x, at.y, at.z, 6, 0.2, 0.1, 0.2, 0.05);
        for (int i = 0; i < JAR_FLIES; i++) {
            // Each fly gets the thrower as owner only when the thrower is a player.
            net.minecraft.world.entity.player.Player owner = by instanceof net.minecraft.world.entity.player.Player p ? p : null;
            net.zensalio.entity.FleshFly.loose(level, at, owner);
        }
    }
}
