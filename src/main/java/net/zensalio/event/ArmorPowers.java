package net.zensalio.event;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.item.ArmorSet;
import net.zensalio.item.ButcherRage;

/**
 * The passive powers of the hollow armor sets: per-tick bonuses for the sets that need them,
 * and the reactions that fire when a wearer deals or takes a melee blow.
 */
public final class ArmorPowers {
    private ArmorPowers() {}

    /** Per-wearer cooldown (ticks) on the Braxton mist burst. */
    private static final int MIST_COOLDOWN = 8 * 20;
    /**
     * Game time of each wearer's last mist burst. Weak keys let an entry go once its player object
     * is no longer referenced.
     */
    private static final Map<Player, Long> MIST_AT = new WeakHashMap<>();

    /** Wearers the Mothwing glide cue is already playing for, so the sound fires once per glide
     *  rather than every slow-falling tick. */
    private static final Map<Player, Boolean> GLIDING = new WeakHashMap<>();

    /** Last game time the Gardener's Ward sound played for each wearer. */
    private static final Map<LivingEntity, Long> WARDED_AT = new WeakHashMap<>();

    /** Run the full-set bonus of the sets not handled directly in the server tick. Called every
     *  10 server ticks. */
    static void tick(ServerPlayer player, ArmorSet set, ServerLevel level) {
        // The Mothwing glide state is dropped as soon as the set is not worn.
        if (set != ArmorSet.MOTHWING) GLIDING.remove(player);

        // Gardener's Weeds: coax nearby crops and shed petals while walking.
        if (set == ArmorSet.GARDENERS_WEEDS) { tend(player, level); return; }
        // Only Mothwing goes on from here. Any other set routed here only has its glide state
        // cleared.
        if (set != ArmorSet.MOTHWING) return;

        // Mothwing: a long fall eases to a glide.
        boolean gliding = !player.onGround() && !player.isInWater()
                && !player.getAbilities().flying && !player.isFallFlying()
                && player.getDeltaMovement().y < -0.10 && player.fallDistance > 1.5
                && !player.isShiftKeyDown();
        // A glide needs a real fall: sinking faster than 0.10 blocks per tick with more than 1.5
        // blocks fallen. Flying, elytra, water or sneaking all cancel it.
        if (gliding) {
            // Slow Falling slightly outlasts the 10-tick refresh interval.
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 14, 0, true, false, false));
            level.sendParticles(ParticleTypes.WHITE_ASH, player.getX(), player.getY() + 1.2, player.getZ(), 12, 0.6, 0.3, 0.6, 0.01);
            // The glide cue plays on the first tick of each glide.
            if (GLIDING.put(player, Boolean.TRUE) == null) {
                level.playSound(null, player.getX(), player.getY() + 1.0, player.getZ(),
                        ModRegistry.MOTHWING_GLIDE.get(), SoundSource.PLAYERS, 0.8f, 0.95f + player.getRandom().nextFloat() * 0.1f);
            }
        } else if (player.onGround() || player.isInWater()) {
            // The glide state clears only on ground or in water. A mid-air lull below the speed
            // threshold does not replay the cue when the fall resumes.
            GLIDING.remove(player);
        }

        // Mothwing sees in the dark: an ambient Night Vision grant in deep darkness, removed again
        // in light. Only a short ambient effect is touched, never a longer or non-ambient one.
        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        MobEffectInstance sight = player.getEffect(MobEffects.NIGHT_VISION);
        // Raw brightness runs from 0 to 15. Night Vision is granted only at 5 or darker.
        if (level.getMaxLocalRawBrightness(eyes) <= 5) {
            // The grant is 280 ticks and is renewed once under 240. With calls every 10 ticks, the
            // remaining time never drops near 200, where Night Vision starts to flicker.
            if (sight == null || sight.isAmbient() && sight.getDuration() < 240) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 280, 0, true, false, true));
            }
        } else if (sight != null && sight.isAmbient() && sight.getDuration() <= 280) {
            player.removeEffect(MobEffects.NIGHT_VISION);
        }
    }

    /** Reactive powers, called from {@link ArmorSets}' hurt listener. */
    static void onHurt(LivingEntity victim, DamageSource source, float amount) {
        // Only direct melee bites back.
        if (!(victim.level() instanceof ServerLevel level)) return;
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;
        // A projectile is its own direct entity, so arrows and the like are excluded here. So is
        // self-inflicted damage.
        if (source.getDirectEntity() != attacker || attacker == victim) return;

        // Butcher's Garb: every blow bleeds the victim and feeds the rage; a killing blow heals.
        if (ArmorSets.fullSet(attacker) == ArmorSet.BUTCHERS_GARB) {
            // Every qualifying blow wounds and ignites, lethal or not.
            BleedingEffect.wound(victim, attacker, 40);
            ButcherRage.ignite(attacker, level.getGameTime());
            // A kill is judged from the hurt amount against the victim's current health. The heal,
            // particles and sound happen only when the attacker is below full health.
            if (amount >= victim.getHealth() && attacker.getHealth() < attacker.getMaxHealth()) {
                attacker.heal(4.0f);
                level.sendParticles(ModRegistry.BLOOD_MIST.get(),
                        attacker.getX(), attacker.getY() + attacker.getBbHeight() * 0.6, attacker.getZ(),
                        8, 0.3, 0.4, 0.3, 0.0);
                level.playSound(null, attacker.getX(), attacker.getY() + 1.0, attacker.getZ(),
                        ModRegistry.BUTCHER_FEED.get(), SoundSource.PLAYERS, 0.9f, 0.9f + attacker.getRandom().nextFloat() * 0.2f);
            }
        }

        // The Butcher check above applies to any victim. Only a player can wear the Braxton mist.
        if (!(victim instanceof Player wearer)) return; // Braxton's mist is a wearer-only power

        // Braxton Shell: a close attacker triggers a mist burst, gated by a cooldown.
        if (ArmorSets.fullSet(wearer) == ArmorSet.BRAXTON_SHELL && attacker.distanceToSqr(wearer) < 36.0) {
            long now = level.getGameTime();
            Long last = MIST_AT.get(wearer);
            // MIST_COOLDOWN is 160 ticks, 8 seconds at 20 ticks per second.
            if (last == null || now - last >= MIST_COOLDOWN) { MIST_AT.put(wearer, now); mist(level, wearer); }
        }
    }

    /**
     * A null entity counts as not wearing the set.
     */
    public static boolean hazmat(LivingEntity e) { return e != null && ArmorSets.fullSet(e) == ArmorSet.HAZMAT; }

    public static boolean wardsFlies(LivingEntity e) { return e != null && ArmorSets.fullSet(e) == ArmorSet.GARDENERS_WEEDS; }

    /** Flies scatter off a Gardener's Weeds wearer, with a throttled ward sound. */
    public static void scatter(ServerLevel level, LivingEntity wearer) {
        double cx = wearer.getX(), cy = wearer.getY() + wearer.getBbHeight() * 0.6, cz = wearer.getZ();
        level.sendParticles(ModRegistry.CARRION_FLY.get(), cx, cy, cz, 16, 0.3, 0.45, 0.3, 0.12);
        level.sendParticles(ModRegistry.PETAL.get(), cx, wearer.getY() + wearer.getBbHeight(), cz, 3, 0.3, 0.1, 0.3, 0.02);
        // The sound plays at most once every 40 ticks per wearer; a clock that went backwards resets it.
        long now = level.getGameTime();
        Long last = WARDED_AT.get(wearer);
        if (last == null || now - last >= 40L || now < last) {
            WARDED_AT.put(wearer, now);
            level.playSound(null, cx, cy, cz, ModRegistry.GARDENERS_WARD.get(), SoundSource.PLAYERS,
                    0.9f, 0.92f + wearer.getRandom().nextFloat() * 0.16f);
        }
    }

    /** Random-tick a few crops or saplings around the wearer, and shed petals while moving. */
    private static void tend(ServerPlayer player, ServerLevel level) {
        RandomSource random = player.getRandom();
        BlockPos feet = player.blockPosition();
        for (int i = 0; i < 4; i++) {
            // Four samples per call from a 9×3×9 box around the feet: −4..4 on the horizontal axes
            // and −1..1 vertically.
            BlockPos pos = feet.offset(random.nextInt(9) - 4, random.nextInt(3) - 1, random.nextInt(9) - 4);
            // Unloaded positions are skipped so tending never reaches into unloaded chunks.
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if ((state.is(BlockTags.CROPS) || state.is(BlockTags.SAPLINGS)) && state.isRandomlyTicking()) {
                state.randomTick(level, pos, random);
                // Particles show only when the random tick actually changed the block.
                if (level.getBlockState(pos) != state) {
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5,
                            pos.getZ() + 0.5, 3, 0.25, 0.25, 0.25, 0.0);
                }
            }
        }
        double moved = player.getKnownMovement().horizontalDistanceSqr();
        // A squared horizontal move above 0.002 is about 0.045 blocks per tick. Petals then fall
        // on roughly one call in three.
        if (moved > 0.002 && random.nextInt(3) == 0) {
            level.sendParticles(ModRegistry.PETAL.get(), player.getX(),
                    player.getY() + player.getBbHeight() + 0.1, player.getZ(), 1, 0.25, 0.05, 0.25, 0.01);
        }
    }

    /** The Braxton mist: poisons, weakens and burns nearby non-player mobs not allied to the wearer. */
    private static void mist(ServerLevel level, Player wearer) {
        double y = wearer.getY() + 1.0;
        level.sendParticles(new DustParticleOptions(9416816, 2.2f), wearer.getX(), y, wearer.getZ(), 60, 1.4, 0.7, 1.4, 0.0);
        level.sendParticles(new DustParticleOptions(14217416, 1.4f), wearer.getX(), y, wearer.getZ(), 30, 1.0, 0.5, 1.0, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, wearer.getX(), y, wearer.getZ(), 10, 0.8, 0.4, 0.8, 0.02);
        level.playSound(null, wearer.getX(), y, wearer.getZ(), ModRegistry.BRAXTON_MIST.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        // The wearer is both source and cause of the burn, so any kill is credited to the wearer.
        DamageSource burn = wearer.damageSources().indirectMagic(wearer, wearer);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, wearer.getBoundingBox().inflate(3.5, 1.5, 3.5))) {
            // Players are never hit, allied or not.
            if (e != wearer && !e.isAlliedTo(wearer) && !(e instanceof Player)) {
                e.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1), wearer);
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), wearer);
                e.hurtServer(level, burn, 2.0f);
            }
        }
    }
}
