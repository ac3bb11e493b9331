package net.zensalio.event;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.item.HollowWeaponItem;
import net.zensalio.platform.LivingChangeTargetEvent;
import net.zensalio.platform.LivingHurtEvent;

/** Per-hit effects of the hollow weapons: each blow leaves something behind,
 *  lighter on a partly charged swing, heavier on a full charge. Charge is
 *  read once per swing through the attack callback rather than per tick. */
public final class WeaponEffects {
    private WeaponEffects() {}

    /** The charge of each player's last swing. Keyed weakly by the attacker,
     *  so a player leaving cannot pin anything. */
    private static final Map<Player, Float> SWING_CHARGE = new WeakHashMap<>();

    public static void register() {
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            rememberCharge(player);
            return InteractionResult.PASS;
        });
        LivingHurtEvent.listen(WeaponEffects::onHurt);
        LivingChangeTargetEvent.listen(event -> {
            if (WeaponAbilities.hidden(event.getNewTarget())) event.setNewTarget(null);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> WeaponAbilities.tick());
    }

    /** Store this swing's charge for the hurt event it is about to cause.
     *  Server side only. */
    private static void rememberCharge(Player player) {
        if (!player.level().isClientSide()) {
            SWING_CHARGE.put(player, player.getAttackStrengthScale(0.5f));
        }
    }

    /** Was the attacker's blow landed at full charge? Without a recorded swing
     *  the player's current charge is used. A mob has no swing to charge, so
     *  it always counts. */
    static boolean charged(LivingEntity attacker) {
        if (attacker instanceof Player player) {
            Float charge = SWING_CHARGE.get(player);
            return (charge != null ? charge : player.getAttackStrengthScale(0.5f)) > 0.9f;
        }
        return true;
    }

    // -- helpers -----------------------------------------------------------

    private static void play(ServerLevel level, LivingEntity at, net.minecraft.sounds.SoundEvent sound,
                             float volume, float pitch) {
        level.playSound(null, at.getX(), at.getY() + at.getBbHeight() * 0.5, at.getZ(),
                sound, SoundSource.PLAYERS, volume,
                pitch * (0.92f + at.getRandom().nextFloat() * 0.16f));
    }

    private static void burst(ServerLevel level, ParticleOptions type, LivingEntity at,
                              int count, double speed) {
        level.sendParticles(type, at.getX(), at.getY() + at.getBbHeight() * 0.55, at.getZ(),
                count, at.getBbWidth() * 0.3, at.getBbHeight() * 0.25, at.getBbWidth() * 0.3,
                speed);
    }

    // -- dispatch ----------------------------------------------------------

    public static void onHit(HollowWeaponItem.Kind kind, ItemStack stack,
                             LivingEntity target, LivingEntity attacker) {
        if (!(target.level() instanceof ServerLevel level)) return;
        boolean full = charged(attacker);
        switch (kind) {
            case CLEAVER -> {
                burst(level, ModRegistry.BLOOD_DROP.get(), target, full ? 22 : 8, 0.18);
                if (full) {
                    BleedingEffect.wound(target, attacker, 80);
                    level.sendParticles(ModRegistry.BLOOD_POOL.get(), target.getX(),
                            target.getY() + 0.02, target.getZ(), 1, 0.2, 0, 0.2, 0);
                }
                play(level, target, ModRegistry.CLEAVER_HIT.get(),
                        full ? 1.0f : 0.6f, 1.0f);
            }
            case SCYTHE -> {
                burst(level, ModRegistry.BONE_ASH.get(), target, 10, 0.04);
                if (full) reap(level, target, attacker);
            }
            case STATIC -> {
                burst(level, ModRegistry.STATIC_SPARK.get(), target, full ? 16 : 6, 0.08);
                if (full) arc(level, target, attacker);
            }
            case REQUIEM -> {
                burst(level, ModRegistry.HOLY_EMBER.get(), target, full ? 14 : 5, 0.05);
                if (full) lastRites(level, target, attacker);
            }
            default -> WeaponAbilities.onHit(kind, target, attacker, level, full);
        }
    }

    /** Legal game to strike: alive, not the wielder or an ally, and not a
     *  player, an armor stand, a villager or a tame pet. */
    public static boolean fairGame(LivingEntity e, LivingEntity attacker) {
        return e != attacker && e.isAlive() && !e.isAlliedTo(attacker)
                && !(e instanceof Player) && !(e instanceof net.minecraft.world.entity.decoration.ArmorStand)
                && !(e instanceof net.minecraft.world.entity.npc.villager.AbstractVillager)
                && !(e instanceof net.minecraft.world.entity.TamableAnimal tame && tame.isTame());
    }

    // -- the Scythe: a wide reap -------------------------------------------

    /** Sweep half the attack damage through a cone in the attacker's facing,
     *  and cut a bone crescent through the air. */
    private static void reap(ServerLevel level, LivingEntity target, LivingEntity attacker) {
        float damage = (float) attacker.getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 0.5f;
        net.minecraft.world.phys.Vec3 look = attacker.getLookAngle()
                .multiply(1, 0, 1).normalize();
        net.minecraft.world.damagesource.DamageSource source =
                attacker instanceof Player p
                        ? attacker.damageSources().playerAttack(p)
                        : attacker.damageSources().mobAttack(attacker);
        float yRot = attacker.getYRot() * net.minecraft.util.Mth.DEG_TO_RAD;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                attacker.getBoundingBox().inflate(3.8, 1, 3.8))) {
            if (e == target || !fairGame(e, attacker)) continue;
            net.minecraft.world.phys.Vec3 to = e.position().subtract(attacker.position())
                    .multiply(1, 0, 1);
            double dist = to.length();
            if (dist > 3.8 || (dist > 0.5 && to.scale(1 / dist).dot(look) < 0.25)) continue;
            if (e.hurtServer(level, source, damage)) {
                e.knockback(0.45, net.minecraft.util.Mth.sin(yRot), -net.minecraft.util.Mth.cos(yRot),
                        source, damage);
                burst(level, ModRegistry.BONE_ASH.get(), e, 8, 0.04);
            }
        }
        // The crescent itself: one particle straight in front of the attacker.
        net.minecraft.world.phys.Vec3 at = attacker.position().add(look.scale(1.6))
                .add(0, attacker.getBbHeight() * 0.55, 0);
        level.sendParticles(ModRegistry.SLASH_BONE.get(), at.x, at.y, at.z, 0,
                0.4, 2.1, 0, 1);
        play(level, attacker, ModRegistry.SCYTHE_REAP.get(), 1.0f, 1.0f);
    }

    // -- the Static weapon: a chain -----------------------------------------

    /** Jump the charge to up to three nearby foes in sight, hopping within
     *  six blocks of the last one struck and drawing a bolt each time. */
    private static void arc(ServerLevel level, LivingEntity target, LivingEntity attacker) {
        java.util.List<LivingEntity> struck = new java.util.ArrayList<>();
        struck.add(target);
        LivingEntity from = target;
        net.minecraft.world.damagesource.DamageSource source =
                attacker.damageSources().indirectMagic(attacker, attacker);
        for (int jump = 0; jump < 3; jump++) {
            LivingEntity next = null;
            double best = 6.0 * 6.0;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    from.getBoundingBox().inflate(6.0))) {
                if (!(e instanceof net.minecraft.world.entity.monster.Enemy)
                        || struck.contains(e) || !fairGame(e, attacker)
                        || !from.hasLineOfSight(e)) continue;
                double d = e.distanceToSqr(from);
                if (d < best) { best = d; next = e; }
            }
            if (next == null) break;
            zap(level, from, next);
            next.hurtServer(level, source, 4.0f - jump * 0.75f);
            burst(level, ModRegistry.STATIC_SPARK.get(), next, 10, 0.08);
            struck.add(next);
            from = next;
        }
        play(level, target, ModRegistry.STATIC_ARC.get(),
                struck.size() > 1 ? 1.0f : 0.7f, 1.0f);
    }

    /** A jagged line of static from one target to the next: segments nudged
     *  off the straight path so it reads as a bolt, not a laser. */
    private static void zap(ServerLevel level, LivingEntity source, LivingEntity dest) {
        net.minecraft.world.phys.Vec3 start = source.position()
                .add(0, source.getBbHeight() * 0.6, 0);
        net.minecraft.world.phys.Vec3 end = dest.position()
                .add(0, dest.getBbHeight() * 0.6, 0);
        int segments = 7;
        net.minecraft.world.phys.Vec3 prev = start;
        for (int i = 1; i <= segments; i++) {
            net.minecraft.world.phys.Vec3 point = start.lerp(end,
                    i / (double) segments);
            if (i < segments) {
                point = point.add(
                        (source.getRandom().nextDouble() - 0.5) * 0.6,
                        (source.getRandom().nextDouble() - 0.5) * 0.6,
                        (source.getRandom().nextDouble() - 0.5) * 0.6);
            }
            int steps = Math.max(1, (int) (prev.distanceTo(point) / 0.18));
            for (int s = 0; s < steps; s++) {
                net.minecraft.world.phys.Vec3 q = prev.lerp(point,
                        s / (double) steps);
                level.sendParticles(ModRegistry.STATIC_SPARK.get(), q.x, q.y, q.z,
                        1, 0, 0, 0, 0);
            }
            prev = point;
        }
    }

    // -- the Requiem: the last rites ----------------------------------------

    /** Set the target burning and lay a ring of embers under it. */
    private static void lastRites(ServerLevel level, LivingEntity target, LivingEntity attacker) {
        target.igniteForTicks(80);
        double y = target.getY() + 0.1;
        for (int i = 0; i < 28; i++) {
            double a = i / 28.0 * Math.PI * 2;
            level.sendParticles(ModRegistry.HOLY_EMBER.get(),
                    target.getX() + Math.cos(a) * 1.1, y,
                    target.getZ() + Math.sin(a) * 1.1, 1, 0, 0, 0, 0);
        }
        level.sendParticles(ModRegistry.HOLY_EMBER.get(), target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                18, 0.25, target.getBbHeight() * 0.35, 0.25, 0.03);
        play(level, target, ModRegistry.REQUIEM_TOLL.get(), 1.0f, 1.0f);
    }

    // -- hurt event ---------------------------------------------------------

    private static void onHurt(LivingHurtEvent event) {
        event.setAmount(WeaponAbilities.modifyDamage(event.getEntity(), event.getSource(),
                event.getAmount()));
        net.minecraft.world.damagesource.DamageSource source = event.getSource();
        // A direct blow with the Requiem in the main hand hits Creepypastas harder.
        if (event.getEntity() instanceof net.zensalio.entity.CreepypastaEntity
                && source.getEntity() instanceof LivingEntity attacker
                && source.getDirectEntity() == attacker
                && attacker.getMainHandItem().getItem() instanceof HollowWeaponItem weapon
                && weapon.kind() == HollowWeaponItem.Kind.REQUIEM) {
            event.setAmount(event.getAmount() * 1.35f);
        }
    }
}
