package net.zensalio.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.event.StaticEvents;

/** The host's brood — an egg-sac growing on a player's spine (same attach point as {@link Brood}).
 *
 *  The stage (1–100) is stored as a tiny movement-speed modifier, so it persists with the player.
 *  It grows one stage per {@link #TICKS_PER} ticks, staggered per entity. Along the way:
 *   - from the start, a small hunger cost that rises with the stage;
 *   - from {@link #SENSE_AT}, static crackles at the shoulders now and then;
 *   - from {@link #STRONG_AT}, pulses of strength and speed;
 *   - from {@link #FITS_AT}, fits that hold the host for a moment, more often as it ripens;
 *   - at {@link #FULL}, it bursts out of the host.
 *
 *  Staying alight for {@link #BURN_TICKS} ticks burns it out, but only below {@link #ROOTED_AT}.
 *  Surgery ({@link #cutOut}) removes it at any stage, at a cost in health and bleeding.
 */
public final class HostBrood {
    private HostBrood() {}

    public static final Identifier STAGE = ZensaLio.id("host_brood");
    /**
     * The stage is stored as stage * PER on movement speed, so even a full brood (100) adds only
     * 0.0001 speed.
     */
    private static final double PER = 1.0E-6;
    public static final int FULL = 100;
    public static final int TICKS_PER = 720;
    public static final int SENSE_AT    = 25;
    public static final int STRONG_AT   = 40;
    public static final int FITS_AT     = 50;
    public static final int ROOTED_AT   = 75;
    public static final int READY_AT    = 90;
    public static final int BURN_TICKS = 100;

    public static final ResourceKey<DamageType> BURST = ResourceKey.create(Registries.DAMAGE_TYPE, ZensaLio.id("brood_burst"));
    private static final Map<UUID, Integer> BURN = new HashMap<>();
    private static final Map<UUID, Integer> FIT  = new HashMap<>();   // ticks until the next brood_fit

    public static int stage(LivingEntity entity) {
        // Only players carry this stage. Every other entity reads 0 here, even if it carries a
        // modifier with this id.
        if (!(entity instanceof Player)) return 0;
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeModifier modifier = speed == null ? null : speed.getModifier(STAGE);
        // Rounds instead of truncating, so a stored 3.0E-6 that divides back to 2.9999… still
        // reads as stage 3.
        return modifier == null ? 0 : (int) Math.round(modifier.amount() / PER);
    }

