package net.zensalio.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;

/**
 * Client-side status-effect feedback for the local player:
 *
 *  - Per-effect ambient motes around the player, denser at higher amplifiers; thinned on
 *    Particles=Decreased and skipped on Particles=Minimal.
 *  - A sound and a short coloured vignette flash whenever an effect is applied or strengthened,
 *    and a soft sound with a few motes when one expires.
 *  - A lasting, gently pulsing vignette tinge while a lingering affliction is active.
 *
 * State is diffed tick-to-tick from player.getActiveEffects(). The diff runs on END_CLIENT_TICK and
 * skips paused ticks; the vignette is drawn by a HUD element placed after the misc overlays.
 */
public final class EffectFx {
    private EffectFx() {}

    // ---- Themes ------------------------------------------------------------------

    private enum Mote { RISE, FALL, DRIP, ASH, SPARK, BUBBLE, WISP, STATIC, FEATHER, GLINT, GUST, GOO, HEART }

    /**
     * colour is opaque ARGB; tinge is the base alpha of the lasting vignette, and 0 means the
     * effect leaves no tinge.
     */
    private record Theme(int colour, Mote mote, boolean good, float tinge) {}

    /**
     * Keyed by the MobEffect instance itself, so lookups must use the same object that
     * Holder.value() returns.
     */
    private static final Map<MobEffect, Theme> THEMES = new IdentityHashMap<>();

    private static void theme(Holder<MobEffect> e, int colour, Mote mote, boolean good, float tinge) {
        THEMES.put(e.value(), new Theme(colour, mote, good, tinge));
    }

    static {
        theme(MobEffects.SPEED, 0xFFD8F0F4, Mote.GUST, true, 0.0f);
        theme(MobEffects.SLOWNESS, 0xFF6A7A8A, Mote.FALL, false, 0.12f);
        theme(MobEffects.HASTE, 0xFFE8C860, Mote.SPARK, true, 0.0f);
        theme(MobEffects.MINING_FATIGUE, 0xFF5A5450, Mote.ASH, false, 0.1f);
        theme(MobEffects.STRENGTH, 0xFFC03028, Mote.SPARK, true, 0.0f);
        theme(MobEffects.INSTANT_HEALTH, 0xFFF06070, Mote.HEART, true, 0.0f);
        theme(MobEffects.INSTANT_DAMAGE, 0xFF701018, Mote.DRIP, false, 0.0f);
        theme(MobEffects.JUMP_BOOST, 0xFFA8E890, Mote.RISE, true, 0.0f);
        theme(MobEffects.NAUSEA, 0xFF7A9A40, Mote.WISP, false, 0.18f);
        theme(MobEffects.REGENERATION, 0xFFE04868, Mote.HEART, true, 0.0f);
        theme(MobEffects.RESISTANCE, 0xFFB0A8C0, Mote.GLINT, true, 0.0f);
        theme(MobEffects.FIRE_RESISTANCE, 0xFFF0903A, Mote.SPARK, true, 0.0f);
        theme(MobEffects.WATER_BREATHING, 0xFF70B0D8, Mote.BUBBLE, true, 0.0f);
        theme(MobEffects.INVISIBILITY, 0xFFDDDDE8, Mote.STATIC, true, 0.0f);
        theme(MobEffects.BLINDNESS, 0xFF141016, Mote.WISP, false, 0.0f);
        theme(MobEffects.NIGHT_VISION, 0xFF80E8E0, Mote.GLINT, true, 0.0f);
        theme(MobEffects.HUNGER, 0xFF7A6040, Mote.FALL, false, 0.08f);
        theme(MobEffects.WEAKNESS, 0xFF8A8A84, Mote.ASH, false, 0.1f);
        theme(MobEffects.POISON, 0xFFA6CC40, Mote.DRIP, false, 0.22f);
        theme(MobEffects.WITHER, 0xFF201418, Mote.ASH, false, 0.3f);
        theme(MobEffects.HEALTH_BOOST, 0xFFF08A6A, Mote.HEART, true, 0.0f);
        theme(MobEffects.ABSORPTION, 0xFFE8C050, Mote.GLINT, true, 0.0f);
        theme(MobEffects.SATURATION, 0xFFD8A060, Mote.RISE, true, 0.0f);
        theme(MobEffects.GLOWING, 0xFFF0F0E0, Mote.STATIC, false, 0.0f);
        theme(MobEffects.LEVITATION, 0xFFE0D8F8, Mote.RISE, false, 0.1f);
        theme(MobEffects.LUCK, 0xFF60C060, Mote.GLINT, true, 0.0f);
        theme(MobEffects.UNLUCK, 0xFF706040, Mote.ASH, false, 0.06f);
        theme(MobEffects.SLOW_FALLING, 0xFFF0EEE8, Mote.FEATHER, true, 0.0f);
        theme(MobEffects.CONDUIT_POWER, 0xFF40C0C8, Mote.BUBBLE, true, 0.0f);
        theme(MobEffects.DOLPHINS_GRACE, 0xFF90C8E8, Mote.BUBBLE, true, 0.0f);
        theme(MobEffects.BAD_OMEN, 0xFF6A1420, Mote.WISP, false, 0.12f);
        theme(MobEffects.HERO_OF_THE_VILLAGE, 0xFFE8D070, Mote.GLINT, true, 0.0f);
        theme(MobEffects.DARKNESS, 0xFF0A080C, Mote.WISP, false, 0.0f);
        theme(MobEffects.TRIAL_OMEN, 0xFF30A0B0, Mote.WISP, false, 0.1f);
        theme(MobEffects.RAID_OMEN, 0xFF8A1828, Mote.WISP, false, 0.14f);
        theme(MobEffects.WIND_CHARGED, 0xFFD0F0F0, Mote.GUST, false, 0.0f);
        theme(MobEffects.WEAVING, 0xFFE0E0E0, Mote.STATIC, false, 0.06f);
        theme(MobEffects.OOZING, 0xFF80C860, Mote.GOO, false, 0.1f);
        theme(MobEffects.INFESTED, 0xFF8A8A90, Mote.ASH, false, 0.1f);
        theme(MobEffects.BREATH_OF_THE_NAUTILUS, 0xFF60B8D0, Mote.BUBBLE, true, 0.0f);
    }

