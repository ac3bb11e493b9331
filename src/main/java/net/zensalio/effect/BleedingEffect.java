package net.zensalio.effect;

import net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.Antlerkin;
import net.zensalio.entity.Broadcast;
import net.zensalio.entity.HollowNeighbor;
import net.zensalio.entity.LullabyMother;
import net.zensalio.entity.TheHymnal;
import net.zensalio.entity.TheUnderneath;
import net.zensalio.entity.TheWatcher;
import net.zensalio.event.ArmorSets;
import net.zensalio.event.BleedStun;
import net.zensalio.item.ArmorSet;

/**
 * <b>BLEEDING</b>: a wound that drips, pools and pulses damage. Stacks up to
 * amplifier 2 when re-wounded while already bleeding. Pulses come faster while
 * moving and slower while sneaking.
 *
 * <p>{@link #immune} says which entities it never applies to.
 */
public class BleedingEffect extends MobEffect {

    /**
     * pulse resolves this through the level's registry and throws if no damage type with this id
     * is registered.
     */
    public static final ResourceKey<DamageType> BLEED =
            ResourceKey.create(Registries.DAMAGE_TYPE, ZensaLio.id("bleeding"));

    public BleedingEffect() {
        super(MobEffectCategory.HARMFUL, 0x7A0A10);
    }

    public static void registerEvents() {
        // Refuse the effect outright for immune entities.
        ServerMobEffectEvents.ALLOW_ADD.register((effect, entity, ctx) ->
                !(effect.getEffect().value() instanceof BleedingEffect) || !immune(entity));
    }

    /** Entities that never bleed: these bosses and mobs, and a full Stitchskin set. */
    public static boolean immune(LivingEntity e) {
        // Checked both when the effect is added and on every tick, so an entity that turns immune
        // while bleeding loses the effect on its next tick.
        return e instanceof LullabyMother
                || e instanceof Broadcast
                || e instanceof TheUnderneath
                || e instanceof HollowNeighbor
                || e instanceof TheWatcher
                || e instanceof Antlerkin
                || ArmorSets.fullSet(e) == ArmorSet.STITCHSKIN;
    }

