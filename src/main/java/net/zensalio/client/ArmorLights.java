package net.zensalio.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.item.ArmorSet;
import net.zensalio.item.HollowArmorItem;

/**
 * Client-side state for the Static Mail antenna lights.
 *
 * While a living Creepypasta is in range of a fully dressed wearer the antenna
 * holds a green light. When nothing is near it dims out along a falloff curve.
 * Being struck gives a quick red flash on top of the green.
 */
public final class ArmorLights {
    private ArmorLights() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ArmorLights::onClientTick);
    }

    /** Ticks the green takes to dim out. */
    private static final int DIM_TICKS = 56;
    /** Ticks for the red flash to decay after a hit. */
    private static final int RED_TICKS = 16;

    private static final class Antenna {
        float green, greenPrev;
        /** Ticks into the dim-out, or -1 while the green is held or off. */
        int dim = -1;
        /** Green level the dim-out started from. */
        float dimFrom;
        float red, redPrev;
        int lastHurt;
        boolean seen;
    }

    private static final Map<Integer, Antenna> ANTENNAS = new HashMap<>();

    /** Night factor, eased on the client. */
    private static float night, nightPrev;

    public static void onClientTick(Minecraft client) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            ANTENNAS.clear();
            MothWings.tick(null);
            return;
        }
        // Freeze while paused.
        if (mc.isPaused()) return;

        MothWings.tick(level);

        // Dimensions with fixed time count as full night. Otherwise night is the larger of the sky
        // darkening and the clock. Sky darken 3 gives 0 and 8 gives 1.
        nightPrev = night;
        float togo = level.dimensionType().hasFixedTime()
                ? 1f
                : Math.max(Mth.clamp((level.getSkyDarken() - 3f) / 5f, 0f, 1f),
                        clockNight(level));
        // Night moves at most 0.006 per tick, so a full swing from 0 to 1 takes about 167 ticks.
        night += Mth.clamp(togo - night, -0.006f, 0.006f);

        // Mark-and-sweep: entries not marked during the player loop are removed below.
        for (Antenna a : ANTENNAS.values()) a.seen = false;

        for (AbstractClientPlayer player : level.players()) {
            boolean hasAntennas = isStatic(player, EquipmentSlot.HEAD)
                    || isStatic(player, EquipmentSlot.CHEST);
            Antenna a = ANTENNAS.get(player.getId());
            // Only wearers have antennas.
            if (!hasAntennas && a == null) continue;
            if (a == null) {
                a = new Antenna();
                ANTENNAS.put(player.getId(), a);
            }
            a.seen = true;
            tick(level, player, a, hasAntennas);
        }

        // Drop players that are gone and antennas that have gone fully dark.
        Iterator<Map.Entry<Integer, Antenna>> it = ANTENNAS.entrySet().iterator();
        while (it.hasNext()) {
            Antenna a = it.next().getValue();
            // An entry survives only while its player was seen and it is still lit or dimming.
            if (a.seen && (!(a.green <= 0) || !(a.greenPrev <= 0) || !(a.red <= 0) || !(a.redPrev <= 0)
                    || a.dim >= 0)) {
                continue;
            }
            it.remove();
        }
    }

    private static boolean isStatic(AbstractClientPlayer p, EquipmentSlot slot) {
        return p.getItemBySlot(slot).getItem() instanceof HollowArmorItem a
                && a.set() == ArmorSet.STATIC_MAIL;
    }

    private static void tick(ClientLevel level, AbstractClientPlayer player, Antenna a, boolean hasAntennas) {
        a.greenPrev = a.green;
        a.redPrev = a.red;

        // Hurt time jumps on a hit and then decays on its own, so a rising value
        // is a hit. Only shown on a wearer.
        if (player.hurtTime > a.lastHurt && hasAntennas) a.red = 1f;
        else a.red = Math.max(0f, a.red - 1f / RED_TICKS);
        // lastHurt is updated on every tick, even without antennas. A hit taken while not wearing
        // them can't flash later.
        a.lastHurt = player.hurtTime;

        boolean full = true;
        for (EquipmentSlot s : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            full &= isStatic(player, s);
        }
        // Fully dressed only.
        boolean near = hasAntennas && full && player.isAlive() && level.getEntitiesOfClass(
                CreepypastaEntity.class, player.getBoundingBox().inflate(32),
                CreepypastaEntity::isAlive).stream().findAny().isPresent();

        if (near) {
            // Sighted: hold the light up and reset any dim-out already running.
            a.dim = -1;
            // Green rises 0.12 per tick, so from dark it reaches full in 9 ticks.
            a.green = Math.min(1f, a.green + 0.12f);
        } else if (a.dim < 0 && a.green > 0) {
            a.dim = 0;
            a.dimFrom = a.green;
        }

        if (a.dim >= 0) {
            // Dim out over DIM_TICKS, then switch off.
            a.dim++;
            float x = Math.min(1f, a.dim / (float) DIM_TICKS);
            a.green = a.dimFrom * dimCurve(x);
            // After 56 ticks the light is forced to exactly 0, so the sweep can drop the entry.
            if (a.dim >= DIM_TICKS) {
                a.dim = -1;
                a.green = 0;
            }
        }
    }

    /**
     * Falloff for the dim-out: a power curve with one brightening ripple
     * between 0.55 and 0.8.
     */
    private static float dimCurve(float x) {
        // At x = 0.675, the peak of the ripple, the plain curve gives about 0.17. The ripple lifts
        // it by 45% to about 0.24.
        float fade = (float) Math.pow(1f - x, 1.6f);
        float ripple = x > 0.55f && x < 0.8f
                ? Mth.sin((x - 0.55f) / 0.25f * Mth.PI) * 0.45f : 0f;
        return Mth.clamp(fade * (1f + ripple), 0f, 1f);
    }

    private static float dimProgress(Antenna a, float partial) {
        // partial smooths the dim progress between ticks. It is 0 when no dim-out is running.
        return a.dim < 0 ? 0f : Mth.clamp((a.dim + partial) / (float) DIM_TICKS, 0f, 1f);
    }

    /**
     * The light to paint on an antenna as {r, g, b, intensity}, or null while it
     * is off. The red flash overrides the colour in proportion to its strength.
     */
    public static float[] antenna(int playerId, float partial, float t) {
        Antenna a = ANTENNAS.get(playerId);
        if (a == null) return null;
        float g = Mth.lerp(partial, a.greenPrev, a.green);
        float r = Mth.lerp(partial, a.redPrev, a.red);
        if (g <= 0.005f && r <= 0.005f) return null;

        // Shift the green toward amber as it dims out.
        float d = AnimatedArmorModelHelper.smooth(dimProgress(a, partial));
        float baseR = Mth.lerp(d, 0.22f, 1.00f);
        float baseG = Mth.lerp(d, 1.00f, 0.50f);
        float baseB = Mth.lerp(d, 0.38f, 0.10f);
        float gl = g * (0.90f + 0.10f * Mth.sin(t * 0.31f));
        // Squaring makes the flash fall off faster than its linear decay: red 0.5 contributes only
        // 0.25.
        float rl = r * r * (0.75f + 0.25f * Mth.sin(t * 3.7f));
        // The flash fully overrides the base colour once rl reaches about 0.71.
        float red = Math.min(1f, rl * 1.4f);
        return new float[]{
                Mth.lerp(red, baseR, 1f),
                Mth.lerp(red, baseG, 0.10f),
                Mth.lerp(red, baseB, 0.06f),
                Math.max(gl, rl)
        };
    }

    /** 0 through 1 over the 12500 to 23500 clock window. */
    private static float clockNight(ClientLevel level) {
        // floorMod keeps the clock in 0..23999 even for negative or multi-day times.
        float t = Math.floorMod(level.getDefaultClockTime(), 24000L);
        if (t < 12500 || t >= 23500) return 0f;
        // Night ramps in over 1200 ticks, holds, then ramps out over 1100 ticks.
        if (t < 13700) return (t - 12500) / 1200f;
        if (t < 22400) return 1f;
        return 1f - (t - 22400) / 1100f;
    }

    /** The night the eased clock is at, for callers that want the same curve. */
    public static float night(float partial) {
        return Mth.lerp(partial, nightPrev, night);
    }

    static final class AnimatedArmorModelHelper {
        static float smooth(float x) {
            x = Math.max(0f, Math.min(1f, x));
            return x * x * (3f - 2f * x);
        }
    }
}