    /**
     * Unthemed effects (for example modded ones) still render sensibly by falling back to the
     * effect's own colour and good/bad flag, with no tinge.
     */
    private static Theme themeOf(Holder<MobEffect> e) {
        Theme mapped = THEMES.get(e.value());
        if (mapped != null) return mapped;
        MobEffect fx = e.value();
        // getColor is plain RGB, so OR-ing in 0xFF000000 makes it opaque like the mapped colours.
        // A new fallback is built on every call.
        return new Theme(0xFF000000 | fx.getColor(), fx.isBeneficial() ? Mote.RISE : Mote.WISP,
                fx.isBeneficial(), 0.0f);
    }

    // ---- State ------------------------------------------------------------------

    /** Effect -> amplifier, last tick. */
    private static final Map<MobEffect, Integer> HELD = new IdentityHashMap<>();
    /** Flash intensity, 0..1 (decayed by the HUD layer), and the colour it last fired in. */
    private static float flash;
    /**
     * 0 means no flash has fired yet, and the HUD layer draws nothing while it stays 0.
     */
    private static int flashColour = 0;
    /** Tinge target intensity, set each tick from the strongest lingering affliction. */
    private static float tinge;
    /**
     * -1 means no tinge colour has been set yet. It is kept after the tinge target drops to 0, so the eased tinge
     * fades out in its last colour.
     */
    private static int tingeColour = -1;