    private static void set(Player player, int stage) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        // Removing first lets the same id be re-added. A stage of 0 or below leaves no modifier at
        // all, which is how a host is cleared.
        speed.removeModifier(STAGE);
        if (stage > 0) speed.addPermanentModifier(new AttributeModifier(STAGE, Math.min(FULL, stage) * PER, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Where the cyst pokes out between the shoulders. */
    public static Vec3 back(LivingEntity entity) {
        Vec3 behind = Vec3.directionFromRotation(0, entity.yBodyRot);
        return entity.position().add(behind.scale(-0.30D)).add(0, entity.getBbHeight() * 0.72D, 0);
    }

    public static boolean infect(ServerPlayer player, int startStage) {
        // Never reinfects an existing host or restarts its stage, and returns false so the caller
        // knows nothing happened.
        if (stage(player) > 0 || player.isCreative() || player.isSpectator() || !player.isAlive()) return false;
        set(player, Math.max(1, startStage));
        ServerLevel level = player.level();
        Vec3 spot = back(player);
        level.playSound(null, spot.x, spot.y, spot.z, ModRegistry.PARASITE_BURROW.get(), SoundSource.PLAYERS, 1.3F, 1.0F);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), spot.x, spot.y, spot.z, 10, 0.12, 0.12, 0.12, 0.12);
        level.sendParticles(new DustParticleOptions(0x6A1A98, 1.1F), spot.x, spot.y, spot.z, 12, 0.15, 0.15, 0.15, 0.0);
        player.sendSystemMessage(Component.translatable("message.zensalio.brood_in").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        player.addEffect(new MobEffectInstance(ModRegistry.BROOD_FIT.getHolder().orElseThrow(), 40, 0, false, false, false));
        StaticEvents.award(player, "something_inside");
        // First fit comes soonish (~2 min).
        FIT.put(player.getUUID(), 20 * 120);
        return true;
    }

    public static void tick(ServerPlayer player, int now) {
        int brood = stage(player);
        // Non-hosts are almost all ticks — return before any map work beyond dropping a stale burn counter.
        UUID id = player.getUUID();
        // The isEmpty test skips hashing the UUID on the common path. FIT entries are not touched
        // here.
        if (brood <= 0) { if (!BURN.isEmpty()) BURN.remove(id); return; }
        // Dead or spectating hosts are frozen: no burn, growth, hunger or fits.
        if (!player.isAlive() || player.isSpectator()) return;
        ServerLevel level = player.level();

        // Burning: exposure builds while alight and slowly decays otherwise. A warning shows after
        // 1.5 s alight; after 5 s a brood that hasn't rooted yet is burnt out.
        boolean alight = player.isOnFire() && !player.hasEffect(MobEffects.FIRE_RESISTANCE) && !player.isCreative();
        int burn = BURN.getOrDefault(id, 0);
        // Burn decays by one only on ticks where now is divisible by 3. For example, 90 ticks of
        // exposure take about 270 ticks to fade away.
        burn = alight ? burn + 1 : Math.max(0, burn - (now % 3 == 0 ? 1 : 0));
        if (burn > 0) BURN.put(id, burn);
        else BURN.remove(id);
        // Fires on the exact tick exposure climbs to 30. After it decays below 30, reaching 30
        // again warns again.
        if (alight && burn == 30) {
            player.sendOverlayMessage(Component.translatable(brood >= ROOTED_AT ? "message.zensalio.brood_too_big" : "message.zensalio.brood_burning")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        }
        // From ROOTED_AT on, exposure keeps counting but never burns the brood out.
        if (burn >= BURN_TICKS && brood < ROOTED_AT) {
            BURN.remove(id);
            set(player, 0);
            Vec3 at = back(player);
            level.playSound(null, at.x, at.y, at.z, ModRegistry.PARASITE_DEATH.get(), SoundSource.PLAYERS, 1.2F, 0.7F);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 10, 0.15, 0.20, 0.15, 0.02);
            level.sendParticles(new DustParticleOptions(0x2A0A38, 1.2F), at.x, at.y, at.z, 10, 0.15, 0.15, 0.15, 0.0);
            player.sendSystemMessage(Component.translatable("message.zensalio.brood_burnt").withStyle(ChatFormatting.GOLD), true);
            StaticEvents.award(player, "burn_it_out");
            return;
        }

        // Growth. One stage per cadence, staggered per entity so hosts don't all grow in lockstep.
        if (now % TICKS_PER == Math.floorMod(player.getId(), TICKS_PER) && brood < FULL) {
            int next = brood + 1;
            set(player, next);
            String say = switch (next) {
                case 8               -> "message.zensalio.brood_8";
                case SENSE_AT        -> "message.zensalio.brood_25";
                case STRONG_AT       -> "message.zensalio.brood_40";
                case FITS_AT         -> "message.zensalio.brood_50";
                case ROOTED_AT       -> "message.zensalio.brood_75";
                case READY_AT        -> "message.zensalio.brood_90";
                // FULL - 3 is a compile-time constant (97), so it is allowed as a case label.
                case FULL - 3        -> "message.zensalio.brood_97";
                default              -> null;
            };
            if (say != null) {
                player.sendSystemMessage(Component.translatable(say).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), false);
            }
            brood = next;
        }

        // Bursts on the same tick the stage reaches FULL, and also on any tick it is already at
        // FULL.
        if (brood >= FULL) {
            burst(level, player);
            return;
        }

        // The metabolic bill: hunger rides with the stage.
        player.causeFoodExhaustion(0.004F + 0.008F * brood / FULL);

        // Strength and speed pulses once it is strong.
        if (brood >= STRONG_AT && now % 80 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 120, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 120, 0, true, false, true));
        }

        // Signs that can be pointed at — static crackles at your shoulders, louder as it grows.
        if (brood >= SENSE_AT && now % 20 == 0 && level.getRandom().nextInt(10) == 0) {
            Vec3 at = back(player);
            level.playSound(null, at.x, at.y, at.z, ModRegistry.HOST_STATIC.get(), SoundSource.PLAYERS,
                    0.45F + 0.4F * brood / FULL, 0.9F + level.getRandom().nextFloat() * 0.2F);
            level.sendParticles(ModRegistry.STATIC_SPARK.get(), at.x, at.y, at.z, 1, 0.15, 0.15, 0.15, 0.0);
        }

        // Fits: it seizes the host now and then.
        if (brood >= FITS_AT) {
            // A host with no entry gets 600 ticks (30 s). Both maps live only in memory, keyed by
            // UUID.
            int until = FIT.getOrDefault(id, 20 * 30) - 1;
            if (until <= 0) {
                fit(level, player, brood);
                float ripe = (brood - FITS_AT) / (float) (FULL - FITS_AT);
                // How often it fits: every four to five minutes at 50, every one to two by full.
                // Random spread so two hosts don't crumple in formation.
                until = (int) (4800.0F - 3600.0F * ripe) + level.getRandom().nextInt(1200);
            }
            // Written every tick, so the countdown continues even when no fit fires.
            FIT.put(id, until);
        }
    }

    /** A short dose of the brood fit effect, with the squirm sound and one of the fit lines. */
    private static void fit(ServerLevel level, ServerPlayer player, int brood) {
        // About two seconds at 50, under three by full.
        int ticks = 30 + brood / 4;
        player.addEffect(new MobEffectInstance(ModRegistry.BROOD_FIT.getHolder().orElseThrow(), ticks, 0, false, false, false));
        Vec3 at = back(player);
        level.playSound(null, at.x, at.y, at.z, ModRegistry.BROOD_SQUIRM.get(), SoundSource.PLAYERS, 1.1F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        level.sendParticles(new DustParticleOptions(0x7A2AA8, 0.9F), at.x, at.y, at.z, 8, 0.15, 0.15, 0.15, 0.0);
        String[] says = {"message.zensalio.brood_fit_0", "message.zensalio.brood_fit_1",
                "message.zensalio.brood_fit_2", "message.zensalio.brood_fit_3"};
        player.sendOverlayMessage(Component.translatable(says[level.getRandom().nextInt(says.length)]).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
    }

    /** The full brood tears out of the host: clears the stage, wounds the host and releases parasites. */
    private static void burst(ServerLevel level, ServerPlayer player) {
        set(player, 0);
        FIT.remove(player.getUUID());
        Vec3 at = back(player);
        level.playSound(null, at.x, at.y, at.z, ModRegistry.HOST_BURST.get(), SoundSource.PLAYERS, 1.6F, 0.95F);
        level.sendParticles(new DustParticleOptions(0x6A1A98, 1.4F), at.x, at.y, at.z, 24, 0.30, 0.30, 0.30, 0.0);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y, at.z, 14, 0.25, 0.25, 0.25, 0.12);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), at.x, at.y, at.z, 16, 0.25, 0.25, 0.25, 0.15);
        ModRegistry.BLEEDING.getHolder().ifPresent(bleed -> player.addEffect(new MobEffectInstance(bleed, 200, 1, false, true, true)));
        player.sendSystemMessage(Component.translatable("message.zensalio.brood_burst")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        // Resets the recent-hit frames so the burst damage is not swallowed by an earlier hit.
        player.setInvulnerableTime(0);
        player.hurtServer(level, new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BURST)), 14.0F);
        Parasite.release(level, player, at, 2, player.yBodyRot, null);
        // Only a host that survives the 14 damage gets the award.
        if (player.isAlive()) {
            StaticEvents.award(player, "it_came_out");
        }
    }

    /** Surgical removal. A player host loses the brood at any stage; a vanilla-kind mob host only
     *  while its {@link Brood} stage is below 20. Returns whether anything was cut out. */
    public static boolean cutOut(ServerLevel level, LivingEntity patient, LivingEntity by) {
        if (patient instanceof Player host) {
            int brood = stage(host);
            if (brood <= 0) return false;
            set(host, 0);
            FIT.remove(host.getUUID());
            BURN.remove(host.getUUID());
            // Gives 3.05 damage at stage 1, 5.5 at 50 and 8.0 at 100.
            float damage = 3.0F + 5.0F * brood / FULL;        // the later the stage, the worse the cut
            host.setInvulnerableTime(0);
            host.hurtServer(level, level.damageSources().generic(), damage);
            ModRegistry.BLEEDING.getHolder().ifPresent(bleed -> host.addEffect(new MobEffectInstance(
                    bleed, 160, brood >= FITS_AT ? 1 : 0, false, true, true)));
            if (host instanceof ServerPlayer rider) {
                rider.sendSystemMessage(Component.translatable("message.zensalio.brood_cut")
                        .withStyle(ChatFormatting.GREEN), true);
                StaticEvents.award(rider, "cut_it_out");
            }
            // On self-surgery the host already got the award above, so this branch is skipped.
            if (by instanceof ServerPlayer cutter && cutter != host) {
                cutter.sendSystemMessage(Component.translatable(
                                "message.zensalio.brood_cut_other", host.getDisplayName())
                        .withStyle(ChatFormatting.GREEN), true);
                StaticEvents.award(cutter, "cut_it_out");
            }
            // A larva appears only from SENSE_AT onward.
            extracted(level, patient, brood >= SENSE_AT);
            return true;
        }
        // A mob host: only an early brood can still be cut out.
        int brood = Brood.stage(patient);
        // Any mob host stage from 20 up is refused. This path never clears the player-side stage.
        if (!Brood.vanillaKind(patient) || brood <= 0 || brood >= 20) return false;
        Brood.clear(patient);
        patient.hurtServer(level, level.damageSources().generic(), 2.0F);
        if (by instanceof ServerPlayer cutter) {
            StaticEvents.award(cutter, "cut_it_out");
        }
        extracted(level, patient, false);
        return true;
    }

    /** The extraction beat: the scalpel sound, blood and dust, and for a grown brood a parasite that dies on the spot. */
    private static void extracted(ServerLevel level, LivingEntity from, boolean grown) {
        // Players use this class's shoulder point, while mobs use their own Brood attach point.
        Vec3 at = from instanceof Player ? back(from) : Brood.back(from);
        level.playSound(null, at.x, at.y, at.z, ModRegistry.SURGICAL_CUT.get(), SoundSource.PLAYERS, 1.2F, 0.95F + level.getRandom().nextFloat() * 0.1F);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), at.x, at.y, at.z, 14, 0.2, 0.2, 0.2, 0.12);
        level.sendParticles(new DustParticleOptions(0x6A1A98, 1.0F), at.x, at.y, at.z, 10, 0.15, 0.15, 0.15, 0.0);
        if (grown) {
            Parasite larva = ModRegistry.PARASITE.get().create(level, EntitySpawnReason.CONVERSION);
            if (larva != null) {
                Vec3 dir = Vec3.directionFromRotation(0, from.yBodyRot).scale(-0.9D);
                larva.snapTo(from.getX() + dir.x, from.getY() + 0.2D, from.getZ() + dir.z, from.yBodyRot + 180.0F, 0.0F);
                level.addFreshEntity(larva);
                // The damage is far above any normal health, so the larva dies on the tick it
                // spawns.
                larva.hurtServer(level, level.damageSources().generic(), 1000.0F);   // spawned behind the host only to die there
            }
        }
    }
}
