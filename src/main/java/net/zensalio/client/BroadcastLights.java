package net.zensalio.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.zensalio.entity.Broadcast;
import net.zensalio.entity.CreepypastaEntity;

/**
 * Drives the on-model antenna lights for every nearby Broadcast — pure local
 * client logic. A light latches green once the broadcast's sight settles on you
 * while you are not looking at it, holds through short turns away, and clears
 * once it has gone unseen past a leash, then dims out. It goes red while you look
 * at it and flashes red when it strikes you or you attack it. The state is kept
 * here; the renderers read it through {@link #antenna}.
 */
public final class BroadcastLights {
    private BroadcastLights() {}

    /** End-of-client-tick driver; updates the lights of all Broadcasts near the player. */
    public static void onClientTick(Minecraft client) {
        // With no world or player loaded, all light and attack state is dropped so the next world
        // starts from scratch.
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) {
            LIGHTS.clear();
            ATTACKED.clear();
            return;
        }
        // Freeze the whole state machine while the game is paused.
        if (mc.isPaused()) return;
        // Mark and sweep: every light is unmarked, the Broadcasts within 96 blocks re-mark theirs,
        // and the rest are removed below.
        for (Light l : LIGHTS.values()) l.seen = false;
        // Scan the nearby Broadcasts directly.
        for (Broadcast b : level.getEntitiesOfClass(Broadcast.class, player.getBoundingBox().inflate(96.0D))) {
            Light l = LIGHTS.computeIfAbsent(b.getId(), id -> new Light());
            l.seen = true;
            tick(b, player, l);
        }
        LIGHTS.values().removeIf(l -> !l.seen);
        // Attacks are only held for one tick, and attacks on Broadcasts outside the scan range are
        // dropped.
        ATTACKED.clear();
    }

    private static void tick(Broadcast b, LocalPlayer player, Light l) {
        // The previous values are kept so that antenna() can interpolate between the last two
        // ticks.
        l.greenPrev = l.green;
        l.redPrev = l.red;
        boolean alive = b.isAlive();
        boolean seesMe = alive && b.seesId() == player.getId();
        boolean looking = alive && CreepypastaEntity.isBeingWatchedBy(player, b);

        int strikes = b.strikes();
        // A new light starts at -1, so its first tick only records the count. After that, any
        // change in the count that names this player counts as a hit.
        boolean hitMe = l.lastStrikes >= 0 && strikes != l.lastStrikes && b.struckId() == player.getId();
        l.lastStrikes = strikes;
        boolean attacked = ATTACKED.contains(b.getId());

        // A fresh strike on you or attack on it restarts the red flash.
        if (hitMe || attacked) {
            l.flash = FLASH_TICKS;
            l.latched = false;      // drop the green latch
        } else if (l.flash > 0) {
            l.flash--;
        }

        // Looking back at it breaks the latch.
        if (looking) l.latched = false;
        // Its sight on you latches the green light, unless you are looking back
        // or it is still flashing.
        if (seesMe && !looking && l.flash <= 0) l.latched = true;
        // This counts ticks since it last had sight of you. At 20 ticks a second, FORGET_TICKS of
        // 800 is about 40 seconds.
        l.unseen = seesMe ? 0 : l.unseen + 1;
        boolean forgot = l.latched && l.unseen > FORGET_TICKS;
        if (forgot || !alive) l.latched = false;
        // Red eases toward eye contact: quick rise, slower release.
        float redTarget = looking ? 1f : 0f;
        // The step is capped at +0.30 and -0.12 per tick, so red goes from 0 to full in 4 ticks
        // and falls back in 9.
        l.red += Mth.clamp(redTarget - l.red, -0.12f, 0.30f);

        // Green retracts — fast — whenever anything red is going on.
        boolean redNow = looking || l.flash > 0;
        // Green rises 0.12 per tick while latched and drops 0.30 per tick under red. Either case
        // cancels a dim in progress.
        if (l.latched && !redNow) {
            l.dim = -1;
            l.green = Math.min(1f, l.green + 0.12f);
        } else if (redNow) {
            l.dim = -1;
            l.green = Math.max(0f, l.green - 0.30f);
        } else if (l.dim < 0 && l.green > 0f) {
            l.dim = 0;
            l.dimFrom = l.green;
        }
        if (l.dim >= 0) {
            // Dim out along a power curve, with a brief flicker near the end.
            l.dim++;
            // The counter is bumped first, so t runs from 1/56 to 1. Without the pulse, t = 0.5
            // gives (0.5)^1.6 ≈ 0.33 of dimFrom.
            float t = Math.min(1f, l.dim / (float) DIM_TICKS);
            float fade = (float) Math.pow(1f - t, 1.6f);
            // A half sine from t 0.55 to 0.80 lifts the fade by up to 45% at t = 0.675, making a
            // flicker before the light goes out.
            float pulse = t > 0.55f && t < 0.80f
                ? Mth.sin(((t - 0.55f) / 0.25f) * (float) Math.PI) * 0.45f
                : 0f;
            l.green = l.dimFrom * Mth.clamp(fade * (1f + pulse), 0f, 1f);
            if (l.dim >= DIM_TICKS) { l.dim = -1; l.green = 0f; }
        }
    }

    /**
     * The interpolated antenna light for one Broadcast as {r, g, b, intensity},
     * or {@code null} when fully off.
     */
    public static float[] antenna(int id, float partial, float time) {
        Light l = LIGHTS.get(id);
        // Untracked ids are reported as off.
        if (l == null) return null;
        float g = Mth.lerp(partial, l.greenPrev, l.green);
        float r = Mth.lerp(partial, l.redPrev, l.red);
        float flash = 0f;
        if (l.flash > 0) {
            // x falls from about 1 to 0 over the flash. The flash alternates a bright phase that
            // fades toward 0.40 with a near-off 0.06 phase, one phase for every 2 units of time.
            float x = (l.flash - partial) / (float) FLASH_TICKS;
            flash = ((Mth.floor(time / 2F) & 1) == 0) ? Math.min(1f, 0.40f + x) : 0.06f;
        }
        float ri = Math.max(r * (0.85f + 0.15f * Mth.sin(time * 0.50f)), flash);
        // Below this level both channels count as off, so renderers can skip the light.
        if (g <= 0.005f && ri <= 0.005f) return null;
        // While dimming, green warms toward orange; red overrides it.
        float warm = l.dim < 0 ? 0f : Mth.clamp((l.dim + partial) / DIM_TICKS, 0f, 1f);
        warm = warm * warm * (3f - 2f * warm);   // smoothstep
        float gr = Mth.lerp(warm, 0.22f, 1.00f);
        float gg = Mth.lerp(warm, 1.00f, 0.50f);
        float gb = Mth.lerp(warm, 0.38f, 0.10f);
        float gi = g * (0.90f + 0.10f * Mth.sin(time * 0.31f));
        // Once ri reaches 0.625, k is 1 and the colour is fully red, whatever the green hue.
        float k = Math.min(1f, ri * 1.6f);
        return new float[] {
            Mth.lerp(k, gr, 1f), Mth.lerp(k, gg, 0.08f), Mth.lerp(k, gb, 0.05f),
            Math.max(gi, ri),
        };
    }

    public static void onAttack(Player attacker, Entity target) {
        // Only client-side attacks are recorded, because the tick handler runs on the client.
        if (attacker.level().isClientSide() && target instanceof Broadcast b) ATTACKED.add(b.getId());
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(BroadcastLights::onClientTick);
        AttackEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            onAttack(player, target);
            // PASS leaves the attack itself to go ahead unchanged.
            return InteractionResult.PASS;
        });
    }

    /** Ids of Broadcasts the local player attacked since the last tick. */
    private static final Set<Integer> ATTACKED = new HashSet<>();

    /** Length of the red flash in ticks. */
    private static final int FLASH_TICKS = 26;
    /** Ticks unseen after which the green latch clears. */
    private static final int FORGET_TICKS = 800;
    /** Ticks for the green light to dim out. */
    private static final int DIM_TICKS = 56;

    private static final class Light {
        float green;
        float greenPrev;
        float red;
        float redPrev;
        int flash;
        int lastStrikes = -1;
        boolean latched;
        int unseen;
        int dim = -1;           // >=0 while the green light is dying (counting up)
        float dimFrom;          // green level the dim started from
        // Set each tick for Broadcasts still in range; unset lights are dropped.
        boolean seen;
    }

    private static final Map<Integer, Light> LIGHTS = new HashMap<>();
}