    private static final Identifier ID = ZensaLio.id("effect_tinge");
    private static final Identifier VIGNETTE = ZensaLio.id("textures/misc/effect_vignette.png");
    private static long lastNanos;
    /** Eased tinge — motion happens here, between ticks, so it's smooth at any frame rate. */
    private static float shownTinge;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(mc -> tick());
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS, ID, EffectFx::extract);
    }

    // ---- Tick: diff effects, spawn motes ------------------------------------------

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        // Clearing here makes every effect count as fresh after rejoining, so each one replays its
        // applied feedback.
        if (level == null || player == null) { HELD.clear(); return; }
        // a paused game advances nothing
        if (mc.isPaused()) return;

        RandomSource rng = level.getRandom();
        Map<MobEffect, Integer> now = new HashMap<>();
        // Starts as every effect held last tick. Each effect still active is removed below, so
        // whatever remains has expired.
        Set<MobEffect> lost = new HashSet<>(HELD.keySet());
        float strongestTinge = 0.0f;
        int tingeCol = -1;
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();

        for (MobEffectInstance inst : player.getActiveEffects()) {
            Holder<MobEffect> effect = inst.getEffect();
            MobEffect fx = effect.value();
            Theme theme = themeOf(effect);
            int amp = inst.getAmplifier();
            now.put(fx, amp);
            lost.remove(fx);

            Integer before = HELD.get(fx);
            // Only a new effect or a higher amplifier fires. A refreshed duration or a lower
            // amplifier stays silent.
            if (before == null || amp > before) {
                // a fresh one, or it just got stronger
                taken(level, player, effect, theme, rng);
            }
            // Ambient motes, paced by amplifier so stronger reads denser.
            if (inst.isVisible() || inst.showIcon()) {
                // Amplifier 0 gives a 1-in-22 chance per tick and amplifier 3 gives 1 in 7.
                // Amplifier 4 and above bottom out at 1 in 4.
                int every = Math.max(4, 22 - amp * 5);
                if (rng.nextInt(every) == 0) mote(level, player, theme, rng, firstPerson, 0.020);
            }
            float boosted = theme.tinge() * (1.0f + 0.25f * Math.min(2, amp));
            if (boosted > strongestTinge) {
                // The amplifier boost is capped at 2, so poison at amplifier 2 gives 0.22 * 1.5 =
                // 0.33.
                strongestTinge = boosted;
                tingeCol = theme.colour();
            }
        }

        // expiring effects: a soft sound and a few motes, not a bang
        for (MobEffect fx : lost) {
            // Only the MobEffect is kept for lost effects, so an unthemed one gets a white STATIC
            // theme here rather than themeOf's fallback.
            Theme theme = THEMES.getOrDefault(fx, new Theme(0xFFFFFFFF, Mote.STATIC, true, 0.0f));
            sound(level, player, ModRegistry.EFFECT_FADE.get(), 0.5f, 1.0f + rng.nextFloat() * 0.1f);
            for (int i = 0; i < 6; i++) mote(level, player, theme, rng, firstPerson, 0.040);
        }

        // HELD is replaced only after the diff, because the loop above compares against last
        // tick's amplifiers.
        HELD.clear();
        HELD.putAll(now);
        // This is only a target; extract eases shownTinge toward it every frame.
        tinge = strongestTinge;
        if (tingeCol != -1) tingeColour = tingeCol;
    }

    private static void taken(ClientLevel level, LocalPlayer player, Holder<MobEffect> effect,
                              Theme theme, RandomSource rng) {
        // healing effects, damage-over-time effects, then the theme's good/bad flag pick the sound
        SoundEvent voice;
        if (effect.is(MobEffects.REGENERATION) || effect.is(MobEffects.HEALTH_BOOST) || effect.is(MobEffects.ABSORPTION)) {
            voice = ModRegistry.EFFECT_HEAL.get();
        } else if (effect.is(MobEffects.POISON) || effect.is(MobEffects.WITHER) || effect.is(MobEffects.INFESTED)) {
            voice = ModRegistry.EFFECT_HARM.get();
        } else {
            voice = theme.good() ? ModRegistry.EFFECT_BOON.get() : ModRegistry.EFFECT_BANE.get();
        }
        sound(level, player, voice, 0.7f, 0.95f + rng.nextFloat() * 0.1f);
        // Restarts the flash at full strength even if an earlier one is still fading.
        flash = 1.0f;
        flashColour = theme.colour();

        // a brief outward burst of the effect's motes
        boolean firstPerson = Minecraft.getInstance().options.getCameraType().isFirstPerson();
        // Uses a faster outward push (0.090) than ambient motes (0.020) or expiry motes (0.040).
        for (int i = 0; i < 14; i++) mote(level, player, theme, rng, firstPerson, 0.090);
    }

    /**
     * Spawn one mote around the local player. In first person it spawns further out and lower,
     * keeping it out of the middle of the view.
     */
    private static void mote(ClientLevel level, LocalPlayer player, Theme theme, RandomSource rng,
                             boolean firstPerson, double burst) {
        double ang = rng.nextDouble() * Math.PI * 2;
        // In first person motes sit 0.55 to 0.90 blocks out; otherwise 0.25 to 0.60.
        double radius = firstPerson ? 0.55 + rng.nextDouble() * 0.35 : 0.25 + rng.nextDouble() * 0.35;
        // In first person motes stay between 5% and 50% of the player's height; otherwise they
        // appear anywhere from feet to top.
        double y = firstPerson ? player.getBbHeight() * (0.05 + rng.nextDouble() * 0.45)
                : player.getBbHeight() * rng.nextDouble();
        Vec3 at = player.position().add(Math.cos(ang) * radius, y, Math.sin(ang) * radius);
        double dx = Math.cos(ang) * burst, dz = Math.sin(ang) * burst;
        // the theme's colour as 0..1 channels, used to tint the particle
        float cr = ((theme.colour() >> 16) & 0xFF) / 255f, cg = ((theme.colour() >> 8) & 0xFF) / 255f,
              cb = (theme.colour() & 0xFF) / 255f;

        switch (theme.mote()) {
            case RISE -> tint(spawn(ModRegistry.BEAST_SPORE.get(), at, dx, 0.03 + rng.nextDouble() * 0.03, dz, false), cr, cg, cb);
            case FALL -> tint(spawn(ModRegistry.BEAST_SPORE.get(), at.add(0, 0.4, 0), dx * 0.3, -0.02 - rng.nextDouble() * 0.02, dz * 0.3, false), cr, cg, cb);
            case DRIP -> tint(spawn(ModRegistry.BEAST_GOO.get(), at, dx * 0.3, -0.01, dz * 0.3, false), cr, cg, cb);
            // the wither colour gets shadow wisps instead of bone ash
            case ASH -> spawn(theme.colour() == 0xFF201418 ? ModRegistry.SHADOW_WISP.get() : ModRegistry.BONE_ASH.get(), at, dx * 0.3, 0.01, dz * 0.3, false);
            case SPARK -> tint(spawn(ModRegistry.BEAST_SPARK.get(), at, dx, 0.04 + rng.nextDouble() * 0.05, dz, false), cr, cg, cb);
            case BUBBLE -> spawn(ParticleTypes.BUBBLE, at, dx * 0.2, 0.05, dz * 0.2, false);
            case WISP -> {
                Particle w = spawn(ModRegistry.SHADOW_WISP.get(), at, dx * 0.3, 0.02, dz * 0.3, false);
                // Each channel is floored at 0.15 so near-black themes such as blindness and
                // darkness still show.
                tint(w, Math.max(0.15f, cr), Math.max(0.15f, cg), Math.max(0.15f, cb));
            }
            case STATIC -> spawn(ModRegistry.STATIC_SPARK.get(), at, dx * 0.2, 0.01, dz * 0.2, false);
            case FEATHER -> tint(spawn(ModRegistry.BEAST_FEATHER.get(), at.add(0, 0.3, 0), dx * 0.3, -0.01, dz * 0.3, false), cr, cg, cb);
            case GLINT -> tint(spawn(ParticleTypes.GLOW, at, dx * 0.2, 0.02, dz * 0.2, false), cr, cg, cb);
            // Gust motes ignore burst and start still.
            case GUST -> spawn(ParticleTypes.SMALL_GUST, at, 0, 0, 0, false);
            case GOO -> tint(spawn(ModRegistry.BEAST_GOO.get(), at, dx * 0.4, 0.04, dz * 0.4, false), cr, cg, cb);
            case HEART -> {
                Particle h = spawn(ModRegistry.HOLY_EMBER.get(), at, dx * 0.5, 0.02 + rng.nextDouble() * 0.03, dz * 0.5, false);
                tint(h, cr, cg, cb);
            }
        }
    }

    /** Tint a spawned particle; anything that is not a SingleQuadParticle (or null) is left as is. */
    private static void tint(Particle p, float r, float g, float b) {
        // instanceof is false for null, so a skipped spawn needs no separate check.
        if (p instanceof SingleQuadParticle q) q.setColor(r, g, b);
    }

    /** Spawn a particle honouring the particle setting: none on MINIMAL, about a third dropped on
     *  DECREASED, unless alwaysHeard is set. Returns null when nothing was spawned. */
    private static Particle spawn(ParticleOptions type, Vec3 at, double xd, double yd, double zd, boolean alwaysHeard) {
        Minecraft mc = Minecraft.getInstance();
        ParticleStatus status = mc.options.particles().get();
        // && binds tighter than ||, so MINIMAL drops everything and DECREASED drops one in three.
        // Every call in this class passes alwaysHeard as false.
        if (!alwaysHeard && (status == ParticleStatus.MINIMAL
                || status == ParticleStatus.DECREASED && mc.level.getRandom().nextInt(3) == 0)) return null;
        return mc.particleEngine.createParticle(type, at.x, at.y, at.z, xd, yd, zd);
    }

    private static void sound(ClientLevel level, LocalPlayer player, SoundEvent event, float volume, float pitch) {
        // played a little below the eyes
        level.playLocalSound(player.getX(), player.getY() + player.getEyeHeight() * 0.6, player.getZ(),
                event, SoundSource.PLAYERS, volume, pitch, false);
    }

    // ---- Paint: the dim full-screen wash (HUD layer) ------------------------------

    private static void extract(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.nanoTime();
        // This is wall-clock time, not ticks, so fades keep running while paused. The first frame
        // gets 0, and gaps are capped at 0.1 s so a stall doesn't skip the animation.
        float dt = lastNanos == 0 ? 0.0f : Math.min(0.1f, (now - lastNanos) / 1.0E9f);
        lastNanos = now;
        // lastNanos is updated before this return, so the first frame back in a world doesn't
        // measure across the time without a player.
        if (mc.player == null) return;

        // At 1.4 per second, a full flash fades out in about 0.71 s.
        flash = Math.max(0.0f, flash - dt * 1.4f);
        // Closes 1.5 of the remaining gap per second. With the 0.1 s cap, one frame moves at most
        // 15% of the way.
        shownTinge += (tinge - shownTinge) * Math.min(1.0f, dt * 1.5f);
        int w = graphics.guiWidth(), h = graphics.guiHeight();

        // The flash: decays quickly, and its alpha falls off quadratically.
        if (flash > 0.01f && flashColour != 0) {
            // Peaks at 0.55 alpha; at half strength it is 0.25 * 0.55, about 0.14.
            float alpha = flash * flash * 0.55f;
            graphics.blit(RenderPipelines.GUI_TEXTURED, VIGNETTE, 0, 0, 0.0f, 0.0f, w, h, w, h,
                    ARGB.color(Mth.clamp((int) (alpha * 255), 0, 255), flashColour));
        }

        // The tinge: eased toward its target, with a gentle pulse, capped at 0.6 alpha.
        if (shownTinge > 0.01f && tingeColour != -1) {
            // beat swings between 0.7 and 1.0. At 0.12 radians per tick one pulse takes about 52
            // ticks, roughly 2.6 s.
            float beat = 0.85f + 0.15f * Mth.sin((mc.player.tickCount
                    + delta.getGameTimeDeltaPartialTick(false)) * 0.12f);
            // Wither at amplifier 2 gives 0.45 at most, which is under this cap.
            float alpha = Mth.clamp(shownTinge * beat, 0.0f, 0.6f);
            graphics.blit(RenderPipelines.GUI_TEXTURED, VIGNETTE, 0, 0, 0.0f, 0.0f, w, h, w, h,
                    ARGB.color((int) (alpha * 255), tingeColour));
        }
    }
}