    /**
     * Open, or reopen, a wound. Each cut while already bleeding raises the
     * amplifier by one, up to 2.
     */
    public static void wound(LivingEntity target, Entity attacker, int ticks) {
        if (immune(target)) return;

        Holder<MobEffect> bleeding = ModRegistry.BLEEDING.getHolder().orElseThrow();
        MobEffectInstance had = target.getEffect(bleeding);
        // The amplifier steps through 0, 1 and 2, then stays at 2 for every further cut.
        int amp = had == null ? 0 : Math.min(2, had.getAmplifier() + 1);
        // Re-wounding never shortens a wound that has more time left than the
        // new cut.
        int keep = had == null ? ticks : Math.max(ticks, had.getDuration());
        // Removing first makes the new instance replace the old one outright instead of being
        // merged into it.
        target.removeEffect(bleeding);
        // Not ambient, with particles and icon shown; the attacker is passed as the effect's
        // source.
        target.addEffect(new MobEffectInstance(bleeding, keep, amp, false, true, true), attacker);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplification) {
        // Runs every tick; applyEffectTick spaces its trail, drips and pulses by tickCount.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity mob, int amplification) {
        // A false return ends the effect, both for a dead mob and for one that has become immune.
        if (!mob.isAlive()) return false;

        if (immune(mob)) return false;

        boolean moving = moving(mob);

        // A blood trail while moving.
        if (moving && mob.tickCount % 3 == 0) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    mob.getX(), mob.getY() + mob.getBbHeight() * 0.45, mob.getZ(),
                    1 + amplification,
                    mob.getBbWidth() * 0.25, mob.getBbHeight() * 0.1, mob.getBbWidth() * 0.25,
                    0.0);
        }

        // Steady dripping between pulses, faster at higher amplifiers.
        int dribble = amplification >= 2 ? 2 : (amplification == 1 ? 3 : 5);
        // Amplifier 0 drips every 5 ticks, 1 every 3, and 2 every 2 with one or two drops.
        if (mob.tickCount % dribble == 0) {
            dribble(level, mob, 1 + (amplification >= 2 && mob.getRandom().nextBoolean() ? 1 : 0));
        }

        BleedStun.bleedingAt(level, mob, amplification);

        // The Hymnal weeps blood at the highest amplifier.
        if (mob instanceof TheHymnal && amplification >= 2) {
            weep(level, mob);
        }

        int every = pulseEvery(amplification, moving, mob.isShiftKeyDown());
        // tickCount is the mob's age, not the effect's, so the first pulse lands anywhere from
        // this tick to one full interval after the wound.
        if (mob.tickCount % every != 0) return true;

        pulse(level, mob, amplification);
        return true;
    }

    /**
     * Ticks between damage pulses: 20, 13 or 8 by amplifier, two thirds of that
     * while moving, half again as long while resting, and never under four.
     */
    public static int pulseEvery(int amplification, boolean moving, boolean resting) {
        // Amplifier 0 gives 20, 13 while moving and 30 while sneaking; 1 gives 13, 8 and 19; 2
        // gives 8, 5 and 12. Integer division rounds down, amplifiers above 2 count as 2, and
        // moving wins over sneaking.
        int every = amplification >= 2 ? 8 : (amplification == 1 ? 13 : 20);

        // Moving bleeds faster, resting slower.
        if (moving)   every = every * 2 / 3;
        else if (resting) every = every * 3 / 2;
        return Math.max(4, every);
    }

    public static boolean moving(LivingEntity mob) {
        // A squared horizontal speed over 0.012 is about 0.11 blocks per tick; sprinting counts
        // even when standing still.
        return mob.isSprinting() || mob.getDeltaMovement().horizontalDistanceSqr() > 1.2e-2;
    }

    private static void pulse(ServerLevel level, LivingEntity mob, int amplification) {
            Holder<DamageType> type =
                    level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BLEED);

            // Whoever last hurt the mob gets the credit.
            LivingEntity culprit = mob.getLastHurtByMob();
            // No direct entity; culprit may be null, and then the bleed is uncredited.
            DamageSource source = new DamageSource(type, null, culprit);
            // An invulnerable mob gets no blood, sound or damage from this pulse.
            if (mob.isInvulnerableTo(level, source)) return;

            // 1.0 damage at amplifier 0, 1.5 at 1, and 2.0 at 2 and above.
            float per = 1.0F + 0.5F * Math.min(2, amplification);

            double cy = mob.getY() + mob.getBbHeight() * 0.6;
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    mob.getX(), cy, mob.getZ(),
                    5 + amplification * 4,
                    mob.getBbWidth() * 0.3, mob.getBbHeight() * 0.18, mob.getBbWidth() * 0.3,
                    0.14);
            dribble(level, mob, 4 + amplification * 3);

            // Pools form under the mob while it stands on the ground.
            if (mob.onGround()) {
                RandomSource rng = mob.getRandom();
                int pools = 1 + (amplification >= 2 ? 1 : 0);
                for (int i = 0; i < pools; i++) {
                    double px = mob.getX() + (rng.nextDouble() - 0.5) * mob.getBbWidth() * 0.6;
                    double pz = mob.getZ() + (rng.nextDouble() - 0.5) * mob.getBbWidth() * 0.6;
                    // Pool size is 1.0 to 1.2 at amplifier 0 and up to 1.8 to 2.0 at 2.
                    double size = 1.0 + 0.4 * amplification + rng.nextDouble() * 0.2;
                    // A count of 0 sends one particle and passes the three offsets as its motion,
                    // times the last argument; here the first offset carries the size.
                    level.sendParticles(ModRegistry.BLOOD_POOL.get(),
                            px, mob.getY() + 0.02, pz, 0, size, 0.0, 0.0, 1.0);
                }
            }
            level.playSound(null, mob.getX(), cy, mob.getZ(),
                    SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE,
                    0.35F + 0.15F * amplification, 0.55F + mob.getRandom().nextFloat() * 0.2F);

            // Lethal when health plus absorption does not exceed the pulse, e.g. 1.5 health and no
            // absorption against 2.0.
            if (mob.getHealth() + mob.getAbsorptionAmount() - per <= 0.0F) {
                // Finish it immediately rather than waiting out invulnerability.
                mob.setInvulnerableTime(0);
                // hurtServer runs the normal death handling, and the amount covers the absorption
                // plus a one-point margin.
                mob.hurtServer(level, source, per + mob.getAbsorptionAmount() + 1.0F);
                return;
            }

            // A non-lethal pulse takes absorption first and bypasses the hurt
            // cooldown, applying health loss directly.
            float fromAbsorb = Math.min(mob.getAbsorptionAmount(), per);
            mob.setAbsorptionAmount(mob.getAbsorptionAmount() - fromAbsorb);
            float rest = per - fromAbsorb;
            mob.getCombatTracker().recordDamage(source, per);
            // Health stays above zero here because the lethal case returned above. For example, 10
            // health, 1 absorption and a 1.5 pulse leave 0 absorption and 9.5 health.
            if (rest > 0.0F) mob.setHealth(mob.getHealth() - rest);
            // setHealth raises no hurt event, so the damage is broadcast and announced by hand.
            level.broadcastDamageEvent(mob, source);
            mob.gameEvent(GameEvent.ENTITY_DAMAGE);
    }

    /**
     * Drops of blood falling from around the mob's body, spread by its
     * bounding-box width.
     */
    private static void dribble(ServerLevel level, LivingEntity mob, int drops) {
        RandomSource rng = mob.getRandom();
        double r = mob.getBbWidth() * 0.42;
        // Drops start on a ring of 0.42 width, pulled in to 60-100% of it, between 30% and 45% of
        // the height.
        for (int i = 0; i < drops; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double x = mob.getX() + Math.cos(a) * r * (0.6 + 0.4 * rng.nextDouble());
            double z = mob.getZ() + Math.sin(a) * r * (0.6 + 0.4 * rng.nextDouble());
            double y = mob.getY() + mob.getBbHeight() * (0.30 + rng.nextDouble() * 0.15);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    x, y, z, 0,
                    Math.cos(a) * 0.01, -0.04 - rng.nextDouble() * 0.04, Math.sin(a) * 0.01,
                    1.0);
        }
    }

    /**
     * Blood tears from both eyes and drips from the mouth, placed in front of
     * the head along its facing and scaled with the mob.
     */
    private static void weep(ServerLevel level, LivingEntity mob) {
        RandomSource rng = mob.getRandom();
        float yaw = mob.yHeadRot * Mth.DEG_TO_RAD;
        // Forward on the ground plane from the head yaw; right is that vector turned a quarter
        // turn.
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);
        // Every offset scales with getScale, so the face positions follow a resized mob.
        double s = mob.getScale();
        Vec3 face = mob.position().add(fwd.scale(0.21 * s));

        // Tears every third tick, one per eye.
        if (mob.tickCount % 3 == 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 eye = face.add(right.scale(side * 0.094 * s)).add(0, 2.30 * s, 0);
                level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                        eye.x, eye.y, eye.z, 0,
                        fwd.x * 0.015, -0.02, fwd.z * 0.015, 1.0);
            }
        }
        // The mouth drips every second tick, one or two drops at a time, spread sideways.
        if (mob.tickCount % 2 == 0) {
            Vec3 mouth = face.add(fwd.scale(0.03)).add(0, 2.08 * s, 0);
            int n = 1 + rng.nextInt(2);
            for (int i = 0; i < n; i++) {
                double sp = 0.02 + rng.nextDouble() * 0.04;
                level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                        mouth.x + right.x * (rng.nextDouble() - 0.5) * 0.12,
                        mouth.y,
                        mouth.z + right.z * (rng.nextDouble() - 0.5) * 0.12,
                        0, fwd.x * sp, -0.01 - rng.nextDouble() * 0.03, fwd.z * sp, 1.0);
            }
        }
        if (mob.tickCount % 40 == 0) {
            level.playSound(null, mob.getX(), mob.getEyeY(), mob.getZ(),
                    SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE, 0.6F, 0.45F);
        }
    }
}
